/*
 * Declares what upgrade code needs from its host: reader and store access to key-value stores,
 * either all readers or a reader or store found by id, along with the node id, the app, auth,
 * indexer, dataset provider and query configs, HTTP context factories by name, the app data
 * directory and a JDBC data source.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.sql.DataSource;

/**
 * To be implemented by ServiceContext or whatever it needs to access the
 * underlying SPI, mainly the KV stores.
 */
public interface IUpgradeAccessor {

	// KV stores
	
	Collection<IKVStoreReader<?>> getReaders();
	<S extends IKeyValueStoreId> IKVStoreReader<S> findReader(S id);
	<S extends IKeyValueStoreId> IKeyValueStore<S> findStore(S id);
	
	String getNodeId();
	
	/**
	 * UpgradeController.start passes this accessor unchanged to the UpgradeTask it creates.
	 */
	IAppConfig getAppConfig();
	IInboundAuthConfig getInboundAuthConfig();
	IIndexerConfig getIndexerConfig();
	IDatasetProviderConfig getDatasetProviderConfig();
	IQueryConfig getQueryConfig();
	Map<String, IHttpContextFactory> getHttpContextFactoryMap();
	File getAppDataDirectory();
	DataSource getJDBCDataSource();
}
