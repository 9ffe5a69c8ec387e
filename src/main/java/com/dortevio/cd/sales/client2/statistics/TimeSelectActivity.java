/*
 * Lets the user pick a start and end date and returns them to the calling screen. The two dates
 * arrive as three-element int arrays in the "start_date" and "end_date" intent extras, are shown
 * as text, and are edited through TimeSelectDialog. Each dialog's OK callback rejects a choice
 * that would put start after end. The top bar's right button sends both arrays back with
 * RESULT_OK. onCreate must run initView before initData, because initData writes into the text
 * views that initView looks up.
 */
package com.dortevio.cd.sales.client2.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.views.TimeSelectDialog;

import java.util.Calendar;

public class TimeSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prints the year as is and pads month and day to two digits, so a month of 7 becomes "07".
     */
    private static final String DATE_FORMAT = "%d-%02d-%02d";
    /**
     * Index 0 holds the year, 1 the month and 2 the day. initData replaces both arrays with the
     * ones from the intent, so these initial empty arrays are never shown.
     */
    private int[] mStartDateArray = new int[3];
    private int[] mEndDateArray = new int[3];
    private View mStartDateBtn;
    private View mEndDateBtn;
    private TextView mStartDatetv;
    private TextView mEndDatetv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();

        mStartDateBtn.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 int curYear = Calendar.getInstance().get(Calendar.YEAR);
                                                 // The current start array is passed as the dialog's
                                                 // starting selection, and years are offered from
                                                 // 2013 up to the current year.
                                                 TimeSelectDialog dialog = new TimeSelectDialog(TimeSelectActivity.this, mStartDateArray, 2013, curYear);
                                                 dialog.setMin(2013, 12, 31);
                                                 dialog.setMaxIsToday(true);
                                                 dialog.show();
                                                 dialog.setOnOKClicked(new TimeSelectDialog.OnOKClickedListener() {
                                                     @Override
                                                     public void onOKClicked(int y, int m, int d) {
                                                         // Compares year, then month, then day, so only a
                                                         // start strictly later than the end is refused. An
                                                         // equal date is accepted, giving a one-day range.
                                                         if (y > mEndDateArray[0] || y == mEndDateArray[0] && m > mEndDateArray[1] || y == mEndDateArray[0] && m == mEndDateArray[1] && d > mEndDateArray[2]) {
                                                             Toast.makeText(TimeSelectActivity.this, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show();
                                                             return;
                                                         }
                                                         // The existing array is updated element by element,
                                                         // so the confirm button in onClick returns the same
                                                         // array object with the new values.
                                                         mStartDateArray[0] = y;
                                                         mStartDateArray[1] = m;
                                                         mStartDateArray[2] = d;
                                                         mStartDatetv.setText(String.format(DATE_FORMAT, y, m, d));
                                                     }
                                                 });
                                             }
                                         }
        );
        mEndDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curYear = Calendar.getInstance().get(Calendar.YEAR);
                TimeSelectDialog dialog = new TimeSelectDialog(TimeSelectActivity.this, mEndDateArray, 2013, curYear);
                dialog.setMin(2013, 12, 31);
                dialog.setMaxIsToday(true);
                dialog.show();
                dialog.setOnOKClicked(new TimeSelectDialog.OnOKClickedListener() {
                    @Override
                    public void onOKClicked(int y, int m, int d) {
                        // Mirror of the start check: only an end strictly earlier than the start
                        // is refused, and equal dates pass.
                        if (y < mStartDateArray[0] || y == mStartDateArray[0] && m < mStartDateArray[1] || y == mStartDateArray[0] && m == mStartDateArray[1] && d < mStartDateArray[2]) {
                            Toast.makeText(TimeSelectActivity.this, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mEndDateArray[0] = y;
                        mEndDateArray[1] = m;
                        mEndDateArray[2] = d;
                        mEndDatetv.setText(String.format(DATE_FORMAT, y, m, d));
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_time_select);

        // Registers this activity as the listener for the right "确定" button, which onClick
        // handles.
        setTopBarView(true, null, "时段选择", "确定", this);

        mStartDateBtn = findViewById(R.id.ats_stat_time_tr);
        mEndDateBtn = findViewById(R.id.ats_end_time_tr);
        mStartDatetv = (TextView) findViewById(R.id.ats_start_time_tv);
        mEndDatetv = (TextView) findViewById(R.id.ats_end_time_tv);
    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras must be present with at least three elements. If an extra is missing,
        // getIntArrayExtra returns null and setViewDate throws when it indexes the array.
        mStartDateArray = intent.getIntArrayExtra("start_date");
        mEndDateArray = intent.getIntArrayExtra("end_date");
        setViewDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns both arrays as they are, even if the user changed nothing.
            case R.id.btb_top_right_btn:
                Intent intent = new Intent();
                intent.putExtra("start_date", mStartDateArray);
                intent.putExtra("end_date", mEndDateArray);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void setViewDate() {
        String startTime = String.format(DATE_FORMAT, mStartDateArray[0], mStartDateArray[1], mStartDateArray[2]), endTime = String.format(DATE_FORMAT, mEndDateArray[0], mEndDateArray[1], mEndDateArray[2]);
        mStartDatetv.setText(startTime);
        mEndDatetv.setText(endTime);
    }

}
