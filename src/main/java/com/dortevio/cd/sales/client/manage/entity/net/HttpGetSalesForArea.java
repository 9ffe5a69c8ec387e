/*
 * Response wrapper whose payload is one AreaSalesData, typed through BaseNetEntity.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.manage.entity.AreaSalesData;

public class HttpGetSalesForArea extends BaseNetEntity<AreaSalesData>{

}
