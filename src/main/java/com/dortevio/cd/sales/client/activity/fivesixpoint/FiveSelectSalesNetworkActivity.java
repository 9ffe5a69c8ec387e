/*
 * Shows the user's sales outlets fetched from the server, lets them tick outlets on or off, and
 * returns the ticked ids and names to the caller. onCreate builds the list with an empty adapter,
 * reads any preselected ids from the starting intent, then posts an HTTP event. onEventRunEnd
 * parses the JSON reply and fills the adapter. The two selection lists are shared state. The row
 * click listener edits them, onEventRunEnd adds names for preselected ids, and the top-bar button
 * sends both back with RESULT_OK.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokList;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @description 五六点选择销售网点列表
 */
public class FiveSelectSalesNetworkActivity extends BaseActivity {

    private ListView acbList;
    private BranchAdapter mAdapter;
    private TextView acbEmptyTv;
    /**
     * Selected outlet ids, seeded from the caller's "selectIds" extra and changed by row clicks;
     * rows read it on every bind to draw their tick.
     */
    private ArrayList<Integer> mSelectedAreaIds = new ArrayList<>();
    /**
     * Names for the selected ids; the caller passes none, so they are rebuilt from the loaded
     * outlets and from clicks.
     */
    private ArrayList<String> mSelecteNames= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.five_activity_network);
        // The top-bar listener returns both lists under the same extra keys used for input, then
        // closes the screen.
        setTopBarView(true, null, "直属网点列表", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("selectIds", mSelectedAreaIds);
                intent.putStringArrayListExtra("selectNames",mSelecteNames);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        acbList = (ListView) findViewById(R.id.acb_list);
        // Starts with an empty list so the list has an adapter before the network reply;
        // onEventRunEnd fills this same adapter.
        mAdapter = new BranchAdapter(getBaseContext(), new ArrayList<GFiveNetwokList.FiveNetwork>());
        acbList.setAdapter(mAdapter);
        acbEmptyTv = (TextView) findViewById(R.id.acb_empty_v);
        // The empty view shows whenever the adapter has no rows, both while loading and when the
        // server returns no outlets.
        acbList.setEmptyView(acbEmptyTv);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default empty list is kept unless the caller supplied ids, so mSelectedAreaIds
            // is never null.
            if (intent.getIntegerArrayListExtra("selectIds") != null) {
                mSelectedAreaIds = intent.getIntegerArrayListExtra("selectIds");
            }
        }
        requestData(String.valueOf(getGUser().company_id), "2", null);
    }

    /**
     *  已选ID拼接
     */
    private String getSelectedIds() {
        StringBuffer sb = new StringBuffer();
        // Walks loaded rows in list order and keeps only selected ids, comma-joined. For example,
        // rows 3,5,7 with selection [7,3,9] give "3,7"; id 9 is dropped because no loaded row has
        // it.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            GFiveNetwokList.FiveNetwork branch = (GFiveNetwokList.FiveNetwork) mAdapter.getItem(i);
            if (mSelectedAreaIds.indexOf(branch.id) != -1) {
                if (sb.length() <= 0) {
                    sb.append(branch.id);
                } else {
                    sb.append(",");
                    sb.append(branch.id);
                }
            }
        }
        return sb.toString();
    }

    /**
     *  获取网点数据
     *
     */
    private void requestData(String companyId, final String clientType, String keyWord) {
        String param = NETurl.URL_FIVE_GET_SELECT_NETWORK;
        // The URL constant is a format string filled with the current user's id.
        param = String.format(param, getGUser().userid);



        showProgressDialog(null, R.string.loadding);
        // The listener is registered before the event is posted, so the reply reaches
        // onEventRunEnd.
        AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_FIVE_CREATE_SALES, this, true);
        AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_FIVE_CREATE_SALES, 0L, new Object[]{param});
    }


    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (eventCode == EventCode.HTTPPUT_FIVE_CREATE_SALES) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            // A failed request or empty body leaves the list and the selections unchanged and
            // shows no message here.
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                GFiveNetwokList gsonFiveAccountList = null;
                // A JSON parse error leaves the result null, which falls through to the
                // server-data-error toast.
                try {
                    gsonFiveAccountList = new Gson().fromJson(myEvent.getStrHttpResult(), GFiveNetwokList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gsonFiveAccountList == null) {
                    showToast(getString(R.string.server_data_error));
                } else if (gsonFiveAccountList.msgCode == 302) {
                    // Automatic notification is turned off so that clear and addAll cause one
                    // refresh, at the notifyDataSetChanged below.
                    mAdapter.setNotifyOnChange(false);
                    mAdapter.clear();
                    ArrayList<GFiveNetwokList.FiveNetwork> fiveAccountList = gsonFiveAccountList.data;
                    if(fiveAccountList != null && fiveAccountList.size() > 0){
                        mAdapter.addAll(fiveAccountList);
                        // Adds a name for each preselected id found in the reply, skipping names
                        // already present. Preselected ids missing from the reply get no name.
                        for (GFiveNetwokList.FiveNetwork branch : fiveAccountList) {
                            if (mSelectedAreaIds.contains(branch.id) && !mSelecteNames.contains(branch.name)) {
                                mSelecteNames.add(branch.name);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(gsonFiveAccountList.message);
                }
            }
        }
    }

    /**
     * 网点数据适配器
     */
    class BranchAdapter extends ArrayAdapter<GFiveNetwokList.FiveNetwork> {

        public BranchAdapter(Context context, List<GFiveNetwokList.FiveNetwork> objects) {
            // The layout resource is 0 because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused and only inflated when none is given.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.five_item_guide_network, null);
            }
            GFiveNetwokList.FiveNetwork branch = getItem(position);
            ((ImageView) ViewHolder.get(convertView, R.id.im_point_iv2)).setSelected(true);
            TextView netNameTv = ViewHolder.get(convertView, R.id.im_net_name_tv);
            netNameTv.setText(branch.name);
            TextView posTv = ViewHolder.get(convertView, R.id.im_pos_tv);
            // Province, city and area are joined with no separator.
            posTv.setText(branch.provincename + branch.cityname + branch.areaName);
            ImageView selectIv = ViewHolder.get(convertView, R.id.im_select_iv);
            // The tick is reset on every bind, because a recycled row may still show the state of
            // another outlet.
            if (mSelectedAreaIds.contains(branch.id)) {
                selectIv.setSelected(true);
            } else {
                selectIv.setSelected(false);
            }
            // The row's outlet is stored on the tick icon so the shared click listener knows which
            // outlet was tapped.
            selectIv.setTag(branch);
            selectIv.setOnClickListener(mSelectIvClickListener);
            return convertView;
        }

        /**
         * One listener serves every row's tick icon.
         */
        private View.OnClickListener mSelectIvClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GFiveNetwokList.FiveNetwork branch = (GFiveNetwokList.FiveNetwork) v.getTag();
                // The icon's state is flipped first, and the new state then decides whether to add
                // or remove.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    if (!mSelectedAreaIds.contains(branch.id))
                        mSelectedAreaIds.add(branch.id);
                      mSelecteNames.add(branch.name);
                } else {
                    // Boxing with Integer.valueOf selects List.remove(Object), so the id is
                    // removed by value rather than used as an index.
                    if (mSelectedAreaIds.contains(branch.id))
                        mSelectedAreaIds.remove(Integer.valueOf(branch.id));
                      mSelecteNames.remove(branch.name);

                }
            }
        };
    }
}
