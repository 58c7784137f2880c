/*
 * Wraps a named java.util.logging logger; error logs a throwable at SEVERE with its message as the
 * text.
 */
package com.jp.protection.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtectionLogger {

	protected Logger logger;

	public ProtectionLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public void error(Throwable t) {
		logger.log(Level.SEVERE, t.getMessage(), t);
	}
}
