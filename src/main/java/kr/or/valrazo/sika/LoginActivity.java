/*
 * Shows a portrait login form whose fields, buttons and spacing follow stored preferences and the
 * launching intent's XE_VALIDATOR_MESSAGE extra. The result goes back to the caller through that
 * same launching intent: each action adds an "act" extra and a "data" extra, sets RESULT_OK and
 * finishes. The login button runs validate() and then login(), which passes the ID and password
 * through Seed256.Encrypt before returning them. The sign-up, find-account, social-provider and
 * not-login buttons return their own act values. onCreate also records in shared preferences that
 * this screen is open and in which mode.
 */
package kr.or.valrazo.sika;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends Activity {
    /**
     * btn is the credential login button and btn3 the "not login" button; btn is disabled while a
     * valid login is being returned and re-enabled on failure or when a message dialog is shown.
     */
    Button btn,btn3;
    EditText editId;
    EditText input_password;
    TextView appname, join1, join2, find, signup, div;
    /**
     * intent_back is the intent that started this screen, reused as the result intent, so every
     * extra put on it reaches the caller along with the original extras.
     */
    Intent intent_back,intent_s;
    LinearLayout vside1, vside2, vside3, vside4,vside5, social;
    ImageView naver, kakao, facebook, twitter, google;
    boolean socialxe, socialxe2015, must_login, nologin, social_naver, social_kakao, social_google, social_facebook, social_twitter;
    /**
     * Null when the extra is absent; "new" and "re" select a mode, and any other value is treated
     * as text to show in a notice dialog.
     */
    String XE_VALIDATOR_MESSAGE = null;
    /**
     * Only the exact value "email" switches the hint, keyboard type and validation to email; any
     * other value, including a missing key, means a plain ID.
     */
    String login_sort;
    /**
     * Both colors are parsed with Color.parseColor on every use, so they must stay in a form it
     * accepts such as "#RRGGBB", or onCreate throws IllegalArgumentException.
     */
    String border_color = "#000000";
    String text_color = "#000000";

    private static final String TAG = "LoginActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent_s = new Intent(this, MainActivity.class);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intent_back = getIntent();
        XE_VALIDATOR_MESSAGE = intent_back.getStringExtra("XE_VALIDATOR_MESSAGE");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each write is its own edit().apply(); the mode name is written as "new" first and
        // overwritten just below for "re", so the two writes must stay in this order.
        prefs.edit().putString("another_activity","true").apply();
        prefs.edit().putString("another_activity_name", "LoginActivity_new").apply();
        if("re".equals(XE_VALIDATOR_MESSAGE)) {
            prefs.edit().putString("another_activity_name", "LoginActivity_re").apply();
        }
        // These flags are stored as strings and read through Boolean.parseBoolean, so a missing
        // key or any text other than "true" (case ignored) gives false.
        socialxe = Boolean.parseBoolean(prefs.getString("socialxe", ""));
        socialxe2015 = Boolean.parseBoolean(prefs.getString("socialxe2015", ""));
        // must_login is read with getBoolean, unlike the flags around it, so it has to be stored
        // as a boolean; SharedPreferences throws ClassCastException if it holds a string.
        must_login = prefs.getBoolean("must_login", false);
        login_sort = prefs.getString("login_sort", "");
        nologin = Boolean.parseBoolean(prefs.getString("nologin", ""));
        social_naver = Boolean.parseBoolean(prefs.getString("social_naver", ""));
        social_kakao = Boolean.parseBoolean(prefs.getString("social_kakao", ""));
        social_facebook = Boolean.parseBoolean(prefs.getString("social_facebook", ""));
        social_twitter = Boolean.parseBoolean(prefs.getString("social_twitter", ""));
        social_google = Boolean.parseBoolean(prefs.getString("social_google", ""));

        editId = findViewById(R.id.id);
        signup = findViewById(R.id.signUp);
        find = findViewById(R.id.find);
        input_password = findViewById(R.id.password);
        btn = findViewById(R.id.btn_login);
        social = findViewById(R.id.social);
        btn3 = findViewById(R.id.not_login);
        naver = findViewById(R.id.naver);
        kakao = findViewById(R.id.kakao);
        facebook = findViewById(R.id.facebook);
        twitter = findViewById(R.id.twitter);
        google = findViewById(R.id.google);
        // Each provider icon is hidden when its flag is off; its listeners are still attached
        // below but cannot be reached while the view is GONE.
        if (!social_naver) {
            naver.setVisibility(View.GONE);
        }
        if (!social_kakao) {
            kakao.setVisibility(View.GONE);
        }
        if (!social_facebook) {
            facebook.setVisibility(View.GONE);
        }
        if (!social_twitter) {
            twitter.setVisibility(View.GONE);
        }
        if (!social_google) {
            google.setVisibility(View.GONE);
        }

        appname = findViewById(R.id.textView2);
        join1 = findViewById(R.id.textView5);
        join2 = findViewById(R.id.textView6);
        div = findViewById(R.id.div);
        vside1 = findViewById(R.id.vertical_side1);
        vside2 = findViewById(R.id.vertical_side2);
        vside3 = findViewById(R.id.vertical_side3);
        vside4 = findViewById(R.id.vertical_side4);
        vside5 = findViewById(R.id.vertical_side5);
        // Spacer heights are fixed fractions of the display height in pixels, using integer
        // division. For a 1920-pixel display: vside1 and vside2 get 160, vside4 gets 106, and
        // vside5 gets 128 with a social login enabled or 192 without.
        Display dis = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        final int  mDisheight = dis.getHeight();
        ViewGroup.LayoutParams params1 = vside1.getLayoutParams();
        // The params objects are changed in place before the first layout pass, which is why no
        // setLayoutParams call follows.
        params1.height = (mDisheight / 12);
        ViewGroup.LayoutParams params2 = vside2.getLayoutParams();
        params2.height = (mDisheight / 12);
        // vside3 is only resized (1920 / 20 = 96 in the example) when a social login is enabled;
        // otherwise it keeps its layout height.
        if (socialxe || socialxe2015) {
            ViewGroup.LayoutParams params3 = vside3.getLayoutParams();
            params3.height = (mDisheight / 20);
        }
        ViewGroup.LayoutParams params4 = vside4.getLayoutParams();
        params4.height = (mDisheight / 18);
        if (socialxe || socialxe2015) {
            ViewGroup.LayoutParams params5 = vside5.getLayoutParams();
            params5.height = (mDisheight / 15);
        } else {
            ViewGroup.LayoutParams params5 = vside5.getLayoutParams();
            params5.height = (mDisheight / 10);
        }

        // SRC_ATOP tints the field background drawables with border_color while keeping their
        // shape.
        editId.getBackground().setColorFilter(Color.parseColor(border_color), PorterDuff.Mode.SRC_ATOP);
        input_password.getBackground().setColorFilter(Color.parseColor(border_color), PorterDuff.Mode.SRC_ATOP);

        editId.setTextColor(Color.parseColor(text_color));
        input_password.setTextColor(Color.parseColor(text_color));
        editId.setHintTextColor(Color.parseColor(text_color));
        input_password.setHintTextColor(Color.parseColor(text_color));
        appname.setTextColor(Color.parseColor(text_color));
            join1.setTextColor(Color.parseColor(text_color));
            join2.setTextColor(Color.parseColor(text_color));
                signup.setTextColor(Color.parseColor(text_color));
                find.setTextColor(Color.parseColor(text_color));
        div.setTextColor(Color.parseColor(text_color));

        // In "re" mode the app name, social row and not-login button are hidden, and the two join
        // texts are shown in their place.
        if("re".equals(XE_VALIDATOR_MESSAGE)) {
            appname.setVisibility(View.GONE);
            social.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            join1.setVisibility(View.VISIBLE);
            join2.setVisibility(View.VISIBLE);
        }
        // This runs after the "re" block and applies in every mode: without either socialxe flag
        // the social row is hidden.
        if (!socialxe && !socialxe2015) {
            social.setVisibility(View.GONE);
        }
        // The not-login button stays visible only when nologin is true and must_login is false.
        if (!nologin || must_login) {
            btn3.setVisibility(View.GONE);
        }

        // Runs before the social icons get their touch listeners below; setOnTouchListener
        // replaces a listener, so those icons lose the keyboard-hiding listener set here.
        setupUI(findViewById(R.id.parent));

        // Email mode also changes the keyboard to the email-address variation; validate() applies
        // the same split.
        if (login_sort.equals("email")) {
            editId.setHint("Email");
            editId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            editId.setHint("ID");
            editId.setInputType(InputType.TYPE_CLASS_TEXT);
        }
// Login button click event
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
// Signup button click event
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signup returns act "act" with a query string as data, so the caller can open the
                // sign-up form.
                intent_back.putExtra("act", "act");
                intent_back.putExtra("data", "?act=dispMemberSignUpForm");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
// Find button click event
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent_back.putExtra("act", "act");
                intent_back.putExtra("data", "?act=dispMemberFindAccount");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
// Naver Event
        naver.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP; returning false
                // lets the event go on to the click listener below. The other four icons use the
                // same pattern.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    naver.setImageResource(R.drawable.naver2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    naver.setImageResource(R.drawable.naver);
                }
                return false;
            }
        });
