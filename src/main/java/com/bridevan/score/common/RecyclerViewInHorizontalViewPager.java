/*
 * A RecyclerView that decides during each touch gesture whether its parent may take over the
 * touches. On down it records the start point and stops the parent from intercepting. On each move
 * it compares horizontal and vertical travel from that point and lets the parent intercept only
 * when horizontal travel is larger, so a horizontally swiping parent gets sideways drags while
 * vertical drags scroll this list. Up and cancel lift the block again.
 */
package com.bridevan.score.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewInHorizontalViewPager extends RecyclerView {
    /**
     * Start of the current gesture in this view's pixel coordinates, truncated to int; set on down
     * and read on every move.
     */
    public int startX;
    public int startY;

    public RecyclerViewInHorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewInHorizontalViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // record start point
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                // Blocking at down keeps the parent from claiming the gesture before its direction
                // is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                int disX = Math.abs(endX - startX);
                int disY = Math.abs(endY - startY);
                // Example: start (100, 200), move to (160, 220) gives disX 60 > disY 20, so the
                // parent may intercept; a tie such as 30 and 30 keeps the block.
                if (disX > disY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
        }

        // Every event still reaches RecyclerView's own handling, whichever branch ran.
        return super.dispatchTouchEvent(ev);
    }
}
