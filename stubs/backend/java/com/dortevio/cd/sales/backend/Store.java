/*
 * Backend stand-in's data: everything the sales servers would keep, in memory, loaded from
 * stubs/backend/seed.json at start and changed by the app's calls. Part of the stand-in, not of the app.
 */
package com.dortevio.cd.sales.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Store {

    static final Gson GSON = new Gson();

    public final JsonObject data;

    Store(JsonObject data) {
        this.data = data;
    }

    /** Loads seed.json and then every seed-*.json beside it (one per area): their lists are appended. */
    public static Store load() throws IOException {
        Path dir = Paths.get(System.getProperty("sales.backend.seed", "stubs/backend"));
        Store store = new Store(read(dir.resolve("seed.json")));
        try (java.util.stream.Stream<Path> more = Files.list(dir)) {
            for (Path p : (Iterable<Path>) more.filter(f -> f.getFileName().toString().matches("seed-.*\\.json")).sorted()::iterator) {
                for (java.util.Map.Entry<String, JsonElement> e : read(p).entrySet()) {
                    if (e.getValue().isJsonArray()) {
                        store.list(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        store.data.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        return store;
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> find(String list, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(list)) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    public JsonObject first(String list, Predicate<JsonObject> test) {
        List<JsonObject> found = find(list, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject user(long userId) {
        return userId == 0 ? null : first("users", u -> u.get("userid").getAsLong() == userId);
    }

    public JsonObject userByName(String name) {
        return first("users", u -> u.get("userName").getAsString().equals(name));
    }

    /** One account's detail, as the account screens read it (AccountDetailResult). */
    public JsonObject accountDetail(JsonObject u) {
        JsonObject boss = u.has("pid") ? user(u.get("pid").getAsLong()) : null;
        JsonObject d = new JsonObject();
        d.addProperty("username", str(u, "userName"));
        d.addProperty("true_name", str(u, "true_name"));
        d.addProperty("remark", str(u, "remark"));
        d.addProperty("cellphone", str(u, "cellPhone"));
        d.addProperty("telephone", str(u, "telephone"));
        d.addProperty("address", str(u, "address"));
        d.addProperty("status", u.has("status") ? u.get("status").getAsInt() : 1);
        d.addProperty("role_name", u.get("roleid").getAsInt() == 4 ? "导购员" : "管理员");
        d.addProperty("network_name", str(u, "network_name"));
        d.addProperty("p_username", str(boss, "userName"));
        d.addProperty("p_truename", str(boss, "true_name"));
        d.addProperty("pid", boss == null ? 0 : boss.get("userid").getAsLong());
        d.addProperty("children_count", find("users", c -> c.has("pid") && c.get("pid").getAsLong() == u.get("userid").getAsLong()).size());
        return d;
    }

    /** The next free id of a list whose items keep it under the given field. */
    public long nextId(String list, String idField) {
        long max = 0;
        for (JsonElement e : list(list)) {
            max = Math.max(max, e.getAsJsonObject().get(idField).getAsLong());
        }
        return max + 1;
    }

    /** A field as text, "" when the record or the field is missing or null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The product category whose product list holds the product. */
    public JsonObject category(String productId) {
        return first("categories", c -> {
            for (JsonElement p : c.getAsJsonArray("productDetailList")) {
                if (str(p.getAsJsonObject(), "product_id").equals(productId)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The model name of a product, from the categories' product lists (the id when unknown). */
    public String productName(String productId) {
        JsonObject c = category(productId);
        if (c != null) {
            for (JsonElement p : c.getAsJsonArray("productDetailList")) {
                if (str(p.getAsJsonObject(), "product_id").equals(productId)) {
                    return str(p.getAsJsonObject(), "product_name");
                }
            }
        }
        return productId;
    }
}
