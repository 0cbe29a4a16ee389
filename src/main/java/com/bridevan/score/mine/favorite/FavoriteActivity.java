/*
 * Shows three favorites pages in a swipeable pager with a tab strip above it, and opens on the
 * page given by the "position" intent extra. setupTabs fills the title list first, because the
 * adapter takes its page count from that list. It then attaches the adapter and links tabs to
 * pages through a mediator whose tab callback sets nothing. Last, it posts a message that rebuilds
 * the tabs 100 ms later with custom title views and moves the pager to the requested page. A tab
 * listener recolors the title text as the selection moves.
 */
package com.bridevan.score.mine.favorite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import base.BaseFragment;
import favorite.EventFavoritesFragment;
import favorite.LeagueFavoritesFragment;
import favorite.TeamFavoriteFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteActivity extends YSBaseActivity {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Maps a page position, written as a decimal string, to the fragment built for it, so later
     * createFragment calls for that position return the same instance.
     */
    private final HashMap<String, BaseFragment> fragmentCache = new HashMap<>();
    private final ArrayList<String> titles = new ArrayList<>();

    /**
     * The page to open: read from the intent in onCreate, then clamped into range when the tabs
     * are rebuilt.
     */
    private int currentPosition = 0;
    public final int tabSetupMessage = 1;
    /**
     * Runs on the main looper, so it may touch the tab views; setupTabs posts its message only
     * after those views are found.
     */
    public final Handler tabHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            if (message.what == tabSetupMessage) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Drops the blank tabs the mediator created, then adds one tab per title using the
                // custom layout.
                tabLayout.removeAllTabs();
                for (int i = 0; i < titles.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setCustomView(R.layout.B1);
                    if (tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.D4)).setText(titles.get(i));
                    }
                    tabLayout.addTab(tab);
                }

                // Clamps the requested page into the range of pages: with three titles, a position
                // of 5 becomes 2 and -1 becomes 0.
                int lastPosition = titles.size() - 1;
                if (currentPosition < 0) {
                    currentPosition = 0;
                } else if (currentPosition > lastPosition) {
                    currentPosition = lastPosition;
                }
                // Passing false switches pages without the smooth scroll.
                viewPager.setCurrentItem(currentPosition, false);
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.f);
        // Falls back to the first page when the extra is absent.
        this.currentPosition = this.getIntent().getIntExtra("position", 0);
        this.setupTabs();
    }

    private void setupTabs() {
        titles.add(activity.getString(R.string.p));
        titles.add(activity.getString(R.string.B));
        titles.add(activity.getString(R.string.q));
        tabLayout = this.findViewById(R.id.Y2);
        viewPager = this.findViewById(R.id.c5);
        viewPager.setAdapter(new FavoritePagerAdapter(this.getSupportFragmentManager(), getLifecycle()));

        // Keeps tab and page selection in step; the empty callback leaves the tabs without titles
        // until the delayed rebuild.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
        }).attach();
        // Passing null removes the press ripple from the tabs.
        tabLayout.setTabRippleColor(null);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textview = customView.findViewById(R.id.D4);
                    // Selected and reselected tabs use color k, and unselected tabs use color o.
                    textview.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textview = customView.findViewById(R.id.D4);
                    textview.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.o));
                }
            }

            public void onTabReselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textview = customView.findViewById(R.id.D4);
                    textview.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }
        });
        // The rebuild runs from the main-thread queue 100 ms after setup returns, so it happens
        // after onCreate has finished.
        this.tabHandler.sendEmptyMessageDelayed(this.tabSetupMessage, 100L);
    }

    public class FavoritePagerAdapter extends FragmentStateAdapter {

        public FavoritePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        @Override
        public Fragment createFragment(int position) {
            // Positions 0 and 1 get the league and team fragments, and every other position gets
            // the events fragment; each is stored under its position key, so it is created only
            // once.
            String key = String.valueOf(position);
            BaseFragment fragment = fragmentCache.get(key);
            if (fragment == null) {
                if (position == 0) {
                    fragment = new LeagueFavoritesFragment();
                } else if (position == 1) {
                    fragment = new TeamFavoriteFragment();
                } else {
                    fragment = new EventFavoritesFragment();
                }
                fragmentCache.put(key, fragment);
            }
            return fragment;
        }
    }

}
