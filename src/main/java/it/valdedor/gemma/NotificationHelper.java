/*
 * Posts Gemma's local notifications on three channels: reminders, activities and payments.
 * createChannels registers the channels; show then builds and posts a notification whose tap opens
 * MainActivity on the dashboard with the appointment id. When an alarm intent is given, show also
 * attaches a full-screen intent to AlarmActivity that carries that intent's extras. The
 * notification id is used both as the posting id and as the PendingIntent request code, so it must
 * be unique per live notification.
 */
package it.valdedor.gemma;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Gestione centralizzata delle notifiche locali di Gemma:
 * canali di notifica e costruzione delle notifiche.
 */
public final class NotificationHelper {

  // Identificativi dei canali di notifica
  public static final String CHANNEL_REMINDERS = "reminders";
  /**
   * NotificationAlarmReceiver uses this as the default channel for every type other than
   * "reminder".
   */
  public static final String CHANNEL_ACTIVITIES = "activities";
  public static final String CHANNEL_PAYMENTS = "payments";

  private NotificationHelper() {
  }

  /** Crea i canali di notifica richiesti (idempotente). */
  public static void createChannels(Context context) {
    // Notification channels exist only from API 26; on older versions the channel id given to the
    // builder is ignored.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager == null) {
      return;
    }
    NotificationChannel reminders = new NotificationChannel(
        CHANNEL_REMINDERS, "Promemoria", NotificationManager.IMPORTANCE_HIGH);
    reminders.setDescription("Promemoria prima degli appuntamenti");
    NotificationChannel activities = new NotificationChannel(
        CHANNEL_ACTIVITIES, "Attivit\u00e0", NotificationManager.IMPORTANCE_DEFAULT);
    activities.setDescription("Avvisi all'inizio delle attivit\u00e0");
    NotificationChannel payments = new NotificationChannel(
        CHANNEL_PAYMENTS, "Pagamenti", NotificationManager.IMPORTANCE_HIGH);
    payments.setDescription("Pagamenti in sospeso");

    // Recreating a channel with an existing id does not reset its importance, which is why
    // repeated calls are harmless.
    manager.createNotificationChannel(reminders);
    manager.createNotificationChannel(activities);
    manager.createNotificationChannel(payments);
  }

  /**
   * Mostra una notifica locale. Ritorna false se i permessi di notifica
   * non sono stati concessi (Android 13+).
   */
  public static boolean show(
      Context context,
      String channelId,
      int notificationId,
      long appointmentId,
      String title,
      String message) {
    // Passing a null alarm means no full-screen intent is attached.
    return show(context, channelId, notificationId, appointmentId, title, message, null);
  }

  /**
   * Come sopra; se alarm non e' null la notifica apre AlarmActivity a schermo intero
   * con gli extra di alarm.
   */
  public static boolean show(
      Context context,
      String channelId,
      int notificationId,
      long appointmentId,
      String title,
      String message,
      Intent alarm) {

    // On API 33 and later, posting needs the runtime POST_NOTIFICATIONS grant, so the method
    // returns false without posting and the caller can react.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        != PackageManager.PERMISSION_GRANTED) {
      return false;
    }

    // Tocco sulla notifica -> dashboard (con l'id dell'appuntamento)
    Intent openIntent = new Intent(context, MainActivity.class)
        .setAction("it.examplevendor.gemma.OPEN_NOTIFICATION")
        .putExtra("nav", "dashboard")
        .putExtra("appointment_id", appointmentId)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Using notificationId as the request code keeps PendingIntents apart: ids 5 and 6 each keep
    // their own appointment id, while reusing 5 overwrites the extras of the earlier one because
    // of FLAG_UPDATE_CURRENT.
    PendingIntent contentIntent = PendingIntent.getActivity(
        context,
        notificationId,
        openIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // PRIORITY_HIGH only matters below API 26; from then on the channel importance decides.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(ContextCompat.getColor(context, R.color.zampa_brand))
        .setContentTitle(title)
        .setContentText(message)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setAutoCancel(true)
        .setContentIntent(contentIntent)
        .setCategory(NotificationCompat.CATEGORY_REMINDER);
    if (alarm != null) {
      // NEW_TASK is needed because the activity is started from a notification rather than from an
      // activity context.
      Intent alarmIntent = new Intent(context, AlarmActivity.class)
          .putExtras(alarm)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // This shares the request code with contentIntent, but it targets a different component, so
      // it stays a separate PendingIntent.
      builder.setFullScreenIntent(PendingIntent.getActivity(
          context,
          notificationId,
          alarmIntent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true);
    }

    // Posting again with the same id replaces the notification already shown.
    NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    return true;
  }
}
