/*
 * Holds process-wide objects for the older client: the Application passed to init, a main-looper
 * Handler, and access to the default preferences file. init also registers one HttpGetEvent per
 * listed code with AndroidEventManager, so that postEvent(int, ...) with those codes finds an
 * event to run. init must run before any getter or code-based post. Until then getApplication and
 * getMainThreadHandler return null, and a posted code is only logged and dropped by EventManager.
 */
package com.dortevio.cd.sales.client;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;

/*
* 说明：旧客户端的程序级对象：默认配置文件、主线程Handler，并为按代码投递的请求注册事件
* 清单中的Application是client2的BaseApplication，它在onCreate中调用init；
* 这里不能继承Application：静态的getMainThreadHandler()与ContextWrapper的同名方法冲突
*/
public class BaseApplication {

	private static Application sInstance;

	private static Handler sMainThreadHandler;

	/**
	 * 按代码投递(postEvent(int, ...))的请求代码；每个代码一个共用的HttpGetEvent实例，
	 * 所有处理者都把结果当作HttpGetEvent读取(HTTPPUT_前缀并不表示PUT请求)
	 */
	private static final int[] HTTP_GET_EVENT_CODES = {
			EventCode.HTTPPUT_Login,
			EventCode.HTTPPUT_VerifyProductInfo,
			EventCode.HTTPPUT_CommitMachine,
			EventCode.HTTPPUT_ChanageCar,
			EventCode.HTTPPUT_ChanagePwd,
			EventCode.HTTPPUT_GetPersonInfo,
			EventCode.HTTPPUT_BindMachine_Sales,
			EventCode.HTTPPUT_BindMachine_All,
			EventCode.HTTPPUT_SalesRetruen,
			EventCode.HTTPPUT_SalesDataOneDay,
			EventCode.HTTPPUT_SalesDataOnesales,
			EventCode.HTTPPUT_MachineBind,
			EventCode.HTTPPUT_GetGradeInfo,
			EventCode.HTTPPUT_GetNetwork,
			EventCode.HTTPPUT_GetNetworkType,
			EventCode.HTTPPUT_NetworkList,
			EventCode.HTTPPUT_ModNetwork,
			EventCode.HTTPPUT_UserUpdata,
			EventCode.HTTPPUT_UserDetail,
			EventCode.HTTPPUT_NETWORK_GET_REGION_LEVEL,
			EventCode.HTTPPUT_AreaList,
			EventCode.HTTPPUT_SalesTotal,
			EventCode.HTTPPUT_SalesSubList,
			EventCode.HTTPPUT_AccountList,
			EventCode.HTTPPUT_CreateAccount,
			EventCode.HTTPPUT_StippleList,
			EventCode.HTTPPUT_CreateStipple,
			EventCode.HTTPPUT_SaleAccList,
			EventCode.HTTPGET_getProductCateInfo,
			EventCode.HTTPGET_getRateOfStat,
			EventCode.HTTPGET_getProductType,
			EventCode.HTTPGET_getCategorySales,
			EventCode.HTTPPUT_getSalesForTime,
			EventCode.HTTPPUT_getSalesForArea,
			EventCode.HTTPPUT_getSalesForPeople,
			EventCode.HTTPPUT_PWD_RESET,
			EventCode.HTTPPUT_FIVE_CREATE_SALES,
			EventCode.HTTPPUT_FIVE_GET_SALES,
			EventCode.HTTPPUT_FIVE_GET_CREATE_NETWORK_SALES,
			EventCode.HTTPPUT_FIVE_GET_COMPANY_BY_CITY,
			EventCode.HTTPPUT_FIVE_GET_SHEGNSHIQU_NETWORK,
			EventCode.HTTPPUT_FIVE_GET_NETWORKLIST_BY_REGION,
			EventCode.HTTPPUT_FIVE_GET_NETWORK_INFOR,
			EventCode.HTTPPUT_GET_SALES_WAY,
	};

	/**
	 * Calling init again replaces the stored objects and registers fresh HttpGetEvent instances,
	 * because addEvent overwrites the map entry for a code.
	 */
	public static void init(Application application) {
		sInstance = application;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
		for (int code : HTTP_GET_EVENT_CODES) {
			// addEvent keys the registry by event code, so a code listed twice would leave only
			// the later instance registered.
			AndroidEventManager.getInstance().addEvent(new HttpGetEvent(code));
		}
	}

	public static Application getApplication() {
		return sInstance;
	}

	public static Handler getMainThreadHandler() {
		return sMainThreadHandler;
	}

	/**
	 * 程序唯一的默认配置文件 {@link SharedPreferenceManager#SP_NAME}
	 */
	public static SharedPreferences getDefaultSharedPreferences() {
		// The stored Application is passed as the context, so init must have run first.
		return SharedPreferenceManager.getSharedPreferences(sInstance);
	}
}
