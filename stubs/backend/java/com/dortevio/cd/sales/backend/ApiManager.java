/*
 * Backend stand-in's services for the manager's report, accounts and networks (jobs G1-G4). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

final class ApiManager {

    private ApiManager() {
    }

    static void register(Backend b) {
        Store s = b.store;
    }
}
