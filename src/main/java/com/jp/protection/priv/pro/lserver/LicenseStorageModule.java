/*
 * Keeps the server's license storage. At init it swaps the initial empty storage for the one read
 * from licenses.ser when there is one, store writes it back, and a request is answered with the
 * first stored entry for its product, turned into a response copy.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.ls.LicenseStorage;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * The module keeping the stored licenses that the server hands out, in the data folder.
 */
public class LicenseStorageModule extends d {

	protected LicenseStorage licenseStorage = new LicenseStorage();

	public boolean init(v theLicensingServer, Map theProps) {
		boolean result = super.init(theLicensingServer, theProps);
		LicenseStorage stored = (LicenseStorage) load("licenses.ser");
		if (stored != null)
			licenseStorage = stored;
		return result;
	}

	public LicenseStorage getLicenseStorage() {
		return licenseStorage;
	}

	public void store() throws IOException {
		// Locks the storage itself, the same monitor its synchronized methods use, so no entry is
		// added or removed while it is written.
		synchronized (licenseStorage) {
			write(getDataFile("licenses.ser"), licenseStorage);
		}
	}

	public LicenseStorage.LicenseEntry getLicenseEntry(LicenseData.Request request, Map attributes) {
		// Only the product is matched; null and -1 leave the other filters open and attributes are
		// not used, so the first entry in insertion order wins, or null when there is none.
		Iterator it = licenseStorage.getLicenseEntries(request.getProduct(), null, -1, -1, -1).iterator();
		return it.hasNext() ? (LicenseStorage.LicenseEntry) it.next() : null;
	}

	public LicenseData.Response getResponse(LicenseStorage.LicenseEntry entry) {
		// Clones so that setting the bytes leaves the stored data untouched; the clone is shallow
		// and its bytes array is the entry's own.
		LicenseDataImpl response = (LicenseDataImpl) entry.getLicenseData().clone();
		response.setLicenseBytes(entry.getLicenseBytes());
		return response;
	}
}
