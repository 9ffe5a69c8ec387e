/*
 * Shows the current user's notices in a paged list, fetched from the server as JSON and parsed
 * with Gson into mGNotices, the list the adapter draws. The first load replaces the list.
 * Scrolling to the bottom appends an older page keyed by mLastMsgID. Pulling down, showing the
 * fragment again or an MQTT broadcast prepends newer notices keyed by mFirstMsgID. A delete mode,
 * tracked in mTopBarState, slides the rows to reveal selectors and gathers their positions in
 * mDeleteList. On confirm it sends the chosen ids to the server and drops those rows.
 */
package com.dortevio.cd.sales.client2.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseFragment;
import com.dortevio.cd.sales.client2.gson.GNotice;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.notice.NoticeDetailActivity;
import com.dortevio.cd.sales.client2.notice.NoticeRefundActivity;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知
 */

public class NoticeFragment extends BaseFragment {
	/**
	 * Inflated in onCreateView; setEmptyView looks up the empty label through it, so it must be
	 * set before any response arrives.
	 */
	private View mRootView;

	private ListView mListView;
	private NotificationAdapter mAdapter;

	/**
	 * Hidden by a negative top padding equal to its measured height, and shown with zero padding
	 * while an older page loads.
	 */
	private View mFooterView;
	private int mFooterViewHeight;
	/**
	 * Set just before a load-more request and cleared only by the delayed runnable in
	 * finishRefreshing.
	 */
	private boolean bLoadingMore = false;
	/**
	 * True when the last page held at least mPerPage items.
	 */
	private boolean bHasMore = false;

	private RefreshableView mRefreshableView;

	/**
	 * The same list object is passed to the ArrayAdapter, so changing it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private final ArrayList<GNotice> mGNotices = new ArrayList<GNotice>();
	/**
	 * Page size taken from "count" in the first response: -1 before it arrives, 0 after a failure
	 * or an empty list. For example, with count 20, a page of 20 leaves more to load and a page of
	 * 12 does not.
	 */
	private int mPerPage = -1;
	/**
	 * Message ids of the first and last notice, refreshed by setIndex, or -1 when the list is
	 * empty.
	 */
	private long mFirstMsgID = -1;
	private long mLastMsgID = -1;

	private View mTopBarView1;
	private View mTopBarView2;
	/**
	 * States 3 and 4 are set before a bar switch, and the adapter's animator end listeners move
	 * them on to 2 and 1.
	 */
	private int mTopBarState = 1;//1为top_bar1,2为top_bar2,3为从top_bar1到top_bar2的过度,4为top_bar2到top_bar1的过度

	/**
	 * Holds adapter positions, not message ids, so they must stay in step with every insert into
	 * mGNotices.
	 */
	private ArrayList<Integer> mDeleteList;
	/**
	 * Registered in onCreateView and unregistered in onDestroy.
	 */
	BroadcastReceiverExt mBroadcastReceiverExt = new BroadcastReceiverExt();

