/*
 * Shows a score table: up to five column headings and one row per entry of "scores", each with a
 * team logo, name and up to five numeric scores. setData sets the headings, stores the array and
 * has the inner updater add or remove rows until their count matches. The updater then rebinds
 * each row by index. Headings and score cells beyond the supplied counts are hidden with GONE
 * rather than blanked, so a header with three entries and rows with three scores each both show
 * three columns.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchSummaryScoringView extends RelativeLayout {
    public Context context;
    public View contentView;
    /**
     * Five heading cells in on-screen order; setData maps heads[i] to element i.
     */
    public final ArrayList headViews = new ArrayList();
    public LinearLayout itemContainer;
    public JSONArray scores;
    public ScoreListUpdater updater;

    public MatchSummaryScoringView(Context context) {
        super(context);
        this.initViews(context);
    }

    public MatchSummaryScoringView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initViews(context);
    }

    public MatchSummaryScoringView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.d1, this);
        this.itemContainer = this.contentView.findViewById(R.id.B);
        this.headViews.add(this.contentView.findViewById(R.id.E4));
        this.headViews.add(this.contentView.findViewById(R.id.G4));
        this.headViews.add(this.contentView.findViewById(R.id.I4));
        this.headViews.add(this.contentView.findViewById(R.id.J4));
        this.headViews.add(this.contentView.findViewById(R.id.K4));
        this.updater = new ScoreListUpdater();
    }

    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            JSONArray heads = data.optJSONArray("heads");
            int headCount = heads != null ? heads.length() : 0;
            int size = this.headViews.size();
            for (int i = 0; i < size; ++i) {
                TextView textView = (TextView)this.headViews.get(i);
                // Each heading that is shown is made VISIBLE again, because an earlier call may
                // have hidden it. Example: heads of length 3 shows cells 0 to 2 and hides cells 3
                // and 4.
                if (i < headCount) {
                    String head = heads.getString(i);
                    textView.setText(head);
                    textView.setVisibility(View.VISIBLE);
                    continue;
                }
                textView.setVisibility(View.GONE);
            }
            // Reached only if every heading was read; a JSONException from getString skips the
            // rows and leaves the old ones.
            this.scores = data.optJSONArray("scores");
            this.updater.refresh();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public class ScoreListUpdater {
        public void refresh() {
            int index;
            // A null scores array counts as zero, so refresh removes every row.
            int count = MatchSummaryScoringView.this.scores != null ? MatchSummaryScoringView.this.scores.length() : 0;
            int childCount = MatchSummaryScoringView.this.itemContainer.getChildCount();
            // Example: 0 rows and 2 entries create 2 rows; 5 rows and 2 entries remove indices 4,
            // 3 and 2.
            if (childCount < count) {
                index = childCount;
                while (index < count) {
                    ScoreRowView rowView = new ScoreRowView(MatchSummaryScoringView.this.context);
                    MatchSummaryScoringView.this.itemContainer.addView(rowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ++index;
                }
            } else if (childCount > count) {
                // Remove surplus rows from the end so the remaining indices stay valid
                for (index = childCount - 1; index >= count; --index) {
                    MatchSummaryScoringView.this.itemContainer.removeViewAt(index);
                }
            }
            // All rows are rebound, since reused rows still show earlier teams and scores.
            for (index = 0; index < count; ++index) {
                ((ScoreRowView)MatchSummaryScoringView.this.itemContainer.getChildAt(index)).bind(index);
            }
        }

        /**
         * One team's score line. It reads scores from the enclosing view at the position refresh
         * passes in, which is always below the array length.
         */
        public class ScoreRowView extends RelativeLayout {
            public Context context;
            public int position;
            public YSNetImageView teamLogoView;
            public TextView teamNameView;
            public final ArrayList scoreViews = new ArrayList();

            public ScoreRowView(Context context) {
                super(context);
                this.initViews(context);
            }

            /**
             * Inflating into this attaches the layout as the row's child; the five score cells are
             * collected in column order.
             */
            public final void initViews(Context context) {
                this.context = context;
                View view = LayoutInflater.from(context).inflate(R.layout.e1, this);
                this.teamLogoView = view.findViewById(R.id.I3);
                this.teamNameView = view.findViewById(R.id.K3);
                this.scoreViews.add(view.findViewById(R.id.E4));
                this.scoreViews.add(view.findViewById(R.id.G4));
                this.scoreViews.add(view.findViewById(R.id.I4));
                this.scoreViews.add(view.findViewById(R.id.J4));
                this.scoreViews.add(view.findViewById(R.id.K4));
            }

            public void bind(int position) {
                this.position = position;
                JSONObject item = MatchSummaryScoringView.this.scores.optJSONObject(position);
                this.teamLogoView.loadUrlWithDefaults(item.optString("teamLogo", ""));
                this.teamNameView.setText(item.optString("teamName", ""));
                JSONArray scoreList = item.optJSONArray("score");
                int scoreCount = scoreList != null ? scoreList.length() : 0;
                int size = this.scoreViews.size();
                for (int i = 0; i < size; ++i) {
                    TextView textView = (TextView)this.scoreViews.get(i);
                    // Scores beyond the five cells are ignored. Cells past scoreCount are hidden,
                    // so a row with fewer scores lines up with a header of the same length.
                    if (i < scoreCount) {
                        textView.setVisibility(View.VISIBLE);
                        // optLong gives 0 for an entry that is missing or not a number, so such a
                        // score shows "0".
                        long score = scoreList.optLong(i);
                        textView.setText(String.valueOf(score));
                        continue;
                    }
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }
}
