/*
 * Resets the badge count both in settings and on the launcher at every launch, then fills the
 * window with a bare WebView and either loads a tapped notification's address or starts a login
 * screen for a result.
 */
package kr.or.valrazo.sika;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

/**
 * The launcher. It clears the badge, then shows the post a notification's "address" names, or else
 * opens the login screen: the provider picker when login_sort is "social".
 */
public class MainActivity extends Activity {
    /** This activity, so that quitting from a login screen closes the app. */
    public static Activity fa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the login screen starts, so that screen can finish this activity too.
        fa = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString("badge", "0").apply();
        MyGcmListenerService.setBadge(this, 0);

        WebView webView = new WebView(this);
        setContentView(webView);
        String address = getIntent().getStringExtra("address");
        if (address != null) {
            webView.loadUrl(address);
        } else {
            // A missing login_sort reads as empty, so only exactly "social" picks the provider
            // picker.
            boolean social = prefs.getString("login_sort", "").equals("social");
            Intent login = new Intent(this, social ? SocialLoginActivity.class : LoginActivity.class);
            login.putExtra("XE_VALIDATOR_MESSAGE", "new");
            startActivityForResult(login, 0);
        }
    }
}
