/*
 * Upgrade step that opens the index dataset using the accessor's configuration, HTTP context
 * factory and application directory, then swaps one vocabulary model in it for a version loaded
 * from a bundled local resource. doUpgrade reports its progress through the monitor: a title and
 * an opening message, a 1-of-1 step message, a closing message, and finally one worked() call.
 * That single call matches the one unit getTotalWorkUnits returns. A missing accessor value or any
 * dataset, URI or I/O failure is turned into an UpgradeException with a localized message.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.impl.Vocabulary;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;

/**
 * An upgrade handler that will replace the namespace for the global vocabulary to a domain specific vocabulary
 * 
 */
public class Vocab20Handler implements IUpgradeHandler {

    public Vocab20Handler() {
    }

    /**
     * The accessor must supply a non-null configuration, HTTP context factory and application
     * directory. They are checked in that order, and the first null aborts before any dataset is
     * opened, so those paths have nothing to close.
     */
    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IUpgradeMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab20Handler.title")); //$NON-NLS-1$
        monitor.setMessage(Messages.getServerString("Lucene20Handler.opening")); //$NON-NLS-1$

        IDatasetProvider index;
        try {
            Configuration config = provider.getConfiguration();
            if (config == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConfig")); //$NON-NLS-1$
            }
            IHttpContextFactory httpContextFactory = provider.getHttpContextFactory();
            if (httpContextFactory == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorHttpContext")); //$NON-NLS-1$
            }
            File dir = provider.getAppDirectory();
            if (dir == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorDir")); //$NON-NLS-1$
            }
            // A DatasetProviderException thrown here means no dataset was obtained, so it is
            // rethrown as the connect error without reaching the close in the later finally block.
            index = LQETripleStoreBuilder.loadIndexDataset(dir, config, httpContextFactory, null, null);
        } catch (DatasetProviderException e) {
            throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConnect"), e); //$NON-NLS-1$
        }

        // Both step numbers are fixed at 1 because this handler performs a single vocabulary
        // replacement.
        monitor.setMessage(MessageFormat.format(Messages.getServerString("Vocab20Handler.rqm"), 1, //$NON-NLS-1$
                1));
        try {
            Vocabulary vocab = new Vocabulary("http://galbenia.net/ns/qm/rqm#", null, "/vocab/rqm-qm.xml", "rqm_qm", index); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // remove the global vocabulary from the dataset
            vocab.removeModel();
            // update the dataset with the domain specific vocabulary
            vocab.updateFromLocalModel();
        } catch (URISyntaxException e) {
            // A URISyntaxException maps to the "find" error, while IOException and
            // DatasetProviderException both map to the same "update" error message.
            throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorFind"), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorUpdate"), e); //$NON-NLS-1$
        } catch (DatasetProviderException e) {
            throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorUpdate"), e); //$NON-NLS-1$
        } finally {

            // Runs on both success and failure paths so the opened dataset is always released. A
            // close failure is thrown as its own UpgradeException.
            monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
            if (index != null) {
                try {
                    index.close();
                } catch (DatasetProviderException e) {
                    throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorClose"), e); //$NON-NLS-1$
                }
            }
        }
        // Reached only when the replacement and the close both succeed, so a failed run never
        // counts its work unit.
        monitor.worked();
    }

    /**
     * Must equal the number of worked() calls doUpgrade makes, which is one.
     */
    @Override
    public int getTotalWorkUnits() {
        return 1;
    }
}
