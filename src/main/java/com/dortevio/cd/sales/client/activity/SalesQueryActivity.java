/*
 * Looks up the sale record for a package barcode and shows it in a detail panel; the barcode is
 * typed in or read with the camera scanner. A commit click checks the text, hides the panel and
 * posts an HTTP event through AndroidEventManager. onEventRunEnd then parses the reply and, for a
 * sold item, fills the panel via initQuery. The scan button first asks for the camera permission
 * and then opens CaptureActivity. onActivityResult only copies the scanned text into the input, so
 * the user still presses commit to run the query.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.entity.net.HttpGetSalesDatas;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.Iterator;
import java.util.List;

import zxing.CaptureActivity;

/**
 * 贴码查询
 */
public class SalesQueryActivity extends BaseActivity{
	 
	/**
	 * Holds all result rows. It is hidden when a new query starts and shown again only when the
	 * reply holds a sold record.
	 */
	@ViewInject(R.id.mainLinearLayout)
	private LinearLayout mianLinearLayout;
	
	@ViewInject(R.id.tvmachinetype)
	private TextView tvMachineType;
	
	@ViewInject(R.id.tvmachinenumber)
	private TextView tvMachineNumber;
	
	@ViewInject(R.id.tvmachinetdate)
	private TextView tvSalesDate;
	
	@ViewInject(R.id.tvmachinenetaddr)
	private TextView tvSalesNetAdrr;
	
	@ViewInject(R.id.tvmachinesalespople)
	private TextView tvSalespople;
	
	@ViewInject(R.id.tvusername)
	private TextView tvUserName;
	
	@ViewInject(R.id.tvuserphone)
	private TextView tvUserPhone;
	
	@ViewInject(R.id.tvusergrade)
	private TextView tvUserGrade;
	
	@ViewInject(R.id.tvuseraddrr)
	private TextView tvUserAddr;
	/**
	 * 延保信息
	 */
	@ViewInject(R.id.tvExtendedGuard)
	private TextView tvExtendedGuard;
	/**
	 * 碎屏险
	 */
	@ViewInject(R.id.tvScreenInsure)
	private TextView tvScreenInsure;

	
	@ViewInject(R.id.btncommit)
	private Button btnCommmit;
	
	@ViewInject(R.id.btnscan)
	private Button btnScan;
	
	@ViewInject(R.id.edtinputsncode)
	private EditText edtSn;

	@ViewInject(R.id.tvmachineschoolname)
	private TextView tvSalesSchoolName;
	@ViewInject(R.id.tvmachineschoolhead)
	private TextView tvSalesSchoolHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before the listeners below, because the @ViewInject annotations are
		// what fill the button fields.
		ViewUtils.inject(this);
		
