/*
 * Routes RDF index operations to Jena providers kept in an array of slots, with one live and one
 * history provider for each registered consumer. The provider type comes from a system property
 * read when the class loads. The database name comes from the connection pool service, and the
 * provider factory from the platform extension registry; both are resolved lazily behind
 * double-checked locking and shared by the whole process. registerIndex must run before any method
 * that takes a slot index, because it starts the shared query monitor thread and fills the slots.
 * deactivate disconnects every slot and stops the monitor. Most slot methods delegate straight to
 * the provider and either wrap failures in TeamRepositoryException or log them.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.cache.service.ICacheService;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.common.internal.diagnostic.DiagnosticResult;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.RdfRuleProperty;
import com.ibm.team.jfs.indexing.service.XmlIndexDescription;
import com.ibm.team.jfs.indexing.service.internal.MergeIndexService;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.IndexStoreInfo;
import com.ibm.team.jfs.rdf.api.IRDFService;
import com.ibm.team.jfs.rdf.api.IndexOperation;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProvider;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProviderFactory;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaQueryMonitor;
import com.ibm.team.jfs.rdf.internal.jena.provider.JenaSimplifiedQueryMonitor;
import com.ibm.team.jfs.resource.service.internal.IHttpResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.IndexLocationUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IServerConfigurationService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Also acts as the callback handed to each provider and to the factory's merge and version calls,
 * which is why it exposes the config, cache, counter and service lookups below.
 */
public class JenaRdfService extends AbstractService implements IRDFService, ICallbackService{
	public static final String JENA_PROVIDER_TX = "tx";
	/**
	 * Read once when the class loads, so changing the system property later has no effect in a
	 * running process.
	 */
	private static final String JENA_PROVIDER =	                      			
			System.getProperty("com.ibm.team.jfs.rdf.internal.jena", "default");
	
	/**
	 * Public and mutable. It is set by the static block only for "tx" and otherwise stays null
	 * until getJenaProviderFactory falls back to Tx.
	 */
	public static JenaProviderType chosenProvider;

	private static final String JENA_QUERY_MONITOR_THREAD_NAME = "jena.query.monitor"; //$NON-NLS-1$

	static {
		// Lower-casing with the English locale and trimming makes " TX " select Tx as well. Any
		// other value, including the "default" fallback, leaves the choice null.
		String chosenProviderName = JENA_PROVIDER.toLowerCase(Locale.ENGLISH).trim();
		if (chosenProviderName.equals(JENA_PROVIDER_TX)) {
			chosenProvider = JenaProviderType.Tx;
		} else {
			// This is a problem which is handled below...
			chosenProvider = null;
		}				
	}
	
	public static final boolean inTx() {
		// Calling this forces factory initialization, so it can throw whatever
		// getJenaProviderFactory throws.
		return JenaProviderType.Tx.equals(getJenaProviderFactory().getProviderType());
	}
	
	// always false, no longer exists as a supported option
	public static final boolean inVanillaTdb() {
		return false;
	}

	/**
	 * Slots in live/history pairs: a live provider sits at an even index and its history provider
	 * at the next index. The array is null until the first registerIndex and again after
	 * deactivate.
	 */
	private IJenaProvider[] providers = null;
	private Thread jenaQueryMonitorThread = null;
	private IJenaQueryMonitor jenaQueryMonitor = null;
	/**
	 * Together with monitorInitializationLock, this guards the one-time start of the query monitor
	 * thread. deactivate resets it so the next registerIndex starts a new monitor.
	 */
	private boolean monitorInitialized = false;
	private Object monitorInitializationLock = new Object();
	// Cache this value it isn't supposed to change in a running instance
	private String jenaTdbMode = null;

	private static final String JENA_PROVIDER_EXTENSION_POINT = "com.ibm.team.jfs.rdf.internal.jena.jenaProvider"; //$NON-NLS-1$
	private static final String JENA_PROVIDER_EXTENSION_POINT_PROVIDER_CLASS = "jenaProviderFactory"; //$NON-NLS-1$

