/*
 * Answers yes-or-no questions about property and dialog values, and turns boolean-like text into
 * canonical strings or booleans. The blank and empty checks feed the name checks. Member names and
 * data set names share one private qualifier check. Every boolean conversion goes through the
 * private true-ish and false-ish tests, which trim and lower-case the text first. The class keeps
 * no state.
 */
package com.ibm.team.build.extensions.common.util;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import com.ibm.team.build.extensions.common.Item;

/**
 * Checks and conversions of values read from build properties, definitions and dialogs.
 * <p>
 * Boolean-like text: "true"/"false" are the strict forms; the "ish" forms also take yes/no, y/n and
 * 1/0, in any case. z/OS names follow the MVS rules: a member name is 1 to 8 characters, the first
 * a letter or one of the national characters {@code @ # $}, the rest letters, digits or national
 * characters; a data set name is one or more such qualifiers (a hyphen is also allowed after the
 * first character) joined by periods, 44 characters at most.
 */
public class Verification {

	/**
	 * Lower-case forms only: the true-ish and false-ish tests compare them with lower-cased text,
	 * and the strict tests use equalsIgnoreCase, so case never matters.
	 */
	private static final String	TRUE				= "true";	//$NON-NLS-1$
	private static final String	FALSE				= "false";	//$NON-NLS-1$
	private static final String	YES					= "yes";	//$NON-NLS-1$
	private static final String	NO					= "no";		//$NON-NLS-1$
	private static final String	Y					= "y";		//$NON-NLS-1$
	private static final String	N					= "n";		//$NON-NLS-1$
	private static final String	ONE					= "1";		//$NON-NLS-1$
	private static final String	ZERO				= "0";		//$NON-NLS-1$
	private static final String	EMPTY				= "";		//$NON-NLS-1$

	private static final int	MEMBER_NAME_MAX		= 8;
	/**
	 * This limit is checked on the whole name, periods included, before the split. For example,
	 * five 8-character qualifiers joined by four periods come to exactly 44 characters and pass.
	 */
	private static final int	DATASET_NAME_MAX	= 44;

	private Verification() {
	}

	/*
	 * Null, blank and empty.
	 */

	public static boolean isNull(final Object value) {
		return value == null;
	}

	public static boolean isNonNull(final Object value) {
		return value != null;
	}

	public static boolean isBlank(final String value) {
		return !isNonBlank(value);
	}

	/**
	 * Trims first, so null, "" and "   " all count as blank, and isBlank is exactly its negation.
	 */
	public static boolean isNonBlank(final String value) {
		return (value != null) && (value.trim().length() > 0);
	}

	/**
	 * No trimming here, so "  " is non-empty yet blank.
	 */
	public static boolean isEmpty(final String value) {
		return (value == null) || (value.length() == 0);
	}

	public static boolean isEmpty(final Collection<?> value) {
		return (value == null) || value.isEmpty();
	}

	public static boolean isEmpty(final Map<?, ?> value) {
		return (value == null) || value.isEmpty();
	}

	public static boolean isEmpty(final Object[] value) {
		return (value == null) || (value.length == 0);
	}

	public static boolean isNonEmpty(final String value) {
		return !isEmpty(value);
	}

	public static boolean isNonEmpty(final Collection<?> value) {
		return !isEmpty(value);
	}

	public static boolean isNonEmpty(final Map<?, ?> value) {
		return !isEmpty(value);
	}

	public static boolean isNonEmpty(final Object[] value) {
		return !isEmpty(value);
	}

	public static String toNonNull(final String value) {
		return (value == null) ? EMPTY : value;
	}

	/*
	 * Identifiers and names.
	 */

	public static boolean isUUID(final String value) {
		return (value != null) && Item.isUUID(value);
	}

