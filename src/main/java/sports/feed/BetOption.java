package sports.feed;

import app.base.AppInfo;

public class BetOption {
	public String id = "";
	public String title = "";
	public String marketKey = "";
	public String selection = "";
	public int decimals = 0;
	public String currency = "";
	public String status = "";
	public double minStake = 0;
	/**
	 * The default stake is 100.
	 */
	public double stake = 100;
	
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
