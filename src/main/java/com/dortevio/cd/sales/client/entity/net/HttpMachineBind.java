/*
 * Fixes BaseNetEntity's type argument to a list of MachineOne, unlike HttpBindMachin's single
 * entry.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.MachineOne;

import java.util.List;

public class HttpMachineBind extends BaseNetEntity<List<MachineOne>> {
}
