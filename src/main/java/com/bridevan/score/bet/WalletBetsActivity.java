/*
 * Shows the user's bet history as a paged list with a three-way status filter, plus a summary of
 * wins, losses, win points and win rate. Each page of bets and the summary are fetched on a
 * background executor. The JSON is parsed into BetRecord objects or a string table, then posted as
 * a Message to a main-looper handler that updates the list or the summary views. The fields page,
 * status, loading, reachedEnd and loadId are shared by the UI callbacks, the fetch tasks and the
 * handler. A tab change or swipe refresh restarts at page 1 and raises loadId, while scrolling
 * near the end requests the following page.
 */
package com.bridevan.score.bet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.ApiClient;
import app.base.AppInfo;
import app.net2.RequestParams;
import app.core.AppExecutors;
import model.BetRecord;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.SegmentedView;
import com.bridevan.score.common.YSBaseActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views and paging state are public fields so the inner adapter, holder and listeners can reach
 * them directly.
 */
public class WalletBetsActivity extends YSBaseActivity {


    public RelativeLayout loadingLayout;
    public TextView winsView;
    public TextView winPointView;
    public TextView winRateView;
    public TextView lossesView;
    public SegmentedView statusTabs;
    public RecyclerView recyclerView;
    public BetAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayoutManager layoutManager;
    /**
     * Page number of the most recent request, starting at 1; reset by setPage(1) and advanced by
     * nextPage.
     */
    public int page = 1;
    /**
     * Value sent as the "status" query parameter; empty for the first tab, "accepted" or "settled"
     * for the others.
     */
    public String status = "";
    /**
     * Rows shown by the adapter; cleared in fetchBets for page 1 and appended to only in the
     * handler, so both changes happen on the main thread.
     */
    public ArrayList bets;
    /**
     * True from the start of a fetch until the handler takes the reply of the current load; it
     * blocks scroll-triggered loads meanwhile.
     */
    public boolean loading = false;
    /**
     * Set when a reply carries no "data" array; stops further scroll loads until the next page 1
     * load resets it.
     */
    public boolean reachedEnd = false;
    // Counts the page 1 loads, so the handler can tell the reply of the latest load from an older one.
    public int loadId = 0;

