/*
 * Builds access-context resource groups by reading every key-value pair stored under one fixed key
 * and parsing each value as a JSON object into an AccessContextRG. Each public query uses its
 * allowCached flag to choose between the store reader and the underlying store. It then narrows
 * the parsed groups in memory by parent id or ACL id. Nothing is kept between calls, so each query
 * re-reads and re-parses the full set, and the listener callbacks have nothing to refresh. Read
 * and parse failures surface as ResourceGroupProviderException.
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
 * Provides resource groups for access contexts from a kv store.
 * @see AccessContextRG
 *
 */
@SuppressWarnings("nls")
public class AccessContextRGProvider implements IResourceGroupProvider, IAccessContextListener {
	
	private static final Log log = LogFactory.getLog(AccessContextRGProvider.class);
	
	/**
	 * Taken from the reader at construction and used for the allowCached == false reads; the
	 * reader itself serves the cached ones.
	 */
	private final IKeyValueStore<CacheStoreId> kvStore;
	private final IKVStoreReader<CacheStoreId> kvStoreReader;
	
	/**
	 * A null reader is rejected before getKeyValueStore is called on it.
	 */
	public AccessContextRGProvider(IKVStoreReader<CacheStoreId> kvStoreReader) {
		if (kvStoreReader == null) {
			throw new IllegalArgumentException("kvStoreReader must not be null");
		}
		this.kvStore = kvStoreReader.getKeyValueStore();
		this.kvStoreReader = kvStoreReader;
	}

	/**
	 * Returns the access contexts whose parent id equals parentId, keyed by group id. The null
	 * check sits outside the try, so a null parentId throws IllegalArgumentException unwrapped,
	 * while read or parse failures arrive wrapped in ResourceGroupProviderException.
	 */
	public Map<String,IResourceGroup> getChildGroups(String parentId, boolean allowCached) throws ResourceGroupProviderException {
		if (parentId == null) {
			throw new IllegalArgumentException("parentId must not be null");
		}
		try {
			return getChildAccessContexts(parentId, allowCached);
		} catch (Exception e) {
			throw new ResourceGroupProviderException(e);
		}
	}

	@Override
	public Map<String,IResourceGroup> getResourceGroups(boolean allowCached) throws ResourceGroupProviderException {
		try {
			return getAccessContexts(allowCached);
		} catch (Exception e) {
			throw new ResourceGroupProviderException(e);
		}
	}
	
	/**
	 * There is no null check here, so a null aclId reaches aclAccessContextsFromKvps, which then
	 * keeps every parsed group; getAclGroups(null, true) returns the same set as
	 * getResourceGroups(true).
	 */
	public Map<String, IResourceGroup> getAclGroups(String aclId, boolean allowCached) throws ResourceGroupProviderException {
		try {
			return getAclAccessContexts(aclId, allowCached);
		} catch (Exception e) {
			throw new ResourceGroupProviderException(e);
		}
	}

	private Map<String,IResourceGroup> getAccessContexts(boolean allowCached) throws IOException {
		return allowCached ? getCachedAccessContexts() : getStoredAccessContexts();
	}
	
	private Map<String,IResourceGroup> getChildAccessContexts(String parentId, boolean allowCached) throws IOException {
		return allowCached ? 
				getCachedChildAccessContexts(parentId) : 
					getStoredChildAccessContexts(parentId);
	}
	
	private Map<String,IResourceGroup> getAclAccessContexts(String aclId, boolean allowCached) throws IOException {
		return allowCached ? 
				getCachedAclAccessContexts(aclId) : 
					getStoredAclAccessContexts(aclId);
	}

	private Map<String,IResourceGroup> getStoredAccessContexts() throws IOException {
		// Every lookup uses the same key built from "%", so all six readers fetch the same pairs
		// and differ only in the source and in the in-memory filter applied afterwards.
		return accessContextsFromKvps(kvStore.find(new AccessContextRGKey("%").toString(), null, null));
	}
	
	private Map<String,IResourceGroup> getStoredChildAccessContexts(String parentId) throws IOException {
		return childAccessContextsFromKvps(parentId, kvStore.find(new AccessContextRGKey("%").toString(), null, null));
	}
	
	private Map<String,IResourceGroup> getCachedAccessContexts() throws IOException {
		return accessContextsFromKvps(kvStoreReader.find(new AccessContextRGKey("%").toString()));
	}
	
	private Map<String,IResourceGroup> getCachedChildAccessContexts(String parentId) throws IOException {
		return childAccessContextsFromKvps(parentId, kvStoreReader.find(new AccessContextRGKey("%").toString()));
	}
	
	private Map<String,IResourceGroup> getStoredAclAccessContexts(String aclId) throws IOException {
		return aclAccessContextsFromKvps(aclId, kvStore.find(new AccessContextRGKey("%").toString(), null, null));
	}
	
	private Map<String,IResourceGroup> getCachedAclAccessContexts(String aclId) throws IOException {
		return aclAccessContextsFromKvps(aclId, kvStoreReader.find(new AccessContextRGKey("%").toString()));
	}
	
	/**
	 * Parses each value's bytes as JSON and keys the map by getGroupId, so when two pairs carry
	 * the same group id the later one in list order replaces the earlier. One malformed value
	 * aborts the whole read as an IOException rather than being skipped.
	 */
	private Map<String,IResourceGroup> accessContextsFromKvps(List<KeyValuePair> kvps) throws IOException {
		Map<String, IResourceGroup> accContexts = new HashMap<String,IResourceGroup>(kvps.size());
		for (KeyValuePair kvp : kvps) {
			try {
				AccessContextRG accContext = new AccessContextRG(new JSONObject(new ByteArrayInputStream(kvp.value)));
				accContexts.put(accContext.getGroupId(), accContext);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		return accContexts;
	}
	
	private Map<String,IResourceGroup> childAccessContextsFromKvps(String parentId, List<KeyValuePair> kvps) throws IOException {
		Map<String, IResourceGroup> accContexts = new HashMap<String,IResourceGroup>(kvps.size());
		for (KeyValuePair kvp : kvps) {
			try {
				AccessContextRG accContext = new AccessContextRG(new JSONObject(new ByteArrayInputStream(kvp.value)));
				// Example: with parentId "A", a group whose getParentId is "A" is kept, and one
				// whose parent is null or "B" is dropped; a null parentId would keep all groups,
				// though getChildGroups never passes one.
				if (parentId == null || parentId.equals(accContext.getParentId())) {
					accContexts.put(accContext.getGroupId(), accContext);
				}			
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		return accContexts;
	}
	
	private Map<String,IResourceGroup> aclAccessContextsFromKvps(String aclId, List<KeyValuePair> kvps) throws IOException {
		Map<String, IResourceGroup> accContexts = new HashMap<String,IResourceGroup>(kvps.size());
		for (KeyValuePair kvp : kvps) {
			try {
				AccessContextRG accContext = new AccessContextRG(new JSONObject(new ByteArrayInputStream(kvp.value)));
				// Matching uses equals on getAclId, so a group with a null ACL id is kept only
				// when aclId itself is null.
				if (aclId == null || aclId.equals(accContext.getAclId())) {
					accContexts.put(accContext.getGroupId(), accContext);
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		return accContexts;
	}

	/**
	 * The provider holds no groups of its own, so add, update and remove notifications need no
	 * action.
	 */
	@Override
	public void accessContextUpdated(IResourceGroup updated) {
		//No implementation required
	}

	@Override
	public void accessContextAdded(IResourceGroup added) {
		//No implementation required
	}

	@Override
	public void accessContextRemoved(IResourceGroup removed) {
		//No implementation required
	}

}
