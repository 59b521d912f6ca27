/*
 * Compares a server's lock id with the one stored under the key "db.repoLockId" in the database
 * PROPERTIES table, and reads, creates or removes that stored id. Each operation first asks the
 * database provider whether the PROPERTIES table exists, and backs off without touching anything
 * when it does not. Otherwise it wraps the connection in a RepoProperties built from a query
 * rewriter over the persistent mapping schema. When no stored id exists and creation is requested,
 * a new UUID is put into the table, committed, and written to the service configuration on a
 * background thread. Resetting removes the stored id and sets an internal property that makes
 * shouldCheckRepoLocks return false.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IRepoLockService;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;

/**
 * This class taken on parts of repolockid behavior related to database resident properties
 */
public class RepoLockIdUtil {

	public static final String SERVER_LOCK_ID_DEFAULT = "[none]";
    static final String WARN_NO_URL_FOR_LOCKID = "Unable to save new lock id because there is no url for the teamserver.properties file";
    static final String LOCKIDS_DO_NOT_MATCH = "Server lock id value {0} and database lock id {1} do not match for database {2}.";
    /**
     * The doubled single quotes are MessageFormat escapes, so the message shows literal quotes
     * around the command; argument {3} is the provisioning context path.
     */
    static final String LOCKIDS_DO_NOT_MATCH_VERBOSE = "Server lock id value {0} and database lock id {1} do not match for database {2}.  Use the ''repotools-{3} -resetRepoLockId'' command to remove the DB lockID, after ensuring this DB is not used by another JTS or application.";
    static final String FAILED_SAVE = "Failed on commit while saving new lock id";
    static final String INFO_GENERATED_NEW_LOCKDID = "Generated and saved new lock id";
    static final String UPDATING_LOCKID_IN_DATABASE = "Updating the database lock id value after table creation";
    static final String WARN_SKIPPING_LOCKID_CHECK_NO_TABLE = "Skipping lock id check because the properties table is not present in the database";
    static final String WARN_SKIPPING_LOCKID_UPDATE_NO_TABLE = "Skipping lock id update in db because the properties table is not present in the database";
    public static final String COM_IBM_TEAM_REPOSITORY_DB_SCHEMA_PREFIX="com.ibm.team.repository.db.schemaPrefix";
    private final String EMPTY_STRING="";

    private final Schema fPersistentMappingSchema;
    private final IDbProvider fDbProvider;


    
    /**
     * Takes the database provider and schema from the mapping service once; every later call uses
     * these stored values.
     */
    public RepoLockIdUtil(IPersistentMappingService persistentMappingService) {
		this(persistentMappingService.getDbProvider(), persistentMappingService.getSchema());
	}
    
    public RepoLockIdUtil(IDbProvider dbProvider, Schema persistentMappingSchema) {
		super();
		this.fDbProvider = dbProvider;
		this.fPersistentMappingSchema = persistentMappingSchema;
	}

	private IDbProvider getDbProvider() {
        return fDbProvider;
    }


    private Schema getSchema() {
        return fPersistentMappingSchema;
    }


