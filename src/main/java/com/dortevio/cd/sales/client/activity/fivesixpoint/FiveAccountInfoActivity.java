/*
 * Shows one account's details and lets the user change its password, personal data, status, parent
 * account and networks. onCreate requests the account detail, and onEventRunEnd stores the result
 * in accounDetail and fills the read-only TextViews. Each edit button records an actionState and
 * opens a dialog from showAlertDialog, whose confirm handler builds the query fragment, or
 * forwards to another dialog or screen. The update request goes out through accountDetailData, and
 * when MSG_UpdataInfo arrives the same actionState decides which views to refresh or whether to
 * finish. Picker screens return through onActivityResult; the network editor posts its own event,
 * which comes back under HTTPPUT_FIVE_CREATE_SALES.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AreaListActivity;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.MD5Utils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.AccountDetailResult;
import com.dortevio.cd.sales.client.manage.entity.net.GetHttpListData;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client.widget.CustomDialog;
import com.dortevio.cd.sales.client2.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Registered as an event listener, so request results for both the detail load and the updates
 * arrive in onEventRunEnd on this activity.
 */
public class FiveAccountInfoActivity extends BaseActivity implements EventManager.OnEventListener{
	private ImageButton bt_back;
	private Button bt_updata_pwd, bt_updata_userinfo, bt_updata_status,
			bt_updata_upaccount, bt_user_webdian, lookNetbtn;
	private TextView accountID, accountpwd, user_name, user_beiz,
			user_cellphone, user_telephone, user_address, user_status,
			user_role, user_webdian, up_account, down_account;

	private LinearLayout down_rol;
	/**
	 * Sends every detail and update request and holds the parsed detail; showAlertDialog and
	 * onEventRunEnd both read it.
	 */
	private GetHttpListData accountDetailData;
	/**
	 * Stays null until MSG_AccountDetail arrives, so the password and parent-account buttons do
	 * nothing before the first load.
	 */
	private AccountDetailResult accounDetail;

	private String accountId;// 查询账号信息的账号ID
	private int roleId;
	private String title; // 标题
	private String pageId; // 界面id
	private String sstates, susername, sbeiz, scellphone, stelephone, saddress;
	/**
	 * MD5 hex of the new password, kept until the update succeeds so it can be saved to
	 * preferences for the own-account page.
	 */
	private String pwdMd5;

	private static final String TAG = "AccountInfoActivity";
	/**
	 * Request codes for onActivityResult; each one picks how a picker's returned extras become an
	 * update request.
	 */
	private static final int REQUEST_WEB = 1;
	private static final int REQUEST_ACC = 2;
	private static final int RQUEST_EDIT_NETWORK = 3;

	// 布局获取参数
	private TextView usertitle;
	private String pId;
	/**
	 * return_accid starts at -1 in onCreate, which case 4 in the dialog handler treats as no
	 * parent picked yet.
	 */
	private int return_accid, return_webid;
	private String return_accname, return_truename, return_webname;
	/**
	 * Index into state: 0 for deactivated, 1 for normal; it starts at -1 until the status dialog
	 * sets it.
	 */
	private int accstate;
	/**
	 * Set by each Action method before its dialog opens; onEventRunEnd reads it when
	 * MSG_UpdataInfo arrives to decide which views to refresh.
	 */
	private int actionState; // 操作指令
	// 对话框得到的参数
	private View dialogView;
	private TextView tis_waring;
	private EditText eaddress, eusername, ebeiz, ecellphone, etelephone;
	/**
	 * Order matters: the server status value is used directly as an index here, so 0 must stay the
	 * deactivated label and 1 the normal label.
	 */
	private String[] state = { "注销", "正常" };

	private boolean delflag; // 该账号是否下级有子账号已经判断，false-是，true-否

	private String stateStr = "正常"; // 账号状态单选框选择之后的值

