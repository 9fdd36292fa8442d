/*
 * Uploads a file to the server's files endpoint and answers with the stored URL. The MIME type is
 * guessed from the file name, and the upload goes to HttpClientHelper with a raw OkHttp callback.
 * That callback parses the answer itself. A transport failure, a bad HTTP status, malformed JSON
 * and a non-success body code each end in onFail. Only body code 10000 yields the result string.
 */
package cn.rongcloud.rce.lib;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import cn.rongcloud.rce.lib.model.internal.GsonResultInfo;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Files stored on the RCE server.
 */
public class ThemeTask {
    private static final ThemeTask instance = new ThemeTask();

    public static ThemeTask getInstance() {
        return instance;
    }

    /**
     * Uploads the file; answers the URL the server keeps it under.
     */
    public void uploadFile(File file, final SimpleResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("file", file);
        // This returns null for an unknown extension, such as "notes.xyz", and the upload then
        // goes out as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        CacheTask cache = CacheTask.getInstance();
        cache.getHttpClientHelper().uploadFile(file.getPath(), cache.getBaseUrl() + "files", params,
                type == null ? "application/octet-stream" : type, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No answer arrived at all, so the failure is reported as NETWORK_ERROR.
                        callback.onFail(RceErrorCode.NETWORK_ERROR);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // The HTTP status becomes the code: a 500 yields valueOf(500), "error
                            // 500".
                            callback.onFail(RceErrorCode.valueOf(response.code()));
                            return;
                        }
                        GsonResultInfo<String> info;
                        try {
                            // body().string() reads the whole body at once. Unparseable JSON is
                            // reported as NETWORK_ERROR.
                            info = new Gson().fromJson(response.body().string(), new TypeToken<GsonResultInfo<String>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            callback.onFail(RceErrorCode.NETWORK_ERROR);
                            return;
                        }
                        // The body code is compared with 10000, not with the HTTP 200 already
                        // checked above.
                        if (info.getCode() == RceErrorCode.SUCCESS.getValue()) {
                            callback.onSuccess(info.getResult());
                        } else {
                            // The server's msg is kept as the error text.
                            callback.onFail(RceErrorCode.valueOf(info.getCode(), info.getMsg()));
                        }
                    }
                }, null);
    }
}
