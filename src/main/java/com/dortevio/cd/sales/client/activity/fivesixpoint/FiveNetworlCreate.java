/*
 * Creates a new network point or edits an existing one, depending on the "pageType" intent extra.
 * In edit mode the form is pre-filled from the "networkInfo" extra. The form mixes free-text
 * fields with picker fields: the area comes from AreaListActivity, company and leader lists come
 * from HTTP events handled in onEventRunEnd, and status and cancel state come from fixed local
 * lists. Each picker stores an id in a field and shows a name in its EditText. On submit, postData
 * validates the form and fills the shared map. A background thread then posts the map to the
 * create or update URL, and parseCreateNetwork finishes the activity with RESULT_OK on code 301.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AreaListActivity;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.entity.GKeyValue;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokInfo;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GsonFiveAccountList;
import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.NetWorkTypeResult;
import com.dortevio.cd.sales.client.view.KeyValueSelectDialog;
import com.dortevio.cd.sales.client.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 五点教育新建or编辑网点类
 */
public class FiveNetworlCreate extends BaseActivity {
	private static final String							TAG				= "manageCreateStipple";
	private static final int REQUEST_ACC = 0;
	/**
	 * Request code for the area picker; the same value is matched in onActivityResult to accept
	 * the returned region.
	 */
	private static final int REQUEST_WEB = 1;
	/**新建网点输入框**/
	private EditText										input_webname, input_webare, input_webaddress, input_webbus,
			input_weblinkman, input_webmovephone, input_webfixphone, input_state, input_webleader,input_webdelete,input_company,input_school_name;
	/**提交按钮**/
	private Button											create_stipple_button;
	/**区域级别**/
	private int												webTypeId;
	/**二级分区ID**/
	private int												return_areaid;
	/**
	 * return_accname and return_accid are overwritten with the logged-in user in initLayout;
	 * return_webname receives the area's display name from the picker result.
	 */
	private String 											return_webname,return_accname,return_accid;
	/**
	 * Both stay 0 until an area is picked or an edited record is loaded; the company picker
	 * refuses to open while return_cityid is 0.
	 */
	private int												return_proid,return_cityid;
	
	/**
	 * Form parameters built by postData and posted by the submit thread; the map is reused and
	 * cleared at the start of each validation, so a failed attempt leaves no stale keys behind.
	 */
	private Map<String, String>								map				= null;

