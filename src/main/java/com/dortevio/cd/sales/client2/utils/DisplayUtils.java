/*
 * Converts dp to pixels by the display density, so 10 dp at density 2.0 gives 20 px.
 */
package com.dortevio.cd.sales.client2.utils;

import android.content.Context;

/**
 * 尺寸单位转换
 */
public class DisplayUtils {

	/**
	 * dp转成像素
	 */
	public static float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}
}
