package com.ibm.rdm.fronting.server.rrs.vvcproxy.revision;

import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.history.Neighbor;
import com.ibm.rdm.fronting.server.common.history.Neighbors;
import com.ibm.rdm.fronting.server.common.history.VvcRevision;
import com.ibm.rdm.fronting.server.common.history.VvcRevisionResults;
import com.ibm.rdm.fronting.server.common.history.VvcRevisions;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryServiceRequest;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.vvcproxy.VvcRevisionsAtomFeedParser;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.history.neighbors.INeighborsService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsParams;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsResponse;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.JfsRuntimeException;
import com.ibm.team.jfs.sdk.storage.ExceptionHandler;
import com.ibm.team.jfs.sdk.storage.ResourceInfo;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VvcQueryRevisionsRequest extends OrdinaryServiceRequest<VvcRevisionsParams>{

	private static final long serialVersionUID = -4507866708393710243L;
	private static Log logger = LogFactory.getLog(VvcQueryRevisionsRequest.class);

	public VvcQueryRevisionsRequest(VvcRevisionsParams revisionParams) {
		super(revisionParams);
	}

	@Override
	protected boolean hasRequestSequence() {
		return false;
	}

	@Override
	protected IServiceResponse executeServiceRequest() {
		try {
			return generateHistory(getParameters());
		} catch (Exception e) {
			// Throwables.propagate rethrows unchecked exceptions as they are and wraps checked
			// ones in a RuntimeException.
			throw Throwables.propagate(e);
		}
	}

	private VvcRevisionsResponse generateHistory(VvcRevisionsParams params) throws Exception {

		List<String> requestedConceptUris = getRequestedConceptUris(params);
		// A set, so a concept requested twice, or also found as a neighbor, is queried only once.
		Set<String> expandedConceptUris = new HashSet<String>(requestedConceptUris);
		
		Map<String, Neighbor> realizedNeighbors = null;
		if( params.getIncludeNeighbors() ){

			// get the neighbors
			realizedNeighbors = fetchNeighboringConcepts(requestedConceptUris, params);

			// Add neighbors to the URIs we want to get history for
			if( realizedNeighbors != null){
				expandedConceptUris.addAll(realizedNeighbors.keySet());}}
		List<String> resourcesDeletedBeforeMigration = new ArrayList<String>();
		VvcRevisionsResponse response = fetchHistoryFromVVC(params, expandedConceptUris, resourcesDeletedBeforeMigration);

		// Get any additional revisions for assets that have multiple revisions
		addFurtherRevisions(params, response, resourcesDeletedBeforeMigration);

		// Add any neighbor info to the resulting revisions
		if( !params.getIncludeNeighbors()		||
			response.getVvcRevisions() == null			||
			response.getVvcRevisions().getRevisions() == null ||
			realizedNeighbors == null ){

			return response;
		}
		// Neighbor data is matched by concept URL, so every revision of a neighboring concept gets
		// the same neighborOf and bound artifact.
		for( VvcRevision thisRevision : response.getVvcRevisions().getRevisions() ){
			Neighbor realizedNeighbor = realizedNeighbors.get( thisRevision.getConceptUrl() );
			if( realizedNeighbor != null ){
				thisRevision.setNeighborOf( realizedNeighbor.getNeighborOf() );
				thisRevision.setBoundArtifactConcept( realizedNeighbor.getBoundArtifact() );
			}
		}

		return response;
	}

	private Map<String, Neighbor> fetchNeighboringConcepts(Collection<String> requestedConceptUris, VvcRevisionsParams params){

		logger.debug("fetchNeighboringConcepts looking for neighbors to process:");
		Map<String, Neighbor> neighboringConcepts = new HashMap<String, Neighbor>();

		INeighborsService neighborsService = (INeighborsService) Activator.getInstance().getService(INeighborsService.class);
		Map<String, Neighbors> neighborsMap = neighborsService.getNeighbors(params, requestedConceptUris);
		for( Neighbors neighbors : neighborsMap.values() ){
			Collection<Neighbor> neighborsSet = neighbors.getNeighbors();
			// A single entry with an empty or null neighbor collection makes the whole result
			// null. The caller then queries only the requested concepts and attaches no neighbor
			// data.
			if( neighborsSet == null || neighborsSet.isEmpty() ){
				return null;}

			for( Neighbor n : neighborsSet ){
				neighboringConcepts.put( n.getUrl(), n );
				if( logger.isDebugEnabled() ){
					logger.debug("fetchNeighboringConcepts adding neighbors to neighbor resource: " + neighbors.getUrl() );
					logger.debug("    And the neighbor is: " + n.getUrl() );
				}
			}
		}

		// Now find all the neighbor's neighbors (if one of the neighbors is an RM type)
		if( !params.getIncludeGrandNeighbors() ){
			return neighboringConcepts;
		}
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) ServiceManager.getService(this, IServiceInfoRegistry.class);

		Set<String> neighborsToFindNeighbors = Sets.newHashSet();
		for( String concept : neighboringConcepts.keySet() ){
			if(  concept == null ){
				continue;
			}
			IRRSResourceMapping thisMapping = serviceInfoRegistry.getResourceMapping(concept);
			if( thisMapping == null ){
				continue;
			}
			String name = thisMapping.getAssociatedServiceInfo().getFrontingName();
			boolean isRMType = name.equals( RRCConstants.Service.Resources.getName() );  // FIXME: Limited to RM resources
			if( isRMType ){
				neighborsToFindNeighbors.add(concept);
			}
		}

		neighborsMap = neighborsService.getNeighbors(params, neighborsToFindNeighbors);
		for( Neighbors n : neighborsMap.values() ){
			if( n.getNeighbors() == null ){
				continue;}

			for( Neighbor thisNeighbor : n.getNeighbors() ){
				neighboringConcepts.put( thisNeighbor.getUrl(), thisNeighbor );
			}
		}

		return neighboringConcepts;
	}


	// For each requested concept, read its version history in the configuration
	//    and build a version entry for every history line
	@SuppressWarnings("unchecked")
	private VvcRevisionsResponse fetchHistoryFromVVC(VvcRevisionsParams params, Set<String> conceptUris, List<String> resourcesDeletedBeforeMigration) throws Exception{

		String configurationUri = params.getConfigurationUri();
		List<VvcRevision> revisions = new ArrayList<VvcRevision>();

		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) ServiceManager.getService(this, IConfigurationCacheService.class);

		for( String conceptUri : conceptUris ){

			// go get the history lines for this concept:
			logger.debug("Asking Local Versioning for history of this concept URI: " + conceptUri);
			List<IVersionHistoryEntry> versionEntries = configurationCacheService.getVersionHistoryInConfiguration(configurationUri, conceptUri);
			logger.debug("Got these many history entries from Local Versioning: " + versionEntries.size() );

			// No history: remember concepts that were never mapped anywhere
			if( versionEntries.size() == 0 ){
				ILocalConfigurationManagementService localConfig = (ILocalConfigurationManagementService) ServiceManager.getService(this, ILocalConfigurationManagementService.class);
				boolean isMappedAnywhere = localConfig.doesMappingForConceptExist(conceptUri);
				if( ! isMappedAnywhere ){
					logger.debug("Found URI that never had version history (therefore it was probably deleted before 6.0 migration): " + conceptUri );
					resourcesDeletedBeforeMigration.add(conceptUri);
				}
				continue;
			}

			// This looks for a history entry whose version URI is the concept URI itself. That
			// match decides whether "**" versions are filtered out below.
			boolean historyIncludesConcept = false;
			for( IVersionHistoryEntry versionEntry : versionEntries ){

				String versionUri = versionEntry.getVersion();
				if( conceptUri.equals( versionUri )){
					historyIncludesConcept = true;
					logger.debug("Found concept URI in the version history");
					break;
				}
			}

			// Now loop through all of this resource's history, adding a revision entry for each;
			//   keep track of the next one, because the predecessor is the next one (the list
			//   is sent in reverse temporal order) :
			VvcRevision prev = null;
			IConfig config = (IConfig) ServiceManager.getService(this, IConfig.class);
			String jtsUrl = config.getJFSUsersUrl().toString() + "/";

			for( IVersionHistoryEntry versionEntry : versionEntries ){

				String versionUri = versionEntry.getVersion();

				logger.debug("Processing version entry from Local Versioning with URL: " + versionUri);

				// If the concept was found, AND this version is a temporary one dealing with Versionless -> versioned migration, then skip it
				// for this migration case, all created versions are marked by **
				String slug = versionUri.substring(versionUri.lastIndexOf("/")+1);
				// Versions whose slug contains "**" are skipped only when the concept URI itself
				// appears in the history. Without the concept, such versions are kept.
				if( historyIncludesConcept && slug.contains("**") ){
					logger.debug("   Decided to skip this version because it was created by migration: " + versionUri );
					continue;
				}

				String creatorName = versionEntry.getCreator();
				// The creator URI is the JFS users URL, a slash, then the creator name from the
				// history entry.
				String creatorUri = jtsUrl + creatorName;

				Date creationTime = versionEntry.getCreationTime();

				VvcRevision.RevisionState stateValue = null;
				String stupidNull = null;

				VvcRevision revisionToAdd
				= new VvcRevision( creatorUri,
						conceptUri,
						versionUri,
						stupidNull,
						DateFormatterUtil.formatTimeXSD(creationTime),
						stateValue,
						stupidNull, // no change set title or url
						prev,  // the last one we saw is the predecessor
						null );


				// ArrayList.add always returns true, so every entry is linked into the chain.
				if( revisions.add( revisionToAdd ) ){

					if( prev != null ){
						prev.setPredecessor( revisionToAdd );}
					prev = revisionToAdd;
				}
			}
		}

		VvcRevisions vvcRevisions = new VvcRevisions();
		vvcRevisions.setRevisions(revisions, false);
		vvcRevisions.setConceptUrls(conceptUris);

		VvcRevisionsResponse response = new VvcRevisionsResponse(vvcRevisions);
		if( logger.isDebugEnabled() ){
			logger.debug("fetchHistoryFromVVC got these versions from VVC:");
			for( VvcRevision vvcRevision : revisions ){
				logger.debug("    Concept: " + vvcRevision.getConceptUrl() +
						", revision: " + vvcRevision.getRevisionUrl() );
			}
		}
		return response;
	}


	private void addFurtherRevisions(VvcRevisionsParams params, VvcRevisionsResponse response, List<String> resourcesDeletedBeforeMigration) {

		boolean includeRevisions = params.getIncludeRevisions();
		logger.debug("Processing revisions next. includeRevisions parameter is: " + includeRevisions);

		VvcRevisions vvcVersions = response.getVvcRevisions();
		Set<String> allVersionUrls = vvcVersions.getAllRevisionUrls();
		if( includeRevisions ){
			// Concepts recorded as deleted before migration are looked up by their concept URI.
			// This only happens when revisions are requested, so processDeletedMigratedResources
			// finds entries for them only in that case.
			allVersionUrls.addAll(resourcesDeletedBeforeMigration);}

		Map<String, List<VvcRevision>> revisionMap = fetchRevisions(params, allVersionUrls);

		List<VvcRevision> newRevisions = processResourcesWithVersionHistories(includeRevisions, vvcVersions, revisionMap);

		processDeletedMigratedResources(resourcesDeletedBeforeMigration, revisionMap, newRevisions);

		// Replaces the revisions gathered from VVC with the filtered list plus any additional and
		// pre-migration revisions.
		vvcVersions.setRevisions(newRevisions, true);
	}


	private void processDeletedMigratedResources(List<String> resourcesDeletedBeforeMigration, Map<String, List<VvcRevision>> revisionMap, List<VvcRevision> newRevisions){

		// For "deleted" resources that were deleted before migration, only add certain revisions.... otherwise
		//    the creator and creation time will be wrong, since we don't have a version history
		for( String conceptUri : resourcesDeletedBeforeMigration ){

			// The map is keyed by the query-stripped request URI, which for these entries is the
			// concept URI itself.
			List<VvcRevision> revisions = revisionMap.get(conceptUri);
			if( revisions != null && revisions.size() > 0 ){

				for( VvcRevision r : revisions ){

					if( logger.isDebugEnabled() ){
						logger.debug("    Adding an additional versionless revision to history, retrieved from RETRIEVE_HISTORY:" );
						logger.debug("        Revision: " + r.getRevisionUrl() );
						logger.debug("        Time: " + r.getCreationTime() );
						logger.debug("        Creator: " + r.getCreatorName() );
					}

					r.setConceptUrl(conceptUri);
				}
				newRevisions.addAll(revisions);
			}
		}
	}


	private List<VvcRevision> processResourcesWithVersionHistories(boolean includeRevisions, VvcRevisions vvcVersions, Map<String, List<VvcRevision>> revisionMap ){

		List<VvcRevision> newRevisions = new ArrayList<VvcRevision>();

		for( VvcRevision version : vvcVersions.getRevisions() ){

			if( logger.isDebugEnabled() ){
				logger.debug("Processing revisions for version: " );
				logger.debug("    Version's concept: " + version.getConceptUrl() );
				logger.debug("    Version's revision: " + version.getRevisionUrl() );
				logger.debug("    Version's creator: " + version.getCreatorName() );
				logger.debug("    Version's mapping time: " + version.getCreationTime() );
			}

			String revisionUri = version.getRevisionUrl();
			List<VvcRevision> revisions = revisionMap.get( revisionUri );

			// Delete markers have no stored revision of their own. One is kept only when its
			// predecessor belongs to the same concept and has an entry in revisionMap. Otherwise
			// it is dropped, because a marker pointing at a purged version has nothing to show.
			if( revisionUri.startsWith( "vvc:deleted" ) || revisionUri.equals( "<deleted>" ) ){

				boolean predecessorExistsInStorage = false;
				VvcRevision predecessor = version.getPredecessor();
				if (predecessor != null) {

					logger.debug("Predecessor for " + revisionUri + " is " + predecessor.getRevisionUrl() + ", concept is " + predecessor.getConceptUrl());
					if (version.getConceptUrl().equals(predecessor.getConceptUrl())) { // Predecessor is for a different concept otherwise; don't worry about it

						List<VvcRevision> predecessorRevisions = revisionMap.get( predecessor.getRevisionUrl() );
						predecessorExistsInStorage = (predecessorRevisions != null);
						logger.debug("    predecessorExistsInStorage = " + predecessorExistsInStorage);}
				} else{
					logger.debug("No Predecessor for " + revisionUri);
				}

				// A DELETE MARKER: its revision is not stored in the JFS repository.
				//     For delete markers, we decided only to include them when their predecessor actually exists
				if( predecessorExistsInStorage ){
					newRevisions.add( version );
					logger.debug("Including this DELETED MARKER version: " + revisionUri );
				}
				else{
					logger.debug("Excluding this DELETED MARKER version because its version was deleted from storage: " + revisionUri );
				}
			}

			// For any other version, check if the version still exists in storage
			//   and if not, then skip this version.  However, its possible for two versions to share the *same*
			//   revision -- when isRemoved causes an older version to represent the current revision, as well
			else{
				if( revisions != null ){
					newRevisions.add( version );
					logger.debug("Including this version: " + revisionUri );
				}

				// Version was removed from storage, either though explicit deletion (DELETED marker), or
				//    because a subsequent operation caused the older version to become the repository's
				//    current revision (isRemoved)
				else {
					logger.debug("Excluding this version because it was deleted from storage: " + revisionUri );
				}
			}

			// If the version exists in storage (either because it's a DELETE MARKER, OR it is a real version that wasn't deleted or ISREMOVED),
			//   then deal with its actual revision... in other words, REWRITE the URL
			if( revisions != null && revisions.size() > 0){
				VvcRevision revision0 = revisions.get(0);

				logger.debug("    Overriding version's revision with: " + revision0.getRevisionUrl() );
				version.setRevisionUrl( revision0.getRevisionUrl() );
				int numberOfRevisions = revisions.size();

				// modified time:
				if( numberOfRevisions > 1 ){
					try {
						Date versionModifiedTime = DateFormatterUtil.parseTimeXSD(version.getCreationTime());
						Date latestRevisionModifiedTime = DateFormatterUtil.parseTimeXSD(revision0.getCreationTime());
						if( latestRevisionModifiedTime.after(versionModifiedTime) ){
							logger.debug("    The version's revision has a later creation time, so overriding the version's time with the revision's: " + revision0.getCreationTime() +
									", user: " + revision0.getCreatorName());
							version.setCreationTime( revision0.getCreationTime() );
						}
					} catch (ParseException e) {
						// eat it; keep the version's creation time
						e.printStackTrace();
					}
				}

				// Only bother getting other revisions of the version, IF the user wants to see revisions AND this version has more than one
				if( !includeRevisions ||
						revisions.size() <= 1 ){
					continue;
				}
				// subList is a view over the list held in revisionMap. The revisions added here
				// are the same objects stored there, so setting their concept, change set and
				// state changes the map entries too.
				List<VvcRevision> revisionsToAdd = revisions.subList(1, numberOfRevisions );
				for( VvcRevision r : revisionsToAdd ){

					if( logger.isDebugEnabled() ){
						logger.debug("    Adding an additional revision to history, retrieved from RETRIEVE_HISTORY:" );
						logger.debug("        Revision: " + r.getRevisionUrl() );
						logger.debug("        Time: " + r.getCreationTime() );
						logger.debug("        Creator: " + r.getCreatorName() );
					}

					r.setConceptUrl( version.getConceptUrl() );
					r.setChangeSetTitle( version.getChangeSetTitle() );
					r.setChangeSetUrl( version.getChangeSetUrl() );
					r.setState( version.getState() );
				}

				newRevisions.addAll(revisionsToAdd);
			}
		}

		return newRevisions;
	}


	// Look up the revision history of each resource
	private Map<String, List<VvcRevision>> fetchRevisions(RestParams params, Set<String> urls) {

		Map<String, List<VvcRevision>> resultMap = new HashMap<String, List<VvcRevision>>();

		checkVersionsReallyExist(urls);

		List<IServiceRequest> bulkRequests = new ArrayList<IServiceRequest>();
		for (String url : urls) {

			// skip the url if it's a DELETED or NULL resource
			if( url.startsWith( "vvc:deleted" ) ||
					url.equals( "<deleted>" ) ){

				continue;
			}

			StorageParams storageParams = params.init(new StorageParams());

			// Strip away the revision= stuff
			if (url.contains("revision=")) {
				url = url.substring(0, url.indexOf("?"));
			}

			// Add request
			IServiceRequest isr = IStorageService.RETRIEVE_HISTORY.create(storageParams.setURI(url));
			bulkRequests.add(isr);
		}

		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) ServiceManager.getService(this, IServiceInfoRegistry.class);
		IConfig config = (IConfig) ServiceManager.getService(this, IConfig.class);
		String serverUrl =  URIUtil.parse(config.getJFSServerURL()).toServer();

		List<IServiceExchange> exchanges = CoreServices.bulk(params, bulkRequests);
		VvcRevisionsAtomFeedParser parser = new VvcRevisionsAtomFeedParser();
		for (IServiceExchange exchange : exchanges) {

			InputStream inputStream = null;

			try{
				// don't care about the revisions of resources that were deleted
				IServiceResponse jfsGetResponse = exchange.getResponse();
				inputStream = jfsGetResponse.getAdapter(InputStream.class);
			} catch( NotFoundException ex ){
				continue;
			}

			VvcRevisionResults results = (VvcRevisionResults) parser.parse(inputStream);
			if( results != null && results.getResults() != null ){

				// Swizzle for fronting URL
				for( VvcRevision r : results.getResults() ){

					// get the fronting revision URL
					String revisionUrl = serverUrl + r.getRevisionUrl();  // revision URL comes with a relative URI
					IRRSResourceMapping mapping = serviceInfoRegistry.getResourceMapping(revisionUrl.toString());
					String frontingRevisionUrl = mapping.getRRSFrontingResourceUrl() + "?revision=" + mapping.getRevision();

					r.setRevisionUrl( frontingRevisionUrl );};

				// The result is keyed by the URI sent in the request, which has any
				// "?revision=..." part already stripped.
				StorageParams reqParams = (StorageParams) exchange.getRequest().getParameters();
				String url = reqParams.getURI();
				resultMap.put(url, results.getResults());
			}
		}

		return resultMap;
	}

	// Remove all urls that are not persistent
	private void checkVersionsReallyExist(Set<String> urls) {

		Set<String> permanentlyDeleted = new HashSet<String>();
		Set<String> addedBack = new HashSet<String>();

		// get JFS storage service
		com.ibm.team.jfs.sdk.storage.IStorageService storageService = (com.ibm.team.jfs.sdk.storage.IStorageService) ServiceManager.getService(
				this, com.ibm.team.jfs.sdk.storage.IStorageService.class);

		IServiceInfoRegistry registry = (IServiceInfoRegistry) ServiceManager.getService(this, IServiceInfoRegistry.class);
		// StorageOptions for bulk operations
		StorageOptions retrieveOptions = StorageOptions.DEFAULT;
		retrieveOptions = retrieveOptions.and(StorageOptions.fetchLastRevision());
		List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>();

		for( String url : urls ){
			// extract storage area name and resource name from the URL
			if( url.startsWith( "vvc:deleted" ) ||
					url.equals( "<deleted>" ) ){

				logger.debug("Removing this version from lookup of revision history because it is a DELETED marker: " + url );
				permanentlyDeleted.add(url);
				continue;
			}

			// If the URL contains a revision=... bit, and it's in the "delete" list, then add it back because
			//   now it has a revision
			if( url.contains("revision=") ){
				permanentlyDeleted.remove(url);
				url = url.substring(0, url.indexOf("?") );
				addedBack.add(url);
			}
			IRRSResourceMapping mapping = registry.getResourceMapping(url);
			if( mapping == null ){
				logger.debug("Removing this version from history because it is not a valid URL: " + url );

				permanentlyDeleted.add(url);
				continue;
			}
			String storageAreaName = mapping.getJFSNamespace();
			String resourceName = mapping.getJFSResourceName();

			// create ResourceInfo for this URL and add to list
			ResourceInfo info = new ResourceInfo(storageAreaName, resourceName, retrieveOptions);
			resourceInfos.add(info);
		}
		// This step removes delete markers and unmapped URLs, then adds back the query-stripped
		// form of every "revision=" URL. It runs before the bulk retrieve, because the exception
		// handler removes failures from this same live set.
		urls.removeAll(permanentlyDeleted);
		urls.addAll(addedBack);

		int bulkSize = 1000;
		int currentIndex = 0;
		int totalRequests = resourceInfos.size();
		// The handler holds the caller's set and removes from it while the batches run. After this
		// method, urls lists only resources whose last revision could be fetched, plus any the
		// handler could not map back to a fronting URL.
		ExceptionHandler exceptionHandler = new RetrieveExceptionHandler(urls);
		StorageOptions retrieveOptionsWithHandler = StorageOptions.DEFAULT.and(StorageOptions.handleExceptions(exceptionHandler)).and(StorageOptions.fetchLastRevision());
		logger.debug("Total needed for bulk requests: " + totalRequests);
		// Infos are sent in batches of at most 1000. For example, 2500 infos become the ranges
		// 0-1000, 1000-2000 and 2000-2500. A JfsException is printed and the loop continues, so a
		// failed batch leaves its URLs in the set.
		while( currentIndex < totalRequests ){

			int lastIndex = currentIndex + bulkSize;
			if( lastIndex > totalRequests ){
				lastIndex = totalRequests;}

			logger.debug("    About to issue bulk retrieve for index range " + currentIndex + " - " + lastIndex );
			List<ResourceInfo> subset = resourceInfos.subList(currentIndex, lastIndex);
			try{
				storageService.bulkRetrieveResources( subset, retrieveOptionsWithHandler );
			} catch (JfsException e) {
				e.printStackTrace();
			}
			currentIndex += bulkSize;
		}
	}

	// Removes resources that fail to be retrieved from the list of URLs.
	public static class RetrieveExceptionHandler extends ExceptionHandler {

		/**
		 * This is the caller's set, not a copy; removals here change it directly.
		 */
		public Set<String> urls;
		public RetrieveExceptionHandler(Set<String> urls){
			this.urls = urls;
		}

		@Override
		public void handleException(JfsException e, ResourceInfo resourceInfo)
		throws JfsException {

			removeIt(resourceInfo);
		}

		@Override
		public void handleException(JfsRuntimeException e,
				ResourceInfo resourceInfo) throws JfsRuntimeException {

			removeIt(resourceInfo);
		}

		private void removeIt(ResourceInfo resourceInfo){
			String storageAreaName = resourceInfo.getStorageAreaName();
			String resourceName = resourceInfo.getResourceName();

			// Failures whose storage area maps to no known service are only logged, so their URLs
			// stay in the set.
			RRCConstants.Service sa = RRCConstants.Service.forStorageName(storageAreaName);
			if( sa != null ){

				// fronting URL
				String url = sa.getFrontingUrl();
				// Rebuilds the fronting URL as the service's fronting URL, a slash, then the
				// resource name. It must match the form kept in urls for the removal to take
				// effect.
				url = url + "/" + resourceName;
				urls.remove(url);
				logger.debug("Removing this version from history because it no longer exists in storage: " + url );
			}
			else
			{
				logger.error( "Got invalid storage area and resource names: " + storageAreaName + ", " + resourceName );
			}
		}
	}

	private List<String> getRequestedConceptUris(VvcRevisionsParams params) {
		String conceptUris = params.getConceptUri();
		// A missing concept list is reported as a bad request rather than treated as empty.
		if( conceptUris == null ){
			throw RRSException.newBadRequestException("Concept URIs must be supplied");}

		List<String> list = new ArrayList<String>();
		// Splits on commas without trimming. For example, "a,b" gives [a, b], and trailing empty
		// pieces are dropped by String.split. Duplicates stay in this list but collapse in the
		// HashSet built by the caller.
		for( String uri : conceptUris.split(",")){
			list.add(uri);
			logger.debug("getRequestedConceptUris adding concept to total concepts to process: " + uri);
		}

		return list;
	}

}
