/*
 * Renders a chat message card showing a match schedule: a rounded avatar, a title, an optional
 * subtitle and one row per match taken from a JSON array. setData fills the header and stores the
 * array, then MatchScheduleAdapter.refresh grows or shrinks the container's children to the array
 * length and rebinds every row, reusing row views across calls. Each row reads its JSON object by
 * index from the outer view's matchesArray, shows either pre-match records or scores depending on
 * the "state" field, and opens the match detail screen with the row's id when tapped. Avatar taps
 * are forwarded to clickListener when one is set.
 */
package com.bridevan.score.ai;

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
import com.bridevan.score.match.MatchDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DensityUtil;
import app.core.ErrorLogger;
import sports.feed.Match;

public class ChatMatchScheduleView extends RelativeLayout {

    public Context context;

    public YSNetImageView headerImage;
    public TextView titleText;
    public TextView subtitleText;

    // ===== 列表 =====
    public LinearLayout containerLayout;
    /**
     * Match objects from the last setData call; rows read it by position, so its length fixes the
     * row count, and null leaves the list empty.
     */
    public JSONArray matchesArray;
    public MatchScheduleAdapter adapter;


    public ChatMatchScheduleView(Context context) {
        super(context);
        initView(context);
    }

    public ChatMatchScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatMatchScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Static accessors through which the adapter and row views read the outer view's list,
     * container and context.
     */
    public static JSONArray getMatches(ChatMatchScheduleView view) {
        return view.matchesArray;
    }

    public static LinearLayout getContainer(ChatMatchScheduleView view) {
        return view.containerLayout;
    }

    public static Context getOwnerContext(ChatMatchScheduleView view) {
        return view.context;
    }

