/*
 * Fixes BaseNetEntity's type argument to Categorysales; a named subclass keeps that argument
 * readable by reflection.
 */
package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.Categorysales;

public class HttpGetCategorySales extends BaseNetEntity<Categorysales> {

}