// Kakao Event
        kakao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    kakao.setImageResource(R.drawable.kakao2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    kakao.setImageResource(R.drawable.kakao);
                }
                return false;
            }
        });
// Facebook Event
        facebook.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    facebook.setImageResource(R.drawable.facebook2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    facebook.setImageResource(R.drawable.facebook);
                }
                return false;
            }
        });
// Google Event
        google.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    google.setImageResource(R.drawable.google2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    google.setImageResource(R.drawable.google);
                }
                return false;
            }
        });
// Twitter Event
        twitter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    twitter.setImageResource(R.drawable.twitter2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    twitter.setImageResource(R.drawable.twitter);
                }
                return false;
            }
        });
// social_Naver button click event
        naver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Social buttons return act "social" with the provider name as data; each provider
                // block differs only in that name.
                intent_back.putExtra("act", "social");
                intent_back.putExtra("data", "naver");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
// social_kakao button click event
        kakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent_back.putExtra("act", "social");
                intent_back.putExtra("data", "kakao");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
// social_facebook button click event
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent_back.putExtra("act", "social");
                intent_back.putExtra("data", "facebook");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
// social_twitter event
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent_back.putExtra("act", "social");
                intent_back.putExtra("data", "twitter");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
// social_google event
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent_back.putExtra("act", "social");
                intent_back.putExtra("data", "google");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
