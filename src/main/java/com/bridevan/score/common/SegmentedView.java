/*
 * A LinearLayout of equally weighted text segments with one highlighted as selected. setDataList
 * grows or shrinks a pool of TextViews to match the given strings, tags each one with its index as
 * a string, and then forces index 0 to be selected. A tap reads that tag back and goes through
 * updateSelection, which restyles every segment and notifies the listener. selectIndex is the
 * shared state: updateSelection does nothing at all when asked for the index that is already
 * selected.
 */
package com.bridevan.score.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevan.score.R;

import java.util.ArrayList;

import util.DensityUtil;

public class SegmentedView extends LinearLayout {

    public Context context;
    /**
     * Raw list of segment TextViews in the same order they were added as children; entries are
     * cast back to TextView on use.
     */
    public ArrayList textViews = new ArrayList<>();
    /**
     * Index of the highlighted segment; briefly -1 inside setDataList so the following
     * updateSelection(0) is not skipped.
     */
    public int selectIndex;
    public OnSegmentSelectedListener listener;

    public SegmentedView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public SegmentedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // 2dp of padding on every side around the row of segments.
        int padding = DensityUtil.dpToPx(context, 2);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Out-of-range indexes fall back to 0, e.g. index 5 with 3 segments selects segment 0. With no
     * segments the loop styles nothing, yet the listener can still fire if selectIndex was
     * different.
     */
    public final void updateSelection(int index){
        int count = textViews.size();
        if (index < 0 || index >= count) {
            index = 0;
        }
        // Reselecting the current index returns here, so the listener is not called again.
        if (selectIndex == index) {
            return;
        }
        selectIndex =  index;
        for(int i = 0; i < count; i++){
            TextView textView = (TextView) textViews.get(i);
            if (i == selectIndex) {
                textView.setBackgroundResource(R.drawable.V);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setTextColor(context.getColor(R.color.o));
            } else {
                textView.setBackgroundResource(R.drawable.e);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setTextColor(context.getColor(R.color.n));
            }
        }
        // The listener fires only on a real change, including the forced one from setDataList.
        if (listener != null) {
            listener.onSegmentSelected(selectIndex);
        }
    }

    public interface OnSegmentSelectedListener {

        void onSegmentSelected(int index);
    }

    public int getSelectIndex(){
        return selectIndex;
    }

    public void setDataList(ArrayList<String> dataList) {
        int dataSize = dataList.size();
        int itemSize = textViews.size();
        if (dataSize > itemSize) {
            // New segments each get weight 1 so they share the row equally, and all share one
            // click listener.
            for (int i = itemSize; i < dataSize; i ++) {
                TextView textView = new TextView(context);
                textView.setTextColor(context.getColor(R.color.n));
                textView.setTextSize(13);
                textView.setGravity(Gravity.CENTER);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.weight = 1.0F;
                addView(textView, lp);
                textViews.add(textView);
                textView.setOnClickListener(itemClickListener);
            }
        } else if (itemSize >dataSize) {
            // Removes from the end backwards so each remove(i) still points at the last remaining
            // extra segment.
            for (int i = itemSize - 1; i >= dataSize; i --) {
                TextView view = (TextView) textViews.get(i);
                removeView(view);
                textViews.remove(i);
            }
        }
        for (int i = 0; i < dataSize; i ++) {
            TextView textView = (TextView) textViews.get(i);
            textView.setText(dataList.get(i));
            // The tag stores the position as a string; itemClickListener parses it back into the
            // index.
            textView.setTag(String.valueOf(i));
        }
        // Resetting to -1 makes updateSelection(0) run in full even if 0 was already selected.
        // Example: 3 segments with 0 selected, then 5 strings arrive; without the reset the call
        // would return early, the two new segments would keep their creation style, and the
        // listener would not hear about it.
        selectIndex = -1;
        updateSelection(0);
    }

    public void setSegmentedViewListener(OnSegmentSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectIndex(int index) {
        updateSelection(index);
    }

    public final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                // Only String tags are handled, and setDataList sets one on every segment it
                // keeps.
                int index = Integer.parseInt((String) tag);
                selectTab(SegmentedView.this, index);
            }
        }
    };

    public static void selectTab(SegmentedView segmentedView, int index) {
        segmentedView.updateSelection(index);
    }
}
