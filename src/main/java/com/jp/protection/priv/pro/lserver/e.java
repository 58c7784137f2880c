/*
 * Keeps launcher configurations in an insertion-ordered map that is loaded from launchers.ser at
 * init and rewritten in full on each add. A license entry is matched to a launcher either exactly
 * by product, edition and version, or loosely by product ID alone.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.ls.LicenseStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launcher storage module: the product launchers, by key id-edition-major-minor, kept in the data folder.
 */
public class e extends d {

	protected LinkedHashMap launchers = new LinkedHashMap();

	public boolean init(v theLicensingServer, Map theProps) {
		boolean result = super.init(theLicensingServer, theProps);
		LinkedHashMap stored = (LinkedHashMap) load("launchers.ser");
		if (stored != null)
			launchers = stored;
		return result;
	}

	protected static String getKey(String id, String edition, int majorVersion, int minorVersion) {
		// Example: id app, edition pro, 2 and 1 give app-pro-2-1; a null edition becomes the text
		// null inside the key.
		return id + "-" + edition + "-" + majorVersion + "-" + minorVersion;
	}

	public synchronized Collection getLauncherConfigs() {
		return new ArrayList(launchers.values());
	}

	public synchronized void addLauncher(ProtectionLauncherConfig config) throws IOException {
		ProductInfo info = config.getProductInfo();
		// A config with the same key replaces the old one and keeps its place in iteration order;
		// the whole map is then persisted.
		launchers.put(getKey(info.getID(), info.getEdition(), info.getMajorVersion(), info.getMinorVersion()), config);
		write(getDataFile("launchers.ser"), launchers);
	}

	public synchronized ProtectionLauncherConfig getLauncherConfig(LicenseStorage.LicenseEntry entry, boolean primary) {
		LicenseData data = entry.getLicenseData();
		// The primary lookup needs the exact key and returns null otherwise; the loop below takes
		// the first launcher in insertion order whose product ID matches, whatever its edition or
		// version.
		if (primary)
			return (ProtectionLauncherConfig) launchers.get(getKey(data.getProduct(), data.getProductEdition(), data.getProductMajorVersion(), data.getProductMinorVersion()));
		for (Iterator it = launchers.values().iterator(); it.hasNext();) {
			ProtectionLauncherConfig config = (ProtectionLauncherConfig) it.next();
			if (config.getProductInfo().getID().equals(data.getProduct()))
				return config;
		}
		return null;
	}
}
