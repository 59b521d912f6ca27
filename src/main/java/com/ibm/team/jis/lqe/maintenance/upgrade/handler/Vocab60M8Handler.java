/*
 * Refreshes three quality-management vocabularies in the vocabulary key-value store during an
 * upgrade. The first two only have their serialized models overwritten, and their metadata is left
 * alone. The third gets a metadata entry if none exists, followed by a model overwrite. Store and
 * JSON failures are wrapped in UpgradeException, and one work unit is reported at the end.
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

public class Vocab60M8Handler implements IUpgradeHandler {

	/**
	 * Each URI and path pair names one vocabulary. The URI builds its store keys and also serves
	 * as the model's identifier when loading from the path.
	 */
	private static final String OSLC_QM_VOCAB_URI = "http://open-services.net/ns/qm#"; //$NON-NLS-1$
	private static final String OSLC_QM_VOCAB_PATH = "/vocab/oslc-qm.xml"; //$NON-NLS-1$

	private static final String RQM_VOCAB_URI = "http://galbenia.net/ns/qm/rqm#"; //$NON-NLS-1$
	private static final String RQM_VOCAB_PATH = "/vocab/rqm-qm.xml"; //$NON-NLS-1$

	private static final String RQM_PROCESS_VOCAB_URI = "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/"; //$NON-NLS-1$
	private static final String RQM_PROCESS_VOCAB_PATH = "/vocab/rqm-process.xml"; //$NON-NLS-1$

	/*
	* (non-Javadoc)
	* @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor,
	* com.ibm.team.integration.lqe.lib.utils.task.IMonitor)
	*/
	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("Vocab60M8Handler.title")); //$NON-NLS-1$

		IKeyValueStore<VocabStoreId> vocabStore = provider.findStore(StoreIdFactory.Vocab);
		try {
			// For these two vocabularies only the model entry is replaced, and no metadata key is
			// read or written.
			vocabStore.forceSet(new VocabularyModelKey(OSLC_QM_VOCAB_URI).toString(), ModelUtil.serializeModel(ModelUtil.getLocalModel(OSLC_QM_VOCAB_PATH, OSLC_QM_VOCAB_URI)));
			vocabStore.forceSet(new VocabularyModelKey(RQM_VOCAB_URI).toString(), ModelUtil.serializeModel(ModelUtil.getLocalModel(RQM_VOCAB_PATH, RQM_VOCAB_URI)));

			// Loaded once and reused for both the metadata title and the stored model bytes.
			Model rqmProcessVocabModel = ModelUtil.getLocalModel(RQM_PROCESS_VOCAB_PATH, RQM_PROCESS_VOCAB_URI);
			String rqmProcessMetadataKey = new VocabularyMetadataKey(RQM_PROCESS_VOCAB_URI).toString();
			try {
				// Existence probe only; the returned value is ignored, so existing metadata is
				// preserved.
				vocabStore.get(rqmProcessMetadataKey);
			} catch (KeyNotFoundException e) {
				// Reached only when the metadata key is absent; the title comes from the loaded
				// model and the path is recorded alongside it.
				vocabStore.forceSet(rqmProcessMetadataKey,
						new VocabularyMetadata(ModelUtil.getVocabularyTitle(rqmProcessVocabModel, RQM_PROCESS_VOCAB_URI), RQM_PROCESS_VOCAB_PATH).toBytes());
			}

			// Overwritten whether or not metadata was just created.
			vocabStore.forceSet(new VocabularyModelKey(RQM_PROCESS_VOCAB_URI).toString(), ModelUtil.serializeModel(rqmProcessVocabModel));
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(e);
		} catch (JSONException e) {
			throw new UpgradeException(e);
		}

		// Reached only if all five store writes succeed, since any exception leaves before this
		// point.
		monitor.worked();
	}

	/*
	* (non-Javadoc)
	* @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
	*/
	@Override
	public int getTotalWorkUnits() {
		// Matches the single worked() call.
		return 1;
	}
}
