/*
 * Shows a team's player statistics as one flat list. loadStats fetches the stats on the network
 * executor and turns each category into a header item followed by one item per player row. It then
 * hands the result to the main thread through handler, which swaps it into items and refreshes the
 * progress bar, the empty image and the adapter. The adapter reads items only on the main thread
 * and picks a layout for each item type. url and teamId come from the arguments in onCreateView,
 * so they are set before onViewCreated starts the load.
 */
package teamtabs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.AppInfo;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.net.ApiClient;
import app.net2.RequestParams;
import base.BaseFragment;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;

/**
 * The "Player Stats" page of TeamDetailActivity (arguments "url" = league slug, "id" = team id):
 * the team's players by stat category, one header per category and one row per player (name,
 * position, value). It uses the page and row layouts of the Team Stats page.
 * <p>
 * GET /api/team/player_stats/{teamId}[?league=slug] →
 * data: { "stats": [ { "head", "rows": [ { "playerName", "playerPosition", "statsDisplayValue" } ] } ] }
 */
public class SeasonPickerDialog extends BaseFragment {

    /**
     * League slug; when it is empty the request carries no league parameter.
     */
    public String url = "";
    /**
     * Goes straight into the request path, so an empty id requests the bare
     * /api/team/player_stats/ path.
     */
    public String teamId = "";
    /**
     * Backing list of the adapter; it is changed only on the main thread and keeps headers and
     * rows in the order they arrive.
     */
    public final ArrayList<PlayerStatItem> items = new ArrayList<>();
    public PlayerStatsAdapter adapter;
    public ProgressBar progressBar;
    public ImageView emptyView;

    /**
     * Message code that the handler treats as "new items are in place".
     */
    public final int refreshWhat = 1;
    /**
     * Bound to the main looper, so both the list swap and the view refresh run on the UI thread in
     * the order they were queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                progressBar.setVisibility(View.GONE);
                // Runs after the swap, so an empty or failed load leaves items empty and shows the
                // empty image.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, both fields keep their "" defaults.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url", "");
            teamId = args.getString("id", "");
        }
        View rootView = inflater.inflate(R.layout.T, container, false);
        progressBar = rootView.findViewById(R.id.e1);
        emptyView = rootView.findViewById(R.id.x1);
        // The league chooser of the layout belongs to the Team Stats page.
        rootView.findViewById(R.id.K0).setVisibility(View.GONE);

        RecyclerViewInHorizontalViewPager recyclerView = rootView.findViewById(R.id.k2);
        // Vertical list; headers and player rows share one column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PlayerStatsAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views are bound by this point, which loadStats needs because it touches progressBar
        // and emptyView directly.
        loadStats();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any swap or refresh still queued at this point, so they do not run against a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    public final void loadStats() {
        // Must run on the main thread after onCreateView, because it changes views before handing
        // the work to the executor.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            // Built off the main thread and not shared until the handler swaps it in; it stays
            // empty on an empty response or on any exception.
            ArrayList<PlayerStatItem> loaded = new ArrayList<>();
            try {
                RequestParams params = null;
                // The league filter is added only for a non-empty slug; for example, url "abc"
                // adds league=abc to the request.
                if (!TextUtils.isEmpty(url)) {
                    params = new RequestParams();
                    params.put("league", url);
                }
                String response = ApiClient.getInstance().get(
                        AppInfo.baseUrl + "/api/team/player_stats/" + teamId, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    JSONArray sections = data != null ? data.optJSONArray("stats") : null;
                    // A missing data object or stats array counts as zero sections rather than as
                    // an error.
                    int sectionCount = sections != null ? sections.length() : 0;
                    for (int i = 0; i < sectionCount; i++) {
                        JSONObject section = sections.optJSONObject(i);
                        // Entries that are not objects are skipped, both here and for rows.
                        if (section == null) {
                            continue;
                        }
                        // Each section adds its header first, so two sections of 3 and 2 rows
                        // flatten to 7 items: header, 3 rows, header, 2 rows.
                        PlayerStatItem header = new PlayerStatItem(1);
                        header.title = section.optString("head", "");
                        loaded.add(header);

                        JSONArray rows = section.optJSONArray("rows");
                        int rowCount = rows != null ? rows.length() : 0;
                        for (int j = 0; j < rowCount; j++) {
                            JSONObject row = rows.optJSONObject(j);
                            if (row == null) {
                                continue;
                            }
                            PlayerStatItem item = new PlayerStatItem(0);
                            // The whole row object is kept, and PlayerHolder reads its fields when
                            // the row is bound.
                            item.data = row;
                            loaded.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                // The list is swapped on the main thread, where the adapter reads it.
                handler.post(() -> {
                    items.clear();
                    items.addAll(loaded);
                });
                // Queued after the post above on the same looper, so the refresh always sees the
                // new list.
                handler.sendEmptyMessage(refreshWhat);
            }
        });
    }

    /**
     * Type 1 is a category header (title), type 0 a player row (data).
     */
    public static class PlayerStatItem {
        /**
         * Also serves as the adapter's view type, so a new value needs a matching branch in
         * onCreateViewHolder.
         */
        public int type;
        public String title = "";
        public JSONObject data;

        public PlayerStatItem(int type) {
            this.type = type;
        }
    }

    public class PlayerStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any type other than 1 gets the player row layout.
            if (viewType == 1) {
                return new HeaderHolder(LayoutInflater.from(getContext()).inflate(R.layout.A1, parent, false));
            }
            return new PlayerHolder(LayoutInflater.from(getContext()).inflate(R.layout.z1, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder class decides how to bind, and it matches the item because each holder
            // was created from that item's view type.
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).titleView.setText(items.get(position).title);
            } else {
                ((PlayerHolder) holder).bind(items.get(position).data);
            }
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            // Header and player layouts both use D4 for their main text.
            titleView = itemView.findViewById(R.id.D4);
        }
    }

    public static class PlayerHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView positionView;
        public final TextView valueView;

        public PlayerHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.D4);
            positionView = itemView.findViewById(R.id.i2);
            valueView = itemView.findViewById(R.id.Z4);
            // The rank bar of the Team Stats row has no meaning here.
            itemView.findViewById(R.id.b2).setVisibility(View.GONE);
        }

        public void bind(JSONObject row) {
            // Missing keys show as empty text instead of failing.
            nameView.setText(row.optString("playerName", ""));
            positionView.setText(row.optString("playerPosition", ""));
            valueView.setText(row.optString("statsDisplayValue", ""));
        }
    }
}
