package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;

/**
 * The storage key of a blocked query, made of the hash of the query text.
 */
public class BlockedQueryKey extends AbstractStorageKey {

	public static final String TYPE = "blockedquery"; //$NON-NLS-1$

	private static final String PARAM_HASH = "hash"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_HASH };

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public BlockedQueryKey(String hash) {
		super(TYPE, PARAMS, new String[] { hash });
	}
}
