/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (artifact com.github.chrisbanes:PhotoView),
 * which no reachable registry serves. The app's YSPhotoView calls only its constructors (no zoom or
 * scale methods), so this is an image view with those constructors and no zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
}
