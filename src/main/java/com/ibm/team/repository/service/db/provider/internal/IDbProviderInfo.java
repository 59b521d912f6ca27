package com.ibm.team.repository.service.db.provider.internal;

import java.sql.SQLException;

/** 
 * This interface is for internal shared use such that code that does not
 * have the provider instance handy can provide information that depends
 * on the db provider.
 */
public interface IDbProviderInfo {
	/**
	 * Determine whether the exception is an exception generated when a transaction log has overflowed.
	 * 
	 * @param e The SQL exception.
	 * @return @c true if the exception is a transaction log overflow; @c false otherwise.
	 */
	public boolean isPossibleTransactionLogOverflowException(SQLException e);

	/**
	 * Get a dummy table that can be queried.
	 * 
	 * @return A dummy table name or @c null, no such table is needed
	 */
	public String getDummyTable();
}
