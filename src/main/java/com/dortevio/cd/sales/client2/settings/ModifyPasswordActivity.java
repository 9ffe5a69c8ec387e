/*
 * Lets the user change their password. The confirm listener is passed straight to setTopBarView.
 * On click, three fields must all be non-empty and the two new entries must match. The request
 * then sends the user id and MD5 hashes of the old and new passwords via NetUrl.URL_MODIFY_PASSWD,
 * and the server's message is toasted whatever the code.
 */
package com.dortevio.cd.sales.client2.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.MD5Utils;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_passwd);
		setTopBarView(true, null, "修改密码", "确认", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btb_top_right_btn:
				EditText oldPwdet = (EditText) findViewById(R.id.amp_old_passwd_et);
				EditText newPwdet = (EditText) findViewById(R.id.amp_new_passwd_et);
				EditText newPwdet2 = (EditText) findViewById(R.id.amp_new_passwd2_et);

				String oldpwd = oldPwdet.getText().toString().trim();
				String newpwd = newPwdet.getText().toString().trim();
				String newpwd2 = newPwdet2.getText().toString().trim();
				// Values are trimmed first, so whitespace-only input counts as empty.
				if("".equals(oldpwd) || "".equals(newpwd) || "".equals(newpwd2)) {
				    showToast("密码不能为空");
				    return;
                }
				// The comparison uses the trimmed values, so entries that differ only in
				// surrounding spaces match.
				if(newpwd.length() > 0 && !newpwd.equals(newpwd2)) {
					showToast("两次密码不同，请重新输入");
					return;
				}
				Object[] args = new Object[3];
				args[0] = getGUser().userid;
				// String.getBytes() uses the platform default charset, so non-ASCII passwords hash
				// according to that encoding.
				args[1] = MD5Utils.getMD5String(oldpwd.getBytes());
				args[2] = MD5Utils.getMD5String(newpwd.getBytes());
				// The Object[] fills the template's three placeholders in order: user id, old
				// hash, new hash.
				String url = String.format(NetUrl.URL_MODIFY_PASSWD, args);
				requestString(url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							// Only msgCode 506 updates the stored password. Other codes just show
							// the message.
							if(jobj.getInt("msgCode") == 506) {
								// Auto-login and the silent re-login send the saved password.
								getSharedPreferences("config", MODE_PRIVATE).edit().putString("pwd", newpwd).apply();
								showToast(jobj.getString("message"));
							} else {
								showToast(jobj.getString("message"));
							}
						} catch (Exception e) {
							// A malformed reply is only printed, and the user sees nothing.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						showToast(volleyError.getMessage());
					}
				});

				break;
		}

	}
}
