/*
 * Response wrapper whose payload is one SalesForPeopleData, typed through BaseNetEntity.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.manage.entity.SalesForPeopleData;

public class HttpSalesForPeople extends BaseNetEntity<SalesForPeopleData>{

}
