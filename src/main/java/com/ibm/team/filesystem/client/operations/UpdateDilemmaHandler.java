package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

import java.util.Collection;

/**
 * Consulted by the operations that update a sandbox from its workspace. The questions about the
 * pending changes to check in go to {@link #getCommitDilemmaHandler()}, and through it the
 * out-of-sync and backup questions to its out-of-sync handler.
 */
public class UpdateDilemmaHandler extends DilemmaHandler {

	/**
	 * Created on the first call to getDefault() and reused after that.
	 */
	private static UpdateDilemmaHandler instance = null;

	public static UpdateDilemmaHandler getDefault() {
		if (instance == null)
			instance = new UpdateDilemmaHandler();
		return instance;
	}

	protected UpdateDilemmaHandler() {
		super();
	}

	/**
	 * @return the handler for the check-in of pending changes met by the update: the shared
	 *         default
	 */
	public CommitDilemmaHandler getCommitDilemmaHandler() {
		return CommitDilemmaHandler.getDefault();
	}

	/**
	 * A subclass that overrides {@link #getCommitDilemmaHandler()} redirects these questions too.
	 */
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return getCommitDilemmaHandler().getOutOfSyncDilemmaHandler();
	}

	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return getOutOfSyncDilemmaHandler().getBackupDilemmaHandler();
	}

	public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
		return getOutOfSyncDilemmaHandler().outOfSync(sharesOutOfSync);
	}

	public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares,
			Collection<IShareOutOfSync> sharesOutOfSync) {
		return getOutOfSyncDilemmaHandler().collision(collisions, removedShares, sharesOutOfSync);
	}

	public boolean willIgnoreAllSharesOutOfSync() {
		return getOutOfSyncDilemmaHandler().willIgnoreAllSharesOutOfSync();
	}

	public int deletedContent(Collection<IShareable> contentDeleted) {
		return getOutOfSyncDilemmaHandler().deletedContent(contentDeleted);
	}

	public int inaccessibleForUpdate(Collection<IShareable> shareables) {
		return getCommitDilemmaHandler().inaccessibleForUpdate(shareables);
	}

	public int siblingSharesToAdd(Collection<IShareable> shareables) {
		return getCommitDilemmaHandler().siblingSharesToAdd(shareables);
	}
}
