/*
 * Zoomable photo view that loads a URL through Glide, with one image serving as both placeholder
 * and error fallback. Unlike YSNetImageView, it sends the URL unchanged and sets no size override.
 */
package cn.quademex.common.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import com.bridevan.score.R;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class YSPhotoView extends PhotoView {
    public YSPhotoView(Context context) {
        super(context);
    }

    public YSPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YSPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 加载网络图片
     */
    public void loadUrl(String url) {
        // Uses the shared placeholder drawable for both loading and failure.
        loadUrlWithPlaceholder(url, R.drawable.image_placeholder);
    }

    /**
     * 加载网络图片
     */
    public void loadUrlWithPlaceholder(String url, int placeHolder) {
        Glide.with(this)
                .load(url)
                .error(placeHolder)
                .placeholder(placeHolder).into(this);
    }
}
