/*
 * Runs the Settings screen against a StandInServer that is started before each test and stopped
 * after it, opening Settings through the Mine tab's menu. One test checks the odds-format radio
 * group: choosing decimal changes AppInfo.oddsFormat at once, changes how a parsed Match shows its
 * odds, and survives a fresh MainActivity start after the static field is reset; it then checks
 * the reminders row. The other test signs in and logs out, then checks that the session flag and
 * both cookies are cleared and that MainActivity is restarted with its task cleared.
 */
package com.bridevan.score.settings;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.PreferenceStore;
import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.MineTab;
import com.bridevan.score.mine.reminder.ReminderActivity;
import sports.feed.Match;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens Settings from the Mine tab's menu. */
    private static SettingsActivity open(MineTab mine) throws InterruptedException {
        mine.menu("Settings").performClick();
        return MineTab.startedScreen(mine.main, SettingsActivity.class).get();
    }

    @Test
    public void theChosenOddsFormatIsWhatTheOddsAreShownInAndIsKeptForTheNextStart() throws Exception {
        SettingsActivity settings = open(MineTab.open());
        assertEquals("Settings", settings.actionBar.titleView.getText().toString());
        RadioGroup format = settings.findViewById(R.id.odds_format);
        assertEquals(R.id.odds_american, format.getCheckedRadioButtonId());
        format.check(R.id.odds_decimal);
        assertEquals(AppInfo.decimalOddsFormat, AppInfo.oddsFormat);
        Match match = new Match();
        // Once decimal is chosen, a price of 1.5 is shown as "ML 1.50": two decimal places behind
        // an ML prefix.
        match.fromJson(new JSONObject("{\"awayBestOddsPrice\":1.5}"));
        assertEquals("ML 1.50", match.awayOddsText);

        // The field is put back to American before MainActivity is built, so the next assertion
        // shows that MainActivity's start-up sets the chosen format again rather than the value
        // lingering in memory.
        AppInfo.oddsFormat = AppInfo.americanOddsFormat;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AppInfo.decimalOddsFormat, AppInfo.oddsFormat);
        settings.findViewById(R.id.reminders_row).performClick();
        MineTab.started(settings, ReminderActivity.class);
    }

    @Test
    public void logOutEndsTheSessionAndStartsTheAppAgainLoggedOut() throws Exception {
        MineTab.signIn(server, "kim@example.com");
        SettingsActivity settings = open(MineTab.open());
        View logout = settings.findViewById(R.id.logout_row);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logging out clears the logged-in flag and sets both the in-memory cookie and the stored
        // cookie to the empty string. MainActivity must carry FLAG_ACTIVITY_CLEAR_TASK, which
        // drops the activities of the signed-in session from the back stack.
        assertFalse(AppConfig.loggedIn);
        assertEquals("", AppInfo.cookie);
        assertEquals("", PreferenceStore.getInstance(settings).getLoginCookie());
        assertTrue((MineTab.started(settings, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        MineTab mine = MineTab.open();
        // A Mine tab opened after logout shows the logged-out name, and Settings then hides the
        // logout row as GONE rather than just invisible.
        assertEquals("Not logged in", mine.text(R.id.name));
        assertEquals(View.GONE, open(mine).findViewById(R.id.logout_row).getVisibility());
    }
}
