package com.ibm.team.filesystem.client.operations;

/**
 * Consulted by the undo of local changes: the out-of-sync questions go to
 * {@link #getOutOfSyncDilemmaHandler()}, and the backups of the content the undo overwrites to
 * {@link #getBackupDilemmaHandler()}.
 */
public class UndoDilemmaHandler extends DilemmaHandler {

	/**
	 * Created on the first call to getDefault() and reused after that.
	 */
	private static UndoDilemmaHandler instance = null;

	public static UndoDilemmaHandler getDefault() {
		if (instance == null)
			instance = new UndoDilemmaHandler();
		return instance;
	}

	protected UndoDilemmaHandler() {
		super();
	}

	/**
	 * @return the handler that answers the out-of-sync questions of the undo: the shared default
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
}
