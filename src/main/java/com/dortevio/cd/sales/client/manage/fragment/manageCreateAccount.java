/*
 * Collects the details for a new account in a form, checks them, and sends them as a query string
 * in an HTTP event. initLayout wires the form: focus, text and click listeners, a role-picking
 * dialog, and a launch of AreaListActivity whose result fills return_id. On submit, postData
 * validates the fields in a fixed order and fills the shared map. postDataUrl then turns that map
 * into query parameters, with the password MD5-hashed, and PostHttpMessage posts the request. The
 * reply arrives in onEventRunEnd, which maps the server's msg code to a re-login event, a reset
 * and jump to ManageAdminActivity, or a toast.
 */
package com.dortevio.cd.sales.client.manage.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AreaListActivity;
import com.dortevio.cd.sales.client.activity.ManageAdminActivity;
import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.MD5Utils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.local.ManagerInfo;
import com.dortevio.cd.sales.client.widget.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class manageCreateAccount extends AccountBaseFragment {

	private final static String TAG = "manageCreateAccount";

	/**
	 * Filled by postData and read by postDataUrl from the create button's click handler; it is
	 * reused across submits rather than rebuilt.
	 */
	private Map<String, String> map;

	/**
	 * Set only in onActivityResult from AreaListActivity's reply; return_id becomes network_id
	 * when the role id is 4.
	 */
	private String return_id, return_name;

	private final static int REQUEST_WEB = 1;

	private EditText input_account, input_pwd, input_repwd, input_name,
			input_beiz, input_cell, input_tele, input_address, input_role,
			input_web;

	/**
	 * Holds -1 until a role is picked in showDialog; the dialog sets 4 or 3, and postData rejects
	 * -1.
	 */
	public int intput_roleId;

	private RelativeLayout bt_input_web;

	/**
	 * Index 1 is shown when the role id is 4, index 0 when it is 3 (see showDialog).
	 */
	public String[] roleName = new String[] { "管理员", "导购员" };

	/**
	 * Both buttons only dismiss the dialog, so a caller wanting other behaviour must replace the
	 * listeners on the returned builder before create().
	 */
	public CustomDialog.Builder showAlertDialog(int title, int layouId,
			String POS, String NEG) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mainFramActivity);
		builder.setTitle(title);
		builder.initDialog(layouId);
		builder.setPositiveButton(POS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(NEG, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return builder;
	}

	/**
	 * The listener is registered before the event is posted, so this fragment is already listening
	 * when the event for messageId runs; the URL travels as the single element of the parameter
	 * array. Any exception is only printed, and the progress dialog shown on the first line is
	 * left for the reply path to handle.
	 */
	private void PostHttpMessage(final String sn, final int messageId) {
		mainFramActivity.showProgressDialog(null, R.string.userlogining);
		String urlString;
		try {
			urlString = new String(sn.getBytes(), "utf-8");
			AndroidEventManager.getInstance().addEventListener(messageId, this, true);
			AndroidEventManager.getInstance().postEvent(messageId, 0,
					new Object[] { urlString });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View dialogView;

	/**
	 * Each radio choice dismisses the dialog at once, so picking a role is a single tap; builder,
	 * RB1 and RB2 are captured by the listener and so stay effectively final.
	 */
	public void showDialog() {
		Log.v(TAG, "-------------showDialog()---------");
		CustomDialog.Builder builder = showAlertDialog(R.string.dialog_title_role, R.layout.dialog_role_layout,
				null, null);
		dialogView = builder.DialogView();

		RadioGroup RG = (RadioGroup) dialogView
				.findViewById(R.id.radioGroup);
		RadioButton RB1 = (RadioButton) dialogView
				.findViewById(R.id.radio_normal);
		RadioButton RB2 = (RadioButton) dialogView
				.findViewById(R.id.radio_cance);
		RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RB1 selects role id 4 and shows the network row, because postData requires a
				// network for that role; RB2 selects 3 and hides the row again.
				if (checkedId == RB1.getId()) {
					intput_roleId = 4;
					input_role.setText(roleName[1]);
					bt_input_web.setVisibility(View.VISIBLE);
				}
				if (checkedId == RB2.getId()) {
					intput_roleId = 3;
					input_role.setText(roleName[0]);
					bt_input_web.setVisibility(View.GONE);
				}

				builder.getDialog().dismiss();

			}

		});
		builder.create().show();
	}

	private Button create_account_button;

	/**
	 * Views are looked up through the activity rather than the fragment's own view, so this must
	 * run once the fragment layout is attached, which is why onActivityCreated calls it.
	 */
	public void initLayout() {
		input_account = (EditText) mainFramActivity.findViewById(R.id.input_account);
		input_pwd = (EditText) mainFramActivity.findViewById(R.id.input_pwd);
		input_repwd = (EditText) mainFramActivity.findViewById(R.id.input_repwd);
		input_name = (EditText) mainFramActivity.findViewById(R.id.input_name);
		input_beiz = (EditText) mainFramActivity.findViewById(R.id.input_beiz);
		input_cell = (EditText) mainFramActivity.findViewById(R.id.input_cell);
		input_tele = (EditText) mainFramActivity.findViewById(R.id.input_tele);
		input_address = (EditText) mainFramActivity.findViewById(R.id.input_address);
		input_role = (EditText) mainFramActivity.findViewById(R.id.input_role);
		input_web = (EditText) mainFramActivity.findViewById(R.id.input_web);

		bt_input_web = (RelativeLayout) mainFramActivity.findViewById(R.id.bt_input_web);

		create_account_button = (Button) mainFramActivity.findViewById(R.id.create_account_button);

		// The network row stays hidden until role id 4 is chosen in showDialog.
		bt_input_web.setVisibility(View.GONE);

		// When postData fails it highlights the offending field; these five focus listeners
		// restore the normal background once focus leaves that field. The cell, telephone and
		// address fields have no such reset.
		input_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							input_account
									.setBackgroundResource(R.drawable.shape_input_editor);
						}
					}
				});
		input_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							input_pwd
									.setBackgroundResource(R.drawable.shape_input_editor);
						}
					}
				});

		input_repwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							input_repwd
									.setBackgroundResource(R.drawable.shape_input_editor);
						}
					}
				});
		input_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							input_name
									.setBackgroundResource(R.drawable.shape_input_editor);
						}
					}
				});

		input_beiz.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							input_beiz
									.setBackgroundResource(R.drawable.shape_input_editor);
						}
					}
				});

		
		// postData must run first because it refills map; only when every check passes is the
		// query string appended to URL_AddAccount and posted.
		create_account_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (postData()) {
							String url = NETurl.URL_AddAccount + postDataUrl(map);
							PostHttpMessage(url, EventCode.HTTPPUT_CreateAccount);
						}
					}
				});

		input_role.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// The chosen network comes back through onActivityResult with REQUEST_WEB.
		input_web.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mainFramActivity.dismissProgressDialog();
						Intent msg = new Intent(mainFramActivity, AreaListActivity.class);
						msg.putExtra("adminUserId", String.valueOf(mainFramActivity.adminUserId));
						msg.putExtra("pageId", "4");
						msg.putExtra("title", "分配授权网点");
						startActivityForResult(msg, REQUEST_WEB);
					}
				});

		input_cell.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try{
					String temp = s.toString();
					if(temp.length()==11){
						if(!SystemUtils.isCellPhone(input_cell.getText().toString())){
							mainFramActivity.toastManager.show(R.string.intput_phone_waring);
						}
					}
				}catch(Exception e){
					
				}
				
			}
		});
		
		input_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = input_name.getText().toString();
				String str = SystemUtils.stringFilter(editable.toString());
				if(!editable.equals(str)){
					input_name.setText(str);
					input_name.setSelection(str.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		input_beiz.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = input_beiz.getText().toString();
				String str = SystemUtils.stringFilter(editable.toString());
				if(!editable.equals(str)){
					input_beiz.setText(str);
					input_beiz.setSelection(str.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.managecreateaccount_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		index = 1;
		super.onActivityCreated(savedInstanceState);
		intput_roleId = -1;
		mainFramActivity.firstTab = 1;
		initLayout();
		Log.e("---1---", "ok");

	}

	/**
	 * Only the text is reset; intput_roleId and return_id keep their previous values.
	 */
	public void clearInput() {
		input_account.setText("");
		input_pwd.setText("");
		input_repwd.setText("");
		input_name.setText("");
		input_beiz.setText("");
		input_cell.setText("");
		input_tele.setText("");
		input_address.setText("");
		input_role.setText("");
		input_web.setText("");
	}

	/**
	 * Checks run in order and stop at the first failure with a toast, so only one problem is
	 * reported per tap. The map is cleared first so keys from an earlier failed attempt do not
	 * leak; a failed run may leave it partly filled. Example: an account of "abc" passes the empty
	 * check, fails length 3 < 6, highlights input_account and returns false before any password
	 * check.
	 */
	public boolean postData() {
		if(map==null){
			map = new HashMap<String, String>();
		}
		map.clear();
		
		if(input_account.getText().toString().isEmpty()){
			mainFramActivity.toastManager.show(R.string.input_name_waring);
			input_account.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		if(input_account.getText().toString().length()<6){
			mainFramActivity.toastManager.show(R.string.manage_input_account_waring);
			input_account.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("username",input_account.getText().toString());
		if(input_pwd.getText().toString().isEmpty()){
			mainFramActivity.toastManager.show(R.string.sales_input_pwd);
			input_pwd.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		if(input_pwd.getText().toString().length()<6){
			mainFramActivity.toastManager.show(R.string.pass_word_citrol);
			input_pwd.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		if(!input_pwd.getText().toString().equals(input_repwd.getText().toString())){
			mainFramActivity.toastManager.show(R.string.sales_diff_pwd);
			input_repwd.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("pwd",input_pwd.getText().toString());
		if(input_name.getText().toString().isEmpty()){
			mainFramActivity.toastManager.show(R.string.input_true_name_waring);
			input_name.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("true_name",input_name.getText().toString());
		if(input_beiz.getText().toString().isEmpty()){
			mainFramActivity.toastManager.show(R.string.input_beiz_waring);
			input_beiz.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("remark",input_beiz.getText().toString());
		// Unlike the telephone number, the cell number is required: an empty field fails here.
		if(!input_cell.getText().toString().isEmpty()){
			if(!SystemUtils.isCellPhone(input_cell.getText().toString())){
				mainFramActivity.toastManager.show("请正确输入11位手机号码");
				return false;
			}
			map.put("cellphone",input_cell.getText().toString());
		}else{
			mainFramActivity.toastManager.show("手机号码不能为空");
			return false;
		}
		
		if(intput_roleId==-1){
			mainFramActivity.toastManager.show(R.string.input_role_waring);
			return false;
		}
		map.put("role_id",String.valueOf(intput_roleId));
		// The telephone is optional; it is added only when present and valid.
		if(!input_tele.getText().toString().isEmpty()){
			if(!SystemUtils.isFixedPhone(input_tele.getText().toString())){
				mainFramActivity.toastManager.show(R.string.input_fixedphone);
				return false;
			}
			map.put("telephone",input_tele.getText().toString());
		}
		// The address is always sent, even when empty.
		map.put("address",input_address.getText().toString());
		// Only role id 4 needs a network, so return_id must have come back from AreaListActivity
		// first.
		if(intput_roleId==4){
			if(return_id==null){
				mainFramActivity.toastManager.show(R.string.input_stipple_webname);
				return false;
			}
			map.put("network_id",return_id);
		}
		
		return true;
	}

	/**
	 * The map must be non-empty: with no entries lastIndexOf returns -1 and substring throws.
	 * postData guarantees several keys whenever it returns true. Pairs follow HashMap iteration
	 * order, not insertion order, and the trailing "&" is removed. Example: username "abcdef" and
	 * address "a b" give "username=abcdef&address=a+b" or the reverse order.
	 */
	public String postDataUrl(Map<String, String> map) {
		String data_call = "";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// The password is sent as its MD5 string and is not URL-encoded.
			if (entry.getKey().equals("pwd")) {
				data_call += entry.getKey() + "="
						+ MD5Utils.getMD5String(entry.getValue().getBytes())
						+ "&";
			} else {
				data_call += entry.getKey() + "=" + encodeValue(entry.getValue()) + "&";
			}
		}

		data_call = data_call.substring(0, data_call.lastIndexOf("&"));

		return data_call;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the fallback to the raw value is not
	 * reached in practice.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The branch tests the inherited eventCode rather than reading a code from event. A failed
	 * request, a null body or a body that does not parse as BaseNetEntity all end without any
	 * toast.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		//----------------------------------------------------------创建账号  --------------------------------------------
		if (eventCode == EventCode.HTTPPUT_CreateAccount) {
					HttpGetEvent myEvent9 = (HttpGetEvent) event;
				if (myEvent9.isOk()) {
					if (myEvent9.getStrHttpResult() == null ) {
						return;
					}
					
					BaseNetEntity myEntity = SystemUtils.jsonToObject(myEvent9.getStrHttpResult(),BaseNetEntity.class);
					if (myEntity == null) {
						return;
					}
					
					int httpGetCode = myEntity.getMsgCode();
					Log.v(TAG,"-----------httpGetCode ="+httpGetCode);
					//------------------------------------------------------弹出结果 -------------------------------------
					
					if (httpGetCode == 314) { //需要重新登录
						mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
						// The re-login request goes out as a new event instead of being handled
						// here.
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(
								EventCode.MSG__Re_Login), 0L, new Object[0]);
							return;
					}else if(httpGetCode==504){
						// This code clears the form and rebuilds a ManagerInfo from the activity's
						// admin fields, so ManageAdminActivity opens for the same admin. The
						// current activity is then finished.
						clearInput();
						mainFramActivity.toastManager.show(myEntity.getMessage());
								ManagerInfo f = new ManagerInfo();
								f.setName(mainFramActivity.true_Name);
								f.setUserName(mainFramActivity.adminName);
								f.setUserid(mainFramActivity.adminUserId);
								ManageAdminActivity.launch(mainFramActivity, f);
								mainFramActivity.finish();
					}else{
						String titleString =null;
						// A null field is replaced by "" because string concatenation would
						// otherwise append the text "null" to the message.
						if(myEntity.getField()==null){
							titleString="";
						}else{
							titleString = myEntity.getField();
						}
						
						mainFramActivity.toastManager.show(myEntity.getMessage()+titleString);
					}
				}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or a cancelled result leaves return_id unchanged, so an earlier choice
		// still counts.
		if (requestCode == REQUEST_WEB && resultCode == Activity.RESULT_OK) {
			return_id = data.getStringExtra("return_id");
			return_name = data.getStringExtra("return_name");
			input_web.setText(return_name);
			Log.v(TAG,"--------------id ="+return_id+"    name ="+return_name);
		}
	}

	/**
	 * Only forwards to the base class and keeps no tab state of its own.
	 */
	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
	}

}
