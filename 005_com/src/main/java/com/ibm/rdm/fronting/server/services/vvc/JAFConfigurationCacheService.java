/*
 * Wraps the repository's local configuration management service for the fronting server. Most
 * methods fetch that service, translate fronting URIs through the service info registry where
 * needed, and turn repository exceptions into RRSException errors such as internal server error,
 * not found, conflict or bad request. Creating a configuration picks a baseline, change set,
 * stream or new root stream from the parameters, then notifies the configuration events service
 * and posts a ConfigurationCreated event. Mapping updates skip baselines, drop removals that are
 * also being added, and send the rest in chunks of at most 5000 entries, each chunk retried with
 * growing sleeps. Version lookups resolve concepts in the given configuration and fall back to the
 * working configuration of a global configuration; no instance state is kept.
 */
package com.ibm.rdm.fronting.server.services.vvc;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEventDispatcher;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.vvc.ConfigurationParams;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

public class JAFConfigurationCacheService extends AbstractService implements IConfigurationCacheService {
	private static final PerfLog.Logger				logger		= PerfLog.getLogger( JAFConfigurationCacheService.class );

	public final static String						COMPARE_ARTIFACT_NAMESPACE = "http://galbenia.net/rdm/compare/artifact"; //$NON-NLS-1$
	public final static String						COMPARE_TYPE_SYSTEM_NAMESPACE = "http://galbenia.net/rdm/compare/types"; //$NON-NLS-1$
	public final static String						COMPARE_FOLDER_NAMESPACE = "http://galbenia.net/rdm/compare/folder"; //$NON-NLS-1$
	public final static String						COMPARE_DEFAULT_NAMESPACE = "http://galbenia.net/rdm/compare/default"; //$NON-NLS-1$
	
	/**
	 * Names of the system properties that override the defaults of the two values below.
	 */
	private static final String SYSTEM_PROP_MAXCONFIGS = "com.ibm.rdm.configcache.size";
	private static final String SYSTEM_PROP_CONFIGSCACHE_EXP = "com.ibm.rdm.configcache.expiration";

	/**
	 * Parsed once when the class loads, default 200. A non-numeric property value makes parseInt
	 * throw during class initialization, so the class fails to load; within this class it is read
	 * only by getTypeCacheSize.
	 */
	private static final int MAX_CACHE_SIZE = Integer.parseInt(System.getProperty(SYSTEM_PROP_MAXCONFIGS, "200"));
	/**
	 * Minutes, default 30, parsed the same way as MAX_CACHE_SIZE and read here only by
	 * getTypeCacheExpiration.
	 */
	private static final long CACHE_EXPIRATION_MINUTES = Long.parseLong(System.getProperty(SYSTEM_PROP_CONFIGSCACHE_EXP, "30"));
	
	/*  Max concept mappings per updateConfiguration call */
	private static final int TXNLOG_CHUNK_SIZE = 5000;

	/**
	 * Static, so callers can read the configured limits without an instance of the service.
	 */
	public static int getTypeCacheSize() { return MAX_CACHE_SIZE; }
	public static long getTypeCacheExpiration() { return CACHE_EXPIRATION_MINUTES; }


	/**
	 * Creates a configuration and returns its URI. The kind is chosen in a fixed order: snapshot
	 * makes a baseline of the parent, change set makes a change set of the parent, otherwise a
	 * parent yields a stream from that baseline, and with no parent a new component plus root
	 * stream is made. The title must be non-null or a NullPointerException is thrown before any
	 * repository call.
	 */
	@Override
	public String create( ConfigurationParams p ) {
		PerfLog perf = PerfLog.getInstanceForLogger(logger, "create");

		Preconditions.checkNotNull( p.getConfigurationTitle(), "configuration title must not be null" );
		String parentConfigurationURI = p.getParentConfigurationURI();
		String paramConfigurationUri = p.getConfigurationUri();

		if (perf.isEnabled()) {
			perf.log("<%s>", paramConfigurationUri);
			if (parentConfigurationURI == null) {
				perf.log("No Parent Configuration for <%s>", paramConfigurationUri);
			} else {
				perf.log("Retrieving Query Scope for Parent Configuration <%s>", parentConfigurationURI);
			}
		}

		// With one argument this yields the parent URI unchanged, or null when it is null or
		// empty.
		String parentConfigurationName = aggregateConfigNames( parentConfigurationURI );

		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		String configurationUri = null;
		try {
			if (p.getIsSnapshot()) {
				 configurationUri = localConfigurationService.createBaseline( parentConfigurationName,
						p.getConfigurationTitle(), p.getConfigurationDescription() );
			} else if (p.getIsChangeset()) {
				 configurationUri = localConfigurationService.createChangeSet( parentConfigurationName,
						p.getConfigurationTitle(), p.getConfigurationDescription() );
			} else if (parentConfigurationURI != null) {
				 configurationUri = localConfigurationService.createStreamFromBaseline( parentConfigurationName,
						 p.getConfigurationTitle(), p.getConfigurationDescription() );
			 } else {
		     	try {
					// The millisecond suffix keeps component titles distinct even when
					// configuration titles repeat: title Main becomes "Main : " followed by the
					// current time in milliseconds.
					String componentTitle = p.getConfigurationTitle() + " : " + System.currentTimeMillis(); //$NON-NLS-1$
					String componentId = localConfigurationService.createComponent( componentTitle,
							p.getConfigurationDescription(), p.getParentComponentUUID() );
					configurationUri = localConfigurationService.createRootStream( componentId,
							p.getConfigurationTitle(), p.getConfigurationDescription() );
				} catch (TeamRepositoryException e) {
					// Component creation failed: fall back to the first top-level configuration of an existing component.
					Collection<String> allComponents = localConfigurationService.getAllComponents( p.getParentComponentUUID() );
					String id = Iterables.getFirst( allComponents, null ); // Just get the first one
					if (id != null) {
						Collection<String> topLevelConfigurations = localConfigurationService.getTopLevelConfigurations( id );
						configurationUri = Iterables.getFirst( topLevelConfigurations, null );
					}
					// With no component, or no top-level configuration in it, the original
					// creation failure is rethrown to the outer handler below.
					if (configurationUri == null)
						throw e;
				}
			}
		} catch (TeamRepositoryException e) {
			// A duplicate stream name is recognized only by this message text and reported as a
			// conflict; any other repository failure becomes an internal server error.
			// perf.endTiming logs the exception and hands it back so it can be thrown.
			if (e.getMessage().contains("Stream with name already exists")){
				throw (RRSException) perf.endTiming(logger, RRSException.newConflictException(e.getLocalizedMessage()));
			}
			throw (RRSException) perf.endTiming(logger, RRSException.newInternalServerErrorException().initCause( e ) );
		}

		// Both flags cost a further repository type lookup on the new URI. A change set gives
		// false for both, so no configuration-added event is raised for it even when it has a
		// parent.
		boolean bIsStream = getIsStream(configurationUri);
		boolean bIsBaseline = getIsBaseline(configurationUri);

		// Tie the newly created stream or baseline of a parent configuration to the query scope.
		if (parentConfigurationURI != null && (bIsStream || bIsBaseline)){
			IConfigurationEventsService events = (IConfigurationEventsService)Activator.getInstance().getService(IConfigurationEventsService.class);
			events.handleConfigurationAdded(null, configurationUri);
		}

		// Posted after every successful creation, change sets and root streams included, carrying
		// the project context, parent and both type flags.
		ConfigurationCreated configurationCreatedEvent = new ConfigurationCreated(p.getProjectContext(), configurationUri, parentConfigurationURI, bIsStream, bIsBaseline );
		RRSEventDispatcher eventDispatcher = (RRSEventDispatcher)Activator.getInstance().getService(RRSEventDispatcher.class);
		eventDispatcher.postEvent( configurationCreatedEvent );

		perf.endTiming(configurationUri);
		return configurationUri;
	}

