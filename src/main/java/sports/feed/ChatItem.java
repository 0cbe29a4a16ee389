package sports.feed;

import app.assistant.ChatInfo;

public class ChatItem {
	public static int counter = 0;
	public static int TYPE_A = 1;
	public static int TYPE_B = 2;
	public int type;

	public ChatInfo provider;

	public RelationInfo listener;
	
	public String tag = "";

	/**
	 * The constructor does not check t against TYPE_A or TYPE_B.
	 */
	public ChatItem(int t) {
		type = t;
	}
}
