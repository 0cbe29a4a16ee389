package sports.feed;

import app.assistant.ChatInfo;

public class ChatItem {
	public static int TYPE_CHAT = 0;
	public static int TYPE_HEADER = 1;
	public static int TYPE_RELATION = 2;
	public int type;

	public ChatInfo chat;

	public RelationInfo relation;
	
	public String title = "";

	/**
	 * The constructor does not check type against the TYPE_ values.
	 */
	public ChatItem(int type) {
		this.type = type;
	}
}
