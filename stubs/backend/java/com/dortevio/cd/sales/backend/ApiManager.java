/*
 * Backend stand-in's services for the manager's report, accounts and networks. Part of the stand-in.
 * Accounts are the shared "users" (a manager sees his own subtree through pid); networks are "networks" (id, name,
 * areaid, address, busroute, contact, cellphone, telephone, typeid, status, adminid, company_id, task,
 * networkLevel, networkLevelName); a manager's areas are "manager_areas" (userid, areaid) plus the areas of the
 * networks his subtree keeps; statistics are counted from the shared "sales" list (product_id, userid, networkId,
 * areaid (else the network's), time, returned, price), names from "categories" and "areas".
 */
package com.dortevio.cd.sales.backend;

import static com.dortevio.cd.sales.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Registers handlers on a Backend that answer sales statistics, account, area and network requests
 * by reading and changing the JSON lists of the Backend's Store in place. Most handlers scope
 * their work to a user's subtree, which subtree builds by rescanning the users list for pid
 * matches until no new userid is added. Each of the five statistics handlers first calls counted,
 * which keeps the sales that pass the subtree, date, product, network and area filters, or returns
 * null when start or end cannot be parsed, so the handler answers with an error. rates, row and
 * totals then group the kept sales and give counts, amounts and rounded percentage shares.
 */
final class ApiManager {

    private ApiManager() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // ---- statistics: all count the kept sales of the account's subtree, in the dates and models asked
        b.route("/salemanagestat/saleCount/getRateOfStat", true, r -> {
            List<JsonObject> sales = counted(s, r);
            if (sales == null) {
                return Backend.reply(225, "参数错误", null);
            }
            JsonObject data = rates(sales, x -> s.productName(str(x, "product_id")), "productRate", "productname");
            return Backend.reply(302, "查询成功", data);
        });

        b.route("/salemanagestat/saleCount/getCategorySales", true, r -> {
            List<JsonObject> sales = counted(s, r);
            if (sales == null) {
                return Backend.reply(225, "参数错误", null);
            }
            List<String> cats = ids(r.p("p_category_ids"));
            sales.removeIf(x -> !cats.isEmpty() && !cats.contains(str(s.category(str(x, "product_id")), "p_category_id")));
            JsonObject data = rates(sales, x -> str(s.category(str(x, "product_id")), "p_category_name"), "categoryRate", "p_category_name");
            return Backend.reply(302, "查询成功", data);
        });

        b.route("/salemanagestat/saleCount/getSalesForTime", true, r -> {
            List<JsonObject> sales = counted(s, r);
            if (sales == null) {
                return Backend.reply(225, "参数错误", null);
            }
            int timeTag = (int) r.l("timeTag");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (LocalDate d = day(r.p("start")); !d.isAfter(day(r.p("end"))); d = d.plusDays(1)) {
                counts.put(slot(d, timeTag), 0);
            }
            for (JsonObject x : sales) {
                counts.merge(slot(day(str(x, "time")), timeTag), 1, Integer::sum);
            }
            JsonArray trend = new JsonArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("time", e.getKey());
                row.addProperty("total", e.getValue());
                row.addProperty("percent", percent(e.getValue(), sales.size()));
                trend.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", sales.size());
            data.add("growthTrend", trend);
            return Backend.reply(302, "查询成功", data);
        });

