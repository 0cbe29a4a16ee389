/*
 * Holds one game's two teams, scores, odds, state and prediction, filled from a JSON event object
 * by fromJson, which EventGroup.fromJson calls once per event. The odds text is formatted once
 * while parsing, using AppInfo.oddsFormat, so it does not follow later changes to that setting.
 */
package sports.feed;

import org.json.JSONObject;

import app.base.AppInfo;

public class Match {
	public String eventId = "";
	public static String PRE_STATE = "pre";
	public static String POST_STATE = "post";
	public static String IN_STATE = "in";
	public String state;
	public String awayTeamId = "";
	public String awayTeamName = "";
	public String awayTeamLogo = "";
	public int awayScore = 0;
	public String awayRecord;
	public double awayOdds = 0;
	public boolean awayWon;
	public String homeTeamId = "";
	public String homeTeamName = "";
	public String homeTeamLogo = "";
	public int homeScore = 0;
	public String homeRecord;
	public double homeOdds = 0;
	public boolean homeWon;

	public String awayOddsText = "";
	public String homeOddsText = "";
	public String displayState;
	public long startTime;
	public String startDate;
	public String prediction;
	public String predictionResult;
	public boolean predictionHit;
	public boolean canBet;
	public String recommendMarketKey;
	public String recommendName;
	public int recommendPrice;
	public int recommendPoint;

	public void fromJson(JSONObject e) {
		if (e == null)
			return;

		eventId = String.valueOf(e.optLong("id", 0));
		// state defaults to PRE_STATE when the key is missing, but stays null on a Match whose
		// fromJson never ran or got null.
		state = e.optString("state", PRE_STATE);

		awayTeamId = e.optString("awayTeamId", "");
		awayTeamName = e.optString("awayTeamName", "");
		awayTeamLogo = e.optString("awayTeamLogo", "");
		awayScore = e.optInt("awayTeamScore", 0);
		awayRecord = e.optString("awayTeamRecordSummary", "");
		awayOdds = e.optDouble("awayBestOddsPrice", 0);
		// Only a positive awayTeamIsWin counts as a win, while predictionHit and canBet treat any
		// nonzero value as true.
		awayWon = e.optInt("awayTeamIsWin", 0) > 0;

		homeTeamId = e.optString("homeTeamId", "");
		homeTeamName = e.optString("homeTeamName", "");
		homeTeamLogo = e.optString("homeTeamLogo", "");
		homeScore = e.optInt("homeTeamScore", 0);
		homeRecord = e.optString("homeTeamRecordSummary", "");
		homeOdds = e.optDouble("homeBestOddsPrice", 0);
		homeWon = e.optInt("homeTeamIsWin", 0) > 0;
		
		// odds are shown without decimals when the configured style asks for whole numbers
		final boolean noDecimals = AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat);
		// Example: awayOdds 1.85 gives "ML 2" in whole-number style and "ML 1.85" otherwise.
		awayOddsText = String.format(noDecimals ? "ML %.0f" : "ML %.2f", awayOdds);
		homeOddsText = String.format(noDecimals ? "ML %.0f" : "ML %.2f", homeOdds);

		displayState = e.optString("displayState", "");
		// A missing timestamp falls back to the moment of parsing, not to zero.
		startTime = e.optLong("startTimestamp", System.currentTimeMillis());
		startDate = e.optString("startDate", "");
		prediction = e.optString("prediction", "");
		predictionResult = e.optString("predictionDisplayResult", "");
		predictionHit = e.optInt("isPredictionHit", 0) != 0;

		canBet = e.optInt("canBet", 0) != 0;
		// The recommended fields are set only when canBet is nonzero and recommendOdds is an
		// object; otherwise they keep earlier values, null or zero on a new Match.
		if (canBet) {
			JSONObject op = e.optJSONObject("recommendOdds");
			if (op != null) {
				recommendMarketKey = op.optString("marketKey", "");
				recommendName = op.optString("name", "");
				// optInt truncates fractional numbers, so a price of 1.85 is stored as 1 and a
				// point of -3.5 as -3.
				recommendPrice = op.optInt("price", 0);
				recommendPoint = op.optInt("point", 0);
			}
		}
	}
}
