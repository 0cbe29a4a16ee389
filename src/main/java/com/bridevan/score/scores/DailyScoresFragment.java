/*
 * Shows one day's matches, grouped by league and preceded by a daily summary card, in a
 * refreshable list. loadData sends two requests in parallel on the network executor, one for the
 * event groups and one for the summary. Each request posts its result to the main-thread handler
 * whether it succeeds or not. Once both have answered, buildItems flattens the data into ListItem
 * rows on the background executor and posts them back, and the handler swaps them into items for
 * ScoreItemAdapter. Show-more rows add or remove a league's extra matches in items in place, and
 * the summary card's question strip reads the shared summary field through QuestionAdapter.
 */
package com.bridevan.score.scores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.net2.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.HotQuestion;

import sports.feed.DailySummary;
import sports.feed.EventGroup;
import sports.feed.Match;

import app.net.ApiClient;
import app.net.DeepLinkLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DensityUtil;

/**
 * Fragment for a single date, created through newInstance; the view fields below exist only once
 * onCreateView has run, and loadData, refresh and the handler all depend on them.
 */
public class DailyScoresFragment extends BaseFragment {

    public SwipeRefreshLayout refreshLayout;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TextView retryView;

    /**
     * Date key in yyyyMMdd form, taken from the "id" argument or else today's date; it is sent
     * with both requests and compared with AppConfig.todayKey in onResume.
     */
    public String date;
    /**
     * Time in milliseconds of the last five-minute check; onCreateView and onResume set it, and
     * loadData does not.
     */
    public long lastRefreshTime = 0;
    /**
     * Pixel width of one question card, sized so that two cards fit across the screen.
     */
    public int itemWidth;

    /**
     * Number of matches each league shows before its show-more row; the collapse loop in
     * ShowMoreHolder counts back by this same number.
     */
    public final int previewCount = 4;
    /**
     * League groups behind the current rows; a row's groupIndex indexes this list when extra
     * matches are inserted.
     */
    public ArrayList<EventGroup> events = new ArrayList<>();
    /**
     * Rows the list adapter shows; the handler replaces its contents and show-more clicks edit it,
     * both on the main thread.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Summary behind the summary card and the question strip; it starts empty so that a failed
     * first request still leaves a non-null value.
     */
    public DailySummary summary = new DailySummary();
    // What the two requests brought, taken in on the main thread; buildItems makes the rows from
    // them, and they replace events and summary when the rows replace items.
    public ArrayList<EventGroup> loadedEvents;
    public DailySummary loadedSummary;

    /**
     * True from the start of loadData until buildItems has made its rows; while it is set, refresh
     * and loadData return at once.
     */
    public boolean loading;
    /**
     * These two flags let whichever request answers second start buildItems; loadData clears both
     * before sending.
     */
    public boolean eventsDone;
    public boolean summaryDone;

    /**
     * Language the current rows were loaded in; onResume reloads when AppInfo.language differs.
     */
    public String lastLocale = AppInfo.language;
    public ScoreItemAdapter eventAdapter;
    /**
     * One adapter shared by every summary card's horizontal question list.
     */
    public final QuestionAdapter questionAdapter = new QuestionAdapter();

    /**
     * View types for the rows; ListItem.TYPE_LEAGUE is 0, so all four types are distinct.
     */
    public final int typeShowMore = 3;
    public final int typeMatch = 1;
    public final int typeSummary = 2;

