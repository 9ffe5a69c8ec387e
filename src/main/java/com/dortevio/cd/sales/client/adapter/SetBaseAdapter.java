/*
 * Base for list adapters that keep their rows in a single ArrayList. Count and item come straight
 * from that list, and the row id equals the position. getlistObject returns the live list, so a
 * caller who edits it must call notifyDataSetChanged itself.
 */
package com.dortevio.cd.sales.client.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的功能： 持有一个数据列表的Adapter基类，子类只需实现getView
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter {

	protected List<T> mListObject = new ArrayList<T>();

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public T getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getlistObject() {
		return mListObject;
	}

	/**
	 * 替换全部数据并刷新，list为null时清空
	 */
	public void replaceAll(List<T> list) {
		// The elements are copied in, so later changes to the passed list do not reach the
		// adapter.
		mListObject.clear();
		if (list != null) {
			mListObject.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 在末尾追加数据并刷新
	 */
	public void addAllItem(List<T> list) {
		if (list != null) {
			mListObject.addAll(list);
		}
		notifyDataSetChanged();
	}
}
