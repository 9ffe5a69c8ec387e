/*
 * Fixes BaseNetEntity's type argument to a list of MachineType, adding no members.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.MachineType;

import java.util.List;

public class HttpGetMachineType extends BaseNetEntity<List<MachineType>> {

}
