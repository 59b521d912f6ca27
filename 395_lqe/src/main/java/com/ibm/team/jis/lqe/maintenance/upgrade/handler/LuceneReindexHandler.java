/*
 * Rebuilds the Lucene text index of the index dataset as one upgrade step. doUpgrade checks that
 * the accessor supplies an app config, an HTTP context factory map and an app data directory. It
 * then deletes the textIndex folder under that directory and loads the index dataset. For a
 * TDB-backed dataset it runs a reindex, and it closes the dataset afterwards. Progress goes to the
 * monitor as a title, status messages and one worked unit.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbDatasetProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class LuceneReindexHandler implements IUpgradeHandler {
    /**
     * A missing input or a storage failure surfaces as an UpgradeException with a localized
     * message. The monitor gets its worked unit only after the dataset has been processed and
     * closed without error.
     */
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Lucene20Handler.title")); //$NON-NLS-1$
        monitor.setMessage(Messages.getServerString("Lucene20Handler.opening")); //$NON-NLS-1$

        IDatasetProvider index;
        try {
            IAppConfig appConfig = provider.getAppConfig();
            if (appConfig == null){
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConfig")); //$NON-NLS-1$
            }

            Map<String, IHttpContextFactory> httpContextFactoryMap = provider.getHttpContextFactoryMap();
            if (httpContextFactoryMap == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorHttpContext")); //$NON-NLS-1$
            }

            File dir = provider.getAppDataDirectory();
            if (dir == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorDir")); //$NON-NLS-1$
            }

            // Delete the old text index directory so that a new one is initialized
            // when the index dataset is loaded
            File luceneDir = new File(dir, "textIndex"); //$NON-NLS-1$
            // This runs before loadIndexDataset, so the dataset is loaded with no text index
            // folder on disk. A missing folder is skipped, and a failed delete becomes the
            // errorDelete UpgradeException below.
            if (luceneDir.exists()){
                FileUtils.deleteDirectory(luceneDir);
            }

            // Besides the configs and the context map, only the user preferences reader and an
            // LQEErrorIdProvider are passed; the other optional arguments are null.
            index = LQETripleStoreBuilder.loadIndexDataset(dir, provider.getDatasetProviderConfig(), provider.getQueryConfig(),
                    httpContextFactoryMap, provider.findReader(StoreIdFactory.UserPrefs), null, null, new LQEErrorIdProvider(), null, null, null, null, null);
        } catch (DatasetProviderException e) {
            throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConnect"), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new UpgradeException(Messages.getServerString("Lucene20Handler.errorDelete"), e); //$NON-NLS-1$
        }

        monitor.setMessage(Messages.getServerString("Lucene20Handler.reindexing")); //$NON-NLS-1$

        try {
            // this should now generate the lucene index
            if (index instanceof TdbDatasetProvider) {
                TdbDatasetProvider tdb = (TdbDatasetProvider) index;
                tdb.reindexLucene(monitor);
            }
        } catch (DatasetProviderException e) {
            throw new UpgradeException(Messages.getServerString("Lucene20Handler.errorUpdate"), e); //$NON-NLS-1$
        } finally {
            monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
            // index is assigned whenever this block runs, because both earlier catch blocks throw.
            // A failing close raises its own UpgradeException.
            if(index != null) {
                try {
                    index.close();
                } catch (DatasetProviderException e) {
                    throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorClose"), e); //$NON-NLS-1$
                }
            }
        }

        monitor.worked();
    }

    public int getTotalWorkUnits() {
        return 1;
    }
}
