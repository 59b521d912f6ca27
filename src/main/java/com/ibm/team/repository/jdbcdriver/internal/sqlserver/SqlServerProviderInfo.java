package com.ibm.team.repository.jdbcdriver.internal.sqlserver;

import com.ibm.team.repository.service.db.provider.internal.IDbProviderInfo;

import java.sql.SQLException;

public class SqlServerProviderInfo implements IDbProviderInfo {
	
	/**
	 * Matches error 9002 here or anywhere in the getNextException chain, each link checked once by
	 * recursion.
	 */
	public boolean isPossibleTransactionLogOverflowException(SQLException aSQLException) {
		
		// checks the error code of this exception and of every chained one
		if (aSQLException.getErrorCode() == 9002) return true;
		if (aSQLException.getNextException() == null) return false;
		return isPossibleTransactionLogOverflowException(aSQLException.getNextException());
	}
	
	// no dummy table is used for SQL Server
	public String getDummyTable() {
		// Returning null tells callers to use no dummy table in generated SQL.
		return null;
	}

}
