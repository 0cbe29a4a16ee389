/*
 * Email and password sign-in screen. The email is checked against a pattern and the password
 * against a minimum length on the main thread. Then the email and the twice-encoded password are
 * posted to the login endpoint on the network executor. ApiClient passes the session token to
 * tokenCallback, and success needs both code 0 and a non-empty token. The outcome reaches handler
 * on the main thread, which either saves the session through UserManager and finishes with
 * RESULT_OK, or hides the loading overlay and shows the error so the user can try again.
 */
package com.bridevan.score.mine.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.UserManager;

import java.util.regex.Pattern;

import org.json.JSONObject;

import app.base.AppInfo;
import app.net.ApiClient;
import app.net2.TokenCallback;
import util.DensityUtil;
import app.core.AppExecutors;

public class EmailLoginActivity extends YSBaseActivity {

    private EditText emailField;
    private EditText passwordField;
    private ImageView passwordToggle;
    private TextView forgotPasswordView;
    private TextView loginButton;
    private RelativeLayout loadingLayout;
    private boolean passwordVisible;
    /**
     * Written by tokenCallback during the post call, then read in the finally block and again when
     * MSG_SUCCESS is handled.
     */
    private String token;

    /**
     * One listener serves every clickable view and picks the branch by comparing the clicked
     * view's identity.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == passwordToggle) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordField.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.ic_password_visible);
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.ic_password_hidden);
                }
                // Puts the caret after the last character once the display mode has been switched.
                passwordField.setSelection(passwordField.getText().toString().length());
            } else if (v == loginButton) {
                attemptLogin();
            } else if (v == forgotPasswordView) {
                Intent intent = new Intent(EmailLoginActivity.this, RestPswActivity.class);
                startActivity(intent);
            }
        }
    };

    private final TokenCallback tokenCallback = new TokenCallback() {
        @Override
        public void onToken(String token) {
            EmailLoginActivity.this.token = token;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        initViews();
    }

    private void initViews() {
        actionBar.setTitle("Login to " + getString(R.string.app_name));
        emailField = findViewById(R.id.email_input);
        passwordField = findViewById(R.id.password_input);
        passwordToggle = findViewById(R.id.password_toggle);
        forgotPasswordView = findViewById(R.id.forgot_password);
        loginButton = findViewById(R.id.login_button);
        loadingLayout = findViewById(R.id.loading_layout);
        passwordToggle.setOnClickListener(clickListener);
        forgotPasswordView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        // Setting a listener makes the overlay clickable, so it consumes taps while visible;
        // onClick has no branch for it, so those taps do nothing.
        loadingLayout.setOnClickListener(clickListener);
        passwordVisible = false;
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        SpannableString spannableString = new SpannableString(forgotPasswordView.getText());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines the whole forgot-password text, from index 0 to its length.
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        forgotPasswordView.setText(spannableString);
    }

    private void attemptLogin() {
        String email = emailField.getText().toString().trim();
        String regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        boolean match = Pattern.compile(regex).matcher(email).matches();
        if (!match) {
            emailField.setError("Please enter the correct email");
            emailField.requestFocus();
            return;
        }
        // Trimmed, so "  abc  " counts as 3 characters.
        String password = passwordField.getText().toString().trim();
        int length = password.length();
        // Length 0 asks for a password; lengths 1 to 5 get the six-character message; 6 or more
        // goes on to the request.
        if (length < 6){
            if (length < 1) {
                passwordField.setError("Please enter password");
            } else {
                passwordField.setError("Password must be at least 6 characters");
            }
            passwordField.requestFocus();
            return;
        }
        // The keyboard is hidden and the overlay shown before the request, and the overlay stays
        // up until handler gets a result.
        hideKeyboard();
        loadingLayout.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts at -1, so an exception or an empty response ends in the failure branch.
                int code = -1;
                String message = null;
                try {
                    JSONObject root = new JSONObject();
                    root.put("email", email);
                    // The password is encoded twice before it is sent
                    root.put("password", DensityUtil.encode(DensityUtil.encode(password)));
                    String result = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/user/login", null, root.toString(), tokenCallback);
                    if (!TextUtils.isEmpty(result)) {
                        root = new JSONObject(result);
                        code = root.optInt("code", -1);
                        // An absent message reads as "", which later falls back to "Login failed".
                        message = root.optString("message", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so exactly one message goes to handler whatever happened;
                    // code 0 without a token still counts as failure.
                    if (code == 0 && !TextUtils.isEmpty(token)) {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_FAILURE;
                        msg.obj = !TextUtils.isEmpty(message) ? message : "Login failed";
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Uses the email field's window token; both input fields share that window.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
    }

    /**
     * Message codes understood only by this handler.
     */
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAILURE = 2;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS:
                    loadingLayout.setVisibility(View.INVISIBLE);
                    // Saves the token and starts the data sync before the screen returns RESULT_OK
                    // to whoever started it.
                    UserManager.getInstance(getApplicationContext()).saveSession(token);
                    showToast("Success");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case MSG_FAILURE:
                    // Unlike success, failure leaves the screen open with the fields filled so the
                    // user can retry.
                    loadingLayout.setVisibility(View.INVISIBLE);
                    if (msg.obj != null) showToast(msg.obj.toString());
                    break;
            }
        }
    };
}