	private RadioGroup										radiogroup;
	private List<NetWorkTypeResult>							webWorkTypeList;
	private RelativeLayout layout;
	private String areaName,provincename,cityname;
	private int pageType = 0;//0新建 1编辑
	/**
	 * Record passed in through the "networkInfo" extra; it is read only in edit mode, and postData
	 * takes its id for the update request.
	 */
	GFiveNetwokInfo.FiveNetworkInfo networkInfo = null;
	/**
	 * These hold the ids behind the picker fields, set by the selection dialogs or copied from
	 * networkInfo. The EditTexts show only names, while postData submits these ids.
	 */
	private String companyId,salesId,networkStatus,isDeleteWeb;//可选选项
	public View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.five_create_network);
		setTopBarView(true, null, "新建网点", null, null);
		// 初始化view
		webTypeId = -1;
		// -1 marks "no area chosen"; postData rejects the form while it is still -1.
		return_areaid = -1;
		return_webname = "";
		return_accid = "";
		return_accname = "";
		// Must run after setContentView, since it looks up every view from the layout and may
		// replace the title set just above.
		initLayout();
	}

	/**
	 * Fetches a list through the event manager instead of a direct HTTP call; the response arrives
	 * later in onEventRunEnd, keyed by the same event code. Any exception is printed and
	 * swallowed, leaving the progress dialog shown.
	 */
	private void PostHttpMessage(String surl, int EventCode) {
		try {
			showProgressDialog(null, R.string.userlogining);
			// Turns the URL into platform-default bytes and decodes them as UTF-8; an ASCII-only
			// URL comes through unchanged.
			String netUrl = new String(surl.getBytes(), "utf-8");
			// The listener is registered before the event is posted, so the result is delivered to
			// this activity.
			AndroidEventManager.getInstance().addEventListener(EventCode, this, true);
			AndroidEventManager.getInstance().postEvent(EventCode, 0L, new Object[] { netUrl });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns the builder without showing it, so the caller can adjust it first; both buttons only
	 * dismiss the dialog.
	 */
	public CustomDialog.Builder showAlertDialog(int title, int customLatyoutId, String PositiveBtn, String NegativeBtn) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(getBContext());
		customBuilder.setTitle(title);
		customBuilder.initDialog(customLatyoutId);
		customBuilder.setPositiveButton(PositiveBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();

			}
		});
		customBuilder.setNegativeButton(NegativeBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		return customBuilder;
	}

	/** 初始化获取view **/
	public void initLayout() {
		
		// pageType defaults to 0 (create) when the extra is absent; networkInfo stays null in that
		// case.
		if(getIntent() != null){
			pageType = getIntent().getIntExtra("pageType",0);
			networkInfo = (GFiveNetwokInfo.FiveNetworkInfo) getIntent().getSerializableExtra("networkInfo");
		}
		// Replaces the empty strings set in onCreate with the logged-in user's name and id.
		return_accname = getGUser().userName;
		return_accid = String.valueOf(getGUser().userid);
		input_webname = (EditText) findViewById(R.id.input_webname);
		input_webare = (EditText) findViewById(R.id.input_webare);
		input_webaddress = (EditText) findViewById(R.id.input_webaddress);
		input_webbus = (EditText) findViewById(R.id.input_webbus);
		input_weblinkman = (EditText) findViewById(R.id.input_weblinkman);
		input_webmovephone = (EditText) findViewById(R.id.input_webmovephone);
		input_webfixphone = (EditText) findViewById(R.id.input_webfixphone);
		input_state = (EditText)findViewById(R.id.input_webnature);
		input_webleader = (EditText)findViewById(R.id.input_webleader);
		input_company = (EditText)findViewById(R.id.input_company);
		input_school_name = (EditText)findViewById(R.id.input_school_name);
		input_webdelete = (EditText)findViewById(R.id.input_webdelete);
		create_stipple_button = (Button) findViewById(R.id.create_stipple_button);
		
		// In edit mode the title, button label and visible fields change, and every id the form
		// needs is copied from networkInfo. This lets an unchanged form pass postData without
		// re-picking anything.
		if(pageType==1){
			setTopTitle("修改网点");
			create_stipple_button.setText("保存");
			((ViewGroup)input_webdelete.getParent()).setVisibility(View.VISIBLE);
			input_webdelete.setVisibility(View.VISIBLE);
			if(networkInfo != null){
				input_webname.setText(networkInfo.name);
				// Shows province, city and area names concatenated with no separator, e.g. a
				// province name followed directly by the city and area names.
				input_webare.setText(networkInfo.provincename+networkInfo.cityname+networkInfo.areaName);
				input_company.setText(networkInfo.companyname);
				input_webaddress.setText(networkInfo.address);
				input_webbus.setText(networkInfo.busRoute);
				input_weblinkman.setText(networkInfo.schoolHead);
				input_school_name.setText(networkInfo.schoolName);
				input_webmovephone.setText(networkInfo.schoolHeadCellphone);
				input_webfixphone.setText(networkInfo.schoolHeadTelephone);
				// networkStatus 1 and 2 match the ids 1 and 2 that showStateDialog assigns. Any
				// other value leaves the field blank, but its number is still copied into
				// networkStatus below.
				if(networkInfo.networkStatus==1){
					input_state.setText("已缴费");
				}
				if(networkInfo.networkStatus==2){
					input_state.setText("已开业");
				}
				input_webleader.setText(networkInfo.adminTrueName);
				// status 1 shows 正常 and anything else shows 注销, matching the 0 and 1 ids in
				// showSelectDeleteDialog.
				input_webdelete.setText((networkInfo.status == 1 ? "正常" :"注销"));
				
				return_areaid = networkInfo.areaId;
				return_proid = networkInfo.provinceid;
				return_cityid = networkInfo.cityid;
				
				// If accountId is a null reference, String.valueOf yields the text "null";
				// postData skips the leader fields when it sees that text.
				salesId = String.valueOf(networkInfo.accountId);
				companyId = String.valueOf(networkInfo.companyId);
				networkStatus = String.valueOf(networkInfo.networkStatus);
				isDeleteWeb = String.valueOf(networkInfo.status);
				provincename = networkInfo.provincename;
				cityname = networkInfo.cityname;
				areaName = networkInfo.areaName;
			}
		}

		// The focus listeners restore the normal background that postData swaps for a highlight
		// when a field fails validation.
		input_webname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当ediText失去焦点时，将背景设为白色
				if (!hasFocus) {
					input_webname.setBackgroundResource(R.drawable.shape_input_editor);
				}
			}
		});
		input_webaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当ediText失去焦点时，将背景设为白色
				if (!hasFocus) {
					input_webaddress.setBackgroundResource(R.drawable.shape_input_editor);
				}
			}
		});
		input_webbus.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当ediText失去焦点时，将背景设为白色
				if (!hasFocus) {
					input_webbus.setBackgroundResource(R.drawable.shape_input_editor);
				}
			}
		});
		input_weblinkman.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当ediText失去焦点时，将背景设为白色
				if (!hasFocus) {
					input_weblinkman.setBackgroundResource(R.drawable.shape_input_editor);
				}
			}
		});
		input_webmovephone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当ediText失去焦点时，将背景设为白色
				if (!hasFocus) {
					input_webmovephone.setBackgroundResource(R.drawable.shape_input_editor);
				}
			}
		});
		create_stipple_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// postData both validates and fills map; the request starts only when it returns
				// true, after the first failing field has shown its toast.
				if (postData()) {
					showProgressDialog(null, R.string.userlogining);
					new Thread(new Runnable() {
						public void run() {

							String url = NETurl.URL_FIVE_CREATE_NETWORK;
							if(pageType == 1){
								url = NETurl.URL_FIVE_UPDATE_NETWORK_INFO;
							}
							// The update URL is used when pageType is 1. doHttpPost runs on this
							// worker thread, and only a non-null result is parsed.
							final String result = doHttpPost(url, map);
							if (result != null) {

								// parseCreateNetwork shows toasts and may finish the activity, so
								// it is moved back to the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										parseCreateNetwork(result);
									}
								});
							}
						}
					}).start();

				}
			}
		});

		input_webare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissProgressDialog();
				// The chosen region comes back through onActivityResult under REQUEST_WEB as
				// underscore-joined ids and names.
				Intent intent = new Intent(getBContext(), AreaListActivity.class);
				intent.putExtra("adminUserId", String.valueOf(getGUser().userid));
				intent.putExtra("pageId", "3");
				intent.putExtra("title", "所属区域");
				startActivityForResult(intent, REQUEST_WEB);
			}
		});
		
		input_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showStateDialog();
			}
		});
		
		input_webdelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectDeleteDialog();
			}
		});
		
		input_company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The company list is fetched per city, so a city must be chosen first, either by
				// the area picker or by loading an edited record.
				if(return_cityid == 0){
					showToast("请先选择所在区域");
					return;
				}
				String url = String.format(NETurl.URL_FIVE_GET_GETCOMPANY_BY_CITY,return_cityid);
				PostHttpMessage(url, EventCode.HTTPPUT_FIVE_GET_COMPANY_BY_CITY);
			}
		});
		
		input_webleader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissProgressDialog();
				// The sales list is requested for the current user; the response opens
				// showSalesDialog from onEventRunEnd.
				String url = String.format(NETurl.URL_FIVE_GET_CREATE_NETWORK_SALES, getGUser().userid);
				PostHttpMessage(url, EventCode.HTTPPUT_FIVE_GET_CREATE_NETWORK_SALES);
			}
		});
		
		// 手机号码格式验证
		input_webmovephone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				try {
					String temp = edt.toString();
					// The format is checked only once exactly 11 characters are entered, so
					// shorter partial input raises no warning. postData repeats the check on
					// submit for every length.
					if (temp.length() == 11 && !SystemUtils.isCellPhone(input_webmovephone.getText().toString())) {
						toastManager.show(R.string.intput_phone_waring);
						return;
					}
				} catch (Exception e) {

				}
			}
		});

		// 过滤商店名称
		input_webname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rewriting the text inside onTextChanged re-enters this listener. The nested call
				// stops once filtering leaves the text unchanged. The cursor is then moved to the
				// end because setText resets it.
				String editable  = input_webname.getText().toString();
				String str = SystemUtils.stringFilter_Exx(editable.toString());
				if(!editable.equals(str)){
					input_webname.setText(str);
					//设置新的光标所在位置
					input_webname.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
			}
		});

		// 过滤联系人
		input_weblinkman.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable  = input_weblinkman.getText().toString();
				// Same re-entrant filtering as the name field, but with SystemUtils.stringFilter.
				String str = SystemUtils.stringFilter(editable.toString());
				if(!editable.equals(str)){
					input_weblinkman.setText(str);
					//设置新的光标所在位置
					input_weblinkman.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
			}
		});

	}

	/**
	 * Resets the nine free-text and picker fields shown here; it is called only just before the
	 * activity finishes after a successful submit.
	 */
	public void clearInput() {
		input_webname.setText("");
		input_webaddress.setText("");
		input_webbus.setText("");
		input_weblinkman.setText("");
		input_webmovephone.setText("");
		input_webfixphone.setText("");
		input_state.setText("");
		input_webleader.setText("");
		input_webare.setText("");
	}

	/** 提交 **/
	public boolean postData() {
		// Checks run in form order and return false at the first failure, so the map may be
		// half-filled then. The next call clears it first.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.clear();
		map.put("userid", String.valueOf(getGUser().userid));
		// 学习平台网点名称
		if (input_webname.getText().toString().isEmpty()) { 
			toastManager.show(R.string.input_stipple_webname);
			input_webname.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("name", input_webname.getText().toString()); 
		// 所属区域
		if (return_areaid == -1) {
			toastManager.show(R.string.input_stipple_webarea);
			return false;
		}
		map.put("areaId", String.valueOf(return_areaid));
		map.put("cityid", String.valueOf(return_cityid));
		map.put("provinceid", String.valueOf(return_proid));
		map.put("provincename", provincename);
		map.put("cityname", cityname);
		map.put("areaName", areaName);
		//所属公司
		if (TextUtils.isEmpty(companyId)) { 
			showToast("网点所属公司不能为空");
			return false;
		}
		map.put("companyname", input_company.getText().toString());
		map.put("companyId", companyId);
		// 网点地址
		if (input_webaddress.getText().toString().isEmpty()) { 
			toastManager.show(R.string.input_stipple_webaddress);
			input_webaddress.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("address", input_webaddress.getText().toString()); 
		//公交路线 选填
		if(!TextUtils.isEmpty(input_webbus.getText().toString())){
			map.put("busRoute", input_webbus.getText().toString());
		}
		// 校区名称
		if (input_school_name.getText().toString().isEmpty()) { 
			toastManager.show("校区名称不能为空");
			input_school_name.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("schoolName", input_school_name.getText().toString());
		//校区负责人
		if (input_weblinkman.getText().toString().isEmpty()) { 
			toastManager.show("校区负责人不能为空");
			input_weblinkman.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("schoolHead", input_weblinkman.getText().toString());
		// 校区负责人手机号码
		if (input_webmovephone.getText().toString().isEmpty()) { 
			toastManager.show("校区负责人手机号不能为空");
			input_webmovephone.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		 // 判断手机号码格式
		if(!SystemUtils.isCellPhone(input_webmovephone.getText().toString()))
		{ 
			toastManager.show(R.string.intput_phone_waring);
			input_webmovephone.setBackgroundResource(R.drawable.shape_input_fouce_editor);
			return false;
		}
		map.put("schoolHeadCellphone", input_webmovephone.getText().toString());
		//固定电话 选填
		if(!input_webfixphone.getText().toString().isEmpty()){  
			if (!SystemUtils.isFixedPhone(input_webfixphone.getText().toString())){
				toastManager.show(R.string.input_fixedphone);// 请输入正确的固定电话号码
				return false;
			}else{
			map.put("schoolHeadTelephone", input_webfixphone.getText().toString());}
		}
		
		//网点负责人选填
		if(!TextUtils.isEmpty(salesId) && !"null".equals(salesId)){
			map.put("trueName", input_webleader.getText().toString());
			map.put("accountId", salesId);
		}
		//网点状态必填
		if(TextUtils.isEmpty(networkStatus)){
			showToast("网点状态不能为空");
			return false;
		}
		map.put("networkStatus", networkStatus);
		// Edit mode requires networkInfo from the intent for its id. Only edit mode sends the
		// cancel state and updateUser; create mode sends createUser instead.
		if(pageType == 1){
			map.put("id", String.valueOf(networkInfo.id));
			map.put("status", isDeleteWeb);
			map.put("updateUser", String.valueOf(getGUser().userid));
		}else{
			map.put("createUser", String.valueOf(getGUser().userid));
		}
		 Log.e("网点map",map.toString());
		return true;
	}

	/**
	 * Joins entries as key=value pairs separated by "&" and drops the trailing "&". For example,
	 * {a=1, b=2} gives "a=1&b=2&", then "a=1&b=2" (HashMap order is not fixed). Values are
	 * inserted as is.
	 */
	public String postDataUrl(Map<String, String> map) {

		String postData = "";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			postData += entry.getKey() + "=" + entry.getValue() + "&";
		}
		// The map must hold at least one entry: with none, lastIndexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		postData = postData.substring(0, postData.lastIndexOf("&"));
		return postData;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	// 操控回传，判断是哪个回传的数据–选择区域
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful area pick is handled; cancelled results leave the previous area and
		// ids untouched.
		if(requestCode == REQUEST_WEB && resultCode == RESULT_OK){
			String return_webid = data.getStringExtra("return_id");
			String regionNames = data.getStringExtra("regionName");
			input_webare.setText(return_webname =  data.getStringExtra("return_name"));
			// Both extras are underscore-joined in province, city, district order and may stop
			// early. Names go to the three name fields and ids are parsed as ints.
			String[] regionName = regionNames.split("_");
			provincename = regionName[0];
			cityname = regionName.length > 1 ? regionName[1] : "";
			areaName = regionName.length > 2 ? regionName[2] : "";
			String[] areaid = return_webid.split("_");
			// The array is zero-filled, so any level the picker did not return stays 0. The
			// fallback below relies on this, and at most three id parts fit.
			int[] areaids = new int[3];
			for(int i=0;i<areaid.length;i++){
				areaids[i] = Integer.parseInt(areaid[i]);
			}
			return_proid = areaids[0];
			return_areaid = areaids[2];
			return_cityid = areaids[1];
			// 未选到区县时，取市或省的ID
			if(return_areaid == 0){
				// For ids "11_1101_0", the area falls back to the city id 1101. For "11" alone,
				// the city is also 0, so the area becomes province id 11. The company picker stays
				// blocked in that case.
				if(return_cityid == 0){
					return_areaid = return_proid;
				}else{
					return_areaid = return_cityid;
				}
			}
			
		}
	}

	private void parseCreateNetwork(String jsonResult) {
		// A null entity, such as from unparseable JSON, produces no feedback here.
		BaseNetEntity myEntity = SystemUtils.jsonToObject(jsonResult, BaseNetEntity.class);
		if (myEntity != null) {
			Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
			if (myEntity.getMsgCode() == 406) { // 网点创建失败，请重新操作
				toastManager.show(R.string.create_stipple_waring);
			} else if (myEntity.getMsgCode() == 301) { // 提交成功
				clearInput();// 清空输入框
				toastManager.show(myEntity.getMessage());
				// RESULT_OK tells the launching screen that a point was created or saved; the form
				// is cleared just before it closes.
				setResult(RESULT_OK);
				finish();
			} else {
				toastManager.show(myEntity.getMessage());
			}
		}

	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The branch is chosen by the eventCode inherited from BaseActivity, not read from the
		// event argument. super.onEventRunEnd runs first.
		if (eventCode == EventCode.HTTPPUT_FIVE_GET_CREATE_NETWORK) {
			HttpGetEvent myEvent = (HttpGetEvent) event;

			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				BaseNetEntity myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
						BaseNetEntity.class);
				if (myEntity != null) {
					Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
					if (myEntity.getMsgCode() == 406) { // 网点创建失败，请重新操作
						toastManager.show(R.string.create_stipple_waring);
					} else if (myEntity.getMsgCode() == 314) { // 需要重新登录
						toastManager.show(R.string.server_bussess_and_begin);
						// Code 314 shows a message and posts a re-login callback event; 301 is
						// success; other codes show the server's message.
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0L, new Object[0]);

					} else if (myEntity.getMsgCode() == 301) { // 新建成功
						showToast("创建成功");
						finish();
					} else {
						toastManager.show(myEntity.getMessage());
					}
				}
			}
		} else if(eventCode == EventCode.HTTPPUT_FIVE_GET_CREATE_NETWORK_SALES){
			HttpGetEvent myEvent = (HttpGetEvent) event;

			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				Gson gson = new Gson();
				// Gson maps the response directly. A 301 with null data opens no dialog and shows
				// nothing.
				GsonFiveAccountList gsonFiveAccountList = gson.fromJson(myEvent.getStrHttpResult(), GsonFiveAccountList.class);

				if(gsonFiveAccountList != null)
				{
					if(gsonFiveAccountList.msgCode == 314)
					{
						toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0L, new Object[0]);
					}
					else if(gsonFiveAccountList.msgCode == 301)
					{
						if(gsonFiveAccountList.data != null) {
							showSalesDialog(gsonFiveAccountList.data);
						}
					}
					else{
						toastManager.show(gsonFiveAccountList.message);
					}
				}

			}
		}else if (eventCode == EventCode.HTTPPUT_FIVE_GET_COMPANY_BY_CITY){
			HttpGetEvent myEvent = (HttpGetEvent) event;

			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				Gson gson = new Gson();
				GKeyValue gKeyValue = gson.fromJson(myEvent.getStrHttpResult(), GKeyValue.class);

				if(gKeyValue != null)
				{
					if(gKeyValue.msgCode == 314)
					{
						toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0L, new Object[0]);
					}
					else if(gKeyValue.msgCode == 301)
					{
						if(gKeyValue.data != null) {
							showCompanyDialog(gKeyValue.data);
						}
					}
					else{
						toastManager.show(gKeyValue.message);
					}
				}

			}
		}
	}
	
	protected void showCompanyDialog(List<GKeyValue.KeyValue> mDataList) {
		// Each company becomes an id/name map for KeyValueSelectDialog; the click callback hands
		// back the same id and name.
		ArrayList<HashMap<String, String>> mapData = new ArrayList<HashMap<String, String>>();
		for(GKeyValue.KeyValue data : mDataList) { 
			HashMap<String, String> map = new HashMap<String, String>(); 
			map.put("id", String.valueOf(data.id));
			map.put("name", data.name); 
			mapData.add(map);
		} 
		KeyValueSelectDialog dialog =new KeyValueSelectDialog(this,mapData);
		dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {

			@Override
			public void onClicked(Dialog dialog, String id, String name) {
                // Choosing a company sets the id that postData requires and shows its name.
                companyId = id;
                input_company.setText(name);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	protected void showSalesDialog(List<GsonFiveAccountList.Account> mDataList) {
		ArrayList<HashMap<String, String>> mapData = new ArrayList<HashMap<String, String>>();
		for(GsonFiveAccountList.Account data : mDataList) { 
			HashMap<String, String> map = new HashMap<String, String>(); 
			// The account userid becomes the id and true_name the shown name. postData later sends
			// the shown text as trueName and the id as accountId.
			map.put("id", String.valueOf(data.userid));
			map.put("name", data.true_name); 
			mapData.add(map);
		} 
		KeyValueSelectDialog dialog =new KeyValueSelectDialog(this,mapData);
		dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {

			@Override
			public void onClicked(Dialog dialog, String id, String name) {
                salesId = id;
                input_webleader.setText(name);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	protected void showSelectDeleteDialog() {
		ArrayList<HashMap<String, String>> mapData = new ArrayList<HashMap<String, String>>();
		// Ids are the array indexes, so 注销 is 0 and 正常 is 1. This matches initLayout, where status
		// 1 displays 正常.
		String[] stringAray = {"注销","正常"};
		for(int i=0;i<stringAray.length;i++){
			HashMap<String, String> map = new HashMap<String, String>(); 
			map.put("id", String.valueOf(i));
			map.put("name", stringAray[i]); 
			mapData.add(map);
		}
		
		KeyValueSelectDialog dialog =new KeyValueSelectDialog(this,mapData);
		dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {

			@Override
			public void onClicked(Dialog dialog, String id, String name) {
                // The chosen id is sent as "status" by postData, only in edit mode.
                isDeleteWeb = id;
                input_webdelete.setText(name);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	protected void showStateDialog() {
		ArrayList<HashMap<String, String>> mapData = new ArrayList<HashMap<String, String>>();
		String[] stringAray = {"已缴费","已开业"};
		for(int i=0;i<stringAray.length;i++){
			HashMap<String, String> map = new HashMap<String, String>(); 
			// Ids start at 1 (i+1), so 已缴费 is 1 and 已开业 is 2, the same values initLayout reads
			// from networkStatus.
			map.put("id", String.valueOf(i+1));
			map.put("name", stringAray[i]); 
			mapData.add(map);
		}
		KeyValueSelectDialog dialog =new KeyValueSelectDialog(this,mapData);
		dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {

			@Override
			public void onClicked(Dialog dialog, String id, String name) {
                networkStatus = id;
                input_state.setText(name);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
}
