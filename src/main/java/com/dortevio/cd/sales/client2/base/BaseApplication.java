package com.dortevio.cd.sales.client2.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.log.LogToServerManager;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.SPCookieStore;
import com.veldatix.record.RecordActionUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * 文件名: BaseApplication
 * 描    述: 程序的Application(清单中声明)：恢复服务器地址、登录用户和会话Cookie
 */
public class BaseApplication extends Application {

	private static final String RECORD_APP_KEY = "sales_client"; //行为记录的应用标识

	private GUser mGUser;                //当前登录用户
	private SPCookieStore mCookieStore;  //Volley(HttpURLConnection)会话的Cookie

	@Override
	public void onCreate() {
		super.onCreate();
		com.dortevio.cd.sales.client.BaseApplication.init(this);
		//进程重启后恢复服务器地址，否则NetUrl的地址都为null
		NetUrl.setServiceIndex(Config.getServiceIndex(this));

		//恢复登录用户
		String userJSONStr = Config.getUser(this);
		if (!TextUtils.isEmpty(userJSONStr)) {
			try {
				mGUser = new Gson().fromJson(userJSONStr, GUser.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		//HttpURLConnection(Volley的HurlStack)通过CookieHandler读写Cookie
		mCookieStore = new SPCookieStore(this);
		CookieHandler.setDefault(new CookieManager(mCookieStore, CookiePolicy.ACCEPT_ALL));

		LogToServerManager.getInstance().initContext(this);

		//用户行为记录：事件存入本地库，后台任务逐条上传（记录库经Utils.getApp()打开，须先在主线程初始化）
		Utils.init(this);
		RecordActionUtils.init(RECORD_APP_KEY, new RecordActionUtils.Configuration() {
			@Override
			public String getUserId() {
				return mGUser == null ? "" : String.valueOf(mGUser.userid);
			}

			@Override
			public String getProductId() {
				return mGUser == null ? "" : String.valueOf(mGUser.gradeid);
			}

			@Override
			public String getRoleId() {
				return mGUser == null ? "" : String.valueOf(mGUser.roleid);
			}

			@Override
			public String getPlatformType() {
				return "app";
			}
		}, new RecordActionUtils.Logger() {
			@Override
			public void i(String msg) {
				Debug.log(msg);
			}

			@Override
			public void e(Throwable throwable) {
				Debug.logE(String.valueOf(throwable));
			}
		});
		RecordActionUtils.startTask();
	}

	/**
	 * 程序默认配置文件，同 {@link com.dortevio.cd.sales.client.BaseApplication#getDefaultSharedPreferences()}
	 */
	public static SharedPreferences getDefaultSharedPreferences() {
		return com.dortevio.cd.sales.client.BaseApplication.getDefaultSharedPreferences();
	}

	/**
	 * 清除登录状态
	 */
	public void clearCookieStore() {
		mCookieStore.removeAll();
	}

	/**
	 * 设置用户信息，同时保存，进程重启后恢复
	 */
	public void setGUser(GUser gUser, String userJSONStr) {
		mGUser = gUser;
		Config.saveUser(this, userJSONStr);
	}

	public GUser getGUser() {
		return mGUser;
	}
}
