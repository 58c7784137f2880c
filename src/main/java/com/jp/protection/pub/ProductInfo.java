/*
 * Serializable product description: ID, names, edition and a two-part version fixed at
 * construction, plus an edition map that callers fill in.
 */
package com.jp.protection.pub;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProductInfo implements Serializable {
	public static final long serialVersionUID = 1L;

	protected String id;
	protected String name;
	protected String shortName;
	protected String edition;
	protected int majorVersion;
	protected int minorVersion;
	/**
	 * Starts empty and is never set by the constructor; the getter returns this live map, so
	 * changes made through it are kept.
	 */
	protected Map productEditionMap = new HashMap();

	public ProductInfo(String theID, String theName, String theShortName, String theEdition, int theMajorVersion, int theMinorVersion) {
		id = theID;
		name = theName;
		shortName = theShortName;
		edition = theEdition;
		majorVersion = theMajorVersion;
		minorVersion = theMinorVersion;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public String getEdition() {
		return edition;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public Map getProductEditionMap() {
		return productEditionMap;
	}
}
