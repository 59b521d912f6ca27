/*
 * Reads access-context resource groups from the cache key-value store and decodes each stored JSON
 * value into an AccessContextRG. Both public lookups go through one decoder: getResourceGroups
 * keeps every group, while getChildGroups keeps only groups whose parent id matches. Any failure
 * comes back as a ResourceGroupProviderException. The fetcher in this document writes these
 * entries and calls getResourceGroups(false) to compare them with freshly fetched groups.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.AccessContextRG;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupProviderException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Read-only Access Context Resource Group Provider
 * 
 */
public class AccessContextRGProvider implements IResourceGroupProvider {

	private static final Log log = LogFactory.getLog(AccessContextRGProvider.class);

	private final IKeyValueStore<CacheStoreId> kvStore;
	private final IKVStoreReader<CacheStoreId> kvStoreReader;

	public AccessContextRGProvider(IKVStoreReader<CacheStoreId> kvStoreReader) {
		super();
		if (kvStoreReader == null) {
			throw new IllegalArgumentException("kvStoreReader must not be null"); //$NON-NLS-1$
		}
		// The store comes from the reader, so the direct path and the reader path both go to the
		// store that the reader exposes.
		this.kvStore = kvStoreReader.getKeyValueStore();
		this.kvStoreReader = kvStoreReader;
	}
	
	/********************************************************************
	 * IResourceGroupProvider										   *
	 ********************************************************************/
	
	public Map<String, IResourceGroup> getChildGroups(String parentId, boolean allowCached) throws ResourceGroupProviderException {
		if (parentId == null) {
			throw new IllegalArgumentException("parentId must not be null"); //$NON-NLS-1$
		}
		try {
			// IOException from a value that cannot be decoded is also wrapped here, so callers see
			// only ResourceGroupProviderException.
			return getAccessContexts(parentId, allowCached);
		} catch (Exception e) {
			throw new ResourceGroupProviderException(e);
		}
	}
	
	@Override
	public Map<String, IResourceGroup> getResourceGroups(boolean allowCached) throws ResourceGroupProviderException {
		try {
			return getAccessContexts(null, allowCached);
		} catch (Exception e) {
			throw new ResourceGroupProviderException(e);
		}
	}
	
	/********************************************************************
	 * Internal Access Context Store                                    *
	 ********************************************************************/
	
	
	private Map<String, IResourceGroup> getAccessContexts(String parentId, boolean allowCached) throws IOException {
		// With allowCached true the lookup goes through kvStoreReader.find. With false it queries
		// kvStore.find directly, which is the path the fetcher uses for its diff.
		return allowCached ? getCachedAccessContexts(parentId) : getStoredAccessContexts(parentId);
	}

	private Map<String, IResourceGroup> getStoredAccessContexts(String parentId) throws IOException {
		// The lookup key is built with "%" as its acUrl and passed to find together with two
		// nulls. The pairs it returns are then decoded and filtered.
		return accessContextsFromKvps(parentId, kvStore.find(new AccessContextRGKey("%").toString(), null, null)); //$NON-NLS-1$
	}

	private Map<String, IResourceGroup> getCachedAccessContexts(String parentId) throws IOException {
		return accessContextsFromKvps(parentId, kvStoreReader.find(new AccessContextRGKey("%").toString())); //$NON-NLS-1$
	}

	private Map<String, IResourceGroup> accessContextsFromKvps(String parentId, List<KeyValuePair> kvps) throws IOException {
		// A null parentId keeps every entry. For example, with parentId "p" and stored groups
		// whose parents are "p" and "q", only the first is returned. If two values share a group
		// id, the later one replaces the earlier. A single value that does not parse aborts the
		// whole lookup as IOException instead of being skipped.
		Map<String, IResourceGroup> accContexts = new HashMap<String, IResourceGroup>(kvps.size());
		for (KeyValuePair kvp : kvps) {
			try {
				AccessContextRG accContext = new AccessContextRG(new JSONObject(new ByteArrayInputStream(kvp.value)));
				if (parentId == null || parentId.equals(accContext.getParentId())) {
					accContexts.put(accContext.getGroupId(), accContext);
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		return accContexts;
	}
}
