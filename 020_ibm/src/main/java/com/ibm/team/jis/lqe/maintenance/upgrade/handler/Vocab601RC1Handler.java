/*
 * Refreshes five vocabularies in the vocabulary key-value store: config, RM, two QM ones and lab
 * management. It calls the inherited upgradeVocab once per namespace with that vocabulary's
 * bundled file. One Turtle file and four XML files all go through the same call.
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

public class Vocab601RC1Handler extends AbstractVocabularyHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab601RC1Handler.title")); //$NON-NLS-1$

        // refresh the config, RM and QM vocabularies
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            // Calls run in the listed order; a failure partway leaves the later namespaces
            // unprocessed and is rethrown as UpgradeException.
            upgradeVocab(vocabStore, "http://open-services.net/ns/config#", "/vocab/config-vocab.ttl"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/ns/rm#", "/vocab/rm-vocabulary.xml"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", "/vocab/rqm-process.xml"); //$NON-NLS-1$ //$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm/labmanagement#", "/vocab/rqm-lm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        // Reached only after all five calls returned; it reports the single unit declared by
        // getTotalWorkUnits.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }
}
