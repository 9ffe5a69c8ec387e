/*
 * Backend stand-in's services for the sales guide's settings and menu screens. Part of the stand-in.
 */
package com.dortevio.cd.sales.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class ApiGuideMenu {

    private static final String QR_MEDIA = "/public/sales/channels/yxp/media";

    private ApiGuideMenu() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // the text of the newest version's changes (NetUrl.GET_UPDATE_INFO), for the update dialog in the settings
        b.route("/salestat/getSalesDetail/getNpk", false, r -> {
            String ver = s.data.getAsJsonObject("apk").get("ver").getAsString();
            JsonObject note = s.first("updateNotes", n -> n.get("ver").getAsString().equals(ver));
            if (note == null) {
                return Backend.reply(225, "暂无更新说明", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("ver", ver);
            data.addProperty("updated_details", note.get("updated_details").getAsString());
            return Backend.reply(302, "查询成功", data);
        });

        // the user's own details (NetUrl.URL_QUERY_INFO)
        b.route("/sale/SaleUser/queryUserInfo", true, r -> {
            JsonObject data = new JsonObject();
            data.addProperty("userid", r.user.get("userid").getAsLong());
            data.addProperty("userName", r.user.get("userName").getAsString());
            data.addProperty("true_name", r.user.get("true_name").getAsString());
            data.addProperty("cellphone", r.user.get("cellPhone").getAsString());
            data.addProperty("network_name", r.user.get("network_name").getAsString());
            return Backend.reply(302, "查询成功", data);
        });

        // edit the own name and phone (NetUrl.URL_MODIFY_INFO; the session's user)
        b.route("/sale/SaleUser/updateUserInfo", true, r -> {
            if (r.p("true_name").trim().isEmpty() || !r.p("cellphone").matches("1\\d{10}")) {
                return Backend.reply(408, "姓名或手机号不正确", null);
            }
            r.user.addProperty("true_name", r.p("true_name").trim());
            r.user.addProperty("cellPhone", r.p("cellphone"));
            return Backend.reply(407, "修改成功", null);
        });

        // change the password (NetUrl.URL_MODIFY_PASSWD): MD5 of the old and the new one
        b.route("/sale/sale/updateUsrPassword", true, r -> {
            if (!r.user.get("password").getAsString().equalsIgnoreCase(r.p("old_password"))) {
                return Backend.reply(507, "原密码错误", null);
            }
            r.user.addProperty("password", r.p("password").toLowerCase());
            return Backend.reply(506, "密码修改成功", null);
        });

        // the user's sample machines (NetUrl.URL_SAMPLE_MACHINE_LIST / URL_BIND_MACHINE / URL_BIND_REPLACE_MACHINE /
        // URL_UNBIND_MACHINE, one path): list, bind one per model, replace the model's sample, unbind
        b.route("/sale/sale/prototypeSetting", true, r -> {
            long userId = r.user.get("userid").getAsLong();
            List<JsonObject> mine = s.find("sampleMachines", m -> m.get("userid").getAsLong() == userId);
            if (r.p("sn").isEmpty()) {
                JsonArray list = new JsonArray();
                for (JsonObject m : mine) {
                    JsonObject row = new JsonObject();
                    row.addProperty("sn", m.get("sn").getAsString());
                    row.addProperty("machine_name", m.get("machine_name").getAsString());
                    list.add(row);
                }
                return Backend.reply(302, "查询成功", list);
            }
            if ("0".equals(r.p("status"))) {
                JsonObject bound = first(mine, r.p("sn"));
                if (bound == null) {
                    return Backend.reply(417, "该样机未绑定", null);
                }
                s.list("sampleMachines").remove(bound);
                return Backend.reply(416, "解绑成功", null);
            }
            String sn = "2".equals(r.p("status")) ? r.p("sn_new") : r.p("sn");
            JsonObject product = s.first("products", p -> p.get("sn").getAsString().equalsIgnoreCase(sn));
            if (product == null) {
                return Backend.reply(415, "没有该产品信息", null);
            }
            String model = s.productName(product.get("product_id").getAsString());
            if (s.first("sampleMachines", m -> m.get("sn").getAsString().equals(sn)) != null) {
                return Backend.reply(415, "该样机已被绑定", null);
            }
            if ("2".equals(r.p("status"))) {
                JsonObject old = first(mine, r.p("sn"));
                if (old == null || !old.get("machine_name").getAsString().equals(model)) {
                    return Backend.reply(415, "没有可替换的样机", null);
                }
                s.list("sampleMachines").remove(old);
            } else {
                JsonObject sameModel = null;
                for (JsonObject m : mine) {
                    if (m.get("machine_name").getAsString().equals(model)) {
                        sameModel = m;
                    }
                }
                if (sameModel != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("sn", sameModel.get("sn").getAsString());
                    data.addProperty("machine_name", model);
                    return Backend.reply(302, "该机型已有绑定样机", data);
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("userid", userId);
            m.addProperty("sn", sn);
            m.addProperty("machine_name", model);
            m.addProperty("machine_no", "2".equals(r.p("status")) ? product.get("machine_no").getAsString() : r.p("machine_no"));
            s.list("sampleMachines").add(m);
            return Backend.reply(414, "2".equals(r.p("status")) ? "替换样机成功" : "绑定样机成功", null);
        });

        // whiteboard authorization of a sold device (NetUrl.URL_WHITEBOARD_AUTH; also sent with yxb_flag=0 by a return)
        b.route("/sale/whiteBoardChange/change", true, r -> {
            JsonObject sale = s.first("sales", x -> x.get("id").getAsString().equals(r.p("id")));
            if (sale == null) {
                return Backend.reply(420, "没有该销售记录", null);
            }
            sale.addProperty("yxb_flag", "1".equals(r.p("yxb_flag")) ? "1" : "0");
            if (!r.p("machine_no").isEmpty() && !"null".equals(r.p("machine_no"))) {
                sale.addProperty("machine_no", r.p("machine_no"));
            }
            return Backend.reply(419, "修改成功", null);
        });

        // unbind a watch from its account (NetUrl.URL_UNBIND_WATCH)
        b.route("/sale/product/unbindProduct", true, r -> {
            JsonObject bound = s.first("watchBindings", w -> w.get("sn").getAsString().equalsIgnoreCase(r.p("sn").trim()));
            if (bound == null) {
                return Backend.reply(417, "该手表未绑定", null);
            }
            s.list("watchBindings").remove(bound);
            return Backend.reply(416, "解绑成功", null);
        });

        // the parent password of a device (NetUrl.URL_GET_DECRYPT_CODE): a plain-text password worked out from the
        // code the device shows and the service's key; each answer is kept
        b.route("/search/api/getdecryptioncode", false, r -> {
            String code = r.p("id").trim();
            if (code.isEmpty()) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (s.data.get("decryptKey").getAsString() + code).getBytes(StandardCharsets.UTF_8));
            long n = 0;
            for (int i = 0; i < 4; i++) {
                n = (n << 8) | (digest[i] & 0xff);
            }
            String password = String.format("%06d", n % 1000000);
            JsonObject row = new JsonObject();
            row.addProperty("code", code);
            row.addProperty("password", password);
            s.list("decryptCodes").add(row);
            return password;
        });

        // repair prices: the categories and their models (NetUrl.URL_GET_REPAIR_MODEL_LIST)
        b.route("/search/productRepairPrice/price/selectProductPriceCatagory.ajax", false, r ->
                Backend.reply(302, "查询成功", s.list("repairCategories")));

        // the repair prices of one model (NetUrl.URL_GET_REPAIR_PRICE), a bare array
        b.route("/search/productRepairPrice/price/getProductRepairPrice.ajax", false, r -> {
            JsonArray prices = new JsonArray();
            for (JsonObject p : s.find("repairPrices", p -> p.get("product_id").getAsLong() == r.l("id"))) {
                JsonObject row = new JsonObject();
                row.addProperty("productPartsName", p.get("productPartsName").getAsString());
                row.addProperty("price", p.get("price").getAsString());
                prices.add(row);
            }
            return prices.toString();
        });

        // study stages and their subjects, for the textbook lookup (NetUrl.URL_GET_GRADE)
        b.route("/sale/textbook/gradeInfo", true, r ->
                Backend.reply(302, "查询成功", s.list("studySubjects")));

        // the textbook versions used in a district (NetUrl.URL_GET_TEXTBOOK_INFO); subject 0 = all subjects
        b.route("/sale/textbook/book", true, r -> {
            List<JsonObject> books = s.find("textbooks", t -> t.get("area_id").getAsString().equals(r.p("area_id"))
                    && t.get("study_stage_id").getAsLong() == r.l("study_stage_id")
                    && (r.l("subject_id") == 0 || t.get("subject_id").getAsLong() == r.l("subject_id")));
            JsonArray rows = new JsonArray();
            for (JsonObject t : books) {
                JsonObject row = new JsonObject();
                row.addProperty("subject_name", t.get("subject_name").getAsString());
                row.addProperty("versions_name", t.get("versions_name").getAsString());
                rows.add(row);
            }
            return Backend.reply(302, "查询成功", rows);
        });

        // the login log (NetUrl.URL_LOG_TO_SERVER, a POST of a JSON array): one entry per call, for the session's user
        b.route("/sale/log/track/save", false, r -> {
            // the body is a JSON array of log records (userId, actionCode, actionStatus, context, ...)
            if (r.body.trim().startsWith("[")) {
                for (com.google.gson.JsonElement record : com.google.gson.JsonParser.parseString(r.body).getAsJsonArray()) {
                    JsonObject row = record.getAsJsonObject();
                    row.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    s.list("trackLogs").add(row);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            return o.toString();
        });

        // recorded user actions (RecordActionUtils' uploader, one event a call in the query string)
        b.route("/hadRecord/record/upload", false, r -> {
            if (r.p("app_key").isEmpty() || r.p("events").isEmpty()) {
                return Backend.reply(302, "app_key or events missing", null);
            }
            JsonObject row = new JsonObject();
            for (String name : new String[]{"app_key", "timestamp", "appinfo", "deviceinfo", "device_id", "events", "product_type"}) {
                row.addProperty(name, r.p(name));
            }
            s.list("actionRecords").add(row);
            return Backend.reply(301, "记录成功", null);
        });

        // the QR code of a guide's photo-scan channel (WebPageActivity, JiuquActivity: the https gate hosts): the
        // guide's id, name and phone are kept, and the answer names the code's image, served at that address (Backend.files)
        b.route(QR_MEDIA, false, r -> {
            JsonObject o = new JsonObject();
            if (s.user(r.l("salesId")) == null) {
                o.addProperty("message", "没有该导购");
                return o.toString();
            }
            JsonObject row = new JsonObject();
            for (String name : new String[]{"salesId", "name", "mobile"}) {
                row.addProperty(name, r.p(name));
            }
            s.list("qrCodes").add(row);
            String path = QR_MEDIA + "/qr/" + r.l("salesId") + ".png";
            BitMatrix m = new QRCodeWriter().encode(row.toString(), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    image.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            b.files.put(path, png.toByteArray());
            o.addProperty("qrCodeUrl", "https://" + r.host + path);
            return o.toString();
        });
    }

    private static JsonObject first(List<JsonObject> machines, String sn) {
        for (JsonObject m : machines) {
            if (m.get("sn").getAsString().equals(sn)) {
                return m;
            }
        }
        return null;
    }
}
