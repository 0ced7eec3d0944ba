package it.valdedor.gemma;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Schermata principale: mostra la web app di Gemma (app_url) in una WebView.
 * Il tocco su una notifica apre la pagina indicata per l'appuntamento.
 */
public final class MainActivity extends Activity {

  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NotificationHelper.createChannels(this);
    // Il permesso per le notifiche si chiede a runtime solo da Android 13.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
    }
    setContentView(R.layout.activity_main);
    ProgressBar progressBar = findViewById(R.id.progress_bar);
    webView = findViewById(R.id.web_view);
    webView.getSettings().setJavaScriptEnabled(true);
    // La barra di avanzamento resta visibile mentre una pagina si carica.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
      }
    });
    webView.loadUrl(urlFor(getIntent()));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    webView.loadUrl(urlFor(intent));
  }

  /** app_url, oppure la pagina "nav" dell'appuntamento se l'intent viene da una notifica. */
  private String urlFor(Intent intent) {
    String url = getString(R.string.app_url);
    if (!"it.examplevendor.gemma.OPEN_NOTIFICATION".equals(intent.getAction())) {
      return url;
    }
    return Uri.parse(url).buildUpon()
        .appendPath(intent.getStringExtra("nav"))
        .appendQueryParameter("appointment_id",
            String.valueOf(intent.getLongExtra("appointment_id", -1L)))
        .build().toString();
  }
}
