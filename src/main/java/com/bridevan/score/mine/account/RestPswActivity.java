/*
 * Lets a user request a password-reset email. The address is checked against a pattern on the main
 * thread, then a JSON body is posted on the network executor and the reply's code and message are
 * read there. The outcome returns to the main thread as a Handler message. On success a toast is
 * shown and the screen closes; on failure the progress overlay is hidden and the server's message
 * or a fallback is shown.
 */
package com.bridevan.score.mine.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;

import java.util.regex.Pattern;

import org.json.JSONObject;

import app.core.AppExecutors;
import app.base.AppInfo;
import app.net.ApiClient;

public class RestPswActivity extends YSBaseActivity {

    public EditText emailInput;
    public TextView submitView;
    public RelativeLayout progressLayout;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on the progress overlay are consumed without action
            if (v == submitView) {
                sendResetEmail();
            }
        }
    };
    /**
     * These are the message codes the worker posts and the handler switches on. As final fields
     * with constant initializers they are constant expressions, which lets them serve as case
     * labels.
     */
    public final int successMessage = 1;
    public final int failureMessage = 2;
    /**
     * Bound to the main looper so that toasts and view changes run on the UI thread, even though
     * the messages come from the network worker.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case successMessage: {
                    showToast("Success");
                    finish();
                    break;
                }
                case failureMessage: {
                    // Only the failure path hides the overlay; on success the screen is finished
                    // instead.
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
        imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
    }

    private void initViews() {
        emailInput = findViewById(R.id.email_input);
        submitView = findViewById(R.id.reset_submit);
        progressLayout = findViewById(R.id.loading_layout);
        submitView.setOnClickListener(clickListener);
        // Registering a listener makes the overlay clickable, so while it is visible it takes taps
        // meant for the form beneath.
        progressLayout.setOnClickListener(clickListener);
    }

    public final void sendResetEmail() {
        final String email = emailInput.getText().toString().trim();
        // The email must fully match this pattern, so a top-level domain of one letter or with
        // digits is refused and no request is sent.
        if (!Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}").matcher(email).matches()) {
            emailInput.setError("Please enter the correct email");
            emailInput.requestFocus();
            return;
        }
        hideKeyboard();
        progressLayout.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts at -1 so that an empty reply or any exception falls to the failure
                // branch.
                int code = -1;
                String errorMsg = null;

                try {
                    JSONObject bodyObject = new JSONObject();
                    bodyObject.put("email", email);
                    String response = ApiClient.getInstance().post(
                            AppInfo.baseUrl + "/api/user/send_email_for_reset_password", null,
                            bodyObject.toString());
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        code = object.optInt("code", -1);
                        // A missing message yields an empty string, which the fallback below
                        // replaces.
                        errorMsg = object.optString("message", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after both a normal return and an exception, so one message is posted
                    // and the overlay does not stay up after a request.
                    if (code == 0) {
                        handler.sendEmptyMessage(successMessage);
                    } else {
                        // For example, {"code":3} shows "Reset failed", while
                        // {"code":3,"message":"No such user"} shows that message as it is.
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "Reset failed" : errorMsg;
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
        // The layout must be set before initViews, whose lookups search it for the views.
        setContentView(R.layout.activity_reset_password);
        initViews();
    }
}
