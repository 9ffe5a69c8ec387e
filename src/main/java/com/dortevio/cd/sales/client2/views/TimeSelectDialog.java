/*
 * Lets the user pick a calendar date on three wheels for year, month and day, and passes it to a
 * listener when the confirm button is tapped. Wheel indexes map to values as year = wheelMinYear +
 * index, month = index + 1 and day = index + 1. Whenever a wheel stops, the day wheel is rebuilt
 * for the chosen month's length, and the title and lunar label are refreshed. Limits from setMax,
 * setMin or setMaxIsToday are checked only on confirm. An out-of-range date shows a toast and
 * keeps the dialog open.
 */
package com.dortevio.cd.sales.client2.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;
import com.dortevio.cd.sales.client2.utils.LunarCalender;
import com.dortevio.cd.sales.client2.views.wheel.OnWheelScrollListener;
import com.dortevio.cd.sales.client2.views.wheel.WheelView;
import com.dortevio.cd.sales.client2.views.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

public class TimeSelectDialog extends Dialog {
    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;
    private Toast mToast;
    private TextView lunarTv;

    private int wheelMinYear;
    private int wheelMaxYear;
    
    /**
     * Upper limit set by setMax, with a 1-based month; used only when hasMax is true.
     */
    private int maxYear, maxMonth, maxDay;
    private int minMonth, minDay;
    private boolean hasMax = false;
    private boolean hasMin = false;
    /**
     * Today as the upper limit applies only when no explicit max has been set.
     */
    private boolean maxIsToday = false;
    OnOKClickedListener mOnOKClickedListener;
    private int minYear=0;
    Context mContext;

    public TimeSelectDialog(Context context, int wheelMinYear, int wheelMaxYear) {
        super(context, R.style.DefPopupDialog);
        mContext = context;
        initView(null, wheelMinYear, wheelMaxYear);
    }
    
