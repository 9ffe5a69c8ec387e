/*
 * Shows a selectable tree of accounts or areas, choosing the data source from the pageId passed in
 * the launching intent, and hands the chosen node back to the caller as an activity result.
 * onCreate sends one HTTP request, and its answer comes back through onEventRunEnd. That method
 * turns the response into Bean lists and passes them to AreaList, which binds a SimpleTreeAdapter
 * and a click listener. Clicks then either request a deeper level (child areas or network points)
 * or call setResult and finish. parentId, seletnode and TreeClickItem are carried from a click to
 * the response it triggers. The areaid, areaname and regionName fields collect the chosen path
 * across those calls.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.SimpleTreeAdapter;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.generalutils.RepeatClickUtils;
import com.dortevio.cd.sales.client.generalutils.ToastManager;
import com.dortevio.cd.sales.client.manage.entity.net.AccountResult;
import com.dortevio.cd.sales.client.manage.entity.net.AreaInfoResult;
import com.dortevio.cd.sales.client.manage.entity.net.GetHttpAreaListData;
import com.dortevio.cd.sales.client.manage.entity.net.GetHttpListData;
import com.dortevio.cd.sales.client.manage.entity.net.NetworkListResult;
import com.dortevio.cd.sales.client.node.Bean;
import com.dortevio.cd.sales.client.node.Node;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Title: AreaListActivity
 * </p>
 * <p>
 * Description:
 * </p>
 * <p>
 * 主要和个人中心中的修改信息页面如：上级代理账号,所属代理区域,运营中心信息界面对应(包含区域或账号树的类型)
 * </p>
 * <p>
 * 通过pageId和userid或者adminUserId进行查询设置
 */
public class AreaListActivity extends BaseActivity implements EventManager.OnEventListener {
    
    private static final String TAG = "AreaListActivity";
    
    private ListView mTree;
    private ImageButton bt_back;
    /** 标题栏内容 */
    private TextView itemvalue;
    /** 账号列表的adapter */
    private SimpleTreeAdapter<Bean> mAdapter;
    /** 访问账号列表的Http请求 */
    private GetHttpListData httpListData;
    /** 访问区域列表接口 */
    private GetHttpAreaListData httpAreaListData;
    /** 用于显示的账号数据列表 */
    private List<Bean> mDatas;
    /** 接口返回的账号数据列表 */
    private List<AccountResult> AccountList;
    /** 接口返回的区域数据列表 */
    private List<AreaInfoResult> AreaList;
    /** 成功返回时 消息提示 类 */
    private ToastManager toastManager;
    /** 区域的名字['北京','朝阳','呼家楼']作为返回的键值 */
    private String areaname;
    /** 区域的id['村','区','城市']作为返回的数据 */
    private String areaid;
    /** 区域的全名['北京_朝阳_呼家楼']作为返回的数据 */
    private String regionName;
    /** 用户自身的userid用于点击当前的界面中-(调整运营中心的人员界面使用) */
    private String userid;
    /** 用作于区分是属于哪一个界面的区域树列表 */
    private String pageId;
    /** 用作于提交给接口的 参数 以此来区别是管理员登录还是操作员登录 */
    private String pid;
    /**
     * Text for the title bar, read from the "title" extra and shown in itemvalue.
     */
    private String title;
    /** 用作于记录上层的父节点ID */
    private int parentId;
    /** 用作于表示记录Tree的点击次数 */
    private int TreeClickItem;
    /** 用作于表示 点击树的条目的TreeNode对象 */
    private Node seletnode;
    
