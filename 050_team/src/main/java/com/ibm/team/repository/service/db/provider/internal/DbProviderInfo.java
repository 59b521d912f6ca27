/*
 * Keeps one process-wide delegate that answers database-specific questions, taken from a database
 * provider and cleared again when needed. Each question is forwarded to that delegate, or answered
 * with false or null when none is set. Every method synchronizes on the single enum constant, so
 * swapping the delegate never overlaps a read.
 */
package com.ibm.team.repository.service.db.provider.internal;

import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.SQLException;

/**
  * INTERNAL USE ONLY!  Only intended for use by repository code and internal services
 */
public enum DbProviderInfo implements IDbProviderInfo {

	CURRENT;

	private IDbProviderInfo wrappedProviderInfo;
	
	public synchronized void updateWrappedProviderInfo(IDbProvider provider) {
		wrappedProviderInfo = provider.getProviderInfo();
	}
	
	public synchronized void clearWrappedProviderInfo() {
		wrappedProviderInfo = null;
	}
	
	public synchronized boolean isPossibleTransactionLogOverflowException(SQLException e) {
		// With no delegate, no SQL error counts as a possible log overflow.
		if (wrappedProviderInfo == null) {
			return false;
		} else {
			return wrappedProviderInfo.isPossibleTransactionLogOverflowException(e);
		}
	}

	public synchronized String getDummyTable() {
		if (wrappedProviderInfo == null) {
			return null;
		} else {
			return wrappedProviderInfo.getDummyTable();
		}
	}

	public synchronized boolean requiresAliasesForInlineSelects() {
		if (wrappedProviderInfo == null) {
			return false;
		} else {
			return wrappedProviderInfo.requiresAliasesForInlineSelects();
		}
	}
}