    // 1: events loaded, 2: summary loaded, 3: list items rebuilt
    public Handler handler = new Handler(Looper.getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null obj means the request failed or had an empty body, and the previous events
            // are then kept in place of new ones.
            if (msg.what == 1) {
                eventsDone = true;
                loadedEvents = msg.obj != null ? (ArrayList<EventGroup>) msg.obj : events;
                if (summaryDone) {
                    buildItems();
                }
            } else if (msg.what == 2) {
                // Same pattern for the summary; the rows are built only after both messages have
                // arrived, in either order.
                summaryDone = true;
                loadedSummary = msg.obj != null ? (DailySummary) msg.obj : summary;
                if (eventsDone) {
                    buildItems();
                }
            } else if (msg.what == 3) {
                // The rebuilt rows and the data they come from are put in place here, on the main
                // thread, right before the adapter is told.
                int previousCount = items.size();
                events = loadedEvents;
                summary = loadedSummary;
                items.clear();
                items.addAll((ArrayList<ListItem>) msg.obj);
                int newCount = eventAdapter.getItemCount();
                // newCount is read from the adapter after the rebuild, so it is the new row count,
                // while previousCount is the row count before it. When the list shrank from a
                // non-empty list, the whole data set is reported changed. Otherwise
                // notifyItemRangeChanged(0, newCount) covers the current rows.
                if (previousCount != 0 && newCount < previousCount) {
                    eventAdapter.notifyDataSetChanged();
                } else {
                    eventAdapter.notifyItemRangeChanged(0, newCount);
                }
                // Both indicators are cleared whichever path started the load, since the swipe
                // spinner and the progress bar may each be showing.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // No rows at all, from empty data or two failed requests, leaves the retry view
                // visible so the user can reload with the progress bar.
                if (newCount < 1) {
                    retryView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Stores the date under the "id" key, which onCreateView reads back.
     */
    public static DailyScoresFragment newInstance(String date) {
        DailyScoresFragment fragment = new DailyScoresFragment();
        Bundle args = new Bundle();
        args.putString("id", date);
        fragment.setArguments(args);
        return fragment;
    }

    public final void openLink(Context context, String link) {
        if (TextUtils.isEmpty(link)){
            return;
        }
        if (link.startsWith("scoreboard://") && !AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        DeepLinkLauncher.openLink(context, link);
    }

    /**
     * Manual refresh, for example from a tab reselect: it shows the swipe spinner, jumps to the
     * first row and loads without the full-screen progress bar.
     */
    public void refresh() {
        if (loading) {
            return;
        }
        refreshLayout.setRefreshing(true);
        layoutManager.scrollToPosition(0);
        loadData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens for three reasons: the list is empty, more than five minutes have
        // passed on today's page, or the app language changed.
        boolean needLoad = items.isEmpty();
        long now = System.currentTimeMillis();
        // The absolute difference means a clock set backwards also counts as elapsed time.
        long delta = Math.abs(now - lastRefreshTime);
        if (delta > 300_000) {
            // 5分钟
            lastRefreshTime = now;
            // Only today's scores change, so past and future dates are not reloaded on the timer,
            // though the timer is still reset for them.
            if (date.equals(String.valueOf(AppConfig.todayKey))) {
                needLoad = true;
            }
        }
        if (!lastLocale.equals(AppInfo.language)) {
            lastLocale = AppInfo.language;
            needLoad = true;
        }
        if (needLoad) {
            // The progress bar is shown only when there are no rows yet; with rows on screen the
            // reload runs quietly.
            loadData(items.isEmpty());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            date = getArguments().getString("id");
        }
        // Without a date argument the page falls back to today's date in yyyyMMdd, for example
        // 20240305 for the fifth of March 2024.
        if (TextUtils.isEmpty(date)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            date = formatter.format(new Date());
        }

        // Starting the timer here means the first onResume after creation does not count as five
        // minutes late.
        lastRefreshTime = System.currentTimeMillis();
        // two cards per row, 54dp taken by margins and spacing
        itemWidth = (AppInfo.screenWidth - DensityUtil.dpToPx(context, 54.0F)) / 2;

        View rootView = inflater.inflate(R.layout.B, container, false);

        refreshLayout = rootView.findViewById(R.id.X2);
        refreshLayout.setOnRefreshListener(() -> {
            loadData(false);
        });

        progressBar = rootView.findViewById(R.id.e1);
        // INVISIBLE keeps the bar's space in the layout until a load with showProgress makes it
        // visible.
        progressBar.setVisibility(View.INVISIBLE);
        retryView = rootView.findViewById(R.id.t2);
        // A retry always shows the progress bar, because the list is empty whenever the retry view
        // is visible.
        retryView.setOnClickListener(v -> {
            loadData(true);
        });

        recyclerView = rootView.findViewById(R.id.k2);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        eventAdapter = new ScoreItemAdapter();
        recyclerView.setAdapter(eventAdapter);

        return rootView;
    }

    /**
     * Loads the events and the AI daily summary for {@code date} in parallel.
     */
    public final void loadData(boolean showProgress) {
        // A second call while a load is still running is dropped, so the done flags and the loaded
        // fields belong to one load at a time.
        if (this.loading) {
            return;
        }
        this.loading = true;
        if (retryView.getVisibility() != View.GONE) {
            retryView.setVisibility(View.GONE);
        }
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Clearing both flags before sending makes sure buildItems waits for this load's two
        // answers and not for older ones.
        eventsDone = false;
        summaryDone = false;

        AppExecutors.getInstance().networkExecutor.execute( () -> {
            ArrayList<EventGroup> groups = null;
            try {
                RequestParams params = new RequestParams();
                params.put("date", date);
                String result = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/event", params);
                // An empty body leaves groups null, so the handler keeps the old events.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Events are replaced only when the response has a body. An empty response
                    // keeps the previous events, and buildItems reuses them.
                    groups = new ArrayList<>();
                    JSONArray eventArray = jsonObject.optJSONArray("data");
                    // A missing "data" array gives zero groups, so a body without data still
                    // replaces the events with an empty list.
                    int groupCount = eventArray == null ? 0 : eventArray.length();
                    for (int i = 0; i < groupCount; i++) {
                        JSONObject eventObject = eventArray.getJSONObject(i);
                        EventGroup eventGroup = new EventGroup();
                        eventGroup.fromJson(eventObject);
                        groups.add(eventGroup);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                // Posting in finally means message 1 is sent on every path, so the handler never
                // waits forever for this request.
                handler.obtainMessage(1, groups).sendToTarget();
            }
        });

        AppExecutors.getInstance().networkExecutor.execute( () -> {
            DailySummary daily = null;
            try {
                RequestParams params = new RequestParams();
                params.put("date", date);
                String result = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/ai_daily_summary", params);
                ErrorLogger.log("AI Summary =" + date + " " + result);
                // Any non-empty body creates a new summary, so a body without "data" also replaces
                // the old summary, with an empty one.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    daily = new DailySummary();
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // The headline comes from "dialogDescription" and the chat link from
                        // "chatLink", both defaulting to empty strings.
                        daily.headline = data.optString("dialogDescription", "");
                        daily.chatLink = data.optString("chatLink", "");

                        JSONObject predictionObject = data.optJSONObject("predictionRate");
                        if (predictionObject != null) {
                            daily.title = predictionObject.optString("title", "");
                            daily.subtitle = predictionObject.optString("description", "");
                            daily.predictionRate = predictionObject.optString("rate", "");
                        } else {
                            // Clearing the title is enough to hide the prediction block in
                            // SummaryHolder.bind; the other prediction fields are not shown.
                            daily.title = "";
                        }

                        daily.hotQuestions.clear();
                        JSONArray contentArray = data.optJSONArray("contentList");
                        int count = contentArray == null ? 0 : contentArray.length();
                        // At most two hot questions are kept, for example three entries in
                        // contentList give two questions and two question cards.
                        count = Math.min(count, 2);
                        for (int i = 0; i < count; i++) {
                            JSONObject questionObject = contentArray.optJSONObject(i);
                            HotQuestion question = new HotQuestion();
                            question.image =  questionObject.optString("image", "");
                            question.link =  questionObject.optString("link", "");
                            question.title = questionObject.optString("title", "");
                            question.serialNum =questionObject.optInt("serialNum", 0);
                            daily.hotQuestions.add(question);
                        }
                        // The recommended questions are kept as raw JSON and handed to
                        // SummaryHotQuestionsView in SummaryHolder.bind.
                        daily.recommendQuestions = data.optJSONArray("recommendQuestionList");
                    } else {
                        daily.headline = "";
                        daily.hotQuestions.clear();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                // As with the events, message 2 is posted on every path, with null when nothing
                // was parsed.
                handler.obtainMessage(2, daily).sendToTarget();
            }
        });
    }

    /**
     * Turns loadedSummary and loadedEvents into rows off the main thread; the handler calls it
     * once both requests are done, and it only reads those two fields and writes a new list.
     */
    public final void buildItems() {
        AppExecutors.getInstance().backgroundExecutor.execute(()-> {
            ArrayList<ListItem> rows = new ArrayList<>();
            try {
                // The summary row is added only when at least one hot question came back, and it
                // always goes first.
                if (!loadedSummary.hotQuestions.isEmpty()) {
                    rows.add(new ListItem(typeSummary));
                }

                // For example, one group with 6 matches gives a header, 4 match rows and a
                // show-more row, and a group with 3 matches gives a header and 3 match rows, so
                // with a summary row that is 1 + 6 + 4 = 11 rows.
                int eventGroupCount = loadedEvents.size();
                for (int i = 0; i < eventGroupCount; i++) {
                    EventGroup eventGroup = loadedEvents.get(i);
                    ListItem leagueItem = new ListItem(ListItem.TYPE_LEAGUE);
                    leagueItem.leagueName = eventGroup.leagueName;
                    leagueItem.leagueId = eventGroup.leagueSlug;
                    leagueItem.groupIndex = i;
                    rows.add(leagueItem);

                    int matchCount = eventGroup.events.size();
                    // Min keeps groups with fewer than previewCount matches from reading past
                    // their end.
                    int count = Math.min(previewCount, matchCount);
                    for (int j = 0; j < count; j++) {
                        Match match = eventGroup.events.get(j);
                        ListItem matchItem = new ListItem(typeMatch);
                        matchItem.match = match;
                        matchItem.groupIndex = i;
                        rows.add(matchItem);
                    }
                    // The show-more row exists only when some matches are hidden, and it starts
                    // collapsed.
                    if (matchCount > count) {
                        ListItem showMoreItem = new ListItem(typeShowMore);
                        showMoreItem.groupIndex = i;
                        rows.add(showMoreItem);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                // Clearing loading before the message is posted means a new load can start before
                // the rows are on screen; it is cleared on every path, including after an
                // exception.
                loading = false;
                Message message = new Message();
                message.what = 3;
                message.obj = rows;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any load or rebuild messages still queued, so the handler does not touch the views
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Adapter over items; every row type reads its data from items or from summary by the position
     * it was bound at.
     */
    public class ScoreItemAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Any type other than league, summary or show-more is treated as a match row.
            int type = getItemViewType(position);
            if (type == ListItem.TYPE_LEAGUE) {
                ((LeagueHolder)holder).bind(position);
            } else if (type == typeSummary) {
                ((SummaryHolder)holder).bind(position);
            } else if (type == typeShowMore) {
                ((ShowMoreHolder)holder).bind(position);
            } else {
                ((MatchHolder)holder).bind(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            if (viewType == ListItem.TYPE_LEAGUE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.B0, parent, false);
                return new LeagueHolder(view);
            } else if (viewType == typeSummary) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.A0, parent, false);
                return new SummaryHolder(view);
            } else if (viewType == typeShowMore) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.z0, parent, false);
                return new ShowMoreHolder(view);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.y0, parent, false);
                return new MatchHolder(view);
            }
        }

        /**
         * Card for one match with team logos, odds, scores or records, a status line and a
         * quick-bet button.
         */
        public class MatchHolder extends RecyclerView.ViewHolder {

            /**
             * Position from the last bind; both click listeners use it to find the match in items.
             */
            public int position;

            public final TextView topLabel;
            public final YSNetImageView homeLogo;
            public final TextView homeName;
            public final TextView homeScore;
            public final TextView homeSubLabel;

            public final YSNetImageView awayLogo;
            public final TextView awayName;
            public final TextView awayScore;
            public final TextView bottomLabel;
            public final TextView awaySubLabel;

            public final LinearLayout statusLayout;
            public final ImageView statusIcon;
            public final TextView statusText;

            public final RelativeLayout rowLayout;
            public final LinearLayout extraLayout;
            public final TextView extraText;
            public final ImageView extraIcon;

            public final TextView marketText;

            public final LinearLayout betButtonLayout;

            public MatchHolder(View itemView) {
                super(itemView);
                betButtonLayout = itemView.findViewById(R.id.q);

                rowLayout = itemView.findViewById(R.id.B);

                homeLogo = itemView.findViewById(R.id.P0);
                homeName = itemView.findViewById(R.id.Q0);
                homeScore = itemView.findViewById(R.id.O0);
                topLabel = itemView.findViewById(R.id.S0);
                homeSubLabel = itemView.findViewById(R.id.N0);

                awayLogo = itemView.findViewById(R.id.y2);
                awayName = itemView.findViewById(R.id.z2);
                awayScore = itemView.findViewById(R.id.x2);
                bottomLabel = itemView.findViewById(R.id.B2);
                awaySubLabel = itemView.findViewById(R.id.w2);

                statusLayout = itemView.findViewById(R.id.a0);
                statusIcon = itemView.findViewById(R.id.Y);
                statusText = itemView.findViewById(R.id.Z);

                extraLayout = itemView.findViewById(R.id.W1);
                extraText = itemView.findViewById(R.id.V1);
                extraIcon = itemView.findViewById(R.id.U1);

                // The bet button opens login for a logged-out user and does nothing for a match
                // that cannot be bet on, otherwise it starts QuickBetActivity with the event id,
                // the recommended market key and the game type "AI".
                betButtonLayout.setOnClickListener(v -> {
                    if (!AppConfig.loggedIn) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        return;
                    }
                    Match match = items.get(position).match;
                    if (!match.canBet) {
                        return;
                    }
                    Intent intent = new Intent(context, QuickBetActivity.class);
                    intent.putExtra("id", match.eventId);
                    intent.putExtra("marketKey", match.recommendMarketKey);
                    intent.putExtra("gameType", "AI");
                    context.startActivity(intent);
                });

                marketText = itemView.findViewById(R.id.n1);

                // Tapping anywhere else on the card opens the match detail for the event id.
                itemView.setOnClickListener(v -> {
                    Match match = items.get(position).match;
                    Intent intent = new Intent(context, MatchDetailActivity.class);
                    intent.putExtra("id", match.eventId);
                    context.startActivity(intent);
                });
            }

            public void bind(int position) {
                this.position = position;
                ListItem item = items.get(this.position);
                Match match = item.match;

                homeLogo.loadUrlWithPlaceholder(match.homeTeamLogo, R.drawable.q);
                awayLogo.loadUrlWithPlaceholder(match.awayTeamLogo, R.drawable.q);

                homeName.setText(match.homeTeamName);
                awayName.setText(match.awayTeamName);

                // INVISIBLE instead of GONE keeps the label's space, so rows with and without odds
                // line up.
                if (match.homeOdds == 0) {
                    topLabel.setVisibility(View.INVISIBLE);
                } else {
                    topLabel.setText(match.homeOddsText);
                    topLabel.setVisibility(View.VISIBLE);
                }

                if (match.awayOdds == 0) {
                    bottomLabel.setVisibility(View.INVISIBLE);
                } else {
                    bottomLabel.setText(match.awayOddsText);
                    bottomLabel.setVisibility(View.VISIBLE);
                }

                // The status line also decides whether the bet button is shown, so it runs before
                // the state-specific texts.
                bindStatus(match.state, match.displayState, match.predictionResult, match.predictionHit, match.canBet);

                // Before kickoff the scores are blank and the team records and recommended market
                // are shown; after kickoff the scores and the prediction are shown, and the
                // background tells a live match from others.
                if (match.state.equals(Match.PRE_STATE)) {
                    homeScore.setText("");
                    awayScore.setText("");
                    homeSubLabel.setText(match.homeRecord);
                    awaySubLabel.setText(match.awayRecord);
                    marketText.setText(match.recommendName);
                    rowLayout.setBackgroundResource(R.drawable.U);
                } else {
                    homeScore.setText(String.valueOf(match.homeScore));
                    awayScore.setText(String.valueOf(match.awayScore));
                    homeSubLabel.setText("");
                    awaySubLabel.setText("");
                    marketText.setText(match.prediction);
                    if (match.state.equals(Match.IN_STATE)) {
                        rowLayout.setBackgroundResource(R.drawable.T);
                    } else {
                        rowLayout.setBackgroundResource(R.drawable.S);
                    }
                }
            }

            /**
             * The parameter names statusText and extraText hide the view fields of the same names,
             * which is why those views are reached through this. The whole status block is hidden
             * when the status text is empty.
             */
            public final void bindStatus(String matchStatus, String statusText, String extraText, boolean highlighted, boolean canBet) {
                if (TextUtils.isEmpty(statusText)) {
                    statusLayout.setVisibility(View.GONE);
                } else {
                    statusLayout.setVisibility(View.VISIBLE);
                    // During a live match betting is never offered, and the prediction result
                    // shows with a colour and icon that depend on whether it hit.
                    if (matchStatus.equals(Match.IN_STATE)) {
                        statusIcon.setImageResource(R.drawable.B);
                        betButtonLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(extraText)) {
                            extraLayout.setVisibility(View.VISIBLE);
                            this.extraText.setText(extraText);
                            if (highlighted) {
                                this.extraText.setTextColor(context.getColor(R.color.k));
                                extraIcon.setImageResource(R.drawable.v);
                            } else {
                                this.extraText.setTextColor(Color.parseColor("#7F000000"));
                                extraIcon.setImageResource(R.drawable.w);
                            }
                        } else {
                            extraLayout.setVisibility(View.GONE);
                        }
                    } else if (matchStatus.equals(Match.PRE_STATE)) {
                        statusIcon.setImageResource(R.drawable.z);
                        extraLayout.setVisibility(View.GONE);
                        betButtonLayout.setVisibility(canBet ? View.VISIBLE : View.GONE);
                    } else {
                        statusIcon.setImageResource(R.drawable.A);
                        extraLayout.setVisibility(View.GONE);
                        betButtonLayout.setVisibility(canBet ? View.VISIBLE : View.GONE);
                    }
                    this.statusText.setText(statusText);
                }
            }
        }

        /**
         * Header row for a league group; tapping it opens the league detail.
         */
        public class LeagueHolder extends RecyclerView.ViewHolder {

            public final TextView titleView;

            /**
             * Slug of the group from the last bind; an empty slug makes the header do nothing when
             * tapped.
             */
            public String leagueId;

            public LeagueHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.D4);
                itemView.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(leagueId)) {
                        Intent intent = new Intent(context, LeagueDetailActivity.class);
                        intent.putExtra("id", leagueId);
                        context.startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                ListItem item = items.get(position);
                leagueId = item.leagueId;
                titleView.setText(item.leagueName);
            }
        }

        /**
         * Row under a league's preview matches that inserts its remaining matches into items or
         * removes them again.
         */
        public class ShowMoreHolder extends RecyclerView.ViewHolder {

            public final ImageView arrowView;
            public final TextView labelView;
            /**
             * Position from the last bind; after an insert or a removal notifyDataSetChanged
             * rebinds, so it is refreshed before the next click.
             */
            public int position;

            public ShowMoreHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.N4);
                arrowView = itemView.findViewById(R.id.q0);
                itemView.setOnClickListener(v -> {
                    ListItem item = items.get(ShowMoreHolder.this.position);
                    int top = 0;
                    // collapsed starts true and means the extra matches are hidden. A click with it
                    // true inserts them, and a click with it false removes them again. bind shows
                    // "Show More" for true.
                    if (!item.collapsed) {
                        // Walks back from the row above show-more, removing extra match rows until
                        // the row previewCount above is this group's header. Trace: header at 1,
                        // preview rows 2 to 5, extras 6 and 7, show-more at 8: i = 7 and 6 see
                        // match rows at 3 and 2 and are removed, and i = 5 sees the header at 1,
                        // so top becomes 4.
                        for (int i = ShowMoreHolder.this.position - 1; i > 0; i--) {
                            int previous = i - previewCount;
                            // Stops before reading a negative index when there are fewer rows
                            // above than previewCount.
                            if (previous < 0) {
                                break;
                            }
                            ListItem lastItem = items.get(previous);
                            if (lastItem.type == ListItem.TYPE_LEAGUE && lastItem.groupIndex == item.groupIndex) {
                                // 与当前item在同一个赛事组
                                top = i - 1;
                                break;
                            }
                            // Removing from the highest index downward keeps the lower indices the
                            // loop still visits unchanged.
                            items.remove(i);
                        }
                    } else {
                        // Rebuilds the hidden matches from the group's full event list, from index
                        // previewCount to its end.
                        EventGroup eventGroup = events.get(item.groupIndex);
                        int count = eventGroup.events.size();
                        ArrayList<ListItem> newMatches = new ArrayList<>();
                        for (int i = previewCount; i < count; i++) {
                            ListItem matchItem = new ListItem(typeMatch);
                            matchItem.groupIndex = item.groupIndex;
                            matchItem.match = eventGroup.events.get(i);
                            newMatches.add(matchItem);
                        }
                        // Inserting at this row's position puts the matches right above it, and
                        // the show-more row moves down by their count.
                        items.addAll(ShowMoreHolder.this.position, newMatches);
                    }
                    // The flag flips only after the list edit, so bind shows the label for the new
                    // state when notifyDataSetChanged rebinds.
                    item.collapsed = !item.collapsed;
                    eventAdapter.notifyDataSetChanged();
                    // After collapsing, the list scrolls to the row found in the loop so that the
                    // group stays on screen; expanding leaves top at 0 and does not scroll.
                    if (top > 0 && top < items.size()) {
                        recyclerView.scrollToPosition(top);
                    }
                });
            }

            /**
             * Collapsed shows "Show More" with the arrow unrotated, expanded shows "Show Less"
             * with the arrow turned 180 degrees.
             */
            public void bind(int position) {
                this.position = position;
                ListItem item = items.get(position);
                if (item.collapsed) {
                    labelView.setText("Show More");
                    arrowView.setRotation(0.0f);
                } else {
                    labelView.setText("Show Less");
                    arrowView.setRotation(180.0f);
                }
            }
        }

