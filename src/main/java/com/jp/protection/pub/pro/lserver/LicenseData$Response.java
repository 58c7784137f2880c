package com.jp.protection.pub.pro.lserver;

public interface LicenseData$Response extends LicenseData {

	public byte[] getLicenseBytes();
}
