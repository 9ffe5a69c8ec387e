/*
 * Lets a signed-in user change their password. onClick checks the three fields and MD5-hashes the
 * old and new passwords. chanagePwd then builds a query URL with the cached user id and posts
 * HTTPPUT_ChanagePwd through AndroidEventManager. The reply arrives in onEventRunEnd, which parses
 * it as HttpDataNull and acts on its message code. The field newPwd links the two steps: it holds
 * the hashed new password from the click until the reply, when it is written to preferences.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.net.HttpDataNull;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.MD5Utils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

public class SalesChanagePwdActivity extends BaseActivity{

	@ViewInject(R.id.editoldpwd)
	private EditText editOldPwd;
	
	@ViewInject(R.id.editnewpwd)
	private EditText editNewPwd;
	
	@ViewInject(R.id.editrenewpwd)
	private EditText editReNewPwd;
	
	@ViewInject(R.id.btncanselpwd)
	private Button btnCasel;
	
	@ViewInject(R.id.btncommitpwd)
	private Button btnCommit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		btnCasel.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(clickedViewId==R.id.btncanselpwd){
			finish();
		}else if(clickedViewId==R.id.btncommitpwd){
			String oldPwd=editOldPwd.getText().toString();
			newPwd=editNewPwd.getText().toString();
			String reNewPwd=editReNewPwd.getText().toString();
			
			// If any field is empty, one prompt is shown and nothing is sent. Nothing is trimmed,
			// so spaces count as input.
			if(oldPwd.length()<1||newPwd.length()<1||reNewPwd.length()<1)
			{
				toastManager.show(R.string.sales_input_pwd);
			}else{
				// On a mismatch both new-password fields are cleared and the old password is kept.
				if(!newPwd.equals(reNewPwd)){
					toastManager.show(R.string.sales_diff_pwd);
					editNewPwd.setText("");
					editReNewPwd.setText("");
				}else{
					// The six-character minimum is checked on the raw text before hashing, so
					// "abc12" (5 characters) is rejected.
					if(newPwd.length()<6){
						toastManager.show("密码长度不能小于6位");
						return;
					}
					//加密
					oldPwd=MD5Utils.getMD5String(oldPwd.getBytes());
					// This reassigns the field, so newPwd now holds the MD5 string, which is the
					// value onEventRunEnd later stores.
					newPwd=MD5Utils.getMD5String(newPwd.getBytes());									
					chanagePwd(oldPwd,newPwd);		
				}
			}			
		}
	}
	/**
	 * Shared between onClick and onEventRunEnd; it stays empty until the first valid submit.
	 */
	String newPwd="";
	
	private void chanagePwd(String oldpwd,String newpwd){
		showProgressDialog(null, R.string.userlogining);
		String urlString=NETurl.URL_UpdateAccountInfo;
		SharedPreferences preferences=BaseApplication.getDefaultSharedPreferences();
		// The user id comes from the LoginResult JSON cached under KEY_userallInfo. If that JSON
		// is missing or cannot be parsed, the method returns and no request is posted.
		LoginResult loginResult=SystemUtils.jsonToObject(preferences.getString("KEY_userallInfo", "").toString(), LoginResult.class);
		if(loginResult==null)	return;
		
		urlString+="userid="+loginResult.getUserid()+
				"&old_password="+oldpwd+
				"&password="+newpwd;
		try {
			// Rebuilds the string from its default-charset bytes as UTF-8. On failure the
			// exception is only printed and the unchanged URL is used.
			urlString=new String(urlString.getBytes(),"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_ChanagePwd, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_ChanagePwd, 0, urlString);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (eventCode==EventCode.HTTPPUT_ChanagePwd) {
			HttpGetEvent myEvent=(HttpGetEvent) event;
			if(myEvent.isOk()){
				if(myEvent.getStrHttpResult()==null)	return;
				HttpDataNull httpDataNull=SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpDataNull.class);
				if(httpDataNull!=null){
					// Code 314 shows a fixed string resource, posts an MSG__Re_Login callback
					// event and stops handling.
					if (httpDataNull.getMsgCode()==314) {
						toastManager.show(R.string.server_bussess_and_begin);
						//重新登录
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[0]);
						return;
					}
					// Only code 506 updates state: the hashed new password replaces userPassword
					// in preferences and the screen closes. Any other code only toasts the server
					// message.
					if(httpDataNull.getMsgCode()==506){
						toastManager.show(httpDataNull.getMessage());
						//把原密码更新掉
						SharedPreferences preferences=BaseApplication.getDefaultSharedPreferences();
						SharedPreferences.Editor ed = preferences.edit();  
						ed.putString("userPassword", newPwd);  
						ed.commit(); 
						finish();
					}else{
						toastManager.show(httpDataNull.getMessage());
					}
				}
			}
		}
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity,SalesChanagePwdActivity.class);
    	activity.startActivity(intent);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {	
		super.onInitAttribute(ba);
		ba.setHasRightButton(false);
		ba.setHasBackButton(true);
		ba.setHasTextViewInNavigationBarMiddle(true);
		ba.setTextViewInNavigationBarStringId(R.string.sales_chanag_pwd);
	}
	
}
