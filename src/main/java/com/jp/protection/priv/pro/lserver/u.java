/*
 * Maps a configuration path name to a pattern string and resolves that path from the licensing
 * server's config.
 */
package com.jp.protection.priv.pro.lserver;

public class u implements t {

	private static final String[] parts;
	
	protected String path, pattern;
	
	public u(String thePath) {
		path = thePath;
		// The pattern wraps the path: parts[1], then the path, then parts[0].
		pattern = new StringBuffer().append(parts[1]).append(path).append(parts[0]).toString();
	}

	public String getPattern() {
		return pattern;
	}

	public String getValue(v licensingServer) {
		// The value is looked up by the path name alone, not by the pattern.
		return licensingServer.getLicensingServerConfig().getPath(path);
	}

	// XOR-decode the string constants
	static {
	  String[] strings = new String[2];

	  {
		   char[] tmpFld = "K".toCharArray();
		   int tmpFldLen = tmpFld.length;
		   for(int i = 0; i < tmpFldLen; i++) {
				tmpFld[i] ^= (i % 5) == 0? 54 : (i % 5) == 1? 27 : (i % 5) == 2? 46 : (i % 5) == 3? 44 : 68;
		   }
		   strings[0] = new String(tmpFld).intern();
	  }
	  {
		   char[] tmpFld = "\022`^M0^5".toCharArray();
		   int tmpFldLen = tmpFld.length;
		   for(int i = 0; i < tmpFldLen; i++) {
				tmpFld[i] ^= (i % 5) == 0? 54 : (i % 5) == 1? 27 : (i % 5) == 2? 46 : (i % 5) == 3? 44 : 68;
		   }
		   strings[1] = new String(tmpFld).intern();
	  }

	  parts = strings;
	}
}
