/*
 * Shows the user's followed matches in a list, as either an upcoming or a past view chosen by the
 * upcoming flag. loadReminders fetches every page on the network executor and filters the rows. It
 * swaps them into the shared reminders list through the main-thread handler and then sends message
 * 1, which refreshes the adapter and the loading and empty views. The adapter and its view holders
 * read that same list by position. A ReminderChanged event only marks the list stale, and the
 * reload happens on the next onResume.
 */
package app.reminder;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import app.base.AppInfo;
import app.core.AppExecutors;
import app.net.ApiClient;
import app.net2.RequestParams;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.common.event.ReminderChanged;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.reminder.ReminderActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderFragment extends BaseFragment {
    public ReminderActivity activity;
    public View rootView;
    public ReminderAdapter adapter;
    public RelativeLayout loadingView;
    public ImageView emptyIcon;
    /**
     * True keeps unfinished matches and schedules their notifications, while false keeps finished
     * ones. Set it before the view is created, because setupViews starts the first load.
     */
    public boolean upcoming = true;
    public final int defaultMode = 1;
    /**
     * Read by the adapter and the click listener; it is only changed inside a handler post, so
     * every change happens on the main thread.
     */
    public final ArrayList<Reminder> reminders = new ArrayList<>();
    /**
     * Set by a ReminderChanged event and cleared once onResume has started the reload.
     */
    public boolean needsReload = false;
    // Message 1: the reminders are ready, so refresh the list and the empty state.
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.INVISIBLE);
                // Notification permission is asked for only when there is at least one reminder to
                // show.
                if (reminders.isEmpty())
                    emptyIcon.setVisibility(View.VISIBLE);
                else {
                    emptyIcon.setVisibility(View.GONE);
                    // activity is only assigned through setActivity, so it can still be null here.
                    if (activity != null)
                        activity.requestNotificationPermission();
                }
            }
        }
    };

    public ReminderFragment() {
        super();
    }

    public ReminderFragment(boolean upcoming) {
        super();
        setUpcoming(upcoming);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.O, viewGroup, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking the flag here reloads at most once per resume, however many events arrived
        // before it.
        if (needsReload) {
            loadReminders();
            needsReload = false;
        }
    }

    private void setupViews() {
        // Cleared because this setup either fetches fresh data or redisplays the list this
        // fragment instance already holds.
        needsReload = false;
        loadingView = rootView.findViewById(R.id.e2);
        emptyIcon = rootView.findViewById(R.id.x1);
        RecyclerViewInHorizontalViewPager rv = rootView.findViewById(R.id.k2);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter = new ReminderAdapter());
        // The reminders list is a field, so it outlives a recreated view; a non-empty list is only
        // redrawn through message 1 instead of being fetched again.
        if (reminders.isEmpty())
            loadReminders();
        else
            handler.sendEmptyMessage(1);
        // Paired with the unregister(this) call in onDestroy.
        EventBus.getDefault().register(this);
    }

    public final void loadReminders() {
        // Runs off the main thread because the request call below returns the response body
        // directly, blocking until it arrives.
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The reminders are the user's followed matches, read page by page (a page of more
                // than 10 rows has a next one): unfinished ones on the upcoming page,
                // finished ones on the past page.
                ArrayList<Reminder> loaded = new ArrayList<>();
                // Starts above 10 so the first page is always requested. Example: pages of 25, 25
                // and 4 rows make three requests, and a page of exactly 10 rows ends the loop. A
                // failed or unparsable page counts as 0 rows and also ends it.
                int count = 11;
                for (int page = 1; count > 10; page++) {
                    RequestParams params = new RequestParams();
                    params.put("page", "" + page);
                    ArrayList<Reminder> rows = parseReminders(ApiClient.getInstance().request(AppInfo.baseUrl + "/api/user/favorites/event", params));
                    count = rows.size();
                    for (Reminder reminder : rows) {
                        // Example: in the past view, where upcoming is false, only rows with
                        // finished true pass.
                        if (reminder.finished != upcoming) {
                            loaded.add(reminder);
                        }
                    }
                }
                // The list the adapter reads changes on the main thread, right before message 1.
                handler.post(() -> {
                    reminders.clear();
                    reminders.addAll(loaded);
                });
                // Each upcoming match not started yet gets its notification at kick-off.
                for (Reminder reminder : loaded) {
                    // startTimestamp is scaled by 1000 to compare with the millisecond clock, so
                    // 90 becomes 90000; matches that have already started are skipped.
                    if (upcoming && reminder.startTimestamp * 1000L > System.currentTimeMillis()) {
                        ReminderReceiver.schedule(context, reminder.id, reminder.title, reminder.startTimestamp * 1000L);
                    }
                }
                // Sent even for an empty result, so the loading view is hidden and the empty icon
                // appears.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Returns an empty list for an empty body, text that is not JSON or a missing "data" array.
     */
    public final ArrayList<Reminder> parseReminders(String result) {
        ArrayList<Reminder> out = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONArray array = new JSONObject(result).optJSONArray("data");
                // array is null when "data" is missing or is not an array, and the null check then
                // skips the loop.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Reminder reminder = new Reminder();
                    // The opt getters fall back to 0 or empty text for missing keys, so a sparse
                    // row still yields a Reminder; a missing home team name gives a title such as
                    // " vs Away".
                    reminder.id = item.optInt("id");
                    reminder.title = item.optString("homeTeamName") + " vs " + item.optString("awayTeamName");
                    reminder.subtitle = item.optString("leagueName");
                    reminder.time = item.optString("startDate");
                    reminder.startTimestamp = item.optLong("startTimestamp");
                    // Only the state "post" counts as finished; any other or missing state is
                    // treated as not finished.
                    reminder.finished = "post".equals(item.optString("state"));
                    out.add(reminder);
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the rows parsed before it, so the returned list can
            // be shorter than the page.
            e.printStackTrace();
        }
        return out;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }

    public void setActivity(ReminderActivity activity) {
        this.activity = activity;
    }

    @Subscribe
    public void onEvent(ReminderChanged event) {
        // Only marks the list stale; the fetch waits for onResume.
        needsReload = true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public class ReminderAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return reminders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ReminderViewHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.s1, viewGroup, false);
            return new ReminderViewHolder(itemView);
        }

        public class ReminderViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleView, subtitleView, timeView;
            /**
             * Updated on each bind, so the listener set once in the constructor opens the match
             * this holder currently shows.
             */
            public int position;

            public ReminderViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.N4);
                subtitleView = view.findViewById(R.id.C4);
                timeView = view.findViewById(R.id.D);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Reminder reminder = reminders.get(position);
                        Intent intent = new Intent(context, MatchDetailActivity.class);
                        // The match id is passed as a string extra under the key "id".
                        intent.putExtra("id", String.valueOf(reminder.id));
                        startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                this.position = position;
                Reminder reminder = reminders.get(position);
                titleView.setText(reminder.title);
                subtitleView.setText(reminder.subtitle);
                timeView.setText(reminder.time);
            }
        }
    }

    /**
     * A reminded match: a followed match, as /api/user/favorites/event lists it.
     */
    public static class Reminder {
        public int id;
        public String title = "";
        public String subtitle = "";
        public String time = "";
        public long startTimestamp;
        public boolean finished;
    }
}
