/*
 * Holds one barcode scan as strings: a device token and OS, the barcode's type and content, and
 * the scan time. QRListModel groups these under barcodes.
 */
package com.sellatec.paipai.mobile.android.model;

public class QRModel {

	private String deviceidToken;

	private String deviceOS;

	private String barcodeType;

	private String barcodeContent;

	/**
	 * Kept as raw text; nothing in this class parses or checks it, and the same holds for every
	 * other field.
	 */
	private String scanTime;

	public String getDeviceidToken() {
		return deviceidToken;
	}

	public void setDeviceidToken(String deviceidToken) {
		this.deviceidToken = deviceidToken;
	}

	public String getDeviceOS() {
		return deviceOS;
	}

	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public String getBarcodeContent() {
		return barcodeContent;
	}

	public void setBarcodeContent(String barcodeContent) {
		this.barcodeContent = barcodeContent;
	}

	public String getScanTime() {
		return scanTime;
	}

	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}
	
	
}
