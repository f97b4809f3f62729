/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves; the WeChat
 * app is a host and is not rebuilt. Only the members ShareDialogImage uses.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/**
	 * Empty here; the SDK's interface declares serialization methods.
	 */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
