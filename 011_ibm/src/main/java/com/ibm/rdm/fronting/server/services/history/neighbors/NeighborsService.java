/*
 * Keeps, for each artifact, a stored "neighbors" resource that lists related resources such as
 * links, comments, bookmarks and module bindings. Each GET, DELETE, UPDATE or CREATE request is
 * turned into one storage request. The bulk getNeighbors reads the neighbors resources of many
 * artifacts at once and uses an empty Neighbors when a resource returns 404. When a resource's
 * flags or version numbers are below the set thresholds, it rebuilds relations from legacy change
 * logs and module structure revisions, and it drops relations whose link, comment or bookmark no
 * longer points back at the artifact. Both addNeighbors and the repairs found while reading are
 * saved later by an AddToNeighborsTask on one shared executor. A NeighborCacheEntry map created
 * for each bulk read lets one retrieval of a neighbor serve validation for every artifact in that
 * read.
 */
package com.ibm.rdm.fronting.server.services.history.neighbors;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.comment.Comment;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.history.ChangeEntry;
import com.ibm.rdm.fronting.server.common.history.ChangeLog;
import com.ibm.rdm.fronting.server.common.history.History;
import com.ibm.rdm.fronting.server.common.history.Neighbor;
import com.ibm.rdm.fronting.server.common.history.Neighbors;
import com.ibm.rdm.fronting.server.common.history.VvcRevision;
import com.ibm.rdm.fronting.server.common.history.VvcRevisions;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.recentartifact.RecentFeedsUtil;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.links.internal.LinkConverter;
import com.ibm.rdm.fronting.server.core.links.internal.LinkResource;
import com.ibm.rdm.fronting.server.core.nav.Bookmark;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.spi.AbstractOrdinaryService;
import com.ibm.rdm.fronting.server.core.spi.BaseServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingExpander;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.structure.ModuleStructureSerialiser;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.comments.CommentsHelper;
import com.ibm.rdm.fronting.server.services.history.internal.ChangeLogRetrievalFromFeed;
import com.ibm.rdm.fronting.server.services.history.internal.ChangeLogRetrievalFromVVC;
import com.ibm.rdm.fronting.server.services.history.internal.HistoryParams;
import com.ibm.rdm.fronting.server.services.history.internal.diff.ChangeLogDiffer;
import com.ibm.rdm.fronting.server.services.history.internal.loader.ChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.IChangeLogLoader;
import com.ibm.rdm.fronting.server.services.history.internal.loader.ILoaderContext;
import com.ibm.rdm.fronting.server.services.history.internal.loader.LoaderContext;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IVvcRevisionsService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsParams;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsResponse;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.repository.common.AdapterManagerFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Each NeighborServiceAction is passed through createRequestSequence and becomes exactly one
 * IStorageService request built by createStorageParams.
 */
@SuppressWarnings("unchecked")
/**
 * A service which manages the artifact -> artifact(s) neighbor associations
 *
 */
public class NeighborsService extends AbstractOrdinaryService<NeighborsParams> implements INeighborsService {
	/**
	 * The same static logger is also handed to every NeighborCacheEntry, so cache-entry validation
	 * messages appear under this class's log category.
	 */
	private static Log logger = LogFactory.getLog(NeighborsService.class);
	/**
	 * Static, so every instance of the service queues its background saves on the same executor
	 * rather than on one per instance.
	 */
	private  static final ExecutorService executor ;
	
	public NeighborsService() {
	}

	static {
		// Runs once at class load, so the Neighbors adapter on ServiceResponse is in place before
		// any exchange is adapted in getNeighbors.
		registerAdapters();
		// Created with a limit argument of 1; every AddToNeighborsTask scheduled by addNeighbors
		// and getNeighbors goes through this executor.
		executor = RRSConcurrency.createLimitedExecutorService("NeighborsService", 1);
	}

	/**
	 * The request types that createRequestSequence and createStorageParams compare against with
	 * ==; CREATE is the only one that sets a storage name instead of adding the name to the URI.
	 */
	public static enum NeighborServiceAction implements IRequestType {
		GET, DELETE, UPDATE, CREATE
	}

	@Override
	protected String getServiceName() {
		// The service registers under the interface's simple name, not under this class's name.
		return INeighborsService.class.getSimpleName();
	}

	/**
	 * Builds a CREATE request from the params and executes it synchronously; createRequestSequence
	 * turns it into a storage CREATE.
	 */
	public IServiceResponse createNeighbors(NeighborsParams params) {
		return INeighborsService.CREATE.create(params).execute();
	}

	/**
	 * Synchronous UPDATE; the storage URI ends with the last path segment of the concept URI (see
	 * createStorageParams).
	 */
	public IServiceResponse updateNeighbors(NeighborsParams params) {
		return INeighborsService.UPDATE.create(params).execute();
	}

	/**
	 * Synchronous single GET; the bulk getNeighbors below builds these same requests and runs them
	 * together through CoreServices.bulk.
	 */
	public IServiceResponse getNeighbors(NeighborsParams params) {
		return INeighborsService.GET.create(params).execute();
	}

	/**
	 * Synchronous DELETE, sent to the same storage URI that UPDATE and GET use.
	 */
	public IServiceResponse deleteNeighbors(NeighborsParams params) {
		return INeighborsService.DELETE.create(params).execute();
	}

	/**
	 * Maps the request type to one sequential storage request that shares the converted
	 * parameters; a type matching none of the four branches gives an empty sequence.
	 */
	@Override
	protected RequestSequence createRequestSequence(BaseServiceRequest<NeighborsParams> params) {
		RequestSequence seq = new RequestSequence();
		if (params.getRequestType() == NeighborServiceAction.GET) {
			IServiceRequest get = IStorageService.RETRIEVE.create(createStorageParams(params));
			seq.addSequential(get);
		} else if (params.getRequestType() == NeighborServiceAction.DELETE) {
			IServiceRequest del = IStorageService.DELETE.create(createStorageParams(params));
			seq.addSequential(del);
		} else if (params.getRequestType() == NeighborServiceAction.UPDATE) {
			IServiceRequest update = IStorageService.UPDATE.create(createStorageParams(params));
			seq.addSequential(update);
		} else if (params.getRequestType() == NeighborServiceAction.CREATE) {
			IServiceRequest create = IStorageService.CREATE.create(createStorageParams(params));
			seq.addSequential(create);
		}
		return seq;
	}

	@Override
	protected boolean hasRequestSequence(BaseServiceRequest<NeighborsParams> params) {
		// Returning true makes the framework build a sequence from createRequestSequence for every
		// request type.
		return true;
	}

	/**
	 * The varargs overload wraps the array with Arrays.asList and uses the collection version, so
	 * both take the same filtering and scheduling path.
	 */
	@Override
	public void addNeighbors(CoreParams params, Neighbors... n) {
		addNeighbors(params, Arrays.asList(n));
	}
	
