/*
 * Keeps, under its own lock, a registry of one Event per code and a list of listeners per code.
 * postEvent(int, ...) looks the code up and passes the event to the subclass's postEvent(Event,
 * ...), which chooses thread and timing and then calls runEvent and, when wanted,
 * notifyEventRunEnd. Listeners are matched by identity. They can be one-shot, in which case they
 * are removed at the first notification for their code.
 */
package com.dortevio.cd.sales.client.core;

import com.dortevio.cd.sales.client.event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* 说明：事件管理，保存 事件代码->事件 的注册表和每个代码的监听者；如何投递由子类决定
*/
public abstract class EventManager {

	public interface OnEventListener {
		void onEventRunEnd(Event event);
	}

	/**
	 * bOnce is mutable so that registering the same listener again can turn a one-shot entry into
	 * a lasting one.
	 */
	private static class ListenerEntry {
		final OnEventListener listener;
		boolean bOnce;

		ListenerEntry(OnEventListener listener, boolean bOnce) {
			this.listener = listener;
			this.bOnce = bOnce;
		}
	}

	/**
	 * 每个代码一个共用的事件实例，postEvent(int,...) 执行的就是它
	 */
	private final Map<Integer, Event> mapCodeToEvent = new HashMap<Integer, Event>();

	private final Map<Integer, List<ListenerEntry>> mapCodeToListeners = new HashMap<Integer, List<ListenerEntry>>();

	public synchronized void addEvent(Event event) {
		mapCodeToEvent.put(event.getEventCode(), event);
	}

	/**
	 * @param bOnce true: 只收听一次，之后自动移除；false: 一直收听，直到 removeEventListener
	 */
	public synchronized void addEventListener(int nEventCode, OnEventListener listener, boolean bOnce) {
		List<ListenerEntry> listeners = mapCodeToListeners.get(nEventCode);
		if (listeners == null) {
			listeners = new ArrayList<ListenerEntry>();
			mapCodeToListeners.put(nEventCode, listeners);
		}
		for (ListenerEntry entry : listeners) {
			if (entry.listener == listener) {
				// 已注册过：一次性的注册不会取消长期的注册
				entry.bOnce = entry.bOnce && bOnce;
				return;
			}
		}
		listeners.add(new ListenerEntry(listener, bOnce));
	}

	public synchronized void removeEventListener(int nEventCode, OnEventListener listener) {
		List<ListenerEntry> listeners = mapCodeToListeners.get(nEventCode);
		if (listeners == null)
			return;
		// The loop walks backwards so that removing by index does not skip the entry after a
		// removed one.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			if (listeners.get(i).listener == listener)
				listeners.remove(i);
		}
	}

	/**
	 * 执行该代码注册的事件；代码未注册时什么也不做
	 */
	public void postEvent(int nEventCode, long delayMillis, Object... params) {
		Event event;
		// Only the lookup holds the lock; posting happens outside it, so a subclass that runs the
		// event inline does not hold the lock during the run.
		synchronized (this) {
			event = mapCodeToEvent.get(nEventCode);
		}
		if (event == null) {
			System.err.println("EventManager: no event registered for code " + nEventCode);
			return;
		}
		postEvent(event, delayMillis, params);
	}

	public abstract void postEvent(Event event, long delayMillis, Object... params);

	/**
	 * 在调用者的线程里同步执行，返回时事件已执行完毕；异常只打印，事件的结果标志保持 onPreRun 后的值
	 */
	public void runEvent(Event event, Object... params) {
		event.onPreRun();
		try {
			// Exceptions are caught so the caller still goes on to notify listeners. Errors, which
			// are not Exceptions, still propagate.
			event.run(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知该事件代码的所有监听者，一次性的监听者在通知前移除
	 */
	protected void notifyEventRunEnd(Event event) {
		List<ListenerEntry> copy;
		synchronized (this) {
			List<ListenerEntry> listeners = mapCodeToListeners.get(event.getEventCode());
			if (listeners == null)
				return;
			// Listeners are called on a copy and outside the lock, so a callback may register,
			// remove or post without disturbing this loop. One-shot entries are already gone, so a
			// listener that re-registers during its callback gets a new entry.
			copy = new ArrayList<ListenerEntry>(listeners);
			for (ListenerEntry entry : copy) {
				if (entry.bOnce)
					listeners.remove(entry);
			}
		}
		for (ListenerEntry entry : copy) {
			entry.listener.onEventRunEnd(event);
		}
	}
}
