package com.bridevan.score.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.net.ApiClient;
import app.core.PreferenceStore;
import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.bet.WalletBetsActivity;
import com.bridevan.score.bet.WalletBillsActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.mine.account.UserInfoActivity;
import com.bridevan.score.mine.favorite.FavoriteActivity;
import com.bridevan.score.settings.SettingsActivity;
import stubs.server.State;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Replaced by a test that stops and restarts the server; tearDown stops whichever instance is
     * current at that point.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so balances, names and check-ins never carry over from one test
        // to the next.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A pull on the list, as SwipeRefreshLayout reports it; answers whether the spinner still turns. */
    private static boolean pull(MineTab mine) throws Exception {
        SwipeRefreshLayout swipe = startPull(mine);
        // Idling and laying out lets the refresh answer be handled, so a false return means the
        // refresh finished and stopped the spinner.
        MineTab.layout(mine.main);
        return swipe.isRefreshing();
    }

    /** The pull alone, before any answer is handled. */
    private static SwipeRefreshLayout startPull(MineTab mine) throws Exception {
        // The list's direct parent must be the SwipeRefreshLayout, or this cast fails.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mine.list().getParent();
        swipe.setRefreshing(true);
        // setRefreshing(true) alone never calls the listener, so the private mListener is read by
        // reflection and invoked, which is what a real drag does.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private void change(String name, int balance) {
        // The record is looked up first, and its fields are then written inside the state's lock
        // so that name and balance change together for any code using the same lock.
        State.User kim = server.state().userByEmail("kim@example.com");
        synchronized (server.state()) {
            kim.name = name;
            kim.balance = balance;
        }
    }

    @Test
    public void loggedInTheHeaderShowsTheProfileAndBalanceAndOpensTheAccountScreens() throws Exception {
        // The cookie has to be saved before open() starts MainActivity, or the app starts signed
        // out.
        MineTab.signIn(server, "kim@example.com");
        MineTab mine = MineTab.open();
        assertEquals("kim", mine.text(R.id.name));
        assertEquals(View.GONE, mine.view(R.id.login).getVisibility());
        // 1000 is the account's starting balance; the check-in test builds on it (1000 + 10 =
        // 1010).
        assertEquals("1000", mine.text(R.id.balance));
        assertEquals("Gift Mall", mine.text(R.id.gift_mall_title));

        mine.view(R.id.balance_layout).performClick();
        // Wallet bills and favorites open at their first tab; the default of -1 makes a missing
        // extra fail the assertion.
        assertEquals(0, MineTab.started(mine.main, WalletBillsActivity.class).getIntExtra("position", -1));
        mine.view(R.id.favorites_layout).performClick();
        assertEquals(0, MineTab.started(mine.main, FavoriteActivity.class).getIntExtra("position", -1));
        mine.view(R.id.bets_layout).performClick();
        MineTab.started(mine.main, WalletBetsActivity.class);
        mine.view(R.id.avatar).performClick();
        MineTab.started(mine.main, UserInfoActivity.class);
        mine.view(R.id.gift_mall_layout).performClick();
        // Only the url extra is checked here, not the class of the screen that was started.
        assertEquals("https://example.com/gift-mall", shadowOf(mine.main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void loggedOutTheHeaderOffersLoginWhichEveryEntryOpensAndALoginShowsOnReturn() throws Exception {
        MineTab mine = MineTab.open();
        assertEquals("Not logged in", mine.text(R.id.name));
        assertEquals("0", mine.text(R.id.balance));
        // Signed out, each of these five entries must start LoginActivity; started() takes each
        // intent off the queue, so every pass reads the one its own click started.
        for (int id : new int[]{R.id.login, R.id.avatar, R.id.balance_layout, R.id.favorites_layout, R.id.bets_layout}) {
            mine.view(id).performClick();
            MineTab.started(mine.main, LoginActivity.class);
        }
        // A pull while signed out still ends with the spinner stopped.
        assertFalse(pull(mine));
        // The returned cookie is not saved here; the resume on the next line alone has to bring
        // the new profile onto the screen.
        StandIn.login(server, "kim@example.com");
        mine.resume();
        assertEquals("kim", mine.text(R.id.name));
        assertEquals(View.GONE, mine.view(R.id.login).getVisibility());
    }

    @Test
    public void theMenuOpensFeedbackMailTheStoreAndSettings() throws Exception {
        MineTab mine = MineTab.open();
        // Row 2 is the "More" header; row 1 is the check-in view and row 0 the profile header.
        assertEquals("More", MineTab.text(mine.list().getChildAt(2), R.id.title));
        mine.menu("Feedback").performClick();
        // Feedback starts a chooser, and the mail intent is carried inside it as EXTRA_INTENT.
        Intent mail = shadowOf(mine.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("hi@matchcenter.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        mine.menu("Rate us").performClick();
        // The store intent only appears after idling, so it is started from posted work.
        StandIn.idle();
        assertEquals("market://details?id=com.bridevan.score", shadowOf(mine.main).getNextStartedActivity().getDataString());
        mine.menu("Settings").performClick();
        MineTab.started(mine.main, SettingsActivity.class);
    }

    @Test
    public void aPullATappedTabOrANewDayOrLanguageReloadsTheProfile() throws Exception {
        MineTab.signIn(server, "kim@example.com");
        MineTab mine = MineTab.open();
        change("Kim", 1200);
        // A pull reloads both the name and the balance: Kim / 1200.
        assertFalse(pull(mine));
        assertEquals("Kim", mine.text(R.id.name));
        assertEquals("1200", mine.text(R.id.balance));

        change("Kim L", 1250);
        mine.resume();
        // A plain resume on the same day and in the same language refreshes the balance (1250) but
        // keeps the old name "Kim".
        assertEquals("Kim", mine.text(R.id.name));
        assertEquals("1250", mine.text(R.id.balance));
        // A changed language makes the next resume reload the profile, so "Kim L" now shows.
        AppInfo.language = "fr-FR";
        mine.resume();
        assertEquals("Kim L", mine.text(R.id.name));
        change("Kim Lee", 1250);
        // Rewinding the last refresh time and the last check date makes the resume count as a new
        // day, which reloads the profile.
        mine.fragment.lastRefreshTime = 0;
        mine.fragment.lastCheckDate = "20000101";
        mine.resume();
        assertEquals("Kim Lee", mine.text(R.id.name));
        change("Kim", 1250);
        // Tapping the Mine tab again while it is shown also reloads the profile.
        mine.main.binding.cell3.performClick();
        MineTab.layout(mine.main);
        assertEquals("Kim", mine.text(R.id.name));

        // The request fails, and the balance last loaded (1250) is kept both on screen and in
        // PreferenceStore.
        AppInfo.baseUrl = "http://127.0.0.1:1"; // the wallet can't be reached: the balance stays
        assertFalse(pull(mine));
        assertEquals("1250", mine.text(R.id.balance));
        assertEquals(1250, PreferenceStore.getInstance(mine.main).getUserWalletBalance());
    }

    @Test
    public void aSavedSessionIsCheckedAtStartAndA401LogsOut() throws Exception {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        MineTab.signIn(server, "kim@example.com");
        // Starting MainActivity checks the saved session with the server and loads the user info.
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.idle();
        assertTrue(AppConfig.loggedIn);
        assertEquals("kim", UserManager.getInstance(RuntimeEnvironment.getApplication()).loadUserInfo().userName);

        // The server does not know this cookie; by the test's name it answers 401, and the app
        // then clears the login flag, both cookies and the saved user info.
        store.setLoginCookie("session=expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.idle();
        assertFalse(AppConfig.loggedIn);
        assertEquals("", AppInfo.cookie);
        assertEquals("", store.getLoginCookie());
        assertNull(UserManager.getInstance(RuntimeEnvironment.getApplication()).loadUserInfo());
    }

    @Test
    public void checkingInCreditsTheDaysPointsAndMarksTheDayDone() throws Exception {
        MineTab.signIn(server, "kim@example.com");
        MineTab mine = MineTab.open();
        // Child 1 of the list is the check-in view, under the profile header.
        CheckInView view = (CheckInView) mine.list().getChildAt(1);
        RecyclerView grid = view.findViewById(R.id.f0);
        // One cell per day for seven days; day 1 is labelled "Day 1" and day 7 gives +50 points.
        assertEquals(7, grid.getChildCount());
        assertEquals("Day 1", MineTab.text(grid.getChildAt(0), R.id.l4));
        assertEquals("+50", MineTab.text(grid.getChildAt(6), R.id.h4));
        assertEquals("Check in", view.checkInButton.getText().toString());

        view.checkInButton.performClick();
        // Layout runs the answer on the main thread, so the dialog, button, grid and balance are
        // all updated before they are read.
        MineTab.layout(mine.main);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Check-in successful", shadowOf(prompt).getTitle().toString());
        assertEquals("+10 points", shadowOf(prompt).getMessage().toString());
        assertEquals("Checked in", view.checkInButton.getText().toString());
        assertFalse(view.checkInButton.isEnabled());
        assertTrue(((CheckInView.DayItem) view.days.get(0)).checkedIn);
        // 1000 + 10 points = 1010, both on screen and on the server.
        assertEquals("1010", mine.text(R.id.balance));
        assertEquals(1010, server.state().userByEmail("kim@example.com").balance);
    }

    @Test
    public void aCheckInMadeElsewhereReachesTheDaysWhenTheGridIsTold() throws Exception {
        MineTab.signIn(server, "kim@example.com");
        MineTab mine = MineTab.open();
        CheckInView view = (CheckInView) mine.list().getChildAt(1);
        ApiClient.getInstance().post(AppInfo.baseUrl + "/api/check_in", null, "{}"); // on another phone
        // The pull starts requests on the network executor; the loop waits for that pool to empty
        // without running the main looper, so answers posted to the main thread stay pending.
        startPull(mine);
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        assertFalse(((CheckInView.DayItem) view.days.get(0)).checkedIn); // the grid has not been told yet
        // Running the posted work is what updates the days and the button.
        MineTab.layout(mine.main);
        assertTrue(((CheckInView.DayItem) view.days.get(0)).checkedIn);
        assertEquals("Checked in", view.checkInButton.getText().toString());
    }

    @Test
    public void aFailedCheckInShowsTheReasonAndALoggedOutUserIsSentToLogin() throws Exception {
        MineTab.signIn(server, "kim@example.com");
        MineTab mine = MineTab.open();
        CheckInView view = (CheckInView) mine.list().getChildAt(1);
        // The first check-in succeeds; the second on the same day gets the server's refusal, whose
        // text shows in the toast.
        view.checkIn();
        StandIn.idle();
        view.checkIn();
        StandIn.idle();
        assertEquals("Already checked in today", mine.main.toastText.getText().toString());
        // With the server down the request fails, and the generic "CheckIn Error" shows instead of
        // a server message.
        server.stop();
        view.checkIn();
        StandIn.idle();
        assertEquals("CheckIn Error", mine.main.toastText.getText().toString());

        // A running server again, so tearDown has one to stop; the empty cookie makes the next
        // MainActivity start signed out.
        server = StandIn.start();
        PreferenceStore.getInstance(mine.main).setLoginCookie("");
        mine = MineTab.open();
        view = (CheckInView) mine.list().getChildAt(1);
        // Signed out, the grid still shows all seven days.
        assertEquals(7, view.days.size());
        view.checkInButton.performClick();
        // The flag is tested with a bit mask because other flags may be set on the same intent.
        assertTrue((MineTab.started(mine.main, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
