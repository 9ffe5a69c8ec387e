/*
 * Shows one warranty card's details from a Bundle passed in the "data" extra, lets the user open
 * ModifyWarrantyCardActivity with that same bundle, and redisplays the bundle it returns.
 * setDateFromBundle both fills every view and replaces mData, so mData is the record last shown
 * and is what gets sent out for editing. After a successful edit, a DATA_MODIFIED message on
 * mHandler sets this activity's result to the updated bundle so the caller can refresh its own
 * copy. initView runs before initData so the whiteboard indicator starts disabled and only the
 * data can enable it.
 */
package com.dortevio.cd.sales.client2.warranty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;

public class WarrantyDetailActivity extends BaseActivity {

	/**
	 * The record on screen; it is passed to the edit screen and returned to the caller as the
	 * result, so it must always match what the views show.
	 */
	private Bundle mData;
	private boolean bDataModified = false;
	/**
	 * REQ_MODIFY_WARRANTY is a startActivityForResult request code and DATA_MODIFIED is a Handler
	 * message code, so sharing numeric space with other codes does not matter.
	 */
	private final static int REQ_MODIFY_WARRANTY = 0;
	private final static int DATA_MODIFIED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warranty_detail);
		setTopBarView(true, null, "保卡详情", null, null);
		initView();
		initData();
	}

	private void initData() {
		// A missing extra gives null, which makes setDateFromBundle return false and leaves the
		// layout's default text in place.
		mData = getIntent().getBundleExtra("data");
		setDateFromBundle(mData);
	}

	/**
	 * Returns false only for a null bundle, leaving mData and the views untouched; otherwise it
	 * adopts the bundle and rewrites every field, so a reloaded record never keeps text from the
	 * previous one.
	 */
	private boolean setDateFromBundle(Bundle data) {
		if (data == null)
			return false;
		mData = data;
		String product_name = data.getString("produce_name");//机型
		String sn = data.getString("sn");//sn码
		String guide_name = data.getString("guide_name");//导购员
		String guide_cellphone = data.getString("guide_cellphone");//导购员电话
		String create_time = data.getString("create_time");//销售日期
		String network_name = data.getString("network_name");//销售网点
		String customer_name = data.getString("customer_name");//客户姓名
		String gradename = data.getString("gradename");//年级
		String customer_address = data.getString("customer_address");//客户地址
		String customer_telephone = data.getString("customer_telephone");//客户电话
		String yxb_flag = data.getString("yxb_flag");
		String channelFlag = data.getString("channelFlag");
        //获取到屏险信息
		int screenGuaranteeId = data.getInt("screenGuaranteeId");
		//获取到延长保修信息
		int extendGuaranteeId = data.getInt("extendGuaranteeId");
		if(!TextUtils.isEmpty(channelFlag)){
			((TextView) findViewById(R.id.awd_sale_type_tv)).setText(channelFlag);
		}else{
			((TextView) findViewById(R.id.awd_sale_type_tv)).setText("");
		}
		// Both an empty value and the literal text "null" blank the field; the same rule is
		// applied to each text field below.
		if (!TextUtils.isEmpty(product_name)&&!product_name.equals("null"))
			((TextView) findViewById(R.id.awd_machine_model_tv)).setText(product_name);
		else{
			((TextView) findViewById(R.id.awd_machine_model_tv)).setText("");
		}


		if (!TextUtils.isEmpty(sn)&&!sn.equals("null"))
			((TextView) findViewById(R.id.awd_machine_sn_tv)).setText(sn);
		else{
			((TextView) findViewById(R.id.awd_machine_sn_tv)).setText("");
		}

		if (!TextUtils.isEmpty(guide_name)&&!guide_name.equals("null"))
			((TextView) findViewById(R.id.awd_guider_name_tv)).setText(guide_name);
		else{
			((TextView) findViewById(R.id.awd_guider_name_tv)).setText("");
		}

		if (!TextUtils.isEmpty(guide_cellphone)&&!guide_cellphone.equals("null"))
			((TextView) findViewById(R.id.awd_guider_phone_tv)).setText(guide_cellphone);
		else{
			((TextView) findViewById(R.id.awd_guider_phone_tv)).setText("");
		}

		// Only the first 19 characters are kept; a shorter value is shown whole.
		if (!TextUtils.isEmpty(create_time)&&!create_time.equals("null"))
			((TextView) findViewById(R.id.awd_sale_date_tv)).setText(create_time.substring(0, Math.min(19, create_time.length())));
		else{
			((TextView) findViewById(R.id.awd_sale_date_tv)).setText("");
		}

		if (!TextUtils.isEmpty(network_name)&&!network_name.equals("null"))
			((TextView) findViewById(R.id.awd_sale_netword_tv)).setText(network_name);
		else{
			((TextView) findViewById(R.id.awd_sale_netword_tv)).setText("");
		}

		if (!TextUtils.isEmpty(customer_name)&&!customer_name.equals("null"))
			((TextView) findViewById(R.id.awd_customer_name_tv)).setText(customer_name);
		else{
			((TextView) findViewById(R.id.awd_customer_name_tv)).setText("");
		}

		if (!TextUtils.isEmpty(gradename)&&!gradename.equals("null"))
			((TextView) findViewById(R.id.awd_grade_tv)).setText(gradename);
		else{
			((TextView) findViewById(R.id.awd_grade_tv)).setText("");
		}

		if (!TextUtils.isEmpty(customer_address)&&!customer_address.equals("null"))
			((TextView) findViewById(R.id.awd_address_tv)).setText(customer_address);
		else{
			((TextView) findViewById(R.id.awd_address_tv)).setText("");
		}

		if (!TextUtils.isEmpty(customer_telephone)&&!customer_telephone.equals("null"))
			((TextView) findViewById(R.id.awd_customer_phone_tv)).setText(customer_telephone);
		else{
			((TextView) findViewById(R.id.awd_customer_phone_tv)).setText("");
		}

		// "0" disables the whiteboard indicator and any other value enables it; an empty or "null"
		// value leaves its current state, which is disabled on first display.
		if (!TextUtils.isEmpty(yxb_flag)&&!yxb_flag.equals("null")) {
			if (yxb_flag.equals("0"))
				findViewById(R.id.awd_whiteboard_iv).setEnabled(false);
			else
				findViewById(R.id.awd_whiteboard_iv).setEnabled(true);
		}

        TableRow extendWarrantyLy = (TableRow)findViewById(R.id.extended_warranty_ly);
        TableRow screenInsureLy = (TableRow)findViewById(R.id.screen_insure_ly);
        TextView extendWarrantyTv = (TextView)findViewById(R.id.extended_warranty_tv);
        TextView screenInsureTv = (TextView)findViewById(R.id.screen_insure_tv);
        // The extended-warranty and screen-insurance rows are shown only to users whose
        // vasOperator flag is set, and hidden entirely for everyone else.
        if(getGUser().vasOperator){
            extendWarrantyLy.setVisibility(View.VISIBLE);
            screenInsureLy.setVisibility(View.VISIBLE);

            // getInt returns 0 for a missing key, so only an explicit id of 1 shows "+1年"; 0 or
            // any other value shows "无". The screen-insurance id below follows the same rule.
            if(extendGuaranteeId==1){
                extendWarrantyTv.setText("+1年");
            }else{
                extendWarrantyTv.setText("无");
            }

            if(screenGuaranteeId==1){
                screenInsureTv.setText("有");
            }else{
                screenInsureTv.setText("无");
            }
        }else{
            extendWarrantyLy.setVisibility(View.GONE);
            screenInsureLy.setVisibility(View.GONE);
        }
		return true;
	}

	private void initView() {
		findViewById(R.id.awd_whiteboard_iv).setEnabled(false);
		findViewById(R.id.awd_modify_detail_btn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(WarrantyDetailActivity.this,
								ModifyWarrantyCardActivity.class);
						// Sends the current mData, so after one edit the next edit starts from the
						// updated record rather than the original intent extra.
						i.putExtra("data", mData);
						startActivityForResult(i, REQ_MODIFY_WARRANTY);
						WarrantyDetailActivity.this.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					}
				});
	}

	/**
	 * On DATA_MODIFIED, stores mData as an OK result so it reaches the caller when this activity
	 * finishes; returning false lets the Handler's own handleMessage run afterwards.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_MODIFIED:
				Intent data = new Intent();
				data.putExtra("data", mData);
				WarrantyDetailActivity.this.setResult(RESULT_OK, data);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_MODIFY_WARRANTY:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getBundleExtra("data");
				// True only when the edit screen returned a non-null bundle; only then is the
				// record marked modified and the result updated through the handler.
				boolean result = setDateFromBundle(bundle);
				if (result) {
					bDataModified = true;
					mHandler.sendEmptyMessage(DATA_MODIFIED);
				}
			}
			break;
		default:
			break;
		}
	}
}
