/*
 * Loads a properties file once, in the constructor, and answers typed settings from it. Each
 * getter falls back to a built-in default when its key is absent. The file's absolute location is
 * kept so that relative paths in the settings resolve against the folder holding the file.
 */
package com.jp.protection.priv.pro.lserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The settings of the server, read from its configuration file.
 */
public class LicensingServerConfig {

	protected File file;
	protected Properties properties = new Properties();

	public LicensingServerConfig(String path) throws IOException {
		// Made absolute so getParentFile in getPath is never null for a bare file name.
		file = new File(path).getAbsoluteFile();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
	}

	public Properties getProperties() {
		return properties;
	}

	protected int getInt(String key, int defaultValue) {
		String value = properties.getProperty(key);
		// Surrounding blanks are trimmed, but a present non-numeric value throws
		// NumberFormatException instead of falling back to the default.
		return value != null ? Integer.parseInt(value.trim()) : defaultValue;
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	public int getPort() {
		return getInt("port", 7780);
	}

	public int getDiscoveryPort() {
		return getInt("discoveryPort", 7781);
	}

	public int getLicenseSessionLimit() {
		return getInt("licenseSessionLimit", Integer.MAX_VALUE);
	}

	public boolean isEnabled() {
		return getBoolean("enabled", true);
	}

	public String getDisabledReason() {
		String reason = properties.getProperty("disabledReason", "").trim();
		return reason.length() > 0 ? reason : null;
	}

	public List getDisabledProducts() {
		// An absent or blank key yields a one-element list holding the empty string, not an empty
		// list; "a , b" gives [a, b].
		return Arrays.asList(properties.getProperty("disabledProducts", "").trim().split("\\s*,\\s*"));
	}

	public boolean isRemoteManagement() {
		return getBoolean("remoteManagement", false);
	}

	public String getManagementHost() {
		return properties.getProperty("managementHost", "localhost");
	}

	public int getManagementPort() {
		return getInt("managementPort", 7782);
	}

	public String getPath(String name) {
		// The key is "path." plus the name, with the name itself as default, so getPath("data")
		// with no setting gives a "data" folder beside the config file.
		File path = new File(properties.getProperty("path." + name, name));
		return (path.isAbsolute() ? path : new File(file.getParentFile(), path.getPath())).getPath();
	}
}
