/*
 * Backend stand-in's services: one handler per path the app calls, answering in the shapes and codes the app
 * reads ({msgCode, message, field, data}; `code`/`resp` where the app reads those). Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

final class Api {

    private Api() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // update check (NetUrl.URL_UPDATE): the newest package of the app, which is then served at its fileurl
        b.route("/search/online/getnpk", false, r -> {
            JsonObject apk = s.data.getAsJsonObject("apk");
            b.files.put(URI.create(Store.str(apk, "fileurl")).getPath(), placeholderApk(apk));
            JsonObject o = new JsonObject();
            o.addProperty("msgCode", 309);
            o.addProperty("message", "ok");
            JsonArray obj = new JsonArray();
            obj.add(apk);
            o.add("obj", obj);
            return o.toString();
        });

        // login of both clients (NetUrl.URL_LOGIN and the old NETurl.URL_Login): name and MD5 password
        b.route("/sale/userLogin", false, r -> {
            JsonObject u = s.userByName(r.p("username"));
            if (u == null || !u.get("password").getAsString().equalsIgnoreCase(r.p("password"))) {
                return Backend.reply(301, "用户名或密码错误", null);
            }
            r.newSessionUserId = u.get("userid").getAsString();
            JsonObject data = u.deepCopy();
            data.remove("password");
            return Backend.reply(300, "登录成功", data);
        });

        // the sales guide's menu grid
        b.route("/sale/SaleUser/appMenuList", true, r -> {
            long role = r.user.get("roleid").getAsLong();
            return Backend.reply(302, "查询成功", s.find("menus", m -> m.get("roleid").getAsLong() == role));
        });

        // questionnaires waiting for the user
        b.route("/salestat/questionnaire/getNetworkList", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            List<JsonObject> open = s.find("questionnaires", q -> q.get("userid").getAsLong() == userId && !q.get("done").getAsBoolean());
            return Backend.reply(302, open.isEmpty() ? "暂无问卷" : "有待填写的问卷", open);
        });

        // notices: falg 2 counts the unread ones (badge), otherwise the list, newest first, one page;
        // refresh 1 gives those newer than message_id (pull down), refresh 0 those older (load more)
        b.route("/sale/message/getMessage", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            boolean unreadOnly = "2".equals(r.p("falg"));
            String refresh = r.p("refresh");
            long anchor = r.l("message_id");
            List<JsonObject> notices = s.find("notices", n -> n.get("user_id").getAsLong() == userId
                    && (!unreadOnly || n.get("read").getAsInt() == 0)
                    && (!refresh.equals("1") || n.get("message_id").getAsLong() > anchor)
                    && (!refresh.equals("0") || n.get("message_id").getAsLong() < anchor));
            notices.sort((a, c) -> Long.compare(c.get("message_id").getAsLong(), a.get("message_id").getAsLong()));
            int perPage = 20;
            JsonObject data = new JsonObject();
            data.addProperty("totalRecords", notices.size());
            data.addProperty("count", perPage);
            JsonArray keys = new JsonArray();
            for (JsonObject n : notices.subList(0, Math.min(perPage, notices.size()))) {
                keys.add(n);
            }
            data.add("keys", keys);
            return Backend.reply(302, "查询成功", data);
        });

        // province / city / district tree (read as code/resp)
        b.route("/noaheduapi/api/arear/selectArear", false, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", 309);
            o.add("resp", s.list("areas"));
            return o.toString();
        });

        // product categories and their models, for the statistics filters
        b.route("/salemanagestat/saleCount/getProductCateInfo", false, r ->
                Backend.reply(302, "查询成功", s.list("categories")));

        ApiSale.register(b);
        ApiGuide.register(b);
        ApiGuideMenu.register(b);
        ApiCompany.register(b);
        ApiManager.register(b);
        ApiManagerSale.register(b);
    }

    /** A placeholder for the package at the update's fileurl: a jar that names the package and version, unsigned. */
    private static byte[] placeholderApk(JsonObject apk) throws IOException {
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().putValue("Package", Store.str(apk, "packagename"));
        m.getMainAttributes().putValue("Version", Store.str(apk, "ver"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JarOutputStream(out, m).close();
        return out.toByteArray();
    }
}
