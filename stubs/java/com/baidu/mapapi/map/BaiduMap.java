// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose native engine cannot run here: keeps the
// centre, zoom and markers that its MapView draws.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private MapStatus mMapStatus = new MapStatus(null, 12f);
    final List<MarkerOptions> markers = new ArrayList<>();

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    /** There is no own-position layer on this map. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** The map counts as loaded once its view is attached to a window. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.applyTo(mMapStatus);
        mMapView.invalidate();
    }

    public void addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions) {
            markers.add((MarkerOptions) options);
            mMapView.invalidate();
        }
    }
}
