/*
 * Starts the app and hosts its three tab pages. onCreate first fills the global AppInfo and
 * AppConfig values from the device, the package and saved preferences, then builds the layout and
 * shows the Scores tab. Each page fragment is created on its first visit, then hidden and shown
 * rather than rebuilt, and a repeat tap on the shown tab refreshes that page. An unread badge is
 * counted from the chat list over the network and adjusted through ChatListener callbacks, and
 * EventBus delivers notification permission requests while the activity lives.
 */
package com.bridevan.score;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.assistant.ChatInfo;
import app.assistant.ChatListFragment;
import app.base.AppInfo;
import app.binding.ProfileLayoutBinding;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ConfigManager;
import app.core.ErrorLogger;
import app.core.OperatorManager;
import app.core.PreferenceStore;
import app.net.ApiClient;
import app.net2.RequestParams;

import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.common.event.RequestNotificationPermission;
import com.bridevan.score.scores.DailyScoresFragment;
import com.bridevan.score.mine.MineFragment;
import com.bridevan.score.mine.UserManager;

import main.ChatListener;

/**
 * The app's start: fills the start-up values, refreshes the config and shows three tabs
 * (Scores, Assistant, Mine) above a bottom bar.
 */
public class MainActivity extends YSBaseActivity implements ChatListener {
    /**
     * The tab numbers index both pages and tabCells, so their order must match the cell order
     * below.
     */
    public static final int TAB_SCORES = 0;
    public static final int TAB_ASSISTANT = 1;
    public static final int TAB_MINE = 2;

