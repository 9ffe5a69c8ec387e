/*
 * Shows one sales outlet's details and lets the user edit them before sending a single update
 * request. onCreate fetches the outlet and the list of outlet types through two GetHttpListData
 * helpers, and onEventRunEnd fills the screen through showAccountInfo once the outlet arrives.
 * Each edit button either opens a CustomDialog built by showAlertDialog, whose positive handler
 * branches on actionState, or starts another activity whose answer comes back through
 * onActivityResult. Edits live in the on-screen TextViews and in fields such as return_areaid,
 * return_accid, webTypeId, webStateId and selectRegionLevel. The submit button reads all of them
 * back to build the update URL.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.GetHttpListData;
import com.dortevio.cd.sales.client.manage.entity.net.NetWorkTypeResult;
import com.dortevio.cd.sales.client.manage.entity.net.NetworkInfoResult;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client.widget.CustomDialog;
import com.dortevio.cd.sales.client2.company.WebTaskActivity;
import com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.io.Serializable;
import java.util.List;

public class WebInfoActivity extends BaseActivity implements EventManager.OnEventListener{

	private static final String TAG = "AccountInfoActivity";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
	 * edit the returned data replaces.
	 */
	private static final int REQUEST_ACC = 0; //请求帐号列表
	private static final int REQUEST_WEB = 1; //点击所属区域
	private static final int REQUEST_NETWORK_REGION_LEVEL = 2; //点击行政区划等级
	protected static final int REQUEST_CODE_TASK = 3;
	/**
	 * Status labels indexed by the server status id 0, 1 and 2. showAccountInfo and the status
	 * dialog both index this array directly, so a status outside 0 to 2 raises
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] state ={"注销","正常","审核中"};
	private TextView webname,weblinemane,webcellphone,
					 webtelephone,webtype,webstates,webmain,webareaname,webaddress,webbus;
	private TextView tis_waring;		//信息更新界面的提示初始化
	private EditText ewebname,username,cell_phone,tele_phone,eaddress,ebus;
	/**
	 * stateStr holds the text of the radio button last checked in the status dialog. It starts as
	 * the 正常 label, so confirming without a pick keeps status 1.
	 */
	private String swebname,susername,scellphone,stelephone,sstates,saddress,sbus,stateStr = "正常";
	/**
	 * actionState selects the branch in showAlertDialog's positive handler: 0 name, 1 contact, 2
	 * status, 3 address, 4 route. The values 5 to 8 only record which picker ran last and match no
	 * branch.
	 */
	private int actionState;
	private Button bt_webname,bt_webinfo,bt_webarea,bt_address,bt_bus,bt_states,bt_webtype,bt_main;
	private ImageButton bt_back;
	private String webId;//网点id
	/**
	 * netWorkData loads the outlet and later sends the update; netWorkTypeData only loads the type
	 * list.
	 */
	private GetHttpListData  netWorkData,netWorkTypeData;
	private NetworkInfoResult netWorkInfo;
	private List<NetWorkTypeResult> webWorkTypeList;
	private View dialogView;
	private RadioGroup radiogroup;
	private RelativeLayout layout;
	/**
	 * pid is also sent as userid in the update URL and passed to both AreaListActivity pickers.
	 */
	private String areaid,pid;//pid为终端负责人列表需要的查询角色
	private String return_webname,return_accname,return_accid;
	private String return_truename;
	private int return_cityid;
	private int return_proid;
	/**
	 * return_areaid is the area id sent on submit. It starts from the loaded outlet and is
	 * replaced by the area picker's result.
	 */
	private int return_areaid;
	/**
	 * webTypeId and webStateId hold the ids that go into type_id and status on submit.
	 */
	private int webTypeId;
	private String webTypeName;
	private int webStateId;
    private Button webTaskBtn;
    private TextView webTaskTv;

	/**
	 * Also rebuilt from the loaded outlet in showAccountInfo, so submit passes its level check
	 * without a new pick.
	 */
	private SalesTypeRep.SaleType selectRegionLevel;  //行政区划等级
	private Button bt_region_level; //行政区划等级
	private TextView submit_btn_tv; //确认修改网点
	private TextView webRegionLevel;
	/**
	 * Builds the shared edit dialog. The positive handler reads the EditText and tis_waring fields
	 * that the calling ActionUpdate method assigns after this returns, so those fields must be set
	 * before the dialog is shown. On a validation failure it writes a message into tis_waring and
	 * returns without calling dismiss.
	 */
	public CustomDialog.Builder showAlertDialog(int title,int view,String btSure,String btFalse,final int actionState) {
		CustomDialog.Builder	builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		builder.initDialog(view);
		builder.setPositiveButton(btSure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(0 == actionState){
						    swebname = ewebname.getText().toString();
						    if(swebname.isEmpty()){
						    	tis_waring.setText(R.string.input_stipple_webname);
						    	return ;
						    }
							webname.setText(swebname);

						}else if(1 == actionState){
						    susername = username.getText().toString();
						    if(susername.isEmpty()){
						    	tis_waring.setText(R.string.input_stipple_webline);
						    	return ;
						    }
							// The contact name is copied to the screen before the phone checks, so
							// a rejected phone still leaves the new name shown.
							weblinemane.setText(susername);

						    if(cell_phone.getText().toString().isEmpty()){
						    	tis_waring.setText(R.string.input_stipple_webcell);
						    	return ;
						    }
						    if(!SystemUtils.isCellPhone(cell_phone.getText().toString())){
						    	tis_waring.setText(R.string.intput_phone_waring);
						    	return ;
						    }
						    scellphone = cell_phone.getText().toString();
						    webcellphone.setText(scellphone);

						    // The landline is optional: an empty input clears it; otherwise it
						    // must pass isFixedPhone.
						    if(tele_phone.getText().toString().isEmpty()){
						    	stelephone = "";

						    }else{
							   if(!SystemUtils.isFixedPhone(tele_phone.getText().toString())){
							    	tis_waring.setText(R.string.input_fixedphone);
							    	return ;
							    }
							    stelephone = tele_phone.getText().toString();
						    }

						    webtelephone.setText(stelephone);
						}else if(2 == actionState){
							// A 注销 pick sets status 0. A 正常 pick sets 1 and closes at once without
							// touching the label or the keyboard. Any other label leaves
							// webStateId as it was and shows that state's label again.
							if(stateStr.equals(state[0])){
								webStateId =0 ;
							}else if(stateStr.equals(state[1])){
								webStateId =1 ;
								dialog.dismiss();
								return;
							}

						    sstates = state[webStateId];
							webstates.setText(sstates);
						}else if(3 == actionState){
						    saddress = eaddress.getText().toString();
						    if(saddress.isEmpty()){
						    	tis_waring.setText(R.string.input_stipple_webaddress);
						    	return ;
						    }
							webaddress.setText(saddress);

						}else if(4 == actionState){
						    sbus = ebus.getText().toString();
						    if(sbus.isEmpty()){
						    	tis_waring.setText(R.string.input_stipple_webbus);
						    	return ;
						    }
							webbus.setText(sbus);

						}
						dialog.dismiss();
						hideInputMethod();
					}

				});

		builder.setNegativeButton(btFalse,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		return builder;
	}
	/**
	 * Toggles the soft keyboard; with HIDE_NOT_ALWAYS, a keyboard shown with SHOW_FORCED is left
	 * up.
	 */
	protected void hideInputKeyboad() {
		// hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Binds the views and wires every button. The listeners read fields such as netWorkInfo and
	 * webWorkTypeList that only the network callbacks fill later.
	 */
	private void initLayout(){
		webareaname =(TextView)findViewById(R.id.webareaname);
		webname =(TextView)findViewById(R.id.webname);
		webaddress =(TextView)findViewById(R.id.webaddress);
		webbus =(TextView)findViewById(R.id.webbus);

		weblinemane =(TextView)findViewById(R.id.weblinemane);
		webcellphone =(TextView)findViewById(R.id.webcellphone);
		webtelephone =(TextView)findViewById(R.id.webtelephone);
		webtype =(TextView)findViewById(R.id.webtype);
		webstates =(TextView)findViewById(R.id.webstates);
		webmain =(TextView)findViewById(R.id.webmain);
		webTaskTv = (TextView)findViewById(R.id.web_task_tv);
		webRegionLevel = (TextView)findViewById(R.id.web_region_level);
		bt_back =(ImageButton)findViewById(R.id.bt_back);
		bt_webname =(Button)findViewById(R.id.bt_webname);
		bt_webarea =(Button)findViewById(R.id.bt_webarea);
		bt_address =(Button)findViewById(R.id.bt_address);
		bt_bus =(Button)findViewById(R.id.bt_bus);
		bt_webinfo =(Button)findViewById(R.id.bt_webinfo);
		bt_webtype =(Button)findViewById(R.id.bt_webtype);
		bt_states =(Button)findViewById(R.id.bt_states);
		bt_main =(Button)findViewById(R.id.bt_main);
		bt_region_level = (Button)findViewById(R.id.bt_region_level);
		webTaskBtn = (Button)findViewById(R.id.web_task_bt);
		submit_btn_tv = (TextView)findViewById(R.id.submit_btn_tv);
		// Submit checks the required labels in order and stops at the first empty one with a
		// toast, so only one missing field is reported at a time.
		submit_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(netWorkInfo == null){
					toastManager.show("网点信息为空");
					return;
				}
				// The update is sent as a query string: id and userid first, then the optional
				// telephone, then the rest. Name, address, route and contact go through
				// SystemUtils.getUTF8; phone numbers, ids and the level name are appended as they
				// are.
				String urldata = NETurl.URL_ModeNetwork+"id="+netWorkInfo.getId().toString()+"&userid="+pid;

				String webNameStr = webname.getText().toString().trim();
				if(TextUtils.isEmpty(webNameStr)){
					toastManager.show("网点名称必填");
					return;
				}
				String webArealStr = webareaname.getText().toString().trim();
				if(TextUtils.isEmpty(webArealStr)){
					toastManager.show("网点所属区域必填");
					return;
				}
				String webAdressStr = webaddress.getText().toString().trim();
				if(TextUtils.isEmpty(webAdressStr)){
					toastManager.show("街道地址必填");
					return;
				}
				String weBusStr = webbus.getText().toString().trim();
				if(TextUtils.isEmpty(weBusStr)){
					toastManager.show("交通路线必填");
					return;
				}
				String weContactStr = weblinemane.getText().toString().trim();
				if(TextUtils.isEmpty(weContactStr)){
					toastManager.show("联系人必填");
					return;
				}
				String weCellphoneStr = webcellphone.getText().toString().trim();
				if(TextUtils.isEmpty(weCellphoneStr)){
					toastManager.show("手机号码必填");
					return;
				}
				String weTelephoneStr = webtelephone.getText().toString().trim();
				//座机不是必填
				if(!TextUtils.isEmpty(weTelephoneStr)){
					urldata+="&telephone="+weTelephoneStr;
				}
				// The empty if-branch is the accepted case; a null level or an empty level name
				// stops the submit.
				if(selectRegionLevel!=null&&!TextUtils.isEmpty(selectRegionLevel.name)){
				}else{
					toastManager.show("请选择网点行政区划等级");
					return;
				}
				urldata+="&name="+SystemUtils.getUTF8(webNameStr)+"&areaid="+return_areaid+"&address="+SystemUtils.getUTF8(webAdressStr)+"&bus_route="+SystemUtils.getUTF8(weBusStr)+
						"&contact="+SystemUtils.getUTF8(weContactStr)+"&cellphone="+weCellphoneStr+"&adminid="+return_accid+"&type_id="+webTypeId
								+"&status="+webStateId+"&networkLevel="+selectRegionLevel.id+"&networkLevelName="+selectRegionLevel.name;
				// onEventRunEnd closes the screen when an MSG_UpdataInfo event arrives.
				netWorkData.setPostMessageFlag(true);
				netWorkData.postHttpMessage(urldata, EventCode.HTTPPUT_ModNetwork);

			}
		});
		// Fetches the region level list through the event manager instead of a GetHttpListData
		// helper.
		bt_region_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = NETurl.URL_NETWORK_GET_REGION_LEVEL;
				// The listener is registered before posting, so onEventRunEnd receives the
				// HTTPPUT_NETWORK_GET_REGION_LEVEL result.
				AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_NETWORK_GET_REGION_LEVEL,WebInfoActivity.this,true);
				AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_NETWORK_GET_REGION_LEVEL, 0, url);
			}
		});

		// Back asks for confirmation first. Giving up returns RESULT_OK with an empty intent and
		// drops all unsent edits.
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DefDialog defDialog = new DefDialog(getBContext(), "是否确认放弃本次修改",false);
				defDialog.setRightBtn("放弃", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent();
				    	setResult(RESULT_OK, intent);
						finish();
						defDialog.dismiss();
					}
				});
				defDialog.show();
			}
		});
		bt_webname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUpdateWebName();
			}
		});
		bt_webinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUpdateWebInfo();
			}
		});
		// Status can only be changed while it is 1; in the other states a toast is shown instead
		// of the dialog.
		bt_states.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(webStateId != 1){
					toastManager.show("网点注销审核中");
					return ;
				}
				ActionUpdateWebStates();
			}
		});
		bt_webarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUpdateWebArea();
			}
		});
		bt_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUpdateWebAddress();
			}
		});
		bt_bus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUpdateWebBus();
			}
		});
		bt_webtype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUpdateWebType();
			}
		});
		bt_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUpdateWebMan();
			}
		});

		// Opens the task screen for this outlet, with typeid widened to long for the extra. The
		// chosen task comes back under REQUEST_CODE_TASK.
		webTaskBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(netWorkInfo == null){
					toastManager.show("网点信息为空");
					return;
				}
				Intent intent = new Intent(getBContext(),WebTaskActivity.class);
				intent.putExtra("id",netWorkInfo.id);
				intent.putExtra("typeId",(long)netWorkInfo.typeid);
				intent.putExtra("pid",netWorkInfo.company_id);
				startActivityForResult(intent,REQUEST_CODE_TASK);
			}
		});

	}

	/**
	 * Opens the name dialog, prefilled from the current label once the outlet has loaded.
	 * Characters that stringFilter_Exx changes are replaced as the user types.
	 */
	public void ActionUpdateWebName(){
		 actionState = 0;
		 CustomDialog.Builder builder = showAlertDialog(R.string.dialog_title_webname, R.layout.dialog_input_layout,"修改",
				null,actionState);
		 dialogView = builder.DialogView();
		 ewebname = (EditText)dialogView.findViewById(R.id.dialog_input_text);
		 ewebname.setHeight(50);
	     ewebname.setSingleLine(true);
	     ewebname.setInputType(InputType.TYPE_CLASS_TEXT);
		 ewebname.setMinLines(1);
	    	ewebname.setMaxLines(2);
		 tis_waring = (TextView)dialogView.findViewById(R.id.dialog_tishi);

		if(netWorkInfo != null){
			ewebname.setText(webname.getText().toString());
			ewebname.setSelection(webname.getText().toString().length());
		}
		ewebname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = ewebname.getText().toString();
				String tmp = SystemUtils.stringFilter_Exx(temp.toString());

				// setText calls this watcher again; the cycle ends once the filter returns the
				// text unchanged. The cursor is moved to the end because setText puts it back at
				// the start.
				if (!temp.equals(tmp)) {
					ewebname.setText(tmp);
					ewebname.setSelection(tmp.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});
		builder.create().show();
	}
	/**
	 * Opens one dialog for contact, mobile and landline, with the layout's other inputs hidden.
	 * All three inputs are prefilled from the screen once the outlet has loaded.
	 */
	public void ActionUpdateWebInfo(){
		actionState = 1;
		CustomDialog.Builder builder = showAlertDialog(R.string.dialog_title_webline, R.layout.dialog_updateusername_layout,"修改",null,
				actionState);
		dialogView = builder.DialogView();
		dialogView.findViewById(R.id.title_warning).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_input_beiz).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_input_address).setVisibility(View.GONE);

		username = (EditText)dialogView.findViewById(R.id.dialog_input_username);
	    cell_phone = (EditText)dialogView.findViewById(R.id.dialog_input_cellphone);
	    tele_phone = (EditText)dialogView.findViewById(R.id.dialog_input_telephone);
	    tis_waring = (TextView)dialogView.findViewById(R.id.dialog_tishi);

	    if(netWorkInfo != null){
	    	username.setHint(R.string.stipple_weblineman);
	    	username.setText(weblinemane.getText().toString());
	    	username.setSelection(weblinemane.getText().toString().length());
	    	cell_phone.setText(webcellphone.getText().toString());
	    	tele_phone.setText(webtelephone.getText().toString());
	    }
	    cell_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String temp = s.toString();
					// The mobile number is checked only at exactly 11 characters; a valid number
					// clears the warning, and any exception is ignored.
					if (temp.length() == 11) {
						if(!SystemUtils.isCellPhone(cell_phone.getText().toString())){
							tis_waring.setText(R.string.intput_phone_waring);
				    	}else{
				    		tis_waring.setText("");
				    	}
					}
				} catch (Exception e) {
				}


			}
		});

	    username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = username.getText().toString();
				String tmp = SystemUtils.stringFilter(temp.toString());

				if (!temp.equals(tmp)) {
					username.setText(tmp);
					username.setSelection(tmp.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});
		builder.create().show();
	}
	/**
	 * The dialog is shown before the listener is set. stateStr then follows the text of the
	 * checked radio button, which the positive handler compares against state.
	 */
	public void ActionUpdateWebStates(){

		actionState = 2;
		CustomDialog.Builder builder = this.showAlertDialog(R.string.dialog_title_webstates, R.layout.dialog_accountstate_layout, "修改","取消",
				actionState);
		dialogView = builder.DialogView();
		builder.create().show();
		RadioGroup myGroup = (RadioGroup)dialogView.findViewById(R.id.radioGroup);
		myGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int n=arg0.getCheckedRadioButtonId();
				RadioButton rb=(RadioButton) dialogView.findViewById(n);
				stateStr = rb.getText().toString();
			}
		});
	}
	/**
	 * Starts the area picker with type "3"; the chosen id string comes back under REQUEST_WEB.
	 */
	public void ActionUpdateWebArea(){
		 AreaListActivity.launch(this, "", pid, "3","修改所属区域",REQUEST_WEB);
	}
	/**
	 * Uses the same layout as the name edit, but the field is made taller and multi-line; no
	 * character filter is applied to the address.
	 */
	public void ActionUpdateWebAddress(){
		actionState = 3;
		CustomDialog.Builder builder = this.showAlertDialog(R.string.dialog_title_webaddress, R.layout.dialog_input_layout, "修改",null,
				actionState);
		dialogView = builder.DialogView();
		tis_waring = (TextView)dialogView.findViewById(R.id.dialog_tishi);

		eaddress = (EditText)dialogView.findViewById(R.id.dialog_input_text);
		eaddress.setHeight(120);
	    eaddress.setSingleLine(false);
	    eaddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    eaddress.setMinLines(6);
    	eaddress.setMaxLines(12);
		if(netWorkInfo != null){
			eaddress.setText(webaddress.getText().toString());
			eaddress.setSelection(webaddress.getText().toString().length());
		}
		builder.create().show();
	}
	/**
	 * Route dialog: multi-line like the address, with the same stringFilter_Exx filter as the
	 * name.
	 */
	public void ActionUpdateWebBus(){
		actionState = 4;
		CustomDialog.Builder builder = this.showAlertDialog(R.string.dialog_title_webbus, R.layout.dialog_input_layout, "修改",null,
				actionState);
		dialogView = builder.DialogView();
		tis_waring = (TextView)dialogView.findViewById(R.id.dialog_tishi);

		ebus = (EditText)dialogView.findViewById(R.id.dialog_input_text);

	    ebus.setHeight(100);
	    ebus.setSingleLine(false);
	    ebus.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    ebus.setMinLines(6);
    	ebus.setMaxLines(12);
		if(netWorkInfo != null){
			ebus.setText(webbus.getText().toString());
			ebus.setSelection(webbus.getText().toString().length());
		}
		ebus.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = ebus.getText().toString();
				String tmp = SystemUtils.stringFilter_Exx(temp.toString());

				if (!temp.equals(tmp)) {
					ebus.setText(tmp);
					ebus.setSelection(tmp.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});
		builder.create().show();
	}
	/**
	 * Needs the type list stored by onEventRunEnd. Before it arrives, or when it is empty, a toast
	 * asks the user to reopen the page.
	 */
	public void ActionUpdateWebType(){
		if(webWorkTypeList == null || webWorkTypeList.size()==0){
			toastManager.show(R.string.load_error_please_reopen_page);
			return;
		}else{
			actionState = 5;
			CustomDialog.Builder builder = this.showAlertDialog(R.string.dialog_title_webtype, R.layout.dialog_accountstate_layout, "修改",null,
					actionState);
			dialogView = builder.DialogView();
			builder.create().show();
			layout = (RelativeLayout)dialogView.findViewById(R.id.body_layout);
			// The layout's own radio buttons are replaced with one per loaded type. The one whose
			// id equals webTypeId starts checked.
			layout.removeAllViews();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			lp.topMargin=10;
			radiogroup = new RadioGroup(this);
			if(webWorkTypeList != null){
				for(int i=0;i<webWorkTypeList.size();i++){
					RadioButton radio=new RadioButton(this);
					NetWorkTypeResult netWorkTypeResult = (NetWorkTypeResult)webWorkTypeList.get(i);
					String name = netWorkTypeResult.getName();
					radio.setText(name);
					if(webTypeId == netWorkTypeResult.getId()){
						radio.setChecked(true);
					}
					radiogroup.addView(radio);
				}
			}
			layout.addView(radiogroup, lp);
			// The selection is matched back by name, so with duplicate names the first match wins.
			// The type id and label change at once, and the positive button only closes the
			// dialog.
			radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					 //透過RadioGroup查找被選中的RadioButton
			        RadioButton radiobutton = (RadioButton) dialogView.findViewById(arg0
			                .getCheckedRadioButtonId());
			       //找到选中项对应的网点类型并显示
			       for(int i=0;i<webWorkTypeList.size();i++){
			    	   if(((NetWorkTypeResult)webWorkTypeList.get(i)).getName().equals(radiobutton.getText().toString())){
			    		   webTypeId = ((NetWorkTypeResult)webWorkTypeList.get(i)).getId();
			    		   webTypeName = ((NetWorkTypeResult)webWorkTypeList.get(i)).getName();
			    		   break;
			    	   }
			       }
			       webtype.setText(webTypeName);
				}
			});
		}
	}
	/**
	 * Closes any progress dialog from the two loaders, then starts the picker with type "2". The
	 * chosen person comes back under REQUEST_ACC, and their id is later sent as adminid.
	 */
	public void ActionUpdateWebMan(){
		if(netWorkData != null)
			netWorkData.dismissProgressDialog();
		if(netWorkTypeData != null)
			netWorkTypeData.dismissProgressDialog();
		AreaListActivity.launch(this, "", pid, "2","网点负责人",REQUEST_ACC);
	}
	/**
	 * Copies a loaded outlet into the labels and the edit fields. The area label joins the
	 * province, city and area names and skips a null province or city: province "P", no city and
	 * area "A" give "PA". A missing address, route, contact or phone becomes an empty string, so
	 * submit's required checks catch it.
	 */
	public void showAccountInfo(NetworkInfoResult ainfo){
		String webareaStr = null;
		 if(ainfo.getProvincename()==null){

		        if(ainfo.getCityname()==null){
		        	webareaStr = ainfo.getAreaname();
		        }else{
		        	webareaStr = ainfo.getCityname() + ainfo.getAreaname();
		        }
		    }else{
		    	webareaStr = ainfo.getProvincename() + (ainfo.getCityname()==null?"":ainfo.getCityname())+ ainfo.getAreaname();
		    }

		 webareaname.setText(webareaStr);
		webname.setText(ainfo.getName());
		return_areaid = ainfo.getAreaid();

		webaddress.setText(ainfo.getAddress()==null?"":ainfo.getAddress());

		webbus.setText(ainfo.getBusroute()==null?"":ainfo.getBusroute());

		weblinemane.setText(ainfo.getContact()==null?"":ainfo.getContact());
		webcellphone.setText(ainfo.getCellphone()==null?"":ainfo.getCellphone());
		webtelephone.setText(ainfo.getTelephone()==null?"":ainfo.getTelephone());
		webTypeId = ainfo.getTypeid();
		webTypeName = ainfo.getTypename();
		webtype.setText(ainfo.getTypename());
		// The status id indexes state directly, so it must be 0, 1 or 2.
		webstates.setText(state[ainfo.getStatus()]);
		webStateId = ainfo.getStatus();
		webmain.setText(ainfo.getAdminname());
		return_accid = String.valueOf(ainfo.getAdminid());
		webTaskTv.setText(ainfo.task);
		//设置网点等级
		webRegionLevel.setText(ainfo.networkLevelName);
		// The level is rebuilt from the outlet, so submit sees a selection even if the level
		// picker is never opened.
		selectRegionLevel = new SalesTypeRep.SaleType();
		selectRegionLevel.id = ainfo.networkLevel;
		selectRegionLevel.name = ainfo.networkLevelName;
	}
	/**
	 * Starts this screen with the outlet id and pid as string extras; id + "" turns a null id into
	 * the text "null".
	 */
	public static void launch(Activity activity, String id, String pid) {
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("webId", id + "");
		intent.putExtra("pid", pid);
		activity.startActivity(intent);
	}

	/**
	 * Views are bound before the extras are read and the two requests are posted. onEventRunEnd
	 * later reads the results from the same two helpers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_webinfo_layout);
		swebname = "";

		initLayout();
		Intent inten = getIntent();
		if (null != inten) {
			webId = inten.getStringExtra("webId");
			pid = inten.getStringExtra("pid");
		}
		String url = NETurl.URL_Network+"id="+webId;//网点
		netWorkData = new GetHttpListData(this,toastManager);
		netWorkTypeData =new GetHttpListData(this, toastManager);
		//自己加载网点url
		netWorkData.postHttpMessage(url, EventCode.HTTPPUT_GetNetwork);
		netWorkTypeData.postHttpMessage(NETurl.URL_NetworkType, EventCode.HTTPPUT_GetNetworkType,0);
	}



	  @Override
	    protected void onStop() {
		  // Only the outlet loader's progress dialog is closed when the screen stops.
		  if(netWorkData != null)
			  netWorkData.dismissProgressDialog();
		  super.onStop();
	    }

	/**
	 * Dispatches on the event code. An outlet event reads the result from netWorkData and stops
	 * with a toast if it is null. A type event stores the list used by the type dialog, and
	 * MSG_UpdataInfo closes the screen.
	 */
	@Override
	public void onEventRunEnd(Event e) {
		if (e.getEventCode() == EventCode.MSG_GetNetWork) {

			netWorkInfo = netWorkData.getNetworkinfo();

		    if(netWorkInfo == null){
		    	showToast("网点信息为空");
		    	return ;
		    }
			showAccountInfo(netWorkInfo);
			}  else if (e.getEventCode() == EventCode.MSG_GetNetworkType) {
			webWorkTypeList = netWorkTypeData.getNetworkTypeList();
			}else if(e.getEventCode() == EventCode.MSG_UpdataInfo){
				Log.v(TAG, "---------------MSG_UpdataInfo------------");
				finish();
			}
		// Region levels: only this branch passes the event to the superclass. The body is parsed
		// with Gson, and a parse failure or a null result shows the error toast. msgCode 302 with
		// data opens the level picker with the current selection and the list; any other code
		// shows the server message.
		if(e.getEventCode() == EventCode.HTTPPUT_NETWORK_GET_REGION_LEVEL){
			super.onEventRunEnd(e);
			HttpGetEvent myEvent = (HttpGetEvent)e;
			if(myEvent.isOk()){
				String strHttpResult = myEvent.getStrHttpResult();
				if(strHttpResult != null){
					com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep saleTypeGson;
					try{
						Gson gson = new Gson();
						saleTypeGson = gson.fromJson(strHttpResult, SalesTypeRep.class);
					}catch(Exception e2){
						saleTypeGson = null;
						showToast(this.getString(R.string.get_data_error));
						e2.printStackTrace();
					}
					if(saleTypeGson == null){
						showToast(this.getString(R.string.get_data_error));
						return ;
					}
					if(saleTypeGson.msgCode == 302 && saleTypeGson.data != null){
						Intent intent = new Intent(this, NetworkRegionLevelSelectActivity.class);
						intent.putExtra("selectSaleType",selectRegionLevel);
						intent.putExtra("saleTypeList", (Serializable)saleTypeGson.data);
						this.startActivityForResult(intent, REQUEST_NETWORK_REGION_LEVEL);
					}else{
						showToast(saleTypeGson.message);
					}
				}
			}
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are used. Each request code replaces one edit, and actionState
		// records which one.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_WEB) {
				actionState = 7;
				String return_webid = data.getStringExtra("return_id");
				return_webname = data.getStringExtra("return_name");
				// return_id holds up to three ids joined by "_". "11_22_0" gives province 11, city
				// 22 and area 0, so the area falls back to city 22; "11_0_0" falls back to
				// province 11. Slots beyond the parts given stay 0.
				String[] areaid = return_webid.split("_");

				int [] areaids= new int[3];
				for (int i = 0; i < areaid.length; i++)
					areaids[i] = Integer.parseInt(areaid[i]);
				return_proid =areaids[0];
				return_cityid =areaids[1];
				return_areaid=areaids[2];
				if(return_areaid==0){
					if(return_cityid==0)
						return_areaid=return_proid;
					else
						return_areaid=return_cityid;
				}
				webareaname.setText(return_webname);
				Log.v(TAG, "--------------id ="+return_webid + "    name ="+ return_webname);
			}else if(requestCode == REQUEST_ACC){
				actionState = 6;
			    return_accid = data.getStringExtra("return_id");
			    return_accname = data.getStringExtra("return_name");
			    return_truename = data.getStringExtra("return_truename");

			    webmain.setText(return_truename);
			}else if(requestCode == REQUEST_CODE_TASK){
				String task = data.getStringExtra("task");
				webTaskTv.setText(task);
				// The task is also stored on netWorkInfo, which was non-null when the task screen
				// was started.
				netWorkInfo.task = task;
			}else if(requestCode == REQUEST_NETWORK_REGION_LEVEL){
				// A null or nameless selection leaves the label unchanged but still overwrites
				// selectRegionLevel, so a later submit stops at the level check.
				selectRegionLevel = (SalesTypeRep.SaleType)data.getSerializableExtra("selectSaleType");
				actionState = 8;
				if(selectRegionLevel != null && !TextUtils.isEmpty(selectRegionLevel.name)){
					webRegionLevel.setText(selectRegionLevel.name);
				}

			}
		}
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		// Turns off the base class's navigation bar for this screen.
		super.onInitAttribute(ba);
		ba.setHasNavigationBar(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Hardware back skips the confirmation that bt_back shows: it returns RESULT_OK at once
		// and drops unsent edits. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent=new Intent();
	    	setResult(RESULT_OK, intent);
        	finish();
        	return true;

         }
        return false;

	}
}
