/*
 * Replaces one vocabulary graph, stored as a named model in the default triple-store dataset under
 * the application data directory. doUpgrade first checks that the accessor supplies an app config,
 * an HTTP context factory map and a data directory. It then builds and opens a dataset provider
 * over the indexTdb and textIndex folders. Next it deletes the named model for the namespace,
 * loads the bundled RDF file into a fresh model, tags the model with a provider triple and stores
 * it back under the same name. The provider is closed in a finally block, and the single work unit
 * is reported only after every step succeeds.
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

public class Vocab20Handler implements IUpgradeHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        // Declared outside the try blocks so the finally block can close it; it stays null if
        // building the dataset fails, and close is then skipped.
        IDatasetProvider index = null;
        monitor.setTitle(Messages.getServerString("Vocab20Handler.title")); //$NON-NLS-1$
        monitor.setMessage(Messages.getServerString("Lucene20Handler.opening")); //$NON-NLS-1$
        try {
            // The inner try covers only opening the store, so failures here get the connect
            // message, while failures during the model replacement below get the update message.
            try {
                // open triple store
                IAppConfig appConfig = provider.getAppConfig();
                // Each null check fails fast with its own message before any dataset directory is
                // resolved or opened.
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
                // construct a new DataPartitionConfig for the default dataset
                index = LQETripleStoreBuilder.loadDataset(new DataPartitionConfig("default", new File(dir, "indexTdb").getCanonicalPath(), new File(dir, "textIndex").getCanonicalPath(), null, null, true, false), provider.getDatasetProviderConfig(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                provider.getQueryConfig(), httpContextFactoryMap, provider.findReader(StoreIdFactory.UserPrefs), null, null, new LQEErrorIdProvider(), null, null, null, null, null, null, null, null, null);
                // The dataset must be open before the named-model calls below run.
                index.open();
            } catch (DatasetProviderException e) {
                // Only the cause of the provider exception is passed on, not the exception itself.
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConnect"), e.getCause()); //$NON-NLS-1$
            } catch (IOException e) {
                // Reached when resolving the canonical path of the indexTdb or textIndex folder
                // fails; the IOException is wrapped without a message.
                throw new UpgradeException(e);
            }
            // replace the vocabularies that need updating
            // RQM
            monitor.setMessage(MessageFormat.format(Messages.getServerString("Vocab20Handler.rqm"), Integer.valueOf(1), Integer.valueOf(1))); //$NON-NLS-1$
            String uri = "http://galbenia.net/ns/qm/rqm#"; //$NON-NLS-1$
            try {
                // The old named model is deleted before the new one is stored, so the stored graph
                // is built from the bundled file and not from the earlier content.
                index.deleteNamedModel(uri);
                // Reads the vocabulary from the bundled resource file, passing the namespace URI
                // along with the path.
                Model model = ModelUtil.getLocalModel("/vocab/rqm-qm.xml", uri); //$NON-NLS-1$
                // Adds one triple whose subject is the namespace resource and whose object is the
                // LQE vocabulary provider constant, marking which provider the stored vocabulary
                // belongs to.
                model.add(model.createResource(uri), model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), Constants.LQE_VOCAB_PROVIDER); //$NON-NLS-1$
                index.setNamedModel(uri, model);
            } catch (DatasetProviderException e) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorUpdate"), e.getCause()); //$NON-NLS-1$
            }
        } finally {
            monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
            // Closing runs whether the upgrade succeeded or threw; if close itself fails, the
            // UpgradeException thrown here replaces any exception already on its way out.
            try {
                if (index != null) {
                    index.close();
                }
            } catch (DatasetProviderException e) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorClose"), e.getCause()); //$NON-NLS-1$
            }
        }
        // Reached only when every step succeeded; this one call matches the single unit returned
        // by getTotalWorkUnits.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }
}
