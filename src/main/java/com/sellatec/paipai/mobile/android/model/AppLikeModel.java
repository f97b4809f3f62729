/*
 * Plain holder for one like on an app: the liking user's ID and the like time, both kept as
 * unparsed strings.
 */
package com.sellatec.paipai.mobile.android.model;

public class AppLikeModel {

	private String likeUserID;
	
	private String likeTime;

	public String getLikeUserID() {
		return likeUserID;
	}

	public void setLikeUserID(String likeUserID) {
		this.likeUserID = likeUserID;
	}

	public String getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(String likeTime) {
		this.likeTime = likeTime;
	}
	
	
	
}
