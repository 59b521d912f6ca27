/*
 * Declares backup settings: a directory for scheduled backups and another for on-demand backups,
 * which have their own compression flag. The schedule is given by one flag for each weekday plus
 * an hour and a minute. Enabled and compressed flags complete it.
 */
package com.ibm.team.jis.lqe.config;

public interface IBackupConfig {

	public static final String TYPE = "backupconfig";
	
	public String getBackupDirectoryPath();
	public void setBackupDirectoryPath(String backupDirectoryPath);

	/**
	 * The on-demand path and its compression flag are separate from the scheduled directory path
	 * and isCompressed.
	 */
	public String getBackupNowDirectoryPath();
	public void setBackupNowDirectoryPath(String backupDirectoryPath);

	public void setBackupNowCompressed(boolean backupCompressOutput);

	public boolean isBackupNowCompressed();
	
	/**
	 * Each day has its own setter, so any combination of days can be set, including none.
	 */
	public boolean isSunday();
	public void setSunday(boolean sunday);
	
	public boolean isMonday();
	public void setMonday(boolean monday);
	
	public boolean isTuesday();
	public void setTuesday(boolean tuesday);
	
	public boolean isWednesday();
	public void setWednesday(boolean wednesday);
	
	public boolean isThursday();
	public void setThursday(boolean thursday);
	
	public boolean isFriday();
	public void setFriday(boolean friday);

	public boolean isSaturday();
	public void setSaturday(boolean saturday);

	/**
	 * Hour and minute are plain ints, and the interface puts no range on them.
	 */
	public int getHour();
	public void setHour(int hour);

	public int getMinute();
	public void setMinute(int minute);

	public boolean isEnabled();
	public void setEnabled(boolean enabled);

	public boolean isCompressed();
	public void setCompressed(boolean compressed);

}
