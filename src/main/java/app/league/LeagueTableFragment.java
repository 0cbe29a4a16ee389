/*
 * Shows a league standings table. Each load fetches one season of a league on a network executor,
 * parses the JSON into one flat list (each group's title row, that group's team rows, then one
 * closing note row) and posts the list to a main-looper handler. The handler swaps the list in,
 * rebuilds the column header from the parsed heads and notifies the adapter, which inflates one of
 * three layouts by row type. Picking another season from the sheet reloads the table for that year
 * and type. A host context implementing ScheduleCallback is told when a load starts and finishes,
 * and gets the league abbreviation and icon.
 */
package app.league;

import app.binding.LeagueTableBinding;
import app.net.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.team.TeamDetailActivity;

import java.util.ArrayList;

import app.base.AppInfo;
import base.BaseFragment;
import util.DensityUtil;
import app.core.AppExecutors;
import app.core.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the season-picker callback so the sheet opened from the season selector can report
 * the chosen season back to this fragment.
 */
public class LeagueTableFragment extends BaseFragment implements SeasonPickerSheet.OnSeasonSelectedListener {

    /**
     * Replaced by a new inflation in every onCreateView call.
     */
    private LeagueTableBinding binding;
    /**
     * Read from the "id" argument in onCreateView; it stays empty without arguments, and the
     * request path then ends at "/api/league/table/".
     */
    private String leagueId = "";
    private String leagueAbbr = "";
    private String leagueIcon = "";
    private LinearLayoutManager layoutManager;
    /**
     * These three values serve both as TableRow.type and as the adapter's view types.
     */
    private final int TYPE_TEAM = 0;
    private final int TYPE_GROUP = 1;
    private final int TYPE_NOTE = 2;
    /**
     * The flat row list the adapter reads by position; the handler replaces its contents on the
     * main thread.
     */
    private final ArrayList<TableRow> items = new ArrayList<>();
    private final TableAdapter adapter = new TableAdapter();
    private ScheduleCallback listener = null;
    /**
     * Header cells inside headerColumns, kept in the same order as heads so index i shows
     * heads[i].
     */
    private final ArrayList<TextView> columnViews = new ArrayList<>();
    private JSONArray heads;
    /**
     * Season list from the last response, handed to the picker sheet; the selector does nothing
     * while it is null or empty.
     */
    private JSONArray seasons;
    private String seasonAbbr = "";
    /**
     * Current season year and type from the last response, 0 until data arrives; onSeasonSelected
     * compares a pick against these two values.
     */
    private long seasonYear = 0;
    private String seasonTypeName = "";
    private long seasonType = 0;
    /**
     * Width in pixels of 50 dp, set in onCreateView and used by both header cells and row cells so
     * the value columns line up under their heads.
     */
    private int columnWidth;
    private final int defaultRowType = 1;
    /**
     * Runs on the main looper. Message 1 is posted by loadTable after each load attempt, with the
     * loaded rows when data came, and applies the loaded data to the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The row count from before this load; the loaded rows replace the list here,
                    // on the main thread, right before the adapter is told.
                    final int offset = items.size();
                    if (msg.obj != null) {
                        items.clear();
                        items.addAll((ArrayList<TableRow>) msg.obj);
                    }
                    updateColumns();
                    // Read after the swap, so this is the new row count.
                    final int itemCount = adapter.getItemCount();
                    // Full refresh only when the list got shorter than before the load; otherwise
                    // the old rows are redrawn and the extra ones inserted.
                    if (offset == 0 || itemCount >= offset) {
                        // Example: 10 old rows and 14 new ones marks rows 0 to 9 changed and
                        // inserts 4 at position 10; on the first load offset is 0, so nothing is
                        // marked changed and every row is inserted.
                        adapter.notifyItemRangeChanged(0, offset);
                        adapter.notifyItemRangeInserted(offset, itemCount - offset);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Also reached when no data came (obj null), so the host always gets
                    // onLoadFinished after onLoadStarted.
                    if (listener != null) {
                        listener.onLeagueInfoLoaded(leagueAbbr, leagueIcon);
                        listener.onLoadFinished();
                    }
                    break;
            }
        }
    };

    /**
     * Builds one bold, centered, 13 sp value cell; header cells and team row cells both use it.
     */
    private TextView createCellView() {
        final TextView view = new TextView(context);
        view.setTextColor(context.getColor(R.color.n));
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(13);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new layout manager and the same adapter instance are attached to each new view.
        layoutManager = new LinearLayoutManager(getContext());
        binding.tableList.setLayoutManager(layoutManager);
        binding.tableList.setAdapter(adapter);
        // Loads only when there are no rows yet. When the view is recreated, the rows already held
        // are reused and redrawn with the header instead of being fetched again.
        if (items.isEmpty()) {
            loadTable(0, 0);
        } else {
            // Posts message 1 with a null obj, so the kept rows stay and the header cells cleared
            // in onCreateView are rebuilt from the stored heads.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onSeasonSelected(String seasonAbbr, long seasonYear, String seasonTypeName, long seasonType) {
        // A pick equal to the season already shown does not reload; the other two arguments are
        // not stored here, since the response supplies the new season label.
        if (this.seasonYear == seasonYear && this.seasonType == seasonType) {
            return;
        }
        loadTable(seasonYear, seasonType);
    }

    /**
     * Year and type of 0 ask for the server's default season; each is appended as a path segment
     * only when positive, so year 5 with type 0 gives ".../table/<leagueId>/5".
     */
    private void loadTable(final long queryYear, final long queryType) {
        if (listener != null) {
            // Called on the calling thread before the request is queued.
            listener.onLoadStarted();
        }
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The rows are built here and handed to the main thread, which swaps them in.
                ArrayList<TableRow> loaded = null;
                String url = AppInfo.baseUrl + "/api/league/table/" + leagueId;
                if (queryYear > 0) {
                    url += "/" + queryYear;
                }
                if (queryType > 0) {
                    url += "/" + queryType;
                }
                // The request runs on the executor thread; an empty result skips parsing and
                // leaves loaded null.
                final String result = ApiClient.getInstance().get(url, null);
                try {
                    if (!TextUtils.isEmpty(result)) {
                        final JSONObject object = new JSONObject(result);
                        final JSONObject data = object.optJSONObject("data");
                        // Without a "data" object loaded stays null and the rows already shown are
                        // kept.
                        if (data != null) {
                            // The season and league fields are replaced here on the executor
                            // thread; the adapter only sees the new rows after the message reaches
                            // the main looper.
                            loaded = new ArrayList<>();
                            heads = data.optJSONArray("heads");
                            seasons = data.optJSONArray("seasons");
                            seasonAbbr = data.optString("currentSeasonAbbr", "");
                            seasonYear = data.optLong("currentSeasonYear", 0);
                            seasonTypeName = data.optString("currentSeasonTypeName", "");
                            seasonType = data.optLong("currentSeasonType", 0);
                            leagueAbbr = data.optString("leagueAbbr", "");
                            leagueIcon = data.optString("leagueIcon", "");

                            final JSONArray groups = data.optJSONArray("groups");
                            int groupCount = groups != null ? groups.length() : 0;
                            // Within each group the title row comes first, followed by that
                            // group's team rows.
                            if (groupCount > 0) {
                                for (int i = 0; i < groupCount; i++) {
                                    final JSONObject group = groups.optJSONObject(i);
                                    final String groupName = group.optString("groupName", "");
                                    final TableRow groupRow = new TableRow(TYPE_GROUP);
                                    groupRow.text = groupName;
                                    loaded.add(groupRow);
                                    final JSONArray rows = group.optJSONArray("rows");
                                    final int rowCountInGroup = rows != null ? rows.length() : 0;
                                    for (int j = 0; j < rowCountInGroup; j++) {
                                        final JSONObject row = rows.optJSONObject(j);
                                        final TableRow teamRow = new TableRow(TYPE_TEAM);
                                        // Rank is the 1-based position inside the group, not a
                                        // value from the response: the third row of a group shows
                                        // "3", and numbering restarts in every group.
                                        teamRow.rank = String.valueOf(j + 1);
                                        teamRow.text = row.optString("teamAbbr", "");
                                        teamRow.icon = row.optString("teamIcon", "");
                                        teamRow.teamUqId = row.optString("teamUqId", "");
                                        // Kept as the raw JSON array; RowHolder turns each element
                                        // into one cell, so a row's cell count follows its own
                                        // array length.
                                        teamRow.values = row.optJSONArray("values");
                                        loaded.add(teamRow);
                                    }
                                }
                            }

                            final JSONArray positionDescriptions = data.optJSONArray("positionDescriptions");
                            final int descriptionCount = positionDescriptions != null ? positionDescriptions.length() : 0;
                            final StringBuffer buffer = new StringBuffer();
                            // Each description is followed by a newline, so descriptions "A" and
                            // "B" give the note text "A\nB\n".
                            for (int i = 0; i < descriptionCount; i++) {
                                buffer.append(positionDescriptions.optString(i));
                                buffer.append("\n");
                            }
                            // The note row is added at the end even with no descriptions; its text
                            // is then empty.
                            final TableRow footerRow = new TableRow(TYPE_NOTE);
                            footerRow.text = buffer.toString();
                            loaded.add(footerRow);
                        }
                    }
                } catch (Exception e) {
                    // If parsing throws after the list was created, the rows built so far are
                    // still posted by the finally block.
                    ErrorLogger.logException(e);
                } finally {
                    // Runs on every path, so the handler gets message 1 even when the request or
                    // parsing fails.
                    final Message message = new Message();
                    message.what = 1;
                    // obj carries the loaded rows, or null when no data came and the old rows stay.
                    message.obj = loaded;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Shows the header, sets the season label, then resizes headerColumns to the number of heads
     * by adding or removing cells at the end and relabels them; existing cells are reused, not
     * rebuilt.
     */
    private void updateColumns() {
        if (binding.headerLayout.getVisibility() != View.VISIBLE) {
            binding.headerLayout.setVisibility(View.VISIBLE);
        }
        // The label is the abbreviation alone, or abbreviation and type name joined by "/" when a
        // type name exists.
        if (TextUtils.isEmpty(seasonTypeName)) {
            binding.seasonName.setText(seasonAbbr);
        } else {
            binding.seasonName.setText(seasonAbbr + "/" + seasonTypeName);
        }
        final int columnCount = heads != null ? heads.length() : 0;
        final int oldCount = columnViews.size();
        if (oldCount < columnCount) {
            for (int i = oldCount; i < columnCount; i++) {
                final TextView view = createCellView();
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                binding.headerColumns.addView(view, params);
                columnViews.add(view);
            }
        } else if (columnCount < oldCount) {
            // Removes at index columnCount each time, which always takes the current last cell: 5
            // cells and 3 heads remove index 3 twice, leaving cells 0 to 2.
            for (int i = oldCount; i > columnCount; i--) {
                final TextView view = columnViews.remove(columnCount);
                binding.headerColumns.removeView(view);
            }
        }
        for (int i = 0; i < columnCount; i++) {
            final String text = heads.optString(i);
            final TextView view = columnViews.get(i);
            view.setText(text);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements ScheduleCallback receives callbacks; otherwise listener
        // stays null and every notification is skipped.
        if (context instanceof ScheduleCallback) {
            listener = (ScheduleCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            leagueId = bundle.getString("id", "");
        }
        columnWidth = DensityUtil.dpToPx(context, 50);
        binding = LeagueTableBinding.inflate(inflater, container, false);
        // The header cells of an earlier view are not reused in this one.
        columnViews.clear();
        binding.seasonSelector.setOnClickListener((view) -> {
            // Seasons exist only after a load that returned data, so the sheet cannot open before
            // then.
            if (this.seasons != null && this.seasons.length() > 0) {
                final SeasonPickerSheet sheet = new SeasonPickerSheet();
                // The sheet gets the current year and type, so it can show which season is
                // selected.
                sheet.setSeasonData(this.seasons, this.seasonYear, this.seasonType);
                sheet.show(getChildFragmentManager(), sheet.getTag());
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued at destroy so they are not handled afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * One entry in the flat list; group and note rows use only text, while team rows also use
     * icon, rank, teamUqId and values.
     */
    private static class TableRow {

        public String text = "";
        public String icon = "";
        public String rank = "";
        public String teamUqId = "";
        public JSONArray values;
        public int type;

        public TableRow(final int type) {
            this.type = type;
        }
    }

    private class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Note and group rows share HeaderHolder but inflate different layouts; every other
            // type gets a team row.
            if (viewType == TYPE_NOTE) {
                final View view = LayoutInflater.from(LeagueTableFragment.this.getContext()).inflate(R.layout.E0, parent, false);
                return new HeaderHolder(view);
            } else if (viewType == TYPE_GROUP) {
                final View view = LayoutInflater.from(LeagueTableFragment.this.getContext()).inflate(R.layout.G0, parent, false);
                return new HeaderHolder(view);
            } else {
                final View view = LayoutInflater.from(LeagueTableFragment.this.getContext()).inflate(R.layout.F0, parent, false);
                return new RowHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // The type comes from items, matching the holder that onCreateViewHolder built for it.
            final int viewType = getItemViewType(position);
            if (viewType == TYPE_NOTE) {
                ((HeaderHolder) holder).bindTitle(position);
            } else if (viewType == TYPE_GROUP) {
                ((HeaderHolder) holder).bindTitle(position);
            } else {
                ((RowHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {

            private final TextView titleView;

            public HeaderHolder(@NonNull View view) {
                super(view);
                this.titleView = view.findViewById(R.id.N4);
            }

            /**
             * Reads the row at bind time, so the title follows whatever list the handler last
             * swapped in.
             */
            public void bindTitle(final int position) {
                final TableRow row = items.get(position);
                titleView.setText(row.text);
            }
        }

        public class RowHolder extends RecyclerView.ViewHolder {

            private final TextView rankView;
            private final TextView abbrView;
            private final YSNetImageView iconView;
            private final LinearLayout cellContainer;
            private final ArrayList<TextView> cellViews = new ArrayList<>();
            /**
             * Copied from the bound row so a click opens the team currently shown by this recycled
             * holder.
             */
            private String teamUqId = "";

            private RowHolder(@NonNull View view) {
                super(view);
                rankView = view.findViewById(R.id.L3);
                abbrView = view.findViewById(R.id.K3);
                iconView = view.findViewById(R.id.J3);
                cellContainer = view.findViewById(R.id.E0);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows without a team id ignore clicks.
                        if (TextUtils.isEmpty(teamUqId)) {
                            return;
                        }
                        final Intent intent = new Intent(context, TeamDetailActivity.class);
                        intent.putExtra("id", teamUqId);
                        // Started from the fragment through fragment() rather than from a context.
                        fragment().startActivity(intent);
                    }
                });
            }

            private TableAdapter adapter() {
                return TableAdapter.this;
            }

            public void bind(final int position) {
                final TableRow row = items.get(position);
                teamUqId = row.teamUqId;
                rankView.setText(row.rank);
                abbrView.setText(row.text);
                // The placeholder drawable shows until the icon loads, or in its place if there is
                // no icon.
                iconView.loadUrlWithPlaceholder(row.icon, R.drawable.q);
                bindValues(row.values);
            }

            /**
             * Sizes this row's cells to the values array the same way updateColumns sizes the
             * header: a recycled holder keeps its existing cells, adding or trimming at the end,
             * and a null array removes them all.
             */
            private void bindValues(final JSONArray values) {
                final int valueCount = values != null ? values.length() : 0;
                final int oldCount = cellViews.size();
                if (oldCount < valueCount) {
                    for (int i = oldCount; i < valueCount; i++) {
                        final TextView cellView = createCellView();
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                        cellContainer.addView(cellView, params);
                        cellViews.add(cellView);
                    }
                } else if (valueCount < oldCount) {
                    for (int i = oldCount; i > valueCount; i--) {
                        final TextView cellView = cellViews.remove(valueCount);
                        cellContainer.removeView(cellView);
                    }
                }
                for (int i = 0; i < valueCount; i++) {
                    // A missing element shows as an empty cell rather than failing the bind.
                    final String text = values.optString(i, "");
                    cellViews.get(i).setText(text);
                }
            }
        }

        /**
         * Gives the row click listener access to the outer fragment for starting the team screen.
         */
        final LeagueTableFragment fragment() {
            return LeagueTableFragment.this;
        }
    }

}
