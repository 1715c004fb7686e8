/*
 * Stand-in for the CPOS charging-platform server (the server that commands the charging piles; not rebuilt).
 * It speaks CposWebService's protocol (POST /cpos/<method>, form parameters, JSON answers) from cpos-data.json,
 * keeping its state in memory per instance, and also serves the update server's /cpos/version_enterprise.xml,
 * the package it names and generated images (/cpos/img/<name>[_WxH].png). Reached through http.proxyHost/Port.
 */
package stub.cpos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request goes through handle, which sends the image, version and package paths to their
 * generators and hands every other path to call under the server's lock, after recording the
 * request's host as the base for the relative links that url builds. call answers the home, news,
 * map and station methods without a login. The names in TOKEN_METHODS need a user whose phone and
 * stored token match the parameters, or they get a 401; getStationFavorite without a phone is the
 * exception and answers 0. Any other name gets a 404. Charges, coupons, favourites and user
 * balances are changed in place in the loaded JSON. A running charge's quantity and cost therefore
 * grow with the minutes since it started (see amounts and minutes) until accountChgPayment ends it
 * and settles it through total, which deducts a coupon first and then credit.
 */
public class CposStubServer {

	private static final String[] TOKEN_METHODS = { "loadAccount", "updateAppVersion", "getAccountChargeMonitor", "getPile",
			"getStartCharge", "getChargePayInfo", "getChargePayableTotal", "accountChgPayment", "getMyCoupon",
			"getStationFavorite", "addFavorite", "removeFavorite", "getInvitation" };
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final JSONObject data;
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String base;
	private int orderSeq;

	/** HTTP status answer (401, 404) */
	private static class Status extends RuntimeException {
		final int code;
		Status(int code) { this.code = code; }
	}

