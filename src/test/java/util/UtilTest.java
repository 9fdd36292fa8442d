/*
 * Tests the util helpers under Robolectric. The first test sends one set of parameters to the stub
 * server's /update/check by POST and then by GET, and compares the method and parameters recorded
 * by UpdateHandler. The second test stores values of each type through SPUtils after initialising
 * it with the application, reads them back and removes them.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;
import stub.UpdateHandler;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void sendRequestPostsJsonAndGetsWithAQueryAgainstTheStubServer() throws Exception {
        // start returns the server's base URL.
        String url = StubServer.start() + "/update/check";
        // Clears what was recorded, so lastMethod and lastParams come from this test only.
        UpdateHandler.reset();
        Map<String, String> data = new HashMap<>();
        data.put("appId", "union");
        data.put("clientVersionCode", "1");
        data.put("resourceVersionCode", "0");

        String posted = GetRequest.sendRequest(url, data, "post");
        assertEquals("POST", UpdateHandler.lastMethod);
        assertEquals(data, UpdateHandler.lastParams);
        // Passing posted as the message shows the whole body if the prefix check fails.
        assertTrue(posted, posted.startsWith("{\"code\":3000,\"body\":{\"need_update_resource\":true"));

        // A space and an & in the query must be encoded, since the handler has to decode the same
        // map back.
        data.put("note", "a b&c");
        String got = GetRequest.sendRequest(url, data, "GET");
        assertEquals("GET", UpdateHandler.lastMethod);
        assertEquals(data, UpdateHandler.lastParams);
        // The body must not depend on the method.
        assertEquals(posted, got);

        // Nothing listens on port 1, so the connection fails, and sendRequest returns "" rather
        // than throwing.
        assertEquals("", GetRequest.sendRequest("http://127.0.0.1:1/update/check", data, "post"));
    }

    @Test
    public void spUtilsKeepsTypedValuesAndReadsTheAppVersion() {
        // SPUtils is static and must be initialised before any put or get.
        SPUtils.init(RuntimeEnvironment.getApplication());
        SPUtils.put("s", "text");
        SPUtils.put("i", 7);
        SPUtils.put("b", true);
        SPUtils.put("f", 1.5f);
        SPUtils.put("l", 9L);
        // A type not handled directly comes back as its string, "other".
        SPUtils.put("o", new StringBuilder("other"));
        assertEquals("text", SPUtils.get("s", ""));
        assertEquals(7, SPUtils.get("i", 0));
        assertEquals(true, SPUtils.get("b", false));
        assertEquals(1.5f, SPUtils.get("f", 0f));
        assertEquals(9L, SPUtils.get("l", 0L));
        assertEquals("other", SPUtils.get("o", ""));
        assertEquals("none", SPUtils.get("missing", "none"));
        // A null default gives null even though "s" is stored.
        assertNull(SPUtils.get("s", null));
        // Six keys were put: s, i, b, f, l and o.
        assertEquals(6, SPUtils.getAll().size());

        SPUtils.remove("s");
        assertFalse(SPUtils.contains("s"));
        assertTrue(SPUtils.contains("i"));
        SPUtils.clear();
        assertTrue(SPUtils.getAll().isEmpty());

        // The version code and version name of the test application.
        assertEquals(1, SPUtils.getVersionCode());
        assertEquals("1.0.0", SPUtils.getVersionName());
    }
}
