/*
 * Shows one team's statistics for one league: section headers, each followed by stat rows with a
 * rank bar. fetchStats sends a GET to the team stats endpoint on the network executor, turns the
 * response into rows and posts them to a main-looper handler. The handler replaces items, hides
 * the progress bar, toggles the empty view and updates the league label. url holds the current
 * league key. It comes from the arguments, is replaced by the league the server returns, and is
 * changed by onLeagueSelected. leagues, from the last response, fills the league chooser dialog.
 */
package app.scores.team;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiClient;
import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;

import java.util.ArrayList;

import app.base.AppInfo;
import base.BaseFragment;
import app.net2.RequestParams;
import org.json.JSONArray;
import org.json.JSONObject;
import app.core.AppExecutors;
import app.core.ErrorLogger;

/**
 * Implements BettingDialog.BettingCallbacks so that a league choice can reach onLeagueSelected.
 */
public class TeamStatsFragment extends BaseFragment implements BettingDialog.BettingCallbacks {

    public StatsAdapter adapter;
    public RelativeLayout leagueChooser;
    public TextView leagueAbbrView;
    /**
     * Current league key; it is sent as the league parameter and compared with each league's
     * "league" field.
     */
    public String url = "";
    /**
     * Appended to the request path; it comes from the "id" argument.
     */
    public String teamId = "";
    public final ArrayList<StatItem> items = new ArrayList<>();
    public ProgressBar progressBar;
    public ImageView emptyView;
    /**
     * League objects with "league" and "leagueAbbr" from the last response. It stays null until a
     * response with data arrives and is assigned on the network thread.
     */
    public JSONArray leagues = null;

