/*
 * Turns a raw encrypted response string into a HiaYiResponse. The text is AES-decrypted, parsed as
 * a JSONObject and stored as the response content, wrapped in a one-element list when the caller
 * asked for a List. checkResponse does nothing, so no response is rejected before parsing.
 */
package cn.com.melvono.hiayi.httputil;

import cn.com.melvono.hiayi.encrypt.AESOperator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * Description : JSON 结构化数据解析
 */


public class JsonResponseParser implements ResponseParser {
	
	@Override
	public void checkResponse(UriRequest request) throws Throwable {
		
	}

	/**
	 * 解密返回数据并解析为 HiaYiResponse
	 */
	@Override
	public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
		Object obj;
		HiaYiResponse hiaYiResponse;
		// Both branches decrypt and parse the same way; text that is not a JSON object makes the
		// JSONObject constructor throw, and parse passes that on to xUtils.
		if (resultClass == List.class) {
			List<HiaYiResponse> array = new ArrayList<>();
			obj = array;

			hiaYiResponse = new HiaYiResponse();
			result = AESOperator.getInstance().decrypt(result);
			hiaYiResponse.setContent(new JSONObject(result));
			array.add(hiaYiResponse);
		} else {
			hiaYiResponse = new HiaYiResponse();
			result = AESOperator.getInstance().decrypt(result);
			hiaYiResponse.setContent(new JSONObject(result));
			obj = hiaYiResponse;
		}

		return obj;
	}

}
