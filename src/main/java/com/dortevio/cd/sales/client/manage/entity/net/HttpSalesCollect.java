/*
 * Response wrapper whose payload is a single SalesCollectResult.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

public class HttpSalesCollect extends BaseNetEntity<SalesCollectResult>{
	
}
