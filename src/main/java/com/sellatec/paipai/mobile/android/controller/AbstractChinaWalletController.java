/*
 * Declares the wallet service's operations as abstract methods, each answering through a
 * BaseJsonResponseHandler callback, and supplies the transport that concrete subclasses call.
 * Every request helper serializes a JSONRPCRequestModel with the shared gson field, logs it, and
 * posts it as UTF-8 JSON. Replies are parsed by ParseJSONUtil into a JSONRPCResponseModel. The
 * helpers differ in what happens when the error code is not "0000": the callback may still get the
 * reply, the view may show the server's message, or the reply may be dropped. The
 * getResponseObject helpers then turn the result's response element into typed objects with the
 * same gson.
 */
package com.sellatec.paipai.mobile.android.controller;

import cn.com.infohold.common.http.BaseJsonResponseHandler;
import cn.com.infohold.common.mvc.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCRequestModel;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.view.ChinaWalletView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the wallet service controllers. Each operation is declared abstract and gets its result
 * through a callback. The helpers below serialize a JSONRPCRequestModel, POST it as UTF-8 JSON to
 * the service URL (system property chinawallet.service.url, by default the fixed one), and parse the reply with the shared gson.
 */
public abstract class AbstractChinaWalletController extends Controller<ChinaWalletView> {
    /**
     * Per-instance logger. Each helper logs the serialized request at debug level before posting,
     * and logs the raw reply on success.
     */
    private Logger log = LoggerFactory.getLogger(AbstractChinaWalletController.class);


