/*
 * Shows the sale record for one serial number, passed in the "sn" extra of the launching intent.
 * onCreate calls initData, which requests HTTPPUT_SalesDataOnesales through getSaleInfoList.
 * onEventRunEnd parses the reply as HttpGetSalesDatas and takes the first record. If that record's
 * status is 1, it reveals the main layout and fills the labels through initQuery. Empty lists,
 * other statuses and codes other than 302 only toast a message, and code 314 posts a re-login
 * event.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.GetSalesData;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.entity.net.HttpGetSalesDatas;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.Iterator;
import java.util.List;

/**
 * 销售端输入查询界面
 */
public class SalesHaveSaledActivity extends BaseActivity {

	@ViewInject(R.id.tvmachinenumber)
	private TextView tvMachineNumber;
	@ViewInject(R.id.tvmachinetype)
	private TextView tvMachineType;
	@ViewInject(R.id.tvmachinetdate)
	private TextView tvSalesDate;
	@ViewInject(R.id.tvmachinenetaddr)
	private TextView tvSalesNetAdrr;
	@ViewInject(R.id.tvmachinesalespople)
	private TextView tvSalespople;
	@ViewInject(R.id.tvmachineschoolname)
	private TextView tvSalesSchoolName;
	@ViewInject(R.id.tvmachineschoolhead)
	private TextView tvSalesSchoolHead;
	@ViewInject(R.id.tvusername)
	private TextView tvUserName;
	@ViewInject(R.id.tvuserphone)
	private TextView tvUserPhone;
	@ViewInject(R.id.tvusergrade)
	private TextView tvUserGrade;
	@ViewInject(R.id.tvuseraddrr)
	private TextView tvUserAddr;
	@ViewInject(R.id.tvExtendedGuard)
	private TextView tvExtendedGuard;
	@ViewInject(R.id.tvScreenInsure)
	private TextView tvScreenInsure;

	/**
	 * Made visible only in onEventRunEnd, when the first returned record has status 1.
	 */
	@ViewInject(R.id.mainLinearLayout)//整个
	private LinearLayout mianLinearLayout;

	/**
	 * 导航条左边的button
	 */
	@ViewInject(R.id.left_btn)
	private Button mLeftBtn;

