/*
 * Refreshes seven vocabularies in the vocabulary store from local resource files and removes the
 * metadata entry of an eighth URI. Each upgradeVocab call loads a model from its resource and
 * overwrites both its metadata entry and its serialized model, and deleteVocab then drops one
 * metadata entry. The calls run in order, and a store or JSON failure stops the sequence with an
 * UpgradeException, leaving earlier vocabularies already written.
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

public class Vocab601IFix3Handler implements IUpgradeHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, 
            IUpgradeAccessor provider, IMonitor monitor)
            throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab601IFix2Handler.title")); // $NON-NLS-1$
        IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
        try {
            upgradeVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/HarmonySE#", "/vocab/HarmonySE-vocabulary.xml");
            upgradeVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/uml#", "/vocab/rhapsody-vocabulary.xml");
            upgradeVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/sysml#", "/vocab/sysml-vocabulary.xml");
            upgradeVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/testing#", "/vocab/testing-vocabulary.xml");
            upgradeVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/updml1#", "/vocab/UPDM1_L1-vocabulary.xml");
            upgradeVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/UPDM2_MODAF#", "/vocab/UPDM2_MODAF-vocabulary.xml");
            upgradeVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/updm2#", "/vocab/UPDM2-vocabulary.xml");
            // The deletion runs last, so it happens only after all seven upgrades have succeeded.
            deleteVocab(vocabStore, "http://galbenia.net/ns/dm/rhapsody/updm20#");
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        monitor.worked();
    }

    /**
     * Removes only the metadata entry for uri; nothing here touches an entry stored under
     * VocabularyModelKey for the same URI.
     */
    private void deleteVocab(IKeyValueStore<VocabStoreId> vocabStore, String uri) throws KeyValueStoreException {
        String metadataKey = new VocabularyMetadataKey(uri).toString();
        vocabStore.forceDelete(metadataKey);
    }

    private void upgradeVocab(IKeyValueStore<VocabStoreId> vocabStore, String uri, String path) throws KeyValueStoreException, JSONException {
        // The model is parsed once and supplies both the metadata title and the serialized model
        // entry.
        Model vocabModel = ModelUtil.getLocalModel(path, uri);
        String metadataKey = new VocabularyMetadataKey(uri).toString();
        // the metadata is written whether or not it already exists
        try {
            // Because the write sits in finally, the stored title and path are refreshed on each
            // run, unlike Vocab602M1Handler, which keeps existing metadata.
            vocabStore.get(metadataKey);
        } catch (KeyNotFoundException e) {
        } finally {
            vocabStore.forceSet(metadataKey, new VocabularyMetadata(
                    ModelUtil.getVocabularyTitle(vocabModel, uri), path).toBytes());
        }
        // Written after the metadata, so a failure here leaves the new metadata next to the
        // previous model.
        vocabStore.forceSet(new VocabularyModelKey(uri).toString(), ModelUtil.serializeModel(vocabModel));
    }

    @Override
    public int getTotalWorkUnits() {
        // One unit, reported by the single monitor.worked() after all eight vocabulary operations.
        return 1;
    }

}
