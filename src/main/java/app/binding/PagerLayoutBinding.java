/*
 * Gives typed access to a layout with a RelativeLayout root holding an ActionBarView, an
 * AppBarLayout, two TextViews, a YSNetImageView, a ProgressBar in its own RelativeLayout, a
 * TabLayout, another RelativeLayout and a ViewPager2. inflate parses the layout detached, attaches
 * it only when asked, and passes the root to bind. bind resolves ten children in a fixed order and
 * either returns a binding whose fields are all non-null or throws naming the first ID it could
 * not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;

import cn.quademex.base.actionbar.ActionBarView;
import cn.quademex.common.imageloader.YSNetImageView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.bridevan.score.R;

public final class PagerLayoutBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ActionBarView actionBar;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final YSNetImageView image;

  @NonNull
  public final RelativeLayout footer;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Parameter order differs from field order; bind passes its arguments in this order, and since
   * several parameters share a type, a swap would still compile, so any change here must be
   * mirrored in bind's return statement.
   */
  public PagerLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ActionBarView actionBar,
      @NonNull AppBarLayout appBar, @NonNull TextView title, @NonNull YSNetImageView image,
      @NonNull TextView subtitle, @NonNull RelativeLayout progressContainer, @NonNull ProgressBar progress,
      @NonNull RelativeLayout content, @NonNull TabLayout tabs, @NonNull RelativeLayout footer,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.appBar = appBar;
    this.title = title;
    this.image = image;
    this.subtitle = subtitle;
    this.progressContainer = progressContainer;
    this.progress = progress;
    this.content = content;
    this.tabs = tabs;
    this.footer = footer;
    this.pager = pager;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment, so no parent layout params are applied to the root and the
   * caller must add it to a view tree.
   */
  @NonNull
  public static PagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because attaching here would make inflate return the parent, not
    // the layout root that bind needs; addView below does the attaching instead.
    View root = inflater.inflate(R.layout.h, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup jumps out of this labeled block to a single error path. For example, if
    // the action bar and app bar are found but the title is not, id still holds the title's ID
    // when the block exits, so the message names that view.
    missingId: {
      id = R.id.d;
      ActionBarView actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.h;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.W;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.F0;
      YSNetImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.G0;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.e1;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.b2;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // content aliases the root instead of being looked up, so it can never be missing.
      RelativeLayout content = (RelativeLayout) rootView;

      id = R.id.Y2;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.O4;
      RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.c5;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new PagerLayoutBinding((RelativeLayout) rootView, actionBar, appBar, title, image,
          subtitle, progressContainer, progress, content, tabs, footer, pager);
    }
    // getResourceName turns the numeric ID into its package:type/name form; throwing instead of
    // returning a partial binding keeps the non-null contract of every field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
