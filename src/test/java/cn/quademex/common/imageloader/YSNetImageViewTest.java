/*
 * Runs Robolectric checks on YSNetImageView. One test writes a PNG to the cache directory, loads
 * it through loadUrlWithListener, and polls the main looper until the listener receives the
 * bitmap. The other draws the view into a 40x40 bitmap with centre() after each image change in
 * display mode 2, and reads the middle pixel.
 */
package cn.quademex.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class YSNetImageViewTest {
    @Test
    public void aCallbackIsToldOfTheLoadedBitmap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = new File(context.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 8x6 image, so a width of 8 identifies the loaded bitmap.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        YSNetImageView view = new YSNetImageView(context, null);
        Bitmap[] loaded = new Bitmap[1];
        view.loadUrlWithListener(png.getPath(), 0, bitmap -> loaded[0] = bitmap);
        // At most 500 rounds of 10 ms, about five seconds. Idling the main looper in each round
        // lets posted result callbacks run.
        for (int i = 0; i < 500 && loaded[0] == null; i++) { // Glide decodes on its own threads
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, loaded[0].getWidth());
        // The listener receives the same Bitmap object that the view displays.
        assertSame(loaded[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** The colour at the centre of the view, drawn as the screen draws it. */
    static int centre(YSNetImageView view) {
        Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(20, 20);
    }

    /**
     * Native graphics mode makes draw() produce real pixels, which centre() reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCircleShowsWhatWasSetLast() {
        YSNetImageView view = new YSNetImageView(RuntimeEnvironment.getApplication(), null);
        view.setDisplayMode(2);
        // Laid out at 40x40 to match centre()'s bitmap, so pixel (20, 20) is the view's middle.
        view.layout(0, 0, 40, 40);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);
        assertEquals(Color.RED, centre(view));
        view.setImageResource(-1); // the placeholder
        // Resource id -1 shows a solid 0xFFE3E6EB at the centre in place of the earlier red
        // bitmap.
        assertEquals(0xFFE3E6EB, centre(view));
        view.setImageBitmap(red);
        view.setImageDrawable(null);
        // A null drawable leaves the centre transparent (0), so the earlier bitmap is no longer
        // drawn.
        assertEquals(0, centre(view));
        GradientDrawable shape = new GradientDrawable(); // a shape without a size
        shape.setColor(Color.BLUE);
        view.setImageDrawable(shape);
        // A drawable with no intrinsic size still fills the centre with its colour.
        assertEquals(Color.BLUE, centre(view));
    }
}
