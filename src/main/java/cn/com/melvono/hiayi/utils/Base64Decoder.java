/*
 * Compresses a Bitmap to JPEG at the given quality and returns those bytes as a Base64 string, or
 * null when the bitmap is null or an IOException occurs.
 */
package cn.com.melvono.hiayi.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Decoder {
	public Base64Decoder() {}
	
	/**
	 * bitmap转换Base64
	 *
	 * @param bitmap 图片对象
	 * @param percent JPEG压缩质量
	 * @return 返回的是String类型的base64的字符串，其实就是一张图片转换成二进制然后再转换成Base64
	 *
	 */
	public static String bitmapToBase64(Bitmap bitmap, int percent){
		String result = null;
		ByteArrayOutputStream baos = null;
		try{
			if(bitmap != null){
				baos = new ByteArrayOutputStream();
				// Quality must lie from 0 to 100; outside that range compress throws
				// IllegalArgumentException, which the IOException catch below does not handle.
				bitmap.compress(Bitmap.CompressFormat.JPEG, percent, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				// DEFAULT flags wrap the output with line breaks, so the returned string contains
				// newlines.
				result = android.util.Base64.encodeToString(bitmapBytes, android.util.Base64.DEFAULT);
			}
		} catch(IOException e){
			e.printStackTrace();
		} finally{
			try{
				if(baos != null){
					baos.flush();
					baos.close();
				}
			} 
			catch(IOException e){e.printStackTrace();}
		}
		return result;
	}
}
