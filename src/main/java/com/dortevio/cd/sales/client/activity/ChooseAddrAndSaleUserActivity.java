/*
 * Shows a tree list for picking either a sales user or a sales network and returns the choice to
 * the caller through setResult. The "isChooseUser" extra picks the mode: user mode loads an
 * account list, while address mode loads a province, city and area tree and, when an area leaf is
 * tapped, loads that area's networks under it. Requests go out as events through
 * AndroidEventManager, and onEventRunEnd parses the reply into the shared mDatas list of Bean
 * rows. SalesSubList then rebuilds the adapter from that list. A tap on a leaf of the right role
 * ends the activity.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.ChooseAddrAndSaleUserAdpter;
import com.dortevio.cd.sales.client.entity.NetAddrShow;
import com.dortevio.cd.sales.client.entity.net.HttpNetAddrShow;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.AccountResult;
import com.dortevio.cd.sales.client.manage.entity.net.AreaInfoResult;
import com.dortevio.cd.sales.client.manage.entity.net.HttpAccount;
import com.dortevio.cd.sales.client.manage.entity.net.HttpAreaInfo;
import com.dortevio.cd.sales.client.node.Bean;
import com.dortevio.cd.sales.client.node.Node;
import com.dortevio.cd.sales.client.node.TreeListViewAdapter;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * [选择销售列表/省市列表]
 */
public class ChooseAddrAndSaleUserActivity extends BaseActivity {

	/**
	 * True for user mode, false for address mode; it picks the request, the reply parser, the leaf
	 * role that ends the pick, and the title.
	 */
	private boolean isChooseUser;
	@ViewInject(R.id.account_and_adrr_list)// 显示信息列表
	private ListView showMesgListView;

	/**
	 * Flat list of tree rows in which each Bean's parent id links it to its parent row; address
	 * mode appends to it across replies.
	 */
	private List<Bean> mDatas;
	private TreeListViewAdapter mAdapter;

