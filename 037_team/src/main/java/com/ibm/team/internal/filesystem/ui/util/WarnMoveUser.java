/*
 * Answers move dilemmas by handing out a backup handler and an out-of-sync handler built from the
 * given shell and problem message; deleted content goes to the out-of-sync handler.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.MoveDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class WarnMoveUser extends MoveDilemmaHandler {

	private WarnBackupUserWithConsole backupHandler;

	private WarnOutOfSync outOfSyncHandler;

    public WarnMoveUser(Shell shell, String problemMessage, String description) {
		// Created before the out-of-sync handler, which is given this same instance.
		backupHandler = new WarnBackupUserWithConsole(shell, problemMessage);
		outOfSyncHandler = new WarnOutOfSync(shell, problemMessage, backupHandler);
	}

	@Override
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return outOfSyncHandler;
	}

	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return backupHandler;
	}

    @Override
	public int deletedContent(Collection<IShareable> contentDeleted) {
		// The answer is whatever the out-of-sync handler returns.
		return outOfSyncHandler.deletedContent(contentDeleted);
	}
}
