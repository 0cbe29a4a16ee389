/*
 * Gives typed access to the four views of the season picker sheet: the year and type pickers and
 * the cancel and confirm buttons. inflate creates the sheet's layout and bind finds each child by
 * id, in declared order. If any one is absent, bind throws with that view's resource name instead
 * of returning a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.bridevan.score.R;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * Holds the views of the season picker sheet (SeasonPickerSheet), found by id when bound.
 */
public final class SeasonPickerBinding {
  @NonNull
  public final View root;

  @NonNull
  public final NumberPicker yearPicker;

  @NonNull
  public final NumberPicker typePicker;

  @NonNull
  public final View cancelButton;

  @NonNull
  public final View confirmButton;

  /**
   * Stores views that bind has found; it does no checks itself.
   */
  public SeasonPickerBinding(@NonNull View root, @NonNull NumberPicker yearPicker,
      @NonNull NumberPicker typePicker, @NonNull View cancelButton, @NonNull View confirmButton) {
    this.root = root;
    this.yearPicker = yearPicker;
    this.typePicker = typePicker;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
  }

  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static SeasonPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_season_picker, parent, false);
    // The root is built unattached above, then joined to the parent here only when the caller
    // asks.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeasonPickerBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup skips the constructor and lands at the throw, with id still set to
    // the view that failed.
    missingId: {
      id = R.id.year_picker;
      NumberPicker yearPicker = ViewBindings.findChildViewById(rootView, id);
      if (yearPicker == null) {
        break missingId;
      }

      id = R.id.type_picker;
      NumberPicker typePicker = ViewBindings.findChildViewById(rootView, id);
      if (typePicker == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      View confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      return new SeasonPickerBinding(rootView, yearPicker, typePicker, cancelButton, confirmButton);
    }
    // The message names the resource, which is easier to trace than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
