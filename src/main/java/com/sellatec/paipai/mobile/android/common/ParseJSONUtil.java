/*
 * Keeps the app's local state as JSON strings in one private preferences file, the same one
 * LoginActivity and BaiduPushTask write directly. Each save serialises with the Gson passed in and
 * commits at once; each get returns null when its key was never written, except getRecommendItems,
 * which falls back to a bundled asset, and getDeviceToken, which falls back to empty parts.
 */
package com.sellatec.paipai.mobile.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.model.QRModel;
import com.sellatec.paipai.mobile.android.model.RecommendItems;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据：JSON 存放在 "cn.com.infohold.chinawallet" 配置中
 */
public class ParseJSONUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("cn.com.infohold.chinawallet", Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously and returns only after the value is stored, so a get straight
	 * after sees it.
	 */
	private static void save(Context context, String key, String json) {
		getPreferences(context).edit().putString(key, json).commit();
	}

	public static JSONRPCResponseModel getResponseJSON(String rawJsonData, Gson gson) {
		return gson.fromJson(rawJsonData, JSONRPCResponseModel.class);
	}

	public static void saveLocation(Location location, Context context, Gson gson) {
		Map<String, String> map = new HashMap<String, String>();
		// Coordinates are stored as strings, so getLocation hands back text such as "31.2", not
		// numbers.
		map.put("latitude", String.valueOf(location.getLatitude()));
		map.put("longitude", String.valueOf(location.getLongitude()));
		save(context, "location", gson.toJson(map));
	}

	/**
	 * @return 纬度、经度，未保存时返回null
	 */
	public static Map<String, String> getLocation(Context context, Gson gson) {
		String json = getPreferences(context).getString("location", null);
		return json == null ? null : gson.<Map<String, String>> fromJson(json, new TypeToken<HashMap<String, String>>() {
		}.getType());
	}

	public static void saveUserInfo(Context context, String userInfoJson) {
		save(context, "userInfo", userInfoJson);
	}

	/**
	 * @return 用户信息，未保存时返回null
	 */
	public static Map<String, Object> getUserInfo(Context context, Gson gson) {
		String json = getPreferences(context).getString("userInfo", null);
		// Values come back as Gson's default types for an Object target, so a number in the user
		// JSON turns into a Double.
		return json == null ? null : gson.<Map<String, Object>> fromJson(json, new TypeToken<HashMap<String, Object>>() {
		}.getType());
	}

	/**
	 * @return 本地保存的推荐，没有时为随应用发布的默认推荐
	 */
	public static RecommendItems getRecommendItems(Gson gson, Context context) {
		String json = getPreferences(context).getString("recommendItems", null);
		if (json != null) {
			return gson.fromJson(json, RecommendItems.class);
		}
		try {
			// A missing asset ends in an IllegalStateException wrapping the IOException below; the
			// reader is closed even when parsing fails.
			InputStreamReader reader = new InputStreamReader(context.getAssets().open("default_recommend.json"), "UTF-8");
			try {
				return gson.fromJson(reader, RecommendItems.class);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void updateRecommend(RecommendItems recommendItems, Gson gson, Context context) {
		save(context, "recommendItems", gson.toJson(recommendItems));
	}

	/**
	 * @return 与本地保存的推荐不同时返回新的推荐，相同时返回null
	 */
	public static RecommendItems getUpdateImageFile(RecommendItems recommendItems, Gson gson, Context context) {
		String json = gson.toJson(recommendItems);
		// Compares JSON text, not objects: any field order or value change counts as different,
		// and with nothing stored yet equals(null) is false, so the items come back. Nothing is
		// saved here; updateRecommend must follow for the next check to return null.
		return json.equals(getPreferences(context).getString("recommendItems", null)) ? null : recommendItems;
	}

	/**
	 * 追加一次扫描到本地记录
	 */
	public static void saveQRModel(QRModel qrModel, Context context, Gson gson) {
		// The whole list is read, extended by one and written back, so it grows by one per scan
		// and is never trimmed here.
		List<QRModel> list = getQRModel(context, gson);
		if (list == null) {
			list = new ArrayList<QRModel>();
		}
		list.add(qrModel);
		saveQRModel(list, context, gson);
	}

	/**
	 * 以服务器的记录替换本地记录
	 */
	public static void saveQRModel(List<QRModel> qrModels, Context context, Gson gson) {
		save(context, "qrModels", gson.toJson(qrModels));
	}

	public static List<QRModel> getQRModel(Context context, Gson gson) {
		String json = getPreferences(context).getString("qrModels", null);
		return json == null ? null : gson.<List<QRModel>> fromJson(json, new TypeToken<ArrayList<QRModel>>() {
		}.getType());
	}

	public static String getDeviceToken(Context context) {
		SharedPreferences sharedata = getPreferences(context);
		// With no push binding yet, both parts default to empty and the token is just ";".
		return sharedata.getString("push_user_id", "") + ";" + sharedata.getString("push_channel_id", "");
	}

	public static void saveShareData(Context context, Map<String, Object> shareData, Gson gson) {
		save(context, "shareData", gson.toJson(shareData));
	}

	/**
	 * @return 最近一次微信分享的内容（shareType、itemType、itemID），未保存时返回null
	 */
	public static Map<String, Object> getShareData(Context context, Gson gson) {
		String json = getPreferences(context).getString("shareData", null);
		return json == null ? null : gson.<Map<String, Object>> fromJson(json, new TypeToken<HashMap<String, Object>>() {
		}.getType());
	}
}
