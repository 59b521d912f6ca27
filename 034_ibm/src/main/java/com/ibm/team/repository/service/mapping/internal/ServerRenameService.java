/*
 * Runs any pending server rename when the service activates, and lets callers process mapping
 * events on demand. activate registers the rename status service as a callback handler in the
 * shared map and then calls doStartup. doStartup gets the old mapping event file URL from the
 * progress service and skips the rename on a Jazz Team Server or when no JTS URL is configured,
 * clearing the in-progress flag. Otherwise it checks the database heartbeat for a live server,
 * registers the rename servlet filter and hands the services to a ServerRenameHelper. The helper
 * runs on a daemon thread unless a system property turns that off. Each helper gets the
 * callbackHandlers values view and the server mode set by setServerModeForTesting.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IDbHeartbeatService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.internal.filter.IInternalServerRenameFilter;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

public class ServerRenameService extends AbstractService implements IInternalServerRenameService {

	/**
	 * Message keys looked up in the bundle found for this class; the third one formats the error
	 * thrown by checkForLiveServer with the database location, the heartbeat age and the 120
	 * limit.
	 */
	private static final String NLS_heartbeatAge = "ServerRenameService.heartbeatAge"; //$NON-NLS-1$
	private static final String NLS_noHeartbeatFound = "ServerRenameService.noHeartbeatFound"; //$NON-NLS-1$
	private static final String NLS_liveDatabaseDetected = "ServerRenameService.liveDatabaseDetected"; //$NON-NLS-1$
	
	/**
	 * Property key read from the IConnectionPoolService configuration to name the database in the
	 * live-server error.
	 */
	public static final String TSP_db_jdbc_location = "db.jdbc.location";
	
	private static final Logger LOGGER = Logger.getLogger(ServerRenameService.class);
	static {
		// getLevel returns null when no level is set directly on this logger; only then is INFO
		// forced, so the rename's info messages show while an explicitly configured level is kept.
		if (LOGGER.getLevel() == null) {
			LOGGER.setLevel(Level.INFO);
		}
	}
	  
	private static MessageBundle messages = MessageBundle.findBundle(ServerRenameService.class);

	/**
	 * Keyed by handler name, so putIfAbsent and remove give atomic duplicate and missing checks;
	 * the values() view passed to each helper is backed by this map.
	 */
	private ConcurrentHashMap<String, IServerRenameCallbackHandler> callbackHandlers = new ConcurrentHashMap<String, IServerRenameCallbackHandler>();

	/**
	 * Holds the rename thread started by doStartup; it stays null when the rename runs
	 * synchronously or is skipped.
	 */
	private volatile Thread renameThread;

	/**
	 * Null until setServerModeForTesting is called; it is read when each ServerRenameHelper is
	 * built, so it only affects helpers created after it is set.
	 */
	private String serverModeForTests;
	
	@Override
	protected void activate() {
		
		// Base activation runs before any getService lookup. The status service is then registered
		// under its class name, so that name is taken for registerCallbackHandler, and doStartup
		// runs last so the helper sees that handler.
		super.activate();
		
		// First register a callback handler that sets up server rename status
		IServerRenameCallbackHandler statusServiceHandler = getService(IInternalServerRenameStatusService.class);
		
		// Register the handler
		callbackHandlers.put(statusServiceHandler.getClass().getName(), statusServiceHandler);
		
		// Process any pending server rename
		doStartup();
	}
	
	private IInternalServerRenameProgressService getInternalServerRenameProgressService() {
		return getService(IInternalServerRenameProgressService.class);
	}
	
	/**
	 * Any TeamRepositoryException from the checks or lookups is wrapped in a RuntimeException, so
	 * a detected live database makes activation fail instead of being ignored.
	 */
	private void doStartup() {
		try {
			
			// Get the URL for the *old* mapping event file
            String mappingEventServiceURL = getInternalServerRenameProgressService().getURLMappingServiceURL();
            
            // If there is no mapping event file then do nothing
            if (mappingEventServiceURL == null) {
                // No mapping event file means nothing is pending; the in-progress flag is left as
                // it is.
                return;
            }
 			
 			
            // Check if this is a Jazz Team Server
            IServerModeService serverModeService = getService(IServerModeService.class);
            
            // Don't do any server rename on a Jazz Team Server.
            if (serverModeService.isThisJazzTeamServer()) {
            	// On a Jazz Team Server the file is only logged at debug and the flag cleared;
            	// unlike the unregistered case below, the mapping event file is not deleted.
            	String message = Messages.getServerString("ServerRenameService.MappingEventFileIgnored"); //$NON-NLS-1$
                LOGGER.debug(message);
                getInternalServerRenameProgressService().setServerRenameInProgress(false);
                return;
            }
            
            // Skip the rename when the application is not registered with a Jazz Team Server
            String jtsURL = getJTSURL();
            // Null, empty or whitespace-only values such as "  " all count as unregistered, and
            // the pending file is deleted so it is not picked up again.
            if(jtsURL == null || jtsURL.trim().length() == 0) {
            	
            	// Log an informational message
                String message = Messages.getServerString("ServerRenameService.MappingEventFileIgnoredInUnregisteredApp"); //$NON-NLS-1$
                LOGGER.info(message);
                
                // Delete the mapping event file
                getInternalServerRenameProgressService().deleteMappingEventFile();
                
                // Clear the rename in-progress flag
                getInternalServerRenameProgressService().setServerRenameInProgress(false);
                return;
            }
            
            // There is something to do - log an informational message
            String message = Messages.getServerString("ServerRenameService.MappingEventFoundStartingServerRename"); //$NON-NLS-1$
            // The live-server check comes before the filter is registered and before any helper is
            // built, so an exception here leaves no filter and no rename started.
            LOGGER.info(message);
            
            // Throw an exception if the database is still in use by a live server
            checkForLiveServer();
            
            // Register the servlet filter
            getServerRenameFilter().registerServletFilter();
            
            // Get required services
            IInternalPrimitiveTransactionService transactionService = getService(IInternalPrimitiveTransactionService.class);
            IJPIMappingService jpiMappingService = getService(IJPIMappingService.class);
            IInternalJPIMappingService internalJPIMappingService = getService(IInternalJPIMappingService.class);
            IComponentService componentService = getService(IComponentService.class);
            IComponentMetadataProviderManagerService cmpmService = getService(IComponentMetadataProviderManagerService.class);
            
            // Internal url Lock service
            IInternalPrefixUrlLockService urlLockService = getService(IInternalPrefixUrlLockService.class);
            
            // Progress service
            IInternalServerRenameProgressService renameProgressService =
                getService(IInternalServerRenameProgressService.class);
            
            // Mapping service
            IMappingService mappingService = getService(IMappingService.class);
            
            IInternalMappingEventService mappingEventService = getService(IInternalMappingEventService.class);
            
            // Check if we want to use a thread
            String shouldUseThreadToRenameServerString = System.getProperty("serverRename.useThreadToRenameServer", Boolean.TRUE.toString()); //$NON-NLS-1$
            // The property defaults to "true" and is compared case-insensitively, so "TRUE" or
            // "True" uses a thread, while "false" or any other value such as "yes" runs the rename
            // synchronously.
            boolean shouldUseThreadToRenameServer = shouldUseThreadToRenameServerString.equalsIgnoreCase(Boolean.TRUE.toString());
            if(shouldUseThreadToRenameServer) {
            
                LOGGER.debug("Using a separate thread to run server rename"); //$NON-NLS-1$
                
                // Prepare to create an asynchronous thread
                String threadName = ServerRenameService.class.getName();
                // The thread's constructor builds its helper here on the calling thread, so
                // serverModeForTests is captured now rather than when run starts.
                renameThread = new Thread(new ServerRenameThread(mappingEventServiceURL, 
                        transactionService, jpiMappingService, internalJPIMappingService, componentService,
                        cmpmService, urlLockService, renameProgressService, mappingService, mappingEventService, serverModeService,
                        callbackHandlers.values()), threadName);
                // As a daemon thread it does not keep the JVM alive at shutdown.
                renameThread.setDaemon(true);
                
                // Start the thread
                renameThread.start();
            }
            else {
                
                LOGGER.debug("Running server rename on the main thread"); //$NON-NLS-1$

                // On this path activate does not return until renameServer has finished.
                ServerRenameHelper serverRenameHeper = new ServerRenameHelper(transactionService, jpiMappingService, internalJPIMappingService,
                        componentService, cmpmService, urlLockService, renameProgressService, mappingService, mappingEventService, serverModeService,
                        serverModeForTests, callbackHandlers.values());
                serverRenameHeper.renameServer(mappingEventServiceURL);
            }
		}
		catch(TeamRepositoryException e) {
			throw new RuntimeException("Error processing the server rename events", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Integer.MAX_VALUE stands for no heartbeat and passes the check after logging. Any age below
	 * 120 is treated as another server using the database: an age of 30 throws with location, 30
	 * and 120, while an age of 200 passes.
	 */
	@Override
	public void checkForLiveServer() throws TeamRepositoryException {
        // Check the DB heartbeat to detect another server using the database
        int heartbeatAge = getDbHeartbeatService().getHeartbeatAge();
        if(heartbeatAge == Integer.MAX_VALUE) {
        	LOGGER.info(messages.getString(NLS_noHeartbeatFound));
        }
        else {
        	LOGGER.info(messages.getString(NLS_heartbeatAge, heartbeatAge));
        }
        if(heartbeatAge < 120) {
            // Looked up only when the check fails; it is null if the connection pool configuration
            // has no such property.
            String dbLocation = getDbLocation();
            String msg = messages.getString(NLS_liveDatabaseDetected, dbLocation, heartbeatAge, 120);
            throw new TeamRepositoryException(msg);
        }
	}
    
    /**
     * Reads the JDBC location from the IConnectionPoolService service configuration and casts it
     * to String; registry failures are rethrown as TeamRepositoryException.
     */
    private String getDbLocation() throws TeamRepositoryException
	{ 
		try {
	        // Get the service configuration
	        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfiguration(IConnectionPoolService.class);
	        Map<String, Object> propertyValues = config.getPropertiesMap();
	        
	        // Look up the jdbc configuration
	        Object value = propertyValues.get(TSP_db_jdbc_location);
	        return (String)value;
	        
		} 
		catch (TeamServiceRegistryException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
    /*
     * Get the Jazz Team Server's URL
     */
	private String getJTSURL() throws TeamRepositoryException {
		
		// Reads "server.jts.url" from the IServerDescriptionService configuration; a missing key
		// returns null, which doStartup treats as unregistered.
		try {
	        // Get the service configuration
	        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfiguration(IServerDescriptionService.class);
	        Map<String, Object> propertyValues = config.getPropertiesMap();
	        
	        // Look up the jts server url
	        String TSP_JTS_SERVER_URL = "server.jts.url"; //$NON-NLS-1$
	        Object value = propertyValues.get(TSP_JTS_SERVER_URL);
	        return (String)value;
	        
		} 
		catch (TeamServiceRegistryException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Looks up the same services as doStartup and applies the live-server check. It then processes
	 * the given events synchronously, without the server mode and JTS URL checks or the servlet
	 * filter registration that doStartup performs.
	 */
	@Override
	public void processMappingEvents(List<IURLMappingEvent> mappingEvents) throws TeamRepositoryException {
		
		// Get required services
		IInternalPrimitiveTransactionService transactionService = getService(IInternalPrimitiveTransactionService.class);
		IJPIMappingService jpiMappingService = getService(IJPIMappingService.class);
		IInternalJPIMappingService internalJPIMappingService = getService(IInternalJPIMappingService.class);
		IComponentService componentService = getService(IComponentService.class);
		IComponentMetadataProviderManagerService cmpmService = getService(IComponentMetadataProviderManagerService.class);
		
		// Internal url Lock service
		IInternalPrefixUrlLockService urlLockService = getService(IInternalPrefixUrlLockService.class);
		
		// Progress service
		IInternalServerRenameProgressService renameProgressService =
		    getService(IInternalServerRenameProgressService.class);
		
		// Mapping service
		IMappingService mappingService = getService(IMappingService.class);
		
		IInternalMappingEventService mappingEventService = getService(IInternalMappingEventService.class);
		
		IServerModeService serverModeService = getService(IServerModeService.class);

        // Throw an exception if the database is still in use by a live server
		checkForLiveServer();
		
		// A new helper is built on each call, so it picks up the current serverModeForTests and
		// handler map.
		ServerRenameHelper serverRenameHelper = new ServerRenameHelper(transactionService, jpiMappingService, internalJPIMappingService,
				componentService, cmpmService, urlLockService, renameProgressService, mappingService, mappingEventService, serverModeService, serverModeForTests, callbackHandlers.values());
		serverRenameHelper.processMappingEvents(mappingEvents);
	}
	
    
    /**
     * An inner, non-static class so its constructor can read the enclosing service's
     * serverModeForTests when building the helper.
     */
    class ServerRenameThread implements Runnable {
    	
    	// The server rename helper
    	private ServerRenameHelper serverRenameHelper;
        private String mappingEventServiceURL;
        
        public ServerRenameThread(String mappingEventServiceURL,
                IInternalPrimitiveTransactionService transactionService, 
                IJPIMappingService jpiMappingService, 
                IInternalJPIMappingService internalJPIMappingService,
                IComponentService componentService, 
                IComponentMetadataProviderManagerService cmpmService,
                IInternalPrefixUrlLockService urlLockService,
                IInternalServerRenameProgressService renameProgressService, 
                IMappingService mappingService, 
                IInternalMappingEventService mappingEventService, 
                IServerModeService serverModeService,
                Collection<IServerRenameCallbackHandler> serverRenameStatusChangeHandlers) {
        	
        	// Create the server rename helper
        	serverRenameHelper = 
        			new ServerRenameHelper(transactionService,
        					jpiMappingService,
        					internalJPIMappingService,
        					componentService,
        					cmpmService,
        					urlLockService,
        					renameProgressService,
        					mappingService,
        					mappingEventService,
        					serverModeService,
        					serverModeForTests,
        					serverRenameStatusChangeHandlers);
        	
            this.mappingEventServiceURL = mappingEventServiceURL;
        }
        
        @Override
        public void run() {
            // Uses the URL captured at construction; the helper was already built on the thread
            // that created this runnable.
            serverRenameHelper.renameServer(this.mappingEventServiceURL);
        }
    }

	/**
	 * putIfAbsent returns the existing handler for a taken name, so a duplicate throws and the
	 * earlier handler stays registered. ConcurrentHashMap rejects a null name or handler with a
	 * NullPointerException.
	 */
	@Override
	public void registerCallbackHandler(String handlerName, IServerRenameCallbackHandler handler) throws TeamRepositoryException {
		IServerRenameCallbackHandler previousHandler = callbackHandlers.putIfAbsent(handlerName, handler);
		if(previousHandler != null) {
			String message = NLS.bind("A callback handler with name {0} already exists", handlerName);
			throw new TeamRepositoryException(message);
		}
	}

	/**
	 * An unknown name throws, so removing the same name twice fails the second time.
	 */
	@Override
	public void unregisterCallbackHandler(String handlerName) throws TeamRepositoryException {
		IServerRenameCallbackHandler removedHandler = callbackHandlers.remove(handlerName);
		if(removedHandler == null) {
			String message = NLS.bind("A callback handler with name {0} is not registered and therefore cannot be removed", handlerName);
			throw new TeamRepositoryException(message);
		}
	}
	
	private IInternalServerRenameFilter getServerRenameFilter() {
		return getService(IInternalServerRenameFilter.class);
	}
	
	
	/**
	 * The check is exact and case-sensitive: "JTS" is accepted but "jts" throws
	 * IllegalArgumentException, and null is rejected before the comparison.
	 */
	@Override
	public void setServerModeForTesting(String serverMode) throws TeamRepositoryException {
		if(serverMode == null) {
			throw new IllegalArgumentException("serverMode cannot be null");
		}
		if(!"APPLICATION".equals(serverMode)
			&& !"JTS".equals(serverMode)
			&& !"STANDALONE".equals(serverMode)) {
			String pattern = "serverMode must be one of the following values {0} {1} {2}";
			// The three allowed values fill {0}, {1} and {2} of the pattern in order.
			String message = NLS.bind(pattern, new String[]{"APPLICATION", "JTS", "STANDALONE"});
			throw new IllegalArgumentException(message);
		}
		serverModeForTests = serverMode;
	}
	
    private IDbHeartbeatService getDbHeartbeatService() {
        return getService(IDbHeartbeatService.class);
    }
}
