/*
 * Fetches the away and home formations for one event and draws each as a grid of athlete views
 * inside its own RelativeLayout. loadLineups runs the request on the network executor and,
 * whatever the outcome, posts MSG_LINEUP_LOADED to uiHandler. On the main thread, uiHandler fills
 * each team's logo and formation label, then calls drawAwayLineup and drawHomeLineup. Each draw
 * method first indexes that team's athletes in athletesByPlace under a side-prefixed place key,
 * then walks the formationMatrix rows, and createAthleteView looks each key back up to fill one
 * slot. The formation objects live on the fragment instance, so a recreated view is redrawn from
 * them without a second request.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSImageView;
import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseFragment;
import app.core.AppExecutors;
import app.net.ApiClient;
import app.base.AppInfo;
import util.DensityUtil;

public class LineupFragment extends BaseFragment {

    public View rootView;
    /**
     * Keys are the side prefix "away" or "home" joined to an athlete's formationPlace, for example
     * "away7", and values are the athlete JSONObjects. Entries are never removed; a later draw
     * overwrites equal keys, and both sides share this one map.
     */
    public final HashMap athletesByPlace = new HashMap();
    public String eventId = "";
    /**
     * Written on the network thread by loadLineups and read on the main thread by uiHandler. Each
     * stays null until a response carries that team's object.
     */
    public JSONObject awayFormationJson;
    public JSONObject homeFormationJson;
    /**
     * Slot size in pixels, 64dp each way, set in initViews before any drawing; the draw methods
     * subtract it from the container size when spacing slots.
     */
    public int itemHeight;
    public int itemWidth;
    public YSNetImageView awayLogo;
    public TextView awayFormationText;
    public TextView homeFormationText;
    public YSNetImageView homeLogo;
    public RelativeLayout loadingLayout;
    public RelativeLayout awayFormationLayout;
    public RelativeLayout homeFormationLayout;
    public final int MSG_LINEUP_LOADED = 1;
    /**
     * Bound to the main looper, so the view updates that follow the network completion run on the
     * UI thread. A null formation skips only that team's logo, label and drawing, and the catch
     * stops an exception thrown while drawing from leaving the handler.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_LINEUP_LOADED is handled.
            if (msg.what != MSG_LINEUP_LOADED) {
                return;
            }
            // Loading is hidden first, so it goes away even when the request failed and both
            // formations are still null.
            loadingLayout.setVisibility(View.GONE);
            try {
                if (awayFormationJson != null) {
                    awayLogo.loadUrl(awayFormationJson.optString("teamLogo", ""));
                    awayFormationText.setText(awayFormationJson.optString("formation", ""));
                    drawAwayLineup();
                }
                if (homeFormationJson != null) {
                    homeLogo.loadUrl(homeFormationJson.optString("teamLogo", ""));
                    homeFormationText.setText(homeFormationJson.optString("formation", ""));
                    drawHomeLineup();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initViews() {
        itemWidth = DensityUtil.dpToPx(context, 64.0F);
        itemHeight = DensityUtil.dpToPx(context, 64.0F);
        loadingLayout = rootView.findViewById(R.id.e2);
        awayFormationLayout = rootView.findViewById(R.id.q3);
        homeFormationLayout = rootView.findViewById(R.id.A3);
        awayLogo = rootView.findViewById(R.id.i3);
        homeLogo = rootView.findViewById(R.id.s3);
        awayFormationText = rootView.findViewById(R.id.p3);
        homeFormationText = rootView.findViewById(R.id.z3);
        // A fetch runs unless both formations are already held, so a pair with only one side
        // loaded is requested again. When both are held, the cached objects are redrawn through
        // the handler.
        if (awayFormationJson == null || homeFormationJson == null) {
            loadLineups();
        } else {
            uiHandler.sendEmptyMessage(MSG_LINEUP_LOADED);
        }
    }

    public final void drawAwayLineup() {
        if (awayFormationJson == null) {
            return;
        }
        // Athletes must be indexed before any slot is built, because createAthleteView reads only
        // from athletesByPlace; a place with no athlete yields an empty item view.
        JSONArray athletes = awayFormationJson.optJSONArray("athletes");
        int athleteCount = athletes != null ? athletes.length() : 0;

        for (int i = 0; i < athleteCount; ++i) {
            JSONObject athlete = athletes.optJSONObject(i);
            // An athlete with no formationPlace is stored under place 0.
            int formationPlace = athlete.optInt("formationPlace", 0);
            athletesByPlace.put("away" + formationPlace, athlete);
        }

        // Each formationMatrix row is a JSON array of formation places, and rows are stacked from
        // top to bottom in array order.
        JSONArray formationMatrix = awayFormationJson.optJSONArray("formationMatrix");
        int rowCount = formationMatrix != null ? formationMatrix.length() : 0;
        if (rowCount >= 1) {
            // Positions are computed in pixels from the container's current laid-out size.
            int layoutWidth = awayFormationLayout.getWidth();
            int layoutHeight = awayFormationLayout.getHeight();
            // Row spacing puts the first row at the top and the last row flush with the bottom.
            // With layoutHeight 800, itemHeight 160 and 4 rows, the gap is (800 - 640) / 3 = 53,
            // giving tops of 0, 213, 426 and 639. A single row divides by 1 instead and sits at
            // top 0.
            int marginTopBottom = (layoutHeight - itemHeight * rowCount) / (rowCount > 1 ? rowCount - 1 : 1);

            for (int row = 0; row < rowCount; ++row) {
                JSONArray rowArray = formationMatrix.optJSONArray(row);
                int columnCount = rowArray.length();
                int topMargin = (itemHeight + marginTopBottom) * row;
                int leftMargin;
                if (columnCount < 2) {
                    // Center the single column
                    View athleteView = createAthleteView("away" + rowArray.optInt(0));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // A one-slot row is centred: with width 1000 and itemWidth 160, the left
                    // margin is (1000 - 160) / 2 = 420.
                    leftMargin = (layoutWidth - itemWidth) / 2;
                    params.setMargins(leftMargin, topMargin, 0, 0);
                    awayFormationLayout.addView(athleteView, params);
                } else {
                    // Spacing that puts the first slot at the left edge and the last at the right
                    // edge: with width 1000, itemWidth 160 and 3 columns, the gap is (1000 - 480)
                    // / 2 = 260.
                    int marginLeftRight = (layoutWidth - itemWidth * columnCount) / (columnCount - 1);
                    int startMargin = 0;
                    int maxMarginLR = 100;
                    // Gaps wider than 100 px are capped, and the group is centred instead. In the
                    // example above, startMargin becomes (1000 - 480 - 200) / 2 = 160, so the
                    // lefts are 160, 420 and 680.
                    if (marginLeftRight > maxMarginLR) {
                        marginLeftRight = maxMarginLR;
                        startMargin = (layoutWidth - itemWidth * columnCount - maxMarginLR * (columnCount - 1)) / 2;
                    }
                    for (int col = 0; col < columnCount; ++col) {
                        View athleteView = createAthleteView("away" + rowArray.optInt(col));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = startMargin + (itemWidth + marginLeftRight) * col;
                        params.setMargins(leftMargin, topMargin, 0, 0);
                        awayFormationLayout.addView(athleteView, params);
                    }
                }
            }
        }
    }

    /**
     * Uses the same indexing and spacing as drawAwayLineup, but with the "home" key prefix and
     * with matrix rows drawn in reverse order.
     */
    public final void drawHomeLineup() {
        if (homeFormationJson == null) {
            return;
        }
        JSONArray athletes = homeFormationJson.optJSONArray("athletes");
        int athleteCount = athletes != null ? athletes.length() : 0;

        for (int i = 0; i < athleteCount; ++i) {
            JSONObject athlete = athletes.optJSONObject(i);
            int formationPlace = athlete.optInt("formationPlace", 0);
            athletesByPlace.put("home" + formationPlace, athlete);
        }

        JSONArray formationMatrix = homeFormationJson.optJSONArray("formationMatrix");
        int rowCount = formationMatrix != null ? formationMatrix.length() : 0;
        if (rowCount >= 1) {
            int layoutWidth = homeFormationLayout.getWidth();
            int layoutHeight = homeFormationLayout.getHeight();
            int marginTopBottom = (layoutHeight - itemHeight * rowCount) / (rowCount > 1 ? rowCount - 1 : 1);
            // displayRow counts drawn rows from the top, separately from the matrix index. With 4
            // rows, matrix row 3 lands at display row 0 (top 0) and matrix row 0 lands at display
            // row 3, the bottom.
            int displayRow = 0;

            // Home rows are laid out from the last formation row upward
            for (int row = rowCount - 1; row > -1; --row) {
                JSONArray rowArray = formationMatrix.optJSONArray(row);
                int columnCount = rowArray.length();
                int topMargin = (itemHeight + marginTopBottom) * displayRow;
                int leftMargin;
                if (columnCount < 2) {
                    View athleteView = createAthleteView("home" + rowArray.optInt(0));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    leftMargin = (layoutWidth - itemWidth) / 2;
                    params.setMargins(leftMargin, topMargin, 0, 0);
                    homeFormationLayout.addView(athleteView, params);
                } else {
                    int marginLeftRight = (layoutWidth - itemWidth * columnCount) / (columnCount - 1);
                    int startMargin = 0;
                    int maxMarginLR = 100;
                    if (marginLeftRight > maxMarginLR) {
                        marginLeftRight = maxMarginLR;
                        startMargin = (layoutWidth - itemWidth * columnCount - maxMarginLR * (columnCount - 1)) / 2;
                    }
                    for (int col = 0; col < columnCount; ++col) {
                        View athleteView = createAthleteView("home" + rowArray.optInt(col));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = startMargin + (itemWidth + marginLeftRight) * col;
                        params.setMargins(leftMargin, topMargin, 0, 0);
                        homeFormationLayout.addView(athleteView, params);
                    }
                }
                ++displayRow;
            }
        }
    }

    /**
     * Shows the loading layout, then fetches on the network executor. The formations are replaced
     * only when the response has a data object, and each is read from its own key, so a missing
     * key sets that team to null.
     */
    public final void loadLineups() {
        loadingLayout.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL ends with eventId as it stands when the task runs.
                    String responseString = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/event/lineups/" + eventId, null);
                    if (!TextUtils.isEmpty(responseString)) {
                        JSONObject json = new JSONObject(responseString);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            awayFormationJson = data.optJSONObject("awayTeamFormation");
                            homeFormationJson = data.optJSONObject("homeTeamFormation");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally so the handler always runs, which hides the loading
                    // layout even after a network or parse exception; drawing then uses whichever
                    // formations are set.
                    uiHandler.sendEmptyMessage(MSG_LINEUP_LOADED);
                }
            }
        });
    }

    /**
     * Inflates a detached slot view and fills it from athletesByPlace; an unknown key returns the
     * view with its layout defaults. No parent is passed because each draw method adds the view
     * with its own margin params.
     */
    public final View createAthleteView(String key) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.H0, null);
        TextView nameText = itemView.findViewById(R.id.r1);
        TextView jerseyText = itemView.findViewById(R.id.y1);
        YSNetImageView logoImage = itemView.findViewById(R.id.l0);
        TextView goalsText = itemView.findViewById(R.id.c0);
        LinearLayout goalsLayout = itemView.findViewById(R.id.d0);
        YSImageView cardImage = itemView.findViewById(R.id.w);
        YSImageView subImage = itemView.findViewById(R.id.p2);

        JSONObject athleteData = (JSONObject) athletesByPlace.get(key);
        if (athleteData != null) {
            String logo = athleteData.optString("athleteLogo", "");
            if (!TextUtils.isEmpty(logo)) {
                // The same placeholder drawable appears while the logo loads and is used directly
                // when no logo URL is given.
                logoImage.loadUrlWithPlaceholder(logo, R.drawable.r);
            } else {
                logoImage.setImageResource(R.drawable.r);
            }

            nameText.setText(athleteData.optString("athleteName", ""));
            jerseyText.setText(athleteData.optString("jersey", ""));

            // A red card takes precedence: the yellow icon is checked only when redCards is 0 or
            // missing.
            if (athleteData.optInt("redCards", 0) > 0) {
                cardImage.setImageResource(R.drawable.s);
                cardImage.setVisibility(View.VISIBLE);
            } else if (athleteData.optInt("yellowCards", 0) > 0) {
                cardImage.setImageResource(R.drawable.u);
                cardImage.setVisibility(View.VISIBLE);
            }

            // Only the presence of the key matters, not its value.
            if (athleteData.has("subbedInAthlete")) {
                subImage.setVisibility(View.VISIBLE);
            }

            // The goals layout shows for one or more goals, and the count text only from two
            // upward. For example, 1 goal shows the layout alone, while 3 goals also shows "3".
            int goals = athleteData.optInt("totalGoals", 0);
            if (goals > 0) {
                goalsLayout.setVisibility(View.VISIBLE);
                if (goals > 1) {
                    goalsText.setText(String.valueOf(goals));
                    goalsText.setVisibility(View.VISIBLE);
                } else {
                    goalsText.setVisibility(View.GONE);
                }
            }
        }
        return itemView;
    }

    /**
     * Must be set before the view is created, because initViews may start loadLineups, which puts
     * eventId into the request URL.
     */
    public void setEventId(String id) {
        eventId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.G, container, false);
        RecyclerViewInHorizontalViewPager recyclerView = rootView.findViewById(R.id.k2);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new SlotAdapter());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs rootView from onCreateView, since initViews looks up every view through it.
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
     * Serves a constant eight rows from layout I0, and bind sets nothing, so each row shows only
     * what the layout inflates.
     */
    public class SlotAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SlotViewHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.I0, null);
            return new SlotViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return 8;
        }

        public class SlotViewHolder extends RecyclerView.ViewHolder {
            public SlotViewHolder(View itemView) {
                super(itemView);
            }

            public void bind(int position) {
            }
        }
    }
}
