/*
 * Drives SocialLoginActivity under Robolectric the way MainActivity launches it. start writes the
 * default preferences, builds MainActivity, and builds the picker from the intent MainActivity
 * started for a result. The tests then check which provider buttons and spacers show, how the
 * spacer heights are derived, and what result a click, the skip button or a back press returns.
 * The main field keeps MainActivity so the quit path can check that it finishes too.
 */
package kr.or.valrazo.sika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The provider picker, opened as MainActivity opens it when login_sort is "social". */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {

    private MainActivity main;

    private SocialLoginActivity start(boolean mustLogin) {
        // commit writes the preferences synchronously before MainActivity is built, so its setup
        // already sees login_sort set to social and starts the picker.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        prefs.putString("login_sort", "social").putString("social_naver", "true").putString("social_facebook", "true")
                .putString("nologin", "true").putBoolean("must_login", mustLogin).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivityForResult gives null if MainActivity started nothing for a result,
        // and this line then throws.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SocialLoginActivity.class, intent).setup().get();
    }

    private static void assertData(Activity activity, String data) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(data, shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void providersAndSpacersFollowTheFlagsAndAClickReturnsTheProvider() {
        SocialLoginActivity picker = start(false);
        assertEquals(View.VISIBLE, picker.naver.getVisibility());
        assertEquals(View.VISIBLE, picker.facebook.getVisibility());
        assertEquals(View.GONE, picker.kakao.getVisibility());
        assertEquals(View.GONE, picker.twitter.getVisibility());
        assertEquals(View.GONE, picker.vside1.getVisibility());
        assertEquals(View.GONE, picker.vside3.getVisibility());
        // Three providers hidden: the height is shared out as 38 - 3 x 8 = 14 parts.
        int height = picker.getWindowManager().getDefaultDisplay().getHeight();
        // On a screen 1400 pixels high, each of these spacers would be 1400 / 14 = 100 pixels, and
        // integer division drops any remainder.
        assertEquals(height / 14, picker.vside4.getLayoutParams().height);
        assertEquals(height / 14, picker.vside2.getLayoutParams().height);

        picker.naver.performClick();
        assertData(picker, "naver");
    }

    @Test
    public void skipAndBackReturnNotLogin() {
        SocialLoginActivity picker = start(false);
        assertEquals(View.VISIBLE, picker.btn.getVisibility());
        picker.btn.performClick();
        assertData(picker, "notlogin");

        // A finished activity cannot be reused, so the back-press case builds a fresh MainActivity
        // and picker.
        picker = start(false);
        picker.onBackPressed();
        assertData(picker, "notlogin");
    }

    @Test
    public void mustLoginHidesSkipAndBackAsksToQuit() {
        SocialLoginActivity picker = start(true);
        assertEquals(View.GONE, picker.btn.getVisibility());
        picker.onBackPressed();
        // This confirms the quit dialog that the back press raised. The idle call then runs the
        // work posted to the main looper, so both activities reach finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(picker.isFinishing());
    }
}
