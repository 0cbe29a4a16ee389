/*
 * Shows a row of selectable text tabs built from a JSONArray of objects, taking each tab's label
 * from "title" and its identifier from "key". setDataList grows or shrinks a pool of TextViews to
 * match the array, tags each tab with its index as a string and sets its text. It then forces a
 * fresh selection of index 0. selectTab restyles every tab and reports the chosen entry's "key" to
 * the listener. Clicks reach selectTab through tabClickListener, which reads the index back from
 * the tab's tag. tabViews, the child views and dataList are kept index-aligned.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevan.score.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DensityUtil;

public class MatchOddsCatView extends LinearLayout {

    /**
     * Receives the selected entry's "key" string, not its index.
     */
    public interface SegmentedViewListener {
        void onSegmentSelected(String identifier);
    }


    public Context context;

    public SegmentedViewListener listener;

    /**
     * Holds TextViews in the same order they were added as children, so tab i shows dataList entry
     * i.
     */
    public ArrayList tabViews = new ArrayList();

    public int segmentSpacing;
    public int tabPadding;

    public JSONArray dataList;

    /**
     * Starts at 0 by Java default. Because of that, setDataList first resets it to -1 so that
     * selecting index 0 counts as a change.
     */
    public int selectIndex;

    public MatchOddsCatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MatchOddsCatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public final void setup(Context context) {
        this.context = context;

        this.segmentSpacing = DensityUtil.dpToPx(this.context, 8f);
        this.tabPadding  = DensityUtil.dpToPx(this.context, 8f);
    }

   
    public final void selectTab(int index) {
      
        int tabCount = this.tabViews.size();

       
        // An out-of-range index falls back to 0 instead of being ignored; with three tabs,
        // selectTab(5) selects tab 0. Reselecting the current index skips all of the following: no
        // restyle and no listener call.
        if (index < 0 || index >= tabCount)  {
            index = 0;
        }

        // 检查选项是否改变
        if (this.selectIndex != index) {
            this.selectIndex = index;

        
            // Every tab is restyled, not just the old and new selection, so the state stays
            // consistent even after tabs were added or removed.
            for (int i = 0; i < tabCount; i++) {
                TextView tab = (TextView) this.tabViews.get(i);

                
                if (i == index) {
                    tab.setBackgroundResource(R.drawable.L);
                    tab.setTextColor(Color.WHITE);
                } else {
                    tab.setBackgroundResource(R.drawable.K);
                    tab.setTextColor(context.getColor(R.color.n));
                }
            }

           
            // The listener fires only when the index actually changed, which always includes the
            // forced reselect at the end of setDataList.
            if (listener != null && this.dataList != null) {
                // The listener gets the entry's "key", or an empty string when missing; a
                // non-object entry or a null list is skipped silently.
                JSONObject jsonObj = this.dataList.optJSONObject(this.selectIndex);
                if (jsonObj != null) {
                    listener.onSegmentSelected(jsonObj.optString("key", ""));
                }
            }
        }
    }

  
    /**
     * The tag is the decimal index string that setDataList stores, so parseInt recovers the tab
     * position. Views whose tag is not a String are ignored.
     */
    public final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObj = v.getTag();
            if (tagObj instanceof String) {
                int index = Integer.parseInt((String) tagObj);
                selectTab(index);
            }
        }
    };


    public int getSelectIndex() {
        return this.selectIndex;
    }

  
    /**
     * A null list counts as zero entries and removes every tab. selectTab(0) then sets selectIndex
     * to 0, but skips the listener because dataList is null. With an empty non-null array,
     * optJSONObject(0) gives null, so the listener is skipped as well.
     */
    public void setDataList(JSONArray list) {
   
        this.dataList = list;

  
        int listCount =  0;
        if (list != null)  {
            listCount = list.length();
        }

        // 如果选项列表比数量多
        int tabCount =  this.tabViews.size();
        if (listCount > tabCount) {
          
            // New tabs are only appended; with 2 existing tabs and 4 entries, tabs 2 and 3 are
            // created and the first two are reused.
            for (int i = tabCount; i < listCount; i++) {

                TextView tab = new TextView(context);
                tab.setTextColor(context.getColor(R.color.n));
                tab.setTextSize(13f);
                tab.setGravity(Gravity.CENTER);

                // 设置布局参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                params.setMargins(0, 0, this.segmentSpacing, 0);

                // 添加到视图
                this.addView(tab, params);
                // Vertical padding is a quarter of the horizontal padding, so 8 dp sides give 2 dp
                // top and bottom.
                tab.setPadding(this.tabPadding, this.tabPadding / 4, this.tabPadding, this.tabPadding / 4);
           
                this.tabViews.add(tab);
              
                tab.setOnClickListener(this.tabClickListener);
            }
        }
       
        else if (tabCount > listCount) {
            // With 5 tabs and 3 entries, this removes index 4 and then index 3 from both the
            // layout and tabViews, keeping the two in step.
            for (int i = tabCount - 1; i >= listCount; i--) {
                this.removeView((TextView)this.tabViews.get(i));
                this.tabViews.remove(i);
            }
        }

        // 设置标题和标签
        for (int i = 0; i < listCount; i++) {
            TextView tab =  (TextView) this.tabViews.get(i);
            // Tags are rewritten on every call, so reused tabs always carry their current index.
            tab.setTag(String.valueOf(i));

            JSONObject jsonObj = this.dataList.optJSONObject(i);
            tab.setText(jsonObj.optString("title", ""));
        }

        // 重置并选择第一个选项卡
        this.selectIndex = -1;
        // Forcing a reselect of index 0 restyles the tabs and notifies the listener with the first
        // entry's key, even if index 0 was already selected.
        selectTab(0);
    }


    public void setSegmentedViewListener(SegmentedViewListener listener)  {
        this.listener= listener;
    }


    /**
     * Behaves exactly like selectTab, including the fallback to 0 for an out-of-range index.
     */
    public void setSelectIndex(int index) {
        selectTab(index);
    }
}
