package com.bridevan.score.mine.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.base.AppInfo;
import app.core.AppConfig;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.MineTab;
import com.bridevan.score.mine.UserManager;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {
    private StandInServer server;
    /**
     * Every LoginActivity is built from this same intent, so it gets the extras a real tap gives
     * it.
     */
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

    /** The screen that the login sheet's second (email login) or third (sign-up) option opens. */
    private <T extends Activity> T open(int option, Class<T> screen) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        AccountOptionsSheet sheet = LoginActivityTest.sheet(login);
        (option == 2 ? sheet.emailLoginOption : sheet.signupOption).performClick();
        // startedScreen builds the screen from the intent the click started and waits for its
        // delayed tab setup.
        return MineTab.startedScreen(login, screen).get();
    }

    private static <T extends Activity> T submit(T screen, String email, String password, int button) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.email_input)).setText(email);
        // The reset calls pass null, so only the email field is filled.
        if (password != null) ((EditText) screen.findViewById(R.id.password_input)).setText(password);
        screen.findViewById(button).performClick();
        StandIn.idle();
        return screen;
    }

    private static String error(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError().toString();
    }

    @Test
    public void signUpThenLogInWithTheSamePasswordOpensASession() throws Exception {
        SignupActivity signup = submit(open(3, SignupActivity.class), "lee@example.com", "secret12", R.id.signup_submit);
        assertEquals("Success", signup.toastText.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        // A sign-up leaves the user logged in with a cookie of the form "session=...", and the
        // screen ends with RESULT_OK.
        assertTrue(signup.isFinishing() && AppConfig.loggedIn && AppInfo.cookie.startsWith("session="));

        // Logging out first makes the email login start from a signed-out state.
        UserManager.getInstance(signup).logout();
        EmailLoginActivity emailLogin = open(2, EmailLoginActivity.class);
        submit(emailLogin, "lee@example.com", "secret12", R.id.login_button);
        assertEquals("Success", emailLogin.toastText.getText().toString());
        assertTrue(emailLogin.isFinishing() && AppConfig.loggedIn);
    }

    @Test
    public void theFieldChecksStopBadInputBeforeAnyRequest() throws Exception {
        EmailLoginActivity emailLogin = submit(open(2, EmailLoginActivity.class), "lee@example", "secret12", R.id.login_button);
        assertEquals("Please enter the correct email", error(emailLogin, R.id.email_input));
        // "lee@example" failed the email check; ".online" passes it, so the empty password is what
        // gets checked next.
        submit(emailLogin, "lee@example.online", "", R.id.login_button); // a longer top-level domain passes
        assertEquals("Please enter password", error(emailLogin, R.id.password_input));
        submit(emailLogin, "lee@example.com", "abc", R.id.login_button);
        assertEquals("Password must be at least 6 characters", error(emailLogin, R.id.password_input));
        // None of the three failed checks showed a toast, since no request was made.
        assertNull(emailLogin.toastText);

        // The padded " abc  " is still under six characters, and no account is created for the
        // email.
        SignupActivity signup = submit(open(3, SignupActivity.class), "lee@example.online", " abc  ", R.id.signup_submit);
        assertEquals("Password must be at least 6 characters", error(signup, R.id.password_input));
        assertNull(server.state().userByEmail("lee@example.online"));
    }

    @Test
    public void aWrongPasswordATakenEmailOrAFailedRequestShowsTheReasonAndStays() throws Exception {
        // The first sign-up succeeds and is logged out, so the second one with the same email is
        // refused by the server.
        UserManager.getInstance(submit(open(3, SignupActivity.class), "lee@example.com", "secret12", R.id.signup_submit)).logout();
        SignupActivity signup = submit(open(3, SignupActivity.class), "lee@example.com", "secret12", R.id.signup_submit);
        assertEquals("Email already registered", signup.toastText.getText().toString());
        // secret13 is not the registered secret12.
        EmailLoginActivity emailLogin = submit(open(2, EmailLoginActivity.class), "lee@example.com", "secret13", R.id.login_button);
        assertEquals("Incorrect email or password", emailLogin.toastText.getText().toString());
        assertFalse(emailLogin.isFinishing());
        assertFalse(AppConfig.loggedIn);

        // With the server down the login request fails; the loading layout is hidden again
        // (INVISIBLE) and the reason shows.
        server.stop();
        submit(emailLogin, "lee@example.com", "secret12", R.id.login_button);
        assertEquals("Login failed", emailLogin.toastText.getText().toString());
        assertEquals(View.INVISIBLE, emailLogin.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void passwordResetSendsTheEmailOfAKnownAccountOnly() throws Exception {
        StandIn.login(server, "lee@example.com");
        EmailLoginActivity emailLogin = open(2, EmailLoginActivity.class);
        emailLogin.findViewById(R.id.forgot_password).performClick();
        RestPswActivity reset = submit(MineTab.startedScreen(emailLogin, RestPswActivity.class).get(), "lee@example", null, R.id.reset_submit);
        assertEquals("Please enter the correct email", error(reset, R.id.email_input));
        // The email is well formed, so the request goes out and the server's refusal shows while
        // the screen stays open.
        submit(reset, "kim@example.online", null, R.id.reset_submit);
        assertEquals("No account uses this email", reset.toastText.getText().toString());
        assertFalse(reset.isFinishing());
        server.stop();
        submit(reset, "lee@example.com", null, R.id.reset_submit);
        assertEquals("Reset failed", reset.toastText.getText().toString());

        // The new server knows no users, so lee is logged in again before the reset can succeed
        // and close the screen.
        server = StandIn.start();
        StandIn.login(server, "lee@example.com");
        submit(reset, "lee@example.com", null, R.id.reset_submit);
        assertEquals("Success", reset.toastText.getText().toString());
        assertTrue(reset.isFinishing());
    }
}
