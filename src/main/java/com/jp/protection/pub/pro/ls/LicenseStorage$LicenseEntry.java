package com.jp.protection.pub.pro.ls;

import com.jp.protection.pub.pro.lserver.LicenseDataImpl;

import java.io.Serializable;

public class LicenseStorage$LicenseEntry implements Serializable {
	public static final long serialVersionUID = 1L;

	protected int id;
	protected LicenseDataImpl licenseData = new LicenseDataImpl();
	protected String userIdentity;
	protected String host;
	protected boolean managed;
	protected int activity;
	protected int status;
	protected byte[] licenseBytes;

	public LicenseStorage$LicenseEntry(int theID) {
		id = theID;
	}

	public int getID() {
		return id;
	}

	public LicenseDataImpl getLicenseData() {
		return licenseData;
	}

	public void setLicenseData(LicenseDataImpl theLicenseData) {
		licenseData = theLicenseData;
	}

	public String getUserIdentity() {
		return userIdentity;
	}

	public void setUserIdentity(String theUserIdentity) {
		userIdentity = theUserIdentity;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String theHost) {
		host = theHost;
	}

	public boolean isManaged() {
		return managed;
	}

	public void setManaged(boolean theManaged) {
		managed = theManaged;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int theActivity) {
		activity = theActivity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int theStatus) {
		status = theStatus;
	}

	public byte[] getLicenseBytes() {
		return licenseBytes;
	}

	public void setLicenseBytes(byte[] theLicenseBytes) {
		licenseBytes = theLicenseBytes;
	}
}
