/*
 * Configures a licensing server's session timeout and, during init, installs a session manager
 * with that timeout. The timeout is always kept within 30000 to 900000.
 */
package com.jp.protection.priv.pro.lserver;

import java.util.Map;

public class s extends d {
	
	public static final String ID;
	public static final int TIMEOUT_MIN = 30000;
	public static final int TIMEOUT_MAX = 900000;
	protected int sessionTimeout = TIMEOUT_MIN;

	// XOR-decode the string constant
	static {
		char[] tmpFld = "".toCharArray();
		int tmpFldLen = tmpFld.length;
		for(int i = 0; i < tmpFldLen; i++) {
			tmpFld[i] ^= (i % 5) == 0? 66 : (i % 5) == 1? 8 : (i % 5) == 2? 103 : (i % 5) == 3? 108 : 92;
		}
		ID = new String(tmpFld).intern();
	}
	
	public int getSessionTimeout() {
		return sessionTimeout;
	}
	
	/**
	 * Clamps the value: 5000 becomes 30000 and 1000000 becomes 900000.
	 */
	public void setSessionTimeout(int theSessionTimeout) {
		sessionTimeout = theSessionTimeout;
		sessionTimeout = Math.min(sessionTimeout, TIMEOUT_MAX);
		sessionTimeout = Math.max(sessionTimeout, TIMEOUT_MIN);
	}
	
	public void setSessionTimeout(String theSessionTimeout) {
		// Throws NumberFormatException for non-numeric text.
		setSessionTimeout(Integer.parseInt(theSessionTimeout));
	}		
	
	public boolean init(v theLicensingServer, Map theProps) {
		boolean result = super.init(theLicensingServer, theProps);
		
		nb sessionManager = new nb(a);
		// The timeout is passed once here, so setSessionTimeout calls after init do not reach this
		// manager through this class.
		sessionManager.setTimeout(getSessionTimeout());
		
		a.setServerSessionManager(sessionManager);
		
		return result;			
	}
	
}
