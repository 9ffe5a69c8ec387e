/*
 * Backend stand-in's services for the sales guide's main screen, statistics, notices, sold list and queries (jobs M1, M6, M7, M9-M11, S4, S5). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

final class ApiGuide {

    private ApiGuide() {
    }

    static void register(Backend b) {
        Store s = b.store;
    }
}
