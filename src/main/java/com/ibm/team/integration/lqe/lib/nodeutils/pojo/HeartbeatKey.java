package com.ibm.team.integration.lqe.lib.nodeutils.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;

/**
 * The storage key of a node's heartbeat, made of the node id.
 */
public class HeartbeatKey extends AbstractStorageKey {

	public static final String TYPE = "heartbeat"; //$NON-NLS-1$

	private static final String PARAM_NODEID = "nodeId"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_NODEID };

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public HeartbeatKey(String nodeId) {
		super(TYPE, PARAMS, new String[] { nodeId });
	}
}
