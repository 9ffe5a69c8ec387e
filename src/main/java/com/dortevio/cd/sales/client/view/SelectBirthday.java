/*
 * Wraps a single DatePicker that is seeded from a text date and read back as text.
 */
package com.dortevio.cd.sales.client.view;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择控件，放在对话框中使用。初始日期取自 "yyyy-M-d" 形式的文字（不能解析时为今天），
 * getStrDate 返回当前选中的日期 "yyyy-MM-dd"。
 */
public class SelectBirthday extends FrameLayout {
	private DatePicker datePicker;

	public SelectBirthday(Context context, String date) {
		super(context);
		Calendar c = Calendar.getInstance();
		try {
			// A null or malformed date throws inside the try, leaving the calendar at now. An
			// out-of-range day such as 2-30 rolls over under Calendar's lenient default.
			String[] parts = date.trim().split("-");
			c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		} catch (Exception e) {
			// 文字为空或格式不对时使用今天
		}
		datePicker = new DatePicker(context);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		addView(datePicker);
	}

	public String getStrDate() {
		// The picker's month counts from 0, hence the +1.
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth());
	}
}
