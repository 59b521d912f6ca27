/*
 * Rebuilds the full-text index. doUpgrade checks that the accessor supplies a configuration, an
 * HTTP context factory and an application directory. It deletes the textIndex directory, loads the
 * index dataset and, when the dataset is a TdbDatasetProvider, has it reindex while reporting to
 * the monitor. The dataset is closed in a finally block whether or not reindexing succeeds, and
 * failures are rethrown as UpgradeException with a localized message.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.dataset.tdb.TdbDatasetProvider;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;

public class LuceneReindexHandler implements IUpgradeHandler {

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor)
	 */
	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider,
			final IUpgradeMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("Lucene20Handler.title"));
		
		// Declared outside the first try so that the finally block of the second try can close
		// whatever was opened.
		IDatasetProvider index = null;
		monitor.setMessage(Messages.getServerString("Lucene20Handler.opening")); 
		try {
			Configuration config = provider.getConfiguration(); 
			// Each required input is checked in turn; the first missing one aborts the step before
			// anything on disk is touched.
			if (config == null) {
				throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConfig")); 
			}
			
			IHttpContextFactory httpContextFactory = provider.getHttpContextFactory(); 
			if (httpContextFactory == null) {
				throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorHttpContext")); 
			}
			
			File dir = provider.getAppDirectory();
			if (dir == null) {
				throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorDir")); 
			}

			// Drop the old text index so it gets rebuilt
			File luceneDir = new File(dir, "textIndex");
			if (luceneDir.exists()) {
				FileUtils.deleteDirectory(luceneDir);
			}
			
			// The two null arguments are passed as they stand; a DatasetProviderException from
			// this call is reported with the connection error message.
			index = LQETripleStoreBuilder.loadIndexDataset(
					dir,
					config,
					httpContextFactory,
					null,
					null
			);
		} catch (DatasetProviderException e) {
			throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConnect"), e); 
		} catch (IOException e) {
			throw new UpgradeException(Messages.getServerString("Lucene20Handler.errorDelete"), e); 
		}
		
		monitor.setMessage(Messages.getServerString("Lucene20Handler.reindexing")); 
		try {
			// Any other provider type skips reindexing, yet the step still counts as worked.
			if (index instanceof TdbDatasetProvider) {
				TdbDatasetProvider tdb = (TdbDatasetProvider)index;
				tdb.reindexLucene(monitor); 
			}
		} catch (DatasetProviderException e) {
			throw new UpgradeException(Messages.getServerString("Lucene20Handler.errorUpdate"), e); 
		} finally {
			monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); 
			if (index != null) {
				// An exception thrown from this finally block replaces any reindex failure that is
				// already propagating.
				try {
					index.close();
				} catch (DatasetProviderException e) {
					throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorClose"), e); 
				}
			}
		}		
		// Reached only if loading, reindexing and closing all succeeded.
		monitor.worked();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
	 */
	public int getTotalWorkUnits() {
		return 1;
	}
}
