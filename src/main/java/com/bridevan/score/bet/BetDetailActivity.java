/*
 * Shows the details of one bet order. It reads the order id from the launching intent, fetches the
 * order on a network executor, and hands the parsed JSON back to a main-looper handler that fills
 * the views. The content scroll view stays invisible and the loading layout stays up until that
 * single message arrives; a null payload shows the empty image instead. The handler picks the
 * banner, icon, colors and result panel layout from the bet status and result. A tap on the event
 * area opens the match screen once an event id has been loaded.
 */
package com.bridevan.score.bet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.match.MatchDetailActivity;

import org.json.JSONObject;

import app.net.ApiClient;
import app.base.AppInfo;
import util.DensityUtil;
import app.core.AppExecutors;
import app.core.ErrorLogger;

public class BetDetailActivity extends YSBaseActivity {

    public TextView eventNameText, eventTimeText;
    public TextView betTypeText, betTeamText, betAmountText, oddsText, payoutLabel, winningsText;
    public TextView acceptTimeText, orderIdText;
    public ImageView bannerImage, headerImage, statusIcon;
    public TextView resultText;
    public LinearLayout resultPanel;
    public TextView profitText;

    /**
     * Never null after onCreate: a missing extra becomes an empty string, which still goes into
     * the request path.
     */
    public String orderId;
    /**
     * Null until the handler has parsed a response; after that it is the string form of the
     * numeric eventId, or "0" when that field is absent.
     */
    public String eventId;

