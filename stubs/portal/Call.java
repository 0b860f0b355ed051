/*
 * Part of the portal stand-in (see Portal): one request as the app sends it, either the JSON
 * envelope {millis, token, body: "<JSON text>"} or form fields (afinal, xUtils), with the inner
 * body parsed and the signed-in user found by its token.
 */
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Call {
    public final String path;
    public final String token;
    /** The inner body, or the form and query fields when the app sends no JSON body. */
    public final JsonObject body;
    /** The signed-in user of the token, or null. */
    public JsonObject user;

    Call(String path, String query, String contentType, byte[] data) throws Exception {
        this.path = path;
        String text = new String(data, StandardCharsets.UTF_8);
        JsonObject fields = new JsonObject();
        addForm(fields, query);
        JsonElement json = contentType != null && contentType.contains("form") ? null : Portal.parse(text);
        if (json == null || !json.isJsonObject()) {
            addForm(fields, text);
            json = fields;
        }
        JsonObject envelope = json.getAsJsonObject();
        token = envelope.has("token") && !envelope.get("token").isJsonNull() ? envelope.get("token").getAsString() : null;
        JsonElement inner = envelope.get("body");
        if (inner != null && inner.isJsonPrimitive()) {
            inner = Portal.parse(inner.getAsString());
        }
        body = inner != null && inner.isJsonObject() ? inner.getAsJsonObject() : envelope;
    }

    private static void addForm(JsonObject fields, String form) throws Exception {
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** A body field as text, or null. */
    public String str(String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A body field as a number, or 0 when absent or blank. */
    public int num(String key) {
        String value = str(key);
        return Store.blank(value) ? 0 : (int) Double.parseDouble(value.trim());
    }

    /** A required body field; a blank one is refused with the message given. */
    public String need(String key, String message) {
        String value = str(key);
        if (Store.blank(value)) {
            throw new Portal.Refusal("400", message);
        }
        return value;
    }

    /** The signed-in user; a call without a valid token is refused. */
    public JsonObject me() {
        if (user == null) {
            throw new Portal.Refusal("401", "登录已过期，请重新登录");
        }
        return user;
    }
}
