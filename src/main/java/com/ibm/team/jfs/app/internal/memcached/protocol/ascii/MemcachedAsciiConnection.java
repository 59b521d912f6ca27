/*
 * Implements a memcached client over the ASCII protocol, spreading keys across several servers
 * through a ConnectionPool that picks one Connection per key. Each keyed operation picks the key's
 * connection, checks that it is connected, sends one protocol command and maps the reply enum to a
 * MemcachedItemStatus by constant name. Stored payloads go through prepareOutput, which encrypts
 * and then compresses according to the shared compressor and encryption settings and marks the
 * item's flags, while retrieved payloads are reversed by prepareInput. connect must run first,
 * since every operation throws a client exception while the pool is still null.
 */
package com.ibm.team.jfs.app.internal.memcached.protocol.ascii;

import com.ibm.team.jfs.app.internal.memcached.config.Config;
import com.ibm.team.jfs.app.internal.memcached.config.MemcachedConfigException;
import com.ibm.team.jfs.app.internal.memcached.messages.Messages;
import com.ibm.team.jfs.app.memcached.IMemcachedConnection;
import com.ibm.team.jfs.app.memcached.MemcachedClientException;
import com.ibm.team.jfs.app.memcached.MemcachedException;
import com.ibm.team.jfs.app.memcached.MemcachedItem;
import com.ibm.team.jfs.app.memcached.MemcachedItemStatus;
import com.ibm.team.jfs.app.memcached.MemcachedServerException;
import com.ibm.team.jfs.app.memcached.ServerAddress;
import com.ibm.team.jfs.app.memcached.extension.IConnectionCompression;
import com.ibm.team.jfs.app.memcached.extension.IConnectionEncryption;
import com.ibm.team.jfs.app.memcached.protocol.extension.CommonCompression;
import com.ibm.team.jfs.app.memcached.protocol.extension.CommonEncryption;
import com.ibm.team.jfs.app.memcached.protocol.extension.ICacheHashFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each operation either returns a result or throws, and failures are reported through these
 * exception types rather than as a status. IOExceptions from the wire become
 * MemcachedServerException, with the cause's message added to the text.
 */
public class MemcachedAsciiConnection implements IMemcachedConnection {

	private static final String EX_IO_ERROR = Messages.getString("MemcachedAsciiConnection.exceptions.0"); //$NON-NLS-1$
	private static final String EX_NO_CONNECTION = Messages.getString("MemcachedAsciiConnection.exceptions.1"); //$NON-NLS-1$
	private static final String EX_BAD_CONNECTION = Messages.getString("MemcachedAsciiConnection.exceptions.2"); //$NON-NLS-1$
	private static final String EX_UNHANDLED_EXCEPTION = Messages.getString("MemcachedAsciiConnection.exceptions.3"); //$NON-NLS-1$
	private static final String EX_UNKNOWN_EXTENSION = Messages.getString("MemcachedAsciiConnection.exceptions.4"); //$NON-NLS-1$
	private static final String EX_APPEND_NOT_ALLOWED =	Messages.getString("MemcachedAsciiConnection.exceptions.5"); //$NON-NLS-1$
	private static final String EX_PREPEND_NOT_ALLOWED = Messages.getString("MemcachedAsciiConnection.exceptions.6"); //$NON-NLS-1$
	private static final String EX_INVALID_CONFIG_PROP = Messages.getString("MemcachedAsciiConnection.exceptions.7"); //$NON-NLS-1$

	private static final String CONF_HASH_CLASS = "memcached.key_hash.class"; //$NON-NLS-1$

	/**
	 * Stays null until connect is called, and connect replaces it on each call; every operation's
	 * first check relies on this field.
	 */
	private ConnectionPool<Connection> connectionPool = null;

	/**
	 * These two objects are what getExtension hands out, so callers enable compression or
	 * encryption on them. Their state decides how prepareOutput and prepareInput transform data
	 * and whether append and prepend are refused.
	 */
	CommonCompression compressor = new CommonCompression();
	CommonEncryption encryption = new CommonEncryption();

	ICacheHashFunction keyHash = null;