// Not Login button click event
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns act "notlogin" with data "none", so the caller carries on without
                // credentials.
                intent_back.putExtra("act", "notlogin");
                intent_back.putExtra("data", "none");
                setResult(RESULT_OK, intent_back);
                finish();
            }
        });
        // A message that is neither "new" nor "re" is shown as-is in a notice dialog, for example
        // an error text passed back by the caller.
        if ((XE_VALIDATOR_MESSAGE != null) && !(XE_VALIDATOR_MESSAGE.equals("new") || XE_VALIDATOR_MESSAGE.equals("re"))) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.notice)
                    .setMessage(XE_VALIDATOR_MESSAGE)
                    .setPositiveButton("OK", null)
                    .show();
            // Makes sure the login button can be used again while the message is shown.
            btn.setEnabled(true);
        }
    }
// 키보드를 숨기는 함수
    public static void hideSoftKeyboard(Activity activity) {
        // hideSoftInputFromWindow needs a window token, which is taken from the focused view.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // Without a focused view there is no token and nothing to hide, so the method returns
        // early.
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
// EditText가 아닌 뷰를 터치하면 키보드를 숨기도록 하는 함수
    public void setupUI(View view) {
        // Every view except an EditText gets a touch listener that hides the keyboard and returns
        // false, so the view still handles the touch itself. Tapping a field therefore keeps the
        // keyboard open.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(LoginActivity.this);
                    return false;
                }
            });
        }
        // Walks the whole tree depth first, so every nested child below the root is covered as
        // well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
