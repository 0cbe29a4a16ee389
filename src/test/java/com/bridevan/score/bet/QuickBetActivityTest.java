/*
 * Drives QuickBetActivity and the BetDialogFragment it holds as betSheet, checking how the bet
 * sheet lists options, computes payouts, keeps the stake in range and posts a bet. Each test signs
 * in on a new StandInServer and opens the sheet as the Scores tab (AI) or a match screen (CUSTOM)
 * would. It then lays out the dialog's window so the option grid binds its cells. After confirm,
 * the tests read the balance the server holds through the shared State.User, and change that
 * record only while holding the server state's monitor.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.base.AppInfo;
import app.core.PreferenceStore;
import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.MineTab;
import stubs.server.StandInServer;
import stubs.server.State;

@RunWith(RobolectricTestRunner.class)
public class QuickBetActivityTest {
    private StandInServer server;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        MineTab.signIn(server, "bettor@example.com");
        // The server-side user record is kept so tests can read the balance after a bet and set it
        // directly.
        user = server.state().userByEmail("bettor@example.com");
        // the balance the app stored at login
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setUserWalletBalance(State.STARTING_BALANCE);
    }

    @After
    public void tearDown() {
        server.stop();
        // oddsFormat is a static on AppInfo and outlives the activity; without this reset, a test
        // that switches to decimal odds would leave that format for the next test.
        AppInfo.oddsFormat = AppInfo.americanOddsFormat;
    }

    /** Opens the sheet as the Scores tab (AI, market key) or a match screen (CUSTOM, market key, name) does. */
    static QuickBetActivity open(String id, String gameType, String marketKey, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickBetActivity.class)
                .putExtra("id", id).putExtra("gameType", gameType).putExtra("marketKey", marketKey);
        // Only the match screen sends a name. Without one, the sheet picks its own first option,
        // Metro Foxes in the AI test.
        if (name != null) intent.putExtra("name", name);
        QuickBetActivity activity = Robolectric.buildActivity(QuickBetActivity.class, intent).setup().get();
        StandIn.idle();
        return activity;
    }

    /** The sheet laid out as a frame would, so that the grid binds its cells. */
    static RecyclerView.ViewHolder cell(BetDialogFragment sheet, int position) {
        // Without a measure and layout pass, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null. Laying out again on each call also
        // rebinds cells after a click has changed the selection.
        Bets.layout(sheet.getDialog().getWindow().getDecorView(), 1600);
        return sheet.optionList.findViewHolderForAdapterPosition(position);
    }

    static TextView cellText(BetDialogFragment sheet, int position, int id) {
        return cell(sheet, position).itemView.findViewById(id);
    }

    static void click(BetDialogFragment sheet, int position) {
        cell(sheet, position).itemView.performClick();
    }

    @Test
    public void placesAnAiBetFromTheScoresTab() throws Exception {
        // The Scores tab is created and then paused, so it sits below the sheet's activity until
        // it is resumed after the sheet finishes.
        ActivityController<MainActivity> scores = Robolectric.buildActivity(MainActivity.class).setup().pause(); // under the sheet
        QuickBetActivity activity = open("5013", "AI", "h2h", null);
        BetDialogFragment sheet = activity.betSheet;
        assertEquals("1000", sheet.balanceText.getText().toString());
        assertTrue(sheet.aiRadio.isChecked());
        assertEquals(3, sheet.optionList.getAdapter().getItemCount());
        assertEquals("Moneyline: Metro Foxes", cellText(sheet, 0, R.id.D4).getText().toString());
        assertEquals("-150", cellText(sheet, 0, R.id.Q3).getText().toString());
        assertEquals("Total: Under 216.5", cellText(sheet, 2, R.id.D4).getText().toString());
        assertEquals("Metro Foxes", sheet.currentOption.selection);

        // Typing a stake moves the seek bar to the same value. At -150, a stake of 100 wins 100 ×
        // 100 / 150 = 66.67, and the payout shows 166: the stake plus the winnings with the
        // fraction dropped.
        sheet.amountEdit.setText("100");
        assertEquals(100, sheet.amountSeekBar.getProgress());
        assertEquals("166", sheet.payoutText.getText().toString());
        // Picking another option recomputes the payout from that option's price; the stake stays
        // 100.
        click(sheet, 2);
        assertEquals("195", sheet.payoutText.getText().toString());
        click(sheet, 0);
        assertEquals("166", sheet.payoutText.getText().toString());

        sheet.confirmButton.performClick();
        StandIn.idle();
        assertTrue(activity.isFinishing());
        // the prompt comes on the Scores tab, which resumes once the sheet's screen is gone
        scores.resume();
        // The success prompt must belong to the resumed Scores activity, not to the sheet's
        // finishing one.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(scores.get(), ((ContextWrapper) prompt.getContext()).getBaseContext());
        assertEquals("Success", shadowOf(prompt).getTitle().toString());
        assertEquals("+10 points", shadowOf(prompt).getMessage().toString());
        // The stake of 100 is taken from the starting 1000, and the 10 points announced in the
        // prompt are added.
        assertEquals(1000 - 100 + 10, user.balance);
    }

    @Test
    public void placesACustomBetFromTheMatchScreen() throws Exception {
        Bets.placed(5013, "h2h", "Metro Foxes", 0, -150, 10); // today's reward is taken
        QuickBetActivity activity = open("5013", "CUSTOM", "totals", "Over");
        BetDialogFragment sheet = activity.betSheet;
        assertTrue(sheet.customRadio.isChecked());
        // The custom grid has 12 cells. The positions checked fit three rows of four: a header row
        // of market names, then one row per team that starts with the team's name. So 7 is the
        // Over cell in Metro Foxes' row, and 10 is the spread cell in Prairie Storm's row.
        assertEquals(4 * 3, sheet.optionList.getAdapter().getItemCount());
        assertEquals("Moneyline", cellText(sheet, 1, R.id.D4).getText().toString());
        assertEquals("Total", cellText(sheet, 3, R.id.D4).getText().toString());
        assertEquals("Metro Foxes", cellText(sheet, 4, R.id.D4).getText().toString());
        assertEquals("Prairie Storm", cellText(sheet, 8, R.id.D4).getText().toString());
        assertEquals("O 216.5", cellText(sheet, 7, R.id.D4).getText().toString());
        // The name from the intent preselects Over. The stake starts at 10, and +105 on 10 wins
        // 10.5, so the payout shows 20 after the fraction is dropped.
        assertEquals("Over", sheet.currentOption.selection);
        assertEquals("10", sheet.amountEdit.getText().toString());
        assertEquals("20", sheet.payoutText.getText().toString()); // +105 on 10

        click(sheet, 10); // Prairie Storm on the spread
        assertEquals("+5.5", cellText(sheet, 10, R.id.D4).getText().toString());
        assertEquals("Prairie Storm", sheet.currentOption.selection);
        assertEquals("18", sheet.payoutText.getText().toString()); // -115 on 10
        // Switching to AI shows its three options; switching back to custom keeps the custom
        // choice made before.
        sheet.aiRadio.performClick();
        assertEquals(3, sheet.optionList.getAdapter().getItemCount());
        sheet.customRadio.performClick();
        assertEquals("Prairie Storm", sheet.currentOption.selection);

        sheet.confirmButton.performClick();
        StandIn.idle();
        // Unlike the AI bet, no prompt appears here, since the day's reward was already taken; a
        // toast reports the submission instead.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.o1);
        assertEquals("Submitted successfully! \nWaiting for match outcome.", toast.getText().toString());
        assertTrue(activity.isFinishing());
        // 1000, less 10 for the earlier bet, plus that bet's 10-point reward, less 10 for this
        // bet.
        assertEquals(1000 - 10 + 10 - 10, user.balance);
    }

    @Test
    public void theStakeStaysWithinTheBalance() throws Exception {
        QuickBetActivity activity = open("5013", "AI", "h2h", null);
        BetDialogFragment sheet = activity.betSheet;
        // From the starting stake of 10, plus makes 11 and minus twice makes 9. At 9, confirm is
        // disabled.
        sheet.getView().findViewById(R.id.u0).performClick();
        assertEquals("11", sheet.amountEdit.getText().toString());
        sheet.getView().findViewById(R.id.v0).performClick();
        sheet.getView().findViewById(R.id.v0).performClick();
        assertEquals("9", sheet.amountEdit.getText().toString());
        assertFalse(sheet.confirmButton.isEnabled());

        // An amount above the balance is clamped to 1000 in both the field and the seek bar, and
        // moving the bar writes back into the field. At -150, a stake of 300 wins 200, so the
        // payout is 500.
        sheet.amountEdit.setText("5000");
        assertEquals("1000", sheet.amountEdit.getText().toString());
        assertEquals(1000, sheet.amountSeekBar.getProgress());
        sheet.amountSeekBar.setProgress(300);
        assertEquals("300", sheet.amountEdit.getText().toString());
        assertEquals("500", sheet.payoutText.getText().toString());

        // holding plus steps up faster and faster until the finger is lifted
        sheet.amountEdit.setText("20");
        android.view.View plus = sheet.getView().findViewById(R.id.u0);
        // The long click starts the repeated steps, and the sleep gives them 300 ms of real time
        // before ACTION_UP stops them. The test asserts only that the stake passed 40, twice its
        // start, and that the field matches the amount.
        plus.performLongClick();
        Thread.sleep(300);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        StandIn.idle();
        assertTrue(sheet.amount > 40);
        assertEquals(String.valueOf(sheet.amount), sheet.amountEdit.getText().toString());

        // a stake under 10 sends nothing
        sheet.amountEdit.setText("5");
        // The click posts nothing: the server's balance stays 1000, and the button is still
        // enabled afterwards.
        sheet.confirmButton.performClick();
        StandIn.idle();
        assertEquals(1000, user.balance);
        assertTrue(sheet.confirmButton.isEnabled());

        // The click must end with the activity finishing.
        sheet.getView().findViewById(R.id.x).performClick();
        StandIn.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLowBalanceAFailedBetAndDecimalOdds() throws Exception {
        // Changes to the server's user record are made only while holding the state's monitor.
        synchronized (server.state()) {
            user.balance = 5;
        }
        // A balance of 5 is below the 10 that can be staked, so confirm is disabled and
        // relabelled.
        BetDialogFragment sheet = open("5013", "AI", "h2h", null).betSheet;
        assertEquals("5", sheet.balanceText.getText().toString());
        assertFalse(sheet.confirmButton.isEnabled());
        assertEquals("Insufficient balance", sheet.confirmButton.getText().toString());
        synchronized (server.state()) {
            user.balance = 1000;
        }

        // the session ran out: the server's message shows and the sheet stays, ready to try again
        QuickBetActivity activity = open("5013", "AI", "h2h", null);
        sheet = activity.betSheet;
        assertEquals("Confirm", sheet.confirmButton.getText().toString());
        String cookie = AppInfo.cookie;
        // An unknown session makes the server refuse the bet. The sheet shows the server's message
        // in a toast, stays open on an unfinished activity and re-enables confirm. The real cookie
        // is restored afterwards so that the next sheet loads.
        AppInfo.cookie = "session=expired";
        sheet.confirmButton.performClick();
        StandIn.idle();
        assertEquals("Please log in first", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.w4)).getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(sheet.isVisible());
        assertTrue(sheet.confirmButton.isEnabled());
        AppInfo.cookie = cookie;

        // an unknown match gives an empty sheet on which confirm sends nothing
        sheet = open("1", "AI", "", null).betSheet;
        // Match id "1" with an empty market key gives no options; confirm then posts nothing and
        // stays enabled.
        assertEquals(0, sheet.optionList.getAdapter().getItemCount());
        sheet.confirmButton.performClick();
        assertTrue(sheet.confirmButton.isEnabled());

        // With decimal odds, the -150 option is shown as 1.67, and a stake of 100 pays 100 × 1.67
        // = 167 rather than the 166 of the American display.
        AppInfo.oddsFormat = AppInfo.decimalOddsFormat;
        sheet = open("5013", "AI", "h2h", null).betSheet;
        assertEquals("1.67", cellText(sheet, 0, R.id.Q3).getText().toString());
        sheet.amountEdit.setText("100");
        assertEquals("167", sheet.payoutText.getText().toString());
    }
}
