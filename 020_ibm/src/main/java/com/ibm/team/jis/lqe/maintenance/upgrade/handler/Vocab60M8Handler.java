/*
 * Refreshes three QM vocabularies in the vocabulary key-value store, keeping each namespace and
 * its bundled resource path as a pair of private constants. doUpgrade feeds each pair to the
 * inherited upgradeVocab in order. It wraps store or JSON failures in UpgradeException.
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

public class Vocab60M8Handler extends AbstractVocabularyHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab60M8Handler.title")); //$NON-NLS-1$
        // replace the vocabularies that need updating
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            // Each URI constant must stay paired with its matching PATH constant, since
            // upgradeVocab receives them as a namespace and the file to load for it.
            upgradeVocab(vocabStore, OSLC_QM_VOCAB_URI, OSLC_QM_VOCAB_PATH);
            upgradeVocab(vocabStore, RQM_VOCAB_URI, RQM_VOCAB_PATH);
            upgradeVocab(vocabStore, RQM_PROCESS_VOCAB_URI, RQM_PROCESS_VOCAB_PATH);
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        // Progress is reported once, after all three refreshes succeed.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }

    /**
     * Namespace and bundled file for the OSLC QM vocabulary; the constants below follow the same
     * URI and PATH pairing.
     */
    private static final String OSLC_QM_VOCAB_URI = "http://open-services.net/ns/qm#"; //$NON-NLS-1$
    private static final String OSLC_QM_VOCAB_PATH = "/vocab/oslc-qm.xml"; //$NON-NLS-1$
    private static final String RQM_VOCAB_URI = "http://galbenia.net/ns/qm/rqm#"; //$NON-NLS-1$
    private static final String RQM_VOCAB_PATH = "/vocab/rqm-qm.xml"; //$NON-NLS-1$
    private static final String RQM_PROCESS_VOCAB_URI = "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/"; //$NON-NLS-1$
    private static final String RQM_PROCESS_VOCAB_PATH = "/vocab/rqm-process.xml"; //$NON-NLS-1$
}
