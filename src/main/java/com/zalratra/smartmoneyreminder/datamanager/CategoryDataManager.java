/*
 * Wraps CategoryFactory; getCategories is overridden only to forward its type argument, so results
 * match the factory's exactly, including every category for a null type.
 */
package com.zalratra.smartmoneyreminder.datamanager;

import android.content.Context;

import com.zalratra.smartmoneyreminder.factory.CategoryFactory;
import com.zalratra.smartmoneyreminder.model.Category;

import java.util.ArrayList;

public class CategoryDataManager extends CategoryFactory
{
    public CategoryDataManager(Context context)
    {
        super(context);
    }

    @Override
    public ArrayList<Category> getCategories(String categoryType) {
        return super.getCategories(categoryType);
    }
}
