/*
 * Shows a province, city and area tree fetched from the server and lets the user drill into it.
 * Requests go out through PostHttpMessage, which registers this fragment for the event code and
 * posts the URL. onEventRunEnd then branches on the inherited eventCode field. Area results are
 * flattened by addDataNode into mDatas, and AccountList wraps them in a fresh adapter. Tapping a
 * leaf area fetches its networks, which are added as child nodes with role id 100. Tapping one of
 * those opens WebInfoActivity, and a RESULT_OK from it reloads the whole tree. mTree must be
 * looked up in onActivityCreated before any response calls AccountList.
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
import android.widget.ListView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.ManageStippleActivity;
import com.dortevio.cd.sales.client.activity.WebInfoActivity;
import com.dortevio.cd.sales.client.adapter.SimpleTreeAdapter;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.RepeatClickUtils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.AreaInfoResult;
import com.dortevio.cd.sales.client.manage.entity.net.HttpAreaInfo;
import com.dortevio.cd.sales.client.manage.entity.net.HttpNetWorkList;
import com.dortevio.cd.sales.client.manage.entity.net.NetworkListResult;
import com.dortevio.cd.sales.client.node.Bean;
import com.dortevio.cd.sales.client.node.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class manageStippleList extends StippleBaseFragment{

	/**
	 * Request code 0, matched in onActivityResult to tell the web info screen's result apart from
	 * others.
	 */
	private static final int REQUEST_WEB = 0x000;
	private static final String TAG = "manageStippleList";
	private ListView mTree;	
	/**
	 * Id of the last clicked leaf. Network nodes built from a later response use it as their
	 * parent, so they attach to whichever leaf was clicked most recently.
	 */
	private int nodeid;
	private SimpleTreeAdapter<Bean> mAdapter;
	private List<Bean> mDatas;
	
	/**
	 * getBytes uses the platform default charset, and the bytes are then decoded as UTF-8.
	 * Exceptions are only printed, so a failed post produces no callback.
	 */
	private void PostHttpMessage(String sn ,int eventCode){		
		try {
			String zghurl = new String(sn.getBytes(), "utf-8");
			AndroidEventManager.getInstance().addEventListener(eventCode, this, true);
			AndroidEventManager.getInstance().postEvent(eventCode, 0, new Object[] { zghurl });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot false, inflate returns the inflated layout, so the search bar is looked up
		// through it.
		View content = inflater.inflate(R.layout.managesalessub, container, false);
		View search = content.findViewById(R.id.account_searchbar);
		search.setVisibility(View.GONE);
		return content;
	}
	
	/**
	 * Builds a new adapter on every call, replacing the old one and its expansion state. The click
	 * listener is also rebound each time. If the constructor throws, mAdapter keeps its previous
	 * value.
	 */
	private void AccountList(List<Bean> Datas, int defaultExpandLevel){		
		try {
			mAdapter = new SimpleTreeAdapter<Bean>(this,mTree,
					mainFramActivity, Datas, defaultExpandLevel,true,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				mAdapter.notifyDataSetChanged();
				Node node = (Node) mAdapter.getItem(position);
				nodeid = node.getId();
				Log.v(TAG, "----------position ="+position+"    node.getId ="+ node.getId());
				// Role id 100 marks the network nodes created in onEventRunEnd. Other leaves are
				// area nodes and fetch their networks, guarded against fast double taps.
				if(node.isLeaf() && node.getRoleId()==100){	
					Intent intent = new Intent(mainFramActivity,WebInfoActivity.class);
					intent.putExtra("webId", String.valueOf(node.getId()));
					intent.putExtra("pid", String.valueOf(mainFramActivity.adminUserId));					
					startActivityForResult(intent, REQUEST_WEB);
				}else if(node.isLeaf() && !RepeatClickUtils.isFastDoubleClick()){
					// For area 12 this is URL_ListNetwork + "areaid=12&adminid=" + the admin id +
					// URL_Cace.
					String zghurl = NETurl.URL_ListNetwork
							+ "areaid=" +String.valueOf(nodeid) + "&adminid="
							+ mainFramActivity.adminUserId + NETurl.URL_Cace;							
					PostHttpMessage(zghurl, EventCode.HTTPPUT_NetworkList);
				}

			}

		});
			
		mTree.setAdapter(mAdapter);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		index = 0;
		super.onActivityCreated(savedInstanceState);

		// A MSG_StippleList event later triggers a reload in onEventRunEnd, but only while the
		// activity's messageFlag is set.
		AndroidEventManager.getInstance().addEventListener(EventCode.MSG_StippleList, this, false);
		// The list is found through the activity's view tree rather than the view returned by
		// onCreateView.
		mTree = (ListView) mainFramActivity.findViewById(R.id.account_list);
		
		String zghurl = NETurl.URL_AreaInfo + "?userid=" + mainFramActivity.adminUserId;
		PostHttpMessage(zghurl, EventCode.HTTPPUT_StippleList);
	}
	
	/**
	 * Flattens the rows into Beans: provinces at level 0 with parent 0, cities at level 1 under
	 * their province, and areas at level 2 under their city. Returns -1 if either list is null,
	 * otherwise 0.
	 */
	public int addDataNode(List<Bean> data ,List<AreaInfoResult> arealist){
		
		if(data==null||arealist==null)return -1;
	    HashMap<String,HashMap<String,List<String>>>  map = new HashMap<String,HashMap<String,List<String>>> ();
	    for(AreaInfoResult s:arealist){
	        if(s.getProvinceid()!=null ||s.getCityid()!=null||s.getAreaid()!=null ){		      
		    	// no province level: shift city/area up one level
		    	if(s.getProvinceid()==null){					 
		    		s.setProvinceid(s.getCityid());
		    		s.setProvincename(s.getCityname());
		    		s.setCityid(s.getAreaid());
		    		s.setCityname(s.getAreaname());
		    		s.setAreaid(Integer.parseInt("0"));
		    		s.setAreaname(null);
				}
            // A row that only has a province id passed the first check but adds nothing here.
            if(s.getProvinceid()!=null&&s.getCityid()!=null){
              int proviceid = s.getProvinceid().intValue();
              int cityid = s.getCityid().intValue();
              int areaid = s.getAreaid()!=null ? s.getAreaid().intValue() : 0;
              String provicename = s.getProvincename();
              String cityname = s.getCityname();
              String areaname = s.getAreaname();
              
              // Provinces are keyed by name, and cities by name within their province. Two entries
              // sharing a name keep the first id seen.
              HashMap<String,List<String>> citys = map.get(provicename);
              if(citys ==null){
                   citys = new HashMap<String,List<String>>();
                   map.put(provicename, citys);
                   mDatas.add(new Bean(proviceid,0,provicename,"",0));
             }
             List<String> areas = citys.get(cityname);
              if(areas==null){
                areas = new ArrayList<String>();
                citys.put(cityname,areas);
                mDatas.add(new Bean(cityid,proviceid,cityname,"",1));
              }
              if(areaname!=null){
                if(!areas.contains(areaname)){
                  areas.add(areaname);
                  mDatas.add(new Bean(areaid,cityid,areaname,"",2));
                }
              }
             }
	      }
		}
		return 0;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Message code 225 clears the tree and toasts. 314 toasts and posts a re-login event. 302
		// rebuilds the tree from the data.
		if (eventCode == EventCode.HTTPPUT_StippleList) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpAreaInfo myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpAreaInfo.class);				
								
				if (myEntity != null) {
					if (myEntity.getMsgCode() == 225) {
						if(mDatas!=null){
							mDatas.clear();
							AccountList(mDatas, 0);
						}			
						mainFramActivity.toastManager.show(R.string.stipple_data_null);
					}else if (myEntity.getMsgCode() == 314) {
						mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(
								new CallbackEvent(
										EventCode.MSG__Re_Login),
								0, new Object[] {});
					} else if (myEntity.getMsgCode() == 302) {
						List<AreaInfoResult> arealist = myEntity.getData();						
						// An empty 302 list leaves the current tree and mDatas unchanged.
						if(arealist.size()>0){
							if(mDatas==null){
								mDatas=new ArrayList<Bean>();
							}else{
								mDatas.clear();
							}
							addDataNode(mDatas, arealist);
							AccountList(mDatas, 0);
						}	
					}
				}
			}
		} else 	if (eventCode == EventCode.HTTPPUT_NetworkList) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpNetWorkList myEntity = SystemUtils.jsonToObject(
						myEvent.getStrHttpResult(), HttpNetWorkList.class);
				if (myEntity != null) {
					if(myEntity.getMsgCode() == 314){
						mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(
								new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[] {});
						return;
					}else if (myEntity.getMsgCode() != 302) {
						mainFramActivity.toastManager.show(myEntity.getMessage());						
					} else {
						List<NetworkListResult> netWorklist = myEntity
								.getData();
						if (netWorklist.size() > 0) {
							for (NetworkListResult s : netWorklist) {
								if (s.getId() != null) {
									int iicon = s.getId().intValue();
									// Each network becomes a child of nodeid with role id 100,
									// which is what makes a later tap open WebInfoActivity.
									// Entries with a null id are skipped.
									Node node = new Node(s.getId().intValue(), nodeid,	s.getName(), "", 100);
									node.setExtflag(1);
									mAdapter.addNodeTree(node);
								}
							}
						}	
					
					}
				}
			}			
		}
		else {
				if (eventCode == EventCode.MSG_StippleList) {
				// Clearing the flag after posting means one flag set causes only one reload.
				if (mainFramActivity.messageFlag) {
					String zghurl = NETurl.URL_AreaInfo + "?userid="
							+ mainFramActivity.adminUserId;
					PostHttpMessage(zghurl, EventCode.HTTPPUT_StippleList);

					mainFramActivity.messageFlag = false;
				}				
			}
		}
	}
	
	 @Override 
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {  
		 // Reloading rebuilds the adapter through AccountList, so the tree returns to expand level
		 // 0.
		 if (requestCode == REQUEST_WEB && resultCode == Activity.RESULT_OK){
			String zghurl = NETurl.URL_AreaInfo + "?userid="
					+ mainFramActivity.adminUserId;
			
			PostHttpMessage(zghurl, EventCode.HTTPPUT_StippleList);
		 } 
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		// The view's tag holds the row position as a string. Unlike the item click handler, this
		// branch has no double-tap guard and no role id check.
		int postion = Integer.parseInt(view.getTag().toString());
		Node node = (Node) mAdapter.getItem(postion);
		if(node.isLeaf()){	
			nodeid = node.getId();
			String zghurl = NETurl.URL_ListNetwork
					+ "areaid=" + String.valueOf(node.getId()) + "&adminid="
					+ mainFramActivity.adminUserId + NETurl.URL_Cace;		
			PostHttpMessage(zghurl, EventCode.HTTPPUT_NetworkList);
			
		}else {			
			// Non-leaf rows toggle open or closed, and the list scrolls so the toggled row is
			// shown.
			mAdapter.expandOrCollapse(postion);	
			mTree.setSelection(postion);
		}
	}
}
