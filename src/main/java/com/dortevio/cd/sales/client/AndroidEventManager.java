/*
 * Runs the events kept in the shared EventManager registry on Android. postEvent decides when an
 * event starts: at once when undelayed on the main thread, otherwise through a main-looper
 * Handler. startEvent, which therefore always runs on the main thread, decides where the event
 * runs: inline, or on the single worker thread. Asynchronous events run one at a time in
 * submission order, and their end notification is posted back to the main thread, so listeners
 * always hear onEventRunEnd there.
 */
package com.dortevio.cd.sales.client;

import android.os.Handler;
import android.os.Looper;

import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.Event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
* 说明：Android 上的事件管理：延时投递用主线程 Handler，异步事件在工作线程执行，
* 监听者总是在主线程收到 onEventRunEnd
*/
public class AndroidEventManager extends EventManager {

	private static AndroidEventManager sInstance;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls from
	 * different threads still share one instance.
	 */
	public static synchronized AndroidEventManager getInstance() {
		if (sInstance == null)
			sInstance = new AndroidEventManager();
		return sInstance;
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 异步事件依次在这一个工作线程里执行
	 */
	private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();

	private AndroidEventManager() {
	}

	@Override
	public void postEvent(final Event event, long delayMillis, final Object... params) {
		// Without a delay, a post from the main thread starts at once (a CallbackEvent reaches
		// its listeners before postEvent returns); anything else goes through the main handler.
		if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
			startEvent(event, params);
		} else {
			// This path also moves posts made on other threads onto the main thread. A delay of
			// zero or less from a background thread starts the event at the next turn of the main
			// loop.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startEvent(event, params);
				}
			}, delayMillis);
		}
	}

	/**
	 * 在主线程调用
	 */
	private void startEvent(final Event event, final Object[] params) {
		if (event.isAsyncRun()) {
			// The notification is handed back to mainHandler rather than made from the worker, so
			// listener code never runs on the worker thread.
			workExecutor.execute(new Runnable() {
				@Override
				public void run() {
					runEvent(event, params);
					if (event.isNotifyAfterRun()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyEventRunEnd(event);
							}
						});
					}
				}
			});
		} else {
			runEvent(event, params);
			if (event.isNotifyAfterRun())
				notifyEventRunEnd(event);
		}
	}
}
