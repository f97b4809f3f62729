/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves; the WeChat
 * app is a host and is not rebuilt. Only the members ShareDialogImage uses.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out an API that keeps each request it is given in SENT, so that a run can read what
 * would have gone to WeChat. A run plays WeChat's answer by starting wxapi.WXEntryActivity with
 * the int extra "errCode".
 */
public class WXAPIFactory {
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return appId.equals(id);
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// This always returns true and launches nothing, while the SDK starts WeChat and
				// returns false when it cannot.
				return SENT.add(req);
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
