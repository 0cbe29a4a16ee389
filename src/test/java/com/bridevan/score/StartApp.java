/*
 * Under Robolectric, with native graphics and a 360x640dp xhdpi screen, starts the StandInServer
 * and registers GoogleSignInStandIn with a device account. It then launches MainActivity and waits
 * for its background work. The decor view is measured and laid out at 720x1280 px, and the visible
 * texts are printed depth first. The same view is drawn into a PNG; the finally block stops the
 * server even when a step throws.
 */
package com.bridevan.score;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StandInServer;

/**
 * The README's start command (not a test): the stand-in server, then MainActivity in Robolectric;
 * prints the texts on the screen and writes target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.start();
        GoogleSignInStandIn.register("player@gmail.com"); // the device's Google account: Google's service isn't here
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StandIn.idle();
            View root = activity.getWindow().getDecorView();
            // 720x1280 px is the configured 360x640dp at xhdpi's density of 2.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Server: " + server.baseUrl() + "\nOn screen:" + texts);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The output root comes from the buildDir system property and defaults to "target".
            File file = new File(System.getProperty("buildDir", "target") + "/screenshots/main.png");
            // Creates the screenshots directory if it does not exist yet.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views add nothing, so the printout lists only shown strings.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
