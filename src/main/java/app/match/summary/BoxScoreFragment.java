/*
 * Shows one team's box score at a time as a scrolling table, with one segmented tab per team.
 * loadBoxScore fetches the game's JSON on the network executor and stores its teamBoxScores array.
 * It then posts message 1 to a main-looper handler, which hides the progress bar and either shows
 * the empty image or fills the tabs with team names. Choosing a tab runs buildRows, which flattens
 * that team's tables into the rows list of header, data and footer entries and refreshes the
 * adapter. setGameId has to run before the view is created, because onViewCreated starts the load.
 */
package app.match.summary;

import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.net.ApiClient;
import app.base.AppInfo;
import util.DensityUtil;

import com.bridevan.score.R;
import com.bridevan.score.common.SegmentedView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Display match box score with segment tabs.
 */
public class BoxScoreFragment extends BaseFragment {
    public View rootView;
    public LinearLayout tableContainer;
    public SegmentedView segmentedView;
    public ProgressBar progressBar;
    public ImageView emptyView;
    public RecyclerView recyclerView;
    /**
     * Stays empty until setGameId is called; with the default the request URL simply ends in
     * "/boxscore/".
     */
    public String gameId = "";
    /**
     * Flat list the adapter reads by position; buildRows clears and refills it for the selected
     * team.
     */
    public final ArrayList<BoxScoreRow> rows = new ArrayList<>();
    /**
     * These three view type constants are returned by getItemViewType and also stored in each
     * holder to pick background, stripe and bold styling.
     */
    public final int viewTypeRow = 0;
    public final int viewTypeHeader = 1;
    public final int viewTypeFooter = 2;
    public final BoxScoreAdapter adapter = new BoxScoreAdapter();
    /**
     * Written on the network thread before message 1 is posted; null means not yet loaded or
     * nothing usable came back, and loadData treats a non-null value as a cache.
     */
    public JSONArray teamBoxScores = null;
    /**
     * Width in pixels of every extra cell, derived from 50dp for the current screen density.
     */
    public int columnWidth;
    public final SegmentedView.OnSegmentSelectedListener segmentListener = new SegmentedView.OnSegmentSelectedListener() {
        @Override
        public void onSegmentSelected(int position) {
            // Exceptions from parsing the selected team are logged here instead of propagating
            // into the segmented view.
            try {
                buildRows(position);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    };

    public final int defaultTab = 1;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_box_score, container, false);
        columnWidth = DensityUtil.dpToPx(context, 50.0F);
        tableContainer = rootView.findViewById(R.id.ll_table);
        segmentedView = rootView.findViewById(R.id.segmented_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.iv_empty);
        // The listener is set before any data exists; tabs only appear once the handler passes
        // team names to setDataList.
        segmentedView.setSegmentedViewListener(segmentListener);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    /**
     * When the fragment instance keeps teamBoxScores across a view recreation, the request is
     * skipped and message 1 just redraws the tabs from the cached array.
     */
    private void loadData() {
        if (teamBoxScores == null) {
            loadBoxScore();
        }else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Example: a team with one table holding a head array, three row arrays and a bottom array
     * yields five entries: header, rows with rowIndex 0, 1 and 2, then footer. A position past the
     * last team returns right after the clear, before notifyDataSetChanged.
     */
    public final void buildRows(int position) {
        rows.clear();
        int teamCount = teamBoxScores != null ? teamBoxScores.length() : 0;
        if (position >= teamCount) {
            return;
        }
        JSONObject teamObject = teamBoxScores.optJSONObject(position);
        JSONArray tables = teamObject.optJSONArray("boxScoreTables");
        int tableCount = tables != null ? tables.length() : 0;
        for (int i = 0; i < tableCount; i++) {
            JSONObject table = tables.optJSONObject(i);
            JSONArray heads = table.optJSONArray("tableHeads");
            // Tables without heads or bottoms just get no header or footer entry.
            if (heads != null && heads.length() > 0) {
                rows.add(new BoxScoreRow(viewTypeHeader, heads, 0));
            }
            JSONArray tableRows = table.optJSONArray("tableRows");
            int rowCount = tableRows != null ? tableRows.length() : 0;
            for (int j = 0; j < rowCount; j++) {
                JSONArray childArray = tableRows.optJSONArray(j);
                if (childArray != null && childArray.length() > 0) {
                    // rowIndex is j within this table, so striping restarts for each table; a
                    // skipped empty row still consumes its index.
                    rows.add(new BoxScoreRow(viewTypeRow, childArray, j));
                }
            }
            JSONArray bottoms = table.optJSONArray("tableBottoms");
            if (bottoms != null && bottoms.length() > 0) {
                rows.add(new BoxScoreRow(viewTypeFooter, bottoms, 0));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public final void loadBoxScore() {
        // Progress shows and the empty image hides before the request, so a repeated load starts
        // from a clean state.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = AppInfo.baseUrl + "/api/event/boxscore/" + gameId;
                    String result = ApiClient.getInstance().get(url, null);
                    // An empty response or a body without "data" leaves teamBoxScores as it was.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject data = new JSONObject(result).optJSONObject("data");
                        if (data != null) {
                            teamBoxScores = data.optJSONArray("teamBoxScores");
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }finally {
                    // Posting in finally makes the progress bar hide even when the request or
                    // parsing throws.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Bound to the main looper so the view changes in handleMessage run on the UI thread,
     * whichever thread sent the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    if (teamBoxScores == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        tableContainer.setVisibility(View.VISIBLE);
                        ArrayList<String> tabTitles = new ArrayList<>();
                        int teamCount = teamBoxScores.length();
                        for (int i = 0; i < teamCount; i++) {
                            JSONObject teamEntry = teamBoxScores.optJSONObject(i);
                            // A missing teamName gives an empty tab title; tab order follows the
                            // array, so a tab's position is the index buildRows reads.
                            String teamName = teamEntry.optString("teamName", "");
                            tabTitles.add(teamName);
                        }
                        segmentedView.setDataList(tabTitles);
                    }
                    break;

            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any message still queued so the handler does not touch views released with this
        // view.
        handler.removeCallbacksAndMessages(null);
    }

    public class BoxScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeHeader) {
                // All three types inflate the same layout; they differ only in header background,
                // stripes and bold text.
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_box_score, parent, false);
                return new HeaderViewHolder(itemView);
            } else if (viewType == viewTypeFooter) {
                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_box_score, parent, false);
                return new FooterViewHolder(footerView);
            }
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_box_score, parent, false);
            return new RowViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if(viewType == viewTypeHeader){
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.bind(position);
            }else if(viewType == viewTypeFooter){
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                footerHolder.bind(position);
            }else {
                RowViewHolder rowHolder = (RowViewHolder) holder;
                rowHolder.bind(position);
            }
        }

        public class HeaderViewHolder extends BaseViewHolder{

            public HeaderViewHolder(View itemView) {
                super(itemView);
                // viewType must be set before initViews, which reads it to give headers their
                // background.
                viewType = viewTypeHeader;
                initViews();
            }

            @Override
            public void bind(int position){
                super.bind(position);
            }
        }

        public class FooterViewHolder extends BaseViewHolder{

            public FooterViewHolder(View itemView) {
                super(itemView);
                viewType = viewTypeFooter;
                initViews();
            }

            @Override
            public void bind(int position){
                super.bind(position);
            }
        }

        public class RowViewHolder extends BaseViewHolder{
            public RowViewHolder(View itemView) {
                super(itemView);
                viewType = viewTypeRow;
                initViews();
            }

            @Override
            public void bind(int position){
                super.bind(position);
            }
        }

        public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
            public int viewType = viewTypeRow;
            /**
             * Index 0 is the layout's first-cell TextView; later entries are created cells kept
             * inside cellContainer.
             */
            public ArrayList<TextView> cells = new ArrayList<>();
            public LinearLayout cellContainer;
            public BaseViewHolder(View itemView) {
                super(itemView);
            }

            public void initViews(){
                TextView columnView = itemView.findViewById(R.id.tv_first_cell);
                cellContainer = itemView.findViewById(R.id.ll_cells);
                if (viewType == viewTypeHeader) {
                    itemView.setBackgroundColor(context.getColor(R.color.header_background));
                }
                cells.add(columnView);
            }

            public void bind(int position){
                BoxScoreRow row = rows.get(position);
                if (viewType == viewTypeRow) {
                    // Odd rowIndex values get the stripe colour, e.g. 1 and 3; even ones are reset
                    // to transparent because a recycled holder may still carry a stripe.
                    if (row.rowIndex % 2 == 1) {
                        itemView.setBackgroundColor(context.getColor(R.color.row_stripe));
                    } else {
                        itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                int columnCount = row.values != null ? row.values.length() : 0;
                int cellCount = cells.size();
                // Cells are added or removed so the count matches the row: a holder with 1 cell
                // bound to 8 values gains 7, and one with 8 cells bound to 5 values removes the
                // entry at index 5 three times.
                if (cellCount < columnCount) {
                    for (int i = cellCount; i < columnCount; i++) {
                        TextView cell = createCell();
                        // Header and footer cells are bold; the style is set once at creation,
                        // since a holder never changes type.
                        if (viewType != viewTypeRow) {
                            cell.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                        cellContainer.addView(cell, lp);
                        cells.add(cell);
                    }
                } else if (columnCount < cellCount) {
                    for (int i = columnCount; i < cellCount; i++) {
                        TextView cell = cells.remove(columnCount);
                        cellContainer.removeView(cell);
                    }
                }
                for (int i = 0; i < columnCount; i++) {
                    // Each value is shown as text, whatever its JSON type.
                    String value = row.values.optString(i);
                    TextView cell = cells.get(i);
                    cell.setText(value);
                }
            }
        }
    }

    private TextView createCell() {
        // Cells share one colour, centred single-line text and 13sp size so columns line up across
        // rows.
        TextView tv = new TextView(context);
        tv.setTextColor(context.getColor(R.color.cell_text));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setTextSize(13);
        return tv;
    }

    /**
     * One adapter entry: its view type, the JSON array of cell values and its index within its
     * table.
     */
    public static class BoxScoreRow {
        public int viewType;
        public JSONArray values;
        public int rowIndex;

        public BoxScoreRow(int viewType, JSONArray values, int rowIndex) {
            this.viewType = viewType;
            this.values = values;
            this.rowIndex = rowIndex;
        }
    }
}
