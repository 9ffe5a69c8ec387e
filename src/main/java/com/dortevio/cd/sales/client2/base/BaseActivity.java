/*
 * Base activity for the app's screens. It wraps each screen's layout in a shared frame whose top
 * bar is inflated on demand. It sends Volley GET, form-POST and JSON-POST requests through a
 * per-activity queue that is created on first use and cancelled and stopped in onDestroy, turning
 * every Volley failure into a short message for the caller's error listener. When a response
 * carries msgCode 314, autoReLogin logs in once with the credentials saved in the "config"
 * preferences and replays the request. If that login fails, it broadcasts "com.client.logout",
 * which finishes every live instance, and opens LoginActivity. It also tracks visibility between
 * onResume and onStop and wraps Handler posting, toasts, the progress dialog and permission
 * requests.
 */
package com.dortevio.cd.sales.client2.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.MD5Utils;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名: BaseActivity
 * 描    述: 重写基类Activity
 */
public abstract class BaseActivity extends com.dortevio.cd.sales.client.activity.BaseActivity {


	/**
	 * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult reacts
	 * only to results carrying this code.
	 */
	protected static final int PERMISSION_REQUEST_CODE = 110;

	/**
	 * Stays null until getRequestQueue creates it for the first request, so cancelAllRequest and
	 * onDestroy check for null before touching it.
	 */
	private RequestQueue 			mRequestQueue; 		//请求队列
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread, so post, postDelayed and removePost all run or remove work on the UI thread.
	 */
	private Handler                 mHandler = new Handler(); //主线程Handler
	/**
	 * True from onResume until onStop; onBackPressed ignores the back key while it is false.
	 */
	private boolean					bShowing = false; //当前是否显示
	/**
	 * A single Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing another toast.
	 */
	private Toast					mToast;    		//提示框
	/**
	 * The top bar currently on screen; setTopTitle and setTopRightBtn act on whichever bar the
	 * last setTopBarView call selected.
	 */
	private View mTopBarView;
	/**
	 * Maps a ViewStub id to the view it inflated, because a ViewStub can be inflated only once and
	 * findViewById no longer finds the stub afterwards.
	 */
	private HashMap<Integer, View> mTopBarCache;

	/**
	 * Static, so it is shared by every instance: set when a re-login starts and cleared 10 seconds
	 * later, so another re-login request within that window fails at once.
	 */
	private static boolean			sbHasReLogin = false;//会话失效，是否已经尝试过重新登录

