/*
 * Gives PaymentFactory a data-manager type, passing the context straight to the factory
 * constructor.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import android.content.Context;

import com.zalratra.smartmoneyreminder.factory.PaymentFactory;

public class PaymentDataManager extends PaymentFactory
{
    public PaymentDataManager(Context context)
    {
        super(context);
    }
}
