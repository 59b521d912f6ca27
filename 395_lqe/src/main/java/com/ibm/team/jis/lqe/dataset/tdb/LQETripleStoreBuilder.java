/*
 * Opens the index triple store under a given root directory. The TDB data lives in the indexTdb
 * subdirectory, and the text index path points at the sibling textIndex subdirectory. Each public
 * loader fixes those two names and delegates to a private helper, which checks the root, creates
 * the TDB directory when absent, builds a provider through DatasetProviderFactory and opens it.
 * The two loaders differ only in the provider flavour: one filters with user-preference access
 * control, the other with access control 2.0 resource groups.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.load.ILoadProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupProvider;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LQETripleStoreBuilder {
	private static final Log _logger = LogFactory.getLog(LQETripleStoreBuilder.class.getName());

	/**
	 * Returns a provider whose open() has already been called; failures creating the store
	 * directory surface as DatasetProviderException.
	 */
	public static IDatasetProvider loadIndexDataset(File root, IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig,
		Map<String, IHttpContextFactory> httpContextFactoryMap, IKVStoreReader<UserPrefsStoreId> kvstorereader, IMetrics metrics, IMetricsKV metricskv,
		IErrorIdProvider errorHelper, IResourceGroupProvider rgProvider, IResourceGroupPermissionsStore rgpStore, IUserGroupStore userGroupStore, ILoadProvider loadProvider,
		IQueryResultCache resultCache) throws DatasetProviderException {
		return loadDataset(root, "indexTdb", "textIndex", datasetProviderConfig, queryConfig, httpContextFactoryMap, kvstorereader, metrics, metricskv,
				errorHelper, rgProvider, rgpStore, userGroupStore, loadProvider, resultCache);
	}
	
	/**
	 * A null luceneName gives a null Lucene location, which the factory passes through to the
	 * provider; the shown callers always pass textIndex.
	 */
	private static IDatasetProvider loadDataset(File root, String name, String luceneName, IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig,
		Map<String, IHttpContextFactory> httpContextFactoryMap,
		IKVStoreReader<UserPrefsStoreId> kvstorereader, IMetrics metrics, IMetricsKV metricskv, IErrorIdProvider errorHelper,
		IResourceGroupProvider rgProvider, IResourceGroupPermissionsStore rgpStore, IUserGroupStore userGroupStore, ILoadProvider loadProvider, IQueryResultCache resultCache)
			throws DatasetProviderException {
		// Reported as IllegalArgumentException rather than DatasetProviderException, so callers
		// catching only the latter will not see it.
		if (root == null) {
			throw new IllegalArgumentException("root must not be null");
		}

		final File indexStoreDir = new File(root, name);
		String lucenePath = null;
		// Only the absolute path of the text index directory is computed; this method does not
		// create that directory.
		if (luceneName != null) {
			final File luceneDir = new File(root, luceneName);
			lucenePath = luceneDir.getAbsolutePath();
		}

		// open or create index store dataset
		if (!indexStoreDir.exists()) {
			// mkdir creates just the last path element, so the root directory must already exist;
			// when creation fails the localized message carries the directory's absolute path and
			// is both logged and thrown.
			if (!indexStoreDir.mkdir()) {
				final String message = MessageFormat.format(Messages.getServerString("LQETripleStoreBuilder.failed"), indexStoreDir.getAbsolutePath());
				_logger.error(message);
				throw new DatasetProviderException(message);
			}
		}

		IDatasetProvider indexDb = DatasetProviderFactory.createTdbProvider(indexStoreDir.getAbsolutePath(), lucenePath, datasetProviderConfig, queryConfig,
				httpContextFactoryMap, kvstorereader, metrics, metricskv, errorHelper, rgProvider, rgpStore, userGroupStore, loadProvider, resultCache);
		// Opening here means callers get a provider ready for use without a separate open step.
		indexDb.open();
		return indexDb;
	}

	/**
	 * Same layout as loadIndexDataset, but takes the concrete ResourceGroupProvider and no
	 * user-preferences reader, and builds the access control 2.0 provider.
	 */
	public static IDatasetProvider loadIndexAccessControl20Dataset(File root, IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig,
		Map<String, IHttpContextFactory> httpContextFactoryMap, ResourceGroupProvider rgProvider, IResourceGroupPermissionsStore rgpStore, IUserGroupStore userGroupStore, 
		IMetrics metrics, IMetricsKV metricskv, IErrorIdProvider errorHelper, ILoadProvider loadProvider, IQueryResultCache resultCache) throws DatasetProviderException {
		return loadAccessControl20Dataset(root, "indexTdb", "textIndex", datasetProviderConfig, queryConfig, httpContextFactoryMap, rgProvider, rgpStore, userGroupStore,
				metrics, metricskv, errorHelper, loadProvider, resultCache);
	}

	/**
	 * Repeats loadDataset's directory checks step for step, so a change to the directory handling
	 * must be made in both helpers.
	 */
	private static IDatasetProvider loadAccessControl20Dataset(File root, String name, String luceneName, IDatasetProviderConfig datasetProviderConfig,
		IQueryConfig queryConfig, Map<String, IHttpContextFactory> httpContextFactoryMap,
		ResourceGroupProvider rgProvider, IResourceGroupPermissionsStore rgpStore, IUserGroupStore userGroupStore, IMetrics metrics, IMetricsKV metricskv,
		IErrorIdProvider errorHelper, ILoadProvider loadProvider, IQueryResultCache resultCache) throws DatasetProviderException {
		if (root == null) {
			throw new IllegalArgumentException("root must not be null");
		}

		final File indexStoreDir = new File(root, name);
		String lucenePath = null;
		if (luceneName != null) {
			final File luceneDir = new File(root, luceneName);
			lucenePath = luceneDir.getAbsolutePath();
		}

		// open or create index store dataset
		if (!indexStoreDir.exists()) {
			if (!indexStoreDir.mkdir()) {
				final String message = MessageFormat.format(Messages.getServerString("LQETripleStoreBuilder.failed"), indexStoreDir.getAbsolutePath());
				_logger.error(message);
				throw new DatasetProviderException(message);
			}
		}

		// The returned provider filters quads by resource group; like loadDataset, it is opened
		// before it is returned.
		IDatasetProvider indexDb = DatasetProviderFactory.createAccessControl20Provider(indexStoreDir.getAbsolutePath(), lucenePath, datasetProviderConfig,
			queryConfig, httpContextFactoryMap, rgProvider, rgpStore, userGroupStore, metrics, metricskv, errorHelper, loadProvider, resultCache);
		indexDb.open();
		return indexDb;
	}

}
