/*
 * Each test starts a fresh StandInServer through StandIn.start, which also resets the app's static
 * configuration and singletons, and stops the server afterwards. MainActivity is taken through its
 * full setup lifecycle. StandIn.idle then waits for the network and background pools and the main
 * looper, before the test checks tab selection, start-up configuration values, sign-in from a
 * stored cookie, and the notification-permission request.
 */
package com.bridevan.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.PreferenceStore;
import com.bridevan.score.common.event.RequestNotificationPermission;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsWithItsTabBarAndTheStartUpValues() throws Exception {
        // setup() runs create, start and resume, so start-up requests are already queued when idle
        // runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idle();
        assertTrue(activity.binding.cell1.isSelected());
        assertFalse(activity.binding.cell3.isSelected());
        assertEquals("Mine", activity.binding.label3.getText().toString());
        assertTrue(AppInfo.screenWidth > 0);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), AppConfig.todayKey);
        assertFalse(AppConfig.loggedIn);
        assertEquals("127.0.0.1", AppConfig.cookieDomains.getString(0));

        // Selecting the third tab deselects the first; jumpToScoresPage then moves the selection
        // back.
        activity.binding.cell3.performClick();
        assertTrue(activity.binding.cell3.isSelected());
        assertFalse(activity.binding.cell1.isSelected());
        activity.jumpToScoresPage();
        assertTrue(activity.binding.cell1.isSelected());
    }

    @Test
    public void aSavedSessionSignsInAtStart() throws Exception {
        // StandIn.login registers the user through the app's ApiClient and returns the session
        // token, which the test stores before the activity is built so start-up can read it.
        String cookie = StandIn.login(server, "fan@example.com");
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setLoginCookie(cookie);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.idle();
        assertTrue(AppConfig.loggedIn);
        assertEquals(cookie, AppInfo.cookie);
    }

    @Test
    public void aReminderRequestAsksForTheNotificationPermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked right after posting, with no idle in between, so the request is made
        // synchronously when the event is posted.
        EventBus.getDefault().post(new RequestNotificationPermission());
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