    /** Activity入口 主要使用在个人中心的功能界面的上级代理或者所属代理进行的跳转 */
    public static void launch(Activity activity, String userid, String adminID, String pageId, String title,
            int typeId) {
        // The extra keys here must match the ones read in onCreate. "adminUserId" is stored in
        // pid, and typeId is the request code the caller receives with the returned intent.
        Intent intent = new Intent(activity, AreaListActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("adminUserId", adminID);
        intent.putExtra("pageId", pageId);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, typeId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arealistactivity);
        toastManager = ToastManager.getInstance(this);
        /**
         * 获取相关的控件属性
         */
        mTree = (ListView) findViewById(R.id.account_list);
        itemvalue = (TextView) findViewById(R.id.itemvalue);
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        // Starts empty. addDataNode and addDataNode_Ex append to this field rather than to the
        // list they are given.
        mDatas = new ArrayList<Bean>();
        /**
         * 获取界面跳转传递过来的参数
         */
        Intent inten = getIntent();
        // Any extra that was not supplied leaves its field null.
        if (inten != null) {
            this.userid = inten.getStringExtra("userid");
            this.pid = inten.getStringExtra("adminUserId");
            this.pageId = inten.getStringExtra("pageId");
            this.title = inten.getStringExtra("title");
        }
        /**
         * pageId 用于区别哪一个界面的列表tree
         */
        if (pageId.equals("1")) {// 用于调整我的运营中心人员,即账号树
            // Account tree for page 1: asks for accounts under pid and passes the current user as
            // operedid. The answer arrives as MSG_AccountList.
            String url = NETurl.URL_ListAccount + "pid=" + pid + "&operedid=" + userid;
            httpListData = new GetHttpListData(this, toastManager);
            httpListData.postHttpMessage(url, EventCode.HTTPPUT_AccountList);
            httpListData.setPostMessageFlag(true);
        } else if (pageId.equals("2")) {// 用于调整我的上级代理人员，即账号树
            // Page 2 sends the same account query but without operedid.
            String url = NETurl.URL_ListAccount + "pid=" + pid;
            httpListData = new GetHttpListData(this, toastManager);
            httpListData.postHttpMessage(url, EventCode.HTTPPUT_AccountList);
            httpListData.setPostMessageFlag(true);
        } else if (pageId.equals("3")) {// 主要用于注册界面中的网点的所属区域
            // Page 3 starts with an empty query for the top level of areas. Deeper levels are
            // requested one at a time when a leaf is clicked.
            httpAreaListData = new GetHttpAreaListData(this, toastManager);
            httpAreaListData.postHttpMessage("", EventCode.HTTPPUT_AreaList);
            httpAreaListData.setPostMessageFlag(true);
        } else if (pageId.equals("4")) {// 用于网点列表中提交网点申请中的所属区域
            // Page 4 asks for areas belonging to pid. The whole response is later built into a
            // province, city and area tree at once.
            String url = "userid=" + pid + "&";
            httpAreaListData = new GetHttpAreaListData(this, toastManager);
            httpAreaListData.postHttpMessage(url, EventCode.HTTPPUT_AreaList);
            httpAreaListData.setPostMessageFlag(true);
        }
        itemvalue.setText(title);
        bt_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Log.v(TAG, "----onCreate------title=" + title + "    userid=" + userid + "   pid=" + pid);
    }
    
