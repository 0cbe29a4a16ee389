/*
 * Draws a playing-field diagram on a fixed background color inside a layout that can hold child
 * views. setup fixes the two colors, a dp-based inset and one reusable Paint. onDraw divides the
 * view into 64 horizontal and 100 vertical units and draws outline, halfway line and circles
 * first, then the end boxes and small end rectangles. The order matters: each end box is filled
 * with the background color before being outlined, so that fill hides part of the end circle
 * beneath it.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import util.DensityUtil;

public class MatchFootBallFieldView extends RelativeLayout {

    public Context context;

    public int backgroundColor;

    public int lineColor;

    public int lineInset;
    /**
     * The one Paint is reused on every draw; onDraw sets its color, stroke width and style before
     * drawing, so nothing carries over between draws.
     */
    public Paint paint;

    public MatchFootBallFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MatchFootBallFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public final void setup(Context context) {
        this.context = context;

        this.backgroundColor = Color.parseColor("#0D8040");
        this.lineColor = Color.parseColor("#63A681");

        setBackgroundColor(this.backgroundColor);

        lineInset = DensityUtil.dpToPx(this.context, 5f);

        this.paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // With a 640×1000 px view, xUnit and yUnit are both 10.
        float xUnit = width / 64;
        float yUnit = height / 100;
        // Circle radii and box depths use the larger unit, so they grow with whichever axis is
        // larger. For example, on a 320×800 view xUnit is 5, yUnit is 8 and largerUnit is 8, so
        // the centre circle radius is 73.2 px.
        float largerUnit = Math.max(xUnit, yUnit);

        paint.setColor(this.lineColor);
        // The 5 px stroke is fixed and does not scale with the view size, unlike the shapes it
        // outlines.
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(new Rect(lineInset, lineInset, (int)(width - lineInset), (int)(height - lineInset)), paint);

        canvas.drawLine(lineInset, height / 2, width - lineInset, height / 2, paint);

        canvas.drawCircle(width / 2, height / 2, 9.15f * largerUnit, paint);
        // The end circles are centred 11 units in from each end line, with radius 9.5 units. The
        // box fill drawn next covers the part of each circle inside the box, so only the arc
        // beyond the box stays visible.
        canvas.drawCircle(width / 2, lineInset + (11f * largerUnit), 9.5f * largerUnit, paint);
        canvas.drawCircle(width / 2, height - lineInset - (11f * largerUnit), 9.5f * largerUnit, paint);

        paint.setColor(this.backgroundColor);
        paint.setStyle(Paint.Style.FILL);

        // Each side is set in 15 xUnits, and that inset is truncated to int on its own. On a
        // 640×1000 view with a 15 px inset, the box is left 165, right 475, top 15 and bottom 180.
        Rect topPenaltyBox = new Rect( lineInset + (int)(15f * xUnit), lineInset, (int)(width - lineInset - (int)(15f * xUnit)), (int)(lineInset + 16.5 * largerUnit));
        canvas.drawRect(topPenaltyBox, paint);
        Rect bottomPenaltyBox = new Rect( lineInset + (int)(15f * xUnit), (int)(height - lineInset - (16.5 * largerUnit)), (int)(width - lineInset - (int)(15f * xUnit)), (int)(height - lineInset));
        canvas.drawRect(bottomPenaltyBox, paint);

        paint.setColor(this.lineColor);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(topPenaltyBox, paint);
        canvas.drawRect(bottomPenaltyBox, paint);


        // The goal areas are only stroked, not filled, and are drawn last so nothing paints over
        // them. They are inset 20.5 xUnits from each side and reach 5.5 largerUnits deep.
        Rect topGoalArea = new Rect( lineInset + (int)(xUnit * 20.5), lineInset, (int)(width - lineInset - (int)(xUnit * 20.5)), (int)(lineInset + largerUnit * 5.5));
        Rect bottomGoalArea = new Rect( lineInset + (int)(xUnit * 20.5), (int)(height - lineInset - (largerUnit * 5.5)), (int)(width - lineInset - (int)(xUnit * 20.5)), (int)(height - lineInset));
        canvas.drawRect(topGoalArea, paint);
        canvas.drawRect(bottomGoalArea, paint);
    }
}
