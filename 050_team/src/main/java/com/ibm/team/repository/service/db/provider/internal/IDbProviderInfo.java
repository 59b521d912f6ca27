/*
 * Database-specific SQL facts, supplied by each provider's info object and forwarded through
 * DbProviderInfo.
 */
package com.ibm.team.repository.service.db.provider.internal;

import java.sql.SQLException;

public interface IDbProviderInfo {
	public boolean isPossibleTransactionLogOverflowException(SQLException e);
	public String getDummyTable();
	public boolean requiresAliasesForInlineSelects();
}
