/*
 * Action that reports a running state through the INPROGRESS property and must be disposed when no
 * longer needed.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import org.eclipse.jface.action.IAction;

public interface ISidebarAction extends IAction {
	public static final String INPROGRESS = "inprogress"; //$NON-NLS-1$
	
	public boolean isInProgress();
	
	public void dispose();
}
