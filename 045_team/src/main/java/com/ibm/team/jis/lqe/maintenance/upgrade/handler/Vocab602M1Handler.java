/*
 * Loads two vocabularies from local resource files into the vocabulary store. A metadata entry is
 * created only when none exists, while the serialized model is replaced on each run. doUpgrade
 * calls upgradeVocab once per vocabulary, and a store or JSON failure becomes an UpgradeException;
 * if the second vocabulary fails, the first one's entries stay written.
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

public class Vocab602M1Handler implements IUpgradeHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties, 
            IUpgradeAccessor provider, IMonitor monitor)
            throws UpgradeException {
        monitor.setTitle(Messages.getServerString("Vocab602M1Handler.title")); // $NON-NLS-1$
        // The store is obtained from the accessor rather than built from a table name.
        IKeyValueStore<VocabStoreId> vocabStore= provider.findStore(StoreIdFactory.Vocab);
        try {
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml");
            upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm/labmanagement#", "/vocab/rqm-lm.xml");
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        }
        monitor.worked();
        
    }
    
    /**
     * Parses the model from the resource at path with uri as its namespace. An existing metadata
     * entry is kept untouched; only when it is absent is one written, holding the model's title
     * and the path.
     */
    private void upgradeVocab(IKeyValueStore<VocabStoreId> vocabStore, String uri, String path) throws KeyValueStoreException, JSONException {
        Model vocabModel = ModelUtil.getLocalModel(path, uri);
            String metadataKey = new VocabularyMetadataKey(uri).toString();
            try {
                vocabStore.get(metadataKey);
            } catch (KeyNotFoundException e) {
                vocabStore.forceSet(metadataKey, new VocabularyMetadata(
                        ModelUtil.getVocabularyTitle(vocabModel, uri), path).toBytes());
            }
            // Overwritten on every run, so running again replaces the stored model with the one
            // from the resource file.
            vocabStore.forceSet(new VocabularyModelKey(uri).toString(), ModelUtil.serializeModel(vocabModel));
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }



}
