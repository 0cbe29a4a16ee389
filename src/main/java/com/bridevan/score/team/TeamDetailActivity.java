/*
 * Shows one team's page: a header with logo, name and form, a favorite toggle, and a pager of tabs
 * built from the team id and url in the launching Intent. onCreate calls initViews, which wires
 * the views and listeners and then starts loadTeamSchedule. That background request stores the
 * team JSON in teamData and posts MSG_DATA_LOADED to the main-looper handler, which fills the
 * header, rebuilds the tab list and tab strip, and then calls checkFavorite. checkFavorite asks
 * the server for the favorite state off the main thread and posts MSG_UPDATE_FAVORITE. The
 * favorite button adds or removes the team through FavoriteManager, or opens login and rechecks on
 * the next resume.
 */
package com.bridevan.score.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.quademex.common.imageloader.YSNetImageView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.AppExecutors;

import favorite.FavoriteManager;

import java.util.ArrayList;

import app.net.ApiClient;

import org.json.JSONObject;

import app.scores.team.ScheduleFragment;
import teamtabs.SeasonPickerDialog;
import app.scores.team.TeamStatsFragment;

public class TeamDetailActivity extends YSBaseActivity {

    /**
     * Filled from the "url" and "id" extras in initViews and never null afterwards; teamId is
     * appended to both request paths, e.g. id "42" requests baseUrl + "/api/team/schedule/42".
     */
    public String teamUrl = "";
    public String teamId = "";
    public String teamName = "";
    /**
     * Written by the network thread in loadTeamSchedule and read on the main thread by the handler
     * and createFragment; stays null if the response is empty or has no "data" object.
     */
    public JSONObject teamData;

    public YSNetImageView logoView;
    public TextView nameView;
    public TextView formView;
    public RelativeLayout loadingView;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public TabPagerAdapter pagerAdapter;

    /**
     * title is the text put in the tab's custom view; key picks the fragment type in
     * createFragment.
     */
    public static class TabInfo {
        public String title;
        public String key;

