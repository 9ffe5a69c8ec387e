/*
 * Supplies TextView rows to a wheel: getItem and getEmptyItem reuse the given TextView or build a
 * new styled one, then set its text. Subclasses give getItemsCount and getItemText. Data set
 * observers are stored in a list that the register methods add to and remove from.
 */
package com.dortevio.cd.sales.client2.views.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters whose rows are plain TextViews. Subclasses give the text of each
 * item; configureTextView styles a row once, when it is created.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Gets the text shown for the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside the items gives null, which WheelView skips when drawing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = getTextView(convertView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View convertView) {
        // A reused TextView keeps the style it was built with; only new views go through
        // configureTextView.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(mContext);
        // Full width so centred text lines up in the wheel; height wraps the text.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        configureTextView(view);
        return view;
    }

    /**
     * Default row style: dark grey, centred, one line.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        // One line keeps every row the same height, which the wheel relies on when it takes one
        // row's height for all.
        view.setLines(1);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Removing an observer that was never registered leaves the list unchanged.
        mObservers.remove(observer);
    }
}
