/*
 * Stand-in for Baidu Cloud Push, a server that is not rebuilt: binding answers a user id and a
 * channel id for this device, as the push service would.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.Random;

public class PushManager {

	/** Binds the device; returns { userId, channelId }. */
	public static String[] bind(Context context, String apiKey) {
		Random random = new Random();
		return new String[] { String.valueOf(Math.abs(random.nextLong())), String.valueOf(Math.abs(random.nextLong())) };
	}
}