	/**
	 * Kept after the account reply so a tapped user's network id and name can be looked up by
	 * userid.
	 */
	private List<AccountResult> AccounList;
	private List<AreaInfoResult> AreaList;
	private LoginResult loginResult;
	/**
	 * Id of the area node last tapped; the networks loaded for it are added with this id as their
	 * parent.
	 */
	private long parentId = 0;
	/**
	 * Position last tapped, -1 before any tap; used to scroll back after the list is rebuilt.
	 */
	private int CuPostion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before anything else so onInitAttribute can pick the title from it.
		isChooseUser = this.getIntent().getBooleanExtra("isChooseUser", false);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		String loginResultstr = BaseApplication.getDefaultSharedPreferences()
				.getString("KEY_userallInfo", "");
		// If no stored login parses, loginResult stays null, no request is sent and the list stays
		// empty.
		loginResult = SystemUtils.jsonToObject(loginResultstr,
				LoginResult.class);
		if (isChooseUser) {
			getPersonInfoList();
		} else {
			getPersonNet();
		}

	}

	private void getPersonInfoList() {
		if (loginResult != null) {
			// 获取选择信息列表
			String urlString = NETurl.URL_ListAccount;
			// The query is appended straight after the base URL with no separator added here,
			// unlike the "?userid=" form used for the area request.
			urlString += "pid=" + loginResult.getUserid();
			try {
				// If the re-encoding fails, the error is only printed and the URL built so far is
				// used.
				urlString = new String(urlString.getBytes(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This request and the area request share one event code; onEventRunEnd tells their
			// replies apart by isChooseUser.
			AndroidEventManager.getInstance().addEventListener(
					EventCode.HTTPPUT_GetPersonInfo, this, true);
			AndroidEventManager.getInstance().postEvent(
					EventCode.HTTPPUT_GetPersonInfo, 0, urlString);
		}
	}

	private void getPersonNet() {
		if (loginResult != null) {
			// 获取选择信息列表
			String urlString = NETurl.URL_AreaInfo;
			urlString += "?userid=" + loginResult.getUserid();
			try {
				urlString = new String(urlString.getBytes(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			AndroidEventManager.getInstance().addEventListener(
					EventCode.HTTPPUT_GetPersonInfo, this, true);
			AndroidEventManager.getInstance().postEvent(
					EventCode.HTTPPUT_GetPersonInfo, 0, urlString);
		}
	}

	/**
	 * Fetches the networks of one area, which is the id of the tapped leaf, using a separate event
	 * code so that onEventRunEnd appends the results instead of rebuilding the area tree.
	 */
	private void getPersonsalesNet(String idString) {
		if (loginResult != null) {
			// 获取选择信息列表
			String urlString = NETurl.URL_ListNetwork;
			urlString += "areaid=" + idString + "&adminid="
					+ loginResult.getUserid();
			showProgressDialog(null, R.string.userlogining);
			try {
				urlString = new String(urlString.getBytes(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			AndroidEventManager.getInstance().addEventListener(
					EventCode.HTTPPUT_AreaList, this, true);
			AndroidEventManager.getInstance().postEvent(
					EventCode.HTTPPUT_AreaList, 0, urlString);
		}
	}

	/**
	 * Builds a new adapter over the whole list each time, so earlier expand state and scroll
	 * position are not carried over.
	 */
	private void SalesSubList(List<Bean> mDatas) {

		try {
			mAdapter = new ChooseAddrAndSaleUserAdpter<Bean>(showMesgListView,
					this, mDatas, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置节点点击时,可以展开以及关闭;并且将ItemClick事件继续往外公布
		mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

			@Override
			public void onClick(Node node, int position) {
				// 刷新ListView
				mAdapter.notifyDataSetChanged();
				// Recorded before any branch so that a later network reply can scroll near this
				// row.
				CuPostion = position;
				if (isChooseUser) {
					// Only a leaf with role 4 ends the pick; other taps just expand or collapse.
					if (node.isLeaf() && node.getRoleId() == 4) {// 销售用户
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("resultname", node.getName());
						bundle.putString("resultnetId", node.getId() + "");
						for (AccountResult se : AccounList) {
							// Finds the account whose userid matches the node; if none matches,
							// only the name and node id are returned.
							if (se.getUserid().longValue() == node.getId()) {
								bundle.putString("return_id",
										se.getNetwork_id() + "");
								bundle.putString("return_name", se
										.getNetwork_name() == null ? "网点名未知"
										: se.getNetwork_name());
								break;
							}
						}
						resultIntent.putExtras(bundle);
						setResult(RESULT_OK, resultIntent);
						finish();
						return;
					}
				} else {
					// Network rows are the ones added from the network reply with role 3; a tap on
					// one returns its account and id.
					if (node.isLeaf() && node.getRoleId() == 3) {// 网点
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("return_name", node.getAccount());
						bundle.putString("return_id", node.getId() + "");
						resultIntent.putExtras(bundle);
						setResult(RESULT_OK, resultIntent);
						finish();
						return;
					} else if (node.isLeaf()) {// 继续加载下级网点
						getPersonsalesNet("" + node.getId());
						parentId = node.getId();
					}
				}
			}
		});
		showMesgListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		super.onEventRunEnd(event);
		if (eventCode == EventCode.HTTPPUT_GetPersonInfo) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				if (isChooseUser) {
					HttpAccount httpDataNull = SystemUtils.jsonToObject(
							myEvent.getStrHttpResult(), HttpAccount.class);

					if (httpDataNull != null) {
						// Code 314 shows a toast and posts a re-login event without touching the
						// list.
						if (httpDataNull.getMsgCode() == 314) {
							toastManager
									.show(R.string.server_bussess_and_begin);
							AndroidEventManager.getInstance().postEvent(
									new CallbackEvent(EventCode.MSG__Re_Login),
									0);
							return;
						}
						if (httpDataNull.getMsgCode() == 302) {
							this.AccounList = httpDataNull.getData();
							if (AccounList != null && AccounList.size() > 0) {
								// The account list is rebuilt on each reply; a userid already
								// added is skipped, so two rows with userid 7 give one Bean.
								mDatas = new ArrayList<Bean>();
								// 列表展示数据
								for (AccountResult s : AccounList) {
									boolean hasBean = false;
									for (int i = 0; i < mDatas.size(); i++) {
										if (mDatas.get(i).getId() == s
												.getUserid().intValue()) {
											hasBean = true;
											break;
										}
									}
									if (!hasBean) {
										String nameString;
										// The shown name is the true name, else the username, else
										// an empty string.
										if (s.getTrue_name() == null) {
											if (s.getUsername() == null) {
												nameString = "";
											} else {
												nameString = s.getUsername();
											}
										} else {
											nameString = s.getTrue_name();
										}
										mDatas.add(new Bean(s.getUserid()
												.intValue(), s.getPid()
												.intValue(), s.getUsername()
												+ "", nameString, s
												.getRole_id()));
									}
								}
								SalesSubList(mDatas);
							}
						}
					}
				} else {
					HttpAreaInfo myEntity = SystemUtils.jsonToObject(
							myEvent.getStrHttpResult(), HttpAreaInfo.class);
					if (myEntity != null) {
						if (myEntity.getMsgCode() == 314) {
							toastManager
									.show(R.string.server_bussess_and_begin);
							AndroidEventManager.getInstance().postEvent(
									new CallbackEvent(EventCode.MSG__Re_Login),
									0);
							return;
						}
						if (myEntity.getMsgCode() == 302) {
							this.AreaList = myEntity.getData();
							if (AreaList != null && AreaList.size() > 0) {
								// The list is reused if it exists, so rows from an earlier reply
								// stay in it.
								if (mDatas == null) {
									mDatas = new ArrayList<Bean>();
								}
								// 列表展示数据：省、市、区三级
								for (AreaInfoResult s : AreaList) {
									if (s != null) {
										boolean hasBeancity = false;
										boolean hasBeanpro = false;
										// Checks against every row's id, whatever its level, so a
										// city and a province are only added when their ids are
										// new.
										for (int i = 0; i < mDatas.size(); i++) {
											if (mDatas.get(i).getId() == s
													.getCityid().intValue()) {
												hasBeancity = true;
											}
											if (mDatas.get(i).getId() == s
													.getProvinceid().intValue()) {
												hasBeanpro = true;
											}
										}
										if (!hasBeanpro) {
											mDatas.add(new Bean(
													s.getProvinceid()
															.intValue(), 0, s
															.getProvincename() == null ? ""
															: s.getProvincename(),
													""));
										}
										if (!hasBeancity) {
											mDatas.add(new Bean(s
													.getCityid().intValue(), s
													.getProvinceid().intValue(),
													s.getCityname(), ""));
										}
										mDatas.add(new Bean(s.getAreaid()
												.intValue(), s.getCityid()
												.intValue(), s.getAreaname(),
												""));

									}
								}
								SalesSubList(mDatas);
							}
						}
					}
				}
			}

		}
		if (eventCode == EventCode.HTTPPUT_AreaList) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				// 下级列表
				HttpNetAddrShow myEntity = SystemUtils.jsonToObject(
						myEvent.getStrHttpResult(), HttpNetAddrShow.class);
				// Only code 302 is handled here, and a 314 reply gets no re-login step.
				if (myEntity != null && myEntity.getMsgCode() == 302) {
					List<NetAddrShow> netAddrShow = myEntity.getData();
					if (netAddrShow != null && netAddrShow.size() > 0) {
						if (mDatas == null) {
							mDatas = new ArrayList<Bean>();
						}
						// 列表展示数据
						for (NetAddrShow s : netAddrShow) {
							if (s != null) {
								// Each network becomes a role-3 child of the tapped area.
								mDatas.add(new Bean((int) s.getId(),
										(int) parentId, s.getName(), "", 3));
							}
						}
						SalesSubList(mDatas);
						// Scrolls to five rows above the tapped row so that its new children are
						// in view: position 12 selects 7, and position 3 or 5 selects itself.
						if (CuPostion - 5 > 0) {
							showMesgListView.setSelection(CuPostion - 5);
						} else {
							showMesgListView.setSelection(CuPostion);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The navigation bar gets a back button and a middle title, and the title text depends on
		// the mode.
		ba.setHasRightButton(false);
		ba.setHasBackButton(true);
		ba.setHasTextViewInNavigationBarMiddle(true);
		if (isChooseUser) {
			ba.setTextViewInNavigationBarStringId(R.string.choose_sale_info);
		} else {
			ba.setTextViewInNavigationBarStringId(R.string.choose_sale_addr_info);
		}
	}

}
