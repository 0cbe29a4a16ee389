/*
 * Shows a team's schedule as a list of month headers and match rows, built from the JSON object
 * passed to setSchedule. loadSchedule parses that JSON on a background executor. It then posts the
 * finished rows to a main-looper handler, which replaces items, redraws the adapter and scrolls to
 * todayIndex. items, todayIndex and schedule are fields shared by the worker, the handler and the
 * adapter. setSchedule has to run before the view is created, because initViews starts the only
 * load. Tapping a match row that has an eventId opens MatchDetailActivity with that id.
 */
package app.scores.team;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.match.MatchDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import base.BaseFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import app.core.AppExecutors;

public class ScheduleFragment extends BaseFragment {

    /**
     * Created in initViews; the handler calls notifyDataSetChanged on it, so a refresh must not
     * arrive before the view exists.
     */
    public ScheduleAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Rows the adapter reads by position; the handler replaces its contents. Because it is a
     * fragment field, it keeps its rows when only the view is recreated.
     */
    public final ArrayList<ScheduleItem> items = new ArrayList<>();
    /**
     * Position in items to scroll to. -1 means no row dated today or later has been found, and the
     * handler then scrolls to 0.
     */
    public int todayIndex = -1;
    /**
     * Expected to hold a "schedule" array of month objects, each with a "month" label and a "rows"
     * array of match objects.
     */
    public JSONObject schedule;
    public View rootView;
    public ImageView emptyView;

