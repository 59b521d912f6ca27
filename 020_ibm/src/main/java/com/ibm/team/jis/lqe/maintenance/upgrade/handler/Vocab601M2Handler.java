/*
 * Refreshes one vocabulary in the vocabulary key-value store by handing its namespace and bundled
 * resource path to the inherited upgradeVocab. Store and JSON failures are both wrapped into
 * UpgradeException, so the monitor's single work unit is reported only when the refresh succeeds.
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

public class Vocab601M2Handler extends AbstractVocabularyHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {

        monitor.setTitle(Messages.getServerString("Vocab601M2Handler.title")); //$NON-NLS-1$
        // The store is looked up through the accessor by its Vocab store id rather than built
        // directly over a JDBC table.
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        // Matches the one worked call at the end of doUpgrade.
        return 1;
    }
}
