/*
 * Holds the panel's user-visible strings as public static fields, which NLS fills from a
 * properties bundle when the class is first loaded. Callers read the fields directly, or pass
 * templates such as the 2.x migration label to Messages.bind with a value.
 */
package com.ibm.team.install.jfs.app.context.root.panel;

import org.eclipse.osgi.util.NLS;

/**
 * Message bundle
 */
public class Messages extends NLS
{

	/**
	 * Base name of the properties bundle; each key in it must match a field name below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.app.context.root.panel.messages"; //$NON-NLS-1$

	public static String MigrationPanel_Title;

	public static String MigrationPanel_SelectOptions;

	public static String MigrationPanel_NoMigration;

	public static String MigrationPanel_MigrationFrom2xApp;

	public static String MigrationPanel_MigrationFromRTC;

	public static String MigrationPanel_MigrationFromRQM;

	public static String MigrationPanel_MigrationFromRRC;

	public static String MigrationPanel_SelectCustomContextRoots;

	public static String MigrationPanel_AppContextRootValuesDesc;

	public static String MigrationPanel_AppContextRootValues;

	public static String MigrationPanel_AppContextRootValues_EditCustomValues;

	public static String MigrationPanel_JTS;

	public static String MigrationPanel_CCM;

	public static String MigrationPanel_QM;

	public static String MigrationPanel_RM;

	public static String MigrationPanel_ProjAdmin;
	
	public static String MigrationPanel_InformationLinkText;
	
	public static String MigrationPanel_ContextRootConflict;
	
	public static String MigrationPanel_ContextRootInvalid;


	/**
	 * Runs once on class load, so every field is set before first use.
	 */
	static
	{
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static members are used, so no instances are created.
	 */
	private Messages()
	{
	}
}
