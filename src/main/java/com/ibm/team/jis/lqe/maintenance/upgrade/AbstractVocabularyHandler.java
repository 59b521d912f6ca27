/*
 * Base for upgrade handlers that install or remove vocabularies in the vocabulary store.
 * upgradeVocab loads a local RDF model, adds a provider statement on its namespace resource,
 * writes metadata only when none is stored, and always rewrites the serialized model. deleteVocab
 * removes only the metadata entry. Subclasses supply doUpgrade and the work-unit count that
 * UpgradeTask sums into its monitor.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadata;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadataKey;
import com.ibm.team.jis.lqe.vocab.VocabularyModelKey;

import java.util.Properties;

import org.apache.wink.json4j.JSONException;

public abstract class AbstractVocabularyHandler implements IUpgradeHandler {

  protected void upgradeVocab(IKeyValueStore<VocabStoreId> vs, String namespace, String path)
      throws KeyValueStoreException, JSONException {
    Model m = ModelUtil.getLocalModel(path, namespace);
    // The added statement becomes part of the serialized model written below, so every stored copy
    // carries this provider marker.
    m.add(m.createResource(namespace),
        m.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"),
        Constants.LQE_VOCAB_PROVIDER);
    String metadataKey = new VocabularyMetadataKey(namespace).toString();
    // Existing metadata is left as it is, so a title or path stored earlier survives; store errors
    // other than a missing key propagate to the caller.
    try {
      vs.get(metadataKey);
    }
    catch (KeyNotFoundException e) {
      // its not there, so add it
      vs.forceSet(metadataKey,
          new VocabularyMetadata(ModelUtil.getVocabularyTitle(m, namespace), path).toBytes());
    }
    // always push the well known vocabs out again
    vs.forceSet(new VocabularyModelKey(namespace).toString(), ModelUtil.serializeModel(m));
  }

  protected void deleteVocab(IKeyValueStore<VocabStoreId> vs, String namespace)
      throws KeyValueStoreException {
    String metadataKey = new VocabularyMetadataKey(namespace).toString();
    // Only the metadata key is removed; the model entry stored under VocabularyModelKey stays in
    // the store.
    vs.forceDelete(metadataKey);
  }

  @Override
  public abstract void doUpgrade(Properties props, IUpgradeAccessor accessor, IMonitor monitor) throws UpgradeException;

  @Override
  public abstract int getTotalWorkUnits();

}
