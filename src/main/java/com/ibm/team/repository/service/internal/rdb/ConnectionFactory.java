package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.IJDBCWrapperFactory;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.nio.channels.OverlappingFileLockException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides support for connecting to databases.
 * 
 * @see Database
 */
public class ConnectionFactory implements
		IConnectionFactory<IConnectionLeakWrapper> {
	private static final JazzLog log = JazzLog.getLog(ConnectionFactory.class);

	private static final com.ibm.team.repository.service.Messages messages = com.ibm.team.repository.service.Messages.getMessages(ConnectionFactory.class);
	
	private static final String NLS_connectionCouldNotBeCreated = "ConnectionFactory.connectionCouldNotBeCreated";

	private static final String NLS_initialDbConnectionSuccessful = "ConnectionFactory.initialDbConnectionSuccessful";

	private static final String NLS_dbLocation = "ConnectionPoolPropertyValidator.dbLocation";

	private static final String NLS_failedToConnect = "ConnectionFactory.failedToConnect";

	private static final String NLS_connectionClosed = "ConnectionFactory.connectionClosed";

	private static final String NLS_connectionFailing = "ConnectionFactory.connectionFailing";

	private static final String NLS_unableToLoadWrapperFactory = "ConnectionFactory.unableToLoadWrapperFactory";

	private static final String NLS_defaultSchema = "ConnectionFactory.defaultSchema";

	private static final String NLS_initialDB2iConnectionSuccessful = "ConnectionFactory.initialDB2iConnectionSuccessful";

	static 
	{
		// Sets this class's log4j logger to INFO at class load, overriding any configured level.
		Logger.getLogger(ConnectionFactory.class).setLevel(Level.INFO);
	}

	/* Define the names of the known wrapper classes, in order */
	static final String JDBC4WRAPPER= "com.ibm.team.repository.service.internal.db.jdbcwrappers.JDBC4WrapperFactory";	
	
	/* Set to true if the INFO message about the database has been shown */
	private Boolean fOneTimeConnectionAttemptLog = false;

	/**
	 * Set only after a connection has succeeded, unlike the attempt flag, which is set before
	 * connecting. Both flags are guarded by synchronized(this).
	 */
	private Boolean fOneTimeConnectionLog = false;
	
	/* The connection specification, containing database location, etc. */
	private final JDBCConnectionSpec connectionSpec;
	
	/* Wrapper factory used in creating necessary connections */
	private final IJDBCWrapperFactory wrapperFactory;	

	/**
	 * Create connection factory for the supplied connection.
	 * 
	 */
	private ConnectionFactory(JDBCConnectionSpec connectionSpec) throws TeamRepositoryException {
		this.connectionSpec = connectionSpec;
		wrapperFactory = createWrapperFactory();
	}

	/**
	 * Create connection factory using the supplied properties.
	 * 
	 * @throws TeamRepositoryException
	 */
	public ConnectionFactory(IDbProvider provider, String databaseLocation)
			throws TeamRepositoryException {
		this(new JDBCConnectionSpec(provider, databaseLocation));
	}

	/**
	 * Create a new connection to the database. This connection is NOT part of
	 * the connection pool.
	 * 
	 * @return An unpooled connection
	 */
	public IConnectionLeakWrapper createConnection() throws TeamRepositoryException {
		// Start timing how long it takes
		long startTime = System.currentTimeMillis();
		
		// Used to hold the resulting wrapped Connection
		IConnectionLeakWrapper wrappedConnection = null;
		
		// Hold any error that occurs
		Throwable error = null;
		
		try{
			// Log location details of database if this is a first attempt
			synchronized(this)
			{
				// Synchronized so that concurrent first attempts log the database location only
				// once.
				if (!fOneTimeConnectionAttemptLog)
				{	
					log.infoMsg(NLS_dbLocation,connectionSpec.getLoggableDatabaseLocation());
					fOneTimeConnectionAttemptLog = true;
				}
			}
			
			// Make the connection and check it
			IDbProvider provider = connectionSpec.getProvider();
			Connection baseConnection = provider.getConnection(connectionSpec.getDatabaseLocation());

			// Rejects a null or already closed connection before any use of it.
			checkConnection(baseConnection);

			// The version check runs on the raw connection, before it is wrapped.
			provider.checkDbVersion(baseConnection);
			
			// Log details of successful connection if first successful connection
			synchronized(this)
			{
				if (!fOneTimeConnectionLog)
				{	
					if (provider.useSingleSchema()){
						log.infoMsg(NLS_initialDB2iConnectionSuccessful,
							baseConnection.getMetaData().getDatabaseProductName(),
							baseConnection.getMetaData().getDatabaseProductVersion(),
							provider.getConnectionURL(connectionSpec.getLoggableDatabaseLocation()),
							baseConnection.getMetaData().getDriverName(),
							baseConnection.getMetaData().getDriverVersion(),
							findSchema());
					} else {
						log.infoMsg(NLS_initialDbConnectionSuccessful,
							baseConnection.getMetaData().getDatabaseProductName(),
							baseConnection.getMetaData().getDatabaseProductVersion(),
							provider.getConnectionURL(connectionSpec.getLoggableDatabaseLocation()),
							baseConnection.getMetaData().getDriverName(),
							baseConnection.getMetaData().getDriverVersion(),							
							findSchema());  
					}
					fOneTimeConnectionLog = true;
				}
			}

			// Wrap the connection in the appropriate instance of the wrapper
			wrappedConnection = wrapperFactory.createConnectionWrapper(baseConnection, provider, startTime);

			// Set up collection of SQL statistics if so configured
			boolean collectSqlStats = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.collectSqlStats");
			// Turning collection on is global and repeated on every connection; nothing here turns
			// it off again.
			if (collectSqlStats)
			{
				QueryStatisticsCollector.setCollecting(true);
				QueryStatisticsCollector.setPrintAtShutdown(true);
			}
			
			// Issue any keep alive type operation that is required
			provider.performKeepAliveOperation(wrappedConnection);			
		}
		catch(SQLException se){
			// Only SQLException and OverlappingFileLockException are logged and wrapped here.
			// Other exceptions, including the TeamRepositoryException from checkConnection,
			// propagate without this log entry.
			error = se;
		}
		catch (OverlappingFileLockException ofle) 
		{
			error = ofle;
		}
		
		// Log and rethrow any errors
		if (error != null)
		{
			String detail = error.getMessage();
			// Some exceptions carry no message; toString still gives at least the class name.
			if (detail == null){
				detail = error.toString();
			}
			String msg = messages.getClientString(NLS_failedToConnect,detail);
			log.error(msg);
			throw TeamRepositoryExceptionHelper.wrapException(msg, error);
		}
		else
		{		
			return wrappedConnection;
		}					
	}

	public String getLoggableDatabaseLocation() {
		return connectionSpec.getLoggableDatabaseLocation();
	}

	public void close() { 
		// Disconnect uses the full location, while log messages use only the loggable form.
		String databaseLocation = connectionSpec.getDatabaseLocation();
		connectionSpec.getProvider().disconnect(databaseLocation);	
	}
	
	/**
	 * Creates the wrapper factory for the current JVM
	 * 
	 * @return The factory based on the current JVM
	 * 
	 * @throws InternalRepositoryException
	 *             If the wrapper factory cannot be created. This generally
	 *             indicates a product programming error
	 */
	private static IJDBCWrapperFactory createWrapperFactory()
			throws InternalRepositoryException {
		// Create an ordered list of the factory classes
		String classes[] = { JDBC4WRAPPER };

		// Hold last exception until known not to succeed
		Exception lastEx = null;

		// Try each name in turn
		for (String className : classes) {
			// Classes are tried in order and the first that loads and instantiates wins. Only the
			// last failure is kept.
			try {
				// Suck in the class and get the factory
				Class c = Class.forName(className);
				// Requires a public no-argument constructor on the wrapper factory class.
				return (IJDBCWrapperFactory)c.newInstance();

			} catch (Exception e) {
				// Save exception but iterate on to the next class
				lastEx = e;
			}
		}

		// If no classes could be sucked in, then throw an exception
		String msg = messages.getServerString(NLS_unableToLoadWrapperFactory);
		// Reached only when every class failed; the last failure is attached as the cause.
		throw new IllegalStateException(msg, lastEx);
	}
	
	private void checkConnection(Connection c) throws TeamRepositoryException 
	{
		// Collects at most one failure so that all the checks share a single throw point.
		TeamRepositoryException newExp = null;
		if (c == null) 
		{
			String msg = messages.getClientString(NLS_connectionCouldNotBeCreated,connectionSpec.getProvider().getName(),connectionSpec.getDatabaseLocation());
			newExp = new TeamRepositoryException(msg);
		} else {
			try {
				if (c.isClosed())
				{
					newExp = new TeamRepositoryException(messages, NLS_connectionClosed);
				}
			} catch (SQLException e) {
				String msg = messages.getClientString(NLS_connectionFailing);
				newExp = TeamRepositoryExceptionHelper.wrapException(msg, e);
			}
		}
		if (newExp != null)
		 {
			throw newExp;
		}
	}
	
	/**
	 * Returns the configured single schema name, or the default schema text if
	 * none is configured. Returns an empty string if we are not using a single schema.
	 * 
	 */
	private String findSchema() 
	{
		IDbProvider provider = connectionSpec.getProvider();
		// Returns an empty string when a single schema is not in use.
		if (provider.useSingleSchema()) {
			String s = provider.getSingleSchemaName();
			if (provider.getSingleSchemaName() == null) {
				s = messages.getClientString(NLS_defaultSchema);
			} 
			return s;
		}else {
			return "";
		}
		
	}
}
