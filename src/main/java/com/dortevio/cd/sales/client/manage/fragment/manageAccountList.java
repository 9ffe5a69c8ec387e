/*
 * Loads the accounts whose parent is the current admin and shows them as an expandable tree. Each
 * load builds a list URL from the admin id and posts it as an HTTP event through the shared event
 * manager. The answer comes back in onEventRunEnd, which turns the JSON into Bean rows and
 * rebuilds the adapter. The list is fetched again when the detail screen returns RESULT_OK, or
 * when a MSG_AccountList event arrives while the activity's messageFlag is set. The search button
 * expands the tree to nodes whose account or name equals the typed text.
 */
package com.dortevio.cd.sales.client.manage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AccountInfoActivity;
import com.dortevio.cd.sales.client.activity.ManageAdminActivity;
import com.dortevio.cd.sales.client.adapter.SimpleTreeAdapter;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.AccountResult;
import com.dortevio.cd.sales.client.manage.entity.net.HttpAccount;
import com.dortevio.cd.sales.client.node.Bean;
import com.dortevio.cd.sales.client.node.Node;

import java.util.ArrayList;
import java.util.List;

public class manageAccountList extends AccountBaseFragment {
	private final static String TAG =  "manageAccount";
	private final static int REQUEST_ACC = 0;
	private ListView mTree;
	private SimpleTreeAdapter<Bean> mAdapter;

	private List<Bean> mCurUserData;

	private EditText searText;
	private Button searButton;
    private String urlSp ;

