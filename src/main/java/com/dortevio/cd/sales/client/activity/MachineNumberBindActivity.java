/*
 * Lets the user enter a machine code for a device whose S/N arrives in the launch intent, checks
 * the code locally, and sends it to the server to bind it. launch packs the request string and the
 * S/N as extras, and onCreate reads them back. A commit click upper-cases the input and validates
 * it with checkOldMachineNumberError; bindMachineCommit then appends the code to the stored
 * request string and posts HTTPPUT_MachineBind. onEventRunEnd reads the reply's msgCode: one code
 * triggers a re-login event, three others count as bound and close the screen, and any other code
 * is shown as a toast.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.net.HttpDataNull;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 机器信息注册接口 绑定机器和服务器返回接口
 */
public class MachineNumberBindActivity extends BaseActivity {

	@ViewInject(R.id.btnCommit)
	private Button btnCommit;// 提交按钮

	@ViewInject(R.id.btnCansel)
	private Button btnCansel;//取消按钮

	@ViewInject(R.id.machineSNNumber)
	private TextView tvMancheSn;//机器S/N

	@ViewInject(R.id.machineSelfNumber)
	private EditText edImputMachineNuber;//文本框

	/**
	 * Starts empty. onCreate replaces it with the "machineBindUrlPass" extra, and each accepted
	 * commit sends it with "&machine_no=" plus the code appended.
	 */
	private String urlPassStr = "";//传过来的参数字符串

