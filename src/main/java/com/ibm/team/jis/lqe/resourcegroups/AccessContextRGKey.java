/*
 * Builds and parses the storage key for one access-context resource group. toString passes acUrl
 * as the only parameter of a key of type "accesscontext" to StorageKeyFactory, fromKey reads that
 * parameter back, and equality and hashing depend on acUrl alone.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;

/**
 * Defines the base key to identify a resource group on an access context list
 * 
 */
public class AccessContextRGKey {

	public static final String TYPE = "accesscontext"; //$NON-NLS-1$
	private final String acUrl;

	/**
	 * Rejects a null key. The value taken from the acUrl parameter then goes through the
	 * constructor, which throws if it is null.
	 */
	public static AccessContextRGKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new AccessContextRGKey(StorageKeyFactory.getParamFromKey(key, "acUrl")); //$NON-NLS-1$
	}

	public AccessContextRGKey(String acUrl) {
		super();
		if (acUrl == null) {
			throw new IllegalArgumentException("acUrl must not be null"); //$NON-NLS-1$
		}
		this.acUrl = acUrl;
	}
	
	public String getAccessContextUrl() {
		return acUrl;
	}

	@Override
	public String toString() {
		// This is the key shape the fetcher writes with add or forceSet and deletes with
		// forceDelete, so changing it also changes which stored entries the provider finds.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("acUrl", this.acUrl); //$NON-NLS-1$
		return StorageKeyFactory.createStorageKey(TYPE, params);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((acUrl == null) ? 0 : acUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccessContextRGKey other = (AccessContextRGKey) obj;
		if (acUrl == null) {
			if (other.acUrl != null)
				return false;
		} else if (!acUrl.equals(other.acUrl))
			return false;
		return true;
	}
}
