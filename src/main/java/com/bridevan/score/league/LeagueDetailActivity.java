/*
 * Screen for one league that shows two ViewPager2 pages, schedule and tables, under a custom tab
 * row, with the title view acting as a favorite toggle. onCreate reads the league id and starting
 * page from the intent and then calls setupViews, which wires the tabs, pager, favorite tap,
 * collapsing title and the first favorite-status check. The status check runs on the network
 * executor and posts a handler message so the button is redrawn on the main thread; a toggle goes
 * through FavoriteManager, and its callback flips isFavorited only on success. A trip to the login
 * screen sets pendingLoginFavorite so that onResume checks the status again.
 */
package com.bridevan.score.league;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.binding.PagerLayoutBinding;
import app.league.LeagueTableFragment;
import app.league.ScheduleCallback;
import app.league.ScheduleFragment;
import app.net.ApiClient;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;

import favorite.FavoriteManager;

import java.util.ArrayList;

import org.json.JSONObject;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.AppExecutors;

public class LeagueDetailActivity extends YSBaseActivity implements ScheduleCallback {
    public PagerLayoutBinding binding;
    public TabLayout tabLayout;
    public String leagueId = "";
    public String leagueName = "";
    /**
     * App bar scroll range in pixels; it stays 0 until the layout is measured and is then cached
     * the first time it reaches at least 1.
     */
    public int totalScrollRange;
    /**
     * Page to open from the intent's "position"; any nonzero value opens page 1.
     */
    public int initialPosition = 0;

    /**
     * Drives both the custom tab labels and the adapter's page count, so there are two pages.
     */
    public final ArrayList tabTitles = new ArrayList<>();

    // Favorite state management
    public boolean isFavorited = false;
    /**
     * Set when a favorite tap sends a logged-out user to login; it is consumed by onResume.
     */
    public boolean pendingLoginFavorite = false;

    public final int FAVORITE_MESSAGE_WHAT = 2;

    /**
     * Bound to the main looper so updateFavoriteButton touches views on the UI thread even when
     * the message comes from the network thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FAVORITE_MESSAGE_WHAT) {
                updateFavoriteButton();
            }
        }
    };

    private void setupViews() {
        tabTitles.add("Schedule");
        tabTitles.add("Tables");

        tabLayout = binding.tabs;
        // Hidden until onLeagueInfoLoaded makes the tabs visible.
        tabLayout.setVisibility(View.INVISIBLE);

        LeagueDetailPagerAdapter pagerAdapter = new LeagueDetailPagerAdapter(
                getSupportFragmentManager(),
                getLifecycle());
        binding.pager.setAdapter(pagerAdapter);

        // attach links tab selection and pager position in both directions by index; the empty
        // configure callback leaves its tabs blank, and those tabs are replaced below.
        new TabLayoutMediator(tabLayout, binding.pager, (tab, position) -> {
        }).attach();

        tabLayout.setTabRippleColor(null);

        // Registered before the tabs are added, so the first tab, which TabLayout selects when it
        // is added, also gets the selected color k.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) {
                    TextView textView = v.findViewById(R.id.D4);
                    textView.setTextColor(ContextCompat.getColor(LeagueDetailActivity.this.getApplicationContext(), R.color.k));
                }

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) {
                    TextView textView = v.findViewById(R.id.D4);
                    textView.setTextColor(ContextCompat.getColor(LeagueDetailActivity.this.getApplicationContext(), R.color.k));
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) {
                    TextView textView = v.findViewById(R.id.D4);
                    textView.setTextColor(ContextCompat.getColor(LeagueDetailActivity.this.getApplicationContext(), R.color.o));
                }

            }
        });

        // Drops the tabs that attach() created from the adapter so the custom-view tabs below take
        // their positions.
        tabLayout.removeAllTabs();

        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab uses the custom layout, and its label lives in the D4 TextView that the
            // selection listener recolors.
            tab.setCustomView(R.layout.B1);
            if (tab.getCustomView() != null) {
                TextView textView = tab.getCustomView().findViewById(R.id.D4);
                textView.setText((String) tabTitles.get(i));
            }
            tabLayout.addTab(tab);
        }

        binding.title.setOnClickListener(v -> {
            // A logged-out tap opens login and marks the request as pending; no favorite change is
            // made now.
            if (!AppConfig.loggedIn) {
                Intent intent = new Intent(LeagueDetailActivity.this, LoginActivity.class);
                startActivity(intent);
                pendingLoginFavorite = true;
                return;
            }

            // Calls removeFavorite when isFavorited is already true and addFavorite when it is
            // false; the callback then flips the flag on success.
            if (isFavorited) {
                FavoriteManager.getInstance().removeFavorite("league", leagueId,
                        favoriteCallback);
            } else {
                FavoriteManager.getInstance().addFavorite("league", leagueId,
                        favoriteCallback);
            }
        });

        // Shows leagueName in the action bar only when the app bar is fully collapsed. Example:
        // range 300 and offset -300 show the name, while offset -150 clears it.
        binding.appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (totalScrollRange < 1) {
                totalScrollRange = appBarLayout.getTotalScrollRange();
            }
            if (Math.abs(verticalOffset) >= totalScrollRange) {
                binding.actionBar.setTitle(leagueName);
            } else {
                binding.actionBar.setTitle("");
            }

        });

        if (initialPosition != 0) {
            // Jumps straight to the tables page without a scroll animation.
            binding.pager.setCurrentItem(1, false);
        }

        // The favorite button stays unstyled by this screen until this check posts its first
        // message.
        checkFavoriteStatus();
    }

    /**
     * isFavorited still holds the state from before the request, so code 0 flips it and records in
     * AppConfig that favorites changed; any other code only shows the message as a toast.
     */
    public final FavoriteManager.FavoriteCallback favoriteCallback = new FavoriteManager.FavoriteCallback() {

        @Override
        public void onResult(int code, String message) {
            if (code == 0) {
                isFavorited = !isFavorited;
                updateFavoriteButton();
                AppConfig.favoritesChanged = true;
            } else {
                showToast(message);
            }
        }

    };

