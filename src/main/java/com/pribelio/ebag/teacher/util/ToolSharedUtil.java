/*
 * Reads and writes key-value settings and serialized objects through SharedPreferences. Plain
 * values go to the app's default store. Objects pass through the private commit and read helpers,
 * which turn them into Base64 text of Java serialization bytes and back. Every write calls commit,
 * so it runs synchronously on the calling thread. Serialization failures are printed and
 * swallowed, so callers learn of them only when a later read returns its default.
 */
package com.pribelio.ebag.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 工具类。
 * <ul>
 * <li>putXxx/getXxx 读写默认 SharedPreferences（与 getDefaultSharedPreferences(context) 同一个文件）；</li>
 * <li>commitObject/getObject/remove/clearObject 读写 "object" 文件，对象以 Java 序列化后 Base64 保存，
 * 所以对象（及其字段）必须实现 Serializable；</li>
 * <li>commitUserObject/getUserObject 读写单独的 "user_object" 文件，clearObject 不清除它。</li>
 * </ul>
 */
public class ToolSharedUtil {

    /** commitObject/getObject 使用的文件名 */
    private static final String OBJECT_FILE = "object";
    /** commitUserObject/getUserObject 使用的文件名 */
    private static final String USER_OBJECT_FILE = "user_object";

    private ToolSharedUtil() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each name selects its own private file, and the same name always returns the same store.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * 没有保存过时返回null
     */
    public static String getString(Context context, String key) {
        return getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * 没有保存过时返回0
     */
    public static int getInt(Context context, String key) {
        // A saved 0 and a missing key look the same. Call contains on the store to tell them
        // apart.
        return getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * 保存对象（对象必须实现Serializable）
     */
    public static void commitObject(Context context, String key, Object object) {
        commit(getDefaultSharedPreferences(context, OBJECT_FILE), key, object);
    }

    /**
     * 读取对象，不存在或读取失败时返回defValue
     */
    public static Object getObject(Context context, String key, Object defValue) {
        return read(getDefaultSharedPreferences(context, OBJECT_FILE), key, defValue);
    }

    /**
     * 保存用户数据对象（作业草稿等），与commitObject分开存放
     */
    public static void commitUserObject(Context context, String key, Object object) {
        commit(getDefaultSharedPreferences(context, USER_OBJECT_FILE), key, object);
    }

    /**
     * Follows the same rules as getObject, but clearObject and remove leave this file untouched.
     */
    public static Object getUserObject(Context context, String key, Object defValue) {
        return read(getDefaultSharedPreferences(context, USER_OBJECT_FILE), key, defValue);
    }

    /**
     * 清除commitObject保存的所有对象
     */
    public static void clearObject(Context context) {
        getDefaultSharedPreferences(context, OBJECT_FILE).edit().clear().commit();
    }

    /**
     * 删除commitObject保存的一个对象
     */
    public static void remove(Context context, String key) {
        getDefaultSharedPreferences(context, OBJECT_FILE).edit().remove(key).commit();
    }

    /**
     * A non-Serializable object anywhere in the graph makes writeObject throw. The error is
     * printed, nothing is written and any old value stays. A null object is stored as a serialized
     * null, so reading it returns null, not defValue.
     */
    private static void commit(SharedPreferences preferences, String key, Object object) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Closing flushes the object stream's internal buffer into baos. Without it,
            // toByteArray could miss the last bytes.
            oos.close();
            // NO_WRAP keeps the text on one line and matches the flag that read uses for decoding.
            String value = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            preferences.edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object read(SharedPreferences preferences, String key, Object defValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // The stored class must still load with a compatible serialVersionUID. Changing
            // CourseType's, for example, makes readObject throw, and defValue comes back.
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            // The unreadable string stays stored until remove, clearObject or a new commit
            // replaces it.
            return defValue;
        }
    }
}
