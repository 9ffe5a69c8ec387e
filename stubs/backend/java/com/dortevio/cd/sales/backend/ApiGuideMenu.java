/*
 * Backend stand-in's services for the sales guide's settings and menu screens (jobs M12-M23). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

final class ApiGuideMenu {

    private ApiGuideMenu() {
    }

    static void register(Backend b) {
        Store s = b.store;
    }
}
