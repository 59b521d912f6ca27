package com.ibm.team.integration.lqe.lib.backup;

/**
 * The schedule of the backups of a node: whether they are enabled, on which weekdays and at what
 * time they run, where they go and whether they are compressed.
 */
public interface IBackupConfig {

	/**
	 * @return the directory the scheduled backups go to
	 */
	public String getBackupDirectoryPath();

	public boolean isSunday();

	public boolean isMonday();

	public boolean isTuesday();

	public boolean isWednesday();

	public boolean isThursday();

	public boolean isFriday();

	public boolean isSaturday();

	/**
	 * @return the hour of the day (0-23) the backups run at
	 */
	public int getHour();

	/**
	 * @return the minute of the hour the backups run at
	 */
	public int getMinute();

	public boolean isEnabled();

	public boolean isCompressed();

	/**
	 * @return the id of the node the schedule belongs to
	 */
	public String getNodeId();
}