    /**
     * Final, so a subclass cannot override it while the constructors run it. Inflating with this
     * as root attaches the layout to this view, so the lookups below search it, and every
     * constructor calls it, so the header views and adapter exist before setData can run.
     */
    public final void initView(Context context) {
        this.context = context;

        View root = LayoutInflater.from(context)
                .inflate(R.layout.a0, this);

        // ===== 列表 =====
        containerLayout = root.findViewById(R.id.B);

        // ===== 头部 =====
        headerImage = root.findViewById(R.id.p0);
        // A corner radius of 4 dp, converted to pixels for the current density.
        headerImage.setImageRoundedPixel(DensityUtil.dpToPx(context, 4.0F));

        // Reads clickListener at tap time, so a listener assigned after construction still gets
        // the tap; while it is null, taps do nothing.
        headerImage.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onAvatarClick();
            }
        });

        titleText = root.findViewById(R.id.N4);
        subtitleText = root.findViewById(R.id.O);

        adapter = new MatchScheduleAdapter();
    }

    /**
     * A null schedule returns early and leaves the previous content shown. Any exception while
     * filling or refreshing is logged and not rethrown.
     */
    public void setData(String imageUrl, ChatMessage.MatchSchedule matchSchedule) {
        try {
            if (matchSchedule == null) return;

            headerImage.loadUrlWithDefaults(imageUrl);
            titleText.setText(matchSchedule.title);


            // A null or empty description hides the subtitle with GONE so it takes no space; the
            // else branch shows it again if an earlier call hid it.
            if (TextUtils.isEmpty(matchSchedule.description)) {
                subtitleText.setVisibility(GONE);
            } else {
                subtitleText.setVisibility(VISIBLE);
                subtitleText.setText(matchSchedule.description);
            }

            matchesArray = matchSchedule.events;
            // Must follow the assignment above, because refresh sizes and binds the rows from
            // matchesArray.
            adapter.refresh();

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    public class MatchScheduleAdapter {
        public MatchScheduleAdapter() {
        }

        /**
         * Reconciles the container with the array: with 2 rows and 5 matches it adds 3, and with 5
         * rows and 2 matches it removes 3. It then rebinds every remaining row. A null array
         * counts as 0 and removes all rows.
         */
        public void refresh() {
            //track matches list
            int count = 0;
            if (matchesArray != null)
                count = getMatches(ChatMatchScheduleView.this).length();
            //添加
            int realChildCount = getContainer(ChatMatchScheduleView.this).getChildCount();
            if (realChildCount < count) {
                for (int idx = realChildCount; idx < count; idx++) {
                    MatchScheduleItemView matchScheduleItemView = new MatchScheduleItemView(getOwnerContext(ChatMatchScheduleView.this));
                    getContainer(ChatMatchScheduleView.this).addView(matchScheduleItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            } else if (realChildCount > count) {
                for (int idx = count; idx < realChildCount; idx++) {
                    // Always removes at index count, because each removal shifts later children
                    // down; with 5 children and count 2, index 2 is removed three times.
                    getContainer(ChatMatchScheduleView.this).removeViewAt(count);
                }
            }
            // Binding every row, not only the new ones, is what replaces the old content of reused
            // rows.
            for (int idx = 0; idx < count; idx++) {
                ((MatchScheduleItemView) getContainer(ChatMatchScheduleView.this).getChildAt(idx)).bindItem(idx);
            }
        }

        public class MatchScheduleItemView extends RelativeLayout {
            /**
             * Id of the bound match, read by the click listener; it becomes "0" when the item has
             * no "id".
             */
            public String matchId = "";

            public MatchScheduleItemView(Context context) {
                super(context);
                initView(context);
            }

            public YSNetImageView homeLogo;
            public YSNetImageView awayLogo;
            public TextView homeName;
            public TextView awayName;
            public TextView homeScore;
            public TextView awayScore;
            public TextView homeRecord;
            public TextView awayRecord;
            public ImageView homeWinIcon;
            public ImageView awayWinIcon;
            public TextView kickoffDate;
            public TextView date;
            public View divider;

            public final void initView(Context context) {
                View root = LayoutInflater.from(context).inflate(R.layout.b0, this);

                homeLogo = root.findViewById(R.id.i3);
                awayLogo = root.findViewById(R.id.s3);

                homeName = root.findViewById(R.id.p3);
                awayName = root.findViewById(R.id.z3);

                homeScore = root.findViewById(R.id.m3);
                awayScore = root.findViewById(R.id.w3);

                homeRecord = root.findViewById(R.id.o3);
                awayRecord = root.findViewById(R.id.y3);

                homeWinIcon = root.findViewById(R.id.r3);
                awayWinIcon = root.findViewById(R.id.B3);

                kickoffDate = root.findViewById(R.id.D);
                date = root.findViewById(R.id.C4);
                divider = root.findViewById(R.id.m);

                // Registered once, but it reads matchId when tapped, so it opens the most recently
                // bound match, passed as the "id" extra.
                root.setOnClickListener(view -> {
                    Context ctx = getContext();
                    Intent intent = new Intent(ctx, MatchDetailActivity.class);
                    intent.putExtra("id", matchId);
                    ctx.startActivity(intent);
                });

            }

            /**
             * Each state branch sets scores, records and both win icons, so nothing from a match
             * this row showed earlier survives. Position must be a valid index in matchesArray.
             */
            public void bindItem(int position) {
                JSONObject item = getMatches(ChatMatchScheduleView.this).optJSONObject(position);

                matchId = String.valueOf(item.optLong("id", 0));
                homeLogo.loadUrlWithPlaceholder(item.optString("homeTeamLogo", ""), R.drawable.q);
                awayLogo.loadUrlWithPlaceholder(item.optString("awayTeamLogo", ""), R.drawable.q);

                homeName.setText(item.optString("homeTeamName", ""));
                awayName.setText(item.optString("awayTeamName", ""));

                kickoffDate.setText(item.optString("startDate2", ""));
                date.setText(item.optString("startDate", ""));

                // A missing state falls back to PRE_STATE, so such an item renders as not yet
                // played, with blank scores and team records shown.
                String stateStr = item.optString("state", Match.PRE_STATE);
                if (stateStr.equals(Match.PRE_STATE)) {

                    homeScore.setText("");
                    awayScore.setText("");

                    homeRecord.setText(item.optString("homeTeamRecordSummary", ""));
                    awayRecord.setText(item.optString("awayTeamRecordSummary", ""));

                    // INVISIBLE keeps the icons' space in the layout, unlike GONE.
                    homeWinIcon.setVisibility(View.INVISIBLE);
                    awayWinIcon.setVisibility(View.INVISIBLE);

                } else {

                    // Any state other than PRE_STATE shows scores, which default to 0 when absent,
                    // and clears the records.
                    homeScore.setText(String.valueOf(item.optInt("homeTeamScore", 0)));
                    awayScore.setText(String.valueOf(item.optInt("awayTeamScore", 0)));

                    homeRecord.setText("");
                    awayRecord.setText("");

                    // A win flag above 0 shows the icon; a missing flag defaults to 0 and hides
                    // it.
                    homeWinIcon.setVisibility(
                            item.optInt("homeTeamIsWin", 0) > 0
                                    ? View.VISIBLE
                                    : View.INVISIBLE
                    );

                    awayWinIcon.setVisibility(
                            item.optInt("awayTeamIsWin", 0) > 0
                                    ? View.VISIBLE
                                    : View.INVISIBLE
                    );
                }

                // Only the last row hides its divider; with 4 matches, the row at position 3 has
                // none.
                boolean isLast = position == getMatches(ChatMatchScheduleView.this).length() - 1;
                divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

            }
        }
    }


    /**
     * Receives avatar taps from the header image; null until assigned from outside.
     */
    public ChatAdapter.ActionListener clickListener = null;

}
