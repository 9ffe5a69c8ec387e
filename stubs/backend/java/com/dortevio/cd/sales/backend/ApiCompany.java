/*
 * Backend stand-in's services for the company's screens (the customer company tree, creating
 * companies, networks and business areas, phased tasks, password, superior, cancellation) and for the guide's
 * menu pages (sales and after-sales points, the network's location and Wi-Fi, picture reports).
 * Data: seed-company.json (lists co_companies, co_networks, co_business_areas, co_phase_tasks,
 * co_service_points, co_picture_reports). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

import static com.dortevio.cd.sales.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiCompany {

    private ApiCompany() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // one level of the company tree (flag 0/1: child companies and own networks, flag 2: own networks only);
        // key_word searches the whole subtree; mark_company leaves out that company and its subtree
        b.route("/sale/saleCompany/v3/getCompany", true, r -> {
            long companyId = r.l("company_id");
            if (company(s, companyId) == null) {
                return Backend.reply(225, "公司不存在", null);
            }
            String keyWord = r.p("key_word").trim();
            long mark = r.l("mark_company");
            List<Long> hidden = mark == 0 ? new ArrayList<>() : subtree(s, mark);
            List<Long> scope = keyWord.isEmpty() ? List.of(companyId) : subtree(s, companyId);
            JsonArray companies = new JsonArray();
            JsonArray networks = new JsonArray();
            for (JsonObject c : s.find("co_companies", c -> !c.get("cancelled").getAsBoolean())) {
                long id = c.get("company_id").getAsLong();
                if (scope.contains(c.get("pid").getAsLong()) && !hidden.contains(id) && id != companyId
                        && str(c, "company_name").contains(keyWord) && !"2".equals(r.p("flag"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("company_id", id);
                    o.addProperty("company_name", str(c, "company_name"));
                    o.addProperty("business_scope", str(c, "business_scope"));
                    o.addProperty("leader_name", str(c, "leader_name"));
                    companies.add(o);
                }
            }
            for (JsonObject n : s.find("co_networks", n -> n.get("status").getAsInt() == 1)) {
                long owner = n.get("company_id").getAsLong();
                if (scope.contains(owner) && !hidden.contains(owner) && str(n, "network_name").contains(keyWord)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("network_id", n.get("network_id").getAsLong());
                    o.addProperty("network_name", str(n, "network_name"));
                    o.addProperty("address", str(n, "address"));
                    o.addProperty("net_leader_name", str(n, "net_leader_name"));
                    networks.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("companyList", companies);
            data.add("networkList", networks);
            return Backend.reply(302, "查询成功", data);
        });

        // one company with its superior, area names, tasks and network count
        b.route("/sale/saleCompany/v3/getCompanyDetails", true, r -> {
            JsonObject c = company(s, r.l("company_id"));
            if (c == null || c.get("cancelled").getAsBoolean()) {
                return Backend.reply(225, "公司不存在", null);
            }
            JsonObject data = c.deepCopy();
            JsonObject parent = company(s, c.get("pid").getAsLong());
            data.addProperty("pname", parent == null ? "" : str(parent, "company_name"));
            JsonObject district = area(s, str(c, "district_id"));
            JsonObject city = district == null ? null : area(s, str(district, "father"));
            JsonObject province = city == null ? null : area(s, str(city, "father"));
            putArea(data, "district", district);
            putArea(data, "city", city);
            putArea(data, "province", province);
            long id = c.get("company_id").getAsLong();
            data.addProperty("net_count", s.find("co_networks", n -> n.get("company_id").getAsLong() == id
                    && n.get("status").getAsInt() == 1).size());
            JsonObject account = s.first("users", u -> str(u, "roleid").equals("10") && str(u, "company_id").equals(String.valueOf(id)));
            data.addProperty("username", account == null ? "" : str(account, "userName"));
            data.addProperty("task_year", String.valueOf(LocalDate.now().getYear()));
            return Backend.reply(302, "查询成功", data);
        });

        // a new customer company under pid, with its own company account; field carries the new id
        b.route("/sale/saleCompany/v3/getAddCompany", true, r -> {
            JsonObject parent = company(s, r.l("pid"));
            if (parent == null) {
                return Backend.reply(301, "上级公司不存在", null);
            }
            if (s.userByName(r.p("username")) != null) {
                return Backend.reply(301, "账号已存在", null);
            }
            if (area(s, r.p("district_id")) == null) {
                return Backend.reply(301, "请选择公司所在区域", null);
            }
            long id = Math.max(s.nextId("co_companies", "company_id"), 40001);
            JsonObject c = new JsonObject();
            c.addProperty("company_id", id);
            c.addProperty("company_name", r.p("company_name"));
            c.addProperty("pid", parent.get("company_id").getAsLong());
            c.addProperty("business_scope", r.p("business_scope"));
            c.addProperty("leader_name", r.p("leader_name"));
            c.addProperty("cellphone", r.p("cellphone"));
            c.addProperty("telephone", r.p("telephone"));
            c.addProperty("district_id", r.p("district_id"));
            c.addProperty("address", r.p("address"));
            c.addProperty("company_task", r.l("company_task"));
            c.addProperty("company_dzsb_task", r.l("company_dzsb_task"));
            c.addProperty("cancelled", false);
            s.list("co_companies").add(c);
            JsonObject account = s.userByName("company").deepCopy();
            account.addProperty("userid", id + 100);
            account.addProperty("userName", r.p("username"));
            account.addProperty("username", r.p("username"));
            account.addProperty("password", r.p("password"));
            account.addProperty("true_name", r.p("leader_name"));
            account.addProperty("cellPhone", r.p("cellphone"));
            account.addProperty("company_id", id);
            account.addProperty("company_name", r.p("company_name"));
            s.list("users").add(account);
            return reply(504, "创建成功", String.valueOf(id));
        });

        // a company account's new password; the own company must give the old one
        b.route("/sale/saleCompany/v3/updatePassword", true, r -> {
            long id = r.l("company_id");
            JsonObject account = s.first("users", u -> str(u, "roleid").equals("10") && str(u, "company_id").equals(String.valueOf(id)));
            if (account == null) {
                return Backend.reply(301, "公司账号不存在", null);
            }
            if (r.params.containsKey("old_password") && !str(account, "password").equalsIgnoreCase(r.p("old_password"))) {
                return Backend.reply(301, "原密码错误", null);
            }
            account.addProperty("password", r.p("password"));
            return Backend.reply(407, "密码修改成功", null);
        });

        // moves a company under another superior (leader_id), never under itself or its own subtree
        b.route("/sale/saleCompany/v3/UpdateCompanyLation", true, r -> {
            JsonObject c = company(s, r.l("company_id"));
            JsonObject superior = company(s, r.l("leader_id"));
            if (c == null || superior == null) {
                return Backend.reply(301, "公司不存在", null);
            }
            if (subtree(s, c.get("company_id").getAsLong()).contains(r.l("leader_id"))) {
                return Backend.reply(301, "不能变更到自己的下级公司", null);
            }
            c.addProperty("pid", r.l("leader_id"));
            return Backend.reply(407, "直属公司变更成功", null);
        });

        // force-cancel: the companies, their subtrees, and the networks they hold
        b.route("/sale/saleCompany/v3/cancellation", true, r -> {
            List<Long> cancelled = new ArrayList<>();
            for (String id : r.p("company_ids").split(",")) {
                JsonObject c = company(s, parse(id));
                if (c == null || c.get("pid").getAsLong() != r.l("pid")) {
                    return Backend.reply(301, "公司不存在或上级不符", null);
                }
                cancelled.addAll(subtree(s, c.get("company_id").getAsLong()));
            }
            for (long id : cancelled) {
                company(s, id).addProperty("cancelled", true);
                for (JsonObject n : s.find("co_networks", n -> n.get("company_id").getAsLong() == id)) {
                    n.addProperty("status", 0);
                }
            }
            return Backend.reply(321, "注销成功", null);
        });

        // phased tasks of a company for the year, flag 0 channel task, 1 smart-education task
        b.route("/sale/saleCompany/v3/selectComDuration", true, r -> {
            long id = r.l("id");
            int flag = (int) r.l("flag");
            List<JsonObject> phases = s.find("co_phase_tasks", t -> t.get("id").getAsLong() == id && t.get("flag").getAsInt() == flag);
            phases.sort((x, y) -> str(x, "to_date").compareTo(str(y, "to_date")));
            return Backend.reply(302, "查询成功", phases);
        });

        // replaces the phases of one task type; each phase starts the day after the previous one ends
        b.route("/sale/saleCompany/v3/addComDuration", true, r -> {
            long id = r.l("id");
            int flag = (int) r.l("flag");
            JsonObject c = company(s, id);
            String[] ends = r.p("end_dates").split(",");
            String[] tasks = r.p("tasks").split(",");
            String[] pids = r.p("pid").split(",");
            if (c == null || ends.length != tasks.length || ends.length != pids.length) {
                return Backend.reply(301, "任务数据有误", null);
            }
            JsonArray list = s.list("co_phase_tasks");
            for (JsonObject t : s.find("co_phase_tasks", t -> t.get("id").getAsLong() == id && t.get("flag").getAsInt() == flag)) {
                list.remove(t);
            }
            LocalDate from = LocalDate.parse(r.p("from_date"));
            long total = 0;
            for (int i = 0; i < ends.length; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", id);
                t.addProperty("pid", parse(pids[i]));
                t.addProperty("flag", flag);
                t.addProperty("from_date", from.toString());
                t.addProperty("to_date", ends[i]);
                t.addProperty("task", parse(tasks[i]));
                list.add(t);
                total += parse(tasks[i]);
                from = LocalDate.parse(ends[i]).plusDays(1);
            }
            c.addProperty(flag == 0 ? "company_task" : "company_dzsb_task", total);
            return Backend.reply(301, "保存成功", null);
        });

        // business areas of one level for the operated company: provinces (level 0), cities, districts,
        // then the networks of a district (level 3), counted over the networks the base company holds
        b.route("/sale/businessArea/v3/getBusinessAreaList", true, r -> {
            long base = r.l("company_id");
            long op = r.l("op_company_id");
            int level = (int) r.l("level");
            List<Long> held = subtree(s, base);
            JsonArray rows = new JsonArray();
            if (level == 3) {
                for (JsonObject n : s.find("co_networks", n -> str(n, "district_id").equals(r.p("area_id"))
                        && held.contains(n.get("company_id").getAsLong()))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("area_id", n.get("network_id").getAsLong());
                    o.addProperty("area_name", str(n, "network_name"));
                    o.addProperty("flag", n.get("company_id").getAsLong() == op ? 1 : 0);
                    o.addProperty("company_id", n.get("company_id").getAsLong());
                    o.addProperty("company_name", str(company(s, n.get("company_id").getAsLong()), "company_name"));
                    o.addProperty("area", str(n, "address"));
                    rows.add(o);
                }
                return Backend.reply(302, "查询成功", rows);
            }
            String father = level == 0 ? "0" : r.p("area_id");
            for (JsonObject a : s.find("areas", a -> str(a, "father").equals(father))) {
                String areaId = str(a, "areaid");
                int normal = 0, cancel = 0, freeNormal = 0, freeCancel = 0;
                for (JsonObject n : s.find("co_networks", n -> held.contains(n.get("company_id").getAsLong()))) {
                    if (!inArea(s, str(n, "district_id"), areaId)) {
                        continue;
                    }
                    boolean free = n.get("company_id").getAsLong() == base;
                    if (n.get("status").getAsInt() == 1) {
                        normal++;
                        freeNormal += free ? 1 : 0;
                    } else {
                        cancel++;
                        freeCancel += free ? 1 : 0;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("area_id", parse(areaId));
                o.addProperty("area_name", str(a, "areaname"));
                o.addProperty("flag", businessArea(s, op, parse(areaId)) == null ? 0 : 1);
                o.addProperty("normal_network_count", normal);
                o.addProperty("unallocated_normal_network", freeNormal);
                o.addProperty("cancel_network_count", cancel);
                o.addProperty("unallocated_cancel_network", freeCancel);
                rows.add(o);
            }
            return Backend.reply(302, "查询成功", rows);
        });

        // assigns areas (and the base company's own networks in them) or single networks (level 3) to the
        // operated company; re_network_ids takes them back to the base company
        b.route("/sale/businessArea/v3/accreditBusinessArea", true, r -> {
            long base = r.l("company_id");
            long op = r.l("op_company_id");
            int level = (int) r.l("level");
            if (company(s, op) == null || !subtree(s, base).contains(op) || op == base) {
                return Backend.reply(301, "不能给该公司分配网点", null);
            }
            for (String id : r.p("area_ids").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                if (level == 3) {
                    JsonObject n = s.first("co_networks", x -> x.get("network_id").getAsLong() == parse(id));
                    if (n != null && n.get("company_id").getAsLong() == base) {
                        n.addProperty("company_id", op);
                    }
                    continue;
                }
                if (businessArea(s, op, parse(id)) == null) {
                    JsonObject a = new JsonObject();
                    a.addProperty("company_id", op);
                    a.addProperty("area_id", parse(id));
                    s.list("co_business_areas").add(a);
                }
                for (JsonObject n : s.find("co_networks", n -> n.get("company_id").getAsLong() == base && inArea(s, str(n, "district_id"), id))) {
                    n.addProperty("company_id", op);
                }
            }
            for (String id : r.p("re_network_ids").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                if (level == 3) {
                    JsonObject n = s.first("co_networks", x -> x.get("network_id").getAsLong() == parse(id));
                    if (n != null && n.get("company_id").getAsLong() == op) {
                        n.addProperty("company_id", base);
                    }
                    continue;
                }
                s.list("co_business_areas").remove(businessArea(s, op, parse(id)));
                for (JsonObject n : s.find("co_networks", n -> n.get("company_id").getAsLong() == op && inArea(s, str(n, "district_id"), id))) {
                    n.addProperty("company_id", base);
                }
            }
            return Backend.reply(321, "网点分配成功", null);
        });

        // sales points of a city (father), or of one district (areaid)
        b.route("/sale/sellnetwork/getNetworkInfo", true, r -> {
            JsonArray sites = new JsonArray();
            for (JsonObject n : s.find("co_networks", n -> n.get("status").getAsInt() == 1)) {
                JsonObject district = area(s, str(n, "district_id"));
                if (district == null || !str(district, "father").equals(r.p("father"))
                        || !r.p("areaid").isEmpty() && !str(n, "district_id").equals(r.p("areaid"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("name", str(n, "network_name"));
                for (String f : new String[]{"cellphone", "telephone", "address", "bus_route", "latitude", "longitude"}) {
                    o.add(f, n.get(f));
                }
                sites.add(o);
            }
            return Backend.reply(302, "查询成功", sites);
        });

        // after-sales points of a city (flag 1) or a district (flag 2); success is 309 here
        b.route("/noaheduapi/api/salesNetDot/netDotList", false, r -> {
            boolean city = "1".equals(r.p("flag"));
            List<JsonObject> points = s.find("co_service_points", p -> city
                    ? str(area(s, str(p, "district_id")), "father").equals(r.p("areaid"))
                    : str(p, "district_id").equals(r.p("areaid")));
            return Backend.reply(309, "查询成功", points);
        });

        // the network's place (for the location page)
        b.route("/sale/networkMac/getNetworkDetail", true, r -> {
            JsonObject n = s.first("co_networks", x -> x.get("network_id").getAsLong() == r.l("id"));
            if (n == null) {
                return Backend.reply(225, "网点不存在", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", str(n, "network_id"));
            data.addProperty("name", str(n, "network_name"));
            data.addProperty("type_id", str(n, "type_id"));
            data.addProperty("address", str(n, "address"));
            data.addProperty("address_detail", str(n, "address_detail"));
            data.add("latitude", n.get("latitude"));
            data.add("longitude", n.get("longitude"));
            JsonObject guide = s.first("users", u -> str(u, "networkId").equals(str(n, "network_id")));
            data.addProperty("userid", guide == null ? "" : str(guide, "userid"));
            data.addProperty("adminid", guide == null ? "" : str(guide, "pid"));
            return Backend.reply(302, "查询成功", data);
        });

        // the network's new place and its usual Wi-Fi networks (mac and ssid lists in step)
        b.route("/sale/networkMac/getNetworkMac", true, r -> {
            JsonObject n = s.first("co_networks", x -> x.get("network_id").getAsLong() == r.l("id"));
            if (n == null) {
                return Backend.reply(225, "网点不存在", null);
            }
            if (r.p("mac").split(",").length != r.p("ssid").split(",").length) {
                return Backend.reply(301, "WiFi数据有误", null);
            }
            n.addProperty("latitude", Double.parseDouble(r.p("latitude")));
            n.addProperty("longitude", Double.parseDouble(r.p("longitude")));
            n.addProperty("address", r.p("address"));
            n.addProperty("address_detail", r.p("address_detail"));
            n.addProperty("mac", r.p("mac"));
            n.addProperty("ssid", r.p("ssid"));
            return Backend.reply(301, "提交成功", null);
        });

        // picture reports: upload one group (multipart: userId, one "file" part per picture); the pictures are
        // served at their paths, the picture itself as its thumbnail
        b.route("/app/guide/upload", true, r -> {
            String[] files = r.p("file").split(",");
            if (files[0].isEmpty()) {
                return success(false, "请选择图片", null);
            }
            long userId = r.user.get("userid").getAsLong();
            JsonObject report = new JsonObject();
            long id = Math.max(s.nextId("co_picture_reports", "picturesId"), 40031);
            report.addProperty("picturesId", id);
            report.addProperty("userid", userId);
            report.addProperty("date", LocalDate.now().toString());
            JsonArray fileList = new JsonArray();
            for (int i = 0; i < files.length; i++) {
                long fileId = id * 10 + i;
                JsonObject f = new JsonObject();
                f.addProperty("idUploadFile", fileId);
                f.addProperty("filePath", "/files/guide/" + userId + "/" + fileId + ".jpg");
                f.addProperty("thumbnailPath", "/files/guide/" + userId + "/" + fileId + "_s.jpg");
                fileList.add(f);
                if (i < r.uploads.size()) {
                    b.files.put(str(f, "filePath"), r.uploads.get(i));
                    b.files.put(str(f, "thumbnailPath"), r.uploads.get(i));
                }
            }
            report.add("fileList", fileList);
            s.list("co_picture_reports").add(report);
            return success(true, "上传成功", null);
        });

        // the user's reports grouped by day, newest first
        b.route("/app/guide/getCurrentUserFile", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            List<JsonObject> reports = s.find("co_picture_reports", p -> p.get("userid").getAsLong() == userId);
            reports.sort((x, y) -> Long.compare(y.get("picturesId").getAsLong(), x.get("picturesId").getAsLong()));
            Map<String, JsonArray> days = new LinkedHashMap<>();
            for (JsonObject p : reports) {
                JsonObject o = new JsonObject();
                o.add("picturesId", p.get("picturesId"));
                o.add("fileList", p.get("fileList"));
                days.computeIfAbsent(str(p, "date"), d -> new JsonArray()).add(o);
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonArray> e : days.entrySet()) {
                JsonObject day = new JsonObject();
                day.addProperty("date", e.getKey());
                day.add("trainReportPicturesList", e.getValue());
                data.add(day);
            }
            return success(true, "查询成功", data);
        });

        // deletes one report; the picture service has no sales session (another host), the report's id is enough
        b.route("/app/guide/delete", false, r -> {
            JsonObject p = s.first("co_picture_reports", x -> x.get("picturesId").getAsLong() == r.l("picturesId"));
            if (p == null) {
                return success(false, "上报不存在", null);
            }
            s.list("co_picture_reports").remove(p);
            return success(true, "删除成功", null);
        });
    }

    private static JsonObject company(Store s, long id) {
        return s.first("co_companies", c -> c.get("company_id").getAsLong() == id);
    }

    /** The company and every company below it. */
    private static List<Long> subtree(Store s, long id) {
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        for (int i = 0; i < ids.size(); i++) {
            long parent = ids.get(i);
            for (JsonObject c : s.find("co_companies", c -> c.get("pid").getAsLong() == parent)) {
                ids.add(c.get("company_id").getAsLong());
            }
        }
        return ids;
    }

    private static JsonObject area(Store s, String areaId) {
        return s.first("areas", a -> str(a, "areaid").equals(areaId));
    }

    /** Whether a district lies in the area (the district itself, its city or its province). */
    private static boolean inArea(Store s, String districtId, String areaId) {
        for (JsonObject a = area(s, districtId); a != null; a = area(s, str(a, "father"))) {
            if (str(a, "areaid").equals(areaId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject businessArea(Store s, long companyId, long areaId) {
        return s.first("co_business_areas", a -> a.get("company_id").getAsLong() == companyId && a.get("area_id").getAsLong() == areaId);
    }

    private static void putArea(JsonObject data, String level, JsonObject a) {
        data.addProperty(level + "_id", a == null ? 0 : parse(str(a, "areaid")));
        data.addProperty(level + "_name", a == null ? "" : str(a, "areaname"));
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {msgCode, message, field}: the create reply, whose field carries the new id. */
    private static String reply(int msgCode, String message, String field) {
        JsonObject o = new JsonObject();
        o.addProperty("msgCode", msgCode);
        o.addProperty("message", message);
        o.addProperty("field", field);
        return o.toString();
    }

    /** {success, msg, data}: the shape of the picture report service. */
    private static String success(boolean ok, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o.toString();
    }
}