	/** 私有方法-获取更新账号信息的地址 */
	private String getUrlData(String data) {
		// Example: accountId "42", data "&status=0" and roleId 3 give the base URL followed by
		// "userid=42&status=0&role_id=3". data must start with "&" or be empty.
		String urldata = NETurl.URL_FIVE_UPDATE_ACCOUNT_INFO + "userid="
				+ accountId + data;
		urldata = urldata + "&role_id=" + roleId;
		return urldata;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountinfoshowactivity);

		// Sentinels checked later: accstate -1 means no status chosen, and return_accid -1 means
		// the current parent is kept.
		accstate = -1;
		return_accid = -1;
		Intent intent = getIntent();
		if (intent != null) {
			accountId = intent.getStringExtra("accountId");
			roleId = intent.getIntExtra("roleId", 0);
			pId = intent.getStringExtra("pid");
			title = intent.getStringExtra("title");
			pageId = intent.getStringExtra("pageid");
		}

		initLayout();

		// The detail arrives later as MSG_AccountDetail; until then accounDetail is null.
		String murl = NETurl.URL_FIVE_GET_ACCOUNT_INFO + "userid=" + accountId;
		accountDetailData = new GetHttpListData(this, toastManager);
		accountDetailData.postHttpMessage(murl, EventCode.HTTPPUT_UserDetail);
	}

	private void initLayout() {

		down_rol = (LinearLayout) findViewById(R.id.down_role);
		usertitle = (TextView) findViewById(R.id.itemvalue);

		accountID = (TextView) findViewById(R.id.accountID);
		accountpwd = (TextView) findViewById(R.id.accountpwd);
		user_name = (TextView) findViewById(R.id.user_name);
		user_beiz = (TextView) findViewById(R.id.user_beiz);
		user_cellphone = (TextView) findViewById(R.id.user_cellphone);
		user_telephone = (TextView) findViewById(R.id.user_telephone);
		user_address = (TextView) findViewById(R.id.user_address);
		user_status = (TextView) findViewById(R.id.user_status);
		user_role = (TextView) findViewById(R.id.user_role);
		user_webdian = (TextView) findViewById(R.id.user_webdian);
		up_account = (TextView) findViewById(R.id.up_account);
		down_account = (TextView) findViewById(R.id.down_account);

		// The child-account row stays hidden; showAccountInfo still writes the child count into
		// down_account.
		down_rol.setVisibility(View.GONE);

		// 布局组件交互操作
		bt_back = (ImageButton) findViewById(R.id.bt_back);

		bt_updata_pwd = (Button) findViewById(R.id.updata_pwd);
		bt_updata_userinfo = (Button) findViewById(R.id.updata_userinfo);
		bt_updata_status = (Button) findViewById(R.id.updata_status);
		bt_updata_upaccount = (Button) findViewById(R.id.updata_upaccount);
		bt_user_webdian = (Button) findViewById(R.id.bt_user_webdian);
		bt_user_webdian.setVisibility(View.VISIBLE);
		lookNetbtn = (Button) findViewById(R.id.bt_look_network);
		lookNetbtn.setVisibility(View.VISIBLE);
		// Opens the network list for viewing with request code 1110, which matches no branch in
		// onActivityResult, so its result only reaches the superclass handler.
		lookNetbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBContext(),
						FiveNetworkListActivity.class);
				intent.putExtra("pageType", 2);
				intent.putExtra("accountId", accountId);
				startActivityForResult(intent, 1110);
			}
		});

		bt_updata_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 更新密码
				ActionUpdateUserPwd();
			}
		});

		bt_updata_userinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 更新用户信息
				ActionUpdateUserInfo();
			}
		});

		bt_updata_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 更新用户状态
				ActionUpdateUserStates();
			}
		});

		bt_user_webdian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 新的网点页
				Intent networkIntent = new Intent(getBContext(), FiveSelectGuideNetworkActivity.class);
				networkIntent.putExtra("pageType", 1);
				networkIntent.putExtra("accountId", accountId);
				// The result comes back in the RQUEST_EDIT_NETWORK branch of onActivityResult,
				// which sends the chosen network ids.
				startActivityForResult(networkIntent, RQUEST_EDIT_NETWORK);
			}
		});

		bt_updata_upaccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 更新排单上线
				ActionUpdateUserUp();
			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回
				Intent intent = new Intent();
				FiveAccountInfoActivity.this.setResult(RESULT_OK, intent);
				FiveAccountInfoActivity.this.finish();
			}
		});
		// pageId "0" hides the status and parent-account buttons; onEventRunEnd also uses "0" to
		// decide whether to save a new password locally.
		if (pageId.equals("0")) {
			bt_updata_status.setVisibility(View.GONE);
			bt_updata_upaccount.setVisibility(View.GONE);
		}
		usertitle.setText(title);
	}

	/** 对话框组建 */
	public CustomDialog.Builder showAlertDialog(int titleId, int layoutId,
			String tvStr, String veStr, final int actionState) {
		// The actionState parameter is captured by the confirm handler, so each dialog keeps its
		// own case even if the actionState field changes before the user clicks.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(titleId);
		builder.initDialog(layoutId);
		builder.setPositiveButton(tvStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stays empty for the cases that return early; the cases that break fill it with
				// the query fragment passed to getUrlData.
				String url = "";

				// Cases 0, 1, 4 and 6 fall through to send an update. Cases 2, 3 and 7 only
				// dismiss the dialog or open another dialog or screen. A returning case keeps the
				// dialog open only where it returns before dismissing.
				switch (actionState) {
				case 0:
					// 修改密码账号
					EditText pwd = (EditText) dialogView
							.findViewById(R.id.dialog_input_pwd);
					EditText repwd = (EditText) dialogView
							.findViewById(R.id.dialog_input_grepwd);
					TextView waring = (TextView) dialogView
							.findViewById(R.id.dialog_tishi);
					// Views are looked up on dialogView when the button is clicked, so dialogView
					// must still refer to the password dialog at that moment.
					if (pwd.getText().toString().isEmpty()
							|| repwd.getText().toString().isEmpty()) {
						waring.setText(R.string.sales_input_pwd);
						return;
					} else {
						if (!pwd.getText().toString()
								.equals(repwd.getText().toString())) {
							waring.setText(R.string.sales_diff_pwd);
							return;
						}
					}
					// The length check runs only after both fields are filled and match, so a
					// short password gets the length warning last.
					if (pwd.getText().toString().length() < 6) {
						waring.setText(R.string.pass_word_citrol);
						return;
					}
					// Only the MD5 of the password is put in the URL, never the plain text.
					pwdMd5 = MD5Utils.getMD5String(pwd.getText().toString()
							.getBytes());
					url = "&password=" + pwdMd5;
					break;
				case 1:
					// 修改用户的个人信息
					susername = eusername.getText().toString();
					// Each failed check writes its warning and returns without dismissing, so the
					// user can fix the field and confirm again.
					if (susername.isEmpty()) {
						tis_waring.setText(R.string.input_true_name_waring);
						return;
					}
					sbeiz = ebeiz.getText().toString();
					if (sbeiz.isEmpty()) {
						tis_waring.setText(R.string.input_beiz_waring);
						return;
					}
					if (ecellphone.getText().toString().isEmpty()) {
						tis_waring.setText("手机号码输入不能为空");
						return;
					}
					if (!SystemUtils.isCellPhone(ecellphone.getText()
							.toString())) {
						tis_waring.setText("手机号码输入不正确");
						return;
					}
					scellphone = ecellphone.getText().toString();

					// The landline is optional: an empty field sends an empty value, while a
					// non-empty one must pass isFixedPhone.
					if (!etelephone.getText().toString().isEmpty()) {
						// 固定电话不为空，需要验证其正确与否
						if (!SystemUtils.isFixedPhone(etelephone.getText()
								.toString())) {
							tis_waring.setText(R.string.input_fixedphone);
							return;
						}
						stelephone = etelephone.getText().toString();
					} else {
						stelephone = "";
					}
					saddress = eaddress.getText().toString().trim();
					// Name, remark and address are URL-encoded as UTF-8 because they can hold
					// non-ASCII text; the two phone numbers are appended as typed.
					try {
						url = "&true_name="
								+ URLEncoder.encode(susername, "utf-8")
								+ "&remark=" + URLEncoder.encode(sbeiz, "utf-8")
								+ "&cellphone=" + scellphone + "&telephone="
								+ stelephone + "&address="
								+ URLEncoder.encode(saddress, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				// Choosing normal only sets accstate and closes the dialog; no request is sent.
				// Choosing deactivated leads to a confirmation dialog with state 6.
				case 2:
					// 修改用户的账号状态
					if (stateStr.equals(state[0]))
						accstate = 0;
					else if (stateStr.equals(state[1])) {
						accstate = 1;
						dialog.dismiss();
						return;
					}

					// With child accounts, delflag becomes false, and case 6 then only closes the
					// warning. With none, delflag is true and case 6 sends the status change.
					if (accounDetail.getChildren_count() > 0) {
						delflag = false;
						dialog.dismiss();
						ActionCheckLogoff(R.string.dialog_hasacc_ts, 6);
					} else {
						delflag = true;
						dialog.dismiss();
						ActionCheckLogoff(R.string.dialog_delete_ts, 6);
					}
					return;
				case 3:
					// 修改上级账号
					if (accountDetailData != null) {
						accountDetailData.dismissProgressDialog();
					}
					
					// The parent picker returns with REQUEST_ACC, and onActivityResult then opens
					// the state 4 confirmation.
					AreaListActivity.launch(FiveAccountInfoActivity.this, accountId, pId, "1", "更改账号上级", REQUEST_ACC);
					dialog.dismiss();
					return;
				case 4:
					// If nothing was picked, return_accid is still -1, so the current parent id
					// from the detail is sent unchanged.
					return_accid = return_accid == -1 ? accounDetail.getPid()
							: return_accid;
					url = "&pid=" + return_accid;
					break;
				case 6:
					// 账号状态被改变，修改用户的账号状态
					if (!delflag) {
						dialog.dismiss();
						return;
					}
					// Example: label "注销" gives accstate 0, so the fragment is "&status=0" and
					// sstates is state[0].
					if (stateStr.equals(state[0]))
						accstate = 0;
					else if (stateStr.equals(state[1]))
						accstate = 1;
					sstates = state[accstate];
					url = "&status=" + accstate;
					break;
				case 7:
					// 管理员已分配网点的提示，仅关闭对话框
					dialog.dismiss();
					return;
				default:
					break;
				}

				// The base URL and role_id are added around the fragment; a fragment left empty by
				// the default case still sends the bare userid and role_id.
				String updateUrl = getUrlData(url);
				accountDetailData.setPostMessageFlag(true);
				accountDetailData.postHttpMessage(updateUrl,
						EventCode.HTTPPUT_UserUpdata);
				dialog.dismiss();
			}
		});
		// Every dialog here is built with a null cancel label; the cancel button only dismisses.
		builder.setNegativeButton(veStr,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder;
	}

	// 启动该Activity类
	public static void launch(Activity activity, String userid, int roleId,
			String pid, String title, String pageid) {
		// Started without a result request, so the RESULT_OK set on exit reaches no caller opened
		// this way.
		Intent intent = new Intent(activity, FiveAccountInfoActivity.class);
		intent.putExtra("accountId", userid);
		intent.putExtra("roleId", roleId);
		intent.putExtra("pid", pid);
		intent.putExtra("title", title);
		intent.putExtra("pageid", pageid);
		activity.startActivity(intent);
	}

	@Override
	protected void onStop() {
		// Closes any progress dialog left by a pending request so it does not outlive the visible
		// activity.
		if (accountDetailData != null) {
			accountDetailData.dismissProgressDialog();
		}
		super.onStop();
	}

	/** 修改账号密码 */
	public void ActionUpdateUserPwd() {
		// Needs the loaded detail because the dialog text shows its username.
		if (accounDetail == null) {
			return;
		}
		actionState = 0;
		CustomDialog.Builder builder = showAlertDialog(R.string.dialog_pwd_title,
				R.layout.dialog_updatepwd_layout, "修改", null, 0);
		// Stored in the field because the confirm handler reads the input fields through
		// dialogView when clicked.
		dialogView = builder.DialogView();
		TextView waringText = (TextView) dialogView
				.findViewById(R.id.title_warning);
		// The username fills both placeholders of the message.
		waringText.setText(getString(R.string.dialog_pwd_info,
				accounDetail.getUsername(), accounDetail.getUsername()));

		builder.create().show();
	}

	/** 更新用户信息 */
	public void ActionUpdateUserInfo() {
		actionState = 1;
		CustomDialog.Builder builder = showAlertDialog(R.string.dialog_title_beiz,
				R.layout.dialog_updateusername_layout, "修改", null, 1);
		dialogView = builder.DialogView();
		eusername = (EditText) dialogView.findViewById(R.id.dialog_input_username);
		ebeiz = (EditText) dialogView.findViewById(R.id.dialog_input_beiz);
		ecellphone = (EditText) dialogView.findViewById(R.id.dialog_input_cellphone);
		etelephone = (EditText) dialogView.findViewById(R.id.dialog_input_telephone);
		eaddress = (EditText) dialogView.findViewById(R.id.dialog_input_address);
		tis_waring = (TextView) dialogView.findViewById(R.id.dialog_tishi);
		// Prefills from the displayed TextViews, not from accounDetail, so values saved by an
		// earlier update in this session appear too.
		if (accounDetail != null) {
			eusername.setText(user_name.getText().toString());
			eusername.setSelection(user_name.getText().toString().length());
			ebeiz.setText(user_beiz.getText().toString());
			ecellphone.setText(user_cellphone.getText().toString());
			etelephone.setText(user_telephone.getText().toString());
			eaddress.setText(user_address.getText().toString());

			TextView ewaring = (TextView) dialogView
					.findViewById(R.id.title_warning);
			ewaring.setText(getString(R.string.dialog_userinfo_ts,
					accounDetail.getUsername()));
		}
		// Validates live only when exactly 11 characters are present; a valid number clears the
		// warning. Any exception in the check is ignored.
		ecellphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				try {
					// Shorter or longer input leaves the warning unchanged; the confirm handler
					// checks the number again regardless.
					if (temp.length() == 11) {
						if (!SystemUtils.isCellPhone(ecellphone.getText()
								.toString())) {
							tis_waring
									.setText(R.string.intput_phone_waring);
						} else {
							tis_waring.setText("");
						}
					}
				} catch (Exception e) {
				}
			}
		});
		eusername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Strips what stringFilter rejects as the user types. The nested setText fires
				// this watcher again, which stops once the text passes the filter unchanged.
				String editable = eusername.getText().toString();
				String str = SystemUtils.stringFilter(editable.toString());
				// The cursor moves to the end after replacement, because setText would otherwise
				// leave it at the start.
				if (!editable.equals(str)) {
					eusername.setText(str);
					eusername.setSelection(str.length()); // 设置新的光标所在位置
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {

			}
		});
		// Applies the same filter-and-reset step to the remark field.
		ebeiz.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String editable = ebeiz.getText().toString();
				String str = SystemUtils.stringFilter(editable.toString());
				if (!editable.equals(str)) {
					ebeiz.setText(str);
					ebeiz.setSelection(str.length()); // 设置新的光标所在位置
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {

			}
		});
		builder.create().show();

	}

	/** 修改用户状态 */
	public void ActionUpdateUserStates() {
		actionState = 2;
		CustomDialog.Builder builder = showAlertDialog(R.string.dialog_title_states,
				R.layout.dialog_accountstate_layout, "修改", null, 2);
		dialogView = builder.DialogView();
		// The dialog is shown before the radio group is looked up; a selection sets stateStr for
		// the confirm handler to read.
		builder.create().show();

		RadioGroup radiogroup = (RadioGroup) dialogView
				.findViewById(R.id.radioGroup);

		// stateStr is a field kept across dialogs, so confirming without touching the group reuses
		// the last choice, or "正常" at first.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) dialogView
						.findViewById(radioButtonId);
				// The button label itself becomes the state; it must equal one of the state
				// entries for cases 2 and 6 to set accstate.
				stateStr = rb.getText().toString();
			}
		});

	}

	/** 修改上级账号 */
	public void ActionUpdateUserUp() {
		if (accounDetail == null) {
			return;
		}
		actionState = 3;
		// Shows the account and its current parent from the detail. Confirming opens the parent
		// picker rather than sending a request.
		CustomDialog.Builder builder = showAlertDialog(R.string.title_alert,
				R.layout.dialog_prompt_layout, "修改", null, 3);
		dialogView = builder.DialogView();
		dialogView.findViewById(R.id.tis_text).setVisibility(View.GONE);
		TextView curtext = (TextView) dialogView.findViewById(R.id.account_text);
		curtext.setText(getString(R.string.dialog_account_text,
				accounDetail.getUsername(), accounDetail.getTrue_name()));
		TextView text = (TextView) dialogView.findViewById(R.id.reaccount_text);
		text.setText(getString(R.string.dialog_upaccount_text,
				accounDetail.getP_username(), accounDetail.getP_truename()));
		TextView tstring = (TextView) dialogView.findViewById(R.id.shoum_text);
		tstring.setText(getString(R.string.dialog_updata_upaccount,
				accounDetail.getP_truename()));
		builder.create().show();
	}

	/** 修改上级账号
	 * 返回的值 */
	public void ActionUpdateUserReturn() {
		// Called from onActivityResult after a parent is picked; it shows the picked name and true
		// name, and confirming sends "&pid=" with return_accid.
		actionState = 4;
		CustomDialog.Builder builder = showAlertDialog(R.string.title_alert,
				R.layout.dialog_prompt_layout, "修改", null, 4);
		dialogView = builder.DialogView();

		TextView curtext = (TextView) dialogView.findViewById(R.id.account_text);
		curtext.setText(getString(R.string.dialog_account_text,
				accounDetail.getUsername(), accounDetail.getTrue_name()));
		TextView text = (TextView) dialogView.findViewById(R.id.reaccount_text);
		text.setText(getString(R.string.dialog_upaccount_text, return_accname,
				return_truename));
		TextView tstring = (TextView) dialogView.findViewById(R.id.shoum_text);
		tstring.setText(getString(R.string.dialog_updata_text, return_accname,
				return_truename));
		builder.create().show();
	}

	/** 确认修改账号状态 */
	public void ActionCheckLogoff(int tisId, int State) {
		// Used for the deactivation confirmation (state 6) and the network warning (state 7); only
		// the message line stays visible.
		actionState = State;
		CustomDialog.Builder builder = showAlertDialog(R.string.title_alert,
				R.layout.dialog_prompt_layout, "确定", null, State);
		dialogView = builder.DialogView();
		dialogView.findViewById(R.id.account_text).setVisibility(View.GONE);
		dialogView.findViewById(R.id.tis_text).setVisibility(View.GONE);
		dialogView.findViewById(R.id.reaccount_text).setVisibility(View.GONE);
		TextView tstring = (TextView) dialogView.findViewById(R.id.shoum_text);
		tstring.setText(tisId);
		builder.create().show();
	}

	public void showAccountInfo(AccountDetailResult info) {

		accountID.setText(info.getUsername());
		accountpwd.setText("******");
		user_name.setText(info.getTrue_name());
		user_beiz.setText(info.getRemark());

		user_cellphone.setText((info.getCellphone() == null) ? "" : info
				.getCellphone());
		user_telephone.setText((info.getTelephone() == null) ? "" : info
				.getTelephone());
		user_address.setText((info.getAddress() == null) ? "" : info
				.getAddress());
		// Assumes the server status is 0 or 1, since it directly indexes the two-element state
		// array.
		user_status.setText(state[info.getStatus()]);
		user_role.setText(info.getRole_name());

		bt_user_webdian.setVisibility(View.VISIBLE);
		user_webdian.setText(info.getNetwork_name());

		up_account.setText(getString(R.string.webinfo_man_text,
				info.getP_username(), info.getP_truename()));

		// Concatenating with "" turns the numeric child count into the displayed text.
		down_account.setText("" + info.getChildren_count());

	}

	@Override
	public void onEventRunEnd(Event event) {
		// The loaded detail becomes the source for the later dialogs and for the deactivation
		// check on children_count.
		if (event.getEventCode() == EventCode.MSG_AccountDetail) {

			accounDetail = accountDetailData.getAccounDetail();
			showAccountInfo(accounDetail);
		} else if (event.getEventCode() == EventCode.HTTPPUT_FIVE_CREATE_SALES) {
			// Reply to the network edit posted in onActivityResult; the superclass handles the
			// event first, then the message is parsed.
			super.onEventRunEnd(event);
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {

				BaseNetEntity myEntity = SystemUtils.jsonToObject(
						myEvent.getStrHttpResult(), BaseNetEntity.class);
				if (myEntity != null) {
					// Code 504 shows only the message through toastManager; other codes append the
					// field name, or nothing when it is null.
					if(myEntity.getMsgCode() == 504){
						toastManager.show(myEntity.getMessage());
					}else{
						String titleString = myEntity.getField() == null ? "" : myEntity
								.getField();
						showToast(myEntity.getMessage() + titleString);
					}

					return;
				}
			}
		} else if(event.getEventCode() == EventCode.MSG_UpdataInfo){
			Log.v(TAG, "---------------MSG_UpdataInfo------------");
			// The update succeeded: each actionState refreshes only the views its dialog changed,
			// using the values saved before sending.
			if (actionState == 0) {
				// For the own-account page the new hash replaces the stored password, keeping
				// saved credentials in line with the server.
				if (pageId.equals("0") && !pwdMd5.isEmpty()) {
					SharedPreferences settings = BaseApplication
							.getDefaultSharedPreferences();
					SharedPreferences.Editor ed = settings.edit();
					ed.putString("userPassword", pwdMd5);
					ed.commit();
				}
			} else if (actionState == 1) {
				user_name.setText(susername);
				user_beiz.setText(sbeiz);
				user_cellphone.setText(scellphone);
				user_telephone.setText(stelephone);
				user_address.setText(saddress);
			} else if (actionState == 3) {
				up_account.setText(getString(R.string.webinfo_man_text,
						return_accname, return_truename));
			} else if (actionState == 4) {
				up_account.setText(getString(R.string.webinfo_man_text,
						return_accname, return_truename));
			} else if (actionState == 5) {
				user_webdian.setText(return_webname);
			} else if (actionState == 6) {

				// After deactivation, an administrator with networks assigned gets a notice dialog
				// (state 7) instead of leaving; any other account closes the screen with
				// RESULT_OK.
				if (accountDetailData.isHaveWebnameFlag()
						&& user_role.getText().toString().equals("管理员")) {
					// 管理员已经分配网点，给出提示
					ActionCheckLogoff(R.string.dialog_hasweb_ts, 7);
				} else {
					Intent intent = new Intent();
					FiveAccountInfoActivity.this.setResult(RESULT_OK, intent);
					FiveAccountInfoActivity.this.finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The update sends the current detail fields with empty strings for missing values, plus
		// the returned network id; actionState 5 makes the success handler show the new network
		// name.
		if (requestCode == REQUEST_WEB && resultCode == Activity.RESULT_OK) {

			actionState = 5;
			return_webid = Integer.parseInt(data.getStringExtra("return_id"));
			return_webname = data.getStringExtra("return_name");

			String url = "";
			String trueName = accounDetail.getTrue_name();
			if (TextUtils.isEmpty(trueName)) {
				trueName = "";
			}
			url += "&true_name=" + trueName;

			String remark = accounDetail.getRemark();
			if (TextUtils.isEmpty(remark)) {
				remark = "";
			}
			url += "&remark=" + remark;

			String cellphone = accounDetail.getCellphone();
			if (TextUtils.isEmpty(cellphone)) {
				cellphone = "";
			}
			url += "&cellphone=" + cellphone;

			String telephone = accounDetail.getTelephone();
			if (TextUtils.isEmpty(telephone)) {
				telephone = "";
			}
			url += "&telephone=" + telephone;

			String address = accounDetail.getAddress();
			if (TextUtils.isEmpty(address)) {
				address = "";
			}
			url += "&address=" + address;

			url += "&network_id=" + return_webid;
			url = getUrlData(url);
			accountDetailData.setPostMessageFlag(true);
			accountDetailData.postHttpMessage(url, EventCode.HTTPPUT_UserUpdata);
			Log.v(TAG, "--------------return_webid =" + return_webid
					+ "    return_webname =" + return_webname);

		} else if (requestCode == REQUEST_ACC
				&& resultCode == Activity.RESULT_OK) {
			// return_id arrives as a string and is parsed to an int; the name fields are kept for
			// the confirmation dialog and for the success refresh.
			return_accid = Integer.parseInt(data.getStringExtra("return_id"));
			return_accname = data.getStringExtra("return_name");
			return_truename = data.getStringExtra("return_truename");
			ActionUpdateUserReturn();
			Log.v(TAG, "--------------return_accid =" + return_accid
					+ "     return_accname =" + return_accname + "    "
					+ return_truename);

		}else if(requestCode == RQUEST_EDIT_NETWORK&& resultCode == Activity.RESULT_OK) {
			  // The account id and encoded true name fill the format placeholders of the network
			  // update URL.
			  String url  = String.format(NETurl.URL_FIVE_UPDATE_ACCOUNT_NETWORK, accountId,encodeUTF(accounDetail.getTrue_name()));
			  String networkIds = intlistToString(data.getIntegerArrayListExtra("selectIds"));
			  String networkNames = strlistToString(data.getStringArrayListExtra("selectNames"));
			  Debug.log("networkNames"+networkNames);
			  Debug.log("networkIds"+networkIds);
			  // Ids and names are joined with "^". With no selection the id string is empty or
			  // null and the networks parameters are left out.
			  if(!TextUtils.isEmpty(networkIds)){
				  url +="&networks="+encodeUTF(networkIds)+"&networksName="+encodeUTF(networkNames);
			  }
			  
			  // The result comes back in onEventRunEnd under HTTPPUT_FIVE_CREATE_SALES, which is
			  // why the listener is registered before the event is posted.
			  showProgressDialog(null, R.string.loadding);
			  AndroidEventManager.getInstance().addEventListener(
						EventCode.HTTPPUT_FIVE_CREATE_SALES, this, true);
			  AndroidEventManager.getInstance().postEvent(
						EventCode.HTTPPUT_FIVE_CREATE_SALES, 0,
						new Object[] { url });
				
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Joins integers with "^" and no trailing separator: [3, 7, 12] gives "3^7^12", an empty list
	 * gives "", and null gives null.
	 */
	private String intlistToString(List<Integer> intList) {
		if(intList == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean flag = false;
		// The flag skips the separator before the first element only.
		for(int value : intList) {
			if(flag) {
				result.append("^");
			} else {
				flag = true;
			}
			result.append(value);
		}
		return result.toString();
	}
	
	/**
	 * Joins strings the same way as intlistToString so that names line up with ids by position.
	 */
	private String strlistToString(List<String> stringList) {
		if(stringList == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean flag = false;
		for(String value : stringList) {
			if(flag) {
				result.append("^");
			} else {
				flag = true;
			}
			result.append(value);
		}
		return result.toString();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Turns off the shared navigation bar because the layout has its own back button.
		ba.setHasNavigationBar(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the back button in the layout: it sets RESULT_OK and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			FiveAccountInfoActivity.this.setResult(RESULT_OK, intent);
			FiveAccountInfoActivity.this.finish();
			return true;
		} else {
			// Other keys return false without calling the superclass handler.
			return false;
		}
	}
}
