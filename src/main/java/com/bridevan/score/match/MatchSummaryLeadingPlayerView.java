/*
 * Shows a list of leading players, one row per entry of the "items" array, each with a team logo,
 * athlete name, avatar and up to five name/value stat lines. setData stores the array and asks the
 * inner updater to reconcile the container. The updater adds or removes row views until their
 * count equals the array length, then rebinds every row by index. Rows are reused across calls, so
 * bind must reset every cell it may have changed before. Rows read the array from the enclosing
 * view, so items must be set before refresh runs.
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

public class MatchSummaryLeadingPlayerView extends RelativeLayout {
    public Context context;
    public View contentView;
    public LinearLayout itemContainer;
    /**
     * Current data, read by PlayerRowView.bind through the enclosing instances and replaced on
     * each setData, possibly with null.
     */
    public JSONArray items;
    public PlayerListUpdater updater;

    public MatchSummaryLeadingPlayerView(Context context) {
        super(context);
        this.initViews(context);
    }

    public MatchSummaryLeadingPlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initViews(context);
    }

    public MatchSummaryLeadingPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.W0, this);
        this.itemContainer = this.contentView.findViewById(R.id.B);
        // The updater is an inner instance, so it and the rows it creates can reach this view's
        // items and itemContainer.
        this.updater = new PlayerListUpdater();
    }

    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            // A missing "items" key stores null, which refresh treats as zero rows, so every row
            // is removed.
            this.items = data.optJSONArray("items");
            this.updater.refresh();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public class PlayerListUpdater {
        public void refresh() {
            int index;
            int count = MatchSummaryLeadingPlayerView.this.items != null ? MatchSummaryLeadingPlayerView.this.items.length() : 0;
            int childCount = MatchSummaryLeadingPlayerView.this.itemContainer.getChildCount();
            // Example: 2 existing rows and 5 items add 3 new rows, then all 5 are bound. With 4
            // rows and 1 item, indices 3, 2 and 1 are removed and the one left is bound.
            if (childCount < count) {
                index = childCount;
                while (index < count) {
                    PlayerRowView rowView = new PlayerRowView(MatchSummaryLeadingPlayerView.this.context);
                    // New rows go at the end, so existing rows keep their positions and are only
                    // rebound.
                    MatchSummaryLeadingPlayerView.this.itemContainer.addView(rowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ++index;
                }
            } else if (childCount > count) {
                // Remove surplus rows from the end so the remaining indices stay valid
                for (index = childCount - 1; index >= count; --index) {
                    MatchSummaryLeadingPlayerView.this.itemContainer.removeViewAt(index);
                }
            }
            // Every row is rebound each time, not just the new ones, because reused rows still
            // show the previous data.
            for (index = 0; index < count; ++index) {
                ((PlayerRowView)MatchSummaryLeadingPlayerView.this.itemContainer.getChildAt(index)).bind(index);
            }
        }

        /**
         * One player's row, inner to the updater so bind can read the enclosing view's items by
         * position. The three stat lists run in parallel: index i of each belongs to the same stat
         * line.
         */
        public class PlayerRowView extends RelativeLayout {
            public Context context;
            public int position;
            public YSNetImageView teamLogoView;
            public TextView athleteNameView;
            public YSNetImageView athleteAvatarView;
            public final ArrayList statRows = new ArrayList();
            public final ArrayList statNameViews = new ArrayList();
            public final ArrayList statValueViews = new ArrayList();

            public PlayerRowView(Context context) {
                super(context);
                this.initViews(context);
            }

            public final void initViews(Context context) {
                this.context = context;
                // Inflating into this attaches the row layout as its child, so the views looked up
                // below live inside this row.
                View view = LayoutInflater.from(context).inflate(R.layout.X0, this);
                this.teamLogoView = view.findViewById(R.id.I3);
                this.athleteNameView = view.findViewById(R.id.Q1);
                this.athleteAvatarView = view.findViewById(R.id.P1);
                this.statRows.add(view.findViewById(R.id.K1));
                this.statRows.add(view.findViewById(R.id.L1));
                this.statRows.add(view.findViewById(R.id.M1));
                this.statRows.add(view.findViewById(R.id.N1));
                this.statRows.add(view.findViewById(R.id.O1));
                this.statNameViews.add(view.findViewById(R.id.E4));
                this.statNameViews.add(view.findViewById(R.id.G4));
                this.statNameViews.add(view.findViewById(R.id.I4));
                this.statNameViews.add(view.findViewById(R.id.J4));
                this.statNameViews.add(view.findViewById(R.id.K4));
                this.statValueViews.add(view.findViewById(R.id.J));
                this.statValueViews.add(view.findViewById(R.id.K));
                this.statValueViews.add(view.findViewById(R.id.L));
                this.statValueViews.add(view.findViewById(R.id.M));
                this.statValueViews.add(view.findViewById(R.id.N));
            }

            /**
             * position must be below items.length(). refresh ensures this by binding only indices
             * below the count it has just matched the children to.
             */
            public void bind(int position) {
                this.position = position;
                JSONObject item = MatchSummaryLeadingPlayerView.this.items.optJSONObject(position);
                this.teamLogoView.loadUrlWithDefaults(item.optString("teamLogo", ""));
                this.athleteNameView.setText(item.optString("athleteName", ""));
                this.athleteAvatarView.loadUrl(item.optString("athleteLogo", ""));
                // A missing "stats" array gives statCount 0, which hides all five stat lines.
                JSONArray stats = item.optJSONArray("stats");
                int statCount = stats != null ? stats.length() : 0;
                int size = this.statRows.size();
                // Stat lines beyond the stats count are hidden with GONE instead of cleared,
                // so their stale text is never seen. More than five stats are ignored.
                for (int i = 0; i < size; ++i) {
                    TextView nameView = (TextView)this.statNameViews.get(i);
                    TextView valueView = (TextView)this.statValueViews.get(i);
                    RelativeLayout statRow = (RelativeLayout)this.statRows.get(i);
                    if (i < statCount) {
                        // A reused row may have hidden this line on an earlier bind.
                        statRow.setVisibility(View.VISIBLE);
                        JSONObject stat = stats.optJSONObject(i);
                        nameView.setText(stat.optString("name", ""));
                        valueView.setText(stat.optString("value", ""));
                        continue;
                    }
                    statRow.setVisibility(View.GONE);
                }
            }
        }
    }
}
