package com.ibm.team.filesystem.ccvs.ui;

/**
 * Interface constants for the CVS import UI
 */
public interface IConstants {

	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.scm.client.importz.cvs";
	
	/**
	 * The Wizard banner for the CVS import
	 */
	public static final String IMPORT_CVS_WIZBAN = "icons/wizban/import_cvs_wizban.gif"; //$NON-NLS-1$
}