	/**
	 * Filters the input and then returns at once; the store happens later on the executor, so
	 * callers cannot see whether it succeeded.
	 */
	public void addNeighbors(CoreParams params, Collection<Neighbors> n) {
		if ( logger.isDebugEnabled() ) {
			logger.debug( "addNeighbors() passed this many neighbors (not yet filtered): " + n.size() ) ;
		}
		// filterNeighbors drops invalid artifact and neighbor URLs and strips query strings; the
		// map it returns is keyed by neighbors-resource URL.
		Map<String, Neighbors> neighborsToAdd = filterNeighbors( n ) ;
		
		if ( logger.isDebugEnabled() ) {
			logger.debug( "    addNeighbors() filtered neighbors, '" + neighborsToAdd.size() + "' remain. Complete list:" ) ;
			
			for ( Neighbors thisNeighbor : neighborsToAdd.values() ) {
				logger.debug( "    URL: " + thisNeighbor.getUrl() ) ;
				
				// Neighbors.getNeighbors() is read as an untyped array here, so each element is
				// cast back to Neighbor for logging.
				Object[] nArray = thisNeighbor.getNeighbors().toArray() ;
				
				for ( int i = 0; i < nArray.length; i++ ) {
					Neighbor n2 = (Neighbor) nArray[i] ;
					logger.debug( "        Neighbor: " + n2.getUrl() ) ;
				}
			}
		}
		
		// When every neighbor was filtered out, no task is created and the executor is never
		// touched.
		if (neighborsToAdd.isEmpty()) {
			return;
		}
		// The task receives the caller's CoreParams, so the background save runs in the caller's
		// request context.
		AddToNeighborsTask task = new AddToNeighborsTask(params, neighborsToAdd);
		task.schedule(executor);
	}
		
	/*
	 * Synchronously fetch neighbors via bulk, may optionally do a background save to repair legacy data
	 */
	public Map<String,Neighbors> getNeighbors( CoreParams coreParams, Collection<String> concepts ) {
		// The result is keyed by artifact URI, not by neighbors-resource URL; concepts that are
		// skipped below have no entry, so callers must allow for missing keys.
		Map<String,Neighbors> results = new HashMap<String,Neighbors>( concepts.size() );
		
		// With an empty input the method returns before looking up the service registry or issuing
		// a bulk request.
		if ( concepts.size() == 0 ) {
			return results ;
		}
		
		if ( logger.isDebugEnabled() ) {
			logger.debug( "Building bulk GET for the neighbors resources, this many: " + concepts.size() ) ;
		}
		
		List<IServiceRequest> bulkRequests = new ArrayList<IServiceRequest>() ;
		
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) ServiceManager.getService( this,	IServiceInfoRegistry.class ) ;
		String resourceServiceName = RRCConstants.Service.Resources.getFrontingName() ;
		
		// Only concepts whose resource mapping belongs to the Resources service are fetched;
		// concepts with no mapping, or owned by another service, are skipped without any entry in
		// the result.
		for ( String concept : concepts ) {
			IRRSResourceMapping thisMapping = serviceInfoRegistry.getResourceMapping(concept);
			
			if(thisMapping == null) {// no resource mapping for this concept, skip it
				continue;
			}
			
			String conceptFrontingName = thisMapping.getAssociatedServiceInfo().getFrontingName() ;
			if ( conceptFrontingName.equals( resourceServiceName ) ) {
				NeighborsParams params = coreParams.init( new NeighborsParams() ) ;
				String artifactConceptUri = null ;
				// The artifact URI becomes its neighbors-resource URI; neighborsToResourcesUrl at
				// the 404 branch performs the reverse mapping.
				artifactConceptUri = Neighbors.resourcesToNeighborsUrl( concept ) ;
				params.setConceptUri( artifactConceptUri ) ;
				
				if ( logger.isDebugEnabled() ) {
					logger.debug( "    Bulk GET request for the neighbor resource: " + params.getConceptUri() + " (artifact " + concept + ")") ;
				}
				// Requests are only collected here; they all run together in the single bulk call
				// that follows.
				bulkRequests.add( INeighborsService.GET.create(params) ) ;
			}
		}
		
		logger.debug( "Done building bulk GET for the neighbors resources, now executing it:" ) ;
		
		// Execute the bulk
		List<IServiceExchange> exchanges = CoreServices.bulk( coreParams, bulkRequests ) ;
		
		// The bulk call has returned by now; each exchange is handled in turn, and getResponse may
		// throw NotFoundException for a neighbors resource that does not exist yet.
		logger.debug( "Executed bulk request for neighbors resources. Iterating the responses:" ) ;
		
		/*
		 * Iterate the responses, which are neighbors resources
		 */
		Map<String,NeighborCacheEntry> neighborCache = new HashMap<String,NeighborCacheEntry>() ;
		// Neighbors resources to save in the background, keyed by neighbors-resource URL, so the
		// legacy pass and the repair pass for one artifact merge into one entry.
		Map<String, Neighbors> legacyNeighborsToAdd = new HashMap<String, Neighbors>() ;
		// Relations to delete, keyed by neighbors-resource URL; each value holds only the Neighbor
		// entries to remove.
		Map<String, Neighbors> neighborsToRemove = new HashMap<String, Neighbors>() ;
		