	// Define the Names of Databases
	public static final String RDF_DB_DERBY = "derby"; //$NON-NLS-1$
	public static final String RDF_DB_DB2 = "db2"; //$NON-NLS-1$
	public static final String RDF_DB_ORACLE = "oracle"; //$NON-NLS-1$
	public static final String RDF_DB_SQLSERVER = "sqlserver"; //$NON-NLS-1$
	
	/**
	 * Set only after a connection pool service was found, so a missing service is retried on the
	 * next call instead of being cached.
	 */
	private static boolean dbTypeDetermined = false;
	private static String dbName = null;
	private static IJenaProviderFactory jenaProviderFactory = null;	
	private static boolean initializedJenaProviderFactory = false;

	// Lazily picks the registered provider factory for the chosen provider type
	public static IJenaProviderFactory getJenaProviderFactory() {
		// Runs first so that an unknown database type fails here, before any provider factory is
		// chosen.
		determineDbType();
		if (!initializedJenaProviderFactory) {
			synchronized (IJenaProviderFactory.class) {
				if (!initializedJenaProviderFactory) {
					// Get the ones that are registered
					IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
					// Every registered factory is instantiated, even though only one is kept.
					IConfigurationElement[] elements = extensionRegistry.getConfigurationElementsFor(JENA_PROVIDER_EXTENSION_POINT);
					IJenaProviderFactory[] registeredJenaProviders = new IJenaProviderFactory[elements.length];
					int hasTx = -1;
					for (int i = 0; i < elements.length; i++) {
						IConfigurationElement element = elements[i];
						try {
							registeredJenaProviders[i] = (IJenaProviderFactory)element.createExecutableExtension(JENA_PROVIDER_EXTENSION_POINT_PROVIDER_CLASS);
							JenaProviderType registeredType = registeredJenaProviders[i].getProviderType();
							// One extension without a provider type aborts the whole
							// initialization.
							if (registeredType == null) {
								throw new RuntimeException("No Jena plugin provider available"); //$NON-NLS-1$								
							} else if (registeredType.equals(JenaProviderType.Tx)) {
								// When several extensions report Tx, the one seen last wins,
								// because this overwrites any earlier index.
								hasTx = i;
							} 
						} catch (CoreException e) {
							throw new RuntimeException("Unable to instantiate " + JENA_PROVIDER_EXTENSION_POINT_PROVIDER_CLASS, e); //$NON-NLS-1$
						}
					}
					
					// default is Tx
					if (chosenProvider == null) {
						// A missing or unrecognized property value ends up here, so Tx is the
						// effective default.
						chosenProvider = JenaProviderType.Tx;						
					}
					
					switch (chosenProvider) {
					case Tx:
						if (hasTx >= 0) {
							jenaProviderFactory = registeredJenaProviders[hasTx];
						} else {
							// Throwing leaves initializedJenaProviderFactory false, so the next
							// call scans the registry again instead of returning null.
							throw new RuntimeException(NLS.bind(Messages.getServerString("JenaRdfService.InvalidJenaStore"), JENA_PROVIDER_TX)); //$NON-NLS-1$
						}						
						break;
					}
					// Set only after jenaProviderFactory has been assigned, so a thread that sees
					// the flag set outside the lock gets the chosen factory.
					initializedJenaProviderFactory = true;
				}
			}
		}
		return jenaProviderFactory;
	}
	
	// public API that also used internally
	public static boolean isUnKnown(){
		// Returns true while no connection pool service is available, or whenever determineDbType
		// returns null.
		if(determineDbType()==null){
			return true;
		}else{
			return false;
		}
	}
		
	// Determines the database type from the connection pool provider
	private static String determineDbType(){
		if(!dbTypeDetermined){
			synchronized (JenaRdfService.class) {
				if (!dbTypeDetermined) {
					try {
						// A lookup failure in the registry is turned into a RuntimeException, and
						// an unrecognized provider name makes getDBName throw. Either way,
						// dbTypeDetermined stays false.
						IConnectionPoolService connectionPoolService = (IConnectionPoolService) OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
						if (connectionPoolService == null) {
							// Returning here leaves the type undetermined, so callers such as
							// isUnKnown see null and the lookup runs again later.
							dbTypeDetermined = false;
							return null;
						} else {
							// The name is lower-cased before matching, because getDBName only
							// tests lower-case substrings.
							String dbProviderName = connectionPoolService.getProvider().getName().toLowerCase();
							dbName = getDBName(dbProviderName);
							dbTypeDetermined = true;
						}
					} catch (TeamServiceRegistryException e1) {					
						throw new RuntimeException(Messages.getServerString("JenaRdfService.Exception.databaseProviderDetectionProblem"), e1);
					}
				}
			}				
		} 		
		return dbName;
	}
	
