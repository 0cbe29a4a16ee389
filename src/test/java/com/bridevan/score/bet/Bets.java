package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.json.JSONObject;

import app.base.AppInfo;
import app.net.ApiClient;

/** Test support: bets placed for the signed-in user the way QuickBetActivity posts them. */
final class Bets {
    private Bets() {
    }

    /** Posts a bet; returns the server's answer. */
    static JSONObject place(long eventId, String market, String name, double point, double price, int amount) throws Exception {
        // These are the fields QuickBetActivity sends; isFollowAI 0 places the bet as a custom
        // one.
        JSONObject body = new JSONObject().put("eventId", eventId).put("betType", market).put("oddsOutcomeName", name)
                .put("oddsOutcomePoint", point).put("oddsOutcomePrice", price).put("betAmount", amount).put("isFollowAI", 0);
        return new JSONObject(ApiClient.getInstance().post(AppInfo.baseUrl + "/api/bet_system", null, body.toString()));
    }

    /** Posts a bet that must be accepted; returns its order id. */
    static String placed(long eventId, String market, String name, double point, double price, int amount) throws Exception {
        JSONObject answer = place(eventId, market, name, point, price, amount);
        // The whole answer is the failure message, so a rejected bet shows the server's reason.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.getJSONObject("data").getString("orderId");
    }

    /** Measures and lays the view out at 720 x height px. */
    static void layout(View root, int height) {
        // EXACTLY specs force a 720 px width and the given height, whatever the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, height);
    }
}
