/*
 * Gives access to the application's table names, key-value stores and their readers, and its app,
 * auth, indexer, dataset-provider and query configuration. It also exposes the HTTP context
 * factories, data directory, JDBC data source, discovery helper, node id and context path. Only
 * the contract is declared here.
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
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.sql.DataSource;

public interface IUpgradeAccessor {

    TableNames getTableNames();

    /**
     * This returns every reader. The generic lookup methods return the reader or store typed to a
     * given store id.
     */
    Collection<IKVStoreReader<?>> getReaders();

    <S extends IKeyValueStoreId> IKVStoreReader<S> findReader(S storeId);

    <S extends IKeyValueStoreId> IKeyValueStore<S> findStore(S storeId);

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

    void upgradeCompleted();

    String getContextPath();
}
