/*
 * Shows a paged list of sold products filtered by a date range and a set of product ids, lets the
 * user search by serial number or name, and opens a warranty detail screen for a tapped row.
 * onCreate builds the views, takes the date range from the launching Intent or from defaults, then
 * requests the grade lookup and the first page. Scrolling to the bottom asks for the next page
 * until the server's page count is reached. mProducts backs the adapter, so adapter add and clear
 * calls and every lookup by row position read the same list. Results from the time picker, the
 * model picker and the detail screen update the filters or one row, and pressing back hands the
 * current date range to the caller.
 */
package com.dortevio.cd.sales.client2.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.base.BaseAnimationListener;
import com.dortevio.cd.sales.client2.gson.GGrade;
import com.dortevio.cd.sales.client2.gson.GSoldList;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.FitTextView;
import com.dortevio.cd.sales.client2.warranty.WarrantyDetailActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SoldActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Formats a {year, month, day} array as a zero-padded date for both the query string and the
     * labels, e.g. {2014, 3, 5} gives "2014-03-05".
     */
    private static final String DATE_FORMAT = "%d-%02d-%02d";
    private static final int REQ_SELECT_TIME = 1;
    private static final int REQ_SELECT_MODEL = 2;
    private static final int REQ_WARRANTY_DETAIL = 3;
    /**
     * The list carries a footer row after the data rows, so a click position below
     * mProducts.size() maps directly to an index in mProducts.
     */
    private ListView mListView;
    private SoldProductAdapter mAdapter;
    private ArrayList<GSoldList.SoldDetail> mProducts;
    private View mStatisticsMenuView;
    /**
     * Measured natural height of the footer; a top padding of minus this value hides the footer,
     * and a padding of 0 shows it.
     */
    private int mFooterViewHeight;
    private View mFooterView;
    private View mSearchBtn;
    private TextView mStartDateTV;
    private TextView mEndDateTV;
    private FitTextView mTotalCountTV;
    private EditText mSearchEt;
    /**
     * Each date array holds year, month (1 to 12) and day; initData may swap in the caller's
     * arrays, and setDateFromResult copies into them element by element.
     */
    private int[] mStartDateArray = new int[3];
    private int[] mEndDateArray = new int[3];

    /**
     * Product id filter sent as produce_ids; starts empty and is replaced as a whole by the model
     * picker's result.
     */
    private String mProductIds = "";
    /**
     * mCurrPage is the last page the server confirmed, and mTotalPage is the page count it
     * reported; both start at 1, so load-more stays off until a server response raises mTotalPage.
     */
    private int mCurrPage = 1;
    private int mTotalPage = 1;
    /**
     * Maps a grade name to its grade id as text; filled asynchronously by requestGradeData and
     * read when a row is opened.
     */
    private HashMap<String, String> mGradMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the adapter and views that initData's requests and
        // initListener's handlers use.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListener();
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mProducts directly because the only extra row is the footer,
                // which was added as not selectable and so never reaches this handler.
                GSoldList.SoldDetail detail = mProducts.get(position);

                Bundle bundle1 = new Bundle();
                bundle1.putString("produce_name", detail.produce_name);
                bundle1.putString("sn", detail.sn);
                bundle1.putString("guide_name", detail.true_name);
                bundle1.putString("guide_cellphone", detail.cellphone);
                bundle1.putString("create_time", detail.create_time);
                bundle1.putString("network_name", detail.network_name);
                bundle1.putString("customer_name", detail.customer_name);
                bundle1.putString("gradename", detail.gradename);
                bundle1.putString("customer_address", detail.customer_address);
                bundle1.putString("customer_telephone", detail.customer_telephone);
                bundle1.putString("sald_id", detail.id);
                bundle1.putString("yxb_flag", detail.yxb_flag);
                bundle1.putString("channelFlag", detail.channelFlag);
                // The row index travels as a string and comes back from the detail screen, where
                // setDateFromBundle parses it to update this same row.
                bundle1.putString("position", String.valueOf(position));
                bundle1.putInt("screenGuaranteeId",detail.screenGuaranteeId);
                bundle1.putInt("extendGuaranteeId",detail.extendGuaranteeId);
                String id1 = null;
                try {
                    // If the grade lookup has not arrived yet, or the name is unknown, the map
                    // returns null and the detail screen gets a null grade_id.
                    id1 = mGradMap.get(detail.gradename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle1.putString("grade_id", id1);

                Intent intent = new Intent(SoldActivity.this,WarrantyDetailActivity.class);
                intent.putExtra("data",bundle1);

                // The detail screen's RESULT_OK reply is handled under REQ_WARRANTY_DETAIL in
                // onActivityResult.
                startActivityForResult(intent,REQ_WARRANTY_DETAIL);
                SoldActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);

            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searChKey = mSearchEt.getText().toString().trim();

                // An empty or all-whitespace key only shows a toast and sends no request.
                if (searChKey.isEmpty()) {
                    showToast("请输入机身编号");
                } else {
                    //查询
                    GUser user = getGUser();

                    //判断是否以数字开头
                    String request;
                    // A key starting with a digit is sent as-is to the serial-number query; any
                    // other key is URL-encoded as UTF-8 and sent to the name query. For example
                    // "123ABC" uses URL_QUERY_SALE.
                    Pattern pattern = Pattern.compile("^[0-9].*");
                    Matcher matcher = pattern.matcher(searChKey);
                    if (!matcher.matches()) {
                        //不以数字开头,进名字查询
                        try {
                            searChKey = URLEncoder.encode(searChKey, "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        request = String.format(NetUrl.URL_QUERY_SALE_BY_NAME, user.userid, searChKey);
                    } else {
                        request = String.format(NetUrl.URL_QUERY_SALE, user.userid, searChKey);
                    }

                    //请求数据
                    showDefProgressDialog("正在查询...");
                    // The list is cleared and both page counters reset to 1; the search response
                    // never sets mTotalPage, so scrolling to the end of search results hides the
                    // footer and loads nothing more.
                    mProducts.clear();
                    mCurrPage = 1;
                    mTotalPage = 1;
                    requestString(request, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            dismissDefProgressDialog();
                            try {
                                // msgCode is read first from a plain JSONObject so that a non-302
                                // reply can show its message without being mapped onto GSoldList.
                                JSONObject jo = new JSONObject(s);
                                if (jo.getInt("msgCode") == 302) {
                                    Gson gson = new Gson();
                                    GSoldList soldData = gson.fromJson(s, GSoldList.class);
                                    if (soldData != null) {
                                        if (soldData.msgCode == 302) {
                                            // Search rows are appended one at a time to the
                                            // backing list; page fields in the reply are ignored.
                                            for (GSoldList.SoldDetail sd : soldData.data.keys) {
                                                mAdapter.add(sd);
                                            }
                                            mTotalCountTV.setText(String.valueOf(soldData.data.totalRecords));
                                        }
                                    } else {
                                        showToast(R.string.server_error);
                                    }
                                } else {
                                    // A non-302 reply shows the server's message and sets the
                                    // total to 0; the list stays empty because it was cleared
                                    // before the request.
                                    showToast(jo.getString("message"));
                                    mTotalCountTV.setText("0");
                                }
                            } catch (Exception e) {
                                // A parse failure only logs, and the list is left as it was when
                                // the request started.
                                e.printStackTrace();
                            } finally {
                                // Runs on every outcome, including parse exceptions, so the
                                // ListView always redraws after the list was cleared.
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network error the progress dialog is closed, the total is set
                            // to 0 and the cleared list is redrawn.
                            dismissDefProgressDialog();
                            showToast(volleyError.getMessage());
                            mTotalCountTV.setText(String.valueOf("0"));
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs only when scrolling stops with the last row visible; getCount includes the
                // footer, so this means the footer itself came into view, and the mLoadingMore
                // check keeps a second request from starting while one is pending.
                if (scrollState == SCROLL_STATE_IDLE && !mLoadingMore &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The footer is shown and scrolled to so that a load indicator is visible
                    // during the request.
                    mFooterView.setPadding(0, 0, 0, 0);
                    mListView.setSelection(mListView.getCount() - 1);
                    int nextPage = mCurrPage + 1;
                    // Example: with mCurrPage 3 and mTotalPage 3, nextPage is 4, so the footer is
                    // hidden again and no request is made.
                    if (nextPage > mTotalPage) {
                        mLoadingMore = false;
                        mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
                    } else {
                        mLoadingMore = true;
                        loadMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * True while a load-more request is in flight; set just before loadMoreData and cleared by
     * both of its listeners.
     */
    private boolean mLoadingMore = false;

    /**
     * Requests the page after mCurrPage with the same user, date range and product filter as
     * loadData, and appends the rows instead of replacing them.
     */
    private void loadMoreData() {
        int mPage = mCurrPage + 1;
        StringBuilder sb = new StringBuilder(NetUrl.URL_GET_SALE_LIST);
        GUser user = getGUser();
        sb.append("?userid=" + user.userid);
        sb.append("&pageNo=");
        sb.append(mPage);
        sb.append("&start_time=");
        sb.append(String.format(DATE_FORMAT, mStartDateArray[0], mStartDateArray[1], mStartDateArray[2]));
        sb.append("&end_time=");
        sb.append(String.format(DATE_FORMAT, mEndDateArray[0], mEndDateArray[1], mEndDateArray[2]));
        sb.append("&produce_ids=" + mProductIds);
        requestString(sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                GSoldList soldData = parseData(s);
                // mCurrPage and mTotalPage come from the server's reply, not from the requested
                // number, so the next scroll asks for the page after the one the server returned.
                if (soldData != null) {
                    if (soldData.msgCode == 302) {
                        mTotalPage = soldData.data.totalPage;
                        mCurrPage = soldData.data.pageNo;
                        mAdapter.addAll(soldData.data.keys);
                        mTotalCountTV.setText(String.valueOf(soldData.data.totalRecords));
                    }
                } else {
                    // A null parse result only shows a toast; the flag below is still cleared so
                    // that later scrolls can retry.
                    showToast(R.string.server_error);
                }
                mAdapter.notifyDataSetChanged();
                mLoadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                // On a network error the total label is set to 0 even though the rows already
                // loaded stay in the list.
                mTotalCountTV.setText("0");
                mAdapter.notifyDataSetChanged();
                mLoadingMore = false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_sold);
        setTopBarView(true, null, "已售产品", R.drawable.btn_screening_selector, this);
        // The ListView sits inside the as_sold_list layout, so it is looked up through that
        // container.
        mListView = (ListView) findViewById(R.id.as_sold_list).findViewById(R.id.lv);

        setEmptyView(mListView);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.lv_footer, null);
        // A measure spec of 0 is UNSPECIFIED, so the measured height is the footer's natural
        // height, which the negative padding then hides.
        mFooterView.measure(0, 0);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        // The footer is added as not selectable and before setAdapter, so it never reaches the
        // item click handler.
        mListView.addFooterView(mFooterView, null, false);

        mProducts = new ArrayList<GSoldList.SoldDetail>();
        // The resource id -1 is never used because getView inflates item_sold itself; the adapter
        // works on mProducts itself, so its add, addAll and clear change the list that the
        // handlers read by position.
        mAdapter = new SoldProductAdapter(this, -1, mProducts);
        mListView.setAdapter(mAdapter);

        mStartDateTV = (TextView) findViewById(R.id.as_start_time_tv);
        mEndDateTV = (TextView) findViewById(R.id.as_end_time_tv);
        mTotalCountTV = (FitTextView) findViewById(R.id.as_total_tv);
        mSearchBtn = findViewById(R.id.as_search_iv);
        mSearchEt = (EditText) findViewById(R.id.as_search_et);

        View editBtn = findViewById(R.id.as_time_edit_btn);
        editBtn.setOnClickListener(this);

    }

    /**
     * Uses the caller's date arrays when present, otherwise a fixed start date and today as the
     * end date, then shows them and sends the grade and first-page requests.
     */
    private void initData() {
        Intent intent = getIntent();

        int[] startDate = intent.getIntArrayExtra("start_date");
        int[] endDate = intent.getIntArrayExtra("end_date");

        if (startDate == null) {
            mStartDateArray[0] = 2014;
            mStartDateArray[1] = 12;
            mStartDateArray[2] = 18;
        } else {
            // The caller's array is kept by reference, so later element writes in
            // setDateFromResult also change the caller's array.
            mStartDateArray = startDate;
        }
        if (endDate == null) {
            Calendar calendar = Calendar.getInstance();
            mEndDateArray[0] = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to match the 1 to 12 month that
            // DATE_FORMAT and the picker use.
            mEndDateArray[1] = calendar.get(Calendar.MONTH) + 1;
            mEndDateArray[2] = calendar.get(Calendar.DATE);
        } else {
            mEndDateArray = endDate;
        }
        setViewDate();
        //请求数据
        requestGradeData();
        loadData();

    }

    /**
     * Loads the page in mCurrPage, normally 1 after a filter change, and replaces the whole list
     * with it.
     */
    private void loadData() {
        StringBuilder sb = new StringBuilder(NetUrl.URL_GET_SALE_LIST);
        GUser user = getGUser();
        sb.append("?userid=" + user.userid);
        sb.append("&pageNo=");
        sb.append(mCurrPage);
        sb.append("&start_time=");
        sb.append(String.format(DATE_FORMAT, mStartDateArray[0], mStartDateArray[1], mStartDateArray[2]));
        sb.append("&end_time=");
        sb.append(String.format(DATE_FORMAT, mEndDateArray[0], mEndDateArray[1], mEndDateArray[2]));
        sb.append("&produce_ids=" + mProductIds);
        showDefProgressDialog(R.string.tip_loading_data);
        // The list is emptied before the reply arrives, so a failed request leaves an empty list
        // and a total of 0.
        mAdapter.clear();
        requestString(sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                GSoldList soldData = parseData(s);
                if (soldData != null) {
                    // Only a 302 reply fills the list and updates the page counters; any other
                    // code shows the server's message and leaves the counters as they were.
                    if (soldData.msgCode == 302) {
                        mTotalPage = soldData.data.totalPage;
                        mCurrPage = soldData.data.pageNo;
                        mAdapter.addAll(soldData.data.keys);
                        mTotalCountTV.setText(String.valueOf(soldData.data.totalRecords));
                    } else {
                        mTotalCountTV.setText("0");
                        showToast(soldData.message);
                    }
                } else {
                    showToast(R.string.server_error);
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
                mTotalCountTV.setText("0");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps the whole reply onto GSoldList; the callers treat a null result as a server error.
     */
    private GSoldList parseData(String data) {
        Gson gson = new Gson();
        return gson.fromJson(data, GSoldList.class);
    }

    /**
     * The top-bar right button was registered with this listener in initViews, as was
     * as_time_edit_btn; each opens a picker whose result comes back in onActivityResult.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btb_top_right_btn:
                Intent intent = new Intent(this, ModelSelectActivity.class);
                // The current filter is passed in so that the picker can show it; its reply
                // replaces mProductIds as a whole.
                intent.putExtra("models", mProductIds);
                startActivityForResult(intent, REQ_SELECT_MODEL);

                break;
            case R.id.as_time_edit_btn:
                Intent intent1 = new Intent(this, TimeSelectActivity.class);
                intent1.putExtra("start_date", mStartDateArray);
                intent1.putExtra("end_date", mEndDateArray);
                startActivityForResult(intent1, REQ_SELECT_TIME);
                break;
        }
    }

    /**
     * Inflates the menu on first use, then slides it in, or slides it out and hides it only when
     * the exit animation ends, so the view stays visible while it animates away.
     */
    private void showMenu(boolean isShow) {
        if (mStatisticsMenuView == null) {
            initMenu();
        }
        if (isShow) {
            mStatisticsMenuView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
            mStatisticsMenuView.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
            animation.setAnimationListener(new BaseAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mStatisticsMenuView.setVisibility(View.GONE);
                }
            });
            mStatisticsMenuView.startAnimation(animation);
        }
    }

    /**
     * The ViewStub can be inflated only once, which is why showMenu calls this only while
     * mStatisticsMenuView is null.
     */
    private void initMenu() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.as_menu_vs);
        mStatisticsMenuView = viewStub.inflate();

        View timeSelectBtn = mStatisticsMenuView.findViewById(R.id.ms_select_time_btn);
        timeSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("start_date", mStartDateArray);
                intent.putExtra("end_date", mEndDateArray);
                intent.setClass(SoldActivity.this, TimeSelectActivity.class);
                startActivityForResult(intent, REQ_SELECT_TIME);

            }
        });

        View modeSelectBtn = mStatisticsMenuView.findViewById(R.id.ms_select_model_btn);
        modeSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SoldActivity.this, ModelSelectActivity.class);
                // The model button in this menu uses startActivity, so no result comes back to
                // onActivityResult.
                startActivity(intent);

            }
        });
    }

    /**
     * A result with any resultCode other than RESULT_OK is ignored for all three requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQ_SELECT_MODEL:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String models = data.getStringExtra("models");
                        // A new product filter starts again from page 1 and replaces the list.
                        mProductIds = models;
                        mCurrPage = 1;
                        loadData();
                    }
                }
                break;
            case REQ_WARRANTY_DETAIL:
                if (resultCode == RESULT_OK) {
                    //更新数据
                    Bundle bundle = data.getBundleExtra("data");

                    // The detail screen returns the row's position and its edited customer and
                    // grade fields, which are written into that row before the redraw.
                    setDateFromBundle(bundle);

                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REQ_SELECT_TIME:
                if (resultCode == RESULT_OK) {
                    setDateFromResult(data);
                }
                break;
        }
    }

    /**
     * Copies the picked dates into the existing arrays, then refreshes the labels and reloads from
     * page 1; each returned array needs at least three elements.
     */
    private void setDateFromResult(Intent data) {
        if (data != null) {
            int[] start_dates = data.getIntArrayExtra("start_date");
            int[] end_dates = data.getIntArrayExtra("end_date");
            mStartDateArray[0] = start_dates[0];
            mStartDateArray[1] = start_dates[1];
            mStartDateArray[2] = start_dates[2];
            mEndDateArray[0] = end_dates[0];
            mEndDateArray[1] = end_dates[1];
            mEndDateArray[2] = end_dates[2];
            setViewDate();
            mCurrPage = 1;
            loadData();
        }
    }

    /**
     * Both labels use DATE_FORMAT, so they match the dates sent as start_time and end_time.
     */
    private void setViewDate() {
        String startTime = String.format(DATE_FORMAT, mStartDateArray[0], mStartDateArray[1], mStartDateArray[2]);
        String endTime = String.format(DATE_FORMAT, mEndDateArray[0], mEndDateArray[1], mEndDateArray[2]);
        mStartDateTV.setText("起：" + startTime);
        mEndDateTV.setText("止：" + endTime);
    }

    /**
     * Back always returns RESULT_OK with the current date range, so the calling screen gets any
     * range picked here.
     */
    @Override
    public void onBackPressed() {
        //拼装数据
        Intent intent = new Intent();
        intent.putExtra("start_date", mStartDateArray);
        intent.putExtra("end_date", mEndDateArray);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 请求年级数据
     */
    private void requestGradeData() {
        // Each grade in a 302 reply becomes a name to id entry in mGradMap; a later grade with the
        // same name overwrites an earlier one.
        requestString(NetUrl.URL_SELECT_GRADE, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject js = new JSONObject(s);
                    int msgCode = js.getInt("msgCode");
                    if (msgCode == 302) {
                        Gson gson = new Gson();
                        // Only the data field is mapped, as a list of GGrade, through a TypeToken
                        // so that Gson keeps the element type.
                        ArrayList<GGrade> data = gson.fromJson(js.getString("data"), new TypeToken<ArrayList<GGrade>>() {
                        }.getType());
                        for (GGrade grade : data) {
                            mGradMap.put(grade.gradeName, String.valueOf(grade.gradeId));
                        }
                    } else {
                        showToast(js.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
            }
        });
    }

    /**
     * Returns true when a bundle was given and its row was updated, false for a null bundle; the
     * index is the position string that the click handler put in.
     */
    private boolean setDateFromBundle(Bundle data) {
        //修改数据
        if (data != null) {
            int index = Integer.parseInt(data.getString("position"));
            String customer_name = data.getString("customer_name");
            String gradename = data.getString("gradename");
            String customer_address = data.getString("customer_address");
            String customer_telephone = data.getString("customer_telephone");
            // The fields are written onto the object held in the list, so the caller's
            // notifyDataSetChanged is enough to show the new values.
            mAdapter.getItem(index).customer_name = customer_name;
            mAdapter.getItem(index).customer_telephone = customer_telephone;
            mAdapter.getItem(index).customer_address = customer_address;
            mAdapter.getItem(index).gradename = gradename;
            return true;
        }
        return false;
    }

    /**
     * 设置空视图
     */
    private void setEmptyView(ListView emptyView) {
        // The empty-state TextView is set only once, and it is shown by the ListView whenever the
        // adapter has no rows.
        if (emptyView.getEmptyView() == null) {
            TextView view = (TextView) findViewById(R.id.lv_empty_view);
            view.setText("无数据");

            emptyView.setEmptyView(view);
        }
    }

    /**
     * Binds each SoldDetail to an item_sold row and disables rows whose status is "2".
     */
    class SoldProductAdapter extends ArrayAdapter<GSoldList.SoldDetail> {

        public SoldProductAdapter(Context context, int resource, List<GSoldList.SoldDetail> objects) {
            super(context, resource, objects);
            
        }

        /**
         * Reuses convertView when given and fills each field on every call, so recycled rows never
         * keep text from an earlier item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sold, null);
            }
            GSoldList.SoldDetail item = mProducts.get(position);
            // A field that is empty or the literal text "null" is shown as an empty string.
            if (!TextUtils.isEmpty(item.produce_name) && !item.produce_name.equals("null"))
                ((TextView) ViewHolder.get(convertView, R.id.is_product_type_tv)).setText(item.produce_name);
            else
                ((TextView) ViewHolder.get(convertView, R.id.is_product_type_tv)).setText("");
            if (!TextUtils.isEmpty(item.customer_name) && !item.customer_name.equals("null"))
                ((TextView) ViewHolder.get(convertView, R.id.is_username_tv)).setText(item.customer_name);
            else
                ((TextView) ViewHolder.get(convertView, R.id.is_username_tv)).setText("");
            if (!TextUtils.isEmpty(item.sn) && !item.sn.equals("null"))
                ((TextView) ViewHolder.get(convertView, R.id.is_product_number_tv)).setText(item.sn);
            else
                ((TextView) ViewHolder.get(convertView, R.id.is_product_number_tv)).setText("");
            // Only the first 19 characters of create_time are shown, the length of a "yyyy-MM-dd
            // HH:mm:ss" timestamp, which drops any fraction after the seconds.
            if (!TextUtils.isEmpty(item.create_time) && !item.create_time.equals("null"))
                ((TextView) ViewHolder.get(convertView, R.id.is_time_tv)).setText(item.create_time.substring(0, 19));
            else
                ((TextView) ViewHolder.get(convertView, R.id.is_time_tv)).setText("");
            // A status of "2" shows the is_refoudn_iv marker and disables the row layout; any
            // other status hides the marker and enables the row, so recycled views are reset.
            if (!TextUtils.isEmpty(item.status) && item.status.equals("2")) {
                ViewHolder.get(convertView, R.id.is_refoudn_iv).setVisibility(View.VISIBLE);
                ViewHolder.get(convertView, R.id.is_root_ly).setEnabled(false);
            } else {
                ViewHolder.get(convertView, R.id.is_refoudn_iv).setVisibility(View.GONE);
                ViewHolder.get(convertView, R.id.is_root_ly).setEnabled(true);
            }

            return convertView;
        }

        /**
         * Returning false for status "2" keeps the ListView from sending clicks on those rows to
         * the item click handler.
         */
        @Override
        public boolean isEnabled(int position) {
            GSoldList.SoldDetail item = mProducts.get(position);
            if (!TextUtils.isEmpty(item.status) && item.status.equals("2"))
                return false;
            else
                return true;
        }
    }
}
