// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves. show() opens
// Android's DatePickerDialog, then its TimePickerDialog when the type asks for hours or minutes; the
// chosen time, kept within the range, goes to onTimeSelect.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final Calendar mStart;
    private final Calendar mEnd;
    private final Calendar mSelected = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar start, Calendar end, Calendar date) {
        mContext = context;
        mListener = listener;
        mType = type;
        mStart = start;
        mEnd = end;
        if (date != null) {
            mSelected.setTimeInMillis(date.getTimeInMillis());
        }
    }

    public void show() {
        // The year, month and day switches of the type are never read, so the date dialog always
        // opens; the library shows only the wheels the type enables.
        DatePickerDialog dialog = new DatePickerDialog(mContext, (view, year, month, dayOfMonth) -> {
            mSelected.set(year, month, dayOfMonth);
            if (mType.length > 4 && (mType[3] || mType[4])) {
                new TimePickerDialog(mContext, (timeView, hourOfDay, minute) -> {
                    mSelected.set(Calendar.HOUR_OF_DAY, mType[3] ? hourOfDay : 0);
                    mSelected.set(Calendar.MINUTE, mType[4] ? minute : 0);
                    select();
                }, mSelected.get(Calendar.HOUR_OF_DAY), mSelected.get(Calendar.MINUTE), true).show();
            } else {
                select();
            }
        }, mSelected.get(Calendar.YEAR), mSelected.get(Calendar.MONTH), mSelected.get(Calendar.DAY_OF_MONTH));
        if (mStart != null) {
            dialog.getDatePicker().setMinDate(mStart.getTimeInMillis());
        }
        if (mEnd != null) {
            dialog.getDatePicker().setMaxDate(mEnd.getTimeInMillis());
        }
        dialog.show();
    }

    private void select() {
        if (mType.length < 6 || !mType[5]) {
            mSelected.set(Calendar.SECOND, 0);
        }
        mSelected.set(Calendar.MILLISECOND, 0);
        if (mStart != null && mSelected.before(mStart)) {
            mSelected.setTimeInMillis(mStart.getTimeInMillis());
        }
        if (mEnd != null && mSelected.after(mEnd)) {
            mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        }
        mListener.onTimeSelect(mSelected.getTime(), null);
    }
}