	/**
	 * Notifies the configuration events service that the change set is complete, passing its
	 * parent, before committing it; if the notification throws, the commit never runs. A
	 * TeamRepositoryException in this block is logged and rethrown as an internal server error,
	 * while the unchecked errors of getParentConfiguration pass through.
	 */
	@Override
	public void commitChangeset( String changeSetUri ) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		try {

			IConfigurationEventsService events = (IConfigurationEventsService)Activator.getInstance().getService(IConfigurationEventsService.class);
			events.handleChangesetCompleted(getParentConfiguration(changeSetUri), changeSetUri);
			localConfigurationService.commitChangeSet( changeSetUri );
		}
		catch( TeamRepositoryException e ) {
			logger.errorf("JAFConfigurationCacheService.commitChangeset(%s) %s", changeSetUri, e.getMessage()); //$NON-NLS-1$
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	/**
	 * Maps each URI to its fronting resource URL through the registry. A null input set yields an
	 * empty set, and URIs that map to the same fronting URL collapse into one entry.
	 */
	private Set<String> makeMappedUriList(IServiceInfoRegistry serviceInfoRegistry,  Set<String> uris) {
		Set<String> mapped = new HashSet<String>();
		if (uris != null) {
			for (String uri : uris)
				mapped.add(serviceInfoRegistry.getResourceMapping(uri).getRRSFrontingResourceUrl());
			return mapped;
		}
		return mapped;
	}
	
	/**
	 * Call ILocalConfigurationManagementService.updateConfiguration and retry up to 9 times 
	 */
	private void doUpdateConfiguration(PerfLog perf, 
			ILocalConfigurationManagementService svc,
			String configurationID, 
			String title,
			Map<String, IVersionInfo> add, 
			Collection<String> del,
			ConceptFilters cf) {
		
		// Ten attempts in all: the first try plus MAX_RETRIES retries.
		final int MAX_RETRIES = 9;
		int retries = 0;
		
		while (retries <= MAX_RETRIES) {
			try {
				svc.updateConfiguration(configurationID, title,  add, del, cf);
				return;
			}
			catch (Exception e) { 
				if (retries < MAX_RETRIES) {
					// Sleeps between failures are 1, 3, 9, 27, 81, 243, 729, 2187 and 6561 ms for
					// retries 0 to 8, about 9.8 seconds in total before the final attempt.
					int sleepTime = (int) Math.pow(3, retries); // 1, 3, 9, 27, ... max 6.6s
					perf.logWarn(logger, "Fail updateConfiguration try=%d (Sleep %dms): %s",  
								 retries, sleepTime, PerfLog.getExceptionMsg(e));
					Uninterruptibles.sleepUninterruptibly(sleepTime, TimeUnit.MILLISECONDS);
					retries++;
				}
				else {
					perf.logError(logger, "Abandon updateConfiguration after %d retries: %s",  
							MAX_RETRIES, PerfLog.getExceptionMsg(e));
					// After the final failure a StaleDataException becomes a conflict error; any
					// other exception is rethrown by Throwables.propagate, unchanged if unchecked
					// and wrapped in a RuntimeException if checked.
					if (e instanceof StaleDataException)
						throw RRSException.newConflictException().initCause(e);
					Throwables.propagate(e);
	    		}
			}
		}
	}
		

	/**
	 * Same as updateVersionMappings with the extra warning log of the mapping set turned off.
	 */
	@Override
	public void update(QueryScopeParameters p) {
		updateVersionMappings(p, false);
	}
	
	/**
	 * Update the mapping set of the configuration with the concept to version mappings
	 * added and removed in the given parameters. Baselines are not updated.
	 *
	 * @param p the configuration and the mappings to add and remove
	 * @param logWarnTheMappingSet log the mapping update even when performance logging is off
	 */
	@Override
	public void updateVersionMappings(QueryScopeParameters p, boolean logWarnTheMappingSet) {
		PerfLog perf = PerfLog.getInstanceForLogger(logger, this, "updateConfiguration", false);

		String configurationID = p.getConfigurationUri();
		try {
			// Baselines return here without a repository update. An unknown configuration makes
			// the type lookup throw, which ends in the RuntimeException handler at the bottom.
			if (getIsBaseline(configurationID)) {
				perf.endTiming("no update (isBaseline)");
				return;
			}

			IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
			// Versions Added, Updated and Unchanged (not removed) Must be mapped
			Map<String, String> addRefConceptToVersionMap = p.getAddRefConceptToVersionMap();
			// Keys and values are rewritten to fronting URLs, and each value also carries the
			// storage-area URL of the version. Two concepts mapping to the same fronting URL leave
			// only one entry.
			Map<String, IVersionInfo> addRefConceptToVersionAndStorageMap = Maps.newHashMap();
			for (String concept : addRefConceptToVersionMap.keySet()) {
				IRRSResourceMapping conceptMapping = serviceInfoRegistry.getResourceMapping(concept);
				IRRSResourceMapping versionMapping = serviceInfoRegistry.getResourceMapping(addRefConceptToVersionMap.get(concept));
				addRefConceptToVersionAndStorageMap.put(conceptMapping.getRRSFrontingResourceUrl(), new IVVCConfigurationCacheService.VersionAndStorage(versionMapping.getRRSFrontingResourceUrl(), versionMapping.getJFSStorageAreaResourceUrl()));
			}

			// Versions Removed
			List<String> removeRefConceptList = Lists.newArrayList();
			Map<String, String> removeRefConceptToVersionMap = p.getRemoveRefConceptToVersionMap();
			if (removeRefConceptToVersionMap != null) {
				for (String concept : removeRefConceptToVersionMap.keySet()) {
					// The test uses the caller's unmapped concept URI. A concept present in both
					// maps is treated as a resource update, so only its add is sent.
					if (!addRefConceptToVersionMap.containsKey(concept)) {
						removeRefConceptList .add(serviceInfoRegistry.getResourceMapping(concept).getRRSFrontingResourceUrl());
					} else if (perf.isEnabled()) {
						perf.log("Skip Del %s -> %s as it is also being Added (a resource update)", concept, removeRefConceptToVersionMap.get(concept));
					}
				}
			}

			// Nothing to add or remove: return before preauthorizing the user or calling the
			// repository.
			if (addRefConceptToVersionAndStorageMap.isEmpty() && removeRefConceptList.isEmpty()) {
				perf.endTiming("No Updates To Do");
				return;
			}
			
			p.setPreauthorizedUser();

			// Provide a "best guess" description, if a title is not given
			String title = p.getTitle();
			// Title fallback order: explicit title, then the mapping change set description, then
			// the localized change set description bound to the current time in the pattern shown.
			if (title == null) {
				title = p.getMappingChangeSetDescription();
				if(title == null){
					Date now = new Date() ;
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()); //$NON-NLS-1$
					title = NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).Changeset_Description, dateFormat.format(now));
				}
			}

