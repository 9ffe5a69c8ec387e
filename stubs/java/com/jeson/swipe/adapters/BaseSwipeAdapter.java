// Stand-in for the swipe library com.jeson.swipe, which no registry serves: a list adapter over a list
// of T whose rows are made once by generateView and filled by fillValues.
package com.jeson.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseSwipeAdapter<T> extends BaseAdapter {
    private final List<T> mList = new ArrayList<>();

    /** The id of the SwipeLayout in the row of this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }

    /** Shows the given items instead of the current ones; null leaves the list empty. */
    public void replaceAll(Collection<? extends T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<T> getlistObject() {
        return mList;
    }
}
