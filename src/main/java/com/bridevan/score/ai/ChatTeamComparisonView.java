/*
 * Renders a chat message card comparing two teams: a header with avatar, title and optional
 * subtitle, both teams' names and logos, and one row per statistic from a JSON array. setData
 * fills the header and team fields, stores the rows and calls ComparisonAdapter.refresh, which
 * matches the container's child count to the array and rebinds every row. Each row shows both
 * scores and a bar whose width is the first team's share of the two scores. The bar is scaled to a
 * width derived from the screen and is never less than 6 dp.
 */
package com.bridevan.score.ai;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.AppInfo;
import util.DensityUtil;

public class ChatTeamComparisonView extends RelativeLayout {

    public View rootView;
    public Context context;

    public YSNetImageView headerImage;
    public TextView titleText;
    public TextView subtitleText;

    public YSNetImageView leftLogo;
    public YSNetImageView rightLogo;
    public TextView leftTeamText;
    public TextView rightTeamText;

    public LinearLayout container;
    /**
     * Statistic rows from the last setData call; null results in no rows.
     */
    public JSONArray items;
    public ComparisonAdapter adapter;


    public ChatTeamComparisonView(Context context) {
        super(context);
        initView(context);
    }

    public ChatTeamComparisonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatTeamComparisonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public static JSONArray getItems(ChatTeamComparisonView view) {
        return view.items;
    }

    public static LinearLayout getContainer(ChatTeamComparisonView view) {
        return view.container;
    }

    public static Context getOwnerContext(ChatTeamComparisonView view) {
        return view.context;
    }

    /**
     * Called from every constructor and final, so a subclass cannot override it during
     * construction. Inflating into this view makes the lookups below search its own layout.
     */
    public final void initView(Context context) {
        this.context = context;

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.h0, this);

        container = rootView.findViewById(R.id.B);

        // ===== 头部 =====
        headerImage = rootView.findViewById(R.id.p0);
        headerImage.setImageRoundedPixel(DensityUtil.dpToPx(context, 4.0F));

        headerImage.setOnClickListener(view -> clickListener.onAvatarClick());

        titleText = rootView.findViewById(R.id.N4);
        subtitleText = rootView.findViewById(R.id.O);

        leftLogo = rootView.findViewById(R.id.i3);
        rightLogo = rootView.findViewById(R.id.s3);

        leftTeamText = rootView.findViewById(R.id.F4);
        rightTeamText = rootView.findViewById(R.id.H4);

        adapter = new ComparisonAdapter();
    }

    /**
     * Null input returns and keeps the previous content. Team fields are set before refresh; any
     * exception from binding, such as a non-numeric score, is printed and ends the call.
     */
    public void setData(String imageUrl, ChatMessage.TeamComparison teamComparison) {
        try {
            if (teamComparison == null) return;

            headerImage.loadUrlWithDefaults(imageUrl);
            titleText.setText(teamComparison.title);

            // A null or empty description hides the subtitle with GONE; otherwise it is shown
            // again in case an earlier call hid it.
            if (TextUtils.isEmpty(teamComparison.description)) {
                subtitleText.setVisibility(GONE);
            } else {
                subtitleText.setVisibility(VISIBLE);
                subtitleText.setText(teamComparison.description);
            }

            leftTeamText.setText(teamComparison.team1Name);
            rightTeamText.setText(teamComparison.team2Name);
            leftLogo.loadUrlWithDefaults(teamComparison.team1Logo);
            rightLogo.loadUrlWithDefaults(teamComparison.team2Logo);


            items = teamComparison.rows;

            adapter.refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ComparisonAdapter {
        public ComparisonAdapter() {
        }

        /**
         * Adds or removes children so there is one per row; for example, 2 children and 6 rows
         * adds 4. It then rebinds every row so reused views show current values.
         */
        public void refresh() {

            int count = 0;
            if (items != null)
                count = getItems(ChatTeamComparisonView.this).length();

            int realChildCount = getContainer(ChatTeamComparisonView.this).getChildCount();
            if (realChildCount < count) {
                for (int idx = realChildCount; idx < count; idx++) {
                    ComparisonItemView view =
                            new ComparisonItemView(getOwnerContext(ChatTeamComparisonView.this));
                    getContainer(ChatTeamComparisonView.this).
                            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            } else if (realChildCount > count) {
                for (int idx = count; idx < realChildCount; idx++) {
                    // Index count is removed on each pass because later children shift down after
                    // every removal.
                    getContainer(ChatTeamComparisonView.this).removeViewAt(count);
                }
            }

            for (int idx = 0; idx < count; idx++) {
                ((ComparisonItemView) getContainer(ChatTeamComparisonView.this).getChildAt(idx)).bindItem(idx);
            }
        }

        public class ComparisonItemView extends RelativeLayout {

            public Context context;

            public TextView leftScore;
            public TextView rightScore;
            public TextView label;
            public View bar;

            /**
             * Bar width limits in pixels, both computed once when the row is created.
             */
            public int minBarWidth;
            public int maxBarWidth;

            public ComparisonItemView(Context context) {
                super(context);
                initView(context);
            }

            public final void initView(Context context) {
                this.context = context;
                minBarWidth = DensityUtil.dpToPx(context, 6.0F);
                // Uses AppInfo.screenWidth as it is when this row is created; a row built earlier
                // keeps its old limit.
                maxBarWidth = AppInfo.screenWidth - DensityUtil.dpToPx(context, 70.0F);

                View root = LayoutInflater.from(this.context)
                        .inflate(R.layout.i0, this);

                leftScore = root.findViewById(R.id.m3);
                rightScore = root.findViewById(R.id.w3);
                label = root.findViewById(R.id.D4);
                bar = root.findViewById(R.id.q3);
            }

            public void bindItem(int position) {
                JSONObject item = getItems(ChatTeamComparisonView.this).optJSONObject(position);

                label.setText(item.optString("head", ""));

                // A missing score defaults to "1", which displays as 1 and counts as 1 in the
                // ratio.
                String leftStr = item.optString("team1Score", "1");
                String rightStr = item.optString("team2Score", "1");

                leftScore.setText(leftStr);
                rightScore.setText(rightStr);

                // parseDouble throws NumberFormatException for text that is not a number; the
                // exception propagates out of refresh to setData's catch.
                double left = Double.parseDouble(leftStr);
                double right = Double.parseDouble(rightStr);

                // Raising both scores to at least 1 keeps the divisor positive, so 0 against 0
                // gives an even 0.5, and 0 against 4 gives 1/5 instead of 0.
                if (left < 1) left = 1;
                if (right < 1) right = 1;

                // The first team's share: scores 3 and 1 give 0.75, so the bar is three quarters
                // of maxBarWidth.
                double ratio = left / (left + right);
                int width = (int) (maxBarWidth * ratio);

                // Keeps small shares visible: with a maxBarWidth of 1000 px, scores 1 and 999 give
                // 1 px, which is raised to minBarWidth.
                if (width < minBarWidth) width = minBarWidth;

                // The cast holds only if the bar's parent in the row layout is a LinearLayout;
                // otherwise it throws ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();

                params.width = width;
                bar.setLayoutParams(params);

            }
        }
    }


    /**
     * Receives avatar taps from the header image; null until assigned.
     */
    public ChatAdapter.ActionListener clickListener = null;

}
