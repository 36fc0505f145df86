package cn.com.melvono.hiayi.support;

import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;

import stub.backend.StubBackend;

/** What the app sent to the stand-in backend. */
public final class Sent {
    /** The decrypted body of the last request with this funName, as JSON (fails the test if none came). */
    public static JSONObject body(String funName) {
        StubBackend.Request request = StubBackend.start().last(funName);
        assertNotNull("no request " + funName + " reached the backend", request);
        try {
            return new JSONObject(request.body);
        } catch (Exception e) {
            throw new AssertionError("body of " + funName + " is not JSON: " + request.body, e);
        }
    }
}
