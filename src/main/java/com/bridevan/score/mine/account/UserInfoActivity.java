/*
 * Lets the user change their avatar and nickname and sends each change to the server. For the
 * avatar, a picked image is decoded, scaled down to at most 1000 pixels a side and written as JPEG
 * to iconPath on the background executor. The main-thread handler then passes that file to an
 * external crop activity that writes back to the same path, and the cropped file is shown,
 * uploaded, and its returned URL saved through updateUserInfo. For the nickname, a dialog collects
 * the text and calls updateUserInfo directly. Results reach the main thread as handler messages,
 * and any successful update makes finish() return RESULT_OK.
 */
package com.bridevan.score.mine.account;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import app.net.ApiClient;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;

import app.base.AppInfo;

import app.core.AppExecutors;

import sports.feed.UserProfile;

public class UserInfoActivity extends YSBaseActivity {

    public RelativeLayout avatarLayout;
    public RelativeLayout nickLayout;
    public YSNetImageView avatarImage;
    public TextView nickText;

    /**
     * Loaded once in initViews and may be null; the nick dialog fills its field from it, but it is
     * not updated after a successful change.
     */
    public UserProfile userProfile;
    public View nickDialogView;
    public EditText nickInput;
    /**
     * Becomes true after any update, avatar or nick, that the server answers with code 0; finish()
     * reads it to choose the result.
     */
    public boolean changed;
    /**
     * Built by joining strings, so AppInfo.fileDir has to end in a separator; this one file is the
     * scaled copy, the crop input and output, and the upload source.
     */
    public final String iconPath = AppInfo.fileDir + "userIcon.jpg";

    /**
     * Overlay shown while a network call runs; only MSG_SHOW_MESSAGE hides it.
     */
    public RelativeLayout progressView;

