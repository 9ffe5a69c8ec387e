/*
 * Shows a re-login prompt with no navigation bar. Its two buttons either call reLogin() and then
 * close the screen, or just close it.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cdnoah.jeson.ViewUtils;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

/**
 * 重新登录界面
 */
public class Reloginactivty extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		findViewById(R.id.btncommitrelogin).setOnClickListener(this);
		findViewById(R.id.btnexit).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The branch is picked by clickedViewId, inherited from BaseActivity and read after
		// super.onClick. reLogin() runs before finish(), so it is called while this screen is
		// still alive.
		if(clickedViewId==R.id.btncommitrelogin){//重新登录
			reLogin();
			finish();
		}else if(clickedViewId==R.id.btnexit){//退出
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
			// Returning false means this activity consumes none of the touches it receives.
			return false;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasNavigationBar(false);
	}
	
	/**
	 * Starts this screen with no extras.
	 */
	public static void launch(Context context){
		Intent intent=new Intent(context, Reloginactivty.class);
		context.startActivity(intent);
	}
}
