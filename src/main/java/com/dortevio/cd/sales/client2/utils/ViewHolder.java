/*
 * Caches child lookups for each row view in a map keyed by id and stored as that view's tag, so
 * the tag must hold nothing else; an id that is not found is stored as null and searched again on
 * the next call.
 */
package com.dortevio.cd.sales.client2.utils;

import android.view.View;

import java.util.HashMap;

/**
 * ViewHolder，通过Tag保存View,减少每次都需要findViewById相关View
 * 适用场景：该方法在 convertView 已经不为 null 的情况下是非常高效的，因为每次都是直接对 view 进行操作，
 * 而确实也不需要每次都去 inflate layout，和 findViewById。
 */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		HashMap<Integer, View> viewMap = (HashMap<Integer, View>) view.getTag();
		if (viewMap == null) {
			viewMap = new HashMap<Integer, View>();
			view.setTag(viewMap);
		}
		View childView = viewMap.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewMap.put(id, childView);
		}
		return (T) childView;
	}
}
