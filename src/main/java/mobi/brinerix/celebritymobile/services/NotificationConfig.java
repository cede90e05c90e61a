package mobi.brinerix.celebritymobile.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Schedules NewsNotifier at the frequency stored under "NotificationConfig": "0" none, "1", "2"
 * or "4" a day, "24" every hour; empty counts as "1".
 */
public class NotificationConfig {

    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String NOTIFICATION_CONFIG = "NotificationConfig";

    public static void scheduleNotification(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String notificationConfig = sharedPrefs.getString(NOTIFICATION_CONFIG, "");
        int timesPerDay = notificationConfig.isEmpty() ? 1 : Integer.parseInt(notificationConfig);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NewsNotifier.class), 0);
        // The alarm set before is replaced, or only cancelled when notifications are off.
        alarmManager.cancel(pendingIntent);
        if (timesPerDay > 0) {
            long interval = AlarmManager.INTERVAL_DAY / timesPerDay;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
        }
    }
}
