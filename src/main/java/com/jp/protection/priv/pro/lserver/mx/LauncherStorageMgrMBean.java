/*
 * Management interface for the launcher storage: adding launcher configurations and reading them,
 * their keys and their names.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.ls.LicenseStorage;

import java.io.IOException;

public interface LauncherStorageMgrMBean {

	public void addLauncher(ProtectionLauncherConfig l) throws IOException;
	
	public ProtectionLauncherConfig getLauncher(LicenseStorage.LicenseEntry entry, boolean primary);
	
	public String getLauncherKey(LicenseStorage.LicenseEntry entry, boolean primary);
	
	public String[] getLauncherNames();
}
