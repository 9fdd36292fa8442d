/*
 * Keeps the file-transfer robot id and the per-feature flags from the server in a private
 * SharedPreferences file. cacheConfig replaces the whole file on each call. Readers look up the
 * robot id, or one flag at a time through the enum's key. The Context comes from CacheTask on
 * every access.
 */
package cn.rongcloud.rce.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import cn.rongcloud.rce.lib.CacheTask;

/**
 * The server's feature settings, given at login and kept in SharedPreferences.
 */
public class FeatureConfigManager {
    private static final FeatureConfigManager instance = new FeatureConfigManager();

    public enum ConfigType {
        CONFIG_REDPACKET("redpacket");

        /**
         * The preference key under which this feature's flag is stored.
         */
        private final String key;

        ConfigType(String key) {
            this.key = key;
        }
    }

    public static FeatureConfigManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return CacheTask.getInstance().getContext().getSharedPreferences("rce_features", Context.MODE_PRIVATE);
    }

    public void cacheConfig(String fileTransferRobotId, Map<String, Boolean> features) {
        // clear() drops the flags of any earlier call, so a feature missing from the new map reads
        // as false afterwards. apply() writes in the background.
        SharedPreferences.Editor editor = prefs().edit().clear().putString("robot", fileTransferRobotId);
        if (features != null) {
            for (Map.Entry<String, Boolean> feature : features.entrySet()) {
                editor.putBoolean(feature.getKey(), feature.getValue());
            }
        }
        editor.apply();
    }

    public String getFileTransferRobotId() {
        // Returns "" when nothing has been cached.
        return prefs().getString("robot", "");
    }

    public boolean getFeature(ConfigType type) {
        // A missing flag reads false; CONFIG_REDPACKET reads the key "redpacket".
        return prefs().getBoolean(type.key, false);
    }
}
