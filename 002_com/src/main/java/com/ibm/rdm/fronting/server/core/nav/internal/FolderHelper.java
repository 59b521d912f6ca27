/*
 * Reads, creates, updates and moves folders held in a storage service, and resolves folder concept
 * URIs to version URIs through the configuration cache before folder reads in path walks and
 * updates. Creates and updates capture the contained-folder state of the affected parents before
 * writing. After the write they touch those parents and pass the new timestamps and earlier counts
 * to the static list of tree-change listeners. Each instance keeps a Guava cache of folders read
 * from storage, and getAllFolders reuses an entry only while its etag matches the etag returned by
 * the folder query. The lost-and-found lookup, root-folder checks and path walks all use
 * readFolder and the same parent-link walk.
 */
package com.ibm.rdm.fronting.server.core.nav.internal;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.hash.Hashing;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.cache.aggregate.AggregateCacheType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.FolderList;
import com.ibm.rdm.fronting.server.common.folder.FolderUtil;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.ContainedResourceParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.nav.IContainedResourcesService;
import com.ibm.rdm.fronting.server.core.nav.folder.FolderParams;
import com.ibm.rdm.fronting.server.core.nav.folder.IFolderService;
import com.ibm.rdm.fronting.server.core.nav.internal.cache.IFolderTreeChangeListener;
import com.ibm.rdm.fronting.server.core.nav.internal.cache.IFolderTreeChangeListener.FolderCreatedEvent;
import com.ibm.rdm.fronting.server.core.nav.internal.cache.IFolderTreeChangeListener.FolderDeletedEvent;
import com.ibm.rdm.fronting.server.core.nav.internal.cache.IFolderTreeChangeListener.FolderUpdatedEvent;
import com.ibm.rdm.fronting.server.core.nav.internal.cache.IFolderTreeChangeListener.OrphanFolderReparentedEvent;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.InternalServerErrorException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.eclipse.osgi.util.NLS;

/**
 * The folder cache belongs to each instance, while the listeners and loggers are static and shared
 * by every instance.
 */
public class FolderHelper implements IFolderHelper {

	/**
	 * Performance logger used for the debug messages written by the debug helpers at the end of
	 * the class.
	 */
	private static final Log logger = PerfLog.getPerfLogger(FolderHelper.class);

	/**
	 * Profiling logger that times configuration-cache version lookups and parent process-area
	 * lookups.
	 */
	private static final PerfLog.ProfilingLogger vvcprofiling = PerfLog.getPerfLogger("com.ibm.rdm.vvcprofiling");

	/**
	 * Localized text for an invalid root-folder operation; rootFolderError builds its bad-request
	 * exception from the same message key.
	 */
	public static final String ROOT_FOLDER_OPERATION_INVALID = ((ServerMessages) RRSNLS
			.getNLS(ServerMessages.class)).FolderServiceInternal_0;


	/**
	 * Listeners shared by all instances; the fire methods call them in the order they were added,
	 * and this class offers no way to remove one.
	 */
	private static List<IFolderTreeChangeListener> folderTreeChangeListeners = new ArrayList<IFolderTreeChangeListener>();
	
	/**
	 * Plain commons-logging logger that the lost-and-found code uses for its repair messages.
	 */
	public static final Log rmlogger = LogFactory.getLog(FolderHelper.class);

	/**
	 * Localized title of the lost-and-found folder; findLostAndFoundFolder matches folders by
	 * exact title equality with this value.
	 */
	private static final String LOST_AND_FOUND_FOLDER_NAME = ((CMRepairMessages)RRSNLS.getNLS(CMRepairMessages.class)).LostAndFoundFolderName;
	
	/**
	 * Localized description given to a newly created lost-and-found folder.
	 */
	private static final String LOST_AND_FOUND_FOLDER_DESC = ((CMRepairMessages)RRSNLS.getNLS(CMRepairMessages.class)).LostAndFoundFolderDescription;
	
	/**
	 * Prefix placed in front of every repair log line written through rmlogger.
	 */
	private static final String CMREPAIRTag = "[CM_REPAIR] ";
	
	/**
	 * Duplicates are not filtered, so a listener added twice receives each event twice.
	 */
	public static void addFolderCacheUpdateListener(IFolderTreeChangeListener listener) {
		folderTreeChangeListeners.add(listener);
	}
	
	/**
	 * Listeners run synchronously on the caller's thread; an exception from one stops the loop,
	 * and the remaining listeners are not called for that event.
	 */
	public static void fireFolderCreatedEvent(FolderCreatedEvent event) {
		for (IFolderTreeChangeListener listener : folderTreeChangeListeners) {
			listener.onFolderCreated(event);
		}
	}

	/**
	 * Same dispatch as the created event: listeners run in registration order, and the first
	 * exception ends the loop.
	 */
	public static void fireFolderDeletedEvent(FolderDeletedEvent event) {
		for (IFolderTreeChangeListener listener : folderTreeChangeListeners) {
			listener.onFolderDeleted(event);
		}
	}

	/**
	 * Called by updateFolder for an ordinary rename or move of a non-root folder.
	 */
	private static void fireFolderUpdatedEvent(FolderUpdatedEvent event) {
		for (IFolderTreeChangeListener listener : folderTreeChangeListeners) {
			listener.onFolderUpdated(event);
		}
	}

	/**
	 * Called by updateFolder only when the submitted parent marked the folder as orphaned and it
	 * was moved into the lost-and-found folder.
	 */
	private static void fireOrphanFolderReparentedEvent(OrphanFolderReparentedEvent event) {
		for (IFolderTreeChangeListener listener : folderTreeChangeListeners) {
			listener.onOrphanFolderReparented(event);
		}
	}
	
	// Folders read from storage, keyed by Folder URI
	private final LoadingCache<String,Folder> folderCache = CacheBuilder.newBuilder().build(getCacheLoader());	
	
	/**
	 * On a cache miss the loader reads the folder from storage through readFolder. The cache is
	 * built without size or time limits, so entries stay until getAllFolders invalidates them. If
	 * readFolder returns null, Guava's get throws an unchecked exception instead of caching the
	 * null.
	 */
	private CacheLoader<String,Folder> getCacheLoader(){
		
		return new CacheLoader<String,Folder>(){

			@Override
			public Folder load(String key) throws Exception {
				Folder f = readFolder(key);
				return f;
			}
		};
	}
			
	
	/**
	 * Create ContainedResources in target Folder.
	 * 
	 * @param parentFolder Create in this target Folder
	 * @param projectUrl Project in which Folder Create will take place
	 * @param configuration Configuration in which Folder Create will take place
	 * @param containedResources XML information about Resources to insert into target Folder
	 * @return List<IServiceExchange> Status of insert operation
	 */
	public List<IServiceExchange> createContainedResources(String parentFolder, String projectUrl, 
			                                               String configuration, ContainedResources containedResources) {

		// A null input returns null rather than an empty list, so callers must check for null
		// before using the result.
		if (containedResources == null) {
			// nothing to do, got back to caller
			return null;
		}

		// All bookmark updates are collected first and sent in a single bulk call below, rather
		// than being executed one at a time.
		List<IServiceRequest> actions = Lists.newArrayList();

		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[BEGIN POST CONTAINED RESOURCES] Folder [").append(parentFolder).append("]");
			logger.debug(logMsg.toString());
		}

