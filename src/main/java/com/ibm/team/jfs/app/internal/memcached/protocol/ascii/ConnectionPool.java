package com.ibm.team.jfs.app.internal.memcached.protocol.ascii;

import com.ibm.team.jfs.app.internal.memcached.config.Config;
import com.ibm.team.jfs.app.internal.memcached.config.MemcachedConfigException;
import com.ibm.team.jfs.app.internal.memcached.messages.Messages;
import com.ibm.team.jfs.app.memcached.ServerAddress;
import com.ibm.team.jfs.app.memcached.protocol.extension.ICacheHashFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ConnectionPool<T extends ISocketConnection> implements Iterable<T> {

	private class ConnectionPoolIterator implements Iterator<T> {
		private List<T> pool = null;
		private int cursor = 0;
		public ConnectionPoolIterator(List<T> connections) {
			this.pool = connections;
		}
		public boolean hasNext() {
			return (this.pool == null ? false : this.cursor < this.pool.size());
		}
		public T next() {
			return (this.pool == null ? null : this.pool.get(cursor++));
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	

    private static final String EX_INVALID_CONFIG_PROP = Messages
            .getString("ConnectionPool.exceptions.0"); //$NON-NLS-1$
        
    private static final String EX_INVALID_GENERIC_CLASS = Messages
            .getString("ConnectionPool.exceptions.1"); //$NON-NLS-1$

    private static final String CONF_HASH_CLASS = "memcached.key_hash.class"; //$NON-NLS-1$
    
    private static final String CONF_DEAD_TIMEOUT = "memcached.protocol.tcp.reconnect.delay"; //$NON-NLS-1$

	private List<T> connections = new ArrayList<T>();
	private long deadTimeout = 60000L; // one minute
	private Map<ISocketConnection, Long> deadConnections = new HashMap<ISocketConnection, Long>();
	private Object connectionConfigLock = new Object();
	private ICacheHashFunction keyHash = null;

	public ConnectionPool(List<ServerAddress> addresses, Class<? extends ISocketConnection> genericTypeClass) {
        // load the hashing function (used to determine where requests go)
        String hashKeyClassName = null;
        try {
        	// get the class, load it and create an instance
        	hashKeyClassName = Config.getStringConfigProperty(CONF_HASH_CLASS);
        	if (hashKeyClassName == null) {
        		throw new MemcachedConfigException(CONF_HASH_CLASS);
        	}
        	Class<?> hashKeyClass = Class.forName(hashKeyClassName);
        	this.keyHash = (ICacheHashFunction)hashKeyClass.newInstance();
        } catch (ClassNotFoundException e) {
            throw new MemcachedConfigException(String.format(
            		EX_INVALID_CONFIG_PROP, CONF_HASH_CLASS, hashKeyClassName));
        } catch (InstantiationException e) {
            throw new MemcachedConfigException(String.format(
            		EX_INVALID_CONFIG_PROP, CONF_HASH_CLASS, hashKeyClassName));
        } catch (IllegalAccessException e) {
            throw new MemcachedConfigException(String.format(
            		EX_INVALID_CONFIG_PROP, CONF_HASH_CLASS, hashKeyClassName));
        }
        
        // load the timeout value and update as needed
        Long deadTimeoutLong = Config.getLongConfigProperty(CONF_DEAD_TIMEOUT);
        if (deadTimeoutLong != null) {
        	this.deadTimeout = deadTimeoutLong.longValue();
        }
		
		// add the supplied server addresses to the pool
		for (Iterator<ServerAddress> iterator = addresses.iterator(); iterator.hasNext();) {
			ServerAddress serverAddress = iterator.next();
			T connection = null;
			try {
				connection = (T) genericTypeClass.newInstance();
			} catch (InstantiationException e) {
				throw new MemcachedConfigException(String.format(
						EX_INVALID_GENERIC_CLASS, genericTypeClass));
			} catch (IllegalAccessException e) {
				throw new MemcachedConfigException(String.format(
						EX_INVALID_GENERIC_CLASS, genericTypeClass));
			}
			if (connection != null) {
				// pass the ServerAddress to the connection
				connection.setServerAddress(serverAddress);
				// try to connect... if it fails, add it to the dead list
				try {
					connection.connect();
				} catch (IOException e) {
					deadConnections.put(connection, System.currentTimeMillis() + this.deadTimeout);
				}
				// finally, add the connection to the pool
				connections.add(connection);
			}
		}
	}
	
	public T getConnectionFor(String key) {
		T response = null;

		if (connections.size() > 0) {
			int server = keyHash.hashKeyToServer(key, connections.size());
			int attempts = 0;
			while (attempts < connections.size()) {
				T connection = connections.get(server);
				
				// test the connection... if it's connected then we're done
				if (connection.isConnected()) {
					response = connection;
					break;
				}
				
				// the connection isn't currently alive, so check the "dead" pool
				synchronized (connectionConfigLock) {
					if (deadConnections.containsKey(connection)) {
						// if the time for retry has elapsed, try and connect
						if (deadConnections.get(connection).longValue() < System.currentTimeMillis()) {
							try {
								connection.connect();
								deadConnections.remove(connection);
								return connection;
							} catch (IOException e) {
								// extend the retry time and look at the same server again
								deadConnections.put(connection, System.currentTimeMillis() + this.deadTimeout);
								continue;
							}
						}
						// try next server
						server += 1;
						if (server >= connections.size()) {
							server = 0;
						}
						attempts++;
					} else {
						// next time the timeout value is exceeded, then try and connect
						deadConnections.put(connection, System.currentTimeMillis() + this.deadTimeout);
					}
				}
			}
        }
		
		return response;
	}
	
	public Iterator<T> iterator() {
		return new ConnectionPoolIterator(this.connections);
	}
}
