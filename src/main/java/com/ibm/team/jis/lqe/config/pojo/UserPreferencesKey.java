package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a user's preferences, made of the user id.
 */
public class UserPreferencesKey extends AbstractStorageKey {

	public static final String TYPE = "userpreferences"; //$NON-NLS-1$

	private static final String PARAM_USERID = "userid"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_USERID };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives); a user id
	 *         the stored key lacks is answered as null
	 */
	public static UserPreferencesKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new UserPreferencesKey(new String[] { StorageKeyFactory.getParamFromKey(key, PARAM_USERID) });
	}

	/**
	 * A key read from its storage form: a user id the stored key lacks is null.
	 */
	private UserPreferencesKey(String[] values) {
		super(TYPE, PARAMS, values, true);
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public UserPreferencesKey(String userId) {
		super(TYPE, PARAMS, new String[] { userId });
	}

	public String getUserId() {
		return getParam(PARAM_USERID);
	}
}
