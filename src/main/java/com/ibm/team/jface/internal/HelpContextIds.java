/*
 * Builds help context ids under the plug-in's id prefix and attaches them to controls through the
 * workbench help system.
 */
package com.ibm.team.jface.internal;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Holds the help contexts for this plug-in.
 * 
 */
public class HelpContextIds {

	private static final String PREFIX = "com.ibm.team.jface."; //$NON-NLS-1$

	public static final String PREVIEW_VIEW = PREFIX + "preview_view"; //$NON-NLS-1$

	/**
	 * This goes through PlatformUI.getWorkbench(), so it needs a running workbench.
	 */
	public static void hookHelpListener(Control control, String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}

}
