/*
 * Holds every server address the client uses as mutable static strings. setServiceIndex picks one
 * of four host sets, then rebuilds all host-dependent URLs from them, so those fields stay null
 * until it has run and change on every later call. A few URLs carry a literal host and are never
 * rebuilt. Most templates keep %s or %d markers that callers must fill in the order they appear in
 * the query string.
 */
package com.dortevio.cd.sales.client2.utils;

import com.dortevio.cd.sales.client.NETurl;

public class NetUrl {
	/**
	 * Base host for most sale, statistics and company endpoints; reloadUrl reads it when
	 * concatenating, so a new value reaches the URLs only after reloadUrl runs again.
	 */
	public static String SERVICE;
	/**
	 * Base host used only by the area and after-sales branch URLs built in reloadUrl.
	 */
	public static String SERVICE2;
	/**
	 * Base host used only by the three image URLs built in reloadUrl.
	 */
	public static String SERVICE3;
	public static String URL_UPLOAD_IMAGE;
	public static String URL_DELETE_UPLOAD_IMAGE;
	public static String URL_GET_UPLOAD_IMAGE;
	/**
	 * Rebuilt from SERVICE, unlike URL_UPDATE just below, which keeps its literal host.
	 */
	public static String GET_UPDATE_INFO;
	/**
	 * Literal host, not touched by setServiceIndex, so this and the next two stay the same
	 * whichever index is chosen.
	 */
	public static String URL_UPDATE = "http://www.vendor-a.example/search/online/getnpk?npkname=%E8%AF%BA%E4%BA%9A%E8%88%9F%E9%94%80%E5%94%AE%E4%B8%8A%E6%8A%A5%E7%B3%BB%E7%BB%9F";
	public static String URL_GET_CODES = "http://pmc.vendor-a.example/push/api/manage/getCodes.json?mobile=%s";
	public static String URL_GET_DECRYPT_CODE = "http://www.vendor-a.example/search/api/getdecryptioncode?id=%s";
	public static String URL_LOGIN;
	public static String URL_GET_CAPTCHA;
	public static String URL_COMMIT_CAPTCHA;
	public static String URL_VERIFY_PRODUCT_INFO;
	public static String URL_SUBMIT_SAIL_INFO;
	public static String URL_MOD_WARRANTY_CARD;
	public static String URL_MODIFY_PASSWD;
	public static String URL_RETURN_GOODS;
	public static String URL_RG_MQTT;
	public static String URL_SAMPLE_MACHINE_LIST;
	public static String URL_BIND_MACHINE;
	public static String URL_BIND_REPLACE_MACHINE;
	public static String URL_UNBIND_MACHINE;
	public static String URL_SELECT_GRADE;
	public static String URL_MODIFY_INFO;
	public static String URL_QUERY_INFO;
	public static String URL_GET_SALE_BRANCHES;
	public static String URL_WHITEBOARD_AUTH;
	public static String URL_GET_SALES_WAY;
	public static String URL_GET_SALES_HUODONG_TYPE;
	public static String URL_GET_EBAG_TYPE;
	public static String URL_GET_SNCODE_CHECK;
	public static String URL_GET_EBAG_SALES_BATCH;
	public static String URL_GET_NETWORKINFO;
	public static String WEB_GET_NETWORK_LOCATION;
	public static String URL_POST_LOCATION;
	public static String URL_QUERY_SALE;
	public static String URL_QUERY_SALE_NO__NAME;
	public static String URL_QUERY_SALE_BY_NAME;
	public static String URL_DELETE_MESSAGE;
    public static String URL_GET_MESSAGE_MARK;
	public static String URL_GET_MESSAGE_LIST_DEFAULT;
	public static String URL_GET_MESSAGE_LIST;
	public static String URL_GET_MESSAGE_CONTENT;
    public static String URL_GET_SALE_LIST;
    public static String URL_GET_STATICS_MODEL_LIST;
    public static String URL_GET_MODEL_SALES;
    public static String URL_CATEGORY_SALES;
    public static String URL_GET_SALES_FOR_TIME;
	public static String URL_COM_PHASE_TASK;
	public static String URL_COM_PHASE_TASK_MODIFY;
	public static String URL_NET_PHASE_TASK;
	public static String URL_NET_PHASE_TASK_MODIFY;
	public static String URL_NET_GET_MAIN_MENUE_LIST;
	public static String URL_GET_ASK_PAPER;
	public static String URL_UNBIND_WATCH;
    /**
     * Assigned by getSalesCouponUrl from the index alone, not from SERVICE.
     */
    public static String URL_CHECK_COUPON_VALIDITY;