        /**
         * Summary card with the headline, an optional prediction block, a chat button, recommended
         * questions and a horizontal strip of hot questions.
         */
        public class SummaryHolder extends RecyclerView.ViewHolder {

            public final TextView titleView;

            public final RelativeLayout predictionLayout;
            public final TextView predictionTitle;
            public final TextView predictionDesc;
            public final TextView predictionRate;

            public final SummaryHotQuestionsView hotQuestionsView;

            public SummaryHolder(View itemView) {
                super(itemView);
                RecyclerView questionListView = itemView.findViewById(R.id.j2);

                titleView = itemView.findViewById(R.id.G);

                predictionLayout = itemView.findViewById(R.id.Y1);
                predictionTitle = itemView.findViewById(R.id.X1);
                predictionDesc = itemView.findViewById(R.id.S1);
                predictionRate = itemView.findViewById(R.id.T1);

                hotQuestionsView = itemView.findViewById(R.id.k0);

                // The chat button reads summary.chatLink when it is tapped, so it follows the
                // latest summary without a rebind.
                itemView.findViewById(R.id.H).setOnClickListener(v -> {
                    openLink(context, summary.chatLink);
                });

                hotQuestionsView.setSummaryHotQuestionsViewListener(link -> {
                    openLink(context, link);
                });

                // Each summary card lays out the shared questionAdapter horizontally.
                questionListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                questionListView.setAdapter(questionAdapter);
            }

