/*
 * Fixes BaseNetEntity's type argument to VerifyProductInfo, adding no fields or methods.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.VerifyProductInfo;

public class HttpVerifyProductInfo extends BaseNetEntity<VerifyProductInfo> {

}
