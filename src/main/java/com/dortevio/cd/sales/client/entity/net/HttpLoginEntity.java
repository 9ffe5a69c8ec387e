/*
 * Fixes BaseNetEntity's type argument to LoginResult from this same package, adding nothing.
 */
package com.dortevio.cd.sales.client.entity.net;

public class HttpLoginEntity extends BaseNetEntity<LoginResult> {}
