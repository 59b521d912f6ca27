package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a user's access token for a data source, made of the user id and the
 * data source's URL.
 */
public class AccessTokenKey extends AbstractStorageKey {

	public static final String TYPE = "accesstoken"; //$NON-NLS-1$

	private static final String PARAM_USERID = "userid"; //$NON-NLS-1$
	private static final String PARAM_URL = "url"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_USERID, PARAM_URL };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives); a part the
	 *         stored key lacks, such as the user id, is answered as null
	 */
	public static AccessTokenKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new AccessTokenKey(new String[] { StorageKeyFactory.getParamFromKey(key, PARAM_USERID),
				StorageKeyFactory.getParamFromKey(key, PARAM_URL) });
	}

	/**
	 * A key read from its storage form: a part the stored key lacks is null.
	 */
	private AccessTokenKey(String[] values) {
		super(TYPE, PARAMS, values, true);
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public AccessTokenKey(String userId, String url) {
		super(TYPE, PARAMS, new String[] { userId, url });
	}

	public String getUserId() {
		return getParam(PARAM_USERID);
	}
}
