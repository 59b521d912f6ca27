/*
 * Creates the TDB-backed index dataset under a root directory if needed, and opens it.
 * loadIndexDataset passes fixed subdirectory names to loadDataset. loadDataset rejects a null root
 * and makes the store directory when it is absent. It then builds a provider through
 * DatasetProviderFactory from the store path and the text index path, and opens the provider
 * before returning it.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.acp.IAcpChallengePolicy;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.text.MessageFormat;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LQETripleStoreBuilder {

    static private final Log _logger = LogFactory
            .getLog(LQETripleStoreBuilder.class.getName());

    public static final String INDEX_DIR_NAME = "indexTdb";

    public static final String LUCENE_DIR_NAME = "textIndex";

    /**
     * Load Index Dataset, the Dataset that stores the indexed information,
     * creating its directory under the given root if needed, and open it.
     */
    public static IDatasetProvider loadIndexDataset(File root, Configuration config, IHttpContextFactory httpContextFactory,
    		IAcpChallengePolicy acpChallengePolicy, IMetricsStore stringMetricsStore) throws DatasetProviderException {
    	return loadDataset(root, INDEX_DIR_NAME, LUCENE_DIR_NAME, config, httpContextFactory,
                acpChallengePolicy, stringMetricsStore);
    }

    private static IDatasetProvider loadDataset(File root, String name, String luceneName, Configuration config,
    		IHttpContextFactory httpContextFactory,
            IAcpChallengePolicy acpChallengePolicy, IMetricsStore stringMetricsStore)
            throws DatasetProviderException {

        if (root == null) {
            throw new IllegalArgumentException("root must not be null");
        }

        // mkdir creates only this last level, so root itself must already exist. Otherwise mkdir
        // fails, the failure is logged, and a DatasetProviderException is thrown.
        File indexStoreDir = new File(root, name);
        
    	String lucenePath = null;
    	
    	// Only a path is computed for the text index; its directory is not created here. A null
    	// name leaves the path null.
    	if (luceneName != null) {
    	    File luceneDir = new File(root, luceneName);
    	    lucenePath = luceneDir.getAbsolutePath();
    	}

        if (!indexStoreDir.exists()) {
            if (!indexStoreDir.mkdir()) {
                String message = MessageFormat
                        .format(
                                Messages.getServerString("LQETripleStoreBuilder.failed"), //$NON-NLS-1$
                                indexStoreDir.getAbsolutePath());
                _logger.error(message);
                throw new DatasetProviderException(message);
            }
        }
        IDatasetProvider indexDb = DatasetProviderFactory.createTdbProvider(
                indexStoreDir.getAbsolutePath(), lucenePath, config, httpContextFactory,
                acpChallengePolicy, stringMetricsStore);
        // The provider is returned already opened.
        indexDb.open();
        return indexDb;
    }

}
