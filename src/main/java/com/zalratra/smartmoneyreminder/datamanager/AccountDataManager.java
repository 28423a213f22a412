/*
 * Gives AccountFactory's account storage a data-manager type, passing the context straight
 * through.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import android.content.Context;

import com.zalratra.smartmoneyreminder.factory.AccountFactory;

public class AccountDataManager extends AccountFactory
{
    public AccountDataManager(Context context) {
        super(context);
    }
}
