/*
 * Event telling whether one game is now in reminders; both values are set once through the
 * constructor.
 */
package com.bridevan.score.common.event;

public class ReminderChanged {
    public String gameId;
    public boolean isInReminder;

    public ReminderChanged(String gameId, boolean isInReminder) {
        this.gameId = gameId;
        this.isInReminder = isInReminder;
    }
}
