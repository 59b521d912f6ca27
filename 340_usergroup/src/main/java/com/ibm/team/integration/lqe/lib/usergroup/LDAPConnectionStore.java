/*
 * Stores LDAP connection resources and one primary-connection marker in a key-value config store,
 * converting between stored JSON bytes and connection objects. Each connection is stored under a
 * key built from its resource id. Reads attach the entry's version and timestamp, so that later
 * updates and deletes can pass the version back for an optimistic check. The primary marker
 * carries the chosen connection id inside its key, with an empty value. Store and JSON exceptions
 * are turned into UserGroupException subtypes. Add, update and remove are synchronized on the
 * instance: add and update re-read the saved entry, and remove clears the primary marker if it
 * pointed at the removed id.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LDAPConnectionStore implements ILDAPConnectionStore {
    private static final Log logger = LogFactory.getLog(ILDAPConnectionStore.class);

    /**
     * This is the only state besides the logger, and the instance keeps no cache, so every read
     * goes to the store.
     */
    private final IKeyValueStore<ConfigStoreId> kvStore;

    public LDAPConnectionStore(IKeyValueStore<ConfigStoreId> kvStore) {
        this.kvStore = kvStore;
    }

    @Override
    public RestSet<ILDAPConnection> getAllConnections() throws UserGroupException.UserGroupStorageException {
        try {
            // The query pattern is the LDAP_CONNECTION type name plus a trailing %, the same form
            // that setPrimaryConnection passes to deleteAll for its own key type.
            List<KeyValuePair> connData = kvStore.find(StorageKey.KeyType.LDAP_CONNECTION + "%",
                    null, null);
            Set<ILDAPConnection> conns = new HashSet<>();
            for (KeyValuePair kvp : connData) {
                // Values are the JSON bytes written by conn.toJsonBytes() in add and update, and
                // one unparsable entry aborts the whole listing with LDAP_CONNECTION_JSON_ERROR.
                JSONObject jsonConn = new JSONObject(new ByteArrayInputStream(kvp.value));
                // Version and timestamp live in the store entry, not in the JSON that toJson
                // writes, so they are attached after restoring.
                VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
                ILDAPConnection conn = LDAPConnection.restoreExisting(jsonConn);
                conn.setVersionInfo(vInfo);
                conns.add(conn);
            }
            // Results are gathered in a HashSet, so their order does not follow the store's order.
            return new RestSet<>(conns, null);
        } catch (JSONException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR);
        } catch (KeyValueStoreException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    @Override
    public ILDAPConnection getConnectionById(final String connId)
            throws UserGroupException.UserGroupStorageException,
            UserGroupException.UserGroupResourceNotFoundException {
        try {
            StorageKey key = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, connId);
            // A missing id makes get throw KeyNotFoundException, which is reported as
            // UserGroupResourceNotFoundException naming connId.
            KeyValuePair kvp = this.kvStore.get(key.toString());
            JSONObject jsonConn = new JSONObject(new ByteArrayInputStream(kvp.value));
            VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
            ILDAPConnection conn = LDAPConnection.restoreExisting(jsonConn);
            conn.setVersionInfo(vInfo);
            return conn;
        } catch (KeyNotFoundException e) {
            throw new UserGroupException.UserGroupResourceNotFoundException(
                    Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND, connId);
        } catch (KeyValueStoreException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (JSONException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR,
                    connId);
        }
    }

    @Override
    public String getPrimaryConnection() throws UserGroupException.UserGroupStorageException {
        if (logger.isTraceEnabled()) {
            logger.trace("getPrimaryConnection");
        }
        try {
            List<KeyValuePair> kvps = this.kvStore.find(
                    StorageKey.KeyType.PRIMARY_LDAP_CONNECTION + "%", null, null);
            // Only the first matching key is used. setPrimaryConnection deletes every marker
            // before adding a new one, so at most one is expected.
            for (KeyValuePair kvp : kvps) {
                // The connection id is read back from the key itself, because the marker's value
                // is empty.
                StorageKey key = StorageKey.parse(kvp.key, StorageKey.KeyType.PRIMARY_LDAP_CONNECTION);
                return key.getResourceId();
            }
            // Null means that no primary has been set, or that it was cleared.
            return null;
        } catch (KeyValueStoreException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    @Override
    public void setPrimaryConnection(final String primaryId) throws UserGroupException.UserGroupStorageException {
        if (logger.isTraceEnabled()) {
            logger.trace("setPrimaryConnection: " + primaryId);
        }
        try {
            // Every existing marker is deleted first, so a new primary replaces the old one. With
            // a null or empty id, this delete alone clears the primary.
            this.kvStore.deleteAll(StorageKey.KeyType.PRIMARY_LDAP_CONNECTION + "%", null);
            if (primaryId != null && !primaryId.isEmpty()) {
                StorageKey connKey = new StorageKey(StorageKey.KeyType.PRIMARY_LDAP_CONNECTION, primaryId);
                // The value is empty because the id is carried in the key, and primaryId is
                // written as given, without looking it up among stored connections.
                final byte[] noBytes = new byte[0];
                this.kvStore.forceAdd(connKey.toString(), noBytes);
            }
        } catch (KeyValueStoreException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    /**
     * Synchronized, so the duplicate-name check and the add cannot interleave with another add,
     * update or remove on this instance.
     */
    @Override
    public synchronized ILDAPConnection addConnection(final ILDAPConnection conn) throws
            UserGroupException.UserGroupStorageException,
            UserGroupException.UserGroupDuplicateKeyException,
            UserGroupException.UserGroupInvalidInputException {
        final String name = conn.getName();
        if (logger.isTraceEnabled()) {
            logger.trace("addConnection: " + name);
        }
        // Reads all stored connections to reject a name already in use, and a storage error here
        // propagates before anything is written.
        UserGroupUtil.checkForDuplicateNames(conn, this.getAllConnections().resources());
        try {
            StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, conn.getResourceId());
            final Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            this.kvStore.add(connKey.toString(), conn.toJsonBytes(), tsNow);
            // Re-reading returns the object carrying the version the store assigned, which callers
            // need for a later update or remove.
            return getConnectionById(conn.getResourceId());
        } catch (JSONException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR, name);
        } catch (KeyValueStoreException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (KeyAlreadyExistsException e) {
            throw new UserGroupException.UserGroupDuplicateKeyException(e,
                    Messages.MsgKey.LDAP_CONNECTION_ALREADY_EXISTS, name);
        } catch (UserGroupException.UserGroupResourceNotFoundException e) {
            throw new UserGroupException.UserGroupStorageException(Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND, name);
        }
    }

    /**
     * currentVersion must be the version from the caller's last read, and set compares it with the
     * stored version before writing.
     */
    @Override
    public synchronized ILDAPConnection updateConnection(
            final ILDAPConnection conn,
            final long currentVersion) throws
            UserGroupException.UserGroupStorageException,
            UserGroupException.UserGroupInvalidInputException,
            UserGroupException.UserGroupResourceNotFoundException,
            UserGroupException.UserGroupStaleDataException {
        if (logger.isTraceEnabled()) {
            logger.trace("updateConnection: " + conn);
        }
        UserGroupUtil.checkForDuplicateNames(conn, this.getAllConnections().resources());
        final String name = conn.getName();
        try {
            StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, conn.getResourceId());
            this.kvStore.set(connKey.toString(), conn.toJsonBytes(), currentVersion);
            return getConnectionById(conn.getResourceId());
        } catch (JSONException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR, name);
        } catch (KeyValueStoreException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_UPDATE_ERROR,
                    name);
        } catch (VersionMismatchException e) {
            throw new UserGroupException.UserGroupStaleDataException(Messages.MsgKey.LDAP_CONNECTION_STALE_DATA, name);
        } catch (KeyNotFoundException e) {
            throw new UserGroupException.UserGroupResourceNotFoundException(Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND,
                    name);
        }
    }

    /**
     * Deletes only when expectedVersion matches the stored version, then clears a primary marker
     * that names this id.
     */
    @Override
    public synchronized void removeConnection(final String connId, long expectedVersion)
            throws
            UserGroupException.UserGroupStorageException,
            UserGroupException.UserGroupResourceNotFoundException,
            UserGroupException.UserGroupStaleDataException {
        if (logger.isTraceEnabled()) {
            logger.trace("removeConnection: " + connId);
        }
        try {
            StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, connId);
            this.kvStore.delete(connKey.toString(), expectedVersion);
            // The primary is checked only after a successful delete, so a stale or missing entry
            // leaves it untouched. A storage error from these two calls propagates as is, and the
            // entry stays deleted.
            if (connId.equals(getPrimaryConnection())) {
                setPrimaryConnection(null);
            }
        } catch (KeyValueStoreException e) {
            throw new UserGroupException.UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_DELETE_ERROR,
                    connId);
        } catch (KeyNotFoundException e) {
            throw new UserGroupException.UserGroupResourceNotFoundException(Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND,
                    connId);
        } catch (VersionMismatchException e) {
            throw new UserGroupException.UserGroupStaleDataException(Messages.MsgKey.LDAP_CONNECTION_STALE_DATA,
                    connId);
        }
    }
}
