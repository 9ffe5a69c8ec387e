/*
 * Checks that TimeSelectDialog, opened on a given day within the year range 2000 to 2030, shows
 * that day's Gregorian title and its Chinese lunar date. It also checks that scrolling the month
 * wheel moves both labels and the day wheel to a valid day.
 */
package com.dortevio.cd.sales.client2.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.views.wheel.WheelView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeSelectDialogTest {

    @Test
    public void showsTheLunarDateOfTheGivenDay() {
        TimeSelectDialog dialog = new TimeSelectDialog(RuntimeEnvironment.getApplication(), new int[]{2024, 2, 10}, 2000, 2030);
        assertEquals("2024年2月10日", ((TextView) dialog.findViewById(R.id.dst_title_date_tv)).getText().toString());
        // 2024年2月10日 falls on the first day of the first lunar month of the 甲辰 year.
        assertEquals("甲辰年正月初一", ((TextView) dialog.findViewById(R.id.dst_lunar_tv)).getText().toString());
    }

    @Test
    public void scrollingToAShorterMonthKeepsTheDayInsideIt() {
        // The dialog opens on January 31, so moving to February has to clamp the day.
        TimeSelectDialog dialog = new TimeSelectDialog(RuntimeEnvironment.getApplication(), new int[]{2023, 1, 31}, 2000, 2030);
        WheelView month = (WheelView) dialog.findViewById(R.id.dst_month_wheel);
        TextView title = (TextView) dialog.findViewById(R.id.dst_title_date_tv);
        // Month item 1 is February; the wheel items are zero-based.
        month.setCurrentItem(1, true);
        // Frames: let the clock run and let the wheel take its scroll steps until it settles.
        for (int i = 0; i < 100 && !title.getText().toString().equals("2023年2月28日"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            month.computeScroll();
        }
        assertEquals("2023年2月28日", title.getText().toString());
        // Day item 27 is the 28th. The year 2023 is not a leap year, so the 31st is clamped to the
        // 28th.
        assertEquals(27, ((WheelView) dialog.findViewById(R.id.dst_day_wheel)).getCurrentItem());
        assertEquals("癸卯年二月初九", ((TextView) dialog.findViewById(R.id.dst_lunar_tv)).getText().toString());
    }
}
