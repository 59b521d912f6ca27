package com.ibm.team.integration.lqe.lib.resourcegroups;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

/**
 * The storage key of the permissions of a resource group, made of the group's id (the record
 * type and parameter name that RGConstants gives for permissions kept in the key-value store).
 */
public class RGPKey extends AbstractStorageKey {

	public static final String TYPE = "resource_group_permissions"; //$NON-NLS-1$

	private static final String PARAM_GROUPID = "resource_group_id"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_GROUPID };

	/**
	 * The pattern that matches the keys of the permissions of all resource groups.
	 */
	public static final RGPKey FIND_ALL_KEY_LIKE = new RGPKey("%"); //$NON-NLS-1$

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static RGPKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new RGPKey(StorageKeyFactory.getParamFromKey(key, PARAM_GROUPID));
	}

	/**
	 * All parts must be non-null; "%" in a part gives a pattern that matches the keys of any value there.
	 */
	public RGPKey(String groupId) {
		super(TYPE, PARAMS, new String[] { groupId });
	}

	public String getGroupId() {
		return getParam(PARAM_GROUPID);
	}
}
