/*
 * Backend stand-in's services for the company's screens (jobs C1-C6). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

final class ApiCompany {

    private ApiCompany() {
    }

    static void register(Backend b) {
        Store s = b.store;
    }
}
