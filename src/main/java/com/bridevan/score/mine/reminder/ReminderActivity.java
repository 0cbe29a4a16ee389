/*
 * Shows upcoming and past reminder lists as two pages of a swipeable pager with a custom-titled
 * tab strip, and handles the notification permission. Setup runs in a fixed order: titles first,
 * because the adapter's page count reads them, then the adapter, the mediator, the selection
 * coloring, and a delayed message. That message replaces the mediator's blank tabs with custom
 * title views. Only the upcoming page is given a reference to this activity.
 * requestNotificationPermission asks for POST_NOTIFICATIONS, and a denied or empty result makes
 * showPermissionDialog offer a shortcut to the app's notification settings.
 */
package com.bridevan.score.mine.reminder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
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
import app.reminder.ReminderFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ReminderActivity extends YSBaseActivity {

    private TabLayout tabLayout;
    /**
     * Keyed by page position as a decimal string; holds one fragment per page, so repeated
     * createFragment calls return the same instance.
     */
    private final HashMap<String, BaseFragment> fragmentCache = new HashMap<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public final int tabSetupMessage = 1;
    /**
     * On tabSetupMessage, clears the tabs the mediator created and adds one custom-view tab per
     * title; unlike the favorites screen, it does not move the pager to a stored page.
     */
    public final Handler tabHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            if (message.what == tabSetupMessage) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.removeAllTabs();
                for (int i = 0; i < titles.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setCustomView(R.layout.B1);
                    if (tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.D4)).setText(titles.get(i));
                    }
                    tabLayout.addTab(tab);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.l);
        setupTabs();
    }

    private void setupTabs() {
        // These two fixed titles give the pager its two pages.
        titles.add("UpComing");
        titles.add("Past");
        tabLayout = findViewById(R.id.Y2);
        // Kept local because nothing reads the pager after setup; the mediator ties it to the tab
        // strip.
        ViewPager2 viewPager = findViewById(R.id.c5);
        viewPager.setAdapter(new ReminderPagerAdapter(this.getSupportFragmentManager(), getLifecycle()));

        // The configure callback is empty, so the tabs stay without titles until the delayed
        // rebuild sets them.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
        }).attach();
        tabLayout.setTabRippleColor(null);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textview = customView.findViewById(R.id.D4);
                    // Selected and reselected tabs get color k, and unselected tabs get color o.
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
        // Rebuilds the tabs 100 ms later from the main-thread queue, after setup has returned.
        this.tabHandler.sendEmptyMessageDelayed(this.tabSetupMessage, 100L);
    }

    public class ReminderPagerAdapter extends FragmentStateAdapter {

        public ReminderPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 builds the upcoming fragment and any other position builds the past one;
            // each is stored under its position key, so it is created once.
            String key = String.valueOf(position);
            BaseFragment fragment = fragmentCache.get(key);
            if (fragment == null) {
                ReminderFragment reminderFragment;
                if (position == 0) {
                    reminderFragment = new ReminderFragment(true);
                    // The upcoming flag is given both to the constructor and through setUpcoming.
                    reminderFragment.setUpcoming(true);
                    reminderFragment.setActivity(ReminderActivity.this);
                } else {
                    reminderFragment = new ReminderFragment(false);
                    reminderFragment.setUpcoming(false);
                }
                fragmentCache.put(key, reminderFragment);
                fragment = reminderFragment;
            }
            return fragment;
        }
    }

    public void requestNotificationPermission(){
        // Android 13.0 之后需要申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 nothing is requested. On 13 and later, the request is sent only if
            // the permission is not yet granted, using request code 10000, which
            // onRequestPermissionsResult checks.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, counts as a denial and also
        // opens the dialog; results for other request codes are ignored here.
        if (requestCode == 10000 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showPermissionDialog();
        }
    }

    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancel has no listener, so it only dismisses the dialog.
        builder.setMessage("In order to remind you, please grant OSports notification permission.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Go Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's notification settings page. Any exception from starting
                        // it, such as no activity handling that action, is caught and printed so
                        // the click does not crash the app.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the buttons only once the dialog has been shown, so these calls come
        // after show(); setAllCaps(false) keeps the labels in the case they are written.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }
}
