package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

import java.util.Collection;

/**
 * Consulted when the shares of a sandbox no longer match the repository workspace they were
 * loaded from, when loads collide, and when content to be written was deleted. Each int answer
 * is 0 to continue, 1 to cancel the operation; the default handler answers 0 to every question.
 */
public class OutOfSyncDilemmaHandler extends DilemmaHandler {

	/**
	 * Created on the first call to getDefault() and reused after that.
	 */
	private static OutOfSyncDilemmaHandler instance = null;

	public static OutOfSyncDilemmaHandler getDefault() {
		if (instance == null)
			instance = new OutOfSyncDilemmaHandler();
		return instance;
	}

	protected OutOfSyncDilemmaHandler() {
		super();
	}

	/**
	 * @param sharesOutOfSync the shares whose sandbox content is out of sync with the workspace
	 * @return 0 to continue, 1 to cancel
	 */
	public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
		return 0;
	}

	/**
	 * @param collisions the places that more than one load wants to fill
	 * @param removedShares the shares that the operation removes
	 * @param sharesOutOfSync the shares out of sync
	 * @return 0 to continue, 1 to cancel
	 */
	public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares,
			Collection<IShareOutOfSync> sharesOutOfSync) {
		return 0;
	}

	/**
	 * @return whether shares out of sync are passed over without asking; false, so each is
	 *         reported through {@link #outOfSync(Collection)}
	 */
	public boolean willIgnoreAllSharesOutOfSync() {
		return false;
	}

	/**
	 * @param contentDeleted the shareables whose content was deleted from the sandbox
	 * @return 0 to continue, 1 to cancel
	 */
	public int deletedContent(Collection<IShareable> contentDeleted) {
		return 0;
	}

	/**
	 * @return the handler that decides on backups of the content this operation overwrites: the
	 *         shared default
	 */
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return BackupDilemmaHandler.getDefault();
	}
}
