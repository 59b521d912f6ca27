/*
 * Re-exports each single-character and digit STRING_ constant of ICommonConstants under a shorter
 * name with the same value. Because it extends ICommonConstants, an implementing class sees both
 * the long and short names. The number words name strings, not numbers: ZERO is "0", TEN is "10"
 * and _100 is "100".
 */
package com.ibm.team.build.extensions.common;

@SuppressWarnings("nls")
public interface IStrings extends ICommonConstants {

	public static final String AMPERSAND = STRING_AMPERSAND;
	public static final String ASTERISK = STRING_ASTERISK;
	public static final String ATSIGN = STRING_ATSIGN;
	public static final String BACKSLASH = STRING_BACKSLASH;
	public static final String BLANK = STRING_BLANK;
	public static final String BRACE_O = STRING_BRACE_O;
	public static final String BRACE_C = STRING_BRACE_C;
	public static final String BRACK_O = STRING_BRACK_O;
	public static final String BRACK_C = STRING_BRACK_C;
	public static final String CARET = STRING_CARET;
	public static final String COLON = STRING_COLON;
	public static final String COMMA = STRING_COMMA;
	public static final String COMMENT_O = STRING_COMMENT_O;
	public static final String COMMENT_C = STRING_COMMENT_C;
	public static final String DASH = STRING_DASH;
	public static final String DOLLAR = STRING_DOLLAR;
	public static final String DQUOTE = STRING_DQUOTE;
	/**
	 * Each field here is itself a compile-time constant, so callers get the value inlined just as
	 * with the original STRING_ name.
	 */
	public static final String EMPTY = STRING_EMPTY;
	public static final String EQUALS = STRING_EQUALS;
	public static final String EXCLAMATION = STRING_EXCLAMATION;
	public static final String GREATERTHAN = STRING_GREATERTHAN;
	public static final String LESSTHAN = STRING_LESSTHAN;
	public static final String MINUS = STRING_MINUS;
	/**
	 * NEWLINE is a bare "\n" on every platform, not the system line separator.
	 */
	public static final String NEWLINE = STRING_NEWLINE;
	public static final String PAREN_O = STRING_PAREN_O;
	public static final String PAREN_C = STRING_PAREN_C;
	public static final String PERIOD = STRING_PERIOD;
	public static final String POUNDSIGN = STRING_POUNDSIGN;
	public static final String PLUS = STRING_PLUS;
	public static final String QUESTION = STRING_QUESTION;
	public static final String SEMICOLON = STRING_SEMICOLON;
	public static final String SLASH = STRING_SLASH;
	public static final String SQUOTE = STRING_SQUOTE;
	public static final String TAB = STRING_TAB;
	public static final String USCORE = STRING_USCORE;
	public static final String ZERO = STRING_0;
	public static final String ONE = STRING_1;
	public static final String TWO = STRING_2;
	public static final String THREE = STRING_3;
	public static final String FOUR = STRING_4;
	public static final String FIVE = STRING_5;
	public static final String SIX = STRING_6;
	public static final String SEVEN = STRING_7;
	public static final String EIGHT = STRING_8;
	public static final String NINE = STRING_9;
	public static final String TEN = STRING_10;
	public static final String _100 = STRING_100;
	
}
