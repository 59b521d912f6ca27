package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.HashUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * Owns the database provider and the connection pool built from it. It also holds an exclusive
 * lock on a file in the temp directory, so that two server processes pointing at the same database
 * location do not both use it.
 */
public class ConnectionPoolService extends AbstractService implements IConnectionPoolService {
	
	
	static final String FAILED_TO_CREATE_POOL_MSG =
		Messages.getServerString("ConnectionPoolService.failedToCreatePool"); //$NON-NLS-1$
	static final String VENDOR_PROPERTY_NOT_SET_MSG =
        Messages.getServerString("ConnectionPoolService.dbVendorPropertyNotSet"); //$NON-NLS-1$
    static final String FAILED_TO_GET_IMPLEMENTATION_MSG =
        Messages.getServerString("ConnectionPoolService.failedToGetImplementation"); //$NON-NLS-1$
    static final String FAILED_TO_CREATE_DB_PROVIDER_MSG =
        Messages.getServerString("ConnectionPoolService.failedToCreateImplementation"); //$NON-NLS-1$
    static final String DB_TYPE_NOT_SUPPORTED_MSG =
        Messages.getServerString("ConnectionPoolService.dbTypeNotSupported"); //$NON-NLS-1$
    static final String J2EE_DATASOURCE_NOT_SET_MSG =
    	Messages.getServerString("ConnectionPoolService.j2eeDatasourcePropertyNotSet"); //$NON-NLS-1$
    static final String FIlE_SEPARATOR = File.separator;
    static final String JAZZ_REPOSITORY_PREFIX = "_JazzRepo"; //$NON-NLS-1$
    static final String CONNECTED = "connected"; //$NON-NLS-1$
	
	static final String PROPERTY_DB_TYPE = "db.type"; //$NON-NLS-1$
	static final String PROPERTY_DB_JDBC_PASSWORD = "db.jdbc.password"; //$NON-NLS-1$
	private static final String PROPERTY_DB_JDBC_POOL_WAIT = "db.jdbc.pool.wait"; //$NON-NLS-1$
	private static final String PROPERTY_DB_JDBC_POOL_SIZE = "db.jdbc.pool.size"; //$NON-NLS-1$
	static final String PROPERTY_DB_J2EE_DATASOURCE = "db.j2ee.dataSource"; //$NON-NLS-1$
	static final String VALUE_DB_TYPE_JDBC = "JDBC"; //$NON-NLS-1$
	static final String VALUE_DB_TYPE_J2EE = "J2EE"; //$NON-NLS-1$
	
	static final String PASSWORD_PATTERN = "{password}"; //$NON-NLS-1$
	
	private IConnectionPool pool;
	private IDbProvider provider;
	private IExtensionServiceElementDescriptorListener<IDbProvider> listener;
	private IExtensionServiceElementDescriptor<IDbProvider> providerDescriptor;
	
	private FileChannel fileChannel;

	/**
	 * The connection that the work running on each thread joins: set for the duration of the
	 * withXxxConnection call that opened it, and put back to the outer one when that call ends.
	 */
	private final ThreadLocal<ConnectionContext> currentContext = new ThreadLocal<ConnectionContext>();

