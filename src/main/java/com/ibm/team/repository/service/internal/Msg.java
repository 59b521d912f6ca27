package com.ibm.team.repository.service.internal;

import java.util.Arrays;

/**
 * Builds the texts of debug messages: a label followed by a value, arrays shown element by
 * element.
 */
public final class Msg {

	private Msg() {
	}

	public static String create(String label, Object value) {
		String text;
		if (value instanceof Object[]) {
			text = Arrays.deepToString((Object[]) value);
		} else {
			text = String.valueOf(value);
		}
		return label + text;
	}
}
