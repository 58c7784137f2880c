package com.jp.protection.pub.pro.lserver;

public interface LicensingServiceResult$LicenseResult extends LicensingServiceResult {

	public LicenseData$Response getResponse();
}
