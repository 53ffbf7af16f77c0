/*
 * Reads and writes one private SharedPreferences file that holds the SDK's flags and strings. init
 * must run first, because put and the getters use the stored context; clear, contains and getAll
 * take a context argument instead. put chooses the typed setter from the value's runtime class.
 * Every write goes through SharedPreferencesCompat, which prefers the asynchronous apply and falls
 * back to a blocking commit when apply cannot be found or invoked.
 */
package com.evrovex.lhrealnamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {

    public static final String FILE_NAME = "leluo_real_name_sdk";

    /**
     * Set by init; put throws while it is still null, whereas the getters catch that error and
     * return their defaults.
     */
    private static Context mContext;

    public static void init(Context ctx) {
        mContext = ctx;
    }

    /**
     * 存储
     */
    public static void put(String key, Object object) {
        // A null key or value is replaced with the empty string, so it is saved rather than
        // rejected.
        if (key == null) {
            key = "";
        }
        if (object == null) {
            object = "";
        }

        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is saved as its toString and must be read back with getString: for
            // example, a Double 1.5 is stored as the string "1.5".
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存的数据
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultObject) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // Reading a key stored with another type throws ClassCastException, which the catch
            // turns into the default value.
            return sp.getString(key, defaultObject);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultObject;
        }
    }

    public static long getLong(String key) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // A missing key gives 0, and so does a key stored as another type, since the catch
            // returns 0.
            return sp.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultObject) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // The verification flags are put as Integer and read back here; if one had been stored
            // as a String, the default would come back instead.
            return sp.getInt(key, defaultObject);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultObject;
        }
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    private static class SharedPreferencesCompat {


        /**
         * Looked up once by reflection when the class loads; null means apply could not be found.
         */
        private static final Method sApplyMethod = findApplyMethod();

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                // If invoking apply throws one of the listed reflection errors, control falls
                // through to commit, so the edit is still saved, synchronously.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }

    }

}
