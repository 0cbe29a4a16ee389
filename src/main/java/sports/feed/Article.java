/*
 * Holds one news article's fields, filled from a JSON object by fromJson; a null object leaves
 * every field unchanged and a missing id becomes "0".
 */
package sports.feed;

import org.json.JSONObject;

public class Article {
	public String id = "";
	public String headline = "";
	public String image = "";
	public String href = "";
	public String author = "";

	public void fromJson(JSONObject e) {
		if (e == null)
			return;

		id = String.valueOf(e.optLong("id", 0));
		headline = e.optString("headline", "");
		image = e.optString("image", "");
		href = e.optString("href", "");
		author = e.optString("author", "");
	}
}
