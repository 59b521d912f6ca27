/*
 * Keeps directory server connections in a key-value store as JSON, one entry per connection under
 * a key built from the connection key type and its resource id. A second kind of entry marks the
 * primary connection: its key carries the connection id and its value is empty. Each read parses
 * the stored bytes, rebuilds the connection through the deserializer and attaches the store's
 * version and timestamp. Updates and removals hand that version back, so writes based on stale
 * data are rejected. Store exceptions are converted into user-group exceptions, and add, update
 * and remove are synchronized on this instance.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupDuplicateKeyException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStaleDataException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;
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

/**
 * Directory server connection storage.
 */
public class LDAPConnectionStore implements ILDAPConnectionStore {
	/**
	 * The log is registered under the interface class, so trace output appears under that name
	 * rather than this class.
	 */
	private static final Log logger = LogFactory.getLog(
			ILDAPConnectionStore.class);

	private final IKeyValueStore<ConfigStoreId> kvStore;	// persistent storage
	private final ILDAPConnectionDeserializer deserializer;

	public LDAPConnectionStore(IKeyValueStore<ConfigStoreId> kvStore) {
		this.kvStore = kvStore;
		// Without an injected deserializer, the default implementation is used.
		this.deserializer = new LDAPConnectionDeserializer();
	}

	public LDAPConnectionStore(IKeyValueStore<ConfigStoreId> kvStore, ILDAPConnectionDeserializer deserializer) {
		this.kvStore = kvStore;
		this.deserializer = deserializer;
	}