    public RelativeLayout loadingLayout;
    public ImageView emptyImage;
    public ScrollView contentScroll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);
        orderId = getIntent().getStringExtra("orderId");
        if (orderId == null) orderId = "";
        initViews();
    }

    private void initViews() {
        contentScroll = findViewById(R.id.L2);
        loadingLayout = findViewById(R.id.e1);
        emptyImage = findViewById(R.id.x1);
        // INVISIBLE rather than GONE, so the scroll view keeps its place in layout while the
        // request runs.
        contentScroll.setVisibility(View.INVISIBLE);

        eventNameText = findViewById(R.id.r4);
        eventTimeText = findViewById(R.id.s4);
        headerImage = findViewById(R.id.r0);
        betTypeText = findViewById(R.id.g4);
        betTeamText = findViewById(R.id.d4);
        betAmountText = findViewById(R.id.x4);
        oddsText = findViewById(R.id.t4);
        payoutLabel = findViewById(R.id.Z3);
        winningsText = findViewById(R.id.u4);
        acceptTimeText = findViewById(R.id.e4);
        orderIdText = findViewById(R.id.c4);
        bannerImage = findViewById(R.id.r2);
        resultText = findViewById(R.id.O3);
        statusIcon = findViewById(R.id.t0);
        resultPanel = findViewById(R.id.i);
        profitText = findViewById(R.id.P3);

        findViewById(R.id.Z0).setOnClickListener(v -> {
            // Ignores taps until the handler has set eventId, so the match screen is never opened
            // with an empty id.
            if (TextUtils.isEmpty(eventId)) return;
            Intent intent = new Intent(this, MatchDetailActivity.class);
            intent.putExtra("id", eventId);
            startActivity(intent);
        });

        // Runs last, after every view field is bound, because the handler writes to all of them.
        loadBetInfo(orderId);
    }

    /**
     * Runs on the main thread, so the background loader can deliver results without touching views
     * itself; it acts only on messages with what == 1.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingLayout.setVisibility(View.GONE);
                // Null covers both a failed request and a response without a "data" object.
                if (msg.obj == null) {
                    emptyImage.setVisibility(View.VISIBLE);
                    return;
                }
                contentScroll.setVisibility(View.VISIBLE);

                JSONObject data = (JSONObject) msg.obj;
                eventId = String.valueOf(data.optInt("eventId", 0));
                eventNameText.setText(data.optString("eventName", ""));
                eventTimeText.setText(data.optString("eventStartDate", ""));
                betTypeText.setText(data.optString("displayBetType", ""));
                betTeamText.setText(data.optString("displayBetTeam", ""));

                int betAmount = data.optInt("myBet", 0);
                betAmountText.setText(String.valueOf(betAmount));

                double betOdds = data.optDouble("oddsPrice", 0.0);
                String oddsFormat;
                // With the American setting the price is rounded to no decimals, so 150.0 prints
                // as "150"; any other setting keeps two decimals, so 1.5 prints as "1.50".
                if (AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat)) {
                    oddsFormat = "%.0f";
                } else {
                    oddsFormat = "%.2f";
                }
                oddsText.setText(String.format(oddsFormat, betOdds));

                int winnings = data.optInt("winnings", 0);
                winningsText.setText(String.valueOf(winnings));

                acceptTimeText.setText(data.optString("acceptTime", ""));
                orderIdText.setText(data.optString("orderId", ""));

                resultText.setText(data.optString("displayBetResult", ""));
                String betResult = data.optString("betResult", "");

                String betStatus = data.optString("betStatus", "");
                // An "accepted" status returns early with the compact banner and black result
                // text, so betResult is never examined for it.
                if ("accepted".equals(betStatus)) {
                    adjustResultLayout(false);
                    payoutLabel.setText(R.string.C);
                    resultText.setTextColor(Color.BLACK);
                    statusIcon.setImageResource(R.mipmap.b);
                    bannerImage.setImageResource(R.drawable.a);
                    return;
                }

                // Every other status reaches this point, and these defaults apply to all the
                // branches below.
                payoutLabel.setText("Payout");
                resultText.setTextColor(Color.WHITE);

                // Full and half wins share one look, and the profit line shows winnings as sent;
                // for example, winnings of 180 show "180".
                if ("win".equals(betResult) || "win_half".equals(betResult)) {
                    adjustResultLayout(true);
                    resultText.setTextColor(Color.WHITE);
                    statusIcon.setImageResource(R.mipmap.e);
                    bannerImage.setImageResource(R.mipmap.k);
                    profitText.setText(String.valueOf(winnings));
                    return;
                }

                if ("lose".equals(betResult) || "lose_half".equals(betResult)) {
                    adjustResultLayout(true);
                    resultText.setTextColor(Color.WHITE);
                    statusIcon.setImageResource(R.mipmap.c);
                    bannerImage.setImageResource(R.mipmap.f);
                    // For a loss the profit line shows betAmount minus winnings: a bet of 100 with
                    // winnings of 30 shows 70, and with winnings of 0 it shows 100.
                    profitText.setText(String.valueOf(betAmount - winnings));
                    return;
                }

                // Any other result, including an empty one, gets the compact banner and no result
                // panel.
                adjustResultLayout(false);
                resultText.setTextColor(Color.WHITE);
                statusIcon.setImageResource(R.mipmap.d);
                bannerImage.setImageResource(R.drawable.b);
            }
        }
    };

    /**
     * The finally block posts exactly one what == 1 message whether the call succeeds, returns an
     * empty body or throws, so the loading layout is cleared in each case.
     */
    public final void loadBetInfo(final String orderId) {
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            JSONObject result = null;
            try {
                String url = AppInfo.baseUrl + "/api/bet/info/" + orderId;
                String response = ApiClient.getInstance().get(url, null);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    result = json.optJSONObject("data");
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Switches the banner between a full-width hero with the result panel visible and a 60dp strip
     * inset 15dp on every side with the panel gone. The hero height keeps a 390:156 ratio to the
     * scroll view's current width, so a width of 780px gives 312px. The params are set back on the
     * banner at the end so the new size and margins take effect.
     */
    public final void adjustResultLayout(boolean showResult) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        if (showResult) {
            if (resultPanel.getVisibility() != View.VISIBLE) {
                resultPanel.setVisibility(View.VISIBLE);
            }
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = contentScroll.getWidth() * 156 / 390;
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            if (resultPanel.getVisibility() != View.GONE) {
                resultPanel.setVisibility(View.GONE);
            }
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtil.dpToPx(getApplicationContext(), 60.0F);
            int margin = DensityUtil.dpToPx(getApplicationContext(), 15.0F);
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        bannerImage.setLayoutParams(layoutParams);
    }
}
