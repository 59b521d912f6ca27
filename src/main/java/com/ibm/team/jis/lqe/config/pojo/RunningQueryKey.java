package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.util.Constants;

/**
 * The storage key of a query running on a node, made of the node id and the query's id.
 */
public class RunningQueryKey extends AbstractStorageKey {

	public static final String TYPE = "runningquery"; //$NON-NLS-1$

	private static final String PARAM_NODEID = "nodeId"; //$NON-NLS-1$
	private static final String PARAM_QUERYHASH = Constants.KEY_ATTR_RUNNING_QUERY_ID;

	private static final String[] PARAMS = { PARAM_NODEID, PARAM_QUERYHASH };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static RunningQueryKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new RunningQueryKey(StorageKeyFactory.getParamFromKey(key, PARAM_NODEID),
				StorageKeyFactory.getParamFromKey(key, PARAM_QUERYHASH));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public RunningQueryKey(String nodeId, String queryHash) {
		super(TYPE, PARAMS, new String[] { nodeId, queryHash });
	}

	public String getNodeId() {
		return getParam(PARAM_NODEID);
	}

	public String getQueryHash() {
		return getParam(PARAM_QUERYHASH);
	}
}
