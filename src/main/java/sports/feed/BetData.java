package sports.feed;

import java.util.ArrayList;

public class BetData {
	/**
	 * Raw lists take any element type, so readers must cast each entry.
	 */
	public ArrayList first = new ArrayList();
	public ArrayList second = new ArrayList();
	public ArrayList third = new ArrayList();
}
