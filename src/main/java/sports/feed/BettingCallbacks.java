/*
 * Holds key, value and label strings and an int out starting at zero.
 */
package sports.feed;

public class BettingCallbacks {
	public String key;
	public String value;
	public String label;
	public int out = 0;
}
