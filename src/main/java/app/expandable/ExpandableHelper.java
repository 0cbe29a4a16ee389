/*
 * Keeps an expanded flag and a component ID for a view that implements ExpandableWidget, writes
 * both to a Bundle and reads them back, and can ask a CoordinatorLayout parent to update views
 * that depend on this one.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableHelper {
    public boolean expanded = false;
    public int expandedComponentId = 0;
    public final View view;

    public ExpandableHelper(@NonNull ExpandableWidget expandableView) {
        // Throws ClassCastException if the widget passed in is not a View.
        this.view = (View) expandableView;
    }

    public final void notifyParentLayout() {
        ViewParent parent = view.getParent();
        // Any other parent, including null when the view is detached, is ignored.
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout parentView = (CoordinatorLayout) parent;
            parentView.dispatchDependentViewsChanged(view);
        }
    }

    public int getExpandedComponentId() {
        return expandedComponentId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void restoreState(@NonNull Bundle state) {
        // Missing keys fall back to false and 0, so an empty Bundle resets both values to their
        // initial state.
        expanded = state.getBoolean("expanded", false);
        expandedComponentId = state.getInt("expandedComponentIdHint", 0);
        // Only an expanded restore notifies the parent; a collapsed one leaves dependent views
        // alone.
        if (expanded) {
            notifyParentLayout();
        }
    }

    public Bundle saveState() {
        Bundle ss = new Bundle();
        // These keys must match the ones read in restoreState.
        ss.putBoolean("expanded", expanded);
        ss.putInt("expandedComponentIdHint", expandedComponentId);
        return ss;
    }

    public void setExpandedComponentId(int componentId) {
        expandedComponentId = componentId;
    }
}
