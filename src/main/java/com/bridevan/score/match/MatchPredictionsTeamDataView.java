/*
 * Fills a fixed two-team comparison card from one JSON object: a title, up to five column
 * headings, and, for each of the first two entries of "rows", a rank, abbreviation, icon and up to
 * three values. initViews inflates the layout once and collects the heading and value cells into
 * lists in on-screen order. setData then walks those lists by index against the JSON arrays. Cells
 * with no matching JSON entry get empty text rather than being hidden. Any exception during
 * setData is logged and stops the remaining updates.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import app.core.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchPredictionsTeamDataView extends RelativeLayout {
    public View contentView;
    public TextView titleView;
    /**
     * Five heading cells, filled in order by setData; the raw list holds TextViews, which setData
     * casts back.
     */
    public final ArrayList headViews = new ArrayList();
    public TextView firstRankView;
    public TextView firstAbbrView;
    public YSNetImageView firstIconView;
    /**
     * Three value cells for the first team. setData indexes this list and secondValueViews with
     * the same counter, so both lists must stay the same length.
     */
    public final ArrayList firstValueViews = new ArrayList();
    public TextView secondRankView;
    public TextView secondAbbrView;
    public YSNetImageView secondIconView;
    public final ArrayList secondValueViews = new ArrayList();

    public MatchPredictionsTeamDataView(Context context) {
        super(context);
        this.initViews(context);
    }

    public MatchPredictionsTeamDataView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initViews(context);
    }

    public MatchPredictionsTeamDataView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initViews(context);
    }

    /**
     * Called from each constructor, so the cell references exist before setData can run.
     */
    public final void initViews(Context context) {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.U0, this);
        this.titleView = this.contentView.findViewById(R.id.N4);
        this.firstRankView = this.contentView.findViewById(R.id.R0);
        this.secondRankView = this.contentView.findViewById(R.id.A2);
        this.firstAbbrView = this.contentView.findViewById(R.id.Q0);
        this.secondAbbrView = this.contentView.findViewById(R.id.z2);
        this.firstIconView = this.contentView.findViewById(R.id.P0);
        this.secondIconView = this.contentView.findViewById(R.id.y2);
        // The order of these adds fixes which JSON index each cell shows: heads[0] goes to the
        // first view added.
        this.headViews.add(this.contentView.findViewById(R.id.D3));
        this.headViews.add(this.contentView.findViewById(R.id.E3));
        this.headViews.add(this.contentView.findViewById(R.id.F3));
        this.headViews.add(this.contentView.findViewById(R.id.G3));
        this.headViews.add(this.contentView.findViewById(R.id.H3));
        this.firstValueViews.add(this.contentView.findViewById(R.id.T0));
        this.firstValueViews.add(this.contentView.findViewById(R.id.U0));
        this.firstValueViews.add(this.contentView.findViewById(R.id.V0));
        this.secondValueViews.add(this.contentView.findViewById(R.id.C2));
        this.secondValueViews.add(this.contentView.findViewById(R.id.D2));
        this.secondValueViews.add(this.contentView.findViewById(R.id.E2));
    }

    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }

        try {
            this.titleView.setText(data.optString("title", ""));
            JSONArray heads = data.optJSONArray("heads");
            // A missing or non-array "heads" counts as zero, so every heading is cleared.
            int headCount = heads != null ? heads.length() : 0;
            int size = this.headViews.size();
            for (int i = 0; i < size; ++i) {
                TextView textView = (TextView)this.headViews.get(i);
                if (i < headCount) {
                    // A JSONException from getString lands in the catch below and leaves the rows
                    // and values untouched.
                    textView.setText(heads.getString(i));
                    continue;
                }
                textView.setText("");
            }
            JSONArray rows = data.optJSONArray("rows");
            int rowCount = rows != null ? rows.length() : 0;
            JSONArray secondValues = null;
            JSONArray firstValues = null;
            // Only rows 0 and 1 are read, and any later entry is ignored. Example: with rowCount
            // 1, only the first team is filled and secondValues stays null.
            if (rowCount > 0) {
                JSONObject firstRow = rows.optJSONObject(0);
                int rank = firstRow.optInt("rank", 0);
                // rank defaults to 0, so a row without it shows "0" rather than a blank.
                this.firstRankView.setText(String.valueOf(rank));
                String abbr = firstRow.optString("teamAbbr", "");
                this.firstAbbrView.setText(abbr);
                this.firstIconView.loadUrlWithPlaceholder(firstRow.optString("teamIcon", ""), R.drawable.q);
                firstValues = firstRow.optJSONArray("values");
            }
            if (rowCount > 1) {
                JSONObject secondRow = rows.optJSONObject(1);
                int rank = secondRow.optInt("rank", 0);
                this.secondRankView.setText(String.valueOf(rank));
                String abbr = secondRow.optString("teamAbbr", "");
                this.secondAbbrView.setText(abbr);
                this.secondIconView.loadUrlWithPlaceholder(secondRow.optString("teamIcon", ""), R.drawable.q);
                secondValues = secondRow.optJSONArray("values");
            }
            // Example: a firstValues array of length 2 fills cells 0 and 1 and clears cell 2; a
            // null secondValues, which happens with fewer than two rows, clears all three second
            // cells.
            size = this.firstValueViews.size();
            int firstCount = firstValues != null ? firstValues.length() : 0;
            int secondCount = secondValues != null ? secondValues.length() : 0;
            for (int i = 0; i < size; ++i) {
                TextView firstView = (TextView)this.firstValueViews.get(i);
                if (i < firstCount) {
                    firstView.setText(firstValues.optString(i, ""));
                } else {
                    firstView.setText("");
                }
                TextView secondView = (TextView)this.secondValueViews.get(i);
                if (i < secondCount) {
                    secondView.setText(secondValues.optString(i, ""));
                    continue;
                }
                secondView.setText("");
            }
        }
        catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }
}
