/*
 * Refreshes five process vocabularies in the vocabulary key-value store during an upgrade. For
 * each one, upgradeVocab loads a model from a local resource path, writes a metadata entry only if
 * none exists under the vocabulary's metadata key, and then overwrites the stored model
 * unconditionally. doUpgrade fetches the store once and passes it to every call. Store and JSON
 * failures are wrapped in UpgradeException.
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

public class Vocab60M11Handler implements IUpgradeHandler {

	/*
	* (non-Javadoc)
	* @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor,
	* com.ibm.team.integration.lqe.lib.utils.task.IMonitor)
	*/
	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("Vocab60M11Handler.title")); //$NON-NLS-1$
		
		// The store is looked up once and shared by all five upgradeVocab calls below.
		IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
		try {
			// Calls run in sequence, so a failure stops the later vocabularies while the earlier
			// ones stay written.
			upgradeVocab(vocabStore, "http://galbenia.net/ns/process#", "/vocab/process-vocabulary.ttl"); //$NON-NLS-1$ //$NON-NLS-2$
			upgradeVocab(vocabStore, "http://galbenia.net/ns/process/shapes/Iteration", "/vocab/iteration-shape.ttl");   //$NON-NLS-1$//$NON-NLS-2$
			upgradeVocab(vocabStore, "http://galbenia.net/ns/process/shapes/ProjectArea","/vocab/project-area-shape.ttl");  //$NON-NLS-1$//$NON-NLS-2$
			upgradeVocab(vocabStore, "http://galbenia.net/ns/process/shapes/TeamArea", "/vocab/team-area-shape.ttl"); //$NON-NLS-1$ //$NON-NLS-2$
			upgradeVocab(vocabStore, "http://galbenia.net/ns/process/shapes/Timeline", "/vocab/timeline-shape.ttl");  //$NON-NLS-1$//$NON-NLS-2$
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(e);
		} catch (JSONException e) {
			throw new UpgradeException(e);
		}
		
		// Progress is reported only after all five vocabularies succeed, which matches the single
		// unit from getTotalWorkUnits.
		monitor.worked();
	}

	/**
	 * Loads the model first, so its title can feed new metadata and its serialized form becomes
	 * the stored model value.
	 */
	private void upgradeVocab(IKeyValueStore<VocabStoreId> vocabStore, String uri, String path) throws KeyValueStoreException, JSONException {
		Model vocabModel = ModelUtil.getLocalModel(path, uri);
		String metadataKey = new VocabularyMetadataKey(uri).toString();
		try {
			// The value is discarded; the get only tests existence, so metadata already in the
			// store, including a changed title or path, is kept.
			vocabStore.get(metadataKey);
		} catch (KeyNotFoundException e) {
			// Metadata pairs the title read from the model for this URI with the resource path it
			// was loaded from.
			vocabStore.forceSet(metadataKey, new VocabularyMetadata(ModelUtil.getVocabularyTitle(vocabModel, uri), path).toBytes());
		}

		// Written on every run, so re-running the handler replaces the model with the bundled copy
		// each time.
		vocabStore.forceSet(new VocabularyModelKey(uri).toString(), ModelUtil.serializeModel(vocabModel));
	}

	/*
	* (non-Javadoc)
	* @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
	*/
	@Override
	public int getTotalWorkUnits() {
		// One unit, consumed by the single monitor.worked() call in doUpgrade.
		return 1;
	}

}
