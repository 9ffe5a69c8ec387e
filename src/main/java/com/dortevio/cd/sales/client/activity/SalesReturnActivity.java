/*
 * Shows a sold item's details and sends a return request with an optional reason. launch passes
 * the record as a JSON string extra, and onCreate parses it into saleaRecord and appends its
 * fields to the labels from the layout. The commit button builds the return URL and posts an HTTP
 * event, and onEventRunEnd closes the screen when the server reports success.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.entity.net.HttpDataNull;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

/**
 * 销售退货
 */
public class SalesReturnActivity extends BaseActivity{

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
	
	@ViewInject(R.id.btncansel)
	private Button btnCansel;
	
	@ViewInject(R.id.btncommittosever)
	private Button btnCommit;
	
	/**
	 * 为什么要退货
	 */
	@ViewInject(R.id.editinputwhyyoureturn)
	private EditText tvWhyRetrun;
	
	//获得的机型信息
	private SaleaRecord saleaRecord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		btnCansel.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// Reads the extra under the same key that launch writes. If the extra is missing or
		// unparsable, saleaRecord stays null, no fields are filled and commit does nothing.
		String str = getIntent().getStringExtra("myMachineallinfo");
		saleaRecord=SystemUtils.jsonToObject(str, SaleaRecord.class);;
		if(saleaRecord!=null)
		{
			// Each value is appended after the label's current caption from the layout. Type and
			// serial fall back to 未知 only when null, while the other fields also fall back when
			// empty.
			tvMachineType.setText(tvMachineType.getText()+ "   "+((saleaRecord.getProduce_name() == null)?"未知":saleaRecord.getProduce_name()));
			tvMachineNumber.setText(tvMachineNumber.getText()+ "   "+((saleaRecord.getSn() == null)?"未知":saleaRecord.getSn()));
			// Applies the same date trimming as the query screen: the last two characters are
			// removed when the trimmed text is longer than two.
			String datestr=(saleaRecord.getCreate_time() == null)?"未知":saleaRecord.getCreate_time().toString();
			if(datestr.trim().length() >2){
				datestr =datestr.substring(0, datestr.length()-2);
			}
			tvSalesDate.setText(tvSalesDate.getText()+ "   "+datestr);
			tvSalesNetAdrr.setText(tvSalesNetAdrr.getText()+ "   "+((saleaRecord.getNetwork_name() == null||
					saleaRecord.getNetwork_name().isEmpty()
					)?"未知":saleaRecord.getNetwork_name()));
			tvSalespople.setText(tvSalespople.getText()+ "   "+((saleaRecord.getTrue_name() == null||
					saleaRecord.getTrue_name().isEmpty()
					)?"未知":saleaRecord.getTrue_name()));
			tvUserName.setText(tvUserName.getText()+ "   "+((saleaRecord.getCustomer_name() == null||
					saleaRecord.getCustomer_name().isEmpty()
					)?"未知":saleaRecord.getCustomer_name()));
			tvUserPhone.setText(tvUserPhone.getText()+ "   "+((saleaRecord.getCustomer_telephone() == null||
					saleaRecord.getCustomer_telephone().isEmpty()
					)?"未知":saleaRecord.getCustomer_telephone()));
			tvUserGrade.setText(tvUserGrade.getText()+ "   "+((saleaRecord.getGradename() == null||
					saleaRecord.getGradename().isEmpty()
					)?"未知":saleaRecord.getGradename()));
			tvUserAddr.setText(tvUserAddr.getText()+ "   "+((saleaRecord.getCustomer_address() == null||
					saleaRecord.getCustomer_address().isEmpty()
					)?"未知":saleaRecord.getCustomer_address()));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(clickedViewId==R.id.btncansel){
			finish();
		}else if(clickedViewId==R.id.btncommittosever){
			// The reason may be empty, in which case salesRetrun leaves it out of the URL.
			String remake = tvWhyRetrun.getText().toString();
			if(saleaRecord!=null){
				salesRetrun(saleaRecord.getSn(),remake);
			}
		}
	}

	private void salesRetrun(String machineNumber,String why) {
		
		// The admin id comes from the login result stored as JSON under KEY_userallInfo in the
		// default shared preferences. If nothing is stored or the JSON does not parse, lr is null
		// and the request is skipped without any message.
		LoginResult lr = SystemUtils.jsonToObject(BaseApplication.getDefaultSharedPreferences().getString("KEY_userallInfo", "").toString(), LoginResult.class);
		if (lr != null) {
			showProgressDialog(null, R.string.userlogining);
			String url = NETurl.URL_ReturnGoods;
			// The serial is appended as given. The reason is URL-encoded as UTF-8 and added only
			// when non-empty; for example, "a b" becomes &reason=a+b.
			url += "adminid="+lr.getUserid()+"&sn="+machineNumber;
			if(why.length()>0){
				try {
					url += "&reason="+URLEncoder.encode(why, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// Rebuilds the string from its bytes as UTF-8. If this fails, the exception is
				// only printed and the URL built above is posted.
				url = new String(url.getBytes(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Registers for the event code before posting, so the reply for this code reaches
			// onEventRunEnd.
			AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SalesRetruen, this, true);
			AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_SalesRetruen, 0, new Object[] { url });
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
			if(eventCode == EventCode.HTTPPUT_SalesRetruen)
			{
				HttpGetEvent myEvent = (HttpGetEvent) event;
				if (myEvent.isOk() && null != myEvent.getStrHttpResult()) {
					HttpDataNull myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpDataNull.class);
					if (null != myEntity){
						// Code 314 posts a re-login event and stops, code 301 confirms the return
						// and closes the screen, and any other code shows the server's message.
						if(myEntity.getMsgCode()==314)
						{
							toastManager.show(R.string.server_bussess_and_begin);
							AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login),0);//重新登录
							return;
						}
						if(myEntity.getMsgCode()==301){//退货成功
							toastManager.show("退货成功");
							finish();
						}else{
							toastManager.show(myEntity.getMessage());
						}
					}
				}
			}
	}

	/**
	 * info must be a SaleaRecord serialized as JSON, because onCreate parses it back from the same
	 * extra key.
	 */
	public static void launch(Activity activity,String info) {
		Intent intent = new Intent(activity, SalesReturnActivity.class);
		intent.putExtra("myMachineallinfo", info);
		activity.startActivity(intent);
	}
	
	/**
	 * 父类重写方法,顶部导航栏设置
	 */
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		// Gives the navigation bar a back button and the return title, with no right-hand button.
		super.onInitAttribute(ba);
		ba.setHasRightButton(false);
		ba.setHasBackButton(true);
		ba.setHasTextViewInNavigationBarMiddle(true);
		ba.setTextViewInNavigationBarStringId(R.string.sales_return);
	}
}
