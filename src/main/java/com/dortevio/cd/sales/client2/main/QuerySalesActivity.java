/*
 * Looks up a product's sale record from a barcode that is typed or scanned into the search field,
 * and fills a table with sale, guide and customer details. Tapping the search icon or pressing
 * Done runs checkInput and then search. The scan icon first asks for camera permission through
 * XXPermissions, then opens CaptureActivity; onActivityResult writes the scanned text back into
 * the field but does not search. search sends a Volley string request, and when msgCode is 302 it
 * passes the data to paraData. paraData reads the first entry of "keys" and shows or hides the
 * result table depending on its status.
 */
package com.dortevio.cd.sales.client2.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import zxing.CaptureActivity;

public class QuerySalesActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditText;
	private TextView mModeltv, mSNtv, mGuideNametv, mGuidePhonetv, mSaleDatetv,
			mSaleNetworktv, mUserNametv, mUserPhone, mUserGrade, mUserAddr;
	private TextView mSalesTypeTv;
	/**
	 * Request code given to startActivityForResult; onActivityResult checks for it to recognise
	 * results coming back from the scanner.
	 */
	private static final int QR_CODE_SCAN_REQUEST = 0;
	/**
	 * The result table. Every failure path sets it INVISIBLE, so the details from an earlier
	 * lookup do not stay on screen after a failed one.
	 */
	private View mContentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_sales);
		setTopBarView(true, null, "销售查询", "", null);
		initView();
	}

	private void initView(){
		mEditText = (EditText)findViewById(R.id.aqs_search_et);
		mModeltv = (TextView)findViewById(R.id.aqs_model_tv);
		mSNtv = (TextView)findViewById(R.id.aqs_sn_tv);
		mGuideNametv = (TextView)findViewById(R.id.aqs_guide_name_tv);
		mGuidePhonetv = (TextView)findViewById(R.id.aqs_guide_phone_tv);
		mSaleDatetv = (TextView)findViewById(R.id.aqs_sale_date_tv);
		mSaleNetworktv = (TextView)findViewById(R.id.aqs_netword_tv);
		mUserNametv = (TextView)findViewById(R.id.aqs_user_name_tv);
		mUserPhone = (TextView)findViewById(R.id.aqs_user_phone_tv);
		mUserGrade = (TextView)findViewById(R.id.aqs_grade_tv);
		mUserAddr = (TextView)findViewById(R.id.aqs_address_tv);
		mSalesTypeTv = (TextView) findViewById(R.id.aqs_sale_type_tv);
		mContentView = findViewById(R.id.aqs_root_tl);
		
		findViewById(R.id.aqs_scan_iv).setOnClickListener(this);
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action searches. Returning false leaves the event unconsumed, so
				// the editor's default handling for the action still runs.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					if(checkInput()){
						search();
					}
				}
				return false;
			}
		});
		findViewById(R.id.aqs_search_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkInput()){
					search();
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.aqs_scan_iv:
			checkAuth();
			break;
		default:
			break;
		
		}
	}
	
	private void search(){
		final String mMachineSn = mEditText.getText().toString().trim();
		// Repeats checkInput's empty check, so search never sends a request with an empty number.
		if(mMachineSn.isEmpty()){

			showToast("请输入机身编号");
			return;
		}
		// The trimmed text goes into the query URL without encoding; checkInput has already
		// limited it to ASCII letters and digits.
		String url = String.format(NetUrl.URL_QUERY_SALE_NO__NAME,mMachineSn);
		showDefProgressDialog("正在查询...");
		requestString(url, new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				// The dialog is dismissed before parsing, so it closes on success, on a server
				// message and on a parse failure alike.
				dismissDefProgressDialog();
				try{
					
					JSONObject jo = new JSONObject(response);
					// A msgCode of 302 means success for this query. Any other code shows the
					// server's "message" and hides the table; if that key is missing, the catch
					// below shows the generic failure text instead.
					if(jo.getInt("msgCode") == 302)  // success
				    {
						JSONObject data = jo.getJSONObject("data");
						paraData(data);
					
						
					}else{
						showToast(jo.getString("message"));
						mContentView.setVisibility(View.INVISIBLE);
					}
				}catch(Exception e){
					// Reached on malformed JSON or a missing msgCode or data key.
					e.printStackTrace();
					showToast("查询条码失败");
					mContentView.setVisibility(View.INVISIBLE);
				}
			}
			
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(error.getMessage());
				dismissDefProgressDialog();
				mContentView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	
	/**
	 * Only the first record in data.keys is used. An empty array makes getJSONObject(0) throw, and
	 * the outer catch then hides the table and shows server_error.
	 */
	private void paraData(JSONObject data){

		try{
			JSONArray array = data.getJSONArray("keys");
			JSONObject obj = array.getJSONObject(0);
			String channelFlag = "";
			String model = "";
			String sn = "";
			String guideName = "";
			String guidePhone = "";
			String saleDate = "";
			String saleNetwork = "";
			String userName = "";
			String userPhone = "";
			String userGrade = "";
			String userAddr = "";
			int screenGuaranteeId = 0;// 屏保 
			int extendGuaranteeId = 0;// 延保
			// optInt returns 0 when status is missing or not numeric, so such a record falls to
			// the default branch and shows the "not sold or returned" message.
			int status = obj.optInt("status");
			
			switch(status){
			case 1: // success
				
				mContentView.setVisibility(View.VISIBLE);
				// Each field is read in its own try, so a missing key blanks only that field (or
				// leaves a guarantee id at 0) while the others still show.
				try{
					channelFlag = obj.getString("channelFlag"); // 销售类型
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					model = obj.getString("produce_name");//型号
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					sn = obj.getString("sn"); // 机身编号
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					guideName = obj.getString("true_name");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					guidePhone = obj.getString("cellphone");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					saleDate = obj.getString("create_time");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					saleNetwork = obj.getString("network_name");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					userName = obj.getString("customer_name");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					userPhone = obj.getString("customer_telephone");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					userGrade = obj.getString("gradename");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					userAddr = obj.getString("customer_address");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					screenGuaranteeId = obj.getInt("screenGuaranteeId");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					extendGuaranteeId = obj.getInt("extendGuaranteeId");
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case 2: // 未查询到数据
				mContentView.setVisibility(View.INVISIBLE);
				toastManager.show("没有查询到数据");
				return;
			case 3:// 该商品未销售或者已回厂
			default: 
				mContentView.setVisibility(View.INVISIBLE);
				toastManager.show("该商品未销售或者已回厂");
				return;
			}
			
			// An empty channelFlag clears the sale type text.
			if(!TextUtils.isEmpty(channelFlag))
				((TextView)findViewById(R.id.aqs_sale_type_tv)).setText(channelFlag);
			else
				((TextView)findViewById(R.id.aqs_sale_type_tv)).setText("");
			
			// org.json's getString turns a JSON null into the text "null", so that text is shown
			// as an empty field, the same as a missing value.
			if(TextUtils.isEmpty(model) || model.equals("null"))
				mModeltv.setText("");
			else
				mModeltv.setText(model);
			if(TextUtils.isEmpty(sn) || sn.equals("null"))
				mSNtv.setText("");
			else
				mSNtv.setText(sn);
			if(TextUtils.isEmpty(guideName)|| guideName.equals("null"))
				mGuideNametv.setText("");
			else 
				mGuideNametv.setText(guideName);
			if(TextUtils.isEmpty(guidePhone)|| guidePhone.equals("null"))
				mGuidePhonetv.setText("");
			else
				mGuidePhonetv.setText(guidePhone);
			// The sale date is cut to its first 19 characters. A non-empty value shorter than 19
			// characters throws, which the outer catch turns into a hidden table and a
			// server_error toast.
			if(TextUtils.isEmpty(saleDate)|| saleDate.equals("null"))
				mSaleDatetv.setText("");
			else
				mSaleDatetv.setText(saleDate.substring(0, 19));
			if(TextUtils.isEmpty(saleNetwork)|| saleNetwork.equals("null"))
				mSaleNetworktv.setText("");
			else
				mSaleNetworktv.setText(saleNetwork);
			if(TextUtils.isEmpty(userName)|| userName.equals("null"))
				mUserNametv.setText("");
			else
				mUserNametv.setText(userName);
			if(TextUtils.isEmpty(userPhone)|| userPhone.equals("null"))
				mUserPhone.setText("");
			else
				mUserPhone.setText(userPhone);
			if(TextUtils.isEmpty(userGrade)|| userGrade.equals("null"))
				mUserGrade.setText("");
			else
				mUserGrade.setText(userGrade);
			if(TextUtils.isEmpty(userAddr)|| userAddr.equals("null"))
				mUserAddr.setText("");
			else
				mUserAddr.setText(userAddr);
			mContentView.setVisibility(View.VISIBLE);
			TableRow extendWarrantyLy = (TableRow) findViewById(R.id.extended_warranty_ly);
			TableRow screenInsureLy = (TableRow) findViewById(R.id.screen_insure_ly);
			TextView extendWarrantyTv = (TextView) findViewById(R.id.extended_warranty_tv);
			TextView screenInsureTv = (TextView) findViewById(R.id.screen_insure_tv);
			// The extended-warranty and screen-insurance rows appear only for users whose
			// vasOperator flag is set. For those users, an id of exactly 1 shows "+1年" or "有"; any
			// other value, including the default 0, shows "无".
			if (this.getGUser().vasOperator) {
				extendWarrantyLy.setVisibility(View.VISIBLE);
				screenInsureLy.setVisibility(View.VISIBLE);
				if (extendGuaranteeId == 1) {
					extendWarrantyTv.setText("+1年");
				} else {
					extendWarrantyTv.setText("无");
				}
				if(screenGuaranteeId ==1){
					screenInsureTv.setText("有");
				}else{
					screenInsureTv.setText("无");
				}
			} else {
				extendWarrantyLy.setVisibility(View.GONE);
				screenInsureLy.setVisibility(View.GONE);
			}

		}catch(Exception e){
			// Catches the empty keys array, a short sale date and any other parse failure, leaving
			// the table hidden.
			e.printStackTrace();
			mContentView.setVisibility(View.INVISIBLE);
			showToast(R.string.server_error);
			
		}
	}
	
	private void startQRCodeScan(){
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, QR_CODE_SCAN_REQUEST);
	}

	/**
	 * The scanner starts only when every requested permission is granted. On a permanent denial
	 * (never is true), a dialog points the user to system settings; an ordinary denial does
	 * nothing.
	 */
	private void checkAuth(){
		XXPermissions.with(getBContext())
		.permission(Permission.CAMERA)
		.request(new OnPermissionCallback() {
			
			@Override
			public void onGranted(List<String> permissions, boolean all) {
				if(all){
					startQRCodeScan();
				}
			}
			
			@Override
			public void onDenied(List<String> permissions, boolean never) {
				if(never){
					showDialog(permissions);
				}
			}
		});
	}
	
	private void showDialog(final List<String> permissions){
		final DefDialog defDialog = new DefDialog(getBContext(), "为保证你正常使用该功能，请前往系统设置开启相机拍摄和录制权限。", false);
		defDialog.setRightBtn("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
				// The denied permissions are passed on so the settings page opens for exactly
				// those.
				XXPermissions.startPermissionActivity(getBContext(), permissions);
			}
		});
		defDialog.setLeftBtn("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
			}
		});
		defDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == QR_CODE_SCAN_REQUEST && resultCode == Activity.RESULT_OK){
			// The scanned text comes from the "result" extra. If it is absent the field is left
			// unchanged, but focus and the keyboard are still requested.
			final String result = data.getStringExtra("result");
			if(result != null){
				mEditText.setText(result);
				// Places the cursor after the scanned text, so editing continues at the end.
				mEditText.setSelection(result.length());
			}
				
			mEditText.requestFocus();
			// The keyboard is requested after a 200 ms delay rather than at once, giving the field
			// time to take focus after returning from the scanner.
			mEditText.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
				}
			}, 200);
				
			
		}
	}
	
	
	/**
	 * Checks run in order: empty, then a colon, then ASCII letters and digits only. For example,
	 * "AB:123" is stopped by the colon check with a hint to type only the part after the colon,
	 * "AB-12" fails the third check, and "AB12" passes.
	 */
	public boolean checkInput(){
		final String mBarcode = mEditText.getText().toString().trim();
		if(TextUtils.isEmpty(mBarcode)){
			showToast("条码不能为空");
			return false;
		}
		// With matches(), this pattern accepts any text that contains a colon. It runs before the
		// alphanumeric check so that a colon gets its own, more specific hint.
		String s = ".*:.*";
		Pattern pattern = Pattern.compile(s);
		boolean bmatch = pattern.matcher(mBarcode).matches();
		
		if(bmatch){
			showToast("机身条码中带“:”的产品，只需输入“:”后的数字即可");	
			return false;
		}
		String pape = "[0-9a-zA-Z]*";
		if(!Pattern.compile(pape).matcher(mBarcode).matches()){
			showToast("该条码不是正确的公司产品条码！");
			return false;
		}
		return true; 
	}


}
