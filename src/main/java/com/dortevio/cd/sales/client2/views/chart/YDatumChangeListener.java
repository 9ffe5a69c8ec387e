/*
 * Callback that receives grid-line Y positions with their label texts, and optionally a second set
 * of positions and texts.
 */
package com.dortevio.cd.sales.client2.views.chart;

import java.util.ArrayList;

public interface YDatumChangeListener {
    public void onChange(ArrayList<Float> datumYs, ArrayList<String> datumTexts);

    public void onChange(ArrayList<Float> datumYs, ArrayList<String> datumTexts, ArrayList<Float> leftDatumYs, ArrayList<String>leftDatumTexts);
}
