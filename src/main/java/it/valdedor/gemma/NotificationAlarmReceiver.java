package it.valdedor.gemma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Riceve gli allarmi programmati e mostra la notifica
 * corrispondente sul canale appropriato.
 */
public final class NotificationAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    // A missing or unknown type falls back to the activities channel; only "reminder" selects the
    // reminders channel.
    String type = intent.getStringExtra("notification_type");
    String channelId = NotificationHelper.CHANNEL_ACTIVITIES;
    // I promemoria usano il canale ad alta priorità, le attività quello standard
    if ("reminder".equals(type)) {
      channelId = NotificationHelper.CHANNEL_REMINDERS;
    }

    // Missing extras default to notification id 0 and appointment id -1.
    NotificationHelper.show(
        context,
        channelId,
        intent.getIntExtra("notification_id", 0),
        intent.getLongExtra("appointment_id", -1L),
        intent.getStringExtra("title"),
        intent.getStringExtra("message"),
        // Solo i promemoria aprono la schermata di allarme
        "reminder".equals(type) ? intent : null);
  }
}
