/*
 * Exercises LoginActivity under Robolectric: how settings and the opening message shape its
 * layout, how each button ends it, and the result intent it finishes with. Settings are committed
 * to the default SharedPreferences before each screen is built, since the screen reads them while
 * it is created. start() goes through MainActivity so the launcher's real intent and its static
 * activity reference are in place, while open() builds the intent directly with any message.
 * Widgets are reached through the activity's own fields.
 */
package kr.or.valrazo.sika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Kept by start() so a test can check that quitting also finishes the launcher.
     */
    private MainActivity main;

    /**
     * Callers commit rather than apply, so the value is stored before the next screen is built.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Starts the app and the login screen with the intent MainActivity gives it. */
    private LoginActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the intent MainActivity passed to startActivityForResult, including its "new"
        // message.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static LoginActivity open(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("XE_VALIDATOR_MESSAGE", message);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Each ending checked here is RESULT_OK with act and data extras.
     */
    private static void assertResult(Activity activity, String act, String data) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(act, shadowOf(activity).getResultIntent().getStringExtra("act"));
        assertEquals(data, shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    private static void touch(View view, int action) {
        // A single event at (0, 0) with both times 0, delivered to the view itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void goodInputReturnsTheEncryptedIdAndPassword() {
        LoginActivity login = start();
        login.editId.setText("member");
        login.input_password.setText("secret");
        login.btn.performClick();

        assertResult(login, "login", "none");
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("new", result.getStringExtra("XE_VALIDATOR_MESSAGE"));
        // Comparing with a fresh Seed256.Encrypt works because the fixed key and IV give the same
        // ciphertext on every call.
        assertEquals(Seed256.Encrypt("member"), result.getStringExtra("Id"));
        assertEquals(Seed256.Encrypt("secret"), result.getStringExtra("Password"));
        assertNotEquals("member", result.getStringExtra("Id"));
        // The button stays disabled once the login is sent.
        assertFalse(login.btn.isEnabled());
    }

    @Test
    public void badInputShowsEachFieldErrorAndReturnsNothing() {
        // Both fields empty: each gets its own error, a toast appears and the screen stays open.
        LoginActivity login = open("new");
        login.btn.performClick();
        assertEquals(login.getString(R.string.notid), login.editId.getError().toString());
        assertEquals(login.getString(R.string.notpass), login.input_password.getError().toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // login_sort "email" switches the ID field to an email keyboard and email checks: an empty
        // field gives notemail, and a string not in email form gives wrongemail.
        prefs().putString("login_sort", "email").commit();
        login = open("new");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, login.editId.getInputType());
        login.input_password.setText("secret");
        login.btn.performClick();
        assertEquals(login.getString(R.string.notemail), login.editId.getError().toString());
        // The password was filled in, so only the ID field is flagged.
        assertNull(login.input_password.getError());
        login.editId.setText("not-an-email");
        login.btn.performClick();
        assertEquals(login.getString(R.string.wrongemail), login.editId.getError().toString());
        assertFalse(login.isFinishing());
        login.editId.setText("member@valrazo.or.kr");
        login.btn.performClick();
        assertResult(login, "login", "none");
    }

    @Test
    public void signUpAndFindReturnTheirPages() {
        LoginActivity login = open("new");
        login.signup.performClick();
        assertResult(login, "act", "?act=dispMemberSignUpForm");

        login = open("new");
        login.find.performClick();
        assertResult(login, "act", "?act=dispMemberFindAccount");
    }

    @Test
    public void socialRowShowsByFlagsAndReturnsTheProvider() {
        // social_naver alone leaves the row hidden; socialxe2015 must also be true, and providers
        // without a flag stay hidden.
        prefs().putString("social_naver", "true").commit();
        LoginActivity login = open("new");
        assertEquals(View.GONE, login.social.getVisibility());

        prefs().putString("socialxe2015", "true").commit();
        login = open("new");
        assertEquals(View.VISIBLE, login.social.getVisibility());
        assertEquals(View.VISIBLE, login.naver.getVisibility());
        assertEquals(View.GONE, login.kakao.getVisibility());

        // Pressing shows naver2, and releasing shows naver again.
        touch(login.naver, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.naver2, shadowOf(login.naver.getDrawable()).getCreatedFromResId());
        touch(login.naver, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.naver, shadowOf(login.naver.getDrawable()).getCreatedFromResId());
        login.naver.performClick();
        assertResult(login, "social", "naver");
    }

    @Test
    public void skipShowsOnlyWithoutMustLoginAndReturnsNotLogin() {
        // With must_login true, the skip button stays hidden even though nologin is set.
        prefs().putString("nologin", "true").putBoolean("must_login", true).commit();
        assertEquals(View.GONE, open("new").btn3.getVisibility());

        prefs().putBoolean("must_login", false).commit();
        LoginActivity login = open("new");
        assertEquals(View.VISIBLE, login.btn3.getVisibility());
        login.btn3.performClick();
        assertResult(login, "notlogin", "none");
    }

    @Test
    public void modesAndSpacers() {
        prefs().putString("socialxe", "true").putString("nologin", "true").commit();
        LoginActivity login = open("new");
        // Spacers are fractions of the display height with integer division; for a 480-pixel
        // display, vside1 is 40, vside3 24, vside4 26 and vside5 32.
        int height = login.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(height / 12, login.vside1.getLayoutParams().height);
        assertEquals(height / 20, login.vside3.getLayoutParams().height);
        assertEquals(height / 18, login.vside4.getLayoutParams().height);
        assertEquals(height / 15, login.vside5.getLayoutParams().height);
        assertEquals(View.GONE, login.join1.getVisibility());
        // A "new" opening shows no message dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "re" hides the app name, the social row and the skip button even though their settings
        // are on, and shows both join rows.
        login = open("re");
        assertEquals(View.GONE, login.appname.getVisibility());
        assertEquals(View.GONE, login.social.getVisibility());
        assertEquals(View.GONE, login.btn3.getVisibility());
        assertEquals(View.VISIBLE, login.join1.getVisibility());
        assertEquals(View.VISIBLE, login.join2.getVisibility());

        // Without socialxe, vside5 grows to a tenth of the height, and a message such as this one
        // is shown in an alert.
        prefs().putString("socialxe", "false").commit();
        login = open("Wrong password");
        assertEquals(height / 10, login.vside5.getLayoutParams().height);
        assertEquals("Wrong password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backWithMustLoginAsksToQuit() {
        // start() is used so MainActivity.fa points at the launcher that the positive answer
        // finishes.
        prefs().putBoolean("must_login", true).commit();
        LoginActivity login = start();
        login.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets posted work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The negative answer keeps the login screen open.
        assertFalse(login.isFinishing());

        login.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void backWithoutMustLoginReportsFinishOrRe() {
        // Without must_login, back ends the screen at once, with act "finish" after "new" and "re"
        // after a message.
        LoginActivity login = open("new");
        login.onBackPressed();
        assertResult(login, "finish", "none");

        login = open("Wrong password");
        login.onBackPressed();
        assertResult(login, "re", "none");

        // Opened with no message at all, it shows as for "new".
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertResult(login, "finish", "none");
    }

    @Test
    public void touchOutsideATextFieldHidesTheKeyboard() {
        LoginActivity login = open("new");
        EditText field = login.editId;
        InputMethodManager imm = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and a shown keyboard are set up first, so hiding can be observed.
        shadowOf(login).setCurrentFocus(field);
        imm.showSoftInput(field, 0);

        touch(field, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A touch on the root layout, outside the field, hides the keyboard; the touch on the
        // field left it up.
        touch(login.findViewById(R.id.parent), MotionEvent.ACTION_DOWN);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
