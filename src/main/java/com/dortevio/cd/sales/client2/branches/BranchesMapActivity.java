/*
 * Shows one branch's name, phones, address and bus route, taken from the launching intent's
 * "bundle" extra, and places a numbered marker at its coordinates on a Baidu map. Tapping the
 * arrow slides the layout by the detail table's height, which shows or hides the table. The
 * activity passes its pause, resume and destroy events on to the map view. Back navigation is
 * ignored until the map reports that it has loaded.
 */
package com.dortevio.cd.sales.client2.branches;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;

/**
 * 网点地图定位
 */
public class BranchesMapActivity extends BaseActivity {

    private TableLayout mTabView;

    private ImageView mPopArrow;
    private LinearLayout mRootLayout;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Set when the map's loaded callback fires. Until then onBackPressed swallows the key.
     */
    private boolean canBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Draws a number in white onto a copy of the marker drawable. The copy is made mutable because
     * a Canvas cannot draw into an immutable bitmap. A one-digit number uses size 30 text, shifted
     * 8 left and 6 down from the centre, so 1 on a 60x80 icon is drawn at (22, 46). Two or more
     * digits use size 20, shifted 11 left with no vertical shift, so 12 on the same icon lands at
     * (19, 40).
     */
    private Bitmap setNum2Icon(int num) {
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_map_mark);
        Bitmap bitmap = bd.getBitmap();
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        int widthX = 11, heightY = 0;
        if(num < 10) {
            paint.setTextSize(30);
            widthX = 8;
            heightY = 6;
        } else {
            paint.setTextSize(20);
        }

        canvas.drawText(String.valueOf(num), newBitmap.getWidth()/2-widthX, newBitmap.getHeight()/2 + heightY, paint);

        return newBitmap;
    }

    @Override
    protected void onPause() {
        // The MapView is given each of the activity's pause, resume and destroy events so the map
        // follows the activity's lifecycle.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.activity_branches_map);

        Intent intent = getIntent();
        // All seven values are read from a Bundle stored under the key "bundle". The coordinates
        // arrive as strings and are parsed only further down.
        Bundle bundle = intent.getBundleExtra("bundle");
        String name = bundle.getString("name");
        String cellphone = bundle.getString("cellphone");
        String telephone = bundle.getString("telephone");
        String address = bundle.getString("address");
        String bus_route = bundle.getString("bus_route");
        String latitude = bundle.getString("latitude");
        String longitude = bundle.getString("longitude");

        setTopBarView(true, null, name, null, null);


        mPopArrow = (ImageView) findViewById(R.id.ad_pop_arrow_iv);
        mTabView = (TableLayout) findViewById(R.id.ad_detail_tv);
        mPopArrow.setOnClickListener(new ArrowClickListener());

        mRootLayout = (LinearLayout) findViewById(R.id.apua_root_layout);

        TextView tvName = (TextView) findViewById(R.id.abm_name_tv);
        tvName.setText(name);
        TextView tvMobile = (TextView) findViewById(R.id.abm_cellphone_tv);
        tvMobile.setText(cellphone);
        TextView tvPhone = (TextView) findViewById(R.id.abm_telephone_tv);
        tvPhone.setText(telephone);
        TextView tvAddress = (TextView) findViewById(R.id.abm_addr_tv);
        tvAddress.setText(address);
        TextView tvBus = (TextView) findViewById(R.id.abm_bus_tv);
        tvBus.setText(bus_route);

        mMapView = (MapView) findViewById(R.id.abm_BaiduMap_mapview);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);


        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Tilt (overlooking) gestures are turned off, so the user cannot tilt the map.
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                canBack = true;
            }
        });


        // The coordinates are used only when neither string contains "null". In that case the map
        // is centred on the point, zoomed to level 16 and given a marker numbered 1. Otherwise a
        // short toast is shown and no marker is added.
        if(!latitude.contains("null") && !longitude.contains("null"))
        {
            LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));


            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(setNum2Icon(1));
            mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(bd));
        } else {
            Toast.makeText(this, "未获取到正确的经纬度信息", Toast.LENGTH_SHORT).show();
        }}

    @Override
    public void onBackPressed() {
        if(canBack) {
            super.onBackPressed();
        }
    }

    /**
     * Toggles the detail panel using the arrow's selected state. Selecting it shows the up arrow
     * and moves the root layout down by the table's height over 300 ms. Deselecting it shows the
     * down arrow and moves the layout back up by the same amount. With a 200-pixel table and
     * translation 0, one tap animates to 200 and the next tap back to 0. Each animation starts
     * from the current translation, so a tap during an animation builds on the partial position.
     */
    private class ArrowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setSelected(false);
                ((ImageView) v).setImageResource(R.drawable.ic_arrow_down);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mRootLayout, "translationY", mRootLayout.getTranslationY(),
                        mRootLayout.getTranslationY() - mTabView.getHeight());
                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            } else {
                v.setSelected(true);
                ((ImageView) v).setImageResource(R.drawable.ic_arrow_up);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mRootLayout, "translationY", mRootLayout.getTranslationY(),
                        mRootLayout.getTranslationY() + mTabView.getHeight());
                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            }
        }
    }
}
