/*
 * Fixes BaseNetEntity's type argument to a list of NetAddrShow, adding no members.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.NetAddrShow;

import java.util.List;

public class HttpNetAddrShow extends BaseNetEntity<List<NetAddrShow>> {
}