    /**
     * Login sends no sessionId: only the client version and the params.
     */
    abstract public void userLogin(String clientVersion,Map<String, String> params,
                                   BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    /**
     * Unlike the other operations, this one takes no client version, params or callback, so the
     * caller gets no result back.
     */
    abstract public void signOut(String sessionId);
    /**
     * Like login and password reset, registration takes no sessionId, but its params map holds
     * Object values rather than Strings.
     */
    abstract public void userRegister(String clientVersion,Map<String, Object> params,
                                   BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void resetPassword(String clientVersion,Map<String, String> params,
                                       BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void likeApp(String sessionId, String clientVersion,Map<String, Object> params,
                                          BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    /**
     * getApps and getProducts are the only operations that take a showError flag alongside the
     * callback.
     */
    abstract public void getApps(String sessionId, String clientVersion,Map<String, Object> params,
                                 boolean showError,
                                 BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void getUserInfo(String sessionId, String clientVersion,
                                  Map<String, String> params,
                                  BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    abstract public void getMessage(String sessionId, String clientVersion, Map<String, Object> params,
                                    BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    abstract public void uploadBarcode(String sessionId, String clientVersion,
                                          Map<String, String> params,
                                          BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    abstract public void getBarcodes(String sessionId, String clientVersion,
                                          Map<String, String> params,
                                          BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    /**
     * Like getConfig and getApp, this operation takes only a client version and params, with no
     * sessionId.
     */
    abstract public void getProduct(String clientVersion, Map<String, Object> params,
                                          BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    abstract public void getProducts(String sessionId, String clientVersion,Map<String, Object> params,
                                     boolean showError,
                                          BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    abstract public void reviewProduct(String sessionId, String clientVersion,Map<String, Object> params,
                                       BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void likeProduct(String sessionId, String clientVersion,Map<String, Object> params,
                                       BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void getConfig(String clientVersion,Map<String, Object> params,
                                       BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void reviewApp(String sessionId, String clientVersion,Map<String, Object> params,
                                       BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void feedback(String sessionId, String clientVersion,Map<String, String> params,
                                   BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void registerPushInfo(String sessionId, String clientVersion,Map<String, String> params,
                                   BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    abstract public void shareRecord(String sessionId, String clientVersion,Map<String, Object> params,
                                   BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);

    /**
     * The only operation here with no params map: the request is built from sessionId and
     * clientVersion alone.
     */
    abstract public void getIndexData(String sessionId, String clientVersion,BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void uploadProductImage(String sessionId, String clientVersion,Map<String, Object> params,BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void getApp(String clientVersion,Map<String, Object> params,BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);
    abstract public void downloadApp(String sessionId, String clientVersion,Map<String, Object> params,BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback);


    /**
     * Shorthand for the four-argument overload with showBusy and hideBusy both true. A non-"0000"
     * error code is therefore always shown on the view, and the callback runs only on "0000".
     */
    protected void requestJsonServer(JSONRPCRequestModel req,
                                     final BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback) {
        requestJsonServer(req, callback, true, true);
    }

    /**
     * Posts with no caller callback. Both methods of the TextHttpResponseHandler are empty, so the
     * reply body and any failure are discarded.
     */
    protected void requestJsonServer(JSONRPCRequestModel req) {
        try {
            String reqJSONStr = gson.toJson(req);

            log.debug("request data: " + reqJSONStr);
            // StringEntity built with a charset name declares the checked
            // UnsupportedEncodingException, which is why every helper wraps the post in try/catch.
            StringEntity entity = new StringEntity(reqJSONStr, "UTF-8");
            // The service URL is read from the system property on each post, so changing the
            // property affects later requests without rebuilding the controller.
            httpClient.post(context, System.getProperty("chinawallet.service.url", "https://api.wallet.example/ChinaWalletService/service/chinawallet/ChinaWallet"), entity, "application/json",

                    new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        }
                    }
            );
        } catch (UnsupportedEncodingException e) {
            // If the entity cannot be built, nothing is posted and only a stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Hands every parsed reply to the callback whatever its error code, so the caller must check
     * getResult().getErrorCode() itself, and the view shows no message. showBusy and hideBusy are
     * passed straight to the BaseJsonResponseHandler constructor.
     */
    protected void requestJsonServerIgnoreServerMsg(JSONRPCRequestModel req, final boolean showBusy, final boolean hideBusy,
                                                    final BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback) {
        try {
            String reqJSONStr = gson.toJson(req);
            log.debug("request data: " + reqJSONStr);
            StringEntity entity = new StringEntity(reqJSONStr, "UTF-8");
            httpClient.post(getContext(), System.getProperty("chinawallet.service.url", "https://api.wallet.example/ChinaWalletService/service/chinawallet/ChinaWallet"), entity, "application/json",
                    new BaseJsonResponseHandler<JSONRPCResponseModel>(this, showBusy, hideBusy) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONRPCResponseModel response) {
                            log.debug("responset data: " + rawJsonResponse);
                            // There is no "0000" check here, unlike in the requestJsonServer
                            // overloads, so error replies also reach the callback.
                            callback.execute(response);
                        }

                        @Override
                        protected JSONRPCResponseModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            // isFailure is not consulted: the raw body is parsed the same way in
                            // both cases.
                            return ParseJSONUtil.getResponseJSON(rawJsonData, gson);
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            // When the entity cannot be built the request is never sent and the callback never
            // runs, so a caller waiting on it gets nothing.
            log.warn(e.toString());
            e.printStackTrace();
        }
    }

    protected void requestJsonServerIgnoreServerMsg(JSONRPCRequestModel req,
                                                    final BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback) {
        // Defaults showBusy and hideBusy to true.
        requestJsonServerIgnoreServerMsg(req, true, true, callback);
    }

    /**
     * Same flow as the four-argument overload, except that showMsg decides whether a failing error
     * code is shown. Because the callback still runs only for "0000", showMsg false drops error
     * replies silently. For example, errorCode "1001" with showMsg false calls neither showError
     * nor the callback.
     */
    protected void requestJsonServer(JSONRPCRequestModel req,
                                     final BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback,
                                     final boolean showBusy,
                                     final boolean hideBusy,
                                     final boolean showMsg) {
        try {
            String reqJSONStr = gson.toJson(req);
            log.debug("request data: " + reqJSONStr);
            StringEntity entity = new StringEntity(reqJSONStr, "UTF-8");
            httpClient.post(getContext(), System.getProperty("chinawallet.service.url", "https://api.wallet.example/ChinaWalletService/service/chinawallet/ChinaWallet"), entity, "application/json",
                    new BaseJsonResponseHandler<JSONRPCResponseModel>(this, showBusy, hideBusy) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONRPCResponseModel response) {
                            log.debug("responset data: " + rawJsonResponse);
                            // Only the exact string "0000" counts as success; any other code, even
                            // "0001", skips the callback.
                            if (!response.getResult().getErrorCode().equals("0000")) {
                                if(showMsg)
                                getView().showError(response.getResult().getErrorMessage());
                            } else {
                                // The callback is reached only on this branch, so callers never
                                // see error replies through it.
                                callback.execute(response);
                            }
                        }

                        @Override
                        protected JSONRPCResponseModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            return ParseJSONUtil.getResponseJSON(rawJsonData, gson);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            log.warn(e.toString());
            e.printStackTrace();
        }

    }



    /**
     * The path reached through the two-argument overload. An error reply always goes to
     * getView().showError with the server's message, and the callback is skipped.
     */
    protected void requestJsonServer(JSONRPCRequestModel req,
                                     final BaseJsonResponseHandler.Callback<JSONRPCResponseModel> callback,
                                     final boolean showBusy,
                                     final boolean hideBusy) {
        try {
            String reqJSONStr = gson.toJson(req);
            log.debug("request data: " + reqJSONStr);
            StringEntity entity = new StringEntity(reqJSONStr, "UTF-8");
            httpClient.post(getContext(), System.getProperty("chinawallet.service.url", "https://api.wallet.example/ChinaWalletService/service/chinawallet/ChinaWallet"), entity, "application/json",
                    new BaseJsonResponseHandler<JSONRPCResponseModel>(this, showBusy, hideBusy) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONRPCResponseModel response) {
                            log.debug("responset data: " + rawJsonResponse);
                            // Same "0000" test as the showMsg overload, but with no flag to
                            // suppress the message.
                            if (!response.getResult().getErrorCode().equals("0000")) {
                                getView().showError(response.getResult().getErrorMessage());
                            } else {
                                callback.execute(response);
                            }
                        }

                        @Override
                        protected JSONRPCResponseModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            return ParseJSONUtil.getResponseJSON(rawJsonData, gson);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            log.warn(e.toString());
            e.printStackTrace();
        }

    }


    /**
     * Deserializes the result's response element into clazz with the shared gson. It reads
     * getResult().getResponse() directly, so it suits replies that carry a payload, such as those
     * that passed the "0000" check.
     */
    public <T> T getResponseObject(JSONRPCResponseModel obj, Class<T> clazz) {
        return gson.fromJson(obj.getResult().getResponse(), clazz);
    }

    /**
     * For generic targets such as a list of some model, pass a TypeToken subclass: its getType()
     * keeps the element type that a plain Class cannot. T is inferred at the call site and is not
     * checked against the token.
     */
    public <T> T getResponseObject(JSONRPCResponseModel obj, TypeToken typeToken) {
        return gson.fromJson(obj.getResult().getResponse(), typeToken.getType());
    }

    /**
     * Same conversions for a JsonElement already taken out of a reply, such as a nested field of
     * the response.
     */
    public <T> T getResponseObject(JsonElement jsonElement, TypeToken typeToken) {
        return gson.fromJson(jsonElement, typeToken.getType());
    }

    public <T> T getResponseObject(JsonElement jsonElement, Class<T> clazz) {
        return gson.fromJson(jsonElement, clazz);
    }
    /**
     * A single public Gson instance shared by the request helpers, the parse step and the
     * getResponseObject methods. It is created with the controller, before any request can be
     * sent.
     */
    public Gson gson = new Gson();

}
