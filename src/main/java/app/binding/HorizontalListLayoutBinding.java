/*
 * Gives typed access to a layout made of a RelativeLayout root, an ImageView and a
 * RecyclerViewInHorizontalViewPager. inflate parses the layout detached, adds it to the parent
 * only on request, and hands the root to bind, which finds each required child by ID and either
 * builds the binding or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;

public final class HorizontalListLayoutBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RecyclerViewInHorizontalViewPager list;

  public HorizontalListLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull RecyclerViewInHorizontalViewPager list, @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.container = container;
    this.icon = icon;
    this.list = list;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root rather than the parent, which
    // is what bind must receive; attaching happens through addView instead.
    View root = inflater.inflate(R.layout.C, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalListLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the ID that was not found for the
    // exception below.
    missingId: {
      id = R.id.x1;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.k2;
      RecyclerViewInHorizontalViewPager list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // container is the root itself, so it equals rootView and is never reported missing; the
      // cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      return new HorizontalListLayoutBinding((RelativeLayout) rootView, icon, list, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
