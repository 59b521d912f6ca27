/*
 * Keeps up to maxSize JDBC connections, which are opened lazily from one Driver, URL and property
 * set. getConnection hands out the first wrapper not in use and opens a new one only while the
 * pool is below maxSize; otherwise it returns null. A caller hands a wrapper back with release().
 * disconnect() closes every connection but leaves the wrappers in the list with a null connection.
 */
package com.ibm.team.jrs.service.rdfstore;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Connection pool
 *
 */
public class ConnectionPool {
	private class ConnectionWrapper implements IConnectionWrapper {
		private boolean  inUse = false;
		private Connection connection = null;
		
		public boolean isInUse() {
			return this.inUse;
		}
		public void setInUse(boolean inUse) {
			this.inUse = inUse;
		}
		public void release() {
			synchronized(poolLock) {
				setInUse(false);
			}
		}
	
		/**
		 * Any existing connection is closed first. Up to RETRY_COUNT attempts are made, with
		 * getMetaData serving as a probe that the connection works. Failures on attempts 0 and 1
		 * are swallowed, and only the exception from attempt 2 is rethrown.
		 */
		public void connect() throws SQLException {
			if (connection != null) {
				disconnect();
			}
		
			//try a few times to connect
			for (int i = 0; i < RETRY_COUNT; i++) {
				try {
					connection = driver.connect(url, info);
					connection.getMetaData();
					//exit for i loop;
					break;
				} catch (SQLException e) {
					if (i == RETRY_COUNT - 1) {
						//rethrow regular exception
						throw e;
					}
				}
			}

			return;
		}

		public void disconnect() throws SQLException {
			if (connection != null) {
				connection.close();
			}
			connection = null;
		}
		
		public Connection get() {
			return connection;
		}
	}

	//connection pool default values
	private static final int	RETRY_COUNT			= 3;

	private Driver				driver				= null;
	private String				url					= null;
	private Properties			info				= null;
	private int					maxSize				= 0;

	//connection pool
	List<ConnectionWrapper>		pool				= null;
	/**
	 * Guards both the pool list and every wrapper's inUse flag.
	 */
	Object						poolLock			= new Object(); //coarse grained lock

	public ConnectionPool(Driver driver, String url, Properties info, int maxSize) {
		// For example, a maxSize of 0 or 33 is rejected here, before any other argument is
		// checked.
		if ((maxSize < 1) || (maxSize > 32)) {
			throw new IllegalArgumentException("size must be between 1 and 32.");
		}
		if ((driver == null) || (url == null) || (info == null)) {
			throw new IllegalArgumentException("driver, url and info may not be null.");
		}

		this.driver = driver;
		this.url = url;
		this.info = info;

		pool = new ArrayList<ConnectionWrapper>(maxSize);
		this.maxSize = maxSize;
	}

	public IConnectionWrapper getConnection() throws SQLException {
		IConnectionWrapper response = null;
		
		synchronized (poolLock) {
			Iterator<ConnectionWrapper> iterator = pool.iterator();
			while (iterator.hasNext()) {
				ConnectionWrapper wrapper = iterator.next();
				if (! wrapper.isInUse()) {
					wrapper.setInUse(true);
					response = wrapper;
					break;
				}
			}

			// The result stays null when all maxSize wrappers are busy, so callers must handle
			// null.
			if ((response == null) && (pool.size() < maxSize)) {
				//we could not find an unused connection in the pool, check to see if we can add one
				// add a new connection
				ConnectionWrapper wrapper = new ConnectionWrapper();
				// The connection is opened while poolLock is held, so other callers wait. If
				// connect throws, the wrapper is never added to the pool.
				wrapper.connect();
				wrapper.setInUse(true);
				pool.add(wrapper);
				response = wrapper;
			}
			return response;
		}
	}

	/**
	 * Every wrapper is closed, then released under the same lock.
	 */
	public void disconnect() throws SQLException {
		synchronized(poolLock) {
			Iterator<ConnectionWrapper> iterator = pool.iterator();
			while (iterator.hasNext()) {
				ConnectionWrapper wrapper = iterator.next();
				wrapper.disconnect();
				wrapper.release();
			}
		}
	}
}
