/*
 * Holds a user's id, name and icon from JSON; a null object leaves them unchanged and a missing id
 * becomes "0".
 */
package sports.feed;

import org.json.JSONObject;

public class UserProfile {
	public String userId = "";
	public String userName = "";
	public String userIcon = "";

	public void fromJson(JSONObject u) {
		if (u == null)
			return;

		userId = String.valueOf(u.optLong("userId", 0));
		userName = u.optString("userName", "");
		userIcon = u.optString("userIcon", "");
	}
}
