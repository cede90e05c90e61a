/*
 * Checks the settings screen and the alarm that NotificationConfig schedules from it. saveSettings
 * checks one display choice and one frequency, then saves. The test then reads the stored
 * preferences and the alarm through Robolectric's shadow. The second test fires the pending alarm
 * by hand and checks the notification built for newer news.
 */
package mobi.brinerix.celebritymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mobi.brinerix.celebritymobile.activities.ConfigActivity;
import mobi.brinerix.celebritymobile.activities.NewsDetail;
import mobi.brinerix.celebritymobile.model.Notice;

public class SettingsTest extends AppTest {

    /**
     * Returns the screen so callers can check its result code and that it finished.
     */
    static ConfigActivity saveSettings(int show, int frequency) {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((RadioButton) config.findViewById(show)).setChecked(true);
        ((RadioButton) config.findViewById(frequency)).setChecked(true);
        config.findViewById(R.id.btn_config).performClick();
        return config;
    }

    @Test
    public void configShowsAndSavesChoicesAndReschedules() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertTrue(((RadioButton) config.findViewById(R.id.radioButtonWeb)).isChecked());
        // With nothing saved, the screen preselects web display and once a day, the rate
        // NotificationConfig uses for an empty value.
        assertTrue(((RadioButton) config.findViewById(R.id.onePerDay)).isChecked());

        config = saveSettings(R.id.radioButtonText, R.id.fourPerDay);
        assertEquals("", prefs().getString("config.useWebView", null));
        assertEquals("4", prefs().getString("NotificationConfig", null));
        // Text display saves "" and four a day saves "4", so the repeating interval is a quarter
        // day, six hours.
        assertEquals(AlarmManager.INTERVAL_DAY / 4, shadowOf(alarms()).peekNextScheduledAlarm().interval);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());

        saveSettings(R.id.radioButtonWeb, R.id.allDay);
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms()).peekNextScheduledAlarm().interval);
        // NotificationConfig cancels the previous alarm before setting one, so the hourly alarm
        // replaces the six-hour one and only one remains.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        saveSettings(R.id.radioButtonWeb, R.id.withoutNotification);
        // Turning notifications off cancels the alarm and sets none.
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alarmNotifiesNewerNewsOnceAndOpensIt() throws Exception {
        prefs().edit().putString("LastNewData", "16.12.2026%2008:50").commit();
        // An alarm must already be scheduled when the test starts. Sending its PendingIntent
        // delivers the broadcast at once rather than after the interval.
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        // The check runs in the background, so idleUntil polls for the notification.
        idleUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 1);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
        Notice notice = (Notice) open.getSerializableExtra("com.celebritymobile.model.Notice");
        assertEquals("Torcida faz festa no treino aberto", notice.getTitle());
        // The stored value moves up to the newest item's value, the same one that loading the list
        // stores.
        assertEquals("16.12.2026%2019:15", prefs().getString("LastNewData", null));

        notifications().cancelAll();
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        drainTasks();
        // Nothing is newer than the updated value, so a second firing posts no notification.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
