/*
 * Response wrapper whose payload is a list of SMSCodeEntity.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

import java.util.List;

public class HttpSMSCodeEntity extends BaseNetEntity<List<SMSCodeEntity>> {

}
