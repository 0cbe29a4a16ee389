/*
 * Shows one league's schedule as a single list of day header rows and match rows, filled page by
 * page from the league schedule endpoint. onViewCreated requests page 0; reaching the top of the
 * list requests the next positive page, and reaching the bottom requests the next negative page.
 * loadPage parses each response on the network executor, then posts a runnable to the main-thread
 * handler. That runnable merges the rows into items, drops a repeated day header, updates the load
 * flags and calls handleMessage directly to refresh the adapter. The loading flag allows one
 * request at a time, and the optional ScheduleCallback hears about league info and when loading
 * starts and finishes.
 */
package app.league;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppInfo;
import base.BaseFragment;
import app.binding.HorizontalListLayoutBinding;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import sports.feed.Match;
import app.net.ApiClient;
import app.net2.RequestParams;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.match.MatchDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays the schedule of a league. A single vertical list covering the
 * whole schedule is rendered progressively: the current day page is loaded first
 * and, as the user scrolls, earlier or later day pages are added.
 */
public class ScheduleFragment extends BaseFragment {
    /**
     * Set in onAttach only when the attaching context implements ScheduleCallback; stays null otherwise,
     * so every call site checks for null.
     */
    ScheduleCallback listener = null;
    /**
     * Resolved in onCreateView and read by DayViewHolder to colour the date of today's header and
     * of every other header.
     */
    public int todayColor, defaultColor;

    /**
     * Holds the list and the icon view, which is shown when the league has no rows at all.
     */
    HorizontalListLayoutBinding binding;

    /**
     * Rows in display order: day headers, each followed by that day's match rows. They are changed
     * only in the main-thread merge runnable, which then tells the adapter.
     */
    private final ArrayList<ScheduleItem> items = new ArrayList<>();
    /**
     * The adapter is an inner class that reads items and canLoadNext directly, so its row count
     * follows them with no copy.
     */
    private final ScheduleAdapter adapter = new ScheduleAdapter();
    /**
     * Created in onViewCreated; the previous-page branch of the handler uses it to keep the rows
     * the user was reading on screen after rows are inserted above them.
     */
    private LinearLayoutManager layoutManager;

    /**
     * leagueId comes from the "id" argument and forms the last part of the request path; the
     * abbreviation and icon are overwritten by each parsed response and passed to the listener
     * after page 0.
     */
    private String leagueId = "", leagueAbbr = "", leagueIcon = "";

    /**
     * forwardPage holds the last page number of 0 or more that was requested, and backwardPage the
     * last negative one. Both start at 0, so the first top load asks for page 1 and the first
     * bottom load asks for page -1.
     */
    private int forwardPage = 0, backwardPage = 0;
    /**
     * These flags gate the scroll listener. canLoadNext also adds the trailing loading row to the
     * adapter count.
     */
    private boolean canLoadPrevious, canLoadNext;
    /**
     * Guards against overlapping requests. It is set on the main thread and cleared there when the
     * page is merged.
     */
    private boolean loading = false;

    /**
     * The trailing loading row reports type -1, which matches neither constant.
     */
    private final int VIEW_TYPE_DAY = 0, VIEW_TYPE_MATCH = 1;
    /**
     * One list row. Match rows also carry their day so the merge code can compare the day at a
     * page boundary with the day of the neighbouring row.
     */
    private static class ScheduleItem {
        public int viewType;

        public String day = "";
        public boolean isToday = false;
        public boolean isFirstInDay = false;
        public Match match = null;

        public ScheduleItem(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * These message codes never go through the queue; the merge runnable builds a Message and
     * calls handleMessage itself, so each branch runs at once on the main thread.
     */
    private final int MSG_LOAD_INITIAL = 1, MSG_LOAD_NEXT = 2, MSG_LOAD_PREVIOUS = 3;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_LOAD_INITIAL) {
                // The whole set is refreshed.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    // Sent after page 0 only, with the abbreviation and icon parsed from the most
                    // recent response.
                    listener.onLeagueInfoLoaded(leagueAbbr, leagueIcon);
                }

