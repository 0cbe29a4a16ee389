package sports.feed;

public class BetColumn {
	// JSON "code": the market key the grid looks the row options up by
	public String key = "";
	// JSON "displayName": the column header
	public String text = "";
	/**
	 * hasPoint starts at zero, and key and text start as empty strings. JSON "hasPoint".
	 */
	public int hasPoint = 0;
}
