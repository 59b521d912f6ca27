/*
 * Persists per-access-context sync progress, the last modification time and the last processed
 * user-group member version, in a key-value store. Each context has one entry, keyed by its URI
 * and context id, whose value is a UTF-8 JSON object holding both fields. Setters read that
 * object, change one field and write the whole object back, so the other field is kept. Getters
 * give null or -1 when the entry or field is missing or unreadable, logging a warning on failures
 * rather than throwing.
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
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.usergroup.VersionInfo;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SyncTaskStateKV implements ISyncTaskState {

    private static final String STORAGE_KEY_TYPE = "SYNCTASK";  //$NON-NLS-1$
    private static final String MODIFICATION_TIME_KEY = "modificationTime";  //$NON-NLS-1$
    private static final String USER_GROUP_MEMBERS_VERSION_KEY = "userGroupMemberVersion";  //$NON-NLS-1$
    private static final Log logger = LogFactory.getLog(SyncTaskStateKV.class);

    private final IKeyValueStore<AcsyncTaskStateStoreId> kvStore;

    public SyncTaskStateKV(IKeyValueStore<AcsyncTaskStateStoreId> kvStore) {
        this.kvStore = kvStore;
    }

    /**
     * A missing entry or field gives null quietly; any failure, including a stored value that is
     * not a Long, is logged as a warning and also gives null.
     */
    @Override
    public Long getContextModificationTime(AccessContext ac) {
        try {
            Object obj = getStoredValueForKey(ac, MODIFICATION_TIME_KEY);
            return (Long) obj;
        } catch (Exception e) {
            logger.warn(MessageFormat.format(Messages.getServerString("SyncTaskKVStore.warningFetchModTime"), new Object[] { ac //$NON-NLS-1$
                    .getUri() }), e);
        }
        return null;
    }

    @Override
    public void setContextModificationTime(AccessContext ac, long modificationTime) throws IOException {
        try {
            setStoredValueForKey(ac, MODIFICATION_TIME_KEY, modificationTime);
        } catch (JSONException e) {
            // JSON errors are wrapped so callers deal only with IOException; store errors
            // propagate directly.
            throw new IOException(e);
        }
    }

    /**
     * Accepts a stored number, or a string matching VersionInfo.VERSION_INFO_PATTERN whose first
     * capture group is parsed; anything else, a missing value or a failure gives -1.
     */
    @Override
    public long getUserGroupMemberVersion(AccessContext ac) {
        try {
            Object obj = getStoredValueForKey(ac, USER_GROUP_MEMBERS_VERSION_KEY);
            if (obj instanceof Number) {
                return ((Number) obj).longValue();
            } else if (obj instanceof String) {
                Matcher matcher = VersionInfo.VERSION_INFO_PATTERN.matcher((String)obj);
                if (matcher.matches()) {
                    return Long.valueOf(matcher.group(1));
                }
            }
        } catch (Exception e) {
            logger.warn(MessageFormat.format(Messages.getServerString("SyncTaskKVStore.warningFetchModTime"), new Object[] { ac //$NON-NLS-1$
                    .getUri() }), e);
        }
        return -1;
    }

    @Override
    public void setUserGroupMembersVersion(AccessContext ac, long version) throws IOException {
        try {
            setStoredValueForKey(ac, USER_GROUP_MEMBERS_VERSION_KEY, version);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
    
    /**
     * Unlike getStoredValueForKey, a missing entry surfaces as KeyNotFoundException so
     * setStoredValueForKey can start from an empty object.
     */
    private JSONObject getCurrentState(AccessContext ac) throws KeyValueStoreException, KeyNotFoundException, JSONException {
        KeyValuePair kvp = kvStore.get(getStorageKey(ac));
        JSONObject acState = new JSONObject(new ByteArrayInputStream(kvp.value));
        return acState;
    }
    /**
     * Returns null both when no entry exists for the context and when the entry lacks valueKey.
     */
    private Object getStoredValueForKey(AccessContext ac, String valueKey) throws KeyValueStoreException, JSONException {
        String key = getStorageKey(ac);
        try {
            KeyValuePair kvp = kvStore.get(key);
            JSONObject acState = new JSONObject(new ByteArrayInputStream(kvp.value));
            if (acState.containsKey(valueKey)) {
                return acState.get(valueKey);
            }
        } catch (KeyNotFoundException e) {
            // key not found, return null
        }
        return null;
    }

    /**
     * Read-modify-write that keeps the other fields of the stored object; forceAdd writes the
     * entry whether or not one existed.
     */
    private void setStoredValueForKey(AccessContext ac, String valueKey, Object value) throws KeyValueStoreException, JSONException, UnsupportedEncodingException {
        JSONObject state = null;
        try {
            // get the currently stored state first
            state = getCurrentState(ac);
        } catch (KeyNotFoundException e) {
            state = new JSONObject();
        }
        state.put(valueKey, value);
        // now write the state back to the store
        kvStore.forceAdd(getStorageKey(ac), state.toString().getBytes("UTF-8")); //$NON-NLS-1$
    }

    /**
     * A LinkedHashMap keeps acUrl before acContextId, so the parameters reach the key factory in a
     * fixed order.
     */
    static String getStorageKey(AccessContext ac) {
        LinkedHashMap<String, String> keyParams = new LinkedHashMap<String, String>();
        keyParams.put("acUrl", ac.getUri());  //$NON-NLS-1$
        keyParams.put("acContextId", ac.getContextId());  //$NON-NLS-1$

        return StorageKeyFactory.createStorageKey(STORAGE_KEY_TYPE, keyParams);
    }

}