	/**
	 * The order matters. The descriptor is resolved and the listener registered first, then the
	 * provider is set up, then the lock is taken, and only then is the pool built. The lock needs
	 * the provider, because its file name comes from the provider's location string.
	 */
	protected void activate() {
		super.activate();
		
		synchronized (this) {
            String jdbcVendor = getStringConfigProperty("db.vendor"); //$NON-NLS-1$
            // A missing db.vendor property is fatal; activation stops before any provider or lock
            // is touched.
            if (jdbcVendor == null) {
                // We can't continue - throw exception
                throw new IllegalStateException( 
                        NLS.bind(VENDOR_PROPERTY_NOT_SET_MSG, new Object[]{"db.vendor"} )); //$NON-NLS-1$
            } 
		    try {
    			providerDescriptor = DbProviderRegistry.INSTANCE.getProviderServiceDescriptor(jdbcVendor);
    	        // The listener is created once and reused if the service is activated again.
    	        if (listener == null) {
    	            listener = createExtensionServiceListener();
    	        }
                providerDescriptor.addListener(listener);
                
                // connect pool to provider
                initializeProvider();
                
                // A lock failure is rethrown unchecked, so it does not pass through the
                // TeamRepositoryException handler below.
                try {
					acquireWriteLock();
				} catch (TeamRepositoryException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
                
                // False because the provider was already set up just above.
                connectToProvider(false);
    
		    } catch (TeamRepositoryException e) {
			    disconnectFromProvider();
		        throw new RuntimeException(FAILED_TO_CREATE_POOL_MSG, e);
		    }
		}
	}
	
	/**
	 * If the temp directory is missing or not writable, this only warns and the server runs
	 * without the lock. The lock lasts as long as fileChannel stays open and is released when
	 * deactivate closes the channel.
	 */
	private void acquireWriteLock() throws TeamRepositoryException {
		String tempDirName = getTempDirLocation();
		File tempDir = new File(tempDirName);
		
		if (!tempDir.exists() || !tempDir.canWrite()) {
			String pattern = Messages.getServerString("ConnectionPoolService.CannotWriteToTempDir");
			String message = NLS.bind(pattern, new Object[]{tempDirName});
			getLog().warn(message);
			return;
		}
		
		String jdbcLocation = getWriteLockHash();
		String hashValue = HashUtil.getHashValue(jdbcLocation);
		String fileName = null;
		
		try {
			fileName = constructJazzRepoFileName(tempDir, hashValue);
			
			File file = new File(fileName);
			// For an existing file, a read-only open is tried first; if the file cannot be opened,
			// the IOException is reported as a lock error.
			if (! file.createNewFile()) {
				RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
				randomAccessFile.close();
			}
			
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			// The channel is kept in a field so that the lock outlives this method; the FileLock
			// itself is not stored.
			this.fileChannel = randomAccessFile.getChannel();
			
			// try to lock the file, we don't want to wait, just get out of
			// here if we can't immediately acquire the lock
			FileLock fileLock = this.fileChannel.tryLock(0, 1, false);
			
			// tryLock returns null at once when another process holds byte 0 of this file, and
			// that is reported as another server using the same database.
			if (fileLock == null) {				
				String pattern = Messages.getServerString("ConnectionPoolService.AnotherServerProcessRunning");
				String message = NLS.bind(pattern, new Object[]{jdbcLocation});
				throw new TeamRepositoryException(message);
			}
		} catch (NonWritableChannelException e) {
			String message = constructErrorObtainingFileLock(fileName, jdbcLocation);
			throw new TeamRepositoryException(message, e);
		} catch (ClosedChannelException e) {
			String message = constructErrorObtainingFileLock(fileName, jdbcLocation);
			throw new TeamRepositoryException(message, e);
		} catch (IOException e) {
			String message = constructErrorObtainingFileLock(fileName, jdbcLocation);
			throw new TeamRepositoryException(message, e);
		}
	}
	
	private String getTempDirLocation() {
		// The com.ibm.team.repository.tempDir system property overrides java.io.tmpdir.
		String tmpDirLocation = System.getProperty("com.ibm.team.repository.tempDir", null);   // $NON-NLS-1$
		if (tmpDirLocation == null) 
			tmpDirLocation = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$

		return tmpDirLocation;
	}
	
	/**
	 * For example, tempDir /tmp and hash abc give /tmp/_JazzRepoabc.
	 */
	private String constructJazzRepoFileName(File tempDir, String hashValue) {
		StringBuffer fileName = new StringBuffer(100);
		fileName.append(tempDir.getAbsolutePath());
		fileName.append(FIlE_SEPARATOR);
		fileName.append(JAZZ_REPOSITORY_PREFIX);
		fileName.append(hashValue);
		
		return fileName.toString();
	}
	
	private String constructErrorObtainingFileLock(String fileName, String jdbcLocation) {
		String pattern = Messages.getServerString("ConnectionPoolService.ExceptionObtainingFileLock");
		String message = NLS.bind(pattern, new Object[]{fileName, jdbcLocation});
		return message;
	}
	
	/**
	 * Needs provider to be set. It uses db.jdbc.location, or the provider's default location when
	 * that property is unset, and fails only if both are null. If the provider cannot compute a
	 * unique location string, the error is logged and the raw location becomes the key.
	 */
	public String getWriteLockHash() throws TeamRepositoryException {
        String jdbcLocation = getStringConfigProperty("db.jdbc.location"); //$NON-NLS-1$
        if (jdbcLocation == null) {
            jdbcLocation = provider.getDefaultConnectionLocation();
        }
        if (jdbcLocation == null) {
            String message = Messages.getServerString("JDBCConnectionSpec.requiresDbLocation"); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
		String hash = null;
		try {
			hash = this.provider.createLocation(jdbcLocation).getUniqueLocationString();
		} catch (Throwable e) {
			String pattern = Messages.getServerString("ConnectionPoolService.UnableToComputeUniqueURLLocation");
			String message = NLS.bind(pattern, new Object[]{jdbcLocation});
			getLog().error(message, e);
			hash = jdbcLocation;
		}
		return hash;
	}
	
    private IExtensionServiceElementDescriptorListener<IDbProvider> createExtensionServiceListener()  {
        return new IExtensionServiceElementDescriptorListener<IDbProvider>() {
    
            // Reacts only when the descriptor's implementation is the same instance as the current
            // provider. Errors are logged, never thrown back to the registry.
            public void deactivated(IExtensionServiceElementDescriptor<IDbProvider> descriptor) {
                synchronized (ConnectionPoolService.this) {
                    try {
                        if (provider == descriptor.getImplementation()) {
                            disconnectFromProvider();
                        }
                    } catch (Throwable e) {
                        getLog().error(FAILED_TO_GET_IMPLEMENTATION_MSG, e); 
                    }
                }
            }
    
            // Rebuilds the pool and fetches the implementation again, but only under the same
            // identity check as deactivated.
            public void activated(IExtensionServiceElementDescriptor<IDbProvider> descriptor) {
                synchronized (ConnectionPoolService.this) {
                    try {
                        if (provider == descriptor.getImplementation()) {
                            connectToProvider(true);
                        }
                    } catch (Throwable e) {
                        getLog().error(FAILED_TO_GET_IMPLEMENTATION_MSG, e);
                    }
                }
            }
        };
    }

	private void initializeProvider() throws TeamRepositoryException {
		try {
			provider = providerDescriptor.getImplementation();
		} catch (TeamServiceRegistryException e) {
		    throw new TeamRepositoryException(FAILED_TO_CREATE_DB_PROVIDER_MSG, e);
		}
	}

	/**
	 * db.type is matched case-insensitively against JDBC and J2EE. Any other value, null included,
	 * throws. The connected flag is set only after a pool exists.
	 */
	private void connectToProvider(boolean initializeProvider) throws TeamRepositoryException {
        if (initializeProvider) {
            initializeProvider();
        }
        String dbType = getStringConfigProperty(PROPERTY_DB_TYPE);
        if (VALUE_DB_TYPE_JDBC.equalsIgnoreCase(dbType)) {
            int poolSize = getIntegerConfigProperty(PROPERTY_DB_JDBC_POOL_SIZE);
            int poolWait = getIntegerConfigProperty(PROPERTY_DB_JDBC_POOL_WAIT);
            pool = new JDBCConnectionPool(getJdbcConnectionFactory(), poolSize, poolWait, provider);   
	    } else if (VALUE_DB_TYPE_J2EE.equalsIgnoreCase(dbType)) {
	    	pool = getJ2EEConnectionPool();
	    } else {
	        throw new TeamRepositoryException(
	                NLS.bind(DB_TYPE_NOT_SUPPORTED_MSG, new Object[]{dbType}) );
	    }
        setConnected(true);
	}

	/**
	 * Publishes connected as the service property string "true" or "false".
	 */
	private void setConnected(boolean connected) {
        Dictionary<String, String> properties = new Hashtable<String, String>();
		properties.put(CONNECTED, Boolean.toString(connected));
		setProvidedServiceProperties(IConnectionPoolService.class, properties);
	}

    /**
     * Clears the connected flag before closing the pool. It is safe to call again when no pool
     * exists.
     */
    private void disconnectFromProvider() {
        setConnected(false);
        if (pool != null) {
            pool.close();
            pool = null;
        }
        provider = null;
    }
	
	/**
	 * Closing the file channel releases the write lock. The listener is removed only if both it
	 * and the descriptor were set.
	 */
	protected void deactivate() {
        synchronized (this) {
            disconnectFromProvider();
            
            closeFileChannel();
            
            if (listener != null && providerDescriptor != null) {
                providerDescriptor.removeListener(listener);
            }
            listener = null;
            providerDescriptor = null;
        }
        super.deactivate();
	}

	private void closeFileChannel() {
		try {
			if (this.fileChannel != null)
				this.fileChannel.close();
		} catch (IOException e) {
			// don't err if we can't close this
		}
	}

	public IDbProvider getProvider() {
		return provider;
	}

	public IConnectionPool getConnectionPool() {
		return pool;
	}
	
	/**
	 * Needs a pool, so call it only while connected.
	 */
	public String getLoggableDatabaseLocation() {
		return this.pool.getLoggableDatabaseLocation();
	}
	
	/**
	 * The canonical location is the same string that keys the lock file.
	 */
	public String getCanonicalDatabaseLocation() throws TeamRepositoryException {
		return getWriteLockHash();
	}
    
    /**
     * Unlike getWriteLockHash, no provider default is used here, so the location passed to the
     * factory may be null.
     */
    private IConnectionFactory<IConnectionLeakWrapper> getJdbcConnectionFactory() throws TeamRepositoryException {
        String jdbcLocation = getStringConfigProperty("db.jdbc.location"); //$NON-NLS-1$
        String password = getStringConfigProperty(PROPERTY_DB_JDBC_PASSWORD);
        jdbcLocation = mergePasswordIntoLocation(jdbcLocation, password);
        return new ConnectionFactory(provider, jdbcLocation);
    }
    
    /**
     * A blank or whitespace-only location becomes null. Every {password} is replaced, for example
     * "db;pw={password}" with "s" gives "db;pw=s". A null password leaves the pattern in place.
     */
    static String mergePasswordIntoLocation(String jdbcLocation, String password) {
    	/*
    	 * Merge password into location when the password property is set and the password
    	 * pattern is present.
    	 */
    	if (jdbcLocation != null && jdbcLocation.trim().length() ==0) {
    		jdbcLocation = null;
    	}
    	if (password != null && jdbcLocation != null && jdbcLocation.contains(PASSWORD_PATTERN)) {
    		jdbcLocation = jdbcLocation.replace(PASSWORD_PATTERN, password);
    	}
    	return jdbcLocation;
    }
     
	/**
	 * db.j2ee.dataSource is required; the data source is looked up through the JNDI service.
	 */
	private IConnectionPool getJ2EEConnectionPool() throws TeamRepositoryException {
		String dataSourceName = getStringConfigProperty(PROPERTY_DB_J2EE_DATASOURCE);
        if (dataSourceName == null) {
            throw new TeamRepositoryException(NLS.bind(J2EE_DATASOURCE_NOT_SET_MSG, new Object[]{PROPERTY_DB_J2EE_DATASOURCE}));
        }
        return new DataSourceConnectionPool(dataSourceName, getService(IJNDIService.class));
    }

    public long getIdleTime() {
        return getConnectionPool().getIdleTime();
    }

    public void setIdleTime(long seconds) {
        getConnectionPool().setIdleTime(seconds);
    }

    /**
     * Joins the connection of the thread's current context. Without one, a connection is taken
     * from the pool and becomes the current one until the callback returns; it is then rolled
     * back (when not in autocommit mode) and released, as this method never commits.
     */
    public <E> E withCurrentConnection(IConnectionRunnable<E> r) throws TeamRepositoryException {
        ConnectionContext context = currentContext.get();
        if (context != null) {
            return r.run(context.getConnection());
        }
        context = new ConnectionContext();
        currentContext.set(context);
        boolean completed = false;
        try {
            E result = r.run(context.getConnection());
            completed = true;
            return result;
        } finally {
            currentContext.set(null);
            context.close(false, completed);
        }
    }

    /**
     * Runs the callback on a connection of its own, with autocommit off; the connection is the
     * current one for the work of the callback. Commits when the callback returns, rolls back when
     * it throws, then turns autocommit back on and releases the connection. The thread's former
     * context is current again afterwards.
     */
    public <E> E withNewConnection(IConnectionRunnable<E> r) throws TeamRepositoryException {
        ConnectionContext outer = currentContext.get();
        ConnectionContext context = new ConnectionContext();
        boolean completed = false;
        try {
            Connection connection = context.getConnection();
            try {
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e.getMessage(), e);
            }
            currentContext.set(context);
            E result = r.run(connection);
            completed = true;
            return result;
        } finally {
            currentContext.set(outer);
            context.close(true, completed);
        }
    }

    /**
     * Runs the callback on a deferred connection of its own, which is taken from the pool only if
     * the callback asks for it. What was done on it is committed when the callback returns and
     * rolled back when it throws. The thread's former context is current again afterwards.
     */
    public <E> E withNewDeferredConnection(IDeferredConnectionRunnable<E> runnable) throws TeamRepositoryException {
        ConnectionContext outer = currentContext.get();
        ConnectionContext context = new ConnectionContext();
        currentContext.set(context);
        boolean completed = false;
        try {
            E result = runnable.run(context);
            completed = true;
            return result;
        } finally {
            currentContext.set(outer);
            context.close(true, completed);
        }
    }

    /**
     * Joins the thread's current context. Without one, a deferred connection is made current
     * until the callback returns; it is never committed here (rolled back when not in autocommit
     * mode) and is released, if it was ever taken from the pool.
     */
    public <E> E withCurrentDeferredConnection(IDeferredConnectionRunnable<E> runnable) throws TeamRepositoryException {
        ConnectionContext context = currentContext.get();
        if (context != null) {
            return runnable.run(context);
        }
        context = new ConnectionContext();
        currentContext.set(context);
        boolean completed = false;
        try {
            E result = runnable.run(context);
            completed = true;
            return result;
        } finally {
            currentContext.set(null);
            context.close(false, completed);
        }
    }

    /**
     * A connection of the pool lent to the work of one thread. It is taken from the pool the first
     * time it is asked for; the initializers added to it run, in the order they were added, on
     * the connection before it is handed out.
     */
    private final class ConnectionContext implements IDeferredConnectionProvider {

        private final List<IRunnable> initializers = new ArrayList<IRunnable>();
        private Connection connection;

        public Connection getConnection() throws InternalRepositoryException {
            if (connection == null) {
                IConnectionPool connectionPool = getConnectionPool();
                if (connectionPool == null) {
                    throw new InternalRepositoryException(FAILED_TO_CREATE_POOL_MSG);
                }
                try {
                    connection = connectionPool.getConnection();
                } catch (InternalRepositoryException e) {
                    throw e;
                } catch (TeamRepositoryException e) {
                    throw TeamRepositoryExceptionHelper.wrapInternalException(e.getMessage(), e);
                }
            }
            // Initializers added since the last request run now, and only once.
            while (!initializers.isEmpty()) {
                initializers.remove(0).run(connection);
            }
            return connection;
        }

        public boolean isConnectionAvailable() {
            return connection != null || getConnectionPool() != null;
        }

        public IDeferredConnectionProvider assertDeferred() {
            return this;
        }

        public void addInitializer(IRunnable runnable) {
            initializers.add(runnable);
        }

        /**
         * Ends the work on the connection, if one was taken: commits it (when commit is asked for
         * and the work completed) or rolls it back, unless it is in autocommit mode, and gives it
         * back to the pool. A connection in an unknown state is discarded.
         */
        void close(boolean commit, boolean completed) throws TeamRepositoryException {
            if (connection == null) {
                return;
            }
            IConnectionPool connectionPool = getConnectionPool();
            Connection conn = connection;
            connection = null;
            boolean commitFailed = false;
            SQLException commitException = null;
            try {
                if (!conn.getAutoCommit()) {
                    if (commit && completed) {
                        try {
                            conn.commit();
                        } catch (SQLException e) {
                            commitFailed = true;
                            commitException = e;
                            conn.rollback();
                        }
                    } else {
                        conn.rollback();
                    }
                    if (commit) {
                        conn.setAutoCommit(true);
                    }
                }
            } catch (SQLException e) {
                connectionPool.discardConnection(conn);
                if (completed) {
                    throw TeamRepositoryExceptionHelper.wrapException(e.getMessage(), e);
                }
                return;
            }
            connectionPool.releaseConnection(conn);
            if (commitFailed && completed) {
                throw TeamRepositoryExceptionHelper.wrapException(commitException.getMessage(), commitException);
            }
        }
    }
}
