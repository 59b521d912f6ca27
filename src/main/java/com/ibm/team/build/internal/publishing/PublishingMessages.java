package com.ibm.team.build.internal.publishing;

import org.eclipse.osgi.util.NLS;

/**
 *  Localizable messages used by Team Build logging and exception messages. 
 */
public class PublishingMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.publishing.PublishingMessages"; //$NON-NLS-1$

	static {
		// NLS fills each public static String field from the bundle by field name, so renaming a
		// field needs the same rename of its key in the properties file.
		NLS.initializeMessages(BUNDLE_NAME, PublishingMessages.class);
		new PublishingMessages();
	}

	// Messages used
	
	/** Message used for a parsing exception */
	public static String _EXCEPTION_PARSING;

	/** Message used for SAX parsing problem */
	public static String JdtCompileLogPublisher_SAX_PARSING_EXCEPTION;

	// messages used for results published for JUnit tests
	/** Message used when getting the component fails */
	public static String JUnitLogPublisher_EXCEPTION_GETTING_COMPONENT;
	public static String JUnitLogPublisher_PUBLISH_FILE_AND_WARNING;
	/** Message when the name of the test suite is unknown */
	public static String JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME;
	
	// messages for Work Items
	public static String WorkItemPublisher_BAD_WORKITEM_ID;


	private PublishingMessages() {
	    /* only created by the static initializer */			
	}
}
