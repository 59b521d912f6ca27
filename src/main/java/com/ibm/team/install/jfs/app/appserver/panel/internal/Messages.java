/*
 * Holds the panel's localized strings. When the class loads, the static block calls
 * NLS.initializeMessages, which fills each public static String from the messages bundle by
 * matching field names to keys. A field name that differs from its key gets no matching value.
 * Some values contain placeholders that callers fill with Messages.bind.
 */
package com.ibm.team.install.jfs.app.appserver.panel.internal;

import org.eclipse.osgi.util.NLS;

/**
 * NLS message definition class.
 */
public class Messages extends NLS {
    
    /**
     * The base name of the properties bundle that the static initializer loads.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.app.appserver.panel.internal.messages"; //$NON-NLS-1$

	public static String PanelName;
	public static String InstallLibertyTitle;
	public static String InstallLibertyQuestion;
	public static String InstallLibertyPrefixSentence;
	public static String InstallLibertyLocationLabel;
	public static String InstallLibertyLocationDescription;
	public static String InstallTomcatTitle;
	public static String InstallTomcatQuestion;
	public static String InstallTomcatPrefixSentence;
	public static String InformationLinkText;
	public static String InformationLinkText2;
	
	public static String NoAppServerTitle;
	public static String NoAppServerQuestion;
	public static String LocationDescription;
	public static String LocationLabel;
	public static String DirectorySelectionDialogMessage;
	public static String NoLocationSpecifiedErrorMessage;
	public static String NoAppServerSelection;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops instances from being made, because every value is reached
     * through the static fields.
     */
    private Messages() {
    }
}