    /**
     * What codes handled by the main-thread handler. MSG_SHOW_MESSAGE also carries the success toast
     * and always hides the progress view.
     */
    public final int MSG_FOCUS_INPUT = 1;
    public final int MSG_SHOW_MESSAGE = 2;
    public final int MSG_CROP_PICTURE = 3;

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_PICK with an image MIME type lets the user choose any picture; the result
            // arrives in pickImageLauncher.
            if (v == avatarLayout) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                pickImageLauncher.launch(intent);
            } else if (v == nickLayout) {
                showNickDialog();
            }
        }
    };

    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object rawResult) {
                    ActivityResult result = (ActivityResult) rawResult;
                    // A cancelled pick returns quietly, with no toast.
                    if (result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    Bitmap bitmap = null;
                    try {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri uri = intent.getData();
                            if (uri != null) {

                                // Reads through the content resolver because the picked item is a
                                // content URI, not a file path; a failed decode leaves bitmap
                                // null.
                                InputStream inputStream = getContentResolver().openInputStream(uri);
                                if (inputStream != null) {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success and after exceptions alike, so every pick that came
                        // back OK ends in either a failure toast or saveBitmap.
                        if (bitmap == null) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_MESSAGE;
                            msg.obj = "select picture failed";
                            handler.sendMessage(msg);
                        } else {
                            saveBitmap(bitmap);
                        }
                    }
                }
            });

        /**
         * Fits the bitmap inside 1000 by 1000, keeps its ratio and uses integer math. For
         * 4000x3000 the width check gives height 1000*3000/4000 = 750 and width 1000, which then
         * passes the height check. For 800x2000 only the height check fires, giving width
         * 1000*800/2000 = 400 and height 1000. Writes JPEG at quality 100 to iconPath, and the
         * finally block always posts MSG_CROP_PICTURE, even after a failure, which leaves the
         * handler to check whether the file exists.
         */
        public final void saveBitmap(Bitmap source) {
            AppExecutors.getInstance().backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        FileOutputStream outputStream = new FileOutputStream(iconPath);

                        int targetWidth = 1000;
                        int targetHeight = 1000;

                        int sourceWidth = source.getWidth();
                        int sourceHeight = source.getHeight();

                        boolean newDimens = false;
                        if (sourceWidth > targetWidth) {
                            sourceHeight = targetWidth * sourceHeight / sourceWidth;
                            sourceWidth = targetWidth;
                            newDimens = true;
                        }
                        // The height check uses the already reduced height, so a picture over both
                        // limits is scaled twice in the math: 2000x4000 becomes 1000x2000 and then
                        // 500x1000.
                        if (sourceHeight > targetHeight) {
                            sourceWidth = targetHeight * sourceWidth / sourceHeight;
                            sourceHeight = targetHeight;
                            newDimens = true;
                        }

                        Bitmap scaledSource = source;
                        if (newDimens) {
                            scaledSource = Bitmap.createScaledBitmap(source,
                                    sourceWidth, sourceHeight, true);
                            // The original is recycled only when a new scaled bitmap was made;
                            // otherwise scaledSource is the same object and gets recycled after
                            // writing.
                            source.recycle();
                        }
                        if (scaledSource.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                            outputStream.flush();
                        }
                        outputStream.close();
                        scaledSource.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(MSG_CROP_PICTURE);
                    }
                }
            });
        }

    /**
     * Reads back the file that the crop activity wrote through EXTRA_OUTPUT at iconPath. On
     * RESULT_OK with a decodable file it shows the bitmap and starts uploadAvatar; otherwise it
     * shows a failure toast. A cancelled crop returns with no toast.
     */
    public final ActivityResultLauncher cropImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object rawResult) {
                    ActivityResult result = (ActivityResult) rawResult;
                    if (result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    Bitmap bitmap = null;
                    try {
                        File imageFile = new File(iconPath);
                        InputStream inputStream = Files.newInputStream(imageFile.toPath());
                        if (inputStream != null) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            avatarImage.setImageBitmap(bitmap);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bitmap == null) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_MESSAGE;
                            msg.obj = "cut picture failed";
                            handler.sendMessage(msg);
                        } else {
                            uploadAvatar();
                        }
                    }
                }
            });

    /**
     * Work on the executors reaches the UI through this handler, which runs on the main looper.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FOCUS_INPUT:
                    // Sent 200 ms after the nick dialog is shown, so the input sits in a visible
                    // window before focus and the soft keyboard are requested.
                    nickInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nickInput, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case MSG_SHOW_MESSAGE:
                    progressView.setVisibility(View.INVISIBLE);
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    break;
                case MSG_CROP_PICTURE:
                    File targetPicture = new File(iconPath);
                    // saveBitmap posts this message even when writing failed, so the file existing
                    // is the only success test here.
                    if (!targetPicture.exists()) {
                        showToast("copy picture failed");
                    } else {
                        // getUriForFile needs a FileProvider declared with this package-based
                        // authority and a path that covers iconPath, or it throws; the URI is both
                        // the crop input and EXTRA_OUTPUT, so the crop overwrites the same file.
                        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                                getApplicationContext().getPackageName() + ".fileprovider",
                                new File(iconPath));
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("crop", "true");
                        // Asks for a square 1:1 crop scaled to 300 by 300 and written to the URI,
                        // not returned as data in the result intent.
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 300);
                        intent.putExtra("outputY", 300);
                        intent.putExtra("scale", true);
                        intent.putExtra("return-data", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        // The read and write grants let the crop app open and overwrite the
                        // FileProvider URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // A phone may have no app for this crop action; the user is told, as for a
                        // failed crop.
                        try {
                            cropImageLauncher.launch(intent);
                        } catch (ActivityNotFoundException e) {
                            showToast("cut picture failed");
                        }
                    }
                    break;
            }
        }
    };

    private void initViews() {
        avatarLayout = findViewById(R.id.U4);
        avatarLayout.setOnClickListener(clickListener);

        nickLayout = findViewById(R.id.W4);
        nickLayout.setOnClickListener(clickListener);

        avatarImage = findViewById(R.id.T4);

        nickText = findViewById(R.id.X4);

        progressView = findViewById(R.id.e2);
        // Registering the shared listener makes the overlay clickable, so it takes taps while
        // visible; onClick has no branch for it, so those taps do nothing.
        progressView.setOnClickListener(clickListener);

        //init user profile
        userProfile = UserManager.getInstance(this).loadUserInfo();
        // With no saved profile, both views keep what the layout gives them.
        if (userProfile != null) {
            nickText.setText(userProfile.userName);
            avatarImage.loadUrlWithDefaults(userProfile.userIcon);
        }

        changed = false;
    }

    /**
     * A null request is a no-op. The post runs on the network executor, and every outcome,
     * including parse errors, ends in one MSG_SHOW_MESSAGE message whose text is the success string,
     * the server message or the default failure text.
     */
    public final void updateUserInfo(JSONObject requestJson) {
        if (requestJson == null) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {

                String responseStr = null;
                // code stays -1 and errorMessage keeps its default when the post throws or returns
                // empty, which leads to the failure text; a reply with no "message" gives "",
                // which also falls back to "Change failed".
                int code = -1;
                String errorMessage = "Change failed";
                try {
                    responseStr = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/user/info", null,
                            requestJson.toString());
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseJson = new JSONObject(responseStr);
                        code = responseJson.optInt("code", -1);
                        errorMessage = responseJson.optString("message", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message message = new Message();
                    message.what = MSG_SHOW_MESSAGE;
                    if (code == 0) {
                        // changed is written here on the network thread and read later by finish()
                        // on the main thread.
                        changed = true;
                        message.obj = "Success";
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        message.obj = errorMessage;
                    } else {
                        message.obj = "Change failed";
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

    public final void uploadAvatar() {
        progressView.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String avatarUrl = null;
                try {
                    // Sends the file at iconPath; the new avatar URL is read from data.file_url,
                    // and a missing data object or field leaves it empty.
                    String responseStr = ApiClient.getInstance().uploadFile(
                            AppInfo.baseUrl + "/api/upload", null, iconPath);
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseJson = new JSONObject(responseStr);
                        if (responseJson.has("data")) {
                            JSONObject dataJson = responseJson.optJSONObject("data");
                            if (dataJson != null) {
                                avatarUrl = dataJson.optString("file_url", "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // On success no message is sent here, so the overlay stays visible;
                    // updateUserInfo takes over, and its own MSG_SHOW_MESSAGE hides the overlay
                    // and shows one final message for the whole avatar change.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        Message message = new Message();
                        message.what = MSG_SHOW_MESSAGE;
                        message.obj = "Upload failed";
                        handler.sendMessage(message);
                    } else {
                        try {
                            JSONObject requestJson = new JSONObject();
                            requestJson.put("userIcon", avatarUrl);
                            updateUserInfo(requestJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public final void showNickDialog() {
        // A new view and EditText are inflated for each dialog and nickInput is replaced each
        // time, so the focus message and the Confirm callback read the field from the latest call.
        nickDialogView = LayoutInflater.from(this).inflate(R.layout.u0, null);
        nickInput = nickDialogView.findViewById(R.id.D4);
        if (userProfile != null) {
            nickInput.setText(userProfile.userName);
            // Places the cursor after the current name.
            nickInput.setSelection(userProfile.userName.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit Nick")
                .setView(nickDialogView)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input that is empty after trimming is dropped with no message; otherwise
                        // the label shows the new nick at once, before the server answers, and
                        // keeps it whatever the result.
                        String nick = nickInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(nick)) {
                            nickText.setText(nick);
                            try {
                                JSONObject requestJson = new JSONObject();
                                requestJson.put("userName", nick);
                                updateUserInfo(requestJson);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the buttons after show(), hence this order; setAllCaps(false)
        // keeps the labels in the case given above.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

        handler.sendEmptyMessageDelayed(MSG_FOCUS_INPUT, 200);
    }

    @Override
    public void finish() {
        // RESULT_OK only if some update succeeded; otherwise the result stays as set before, which
        // by default is RESULT_CANCELED.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up views by id, so the content view must be set first.
        setContentView(R.layout.r);
        initViews();
    }
}
