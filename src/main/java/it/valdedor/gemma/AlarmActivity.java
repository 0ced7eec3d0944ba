/*
 * Shows a reminder full screen over the lock screen, built in code from the launching intent's
 * extras, with an OK button and a ten-minute snooze button. The buttons and back all go through
 * act, which passes the current intent to AlarmActionReceiver.handle unless the reminder is
 * already handled, and then finishes. The close broadcast that handle sends also finishes the
 * screen. The shared handled flag keeps these two paths from acting twice. A new intent rebuilds
 * the view in place.
 */
package it.valdedor.gemma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Full-screen reminder that can show over the lock screen.
 */
public final class AlarmActivity extends Activity {
    /**
     * AlarmActionReceiver.handle broadcasts this action to the app's own package, and receiving it
     * finishes the open alarm screen.
     */
    public static final String ACTION_CLOSE = "it.valdedor.gemma.ALARM_CLOSE";

    private static final int BG = Color.parseColor("#131511");
    private static final int INK = Color.parseColor("#FAF9F4");
    private static final int MUTED = Color.parseColor("#B9BCAF");
    private static final int LIME = Color.parseColor("#C3DC68");

    /**
     * Set by act or by the close broadcast. Once it is true, act only finishes and does not
     * dismiss or snooze again.
     */
    private boolean handled;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handled = true;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 27 added activity methods for showing over the lock screen and turning the screen
        // on. Older versions use the equivalent window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(BG);
        getWindow().setNavigationBarColor(BG);
        setContentView(buildView(getIntent()));
        // The close broadcast is internal to the app, so the receiver is not exported.
        ContextCompat.registerReceiver(this, closeReceiver,
                new IntentFilter(ACTION_CLOSE), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later act pass the newest intent's extras to handle.
        setIntent(intent);
        setContentView(buildView(intent));
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // exception is ignored so that destruction still completes.
        try { unregisterReceiver(closeReceiver); } catch (IllegalArgumentException ignored) {}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        act(false); // back dismisses like OK
    }

    private void act(boolean snooze) {
        // Guards against a second dismissal, for example a tap that comes after the close
        // broadcast from handle has already set the flag.
        if (!handled) {
            handled = true;
            AlarmActionReceiver.handle(this, getIntent(), snooze);
        }
        finish();
    }

    /**
     * Converts density-independent pixels to pixels for this display, truncating to an int.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getResources().getDisplayMetrics());
    }

    private TextView text(String s, float sp, int color, boolean bold) {
        TextView t = new TextView(this);
        t.setText(s == null ? "" : s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        if (bold) t.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return t;
    }

    private Button button(String label, boolean primary) {
        Button b = new Button(this);
        b.setText(label);
        b.setAllCaps(false);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        b.setTextColor(primary ? BG : INK);
        GradientDrawable bg = new GradientDrawable();
        // A 28dp radius on a 56dp-high button gives fully rounded ends.
        bg.setCornerRadius(dp(28));
        if (primary) bg.setColor(LIME);
        else { bg.setColor(Color.TRANSPARENT); bg.setStroke(dp(1.5f), MUTED); }
        b.setBackground(bg);
        // With no state list animator, the button drops its default press elevation animation.
        b.setStateListAnimator(null);
        return b;
    }

    private View buildView(Intent intent) {
        long startAt = intent.getLongExtra("start_at", 0L);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // Drop the "Promemoria · " prefix for the big headline.
        String headline = title != null && title.startsWith("Promemoria · ")
                ? title.substring("Promemoria · ".length()) : title;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(BG);
        root.setPadding(dp(28), dp(48), dp(28), dp(40));

        TextView label = text("PROMEMORIA", 13, LIME, true);
        label.setLetterSpacing(0.18f);
        root.addView(label);

        // Shows the appointment's start time, or the current time when start_at is missing or not
        // positive.
        String clock = NotificationScheduler.formatClock(startAt > 0
                ? startAt
                : System.currentTimeMillis());
        TextView bigTime = text(clock, 76, INK, false);
        bigTime.setPadding(0, dp(12), 0, dp(4));
        root.addView(bigTime);

        root.addView(text(headline, 26, INK, true));

        TextView body = text(message, 17, MUTED, false);
        body.setPadding(0, dp(8), 0, dp(48));
        root.addView(body);

        Button okButton = button("OK", true);
        okButton.setOnClickListener(v -> act(false));
        // Both buttons span the padded width at a fixed 56dp height.
        root.addView(okButton,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56)));

        Button snoozeButton = button("Posticipa 10 min", false);
        snoozeButton.setOnClickListener(v -> act(true));
        LinearLayout.LayoutParams snoozeP =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56));
        snoozeP.topMargin = dp(14);
        root.addView(snoozeButton, snoozeP);

        return root;
    }
}
