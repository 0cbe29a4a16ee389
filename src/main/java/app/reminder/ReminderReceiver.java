package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a reminded match's notification when its alarm goes off at kick-off. ReminderFragment sets
 * the alarms of the upcoming reminders it loads; FavoriteManager cancels those of the matches
 * unfollowed.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id gives 0. The application context keeps the notifier tied to the app rather
        // than to a receiver that ends with this call.
        ReminderNotifier.getInstance(context.getApplicationContext())
                .showNotification(intent.getIntExtra("id", 0), intent.getStringExtra("title"));
    }

    /**
     * Sets the alarm of a match; the match id as the request code keeps one alarm per match, so a
     * reload moves it instead of adding another.
     */
    public static void schedule(Context context, int id, String title, long startMillis) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing alarm, so a changed title is
        // shown. Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From Android 4.4 on, set is inexact, so the notification may come somewhat after
        // kick-off.
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, startMillis, pendingIntent);
    }

    /** Cancels the alarm of a match, if it has one. */
    public static void cancel(Context context, int id) {
        // Extras play no part in matching, so a bare intent with the same request code finds the
        // alarm. With FLAG_NO_CREATE, nothing is made when none exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null)
            context.getSystemService(AlarmManager.class).cancel(pendingIntent);
    }
}
