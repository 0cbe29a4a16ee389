/*
 * Shows betting odds for one match, fetched from the server in two steps on the network executor.
 * Tab titles come first, and a tab's "markets" fill the category view. Choosing a category loads
 * that category's odds rows and column headings. The loaders write titles and heads from the
 * background thread and then post a message, so every view change and every change to the odds
 * list runs on the main looper. OddsAdapter reads the shared odds list, and each holder draws one
 * bookmaker or summary row with up to three outcomes.
 */
package com.bridevan.score.match;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.common.SegmentedView;
import com.bridevan.score.web.YSWebviewActivity;

import app.base.AppInfo;

import java.util.ArrayList;

import app.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppExecutors;
import app.core.ErrorLogger;

// Odds数据加载业务逻辑
public class MatchOddsFragment extends base.BaseFragment {
    /**
     * Set through setMatchId before the views are created, since both load URLs insert it as a
     * path segment.
     */
    public String matchId = "";

    public View rootView;

    public LinearLayout oddsContainer;
    public SegmentedView tabs;
    public MatchOddsCatView catView;
    public RelativeLayout loadingView;
    public RecyclerViewInHorizontalViewPager recyclerView;
    public OddsAdapter adapter;
    public ImageView emptyView;

    public JSONArray titles;
    public JSONArray heads; // 当前分类的列标题
    public final ArrayList<TextView> titleViews = new ArrayList<>();
    /**
     * Backing list of OddsAdapter. Only the main-thread handler replaces it, so the adapter never
     * sees it half filled.
     */
    public final ArrayList<JSONObject> odds = new ArrayList<>();