    public TimeSelectDialog(Context context, int[] date, int wheelMinYear, int wheelMaxYear) {
        super(context, R.style.DefPopupDialog);
        mContext = context;
        initView(date, wheelMinYear, wheelMaxYear);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called from the constructors, so the content view and wheels exist before onCreate. When
     * given, date is {year, month, day} with a 1-based month.
     */
    private void initView(int[] date, final int wheelMinYear, final int wheelMaxYear) {
        this.wheelMinYear=wheelMinYear;
        this.wheelMaxYear=wheelMaxYear;
        setContentView(R.layout.dialog_select_time);
        lunarTv = (TextView) findViewById(R.id.dst_lunar_tv);
        mYearWheel = (WheelView) findViewById(R.id.dst_year_wheel);
        mMonthWheel = (WheelView) findViewById(R.id.dst_month_wheel);
        mDayWheel = (WheelView) findViewById(R.id.dst_day_wheel);

        View view = findViewById(R.id.dtb_left_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view = findViewById(R.id.dtb_right_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = TimeSelectDialog.this.wheelMinYear + mYearWheel.getCurrentItem();
                int month = mMonthWheel.getCurrentItem() + 1;
                int day = mDayWheel.getCurrentItem() + 1;
                Calendar max, min;
                // Calendar.getInstance keeps the current time of day, so thiz and max differ only
                // by date plus the milliseconds between the two calls. Because thiz is created
                // first, picking exactly the max date passes.
                Calendar thiz = Calendar.getInstance();
                thiz.set(year, month - 1, day);
                if (hasMax) {
                    max = Calendar.getInstance();
                    max.set(maxYear, maxMonth - 1, maxDay);
                    if (thiz.compareTo(max) == 1) {
                        // The %2d fields pad with spaces, so a max of 2024, 3, 5 reads 2024- 3- 5.
                        showToast(String.format(Locale.getDefault(), "不能晚于%4d-%2d-%2d", maxYear, maxMonth, maxDay));
                        return;
                    }
                } else {
                    Calendar cecTime = Calendar.getInstance();
                    // cecTime is created after thiz, so today's date itself is accepted and only
                    // later dates are refused.
                    if (maxIsToday && (thiz.compareTo(cecTime) == 1)) {
                        showToast("不能晚于当前日期");
                        return;
                    }
                }

                if (hasMin) {
                    // Cloning thiz gives min the same time of day, so the comparison depends on
                    // the date alone.
                    min = (Calendar) thiz.clone();
                    min.set(minYear, minMonth - 1, minDay);
                    if (thiz.compareTo(min) < 0) {
                        showToast("不能早于" + minYear + "-" + minMonth + "-" + minDay);
                        return;
                    }
                }

                // The listener receives the 1-based month and day.
                mOnOKClickedListener.onOKClicked(year, month, day);
                dismiss();
            }
        });

        OnWheelScrollListener listener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // 滚轮滚动后按当前年月重新限定天数
                updateDays(mYearWheel, mMonthWheel, mDayWheel);
                // 更新标题上的日期
                int y = wheelMinYear + mYearWheel.getCurrentItem();
                int m = mMonthWheel.getCurrentItem() + 1;
                int d = mDayWheel.getCurrentItem() + 1;
                TextView dateTv = (TextView)findViewById(R.id.dst_title_date_tv);
                dateTv.setText(y + "年" + m + "月" + d + "日");
                
                LunarCalender lc = new LunarCalender();
                // getChineseMonth and getChineseDay take no date; they are read from the same
                // LunarCalender right after getChineseYear(y, m, d).
                String str = lc.getChineseYear(y, m, d) + "年" + lc.getChineseMonth() + lc.getChineseDay();
                lunarTv.setText(str);
            }
        };

        int year, month, day;
        Calendar calendar = Calendar.getInstance();
        if (date!=null){
            year=date[0];
            month=date[1];
            day=date[2];
        }else {
            month = calendar.get(Calendar.MONTH) + 1; // 月份范围是0~11
            year = calendar.get(Calendar.YEAR);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // The month and year wheels are both set before updateDays, which reads both to size the
        // day wheel.
        mMonthWheel.setViewAdapter(new DataNumericAdapter(getContext(), 1, 12));
        mMonthWheel.setCurrentItem(month - 1);
        mMonthWheel.addScrollingListener(listener);

        mYearWheel.setViewAdapter(new DataNumericAdapter(getContext(), wheelMinYear, wheelMaxYear));
        // The year index is the offset from wheelMinYear; for example, with wheelMinYear 1950, the
        // year 2024 becomes index 74.
        mYearWheel.setCurrentItem(year - wheelMinYear);
        mYearWheel.addScrollingListener(listener);

        // The day wheel is sized for the initial month before its current item is set, so day - 1
        // falls inside the adapter.
        updateDays(mYearWheel, mMonthWheel, mDayWheel);
        mDayWheel.setCurrentItem(day - 1);
        mDayWheel.addScrollingListener(listener);
        TextView dateTv = (TextView)findViewById(R.id.dst_title_date_tv);
        dateTv.setText(year + "年" + month + "月" + day + "日");
        
        LunarCalender lc = new LunarCalender();
        String str = lc.getChineseYear(year, month, day) + "年" + lc.getChineseMonth() + lc.getChineseDay();
        lunarTv.setText(str);
    }

    /**
     * Rebuilds the day wheel for the month shown on the year and month wheels, and keeps the
     * chosen day where possible. Example: with day 31 selected and the month moved to February
     * 2023, maxDay is 28 and the day wheel moves to 28; moving back to March keeps 28.
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, wheelMinYear + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Resetting the day to 1 before asking for the maximum stops a lenient roll-over. If today
        // is the 31st and February is chosen, the calendar would otherwise resolve into March and
        // report 31.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DataNumericAdapter(getContext(), 1, maxDay));
        int currentDay = Math.min(maxDay, day.getCurrentItem() + 1);
        day.setCurrentItem(currentDay - 1, true);
    }

    /**
     * Numeric wheel adapter with a fixed 44 dp row height, 18 sp text and centred labels.
     */
    private class DataNumericAdapter extends NumericWheelAdapter {
        int currentItem;

        public DataNumericAdapter(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setHeight((int) DisplayUtils.dip2px(TimeSelectDialog.this.getContext(), 44));
            view.setTextSize(18);
            view.setPadding(0, 0, 0, 6);
            view.setGravity(Gravity.CENTER);
        }
    }

    public interface OnOKClickedListener{
        void onOKClicked(int year,int month,int day);
    }

    public void setOnOKClicked(OnOKClickedListener listener){
        mOnOKClickedListener=listener;
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen; null or empty
     * strings are ignored.
     */
    public void showToast(String str){
        if (TextUtils.isEmpty(str))
            return;
        if (mToast==null){
            mToast=Toast.makeText(getContext(),str,Toast.LENGTH_SHORT);
        }else{
            mToast.setText(str);
        }
        mToast.show();
    }

    /**
     * month is 1-based. When set, this takes priority over setMaxIsToday in the confirm check.
     */
    public void setMax(int year,int month,int day) {
        hasMax=true;
        maxYear=year;
        maxMonth=month;
        maxDay=day;
    }
    
    /**
     * month is 1-based; the minimum is checked on confirm even when a max is also set.
     */
    public void setMin(int year,int month,int day) {
        this.hasMin = true;
        this.minYear = year;
        this.minMonth = month;
        this.minDay =day;
    }
    
    public void setMaxIsToday(boolean isToday) {
        this.maxIsToday = isToday;
    }
}
