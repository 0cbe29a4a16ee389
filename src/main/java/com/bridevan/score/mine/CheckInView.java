/*
 * Shows a seven-column grid of daily check-in rewards and a check-in button, fed by a check-in
 * record endpoint and a check-in action endpoint. Construction inflates the layout and starts
 * loadRecords, which on a network executor posts any stored record first and then the server's,
 * both turned into DayItem rows by parseRecords. The handler on the main looper copies those rows
 * into the shared days list, refreshes the adapter and the button, and handles the outcome of
 * checkIn, which on success reloads from the server without the stored copy. The loading and
 * checkingIn flags drop repeat calls while a load or a check-in is still running.
 */
package com.bridevan.score.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;

import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.core.PreferenceStore;
import app.base.AppInfo;
import app.net.ApiClient;
import ui.PointsPrompt;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInView extends RelativeLayout {
    /**
     * Optional; told after each successful check-in, once the points prompt is shown and a reload
     * has been requested.
     */
    public CheckInListener listener = null;
    public Context context;
    /**
     * Set only when the hosting context is a YSBaseActivity; otherwise it stays null and error
     * toasts are skipped.
     */
    public YSBaseActivity activity;
    public AppCompatButton checkInButton;
    /**
     * Written by parseRecords on the loader thread and read by updateButton on the main thread;
     * true disables the button.
     */
    public boolean checkedInToday = false;
    /**
     * Raw list of DayItem rows; replaced only inside the handler and read by the adapter.
     */
    public final ArrayList days = new ArrayList<>();
    public final CheckInAdapter adapter = new CheckInAdapter();
    /**
     * Set while a loadRecords task runs; a call made meanwhile returns at once and loads nothing.
     */
    public boolean loading = false;
    public boolean checkingIn = false;

    public final int MSG_REFRESH = 1;
    public final int MSG_CHECKIN_DONE = 2;
    public final int MSG_ERROR = 3;

    /**
     * Bound to the main looper so results posted from the network executor are applied on the UI
     * thread, where the views and the days list are touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_REFRESH) {
                    // The loader hands its parsed days over here, so the list the adapter reads
                    // changes on the main thread only.
                    days.clear();
                    days.addAll((ArrayList) msg.obj);
                    adapter.notifyDataSetChanged();
                    updateButton();
                } else if (msg.what == MSG_ERROR) {
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message) && activity != null) {
                        activity.showToast(message);
                    }
                } else if (msg.what == MSG_CHECKIN_DONE) {
                    // arg1 carries the points the server granted; the reload passes false so the
                    // new record comes straight from the server rather than the stored copy.
                    PointsPrompt.show(activity, msg.arg1, context.getString(R.string.g));
                    loadRecords(false);
                    if (listener != null) {
                        listener.onCheckInDone();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    };

    public interface CheckInListener {
        void onCheckInDone();
    }

    public CheckInView(Context context) {
        super(context);
        initView();
    }

    public CheckInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        this.context = getContext();
        if (this.context instanceof YSBaseActivity) {
            this.activity = (YSBaseActivity) this.context;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.j1, this, true);

        RecyclerView recyclerView = view.findViewById(R.id.f0);
        // Seven columns give one week per row; bind treats positions 0 and 6 as the ends of the
        // connector line.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 7));
        recyclerView.setAdapter(adapter);

        checkInButton = view.findViewById(R.id.t);
        checkInButton.setOnClickListener(v -> checkIn());

        // true shows the stored record at once, then replaces it with the server's if that
        // differs.
        loadRecords(true);
    }

    public final void checkIn() {
        if (!AppConfig.loggedIn) {
            // Not logged in: show login activity
            Intent intent = new Intent(context, LoginActivity.class);
            // The context need not be an activity, and starting an activity from a non-activity
            // context requires this new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        // Only one check-in request runs at a time; taps while one is pending are ignored.
        if (checkingIn) {
            return;
        }
        checkingIn = true;

        AppExecutors appExecutors = AppExecutors.getInstance();
        appExecutors.networkExecutor.execute(() -> {
            // These defaults mean failure: unless the server answers with code 0, an error message
            // is posted, and an empty body or a thrown exception keeps the generic text.
            int code = -1;
            String message = "CheckIn Error";
            int pointNum = 0;
            try {
                String responseBody = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/check_in", null, "{}");
                if (!TextUtils.isEmpty(responseBody)) {
                    JSONObject json = new JSONObject(responseBody);
                    code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            pointNum = data.optInt("pointNum", 0);
                        }
                    } else {
                        // Any non-zero code shows the server's own message, falling back to the
                        // generic text.
                        message = json.optString("message", "CheckIn Error");
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                // Cleared before the result is posted so the next tap works as soon as the outcome
                // is known; being in finally, this also happens when the request or parsing
                // throws.
                checkingIn = false;
                Message msg = new Message();
                if (code == 0) {
                    msg.what = MSG_CHECKIN_DONE;
                    msg.arg1 = pointNum;
                } else {
                    msg.what = MSG_ERROR;
                    msg.obj = message;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds one DayItem per entry of data.pointNums; a missing data object gives an empty list,
     * and a parse failure returns the rows built so far. It also sets checkedInToday, on the
     * calling background thread.
     */
    public final ArrayList parseRecords(String json) {
        ArrayList result = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject dataObj = new JSONObject(json).optJSONObject("data");
                if (dataObj != null) {
                    int consecutiveDaysNum = dataObj.optInt("consecutiveDaysNum", 0);
                    boolean isTodayCheckIn = dataObj.optInt("isTodayCheckIn", 0) != 0;
                    checkedInToday = isTodayCheckIn;
                    // todayIndex：只有今日已簽到才減一
                    int todayIndex = isTodayCheckIn ? consecutiveDaysNum - 1 : consecutiveDaysNum;
                    // Example: a streak of 3 already checked in today gives index 2, the third
                    // cell; a streak of 3 not yet checked in gives index 3, the fourth cell that
                    // today's check-in would fill. A streak of 0 checked in would give -1, clamped
                    // here to the first cell.
                    if (todayIndex < 0) todayIndex = 0;
                    JSONArray pointNums = dataObj.optJSONArray("pointNums");
                    int len = pointNums != null ? pointNums.length() : 0;
                    for (int i = 0; i < len; i++) {
                        DayItem item = new DayItem();
                        int quantity = pointNums.optInt(i);
                        item.label = String.format(Locale.getDefault(), "Day %d", i + 1);
                        item.points = String.format(Locale.getDefault(), "+%d", quantity);
                        item.index = i;
                        // Each item keeps the whole streak so bind can tell which checked cell is
                        // the last of the run.
                        item.streak = consecutiveDaysNum;
                        // Cells before the streak length are marked done: with a streak of 3,
                        // indexes 0 to 2.
                        item.checkedIn = i < consecutiveDaysNum;
                        if (todayIndex == i) item.today = true;
                        result.add(item);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return result;
    }

    /**
     * Mirrors checkedInToday as set by the latest parse; the handler calls it after each refresh.
     */
    public final void updateButton() {
        if (!checkedInToday) {
            checkInButton.setEnabled(true);
            checkInButton.setTextColor(Color.BLACK);
            checkInButton.setText(R.string.e);
        } else {
            checkInButton.setEnabled(false);
            checkInButton.setTextColor(context.getColor(R.color.g));
            checkInButton.setText(R.string.f);
        }
    }

    /**
     * With cache true, the stored record is posted first if it parses to any rows, and the server
     * is asked in either case.
     */
    public void loadRecords(boolean cache) {
        if (loading) return;
        loading = true;

        AppExecutors appExecutors = AppExecutors.getInstance();
        appExecutors.networkExecutor.execute(new Runnable() {
            @Override public void run() {
                String content = "";
                try {
                    if (cache) {
                        content = PreferenceStore.getInstance(context).getCheckInStateList();
                        if (!TextUtils.isEmpty(content)) {
                            ArrayList result = parseRecords(content);
                            if (!result.isEmpty()) {
                                handler.obtainMessage(MSG_REFRESH, result).sendToTarget();
                            }
                        }
                    }
                    String remoteContent = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/check_in/record", null);
                    // With cache false, content is still empty, so any non-empty reply is parsed;
                    // a reply identical to the stored one is skipped because it is already on
                    // screen.
                    if (!remoteContent.equals(content)) {
                        ArrayList result = parseRecords(remoteContent);
                        // Only a reply that yields rows is stored and shown, so an empty or
                        // unparsable reply leaves the previous record in place.
                        if (!result.isEmpty()) {
                            PreferenceStore.getInstance(context).setCheckInStateList(remoteContent);
                            handler.obtainMessage(MSG_REFRESH, result).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    // Cleared even when reading or the request throws, so later calls can load
                    // again.
                    loading = false;
                }
            }
        });
    }

    public void setCheckInViewListener(CheckInListener l) {
        this.listener = l;
    }

    /**
     * One grid cell: label and points are display text, index is the zero-based day, checkedIn
     * marks days within the streak and today marks the current day's cell.
     */
    public static class DayItem {
        public String label = "";
        public String points = "";
        public int index = 0;
        public int streak;
        public boolean checkedIn = false;
        public boolean today = false;
    }

    /**
     * Reads days directly, so it is notified only from the handler after the list has been
     * replaced on the main thread.
     */
    public class CheckInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.r0, parent, false);
            return new DayViewHolder(view);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DayViewHolder) holder).bind(position);
        }

        @Override public int getItemCount() {
            return days.size();
        }

        public class DayViewHolder extends RecyclerView.ViewHolder {
            public TextView dayLabel;
            public TextView pointsLabel;
            public ImageView iconView;
            public LinearLayout leftLine;
            public LinearLayout rightLine;
            public LinearLayout dayBackground;
            public LinearLayout pointBackground;
            public DayViewHolder(View v) {
                super(v);
                dayLabel = v.findViewById(R.id.l4);
                pointsLabel = v.findViewById(R.id.h4);
                iconView = v.findViewById(R.id.z0);
                leftLine = v.findViewById(R.id.M0);
                rightLine = v.findViewById(R.id.v2);
                dayBackground = v.findViewById(R.id.A0);
                pointBackground = v.findViewById(R.id.G1);
            }

            public void bind(int position) {
                // The cast is needed because days is a raw list; its entries come only from
                // parseRecords.
                DayItem item = (DayItem) days.get(position);
                // The first cell has no left neighbour and the seventh no right one, so those
                // connector halves are hidden.
                if (position == 0) {
                    leftLine.setVisibility(View.INVISIBLE);
                } else {
                    leftLine.setVisibility(View.VISIBLE);
                    if (position == 6) {
                        rightLine.setVisibility(View.INVISIBLE);
                    } else {
                        rightLine.setVisibility(View.VISIBLE);
                    }
                }
                // The today cell's right line uses the unchecked color because the next day is not
                // yet earned; its left line and backgrounds depend on whether today is done.
                if (item.today) {
                    rightLine.setBackgroundColor(context.getColor(R.color.m));
                    if (item.checkedIn) {
                        leftLine.setBackgroundColor(context.getColor(R.color.k));
                        dayBackground.setBackgroundResource(R.drawable.f);
                        pointBackground.setBackgroundColor(Color.TRANSPARENT);
                        pointsLabel.setTextColor(context.getColor(R.color.k));
                    } else {
                        leftLine.setBackgroundColor(context.getColor(R.color.m));
                        pointBackground.setBackgroundResource(R.drawable.f);
                        dayBackground.setBackgroundResource(R.drawable.g);
                        pointsLabel.setTextColor(context.getColor(R.color.n));
                    }
                } else {
                    if (item.checkedIn) {
                        // 連續簽到的最後一天，右線使用未簽到的顏色
                        if (item.index == item.streak - 1) {
                            // Example: a streak of 3 with today still open marks cells 0 to 2
                            // checked; cell 2 has index equal to streak minus 1, so its line into
                            // today's cell takes the unchecked color.
                            rightLine.setBackgroundColor(context.getColor(R.color.m));
                        } else {
                            rightLine.setBackgroundColor(context.getColor(R.color.k));
                        }
                        leftLine.setBackgroundColor(context.getColor(R.color.k));
                        dayBackground.setBackgroundResource(R.drawable.f);
                        pointsLabel.setTextColor(context.getColor(R.color.k));
                    } else {
                        rightLine.setBackgroundColor(context.getColor(R.color.m));
                        leftLine.setBackgroundColor(context.getColor(R.color.m));
                        dayBackground.setBackgroundResource(R.drawable.h);
                        pointsLabel.setTextColor(context.getColor(R.color.n));
                    }
                    // Outside the today cell the points area gets no background.
                    pointBackground.setBackgroundColor(Color.TRANSPARENT);
                }
                dayLabel.setText(item.label);
                pointsLabel.setText(item.points);
            }
        }
    }
}
