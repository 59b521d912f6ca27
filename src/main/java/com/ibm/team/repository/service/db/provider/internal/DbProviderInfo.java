package com.ibm.team.repository.service.db.provider.internal;

import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.SQLException;

/** 
 * A internal singleton class which wraps around the db provider's instance of IDbProviderInfo. 
 * This is for internal shared use such that code that does not have the provider instance handy 
 * can provide information that depends on the db provider.
 */
public enum DbProviderInfo implements IDbProviderInfo
{
	/**
	 * CURRENT is the only instance; its synchronized methods all lock on it, so attaching,
	 * clearing and reading the wrapped info never interleave.
	 */
	CURRENT;

	private IDbProviderInfo wrappedProviderInfo;

	/**
	 * Attach the wrapped provider info to the database provider info provided.
	 * 
	 * @param provider The database provider.
	 */
	public synchronized void updateWrappedProviderInfo(IDbProvider provider)
	{
		wrappedProviderInfo = provider.getProviderInfo();
	}

	/**
	 * Detach the IDbProviderInfo instance from the provider info wrapper.
	 */
	public synchronized void clearWrappedProviderInfo()
	{
		wrappedProviderInfo = null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.internal.IDbProviderInfo#isPossibleTransactionLogOverflowException(java.sql.SQLException)
	 */
	public synchronized boolean isPossibleTransactionLogOverflowException(SQLException e)
	{
		// With no provider attached, no exception is treated as a transaction log overflow.
		if (wrappedProviderInfo == null)
			return false;
		
		return wrappedProviderInfo.isPossibleTransactionLogOverflowException(e);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.internal.IDbProviderInfo#getDummyTable()
	 */
	public synchronized String getDummyTable() {
		// Null here means either that no provider is attached or that the provider needs no dummy
		// table.
		if (wrappedProviderInfo == null)
			return null;
		
		return wrappedProviderInfo.getDummyTable();
	}

}