        public TabInfo(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    /**
     * Backs the adapter's item count and is changed only in MSG_DATA_LOADED, so the pager has no
     * pages until the first load finishes.
     */
    public final ArrayList<TabInfo> tabs = new ArrayList<>();
    public AppBarLayout appBarLayout;
    /**
     * Cached total scroll range of the app bar; 0 until the first offset callback reads it.
     */
    public int scrollRange;

    public TextView favoriteButton;
    /**
     * Current favorite state: set from the server by checkFavorite, flipped locally by
     * favoriteListener on success.
     */
    public boolean isFavorite = false;
    /**
     * Set when the button sends a logged-out user to login, so onResume rechecks the favorite
     * state once they return.
     */
    public boolean needsRefresh = false;

    public final int MSG_DATA_LOADED = 1;
    public final int MSG_UPDATE_FAVORITE = 2;

    /**
     * Bound to the main looper so background tasks can hand UI work to it by message code.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    // With no team data the header keeps its previous contents, but the tabs are
                    // still rebuilt below.
                    if (teamData != null) {
                        logoView.loadUrlWithPlaceholder(
                                teamData.optString("teamLogo", ""),
                                R.drawable.q);
                        // Kept in the field because the app bar offset listener uses it as the
                        // collapsed title.
                        teamName = teamData.optString("teamName", "");
                        nameView.setText(teamName);
                        formView.setText(teamData.optString("form", ""));
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    // The adapter reads tabs.size() as its item count, so the tab list changes
                    // here, on the main thread, and the adapter is told of the change before the
                    // tabs are added, or the pager and the tab strip disagree in length.
                    tabs.clear();
                    tabs.addAll((ArrayList<TabInfo>) msg.obj);
                    pagerAdapter.notifyDataSetChanged();
                    tabLayout.removeAllTabs();
                    for (int i = 0; i < tabs.size(); i++) {
                        TabLayout.Tab tab = tabLayout.newTab();
                        // Each tab gets a custom layout so the selection listener can recolor its
                        // D4 text view.
                        tab.setCustomView(R.layout.B1);
                        if (tab.getCustomView() != null) {
                            TextView titleText = tab.getCustomView().findViewById(R.id.D4);
                            titleText.setText(tabs.get(i).title);
                        }
                        tabLayout.addTab(tab);
                    }
                    // The favorite check runs after each load; its reply ends in
                    // updateFavoriteButton, which makes the button visible.
                    checkFavorite();
                    break;
                case MSG_UPDATE_FAVORITE:
                    updateFavoriteButton();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued so they are not handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        teamUrl = getIntent().getStringExtra("url");
        teamId = getIntent().getStringExtra("id");

        // Missing extras become "" so request paths and fragment arguments never hold null; a
        // missing id gives a path ending in "/schedule/".
        if (teamUrl == null) {
            teamUrl = "";
        }
        if (teamId == null) {
            teamId = "";
        }

        logoView = findViewById(R.id.I3);
        nameView = findViewById(R.id.K3);
        formView = findViewById(R.id.C3);
        tabLayout = findViewById(R.id.Y2);
        viewPager = findViewById(R.id.c5);
        loadingView = findViewById(R.id.e2);

        favoriteButton = findViewById(R.id.W);
        // When logged in, the action taken depends on the current isFavorite and the outcome
        // arrives in favoriteListener; otherwise login opens and needsRefresh marks a recheck for
        // onResume.
        favoriteButton.setOnClickListener(v -> {
            if (AppConfig.loggedIn) {
                if (isFavorite) {
                    FavoriteManager.getInstance().removeFavorite("team", teamId, favoriteListener);
                } else {
                    FavoriteManager.getInstance().addFavorite("team", teamId, favoriteListener);
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                needsRefresh = true;
            }
        });

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(pagerAdapter);

        // The mediator links tab selection and page position; its empty configure callback leaves
        // the tab text to the custom views the handler adds.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
        });
        mediator.attach();

        // A null ripple color removes the touch ripple from the tabs.
        tabLayout.setTabRippleColor(null);

        // 选中与取消选中时切换标签文字颜色
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tabText = tab.getCustomView().findViewById(R.id.D4);
                    tabText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tabText = tab.getCustomView().findViewById(R.id.D4);
                    tabText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.o));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tabText = tab.getCustomView().findViewById(R.id.D4);
                    tabText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }
        });


        appBarLayout = findViewById(R.id.h);
        // Shows the team name as title only when the app bar is fully collapsed: with a range of
        // 300, offset -300 gives abs 300 >= 300 and the name, while offset -150 gives an empty
        // title.
        appBarLayout.addOnOffsetChangedListener((appBar, offset) -> {
            if (scrollRange < 1) {
                scrollRange = appBar.getTotalScrollRange();
            }
            if (Math.abs(offset) >= scrollRange) {
                setTitle(teamName);
            } else {
                setTitle("");
            }
        });

        // Started last, after the adapter and mediator are in place, so the posted tabs have a
        // pager to fill.
        loadTeamSchedule();
    }

    /**
     * On code 0 the state is flipped locally without asking the server again, and the global
     * favoritesChanged flag is raised; any other code shows the returned message as a toast.
     */
    public final FavoriteManager.FavoriteCallback favoriteListener = new FavoriteManager.FavoriteCallback() {
        @Override
        public void onResult(int code, String msg) {
            if (code == 0) {
                isFavorite = !isFavorite;
                updateFavoriteButton();
                AppConfig.favoritesChanged = true;
            } else {
                showToast(msg);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before checking so one trip to login causes only one recheck.
        if (needsRefresh) {
            needsRefresh = false;
            checkFavorite();
        }
    }

    private void checkFavorite() {
        // A logged-out user is shown as not favorite without a network call, still through the
        // handler so the button update happens on the main thread.
        if (!AppConfig.loggedIn) {
            isFavorite = false;
            handler.sendEmptyMessage(MSG_UPDATE_FAVORITE);
            return;
        }

        AppExecutors.getInstance().networkExecutor.execute(() -> {
            try {
                ApiClient client = ApiClient.getInstance();
                String url = AppInfo.baseUrl + "/api/user/favorites/team/" + teamId;
                String result = client.request(url, null);
                String itemId = "";
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        itemId = data.optString("itemId", "");
                    }
                }
                // Favorite only when the returned itemId equals teamId, e.g. "42" and "42"; a
                // missing data object leaves itemId "" and gives false for any non-empty teamId.
                // An exception skips this line and keeps the old value, but the finally block
                // still posts the update.
                isFavorite = itemId.equals(teamId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler.sendEmptyMessage(MSG_UPDATE_FAVORITE);
            }
        });
    }

    /**
     * Makes the button visible and swaps its text, text color and background between the two
     * states.
     */
    private void updateFavoriteButton() {
        favoriteButton.setVisibility(View.VISIBLE);
        if (isFavorite) {
            favoriteButton.setText(R.string.m);
            favoriteButton.setTextColor(getColor(R.color.p));
            favoriteButton.setBackgroundResource(R.drawable.m);
        } else {
            favoriteButton.setText(R.string.l);
            favoriteButton.setTextColor(getColor(R.color.o));
            favoriteButton.setBackgroundResource(R.drawable.k);
        }
    }

    public final void loadTeamSchedule() {
        // The loading overlay stays up until MSG_DATA_LOADED hides it, whether or not the request
        // succeeded.
        loadingView.setVisibility(View.VISIBLE);

        AppExecutors.getInstance().networkExecutor.execute(() -> {
            try {
                ApiClient client = ApiClient.getInstance();
                String url = AppInfo.baseUrl + "/api/team/schedule/" + teamId;
                String result = client.request(url, null);

                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (json.has("data")) {
                        // teamData is replaced only when the key exists; optJSONObject gives null
                        // if "data" is not an object.
                        teamData = json.optJSONObject("data");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The tab list is built here, in finally, so the pager always gets its three
                // tabs, even if the request or the JSON parse fails; the schedule tab then gets
                // whatever teamData held before, or null.
                ArrayList<TabInfo> newTabs = new ArrayList<>();

                newTabs.add(new TabInfo("Schedule", "schedule"));
                newTabs.add(new TabInfo("Team Stats", "stats"));
                newTabs.add(new TabInfo("Player Stats", "playerStats"));

                // UI work must wait for the main thread, so the background task only posts a
                // message with the tabs; MSG_DATA_LOADED puts them in the tab list and rebuilds
                // the header, the tabs and the favorite state there.
                handler.obtainMessage(MSG_DATA_LOADED, newTabs).sendToTarget();
            }
        });
    }

    /**
     * Page count comes from tabs and each page's fragment is chosen by that tab's key.
     */
    public class TabPagerAdapter extends FragmentStateAdapter {

        public TabPagerAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // "stats" gives TeamStatsFragment and "playerStats" gives SeasonPickerDialog, both
            // with url and id as arguments; any other key, including "schedule", gives
            // ScheduleFragment, which gets the teamData object through a setter rather than
            // arguments.
            String type = tabs.get(position).key;
            if (type.equals("stats")) {
                TeamStatsFragment fragment = new TeamStatsFragment();
                Bundle args = new Bundle();
                args.putString("url", teamUrl);
                args.putString("id", teamId);
                fragment.setArguments(args);
                return fragment;
            } else if (type.equals("playerStats")) {
                SeasonPickerDialog fragment = new SeasonPickerDialog();
                Bundle args = new Bundle();
                args.putString("url", teamUrl);
                args.putString("id", teamId);
                fragment.setArguments(args);
                return fragment;
            } else {
                ScheduleFragment fragment = new ScheduleFragment();
                fragment.setSchedule(teamData);
                return fragment;
            }
        }

        @Override
        public int getItemCount() {
            // Zero until MSG_DATA_LOADED fills tabs, then three.
            return tabs.size();
        }
    }
}
