/*
 * Holds one app's listing data, all kept as strings, plus its screenshot paths and lists of
 * reviews, likes and downloads, each set and read through plain accessors. The only derived value
 * is getStar, which averages the reviews' star text into a float on each call. Nothing is cached,
 * so a later setReviews changes the next result. The arrays and lists are stored and returned as
 * the same references passed in, with no copying.
 */
package com.sellatec.paipai.mobile.android.model;

import java.util.List;

public class AppModel {

	/**
	 * 应用id
	 */
	private String appID;
	/**
	 * 应用名称
	 */
	private String appName;

	/**
	 * 应用描述
	 */
	private String appDesc;

	/**
	 * 应用图标
	 */
	private String appIcon;

	/**
	 * 价格
	 */
	private String appPrice;

	/**
	 * android应用url
	 */
	private String androidURL;

	/**
	 * 应用分类
	 */
	private String appCatalog;

	/**
	 * 应用ppt截图
	 */
	private String[] appImages;

	/**
	 * 应用大小
	 */
	private String appSize;

	/**
	 * 应用优先级
	 */
	private String appPriority;

	/**
	 * Android 应用大小
	 */
	private String androidAppSize;

	/**
	 * 系统最低版本
	 */
	private String forAndroidMinVers;

	/**
	 * 应用主页
	 */
	private String website;

	/**
	 * 应用最近更新时间
	 */
	private String updateTime;

	/**
	 * 应用评论
	 */
	private List<AppReviewModel> reviews;

	/**
	 * 应用like用户列表
	 */
	private List<AppLikeModel> likes;

	/**
	 * 应用下载信息
	 */
	private List<AppDownloadModel> downloads;

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppPrice() {
		return appPrice;
	}

	public void setAppPrice(String appPrice) {
		this.appPrice = appPrice;
	}

	public String getAppCatalog() {
		return appCatalog;
	}

	public void setAppCatalog(String appCatalog) {
		this.appCatalog = appCatalog;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getForAndroidMinVers() {
		return forAndroidMinVers;
	}

	public void setForAndroidMinVers(String forAndroidMinVers) {
		this.forAndroidMinVers = forAndroidMinVers;
	}

	public String getAndroidURL() {
		return androidURL;
	}

	public void setAndroidURL(String androidURL) {
		this.androidURL = androidURL;
	}

	public String[] getAppImages() {
		return appImages;
	}

	public void setAppImages(String[] appImages) {
		this.appImages = appImages;
	}

	public String getAppPriority() {
		return appPriority;
	}

	public void setAppPriority(String appPriority) {
		this.appPriority = appPriority;
	}

	public List<AppReviewModel> getReviews() {
		return reviews;
	}

	public void setReviews(List<AppReviewModel> reviews) {
		this.reviews = reviews;
	}

	public List<AppLikeModel> getLikes() {
		return likes;
	}

	public void setLikes(List<AppLikeModel> likes) {
		this.likes = likes;
	}

	public List<AppDownloadModel> getDownloads() {
		return downloads;
	}

	public void setDownloads(List<AppDownloadModel> downloads) {
		this.downloads = downloads;
	}

	public String getAndroidAppSize() {
		return androidAppSize;
	}

	public void setAndroidAppSize(String androidAppSize) {
		this.androidAppSize = androidAppSize;
	}

	/**
	 * Recomputes the mean rating from reviews on every call, and returns 0 for a null or empty
	 * list so the division below never sees a zero size.
	 */
	public float getStar() {
		float star = 0;
		int starSum = 0;
		if (reviews == null || reviews.isEmpty()) {
			return star;
		}
		for (AppReviewModel appReviewModel : reviews) {
			try {
				// Each entry's star text is parsed as a whole number. A null, blank or non-numeric
				// value, or a null entry, throws; the exception is logged and adds nothing, yet
				// the entry still counts in the divisor.
				starSum += Integer.parseInt(appReviewModel.getReviewStarts());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Float division keeps the fraction: stars "5", "4" and "x" give 9 / 3 = 3.0, while "5"
		// and "4" give 4.5.
		star = (float) starSum / (float) reviews.size();
		return star;

	}

}
