/*
 * Carries the decrypted JSON body of one response; xUtils builds it through the parser class named
 * in the annotation.
 */
package cn.com.melvono.hiayi.httputil;

import org.json.JSONObject;
import org.xutils.http.annotation.HttpResponse;

/**
 * 网络请求结果：解密后的 JSON 数据（请求失败时为空）
 */
@HttpResponse(parser = JsonResponseParser.class)
public class HiaYiResponse {
    public enum NetWorkStatus { NETWORK_CONTECT_FAIL, NETWORK_CONTECT_CANCEL, NETWORK_CONTECT_ERRO }

    private JSONObject content;

    public HiaYiResponse() {
    }

    /**
     * The status is not stored, so such a response keeps a null content.
     */
    public HiaYiResponse(NetWorkStatus status) {
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }
}
