/*
 * Shared String, char and boolean constants for building text, matching with regexes, handling
 * path prefixes, formatting XML and escaping for HTML or URLs. As interface fields they are
 * implicitly public, static and final, and any implementing class can use them unqualified. Every
 * value is a compile-time constant except CONSTANT_XML_SEQ2A and CONSTANT_XML_SEQ2B, which call
 * System.lineSeparator() when the interface is initialized and so depend on the running platform.
 */
package com.ibm.team.build.extensions.common;

@SuppressWarnings("nls")
public interface ICommonConstants {

	public static final boolean BOOLEAN_TRUE = true;
	public static final boolean BOOLEAN_FALSE = false;
	public static final char CHAR_PERIOD = '.';
	public static final char CHAR_SLASH = '/';
	public static final String CONSTANT_BIN = "txt";
	public static final String CONSTANT_COMMABLANK = ", ";
	public static final String CONSTANT_CYL = "CYL";
	public static final String CONSTANT_CYLS = "cyls";
	/**
	 * Has the 23-character layout that REGEX_DATETIME accepts: a four-digit year, two-digit month
	 * and day, a space, hh:mm:ss, then three fraction digits.
	 */
	public static final String CONSTANT_DATETIME = "0000-00-00 00:00:00.000";
	public static final String CONSTANT_ELLIPSIS = "...";
	public static final String CONSTANT_FALSE = "false";
	public static final String CONSTANT_FILE = "file";
	public static final String CONSTANT_FILE_C = "file:";
	public static final String CONSTANT_INDENT = "    ";
	public static final String CONSTANT_INDENTNBR = "indent-number";
	public static final String CONSTANT_JAR = "jar";
	public static final String CONSTANT_LINUX = "linux";
	/**
	 * Has the form REGEX_MULTITHREAD matches. That pattern allows any run of digits, including
	 * none, so "[]" and "[17]" match as well.
	 */
	public static final String CONSTANT_MULTITHREAD = "[0]";
	public static final String CONSTANT_N = "N";
	public static final String CONSTANT_NO = "no";
	public static final String CONSTANT_NULL = "null";
	public static final String CONSTANT_OFF = "OFF";
	public static final String CONSTANT_OSNAME = "os.name";
	public static final String CONSTANT_P = "P";
	public static final String CONSTANT_PLUSPLUS = "++";
	public static final String CONSTANT_REFFILE = "reference:file:";
	/**
	 * RELATIVE and RELATIVEB are the forward-slash current- and parent-directory prefixes, and the
	 * W variants are the backslash forms.
	 */
	public static final String CONSTANT_RELATIVE = "./";
	public static final String CONSTANT_RELATIVEB = "../";
	public static final String CONSTANT_RELATIVEBW = "..\\";
	public static final String CONSTANT_RELATIVEW = ".\\";
	public static final String CONSTANT_SPACER = " - ";
	public static final String CONSTANT_STRING = "string";
	public static final String CONSTANT_TRK = "TRK";
	public static final String CONSTANT_TRKS = "trks";
	public static final String CONSTANT_TRUE = "true";
	public static final String CONSTANT_TXT = "txt";
	public static final String CONSTANT_UNKNOWN = "unknown";
	public static final String CONSTANT_UTF8 = "UTF-8";
	public static final String CONSTANT_UUID = "UUID";
	public static final String CONSTANT_WINDOWS = "Windows";
	public static final String CONSTANT_XML = "xml";
	/**
	 * SEQ1A and SEQ2A give the end of an XML declaration followed by the next tag, first with no
	 * break and then with the platform line break, which is "\r\n" on Windows and "\n" on most
	 * other systems. SEQ1B and SEQ2B do the same after a comment end.
	 */
	public static final String CONSTANT_XML_SEQ1A = "\"?><";
	public static final String CONSTANT_XML_SEQ2A = "\"?>" + System.lineSeparator() + "<";
	public static final String CONSTANT_XML_SEQ1B = "--><";
	public static final String CONSTANT_XML_SEQ2B = "-->" + System.lineSeparator() + "<";
	public static final String CONSTANT_Y = "Y";
	public static final String CONSTANT_YES = "yes";
	public static final String DOT_CLASS = ".class";
	public static final String DOT_JAR = ".jar";
	public static final String DOT_LOG = ".log";
	public static final String DOT_XML = ".xml";
	/**
	 * Zero-pads an int to ten characters, which fits Integer.MAX_VALUE 2147483647. 42 becomes
	 * 0000000042, and -42 becomes -000000042 because the sign counts toward the width.
	 */
	public static final String FMT_INT_MAX = "%010d";
	/**
	 * The ampersand, quote and angle-bracket values are entity references, while HTML_BLANK and
	 * the HTML_BRACK pair are URL percent-encodings.
	 */
	public static final String HTML_AMPERSAND = "&amp;";
	public static final String HTML_BLANK = "%20";
	public static final String HTML_BRACK_O = "%5B";
	public static final String HTML_BRACK_C = "%5D";
	public static final String HTML_DQUOTE = "&quot;";
	public static final String HTML_GREATERTHAN = "&gt;";
	public static final String HTML_LESSTHAN = "&lt;";
	public static final String JAVA_CR = "\r";
	public static final String JAVA_LF = "\n";
	/**
	 * JAVA_LS and JAVA_OS are System property keys, not property values.
	 */
	public static final String JAVA_LS = "line.separator";
	public static final String JAVA_LS_DEFAULT = JAVA_CR;
	public static final String JAVA_OS = CONSTANT_OSNAME;
	public static final String JAVA_OS_ZOS = "z/OS";
	public static final String REGEX_ALLSPACE = "\\s";
	public static final String REGEX_ASTERISK = "\\*";
	public static final String REGEX_BACKSLASH = "\\\\";
	public static final String REGEX_BRACK_O = "\\[";
	/**
	 * The unescaped '.' before the fraction matches any character, not only a period.
	 */
	public static final String REGEX_DATETIME = "\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.\\d\\d\\d";
	public static final String REGEX_DOLLAR = "\\$";
	public static final String REGEX_LEADINGBLANK = "^\\s+";
	public static final String REGEX_MULTITHREAD = "\\[\\d*\\]";
	public static final String REGEX_PERIOD = "\\.";
	public static final String REGEX_PLUSPLUS = "\\+\\+";
	public static final String REGEX_QUESTION = "\\?";
	public static final String REGEX_PAREN_O = "\\(";
	public static final String REGEX_PAREN_C = "\\)";
	/**
	 * Appending a char to a String concatenates it, so this is the regex \./, which matches a
	 * literal "./". REGEX_WHITESPACE becomes \s+ the same way.
	 */
	public static final String REGEX_RELATIVE = REGEX_PERIOD + CHAR_SLASH;
	public static final String REGEX_TRAILINGBLANK = "\\s+$";
	/**
	 * Matches an underscore followed by exactly 22 letters, digits, underscores or hyphens, 23
	 * characters in all. UUID0, UUID1 and UUID2 also require a space, '=' or ';' directly before
	 * it.
	 */
	public static final String REGEX_UUID = "_[a-zA-Z0-9_-]{22}";
	public static final String REGEX_UUID0 = " " + REGEX_UUID;
	public static final String REGEX_UUID1 = "=" + REGEX_UUID;
	public static final String REGEX_UUID2 = ";" + REGEX_UUID;
	public static final String REGEX_WHITESPACE = REGEX_ALLSPACE + '+';
	public static final String STRING_AMPERSAND = "&";
	public static final String STRING_ASTERISK = "*";
	public static final String STRING_ATSIGN = "@";
	public static final String STRING_BACKSLASH = "\\";
	public static final String STRING_BLANK = " ";
	public static final String STRING_BRACE_O = "{";
	public static final String STRING_BRACE_C = "}";
	public static final String STRING_BRACK_O = "[";
	public static final String STRING_BRACK_C = "]";
	public static final String STRING_CARET = "^";
	public static final String STRING_COLON = ":";
	public static final String STRING_COMMA = ",";
	public static final String STRING_COMMENT_O = "/*";
	public static final String STRING_COMMENT_C = "*/";
	public static final String STRING_DASH = "-";
	public static final String STRING_DOLLAR = "$";
	/**
	 * The bullet character U+2022, not a period; STRING_PERIOD holds '.'.
	 */
	public static final String STRING_DOT = "\u2022";
	public static final String STRING_DQUOTE = "\"";
	public static final String STRING_EMPTY = "";
	public static final String STRING_EQUALS = "=";
	public static final String STRING_EXCLAMATION = "!";
	public static final String STRING_GREATERTHAN = ">";
	public static final String STRING_LESSTHAN = "<";
	public static final String STRING_MINUS = "-";
	/**
	 * Always a bare line feed, unlike the platform separator inside the XML sequences.
	 */
	public static final String STRING_NEWLINE = "\n";
	public static final String STRING_PAREN_O = "(";
	public static final String STRING_PAREN_C = ")";
	public static final String STRING_PERIOD = ".";
	public static final String STRING_POUNDSIGN = "#";
	public static final String STRING_PLUS = "+";
	public static final String STRING_QUESTION = "?";
	public static final String STRING_SEMICOLON = ";";
	public static final String STRING_SLASH = "/";
	public static final String STRING_SQUOTE = "'";
	public static final String STRING_TAB = "\t";
	public static final String STRING_USCORE = "_";
	public static final String STRING_0 = "0";
	public static final String STRING_1 = "1";
	public static final String STRING_2 = "2";
	public static final String STRING_3 = "3";
	public static final String STRING_4 = "4";
	public static final String STRING_5 = "5";
	public static final String STRING_6 = "6";
	public static final String STRING_7 = "7";
	public static final String STRING_8 = "8";
	public static final String STRING_9 = "9";
	public static final String STRING_10 = "10";
	public static final String STRING_100 = "100";
	public static final String XML_END = "/>";
	public static final String XML_STA = STRING_LESSTHAN;
	public static final String XML_TAB = STRING_TAB;
	public static final String XML_TAB2 = "\t\t";
	public static final String XML_TAB3 = "\t\t\t";

	/**
	 * Two backslash characters, the form a regex or Matcher replacement needs for one literal
	 * backslash. ESCAPE_DOLLAR is \$, which a replacement string emits as a literal dollar rather
	 * than reading it as a group reference.
	 */
	public static final String ESCAPE_BACKSLASH = "\\\\";
	public static final String ESCAPE_BCKSLASH2 = ESCAPE_BACKSLASH + STRING_BACKSLASH;
	public static final String ESCAPE_DOLLAR = "\\" + STRING_DOLLAR;
}