	/**
	 * 界面启动的初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields from the layout, so it has to run before the S/N text and
		// the click listeners below are set on them.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		String snStr = intent.getStringExtra("machineBindSn");//机器S/N
		// Replaces the empty default with the extra that launch stored under the same key.
		urlPassStr = intent.getStringExtra("machineBindUrlPass");//上传参数
		tvMancheSn.setText("S/N:  " + snStr);//机器S/N放到TextView
		btnCansel.setOnClickListener(this);//取消
		btnCommit.setOnClickListener(this);//提交
		
	}

	/**
	 * 界面参数设置
	 */
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// 不显示界面右侧的按钮
		ba.setHasRightButton(false);
		// 显示界面上的返回按钮
		ba.setHasBackButton(true);
		// 显示界面正中间的标题
		ba.setHasTextViewInNavigationBarMiddle(true);
		// 设置标题文字内容
		ba.setTextViewInNavigationBarStringId(R.string.input_machine_nubers);
	}
	
	/**
	 * Activity启动
	 * 
	 * @param context 
	 */
	public static void launch(Context context, String urlString, String Sn) {
		Intent intent = new Intent(context, MachineNumberBindActivity.class);
		intent.putExtra("machineBindUrlPass", urlString);//上传内容
		intent.putExtra("machineBindSn", Sn);//机器S/N
		context.startActivity(intent);
	}

	/**
	 * 界面点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(clickedViewId == R.id.btnCansel){//取消按钮点击
			finish();
		}else if(clickedViewId == R.id.btnCommit){//提交按钮点击
			String machineNoString = edImputMachineNuber.getText().toString().trim();//获取输入框中提交的字符串
			// Upper-casing lets a lowercase prefix such as "u18" match the prefix list in the
			// check, while digits are unchanged.
			machineNoString = machineNoString.toUpperCase();//强制大写
			//校验输入的机器内码
			if(checkOldMachineNumberError(machineNoString)){
					// The code is appended as one more query parameter, so a stored string "a=1"
					// becomes "a=1&machine_no=" followed by the code.
					String bindUrlStr = urlPassStr + ("&machine_no=" + machineNoString.trim());//修改服务器上传字符串
					bindMachineCommit(bindUrlStr);//提交
			}else{//机器内码规则不对时，要提示用户
				toastManager.show("机器内码不正确，请检查!");
			}
			
		}
	}

	//绑定接口，上传参数字符串
	private void bindMachineCommit(String urlString) {
		showProgressDialog(null, R.string.userlogining);// 显示进度提示框
		//提交绑定机器内码的事件监听，启动HTTP事件
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_MachineBind, this,true);
		// The listener is registered before the post so that this event's completion is delivered
		// to onEventRunEnd below.
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_MachineBind, 0, new Object[] { urlString });
	}

	/**
	 * 任务结束后执行
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// 绑定机器的任务
		if (eventCode == EventCode.HTTPPUT_MachineBind) {
			// Assumes the event posted under HTTPPUT_MachineBind is an HttpGetEvent; any other
			// type would throw ClassCastException here.
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpDataNull httpDataNull = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
						HttpDataNull.class);
				// A reply that is not valid JSON for HttpDataNull yields null here and falls to
				// the generic service error toast.
				if (httpDataNull != null) {
					// 重复登录code
					if (httpDataNull.getMsgCode() == 314) {
						toastManager.show(R.string.server_bussess_and_begin);
						// Returns without finishing, so this screen stays open while the re-login
						// event is handled.
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[0]);
						return;
					}
					// 绑定形式的标志以这三个code为标志
					if (httpDataNull.getMsgCode() == 301
							|| httpDataNull.getMsgCode() == 419
							|| httpDataNull.getMsgCode() == 510) {
						
						//绑定成功回调
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG_BIND_MACHINE_END), 0, new Object[0]);
						// The end event is posted before finishing, so other listeners learn of
						// the binding even though this screen closes.
						finish();
					} else {
						toastManager.show(httpDataNull.getMessage());
					}
				} else {
					toastManager.show(R.string.service_wrong);
				}

			} else {
				// Reached when the request failed or returned no body, as opposed to a body that
				// could not be parsed.
				toastManager.show(R.string.service_wrong);
			}
		}
	}
	
	/**
	 * 校验机器内码
	 * @param my_machine_no 输入的机器内码
	 * @return true(合法的机器内码),false（错误的机器内码）
	 */
	private Boolean checkOldMachineNumberError(String my_machine_no) {
		// Accepts either of two forms: a listed model prefix followed only by digits, or a
		// 19-digit code that passes a digit-sum test and a hex-prefix test.
		String[] allMachine = new String[5];
		allMachine[0] = "U18";
		allMachine[1] = "U7";
		allMachine[2] = "U18S";
		allMachine[3] = "U6";
		allMachine[4] = "U6S";

		// 先header  后面必须是数字
		for (int i = 0; i < allMachine.length; i++) {
			String typeString = allMachine[i];
			String codeFist = typeString + "#078079072";
			// Because the input was upper-cased, the prefix must start with one of these model
			// names in capitals.
			if (my_machine_no.startsWith(codeFist)) {
				// Index 7 always falls inside the fixed prefix, whose remaining characters are
				// digits, so the match succeeds when everything after the prefix is digits;
				// "[0-9]*" also matches empty, so the bare prefix alone passes.
				String lastString = my_machine_no.substring(7).trim();
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(lastString);
				if (isNum.matches()) {
					return true;
				}
			}
		}

		// The prefix form has returned by now, so any other input must be exactly 19 characters.
		if (my_machine_no.length() != 19) { // 不是19位的串,认为是错误的机器内码
			return false;
		}
		// 所有位的累加和
		int tempVuals = 0;
		for (int i = 0; i < my_machine_no.length(); i++) {
			String aa = my_machine_no.substring(i, i + 1);
			try {
				// Each character must parse as a single digit; any letter or sign throws and
				// rejects the code.
				tempVuals = tempVuals + Integer.parseInt(aa);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// The digit total must be a multiple of ten: digits summing to 70 pass, digits summing to
		// 73 fail.
		if (tempVuals % 10 != 0) {
			return false;
		}
		// 连续15位取出
		String valuesMiddles = my_machine_no.substring(3, 18);
		// 转成16进制数对比
		Long bb = Long.parseLong(valuesMiddles);
        if(Long.toHexString(bb).toUpperCase().startsWith("4E4F48")){
            return true;
        }else{
        	return false;
        }
	}
}