	/**
	 * Registers this fragment for the given event code before posting, so the result reaches
	 * onEventRunEnd. The URL goes to the event as its only argument. Any exception is printed and
	 * the request is dropped.
	 */
	private void PostHttpMessage(String sn, int messageId) {
		try {
			String urlString = new String(sn.getBytes(), "utf-8");
			AndroidEventManager.getInstance().addEventListener(messageId, this, true);
			AndroidEventManager.getInstance().postEvent(messageId, 0,
					new Object[] { urlString });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.managesalessub, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The inherited index is reset before the base class sets up the activity.
		index = 0;
		super.onActivityCreated(savedInstanceState);
		mainFramActivity.firstTab = 0;
		// The handler for this message reloads the list only while messageFlag is set.
		AndroidEventManager.getInstance().addEventListener(
				EventCode.MSG_AccountList, this, false);//进入模块发的消息，用户数据改变

		mTree = (ListView) mainFramActivity.findViewById(R.id.account_list);

		searButton=(Button)mainFramActivity.findViewById(R.id.btnSearch);
		searText=(EditText)mainFramActivity.findViewById(R.id.etSearch);
		// Every later reload reuses this query part, so it keeps the admin id read here.
		urlSp = "pid=" + mainFramActivity.adminUserId;
		String urlString = NETurl.URL_ListAccount + urlSp + NETurl.URL_Cace;
		PostHttpMessage(urlString,EventCode.HTTPPUT_AccountList);
        Log.e("---1---","ok");

		searButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty box shows a hint, while text made only of spaces is still searched as
				// typed.
				if( searText.getText().toString().equals("")){
                    mainFramActivity.toastManager.show(R.string.sear_tis);
				}else{
					if(mAdapter!=null){
						// Matching is exact and case-sensitive against either the account or the
						// name. The call returns how many nodes matched, and zero triggers the
						// not-found toast.
						int resultCount = mAdapter.findTreeNodeAndExpand(new SimpleTreeAdapter.cbTreeNodeFinder() {
							@Override
                            public boolean compare(Node node) {
								String key = searText.getText().toString();
                                return key.equals(node.getAccount()) || key.equals(node.getName());
							}
						});
						if(resultCount == 0)
						{
							mainFramActivity.toastManager
									.show("没有找到用户！");
						}


					}else{
						// A null adapter means no list has been built yet, so the user is told to
						// create accounts.
						mainFramActivity.toastManager
								.show("用户列表为空，请去创建用户！");
					}



				}


			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	/**
	 * 用户列表的组装
	 * 
	 * @param mDatas
	 */
	private void AccountList(List<Bean> mDatas) {
		try {
			// A new adapter is built on each load and replaces the previous one. If construction
			// throws, mAdapter keeps its old value, and that adapter is the one set on the list.
			mAdapter = new SimpleTreeAdapter<Bean>(mTree, mainFramActivity,
					mDatas, 0, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		mTree.setAdapter(mAdapter);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Rows in the adapter are Node objects. The ids are passed as strings, while
				// roleId is passed in its own type.
				Node node = (Node) mAdapter.getItem(position);
				Log.v(TAG,
						"----------------------------node.getId =" + node.getId());
				

				Intent intent = new Intent(mainFramActivity, AccountInfoActivity.class);
				intent.putExtra("userid", String.valueOf(node.getId()));
				intent.putExtra("roleId", node.getRoleId());
				intent.putExtra("pid", String.valueOf(mainFramActivity.adminUserId));
				intent.putExtra("title", "帐号详细信息");
			    intent.putExtra("pageid", "1");

				// The REQUEST_ACC request code lets onActivityResult recognise this return and
				// reload the list.
				startActivityForResult(intent , REQUEST_ACC);

			}
		});

	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The branch is chosen by the inherited eventCode field, not by a value read from the
		// event passed in.
		if (eventCode == EventCode.HTTPPUT_AccountList) {// 获取用户列表
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk()) {
				if (myEvent.getStrHttpResult() != null) {

					HttpAccount myEntity = SystemUtils
							.jsonToObject(myEvent.getStrHttpResult(),
									HttpAccount.class);
					if (myEntity != null) {
						// Code 314 shows a toast and posts MSG__Re_Login, code 302 carries the
						// list, and any other code shows the server's message.
						if (myEntity.getMsgCode() == 314) {
							mainFramActivity.toastManager
									.show(R.string.server_bussess_and_begin);
							AndroidEventManager
									.getInstance()
									.postEvent(
											new CallbackEvent(
													EventCode.MSG__Re_Login),
											0, new Object[] {});
						} else if (myEntity.getMsgCode() == 302) {// 获取用户列表成功

							List<AccountResult> AccounList = myEntity
									.getData();
							// 处理用户数据
							if (AccounList.size() > 0) {
								List<Bean> mDatas = new ArrayList<Bean>();
								for (AccountResult mAccountResult : AccounList) {
									// The admin's own record is skipped so that only other
									// accounts appear. For example, with admin id 7 and users 7,
									// 12 and 15, the tree gets 12 and 15.
									if (mAccountResult.getUserid().intValue() == mainFramActivity.adminUserId
											.intValue()) {
										continue;
									}
									mDatas.add(new Bean(mAccountResult
											.getUserid().intValue(),
											mAccountResult.getPid().intValue(),
											mAccountResult.getUsername(),
											mAccountResult.getTrue_name()));
								}
								// When every row was filtered out, the existing tree is cleared
								// instead of rebuilt, so old rows don't stay on screen.
								if (mDatas.size() > 0) {
									AccountList(mDatas);
								} else {
									if (null != mTree) {
										if (null != mAdapter
												&& mAdapter.getCount() > 0) {
											mAdapter.clear_Tree();
										}

									}
								}

							} else {
								if (null != mTree) {
									if (null != mAdapter
											&& mAdapter.getCount() > 0) {
										mAdapter.clear_Tree();
									}
								}
							}
							// The logged count includes the skipped admin row.
							Log.v(TAG,
									"-------HTTPPUT_AccountList----AccounList.size ="
											+ AccounList.size());
						} else {
							mainFramActivity.toastManager
									.show(myEntity.getMessage());
						}
					}
				}

			}
		} else if (eventCode == EventCode.MSG_AccountList) {
			// The flag is cleared after one request, so repeated messages cause only one reload
			// until the flag is set again.
			if (mainFramActivity.messageFlag) {
				String urlString = NETurl.URL_ListAccount + urlSp+NETurl.URL_Cace;
				Log.v(TAG, "-----------urlString=" + urlString);
				PostHttpMessage(urlString, EventCode.HTTPPUT_AccountList);
				mainFramActivity.messageFlag = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the detail screen reloads the list. Any other result leaves the list
		// as it is.
		if (requestCode == REQUEST_ACC) {
			if (resultCode == Activity.RESULT_OK) {
				String urlString = NETurl.URL_ListAccount + urlSp + NETurl.URL_Cace;
				PostHttpMessage(urlString, EventCode.HTTPPUT_AccountList);
			}
		}
	}
}
