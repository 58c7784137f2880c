/*
 * Stores license entries under names in an insertion-ordered map, with a counter that hands out
 * increasing entry IDs. Entries are found by name, by ID through a linear scan, or by filters on
 * host and managed flag or on product, user identity, activity, status and license type. All
 * public methods lock the storage instance, and the counter is serialized with the entries, so IDs
 * keep rising after a reload.
 */
package com.jp.protection.pub.pro.ls;

import com.jp.protection.pub.pro.lserver.LicenseDataImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class LicenseStorage implements Serializable {
	public static final long serialVersionUID = 1L;

	/**
	 * Name to entry; ID lookups return the first name in order whose entry has that ID.
	 */
	protected Map entries = new LinkedHashMap();
	protected int lastID;

	public synchronized LicenseStorage.LicenseEntry createLicenseEntry() {
		// Pre-increment, so a fresh storage hands out 1 first; the entry is not stored until
		// addLicenseEntry is called.
		return new LicenseStorage.LicenseEntry(++lastID);
	}

	public synchronized void addLicenseEntry(LicenseStorage.LicenseEntry entry, String name) {
		// Any name already holding this entry's ID is dropped first, so re-adding under a new name
		// renames the entry and moves it to the end of the order; an entry with another ID already
		// under the target name is overwritten.
		removeLicenseEntry(entry);
		entries.put(name, entry);
	}

	public synchronized void removeLicenseEntry(LicenseStorage.LicenseEntry entry) {
		String name = getName(entry);
		if (name != null)
			entries.remove(name);
	}

	public synchronized LicenseStorage.LicenseEntry getLicenseEntry(String name) {
		return (LicenseStorage.LicenseEntry) entries.get(name);
	}

	public synchronized LicenseStorage.LicenseEntry getLicenseEntry(int id) {
		String name = getName(id);
		return name != null ? getLicenseEntry(name) : null;
	}

	public synchronized String getName(LicenseStorage.LicenseEntry entry) {
		return getName(entry.getID());
	}

	/**
	 * Linear scan in insertion order; null when no entry has the ID.
	 */
	protected String getName(int id) {
		for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (((LicenseStorage.LicenseEntry) e.getValue()).getID() == id)
				return (String) e.getKey();
		}
		return null;
	}

	public synchronized Collection getLicenseEntries(String host, boolean managed) {
		Collection result = new ArrayList();
		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			LicenseStorage.LicenseEntry entry = (LicenseStorage.LicenseEntry) it.next();
			// A null host matches any host, while the managed flag must always match exactly.
			if ((host == null || host.equals(entry.getHost())) && managed == entry.isManaged())
				result.add(entry);
		}
		return result;
	}

	public synchronized Collection getLicenseEntries(String productId, String userIdentity, int activity, int status, int type) {
		Collection result = new ArrayList();
		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			LicenseStorage.LicenseEntry entry = (LicenseStorage.LicenseEntry) it.next();
			// Null and -1 act as wildcards, so a filter for the value -1 itself cannot be
			// expressed. Example: app, null, -1, 1, -1 returns the entries for product app with
			// status 1.
			if ((productId == null || Objects.equals(productId, entry.getLicenseData().getProduct()))
					&& (userIdentity == null || userIdentity.equals(entry.getUserIdentity()))
					&& (activity == -1 || activity == entry.getActivity())
					&& (status == -1 || status == entry.getStatus())
					&& (type == -1 || type == entry.getLicenseData().getLicenseType()))
				result.add(entry);
		}
		return result;
	}

	public static class LicenseEntry implements Serializable {
		public static final long serialVersionUID = 1L;

		protected int id;
		/**
		 * Starts as empty license data, so getLicenseData is non-null unless it is set to null.
		 */
		protected LicenseDataImpl licenseData = new LicenseDataImpl();
		protected String userIdentity;
		protected String host;
		protected boolean managed;
		protected int activity;
		protected int status;
		protected byte[] licenseBytes;

		public LicenseEntry(int theID) {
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
}
