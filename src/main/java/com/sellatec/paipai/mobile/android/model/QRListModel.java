/*
 * Wraps the barcodes list of QRModel scan records; it stays null until set.
 */
package com.sellatec.paipai.mobile.android.model;

import java.util.List;

public class QRListModel {

	private List<QRModel> barcodes;

	public List<QRModel> getBarcodes() {
		return barcodes;
	}

	public void setBarcodes(List<QRModel> barcodes) {
		this.barcodes = barcodes;
	}
	
	
}
