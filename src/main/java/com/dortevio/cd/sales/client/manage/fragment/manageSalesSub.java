/*
 * Loads the subordinate sales accounts of the managed user over HTTP and shows them as a tree in a
 * ListView, with search and drill-down. GetHttpSalesSubList posts the list request, and
 * onEventRunEnd parses the HttpAccount reply into Beans. SalesSubList then binds a new
 * SimpleTreeAdapter to those Beans. Tapping a fetchable leaf in onClick requests that node's
 * children as HTTPPUT_SaleAccList, and the reply adds them to the same adapter. clickNode, userId
 * and netclickflag carry state between that tap and its reply. Tapping a list row opens
 * ManageSaleActivity with the node's ids and names.
 */
package com.dortevio.cd.sales.client.manage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.ManageSaleActivity;
import com.dortevio.cd.sales.client.activity.ManageSalesActivity;
import com.dortevio.cd.sales.client.adapter.SimpleTreeAdapter;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.RepeatClickUtils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.AccountResult;
import com.dortevio.cd.sales.client.manage.entity.net.HttpAccount;
import com.dortevio.cd.sales.client.node.Bean;
import com.dortevio.cd.sales.client.node.Node;

import java.util.ArrayList;
import java.util.List;

public class manageSalesSub extends SaleBaseFragment implements EventManager.OnEventListener {

