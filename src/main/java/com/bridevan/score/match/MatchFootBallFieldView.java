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
    public Paint paint;

    public MatchFootBallFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MatchFootBallFieldView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        setup(context);
    }

    public final void setup(Context context) {
        this.context = context;

        this.backgroundColor = Color.parseColor("#0D8040");
        this.lineColor = Color.parseColor("#63A681");

        setBackgroundColor(this.backgroundColor);

        // Inset keeps the 5 px stroke from being clipped at the view edges.
        lineInset = DensityUtil.dpToPx(this.context, 5f);

        this.paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // The field is scaled on a 64 by 100 grid; using the larger unit for circles and box
        // depths keeps them round, e.g. 640x1000 px gives 10 px either way.
        float xUnit = width / 64;
        float yUnit = height / 100;
        float needRange = Math.max(xUnit, yUnit);

        paint.setColor(this.lineColor);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(new Rect(lineInset, lineInset, (int)(width - lineInset), (int)(height - lineInset)), paint);

        canvas.drawLine(lineInset, height / 2, width - lineInset, height / 2, paint);

        canvas.drawCircle(width / 2, height / 2, 9.15f * needRange, paint);
        canvas.drawCircle(width / 2, lineInset + (11f * needRange), 9.5f * needRange, paint);
        canvas.drawCircle(width / 2, height - lineInset - (11f * needRange), 9.5f * needRange, paint);

        // Penalty boxes are first filled with the background colour so they hide the circle arcs
        // drawn above, then stroked again; reordering these steps leaves arcs visible inside the
        // boxes.
        paint.setColor(this.backgroundColor);
        paint.setStyle(Paint.Style.FILL);

        // Box width leaves 15 units on each side; depth is 16.5 of the larger unit from the goal
        // line.
        Rect zoneRect = new Rect( lineInset + (int)(15f * xUnit), lineInset, (int)(width - lineInset - (int)(15f * xUnit)), (int)(lineInset + 16.5 * needRange));
        canvas.drawRect(zoneRect, paint);
        Rect zoneRect2 = new Rect( lineInset + (int)(15f * xUnit), (int)(height - lineInset - (16.5 * needRange)), (int)(width - lineInset - (int)(15f * xUnit)), (int)(height - lineInset));
        canvas.drawRect(zoneRect2, paint);

        paint.setColor(this.lineColor);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(zoneRect, paint);
        canvas.drawRect(zoneRect2, paint);


        // Goal area is drawn after the fill, so it is stroke only and sits inside the penalty box.
        Rect zoneRect3 = new Rect( lineInset + (int)(xUnit * 20.5), lineInset, (int)(width - lineInset - (int)(xUnit * 20.5)), (int)(lineInset + needRange * 5.5));
        Rect zoneRect4 = new Rect( lineInset + (int)(xUnit * 20.5), (int)(height - lineInset - (needRange * 5.5)), (int)(width - lineInset - (int)(xUnit * 20.5)), (int)(height - lineInset));
        canvas.drawRect(zoneRect3, paint);
        canvas.drawRect(zoneRect4, paint);
    }
}
