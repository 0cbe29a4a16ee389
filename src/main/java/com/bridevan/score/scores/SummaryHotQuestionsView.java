/*
 * Lays out question chips left to right, wrapping to new rows, and reports the link of a tapped
 * chip. setData makes the number of chip TextViews match the JSON array, reusing existing ones. It
 * writes each entry's label as the chip text and its link as the tag, then requests a layout.
 * onMeasure records each chip's measured width in chipWidths and counts rows for the height.
 * onLayout then reads those widths to place the chips, so the two lists must stay index-aligned.
 */
package com.bridevan.score.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.score.R;
import util.DensityUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryHotQuestionsView extends RelativeLayout {

    /**
     * Receives the link string stored on the tapped chip.
     */
    public interface OnQuestionClickListener {
        void onQuestionClick(String questionLink);
    }

    public Context context;

    // ---- layout params ----
    public int spacing;
    /**
     * Horizontal padding inside each chip; the vertical padding is zero.
     */
    public int paddingX;
    public int paddingY;
    public int chipHeight;

    // ---- data ----
    public final ArrayList<TextView> chips = new ArrayList<>(); // TextView list
    /**
     * Filled by onMeasure in chip order and read by onLayout, so entry i is the width of chip i.
     */
    public final ArrayList<Integer> chipWidths = new ArrayList<>();

    /**
     * While this is null, chip taps are ignored.
     */
    public OnQuestionClickListener clickListener = null;

    public SummaryHotQuestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SummaryHotQuestionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context ctx) {
        this.context = ctx;

        // Sizes are converted from dp once: 5 dp between chips, 10 dp side padding and a 24 dp row
        // height.
        spacing = DensityUtil.dpToPx(ctx, 5);
        paddingX = DensityUtil.dpToPx(ctx, 10);
        paddingY = 0;
        chipHeight = DensityUtil.dpToPx(ctx, 24);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout places the children first, and the loop then overrides each chip's
        // position.
        super.onLayout(changed, left, top, right, bottom);

        int maxWidth = getWidth();
        int cursorX = 0, cursorY = 0;
        int count = chips.size();

        for (int i = 0; i < count; i++) {
            TextView child = chips.get(i);
            int width = chipWidths.get(i);

            // A chip that would pass the right edge starts a new row, one chip height plus spacing
            // lower.
            if (cursorX + width > maxWidth) {
                cursorX = 0;
                cursorY += chipHeight + spacing;
            }

            child.layout(cursorX, cursorY, cursorX + width, cursorY + chipHeight);
            cursorX += width + spacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass measures the chips, which makes getMeasuredWidth valid below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : 0;
        int count = chips.size();

        int cursorX = 0;
        int rowCount = 1; // 至少一行
        chipWidths.clear();
        for (int i = 0; i < count; i++) {
            TextView chip = chips.get(i);
            int measuredWidth = chip.getMeasuredWidth();
            chipWidths.add(measuredWidth);
            // Example: with a width of 300 px, 10 px spacing and chips of 120, 120 and 100 px, the
            // cursor goes 0, 130, 260. The third chip would end at 360, so it wraps and rowCount
            // becomes 2. Trailing spacing is not counted in this check.
            if (cursorX + measuredWidth > width) {
                cursorX = 0;
                rowCount++;
            }
            cursorX += measuredWidth + spacing;
        }
        // height covers at most two rows
        rowCount = Math.min(rowCount, 2);
        // With 5 dp spacing and 24 dp chips, two rows need 53 dp; an exact height from the spec is
        // used if it is larger.
        setMeasuredDimension(width, Math.max(rowCount * chipHeight + spacing * (rowCount - 1), height));
    }

    public final OnClickListener chipClickListener = v -> {
        Object tag = v.getTag();
        if (tag != null) {
            // The tag is the link string written by setData, or an empty string when the entry has
            // no link.
            String questionLink = tag.toString();
            if (clickListener != null) {
                clickListener.onQuestionClick(questionLink);
            }
        }
    };

    public void setData(JSONArray summaryHotQuestionEntryList) {
        // A null array is treated as empty, which removes every chip.
        int count = summaryHotQuestionEntryList != null ? summaryHotQuestionEntryList.length() : 0;
        int existingCount = chips.size();
        if (existingCount < count) {
            for (int i = existingCount; i < count; i++) {
                TextView chip = new TextView(context);
                chip.setBackgroundResource(R.drawable.R);
                chip.setPadding(paddingX, paddingY, paddingX, paddingY);
                chip.setGravity(Gravity.CENTER);
                chip.setTextSize(12f);
                chip.setTextColor(context.getColor(R.color.n));
                // This index tag is replaced with the entry's link in the loop below.
                chip.setTag(i);
                chip.setSingleLine();

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, chipHeight);
                addView(chip, layoutParams);
                chips.add(chip);
                chip.setOnClickListener(chipClickListener);
            }
        } else if (existingCount > count) {
            // Removes from the end so the indices of chips still to be removed do not shift.
            for (int i = existingCount - 1; i >= count; i--) {
                TextView textView = chips.get(i);
                removeView(textView);
                chips.remove(i);
            }
        }
        for (int i = 0; i < count; i++) {
            TextView chip = chips.get(i);
            JSONObject questionEntry = summaryHotQuestionEntryList.optJSONObject(i);
            // A missing label or link becomes an empty string.
            chip.setText(questionEntry.optString("label", ""));
            chip.setTag(questionEntry.optString("link", ""));
        }
        // Triggers a new measure, which refreshes chipWidths before the next layout.
        requestLayout();
    }

    public void setSummaryHotQuestionsViewListener(OnQuestionClickListener listener) {
        clickListener = listener;
    }
}