            /**
             * Reads the fragment's summary field and not the row, since the summary row itself
             * carries no data.
             */
            public void bind(int position) {
                DailySummary info = summary;

                titleView.setText(info.headline);
                if (TextUtils.isEmpty(info.title)) {
                    predictionLayout.setVisibility(View.GONE);
                } else {
                    predictionLayout.setVisibility(View.VISIBLE);
                    predictionTitle.setText(info.title);

                    predictionDesc.setText(info.subtitle);
                    predictionRate.setText(info.predictionRate);
                }

                // The question list shares one adapter with all summary holders and reads
                // summary.hotQuestions directly, so it is refreshed on every bind.
                questionAdapter.notifyItemRangeChanged(0, info.hotQuestions.size());
                hotQuestionsView.setData(info.recommendQuestions);
            }

        }
    }

    /**
     * Adapter for the hot question cards, backed directly by summary.hotQuestions, which holds at
     * most two entries.
     */
    public class QuestionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return summary.hotQuestions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((QuestionHolder)holder).bind(summary.hotQuestions.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.v1, parent, false);
            return new QuestionHolder(view);
        }

        public class QuestionHolder extends RecyclerView.ViewHolder {

            public final TextView questionView;
            public final YSNetImageView logoView;

            /**
             * Each card's container is forced to itemWidth, so two cards fill the strip's width.
             */
            public QuestionHolder(View itemView) {
                super(itemView);
                View container = itemView.findViewById(R.id.E0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                params.width = itemWidth;
                container.setLayoutParams(params);
                questionView = itemView.findViewById(R.id.D4);
                logoView = itemView.findViewById(R.id.q0);

                // Only the top two corners of the image are rounded, by 4dp.
                logoView.setImageRoundedPixel(DensityUtil.dpToPx(context, 4.0F));
                logoView.setRoundCorners(true, true, false, false);
            }

            public void bind(HotQuestion question) {
                questionView.setText(question.title);
                logoView.loadUrlWithDefaults(question.image);

                // The listener is set again on every bind so that it captures the question now
                // shown, not the one from an earlier bind of this recycled holder.
                itemView.setOnClickListener(v -> {
                    openLink(context, question.link);
                });
            }
        }
    }

    /**
     * One list row: its type selects the holder, and only the fields for that type are filled.
     */
    public static class ListItem {
        public int type;
        public Match match;
        public String leagueName;
        public String leagueId;
        /**
         * Only show-more rows use this; true means the extra matches are hidden.
         */
        public boolean collapsed = true;

        /**
         * League headers use view type 0, apart from the match, summary and show-more values 1, 2
         * and 3.
         */
        private static final int TYPE_LEAGUE = 0;

        /**
         * Index of the row's league group in the events list that was current when the rows were
         * built.
         */
        public int groupIndex;

        public ListItem(int type) {
            this.type = type;
        }
    }
}
