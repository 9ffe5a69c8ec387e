/*
 * Shows sold devices for the current user in a two-page ViewPager: page 0 lists records requested
 * with yxb_flag 0 (unauthorized) and page 1 lists those with yxb_flag 1 (authorized), each in its
 * own ListView and ArrayAdapter. requestData loads the first 20 rows of a tab and records the page
 * counts, and requestMoreData appends later pages when the user scrolls onto a hidden footer row.
 * Per-tab flags (GotData, LoadingMore) and page counters are shared by the pager, scroll, search
 * and network callbacks, so a tab is requested once on first view and only one load-more runs at a
 * time. The search button replaces the visible tab's rows with server matches, and tapping a row
 * opens AuthorizationDetailActivity, whose RESULT_OK clears both lists and reloads page 1 of each.
 */
package com.dortevio.cd.sales.client2.authorization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GSoldList;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.ViewpagerIndicator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AuthorizationListActivity extends BaseActivity {
    /**
     * 请求白板授权详情页标志
     */
    private static final int REQ_AUTH_DETIAL = 0;

    private static final int GET_AUTHED = 0;
    private static final int GET_UNAUTHED = 1;

    private EditText mSearchEt;//输入机身编号

    /**
     * Page order in this list is the pager index: index 0 is the unauthorized list and index 1 the
     * authorized list, matching the yxb_flag values and the tab titles.
     */
    private List<View> mViewList;
    private ViewPager mViewPager;
    private View mUncheckedView;
    private View mCheckedView;
    private ListView mUncheckedListView;
    private ListView mCheckedListView;
    private AuthrizationCheckAdapter mUncheckedAdapter;
    private AuthrizationCheckAdapter mCheckedAdapter;
    private List<GSoldList.SoldDetail> mUncheckedArrayList;
    private List<GSoldList.SoldDetail> mCheckedArrayList;
    /**
     * Footers stay attached to their lists but are hidden with a negative top padding equal to
     * their height, and revealed by setting that padding to zero during a load-more.
     */
    private View mUncheckedFooterView;
    private View mCheckedFooterView;
    /**
     * Set true when a load-more starts and cleared by each handled outcome, so repeated scroll
     * events cannot send a second request for the same tab while one is pending.
     */
    private boolean mLoadingMoreUnchecked;
    private boolean mLoadingMoreChecked;
    /**
     * Both footers are inflated from the same layout, so this one height is used to hide either of
     * them.
     */
    private int mFooterViewHeight;

    /**
     * Totals come from the first-page response. Current pages are advanced before a load-more
     * request and stepped back on a network error; a search sets current equal to total so
     * scrolling reports that no more data exists.
     */
    private int mTotalUncheckedPage;
    private int mTotalCheckedPage;
    private int mCurrUncheckedPage;
    private int mCurrCheckedPage;

    /**
     * Set true before a first-page request is sent so reselecting the tab while it is in flight
     * does not send another; clearGotData resets it on failure so the next selection retries.
     */
    private boolean mUncheckedGotData;
    private boolean mCheckedGotData;

    /**
     * Turns message codes into first-page requests; returning false lets the Handler's own
     * handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_AUTHED:
                    requestData(1);//加载已授权
                    break;
                case GET_UNAUTHED:
                    requestData(0);//加载未授权
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_list);
        setTopBarView(true, null, "白板授权", null, null);

        // initView must run first, because initData and initListener both use the list views and
        // adapters it creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mSearchEt = (EditText) findViewById(R.id.aal_search_et);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both pages inflate the same layout, and each ListView is found inside its own inflated
        // root, so the two lists are separate instances.
        mUncheckedView = inflater.inflate(R.layout.lv, null);
        mUncheckedListView = (ListView) mUncheckedView.findViewById(R.id.lv);

        mCheckedView = inflater.inflate(R.layout.lv, null);
        mCheckedListView = (ListView) mCheckedView.findViewById(R.id.lv);

        //设置底部加载更多的view
        mUncheckedFooterView = inflater.inflate(R.layout.lv_footer, null);
        // measure(0, 0) passes an unspecified spec, so the footer reports its natural height,
        // which is then used as the negative padding that hides it.
        mUncheckedFooterView.measure(0, 0);
        mFooterViewHeight = mUncheckedFooterView.getMeasuredHeight();
        mUncheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        // The footer is counted by the ListView but not by the adapter, which is why the click
        // handlers ignore positions at or beyond the adapter count.
        mUncheckedListView.addFooterView(mUncheckedFooterView);

        mCheckedFooterView = inflater.inflate(R.layout.lv_footer, null);
        mCheckedFooterView.measure(0, 0);
        mFooterViewHeight = mCheckedFooterView.getMeasuredHeight();
        mCheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        mCheckedListView.addFooterView(mCheckedFooterView);

        mViewList = new ArrayList<>();
        mViewList.add(mUncheckedView);
        mViewList.add(mCheckedView);
        CustomPagerAdapter adapter = new CustomPagerAdapter(mViewList);
        mViewPager = (ViewPager) findViewById(R.id.author_check_viewpager);
        mViewPager.setAdapter(adapter);
        ViewpagerIndicator mIndicator = (ViewpagerIndicator) findViewById(R.id.author_check_indicator);
        // The indicator starts on page 0, and its titles are added in the same order as mViewList.
        mIndicator.setViewPager(mViewPager, 0);
        List<String> titles = new ArrayList<>();
        titles.add("未授权");
        titles.add("已授权");
        mIndicator.setTabItemTitles(titles);

        mUncheckedArrayList = new ArrayList<>();
        mCheckedArrayList = new ArrayList<>();
        // ArrayAdapter uses the given list as its backing store, so add, addAll and clear on an
        // adapter change the matching member list. The resource id -1 is never inflated because
        // getView supplies its own layout.
        mUncheckedAdapter = new AuthrizationCheckAdapter(getApplicationContext(), -1, mUncheckedArrayList);
        mCheckedAdapter = new AuthrizationCheckAdapter(getApplicationContext(), -1, mCheckedArrayList);
        mUncheckedListView.setAdapter(mUncheckedAdapter);
        mCheckedListView.setAdapter(mCheckedAdapter);
    }

    private void initData() {
        Debug.log();
        // Only the unauthorized tab is loaded up front; the authorized tab is loaded the first
        // time onPageSelected reports page 1.
        requestData(0);//默认加载未授权
    }

    private void initListener() {

        mCheckedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the adapter count is the footer row, so there is no record to
                // open.
                if (position >= mCheckedAdapter.getCount()) {
                    return;
                }
                GSoldList.SoldDetail saleDetail = mCheckedAdapter.getItem(position);
                // The tapped record's fields are copied as strings into a Bundle sent as the
                // "data" extra, with the list position also sent as a string.
                Bundle bundle = new Bundle();
                bundle.putString("produce_name", saleDetail.produce_name);
                bundle.putString("sn", saleDetail.sn);
                bundle.putString("guide_name", saleDetail.true_name);
                bundle.putString("guide_cellphone", saleDetail.cellphone);
                bundle.putString("create_time", saleDetail.create_time);
                bundle.putString("network_name", saleDetail.network_name);
                bundle.putString("customer_name", saleDetail.customer_name);
                bundle.putString("gradename", saleDetail.gradename);
                bundle.putString("customer_address", saleDetail.customer_address);
                bundle.putString("customer_telephone", saleDetail.customer_telephone);
                bundle.putString("sale_id", saleDetail.id);
                bundle.putString("yxb_flag", saleDetail.yxb_flag);
                bundle.putString("position", String.valueOf(position));
                bundle.putString("machine_no", saleDetail.machine_no);
                Intent intent = new Intent(AuthorizationListActivity.this, AuthorizationDetailActivity.class);
                intent.putExtra("data", bundle);
                // The outcome is handled in onActivityResult, which reloads both tabs on
                // RESULT_OK.
                startActivityForResult(intent, REQ_AUTH_DETIAL);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
        mUncheckedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same footer guard as the authorized list.
                if (position >= mUncheckedAdapter.getCount()) {
                    return;
                }
                GSoldList.SoldDetail saleDetail = mUncheckedAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("produce_name", saleDetail.produce_name);
                bundle.putString("sn", saleDetail.sn);
                bundle.putString("guide_name", saleDetail.true_name);
                bundle.putString("guide_cellphone", saleDetail.cellphone);
                bundle.putString("create_time", saleDetail.create_time);
                bundle.putString("network_name", saleDetail.network_name);
                bundle.putString("customer_name", saleDetail.customer_name);
                bundle.putString("gradename", saleDetail.gradename);
                bundle.putString("customer_address", saleDetail.customer_address);
                bundle.putString("customer_telephone", saleDetail.customer_telephone);
                bundle.putString("sale_id", saleDetail.id);
                bundle.putString("yxb_flag", saleDetail.yxb_flag);
                bundle.putString("position", String.valueOf(position));
                bundle.putString("machine_no", saleDetail.machine_no);
                Intent intent = new Intent(AuthorizationListActivity.this, AuthorizationDetailActivity.class);
                intent.putExtra("data", bundle);
                startActivityForResult(intent, REQ_AUTH_DETIAL);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
        // Runs once after the first layout pass and then unregisters itself, so the empty view is
        // attached a single time.
        mCheckedListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setEmptyView(mCheckedListView);
                mCheckedListView.removeOnLayoutChangeListener(this);
            }
        });
        mUncheckedListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setEmptyView(mUncheckedListView);
                mUncheckedListView.removeOnLayoutChangeListener(this);
            }
        });
        // Loads a tab lazily when it is shown. Example: after start the unauthorized flag is
        // already true, so swiping to page 1 finds the authorized flag false and calls
        // requestData(1); swiping back sends nothing.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if (!mUncheckedGotData) {
                            requestData(0);
                        }
                        break;
                    case 1:
                        if (!mCheckedGotData) {
                            requestData(1);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Starts a load-more when scrolling stops or flings, no load is pending, and the last
        // visible row is the final ListView row, which is the footer. Example: 20 records plus the
        // footer give a count of 21, so this fires when position 20 is visible. The footer is
        // shown and scrolled into view before the flag is set and the request is sent.
        mUncheckedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //scrollState = SCROLL_STATE_IDLE ，是当屏幕停止滚动时
                //scrollState = SCROLL_STATE_TOUCH_SCROLL ，是当用户手指按在屏幕上滑动时
                //scrollState = SCROLL_STATE_FLING ，是当用户抬起手指后屏幕产生惯性滑动时
                if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && !mLoadingMoreUnchecked
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    mUncheckedFooterView.setPadding(0, 0, 0, 0);
                    mUncheckedListView.setSelection(mUncheckedListView.getCount() - 1);
                    mLoadingMoreUnchecked = true;
                    requestMoreData(0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        mCheckedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same trigger as the unauthorized list, using the authorized footer, flag and
                // page counter.
                if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !mLoadingMoreChecked) {
                    mCheckedFooterView.setPadding(0, 0, 0, 0);
                    mCheckedListView.setSelection(mCheckedListView.getCount() - 1);
                    mLoadingMoreChecked = true;
                    requestMoreData(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        findViewById(R.id.aal_search_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key is trimmed first, so input made only of spaces counts as empty and sends
                // no request.
                String searChKey = mSearchEt.getText().toString().trim();
                if (searChKey.isEmpty()) {
                    showToast("请输入机身编号");
                    return;
                }
                String url;
                GUser user = getGUser();
                // matches() needs the whole key to fit the pattern, so a key whose first character
                // is a digit goes to the serial-number URL unencoded; any other key is URL-encoded
                // as UTF-8 and sent to the by-name URL. If encoding throws, the raw key is used.
                // Both format strings take the user id and then the key.
                Pattern p = Pattern.compile("^[0-9].*");
                Matcher m = p.matcher(searChKey);
                //以数字开头按机身编号查询，否则按名称查询
                if (!m.matches()) {
                    try {
                        searChKey = URLEncoder.encode(searChKey, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    url = String.format(NetUrl.URL_QUERY_SALE_BY_NAME, user.userid, searChKey);
                } else {
                    url = String.format(NetUrl.URL_QUERY_SALE, user.userid, searChKey);
                }
                // The dialog is shown before the request and dismissed first in both callbacks.
                showDefProgressDialog("正在查询...");
                requestString(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDefProgressDialog();
                        try {
                            // The body is read twice: as a JSONObject to check msgCode and read
                            // the message on failure, then by Gson into GSoldList for the rows.
                            JSONObject jo = new JSONObject(response);
                            if (jo.getInt("msgCode") == 302) {
                                Gson gson = new Gson();
                                GSoldList soldData = gson.fromJson(response, GSoldList.class);
                                if (soldData != null) {
                                    if (soldData.msgCode == 302) {
                                        // The results replace the visible tab's rows and are
                                        // filtered by yxb_flag, keeping "0" rows on page 0 and "1"
                                        // rows on page 1. Setting the current page to the total
                                        // makes the next scroll report no more data instead of
                                        // appending server pages to the search results. Example:
                                        // total 5 becomes current 5, the next scroll asks for page
                                        // 6, which is greater than 5.
                                        if (mViewPager.getCurrentItem() == 0) {
                                            mUncheckedAdapter.clear();
                                            mCurrUncheckedPage = mTotalUncheckedPage;
                                            for (GSoldList.SoldDetail sd : soldData.data.keys) {
                                                if (!TextUtils.isEmpty(sd.yxb_flag) && sd.yxb_flag.equals("0")) {
                                                    mUncheckedAdapter.add(sd);
                                                }
                                            }
                                        } else if (mViewPager.getCurrentItem() == 1) {
                                            mCheckedAdapter.clear();
                                            mCurrCheckedPage = mTotalCheckedPage;
                                            for (GSoldList.SoldDetail sd : soldData.data.keys) {
                                                if (!TextUtils.isEmpty(sd.yxb_flag) && sd.yxb_flag.equals("1")) {
                                                    mCheckedAdapter.add(sd);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    showToast(R.string.server_error);
                                }
                            } else {
                                // Any other msgCode shows the server message and empties the
                                // visible tab.
                                showToast(jo.getString("message"));
                                if (mViewPager.getCurrentItem() == 0) {
                                    mUncheckedAdapter.clear();
                                } else if (mViewPager.getCurrentItem() == 1) {
                                    mCheckedAdapter.clear();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDefProgressDialog();
                        showToast(error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * 请求第一页数据
     *
     * @param yxb_flag 0:未授权; 1:已授权
     */
    private void requestData(final int yxb_flag) {
        // Always asks for page 1 with 20 rows, building the query string by concatenation. The
        // flag is set before the asynchronous call so concurrent tab selections see the tab as
        // loading.
        Long userId = getGUser().userid;
        String url = NetUrl.URL_GET_SALE_LIST + "?userid=" + userId + "&pageNo=1&pageSize=20&yxb_flag=" + yxb_flag;
        if (yxb_flag == 0) {
            mUncheckedGotData = true;
        } else {
            mCheckedGotData = true;
        }
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                // A null parse result is reported as a server error and lets the tab retry on its
                // next selection.
                GSoldList soldData = gson.fromJson(response, GSoldList.class);
                if (soldData != null) {
                    // Only msgCode 302 is handled as success. Any other code clears the GotData
                    // flag, so the tab requests its first page again the next time it is
                    // selected.
                    if (soldData.msgCode == 302) {
                        if (yxb_flag == 0) {
                            mUncheckedGotData = true;
                            // Example: totalPage 3 and pageNo 1 let two more scrolls load pages 2
                            // and 3. The rows are appended, not replaced, so a refresh must clear
                            // the adapter first, as onActivityResult does.
                            mTotalUncheckedPage = soldData.data.totalPage;//总的页数
                            mCurrUncheckedPage = soldData.data.pageNo;//当前页数
                            mUncheckedAdapter.addAll(soldData.data.keys);
                        } else if (yxb_flag == 1) {
                            mCheckedGotData = true;
                            mTotalCheckedPage = soldData.data.totalPage;
                            mCurrCheckedPage = soldData.data.pageNo;
                            mCheckedAdapter.addAll(soldData.data.keys);
                        }
                    } else {
                        clearGotData(yxb_flag);
                    }
                } else {
                    showToast(R.string.server_error);
                    clearGotData(yxb_flag);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
                clearGotData(yxb_flag);
            }
        });
    }

    /**
     * 加载更多数据
     *
     * @param yxb_flag 0:未授权; 1:已授权
     */
    private void requestMoreData(final int yxb_flag) {
        Long userid = getGUser().userid;
        // The counter is pre-incremented so the request asks for the next page. Example: current 1
        // of total 3 requests page 2; at current 3 the next call makes it 4, which is greater than
        // 3, so the footer is hidden and no request is sent.
        int temp_currpage = 0;

        if (yxb_flag == 0) {//未授权
            temp_currpage = ++mCurrUncheckedPage;
            if (temp_currpage > mTotalUncheckedPage) {
                showToast("没有更多数据了！");
                mUncheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
                mLoadingMoreUnchecked = false;
                return;
            }
        } else {//已授权
            temp_currpage = ++mCurrCheckedPage;
            if (temp_currpage > mTotalCheckedPage) {
                showToast("没有更多数据了！");
                mCheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
                mLoadingMoreChecked = false;
                return;
            }
        }
        // Same URL shape as requestData, but with the computed page number.
        requestString(NetUrl.URL_GET_SALE_LIST + "?userid=" + userid +
                        "&pageNo=" + temp_currpage + "&pageSize=20&yxb_flag=" + yxb_flag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the raw response body at info level.
                        Log.i("haha", "result:" + response);
                        Gson gson = new Gson();
                        GSoldList soldData = gson.fromJson(response, GSoldList.class);
                        if (soldData != null) {
                            // On success the rows are appended below the existing ones and the
                            // footer is hidden again, ending this load-more.
                            if (soldData.msgCode == 302) {
                                if (yxb_flag == 0) {
                                    mUncheckedGotData = true;
                                    mUncheckedAdapter.addAll(soldData.data.keys);//添加
                                    mLoadingMoreUnchecked = false;
                                    mUncheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
                                } else if (yxb_flag == 1) {
                                    mCheckedGotData = true;
                                    mCheckedAdapter.addAll(soldData.data.keys);
                                    mLoadingMoreChecked = false;
                                    mCheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
                                }

                            } else {
                                // The page counter stays at the page just requested, and only the
                                // loading state and footer are reset.
                                stopLoadingMore(yxb_flag);
                            }
                        } else {
                            showToast(R.string.server_error);
                            stopLoadingMore(yxb_flag);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
                if (yxb_flag == 0) {
                    // Stepping the counter back makes the next scroll request the same page again.
                    // Example: current 2 was raised to 3, the request failed, and it returns to 2,
                    // so the retry asks for page 3.
                    mCurrUncheckedPage--;
                    mLoadingMoreUnchecked = false;
                    mUncheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
                } else {
                    mCurrCheckedPage--;
                    mLoadingMoreChecked = false;
                    mCheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
                }
            }
        });
    }

    private void clearGotData(int yxb_flag) {
        // Any value other than 0 is treated as the authorized tab.
        if (yxb_flag == 0) {
            mUncheckedGotData = false;
        } else {
            mCheckedGotData = false;
        }
    }

    /**
     * Ends a load-more without changing page counters or rows.
     */
    private void stopLoadingMore(int yxb_flag) {
        if (yxb_flag == 0) {
            mLoadingMoreUnchecked = false;
            mUncheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        } else {
            mLoadingMoreChecked = false;
            mCheckedFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        }
    }

    /**
     * 设置ListView的空数据时的背景view
     */
    private void setEmptyView(ListView viewByid) {
        // The empty TextView is looked up in the activity layout, and the null check keeps a list
        // that already has one unchanged.
        if (viewByid.getEmptyView() == null) {
            TextView emptyView = (TextView) findViewById(R.id.lv_empty_view);
            emptyView.setText("无数据");
            viewByid.setEmptyView(emptyView);
        }
    }

    //详情页返回后，跳转到pager_index指定的页并重新加载数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only RESULT_OK triggers the refresh, and both adapters are
        // cleared before reloading because requestData appends.
        if (resultCode == RESULT_OK) {
            mUncheckedAdapter.clear();
            mCheckedAdapter.clear();

            try {
                // A missing extra gives 0, and any non-zero value selects the authorized branch.
                int index_pager = data.getIntExtra("pager_index", 0);//刷新数据时跳转的item页
                Debug.logE("index:" + index_pager);
                if (index_pager == 0) {//未授权
                    // The returning tab's flag is set before setCurrentItem, so an onPageSelected
                    // callback for that page skips its own request and both tabs are requested
                    // exactly once below. Example: pager_index 1 sets the authorized flag, moves
                    // to page 1, then reloads page 1 of both tabs.
                    mUncheckedGotData = true;
                    mViewPager.setCurrentItem(0);//刷新数据时显示的viewpager，未授权
                    //请求数据是刷新
                    requestData(1);//已授权
                    requestData(0);//未授权
                } else {//已授权
                    mCheckedGotData = true;
                    mViewPager.setCurrentItem(1);//刷新数据时显示的viewpager，已授权
                    //请求数据是刷新
                    requestData(1);//已授权
                    requestData(0);//未授权
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 未授权，已授权listView的item的View加载
     */
    class AuthrizationCheckAdapter extends ArrayAdapter<GSoldList.SoldDetail> {
        public AuthrizationCheckAdapter(Context context, int resource, List<GSoldList.SoldDetail> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_autoryization_check, null);
            }
            GSoldList.SoldDetail item = getItem(position);

            // Empty values and the literal string "null" are both shown as blank text.
            if (TextUtils.isEmpty(item.produce_name) || item.produce_name.equals("null")) {
                ((TextView) ViewHolder.get(convertView, R.id.iac_product_type_tv)).setText("");
            } else {
                ((TextView) ViewHolder.get(convertView, R.id.iac_product_type_tv)).setText(item.produce_name);
            }
            if (TextUtils.isEmpty(item.customer_name) || item.customer_name.equals("null")) {
                ((TextView) ViewHolder.get(convertView, R.id.iac_username_tv)).setText("");
            } else {
                ((TextView) ViewHolder.get(convertView, R.id.iac_username_tv)).setText(item.customer_name);
            }
            if (TextUtils.isEmpty(item.sn) || item.sn.equals("null")) {
                ((TextView) ViewHolder.get(convertView, R.id.iac_product_number_tv)).setText("");
            } else {
                ((TextView) ViewHolder.get(convertView, R.id.iac_product_number_tv)).setText(item.sn);
            }
            // Only the first 19 characters of create_time are displayed.
            if (TextUtils.isEmpty(item.create_time) || item.create_time.equals("null")) {
                ((TextView) ViewHolder.get(convertView, R.id.iac_time_tv)).setText("");
            } else {
                ((TextView) ViewHolder.get(convertView, R.id.iac_time_tv)).setText(item.create_time.substring(0, 19));
            }


            return convertView;
        }
    }

    /**
     * Serves the fixed page views from mViewList; each view is its own page key, so
     * isViewFromObject is an identity check.
     */
    class CustomPagerAdapter extends PagerAdapter {
        List<View> listView;

        public CustomPagerAdapter(List<View> listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return listView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's view is added to the container and returned as the key that destroyItem
            // later removes.
            container.addView(listView.get(position), position);
            return listView.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(listView.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns a 1-based label, so position 0 gives "Section 1".
            return "Section " + (position + 1);
        }
    }
}
