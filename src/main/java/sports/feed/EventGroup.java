/*
 * Groups one league's matches: fromJson reads the league name and slug, then replaces events with
 * one Match per entry of the JSON events array.
 */
package sports.feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventGroup {
	public String leagueName;
	public String leagueSlug;
	public ArrayList<Match> events = new ArrayList<>();

	public void fromJson(JSONObject e) {
		if (e == null)
			return;

		leagueName = e.optString("league", "");
		leagueSlug = e.optString("leagueSlug", "");

		JSONArray eventArr = e.optJSONArray("events");
		events.clear();
		// A missing events array leaves events empty; a non-object entry still adds a Match with
		// default fields, since Match.fromJson returns early on null.
		int l = (eventArr != null ? eventArr.length() : 0);
		for (int i = 0; i < l; i++) {
			JSONObject child = eventArr.optJSONObject(i);
			Match info = new Match();
			info.fromJson(child);
			events.add(info);
		}
	}
}
