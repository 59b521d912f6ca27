/*
 * Declares what an upgrade run can reach: key-value stores and their readers, node and application
 * settings, a JDBC data source, the app data directory, and a readiness flag. UpgradeTask passes
 * one instance to every handler's doUpgrade. It polls the readiness flag before starting, writes
 * the stored version through the config store found here, and refreshes every reader when it ends.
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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sql.DataSource;

import org.apache.commons.configuration.FileConfiguration;

public interface IUpgradeAccessor {

	TableNames getTableNames();
	
	/**
	 * UpgradeTask calls refreshCache on each reader returned here once a run ends, whether the run
	 * succeeded or failed.
	 */
	Collection<IKVStoreReader<?>> getReaders();
	
	<S extends IKeyValueStoreId> IKVStoreReader<S> findReader(S id);
	
	<S extends IKeyValueStoreId> IKeyValueStore<S> findStore(S id);
		
	String getNodeId();
	
	IAppConfig getAppConfig();
	
	IInboundAuthConfig getInboundAuthConfig();
	
	IIndexerConfig getIndexerConfig();
	
	IDatasetProviderConfig getDatasetProviderConfig();
	
	IQueryConfig getQueryConfig();
	
	Map<String, IHttpContextFactory> getHttpContextFactoryMap();
	
	File getAppDataDirectory();
	
	DataSource getJDBCDataSource();
	
	IDiscoveryHelper getDiscoveryHelper();
	
	boolean isLinkIndexProvider();
	
	// called when an upgrade has completed successfully
	void upgradeCompleted();
	
	String getContextPath();
	
	FileConfiguration getDbConfig();
	
	/**
	 * UpgradeTask checks this flag once a second and runs no handler while it stays false.
	 */
	AtomicBoolean getReadyToMigrate();
	
}
