/*
 * Extends the dev.l handler so it answers on one port and checks an extra request property. In g,
 * a request that the parent accepts and whose constants[3] property equals constants[1] is
 * accepted only when remote management is enabled and management support exists. In e, every
 * response carries the licensing server's configured port under constants[0].
 */
package com.jp.protection.priv.pro.lserver;

import java.net.UnknownHostException;

class tb extends dev.l {
	
	private final r owner;

	tb(r theOwner, int thePort) throws UnknownHostException {
		super(thePort);
		owner = theOwner;
	}
	
	protected boolean g(dev.o request) {
		boolean result = super.g(request);
		
		if (result) {
			String value = (String) request.a().get(constants[3]);
			
			if (constants[1].equals(value)) {
				// Both conditions are needed: enabling remote management without a support object
				// still refuses the request.
				result = owner.a.isRemoteManagementEnabled() && owner.a.getManagementSupport() != null;
								
				if (!d.c) {
					// If d.c is not set, this returns at once, so the check below runs only when
					// d.c is set.
					return result;
				}
			}
			
			if (constants[2].equals(value)) {
			}
		}
		
		return result;
	}
	
	protected dev.o e(dev.o request) {
		// The parent builds the response first, and the port is added to its property map
		// afterwards.
		dev.o response = super.e(request);
		response.a().put(constants[0], String.valueOf(owner.a.getLicensingServerConfig().getPort()));
		return response;
	}	
	
	private static final String[] constants;

	// XOR-decode the string constants
    static {
	 String[] strings = new String[4];
	 {
		  char[] tmpFld = "AVhn".toCharArray();
		  int tmpFldLen = tmpFld.length;
		  for(int i = 0; i < tmpFldLen; i++) {
			   tmpFld[i] ^= (i % 5) == 0? 49 : (i % 5) == 1? 57 : (i % 5) == 2? 26 : (i % 5) == 3? 26 : 5;
		  }
		  strings[0] = new String(tmpFld).intern();
	 }
	 {
		  char[] tmpFld = "RVtij]\\".toCharArray();
		  int tmpFldLen = tmpFld.length;
		  for(int i = 0; i < tmpFldLen; i++) {
			   tmpFld[i] ^= (i % 5) == 0? 49 : (i % 5) == 1? 57 : (i % 5) == 2? 26 : (i % 5) == 3? 26 : 5;
		  }
		  strings[1] = new String(tmpFld).intern();
	 }
	 {
		  char[] tmpFld = "RUs\177kE".toCharArray();
		  int tmpFldLen = tmpFld.length;
		  for(int i = 0; i < tmpFldLen; i++) {
			   tmpFld[i] ^= (i % 5) == 0? 49 : (i % 5) == 1? 57 : (i % 5) == 2? 26 : (i % 5) == 3? 26 : 5;
		  }
		  strings[2] = new String(tmpFld).intern();
	 }
	 {
		  char[] tmpFld = "E@j\177".toCharArray();
		  int tmpFldLen = tmpFld.length;
		  for(int i = 0; i < tmpFldLen; i++) {
			   tmpFld[i] ^= (i % 5) == 0? 49 : (i % 5) == 1? 57 : (i % 5) == 2? 26 : (i % 5) == 3? 26 : 5;
		  }
		  strings[3] = new String(tmpFld).intern();
	 }

	 constants = strings;
    }
}
