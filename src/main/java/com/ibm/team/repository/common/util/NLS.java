package com.ibm.team.repository.common.util;

/**
 * Binds arguments into a message: each <code>{n}</code> is replaced by the text of argument n,
 * a placeholder without an argument becomes "&lt;missing argument&gt;", and two single quotes
 * stand for one. Arguments after the first may be given one by one or as one array.
 */
public class NLS {

	private static final String MISSING_ARGUMENT = "<missing argument>"; //$NON-NLS-1$

	private NLS() {
		// static methods only
	}

	public static String bind(String message, Object binding) {
		return bind(message, new Object[] { binding });
	}

	public static String bind(String message, Object binding1, Object... bindings) {
		Object[] all = new Object[bindings == null ? 2 : bindings.length + 1];
		all[0] = binding1;
		if (bindings != null) {
			System.arraycopy(bindings, 0, all, 1, bindings.length);
		}
		return bind(message, all);
	}

	public static String bind(String message, Object[] bindings) {
		if (message == null) {
			return "No message available."; //$NON-NLS-1$
		}
		if (bindings == null) {
			bindings = new Object[0];
		}
		int length = message.length();
		StringBuilder buffer = new StringBuilder(length + bindings.length * 8);
		for (int i = 0; i < length; i++) {
			char c = message.charAt(i);
			if (c == '{') {
				int end = message.indexOf('}', i + 1);
				if (end == -1) {
					buffer.append(message, i, length);
					break;
				}
				String number = message.substring(i + 1, end).trim();
				int index;
				try {
					index = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					buffer.append(message, i, end + 1);
					i = end;
					continue;
				}
				if (index < 0 || index >= bindings.length) {
					buffer.append(MISSING_ARGUMENT);
				} else {
					buffer.append(String.valueOf(bindings[index]));
				}
				i = end;
			} else if (c == '\'' && i + 1 < length && message.charAt(i + 1) == '\'') {
				buffer.append('\'');
				i++;
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