	/**
	 * Determines the database name based on the database provider name.
	 * @param dbProviderName the lower-cased database provider name
	 * @return the database name
	 */
	public static String getDBName(String dbProviderName){
		// The first match in the order derby, oracle, sqlserver, db2 wins. For example, "apache
		// derby embedded" gives "derby", and a name containing both "oracle" and "db2" gives
		// "oracle".
		if (dbProviderName.contains(RDF_DB_DERBY)){
			return RDF_DB_DERBY;
		}else if (dbProviderName.contains(RDF_DB_ORACLE)) {
			return RDF_DB_ORACLE;
		}else if (dbProviderName.contains(RDF_DB_SQLSERVER)) {
			return RDF_DB_SQLSERVER;
		}else if(dbProviderName.contains(RDF_DB_DB2)) {
			return RDF_DB_DB2;
		}else{
			// Any name that matches none of the four substrings fails here instead of returning
			// null.
			throw new RuntimeException(NLS.bind(Messages.getServerString("JenaRdfService.UnknownDatabaseType"), dbProviderName));
		}
	}
	
	/**
	 * Empty on purpose for this class: the monitor and providers are created lazily in
	 * registerIndex, not at activation.
	 */
	@Override
	protected void activate() {
	}

	public void bulk(String[] indexOperationsGraphUri, IndexOperation[] indexOperationsKind, int indexOperationsIndex, int index) throws TeamRepositoryException {
		providers[index].bulk(indexOperationsGraphUri, indexOperationsKind, indexOperationsIndex);
	}

	public boolean cannotConnect(int index) {
		return providers[index].hasConnectionProblem();
	}

	public void connect(int index) {
		providers[index].connect();
	}

	public boolean isConnectableIndexes(int index) {
		return providers[index].isConnectableIndexes();
	}
	
	public void forceCannotConnect(boolean cannotConnect, int index) {
		providers[index].forceCannotConnect(cannotConnect);
	}

	public Model createFreshModel() {
		// Builds an in-memory model that is not tied to any provider slot. Callers use it to
		// assemble graphs before insert or replace.
		return ModelFactory.createMemModelMaker().createFreshModel();
	}

	@Override
	protected void deactivate() {
		// Every slot is disconnected and deregistered from the monitor before the monitor itself
		// is finished. Errors from a single slot are logged inside disconnect, so the loop carries
		// on to the remaining slots.
		if (providers != null) {
			int length = providers.length;
			for (int i = 0; i < length; i++) {
				disconnect(i);
				if (jenaQueryMonitor != null)
					jenaQueryMonitor.deRegisterIndex(i);
			}
			providers = null;
		}
		if (jenaQueryMonitor != null) {
			jenaQueryMonitor.finish();
			jenaQueryMonitor = null;
		}
		if (jenaQueryMonitorThread != null) {
			jenaQueryMonitorThread.interrupt();
			jenaQueryMonitorThread = null;
		}
		// Clearing the flag lets a later registerIndex start a new monitor thread after a restart.
		monitorInitialized = false;
	}

	public long delete(String graphId, int index) throws TeamRepositoryException {
		IJenaProvider provider = providers[index];
		long start = System.currentTimeMillis();
		// The current wall-clock time is passed to the provider as the start time of the deletion.
		// The return value is whatever size the provider reports.
		long size = provider.delete(graphId, start);	
		return size;
	}
	
