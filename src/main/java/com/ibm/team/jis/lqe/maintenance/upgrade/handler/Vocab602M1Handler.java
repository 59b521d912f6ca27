/*
 * Refreshes two vocabularies in the vocabulary key-value store, the QM one and the lab-management
 * one, by passing each namespace and bundled file path to the inherited upgradeVocab. Store and
 * JSON failures both become UpgradeException. The single work unit is reported only after both
 * calls return.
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

public class Vocab602M1Handler extends AbstractVocabularyHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab602M1Handler.title")); //$NON-NLS-1$

        // replace the vocabularies that need updating 
        // RQM QM and lab management vocabularies
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            // The QM refresh runs first; if it throws, the lab-management refresh is not attempted
            // in this run.
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm/labmanagement#", "/vocab/rqm-lm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        // Matches the one worked call in doUpgrade.
        return 1;
    }
}
