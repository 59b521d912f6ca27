package com.ibm.team.jfs.app.util;

/**
 * Binds arguments into a message, as {@link com.ibm.team.repository.common.util.NLS} does: each
 * <code>{n}</code> is replaced by the text of argument n. Arguments after the first may be given
 * one by one or as one array.
 */
public class NLS {

	private NLS() {
		// static methods only
	}

	public static String bind(String message, Object binding) {
		return com.ibm.team.repository.common.util.NLS.bind(message, binding);
	}

	public static String bind(String message, Object binding1, Object... bindings) {
		return com.ibm.team.repository.common.util.NLS.bind(message, binding1, bindings);
	}

	public static String bind(String message, Object[] bindings) {
		return com.ibm.team.repository.common.util.NLS.bind(message, bindings);
	}
}