	/**
	 * Broker address and login for the MQTT channel; only setServiceIndex assigns these, and every
	 * case stores the same username and password values.
	 */
	public static String MQTT_SERVICE;
	public static String MQTT_USERNAME;
	public static String MQTT_PWD;

	public static String URL_SELECT_AREA;
	public static String URL_GET_AFTER_BRANCHES;
	public static String URL_GET_GRADE;
	public static String URL_GET_TEXTBOOK_INFO;
	public static String URL_GET_COMPANY;
	public static String URL_GET_COMPANY_DETAIL;
	public static String URL_CREATE_COMPANY;
	public static String URL_UPDATE_PASSWORD;
	public static String URL_UPDATE_COMPANY_INFO;
	public static String URL_CANCEL_COMPANY;
	public static String URL_GET_BUSINESS_AREA;
	public static String URL_ACCREDIT_BUSINESS_AREA;

	/**
	 * Like the other literal-host URLs, these two are not rebuilt when the service index changes;
	 * the price URL takes an id and then a second value.
	 */
	public static String URL_GET_REPAIR_PRICE = "http://www.vendor-a.example/search/productRepairPrice/price/getProductRepairPrice.ajax?json=2&id=%s&t=%s";
	public static String URL_GET_REPAIR_MODEL_LIST = "http://www.vendor-b.example/search/productRepairPrice/price/selectProductPriceCatagory.ajax";
	public static String URL_LOG_TO_SERVER;


	/**
	 * Switches every host-dependent field to one of four host sets. reloadUrl reads the new hosts,
	 * so it must run after the switch, and NETurl.setRootUrl is likewise called only once the
	 * hosts are in place.
	 */
	public static void setServiceIndex(int index) {
		// An index outside 0 to 3 matches no case, so the hosts keep their previous values (null
		// on a first call) and reloadUrl rebuilds from those; concatenating a null host yields
		// URLs that start with the text null.
		switch (index) {
		case 0:
			// Index 0 spreads the three bases over separate hosts.
			SERVICE = "http://sales.vendor-a.example";
			SERVICE2 = "http://www.vendor-a.example";
			SERVICE3 = "http://train.sale.vendor-b.example";
			MQTT_SERVICE = "tcp://203.0.113.10:1883";
			MQTT_USERNAME = "MQTT_USERNAME_PLACEHOLDER";
			MQTT_PWD = "MQTT_PASSWORD_PLACEHOLDER";
			break;
		case 1:
			// Index 1 uses private-network addresses on different ports for SERVICE and SERVICE3,
			// with SERVICE2 on a separate named host.
			SERVICE = "http://192.168.43.234:8081";
			SERVICE2 = "http://api-dev.vendor-c.example";
            SERVICE3 = "http://192.168.46.74:8084";
			MQTT_SERVICE = "tcp://192.168.46.66:1883";
			MQTT_USERNAME = "MQTT_USERNAME_PLACEHOLDER";
			MQTT_PWD = "MQTT_PASSWORD_PLACEHOLDER";
			break;
		case 2:
			// Indexes 2 and 3 each point all three bases at one host, so image, sale and area
			// requests share a server.
			SERVICE = "http://api-test.vendor-c.example";
			SERVICE2 = "http://api-test.vendor-c.example";
			SERVICE3 = "http://api-test.vendor-c.example";
			MQTT_SERVICE = "tcp://192.168.46.66:1883";
			MQTT_USERNAME = "MQTT_USERNAME_PLACEHOLDER";
			MQTT_PWD = "MQTT_PASSWORD_PLACEHOLDER";
			break;

		case 3:
			SERVICE = "http://market.vendor-b.example";
			SERVICE2 = "http://market.vendor-b.example";
			SERVICE3 = "http://market.vendor-b.example";
			MQTT_SERVICE = "tcp://192.168.46.66:1883";
			MQTT_USERNAME = "MQTT_USERNAME_PLACEHOLDER";
			MQTT_PWD = "MQTT_PASSWORD_PLACEHOLDER";
			break;
		}
		reloadUrl();
		NETurl.setRootUrl();
        // The coupon URL depends only on the index, so its position after reloadUrl does not
        // matter.
        getSalesCouponUrl(index);
	}

