/*
 * Drives the sign-in screen. It restores saved credentials, validates input and privacy consent,
 * and sends an MD5-hashed password to the login URL through requestString. On msgCode 300 it saves
 * the credentials, auto-login flag and module flag, then routes by role id. Roles 4 and 10 open a
 * main screen straight away. Other roles run a second login through AndroidEventManager, whose
 * result comes back in onEventRunEnd and netLogin. Every outcome is reported through
 * LogToServerManager. Tapping the version label six times opens a server picker that changes the
 * saved service index.
 */
package com.dortevio.cd.sales.client2.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.ManageMainActivity;
import com.dortevio.cd.sales.client.entity.net.HttpLoginEntity;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.HttpUtils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.local.LocalUserManager;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.base.BaseApplication;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.log.LogToServerManager;
import com.dortevio.cd.sales.client2.main.MainActivity;
import com.dortevio.cd.sales.client2.settings.UserPrivacyActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.MD5Utils;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.SelectableImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the clear buttons, the login button and the privacy checkbox
 * and text; onClick tells them apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUsernameEt;

	private EditText mPwdEt;

	private ImageView mClearNameBtn;

	private ImageView mClearPasswdBtn;

	/**
	 * Each child view is one module choice, and its position counts from 1 to give the module flag
	 * sent with login and saved by Config.saveModuleFlag.
	 */
	private LinearLayout mModulesLy;

	private SelectableImageView mAutoCB;

	private SelectableImageView mPrivacyCb;
	private TextView mPrivacyTv;

	private TextView mVersionNameTv;
	/**
	 * Counts taps on the version label; the sixth tap opens the server dialog and resets the count
	 * to 0, so the next dialog needs six more taps.
	 */
	private int mVerTVClickCount = 0;
	private View.OnClickListener mVerTVClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVerTVClickCount++;
			if (mVerTVClickCount >= 6) {
				mVerTVClickCount = 0;
				showServerChoiceDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initListener();
		// restorePwd runs after initViews because it writes into the views found there.
		restorePwd();
	}

	private void initListener() {
		mClearNameBtn.setOnClickListener(this);
		mClearPasswdBtn.setOnClickListener(this);
		// When the field is empty the clear button is left as it is; otherwise it shows only while
		// the field has focus.
		mUsernameEt.setOnFocusChangeListener((v, hasFocus) -> {
			String mUnameStr = mUsernameEt.getText().toString().trim();
			if (TextUtils.isEmpty(mUnameStr)) {
				return;
			}
			if (hasFocus) {
				mClearNameBtn.setVisibility(View.VISIBLE);
			} else {
				mClearNameBtn.setVisibility(View.GONE);
			}
		});
		mUsernameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Ignoring changes while unfocused means a programmatic setText on an unfocused
				// field, such as in restorePwd, does not reveal the clear button.
				if (!mUsernameEt.hasFocus()) {
					return;
				}
				if (!TextUtils.isEmpty(s)) {
					mClearNameBtn.setVisibility(View.VISIBLE);
				} else {
					mClearNameBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPwdEt.setOnFocusChangeListener((v, hasFocus) -> {
			String passStr = mPwdEt.getText().toString().trim();
			if (TextUtils.isEmpty(passStr)) return;

			if (hasFocus) {
				mClearPasswdBtn.setVisibility(View.VISIBLE);
			} else {
				mClearPasswdBtn.setVisibility(View.GONE);
			}
		});
		mPwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!mPwdEt.hasFocus())
					return;

				if (!TextUtils.isEmpty(s)) {
					mClearPasswdBtn.setVisibility(View.VISIBLE);
				} else {
					mClearPasswdBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initViews() {
		initModulesLy();

		mUsernameEt = findViewById(R.id.al_username_et);
		mPwdEt = findViewById(R.id.al_pwd_et);
		mUsernameEt.clearFocus();
		mPwdEt.clearFocus();
		mClearNameBtn = findViewById(R.id.al_clear_name_iv);
		mClearPasswdBtn = findViewById(R.id.al_clear_passwd_iv);

		Button loginBtn = findViewById(R.id.al_login_btn);
		loginBtn.setOnClickListener(this);


		mAutoCB = findViewById(R.id.al_auto_login_cb);

		mPrivacyCb = findViewById(R.id.privacy_cb);
		mPrivacyTv = findViewById(R.id.privacy_tv);
		mPrivacyTv.setOnClickListener(this);
		// The consent state persists across launches under is_agree_user_privacy and defaults to
		// unchecked.
		boolean isAgree = SPUtils.getInstance().getBoolean("is_agree_user_privacy", false);
		mPrivacyCb.setSelected(isAgree);
		mPrivacyCb.setOnClickListener(this);


		mVersionNameTv = findViewById(R.id.al_version_tv);
		mVersionNameTv.setOnClickListener(mVerTVClickListener);
		setVersonName();
	}

	private void setVersonName() {
		String curVerName = getVerName();
		if (!TextUtils.isEmpty(curVerName)) {
			String appName = getResources().getString(com.x.patch.R.string.app_name);
			// Service index 1, 2 and 3 get dev, test and gray-release labels, and anything else,
			// including index 0, shows the plain V form. For example, index 2 with version 1.2.3
			// shows appName-test-1.2.3. The indices match the row order in showServerChoiceDialog.
			if (Config.getServiceIndex(getBContext()) == 1) {
				mVersionNameTv.setText(appName + "-dev-" + curVerName);
			} else if (Config.getServiceIndex(getBContext()) == 2) {
				mVersionNameTv.setText(appName + "-test-" + curVerName);
			} else if (Config.getServiceIndex(getBContext()) == 3) {
				mVersionNameTv.setText(appName + "-灰度-" + curVerName);
			} else {
				mVersionNameTv.setText(appName + "V" + curVerName);
			}
		} else {
			mVersionNameTv.setText("");
		}
	}

	private void initModulesLy() {
		mModulesLy = findViewById(R.id.al_modules_ly);
		// Tapping a child selects it and deselects all the others, so at most one module is
		// selected.
		View.OnClickListener listener = v -> {
			for (int i = 0; i < mModulesLy.getChildCount(); i++) {
				View childView = mModulesLy.getChildAt(i);
				childView.setSelected(v == childView);
			}
		};
		for (int i = 0; i < mModulesLy.getChildCount(); i++) {
			View v = mModulesLy.getChildAt(i);
			v.setOnClickListener(listener);
		}

		int moduleFlag = Config.getModuleFlag(getBContext());
		// A saved flag of 3 selects the third child. getChildAt returns null when the index is out
		// of range, and then nothing is preselected.
		View childView = mModulesLy.getChildAt(moduleFlag - 1);
		if (childView != null) {
			childView.setSelected(true);
		}
	}

	private int getSelectedModuleFlag() {
		// Falls back to 1 when no child is selected, and otherwise returns the 1-based position of
		// the first selected child.
		int flag = 1;
		for (int i = 0; i < mModulesLy.getChildCount(); i++) {
			View v = mModulesLy.getChildAt(i);
			if (v.isSelected()) {
				flag = i+1;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.al_clear_name_iv:
				if (!TextUtils.isEmpty(mUsernameEt.getText().toString())) {
					mUsernameEt.setText("");
					mClearNameBtn.setVisibility(View.GONE);
				}
				break;
			case R.id.al_clear_passwd_iv:
				if (!TextUtils.isEmpty(mPwdEt.getText().toString())) {
					mPwdEt.setText("");
					mClearPasswdBtn.setVisibility(View.GONE);
				}
				break;
			case R.id.al_login_btn:
				login();
				break;
			case R.id.privacy_cb:
				// Persists whatever selection state the checkbox holds at click time.
				SPUtils.getInstance().put("is_agree_user_privacy", mPrivacyCb.isSelected());
				break;
			case R.id.privacy_tv:
				Intent intent = new Intent(getBContext(), UserPrivacyActivity.class);
				// Opens the privacy page with is_show_disagree set to false.
				intent.putExtra("is_show_disagree", false);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void saveAutoLoginFlag(boolean b) {
		Config.saveAutoLoginFlag(this, b);
	}

	private void saveModuleFlag(int flag) {
		Config.saveModuleFlag(this, flag);
	}

	private void login() {
		String username = mUsernameEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			showToast("用户名不能为空");
			return;
		}
		String pwd = mPwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
			return;
		}

        // Login is refused until the privacy box is selected, even when username and password are
        // filled in.
        if (!mPrivacyCb.isSelected()) {
            showToast("登录前请先阅读并同意相关协议");
            return;
        }

		SPUtils.getInstance().put("is_agree_user_privacy", mPrivacyCb.isSelected());
		requestLogin(username, pwd);
	}

	private void requestLogin(final String username, final String pwd) {
		// The password is hashed from its bytes in the platform default charset; the plain text is
		// never put in the URL.
		String md5Pwd = MD5Utils.getMD5String(pwd.getBytes());
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String utfUserName = username;
		try {
			// Only the username is URL-encoded. If encoding fails, the raw username is used.
			utfUserName = URLEncoder.encode(username, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// NetUrl.URL_LOGIN is a format string filled with the encoded username, the MD5 hash and
		// the ANDROID_ID. Version, module flag and phone type are appended afterwards as extra
		// query parameters.
		String url = String.format(NetUrl.URL_LOGIN, utfUserName, md5Pwd, androidId);
		String verName = getVerName();
		if (!TextUtils.isEmpty(verName)) {
			url += "&version=" + verName;
		}
		url += "&flag=" + getSelectedModuleFlag();
		url += "&phonetype=" + "android";

		// Old cookies are dropped before the new session starts.
		clearCookieStore();

		showDefProgressDialog("登录中...");
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDefProgressDialog();
				try {
					JSONObject js = new JSONObject(response);
					int msg_code = js.getInt("msgCode");
					// This JSON context, holding the raw server reply and the typed account, goes
					// with every failure report.
					JSONObject context = new JSONObject();
					context.put("serverResponse", js);
					context.put("inputAccount", username);
					// Only msgCode 300 counts as success; any other code shows the server's
					// message field.
					if (msg_code != 300) {
						String msg = js.getString("message");
						showToast(msg);
						loginToServerError(context.toString(), "");
						return;
					}
					// These three values are saved before the data is parsed. They stay stored
					// even if parsing fails or the role needs the second login.
					savePwd(username, pwd);
					saveAutoLoginFlag(mAutoCB.isSelected());
					saveModuleFlag(getSelectedModuleFlag());
					String data = js.getString("data");
					Gson gson = new Gson();
					GUser gUser = gson.fromJson(data, GUser.class);
					if (gUser == null) {
						showToast(R.string.server_error);
						loginToServerError(context.toString(), "user==null用户数据解析失败");
						return;
					}
					setGUser(gUser, data);
					// Role 10 opens the company MainActivity and role 4 opens MainActivity, and
					// both finish this screen. Every other role goes on to the second login with
					// the same hash.
					if (gUser.roleid == 4 || gUser.roleid == 10) {
						if (gUser.roleid == 10) {
							startCompanyActivity();
						} else {
							startMainActivity();
						}
						loginToServerSuccess();
						return;
					}
					final String md5Pwd = MD5Utils.getMD5String(pwd.getBytes());
                    login(username, md5Pwd);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.server_error);
					// If the response itself is not valid JSON, building the context throws again,
					// and the inner catch skips the server log.
					try {
						JSONObject context = new JSONObject();
						context.put("serverResponse", new JSONObject(response));
						context.put("inputAccount", username);
						loginToServerError(context.toString(), e.getMessage());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDefProgressDialog();
				showToast(error.getMessage());
				try {
					JSONObject context = new JSONObject();
					context.put("inputAccount", username);
					loginToServerError(context.toString(), error.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10000);
	}

	private void loginToServerSuccess() {
		// Reports the user id of the GUser stored by setGUser, with status 1.
		LogToServerManager.getInstance().executeLog(String.valueOf(getGUser().userid), "", "login", 1, "", "");
	}

	private void loginToServerError(String context, String remark) {
		// Failures are logged under user id -1 with status 2, carrying the context JSON and a
		// remark.
		LogToServerManager.getInstance().executeLog("-1", "none", "login", 2, context, remark);
	}

	private void startMainActivity() {
		startActivity(MainActivity.class);
		finish();
	}

	private void startCompanyActivity() {
		startActivity(com.dortevio.cd.sales.client2.company.MainActivity.class);
		finish();
	}

	private void savePwd(String username, String pwd) {
		// The password is kept in the private config preferences exactly as typed (trimmed), and
		// restorePwd reads it back from there.
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		editor.putString("pwd", pwd);
		editor.apply();
	}

	private void restorePwd() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		// Each step needs the one before it: the password is restored only if a username was
		// saved, and the auto-login box only if both were.
		if (TextUtils.isEmpty(username)) return;

		mUsernameEt.setText(username);
		// Moves the cursor to the end of the restored text.
		mUsernameEt.setSelection(username.length());

		String pwd = sp.getString("pwd", "");
		if (TextUtils.isEmpty(pwd)) return;

		mPwdEt.setText(pwd);
		mPwdEt.setSelection(pwd.length());

		boolean autoLoginFlag = Config.getAutoLoginFlag(this);
		mAutoCB.setSelected(autoLoginFlag);
	}

	@Override
	public void onBackPressed() {
		DefDialog defDialog = new DefDialog(this, "确认要退出诺亚销售系统吗？", false);
		// Confirming sends the com.client.logout broadcast; cancelling simply leaves the screen
		// open.
		defDialog.setRightBtn("确 定", v -> {
			defDialog.dismiss();
			sendBroadcast("com.client.logout");
		});
		defDialog.show();
	}

	/**
	 * Holds the last row tapped in the server dialog. It stays -1 until a row is tapped, and then
	 * pressing OK changes nothing.
	 */
	int yourChoice = -1;
	private void showServerChoiceDialog() {
		String[] items = { "正式服务器", "dev服务器", "test服务器", "灰度服务器" };
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setTitle("服务器选择");
		// 第二个参数是默认选项
		singleChoiceDialog.setSingleChoiceItems(items, Config.getServiceIndex(this),
		        new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                yourChoice = which;
					}
		        });
		singleChoiceDialog.setPositiveButton("确定",
		        new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                if (yourChoice != -1) {
		                	// The choice is saved to Config, applied to NetUrl at once, and the
		                	// version label is redrawn with its new suffix.
		                	Config.saveServiceIndex(getBContext(), yourChoice);
		                	NetUrl.setServiceIndex(yourChoice);
		                	setVersonName();
						}
		            }
		        });
		singleChoiceDialog.setCancelable(false);
		singleChoiceDialog.show();
	}

	/**
	 * Returns null when the package lookup fails; callers then leave out the version parameter or
	 * show an empty label.
	 */
	private String getVerName() {
		PackageManager pm = getPackageManager();
		String curPackageName = getPackageName();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(curPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return pi.versionName;
	}

	//------------------------------------用户帐号登录------------------------------------------
	private String autoLoginName = "";//自动登陆
	/**
	 * Second login for roles other than 4 and 10. uPwd is already the MD5 hash, and the request
	 * goes to NETurl.URL_Login with flag fixed at 2.
	 */
	private void login(String uName, String uPwd) {
		Log.e("soo", "======================= other login");
		Log.e("soo", "uName == " + uName);
		showProgressDialog(null, R.string.userlogining);
		String urlString = NETurl.URL_Login;
		// Remembered so netLogin can name the account in its failure report.
		autoLoginName = uName;
		try {
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			urlString += "username=" + SystemUtils.getUTF8(uName)
					+ "&password=" + uPwd + "&devicecode=" + androidId+ "&phonetype=android";
			urlString += "&flag=2";
			String verName = getVerName();
			if (!TextUtils.isEmpty(verName)) {
				urlString += "&version=" + verName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The local user and cookies are cleared before the request. The listener is registered
		// before the event is posted, so the result reaches onEventRunEnd.
		LocalUserManager.getsInstance().clearLocalUser();
		HttpUtils.clearCookies();
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_Login, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_Login, 0L, new Object[] { urlString });
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only the login event is handled here; other events get only the base class handling.
		if (eventCode == EventCode.HTTPPUT_Login) {
			try {
				netLogin(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void netLogin(Event event) throws JSONException {
		HttpGetEvent myEvent = (HttpGetEvent) event;
		// If the request failed, returned nothing or did not parse, no message or log is produced.
		if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
			HttpLoginEntity myEntity = (HttpLoginEntity) SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpLoginEntity.class);
			if (myEntity != null) {
				JSONObject context = new JSONObject();
				context.put("inputAccount", autoLoginName);
				LoginResult uResult = myEntity.getData();
				if (uResult != null) {
					//将用户信息保存
					SharedPreferences sp = BaseApplication.getDefaultSharedPreferences();
					SharedPreferences.Editor editor = sp.edit();
					String loginResultJson = SystemUtils.objectToJson(uResult);
					// The full login result is stored with a synchronous commit before the role
					// check, so it is saved even for the rejected role 5.
					editor.putString("KEY_userallInfo", loginResultJson);
					editor.commit(); // 提交修改
					//角色id为5，统计人员没有登录权限
					if (uResult.getRoleid() == 5) {
						this.toastManager.show("统计员没有登录权限,请下载统计版");
						loginToServerError(context.toString(), "统计员没有登录权限,请下载统计版");
						return;
					}
					// Opens the management screen with the result, logs success, applies the
					// slide-in animation and closes this screen.
					ManageMainActivity.launch(this, uResult); //最终跳转页面
					loginToServerSuccess();
					this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				} else {
					// A reply without data shows the server message and logs it as a failure.
					toastManager.show(myEntity.getMessage());
					loginToServerError(context.toString(), myEntity.getMessage());
				}
			}
		}
	}
}
