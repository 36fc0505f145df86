/*
 * Sends one request through HttpXUtils3Manager.postHttpRequest to the StubBackend and checks both
 * ends. On the server side it checks the path, the userID and usertype headers and the body. On
 * the app side it checks which of onSuccess and onError receives the reply. send blocks until
 * onFinished sets finished, so the callback fields are read only after the request is done.
 */
package cn.com.melvono.hiayi.httputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
    /**
     * JUnit 4 makes a new instance for each test, so start() runs for each test and reset() in
     * setUp clears anything left from an earlier one.
     */
    private final StubBackend backend = StubBackend.start();
    /**
     * Left null unless the matching callback runs, which is how the tests tell the two paths
     * apart.
     */
    private HiaYiResponse success, error;
    private boolean finished;

    @Before
    public void setUp() {
        backend.reset();
    }

    private void send() {
        HiaYiParams params = new HiaYiParams();
        params.setUri("https://api.example:8707/HYInterface/hy/Auntie");
        // The request name QueryHotCity, user id u1 and user type 1 come back on the server as the
        // request's name and its userID and usertype headers.
        params.setRequestHeader(RuntimeEnvironment.getApplication(), "QueryHotCity", "u1", 1);
        params.setBodyContent("{\"LoginName\":\"13800000000\"}");
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            public void onSuccess(HiaYiResponse result) {
                success = result;
            }

            public void onError(HiaYiResponse result, String exception) {
                error = result;
            }

            public void onFinished() {
                finished = true;
            }
        });
        // Waits up to 10000 ms for onFinished.
        Waits.until("the request to finish", () -> finished, 10000);
    }

    @Test
    public void requestIsDecryptedAndReplyReachesOnSuccess() throws Exception {
        backend.reply("QueryHotCity", "{\"Status\":1,\"Meg\":\"成功\",\"Content\":[{\"AreaID\":\"1\",\"AreaName\":\"北京\"}]}");
        // The app's SSL context must be built before sending.
        assertNotNull("the app's own trust context (asset certum.cer)", SSLCertification.getSSLContext(RuntimeEnvironment.getApplication()));
        send();
        StubBackend.Request request = backend.last("QueryHotCity");
        assertEquals("/HYInterface/hy/Auntie", request.path);
        assertEquals("u1", request.headers.get("userID"));
        assertEquals("1", request.headers.get("usertype"));
        assertEquals("13800000000", Sent.body("QueryHotCity").getString("LoginName"));
        assertNull(error);
        assertEquals(1, success.getContent().getInt("Status"));
        assertEquals("北京", success.getContent().getJSONArray("Content").getJSONObject(0).getString("AreaName"));
    }

    @Test
    public void serverErrorReachesOnError() {
        // A failed request must reach only onError, after exactly one request.
        backend.fail("QueryHotCity");
        send();
        assertEquals(1, backend.count("QueryHotCity"));
        assertNull(success);
        assertNotNull(error);
    }
}
