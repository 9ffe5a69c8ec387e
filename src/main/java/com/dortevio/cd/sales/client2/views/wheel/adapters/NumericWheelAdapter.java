/*
 * Supplies a wheel with the consecutive integers from the minimum to the maximum, and works out
 * each row's text from its index instead of storing the values.
 */
package com.dortevio.cd.sales.client2.views.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers minValue..maxValue, both included; index 0 is minValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int mMinValue;
    private final int mMaxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // The row text is the minimum plus the offset, so with a minimum of 1, index 4 gives "5".
        return Integer.toString(mMinValue + index);
    }

    @Override
    public int getItemsCount() {
        // The count is clamped at zero: 1..12 gives 12 rows and 5..3 gives an empty wheel.
        return Math.max(0, mMaxValue - mMinValue + 1);
    }
}
