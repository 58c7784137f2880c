/*
 * Management facade over the server's launcher storage module. It adds launcher configurations,
 * looks one up for a license entry, and derives a key or display names from each configuration's
 * ProductInfo. Every call goes straight to fLicensingServer.getLauncherStorageModule(), so no
 * state is kept here beyond the server reference.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.v;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.ls.LicenseStorage;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class LauncherStorageMgr implements LauncherStorageMgrMBean {

	protected v fLicensingServer;
	
	/**
	 * @param server the server
	 */
	public LauncherStorageMgr(v server) {
		super();
		this.fLicensingServer = server;
	}

	public void addLauncher(ProtectionLauncherConfig config) throws IOException {
		fLicensingServer.getLauncherStorageModule().addLauncher(config);
	}

	public ProtectionLauncherConfig getLauncher(LicenseStorage.LicenseEntry entry, boolean primary) {
		return fLicensingServer.getLauncherStorageModule().getLauncherConfig(entry, primary);
	}

	/**
	 * Joins ID, edition, major and minor version with dashes; for example, parts X, 2, 3 and 1
	 * give "X-2-3-1". Returns null when no launcher config exists for the entry.
	 */
	public String getLauncherKey(LicenseStorage.LicenseEntry entry, boolean primary) {
		String key = null;
		ProtectionLauncherConfig launcherConfig = getLauncher(entry, primary);
		if (launcherConfig != null) {
			ProductInfo pInfo = launcherConfig.getProductInfo();
			key = pInfo.getID() + "-" + pInfo.getEdition() + "-" + pInfo.getMajorVersion() + "-" + pInfo.getMinorVersion();
		}
		return key;
	}

	/**
	 * Stores one name per launcher in iteration order; when LicenseGrant.flag is true, the loop
	 * stops after the first name and the remaining slots stay null.
	 */
	public String[] getLauncherNames() {
		boolean flag = LicenseGrant.flag;
		Collection launchers = fLicensingServer.getLauncherStorageModule().getLauncherConfigs();
		String[] names = new String[launchers.size()];
		int i = 0;
		for (Iterator it=launchers.iterator(); it.hasNext(); i++) {
			ProtectionLauncherConfig config = (ProtectionLauncherConfig) it.next();
			ProductInfo pInfo = config.getProductInfo();
			names[i] = pInfo.getName();
			if (flag) {
				break;
			}
		}
		return names;
	}

}
