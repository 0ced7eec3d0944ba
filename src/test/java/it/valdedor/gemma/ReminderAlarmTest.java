/*
 * Drives the reminder flow end to end under Robolectric. scheduleOneShot registers an alarm with
 * the shadow AlarmManager, and firing that alarm broadcasts to NotificationAlarmReceiver, which
 * posts a notification whose full-screen intent opens AlarmActivity. Helpers fire the next alarm,
 * open the screen, read its text views and click its children by index, idling the main looper so
 * posted work runs first. Tests cover the channel choice, replacement of a rescheduled reminder,
 * the screen's contents, OK and back dismissing, snoozing ten minutes later with a recomputed
 * message, and AlarmActionReceiver's handling of other actions.
 */
package it.valdedor.gemma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void grantNotifications() {
        // Granted before every test so that receivers can post and the posted notifications can be
        // inspected.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Today at the given hour and minute in the default time zone, with seconds kept from now, so
     * formatClock gives, for example, "09:05".
     */
    private long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    /** Fires the next alarm and returns the notification it posted. */
    private Notification fireNextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's queue, unlike
        // peekNextScheduledAlarm, so each call uses up one alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        // The broadcast is delivered on the main looper, so idling it makes the receiver run
        // before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getAllNotifications().get(0);
    }

    /** Opens the alarm screen that the notification's full-screen intent starts. */
    private ActivityController<AlarmActivity> open(Notification n) throws Exception {
        // The shadow application records the activity start instead of launching it, and the
        // recorded intent then builds AlarmActivity.
        n.fullScreenIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmActivity.class, started).setup();
    }

    private static List<String> texts(AlarmActivity activity) {
        // Expects the content root's first child to be a ViewGroup whose children are all
        // TextViews; buttons qualify because Button extends TextView.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            out.add(((TextView) root.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private ActivityController<AlarmActivity> reminderScreen() throws Exception {
        // Fires one second from now for a start at 09:05 today. fireNextAlarm sends the alarm
        // whatever its trigger time.
        NotificationScheduler.scheduleOneShot(app, "reminder", 7L, 15,
                System.currentTimeMillis() + 1000, at(9, 5), "Promemoria · Visita", "Tra 15 minuti");
        return open(fireNextAlarm());
    }

    private void click(AlarmActivity activity, int child) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(child).performClick();
        // Lets any broadcast or finish posted by the click run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledReminderFiresOnRemindersChannelAndReplacesItself() throws Exception {
        long fireAt = System.currentTimeMillis() + 60_000L;
        NotificationScheduler.scheduleOneShot(app, "reminder", 7L, 15, fireAt, at(9, 5),
                "Promemoria · Visita", "Tra 15 minuti");
        // Both the exact and the inexact branch of scheduleOneShot pass fireAt through, so the
        // check holds either way.
        assertEquals(fireAt, alarms.peekNextScheduledAlarm().triggerAtTime);

        Notification n = fireNextAlarm();
        assertEquals(NotificationHelper.CHANNEL_REMINDERS, n.getChannelId());
        assertEquals("Promemoria · Visita", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tra 15 minuti", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(ContextCompat.getColor(app, R.color.zampa_brand), n.color);
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());

        // The same kind, appointment and offset hash to the same id, so the PendingIntent and the
        // notification both replace the earlier ones and the count stays 1.
        NotificationScheduler.scheduleOneShot(app, "reminder", 7L, 15, fireAt, at(9, 5),
                "Promemoria · Visita", "Tra 15 minuti");
        fireNextAlarm();
        assertEquals(1, notifications.size());
    }

    @Test
    public void otherOrMissingTypeUsesActivitiesChannelWithoutAlarmScreen() {
        // Calls the receiver directly: the type "payment" and a missing type should both use
        // CHANNEL_ACTIVITIES with no full-screen intent, and ids 1 and 2 keep both notifications.
        new NotificationAlarmReceiver().onReceive(app,
                new Intent().putExtra("notification_type", "payment").putExtra("notification_id", 1));
        new NotificationAlarmReceiver().onReceive(app, new Intent().putExtra("notification_id", 2));
        for (Notification n : notifications.getAllNotifications()) {
            assertEquals(NotificationHelper.CHANNEL_ACTIVITIES, n.getChannelId());
            assertNull(n.fullScreenIntent);
        }
        assertEquals(2, notifications.size());
    }

    @Test
    public void alarmScreenShowsTheReminderAndRebuildsOnNewIntent() throws Exception {
        ActivityController<AlarmActivity> screen = reminderScreen();
        // Order is label, clock from start_at, title without its "Promemoria · " prefix, message,
        // OK and snooze, so click uses index 4 for OK and 5 for snooze.
        assertEquals(List.of("PROMEMORIA", "09:05", "Visita", "Tra 15 minuti", "OK",
                "Posticipa 10 min"), texts(screen.get()));

        // Without start_at the clock shows the current time.
        screen.newIntent(new Intent().putExtra("title", "Riunione").putExtra("message", "Ora"));
        assertEquals(List.of("PROMEMORIA",
                NotificationScheduler.formatClock(System.currentTimeMillis()), "Riunione", "Ora",
                "OK", "Posticipa 10 min"), texts(screen.get()));
    }

    @Test
    public void okDismissesOnceAndSchedulesNothing() throws Exception {
        AlarmActivity activity = reminderScreen().get();
        // OK should cancel the notification, finish the screen and leave no alarm queued.
        click(activity, 4);
        click(activity, 5); // a second tap after OK does nothing more
        assertEquals(0, notifications.size());
        assertTrue(activity.isFinishing());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void backActsLikeOk() throws Exception {
        AlarmActivity activity = reminderScreen().get();
        activity.onBackPressed();
        assertEquals(0, notifications.size());
        assertTrue(activity.isFinishing());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void snoozeSchedulesTheReminderTenMinutesLaterWithNewMessage() throws Exception {
        long now = System.currentTimeMillis();
        // 14.6 minutes from the snoozed firing to the start round to 15.
        long startAt = now + 10 * 60_000L + 14 * 60_000L + 36_000L;
        NotificationScheduler.scheduleOneShot(app, "reminder", 7L, 15, now, startAt,
                "Promemoria · Visita", "Tra 25 minuti");
        AlarmActivity activity = open(fireNextAlarm()).get();
        click(activity, 5);

        assertEquals(0, notifications.size());
        assertTrue(activity.isFinishing());
        long fireAt = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The lower bound uses now, taken before the snooze, and the upper bound uses the time
        // after it, which allows for the time the test takes to run.
        assertTrue(fireAt >= now + 10 * 60_000L
                && fireAt <= System.currentTimeMillis() + 10 * 60_000L);
        Notification snoozed = fireNextAlarm();
        assertEquals(NotificationScheduler.reminderMessage(15, startAt),
                snoozed.extras.getString(Notification.EXTRA_BIG_TEXT));
        // The snoozed alarm keeps the title, so the reopened screen still shows "Visita".
        assertEquals("Visita", texts(open(snoozed).get()).get(2));
    }

    @Test
    public void snoozeBroadcastClosesTheOpenScreen() throws Exception {
        AlarmActivity activity = reminderScreen().get();
        // Re-sends the screen's own extras with the snooze action. The original alarm was already
        // used up, so the one remaining alarm is the snoozed one.
        app.sendBroadcast(new Intent("it.valdedor.gemma.ALARM_SNOOZE")
                .setPackage(app.getPackageName())
                .putExtras(activity.getIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, notifications.size());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    private String snoozedMessage(Intent alarm) throws Exception {
        // Calls the receiver directly with partial extras, so the assertions show how it falls
        // back for each missing value.
        new AlarmActionReceiver().onReceive(app, alarm.setAction("it.valdedor.gemma.ALARM_SNOOZE"));
        return fireNextAlarm().extras.getString(Notification.EXTRA_BIG_TEXT);
    }

    @Test
    public void snoozedMessageFloorsAtZeroOrKeepsTheOldOne() throws Exception {
        // start_at lies an hour in the past, so the minutes left are negative and floor to 0,
        // giving the "Inizia adesso" text.
        long passed = System.currentTimeMillis() - 60 * 60_000L;
        assertEquals(NotificationScheduler.reminderMessage(0, passed),
                snoozedMessage(new Intent().putExtra("start_at", passed)));
        // Clears the first notification so that get(0) in fireNextAlarm returns the second one.
        app.getSystemService(NotificationManager.class).cancelAll();
        // Without start_at the old message is kept, and the title falls back to "Promemoria".
        assertEquals("Vecchio", snoozedMessage(new Intent().putExtra("message", "Vecchio")));
        assertEquals("Promemoria",
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void otherActionDismissesWithoutSnoozing() {
        // Any action other than snooze should schedule nothing.
        new AlarmActionReceiver().onReceive(app, new Intent("it.valdedor.gemma.ALARM_DISMISS"));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
