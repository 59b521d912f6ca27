package com.ibm.team.jrs.service.rdfstore.internal;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A connection pool to allow multiple JDBC connections to be
 * established over the jdbc<->database link.
 */
public class ConnectionPool {
	
	/**
	 * inUse is changed by the pool while holding poolLock, and release takes the same lock.
	 */
	private class ConnectionWrapper implements IConnectionWrapper {
		private boolean inUse = false;
		private Connection connection = null;
		
		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.rdfstore.internal.IConnectionWrapper#isInUse()
		 */
		public boolean isInUse() {
			return inUse;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.rdfstore.internal.IConnectionWrapper#setInUse(boolean)
		 */
		public void setInUse(boolean inUse) {
			this.inUse = inUse;
		}

		public void release() {
			synchronized(poolLock) {
				setInUse(false);
			}
		}
		
		/**
		 * Up to three attempts with no delay between them; the third failure is rethrown.
		 * getMetaData checks that the new connection works before it is kept.
		 */
		public void connect() throws SQLException {
			if (null != connection) {
				disconnect();
			}
			// Hardcode some retries
			for (int i = 0; i < 3; i++) {
				try {
					connection = driver.connect(url, info);
					connection.getMetaData();
					return;
				} catch(SQLException e) {
					// Allow some to fail
					if (i == 2) {
						// 3 tries
						throw e;
					}
				}
			}
		}
		
		public void disconnect() throws SQLException {
			if (null != connection) {
				connection.close();
			}
			connection = null;
		}
		
		public Connection get() {
			return this.connection;
		}
	}
	
	private Driver driver = null;
	private String url = null;
	private Properties info = null;
	private int maxSize = 0;
	
	List<ConnectionWrapper> pool = null;
	Object poolLock = new Object();
	
	/**
	 * Constructor setting up a connection pool for use by the RDFStore.
	 * Parameters that are invalid (null) or out of range are rejected.
	 * 
	 * @param driver The driver to use for subsequent connections.
	 * @param url The full JDBC URL
	 * @param info The properties including user and password for the connection.
	 * @param size The maximum number of connections, between 1 and 32.
	 */
	public ConnectionPool(Driver driver, String url, Properties info, int size) {
		
		// Size is checked before the null checks, so a bad size is reported even when other
		// arguments are also null.
		if (size < 1 || size > 32) {
			throw new IllegalArgumentException("size must be between 1 and 32.");
		}
		
		if (null == driver || null == url || null == info) {
			throw new IllegalArgumentException("driver, url and info may not be null.");
		}
		
		this.driver = driver;
		this.url = url;
		this.info = info;
		pool = new ArrayList<ConnectionWrapper>(size);
		
		maxSize = size;
	}
	
	/**
	 * Get a free connection. If there are no connections in the pool to be re-used
	 * and fewer than the maximum number have already been allocated, then a 
	 * new connection is made via the driver, url and properties. A reference to
	 * this new connection is mapped to a ConnectionWrapper object and returned. If
	 * however the maximum pool size is reached, null is returned.
	 * 
	 * @return IConnectionWrapper A reference to the first free connection, or null.
	 *  
	 * @throws SQLException Should database errors occur while establishing a new connection.
	 */
	public IConnectionWrapper getConnection() throws SQLException {
		
		ConnectionWrapper response = null;
		
		// First, find a free connection
		synchronized(poolLock) {
			for (ConnectionWrapper connection : pool) {
				if (!connection.isInUse()) {
					connection.setInUse(true);
					response = connection;
					break;
				}
			}
			
			// Well, if all are in use and we have room, create one
			if ((null == response) && (pool.size() < maxSize)) {
				ConnectionWrapper connection = new ConnectionWrapper();
				// The connection opens while poolLock is held, so other callers wait through up to
				// three attempts. If connect throws, the wrapper is never added and the pool size
				// is unchanged.
				connection.connect();
				connection.setInUse(true);
				pool.add(connection);
				response = connection;
			}
		}
		
		return response;
	}
	
	/**
	 * Wrappers stay in the list and are marked free; get() returns null for them until connect()
	 * is called again. A close failure propagates at once, leaving the later wrappers untouched.
	 */
	public void disconnect() throws SQLException {
		synchronized(poolLock) {
			for (ConnectionWrapper connection : pool) {
				connection.disconnect();
				connection.release();
			}
		}
	}
}