	/**
	 * 导航条右边的button
	 */
	@ViewInject(R.id.right_btn)
	private Button mRightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		initData();
	}

	private void initData() {
		 //获取上一页面传递过来的序列号
		Intent intent = getIntent();
		// The serial number is read from the "sn" extra set by the screen that opened this one.
		String sn = intent.getStringExtra("sn");
		getSaleInfoList(sn);
	}
	/**
	 * 初始化界面数据
	 * @param entity
	 */
	private void initQuery(SaleaRecord entity) {
		if(entity != null){
			// Every text row follows the same pattern: the label plus the value, or the label
			// alone when the value is null or empty.
			tvMachineType.setText("机型:   " + (entity.getProduce_name() != null && !entity.getProduce_name().isEmpty() ? entity.getProduce_name() : ""));
			tvMachineNumber.setText("包装贴码:   " + (entity.getSn() != null && !entity.getSn().isEmpty() ? entity.getSn() : ""));
			
			// Create time becomes text. When its trimmed length is over 2, the last two characters
			// of the untrimmed string are cut, so a 10-character value keeps its first 8.
			String strCreateTime = (entity.getCreate_time()==null ?"" : entity.getCreate_time().toString());
			if(strCreateTime.trim().length()>2){ //去掉末尾两个字符
				strCreateTime = strCreateTime.substring(0, strCreateTime.length()-2);
			}
			
			//判断如果是校点，就显示校点的信息,否则隐藏
			if(entity.getIs56point() == 1){
				tvSalesSchoolName.setVisibility(View.VISIBLE);
				tvSalesSchoolHead.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(entity.getSchool_name())) {
					tvSalesSchoolName.setText("校区信息:   " + entity.getSchool_name());
				}
				if (!TextUtils.isEmpty(entity.getSchool_head())) {
					tvSalesSchoolHead.setText("校区负责人:   " + entity.getSchool_head());
				}
			}else{
				tvSalesSchoolName.setVisibility(View.GONE);
				tvSalesSchoolHead.setVisibility(View.GONE);
			}
			// The extended guarantee and screen guarantee rows depend on the current user's
			// vasOperator flag. For each, only id 1 counts as present, and any other id shows "无".
			if (getGUser().vasOperator) {
				tvExtendedGuard.setVisibility(View.VISIBLE);
				tvScreenInsure.setVisibility(View.VISIBLE);
				if (entity.getExtendGuaranteeId() == 1) {
					tvExtendedGuard.setText("延保：+1年");
				} else {
					tvExtendedGuard.setText("延保：无");
				}
				if (entity.getScreenGuaranteeId() == 1) {
					tvScreenInsure.setText("碎屏险：有");
				} else {
					tvScreenInsure.setText("碎屏险：无");
				}

			}else{
				tvExtendedGuard.setVisibility(View.GONE);
				tvScreenInsure.setVisibility(View.GONE);
			}
			
			tvSalesDate.setText("销售日期:   " + strCreateTime);
			tvSalesNetAdrr.setText("销售网点:   " + (entity.getNetwork_name() != null && !entity.getNetwork_name().isEmpty() ? entity.getNetwork_name() : ""));
			tvSalespople.setText("销售导购:   " + (entity.getTrue_name() != null && !entity.getTrue_name().isEmpty() ? entity.getTrue_name() : ""));
			
			tvUserName.setText("用户姓名:   " + (entity.getCustomer_name() != null && !entity.getCustomer_name().isEmpty() ? entity.getCustomer_name() : ""));
			tvUserPhone.setText("用户电话:   " + (entity.getCustomer_telephone() != null && !entity.getCustomer_telephone().isEmpty() ? entity.getCustomer_telephone() : ""));
			tvUserGrade.setText("在读年级:   " + (entity.getGradename() != null && !entity.getGradename().isEmpty() ? entity.getGradename() : ""));
			tvUserAddr.setText("备注:   " + (entity.getCustomer_address() != null && !entity.getCustomer_address().isEmpty() ? entity.getCustomer_address() : ""));
		}
	}

	// 获取商品是否销售的接口
	/**
	 * @param sn
	 */
	private void getSaleInfoList(String sn) {
		showProgressDialog(null, R.string.userlogining);
		String urlString = NETurl.URL_GetSaleInfoList;
		urlString = urlString + "sn=" + sn;
		try {
			// Re-decodes the URL's bytes as UTF-8; a failure is only printed.
			urlString = new String(urlString.getBytes(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registers this activity for HTTPPUT_SalesDataOnesales just before posting it, so the
		// reply is delivered to onEventRunEnd.
		AndroidEventManager.getInstance().addEventListener(
				EventCode.HTTPPUT_SalesDataOnesales, SalesHaveSaledActivity.this,
				true);
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_SalesDataOnesales, 0, urlString);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Switches on the view's own id, not clickedViewId. The left button also sets RESULT_OK
		// for a caller waiting on a result; the right button only closes the screen.
		switch (v.getId()) {
		case R.id.left_btn: //返回
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.right_btn: 
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (eventCode == EventCode.HTTPPUT_SalesDataOnesales) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk()) {
				if (myEvent.getStrHttpResult() == null)
					return;
				HttpGetSalesDatas myEntity = SystemUtils.jsonToObject(
						myEvent.getStrHttpResult(), HttpGetSalesDatas.class);
				if (myEntity == null)
					return;
				// Code 314 shows a fixed string resource and posts MSG__Re_Login. Code 302 carries
				// the records. Any other code appends a fixed "never sold" suffix to the server
				// message.
				if (myEntity.getMsgCode() == 314) {
					toastManager.show(R.string.server_bussess_and_begin);
					// 重新登录
					AndroidEventManager.getInstance().postEvent(
							new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[0]);
					return;
				} else if (myEntity.getMsgCode() == 302) { 
					if(myEntity.getData() !=null){
						GetSalesData salesData = myEntity.getData();
						List<SaleaRecord> aRecords = salesData.getKeys();
						// A null or empty key list is reported as not sold.
						if(aRecords != null && !aRecords.isEmpty()){
							if(aRecords.size() > 0){
								Iterator<SaleaRecord> iterator = aRecords.iterator();
								// Only the first record is examined. Status 1 shows the details, 2
								// toasts that the item was returned, and any other value toasts
								// that it is unsold or back at the factory.
								if (iterator.hasNext()) {
									SaleaRecord record = iterator
											.next();
									if (record.getStatus()==1) {
										// The layout is made visible before initQuery fills its
										// rows.
										mianLinearLayout.setVisibility(View.VISIBLE);
										initQuery(record);
									}else if(record.getStatus() == 2){
										toastManager.show("该商品已退货");
									}else{
										toastManager.show("该商品未销售或者已回厂");
									}
								}
							}
						}else{
							toastManager.show("该商品未销售");
						}
					}else{
						toastManager.show("该商品未销售");
					}
				}else{
					toastManager.show(myEntity.getMessage() + ",没有出售过此机器");
				}
			}
		}
	}

	/**
	 * Starts this screen with no extras.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity,
				SalesHaveSaledActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasRightButton(false);
		ba.setHasBackButton(true);
		ba.setHasTextViewInNavigationBarMiddle(true);
		ba.setTextViewInNavigationBarStringId(R.string.sales_have_saled);
	}

}