		btnCommmit.setOnClickListener(this);
		btnScan.setOnClickListener(this);
	}
	
	/**
	 * Writes one record into the panel, using the placeholder 未知 for any null or empty text field.
	 * A null record leaves the panel as it was.
	 */
	private void initQuery(SaleaRecord saleaRecord)
	{
		if(saleaRecord!=null)
		{
			//根据从服器端获得的信息，填充控件呈现给用户
				tvMachineType.setText("机型:   "+((saleaRecord.getProduce_name() == null||
					saleaRecord.getProduce_name().isEmpty()
						)?"未知":saleaRecord.getProduce_name()));
				tvMachineNumber.setText("包装贴码:   "+((saleaRecord.getSn() == null||
					saleaRecord.getSn().isEmpty()
					)?"未知":saleaRecord.getSn()));
				// The create time is shown as its toString() with the last two characters removed
				// when the trimmed text is longer than two characters. A 12-character value keeps
				// its first 10, while the two-character placeholder stays whole.
				String datestr=(saleaRecord.getCreate_time() == null)?"未知":saleaRecord.getCreate_time().toString();
				if(datestr.trim().length() >2){
					datestr =datestr.substring(0, datestr.length()-2);
				}
				tvSalesDate.setText("销售日期:   "+datestr);
				tvSalesNetAdrr.setText("销售网点:   "+((saleaRecord.getNetwork_name() == null||
					saleaRecord.getNetwork_name().isEmpty()
					)?"未知":saleaRecord.getNetwork_name()));
				tvSalespople.setText("销售导购:   "+((saleaRecord.getTrue_name() == null||
					saleaRecord.getTrue_name().isEmpty()
					)?"未知":saleaRecord.getTrue_name()));
				//校区信息
				if(saleaRecord.getIs56point()==1){
					tvSalesSchoolName.setVisibility(View.VISIBLE);
					tvSalesSchoolHead.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(saleaRecord.getSchool_name())){
						tvSalesSchoolName.setText("校区信息:   "+saleaRecord.getSchool_name());
					}else{
						tvSalesSchoolName.setText("校区信息:   未知");
					}
					if(!TextUtils.isEmpty((saleaRecord.getSchool_head()))){
						tvSalesSchoolHead.setText("校区负责人:   "+saleaRecord.getSchool_head());
					}else{
						tvSalesSchoolHead.setText("校区负责人:   未知");
					}
				}else {
					tvSalesSchoolName.setVisibility(View.GONE);
					tvSalesSchoolHead.setVisibility(View.GONE);
				}
				
				tvUserName.setText("用户姓名:   "+((saleaRecord.getCustomer_name() == null||
					saleaRecord.getCustomer_name().isEmpty()
					)?"未知":saleaRecord.getCustomer_name()));
				tvUserPhone.setText("用户电话:   "+((saleaRecord.getCustomer_telephone() == null||
					saleaRecord.getCustomer_telephone().isEmpty()
					)?"未知":saleaRecord.getCustomer_telephone()));
				tvUserGrade.setText("在读年级:   "+((saleaRecord.getGradename() == null||
						saleaRecord.getGradename().isEmpty()
						)?"未知":saleaRecord.getGradename()));
				tvUserAddr.setText("备注:   "+((saleaRecord.getCustomer_address() == null||
						saleaRecord.getCustomer_address().isEmpty()
						)?"未知":saleaRecord.getCustomer_address()));
				// The warranty and screen-insurance rows depend on the logged-in user from
				// getGUser(), not on the record. Only an id equal to 1 counts as present; any
				// other value shows 无.
				if(getGUser().vasOperator){//增值业务人员
					tvExtendedGuard.setVisibility(View.VISIBLE);;
					tvScreenInsure.setVisibility(View.VISIBLE);;
					if(saleaRecord.getExtendGuaranteeId() == 1){
						tvExtendedGuard.setText("延保：+1年");
					}else{
						tvExtendedGuard.setText("延保：无");
					}
					if(saleaRecord.getScreenGuaranteeId() == 1){
						tvScreenInsure.setText("碎屏险：有");
					}else{
						tvScreenInsure.setText("碎屏险：无");
					}
				}else{
					tvExtendedGuard.setVisibility(View.GONE);;
					tvScreenInsure.setVisibility(View.GONE);
				}
		}
	}
	
	//查询贴码信息
	private void getSaleInfoList(String snstr)
	{
			showProgressDialog(null, R.string.userlogining);
			String url = NETurl.URL_GetSaleInfoList;
			url += "sn="+snstr;
			try {
				// Rebuilds the string from its bytes as UTF-8. If this fails, the exception is
				// only printed and the URL built above is posted.
				url = new String(url.getBytes(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This activity registers for the event code before posting it, so the reply for the
			// same code reaches onEventRunEnd.
			AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SalesDataOnesales, this, true);
			AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_SalesDataOnesales, 0, new Object[] { url });
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first, and the branches compare the inherited clickedViewId rather
		// than v.
		if(clickedViewId==R.id.btncommit){
			String NoStr = edtSn.getText().toString();
			// Blank or whitespace-only input is rejected before the format check in
			// SystemUtils.isBarcodeNo. Only input that passes both checks reaches the network.
			if(NoStr.trim().length() < 1){
				toastManager.show(R.string.input_number_bar);
            }else if(!SystemUtils.isBarcodeNo(NoStr)){
            	toastManager.show(R.string.bar_number_err);
            }else{
            	mianLinearLayout.setVisibility(View.GONE);
            	getSaleInfoList(NoStr);
            }

		}else if(clickedViewId==R.id.btnscan){
			checkAuth();
		}
	}

	public void scanBar(){
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(openCameraIntent, 0);

	}

	private void checkAuth(){
		XXPermissions.with(getBContext())
				.permission(Permission.CAMERA)
				.request(new OnPermissionCallback() {

					@Override
					public void onGranted(List<String> permissions, boolean all) {
						// Scanning starts only when every requested permission was granted, which
						// here means the single camera permission.
						if (all) {
							scanBar();
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean never) {
						// 如果是被永久拒绝就跳转到应用权限系统设置页面
						if (never) {
							// A denial that is not permanent gets no feedback, and the user can
							// tap scan again.
							showDialog(permissions);
						}
					}
				});
	}

	private void showDialog(List<String> permissions){
		// 如果是被永久拒绝就跳转到应用权限系统设置页面
		DefDialog defDialog = new DefDialog(getBContext(),"为保证你正常使用该功能，请前往系统设置开启相机拍摄和录制权限。",false);
		// The buttons dismiss the dialog first; the right one then opens the app's permission
		// settings page for the denied permissions.
		defDialog.setRightBtn("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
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
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled scan leaves the input unchanged.
		if(resultCode == RESULT_OK){
			Bundle bundle=data.getExtras();
			String scanResult=bundle.getString("result");
			//显示扫描到的内容
			edtSn.setText(scanResult);
			if(scanResult.length() < 1){
				toastManager.show("条码解析不符合要求，请重试");
			}
		}
	}


	@Override
	public void onEventRunEnd(Event event) {//请求数据的后台返回com.dortevio.cd.sales.client.entity.net.HttpGetSalesDatas
		super.onEventRunEnd(event);
		// Reads the inherited eventCode field after super.onEventRunEnd rather than a value from
		// event.
		if(eventCode == EventCode.HTTPPUT_SalesDataOnesales)
		{
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && null != myEvent.getStrHttpResult()) {
				HttpGetSalesDatas myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpGetSalesDatas.class);
				if (null != myEntity){
					// Code 314 shows a toast, posts a re-login callback event and stops. A failed
					// request, a null body or unparsable JSON ends with no message.
					if(myEntity.getMsgCode()==314)
					{
						toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login),0);//重新登录
						return;
					}
					if (myEntity.getMsgCode()==302) {//成功
						if(myEntity.getData()!=null){
							List<SaleaRecord> saleaRecord = myEntity.getData().getKeys();
							if(saleaRecord!=null){
								// Only the first record is used, because the loop breaks after one
								// pass. Status 1 fills and shows the panel, status 2 means no
								// data, and any other status means not sold or returned. An empty
								// list shows no message and leaves the panel hidden.
								if(saleaRecord.size()>0){//有数据
								Iterator<SaleaRecord> msg=saleaRecord.iterator();
								while (msg.hasNext())
								{
									SaleaRecord node = msg.next();
									if(1==node.getStatus())//已售
									{
										mianLinearLayout.setVisibility(View.VISIBLE);
										initQuery(node);
									}else if(2==node.getStatus()){//条码不存在
										toastManager.show("没有查询到数据");
									}else{
										toastManager.show("该商品未销售或者已回厂");
									}
									break;//只要第一个
								}
								}
							}else{
								toastManager.show("该商品未销售");
							}
						}else{
							toastManager.show("该商品未销售");
						}
					}else {
						// Any other code shows the server's message followed by a fixed suffix.
						toastManager.show(myEntity.getMessage()+",没有出售过此机器");
					}
				}
			}
		}
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, SalesQueryActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * 父类重写方法,顶部导航栏设置
	 */
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		// Gives the navigation bar a back button and a centred title, with no right-hand button.
		super.onInitAttribute(ba);
		ba.setHasRightButton(false);
		ba.setHasBackButton(true);
		ba.setHasTextViewInNavigationBarMiddle(true);
		ba.setTextViewInNavigationBarStringId(R.string.sales_info_show_query);
	}
}
