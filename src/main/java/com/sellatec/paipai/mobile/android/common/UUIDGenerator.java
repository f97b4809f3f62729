/*
 * Random UUID as a string with its four dashes removed, leaving 32 hex characters.
 */
package com.sellatec.paipai.mobile.android.common;

import java.util.UUID;

public class UUIDGenerator {

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
