/*
 * Part of the portal stand-in (see Portal): the data it keeps in memory. Tables are lists of
 * JSON objects, filled from seed.json (the reference data the portal itself would hold: each
 * top-level array is a table) and by the calls the app makes.
 */
package portal;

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
}
