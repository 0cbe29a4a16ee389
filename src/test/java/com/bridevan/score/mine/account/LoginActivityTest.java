package com.bridevan.score.mine.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.credentials.exceptions.GetCredentialCancellationException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.base.AppInfo;
import app.core.AppConfig;
import com.bridevan.score.GoogleSignInStandIn;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.MineTab;
import com.bridevan.score.web.YSWebviewActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    private Intent loginIntent;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        MineTab mine = MineTab.open();
        mine.view(R.id.login).performClick();
        loginIntent = MineTab.started(mine.main, LoginActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<LoginActivity> login() throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        // Idling lets the sheet fragment be added before sheet() reads it.
        StandIn.idle();
        return controller;
    }

    static AccountOptionsSheet sheet(LoginActivity activity) {
        // The sheet is assumed to be the first fragment in the manager.
        return (AccountOptionsSheet) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps Google and waits for its answer, which comes on the app's background executor: the screen closes or a dialog shows. */
    private LoginActivity chooseGoogle() throws InterruptedException {
        LoginActivity activity = login().get();
        // The dialog already shown is kept, so that a dialog left from an earlier call is not
        // taken as this call's answer.
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        sheet(activity).googleOption.performClick();
        // At most 250 idle rounds, ending early once the screen finishes or a new dialog shows;
        // running out of rounds does not fail here, the assertions after the call do.
        for (int i = 0; i < 250 && !activity.isFinishing() && ShadowAlertDialog.getLatestDialog() == before; i++) StandIn.idle();
        return activity;
    }

    @Test
    public void theSheetOpensEmailLoginSignUpAndThePolicyPagesOrClosesTheScreen() throws Exception {
        ActivityController<LoginActivity> controller = login();
        LoginActivity activity = controller.get();
        AccountOptionsSheet sheet = sheet(activity);
        // The first child of the Google option is its label.
        assertEquals("Continue with Google", ((TextView) sheet.googleOption.getChildAt(0)).getText().toString());
        sheet.privacyLink.performClick();
        assertEquals(AppConfig.privacyPolicyUrl, MineTab.started(activity, YSWebviewActivity.class).getStringExtra("url"));
        sheet.termsLink.performClick();
        assertEquals(AppConfig.termsOfUseUrl, MineTab.started(activity, YSWebviewActivity.class).getStringExtra("url"));
        sheet.emailLoginOption.performClick();
        MineTab.started(activity, EmailLoginActivity.class);
        // Once email login has been started, coming back to the login screen finishes it.
        controller.pause().resume();
        assertTrue(activity.isFinishing());

        activity = login().get();
        sheet(activity).signupOption.performClick();
        MineTab.started(activity, SignupActivity.class);
        activity = login().get();
        sheet(activity).notNowLink.performClick();
        assertTrue(activity.isFinishing());
        activity = login().get();
        sheet(activity).closeButton.performClick();
        // Closing needs an idle before the screen is finishing, so the finish runs from posted
        // work.
        StandIn.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInOpensASessionForTheDevicesAccount() throws Exception {
        GoogleSignInStandIn.register("kim.player@gmail.com");
        LoginActivity activity = chooseGoogle();
        assertEquals("Success", activity.toastText.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(AppConfig.loggedIn);
        // The regex keeps the word characters after "session=" and drops the rest, e.g.
        // "session=abc; Path=/" gives "abc", the server's token; the name is the local part of the
        // Google email.
        assertEquals("kim.player", server.state().userOfToken(AppInfo.cookie.replaceAll("session=(\\w+).*", "$1")).name);
    }

    @Test
    public void withoutAGoogleAccountTheNoAccountDialogShowsAndOtherErrorsSayOAuthFailed() throws Exception {
        // null registers no Google account on the device.
        GoogleSignInStandIn.register(null);
        LoginActivity activity = chooseGoogle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("No available Google account"));
        assertFalse(activity.isFinishing());
        // The dialog's positive button opens the system settings and closes the login screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        GoogleSignInStandIn.register("kim.player@gmail.com");
        // Any other credential error gives a toast starting "OAuth Failed" and a newline, closes
        // the screen and leaves the user logged out.
        GoogleSignInStandIn.error = new GetCredentialCancellationException("closed");
        activity = chooseGoogle();
        assertTrue(activity.toastText.getText().toString().startsWith("OAuth Failed\n"));
        assertTrue(activity.isFinishing());
        assertFalse(AppConfig.loggedIn);
    }
}
