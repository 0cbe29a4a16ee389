/*
 * Loads remote images into the YSImageView through Glide, so loaded drawables pass through
 * YSImageView's setImageDrawable and get its circle or rounded rendering. Each load first works
 * out the view's size from its layout params or its measurement. The width picks a size suffix for
 * matching URLs, and Glide is asked for that exact size. One path hands the result straight to the
 * view; another uses a custom target that also passes a BitmapDrawable's bitmap to an
 * ImageLoadCallback.
 */
package cn.quademex.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bridevan.score.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 封装加载网络图片的组件
 *
 */
public class YSNetImageView extends YSImageView {

    public YSNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YSNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rounds the width up to 200, 400 or 800: 150 gives "_w200" and 500 gives "_w800", while 0 or
     * anything above 800 gives no suffix.
     */
    public static String getSizeSuffix(int width) {
        if (width < 1) {
            return "";
        }

        if (width <= 200) {
            return "_w" + "200";
        } else if (width <= 400) {
            return "_w" + "400";
        } else if (width <= 800) {
            return "_w" + "800";
        } else {
            return "";
        }
    }

    /**
     * Empty input gives an empty string. Only URLs containing the marker string get the size
     * suffix; all others are returned unchanged.
     */
    public static String buildUrl(String url, int width) {
        if(TextUtils.isEmpty(url)) {
            return "";
        }

        if (url.contains("images.cdn.example")) {
            return url + getSizeSuffix(width);
        }else{
            return url;
        }
    }

    public interface ImageLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Explicit layout sizes come first. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are below 1, so
     * they fall back to the measured size, which is 0 before the first measure pass.
     */
    public int[] getViewRealitySize() {
        int[] size = {0, 0};
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            size[0] = layoutParams.width;
            size[1] = layoutParams.height;
        }
        if (size[0] < 1) {
            size[0] = getMeasuredWidth();
        }
        if (size[1] < 1) {
            size[1] = getMeasuredHeight();
        }
        return size;
    }

    /**
     * 加载网络图片
     */
    public void loadUrl(String url){
        loadUrlWithFallback(url, 0);
    }

    /**
     * 加载网络图片
     */
    public void loadUrlWithFallback(String url, int fallback){
        loadUrlWithPlaceholderAndError(url, fallback, fallback);
    }

    /**
     * 加载网络图片
     */
    public void loadUrlWithPlaceholderAndError(String url, int placeHolder, int errorHolder) {
        // Integer.MIN_VALUE is Glide's original-size value and is kept unless both sides are
        // known. A 300x0 result keeps the original size but still asks buildUrl for the "_w400"
        // variant.
        int customWidth = Integer.MIN_VALUE;
        int customHeight = Integer.MIN_VALUE;
        int[] varSize = getViewRealitySize();
        if (varSize[0] > 0 && varSize[1] > 0) {
            customWidth = varSize[0];
            customHeight = varSize[1];
        }

        Glide.with(this)
                .asDrawable()
                .load(buildUrl(url, varSize[0]))
                .dontAnimate()
                .override(customWidth, customHeight)
                .placeholder(placeHolder)
                .error(errorHolder)
                .transition(new DrawableTransitionOptions())
                .into(this);
    }

    /**
     * 加载网络图片
     * @param url 图片地址
     */
    public void loadUrlWithDefaults(String url) {
        loadUrlWithListener(url, R.drawable.image_placeholder, null);
    }

    /**
     * 加载网络图片
     * @param url 图片地址
     * @param placeHolder 占位图片id
     */
    public void loadUrlWithPlaceholder(String url, int placeHolder) {
        loadUrlWithListener(url, placeHolder, null);
    }

    /**
     * 加载网络图片
     * @param url 图片地址
     * @param placeHolder 占位图片id
     * @param imageLoadCallback 回调，非空时通过自定义Target加载
     */
    public void loadUrlWithListener(String url, int placeHolder, final ImageLoadCallback imageLoadCallback) {
        try {
            int customWidth = Integer.MIN_VALUE;
            int customHeight = Integer.MIN_VALUE;
            int[] varSize = getViewRealitySize();
            if (varSize[0] > 0 && varSize[1] > 0) {
                customWidth = varSize[0];
                customHeight = varSize[1];
            }

            // The placeholder also serves as the error image here.
            RequestBuilder requestBuilder = Glide.with(this)
                    .asDrawable()
                    .load(buildUrl(url, varSize[0]))
                    .error(placeHolder)
                    .placeholder(placeHolder)
                    .override(customWidth, customHeight);

            if (imageLoadCallback == null){ //若不需要回调，则直接加载到当前View
                requestBuilder.into(YSNetImageView.this);
            }else{ // 如果需要回调，则用下面这种方式
                requestBuilder.into(new CustomTarget() {
                    // Shows the placeholder directly, since a custom target does not draw into the
                    // view by itself.
                    @Override
                    public void onLoadStarted(final Drawable placeHolder) {
                        super.onLoadStarted(placeHolder);

                        YSNetImageView.this.setImageDrawable(placeHolder);
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onDrawableReady((Drawable) resource, transition);
                    }

                    // Nothing happens on clear, so the view keeps the last drawable set.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    // The drawable is set before the callback runs, so the view already shows it.
                    // Drawables that are not BitmapDrawables are shown but never reported to the
                    // callback.
                    public void onDrawableReady(final Drawable resource, final Transition transition) {
                        YSNetImageView.this.setImageDrawable(resource);

                        if (resource instanceof BitmapDrawable) {
                            imageLoadCallback.onBitmapLoaded(((BitmapDrawable) resource).getBitmap());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
