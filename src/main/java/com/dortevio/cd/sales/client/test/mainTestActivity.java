/*
 * Shows the first page of messages for the user whose id the login screen stored. onCreate binds
 * the views and calls messageGet, which builds the request URL and posts it as an event.
 * onEventRunEnd then puts the reply text into the TextView when the event reports success.
 */
package com.dortevio.cd.sales.client.test;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

public class mainTestActivity extends BaseActivity {
	@ViewInject(R.id.showmessage)
	private TextView tvShowView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds tvShowView before messageGet starts the request whose reply fills it.
		ViewUtils.inject(this);
		messageGet();
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
	    ba.setHasContentView(true);
	    ba.setHasNavigationBar(false);
	}
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, mainTestActivity.class);
		activity.startActivity(intent);
	}
	@Override
	public void onEventRunEnd(Event event) {	
		super.onEventRunEnd(event);
		MessageHttpEvent messageHttpEvent=(MessageHttpEvent)event;
		if(eventCode==EventCode.HTTPPUT_GetBoosMessage){
			//处理
			if(messageHttpEvent.isOk()){
				tvShowView.setText(((MessageHttpEvent)event).reString);
			}
		} 
	}
	
	private void messageGet(){
		SharedPreferences sPreferences=BaseApplication.getDefaultSharedPreferences();
		// Falls back to 0 when no login has stored a userId, so the request then asks for user 0.
		long uId=sPreferences.getLong("userId", (long) 0);
    	// Requests page 1 with 20 messages per page.
    	String urlStr=NETurl.URL_getlist+"?userid="+uId+"&pageNo=1&pageSize=20";
    	// Registers the listener before the post, so the reply reaches onEventRunEnd.
    	AndroidEventManager.getInstance().addEventListener(
    			EventCode.HTTPPUT_GetBoosMessage, 
    			this, 
    			true);
    	AndroidEventManager.getInstance().postEvent(
    			EventCode.HTTPPUT_GetBoosMessage,
    			0,
    			urlStr);
    }
}
