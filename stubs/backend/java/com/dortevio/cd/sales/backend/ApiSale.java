/*
 * Backend stand-in's services for the sales guide's selling, returns and push (jobs M2-M5, M8). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

final class ApiSale {

    private ApiSale() {
    }

    static void register(Backend b) {
        Store s = b.store;
    }
}
