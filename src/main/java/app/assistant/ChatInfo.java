/*
 * Holds one chat entry's display and relation fields and fills them from a JSON object whose keys
 * match the field names; a missing key gives an empty string, or zero for the unread count.
 */
package app.assistant;

import org.json.JSONObject;

public class ChatInfo {
    public String chatName = "";
    public String chatDesc = "";
    public String chatIcon = "";
    public String lastMsgTime = "";
    public String chatId = "";
    public int unReadCount = 0;
    public String relationType = "";
    public String relationId = "";

    public void parseFrom(JSONObject js) {
        // A null object leaves every field unchanged.
        if (js != null) {
            try {
                chatName = js.optString("chatName", "");
                chatDesc = js.optString("chatDesc", "");
                chatIcon = js.optString("chatIcon", "");
                lastMsgTime = js.optString("lastMsgTime", "");
                chatId = js.optString("chatId", "");
                // optInt also reads a numeric string such as "3" as 3.
                unReadCount = js.optInt("unReadCount", 0);
                relationId = js.optString("relationId", "");
                relationType = js.optString("relationType", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
