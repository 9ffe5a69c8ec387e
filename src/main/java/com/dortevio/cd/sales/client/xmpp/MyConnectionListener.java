/*
 * Reacts to loss of the XMPP connection by closing the shared connection held by XmppTool and,
 * after a fixed delay, opening it again, logging in with credentials from shared preferences and
 * announcing an available presence. Each close callback cancels the previous timer before
 * scheduling a new one, so a later close replaces a reconnect that is still waiting. The
 * reconnecting callbacks do nothing.
 */
package com.dortevio.cd.sales.client.xmpp;

import android.content.SharedPreferences;
import android.util.Log;

import com.dortevio.cd.sales.client.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;

public class MyConnectionListener implements ConnectionListener {
	private String username;
	private String password;
	/**
	 * Delay in milliseconds between a close and the reconnect attempt.
	 */
	private int logintime = 2000;
	private Timer tExit;
	@Override
	public void connectionClosed() {
		// 连接关闭
		Log.i("TaxiConnectionListener", "连接关闭");
		XmppTool.closeConnection();
		if (tExit != null) tExit.cancel();
		tExit = new Timer();
		tExit.schedule(new timetask(), logintime);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.e("TaxiConnectionListener", "连接关闭异常");
		// A stream conflict error is not retried; any other error is handled the same way as
		// connectionClosed.
		boolean flag = "stream:error (conflict)".equals(e.getMessage());
		if (!flag) {
			XmppTool.closeConnection();
			if (tExit != null) tExit.cancel();
			tExit = new Timer();
			tExit.schedule(new timetask(), logintime);
		}
	}

	@Override
	public void reconnectingIn(int arg0) {
		// 重连中

	}

	@Override
	public void reconnectionFailed(Exception arg0) {
		// 重连失败
	}

	@Override
	public void reconnectionSuccessful() {
		// 重连成功
	}

	class timetask extends TimerTask {
		@Override
		public void run() {
			SharedPreferences sp = BaseApplication.getDefaultSharedPreferences();
			username = sp.getString("name", "").toString();
			password = sp.getString("userPassword", "").toString().trim();
			if (username != null && password != null) {
				Log.e("TaxiConnectionListener", "重连服务器");
				try {
					XmppTool.openConnection();
					XmppTool.getConnection().login(username, password);
					Presence presence = new Presence(Presence.Type.available);
					XmppTool.getConnection().sendPacket(presence);
				} catch (Exception e) {
					XmppTool.closeConnection();
				}
			}
		}
	}

}
