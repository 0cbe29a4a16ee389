/*
 * Loads a default set of leagues and teams from the server, runs keyword searches, and shows
 * either set in one list filtered by a three-way segment control. Each request runs on the shared
 * network executor, parses the JSON reply into SearchItem objects stored in this activity's lists,
 * and then posts refreshMessageId to a main-looper handler, which hides the progress overlay and
 * passes the segment titles to the segment view again. The segment listener rebuilds the shared
 * items list from the default or the search lists, depending on whether the input box is blank,
 * and the adapter reads only that list. Row taps open AIChatViewActivity or a detail screen, and
 * the follow button toggles a favorite through FavoriteManager, sending users who are not logged
 * in to LoginActivity.
 */
package com.bridevan.score.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.binding.SearchLayoutBinding;
import cn.quademex.common.imageloader.YSNetImageView;
import favorite.FavoriteManager;
import app.net2.RequestParams;
import app.net.ApiClient;

import com.bridevan.score.R;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.common.SegmentedView;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.team.TeamDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends YSBaseActivity {

    // types
    // league - 联赛
    // team   - 球队

    public static class SearchItem {
        /**
         * The type must be "league" or "team" for parseJson to fill anything; any other value
         * leaves every field at its empty default.
         */
        public SearchItem(String type) {
            this.type = type;
        }

        public String type = ""; 
        public String id = "";
        public String name = "";
        public String summary = "";
        public String logo = "";
        public boolean favorite = false;
        /**
         * Reads a different key set for each type, so only teams ever get a summary. Missing keys
         * become "" and a missing isFavorite counts as 0, while any non-zero int means favorite. A
         * null jsonObject makes the first optString throw, which the catch swallows, so the item
         * keeps its defaults and is still added by the caller.
         */
        public void parseJson(JSONObject jsonObject) {
            try {
                if ("league".equals(type)) {
                    // 联赛
                    id = jsonObject.optString("league", "");
                    name = jsonObject.optString("leagueName", "");
                    logo = jsonObject.optString("leagueLogo", "");
                    favorite = jsonObject.optInt("isFavorite", 0) != 0;
                } else if ("team".equals(type)) {
                    // 球队
                    id = jsonObject.optString("uqTeamId", "");
                    name = jsonObject.optString("teamName", "");
                    summary = jsonObject.optString("teamRecordSummary", "");
                    logo = jsonObject.optString("teamLogo", "");
                    favorite = jsonObject.optInt("isFavorite", 0) != 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The add order in initViews matches the indices handled by segmentListener: 0 shows both
     * types, 1 leagues only, 2 teams only.
     */
    public final ArrayList<String> filterTitles = new ArrayList<>();
    /**
     * The only list the adapter shows; segmentListener replaces its whole content, and view
     * holders index into it by their bound position.
     */
    public final ArrayList<SearchItem> items = new ArrayList<>();

    /**
     * Filled once by loadDefaultData and only appended to, never cleared.
     */
    public final ArrayList<SearchItem> allLeagues = new ArrayList<>();
    public final ArrayList<SearchItem> allTeams = new ArrayList<>();

    /**
     * Cleared and refilled by each search that returns a data object.
     */
    public final ArrayList<SearchItem> searchLeagues = new ArrayList<>();
    public final ArrayList<SearchItem> searchTeams = new ArrayList<>();

    public final SegmentedView.OnSegmentSelectedListener segmentListener = new SegmentedView.OnSegmentSelectedListener() {
        @Override
        public void onSegmentSelected(int index) {
            // Blankness is read at selection time, so the same segment index can show default or
            // search results depending on what is typed now.
            boolean isEmpty = TextUtils.isEmpty(binding.searchInput.getText().toString().trim());
            final int preSize = items.size();
            items.clear();
            // Any index other than 0, 1 or 2 leaves items empty.
            if (index == 0) {
                // 全部
                if (isEmpty) {
                    items.addAll(allLeagues);
                    items.addAll(allTeams);
                } else {
                    items.addAll(searchLeagues);
                    items.addAll(searchTeams);
                }
            } else if (index == 1) {
                // 联赛
                if (isEmpty) {
                    items.addAll(allLeagues);
                } else {
                    items.addAll(searchLeagues);
                }
            } else if (index == 2) {
                if (isEmpty) {
                    items.addAll(allTeams);
                } else {
                    items.addAll(searchTeams);
                }
            }
            final int newSize = items.size();
            // If the list grew or kept its size, the first preSize rows now hold new content and
            // the rest are new, so those are reported as changed and these as inserted. For
            // example, going from 3 to 5 items changes rows 0-2 and inserts rows 3-4. A shrink
            // falls back to a full refresh, so that rows past newSize are dropped.
            if (newSize >= preSize) {
                adapter.notifyItemRangeChanged(0, preSize);
                adapter.notifyItemRangeInserted(preSize, newSize - preSize);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Brings the first row into view after every reselection, so an old scroll offset is
            // not carried into a different list.
            layoutManager.scrollToPosition(0);
        }
    };

    /**
     * Bound to the main looper so views are touched only on the UI thread; the background
     * runnables never touch views and only send refreshMessageId here.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case focusMessageId:
                    binding.searchInput.requestFocus();
                    break;
                case refreshMessageId:
                    // INVISIBLE hides the overlay but keeps the space it takes in the layout.
                    binding.progressContainer.setVisibility(View.INVISIBLE);
                    binding.segments.setDataList(filterTitles);
                    break;
            }
        }
    };
    public final int focusMessageId = 1;
    public final int refreshMessageId = 2;

    public SearchLayoutBinding binding;
    public SearchAdapter adapter;
    public LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SearchLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every message still queued, so a refresh posted by a request before destroy is not
        // handled against a finished screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the input field's window token, so it works wherever focus currently is in this window.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.searchInput.getWindowToken(), 0);
    }

    private void initViews() {
        // Three titles, added in segment index order.
        filterTitles.add(getString(R.string.a));
        filterTitles.add(getString(R.string.p));
        filterTitles.add(getString(R.string.B));

        binding.segments.setSegmentedViewListener(segmentListener);
        binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling. A blank keyword still hides the keyboard but sends
                // no request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = binding.searchInput.getText().toString().trim();
                    hideSoftInput();
                    if (!TextUtils.isEmpty(keyword)) {
                        search(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only clearing the box posts a refresh; typing without pressing search sends no
                // request. Whitespace-only text counts as blank because of trim.
                boolean isEmpty = TextUtils.isEmpty(binding.searchInput.getText().toString().trim());
                if (isEmpty) {
                    handler.sendEmptyMessage(refreshMessageId);
                }
            }
        });
        // Kept in a field so segmentListener can scroll back to the top.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        binding.list.setLayoutManager(layoutManager);
        adapter = new SearchAdapter();
        binding.list.setAdapter(adapter);
        binding.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // hide the keyboard once the user starts dragging the list
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftInput();
                }
            }
        });
        // Called last, after the adapter, list and listeners exist, because its finished request
        // posts a message that updates binding.segments.
        loadDefaultData();
    }

    /**
     * Shows the progress overlay on the UI thread, then fetches the default leagues and teams on
     * the network executor and appends them to allLeagues and allTeams.
     */
    public final void loadDefaultData() {
        // 界面数据初始化
        binding.progressContainer.setVisibility(View.VISIBLE);

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This request sends no parameters.
                    RequestParams params = null;
                    String path = AppInfo.baseUrl + "/api/leagues_teams/app";
                    String result = ApiClient.getInstance().request(path, params);
                    // A null or empty reply skips parsing entirely; the finally block still posts
                    // the refresh, so the overlay hides after a failure too.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultJson = new JSONObject(result);
                        JSONObject dataJson = resultJson.optJSONObject("data");
                        if (dataJson != null) {
                            // 联赛
                            JSONArray leaguesArray = dataJson.optJSONArray("leagues");
                            // A missing array gives a count of 0, so that section adds nothing
                            // instead of throwing.
                            int leaguesCount = leaguesArray != null ? leaguesArray.length() : 0;
                            for (int i = 0; i < leaguesCount; i++) {
                                // optJSONObject returns null for an element that is not an object;
                                // parseJson then keeps the item's defaults.
                                JSONObject tmpJson = leaguesArray.optJSONObject(i);
                                SearchItem item = new SearchItem("league");
                                item.parseJson(tmpJson);
                                allLeagues.add(item);
                            }
                            // 球队
                            JSONArray teamsArray = dataJson.optJSONArray("teams");
                            int teamsCount = teamsArray != null ? teamsArray.length() : 0;
                            for (int i = 0; i < teamsCount; i++) {
                                JSONObject tmpJson = teamsArray.optJSONObject(i);
                                SearchItem item = new SearchItem("team");
                                item.parseJson(tmpJson);
                                allTeams.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on a failed parse and on any thrown error alike, so each
                    // request ends with exactly one refresh message.
                    handler.sendEmptyMessage(refreshMessageId);
                }
            } 
        });
    }

    /**
     * Sends the trimmed keyword as the "q" parameter and replaces searchLeagues and searchTeams
     * with the reply, then posts the same refresh message as loadDefaultData.
     */
    public final void search(String keyword) {
        binding.progressContainer.setVisibility(View.VISIBLE);

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("q", keyword);
                    String path = AppInfo.baseUrl + "/api/search/app";
                    String result = ApiClient.getInstance().request(path, params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultJson = new JSONObject(result);
                        JSONObject dataJson = resultJson.optJSONObject("data");
                        if (dataJson != null) {
                            // 联赛
                            searchLeagues.clear();
                            JSONArray leaguesArray = dataJson.optJSONArray("leagues");
                            int leaguesCount = leaguesArray != null ? leaguesArray.length() : 0;
                            for (int i = 0; i < leaguesCount; i++) {
                                JSONObject tmpJson = leaguesArray.optJSONObject(i);
                                SearchItem item = new SearchItem("league");
                                item.parseJson(tmpJson);
                                searchLeagues.add(item);
                            }
                            // 球队
                            searchTeams.clear();
                            JSONArray teamsArray = dataJson.optJSONArray("teams");
                            int teamsCount = teamsArray != null ? teamsArray.length() : 0;
                            for (int i = 0; i < teamsCount; i++) {
                                JSONObject tmpJson = teamsArray.optJSONObject(i);
                                SearchItem item = new SearchItem("team");
                                item.parseJson(tmpJson);
                                searchTeams.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(refreshMessageId);
                }
            } 
        });
    }

    /**
     * Builds every row from the single t1 layout and hands binding to ItemViewHolder.bind, which
     * reads items at the given position.
     */
    public class SearchAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Passing the parent with attach set to false lets the row take its layout params from
            // the RecyclerView while the RecyclerView adds it itself.
            final View item = LayoutInflater.from(getApplicationContext()).inflate(R.layout.t1, viewGroup, false);
            return new ItemViewHolder(item);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            itemViewHolder.bind(position);
        }
        /**
         * Keeps the position it was last bound to; each click listener looks up
         * items.get(position) when tapped, so it acts on whatever the list holds at that index
         * then.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public final YSNetImageView logoView;
            public final TextView nameView;
            public final TextView summaryView;
            public final TextView followButton;
            public int position;
            /**
             * The item whose follow button was tapped last; its request's answer is for this item.
             */
            public SearchItem favoriteItem;
            public ItemViewHolder(View itemView) {
                super(itemView);
                logoView = itemView.findViewById(R.id.p0);
                nameView = itemView.findViewById(R.id.N4);
                summaryView = itemView.findViewById(R.id.O);
                followButton = itemView.findViewById(R.id.W);

                // A row tap passes the item's type and id to AIChatViewActivity as relationType
                // and relationId.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppConfig.loggedIn) {
                            SearchItem item = items.get(position);
                            Intent it = new Intent(SearchActivity.this.activity, AIChatViewActivity.class);
                            it.putExtra("relationType", item.type);
                            it.putExtra("relationId", item.id);
                            startActivity(it);
                        } else {
                            Intent it = new Intent(SearchActivity.this.activity, LoginActivity.class);
                            startActivity(it);
                        }
                    }
                });

                // Any type other than "league" opens TeamDetailActivity, both with the item id
                // under "id".
                logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchItem item = items.get(position);
                        if (item.type.equals("league")) {
                            Intent it = new Intent(getApplicationContext(), LeagueDetailActivity.class);
                            it.putExtra("id", item.id);
                            startActivity(it);
                        } else {
                            Intent it = new Intent(getApplicationContext(), TeamDetailActivity.class);
                            it.putExtra("id", item.id);
                            startActivity(it);
                        }
                    }
                });

                // The request chosen depends on the item's current local flag, which changes only
                // when the callback reports success; a second tap before the answer arrives sends
                // the same request again.
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppConfig.loggedIn) {
                            SearchItem item = items.get(position);
                            favoriteItem = item;
                            if (!item.favorite) {
                                // favorite
                                FavoriteManager.getInstance().addFavorite(item.type, item.id, favoriteListener);
                            } else {
                                // no favorite
                                FavoriteManager.getInstance().removeFavorite(item.type, item.id, favoriteListener);
                            }
                        } else {
                            Intent it = new Intent(SearchActivity.this.activity, LoginActivity.class);
                            startActivity(it);
                        }
                    }
                });
            }
            /**
             * Chooses the background, text colour and label as one set, so the three always agree
             * for a given state.
             */
            private void updateButton(boolean favorite) {
                if (favorite) {
                    followButton.setBackgroundResource(R.drawable.l);
                    followButton.setTextColor(getColor(R.color.h));
                    followButton.setText(R.string.m);
                } else {
                    followButton.setBackgroundResource(R.drawable.j);
                    followButton.setTextColor(getColor(R.color.k));
                    followButton.setText(R.string.l);
                }
            }
            /**
             * One callback per view holder, shared by its add and remove requests; it reads
             * favoriteItem, so it acts on the item tapped last in this row.
             */
            public final FavoriteManager.FavoriteCallback favoriteListener = new FavoriteManager.FavoriteCallback() {
                @Override
                public void onResult(int result, String errorInfo) {
                    // A result of 0 means success; any other value only shows errorInfo and leaves
                    // the item's flag unchanged.
                    if (result == 0) {
                        // Flips the item that was tapped; the button shows it only while this row
                        // still shows that item, since the list may have been refiltered or the
                        // row rebound by the time the answer arrives.
                        SearchItem singleItem = favoriteItem;
                        singleItem.favorite = !singleItem.favorite; 
                        if (position < items.size() && items.get(position) == singleItem)
                            updateButton(singleItem.favorite); 
                        // Set after every successful toggle, whether or not this row still shows
                        // the item.
                        AppConfig.favoritesChanged = true;
                    } else {
                        showToast(errorInfo);
                    }
                }
            };
            /**
             * Records the position first, because the click listeners and the favorite callback
             * read it later.
             */
            public void bind(int position) {
                this.position = position;
                SearchItem item = items.get(position);
                // The placeholder shown until the logo loads is chosen by type, one drawable for
                // leagues and another for everything else.
                logoView.loadUrlWithPlaceholder(item.logo, "league".equals(item.type) ? R.drawable.p : R.drawable.q);
                nameView.setText(item.name);
                // An empty summary removes the view from the layout with GONE, so league rows,
                // which never get a summary, take less height.
                if (TextUtils.isEmpty(item.summary)) {
                    summaryView.setVisibility(View.GONE);
                } else {
                    summaryView.setVisibility(View.VISIBLE);
                    summaryView.setText(item.summary);
                }
                // Resets the follow button on every bind, so a recycled row never keeps the
                // previous item's state.
                updateButton(item.favorite);
            }
        }
    }
}
