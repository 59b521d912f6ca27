/*
 * Wraps another update dilemma handler. The wrapper answers the out-of-sync case itself and passes
 * every other question to the wrapped handler. Its out-of-sync handler reports that it ignores
 * every out-of-sync share and returns 0 for them. Collisions, backups and deleted content go to
 * the wrapped handler, or to UpdateDilemmaHandler.getDefault() when the constructor is given null.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;

import java.util.Collection;

/**
 * Update dilemma handler that ignores out of sync shares and delegates everything else
 */
public class IgnoreOutOfSyncOnUpdate extends UpdateDilemmaHandler {
	private UpdateDilemmaHandler problemHandler;

	public IgnoreOutOfSyncOnUpdate(UpdateDilemmaHandler problemHandler) {
		// A null argument falls back to the default handler, so problemHandler is never null after
		// construction.
		this.problemHandler = problemHandler == null ? UpdateDilemmaHandler.getDefault() : problemHandler;
	}

	@Override
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		// A new anonymous handler is built on each call; only its out-of-sync answers differ from
		// the wrapped handler's.
		return new OutOfSyncDilemmaHandler() {
			public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
				return 0;
			}
			public boolean willIgnoreAllSharesOutOfSync() {
				return true;
			}
			@Override
			public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
				// Collision questions are still answered by the wrapped handler's own out-of-sync
				// handler, fetched again on each call.
				return problemHandler.getOutOfSyncDilemmaHandler().collision(collisions, removedShares, sharesOutOfSync);
			}
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return problemHandler.getBackupDilemmaHandler();
			}
		};
	}
	
	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return problemHandler.getBackupDilemmaHandler();
	}
	@Override
	public int deletedContent(Collection<IShareable> contentDeleted) {
		return problemHandler.deletedContent(contentDeleted);
	}
}
