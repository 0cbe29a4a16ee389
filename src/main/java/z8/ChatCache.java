package z8;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per chat id, the suggested-question rows that trailed the conversation when the chat
 * screen closed (a JSON array of their texts, newest first); the server history does not hold them.
 */
public class ChatCache {
    public static volatile ChatCache instance;

    public final SharedPreferences preferences;

    public ChatCache(Context context) {
        // Only the application context is used, so the shared instance holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences("chat_cache", Context.MODE_PRIVATE);
    }

    public static ChatCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatCache.class) {
                if (instance == null) {
                    instance = new ChatCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the saved JSON array string for the chat, or "" when nothing was saved.
     */
    public String loadMessages(String chatId) {
        // The key is "prompts_" plus the id, so a null id reads the key prompts_null.
        return preferences.getString("prompts_" + chatId, "");
    }

    public void saveMessages(String chatId, String json) {
        // apply() writes to disk later, but reads from these preferences see the new value at
        // once.
        preferences.edit().putString("prompts_" + chatId, json).apply();
    }
}
