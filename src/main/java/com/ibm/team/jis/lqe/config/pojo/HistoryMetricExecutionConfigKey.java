package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a history metric execution's configuration, made of its id.
 */
public class HistoryMetricExecutionConfigKey extends AbstractStorageKey {

	public static final String TYPE = "historymetricexecutionconfig"; //$NON-NLS-1$

	private static final String PARAM_ID = "id"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_ID };

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static HistoryMetricExecutionConfigKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new HistoryMetricExecutionConfigKey(StorageKeyFactory.getParamFromKey(key, PARAM_ID));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public HistoryMetricExecutionConfigKey(String id) {
		super(TYPE, PARAMS, new String[] { id });
	}

	public String getId() {
		return getParam(PARAM_ID);
	}
}
