/*
 * Holds a sale count and rates for a tag; getFormatTag turns each comma into a hyphen, e.g. "a,b"
 * becomes "a-b".
 */
package com.dortevio.cd.sales.client2.moudles;

public class Sale {
    public int count;
    public String tag;
    public float percent;
    public float growthRate;

    public String getFormatTag() {
        return tag.replace(",", "-");
    }
}
