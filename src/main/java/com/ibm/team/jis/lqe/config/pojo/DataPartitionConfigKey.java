package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of a data partition's configuration, made of the partition's name. The program
 * keeps three partitions of its own: the default one that queries run on, the one of the resource
 * shapes and the one of the history metrics.
 */
public class DataPartitionConfigKey extends AbstractStorageKey {

	public static final String TYPE = "datapartitionconfig"; //$NON-NLS-1$

	private static final String PARAM_NAME = "name"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_NAME };

	/**
	 * The key of the default partition.
	 */
	public static final DataPartitionConfigKey DEFAULT_KEY = new DataPartitionConfigKey("default"); //$NON-NLS-1$

	/**
	 * The key of the partition of the resource shapes.
	 */
	public static final DataPartitionConfigKey SHAPE_KEY = new DataPartitionConfigKey("shapes"); //$NON-NLS-1$

	/**
	 * The key of the partition of the history metrics.
	 */
	public static final DataPartitionConfigKey HISTORY_KEY = new DataPartitionConfigKey("history"); //$NON-NLS-1$

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static DataPartitionConfigKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new DataPartitionConfigKey(StorageKeyFactory.getParamFromKey(key, PARAM_NAME));
	}

	/**
	 * A name of "%" gives the pattern that matches the keys of all partitions.
	 */
	public DataPartitionConfigKey(String name) {
		super(TYPE, PARAMS, new String[] { name });
	}

	public String getName() {
		return getParam(PARAM_NAME);
	}
}
