/*
 * HorizontalScrollView that tells a listener when scrolling starts, changes and stops, and can
 * optionally snap to fixed-width pages. When a finger lifts, a 100 ms poll compares scrollX
 * between runs; once the value stops changing, a stop is reported. If auto-snap is on, the view is
 * then animated to the page computed in onScrollChanged. Touch handling can be switched off
 * entirely with setEnable.
 */
package com.zalratra.yellibbaselibrary;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class YELHorizontalScrollbar extends HorizontalScrollView {
    public interface OnHorizontalScrollbarListener {
        void onHSStartScrolling();    // Scroll started
        void onHSStopScrolling();     // Scroll stopped
        void onHSScrollChange(int l, int t, int oldl, int oldt);
        void onHSTouchEvent(MotionEvent ev);
    }

    public interface OnHorizontalScrollbarSnapListener {
        void onHSSnap(int page);      // Page snapped.
    }

    private boolean isSnapEnabled = false;
    private boolean isAutoSnap = false;
    /**
     * Holds scrollX as it was at the previous poll, for comparison with the current value.
     */
    private int mInitialPosition;
    private Runnable mScrollerTask;
    private int mOffsetX;
    private int mWidth;
    public int mPage = 0;

    public OnHorizontalScrollbarListener mOnHorizontalScrollbarListener;
    public OnHorizontalScrollbarSnapListener mOnHorizontalScrollbarSnapListener;
    private boolean hasStarted = false;
    private boolean mEnable = true;

    public YELHorizontalScrollbar(Context context) {
        super(context);
        Initialize();
    }
    public YELHorizontalScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }

    /**
     * Also public, so callers can start a stop-check after moving the view in code.
     */
    public void startScrollerTask(){
        mInitialPosition = getScrollX();
        postDelayed(mScrollerTask, 100);
    }

    private void Initialize(){
        mScrollerTask = new Runnable(){
            public void run(){
                int newPosition = getScrollX();
                // Identical positions 100 ms apart mean that any fling has ended. If the view is
                // still moving, the task re-posts itself until it settles.
                if(mInitialPosition - newPosition == 0){//has stopped
                    hasStarted = false;
                    if (null != mOnHorizontalScrollbarSnapListener) {
                        if(isAutoSnap) {
                            // Target is the page's left edge. With offset 0, width 300 and mPage
                            // 1, it animates to scrollX 300.
                            int lScrollLeftX = mOffsetX + ((mWidth) * mPage);
                            // The snap animation fires onScrollChanged itself, but no new stop
                            // poll is started for it, so onHSStopScrolling is not reported again
                            // after the snap.
                            Snap(lScrollLeftX);

                            mOnHorizontalScrollbarSnapListener.onHSSnap(mPage);
                        }
                    }
                    if (null != mOnHorizontalScrollbarListener) {
                        mOnHorizontalScrollbarListener.onHSStopScrolling();
                    }
                } else{
                    mInitialPosition = getScrollX();
                    YELHorizontalScrollbar.this.postDelayed(mScrollerTask, 100);
                }
            }
        };
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        hasStarted = true;

        if(isAutoSnap){
            if(mWidth!=0){
                // Rounds to the nearest page by adding half a page first; page n starts at
                // mOffsetX + width * n, as in the snap target. With offset 0 and width 300, l = 200
                // gives (200 + 150) / 300 = 1, and l = 140 gives 290 / 300 = 0. A zero width would
                // divide by zero, so it is skipped.
                mPage = (l - mOffsetX +(mWidth /2))/ mWidth;
            }
        }

        if (null != mOnHorizontalScrollbarListener) {
            mOnHorizontalScrollbarListener.onHSScrollChange(l, t, oldl, oldt);
            if (Math.abs(l-oldl)>0) { //Make sure is actually a pan.
                // Fires on every horizontal change during a scroll, not once per gesture.
                mOnHorizontalScrollbarListener.onHSStartScrolling();
            }
        }

    }

    public void setEnable(boolean pEnable) {
        mEnable = pEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean lValue;

        // Returning false without calling super means the view neither scrolls nor consumes the
        // touch.
        if(!mEnable) {
            lValue = false;
        } else {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                startScrollerTask();
            }
            if (null != mOnHorizontalScrollbarListener) {
                mOnHorizontalScrollbarListener.onHSTouchEvent(ev);
            }

            lValue = super.onTouchEvent(ev);
        }

        return lValue;
    }

    private void onScrollStart(){
        if (null != mOnHorizontalScrollbarListener) {
            mOnHorizontalScrollbarListener.onHSStartScrolling();
        }
    }

    public void Snap(int lPosition){
        // Animates the "scrollX" property over 500 ms, so each frame goes through setScrollX and
        // onScrollChanged.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", lPosition);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Enables paging with the given offset and page width. Snapping also needs a non-null
     * listener, because the stop task checks for one before snapping.
     */
    public void setAutoSnap(int pOffsetX, int pWidth, OnHorizontalScrollbarSnapListener lOnHorizontalScrollbarSnapListener) {
        isAutoSnap = true;
        mOffsetX = pOffsetX;
        mWidth = pWidth;
        mOnHorizontalScrollbarSnapListener = lOnHorizontalScrollbarSnapListener;
    }

    public void setOnHorizontalScrollbarListener(OnHorizontalScrollbarListener pOnHorizontalScrollbarListener) {
        mOnHorizontalScrollbarListener = pOnHorizontalScrollbarListener;
    }

    /**
     * Leaves mPage at its last computed value.
     */
    public void disableAutoSnap() {
        isAutoSnap = false;
    }

    public int getPage() {
        return mPage;
    }
}
