package com.ibm.rational.test.lm.logging.impl;

/**
 * PLUGIN_ID has the same value as LoggerAdapter.DEFAULT_BUNDLE.
 */
public final class PluginConstants {

	/** Plugin Identification String */
	public static final String PLUGIN_ID = "com.ibm.rational.test.lm.logging";
	
	/**
	 * UtilityClass given private constructor such that default construction and sub classing are prohibited.
	 */
	private PluginConstants() {}
}
