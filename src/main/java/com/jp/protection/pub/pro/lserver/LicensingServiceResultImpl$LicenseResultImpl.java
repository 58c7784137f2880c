package com.jp.protection.pub.pro.lserver;

public class LicensingServiceResultImpl$LicenseResultImpl extends LicensingServiceResultImpl implements LicensingServiceResult$LicenseResult {
	public static final long serialVersionUID = 1L;

	protected LicenseData$Response response;

	public LicensingServiceResultImpl$LicenseResultImpl(LicenseData$Response theResponse, int theResult, String theMessage) {
		super(theResult, theMessage);
		response = theResponse;
	}

	public LicensingServiceResultImpl$LicenseResultImpl(int theResult, String theMessage) {
		this(null, theResult, theMessage);
	}

	public LicenseData$Response getResponse() {
		return response;
	}
}
