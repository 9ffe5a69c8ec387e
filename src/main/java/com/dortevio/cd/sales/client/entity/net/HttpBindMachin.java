/*
 * Fixes BaseNetEntity's type argument to a single MachineOne, with no extra members.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.MachineOne;

public class HttpBindMachin extends BaseNetEntity<MachineOne> {
}
