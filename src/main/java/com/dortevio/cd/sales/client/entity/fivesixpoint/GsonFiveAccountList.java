/*
 * Response wrapper with a status code, message and a list of accounts, each giving userid,
 * role_id, username and true_name.
 */
package com.dortevio.cd.sales.client.entity.fivesixpoint;

import java.util.ArrayList;

public class GsonFiveAccountList {


    public int msgCode;
    public String message;
    public ArrayList<Account> data;

    public static class Account {
        public int userid;
        public int role_id;
        public String username;
        public String true_name;

    }


}