    public ProfileLayoutBinding binding;
    public View[] tabCells;
    public final Fragment[] pages = new Fragment[3];
    /**
     * -1 means no tab is shown yet, so the first selectTab builds a page instead of refreshing
     * one.
     */
    public int currentTab = -1;
    public int unreadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These values are set before any page is created, since pages and requests read them from
        // AppInfo.
        AppInfo.screenWidth = getResources().getDisplayMetrics().widthPixels;
        AppInfo.language = Locale.getDefault().toLanguageTag();
        AppInfo.timezone = TimeZone.getDefault().getID();
        AppInfo.fileDir = getFilesDir().getAbsolutePath() + File.separator;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppInfo.versionCode = info.versionCode;
            AppInfo.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logException(e);
        }
        PreferenceStore store = PreferenceStore.getInstance(this);
        AppInfo.deviceId = store.getAndroidId();
        AppInfo.cookie = store.getLoginCookie();
        // Logged in means only that a cookie was saved; whether the session is still valid is
        // checked after this.
        AppConfig.loggedIn = !TextUtils.isEmpty(AppInfo.cookie);
        if (AppConfig.loggedIn) {
            // Checks the saved session: a 401 answer logs out.
            UserManager.getInstance(this).requestUserInfo(null);
        }
        AppInfo.oddsFormat = store.getSelectOddsFormat();
        // An eight-digit year-month-day key of today in the device's time zone, passed to the
        // Scores page.
        AppConfig.todayKey = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ConfigManager.getInstance(this).refreshConfig();
        // The operator is loaded for later use; the empty callback ignores its result here.
        OperatorManager.getInstance().loadOperator(data -> { });

        binding = ProfileLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        tabCells = new View[]{binding.cell1, binding.cell2, binding.cell3};
        for (int i = 0; i < tabCells.length; i++) {
            // A per-iteration copy of i, since the lambda needs an effectively final value.
            int tab = i;
            tabCells[i].setOnClickListener(v -> selectTab(tab));
        }
        selectTab(TAB_SCORES);
        loadUnreadCount();
        // Registered last, after the views exist; onDestroy unregisters so the bus keeps no
        // reference to a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Shows a tab; tapping the shown tab again refreshes its page. */
    public void selectTab(int tab) {
        // A tap on the shown tab does no transaction at all.
        if (tab == currentTab) {
            refreshTab(tab);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old page is hidden, not removed, so its state and scroll survive a later visit.
        if (currentTab >= 0 && pages[currentTab] != null) {
            transaction.hide(pages[currentTab]);
        }
        // First visit: the page is made and added to the container; later visits only show it.
        if (pages[tab] == null) {
            pages[tab] = createPage(tab);
            if (pages[tab] != null) {
                transaction.add(R.id.z, pages[tab]);
            }
        } else {
            transaction.show(pages[tab]);
        }
        // Runs the transaction right away, so the pages are in place before currentTab and the
        // cells change.
        transaction.commitNow();
        currentTab = tab;
        for (int i = 0; i < tabCells.length; i++) {
            tabCells[i].setSelected(i == tab);
        }
    }

    /** The page of a tab, created when the tab is first shown. */
    public Fragment createPage(int tab) {
        switch (tab) {
            case TAB_SCORES:
                return DailyScoresFragment.newInstance(AppConfig.todayKey);
            case TAB_ASSISTANT:
                return new ChatListFragment();
            // Any tab other than 0 or 1 gets the Mine page.
            default:
                return new MineFragment();
        }
    }

    /** A tapped tab that is already shown reloads its page. */
    public void refreshTab(int tab) {
        // The casts match the types createPage made for each tab; a tab is only refreshed when it
        // is the shown one, so its page exists.
        switch (tab) {
            case TAB_SCORES:
                ((DailyScoresFragment) pages[tab]).refresh();
                break;
            case TAB_ASSISTANT:
                ((ChatListFragment) pages[tab]).refresh();
                break;
            default:
                ((MineFragment) pages[tab]).refreshData();
                break;
        }
    }

    public void showUnreadCount() {
        binding.unreadBadge.setText(String.valueOf(unreadCount));
        // A count of zero hides the badge instead of showing "0".
        binding.unreadBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUnreadCleared(int count) {
        // Kept at zero or above: with 3 unread and 5 cleared the badge shows 0, not -2.
        unreadCount = Math.max(0, unreadCount - count);
        showUnreadCount();
    }

    @Override
    public void jumpToScoresPage() {
        selectTab(TAB_SCORES);
    }

    @Override
    public void jumpToMinePage() {
        selectTab(TAB_MINE);
    }

    /** The list reloads: the badge is counted again from the unread counts of the user's chats. */
    @Override
    public void onChatListRefresh() {
        loadUnreadCount();
    }

    /** Adds up the unread counts over the pages of the chat list (a page is full with more than 18 chats). */
    public void loadUnreadCount() {
        // When logged out no request is made and the badge stays as it was.
        if (!AppConfig.loggedIn) return;
        // Pages are fetched one after another on the network executor; only the final total goes
        // back to the UI thread.
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            int total = 0;
            for (int page = 1; ; page++) {
                RequestParams params = new RequestParams();
                params.put("page", "" + page);
                JSONArray chats = null;
                try {
                    // A failed or unparsable response leaves chats null, which ends the loop with
                    // the total counted so far.
                    chats = new JSONObject(ApiClient.getInstance().get(AppInfo.baseUrl + "/api/assistant/chat_list", params)).optJSONArray("data");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                for (int i = 0; chats != null && i < chats.length(); i++) {
                    ChatInfo chat = new ChatInfo();
                    chat.parseFrom(chats.optJSONObject(i));
                    total += chat.unReadCount;
                }
                // Page 1 with 19 or more chats leads to a request for page 2; with 18 or fewer,
                // counting stops.
                if (chats == null || chats.length() <= 18) break;
            }
            // A final copy of the total for the UI lambda.
            int count = total;
            runOnUiThread(() -> {
                unreadCount = count;
                showUnreadCount();
            });
        });
    }

    /** Asked for by a screen that sets a reminder; from Android 13 on the permission is requested. */
    @Subscribe
    public void onEvent(RequestNotificationPermission event) {
        // The system prompt is asked for only on Android 13 and up, and only while the permission
        // is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10000);
        }
    }
}
