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

/**
 * Holds the views of a profile layout, found by id when bound.
 */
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
  public final RelativeLayout centerPanel;

  @NonNull
  public final RelativeLayout leftPanel;

  @NonNull
  public final RelativeLayout rightPanel;

  @NonNull
  public final LinearLayout menuGroup;

  @NonNull
  public final TextView footerText;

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

  public ProfileLayoutBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout menuGroup,
      @NonNull RelativeLayout leftPanel, @NonNull RelativeLayout centerPanel,
      @NonNull RelativeLayout rightPanel, @NonNull ImageView icon1, @NonNull ImageView icon2,
      @NonNull ImageView icon3, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView label3, @NonNull RelativeLayout cell1, @NonNull RelativeLayout cell2,
      @NonNull RelativeLayout cell3, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.cell1 = cell1;
    this.cell2 = cell2;
    this.cell3 = cell3;
    this.centerPanel = centerPanel;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.menuGroup = menuGroup;
    this.footerText = footerText;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds by hand; attachToParent with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.j, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in order; the first one that is null stops the search and is
   * reported by its resource name.
   */
  @NonNull
  public static ProfileLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.n;
      LinearLayout menuGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (menuGroup == null) {
        break missingId;
      }

      id = R.id.z;
      RelativeLayout leftPanel = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.B;
      RelativeLayout centerPanel = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (centerPanel == null) {
        break missingId;
      }

      // rightPanel is the root view cast, not a looked-up child, so it is never reported missing.
      RelativeLayout rightPanel = (RelativeLayout) rootView;

      id = R.id.Z2;
      ImageView icon1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.a3;
      ImageView icon2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.b3;
      ImageView icon3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.c3;
      TextView label1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.d3;
      TextView label2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.e3;
      TextView label3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.f3;
      RelativeLayout cell1 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (cell1 == null) {
        break missingId;
      }

      id = R.id.g3;
      RelativeLayout cell2 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (cell2 == null) {
        break missingId;
      }

      id = R.id.h3;
      RelativeLayout cell3 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (cell3 == null) {
        break missingId;
      }

      id = R.id.Q4;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ProfileLayoutBinding((RelativeLayout) rootView, menuGroup, leftPanel, centerPanel,
          rightPanel, icon1, icon2, icon3, label1, label2, label3, cell1, cell2, cell3, footerText);
    }
    // id still holds the failed lookup, since every step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