	/**
	 * Rebuilds every host-dependent URL by plain concatenation of the current base hosts; fields
	 * with a literal host are left alone. For example, after index 2 the login URL is that single
	 * host followed by the userLogin path and its three slots for username, password and device
	 * code.
	 */
	private static void reloadUrl() {
		// The image endpoints are the only ones built on SERVICE3.
		URL_UPLOAD_IMAGE = SERVICE3 + "/app/guide/upload";
		URL_DELETE_UPLOAD_IMAGE = SERVICE3 + "/app/guide/delete";
		URL_GET_UPLOAD_IMAGE = SERVICE3 + "/app/guide/getCurrentUserFile?userId=%s";

		URL_LOGIN = SERVICE + "/sale/userLogin?username=%s&password=%s&devicecode=%s";
		URL_GET_CAPTCHA = SERVICE + "/sale/account/sendMessage?id=%s&cellphone=%s";
		URL_COMMIT_CAPTCHA = SERVICE + "/sale/account/checkMessage?userid=%s&checkcode=%s&devicecode=%s";
		URL_VERIFY_PRODUCT_INFO = SERVICE + "/sale/sale/verifyProductInfo?sn=%s";
		URL_SUBMIT_SAIL_INFO = SERVICE + "/sale/sale/submitSalesInfo?sn=%s&userid=%s&adminid=%s&netword_id=%s&customer_name=%s&customer_telephone=%s&gradeid=%s&customer_address=%s";
		URL_MOD_WARRANTY_CARD = SERVICE + "/sale/sale/modWrtyCard?id=%s&userid=%s&adminid=%s&network_id=%s&customer_name=%s&customer_telephone=%s&gradeid=%s&customer_address=%s";
		URL_RETURN_GOODS = SERVICE + "/sale/sale/returnGoods?id=%s&adminid=%s&userid=%s&network_id=%s&machine_no=%s&sn=%s&reason=%s";
		URL_RG_MQTT = SERVICE + "/sale/sale/RGMqtt?userid=%s&sn=%s&reason=%s";
		// These four templates share one prototypeSetting path and differ only in query
		// parameters: userid alone, userid with sn and machine_no, a replacement with sn_new and
		// status=2, and an unbind with status=0.
		URL_SAMPLE_MACHINE_LIST = SERVICE + "/sale/sale/prototypeSetting?userid=%s";
		URL_BIND_MACHINE = SERVICE + "/sale/sale/prototypeSetting?userid=%s&sn=%s&machine_no=%s";
		URL_BIND_REPLACE_MACHINE = SERVICE + "/sale/sale/prototypeSetting?userid=%s&sn=%s&sn_new=%s&status=2";
		URL_UNBIND_MACHINE = SERVICE + "/sale/sale/prototypeSetting?userid=%s&sn=%s&status=0";
		URL_MODIFY_PASSWD = SERVICE + "/sale/sale/updateUsrPassword?userid=%s&old_password=%s&password=%s";
        URL_SELECT_GRADE = SERVICE + "/sale/sale/getGradeInfo";
		URL_QUERY_INFO = SERVICE + "/sale/SaleUser/queryUserInfo?userid=%s";
		URL_MODIFY_INFO = SERVICE + "/sale/SaleUser/updateUserInfo?cellphone=%s&true_name=%s";
		//网点
		URL_GET_SALE_BRANCHES = SERVICE + "/sale/sellnetwork/getNetworkInfo?father=%s&areaid=%s";
        URL_WHITEBOARD_AUTH = SERVICE + "/sale/whiteBoardChange/change?userid=%s&yxb_flag=%s&id=%s&machine_no=%s";

        //销售方式
        URL_GET_SALES_WAY = SERVICE + "/sale/sale/getSalesChannel";
        //销售方式(热门促销活动)
        URL_GET_SALES_HUODONG_TYPE = SERVICE + "/sale/network/selectNetActivity";
        URL_GET_EBAG_TYPE = SERVICE + "/sale/sale/getEbagType";
        URL_GET_SNCODE_CHECK = SERVICE + "/sale/sale/getSnTudge?type=%s&sn=%s";
        URL_GET_EBAG_SALES_BATCH = SERVICE + "/sale/sale/getEbagBatchSales?type=%s&sn=%s&userid=%s&adminid=%s&netword_id=%s&customer_name=%s&mac=%s&ssid=%s";
        URL_GET_NETWORKINFO = SERVICE + "/sale/networkMac/getNetworkDetail?id=%s";
        // Ends in a bare question mark with no slots, so callers append their own query string;
        // URL_CREATE_COMPANY, URL_CANCEL_COMPANY and URL_UNBIND_WATCH follow the same pattern.
        WEB_GET_NETWORK_LOCATION = SERVICE + "/sale/statics/index.html?";
        URL_POST_LOCATION = SERVICE + "/sale/networkMac/getNetworkMac?id=%s&name=%s&type_id=%s&latitude=%s&longitude=%s&address=%s&address_detail=%s&mac=%s&ssid=%s";
		URL_QUERY_SALE = SERVICE + "/sale/SaleUser/SaleInfoList?userid=%s&sn=%s";
		URL_QUERY_SALE_NO__NAME = SERVICE + "/sale/sale/getSaleInfoList?sn=%s";
		URL_QUERY_SALE_BY_NAME = SERVICE + "/sale/SaleUser/SaleInfoList?userid=%s&customer_name=%s";
		//获取消息列表
		URL_GET_MESSAGE_LIST_DEFAULT = SERVICE + "/sale/message/getMessage?user_id=%s&falg=%s";
		// Same endpoint as the default message list, with two extra slots for refresh and
		// message_id after user_id and falg.
		URL_GET_MESSAGE_LIST = SERVICE + "/sale/message/getMessage?user_id=%s&falg=%s&refresh=%s&message_id=%s";
		URL_GET_MESSAGE_CONTENT = SERVICE + "/sale/message/getDetails?message_id=%s&type_id=%s";
        URL_GET_MESSAGE_MARK = SERVICE + "/sale/message/getMark?message_id=%s&user_id=%s";
        URL_DELETE_MESSAGE = SERVICE + "/sale/message/delete?user_id=%s&message_id=%s";
        // Same SaleInfoList path as the query URLs above, but with no slots.
        URL_GET_SALE_LIST = SERVICE + "/sale/SaleUser/SaleInfoList";
        URL_GET_STATICS_MODEL_LIST = SERVICE + "/salemanagestat/saleCount/getProductCateInfo";
        // The statistics URLs fix level=0 and take an integer as their first slot (%d), so a
        // formatter needs an integer there, not a string; string slots for start, end, account id
        // and product ids follow, and URL_CATEGORY_SALES adds parent category ids before the
        // product ids.
        URL_GET_MODEL_SALES = SERVICE + "/salemanagestat/saleCount/getRateOfStat?level=0&chatFlag=%d&start=%s&end=%s&accountid=%s&productids=%s";
        URL_CATEGORY_SALES =  SERVICE + "/salemanagestat/saleCount/getCategorySales?level=0&chatFlag=%d&start=%s&end=%s&accountid=%s&p_category_ids=%s&productids=%s";
        URL_GET_SALES_FOR_TIME =  SERVICE + "/salemanagestat/saleCount/getSalesForTime?isContinue=0&level=0&timeTag=%d&start=%s&end=%s&accountid=%s&productids=%s";

		// Only the area list and after-sales branch list use SERVICE2; the grade and textbook URLs
		// that follow return to SERVICE.
		URL_SELECT_AREA = SERVICE2 + "/noaheduapi/api/arear/selectArear";
        URL_GET_AFTER_BRANCHES= SERVICE2 + "/noaheduapi/api/salesNetDot/netDotList?areaid=%s&&flag=%s";
		URL_GET_GRADE = SERVICE + "/sale/textbook/gradeInfo";
		URL_GET_TEXTBOOK_INFO = SERVICE + "/sale/textbook/book?area_id=%s&subject_id=%s&study_stage_id=%s";
		// The company and business-area URLs all sit under v3 paths on SERVICE.
		URL_GET_COMPANY = SERVICE + "/sale/saleCompany/v3/getCompany?company_id=%s&flag=%s";
		URL_GET_COMPANY_DETAIL = SERVICE + "/sale/saleCompany/v3/getCompanyDetails?company_id=%s";
		URL_CREATE_COMPANY = SERVICE + "/sale/saleCompany/v3/getAddCompany?";
		URL_UPDATE_PASSWORD = SERVICE + "/sale/saleCompany/v3/updatePassword?company_id=%s&password=%s";
		URL_UPDATE_COMPANY_INFO = SERVICE + "/sale/saleCompany/v3/UpdateCompanyLation?company_id=%s&leader_id=%s";
		URL_CANCEL_COMPANY = SERVICE + "/sale/saleCompany/v3/cancellation?";
		URL_GET_BUSINESS_AREA = SERVICE + "/sale/businessArea/v3/getBusinessAreaList?company_id=%s&op_company_id=%s&area_id=%s&level=%s";
		URL_ACCREDIT_BUSINESS_AREA = SERVICE + "/sale/businessArea/v3/accreditBusinessArea?company_id=%s&op_company_id=%s&level=%s";
       URL_COM_PHASE_TASK = SERVICE + "/sale/saleCompany/v3/selectComDuration?id=%s";
		// Company and network phase tasks take the same five slots in the same order: id,
		// from_date, end_dates, tasks, pid.
		URL_COM_PHASE_TASK_MODIFY = SERVICE + "/sale/saleCompany/v3/addComDuration?id=%s&from_date=%s&end_dates=%s&tasks=%s&pid=%s";
        URL_NET_PHASE_TASK = SERVICE + "/sale/network/selectNetDuration?id=%s";
		URL_NET_PHASE_TASK_MODIFY = SERVICE + "/sale/network/addNetDuration?id=%s&from_date=%s&end_dates=%s&tasks=%s&pid=%s";
		URL_NET_GET_MAIN_MENUE_LIST = SERVICE + "/sale/SaleUser/appMenuList?userid=%s";
		URL_GET_ASK_PAPER = SERVICE + "/salestat/questionnaire/getNetworkList?userId=%s&roleId=%s";

		URL_UNBIND_WATCH = SERVICE + "/sale/product/unbindProduct?";

		GET_UPDATE_INFO = SERVICE + "/salestat/getSalesDetail/getNpk?apk_type=0&sale_type=0";

		URL_LOG_TO_SERVER = SERVICE + "/sale/log/track/save";
	}

	/**
	 * Sets the coupon check URL from the index alone with literal hosts; indexes 0 and 3 share one
	 * host, while 1, 2 and any other index get the other.
	 */
	private static void getSalesCouponUrl(int index){
        switch (index){
            case 0:
            case 3:
                URL_CHECK_COUPON_VALIDITY = "http://market.vendor-b.example/api/mmp-marketing/open/qrcode/validate?productName=%s&qrcode=%s";
                break;
            case 1:
                // Index 1 continues into the default branch, which stores the same value again, so
                // the result matches index 2.
                URL_CHECK_COUPON_VALIDITY = "http://api-test.vendor-c.example/api/mmp-marketing/open/qrcode/validate?productName=%s&qrcode=%s";
            case 2:
            default:
                URL_CHECK_COUPON_VALIDITY = "http://api-test.vendor-c.example/api/mmp-marketing/open/qrcode/validate?productName=%s&qrcode=%s";
                break;
        }
    }

}
