package com.ibm.team.repository.migration;

/**
 * The kind of export that an import reads: a full offline export, the first or a later online
 * export, or a later offline export.
 */
public interface IMigrationPhase {

	boolean isFullOfflineImport();

	boolean isInitialOnlineImport();

	boolean isOnlineIncrement();

	boolean isOfflineIncrement();

	/**
	 * @return <code>true</code> for the first or a later online export
	 */
	boolean isOnline();

	/**
	 * @return <code>true</code> for a later online or offline export
	 */
	boolean isIncrement();
}
