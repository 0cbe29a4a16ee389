/*
 * Draws an image in one of three ways: as a plain ImageView would, clipped to a circle with an
 * optional border, or clipped to a rounded rectangle with all four corners or only the flagged
 * ones rounded. The image setters keep the current image as a Bitmap in sourceBitmap and call
 * refreshRender. refreshRender builds the circle shader, paints and radius, or the clip rectangle,
 * from that bitmap and the view size, and onDraw uses that state. refreshRender also runs on size
 * changes, so the shapes follow layout.
 */
package cn.quademex.common.imageloader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bridevan.score.R;

/**
 * 图片View，支持原生模式，圆角模式，圆形模式
 *
 */
public class YSImageView extends AppCompatImageView {
    public Bitmap sourceBitmap;
    public BitmapShader shader;// 图像填充
    public int displayMode = 1; // 显示模式：1 : 原生模式，2 : 圆形模式，3: 圆角模式
    public int bitmapWidth;// 图像原始宽度
    public int bitmapHeight;// 图像原始高度
    public final RectF rect = new RectF(); // 图片显示的矩形区域
    public final Matrix matrix = new Matrix();// 图片显示的矩阵对象
    public final Paint paint = new Paint(); // 画笔
    public final Paint borderPaint = new Paint(); //边缘画笔
    public float radius; // 半径，圆形模式下使用
    public final Path path = new Path();

    // 圆角像素的左上右下
    public boolean roundTopLeft;
    public boolean roundTopRight;
    public boolean roundBottomLeft;
    public boolean roundBottomRight;

    /**
     * Reset to 0 by the bitmap, drawable and URI setters. -1 shows the placeholder over a light
     * gray fill, -2 loads nothing, and a repeated id is ignored by setImageResource.
     */
    public int imageResId = 0;
    /**
     * refreshRender builds nothing until readAttributes sets this, so the first full render comes
     * from onSizeChanged or a later image setter.
     */
    public boolean initialized = false;

    public int borderColor = -1;//圆形时，边缘颜色
    public int borderWidth = 0; //圆形时，边缘宽度
    public int roundedPixel = 16; //圆角像素
    public float ratio = -1;

