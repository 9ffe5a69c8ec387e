/*
 * Fixes BaseNetEntity's type argument to GetSalesData, adding no fields or methods.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.GetSalesData;

public class HttpGetSalesDatas extends BaseNetEntity<GetSalesData> {
}
