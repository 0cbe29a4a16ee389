/*
 * Gives typed access to the views of the league table layout, checked once when the binding is
 * made. inflate builds the layout from its resource and hands the root to bind, which looks up the
 * five required children by id in a fixed order and fails fast, naming the first one absent. A
 * built binding holds the root and its children as final fields, so the screen reads them directly
 * afterwards without further lookups or null checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.bridevan.score.R;

/**
 * Holds the views of the league table page (LeagueTableFragment), found by id when bound.
 */
public final class LeagueTableBinding {
  @NonNull
  public final View rootView;

  /**
   * The table rows.
   */
  @NonNull
  public final RecyclerView tableList;

  /**
   * The head row (season name and column heads); hidden until the first load.
   */
  @NonNull
  public final View headerLayout;

  @NonNull
  public final TextView seasonName;

  /**
   * The column heads, added in code.
   */
  @NonNull
  public final LinearLayout headerColumns;

  /**
   * Opens the season picker.
   */
  @NonNull
  public final View seasonSelector;

  /**
   * Receives views bind has already found; it stores them without checking them.
   */
  public LeagueTableBinding(@NonNull View rootView, @NonNull RecyclerView tableList,
      @NonNull View headerLayout, @NonNull TextView seasonName,
      @NonNull LinearLayout headerColumns, @NonNull View seasonSelector) {
    this.rootView = rootView;
    this.tableList = tableList;
    this.headerLayout = headerLayout;
    this.seasonName = seasonName;
    this.headerColumns = headerColumns;
    this.seasonSelector = seasonSelector;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LeagueTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the root get layout params fitting that parent, while false keeps it
    // unattached so the call below can decide.
    View root = inflater.inflate(R.layout.fragment_league_table, parent, false);
    if (attachToParent) {
      // Added only when asked; the caller then shares the root with the parent and must not add it
      // again.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeagueTableBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was absent.
    int id;
    // Each failed lookup breaks out of this labeled block straight to the exception below;
    // reaching the return means all five views were found.
    missingId: {
      id = R.id.table_list;
      RecyclerView tableList = ViewBindings.findChildViewById(rootView, id);
      if (tableList == null) {
        break missingId;
      }

      id = R.id.header_layout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.season_name;
      TextView seasonName = ViewBindings.findChildViewById(rootView, id);
      if (seasonName == null) {
        break missingId;
      }

      id = R.id.header_columns;
      LinearLayout headerColumns = ViewBindings.findChildViewById(rootView, id);
      if (headerColumns == null) {
        break missingId;
      }

      id = R.id.season_selector;
      View seasonSelector = ViewBindings.findChildViewById(rootView, id);
      if (seasonSelector == null) {
        break missingId;
      }

      return new LeagueTableBinding(rootView, tableList, headerLayout, seasonName, headerColumns,
          seasonSelector);
    }
    // Turns the id number into its resource name, such as a package-qualified "id/season_name",
    // for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