    public YSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Applies attributes through the same setters code would use, so a non-1 displayMode also
     * switches the scale type to CENTER_CROP.
     */
    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.YSImageView);
            setDisplayMode(ta.getInt(R.styleable.YSImageView_displayMode, 1));
            setImageRoundedPixel(ta.getInt(R.styleable.YSImageView_roundedPixel, 16));
            int width = (int) ta.getDimension(R.styleable.YSImageView_borderWidth, 0);
            setBorder(ta.getColor(R.styleable.YSImageView_borderColor, Color.WHITE), width);
            ratio = ta.getFloat(R.styleable.YSImageView_ratio, -1);
            ta.recycle();
        }

        initialized = true;
    }

    /**
     * Drawable转换成Bitmap
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        // Returns null for null input and the drawable's own bitmap for a BitmapDrawable; any
        // other drawable is painted into a new ARGB_8888 bitmap. If memory runs out the result is
        // null, which leaves circle mode without a shader.
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = null;
        try {
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                // A drawable with no intrinsic size (-1), such as a ColorDrawable or a shape
                // without a size, is painted into a 1×1 bitmap.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap
                        .createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 判断是否为指定的显示类型
     */
    public final boolean isDisplayMode(int displayMode) {
        return this.displayMode == displayMode;
    }

    /**
     * 设置圆形边缘的颜色、宽度
     */
    public void setBorder(int borderColor, int widthPixel) {
        this.borderColor = borderColor;
        this.borderWidth = widthPixel;
    }

    /**
     * 设置需要圆角的像素
     * @param topLeft 左上角
     * @param topRight 右上角
     * @param bottomLeft 左下角
     * @param bottomRight 右下角
     */
    public void setRoundCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.roundTopLeft = topLeft;
        this.roundTopRight = topRight;
        this.roundBottomLeft = bottomLeft;
        this.roundBottomRight = bottomRight;

        refreshRender();
    }

    /**
     * 获取图片的bitmap
     */
    public Bitmap getImageBitmap() {
        return sourceBitmap;
    }

    /**
     * 刷新渲染
     */
    public final void refreshRender() {
        // Mode 1 without corner flags needs no render state and no redraw. Any other mode, or any
        // corner flag, goes through here. The clip rectangle is only resized on this path, once a
        // bitmap is present.
        if (displayMode != 1 || roundTopLeft | roundTopRight | roundBottomLeft | roundBottomRight) {
            if (!initialized || sourceBitmap == null) {
                // Without a bitmap the circle keeps no shader, so an earlier image is not drawn.
                shader = null;
                return;
            }
            try {
                int width = getWidth();
                int height = getHeight();
                if (displayMode == 2) {
                    bitmapWidth = sourceBitmap.getWidth();
                    bitmapHeight = sourceBitmap.getHeight();
                    shader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
                    paint.setAntiAlias(true);
                    paint.setShader(shader);

                    //初始化边缘画笔
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setAntiAlias(true);
                    borderPaint.setColor(borderColor);
                    borderPaint.setStrokeWidth(borderWidth);

                    // The radius leaves room for the border: a 100x80 view with a 4px border gives
                    // min(96/2, 76/2) = 38, with integer division done before the value becomes a
                    // float.
                    radius = Math.min((width - borderWidth) / 2, (height - borderWidth) / 2);
                    updateShaderMatrix(width, height);
                } else if (displayMode == 3 || roundTopLeft || roundTopRight || roundBottomLeft || roundBottomRight) {
                    //画矩形
                    rect.set(0, 0, width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate();
        }
    }

    /**
     * 更新渲染的矩阵
     *
     * @param viewWidth  View的宽度
     * @param viewHeight View的高度
     */
    public final void updateShaderMatrix(int viewWidth, int viewHeight) {
        float scale;
        matrix.set(null);
        // Cross-multiplying compares aspect ratios to find the scale at which the bitmap covers
        // the view. A 400x200 bitmap in a 100x100 view gives 40000 > 20000, so scale = 100/200 =
        // 0.5 and the bitmap becomes 200x100, filling the height and overflowing the width.
        if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
            scale = viewHeight / (float) bitmapHeight;
        } else {
            scale = viewWidth / (float) bitmapWidth;
        }
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // A recycled bitmap can't be drawn, so the whole draw is skipped for images set by
            // bitmap, drawable or URI.
            if (imageResId == 0 && sourceBitmap != null && sourceBitmap.isRecycled())
                return;

            // -1 marks the placeholder load; the gray fill sits behind whatever is drawn next.
            if (imageResId == -1) {
                canvas.drawColor(Color.rgb(238, 238, 238));
            }

            if (isDisplayMode(2)) {
                paint.setAntiAlias(true);
                paint.setShader(shader);
                int dx = getWidth() / 2;
                int dy = getHeight() / 2;
                // With no shader, as before a bitmap arrives, only the border ring can be drawn.
                // The stroke uses the same radius, so it straddles the circle's edge.
                if (shader != null)
                    canvas.drawCircle(dx, dy, radius, paint);

                if(borderWidth != 0)
                    canvas.drawCircle(dx, dy, radius, borderPaint);
            } else if (isDisplayMode(3) || roundTopLeft || roundBottomLeft || roundTopRight || roundBottomRight) {
                final Drawable drawable = getDrawable();
                if (drawable != null) {
                    if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                        // radii holds x and y radius pairs in the order top-left, top-right,
                        // bottom-right, bottom-left, the order Path.addRoundRect reads them.
                        boolean roundAll = isDisplayMode(3);

                        //取圆角的参数
                        float[] radii = {0,0,0,0,0,0,0,0};

                        //左上角
                        if(roundAll || roundTopLeft) {
                            radii[0] = roundedPixel;
                            radii[1] = roundedPixel;
                        }

                        //右上角
                        if(roundAll || roundTopRight) {
                            radii[2] = roundedPixel;
                            radii[3] = roundedPixel;
                        }

                        //右下角
                        if(roundAll || roundBottomRight) {
                            radii[4] = roundedPixel;
                            radii[5] = roundedPixel;
                        }

                        //左下角
                        if(roundAll || roundBottomLeft) {
                            radii[6] = roundedPixel;
                            radii[7] = roundedPixel;
                        }

                        path.reset();
                        path.addRoundRect(rect, radii, Path.Direction.CW);
                        // Clipping before super.onDraw limits the normal ImageView drawing to the
                        // rounded rectangle.
                        canvas.clipPath(path);

                        super.onDraw(canvas);
                    }
                }
            } else {
                super.onDraw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // With ratio 0.5, a measured width of 300 gives a height of 150, whatever height the
        // layout asked for.
        if (ratio != -1) {
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The circle radius, shader scale and clip rectangle all depend on the view size, so they
        // are rebuilt here.
        refreshRender();
    }

    /**
     * 配置显示模式
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        // Setting mode 1 again does not restore the earlier scale type, and no render refresh
        // happens here.
        if (!isDisplayMode(1)) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageResId = 0;
        // sourceBitmap is replaced even by a null or recycled bitmap. In that case the ImageView
        // keeps its previous image and no refresh runs.
        this.sourceBitmap = bm;
        if (bm != null && !bm.isRecycled()) {
            super.setImageBitmap(bm);
            refreshRender();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageResId = 0;
        super.setImageDrawable(drawable);

        // Glide delivers loaded images to a view target through setImageDrawable, so network
        // images are converted here too.
        sourceBitmap = drawableToBitmap(drawable);
        refreshRender();
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // -2 records the id without touching the image. -1 leaves sourceBitmap null, so circle
            // mode then draws only the gray fill and the border.
            if (imageResId != resId) {
                imageResId = resId;
                //-2:不载入
                if (resId != -2) {
                    sourceBitmap = null;
                    //-1:载入默认图；0:不载入；
                    if(resId == -1)
                        super.setImageResource(R.drawable.image_placeholder);
                    else {
                        super.setImageResource(resId);
                        sourceBitmap = drawableToBitmap(getDrawable());
                    }

                    refreshRender();
                }
            }
        } catch (Exception | Error e) {
            // Errors are caught as well, so a failed load such as running out of memory is logged
            // instead of crashing.
            e.printStackTrace();
        }
    }

    /**
     * 设置图片的圆角度
     */
    public void setImageRoundedPixel(int roundedPixel) {
        this.roundedPixel = roundedPixel;
    }

    @Override
    public void setImageURI(Uri uri) {
        imageResId = 0;
        super.setImageURI(uri);

        sourceBitmap = drawableToBitmap(getDrawable());
        refreshRender();
    }
}
