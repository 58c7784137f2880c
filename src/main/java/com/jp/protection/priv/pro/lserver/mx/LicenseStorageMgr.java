/*
 * Delegates creating, finding, listing and naming license entries, and reading their bytes, to the
 * LicenseStorage of fLicensingServer's storage module, which is fetched again on each call. The
 * add and remove operations change that storage and then call the module's store(). Any failure
 * there becomes a RuntimeException that keeps only the message.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.v;
import com.jp.protection.pub.pro.ls.LicenseStorage;

import java.util.Collection;

/*
 * Management operations for the License Storage
 */
public class LicenseStorageMgr implements LicenseStorageMgrMBean {

	protected v fLicensingServer;
	
	/**
	 * @param server the server
	 */
	public LicenseStorageMgr(v server) {
		super();
		this.fLicensingServer = server;
	}

	/**
	 * Not cached, so a storage replaced in the module is used by the next call.
	 */
	public LicenseStorage getLicenseStorage() {
		return fLicensingServer.getLicenseStorageModule().getLicenseStorage();
	}
	
	public LicenseStorage.LicenseEntry createLicenseEntry() {
		return getLicenseStorage().createLicenseEntry();
	}

	public LicenseStorage.LicenseEntry getLicenseEntry(String name) {
		return getLicenseStorage().getLicenseEntry(name);
	}

	public LicenseStorage.LicenseEntry getLicenseEntry(int id) {
		return getLicenseStorage().getLicenseEntry(id);
	}

	public Collection getLicenseEntries(String host, boolean managed) {
		return getLicenseStorage().getLicenseEntries(host, managed);
	}

	public Collection getLicenseEntries(String productId, String userIdentity, int activity, int status, int type) {
		return getLicenseStorage().getLicenseEntries(productId, userIdentity, activity, status, type);
	}

	public String getName(LicenseStorage.LicenseEntry entry) {
		return getLicenseStorage().getName(entry);
	}

	/**
	 * Looks the entry up again by its name and returns the found entry's bytes, not the
	 * argument's; returns null when there is no name or no entry by that name.
	 */
	public byte[] getLicenseBytes(LicenseStorage.LicenseEntry entry) {
		byte[] bytes = null;
		String name = getName(entry);
		if (name != null) {
			LicenseStorage.LicenseEntry e = getLicenseEntry(name);
			if (e != null) {
				bytes = e.getLicenseBytes();
			}
		}
		return bytes;
	}
	
	/**
	 * The bytes are set before the entry is added, so the stored entry carries them. If store()
	 * fails, the entry stays in the in-memory storage even though the call throws.
	 */
	public void addLicenseEntry(LicenseStorage.LicenseEntry entry, String name, byte[] licenseBytes) {
		entry.setLicenseBytes(licenseBytes);
		getLicenseStorage().addLicenseEntry(entry, name);
		try {
			fLicensingServer.getLicenseStorageModule().store();
		} 
		catch (Exception e) {
			throw new RuntimeException(e.getMessage()); 
		}
	}

	/**
	 * Same order as adding: the entry is removed in memory first, then store() runs; a failed
	 * store leaves it removed only in memory.
	 */
	public void removeLicenseEntry(LicenseStorage.LicenseEntry entry) {
		getLicenseStorage().removeLicenseEntry(entry);
		try {
			fLicensingServer.getLicenseStorageModule().store();
		} 
		catch (Exception e) {
			throw new RuntimeException(e.getMessage()); 
		}
		
	}

}