	/**
	 * The hash class named by the configuration property is loaded by reflection and must have an
	 * accessible no-argument constructor. A missing property throws at once, and a class that
	 * cannot be found or built becomes a MemcachedConfigException naming both the property and the
	 * configured value.
	 */
	public MemcachedAsciiConnection() {
		String hashKeyClassName = null;
		hashKeyClassName = Config.getStringConfigProperty(CONF_HASH_CLASS);
		if (hashKeyClassName == null) {
			throw new MemcachedConfigException(CONF_HASH_CLASS);
		}

		try	{
			@SuppressWarnings("rawtypes")
			Class hashKeyClass = Class.forName(hashKeyClassName);
			keyHash = (ICacheHashFunction) hashKeyClass.newInstance();
		} catch (ClassNotFoundException e) {
			throw new MemcachedConfigException(String.format(EX_INVALID_CONFIG_PROP, CONF_HASH_CLASS, hashKeyClassName));
		} catch (InstantiationException e) {
			throw new MemcachedConfigException(String.format(EX_INVALID_CONFIG_PROP, CONF_HASH_CLASS, hashKeyClassName));
		} catch (IllegalAccessException e) {
			throw new MemcachedConfigException(String.format(EX_INVALID_CONFIG_PROP, CONF_HASH_CLASS, hashKeyClassName));
		}

	}

	@Override
	public MemcachedItemStatus add(MemcachedItem item, long expiration) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		// The pool picks the server from the key alone, so the same key always goes to the same
		// connection while the pool is unchanged.
		Connection connection = connectionPool.getConnectionFor(item.getKey());
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Responses response = null;
		try {
			byte[] data = prepareOutput(item);
			// The length passed is that of the transformed bytes, not item.getLength(), because
			// encryption and compression change the size. The cas value is null here because only
			// checkAndSet sends one.
			response = connection.updateCommand(Commands.add, item.getKey(), item.getFlags(), expiration, null, data, data.length);
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		// This works only while every Responses constant the connection returns has a
		// MemcachedItemStatus constant of the same name; any other name makes valueOf throw
		// IllegalArgumentException.
		return MemcachedItemStatus.valueOf(response.name());
	}

	@Override
	public MemcachedItemStatus append(MemcachedItem item, long expiration) throws MemcachedException {
		// TODO: this is not really appropriate for items that need to be compressed / encrypted.
		if (compressor.isCompressed() || encryption.isEncrypted()) {
			throw new IllegalStateException(EX_APPEND_NOT_ALLOWED);
		}

		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(item.getKey());
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Responses response = null;
		try {
			// The item's own data and length go out unchanged, since prepareOutput is not applied.
			response = connection.updateCommand(Commands.append, item.getKey(), item.getFlags(), expiration, null, item.getData(), item.getLength());
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return MemcachedItemStatus.valueOf(response.name());
	}

	@Override
	public MemcachedItemStatus checkAndSet(MemcachedItem item, long expiration, Long casUnique) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(item.getKey());
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Responses response = null;
		try {
			byte[] data = prepareOutput(item);
			// casUnique is the token from an earlier gets retrieval; the server's reply decides
			// whether the value changed since then.
			response = connection.updateCommand(Commands.cas, item.getKey(), item.getFlags(), expiration, casUnique, data, data.length);
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return MemcachedItemStatus.valueOf(response.name());
	}

	@Override
	public void connect(List<ServerAddress> servers) throws MemcachedException {
		// Every pooled connection is opened in iteration order, and the first IOException ends the
		// loop with the remaining connections left unopened.
		connectionPool = new ConnectionPool<Connection>(servers, Connection.class);
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		for (Connection connection : connectionPool) {
			try {
				connection.connect();
			} catch (IOException e) {
				throw new MemcachedClientException(EX_IO_ERROR);
			}
		}
	}

	@Override
	public Long decrement(String key, long by) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(key);
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Long response = null;
		try {
			String rsp = connection.counterCommand(Commands.decr, key, by);
			// The counter reply is parsed as a decimal number, so a reply that is not numeric
			// throws NumberFormatException instead of a MemcachedException.
			response = Long.valueOf(rsp);
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return response;
	}

	@Override
	public MemcachedItemStatus delete(String key, long isolationTime) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(key);
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Responses response = null;
		try {
			response = connection.deleteCommand(Commands.delete, key);
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return MemcachedItemStatus.valueOf(response.name());
	}

	@Override
	public void disconnect() throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		// The first connection that is missing or already disconnected ends the loop with an
		// exception, so later connections are not reached.
		for (Connection connection : connectionPool) {
			try {
				if (connection == null || ! connection.isConnected()) {
					throw new MemcachedClientException(EX_BAD_CONNECTION);
				}
				connection.disconnect();
			} catch (IOException e) {
				throw new MemcachedServerException(EX_IO_ERROR, e);
			}
		}
	}

