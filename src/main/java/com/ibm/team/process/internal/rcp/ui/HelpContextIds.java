package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class to know about help context IDs.
 */
public class HelpContextIds {
	/**
	 * Every id carries the plug-in prefix and must match a context id declared in the help
	 * contexts.
	 */
	private static final String PREFIX = "com.ibm.team.process.rcp.ui."; //$NON-NLS-1$
	
	public static final String PROCESS_TEMPLATES = PREFIX + "csh_process_templates";
	public static final String TEAM_ARTIFACTS = PREFIX + "csh_team_artifacts";
	
	public static final String IMPORT_USER = PREFIX + "csh_import_user";

	public static final String SELECT_USER = PREFIX + "csh_select_user";
	public static final String CREATE_REPOSITORY = PREFIX + "csh_create_repository";
	public static final String ADD_FAVORITE_DIALOG = PREFIX + "add_favorite_dialog";
	
	/**
	 * Hook up a help listener for the control using the specified help context id.
	 * This method handles help requests for the control itself, so if a dialog needs
	 * to handle this it should use other methods. Controls should call this in order
	 * to directly use a help context id.
	 * 
	 * @param control
	 * @param contextId
	 */
	public static void hookHelpListener(Control control, String contextId) {
		// Registers the context id with the workbench help system, so a help request on this
		// control shows that context.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}
}
