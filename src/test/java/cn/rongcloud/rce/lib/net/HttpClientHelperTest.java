/*
 * Exercises HttpClientHelper against the address returned by StubServer.start(), which setUp calls
 * before each test; relative paths are joined to its /rce/api/ base, or /rce/css/ for postCss.
 * Each call gets a callback extending Box, which stores a result and an error code through set and
 * lets the test block on await. One interceptor appends every error code it receives to a shared
 * synchronized list, so tests can check which failures were reported and in what order. The tests
 * cover how requests are sent, how answer codes become results or errors, file transfer with
 * progress and cancelling, and cookies that outlive a helper.
 */
package cn.rongcloud.rce.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rongcloud.rce.lib.Box;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.RceInterceptor;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.utils.Utils;
import okhttp3.Call;
import okhttp3.Response;
import stub.StubServer;
import stub.UpdateHandler;

@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {
    private Application app;
    private String server;
    private HttpClientHelper helper;
    /**
     * Synchronized because the interceptor adds from the thread that handles the answer while the
     * test thread reads the size and entries.
     */
    private final List<RceErrorCode> intercepted = Collections.synchronizedList(new ArrayList<RceErrorCode>());

    /**
     * On success result holds the parsed JSON and error stays null; on failure only error is set.
     * Tests read these fields after await returns.
     */
    static class JsonCb extends Box<JsonObject> implements HttpClientHelper.Callback<JsonObject> {
        public void onSuccess(JsonObject result) {
            set(result, null);
        }

        public void onFail(RceErrorCode errorCode) {
            set(null, errorCode);
        }
    }

    /**
     * Same pattern typed to GroupInfo, so the helper must deserialize the body into that model
     * class.
     */
    static class GroupCb extends Box<GroupInfo> implements HttpClientHelper.Callback<GroupInfo> {
        public void onSuccess(GroupInfo result) {
            set(result, null);
        }

        public void onFail(RceErrorCode errorCode) {
            set(null, errorCode);
        }
    }

    /**
     * Typed to GsonBaseInfo, whose code decides success: 200 passes, 2000 fails, as
     * answersFollowTheResponseRules checks.
     */
    static class BaseCb extends Box<GsonBaseInfo> implements HttpClientHelper.Callback<GsonBaseInfo> {
        public void onSuccess(GsonBaseInfo result) {
            set(result, null);
        }

        public void onFail(RceErrorCode errorCode) {
            set(null, errorCode);
        }
    }

    /**
     * ResultCallback's onFail also carries the body, so a failed call fills both result and error.
     */
    static class JsonResultCb extends Box<JsonObject> implements HttpClientHelper.ResultCallback<JsonObject> {
        public void onSuccess(JsonObject result) {
            set(result, null);
        }

        public void onFail(RceErrorCode errorCode, JsonObject result) {
            set(result, errorCode);
        }
    }

    @Before
    public void setUp() throws IOException {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        helper = newHelper();
    }

    /**
     * Every helper built here shares the same application and appends to the same intercepted
     * list, which lets the cookie test compare a second instance with the first.
     */
    private HttpClientHelper newHelper() {
        return new HttpClientHelper(app, server + "/rce/api/", server + "/rce/css/", new RceInterceptor() {
            @Override
            public void intercept(RceErrorCode errorCode) {
                intercepted.add(errorCode);
            }
        });
    }

    /**
     * Pairs consecutive arguments as key then value; for example, map("q", "a b") gives {q="a b"}
     * and map() gives an empty map. An odd count throws on kv[i + 1], and null values are kept
     * because HashMap allows them.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void requestsReachTheServerAsCalled() throws Exception {
        JsonCb get = new JsonCb();
        // The echo endpoint answers with the method, path, query, headers and body it received, as
        // JSON that the assertions read back.
        helper.get("echo", map("q", "a b"), get);
        assertEquals("GET", get.await().result.get("method").getAsString());
        assertEquals("/rce/api/echo", get.result.get("path").getAsString());
        assertEquals("q=a b", get.result.get("query").getAsString());

        GroupCb absolute = new GroupCb();
        // An absolute URL is used as given rather than joined to the api base.
        helper.get(server + "/rce/api/groups/g1", absolute);
        assertEquals("工会小组", absolute.await().result.getName());

        JsonCb token = new JsonCb();
        // getToken puts its parameters in the query string, as get does.
        helper.getToken("echo", map("t", "1"), token);
        assertEquals("t=1", token.await().result.get("query").getAsString());

        JsonCb json = new JsonCb();
        // A string body is sent unchanged, with the JSON content type asserted below.
        helper.post("echo", "{\"x\":1}", json);
        assertEquals("{\"x\":1}", json.await().result.get("body").getAsString());
        assertEquals("application/json;charset=utf-8", json.result.getAsJsonObject("headers").get("content-type").getAsString());

        JsonCb withHeaders = new JsonCb();
        // The header value 7 arrives as the text "7", and a null map value is written as JSON null
        // rather than dropped.
        helper.post("echo", Collections.singletonMap("X-Test", 7), map("k", null), withHeaders);
        assertEquals("7", withHeaders.await().result.getAsJsonObject("headers").get("x-test").getAsString());
        assertEquals("{\"k\":null}", withHeaders.result.get("body").getAsString());

        JsonCb malformed = new JsonCb();
        helper.post("http://bad host/", "{}", malformed);
        // No await here: a URL with a space cannot be parsed, so the callback has already run
        // before post returns.
        assertEquals(RceErrorCode.ARGUMENT_ERROR, malformed.error); // at once: nothing was sent

        JsonCb css = new JsonCb();
        helper.postCss("echo", map("c", "1"), css);
        assertEquals("/rce/css/echo", css.await().result.get("path").getAsString());

        JsonCb put = new JsonCb();
        helper.put("echo", map("p", "1"), put);
        assertEquals("PUT", put.await().result.get("method").getAsString());
        assertEquals("{\"p\":\"1\"}", put.result.get("body").getAsString());

        JsonCb delete = new JsonCb();
        helper.delete("echo", delete);
        assertEquals("DELETE", delete.await().result.get("method").getAsString());
        assertEquals("", delete.result.get("body").getAsString());
        JsonCb deleteBody = new JsonCb();
        helper.delete("echo", map("d", "1"), deleteBody);
        assertEquals("{\"d\":\"1\"}", deleteBody.await().result.get("body").getAsString());
    }

    @Test
    public void answersFollowTheResponseRules() throws Exception {
        JsonCb missing = new JsonCb();
        // A 404 becomes an error code whose value is the HTTP status, and it is not passed to the
        // interceptor.
        helper.get("no/such/call", missing);
        assertEquals(404, missing.await().error.getValue());
        assertTrue(intercepted.isEmpty());

        JsonCb refused = new JsonCb();
        // An answer carrying code 10101 maps to USER_USERNAME_PASSWORD_NOT_MATCH with the server's
        // msg as its message, and the interceptor also receives it.
        helper.get("echo", map("code", "10101", "msg", "密码错误"), refused);
        assertEquals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH, refused.await().error);
        assertEquals("密码错误", refused.error.getMessage());
        awaitIntercepted(1);
        assertEquals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH, intercepted.get(0));

        JsonCb result2000 = new JsonCb();
        // With a JsonObject callback an answer code of 2000 still counts as success, while the
        // same answer on a BaseCb below fails with value 2000.
        helper.get("echo", map("code", "2000"), result2000);
        assertNotNull(result2000.await().result);
        BaseCb base200 = new BaseCb();
        helper.get("echo", map("code", "200"), base200);
        assertEquals(200, base200.await().result.getCode());
        BaseCb base2000 = new BaseCb();
        helper.get("echo", map("code", "2000"), base2000);
        assertEquals(2000, base2000.await().error.getValue());

        JsonResultCb failing = new JsonResultCb();
        // A query written into the relative path is kept. ResultCallback gets both the mapped code
        // and the echoed body.
        helper.post("echo?code=10602", map(), failing);
        assertEquals(RceErrorCode.FRIEND_REQUEST_TIMEOUT, failing.await().error);
        assertEquals("POST", failing.result.get("method").getAsString());
        // The count of five includes the entries the preceding calls added, which places this code
        // at index 4.
        awaitIntercepted(5);
        assertEquals(RceErrorCode.FRIEND_REQUEST_TIMEOUT, intercepted.get(4));

        // UpdateHandler.status is static, so it changes the answer for every request to
        // /update/check until it is reset below.
        UpdateHandler.status = 204; // a 2xx answer with no body
        JsonCb empty = new JsonCb();
        helper.get(server + "/update/check", empty);
        BaseCb emptyBase = new BaseCb();
        helper.get(server + "/update/check", emptyBase);
        // With no body to parse, both callback types get NETWORK_ERROR.
        assertEquals(RceErrorCode.NETWORK_ERROR, empty.await().error);
        assertEquals(RceErrorCode.NETWORK_ERROR, emptyBase.await().error);
        UpdateHandler.status = 200;
    }

    /** The interceptor runs after the callback, on the answer's thread. */
    private void awaitIntercepted(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, then asserts the exact count, so one
        // extra interception also fails the test.
        for (int i = 0; i < 500 && intercepted.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, intercepted.size());
    }

    @Test
    public void filesGoUpAndComeDownWithProgress() throws Exception {
        File file = new File(app.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello 工会".getBytes(StandardCharsets.UTF_8));
        // Holds the last progress report as {current, total}; it is an array so the anonymous
        // callback can write to it.
        final long[] sent = new long[2];
        final Box<String> upload = new Box<>();
        helper.uploadFile("up", server + "/rce/api/files", Collections.<String, Object>singletonMap("file", file), "text/plain",
                new okhttp3.Callback() {
                    public void onFailure(Call call, IOException e) {
                        upload.set(null, RceErrorCode.NETWORK_ERROR);
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        upload.set(response.body().string(), null);
                    }
                }, new ProgressCallback() {
                    public void onProgress(long current, long total) {
                        sent[0] = current;
                        sent[1] = total;
                    }
                });
        // The upload answer's "result" field is the URL of the stored file, which the download
        // below fetches.
        String url = new com.google.gson.JsonParser().parse(upload.await().result).getAsJsonObject().get("result").getAsString();
        // The last report must be non-zero and equal to the total, which means progress reached
        // the end.
        assertTrue(sent[0] > 0 && sent[0] == sent[1]);
        final Box<String> missing = new Box<>();
        // A file that does not exist ends in onFailure, and a null progress callback is accepted.
        helper.uploadFile("up", server + "/rce/api/files", Collections.<String, Object>singletonMap("file", new File("none")), "text/plain",
                new okhttp3.Callback() {
                    public void onFailure(Call call, IOException e) {
                        missing.set(null, RceErrorCode.NETWORK_ERROR);
                    }

                    public void onResponse(Call call, Response response) {
                    }
                }, null);
        assertEquals(RceErrorCode.NETWORK_ERROR, missing.await().error);

        final long[] got = new long[1];
        JsonCb download = new JsonCb();
        // downloadFile saves under Utils.getAttachDownloadDir(app) with the given name. The final
        // progress value equals the file's length.
        helper.downloadFile(url, "copy.txt", null, download, new ProgressCallback() {
            public void onProgress(long current, long total) {
                got[0] = current;
            }
        });
        assertNull(download.await().error);
        File copy = new File(Utils.getAttachDownloadDir(app), "copy.txt");
        assertEquals("hello 工会", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertEquals(copy.length(), got[0]);

        // delay=1000 keeps the echo from answering at once, so each cancel lands while the call is
        // still in flight.
        String slow = server + "/rce/api/echo?delay=1000";
        JsonCb cancelled = new JsonCb();
        helper.downloadFile(slow, "slow.txt", null, cancelled, null);
        // Cancelling by URL fails the pending call with NETWORK_ERROR; cancelAllRequest below does
        // the same without naming it.
        helper.cancelRequest(slow);
        assertEquals(RceErrorCode.NETWORK_ERROR, cancelled.await().error);
        JsonCb all = new JsonCb();
        helper.downloadFile(slow, "slow.txt", null, all, null);
        helper.cancelAllRequest();
        assertEquals(RceErrorCode.NETWORK_ERROR, all.await().error);
    }

    @Test
    public void cookiesOutliveTheHelperUntilCleared() throws Exception {
        JsonCb login = new JsonCb();
        // A successful login sets a cookie whose value starts with RCESESSION=.
        helper.post("user/login", map("account", "zhangsan", "password", "123456"), login);
        assertNull(login.await().error);
        String cookie = helper.getCookie();
        assertTrue(cookie, cookie.startsWith("RCESESSION="));
        // A fresh helper reads the same cookie, so the cookie store is not tied to one instance.
        assertEquals(cookie, newHelper().getCookie());

        JsonCb echo = new JsonCb();
        newHelper().get("echo", echo);
        // The cookie is also sent in the Cookie header of a fresh helper's request.
        assertEquals(cookie, echo.await().result.getAsJsonObject("headers").get("cookie").getAsString());

        // After clearing, neither this helper nor a new one sees a cookie.
        helper.clearAllCookie();
        assertNull(helper.getCookie());
        assertNull(newHelper().getCookie());
    }
}
