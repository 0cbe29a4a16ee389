package app.scores.team;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The league picker of TeamStatsFragment: one row per league ({league, leagueAbbr}), the current
 * league checked. A tap reports the league to the parent fragment and closes the dialog.
 */
public class BettingDialog extends DialogFragment {

    public interface BettingCallbacks {
        void onLeagueSelected(String leagueAbbr, String leagueUrl);
    }

    private JSONArray leagues;
    private String currentLeague = "";
    private BettingCallbacks listener = null;

    /**
     * Must be called before the dialog is shown.
     */
    public void setLeagues(JSONArray leagues, String currentLeague) {
        this.leagues = leagues;
        // Null becomes "" so that the equals check in onCreateDialog cannot throw.
        this.currentLeague = currentLeague != null ? currentLeague : "";
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Shown with the child fragment manager of the stats page, which takes the choice.
        Fragment parent = getParentFragment();
        // When the parent does not implement the callbacks, the listener stays null and a tap only
        // closes the dialog.
        if (parent instanceof BettingCallbacks) {
            listener = (BettingCallbacks) parent;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With no leagues set, the list is empty.
        int count = leagues != null ? leagues.length() : 0;
        String[] names = new String[count];
        // Stays -1, so no row is checked, when the current league is not in the list.
        int checked = -1;
        for (int i = 0; i < count; i++) {
            JSONObject league = leagues.optJSONObject(i);
            names[i] = league != null ? league.optString("leagueAbbr", "") : "";
            // Rows show leagueAbbr, but matching is done on the league field.
            if (league != null && currentLeague.equals(league.optString("league", ""))) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // which indexes leagues directly, since names was built in the same order.
                    JSONObject league = leagues.optJSONObject(which);
                    if (league != null && listener != null) {
                        listener.onLeagueSelected(league.optString("leagueAbbr", ""),
                                league.optString("league", ""));
                    }
                    // The dialog closes on every tap, even when nothing was reported.
                    dismiss();
                })
                .create();
    }
}
