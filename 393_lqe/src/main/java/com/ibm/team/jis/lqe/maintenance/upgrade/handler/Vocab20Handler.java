/*
 * Opens the default partition's triple store from fixed directories under the application data
 * directory. It then replaces one named vocabulary graph with a fresh copy loaded from a classpath
 * resource, and closes the store. The config, the HTTP context factory map and the data directory
 * are checked first; if any is missing, an UpgradeException is thrown before anything is opened.
 * The finally block closes the dataset whenever it was loaded, including after a failed update.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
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
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

/**
 * Vocab20Handler - Upgrade handler to update the RQM vocabulary.
 * 
 */
public class Vocab20Handler implements IUpgradeHandler {

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor, com.ibm.team.integration.lqe.lib.utils.task.IMonitor)
	 */
	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		// Stays null until loading succeeds, so the finally block skips close when a check or the
		// load fails.
		IDatasetProvider index = null;
		monitor.setTitle(Messages.getServerString("Vocab20Handler.title")); //$NON-NLS-1$
		monitor.setMessage(Messages.getServerString("Lucene20Handler.opening")); //$NON-NLS-1$
		try {
			try {
				IAppConfig appConfig = provider.getAppConfig();
				// Each prerequisite is checked before loading, because the load call below needs
				// all three.
				if (appConfig == null) {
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
				
				// Builds a "default" partition config that points at the "indexTdb" and
				// "textIndex" subdirectories. Resolving their canonical paths can throw
				// IOException, which is caught below. Most remaining builder arguments are passed
				// as null.
				index = LQETripleStoreBuilder.loadDataset(new DataPartitionConfig("default", 
														  new File(dir, "indexTdb").getCanonicalPath(),
														  new File(dir, "textIndex").getCanonicalPath(),
														  null, null, true, false),
															provider.getDatasetProviderConfig(), provider.getQueryConfig(), 
														  httpContextFactoryMap, provider.findReader(StoreIdFactory.UserPrefs), 
														  null, null, new LQEErrorIdProvider(), null,
														  null, null, null, null, null, null, null, null);

				// The dataset must be open before the named graph is deleted or set below.
				index.open();
			} catch (DatasetProviderException e) {
				throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConnect"), e); //$NON-NLS-1$
			} catch (IOException e) {
				throw new UpgradeException(e);
			}
			
			// Progress reads step 1 of 1, since only one vocabulary is refreshed.
			monitor.setMessage(MessageFormat.format(Messages.getServerString("Vocab20Handler.rqm"), 1, 1)); //$NON-NLS-1$
			String uri = "http://galbenia.net/ns/qm/rqm#"; //$NON-NLS-1$
	
			try {
				// QM-QM vocab
				index.deleteNamedModel(uri);
				// The existing named graph is deleted first, so the stored graph holds only the
				// resource's content plus the statement added next.
				Model model = ModelUtil.getLocalModel("/vocab/rqm-qm.xml", uri); //$NON-NLS-1$
				// Adds one statement that attaches Constants.LQE_VOCAB_PROVIDER to the
				// vocabulary's own resource before the model is stored.
				model.add(model.createResource(uri), model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), Constants.LQE_VOCAB_PROVIDER); //$NON-NLS-1$
				index.setNamedModel(uri, model);
			} catch (DatasetProviderException e) {
				// Wraps failures from deleting or storing the graph; the finally block still
				// closes the dataset.
				throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorUpdate"), e);
			} 

		} finally {
			monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
			if (index != null) {
				try {
					// A close failure is thrown as an UpgradeException from the finally block.
					index.close();
				} catch (DatasetProviderException e) {
					throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorClose"), e); //$NON-NLS-1$
				}
			}
			
		}
		
		// Reached only when loading, updating and closing all succeed.
		monitor.worked();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
	 */
	@Override
	public int getTotalWorkUnits() {
		// One work unit for the single vocabulary refresh.
		return 1;
	}

}
