/*
 * Refreshes three bundled vocabularies in the vocab store. For each URI, the model is loaded from
 * a local resource path. Metadata is written only when no metadata entry exists yet, while the
 * serialized model is overwritten every time. Store and JSON failures become UpgradeException, and
 * one work unit is reported only after all three vocabularies succeed.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadata;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadataKey;
import com.ibm.team.jis.lqe.vocab.VocabularyModelKey;

import java.util.Properties;

import org.apache.wink.json4j.JSONException;

/**
 * Vocabs 601M3 upgrade handler
 */
public class Vocab601M3Handler implements IUpgradeHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab601M3Handler.title")); //$NON-NLS-1$
        // The store is obtained from the accessor rather than built from a JDBC source, so this
        // handler depends on the accessor already knowing the Vocab store.
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            // The calls run in order, so if one fails, the vocabularies before it stay updated and
            // the rest are not touched.
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml"); //$NON-NLS-1$//$NON-NLS-2$
            upgradeVocab(vocabStore, "http://open-services.net/ns/qm#", "/vocab/oslc-qm.xml"); //$NON-NLS-1$//$NON-NLS-2$
            upgradeVocab(vocabStore, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", "/vocab/rqm-process.xml"); //$NON-NLS-1$//$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        monitor.worked();
    }

    /**
     * Upgrades a vocabulary
     * @param vocabStore
     * @param uri
     * @param path
     * @throws KeyValueStoreException
     * @throws JSONException
     */
    private void upgradeVocab(IKeyValueStore<VocabStoreId> vocabStore, String uri, String path) throws KeyValueStoreException, JSONException {
        // The resource path is also stored as the metadata's local path when new metadata is
        // created.
        Model vocabModel = ModelUtil.getLocalModel(path, uri);
        String metadataKey = new VocabularyMetadataKey(uri).toString();
        // The returned value is ignored; this call serves only as an existence test, with
        // KeyNotFoundException selecting the write branch.
        try {
            // if there is an existing metadata
            // then don't override it
            vocabStore.get(metadataKey);
        } catch (KeyNotFoundException e) {
            // The title is read from the loaded model for this URI, so a fresh entry takes its
            // title from the bundled file.
            vocabStore.forceSet(metadataKey, new VocabularyMetadata(ModelUtil.getVocabularyTitle(vocabModel, uri), path).toBytes());
        }
        // Runs whether or not metadata existed, so previously stored model content for this URI is
        // replaced by the bundled version.
        vocabStore.forceSet(new VocabularyModelKey(uri).toString(), ModelUtil.serializeModel(vocabModel));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTotalWorkUnits() {
        // Matches the single worked() call made after all vocabularies are upgraded.
        return 1;
    }
}
