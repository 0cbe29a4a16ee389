package sports.feed;

import app.base.AppInfo;

public class BetOption {
	// JSON "bookMarkerKey" (the server's spelling)
	public String bookMakerKey = "";
	// JSON "displayPoint2": the caption of an AI option cell
	public String title = "";
	// JSON "marketKey": the bet type sent with the bet
	public String marketKey = "";
	// JSON "name": the outcome name sent with the bet
	public String selection = "";
	// JSON "isWin"
	public int isWin = 0;
	// JSON "bookMarkerLogo"
	public String bookMakerLogo = "";
	// JSON "displayPoint": the caption of a custom grid cell, hidden when empty
	public String displayPoint = "";
	// JSON "point": the outcome point sent with the bet
	public double point = 0;
	/**
	 * The default price is 100. JSON "price": the odds, sent with the bet and used for the payout.
	 */
	public double price = 100;
	
	// the formatted odds, set by updateDisplayPrice()
	public String displayPrice = "";
	
	/**
	 * displayPrice stays empty until this runs and is not refreshed when price changes. A price of
	 * 100 gives "100" or "100.00".
	 */
	public void updateDisplayPrice(){
		// whole-number style shows the price without decimals
		if(AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat))
			displayPrice=String.format("%.0f", price);
		else
			displayPrice=String.format("%.2f", price);
	}
}
