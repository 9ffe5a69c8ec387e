/*
 * Pools reusable objects on a stack: callers hand objects back through collectObject or subList
 * and get them again last-in first-out, with newObject supplying fresh ones when the pool is
 * empty.
 */
package com.dortevio.cd.sales.client2.utils;

import java.util.ArrayList;
import java.util.Stack;

public abstract class ObjectFactory {
	protected Stack<Object> mObjects = new Stack<Object>();

	public Object obtainObject() {
		try {
			return mObjects.pop();
		} catch (Exception e) {
			return newObject();
		}
	}

	public void collectObject(Object obj) {
		mObjects.push(obj);
	}

	public void subList(ArrayList<?> list, int count) {
		while (list.size() > count) {
			final int index = list.size() - 1;
			collectObject(list.get(index));
			list.remove(index);
		}
	}

	protected abstract Object newObject();

}
