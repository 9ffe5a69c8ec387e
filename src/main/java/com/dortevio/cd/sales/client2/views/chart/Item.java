/*
 * Plain holder pairing a text tag with an integer and a float value.
 */
package com.dortevio.cd.sales.client2.views.chart;

public class Item {
    public String tag = "";
    public int value = 0;
    public float fValue = 0;
}
