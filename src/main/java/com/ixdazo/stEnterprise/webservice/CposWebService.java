/*
 * Calls a remote service by posting URL-encoded form fields to WebServiceUtil.serviceUrl plus a
 * method name, then turns the JSON reply into entities. Each public method hands name/value pairs
 * to call, which returns the parsed JSON value or null. The result is then shaped by one, list or
 * a number parse. one and list build entities through map, which fills fields by name using
 * reflection. Failures surface as Exceptions whose message is a fixed error text, that text plus
 * the status code, or "401".
 */
package com.ixdazo.stEnterprise.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.entity.AccountPayment;
import com.ixdazo.stEnterprise.entity.AnswerRuslt;
import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.entity.ChgPaymentResult;
import com.ixdazo.stEnterprise.entity.Coupon;
import com.ixdazo.stEnterprise.entity.Favorite;
import com.ixdazo.stEnterprise.entity.Invitation;
import com.ixdazo.stEnterprise.entity.MainFrameInfo;
import com.ixdazo.stEnterprise.entity.News;
import com.ixdazo.stEnterprise.entity.Overlay;
import com.ixdazo.stEnterprise.entity.PaymentTotal;
import com.ixdazo.stEnterprise.entity.Pile;
import com.ixdazo.stEnterprise.entity.StationPics;

/**
 * CPOS服务客户端:参数以表单POST到 serviceUrl+方法名,应答为JSON
 */
public class CposWebService {

	/**
	 * This text is the message for any transport failure in call, and the prefix for a non-200
	 * status.
	 */
	private static final String NET_ERROR = "服务器网络通信发生故障,请联系工作人员";

	public MainFrameInfo getHome(String phone, String type, String token) throws Exception {
		return one(MainFrameInfo.class, call("getHome", "phone", phone, "type", type, "token", token));
	}

	public void updateAppVersion(String phone, String version, String token) throws Exception {
		call("updateAppVersion", "phone", phone, "version", version, "token", token);
	}

	public Account loginApp(String uid, String code, String pwd, String deviceId, String version, String xgToken) throws Exception {
		return one(Account.class, call("loginApp", "uid", uid, "code", code, "pwd", pwd, "deviceId", deviceId, "version", version, "xgToken", xgToken));
	}

	public Account loadAccount(String phone, String enterpriseCode, String token) throws Exception {
		return one(Account.class, call("loadAccount", "phone", phone, "enterpriseCode", enterpriseCode, "token", token));
	}

	public Charge getAccountChargeMonitor(String phone, String token) throws Exception {
		return one(Charge.class, call("getAccountChargeMonitor", "phone", phone, "token", token));
	}

	public AnswerRuslt getStartCharge(String phone, String pileCode, String token) throws Exception {
		return one(AnswerRuslt.class, call("getStartCharge", "phone", phone, "pileCode", pileCode, "token", token));
	}

	public Pile getPile(String phone, String pileCode, String token) throws Exception {
		return one(Pile.class, call("getPile", "phone", phone, "pileCode", pileCode, "token", token));
	}

	public AccountPayment getChargePayInfo(String phone, String orderNo, String token) throws Exception {
		return one(AccountPayment.class, call("getChargePayInfo", "phone", phone, "orderNo", orderNo, "token", token));
	}

	public PaymentTotal getChargePayableTotal(String phone, String orderNo, String isCoupon, String isCredit, String couponNo,
			String credit, String creditMoney, String token) throws Exception {
		return one(PaymentTotal.class, call("getChargePayableTotal", "phone", phone, "orderNo", orderNo, "isCoupon", isCoupon,
				"isCredit", isCredit, "couponNo", couponNo, "credit", credit, "creditMoney", creditMoney, "token", token));
	}

	public ChgPaymentResult accountChgPayment(String phone, String orderNo, String isCoupon, String couponNo, String couponMoney,
			String isCredit, String useGredit, String greditMoney, String token) throws Exception {
		return one(ChgPaymentResult.class, call("accountChgPayment", "phone", phone, "orderNo", orderNo, "isCoupon", isCoupon,
				"couponNo", couponNo, "couponMoney", couponMoney, "isCredit", isCredit, "useGredit", useGredit,
				"greditMoney", greditMoney, "token", token));
	}

	public List<Coupon> getMyCoupon(String phone, String state, String page, String token) throws Exception {
		return list(Coupon.class, call("getMyCoupon", "phone", phone, "state", state, "page", page, "token", token));
	}

	public List<News> getNews(String page) throws Exception {
		return list(News.class, call("getNews", "page", page));
	}

	public List<Overlay> getMap(String lng, String lat) throws Exception {
		return list(Overlay.class, call("getMap", "lng", lng, "lat", lat));
	}

	public List<Overlay> getNearbyStation(String keyword, String lng, String lat, String chargeType, String dPress,
			String isBusiness, String state, String page) throws Exception {
		return list(Overlay.class, call("getNearbyStation", "keyword", keyword, "lng", lng, "lat", lat, "chargeType", chargeType,
				"dPress", dPress, "isBusiness", isBusiness, "state", state, "page", page));
	}

