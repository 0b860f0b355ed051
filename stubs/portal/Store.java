/*
 * Part of the portal stand-in (see Portal): the data it keeps in memory. Tables are lists of
 * JSON objects, filled from seed.json (the reference data the portal itself would hold: each
 * top-level array is a table) and by the calls the app makes. Also the helpers the route files
 * share (they import its static members).
 */
package portal;

import com.alibaba.sdk.android.oss.storage.OSSData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final JsonObject seed;
    private int lastId = 1000;

    Store(File seedFile) throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    if (row.isJsonObject()) {
                        table(entry.getKey()).add(row.getAsJsonObject().deepCopy());
                    }
                }
            }
        }
    }

    /** A seed value that is no table (e.g. the current app version). */
    public JsonElement seed(String key) {
        return seed.get(key);
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Adds a row under a new id (the field "id") and returns it. */
    public JsonObject add(String table, JsonObject row) {
        row.addProperty("id", ++lastId);
        table(table).add(row);
        return row;
    }

    /** The first row whose field has this value (compared as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows whose field has this value, compared as text. */
    public List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && String.valueOf(value).equals(v.isJsonPrimitive() ? v.getAsString() : v.toString())) {
                found.add(row);
            }
        }
        return found;
    }

    public JsonObject userByToken(String token) {
        return token == null ? null : find("users", "token", token);
    }

    /** The user's row of "favorites" (userId, type = question / paper / book, value = the id, createDate), or null. */
    JsonObject favorite(JsonObject user, String type, String value) {
        for (JsonObject row : where("favorites", "userId", id(user))) {
            if (type.equals(str(row, "type")) && value.equals(str(row, "value"))) {
                return row;
            }
        }
        return null;
    }

    /** What the statement says of a kind of coins (seed "coinTypes"), or the kind itself. */
    String coinRemark(String type) {
        JsonElement types = seed("coinTypes");
        JsonElement remark = types == null ? null : types.getAsJsonObject().get(type);
        return remark == null ? type : remark.getAsString();
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** An object sent as an object or as JSON text; null otherwise. */
    static JsonObject object(JsonElement value) {
        if (value != null && value.isJsonPrimitive()) {
            value = Portal.parse(value.getAsString());
        }
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /** An array sent as an array or as JSON text; empty otherwise. */
    static JsonArray array(JsonElement value) {
        if (value != null && value.isJsonPrimitive()) {
            value = Portal.parse(value.getAsString());
        }
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** One page of rows, by the call's fields page (from 1) and pageSize (else the size given; 0: all). */
    static JsonArray page(Call call, List<JsonObject> rows, int defaultSize) {
        int size = call.num("pageSize") > 0 ? call.num("pageSize") : defaultSize;
        int from = size <= 0 ? 0 : (Math.max(call.num("page"), 1) - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        return array(from >= to ? new ArrayList<JsonObject>() : rows.subList(from, to));
    }

    static JsonArray page(Call call, List<JsonObject> rows) {
        return page(call, rows, 0);
    }

    /** A row's field as text: "" when absent or null, an object or array as JSON. */
    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A row's field as a whole number, 0 when blank; one that is no number is refused. */
    static int num(JsonObject row, String key) {
        String value = str(row, key).trim();
        try {
            return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Portal.Refusal("400", "数字不正确");
        }
    }

    static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** True when no value is wanted or the row's field has it. */
    static boolean same(String wanted, JsonObject row, String key) {
        return blank(wanted) || wanted.trim().equals(str(row, key));
    }

    /** True when the call gives no value for the field or the row's field has it. */
    static boolean same(Call call, JsonObject row, String key) {
        return same(call.str(key), row, key);
    }

    /** The file at the URL's path (or at the path given) in the OSS stand-in's folder; its folder is made. */
    static File ossFile(String url) {
        File file = new File(OSSData.storeDir(), url.replaceFirst("^https?://[^/]+/", ""));
        file.getParentFile().mkdirs();
        return file;
    }
}
