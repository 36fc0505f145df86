package cn.com.melvono.hiayi.httputil;

/**
 * @Description: 回调
 */
public interface XUtils3Callback {
    /**
     * 请求成功回调
     * @param result
     */
    void onSuccess(HiaYiResponse result);

    /**
     * 请求失败回调
     * @param result
     * @param exception
     */
    void onError(HiaYiResponse result, String exception);

    /**
     * 请求结束回调
     */
    void onFinished();
}
