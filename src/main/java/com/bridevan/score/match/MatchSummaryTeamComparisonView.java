/*
 * Shows two teams' icons and names above a list of stat rows, each with both values and a bar
 * sized by the home team's share. setData stores the scores array and calls ScoreRows.update. That
 * method adds or removes child views so the container holds exactly one row per score, then binds
 * each row by its index. The rows read the outer scores field directly, so they must be bound
 * after scores has been assigned.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;

import app.base.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DensityUtil;

public class MatchSummaryTeamComparisonView extends RelativeLayout {
    public View rootView;
    public Context context;

    public YSNetImageView team1IconView;
    public YSNetImageView team2IconView;
    public TextView team1NameView;
    public TextView team2NameView;
    public LinearLayout scoresContainer;

    public JSONArray scores;
    public ScoreRows scoreRows;

    public MatchSummaryTeamComparisonView(Context context) {
        super(context);
        init(context);
    }

    public MatchSummaryTeamComparisonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchSummaryTeamComparisonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // Inflated with this as the parent, so the layout's views become children of this view and
        // can be found through rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.f1, this);

        scoresContainer = rootView.findViewById(R.id.B);
        team1IconView = rootView.findViewById(R.id.i3);
        team2IconView = rootView.findViewById(R.id.s3);
        team1NameView = rootView.findViewById(R.id.F4);
        team2NameView = rootView.findViewById(R.id.H4);

        // Created after scoresContainer is found, because update reads it.
        scoreRows = new ScoreRows();
    }

    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }

        try {
            team1IconView.loadUrlWithDefaults(data.optString("team1Icon", ""));
            team2IconView.loadUrlWithDefaults(data.optString("team2Icon", ""));

            team1NameView.setText(data.optString("team1Name", ""));
            team2NameView.setText(data.optString("team2Name", ""));
            scores = data.optJSONArray("scores");
            scoreRows.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ScoreRows {
        public void update() {
            // Reuses existing row views and only creates or removes the difference. For example, 2
            // rows shown and 5 scores adds 3 rows.
            int size = scores != null ? scores.length() : 0;
            int count = scoresContainer.getChildCount();
            if (count < size) {
                for (int i = count; i < size; i++) {
                    ScoreRowView view = new ScoreRowView(context);
                    scoresContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else if (count > size) {
                // remove from the end so the remaining indices stay valid
                for (int i = count - 1; i >= size; i--) {
                    scoresContainer.removeViewAt(i);
                }
            }

            // The cast requires every child of scoresContainer to be a ScoreRowView.
            for (int i = 0; i < size; i++) {
                ScoreRowView view = (ScoreRowView) scoresContainer.getChildAt(i);
                view.bind(i);
            }
        }

        public class ScoreRowView extends RelativeLayout {
            public Context context;
            public TextView headView;
            public TextView homeScoreView;
            public TextView awayScoreView;
            public View bar;

            public int index;
            public double homeValue;
            public double awayValue;

            public int minBarWidth;
            public int maxBarWidth;

            public ScoreRowView(Context context) {
                super(context);
                init(context);
            }

            public final void init(Context context) {
                this.context = context;
                // The bar never drops below 6dp, so a zero share still shows a stub. At full share
                // it spans the screen width less 38dp.
                this.minBarWidth = DensityUtil.dpToPx(context, 6.0f);
                this.maxBarWidth = AppInfo.screenWidth - DensityUtil.dpToPx(context, 38.0f);

                View rootView = LayoutInflater.from(this.context).inflate(R.layout.g1, this);
                headView = rootView.findViewById(R.id.D4);
                homeScoreView = rootView.findViewById(R.id.m3);
                awayScoreView = rootView.findViewById(R.id.w3);
                bar = rootView.findViewById(R.id.q3);
            }

            public void bind(int index) {
                this.index = index;

                JSONObject info = scores.optJSONObject(this.index);

                headView.setText(info.optString("head", ""));

                // A missing value defaults to "1". Text that is not a number makes parseDouble
                // throw out through update to setData's catch, which leaves the later rows
                // unbound.
                String homeScore = info.optString("team1Score", "1");
                String awayScore = info.optString("team2Score", "1");
                homeScoreView.setText(homeScore);
                awayScoreView.setText(awayScore);
                homeValue = Double.parseDouble(homeScore);
                awayValue = Double.parseDouble(awayScore);

                // Both values at zero would divide 0 by 0; the fallback 1 and 1 draws the even
                // half bar, e.g. a 300px maximum gives 150px.
                if (awayValue + homeValue == 0) {
                    homeValue = 1.0f;
                    awayValue = 1.0f;
                }

                // The width is the home share of the total times the maximum. For example, home 2
                // and away 1 with a 300px maximum gives 200px, while home 0 gives 0, which is
                // raised to the minimum.
                int width = (int) (maxBarWidth * (homeValue / (awayValue + homeValue)));
                if (width < minBarWidth) {
                    width = minBarWidth;
                }

                // The cast requires the bar's parent in the row layout to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
                layoutParams.width = width;
                bar.setLayoutParams(layoutParams);
            }
        }
    }
}
