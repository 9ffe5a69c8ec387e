/*
 * Fixes BaseNetEntity's type argument to SalesPersonInfo, adding no fields or methods.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.SalesPersonInfo;

public class HttpGetPersonInfo extends BaseNetEntity<SalesPersonInfo> {
}
