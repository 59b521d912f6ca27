/*
 * Answers apply-accepted dilemmas by delegating to two warning handlers built from the same shell
 * and title. Out-of-sync, backup and deleted-content cases go to a WarnOutOfSync. Missing required
 * changes go to a WarnResolveAsMergedUser.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

/**
 * Apply-accepted dilemma handler that warns the user.
 */
public class WarnApplyAcceptedUser extends ApplyAcceptedDilemmaHandler {

	private WarnOutOfSync warnOutOfSync;
	/**
	 * Used only to answer missingRequiredChanges.
	 */
	private WarnResolveAsMergedUser resolveWithMineHandler;
	
	public WarnApplyAcceptedUser(Shell shell, String title) {
		this.warnOutOfSync = new WarnOutOfSync(shell, title);
		this.resolveWithMineHandler = new WarnResolveAsMergedUser(shell, title);
	}
	
	@Override
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return this.warnOutOfSync;
	}

	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		// Backup handling comes from the same out-of-sync handler returned above.
		return this.warnOutOfSync.getBackupDilemmaHandler();
	}
	
	@Override
	public int missingRequiredChanges(Collection<ILogicalChange> requiredChanges) {
		return this.resolveWithMineHandler.missingRequiredChanges(requiredChanges);
	}
	
	@Override
	public int deletedContent(Collection<IShareable> contentDeleted) {
		return this.warnOutOfSync.deletedContent(contentDeleted);
	}
}
