/*
 * An ArrayAdapter whose getView inflates the row layout only when no recycled row is given, lets
 * the listener fill a HashMap of the row's views, and stores that map as the row's tag. On every
 * call, for new and recycled rows alike, the listener gets the map, the position and the item at
 * that position to fill the row.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

//-------------------------------------------------------------------
// Points : Recycle mechanism for list view
//-------------------------------------------------------------------
public class YELSmartListViewAdapter extends ArrayAdapter {

    public interface OnRyanSmartListViewAdapterListener {
        HashMap onInitViewHolder(View row);
        void onGetView(HashMap viewHolder, int position, Object data);
    }

    private Context mContext;
    private int mResourceID;
    private ArrayList<?> mData;
    private OnRyanSmartListViewAdapterListener mOnRyanSmartListViewAdapterListener;

    public YELSmartListViewAdapter(Context context, int resource, ArrayList<?> data, OnRyanSmartListViewAdapterListener onRyanSmartListViewAdapterListener) {
        super(context, resource, data);
        mContext = context;
        mResourceID = resource;
        mOnRyanSmartListViewAdapterListener = onRyanSmartListViewAdapterListener;
        mData = data;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // This empty map is what gets tagged onto the row when no listener is set.
        HashMap viewHolder = new HashMap();     // Use for objects storage

        if(row == null){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(mResourceID, parent, false);

            if(mOnRyanSmartListViewAdapterListener != null) {
                viewHolder = mOnRyanSmartListViewAdapterListener.onInitViewHolder(row);
            }

            row.setTag(viewHolder);

        } else {
            // Recycled rows carry the map tagged when they were inflated, so onInitViewHolder runs
            // once per inflated row.
            viewHolder = (HashMap)row.getTag();
        }

        if(mOnRyanSmartListViewAdapterListener != null) {
            // mData is the same list handed to ArrayAdapter, so position indexes both.
            mOnRyanSmartListViewAdapterListener.onGetView(viewHolder, position, mData.get(position));
        }

        return row;
    }
}
