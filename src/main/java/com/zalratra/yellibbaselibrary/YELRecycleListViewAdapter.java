package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a data list in a RecyclerView adapter with an optional header row before the items and an
 * optional footer row after them. Rows are filled by the listener.
 */
public class YELRecycleListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Type definition for the recycler view
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    // Adapter Listener interface
    public interface OnRecycleListViewAdapter {
        void onHeader(View row);
        void onFooter(View row);
        void onBind(View row, int position, ArrayList<?> dataSet);  // One set of data per time
    }

    /**
     * Only read for its size here. Callers index it themselves in onBind, using the position with
     * any header already removed.
     */
    private ArrayList<?> mDataset;
    private OnRecycleListViewAdapter mOnRecycleListViewAdapter;
    private Context mContext;
    private int mItemLayoutID = 0;
    private int mHeaderLayoutID = 0;
    private int mFooterLayoutID = 0;
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    /**
     * Stays null unless the horizontal constructor is used. With the other constructor the caller
     * sets the layout manager.
     */
    LinearLayoutManager mLayoutManager;      // in case using horizontal scroll view

    /**
     * Constructor
     * @param itemLayoutID internal layout id use to inflate the view...not the recycler view layout id
     * @param myDataset list to feeds the recycler view, a set of data
     */
    public YELRecycleListViewAdapter(Context context, int itemLayoutID, ArrayList<?> myDataset, OnRecycleListViewAdapter onRecycleListViewAdapter) {
        mContext = context;
        mItemLayoutID = itemLayoutID;
        mDataset = myDataset;
        mOnRecycleListViewAdapter = onRecycleListViewAdapter;
    }

    /**
     * When horizontal is true this constructor also attaches a horizontal LinearLayoutManager to
     * the given view. When it is false it leaves the view's layout manager as it is.
     */
    public YELRecycleListViewAdapter(RecyclerView recycleView, boolean horizontal, int itemLayoutID, ArrayList<?> myDataset, OnRecycleListViewAdapter onRecycleListViewAdapter) {
        mContext = recycleView.getContext();
        mItemLayoutID = itemLayoutID;
        mDataset = myDataset;
        mOnRecycleListViewAdapter = onRecycleListViewAdapter;

        if (horizontal) {
            mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);      // indicate it is a horizontal scroll view
            recycleView.setLayoutManager(mLayoutManager);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This stays null if viewType is not one of the three TYPE_ constants, which
        // getItemViewType never returns.
        RecyclerView.ViewHolder vh = null;
        View v = null;

        // create a new view
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(mHeaderLayoutID, parent, false);
            vh = new HeaderViewHolder(v);
        }
        else if (viewType == TYPE_FOOTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(mFooterLayoutID, parent, false);
            vh = new FooterViewHolder(v);
        }
        else if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutID, parent, false);
            vh = new GenericViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof  HeaderViewHolder) {
            if (mOnRecycleListViewAdapter != null) {
                HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
                mOnRecycleListViewAdapter.onHeader(viewHolder.view);
            }

        } else if (holder instanceof  FooterViewHolder) {
            if (mOnRecycleListViewAdapter != null) {
                FooterViewHolder viewHolder = (FooterViewHolder)holder;
                mOnRecycleListViewAdapter.onFooter(viewHolder.view);
            }
        } else if (holder instanceof GenericViewHolder) {
            // Without a listener, item rows are inflated but never bound.
            if (mOnRecycleListViewAdapter != null) {
                GenericViewHolder viewHolder = (GenericViewHolder)holder;

                // Adapter position 0 is the header, so items start at adapter position 1.
                // Subtracting one gives the dataset index, e.g. adapter position 3 becomes index
                // 2.
                if (hasHeader) {
                    position--;
                }

                mOnRecycleListViewAdapter.onBind(viewHolder.view, position, mDataset);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Total rows are the data size plus one for each decoration. For example, 5 items with a
        // header and a footer give 7 rows.
        int count = mDataset.size();
        if (hasFooter) {
            count++;
        }
        if (hasHeader) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // The header is checked before the footer. With an empty dataset and no header, position 0
        // is the footer.
        if (isPositionHeader(position))
            return TYPE_HEADER;

        if (isPositionFooter(position))
            return TYPE_FOOTER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0 && hasHeader;
    }

    // The footer follows the data items, which are shifted by one when a header is present
    private boolean isPositionFooter(int position) {
        // With 5 items and a header, the footer sits at position 6. Without a header it sits at
        // position 5.
        return position == mDataset.size() + (hasHeader ? 1 : 0) && hasFooter;
    }

    /**
     * Call before the adapter is attached, or call notifyDataSetChanged afterwards, because the
     * row count changes.
     */
    public void addFooterView(int itemLayoutID) {
        mFooterLayoutID = itemLayoutID;
        hasFooter = true;
    }

    /**
     * This shifts every item position by one. It has the same timing rule as addFooterView.
     */
    public void addHeaderView(int itemLayoutID) {
        mHeaderLayoutID = itemLayoutID;
        hasHeader = true;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class GenericViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public GenericViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public HeaderViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public FooterViewHolder(View v) {
            super(v);
            view = v;
        }
    }
}
