/*
 * Runs a second login step: the user asks the server to text a verification code to their stored
 * phone number, then submits the typed code. Tapping the request button sends the request and
 * starts a countdown that locks the button. The server's reply then decides whether that countdown
 * keeps running or is cancelled. Submitting sends the code with the device's ANDROID_ID, and a
 * msgCode of 518 moves on to MainActivity. The counter and runnable are shared by the click
 * handler and the response callbacks.
 */
package com.dortevio.cd.sales.client2.login;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.main.MainActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import java.util.Locale;

import org.json.JSONObject;

public class LoginCheckActivity extends BaseActivity implements View.OnClickListener{

    private EditText mCaptchaET;
    private TextView mGetCaptchaBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_check);
        setTopBarView(true, null, "登录验证", null, null);
        initViews();
    }

    private void initViews() {
        mCaptchaET = (EditText) findViewById(R.id.alc_captcha_et);
        mGetCaptchaBtn = (TextView) findViewById(R.id.alc_get_captcha_btn);
        mGetCaptchaBtn.setOnClickListener(this);
        findViewById(R.id.alc_commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.alc_get_captcha_btn: //获取验证码
                requestCaptcha();
                // The counter is reset before posting so a repeated request restarts the countdown
                // from the top instead of continuing an old one.
                mTimeCount = 60;
                postDelayed(mTimeRunnable, 0);
                break;
            case R.id.alc_commit_btn: {//提交验证码
                // Surrounding whitespace is trimmed, so a code made only of spaces is treated as
                // empty by commitCaptcha.
                String captcha = mCaptchaET.getText().toString().trim();
                commitCaptcha(captcha);
            }
                break;
        }
    }

    /**
     * Seconds left in the countdown. The click handler resets it to 60 and the runnable counts it
     * down.
     */
    int mTimeCount = 60;
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced from 60: the runnable decrements before drawing, so the labels read 59s down
            // to 0s, one second apart. The tick that reaches -1 stops reposting and restores the
            // button, so the lock lasts about a minute.
            mTimeCount --;
            if (mTimeCount  > -1){
                String text = "获取验证码(%ds)";
                text = String.format(Locale.getDefault(), text, mTimeCount);
                mGetCaptchaBtn.setEnabled(false);
                mGetCaptchaBtn.setText(text);
                postDelayed(mTimeRunnable, 1000);
            }else {
                mGetCaptchaBtn.setEnabled(true);
                mGetCaptchaBtn.setText("获取验证码");
            }
        }
    };

    /**
     * 请求登录验证码
     */
    private void requestCaptcha() {
        GUser user = getGUser();
        String url = NetUrl.URL_GET_CAPTCHA;
        // The URL template's placeholders are filled with the user id and then the phone number,
        // in that order.
        url = String.format(url, user.userid, user.cellPhone);

        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int msgCode = jo.getInt("msgCode");
                    String msg = jo.getString("message");

                    // Only msgCode 517 leaves the countdown running. Any other code, an unparsable
                    // reply or a network error cancels it and re-enables the button at once so the
                    // user can retry.
                    if (msgCode == 517) {
                        showToast(msg);
                    } else {
                        showToast(msg);
                        removePost(mTimeRunnable);
                        mGetCaptchaBtn.setEnabled(true);
                        mGetCaptchaBtn.setText("获取验证码");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.server_error);
                    removePost(mTimeRunnable);
                    mGetCaptchaBtn.setEnabled(true);
                    mGetCaptchaBtn.setText("获取验证码");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                removePost(mTimeRunnable);
                mGetCaptchaBtn.setEnabled(true);
                mGetCaptchaBtn.setText("获取验证码");
            }
        });
    }

    /**
     * 提交验证码
     */
    private void commitCaptcha(String captcha) {
        // An empty code is rejected here, before any network call or progress dialog.
        if (TextUtils.isEmpty(captcha)){
            showToast("验证码不能为空");
            return;
        }

        GUser user = getGUser();
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String url = NetUrl.URL_COMMIT_CAPTCHA;
        url = String.format(url, user.userid, captcha, androidId);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int msgCode = jo.getInt("msgCode");
                    String msg = jo.getString("message");

                    // On 518 the main screen opens and this activity finishes, so Back does not
                    // return here. Other codes only show the server message and keep the screen
                    // for another attempt.
                    if (msgCode == 518) {
                        showToast(msg);
                        startActivity(MainActivity.class);
                        finish();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.server_error);
                }
                // Dismissal sits after the try so the dialog closes on success, on other codes and
                // on parse failure alike.
                dismissDefProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
        // The dialog is shown after the request is queued, and both listeners dismiss it.
        showDefProgressDialog("正在验证验证码...");
    }
}