	/**
	 * Works on the transaction's connection and returns the stored id, or null when the PROPERTIES
	 * table is missing or has no db.repoLockId entry.
	 */
	public String getLockIdFromDb(IInternalTransactionService transactionService) throws TeamRepositoryException{
		Object r= transactionService.runInTransaction(true, new ConnectionRunnable(){

			@Override
			public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection c = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				if(!doesTableExist(c)) {
					return null;
				}
				RepoProperties aProp = getRepoProperties(c);
				if(aProp.containsKey("db.repoLockId")) {
					return aProp.get("db.repoLockId");
				}
				return null;
			}});
		// The cast holds because the runnable returns only a String or null.
		return (String)r;
	}

	/**
	 * Same lookup as the transactional variant, but on properties already read from a caller's
	 * connection.
	 */
	private String getLockIdFromDb(RepoProperties repoProperties) throws TeamRepositoryException {
		String lockIdDB;
		if(repoProperties.containsKey("db.repoLockId")) {
			lockIdDB = repoProperties.get("db.repoLockId");	
		} else {
			lockIdDB = null;
		}
		return lockIdDB;
	}
	
	/**
	 * Stores the flag as the text "true" or "false", which shouldCheckRepoLocks reads back with
	 * getBooleanProperty.
	 */
	private void setInternalSkipCheck(Boolean skipCheck) {
		RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.db.repoLockId.skipCheck", skipCheck.toString());
	}
	
	public void reset(IInternalTransactionService  transactionService) throws TeamRepositoryException {
		// The skip flag is set before the transaction runs, so checks are turned off even when the
		// table is missing and nothing gets removed.
		setInternalSkipCheck(true);
		transactionService.runInTransaction(false, new ConnectionRunnable(){

			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Connection c = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				
				if(!doesTableExist(c)) {
					return null;
				}
				RepoProperties aProp = getRepoProperties(c);
				// There is no explicit commit here, unlike the connection-based check, which
				// commits after adding an id.
				aProp.remove("db.repoLockId");
				return null;
			}});
	}
	/**
	 * A new rewriter is built on each call from the stored schema.
	 */
	private RepositoryQueryRewriter rewriter() {
		return new RepositoryQueryRewriter(getSchema());
	}


	/**
	 * Runs the same check but discards the resulting id.
	 */
	public void checkServerToSchemaLock(String lockId, IConnectionPoolService connectionService, boolean createId) throws TeamRepositoryException {
		checkServerToSchemaLockAndReturn(lockId, connectionService, createId);
	}
	
	public String checkServerToSchemaLockAndReturn(String lockId, IConnectionPoolService connectionService, boolean createId) throws TeamRepositoryException {
		IConnectionPool pool = connectionService.getConnectionPool();
		Connection connection = pool.getConnection();
		try {
			lockId=checkServerToSchemaLockAndReturn(lockId, connection, createId);
		} finally {
			// Releasing in finally returns the pooled connection even when the check throws on a
			// mismatch.
			pool.releaseConnection(connection);
		}
		return lockId;
	}

	public void checkServerToSchemaLock(String lockIdServer, Connection connection, boolean createId) throws TeamRepositoryException {
		checkServerToSchemaLockAndReturn(lockIdServer, connection, createId);
	}
	
	/**
	 * Cases: table missing gives a warning and null. A database id "A" with server id "A" returns
	 * "A". Database "A" with server "B" throws, naming both ids and the database location. With no
	 * database id and createId false, the server value comes back unchanged, even if null. With
	 * createId true, a new UUID replaces it.
	 */
	public String checkServerToSchemaLockAndReturn(String lockIdServer, Connection connection, boolean createId) throws TeamRepositoryException {
		
		if(!doesTableExist(connection)) {
			getLog().warn(WARN_SKIPPING_LOCKID_CHECK_NO_TABLE);
			return null;
		}
		RepoProperties repoProperties = getRepoProperties(connection);
		
		String lockIdDB = getLockIdFromDb(repoProperties);
		if(lockIdDB!=null){
			if(lockIdDB.equals(lockIdServer)){
				return lockIdServer;
			} else {
				throw new TeamRepositoryException(getRepoLockExceptionMessage(lockIdServer, lockIdDB, getDBLocation(connection)));
			}
		}
		
		if(createId) {
			lockIdServer = addNewLockId(repoProperties);
			try {
				// The commit is issued only when auto-commit is off; with auto-commit on, no
				// commit call is made.
				if(!connection.getAutoCommit()){
					connection.commit();
				}
			} catch (SQLException e) {
				// The SQLException is wrapped with the FAILED_SAVE message.
				throw TeamRepositoryExceptionHelper.wrapException(FAILED_SAVE, e);
			}
		}
		return lockIdServer;
	}
	
	private Log getLog(){
		// All messages go to the logger named "RepoLockIdCheck".
		Log log = LogFactory.getLog("RepoLockIdCheck");
		return log;
	}
	
	/**
	 * The configuration write is started before the id is put into the properties, and the
	 * returned id is the same value given to both.
	 */
	private String addNewLockId(RepoProperties aProp) throws TeamRepositoryException {
		String newLockId = UUID.generate().getUuidValue();
		try {
			saveLockIdToConfigFile(newLockId);
		} catch (RuntimeException e) {
			if(e.getCause() instanceof TeamRepositoryException)
				throw (TeamRepositoryException) e.getCause();
			else
				throw e;
		}
		aProp.put("db.repoLockId", newLockId);
		getLog().info(INFO_GENERATED_NEW_LOCKDID);
		
		return newLockId;
	}

	/**
	 * Returns as soon as the thread starts; the caller does not wait for the file write. The
	 * checked exception is wrapped because Runnable.run cannot throw it.
	 */
	private void saveLockIdToConfigFile(final String newLockId){
		// The config file is written on a separate thread
		Runnable r = new Runnable(){
			@Override
			public void run() {
				try {
					doSaveLockIdToConfigFile(newLockId);
				} catch (TeamRepositoryException e) {
					throw new RuntimeException(e);
				}
			}};
			
		Thread t = new Thread(r);
		t.start();
	}
	
	private void doSaveLockIdToConfigFile(String newLockId) throws TeamRepositoryException {
		OsgiServicesManager serviceManager = OsgiServicesManager.INSTANCE;
		ServiceConfigurationUpdate update;
		try {
			// An IllegalArgumentException here means no update can be made; only a warning is
			// logged, and the file keeps its old value.
			update = serviceManager.createConfigurationUpdate(true);
		} catch(IllegalArgumentException e) {
			getLog().warn(WARN_NO_URL_FOR_LOCKID);
			return;
		}
		
		ServiceConfiguration config= getConfigFile(serviceManager);
        // The entry goes into the configuration registered for IRepoLockService, and takes effect
        // only when apply is called.
        config.addUpdate(update, "db.repoLockId", newLockId);
		
		update.apply();
	}
	
	private ServiceConfiguration getConfigFile(OsgiServicesManager serviceManager){
		ServiceConfiguration config = serviceManager.getServiceConfiguration(IRepoLockService.class);
		return config;
	}

	private boolean doesTableExist(Connection c) throws TeamRepositoryException {
    	// The table is looked up by the name "PROPERTIES" in the stored schema and checked through
    	// the provider on the given connection.
    	return getDbProvider().doesTableExist(getSchema().getTable("PROPERTIES"), c);
	}
	
	private String getRepoLockExceptionMessage(String lockId, String dbValue, String dbLocation){
		// The verbose text is used only when this system property is set and non-empty; for
		// example, a path "jts" yields the command 'repotools-jts -resetRepoLockId'.
		String contextPath = System.getProperty("com.ibm.team.repository.provision.context.path");
		if(contextPath != null && contextPath.length()!=0)
			return MessageFormat.format(LOCKIDS_DO_NOT_MATCH_VERBOSE, lockId, dbValue, dbLocation, contextPath);
		else
			return MessageFormat.format(LOCKIDS_DO_NOT_MATCH, lockId, dbValue, dbLocation);
	}
	
	/**
	 * Turns the connection URL into the provider's loggable form; a null URL or a SQLException
	 * leaves the location empty.
	 */
	private String getDBLocation(Connection connection) {
		String dbLocation = EMPTY_STRING;
		try {
			String url = connection.getMetaData().getURL();
			if(url!=null){
				dbLocation = getDbProvider().getLoggableDatabaseLocation(url);
			}
		} catch (SQLException e) {
			//If we can't get the db location, just let it be empty
		}
		return dbLocation;
	}

	private RepoProperties getRepoProperties(Connection connection) {
		RepoProperties repoProperties = new RepoProperties(rewriter(), connection);
		return repoProperties;
	}
	
	/**
	 * Returns false when either the caller's config flag or the internal flag set by reset is
	 * true. The internal flag counts as false when unset, so a false config flag with no reset
	 * gives true.
	 */
	public static boolean shouldCheckRepoLocks(boolean shouldSkipCheckConfigProperty) throws InternalRepositoryException{
		boolean shouldSkipCheckInternalProperty = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.db.repoLockId.skipCheck",false);
		
		if(shouldSkipCheckConfigProperty||shouldSkipCheckInternalProperty) {
			return false;
		} else {
			return true;
		}
		
	}

}
