/*
 * Base for all events. It holds a fixed event code and two flags that choose the thread and
 * notification. Subclasses set the flags in their constructors and put their work in run. Both
 * flags default to false, so an event that sets neither runs on the main thread and notifies no
 * one.
 */
package com.dortevio.cd.sales.client.event;

/*
* 说明：事件基类，由EventManager按事件代码执行，执行完毕后通知该代码的监听者
*/
public abstract class Event {

	private final int nEventCode;

	/**
	 * true: postEvent 在工作线程里执行 run；false: 在主线程执行
	 */
	private boolean isAsyncRun;

	/**
	 * 执行完毕后是否通知监听者(onEventRunEnd)
	 */
	private boolean isNotifyAfterRun;

	public Event(int nEventCode) {
		this.nEventCode = nEventCode;
	}

	public int getEventCode() {
		return nEventCode;
	}

	public boolean isAsyncRun() {
		return isAsyncRun;
	}

	public void setIsAsyncRun(boolean isAsyncRun) {
		this.isAsyncRun = isAsyncRun;
	}

	public boolean isNotifyAfterRun() {
		return isNotifyAfterRun;
	}

	public void setIsNotifyAfterRun(boolean isNotifyAfterRun) {
		this.isNotifyAfterRun = isNotifyAfterRun;
	}

	/**
	 * 每次执行 run 之前调用，子类在此清除上一次的结果
	 */
	public void onPreRun() {
	}

	/**
	 * 事件核心执行代码
	 */
	public abstract void run(Object... params) throws Exception;
}
