package com.ibm.team.integration.lqe.lib.backup;

/**
 * The state of the backups of a node: whether a backup is running or being prepared, when the
 * last one started and where it went, and where a backup made on demand goes.
 */
public interface IBackupState {

	public boolean isRunning();

	public boolean isPreparing();

	/**
	 * @return the start time of the last backup, in milliseconds since the epoch
	 */
	public long getLastStartTime();

	/**
	 * @return the location of the last backup
	 */
	public String getLastLocation();

	/**
	 * @return the directory of a backup made on demand
	 */
	public String getBackupNowDirectoryPath();

	/**
	 * @return whether a backup made on demand is compressed
	 */
	public boolean isBackupNowCompressed();

	/**
	 * @return the id of the node the state belongs to
	 */
	public String getNodeId();
}