	@Override
	public void flush(long delay, boolean stagger) throws MemcachedException {
		// With stagger set, each server gets a delay one step longer than the last. For example,
		// delay 10 across three servers gives 10, 20 and 30; without stagger all three get 10.
		long actualDelay = delay;
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		for (Connection connection : connectionPool) {
			try {
				if (connection == null || ! connection.isConnected()) {
					throw new MemcachedClientException(EX_BAD_CONNECTION);
				}
				connection.flushCommand(Commands.flush_all, actualDelay);
				if (stagger) {
					actualDelay += delay;
				}
			} catch (IOException e) {
				throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
			}
		}
	}

	/**
	 * The single key is wrapped in a list and sent through get, so the same routing and decoding
	 * apply. A null result means no item came back, for example when the key is absent.
	 */
	public MemcachedItem getOne(String key, boolean cas) throws MemcachedException {
		List<String> keys = new ArrayList<String>();
		keys.add(key);
		List<MemcachedItem> items = get(keys, cas);

		if (items == null || items.size() == 0) {
			return null;
		}

		return items.get(0);
	}

	@Override
	public List<MemcachedItem> get(List<String> keys, boolean cas) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		// Keys are grouped by their target connection so that each server gets a single multi-key
		// retrieval command instead of one per key. For example, keys a, b and c where a and c map
		// to the same server give two commands.
		Map<Connection,List<String>> connectionMap = new HashMap<Connection, List<String>>();
		for (String key : keys) {
			Connection connection = connectionPool.getConnectionFor(key);
			List<String> connKeys = null;
			if (connectionMap.containsKey(connection)) {
				connKeys = connectionMap.get(connection);
				connKeys.add(key);
			} else {
				connKeys = new ArrayList<String>();
				connKeys.add(key);
				connectionMap.put(connection, connKeys);
			}
		}

		// Items are collected server by server in HashMap order, so the result does not follow the
		// order of the keys passed in. Keys the servers did not return are simply left out.
		List<MemcachedItem> retrieved = new ArrayList<MemcachedItem>();
		for (Connection connection : connectionMap.keySet()) {
			try {
				// With cas set, the gets command is used, so the returned items carry the unique
				// value that checkAndSet needs.
				List<MemcachedItem> items = connection.retrieveCommand(cas ? Commands.gets : Commands.get, connectionMap.get(connection));
				for (MemcachedItem memcachedItem : items) {
					// Each item is decoded in place before it is added, so callers receive plain
					// data with a length that matches it.
					prepareInput(memcachedItem);
					retrieved.add(memcachedItem);
				}
			} catch (IOException e) {
				throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
			}
		}

