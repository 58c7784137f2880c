/*
 * Management interface for license storage: creating, finding and listing entries, reading their
 * names and bytes, and adding or removing them. The implementation saves the storage after each
 * add or remove.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.pub.pro.ls.LicenseStorage;

import java.util.Collection;

public interface LicenseStorageMgrMBean {
	
	
	public LicenseStorage.LicenseEntry createLicenseEntry();

	public LicenseStorage.LicenseEntry getLicenseEntry(String name);

	public LicenseStorage.LicenseEntry getLicenseEntry(int id);

	public Collection getLicenseEntries(String host, boolean managed);

	public Collection getLicenseEntries(String productId, String userIdentity, int activity, int status, int type);

	public String getName(LicenseStorage.LicenseEntry entry);

	public byte[] getLicenseBytes(LicenseStorage.LicenseEntry entry);
	
	public void addLicenseEntry(LicenseStorage.LicenseEntry entry, String name, byte[] licenseBytes);

	public void removeLicenseEntry(LicenseStorage.LicenseEntry entry);
}
