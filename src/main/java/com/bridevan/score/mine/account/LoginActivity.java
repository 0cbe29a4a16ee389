/*
 * Entry sign-in screen that opens AccountOptionsSheet as soon as it is created. Choosing Google
 * asks Credential Manager for a Google ID token and posts it to the Google login endpoint on the
 * network executor. Choosing email or signup starts that screen and sets finishOnResume, so this
 * activity closes when the user comes back to it. Results from background threads all go through
 * handler on the main looper, which shows the loading overlay, saves the session on success, and
 * otherwise shows an error or the no-account dialog. Most outcomes finish the activity, and
 * onDestroy drops any messages still queued.
 */
package com.bridevan.score.mine.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.UserManager;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import app.base.AppInfo;
import app.net.ApiClient;
import app.net2.TokenCallback;
import app.core.AppExecutors;
import app.core.ErrorLogger;

public class LoginActivity extends YSBaseActivity {

    private RelativeLayout loadingLayout;

    /**
     * Keeps the token that ApiClient reports during the login post; success is only reported when
     * it is non-empty.
     */
    private final TokenCallback tokenCallback = new TokenCallback() {
        @Override
        public void onToken(String token) {
            LoginActivity.this.token = token;
        }
    };
    private String token;

    /**
     * Codes handled by handler; every thread that reports an outcome sends one of them instead of
     * touching views directly.
     */
    private final int MSG_SUCCESS = 1;
    private final int MSG_LOGIN_FAILED = 2;

    private final int MSG_SHOW_LOADING = 3;
    private final int MSG_OAUTH_FAILED = 4;
    private final int MSG_NO_ACCOUNT = 5;

    /**
     * Receives the user's choice from the options sheet; dismissing it or choosing "not now" just
     * closes the screen.
     */
    private final AccountOptionsSheet.OptionListener accountListener = new AccountOptionsSheet.OptionListener() {
        @Override
        public void onGoogleLogin() {
            requestGoogleCredential();
        }

        @Override
        public void onEmailLogin() {
            Intent intent = new Intent(getApplicationContext(), EmailLoginActivity.class);
            startActivity(intent);
            // The started screen covers this one, and when it closes this activity resumes and
            // onResume finishes it.
            finishOnResume = true;
        }

        @Override
        public void onSignup() {
            Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
            startActivity(intent);
            finishOnResume = true;
        }

        @Override
        public void onNotNow() {
            // No setResult call is made, so the caller receives RESULT_CANCELED.
            finish();
        }

        @Override
        public void onDismissedWithoutAction() {
            finish();
        }
    };
    /**
     * Set only by the email and signup choices; checked in onResume.
     */
    private boolean finishOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none are handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishOnResume) finish();
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.login_loading);

        AccountOptionsSheet sheet = new AccountOptionsSheet();
        sheet.setListener(accountListener);
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS:
                    // Saves the token and starts the data sync, then returns RESULT_OK to the
                    // caller.
                    loadingLayout.setVisibility(View.INVISIBLE);
                    UserManager.getInstance(getApplicationContext()).saveSession(token);
                    showToast("Success");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case MSG_LOGIN_FAILED:
                    loadingLayout.setVisibility(View.INVISIBLE);
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    // A failed Google login closes the screen instead of offering a retry.
                    finish();
                    break;
                case MSG_SHOW_LOADING:
                    loadingLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_OAUTH_FAILED:
                    // Example: an error text "X" shows as "OAuth Failed" on one line and "X" on
                    // the next; a null or empty text shows only "OAuth Failed".
                    String error = msg.obj != null ? msg.obj.toString() : null;
                    if (TextUtils.isEmpty(error)) {
                        showToast("OAuth Failed");
                    } else {
                        showToast("OAuth Failed\n" + error);
                    }
                    finish();
                    break;
                case MSG_NO_ACCOUNT:
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage("No available Google account was found on this device. Please add or check whether your Google account has expired.")
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("Go to check", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the device's general settings screen rather than a
                                        // specific account page.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                        startActivity(intent);
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // Buttons exist only after show(), so their caps are turned off after the
                        // dialog is shown.
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    } catch (Exception e) {
                        // If building or showing the dialog throws, the error is logged and the
                        // screen stays open.
                        ErrorLogger.logException(e);
                    }
                    break;
            }
        }
    };

    /**
     * Only a custom credential whose type is the Google ID token type is accepted; any other
     * credential is reported as a failed login.
     */
    private void onCredentialReceived(Credential credential) {
        if (credential instanceof CustomCredential
                && credential.getType().equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
            CustomCredential googleCredential = (CustomCredential) credential;
            // Reads the ID token out of the credential's data bundle before it is sent to the
            // server.
            GoogleIdTokenCredential googleTokenCredential = GoogleIdTokenCredential.createFrom(googleCredential.getData());
            loginWithGoogleToken(googleTokenCredential.getIdToken());
        } else {
            Message msg = new Message();
            msg.what = MSG_LOGIN_FAILED;
            msg.obj = "Login Failed";
            handler.sendMessage(msg);
        }
    }

    private void loginWithGoogleToken(String idToken) {
        // The overlay is usually already visible from requestGoogleCredential; showing it again
        // does no harm.
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message = null;
                try {
                    JSONObject root = new JSONObject();
                    root.put("idToken", idToken);
                    String result = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/google_login", null, root.toString(), tokenCallback);
                    if (!TextUtils.isEmpty(result)) {
                        root = new JSONObject(result);
                        code = root.optInt("code", -1);
                        message = root.optString("message", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Same success rule as email sign-in: code 0 and a non-empty token, checked in
                    // finally so one message is always sent.
                    if (code == 0 && !TextUtils.isEmpty(token)) {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_LOGIN_FAILED;
                        msg.obj = !TextUtils.isEmpty(message) ? message : "Login Failed";
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    private void requestGoogleCredential() {
        // Shows the overlay while the account picker loads.
        handler.sendEmptyMessage(MSG_SHOW_LOADING);

            CredentialManager credentialManager = CredentialManager.create(this);

            // With authorized-account filtering off, every Google account on the device is
            // offered, not only accounts that have used this app before.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .build();

            // The request carries the single Google ID option, so only Google credentials are
            // looked up.
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            // Results arrive on the app's background executor, not the main thread, so all UI
            // changes go through the handler.
            credentialManager.getCredentialAsync(
                    this,
                    request,
                    new CancellationSignal(),
                    AppExecutors.getInstance().backgroundExecutor,
                    new CredentialManagerCallback() {
                        @Override
                        public void onResult(Object result) {
                            // The callback is raw, so the result and the error arrive as Object
                            // and are cast to their real types.
                            handleResult((GetCredentialResponse) result);
                        }

                        @Override
                        public void onError(Object error) {
                            handleError((GetCredentialException) error);
                        }

                        private void handleResult(GetCredentialResponse response) {
                            Credential credential = response.getCredential();
                            onCredentialReceived(credential);
                        }

                        private void handleError(GetCredentialException e) {
                            // Errors of type NoCredentialException open the no-account dialog.
                            // Other errors show their text and close the screen.
                            if (e instanceof NoCredentialException) {
                                handler.sendEmptyMessage(MSG_NO_ACCOUNT);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_OAUTH_FAILED;
                                // toString gives the exception class name and its message, which
                                // become the second line of the toast.
                                msg.obj = e.toString();
                                handler.sendMessage(msg);
                            }
                        }
                    }
            );
    }
}
