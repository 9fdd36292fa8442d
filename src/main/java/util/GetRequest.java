/*
 * Sends one HTTP or HTTPS request and returns the first line of the response body. It returns ""
 * when any exception occurs inside the try. For GET, the map becomes a URL-encoded query string
 * appended to the path. For POST, the same map is serialised to JSON with Gson and written as the
 * body. The HTTPS and plain branches are identical apart from the connection class.
 */
package util;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class GetRequest {
    /**
     * 发送GET或POST请求
     *
     * @param path
     * @param map
     * @param requestMethod
     * @return
     */
    public static String sendRequest(String path, Map<String,String> map,String requestMethod){
        // The scheme is detected from the first five characters, case-insensitively. A path
        // shorter than five characters throws here, outside the try, so the exception reaches the
        // caller.
        boolean isHttps = path.substring(0,5).equalsIgnoreCase("HTTPS");
        Gson gson= new Gson();
        // Built before the method is known; for a null map Gson produces the text "null".
        String reqContent=gson.toJson(map);
        StringBuffer params = new StringBuffer();
        String result="";
        try {
            // For example, {a=1, b=x y} becomes "?a=1&b=x+y", in the map's iteration order. A null
            // value makes URLEncoder throw, which ends the request with "".
            if (map != null && map.size() > 0) {
                // 设置参数
                params.append("?");
                for (Map.Entry<String, String> element : map.entrySet()) {
                    params.append(element.getKey());
                    params.append("=");
                    String val = URLEncoder.encode(element.getValue(), "utf-8");
                    params.append(val);
                    params.append("&");
                }
                // 删除最后一个参数的&
                params.deleteCharAt(params.length() - 1);
                Log.d("====",String.valueOf(map));
            }
            if(isHttps) {
                // The query string is appended only when the method equals "get" ignoring case;
                // POST uses the bare path.
                HttpsURLConnection connection =(HttpsURLConnection) new URL("get".equalsIgnoreCase(requestMethod) ? path + params : path).openConnection();
                connection.setConnectTimeout(8000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/Json; charset=UTF-8");
                connection.setRequestProperty("hdc-access-token", "");
                // Only all-lower or all-upper names match. A name such as "Post" matches neither
                // branch, so no body is read and the result stays empty.
                if("post".equals(requestMethod)||"POST".equals(requestMethod)){
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    OutputStream out = connection.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    out.write(reqContent.getBytes());
                    out.flush();
                    out.close();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line is kept. An empty body makes readLine return null, so
                    // the method can return null.
                    result= bufferedReader.readLine();
                    bufferedReader.close();
                }else if("get".equals(requestMethod)||"GET".equals(requestMethod)){
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    result= new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                }
                // The status is only logged. A status of 400 or above makes getInputStream throw
                // earlier, so those responses end up in the catch block.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.d("请求结果","请求成功！");
                } else {
                    Log.d("请求失败",connection.getResponseCode() +"+"+connection.getResponseMessage());
                }
            }else{
                // Same steps as the HTTPS branch, using a plain HttpURLConnection.
                HttpURLConnection connection =(HttpURLConnection) new URL("get".equalsIgnoreCase(requestMethod) ? path + params : path).openConnection();
                connection.setConnectTimeout(8000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/Json; charset=UTF-8");
                connection.setRequestProperty("hdc-access-token", "");
                if("post".equals(requestMethod)||"POST".equals(requestMethod)){
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    OutputStream out = connection.getOutputStream();
                    out.write(reqContent.getBytes());
                    out.flush();
                    out.close();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    result= bufferedReader.readLine();
                    bufferedReader.close();
                }else if("get".equals(requestMethod)||"GET".equals(requestMethod)){
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    result= new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.d("请求结果","请求成功！");
                } else {
                    Log.d("请求失败",connection.getResponseCode() +"+"+connection.getResponseMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is "" after an exception, null for an empty body, and otherwise the first
        // response line.
        return result;
    }

}
