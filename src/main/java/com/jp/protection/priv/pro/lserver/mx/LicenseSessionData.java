/*
 * Serializable snapshot of one license session: persistence and revoke flags, use count, license
 * data, attribute map and session ID. LicenseSessionMgr builds instances from live sessions, and
 * update copies one snapshot's values into another. toString delegates to a shared
 * ObjectFormatter, which the static block builds for a class loaded by name and gives a pattern.
 * Both strings are produced at class load by xorChars and then xorString.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.v;
import com.jp.protection.pub.pro.lserver.LicenseData;

import dev.ObjectFormatter;

import java.io.Serializable;
import java.util.Map;

/*
 * Wrapper for the License Session.
 */
public class LicenseSessionData implements Serializable {
	public static final long serialVersionUID = 1L;

	/**
	 * License Session data
	 */
	protected boolean fPersistent;
	
	protected LicenseData fLicenseData;
	
	protected boolean fLicenseRevoke;
	
	protected int fUseCount;
	
	protected Map fAttributes;
	
	protected String fSessionID;
	
	/**
	 * Built once at class load; a failure in loadClass propagates as NoClassDefFoundError during
	 * class initialization.
	 */
	static final ObjectFormatter holder;
	
	/**
	 * Caches the loaded class; the null check in the static block loads it only while unset.
	 */
	static Class holderClass;
	
	private static final String key = xorString(xorChars("*a\013\031*9 \026E/=k\005C)&`HG2 xHG2& \012D%;x\003En$vH{)*k\010D%\032k\025D)&`\"V4(".intern()));

	static {
		holder = new ObjectFormatter((holderClass == null 
		                    ? (holderClass = loadClass(key))
		                    : holderClass));
		final String name = xorString(xorChars("2>\033\015`2?\033=".intern()));
		holder.applyPattern(name);
	}

	public LicenseSessionData() {
		super();
		fPersistent = false;
		fLicenseRevoke = false;
		fUseCount = 0;
	}
	
	/**
	 * The fields are reset to defaults and then overwritten from the arguments; data and
	 * attributes are stored as given. When v.w is true, LicenseGrant.flag is set to the opposite
	 * of the value read on entry, which every later loop reading the flag sees.
	 */
	public LicenseSessionData(final boolean persistent, final LicenseData data, 
	                          final boolean revoke, final int useCount, 
	                          final Map attributes, final String sessionID) {
		super();
		boolean flag = LicenseGrant.flag;
		fPersistent = false;
		fLicenseRevoke = false;
		fUseCount = 0;
		this.fPersistent = persistent;
		this.fLicenseData = data;
		this.fLicenseRevoke = revoke;
		this.fUseCount = useCount;
		this.fAttributes = attributes;
		this.fSessionID = sessionID;
		if (v.w) {
			LicenseGrant.flag = !flag;
		}
	}

	/**
	 * Copies this snapshot into ldata: the license data is cloned, and ldata's existing attribute
	 * map is cleared and refilled. That map and this.fLicenseData must be non-null, or a
	 * NullPointerException follows.
	 */
	public void update(final LicenseSessionData ldata) {
		ldata.fPersistent = this.fPersistent;
		ldata.fLicenseData = (LicenseData) this.fLicenseData.clone();
		ldata.fLicenseRevoke = this.fLicenseRevoke;
		ldata.fUseCount = this.fUseCount;
		ldata.fAttributes.clear();
		ldata.fAttributes.putAll(this.fAttributes);
		ldata.fSessionID = this.fSessionID;
	}
	
	public Map getAttributes() {
		return fAttributes;
	}

	public LicenseData getLicenseData() {
		return fLicenseData;
	}

	public boolean isLicenseRevoke() {
		return fLicenseRevoke;
	}

	public boolean isPersistent() {
		return fPersistent;
	}

	public String getSessionID() {
		return fSessionID;
	}

	public int getUseCount() {
		return fUseCount;
	}
	
	public String toString() {
		return holder.format(this);
	}
	
	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError, keeping only its message.
	 */
	static Class loadClass(final String name) {
		Class cls = null;
		try {
			cls = Class.forName(name);
		}
		catch (final ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return cls;
	}
	
	/**
	 * XORs a one-character string with 64 and returns longer strings unchanged, before xorString
	 * applies the rolling key.
	 */
	private static char[] xorChars(final String enc) {
		char[] c = enc.toCharArray();
		if (c.length == 1) {
			c[0] ^= 64;
		}
		return c;
	}
	
	/**
	 * XORs each character in place with a key picked by index modulo 5, so the key repeats every
	 * five characters; the switch always replaces the initial 37.
	 */
	private static String xorString(final char[] c) {
		for (int i = 0, ee = c.length; i < ee; ++i) {
			int m = 37;
			switch (i % 5) {
				case 0:
					m = 73;
					break;
				case 1:
					m = 14;
					break;
				case 2:
					m = 102;
					break;
				case 3:
					m = 55;
					break;
				default:
					m = 64;
					break;
			}
			c[i] ^= m;
		}
		return new String(c).intern();
	}
}
