/*
 * Backend stand-in's services for the manager's back-recording, lookup, settings and the 56-point module (jobs G5-G9). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

final class ApiManagerSale {

    private ApiManagerSale() {
    }

    static void register(Backend b) {
        Store s = b.store;
    }
}
