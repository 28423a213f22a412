/*
 * BaseAdapter for a grid that inflates one layout resource per cell and hands each cell to a
 * callback to fill in. The number of cells is the size of the data list.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public  class YELGridViewAdapter extends BaseAdapter {
    public interface OnSFUtilsListViewAdapter {
        void OnGetView(int index, View view, ArrayList data);
    }

    Context mContext;
    int mResourceID;
    OnSFUtilsListViewAdapter mOnSFUtilsListViewAdapter;
    ArrayList mData;

    public YELGridViewAdapter(Context pContext, int pResourceID, ArrayList pData, OnSFUtilsListViewAdapter pOnSFUtilsListViewAdapter) {
        mContext = pContext;
        mResourceID = pResourceID;
        mOnSFUtilsListViewAdapter = pOnSFUtilsListViewAdapter;
        mData = pData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is. A new cell is only inflated when none is
        // offered, so the callback must reset every field it sets.
        View v = convertView;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(mResourceID, null);
        }
        if (mOnSFUtilsListViewAdapter != null)
            mOnSFUtilsListViewAdapter.OnGetView(position, v, mData);
        return v;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ArrayList getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
