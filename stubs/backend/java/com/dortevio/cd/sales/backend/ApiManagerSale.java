/*
 * Backend stand-in's services for the manager's back-recording, lookup, settings and the 56-point module. Part of the stand-in.
 * The 56-point ("五六点") networks live in the list "five_networks" (a network's account is its accountId), the companies they
 * may belong to in "five_companies", and coupon codes in "coupons". The sale paths themselves (verify, grades, submit, query)
 * are the guide's sale services (ApiSale); back-recorded sales land in the shared "sales" and "products" lists.
 */
package com.dortevio.cd.sales.backend;

import static com.dortevio.cd.sales.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class ApiManagerSale {

    /** Records this area creates take ids in its own range. */
    private static final long ID_FROM = 60000;
    private static final long ID_TO = 69999;

    private ApiManagerSale() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // 56-point: provinces (type 1, id 0), then the cities (2) and districts (3) under the area id
        b.route("/sale/network/56point/getAreaByLevel", true, r -> {
            String father = r.l("id") == 0 ? "0" : r.p("id");
            JsonArray regions = new JsonArray();
            for (JsonObject a : s.find("areas", a -> a.get("father").getAsString().equals(father))) {
                JsonObject region = new JsonObject();
                region.addProperty("id", a.get("areaid").getAsLong());
                region.addProperty("userid", r.user.get("userid").getAsLong());
                region.addProperty("name", a.get("areaname").getAsString());
                regions.add(region);
            }
            return Backend.reply(301, "查询成功", regions);
        });

        // 56-point: the networks of one district
        b.route("/sale/network/56point/getNetworkListByArea", true, r ->
                Backend.reply(302, "查询成功", s.find("five_networks", n -> n.get("areaId").getAsLong() == r.l("areaId"))));

        // 56-point: the networks the user may record sales for (the ones the user created or leads)
        b.route("/sale/56point/network/listByUserId2", true, r -> {
            String userId = r.p("userId");
            return Backend.reply(302, "查询成功", s.find("five_networks", n -> n.get("createUser").getAsString().equals(userId)
                    || n.get("accountId").getAsString().equals(userId)));
        });

        // 56-point: the networks the user may give to a new account; opened ones (networkStatus 2) come pre-chosen
        b.route("/sale/56point/network/listByUserId", true, r -> {
            String userId = r.p("userId");
            JsonArray list = new JsonArray();
            for (JsonObject n : s.find("five_networks", n -> n.get("createUser").getAsString().equals(userId))) {
                JsonObject copy = n.deepCopy();
                copy.addProperty("operatingState", n.get("networkStatus").getAsInt());
                list.add(copy);
            }
            return Backend.reply(302, "查询成功", list);
        });

        // 56-point: the same networks for editing an account's networks; the account's own ones come pre-chosen (2)
        b.route("/sale/56point/network/listByAccountIduserId", true, r -> {
            String userId = r.p("userId");
            String accountId = r.p("accountId");
            JsonArray list = new JsonArray();
            for (JsonObject n : s.find("five_networks", n -> n.get("createUser").getAsString().equals(userId)
                    || n.get("accountId").getAsString().equals(accountId))) {
                JsonObject copy = n.deepCopy();
                copy.addProperty("operatingState", n.get("accountId").getAsString().equals(accountId) ? 2 : 0);
                list.add(copy);
            }
            return Backend.reply(302, "查询成功", list);
        });

        // 56-point: the networks an account has
        b.route("/sale/56point/network/listByAccountId", true, r ->
                Backend.reply(302, "查询成功", s.find("five_networks", n -> n.get("accountId").getAsString().equals(r.p("accountId")))));

        // 56-point: gives an account exactly the networks named (networks=a^b); 504 as the app reads it
        b.route("/sale/56point/network/update", true, r -> {
            JsonObject account = s.user(r.l("accountId"));
            if (account == null) {
                return Backend.reply(225, "账号不存在", null);
            }
            linkNetworks(s, account, r.p("networks"));
            return Backend.reply(504, "网点分配成功", null);
        });

        // 56-point: one network in full
        b.route("/sale/network/56point/getNetworkDetail", true, r -> {
            JsonObject n = s.first("five_networks", x -> x.get("id").getAsLong() == r.l("id"));
            return n == null ? Backend.reply(225, "网点不存在", null) : Backend.reply(301, "查询成功", n);
        });

        // 56-point: the companies of a city a network may belong to (read as GKeyValue)
        b.route("/sale/network/56point/getProvinceCompanyByCity", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : s.find("five_companies", c -> c.get("cityid").getAsLong() == r.l("cityId"))) {
                JsonObject kv = new JsonObject();
                kv.addProperty("id", c.get("id").getAsLong());
                kv.addProperty("name", c.get("name").getAsString());
                list.add(kv);
            }
            return Backend.reply(301, "查询成功", list);
        });

        // 56-point: the accounts under pid, to lead a network
        b.route("/sale/network/56point/getChildrenAccountList", true, r ->
                Backend.reply(301, "查询成功", accounts(s, r.l("pid"), false)));

        // 56-point: create a network (form POST)
        b.route("/sale/network/56point/addNetwork", true, r -> {
            if (s.first("five_networks", n -> n.get("name").getAsString().equals(r.p("name"))) != null) {
                return Backend.reply(406, "网点名称已存在", null);
            }
            JsonObject n = new JsonObject();
            n.addProperty("id", nextId(s, "five_networks", "id"));
            n.addProperty("createUser", r.p("createUser"));
            n.addProperty("createTime", System.currentTimeMillis());
            n.addProperty("status", 1);
            writeNetwork(s, n, r);
            s.list("five_networks").add(n);
            return Backend.reply(301, "网点创建成功", null);
        });

        // 56-point: change a network (form POST)
        b.route("/sale/network/56point/updateNetwork", true, r -> {
            JsonObject n = s.first("five_networks", x -> x.get("id").getAsLong() == r.l("id"));
            if (n == null) {
                return Backend.reply(406, "网点不存在", null);
            }
            writeNetwork(s, n, r);
            n.addProperty("status", (int) r.l("status"));
            n.addProperty("updateUser", r.p("updateUser"));
            n.addProperty("updateTime", System.currentTimeMillis());
            return Backend.reply(301, "网点修改成功", null);
        });

        // 56-point: the acting user's 56-point accounts
        b.route("/sale/account/56point/listAccount", true, r ->
                Backend.reply(302, "查询成功", accounts(s, r.user.get("userid").getAsLong(), true)));

        // 56-point: create a guide account under the acting user, with its networks; 504 = created
        b.route("/sale/account/56point/addAccount", true, r -> {
            if (s.userByName(r.p("username")) != null) {
                return Backend.reply(512, "账号已存在", "");
            }
            JsonObject u = new JsonObject();
            u.addProperty("userid", nextId(s, "users", "userid"));
            u.addProperty("userName", r.p("username"));
            u.addProperty("username", r.p("username"));
            u.addProperty("password", r.p("pwd").toLowerCase());
            u.addProperty("roleid", (int) r.l("role_id"));
            u.addProperty("true_name", r.p("true_name"));
            u.addProperty("remark", r.p("remark"));
            u.addProperty("cellPhone", r.p("cellphone"));
            u.addProperty("telephone", r.p("telephone"));
            u.addProperty("address", r.p("address"));
            u.addProperty("networkId", 0);
            u.addProperty("network_name", "");
            u.addProperty("company_id", r.user.get("company_id").getAsLong());
            u.addProperty("guide", r.l("role_id") == 4);
            u.addProperty("status", 1);
            u.addProperty("pid", r.user.get("userid").getAsLong());
            u.addProperty("is56point", 1);
            s.list("users").add(u);
            linkNetworks(s, u, r.p("networks"));
            return Backend.reply(504, "账号创建成功", "");
        });

        // 56-point: one account's detail (read as AccountDetailResult)
        b.route("/sale/account/56point/accountDetail", true, r -> {
            JsonObject u = s.user(r.l("userid"));
            if (u == null) {
                return Backend.reply(225, "账号不存在", null);
            }
            return Backend.reply(302, "查询成功", s.accountDetail(u));
        });

        // coupon check of the marketing host (read as errcode/errmsg/data): a known, unused code of the product
        b.route("/api/mmp-marketing/open/qrcode/validate", false, r -> {
            JsonObject c = s.first("coupons", x -> x.get("qrcode").getAsString().equals(r.p("qrcode")));
            JsonObject o = new JsonObject();
            if (c == null || c.get("used").getAsBoolean()
                    || !c.get("productName").getAsString().equals(r.p("productName").trim())) {
                o.addProperty("errcode", 40001);
                o.addProperty("errmsg", c == null ? "消费券不存在" : c.get("used").getAsBoolean() ? "消费券已使用" : "该消费券不适用于此机型");
                return o.toString();
            }
            JsonObject data = new JsonObject();
            data.addProperty("couponId", c.get("couponId").getAsString());
            data.addProperty("qrcode", c.get("qrcode").getAsString());
            data.addProperty("title", c.get("title").getAsString());
            data.addProperty("message", c.get("message").getAsString());
            data.addProperty("usedAmount", c.get("usedAmount").getAsInt());
            o.addProperty("errcode", 0);
            o.addProperty("errmsg", "ok");
            o.add("data", data);
            return o.toString();
        });
    }

    /** The accounts under pid (only the 56-point ones when asked), in the app's account shape. */
    private static JsonArray accounts(Store s, long pid, boolean only56point) {
        JsonArray list = new JsonArray();
        for (JsonObject u : s.find("users", u -> u.get("pid").getAsLong() == pid
                && (!only56point || (u.has("is56point") && u.get("is56point").getAsInt() == 1)))) {
            JsonObject a = new JsonObject();
            a.addProperty("userid", u.get("userid").getAsLong());
            a.addProperty("role_id", u.get("roleid").getAsInt());
            a.addProperty("username", u.get("userName").getAsString());
            a.addProperty("true_name", str(u, "true_name"));
            list.add(a);
        }
        return list;
    }

    /** Makes the account the one of exactly the networks in ids (a^b^c); the others it had lose it. */
    private static void linkNetworks(Store s, JsonObject account, String ids) {
        String accountId = account.get("userid").getAsString();
        List<String> chosen = ids.isEmpty() ? List.of() : List.of(ids.split("\\^"));
        for (JsonObject n : s.find("five_networks", x -> true)) {
            if (chosen.contains(n.get("id").getAsString())) {
                n.addProperty("accountId", accountId);
                n.addProperty("trueName", str(account, "true_name"));
                n.addProperty("username", account.get("userName").getAsString());
            } else if (n.get("accountId").getAsString().equals(accountId)) {
                n.addProperty("accountId", "");
                n.addProperty("trueName", "");
                n.addProperty("username", "");
            }
        }
    }

    /** The fields of the create / update form, as the network record keeps them. */
    private static void writeNetwork(Store s, JsonObject n, Backend.Req r) {
        for (String field : new String[]{"name", "provincename", "cityname", "areaName", "companyname", "address", "busRoute",
                "schoolName", "schoolHead", "schoolHeadCellphone", "schoolHeadTelephone"}) {
            n.addProperty(field, r.p(field));
        }
        n.addProperty("areaId", r.l("areaId"));
        n.addProperty("cityid", r.l("cityid"));
        n.addProperty("provinceid", r.l("provinceid"));
        n.addProperty("companyId", r.l("companyId"));
        n.addProperty("networkStatus", (int) r.l("networkStatus"));
        JsonObject leader = s.user(r.l("accountId"));
        n.addProperty("accountId", leader == null ? "" : leader.get("userid").getAsString());
        n.addProperty("trueName", leader == null ? "" : str(leader, "true_name"));
        n.addProperty("adminTrueName", leader == null ? "" : str(leader, "true_name"));
        n.addProperty("username", leader == null ? "" : leader.get("userName").getAsString());
    }

    /** The next free id of the list inside this area's range. */
    private static long nextId(Store s, String list, String idField) {
        long max = ID_FROM;
        for (JsonObject o : s.find(list, o -> o.get(idField).getAsLong() >= ID_FROM && o.get(idField).getAsLong() <= ID_TO)) {
            max = Math.max(max, o.get(idField).getAsLong());
        }
        return max + 1;
    }

}
