package com.ibm.team.jfs.indexing.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Coordinates which server runs the JFS index catchup. The server mode and catchup status are
 * stored as properties whose values are the namespaced constants below. readPrimaryEvery() sets
 * the period at which AbstractBackupServerTask re-checks, so it must be positive for scheduling to
 * succeed.
 */
public interface IPrimaryAndBackupServersManager {

	/** the server is marked as a primary server */
	public static final String SERVER_MODE_PRIMARY = "http://galbenia.net/xmlns/foundation/1.0/server_mode/primary";

	/** the server is marked as a backup server */
	public static final String SERVER_MODE_BACKUP = "http://galbenia.net/xmlns/foundation/1.0/server_mode/backup";

	/** the server is currently running the catchup */
	public static final String CATCHUP_RUNNING = "http://galbenia.net/xmlns/foundation/1.0/catchup_status/running";

	/** the server is currently NOT running the catchup */
	public static final String CATCHUP_NOT_RUNNING = "http://galbenia.net/xmlns/foundation/1.0/catchup_status/not_running";

	/**
	 * The kind of index that is to be verified
	 */
	public static enum IndexKind {
		/**
		 * AbstractBackupServerTask picks SYNCHRONOUS or ASYNCHRONOUS from its isSynchronous()
		 * result. The catchup running flag is tracked separately per kind, so one kind can run on
		 * a backup server while the other does not.
		 */
		ASYNCHRONOUS, SYNCHRONOUS;
	}

	/**
	 * Marks whether the server is running the JFS catchup of the given
	 * {@code indexKind}.
	 * 
	 * @param running
	 *            Whether the catchup is running
	 * @param indexKind
	 *            {@link IndexKind} of a JFS
	 * @throws TeamRepositoryException
	 *             If there is an error while writing the property with the
	 *             status
	 */
	public void setRunningOnBackupServer(boolean running, IndexKind indexKind) throws TeamRepositoryException;

	/**
	 * Checks if the server is running the JFS catchup of the given
	 * {@code indexKind}.
	 * 
	 * @param indexKind
	 *            {@link IndexKind} of a JFS
	 * @throws TeamRepositoryException
	 */
	public boolean isRunningOnBackupServer(IndexKind indexKind) throws TeamRepositoryException;

	/**
	 * Checks if it is necessary to synchronize the repo contexts of the backup
	 * servers.
	 * 
	 * @param serverIdBackupServer
	 *            Server of backup server that was created the update
	 * @return <code>true</code> if it needs synchronize
	 */
	public boolean needToUpdateBackupServer(String serverIdBackupServer);

	/**
	 * Checks if the primary server should be read to tell which backup server
	 * should run the verification.
	 * 
	 * @param serverIdPrimaryServer
	 *            Server Id of the primary server
	 * @return <code>true</code> if it is necessary to read the primary server
	 *         properties
	 */
	public boolean needToReadPrimaryServer(String serverIdPrimaryServer);

	/**
	 * Tells the frequency a primary server is read
	 * 
	 * @return The period in milliseconds
	 */
	public int readPrimaryEvery();

	/**
	 * Reads a property from the primary server
	 * 
	 * @param property
	 *            Property to be read
	 * @throws TeamRepositoryException
	 *             when the property has more than one value
	 * @return The value that was passed or <code>null</code> if does not exits
	 */
	public String readProperty(String property) throws TeamRepositoryException;

	/**
	 * Writes a property and value
	 * 
	 * @param property
	 *            Property key
	 * @param value
	 *            Value to write
	 * @throws TeamRepositoryException
	 *             If there is an error while writing
	 */
	public void writeProperty(String property, String value) throws TeamRepositoryException;

	/**
	 * The ID of the node where the repository is running.
	 * 
	 * @return the node ID
	 */
	public String getNodeId();

}
