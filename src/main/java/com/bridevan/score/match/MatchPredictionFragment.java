/*
 * Builds one scrolling list for a single match from three network loads that run one after
 * another, and draws each row by its integer type. loadPrediction fetches the prediction payload
 * on a background executor, turns it into typed PredictionItem rows and posts them to uiHandler as
 * message 0. When rows exist, that handler starts loadRecommendQuestions, which appends question
 * and facts rows and then starts loadNews for page 1; later pages are requested when the list is
 * scrolled to its end. All rows live in the shared items list, which is appended to only inside
 * handleMessage on the main thread. PredictionAdapter maps each row's itemType to a holder and
 * adds one footer row while hasMoreNews is true. setMatchInfo is expected before the view is
 * created, since every request URL is built from matchId.
 */
package com.bridevan.score.match;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppInfo;

import base.BaseFragment;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.web.YSWebviewActivity;

import app.core.AppExecutors;
import app.core.ErrorLogger;

import app.net2.RequestParams;

import java.util.ArrayList;

import sports.feed.Match;
import sports.feed.Article;

import app.net.ApiClient;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.ext.tables.TablePlugin;

import org.json.JSONArray;
import org.json.JSONObject;

import org.commonmark.node.Heading;
import org.commonmark.node.Paragraph;
import org.commonmark.node.ThematicBreak;

import app.core.AppConfig;

import util.DensityUtil;

/**
 * 比赛预测列表：预测、赔率、AI分析、推荐问题和新闻
 */
public class MatchPredictionFragment extends BaseFragment {
    /**
     * Backing list for every row except the load-more footer; the adapter indexes it directly by
     * position, so rows are appended only in handleMessage on the main thread.
     */
    private final ArrayList<PredictionItem> items = new ArrayList<>();
    private PredictionAdapter adapter;

