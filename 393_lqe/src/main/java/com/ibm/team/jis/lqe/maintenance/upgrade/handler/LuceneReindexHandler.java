/*
 * Rebuilds the full-text index of the index triple store during a data upgrade. It checks that the
 * accessor supplies app config, HTTP context factories and a data directory, then deletes the
 * textIndex folder. Next it loads and opens a dataset over indexTdb and the now-empty textIndex,
 * and reindexes it when it is TDB-backed. The dataset is closed in a finally block, and the
 * handler reports a single unit of work.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbDatasetProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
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

/**
 * Upgrade handler that rebuilds the Lucene text index.
 */
public class LuceneReindexHandler implements IUpgradeHandler {

	public LuceneReindexHandler() { }

	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException  {
		// Stays null until loading succeeds, so the finally block skips close when setup failed
		// earlier.
		IDatasetProvider index = null;
		
		// Update the upgrade status
		monitor.setTitle(Messages.getServerString("Lucene20Handler.title")); //$NON-NLS-1$
		monitor.setMessage(Messages.getServerString("Lucene20Handler.opening")); //$NON-NLS-1$
		try {
			try {
				// Create the triple store pointing to the index location
				IAppConfig appConfig = provider.getAppConfig();
				// Config, HTTP context map and data directory are checked in this order, and each
				// failure aborts before anything on disk is deleted.
				if (appConfig == null) {
					throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConfig")); //$NON-NLS-1$
				}
				Map<String, IHttpContextFactory> httpContextFactoryMap = provider.getHttpContextFactoryMap();
				if (httpContextFactoryMap == null) {
					throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorHttpContext")); //$NON-NLS-1$
				}

				// Find the data directory
				File dir = provider.getAppDataDirectory();
				if (dir == null) {
					throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorDir")); //$NON-NLS-1$
				}
				
				// Drop the existing index
				File luceneDir = new File(dir, "textIndex"); //$NON-NLS-1$
				// The old index is removed before the dataset is loaded, so the dataset opens over
				// an empty text index; an IOException from deletion is reported with the
				// errorDelete message.
				if (luceneDir.exists()) {
					FileUtils.deleteDirectory(luceneDir);
				}

			  	// Create the dataset
			  	index = LQETripleStoreBuilder.loadDataset(new DataPartitionConfig("default", new File(dir, "indexTdb").getCanonicalPath(), new File(dir, "textIndex").getCanonicalPath(), null, null, true, false), provider.getDatasetProviderConfig(), provider.getQueryConfig(), httpContextFactoryMap, provider.findReader(StoreIdFactory.UserPrefs), null, null, new LQEErrorIdProvider(), null, null, null, null, null, null, null, null, null);
				index.open();
			} catch (DatasetProviderException e) { 
				throw new UpgradeException(
						Messages.getServerString("Vocab20Handler.errorConnect"), e); //$NON-NLS-1$
			} catch (IOException e) { 
				throw new UpgradeException(
						Messages.getServerString("Lucene20Handler.errorDelete"), e); //$NON-NLS-1$
			}

			// Rebuild the lucene index if the dataset is Tdb backed
			monitor.setMessage(Messages.getServerString("Lucene20Handler.reindexing")); //$NON-NLS-1$
			try {
				// Other dataset providers skip reindexing but are still closed, and the work unit
				// is still counted.
				if (index instanceof TdbDatasetProvider) {
					TdbDatasetProvider tdb = (TdbDatasetProvider)index;
					tdb.reindexLucene(monitor);
				}
			} catch (DatasetProviderException e) {
				throw new UpgradeException(
						Messages.getServerString("Lucene20Handler.errorUpdate"), e); //$NON-NLS-1$
			}
		} finally {
			// Runs on both success and failure; an UpgradeException thrown from close here
			// replaces any exception already leaving the try block.
			monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
			if (index != null) {
				try {
					index.close();
				} catch (DatasetProviderException e) { 
					throw new UpgradeException(
							Messages.getServerString("Vocab20Handler.errorClose"), e); //$NON-NLS-1$
				}
			}
		}
		// Reached only when every step, including close, succeeded; this single call matches the
		// one unit returned by getTotalWorkUnits.
		monitor.worked();
	}

	@Override
	public int getTotalWorkUnits() {
		return 1;
	}
}