// 로그인을 실행하는 함수
    public void login() {
        // An invalid form only shows the failure toast and leaves the screen open; validate() has
        // already put error marks on the fields.
        if (!validate()) {
            onLoginFailed();
        } else {
            // The button is disabled before the result is built so a second tap cannot send
            // another result. Both values are encrypted before leaving this screen, and the caller
            // receives them in the "Id" and "Password" extras with act "login".
            btn.setEnabled(false);
            String crypto_id = Seed256.Encrypt(editId.getText().toString());
            String crypto_pass = Seed256.Encrypt(input_password.getText().toString());
            intent_back.putExtra("act", "login");
            intent_back.putExtra("data", "none");
            intent_back.putExtra("Id", crypto_id);
            intent_back.putExtra("Password", crypto_pass);
            setResult(RESULT_OK, intent_back);
            finish();

        }
    }
// 뒤로가기를 처리하는 함수 (로그인 필수 시 앱 종료 확인)
    @Override
    public void onBackPressed() {
        // With must_login the caller receives no result: the dialog's positive button calls
        // MainActivity.fa.finish() and then finishes this activity, and the negative button only
        // closes the dialog.
        if (must_login == true) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.quit)
                    .setMessage(R.string.really_quit)
                    .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainActivity.fa.finish();
                            LoginActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            intent_back.putExtra("data", "none");
            // Opened as "new" or "re", or with no message, back reports "finish". Opened to show a
            // message, it reports "re".
            if(XE_VALIDATOR_MESSAGE == null || XE_VALIDATOR_MESSAGE.equals("new") || XE_VALIDATOR_MESSAGE.equals("re")){
                intent_back.putExtra("act", "finish");
            }else{
                intent_back.putExtra("act", "re");
            }
            setResult(RESULT_OK, intent_back);
            finish();
        }
    }
// 로그인에 실패하였을 때 나오는 메세지를 실행하는 함수
    public void onLoginFailed() {

        // getBaseContext() supplies the context for the toast; the button is re-enabled so the
        // user can try again.
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        btn.setEnabled(true);
    }
// 로그인 시 아이디 혹은 이메일, 비밀번호가 형식에 맞지 않을경우 에러메세지를 뿌려주는 함수
    public boolean validate() {
        // valid is only ever set to false, and both fields are checked before returning, so the ID
        // error and the password error can show at the same time.
        boolean valid = true;

        String id = editId.getText().toString();
        String password = input_password.getText().toString();
        if (login_sort.equals("email")) {
            if (id.isEmpty()) {
                editId.setError(getString(R.string.notemail));
                valid = false;
            } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(id).matches()) {
                editId.setError(getString(R.string.wrongemail));
                valid = false;
            } else {
                editId.setError(null);
            }
        } else {
            if (id.isEmpty()) {
                editId.setError(getString(R.string.notid));
                valid = false;
            } else {
                editId.setError(null);
            }
        }

        // The password is checked only for being empty, with no format rule.
        if (password.isEmpty()) {
            input_password.setError(getString(R.string.notpass));
            valid = false;
        } else {
            input_password.setError(null);
        }

        // True only when every check passed. For example, an empty password with a valid ID
        // returns false, and only the password field shows an error.
        return valid;
    }
}
