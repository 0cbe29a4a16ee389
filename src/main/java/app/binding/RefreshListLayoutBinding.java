/*
 * Gives typed access to a layout with a RelativeLayout root holding an ActionBarView, a
 * ProgressBar inside one RelativeLayout, another RelativeLayout, two ImageViews, a RecyclerView
 * and a SwipeRefreshLayout. inflate parses the layout detached, attaches it to the parent only
 * when asked, and passes the root to bind. bind finds eight children in a fixed order and either
 * builds the binding or throws for the first ID it cannot find, so every field is non-null once an
 * instance exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;

import cn.quademex.base.actionbar.ActionBarView;

import com.bridevan.score.R;

public final class RefreshListLayoutBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ActionBarView actionBar;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final RelativeLayout footerContainer;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView fab;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SwipeRefreshLayout refresher;

  /**
   * Parameters follow bind's lookup order rather than field order; since several share a type, a
   * swapped argument would still compile, so edits here and in bind's return statement must match.
   */
  public RefreshListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ActionBarView actionBar, @NonNull RelativeLayout progressContainer,
      @NonNull ImageView emptyIcon, @NonNull ProgressBar progress, @NonNull RecyclerView list,
      @NonNull RelativeLayout footerContainer, @NonNull ImageView fab,
      @NonNull SwipeRefreshLayout refresher) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.progressContainer = progressContainer;
    this.emptyIcon = emptyIcon;
    this.progress = progress;
    this.list = list;
    this.footerContainer = footerContainer;
    this.fab = fab;
    this.refresher = refresher;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not the parent; the addView
    // below attaches it instead, and bind gets the right view either way.
    View root = inflater.inflate(R.layout.x, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshListLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the failed ID. For example, if
    // the action bar, progress container and both ImageViews resolve but the RecyclerView does
    // not, id holds the list's ID when the block exits.
    missingId: {
      id = R.id.d;
      ActionBarView actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.e1;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.t1;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.b2;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.k2;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.n2;
      RelativeLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.M2;
      ImageView fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.X2;
      SwipeRefreshLayout refresher = ViewBindings.findChildViewById(rootView, id);
      if (refresher == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new RefreshListLayoutBinding((RelativeLayout) rootView, actionBar, progressContainer,
          emptyIcon, progress, list, footerContainer, fab, refresher);
    }
    // The numeric ID becomes a package:type/name string for the message; throwing here means no
    // binding with a null field is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