    /**
     * Message code for a refresh; handleMessage ignores any other code.
     */
    public final int refreshWhat = 1;
    /**
     * Runs on the main looper so the list is only changed and refreshed from the UI thread;
     * loadSchedule posts here from a worker thread with the rows it built.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                // A null obj comes from the sendEmptyMessage in initViews: the current rows are
                // kept and only redrawn and scrolled.
                if (msg.obj != null) {
                    items.clear();
                    items.addAll((ArrayList<ScheduleItem>) msg.obj);
                }
                adapter.notifyDataSetChanged();
                if (todayIndex < 0) {
                    todayIndex = 0;
                }
                // An offset of 0 puts the target row at the top edge of the list.
                layoutManager.scrollToPositionWithOffset(todayIndex, 0);
                if (items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with container's layout params but not attached; the fragment manager adds the
        // returned view.
        rootView = inflater.inflate(R.layout.S, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears refresh messages still queued at this point, so they don't reach views of a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.x1);
        RecyclerViewInHorizontalViewPager recyclerView = rootView.findViewById(R.id.k2);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScheduleAdapter();
        recyclerView.setAdapter(adapter);

        // When items already holds rows, such as after the view is recreated, they are only
        // redrawn and scrolled, not parsed again.
        if (items.isEmpty()) {
            loadSchedule();
        } else {
            handler.sendEmptyMessage(refreshWhat);
        }
    }

    /**
     * Builds the rows on the executor thread, one month header (type 1) followed by its match rows
     * (type 0), and hands them to the handler, which puts them in items. The finally block posts a
     * refresh even when schedule is null or parsing throws, so the list always gets redrawn.
     */
    public final void loadSchedule() {
        AppExecutors.getInstance().backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ScheduleItem> rowItems = new ArrayList<>();
                try {
                    if (schedule == null) {
                        return;
                    }
                    // Dates as yyyyMMdd integers sort the same way as days, so a larger number is
                    // a later day and date - today > 0 means the match is still ahead.
                    int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()));
                    JSONArray months = schedule.optJSONArray("schedule");
                    // A missing or non-array "schedule" gives zero months and an empty list.
                    int monthCount = months != null ? months.length() : 0;
                    for (int i = 0; i < monthCount; i++) {
                        // A month entry that is not an object makes monthObj null. The NPE is
                        // caught, and the finally block still posts the rows built before it.
                        JSONObject monthObj = months.optJSONObject(i);
                        String month = monthObj.optString("month", "");
                        // A month without a label gets no header, so its matches follow the
                        // previous month's rows.
                        if (!TextUtils.isEmpty(month)) {
                            ScheduleItem monthItem = new ScheduleItem(1);
                            monthItem.label = month;
                            rowItems.add(monthItem);
                        }

                        JSONArray rows = monthObj.optJSONArray("rows");
                        int rowCount = rows != null ? rows.length() : 0;
                        for (int j = 0; j < rowCount; j++) {
                            JSONObject row = rows.optJSONObject(j);
                            // A missing date reads as 0, which is neither today nor later, so that
                            // row never moves todayIndex.
                            int date = row.optInt("date", 0);
                            // remember the position of today's match, or else of a later one
                            if (date == today) {
                                // This is the index the row is about to take, since it is added to
                                // rowItems just below.
                                todayIndex = rowItems.size();
                                // The mark goes on the row object that the item also holds, and
                                // bindMatch reads it to highlight today's match.
                                row.put("isToday", 1);
                            } else if (todayIndex < 0 && (date - today) > 0) {
                                todayIndex = rowItems.size();
                            }

                            ScheduleItem rowItem = new ScheduleItem(0);
                            rowItem.data = row;
                            rowItems.add(rowItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The message is always sent with a list, possibly empty, and is handled on
                    // the main looper.
                    handler.obtainMessage(refreshWhat, rowItems).sendToTarget();
                }
            }
        });
    }

    /**
     * Only stores the object; it doesn't reload, so a call after the view is created has no effect
     * on the list.
     */
    public void setSchedule(JSONObject schedule) {
        this.schedule = schedule;
    }

    /**
     * A type 1 row is a month header and uses label; a type 0 row is a match and uses data.
     */
    public static class ScheduleItem {
        public int type;
        public String label = "";
        public JSONObject data;

        public ScheduleItem(int type) {
            this.type = type;
        }
    }

    /**
     * The view type of each row is its ScheduleItem type, so headers and matches get separate
     * holders.
     */
    public class ScheduleAdapter extends RecyclerView.Adapter {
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
            // Type 1 gets the header layout; any other type gets the match layout.
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.y1, null);
                return new MonthHeaderHolder(view);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.x1, null);
            return new MatchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                ((MonthHeaderHolder) holder).bindMonth(position);
            } else {
                ((MatchViewHolder) holder).bindMatch(position);
            }
        }

        public class MonthHeaderHolder extends RecyclerView.ViewHolder {
            public final TextView monthView;

            public MonthHeaderHolder(View itemView) {
                super(itemView);
                monthView = itemView.findViewById(R.id.D4);
            }

            public void bindMonth(int position) {
                monthView.setText(items.get(position).label);
            }
        }

        public class MatchViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout container;
            public final TextView dayView;
            public final TextView weekView;
            public final TextView atOrVsView;
            public final TextView rivalNameView;
            public final YSNetImageView logoView;
            public final TextView scoreView;
            public final TextView resultView;
            /**
             * Rewritten on each bind, so a recycled holder's click always opens the match it shows
             * now.
             */
            public String eventId = "";

            public MatchViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.E);
                dayView = itemView.findViewById(R.id.C);
                weekView = itemView.findViewById(R.id.g5);
                atOrVsView = itemView.findViewById(R.id.e5);
                rivalNameView = itemView.findViewById(R.id.K3);
                scoreView = itemView.findViewById(R.id.W2);
                resultView = itemView.findViewById(R.id.U2);
                logoView = itemView.findViewById(R.id.I3);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows without an eventId ignore taps.
                        if (TextUtils.isEmpty(eventId)) {
                            return;
                        }
                        Intent intent = new Intent(context, MatchDetailActivity.class);
                        intent.putExtra("id", eventId);
                        context.startActivity(intent);
                    }
                });
            }

            public void bindMatch(int position) {
                try {
                    JSONObject row = items.get(position).data;
                    eventId = row.optString("eventId", "");

                    dayView.setText(row.optString("day", ""));
                    weekView.setText(row.optString("week", ""));
                    atOrVsView.setText(row.optString("atOrVs", ""));
                    rivalNameView.setText(row.optString("rivalTeamName", ""));
                    logoView.loadUrlWithPlaceholder(row.optString("rivalTeamLogo", ""), R.drawable.q);

                    // isToday is only set by loadSchedule when the row's date equals today.
                    if (row.optInt("isToday", 0) != 0) {
                        container.setBackgroundResource(R.drawable.Z);
                        dayView.setTextColor(Color.WHITE);
                        weekView.setTextColor(Color.WHITE);
                    } else {
                        // Both branches set background and colors, because a recycled holder may
                        // still carry today's highlight.
                        container.setBackgroundResource(R.drawable.Y);
                        dayView.setTextColor(context.getColor(R.color.n));
                        weekView.setTextColor(context.getColor(R.color.g));
                    }

                    // A leading W or L is split off as the result. Example: "W3-1" shows W and the
                    // score "3-1". Any other text is shown whole as the score, with an empty
                    // result.
                    String summary = row.optString("summary", "");
                    if (summary.startsWith("W")) {
                        resultView.setTextColor(context.getColor(R.color.k));
                        resultView.setText("W");
                        scoreView.setText(summary.substring(1));
                    } else if (summary.startsWith("L")) {
                        resultView.setTextColor(context.getColor(R.color.n));
                        resultView.setText("L");
                        scoreView.setText(summary.substring(1));
                    } else {
                        resultView.setText("");
                        scoreView.setText(summary);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