	@Override
	public RestSet<ILDAPConnection> getAllConnections() throws UserGroupStorageException {
		try {
			// The key type followed by "%" selects every entry whose key begins with the
			// connection key type.
			List<KeyValuePair> connData = kvStore.find(
					StorageKey.KeyType.LDAP_CONNECTION + "%", null, null);

			Set<ILDAPConnection> conns = new HashSet<>();
			for (KeyValuePair kvp : connData) {
				// One malformed stored value makes the whole call fail with a JSON error instead
				// of skipping that entry.
				JSONObject jsonConn = new JSONObject(new ByteArrayInputStream(kvp.value));
				VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
				ILDAPConnection conn = deserializer.restoreExisting(jsonConn);
				// The version comes from the store entry, not from the JSON, so callers see the
				// version that updateConnection and removeConnection will compare against.
				conn.setVersionInfo(vInfo);
				conns.add(conn);
			}

			return new RestSet<>(conns, null);
		} catch (JSONException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR);
		} catch (KeyValueStoreException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
		}
	}

	@Override
	public ILDAPConnection getConnectionById(String connId) throws UserGroupStorageException, UserGroupResourceNotFoundException {
		try {
			StorageKey key = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, connId);
			// A missing key raises KeyNotFoundException, which is caught before the broader store
			// exception and reported as not found for this id.
			KeyValuePair kvp = kvStore.get(key.toString());
			JSONObject jsonConn = new JSONObject(new ByteArrayInputStream(kvp.value));
			VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);

			ILDAPConnection conn = deserializer.restoreExisting(jsonConn);
			conn.setVersionInfo(vInfo);
			return conn;
		} catch (KeyNotFoundException e) {
			throw new UserGroupResourceNotFoundException(
					Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND, connId);
		} catch (KeyValueStoreException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
		} catch (JSONException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR, connId);
		}
	}

	@Override
	public String getPrimaryConnection() throws UserGroupStorageException {
		if (logger.isTraceEnabled()) {
			logger.trace("getPrimaryConnection");
		}

		try {
			List<KeyValuePair> kvps = kvStore.find(
					StorageKey.KeyType.PRIMARY_LDAP_CONNECTION + "%",
					null, null);
			// Only the first marker found is returned. setPrimaryConnection clears all markers
			// before adding one, so at most one is expected. The method returns null when there
			// are none.
			for (KeyValuePair kvp : kvps) {
				// Parsing strips the key type prefix, leaving only the connection id held in the
				// marker key.
				StorageKey key = StorageKey.parse(kvp.key, StorageKey.KeyType.PRIMARY_LDAP_CONNECTION);
				return key.getResourceId();
			}
		} catch(KeyValueStoreException e){
			throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
		}
		return null;
	}

	@Override
	public void setPrimaryConnection(String primaryId) throws UserGroupStorageException {
		if (logger.isTraceEnabled()) {
			logger.trace("setPrimaryConnection: " + primaryId);
		}

		try {
			// Every existing marker is deleted first, so at most one primary remains afterwards. A
			// null or empty id stops at this step and leaves no primary, which is how
			// removeConnection clears it.
			kvStore.deleteAll(StorageKey.KeyType.PRIMARY_LDAP_CONNECTION + "%", null);
			if (primaryId != null && !primaryId.isEmpty()) {
				StorageKey connKey = new StorageKey(StorageKey.KeyType.PRIMARY_LDAP_CONNECTION, primaryId);
				byte[] noBytes = new byte[0];
				// Only the key matters for a marker, so the stored value is an empty byte array.
				kvStore.forceAdd(connKey.toString(), noBytes);
			}
		} catch(KeyValueStoreException e){
			throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
		}
	}

	@Override
	public synchronized ILDAPConnection addConnection(ILDAPConnection conn)
		throws UserGroupStorageException, UserGroupDuplicateKeyException, UserGroupException.UserGroupInvalidInputException {
		String name = conn.getName();
		if (logger.isTraceEnabled()) {
			logger.trace("addConnection: " + name);
		}

		// The name check loads every stored connection and runs outside the try block. Its storage
		// and invalid-input exceptions therefore reach the caller unchanged.
		UserGroupUtil.checkForDuplicateNames(conn, getAllConnections().resources());

		try {
			// store LDAP connection
			StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, conn.getResourceId());
			Timestamp tsNow = new Timestamp(System.currentTimeMillis());
			kvStore.add(connKey.toString(), conn.toJsonBytes(), tsNow);
			// The entry is read back so the returned object carries the version and timestamp the
			// store assigned, ready for a later update or remove.
			return getConnectionById(conn.getResourceId());
		} catch (JSONException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR, name);
		} catch (KeyValueStoreException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
		} catch (KeyAlreadyExistsException e) {
			// An existing key for this resource id is reported as a duplicate, using the
			// connection's name in the message.
			throw new UserGroupDuplicateKeyException(e, Messages.MsgKey.LDAP_CONNECTION_ALREADY_EXISTS, name);
		} catch (UserGroupResourceNotFoundException e) {
			// thrown by getConnectionById but can only occur if another thread/process deletes the connection
			// that we just added. In this case, don't retry, but return a "storage error" to the caller
			throw new UserGroupStorageException(
					Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND, name);
		}
	}

	@Override
	public synchronized ILDAPConnection updateConnection(ILDAPConnection conn, long currentVersion)
		throws UserGroupStorageException, UserGroupException.UserGroupInvalidInputException, UserGroupResourceNotFoundException, UserGroupStaleDataException {
		if (logger.isTraceEnabled()) {
			logger.trace("updateConnection: " + conn);
		}

		// The same name check as addConnection runs against all stored connections, including the
		// one being updated.
		UserGroupUtil.checkForDuplicateNames(conn, getAllConnections().resources());
		String name = conn.getName();

		try {
			StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, conn.getResourceId());
			// The write succeeds only if the stored version still equals currentVersion. A
			// mismatch becomes a stale-data error, and a missing key becomes a not-found error.
			kvStore.set(connKey.toString(), conn.toJsonBytes(), currentVersion);
			return getConnectionById(conn.getResourceId());
		} catch (JSONException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_JSON_ERROR, name);
		} catch (KeyValueStoreException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_UPDATE_ERROR, name);
		} catch (VersionMismatchException e) {
			throw new UserGroupStaleDataException(
					Messages.MsgKey.LDAP_CONNECTION_STALE_DATA, name);
		} catch (KeyNotFoundException e) {
			throw new UserGroupResourceNotFoundException(
					Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND, name);
		}
	}

	@Override
	public synchronized void removeConnection(String connId, long expectedVersion)
		throws UserGroupStorageException, UserGroupResourceNotFoundException, UserGroupStaleDataException {
		if (logger.isTraceEnabled()) {
			logger.trace("removeConnection: " + connId);
		}

		// The primary marker is cleared only after the delete succeeds. If the delete throws, the
		// marker is left in place. A null primary never equals connId, so nothing is cleared in
		// that case.
		try {
			StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, connId);
			// The delete is checked against expectedVersion, so a removal based on an older read
			// fails as stale data.
			kvStore.delete(connKey.toString(), expectedVersion);

			// unset primary connection if necessary
			if (connId.equals(getPrimaryConnection())) {
				setPrimaryConnection(null);
			}
		} catch (KeyValueStoreException e) {
			throw new UserGroupStorageException(e, Messages.MsgKey.LDAP_CONNECTION_DELETE_ERROR, connId);
		} catch (KeyNotFoundException e) {
			throw new UserGroupResourceNotFoundException(
					Messages.MsgKey.LDAP_CONNECTION_NOT_FOUND, connId);
		} catch (VersionMismatchException e) {
			throw new UserGroupStaleDataException(
					Messages.MsgKey.LDAP_CONNECTION_STALE_DATA, connId);
		}
	}

	@Override
	public ILDAPConnectionDeserializer getDeserializer() {
		return this.deserializer;
	}
}
