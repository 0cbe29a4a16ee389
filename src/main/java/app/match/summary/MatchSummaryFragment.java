/*
 * Shows a match overview as one vertical list built from a match JSON object handed in through
 * setMatchData. When the view is created, loadItems parses that object on a network executor
 * thread into section rows: a title row followed by scoring, match events, leading players, team
 * comparison and last-matchup rows. The finished rows go to the main-looper handler, which appends
 * them to items and refreshes the adapter. The adapter maps each row's type to a holder class that
 * binds that row's JSON, and every row type not listed falls back to a title row.
 */
package app.match.summary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.match.MatchSummaryLeadingPlayerView;
import com.bridevan.score.match.MatchSummaryOddsView;
import com.bridevan.score.match.MatchSummaryScoringView;
import com.bridevan.score.match.MatchSummaryTeamComparisonView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseFragment;
import app.core.AppExecutors;
import app.core.ErrorLogger;

/**
 * 赛事概览 Fragment
 * 使用 MatchSummaryAdapter 和 七种 ViewHolder 布局绑定数据
 */
public class MatchSummaryFragment extends BaseFragment {

    /**
     * Inflated view kept so setupRecyclerView can look up the list after onCreateView returns.
     */
    public View rootView;
    /**
     * Created fresh in every setupRecyclerView call; the handler calls it, so a message must not
     * arrive before the view exists.
     */
    public MatchSummaryAdapter adapter;
    /**
     * Source JSON for loadItems; while it is null, loadItems does nothing and the list stays
     * empty.
     */
    public JSONObject matchData = null;
    /**
     * Rows the adapter reads by position. In this class it is filled only inside the handler, on
     * the main thread, and is never cleared, so it outlives a recreated view.
     */
    public final ArrayList<SummaryItem> items = new ArrayList<>();
    /**
     * Set by the loading thread from matchData's "eventId"; each MatchResultHolder keeps its own
     * separate eventId for clicks.
     */
    public String eventId = ""; // 赛事id
    /**
     * Host activity passed with the data; OddsHolder uses it to switch to the odds tab and checks
     * it for null first.
     */
    public MatchDetailActivity activity;

    /**
     * Bound to the main looper so adapter updates posted from the loading thread run on the UI
     * thread. Message 0 is the only message acted on and refreshes the whole list; the rows the
     * loading thread built come as its obj and are added here, right before the list is told.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // obj is null when setupRecyclerView sends a bare message 0 for rows it already
                // holds, so the list is only redrawn and nothing is appended twice.
                if (msg.obj != null) {
                    items.addAll((ArrayList<SummaryItem>) msg.obj);
                }
                // 刷新数据
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 设置赛事数据
     */
    public void setMatchData(JSONObject matchData, MatchDetailActivity activity) {
        // Must be called before onViewCreated for the data to load, because loadItems runs only
        // from setupRecyclerView and returns early while matchData is null.
        this.matchData = matchData;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_match_summary, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so rootView is set when setupRecyclerView looks up the list.
        setupRecyclerView();
    }

