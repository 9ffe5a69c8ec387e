/*
 * Shows a dialog pinned to the bottom of the screen with three linked wheels for picking a
 * province, a city and a district, and passes the three names to a listener when the OK text is
 * tapped. Province names come from a list, cities from a map keyed by province name, and districts
 * from a map keyed by city name. Each scroll refills the wheels below it: updateCity reads the
 * province wheel, resets the city wheel and calls updateDistrict, which resets the district wheel.
 * The current names are kept in fields that the OK handler reads. paraAddr can build the same
 * three structures from a flat JSON array of areas listed depth-first.
 */
package com.dortevio.cd.sales.client2.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;
import com.dortevio.cd.sales.client2.views.wheel.OnWheelChangedListener;
import com.dortevio.cd.sales.client2.views.wheel.OnWheelScrollListener;
import com.dortevio.cd.sales.client2.views.wheel.WheelView;
import com.dortevio.cd.sales.client2.views.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址选择dialog
 *
 */
public class AddrSelectDialog extends Dialog  implements OnWheelChangedListener {
    private Context mContext;
    private WheelView mProviceView;
    private WheelView mCityView;
    private WheelView mDistrictView;
    private TextView mSelectOK;
  /**
   * Names of the current selection, overwritten on every refresh and handed out by the OK handler;
   * only the district name starts as "", and the other two are first set by updateCity, which
   * initView calls.
   */
  private String mCurrProvinceName, mCurrCityName, mCurrDistrictName = "";
  private List<String> mProviceList;
    /**
     * Maps a province name to its city names, in the order the city wheel shows them.
     */
    private Map<String, String[]> mCityDataMap = new HashMap<String, String[]>();
    /**
     * Maps a city name to its district names; the key is the city name alone, so cities that share
     * a name share one entry.
     */
    private Map<String, String[]> mDistrictMap = new HashMap<String, String[]>();
    /**
     * Maps the province, city and district names joined together to the district's areaid; only
     * paraAddr fills it.
     */
    private Map<String, String> mCodeMap = new HashMap<String, String>();
    /**
     * Needs to be set with setOnOkClickListener before OK is tapped, because the click handler
     * calls it directly.
     */
    private OnOkClickListener mOkClickLisntener;

    /**
     * Runs initData and then initView; initView reads mProviceList when it fills the province
     * wheel.
     */
    public AddrSelectDialog(Context context) {
        super(context, R.style.DefPopupDialog);
        mContext = context;
        initData();
        initView();
    }

    /**
     * Uses the caller's list and maps as they are and builds the wheels at once; the city map's
     * keys must be the province names in the list, and the district map's keys the city names.
     */
    public AddrSelectDialog(Context context,  List<String> proviceData, Map<String, String[]> cityMap, Map<String, String[]> districtMap) {
        super(context,R.style.DefPopupDialog);
        mContext = context;
        mProviceList = proviceData;
        mCityDataMap = cityMap;
        mDistrictMap = districtMap;
        initView();
    }

    private void initData() {
        checkDataUpdate();
    }

    /**
     * Always returns false, so initData loads nothing.
     */
    private boolean checkDataUpdate() {
         return  false;
    }

