/*
 * Refreshes three QM vocabularies in the vocabulary key-value store, passing each namespace and
 * the bundled file that holds it to the inherited upgradeVocab. The calls run in order. The first
 * failure stops the rest and surfaces as an UpgradeException.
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

public class Vocab601M3Handler extends AbstractVocabularyHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab601M3Handler.title")); //$NON-NLS-1$

        // refresh the QM vocabularies
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            // If this call throws, the two later vocabularies are not attempted in this run.
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://open-services.net/ns/qm#", "/vocab/oslc-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", "/vocab/rqm-process.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        // One work unit covers all three vocabularies, so progress moves only after all of them
        // succeed.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }
}
