/*
 * Dismisses a reminder alarm and can snooze it. onReceive treats only the snooze action as a
 * snooze, while AlarmActivity calls handle directly with its own choice. Every call cancels the
 * notification and broadcasts a close to the full-screen alarm. A snooze then schedules a one-shot
 * reminder ten minutes from now through NotificationScheduler.
 */
package it.valdedor.gemma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public final class AlarmActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        handle(context, intent, "it.valdedor.gemma.ALARM_SNOOZE".equals(intent.getAction()));
    }

    static void handle(Context context, Intent intent, boolean snooze) {
        int nid = intent.getIntExtra("notification_id", 0);
        NotificationManagerCompat.from(context).cancel(nid);
        // Ask the full-screen alarm to dismiss too.
        context.sendBroadcast(new Intent(AlarmActivity.ACTION_CLOSE)
                .setPackage(context.getPackageName()));
        if (!snooze) return;

        long appointmentId = intent.getLongExtra("appointment_id", -1L);
        int offset = intent.getIntExtra("reminder_offset", 0);
        long startAt = intent.getLongExtra("start_at", 0L);
        long fireAt = System.currentTimeMillis() + 10 * 60_000L;
        String title = intent.getStringExtra("title");
        String message;
        if (startAt > 0) {
            // Minutes from the snoozed firing to the start, rounded to the nearest minute by
            // adding half a minute first: 14.6 minutes gives 15, and a start already passed gives
            // 0.
            int mins = (int) Math.max(0L, (startAt - fireAt + 30_000L) / 60_000L);
            message = NotificationScheduler.reminderMessage(mins, startAt);
        } else {
            message = intent.getStringExtra("message");
        }
        NotificationScheduler.scheduleOneShot(context, "snooze", appointmentId,
                Math.max(0, offset), fireAt, startAt, title == null ? "Promemoria" : title,
                message == null ? "" : message);
    }
}
