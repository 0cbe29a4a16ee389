/*
 * Drives UserInfoActivity through Robolectric against a StandInServer started fresh for each test.
 * setUp signs a user in, taps the Mine tab's avatar, and builds the screen from the intent that
 * tap started. That same intent later carries the result back to the Mine tab. The tests rename
 * the user through the edit dialog, pick and crop an image that is then uploaded, and break each
 * step to check the toast that reports what failed.
 */
package com.bridevan.score.mine.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.MineTab;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private StandInServer server;
    private MineTab mine;
    private ShadowActivity.IntentForResult opened;
    private UserInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        MineTab.signIn(server, "kim@example.com");
        mine = MineTab.open();
        mine.view(R.id.avatar).performClick();
        // The captured intent is used twice: to build the screen here, and in the rename test to
        // hand the result back to the Mine tab's activity.
        opened = shadowOf(mine.main).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(UserInfoActivity.class, opened.intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the nickname dialog, types the name and confirms it. The title check makes sure the
     * latest dialog is the one this tap opened and not an older one.
     */
    private void renameTo(String nick) throws InterruptedException {
        screen.findViewById(R.id.W4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Edit Nick", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.D4)).setText(nick);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle();
    }

    /** Answers the screen's last request for a result (pick, crop). */
    private Intent answer(String action, Intent data) throws InterruptedException {
        // Takes the next activity the screen started, which must carry the given action, and
        // answers it with RESULT_OK and the given data. The request is returned so callers can
        // read its extras.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
        StandIn.idle();
        return request;
    }

    @Test
    public void aNewNicknameIsSavedAndShowsInTheMineHeader() throws Exception {
        assertEquals("kim", MineTab.text(screen.getWindow().getDecorView(), R.id.X4));
        renameTo("Kim Lee");
        assertEquals("Success", screen.toastText.getText().toString());
        assertEquals("Kim Lee", server.state().userByEmail("kim@example.com").name);

        // After a saved change, the finished screen reports RESULT_OK. Passing that result to the
        // Mine tab's activity and laying it out must refresh the header name.
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(mine.main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        MineTab.layout(mine.main);
        assertEquals("Kim Lee", mine.text(R.id.name));
    }

    @Test
    public void aPickedImageIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        screen.findViewById(R.id.U4).performClick();
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picked URI is served as a freshly encoded 1200×800 PNG, so the screen can read the
        // image when the pick is answered.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app on the phone crops: the user is told
        answer(Intent.ACTION_PICK, new Intent().setData(image));
        assertEquals("cut picture failed", screen.toastText.getText().toString());
        // Checking is turned off again so that the second pick's crop request starts and can be
        // answered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        screen.findViewById(R.id.U4).performClick();
        answer(Intent.ACTION_PICK, new Intent().setData(image));
        // The crop is answered with no data. Its output goes to the file-provider URI checked
        // next, and once it is answered and idled the upload has finished.
        Intent crop = answer("com.android.camera.action.CROP", null);
        assertEquals("content://com.bridevan.score.fileprovider/files/userIcon.jpg", crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        assertEquals("Success", screen.toastText.getText().toString());
        String icon = server.state().userByEmail("kim@example.com").icon;
        // The stored icon must be a URL under this server's upload path, and the bytes it serves
        // must equal the local file at iconPath, so the cropped file itself was sent.
        assertTrue(icon, icon.startsWith(server.baseUrl() + "/api/upload/"));
        try (InputStream in = new URL(icon).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(screen.iconPath)), in.readAllBytes());
        }
    }

    @Test
    public void aFailedPickUploadOrSaveShowsWhatFailed() throws Exception {
        screen.findViewById(R.id.U4).performClick();
        // A pick answered with an intent that has no data URI is reported as a selection failure.
        answer(Intent.ACTION_PICK, new Intent());
        assertEquals("select picture failed", screen.toastText.getText().toString());

        // A three-byte file gives uploadAvatar something to send. Stopping the server first makes
        // both the upload and the later rename fail.
        Files.write(Paths.get(screen.iconPath), new byte[]{1, 2, 3});
        server.stop();
        screen.uploadAvatar();
        StandIn.idle();
        assertEquals("Upload failed", screen.toastText.getText().toString());
        renameTo("Kim Lee");
        assertEquals("Change failed", screen.toastText.getText().toString());
        assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.e2).getVisibility());
        // With no change saved, the finished screen reports RESULT_CANCELED.
        screen.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