			// Concept Filters to keep track of writing mappings
			ConceptFilters cf = new ConceptFilters(
					makeMappedUriList(serviceInfoRegistry, p.getIgnoredConcepts()),
					makeMappedUriList(serviceInfoRegistry, p.getInternalConcepts()));
			
			// Logs the mapping set when perf logging is on or the caller asked for it;
			// logMappingUpdate then picks the perf log or warning level.
			if (perf.isEnabled() || logWarnTheMappingSet) 
				logMappingUpdate(perf, configurationID, title, addRefConceptToVersionAndStorageMap, removeRefConceptList, cf);

			ILocalConfigurationManagementService svc = 
					(ILocalConfigurationManagementService) getService(ILocalConfigurationManagementService.class);
			

			// Chunk the mappings in units of TXNLOG_CHUNK_SIZE
			while (!addRefConceptToVersionAndStorageMap.isEmpty() || !removeRefConceptList.isEmpty()) {
				// Each pass sends at most TXNLOG_CHUNK_SIZE entries counting adds and deletes
				// together, adds first. Example with 12000 adds and 3000 deletes: pass one sends
				// 5000 adds, pass two 5000 adds, and pass three the last 2000 adds with all 3000
				// deletes, exactly 5000, then stops.
				int addSize = addRefConceptToVersionAndStorageMap.size();
				int delSize = removeRefConceptList.size();
				
				if (addSize + delSize <= TXNLOG_CHUNK_SIZE) {
					// finish all the updates
					if (perf.isEnabled())
						perf.startTimingf("Take all %d adds and all %d deletes", addSize, delSize);
					doUpdateConfiguration(perf, svc, configurationID, title, addRefConceptToVersionAndStorageMap, removeRefConceptList, cf);
					break;
				}
				else {
					// Only adds fit in this chunk. The moved entries leave the map, so the next
					// pass sees just the remainder.
					if (addSize >= TXNLOG_CHUNK_SIZE) { 
						/*
						 * Move TXNLOG_CHUNK_SIZE entries from addRefConceptToVersionAndStorageMap to add; the deletes wait for a later chunk
						 */
						Map<String, IVersionInfo> add = Maps.newHashMap();
						int s = 0;
						// Iterates over a copied key array because entries are removed from the
						// map inside the loop; removing while iterating the live key set would
						// throw ConcurrentModificationException.
						for (String key : addRefConceptToVersionAndStorageMap.keySet().toArray(new String[addSize])) {
							add.put(key, addRefConceptToVersionAndStorageMap.remove(key));
							if (++s >= TXNLOG_CHUNK_SIZE)
								break;
						}
						if (perf.isEnabled())
							perf.startTimingf("Take %d adds (%d remain), and no deletes (%d remain)", s, addSize-s, delSize);
						// Checks that the move neither lost nor duplicated an entry.
						Preconditions.checkState(s + addRefConceptToVersionAndStorageMap.size() == addSize, ""); 
						// Deletes are passed as null in add-only chunks.
						doUpdateConfiguration(perf, svc, configurationID, title, add, null, cf);
						continue;						
					}
					else {
						/*
						 * take all of the addRefConceptToVersionAndStorageMap (add_len) and fill to TXNLOG_CHUNK_SIZE with removeRefConceptList
						 */
						if (perf.isEnabled())
							perf.startTimingf("Take all %d adds, and %d deletes (%d remain)", addSize, TXNLOG_CHUNK_SIZE-addSize, delSize - (TXNLOG_CHUNK_SIZE-addSize));
						// Here addSize is below the chunk size and addSize + delSize exceeds it,
						// so at least 5000 - addSize deletes exist. Example: 2000 adds and 7000
						// deletes send all adds plus the first 3000 deletes; 4000 deletes remain
						// for the next pass, which sends them with no adds.
						Preconditions.checkState(delSize >= TXNLOG_CHUNK_SIZE-addSize, "Impossible bounds error chunking remove mappings");
						doUpdateConfiguration(perf, svc, configurationID, title, addRefConceptToVersionAndStorageMap, 
								removeRefConceptList.subList(0, TXNLOG_CHUNK_SIZE-addSize), cf);
						// Replaces the list with a subList view of the remaining tail, so the head
						// just sent is not sent again.
						removeRefConceptList = removeRefConceptList.subList(TXNLOG_CHUNK_SIZE-addSize, delSize);
						// Clearing the adds makes later passes delete-only, so no add is resent.
						addRefConceptToVersionAndStorageMap.clear();
						Preconditions.checkState(TXNLOG_CHUNK_SIZE-addSize + removeRefConceptList.size() == delSize);
						continue;
					}				
				}
			}