    /**
     * Message codes for the handler. MSG_TITLES refreshes the tab strip and MSG_ODDS refreshes the
     * rows and column headings.
     */
    public final int MSG_TITLES = 1;
    public final int MSG_ODDS = 2;
    /**
     * Runs on the main looper so that view updates occur on the UI thread, after the background
     * loads have filled titles and heads; the odds rows of a load come as obj and replace odds here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TITLES) {
                // Titles may still be null if the fetch failed, and the tab strip then gets an
                // empty list. Entries that are not objects are skipped and add no tab.
                int titleSize = null != MatchOddsFragment.this.titles ? MatchOddsFragment.this.titles.length() : 0;

                ArrayList<String> titleNames = new ArrayList<>();
                for (int i = 0; i < titleSize; i++) {
                    JSONObject item = MatchOddsFragment.this.titles.optJSONObject(i);
                    if (item != null) {
                        titleNames.add(item.optString("title", ""));
                    }
                }
                tabs.setDataList(titleNames);
                oddsContainer.setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_ODDS) {
                if (msg.obj != null) {
                    // A null obj means nothing was parsed, so the old rows stay on screen. An
                    // empty list clears them and shows the empty image.
                    odds.clear();
                    odds.addAll((ArrayList<JSONObject>) msg.obj);
                }
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(odds.isEmpty() ? View.VISIBLE : View.GONE);

                int headSize = 0;
                if (MatchOddsFragment.this.heads != null) {
                    headSize = MatchOddsFragment.this.heads.length();
                }

                // 更新列标题显示
                int size = titleViews.size();
                // There are always three heading views. If heads has two entries, the first two
                // get text and the third is hidden, and any heads past three are not shown.
                for (int i = 0; i < size; i++) {
                    TextView titleView = titleViews.get(i);
                    if (i < headSize) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(MatchOddsFragment.this.heads.optString(i));
                    } else {
                        titleView.setVisibility(View.GONE);
                    }

                }
            }
        }
    };

    public final SegmentedView.OnSegmentSelectedListener tabListener = new SegmentedView.OnSegmentSelectedListener() {
        @Override
        public void onSegmentSelected(int position) {
            try {
                // The position indexes titles directly. If titles is null, the exception is caught
                // and printed, and the categories stay unchanged.
                JSONObject titleInfo = titles.optJSONObject(position);
                if (null == titleInfo || !titleInfo.has("markets")) {
                    return;
                }

                JSONArray catArray = titleInfo.optJSONArray("markets");
                catView.setDataList(catArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public final MatchOddsCatView.SegmentedViewListener catListener = new MatchOddsCatView.SegmentedViewListener() {
        @Override
        public void onSegmentSelected(String catKey) {
            // The selected market key becomes the second path segment of the odds URL.
            loadOdds(catKey);
        }
    };

    private void initViews() {
        oddsContainer = rootView.findViewById(R.id.O4);
        tabs = rootView.findViewById(R.id.O2);
        catView = rootView.findViewById(R.id.m1);
        loadingView = rootView.findViewById(R.id.e2);
        emptyView = rootView.findViewById(R.id.x1);

        // 列标题
        titleViews.clear();
        // The three column-heading views, in order, that MSG_ODDS fills from heads.
        titleViews.add(rootView.findViewById(R.id.E4));
        titleViews.add(rootView.findViewById(R.id.G4));
        titleViews.add(rootView.findViewById(R.id.I4));

        tabs.setSegmentedViewListener(tabListener);
        catView.setSegmentedViewListener(catListener);

        recyclerView = rootView.findViewById(R.id.k2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OddsAdapter();
        recyclerView.setAdapter(adapter);

        // When the view is recreated after titles were already fetched, it reposts the stored
        // titles instead of loading them again.
        if (null == titles) {
            loadTitles();
        } else {
            handler.sendEmptyMessage(MSG_TITLES);
        }
    }

    /**
     * Shows the spinner and hides the empty image at once on the calling thread. The network
     * thread then builds the rows, and the handler hides the spinner.
     */
    public final void loadOdds(String catId) {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<JSONObject> rows = null;
                try {
                    // Example: matchId "123" with catId "h2h" requests baseUrl +
                    // "/api/odds/123/h2h".
                    String urlString = String.format(AppInfo.baseUrl + "/api/odds/%s/%s", matchId, catId);
                    String apiResult = ApiClient.getInstance().get(urlString, null);
                    if (!TextUtils.isEmpty(apiResult)) {
                        JSONObject obj = new JSONObject(apiResult).optJSONObject("data");
                        // The rows of this load replace the list on the main thread; an absent
                        // "data" object leaves it empty.
                        rows = new ArrayList<>();

                        if (obj == null) {
                            return;
                        }

                        // Row order is a "Best Odds" summary, then a "Lowest Odds" summary, then
                        // each allOdds entry. With three best outcomes, no lowest ones and five
                        // bookmakers, the list has six rows. A summary is only added when its
                        // array is non-empty.
                        JSONArray bestOddsArray = obj.optJSONArray("bestOdds");
                        if (bestOddsArray != null && bestOddsArray.length() > 0) {
                            JSONObject bestOddsItem = new JSONObject();
                            bestOddsItem.put("title", "Best Odds");
                            bestOddsItem.put("outcomes", bestOddsArray);
                            bestOddsItem.put("lineType", 1); // 最好赔率
                            rows.add(bestOddsItem);
                        }

                        JSONArray lowestOddsArray = obj.optJSONArray("lowestOdds");
                        if (lowestOddsArray != null && lowestOddsArray.length() > 0) {
                            JSONObject lowestOddsItem = new JSONObject();
                            lowestOddsItem.put("title", "Lowest Odds");
                            lowestOddsItem.put("outcomes", lowestOddsArray);
                            lowestOddsItem.put("lineType", 2); // 最低赔率，显示在分割线下面
                            rows.add(lowestOddsItem);
                        }

                        // Entries are added as optJSONObject returns them. A null entry reaches
                        // bind, where the exception is logged and that row keeps whatever the
                        // holder last showed.
                        JSONArray oddsArray = obj.optJSONArray("allOdds");
                        int oddsSize = null != oddsArray ? oddsArray.length() : 0;
                        for (int i = 0; i < oddsSize; i++) {
                            JSONObject item = oddsArray.optJSONObject(i);
                            rows.add(item);
                        }

                        // Written before the message is sent, so the handler reads the headings
                        // that belong to these rows.
                        heads = obj.optJSONArray("heads");
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    // Sent in finally so the spinner is hidden on success, on an empty response
                    // and on failure alike.
                    handler.obtainMessage(MSG_ODDS, rows).sendToTarget();
                }
            }
        });
    }

    /**
     * Fetches the tab titles for matchId. Titles is replaced only when the response has a "data"
     * key, and MSG_TITLES is sent even when the request fails.
     */
    public final void loadTitles() {
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlString = String.format(AppInfo.baseUrl + "/api/odds_head/mex.1/%s", matchId);
                    String apiResult = ApiClient.getInstance().get(urlString, null);
                    if (!TextUtils.isEmpty(apiResult)) {
                        JSONObject obj = new JSONObject(apiResult);
                        if (obj.has("data")) {
                            titles = obj.optJSONArray("data");
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    handler.sendEmptyMessage(MSG_TITLES);
                }
            }
        });
    }

    public class OddsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return odds.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a fresh row layout, and its views are looked up once in the holder
            // constructor.
            View view = LayoutInflater.from(context).inflate(R.layout.J0, null);
            return new OddsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OddsViewHolder viewHolder = (OddsViewHolder) holder;
            viewHolder.bind(position);
        }

        public class OddsViewHolder extends RecyclerView.ViewHolder {
            public final YSNetImageView logoView;
            public final TextView titleView;
            public final ImageView linkIcon;

            public String url = "";

            /**
             * There are three parallel lists, and index i of each belongs to the same outcome
             * cell. Outcomes past the third are never drawn.
             */
            public final ArrayList<LinearLayout> outcomeCells = new ArrayList<>();
            public final ArrayList<TextView> priceViews = new ArrayList<>();
            public final ArrayList<TextView> pointViews = new ArrayList<>();
            public final View divider;

            public OddsViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.D1);
                logoView = itemView.findViewById(R.id.C1);
                linkIcon = itemView.findViewById(R.id.b0);

                outcomeCells.add(itemView.findViewById(R.id.B0));
                outcomeCells.add(itemView.findViewById(R.id.C0));
                outcomeCells.add(itemView.findViewById(R.id.D0));

                priceViews.add(itemView.findViewById(R.id.E4));
                priceViews.add(itemView.findViewById(R.id.G4));
                priceViews.add(itemView.findViewById(R.id.I4));

                pointViews.add(itemView.findViewById(R.id.J));
                pointViews.add(itemView.findViewById(R.id.K));
                pointViews.add(itemView.findViewById(R.id.L));

                divider = itemView.findViewById(R.id.l);

                // Reads url when the click happens, not when the listener is made, so a reused
                // holder opens the link of the row it is bound to now.
                itemView.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(MatchOddsFragment.this.getContext(), YSWebviewActivity.class);
                        intent.putExtra("url", url);
                        MatchOddsFragment.this.startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                try {
                    JSONObject item = odds.get(position);

                    titleView.setText(item.optString("title", ""));
                    String bookMakerLogo = item.optString("bookMarkerLogo", "");
                    if (!TextUtils.isEmpty(bookMakerLogo)) {
                        logoView.loadUrlWithDefaults(bookMakerLogo);
                    } else {
                        logoView.setImageResource(R.drawable.e);
                    }

                    // With no bookmaker link, the link icon is hidden and the background is set to
                    // colour 0, which clears the clickable look left by an earlier row.
                    url = item.optString("bookMarkerUrl", "");
                    if (TextUtils.isEmpty(url)) {
                        linkIcon.setVisibility(View.INVISIBLE);

                        itemView.setBackgroundColor(0);
                    } else {
                        linkIcon.setVisibility(View.VISIBLE);
                        itemView.setBackgroundResource(R.drawable.X);
                    }

                    JSONArray outcomes = item.optJSONArray("outcomes");
                    int outcomeSize = null != outcomes ? outcomes.length() : 0;

                    // Cells beyond the outcome count are hidden. Two outcomes show two cells and
                    // hide the third.
                    int count = outcomeCells.size();

                    boolean isUsOdds = AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat);

                    for (int i = 0; i < count; i++) {
                        LinearLayout cell = outcomeCells.get(i);
                        if (i < outcomeSize) {
                            cell.setVisibility(View.VISIBLE);

                            TextView priceView = priceViews.get(i);
                            TextView pointView = pointViews.get(i);

                            JSONObject outcome = outcomes.optJSONObject(i);
                            // American odds are shown as whole numbers and others with two
                            // decimals. For example, 150.4 gives "150" and 1.857 gives "1.86". A
                            // missing price shows as 0.
                            String price = String.format(isUsOdds ? "%.0f" : "%.2f", outcome.optDouble("price", 0));
                            String point = outcome.optString("point", "");
                            // Without a point, the price alone fills the first text view. With a
                            // point such as "-1.5", the point goes in the first view and the
                            // formatted price in the second.
                            if (TextUtils.isEmpty(point)) {
                                priceView.setText(price);

                                pointView.setVisibility(View.GONE);
                            } else {
                                priceView.setText(point);
                                pointView.setText(price);
                                pointView.setVisibility(View.VISIBLE);
                            }

                            // Any non-zero isBest picks the highlight background. Both branches
                            // set a background so recycled cells don't keep an old highlight.
                            int isBest = outcome.optInt("isBest");
                            if (isBest != 0) {
                                cell.setBackgroundResource(R.drawable.J);
                            } else {
                                cell.setBackgroundResource(R.drawable.I);
                            }
                        } else {
                            cell.setVisibility(View.GONE);
                        }
                    }

                    // 标题可能变颜色，显示分割线
                    int lineType = item.optInt("lineType", 0);
                    // Every row sets its title colour, since holders are reused: the accent for Best
                    // Odds, the dark text for the others.
                    if (lineType == 1) {
                        titleView.setTextColor(MatchOddsFragment.this.context.getColor(R.color.k)); // 字体颜色变
                        divider.setVisibility(View.GONE);
                    } else if (lineType == 2) {
                        titleView.setTextColor(MatchOddsFragment.this.context.getColor(R.color.n));
                        // Only the "Lowest Odds" row shows the divider. Hiding it in the other
                        // branches stops a reused holder from keeping it.
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setTextColor(MatchOddsFragment.this.context.getColor(R.color.n));
                        divider.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.H, container, false);
        return rootView;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending MSG_TITLES and MSG_ODDS messages. Loads still running afterwards only post
        // to a handler with nothing queued.
        handler.removeCallbacksAndMessages(null);
    }
}