	/**
	 * Delete everything including triples and info fields in the storage area. <br>It should only be used in Indexing Repository Maintenance Operations.
	 * @param graphNamePrefix
	 * @param index
	 * @throws TeamRepositoryException
	 */
	public void deleteAllInStorageArea(String graphNamePrefix, int index) throws TeamRepositoryException {
		try{
			providers[index].deleteAllInStorageArea(graphNamePrefix);
		}catch(Exception t){
			// Every exception, including runtime ones, is wrapped so that callers only have to
			// handle TeamRepositoryException.
			throw new TeamRepositoryException(t);
		}
	}
	
	
	public void deleteBaselineReferences(String baselineJPI, int index) throws TeamRepositoryException {
		try{
			providers[index].deleteBaselineReferences(baselineJPI);
		}catch(Exception t){
			throw new TeamRepositoryException(t);
		}
	}

	public void diagnose(int index, DiagnosticResult diagnostic){
		providers[index].diagnose(diagnostic);
	}

	public void disconnect(int index) {
		try {
			try {
				ICacheService cacheService = (ICacheService)getService(ICacheService.class);
				// The query-results cache is purged first, because its cached answers may come
				// from the provider that is about to go away.
				cacheService.purgeItems("com.ibm.team.jfs.rdf.internal.jena.queryResultsCache"); //$NON-NLS-1$
			} finally {
				// This sits in finally so the provider is still disconnected when purging the
				// cache fails. It also clears any forced cannot-connect state so the slot can
				// reconnect later.
				providers[index].disconnect();
				providers[index].forceCannotConnect(false);
			}
		} catch (Exception t) {
			// Failures are logged and not rethrown, so deactivate can keep disconnecting the other
			// slots.
			getLog().error(Messages.getServerString("JenaRdfService.Exception.disconnectError"), t); //$NON-NLS-1$
		}
	}

	public boolean exists(String graphID, int index) throws TeamRepositoryException {
		try{
			return providers[index].exists(graphID);
		}catch(Exception t){
			throw new TeamRepositoryException(t);
		}
	}
	
	public boolean isReferenced(String graphID, int index) throws TeamRepositoryException {
		try{
			return providers[index].isReferenced(graphID);
		}catch(Exception t){
			throw new TeamRepositoryException(t);
		}
	}

	public IndexStoreInfo findLastProcessedTimestamp(int index) {
		return providers[index].getLastProcessedTimestamp();
	}
	public String findIndexRepositoryRootId(int index) {
		return providers[index].getIndexRepositoryRootId();
	}

	public Boolean getBooleanCfgProperty(String propertyId) {
		return getBooleanConfigProperty(propertyId);
	}

	@Override
	public ICachedContentService getCachedContentService() {
		return (ICachedContentService)getService(ICachedContentService.class);
	}

	public String getConfigProperty(String propertyId) {
		return getStringConfigProperty(propertyId);
	}

	@Override
	public ICounterService getCounterService() {
		return (ICounterService)getService(ICounterService.class);
	}

	/**
	 * The boolean array acts as an output parameter, filled in by IndexLocationUtil with the
	 * read/write permissions it finds for the location.
	 */
	public String getIndexLocation(String consumerIndexRoot, String locationName, final boolean[] readWritePermissable) {
		return IndexLocationUtil.getInstance().getIndexLocation(consumerIndexRoot, locationName, getLog(), readWritePermissable);
	}

	public IndexStoreInfo getIndexStoreInfo(String indexDir,String appID) {
		// Works without a registered slot, because it goes straight to the factory. It therefore
		// triggers factory and database type initialization.
		return getJenaProviderFactory().getIndexStoreInfo(indexDir, appID);
	}
	
	public Integer getIntegerCfgProperty(String propertyId) {
		return getIntegerConfigProperty(propertyId);
	}
	
	public Long getLongCfgProperty(String propertiyId) {
		return getLongConfigProperty(propertiyId);
	}
	
	public Object getProvider(int index) {
		return providers[index];
	}
	
	public String getJtsJPIUriRoot() {
		String newPublicUrl = ((IServerDescriptionService)getService(IServerDescriptionService.class)).getPublicUriRoot();
		// Returns null when no public URI is configured or when the JPI mapping fails. The mapping
		// exception is not propagated.
		if (newPublicUrl != null) {
			try {
				return ((IJPIMappingService)getService(IJPIMappingService.class)).urlToJpi(newPublicUrl);
			} catch (TeamRepositoryException t) {
				return null;
			}
		}
		return null;
	}
	
