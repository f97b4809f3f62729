/*
 * Stand-in for Baidu Cloud Push, a server that is not rebuilt: binding answers a user id and a
 * channel id for this device, as the push service would.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

	/**
	 * Binds the device; returns { userId, channelId }, the same for the same device and API key
	 * however often it is bound.
	 */
	public static String[] bind(Context context, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID ids = UUID.nameUUIDFromBytes((device + ";" + apiKey).getBytes(StandardCharsets.UTF_8));
		// Ids come from ANDROID_ID and the key here, not from Baidu's push servers.
		return new String[] { String.valueOf(ids.getMostSignificantBits() & Long.MAX_VALUE), String.valueOf(ids.getLeastSignificantBits() & Long.MAX_VALUE) };
	}
}
