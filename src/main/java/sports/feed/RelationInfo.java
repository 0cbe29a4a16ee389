/*
 * Describes a league or team; kind, fixed at construction, decides which JSON keys updateFrom
 * reads into the shared fields.
 */
package sports.feed;

import org.json.JSONObject;

public class RelationInfo {
	public String kind;

	public String id = "";
	public String name = "";
	public String recordSummary = "";
	public String logo = "";
	public boolean isFavorite = false;

	public RelationInfo(String kind) {
		this.kind = kind;
	}

	public void updateFrom(JSONObject e) {
		// Any other kind leaves all fields unchanged, and a null e throws a NullPointerException
		// that the catch prints instead of passing on.
		try {
			if ("league".equals(kind)) {
				id = e.optString("league", "");
				name = e.optString("leagueName", "");
				logo = e.optString("leagueLogo", "");
				// Any nonzero isFavorite, including a negative one, counts as a favorite.
				isFavorite = e.optInt("isFavorite", 0) == 0 ? false : true;
			} else if ("team".equals(kind)) {
				id = e.optString("uqTeamId", "");
				name = e.optString("teamName", "");
				recordSummary = e.optString("teamRecordSummary", "");
				logo = e.optString("teamLogo", "");
				isFavorite = e.optInt("isFavorite", 0) == 0 ? false : true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
