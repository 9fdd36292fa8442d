/*
 * Wraps an in-memory CookieStore from java.net.CookieManager and mirrors each added cookie into a
 * JSON array in SharedPreferences. The constructor reloads that array, skips entries whose
 * absolute expiry has passed, and re-adds the rest through add, which records fresh expiry times.
 * Reads go straight to the memory store. add, remove and removeAll are synchronized and update
 * both the array and the preferences. The saved array keeps one entry per name and URI pair.
 */
package cn.rongcloud.rce.lib.net;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A cookie store kept in SharedPreferences, so cookies outlive the process.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String KEY = "cookies";
    /**
     * The memory store does the matching and expiry checks for get, getCookies and getURIs.
     */
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;
    /**
     * Mirrors what is written to the preferences; it changes only inside the synchronized methods
     * and the constructor.
     */
    private final JSONArray saved;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("rce_cookies", Context.MODE_PRIVATE);
        JSONArray array;
        try {
            // An absent or corrupt value starts an empty list.
            array = new JSONArray(prefs.getString(KEY, "[]"));
        } catch (JSONException e) {
            array = new JSONArray();
        }
        saved = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // -1 marks a session cookie (max age below 0), which is kept across restarts. Any
            // other value is an absolute time in epoch milliseconds.
            long expiresAt = o.optLong("expiresAt", -1);
            if (expiresAt >= 0 && expiresAt <= now) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(o.optString("name"), o.optString("value"));
            cookie.setDomain(o.optString("domain", null));
            cookie.setPath(o.optString("path", null));
            cookie.setSecure(o.optBoolean("secure"));
            cookie.setHttpOnly(o.optBoolean("httpOnly"));
            // Converts the expiry back to seconds remaining: expiresAt 90,000 ms after now gives
            // max age 90. Integer division truncates.
            cookie.setMaxAge(expiresAt < 0 ? -1 : (expiresAt - now) / 1000);
            // saved starts empty, so re-adding through add leaves only the surviving cookies in
            // the preferences.
            add(URI.create(o.optString("uri")), cookie);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        try {
            JSONObject o = new JSONObject();
            o.put("uri", uri.toString());
            o.put("name", cookie.getName());
            o.put("value", cookie.getValue());
            o.put("domain", cookie.getDomain());
            o.put("path", cookie.getPath());
            o.put("secure", cookie.getSecure());
            o.put("httpOnly", cookie.isHttpOnly());
            // A max age of 3600 s is stored as now plus 3,600,000 ms, so the expiry stays correct
            // after a restart.
            o.put("expiresAt", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            // The loop runs backwards so that removing an entry does not skip the next index. Any
            // earlier entry with the same name and URI is replaced by the new one.
            for (int i = saved.length() - 1; i >= 0; i--) {
                JSONObject old = saved.getJSONObject(i);
                if (old.optString("name").equals(cookie.getName()) && old.optString("uri").equals(uri.toString())) {
                    saved.remove(i);
                }
            }
            saved.put(o);
        } catch (JSONException e) {
            // If building the JSON fails, the cookie is in the memory store but not in the
            // preferences.
            return;
        }
        prefs.edit().putString(KEY, saved.toString()).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        for (int i = saved.length() - 1; i >= 0; i--) {
            JSONObject old = saved.optJSONObject(i);
            // Drops every saved entry with this name, whatever its URI. The memory store removes
            // it only for the given uri.
            if (old.optString("name").equals(cookie.getName())) {
                saved.remove(i);
            }
        }
        prefs.edit().putString(KEY, saved.toString()).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        while (saved.length() > 0) {
            saved.remove(0);
        }
        // The key is removed rather than set to "[]", and the constructor treats both cases alike.
        prefs.edit().remove(KEY).apply();
        return store.removeAll();
    }
}
