/*
 * Shows the detail screen for one match, identified by the "id" extra of the launching intent. A
 * background load of the event summary and a background load of the favorite state each report
 * back through a main-looper Handler. Code 1 carries the new tab list and binds the header. Code 2
 * redraws the favorite button. The shared tabs list feeds MatchPagerAdapter, which builds one
 * fragment per tab key. Taps on the header views open team, league, login or AI chat screens.
 * After a login redirect, onResume reloads the favorite state once.
 */
package com.bridevan.score.match;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.match.summary.BoxScoreFragment;
import app.match.summary.LineupFragment;
import app.match.summary.MatchSummaryFragment;
import app.match.summary.PlayByPlayFragment;
import sports.feed.Match;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.net.ApiClient;
import app.base.AppInfo;

import cn.quademex.common.imageloader.YSNetImageView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bridevan.score.R;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.scores.DeepResearchBarView;
import com.bridevan.score.team.TeamDetailActivity;

import favorite.FavoriteManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static get and set helpers further down each read or write one field of the instance passed
 * in. The anonymous handler, click listener, favorite callback and runnables reach the activity's
 * state through them.
 */
public class MatchDetailActivity extends YSBaseActivity {

    /**
     * initViews replaces this with the intent's "id" extra, or keeps the empty string when the
     * extra is missing. Every request URL, every tab fragment and the AI chat screen receive it.
     */
    public String matchId = "";
    /**
     * Stays empty until bindMatchHeader reads "league", so a team logo or league row tap before
     * the first header bind sends an empty id.
     */
    public String leagueId = "";
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public MatchPagerAdapter pagerAdapter;
    public RelativeLayout loadingLayout;
    public RelativeLayout headerLayout;
    public LinearLayout leagueLayout;
    public YSNetImageView firstTeamLogo;
    public YSNetImageView secondTeamLogo;
    public TextView firstTeamName;
    public TextView secondTeamName;
    public TextView firstTeamScore;
    public TextView secondTeamScore;
    public TextView startDateText;
    public TextView gameNoteText;
    public TextView favoriteButton;
    public DeepResearchBarView deepResearchBar;
    /**
     * Holds the "data" object of the latest summary that parsed. It is written on the network
     * executor and read on the main thread by bindMatchHeader and by new summary fragments. It
     * stays null until a load succeeds.
     */
    public JSONObject matchData;
    /**
     * Raw list of TabInfo. The handler's code 1 branch changes it, on the main thread. The adapter
     * reads it for both its page count and the fragment for each position.
     */
    public final ArrayList tabs = new ArrayList();
    /**
     * Cleared at the start of each summary load and set again on the network thread. The tab list
     * and the research bar's visibility both follow it.
     */
    public boolean hasPrediction = false;
    public boolean isFavorite = false;
    /**
     * Set whenever a tap sends the user to LoginActivity. onResume consumes it once and reloads
     * the favorite state for the account now signed in.
     */
    public boolean refreshFavoriteOnResume = false;
    public String firstTeamId = "";
    public String secondTeamId = "";
    /**
     * Message codes for the handler. The summary load posts 1 and the favorite load posts 2.
     */
    public final int tabsLoadedMessage = 1;
    public final int favoriteLoadedMessage = 2;
    /**
     * Runs on the main looper, so all view updates from the background loads funnel through this
     * one method.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Any code other than these two is ignored.
            if (what != MatchDetailActivity.this.tabsLoadedMessage) {
                if (what != MatchDetailActivity.this.favoriteLoadedMessage) {
                    return;
                }
                // Redraws the button from isFavorite, which the sender has already set before
                // posting code 2.
                MatchDetailActivity.refreshFavoriteButton(MatchDetailActivity.this);
                return;
            }

            // Code 1 runs on the main looper after loadMatchSummary has built the tab list, which
            // it carries as obj. The header is bound before the tabs so that hasPrediction and
            // matchData from the same load are already set.
            MatchDetailActivity.refreshMatchHeader(MatchDetailActivity.this);
            // INVISIBLE rather than GONE, so the overlay keeps its layout space instead of collapsing.
            MatchDetailActivity.getLoadingLayout(MatchDetailActivity.this).setVisibility(View.INVISIBLE);
            // Scrollable mode lets up to six tabs (Predictions, Matchup, Odds, Lineups, Box Score,
            // Play-By-Play) fit without squeezing their titles.
            MatchDetailActivity.getTabLayout(MatchDetailActivity.this).setTabMode(TabLayout.MODE_SCROLLABLE);
            // The shared tab list changes here on the main thread, right before the pager is told.
            MatchDetailActivity.getTabs(MatchDetailActivity.this).clear();
            MatchDetailActivity.getTabs(MatchDetailActivity.this).addAll((ArrayList) message.obj);
            // From here on, getItemCount returns the size of the new list, and pages in this range
            // are rebound from it.
            MatchDetailActivity.getPagerAdapter(MatchDetailActivity.this).notifyItemRangeChanged(0, MatchDetailActivity.getTabs(MatchDetailActivity.this).size());
            // Existing tabs are cleared, so the strip ends with exactly one custom tab per entry
            // in tabs, in the same order as the pager pages.
            MatchDetailActivity.getTabLayout(MatchDetailActivity.this).removeAllTabs();

            for (int i = 0; i < MatchDetailActivity.getTabs(MatchDetailActivity.this).size(); i++) {
                TabLayout.Tab tab = MatchDetailActivity.getTabLayout(MatchDetailActivity.this).newTab();
                tab.setCustomView(R.layout.B1);
                // The title is set only when the custom layout produced a view. Otherwise the tab
                // is added without a title.
                if (tab.getCustomView() != null) {
                    TextView tabTitleView = tab.getCustomView().findViewById(R.id.D4);
                    tabTitleView.setText(((TabInfo) MatchDetailActivity.getTabs(MatchDetailActivity.this).get(i)).title);
                }
                MatchDetailActivity.getTabLayout(MatchDetailActivity.this).addTab(tab);
            }
        }
    };
    /**
     * Dispatches by the identity of the tapped view against the fields bound in initViews. A view
     * matching none of them does nothing.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == MatchDetailActivity.getFavoriteButton(MatchDetailActivity.this)) {
                // When logged in, the current isFavorite decides between remove and add. Either
                // way the outcome comes back through favoriteCallback, which updates the button.
                if (AppConfig.loggedIn) {
                    if (MatchDetailActivity.getIsFavorite(MatchDetailActivity.this)) {
                        FavoriteManager.getInstance().removeEventFavorite(MatchDetailActivity.getMatchId(MatchDetailActivity.this),
                                MatchDetailActivity.getFavoriteCallback(MatchDetailActivity.this));
                        return;
                    }
                    FavoriteManager.getInstance().addEventFavorite(MatchDetailActivity.getMatchId(MatchDetailActivity.this),
                            MatchDetailActivity.getFavoriteCallback(MatchDetailActivity.this));
                    return;
                }
                // When logged out, the login screen opens and the flag is set. On return, onResume
                // fetches the server's favorite state instead of trusting the local one.
                Intent intent = new Intent(MatchDetailActivity.this.getApplicationContext(), LoginActivity.class);
                MatchDetailActivity.this.startActivity(intent);
                MatchDetailActivity.setRefreshFavoriteOnResume(MatchDetailActivity.this, true);
                return;
            }
            if (view == MatchDetailActivity.getFirstTeamLogo(MatchDetailActivity.this)) {
                // An empty team id, before the header is bound or when "uqTeamId" is missing,
                // makes the tap do nothing. The same holds for the second logo below.
                if (!TextUtils.isEmpty(MatchDetailActivity.getFirstTeamId(MatchDetailActivity.this))) {
                    Intent intent = new Intent(MatchDetailActivity.this.getApplicationContext(), TeamDetailActivity.class);
                    // The "url" extra carries the league id, not a URL.
                    intent.putExtra("url", MatchDetailActivity.getLeagueId(MatchDetailActivity.this));
                    intent.putExtra("id", MatchDetailActivity.getFirstTeamId(MatchDetailActivity.this));
                    MatchDetailActivity.this.startActivity(intent);
                    return;
                }
            } else if (view == MatchDetailActivity.getSecondTeamLogo(MatchDetailActivity.this)) {
                if (!TextUtils.isEmpty(MatchDetailActivity.getSecondTeamId(MatchDetailActivity.this))) {
                    Intent intent = new Intent(MatchDetailActivity.this.getApplicationContext(), TeamDetailActivity.class);
                    intent.putExtra("url", MatchDetailActivity.getLeagueId(MatchDetailActivity.this));
                    intent.putExtra("id", MatchDetailActivity.getSecondTeamId(MatchDetailActivity.this));
                    MatchDetailActivity.this.startActivity(intent);
                    return;
                }
            } else {
                // The bar is visible only when hasPrediction was set on the last header bind.
                // Logged-out users go to login with the same reload-on-resume flag as the favorite
                // button.
                if (view == MatchDetailActivity.getDeepResearchBar(MatchDetailActivity.this)) {
                    Intent intent;
                    if (AppConfig.loggedIn) {
                        intent = new Intent(MatchDetailActivity.this.getApplicationContext(), AIChatViewActivity.class);
                        intent.putExtra("relationType", "event");
                        intent.putExtra("relationId", MatchDetailActivity.getMatchId(MatchDetailActivity.this));
                    } else {
                        intent = new Intent(MatchDetailActivity.this.getApplicationContext(), LoginActivity.class);
                        MatchDetailActivity.setRefreshFavoriteOnResume(MatchDetailActivity.this, true);
                    }
                    MatchDetailActivity.this.startActivity(intent);
                    return;
                }
                if (view == MatchDetailActivity.getLeagueLayout(MatchDetailActivity.this)) {
                    Intent intent = new Intent(MatchDetailActivity.this.getApplicationContext(), LeagueDetailActivity.class);
                    intent.putExtra("id", MatchDetailActivity.getLeagueId(MatchDetailActivity.this));
                    MatchDetailActivity.this.startActivity(intent);
                }
            }
        }
    };
    public final FavoriteManager.FavoriteCallback favoriteCallback = new FavoriteManager.FavoriteCallback() {
        @Override
        public void onResult(int result, String msg) {
            // Result 0 means success. The local flag is flipped rather than reloaded, so it stays
            // correct only if the add or remove matched the state shown. AppConfig.favoritesChanged is
            // set so other screens can reload their favorites.
            if (result == 0) {
                MatchDetailActivity.setIsFavorite(MatchDetailActivity.this, !MatchDetailActivity.getIsFavorite(MatchDetailActivity.this));
                MatchDetailActivity.refreshFavoriteButton(MatchDetailActivity.this);
                AppConfig.favoritesChanged = true;
                return;
            }
            // On failure isFavorite is left unchanged and only the server's message is shown.
            MatchDetailActivity.this.showToast(msg);
        }
    };

    /**
     * Shows the loading overlay, then does the request and parsing on the network executor.
     * Results reach the views only through the code 1 message, which hides the overlay again.
     */
    public final void loadMatchSummary() {
        this.loadingLayout.setVisibility(View.VISIBLE);

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reset first, so a flag from an earlier load can't add a Predictions tab this
                // load doesn't report.
                MatchDetailActivity.setHasPrediction(MatchDetailActivity.this, false);

                boolean showOdds = false;
                boolean showLineups = false;
                boolean showBoxscore = false;
                boolean showPlays = false;

                // Each show flag stays false unless its field is present. An empty response or a
                // parse failure therefore leaves every optional tab off.
                try {
                    String requestURL = AppInfo.baseUrl + "/api/event/summary/" + MatchDetailActivity.getMatchId(MatchDetailActivity.this);
                    String result = ApiClient.getInstance().get(requestURL, null);
                    
                    // An empty response skips parsing entirely, so matchData keeps its previous
                    // value, or null on the first load.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject eventSummary = new JSONObject(result);
                        if (eventSummary.has("data")) {
                            JSONObject matchData = eventSummary.optJSONObject("data");
                            if (matchData != null) {
                                // Check for predictions
                                if (matchData.optInt("hasPrediction", 0) != 0) {
                                    MatchDetailActivity.setHasPrediction(MatchDetailActivity.this, true);
                                }

                                // Check for odds
                                if (matchData.has("bestOdds")) {
                                    JSONObject oddsObject = matchData.optJSONObject("bestOdds");
                                    // Only the presence of the "heads" key inside bestOdds is
                                    // checked. Its value is never inspected.
                                    if (oddsObject != null && oddsObject.has("heads")) {
                                        showOdds = true;
                                    }
                                }

                                // Check for lineups
                                if (matchData.optInt("hasLineups", 0) != 0) {
                                    showLineups = true;
                                }

                                // Check for boxscore
                                if (matchData.optInt("completed", 0) != 0) {
                                    showBoxscore = true;
                                }

                                // Check for play-by-play
                                String state = matchData.optString("state", "");
                                // The default empty state matches neither constant, so a missing
                                // state hides Play-By-Play. A pre-game state hides it as well.
                                if (state.equals(Match.POST_STATE) || state.equals(Match.IN_STATE)) {
                                    showPlays = true;
                                }

                                // Stored only when a "data" object was present. Otherwise the
                                // previous matchData stays for the header and summary fragment.
                                MatchDetailActivity.setMatchData(MatchDetailActivity.this, matchData);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Build the tab list based on collected flags; the handler puts it in place
                    ArrayList newTabs = new ArrayList();

                    // Predictions, when present, always comes first. Example: hasPrediction 1,
                    // bestOdds with heads, hasLineups 1, completed 0, and the in-progress state
                    // give Predictions, Matchup, Odds, Lineups, Play-By-Play at indices 0 to 4.
                    if (MatchDetailActivity.getHasPrediction(MatchDetailActivity.this)) {
                        newTabs.add(new TabInfo("Predictions", "predictions"));
                    }
                    newTabs.add(new TabInfo("Matchup", "summaries"));
                    
                    if (showOdds) {
                        newTabs.add(new TabInfo("Odds", "odds"));
                    }
                    if (showLineups) {
                        newTabs.add(new TabInfo("Lineups", "lineup"));
                    }
                    if (showBoxscore) {
                        newTabs.add(new TabInfo("Box Score", "boxScore"));
                    }
                    if (showPlays) {
                        newTabs.add(new TabInfo("Play-By-Play", "playByPlay"));
                    }

                    // The list travels as the message's obj. The background thread never touches
                    // tabs itself.
                    MatchDetailActivity.getHandler(MatchDetailActivity.this).obtainMessage(MatchDetailActivity.this.tabsLoadedMessage, newTabs).sendToTarget();
                }
            }
        });
    }

    /**
     * Linear search for the "odds" key. When there is no odds tab, selection falls back to index
     * 0. With the five-tab example above, it selects index 2.
     */
    public void selectOddsTab() {
        int size = this.tabs.size();
        int selectedItem = 0;
        for (int i = 0; i < size; i++) {
            if (((TabInfo) this.tabs.get(i)).key.equals("odds")) {
                selectedItem = i;
                break;
            }
        }
        this.viewPager.setCurrentItem(selectedItem);
    }

    /**
     * The button stays hidden until the first favorite state is known. After that, one of two
     * text, color and background sets marks favorite or not.
     */
    private void updateFavoriteButton() {
        this.favoriteButton.setVisibility(View.VISIBLE);
        if (this.isFavorite) {
            this.favoriteButton.setText(R.string.m);
            this.favoriteButton.setTextColor(getColor(R.color.p));
            this.favoriteButton.setBackgroundResource(R.drawable.m);
        } else {
            this.favoriteButton.setText(R.string.l);
            this.favoriteButton.setTextColor(getColor(R.color.o));
            this.favoriteButton.setBackgroundResource(R.drawable.k);
        }
    }

    /**
     * Returns early when no summary has loaded. getJSONArray throws when "teams" is missing or not
     * an array. The catch then logs it, and only the title set before that point stays bound.
     */
    public final void bindMatchHeader() {
        if (this.matchData == null) {
            return;
        }
        try {
            this.actionBar.setTitle(this.matchData.optString("shortName", ""));
            // A missing state is treated as pre-game, so the header shows records rather than
            // scores.
            String state = this.matchData.optString("state", Match.PRE_STATE);
            JSONArray teams = this.matchData.getJSONArray("teams");

            // INVISIBLE rather than GONE keeps the header's layout the same whether or not the bar
            // shows.
            if (this.hasPrediction) {
                this.deepResearchBar.setVisibility(View.VISIBLE);
            } else {
                this.deepResearchBar.setVisibility(View.INVISIBLE);
            }

            this.headerLayout.setVisibility(View.VISIBLE);

            this.leagueId = this.matchData.optString("league", "");

            // A match without a game note shows none.
            this.gameNoteText.setText(this.matchData.optString("gameNote", ""));
            this.gameNoteText.setVisibility(View.VISIBLE);
            
            // With fewer than two teams, the names, logos, ids and scores keep their previous
            // contents. Empty team ids keep the logo taps inert.
            if (teams.length() > 1) {
                JSONObject team1 = teams.getJSONObject(0);
                JSONObject team2 = teams.getJSONObject(1);

                this.firstTeamName.setText(team1.optString("teamName", ""));
                this.secondTeamName.setText(team2.optString("teamName", ""));

                this.firstTeamLogo.loadUrlWithPlaceholder(team1.optString("teamLogo", ""), R.drawable.q);
                this.secondTeamLogo.loadUrlWithPlaceholder(team2.optString("teamLogo", ""), R.drawable.q);

                this.firstTeamId = team1.optString("uqTeamId", "");
                this.secondTeamId = team2.optString("uqTeamId", "");

                // Pre-game shows each team's record summary at 17. Any other state shows the
                // numeric score at 40, and a missing score shows "0".
                if (state.equals(Match.PRE_STATE)) {
                    this.firstTeamScore.setTextSize(17.0f);
                    this.secondTeamScore.setTextSize(17.0f);

                    this.firstTeamScore.setText(team1.optString("teamRecordSummary", ""));
                    this.secondTeamScore.setText(team2.optString("teamRecordSummary", ""));
                } else {
                    this.firstTeamScore.setTextSize(40.0f);
                    this.secondTeamScore.setTextSize(40.0f);

                    this.firstTeamScore.setText(String.valueOf(team1.optInt("teamScore", 0)));
                    this.secondTeamScore.setText(String.valueOf(team2.optInt("teamScore", 0)));
                }
            }

            // optString without a default gives an empty string when "startDate" is missing.
            this.startDateText.setText(this.matchData.optString("startDate"));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static boolean getHasPrediction(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.hasPrediction;
    }

    /**
     * Setters here return the value they wrote. The callers ignore it.
     */
    public static boolean setHasPrediction(MatchDetailActivity matchDetailActivity, boolean value) {
        matchDetailActivity.hasPrediction = value;
        return value;
    }

    public static String getMatchId(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.matchId;
    }

    public static String getFirstTeamId(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.firstTeamId;
    }

    public static String getLeagueId(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.leagueId;
    }

    public static YSNetImageView getSecondTeamLogo(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.secondTeamLogo;
    }

    public static String getSecondTeamId(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.secondTeamId;
    }

    public static DeepResearchBarView getDeepResearchBar(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.deepResearchBar;
    }

    public static LinearLayout getLeagueLayout(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.leagueLayout;
    }

    /**
     * These two wrappers let the handler call the private update and bind methods.
     */
    public static void refreshFavoriteButton(MatchDetailActivity matchDetailActivity) {
        matchDetailActivity.updateFavoriteButton();
    }

    public static void refreshMatchHeader(MatchDetailActivity matchDetailActivity) {
        matchDetailActivity.bindMatchHeader();
    }

    public static RelativeLayout getLoadingLayout(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.loadingLayout;
    }

    public static TabLayout getTabLayout(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.tabLayout;
    }

    public static JSONObject getMatchData(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.matchData;
    }

    public static MatchPagerAdapter getPagerAdapter(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.pagerAdapter;
    }

    public static JSONObject setMatchData(MatchDetailActivity matchDetailActivity, JSONObject data) {
        matchDetailActivity.matchData = data;
        return data;
    }

    public static ArrayList getTabs(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.tabs;
    }

    public static Handler getHandler(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.handler;
    }

    public static boolean getIsFavorite(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.isFavorite;
    }

    public static boolean setIsFavorite(MatchDetailActivity matchDetailActivity, boolean value) {
        matchDetailActivity.isFavorite = value;
        return value;
    }

    public static TextView getFavoriteButton(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.favoriteButton;
    }

    public static FavoriteManager.FavoriteCallback getFavoriteCallback(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.favoriteCallback;
    }

    public static boolean setRefreshFavoriteOnResume(MatchDetailActivity matchDetailActivity, boolean value) {
        matchDetailActivity.refreshFavoriteOnResume = value;
        return value;
    }

    public static YSNetImageView getFirstTeamLogo(MatchDetailActivity matchDetailActivity) {
        return matchDetailActivity.firstTeamLogo;
    }

    /**
     * When logged out, no request is made. isFavorite is forced to false and code 2 is posted
     * directly, so the button draws on the next looper pass.
     */
    private void loadFavoriteState() {
        if (!AppConfig.loggedIn) {
            this.isFavorite = false;
            this.handler.sendEmptyMessage(this.favoriteLoadedMessage);
            return;
        }
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String itemId;
                try {
                    // The match counts as favorited when the response's data.itemId equals
                    // matchId. An empty response or a missing data object gives an empty itemId.
                    String result = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/favorites/event/" + MatchDetailActivity.getMatchId(MatchDetailActivity.this), null);
                    if (TextUtils.isEmpty(result)) {
                        itemId = "";
                    } else {
                        JSONObject json = new JSONObject(result);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            itemId = data.optString("itemId", "");
                        } else {
                            itemId = "";
                        }
                    }
                    MatchDetailActivity.setIsFavorite(MatchDetailActivity.this, itemId.equals(MatchDetailActivity.getMatchId(MatchDetailActivity.this)));
                } catch (Exception e) {
                    // After an exception, isFavorite keeps its previous value. finally still posts
                    // code 2, so the button is shown anyway.
                    e.printStackTrace();
                } finally {
                    MatchDetailActivity.getHandler(MatchDetailActivity.this).sendEmptyMessage(MatchDetailActivity.this.favoriteLoadedMessage);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be set before initViews, since every findViewById there resolves against
        // it.
        setContentView(R.layout.k);
        initViews();
    }

    private void initViews() {
        this.refreshFavoriteOnResume = false;
        Intent intent = getIntent();
        // A missing "id" extra falls back to the empty string, so the requests below are still
        // built with an empty id.
        this.matchId = intent.getStringExtra("id");
        if (this.matchId == null) {
            this.matchId = "";
        }
        this.tabLayout = findViewById(R.id.Y2);
        this.viewPager = findViewById(R.id.c5);
        this.loadingLayout = findViewById(R.id.e2);
        this.headerLayout = findViewById(R.id.j1);
        this.firstTeamLogo = findViewById(R.id.j3);
        this.secondTeamLogo = findViewById(R.id.t3);
        this.firstTeamName = findViewById(R.id.l3);
        this.secondTeamName = findViewById(R.id.v3);
        this.firstTeamScore = findViewById(R.id.n3);
        this.secondTeamScore = findViewById(R.id.x3);
        this.startDateText = findViewById(R.id.C4);
        this.leagueLayout = findViewById(R.id.l1);
        this.gameNoteText = findViewById(R.id.k1);
        this.favoriteButton = findViewById(R.id.W);

        // The favorite button, both logos, the league row and the research bar share one listener,
        // which tells them apart by identity.
        this.favoriteButton.setOnClickListener(this.clickListener);
        this.firstTeamLogo.setOnClickListener(this.clickListener);
        this.secondTeamLogo.setOnClickListener(this.clickListener);
        this.leagueLayout.setOnClickListener(this.clickListener);

        this.deepResearchBar = findViewById(R.id.F);
        this.deepResearchBar.setOnClickListener(this.clickListener);

        // The adapter is attached while tabs is still empty, so the pager has zero pages until the
        // first code 1 message arrives.
        this.pagerAdapter = new MatchPagerAdapter(getSupportFragmentManager(), getLifecycle());
        this.viewPager.setAdapter(this.pagerAdapter);

        // The mediator links tab selection to pager paging. Its configure step is empty because
        // the handler builds each tab's custom view itself.
        new TabLayoutMediator(this.tabLayout, this.viewPager, (tab, position) -> {}).attach();

        this.tabLayout.setTabRippleColor(null);
        // Selected and reselected tabs color their title with k, unselected ones with o. Tabs
        // without a custom view are left alone.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab eventTab) {
                if (eventTab.getCustomView() != null) {
                    TextView title = eventTab.getCustomView().findViewById(R.id.D4);
                    title.setTextColor(ContextCompat.getColor(MatchDetailActivity.this.getApplicationContext(), R.color.k));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab eventTab) {
                if (eventTab.getCustomView() != null) {
                    TextView title = eventTab.getCustomView().findViewById(R.id.D4);
                    title.setTextColor(ContextCompat.getColor(MatchDetailActivity.this.getApplicationContext(), R.color.o));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab eventTab) {
                if (eventTab.getCustomView() != null) {
                    TextView title = eventTab.getCustomView().findViewById(R.id.D4);
                    title.setTextColor(ContextCompat.getColor(MatchDetailActivity.this.getApplicationContext(), R.color.k));
                }
            }
        });

        // Both loads run on the network executor and may finish in either order. Their handler
        // branches update different views.
        loadMatchSummary();
        loadFavoriteState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any messages still queued, so no queued code 1 or 2 reaches the views once the
        // activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so the reload happens once per login redirect.
        if (refreshFavoriteOnResume) {
            refreshFavoriteOnResume = false;
            loadFavoriteState();
        }
    }

    /**
     * Same routing as the research bar tap, but the chat screen also receives message as
     * "sendMessage". Logged-out users go to login, and the favorite state is reloaded on return.
     */
    public void openAIChat(String message) {
        Intent intent;
        if (AppConfig.loggedIn) {
            intent = new Intent(getApplicationContext(), AIChatViewActivity.class);
            intent.putExtra("relationType", "event");
            intent.putExtra("relationId", this.matchId);
            intent.putExtra("sendMessage", message);
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
            this.refreshFavoriteOnResume = true;
        }
        startActivity(intent);
    }

    /**
     * key selects the fragment in createFragment. title is the text the handler puts in the tab's
     * custom view.
     */
    public static class TabInfo {
        public String key;
        public String title;

        /**
         * The constructor takes title first and key second, the reverse of the field order.
         */
        public TabInfo(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    /**
     * Creates pages lazily from the shared tabs list. Each page receives the match id, or for the
     * summary page matchData.
     */
    public class MatchPagerAdapter extends FragmentStateAdapter {
        public MatchPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // position indexes tabs directly, so pages and tab titles line up only because the
            // handler rebuilds both from the same list.
            String key = ((TabInfo) MatchDetailActivity.this.tabs.get(position)).key;
            if (key.equals("predictions")) {
                MatchPredictionFragment predictionFragment = new MatchPredictionFragment();
                predictionFragment.setMatchInfo(MatchDetailActivity.this.matchId, MatchDetailActivity.this);
                return predictionFragment;
            }
            if (key.equals("odds")) {
                MatchOddsFragment oddsFragment = new MatchOddsFragment();
                oddsFragment.setMatchId(MatchDetailActivity.this.matchId);
                return oddsFragment;
            }
            if (key.equals("lineup")) {
                LineupFragment lineupFragment = new LineupFragment();
                lineupFragment.setEventId(MatchDetailActivity.this.matchId);
                return lineupFragment;
            }
            if (key.equals("boxScore")) {
                BoxScoreFragment boxScoreFragment = new BoxScoreFragment();
                boxScoreFragment.setGameId(MatchDetailActivity.this.matchId);
                return boxScoreFragment;
            }
            if (key.equals("playByPlay")) {
                PlayByPlayFragment playByPlayFragment = new PlayByPlayFragment();
                playByPlayFragment.setEventId(MatchDetailActivity.this.matchId);
                return playByPlayFragment;
            }

            // "summaries", and any key not matched above, fall through to the summary page. It
            // gets the matchData current when the page is created, which is null if no load has
            // succeeded.
            MatchSummaryFragment summaryFragment = new MatchSummaryFragment();
            summaryFragment.setMatchData(MatchDetailActivity.this.matchData, MatchDetailActivity.this);
            return summaryFragment;
        }

        @Override
        public int getItemCount() {
            // The page count tracks the shared tab list, so it changes whenever the handler puts
            // the tabs of a loadMatchSummary in that list.
            return MatchDetailActivity.this.tabs.size();
        }
    }
}
