/*
 * Static helpers for the older client: Gson conversion with one shared Gson, input checks by
 * regular expression, network checks and dialogs, and date helpers. Several methods only forward
 * to Utils. The two pairs of static date strings hold one value for the whole process, and nothing
 * here resets or locks them.
 */
package com.dortevio.cd.sales.client.generalutils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client2.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类的功能： 旧客户端的通用工具(JSON、校验、网络、统计时间段)
 * 与client2的Utils相同的功能直接使用Utils
 */
public class SystemUtils {

	/** 查询页面共用的开始、结束时间(yyyy-MM-dd)，未选择时为null **/
	public static String searStartTime;
	/**
	 * Public and unguarded, so any page can set or clear them.
	 */
	public static String searEndTime;

	/** 统计页面当前选择的时间段 **/
	private static String startTime;
	private static String endTime;

	/**
	 * A Gson instance can be shared across threads, so one is kept for all conversions.
	 */
	private static final Gson gson = new Gson();

	/**
	 * JSON转成对象，json为空或格式错误时返回null
	 */
	public static <T> T jsonToObject(String json, Class<T> cls) {
		try {
			// Callers cannot tell empty input from malformed input, since both give null.
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * URL转成utf-8
	 */
	public static String getUTF8(String str) {
		return Utils.getUTF8En(str);
	}

	public static boolean isCellPhone(String number) {
		return Utils.isCellPhone(number);
	}

	public static boolean isFixedPhone(String number) {
		return Utils.isFixedPhone(number);
	}

	/**
	 * 只有字母和汉字
	 */
	public static boolean isChineseAndEnglish(String str) {
		// Each character must be an ASCII letter or in U+4E00..U+9FA5. An empty string fails
		// because of the +, and null throws NullPointerException.
		return str.matches("[a-zA-Z\u4e00-\u9fa5]+");
	}

	/**
	 * 产品条码：字母和数字
	 */
	public static boolean isBarcodeNo(String str) {
		// e.g. "AB12" passes, while "AB-12" and "" fail.
		return str.matches("[0-9a-zA-Z]+");
	}

	/**
	 * 机器编号：字母、数字和#
	 */
	public static boolean isMachineNo(String str) {
		// e.g. "X1#2" passes, while a space anywhere fails.
		return str.matches("[0-9a-zA-Z#]+");
	}

	/**
	 * 过滤特殊字符(只保留字母、汉字和空格)
	 */
	public static String stringFilter(String str) {
		return Utils.stringFilter(str);
	}

	/**
	 * 过滤特殊字符(只保留字母、数字和汉字)
	 */
	public static String stringFilter_Exx(String str) {
		return Utils.stringFilterExx(str);
	}

	public static boolean isNetConnected(Context context) {
		return Utils.isNetConnected(context);
	}

	/**
	 * 提示网络不可用，可进入系统的网络设置
	 */
	public static void showNetDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络连接不可用")
				.setMessage("请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						// Needed because context may not be an Activity, and starting an activity
						// from another context requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public static void dismissProgressDialog(ProgressDialog progressDialog) {
		// Does nothing for null or for a dialog already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 记录统计页面选择的时间段
	 */
	public static void chooseTime(String start, String end) {
		startTime = start;
		endTime = end;
	}

	public static String getStartTime() {
		return startTime;
	}

	public static String getEndTime() {
		return endTime;
	}

	/**
	 * 字符串转日期，格式不符时返回null
	 */
	public static Date stringToDate(String str, String format) {
		try {
			// A new SimpleDateFormat is made per call because the class is not thread-safe. Text
			// after a valid date is ignored. Only ParseException is caught, so a null str or a bad
			// pattern still throws.
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * date之后day天的日期，按format格式化
	 */
	public static String getAfterDate(Date date, int day, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// A negative day moves backwards, and Calendar.add rolls months and years, e.g. 3 days
		// after the 30th of a 31-day month is the 2nd of the next month.
		calendar.add(Calendar.DATE, day);
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getWIDTH() {
		// Read from the system Resources, so no Context is needed.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