		return retrieved;
	}

	@Override
	public Long increment(String key, long by) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(key);
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Long response = null;
		try {
			String rsp = connection.counterCommand(Commands.incr, key, by);
			response = Long.valueOf(rsp);
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return response;
	}

	@Override
	public MemcachedItemStatus prepend(MemcachedItem item, long expiration) throws MemcachedException {
		// TODO: this is not really appropriate for items that need to be compressed / encrypted.
		if (compressor.isCompressed() || encryption.isEncrypted()) {
			throw new IllegalStateException(EX_PREPEND_NOT_ALLOWED);
		}

		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(item.getKey());
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Responses response = null;
		try {
			response = connection.updateCommand(Commands.prepend, item.getKey(), item.getFlags(), expiration, null, item.getData(), item.getLength());
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return MemcachedItemStatus.valueOf(response.name());
	}

	@Override
	public MemcachedItemStatus replace(MemcachedItem item, long expiration) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(item.getKey());
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Responses response = null;
		try {
			byte[] data = prepareOutput(item);
			response = connection.updateCommand(Commands.replace, item.getKey(), item.getFlags(), expiration, null, data, data.length);
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return MemcachedItemStatus.valueOf(response.name());
	}

	@Override
	public MemcachedItemStatus set(MemcachedItem item, long expiration) throws MemcachedException {
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		Connection connection = connectionPool.getConnectionFor(item.getKey());
		if (connection == null || ! connection.isConnected()) {
			throw new MemcachedClientException(EX_BAD_CONNECTION);
		}

		Responses response = null;
		try {
			byte[] data = prepareOutput(item);
			response = connection.updateCommand(Commands.set, item.getKey(), item.getFlags(), expiration, null, data, data.length);
		} catch (IOException e) {
			throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
		}
		return MemcachedItemStatus.valueOf(response.name());
	}

	@Override
	public Map<ServerAddress, Map<String, String>> stats() throws MemcachedException {

		// The result has one entry per server address, each holding that server's statistic names
		// and values as returned by statCommand.
		Map<ServerAddress, Map<String, String>> retrieved = new HashMap<ServerAddress, Map<String, String>>();
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		for (Connection connection : connectionPool) {
			if (connection == null || ! connection.isConnected()) {
				throw new MemcachedClientException(EX_BAD_CONNECTION);
			}
			Map<String, String> specific = null;
			try {
				specific = connection.statCommand(Commands.stats);
			} catch (IOException e) {
				throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
			}
			retrieved.put(connection.getServerAddress(), specific);
		}
		return retrieved;
	}

	@Override
	public Map<ServerAddress, String> version() throws MemcachedException {
		// Versions are collected per server address; one server that is down ends the whole call
		// instead of being skipped.
		Map<ServerAddress, String> versions = new HashMap<ServerAddress, String>();
		if (connectionPool == null) {
			throw new MemcachedClientException(EX_NO_CONNECTION);
		}

		for (Connection connection : connectionPool) {
			if (connection == null || ! connection.isConnected()) {
				throw new MemcachedClientException(EX_BAD_CONNECTION);
			}
			try {
				String version = connection.versionCommand(Commands.version);
				versions.put(connection.getServerAddress(), version);
			} catch (IOException e) {
				throw new MemcachedServerException(EX_UNHANDLED_EXCEPTION + e.getMessage());
			}
		}
		return versions;
	}

	@Override
	public Object getExtension(Class<?> clazz) throws IllegalArgumentException {
		// Matching uses class identity, so only these exact interface classes are accepted. Any
		// other class, including a subtype, ends in IllegalArgumentException whose message names
		// the class.
		if (clazz == IConnectionCompression.class) {
			return compressor;
		}
		if (clazz == IConnectionEncryption.class) {
			return encryption;
		}

		throw new IllegalArgumentException(String.format(EX_UNKNOWN_EXTENSION, clazz.getName()));
	}

	// Flag bits: 1 marks compressed data, 2 marks encrypted data.
	private byte[] prepareOutput(MemcachedItem item) {
		byte[] data = item.getData();
		if (encryption.isEncrypted()) {
			data = encryption.encrypt(data);
			item.setFlags(item.getFlags() | 2);
		}
		if (compressor.isCompressed()) {
			data = compressor.compress(data);
			item.setFlags(item.getFlags() | 1);
		}

		return data;
	}

	/**
	 * Undoes prepareOutput in reverse order: decompress first, then decrypt. A step runs if this
	 * connection has the transform enabled or the item's flag bit says it was applied when stored.
	 * For example, flags 3 trigger both steps even when neither transform is enabled here.
	 */
	private void prepareInput(MemcachedItem item) {
		byte[] data = item.getData();
		if (this.compressor.isCompressed() || (item.getFlags() & 1) != 0) {
			data = this.compressor.decompress(data);
		}

		if (encryption.isEncrypted() || (item.getFlags() & 2) != 0) {
			data = encryption.decrypt(data);
		}

		item.setData(data);
		// The length is reset to match the decoded bytes, since the value read from the server
		// describes the stored, transformed size.
		item.setLength(data.length);
	}
}
