/*
 * Persists per-access-context sync state as one JSON object in a key-value store: the last seen
 * modification time and the user group member version string. Each setter reads the stored object,
 * puts one field and writes the whole object back, so the other field is kept. Getters return null
 * when the entry or field is missing or when reading fails, logging a warning on failure.
 */
package com.ibm.team.jis.lqe.acsync;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.acsync.ISyncTaskState;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContext;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.AcsyncTaskStateStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SyncTaskStateKV implements ISyncTaskState {

	/**
	 * Type part of every storage key; together with the context URI and context id it picks one
	 * entry.
	 */
	private static final String STORAGE_KEY_TYPE = "SYNCTASK"; //$NON-NLS-1$
	private static final String MODIFICATION_TIME_KEY = "modificationTime"; //$NON-NLS-1$
	private static final String USER_GROUP_MEMBERS_VERSION_KEY = "userGroupMemberVersion"; //$NON-NLS-1$
	private static final Log logger = LogFactory.getLog(SyncTaskStateKV.class);
	
	private final IKeyValueStore<AcsyncTaskStateStoreId> kvStore;
	
	public SyncTaskStateKV(IKeyValueStore<AcsyncTaskStateStoreId> kvStore) {
		this.kvStore = kvStore;
	}
	
	@Override
	public Long getContextModificationTime(AccessContext ac) {
		try {
			Object obj = getStoredValueForKey(ac, MODIFICATION_TIME_KEY);
			// Null when nothing was stored; a stored value of another type throws here and is
			// caught below, also giving null.
			return (Long)obj;
		} catch (Exception e) {
			logger.warn(MessageFormat.format(Messages.getServerString("SyncTaskKVStore.warningFetchModTime"), new Object[] {ac.getUri()}), e); //$NON-NLS-1$
			return null;
		}		
	}

	@Override
	public void setContextModificationTime(AccessContext ac, long modificationTime) throws IOException {
		try {
			setStoredValueForKey(ac, MODIFICATION_TIME_KEY, modificationTime);
		} catch (JSONException e) {
			// Only JSON errors are wrapped; store and encoding errors propagate as they are.
			throw new IOException(e);
		}
	}

	@Override
	public String getUserGroupMemberVersion(AccessContext ac) {
		try {
			Object obj = getStoredValueForKey(ac, USER_GROUP_MEMBERS_VERSION_KEY);
			return (String)obj;
		} catch (Exception e) {
			logger.warn(MessageFormat.format(Messages.getServerString("SyncTaskKVStore.warningFetchModTime"), new Object[] {ac.getUri()}), e); //$NON-NLS-1$
			return null;
		}		
	}

	@Override
	public void setUserGroupMembersVersion(AccessContext ac, String versionString) throws IOException {
		try {
			setStoredValueForKey(ac, USER_GROUP_MEMBERS_VERSION_KEY, versionString);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		
	}

	/**
	 * Unlike the getter helper, a missing key propagates as KeyNotFoundException so the setter can
	 * start a fresh object.
	 */
	private JSONObject getCurrentState(AccessContext ac) throws KeyValueStoreException, KeyNotFoundException, JSONException {
		final KeyValuePair kvp = kvStore.get(getStorageKey(ac));
		JSONObject acState = new JSONObject(new ByteArrayInputStream(kvp.value));
		return acState;
	}
	
	private Object getStoredValueForKey(AccessContext ac, String valueKey) throws KeyValueStoreException, JSONException {
		final String key = getStorageKey(ac);
		try {
			final KeyValuePair kvp = kvStore.get(key);
			JSONObject acState = new JSONObject(new ByteArrayInputStream(kvp.value));
			// A missing field, like a missing entry below, yields null rather than an error.
			if (!acState.containsKey(valueKey)) {
				return null;
			} else {
				return acState.get(valueKey);
			}
		} catch (KeyNotFoundException e) {
			return null;
		}
	}
	
	private void setStoredValueForKey(AccessContext ac, String valueKey, Object value) throws KeyValueStoreException , JSONException, UnsupportedEncodingException {
		JSONObject state = null;
		try {
			state = getCurrentState(ac);
		} catch (KeyNotFoundException e) {
			state = new JSONObject();
		}
		state.put(valueKey, value);
		// Writes the whole merged object, UTF-8 encoded, under the same key, so both fields travel
		// together.
		kvStore.forceAdd(getStorageKey(ac), state.toString().getBytes("UTF-8")); //$NON-NLS-1$
	}
	
	private static String getStorageKey(AccessContext ac) {
		// Insertion order is kept so the URI and context id always reach the key factory in the
		// same order.
		LinkedHashMap<String, String> keyParams = new LinkedHashMap<String, String>();
		keyParams.put("acUrl", ac.getUri()); //$NON-NLS-1$
		keyParams.put("acContextId", ac.getContextId()); //$NON-NLS-1$
		return StorageKeyFactory.createStorageKey(STORAGE_KEY_TYPE, keyParams);
	}
}
