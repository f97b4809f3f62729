/*
 * Holds one recommendation as read from JSON; no setter or constructor assigns the fields, so they
 * get values only through reflection such as Gson deserialisation.
 */
package com.sellatec.paipai.mobile.android.model;

/**
 * One recommendation page: its title, the url it opens, the background image, a description and
 * the item id.
 */
public class Recommend {

	private String title;

	private String url;

	private String backgroud_image;

	private String desc;

	private String item_id;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getBackgroud_image() {
		return backgroud_image;
	}

	public String getDesc() {
		return desc;
	}

	public String getItem_id() {
		return item_id;
	}
}
