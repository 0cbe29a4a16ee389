/*
 * Gives typed access to a layout whose root is a RelativeLayout: a LinearLayout, five child
 * RelativeLayouts, three ImageViews and four TextViews, with the root itself held twice as
 * rootView and rootLayout. inflate parses the layout detached, adds it to the parent only on
 * request, and passes the root to bind. bind looks up thirteen children in a fixed order and
 * either returns a fully populated binding or throws for the first one absent, so a caller never
 * sees a half-filled instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.bridevan.score.R;

public final class ProfileLayoutBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout cell1;

  @NonNull
  public final RelativeLayout cell2;

  @NonNull
  public final RelativeLayout cell3;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final RelativeLayout pageContainer;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TextView unreadBadge;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  /**
   * Parameter order differs from field declaration order, and bind supplies arguments in this
   * order; because many parameters share a type, swapping two of them would still compile, so any
   * edit here has to be matched exactly in bind's return statement.
   */
  public ProfileLayoutBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout tabBar,
      @NonNull RelativeLayout pageContainer, @NonNull RelativeLayout contentContainer,
      @NonNull RelativeLayout rootLayout, @NonNull ImageView icon1, @NonNull ImageView icon2,
      @NonNull ImageView icon3, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView label3, @NonNull RelativeLayout cell1, @NonNull RelativeLayout cell2,
      @NonNull RelativeLayout cell3, @NonNull TextView unreadBadge) {
    this.rootView = rootView;
    this.cell1 = cell1;
    this.cell2 = cell2;
    this.cell3 = cell3;
    this.contentContainer = contentContainer;
    this.pageContainer = pageContainer;
    this.rootLayout = rootLayout;
    this.tabBar = tabBar;
    this.unreadBadge = unreadBadge;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
  }

  /**
   * Returns the same object as rootView, the top of the inflated tree that callers attach or hand
   * to an activity.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Skips any parent, so no parent layout params reach the root and nothing is attached; the
   * caller adds the root itself.
   */
  @NonNull
  public static ProfileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because attaching would make inflate return the parent
    // rather than the layout root; the optional addView below attaches it instead, and bind still
    // receives the layout root.
    View root = inflater.inflate(R.layout.j, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id and breaks out on failure, so after a break id names
    // the view that was missing. For example, if the first twelve lookups succeed and the one for
    // unreadBadge fails, id still holds that last ID and the exception reports it.
    missingId: {
      id = R.id.n;
      LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.z;
      RelativeLayout pageContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageContainer == null) {
        break missingId;
      }

      id = R.id.B;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // rootLayout is the root view cast, not a looked-up child, so it is never reported missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      // The three ImageViews are looked up before the three TextViews and the three cells; this
      // order decides which ID is reported when several views are absent.
      id = R.id.Z2;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.a3;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.b3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.c3;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.d3;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.e3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.f3;
      RelativeLayout cell1 = ViewBindings.findChildViewById(rootView, id);
      if (cell1 == null) {
        break missingId;
      }

      id = R.id.g3;
      RelativeLayout cell2 = ViewBindings.findChildViewById(rootView, id);
      if (cell2 == null) {
        break missingId;
      }

      id = R.id.h3;
      RelativeLayout cell3 = ViewBindings.findChildViewById(rootView, id);
      if (cell3 == null) {
        break missingId;
      }

      id = R.id.Q4;
      TextView unreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadBadge == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout, even
      // after every child lookup succeeded.
      return new ProfileLayoutBinding((RelativeLayout) rootView, tabBar, pageContainer, contentContainer,
          rootLayout, icon1, icon2, icon3, label1, label2, label3, cell1, cell2, cell3, unreadBadge);
    }
    // getResourceName gives the package:type/name form of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
