/*
 * Static wrapper around a single SharedPreferences file named share_data. It relies on an
 * application context stored by init, which must run before put, get, remove, clear, contains,
 * getAll or the version getters. put chooses the typed writer from the value's runtime type, and
 * get chooses the typed reader from the default's type. Every write goes through
 * SharedPreferencesCompat, which uses apply when it can be found and commit otherwise. Version
 * lookups, a device summary and a constant silent-update flag are unrelated helpers.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {
    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    /**
     * Shared by every static method; calling init again replaces it.
     */
    private static Context context;
    public static void init(Context context) {
        // Keeps the application context rather than the caller's Activity.
        SPUtils.context = context.getApplicationContext();
    }
    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param key
     * @param object
     */
    public static void put(String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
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
            // Any other type is stored as its toString text, so reading it back needs a String
            // default. A null object throws here.
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }
    /**
     * 得到保存数据的方法，我们根据默认值的到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            // The reader is chosen from the default's type. If the stored value has a different
            // type, the getter throws ClassCastException; for example, put("n", 5) followed by
            // get("n", "") throws.
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // A null default, or one of an unsupported type, returns null without reading the
            // file.
            return null;
        }
    }

    /**
     * 移除某个key保存的值
     *
     * @param key
     */
    public static void remove(String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有的数据
     */
    public static void clear() {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个Key保存的是否存在
     *
     * @param key
     * @return
     */
    public static boolean contains(String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的信息
     *
     * @return
     */
    public static Map<String, ?> getAll() {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The returned map must not be modified; changes would not be saved and could break the
        // stored data.
        return sp.getAll();
    }

    /**
     * 有apply方法时使用apply提交，否则使用commit提交
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, by reflection, when the nested class is first used.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 查找apply方法，找不到时返回null
         *
         * @return
         */
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                // Editor.apply has existed since API 9, so on current devices this normally
                // succeeds.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply updates memory at once and writes to disk asynchronously. Any
                    // reflection failure falls through to the synchronous commit below.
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
    /**
     * 版本号
     */
    public static int getVersionCode() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns the integer versionCode, or 0 if the package lookup fails.
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 版本名
     */
    public static String getVersionName() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means the version name could not be read.
        return "";
    }
    /**
     * 当前设备信息
     */
    public static String deviceMsg() {
        String model = Build.MODEL;     // 型号
        int sdk = Build.VERSION.SDK_INT;// 系统的API版本号
        String brand=Build.BRAND;//设备品牌
        StringBuilder sb = new StringBuilder();
        // For a device on SDK 30 the middle part reads "系统API：30", placed between the model and
        // the brand.
        sb.append("设备型号：").append(model).append("，系统API：")
                .append(String.valueOf(sdk)).append("，设备品牌：").append(brand);
        return sb.toString();
    }
    /**
     * 是否静默更新
     */

    public static String isSlient(){
        // Always returns "true", whatever is stored in preferences.
        return  "true";
    };
}
