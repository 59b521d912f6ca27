/*
 * Answers the questions a combine-change-sets operation raises, showing warnings in the workbench.
 * The constructor creates a backup handler and passes it into the out-of-sync handler, so both
 * share one backup handler and the same title, and the getters hand them to the operation.
 * Unreachable work items before the combine are answered with 2 without any prompt, and a failed
 * work-item link shows a warning and then answers 0.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.util;

import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.operations.CombineChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnBackupUserWithConsole;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A warn user when combining change sets.
 */
public class WarnCombineChangeSets extends CombineChangeSetsDilemmaHandler {

	private WarnBackupUserWithConsole backupHandler;
	private WarnOutOfSync outOfSyncHandler;
	/**
	 * Kept for the warning dialog in workItemLinkFailed.
	 */
	private String title;

	public WarnCombineChangeSets(Shell shell, String title) {
		this.title = title;
		// The backup handler must exist first because the out-of-sync handler receives it.
		backupHandler = new WarnBackupUserWithConsole(shell, title);
		outOfSyncHandler = new WarnOutOfSync(shell, title, backupHandler);
	}

	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return outOfSyncHandler;
	}

	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return backupHandler;
	}
	
	/**
	 * Answers with the fixed code 2 and does not inspect the exception or show a dialog.
	 */
	public int workItemUnreachablePreCombine(TeamRepositoryException ex) {
		return 2;
	}

	public int workItemLinkFailed(TeamRepositoryException ex) {
		// The warning appears only when the workbench is running and has an active page; otherwise
		// nothing is shown, and 0 is returned in every case.
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				Shell shell = page.getWorkbenchWindow().getShell();
				DialogUtil.openWarning(shell, title, Messages.WarnCombineChangeSets_WorkItemLink);
			}
		}
		return 0;
	}
}