                if (items.isEmpty()) {
                    // An empty page 0 goes straight on to page 1. This works because the merge
                    // runnable clears loading before calling here, and the listener's finish call
                    // is then made by the previous-page branch once forwardPage is 1.
                    loadPage(1);
                } else if (listener != null) {
                    listener.onLoadFinished();
                }
            } else if (msg.what == MSG_LOAD_NEXT) {
                // Rows were appended from the old end position and the loading row may have gone,
                // so the whole set is refreshed.
                adapter.notifyDataSetChanged();
            } else if (msg.what == MSG_LOAD_PREVIOUS) {
                adapter.notifyDataSetChanged();
                // arg1 is the number of rows inserted at the top, so the row that was first before
                // the insert is placed 50 pixels from the top. Example: a 12-row page moves the
                // old first row to position 12, and the list scrolls there.
                layoutManager.scrollToPositionWithOffset(msg.arg1, 50);

                //first previous page loaded
                if (forwardPage == 1) {
                    // Reached after page 1, which is the first top load or the follow-up to an
                    // empty page 0. If both pages gave no rows, the icon is shown as the empty
                    // state.
                    if (items.isEmpty())
                        binding.icon.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the id stays empty and the request path ends at "/schedule/".
            leagueId = args.getString("id", "");
        }

        Context context =  this.context;
        todayColor = context.getColor(R.color.l);
        defaultColor = context.getColor(R.color.n);

        binding = HorizontalListLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutManager = new LinearLayoutManager(getContext());
        // The adapter is attached before the first load, so a page merged later only needs
        // notifyDataSetChanged.
        binding.list.setLayoutManager(layoutManager);
        binding.list.setAdapter(adapter);

        //listener to load next or previous page
        binding.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //previous page load
                if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (canLoadPrevious && !loading)
                        loadPage(forwardPage + 1);
                }
                //next page load
                else if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (canLoadNext && !loading)
                        loadPage(backwardPage - 1);
                }
            }
        });

        //load first page
        if (items.isEmpty())
            loadPage(0); //load today page
    }

    /**
     * Requests one schedule page and merges it. A page of 0 replaces the initial list, a negative
     * page is appended and a positive page is prepended. A call made while another request is in
     * flight is ignored, so scroll events that arrive during a load are dropped.
     */
    private void loadPage(final int page) {
        if (loading)
            return;
        loading = true;
        // The page number is recorded before the request, so a request that fails still advances
        // the counter and the next scroll asks for the page after it.
        if (page < 0)
            backwardPage = page;
        else
            forwardPage = page;

        //notify loading
        if (page == 0 && listener != null)
            listener.onLoadStarted();

        final RequestParams params = new RequestParams();
        // Sent as text, for example "-2" for the second page below today.
        params.put("page", String.valueOf(page));

        //request data asynchronously
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Rows added before a parse exception stay in this list and are merged like any
                // other page.
                final ArrayList<ScheduleItem> pageItems = new ArrayList<>();

                // A null or empty body skips parsing and yields no rows.
                final String responseBody = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/league/schedule/" + leagueId, params);
                try {
                    if (!TextUtils.isEmpty(responseBody)) {
                        final JSONObject response = new JSONObject(responseBody);
                        final JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            leagueAbbr = data.optString("leagueAbbr", "");
                            leagueIcon = data.optString("leagueIcon", "");

                            final JSONArray schedule = data.optJSONArray("schedule");
                            // A missing or empty schedule array counts as zero days.
                            int days = schedule != null ? schedule.length() : 0;
                            if (days > 0) {
                                for (int i = 0 ; i < days ; i++) {
                                    final JSONObject scheduleObject = schedule.optJSONObject(i);
                                    final String day = scheduleObject.optString("day");
                                    // A day without a "day" string is skipped along with all of
                                    // its match rows.
                                    if (TextUtils.isEmpty(day))
                                        continue;

                                    //day header item
                                    final ScheduleItem dayItem = new ScheduleItem(VIEW_TYPE_DAY);
                                    dayItem.day = day;
                                    // Any non-zero isToday value marks the header as today.
                                    dayItem.isToday = scheduleObject.optInt("isToday", 0) != 0;
                                    pageItems.add(dayItem);

                                    final JSONArray matchArray = scheduleObject.optJSONArray("rows");
                                    int matches = matchArray != null ? matchArray.length() : 0;
                                    for (int j = 0 ; j < matches ; j++) {
                                        final JSONObject matchObject = matchArray.optJSONObject(j);
                                        Match match = new Match();
                                        match.fromJson(matchObject);

                                        ScheduleItem matchItem = new ScheduleItem(VIEW_TYPE_MATCH);
                                        matchItem.day = day;
                                        matchItem.match = match;
                                        // Only the first match under a header is flagged, so
                                        // bindMatch hides the divider directly under a day header.
                                        if (j == 0)
                                            matchItem.isFirstInDay = true;

                                        pageItems.add(matchItem);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception is only logged; the finally block below still merges whatever
                    // was parsed.
                    ErrorLogger.logException(e);
                } finally {
                    // This block always runs, even after a parse failure, so loading is reset and
                    // the handler always gets the page; a failed page merges as empty. The rows
                    // and flags change on the main thread, right before the list is told.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // loading is cleared before the handler runs, so the chained
                            // loadPage(1) for an empty page 0 is not blocked by the guard.
                            loading = false;
                            int startPosition = items.size();

                            //first loading
                            if (page == 0) {
                                items.addAll(pageItems);

                                if (!pageItems.isEmpty()) {
                                    // Page 0 shows the loading row and allows bottom loads only
                                    // when it has more than 8 rows. For example, two days with
                                    // three matches each make 8 rows, so canLoadNext stays false.
                                    // An empty page 0 leaves both flags unchanged.
                                    canLoadNext = pageItems.size() > 8;
                                    canLoadPrevious = true;
                                }

                                //load first page
                                Message msg = new Message();
                                msg.what = MSG_LOAD_INITIAL;
                                msg.arg1 = startPosition;
                                // Runs at once on the main thread, after the rows have been added.
                                handler.handleMessage(msg);
                            }
                            //load next
                            else if (page < 0) {
                                //remove duplication items
                                if (!pageItems.isEmpty() && !items.isEmpty()) {
                                    final ScheduleItem lastItem = items.get(items.size() - 1);
                                    final ScheduleItem loadItem = pageItems.get(0);
                                    if (loadItem.day.equals(lastItem.day)) {
                                        pageItems.remove(0);
                                        if (!pageItems.isEmpty()) {
                                            // With isFirstInDay cleared, bindMatch shows this
                                            // row's divider, as it now follows rows of the same
                                            // day.
                                            pageItems.get(0).isFirstInDay = false; //hide divider
                                        }
                                    }
                                }
                                items.addAll(pageItems);

                                if (!pageItems.isEmpty()) {
                                    // An empty negative page ends bottom loading and removes the
                                    // trailing loading row on the next refresh.
                                    canLoadNext = true;
                                } else
                                    canLoadNext = false;

                                Message msg = new Message();
                                msg.what = MSG_LOAD_NEXT;
                                msg.arg1 = startPosition;
                                handler.handleMessage(msg);
                            }
                            //load previous
                            else {
                                //remove duplication items
                                if (!pageItems.isEmpty() && !items.isEmpty()) {
                                    // When the new page ends with the day the list starts with,
                                    // the existing header row at index 0 is removed so that day
                                    // keeps the header from the new page.
                                    final ScheduleItem pageItem = pageItems.get(pageItems.size() - 1);
                                    final ScheduleItem firstItem = items.get(0);
                                    if (firstItem.day.equals(pageItem.day)) {
                                        items.remove(0);
                                        if (!items.isEmpty()) {
                                            // The old first match now follows the new page's match
                                            // rows of the same day, so it is bound with a visible
                                            // divider.
                                            items.get(0).isFirstInDay = false; //hide divider
                                        }
                                    }
                                }
                                items.addAll(0, pageItems);

                                if (!pageItems.isEmpty()) {
                                    // An empty positive page stops further top loads.
                                    canLoadPrevious = true;
                                } else
                                    canLoadPrevious = false;

                                Message msg = new Message();
                                msg.what = MSG_LOAD_PREVIOUS;
                                // The inserted row count is used as the scroll target, so the
                                // earlier top content stays in view.
                                msg.arg1 = pageItems.size();
                                handler.handleMessage(msg);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that does not implement ScheduleCallback leaves listener null, and the
        // fragment loads without notifications.
        if (context instanceof ScheduleCallback) {
            listener = (ScheduleCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops merge runnables that were posted but have not run yet, so their rows are not added
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Maps items to rows. When canLoadNext is set, one extra loading row follows the last item.
     */
    private class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Example: 20 rows with canLoadNext set give a count of 21, and position 20 is the
            // loading row.
            return items.size() + (canLoadNext ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the items is the loading row and returns -1.
            if (position < items.size())
                return items.get(position).viewType;
            else
                return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The loading row has no data to bind.
            if (position >= items.size())
                return;
            
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_DAY) {
                final DayViewHolder h = (DayViewHolder) holder;
                h.bindDay(position);
            } else if (viewType == VIEW_TYPE_MATCH) {
                final MatchViewHolder h = (MatchViewHolder) holder;
                h.bindMatch(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type -1 falls to the last branch and inflates the loading layout.
            if (viewType == VIEW_TYPE_DAY) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.D0, parent, false);
                return new DayViewHolder(view);
            } else if (viewType == VIEW_TYPE_MATCH) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.C0, parent, false);
                return new MatchViewHolder(view);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.q0, parent, false);
                return new LoadingViewHolder(view);
            }
        }

        public class DayViewHolder extends RecyclerView.ViewHolder {
            /**
             * dateText shows the day string, and todayMarker is only visible on today's header.
             */
            private final TextView dateText, todayMarker;

            public DayViewHolder(@NonNull View itemView) {
                super(itemView);

                dateText = itemView.findViewById(R.id.D4);
                todayMarker = itemView.findViewById(R.id.P4);
            }

            public void bindDay(int position) {
                ScheduleItem item = items.get(position);

                dateText.setText(item.day);

                if (item.isToday) {
                    dateText.setTextColor(todayColor);
                    todayMarker.setVisibility(View.VISIBLE);
                } else {
                    dateText.setTextColor(defaultColor);
                    // INVISIBLE rather than GONE keeps the header height the same whether or not
                    // the day is today.
                    todayMarker.setVisibility(View.INVISIBLE);
                }
            }
        }

        public class MatchViewHolder extends RecyclerView.ViewHolder {
            private final YSNetImageView homeLogo, awayLogo;
            private final View divider;
            private final TextView homeName, awayName, homeScore, awayScore, statusText;

            /**
             * Set in each bindMatch call, so a click opens the match at the position this holder
             * was last bound to.
             */
            private int position;

            public MatchViewHolder(@NonNull View itemView) {
                super(itemView);

                homeLogo = itemView.findViewById(R.id.y2);
                awayLogo = itemView.findViewById(R.id.P0);
                homeName = itemView.findViewById(R.id.z2);
                awayName = itemView.findViewById(R.id.Q0);
                homeScore = itemView.findViewById(R.id.B2);
                awayScore = itemView.findViewById(R.id.S0);
                statusText = itemView.findViewById(R.id.n1);
                divider = itemView.findViewById(R.id.X0);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item of a match row always carries a match, so item.eventId can be read
                        // without a null check.
                        ScheduleItem sItem = items.get(position);
                        Match item = sItem.match;
                        Context context = ScheduleFragment.this.context;
                        Intent intent = new Intent(context, MatchDetailActivity.class);
                        intent.putExtra("id", item.eventId);
                        // The match's eventId is passed to the detail activity as the "id" extra.
                        ScheduleFragment.this.context.startActivity(intent);
                    }
                });
            }

            /**
             * Only called for VIEW_TYPE_MATCH positions, so the row is always a match row.
             */
            public void bindMatch(int position) {
                this.position = position;

                ScheduleItem sItem = items.get(position);
                Match item = sItem.match;
                if (item == null)
                    return;

                // INVISIBLE keeps the divider's space in the layout under a day header, so every
                // match row has the same height.
                int dividerVisibility = sItem.isFirstInDay ? View.INVISIBLE : View.VISIBLE;
                divider.setVisibility(dividerVisibility);

                homeLogo.loadUrlWithPlaceholder(item.homeTeamLogo, R.drawable.q);
                awayLogo.loadUrlWithPlaceholder(item.awayTeamLogo, R.drawable.q);
                homeName.setText(item.homeTeamName);
                awayName.setText(item.awayTeamName);
                // A match in PRE_STATE shows blank scores and its start date in the default
                // colour; any other state shows both scores and the state text in the other
                // colour.
                if (item.state.equals(Match.PRE_STATE)) {
                    homeScore.setText("");
                    awayScore.setText("");
                    statusText.setText(item.startDate);
                    statusText.setTextColor(getContext().getColor(R.color.n));
                } else {
                    homeScore.setText(String.valueOf(item.homeScore));
                    awayScore.setText(String.valueOf(item.awayScore));
                    statusText.setText(item.displayState);
                    statusText.setTextColor(getContext().getColor(R.color.g));
                }
            }
        }

        /**
         * Holds the layout of the trailing loading row; onBindViewHolder returns before reaching
         * it, so it needs no fields.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
