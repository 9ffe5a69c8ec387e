/*
 * Fixes BaseNetEntity's type argument to RateOfStat, adding no fields or methods.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.RateOfStat;

public class HttpGetRateOfStat extends BaseNetEntity<RateOfStat> {

}
