package com.ibm.team.repository.migration.finalize;

/**
 * Migration participant interface. To be implemented by any service that
 * contributes to the migration as a migration participant.
 * 
 */
public interface IMigrationParticipant {

	/**
	 * Status codes for IMigrationReport.setStatus. They run from 0 to 3: success, not yet
	 * migrated, running, failed. A new code needs a new value, because reusing one makes states
	 * indistinguishable.
	 */
	public static final int SUCCESSFUL_MIGRATION_STATUS = 0;
	public static final int NOT_YET_MIGRATED_STATUS = 1;
	public static final int RUNNING_MIGRATION_STATUS = 2;
	public static final int	FAILED_MIGRATION_STATUS = 3;

	/**
	 * OK_STATUS and FAILED_STATUS are aliases with the same values, 0 and 3. Code may compare
	 * against either name, so the pairs must stay equal.
	 */
	public static final int OK_STATUS = SUCCESSFUL_MIGRATION_STATUS;
	/**
	 * migrate(String) documents only OK_STATUS or FAILED_STATUS as return values.
	 */
	public static final int FAILED_STATUS = FAILED_MIGRATION_STATUS;

	/**
	 * Returns the name given to this migration participant when it was
	 * constructed.
	 * 
	 * @return String containing the name of this migration participant
	 **/
	public String getName();

	/**
	 * Sets the name of this migration participant.
	 * 
	 * @param name
	 *            String containing the name to be given to this migration
	 *            participant.
	 **/
	public void setName(String name);

    /**
	 * The publicURL of the new server targetServerURL is passed to the migrate method. 
	 * If the migration fails by any reason, It should throw an exception and migration status is set to FAILED
	 * 
	 * @param
	 *            targetServerURL The server URL of the new server. null for old
	 *            flows
	 * @return IMigrationParticipant.OK_STATUS or IMigrationParticipant.FAILED_STATUS
	 **/
    public int migrate(String targetServerURL) throws Exception;

    /**
     * A migration participant needs to implement this new method. If
     * publicURL of the new server is not available the params 
     * targetServerURL and the adminUserId is null. All information to connect 
     * target application like new server URL is available to the migration participant.
     * The target application server can be verified by targetAdminUserId and targetAdminPassword.
     * The progress of migration can be updated by passing the progress value to IMigrationReport 
     * object setProgress method. If the migration fails by any reason, It should throw an 
     * exception and migration status is set to FAILED.
     * 
     * The default implementation invokes the older migrate API and returns the 
     * status as FAILED. Functional participants code need to override this and 
     * need to implement the new migrate API
     * 
     * @param targetServerURL The server URL of the new server
     * @param targetAdminUserId User Id used to verify target server
     * @param targetAdminPassword Password used to verify target server
     * @param migrationReport  IMigrationReport Interface
     * @throws Exception If there is a problem in migration, it should throw and exception. 
     */
	public void migrate(String targetServerURL, String targetAdminUserId, String targetAdminPassword, IMigrationReport migrationReport) throws Exception;
}