		// Built once, so every bookmark in the batch gets the same owning context URL.
		ProjectContext projectContext = new ProjectContext(projectUrl);

		// Each contained resource becomes one bookmark UPDATE that files its resource URL under
		// parentFolder with public scope and RDF/XML content. Three resources produce three
		// requests in the same bulk call.
		for (ContainedResource resource : containedResources.getContainedResource()) {
			BookmarkParams bookmarkParams = new BookmarkParams();
			bookmarkParams.setPreauthorizedUser();
			bookmarkParams.setConfigurationUri(configuration);
			bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
			bookmarkParams.setProjectContext(projectContext.getOwningContextUrl());
			bookmarkParams.setParentFolder(parentFolder);
			bookmarkParams.setScope(Scope.PUBLIC);
			bookmarkParams.setResourceURL(resource.getResource());
			actions.add(IBookmarkService.UPDATE.create(bookmarkParams));

			if (logger.isDebugEnabled()) {
				StringBuilder logMsg = new StringBuilder();
				logMsg.append("[POST CONTAINED RESOURCES] - Adding Contained Resource [")
				      .append(resource.getResource()).append("] to Folder [").append(parentFolder).append("].");
				logger.debug(logMsg.toString());
			}
		}

		// The bulk call carries only the configuration and a preauthorized user. checkErrors runs
		// before the return, so the caller gets the responses only if that check completes without
		// throwing.
		List<IServiceExchange> bulkResponses = CoreServices.bulk(new CoreParams().setPreauthorizedUser()
				                                                                 .setConfigurationUri(configuration), actions);
		RRSException.checkErrors(bulkResponses);

		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[END POST CONTAINED RESOURCES] Folder [").append(parentFolder).append("]");
			logger.debug(logMsg.toString());
		}

		return bulkResponses;
	}

	/**
	 * Dispatcher method to check if the HttpRequest represents a 
	 * getFolder operation, as opposed to getContainedResources.
	 * 
	 * @param request
	 * @return boolean
	 */
	public boolean isFolderGet(HttpRequest request) {

		// Dispatch depends only on whether the query has a containedResources key. Its value is
		// ignored, so "?containedResources=false" still counts as a contained-resources request
		// and returns false.
		boolean dispatchFolderRequest = false;

		String requestURIString = RequestUtils.getRequestURI(request);
		// Parameters are parsed from the request URI string, so only query-string parameters are
		// considered here.
		Map<String,String> params = RequestUtils.buildQueryParamsMap(requestURIString);

		// Folder GET requests do not have the 'containedResources' query parameter
		boolean containedResources = false;
		if (params.containsKey("containedResources")) {
			containedResources = true;
		}

		dispatchFolderRequest = !containedResources;

		return dispatchFolderRequest;
	}

	/**
	 * Walks parent links upward from the given folder and returns the chain top-down, starting
	 * with the folder whose parent is under the project-areas URL. For a chain A (child of the
	 * project) > B > C, a start at C yields [A, B, C]. Each step resolves the folder to its
	 * version in the configuration, so the path reflects that configuration rather than the latest
	 * state.
	 */
	public List<Folder> getPath(String foldersUrl, String projectUrl, String configuration) {

		/* walk folders until we reach a folder whose parent is a project */
		Set<String> folderUris = Sets.newHashSet();
		List<Folder> newFolders = Lists.newArrayList();
		String processAreasUri = Config.getInstance().getJFSProjectAreasUrl();
		String relativeFolderUri = RMFolderService.getFolderID(foldersUrl);
		Folder folder = null;
		// Starts empty so that the first loop test passes for any non-empty folder ID. Later it
		// holds the ID just visited, so a folder whose parent resolves to its own ID ends the
		// walk.
		String previousParentUri = "";
		while (!relativeFolderUri.equals(previousParentUri)
				&& (folder == null || !folder.getParent().getResource()
						.startsWith(processAreasUri))) {

			// The front-side folder URL is rebuilt from the configured base URL, the folders
			// service name and the bare folder ID, and it serves as the concept URI for the
			// version lookup.
			String folderUrl = Config.getInstance().getRDMFrontSideURL() + "/"
					+ RRCConstants.Service.Folders.getName() + "/" + relativeFolderUri;

			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator
					.getInstance().getService(IConfigurationCacheService.class);
			QueryScopeParameters p = new QueryScopeParameters();
			p.setPreauthorizedUser();
			p.setConfigurationUri(configuration);
			p.setConceptUri(folderUrl);
			String folderVersionUrl = configurationCacheService
					.getVersion(p);

			folderVersionUrl = configurationCacheService
					.getVersion(p);

			// No version means the folder does not exist in this configuration, so the walk fails
			// with a gone error instead of reading a missing folder.
			if (folderVersionUrl == null) {
				throw RRSException.newGoneException();
			} else {
				folderUrl = folderVersionUrl;
			}
			folder = readFolder(folderUrl);

			// The check runs after the read, so a cycle in the parent links is reported when a
			// version URL comes up a second time, rather than looping forever.
			if (folderUris.contains(folderUrl)) {
				throw RRSException.newInternalServerErrorException();
			}

			folderUris.add(folderUrl);

			// Inserting at index 0 while walking upward makes the final list run from the top
			// folder down to the starting folder.
			newFolders.add(0, folder);
			
			previousParentUri = relativeFolderUri;
			// The next ID comes from the parent resource of the folder just read, and it is
			// compared with previousParentUri on the next loop test.
			relativeFolderUri = RMFolderService.getFolderID(folder.getParent()
					.getResource());
		}

		return newFolders;
	}

	
	/**
	 * Gets every folder URI and its current storage etag from the folder SPARQL query with
	 * auto-paging, then takes each folder from the cache. The cached copy is reused only when its
	 * etag equals the queried etag; otherwise it is evicted and read again from storage.
	 */
	public FolderList getAllFolders(String projectUrl, String configuration) {
		// get all Folders (all)
		Map<String, String[]> props = new HashMap<String, String[]>();
		props.put("size", new String[] { "-1" });

		RestParams rp = new RestParams();
		rp.setPreauthorizedUser();
		rp.setProjectContext(projectUrl);
		rp.setConfigurationUri(configuration);

		// The SPARQL text comes from the folders aggregate cache type, built from the project
		// context and configuration set on rp.
		String sparql = AggregateCacheType.FOLDERS_CACHE_TYPE.getSparqlQuery(rp);

		QueryResults queryResults = QueryServiceUtil.query(sparql, new String[]{"etag, RRS_graph"}, null, (RestParams)rp.init(new RestParams()), 
				                                           (QueryParams)rp.init(new QueryParams().setAutoPage(true)), props, false);

		// A null result list is treated as a failed query, and the query's reason becomes the
		// message of a bad-request exception.
		if( queryResults.getResults() == null ) {
			throw RRSException.newBadRequestException(queryResults.getReason());
		}							
		List<Result> results = queryResults.getResults();
		List<Folder> folders = Lists.newArrayList();
		for(Result result: results)
		{
			// the uri of the folder:
			Binding uriBinding = result.getBindingByName("resource");
			// get the etag from the query (candidate etag from storage)
			String eTag = result.getBindingByName("etag").getLiteral().getContent();

			// get the folder from the concept's folder cache
			try{
				// The first get may already load from storage on a miss; the etag comparison then
				// decides whether a second read is needed.
				Folder folder = folderCache.get(uriBinding.getUri());
				// is the entry in the cache the latest?
				if(!eTag.equals(folder.getEtag()))
				{
					// invalidate the cache and re-read the folder
					folderCache.invalidate(uriBinding.getUri());
					// Invalidating and then calling get forces the loader to read storage again,
					// so the entry now carries the storage etag.
					folder = folderCache.get(uriBinding.getUri());							
				}
				folders.add(folder);
			}catch(ExecutionException e){
				// Guava wraps the checked ExecutionException in a RuntimeException and throws it,
				// so one failed read aborts the whole listing.
				Throwables.propagate(e);
			}			
		}		
		return createFolderList(folders);
	}
	
	/**
	 * Sorting by the about URI makes the combined etag independent of the query's row order. For
	 * example, folders .../b with etag "2" and .../a with etag "1" sort to a, b and join as "1|2"
	 * before hashing. The list etag changes whenever a folder's etag changes or a folder is added
	 * or removed.
	 */
	private FolderList createFolderList(Collection<Folder> folders) {
		List<Folder> sorted = Ordering.natural().onResultOf(new Function<Folder, String>() {
			public String apply(Folder f) {
				return f.getAbout();
			}
		}).sortedCopy(folders);

		List<String> etags = Lists.transform(sorted, new Function<Folder, String>() {
					public String apply(Folder f) {
						return f.getEtag();
					}
				});

		// make one string by concatenating the folder tags + creating the Etag
		// object
		String combinedEtag = Joiner.on("|").join(etags);
		// The joined etags are hashed with 128-bit murmur3 over their UTF-8 bytes, giving a
		// fixed-length hex string whatever the number of folders.
		String eTag = Hashing.murmur3_128().hashString(combinedEtag, Charsets.UTF_8).toString();

		return new FolderList(sorted, eTag);
	}
	
	/**
	 * Asks the query service for the resource's "parent" value, turns it into a folder URI and
	 * reads that folder. It throws not-found when there is no parent or when the parent resolves
	 * to the resource itself. A null from readFolder is returned as is.
	 */
	public Folder readParentFolder(String resourceUrl, String configuration) {
		// Given a resourceUrl in a folder, find its parent
		QueryParams p = new QueryParams()
			.setPreauthorizedUser();
		p.setConfigurationUri(configuration);
		
		String parentFolder = QueryServiceUtil.describe(resourceUrl, p).getFirstResultValue("parent");
		if(parentFolder != null)
		{
			String uri = getFolderURI(parentFolder);
			// A parent equal to the resource itself would point back to the same folder, so it is
			// reported as not found rather than read.
			if(uri != null && uri.equals(resourceUrl)){
				throw RRSException.newNotFoundException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FoldersServiceInternal_1);
			}
			final Folder f = readFolder(uri);
			return f;
		}
		throw RRSException.newNotFoundException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FoldersServiceInternal_1);
	}
	
	/**
	 * Reads the folder at the given URL directly from storage, without the cache, and stamps it
	 * with the etag from the storage response. getAllFolders compares that etag with the queried
	 * one. A null deserialized folder is returned as null, with no etag set.
	 */
	public Folder readFolder(String folderUrl) {
		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		params.setURI(folderUrl);

		IServiceResponse response = IStorageService.RETRIEVE.create(params).execute();
		InputStream stream = (InputStream) response.getAdapter(InputStream.class);
		Folder folder = FolderUtil.deserializeFolder(stream);
		
		if(folder != null)
		{
			folder.setEtag(response.getEtag());
		}
		return folder;
	}
	
	/**
	 * Passes no preallocated URI, so the four-argument createFolder always issues a storage
	 * CREATE.
	 */
	public Folder createFolder(Folder folder, ProjectContext projectUrl, String configuration) {
		return createFolder(folder, projectUrl, configuration, null);
	}
	
	/**
	 * Creates a Folder, optionally using a Folder URI that is already allocated.
	 * 
	 * @param folder
	 * @param projectUrl
	 * @param configuration
	 * @param folderConceptUri
	 * @return
	 */
	public Folder createFolder(Folder folder, ProjectContext projectUrl, String configuration, String folderConceptUri) {
		/* Is it a root folder creation POST operation?
		   It is when folder.parent.resource value matches the containing project URI.
		   It is an error to attempt a second root Folder creation operation.
		   400 Exception
		 */
		
		boolean isCreateRoot = isRootFolderCreation(folder, projectUrl.getOwningContextUrl(), configuration);
		
		// need to check and correct the Folder process area (server-assigned OR admin-designated)
		if(folder.getProcessArea() == null || folder.getProcessArea().equals("")){
			// Only an empty or missing process area is replaced. The replacement is the parent's
			// process area, or the project URL when the parent cannot be read or has none.
			String temp = getParentProcessArea(folder.getParent(), projectUrl.getOwningContextUrl(), configuration);
			folder.setProcessArea(temp);
		}		

		ContainedResources containedResourcesBeforeCreate = null;
		// For a non-root folder the parent is resolved against the fronting resource URL plus a
		// trailing slash. A bare folder ID becomes a URL under the folder service, and an absolute
		// URL passes through unchanged. Storage CHECK is then run on that URL before anything is
		// written.
		if (!isCreateRoot) {
			// Check with storage that the target parent Folder exists.
			String parentUrl = folder.getParent().getResource();

			// calculate back-end URI
			parentUrl = URIUtil.parse(Service.Folders.getServiceURI().getRRSFrontingResourceUrl()+"/")
					.resolve(URIUtil.parse(parentUrl)).toString();
			
			// update folder contained resources.  Get contained resources before modification.
			// This will allow that compare of files and folders after creation.

			IStorageService.CHECK.create(new StorageParams().setProjectContext(projectUrl.getOwningContext())
					.setConceptUri(configuration).setURI(parentUrl)).execute();

			debugCreatingNewFolder(parentUrl);

			// Since the target parent exists we need the contained resources
			// from it to update the parent in case it becomes empty or not
			// empty.
			ContainedResourceParams params = new ContainedResourceParams();
			params.setPreauthorizedUser();
			params.setTargetURI(parentUrl);
			params.setConfigurationUri(configuration);
			try {
				IServiceRequest getCR = IContainedResourcesService.GET
						.create(params);
				IServiceResponse getResponse = getCR.execute();
				// The parent's contents are captured before the create so that listeners receiving
				// the created event can compare the old contents with the new folder.
				containedResourcesBeforeCreate = (ContainedResources) getResponse
						.getAdapter(ContainedResources.class);
			} catch (NotFoundException e) {
				// creation under a parent marked 404 is allowed
				containedResourcesBeforeCreate = new ContainedResources();
			} catch (GoneException e) {
				// creation under a parent marked 410 is allowed as well
				containedResourcesBeforeCreate = new ContainedResources();
			}
		}

		// Only a non-blank about URI supplies a storage name, namely its last path segment;
		// otherwise storage receives a null name.
		String name = null;
		if (folder.getAbout() != null && folder.getAbout().trim().length() > 0) {
			name = URIUtil.parse(folder.getAbout()).toLastSegment();
		}

		// The whole folder, including the process area filled in above, is serialized to RDF/XML
		// and sent as the request body.
		String f = FolderUtil.serializeFolder(folder);

		StorageParams params = new StorageParams();
		params.setName(name);
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setStream(StreamUtil.stringToUTFByteStream(f));
		params.setURI(Service.Folders.getServiceURI());
		params.setProjectContext(projectUrl.getOwningContextUrl());
		params.setConfigurationUri(configuration);
		// The change-set description is the localized create-folder text with the folder title
		// bound into it.
		params.setMappingChangeSetDescription(NLS.bind(
				((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ChangeSetTitle_Create_Folder, folder.getTitle()));
		// When components are enabled, the request also names the component that the configuration
		// cache maps the configuration to.
		if (((IConfig) Activator.getInstance().getService(IConfig.class)).isComponentsEnabled()) {
			String componentUri = ((IConfigurationCacheService) Activator.getInstance().getService(
					IConfigurationCacheService.class)).getComponent(configuration);
			params.setComponent(componentUri);
		}

		IServiceRequest request = null;
		
		// an already allocated Folder URI is stored by an update, otherwise a new Folder is created
		if(folderConceptUri != null)
		{
			// A preallocated concept URI is mapped to its storage URL and written with UPDATE, so
			// the folder keeps that URI instead of getting a new one from CREATE.
			params.setURI(RMFolderService.getStorageUrl(folderConceptUri));
			
			request = IStorageService.UPDATE.create(params);
		}
		else
		{
			request = IStorageService.CREATE.create(params);			
		}

		IServiceResponse response = null;
		try {
			response = request.execute();
		} catch (InternalServerErrorException e) {
			// A server error from storage is reported to the caller as a bad request with the same
			// message.
			throw RRSException.newBadRequestException(e.getMessage());
		}

		// The submitted object is updated in place with the server-assigned URI, last-modified
		// time and etag; callers such as getLostAndFoundFolderUrl read these values afterwards.
		folder.setAbout(response.getServerPathURI());
		folder.setLastModifed(response.getLastModifiedTime());
		folder.setEtag(response.getEtag());

		debugFolderCreated(folder, "");

		// A root folder has a project as its parent, so there is no parent folder to touch and no
		// listeners are notified.
		if (!isCreateRoot) {

			// Touch parent Folder and Invalidate parent Folder in cache
			String parentFolderUrl = RMFolderService.getRMFolderUrl(folder.getParent().getResource());

			debugInvalidateTargetParentFolder(parentFolderUrl);

			// touch current parent to indicate a change
			try {
				// The touch returns the parent's new last-modified time, which listeners get
				// through the event as the parent folder timestamp.
				String parentFolderTimestamp = touchFolder(parentFolderUrl);
				FolderCreatedEvent event = new FolderCreatedEvent();
				event.setConfiguration(configuration);

				// update folder contained resources.
				// Added pre-update contained resources to event to allow that to compare of files and folders.
				event.setContainedResourcesBeforeCreate(containedResourcesBeforeCreate);
				
				// keep the created Folder - required to work out what needs to
				// change.
				event.setFolder(folder);
				event.setParentFolderTimestamp(parentFolderTimestamp);
				fireFolderCreatedEvent(event);
			} catch (Exception e) {
				// Any exception from the touch or from a listener is printed and not rethrown, so
				// the created folder is still returned to the caller.
				e.printStackTrace();
			}
		}
		return folder;
	}
	
	/**
	 * Returns true only when the parent resource equals the project URL and no root folder can be
	 * read yet. It returns false for an ordinary parent folder and throws a bad-request exception
	 * when the parent or its resource is missing or a root already exists. For example, a second
	 * root request for the same project fails because getRootFolder finds the first.
	 */
	public boolean isRootFolderCreation(Folder folder, String projectUrl, String configuration) {
		boolean createRoot = false;
		if (folder.getParent() != null && folder.getParent().getResource() != null) {
			if (projectUrl.equals(folder.getParent().getResource())) {
				Folder rootFolderUrl = getRootFolder(projectUrl, configuration);
				if(rootFolderUrl != null)
				{
					throw rootFolderError();
				}
				createRoot = true;
			}
		} else {
			throw rootFolderError();
		}
		return createRoot;
	}
	
	public void updateFolder(String folderUrl, Folder submittedFolder,
			                 ProjectContext projectContext,
							 String configuration) {
		// Any parent containing "ORPHANED" is redirected to the lost-and-found folder, which is
		// created if absent, and the move is flagged so the cycle check and the old-parent
		// bookkeeping below are skipped.
		String newParentForSubmittedFolder = submittedFolder.getParent().getResource();
		boolean reparentingOrphan = false;
		if (newParentForSubmittedFolder.contains("ORPHANED")) {
			newParentForSubmittedFolder = getLostAndFoundFolderUrl(projectContext, configuration);
			reparentingOrphan = true;
		}

		String projectUrl = projectContext.getOwningContextUrl();
		
		boolean updateRoot = false;
		
		Folder rootFolder = null;
		
		// A parent equal to the project URL means the root is being updated. This is allowed only
		// when the URL is the root's own about URI and the title and description are unchanged.
		if(newParentForSubmittedFolder.equals(projectUrl))
		{
			rootFolder = getRootFolder(projectUrl,configuration);
			
			if(!rootFolder.getAbout().equals(folderUrl) ||
			   !rootFolder.getDescription().equals(submittedFolder.getDescription()) ||
			   !rootFolder.getTitle().equals(submittedFolder.getTitle()) )
			
			{
				throw rootFolderError();
			}
			
			updateRoot = true;
		}

		// read the folder from storage
		Folder currentFolderFromStorage;
		if(updateRoot)
		{
			currentFolderFromStorage = rootFolder;
		}
		else
		{
			String folderVersion = getVersion(configuration, folderUrl);

			// A non-root folder is read at its version in the configuration; a null read is taken
			// as a deleted folder, and the method returns without writing or firing events.
			currentFolderFromStorage = readFolder(folderVersion);

			if (currentFolderFromStorage == null) {
				// folder has been deleted ok got to caller
				return;
			}
		}
		// if no process area was submitted, keep the one currently stored
		// for the folder.
		if (submittedFolder.getProcessArea() == null
				|| submittedFolder.getProcessArea().equals("")) {
			// Copying the stored process area keeps an omitted value from clearing it, and it also
			// keeps the equivalence check below from seeing a spurious change.
			submittedFolder.setProcessArea(currentFolderFromStorage.getProcessArea());
		}

		if (!updateRoot) {
			// Non-root folders store their parent as a bare folder ID, so the serialized form gets
			// the ID rather than the full URL.
			submittedFolder.getParent().setResource(RMFolderService.getFolderID(newParentForSubmittedFolder));
		}
		debugUpdatingFolder(submittedFolder);

		String currentParentFromStorage = currentFolderFromStorage.getParent().getResource();

		// Both parents are normalized to folder URLs before they are compared, so an ID and a full
		// URL for the same folder count as the same parent.
		currentParentFromStorage = getFolderURI(currentParentFromStorage);
		newParentForSubmittedFolder = getFolderURI(newParentForSubmittedFolder);

		// if it's unchanged do nothing.
		if (submittedFolder.isEquivalent(currentFolderFromStorage)) {
			debugNoUpdateRequired(submittedFolder);
			return;
		}

		// if the original and the new parents aren't the same then this is a
		// reorg, do not allow self references in the new proposed hierarchy.
		// Skip if we are moving an orphan off the root since it is ok to move
		// it's parent.
		if (!currentParentFromStorage.equals(newParentForSubmittedFolder)
				&& !reparentingOrphan) {
			// The cycle walk runs only for a real move. It starts at the new parent and walks
			// upward, failing if it reaches the moved folder.
			checkReparentNoCircularReference_VVC(folderUrl, newParentForSubmittedFolder, projectUrl, configuration);
		}

		// update folder contained resources.
		// Get the contained resource counts so that can later update the
		// partial Folder content cache, first check if parent exists.
		int currentParentCRBeforeUpdate = 0;
		// Counts are read with a HEAD request before the write. An orphan has no real old parent,
		// so its count stays 0 and only the new parent is counted.
		if (!reparentingOrphan) {
			debugGetOriginalParentContainedResources(currentParentFromStorage);
			currentParentCRBeforeUpdate = getContainedFolderCountFor(currentParentFromStorage, null, configuration);
		}
		debugGetNewParentContainedResources(newParentForSubmittedFolder);
		int newParentCRBeforeUpdate = getContainedFolderCountFor(newParentForSubmittedFolder, null, configuration);

		// Serialized after the parent was rewritten to an ID, so the stored parent link is the ID
		// form.
		String content = FolderUtil.serializeFolder(submittedFolder, false);
		String contentType = "application/rdf+xml";

		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		params.setContentType(contentType);
		params.setURI(Service.Folders.getServiceURI());
		params.setStream(StreamUtil.stringToUTFByteStream(content));
		params.setProjectContext(projectUrl);
		params.setConfigurationUri(configuration);
		params.setConceptUri(folderUrl);

		// A parent change gets the move change-set title; a same-parent edit or an orphan move
		// gets the rename title.
		if (!currentParentFromStorage.equals(newParentForSubmittedFolder)
				&& !reparentingOrphan) {
			params.setMappingChangeSetDescription(NLS.bind(
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ChangeSetTitle_Move_Folder,
					submittedFolder.getTitle()));
		} else {
			params.setMappingChangeSetDescription(NLS.bind(
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ChangeSetTitle_Rename_Folder,
					submittedFolder.getTitle()));
		}
		// When StorageParams asks for a new version, the content is created against the folder
		// service with the concept URI set. Otherwise the current version's storage URL is updated
		// in place.
		if (params.shouldCreateNewVersion()) {
			params.setURI(Service.Folders.getServiceURI());
			IStorageService.CREATE.create(params).execute();
		} else {
			// The version is looked up again here rather than reusing the earlier read, so the
			// UPDATE targets the version the configuration maps to at this point.
			String folderVersion = getVersion(configuration, folderUrl);

			params.setURI(RMFolderService.getStorageUrl(folderVersion));
			IStorageService.UPDATE.create(params).execute();
		}

		// A root update changes no parent folder, so it ends without touching folders or notifying
		// listeners.
		if (!updateRoot) {

			// a Folder re-parent is a Touch on both the old parent and the new parent

			if (reparentingOrphan) {

				OrphanFolderReparentedEvent event = new OrphanFolderReparentedEvent();
				event.setFolder(submittedFolder);
				event.setConfiguration(configuration);
				event.setNewParentForSubmittedFolder(newParentForSubmittedFolder);
				event.setNewParentCRBeforeUpdate(newParentCRBeforeUpdate);

				// TOUCH the new parent
				String updatednewParentTimestamp = touchFolder(newParentForSubmittedFolder);

				debugTouchFolder(newParentForSubmittedFolder, "new", updatednewParentTimestamp);

				// send out lastModified xsd:long time values for each Folder
				event.setParentFolderTimestamp(updatednewParentTimestamp);

				fireOrphanFolderReparentedEvent(event);
			} else {
				FolderUpdatedEvent event = new FolderUpdatedEvent();
				event.setFolder(submittedFolder);
				event.setConfiguration(configuration);
				event.setCurrentParentFromStorage(currentParentFromStorage);
				event.setCurrentParentCRBeforeUpdate(currentParentCRBeforeUpdate);
				event.setNewParentForSubmittedFolder(newParentForSubmittedFolder);
				event.setNewParentCRBeforeUpdate(newParentCRBeforeUpdate);

				// TOUCH the original parent
				String updatedCurrParentTimestamp = touchFolder(currentParentFromStorage);
				event.setCurrentParentFolderTimestamp(updatedCurrParentTimestamp);

				debugTouchFolder(currentParentFromStorage, "original", updatedCurrParentTimestamp);

				// The new parent is touched and its timestamp stored only for a real move; for a
				// rename the event's parent folder timestamp stays unset.
				if (!newParentForSubmittedFolder.equals(currentParentFromStorage)) {

					// TOUCH the new parent
					String updatednewParentTimestamp = touchFolder(newParentForSubmittedFolder);

					debugTouchFolder(newParentForSubmittedFolder, "new", updatednewParentTimestamp);

					// send out lastModified xsd:long time values for each Folder
					event.setParentFolderTimestamp(updatednewParentTimestamp);

				}

				fireFolderUpdatedEvent(event);
			}
		}
	}

	
	
	/**
	 * Resolves a relative URL against the folder service's fronting URL plus a slash, so "abc"
	 * becomes that service URL followed by "/abc", while an absolute URL resolves to itself. A
	 * null input returns null so callers can test for a missing value.
	 */
	private String makeAbsoluteUrl(String origUrl) {
		if (origUrl == null) {
			return null;
		}
		String folderServiceUrl = Service.Folders.getServiceURI().getFrontingServiceUrl() + "/";
		URIUtil.ParsedURI absolute = URIUtil.parse(folderServiceUrl).resolve(URIUtil.parse(origUrl));
		return absolute.toString();
	}

	/**
	 * Sends a folder-service TOUCH and returns the touched folder's new last-modified time; create
	 * and update put that value into their events.
	 */
	public String touchFolder(String folderUrlToTouch) {

		FolderParams folderParams = new FolderParams().setFolderUrl(folderUrlToTouch);
		folderParams.setPreauthorizedUser();

		String timestamp = IFolderService.TOUCH.create(folderParams).execute()
				.getLastModifiedTime();

		return timestamp;
	}

	/**
	 * Gets the parent's contained-folder count from a HEAD request, whose response adapts to an
	 * Integer. The timestamp is optional, and every call in this class passes null.
	 */
	private int getContainedFolderCountFor(String folderUrl, String timestamp, String localConfig) {
		ContainedResourceParams params = new ContainedResourceParams();
		params.setPreauthorizedUser();
		params.setTargetURI(folderUrl);
		params.setConfigurationUri(localConfig);
		if (timestamp != null) {
			params.setFolderLastModifiedXsd(timestamp);
		}

		IServiceRequest getCR = IContainedResourcesService.HEAD.create(params);
		IServiceResponse getResponse = getCR.execute();

		int containedFolderCount = ((Integer) getResponse.getAdapter(Integer.class)).intValue();

		return containedFolderCount;
	}
	
	/**
	 * Rejects a move that would place a folder under itself or one of its descendants, comparing
	 * version URLs in the configuration. The walk starts at the new parent. For A > B > C, moving
	 * A under C visits C, then B, then A, and fails on A. Moving A under A fails at the first
	 * step.
	 */
	private void checkReparentNoCircularReference_VVC(String startingFolderUrl,
			String newParentUrl, String resourceContext, String configuration) {
		startingFolderUrl = getVersion(configuration, startingFolderUrl);
		
		String relativeFolderUri = RMFolderService.getFolderID(newParentUrl);
		
		// The new parent is rebuilt as a front-side folder URL so that it can be used as the
		// concept URI for the version lookup.
		String folderUrl = Config.getInstance().getRDMFrontSideURL() + "/"
		+ RRCConstants.Service.Folders.getName() + "/" + relativeFolderUri;
		newParentUrl = folderUrl;
		
		newParentUrl = getVersion(configuration, newParentUrl);
		
		String processAreasUri = Config.getInstance().getJFSProjectAreasUrl();
		relativeFolderUri = RMFolderService.getFolderID(newParentUrl);

		String previousParentUri = "";
		Folder folder = null;

		// The loop ends when the folder ID stops changing or when the folder just read has its
		// parent under the project-areas URL.
		while (!relativeFolderUri.equals(previousParentUri)
						&& (folder == null || !folder.getParent().getResource()
								.startsWith(processAreasUri))) {

			String currentFolderUrl = Config.getInstance().getRDMFrontSideURL() + "/"
					+ RRCConstants.Service.Folders.getName() + "/" + relativeFolderUri;

			folder = readFolder(currentFolderUrl);

			// Both sides are compared as URLs built from version IDs, so a match means the moved
			// folder appears among the new parent's ancestors.
			if (currentFolderUrl.equals(startingFolderUrl)) {
				throw RRSException.newBadRequestParametersException();
			}
			previousParentUri = relativeFolderUri;
			relativeFolderUri = RMFolderService.getFolderID(folder.getParent()
					.getResource());

			// Each parent ID is turned back into a front-side URL, resolved to its version and
			// reduced to an ID again, so the next step reads the version the configuration
			// selects.
			relativeFolderUri = Config.getInstance().getRDMFrontSideURL() + "/"
					+ RRCConstants.Service.Folders.getName() + "/" + relativeFolderUri;
			
			relativeFolderUri = getVersion(configuration, relativeFolderUri);
			relativeFolderUri = RMFolderService.getFolderID(relativeFolderUri);
			
		}
	
	}

	/**
	 * Asks the configuration cache for the version URI of a concept in the given configuration and
	 * records the time taken under the profiling logger. The result can be null; getPath treats a
	 * null as a gone folder.
	 */
	private String getVersion(String configuration, String conceptUri) {
		PerfLog perf = PerfLog.getInstanceWithProfiling(vvcprofiling,
				"FolderHelper.getVersion");
		
		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator
				.getInstance().getService(IConfigurationCacheService.class);
		QueryScopeParameters qp = new QueryScopeParameters();
		qp.setPreauthorizedUser();
		qp.setConfigurationUri(configuration);
		qp.setConceptUri(conceptUri);
		String uri = configurationCacheService
				.getVersion(qp);

		perf.endTiming(uri);
		
		return uri;
	}
	
	/**
	 * Same upward walk as the versioned check, but it reads each parent by its front-side URL
	 * without a version lookup. A match against startingFolderUrl throws a bad-parameters
	 * exception.
	 */
	private void checkReparentNoCircularReference(String startingFolderUrl,
			String newParentUrl, String resourceContext) {
		String processAreasUri = Config.getInstance().getJFSProjectAreasUrl();

		String relativeFolderUri = RMFolderService.getFolderID(newParentUrl);

		String currentFolderUrl;
		String previousParentUri = "";
		Folder folder = null;

		while (!relativeFolderUri.equals(previousParentUri)
						&& (folder == null || !folder.getParent().getResource()
								.startsWith(processAreasUri))) {

			currentFolderUrl = Config.getInstance().getRDMFrontSideURL() + "/"
					+ RRCConstants.Service.Folders.getName() + "/" + relativeFolderUri;

			folder = readFolder(currentFolderUrl);

			if (currentFolderUrl.equals(startingFolderUrl)) {
				throw RRSException.newBadRequestParametersException();
			}

			previousParentUri = relativeFolderUri;
			relativeFolderUri = RMFolderService.getFolderID(folder.getParent()
					.getResource());
		}
	}
	
	/**
	 * Maps a front-side folder URL to its back-end storage URL and deserializes what storage
	 * returns. Unlike readFolder, it does not copy the response etag onto the folder.
	 */
	public Folder doGetFolder(String folderUrl) {
		// get back-end URI from front-side URI
		String storageUrl = RMFolderService.getStorageUrl(folderUrl);
		
		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		params.setURI(storageUrl);

		InputStream stream = (InputStream) IStorageService.RETRIEVE.create(params).execute()
				.getAdapter(InputStream.class);

		Folder folder = FolderUtil.deserializeFolder(stream);

		return folder;
	}

	/**
	 * Normalizes either a folder ID or a URL to the folder URL form that the folder service uses.
	 */
	public String getFolderURI(String requestURI) {
		return RMFolderService.getRMFolderUrl(requestURI);
	}

	/*
	 * Creates the root folder for the given project.
	 */
	public Folder createRootFolder(String projectUrl, String componentUrl, String configuration) {

		// Determine if we are calculating the projectUrl or componentUrl
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		// With components enabled the root folder is derived from the component URL, otherwise
		// from the project URL; the folder's parent and process area still use the project URL.
		String uriToDeriveRootFolder = config.isComponentsEnabled() ? componentUrl : projectUrl;
		Folder rootFolder = getRootFolder(uriToDeriveRootFolder, configuration);

		Folder folder = new Folder();
		Parent parent = new Parent();
		parent.setResource(projectUrl);
		folder.setDescription("root");
		folder.setParent(parent);
		folder.setTitle("root");
		folder.setProcessArea(projectUrl);
		ProjectContext projectContext = new ProjectContext(projectUrl);
		// An existing root is rewritten through updateFolder, which accepts it only when the title
		// and description match "root". Otherwise a new root is created whose about URI ends with
		// the ID of the derived URI, which createFolder then uses as the storage name.
		if (rootFolder != null) {
			updateFolder(rootFolder.getAbout(), folder, projectContext, configuration);
		} else {

			// diferentiate folder
			String name = RMFolderService.getFolderID(uriToDeriveRootFolder);
			String uri = RRCConstants.Service.Folders.getServiceURI().getRRSFrontingResourceUrl() + "/" + name;
			folder.setAbout(uri);

			createFolder(folder, projectContext, configuration);

		}
		return folder;
	}

	/**
	 * When components are enabled and a configuration is given, the passed URL is replaced with
	 * the component that the configuration maps to, and a warning is logged on mismatch. The root
	 * is then read at the folder URL derived from that URI.
	 */
	public Folder getRootFolder(String componentUrl, String configuration) {

		// the root Folder is derived from the Component URI; when components are enabled
		// use the component computed from the configuration
		if (((IConfig) Activator.getInstance().getService(IConfig.class)).isComponentsEnabled()) {
			if (configuration == null) {
				logger.warn("getRootFolder: configuration parameter was null. Can't check that given ComponentUri is valid.");
			} else {
				String componentFromConfig = ((IConfigurationCacheService) Activator.getInstance().getService(
						IConfigurationCacheService.class)).getComponent(configuration);

				if (componentUrl.equals(componentFromConfig) == false) {
					String err = String.format(
							"getRootFolder: The submitted componentUri <%s> did not match the computed component URI <%s> (is a project URI being passed?). Computed component will be used.",
							componentUrl, componentFromConfig);
					logger.warn(err);
				}

				// override passed base URL with real workspace-component URI
				componentUrl = componentFromConfig;
			}
		}

		String frontSideUrl = getFolderURI(componentUrl);

		// a failing read means there is no root Folder
		Folder rootFolder;
		// Any exception from the read is taken to mean there is no root folder, and null is
		// returned; callers such as isRootFolderCreation rely on that null.
		try {
			rootFolder = readFolder(frontSideUrl);
		} catch (Exception e) {
			rootFolder = null;
		}

		return rootFolder;
	}
	
	/**
	 * Returns the lost-and-found folder URL, creating the folder under the project's root folder
	 * when no folder has the localized title. After a create it waits for indexing up to the new
	 * folder's last-modified time, so that later folder queries include it. A null or empty result
	 * is logged but still returned.
	 */
	public String getLostAndFoundFolderUrl(ProjectContext projectContext, String configuration) {

		String lostAndFoundFolderUrl = findLostAndFoundFolder(projectContext, configuration);
		if(lostAndFoundFolderUrl == null) {
			// The project URL is mapped to a storage URL and then to a folder URL, which is the
			// root folder this code uses as the parent.
			String rootUrl = RMFolderService.getStorageUrl(projectContext.getOwningContextUrl());
	
			String frontSideUrl = getFolderURI(rootUrl);
	
			Parent rootParent = new Parent();
			rootParent.setResource(frontSideUrl);
	
			Folder lostAndFoundFolder = new Folder();
	
			lostAndFoundFolder.setParent(rootParent);
			lostAndFoundFolder.setTitle(LOST_AND_FOUND_FOLDER_NAME);
			lostAndFoundFolder.setDescription(LOST_AND_FOUND_FOLDER_DESC);
	
			createFolder(lostAndFoundFolder, projectContext, configuration);
			
			lostAndFoundFolderUrl = lostAndFoundFolder.getAbout();
			String timeStamp = lostAndFoundFolder.getLastModifed();
			IIndexingHelper indexingHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
			// Waiting on the creation timestamp lets a later findLostAndFoundFolder, which goes
			// through the folder query, see the new folder instead of creating a second one.
			indexingHelper.waitForIndexing(timeStamp);
			
			rmlogger.info(CMREPAIRTag + ((CMRepairMessages) RRSNLS.getNLS(CMRepairMessages.class)).CreatingLostAndFoundFolder);
		}
		if(lostAndFoundFolderUrl == null || lostAndFoundFolderUrl.isEmpty()) {
			rmlogger.info(CMREPAIRTag + ((CMRepairMessages) RRSNLS.getNLS(CMRepairMessages.class)).ErrorCreatingLostAndFoundFolder);
		}
		
		return lostAndFoundFolderUrl;
	}

	/**
	 * Scans every folder in the project, sorted by about URI, and returns the first whose title
	 * equals the lost-and-found name. When the configuration maps a folder to a different version
	 * URI, that version is read and its title checked instead of the listed copy.
	 */
	private String findLostAndFoundFolder(ProjectContext projectContext, String configuration) {
		String url = null;
		FolderList list = getAllFolders(projectContext.getOwningContextUrl(), configuration);
		Iterator<Folder> iterator = list.getFolders().iterator();
		while(iterator.hasNext()) {
			Folder f = iterator.next();
			String versionUrl = getVersion(configuration,  f.getAbout());
			if(versionUrl != null && !versionUrl.equals(f.getAbout())){
				Folder versionFolder = doGetFolder(versionUrl);
				if(versionFolder.getTitle().equals(LOST_AND_FOUND_FOLDER_NAME)){
					url = versionFolder.getAbout();
					break;
				}
			} else {
				if(f.getTitle().equals(LOST_AND_FOUND_FOLDER_NAME)) {
					url = f.getAbout();
					break;
				}
			}
		}
		return url;
	}
	
	/**
	 * Gets the contained resources of a Folder, empty if the Folder is not found or gone.
	 */
	public ContainedResources getContainedResources(String folderUrl, String configurationUrl) {

		// Not-found and gone are both turned into an empty ContainedResources, so callers get an
		// empty object rather than an exception in those two cases.
		ContainedResources containedResources = null;
		ContainedResourceParams params = new ContainedResourceParams();
		params.setPreauthorizedUser();
		params.setTargetURI(folderUrl);
		params.setConfigurationUri(configurationUrl);

		try {
			IServiceRequest getCR = IContainedResourcesService.GET.create(params);
			IServiceResponse getResponse = getCR.execute();
			containedResources = (ContainedResources) getResponse.getAdapter(ContainedResources.class);
		} catch (NotFoundException e) {
			containedResources = new ContainedResources();
		} catch (GoneException e) {
			containedResources = new ContainedResources();
		}

		return containedResources;
	}

	/**
	 * Validate root Folder.
	 * 
	 * Checks for Folder instance and relationship to current project.
	 * Returns false if null, unreadable or not valid.
	 * 
	 * @param rootFolder
	 * @param projectUrl
	 * @return boolean
	 */
	public boolean isRootFolderValid(String rootFolder, String projectUrl) {

		boolean isValid = false;

		if (rootFolder == null) {
			return isValid;
		}	
		
		if (projectUrl == null) {
			return isValid;
		}

		try {			
			Folder folder = readFolder(rootFolder);

			if (folder != null) {
				// makeAbsoluteUrl returns null for a missing process area, and the null check
				// below then leaves the folder invalid.
				String processAreaUrl = makeAbsoluteUrl(folder.getProcessArea());
				if (folder.getParent() != null && processAreaUrl != null) {
					String parentFolderUrl = folder.getParent().getResource();
					parentFolderUrl = makeAbsoluteUrl(parentFolderUrl);
					if (projectUrl.equals(parentFolderUrl) && 
							parentFolderUrl.startsWith("http") && processAreaUrl.startsWith("http")) {
						isValid = true;
					}
				} 
			}
		} catch (Exception e) {
			isValid = false;
		}			

		return isValid;
	}

	/**
	 * The exception is returned, not thrown, so callers write "throw rootFolderError()" at the
	 * point of failure.
	 */
	public RuntimeException rootFolderError() {
		return RRSException.newBadRequestException(((ServerMessages) RRSNLS
				.getNLS(ServerMessages.class)).FolderServiceInternal_0);
	}

	/**
	 * Always throws a bad-request exception with the invalid-content message and never returns
	 * normally, despite the void return type.
	 */
	public static void setInvalidContentFolderError() {
		throw RRSException.newBadRequestException(((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Requirement_Content_Is_Not_Valid);
	}	
	
	/**
	 * If for some reason the Folder process area is not specified in a request.
	 * Step 1) Try to get the process area from the parent. <p>
	 * Step 2) If the parent can't be read or if there is no process area on the 
	 * parent assign it the projectUrl. <p>
	 *	
	 * @param parent
	 * @param projectUrl
	 * @return process area as set above.
	 */
	public String getParentProcessArea(final Parent parent, final String projectUrl, final String configuration) {
		// Timing is ended on both the normal and the exception path, so every call produces a
		// profiling entry.
		final PerfLog perf = PerfLog.getInstanceWithProfiling(vvcprofiling, "getParentProcessArea"); //$NON-NLS-1$
		String processArea;
		try {
			// The parent may be an ID or a URL; it is normalized and resolved to its version in
			// the configuration before the read.
			final String folderUrl = getFolderURI(parent.getResource());

			String version = getVersion(configuration, folderUrl);
			Folder parentFolder = readFolder(version);
			if (parentFolder == null) {
				logger.warn("Error getting parent process area, using project area."); //$NON-NLS-1$
				processArea = projectUrl;
			}
			else {
				processArea = parentFolder.getProcessArea();
				// An empty process area on the parent is treated like a missing one and also falls
				// back to the project URL.
				if((processArea == null) || processArea.isEmpty()) {
					processArea = projectUrl;
				}
			}
			perf.endTiming(processArea);
		} catch (final Exception e) {
			perf.endTiming(e);
			logger.warn("Error getting parent process area, using project area."); //$NON-NLS-1$
			processArea = projectUrl;
		}
		return processArea;
	}	
	
	/**
	 * Each debug helper builds its message only when debug logging is enabled, so no string work
	 * is done otherwise.
	 */
	public void debugInvalidateTargetParentFolder(String parentFolderUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[POST] Invalidating Folder Tree Cache for parent Folder [").append(parentFolderUrl).append("]");
			logger.debug(logMsg.toString());
		}		
	}
	
	/**
	 * Writes a fixed debug message saying the parent's child-folder count went to 1 and that the
	 * grandparent should be invalidated.
	 */
	public void debugGrandparentShouldBeInvalidated(String parentFolderUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[POST] Child Folder count incremented to 1 for parent Folder [").append(parentFolderUrl).append("]. Grandparent should also be invalidated.");
			logger.debug(logMsg.toString());
		}		
	}
	
	/**
	 * A null parent is logged as the text "null" rather than causing an exception.
	 */
	private void debugFolderCreated(Folder folder, String frontSideUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			String parent = (folder.getParent() != null) ? folder.getParent().getResource() : "null";
			logMsg.append("[POST] Folder [").append(frontSideUrl).append("] was created with parent [")
			      .append(parent).append("]");
			logger.debug(logMsg.toString());
		}	
	}
	
	private void debugCreatingNewFolder(String parentUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[POST] Creating new Folder with target parent Folder = [").append(parentUrl).append("].");
			logger.debug(logMsg.toString());
		}				
	}
	
	private void debugGetNewParentContainedResources(String newParentForSubmittedFolder) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Retrieve Contained Resources for new parent Folder [").append(newParentForSubmittedFolder).append("].");
			logger.debug(logMsg.toString());
		}		
	}
	
	private void debugGetOriginalParentContainedResources(String currentParentFromStorage) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Retrieve Contained Resources for original Folder parent [").append(currentParentFromStorage).append("].");
			logger.debug(logMsg.toString());
		}			
	}
	
	private void debugNoUpdateRequired(Folder submittedFolder) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] State has not changed for Folder [").append(submittedFolder.getAbout()).append("]. No update to storage is required.");
			logger.debug(logMsg.toString());
		}					
	}
	
	private void debugUpdatingFolder(Folder submittedFolder) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Updating Folder [").append(submittedFolder.getAbout()).append("].");
			logger.debug(logMsg.toString());
		}					
	}
	
	/**
	 * folderDesc is "original" or "new" in updateFolder, so the log shows which parent was touched
	 * and its new last-modified time.
	 */
	public void debugTouchFolder(String currentParentFromStorage, String folderDesc, String updatedCurrParentTimestamp) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Touched ").append(folderDesc).append(" Parent Folder [").append(currentParentFromStorage)
			      .append("], new LastModified = [").append(updatedCurrParentTimestamp).append("].");
			logger.debug(logMsg.toString());
		}					
	}
	
	/**
	 * parentFolderDesc is inserted into the message so the log names which parent's tree-cache
	 * entry is being invalidated.
	 */
	public void debugInvalidateFolder(String currentParentFromStorage, String parentFolderDesc) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Invalidating Folder Tree Cache for ").append(parentFolderDesc).append(" parent Folder [")
			      .append(currentParentFromStorage).append("]");
			logger.debug(logMsg.toString());
		}							
	}
}
