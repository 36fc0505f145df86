/*
 * Lazily created singleton that wraps phone-number request fields in JSONObjects: one for asking
 * for an SMS code of a given type, one for setting a new password with that code.
 */
package cn.com.melvono.hiayi.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtil {

	private static RequestUtil instance;
	
	public static RequestUtil getInstance(){
		if(instance == null){
			instance = new RequestUtil();
		}
		return instance;
	}
	
	public JSONObject requestIdentifyCode(String phoneNumber, String type){
		
		Map<String, String> contentValue = new HashMap<String, String>();
		contentValue.put("MobileNo", phoneNumber);
		contentValue.put("SMSType", type);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(contentValue);
		} catch (Exception e) {
			// After a caught exception jsonObject stays null, so callers must check for null
			// before using the result.
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject requestForgetPassword(String phoneNumber, String newPass, String verifyCode){
		Map<String, String> contentValue = new HashMap<String, String>();
		contentValue.put("MobileNo", phoneNumber);
		contentValue.put("NewPwd", newPass);
		contentValue.put("SMSCode", verifyCode);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(contentValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