    public final int refreshWhat = 1;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                // A null obj means the response was empty or parsing failed before the list was
                // made, so the old rows stay.
                if (msg.obj != null) {
                    items.clear();
                    items.addAll((ArrayList<StatItem>) msg.obj);
                }
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                // Runs after every response, because the server may have replaced url.
                refreshLeague();
            }
        }
    };

    private void refreshLeague() {
        int num = leagues != null ? leagues.length() : 0;
        // The chooser is shown once leagues exist; nothing here hides it again.
        if (num > 0) {
            leagueChooser.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < num; i++) {
            JSONObject league = leagues.optJSONObject(i);
            // Uses the first league whose key equals url; with no match the label keeps its text.
            if (url.equals(league.optString("league", ""))) {
                leagueAbbrView.setText(league.optString("leagueAbbr", ""));
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched here because fetchStats touches progressBar and emptyView, which onCreateView
        // has already found.
        loadStats();
    }

    private void loadStats() {
        fetchStats(url);
    }

    /**
     * league is sent as a query parameter only when it is non-empty; otherwise the request goes
     * out with no parameters. The rows are built on the executor thread and put in items by the
     * handler, and only when the response is non-empty, so an empty response keeps the old rows.
     */
    public final void fetchStats(final String league) {
        // Touches views, so it must be called on the main thread after onCreateView.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<StatItem> statItems = null;
                try {
                    RequestParams params = null;
                    if (!TextUtils.isEmpty(league)) {
                        params = new RequestParams();
                        params.put("league", league);
                    }

                    String response = ApiClient.getInstance().get(
                            AppInfo.baseUrl + "/api/team/stats/" + teamId,
                            params
                    );

                    // The list exists before parsing starts, so a JSON error further down posts
                    // the rows built so far, and leagues and url may already be updated.
                    if (!TextUtils.isEmpty(response)) {
                        statItems = new ArrayList<>();
                        JSONObject result = new JSONObject(response);
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            leagues = data.optJSONArray("leagues");
                            // The server's league key replaces url; a missing key makes it an
                            // empty string.
                            url = data.optString("league", "");

                            // A missing count defaults to 1, and values below 1 are raised to 1,
                            // so the division below never divides by zero.
                            int totalTeams = data.optInt("leagueTeamNum", 1);
                            if (totalTeams < 1) {
                                totalTeams = 1;
                            }

                            JSONArray statsArray = data.optJSONArray("stats");
                            int sectionCount = statsArray != null ? statsArray.length() : 0;
                            for (int i = 0; i < sectionCount; i++) {
                                JSONObject section = statsArray.optJSONObject(i);
                                // Every section gets a header, even when "head" is missing and the
                                // title is empty.
                                StatItem header = new StatItem(1);
                                header.title = section.optString("head", "");
                                statItems.add(header);

                                JSONArray rows = section.optJSONArray("rows");
                                int rowCount = rows != null ? rows.length() : 0;
                                for (int j = 0; j < rowCount; j++) {
                                    JSONObject row = rows.optJSONObject(j);
                                    int rank = row.optInt("statsRank", 0);
                                    // bar length as a percentage of the league, at least 5
                                    int progress;
                                    if (rank == 1) {
                                        progress = 100;
                                    } else {
                                        // Example with 30 teams: rank 4 gives 2600 / 30 = 86. Rank
                                        // 30 gives 0, and any rank above 30 gives a negative
                                        // value; the check below raises both to 5. A missing rank
                                        // reads as 0 and gives 100.
                                        progress = ((totalTeams - rank) * 100) / totalTeams;
                                    }
                                    if (progress < 5) {
                                        progress = 5;
                                    }
                                    // Stored on the row itself so bindStat can read it back.
                                    row.put("progress", progress);

                                    StatItem item = new StatItem(0);
                                    item.data = row;
                                    statItems.add(item);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    // statItems is null here when the response was empty or the request threw
                    // before it was made.
                    handler.obtainMessage(refreshWhat, statItems).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLeagueSelected(String leagueAbbr, String leagueUrl) {
        // Choosing the league already shown does nothing; any other league refetches with the new
        // key.
        if (!leagueUrl.equals(url)) {
            url = leagueUrl;
            leagueAbbrView.setText(leagueAbbr);
            fetchStats(url);
        }
    }

    /**
     * A type 1 item is a section header using title; a type 0 item is a stat row using data.
     */
    public static class StatItem {
        public int type;
        public String title = "";
        public JSONObject data;
        public StatItem(int type) {
            this.type = type;
        }
    }

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "url" seeds the league key and "id" the team; with no arguments both stay empty strings.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url", "");
            teamId = args.getString("id", "");
        }

        // The layout is inflated with container's layout params but not attached to it; the
        // fragment manager adds the returned view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.T, container, false);
        progressBar = rootView.findViewById(R.id.e1);
        emptyView = rootView.findViewById(R.id.x1);
        leagueChooser = rootView.findViewById(R.id.K0);
        leagueAbbrView = rootView.findViewById(R.id.J0);

        RecyclerViewInHorizontalViewPager recyclerView = rootView.findViewById(R.id.k2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StatsAdapter();
        recyclerView.setAdapter(adapter);

        // The dialog gets the current leagues and key, and leagues is still null before the first
        // response.
        leagueChooser.setOnClickListener((view) -> {
            BettingDialog dialog = new BettingDialog();
            dialog.setLeagues(leagues, url);
            // Shown through the child fragment manager, so the dialog belongs to this fragment.
            dialog.show(getChildFragmentManager(), dialog.getTag());
        });

        return rootView;
    }

    public class StatsAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets the section header layout; any other type gets the stat row layout.
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.A1, null);
                return new StatsHeaderHolder(view);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.z1, null);
            return new StatRowHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                ((StatsHeaderHolder) holder).bindHeader(position);
            } else {
                ((StatRowHolder) holder).bindStat(position);
            }
        }

        public class StatsHeaderHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;

            public StatsHeaderHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.D4);
            }

            public void bindHeader(int position) {
                titleView.setText(items.get(position).title);
            }
        }

        public class StatRowHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView rankView;
            public final TextView valueView;
            public final ProgressBar progressView;

            public StatRowHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.D4);
                rankView = itemView.findViewById(R.id.i2);
                valueView = itemView.findViewById(R.id.Z4);
                progressView = itemView.findViewById(R.id.b2);
            }

            public void bindStat(int position) {
                try {
                    JSONObject row = items.get(position).data;
                    valueView.setText(row.optString("statsDisplayValue", ""));
                    rankView.setText(row.optString("statsDisplayRank", ""));
                    nameView.setText(row.optString("statsName", ""));
                    // Falls back to 1 when "progress" is missing, although fetchStats always
                    // stores at least 5.
                    progressView.setProgress(row.optInt("progress", 1));
                } catch (Exception e) {
                    // A failed bind is only logged, so the holder may keep some values from its
                    // previous row.
                    ErrorLogger.logException(e);
                }
            }
        }
    }
}
