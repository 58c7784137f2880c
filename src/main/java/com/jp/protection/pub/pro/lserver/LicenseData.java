/*
 * Read-only view of license terms; the Request form adds license options and the Response form
 * adds the license bytes.
 */
package com.jp.protection.pub.pro.lserver;

public interface LicenseData {

	public String getProduct();

	public String getLicenseNumber();

	public int getUserLicensingModel();

	public int getNumberCopies();

	public String getProductEdition();

	public int getProductMajorVersion();

	public int getProductMinorVersion();

	public int getLicenseType();

	/**
	 * Declared here so callers holding only the interface can copy the data.
	 */
	public Object clone();

	public interface Request extends LicenseData {

		public int getLicenseOptions();
	}

	public interface Response extends LicenseData {

		public byte[] getLicenseBytes();
	}
}
