package sports.feed;

public class BetColumn {
	public String key = "";
	public String text = "";
	/**
	 * count starts at zero, and key and text start as empty strings.
	 */
	public int count = 0;
}
