/*
 * Handles duplicating change sets with the combine handler's backup, out-of-sync and
 * unreachable-work-item answers. Only the link-failure warning is overridden, to show a message
 * specific to duplication.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.util;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A dilemma handler for duplicate change sets.
 */
public class WarnDuplicateChangeSet extends WarnCombineChangeSets {

	/**
	 * A separate copy is kept because the superclass title field is private.
	 */
	private String title;

	public WarnDuplicateChangeSet(Shell shell, String title) {
		super(shell, title);
		this.title = title;
	}
	
	/**
	 * Same flow as the superclass, with a different message; returns 0 whether or not a warning
	 * appeared.
	 */
	public int workItemLinkFailed(TeamRepositoryException ex) {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				Shell shell = page.getWorkbenchWindow().getShell();
				DialogUtil.openWarning(shell, title, Messages.WarnDuplicateChangeSet_WorkItemLink);
			}
		}
		return 0;
	}

}