    /**
     * 设置 RecyclerView
     */
    private void setupRecyclerView() {
        RecyclerViewInHorizontalViewPager recyclerView = rootView.findViewById(R.id.recycler_view);
        // Rows stack vertically; each row type supplies its own view.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MatchSummaryAdapter();
        recyclerView.setAdapter(adapter);

        // An empty list means nothing was loaded yet. Otherwise the view was rebuilt while the
        // fragment kept its rows, so the new adapter is only refreshed and the JSON is not parsed
        // again.
        if (items.isEmpty()) {
            loadItems();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    public final void loadItems() {
        // With no data no worker is started and no message is sent, so the new adapter shows zero
        // rows.
        if (matchData == null) {
            return;
        }
        // Parsing runs off the main thread and builds a local list; items itself is changed only
        // later, on the main thread, by the handler.
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SummaryItem> rows = new ArrayList<>();
                try {
                    JSONArray teams = matchData.getJSONArray("teams");
                    // Teams index 0 is treated as home and index 1 as away; with fewer than two
                    // teams no sections are built and an empty list is still posted.
                    if (teams.length() > 1) {
                        JSONObject homeTeam = teams.getJSONObject(0);
                        JSONObject awayTeam = teams.getJSONObject(1);
                        final String homeTeamId = homeTeam.optString("teamId","");
                        final String homeTeamIcon = homeTeam.optString("teamLogo","");
                        final String awayTeamIcon = awayTeam.optString("teamLogo","");
                        // Written from the worker thread before any section is parsed.
                        eventId = matchData.optString("eventId","");

                        // 1:比分和技术统计
                        JSONObject scoringObj = matchData.optJSONObject("scoring");
                        // A section is built only when "scoring" has a "heads" key: a type 0 title
                        // row, then one row that hands the whole scoring object to
                        // MatchSummaryScoringView.
                        if (scoringObj != null && scoringObj.has("heads")) {
                            // 标题
                            SummaryItem titleItem = new SummaryItem(0);
                            titleItem.title = "Scoring";
                            rows.add(titleItem);
                            SummaryItem scoringItem = new SummaryItem(SummaryItem.TYPE_SCORE);
                            scoringItem.data = scoringObj;
                            rows.add(scoringItem);
                        }

                        // 2:赛事轨迹
                        JSONArray matchSummary = matchData.optJSONArray("matchSummary");
                        // Each event becomes its own row under one "Match Summary" title, in array
                        // order.
                        if (matchSummary != null && matchSummary.length() > 0) {
                            // 标题
                            SummaryItem titleItem = new SummaryItem(0);
                            titleItem.title = "Match Summary";
                            rows.add(titleItem);
                            for (int i = 0, n = matchSummary.length(); i < n; i++) {
                                JSONObject item = matchSummary.getJSONObject(i);
                                SummaryItem eventItem;
                                // Compared as strings: with home teamId "12", an event with teamId
                                // "12" becomes a home row, while "34" or a missing teamId becomes
                                // an away row.
                                if (item.optString("teamId","").equals(homeTeamId)) {
                                    // 主队
                                    item.put("teamIcon", homeTeamIcon);
                                    eventItem = new SummaryItem(SummaryItem.TYPE_MATCH_SUMMARY_HOME);
                                } else {
                                    // 客队
                                    item.put("teamIcon", awayTeamIcon);
                                    eventItem = new SummaryItem(SummaryItem.TYPE_MATCH_SUMMARY_AWAY);
                                }
                                eventItem.data = item;
                                rows.add(eventItem);
                            }
                        }

                        // 3:重要球员，leadingPlayers
                        JSONArray leadingPlayers = matchData.optJSONArray("leadingPlayers");
                        if (leadingPlayers != null && leadingPlayers.length() > 0) {
                            // 标题
                            SummaryItem titleItem = new SummaryItem(0);
                            // Title and description come from the data when present, otherwise the
                            // English default and an empty description.
                            titleItem.title = matchData.optString("leadingPlayersTitle","Leading Players");
                            titleItem.description = matchData.optString("leadingPlayersDesc","");
                            rows.add(titleItem);
                            SummaryItem playersItem = new SummaryItem(SummaryItem.TYPE_LEADING_PLAYERS);
                            // The array is wrapped under "items" because SummaryItem.data and the
                            // view's setData take a JSONObject.
                            JSONObject obj = new JSONObject();
                            obj.put("items", leadingPlayers);

                            playersItem.data = obj;
                            rows.add(playersItem);
                        }

                        // 4:球队比较
                        JSONArray teamComparison = matchData.optJSONArray("teamComparison");
                        if (teamComparison != null && teamComparison.length() > 0) {
                            // Only the first comparison entry is read; further entries are
                            // ignored.
                            final JSONObject tcObj = teamComparison.optJSONObject(0);
                            // 标题
                            SummaryItem titleItem = new SummaryItem(0);
                            titleItem.title = matchData.optString("teamComparisonTitle","Team Comparison");
                            titleItem.description = matchData.optString("teamComparisonDesc","");
                            rows.add(titleItem);
                            // items
                            JSONArray heads = tcObj.optJSONArray("heads");
                            JSONArray scores = tcObj.optJSONArray("scores");
                            // Two score entries are needed; with fewer, the title row is still
                            // added but no comparison row follows it.
                            if (scores != null && scores.length() > 1) {
                                JSONObject team1 = scores.optJSONObject(0);
                                JSONObject team2 = scores.optJSONObject(1);
                                JSONArray team1Score = team1.optJSONArray("score");
                                JSONArray team2Score = team2.optJSONArray("score");
                                // 列表呈现内容多少
                                int n = Math.min(heads != null ? heads.length() : 0,
                                        Math.min((team1Score != null ? team1Score.length() : 0), team2Score != null ? team2Score.length() : 0));
                                JSONArray scoringItems = new JSONArray();
                                for (int i = 0; i < n; i++) {
                                    JSONObject item = new JSONObject();
                                    item.put("head", heads.optString(i));
                                    item.put("team1Score", team1Score.optString(i));
                                    item.put("team2Score", team2Score.optString(i));
                                    scoringItems.put(item);
                                }

                                // Flattens both teams' logos, names and the zipped score rows into
                                // one object shaped for MatchSummaryTeamComparisonView.
                                JSONObject obj = new JSONObject();
                                obj.put("team1Icon", team1.optString("teamLogo", ""));
                                obj.put("team2Icon", team2.optString("teamLogo", ""));
                                obj.put("team1Name", team1.optString("teamName", ""));
                                obj.put("team2Name", team2.optString("teamName", ""));
                                obj.put("scores", scoringItems);

                                SummaryItem comparisonItem = new SummaryItem(SummaryItem.TYPE_TEAM_COMPARISON);
                                comparisonItem.data = obj;
                                rows.add(comparisonItem);
                            }
                        }

                        // 5:最近交锋
                        JSONArray lastMatchups = matchData.optJSONArray("lastMatchups");
                        // One row for each past match under a single title; an entry that is not
                        // an object gives null data, and MatchResultHolder then leaves that row
                        // unbound.
                        if (lastMatchups != null && lastMatchups.length() > 0) {
                            // 标题
                            SummaryItem titleItem = new SummaryItem(0);
                            titleItem.title = "Last Matchups";
                            rows.add(titleItem);
                            for (int i = 0, n =lastMatchups.length(); i < n; i++) {
                                SummaryItem matchupItem = new SummaryItem(SummaryItem.TYPE_LAST_MATCHUPS);
                                matchupItem.data = lastMatchups.optJSONObject(i);
                                rows.add(matchupItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Rows added before the failure stay in the list, so the sections parsed
                    // before the error still appear.
                    e.printStackTrace();
                } finally {
                    // Posted from finally, so the refresh is requested on success, on an exception
                    // and when fewer than two teams are present. The handler runs on the main
                    // looper, which keeps the list change and the adapter call off the worker
                    // thread.
                    handler.obtainMessage(0, rows).sendToTarget();
                }
            }
        });
    }

    /**
     * 赛事概览适配器
     */
    public class MatchSummaryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Reads the shared items list, which the handler grows only on the main thread.
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row's own type, so title rows report 0.
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type from SummaryItem gets its own holder; anything else, including the title
            // rows' type 0, falls through to HeaderHolder.
            if (viewType == SummaryItem.TYPE_ODDS) {
                // 1. 【赔率】
                return new OddsHolder(new MatchSummaryOddsView(MatchSummaryFragment.this.getContext()));
            } else if (viewType == SummaryItem.TYPE_SCORE) {
                // 2. 【比分和技术统计】
                return new ScoringHolder(new MatchSummaryScoringView(MatchSummaryFragment.this.getContext()));
            } else if (viewType == SummaryItem.TYPE_LEADING_PLAYERS) {
                // 3. 【重要球员】
                return new LeadingPlayerHolder(new MatchSummaryLeadingPlayerView(MatchSummaryFragment.this.getContext()));
            } else if (viewType == SummaryItem.TYPE_MATCH_SUMMARY_HOME) {
                // 4. 【赛事轨迹-主队】
                View v = LayoutInflater.from(MatchSummaryFragment.this.getContext()).inflate(R.layout.item_match_summary_home, null);
                return new PlayEventHolder(v);
            } else if (viewType == SummaryItem.TYPE_MATCH_SUMMARY_AWAY) {
                // 5. 【赛事轨迹-客队】
                View v = LayoutInflater.from(MatchSummaryFragment.this.getContext()).inflate(R.layout.item_match_summary_away, null);
                return new PlayEventHolder(v);
            } else if (viewType == SummaryItem.TYPE_TEAM_COMPARISON) {
                // 6. 【球队比较】
                return new TeamComparisonHolder(new MatchSummaryTeamComparisonView(MatchSummaryFragment.this.getContext()));
            } else if (viewType == SummaryItem.TYPE_LAST_MATCHUPS) {
                // 7. 【最近交锋】
                View v = LayoutInflater.from(MatchSummaryFragment.this.getContext()).inflate(R.layout.item_match_summary_last_matchup, null);
                return new MatchResultHolder(v);
            } else {
                // 8. 【标题】
                View v = LayoutInflater.from(MatchSummaryFragment.this.getContext()).inflate(R.layout.item_match_summary_title, null);
                return new HeaderHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts below rely on onCreateViewHolder giving each type the same holder class;
            // changing one chain without the other throws a ClassCastException.
            int type = getItemViewType(position);
            if (type == SummaryItem.TYPE_ODDS) {
                ((OddsHolder) holder).bind(position);
            } else if (type == SummaryItem.TYPE_SCORE) {
                ((ScoringHolder) holder).bind(position);
            } else if (type == SummaryItem.TYPE_LEADING_PLAYERS) {
                ((LeadingPlayerHolder) holder).bind(position);
            } else if (type == SummaryItem.TYPE_MATCH_SUMMARY_HOME || type== SummaryItem.TYPE_MATCH_SUMMARY_AWAY) {
                ((PlayEventHolder) holder).bind(position);
            } else if (type == SummaryItem.TYPE_TEAM_COMPARISON) {
                ((TeamComparisonHolder) holder).bind(position);
            } else if (type == SummaryItem.TYPE_LAST_MATCHUPS) {
                ((MatchResultHolder) holder).bind(position);
            } else {
                ((HeaderHolder) holder).bind(position);
            }
        }


        /**
         * 赛程比分ViewHolder
         */
        public class MatchResultHolder extends RecyclerView.ViewHolder {
            public final TextView startDateText;
            public final TextView statusText;
            public final YSNetImageView awayLogo;
            public final TextView awayNameText;
            public final TextView awayScoreText;
            public final YSNetImageView homeLogo;
            public final TextView homeNameText;
            public final TextView homeScoreText;
            /**
             * Refreshed by each bind, so a recycled holder opens the match it currently shows.
             */
            public String eventId = "";

            public MatchResultHolder(View v) {
                super(v);
                startDateText = v.findViewById(R.id.start_date);
                statusText = v.findViewById(R.id.status_text);

                awayLogo = v.findViewById(R.id.away_logo);
                awayNameText = v.findViewById(R.id.away_name);
                awayScoreText = v.findViewById(R.id.away_score);

                homeLogo = v.findViewById(R.id.home_logo);
                homeNameText = v.findViewById(R.id.home_name);
                homeScoreText = v.findViewById(R.id.home_score);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No detail screen is opened before a bind has set an id.
                        if (TextUtils.isEmpty(eventId)) {
                            return;
                        }
                        // Opens another detail screen with the past match's id under the "id"
                        // extra, using the fragment's context field.
                        Intent intent = new Intent(MatchSummaryFragment.this.context, MatchDetailActivity.class);
                        intent.putExtra("id", eventId);
                        MatchSummaryFragment.this.context.startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                // Null data means the entry was not an object; the holder's previous contents are
                // left as they are.
                SummaryItem item = items.get(position);
                JSONObject obj = item.data;
                if (obj == null) {
                    return;
                }
                try {
                    startDateText.setText(obj.optString("startDate", ""));
                    statusText.setText(obj.optString("displayState", ""));
                    awayLogo.loadUrlWithDefaults(obj.optString("awayTeamLogo",""));
                    awayNameText.setText(obj.optString("awayTeamName",""));
                    // Scores are read as ints, so a missing or non-numeric score shows as "0".
                    awayScoreText.setText(String.valueOf(obj.optInt("awayTeamScore", 0)));
                    homeLogo.loadUrlWithDefaults(obj.optString("homeTeamLogo",""));
                    homeNameText.setText(obj.optString("homeTeamName",""));
                    homeScoreText.setText(String.valueOf(obj.optInt("homeTeamScore", 0)));
                    // Read as a long, so a missing id becomes "0", which is not empty and
                    // therefore still passes the click check.
                    eventId = String.valueOf(obj.optLong("eventId",0L));
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }

        /**
         * 赛事轨迹 PlayEventHolder
         */
        public class PlayEventHolder extends RecyclerView.ViewHolder {
            public final TextView scoreText;
            public final TextView clockText;
            public final ImageView eventIcon;
            public final TextView athleteName;
            public final TextView assistName;
            public final ImageView subIcon;
            public final YSNetImageView teamIcon;
            public PlayEventHolder(View v) {
                super(v);
                scoreText = v.findViewById(R.id.score_text);
                clockText = v.findViewById(R.id.clock_text);
                eventIcon = v.findViewById(R.id.event_icon);
                teamIcon = v.findViewById(R.id.team_icon);
                athleteName = v.findViewById(R.id.athlete_name);
                assistName = v.findViewById(R.id.assist_name);
                subIcon = v.findViewById(R.id.sub_icon);
            }

            public void bind(int position) {
                SummaryItem item = items.get(position);
                JSONObject obj = item.data;
                if (obj == null) {
                    return;
                }
                try {
                    boolean isSub = false;
                    // A missing typeId reads as 0 and takes the last branch, which shows the score
                    // text.
                    int typeId = obj.optInt("typeId", 0);
                    // Every branch sets the visibility of both the icon and the score, because
                    // holders are reused and would otherwise keep the previous row's state.
                    if (typeId == 93) {
                        eventIcon.setVisibility(View.VISIBLE);
                        eventIcon.setImageResource(R.drawable.ic_event_type_93);
                        scoreText.setVisibility(View.INVISIBLE);
                    } else if (typeId == 94) {
                        eventIcon.setVisibility(View.VISIBLE);
                        eventIcon.setImageResource(R.drawable.ic_event_type_94);
                        scoreText.setVisibility(View.INVISIBLE);
                    } else if (typeId == 76) {
                        // 替补
                        eventIcon.setVisibility(View.VISIBLE);
                        eventIcon.setImageResource(R.drawable.ic_substitution);
                        scoreText.setVisibility(View.INVISIBLE);
                        // Only typeId 76 marks a substitution, which changes how the second name
                        // line is filled below.
                        isSub = true;
                    } else {
                        eventIcon.setVisibility(View.INVISIBLE);
                        scoreText.setVisibility(View.VISIBLE);
                        scoreText.setText(obj.optString("score", ""));
                    }
                    athleteName.setText(obj.optString("athleteName", ""));
                    clockText.setText(obj.optString("clock", ""));
                    // teamIcon was added to the event by loadItems from the matching team's logo.
                    teamIcon.loadUrlWithDefaults(obj.optString("teamIcon", ""));
                    if (isSub) {
                        subIcon.setVisibility(View.VISIBLE);
                        assistName.setVisibility(View.VISIBLE);
                        // For a substitution the second line names the player going off, beside
                        // the substitution icon.
                        assistName.setText(obj.optString("subbedOutAthleteName", ""));
                    } else {
                        String assistAthleteName = obj.optString("assistAthleteName", "");
                        // A non-substitution event shows the second line only when there is an
                        // assist name; otherwise it is removed from the layout.
                        if (TextUtils.isEmpty(assistAthleteName)) {
                            assistName.setVisibility(View.GONE);
                        } else {
                            assistName.setVisibility(View.VISIBLE);
                            assistName.setText(assistAthleteName);
                        }
                        subIcon.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 赔率 OddsHolder
         */
        public class OddsHolder extends RecyclerView.ViewHolder {
            public final MatchSummaryOddsView oddsView;
            public OddsHolder(View v) {
                super(v);
                // The holder is always created around a MatchSummaryOddsView in
                // onCreateViewHolder, so the cast holds.
                oddsView = (MatchSummaryOddsView) v;
                // Tapping the q1 child asks the host activity to switch to its odds tab.
                oddsView.findViewById(R.id.q1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // activity is null until setMatchData has been called.
                        if (MatchSummaryFragment.this.activity != null) {
                            MatchSummaryFragment.this.activity.selectOddsTab();
                        }
                    }
                });
            }

            public void bind(int position) {
                SummaryItem item = items.get(position);
                // The row's data goes to the view as is, even when it is null.
                oddsView.setData(item.data);
            }
        }

        /**
         * 重要球员 LeadingPlayerHolder
         */
        public class LeadingPlayerHolder extends RecyclerView.ViewHolder {
            public final MatchSummaryLeadingPlayerView leadingPlayerView;
            public LeadingPlayerHolder(View v) {
                super(v);
                // The row's data is the wrapper built in loadItems, with the players array under
                // "items".
                leadingPlayerView = (MatchSummaryLeadingPlayerView) v;
            }

            public void bind(int position) {
                SummaryItem item = items.get(position);
                leadingPlayerView.setData(item.data);
            }
        }

        /**
         * 比分和数据统计 ScoringHolder
         */
        public class ScoringHolder extends RecyclerView.ViewHolder {
            public final MatchSummaryScoringView scoringView;
            public ScoringHolder(View v) {
                super(v);
                scoringView = (MatchSummaryScoringView) v;
            }

            public void bind(int position) {
                SummaryItem item = items.get(position);
                // Receives the raw "scoring" object that loadItems checked for "heads".
                scoringView.setData(item.data);
            }
        }

        /**
         * 球队比较 TeamComparisonHolder
         */
        public class TeamComparisonHolder extends RecyclerView.ViewHolder {
            public final MatchSummaryTeamComparisonView teamComparisonView;
            public TeamComparisonHolder(View v) {
                super(v);
                teamComparisonView = (MatchSummaryTeamComparisonView) v;
            }

            public void bind(int position) {
                SummaryItem item = items.get(position);
                // Receives the flattened object with team icons, names and zipped "scores" rows.
                teamComparisonView.setData(item.data);
            }
        }

        /**
         * 标题 HeaderHolder
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public HeaderHolder(View v) {
                super(v);
                titleText = v.findViewById(R.id.title_text);
            }

            public void bind(int position) {
                SummaryItem item = items.get(position);
                // Only the title is shown; description is not used by this holder.
                titleText.setText(item.title);
            }
        }
    }

    /**
     * 赛事概览适配实体
     */

    public static class SummaryItem {

        /**
         * Selects the holder class; 0 is used for section titles.
         */
        public int type;
        /**
         * Per-row JSON read by the holders; title rows leave it null.
         */
        public JSONObject data;
        public String title;
        public String description;

        /**
         * Values must stay distinct and differ from 0, since they double as RecyclerView view
         * types and 0 marks titles.
         */
        static final int TYPE_ODDS = 2;
        static final int TYPE_SCORE = 3;
        static final int TYPE_LEADING_PLAYERS = 6; // 重要球员
        static final int TYPE_MATCH_SUMMARY_HOME = 4; // 赛事轨迹-主队
        static final int TYPE_MATCH_SUMMARY_AWAY = 5; // 赛事轨迹-客队
        static final int TYPE_TEAM_COMPARISON = 7; // 球队比较
        static final int TYPE_LAST_MATCHUPS = 8;


        /**
         * Only the type is set; loadItems fills data, title and description afterwards as the row
         * needs.
         */
        public SummaryItem(int type) {
            this.type = type;
        }

    }

}