	public static boolean isAlphaNumeric(final String value) {
		if (isEmpty(value)) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			// ASCII only: letters such as é fail here even though Character.isLetterOrDigit
			// accepts them.
			if (!isAsciiLetterOrDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaAlphaNumeric(final String value) {
		// isAlphaNumeric rejects null and "" first, so the charAt(0) after && never sees an empty
		// string. For example, "A1" passes and "1A" fails.
		return isAlphaNumeric(value) && isAsciiLetter(value.charAt(0));
	}

	public static boolean isMemberName(final String value) {
		// Member names take no hyphen, so "ABC-1" fails here although it is a valid data set
		// qualifier.
		return isQualifier(value, false);
	}

	public static boolean isNonMemberName(final String value) {
		return !isMemberName(value);
	}

	public static boolean isDatasetName(final String value) {
		if (isEmpty(value) || (value.length() > DATASET_NAME_MAX)) {
			return false;
		}
		// The -1 limit keeps trailing empty pieces, so "A.B." splits into A, B and "", and the
		// empty qualifier fails the name. ".A" and "A..B" fail the same way.
		final String[] qualifiers = value.split("\\.", -1); //$NON-NLS-1$
		for (final String qualifier : qualifiers) {
			if (!isQualifier(qualifier, true)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isQualifier(final String value, final boolean hyphen) {
		if (isEmpty(value) || (value.length() > MEMBER_NAME_MAX)) {
			return false;
		}
		final char first = value.charAt(0);
		// The first character can be neither a digit nor a hyphen, so "1ABC" and "-ABC" both fail.
		if (!(isAsciiLetter(first) || isNational(first))) {
			return false;
		}
		for (int i = 1; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (!(isAsciiLetterOrDigit(c) || isNational(c) || (hyphen && (c == '-')))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isAsciiLetter(final char c) {
		return ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'));
	}

	private static boolean isAsciiLetterOrDigit(final char c) {
		return isAsciiLetter(c) || ((c >= '0') && (c <= '9'));
	}

	private static boolean isNational(final char c) {
		return (c == '@') || (c == '#') || (c == '$');
	}

	/*
	 * Boolean-like text.
	 */

	public static boolean isTrueFalse(final String value) {
		// Strict and untrimmed: "TRUE" passes, but " true" and "yes" fail. Null fails because
		// equalsIgnoreCase returns false for null.
		return TRUE.equalsIgnoreCase(value) || FALSE.equalsIgnoreCase(value);
	}

	public static boolean isTrueFalseEmpty(final String value) {
		// isBlank is tested first, so value.trim() only ever runs on non-null text. Unlike
		// isTrueFalse, this method trims, so " false " passes.
		return isBlank(value) || isTrueFalse(value.trim());
	}

	public static boolean isTrueFalseIsh(final String value) {
		return isTrueIsh(value) || isFalseIsh(value);
	}

	public static boolean isTrueFalseEmptyIsh(final String value) {
		return isBlank(value) || isTrueFalseIsh(value);
	}

	public static boolean isYesNo(final String value) {
		return YES.equalsIgnoreCase(value) || NO.equalsIgnoreCase(value);
	}

	/**
	 * Accepts every true-ish form, not only "true": "yes", "y" and "1" also give true.
	 */
	public static boolean isTrue(final String value) {
		return isTrueIsh(value);
	}

	public static boolean toBooleanTrueFalse(final String value) {
		return toBooleanTrueFalse(value, false);
	}

	/**
	 * The default applies only to text that is neither true-ish nor false-ish, such as null, "" or
	 * "maybe". For example, toBooleanTrueFalse("N", true) gives false, because "n" is false-ish.
	 */
	public static boolean toBooleanTrueFalse(final String value, final boolean defaultValue) {
		if (isTrueIsh(value)) {
			return true;
		}
		if (isFalseIsh(value)) {
			return false;
		}
		return defaultValue;
	}

	public static String toTrueFalse(final String value) {
		return isTrueIsh(value) ? TRUE : FALSE;
	}

	public static String toTrueFalse(final boolean value) {
		return value ? TRUE : FALSE;
	}

	public static String toYesNo(final String value) {
		return isTrueIsh(value) ? YES : NO;
	}

	public static String toOneZero(final String value) {
		return isTrueIsh(value) ? ONE : ZERO;
	}

	public static String toOneZero(final boolean value) {
		return value ? ONE : ZERO;
	}

	private static boolean isTrueIsh(final String value) {
		if (value == null) {
			return false;
		}
		// Locale.ROOT keeps the lower-casing independent of the default locale. For example, " YES
		// " becomes "yes" and matches.
		final String text = value.trim().toLowerCase(Locale.ROOT);
		return TRUE.equals(text) || YES.equals(text) || Y.equals(text) || ONE.equals(text);
	}

	private static boolean isFalseIsh(final String value) {
		if (value == null) {
			return false;
		}
		final String text = value.trim().toLowerCase(Locale.ROOT);
		return FALSE.equals(text) || NO.equals(text) || N.equals(text) || ZERO.equals(text);
	}
}
