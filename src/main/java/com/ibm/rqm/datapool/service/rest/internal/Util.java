package com.ibm.rqm.datapool.service.rest.internal;

import java.util.StringJoiner;

/**
 * Helpers of the datapool services.
 */
public class Util {

	private Util() {
	}

	/**
	 * Writes the parameters of a traced call as one string, for example <code>{a, null, 3}</code>.
	 * A single array argument is written element by element.
	 */
	public static String paramsToString(Object... params) {
		StringJoiner joiner = new StringJoiner(", ", "{", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (params != null) {
			for (Object param : params) {
				joiner.add(String.valueOf(param));
			}
		}
		return joiner.toString();
	}
}
