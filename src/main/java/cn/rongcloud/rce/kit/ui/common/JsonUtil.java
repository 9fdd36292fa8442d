/*
 * Converts objects to and from JSON with Gson, as text or as UTF-8 bytes. Each call creates its
 * own Gson. Serialize returns null only if UTF-8 encoding fails. The byte-based Deserialize calls
 * decode UTF-8 first; if decoding fails they parse an empty string. The range overload decodes len
 * bytes starting at start and logs the decoded text under the tag JsonString.
 */
package cn.rongcloud.rce.kit.ui.common;

import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class JsonUtil {
    public static String SerializeMessage(Object obj) {
        Gson gson=new Gson();
        return gson.toJson(obj);
    }
    public static byte[] Serialize(Object obj) {
        Gson gson=new Gson();
        String json=gson.toJson(obj);
        try {
            return  json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  null;
    }
    public static Object Deserialize(String str,Class c) {
        Gson gson=new Gson();
        return gson.fromJson(str,c);
    }
    public static Object Deserialize(byte[] buf, Class c) {
        Gson gson=new Gson();
           String value="";
           try {
               value=new String(buf,"UTF-8");
           } catch (UnsupportedEncodingException e) {
               e.printStackTrace();

           }

        return gson.fromJson(value,c);
    }

    public static Object Deserialize(byte[] buf,int start,int len, Class c) {
        Gson gson=new Gson();
        String value="";
        try {
            value=new String(buf,start,len,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("JsonString",value);
        return gson.fromJson(value,c);
    }

}
