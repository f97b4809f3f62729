/*
 * Turns each client call into a JSON-RPC request and hands it to inherited helpers that send it to
 * the server. Every method builds a fresh JSONRPCRequestModel with id "4" and a fixed method name.
 * It then sets the session id where the call has one, the client version and a parameter map, and
 * sends the request through requestJsonServer or requestJsonServerIgnoreServerMsg, passing the
 * caller's callback where there is one. getIndexData alone makes two network calls. When a stored
 * location exists, it first asks a reverse-geocoding service through the shared httpClient and
 * sends the JSON-RPC request only from the geocoder's success or failure handler.
 */
package com.sellatec.paipai.mobile.android.controller;

import cn.com.infohold.common.http.BaseJsonResponseHandler.Callback;
import cn.com.infohold.common.util.MapUtil;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCRequestModel;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ChinaWalletController extends AbstractChinaWalletController 
{
	/**
	 * Sends getRecommendItems on exactly one of three paths: no stored location, geocoder success
	 * or geocoder failure. Only the success path adds location data to the parameters.
	 */
	@Override
	public void getIndexData(final String sessionId, final String clientVersion, final Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getRecommendItems");
		// Final because the anonymous geocoder handler fills it later; it stays empty unless the
		// geocoder call succeeds.
		final Map<String, String> params = new HashMap<String, String>();
		// A null result skips geocoding and sends the request at once; the map is final because
		// the success handler adds keys to it.
		final Map<String, String> location = ParseJSONUtil.getLocation(context, gson);
		if(location != null)
		{
			// Reverse-geocode the location first, then send the request either way
			StringBuffer geocoderUrl = new StringBuffer();
			// The base URL comes from the geocoder.url system property when it is set, else the
			// default; the query asks for JSON and a latitude,longitude pair, e.g. latitude 31.2
			// and longitude 121.4 give location=31.2,121.4.
			geocoderUrl.append(System.getProperty("geocoder.url", "http://api.map.baidu.com/geocoder")).append("?output=json&location=");
			geocoderUrl.append(location.get("latitude"));
			geocoderUrl.append(",");
			geocoderUrl.append(location.get("longitude"));
			geocoderUrl.append("&key=");
			geocoderUrl.append("YOUR_BAIDU_MAP_KEY");
			// The get is asynchronous, so getIndexData returns before either handler runs, and the
			// JSON-RPC request is built and sent from inside the handler.
			httpClient.get(geocoderUrl.toString(), new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) 
				{
					// Newlines are stripped first, so a body spread over several lines reaches
					// gson as one line.
					responseString = responseString.replaceAll("\n", "");
					Map<String, Object> geocoderResult = null;
					try {
						// Parsing into a plain Map lets the nested fields be read by dotted path
						// below without a model class; if parsing throws, geocoderResult stays
						// null.
						geocoderResult = gson.fromJson(responseString, Map.class);
					} catch (JsonSyntaxException e) {
						// A body that is not JSON counts as one without the fields below.
					}
					// Both lookups read nested fields by dotted path, with an empty string as the
					// default value.
					String address = MapUtil.get(geocoderResult, "result.formatted_address", "");
					String city = MapUtil.get(geocoderResult, "result.addressComponent.city", "");
					// City and address are written into the location map itself, so they travel
					// alongside latitude and longitude when it is copied into params.
					location.put("city", city);
					location.put("address", address);
					// params is filled before setParams is called, so the request is built with
					// the location entries in place.
					params.putAll(location);
					request.setParams(sessionId, clientVersion, params);
					requestJsonServer(request, callback, false, false, false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) 
				{
					// On geocoder failure the request still goes out, with params still empty and
					// so without any location data.
					request.setParams(sessionId, clientVersion, params);
					requestJsonServer(request, callback, false, false, false);
				}
			});
		}
		else
		{
			// No stored location: the request is sent at once with an empty parameter map.
			request.setParams(sessionId, clientVersion, params);
			requestJsonServer(request, callback, false, false, false);
		}
	}
	
	/**
	 * Copies the caller's params into a new HashMap, so later changes to the caller's map do not
	 * reach the request; signIn carries no session id, so the setParams form without one is used.
	 */
	@Override
	public void userLogin(String clientVersion, Map<String, String> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("signIn");
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.putAll(params);
		request.setParams(clientVersion, jsonMap);
		requestJsonServer(request, callback);
	}

	@Override
	public void signOut(String sessionId) 
	{
		// No callback is passed, so signOut gives its caller no result; the version string is
		// fixed here instead of coming from an argument.
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("signOut");
		request.setParams(sessionId, "2.0.2");
		requestJsonServer(request);
	}
	
	/**
	 * Unlike userLogin, hands the caller's Object-valued map to setParams directly, without
	 * copying it.
	 */
	@Override
	public void userRegister(String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("signUp");
		request.setParams(clientVersion, params);
		requestJsonServer(request, callback);
	}

	@Override
	public void getUserInfo(String sessionId, String clientVersion, Map<String, String> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getUserProfile");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServer(request, callback);
	}

	@Override
	public void resetPassword(String clientVersion, Map<String, String> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("resetPassword");
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.putAll(params);
		request.setParams(clientVersion, jsonMap);
		requestJsonServer(request, callback);
	}
	
	/**
	 * The data map is copied as in userLogin, here alongside the session id.
	 */
	@Override
	public void uploadBarcode(String sessionId, String clientVersion, Map<String, String> data, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("uploadBarcode");
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.putAll(data);
		request.setParams(sessionId, clientVersion, jsonMap);
		requestJsonServer(request, callback);
	}

	@Override
	public void getBarcodes(String sessionId, String clientVersion, Map<String, String> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getBarcodes");
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.putAll(params);
		request.setParams(sessionId, clientVersion, jsonMap);
		requestJsonServer(request, callback);
	}

	/**
	 * Uses the requestJsonServer overload with two false flags, as do getMessage, getConfig,
	 * getProducts and shareRecord.
	 */
	@Override
	public void registerPushInfo(String sessionId, String clientVersion, Map<String, String> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("registerPushInfo");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServer(request, callback, false, false);
	}
	
	@Override
	public void feedback(String sessionId, String clientVersion, Map<String, String> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("feedback");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServer(request, callback);
	}
	
	@Override
	public void getMessage(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getMessages");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServer(request, callback, false, false);
	}
	
	@Override
	public void getConfig(String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback)
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getConfig");
		request.setParams(clientVersion, params);
		requestJsonServer(request, callback, false, false);
	}
	
	@Override
	public void getApps(String sessionId, String clientVersion, Map<String, Object> params, boolean showError, Callback<JSONRPCResponseModel> callback)
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getApps");
		request.setParams(sessionId, clientVersion, params);
		// The caller's showError value is passed for both flags of that same overload.
		requestJsonServer(request, callback, showError, showError);
	}

	/**
	 * Sent through requestJsonServerIgnoreServerMsg, as are likeApp, uploadProductImage,
	 * reviewProduct and getProduct; downloadApp uses the overload that takes two false flags
	 * before the callback.
	 */
	@Override
	public void reviewApp(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("reviewApp");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServerIgnoreServerMsg(request, callback);
	}

	@Override
	public void likeApp(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("likeApp");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServerIgnoreServerMsg(request, callback);
	}

	@Override
	public void downloadApp(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("downloadApp");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServerIgnoreServerMsg(request, false, false, callback);
	}
	
	@Override
	public void uploadProductImage(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("uploadProductImage");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServerIgnoreServerMsg(request, callback);
	}
	
	@Override
	public void getProducts(String sessionId, String clientVersion, Map<String, Object> params, boolean showError, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getProducts");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServer(request, callback, false, false);
	}
	
	@Override
	public void likeProduct(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("likeProduct");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServer(request, callback);
	}

	@Override
	public void reviewProduct(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("reviewProduct");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServerIgnoreServerMsg(request, callback);
	}

	/**
	 * Like getApp and getConfig, takes no session id, so the two-argument setParams is used.
	 */
	@Override
	public void getProduct(String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getProduct");
		request.setParams(clientVersion, params);
		requestJsonServerIgnoreServerMsg(request, callback);
	}

	@Override
	public void shareRecord(String sessionId, String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("shareRecord");
		request.setParams(sessionId, clientVersion, params);
		requestJsonServer(request, callback, false, false);
	}

	@Override
	public void getApp(String clientVersion, Map<String, Object> params, Callback<JSONRPCResponseModel> callback) 
	{
		JSONRPCRequestModel request = new JSONRPCRequestModel();
		request.setId("4");
		request.setMethod("getApp");
		request.setParams(clientVersion, params);
		// Uses the plain request-and-callback form, shared with userLogin, userRegister,
		// getUserInfo, resetPassword, both barcode calls, feedback and likeProduct.
		requestJsonServer(request, callback);
	}
}
