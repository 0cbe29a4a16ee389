package main;

/**
 * Implemented by the activity that hosts the chat list (MainActivity); ChatListFragment takes it
 * from onAttach and reports what the main screen shows or does.
 */
public interface ChatListener {
    /** Chats were read: the tab badge drops by count. */
    void onUnreadCleared(int count);

    /** A chat asked for the main (scores) page. */
    void jumpToScoresPage();

    /** A chat asked for the Mine page (check-in). */
    void jumpToMinePage();

    /** The list reloads from its first page. */
    void onChatListRefresh();
}