    /* (non-Javadoc)
     * @see com.dortevio.cd.sales.client.activity.BaseActivity#onInitAttribute(com.dortevio.cd.sales.client.utils.BaseAttribute)
     */
    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        // Turns off the navigation bar through the base class attribute hook.
        ba.setHasNavigationBar(false);
    }
    
    /**
     * 初始化列表 <br />
     * 根据现在不同的操作进行区别，包含两种： 单选类型的树 ：先点击选择所属的区域--->点击其所属的网点； 多选类型的树 ：用于网点申请进行选择->根据用户所填的区域id去多选其下属的区域网点
     */
    private void AreaList(List<Bean> mData, int iconRoot, boolean flag) {
        // Builds a new adapter and a new click listener on every call, so each call replaces what
        // the list shows. When flag is true, the constructor also receives this activity and a
        // trailing 0.
        try {
            
            if (flag) {
                mAdapter = new SimpleTreeAdapter<Bean>(this, mTree, this, mData, iconRoot, flag, 0);
            } else {
                mAdapter = new SimpleTreeAdapter<Bean>(mTree, this, mData, iconRoot, flag);
            }
            
        } catch (Exception e) {
            // If construction throws, mAdapter keeps its earlier value, which is null before the
            // first success, and that value is still set on the list.
            e.printStackTrace();
        }
        mTree.setAdapter(mAdapter);
        
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Node node = (Node) mAdapter.getItem(position);
                /** 拿到选择item的id */
                parentId = node.getId();
                Log.v(TAG, "----------------------------node.getId =" + parentId);
                // Page 3: a click sends a request only when it is not a fast repeat and the node
                // is a leaf. That request fetches the areas below the clicked node.
                if (pageId.equals("3") && !RepeatClickUtils.isFastDoubleClick()) {
                    /**
                     * 判断是不是可以点击的列表否则不显示
                     */
                    /** 判断是否是最后的条目 */
                    if (!node.isLeaf()) {
                        return;
                    }
                    String url = "areaid=" + node.getId() + "&";
                    /** 进行POST请求 */
                    httpAreaListData.postHttpMessage(url, EventCode.HTTPPUT_AreaList);
                    httpAreaListData.setPostMessageFlag(true);
                    // Kept so that, when the response says there is nothing deeper,
                    // clickTreeItemValue can build the full path from this node.
                    seletnode = node;
                    
                    // Counts leaf requests and is passed as startLevel to addDataNode_Ex. The
                    // first load uses 0 and rebuilds the list; after two leaf clicks, new nodes
                    // are added at level 2.
                    TreeClickItem++;
                } else if (pageId.equals("4") && !RepeatClickUtils.isFastDoubleClick()) {
                    // Page 4: a leaf whose role id is not 3 fetches its network points. A leaf
                    // with role id 3 is returned straight to the caller, and a non-leaf does
                    // nothing here.
                    if (node.isLeaf() && node.getRoleId() != 3) {
                        String urlString = NETurl.URL_ListNetwork + "areaid=" + String.valueOf(parentId) + "&adminid="
                                + pid;
                        httpAreaListData.setPostMessageFlag(true);
                        httpAreaListData.postHttpMessage(urlString, EventCode.HTTPPUT_NetworkList, 0);
                    } else {
                        if (node.isLeaf()) {
                            Intent intent = new Intent();
                            intent.putExtra("return_id", String.valueOf(parentId)); // 选中的id
                            intent.putExtra("return_name", node.getAccount());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    
                } else if (pageId.equals("2") || (pageId.equals("1"))) {
                    // 设置返回的最终数据
                    Intent intent = new Intent();
                    // Pages 1 and 2 return whichever node was clicked, leaf or not, together with
                    // its account and true name.
                    intent.putExtra("return_id", String.valueOf(parentId)); // 选中的id
                    intent.putExtra("return_name", node.getAccount());
                    intent.putExtra("return_truename", node.getName());
                    setResult(RESULT_OK, intent);
                    
                    finish();
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        toastManager = null;
        super.onDestroy();
    }
    
    /**
     * 添加数据显示到列表中(不需要split区域)
     */
    public int addDataNode(List<Bean> treelist, List<AreaInfoResult> list) {
        // Turns flat rows into a three-level list: province at level 0 with parent 0, city at
        // level 1, area at level 2. Rows that lack a province, city or area id are skipped.
        boolean flag = false;
        if (treelist == null || list == null) {
            return -1;
        }
        
        // 区域_城市_区域格式划分的查询
        int proviceid = 0;
        int cityid = 0;
        int areaid = 0;
        String provicename = "";
        String cityname = "";
        String areaname = "";
        
        // Maps province name to city name to area names. It ensures each province and city bean is
        // added once, even though rows repeat them.
        HashMap<String, HashMap<String, List<String>>> pcas = new HashMap<String, HashMap<String, List<String>>>();
        HashMap<String, List<String>> citys = null;
        List<String> areas = null;
        
        for (AreaInfoResult s : list) {
            if (s.getProvinceid() == null || s.getCityid() == null) {
                continue;
            }
            
            if (s.getAreaid() == null) {
                continue;
            }
            
            proviceid = s.getProvinceid();
            cityid = s.getCityid();
            areaid = s.getAreaid();
            
            provicename = s.getProvincename();
            cityname = s.getCityname();
            areaname = s.getAreaname();
            
            // Duplicates are detected by name, while the ids from the row become the bean ids. For
            // example, rows P/C/A1 and P/C/A2 give four beans: P, then C under P's id, then A1 and
            // A2 under C's id.
            citys = pcas.get(provicename);
            if (citys == null) {
                citys = new HashMap<String, List<String>>();
                pcas.put(provicename, citys);
                // 第一个节点
                Bean bean1 = new Bean(proviceid, 0, provicename, "", 0);
                mDatas.add(bean1);
            }
            
            areas = citys.get(cityname);
            if (areas == null) {
                areas = new ArrayList<String>();
                citys.put(cityname, areas);
                // 第二个节点
                Bean bean2 = new Bean(cityid, proviceid, cityname, "", 1);
                mDatas.add(bean2);
            }
            
            // Duplicate area names are checked only within the same city.
            flag = areas.contains(areaname);
            
            if (flag == false) {
                // 防止重复添加区域
                areas.add(areaname);
                // 第三个节点
                Bean bean3 = new Bean(areaid, cityid, areaname, "", 2);
                mDatas.add(bean3);
            }
        }
        
        // Returns 0 after filling the list and -1 for null input. The callers here ignore the
        // value.
        return 0;
    }
    
    /**
     * 添加数据显示到列表中，startLevel为0时重建列表，否则挂到已有的树上
     */
    public int addDataNode_Ex(List<Bean> treelist, List<AreaInfoResult> list, int startLevel) {
        if (treelist == null || list == null) {
            return -1;
        }
        boolean flag = false;
        // 区域_城市_区域格式划分的查询
        int areaid = 0;
        String areaname = "";
        
        // Keyed by area id as text, so duplicates are dropped only within this one response.
        HashMap<String, String> mArea = new HashMap<String, String>();
        
        for (AreaInfoResult s : list) {
            
            if (s.getAreaid() == null) {
                continue;
            }
            
            areaid = s.getAreaid();
            areaname = s.getAreaname();
            
            flag = mArea.containsKey(String.valueOf(areaid));
            
            if (flag == false) {
                mArea.put(String.valueOf(areaid), areaname);
                if (startLevel == 0) {
                    // At level 0 each new area becomes a bean under parentId, which is still 0
                    // before any click. AreaList runs once for each added area, rebuilding the
                    // adapter each time.
                    Bean bean3 = new Bean(areaid, parentId, areaname, "", startLevel);
                    mDatas.add(bean3);
                    AreaList(mDatas, 0, false);
                } else {
                    // At deeper levels the area is added to the existing adapter under the node
                    // that was clicked last.
                    Node node = new Node(areaid, parentId, areaname, "", startLevel);
                    mAdapter.addNodeTree(node);
                }
                
            }
        }
        
        return 0;
    }
    
    /**
     * 用于获取点击节点树节点的所有父节点
     */
    public boolean clickTreeItemValue(Node node) {
        // 用来存父节点的容器
        List<Node> returnnodes;
        // Needs a clicked node and a bound adapter; otherwise it reports failure and leaves the
        // fields untouched.
        if (seletnode == null || mAdapter == null) {
            return false;
        }
        
        // The loop reads this list from last to first, so the last entry's name and id appear
        // first in the joined strings.
        returnnodes = mAdapter.findNodeTree(node);
        // 反向输出id
        for (int i = returnnodes.size() - 1; i >= 0; i--) {
            // areaname is joined with no separator. regionName and areaid get a "_" after every
            // part.
            areaname += (returnnodes.get(i).getAccount());
            regionName += (returnnodes.get(i).getAccount() + "_");
            areaid += (String.valueOf(returnnodes.get(i).getId()) + "_");
        }
        
        // The three fields start out null, and Java string concatenation turns null into the text
        // "null", so that prefix is removed. For example, null + "1_" + "12_" + "130_" gives
        // "null1_12_130_", which becomes "1_12_130_".
        if (areaid.startsWith("null")) {
            areaid = areaid.substring(4);
        }
        
        if (regionName.startsWith("null")) {
            regionName = regionName.substring(4);
        }
        
        if (areaname.startsWith("null")) {
            areaname = areaname.substring(4);
        }
        
        // split drops the trailing empty piece, so "1_12_130_" yields three parts and succeeds.
        // Any other depth clears the fields to "" and fails, and the next call then concatenates
        // onto "" instead of null.
        String[] idindex = areaid.split("_");
        if (idindex.length == 3) {
            return true;
        } else {
            areaid = "";
            areaname = "";
            regionName = "";
            return false;
        }
    }
    
    @Override
    public void onEventRunEnd(Event event) {
    
        // Account response for pages 1 and 2. It is filtered into beans that keep each account's
        // own pid as the parent.
        if (event.getEventCode() == EventCode.MSG_AccountList) {
            AccountList = httpListData.getAccounList();
            if (AccountList.size() > 0) {
                List<Bean> mAreaDatas = new ArrayList<Bean>();
                for (AccountResult s : AccountList) {
                    // Page 2 leaves out role 4 accounts.
                    if (pageId.equals("2")) {// 表示属于上级代理列表，所以员工账号不能出现
                        if (s.getRole_id() != 4) {
                            Bean bean = new Bean(s.getUserid(), s.getPid(), s.getUsername(), s.getTrue_name());
                            mAreaDatas.add(bean);
                        }
                    } else if (pageId.equals("1")) {
                        // Page 1 also leaves out the current user, which needs userid to be
                        // numeric text for parseInt.
                        if (s.getRole_id() != 4 && s.getUserid() != Integer.parseInt(userid)) {
                            Bean bean = new Bean(s.getUserid(), s.getPid(), s.getUsername(), s.getTrue_name());
                            mAreaDatas.add(bean);
                        }
                    }
                }
                // If every account was filtered out, a toast is shown and the list is left
                // unbound.
                if (mAreaDatas.size() > 0) {
                    AreaList(mAreaDatas, 0, false);
                } else {
                    toastManager.show("没有可调整的上级账号");
                    return;
                }
            }
            
        } else if (event.getEventCode() == EventCode.MSG_AreaList) {
            // Handles both the first area load and the responses to leaf clicks. A dataflag of 0
            // sends control to path building and return instead of adding nodes.
            AreaList = httpAreaListData.getAreaList();
            if (httpAreaListData.getDataflag() == 0) {
                // 设置点击item点击最深层次后的逻辑运作
                if (clickTreeItemValue(seletnode)) {
                    // 设置返回的最终数据
                    Intent intent = new Intent();
                    // return_id is the underscore-joined id path with its trailing underscore, for
                    // example "1_12_130_".
                    intent.putExtra("return_id", areaid); // 选中的id
                    intent.putExtra("return_name", areaname);
                    intent.putExtra("regionName", regionName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Reached when the path is not three levels deep. The toast wording depends on
                    // the page.
                    if (pageId.equals("4")) {
                        toastManager.show("没有可供分配的网点，请先去创建网点！");
                    } else {
                        toastManager.show("该省市下没有区域可选，请重新选择！");
                    }
                    return;
                }
                return;
            } else {
                // Page 4 builds the full tree from one response and uses the flag=true adapter.
                // Other pages add one level per response, at the depth given by TreeClickItem.
                if (AreaList.size() > 0) {
                    if (mDatas == null) {
                        mDatas = new ArrayList<Bean>();
                    }
                    if (AreaList.size() > 0) {
                        if (pageId.equals("4")) {
                            addDataNode(mDatas, AreaList);
                            // 选区域-第一次显示所有的列表
                            AreaList(mDatas, 0, true);
                        } else {
                            addDataNode_Ex(mDatas, AreaList, TreeClickItem);
                        }
                    }
                }
                
            }
            
        } else if (event.getEventCode() == EventCode.MSG_GetNetWork) {
            // Network points are added under parentId, which is the area clicked in onClick or in
            // the page 4 item click. Each gets level 3 and extflag 1, and rows without an id are
            // skipped.
            List<NetworkListResult> networklist = httpAreaListData.getNetWorklist();
            if (networklist.size() > 0) {
                for (NetworkListResult s : networklist) {
                    if (s.getId() != null) {
                        Log.v(TAG, "-----------parentId =" + parentId + "  areaId =" + s.getId() + "    name ="
                                + s.getName());
                        Node node = new Node(s.getId(), parentId, s.getName(), "", 3);
                        node.setExtflag(1);
                        mAdapter.addNodeTree(node);
                    }
                }
            }
        }
    }
    
    @Override
    protected void onStop() {
        // Either helper may be null, depending on which page branch onCreate took.
        if (httpAreaListData != null) {
            httpAreaListData.dismissProgressDialog();
        }
        if (httpListData != null) {
            httpListData.dismissProgressDialog();
        }
        super.onStop();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The clicked view's tag must hold the list position as numeric text. A missing or
        // non-numeric tag throws.
        int postion = Integer.parseInt(v.getTag().toString());
        Node node = (Node) mAdapter.getItem(postion);
        // Follows the same rule as the page 4 item click. A leaf whose role id is not 3 requests
        // network points for that area. Anything else expands or collapses in place and scrolls to
        // that row.
        if (node.isLeaf() && node.getRoleId() != 3) {
            parentId = node.getId();
            String urlString = NETurl.URL_ListNetwork + "areaid=" + String.valueOf(parentId) + "&adminid=" + pid;
            httpAreaListData.setPostMessageFlag(true);
            httpAreaListData.postHttpMessage(urlString, EventCode.HTTPPUT_NetworkList, 0);
        } else {
            mAdapter.expandOrCollapse(postion);
            mTree.setSelection(postion);
        }
    }
    
}
