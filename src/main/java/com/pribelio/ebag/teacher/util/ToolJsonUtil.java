/*
 * Converts objects and lists to and from JSON strings with Gson, and each call builds a fresh Gson
 * through getGsonBuilder. That Gson capitalizes the first letter of every field name and, when
 * given a name list, serializes only the fields whose names are in that list. The skip-list
 * overloads first append ten fixed request field names to the caller's list. Every conversion
 * catches any exception, prints its stack trace and returns null instead of throwing. main parses
 * a sample response whose "a" member holds nested JSON text and maps that text to a UserEntity.
 */
package com.pribelio.ebag.teacher.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.bean.UserEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolJsonUtil<T> {

    /**
     * JSON 运算转换
     */

    public static String toJson(Object src) {
        // Stays null if Gson throws, so callers get null rather than an exception.
        String json = null;
        try {
            Gson gson = getGsonBuilder(null);
            json = gson.toJson(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String toJson(Object src, List<String> skips) {
        String json = null;
        try {
            // The names are added to the caller's own list, so that list grows by ten on each
            // call. Because MenuTreeExclusionStrategy keeps only listed fields, these names are
            // serialized alongside the caller's own names. A null list throws here, and the method
            // then returns null.
            skips.add("loginUserId");
            skips.add("softwareVersion");
            skips.add("platformType");
            skips.add("systemVersion");
            skips.add("deviceId");
            skips.add("ip");
            skips.add("token");
            skips.add("millisecond");
            skips.add("language");
            skips.add("checkCode");

            Gson gson = getGsonBuilder(skips);
            json = gson.toJson(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A List argument resolves to this overload, which builds the same unfiltered Gson as
     * toJson(Object).
     */
    public static String toJson(List<?> list) {
        String json = null;
        try {
            Gson gson = getGsonBuilder(null);
            json = gson.toJson(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String toJson(List<?> list, List<String> skips) {
        String json = null;
        try {
            // Same ten names as the Object overload, with the same growth of the caller's list and
            // the same null result for a null list.
            skips.add("loginUserId");
            skips.add("softwareVersion");
            skips.add("platformType");
            skips.add("systemVersion");
            skips.add("deviceId");
            skips.add("ip");
            skips.add("token");
            skips.add("millisecond");
            skips.add("language");
            skips.add("checkCode");

            Gson gson = getGsonBuilder(skips);
            json = gson.toJson(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The TypeToken carries the full generic type, for example new
     * TypeToken<List<UserEntity>>(){}, so Gson builds elements of that class. JSON that is
     * malformed or does not fit the type yields null.
     */
    public static List<?> fromJson(String json, @SuppressWarnings("rawtypes") TypeToken typeToken) {
        List<?> list = null;
        try {

            Gson gson = getGsonBuilder(null);
            Type type = typeToken.getType();
            list = gson.fromJson(json, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object fromJson(String json, @SuppressWarnings("rawtypes") Class t) {
        Object obj = null;
        try {
            Gson gson = getGsonBuilder(null);
            obj = gson.fromJson(json, t);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * With this naming policy a field userName is written as, and read from, the key "UserName".
     */
    private static Gson getGsonBuilder(List<String> skins) {

        Gson gson = null;

        GsonBuilder gsonb = new GsonBuilder();

        gsonb.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);

        if (skins != null) {
            // Only a non-null list installs a filter; with null, every field is included.
            gsonb.setExclusionStrategies(new MenuTreeExclusionStrategy(skins));
        }

        gson = gsonb.create();

        return gson;
    }

    static class MenuTreeExclusionStrategy implements ExclusionStrategy {

        private List<String> skips = new ArrayList<String>();

        public MenuTreeExclusionStrategy(List<String> list) {
            // Keeps a reference to the caller's list, so names added to it after construction
            // still affect filtering.
            this.skips = (list == null) ? new ArrayList<String>() : list;
        }

        /**
         * Unlike the constructor, this assigns the argument as it is, with no replacement for
         * null.
         */
        public void setSkips(List<String> skips) {
            this.skips = skips;
        }

        // 仅保留列表中的字段，其余字段全部跳过
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Matching uses the Java field name before the UPPER_CAMEL_CASE renaming, so list
            // entries must be spelled as in the class, for example "token", not "Token".
            return !(skips.contains(f.getName()));
        }

        @Override
        public boolean shouldSkipClass(Class<?> arg0) {
            return false;
        }
    }

    /**
     * 解析示例响应并输出用户信息
     */
    public static void main(String[] args) throws JSONException {

        // The "a" and "b" values are strings that contain escaped JSON, not nested objects, so
        // they are read with getString and then parsed a second time.
        String responseJson = "{\n" +
                "  \"code\" : 200,\n" +
                "  \"hint\" : \"成功\",\n" +
                "  \"a\" : \"{\\\"a\\\":10076,\\\"b\\\":\\\"如花\\\",\\\"c\\\":\\\"女\\\",\\\"d\\\":\\\"1002\\\",\\\"h\\\":\\\"user@mail.example\\\",\\\"m\\\":\\\"http://cdnq.duitang" +
                ".com/uploads/item/201408/28/20140828224750_cuECw.jpeg\\\",\\\"s\\\":null}\",\n" +
                "  \"b\" : \"{\\\"a\\\":\\\"TOKEN_PLACEHOLDER\\\"}\"\n" +
                "}";

        JSONObject json = new JSONObject(responseJson);

        System.out.println("" + json.getString("code"));

        // The cast holds because fromJson returns an instance of the class passed. On failure it
        // returns null, and the println below then throws.
        UserEntity entity = (UserEntity) ToolJsonUtil.fromJson(json.getString("a").toString(), UserEntity.class);

        System.out.println("" + entity.toString());

    }

}
