/*
 * Shows a choice of social login providers and hands the user's pick back to the activity that
 * started it. onCreate reads feature flags from default shared preferences, hides each disabled
 * provider with its spacer, gives the remaining spacers equal slices of the screen height and
 * attaches click handlers. Every choice, including skipping login, writes a "data" extra onto the
 * launching intent, sets RESULT_OK and finishes. The back key either offers to quit the app when
 * login is required, or returns "notlogin".
 */
package kr.or.valrazo.sika;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SocialLoginActivity extends Activity {

    private static final String TAG = "SocialLoginActivity";
    Intent intent_s;
    /**
     * Provider and login flags loaded once in onCreate; they decide which buttons stay visible and
     * how the back key behaves.
     */
    boolean socialxe, socialxe2015, must_login, nologin, social_naver, social_kakao,
            social_google, social_facebook, social_twitter;
    Button btn;
    Intent intent_back;
    /**
     * Spacers paired with providers: vside1 with twitter, vside2 with facebook, vside3 with google
     * and vside4 with naver.
     */
    LinearLayout vside1, vside2, vside3, vside4;
    LinearLayout naver, kakao, facebook, twitter, google;
    TextView title;
    String text_color_social = "#000000";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The launching intent is reused as the result intent, so the caller gets back its own
        // extras plus "data".
        intent_back = getIntent();
        intent_s = new Intent(SocialLoginActivity.this, MainActivity.class);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(SocialLoginActivity.this);
        // Records in shared preferences that another activity, named LoginActivity_new, is now in
        // front.
        prefs.edit().putString("another_activity", "true").apply();
        prefs.edit().putString("another_activity_name", "LoginActivity_new")
                .apply();
        // Flags are stored as strings; parseBoolean gives true only for "true" in any case, so a
        // missing key, read as "", counts as disabled.
        socialxe = Boolean.parseBoolean(prefs.getString("socialxe", ""));
        socialxe2015 = Boolean.parseBoolean(prefs
                .getString("socialxe2015", ""));
        // Unlike the other flags, must_login is stored as a real boolean.
        must_login = prefs.getBoolean("must_login", false);
        nologin = Boolean.parseBoolean(prefs.getString("nologin", ""));
        social_naver = Boolean.parseBoolean(prefs.getString("social_naver", ""));
        social_kakao = Boolean.parseBoolean(prefs.getString("social_kakao", ""));
        social_google = Boolean.parseBoolean(prefs.getString("social_google",
                ""));
        social_facebook = Boolean.parseBoolean(prefs.getString("social_facebook",
                ""));
        social_twitter = Boolean.parseBoolean(prefs.getString("social_twitter",
                ""));
        btn = findViewById(R.id.not_login);
        naver = findViewById(R.id.naver);
        kakao = findViewById(R.id.kakao);
        facebook = findViewById(R.id.facebook);
        twitter = findViewById(R.id.twitter);
        google = findViewById(R.id.google);
        title = findViewById(R.id.textView2);
        title.setTextColor(Color.parseColor(text_color_social));
        // Each hidden provider adds 8 to this count, which is later subtracted from 38 to get the
        // divisor for the spacer heights.
        int hidden_shares = 0;
        vside1 = findViewById(R.id.vertical_s1);
        vside2 = findViewById(R.id.vertical_s2);
        vside3 = findViewById(R.id.vertical_s3);
        vside4 = findViewById(R.id.vertical_s4);
        // Hiding a provider also hides its spacer, so no empty gap is left in the layout.
        if (!social_naver) {
            vside4.setVisibility(View.GONE);
            naver.setVisibility(View.GONE);
            hidden_shares += 8;
        }
        if (!social_kakao) {
            // Kakao has no spacer, but hiding it still counts toward hidden_shares.
            kakao.setVisibility(View.GONE);
            hidden_shares += 8;
        }
        if (!social_facebook) {
            vside2.setVisibility(View.GONE);
            facebook.setVisibility(View.GONE);
            hidden_shares += 8;
        }
        if (!social_twitter) {
            vside1.setVisibility(View.GONE);
            twitter.setVisibility(View.GONE);
            hidden_shares += 8;
        }
        if (!social_google) {
            vside3.setVisibility(View.GONE);
            google.setVisibility(View.GONE);
            hidden_shares += 8;
        }
        // Height of the default display in pixels, shared out among the visible spacers below.
        Display dis = getWindowManager().getDefaultDisplay();
        int mDisheight = dis.getHeight();
        // Divide the screen height among the visible provider spacers
        int shares = 38 - hidden_shares;
        // Only visible spacers get a height, and every one gets the same share, mDisheight / shares.
        // For example, 1900 / 14 gives 135 pixels.
        if (social_twitter) {
            // Only the height field of the existing layout params is changed, in onCreate before
            // the first layout pass.
            ViewGroup.LayoutParams params1 = vside1.getLayoutParams();
            params1.height = mDisheight / shares;
        }
        if (social_facebook) {
            ViewGroup.LayoutParams params2 = vside2.getLayoutParams();
            params2.height = mDisheight / shares;
        }
        if (social_google) {
            ViewGroup.LayoutParams params3 = vside3.getLayoutParams();
            params3.height = mDisheight / shares;
        }
        if (social_naver) {
            ViewGroup.LayoutParams params4 = vside4.getLayoutParams();
            params4.height = mDisheight / shares;
        }
        // The skip-login button stays visible only when nologin is true and must_login is false;
        // with must_login true it is hidden even if nologin is set.
        if (nologin == true && must_login == false) {

            } else {
                btn.setVisibility(View.GONE);
            }
            naver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller tells providers apart by this "data" string; the other provider
                    // handlers follow the same pattern with their own names.
                    intent_back.putExtra("data", "naver");
                    setResult(RESULT_OK, intent_back);
                    finish();
                }
            });
            kakao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent_back.putExtra("data", "kakao");
                    setResult(RESULT_OK, intent_back);
                    finish();
                }
            });
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent_back.putExtra("data", "facebook");
                    setResult(RESULT_OK, intent_back);
                    finish();
                }
            });
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent_back.putExtra("data", "twitter");
                    setResult(RESULT_OK, intent_back);
                    finish();
                }
            });
            google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent_back.putExtra("data", "google");
                    setResult(RESULT_OK, intent_back);
                    finish();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping login returns "notlogin", the same value a back press gives when
                    // login is optional.
                    intent_back.putExtra("data", "notlogin");
                    setResult(RESULT_OK, intent_back);
                    finish();
                }
            });
        }

        /**
         * When login is mandatory, back cannot simply close this screen; the user must either pick
         * a provider or confirm quitting.
         */
        @Override
        public void onBackPressed() {
            if (must_login) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.quit)
                        .setMessage(R.string.really_quit)
                        .setPositiveButton(R.string.quit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Finishes the activity held in MainActivity.fa as well as
                                        // this one, so confirming closes both screens; the
                                        // negative button only dismisses the dialog.
                                        MainActivity.fa.finish();
                                        finish();
                                    }

                                }).setNegativeButton(R.string.no, null).show();
            } else {
                // With login optional, back behaves exactly like the skip-login button.
                intent_back.putExtra("data", "notlogin");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        }
    }
