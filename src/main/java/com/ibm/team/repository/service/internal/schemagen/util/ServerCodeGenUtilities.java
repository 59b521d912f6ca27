package com.ibm.team.repository.service.internal.schemagen.util;

import java.util.Set;

/**
 * Makes names valid for the database.
 * <p>
 * A database name is written in upper case, with an underscore where a model name in camel case
 * starts a new word ("ContentStorage" becomes "CONTENT_STORAGE") and in place of every character
 * that is no letter, digit or underscore. It starts with a letter and is held to the length the
 * database allows. A name that is a reserved word of the database or already used is told apart
 * by a number at its end (before the suffix, for a name that must end with one). The sets of
 * names given are only read: a caller that keeps the names it has used adds the answer itself.
 */
public class ServerCodeGenUtilities {

	public static final ServerCodeGenUtilities INSTANCE = new ServerCodeGenUtilities();

	private static final String SEPARATOR = "_"; //$NON-NLS-1$

	private static final String LEADING_LETTER = "X"; //$NON-NLS-1$

	private ServerCodeGenUtilities() {
		// the one instance is INSTANCE
	}

	public String asValidTableName(String name, int maxLength, Set<String> reservedWords, Set<String> usedNames) {
		return asValidDbName(name, "", maxLength, reservedWords, usedNames); //$NON-NLS-1$
	}

	public String asValidColumnName(String name, int maxLength, Set<String> reservedWords, Set<String> usedNames) {
		return asValidDbName(name, "", maxLength, reservedWords, usedNames); //$NON-NLS-1$
	}

	/**
	 * The name is shortened, where it must be, in front of the suffix, so the answer ends with the
	 * suffix.
	 */
	public String asValidColumnName(String name, String suffix, int maxLength, Set<String> reservedWords,
			Set<String> usedNames) {
		return asValidDbName(name, toDbWords(suffix), maxLength, reservedWords, usedNames);
	}

	public String asValidIndexName(String base, int maxLength, Set<String> reservedWords, Set<String> usedNames) {
		return asValidDbName(base, "", maxLength, reservedWords, usedNames); //$NON-NLS-1$
	}

	private String asValidDbName(String name, String suffix, int maxLength, Set<String> reservedWords,
			Set<String> usedNames) {
		String base = toDbWords(name);
		if (base.length() == 0 || !isLetter(base.charAt(0))) {
			base = LEADING_LETTER + base;
		}
		String candidate = fit(base, "", suffix, maxLength); //$NON-NLS-1$
		for (int n = 1; isTaken(candidate, reservedWords, usedNames); n++) {
			candidate = fit(base, Integer.toString(n), suffix, maxLength);
		}
		return candidate;
	}

	/**
	 * Shortens the base so that base, number and suffix together keep to the length (no limit
	 * where the length is not positive).
	 */
	private String fit(String base, String number, String suffix, int maxLength) {
		int room = base.length();
		if (maxLength > 0) {
			room = Math.min(room, Math.max(1, maxLength - number.length() - suffix.length()));
		}
		return base.substring(0, room) + number + suffix;
	}

	private boolean isTaken(String candidate, Set<String> reservedWords, Set<String> usedNames) {
		return contains(reservedWords, candidate) || contains(usedNames, candidate);
	}

	private boolean contains(Set<String> names, String candidate) {
		if (names == null) {
			return false;
		}
		for (String each : names) {
			if (each != null && each.equalsIgnoreCase(candidate)) {
				return true;
			}
		}
		return false;
	}

	private String toDbWords(String name) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!isLetter(c) && !isDigit(c) && c != '_') {
				b.append(SEPARATOR);
				continue;
			}
			if (Character.isUpperCase(c) && i > 0 && startsWord(name, i)) {
				b.append(SEPARATOR);
			}
			b.append(Character.toUpperCase(c));
		}
		return b.toString();
	}

	/**
	 * An upper case letter starts a word after a lower case letter or digit, and as the last
	 * letter of a run of capitals that a lower case letter follows ("JPIMapping": "JPI", "MAPPING").
	 */
	private boolean startsWord(String name, int i) {
		char previous = name.charAt(i - 1);
		if (Character.isLowerCase(previous) || isDigit(previous)) {
			return true;
		}
		return Character.isUpperCase(previous) && i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
	}

	private boolean isLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	private boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
}