    private RelativeLayout loadingLayout;
    private ImageView emptyView;
    /**
     * Shared by the probability and odds views created in onCreateViewHolder. A logged-out user is
     * sent to LoginActivity and nothing else happens; otherwise QuickBetActivity opens for this
     * match, and marketKey is added only when non-empty, so the receiving screen sees it as
     * optional. matchId is read at click time, so it is the current value.
     */
    private BetClickListener betClickListener = (gameType, marketKey, name) -> {
        if (!AppConfig.loggedIn) {
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(context, QuickBetActivity.class);
        intent.putExtra("id", this.matchId);
        intent.putExtra("gameType", gameType);
        if (!TextUtils.isEmpty(marketKey)) {
            intent.putExtra("marketKey", marketKey);
        }
        intent.putExtra("name", name);
        context.startActivity(intent);
    };

    /**
     * One list row. Which fields are filled depends on itemType: title holds header text, markdown
     * source or question text; json holds a prediction, odds, platform or facts object; news is
     * set only for news rows.
     */
    public static class PredictionItem {
        public Article news = null;
        public String title;
        public JSONObject json;
        public int itemType;

        public PredictionItem(int type) {
            this.itemType = type;
        }
    }

    /**
     * Only these three types have names; the other row types, 3 to 11, are bare numbers shared by
     * the loaders, getItemViewType, onBindViewHolder and onCreateViewHolder, so a new type has to
     * be added in all four places.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_HEADER = 1;
    private final int TYPE_PROGRESS = 2;

    /**
     * Callback the probability and odds views use to report a tapped market; gameType and name go
     * straight into the QuickBetActivity intent.
     */
    public interface BetClickListener {
        void onBetClick(String gameType, String marketKey, String name);
    }

    /**
     * Main-thread handler through which the background loaders return their rows, so appends to
     * items happen only on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int msgType = msg.what;
            // What 0 means full refresh. What 1 and 2 follow an appended range (arg1 start, arg2
            // count). The rows a loader built come as obj and are added here, on the main thread,
            // right before the whole list is refreshed; what 2 also sets hasMoreNews.
            if (msg.obj != null) {
                // The unchecked cast relies on each sender putting an ArrayList of PredictionItem
                // in obj; the empty messages carry null and skip this step.
                items.addAll((ArrayList<PredictionItem>) msg.obj);
            }
            if (msgType == 0) { // 全量刷新
                loadingLayout.setVisibility(View.GONE);
                // An empty result, including a failed request or one with no data object, shows
                // the empty view and ends the chain: no questions or news are requested.
                if (items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged(); // 全量刷新
                    // Starts the question, facts and news chain; it runs only from message 0, so
                    // those rows always land after the prediction rows.
                    loadRecommendQuestions();
                }
            } else if (msgType == 1 || msgType == 2) { // 局部刷新
                if (msgType == 2) {
                    hasMoreNews = msg.arg2 > 0;
                }
                // arg1 and arg2 are not used for a range notify; the full notifyDataSetChanged
                // also covers the footer row appearing or disappearing when hasMoreNews changes.
                adapter.notifyDataSetChanged();
            }
        }
    };

    private MatchDetailActivity matchDetailActivity;
    /**
     * Stays empty until setMatchInfo runs; all three request URLs append it.
     */
    private String matchId = "";

    private void refreshContent() {
        // Runs the first fetch only once. When the view is rebuilt while items already exist, the
        // new adapter shows them; an empty partial refresh is sent, not message 0, which would load
        // the questions and news again and append them a second time.
        if (items.isEmpty()) {
            loadPrediction(); // 获取首次刷新数据
        } else {
            uiHandler.sendEmptyMessage(1); // 已有数据时只刷新UI
        }
    }

    /**
     * Runs after onCreateView has built the list and its views, so refreshContent can show the
     * spinner or notify the new adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshContent();
    }

    /**
     * Stores the match id used by every request and bet intent, and the host activity used by the
     * odds tab link and the AI chat questions.
     */
    public void setMatchInfo(String matchId, MatchDetailActivity matchDetailActivity) {
        this.matchId = matchId;
        this.matchDetailActivity = matchDetailActivity;
    }

    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {
        // The views and the adapter are rebuilt on each call, but items is a field and survives,
        // which is why refreshContent can reuse it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.J, container, false);
        loadingLayout = rootView.findViewById(R.id.e2);
        emptyView = rootView.findViewById(R.id.x1);
        RecyclerViewInHorizontalViewPager listView = rootView.findViewById(R.id.k2);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PredictionAdapter();
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list cannot move further down, so this
                // fires once the user stops at the very end.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Any empty news page clears hasMoreNews, so paging stops for good;
                    // isLoadingNews keeps a second idle event from requesting a page while one is
                    // in flight.
                    if (hasMoreNews && !isLoadingNews) {
                        loadNews(newsPage + 1); // 主列表滑到底部，局部刷新新闻
                    }
                }
            }
        });

        // Width the thematic-break divider spans, which is the screen width less 30dp. The next
        // line gives the divider's 1dp thickness in pixels.
        itemWidth = AppInfo.screenWidth - DensityUtil.dpToPx(context, 30);
        dividerHeight = DensityUtil.dpToPx(context, 1);
        // Renderer for the AI insights row. ColorBlockSpan reads itemWidth when it is measured, so
        // both sizes above are set before any row renders.
        markdownRenderer = Markwon.builder(context)
                .usePlugin(TablePlugin.create(theme -> theme
                        .tableBorderColor(context.getColor(R.color.i))
                        .tableBorderWidth(2)
                        .tableCellPadding(15)
                        .tableEvenRowBackgroundColor(0)
                        .tableHeaderRowBackgroundColor(context.getColor(R.color.j))
                ))
                .usePlugin(new MatchMarkdownConfig(this))
                .build();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any loader messages already queued on the main looper for this handler.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private final String markdownDemoText = "### 表格如下防守打法待发撒的发生的放大说法神鼎飞丹砂：\n" +
            " 阿萨德交罚款g p y双氯芬酸钾发啦随机发手打叫法圣诞节发的g\n\n" +
            " 阿斯蒂芬流口水缴费基数代发\n\n" +
            " | Tables        | Are           | Cool  |Tables        |\n" +
            "| ------------- |:-------------:| -----:| ------------- |\n" +
            "| col 3 is      | right-aligned | $1600 | col 3 is      |\n" +
            "| col 2 is      | centered      |   $12 | col 3 is      | \n" +
            "| zebra stripes | are neat      |    $1 | col 3 is      |\n" +
            "| zebrad stripes | are neat      |    $1 | col 3 is      |\n\n"+
            "sfkladkfkashfkjsdhfjadshjk\n\n"+
            "+ item1 sjflsdjflsdjfksd\n\n"+
            "- item2 asjflsjdfksjdflks\n\n"+
            "1. item3 sfasdfsdf\n\n"+
            "2. item4 sdfsdfsdfsdfsdf\n\n"+
            "3. item5 asdfsadfsdfdsf\n\n"+
            "<ul><li>你好</li><li>你好</li><li>你好</li></ul>";

    private Markwon markdownRenderer;
    /**
     * Pixel values computed in onCreateView and read by ColorBlockSpan through the fragment
     * reference.
     */
    private int itemWidth;
    private int dividerHeight;

    /**
     * Markwon plugin that sets the bullet width to 6dp and replaces the default spans for
     * headings, paragraphs and thematic breaks with fixed sizes and the divider span.
     */
    class MatchMarkdownConfig extends AbstractMarkwonPlugin {
        private final MatchPredictionFragment fragment;
        public MatchMarkdownConfig(MatchPredictionFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void configureTheme(MarkwonTheme.Builder builder) {
            super.configureTheme(builder);
            builder.bulletWidth(DensityUtil.dpToPx(fragment.context, 6));
        }

        @Override
        public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
            // Headings render bold at 17dp in R.color.n. The LineHeightSpan sets descent and
            // bottom to 26 so each heading keeps room below it.
            builder.setFactory(Heading.class, (visitor, node) -> new Object[]{
                    new ForegroundColorSpan(fragment.context.getColor(R.color.n)),
                    new StyleSpan(Typeface.BOLD),
                    new AbsoluteSizeSpan(17, true),
                    (LineHeightSpan) (text, start, end, spanStartV, lineHeight, fm) -> {
                        // These are raw pixel values, not scaled by density, and they overwrite
                        // the font metrics of every line the span covers.
                        fm.bottom = 26;
                        fm.descent = 26;
                    }
            }).setFactory(Paragraph.class, (visitor, node) -> new Object[]{
                    new AbsoluteSizeSpan(15, true),
                    (LineHeightSpan) (text, start, end, spanStartV, lineHeight, fm) -> {
                        // Paragraphs use 15dp text and the same fixed metrics at 24 pixels,
                        // slightly tighter than headings.
                        fm.bottom = 24;
                        fm.descent = 24;
                    }
            }).setFactory(ThematicBreak.class, (visitor, node) -> new Object[]{
                    new ColorBlockSpan(this)
            });
        }
    }

    /**
     * Draws a thematic break as a solid bar instead of its characters: getSize claims the full
     * itemWidth, and draw paints a rectangle dividerHeight tall whose bottom sits on the text
     * baseline.
     */
    class ColorBlockSpan extends ReplacementSpan {
        private final MatchMarkdownConfig config;
        public ColorBlockSpan(MatchMarkdownConfig config) {
            super();
            this.config = config;
        }


        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                           @Nullable Paint.FontMetricsInt fm) {
            // Returns itemWidth for any text, so the break always takes one row-wide run; fm is
            // left unchanged, so the line height comes from the surrounding metrics.
            return config.fragment.itemWidth;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, @NonNull Paint paint) {
            paint.setColor(config.fragment.context.getColor(R.color.i));
            // Example: with dividerHeight 3 px (1dp at density 3) and baseline y 120, the bar runs
            // from 117 to 120 vertically and from x to x plus itemWidth.
            canvas.drawRect(x, y - config.fragment.dividerHeight, x + getSize(paint, text, start, end, null), y, paint);
        }
    }

    /* 比赛预测 */
    private void loadPrediction() {
        // Shows the spinner and hides the empty view before the request; message 0 hides the
        // spinner again.
        loadingLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Rows are collected locally and handed over in the message, so the worker never
                // appends to items.
                ArrayList<PredictionItem> rows = new ArrayList<>();
                // Every exit, including the early return for a missing data object and any
                // exception, passes through finally. Message 0 is therefore always sent, with
                // whatever rows were built so far, and the spinner is always hidden.
                try {
                    ApiClient client = ApiClient.getInstance();
                    String url = AppInfo.baseUrl + "/api/event/prediction/" + matchId;
                    String response = client.get(url, null);

                    if (!TextUtils.isEmpty(response)) { // 解析数据
                        JSONObject jData = new JSONObject(response);
                        JSONObject jObject = jData.optJSONObject("data");
                        if (jObject == null) {
                            return;
                        }

                        // leagueName and factsData are fields written here on the worker thread.
                        // The league link and loadRecommendQuestions read them later.
                        leagueName = jObject.optString("league", "");
                        int canBet = jObject.optInt("canBet", 0);
                        String state = jObject.optString("state", Match.PRE_STATE);
                        JSONArray jPlatforms = jObject.optJSONArray("betPlatforms");
                        JSONArray jPredictions = jObject.optJSONArray("predictions");
                        int predictionCount = jPredictions != null ? jPredictions.length() : 0;
                        for (int i = 0; i < predictionCount; ++ i) {
                            JSONObject jItem = jPredictions.getJSONObject(i);
                            // The match-level canBet and state values are copied into each
                            // prediction object, because the views that show a prediction receive
                            // only this JSON object.
                            jItem.put("canBet", canBet);
                            jItem.put("state", state);

                            String title = jItem.optString("title", "");
                            PredictionItem titleItem = new PredictionItem(TYPE_TITLE); // Title item
                            titleItem.title = title;
                            rows.add(titleItem);

                            JSONArray jProbabilities = jItem.optJSONArray("probabilities");
                            int childCount = jProbabilities != null ? jProbabilities.length() : 0;
                            // Each prediction gives a title row and, when it has probabilities,
                            // one chart row. Exactly two probabilities choose the line view (type
                            // 3), and any other positive count chooses the list view; for example
                            // three outcomes give TYPE_PROGRESS, and zero adds only the title.
                            if (childCount > 0) {
                                if (childCount == 2) {
                                    PredictionItem childItem = new PredictionItem(3);
                                    childItem.json = jItem;
                                    rows.add(childItem);
                                } else {
                                    PredictionItem childItem = new PredictionItem(TYPE_PROGRESS);
                                    childItem.json = jItem;
                                    rows.add(childItem);
                                }
                            }
                        }

                        // 点击去下注
                        if (jPlatforms != null && jPlatforms.length() > 0) {
                            // Platform 0 becomes a web link row only when both label and url are
                            // non-empty. The row keeps the whole platform object, and
                            // WebLinkHolder reads url from it.
                            JSONObject jPlatform0 = jPlatforms.optJSONObject(0);
                            String platform0Title = jPlatform0.optString("label", "");
                            String platform0Link = jPlatform0.optString("url", "");
                            if (!TextUtils.isEmpty(platform0Title) && !TextUtils.isEmpty(platform0Link)) {
                                PredictionItem linkItem = new PredictionItem(10);
                                linkItem.title = platform0Title;
                                linkItem.json = jPlatform0;
                                rows.add(linkItem);
                            }
                        }

                        // 最佳赔率
                        JSONObject jBestOdds = jObject.optJSONObject("bestOdds");
                        // The odds block needs a heads key to be shown; its title falls back to
                        // Odds when bestOddsTitle is absent.
                        if (jBestOdds != null && jBestOdds.has("heads")) { // Title
                            String bestOddTitle = jObject.optString("bestOddsTitle", "Odds");
                            PredictionItem titleItem = new PredictionItem(TYPE_TITLE);
                            titleItem.title = bestOddTitle;
                            rows.add(titleItem);

                            // A complete platform 1 is merged into the odds JSON as betTitle and
                            // betLink, so the odds view finds its link in the same object it
                            // renders.
                            if (jPlatforms != null && jPlatforms.length() > 1) {
                                JSONObject jPlatform1 = jPlatforms.optJSONObject(1);
                                String platform1Title = jPlatform1.optString("label", "");
                                String platform1Link = jPlatform1.optString("url", "");
                                if (!TextUtils.isEmpty(platform1Title) && !TextUtils.isEmpty(platform1Link)) {
                                    jBestOdds.put("betTitle", platform1Title);
                                    jBestOdds.put("betLink", platform1Link);
                                }
                            }
                            PredictionItem oddsItem = new PredictionItem(7); // 赔率预测
                            oddsItem.json = jBestOdds;
                            rows.add(oddsItem);
                        }

                        // AiInsight
                        String aiInsights = jObject.optString("aiInsights", "");
                        // The AI text is kept as raw markdown in title; MarkdownHolder renders it
                        // on each bind.
                        if (!TextUtils.isEmpty(aiInsights)) {
                            PredictionItem titleItem = new PredictionItem(TYPE_TITLE); // Title
                            titleItem.title = "Insights from AI";
                            rows.add(titleItem);

                            PredictionItem markdownItem = new PredictionItem(4); // Markdown item
                            markdownItem.title = aiInsights;
                            rows.add(markdownItem);
                        }

                        // Facts (接口已包含的数据)
                        factsData = jObject.optJSONObject("teamTable");
                        if (factsData != null) {
                            String referenceTitle = jObject.optString("referenceTitle", "");
                            factsData.put("title", referenceTitle);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    uiHandler.obtainMessage(0, rows).sendToTarget();
                }
            }
        });
    }

    // 获取新闻列表（分页）
    private boolean isLoadingNews;
    private boolean hasMoreNews;
    private String newsRid = "";
    private int newsPage;
    /**
     * Appends one page of news rows. The rid returned by each page is sent with the next request,
     * and the page number goes in the page parameter.
     */
    private void loadNews(int pageNum) {
        if (isLoadingNews) {
            return;
        }
        isLoadingNews = true;
        // newsPage is set before the request, so it already names the page being loaded; the
        // scroll listener asks for newsPage plus one.
        newsPage = pageNum;
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            // Position where this page's rows will start, sent as arg1.
            int originCount = items.size();
            ArrayList<PredictionItem> rows = new ArrayList<>();
            try {
                RequestParams params = new RequestParams();
                params.put("page", String.valueOf(newsPage));
                if (!TextUtils.isEmpty(newsRid)) {
                    params.put("rid", newsRid);
                }

                ApiClient client = ApiClient.getInstance();
                String url = AppInfo.baseUrl + "/api/news/event/" + matchId;
                String response = client.get(url, params);
                if (!TextUtils.isEmpty(response)) {
                    // 新闻
                    JSONObject jData = new JSONObject(response);
                    JSONObject jNewsData = jData.optJSONObject("data");
                    if (jNewsData == null) {
                        // Returning here still runs finally, which sends an empty message 2 and so
                        // turns paging off.
                        return;
                    }

                    // Overwritten on every parsed page; when the key is missing it becomes empty,
                    // and the next request then omits rid.
                    newsRid = jNewsData.optString("rid", "");
                    JSONArray jNewsList = jNewsData.optJSONArray("news");
                    int newsItemCount = jNewsList != null ? jNewsList.length() : 0;
                    // The title is added only for page 1 with at least one article, so it appears
                    // once and never without news under it.
                    if (newsPage == 1 && newsItemCount > 0 && factsData == null) { // 没有teamTable时显示Header - Facts for Prediction
                        PredictionItem titleItem = new PredictionItem(TYPE_TITLE);
                        titleItem.title = "Facts for Prediction";
                        rows.add(titleItem);
                    }
                    // One row of type 9 per article, in the order the server returns them.
                    for (int i = 0; i < newsItemCount; ++ i) { // News
                        Article newsItem = new Article();
                        newsItem.fromJson(jNewsList.optJSONObject(i));

                        PredictionItem newsRow = new PredictionItem(9);
                        newsRow.news = newsItem;
                        rows.add(newsRow);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                int loadMoreCount = rows.size();
                if (loadMoreCount > 0) {
                    // hasMoreNews becomes true only when a page actually added rows. The first
                    // empty or failed page turns it off, which removes the footer row and stops
                    // further scroll-triggered loads. The handler sets it from arg2.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = originCount;
                    msg.arg2 = loadMoreCount;
                    msg.obj = rows;
                    uiHandler.sendMessage(msg);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
                // Cleared last, after the result is posted, so the guard at the top of loadNews
                // blocks new pages for the whole request.
                isLoadingNews = false;
            }
        });
    }

    // 推荐问题及 Facts for Prediction
    private String leagueName = "";
    private JSONObject factsData = null; // prediction接口返回，后续加载使用
    /**
     * Runs after the prediction rows are shown. It appends, in order, a question header with its
     * prompts and then the Facts title and table, and then starts the first news page.
     */
    private void loadRecommendQuestions() {
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int originCount = items.size();
                ArrayList<PredictionItem> rows = new ArrayList<>();
                try {
                    RequestParams params = new RequestParams();
                    params.put("relation_type", "event");
                    params.put("relation_id", matchId);

                    ApiClient client = ApiClient.getInstance();
                    String url = AppInfo.baseUrl + "/api/assistant/recommend_questions";
                    String response = client.get(url, params);
                    if (!TextUtils.isEmpty(response)) { // 推荐问题
                        JSONObject jData = new JSONObject(response);
                        JSONObject jQuestionData = jData.optJSONObject("data");
                        // The header row is added whenever a data object exists, even when its
                        // title is empty or it has no prompts.
                        if (jQuestionData != null) {
                            PredictionItem questionHeader = new PredictionItem(5); // QuestionsHeader
                            questionHeader.title = jQuestionData.optString("title", "");
                            rows.add(questionHeader);

                            JSONArray jQuestions = jQuestionData.optJSONArray("recommend_prompts");
                            int questionCount = jQuestions != null ? jQuestions.length() : 0;
                            for (int i = 0; i < questionCount; ++ i) {
                                String question = jQuestions.getString(i);

                                PredictionItem questionItem = new PredictionItem(6); // Question
                                questionItem.title = question;
                                rows.add(questionItem);
                            }
                        }
                    }

                    // Facts rows are added even when the question response is empty, because this
                    // check is outside that branch; an exception raised earlier skips them.
                    if (factsData != null) {
                        PredictionItem titleItem = new PredictionItem(TYPE_TITLE); // Facts for Prediction
                        titleItem.title = "Facts for Prediction";
                        rows.add(titleItem);

                        PredictionItem factsItem = new PredictionItem(8); // 具体数据
                        factsItem.json = factsData;
                        rows.add(factsItem);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    int loadMoreCount = rows.size();
                    // With no rows, no message is sent and the list is not refreshed here;
                    // loadNews(1) still runs.
                    if (loadMoreCount > 0) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = originCount;
                        msg.arg2 = loadMoreCount;
                        msg.obj = rows;
                        uiHandler.sendMessage(msg);
                    }

                    // Called on the worker thread. loadNews only sets its flags and queues another
                    // executor task, so the news request is started after the question request has
                    // finished.
                    loadNews(1); // 分页加载新闻
                }
            }
        });
    }

    /**
     * The row count is items plus one footer while more news may load. Any position past items
     * maps to type 11, and that row binds nothing.
     */
    class PredictionAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size() + (hasMoreNews ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < items.size()) {
                return items.get(position).itemType;
            } else {
                // Type 11 is the load-more footer, present only while getItemCount adds it.
                return 11;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            // Dispatches on the same type numbers as onCreateViewHolder. An unknown type falls
            // back to PlainTextHolder in both methods, so each cast matches the holder that was
            // created.
            if (itemViewType == TYPE_HEADER) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.bind(position);
            } else if (itemViewType == TYPE_TITLE) {
                PlainTextHolder plainTextHolder = (PlainTextHolder) holder;
                plainTextHolder.bind(position);
            } else if (itemViewType == TYPE_PROGRESS) {
                ListProgressHolder listProgressHolder = (ListProgressHolder) holder;
                listProgressHolder.bind(position);
            } else if (itemViewType == 3) {
                LineProgressHolder lineProgressHolder = (LineProgressHolder) holder;
                lineProgressHolder.bind(position);
            } else if (itemViewType == 7) { // 赔率预测
                OddsHolder oddsHolder = (OddsHolder) holder;
                oddsHolder.bind(position);
            } else if (itemViewType == 4) {
                MarkdownHolder markdownHolder = (MarkdownHolder) holder;
                markdownHolder.bind(position);
            } else if (itemViewType == 8) {
                TeamDataHolder teamDataHolder = (TeamDataHolder) holder;
                teamDataHolder.bind(position);
            } else if (itemViewType == 5) { // Question Header
                SectionHeaderHolder sectionHeaderHolder = (SectionHeaderHolder) holder;
                sectionHeaderHolder.bind(position);
            } else if (itemViewType == 6) { // Question
                QuestionHolder questionHolder = (QuestionHolder) holder;
                questionHolder.bind(position);
            } else if (itemViewType == 9) { // 分页 - 新闻
                NewsHolder newsHolder = (NewsHolder) holder;
                newsHolder.bind(position);
            } else if (itemViewType == 10) { // Web Link
                WebLinkHolder webLinkHolder = (WebLinkHolder) holder;
                webLinkHolder.bind(position);
            } else if (itemViewType == 11) { // 加载更多
                // The footer has no data to bind.
                return;
            } else {
                PlainTextHolder plainTextHolder = (PlainTextHolder) holder;
                plainTextHolder.bind(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Custom views are created in code and get the shared bet listener. Layouts inflated
            // with a null parent ignore their root layout params, while the others pass parent
            // with attachToRoot false.
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.T0, null);
                return new HeaderHolder(view);
            } else if (viewType == TYPE_PROGRESS) {
                MatchPredictionsListProgressView progressView = new MatchPredictionsListProgressView(getContext());
                progressView.setBetClickListener(betClickListener);
                return new ListProgressHolder(progressView);
            } else if (viewType == 3) {
                MatchPredictionsLineProgressView progressView = new MatchPredictionsLineProgressView(getContext());
                progressView.setBetClickListener(betClickListener);
                return new LineProgressHolder(progressView);
            } else if (viewType == 7) { // 赔率预测
                MatchSummaryOddsView oddsView = new MatchSummaryOddsView(getContext());
                oddsView.setBetClickListener(betClickListener);
                return new OddsHolder(oddsView);
            } else if (viewType == 4) {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.L0, null);
                return new MarkdownHolder(view);
            } else if (viewType == 8) {
                return new TeamDataHolder(new MatchPredictionsTeamDataView(context));
            } else if (viewType == 5) {
                // Question Header
                View view = LayoutInflater.from(getContext()).inflate(R.layout.S0, parent, false);
                return new SectionHeaderHolder(view);
            } else if (viewType == 6) {
                // Question
                View view = LayoutInflater.from(getContext()).inflate(R.layout.R0, parent, false);
                return new QuestionHolder(view);
            } else if (viewType == 9) {
                // News item
                View view = LayoutInflater.from(getContext()).inflate(R.layout.Q0, parent, false);
                return new NewsHolder(view);
            } else if (viewType == 10) {
                // Web link
                View view = LayoutInflater.from(getContext()).inflate(R.layout.M0, parent, false);
                return new WebLinkHolder(view);
            } else if (viewType == 11) {
                // Load-more footer
                View view = LayoutInflater.from(getContext()).inflate(R.layout.q0, parent, false);
                return new EmptyHolder(view);
            } else {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.V0, null);
                return new PlainTextHolder(view);
            }
        }

        /* 标题 */
        private class HeaderHolder extends RecyclerView.ViewHolder {
            private final TextView headerTextView;

            public HeaderHolder(View itemView) {
                super(itemView);
                headerTextView = itemView.findViewById(R.id.D4);
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                headerTextView.setText(item.title);
            }
        }

        /* 静态文本 */
        private class PlainTextHolder extends RecyclerView.ViewHolder {
            private final TextView plainTextView;

            public PlainTextHolder(View itemView) {
                super(itemView);
                plainTextView = itemView.findViewById(R.id.D4);
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                plainTextView.setText(item.title);
            }
        }

        /* Markdown */
        private class MarkdownHolder extends RecyclerView.ViewHolder {
            private final TextView markdownView;

            public MarkdownHolder(View itemView) {
                super(itemView);
                markdownView = itemView.findViewById(R.id.D4);
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                // Parses and renders the markdown again on every bind, using the plugins set up in
                // onCreateView.
                markdownRenderer.setMarkdown(markdownView, item.title);
            }
        }

        /* Facts */
        private class TeamDataHolder extends RecyclerView.ViewHolder {
            private final MatchPredictionsTeamDataView teamDataView;

            public TeamDataHolder(View itemView) {
                super(itemView);
                teamDataView = (MatchPredictionsTeamDataView) itemView;
                // Opens the league screen with leagueName as the id and position 1; leagueName
                // holds the value set when the prediction loaded.
                teamDataView.setOnClickListener(v -> { // 打开联赛详情页
                    Intent intent = new Intent(context, LeagueDetailActivity.class);
                    intent.putExtra("id", leagueName);
                    intent.putExtra("position", 1);
                    context.startActivity(intent);
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                teamDataView.setData(item.json);
            }
        }

        /* 概率列表 */
        private class ListProgressHolder extends RecyclerView.ViewHolder {
            private final MatchPredictionsListProgressView progressView;

            public ListProgressHolder(View itemView) {
                super(itemView);
                progressView = (MatchPredictionsListProgressView) itemView;
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                progressView.setData(item.json);
            }
        }

        /* 图形比率 */
        private class LineProgressHolder extends RecyclerView.ViewHolder {
            private final MatchPredictionsLineProgressView lineProgressView;

            public LineProgressHolder(View itemView) {
                super(itemView);
                lineProgressView = (MatchPredictionsLineProgressView) itemView;
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                lineProgressView.setData(item.json);
            }
        }

        /* 赔率 */
        private class OddsHolder extends RecyclerView.ViewHolder {
            private final MatchSummaryOddsView oddsView;

            public OddsHolder(View itemView) {
                super(itemView);
                oddsView = (MatchSummaryOddsView) itemView;
                // The odds view's R.id.q1 child switches the host activity to its odds tab, and
                // does nothing if no activity was supplied through setMatchInfo.
                oddsView.findViewById(R.id.q1).setOnClickListener(v -> {
                    if (matchDetailActivity != null) {
                        matchDetailActivity.selectOddsTab();
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                oddsView.setData(item.json);
            }
        }

        /* 栏目标题 */
        private class SectionHeaderHolder extends RecyclerView.ViewHolder {
            private final TextView sectionTitleView;
            public SectionHeaderHolder(@NonNull View itemView) {
                super(itemView);
                sectionTitleView = itemView.findViewById(R.id.N4);
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                sectionTitleView.setText(item.title);
            }
        }

        /* 网页链接 */
        private class WebLinkHolder extends RecyclerView.ViewHolder {
            private final TextView webTextView;
            /**
             * Set by bind, so the click listener created once in the constructor opens the URL of
             * the row currently bound; an empty value makes the tap do nothing.
             */
            private String webUrl = "";
            public WebLinkHolder(@NonNull View itemView) {
                super(itemView);
                webTextView = itemView.findViewById(R.id.j);
                itemView.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(webUrl)) {
                        Intent intent = new Intent(context, YSWebviewActivity.class);
                        intent.putExtra("url", webUrl);
                        startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                webTextView.setText(item.title);
                if (item.json != null) {
                    webUrl = item.json.optString("url", "");
                } else {
                    webUrl = "";
                }
            }
        }

        /* 文本链接 - 跳转聊天详情 */
        private class QuestionHolder extends RecyclerView.ViewHolder {
            private final TextView questionView;
            private String question;
            public QuestionHolder(@NonNull View itemView) {
                super(itemView);
                questionView = itemView.findViewById(R.id.N4);
                questionView.setOnClickListener(v -> {
                    // A question opens the AI chat only when a host activity is set and the bound
                    // text is non-empty.
                    if (matchDetailActivity != null && !TextUtils.isEmpty(question)) {
                        matchDetailActivity.openAIChat(question);
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                question = item.title;

                // Empty questions are hidden instead of shown as blank rows. Visibility is set
                // again on each bind because holders are reused.
                if (TextUtils.isEmpty(question)) {
                    questionView.setVisibility(View.GONE);
                } else {
                    questionView.setVisibility(View.VISIBLE);
                    questionView.setText(question);
                }
            }
        }

        /* News */
        private class NewsHolder extends RecyclerView.ViewHolder {
            private final YSNetImageView newsImageView;
            private final TextView newsTitleView;
            private final TextView newsSummaryView;
            /**
             * Read by the click listener set in the constructor, so a tap opens the article of the
             * row last bound.
             */
            private String newsUrl;

            public NewsHolder(@NonNull View itemView) {
                super(itemView);
                newsTitleView = itemView.findViewById(R.id.N4);
                newsSummaryView = itemView.findViewById(R.id.O);
                newsImageView = itemView.findViewById(R.id.g1);

                itemView.setOnClickListener(v -> { // 跳转详情页
                    if (!TextUtils.isEmpty(newsUrl)) {
                        Intent intent = new Intent(context, YSWebviewActivity.class);
                        intent.putExtra("url", newsUrl);
                        startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                if (item.news != null) {
                    newsUrl = item.news.href;
                    newsTitleView.setText(item.news.headline);
                    // The summary line is filled from the article's author field.
                    newsSummaryView.setText(item.news.author);
                    newsImageView.loadUrlWithDefaults(item.news.image);
                }
            }
        }

        /* 加载更多 */
        private class EmptyHolder extends RecyclerView.ViewHolder {
            public EmptyHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
