/*
 * Backend stand-in's services for the sales guide's selling, returns and push. Part of the stand-in.
 * Products (sn, product_id, name, machine_no, sold, flag = smart-education model, vipMachine, bindData) are the shared
 * list "products"; each recorded sale goes to the shared list "sales" (id, sn, product_id, userid, adminid, networkId,
 * company_id, customer_name, customer_telephone, customer_address, gradeid, channelFlag, activity_id, time, returned...),
 * so statistics elsewhere are counted from it. Look-ups: "grades" {gradeId, gradeName}, "saleChannels"
 * {id, name, annotation}, "saleActivities" and "ebagTypes" {id, name}. The push broker (MQTT) is a real one in this
 * JVM (moquette); the system property sales.mqtt.uri points the app's MQTT client at it; the topics devices subscribe
 * to are kept in "pushSubscriptions". A recorded return is pushed on goods_<seller's userid> and kept as a return
 * notice (type 2) in "notices".
 */
package com.dortevio.cd.sales.backend;

import static com.dortevio.cd.sales.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ApiSale {

    /** The app's MQTT stand-in reads the broker address from this system property. */
    static final String MQTT_URI_PROPERTY = "sales.mqtt.uri";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static Server broker;
    private static MqttClient publisher;
    /** The data of the running stand-in, and the devices (MQTT client ids) that subscribed since it started. */
    private static volatile Store pushStore;
    private static final Set<String> pushClients = ConcurrentHashMap.newKeySet();

    private ApiSale() {
    }

    static void register(Backend b) {
        Store s = b.store;
        startBroker(s);

        // check an SN before selling or returning it: model, sold state (0 unsold, 1 sold, 2 returned), VIP lock
        b.route("/sale/sale/verifyProductInfo", true, r -> {
            JsonObject p = product(s, r.p("sn"));
            if (p == null) {
                return Backend.reply(303, "该条码不存在，请核对后重新输入", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("sn", str(p, "sn"));
            data.addProperty("name", modelName(s, p));
            data.addProperty("machineNo", str(p, "machine_no"));
            data.addProperty("flag", p.has("flag") ? p.get("flag").getAsInt() : 0);
            data.addProperty("prtStatus", prtStatus(s, p));
            data.addProperty("vipMachine", p.has("vipMachine") && p.get("vipMachine").getAsBoolean());
            data.add("bindData", p.has("bindData") ? p.get("bindData") : new JsonArray());
            return Backend.reply(302, "查询成功", data);
        });

        // grades, sale channels, promotion activities and smart-education sale types to choose from
        b.route("/sale/sale/getGradeInfo", true, r -> Backend.reply(302, "查询成功", s.list("grades")));
        b.route("/sale/sale/getSalesChannel", true, r -> Backend.reply(302, "查询成功", s.list("saleChannels")));
        b.route("/sale/network/selectNetActivity", true, r -> Backend.reply(302, "查询成功", s.list("saleActivities")));
        b.route("/sale/sale/getEbagType", true, r -> Backend.reply(302, "查询成功", s.list("ebagTypes")));

        // sell one device (the guide's e-warranty card, also the manager's back-record): records the sale, marks it sold
        b.route("/sale/sale/submitSalesInfo", true, r -> {
            JsonObject p = product(s, r.p("sn"));
            if (p == null) {
                return Backend.reply(303, "该条码不存在，请核对后重新输入", null);
            }
            if (p.has("vipMachine") && p.get("vipMachine").getAsBoolean()) {
                return Backend.reply(303, "柜员机请先解绑后才能销售", null);
            }
            if (sold(p)) {
                return Backend.reply(303, "该商品已经销售", null);
            }
            if (!r.p("gradeid").isEmpty() && s.first("grades", g -> str(g, "gradeId").equals(r.p("gradeid"))) == null) {
                return Backend.reply(303, "年级不存在", null);
            }
            JsonObject sale = sell(s, r, p, r.p("customer_name"));
            sale.addProperty("customer_telephone", r.p("customer_telephone"));
            sale.addProperty("customer_address", r.p("customer_address"));
            sale.addProperty("gradeid", r.l("gradeid"));
            String type = r.p("type");
            boolean activity = s.first("saleActivities", a -> str(a, "id").equals(type)) != null;
            sale.addProperty("activity_id", activity ? r.l("type") : 0);
            sale.addProperty("channelFlag", activity ? 0 : r.l("type"));
            sale.addProperty("extendGuaranteeId", (int) r.l("extendGuaranteeId"));
            sale.addProperty("screenGuaranteeId", (int) r.l("screenGuaranteeId"));
            sale.addProperty("yxb_flag", "1".equals(r.p("yxb_flag")) ? "1" : "0");
            if (!r.p("saleTime").isEmpty()) {
                sale.addProperty("time", r.p("saleTime").length() == 10 ? r.p("saleTime") + " 00:00:00" : r.p("saleTime"));
            }
            return Backend.reply(301, "销售成功", null);
        });

        // smart-education sale check: which of the SNs can't be sold as this type (unknown, sold, not such a model)
        b.route("/sale/sale/getSnTudge", true, r -> {
            if (s.first("ebagTypes", t -> str(t, "id").equals(r.p("type"))) == null) {
                return Backend.reply(303, "请选择销售类型", null);
            }
            List<String> failing = new ArrayList<>();
            String model = "";
            for (String sn : r.p("sn").split(",")) {
                JsonObject p = product(s, sn);
                if (p == null || sold(p) || !p.has("flag") || p.get("flag").getAsInt() != 1) {
                    failing.add(sn.trim());
                } else if (model.isEmpty()) {
                    model = modelName(s, p);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("sn", String.join(",", failing));
            data.addProperty("product_name", model);
            return Backend.reply(302, "查询成功", data);
        });

        // smart-education batch sale: all the SNs or none, one sale each, to the network's customer name given
        b.route("/sale/sale/getEbagBatchSales", true, r -> {
            if (s.first("ebagTypes", t -> str(t, "id").equals(r.p("type"))) == null) {
                return Backend.reply(303, "请选择销售类型", null);
            }
            List<JsonObject> products = new ArrayList<>();
            for (String sn : r.p("sn").split(",")) {
                JsonObject p = product(s, sn);
                if (p == null || sold(p) || !p.has("flag") || p.get("flag").getAsInt() != 1) {
                    return Backend.reply(303, sn.trim() + "不能销售，请重新校验", null);
                }
                products.add(p);
            }
            for (JsonObject p : products) {
                JsonObject sale = sell(s, r, p, r.p("customer_name"));
                sale.addProperty("ebag_type", r.l("type"));
            }
            return Backend.reply(301, "销售成功", null);
        });

        // return a sold device: the sale is kept, marked returned; the product can be sold again
        b.route("/sale/sale/returnGoods", true, r -> {
            JsonObject sale = s.first("sales", x -> str(x, "id").equals(r.p("id")) && !returned(x));
            if (sale == null || !str(sale, "sn").equalsIgnoreCase(r.p("sn").trim())) {
                return Backend.reply(303, "没有该销售记录或已退货", null);
            }
            sale.addProperty("returned", true);
            sale.addProperty("status", 2);
            sale.addProperty("return_time", LocalDateTime.now().format(TIME));
            sale.addProperty("return_reason", r.p("reason"));
            sale.addProperty("return_userid", r.user.get("userid").getAsLong());
            JsonObject p = product(s, str(sale, "sn"));
            if (p != null) {
                p.addProperty("sold", false);
            }
            return Backend.reply(301, "退货成功", null);
        });

        // push the return of an SN: a return notice for the seller, and the message on the seller's goods_ topic
        b.route("/sale/sale/RGMqtt", true, r -> {
            JsonObject sale = null;
            for (JsonObject x : s.find("sales", x -> str(x, "sn").equalsIgnoreCase(r.p("sn").trim()) && returned(x))) {
                sale = x;
            }
            if (sale == null) {
                return Backend.reply(303, "没有该退货记录", null);
            }
            JsonObject p = product(s, str(sale, "sn"));
            String model = p == null ? "" : modelName(s, p);
            JsonObject by = r.user;
            JsonObject n = new JsonObject();
            n.addProperty("user_id", sale.get("userid").getAsLong());
            n.addProperty("message_id", s.nextId("notices", "message_id"));
            n.addProperty("source", str(by, "network_name"));
            n.addProperty("title", "退货通知");
            n.addProperty("introduction", model + ":" + str(sale, "sn") + "已退货！");
            n.addProperty("content", model + ":" + str(sale, "sn") + "已退货！");
            n.addProperty("type_id", 2);
            n.addProperty("read", 0);
            n.addProperty("create_time", str(sale, "return_time"));
            n.addProperty("sale_id", str(sale, "id"));
            n.addProperty("rgnetworkname", str(by, "network_name"));
            n.addProperty("rgusername", str(by, "true_name"));
            n.addProperty("rgcellphone", str(by, "cellPhone"));
            n.addProperty("rgareaname", str(sale, "customer_address"));
            n.addProperty("rgreason", r.p("reason"));
            s.list("notices").add(n);
            JsonObject message = new JsonObject();
            message.addProperty("productname", model);
            message.addProperty("sn", str(sale, "sn"));
            publish("goods_" + sale.get("userid").getAsLong(), message.toString());
            return Backend.reply(301, "推送成功", null);
        });
    }

    /** Records a sale of the product by the user of the call (userid; adminid records who entered it) and marks it sold. */
    private static JsonObject sell(Store s, Backend.Req r, JsonObject p, String customerName) {
        JsonObject seller = r.user;
        JsonObject sale = new JsonObject();
        sale.addProperty("id", s.nextId("sales", "id"));
        sale.addProperty("sn", str(p, "sn"));
        sale.addProperty("product_id", p.get("product_id").getAsLong());
        sale.addProperty("userid", seller.get("userid").getAsLong());
        sale.addProperty("adminid", r.l("adminid") != 0 ? r.l("adminid") : seller.get("userid").getAsLong());
        sale.addProperty("networkId", r.l("netword_id") != 0 ? r.l("netword_id") : seller.get("networkId").getAsLong());
        sale.addProperty("company_id", seller.get("company_id").getAsLong());
        sale.addProperty("customer_name", customerName);
        sale.addProperty("machine_no", str(p, "machine_no"));
        sale.addProperty("mac", r.p("mac"));
        sale.addProperty("ssid", r.p("ssid"));
        sale.addProperty("time", LocalDateTime.now().format(TIME));
        sale.addProperty("status", 1);
        sale.addProperty("returned", false);
        s.list("sales").add(sale);
        p.addProperty("sold", true);
        return sale;
    }

    private static JsonObject product(Store s, String sn) {
        return s.first("products", p -> str(p, "sn").equalsIgnoreCase(sn.trim()));
    }

    private static boolean sold(JsonObject p) {
        return p.has("sold") && p.get("sold").getAsBoolean();
    }

    private static boolean returned(JsonObject sale) {
        return sale.has("returned") && sale.get("returned").getAsBoolean();
    }

    /** 1 sold; 2 unsold again after a return; 0 never sold. */
    private static int prtStatus(Store s, JsonObject p) {
        if (sold(p)) {
            return 1;
        }
        return s.first("sales", x -> str(x, "sn").equalsIgnoreCase(str(p, "sn")) && returned(x)) != null ? 2 : 0;
    }

    /** The product's model name: its own, else the one of its product id in "categories". */
    private static String modelName(Store s, JsonObject p) {
        if (!str(p, "name").isEmpty()) {
            return str(p, "name");
        }
        return s.category(str(p, "product_id")) == null ? "" : s.productName(str(p, "product_id"));
    }

    /**
     * The broker, started once in this JVM on a free local port named in sales.mqtt.uri. A new stand-in (fresh data)
     * ends the sessions the devices left at the broker, so nothing queued for them before is delivered. The topics
     * devices subscribe to are kept in the stand-in's list "pushSubscriptions" {clientId, topic}.
     */
    private static synchronized void startBroker(Store s) {
        pushStore = s;
        if (broker != null) {
            // as MQTT drops a session: the same client id connects once with a clean session
            MqttConnectOptions clean = new MqttConnectOptions();
            clean.setCleanSession(true);
            for (String clientId : pushClients) {
                try (MqttClient c = new MqttClient(System.getProperty(MQTT_URI_PROPERTY), clientId, new MemoryPersistence())) {
                    c.connect(clean);
                    c.disconnect();
                } catch (MqttException e) {
                    throw new IllegalStateException(e);
                }
            }
            pushClients.clear();
            return;
        }
        try {
            int port;
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("telemetry_enabled", "false");
            quietBrokerLogs();
            broker = new Server();
            broker.startServer(new MemoryConfig(config), List.of(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "sales-backend";
                }

                @Override
                public Class<?>[] getInterceptedMessageTypes() {
                    return new Class<?>[]{InterceptSubscribeMessage.class};
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    pushClients.add(msg.getClientID());
                    JsonObject subscription = new JsonObject();
                    subscription.addProperty("clientId", msg.getClientID());
                    subscription.addProperty("topic", msg.getTopicFilter());
                    Store store = pushStore;
                    synchronized (store) {
                        store.list("pushSubscriptions").add(subscription);
                    }
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            }));
            System.setProperty(MQTT_URI_PROPERTY, "tcp://127.0.0.1:" + port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The app sets log4j's root level to ALL (com.veldatix.base.utils.log.Log), in this JVM too; moquette's trace of an
     * outgoing PUBLISH reads the payload away, and the device gets it cut. So the broker's loggers stay at INFO.
     */
    private static void quietBrokerLogs() {
        org.apache.log4j.Logger.getLogger("io.moquette").setLevel(org.apache.log4j.Level.INFO);
    }

    /** Stops the push broker (its threads would keep a JVM running alone alive). */
    static synchronized void stopBroker() {
        if (publisher != null) {
            try {
                publisher.disconnectForcibly(0, 0);
                publisher.close();
            } catch (MqttException e) {
                // the broker is going anyway
            }
            publisher = null;
        }
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    /** Publishes at QoS 1, as the app subscribes, through a client of the broker as the sales server is one. */
    private static synchronized void publish(String topic, String payload) throws MqttException {
        quietBrokerLogs();
        if (publisher == null || !publisher.isConnected()) {
            if (publisher != null) {
                publisher.close();
            }
            publisher = new MqttClient(System.getProperty(MQTT_URI_PROPERTY), "sales-backend", new MemoryPersistence());
            publisher.connect();
        }
        publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }
}
