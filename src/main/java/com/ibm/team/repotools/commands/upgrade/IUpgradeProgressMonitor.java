package com.ibm.team.repotools.commands.upgrade;

/**
 * A simple interface that allows the upgrade command to communicate progress to
 * an interested client.
 * 
 *
 */
public interface IUpgradeProgressMonitor {
	void stepStarted(IUpgradeStep upgradeStep);

	void stepComplete(IUpgradeStep upgradeStep);
	
	void stepDisabled(IUpgradeStep upgradeStep);

	void message(String messageKey);
	
	int getNumStepsCompleted();
	
	void setupAboutToStart(String planId, String planName);
	
	/**
	 * The recording wrapper stores returnCode as the statusCode of its results file.
	 */
	void setupFinished(int returnCode);

}
