// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose native engine cannot run here: a plain
// view with no map tiles that draws its map's markers around the centre (Web Mercator).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * There is no scale bar or zoom control here, so both switches are ignored, unlike in the
     * Baidu MapView.
     */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    /**
     * Baidu's MapView pauses, resumes and frees its map on these calls; here they do nothing.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = mMap.getMapStatus();
        if (status.target == null) {
            return;
        }
        double worldSize = 256 * Math.pow(2, status.zoom);
        for (MarkerOptions marker : mMap.markers) {
            if (marker.position == null || marker.icon == null) {
                continue;
            }
            float x = getWidth() / 2f + (float) ((mercatorX(marker.position.longitude) - mercatorX(status.target.longitude)) * worldSize);
            float y = getHeight() / 2f + (float) ((mercatorY(marker.position.latitude) - mercatorY(status.target.latitude)) * worldSize);
            // The marker's bottom centre sits on its position.
            canvas.drawBitmap(marker.icon.bitmap, x - marker.icon.bitmap.getWidth() / 2f, y - marker.icon.bitmap.getHeight(), null);
        }
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
