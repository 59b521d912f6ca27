package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a member (resource) error of a data source on a node: the node, the data
 * source's URL, the kind of error ("error", "skipped", "patch") and the member's URL.
 */
public class MemberErrorKey extends AbstractStorageKey {

	public static final String TYPE = "membererror"; //$NON-NLS-1$

	private static final String PARAM_NODEID = "nodeId"; //$NON-NLS-1$
	private static final String PARAM_TRSURL = "trsUrl"; //$NON-NLS-1$
	private static final String PARAM_ERRORTYPE = "errorType"; //$NON-NLS-1$
	private static final String PARAM_RESOURCEURL = "resourceUrl"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_NODEID, PARAM_TRSURL, PARAM_ERRORTYPE, PARAM_RESOURCEURL };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static MemberErrorKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new MemberErrorKey(StorageKeyFactory.getParamFromKey(key, PARAM_NODEID),
				StorageKeyFactory.getParamFromKey(key, PARAM_TRSURL),
				StorageKeyFactory.getParamFromKey(key, PARAM_ERRORTYPE),
				StorageKeyFactory.getParamFromKey(key, PARAM_RESOURCEURL));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public MemberErrorKey(String nodeId, String trsUrl, String type, String resourceUrl) {
		super(TYPE, PARAMS, new String[] { nodeId, trsUrl, type, resourceUrl });
	}

	public String getType() {
		return getParam(PARAM_ERRORTYPE);
	}

	public String getResourceUrl() {
		return getParam(PARAM_RESOURCEURL);
	}
}
