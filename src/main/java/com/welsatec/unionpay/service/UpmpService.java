/*
 * Signs a UnionPay request, posts it as a form and parses the key=value&... reply into the
 * caller's map. The digest name and charset come from UpmpConfig, so it must be filled before
 * trade runs.
 */
package com.welsatec.unionpay.service;

import android.util.Log;

import com.welsatec.unionpay.conf.UpmpConfig;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/* 银联后台交易接口 */
public class UpmpService
{
	// 交易: 签名后发送请求, 应答放入resp; 成功并取得tn时返回true
	public static boolean trade(Map<String, String> req, Map<String, String> resp) {
		try {
			// The signed text is the sorted non-empty pairs, then &, then the hex digest of the
			// key; for example {b=2, a=1, c=""} signs "a=1&b=2&" plus md5(key).
			String signature = md5(join(req) + "&" + md5(UpmpConfig.SECURITY_KEY));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : req.entrySet()) {
				params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			// signMethod and signature are added after signing, so they are not part of the signed
			// text.
			params.add(new BasicNameValuePair("signMethod", UpmpConfig.SIGN_TYPE));
			params.add(new BasicNameValuePair("signature", signature));
			HttpPost post = new HttpPost(UpmpConfig.TRADE_URL);
			post.setEntity(new UrlEncodedFormEntity(params, UpmpConfig.CHARSET));
			HttpResponse response = new DefaultHttpClient().execute(post);
			String body = EntityUtils.toString(response.getEntity(), UpmpConfig.CHARSET);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					// Pieces with no = or an empty key are dropped, values are URL-decoded but
					// keys are not, and a repeated key keeps its last value.
					resp.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UpmpConfig.CHARSET));
				}
			}
		} catch (Exception e) {
			Log.e("UpmpService", "trade failed", e);
			return false;
		}
		String tn = resp.get("tn");
		// Any exception gives false with resp possibly partly filled; otherwise success needs
		// respCode "00" and a non-empty tn.
		return "00".equals(resp.get("respCode")) && tn != null && tn.length() > 0;
	}
	
	// 保留域: {key=value&key=value}
	public static String buildReserved(Map<String, String> map) {
		return "{" + join(map) + "}";
	}
	
	// 按键名排序, 跳过空值, 以&连接
	private static String join(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
			if (e.getValue() != null && e.getValue().length() > 0) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}
	
	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(UpmpConfig.SIGN_TYPE).digest(s.getBytes(UpmpConfig.CHARSET))) {
			// %02x on a byte prints it as unsigned in two lowercase digits, so an MD5 always
			// yields 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
