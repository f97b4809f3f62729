/*
 * Holds one review of an app as strings: reviewer ID and phone, star rating text, content,
 * platform and time, each set and read through plain accessors.
 */
package com.sellatec.paipai.mobile.android.model;

public class AppReviewModel {

	private String reviewUserID;

	private String reviewUserPhone;

	/**
	 * Kept as text. AppModel.getStar parses it as an int, counts a value that will not parse as
	 * zero stars, and still includes that review in its average.
	 */
	private String reviewStarts;

	private String reviewContent;

	private String reviewPlatform;

	private String reviewTime;

	public String getReviewUserPhone() {
		return reviewUserPhone;
	}

	public void setReviewUserPhone(String reviewUserPhone) {
		this.reviewUserPhone = reviewUserPhone;
	}

	public String getReviewUserID() {
		return reviewUserID;
	}

	public void setReviewUserID(String reviewUserID) {
		this.reviewUserID = reviewUserID;
	}

	public String getReviewStarts() {
		return reviewStarts;
	}

	public void setReviewStarts(String reviewStarts) {
		this.reviewStarts = reviewStarts;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public String getReviewPlatform() {
		return reviewPlatform;
	}

	public void setReviewPlatform(String reviewPlatform) {
		this.reviewPlatform = reviewPlatform;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}

}