        // level 0: by province; 1 (areaid = a province): by city; 2: by district; 3: by network (rows of level 4)
        b.route("/salemanagestat/saleCount/getSalesForArea", true, r -> {
            List<JsonObject> sales = counted(s, r);
            if (sales == null) {
                return Backend.reply(225, "参数错误", null);
            }
            int level = (int) r.l("level");
            if (level < 0 || level > 3) {
                return Backend.reply(225, "这里已是销售网点了", null);
            }
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject x : sales) {
                List<String> path = areaPath(s, saleArea(s, x));
                if (path.size() < 3 || (level > 0 && !path.get(level - 1).equals(r.p("areaid")))) {
                    continue;
                }
                groups.computeIfAbsent(level < 3 ? path.get(level) : str(x, "networkId"), k -> new ArrayList<>()).add(x);
            }
            List<JsonObject> kept = new ArrayList<>();
            groups.values().forEach(kept::addAll);
            JsonObject data = totals(kept);
            data.addProperty("level", level + 1);
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
                JsonObject row = row(e.getValue(), kept);
                row.addProperty("areaid", Long.parseLong(e.getKey()));
                if (level < 3) {
                    row.addProperty("areaname", str(s.first("areas", a -> str(a, "areaid").equals(e.getKey())), "areaname"));
                } else {
                    row.addProperty("networkid", Long.parseLong(e.getKey()));
                    row.addProperty("areaname", str(network(s, e.getKey()), "name"));
                }
                rows.add(row);
            }
            data.add("areaCountList", rows);
            return Backend.reply(302, "查询成功", data);
        });

        // one row per direct subordinate of the account, counting the subordinate's whole subtree
        b.route("/salemanagestat/saleCount/getSalesForPeople", true, r -> {
            List<JsonObject> sales = counted(s, r);
            if (sales == null) {
                return Backend.reply(225, "参数错误", null);
            }
            long boss = r.user.get("userid").getAsLong();
            JsonArray rows = new JsonArray();
            List<JsonObject> kept = new ArrayList<>();
            List<JsonObject> children = s.find("users", u -> u.has("pid") && u.get("pid").getAsLong() == boss);
            Map<JsonObject, List<JsonObject>> byChild = new LinkedHashMap<>();
            for (JsonObject c : children) {
                Set<String> team = subtree(s, c.get("userid").getAsLong());
                List<JsonObject> own = new ArrayList<>();
                sales.stream().filter(x -> team.contains(str(x, "userid"))).forEach(own::add);
                byChild.put(c, own);
                kept.addAll(own);
            }
            for (Map.Entry<JsonObject, List<JsonObject>> e : byChild.entrySet()) {
                JsonObject c = e.getKey();
                JsonObject row = row(e.getValue(), kept);
                row.addProperty("userid", c.get("userid").getAsLong());
                row.addProperty("username", str(c, "userName"));
                row.addProperty("remark", str(c, "true_name"));
                row.addProperty("roleid", c.get("roleid").getAsInt());
                row.addProperty("flag", c.has("status") && c.get("status").getAsInt() == 0 ? 0 : 1);
                rows.add(row);
            }
            JsonObject data = totals(kept);
            data.add("peopleCountList", rows);
            return Backend.reply(302, "查询成功", data);
        });

        // ---- accounts
        // the account tree under pid (pid's own row included); operedid only tells the picker whom it moves
        b.route("/sale/account/listAccount", true, r -> {
            long pid = r.l("pid") != 0 ? r.l("pid") : r.user.get("userid").getAsLong();
            JsonArray rows = new JsonArray();
            for (String id : subtree(s, pid)) {
                JsonObject u = s.user(Long.parseLong(id));
                JsonObject row = new JsonObject();
                row.addProperty("userid", u.get("userid").getAsLong());
                row.addProperty("pid", u.has("pid") ? u.get("pid").getAsLong() : 0);
                row.addProperty("username", str(u, "userName"));
                row.addProperty("true_name", str(u, "true_name"));
                row.addProperty("role_id", u.get("roleid").getAsInt());
                row.addProperty("change_flag", 0);
                row.addProperty("network_id", u.has("networkId") ? u.get("networkId").getAsLong() : 0);
                row.addProperty("network_name", str(u, "network_name"));
                rows.add(row);
            }
            return Backend.reply(302, "查询成功", rows);
        });

        // a new account under the acting user (username, pwd as MD5, true_name, remark, cellphone, role_id, ...)
        b.route("/sale/account/addAccount", true, r -> {
            if (r.p("username").isEmpty() || r.p("pwd").isEmpty()) {
                return Backend.reply(225, "参数错误", null);
            }
            if (s.userByName(r.p("username")) != null) {
                return Backend.reply(512, "账号已存在", null);
            }
            JsonObject u = new JsonObject();
            u.addProperty("userid", s.nextId("users", "userid"));
            u.addProperty("userName", r.p("username"));
            u.addProperty("username", r.p("username"));
            u.addProperty("password", r.p("pwd"));
            u.addProperty("roleid", r.l("role_id"));
            u.addProperty("true_name", r.p("true_name"));
            u.addProperty("remark", r.p("remark"));
            u.addProperty("cellPhone", r.p("cellphone"));
            u.addProperty("telephone", r.p("telephone"));
            u.addProperty("address", r.p("address"));
            JsonObject net = network(s, r.p("network_id"));
            u.addProperty("networkId", net == null ? 0 : net.get("id").getAsLong());
            u.addProperty("network_name", str(net, "name"));
            u.addProperty("company_id", r.user.get("company_id").getAsLong());
            u.addProperty("status", 1);
            u.addProperty("guide", r.l("role_id") == 4);
            u.addProperty("showMoney", true);
            u.addProperty("pid", r.user.get("userid").getAsLong());
            s.list("users").add(u);
            return Backend.reply(504, "创建成功", null);
        });

        b.route("/sale/account/accountDetail", true, r -> Backend.reply(302, "查询成功", s.accountDetail(r.user)));

        // one edit of an account: password (MD5), info, status, superior or authorised network
        b.route("/sale/account/updateAccountInfo", true, r -> {
            JsonObject u = r.user;
            String[][] fields = {{"password", "password"}, {"true_name", "true_name"}, {"remark", "remark"},
                    {"cellphone", "cellPhone"}, {"telephone", "telephone"}, {"address", "address"}};
            for (String[] f : fields) {
                if (r.params.containsKey(f[0])) {
                    u.addProperty(f[1], r.p(f[0]));
                }
            }
            if (r.params.containsKey("status")) {
                u.addProperty("status", r.l("status"));
            }
            if (r.params.containsKey("pid")) {
                JsonObject boss = s.user(r.l("pid"));
                if (boss == null || subtree(s, u.get("userid").getAsLong()).contains(str(boss, "userid"))) {
                    return Backend.reply(225, "上级账号不可用", null);
                }
                u.addProperty("pid", r.l("pid"));
            }
            if (r.params.containsKey("network_id")) {
                JsonObject net = network(s, r.p("network_id"));
                if (net == null) {
                    return Backend.reply(225, "网点不存在", null);
                }
                u.addProperty("networkId", net.get("id").getAsLong());
                u.addProperty("network_name", str(net, "name"));
            }
            return Backend.reply(407, "修改成功", null);
        });

        // ---- areas and networks
        // userid: the user's areas as province/city/district rows; areaid: the children of that area; neither: provinces
        b.route("/sale/sale/getAreaInfo", true, r -> {
            JsonArray rows = new JsonArray();
            if (!r.p("userid").isEmpty()) {
                for (String areaId : userAreas(s, r.l("userid"))) {
                    List<String> path = areaPath(s, areaId);
                    if (path.size() == 3) {
                        JsonObject row = new JsonObject();
                        String[] keys = {"province", "city", "area"};
                        for (int i = 0; i < 3; i++) {
                            String id = path.get(i);
                            row.addProperty(keys[i] + "id", Long.parseLong(id));
                            row.addProperty(keys[i] + "name", str(s.first("areas", a -> str(a, "areaid").equals(id)), "areaname"));
                        }
                        rows.add(row);
                    }
                }
            } else {
                String father = r.p("areaid").isEmpty() ? "0" : r.p("areaid");
                for (JsonObject a : s.find("areas", a -> str(a, "father").equals(father))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("areaid", Long.parseLong(str(a, "areaid")));
                    row.addProperty("areaname", str(a, "areaname"));
                    rows.add(row);
                }
            }
            return rows.size() == 0 ? Backend.reply(225, "没有数据", rows) : Backend.reply(302, "查询成功", rows);
        });

        // the networks of an area that the admin's subtree keeps
        b.route("/sale/network/getNetworkList", true, r -> {
            Set<String> team = subtree(s, r.l("adminid"));
            JsonArray rows = new JsonArray();
            for (JsonObject n : s.find("networks", n -> str(n, "areaid").equals(r.p("areaid")) && team.contains(str(n, "adminid")))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", n.get("id").getAsLong());
                row.addProperty("name", str(n, "name"));
                rows.add(row);
            }
            return rows.size() == 0 ? Backend.reply(225, "没有网点", null) : Backend.reply(302, "查询成功", rows);
        });

        b.route("/sale/network/getNetworkType", true, r -> Backend.reply(302, "查询成功", s.list("network_types")));

        b.route("/sale/network/getNetLevel", true, r -> Backend.reply(302, "查询成功", s.list("network_levels")));

        b.route("/sale/network/addNetwork", true, r -> {
            if (r.p("name").isEmpty() || r.p("areaid").isEmpty()) {
                return Backend.reply(406, "创建网点失败", null);
            }
            if (s.first("networks", n -> str(n, "name").equals(r.p("name"))) != null) {
                return Backend.reply(406, "网点名称已存在", null);
            }
            JsonObject n = new JsonObject();
            n.addProperty("id", s.nextId("networks", "id"));
            n.addProperty("company_id", r.user.get("company_id").getAsString());
            n.addProperty("status", 1);
            edit(s, n, r);
            s.list("networks").add(n);
            return Backend.reply(301, "创建成功", null);
        });

        b.route("/sale/network/getNetwork", true, r -> {
            JsonObject n = network(s, r.p("id"));
            if (n == null) {
                return Backend.reply(225, "网点不存在", null);
            }
            JsonObject d = n.deepCopy();
            List<String> path = areaPath(s, str(n, "areaid"));
            String[] keys = {"provincename", "cityname", "areaname"};
            for (int i = 0; i < path.size() && i < 3; i++) {
                String id = path.get(i);
                d.addProperty(keys[i], str(s.first("areas", a -> str(a, "areaid").equals(id)), "areaname"));
            }
            JsonObject type = s.first("network_types", t -> str(t, "id").equals(str(n, "typeid")));
            d.addProperty("typename", str(type, "name"));
            JsonObject admin = s.user(n.has("adminid") ? n.get("adminid").getAsLong() : 0);
            d.addProperty("adminname", str(admin, "true_name"));
            return Backend.reply(302, "查询成功", d);
        });

        b.route("/sale/network/modNetwork", true, r -> {
            JsonObject n = network(s, r.p("id"));
            if (n == null) {
                return Backend.reply(225, "网点不存在", null);
            }
            edit(s, n, r);
            if (r.params.containsKey("status")) {
                n.addProperty("status", r.l("status"));
            }
            return Backend.reply(301, "修改成功", null);
        });

        // a network's phased task of this year, and its replacement (end dates, tasks and pids comma-joined)
        b.route("/sale/network/selectNetDuration", true, r -> Backend.reply(302, "查询成功",
                s.find("network_tasks", t -> str(t, "network_id").equals(r.p("id")))));

        b.route("/sale/network/addNetDuration", true, r -> {
            JsonObject n = network(s, r.p("id"));
            List<String> ends = ids(r.p("end_dates"));
            List<String> tasks = ids(r.p("tasks"));
            if (n == null || ends.isEmpty() || ends.size() != tasks.size()) {
                return Backend.reply(225, "参数错误", null);
            }
            for (JsonObject old : s.find("network_tasks", t -> str(t, "network_id").equals(r.p("id")))) {
                s.list("network_tasks").remove(old);
            }
            LocalDate from = day(r.p("from_date"));
            long sum = 0;
            for (int i = 0; i < ends.size(); i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", s.nextId("network_tasks", "id"));
                t.addProperty("network_id", n.get("id").getAsLong());
                t.addProperty("pid", i + 1);
                t.addProperty("from_date", from.toString());
                t.addProperty("to_date", ends.get(i));
                t.addProperty("task", Long.parseLong(tasks.get(i)));
                s.list("network_tasks").add(t);
                sum += Long.parseLong(tasks.get(i));
                from = day(ends.get(i)).plusDays(1);
            }
            n.addProperty("task", String.valueOf(sum));
            return Backend.reply(301, "保存成功", null);
        });
    }

    /** Copies the network fields a create or an edit sends. */
    private static void edit(Store s, JsonObject n, Backend.Req r) {
        String[][] fields = {{"name", "name"}, {"areaid", "areaid"}, {"address", "address"}, {"bus_route", "busroute"},
                {"contact", "contact"}, {"cellphone", "cellphone"}, {"telephone", "telephone"}, {"type_id", "typeid"},
                {"adminid", "adminid"}, {"task", "task"}, {"networkLevel", "networkLevel"}, {"networkLevelName", "networkLevelName"}};
        for (String[] f : fields) {
            if (r.params.containsKey(f[0])) {
                n.addProperty(f[1], r.p(f[0]));
            }
        }
        if (n.has("areaid")) {
            List<String> path = areaPath(s, str(n, "areaid"));
            n.addProperty("areaid", path.isEmpty() ? str(n, "areaid") : path.get(path.size() - 1));
        }
    }

    /**
     * The kept sales of the asked account's subtree in the asked dates, models and area or network (with is56point=1
     * those at 56-point networks only); null on bad dates.
     */
    private static List<JsonObject> counted(Store s, Backend.Req r) {
        LocalDate start;
        LocalDate end;
        try {
            start = day(r.p("start"));
            end = day(r.p("end"));
        } catch (RuntimeException e) {
            return null;
        }
        Set<String> team = subtree(s, r.user.get("userid").getAsLong());
        List<String> products = ids(r.p("productids"));
        String areaId = r.p("areaid");
        String networkId = r.p("networkid");
        return s.find("sales", x -> team.contains(str(x, "userid")) && !(x.has("returned") && x.get("returned").getAsBoolean())
                && !day(str(x, "time")).isBefore(start) && !day(str(x, "time")).isAfter(end)
                && (products.isEmpty() || products.contains(str(x, "product_id")))
                && (networkId.isEmpty() || networkId.equals(str(x, "networkId")))
                && (!"1".equals(r.p("is56point")) || s.first("five_networks", n -> str(n, "id").equals(str(x, "networkId"))) != null)
                && (areaId.isEmpty() || "0".equals(areaId) || areaPath(s, saleArea(s, x)).contains(areaId)));
    }

    /** Rows of counts, amounts and both shares, grouped by a name. */
    private static JsonObject rates(List<JsonObject> sales, Function<JsonObject, String> name, String listName, String nameField) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject x : sales) {
            groups.computeIfAbsent(name.apply(x), k -> new ArrayList<>()).add(x);
        }
        JsonObject data = totals(sales);
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
            JsonObject row = row(e.getValue(), sales);
            row.addProperty(nameField, e.getKey());
            rows.add(row);
        }
        data.add(listName, rows);
        return data;
    }

    private static JsonObject totals(List<JsonObject> sales) {
        JsonObject o = new JsonObject();
        o.addProperty("total", sales.size());
        o.addProperty("totalSales", amount(sales));
        return o;
    }

    private static JsonObject row(List<JsonObject> part, List<JsonObject> all) {
        JsonObject o = totals(part);
        o.addProperty("percent", percent(part.size(), all.size()));
        BigDecimal sum = amount(all);
        o.addProperty("salesPercent", sum.signum() == 0 ? "0" : amount(part).multiply(BigDecimal.valueOf(100))
                .divide(sum, 2, java.math.RoundingMode.HALF_UP).toPlainString());
        return o;
    }

    private static BigDecimal amount(List<JsonObject> sales) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject x : sales) {
            sum = sum.add(x.has("price") ? x.get("price").getAsBigDecimal() : BigDecimal.ZERO);
        }
        return sum;
    }

    private static String percent(int part, int all) {
        return all == 0 ? "0" : String.valueOf(Math.round(part * 10000.0 / all) / 100.0);
    }

    /** A day from "2026-12-1", "2026-12-01" or "2026-12-01 10:15:00". */
    private static LocalDate day(String text) {
        String[] p = text.trim().split("[ T]")[0].split("[-/]");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** The period a day falls in: 0 day, 1 week (Monday), 2 month, 3 quarter, 4 year. */
    private static String slot(LocalDate day, int timeTag) {
        switch (timeTag) {
            case 1:
                return day.minusDays(day.getDayOfWeek().getValue() - 1).toString();
            case 2:
                return day.toString().substring(0, 7);
            case 3:
                return day.getYear() + "Q" + day.get(IsoFields.QUARTER_OF_YEAR);
            case 4:
                return String.valueOf(day.getYear());
            default:
                return day.toString();
        }
    }

    /** The user and everyone below, as userid strings. */
    private static Set<String> subtree(Store s, long userId) {
        Set<String> ids = new LinkedHashSet<>();
        if (s.user(userId) == null) {
            return ids;
        }
        ids.add(String.valueOf(userId));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("pid") && ids.contains(str(u, "pid")) && ids.add(str(u, "userid"))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    /** The districts a user looks after: assigned ones and those of his subtree's networks. */
    private static Set<String> userAreas(Store s, long userId) {
        Set<String> areas = new LinkedHashSet<>();
        s.find("manager_areas", a -> a.get("userid").getAsLong() == userId).forEach(a -> areas.add(str(a, "areaid")));
        Set<String> team = subtree(s, userId);
        s.find("networks", n -> team.contains(str(n, "adminid"))).forEach(n -> areas.add(str(n, "areaid")));
        return areas;
    }

    /** Province, city and district ids of an area, from the top down. */
    private static List<String> areaPath(Store s, String areaId) {
        List<String> path = new ArrayList<>();
        for (JsonObject a = s.first("areas", x -> str(x, "areaid").equals(areaId)); a != null && path.size() < 3; ) {
            path.add(0, str(a, "areaid"));
            String father = str(a, "father");
            a = s.first("areas", x -> str(x, "areaid").equals(father));
        }
        return path;
    }

    private static String saleArea(Store s, JsonObject sale) {
        return sale.has("areaid") ? str(sale, "areaid") : str(network(s, str(sale, "networkId")), "areaid");
    }

    private static JsonObject network(Store s, String id) {
        return s.first("networks", n -> str(n, "id").equals(id));
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>(Arrays.asList(list.split(",")));
        out.removeIf(String::isEmpty);
        return out;
    }

}