	public IHttpResourceServiceInternal getResourceServiceInternal() {
		return (IHttpResourceServiceInternal)getService(IHttpResourceServiceInternal.class);
	}
	
	public RdfRuleProperty[] getRdfRulePropertieByNS(String namespace, String appId, int index) {
		return providers[index].getRdfRulePropertieByNS(namespace,appId);
	}

	public IDistributedOperationService getDistributedOperationService() {
		return (IDistributedOperationService)getService(IDistributedOperationService.class);
	}
	
	public Log getServiceLog() {
		return getLog();
	}
	
	public long getTripleIndexSize(int index) {
		return providers[index].getTripleIndexSize();
	}
	
	public XmlIndexDescription[] getXmlIndexDescriptions(String namespace, String appId, int index, String repositoryJPI) {
		return providers[index].getXmlIndexDescriptions(namespace,appId, repositoryJPI);
	}

	public void insert(String graphID,Model graph,int index,long timestamp) throws TeamRepositoryException {
		try{
			providers[index].insert(graphID, graph, timestamp);
		}catch(Exception t){
			throw new TeamRepositoryException(t);
		}
	}

	public boolean mergeIndex(MergeIndexService.MergedIndexInfo mergedIndexInfo, MergeIndexService.IndexInfo targetIndex, List<MergeIndexService.IndexInfo> indexInfosToMerge)
			throws IIndexPropertyManager.IndexPropertyException { 
		// Passes this service as the callback, so the factory can reach configuration and services
		// during the merge.
		return getJenaProviderFactory().mergeIndex(mergedIndexInfo, targetIndex, indexInfosToMerge, this);
	}

	public boolean updateIndexVersion(MergeIndexService.IndexInfo indexInfo)
			throws IIndexPropertyManager.IndexPropertyException { 
		return getJenaProviderFactory().updateIndexVersion(indexInfo, this);
	}
	
	public void optimize(UUID optimizationId, int index, String... optionalOptType) {
		try {
			// The whole providers array is passed along, which lets one provider's optimization
			// see the other slots. Errors are only logged.
			providers[index].optimize(optimizationId, providers, optionalOptType);
		} catch (Exception t) {
			getLog().error(Messages.getServerString("JenaRdfService.Exception.optimizationError"), t);
		}
	}

	public void persist(IndexStoreInfo indexStoreInfo, int index) {
		try {
			providers[index].persist(indexStoreInfo);
		} catch (Exception t) {
			// Persist failures are logged and not thrown, so the caller cannot tell success from
			// failure.
			getLog().error(Messages.getServerString("JenaRdfService.Exception.persistError"), t); //$NON-NLS-1$
		}
	}
	
	public void prepareReindex(int index) {
		providers[index].prepareReindex();
	}

	public void prepareIndexForReconnection(int index) {
		providers[index].prepareIndexForReconnection();
	}

	/**
	 * Synchronized so that concurrent registrations cannot lose array growth. Worked example:
	 * registering a non-internal consumer first creates 4 slots and uses 2 and 3, which leaves 0
	 * and 1 for the internal consumer. Another consumer then grows the array to 6 and takes 4 and
	 * 5. The internal consumer always takes slots 0 and 1.
	 */
	public synchronized int registerIndex(String consumerName, String consumerIndexRoot, String contextRoot, String appID) {
		// The monitor must exist before the providers below are created, because each provider
		// receives it.
		startupQueryMonitor();
		int liveIndex = 0;
		if (providers == null) {
			// With no array yet, the internal consumer needs only its own two slots.
			if (consumerName == "internal") {
				providers = new IJenaProvider[2];
			} else {
				liveIndex = 2;
				providers = new IJenaProvider[4];
			}
		} else {
			if (consumerName == "internal") {
				// A repeated internal registration reuses slots 0 and 1 and replaces the providers
				// held there.
				liveIndex = 0;
			} else {
				liveIndex = providers.length;
				IJenaProvider[] bigger = new IJenaProvider[liveIndex + 2];
				// Existing slots keep their positions, so every index already handed to a consumer
				// stays valid.
				System.arraycopy(providers, 0, bigger, 0, liveIndex);
				providers = bigger;
			}
		}
		int historyIndex = liveIndex + 1;
		// The live provider is created with the true flag and the history provider below with
		// false. Both share the consumer root, context root, app ID and monitor.
		providers[liveIndex] = getJenaProviderFactory().createJenaProvider(this, AbstractIndexAgent.getIndexName(consumerName, "triple", "live"), consumerIndexRoot, contextRoot, liveIndex, true, appID, jenaQueryMonitor);
		providers[historyIndex] = getJenaProviderFactory().createJenaProvider(this, AbstractIndexAgent.getIndexName(consumerName, "triple", "history"), consumerIndexRoot, contextRoot, historyIndex, false, appID, jenaQueryMonitor);

		switch (providers[liveIndex].getProviderType()) {
		case Tx:
			if (consumerName == "internal") {
				getLog().info(Messages.getServerString("JenaRdfService.TdbTxInternalRegistered"));
			} else {
				getLog().info(NLS.bind(Messages.getServerString("JenaRdfService.TdbTxRegistered"), consumerName));
			}
			break;
		}
		
		// Callers keep this live index and reach the history provider at the live index plus one.
		return liveIndex;
	}

