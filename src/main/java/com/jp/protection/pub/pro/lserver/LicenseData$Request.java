package com.jp.protection.pub.pro.lserver;

public interface LicenseData$Request extends LicenseData {

	public int getLicenseOptions();
}
