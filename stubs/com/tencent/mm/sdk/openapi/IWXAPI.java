/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves; the WeChat
 * app is a host and is not rebuilt. Only the members the share dialogs and WXEntryActivity use.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Hands WeChat's answer, the intent that started the app's wxapi.WXEntryActivity, to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
