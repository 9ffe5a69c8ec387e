package com.dortevio.cd.sales.client2.views.wheel;

/**
 * Listener for a tap on a wheel item, reported by the item's index.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
