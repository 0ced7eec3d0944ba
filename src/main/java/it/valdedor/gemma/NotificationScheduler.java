/*
 * Schedules one-shot reminder alarms with AlarmManager and writes the reminder texts. The alarm
 * broadcasts to NotificationAlarmReceiver, which posts the reminder and opens AlarmActivity.
 */
package it.valdedor.gemma;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class NotificationScheduler {
    private NotificationScheduler() {
    }

    /** The local time of day as HH:mm. */
    public static String formatClock(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.ITALY).format(new Date(millis));
    }

    /** The reminder's body: the minutes left to the start and the start time. */
    public static String reminderMessage(int minutes, long startAt) {
        String at = formatClock(startAt);
        if (minutes <= 0) return "Inizia adesso, alle " + at;
        if (minutes == 1) return "Inizia tra 1 minuto, alle " + at;
        return "Inizia tra " + minutes + " minuti, alle " + at;
    }

    /**
     * Sets an alarm at fireAt that posts a reminder. The notification id comes from kind,
     * appointment and offset, so scheduling the same reminder again replaces the earlier alarm.
     */
    public static void scheduleOneShot(Context context, String kind, long appointmentId,
            int offset, long fireAt, long startAt, String title, String message) {
        int id = (kind + ":" + appointmentId + ":" + offset).hashCode();
        Intent intent = new Intent(context, NotificationAlarmReceiver.class)
                .putExtra("notification_type", "reminder")
                .putExtra("notification_id", id)
                .putExtra("appointment_id", appointmentId)
                .putExtra("reminder_offset", offset)
                .putExtra("start_at", startAt)
                .putExtra("title", title)
                .putExtra("message", message);
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // From Android 12 exact alarms need the user's consent; without it the alarm is inexact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms()) {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAt, operation);
        } else {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAt, operation);
        }
    }
}
