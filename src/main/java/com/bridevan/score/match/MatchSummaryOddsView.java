/*
 * Shows a best-odds table: an optional bet-link row, three column headings, and one row per entry
 * of "teamBestOdds" with a team logo, name and up to three odds cells. setData sets the link row
 * and headings directly and stores the odds array. The inner updater then adds or removes row
 * views to match its length and rebinds each row by index. Each cell formats a price and an
 * optional point according to AppInfo.oddsFormat, may show a bookmaker logo and a win marker, and
 * forwards taps to the listener given through setBetClickListener. Tapping the link row opens
 * YSWebviewActivity on the stored betLink.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.web.YSWebviewActivity;
import app.base.AppInfo;
import app.core.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchSummaryOddsView extends RelativeLayout {
    public Context context;
    /**
     * Receives taps on odds cells; the cell handlers call it directly, so it has to be set before
     * a cell is tapped.
     */
    public MatchPredictionFragment.BetClickListener betClickListener = null;
    public View contentView;
    public RelativeLayout betRow;
    public TextView betTitleView;
    /**
     * Starts empty in every constructor, so the link row ignores taps until setData supplies a
     * link.
     */
    public String betLink;
    public LinearLayout itemContainer;
    public JSONArray bestOdds;
    public OddsListUpdater updater;
    public final ArrayList headViews = new ArrayList();

    public MatchSummaryOddsView(Context context) {
        super(context);
        this.betLink = "";
        this.initViews(context);
    }

    public MatchSummaryOddsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.betLink = "";
        this.initViews(context);
    }

    public MatchSummaryOddsView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.betLink = "";
        this.initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.b1, this);
        this.itemContainer = this.contentView.findViewById(R.id.B);
        this.betRow = this.contentView.findViewById(R.id.k);
        this.betTitleView = this.contentView.findViewById(R.id.j);
        this.headViews.add(this.contentView.findViewById(R.id.E4));
        this.headViews.add(this.contentView.findViewById(R.id.G4));
        this.headViews.add(this.contentView.findViewById(R.id.I4));
        this.updater = new OddsListUpdater();
        // The handler reads betLink when tapped, not when installed, so it uses the latest value
        // from setData; an empty link makes the tap do nothing.
        this.betRow.setOnClickListener(clickedView -> {
            if (!TextUtils.isEmpty(this.betLink)) {
                Intent intent = new Intent(this.getContext(), YSWebviewActivity.class);
                intent.putExtra("url", this.betLink);
                // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getContext().startActivity(intent);
            }
        });
    }

    public void setBetClickListener(MatchPredictionFragment.BetClickListener betClickListener) {
        this.betClickListener = betClickListener;
    }

    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            // The presence of the key, not its value, decides visibility: a "betLink" of "" shows
            // the row, but the tap handler then does nothing.
            if (data.has("betLink")) {
                this.betRow.setVisibility(View.VISIBLE);
                this.betTitleView.setText(data.optString("betTitle", ""));
                this.betLink = data.optString("betLink", "");
            } else {
                this.betRow.setVisibility(View.GONE);
            }
            // Missing headings are blanked rather than hidden. A JSONException from getString ends
            // setData before teamBestOdds is read, so the rows keep their old data.
            JSONArray heads = data.optJSONArray("heads");
            int headCount = heads != null ? heads.length() : 0;
            int size = this.headViews.size();
            for (int i = 0; i < size; ++i) {
                TextView textView = (TextView)this.headViews.get(i);
                if (i < headCount) {
                    textView.setText(heads.getString(i));
                    continue;
                }
                textView.setText("");
            }
            // A missing key stores null, which refresh treats as zero rows.
            this.bestOdds = data.optJSONArray("teamBestOdds");
            this.updater.refresh();
        }
        catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    public class OddsListUpdater {
        public void refresh() {
            int index;
            int count = MatchSummaryOddsView.this.bestOdds != null ? MatchSummaryOddsView.this.bestOdds.length() : 0;
            int childCount = MatchSummaryOddsView.this.itemContainer.getChildCount();
            // Example: 1 row and 3 entries add 2 rows; 3 rows and 0 entries remove all of them and
            // bind nothing.
            if (childCount < count) {
                index = childCount;
                while (index < count) {
                    OddsRowView rowView = new OddsRowView(MatchSummaryOddsView.this.context);
                    MatchSummaryOddsView.this.itemContainer.addView(rowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ++index;
                }
            } else if (childCount > count) {
                // Remove surplus rows from the end so the remaining indices stay valid
                for (index = childCount - 1; index >= count; --index) {
                    MatchSummaryOddsView.this.itemContainer.removeViewAt(index);
                }
            }
            // Every row is rebound, since reused rows still hold the previous entry's cells and
            // click handlers.
            for (index = 0; index < count; ++index) {
                ((OddsRowView)MatchSummaryOddsView.this.itemContainer.getChildAt(index)).bind(index);
            }
        }

        /**
         * A team's odds row. The four lists are parallel by column: index i of each belongs to the
         * same odds cell. All four must have the size of oddsPriceViews, which drives the bind
         * loop.
         */
        public class OddsRowView extends RelativeLayout {
            public Context context;
            public int position;
            public YSNetImageView teamLogoView;
            public TextView teamNameView;
            public final ArrayList oddsPriceViews = new ArrayList();
            public final ArrayList oddsPointViews = new ArrayList();
            public final ArrayList bookmakerLogoViews = new ArrayList();
            public final ArrayList winIconViews = new ArrayList();

            public OddsRowView(Context context) {
                super(context);
                this.initViews(context);
            }

            public final void initViews(Context context) {
                this.context = context;
                View view = LayoutInflater.from(context).inflate(R.layout.c1, this);
                this.teamLogoView = view.findViewById(R.id.I3);
                this.teamNameView = view.findViewById(R.id.K3);
                this.oddsPriceViews.add(view.findViewById(R.id.E4));
                this.oddsPriceViews.add(view.findViewById(R.id.G4));
                this.oddsPriceViews.add(view.findViewById(R.id.I4));
                this.oddsPointViews.add(view.findViewById(R.id.J));
                this.oddsPointViews.add(view.findViewById(R.id.K));
                this.oddsPointViews.add(view.findViewById(R.id.L));
                this.bookmakerLogoViews.add(view.findViewById(R.id.m0));
                this.bookmakerLogoViews.add(view.findViewById(R.id.n0));
                this.bookmakerLogoViews.add(view.findViewById(R.id.o0));
                this.winIconViews.add(view.findViewById(R.id.h5));
                this.winIconViews.add(view.findViewById(R.id.i5));
                this.winIconViews.add(view.findViewById(R.id.j5));
            }

            public void bind(int position) {
                this.position = position;
                // position lies within bestOdds because refresh binds only indices below the array
                // length it has matched the rows to.
                JSONObject item = MatchSummaryOddsView.this.bestOdds.optJSONObject(position);
                this.teamLogoView.loadUrlWithPlaceholder(item.optString("teamLogo", ""), R.drawable.q);
                this.teamNameView.setText(item.optString("teamName", ""));
                JSONArray oddsList = item.optJSONArray("odds");
                int oddsCount = oddsList != null ? oddsList.length() : 0;
                int size = this.oddsPriceViews.size();
                // American odds are shown as whole numbers and any other format with two decimals;
                // the format is checked once per bind.
                boolean wholeNumbers = AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat);
                // The first entry decides whether bookmaker logos are shown for the whole row
                boolean showBookmakerLogo = false;
                for (int i = 0; i < size; ++i) {
                    TextView mainView = (TextView)this.oddsPriceViews.get(i);
                    TextView secondView = (TextView)this.oddsPointViews.get(i);
                    YSNetImageView bookmakerLogoView = (YSNetImageView)this.bookmakerLogoViews.get(i);
                    ImageView winIconView = (ImageView)this.winIconViews.get(i);
                    if (i < oddsCount) {
                        JSONObject odds = oddsList.optJSONObject(i);
                        double price = odds.optDouble("price", 0.0);
                        // Example: price 150.0 gives "150" in American format and "150.00"
                        // otherwise, and 1.9 gives "1.90". String.format uses the default locale,
                        // which picks the decimal separator.
                        String format = wholeNumbers ? "%.0f" : "%.2f";
                        String priceText = String.format(format, price);
                        // A non-empty displayPoint is shown as given; the numeric point is
                        // formatted only when displayPoint is missing or empty.
                        String pointText = odds.optString("displayPoint", "");
                        if (TextUtils.isEmpty(pointText)) {
                            double point = odds.optDouble("point", 0.0);
                            // A point of exactly 0.0, which is also the default when the key is
                            // missing, means no point is shown.
                            if (point == 0.0) {
                                pointText = "";
                            } else {
                                format = wholeNumbers ? "%.0f" : "%.2f";
                                pointText = String.format(format, point);
                            }
                        }
                        // With a point, the point takes the main text and the price moves to the
                        // second line; without one, the price is the main text. Example: point
                        // -3.5 and price 1.9 in decimal format show "-3.50" over "1.90".
                        if (TextUtils.isEmpty(pointText)) {
                            mainView.setText(priceText);
                            secondView.setText("");
                        } else {
                            mainView.setText(pointText);
                            secondView.setText(priceText);
                        }
                        // The lambda captures this iteration's odds object, so each cell reports
                        // its own marketKey and name; both text views share one handler.
                        View.OnClickListener onClickListener = clickedView -> MatchSummaryOddsView.this.betClickListener.onBetClick("CUSTOM", odds.optString("marketKey", ""), odds.optString("name", ""));
                        mainView.setOnClickListener(onClickListener);
                        secondView.setOnClickListener(onClickListener);
                        if (i == 0) {
                            showBookmakerLogo = !TextUtils.isEmpty(odds.optString("bookMarkerLogo", ""));
                        }
                        // Later entries follow the first entry's decision: their logo view is
                        // shown and loaded even when their own logo string is empty.
                        if (showBookmakerLogo) {
                            bookmakerLogoView.setVisibility(View.VISIBLE);
                            bookmakerLogoView.loadUrlWithDefaults(odds.optString("bookMarkerLogo", ""));
                        } else {
                            bookmakerLogoView.setVisibility(View.GONE);
                        }
                        // INVISIBLE keeps the marker's space so the cells line up. Empty cells
                        // below use GONE.
                        if (odds.optInt("isWin", 0) != 0) {
                            winIconView.setVisibility(View.VISIBLE);
                            continue;
                        }
                        winIconView.setVisibility(View.INVISIBLE);
                        continue;
                    }
                    // Cells past the odds count are blanked and their win marker is removed from
                    // the layout, while the logo view gets a fixed drawable instead of being
                    // hidden.
                    mainView.setText("");
                    secondView.setText("");
                    bookmakerLogoView.setImageResource(R.drawable.e);
                    winIconView.setVisibility(View.GONE);
                }
            }
        }
    }
}
