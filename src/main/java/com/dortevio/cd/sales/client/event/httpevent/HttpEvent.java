/*
 * Base for events that exchange data with the server: each one runs asynchronously and sends a
 * notice when it ends, takes its request URL from the first run argument, and turns an
 * HttpResponse into outcome flags. onPreRun clears the flags, run records the URL, and
 * verifyResponse, once httpResponse is set, reads the body into strHttpResult and sets the flag
 * that matches the status code. Subclasses such as GetcomptEvent call super.run and then read isOk
 * and strHttpResult to parse the body.
 */
package com.dortevio.cd.sales.client.event.httpevent;

import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.local.LocalCotrolLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/*
* 说明：App与服务交互事件
*/
public abstract class HttpEvent extends Event {

	protected String strUrl;

	protected HttpResponse httpResponse;

	protected String strHttpResult;

	protected boolean isNetSuccess;

	protected boolean isOk;
	protected boolean isMethodNotAllowed;

	protected boolean isUnAuthorized;

	protected boolean isInternalServerError;
	
	/**
	 * 错误代码,只有Server返回405错误时才会自动填此值
	 */
	protected int errorCode;


	/**
	 * 初始化 HttpEvent，默认为异步执行事件，执行事件完毕后，会发送[事件执行的消息]
	 */
	public HttpEvent(int nEventCode) {
		super(nEventCode);
		setIsAsyncRun(true);
		setIsNotifyAfterRun(true);
	}

	/**
	 * 事件核心执行代码---------------------------------------------------------------
	 * 
	 * @param objs
	 * @throws Exception
	 */
	public void run(Object... objs) throws Exception {
		findUrl(objs);
	}

	// --------------访问接口函数--------------------//

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	/**
	 * 是否连接成功
	 * 
	 * @return
	 */
	public boolean isNetSuccess() {
		return isNetSuccess;
	}

	/**
	 * 返回是否成功
	 */
	public boolean isOk() {
		return isOk;
	}

	/**
	 * 是否是请求无效，吧错误代码返回给errorCode
	 * @return
	 */
	public boolean isMethodNotAllowed(){
		return isMethodNotAllowed;
	}
	/**
	 * 返回是否需要重新登录
	 */
	public boolean isUnAuthorized() {
		return isUnAuthorized;
	}

	/**
	 * 返回是否server内部错误
	 */
	public boolean isInternalServerError() {
		return isInternalServerError;
	}

	public String getStrHttpResult() {
		return strHttpResult;
	}

	/**
	 * 获取请求的URL
	 * 
	 * @return
	 */
	public String getStrUrl() {
		return strUrl;
	}

	/**
	 * 注意：调用父函数，不影响strUrl的值
	 */

	@Override
	public void onPreRun() {
		super.onPreRun();
		// Clears the result flags and errorCode so one run's outcome never carries into the next.
		isNetSuccess = false;
		errorCode = 0;
		isOk = false;
		isMethodNotAllowed = false;
		isUnAuthorized = false;
		isInternalServerError = false;
		strHttpResult = null;
	}

	/**
	 * 根据参数确定URL，第一个参数为字符串URL
	 * 
	 * @param objs
	 */
	protected void findUrl(Object... objs) {
		// objs must hold at least one element, and objs[0] must be a String: an empty array throws
		// ArrayIndexOutOfBoundsException and any other type throws ClassCastException.
		strUrl = (String) objs[0];
		LocalCotrolLog.getsInstance().showLog("debug",strUrl);
	}

	/**
	 * 验证Response的有效性
	 */

	protected void verifyResponse() throws Exception {
		// With no response, every flag keeps the false value set in onPreRun.
		if (httpResponse != null) {
			isNetSuccess = true;
			// EntityUtils.toString consumes the entity, so the body is read only here and kept in
			// strHttpResult for every later use.
			strHttpResult = EntityUtils.toString(httpResponse.getEntity());
			LocalCotrolLog.getsInstance().showLog("返回状态"+httpResponse.getStatusLine().getStatusCode());
			LocalCotrolLog.getsInstance().showLog("返回值"+strHttpResult);
			switch (httpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				isOk = true;
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				isUnAuthorized = true;
				break;
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				isMethodNotAllowed = true;
				//只有在405的时候才有效，否则都是0
				errorCode = Integer.valueOf(strHttpResult);
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				isInternalServerError = true;
				break;
			// Other statuses, such as 404, leave only isNetSuccess true.
			default:
				break;
			}
		}
	}
	
	public int getErrorCode(){
		return errorCode;
	}
}
