/*
 * Extends the repository data mediator with relational database access: a transaction connection
 * that can be set and read, a query rewriter, a database provider, mediator dependencies and a
 * connection provider.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.IConnectionProvider;

import java.sql.Connection;

public interface IRdbRepositoryDataMediator extends IRepositoryDataMediator {

	public void setTxConnection(Connection connection);

	/**
	 * This getter and the next three may throw InternalRepositoryException, while the connection
	 * provider accessors declare no exceptions.
	 */
	public Connection getTxConnection() throws InternalRepositoryException;

	public RepositoryQueryRewriter getQueryRewriter()
			throws InternalRepositoryException;

	public IDbProvider getProvider() throws InternalRepositoryException;

	public MediatorDependencies getDependencies()
			throws InternalRepositoryException;

	public IConnectionProvider getConnectionProvider();

	public void setConnectionProvider(IConnectionProvider provider);

}