	public void replace(String graphId, Model graph, int index, long timestamp) throws TeamRepositoryException {
		try{
			providers[index].replace(graphId, graph, timestamp);
		}catch(Exception t){
			throw new TeamRepositoryException(t);
		}
	}
	
	public void reset(int index)  throws TeamRepositoryException { 
		try{
			// Passing null as the prefix asks the provider to clear its storage area without a
			// graph-name prefix filter.
			providers[index].deleteAllInStorageArea(null);
		}catch(Exception t){
			throw new TeamRepositoryException(t);
		}
	}
	


	private void startupQueryMonitor() {
		if (!monitorInitialized) {
			// Double-checked locking on a dedicated lock object. registerIndex already
			// synchronizes on this, but other entry points need their own guard.
			synchronized (monitorInitializationLock) {
				if (!monitorInitialized) {
					try {
						// Adapter that exposes only the integer and long config lookups of this
						// service to the monitor.
						ConfigurationPropertyReader configPropReader = new ConfigurationPropertyReader() {
							@Override
							public Integer getIntegerConfigProperty(String propertyId) {
								return JenaRdfService.this.getIntegerConfigProperty(propertyId);
							}
							@Override
							public Long getLongConfigProperty(String propertyId) {
								return JenaRdfService.this.getLongConfigProperty(propertyId);
							}
						};
						jenaQueryMonitor = new JenaSimplifiedQueryMonitor(getLog(), configPropReader, 
								(ICounterService)getService(ICounterService.class),
								(IConfigurationPropertiesService)getService(IConfigurationPropertiesService.class));
						jenaQueryMonitorThread = new Thread(jenaQueryMonitor, JENA_QUERY_MONITOR_THREAD_NAME);
						// A daemon thread, so the monitor does not keep the JVM alive at shutdown.
						jenaQueryMonitorThread.setDaemon(true);
						jenaQueryMonitorThread.start();
						// Set last, so any exception above leaves it false and triggers the
						// cleanup in finally.
						monitorInitialized = true;
					} finally {
						// On failure, any monitor or thread that was already created is stopped.
						// Because the flag stays false, the next registration tries again.
						if (!monitorInitialized) {
							if (jenaQueryMonitor != null) {
								jenaQueryMonitor.finish();
							}
							if (jenaQueryMonitorThread != null) {
								jenaQueryMonitorThread.interrupt();
								jenaQueryMonitorThread = null;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Narrow view of the service configuration handed to the query monitor, giving it only these
	 * two lookups.
	 */
	public interface ConfigurationPropertyReader {
		public Integer getIntegerConfigProperty(String prop);
		public Long getLongConfigProperty(String prop);
	}

    public void backupIndexes(ZipOutputStream zipOutput, int index, Map<String, Long> backupIndexProgressMap, String backupId) throws IOException {
	    providers[index].backupIndexes(zipOutput,backupIndexProgressMap, backupId);
     }

     @Override
     public void startService() {
         // Service start and stop are routed to the same hooks the component framework calls.
         activate();
     }

     @Override
     public void stopService() {
         deactivate();
     }
     
     public JenaProviderType getJenaProviderType() {
 		// Can return null before getJenaProviderFactory has run, when the system property was not
 		// "tx".
 		return chosenProvider;
     }
     
 	@Override
 	public int checkFileMode(String fileMode) {
              // Returns -1 when the requested mode equals the inferred one. Otherwise it logs and
              // returns a code for the platform branch that matched. The branches are checked in
              // this order: 64-bit, then s390x, then Linux with the IBM 1.5 VM, then Windows, then
              // any other 64-bit platform. Only the last 64-bit case logs a warning instead of an
              // error.
              String inferredFileMode = inferFileMode();
              if (!fileMode.equals(inferredFileMode)) {
                       if (is64bitPlatform()) {
				if (isZPlatform()) {
					getServiceLog().error(Messages.getServerString(Messages.getServerString("JenaTdbProvider.MustUseDirectOnZ")));					
					return 0x4;
				} else if (isLinuxPlatform() && isIBM15VM()) {
					getServiceLog().error(Messages.getServerString(Messages.getServerString("JenaTdbProvider.MustUseDirectOnIBM15")));					
					return 0x8;
				} else if (isWindowsPlatform()) {
					getServiceLog().error(Messages.getServerString(Messages.getServerString("JenaTdbProvider.MustUseDirectOnWindows")));					
					return 0x10;
				} else {
					getServiceLog().warn(Messages.getServerString(Messages.getServerString("JenaTdbProvider.HasToUseDirect")));
					return 0x80;
				}
			} else {
				// A platform that is not 64-bit reports its own code.
				getServiceLog().error(Messages.getServerString(Messages.getServerString("JenaTdbProvider.MustUseDirect")));
				return 0x40;
			}
		}
		return -1;
	}

	public String getJenaTdbMode() {
		// The result is cached for the life of this service instance, so later changes to the
		// property are not picked up.
		if (jenaTdbMode == null) {
			String property = getConfigProperty("jena.tdb.file-mode");
			// Only the exact values "direct" and "mapped" are taken as given. "infer", an unset
			// property or any other value falls through to inferFileMode.
			if ("direct".equals(property) || "mapped".equals(property)) {
				jenaTdbMode = property;
			} else if ("infer".equals(property)) {
				jenaTdbMode = inferFileMode();
			} else {
				jenaTdbMode = inferFileMode();
			}
			// Logged only when the mode is first computed, not on every call.
			logJenaFileMode(jenaTdbMode);
		}
		return jenaTdbMode;
	}

	@SuppressWarnings("all")
	protected boolean is64bitPlatform() {
		// "64" gives true, and any other value such as "32" gives false without checking the VM
		// info. Only when the property is absent is java.vm.info searched for "64".
		String s = System.getProperty("sun.arch.data.model");
		if (s != null) {
			return s.equals("64");
		} else {
			s = System.getProperty("java.vm.info");
			if (s != null) {
				return s.contains("64");
			} else {
				return false;
			}
		}
	}

	protected boolean isIBM15VM() {
		final String vmName = System.getProperty("java.vm.name");
		final String javaVersion = System.getProperty("java.version");
		// Both properties must match exactly, so a version such as "1.5.0_22" does not count.
		if (vmName != null && javaVersion != null && vmName.equals("IBM J9 VM") && javaVersion.equals("1.5.0"))
			return true;
		else
			return false;
	}

	protected boolean isLinuxPlatform() {
		String osName = System.getProperty("os.name");
		// A case-insensitive substring match, so "Linux" and "GNU/Linux" both qualify.
		if (osName != null && osName.toLowerCase().indexOf("linux") > -1)
			return true;
		else
			return false;
	}

	@SuppressWarnings("all")
	protected boolean isWindowsPlatform() {
		String osName = System.getProperty("os.name");
		if (osName != null && osName.toLowerCase().indexOf("windows") > -1)
			return true;
		else
			return false;
	}

	protected boolean isZPlatform() {
		String osArch = System.getProperty("os.arch");
		// Matched against the architecture, not the OS name: os.arch containing "s390x" means the
		// 64-bit z platform.
		if (osArch != null && osArch.toLowerCase().indexOf("s390x") > -1)
			return true;
		else
			return false;
	}

	private String inferFileMode() {
		// Every branch, including the 32-bit path, yields "direct". checkFileMode therefore
		// reports a mismatch whenever "mapped" is requested.
		if (is64bitPlatform()) {
			String fileMode = null;
			if (isZPlatform()) {
				fileMode = "direct";
			} else if (isLinuxPlatform() && isIBM15VM()) {
				fileMode = "direct";
			} else if (isWindowsPlatform()) {
				fileMode = "direct";
			}
			return (fileMode != null) ? fileMode : "direct";
		}
		return "direct";
	}
	
	private void logJenaFileMode(String fileMode) {
		// "direct" is logged silently, "mapped" as info, and any other value as an error.
		if ("direct".equals(fileMode)) {
			// nothing to log for the direct mode
		} else if ("mapped".equals(fileMode)) {
			getServiceLog().info(Messages.getServerString("JenaTdbProvider.JenaFileModeMapped"));
		} else {
			getServiceLog().error(Messages.getServerString("JenaTdbProvider.JenaFileModeUnknown"));
		}
	}
	
	public long deleteAny(String resourceUri, int index) throws TeamRepositoryException {
		IJenaProvider provider = providers[index];
		// The current time is passed as the start time of the deletion, as in delete. The
		// provider's result is returned unchanged.
		long start = System.currentTimeMillis();
		return provider.deleteAny(resourceUri, start);
	}

	public int cleanUpUnusedVersion(int index, IndexStoreInfo indexStoreInfo) {
		// Returns the provider's integer result unchanged, and it propagates any runtime
		// exception, unlike persist and optimize.
		return providers[index].cleanUpUnusedVersion(indexStoreInfo);
	}
	
	public int indexesCompaction(int index, IndexStoreInfo indexStoreInfo) {
		return providers[index].indexesCompaction(indexStoreInfo);
	}
	
	public void stopUnusedVersionsCleanUp(int index) {
		// Lets a cleanup started through cleanUpUnusedVersion be stopped for this slot.
		providers[index].stopUnusedVersionsCleanUp();
	}

	@Override
	public IVVCConfigurationCacheService getVVCConfigurationCacheService() {
		return (IVVCConfigurationCacheService)getService(IVVCConfigurationCacheService.class);
	}

	public long getBackupIndexSize(int index, String backupId, IndexStoreInfo indexStoreInfo) {
		// Delegates the size calculation for the given backup ID to the slot's provider.
		return providers[index].getBackupIndexSize(backupId, indexStoreInfo);
	}
	
	public void clearBackup(int index, String backupId) {
		providers[index].clearBackup(backupId);
	}

	public IInternalVVCConfigurationCacheService getInternalVVCConfigurationCacheService() {
		return (IInternalVVCConfigurationCacheService)getService(IInternalVVCConfigurationCacheService.class);
	}
	
	public IInternalConfigurationManagementService getInternalConfigMgmtService() {
		return (IInternalConfigurationManagementService)getService(IInternalConfigurationManagementService.class);
	}

	public ITransactionService getTransactionService() {
		return (ITransactionService) getService(ITransactionService.class);
	}
	
	public ITimeService getTimeService() {
		return (ITimeService) getService(ITimeService.class);
	}
	
	public void diagnoseUnusedVersionsCleanUp(int index, DiagnosticResult diagnostic) {
		providers[index].diagnoseUnusedVersionsCleanUp(diagnostic);
	}
	
	public void diagnoseCompaction (int index, DiagnosticResult diagnostic) {
		providers[index].diagnoseCompaction(diagnostic);
	}

	@Override
	public IServerConfigurationService getConfigurationService() {
		return (IServerConfigurationService)getService(IServerConfigurationService.class);
	}

	@Override
	public ICacheService getCacheService() {
		return (ICacheService)getService(ICacheService.class);
	}

    public long getLastIndexCleanupTime(int index) {
		// Returns the provider's value unchanged. Calling this before registerIndex, or after
		// deactivate, fails because the slot array is null then.
		return providers[index].getLastIndexCleanupTime();
	}
}
