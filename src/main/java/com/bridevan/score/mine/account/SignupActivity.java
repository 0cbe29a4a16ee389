/*
 * Creates an account from an email and a password. Input is validated on the main thread. The
 * email and the password, passed twice through DensityUtil.encode, are then posted to the register
 * endpoint on the network executor. postForToken hands any token to tokenCallback, which stores it
 * in authToken; both the worker's success check and the main-thread handler read that field. On
 * success the session is saved with the token, RESULT_OK is set and the screen closes; on failure
 * the overlay is hidden, a message is shown, and onDestroy clears any replies still queued.
 */
package com.bridevan.score.mine.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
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

import app.net2.TokenCallback;
import app.core.AppExecutors;
import app.base.AppInfo;
import app.net.ApiClient;
import util.DensityUtil;

public class SignupActivity extends YSBaseActivity {

    public EditText emailInput;
    public EditText passwordInput;
    public ImageView passwordToggle;
    public TextView submitView;
    public RelativeLayout progressLayout;
    /**
     * Mirrors whether the password is shown; initViews starts it at false and masks the field so
     * that the two agree.
     */
    public boolean passwordVisible;
    /**
     * Set only by tokenCallback. The worker checks it before posting success, and the handler
     * passes it to saveSession.
     */
    public String authToken;
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == passwordToggle) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.ic_password_visible);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.ic_password_hidden);
                }
                // Puts the cursor after the last character so that editing continues at the end
                // once the display mode changes.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            } else if (v == submitView) {
                attemptSignup();
            }
        }
    };
    public final TokenCallback tokenCallback = new TokenCallback() {
        @Override
        public void onToken(String token) {
            authToken = token;
        }
    };

    /**
     * These are the codes sent by the worker; being constant expressions, they can be case labels
     * in the handler.
     */
    public final int successMessage = 1;
    public final int failureMessage = 2;
    /**
     * Uses the main looper so that UI work runs on the UI thread when the worker posts a result.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply posted after onDestroy is dropped too, like the ones pending then.
            if (isDestroyed()) return;
            switch (msg.what) {
                case successMessage: {
                    progressLayout.setVisibility(View.INVISIBLE);
                    // authToken is known to be non-empty here, since the worker posts success only
                    // after checking it.
                    UserManager.getInstance(getApplicationContext()).saveSession(authToken);
                    showToast("Success");
                    // Tells a caller that started this screen for a result that registration
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                case failureMessage: {
                    progressLayout.setVisibility(View.INVISIBLE);
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    break;
                }
            }
        }
    };


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both inputs share one window token, so this closes the keyboard whichever field has
        // focus.
        imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
    }

    private void initViews() {
        emailInput = findViewById(R.id.email_input);
        passwordInput = findViewById(R.id.password_input);
        passwordToggle = findViewById(R.id.password_toggle);
        submitView = findViewById(R.id.signup_submit);
        progressLayout = findViewById(R.id.loading_layout);
        passwordToggle.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
        // A clickable overlay takes taps aimed at the form while a request is running.
        progressLayout.setOnClickListener(clickListener);
        passwordVisible = false;
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public final void attemptSignup() {
        final String email = emailInput.getText().toString().trim();
        if (!Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}").matcher(email).matches()) {
            emailInput.setError("Please enter the correct email");
            emailInput.requestFocus();
            return;
        }
        // Trimming means surrounding spaces don't count: "  abc12  " has length 5 and is refused.
        final String password = passwordInput.getText().toString().trim();
        int len = password.length();
        if (len < 6) {
            // An empty field asks for a password; lengths 1 to 5 get the minimum-length message.
            String error = len < 1 ? "Please enter password" : "Password must be at least 6 characters";
            passwordInput.setError(error);
            passwordInput.requestFocus();
            return;
        }
        hideKeyboard();
        progressLayout.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // These defaults send empty replies and exceptions to the failure branch.
                int code = -1;
                String errorMsg = null;

                try {
                    JSONObject bodyObject = new JSONObject();
                    bodyObject.put("email", email);
                    // The password is digested twice before it is sent
                    bodyObject.put("password", DensityUtil.encode(DensityUtil.encode(password)));
                    String response = ApiClient.getInstance().postForToken(
                            AppInfo.baseUrl + "/api/user/register", null,
                            bodyObject.toString(), tokenCallback);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        code = object.optInt("code", -1);
                        // An absent message becomes an empty string, which the fallback below
                        // replaces.
                        errorMsg = object.optString("message", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Success needs both a zero code and a token delivered by the callback
                    if (code == 0 && !TextUtils.isEmpty(authToken)) {
                        handler.sendEmptyMessage(successMessage);
                    } else {
                        // For example, {"code":0,"message":""} with no token delivered still fails
                        // and shows "Sign up failed".
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "Sign up failed" : errorMsg;
                        Message message = new Message();
                        message.what = failureMessage;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    }
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout first so that initViews can find its views.
        setContentView(R.layout.activity_signup);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so a reply queued before destruction is
        // never handled.
        handler.removeCallbacksAndMessages(null);
    }
}