		for ( IServiceExchange exchange : exchanges ) {
			Neighbors neighbors = null ;
			// The request parameters are read before the response, so the concept URI is still
			// available when the response turns out to be a 404.
			NeighborsParams params = (NeighborsParams) exchange.getRequest().getParameters() ;
			
			try {
				IServiceResponse neighborsResponse = exchange.getResponse() ;
				neighbors = (Neighbors) neighborsResponse.getAdapter( Neighbors.class ) ;
				
				if ( logger.isDebugEnabled() ) {
					logger.debug( "    Bulk GET found neighbors resource: " + params.getConceptUri() +	", neighbors.getUrl() is " + neighbors.getUrl() + ", existing neighbors:" ) ;
					for ( Neighbor existingNeighbor : neighbors.getNeighbors() ) {
						logger.debug( "        Existing Neighbor: " + existingNeighbor.getUrl() ) ;
					}
				}
			} catch ( NotFoundException e ) { // if we get a 404 we need to pass a fresh Neighbors object upwards
				// On 404 a fresh Neighbors is built for the artifact URI (converted back from the
				// neighbors URL), and the rest of the loop handles it like a fetched one.
				String artifactConceptUri = Neighbors.neighborsToResourcesUrl( params.getConceptUri() ) ;
				neighbors = new Neighbors( artifactConceptUri ) ;
				if ( logger.isDebugEnabled() ) {
					logger.debug( "    Bulk GET did not find neighbors resource, creating Neighbors: " + params.getConceptUri() + ", neighbors.getUrl() is " + neighbors.getUrl() ) ;
				}
			}
			
			/*
			 * If we've not processed legacy changelogs yet, do that now - before we return the Neighbors object upwards
			 */
			Set<String> alreadyFoundValid = new HashSet<String>() ;
			// When the repair-always setting is on, both the legacy pass and the bad-relation pass
			// run for every artifact on every call, whatever its stored flags.
			boolean repairAlways = Config.getInstance().isNeighborsRepairAlways() ;
			
			// The legacy pass is skipped only when all three hold; for example processed=true,
			// model version 2 and repair version 1 skips it, while model version 1 or repair
			// version 0 runs it again.
			if ( !repairAlways && neighbors.isLegacyChangeLogsProcessed() && neighbors.getNeighborsModelVersion() >= 2 && neighbors.getNeighborsRepairVersion() >= 1 ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "    Legacy ChangeLogs already processed for: " + params.getConceptUri() ) ;
				}
			} else {
				// processLegacyChangeLogs also adds every relation it finds to neighbors in memory
				// and records validated URIs in alreadyFoundValid, so the repair pass below skips
				// those URIs.
				Neighbors legacyNeighbors = processLegacyChangeLogs( coreParams, neighbors, alreadyFoundValid, neighborCache ) ;
				String legacyNeighborsUri = Neighbors.resourcesToNeighborsUrl( neighbors.getUrl() ) ;
				legacyNeighborsToAdd.put( legacyNeighborsUri, legacyNeighbors );
			}
			
			/*
			 * It's possible that neighbor relations exist that connect to bad neighbor resources (have been deleted), here we look for such and remove them
			 */
			if ( !repairAlways && neighbors.getNeighborsRepairVersion() >= 1 ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "    Repair already processed for: " + params.getConceptUri() ) ;
				}
				// Full migration already complete
			} else {
				// Runs after the legacy pass so it can reuse alreadyFoundValid and the same
				// neighborCache, and so it can mark the entry that the legacy pass has just
				// queued.
				Neighbors neighborRelationsToRemove =  filterBadNeighborRelations( coreParams, neighbors, alreadyFoundValid, neighborCache ) ;
				String legacyNeighborsUri = Neighbors.resourcesToNeighborsUrl( neighbors.getUrl() ) ;
				// If the legacy pass queued an entry for this artifact, only its repair version is
				// raised; otherwise a flags-only Neighbors with legacy processed, model version 2
				// and repair version 1 is queued, so the stored resource records that both passes
				// are done.
				Neighbors neighborToAdd = legacyNeighborsToAdd.get( legacyNeighborsUri ) ;
				
				if ( neighborToAdd != null ) {
					neighborToAdd.setNeighborsRepairVersion(1);
				} else {
					neighborToAdd = new Neighbors ( Neighbors.resourcesToNeighborsUrl( neighbors.getUrl() ) ) ;
					neighborToAdd.setLegacyChangeLogsProcessed(true);
					neighborToAdd.setNeighborsModelVersion(2);
					neighborToAdd.setNeighborsRepairVersion(1);
					legacyNeighborsToAdd.put( legacyNeighborsUri, neighborToAdd ) ;
				}
				
				// A null result means every relation passed validation, so nothing is queued for
				// removal.
				if ( neighborRelationsToRemove != null) {
					String artifactNeighborsUri = Neighbors.resourcesToNeighborsUrl( neighborRelationsToRemove.getUrl() ) ;
					neighborsToRemove.put( artifactNeighborsUri, neighborRelationsToRemove );
				}
			}
			
			// The in-memory Neighbors returned here already includes relations found by the legacy
			// pass and excludes those removed by the repair pass, even though the save happens
			// later.
			results.put( Neighbors.neighborsToResourcesUrl( neighbors.getUrl() ), neighbors) ;
		}
		
		
		// Adds and removals from the whole bulk read are saved by one background task, and only
		// when at least one of the two maps has an entry.
		if ( legacyNeighborsToAdd.size() > 0 || neighborsToRemove.size() > 0 ) {
			if ( logger.isDebugEnabled() ) {
				if ( legacyNeighborsToAdd.size() > 0 ) {
					logger.debug( "getNeighbors() found " + legacyNeighborsToAdd.size() + " neighbors resources to be ADDED/UPDATED, saving these via a single AddToNeighborsTask:" ) ;
					
					for ( Iterator<Map.Entry<String, Neighbors>> iter = legacyNeighborsToAdd.entrySet().iterator() ; iter.hasNext(); ) {
						Map.Entry<String, Neighbors> thisAddMap = iter.next() ;
						logger.debug( "    Updating: " + thisAddMap.getKey() + ", neighbor relations count: " + thisAddMap.getValue().getNeighbors().size() ) ;
					}
				}
				
				if ( neighborsToRemove.size() > 0 ) {
					logger.debug( "getNeighbors() found " + neighborsToRemove.size() + " neighbors resources with relations to be REMOVED, saving these via a single AddToNeighborsTask:" ) ;
					
					for ( Iterator<Map.Entry<String, Neighbors>> iter = neighborsToRemove.entrySet().iterator() ; iter.hasNext(); ) {
						Map.Entry<String, Neighbors> thisNeighborsRemover = iter.next() ;
						logger.debug( "    Remove from: " + thisNeighborsRemover.getKey() ) ;
						
						Collection<Neighbor> entryNeighborRelations = thisNeighborsRemover.getValue().getNeighbors() ;
						for ( Neighbor entryNeighborRelation : entryNeighborRelations) {
							logger.debug( "        Relation: " + entryNeighborRelation.getUrl() ) ;
						}
					}
				}
			}
			
			// Now schedule a task in the background to save the neighbors to add and the relations to remove
			AddToNeighborsTask task = new AddToNeighborsTask( coreParams, legacyNeighborsToAdd, neighborsToRemove ) ;
			// Scheduled after the result map is filled; the caller gets its results without
			// waiting for the save.
			task.schedule(executor);
		}
		
		return results ;
	}
	
	// Returns Neighbors of Neighbors (of artifactUri) which need to be removed, because they're bad/not valid
	private Neighbors filterBadNeighborRelations( CoreParams coreParams, Neighbors neighbors, Set<String> alreadyFoundValid, Map<String,NeighborCacheEntry> neighborCache ) {
		// Checks each relation of the artifact and gathers the invalid ones; it returns null when
		// none are invalid, otherwise a Neighbors for the same artifact holding just the removed
		// relations.
		Neighbors neighborRelationsToRemove = null ;
		String artifactUri = neighbors.getUrl() ;
		
		logger.debug( "Looking for neighbor relations to repair, for neighbors of: " + artifactUri ) ;

		// Keys are neighbor URIs; bad entries are removed from this map after the scan, not during
		// it, so the key-set iterator is not disturbed.
		Map<String, Neighbor> individualNeighbors = neighbors.getNeighborsMap() ;// neighbor URI -> neighbor relation
		
		int badCount = 0 ;
		Set<String> uris = individualNeighbors.keySet() ;
		
		Iterator<String> iter = uris.iterator() ;
		List<String> toRemove = null ; // only created once an invalid neighbor is found
		
		while ( iter.hasNext() ) {
			String neighborUri = iter.next() ;
			
			// URIs already confirmed by processLegacyChangeLogs during this same call are not
			// checked again.
			if ( alreadyFoundValid.contains( neighborUri ) ) {
				continue ;
			}
			
			if ( validateNeighbor( coreParams, neighborUri, artifactUri, neighborCache ) ) {
				logger.debug( "        Valid neighbor: " + neighborUri ) ;
			} else {
				badCount++ ;
				
				logger.debug( "        Removing bad neighbor " + neighborUri + " from neighbors of " + artifactUri ) ;
				
				// The list is created only when the first invalid neighbor is found, which is what
				// the null check below relies on.
				if (toRemove == null) {
					toRemove = new ArrayList<String> () ;
				}
				toRemove.add( neighborUri ) ;
			}
		}
		
		// toRemove will be null, unless an invalid neighbor exists
		if (toRemove != null) {
			logger.info( "        Found " + badCount + " neighbor relations to repair for artifact " + artifactUri ) ;
			
			// The new Neighbors has the artifact URL, so the caller can key it by
			// resourcesToNeighborsUrl just as it does the additions.
			neighborRelationsToRemove = new Neighbors( neighbors.getUrl() ) ;
			for (String uri : toRemove) {
				// Each bad relation is taken out of the map returned by getNeighborsMap, and that
				// same Neighbor object is recorded for removal.
				Neighbor neighborRelationToRemove = individualNeighbors.remove( uri ) ;
				neighborRelationsToRemove.add( neighborRelationToRemove ) ;
			}
			
			return neighborRelationsToRemove ;
		}
		
		return neighborRelationsToRemove ;
	}

    /**
     * Scans changeLogs of the artifact to find neighbors
     * If module, also scans revisions of related structures
     * */
	private Neighbors processLegacyChangeLogs(CoreParams coreParams, Neighbors currentNeighbors, Set<String> alreadyFoundValid, Map<String,NeighborCacheEntry> neighborCache) {
		// Reads the artifact's legacy change-log feed and, for modules, every structure revision
		// in every configuration, and adds each neighbor found both to a new Neighbors (for
		// saving) and to currentNeighbors (for this response).
		final String conceptUri = currentNeighbors.getUrl();

		// Holds only the newly found relations plus the legacy-processed flag and model version 2;
		// the repair version is set later by getNeighbors.
		final Neighbors legacyNeighbors = new Neighbors(conceptUri);
		
		legacyNeighbors.setLegacyChangeLogsProcessed(true);
		legacyNeighbors.setNeighborsModelVersion(2);
		logger.debug( "processLegacyChangeLogs: entering, legacy flag not set, for neighbors of: " + conceptUri ) ;
		logger.debug( "    processLegacyChangeLogs: currentNeighbors initial size: " + currentNeighbors.getNeighbors().size() ) ;
		
		// The change-log loader and the retrieval classes need a service context, so one is built
		// from coreParams and shared by the feed and VVC retrievals below.
		FakeContext fakeContext = FakeContext.fakeContext(coreParams, null);
		ILoaderContext loaderContext = LoaderContext.create(fakeContext);
		IChangeLogLoader loader = new ChangeLogLoader(loaderContext);
		
		HistoryParams historyParams = new HistoryParams(coreParams);
		historyParams.setConceptUri(conceptUri);
		historyParams.setArtifactUri(conceptUri);
		
		try {

			// The artifact's history feed is loaded into a Jena model, which
			// History.deserializeHistoryFromModel then turns into legacy ChangeLog objects.
			Model historyModel = new ChangeLogRetrievalFromFeed(fakeContext).fetch(historyParams, loader);

			// Source URIs already validated
			Set<String> validateNeighborAlreadyRun = new HashSet<String>();
			History h = History.deserializeHistoryFromModel(historyModel);
		
			List<ChangeLog> changeLogs = h.getChangeLogs(); // retrieve the old style change log entries

			logger.debug( "    processLegacyChangeLogs: found this many legacy changelogs: " + changeLogs.size() + ", about to iterate through them" ) ;

			for ( ChangeLog changeLog : changeLogs ) { // legacy changelogs

				List<ChangeEntry> changeEntries = changeLog.getChangeEntries();

				for (ChangeEntry changeEntry : changeEntries) { // each change event is examined to see if it contains neighbors
					RRMHistory.CHANGE_EVENT changeEvent = changeEntry.getChangeEvent();
					// Only folder, link, tag and comment events give a neighbor; the source URI of
					// any other event kind is ignored.
					if (changeEvent.equals (RRMHistory.CHANGE_EVENT.FOLDER) || changeEvent.equals (RRMHistory.CHANGE_EVENT.LINK)
							|| changeEvent.equals (RRMHistory.CHANGE_EVENT.TAG) || changeEvent.equals (RRMHistory.CHANGE_EVENT.COMMENT)
					) {
					String sourceUri = changeEntry.getSourceUri();
					
					// check the source Uri for an appendage
					// e.g. http://localhost:9090/sa/resources/2a5e4b55-4c01-43fa-969a-e7a00c9c7495?oslc_config.context=.
					// only the resource URI itself is of interest
					int queryPart = sourceUri.indexOf('?');
					// The query is cut only when '?' comes after the first character; a URI that
					// begins with '?' is kept as it is.
					if (queryPart > 0) { // appendage exists
						sourceUri = sourceUri.substring(0, queryPart);
					}
					
					// e.g. for link changeEntry, source is another artifact, target is this artifact which contains the change events
					//      so we're interested in finding the other artifact that is not this artifact
					//      and we can add that other artifact to list of neighbors(if it isn't already in list of neighbors)
					if ( !validateNeighborAlreadyRun.contains(sourceUri) ) {
						// Each source URI is validated at most once per call, however many change
						// entries name it.
						validateNeighborAlreadyRun.add(sourceUri);

						if ( validateNeighbor(coreParams, sourceUri, conceptUri, neighborCache) ) {
							// always add to the legacy neighbors, for saving to the single resource 
							Neighbor changeNeighbor = new Neighbor( sourceUri, conceptUri ) ;
							// Saved relations come only from this loop and the module walk below,
							// never from the existing neighbors.
							legacyNeighbors.add( changeNeighbor ) ;
							
							// for operating on in memory
							currentNeighbors.add(changeNeighbor);
							
							// Shares the validated URI with filterBadNeighborRelations, so the
							// repair pass does not retrieve it again.
							alreadyFoundValid.add( sourceUri ) ;
						}
					}
					
					}
				}
			}
			
			/*
			 ** Modules are versionables as well as having a related structure
			 *
			 *  We need to examine the structure change sets for status updates
			 *  for example, if the module contains Reqs 1,2,3 and you add reqs 4,5,6 by editing the concept
			 *  the module changeLog will have the last edit.  if later you add another requirement to the changeLog and
			 *  even later, another set of requirements, the change logs will be sparse.
			 *  But you do want the set of Reqs 1-6 appear as links in the activity
			 *
			 */

			logger.debug("    processLegacyChangeLogs: found legacy change logs, proceeding to see if module needs migration");
			// Fetch the concept to see whether it has a module structure
			StorageParams retrieveConceptParams = coreParams.init(new StorageParams()) ;
			// The concept itself is retrieved with the caller's parameters, only to check whether
			// it has a module structure property.
			retrieveConceptParams.setURI(conceptUri) ;
			IServiceRequest retrieveConceptRequest = IStorageService.RETRIEVE.create(retrieveConceptParams);
			IServiceResponse retrieveResponse = retrieveConceptRequest.execute();
			Model model = (Model) retrieveResponse.getAdapter(Model.class);
			Resource resource = model.getResource(conceptUri);

			Statement structureStatement = resource.getProperty(RRMModules.structure);
			// A concept with no structure statement ends the method after the change-log pass; one
			// with a structure also has all its structure revisions walked.
			if (null != structureStatement) { // yes, found a structure, not going to use the history, rather full walk through all revisions
				
				long t1 = System.currentTimeMillis() ;
				
				// Find all the structure revisions for all configurations
				IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
				// One QueryScopeParameters object is reused, with its configuration URI changed on
				// each pass of the loop below.
				QueryScopeParameters qsp = (QueryScopeParameters)historyParams.init(new QueryScopeParameters());
		
				String structureUri = ModuleResourceUris.getStructureConceptFromModuleUrl(conceptUri);
				
				IVvcRevisionsService vvcRevisionsService = (IVvcRevisionsService) Activator.getInstance().getService(IVvcRevisionsService.class);
				Map<String, VvcRevision> structureRevisionMap = new HashMap<String, VvcRevision>();
				Collection<String> localConfigurations = service.findConfigurationsForComponent(coreParams.getComponent(), true, false, true);
				
				logger.debug( "    processLegacyChangeLogs: has a module: " + conceptUri + " with structure " + structureUri ) ;
				logger.debug( "    processLegacyChangeLogs: will iterate through this many configurations looking for structure revisions: " + localConfigurations.size() ) ;
				
				for (String localConfiguration : localConfigurations) {
					qsp.setConfigurationUri(localConfiguration);
					// Configurations that do not contain the concept are skipped, so no revisions
					// are requested for them.
					if (service.isConceptInConfiguration(qsp)) {
						VvcRevisionsParams revParams = qsp.init(new VvcRevisionsParams());  // this param apparently requires the config uri attribute too
						revParams.setIncludeRevisions(true);
						revParams.setConceptUri(structureUri);
						
						VvcRevisionsResponse resp = (VvcRevisionsResponse)vvcRevisionsService.getRevisions(revParams);
						VvcRevisions revisions = resp.getVvcRevisions();
						List<VvcRevision> revisionList = revisions.getRevisions();
						for (VvcRevision r : revisionList) {
							// Predecessor and successor are cleared on each revision before it is
							// stored, so the map holds revisions with no links to one another.
							r.setPredecessor(null);
							r.setSuccessor(null);
							// de-duplicate revisions across configurations by revision URL
							structureRevisionMap.put(r.getRevisionUrl(), r);
						}
					}
				}
				// we have retrieved all the structure references for all the configurations
					
				if (structureRevisionMap.size() > 0) {
					// A HashMap has no order, so batches are formed in no particular order of
					// revision; this does not change which neighbors are found.
					List<VvcRevision> structureRevisionList = new ArrayList<VvcRevision>(structureRevisionMap.values());
					Map<String, Neighbor> mapOfCurrentNeighbors = currentNeighbors.getNeighborsMap();
					logger.debug( "    processLegacyChangeLogs: found this many structure revisions across all configurations: " + structureRevisionMap.size() ) ;
					
					int batchStart = 0;
					// Example: 23 revisions give three batch calls covering indexes 0 to 10, 10 to
					// 20 and 20 to 23, since max is capped at the list size.
					int BATCH_SIZE = 10; // all requests are grouped on a common component.  set a default and tune as neccessary
					logger.debug( "    processLegacyChangeLogs: about to start retrieving structures in batch and parsing them for neighbor relations" ) ;
					
					while (batchStart < structureRevisionList.size()) {
						int max = batchStart + BATCH_SIZE;
						if (max > structureRevisionList.size()) {
							max = structureRevisionList.size();
						}
						// subList is a view of the list; each batch is retrieved with one call to
						// ChangeLogRetrievalFromVVC.
						List<VvcRevision> subsetStructureRevisionList = structureRevisionList.subList(batchStart, max);
						// make singular call to get
						ChangeLogRetrievalFromVVC changeRetrieval = new ChangeLogRetrievalFromVVC(fakeContext);
						List<ChangeLogDiffer.RevisionDetails> structureRevList = changeRetrieval.batchRetrieveRevisions(historyParams, subsetStructureRevisionList);
						
						for (ChangeLogDiffer.RevisionDetails structureRev : structureRevList) {		
							List<Binding> bindingsInStructureRevision = findAllBindingsInStructureRevision(structureRev);

							for (Binding b : bindingsInStructureRevision) {
								if(b.isRoot()) {
									continue; //skip neighbor relations based on the root, this prevents seeing the artifact bound to the module as a neighbor, because the structure always references the binding to the module
								}
								String bindingUri = b.getUrl();
								
								if (!mapOfCurrentNeighbors.containsKey(bindingUri)) {
									// A binding neighbor records the binding URL, its bound
									// artifact and the owning module URI.
									Neighbor bindingNeighbor = new Neighbor(bindingUri, b.getBoundArtifact(), conceptUri);
									legacyNeighbors.add(bindingNeighbor);
									currentNeighbors.add(bindingNeighbor);
								}
								
								String boundArtifactUri = b.getBoundArtifact();
								// The bound artifact itself is also added as a plain neighbor of
								// the module, unless the current-neighbor map already holds it.
								if (!mapOfCurrentNeighbors.containsKey(boundArtifactUri)) {
									Neighbor boundNeighbor = new Neighbor(boundArtifactUri, conceptUri);
									legacyNeighbors.add(boundNeighbor);
									currentNeighbors.add(boundNeighbor);
								}
							}
						}
						
						batchStart += BATCH_SIZE;
					}
				}
				
				logger.debug( "    processLegacyChangeLogs: legacyNeighbors final size: " + legacyNeighbors.getNeighbors().size() ) ;
				logger.debug( "    processLegacyChangeLogs: currentNeighbors final size: " + currentNeighbors.getNeighbors().size() ) ;
				
				long t2 = System.currentTimeMillis() ;
				logger.debug( "    processLegacyChangeLogs: Done with module section: " + conceptUri + ", time " + (t2-t1) ) ; 
			}
		} catch (Exception ignored) { // broad catch of exception, if malformed or bad content, simply ignore it
			ignored.printStackTrace() ;
		} 
		
		if ( logger.isDebugEnabled() ) {
			logger.debug( "processLegacyChangeLogs: Done, for neighbors of: " + conceptUri ) ;
			logger.debug( "processLegacyChangeLogs: Done, and found this many new neighbors to add: " + legacyNeighbors.getNeighbors().size() ) ;
		}
		
		return legacyNeighbors ;
	}
	
	// Cache used to prevent repeated GET against a certain neighbor's URI
	protected static abstract class NeighborCacheEntry {
		/**
		 * One cache entry per neighbor URI holds what was read from that neighbor; validate
		 * compares that data against whichever artifact asks, so one retrieval serves many
		 * artifacts.
		 */
		protected String neighborUri ;
		protected Log logger ;
		protected CoreParams coreParams ;
		
		/**
		 * Defaults to false; validateNeighbor sets it before it calls validate, and it is set back
		 * to false when parsing fails.
		 */
		boolean retrieveSucceeded ;
		
		/**
		 * Returns true when the neighbor can be kept for the given artifact; each subclass returns
		 * true when retrieval failed.
		 */
		abstract boolean validate( String artifactUri) ;
		
		NeighborCacheEntry( String neighborUri, CoreParams coreParams, Log logger ) {
			this.neighborUri = neighborUri ;
			this.coreParams = coreParams ;
			this.logger = logger ;
		}
	}
	
	/**
	 * Holds a link's endpoints, plus whether a link without endpoints maps to a concept.
	 */
	protected static class LinkCacheEntry extends NeighborCacheEntry {
		String sourceUri ;
		String targetUri ;
		boolean doesMappingForConceptExist ;
		
		LinkCacheEntry( String neighborUri, CoreParams coreParams, Log logger ) {
			super( neighborUri, coreParams, logger ) ;
		}
		
		/**
		 * Example: a link from A to B is valid for A and for B but invalid for C; a link with no
		 * endpoints is valid only when a concept mapping exists for it.
		 */
		boolean validate( String artifactUri) {
			if ( !retrieveSucceeded ) {
				logger.debug( "        validateNeighbor VALID: Link retrieval failed; assuming it could be valid" ) ;
				return true ;
			}
			
			if ( this.sourceUri == null && this.targetUri == null ) {
				if ( this.doesMappingForConceptExist ) {
					logger.debug( "        validateNeighbor VALID: Link has no endpoints but may be a concept; assuming it could be valid." ) ;
					return true ;
				} else {
					if ( logger.isDebugEnabled() ) {
						logger.debug( "        validateNeighbor INVALID: Link " + neighborUri + " appears to be a version URI. Artifact " + artifactUri ) ;
					}
					return false ;
				}
			}

			if ( ! ( artifactUri.equals(sourceUri) || artifactUri.equals(targetUri) ) ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "        validateNeighbor INVALID: Link " + neighborUri + " does not point at artifact " + artifactUri + ", it points at: " + sourceUri + ", and " + targetUri ) ;
				}
				return false ;
			}
			
			logger.debug( "        validateNeighbor VALID. Link points at this artifact." ) ;
			return true ;
		}
	}
	
	/**
	 * Holds the artifacts a comment is attached to and its review id, both read from a
	 * single-entry comment feed.
	 */
	protected static class CommentCacheEntry extends NeighborCacheEntry {
		List<String> commentArtifacts ;
		String commentReviewId ;
		
		CommentCacheEntry( String neighborUri, CoreParams coreParams, Log logger ) {
			super( neighborUri, coreParams, logger ) ;
		}
		
		/**
		 * A comment is valid only if one of its artifacts equals the given one and it is not on a
		 * review while the project has CM enabled.
		 */
		boolean validate( String artifactUri) {
			if ( !retrieveSucceeded ) {
				logger.debug( "        validateNeighbor VALID: Comment retrieval failed; assuming it could be valid" ) ;
				return true ;
			}
			
			// If ANY of the comment artifacts is this artifact, then it's OK
			for ( String resourceUri : commentArtifacts ) {
				if ( resourceUri.equals( artifactUri ) ) {
					// Now see if it's on a review in an opt-in project, and if so we can't include it
					boolean isCMEnabled = ProjectAreaService.isCMEnabled( coreParams.getProjectContext() ) ;
					
					// Example: artifact match, CM enabled and review id set gives invalid; the
					// same comment with an empty review id or with CM off gives valid.
					if ( isCMEnabled && commentReviewId != null && !commentReviewId.isEmpty() ) {
						if ( logger.isDebugEnabled() ) {
							logger.debug( "        validateNeighbor INVALID: Comment " + neighborUri + " is on a review in an opt-in project, for artifact: " + artifactUri +
									", it's review ID is: " + commentReviewId ) ;
						}
						return false ;
					} else {
						logger.debug( "        validateNeighbor VALID. Comment points to this artifact." ) ;
						return true ;
					}
				}
			}
			
			if ( logger.isDebugEnabled() ) {
				logger.debug( "        validateNeighbor INVALID: Comment " + neighborUri + " does not point at artifact " + artifactUri + ", it points at: " + commentArtifacts ) ;
			}
			
			return false ;
		}
	}
	
	/**
	 * Holds the single resource URL a bookmark points at.
	 */
	protected static class BookmarkCacheEntry extends NeighborCacheEntry {
		String targetUri ;
		
		BookmarkCacheEntry( String neighborUri, CoreParams coreParams, Log logger ) {
			super( neighborUri, coreParams, logger ) ;
		}
		
		/**
		 * A bookmark is valid only when its target equals the artifact exactly, or when its
		 * retrieval failed.
		 */
		boolean validate( String artifactUri) {
			if ( !retrieveSucceeded ) {
				logger.debug( "        validateNeighbor VALID: Bookmark retrieval failed; assuming it could be valid" ) ;
				return true ;
			}
			
			if ( ! ( artifactUri.equals(targetUri) ) ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "        validateNeighbor INVALID: Bookmark " + neighborUri + " does not point at artifact " + artifactUri + ", it points at: " + targetUri ) ;
				}
				return false ;
			}
			
			logger.debug( "        validateNeighbor VALID. Bookmark points to this artifact." ) ;
			return true ;
		}
	}
	
	/**
	 * Uses neighborCache when it can; otherwise it picks a cache entry type from the neighbor's
	 * fronting service, retrieves the neighbor, fills in the entry and lets the entry decide; any
	 * failure along the way leaves the neighbor counted as valid.
	 */
	private boolean validateNeighbor( CoreParams coreParams, String neighborUri, String artifactUri, Map<String,NeighborCacheEntry> neighborCache ) {
		if ( logger.isDebugEnabled() ) {
			logger.debug( "    validateNeighbor checking neighbor " + neighborUri + " of artifact " + artifactUri ) ;
		}
		
		StorageParams retrieveParams ;
		
		NeighborCacheEntry cacheEntry = neighborCache.get( neighborUri ) ;
		if ( cacheEntry != null ) {
			if ( logger.isDebugEnabled() ) {
				logger.debug( "        validateNeighbor found cache match: " + neighborUri + " while processing artifact " + artifactUri ) ;
			}
			
			return cacheEntry.validate( artifactUri ) ;
		}
		
		if ( RRCConstants.Service.Links.isFrontingUrl( neighborUri ) ) {
			cacheEntry = new LinkCacheEntry( neighborUri, coreParams, logger ) ;
		} else if ( RRCConstants.Service.Comments.isFrontingUrl( neighborUri) ) {
			cacheEntry = new CommentCacheEntry( neighborUri, coreParams, logger ) ;		
		} else if ( RRCConstants.Service.Bookmarks.isFrontingUrl( neighborUri) ) {
			cacheEntry = new BookmarkCacheEntry( neighborUri, coreParams, logger ) ;		
		} else {
			// Neighbors that are not links, comments or bookmarks (such as module bindings) are
			// counted as valid without a retrieval and are not cached.
			return true ;
		}
		// The entry is cached before the retrieval, so a neighbor whose retrieval fails is not
		// retrieved again in the same bulk read.
		neighborCache.put( neighborUri, cacheEntry ) ;
		
		logger.debug( "        validateNeighbor about to do retrieve..." ) ;
		
		IServiceResponse retrieveResponse = null ;
		try {
			retrieveParams = coreParams.init( new StorageParams() ) ;
			// Both configuration URIs are cleared and the last revision is requested, so the
			// neighbor is looked up without the caller's configuration scope.
			retrieveParams.setConfigurationUri( null ) ;
			retrieveParams.setGlobalConfigurationUri( null ) ;
			retrieveParams.setURI( neighborUri ) ;
			retrieveParams.setFetchLastRevision(true);
			retrieveResponse = IStorageService.RETRIEVE.create(retrieveParams).execute() ;
		} catch ( Exception ex ) {
			// If we can't communicate with the neighbor then we assume it's VALID
			if ( logger.isDebugEnabled() ) {
				logger.debug( "        validateNeighbor retrieve failed with exception (so assuming it could be valid): " + ex.getMessage() ) ;
			}
		}
		// A null response means the retrieve threw; with retrieveSucceeded false, every entry
		// type's validate returns true.
		if ( retrieveResponse == null ) {
			cacheEntry.retrieveSucceeded = false ;
			return cacheEntry.validate( artifactUri ) ;
		}
		logger.debug( "        validateNeighbor done with retrieve, continuing on to see what's in the neighbor" ) ;
		cacheEntry.retrieveSucceeded = true ;
		
		try {
			if ( cacheEntry instanceof LinkCacheEntry ) {
				LinkCacheEntry linkCacheEntry = (LinkCacheEntry) cacheEntry ;
				logger.debug( "        validateNeighbor processing retrieve response for link" ) ;
				Model model = (Model) retrieveResponse.getAdapter(Model.class) ;
				
				// LinkConverter is built with the front-side URL and reads the link's source and
				// target from the retrieved model.
				LinkConverter linkConverter = new LinkConverter( Config.getInstance().getRDMFrontSideURL() ) ;
				LinkResource link = linkConverter.convert( model, neighborUri ) ;
	
				linkCacheEntry.sourceUri = link.getSourceUri() ;
				linkCacheEntry.targetUri = link.getTargetUri() ;
				
				if ( linkCacheEntry.sourceUri == null && linkCacheEntry.targetUri == null ) {
					logger.debug( "        validateNeighbor found link with no source and target URI; could be a version" ) ;
					
					ILocalConfigurationManagementService localConfig = (ILocalConfigurationManagementService) ServiceManager.getService( this,
							ILocalConfigurationManagementService.class ) ;
	
					// Starts as true, so if the mapping check throws, the link is still counted as
					// valid.
					linkCacheEntry.doesMappingForConceptExist = true ;
					try {
						linkCacheEntry.doesMappingForConceptExist = localConfig.doesMappingForConceptExist( neighborUri ) ;
					} catch (TeamRepositoryException ex) {
						logger.debug( "        validateNeighbor doesMappingForConceptExist for link check failed with unexpected exception; assuming it could be valid", ex ) ;
					}
					if ( linkCacheEntry.doesMappingForConceptExist ) {
						logger.debug( "        validateNeighbor Link has no endpoints but is a concept; assuming it could be valid" ) ;
					}
				}
			} else if ( cacheEntry instanceof BookmarkCacheEntry ) {
				BookmarkCacheEntry bookmarkCacheEntry = (BookmarkCacheEntry) cacheEntry ;
				logger.debug( "        validateNeighbor processing retrieve response for bookmark" ) ;
				
				Model model = (Model) retrieveResponse.getAdapter(Model.class) ;
				Bookmark bookmark = new Bookmark(model) ;
				
				bookmarkCacheEntry.targetUri = bookmark.getResourceUrl() ;
			} else if ( cacheEntry instanceof CommentCacheEntry ) {
				CommentCacheEntry commentCacheEntry = (CommentCacheEntry) cacheEntry ;
				logger.debug( "        validateNeighbor processing retrieve response for comment" ) ;
				
				InputStream inputStream = (InputStream) retrieveResponse.getAdapter( InputStream.class ) ;
				// Relativise the comment's URLs before parsing it
				InputStream processedInputStream = null ;
				try {
					// A processing failure leaves processedInputStream null and marks the
					// retrieval as failed, so the comment is counted as valid.
					processedInputStream = CommentsHelper.processCommentResourceForURLRelativisation( inputStream, neighborUri ) ;
				} catch( Exception e ) {
					cacheEntry.retrieveSucceeded = false ;
					logger.debug( "        validateNeighbor Comment content could not be processed; assuming it could be valid" ) ;
				}
				
				if ( processedInputStream != null ) {
					List<CommentEntry> commentEntries = RecentFeedsUtil.deserializeCommentEntries( processedInputStream ) ;
	
					// The fields are filled only when the feed holds exactly one comment entry.
					if ( commentEntries.size() == 1 ) {
						Comment comment = commentEntries.get(0).getContent().getComment() ;
						
						commentCacheEntry.commentArtifacts = comment.getResourceUri() ;
						commentCacheEntry.commentReviewId = comment.getReviewId() ;
					}
				}
			}
		} catch ( Exception ex ) {
			// Any parsing failure in the three branches marks the retrieval as failed, so validate
			// counts the neighbor as valid.
			cacheEntry.retrieveSucceeded = false ;
			logger.debug( "        validateNeighbor got exception; assuming it could be valid", ex ) ;
		}
		
		return cacheEntry.validate( artifactUri ) ;
	}
	
	/*
	 * Create Map from collection of Neighbors passed in
	 * Filter out invalid Neighbors AND Neighbor URLs
	 * Strip any query part from the remaining Neighbor URLs
	 */
	private Map<String, Neighbors> filterNeighbors( Collection<Neighbors> neighborsCollection ) {
		// Example: artifact A with neighbors "X?q=1" and an invalid URL gives one entry for A
		// holding a neighbor with URL "X"; two input Neighbors for the same artifact share one
		// key, and the later one replaces the earlier.
		Map<String, Neighbors> filtered =
			new HashMap<String, Neighbors>(neighborsCollection.size());
		
		IConfig config = (IConfig) ServiceManager.getService(this, IConfig.class) ;
		
		for ( Neighbors n : neighborsCollection ) {
			// filter criteria
			if (! config.isValidFrontUri( n.getUrl() ) ) {
				continue ;
			}
			
			Set<Neighbor> filteredNeighbors = new HashSet<Neighbor>() ;
			
			for ( Neighbor neighbor : n.getNeighbors() ) {
				String neighborUrl = neighbor.getUrl() ;
				if (! config.isValidFrontUri(neighborUrl)) {
					continue ;
				}
				
				int queryIdx = neighborUrl.indexOf( "?" ) ;
				// Unlike the change-log pass, this check also cuts at index 0.
				if(queryIdx >= 0) {
					neighborUrl = neighborUrl.substring( 0, queryIdx ) ;
					// The rebuilt Neighbor keeps the bound artifact and takes the artifact URL as
					// its owner.
					Neighbor temp = new Neighbor( neighborUrl, neighbor.getBoundArtifact(), n.getUrl() ) ;
					filteredNeighbors.add( temp ) ;	
				} else {
					filteredNeighbors.add( neighbor ) ;				
				}
			}
			// Artifacts left with no neighbors after filtering are left out, which lets
			// addNeighbors skip scheduling when nothing remains.
			if ( ! filteredNeighbors.isEmpty() ) {
				// A new Neighbors is built, so the caller's Neighbors objects are not changed by
				// filtering.
				Neighbors nCopy = new Neighbors(n.getUrl()) ;
				nCopy.addNeighbors(filteredNeighbors) ;
				filtered.put( Neighbors.resourcesToNeighborsUrl( nCopy.getUrl() ), nCopy ) ;
			}
		}
		
		return filtered;
	}
	
	/**
	 * Deserialises one structure revision into a Module and expands its root into a flat list of
	 * bindings, nested ones included.
	 */
	private List<Binding> findAllBindingsInStructureRevision( ChangeLogDiffer.RevisionDetails structureRevisionDetails) throws IOException {
		BindingExpander expander = new BindingExpander();
		ModuleStructureSerialiser mss = new ModuleStructureSerialiser();
		
		Module structure =  mss.deserialise(structureRevisionDetails.getResponse()) ;
		
		// Expand the binding to get an iterator of all the bindings of this structure 
		// to ensure we do not miss any (including nested bindings)
		List<Binding> bindings = expander.expandBindings(structure.getRoot(), true);
		
		return bindings;
	}
	
	/**
	 * Turns neighbors parameters into storage parameters: the body is the serialised neighbors
	 * model, and the URI is the neighbors storage location.
	 */
	private  StorageParams createStorageParams(BaseServiceRequest<NeighborsParams> params) {
		NeighborsParams p = params.getParameters();
		StorageParams storageParams = p.as(StorageParams.class);
		storageParams.setIfMatches(p.getIfMatches());
		// A request body is attached only when a Neighbors object is supplied; otherwise no stream
		// is set.
		if (p.getNeighbors() != null) {
			Model model = p.getNeighbors().getModel();
			if (logger.isDebugEnabled()) {
				System.out.println("The Neighbors model to write out: " + p.getConceptUri());
				model.write(System.out, "RDF/XML-ABBREV");
			}
			// The model is written as RDF/XML in UTF-8, with the concept URI passed to the writer
			// utility.
			byte[] bytes = RDFWriterUtil.serializeModelToUTF8(model.getWriter("RDF/XML"), model, p.getConceptUri());
			storageParams.setStream(new ByteArrayInputStream(bytes));
		}

		String uri =Config.getInstance().getJFSStorageUrl()+RRCConstants.Service.Neighbors.getStorageName();
		// Example: concept URI ".../neighbors/abc" gives the name "abc"; CREATE sends to the
		// storage base with name "abc", and the other types send to the storage base plus "/abc".
		String name = p.getConceptUri().substring(p.getConceptUri().lastIndexOf("/") + 1);
		
		if (params.getRequestType() == NeighborServiceAction.CREATE) {
			storageParams.setName(name);
		} else {
			uri += "/" + name;
		}
		
		storageParams.setURI(uri);
		return storageParams;
	}

	/**
	 * Teaches ServiceResponse to adapt to Neighbors, which getNeighbors relies on when it reads
	 * each bulk response.
	 */
	private static void registerAdapters() {
		AdapterManagerFactory.getAdapterManager().registerAdapters(new IAdapterFactory() {
            public Class[] getAdapterList() {
                return new Class[] {Neighbors.class};
            }
            
            // Builds the Neighbors from the response's Jena model, using the response location as
            // its URL; it returns null when there is no model or when another type is asked for.
            public Object getAdapter(Object adaptableObject, Class adapterType) {
                ServiceResponse r = (ServiceResponse) adaptableObject;
                if (adapterType == Neighbors.class) {
                    Model model = (Model) r.getAdapter(Model.class);
                    Neighbors neighbors = null;
                    if (model != null) {
                    	neighbors = Neighbors.fromModel(model,r.getLocation());
                    }
                    return neighbors;
                }
                return null;
            }
        }, ServiceResponse.class);
	}
}
