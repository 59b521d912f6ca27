/*
 * Holds the panel's translatable strings as public static fields, which are filled from the
 * messages resource bundle once, when the class loads.
 */
package com.ibm.team.install.jfs.app.appserver.tomcat.panel.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	   	private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.app.appserver.tomcat.panel.internal.messages"; //$NON-NLS-1$
		
		/**
		 * NLS.initializeMessages assigns each field from the bundle key with the same name, so a
		 * renamed field must also be renamed in the properties file.
		 */
		public static String PanelName;
		public static String InstallTomcatQuestion;
		public static String InstallTomcatPrefixSentence;
		public static String InformationLinkText;
		public static String InformationLinkText2;
		
		public static String DeploymentLocationSectionHeader;
		public static String LocationDescription;
		public static String LocationLabel;
		public static String DirectorySelectionDialogMessage;
		public static String NoLocationSpecifiedErrorMessage;
		
		static {
			// initialize resource bundles
			NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		}

		/**
		 * The class is used only through its static fields and the inherited bind, so it is never
		 * instantiated.
		 */
		private Messages() {
			
		}

}
