/*
 * Shows a sold product's sale record and submits a return for it. The activity is opened with
 * machineNo, sn and model extras, and onCreate immediately loads the sale record by sn. paraData
 * fills in the fields and stores the record id in mSaleID. The confirm button calls refund; if no
 * id has arrived yet, it sets bRequestRefund and reloads, and the load reply calls refund again
 * once an id is present. A successful return (msgCode 301) sends two follow-up requests whose
 * replies are ignored, sets RESULT_OK and finishes.
 */
package com.dortevio.cd.sales.client2.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

	private TextView mMacheineModelTv,mMachineSnTv, mGuideNametv, mGuidePhonetv, mSaleDatetv,
			mSaleNetworktv, mUserNametv, mUserPhone, mUserGrade, mUserAddr;
	private EditText mReasonET;
	
	/**
	 * The sn extra, used both in the sale query URL and in the return request.
	 */
	private String mSnCode;
	private String mMachineNo;
	/**
	 * The empty string means the sale record has not been read yet; refund tests for exactly that
	 * value.
	 */
	private String mSaleID = "";
	/**
	 * Set when the user confirms, so a sale-info reply knows to go on into refund. It is cleared
	 * only when the reason is empty.
	 */
	private boolean bRequestRefund = false;
	/**
	 * The already URL-encoded reason, kept for the follow-up request sent after a successful
	 * return.
	 */
	private String mReason;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		setTopBarView(true, null, "退货", null, null);
		initView();
		getSaleInfo();
	}
	
	private void initView(){
		mMacheineModelTv = (TextView) findViewById(R.id.ar_machine_model_tv);
		mMachineSnTv = (TextView)findViewById(R.id.ar_machine_sn_tv);
		mGuideNametv = (TextView)findViewById(R.id.ar_guider_name_tv);
		mGuidePhonetv = (TextView)findViewById(R.id.ar_guider_phone_tv);
		mSaleDatetv = (TextView)findViewById(R.id.ar_sale_date_tv);
		mSaleNetworktv = (TextView)findViewById(R.id.ar_sale_netword_tv);
		mUserNametv = (TextView)findViewById(R.id.ar_user_name_tv);
		mUserPhone = (TextView)findViewById(R.id.ar_user_phone_tv);
		mUserGrade = (TextView)findViewById(R.id.ar_grade_tv);
		mUserAddr = (TextView)findViewById(R.id.ar_address_tv);
		
		Bundle b = this.getIntent().getExtras();
		if(b != null){

			mMachineNo = b.getString("machineNo");
			// Stores the sn and shows it in a single step.
			mMachineSnTv.setText(mSnCode = b.getString("sn"));
			String str = b.getString("model");
			mMacheineModelTv.setText(str);
		}
		
		mReasonET = (EditText)findViewById(R.id.ar_refund_reason_et);
	
		findViewById(R.id.ar_confirm_refund_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ar_confirm_refund_btn:
			refund();
			break;
		default:
			break;
		
		}
	}
	
	private void refund(){
		bRequestRefund = true;
		// With no sale id yet, the sale info is loaded first; its reply submits the return once it
		// carries a sale id.
		if(mSaleID.equals("")){
			getSaleInfo();
			return;
		}
		String reason = "";
		try {
			reason = mReasonET.getText().toString().trim();
			// URL-encoding lets spaces and non-ASCII reason text travel in the query; a space
			// becomes "+". An empty reason encodes to an empty string, so the check below still
			// catches it.
			reason = URLEncoder.encode(reason, "utf-8");
			if(reason.isEmpty()){
				showToast("请输入退货原因");
				bRequestRefund = false;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If encoding throws, a fixed placeholder is sent as the reason instead of aborting
			// the return.
			reason = "******";
		}

		GUser user = this.getGUser();
		// The order must match the placeholders in URL_RETURN_GOODS; userid fills two of them.
		Object[] args = new Object[]{mSaleID, user.userid, user.userid, user.networkId, mMachineNo, mSnCode, reason};
		showDefProgressDialog("正在提交数据");
		String url = String.format(NetUrl.URL_RETURN_GOODS, args);
		mReason = reason;
		requestString(url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				dismissDefProgressDialog();
				
				try{
					
					JSONObject js = new JSONObject(response);
					// This request treats 301 as success, whereas the sale query uses 302.
					if(js.getInt("msgCode") ==  301){
						showToast("退货成功");
						GUser guser = RefundActivity.this.getGUser();
						// Both follow-ups pass null listeners, so their outcome is neither shown
						// nor waited for before the activity finishes.
						requestWhiteBoard(String.valueOf(guser.userid), "0", mSaleID, mMachineNo);
						requestRGMQTT(String.valueOf(guser.userid), mSnCode, mReason);
						// Tells the launching activity that the return went through.
						RefundActivity.this.setResult(Activity.RESULT_OK);
						RefundActivity.this.finish();
					}else{
						String message = js.getString("message");
						showToast(message);
					}
				}catch(Exception e){
					e.printStackTrace();
					showToast(R.string.server_error);
					
				}
			}
			
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDefProgressDialog();
				showToast(error.getMessage());
			}
		});
	}
	
	/**
	 * The reason reaches this method already URL-encoded, because refund stores it after encoding.
	 */
	private void requestRGMQTT(String userID, String sn, String reason) {
		String url = NetUrl.URL_RG_MQTT;
		url = String.format(url, userID, sn, reason);
		requestString(url, null, null);
	}
	
	private void requestWhiteBoard(String userId, String flag, String saleID, String machineNo){
		Object[] args = new Object[]{userId, flag, saleID, machineNo};
		String url = String.format(NetUrl.URL_WHITEBOARD_AUTH, args);
		requestString(url.toString(), null, null);
	}

	private void getSaleInfo(){
		GUser gUser = getGUser();
		showDefProgressDialog("正在加载");
		// Uses the same query URL as the sale lookup screen, keyed by the sn extra.
		String url = String.format(NetUrl.URL_QUERY_SALE_NO__NAME,mSnCode);
		requestString(url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				
				dismissDefProgressDialog();
				try{
					
					JSONObject jo = new JSONObject(response);
					if(jo.getInt("msgCode") == 302)  // success
			        {
						JSONObject data = jo.getJSONObject("data");
						paraData(data);
						// The pending return continues only if the user had pressed confirm and
						// this reply produced an id; the load run from onCreate only fills in the
						// fields.
						if(bRequestRefund && !mSaleID.equals(""))
							refund();
					}else{
						showToast(jo.getString("message"));
					}
				}catch(Exception e){
					// Parse failures here are only logged, and no message is shown to the user.
					e.printStackTrace();
					
				}
			}
			
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(error.getMessage());
				dismissDefProgressDialog();
			}
		});
	}
	
	/**
	 * Reads the first record in data.keys without looking at its status. An empty array throws and
	 * leads to the server_error toast.
	 */
	private void paraData(JSONObject data){

		try{
			JSONArray array = data.getJSONArray("keys");
			JSONObject obj = array.getJSONObject(0);
			try{
				// The id is stored before any display step, so a later exception, such as a short
				// create_time, still leaves mSaleID set for refund.
				mSaleID = obj.getString("id");
			}catch(Exception e){
				e.printStackTrace();
			}
			String guideName = "";
			String guidePhone = "";
			String saleDate = "";
			String saleNetwork = "";
			String userName = "";
			String userPhone = "";
			String userGrade = "";
			String userAddr = "";
			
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
			// As on the query screen, the text "null" that getString returns for a JSON null is
			// shown as an empty field.
			if(TextUtils.isEmpty(guideName)|| guideName.equals("null"))
				mGuideNametv.setText("");
			else 
				mGuideNametv.setText(guideName);
			if(TextUtils.isEmpty(guidePhone)|| guidePhone.equals("null"))
				mGuidePhonetv.setText("");
			else
				mGuidePhonetv.setText(guidePhone);
			// A non-empty sale date shorter than 19 characters throws here, skipping the remaining
			// fields and showing server_error.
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

		}catch(Exception e){
			e.printStackTrace();
			showToast(R.string.server_error);
			
		}
	}
	
	
}
