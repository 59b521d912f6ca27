/*
 * Declares the state of a backup: running and preparing flags, the last start time as a long, and
 * the last location string.
 */
package com.ibm.team.jis.lqe.config;

public interface IBackupState {

	public static final String TYPE = "backupstate";
	
	public boolean isRunning();
	public void setRunning(boolean running);

	public boolean isPreparing();
	public void setPreparing(boolean preparing);

	public long getLastStartTime();
	public void setLastStartTime(long lastStartTime);

	public String getLastLocation();
	public void setLastLocation(String lastLocation);

}
