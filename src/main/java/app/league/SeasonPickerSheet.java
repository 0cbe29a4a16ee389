package app.league;

import app.binding.SeasonPickerBinding;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet that lets the user pick a season: a year wheel and a season-type wheel,
 * each driven by a scrollable {@link NumberPicker}.
 *
 * The season data is supplied via {@link #setSeasonData} before showing. On dismiss
 * (when confirmed via the confirm button) the selected year and type are delivered
 * to the parent fragment through {@link OnSeasonSelectedListener#onSeasonSelected}.
 */
public class SeasonPickerSheet extends BottomSheetDialogFragment {

    public interface OnSeasonSelectedListener {
        /**
         * year and type are the numeric attributes of the chosen entries; typeName is empty and
         * type is 0 when the season has no type at that index.
         */
        void onSeasonSelected(String yearAbbr, long year, String typeName, long type);
    }

    private SeasonPickerBinding binding;
    private OnSeasonSelectedListener listener = null;

    private JSONArray seasonList;
    private long selectedYear, selectedType;

    private int yearIndex, typeIndex;
    private boolean confirmed = false;

    /** Supply the seasons array and the currently selected year/type attributes. */
    public void setSeasonData(JSONArray seasons, long year, long type) {
        // Must be called before the view is created; onViewCreated reads these fields to build both wheels.
        this.seasonList = seasons;
        this.selectedYear = year;
        this.selectedType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SeasonPickerBinding.inflate(inflater, container, false);

        // Initialize both pickers to a known baseline state
        binding.yearPicker.setMinValue(0);
        binding.typePicker.setMinValue(0);
        binding.yearPicker.setValue(0);
        binding.typePicker.setValue(0);

        binding.yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the year rebuilds the type wheel and resets its selection.
                yearIndex = newVal;
                populateTypes();
            }
        });

        binding.typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                typeIndex = newVal;
            }
        });

        // Dismissing without confirming leaves confirmed false, so onDismiss reports nothing.
        binding.cancelButton.setOnClickListener(view -> dismiss());

        // Mark selection as confirmed so the listener fires on the subsequent dismiss
        binding.confirmButton.setOnClickListener(view -> {
            confirmed = true;
            dismiss();
        });

        return binding.root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation, so a shown sheet starts unconfirmed and a confirm from a
        // previous showing is not reused.
        confirmed = false;
        yearIndex = 0;

        final ArrayList<String> yearAbbrs = new ArrayList<>();
        // A season that matches selectedYear sets the start index; with no match the wheel stays
        // at 0, and the last match wins.
        int seasonCount = seasonList != null ? seasonList.length() : 0;
        for (int i = 0 ; i < seasonCount ; i++) {
            JSONObject season = seasonList.optJSONObject(i);
            yearAbbrs.add(season.optString("yearAbbr", ""));

            if (season.optLong("year", 0L) == selectedYear)
                yearIndex = i;
        }

        // With no seasons (a sheet rebuilt by the system comes without them) the wheel gets one
        // empty entry, as NumberPicker takes no maximum below 0.
        if (yearAbbrs.isEmpty())
            yearAbbrs.add("");
        binding.yearPicker.setMaxValue(yearAbbrs.size() - 1);
        binding.yearPicker.setDisplayedValues(yearAbbrs.toArray(new String[0]));
        binding.yearPicker.setValue(yearIndex);

        populateTypes();
    }

    /** Rebuilds the season type wheel from the current year's "types" array. */
    private void populateTypes() {
        // The index falls back to 0 when no type in the new year matches selectedType.
        typeIndex = 0;

        final ArrayList<String> typeNames = new ArrayList<>();

        try {
            if (seasonList != null && seasonList.length() > yearIndex) {
                JSONObject season = seasonList.optJSONObject(yearIndex);

                JSONArray types = season.optJSONArray("types");
                int size = types != null ? types.length() : 0;
                for (int i = 0 ; i < size ; i++) {
                    JSONObject type = types.optJSONObject(i);

                    typeNames.add(type.optString("typeName", ""));
                    if (type.optLong("type", 0L) == selectedType)
                        typeIndex = i;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Ensure at least one entry, then refresh the wheel at the resolved index
            if (typeNames.isEmpty())
                typeNames.add("All");

            binding.typePicker.setMaxValue(typeNames.size() - 1);
            binding.typePicker.setDisplayedValues(typeNames.toArray(new String[0]));
            binding.typePicker.setValue(typeIndex);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only a confirm-button dismiss reports a choice, and only when the parent fragment
        // implements the listener.
        if (confirmed && listener != null) {
            try {
                if (seasonList != null && seasonList.length() > yearIndex) {
                    JSONObject season = seasonList.optJSONObject(yearIndex);

                    String yearAbbr = season.optString("yearAbbr", "");
                    long year = season.optLong("year", 0L);

                    String typeName = "";
                    long type = 0L;
                    JSONArray types = season.optJSONArray("types");
                    // A year with fewer types than typeIndex reports an empty name and type 0.
                    if (types != null && types.length() > typeIndex) {
                        JSONObject selectedType = types.optJSONObject(typeIndex);
                        typeName = selectedType.optString("typeName", "");
                        type = selectedType.optLong("type", 0L);
                    }

                    listener.onSeasonSelected(yearAbbr, year, typeName, type);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener is taken from the parent fragment, not the activity; without a parent
        // nothing is reported.
        Fragment parent = this.getParentFragment();
        if (parent != null && parent instanceof OnSeasonSelectedListener) {
            listener = (OnSeasonSelectedListener) parent;
        }
    }
}
