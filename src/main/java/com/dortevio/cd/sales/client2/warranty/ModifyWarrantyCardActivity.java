/*
 * Fills an edit form from the intent's bundle, then offers two pickers: grades come from a server
 * list, and regions come from an area list that is cached locally or downloaded. On submit it
 * checks the name and phone, URL-encodes the name and address, and sends them with the grade and
 * user fields in one request. A single Handler links the steps: GET_AREA_OK opens the region
 * dialog once the area maps exist, and MODIFY_OK copies the edited values back into the bundle and
 * ends the screen. initViews must run before initData, because initData writes into the views that
 * initViews looks up.
 */
package com.dortevio.cd.sales.client2.warranty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GGrade;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.AddrSelectDialog;
import com.dortevio.cd.sales.client2.views.GradeSelectDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the warranty card passed in the intent's "data" bundle. After the server accepts the
 * change, it returns the updated bundle with result RESULT_OK.
 */
public class ModifyWarrantyCardActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message codes for mHandler: one opens the region picker, the other finishes with the edited
     * data.
     */
    private static final int GET_AREA_OK = 1;
    private static final int MODIFY_OK = 2;

	/**
	 * The bundle from the intent; it is read to fill the form, and after a successful change it is
	 * updated and sent back as the result.
	 */
	private Bundle mData;
	private TextView mModelTV,mSnTV;
	private EditText mCustomerName;
	private EditText mCustomerPhone;
	private TextView mCustomerGrade;
	private EditText mCustomerAddr;
	private EditText mCustomerAdderDetail;
	/**
	 * The grade id from the bundle; submitData and MODIFY_OK use it when the grade view has no
	 * tag, meaning no grade was picked in this session.
	 */
	private String mGradeID = "";
	//地址抽屉所需要的资源：
    private Map<String, String[]> mCityDataMap;
    /**
     * parseAddr fills these four maps; all are null until it has run at least once.
     */
    private List<String> mProvinceList;
    private Map<String, String[]> mDistrictMap;
    private Map<String, String> mCodeMap;
	/**
	 * Built on the first GET_AREA_OK and reused, so later picks show the same dialog with the maps
	 * it was first given.
	 */
	AddrSelectDialog mSelectAddrialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_card_modify);
        setTopBarView(true, null, "电子保修卡", null, null);
        initViews();
        initData();
    }


    
    private void initData(){
    	// Assumes the caller always supplies a "data" bundle; without it the first getString call
    	// fails.
    	mData = getIntent().getBundleExtra("data");
    	String model = mData.getString("produce_name");
    	String sn = mData.getString("sn");
    	String customerName = mData.getString("customer_name");
    	String gradeName = mData.getString("gradename");
    	String addr = mData.getString("customer_address");
    	String phone = mData.getString("customer_telephone");
    	mGradeID = mData.getString("grade_id");
    	// Each value is shown only when it is neither empty nor the literal text "null", so a
    	// missing server field never appears as the word null.
    	if(!TextUtils.isEmpty(model) && !model.equals("null")){
    		mModelTV.setText(model);
    	}
    	if(!TextUtils.isEmpty(sn) && !sn.equals("null")){
    		mSnTV.setText(sn);
    	}
    	if(!TextUtils.isEmpty(customerName) && !customerName.equals("null")){
    		mCustomerName.setText(customerName);
    	}
    	if(!TextUtils.isEmpty(gradeName) && !gradeName.equals("null")){
    		mCustomerGrade.setText(gradeName);
    	}
    	if(!TextUtils.isEmpty(addr) && !addr.equals("null")){
    		// The whole stored address goes into the region field; picking a region replaces it.
    		mCustomerAddr.setText(addr);
    	}
    	if(!TextUtils.isEmpty(phone) && !phone.equals("null")){
    		mCustomerPhone.setText(phone);
    	}
    	
    	Button btn = (Button) findViewById(R.id.awc_commit_detail_btn);
    	btn.setText("确认修改");
    	btn.setOnClickListener(this);
    }
    private void initViews(){
    	TableRow tr = (TableRow) findViewById(R.id.awc_address_detail_tr);
    	// Hides the detail-address row, so the full address is edited in the single region field.
    	tr.setVisibility(View.GONE);
    	
    	mCustomerName = (EditText) findViewById(R.id.awc_customer_name_et);
    	mCustomerPhone = (EditText) findViewById(R.id.awc_customer_phone_et);
    	mCustomerGrade = (TextView) findViewById(R.id.awc_grade_tv);
    	mCustomerAddr = (EditText) findViewById(R.id.awc_address_et);
    	mCustomerAdderDetail = (EditText) findViewById(R.id.awc_address_detail_et);
    	findViewById(R.id.awc_select_grade_iv).setOnClickListener(this);
    	findViewById(R.id.awc_select_addr_iv).setOnClickListener(this);
    	
    	mModelTV = (TextView) findViewById(R.id.awc_machine_model_tv);
    	mSnTV = (TextView) findViewById(R.id.awc_machine_sn_tv);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.awc_commit_detail_btn:
			submitData();
			break;
		case R.id.awc_select_addr_iv:
			selectAddr();
			break;
		case R.id.awc_select_grade_iv:
			selectGrade();
			break;
		default:
			break;
		}
	}
    private void submitData(){
    	GUser user = getGUser();
        /**
         * 1、姓名：只能输入中文或者英文；经过编码后传输
         * 2、电话：仅限手机号码
         * 3、年级：ID
         * 4、地址：经过编码后传输
         * */
    	//验证姓名：
    	String name = mCustomerName.getText().toString();
        try {
        	if(!TextUtils.isEmpty(name)){
        		// A name fails when the filter would change it, meaning it holds characters the
        		// filter strips; an empty name skips this check.
        		if(!Utils.stringFilter(name).equals(name)){
        			showToast("只能输入中文或者英文");
        			return;
        		}
        	}
		} catch (PatternSyntaxException e1) {
			e1.printStackTrace();
		}
        try {
			// Encoding happens after validation, so the check sees the raw text and the URL gets
			// the escaped form.
			name = URLEncoder.encode(name, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	//验证电话：
        String mobile = mCustomerPhone.getText().toString();
		// An empty phone is sent as is; only a non-empty one must pass the cell-phone check.
		if (!TextUtils.isEmpty(mobile)) {
			if (!Utils.isCellPhone(mobile)) {
				showToast("请输入正确的手机号码");
				return;
			}
		}
		//年级无需其他验证
		String gid = "";
		try {
			// The tag is set only by the grade dialog; when it is null, toString throws, and the
			// catch falls back to the id from the bundle.
			gid = mCustomerGrade.getTag().toString();
		} catch (Exception e) {
			e.printStackTrace();
			if(mGradeID != null){
				gid = mGradeID ;
			}
		}
		//地址需要编码
		String addr = mCustomerAddr.getText().toString();
		String addrDetail = mCustomerAdderDetail.getText().toString();
		// The region and detail are joined with no separator before encoding.
		addr += addrDetail;
        try {
			addr = URLEncoder.encode(addr, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	String said = mData.getString("sald_id");
    	// The order must match the placeholders in URL_MOD_WARRANTY_CARD; the user id is passed
    	// twice and the card id comes from the bundle key "sald_id".
    	Object[] objs = {said,user.userid,user.userid,user.networkId,name,mobile,gid,addr};
    	String url = String.format(NetUrl.URL_MOD_WARRANTY_CARD, objs);
    	showDefProgressDialog("正在提交数据");
    	requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDefProgressDialog();
				try {
					JSONObject js = new JSONObject(response);
					int msgCode = js.getInt("msgCode");
					// Only msgCode 419 counts as success and triggers MODIFY_OK; 420 shows a fixed
					// failure text, and any other code shows the server's message.
					if(msgCode== 419){
						showToast("修改成功");
						mHandler.sendEmptyMessage(MODIFY_OK);
					}else if(msgCode == 420){
						showToast("修改失败");
					}else{
						String msg = js.getString("message");
						showToast(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDefProgressDialog();
				showToast(error.getMessage());
			}
		});
    	
    }
	/**
	 * 获取年级信息
	 */
	private void selectGrade() {
		showDefProgressDialog("正在获取年级信息...");
		requestString(NetUrl.URL_SELECT_GRADE, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDefProgressDialog();
				try {
					JSONObject js = new JSONObject(response);
					int msgCode = js.getInt("msgCode");
					// Only msgCode 302 is treated as a valid grade list; its "data" string is
					// parsed by Gson into GGrade objects for the dialog.
					if(msgCode == 302){
						Gson gson = new Gson();
						ArrayList<GGrade> dataList = gson.fromJson(js.getString("data"), 
	                                new TypeToken<ArrayList<GGrade>>(){}.getType());
						GradeSelectDialog dialog = new GradeSelectDialog(ModifyWarrantyCardActivity.this, dataList);
						dialog.setOnClickedListener(new GradeSelectDialog.OnClickedListener() {
							@Override
							public void onClicked(Dialog dialog,String gradeID,String gradeName) {
								// The name is shown to the user, and the id is kept as the view's
								// tag for submitData and MODIFY_OK.
								mCustomerGrade.setText(gradeName);
								mCustomerGrade.setTag(gradeID);
								dialog.dismiss();
							}
						});
						dialog.show();
					}else{
						String msg = js.getString("message");
						showToast(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(error.getMessage());
				dismissDefProgressDialog();
			}
		});
	}

	/**
	 * 初始化地址信息
	 */
	private void selectAddr() {
		// Tries the saved area JSON first; if it cannot be parsed, the maps stay null and the list
		// is downloaded.
		String areaStr = Config.getArea(this);
		try {
			JSONArray ja = new JSONArray(areaStr);
			parseAddr(ja);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mProvinceList != null && mCityDataMap != null
				&& mDistrictMap != null) {
			// When the cached data parsed, the picker opens at once and no request is sent.
			mHandler.sendEmptyMessage(GET_AREA_OK);
			return;
		} else {
			Debug.log("file not exit");
		}
		requestString(NetUrl.URL_SELECT_AREA, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					int code = jo.getInt("code");
					// Only code 309 carries the area array under "resp"; parseAddr then saves it
					// and opens the picker.
					if (code == 309) {
						JSONArray ja = jo.getJSONArray("resp");
						parseAddr(ja);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(error.getMessage());
			}
		});
	}
    
    /**
     * Reads a flat, depth-first list in which each province row is followed by its cities, and
     * each city by its districts. A row whose father matches the current city id is a district,
     * one matching the current province id is a city, and any other row starts a new province.
     * Each new city or province first stores the group collected so far. For example, rows
     * P(father 0), C(father P), D(father C) give a province list [P], P→[C], C→[D].
     */
    private void parseAddr(JSONArray ja){
    	try {
			mCityDataMap = new HashMap<String, String[]>();
			mDistrictMap = new HashMap<String, String[]>();
			mCodeMap = new HashMap<String, String>();
			String[] depthID = new String[3];
			String[] depthName = new String[3];
			ArrayList<String> mProvinceData = new ArrayList<String>();
			ArrayList<String> mCityData = new ArrayList<String>();
			ArrayList<String> mDistrictData = new ArrayList<String>();
			// 数据添加和筛选
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String code = jo.getString("areaid");
				String name = jo.getString("areaname");
				String father = jo.getString("father");
				if (father.equals(depthID[2])) {
					mDistrictData.add(name);
					// mCodeMap keys are names joined with no separator: province, province+city,
					// province+city+district, such as "P", "PC", "PCD".
					mCodeMap.put(depthName[1] + depthName[2] + name, code);
				} else if (father.equals(depthID[1])) {
					mDistrictMap.put(depthName[2],
							mDistrictData.toArray(new String[0]));
					mDistrictData.clear();

					mCityData.add(name);
					mCodeMap.put(depthName[1] + name, code);

					depthID[2] = code;
					depthName[2] = name;
				} else {
					mCityDataMap.put(depthName[1],
							mCityData.toArray(new String[0]));
					mCityData.clear();
					mProvinceData.add(name);
					mCodeMap.put(name, code);
					depthID[1] = code;
					depthName[1] = name;
				}
			}
			// The loop stores a group only when the next group starts, so the last city's
			// districts and the last province's cities are stored here.
			mDistrictMap.put(depthName[2],
					mDistrictData.toArray(new String[0]));

			mCityDataMap.put(depthName[1], mCityData.toArray(new String[0]));
			mProvinceList = mProvinceData;
			//save data
			Config.saveArea(ModifyWarrantyCardActivity.this, ja.toString());
			Config.saveAreaUpdateTime(ModifyWarrantyCardActivity.this);
			mHandler.sendEmptyMessage(GET_AREA_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Created on the thread that builds the activity, so messages run there, where the views and
	 * dialogs are touched.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AREA_OK:
				if (mSelectAddrialog == null) {
					mSelectAddrialog = new AddrSelectDialog(ModifyWarrantyCardActivity.this,
							mProvinceList, mCityDataMap, mDistrictMap);
					mSelectAddrialog.setOnOkClickListener(new AddrSelectDialog.OnOkClickListener() {

						@Override
						public void onClick(String province, String city,
								String district) {
							// Fills the region field with the three names separated by spaces,
							// replacing any earlier text.
							mCustomerAddr.setText(province + " " + city + " "
									+ district);
							
						}
					});
				}
				mSelectAddrialog.show();
				break;
			case MODIFY_OK:
				// Stores the unencoded text from the views, not the URL-encoded values that were
				// sent, so the caller gets readable strings.
				mData.putString("customer_name", mCustomerName.getText().toString());
				mData.putString("customer_telephone", mCustomerPhone.getText().toString());
				mData.putString("gradename", mCustomerGrade.getText().toString());
				mData.putString("customer_address", mCustomerAddr.getText().toString()+mCustomerAdderDetail.getText().toString());
				// Uses the picked grade's id when a tag exists, otherwise the original id,
				// matching the fallback in submitData.
				mData.putString("grade_id", mCustomerGrade.getTag() != null ? mCustomerGrade.getTag().toString() : mGradeID);
				Intent intent = new Intent();
				intent.putExtra("data", mData);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
			return false;
		}
	});
}
