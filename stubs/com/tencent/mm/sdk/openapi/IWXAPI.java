/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves; the WeChat
 * app is a host and is not rebuilt. Only the members ShareDialogImage uses.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
