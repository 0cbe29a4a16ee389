/*
 * Event payload naming a chat and its related item; all fields start as empty strings, not null.
 */
package com.bridevan.score.common.event;

public class ChatRefreshEvent {
    public String chatId = "";
    public String relationType = "";
    public String relationId = "";
}
