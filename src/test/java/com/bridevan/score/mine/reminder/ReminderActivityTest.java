/*
 * Tests the reminders screen, reached from the Mine tab through Settings, for a user following
 * matches 5001, 5013 and 5014 on the StandInServer. Its pager shows upcoming reminders on page 0
 * and past ones on page 1. setUp keeps the ActivityController so tests can pause, resume and
 * destroy the screen. The tests check the rows and their taps, the notification-permission request
 * and its denial dialog, and the AlarmManager alarms: set for upcoming followed matches, posting a
 * notification at kick-off, and removed when a match is unfollowed, whether or not the screen is
 * open.
 */
package com.bridevan.score.mine.reminder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppExecutors;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.MineTab;
import com.bridevan.score.settings.SettingsActivity;
import favorite.FavoriteManager;
import stubs.server.SportsData;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {
    private StandInServer server;
    private ActivityController<ReminderActivity> controller;
    private ReminderActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        MineTab.signIn(server, "kim@example.com");
        // The follows are set before the screen opens so its first load sees them. At the server's
        // current time, 5013 and 5014 are still to come and 5001 is over.
        server.state().userByEmail("kim@example.com").follows.addAll(Set.of("event:5001", "event:5013", "event:5014"));
        MineTab mine = MineTab.open();
        mine.menu("Settings").performClick();
        SettingsActivity settings = MineTab.startedScreen(mine.main, SettingsActivity.class).get();
        settings.findViewById(R.id.reminders_row).performClick();
        controller = MineTab.startedScreen(settings, ReminderActivity.class);
        screen = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView page(int position) throws InterruptedException {
        ((ViewPager2) screen.findViewById(R.id.c5)).setCurrentItem(position, false);
        MineTab.layout(screen);
        return screen.getSupportFragmentManager().findFragmentByTag("f" + position).getView().findViewById(R.id.k2);
    }

    /**
     * Builds the title a row is expected to show: full team names joined by " vs ", unlike the
     * abbreviations on the favourites screen.
     */
    private String title(long matchId) {
        SportsData.Match match = server.state().sports.match(matchId);
        return match.home.name + " vs " + match.away.name;
    }

    @Test
    public void upcomingAndPastListTheRemindedMatchesWhichOpenTheirDetail() throws Exception {
        RecyclerView upcoming = page(0);
        assertEquals(2, upcoming.getAdapter().getItemCount());
        assertEquals(title(5013), MineTab.text(upcoming.getChildAt(0), R.id.N4));
        assertEquals(title(5014), MineTab.text(upcoming.getChildAt(1), R.id.N4));
        assertEquals("Premier Division", MineTab.text(upcoming.getChildAt(1), R.id.C4));
        // The time text is a three-letter month, the day number and 19:45, the kick-off time in
        // the server's data for 5014.
        assertTrue(MineTab.text(upcoming.getChildAt(1), R.id.D).matches("[A-Z][a-z]{2} \\d+, 19:45"));
        upcoming.getChildAt(1).performClick();
        assertEquals("5014", MineTab.started(screen, MatchDetailActivity.class).getStringExtra("id"));

        RecyclerView past = page(1);
        assertEquals(1, past.getAdapter().getItemCount());
        assertEquals(title(5001), MineTab.text(past.getChildAt(0), R.id.N4));
    }

    @Test
    public void rowsAskForTheNotificationPermissionAndADenialExplainsWhy() throws Exception {
        // By the time setUp returns, the screen has already asked for POST_NOTIFICATIONS without
        // any tap.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen).getNextStartedActivity(); // the system's permission request
        // The denial is passed straight to the handler with request code 10000, which must be the
        // code the screen used. The handler answers with a dialog whose positive button opens the
        // app's notification settings.
        screen.onRequestPermissionsResult(10000, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("In order to remind you"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void anUpcomingMatchNotifiesAtKickOffAndAnUnfollowedOneLeavesTheListOnReturn() throws Exception {
        ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
        // There are two alarms, one for each upcoming match. The one at index 1 must be set for
        // 5014's start timestamp, converted from seconds to milliseconds.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(1);
        assertEquals(server.state().sports.match(5014).startTimestamp * 1000L, alarm.triggerAtTime);
        // Firing the alarm must post a notification whose id is the match id and whose title
        // matches the list row.
        alarms.fireAlarm(alarm);
        StandIn.idle();
        Notification notification = shadowOf(screen.getSystemService(NotificationManager.class)).getNotification(5014);
        assertEquals(title(5014), shadowOf(notification).getContentTitle().toString());
        assertEquals("The game is heating up!\uD83D\uDD25\uD83C\uDFC6", shadowOf(notification).getContentText().toString());

        // After unfollowing 5013 through FavoriteManager, with the callback ignored, the alarm
        // schedule is empty at once. The list already shown keeps both rows.
        FavoriteManager.getInstance().removeEventFavorite("5013", (code, message) -> { });
        StandIn.idle();
        RecyclerView shown = page(0);
        assertEquals(2, shown.getAdapter().getItemCount());
        assertTrue(alarms.getScheduledAlarms().isEmpty()); // its alarm goes at once
        // Pausing and resuming starts a reload. Waiting only for the network pool shows the
        // request done while the old list still reports two rows.
        controller.pause().resume();
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        assertEquals(2, shown.getAdapter().getItemCount()); // the list has not been told yet
        // The page is looked up again after the reload; it now lists only 5014, and the remaining
        // match has its alarm back.
        RecyclerView upcoming = page(0);
        assertEquals(1, upcoming.getAdapter().getItemCount());
        assertEquals(title(5014), MineTab.text(upcoming.getChildAt(0), R.id.N4));

        // unfollowed while the screen is closed, the match loses its alarm all the same
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The screen is destroyed before the last unfollow, so no activity code can be running
        // when that alarm is removed.
        controller.pause().stop().destroy();
        FavoriteManager.getInstance().removeEventFavorite("5014", (code, message) -> { });
        StandIn.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
