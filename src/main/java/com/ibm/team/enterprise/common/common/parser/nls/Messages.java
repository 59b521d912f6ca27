/*
 * Holds the JCL parser's localized message texts as public static String fields, which the static
 * block fills from a resource bundle through Eclipse NLS when the class loads.
 */
package com.ibm.team.enterprise.common.common.parser.nls;

import com.ibm.team.enterprise.common.common.MessagesFile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = MessagesFile.get(Messages.class);

	/**
	 * NLS matches each field by name to a bundle key, so renaming a field means renaming its key
	 * as well.
	 */
	public static String JclParse_INLINE_INVALID;
	public static String JclParse_INLINE_NO_DD;
	public static String JclParse_INLINE_NO_DS;
	public static String JclPreParser_INVALID_COMMA;
	public static String JclPreParser_INVALID_QUOTE;
	public static String JclPreParser_INVALID_SPACE;
	public static String JclPreParser_IOERROR;
	public static String JclPreParser_J2ERROR;
	public static String JclPreParser_J3ERROR;
	public static String JclPreParser_NOMATCH;
	public static String JclParserDDSpace_NOMATCH;
	public static String JclParserDDSpace_PATTERN;
	public static String JclParserExecCond_NOMATCH;
	public static String JclParserExecCond_PATTERN;
	public static String ParserRejected_Message;
	public static String ParserReparse_ReparseParser_INITIAL;
	public static String ParserReparse_ReparseParser_REPARSE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * The private constructor keeps other code from creating instances.
	 */
	private Messages() {
	}
}
