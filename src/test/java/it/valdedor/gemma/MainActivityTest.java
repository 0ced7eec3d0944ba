/*
 * Runs MainActivity under Robolectric. It checks that startup creates the notification channels,
 * asks for POST_NOTIFICATIONS only while it is missing, loads the web app URL and shows the
 * progress bar only during a page load. It also checks that NotificationHelper.show posts nothing
 * without the permission. Finally it checks that tapping a posted notification makes MainActivity
 * load the appointment's page, both on a fresh start through onCreate and on a running activity
 * through onNewIntent.
 */
package it.valdedor.gemma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Reads the last URL given to loadUrl, which is the value urlFor built for the intent in play.
   */
  private static String loadedUrl(MainActivity activity) {
    return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
  }

  @Test
  public void startCreatesChannelsAsksPermissionAndShowsWebApp() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // Three channels are expected once onCreate has run NotificationHelper.createChannels.
    assertEquals(3, shadowOf(app.getSystemService(NotificationManager.class))
        .getNotificationChannels().size());
    // With no grant in place, onCreate's requestPermissions call is recorded, and index 0 holds
    // its single requested permission.
    assertEquals(Manifest.permission.POST_NOTIFICATIONS,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // The launch intent has no notification action, so urlFor returns app_url unchanged.
    assertEquals("http://localhost:8080/", loadedUrl(activity));
    View progress = activity.findViewById(R.id.progress_bar);
    WebView webView = activity.findViewById(R.id.web_view);
    // Calls the client's callbacks directly, so the bar's visibility depends only on onPageStarted
    // and onPageFinished.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost:8080/", null);
    assertEquals(View.VISIBLE, progress.getVisibility());
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/");
    assertEquals(View.GONE, progress.getVisibility());
  }

  @Test
  public void grantedPermissionIsNotAskedAgain() {
    // Granting first makes checkSelfPermission succeed, so onCreate skips the request and nothing
    // is recorded.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertNull(shadowOf(activity).getLastRequestedPermission());
  }

  @Test
  public void withoutPermissionShowPostsNothing() {
    assertFalse(NotificationHelper.show(app, NotificationHelper.CHANNEL_ACTIVITIES, 1, 7L, "T", "M"));
    assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
  }

  @Test
  public void notificationTapOpensThePageOfTheAppointment() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    NotificationHelper.show(app, NotificationHelper.CHANNEL_ACTIVITIES, 1, 7L, "T", "M");
    shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)
        .contentIntent.send();
    Intent tap = shadowOf(app).getNextStartedActivity();
    // Expected result: appendPath adds "dashboard" to app_url with a single slash, and
    // appointment_id 7 becomes the query.
    String page = "http://localhost:8080/dashboard?appointment_id=7";

    assertEquals(page, loadedUrl(Robolectric.buildActivity(MainActivity.class, tap).setup().get()));

    ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
    running.newIntent(tap);
    assertEquals(page, loadedUrl(running.get()));
  }
}
