package com.ibm.team.jis.lqe.vocab;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;

/**
 * The storage key of the vocabulary state of a node, made of the node id.
 */
public class VocabularyStateKey extends AbstractStorageKey {

	public static final String TYPE = "vocabularystate"; //$NON-NLS-1$

	private static final String PARAM_NODEID = "nodeId"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_NODEID };

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public VocabularyStateKey(String nodeId) {
		super(TYPE, PARAMS, new String[] { nodeId });
	}
}