    // Favorite state management methods

    private void updateFavoriteButton() {
        // Made visible on every update, so the first status result reveals the button in one of
        // its two styles.
        binding.title.setVisibility(View.VISIBLE);
        if (isFavorited) {
            binding.title.setText(R.string.m);
            binding.title.setTextColor(getColor(R.color.p));
            binding.title.setBackgroundResource(R.drawable.m);
        } else {
            binding.title.setText(R.string.l);
            binding.title.setTextColor(getColor(R.color.o));
            binding.title.setBackgroundResource(R.drawable.k);
        }
    }

    public final void checkFavoriteStatus() {
        // Logged-out users are shown as not favorited right away, and the message still goes out
        // so the button appears.
        if (!AppConfig.loggedIn) {
            isFavorited = false;
            handler.sendEmptyMessage(FAVORITE_MESSAGE_WHAT);
            return;
        }

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Logged-in path: the league counts as favorited when the response's
                    // data.itemId equals leagueId, while an empty body or no data object leaves
                    // favoritedId empty.
                    String resultJson = ApiClient.getInstance().get(
                            AppInfo.baseUrl + "/api/user/favorites/league/" + leagueId,
                            null);

                    String favoritedId = "";

                    if (!TextUtils.isEmpty(resultJson)) {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        JSONObject data = jsonObject.optJSONObject("data");

                        if (data != null) {
                            favoritedId = data.optString("itemId", "");
                        }
                    }

                    // Written on the network thread and read on the main thread after the handler
                    // message; a thrown exception skips this line and keeps the previous value.
                    isFavorited = favoritedId.equals(leagueId);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so the button is redrawn even when the request or JSON
                    // parsing fails.
                    handler.sendEmptyMessage(FAVORITE_MESSAGE_WHAT);
                }
            }
        });
    }

    // ScheduleCallback implementation
    @Override
    public void onLoadStarted() {
        binding.progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished() {
        binding.progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onLeagueInfoLoaded(String name, String imageUrl) {
        // Tabs first become visible here; an empty name or image URL keeps whatever is already
        // shown.
        tabLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(name)) {
            leagueName = name;
            binding.subtitle.setText(name);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            binding.image.loadUrlWithPlaceholder(imageUrl, R.drawable.p);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = PagerLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        leagueId = getIntent().getStringExtra("id");
        initialPosition = getIntent().getIntExtra("position", 0);
        // A missing id becomes an empty string so the request URL and fragment arguments never
        // carry null.
        if (leagueId == null) {
            leagueId = "";
        }

        // Must come after binding and leagueId are set, since the adapter's fragments and the
        // favorite check both read leagueId.
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops favorite messages already queued so they do not restyle views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if we need to handle pending favorite after login
        if (pendingLoginFavorite) {
            // Cleared first so the re-check runs once per login trip, whether or not the user
            // actually logged in.
            pendingLoginFavorite = false;
            checkFavoriteStatus();
        }
    }

    /**
     * Inner class, so it reads the activity's current leagueId and tabTitles when it creates
     * pages.
     */
    public class LeagueDetailPagerAdapter extends FragmentStateAdapter {

        public LeagueDetailPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the schedule and every other position is the table; both receive the
            // league id under "id".
            if (position == 0) {
                Fragment fragment = new ScheduleFragment();
                Bundle args = new Bundle();
                args.putString("id", leagueId);
                fragment.setArguments(args);
                return fragment;
            } else {
                Fragment fragment = new LeagueTableFragment();
                Bundle args = new Bundle();
                args.putString("id", leagueId);
                fragment.setArguments(args);
                return fragment;
            }
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }
    }
}
