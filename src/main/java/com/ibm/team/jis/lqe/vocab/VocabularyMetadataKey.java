package com.ibm.team.jis.lqe.vocab;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a vocabulary's metadata, made of the vocabulary's URI.
 */
public class VocabularyMetadataKey extends AbstractStorageKey {

	public static final String TYPE = "vocabularymetadata"; //$NON-NLS-1$

	private static final String PARAM_URL = "url"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_URL };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static VocabularyMetadataKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new VocabularyMetadataKey(StorageKeyFactory.getParamFromKey(key, PARAM_URL));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public VocabularyMetadataKey(String url) {
		super(TYPE, PARAMS, new String[] { url });
	}

	public String getUrl() {
		return getParam(PARAM_URL);
	}
}
