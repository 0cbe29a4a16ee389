/*
 * Lets a full-window view forward touches that land outside a dialog's content area to the dialog
 * itself. Touches inside are left alone.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int touchSlop;
    public final int left;
    public final int top;

    public OutsideTouchListener(Dialog dialog, Rect clipBounds) {
        this.dialog = dialog;
        left = clipBounds.left;
        top = clipBounds.top;
        // Read from the dialog's context configuration but not used by onTouch.
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        View contentView = v.findViewById(android.R.id.content);
        // The content rectangle is offset by the clip bounds. With clip left 40, content left 0
        // and width 600, x spans 40 to 640, so a touch at x=20 counts as outside.
        int l = left + contentView.getLeft();
        int r = l + contentView.getWidth();
        int t = top + contentView.getTop();
        int b = t + contentView.getHeight();
        RectF dialogRect = new RectF(l, t, r, b);
        if (dialogRect.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        // A copy is changed instead of the original, so the event the view received keeps its
        // action.
        MotionEvent copyEvent = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Only an UP is relabelled as ACTION_OUTSIDE; DOWN and MOVE are forwarded with their
            // actions unchanged.
            copyEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        v.performClick();
        return dialog.onTouchEvent(copyEvent);
    }
}
