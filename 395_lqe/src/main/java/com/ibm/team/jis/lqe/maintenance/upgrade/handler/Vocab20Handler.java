/*
 * Replaces one named vocabulary model in the index dataset. It checks that the app config, the
 * HTTP context factory map and the data directory are present. It then opens the index dataset
 * through LQETripleStoreBuilder. The named model is deleted, reloaded from a bundled resource,
 * tagged with a provider statement and stored again. The dataset is closed in a finally block, and
 * each failure is raised as an UpgradeException with its own message.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

public class Vocab20Handler implements IUpgradeHandler {

    @Override
    public void doUpgrade(final Properties upgradeProperties, IUpgradeAccessor provider,
            IMonitor monitor) throws UpgradeException {
        // The opening and closing progress messages reuse the Lucene20Handler message keys.
        monitor.setTitle(Messages.getServerString("Vocab20Handler.title")); //$NON-NLS-1$
        monitor.setMessage(Messages.getServerString("Lucene20Handler.opening")); //$NON-NLS-1$

        // Declared outside the try blocks so the later finally block can close it.
        IDatasetProvider index = null;
        try {

            // Each missing input stops the upgrade with its own message before the dataset is
            // opened.
            IAppConfig appConfig = provider.getAppConfig();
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

            // Passes the UserPrefs store reader and a new LQEErrorIdProvider; each remaining
            // optional argument is null.
            index = LQETripleStoreBuilder.loadIndexDataset(dir,
                    provider.getDatasetProviderConfig(), provider.getQueryConfig(),
                    httpContextFactoryMap, provider
                            .findReader(StoreIdFactory.UserPrefs), null, null,
                    new LQEErrorIdProvider(), null, null, null, null, null);
        } catch (DatasetProviderException e) {
            throw new UpgradeException(
                    Messages.getServerString("Vocab20Handler.errorConnect"), e); //$NON-NLS-1$
        }

        // Progress reads as step 1 of 1, the only vocabulary updated here.
        monitor.setMessage(
                MessageFormat.format(Messages.getServerString("Vocab20Handler.rqm"), 1, 1)); //$NON-NLS-1$

        // The same URI is both the graph name in the dataset and the subject of the provider
        // statement.
        final String DDO_TOPIC_CHANGE_MODEL_URI = "http://galbenia.net/ns/qm/rqm#"; //$NON-NLS-1$
        try {
            // Deleting first means the stored graph holds only the freshly loaded content and the
            // provider statement.
            index.deleteNamedModel(DDO_TOPIC_CHANGE_MODEL_URI);
            Model model = ModelUtil.getLocalModel("/vocab/rqm-qm.xml", DDO_TOPIC_CHANGE_MODEL_URI); //$NON-NLS-1$
            Resource modelResource = model.createResource(DDO_TOPIC_CHANGE_MODEL_URI);
            Property propProvider = model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"); //$NON-NLS-1$
            // Marks the model as supplied by the LQE vocabulary provider.
            model.add(modelResource, propProvider, Constants.LQE_VOCAB_PROVIDER);
            index.setNamedModel(DDO_TOPIC_CHANGE_MODEL_URI, model);

        } catch (DatasetProviderException e) {
            throw new UpgradeException(
                    Messages.getServerString("Vocab20Handler.errorUpdate"), e); //$NON-NLS-1$
        } finally {
            monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
            // A close failure also raises UpgradeException and, as Java's finally semantics
            // dictate, replaces any update exception already in flight.
            if (index != null) {
                try {
                    index.close();
                } catch (DatasetProviderException e) {
                    throw new UpgradeException(
                            Messages.getServerString("Vocab20Handler.errorClose"), e); //$NON-NLS-1$
                }
            }
        }
        // Reported only after the update and the close both succeed.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }
}
