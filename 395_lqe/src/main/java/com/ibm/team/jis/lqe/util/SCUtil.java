package com.ibm.team.jis.lqe.util;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Looks up key-value stores and readers that startup registered as servlet context attributes,
 * keyed by store id.
 */
public class SCUtil {

    /**
     * Gets the store for a given type and store id.
     * The storeId (or just the type) must have been configured as a
     * store during application startup. 
     */
    @SuppressWarnings({ "unchecked" })
    public static <S extends IKeyValueStoreId> IKeyValueStore<S> lookupStoreByName(ServletContext sc, S storeId) {

		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null");
		}
    	
    	// A null id returns null, as do an unknown id and a missing map, so callers must check the
    	// result.
    	if (storeId == null) {
    		return null;
    	}
    	
		// This cast is unchecked, so a wrong S fails only where the store is used.
		final Map<IKeyValueStoreId, IKeyValueStore<S>> configs = (Map<IKeyValueStoreId, IKeyValueStore<S>>)
				sc.getAttribute("lqe.kv.stores");
		if ((configs != null) && configs.containsKey(storeId)) {
			return configs.get(storeId);
		}
		return null;
    }

	/**
	 * Gets the KVStore reader for a given type and store id.
	 * The storeId (or just the type) must have been configured as a
	 * reader during application startup. 
	 */
	@SuppressWarnings({ "unchecked" })
	public static <S extends IKeyValueStoreId> IKVStoreReader<S> lookupReaderByName(ServletContext sc, S storeId) {

		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null");
		}

		if (storeId == null) {
			return null;
		}
		
		final Map<IKeyValueStoreId, IKVStoreReader<S>> configs = (Map<IKeyValueStoreId, IKVStoreReader<S>>)
				sc.getAttribute("lqe.kv.readers");
		if ((configs != null) && configs.containsKey(storeId)) {
			return configs.get(storeId);
		}
		
		return null;
	}
}