	private CposStubServer(int port) throws Exception {
		InputStream res = CposStubServer.class.getResourceAsStream("cpos-data.json");
		try (InputStream in = res != null ? res : new FileInputStream("stubs/cpos/stub/cpos/cpos-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (JSONObject c : all("charges")) // a running charge of the data started so many minutes before the start
			if (c.has("startedMinutesAgo"))
				c.put("chargeStartTime", fmt.format(new Date(System.currentTimeMillis() - c.getLong("startedMinutesAgo") * 60000)));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CposStubServer start(int port) {
		try {
			return new CposStubServer(port);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() { return server.getAddress().getPort(); }

	/** the live data (users, stations, piles, charges, version ...), for a test to change; lock on this server */
	public JSONObject data() { return data; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath(), name = path.startsWith("/cpos/") ? path.substring(6) : "";
			String host = uri.getHost() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
			String type = "application/json; charset=UTF-8";
			byte[] body;
			if (name.startsWith("img/") && name.endsWith(".png")) {
				type = "image/png";
				body = png(name.substring(4, name.length() - 4));
			} else if (name.equals("version_enterprise.xml")) {
				type = "text/xml; charset=UTF-8";
				body = versionXml("http://" + host + "/cpos/").getBytes(StandardCharsets.UTF_8);
			} else if (name.equals("stEnterprise.apk")) {
				type = "application/vnd.android.package-archive";
				body = apk();
			} else {
				Map<String, String> p = form(ex);
				Object r;
				synchronized (this) {
					base = "http://" + host + "/cpos/";
					r = call(name, p);
				}
				body = String.valueOf(r == null ? JSONObject.NULL : r).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (Status s) {
			send(ex, s.code);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code) {
		try {
			ex.sendResponseHeaders(code, -1);
		} catch (Exception ignored) {
		}
	}

	/** form parameters of the body (and the query) */
	private static Map<String, String> form(HttpExchange ex) throws Exception {
		String q = ex.getRequestURI().getRawQuery();
		String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "&" + (q == null ? "" : q);
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private Object call(String m, Map<String, String> p) throws Exception {
		switch (m) {
		case "loginApp": return login(p);
		case "getHome": {
			JSONArray banners = new JSONArray();
			for (JSONObject b : all("banners")) banners.put(pick(b, "imgSrc", "link", "title").put("imgSrc", url(b.getString("imgSrc"))));
			JSONObject ad = data.getJSONObject("adboard"), home = new JSONObject().put("bannersList", banners).put("newsList", news(1));
			long now = System.currentTimeMillis();
			if (fmt.parse(ad.getString("startTime")).getTime() <= now && now <= fmt.parse(ad.getString("endTime")).getTime())
				home.put("adboard", new JSONObject(ad.toString()).put("imgSrc", url(ad.getString("imgSrc"))));
			return home;
		}
		case "getNews": return news(num(p.get("page"), 1));
		case "getMap": return stations(p, false);
		case "getNearbyStation": return stations(p, true);
		case "getStation": {
			JSONObject st = find("stations", "stationId", p.get("stationId"));
			JSONArray a = new JSONArray();
			if (st != null) for (int i = 0; i < st.getJSONArray("pics").length(); i++) a.put(new JSONObject().put("url", url("img/" + st.getJSONArray("pics").getString(i) + ".png")));
			return a;
		}
		}
		if (!List.of(TOKEN_METHODS).contains(m)) throw new Status(404);
		if (m.equals("getStationFavorite") && p.get("phone") == null) return 0; // no user (not logged in): not a favourite
		JSONObject u = find("users", "phone", p.get("phone"));
		String token = p.get("token");
		if (u == null || token == null || !token.equals(u.optString("token", null))) throw new Status(401);
		String phone = u.getString("phone");
		JSONObject order = find("charges", "orderNo", p.get("orderNo"));
		if (order != null && !phone.equals(order.getString("phone"))) order = null;
		switch (m) {
		case "loadAccount": return account(u);
		case "updateAppVersion":
			u.put("version", p.get("version"));
			return new JSONObject().put("state", "0");
		case "getAccountChargeMonitor": {
			List<JSONObject> act = active(phone);
			if (act.isEmpty()) return new JSONObject().put("state", "1");
			JSONObject c = act.get(0), pile = find("piles", "pileCode", c.getString("pileCode"));
			BigDecimal[] a = amounts(c);
			return pick(c, "orderNo", "pileCode", "chargeStartTime", "chargeState", "payState").put("state", "0")
					.put("chargeCount", u.getString("chargeCount")).put("currentChargeNum", String.valueOf(act.size()))
					.put("stationName", station(pile).getString("csName")).put("time", String.valueOf(minutes(c)))
					.put("quantity", money(a[0])).put("electricityPrice", money(a[1])).put("servicePrice", money(a[2]))
					.put("cost", money(a[3])).put("consumeState", u.getString("showState"))
					.put("consumeVal", money("1".equals(u.getString("showState")) ? a[0] : a[3]));
		}
		case "getPile": {
			JSONObject pile = find("piles", "pileCode", p.get("pileCode"));
			if (pile == null) return null;
			JSONObject st = station(pile);
			return pick(pile, "pileCode", "maxPower", "outCurrent", "pileType").put("stationName", st.getString("csName"))
					.put("chargeState", st.getString("chargeState")).put("electricityPrice", st.getString("electricityPrice"))
					.put("servicePrice", st.getString("servicePrice"));
		}
		case "getStartCharge": {
			JSONObject pile = find("piles", "pileCode", p.get("pileCode")), r = new JSONObject();
			String err = pile == null ? "电桩不存在" : null;
			if (err == null && active(phone).size() >= Integer.parseInt(u.getString("chargeCount")))
				return r.put("state", "2").put("error", "您已有正在充电的订单");
			if (err == null) {
				String ps = pile.getString("state");
				err = ps.equals("2") ? "电桩故障" : ps.equals("4") ? "电桩已离网" : ps.equals("0") ? null : "电桩正在使用中";
			}
			if (err != null) return r.put("state", "1").put("error", err);
			Date now = new Date();
			JSONObject c = new JSONObject().put("orderNo", "CD" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%03d", ++orderSeq))
					.put("phone", phone).put("pileCode", pile.getString("pileCode")).put("chargeStartTime", fmt.format(now))
					.put("chargeState", "1").put("payState", "0");
			data.getJSONArray("charges").put(c);
			pile.put("state", "3");
			return r.put("state", "0").put("orderNo", c.getString("orderNo")).put("chargeStartTime", c.getString("chargeStartTime"));
		}
		case "getChargePayInfo": {
			if (order == null) return null;
			BigDecimal credit = new BigDecimal(u.getString("credit"));
			return new JSONObject().put("credit", u.getString("credit")).put("isCredit", credit.signum() > 0 ? "0" : "1")
					.put("deductMoney", money(credit.divide(HUNDRED, 2, RoundingMode.DOWN).min(amounts(order)[3])));
		}
		case "getChargePayableTotal": {
			if (order == null || !"0".equals(order.getString("payState"))) return null;
			JSONObject t = total(u, order, p);
			t.remove("coupon");
			return t;
		}
		case "accountChgPayment": {
			if (order == null || !"0".equals(order.getString("payState"))) return null;
			if ("1".equals(order.getString("chargeState"))) { // paying a running charge ends it
				BigDecimal[] a = amounts(order);
				order.put("time", String.valueOf(minutes(order))).put("quantity", money(a[0])).put("chargeState", "2");
				find("piles", "pileCode", order.getString("pileCode")).put("state", "0");
			}
			BigDecimal[] a = amounts(order);
			JSONObject t = total(u, order, p), cp = t.optJSONObject("coupon");
			order.put("payState", "1");
			if (cp != null) cp.put("state", "1");
			u.put("credit", new BigDecimal(u.getString("credit")).subtract(new BigDecimal(t.getString("useGredit"))).toPlainString());
			u.put("consume", money(new BigDecimal(u.getString("consume")).subtract(new BigDecimal(t.getString("payMoney")))));
			return new JSONObject().put("chgLength", order.getString("time")).put("chgQuantity", money(a[0]))
					.put("consumeState", u.getString("showState")).put("consumeVal", t.getString("payMoney"))
					.put("couponMoney", t.getString("couponMoney")).put("creditMoney", t.getString("greditMoney"))
					.put("electricityPrice", money(a[1])).put("servicePrice", money(a[2]));
		}
		case "getMyCoupon": {
			JSONArray r = new JSONArray();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("coupons"))
				if (phone.equals(c.getString("phone")) && couponState(c).equals(p.get("state"))) l.add(c);
			for (JSONObject c : page(l, num(p.get("page"), 1)))
				r.put(pick(c, "code", "couponScope", "userScope", "money", "useRule", "startTime", "endTime"));
			return r;
		}
		case "getStationFavorite": return favorite(phone, p.get("stationId")) != null ? 1 : 0;
		case "addFavorite":
		case "removeFavorite": {
			String id = p.get("stationId");
			if (find("stations", "stationId", id) == null) return new JSONObject().put("state", "1");
			JSONArray f = data.getJSONArray("favorites");
			JSONObject has = favorite(phone, id);
			if (m.equals("addFavorite") && has == null) f.put(new JSONObject().put("phone", phone).put("stationId", id));
			if (m.equals("removeFavorite") && has != null) for (int i = 0; i < f.length(); i++) if (f.get(i) == has) f.remove(i);
			return new JSONObject().put("state", "0");
		}
		default: { // getInvitation
			JSONObject inv = data.getJSONObject("invitation"), r = pick(inv, "url", "name", "remarks", "x1", "y1", "x2", "y2");
			boolean ok = inv.has("imgSrcApp") && inv.has("x1") && inv.has("y1") && inv.has("x2") && inv.has("y2");
			if (inv.has("imgSrcApp")) r.put("imgSrcApp", url(inv.getString("imgSrcApp")));
			return r.put("state", ok ? "1" : "0");
		}
		}
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		JSONObject u = find("users", "phone", p.get("uid"));
		if (u == null || !u.getString("enterpriseCode").equals(p.get("code")) || !u.getString("pwd").equals(p.get("pwd")))
			return new JSONObject().put("state", "1").put("error", "账号、企业编号或密码错误");
		// the token stays the user's across logins: another device's login shows in the account's deviceId (repeat-login check)
		u.put("token", u.optString("token", UUID.randomUUID().toString().replace("-", ""))).put("deviceId", p.getOrDefault("deviceId", ""))
				.put("loginState", "1").put("version", p.get("version")).put("xgToken", p.get("xgToken"));
		return account(u);
	}

	private JSONObject account(JSONObject u) throws Exception {
		int coupons = 0;
		for (JSONObject c : all("coupons")) if (u.getString("phone").equals(c.getString("phone")) && couponState(c).equals("0")) coupons++;
		return pick(u, "token", "id", "enterpriseCode", "enterpriseName", "consume", "showState", "credit", "deviceId", "loginState")
				.put("state", "0").put("uid", u.getString("phone")).put("coupon", String.valueOf(coupons))
				.put("headImgUrl", url(u.getString("headImgUrl")));
	}

	/** payable total of an order: coupon (scope, use rule), then credit; "coupon" holds the coupon used */
	private JSONObject total(JSONObject u, JSONObject order, Map<String, String> p) throws Exception {
		BigDecimal[] a = amounts(order);
		JSONObject cp = "1".equals(p.get("isCoupon")) ? find("coupons", "code", p.get("couponNo")) : null;
		if (cp != null && (!cp.getString("phone").equals(u.getString("phone")) || !couponState(cp).equals("0")
				|| fmt.parse(cp.getString("startTime")).after(new Date()) || a[3].compareTo(new BigDecimal(cp.getString("useRule"))) < 0))
			cp = null;
		BigDecimal coupon = BigDecimal.ZERO, credit = BigDecimal.ZERO;
		if (cp != null) {
			String scope = cp.getString("couponScope");
			coupon = new BigDecimal(cp.getString("money")).min(scope.equals("1") ? a[2] : scope.equals("2") ? a[1] : a[3]);
			if (coupon.signum() == 0) cp = null; // nothing to deduct: the coupon stays unused
		}
		BigDecimal rest = a[3].subtract(coupon);
		if ("1".equals(p.get("isCredit")))
			credit = new BigDecimal(u.getString("credit")).divide(HUNDRED, 2, RoundingMode.DOWN).min(rest);
		rest = rest.subtract(credit);
		if ("1".equals(u.getString("showState"))) // paid in 度: the share of the quantity left after the deductions
			rest = a[3].signum() == 0 ? a[0] : a[0].multiply(rest).divide(a[3], 2, RoundingMode.HALF_UP);
		return new JSONObject().put("couponMoney", money(coupon)).put("useGredit", credit.multiply(HUNDRED).toBigInteger().toString())
				.put("greditMoney", money(credit)).put("payMoney", money(rest)).put("coupon", cp);
	}

	/** quantity, electricity amount, service amount, total of a charge */
	private BigDecimal[] amounts(JSONObject c) throws Exception {
		JSONObject pile = find("piles", "pileCode", c.getString("pileCode")), st = station(pile);
		BigDecimal q = "1".equals(c.getString("chargeState"))
				? new BigDecimal(pile.getString("maxPower")).multiply(new BigDecimal(minutes(c))).divide(new BigDecimal(60), 2, RoundingMode.HALF_UP)
				: new BigDecimal(c.getString("quantity"));
		BigDecimal e = q.multiply(new BigDecimal(st.getString("electricityPrice"))).setScale(2, RoundingMode.HALF_UP);
		BigDecimal s = q.multiply(new BigDecimal(st.getString("servicePrice"))).setScale(2, RoundingMode.HALF_UP);
		return new BigDecimal[] { q, e, s, e.add(s) };
	}

	private long minutes(JSONObject c) throws Exception {
		if (!"1".equals(c.getString("chargeState"))) return Long.parseLong(c.getString("time"));
		return (System.currentTimeMillis() - fmt.parse(c.getString("chargeStartTime")).getTime()) / 60000 + 1; // started minutes
	}

	/** the user's running or unpaid charges */
	private List<JSONObject> active(String phone) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : all("charges")) if (phone.equals(c.getString("phone")) && "0".equals(c.getString("payState"))) l.add(c);
		return l;
	}

	private String couponState(JSONObject c) throws Exception {
		if (!"0".equals(c.getString("state"))) return c.getString("state");
		return fmt.parse(c.getString("endTime")).before(new Date()) ? "2" : "0";
	}

	private JSONObject favorite(String phone, String stationId) throws Exception {
		for (JSONObject f : all("favorites"))
			if (phone.equals(f.getString("phone")) && f.getString("stationId").equals(stationId)) return f;
		return null;
	}

	private JSONArray news(int page) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject n : page(all("news"), page)) r.put(new JSONObject(n.toString()).put("newsImage", url(n.getString("newsImage"))));
		return r;
	}

	/** getMap (all) and getNearbyStation (filtered, by distance, a page) */
	private JSONArray stations(Map<String, String> p, boolean search) throws Exception {
		double lat = dbl(p.get("lat")), lng = dbl(p.get("lng"));
		String kw = p.getOrDefault("keyword", ""), type = p.getOrDefault("chargeType", ""), park = p.getOrDefault("dPress", ""),
				biz = p.getOrDefault("isBusiness", ""), state = p.getOrDefault("state", "");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject st : all("stations")) {
			int[] n = new int[4]; // fastFree, fastTotal, slowFree, slowTotal
			boolean hasState = false;
			for (JSONObject pile : all("piles")) {
				if (!pile.getString("stationId").equals(st.getString("stationId"))) continue;
				int k = "1".equals(pile.getString("pileType")) ? 0 : 2;
				n[k + 1]++;
				if ("0".equals(pile.getString("state"))) n[k]++;
				hasState |= pile.getString("state").equals(state);
			}
			double r1 = Math.toRadians(lat), r2 = Math.toRadians(st.getDouble("latitude"));
			double h = Math.pow(Math.sin((r2 - r1) / 2), 2)
					+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(st.getDouble("longitude") - lng) / 2), 2);
			double km = 2 * 6371 * Math.asin(Math.sqrt(h));
			if (search && (!st.getString("csName").contains(kw) && !st.getString("csAddress").contains(kw)
					|| type.equals("1") && n[1] == 0 || type.equals("0") && n[3] == 0
					|| !park.isEmpty() && !park.equals(st.getString("isParkingModel"))
					|| !biz.isEmpty() && !biz.equals(st.getString("isBusinessModel")) || !state.isEmpty() && !hasState))
				continue;
			l.add(pick(st, "stationId", "csName", "csAddress", "latitude", "longitude", "isPrivate", "isCharge", "isParkingModel",
					"parkingCharge", "isBusinessModel", "businessModel").put("km", km)
					.put("distance", String.format(Locale.US, "%.1fkm", km)).put("fastFree", String.valueOf(n[0]))
					.put("fastTotal", String.valueOf(n[1])).put("slowFree", String.valueOf(n[2])).put("slowTotal", String.valueOf(n[3]))
					.put("totalPrice", money(new BigDecimal(st.getString("electricityPrice")).add(new BigDecimal(st.getString("servicePrice"))))));
		}
		if (search) {
			l.sort(Comparator.comparingDouble(o -> o.optDouble("km")));
			l = page(l, num(p.get("page"), 1));
		}
		JSONArray r = new JSONArray();
		for (JSONObject o : l) {
			o.remove("km");
			r.put(o);
		}
		return r;
	}

	private String versionXml(String base) throws Exception {
		JSONObject v = data.getJSONObject("version");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>");
		for (String k : new String[] { "version", "versioncode", "url", "description", "upgrade_state" }) {
			String s = k.equals("url") && !v.getString(k).startsWith("http") ? base + v.getString(k) : v.getString(k);
			b.append('<').append(k).append('>').append(s.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(k).append('>');
		}
		return b.append("</info>\n").toString();
	}

	private byte[] apk() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("stEnterprise.txt"));
			z.write(("stEnterprise " + data.getJSONObject("version").getString("version") + " (stand-in package)\n").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** a solid colour PNG; the name's colour comes from its hash, its size from a "_WxH" suffix (else 400x300) */
	private static byte[] png(String name) throws Exception {
		Matcher m = Pattern.compile("_(\\d+)x(\\d+)$").matcher(name);
		boolean sized = m.find();
		int w = sized ? Integer.parseInt(m.group(1)) : 400, h = sized ? Integer.parseInt(m.group(2)) : 300;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private List<JSONObject> all(String key) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = data.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private JSONObject find(String key, String field, String value) throws Exception {
		for (JSONObject o : all(key)) if (o.optString(field).equals(value)) return o;
		return null;
	}

	private JSONObject station(JSONObject pile) throws Exception { return find("stations", "stationId", pile.getString("stationId")); }

	private static <T> List<T> page(List<T> l, int page) {
		int from = Math.max(page - 1, 0) * 10;
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(from + 10, l.size()));
	}

	private static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys) if (o.has(k)) r.put(k, o.get(k));
		return r;
	}

	private String url(String s) { return s.startsWith("http") ? s : base + s; }

	private static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	private static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
	}

	private static double dbl(String s) {
		try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
	}
}
