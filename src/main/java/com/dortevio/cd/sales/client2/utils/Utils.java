/*
 * Stateless helpers for checking connectivity and GPS, reading the current Wi-Fi network,
 * validating and filtering input strings with regular expressions, URL-encoding, joining lists,
 * comparing dotted version strings and testing whether a package is present. No method keeps state
 * between calls, and each pattern is compiled anew on every call.
 */
package com.dortevio.cd.sales.client2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Utils {

	/**
	 * 如果当前手机连接到一个wifi或3g或4g则返回true 否则返回false
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager m = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = m.getActiveNetworkInfo();
		if (info != null) {
			NetworkInfo.State state = info.getState();
			// Only the CONNECTED state counts; a network that is still connecting returns false.
			if (NetworkInfo.State.CONNECTED.equals(state))
				return true;
		}
		return false;
	}

	// 判断是否为纯字母或纯数字或是纯字母和数字的混合
	public static boolean isPassword(String str) throws PatternSyntaxException {
		// matches() tests the whole string, so it must be 6 to 16 ASCII letters or digits in
		// total.
		String tregEx = "[a-zA-Z0-9]{6,16}";
		Pattern p = Pattern.compile(tregEx);
		Matcher match = p.matcher(str);
		return match.matches();
	}

	/**
	 * GPS是否打开
	 * @param context
	 * @return
	 */
	public static boolean checkGPSIsOpen(Context context) {
		boolean isOpen;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		isOpen = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isOpen;
	}

	/**
	 * URL转成utf-8
	 * @param str
	 * @return
	 */
	public static String getUTF8En(String str) {
		String parseStr = "";
		try {
			// Null or empty input returns an empty string without encoding.
			if(TextUtils.isEmpty(str)){
				return parseStr;
			}
			// URLEncoder produces form encoding, so a space becomes a plus sign: "a b" gives
			// "a+b".
			parseStr = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parseStr;
	}
	/**
	 * URL解码
	 * @param str
	 * @return
	 */
	public static String getUTF8Decode(String str) {
		String parseStr = "";
		try {
			parseStr =  URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parseStr;
	}
	/**
	 * list转换成string
	 * @param stringList
	 * @return
	 */
	public static String stringlistToStr(List<String> stringList) {
		if (stringList == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean flag = false;
		// Joins with commas and no spaces; an empty list gives an empty string, and ["a","b"]
		// gives "a,b".
		for (String str : stringList) {
			if (flag) {
				result.append(",");
			} else {
				flag = true;
			}
			result.append(str);
		}
		return result.toString();
	}

	/**
	 * 获取当前连接的wifi的mac地址
	 * @param mContext
	 * @return
	 */
	public static String getMac(Context mContext){
		 // Falls back to the text 4G when there is no Wi-Fi info or BSSID; otherwise it returns
		 // the access point's BSSID.
		 String mac = "4G";
		 WifiManager wifiMgr = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		 WifiInfo info = null == wifiMgr ? null : wifiMgr.getConnectionInfo();
		 if(null != info && !(TextUtils.isEmpty (info.getBSSID()))){
			 mac = info.getBSSID();
		 }
		 return mac;
	}

	/**
	 * 获取当前连接的wifiName
	 * @param mContext
	 * @return
	 */
	public static String  getSSID(Context mContext){
		// Returns 4G unless a Wi-Fi connection with a non-empty BSSID is present.
		String ssid = "4G";
		WifiManager wifiMgr = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null == wifiMgr ? null : wifiMgr.getConnectionInfo();
		if(null != info && !(TextUtils.isEmpty (info.getBSSID()))){
			info.getBSSID();
			if(!TextUtils.isEmpty(info.getSSID())){
				// The platform reports SSIDs wrapped in double quotes, and these are stripped
				// here.
				ssid = info.getSSID().replace("\"","").replace("\"", "");
			}
		}
		return ssid;
	}


	/**
	 * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
	 * @param sVer1
	 * @param sVer2
	 * @return
	 */
	public static int compareVersion(String sVer1, String sVer2) {
		// Equal strings short-circuit to 0; otherwise each dot-separated part is parsed as an
		// integer, so a non-numeric part throws NumberFormatException.
		if (sVer1.equals(sVer2)) {
			return 0;
		}

		String[] saVer1 = sVer1.split("\\.");
		String[] saVer2 = sVer2.split("\\.");

		int idx = 0;

		int minLength = Math.min(saVer1.length, saVer2.length);

		int diff = 0;

		// Stops at the first part that differs and keeps that difference in diff: 1.10 against 1.9
		// stops at index 1 with diff 1 and returns 1.
		while (idx < minLength

				&& (diff = Integer.parseInt(saVer1[idx])

				- Integer.parseInt(saVer2[idx])) == 0) {
			++idx;
		}

		// When all shared parts are equal, a longer version wins only if one of its extra parts is
		// above zero, so 1.2 and 1.2.0 compare as 0 while 1.2.1 beats 1.2.
		if (diff == 0) {

			for (int i = idx; i < saVer1.length; i++) {
				if (Integer.parseInt(saVer1[i]) > 0) {
					return 1;
				}
			}
			for (int i = idx; i < saVer2.length; i++) {
				if (Integer.parseInt(saVer2[i]) > 0) {
					return -1;
				}
			}
			return 0;
		} else {
			// Only -1, 0 or 1 are returned, never the raw difference.
			return diff > 0 ? 1 : -1;
		}
	}

	/**
	 * 检测手机号码是否合理
	 * 
	 * @return
	 */
	public static boolean isCellPhone(String number) {
		// Eleven digits: a leading 1, a second digit from 2 to 9, then nine more.
		String tregEx = "1[2-9][0-9]{9}";
		Pattern p = Pattern.compile(tregEx);
		Matcher match = p.matcher(number);
		return match.matches();
	}

	/**
	 * 检测电话号码是否合理
	 * 
	 * @return
	 */
	public static boolean isFixedPhone(String number) {
		// An optional area code of one or two zeros plus two or three digits and an optional
		// hyphen, a local part starting 2 to 9, and an optional hyphenated extension of up to four
		// digits; 010-23456789 passes.
		String tregEx = "^(0{1,2}[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$";
		Pattern p = Pattern.compile(tregEx);
		Matcher match = p.matcher(number);
		return match.matches();
	}

	/**
	 * 过滤特殊字符(只保留字母、汉字和空格)
	 * 
	 * @return
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// The range covers the common CJK ideographs; trim only matters for spaces that survive
		// the filter.
		String regEx = "[^a-zA-Z\u4e00-\u9fa5 ]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 过滤特殊字符(只保留字母和数字)
	 *
	 * @return
	 */
	public static String stringFilterEx(String str) throws PatternSyntaxException {
		String regEx = "[^a-zA-Z0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	public static String stringFilterExx(String str) throws PatternSyntaxException {
		// Like stringFilterEx, but CJK ideographs are kept too; spaces are removed.
		String regEx = "[^a-zA-Z0-9\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}



	/**
	 * 字母数字密码
	 * @param str
	 * @return
	 */
	public static boolean isLetterNumber(String str) {
		// Unlike isPassword, there is no length limit beyond needing at least one character.
		String regEx = "[a-zA-Z0-9]+";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static boolean checkPackage(String packageName, Context mContext) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data;
			// NameNotFoundException means the package is absent.
			mContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
