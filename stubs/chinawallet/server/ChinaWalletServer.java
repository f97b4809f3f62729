/*
 * Working replacement for the ChinaWallet JSON-RPC service and the Baidu geocoder, which can't be
 * had here. It listens on 127.0.0.1, keeps its state in memory, seeded from seed.json beside it,
 * and computes every reply from that state and the request. What it records can be read while
 * it runs.
 */
package chinawallet.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ChinaWalletServer {

	/** A reply with an error code other than 0000. */
	static class ServiceError extends Exception {
		final String code;

		ServiceError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Gson gson = new Gson();
	private final HttpServer http;

	public final List<Map<String, Object>> users;
	public final List<Map<String, Object>> apps;
	public final List<Map<String, Object>> products;
	public final List<Map<String, Object>> messages;
	public final List<Map<String, Object>> recommendItems;
	public final List<Map<String, Object>> cities;
	public final Map<String, String> configs;
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	public final List<Map<String, Object>> barcodes = new CopyOnWriteArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> pushDevices = new CopyOnWriteArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> shares = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The methods called, in order. */
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	/** The pictures served, by path, in order. */
	public final List<String> images = new CopyOnWriteArrayList<String>();

	public ChinaWalletServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		String seed;
		try (InputStreamReader reader = new InputStreamReader(ChinaWalletServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[4096];
			for (int n; (n = reader.read(buffer)) > 0;) {
				text.append(buffer, 0, n);
			}
			seed = text.toString().replace("{base}", base);
		}
		Map<String, Object> data = gson.fromJson(seed, new TypeToken<Map<String, Object>>() {
		}.getType());
		users = list(data.get("users"));
		apps = list(data.get("apps"));
		products = list(data.get("products"));
		messages = list(data.get("messages"));
		recommendItems = list(data.get("recommendItems"));
		cities = list(data.get("cities"));
		configs = new HashMap<String, String>(str(data.get("configs")));
		http.createContext("/ChinaWalletService/service/chinawallet/ChinaWallet", this::rpc);
		http.createContext("/geocoder", this::geocoder);
		http.createContext("/images/", this::image);
		http.start();
	}

	public String serviceUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/ChinaWalletService/service/chinawallet/ChinaWallet";
	}

	public String geocoderUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/geocoder";
	}

	public void stop() {
		http.stop(0);
	}

	private void rpc(HttpExchange exchange) throws IOException {
		Map<String, Object> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
				new TypeToken<Map<String, Object>>() {
				}.getType());
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		synchronized (this) {
			String method = (String) request.get("method");
			calls.add(method);
			List<Object> params = list(request.get("params"));
			Object last = params.isEmpty() ? null : params.get(params.size() - 1);
			Map<String, Object> in = last instanceof Map ? str(last) : new HashMap<String, Object>();
			String session = params.size() == 3 || (params.size() == 2 && !(last instanceof Map)) ? (String) params.get(0) : null;
			try {
				result.put("response", call(method, session == null ? null : sessions.get(session), session, in));
				result.put("errorCode", "0000");
				result.put("errorMessage", "成功");
			} catch (ServiceError e) {
				result.put("errorCode", e.code);
				result.put("errorMessage", e.getMessage());
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("id", request.get("id"));
		reply.put("result", result);
		send(exchange, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private Object call(String method, String userId, String session, Map<String, Object> in) throws ServiceError {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		switch (method) {
		case "getRecommendItems": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> item : recommendItems) {
				if (item.get("city") == null || item.get("city").equals(in.get("city"))) {
					items.add(item);
				}
			}
			out.put("recommendItems", items);
			return out;
		}
		case "signUp": {
			String phone = text(in, "mobilePhone"), email = text(in, "email"), password = text(in, "password");
			if (phone.isEmpty() || email.isEmpty() || password.isEmpty()) {
				throw new ServiceError("APP010", "请填写手机号码、邮箱和密码");
			}
			for (Map<String, Object> user : users) {
				if (phone.equals(user.get("mobilePhone")) || email.equals(user.get("email"))) {
					throw new ServiceError("APP011", "该手机号码或邮箱已注册");
				}
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("userID", "U" + (users.size() + 1));
			user.put("name", "");
			user.put("email", email);
			user.put("mobilePhone", phone);
			user.put("point", "0");
			user.put("password", password);
			users.add(user);
			out.put("userID", user.get("userID"));
			return out;
		}
		case "signIn": {
			String name = text(in, "loginName");
			for (Map<String, Object> user : users) {
				if ((name.equals(user.get("mobilePhone")) || name.equals(user.get("email"))) && text(in, "password").equals(user.get("password"))) {
					String sessionId = UUID.randomUUID().toString();
					sessions.put(sessionId, (String) user.get("userID"));
					out.put("sessionID", sessionId);
					out.put("user", profile(user));
					return out;
				}
			}
			throw new ServiceError("APP020", "用户名或密码错误");
		}
		case "signOut":
			sessions.remove(session);
			return out;
		case "getUserProfile":
			return profile(user(userId));
		case "resetPassword":
			for (Map<String, Object> user : users) {
				if (text(in, "email").equals(user.get("email")) && text(in, "mobilePhone").equals(user.get("mobilePhone"))) {
					user.put("password", UUID.randomUUID().toString().substring(0, 8));
					return out;
				}
			}
			throw new ServiceError("APP030", "邮箱与手机号码不匹配");
		case "uploadBarcode": {
			Map<String, Object> barcode = new LinkedHashMap<String, Object>(in);
			barcode.put("owner", userId == null ? "" : userId);
			barcodes.add(barcode);
			return out;
		}
		case "getBarcodes": {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> barcode : barcodes) {
				if (barcode.get("owner").equals(userId == null ? "" : userId)) {
					mine.add(barcode);
				}
			}
			out.put("barcodes", mine);
			return out;
		}
		case "registerPushInfo":
			pushDevices.add(in);
			return out;
		case "feedback":
			if (text(in, "feedbackContent").isEmpty()) {
				throw new ServiceError("APP060", "请输入反馈内容");
			}
			in.put("userID", userId);
			feedback.add(in);
			return out;
		case "shareRecord":
			in.put("userID", userId);
			shares.add(in);
			return out;
		case "getConfig": {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Object key : list(in.get("key"))) {
				if (configs.containsKey(key)) {
					Map<String, Object> config = new LinkedHashMap<String, Object>();
					config.put("configKey", key);
					config.put("configValue", configs.get(key));
					found.add(config);
				}
			}
			out.put("configs", found);
			return out;
		}
		case "getMessages":
			out.put("messages", page(messages, "sendTime", in, null));
			return out;
		case "getApps":
			out.put("apps", page(apps, "updateTime", in, null));
			return out;
		case "getApp":
			out.put("apps", find(apps, "appID", in, "APP040", "应用不存在"));
			return out;
		case "reviewApp": {
			Map<String, Object> user = user(userId);
			Map<String, Object> review = new LinkedHashMap<String, Object>();
			review.put("reviewUserID", userId);
			review.put("reviewUserPhone", user.get("mobilePhone"));
			review.put("reviewStarts", text(in, "reviewStars"));
			review.put("reviewContent", text(in, "reviewContent"));
			review.put("reviewPlatform", text(in, "reviewPlatform"));
			review.put("reviewTime", now());
			list(find(apps, "appID", in, "APP040", "应用不存在").get("reviews")).add(review);
			return out;
		}
		case "likeApp": {
			user(userId);
			List<Object> likes = list(find(apps, "appID", in, "APP040", "应用不存在").get("likes"));
			if (!containsValue(likes, "likeUserID", userId)) {
				Map<String, Object> like = new LinkedHashMap<String, Object>();
				like.put("likeUserID", userId);
				like.put("likeTime", now());
				likes.add(like);
			}
			return out;
		}
		case "downloadApp": {
			Map<String, Object> download = new LinkedHashMap<String, Object>(str(in.get("deviceInfo")));
			download.put("downloadTime", now());
			list(find(apps, "appID", in, "APP040", "应用不存在").get("downloads")).add(download);
			return out;
		}
		case "getProducts":
			out.put("products", page(products, "uploadtime", in, "01".equals(in.get("reqType")) ? user(userId).get("userID") : null));
			return out;
		case "getProduct":
			return find(products, "productImageID", in, "APP050", "商品不存在");
		case "likeProduct": {
			user(userId);
			List<Object> likes = list(find(products, "productImageID", in, "APP050", "商品不存在").get("likes"));
			if ("yes".equals(in.get("isLike")) && !containsValue(likes, "likeUserID", userId)) {
				Map<String, Object> like = new LinkedHashMap<String, Object>();
				like.put("likeUserID", userId);
				likes.add(like);
			} else if ("no".equals(in.get("isLike"))) {
				likes.removeIf(like -> userId.equals(str(like).get("likeUserID")));
			}
			out.put("likesNum", likes.size());
			return out;
		}
		case "reviewProduct": {
			Map<String, Object> user = user(userId);
			Map<String, Object> product = find(products, "productImageID", in, "APP050", "商品不存在");
			if (text(in, "reviewContent").isEmpty()) {
				throw new ServiceError("APP051", "请输入评论内容");
			}
			Map<String, Object> review = new LinkedHashMap<String, Object>();
			review.put("reviewName", text(in, "reviewName"));
			review.put("reviewPrice", text(in, "reviewPrice"));
			review.put("reviewContent", text(in, "reviewContent"));
			review.put("reviewPhone", user.get("mobilePhone"));
			review.put("reviewTime", now());
			list(product.get("reviews")).add(review);
			return out;
		}
		case "uploadProductImage": {
			Map<String, Object> user = user(userId);
			if (text(in, "imageFileName").isEmpty()) {
				throw new ServiceError("APP052", "请上传商品图片");
			}
			Map<String, Object> product = new LinkedHashMap<String, Object>();
			product.put("productImageID", "P" + (products.size() + 1));
			product.put("imageFileName", in.get("imageFileName"));
			product.put("uploadtime", now());
			product.put("phoneNo", user.get("mobilePhone"));
			product.put("userID", userId);
			product.put("likes", new ArrayList<Object>());
			product.put("reviews", new ArrayList<Object>());
			products.add(product);
			out.put("productImageID", product.get("productImageID"));
			return out;
		}
		default:
			throw new ServiceError("APP999", "未知的方法：" + method);
		}
	}

	private Map<String, Object> user(String userId) throws ServiceError {
		for (Map<String, Object> user : users) {
			if (user.get("userID").equals(userId)) {
				return user;
			}
		}
		throw new ServiceError("APP023", "请先登录");
	}

	private static Map<String, Object> profile(Map<String, Object> user) {
		Map<String, Object> profile = new LinkedHashMap<String, Object>(user);
		profile.remove("password");
		return profile;
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String key, Map<String, Object> in, String code, String message)
			throws ServiceError {
		for (Map<String, Object> item : items) {
			if (item.get(key).equals(in.get(key))) {
				return item;
			}
		}
		throw new ServiceError(code, message);
	}

	/**
	 * Items older than in's beginTime ("yyyyMMddHHmmssSSS"), newest first, at most in's count; only
	 * those of owner where one is given.
	 */
	private static List<Map<String, Object>> page(List<Map<String, Object>> items, String timeKey, Map<String, Object> in, Object owner) {
		String beginTime = text(in, "beginTime");
		List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (pagingTime(item.get(timeKey)).compareTo(beginTime) < 0 && (owner == null || owner.equals(item.get("userID")))) {
				older.add(item);
			}
		}
		older.sort((a, b) -> pagingTime(b.get(timeKey)).compareTo(pagingTime(a.get(timeKey))));
		int count = (int) Double.parseDouble(text(in, "count"));
		return new ArrayList<Map<String, Object>>(older.subList(0, Math.min(count, older.size())));
	}

	private static String pagingTime(Object time) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).parse((String) time));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).format(new Date());
	}

	private static boolean containsValue(List<Object> items, String key, Object value) {
		for (Object item : items) {
			if (value.equals(str(item).get(key))) {
				return true;
			}
		}
		return false;
	}

	private static String text(Map<String, Object> in, String key) {
		Object value = in.get(key);
		return value == null ? "" : value instanceof Double ? String.valueOf(((Double) value).intValue()) : value.toString().trim();
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(Object value) {
		return (List<T>) value;
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> str(Object value) {
		return (Map<String, V>) value;
	}

	/** The geocoder: the nearest seeded city to "location=latitude,longitude". */
	private void geocoder(HttpExchange exchange) throws IOException {
		String location = exchange.getRequestURI().getQuery().replaceAll(".*location=([^&]*).*", "$1");
		double latitude = Double.parseDouble(location.split(",")[0]);
		double longitude = Double.parseDouble(location.split(",")[1]);
		Map<String, Object> nearest = null;
		double best = Double.MAX_VALUE;
		for (Map<String, Object> city : cities) {
			double distance = Math.hypot((Double) city.get("latitude") - latitude, (Double) city.get("longitude") - longitude);
			if (distance < best) {
				best = distance;
				nearest = city;
			}
		}
		// The reply holds only the nearest seeded city's name and stored address, so every point
		// closest to one city gets the same answer. Baidu's reverse geocoder, by contrast,
		// describes the point itself and also gives its province, district and street.
		Map<String, Object> component = new LinkedHashMap<String, Object>();
		component.put("city", nearest.get("city"));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("formatted_address", nearest.get("address"));
		result.put("addressComponent", component);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", "OK");
		reply.put("result", result);
		send(exchange, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** A plain placeholder picture for /images/NAME.png, in a colour of its own for each name. */
	private void image(HttpExchange exchange) throws IOException {
		images.add(exchange.getRequestURI().getPath());
		BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(exchange.getRequestURI().getPath().hashCode() | 0x404040).getRGB();
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				picture.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		send(exchange, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// No connection outlives its reply, so no client keeps one to a server that has stopped.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
