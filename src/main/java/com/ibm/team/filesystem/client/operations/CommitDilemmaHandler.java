package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

import java.util.Collection;

/**
 * Consulted by the check-in of sandbox changes. The out-of-sync, collision and deleted-content
 * questions go to {@link #getOutOfSyncDilemmaHandler()}, the backup questions to its backup
 * handler; the questions of the check-in itself are answered 0 (continue) here.
 */
public class CommitDilemmaHandler extends DilemmaHandler {

	/**
	 * Created on the first call to getDefault() and reused after that.
	 */
	private static CommitDilemmaHandler instance = null;

	public static CommitDilemmaHandler getDefault() {
		if (instance == null)
			instance = new CommitDilemmaHandler();
		return instance;
	}

	protected CommitDilemmaHandler() {
		super();
	}

	/**
	 * @return the handler that answers the out-of-sync questions of the check-in: the shared
	 *         default
	 */
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return OutOfSyncDilemmaHandler.getDefault();
	}

	/**
	 * @return the backup handler of {@link #getOutOfSyncDilemmaHandler()}
	 */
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

	/**
	 * @param shareables the shareables that can't be read or written to check them in
	 * @return 0 to continue without them, 1 to cancel
	 */
	public int inaccessibleForUpdate(Collection<IShareable> shareables) {
		return 0;
	}

	/**
	 * @param shareables the shares beside the checked-in ones that have to be added with them
	 * @return 0 to continue, 1 to cancel
	 */
	public int siblingSharesToAdd(Collection<IShareable> shareables) {
		return 0;
	}
}
