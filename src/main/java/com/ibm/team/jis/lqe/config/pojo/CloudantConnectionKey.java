package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;

/**
 * The storage key of a connection to a document database that history metrics are sent to,
 * made of the connection's id.
 */
public class CloudantConnectionKey extends AbstractStorageKey {

	public static final String TYPE = "documentdbconnection"; //$NON-NLS-1$

	private static final String PARAM_ID = "id"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_ID };

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public CloudantConnectionKey(String id) {
		super(TYPE, PARAMS, new String[] { id });
	}
}