	private static final int REQ_DETAIL = 0;//从通知主页进入详情页
	/**
	 * The notice whose row was last tapped; onActivityResult marks it read.
	 */
	private GNotice mDetailNotice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_notice, null);
		initView(mRootView);
		initData();

		IntentFilter filter = new IntentFilter("com.client.mqtt.notice");
		getActivity().registerReceiver(mBroadcastReceiverExt, filter);

		return mRootView;
	}

	/**
	 * 初始化视图
	 */
	private void initView(View rootView) {
		mTopBarView1 = rootView.findViewById(R.id.fn_top_bar1);
		TextView leftTextView = (TextView) mTopBarView1.findViewById(R.id.btb_top_left_btn);//左侧按钮
		leftTextView.setVisibility(View.GONE);

		TextView  titleTextView = (TextView) mTopBarView1.findViewById(R.id.btb_top_title_tv);//标题
		titleTextView.setText("通知");

		TextView rightTextView = (TextView) mTopBarView1.findViewById(R.id.btb_top_right_btn);//右侧按钮
		rightTextView.setText("删除");
		rightTextView.setOnClickListener(new View.OnClickListener() {//删除
			@Override
			public void onClick(View view) {
				// The adapter count leaves out the footer row added in initListView.
				if (mListView != null && mAdapter.getCount() > 0){
					mTopBarView1.setVisibility(View.GONE);
					// State 3 is set before showTopBar2 so that its notifyDataSetChanged makes
					// getView animate the rows open.
					mTopBarState = 3;
					showTopBar2();
				}
			}
		});

		initListView(rootView);
	}

	private void initListView(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.fn_notification_lv)
				.findViewById(R.id.lv);

		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_footer, null);
		// A measure with zero specs gives the footer's natural height before layout, which is then
		// used to collapse it off screen.
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		// The footer is added before setAdapter, the order older platform versions require.
		mListView.addFooterView(mFooterView);

		mAdapter = new NotificationAdapter(getActivity(), mGNotices);
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// getCount includes the footer, so the last visible position is the footer row:
				// with 20 notices the count is 21 and the footer is position 20.
				if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)){
					if (bHasMore && !bLoadingMore){
						// Keeps the last notice in view, reveals the footer as a loading row and
						// asks for notices older than mLastMsgID with flag "0".
						mListView.setSelection(mGNotices.size()-1);
						mFooterView.setPadding(0, 0, 0, 0);
						requestNoticeMore("0", String.valueOf(mLastMsgID));
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mDeleteList = new ArrayList<>();

		mRefreshableView = (RefreshableView)rootView.findViewById(R.id.refreshable_view);
		setPullRefreshListener();
	}

	private void showTopBar1() {
		mTopBarView1.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	private void showTopBar2() {
		// The stub is inflated once and its result cached, because the stub leaves the hierarchy
		// after inflate; the listeners are bound only on that first pass.
		if (mTopBarView2 == null){
			ViewStub vs = (ViewStub) getView().findViewById(R.id.fn_top_bar2);
			mTopBarView2 = vs.inflate();//mTopBarView2 设置为 inflate的结果，避免用findViewById去寻找
			TextView leftTextView = (TextView) mTopBarView2.findViewById(R.id.btb_top_left_btn);//左侧按钮
			leftTextView.setText("取消");
			leftTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTopBarView2.setVisibility(View.GONE);
					mTopBarState = 4;
					showTopBar1();
					//清除已经选择的条目mDeleteList
					for (Integer index : mDeleteList){
						mGNotices.get(index).bChosen = false;
					}
					mDeleteList.clear();
				}
			});

			TextView rightTextView = (TextView) mTopBarView2.findViewById(R.id.btb_top_right_btn);//右侧按钮
			rightTextView.setText("确定");
			rightTextView.setOnClickListener(new View.OnClickListener() {//删除
				@Override
				public void onClick(View view) {
					mTopBarView2.setVisibility(View.GONE);
					mTopBarState = 4;
					// showTopBar1 runs before deleteMessage, which still needs the chosen
					// positions in mDeleteList.
					showTopBar1();
					deleteMessage();
				}
			});
		}
		mTopBarView2.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// The dialog is dismissed by finishRefreshing, which both callbacks of requestNotice call.
		showProgressDialog(R.string.tip_loading_data);
		requestNotice();
	}

	/**
	 * mFirstMsgID mLastMsgID 赋值
	 */
	private void setIndex(boolean hasItems) {
		// Callers pass true only when the list is non-empty, because get(0) would throw on an
		// empty list.
		if (hasItems){
			mFirstMsgID = mGNotices.get(0).message_id;
			mLastMsgID = mGNotices.get(mGNotices.size()-1).message_id;
		} else {
			mFirstMsgID = -1;
			mLastMsgID = -1;
		}
	}

	/**
	 * 请求通知
	 */
	private void requestNotice() {
		GUser user = getGUser();
		String userID = String.valueOf(user.userid);
		String url = String.format(NetUrl.URL_GET_MESSAGE_LIST_DEFAULT, userID, "0");
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Called first, so the dialog and refresh header close even when parsing throws
				// below.
				finishRefreshing();
				try {
					JSONObject jo1 = new JSONObject(s);
					int msgCode = jo1.getInt("msgCode");
					// 302 is the success code here; any other code shows the server's message and
					// leaves the list as it is.
					if (msgCode == 302){
						JSONObject jo2 = jo1.getJSONObject("data");

						mGNotices.clear();//清除原有数据
						JSONArray ja = jo2.getJSONArray("keys");
						ArrayList<GNotice> list = paraMessage(ja);
						mPerPage = jo2.getInt("count");

						Debug.log("list.size():"+list.size());
						// hasMore is judged by whether this page is full: fewer items than
						// mPerPage means the end was reached.
						if (list.size() < mPerPage){
							bHasMore = false;
						} else {
							bHasMore = true;
						}

						mGNotices.addAll(list);
						updateListView();
					} else {
						showToast(jo1.getString("message"));
					}
				} catch (Exception e) {
					// A parse failure is handled like a network error: the list empties, the empty
					// view shows, and the ids fall to -1, so a later pull-down sends no request.
					e.printStackTrace();
					mGNotices.clear();
					mAdapter.notifyDataSetChanged();
					setEmptyView(true);
					showToast(R.string.server_error);
					mPerPage = 0;
					setIndex(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				finishRefreshing();
				mGNotices.clear();
				mAdapter.notifyDataSetChanged();
				setEmptyView(true);
				showToast(R.string.server_error);
				mPerPage = 0;
				setIndex(false);
			}
		});
	}

	private void requestNoticeMore(String refreshFlag, String msgID) {
		// Returns early if the end was reached or a load is still running; the flag is released
		// about a second after the response.
		if (!bHasMore){
			return;
		}
		if (bLoadingMore) {
			return;
		} else {
			bLoadingMore = true;
		}

		GUser user = getGUser();
		String userID = String.valueOf(user.userid);
		// Formatted with the user id, "0", the refresh flag and the message id; the scroll handler
		// passes "0" with mLastMsgID.
		String url = String.format(NetUrl.URL_GET_MESSAGE_LIST,userID, "0",refreshFlag,msgID);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				finishRefreshing();
				try {
					JSONObject jo1 = new JSONObject(s);
					int msgCode = jo1.getInt("msgCode");
					if (msgCode == 302){
						JSONObject jo2 = jo1.getJSONObject("data");

						JSONArray ja = jo2.getJSONArray("keys");
						ArrayList<GNotice> list = paraMessage(ja);

						// Recomputed from this page alone against the first page's size.
						if (list.size() < mPerPage){
							bHasMore = false;
						} else {
							bHasMore = true;
						}

						// Appended at the end, so updateListView moves mLastMsgID to the new last
						// notice.
						mGNotices.addAll(list);
						updateListView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				finishRefreshing();
			}
		});
	}

	private void setPullRefreshListener() {
		mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener(){

			@Override
			public void onPullDown() {
				// Only asks for newer notices when the list has a first id; otherwise it just
				// closes the header.
				if (mFirstMsgID != -1){
					requestNoticeNew();
				} else {
					finishRefreshing();
				}
			}

			@Override
			public void onPullUpFinish() {

			}
		},101);
	}

	private void requestNoticeNew() {
		GUser user = getGUser();
		String userID = String.valueOf(user.userid);
		// Flag "1" with mFirstMsgID asks for records newer than the top one; this path neither
		// checks nor sets bLoadingMore.
		String url = String.format(NetUrl.URL_GET_MESSAGE_LIST,userID, "0","1",String.valueOf(mFirstMsgID));
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				finishRefreshing();
				try {
					JSONObject jo1 = new JSONObject(s);
					int msgCode = jo1.getInt("msgCode");
					if (msgCode == 302){
						JSONObject jo2 = jo1.getJSONObject("data");

						JSONArray ja = jo2.getJSONArray("keys");
						ArrayList<GNotice> list = paraMessage(ja);

						// Inserted at the top, and bHasMore is left as it was.
						mGNotices.addAll(0,list);
						// The rows picked for deletion move down with their notices.
						for (int i = 0; i < mDeleteList.size(); i++) {
							// With 3 new notices, a row chosen at position 2 becomes position 5.
							mDeleteList.set(i, mDeleteList.get(i) + list.size());
						}
						updateListView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				finishRefreshing();
			}
		});
	}

	/**
	 * Also re-derives both ids, or sets them to -1 and mPerPage to 0 when the list is empty.
	 */
	private void updateListView() {
		mAdapter.notifyDataSetChanged();
		if (mGNotices.size() > 0){
			Debug.log("mGNotices.size():" + mGNotices.size());
			setEmptyView(false);
			setIndex(true);
		} else {
			setEmptyView(true);
			mPerPage = 0;
			setIndex(false);
		}
	}

	private void finishRefreshing() {
		// The header closes, the loading flag clears and the footer collapses after 1000 ms, while
		// the dialog closes at once; a scroll to the bottom in that second starts no new load.
		postDelay(new Runnable() {
			@Override
			public void run() {
				mRefreshableView.finishRefreshing();
				bLoadingMore = false;
				mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			}
		},1000);
		dismissProgressDialog();
	}

	private ArrayList<GNotice> paraMessage(JSONArray jsonArray) {
		Gson gson = new Gson();
		// Maps the "keys" array to GNotice objects; a Gson error propagates to the caller's catch.
		ArrayList<GNotice> list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<GNotice>>() {
		}.getType());
		return list;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Debug.log("hidden:" + hidden);
		// Fetches newer notices each time the fragment is shown again; unlike onPullDown it does
		// not check mFirstMsgID, so with an empty list the id sent is -1.
		if (!hidden){
			showProgressDialog(R.string.tip_loading_data);
			requestNoticeNew();
		}
	}

	private void setMessageMark(final int position, long message_id, final int mark){
		// Captured before the request so the read flag lands on the same notice even if the list
		// shifts before the reply.
		final GNotice target = mGNotices.get(position);
		GUser user = getGUser();
		String url = String.format(NetUrl.URL_GET_MESSAGE_MARK, message_id , String.valueOf(user.userid));
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jo = new JSONObject(s);
					int msgCode = jo.getInt("msgCode");
					// 419 is the success code; errors and other codes leave the read flag
					// unchanged.
					if (msgCode == 419){
						target.read = mark;
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}

	/**
	 * 从通知详情页返回
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pos serves only as a sentinel; the notice updated is mDetailNotice, not the one now at
		// that position.
		if (requestCode == REQ_DETAIL && resultCode == Activity.RESULT_OK){
			int pos = data.getIntExtra("pos", -1);
			if (pos != -1){
				if (mDetailNotice != null){
					mDetailNotice.read = 1;
				}
				mAdapter.notifyDataSetChanged();
				//发送广播 提示首页通知未读数
				sendNoticeCountChangeBroadcast();
			}
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadcastReceiverExt);
		super.onDestroy();
	}

	private void setEmptyView(boolean bShow){
		TextView emptyView = (TextView) mRootView.findViewById(R.id.lv_empty_view);
		if (bShow){
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除消息
	 */
	private void deleteMessage() {
		// With nothing chosen, no request is sent.
		if (mDeleteList.size() <= 0){
			return;
		} else {
			//清除已经选择的条目mDeleteList
			String delItemStr = "";
			for (Integer index : mDeleteList){
				mGNotices.get(index).bChosen = false;
				// Builds a comma-joined id list: ids 11, 12 and 15 give "11,12,15,", and the
				// trailing comma is cut below.
				delItemStr += mGNotices.get(index).message_id + ",";
			}
			delItemStr = delItemStr.substring(0, delItemStr.length()-1);

			GUser user = getGUser();
			String userID = String.valueOf(user.userid);
			String url = String.format(NetUrl.URL_DELETE_MESSAGE, userID , delItemStr);
			showProgressDialog("正在删除...");
			requestString(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					dismissProgressDialog();
					Debug.logE(s);
					try {
						JSONObject jo = new JSONObject(s);
						int msgCode = jo.getInt("msgCode");
						// 301 marks a successful delete.
						if (msgCode == 301){
							// 按下标从大到小删除，避免下标错位
							Collections.sort(mDeleteList, new Comparator<Integer>() {
								@Override
								public int compare(Integer lhs, Integer rhs) {
									// Orders larger positions first: [2, 7, 4] becomes [7, 4, 2],
									// so removing 7 leaves 4 and 2 pointing at the same notices.
									if (lhs < rhs){
										return 1;
									} else if (lhs > rhs){
										return -1;
									}
									return 0;
								}
							});
							for (Integer index : mDeleteList){
								// intValue() makes this the remove-by-index overload rather than
								// remove by object.
								mGNotices.remove(index.intValue());
							}
							mDeleteList.clear();
							updateListView();
							sendNoticeCountChangeBroadcast();
						} else {
							showToast(jo.getString("message"));
							// The bChosen flags were already reset above, so after a failure the
							// rows show unselected and the notices stay.
							mDeleteList.clear();
						}
					} catch (Exception e){
						e.printStackTrace();
						showToast(R.string.server_error);
						mDeleteList.clear();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					dismissProgressDialog();
					showToast("删除失败,请稍候再试");
					mDeleteList.clear();
				}
			});
		}
	}

	/**
	 * 更新底部tab条目： "通知" 的新消息数
	 */
	private void sendNoticeCountChangeBroadcast() {
		// Sends a bare broadcast with no extras; receivers must work out the new unread count
		// themselves.
		Intent intent = new Intent("com.client.notice.count");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Binds each notice row, opens a detail screen on tap, toggles selection in delete mode, and
	 * slides rows according to mTopBarState.
	 */
	class NotificationAdapter extends ArrayAdapter<GNotice> {
		/**
		 * Width of the selector area, which rows slide by in delete mode; -1 until a laid-out row
		 * reports a width.
		 */
		private int mChooseLayoutWidth = -1;
		public NotificationAdapter(Context context, List<GNotice> objects) {
			// The layout id is -1 because getView inflates item_notice itself and never calls the
			// superclass.
			super(context, -1, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GNotice notice = getItem(position);

			if (convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notice, null);
			}

			View view = ViewHolder.get(convertView, R.id.in_content_layout);
			// The position sits in the tag because the view is recycled; the listener is rebound
			// on every bind.
			view.setTag(position);
			view.setOnClickListener(new View.OnClickListener() {//进入通知详细页面
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					int pos = (int) v.getTag();
					int typeID = getItem(position).type_id;
					mDetailNotice = mGNotices.get(pos);
					// Type 1 opens the detail screen and type 2 opens the refund screen; any other
					// type only shows a toast.
					if (TextUtils.equals("1", String.valueOf(typeID))){
						intent.setClass(getActivity(), NoticeDetailActivity.class);
						intent.putExtra("message_id", mGNotices.get(pos).message_id);
						intent.putExtra("title", mGNotices.get(pos).title);
						intent.putExtra("read", mGNotices.get(pos).read);
						intent.putExtra("source", mGNotices.get(pos).source);
						intent.putExtra("create_time", mGNotices.get(pos).create_time);
						intent.putExtra("pos",pos);
						intent.putExtra("type_id", typeID);
						// The mark-read request goes out only for unread notices, before the
						// screen opens.
						if (mGNotices.get(pos).read == 0){
							setMessageMark(position,mGNotices.get(pos).message_id,1);
						}
						startActivityForResult(intent, REQ_DETAIL);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					} else if (TextUtils.equals("2", String.valueOf(typeID))){
						intent.setClass(getActivity(), NoticeRefundActivity.class);
						intent.putExtra("message_id", mGNotices.get(pos).message_id);
						intent.putExtra("create_time", mGNotices.get(pos).create_time);
						intent.putExtra("type_id", typeID);
						intent.putExtra("pos",pos);
						if (mGNotices.get(pos).read == 0){
							setMessageMark(position,mGNotices.get(pos).message_id,1);
						}
						startActivityForResult(intent, REQ_DETAIL);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					} else {
						showToast("消息类型异常");
					}
				}
			});

			// Every type other than 1 gets the fixed refund title instead of the notice's own.
			if (notice.type_id == 1){
				((TextView)ViewHolder.get(convertView, R.id.in_title_tv)).setText(notice.title);
			} else {
				((TextView)ViewHolder.get(convertView, R.id.in_title_tv)).setText("退货通知");
			}

			if (notice.introduction != null){
				((TextView)ViewHolder.get(convertView, R.id.in_content_tv)).setText(Html.fromHtml(notice.introduction));
			} else {
				((TextView)ViewHolder.get(convertView, R.id.in_content_tv)).setText("");
			}

			if (notice.source != null){
				((TextView)ViewHolder.get(convertView, R.id.in_source_tv)).setText(notice.source);
			} else {
				((TextView)ViewHolder.get(convertView, R.id.in_source_tv)).setText("");
			}

			if (notice.create_time != null){
				((TextView)ViewHolder.get(convertView, R.id.in_time_tv)).setText(notice.create_time.substring(0,19));
			} else {
				((TextView)ViewHolder.get(convertView, R.id.in_time_tv)).setText("");
			}

			// The indicator is enabled while the notice is unread, that is, while read is not 1.
			ViewHolder.get(convertView, R.id.in_read_status_img).setEnabled((notice.read!=1));

			// Row taps are blocked while selecting, or while the rows slide open, so no detail
			// screen opens.
			if (mTopBarState == 2 || mTopBarState == 3){//全部不允许点击
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
			}
			View chooseLayout = ViewHolder.get(convertView, R.id.in_choose_layout);
			chooseLayout.setTag(position);
			chooseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int)v.getTag();
					GNotice notice = getItem(position);
					View chooseBtn = v.findViewById(R.id.in_choose_btn);
					if (chooseBtn.isSelected()){
						chooseBtn.setSelected(false);
						// The Integer cast selects remove(Object), removing the position value
						// rather than the element at that index.
						if (mDeleteList.contains(position)){
							mDeleteList.remove((Integer)position);
						}
					} else {
						chooseBtn.setSelected(true);
						mDeleteList.add(position);
					}
					// Mirrored into the notice so a recycled row restores its selection at bind
					// time.
					notice.bChosen = chooseBtn.isSelected();
				}
			});

			View chooseBtn = ViewHolder.get(convertView, R.id.in_choose_btn);
			chooseBtn.setSelected(notice.bChosen);

			if (mChooseLayoutWidth == -1){
				// Rows bound before layout report 0, so the width is taken from the first row that
				// has one.
				if (chooseLayout.getWidth()>0){
				 mChooseLayoutWidth = chooseLayout.getWidth();
				}
			}
			// In state 3 each row still short of the width animates out, and each animation end
			// sets state 2 so later binds snap to the offset.
			if (mTopBarState == 3){
				if (view.getTranslationX() < mChooseLayoutWidth){
					ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), mChooseLayoutWidth);
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							animation.setupEndValues();
							mTopBarState = 2;
						}
					});
					animator.start();
				}
			} else if (mTopBarState == 2){
				view.setTranslationX(mChooseLayoutWidth);
			} else if (mTopBarState == 4){
				// In state 4 rows slide back to 0, and the end listener returns the state to 1.
				if (view.getTranslationX() > 0){
					ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							animation.setupEndValues();
							mTopBarState = 1;
						}
					});
					animator.start();
				}
			} else {
				// In state 1, recycled rows that kept an offset are reset to 0.
				view.setTranslationX(0);
			}

			return convertView;
		}
	}

	/**
	 * 接收MQTT通知消息的广播接收者
	 */
	class BroadcastReceiverExt extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null){
				return;
			}
			String action = intent.getAction();
			if ("com.client.mqtt.notice".equals(action)){
				String msg = intent.getStringExtra("msg");
				// A non-empty "msg" triggers a fetch of newer notices with a progress dialog.
				if (!TextUtils.isEmpty(msg)){//刷新refresh_desc 	"1" 返回最新记录
					showProgressDialog(R.string.tip_loading_data);
					requestNoticeNew();
				}
			}
		}
	}
}