	/**
	 * Set to null by each dismiss, so the next show builds a fresh dialog.
	 */
	private DefProgressDialog mProgressDialog;



	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private BaseReceiver	mBaseReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every subclass registers its own receiver here, so one "com.client.logout" broadcast
		// finishes all instances that are still alive.
		mBaseReceiver = new BaseReceiver();
		IntentFilter filter = new IntentFilter("com.client.logout");
		registerReceiver(mBaseReceiver,filter);
	}

	// 透明状态栏（沉浸式）
	private void setTransparent(){
		// requestFeature must run before any content is added to the window, otherwise the
		// platform throws, so this has to be called ahead of setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//21
			final android.view.Window window = getWindow();
			// The translucent flags are cleared because while they are set the status bar colour
			// set below does not apply.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			// The content is laid out behind the status and navigation bars; LAYOUT_STABLE keeps
			// the insets fixed when the bars hide or show.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The colour only takes effect because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added on
			// the line before.
			window.setStatusBarColor(Color.TRANSPARENT);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//19
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onDestroy() {
		// Requests are cancelled before the queue stops, because Volley does not deliver callbacks
		// for cancelled requests, so no listener runs against a destroyed activity.
		cancelAllRequest();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		unregisterReceiver(mBaseReceiver);
		super.onDestroy();
	}
	
	@Override
	protected Context getBContext() {
		return this;
	}

	
	@Override
	public void hideInputMethod() {
		// peekDecorView returns null when the window has no decor yet, and then nothing is hidden.
		View view = this.getWindow().peekDecorView();
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			if (imm != null) {
				// 强制隐藏键盘
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	
	public void showInputMethod(View view) {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			if (imm != null) {
				// 显示键盘
				imm.showSoftInput(view, 0);
			}
		}
	}

	@Override
	public String encodeUTF(String pram) {
		try {
			pram = URLEncoder.encode(pram, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			showToast("转码出错");
		}
		return pram;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The screen layout is inflated into ab_root_layout of the shared activity_base frame,
		// with -1,-1 meaning MATCH_PARENT for width and height. The frame is then set through
		// super, so subclasses still find their own views by id.
		View baseView = LayoutInflater.from(this).inflate(R.layout.activity_base,
				null);
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		((ViewGroup) baseView.findViewById(R.id.ab_root_layout)).addView(view,
				-1, -1);
		super.setContentView(baseView);
	}
	
	/** 设置顶部widget */
	@Override
	public void setTopBarView(boolean hasBackBtn, OnClickListener backListener,
			String middleTitle, String rightText,
			OnClickListener rightBtnListener) {
		// Each of the three overloads uses its own stub (ab_top_vs, ab_top_vs2 or ab_top_vs3).
		// Switching between styles therefore keeps an earlier bar inflated in the cache, only
		// hidden.
		if(mTopBarCache == null) {
			mTopBarCache = new HashMap<Integer, View>();
		}
		View topBar = mTopBarCache.get(R.id.ab_top_vs);
		if(topBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs);
			topBar = viewStub.inflate();
			mTopBarCache.put(R.id.ab_top_vs, topBar);
		}
		
		// When a different bar style was shown before, it is hidden and this one is made visible.
		// On the first call there is no previous bar, and the new one keeps its inflated
		// visibility.
		if(mTopBarView != null && mTopBarView != topBar){ 
			mTopBarView.setVisibility(View.GONE);
			mTopBarView = topBar;
			mTopBarView.setVisibility(View.VISIBLE);
		}else{
			mTopBarView = topBar;
		}
		
		View backBtn = mTopBarView.findViewById(R.id.btb_top_left_btn);
		// With a back button but no listener, a click finishes the activity. Without a back
		// button, the view is hidden.
		if (hasBackBtn) {
			if (backListener == null) {
				backBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();
					}
				});
			} else {
				backBtn.setOnClickListener(backListener);
			}
		} else {
			backBtn.setVisibility(View.GONE);
		}
		
		TextView textView = (TextView) mTopBarView
				.findViewById(R.id.btb_top_title_tv);
		// A null or empty title hides the title view instead of showing blank text.
		if (!TextUtils.isEmpty(middleTitle)) {
			textView.setText(middleTitle);
		} else {
			textView.setVisibility(View.GONE);
		}
		
		TextView rightTextView = (TextView) mTopBarView
				.findViewById(R.id.btb_top_right_btn);
		// The right text and its listener are applied only when the text is non-empty; otherwise
		// the right view is hidden.
		if (!TextUtils.isEmpty(rightText)) {
			rightTextView.setText(rightText);
			rightTextView.setOnClickListener(rightBtnListener);
		} else {
			rightTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Variant whose left slot is a text button, found in the bar inflated from ab_top_vs2.
	 */
	@Override
	public void setTopBarView(String leftText, OnClickListener leftListener, String middleTitle,
							  String rightText, OnClickListener rightBtnListener) {
		if(mTopBarCache == null) {
			mTopBarCache = new HashMap<Integer, View>();
		}
		View topBar = mTopBarCache.get(R.id.ab_top_vs2);
		if(topBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs2);
			topBar = viewStub.inflate();
			mTopBarCache.put(R.id.ab_top_vs2, topBar);
		}

		if(mTopBarView != null && mTopBarView != topBar){
			mTopBarView.setVisibility(View.GONE);
			mTopBarView = topBar;
			mTopBarView.setVisibility(View.VISIBLE);
		}else{
			mTopBarView = topBar;
		}

		TextView leftTextView = (TextView) mTopBarView
				.findViewById(R.id.btb_top_left_btn);
		// The left text and its listener are set only for non-empty text; otherwise the left view
		// is hidden.
		if (!TextUtils.isEmpty(leftText)) {
			leftTextView.setText(leftText);
			leftTextView.setOnClickListener(leftListener);
		} else {
			leftTextView.setVisibility(View.GONE);
		}

		TextView textView = (TextView) mTopBarView
				.findViewById(R.id.btb_top_title_tv);
		if (!TextUtils.isEmpty(middleTitle)) {
			textView.setText(middleTitle);
		} else {
			textView.setVisibility(View.GONE);
		}

		TextView rightTextView = (TextView) mTopBarView
				.findViewById(R.id.btb_top_right_btn);
		if (!TextUtils.isEmpty(rightText)) {
			rightTextView.setText(rightText);
			rightTextView.setOnClickListener(rightBtnListener);
		} else {
			rightTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Variant whose right slot is an image. In this bar, btb_top_right_btn is cast to ImageView,
	 * whereas the other two bars cast it to TextView.
	 */
	@Override
	public void setTopBarView(boolean hasBackBtn, OnClickListener backListener,
			String middleTitle, int rightDrawableId,
			OnClickListener rightBtnListener) {
		if(mTopBarCache == null) {
			mTopBarCache = new HashMap<Integer, View>();
		}
		View topBar = mTopBarCache.get(R.id.ab_top_vs3);
		if(topBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs3);
			topBar = viewStub.inflate();
			mTopBarCache.put(R.id.ab_top_vs3, topBar);
		}
		
		if(mTopBarView != null && mTopBarView != topBar){ 
			mTopBarView.setVisibility(View.GONE);
			mTopBarView = topBar;
			mTopBarView.setVisibility(View.VISIBLE);
		}else{
			mTopBarView = topBar;
		}
		
		View backBtn = mTopBarView.findViewById(R.id.btb_top_left_btn);
		if (hasBackBtn) {
			if (backListener == null) {
				backBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();
					}
				});
			} else {
				backBtn.setOnClickListener(backListener);
			}
		} else {
			backBtn.setVisibility(View.GONE);
		}
		
		TextView textView = (TextView) mTopBarView
				.findViewById(R.id.btb_top_title_tv);
		if (!TextUtils.isEmpty(middleTitle)) {
			textView.setText(middleTitle);
		} else {
			textView.setVisibility(View.GONE);
		}
		
		ImageView rightImg = (ImageView) mTopBarView
				.findViewById(R.id.btb_top_right_btn);
		// Any id above 0 counts as a drawable resource; 0 or a negative id hides the image.
		if (rightDrawableId > 0) {
			rightImg.setImageResource(rightDrawableId);
			rightImg.setOnClickListener(rightBtnListener);
		} else {
			rightImg.setVisibility(View.GONE);
		}	
	}

	@Override
	public void setTopTitle(String title) {
		// Before any setTopBarView call, mTopBarView is null, and the NullPointerException is
		// swallowed here, so the call does nothing.
		try {
			TextView textView = mTopBarView.findViewById(R.id.btb_top_title_tv);
			if (!TextUtils.isEmpty(title)) {
				textView.setText(title);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}catch (Exception e){

		}
	}

	@Override
	public void setTopRightBtn(String rightText, OnClickListener rightBtnListener) {
		// Besides the null case, a bar from the image variant holds an ImageView in
		// btb_top_right_btn. The cast then throws ClassCastException, which is swallowed, so
		// nothing changes.
		try {
			TextView rightTextView = mTopBarView
					.findViewById(R.id.btb_top_right_btn);
			if (!TextUtils.isEmpty(rightText)) {
				rightTextView.setText(rightText);
				rightTextView.setOnClickListener(rightBtnListener);
			} else {
				rightTextView.setVisibility(View.GONE);
			}
		}catch (Exception e){

		}
	}

	//显示toast提示信息
	@Override
	public void showToast(String str) {
		// A null or empty message shows nothing.
		if(TextUtils.isEmpty(str)) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}

	// 显示toast提示信息
	@Override
	public void showToast(int strResId) {
		showToast(getString(strResId));
	}

	/**
	 * 清除登录状态
	 */
	public void clearCookieStore(){
		// The cast requires the application class to be BaseApplication; any other class fails
		// with ClassCastException.
		BaseApplication app = (BaseApplication) getApplication();
		app.clearCookieStore();
	}
	
	/**
	 * 设置用户信息
	 * @param gUser
	 */
	public void setGUser(GUser gUser, String userJSONStr){
		// The user object and its raw JSON are kept on the application, so every activity reads
		// the same user through getGUser.
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.setGUser(gUser, userJSONStr);
	}
	
	/**
	 * 获取用户信息
	 * @return
	 */
	@Override
	public GUser getGUser(){
		BaseApplication baseApplication = (BaseApplication) getApplication();
		return baseApplication.getGUser();
	}

	/**
	 * @return 返回请求队列单例
	 */
	private synchronized RequestQueue getRequestQueue() {
		// Synchronized, so concurrent first calls create only one queue. Volley.newRequestQueue
		// also starts its dispatch threads.
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	/**
	 * 发送get请求, 发送网络请求字符串(实际返回的json)
	 * @param url
	 * @param listener
	 * @param errorListener
	 * @return 返回该请求
	 */
	@Override
	public StringRequest requestString(final String url, final Listener<String> listener, final ErrorListener errorListener){
		// Default timeout of 30000 ms, i.e. one 30-second attempt under the retry policy set
		// below.
		return requestString(url, listener, errorListener, 30000);
	}

	/**
	 * 发送get请求, 发送网络请求字符串(实际返回的json)
	 * @param url
	 * @param listener
	 * @param errorListener
	 * @return 返回该请求
	 */
	@Override
	public StringRequest requestString(final String url, final Listener<String> listener, final ErrorListener errorListener, int timeOut){
		Debug.log(url);
		StringRequest sq = new StringRequest(url, 
			new Listener<String>() {
				@Override
				public void onResponse(String s) {
					Debug.log(s);
					try {
						// If the body is not a JSON object, or has no integer msgCode, the
						// JSONException dismisses the progress dialog and the raw string still
						// goes to the listener.
						JSONObject json = new JSONObject(s);
						int result = json.getInt("msgCode");
						//判断账户登录状态是否异常 ==========判断msgCode========
						if(result == 314) {
							autoReLogin(url, listener, errorListener);
							return ;
						}
					} catch (JSONException e) {
						dismissDefProgressDialog();
					}
					if(listener != null) {
						listener.onResponse(s);
					}
				}
			}, 
			new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Every failure dismisses the dialog. The caller's errorListener receives a
					// new VolleyError that carries only the message text, so the original error
					// type is lost; for example, a TimeoutError arrives as "网络请求超时".
					dismissDefProgressDialog();
					String showInfo = "获取数据失败";
					// The order of the checks matters: in Volley, NoConnectionError is a subclass
					// of NetworkError, so it must be tested before the NetworkError branch.
					if (volleyError instanceof TimeoutError) {
			            showInfo = "网络请求超时";
			        } else if (volleyError instanceof NoConnectionError) {  
			            // When the device is offline, the toast is shown here and showInfo keeps
			            // its default "获取数据失败".
			            if(!Utils.isNetConnected(getApplicationContext())) {
							showToast("网络连接异常");
						} else {
			                showInfo = "服务器连接失败";
			            }
			        } else if (volleyError instanceof ServerError) {  
						showInfo = "服务器连接失败";
			        } else if (volleyError instanceof ParseError) {  
			            showInfo = "数据解析错误";  
			        } else if (volleyError instanceof NetworkError) {  
						showInfo = "服务器连接失败";
			        } else if (volleyError instanceof AuthFailureError) {  
			            showInfo = "身份验证失败";
			            
			        }
					Debug.log("error:" + showInfo);
					if(errorListener != null) {
						errorListener.onErrorResponse(new VolleyError(showInfo));
					}
				}
			});
		// 关键点：设置RetryPolicy 超时时间timeOut，最大重试次数0，超时时间乘数0
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeOut,
				0, 0);
		// Zero retries with a backoff multiplier of 0 means a single attempt limited to timeOut
		// ms; for example, 30000 gives one 30-second try.
		sq.setRetryPolicy(retryPolicy);
		// The request goes on this activity's own queue, so cancelAllRequest and onDestroy cancel
		// it.
		getRequestQueue().add(sq);
		return sq;
	}
	
	/**
	 * 发送post请求, 发送网络请求字符串(实际返回的json)
	 * @param url
	 * @param listener
	 * @param errorListener
	 * @return 返回该请求
	 */
	public StringRequest requestPostString(String post, final String url, final HashMap map,
			final Listener<String> listener, final ErrorListener errorListener, int timeOut){
		// The POST form body comes from map through the getParams override below.
		Debug.log(url);
		StringRequest sq = new StringRequest(Method.POST, url, 
			new Listener<String>() {
				@Override
				public void onResponse(String s) {
					Debug.log(s);
					try {
						JSONObject json = new JSONObject(s);
						int result = json.getInt("msgCode");
						//判断账户登录状态是否异常 ==========判断msgCode========
						if(result == 314) {
							// For a POST, the retry runnable resends the request with all of the
							// original arguments, timeout included, once the re-login succeeds.
							autoReLogin(url, listener, errorListener, new Runnable() {
								@Override
								public void run() {
									requestPostString(post, url, map, listener, errorListener, timeOut);
								}
							});
							return ;
						}
					} catch (JSONException e) {
						dismissDefProgressDialog();
					}
					if(listener != null) {
						listener.onResponse(s);
					}
				}
			}, 
			new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					dismissDefProgressDialog();
					String showInfo = "获取数据失败";
					if (volleyError instanceof TimeoutError) {
			            showInfo = "网络请求超时";
			        } else if (volleyError instanceof NoConnectionError) {  
			            if(!Utils.isNetConnected(getApplicationContext())) {
							showToast("网络连接异常");
						} else {
			                showInfo = "服务器连接失败";
			            }
			        } else if (volleyError instanceof ServerError) {  
						showInfo = "服务器连接失败";
			        } else if (volleyError instanceof ParseError) {  
			            showInfo = "数据解析错误";  
			        } else if (volleyError instanceof NetworkError) {  
						showInfo = "服务器连接失败";
			        } else if (volleyError instanceof AuthFailureError) {  
			            showInfo = "身份验证失败";
			            
			        }
					Debug.log("error:" + showInfo);
					if(errorListener != null) {
						errorListener.onErrorResponse(new VolleyError(showInfo));
					}
				}
			}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley encodes this map as an application/x-www-form-urlencoded body. A null map
				// sends no body, and each key and value must be a String.
				return map;
			}
		};
		// 关键点：设置RetryPolicy 超时时间timeOut，最大重试次数0，超时时间乘数0
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeOut,
				0, 0);
		sq.setRetryPolicy(retryPolicy);
		getRequestQueue().add(sq);
		return sq;
	}


	public JsonObjectRequest requestPostJson(JSONObject json, final String url, final HashMap map,
											 final Listener<String> listener, final ErrorListener errorListener, int timeOut){

		// json is sent as the request body. The parsed response is turned back into a string so
		// that callers use the same Listener<String> as the other request methods.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 获取响应的json对象
						String result = response.toString();
						Debug.log("response: \n" + response.toString());
						try {
							// The string of the already-parsed response is parsed again only to
							// read msgCode. A missing msgCode takes the JSONException path and the
							// listener still receives the string.
							JSONObject js = new JSONObject(result);
							int resultCode = js.getInt("msgCode");
							//判断账户登录状态是否异常 ==========判断msgCode========
							if(resultCode == 314) {
								autoReLogin(url, listener, errorListener, new Runnable() {
									@Override
									public void run() {
										requestPostJson(json, url, map, listener, errorListener, timeOut);
									}
								});
								return ;
							}
						} catch (JSONException e) {
							dismissDefProgressDialog();
						}
						if(listener != null) {
							listener.onResponse(result);
						}
					}

				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The raw Volley message is logged before it is replaced by the mapped
						// text.
						Log.d("JSON_REQ", "========" + error.getMessage());
						dismissDefProgressDialog();
						String showInfo = "获取数据失败";
						if (error instanceof TimeoutError) {
							showInfo = "网络请求超时";
						} else if (error instanceof NoConnectionError) {
							if(!Utils.isNetConnected(getApplicationContext())) {
								showToast("网络连接异常");
							} else {
								showInfo = "服务器连接失败";
							}
						} else if (error instanceof ServerError) {
							showInfo = "服务器连接失败";
						} else if (error instanceof ParseError) {
							showInfo = "数据解析错误";
						} else if (error instanceof NetworkError) {
							showInfo = "服务器连接失败";
						} else if (error instanceof AuthFailureError) {
							showInfo = "身份验证失败";
						}
						Debug.log("error:" + showInfo);
						if(errorListener != null) {
							errorListener.onErrorResponse(new VolleyError(showInfo));
						}
					}
				});


		Debug.log(url);
		// 关键点：设置RetryPolicy 超时时间timeOut，最大重试次数0，超时时间乘数0
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 0));
		getRequestQueue().add(jsonObjectRequest);
		return jsonObjectRequest;
	}
	
	/**
	 * 取消所有的网络请求
	 */
	public void cancelAllRequest() {
		if (mRequestQueue != null) {
			// The filter accepts every request, so all pending and in-flight requests on this
			// activity's queue are cancelled.
			mRequestQueue.cancelAll(new RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
		}
	}
	
	/**
	 * 跳转至相应类名的Activity, 并加入启动模式FLAG_ACTIVITY_NEW_TASK
	 * @param cls
	 */
	public void startActivity(Class<?> cls) {
		// Goes through the startActivity(Intent) override, so it also gets FLAG_ACTIVITY_NEW_TASK
		// and the push transition.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/**
	 * 跳转至相应类名的Activity, 并携带Bundle参数
	 * @param cls
	 * @param bundle
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	} 
	
	/**
	 * 跳转至相应类名的Activity, 并携带Bundle参数
	 * @param cls
	 * @param bundle
	 */
	public void startActivity(Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent, enterAnim, exitAnim);
	}
	
	/**
	 * startActivity，加入FLAG_ACTIVITY_NEW_TASK并使用默认切换动画
	 * @param intent
	 */
	@Override
	public void startActivity(Intent intent) {
		// Every start that passes through this override gets FLAG_ACTIVITY_NEW_TASK and the
		// push_right_in/push_left_out transition.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * startActivity，加入FLAG_ACTIVITY_NEW_TASK，动画无效时使用默认切换动画
	 * @param intent
	 */
	public void startActivity(Intent intent, int enterAnim, int exitAnim) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The override called here already applies the default transition. The call below replaces
		// it only when both ids are above 0; for example, enterAnim 0 keeps the default.
		startActivity(intent);
		
		if(enterAnim > 0 && exitAnim > 0) {
			overridePendingTransition(enterAnim, exitAnim);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * 直接startActivityForResult，不加入FLAG_ACTIVITY_NEW_TASK
	 * @param intent
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// FLAG_ACTIVITY_NEW_TASK is left out on purpose: with that flag, the platform delivers
		// RESULT_CANCELED to onActivityResult at once.
		super.startActivityForResult(intent, requestCode);
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bShowing = true;
	}

	@Override
	public void onBackPressed() {
		// A back press that arrives while the activity is not between onResume and onStop is
		// dropped.
		if(bShowing) {
			super.onBackPressed();
		}
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// The soft keyboard is hidden each time the activity pauses.
		hideInputMethod();
	}

	@Override
	protected void onStop() {
		super.onStop();
		bShowing = false;
	}
	
	@Override
	public boolean isShowing() {
		return bShowing;
	}
	

	/**
	 * 延迟执行代码
	 * @param r
	 * @param delayMs
	 */
	public void postDelayed(Runnable r, int delayMs) {
		// The runnable runs on the main thread after delayMs milliseconds; removePost can drop it
		// if it has not run yet.
		mHandler.postDelayed(r, delayMs);
	}
	
	/**
	 * 执行
	 * @param r
	 */
	public void post(Runnable r) {
		mHandler.post(r);
	}
	
	/**
	 * 取消已执行
	 * @param r
	 */
	public void removePost(Runnable r) {
		mHandler.removeCallbacks(r);
	}
	
	/** 显示自定义的进度条{@link DefProgressDialog} */
	@Override
	@SuppressWarnings("deprecation")
	public void showDefProgressDialog(String strMessage) {
		// A second show while the dialog is still open only updates the message of the existing
		// dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new DefProgressDialog(this);
		}
		mProgressDialog.setMessage(strMessage);
		mProgressDialog.show();
	}
	
	/** 显示自定义的进度条{@link DefProgressDialog} */
	@Override
	public void showDefProgressDialog(int strResId) {
		showDefProgressDialog(getString(strResId));
	}
	
	/** 取消显示自定义的进度条{@link DefProgressDialog} */
	@Override
	public void dismissDefProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Cleared even when no dialog existed, so the next show always builds a new one.
		mProgressDialog = null;
	}
	
	/**
	 * 发送广播
	 */
	public void sendBroadcast(String action){
		// Sends an implicit broadcast whose only content is the action string.
		Intent it = new Intent(action);
		sendBroadcast(it);
	}

	/** 会话失效时自动重新登录一次，成功后重新请求原地址 **/
	private synchronized void autoReLogin(final String tempUrl, final Listener<String> tempListener, final ErrorListener tempErrorListener) {
		// The GET variant passes no retry, so after a successful login requestString replays
		// tempUrl with the original listeners.
		autoReLogin(tempUrl, tempListener, tempErrorListener, null);
	}

	private synchronized void autoReLogin(final String tempUrl, final Listener<String> tempListener, final ErrorListener tempErrorListener, final Runnable retry) {
		// While the static flag is still set, no second login is attempted and the failure path
		// runs at once.
		if(sbHasReLogin) {
			onReLoginFailed();
		} else {
			//未尝试重登录的，重登录一次
			sbHasReLogin = true;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Clears the flag after 10000 ms. Because the flag is static, at most one
					// re-login starts per 10-second window across all instances.
					sbHasReLogin = false;
				}
			}, 10000);
			
			// Credentials come from the private "config" preferences; missing entries default to
			// empty strings.
			SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
			String username = sp.getString("username", "");
			String pwd = sp.getString("pwd", "");
			//登录密码使用MD5加密
			String md5Pwd = MD5Utils.getMD5String(pwd.getBytes());
			String androidId = android.provider.Settings.Secure.getString(
					BaseActivity.this.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			// NetUrl.URL_LOGIN is filled with the URL-encoded username, the MD5 password and the
			// device's ANDROID_ID, in that order.
			String urlStr = String.format(NetUrl.URL_LOGIN, encodeUTF(username), md5Pwd, androidId);
			//渠道标识
			urlStr = urlStr + "&flag=" + Config.getModuleFlag(BaseActivity.this);
			//版本号
			String verName = getVerName();
			// The version parameter is appended only when the package version name can be read.
			if(!TextUtils.isEmpty(verName)){
				urlStr += "&version=" + getVerName();
			}
			// Stored login state is cleared through the application before the login request is
			// sent.
			clearCookieStore();
			// The login itself goes through requestString. A 314 on the login response therefore
			// comes back into autoReLogin while the flag is set and ends in onReLoginFailed.
			requestString(urlStr, new Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						JSONObject js = new JSONObject(s);
						//登录成功，请求对应的tempUrl
						int result = js.getInt("msgCode");
						// Login counts as successful only when msgCode is 300 and data parses into
						// a non-null GUser. Any other code, a null user or an exception from
						// parsing falls through to onReLoginFailed.
						if(result == 300) {
							String data = js.getString("data");
							
							Gson gson=new Gson();
							GUser gUser = gson.fromJson(data, GUser.class);
							
							if(gUser != null) {
								BaseApplication baseApplication = (BaseApplication) getApplication();
								baseApplication.setGUser(gUser, data);
								
								if(retry != null) {
									// The new user is stored on the application before the
									// original request is replayed.
									retry.run();
								} else {
									requestString(tempUrl, tempListener, tempErrorListener);
								}
								return ;
							}
						}
					} catch (Exception e) {
					} 
					onReLoginFailed();
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// A failed login request ends in the same failure path; requestString's error
					// handler has already dismissed the progress dialog.
					onReLoginFailed();
				}
			});
		}
	}
	private void onReLoginFailed() {
		// Order of steps: toast, then the logout broadcast that finishes every registered instance
		// including this one, then LoginActivity, started with FLAG_ACTIVITY_NEW_TASK by the
		// override.
		showToast("账号登录状态异常，请重新登录");
		sendBroadcast("com.client.logout");//退出登录通知
		startActivity(LoginActivity.class);
	}

	protected void requestPermissions(String... permission) {
		// Accepts any number of permission names and tags the request with
		// PERMISSION_REQUEST_CODE.
		ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for other request codes pass through to super only.
		if (PERMISSION_REQUEST_CODE == requestCode) {

			hasAllPermissionGranted(grantResults);

		}
	}

	protected boolean hasAllPermissionGranted(@NonNull int[] grantResults) {
		// Returns false at the first denied entry. An empty array, which the platform delivers
		// when the request is interrupted, yields true.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		//把一些主页面的相关属性设置成不存在
		ba.setHasContentView(false);
		ba.setHasNavigationBar(false);
	}

	/**
	 * An inner, non-static class so that onReceive can call finish on the enclosing activity.
	 */
	class BaseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again because the receiver could be reused with a wider
			// filter.
			if("com.client.logout".equals(intent.getAction())){
				finish();
			}
		}

	}

	/**
	 * Reads versionName from the PackageManager entry for this package. Returns null if the
	 * package is not found, and autoReLogin then omits the version parameter.
	 */
	private String getVerName() {

		PackageManager pm = getPackageManager();
		String curPackageName = getPackageName();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(curPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return pi.versionName;
	}

}
