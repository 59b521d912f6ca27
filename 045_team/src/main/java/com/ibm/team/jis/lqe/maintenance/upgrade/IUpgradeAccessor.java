/*
 * Gives upgrade code one interface for reaching a node's resources: table names, key-value stores
 * and their readers, configuration objects, HTTP context factories, the data directory, a JDBC
 * data source and discovery, plus an upgradeCompleted notification.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.sql.DataSource;

public interface IUpgradeAccessor {

	public TableNames getTableNames();

	public Collection<IKVStoreReader<?>> getReaders();

	/**
	 * The type parameter ties the returned reader to the store-id subtype passed in, so callers
	 * get a typed reader without casting.
	 */
	public <S extends IKeyValueStoreId> IKVStoreReader<S> findReader(S storeId);

	/**
	 * Typed like findReader, but returns the store itself rather than a reader over it.
	 */
	public <S extends IKeyValueStoreId> IKeyValueStore<S> findStore(S storeId);

	public String getNodeId();

	public IAppConfig getAppConfig();

	public IInboundAuthConfig getInboundAuthConfig();

	public IIndexerConfig getIndexerConfig();

	public IDatasetProviderConfig getDatasetProviderConfig();

	public IQueryConfig getQueryConfig();

	/**
	 * Factories are keyed by String; which keys exist depends on the implementation.
	 */
	public Map<String, IHttpContextFactory> getHttpContextFactoryMap();

	public File getAppDataDirectory();

	public DataSource getJDBCDataSource();

	public IDiscoveryHelper getDiscoveryHelper();

	public boolean isLinkIndexProvider();

	/**
	 * Takes and returns nothing, so any effect happens inside the implementation.
	 */
	public void upgradeCompleted();

	/**
	 * Gets the context path.
	 * 
	 * @return the context path
	 */
	public String getContextPath();
}
