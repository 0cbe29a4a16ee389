/*
 * Shows an event's play-by-play text grouped by period, with a segmented switcher that chooses
 * which period's plays the list displays. loadPlays fetches and parses the periods on the network
 * executor and hands the finished list to uiHandler as the message object. On the main thread, the
 * handler stores the periods and feeds their names to the switcher. Selecting a segment points
 * visiblePlays at that period's plays list, which PlayAdapter reads for both its count and its
 * bindings. The periods list lives on the fragment instance, so a recreated view reuses it instead
 * of fetching again.
 */
package app.match.summary;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.common.SegmentedView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseFragment;
import app.core.AppExecutors;
import app.net.ApiClient;
import app.base.AppInfo;

public class PlayByPlayFragment extends BaseFragment {

    public View rootView;
    public String eventId = "";
    /**
     * Changed and read only on the main thread; the network task builds its own list and the
     * handler copies it in.
     */
    public final ArrayList periods = new ArrayList();
    /**
     * Aliases the selected Period's plays list rather than copying it. It stays null until a
     * segment is selected, and getItemCount reports 0 while it is null.
     */
    public ArrayList visiblePlays;
    public LinearLayout playsLayout;
    public SegmentedView periodSwitcher;
    public RelativeLayout loadingLayout;
    public ImageView emptyImage;
    public RecyclerViewInHorizontalViewPager playsList;
    public PlayAdapter playsAdapter;
    public LinearLayoutManager playsLayoutManager;
    /**
     * index follows periods order, because the switcher titles are built from periods in that same
     * order. An out-of-range index throws inside the try and leaves the list unchanged. The list
     * scrolls back to position 0 so each newly selected period starts at its first play.
     */
    public final SegmentedView.OnSegmentSelectedListener segmentListener = new SegmentedView.OnSegmentSelectedListener() {
        @Override
        public void onSegmentSelected(int index) {
            try {
                Period period = (Period) periods.get(index);
                visiblePlays = period.plays;
                playsAdapter.notifyDataSetChanged();
                playsLayoutManager.scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public final int MSG_PLAYS_LOADED = 1;
    /**
     * Main-thread completion of loadPlays, whose periods come as obj and, when there are any,
     * replace the held ones. It also replays cached periods after the view is recreated.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_PLAYS_LOADED) {
                return;
            }
            ArrayList loaded = (ArrayList) msg.obj;
            // A null or empty list keeps the current periods, so a failed or empty fetch leaves
            // earlier data in place.
            if (loaded != null && !loaded.isEmpty()) {
                periods.clear();
                periods.addAll(loaded);
            }
            loadingLayout.setVisibility(View.GONE);
            // With no periods, only the empty image changes and playsLayout keeps its previous
            // visibility.
            if (periods.isEmpty()) {
                emptyImage.setVisibility(View.VISIBLE);
                return;
            }
            emptyImage.setVisibility(View.GONE);
            playsLayout.setVisibility(View.VISIBLE);

            // Titles are built in periods order, so segment i maps to periods.get(i) in
            // segmentListener, and the last title is "All" whenever a fetch returned any periods.
            ArrayList<String> titles = new ArrayList<>();
            int periodCount = periods.size();
            for (int i = 0; i < periodCount; ++i) {
                Period period = (Period) periods.get(i);
                titles.add(period.periodName);
            }
            periodSwitcher.setDataList(titles);
        }
    };

    public void setEventId(String id) {
        eventId = id;
    }

    /**
     * The list, adapter and switcher listener are wired before any load starts, so the handler and
     * later selections find them ready.
     */
    private void initViews() {
        playsLayout = rootView.findViewById(R.id.O4);
        periodSwitcher = rootView.findViewById(R.id.O2);
        loadingLayout = rootView.findViewById(R.id.e2);
        emptyImage = rootView.findViewById(R.id.x1);
        playsList = rootView.findViewById(R.id.k2);
        playsLayoutManager = new LinearLayoutManager(getActivity());
        playsList.setLayoutManager(playsLayoutManager);
        playsAdapter = new PlayAdapter();
        playsList.setAdapter(playsAdapter);

        periodSwitcher.setSegmentedViewListener(segmentListener);

        if (periods.isEmpty()) {
            loadPlays();
        } else {
            uiHandler.sendEmptyMessage(MSG_PLAYS_LOADED);
        }
    }

    public final void loadPlays() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh list is built on each run and always reaches the handler. If parsing
                // stops partway, it holds only the periods completed before the failure, without
                // the "All" entry.
                ArrayList loaded = new ArrayList();
                try {
                    String responseString = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/event/plays/" + eventId, null);
                    if (!TextUtils.isEmpty(responseString)) {
                        JSONObject json = new JSONObject(responseString);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONArray teamLogos = data.optJSONArray("teamLogos");
                            int teamLogoCount = teamLogos != null ? teamLogos.length() : 0;
                            String team1Id = "";
                            String team1LogoUrl = "";
                            String team2LogoUrl = "";
                            // The first teamLogos entry supplies the team id used to tell the two
                            // teams apart; the second entry supplies only a logo.
                            if (teamLogoCount > 0) {
                                JSONObject team1 = teamLogos.optJSONObject(0);
                                team1Id = team1.optString("teamId", "");
                                team1LogoUrl = team1.optString("teamLogo", "");
                                if (teamLogoCount > 1) {
                                    team2LogoUrl = teamLogos.optJSONObject(1).optString("teamLogo", "");
                                }
                            }
                            JSONArray jsonPeriods = data.optJSONArray("periods");
                            int periodCount = jsonPeriods != null ? jsonPeriods.length() : 0;
                            // The "All" period is added only when at least one period exists, so
                            // the list is either empty or ends with "All".
                            if (periodCount > 0) {
                                Period allPeriods = new Period();
                                allPeriods.periodName = "All";
                                for (int i = 0; i < periodCount; ++i) {
                                    JSONObject jsonPeriod = jsonPeriods.optJSONObject(i);
                                    Period period = new Period();
                                    period.periodName = jsonPeriod.optString("head", "");
                                    JSONArray rows = jsonPeriod.optJSONArray("rows");
                                    int rowCount = rows != null ? rows.length() : 0;
                                    for (int j = 0; j < rowCount; ++j) {
                                        JSONObject row = rows.optJSONObject(j);
                                        PlayItem play = new PlayItem();
                                        play.clock = row.optString("clock", "");
                                        play.text = row.optString("text", "");
                                        String teamId = row.optString("teamId", "");
                                        // Any row whose teamId differs from the first team's,
                                        // including a missing one, gets the second logo. With
                                        // team1Id "5", a row with teamId "8" or with no teamId
                                        // shows team2LogoUrl.
                                        if (teamId.equals(team1Id)) {
                                            play.teamLogoUrl = team1LogoUrl;
                                        } else {
                                            play.teamLogoUrl = team2LogoUrl;
                                        }
                                        period.plays.add(play);
                                    }
                                    loaded.add(period);
                                    // "All" shares the same PlayItem objects, appended in period
                                    // order, so it lists every play in response order.
                                    allPeriods.plays.addAll(period.plays);
                                }
                                loaded.add(allPeriods);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent from finally so the loading layout is hidden even after a network or
                    // parse exception.
                    uiHandler.obtainMessage(MSG_PLAYS_LOADED, loaded).sendToTarget();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.I, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews relies on the rootView set in onCreateView.
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears messages still queued when the view is destroyed, so none of them is handled
        // against the old views.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads visiblePlays on every call, so notifyDataSetChanged after reassigning it is enough to
     * switch periods.
     */
    public class PlayAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PlayViewHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.K0, null);
            return new PlayViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (visiblePlays != null) {
                return visiblePlays.size();
            }
            return 0;
        }

        public class PlayViewHolder extends RecyclerView.ViewHolder {
            public final TextView timeText;
            public final TextView descriptionText;
            public final YSNetImageView teamLogo;

            public PlayViewHolder(View itemView) {
                super(itemView);
                timeText = itemView.findViewById(R.id.B4);
                descriptionText = itemView.findViewById(R.id.z);
                teamLogo = itemView.findViewById(R.id.l0);
            }

            public void bind(int position) {
                // position stays within visiblePlays because getItemCount returns its size.
                PlayItem play = (PlayItem) visiblePlays.get(position);
                teamLogo.loadUrl(play.teamLogoUrl);
                timeText.setText(play.clock);
                descriptionText.setText(play.text);
            }
        }
    }

    /**
     * A single play row. teamLogoUrl is resolved while parsing, so binding needs no team lookup.
     */
    public static class PlayItem {
        public String teamLogoUrl = "";
        public String clock = "";
        public String text = "";

        public PlayItem() {}
    }

    /**
     * A named group of plays. The added "All" period reuses the PlayItem objects of the other
     * periods.
     */
    public static class Period {
        public String periodName = "";
        public ArrayList plays = new ArrayList();

        public Period() {}
    }
}