    /**
     * Reads rows straight from bets, so every change to that list must be followed by a notify
     * call, as fetchBets and the handler do.
     */
    public class BetAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return bets.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BetViewHolder)holder).bind((BetRecord)bets.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one bet cell; the holder looks up its subviews once here instead of on
            // every bind.
            final View cell = LayoutInflater.from(getBaseContext()).inflate(R.layout.C1, null);
            return new BetViewHolder(cell);
        }
    }

    public class BetViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView dateView;
        public TextView teamView;
        public TextView myBetView;
        public TextView oddsView;
        public TextView winningsView;
        public TextView firstTeamView;
        public TextView secondTeamView;
        public TextView firstScoreView;
        public TextView secondScoreView;
        public TextView createTimeView;
        public TextView aiBadge;
        public YSNetImageView firstLogo;
        public YSNetImageView secondLogo;
        public TextView payoutLabel;
        public TextView resultView;
        public ImageView statusIcon;
        public LinearLayout backgroundLayout;

        /**
         * Caches every subview of the cell so bind only assigns values.
         */
        public BetViewHolder(View v) {
            super(v);
            rootView = v;
            dateView = v.findViewById(R.id.o4);
            teamView = v.findViewById(R.id.n4);
            firstTeamView = v.findViewById(R.id.U3);
            secondTeamView = v.findViewById(R.id.V3);
            firstScoreView = v.findViewById(R.id.S3);
            secondScoreView = v.findViewById(R.id.T3);
            createTimeView = v.findViewById(R.id.k4);
            aiBadge = v.findViewById(R.id.f);
            firstLogo = v.findViewById(R.id.w0);
            secondLogo = v.findViewById(R.id.x0);
            myBetView = v.findViewById(R.id.W3);
            oddsView = v.findViewById(R.id.R3);
            winningsView = v.findViewById(R.id.X3);
            payoutLabel = v.findViewById(R.id.Z3);
            statusIcon = v.findViewById(R.id.t0);
            resultView = v.findViewById(R.id.O3);
            backgroundLayout = v.findViewById(R.id.Y0);
        }

        /**
         * The click listener is set again on each bind, so a recycled holder always opens the bet
         * it currently shows, passing its orderId to BetDetailActivity.
         */
        public void bind(BetRecord bet) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), BetDetailActivity.class);
                    intent.putExtra("orderId", bet.orderId);
                    startActivity(intent);
                }
            });

            // Any nonzero isFollowAI shows the badge.
            aiBadge.setVisibility(bet.isFollowAI == 0 ? View.GONE: View.VISIBLE);
            dateView.setText(bet.eventStartDate);
            teamView.setText(bet.displayBetTeam);
            // myBet and winnings are ints, joined with an empty string to become text.
            myBetView.setText(bet.myBet + "");
            oddsView.setText(bet.oddsPrice);
            winningsView.setText(bet.winnings + "");

            // Accepted bets label the amount "To Win"; any other status labels it "Payout".
            payoutLabel.setText("accepted".equals(bet.betStatus) ? "To Win" : "Payout");
            createTimeView.setText(bet.createTime);


            // homeFirst is 1 by default when parsed, which puts the home team in the first slot;
            // any other value swaps home and away between the slots.
            if (bet.homeFirst == 1) {
                firstTeamView.setText(bet.homeTeamName);
                firstScoreView.setText(bet.homeTeamScore + "");
                firstLogo.loadUrlWithPlaceholder(bet.homeTeamLogo, R.drawable.q);
                secondTeamView.setText(bet.awayTeamName);
                secondScoreView.setText(bet.awayTeamScore + "");
                secondLogo.loadUrlWithPlaceholder(bet.awayTeamLogo, R.drawable.q);

            } else {
                secondTeamView.setText(bet.homeTeamName);
                secondScoreView.setText(bet.homeTeamScore + "");
                secondLogo.loadUrlWithPlaceholder(bet.homeTeamLogo, R.drawable.q);
                firstTeamView.setText(bet.awayTeamName);
                firstScoreView.setText(bet.awayTeamScore + "");
                firstLogo.loadUrlWithPlaceholder(bet.awayTeamLogo, R.drawable.q);
            }

            resultView.setText(bet.displayBetResult);
            // Every branch sets the icon, the background and both text colours, because holders
            // are recycled and styling left from an earlier bet would otherwise remain.
            if ("accepted".equals(bet.betStatus)) {
                statusIcon.setImageResource(R.mipmap.b);
                backgroundLayout.setBackgroundResource(R.mipmap.g);
                winningsView.setTextColor(getApplicationContext().getColor(R.color.c));
                resultView.setTextColor(getApplicationContext().getColor(R.color.n));
            }
            else {
                resultView.setTextColor(getApplicationContext().getColor(R.color.b));
                // win and win_half share one style, and lose and lose_half share another; any
                // other result, including an empty one, takes the third style.
                if ("win".equals(bet.betResult) || "win_half".equals(bet.betResult)) {
                    statusIcon.setImageResource(R.mipmap.e);
                    backgroundLayout.setBackgroundResource(R.mipmap.j);
                    winningsView.setTextColor(getApplicationContext().getColor(R.color.e));
                } else if ("lose".equals(bet.betResult) || "lose_half".equals(bet.betResult)) {
                    statusIcon.setImageResource(R.mipmap.c);
                    backgroundLayout.setBackgroundResource(R.mipmap.h);
                    winningsView.setTextColor(getApplicationContext().getColor(R.color.d));
                } else {
                    statusIcon.setImageResource(R.mipmap.d);
                    backgroundLayout.setBackgroundResource(R.mipmap.i);
                    winningsView.setTextColor(getApplicationContext().getColor(R.color.n));
                }
            }
        }
    }

    /**
     * Binds views, creates the list and its adapter, wires the scroll, refresh and tab listeners,
     * then starts the stats load and fills the tabs.
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.e2);
        // The overlay stays hidden until a fetch asks for it with showLoading.
        loadingLayout.setVisibility(View.INVISIBLE);
        winsView = findViewById(R.id.z4);
        winPointView = findViewById(R.id.y4);
        winRateView = findViewById(R.id.f4);
        lossesView = findViewById(R.id.q4);
        statusTabs = findViewById(R.id.O2);
        statusTabs.setSegmentedViewListener(tabListener);

        recyclerView = findViewById(R.id.k2);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The list and adapter exist before the listeners that read them are attached.
        bets = new ArrayList();
        adapter = new BetAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 20 rows and the last visible position at 15, 20 <= 15 + 5
                // holds, so a load starts; with 10 rows or fewer, scrolling never loads more.
                int lastItem = layoutManager.getItemCount();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                // Load the next page once the list is scrolled within five items of its end
                if (lastItem > 10 && lastItem <= lastPos + 5 && !loading && !reachedEnd) {
                    // nextPage raises the page field from, say, 1 to 2, and fetchBets then reads
                    // that new value.
                    nextPage();
                    fetchBets(page, false);
                }
            }

        });

        refreshLayout = findViewById(R.id.X2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // Restarts at page 1 without the overlay, since the swipe spinner is already
                    // shown; the handler stops the spinner.
                    fetchBets(setPage(1), false);
            }
        });

        // The summary is fetched once per screen creation and does not depend on the selected tab.
        loadStats();

        ArrayList tabList = new ArrayList();
        tabList.add(getString(R.string.s));
        tabList.add(getString(R.string.r));
        tabList.add(getString(R.string.t));
        // The order of these labels must match the indexes handled in tabListener.
        statusTabs.setDataList(tabList);
    }

    public final SegmentedView.OnSegmentSelectedListener tabListener = new SegmentedView.OnSegmentSelectedListener() {
        @Override
        public void onSegmentSelected(int index) {
            // Maps the tab index to the status filter; an index outside 0 to 2 keeps the previous
            // filter.
            switch (index) {
                case 0:
                    setStatus("");
                    break;
                case 1:
                    setStatus("accepted");
                    break;
                case 2:
                    setStatus("settled");
                    break;
                default:
                    break;
            }
            // Each selection reloads from page 1 with the overlay, even when the filter value
            // stays the same.
            fetchBets(setPage(1), true);
        }
    };


    public final void fetchBets(final  int page, boolean showLoading) {
        // A next page asked for while another page is still loading is dropped. A swipe refresh or
        // a tab change (page 1) starts over at once, and the handler drops the older reply.
        if (loading && page > 1) return;
        if (page <= 1) {
            loadId++;
            reachedEnd = false;
            // The list is emptied and the view told at once, so old rows vanish before the new
            // page arrives.
            bets.clear();

            adapter.notifyDataSetChanged();
        }
        // The row count is taken before the handler appends the page's rows, so it knows where
        // the new rows start. For example, with 20 rows shown and 10 more arriving, arg1 is 20 and
        // the list size becomes 30.
        final int startCount = bets.size();
        final int load = loadId;
        // Set on the main thread before the task is queued, so a scroll event in between cannot
        // start a second next-page load.
        loading = true;

        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        final Runnable fetchTask = new Runnable() {
            @Override
            public void run() {
                // If the body is empty or parsing throws, rows stays an empty list, so the handler
                // adds nothing but still clears the indicators and the flag.
                ArrayList rows = new ArrayList();
                try {
                    RequestParams params = new RequestParams();
                    params.put("page", "" + page);
                    // The status is read when the task runs on the executor thread, not when
                    // fetchBets is called.
                    params.put("status", getStatus());

                    // Blocking GET, run on the network executor thread rather than the main
                    // thread.
                    String data = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/bets/my", params);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        JSONArray records = json.optJSONArray("data");
                        if (records != null) {
                            // Checked once per page; it picks the odds format for every row below.
                            boolean isUS = AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat);
                            for (int i = 0; i < records.length(); i++) {
                                JSONObject record = records.getJSONObject(i);
                                BetRecord bet = new BetRecord();
                                // The opt readers return the given default for a missing field, so
                                // an absent value becomes "" or 0 and does not abort the page.
                                bet.acceptTime = record.optString("acceptTime", "");
                                bet.betStatus = record.optString("betStatus", "");
                                bet.createTime = record.optString("createTime", "");
                                bet.displayBetTeam = record.optString("displayBetTeam", "");
                                bet.displayBetType = record.optString("displayBetType", "");
                                bet.displayBetResult = record.optString("displayBetResult", "");
                                bet.eventName = record.optString("eventName", "");
                                bet.eventStartDate = record.optString("eventStartDate", "");
                                bet.eventStartTimestamp = record.optInt("eventStartTimestamp", 0);
                                bet.eventState = record.optString("eventState", "");
                                bet.isCreator = record.optInt("isCreator", 0);
                                bet.isWin = record.optInt("isWin", 0);
                                bet.myBet = record.optInt("myBet", 0);
                                bet.opponentBet = record.optInt("opponentBet", 0);
                                bet.opponentUserIcon = record.optString("opponentUserIcon", "");
                                bet.opponentUserId = record.optInt("opponentUserId", 0);
                                bet.opponentUserName = record.optString("opponentUserName", "");
                                bet.orderId = record.optString("orderId", "");
                                bet.awayTeamName = record.optString("awayTeamName", "");
                                bet.awayTeamLogo = record.optString("awayTeamLogo", "");
                                bet.awayTeamScore = record.optInt("awayTeamScore", 0);
                                bet.homeTeamName = record.optString("homeTeamName", "");
                                bet.homeTeamLogo = record.optString("homeTeamLogo", "");
                                bet.homeTeamScore = record.optInt("homeTeamScore", 0);
                                bet.betResult = record.optString("betResult", "");
                                // A missing homeFirst defaults to 1, so home is shown first.
                                bet.homeFirst = record.optInt("homeFirst", 1);
                                // American odds are printed as whole numbers and others with two
                                // decimals; for example 1.857 becomes "1.86", and -110.0 becomes
                                // "-110".
                                bet.oddsPrice = String.format(isUS ? "%.0f": "%.2f", record.optDouble("oddsPrice", 0));
                                bet.winnings = record.optInt("winnings", 0);
                                bet.isFollowAI = record.optInt("isFollowAI", 0);
                                rows.add(bet);
                            }
                        } else {
                            // Only a missing "data" field marks the end of the list (no rows for
                            // the handler). An empty array adds nothing but leaves paging on.
                            rows = null;
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // The message is sent whether or not any records came back, also after a
                    // failure, so the handler can hide the loading indicators and clear the flag,
                    // and later pages can load.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = startCount;
                    msg.arg2 = load;
                    msg.obj = rows;
                    messageHandler.sendMessage(msg);
                }
            }
        };

        // Queues the task and returns at once; the result only reaches the UI through
        // messageHandler.
        AppExecutors.getInstance().networkExecutor.execute(fetchTask);
    }


    /**
     * Posts a message only when the reply has a "data" object; on a blank reply or an exception
     * nothing is sent and the stat views keep their current text.
     */
    public final void loadStats() {
        final Runnable getMyStats = new Runnable() {
            @Override
            public void run() {
                try {
                    String data = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/bet_stats/my", null);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        JSONObject statsData = json.optJSONObject("data");
                        if (statsData != null) {
                            Hashtable stats = new Hashtable();
                            // Only the keys present in the reply are stored, so absent stats leave
                            // their key out of the table.
                            if (statsData.has("winPoint")) {
                                stats.put("winPoint", statsData.optString("winPoint", ""));
                            }
                            if (statsData.has("winRate")) {
                                stats.put("winRate", statsData.optString("winRate", ""));
                            }
                            if (statsData.has("lossNum")) {
                                // Counts are stored as strings under the shorter keys "loss" and
                                // "win", which the handler reads.
                                stats.put("loss",  statsData.optInt("lossNum", 0) + "");
                            }
                            if (statsData.has("winNum")) {
                                stats.put("win", statsData.optInt("winNum", 0) + "");
                            }
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = stats;
                            messageHandler.sendMessage(msg);
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        AppExecutors.getInstance().networkExecutor.execute(getMyStats);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there searches
        // it.
        setContentView(R.layout.s);
        initViews();
    }

    /**
     * Returns the value it stores so callers can pass it straight into fetchBets.
     */
    private int setPage(int p) {
        page = p;
        return p;
    }

    /**
     * Post-increment returns the old page; the scroll listener ignores it and reads the field
     * instead.
     */
    private int nextPage() {
        return page++;
    }

    private String getStatus() {
        return status;
    }

    private String setStatus(String s) {
        status = s;
        return s;
    }

    private ArrayList getBets() {
        return bets;
    }

    private RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    private SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }


    private TextView getLossesView() {
        return lossesView;
    }


    private TextView getWinsView() {
        return winsView;
    }


    private TextView getWinPointView() {
        return winPointView;
    }

    private TextView getWinRateView() {
        return winRateView;
    }


    // what 1: a page of bets was loaded; what 2: the bet statistics were loaded
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // The reply of a load that a later refresh or tab change replaced is dropped.
                    if (msg.arg2 != loadId) break;
                    loading = false;
                    // Both the overlay and the swipe spinner are hidden whichever of them the load
                    // started.
                    getLoadingLayout().setVisibility(View.INVISIBLE);
                    getRefreshLayout().setRefreshing(false);
                    // A null row list marks the end, which stops scroll loads until a page 1 load
                    // resets the flag.
                    if (msg.obj == null) reachedEnd = true;
                    else getBets().addAll((ArrayList) msg.obj);
                    Log.d("WalletBetList", "handleMessage: " + getBets().size());
                    // This passes the start index taken before the fetch and the number of rows
                    // added after it.
                    adapter.notifyItemRangeInserted(msg.arg1, getBets().size() - msg.arg1);
                }
                break;
                case 2: {
                    Hashtable stats = (Hashtable)msg.obj;
                    // Win and loss counts get a text suffix; winPoint and winRate are shown as
                    // received.
                    getLossesView().setText(stats.get("loss") + " Losses");
                    getWinsView().setText(stats.get("win") + " Wins");
                    // The table values are strings, so the cast to CharSequence matches what
                    // loadStats stores.
                    getWinPointView().setText((CharSequence) stats.get("winPoint"));
                    getWinRateView().setText((CharSequence) stats.get("winRate"));

                }
                break;
            }

        }
    };
}
