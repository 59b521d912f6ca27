/*
 * Refreshes one built-in vocabulary in the vocabulary key-value store from a classpath resource.
 * upgradeVocab loads the model, writes a metadata entry (title and resource path) only when none
 * exists for the URI, and always overwrites the stored serialized model. Store and JSON errors are
 * wrapped in UpgradeException and skip the single worked() call.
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
 * Vocab601M2Handler - Upgrade handler to upgrade vocabularies.
 * 
 */
public class Vocab601M2Handler implements IUpgradeHandler {

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor, com.ibm.team.integration.lqe.lib.utils.task.IMonitor)
	 */
	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("Vocab601M2Handler.title")); //$NON-NLS-1$
		// The store comes from the accessor rather than being built over a table here.
		IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
		
		// upgrade out of box vocabularies
		try {
			// The vocabulary URI and the classpath resource it is loaded from are passed as a
			// pair; the URI also names the metadata and model keys.
			upgradeVocab(vocabStore, "http://galbenia.net/ns/qm/rqm#", "/vocab/rqm-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(e);
		} catch (JSONException e) {
			throw new UpgradeException(e);
		}
		monitor.worked();
	}
	
	/**
	 * The model is loaded first because both the metadata title and the serialized model entry are
	 * derived from it.
	 */
	private void upgradeVocab(IKeyValueStore<VocabStoreId> vocabStore, String uri, String path) throws KeyValueStoreException, JSONException {
		Model vocabModel = ModelUtil.getLocalModel(path, uri);
		
		String metadataKey = new VocabularyMetadataKey(uri).toString();
		try {
			// The value is discarded; get serves only as an existence check, with
			// KeyNotFoundException signalling absence.
			vocabStore.get(metadataKey); // check if exists
		} catch (KeyNotFoundException e) {
			// Metadata is created only when missing, so an existing metadata entry is kept as it
			// is.
			vocabStore.forceSet(metadataKey, new VocabularyMetadata(ModelUtil.getVocabularyTitle(vocabModel, uri), path).toBytes());
		}
		// The serialized model is overwritten unconditionally, whether or not metadata already
		// existed.
		vocabStore.forceSet(new VocabularyModelKey(uri).toString(), ModelUtil.serializeModel(vocabModel));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
	 */
	@Override
	public int getTotalWorkUnits() {
		// One work unit, matching the single monitor.worked() call.
		return 1;
	}

}
