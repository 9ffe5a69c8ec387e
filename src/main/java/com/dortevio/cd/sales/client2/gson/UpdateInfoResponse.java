/*
 * Carries a status plus one version record: its version number, creation time and update details.
 */
package com.dortevio.cd.sales.client2.gson;

public class UpdateInfoResponse {
    public String message;
    public int msgCode;
    public info data;

    public static class info{
        public String version_number;
        public String create_time;
        public String updated_details;
    }
}
