/*
 * Thin Gson wrappers that turn objects into JSON text or UTF-8 bytes and parse them back. A new
 * Gson is created on each call, so callers share no state.
 */
package com.zr.webkit.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class JsonUtil {
    public static String SerializeMessage(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch is not expected to run;
     * buffer stays null only in that case.
     */
    public static byte[] Serialize(Object obj) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(obj);
        byte[] buffer = null;
        try {
            buffer = jsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Returns a plain Object because cls is a raw Class, so callers must cast; Gson returns null
     * for null or empty input.
     */
    public static Object Deserialize(String jsonObj, Class cls) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObj, cls);
    }

    public static Object Deserialize(byte[] data, Class cls) {
        Gson gson = new Gson();
        String jsonString = "";
        try {
            // If the encoding step ever failed, the empty string would be parsed, which Gson turns
            // into null.
            jsonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gson.fromJson(jsonString, cls);
    }

    /**
     * Decodes only len bytes starting at offset; that range must lie inside data or the String
     * constructor throws IndexOutOfBoundsException, and the text is logged before parsing.
     */
    public static Object Deserialize(byte[] data, int offset, int len, Class cls) {
        Gson gson = new Gson();
        String jsonString = "";
        try {
            jsonString = new String(data, offset, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("JsonString", jsonString);
        return gson.fromJson(jsonString, cls);
    }
}
