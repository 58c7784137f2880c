/*
 * License session that adds license data and a persistent flag. The flag decides whether
 * PersistentSessions writes the session to disk. It also keeps a use count and a revoke flag with
 * its reason. All values are plain fields set by callers.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;

import java.util.Map;

/**
 * A license session, kept by the license session manager {@link mb}.
 */
public class qb extends pb {

	protected LicenseData licenseData;
	protected boolean persistent;
	protected int useCount;
	protected boolean licenseRevoke;
	protected String licenseRevokeReason;

	public qb(lb theManager, String theID, Map theAttributes) {
		super(theManager, theID, theAttributes);
	}

	public LicenseData getLicenseData() {
		return licenseData;
	}

	public void setLicenseData(LicenseData theLicenseData) {
		licenseData = theLicenseData;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean thePersistent) {
		persistent = thePersistent;
	}

	public int getUseCount() {
		return useCount;
	}

	public void incUseCount() {
		// The count moves by one with no bounds or locking; its value is meaningful only when each
		// increment is paired with a decrement.
		useCount++;
	}

	public void decUseCount() {
		useCount--;
	}

	public boolean isLicenseRevoke() {
		return licenseRevoke;
	}

	public void setLicenseRevoke(boolean theLicenseRevoke) {
		// Only the flag changes here; the reason is set separately and is not cleared with it.
		licenseRevoke = theLicenseRevoke;
	}

	public String getLicenseRevokeReason() {
		return licenseRevokeReason;
	}

	public void setLicenseRevokeReason(String theLicenseRevokeReason) {
		licenseRevokeReason = theLicenseRevokeReason;
	}
}
