package cn.quademex.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class YSNetImageViewTest {
    @Test
    public void aCallbackIsToldOfTheLoadedBitmap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = new File(context.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        YSNetImageView view = new YSNetImageView(context, null);
        Bitmap[] loaded = new Bitmap[1];
        view.loadUrlWithListener(png.getPath(), 0, bitmap -> loaded[0] = bitmap);
        for (int i = 0; i < 500 && loaded[0] == null; i++) { // Glide decodes on its own threads
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, loaded[0].getWidth());
        assertSame(loaded[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
