/*
 * Holds a list of Recommend entries in recommendItems; it stays null until the setter assigns one.
 */
package com.sellatec.paipai.mobile.android.model;

import java.util.List;

public class RecommendItems {

	private List<Recommend> recommendItems;

	public List<Recommend> getRecommendItems() {
		return recommendItems;
	}

	public void setRecommendItems(List<Recommend> recommendItems) {
		this.recommendItems = recommendItems;
	}
	
	
}
