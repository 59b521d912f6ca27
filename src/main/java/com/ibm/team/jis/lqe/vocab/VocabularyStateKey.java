package com.ibm.team.jis.lqe.vocab;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of the vocabulary state of a node, made of the node id.
 */
public class VocabularyStateKey extends AbstractStorageKey {

	public static final String TYPE = "vocabularystate"; //$NON-NLS-1$

	private static final String PARAM_NODEID = "nodeId"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_NODEID };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static VocabularyStateKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new VocabularyStateKey(StorageKeyFactory.getParamFromKey(key, PARAM_NODEID));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public VocabularyStateKey(String nodeId) {
		super(TYPE, PARAMS, new String[] { nodeId });
	}

	public String getNodeId() {
		return getParam(PARAM_NODEID);
	}
}
