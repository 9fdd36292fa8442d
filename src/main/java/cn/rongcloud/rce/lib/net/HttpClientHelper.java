/*
 * Wraps one shared OkHttpClient (persistent cookies, 60-second timeouts, up to 10 concurrent
 * requests per host, SSL socket factory from SSLUtils) and exposes asynchronous GET, POST, PUT and
 * DELETE calls. Relative paths are resolved against BASE_URL or CSS_URL. JSON responses go through
 * handleResponse. It reads the callback's generic type argument by reflection to choose between
 * parsing a GsonBaseInfo or a GsonResultInfo wrapper, checks the body's code, calls onSuccess or
 * onFail, and then reports the code to the RceInterceptor. Downloads, uploads and cancellation use
 * the same dispatcher. Because the calls are enqueued, every callback runs on an OkHttp worker
 * thread, not on the caller's thread.
 */
package cn.rongcloud.rce.lib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.RceInterceptor;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.GsonResultInfo;
import cn.rongcloud.rce.lib.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.rong.common.utils.SSLUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class HttpClientHelper {
    private final static String TAG = "HttpClientHelper";
    /**
     * Content type for every JSON body sent by post, postCss, put and delete.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Prefix for relative paths. get and the Callback-based post(url, headers, json, ...) use a
     * url starting with "http" unchanged, while getToken, put, delete and the ResultCallback post
     * always prepend this prefix.
     */
    private String BASE_URL;
    /**
     * Prefix used only by postCss. Its urls are always appended to it, even when they are
     * absolute.
     */
    private String CSS_URL;
    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;

    /**
     * The one client for all calls. downloadFile and uploadFile derive clients from it with
     * newBuilder, which share its dispatcher and connection pool, so cancelRequest and
     * cancelAllRequest also reach calls made through those derived clients.
     */
    private OkHttpClient okHttpClient;
    /**
     * serializeNulls makes null map values go out as JSON null instead of being dropped from the
     * body.
     */
    private Gson gson;

    /**
     * Receives the body code of every parsed JSON response, whether it succeeded or failed. It is
     * not called for HTTP status failures or unparsable bodies.
     */
    private RceInterceptor interceptor;

    /**
     * Backs both the cookie jar installed in init and the direct reads and clears in getCookie and
     * clearAllCookie, so all three see the same cookies.
     */
    private CookieStore cookieStore;

    private Context context;

    /**
     * Builds the client immediately, so context must be non-null here. Calling init later would
     * replace the client and cookie store.
     */
    public HttpClientHelper(Context context, String baseUrl, String cssUrl, RceInterceptor interceptor) {
        BASE_URL = baseUrl;
        CSS_URL = cssUrl;
        this.interceptor = interceptor;
        this.context = context;

        init(context);
    }

    /**
     * Builds the logging interceptor, the persistent cookie store, the client and the Gson
     * instance. It must run before any request method is used, because they all dereference
     * okHttpClient and gson.
     */
    private void init(Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                httpLog("http", message);
            }
        });
        // BODY level would format headers and full bodies for every call, but each line is handed
        // to httpLog.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Uses the application context, so the store does not keep a reference to whatever Context
        // was passed in.
        cookieStore = new PersistentCookieStore(context.getApplicationContext());
        // ACCEPT_ALL stores every cookie from every response, whatever its domain.
        CookieManager cookieHandler = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(cookieHandler))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);
        builder.sslSocketFactory(SSLUtils.getSSLContext().getSocketFactory());

        okHttpClient = builder.build();
        // Raises OkHttp's per-host limit from its default of 5. Extra calls to the same host wait
        // in the dispatcher queue.
        okHttpClient.dispatcher().setMaxRequestsPerHost(10);
        gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * Empties the shared store, so later requests from every method are sent without cookies.
     */
    public void clearAllCookie() {
        cookieStore.removeAll();
    }

    /**
     * GET to BASE_URL + url, with params added as query parameters. Unlike get, it never treats
     * url as absolute and does not log failures.
     */
    public <T> void getToken(final String url, Map<String, String> params, final Callback<T> callback) {
        // If BASE_URL + url is not a valid URL, HttpUrl.parse returns null and this line throws on
        // the caller's thread before anything is enqueued.
        HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + url).newBuilder();

        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                builder.addQueryParameter(item.getKey(), item.getValue());
            }
        }

        Request request = new Request.Builder()
                .url(builder.build())
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    /**
     * Returns only the first cookie stored for BASE_URL as "name=value", for example "sid=abc",
     * and ignores any others. Returns null when none are stored.
     */
    public String getCookie() {
        URI uri = URI.create(BASE_URL);
        List<HttpCookie> arrCookie = cookieStore.get(uri);
        if (arrCookie.size() > 0) {
            return arrCookie.get(0).getName() + "="
                    + arrCookie.get(0).getValue();
        } else {
            return null;
        }
    }

    /**
     * Downloads an absolute url, with no BASE_URL prefix, into fileName inside
     * Utils.getAttachDownloadDir(context). On success it calls onSuccess(null), because the file
     * on disk is the result.
     */
    public void downloadFile(final String url, final String fileName, Map<String, String> params, final Callback callback, final ProgressCallback progressCallback) {
        OkHttpClient okHttpClient = this.okHttpClient;

        // A network interceptor wraps the body as it arrives from the network, so the progress
        // callback sees bytes while readAll below consumes them. Without a progress callback the
        // shared client is used unchanged.
        if (progressCallback != null) {
            okHttpClient = this.okHttpClient.newBuilder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressCallback))
                                    .build();
                        }
                    })
                    .build();
        }

        // url must be absolute. An unparsable url makes parse return null and this line throw on
        // the caller's thread.
        final HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                builder.addQueryParameter(item.getKey(), item.getValue());
            }
        }

        // The raw url is the tag, so cancelRequest(url) can stop this download.
        Request request = new Request.Builder()
                .url(builder.build())
                .tag(url)
                .build();

        okHttpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFail(RceErrorCode.NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The status check, the file write and the result are all handled only
                        // when a callback is given.
                        if (callback != null) {
                            if (!response.isSuccessful()) {
                                response.close();
                                // On a non-2xx status the HTTP status code, for example 404, is
                                // mapped through RceErrorCode.valueOf and the file is not created.
                                callback.onFail(RceErrorCode.valueOf(response.code()));
                                return;
                            }
                            // try-with-resources closes both ends if readAll throws partway
                            // through.
                            try (BufferedSource source = response.body().source();
                                BufferedSink sink = Okio.buffer(Okio.sink(new File(Utils.getAttachDownloadDir(context), fileName)))) {
                                source.readAll(sink);
                                sink.flush();
                                sink.close();
                                source.close();
                                callback.onSuccess(null);
                            } catch (Exception e) {
                                callback.onFail(RceErrorCode.NETWORK_ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Sends params as a multipart form. File values are read fully into memory and sent with
     * contentType and the file's name. Every other value is cast to String. The raw okhttp3
     * callback receives the Response directly, so the caller must read or close it.
     */
    public void uploadFile(final String tag, final String url, final Map<String, Object> params, final String contentType, final okhttp3.Callback callback,
                           final ProgressCallback progressCallback) {
        try {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            RequestBody fileBody;
            bodyBuilder.setType(MultipartBody.FORM);
            // A null params map, an unreadable file or a value that is neither File nor String
            // throws here. The outer catch then reports it through callback.onFailure.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof File) {
                    File file = (File) value;
                    Buffer buffer = new Buffer();
                    try (Source source = Okio.source(file)) {
                        buffer.writeAll(source);
                    }
                    fileBody = RequestBody.create(
                            MediaType.parse(contentType),
                            buffer.readByteArray());
                    bodyBuilder.addFormDataPart(key, file.getName(), fileBody);
                } else {
                    bodyBuilder.addFormDataPart(key, (String) params.get(key));
                }
            }

            RequestBody requestBody = bodyBuilder.build();
            if (progressCallback != null) {
                // Wraps the complete multipart body, boundaries and text parts included, not only
                // the file bytes.
                requestBody = new ProgressRequestBody(requestBody, progressCallback);
            }

            Request request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .post(requestBody)
                    .build();

            // The derived client shares the base dispatcher, so cancelRequest(tag) still finds
            // this call.
            OkHttpClient client = okHttpClient.newBuilder()
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.onResponse(call, response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // There is no Call yet, so null is passed. Non-IO exceptions are wrapped so the
            // okhttp3.Callback signature can carry them.
            callback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /**
     * Cancels calls whose request tag equals tag. Only downloadFile and uploadFile set tags, so
     * requests built without a tag never match. A null or empty tag cancels nothing.
     */
    public void cancelRequest(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // Both lists are scanned because a matching call may still be waiting, for example behind
        // the per-host limit of 10, or may already be executing.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public <T> void get(final String url, final Callback<T> callback) {
        get(url, null, callback);
    }

    /**
     * A url starting with "http", which includes "https", is used as is. Otherwise it is appended
     * to BASE_URL, so "/user/info" becomes BASE_URL + "/user/info". An invalid result makes parse
     * return null and this line throw.
     */
    public <T> void get(final String url, Map<String, String> params, final Callback<T> callback) {
        HttpUrl.Builder builder;
        if (!url.startsWith("http")) {
            builder = HttpUrl.parse(BASE_URL + url).newBuilder();
        } else {
            builder = HttpUrl.parse(url).newBuilder();
        }
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                builder.addQueryParameter(item.getKey(), item.getValue());
            }
        }

        Request request = new Request.Builder()
                .url(builder.build())
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void post(String url, Callback<T> callback) {
        // The cast picks the String overload, because a bare null would be ambiguous with the Map
        // overload.
        post(url, null, (String) null, callback);
    }

    public <T> void post(final String url, String json, Callback<T> callback) {
        post(url, null, json, callback);
    }

    public <T> void post(String url, Map<String, ? extends Object> body, Callback<T> callback) {
        post(url, null, body, callback);
    }

    public <T> void post(final String url, Map<String, ? extends Object> headers, Map<String, ? extends Object> body,
                         Callback<T> callback) {
        // The headers map is passed on unchanged. Only the body is serialized, and a null body
        // stays null, so an empty string is sent.
        post(url, headers, body == null ? null : gson.toJson(body), callback);
    }

    /**
     * All Callback-based post overloads end here.
     */
    public <T> void post(final String url, Map<String, ? extends Object> headers, String json,
                         Callback<T> callback) {
        Request.Builder builder = new Request.Builder();
        // builder.url throws IllegalArgumentException for a malformed URL. The caller then gets
        // ARGUMENT_ERROR synchronously and nothing is enqueued.
        try {
            if (url.startsWith("http")) {
                builder.url(url);
            } else {
                builder.url(BASE_URL + url);
            }
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }

            printException(BASE_URL + url, e);
            return;
        }
        // A null json becomes an empty body, because a POST needs a non-null RequestBody.
        RequestBody requestBody = RequestBody.create(JSON, json == null ? "" : json);
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                // header replaces any earlier value with the same name, and values are converted
                // with toString.
                builder.header(key, headers.get(key).toString());
            }
        }
        builder.post(requestBody);

        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "post failure");
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void postCss(final String url, final Callback<T> callback) {
        // The cast selects the String overload, because a bare null is ambiguous with the Map
        // overload.
        postCss(url, (String) null, callback);
    }

    public <T> void postCss(final String url, Map<String, ? extends Object> body, Callback<T> callback) {
        postCss(url, body == null ? null : gson.toJson(body), callback);
    }

    /**
     * Always posts to CSS_URL + url, without the absolute-url check or headers. Otherwise it
     * follows post, with the same ARGUMENT_ERROR path for a malformed URL and the same empty-body
     * rule.
     */
    public <T> void postCss(final String url, String json, Callback<T> callback) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(CSS_URL + url);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            printException(CSS_URL + url, e);
            return;
        }

        RequestBody requestBody = RequestBody.create(JSON, json == null ? "" : json);
        builder.post(requestBody);

        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "post failure");
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void post(final String url, Map<String, ? extends Object> body, ResultCallback<T> callback) {
        post(url, body == null ? null : gson.toJson(body), callback);
    }

    /**
     * ResultCallback counterpart of post. url is always prefixed with BASE_URL, and failures found
     * before a body is parsed pass null as the result.
     */
    public <T> void post(final String url, String json, ResultCallback<T> callback) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(BASE_URL + url);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(BASE_URL + url, e);
            return;
        }

        RequestBody requestBody = RequestBody.create(JSON, json == null ? "" : json);
        builder.post(requestBody);

        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "post failure");
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void put(final String url, Map<String, ? extends Object> body, Callback<T> callback) {
        // Gson turns a null map into the literal text "null", which is then sent as the body.
        put(url, gson.toJson(body), callback);
    }

    public <T> void put(final String url, String json, Callback<T> callback) {
        RequestBody requestBody = RequestBody.create(JSON, json);
        // url is always prefixed with BASE_URL. A malformed URL throws here on the caller's
        // thread, because nothing catches it.
        Request request = new Request.Builder()
                .url(BASE_URL + url)
                .put(requestBody)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void delete(final String url, final Callback<T> callback) {
        delete(url, null, callback);
    }

    public <T> void delete(final String url, Map<String, ? extends Object> body, final Callback<T> callback) {
        Request.Builder builder = new Request.Builder()
                .url(BASE_URL + url);
        // With a body, the map is sent as JSON. Without one, OkHttp's bodiless delete() is used.
        if (body != null) {
            RequestBody requestBody = RequestBody.create(JSON, gson.toJson(body));
            builder.delete(requestBody);
        } else {
            builder.delete();
        }
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    /**
     * Turns a response into a Callback result. A non-2xx status gives onFail with the HTTP code.
     * Otherwise the body's code decides between onSuccess and onFail, and the interceptor is told
     * that code.
     */
    @SuppressWarnings("unchecked")
    private <T> void handleResponse(String url, Call call, Response response, Callback<T> callback) {
        if (callback != null) {
            if (!response.isSuccessful()) {
                response.close();
                callback.onFail(RceErrorCode.valueOf(response.code()));
                return;
            }

            RceLog.i(TAG, "Load testing - onResponse() - success: " + url);

            // The callback's class must list Callback<X> as its first implemented interface, with
            // X spelled out, as in an anonymous class. Otherwise this cast fails, since no
            // ParameterizedType is found there.
            Type superClass = callback.getClass().getGenericInterfaces()[0];
            Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
            try {
                int code;
                // Callback<GsonBaseInfo> gets the whole wrapper. Any other type argument is read
                // from the result field of a GsonResultInfo.
                if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                    GsonBaseInfo gsonInfo = gson.fromJson(response.body().string(), GsonBaseInfo.class);
                    if (gsonInfo == null) {
                        // Gson returns null for an empty body. Throwing here sends that case down
                        // the same NETWORK_ERROR path as malformed JSON.
                        throw new JsonSyntaxException("empty body");
                    }
                    RceLog.i(TAG, "Load testing - ConvertToGson1 - success: " + url);
                    if (gsonInfo.getCode() != RceErrorCode.SUCCESS.getValue() &&
                            gsonInfo.getCode() != RceErrorCode.SUCCESS_200.getValue()) {
                        // The server's code and message become the error passed to onFail.
                        callback.onFail(RceErrorCode.valueOf(gsonInfo.getCode(), gsonInfo.getMsg()));
                    } else {
                        callback.onSuccess((T) gsonInfo);
                    }
                    code = gsonInfo.getCode();
                } else {
                    // ResultType builds GsonResultInfo<type>, so Gson parses result as the
                    // callback's type. For example, Callback<UserInfo> parses the body as
                    // GsonResultInfo<UserInfo>, and onSuccess receives getResult().
                    GsonResultInfo gsonInfo = gson.fromJson(response.body().string(), new ResultType(type));
                    if (gsonInfo == null) {
                        throw new JsonSyntaxException("empty body");
                    }
                    RceLog.i(TAG, "Load testing - ConvertToGson2 - success: " + url);
                    // This branch treats SUCCESS, SUCCESS_200 or the literal 2000 as success. Any
                    // other code goes to onFail.
                    if (gsonInfo.getCode() != RceErrorCode.SUCCESS.getValue() &&
                            gsonInfo.getCode() != RceErrorCode.SUCCESS_200.getValue() &&
                            gsonInfo.getCode() != 2000) {
                        callback.onFail(RceErrorCode.valueOf(gsonInfo.getCode(), gsonInfo.getMsg()));
                    } else {
                        callback.onSuccess((T) gsonInfo.getResult());
                    }
                    code = gsonInfo.getCode();
                }
                // Runs after the callback, on both success and server-reported failure, with the
                // parsed body code.
                interceptor.intercept(RceErrorCode.valueOf(code));
            } catch (JsonSyntaxException e) {
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR);
            } catch (IOException e) {
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR);
                e.printStackTrace();
            }
        }
    }

    /**
     * ResultCallback version of handleResponse. In the GsonResultInfo branch a failing code still
     * passes the parsed result to onFail, and only SUCCESS and SUCCESS_200 count as success. The
     * reflection rule on the callback's first interface applies here too.
     */
    @SuppressWarnings("unchecked")
    private <T> void handleResponse(String url, Call call, Response response, ResultCallback<T> callback) {
        if (callback != null) {
            if (!response.isSuccessful()) {
                response.close();
                callback.onFail(RceErrorCode.valueOf(response.code()), null);
                return;
            }

            Type superClass = callback.getClass().getGenericInterfaces()[0];
            Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
            try {
                int code;
                if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                    GsonBaseInfo gsonInfo = gson.fromJson(response.body().string(), GsonBaseInfo.class);
                    if (gsonInfo == null) {
                        throw new JsonSyntaxException("empty body");
                    }
                    if (gsonInfo.getCode() != RceErrorCode.SUCCESS.getValue() &&
                            gsonInfo.getCode() != RceErrorCode.SUCCESS_200.getValue()) {
                        callback.onFail(RceErrorCode.valueOf(gsonInfo.getCode(), gsonInfo.getMsg()), null);
                    } else {
                        callback.onSuccess((T) gsonInfo);
                    }
                    code = gsonInfo.getCode();
                } else {
                    GsonResultInfo gsonInfo = gson.fromJson(response.body().string(), new ResultType(type));
                    if (gsonInfo == null) {
                        throw new JsonSyntaxException("empty body");
                    }
                    if (gsonInfo.getCode() != RceErrorCode.SUCCESS.getValue() &&
                            gsonInfo.getCode() != RceErrorCode.SUCCESS_200.getValue()) {
                        // The parsed payload is handed to onFail so the caller can inspect data
                        // sent along with a failure code.
                        callback.onFail(RceErrorCode.valueOf(gsonInfo.getCode(), gsonInfo.getMsg()), (T) gsonInfo.getResult());
                    } else {
                        callback.onSuccess((T) gsonInfo.getResult());
                    }
                    code = gsonInfo.getCode();
                }
                interceptor.intercept(RceErrorCode.valueOf(code));
            } catch (JsonSyntaxException e) {
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR, null);
            } catch (IOException e) {
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                e.printStackTrace();
            }
        }
    }

    /**
     * A minimal ParameterizedType standing for GsonResultInfo<type>, built at runtime from the
     * callback's type argument so Gson knows the result field's type. The owner is null because
     * GsonResultInfo is a top-level class.
     */
    private static class ResultType implements ParameterizedType {
        private final Type type;

        public ResultType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return GsonResultInfo.class;
        }

    }

    /**
     * handleResponse reads T from the implementing class by reflection, so T must be concrete in
     * that class's declaration.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFail(RceErrorCode errorCode);
    }

    /**
     * Like Callback, but onFail may also carry the parsed result. It is null whenever no body was
     * parsed.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFail(RceErrorCode errorCode, T result);
    }

    /**
     * Writes e's full stack trace, prefixed with msg (usually the request url), to both RceLog and
     * Logcat.
     */
    private void printException(String msg, Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        RceLog.e(TAG, msg + " exception : " + writer.toString());
        Log.e(TAG, msg + " exception : " + writer.toString());
        pw.close();
    }

    /**
     * Cancels every queued and running call on the shared dispatcher, including downloads and
     * uploads made through derived clients. Their callbacks then get onFailure, which becomes
     * NETWORK_ERROR for the JSON methods.
     */
    public void cancelAllRequest() {
        okHttpClient.dispatcher().cancelAll();
    }

    // HTTP logging output is intentionally discarded.
    private static void httpLog(String tag, String msg) {
    }

}