	public List<StationPics> getStation(String stationId) throws Exception {
		return list(StationPics.class, call("getStation", "stationId", stationId));
	}

	/**
	 * The reply may be a JSON number or string: 1 or "1" both give 1, and an empty or null reply
	 * gives 0.
	 */
	public int getStationFavorite(String phone, String stationId, String token) throws Exception {
		Object v = call("getStationFavorite", "phone", phone, "stationId", stationId, "token", token);
		return v == null ? 0 : Integer.parseInt(v.toString());
	}

	public Favorite addFavorite(String phone, String stationId, String token) throws Exception {
		return one(Favorite.class, call("addFavorite", "phone", phone, "stationId", stationId, "token", token));
	}

	public Favorite removeFavorite(String phone, String stationId, String token) throws Exception {
		return one(Favorite.class, call("removeFavorite", "phone", phone, "stationId", stationId, "token", token));
	}

	public Invitation getInvitation(String phone, String token) throws Exception {
		return one(Invitation.class, call("getInvitation", "phone", phone, "token", token));
	}

	/**
	 * POST 参数(名,值,名,值...;值为null的不发送),返回解析后的JSON值,空应答或null返回null
	 */
	private Object call(String method, String... params) throws Exception {
		int code;
		String body;
		try {
			StringBuilder form = new StringBuilder();
			// params alternate name and value, e.g. "page", "2" builds page=2. Only values are
			// encoded, so names must already be form-safe.
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] == null) continue;
				if (form.length() > 0) form.append('&');
				form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// The method name is appended as is, e.g. .../cpos/ + getPile, so serviceUrl must end
			// where a name can follow.
			HttpURLConnection conn = (HttpURLConnection) new URL(WebServiceUtil.serviceUrl + method).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode returns 401 and other error statuses without throwing, so they reach
			// the checks after the try instead of the catch.
			code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				body = null;
			} else {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
				in.close();
				body = buf.toString("UTF-8").trim();
			}
		} catch (Exception e) {
			// Any I/O or encoding failure, including a 10 s timeout, drops its cause and becomes
			// the fixed network message.
			throw new Exception(NET_ERROR);
		}
		// 401 is checked first so that callers can recognise it by its message; e.g. 500 instead
		// becomes NET_ERROR + "(500)".
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED) throw new Exception("401");
		if (code != HttpURLConnection.HTTP_OK) throw new Exception(NET_ERROR + "(" + code + ")");
		// The body was trimmed, so a whitespace-only reply also returns null.
		if (body.length() == 0) return null;
		try {
			// nextValue reads only the first JSON value, which may be an object, array, string,
			// number or boolean, and JSON null becomes Java null.
			Object v = new JSONTokener(body).nextValue();
			return v == JSONObject.NULL ? null : v;
		} catch (Exception e) {
			throw new Exception("服务器返回数据有误,请联系工作人员");
		}
	}

	/**
	 * Any reply that is not an object, including an array or null, gives null rather than an
	 * error.
	 */
	private static <T> T one(Class<T> c, Object json) throws Exception {
		return json instanceof JSONObject ? map((JSONObject) json, c) : null;
	}

	private static <T> List<T> list(Class<T> c, Object json) throws Exception {
		// A reply that is not an array gives null, and an empty array gives an empty list. Each
		// element must be an object, or getJSONObject throws a JSONException that is passed
		// through as is.
		if (!(json instanceof JSONArray)) return null;
		JSONArray a = (JSONArray) json;
		List<T> l = new ArrayList<T>();
		for (int i = 0; i < a.length(); i++) l.add(map(a.getJSONObject(i), c));
		return l;
	}

	/**
	 * 按字段名把JSON对象填进实体:String、double、int、实体、List<实体>
	 */
	private static <T> T map(JSONObject o, Class<T> c) throws Exception {
		// Entities need an accessible no-argument constructor.
		T t = c.getDeclaredConstructor().newInstance();
		for (Field f : c.getDeclaredFields()) {
			String n = f.getName();
			// isNull is true both for a missing key and for JSON null, so such fields keep their
			// constructed values.
			if (Modifier.isStatic(f.getModifiers()) || o.isNull(n)) continue;
			Class<?> ty = f.getType();
			f.setAccessible(true);
			// Any JSON value becomes its string form, e.g. 300.5 → "300.5". A List field maps each
			// element to its declared element type, e.g. List<Pile> to Pile objects. Any other
			// type goes through one as a nested entity.
			if (ty == String.class) f.set(t, o.get(n).toString());
			else if (ty == double.class || ty == Double.class) f.set(t, o.getDouble(n));
			else if (ty == int.class || ty == Integer.class) f.set(t, o.getInt(n));
			else if (ty == List.class) f.set(t, list((Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0], o.get(n)));
			else f.set(t, one(ty, o.get(n)));
		}
		return t;
	}
}
