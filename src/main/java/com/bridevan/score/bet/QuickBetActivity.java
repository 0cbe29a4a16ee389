/*
 * Hosts a betting sheet for one event. The intent supplies the event id and the preselected game
 * type, market and selection; the sheet is shown at once, and the event's bet options are fetched
 * in the background. Work on the network executor reports back through one main-looper handler
 * with three message codes: 4 delivers the parsed BetData to the sheet, 2 reports a successful
 * submission and 3 a failed one. The sheet calls back through sheetListener to submit a bet or,
 * when it is dismissed, to close the activity, so the activity lasts only as long as the sheet.
 */
package com.bridevan.score.bet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.PointsPrompt;
import app.base.AppInfo;
import app.net.ApiClient;
import util.DensityUtil;
import app.core.AppExecutors;
import app.core.ErrorLogger;

import sports.feed.BetColumn;
import sports.feed.BetData;
import sports.feed.BetOption;
import sports.feed.BetRow;

public class QuickBetActivity extends YSBaseActivity {

    /**
     * Kept as a string; submitBet parses it as an integer, so an empty or non-numeric id makes the
     * submission fail with the default "Error" message.
     */
    public String eventId = "";
    public BetDialogFragment betSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d);
        setupBetSheet();
    }

    private void setupBetSheet() {
        eventId = getIntent().getStringExtra("id");
        if (eventId == null) eventId = "";

        String gameType = getIntent().getStringExtra("gameType");
        // A missing game type falls back to "AI", while a missing market key or name falls back to
        // an empty string.
        if (gameType == null) gameType = "AI";

        String marketKey = getIntent().getStringExtra("marketKey");
        if (marketKey == null) marketKey = "";

        String name = getIntent().getStringExtra("name");
        if (name == null) name = "";

        betSheet = new BetDialogFragment();
        betSheet.setListener(sheetListener);
        betSheet.setBetSelection(gameType, marketKey, name);
        // The sheet is shown before the options request starts, so it opens empty and is filled
        // when the what == 4 message arrives.
        betSheet.show(getSupportFragmentManager(), betSheet.getTag());

        loadBetOptions();
    }

    /**
     * Every background task posts here so that UI work stays on the main thread: 2 means the bet
     * was accepted, 3 means it was rejected or the call failed, and 4 means options were loaded.
     */
    public Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 2) {
                // arg1 carries the reward points from the response. A positive count shows the
                // points prompt, and zero or less shows the centered toast; either way the sheet
                // is dismissed and the activity finishes.
                if (msg.arg1 > 0) {
                    PointsPrompt.showOnNextScreen(QuickBetActivity.this, msg.arg1, "Success");
                } else {
                    showCenterToast("Submitted successfully! \nWaiting for match outcome.");
                }
                betSheet.dismiss();
                finish();
                return;
            }
            if (what == 3) {
                // Re-enables the sheet's confirm button so another attempt can be made, then shows
                // the server message when one was passed.
                betSheet.confirmButton.setEnabled(true);
                if (msg.obj != null) {
                    showToast((String) msg.obj);
                    return;
                }
                return;
            }
            if (what == 4) {
                // This BetData may be partly filled or empty, because loadBetOptions sends it even
                // when the request or parsing failed.
                betSheet.bindBetData((BetData) msg.obj);
            }
        }
    };

    /**
     * Builds a BetData from the response's "heads" as columns, "predictionOdds" as options and
     * "teamBestOdds" as per-team rows. The object is created before the try, so whatever was
     * parsed before an exception is still sent from the finally block.
     */
    public final void loadBetOptions() {
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BetData betData = new BetData();
                try {
                    String url = AppInfo.baseUrl + "/api/bet/" + eventId;
                    String response = ApiClient.getInstance().get(url, null);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // Each head becomes a column: code as its key, displayName as its
                            // text, and hasPoint as an int flag defaulting to 0.
                            if (data.has("heads")) {
                                JSONArray headsArray = data.optJSONArray("heads");
                                if (headsArray != null) {
                                    for (int i = 0; i < headsArray.length(); i++) {
                                        JSONObject headObj = headsArray.optJSONObject(i);
                                        BetColumn column = new BetColumn();
                                        column.key = headObj.optString("code", "");
                                        column.text = headObj.optString("displayName", "");
                                        column.hasPoint = headObj.optInt("hasPoint", 0);
                                        betData.columns.add(column);
                                    }
                                }
                            }

                            JSONArray predictions = data.optJSONArray("predictionOdds");
                            if (predictions != null) {
                                for (int i = 0; i < predictions.length(); i++) {
                                    JSONObject obj = predictions.optJSONObject(i);
                                    BetOption option = new BetOption();
                                    // Missing string fields default to empty strings and missing
                                    // numeric fields to 0.
                                    option.bookMakerKey = obj.optString("bookMarkerKey", "");
                                    option.bookMakerLogo = obj.optString("bookMarkerLogo", "");
                                    option.displayPoint = obj.optString("displayPoint", "");
                                    option.title = obj.optString("displayPoint2", "");
                                    option.marketKey = obj.optString("marketKey", "");
                                    option.selection = obj.optString("name", "");
                                    option.isWin = obj.optInt("isWin", 0);
                                    option.price = obj.optDouble("price", 0.0);
                                    // updateDisplayPrice() runs after price is set and before point is
                                    // read. Any value it derives from point would therefore see
                                    // the field's earlier value.
                                    option.updateDisplayPrice();
                                    option.point = obj.optDouble("point", 0.0);
                                    betData.options.add(option);
                                }
                            }

                            // Each team row collects its own odds using the same field mapping as
                            // the prediction options, and every option is stored in the row under
                            // its marketKey.
                            JSONArray teams = data.optJSONArray("teamBestOdds");
                            if (teams != null) {
                                for (int i = 0; i < teams.length(); i++) {
                                    JSONObject teamObj = teams.optJSONObject(i);
                                    BetRow row = new BetRow();
                                    row.teamId = teamObj.optString("teamId", "");
                                    row.logo = teamObj.optString("teamLogo", "");
                                    row.name = teamObj.optString("teamName", "");

                                    JSONArray odds = teamObj.optJSONArray("odds");
                                    if (odds != null) {
                                        for (int j = 0; j < odds.length(); j++) {
                                            JSONObject oddsObj = odds.optJSONObject(j);
                                            BetOption option = new BetOption();
                                            option.bookMakerKey = oddsObj.optString("bookMarkerKey", "");
                                            option.bookMakerLogo = oddsObj.optString("bookMarkerLogo", "");
                                            option.displayPoint = oddsObj.optString("displayPoint", "");
                                            option.title = oddsObj.optString("displayPoint2", "");
                                            option.marketKey = oddsObj.optString("marketKey", "");
                                            option.selection = oddsObj.optString("name", "");
                                            option.isWin = oddsObj.optInt("isWin", 0);
                                            option.price = oddsObj.optDouble("price", 0.0);
                                            option.updateDisplayPrice();
                                            option.point = oddsObj.optDouble("point", 0.0);
                                            row.entries.put(option.marketKey, option);
                                        }
                                    }
                                    // A team is still added when its odds array is missing,
                                    // leaving that row with no entries.
                                    betData.rows.add(row);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = betData;
                    resultHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Connects the sheet to the activity: a placed bet goes straight to submitBet, and dismissing
     * the sheet finishes the activity.
     */
    public BetDialogFragment.PlaceBetListener sheetListener = new BetDialogFragment.PlaceBetListener() {
        @Override
        public void placeBet(String betType, String outcomeName, double point, double price, int amount, int followAi) {
            submitBet(betType, outcomeName, point, price, amount, followAi);
        }

        @Override
        public void onDismissed() {
            finish();
        }
    };

    /**
     * Posts the bet as JSON on the network executor. Success needs a response whose code is 0; a
     * missing code reads as -1, and an empty response or any exception leaves success false. The
     * finally block therefore sends exactly one message: what 2 with the reward points in arg1, or
     * what 3 with the message, which defaults to "Error".
     */
    public final void submitBet(final String betType, final String outcomeName, final double point, final double price, final int amount, final int followAi) {
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            boolean success = false;
            String message = "Error";
            int points = 0;
            try {
                JSONObject body = new JSONObject();
                body.put("eventId", Integer.parseInt(eventId));
                body.put("betType", betType);
                body.put("oddsOutcomeName", outcomeName);
                body.put("oddsOutcomePoint", point);
                body.put("oddsOutcomePrice", price);
                body.put("betAmount", amount);
                body.put("isFollowAI", followAi);

                String response = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/bet_system", null, body.toString());
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    success = json.optInt("code", -1) == 0;
                    message = json.optString("message", "Error");
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        points = data.optInt("rewardPointNum", 0);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                if (success) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = points;
                    resultHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = message;
                    resultHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shows a short toast with a custom layout, centered and raised 40dp, since a negative y
     * offset moves it up.
     */
    public void showCenterToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.v, null);
        TextView text = view.findViewById(R.id.o1);
        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, -DensityUtil.dpToPx(getApplicationContext(), 40.0F));
        toast.setDuration(Toast.LENGTH_SHORT);
        text.setText(msg);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so the handler does not dismiss the sheet or bind data after the
        // activity is destroyed.
        resultHandler.removeCallbacksAndMessages(null);
    }
}
