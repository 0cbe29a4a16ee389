package sports.feed;

import app.base.AppInfo;

public class BetOption {
	// JSON "bookMarkerKey" (the server's spelling)
	public String id = "";
	// JSON "displayPoint2": the caption of an AI option cell
	public String title = "";
	// JSON "marketKey": the bet type sent with the bet
	public String marketKey = "";
	// JSON "name": the outcome name sent with the bet
	public String selection = "";
	// JSON "isWin"
	public int decimals = 0;
	// JSON "bookMarkerLogo"
	public String currency = "";
	// JSON "displayPoint": the caption of a custom grid cell, hidden when empty
	public String status = "";
	// JSON "point": the outcome point sent with the bet
	public double minStake = 0;
	/**
	 * The default stake is 100. JSON "price": the odds, sent with the bet and used for the payout.
	 */
	public double stake = 100;
	
	// the formatted odds, set by updateDisplayStake()
	public String displayStake = "";
	
	/**
	 * displayStake stays empty until this runs and is not refreshed when stake changes. A stake of
	 * 100 gives "100" or "100.00".
	 */
	public void updateDisplayStake(){
		// whole-number style shows the stake without decimals
		if(AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat))
			displayStake=String.format("%.0f", stake);
		else
			displayStake=String.format("%.2f", stake);
	}
}
