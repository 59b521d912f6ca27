/*
 * Holds the parser's message strings; the static block loads the resource bundle named by
 * BUNDLE_NAME, and NLS fills each public static String field from the bundle key with the same
 * name.
 */
package com.ibm.team.build.internal.parser;

import org.eclipse.osgi.util.NLS;

/**
 * Class used for parser message Strings
 */
public class ParserMessages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.parser.ParserMessages";//$NON-NLS-1$

    /**
     * Fields stay non-final so NLS can assign them reflectively; renaming one requires renaming
     * its bundle key.
     */
    public static String MISSING_REQUIRED_CHILD_ELEMENT;

    public static String MISSING_REQUIRED_ATTRIBUTE;

    public static String INVALID_ATTRIBUTE_VALUE;

    public static String UNEXPECTED_CHILD_ELEMENT;
    
    public static String UNEXPECTED_ELEMENT;

	public static String ComponentMapRegistry_DUPLICATE_PACKAGE;
	
    public static String JdtXmlCompileLogParser_UNSUPPORTED_COMPILER_VERSION;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ParserMessages.class);
        new ParserMessages();
    }

    private ParserMessages() {
        // prevents instantiation from outside this class
    }

}