			perf.endTiming(configurationID);
		} catch (RuntimeException e) {
			// Runtime failures, including those of the retries and of the type lookup, end the
			// timing, are logged with the configuration and are rethrown unchanged.
			throw (RuntimeException) perf.endTiming(logger, e, "JAFConfigurationCacheService.update(%s)", configurationID);
		}
	}

	@Override
	public String getVersion( CoreParams p ) {
		// A missing configuration URI fails with a NullPointerException, while a null or empty
		// concept URI returns null without a repository call.
		Preconditions.checkNotNull( p.getConfigurationUri(), "p.getConfigurationUri() must not be null." );

		String conceptUri = p.getConceptUri();
		if (conceptUri == null || conceptUri.isEmpty()) return null;

		return getVersion( p.getConfigurationUri(), conceptUri );
	}

	@Override
	public List<String> getAllChangeSets( String configuration, boolean includeArchived ) {
		Preconditions.checkNotNull( configuration, "configuration must not be null." );
		List<String> changeSets = Lists.newArrayList();
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );

		// Only streams have their change sets listed; any other type returns an empty list. Each
		// child costs one type lookup, and a child that cannot be found fails the whole call with
		// not found from getIsChangeSet.
		if( !getIsStream( configuration ) )
			return changeSets;

		try {
			Collection<String> configurations = localConfigurationService.getChildren( configuration, includeArchived );
			for( String child : configurations ) {
				if( getIsChangeSet( child ) )
					changeSets.add( child );
			}
			return changeSets;
		}
		catch( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	/**
	 * Returns the query scope names for a configuration.
	 * 
	 * This implementation uses the configuration passed in as the only
	 * query scope name
	 */
	@Override
	public String[] getQueryScopesForConfiguration( String configuration ) {
		Preconditions.checkNotNull( configuration );

		List<String> queryScopeNames = Lists.newArrayList();
		queryScopeNames.add( configuration );
		return queryScopeNames.toArray( new String[0] );
	}

	/**
	 * Uses the Version-History in the local configuration to find the
	 * versions of all the concepts asked for on the initial query
	 *
	 * @param p - QueryScopeParms with configUrl and a Collection of conceptUrls
	 * @return Map of <VersionUri, ConceptUri> for all mapped versions
	 */
	@Override
	public Map<String, String> getVersions(QueryScopeParameters p, boolean includeNullVersions) {
		PerfLog perf = PerfLog.getInstanceForLogger(logger, "getVersions-query-incNull", true, true);

		List<String> conceptUris = p.getConceptUris();
		Preconditions.checkNotNull( conceptUris, "JAFConfigurationCacheService.getVersions(): No concept uri's in queryScopeParams" );

		// The configuration chosen from the first concept is written back into p and then used for
		// every concept, including in the copy below.
		if(p.getConfigurationUri() == null && conceptUris != null && conceptUris.size() > 0){
			// No configuration given: use the working configuration of the first concept.
			String sampleConceptUri = conceptUris.get(0);
			CoreParams cp = ((CoreParams) p.init(new CoreParams())).setConceptUri(sampleConceptUri);
			IVVCService vvc = (IVVCService) Activator.getInstance().getService(IVVCService.class);
			String localConfig = vvc.getWorkingConfiguration(cp);
			p.setConfigurationUri(localConfig);
		}
		Preconditions.checkNotNull( p.getConfigurationUri(), "JAFConfigurationCacheService.getVersions(): No VVC Configuration in queryScopeParams" );

		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
		List<String> processed = Lists.newArrayList();
		for (String conceptUri : conceptUris) {
			// Strip surrounding whitespace and angle brackets
			conceptUri = conceptUri.trim();
			if (conceptUri.startsWith("<")) conceptUri = conceptUri.substring(1, conceptUri.length()-1 );
			IRRSResourceMapping conceptMapping = serviceInfoRegistry.getResourceMapping(conceptUri);
			processed.add(conceptMapping.getRRSFrontingResourceUrl());
		}

		// Map<ConceptUri, IVersionInfo(VersionUri, StorageUri)> for concepts which have explicit versions
		Map<String, IVersionInfo> results = null;
		if (!processed.isEmpty()) {
			// The lookup runs on a copy of p holding the mapped fronting URLs.
			QueryScopeParameters qsp = (QueryScopeParameters) p.copy(new QueryScopeParameters());
			qsp.setConceptUris(processed);
			results = getVersionsForConcepts(qsp.getConfigurationUri(), qsp.getConceptUris());
		}

		// The result is keyed by version URI with the fronting concept URL as value, the reverse
		// of the lookup map.
		Map<String,String> versionUrls = new HashMap<String,String>();
		for (String conceptUri : processed) {
			String versionUriToAdd = null;
			IVersionInfo versionAndStorage = results.get(conceptUri);
			if(versionAndStorage != null){
				versionUriToAdd = versionAndStorage.getVersion();
			}

			// If no version could be found and a global configuration was specified,
			// then try resolving the version from the GC stream.
			if(versionUriToAdd == null && p.getGlobalConfigurationUri() != null){
				versionUriToAdd = attemptToResolveVersionFromGC(p, conceptUri);
			}

			// With includeNullVersions, a concept with no version maps to itself, e.g. concept C
			// yields the entry C -> C; without it such concepts are left out.
			if(versionUriToAdd == null && includeNullVersions){
				versionUriToAdd = conceptUri;
			}

			if (versionUriToAdd != null) {
				// Since the version is the key, two concepts resolving to the same version URI
				// keep only the last one processed.
				versionUrls.put(versionUriToAdd, conceptUri);
			}
		}

		perf.endTiming(versionUrls.size());
		return versionUrls;
	}

	/**
	 * Gets the title and other information for a changeset from a changeset uri
	 */
	@Override
	public Optional<ChangeSetDetails> getChangeSetDetails(String uri) {
		// A missing change set yields an absent Optional rather than an error; any other failure
		// is rethrown unchecked through Throwables.propagate.
		Preconditions.checkNotNull(uri);
		try {
			ILocalConfigurationManagementService lcms = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
			String title = lcms.getChangeSetTitle(uri);
			return Optional.of(new ChangeSetDetails(uri, title));
		} catch (ItemNotFoundException e){
			return Optional.absent();
		} catch (Exception ex) {
			throw Throwables.propagate(ex);
		}
	}

	/**
	 * Yields null when no working configuration is found for the concept under the global
	 * configuration; otherwise the concept's version in that working configuration.
	 */
	private String attemptToResolveVersionFromGC(QueryScopeParameters p, String conceptUri) {
		String resolvedVersion = null;
		String localConfig = getWorkingConfig(p, conceptUri);
		if(localConfig != null){
			resolvedVersion = getVersion( localConfig, conceptUri );
		}
		return resolvedVersion;
	}

	private String getWorkingConfig(QueryScopeParameters p, String conceptUri) {
		// Requires a global configuration URI in p. A NotFoundException from the lookup is
		// swallowed and reported as null, while other failures propagate.
		Preconditions.checkNotNull(p.getGlobalConfigurationUri());
		String localConfig = null;
		try {
			IVVCService vvc = (IVVCService) Activator.getInstance().getService(IVVCService.class);
			CoreParams cp = ((CoreParams) p.init(new CoreParams())).setConceptUri(conceptUri);
			localConfig = vvc.getWorkingConfiguration(cp);
		} catch (NotFoundException e) {
			// just ignore
		}
		return localConfig;
	}

	@Override
	public Map<String, IVersionInfo> getVersionsForConcepts(String configUrl,  Collection<String> conceptUris) {
		// The URIs go to the repository without registry mapping; getVersions maps them first.
		// Every exit ends the perf timing, and checked repository errors become internal server
		// errors.
		PerfLog perf = PerfLog.getInstanceForLogger(logger, "getVersions-query");
		try
		{
			ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
			Map<String, IVersionInfo> versionMap = localConfigurationService.getVersionsInConfiguration( configUrl, conceptUris );
			perf.endTiming();
			return versionMap;
		}
		catch( TeamRepositoryException e )
		{
			throw RRSException.newInternalServerErrorException().initCause(perf.endTiming(logger, e));
		} catch (RuntimeException e) { 
			throw (RuntimeException) perf.endTiming(logger, e);
		}
	}

	private String getVersion( String configuration, String conceptUri ) {
		// Maps the concept to its fronting URL, then asks the repository. Repository errors become
		// internal server errors; a runtime error with a known configuration is reported as a bad
		// request saying the configuration was not found, and with a null configuration it is
		// rethrown as is.
		try
		{
			ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
			IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
			IRRSResourceMapping conceptMapping = serviceInfoRegistry.getResourceMapping(conceptUri);
			return localConfigurationService.getVersionInConfiguration( configuration, conceptMapping.getRRSFrontingResourceUrl());
		}
		catch( TeamRepositoryException e )
		{
			logger.warnf("getVersionInConfiguration(%s, %s): %s", configuration, conceptUri, PerfLog.getExceptionMsg(e)); //$NON-NLS-1$
			throw RRSException.newInternalServerErrorException().initCause( e );
		} catch (RuntimeException e) { 
			if (configuration != null) {
				logger.errorf("getVersionInConfiguration(%s, %s): %s", configuration, conceptUri, PerfLog.getExceptionMsg(e)); //$NON-NLS-1$
				throw RRSException.newBadRequestException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ConfigurationNotFound).initCause(e);
			}
			else
				throw e;
		}
	}

	private String getVVCConfigurationType(String configuration, boolean convertExceptionToNotFound) {
		// With convertExceptionToNotFound true a repository error becomes not found; with false it
		// is rethrown wrapped in a RuntimeException. Runtime errors, including the
		// null-configuration precondition, are logged at warning level and rethrown; exceptions
		// thrown from the first handler do not reach the second.
		try {
			Preconditions.checkNotNull( configuration, "configuration must not be null." );
			ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
			String vvcType = localConfigurationService.getConfigurationType(configuration);
			return vvcType;
		} catch (TeamRepositoryException e) {
			if (convertExceptionToNotFound) {
				String message = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ConfigurationNotFound;
				throw RRSException.newNotFoundException(message).initCause( e );
			}
			throw Throwables.propagate(e);
		} catch (RuntimeException e) {
			logger.warn("getVVCConfigurationType", e);
			throw e;
		}
	}

	/**
	 * Returns the parent configuration for the input configuration
	 */
	@Override
	public String getParentConfiguration(String configuration) {
		// Repository errors are rethrown wrapped unchecked here rather than mapped to an
		// RRSException.
		try {
			Preconditions.checkNotNull( configuration, "configuration must not be null." );
			ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
			String parentName = localConfigurationService.getParent(configuration);
			return parentName;
		} catch ( TeamRepositoryException e ) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Returns whether a configuration can be updated
	 */
	@Override
	public boolean getIsMutable(String configuration) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			return localConfigurationService.canUpdateConfiguration(configuration);
		} catch ( TeamRepositoryException e ) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Returns whether the input configuration is a changeset or not
	 */
	@Override
	public boolean getIsChangeSet(String configuration) throws NotFoundException {
			// Both the mutable and the immutable change set types count, and an unknown
			// configuration raises not found instead of returning false.
			String configurationType = getVVCConfigurationType(configuration, true);
			if (ILocalConfigurationManagementService.CONFIG_TYPE_CHANGE_SET.equals(configurationType) ||
			ILocalConfigurationManagementService.CONFIG_TYPE_CHANGE_SET_IMMUTABLE.equals(configurationType))
				return true;
			return false;
	}

	@Override
	public boolean getIsBaseline(String configuration) {
		// Unlike getIsChangeSet, an unknown configuration here throws a wrapped repository error
		// rather than not found.
		return (ILocalConfigurationManagementService.CONFIG_TYPE_BASELINE.equals(getVVCConfigurationType(configuration, false)));
	}

	@Override
	public boolean getIsStream(String configuration) {
		// Only the stream type matches; change sets and baselines give false.
		return (ILocalConfigurationManagementService.CONFIG_TYPE_STREAM.equals(getVVCConfigurationType(configuration, false)));
	}

	private String aggregateConfigNames( String... configurations ) {
		// Joins the non-empty arguments with ';' and returns null when none is non-empty. Example:
		// ("a", "b") gives "a;b", and a single null gives null.
		StringBuilder configurationValue = new StringBuilder();
		for( int i = 0; i < configurations.length; i++ ) {
			String configuration = configurations[i];
			if( configuration != null && configuration.length() > 0 ) {
				configurationValue.append( configuration );
				if( i != configurations.length - 1 ) {
					configurationValue.append( ";" ); //$NON-NLS-1$
				}
			}
		}
		String aggregatedconfigurationNames = null;
		if( configurationValue.length() > 0 ) {
			aggregatedconfigurationNames = configurationValue.toString();
			return aggregatedconfigurationNames;
		}
		return null;
	}

	/**
	 * Padding source for shorturi; its length of 50 caps the padding that can be added.
	 */
	private final static String spaces50 = "                                                  ";
	/** output shortened version of a URI (without scheme, host and port) space padded to a minimum length */
	private String shorturi(String uri, int width) {
		if (uri == null)
			return null;
		int pos = uri.indexOf('/', 8);
		if (pos > 0) uri = uri.substring(pos);
		int pad = width - uri.length();
		// Pads only when 1 to 49 characters short: a 20-character path at width 55 gets 35 spaces,
		// and width 0 never pads.
		if (pad > 0  && pad < 50)
			return uri + spaces50.substring(50 - pad);
		return uri;
	}
	
	/* append one line of a mapping update to the log message */
	private void fmtFormatMappingLine(boolean multiline, StringBuilder msg, String title, ConceptFilters cf, String conceptUri, String versionUri) {
		// Builds one entry such as "ADD|int|...|C=/rm/c1 V=/rm/v1", where int marks an internal
		// concept and ign an ignored one. In multiline mode each entry starts on a new indented
		// line and the concept is padded to 55 so the V= parts line up.
		msg.append(multiline ? "\r\n   " : " ").append(title); //$NON-NLS-1$ //$NON-NLS-2$
		msg.append( cf.isConceptInternal(conceptUri) ? "|int|" : "|...|");
		msg.append( cf.isConceptIgnored(conceptUri) ? "ign|" : "...|");
		msg.append("C=").append(shorturi(conceptUri, multiline ? 55 : 0)); //$NON-NLS-1$ 
		msg.append(" V=").append(shorturi(versionUri, 0)); //$NON-NLS-1$
	}
	
	
	/** send 100 lines of mapping update to the log */
	private void logMappingUpdate(PerfLog perf, String configurationId, 
			String updateTitle, 
			Map<String, IVersionInfo> addedVersions,
			Collection<String> removedConcepts,
			ConceptFilters cf) {
		// Writes a header with title, configuration, add and delete counts and the two filter
		// sizes, then at most 100 entries, adds before deletes.
		int addSize = addedVersions.size();
		int delSize = removedConcepts.size();
		 
		StringBuilder msg = new StringBuilder();
		msg.append('"').append( updateTitle ).append("\"; ").append( configurationId ); //$NON-NLS-1$
		msg.append("; ADD*").append(addSize).append("; DEL*").append(delSize); //$NON-NLS-1$
		msg.append("; CF(").append(cf.numberOfIgnoredConcepts()).append(','); //$NON-NLS-1$
		msg.append(cf.numberOfInternalConcepts()).append("); "); //$NON-NLS-1$
		int lines = 0;

		// A single entry stays on the header line; two or more go one per line.
		boolean multiline = (addSize + delSize) > 1;
		
		for (String conceptUri : addedVersions.keySet()) {
			// The counter runs across both loops, so deletes are shown only while fewer than 100
			// adds have been written.
			if (lines++ >= 100) break;
			fmtFormatMappingLine(multiline, msg, "ADD", cf, conceptUri, addedVersions.get(conceptUri).getVersion());
		}

		for (String conceptUri : removedConcepts) {
			if (lines++ >= 100) break;
			fmtFormatMappingLine(multiline, msg, "DEL", cf, conceptUri, null);
		}

		// Example: 150 adds and 30 deletes print 100 adds and end with "and 80 more...".
		if (lines >= 100)
			msg.append("\r\n   and ").append(addSize + delSize - 100).append(" more...)"); //$NON-NLS-1$
		// Without perf logging the message goes out at warning level, which is how a
		// caller-requested mapping log appears.
		if (perf.isEnabled())
			perf.log(msg.toString());
		else 
			logger.warn(msg.toString());
	}
	
	@Override
	public boolean versionExistsInChangeSet( QueryScopeParameters p ) {
		boolean conceptExists = false;
		// Asks whether the configuration holds that exact version explicitly, after mapping both
		// concept and version to fronting URLs.
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService( IServiceInfoRegistry.class );
		IRRSResourceMapping conceptMapping = serviceInfoRegistry.getResourceMapping( p.getConceptUri() );
		IRRSResourceMapping versionMapping = serviceInfoRegistry.getResourceMapping( p.getVersionUri() );
		try
		{
			conceptExists = localConfigurationService.isVersionExplicitInConfiguration( p.getConfigurationUri(), conceptMapping.getRRSFrontingResourceUrl(), versionMapping.getRRSFrontingResourceUrl() );
		}
		catch( TeamRepositoryException e )
		{
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
		return conceptExists;
	}

	@Override
	public boolean exists(String configuration) {
		boolean ret = false;
		// Existence is probed by reading the type: any repository error counts as not existing,
		// while unchecked errors propagate.
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			localConfigurationService.getConfigurationType(configuration);
			ret = true; // If we got here, no exception was thrown, so everything is good.
		} catch (TeamRepositoryException e) {
		}
		return ret;
	}

	@Override
	public boolean isConceptInConfiguration(QueryScopeParameters p) {

		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService( IServiceInfoRegistry.class );
		// The concept is mapped to its fronting URL before the repository check.
		IRRSResourceMapping conceptMapping = serviceInfoRegistry.getResourceMapping( p.getConceptUri() );

		try {
			return localConfigurationService.isConceptInConfiguration(p.getConfigurationUri(), conceptMapping.getRRSFrontingResourceUrl());
		} catch (TeamRepositoryException e) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public boolean isVersionInConfiguration(QueryScopeParameters p) {
		ILocalConfigurationManagementService localConfigurationService =
			(ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		try {
			// Unlike isConceptInConfiguration, the concept and version URIs go to the repository
			// without registry mapping.
			return localConfigurationService.isVersionInConfiguration(p.getConfigurationUri(),
					p.getConceptUri(), p.getVersionUri());
		} catch (TeamRepositoryException e) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public boolean isConceptInGlobalConfiguration(QueryScopeParameters p) {
		IGlobalConfigurationService gcs = (IGlobalConfigurationService) Activator.getInstance().getService(IGlobalConfigurationService.class);
		GlobalConfigurationParams gcp = (GlobalConfigurationParams) p.init(new GlobalConfigurationParams());
		Optional<List<String>> configUris = gcs.getLocalConfigURIsForGC(gcp);

		// An absent list is reported as GcAppUnavailableException for that global configuration
		// rather than as false.
		if (!configUris.isPresent())
			throw new GcAppUnavailableException(gcp.getGlobalConfigurationUri());

		ILocalConfigurationManagementService localConfigurationService =
				(ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		// Stops at the first local configuration that contains the concept; an empty list gives
		// false. The concept URI is passed unmapped.
		for (String cfgUri : configUris.get()) {
			try {
				if(localConfigurationService.isConceptInConfiguration(cfgUri, p.getConceptUri())) {
					return true;
				}
			} catch (TeamRepositoryException e) {
				throw RRSException.newInternalServerErrorException().initCause( e );
			}
		}
		return false;
	}

	@Override
	public boolean isConfigurationArchived(String configuration) {
		ILocalConfigurationManagementService localConfigurationService =
				(ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		try {
			return localConfigurationService.isConfigurationArchived(configuration);
		} catch (TeamRepositoryException e) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	private String createNewName(String newName) {
		// Example: "Baseline 3" becomes "Baseline 4" and "Baseline" becomes "Baseline 2". A digit
		// run too large for an int makes parseInt throw NumberFormatException.
		Pattern p = Pattern.compile("(.* )(\\d+)"); //$NON-NLS-1$
		Matcher m = p.matcher(newName);
		if (m.find()) {
			// The name already ends with a number: increment it.
			String number = m.group(2);
			int i = Integer.parseInt(number);
			i++;
			StringBuilder b = new StringBuilder();
			b.append(m.group(1));
			b.append(i);
			return b.toString();
		} else {
			// The name does not end with a number yet, so append " 2".
			return newName + " 2"; //$NON-NLS-1$
		}
	}

	@Override
	public String createUniqueBaselineName(String context, String baselineName) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		try {
			// Uniqueness is checked only in the first component of the project; a taken name is
			// incremented once by createNewName and returned without a second check.
			String componentId  = getFirstComponentForProject_assumesOneToOne(context);
			if (localConfigurationService.isBaselineNameUnique(baselineName, componentId)){
				return baselineName;
			} else {
				return createNewName(baselineName);
			}
		} catch (TeamRepositoryException e) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public String createUniqueStreamName(String context, String streamName) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		try {
			// Same flow as createUniqueBaselineName, checking stream names instead.
			String componentId  = getFirstComponentForProject_assumesOneToOne(context);
			if (localConfigurationService.isStreamNameUnique(streamName, componentId)){
				return streamName;
			} else {
				return createNewName(streamName);
			}
		} catch (TeamRepositoryException e) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public String getWorkspaceFlowTarget(String configuration) {
		try {
			Preconditions.checkNotNull( configuration, "configuration must not be null." );
			ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
			// Example: for a change set whose parent is a stream, that stream is returned; if the
			// parent is a baseline, the baseline's own parent is returned. Only one extra level is
			// climbed.
			String parentName = localConfigurationService.getParent(configuration);
			String vvcType = localConfigurationService.getConfigurationType(parentName);
			if(ILocalConfigurationManagementService.CONFIG_TYPE_BASELINE.equals(vvcType)){
				// The parent is a baseline: go up another level
				parentName = localConfigurationService.getParent(parentName);
			}
			return parentName;
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public Collection<String> getAllConfigurations() {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			return localConfigurationService.getAllConfigurations();
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public String getConfigurationTitle(String configuration) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			return localConfigurationService.getConfigurationTitle(configuration);
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public String getComponent(String configuration) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			// A missing configuration becomes not found without the cause attached; other
			// repository errors become internal server errors.
			return localConfigurationService.getComponent(configuration);
		} catch (ItemNotFoundException e) {
			String message = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ConfigurationNotFound;
			throw RRSException.newNotFoundException(message);
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public String getFirstComponentForProject_assumesOneToOne(String associatedContext) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			// The project id is the text after the last '/', so ".../project-areas/abc" yields
			// "abc", parsed as a UUID; input without '/' is used whole because lastIndexOf returns
			// -1.
			String contextId = associatedContext.substring(associatedContext.lastIndexOf("/") + 1); //$NON-NLS-1$
			Collection<String> components = localConfigurationService.getAllComponents(UUID.valueOf(contextId));
			// No components gives null; with several, the first the collection yields is returned.
			if (components == null || components.isEmpty())
				return null;
			return components.iterator().next();
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public Collection<String> getComponentsForProject(String associatedContext) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			// Same id parsing as getFirstComponentForProject_assumesOneToOne, but the component
			// collection is returned as the repository gives it, with no null or empty check.
			String contextId = associatedContext.substring(associatedContext.lastIndexOf("/") + 1); //$NON-NLS-1$
			Collection<String> components = localConfigurationService.getAllComponents(UUID.valueOf(contextId));
			return components;
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public String getAssociatedContext(String componentId) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			UUID contextUUID = localConfigurationService.getAssociatedContext(componentId);
			// Rebuilds the project URL from the configured project-areas base and the UUID, the
			// reverse of the id parsing above.
			return (Config.getInstance().getJFSProjectAreasUrl() + "/" + contextUUID.getUuidValue()); //$NON-NLS-1$
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public String findProjectForConfiguration(String configuration) {
		// Chains configuration to component to project URL; a missing configuration yields not
		// found from getComponent.
		String componentId = getComponent(configuration);
		return getAssociatedContext(componentId);
	}

	@Override
	public Collection<String> findConfigurationsForProject(String project, boolean includeStreams, boolean includeBaselines,
			boolean includeChangesets) {
		// Only the first component of the project is searched; the three flags select which
		// configuration kinds come back.
		String componentId = getFirstComponentForProject_assumesOneToOne(project);
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			return localConfigurationService.getAllConfigurationsForComponent(componentId, includeStreams, includeBaselines, includeChangesets);
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public Collection<String> getDependencies( String configuration ) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			return localConfigurationService.getDependencies( configuration );
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public void registerParticipant() {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		if( localConfigurationService == null ) {
			logger.error( "Error obtaining ILocalConfigurationManagementService" ); //$NON-NLS-1$
		}
		try {
			// Registers a new LocalConfigurationParticipant with the repository service on each
			// call.
			localConfigurationService.registerParticipant( new LocalConfigurationParticipant() );
		}
		catch( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public void archiveConfiguration( String configuration ) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			localConfigurationService.archiveConfiguration(configuration);
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}

	}

	@Override
	public Collection<String> getChildren( String configuration ) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService)getService(ILocalConfigurationManagementService.class);
		try {
			// Archived children are always included here, while getAllChangeSets lets the caller
			// choose.
			return localConfigurationService.getChildren(configuration, true /* include archived */ );
		} catch ( TeamRepositoryException e ) {
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public Map<String,IConfigurationDetails> getConfigurationDetails( Collection<String> configurationIds ) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		try
		{
			// An empty id collection returns a new empty map without a repository call.
			if(configurationIds.size()==0)
				return Maps.newHashMap();
			return localConfigurationService.getConfigurationDetails( configurationIds );
		}
		catch( TeamRepositoryException e )
		{
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}

	@Override
	public List<IVersionHistoryEntry> getVersionHistoryInConfiguration( String configuration, String conceptUri ) {
		ILocalConfigurationManagementService localConfigurationService = (ILocalConfigurationManagementService) getService( ILocalConfigurationManagementService.class );
		try
		{
			return localConfigurationService.getVersionHistoryInConfiguration( configuration, conceptUri );
		}
		catch( TeamRepositoryException e )
		{
			throw RRSException.newInternalServerErrorException().initCause( e );
		}
	}
	
	@Override
	public boolean isLocalConfiguration(String configuration) {
		// Blank or null input is false without a repository call; otherwise the configuration
		// counts as local when its type can be read, any repository error meaning false. The
		// service is fetched through the Activator here, not getService.
		if (CharUtil.isNullOrBlank(configuration)) return Boolean.FALSE;
		try {
			ILocalConfigurationManagementService s = (ILocalConfigurationManagementService)Activator.getInstance().getService(ILocalConfigurationManagementService.class);
			s.getConfigurationType(configuration);
		} catch (TeamRepositoryException e) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
}
