package com.ibm.team.jis.lqe.vocab;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a vocabulary's model, made of the vocabulary's URI.
 */
public class VocabularyModelKey extends AbstractStorageKey {

	public static final String TYPE = "vocabularymodel"; //$NON-NLS-1$

	private static final String PARAM_URL = "url"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_URL };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static VocabularyModelKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new VocabularyModelKey(StorageKeyFactory.getParamFromKey(key, PARAM_URL));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public VocabularyModelKey(String url) {
		super(TYPE, PARAMS, new String[] { url });
	}

	public String getUrl() {
		return getParam(PARAM_URL);
	}
}
