/*
 * Backend stand-in's services for the sales guide's main screen, statistics, notices, sold list, queries and the device check by SMS code. Part of the stand-in.
 * Sale look-ups are computed from the shared "sales" list (id, sn, product_id, userid, networkId,
 * company_id, customer_name, customer_telephone, gradeid, time, returned); names of models and categories from
 * "categories", grade names from "grades" ({gradeId, gradeName}), sale types from "saleChannels", SMS codes from
 * "captchas". Statistics (getRateOfStat, getCategorySales, getSalesForTime) are ApiManager's.
 */
package com.dortevio.cd.sales.backend;

import static com.dortevio.cd.sales.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class ApiGuide {

    private static final int PER_PAGE = 10;
    /** An SMS code stays valid this long. */
    private static final long CODE_LIFE_MS = 5 * 60 * 1000;

    private ApiGuide() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // sold list of the guide (paged by the size asked, by dates and models; with yxb_flag the kept sales whose
        // whiteboard is or is not authorized), or one guide's sales by SN / customer name
        b.route("/sale/SaleUser/SaleInfoList", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            List<JsonObject> found;
            if (r.params.containsKey("sn")) {
                found = s.find("sales", x -> str(x, "userid").equals(String.valueOf(userId)) && str(x, "sn").equalsIgnoreCase(r.p("sn").trim()));
            } else if (r.params.containsKey("customer_name")) {
                found = s.find("sales", x -> str(x, "userid").equals(String.valueOf(userId)) && str(x, "customer_name").contains(r.p("customer_name").trim()));
            } else {
                List<String> ids = ids(r.p("produce_ids"));
                String flag = r.p("yxb_flag");
                found = s.find("sales", x -> str(x, "userid").equals(String.valueOf(userId))
                        && inDates(x, r.p("start_time"), r.p("end_time"))
                        && (ids.isEmpty() || ids.contains(str(x, "product_id")))
                        && (flag.isEmpty() || !returned(x) && flag.equals(str(x, "yxb_flag").isEmpty() ? "0" : str(x, "yxb_flag"))));
            }
            found.sort((a, c) -> str(c, "time").compareTo(str(a, "time")));
            int perPage = r.l("pageSize") > 0 ? (int) r.l("pageSize") : PER_PAGE;
            int totalPage = Math.max(1, (found.size() + perPage - 1) / perPage);
            int pageNo = (int) Math.max(1, r.l("pageNo"));
            JsonArray keys = new JsonArray();
            for (int i = (pageNo - 1) * perPage; i < Math.min(found.size(), pageNo * perPage); i++) {
                keys.add(saleRow(s, found.get(i)));
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", perPage);
            data.addProperty("totalPage", totalPage);
            data.addProperty("pageNo", pageNo);
            data.addProperty("totalRecords", found.size());
            data.add("keys", keys);
            return Backend.reply(302, "查询成功", data);
        });

        // one SN's sale (status 1 sold, 2 no such SN, 3 not sold or returned)
        b.route("/sale/sale/getSaleInfoList", true, r -> {
            String sn = r.p("sn").trim();
            List<JsonObject> sales = s.find("sales", x -> str(x, "sn").equalsIgnoreCase(sn));
            JsonObject row;
            JsonObject sold = null;
            for (JsonObject x : sales) {
                if (!returned(x)) {
                    sold = x;
                }
            }
            if (sold != null) {
                row = saleRow(s, sold);
                row.addProperty("status", 1);
            } else {
                row = new JsonObject();
                boolean known = !sales.isEmpty() || s.first("products", p -> str(p, "sn").equalsIgnoreCase(sn)) != null;
                row.addProperty("sn", sn);
                row.addProperty("status", known ? 3 : 2);
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalRecords", sold == null ? 0 : 1);
            JsonArray keys = new JsonArray();
            keys.add(row);
            data.add("keys", keys);
            return Backend.reply(302, "查询成功", data);
        });

        // edit the customer part of an own sale's warranty card
        b.route("/sale/sale/modWrtyCard", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            JsonObject sale = s.first("sales", x -> str(x, "id").equals(r.p("id")) && str(x, "userid").equals(String.valueOf(userId)) && !returned(x));
            if (sale == null) {
                return Backend.reply(420, "修改失败", null);
            }
            sale.addProperty("customer_name", r.p("customer_name"));
            sale.addProperty("customer_telephone", r.p("customer_telephone"));
            sale.addProperty("customer_address", r.p("customer_address"));
            if (r.p("gradeid").matches("\\d+")) {
                sale.addProperty("gradeid", r.l("gradeid"));
            }
            return Backend.reply(419, "修改成功", null);
        });

        // statistics (getRateOfStat, getCategorySales, getSalesForTime) are ApiManager's: the same paths, counted
        // over the account's subtree, which for a guide is the guide alone

        // notices: mark one read, delete some, one notice's body (type 1 text, type 2 the returned sale)
        b.route("/sale/message/getMark", true, r -> {
            JsonObject n = notice(s, r);
            if (n == null) {
                return Backend.reply(420, "没有该消息", null);
            }
            n.addProperty("read", 1);
            return Backend.reply(419, "标记成功", null);
        });

        b.route("/sale/message/delete", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            List<String> ids = ids(r.p("message_id"));
            JsonArray notices = s.list("notices");
            int removed = 0;
            for (int i = notices.size() - 1; i >= 0; i--) {
                JsonObject n = notices.get(i).getAsJsonObject();
                if (n.get("user_id").getAsLong() == userId && ids.contains(str(n, "message_id"))) {
                    notices.remove(i);
                    removed++;
                }
            }
            return removed == 0 ? Backend.reply(303, "删除失败", null) : Backend.reply(301, "删除成功", null);
        });

        b.route("/sale/message/getDetails", true, r -> {
            JsonObject n = notice(s, r);
            if (n == null) {
                return Backend.reply(303, "没有该消息", null);
            }
            if (n.get("type_id").getAsInt() != 2) {
                return Backend.reply(302, "查询成功", n.get("content"));
            }
            JsonObject sale = s.first("sales", x -> str(x, "id").equals(str(n, "sale_id")));
            JsonObject data = sale == null ? new JsonObject() : saleRow(s, sale);
            if (sale != null) {
                data.addProperty("productname", str(data, "produce_name"));
                data.addProperty("networkname", str(data, "network_name"));
            }
            for (String k : new String[]{"rgnetworkname", "rgusername", "rgcellphone", "rgareaname", "rgreason"}) {
                if (n.has(k)) {
                    data.add(k, n.get(k));
                }
            }
            return Backend.reply(302, "查询成功", data);
        });

        // the SMS platform: codes sent to a phone, newest first
        b.route("/push/api/manage/getCodes.json", false, r -> {
            List<JsonObject> codes = s.find("captchas", c -> str(c, "mobileNumber").equals(r.p("mobile").trim()));
            if (codes.isEmpty()) {
                return Backend.reply(225, "无发送记录", null);
            }
            codes.sort((a, c) -> Long.compare(c.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            return Backend.reply(309, "查询成功", codes);
        });

        // device check: send a code to the user's phone, then check it and bind the device
        b.route("/sale/account/sendMessage", true, r -> {
            JsonObject u = s.user(r.l("id"));
            if (u == null || !str(u, "cellPhone").equals(r.p("cellphone"))) {
                return Backend.reply(516, "手机号与账号不符", null);
            }
            long now = System.currentTimeMillis();
            JsonObject c = new JsonObject();
            c.addProperty("id", Math.max(20001, s.nextId("captchas", "id")));
            c.addProperty("userid", u.get("userid").getAsLong());
            c.addProperty("mobileNumber", r.p("cellphone"));
            c.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
            c.addProperty("createTime", now);
            c.addProperty("expireTime", now + CODE_LIFE_MS);
            c.addProperty("system", "sales");
            c.addProperty("module", "login check");
            s.list("captchas").add(c);
            return Backend.reply(517, "验证码已发送", null);
        });

        b.route("/sale/account/checkMessage", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            long now = System.currentTimeMillis();
            JsonObject c = s.first("captchas", x -> x.has("userid") && x.get("userid").getAsLong() == userId
                    && str(x, "code").equals(r.p("checkcode").trim()) && x.get("expireTime").getAsLong() > now);
            if (c == null) {
                return Backend.reply(519, "验证码错误或已过期", null);
            }
            c.addProperty("expireTime", now);
            r.user.addProperty("devicecode", r.p("devicecode"));
            return Backend.reply(518, "验证成功", null);
        });
    }

    private static boolean returned(JsonObject sale) {
        return sale.has("returned") && sale.get("returned").getAsBoolean();
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty() && !"null".equals(id.trim())) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** Whether the sale's day lies in [start, end] (yyyy-MM-dd, either may be empty). */
    private static boolean inDates(JsonObject sale, String start, String end) {
        String day = str(sale, "time").length() >= 10 ? str(sale, "time").substring(0, 10) : str(sale, "time");
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static String gradeName(Store s, String gradeId) {
        JsonObject g = s.first("grades", x -> str(x, "gradeId").equals(gradeId));
        return g == null ? "" : str(g, "gradeName");
    }

    /** A sale as the sold list and the queries show it (GSoldList.SoldDetail), its time in the server's "yyyy-MM-dd HH:mm:ss.0" form. */
    private static JsonObject saleRow(Store s, JsonObject sale) {
        JsonObject guide = s.user(sale.get("userid").getAsLong());
        JsonObject row = new JsonObject();
        row.addProperty("id", str(sale, "id"));
        row.addProperty("sn", str(sale, "sn"));
        row.addProperty("produce_name", s.productName(str(sale, "product_id")));
        row.addProperty("true_name", guide == null ? "" : str(guide, "true_name"));
        row.addProperty("cellphone", guide == null ? "" : str(guide, "cellPhone"));
        row.addProperty("network_name", guide == null ? "" : str(guide, "network_name"));
        row.addProperty("create_time", str(sale, "time").isEmpty() ? "" : str(sale, "time") + ".0");
        row.addProperty("status", returned(sale) ? "2" : "1");
        row.addProperty("customer_name", str(sale, "customer_name"));
        row.addProperty("customer_telephone", str(sale, "customer_telephone"));
        row.addProperty("customer_address", str(sale, "customer_address"));
        row.addProperty("gradename", gradeName(s, str(sale, "gradeid")));
        row.addProperty("machine_no", str(sale, "machine_no"));
        row.addProperty("yxb_flag", sale.has("yxb_flag") ? str(sale, "yxb_flag") : "0");
        JsonObject channel = s.first("saleChannels", c -> str(c, "id").equals(str(sale, "channelFlag")));
        row.addProperty("channelFlag", channel == null ? str(sale, "channelFlag") : str(channel, "name"));
        row.addProperty("screenGuaranteeId", sale.has("screenGuaranteeId") ? sale.get("screenGuaranteeId").getAsInt() : 0);
        row.addProperty("extendGuaranteeId", sale.has("extendGuaranteeId") ? sale.get("extendGuaranteeId").getAsInt() : 0);
        return row;
    }

    private static JsonObject notice(Store s, Backend.Req r) {
        long userId = r.user.get("userid").getAsLong();
        return s.first("notices", n -> n.get("user_id").getAsLong() == userId && str(n, "message_id").equals(r.p("message_id")));
    }
}
