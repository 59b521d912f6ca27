package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a node's compaction state, made of the node id.
 */
public class CompactionStateKey extends AbstractStorageKey {

	public static final String TYPE = "compactionstate"; //$NON-NLS-1$

	private static final String PARAM_NODEID = "nodeId"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_NODEID };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static CompactionStateKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new CompactionStateKey(StorageKeyFactory.getParamFromKey(key, PARAM_NODEID));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public CompactionStateKey(String nodeId) {
		super(TYPE, PARAMS, new String[] { nodeId });
	}

	public String getNodeId() {
		return getParam(PARAM_NODEID);
	}
}
