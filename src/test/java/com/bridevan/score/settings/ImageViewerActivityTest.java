/*
 * Drives the image viewer under Robolectric. It is started with a list of two picture strings and
 * a position extra, and the test checks the pager's item count and current page. It then takes the
 * photo view for that page from the pager's inner RecyclerView and feeds it synthetic taps through
 * tap. Two taps 100 ms apart toggle the scale to 2 and back to 1, and a single tap after the main
 * looper has idled ends with the activity finishing.
 */
package com.bridevan.score.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import cn.quademex.common.imageloader.YSPhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    /**
     * The down and up events take their times from at rather than from the clock, so callers set
     * the gap between taps exactly. Each tap lasts 40 ms and lands at (50, 50).
     */
    static void tap(YSPhotoView view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void thePicturesShowFromTheGivenOneZoomOnADoubleTapAndATapCloses() {
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("https://example.com/a.png", "https://example.com/b.png"));
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putStringArrayListExtra("pictures", pictures).putExtra("position", 1)).setup().get();
        assertEquals(2, activity.pager.getAdapter().getItemCount());
        assertEquals(1, activity.pager.getCurrentItem());
        // The pager's first child is cast to RecyclerView. The view holder at adapter position 1
        // is the page picked by the position extra.
        YSPhotoView photo = (YSPhotoView) ((RecyclerView) activity.pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView;

        long t = SystemClock.uptimeMillis();
        tap(photo, t);
        tap(photo, t + 100);
        assertEquals(2f, photo.getScale(), 0.01f);
        tap(photo, t + 1000);
        tap(photo, t + 1100);
        assertEquals(1f, photo.getScale(), 0.01f);

        // idleFor moves the Robolectric clock on by one second and runs what is due, so the next
        // tap, stamped with the new uptimeMillis, comes well after the last pair. The second idle
        // lets the close caused by that single tap take effect before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(photo, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
