/*
 * Shows the textbooks offered for a chosen region, school stage and subject, in a list with an
 * empty-state view. onCreate wires the views, sets default region ids, starts a background thread
 * that loads the cached region tree (fetching it again when it is missing or was saved before
 * today), and requests the stage/subject catalogue. That catalogue response fills the name-to-id
 * maps, selects the first stage and its "全部" entry, and runs the first textbook query. Later
 * changes of address, stage or subject each run the query again. The query finds its ids by
 * looking up the labels' current text in the maps, so the labels and maps must stay in step.
 */
package com.dortevio.cd.sales.client2.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.moudles.Textbook;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.AddrSelectDialog;
import com.dortevio.cd.sales.client2.views.TextPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教材查询
 */

public class TextbookQueryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Joins province, city and district names with spaces for the address label only; every code
     * lookup uses the same names joined with no separator.
     */
    private static final String ADDR_FORMAT = "%s %s %s";

    private ListView mTextbookLV;
    private View mEmptyView;
    private TextbookAdapter mTextbookAdapter;
    /**
     * Backing list owned by mTextbookAdapter; the request callbacks clear and refill it in place
     * and then notify the adapter, so it must never be replaced by a new list.
     */
    private ArrayList<Textbook> mTextbooks = new ArrayList<Textbook>();
    private HashMap<Integer, ArrayList<String>> mAreaMap = new HashMap<>();
    private View mSelectAddrLayout;
    private TextView mSelectAddrTV;
    private View mSelectStageLayout;
    private View mSelectSubjectLayout;
    private TextPopupWindow mStagePopWindow;
    private TextPopupWindow mSubjectPopupWindow;
    /**
     * Routes clicks on the stage and subject layouts to openSelect by view id; the address layout
     * uses the activity's own onClick instead.
     */
    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSelect(v.getId());
        }
    };
    private TextView mSelectedStageTV;
    private TextView mSelectedSubjectTV;
    /**
     * Index into mStages of the shown stage; the stage popup compares against it to ignore
     * re-picking the same row, and the subject popup's tag is compared against it.
     */
    private int mSelectedStage = 0;
    /**
     * Index into the current stage's subject list, where index 0 is always the "全部" entry added by
     * requestGrade.
     */
    private int mSelectedSubject = 0;
    /**
     * Stage name to stage id, used by requestTextbookInfos to turn the stage label back into an
     * id.
     */
    private HashMap<String, Integer> mStageIdMap = new HashMap<>();
    /**
     * Stage name to its subject names in arrival order, each list starting with "全部".
     */
    private HashMap<String, ArrayList<String>> mStageSubjectMap = new HashMap<>();
    private ArrayList<String> mStages = new ArrayList<>();
    /**
     * Key is stage name + subject name with no separator, value is the subject id sent to the
     * server; "全部" maps to 0 for every stage.
     */
    private HashMap<String, Integer> mSubjectIdMap = new HashMap<>();

    private List<View> mViewList;
    private String mProvinceId;
    private String mCityId;
    private String mDistrictId;
    private String mCurrentLocation;
    private List<String> mProvinceList;
    /**
     * Province name to the names of its cities, filled by parseAddr.
     */
    private Map<String, String[]> mCityDataMap;
    /**
     * City name to the names of its districts; parseAddr keys it by the city name alone.
     */
    private Map<String, String[]> mDistrictMap;
    /**
     * Area code keyed by the concatenated names: province, province+city, or
     * province+city+district.
     */
    private Map<String, String> mCodeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textbook_query);
        setTopBarView(true, null, "教材查询", null, null);
        // Views must exist before asyncInit, because the grade response writes to the stage and
        // subject labels and may start a textbook query.
        initViews();
        initData();
        asyncInit();
    }

    private void initViews() {
        mSelectAddrLayout = findViewById(R.id.atq_select_addr_layout);
        mSelectAddrLayout.setOnClickListener(this);
        mSelectStageLayout = findViewById(R.id.atq_select_stage_layout);
        mSelectStageLayout.setOnClickListener(mSelectClickListener);
        mSelectSubjectLayout = findViewById(R.id.atq_select_subject_layout);
        mSelectSubjectLayout.setOnClickListener(mSelectClickListener);
        mSelectAddrTV = (TextView) findViewById(R.id.atq_select_addr_tv);
        mSelectedStageTV = (TextView) findViewById(R.id.atq_select_grade_tv);
        mSelectedSubjectTV = (TextView) findViewById(R.id.atq_select_subject_tv);

        mTextbookLV = (ListView) findViewById(R.id.atq_textbook_list_view);
        mTextbookAdapter = new TextbookAdapter(TextbookQueryActivity.this, mTextbooks);
        mTextbookLV.setAdapter(mTextbookAdapter);
        mEmptyView = findViewById(R.id.atq_lv_empty_view);
    }

    /**
     * Default region ids, so that a textbook query issued before the user picks an address still
     * has a district id to send.
     */
    private void initData() {
        mProvinceId = "110000";
        mCityId = "110100";
        mDistrictId = "110101";
    }

    /**
     * The region check runs on its own thread because it reads and parses the whole cached region
     * JSON; the grade request is started at once in parallel.
     */
    private void asyncInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkAreaDataUpdate();
            }
        }).start();

        requestGrade();
    }

    /**
     * Builds the region fields from the cached JSON. If any of the four fields is still null
     * afterwards (no cache, bad JSON, or a failed parse), it fetches from the server; otherwise it
     * fetches only when the saved update day is before today.
     */
    private void checkAreaDataUpdate() {
        String areaJSONStr = Config.getArea(this);
        try {
            JSONArray ja = new JSONArray(areaJSONStr);
            parseAddr(ja);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mProvinceList == null || mCityDataMap == null || mDistrictMap == null || mCodeMap == null) {
            Debug.log("file not exit");
            getArea();
        } else {
            long time = Config.getAreaUpdateTime(this);
            Calendar updateDate = Calendar.getInstance();
            updateDate.setTimeInMillis(time);
            Calendar today = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1 on both dates. Example: saved on day 5,
            // today day 6 of the same month gives -1 and a refetch; same day gives 0 and no
            // refetch.
            int result = compareDate(updateDate.get(Calendar.YEAR), updateDate.get(Calendar.MONTH) + 1, updateDate.get(Calendar.DAY_OF_MONTH),
                    today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
            if (result < 0) {
                Debug.log("need update data");
                getArea();
            }
        }
    }

    /**
     * Compares two dates field by field, year first, then month, then day. It returns -1 when the
     * first date is earlier, 1 when it is later, and 0 when equal.
     */
    private int compareDate(int year1, int month1, int day1, int year2, int month2, int day2) {
        if (year1 > year2) {
            return 1;
        } else if (year1 < year2) {
            return -1;
        }

        if (month1 > month2) {
            return 1;
        } else if (month1 < month2) {
            return -1;
        }

        if (day1 > day2) {
            return 1;
        } else if (day1 < day2) {
            return -1;
        }

        return 0;
    }

    /**
     * Reads a flat, ordered area array in which each province is followed by its cities and each
     * city by its districts. A row's father id picks its level: it matches the current city id for
     * a district, the current province id for a city, and anything else makes it a new province.
     * The finished district list of a city (and city list of a province) is stored when the next
     * sibling starts.
     */
    private void parseAddr(JSONArray ja) {
        try {
            mCityDataMap = new HashMap<String, String[]>();
            mDistrictMap = new HashMap<String, String[]>();
            mCodeMap = new HashMap<>();

            // Index 1 holds the current province and index 2 the current city; index 0 is never
            // used. Both arrays start as null.
            String[] depthID = new String[3];
            String[] depthName = new String[3];

            ArrayList<String> provinceData = new ArrayList<String>();
            ArrayList<String> cityData = new ArrayList<String>();
            ArrayList<String> districtData = new ArrayList<String>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String areaid = jo.getString("areaid");
                String areaname = jo.getString("areaname");
                String father = jo.getString("father");
                // On the first row depthID[2] is null and equals() returns false, so the first row
                // can only be a city (if its father matches) or a province.
                if (father.equals(depthID[2])) {
                    //市以下
                    districtData.add(areaname);
                    // Built as province+city+district, which is the same key onClick uses when it
                    // looks up a chosen district.
                    mCodeMap.put(depthName[1] + depthName[2] + areaname, areaid);
                } else if (father.equals(depthID[1])) {
                    //省份以下
                    mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
                    districtData.clear();
                    cityData.add(areaname);
                    mCodeMap.put(depthName[1] + areaname, areaid);
                    depthName[2] = areaname;
                    depthID[2] = areaid;
                } else {
                    //省份
                    mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
                    cityData.clear();
                    provinceData.add(areaname);
                    mCodeMap.put(areaname, areaid);
                    depthName[1] = areaname;
                    depthID[1] = areaid;
                }
            }
            //保存最后一条数据
            mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
            mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
            // Assigned last, so mProvinceList changes only when the whole array parsed without an
            // exception; getArea relies on this to decide whether to save the cache.
            mProvinceList = provinceData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atq_select_addr_layout:
                // The dialog needs a parsed region tree; until the background load or the server
                // fetch completes, a click shows an error toast.
                if (mProvinceList == null || mCityDataMap == null || mDistrictMap == null) {
                    showToast(R.string.server_error);
                    break;
                }
                // The selected state stays on while the dialog is open and is cleared on both OK
                // and cancel.
                mSelectAddrLayout.setSelected(true);
                AddrSelectDialog dialog = new AddrSelectDialog(this, mProvinceList,
                        mCityDataMap, mDistrictMap);
                dialog.setOnOkClickListener(new AddrSelectDialog.OnOkClickListener() {
                    @Override
                    public void onClick(String province, String city, String district) {
                        mSelectAddrLayout.setSelected(false);
                        Debug.log("province:" + province + ",city:" + city + ",district:" + district);
                        String addr = String.format(ADDR_FORMAT, province, city, district);
                        mSelectAddrTV.setText(addr);
                        // mCurrentLocation starts null, so the first confirmed choice always
                        // triggers a query; picking the same three names again only rewrites the
                        // label.
                        if ((province + city + district).equals(mCurrentLocation)) {
                            //如果当前地址没有变换，则不需要触发网络请求
                            return;
                        }
                        mCurrentLocation = province + city + district;

                        // Looks up the ids with the concatenated keys parseAddr built; only
                        // mDistrictId is sent with the textbook query.
                        mProvinceId = mCodeMap.get(province);
                        mCityId = mCodeMap.get(province + city);
                        mDistrictId = mCodeMap.get(province + city + district);

                        requestTextbookInfos();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mSelectAddrLayout.setSelected(false);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void getArea() {
            // The callers decide when to fetch: no cached tree, or a cache older than today.
            String url = NetUrl.URL_SELECT_AREA;
            requestString(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jo = new JSONObject(s);
                        int msgCode = jo.getInt("code");
                        // 309 is the only code handled; any other code, or a parse error, leaves
                        // the existing region fields and cache unchanged.
                        if (msgCode == 309) {
                            JSONArray ja = jo.getJSONArray("resp");
                            List<String> oldProvinceList = mProvinceList;
                            parseAddr(ja);
                            // The cache and its timestamp are written only after a complete parse
                            // of the array from the server.
                            if (mProvinceList != oldProvinceList) {
                                Config.saveArea(TextbookQueryActivity.this, ja.toString());
                                Config.saveAreaUpdateTime(TextbookQueryActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The error message comes from Volley and may be null.
                    showToast(volleyError.getMessage());
                }
            }, 3000);
    }

    private void closeSelect(int id) {
        switch (id) {
            case R.id.atq_select_stage_layout:
                mStagePopWindow.dismiss();
                break;
            case R.id.atq_select_subject_layout:
                mSubjectPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void openSelect(int id) {
        switch (id) {
            case R.id.atq_select_stage_layout:
                openGradePopupWindow();
                break;
            case R.id.atq_select_subject_layout:
                openSubjectPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the stage popup once and gives it mStages as it was at that moment, then reuses it
     * on later opens. The empty check stops it from opening before requestGrade has filled
     * mStages.
     */
    private void openGradePopupWindow() {
        if (mStages.size() <= 0) {
            showToast("未获取到年级、学科信息");
            return;
        }

        if (mStagePopWindow == null) {
            mStagePopWindow = new TextPopupWindow(this);
            mStagePopWindow.setTexts(mStages);
            mStagePopWindow.setSelection(mSelectedStage);
            mStagePopWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String text) {
                    //需要重新设置科目数据
                    //获取选中的年级，获取改年级下对应的科目
                    if (mSelectedStage == position) {
                        return;
                    }
                    mSelectedStage = position;
                    mSelectedStageTV.setText(text);
                    // Keeps the current subject when the new stage also has it, at its index in
                    // the new list. Example: subject "英语" at index 1 under the old stage, new list
                    // [全部, 数学, 英语], so mSelectedSubject becomes 2. Otherwise it falls back to
                    // index 0, "全部".
                    ArrayList<String> subjects = mStageSubjectMap.get(text);
                    String curSubject = mSelectedSubjectTV.getText().toString();
                    int index = subjects.indexOf(curSubject);
                    if (index < 0) {
                        //如果设置过年级选项以后，当前科目未包含在新的年级数据中，则科目选项默认选择第一个
                        mSelectedSubject = 0;
                        // Every list built by requestGrade starts with "全部", so this is non-empty
                        // for any stage taken from mStages.
                        if (subjects.size() > 0) {
                            mSelectedSubjectTV.setText(subjects.get(mSelectedSubject));
                        } else {
                            mSelectedSubjectTV.setText("");
                        }
                    } else {
                        mSelectedSubject = index;
                    }

                    // Called after both labels are updated, because requestTextbookInfos reads the
                    // ids from the label text.
                    requestTextbookInfos();
                }
            });
        }
        mStagePopWindow.show(mSelectStageLayout);
    }

    /**
     * Creates the subject popup once, without texts. Its tag records which stage the loaded
     * subject list belongs to, so the list is reloaded only after the stage has changed.
     */
    private void openSubjectPopupWindow() {
        if (mStages.size() <= 0) {
            showToast("未获取到年级、学科信息");
            return;
        }

        if (mSubjectPopupWindow == null) {
            mSubjectPopupWindow = new TextPopupWindow(this);
            mSubjectPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String text) {
                    if (mSelectedSubject == position) {
                        return;
                    }
                    mSelectedSubject = position;
                    mSelectedSubjectTV.setText(text);
                    requestTextbookInfos();
                }
            });
        }

        Object tag = mSubjectPopupWindow.getTag();
        // Example: tag 0 and mSelectedStage now 1, so the popup is reloaded with the subject list
        // of mStages.get(1) and its selection set to mSelectedSubject.
        if (tag == null || (int)tag != mSelectedStage) {
            //tag 记录当前科目数据所属的年级，年级变化时重新设置科目数据
            mSubjectPopupWindow.setTag(mSelectedStage);
            String stageName = mStages.get(mSelectedStage);
            ArrayList<String> texts = mStageSubjectMap.get(stageName);
            mSubjectPopupWindow.setTexts(texts);
            mSubjectPopupWindow.setSelection(mSelectedSubject);
        }
        mSubjectPopupWindow.show(mSelectSubjectLayout);
    }

    //获取年级
    private void requestGrade() {
        showDefProgressDialog(R.string.tip_loading_data);
        String url = NetUrl.URL_GET_GRADE;
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                // The maps are cleared before parsing, so a failed or unsuccessful response leaves
                // no stage data, and the popups then refuse to open.
                mStageIdMap.clear();
                mStageSubjectMap.clear();
                mStages.clear();
                mSubjectIdMap.clear();

                try {
                    JSONObject jo = new JSONObject(s);
                    int msgCode = jo.getInt("msgCode");
                    if (msgCode == 302) {
                        JSONArray ja = jo.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            jo = ja.getJSONObject(i);
                            int stageId = jo.getInt("study_stage_id");
                            String stageName = jo.getString("study_stage_name");
                            int subjectid = jo.getInt("subject_id");
                            String subjectname = jo.getString("subject_name");

                            if (!mStages.contains(stageName)) {
                                mStages.add(stageName);
                                mStageIdMap.put(stageName, stageId);
                            }

                            // Subject ids are keyed by stage name + subject name, because one
                            // subject name can appear under several stages with different ids.
                            mSubjectIdMap.put(stageName + subjectname, subjectid);
                            ArrayList<String> subjects = mStageSubjectMap.get(stageName);
                            if (subjects == null) {
                                subjects = new ArrayList<String>();
                                subjects.add("全部");
                                mSubjectIdMap.put(stageName + "全部", 0);
                                mStageSubjectMap.put(stageName, subjects);
                            }
                            subjects.add(subjectname);
                            mSubjectIdMap.put(stageName + subjectname, subjectid);
                        }
                        // Resets the selection to the first stage and its "全部" entry and starts
                        // the first textbook query; the labels must be set first because that
                        // query reads them.
                        mSelectedStage = 0;
                        if (mStages.size() > 0) {
                            String selectedGradeName = mStages.get(mSelectedStage);
                            mSelectedStageTV.setText(selectedGradeName);
                            ArrayList<String> subjects = mStageSubjectMap.get(selectedGradeName);
                            mSelectedSubject = 0;
                            if (subjects.size() > 0) {
                                mSelectedSubjectTV.setText(subjects.get(mSelectedSubject));
                                requestTextbookInfos();
                            } else {
                                mSelectedSubjectTV.setText("");
                            }
                        } else {
                            mSelectedStageTV.setText("");
                        }
                    } else {
                        // The failure branch reads "msg", while requestTextbookInfos reads
                        // "message" for the same purpose.
                        String msg = jo.getString("msg");
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    //获取教材信息
    private void requestTextbookInfos() {
        String url = NetUrl.URL_GET_TEXTBOOK_INFO;
        String stage = mSelectedStageTV.getText().toString();
        int gradeId = mStageIdMap.get(stage);
        String subject = mSelectedSubjectTV.getText().toString();
        int subjectId = mSubjectIdMap.get(stage + subject);
        url = String.format(url, mDistrictId, String.valueOf(subjectId), String.valueOf(gradeId));
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();

                mTextbooks.clear();
                try {
                    JSONObject jo = new JSONObject(s);
                    int msgCode = jo.getInt("msgCode");
                    if (msgCode == 302) {
                        JSONArray ja = jo.getJSONArray("data");

                        for (int i = 0; i < ja.length(); i++) {
                            jo = ja.getJSONObject(i);

                            Textbook tb = new Textbook();
                            try {
                                tb.subject = jo.getString("subject_name");
                                // org.json's getString turns a JSON null into the text "null", so
                                // that value is also reduced to an empty string; a missing key
                                // falls to the catch.
                                if (TextUtils.isEmpty(tb.subject) || "null".equals(tb.subject)) {
                                    tb.subject = "";
                                }
                            } catch (Exception e) {
                                tb.subject = "";
                            }
                            try {
                                tb.versions_name = jo.getString("versions_name");
                                if (TextUtils.isEmpty(tb.versions_name) || "null".equals(tb.versions_name)) {
                                    tb.versions_name = "";
                                }
                            } catch (Exception e) {
                                tb.versions_name = "";
                            }
                            mTextbooks.add(tb);
                        }
                    } else {
                        String msg = jo.getString("message");
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after success, server error or parse failure alike, so the view always
                // matches mTextbooks: the list when it has rows, otherwise the empty view.
                mTextbookAdapter.notifyDataSetChanged();
                if (mTextbooks.size() > 0) {
                    mTextbookLV.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mTextbookLV.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());

                // A failed request empties the list, so the empty view is shown instead of the
                // previous query's results.
                mTextbooks.clear();
                mTextbookAdapter.notifyDataSetChanged();
                if (mTextbooks.size() > 0) {
                    mTextbookLV.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mTextbookLV.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows each Textbook as a publisher-version line and a subject line. getView is overridden,
     * so the -1 resource id passed to ArrayAdapter is never inflated.
     */
    class TextbookAdapter extends ArrayAdapter<Textbook> {
        public TextbookAdapter(Context context, List<Textbook> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; both text views are set on every call, so no old
            // text remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_textbook, null);
            }

            Textbook tb = getItem(position);
            TextView publishTV = ViewHolder.get(convertView, R.id.it_publish);
            // Repeats the empty and "null" check made when parsing, so a Textbook that was filled
            // in some other way also shows blank text instead of "null".
            if (TextUtils.isEmpty(tb.versions_name) || tb.versions_name.equals("null")) {
                publishTV.setText("");
            } else {
                publishTV.setText(tb.versions_name);
            }
            TextView subjectTV = ViewHolder.get(convertView, R.id.it_subject);
            if (TextUtils.isEmpty(tb.subject) || tb.subject.equals("null")) {
                subjectTV.setText("");
            } else {
                subjectTV.setText(tb.subject);
            }

            return convertView;
        }
    }
}
