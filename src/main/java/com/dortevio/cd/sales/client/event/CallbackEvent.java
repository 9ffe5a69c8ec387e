/*
 * Posting one only signals its code; run is empty, so all the work lies in the listeners.
 */
package com.dortevio.cd.sales.client.event;

/*
* 说明：回调事件，在主线程同步执行，不做任何工作，只为通知该代码的监听者
*/
public class CallbackEvent extends Event {

	public CallbackEvent(int nEventCode) {
		super(nEventCode);
		setIsAsyncRun(false);
		setIsNotifyAfterRun(true);
	}

	@Override
	public void run(Object... params) throws Exception {
	}
}
