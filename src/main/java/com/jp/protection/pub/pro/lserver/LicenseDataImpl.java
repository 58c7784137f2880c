/*
 * Mutable license data that serves as both request and response, with conversions between the
 * integer codes for user licensing model and license type and their names. Equality and hashing
 * use the eight values shared through LicenseData and ignore options and bytes, and clone gives a
 * shallow copy.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class LicenseDataImpl implements LicenseData.Request, LicenseData.Response, Serializable, Cloneable {
	public static final long serialVersionUID = 1L;

	/**
	 * Indexed by code; codes 0 to 3 have no name and print as their number.
	 */
	private static final String[] USER_LICENSING_MODELS = { null, null, null, null, "floating", "named" };

	private static final String[] LICENSE_TYPES = { "evaluation", "commercial" };

	protected String product;
	protected String licenseNumber;
	protected int userLicensingModel;
	protected int numberCopies;
	protected String productEdition;
	protected int productMajorVersion;
	protected int productMinorVersion;
	protected int licenseType;
	protected int licenseOptions;
	protected byte[] licenseBytes;

	public LicenseDataImpl() {
	}

	/**
	 * Copies every request value but leaves licenseBytes null.
	 */
	public LicenseDataImpl(LicenseData.Request request) {
		product = request.getProduct();
		licenseNumber = request.getLicenseNumber();
		userLicensingModel = request.getUserLicensingModel();
		numberCopies = request.getNumberCopies();
		productEdition = request.getProductEdition();
		productMajorVersion = request.getProductMajorVersion();
		productMinorVersion = request.getProductMinorVersion();
		licenseType = request.getLicenseType();
		licenseOptions = request.getLicenseOptions();
	}

	private static String nameOf(String[] names, int value) {
		// Example: with the model names, 5 gives named, 2 gives 2 and 7 gives 7.
		return value >= 0 && value < names.length && names[value] != null ? names[value] : String.valueOf(value);
	}

	private static int valueOf(String[] names, String name) {
		int value = Arrays.asList(names).indexOf(name);
		// A known name gives its index, else the text is parsed as a number: floating gives 4, 3
		// with spaces gives 3, and other text throws NumberFormatException. A null name matches
		// the first null slot, so with the model names it yields 0, while with the license types
		// it throws NullPointerException.
		return value != -1 ? value : Integer.parseInt(name.trim());
	}

	public static String getUserLicensingModelStr(int model) {
		return nameOf(USER_LICENSING_MODELS, model);
	}

	public static int getUserLicensingModel(String model) {
		return valueOf(USER_LICENSING_MODELS, model);
	}

	public static String getLicenseTypeStr(int type) {
		return nameOf(LICENSE_TYPES, type);
	}

	public static int getLicenseType(String type) {
		return valueOf(LICENSE_TYPES, type);
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String theProduct) {
		product = theProduct;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String theLicenseNumber) {
		licenseNumber = theLicenseNumber;
	}

	public int getUserLicensingModel() {
		return userLicensingModel;
	}

	public void setUserLicensingModel(int theUserLicensingModel) {
		userLicensingModel = theUserLicensingModel;
	}

	public int getNumberCopies() {
		return numberCopies;
	}

	public void setNumberCopies(int theNumberCopies) {
		numberCopies = theNumberCopies;
	}

	public String getProductEdition() {
		return productEdition;
	}

	public void setProductEdition(String theProductEdition) {
		productEdition = theProductEdition;
	}

	public int getProductMajorVersion() {
		return productMajorVersion;
	}

	public void setProductMajorVersion(int theProductMajorVersion) {
		productMajorVersion = theProductMajorVersion;
	}

	public int getProductMinorVersion() {
		return productMinorVersion;
	}

	public void setProductMinorVersion(int theProductMinorVersion) {
		productMinorVersion = theProductMinorVersion;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(int theLicenseType) {
		licenseType = theLicenseType;
	}

	public int getLicenseOptions() {
		return licenseOptions;
	}

	public void setLicenseOptions(int theLicenseOptions) {
		licenseOptions = theLicenseOptions;
	}

	public byte[] getLicenseBytes() {
		return licenseBytes;
	}

	public void setLicenseBytes(byte[] theLicenseBytes) {
		licenseBytes = theLicenseBytes;
	}

	/**
	 * Accepts any LicenseData, not just this class; options and bytes are not compared, so a
	 * request and a response with the same terms are equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof LicenseData))
			return false;
		LicenseData other = (LicenseData) o;
		return Objects.equals(product, other.getProduct()) && Objects.equals(licenseNumber, other.getLicenseNumber())
				&& userLicensingModel == other.getUserLicensingModel() && numberCopies == other.getNumberCopies()
				&& Objects.equals(productEdition, other.getProductEdition()) && productMajorVersion == other.getProductMajorVersion()
				&& productMinorVersion == other.getProductMinorVersion() && licenseType == other.getLicenseType();
	}

	public int hashCode() {
		// Hashes the same fields that equals compares, keeping the two consistent.
		return Objects.hash(product, licenseNumber, productEdition, userLicensingModel, numberCopies, productMajorVersion, productMinorVersion, licenseType);
	}

	public String toString() {
		// Example: product app, number 123, model 5 and 2 copies print as app 123 (named, 2
		// copies).
		return product + " " + licenseNumber + " (" + getUserLicensingModelStr(userLicensingModel) + ", " + numberCopies + " copies)";
	}

	public Object clone() {
		try {
			// Shallow, so the copy shares the licenseBytes array; the catch cannot trigger because
			// the class is Cloneable.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
