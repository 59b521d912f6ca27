/*
 * Opens JDBC connections to one configured database location through an IDbProvider, checks each
 * one, and wraps it in layers from a wrapper factory chosen once at construction. createConnection
 * gets a raw connection from the provider and rejects it if it is null or closed. On the first
 * success it logs driver and database details, then it stacks statistics, error-logging and,
 * optionally, leak-tracking wrappers, creates a temp table and commits. close asks the provider to
 * disconnect the location. The one-time log flag is the only mutable state and is guarded by the
 * instance lock.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.UUIDListTempTable;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.IJDBCWrapperFactory;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.JDBC3WrapperFactory;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConnectionFactory implements IConnectionFactory {
	
	final static String CONNECTION_COULD_NOT_BE_CREATED_MSG =
		Messages.getServerString("ConnectionFactory.connectionCouldNotBeCreated"); //$NON-NLS-1$
	final static String CONNECTION_SUCCESSFUL_MSG =        
        Messages.getServerString("_NoId.ConnectionFactory.initialDbConnectionSuccessful"); //$NON-NLS-1$
	final static String CONNECTION_URL_MSG =
		Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.dbLocation"); //$NON-NLS-1$
	final static String CONECTION_FAILED_MSG =
		Messages.getServerString("ConnectionFactory.failedToConnect"); //$NON-NLS-1$
	final static String CONNECTION_CLOSED =
		"Database connection has been closed. Check database status and availiablity."; //$NON-NLS-1$
	final static String CONNECTION_FAILING =
		"Database connection is failing. Check database status and availiablity."; //$NON-NLS-1$
	/**
	 * Loaded by name through reflection in createWrapperFactory; if the class loader cannot find
	 * it, the JDBC 3 factory is used instead.
	 */
	final static String JDBC4WRAPPER =
		"com.ibm.team.repository.service.internal.db.jdbcwrappers.JDBC4WrapperFactory"; //$NON-NLS-1$
	
	private static final Logger logger = Logger.getLogger(ConnectionFactory.class);	
	static {
		// Forces INFO on this logger, so the info messages from createConnection pass this
		// logger's own level check.
		logger.setLevel(Level.INFO);
	}
	static Logger sqlTxLogger;
	static {
	    sqlTxLogger = Logger.getLogger("sqlTxLogger"); //$NON-NLS-1$
	}
	
	/**
	 * Stays false until a connection passes checkConnection and its metadata is logged; it is read
	 * and written only inside synchronized(this).
	 */
	private boolean fOneTimeConnectionLog = false;
	private final JDBCConnectionSpec connectionSpec;
	private final IJDBCWrapperFactory wrapperFactory;
	
	private ConnectionFactory(JDBCConnectionSpec connectionSpec) throws TeamRepositoryException {
		this.connectionSpec = connectionSpec;
		// The factory is resolved once per instance, from the class loader that loaded this class,
		// and is shared by every later createConnection call.
		wrapperFactory = createWrapperFactory(getClass().getClassLoader());
	}
	
	public ConnectionFactory(IDbProvider provider, String databaseLocation) throws TeamRepositoryException {
		this(new JDBCConnectionSpec(provider, databaseLocation));		
	}
	
	/**
	 * Returns a database connection configured for this server.
	 * 
	 * @throws TeamRepositoryException
	 */
	public Connection createConnection() throws TeamRepositoryException {
		
		long startTime = System.currentTimeMillis();
		Connection connection = null;
		
		try {
			
			// Until the first success, every call logs the location, so repeated failures each log
			// it again.
			synchronized(this) {
				if (!fOneTimeConnectionLog) {
					String msg = NLS.bind(CONNECTION_URL_MSG, new Object[] {connectionSpec.getLoggableDatabaseLocation()});
					ConnectionFactory.logger.info(msg);
				}
			}
			
			IDbProvider provider = connectionSpec.getProvider();
			connection = provider.getConnection(connectionSpec.getDatabaseLocation());
			
			// Throws before any metadata is read, so a null connection never reaches getMetaData
			// below.
			checkConnection(connection);
			
            synchronized(this) {
                // Checked again under the lock because several threads can reach this point before
                // the flag is set; only the first to enter logs success and sets it.
                if (!fOneTimeConnectionLog) {
                    String msg = NLS.bind(CONNECTION_SUCCESSFUL_MSG, new Object[]{
                            connection.getMetaData().getDatabaseProductName(),
                            connection.getMetaData().getDatabaseProductVersion(),
                            connection.getMetaData().getURL(),
                            connection.getMetaData().getDriverName(),
                            connection.getMetaData().getDriverVersion()
                    });
                    ConnectionFactory.logger.info(msg);
                    fOneTimeConnectionLog = true;
                }               
            }
            
            // The stat wrapper, given the start time, is innermost, the error-log wrapper wraps it
            // and the leak wrapper is outermost, so the returned object is the last wrapper
            // applied.
            connection = wrapperFactory.createStatWrapper(connection, startTime);
           
            // Read on every call; true switches on global statistics collection and printing at
            // shutdown, while false never switches them off.
            boolean collectStats = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.collectSqlStats"); //$NON-NLS-1$
            if (collectStats) {
                QueryStatisticsCollector.setCollectTo(true);
                QueryStatisticsCollector.setPrintAtShutdown(true);
            }
            connection = wrapperFactory.createErrLogWrapper(connection, provider);            
            
            boolean doNotWrapJdbcConnection = 
                RepositoryServiceProperties.INSTANCE.getBooleanProperty(
                    "com.ibm.team.repository.service.internal.doNotWrapJDBCConnection"); //$NON-NLS-1$
            if (!doNotWrapJdbcConnection) {                
                connection = wrapperFactory.createLeakWrapper(connection);               
            }
            
			// The temp table is created through the fully wrapped connection and committed, so the
			// caller receives it with this setup work already committed.
			UUIDListTempTable.createTempTable(connection);
			connection.commit();
			
			return connection;
			
		} catch (SQLException e) {
			// Only SQLException is caught here; a TeamRepositoryException from checkConnection has
			// already been logged and propagates unchanged.
			String msg = NLS.bind(CONECTION_FAILED_MSG, new Object[]{e.getMessage(), connectionSpec.getLoggableDatabaseLocation()});
			ConnectionFactory.logger.error(msg, e);

			// Walks the chained SQLExceptions and logs each one, since only the first is logged
			// with its stack trace above.
			for (SQLException nested = e.getNextException(); nested != null; nested = nested.getNextException()) {
				ConnectionFactory.logger.error(nested);
			}
			
			throw new TeamRepositoryException(e);
		}
	}
	
	public String getLoggableDatabaseLocation() {
		return connectionSpec.getLoggableDatabaseLocation();
	}
	
	public void close() {
		
		// Disconnects the whole configured location through the provider rather than closing any
		// single connection.
		String databaseLocation = connectionSpec.getDatabaseLocation();
		IDbProvider provider = connectionSpec.getProvider();
		provider.disconnect(databaseLocation);
	}
	
	private static IJDBCWrapperFactory createWrapperFactory(
			ClassLoader classLoader) throws InternalRepositoryException {
		Class wrapperFactoryClass = null;
		try {
			// Any exception while loading, such as ClassNotFoundException, selects the JDBC 3
			// fallback.
			wrapperFactoryClass = classLoader.loadClass(JDBC4WRAPPER);
		} catch (Exception e) {
			return new JDBC3WrapperFactory(); // JDBC4 wrapper not available, fall back to the JDBC 3 compatible wrapper.
		}
		// Once the class loads, a missing public no-arg constructor, a failed instantiation or a
		// failed cast is wrapped in InternalRepositoryException, with no fallback.
		try {			
			Constructor c1 = wrapperFactoryClass.getConstructor();
			Object newObj = c1.newInstance();
			IJDBCWrapperFactory result = (IJDBCWrapperFactory)newObj;
			return result;
		} catch (Exception e) {
			throw new InternalRepositoryException(e);
		}
		
	}
	
	/**
	 * A null connection yields a message naming the provider and the loggable location, a closed
	 * one yields CONNECTION_CLOSED, and an isClosed that throws yields CONNECTION_FAILING with the
	 * cause; at most one exception is built, logged and thrown.
	 */
	private void checkConnection(Connection connection)
			throws TeamRepositoryException {
		
		TeamRepositoryException newExp = null;

		if (null == connection) {
			newExp = new TeamRepositoryException(NLS.bind(CONNECTION_COULD_NOT_BE_CREATED_MSG,
					new Object[] {
							connectionSpec.getProvider().getName(),
							connectionSpec.getLoggableDatabaseLocation() } ));
		} else {
			try {
				if (connection.isClosed()) {
					newExp = new TeamRepositoryException(CONNECTION_CLOSED);
				}
			} catch (SQLException e) {
				newExp = new TeamRepositoryException(
						CONNECTION_FAILING, e);
			}
		}

		if (null == newExp)
			return;

		ConnectionFactory.logger.error(newExp);
		throw newExp;
	}
	
}
