/*
 * Gives typed access to a layout with a RelativeLayout root holding an ActionBarView, two
 * RelativeLayouts, an EditText, a ProgressBar, a RecyclerView and a SegmentedView. inflate parses
 * the layout detached, attaches it to the parent only on request, and passes the root to bind.
 * bind resolves seven children in a fixed order, treats the root itself as container, and either
 * returns a binding with every field set or throws naming the first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import cn.quademex.base.actionbar.ActionBarView;

import com.bridevan.score.R;
import com.bridevan.score.common.SegmentedView;

public final class SearchLayoutBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ActionBarView actionBar;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final SegmentedView segments;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout contentContainer;

  /**
   * Parameters come in bind's lookup order, not field order; a swap between parameters of the same
   * type would still compile, so this signature and bind's return statement must change together.
   */
  public SearchLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ActionBarView actionBar,
      @NonNull RelativeLayout contentContainer, @NonNull EditText searchInput,
      @NonNull RelativeLayout progressContainer, @NonNull ProgressBar progress,
      @NonNull RecyclerView list, @NonNull RelativeLayout container,
      @NonNull SegmentedView segments) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.container = container;
    this.progressContainer = progressContainer;
    this.list = list;
    this.searchInput = searchInput;
    this.segments = segments;
    this.progress = progress;
    this.contentContainer = contentContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment, so the root gets no parent layout params and the caller must
   * add it to a view tree.
   */
  @NonNull
  public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root rather than the parent; attaching
    // is done by addView below, and bind always receives the layout root.
    View root = inflater.inflate(R.layout.n, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it on the ID that failed. For example,
    // if everything up to the RecyclerView resolves but the SegmentedView does not, id holds the
    // segments ID and the message names it.
    missingId: {
      id = R.id.d;
      ActionBarView actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.B;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.R;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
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

      id = R.id.k2;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // container aliases the root, so it equals rootView and can never be reported missing.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.O2;
      SegmentedView segments = ViewBindings.findChildViewById(rootView, id);
      if (segments == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new SearchLayoutBinding((RelativeLayout) rootView, actionBar, contentContainer,
          searchInput, progressContainer, progress, list, container, segments);
    }
    // getResourceName gives the missing ID's package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
