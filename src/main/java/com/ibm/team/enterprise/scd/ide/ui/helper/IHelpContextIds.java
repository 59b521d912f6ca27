package com.ibm.team.enterprise.scd.ide.ui.helper;

/**
 * ID's for the help contexts defined by the SCD UI for the
 * extension point "org.eclipse.help.contexts".
 * 
 */
public interface IHelpContextIds {

	/**
	 * IDs are PREFIX plus a suffix and must match ids declared for org.eclipse.help.contexts.
	 */
	public static final String PREFIX = "com.ibm.team.build.ui"; //$NON-NLS-1$

	/** WIZARD: Request SCD Wizard */
	public static final String HELP_CONTEXT_REQUEST_SCAN_SCD_WIZARD =
		PREFIX + ".request_scan_scd_wizard"; //$NON-NLS-1$

}
