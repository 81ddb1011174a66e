/*
 * Covers MainActivity's three launch paths: a plain launch resets the badge and starts
 * LoginActivity for a result, login_sort "social" starts SocialLoginActivity instead, and an
 * address extra is loaded in the WebView without any login screen.
 */
package kr.or.valrazo.sika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start. The launch of MainActivity is the app's start under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startClearsBadgeAndOpensLoginForResult() {
        // A nonzero badge is stored first so the reset to "0" is visible.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("badge", "7").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        // Default settings have no login_sort, so the ID and password screen opens.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("new", login.getStringExtra("XE_VALIDATOR_MESSAGE"));
        // The launcher stores itself in fa for the login screen's quit path.
        assertEquals(main, MainActivity.fa);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(main).getString("badge", ""));
        // The badge broadcast is the first the app sends on launch, and it carries the count and
        // the launcher class name.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void socialLoginSortOpensThePicker() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("login_sort", "social").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SocialLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("new", login.getStringExtra("XE_VALIDATOR_MESSAGE"));
    }

    @Test
    public void notificationTapLoadsTheAddressAndOpensNoLogin() {
        // The sort and address extras mimic a notification tap built by MyGcmListenerService.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("sort", "document").putExtra("address", "https://valrazo.or.kr/123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        // setContentView was given the WebView directly, so it is the content view's first child.
        WebView web = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://valrazo.or.kr/123", shadowOf(web).getLastLoadedUrl());
        // No login screen is started when an address is given.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
