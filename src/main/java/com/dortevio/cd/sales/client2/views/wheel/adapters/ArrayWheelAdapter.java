/*
 * Supplies a wheel with one text row per array element, where a null element shows as an empty row
 * and the row count follows the array's length.
 */
package com.dortevio.cd.sales.client2.views.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each row shows its item's toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        // The array reference is kept, not copied, so later changes to its elements show up on the
        // wheel.
        mItems = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = mItems[index];
        return item == null ? "" : item.toString();
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }
}
