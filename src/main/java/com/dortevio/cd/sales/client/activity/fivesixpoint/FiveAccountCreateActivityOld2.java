/*
 * Builds a create-account request from a form, with role_id fixed at 4, and sends it as query
 * parameters appended to a base URL. The network button opens a selection screen for a result.
 * onActivityResult keeps the chosen IDs in networkIds, comma-joined, and shows the chosen names.
 * submit reads the form fields in a fixed order and stops at the first invalid field with a toast.
 * On success it sends the request and then handles the parsed GResponse. Only msgCode 504 closes
 * the screen with RESULT_OK.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.utils.MD5Utils;
import com.dortevio.cd.sales.client.view.CustomTelEditView;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GResponse;
import com.dortevio.cd.sales.client2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FiveAccountCreateActivityOld2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the network selection screen; onActivityResult matches on it to tell that
	 * result apart.
	 */
	private static final int RQUEST_SELECT_NETWORK = 110;
	private EditText accAccountEt;
	private EditText accPasswordEt;
	private EditText accPasswordRepeatEt;
	private EditText accNameEt;
	private EditText accPostEt;
	private EditText accAddressEt;
	private EditText accPhoneEt;
	private CustomTelEditView accTelEt;
	private TextView accNetworkTv;
	private TextView accNetworkBtn;
	private Button accOkBtn;
	/**
	 * Comma-joined IDs of the chosen networks, such as "3,7". It stays null until the selection
	 * screen returns RESULT_OK, and submit appends it only when it is not empty.
	 */
	private String networkIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.five_account_create);
		setTopBarView(true, null, "新建导购员", null, null);
		initView();
	}

	private void initView() {
		accAccountEt = (EditText) findViewById(R.id.acc_account_et);
		accPasswordEt = (EditText) findViewById(R.id.acc_password_et);
		accPasswordRepeatEt = (EditText) findViewById(R.id.acc_password_repeat_et);
		accNameEt = (EditText) findViewById(R.id.acc_name_et);
		accPostEt = (EditText) findViewById(R.id.acc_post_et);
		accAddressEt = (EditText) findViewById(R.id.acc_address_et);
		accPhoneEt = (EditText) findViewById(R.id.acc_phone_et);
		accTelEt = (CustomTelEditView) findViewById(R.id.tel_et);
		accNetworkTv = (TextView) findViewById(R.id.acc_network_tv);
		accNetworkBtn = (TextView) findViewById(R.id.acc_network_btn);
		accOkBtn = (Button) findViewById(R.id.acc_ok_btn);
		accNetworkBtn.setOnClickListener(this);
		accOkBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acc_ok_btn:
			submit();
			break;
		case R.id.acc_network_btn:
			// Opens the selection screen for a result, so the chosen IDs and names come back
			// through onActivityResult.
			Intent networkIntent = new Intent(getBContext(),
					FiveSelectGuideNetworkActivity.class);
			startActivityForResult(networkIntent, RQUEST_SELECT_NETWORK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RQUEST_SELECT_NETWORK:
			if (resultCode == Activity.RESULT_OK) {
				List<Integer> mselectIds = new ArrayList<Integer>();
				// If the "selectIds" extra is missing, intlistToString returns null and the
				// networks parameter is later left out of the request.
				mselectIds = data.getIntegerArrayListExtra("selectIds");
				networkIds = intlistToString(mselectIds);
				String netNames = strlistToString(data
						.getStringArrayListExtra("selectNames"));
				// The label is replaced only when names came back. An empty selection still
				// overwrites networkIds but leaves the previous label text showing.
				if (!TextUtils.isEmpty(netNames)) {
					accNetworkTv.setText(netNames);
				}

			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Joins integers with commas and no trailing separator; flag suppresses the comma before the
	 * first element. For example, [3, 7, 12] gives "3,7,12". An empty list gives "", and a null
	 * list gives null.
	 */
	private String intlistToString(List<Integer> intList) {
		if (intList == null)
			return null;

		final StringBuilder result = new StringBuilder();
		boolean flag = false;
		for (int m : intList) {
			if (flag) {
				result.append(",");
			} else {
				flag = true;
			}
			result.append(m);
		}
		return result.toString();
	}

	/**
	 * Same joining as intlistToString, but for strings. A null element is appended as the text
	 * "null" by StringBuilder.
	 */
	private String strlistToString(List<String> stringList) {
		if (stringList == null)
			return null;

		final StringBuilder result = new StringBuilder();
		boolean flag = false;
		for (String str : stringList) {
			if (flag) {
				result.append(",");
			} else {
				flag = true;
			}
			result.append(str);
		}
		return result.toString();
	}

	/**
	 * Validates the fields in order and appends each one to the URL as it passes. The required
	 * fields are account, password, repeated password, name, post and cell phone. Landline,
	 * address and networks are optional. Any failure shows a toast and returns before anything is
	 * sent.
	 */
	private void submit() {
		String url = NETurl.URL_FIVE_CREATE_ACCOUNT;
		// 创建导购员
		url += "&role_id=4";

		// 用户帐号
		String account = accAccountEt.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, "(必填)请设置用户账号，字母+数字组合",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!Utils.isLetterNumber(account)) {
			Toast.makeText(this, "用户账号只能是字母+数字组合", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			// Free-text values go through encodeUTF before being appended. The cellphone and
			// telephone values are appended as typed, because they have already passed the
			// phone-format checks.
			url += "&username=" + encodeUTF(account);
		}

		 // 用户密码
		 String password = accPasswordEt.getText().toString().trim();
		 if (TextUtils.isEmpty(password)) {
		 Toast.makeText(this, "(必填)请输入设置密码",
		 Toast.LENGTH_SHORT).show();
		 return;
		 }
		String repeatPassword = accPasswordRepeatEt.getText().toString()
				.trim();
		// Both entries must pass the format check before they are compared. So a badly formatted
		// repeat entry gets the format message, not the mismatch message. The password is sent
		// only as the MD5 hash of its trimmed text.
		if (Utils.isPassword(password) && Utils.isPassword(repeatPassword)) {
			if (!password.equals(repeatPassword)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			password = MD5Utils.getMD5String(password.getBytes());
			url += "&pwd=" + password;
		} else {
			showToast("密码只能为6-16位字母或者数字");
			return;
		}

		
		// 真实名字
		String name = accNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "(必填)用户姓名", Toast.LENGTH_SHORT).show();
			return;
		} else {
			url += "&true_name=" + encodeUTF(name);
		}

		// 职务
		String post = accPostEt.getText().toString().trim();
		if (TextUtils.isEmpty(post)) {
			Toast.makeText(this, "(必填)用户职务", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The post (job title) field is sent under the remark parameter.
			url += "&remark=" + encodeUTF(post);
		}

		// 移动手机的手机号码
		String phone = accPhoneEt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "(必填)移动电话", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Utils.isCellPhone(phone)) {
			Toast.makeText(this, "请输入正确的移动电话号码", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			url += "&cellphone=" + phone;
		}

		// 座机号码
		String tel = accTelEt.getTelTextWithLine().toString().trim();
		// The landline is optional. It is validated and appended only when something was entered,
		// and a non-empty invalid value blocks submission.
		if (!TextUtils.isEmpty(tel)) {
			if (Utils.isFixedPhone(tel)) {
				url += "&telephone=" + tel;
			} else {
				Toast.makeText(this, "请输入正确的座机号码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// 办公地址
		String address = accAddressEt.getText().toString().trim();
		if (!TextUtils.isEmpty(address)) {
			url += "&address=" + encodeUTF(address);
		}
		if (!TextUtils.isEmpty(networkIds)) {
			url += "&networks=" + encodeUTF(networkIds);
		}
		// The progress dialog is dismissed in both the success and error callbacks, so each
		// outcome clears it.
		showDefProgressDialog(R.string.tip_submit_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				dismissDefProgressDialog();
				GResponse gResponse = null;
				try {
					// A parse failure leaves gResponse null, which falls into the generic
					// server-data-error toast.
					gResponse = new Gson().fromJson(s, GResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (gResponse == null) {
					showToast(getString(R.string.server_data_error));
				} else if (gResponse.msgCode == 504) {
					showToast(gResponse.message);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					showToast(gResponse.message);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissDefProgressDialog();
				showToast(volleyError.getMessage());

			}
		});
	}
}