    private static final String TAG = "manageAccount";
    private ListView mTree;
    /**
     * Id of the node whose children were last requested in onClick; the child reply skips accounts
     * with this id so the clicked node is not added beneath itself.
     */
    private int userId;
    private SimpleTreeAdapter<Bean> mAdapter;
    /**
     * Beans from a HTTPPUT_SalesSubList reply, kept so the tree can be rebuilt without a new
     * request when the search text is cleared.
     */
    private List<Bean> mCurUserData;
    private Button searButton;
    private EditText editText;
    /**
     * Node whose children are being fetched; its icon is set to -1 when the reply has code 225 or
     * yields no other account.
     */
    private Node clickNode;
    /**
     * True while a child fetch is pending, so further taps fall through to expand or collapse;
     * onEventRunEnd clears it when handling reaches its end.
     */
    private boolean netclickflag = false;
    /**
     * Shows the progress dialog and builds the list URL from the query string sn. The listener is
     * registered before the event is posted so the reply reaches onEventRunEnd.
     */
    private void GetHttpSalesSubList(String sn) {
        mainFramActivity.showProgressDialog(null, R.string.userlogining);
        String urlString = NETurl.URL_ListAccount + sn+NETurl.URL_Cace;
        try {
            // Re-decodes the default-charset bytes as UTF-8; on a UTF-8 default platform the text
            // is unchanged, and if this throws, the URL built above is kept.
            urlString = new String(urlString.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SalesSubList,
                this, true);
        AndroidEventManager.getInstance().postEvent(
                EventCode.HTTPPUT_SalesSubList, 0,
                urlString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.managesalessub, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before the super call so the base class's onActivityCreated already sees this
        // index.
        index = 1;
        super.onActivityCreated(savedInstanceState);
        mTree = (ListView) mainFramActivity.findViewById(R.id.account_list);
        mTree.setVerticalScrollBarEnabled(false);
        searButton = (Button) mainFramActivity.findViewById(R.id.btnSearch);
        editText = (EditText) mainFramActivity.findViewById(R.id.etSearch);
        if( mainFramActivity.manageinfo != null){
            // The first load asks for the manager's children with history_children=1; nothing is
            // requested when manageinfo is null.
            GetHttpSalesSubList("pid="+mainFramActivity.manageinfo.getUserid()+"&history_children=1");
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clearing the search text restores the full list. It rebuilds from mCurUserData
                // when that is set, and otherwise sends a new request that omits history_children.
                // Returning false in both cases keeps the default editor handling.
                if (v.getText().toString().equals("")) {
                    if (mCurUserData == null) {
                        GetHttpSalesSubList("pid="+mainFramActivity.manageinfo.getUserid());
                    } else {
                        SalesSubList(mCurUserData);
                    }
                    return false;
                }
                return false;
            }
        });
        searButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search needs non-empty text and a bound adapter. Each node matches only if its
                // account or name equals the text exactly, and a match count of 0 shows a toast.
                if (editText.getText().toString().equals("")){
                    mainFramActivity.toastManager.show(R.string.sear_tis);
                    return;
                }
                if (mAdapter != null){
                    int resultCount = mAdapter.findTreeNodeAndExpand(new SimpleTreeAdapter.cbTreeNodeFinder() {
                        @Override
                        public boolean compare(Node node) {
                            String key = editText.getText().toString();
                            if (node.getAccount().equals(key) || node.getName().equals(key)) {
                                return true;
                            }
                            return false;
                        }
                    });
                    if (resultCount == 0) {
                        mainFramActivity.toastManager.show("没有找到用户.");
                    }
                } else {
                    mainFramActivity.toastManager.show("没有销售记录的用户！");
                }
            }
        });
    }
    
    private void SalesSubList(final List<Bean> mDatas) {
        try {
            // A new adapter is built on each call; if construction throws, the previous adapter,
            // possibly null, stays in mAdapter and is bound again below.
            mAdapter = new SimpleTreeAdapter<Bean>(this, mTree,
                    mainFramActivity, mDatas, 0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long id) {
                // The row's node supplies the extras for ManageSaleActivity; the change_flag extra
                // is filled from getRoleId.
                Node node = (Node) mAdapter.getItem(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("userid", node.getId());
                bundle.putInt("userpid", node.getpId());
                bundle.putInt("change_flag", node.getRoleId());
                bundle.putString("username", node.getAccount());
                bundle.putString("name", node.getName());
                intent.putExtras(bundle);
                intent.setClass(mainFramActivity, ManageSaleActivity.class);
                startActivity(intent);
            }
        });
        mTree.setAdapter(mAdapter);
        // After binding, an MSG_AccountList HttpGetEvent is queued; onEventRunEnd handles its
        // reply in the same branch as the list reply but does not store it in mCurUserData.
        AndroidEventManager.getInstance()
        .addEvent(new HttpGetEvent(EventCode.MSG_AccountList));
    }
    
    public void onEventRunEnd(final Event event) {
        super.onEventRunEnd(event);
        // Branches on the inherited eventCode field. Both list events share this parsing, while
        // HTTPPUT_SaleAccList replies are merged into the existing tree.
        if (eventCode == EventCode.HTTPPUT_SalesSubList || EventCode.MSG_AccountList == eventCode) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if(myEvent.isOk() && myEvent.getStrHttpResult()!=null){
                final HttpAccount myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
                        HttpAccount.class);
                if (myEntity != null) {
                    // Code 314 shows a toast and posts MSG__Re_Login. Any code other than 302
                    // shows the server message. Only 302 goes on to build the list.
                    if (myEntity.getMsgCode() == 314) {
                        mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(
                                EventCode.MSG__Re_Login), 0);
                        return;
                    }
                    if (myEntity.getMsgCode() != 302) {
                        mainFramActivity.toastManager.show(myEntity.getMessage());
                        return;
                    }
                    List<AccountResult> AccounList =myEntity.getData();
                    // A null or empty data list leaves the current tree as it is.
                    if(AccounList != null && AccounList.size() > 0){
                        List<Bean> datas = new ArrayList<Bean>();
                        for(AccountResult s : AccounList){
                            // The manager's own account is dropped and a null pid becomes 0; e.g.
                            // for manager 10 and results 10, 11 and 12, only Beans 11 and 12 are
                            // built.
                            if(mainFramActivity.manageinfo.getUserid().intValue() != s.getUserid().intValue()){
                                datas.add(new Bean(s.getUserid().intValue(), (s.getPid()==null)?0:s.getPid().intValue(), s.getUsername(), s.getTrue_name(), s.getRole_id(),s.getChange_flag()));
                            }
                        }          
                        //只有正常的请求会缓存当前用户数据
                        if(eventCode == EventCode.HTTPPUT_SalesSubList){
                            mCurUserData = datas;
                        }
                        SalesSubList(datas); 
                    }
                }
            }
        }else if(eventCode== EventCode.HTTPPUT_SaleAccList){
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if(myEvent.isOk() && myEvent.getStrHttpResult()!=null){
                final HttpAccount myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
                        HttpAccount.class);
                if (myEntity != null) {
                    // Code 225 clears the clicked node's icon and refreshes the list without
                    // adding any children.
                    if (myEntity.getMsgCode() == 225) {
                        if(clickNode!=null){
                            clickNode.setIcon(-1);
                        }
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    List<AccountResult> AccounList =myEntity.getData();
                    if(AccounList != null && AccounList.size() > 0){
                        boolean addflag = false;
                        for(AccountResult s : AccounList){
                            Node node;
                            // Each returned account other than the clicked node is added through
                            // addNodeTree. If none are added, the clicked node's icon is cleared
                            // as in the 225 case.
                            if(userId != s.getUserid().longValue()){
                                node = new Node(s.getUserid().intValue(), (s.getPid()==null)?0:s.getPid().intValue(), s.getUsername(), s.getTrue_name(), s.getRole_id(), s.getChange_flag());
                                mAdapter.addNodeTree(node, 0);
                                addflag = true;
                            }
                        }
                        if(!addflag){
                            if(clickNode != null){
                                clickNode.setIcon(-1);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        if(netclickflag)netclickflag = false;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tapped view's tag must hold the row position as text; parseInt throws otherwise.
        int postion = Integer.parseInt(v.getTag().toString());
            Node node =  (Node) mAdapter.getItem(postion);
            // A fetch starts only for a leaf with flag 1, outside a fast double click and with no
            // fetch pending. Any other tap toggles the row and scrolls to it.
            if(node.isLeaf() && node.getFlag() == 1 &&!RepeatClickUtils.isFastDoubleClick()&&!netclickflag){
                netclickflag = true;
                clickNode = node;
                userId = node.getId();
                // Children are requested with the same URL shape as the first load, keyed by the
                // node id, and the reply arrives as HTTPPUT_SaleAccList.
                final String sn = "pid="+String.valueOf(node.getId()) +"&history_children=1";
                String urlString = NETurl.URL_ListAccount + sn+NETurl.URL_Cace;
                try {
                    urlString = new String(urlString.getBytes(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SaleAccList,this, true);
                AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_SaleAccList, 0,urlString);
            }else{
                mAdapter.expandOrCollapse(postion);
                mTree.setSelection(postion);
            }
    }
}
