package com.ibm.team.repository.migration.finalize;

/**
 *  Interface to hold the migration status of each participant.
 *  The progress of migration can be updated by passing the progress value to IMigrationReport 
 *  object setProgress method. If there is problem in migration, exception should be thrown and
 *  status is set to FAILED.
 */

public interface IMigrationReport {

	public void setFailureReason(String reason);
	/**
	 * AbstractMigrationParticipant passes 100 to mark completion.
	 */
	public void setProgress(double progress);
	/**
	 * Takes the status codes from IMigrationParticipant.
	 */
	public void setStatus(int status);
	public void setSummary(String summary);
}
