/*
 * On each broadcast, keeps the receiver alive with goAsync, reads the stored marker of the last
 * item and asks JsonDataReader, on a background thread, for a newer item. Back on the main thread,
 * a notice with a non-empty title becomes a notification whose tap opens NewsDetail with that
 * notice, and the notice's data becomes the new marker. pendingResult.finish then releases the
 * broadcast.
 */
package mobi.brinerix.celebritymobile.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.activities.NewsDetail;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.Notice;

/**
 * Started by the alarm of NotificationConfig: asks for a news item newer than "LastNewData" and,
 * when one comes, posts a notification that opens it.
 */
public class NewsNotifier extends BroadcastReceiver {

    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String PREFS_CONFIG_LAST_NEW_DATA = "LastNewData";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // goAsync lets onReceive return while the task runs; without it the system may stop the
        // process as soon as onReceive returns.
        final PendingResult pendingResult = goAsync();
        new AsyncTask<Void, Void, Notice>() {
            @Override
            protected Notice doInBackground(Void... params) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
                // When no marker is stored, "" is passed to getNew.
                return new JsonDataReader(context).getNew(sharedPreferences.getString(PREFS_CONFIG_LAST_NEW_DATA, ""));
            }

            @Override
            protected void onPostExecute(Notice notice) {
                // An empty title means no newer item, so no notification is posted and the stored
                // marker stays as it was.
                if (!notice.getTitle().isEmpty()) {
                    postNotification(context, notice);
                }
                // Must be called once the result is handled, or the broadcast is never completed.
                pendingResult.finish();
            }
        }.execute();
    }

    private static void postNotification(Context context, Notice notice) {
        Intent intent = new Intent(context, NewsDetail.class);
        intent.putExtra("com.celebritymobile.model.Notice", notice);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the latest notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.user_icon_no_avatar)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(notice.getTitle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());

        // Stored as NewsListFragment stores it, so the same item is not told twice.
        context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PREFS_CONFIG_LAST_NEW_DATA, notice.getData().replace(" ", "%20"))
                .commit();
    }
}
