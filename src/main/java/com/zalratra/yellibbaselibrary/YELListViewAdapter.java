/*
 * ArrayAdapter for a list that inflates one row layout per item and passes each row to a callback
 * to fill in. The same list is given to the superclass, which therefore reports its count.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public  class YELListViewAdapter extends ArrayAdapter<ArrayList> {
    public interface OnSFUtilsListViewAdapter {
        void OnGetView(int index, View view, ArrayList data);
    }

    Context mContext;
    int mResourceID;
    OnSFUtilsListViewAdapter mOnSFUtilsListViewAdapter;
    ArrayList mData;

    public YELListViewAdapter(Context pContext, int pResourceID, ArrayList pData, OnSFUtilsListViewAdapter pOnSFUtilsListViewAdapter) {
        super(pContext, pResourceID, pData);
        mContext = pContext;
        mResourceID = pResourceID;
        mOnSFUtilsListViewAdapter = pOnSFUtilsListViewAdapter;
        mData = pData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView==null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent without attaching it lets the row keep the layout
            // params set in its XML root. A recycled convertView skips this step, so the callback
            // must overwrite every field.
            rowView = inflater.inflate(mResourceID, parent, false);
        }
        // As in the grid adapter, the callback gets the whole list and picks the item by position.
        if(mOnSFUtilsListViewAdapter!=null) mOnSFUtilsListViewAdapter.OnGetView(position, rowView, mData);
        return(rowView);
    }
}
