/*
 * Posts a reminder notification for a match, keyed by an integer id, that opens the main screen
 * when tapped. A single shared instance builds one notification builder and one channel on first
 * use and reuses both for later calls.
 */
package app.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bridevan.score.MainActivity;
import com.bridevan.score.R;

public class ReminderNotifier {

    public NotificationManager manager;
    public final Context context;
    public NotificationCompat.Builder builder;
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    public static volatile ReminderNotifier instance;

    /**
     * The context from the first call is kept in the shared instance, and contexts passed on later
     * calls are ignored.
     */
    public static ReminderNotifier getInstance(Context context) {
        if (instance == null)
            synchronized (ReminderNotifier.class) {
                if (instance == null)
                    instance = new ReminderNotifier(context);
            }
        return instance;
    }

    public ReminderNotifier(Context ctx) {
        context = ctx;
    }

    public void showNotification(int id, String title) {
        try {
            // Built once, so the tap target and icon set here apply to every later notification;
            // only the title and text change per call.
            if (builder == null) {
                Intent intent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder = new NotificationCompat.Builder(context, "reminder")
                        .setSmallIcon(R.mipmap.a);
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
            }
            builder.setContentTitle(title).setContentText("The game is heating up!\uD83D\uDD25\uD83C\uDFC6");
            if (manager == null) {
                // The channel id matches the id given to the builder above; it is created only
                // once, on the first call.
                NotificationChannel notificationChannel = new NotificationChannel("reminder", "reminder", NotificationManager.IMPORTANCE_DEFAULT);
                manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(notificationChannel);
            }
            // Using the match id as the notification id makes a second reminder for the same match
            // replace the first.
            manager.notify(id, builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
