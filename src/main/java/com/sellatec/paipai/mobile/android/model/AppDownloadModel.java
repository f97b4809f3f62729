/*
 * The fields have no accessors, so only reflection, such as Gson serialisation, reads or fills
 * them.
 */
package com.sellatec.paipai.mobile.android.model;

/**
 * One download of an app: the device it went to and when.
 */
public class AppDownloadModel {

	private String deviceOS;

	private String deviceidToken;

	private String downloadTime;
}
