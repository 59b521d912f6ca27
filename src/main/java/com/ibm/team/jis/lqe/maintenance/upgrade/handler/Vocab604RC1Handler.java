/*
 * Refreshes the change-set shape and the QM vocabulary in the vocabulary key-value store through
 * the inherited upgradeVocab, with one namespace and bundled file per call. The shape is read from
 * a Turtle file and the vocabulary from an XML file, yet both use the same call. A failure in
 * either becomes an UpgradeException before the monitor's single unit is reported.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.AbstractVocabularyHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Properties;

import org.apache.wink.json4j.JSONException;

public class Vocab604RC1Handler extends AbstractVocabularyHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab604RC1Handler.title")); //$NON-NLS-1$

        // replace the vocabularies that need updating 
        // SCM ChangeSet shape and RQM QM vocabulary
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            // The shape goes first, so a failure here leaves the vocabulary refresh unattempted in
            // this run.
            upgradeVocab(vocabStore, "http://galbenia.net/ns/scm/shapes/ChangeSet", "/vocab/changeset-shape.ttl"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        // Reported once, after both refreshes return.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }
}