    /**
     * Inflates the layout, wires the three wheels and fills them; each wheel's scroll-finished
     * listener refreshes only the wheels below it, so the name fields match the wheels once
     * scrolling stops.
     */
    private void initView() {
        setContentView(R.layout.popupwindow_area_select);
        mSelectOK = (TextView) findViewById(R.id.pas_ok);

        mProviceView = (WheelView) findViewById(R.id.pas_province_wv);
        mCityView = (WheelView) findViewById(R.id.pas_city_wv);
        mDistrictView = (WheelView) findViewById(R.id.pas_district_wv);

        mProviceView.setViewAdapter(new DefAdapter(mContext, mProviceList.toArray(new String[0])));
        mProviceView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A new province resets the city wheel to its first row, and then the districts
                // are reset as well.
                updateCity();
                updateDistrict();
            }
        });
        mCityView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateDistrict();
            }
        });
        mDistrictView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A city with no district entry keeps the name updateDistrict gave it, which is
                // "".
                if(mDistrictMap.get(mCurrCityName) != null) {
                    mCurrDistrictName = mDistrictMap.get(mCurrCityName)[wheel.getCurrentItem()];
                }
            }
        });
        // Fills cities and districts for the province wheel's starting row before the dialog
        // shows.
        updateCity();
        updateDistrict();
        mSelectOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the names stored in the fields rather than reading the wheels, then
                // closes the dialog.
                mOkClickLisntener.onClick(mCurrProvinceName, mCurrCityName, mCurrDistrictName);
                dismiss();
            }
        });
    }

    /**
     * 更新区/县
     */
    private void updateDistrict() {
        // Reads the city wheel's position and the province set by the last updateCity, so
        // updateCity must run first whenever the province changes.
        int currCityIndex = mCityView.getCurrentItem();
        String[] cityArray = mCityDataMap.get(mCurrProvinceName);
        // If the province has no cities, the district wheel shows one blank row and the city and
        // district names become "".
        if(cityArray == null) {
            mDistrictView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, new String[]{""}));
            mDistrictView.setCurrentItem(0);
            mCurrCityName = "";
            mCurrDistrictName = "";
            return;
        }
        // The wheel index is applied directly to this province's city array, which updateCity has
        // loaded into the city wheel.
        mCurrCityName = cityArray[currCityIndex];

        String[] districtArray = mDistrictMap.get(mCurrCityName);
        // A city without districts gets one blank row; for example, cities {"A"} with no "A" key
        // give a district name of "".
        if(districtArray == null) {
            districtArray = new String[]{""};
        }
        mDistrictView.setViewAdapter(new DefAdapter(mContext, districtArray));
        mDistrictView.setCurrentItem(0);
        mCurrDistrictName = districtArray[0];
    }

    /**
     * 省市排序
     */
    private void orderChapter(List<Address> src, List<Address> dst, int child) {
        for (int i = 0; i < src.size(); i++) {
            Address chapter = src.get(i);
            if (chapter.id == child) {
                dst.add(chapter);
                orderChapter(src, dst, chapter.id);
            }
        }
    }

    /**
     * 更新市名称
     */
    private void updateCity() {
        // The wheel position indexes mProviceList directly, so the province wheel's adapter must
        // be built from this same list in the same order, as initView does.
        int pCurrent = mProviceView.getCurrentItem();
        mCurrProvinceName = mProviceList.get(pCurrent);
        String[] cityArray = mCityDataMap.get(mCurrProvinceName);
        // A province missing from the city map shows one blank city row; updateDistrict then sets
        // the city and district names to "".
        if(cityArray == null) {
            cityArray = new String[]{""};
        }
        mCityView.setViewAdapter(new DefAdapter(mContext, cityArray));
        // Row 0 is set before updateDistrict so that it reads the first city of the new province.
        mCityView.setCurrentItem(0);
        updateDistrict();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to full width, sizes it to its content height and pins it to the
        // bottom of the screen.
        WindowManager.LayoutParams p = getWindow().getAttributes();	//获取对话框当前的参数值
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel == mProviceView) {
            updateCity();
            updateDistrict();
        }else if(wheel == mCityView) {
            updateDistrict();
        }else if(wheel == mDistrictView) {
            mCurrDistrictName = mDistrictMap.get(mCurrCityName)[newValue];
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public void setOnOkClickListener(OnOkClickListener l) {
        mOkClickLisntener = l;
    }

    /**
     * Wheel adapter whose rows are 44dp tall, with 18sp single-line text at the bottom of the row
     * and 16dp padding above and below.
     */
    private class DefAdapter extends ArrayWheelAdapter<String> {
        public DefAdapter(Context context, String[] item) {
            super(context, item);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setHeight((int) DisplayUtils.dip2px(getContext(), 44));
            view.setTextSize(18);
            view.setGravity(Gravity.BOTTOM);
            view.setSingleLine();
            view.setPadding(0, (int)DisplayUtils.dip2px(getContext(), 16), 0, (int) DisplayUtils
                    .dip2px(getContext(), 16));

        }
    }

    /**
     * Node holding a name, its own id and its parent's id; only orderChapter reads it.
     */
    private class Address {
        String name;
        int id;
        int father;
    }

    /**
     * Rebuilds the province list and both maps from entries carrying areaid, areaname and father,
     * listed depth-first: a province, its first city, that city's districts, then the next city or
     * province. deepth is the level of the last entry, deepthID[1] and deepthID[2] hold the
     * current province and city ids, and deepName the matching names.
     */
    private void paraAddr(JSONArray ja) {
        System.currentTimeMillis();
        int deepth = 0;
        try {
            String[] deepthID = new String[3];
            String[] deepName = new String[3];
            List<String> proviceList = new ArrayList<String>();
            List<String> cityList = new ArrayList<String>();
            List<String> districtList = new ArrayList<String>();
            for(int i = 0; i< ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String areaid = jo.getString("areaid");
                String areaname = jo.getString("areaname");
                String father = jo.getString("father");
                String curr_father;

                // Only the first entry reaches case 0; it becomes a province, and its father is
                // stored at index 0.
                switch (deepth) {
                    case 0:
                        curr_father = father;
                        proviceList.add(areaname);
                        deepthID[deepth] = curr_father;
                        deepth++;
                        deepthID[deepth] = areaid;
                        deepName[deepth] = areaname;
                        break;
                    // Only the second entry reaches case 1, and it becomes the first city.
                    case 1:
                        cityList.add(areaname);
                        deepth++;
                        deepthID[deepth] = areaid;
                        deepName[deepth] = areaname;
                        break;
                    case 2:
                        // A district of the current city; its code key joins names without a
                        // separator, so "P", "C" and "D" give "PCD".
                        if(father.equals(deepthID[deepth])) {
                            districtList.add(areaname);
                            mCodeMap.put(deepName[1]+ deepName[2] + areaname, areaid);
                        }else {
                            // Not a district of the current city, so the code steps up one level
                            // and tests whether the entry belongs to the current province.
                            deepth--;
                            if(deepthID[deepth].equals(father)) {
                                deepth++;
                                // A new city in the same province: the finished city's districts
                                // are stored, and this entry becomes the current city.
                                mDistrictMap.put(deepName[deepth], districtList.toArray(new String[0]));
                                deepName[deepth] = areaname;
                                deepthID[deepth] = areaid;
                                districtList.clear();
                                cityList.add(areaname);
                            }else {
                                // Otherwise the entry is a new province and the finished
                                // province's cities are stored. deepth goes back to 2, so the new
                                // province's first city then goes through the new-city branch,
                                // which also stores the districts of the previous province's last
                                // city.
                                mCityDataMap.put(deepName[deepth], cityList.toArray(new String[0]));
                                deepName[deepth] = areaname;
                                deepthID[deepth] = areaid;
                                cityList.clear();
                                proviceList.add(areaname);
                                deepth++;
                            }
                        }
                        break;
                }
            }

            // Only the province list is replaced; the two maps are filled in place.
            mProviceList = proviceList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the three names; the city and district names may be "" when no data exists for
     * them.
     */
    public interface OnOkClickListener {
        void onClick(String proviceName, String cityName, String districtName);
    }
}
