/*
 * Fixes BaseNetEntity's type argument to GetSalesForTimeData, adding no fields or methods.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.GetSalesForTimeData;

public class HttpGetSalesForTime extends BaseNetEntity<GetSalesForTimeData> {

}
