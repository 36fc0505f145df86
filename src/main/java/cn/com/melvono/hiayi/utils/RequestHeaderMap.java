/*
 * Builds a header map for API calls: the function name, account, user type and a millisecond token
 * are encrypted with AESOperator, while device model, location, request time in seconds and app
 * version go in as plain strings. getInstance stores the Context that getUpProfileHeaderMap later
 * uses for the version lookup, so it must be called first.
 */
package cn.com.melvono.hiayi.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.encrypt.AESOperator;
import cn.com.melvono.hiayi.vo.Location;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaderMap {

	private static Context mContext;
	private static RequestHeaderMap instance;
	
	public static RequestHeaderMap getInstance(Context context){
		// Overwritten on every call, even when the singleton exists, so the static field keeps the
		// latest caller's Context.
		mContext = context;
		if(instance == null){
			instance = new RequestHeaderMap();
		}
		return instance;
	}
	/**
	 * 普通请求头
	 * @param apiName 接口名
	 * @param designType 用户类型
	 * @return 请求头，出错时为null
	 */
	public Map<String, String> getUpProfileHeaderMap(String apiName, int designType){
		Map<String, String> requestHeaderMap = null;
		try {
			requestHeaderMap = new HashMap<String, String>();
			requestHeaderMap.put("funName", AESOperator.getInstance().encrypt(apiName));
			requestHeaderMap.put("userID", TextUtils.isEmpty(MyApplication.getInstance().getAccount()) 
					? "" : AESOperator.getInstance().encrypt(MyApplication.getInstance().getAccount()));
			requestHeaderMap.put("clientName", Build.MODEL);
			Location locaCation = MyApplication.getInstance().getMyLocation();
			requestHeaderMap.put("log", String.valueOf(locaCation.getmLongitude()));
			requestHeaderMap.put("lat", String.valueOf(locaCation.getmLatitude()));
			requestHeaderMap.put("usertype", AESOperator.getInstance().encrypt(String.valueOf(designType)));
			requestHeaderMap.put("requestTime",  String.valueOf(System.currentTimeMillis()/1000));
			// requestTime holds seconds while token encrypts milliseconds; the two come from
			// separate clock reads and can differ slightly.
			requestHeaderMap.put("token", AESOperator.getInstance().encrypt(String.valueOf(System.currentTimeMillis())));
			requestHeaderMap.put("ver",  String.valueOf(CommonUtils.getVersionCode(mContext)));
		} catch (Exception e) {
			e.printStackTrace();
			// Entries already put are discarded, so callers get either a complete map or null.
			requestHeaderMap = null;
		}
		return requestHeaderMap;
	}
}
