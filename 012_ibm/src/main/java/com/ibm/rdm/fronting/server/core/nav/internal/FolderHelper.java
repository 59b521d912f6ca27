/*
 * Reads, creates, updates and lists folder documents kept in the storage service, and links
 * resources into folders in bulk. Reads go through readFolder, which deserializes a stored
 * document and stamps it with the response etag. A loading cache keyed by folder URL uses
 * readFolder, and the listing methods build an etag-hashed FolderList from cached folders. Create
 * and update write to storage, touch the affected parent folders for fresh timestamps, then notify
 * listeners held in a static list shared by every instance. Root-folder rules (at most one root
 * per project context, parented by the project URL) are enforced by throwing a bad-request
 * exception through setRootFolderError.
 */
package com.ibm.rdm.fronting.server.core.nav.internal;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.hash.Hashing;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.IServerHelper;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.cache.aggregate.AggregateCacheType;
import com.ibm.rdm.fronting.server.cache.aggregate.IAggregateCacheEntry;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.FolderList;
import com.ibm.rdm.fronting.server.common.folder.FolderUtil;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.ContainedResourceParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.nav.IContainedResourcesService;
import com.ibm.rdm.fronting.server.core.nav.folder.FolderParams;
import com.ibm.rdm.fronting.server.core.nav.folder.IFolderService;
import com.ibm.rdm.fronting.server.core.nav.internal.cache.IFolderTreeChangeListener;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.tags.internal.TagServiceUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.RelativeUriHelper;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.eclipse.osgi.util.NLS;

/**
 * Each instance owns its own folder cache, while the change listeners and the logger are
 * class-wide and shared by all instances.
 */
public class FolderHelper implements IFolderHelper {

	static Log logger = LogFactory.getLog(FolderHelper.class);
	/**
	 * Looked up once when the class loads; it is the same localized message that
	 * setRootFolderError puts in its bad-request exception.
	 */
	public static final String ROOT_FOLDER_OPERATION_INVALID =  ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FolderServiceInternal_0;
	
	/**
	 * A plain list shared by every instance; listeners are notified in the order they were
	 * registered.
	 */
	private static List<IFolderTreeChangeListener> folderTreeChangeListeners = new ArrayList<IFolderTreeChangeListener>();
	/**
	 * There is no duplicate check, so a listener registered twice receives every event twice.
	 */
	public static void addFolderCacheUpdateListener(IFolderTreeChangeListener listener) {
		folderTreeChangeListeners.add(listener);
	}
	
	/**
	 * Listeners run synchronously on the caller's thread; an exception from one listener skips the
	 * remaining ones and reaches the caller, which in createFolder is caught and printed.
	 */
	private static void fireFolderCreatedEvent( IFolderTreeChangeListener.FolderCreatedEvent event) {
		for (IFolderTreeChangeListener listener : folderTreeChangeListeners)
		{
			listener.onFolderCreated(event);
		}
	}
	
	/**
	 * Public so that code outside this class can announce deletions; the dispatch is the same
	 * synchronous loop as for creates and updates.
	 */
	public static void fireFolderDeletedEvent( IFolderTreeChangeListener.FolderDeletedEvent event) {
		for (IFolderTreeChangeListener listener : folderTreeChangeListeners)
		{
			listener.onFolderDeleted(event);
		}
	}	
	
	/**
	 * Called by updateFolder only after the storage write and the parent touches, so listeners see
	 * the folder's new state and timestamps.
	 */
	private static void fireFolderUpdatedEvent( IFolderTreeChangeListener.FolderUpdatedEvent event) {
		for (IFolderTreeChangeListener listener : folderTreeChangeListeners)
		{
			listener.onFolderUpdated(event);
		}
	}
	
	//cache of folders keyed by folder URL
	private final LoadingCache<String, Folder> folderCache
		= RRSConcurrency.registerLoadingCache(
			CacheBuilder.newBuilder().recordStats().build(getCacheLoader()), "Folder Cache");

    /**
     * The cache has no size or time bound, so entries stay until invalidated; getAllFolders
     * invalidates an entry when the stored etag moves on.
     */
    private CacheLoader<String, Folder> getCacheLoader() {
        return new CacheLoader<String, Folder>() {                                                              
            @Override                                                                                           
            public Folder load(String key) throws Exception {                                                
                Folder f = readFolder( key );
                return f;
            }                                                                                                   
        };                                                                                                      
    }	
	
    /**
     * Builds one bookmark UPDATE request per contained resource and runs them all in a single bulk
     * call; a null input returns null, and an empty list sends an empty bulk.
     */
    public List<IServiceExchange> createContainedResources(String parentFolder, String projectUrl,
			ContainedResources containedResources, OAuthAccessToken token) {
		  
		if ( containedResources == null ) {
			return null;
		}
		
		List<IServiceRequest> actions = Lists.newArrayList();
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[BEGIN POST CONTAINED RESOURCES] Folder [").append(parentFolder).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
			logger.debug(logMsg.toString());
		}
        // Built once so every bookmark in the batch carries the same owning context URL.
        ProjectContext projectContext = new ProjectContext(projectUrl);
		for ( ContainedResource resource : containedResources.getContainedResource() ) {
			
			// Create each contained resource in the bulk operation		            
            BookmarkParams bookmarkParams = new BookmarkParams();
            bookmarkParams.setOauthToken(token);
            bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
            bookmarkParams.setProjectContext(projectContext.getOwningContextUrl());            
            bookmarkParams.setParentFolder(parentFolder);            
            bookmarkParams.setScope(Scope.PUBLIC);
            bookmarkParams.setResourceURL(resource.getResource());
			// The request is only created here; nothing runs until the bulk call below executes
			// the whole list.
			actions.add(IBookmarkService.UPDATE.create(bookmarkParams));
						
			if (logger.isDebugEnabled()) {
				StringBuilder logMsg = new StringBuilder();
				logMsg.append("[POST CONTAINED RESOURCES] - Adding Contained Resource [").append(resource.getResource()) //$NON-NLS-1$
						.append("] to Folder [").append(parentFolder).append("].");  //$NON-NLS-1$ //$NON-NLS-2$
				logger.debug(logMsg.toString());
			}			
		}
		
		// The bulk itself runs as the preauthorized user while each bookmark request carries the
		// caller's OAuth token.
		List<IServiceExchange> bulkResponses = CoreServices.bulk(
				new CoreParams().setPreauthorizedUser(), actions);
		// The responses are handed to checkErrors before they are returned, so callers only get
		// the list after that check has run.
		RRSException.checkErrors(bulkResponses);
		
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[END POST CONTAINED RESOURCES] Folder [").append(parentFolder).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
			logger.debug(logMsg.toString());
		}		
		
		return bulkResponses;
	}	
    
    /**
     * Only the presence of the "containedResources" query key matters, not its value:
     * "/folders/x?containedResources=false" gives false, while "/folders/x" gives true.
     */
    public boolean isFolderGet(HttpRequest request) {
    	
		String requestURIString = RequestUtils.getRequestURI(request);
		Map<String, String> params = RequestUtils.buildQueryParamsMap(requestURIString);
    	boolean containedResources = false;
    	if( params.containsKey("containedResources")){ //$NON-NLS-1$
    		containedResources = true;
    	}
    	return !containedResources;
    }

	/**
	 * Maps the folder URL to its revision in the baseline and reads that revision straight from
	 * storage, bypassing the folder cache.
	 */
	private Folder readFolderInBaseline(String foldersUrl, String baselineURI) {
		String folderRevision = QueryServiceUtil.getResourceRevisionForBaseLine(foldersUrl, baselineURI, new RestParams().setPreauthorizedUser());
		Folder folder = readFolder(folderRevision);
		return folder;
	}    
    
    /**
     * Walks from the requested folder up through its parents and returns the chain root-first;
     * with C under B, B under A and A under the project area, the result is [A, B, C].
     */
    @Override
    public List<Folder> getPath(String foldersUrl, String projectUrl, String baselineURI)
    {
    	// Records every URL already read so that a parent chain that comes back to an earlier
    	// folder is detected.
    	Set<String> folderUris = Sets.newHashSet();
    	List<Folder> newFolders = Lists.newArrayList();
    	
    	String processAreasUri = Config.getInstance().getJFSProjectAreasUrl();
    	String relativeFolderUri = RMFolderService.getFolderID(foldersUrl);
    	
    	Folder	folder = null;
    	// Starts empty so the first pass always runs, since a folder ID differs from the empty
    	// string.
    	String previousParentUri="";
    	
    	// The walk stops when a folder's parent ID equals its own, or once the last folder read
    	// has a parent under the project areas URL, which marks the root.
    	while ( !relativeFolderUri.equals(previousParentUri)
    			&& (folder == null || !folder.getParent().getResource().startsWith(processAreasUri)) )
    	{
			//construct the url and get the folder
    		String folderUrl = new StringBuilder(String.valueOf(Config.getInstance().getRDMFrontSideURL()))
    				.append("/").append(RRCConstants.Service.Folders.getName()).append("/") //$NON-NLS-1$ //$NON-NLS-2$
    				.append(relativeFolderUri).toString();
			// Both branches read storage directly, so every level costs a storage round trip.
			folder = baselineURI != null ? readFolderInBaseline( folderUrl, baselineURI ) : readFolder( folderUrl );
			if(folderUris.contains(folderUrl)){
    			// The repeat check comes after the read, so the repeated folder is fetched once
    			// more before the error is thrown.
    			throw RRSException.newInternalServerErrorException();   // We hit a loop in the folder tree
    		}
			folderUris.add(folderUrl);
			// Inserting at index zero turns the bottom-up walk into a root-first list.
			newFolders.add(0, folder);
			previousParentUri = relativeFolderUri;
			
			//next iteration
			relativeFolderUri = RMFolderService.getFolderID(folder.getParent().getResource());
    	}
    	
    	return newFolders;
    }
	
	/**
	 * Lists every folder of the project through the aggregate folders query, one row per folder
	 * with its resource URI and etag. Each folder comes from the cache and is reloaded when its
	 * cached etag differs from the query's etag.
	 */
	public FolderList getAllFolders(String projectUrl) {
		
		Map<String, String[]> props = new HashMap<String, String[]>();
		// A size of -1 is passed as a query property together with auto-paging on the query
		// parameters.
		props.put("size", new String[] { "-1" } ); //$NON-NLS-1$ //$NON-NLS-2$
		
		QueryResults queryResults = QueryServiceUtil.query(
				AggregateCacheType.FOLDERS_CACHE_TYPE.getSparqlQuery(
						new RestParams()
							.setPreauthorizedUser()
							.setProjectContext(projectUrl)), 
						new String[] { "etag, RRS_graph" }, //$NON-NLS-1$
						null,
						new RestParams().setPreauthorizedUser(), 
						new QueryParams().setPreauthorizedUser().setAutoPage(true), props,false);
		
        // A null result list means the query failed, and its reason is carried into the thrown
        // exception.
        if (queryResults.getResults() == null) {
            throw RRSException.newRRSException(queryResults.getReason(), null);
        }

        List<Result> results = queryResults.getResults();
        List<Folder> folders = Lists.newArrayList();
        for (Result result : results) {
            Binding uriBinding = result.getBindingByName("resource"); //$NON-NLS-1$
            // The etag binding is dereferenced directly, so every row must carry one.
            String eTag = result.getBindingByName("etag").getLiteral().getContent(); //$NON-NLS-1$
            try {
            	Folder folder = folderCache.get(uriBinding.getUri());
            	// A mismatch means storage holds a newer revision than the cache, so the entry is
            	// dropped and read again from storage.
            	if(!eTag.equals(folder.getEtag())){
            		folderCache.invalidate(uriBinding.getUri());
            		folder = folderCache.get(uriBinding.getUri());
            	}
            	folders.add(folder);
            } catch (ExecutionException e) {
            	Throwables.propagate(e);
            }
		}
        
        return createFolderList(folders);
	}

	/**
	 * Sorts folders by their about URI and hashes their etags in that order, so the list etag
	 * depends on membership and revisions, not on input order. For folders b (etag "2") and a
	 * (etag "1"), the sorted list is [a, b] and "1|2" is hashed.
	 */
	private FolderList createFolderList(Collection<Folder> folders) {
		List<Folder> sorted = Ordering.natural().onResultOf(new Function<Folder, String>() {

			@Override
			public String apply(Folder f) {
				return f.getAbout();
			}
			
		}).sortedCopy(folders);
		
		// A lazy view over the sorted list; the Joiner reads it once. Null etags are not allowed
		// here, because Guava's Joiner throws on null elements.
		List<String> etags = Lists.transform(sorted, new Function<Folder, String>() {

			@Override
			public String apply(Folder f) {
				return f.getEtag();
			}
			
		});
		
		String combinedEtag = Joiner.on("|").join(etags); //$NON-NLS-1$
		// The 128-bit murmur3 hash gives a fixed-length etag however many folders are joined.
		String eTag = Hashing.murmur3_128().hashString(combinedEtag).toString();
		return new FolderList(sorted, eTag);
	}
	
	/**
	 * Builds a text query limited to the folders namespace, the project context and the given
	 * baseline. For a base F and a baseline B, it is roughly "namespace=<F/folders>" plus the
	 * project condition plus " and inBaseline=<B>".
	 */
	public FolderList getAllFoldersInBaseline(String projectUrl, String baselineUrl) {
		
		String baselineQuery =
				new StringBuilder("namespace=<") //$NON-NLS-1$
				.append(Config.getInstance().getRDMFrontSideURL())
				.append("/") //$NON-NLS-1$
				.append(RRCConstants.Service.Folders.getName())
				.append(">") //$NON-NLS-1$
				.append(TagServiceUtil.projectContextCondition_Start)
				.append(projectUrl)
				.append(TagServiceUtil.projectContextCondition_End)
				.append(" and inBaseline=<") //$NON-NLS-1$
				.append(baselineUrl)
				.append(">") //$NON-NLS-1$
				.toString();
		//Returns folders only
		QueryResults query = QueryServiceUtil.query(baselineQuery, new String[] { "jazz:resourceLocation" }, //$NON-NLS-1$
				null, 
				new RestParams().setProjectContext(projectUrl), 
				new QueryParams().setPreauthorizedUser().setBaseline(baselineUrl), null, true);  
		
		// As in getAllFolders, null results mean a failed query and its reason is rethrown.
		if (query.getResults() == null) {
			throw RRSException.newRRSException(query.getReason(), null);
		}

		List<String> uris = Lists.newArrayList();
		// Only the resourceLocation binding is used; those URIs become the cache keys below.
		for (Result result : query.getResults()) {
			String uri = result.getBindingByName("resourceLocation").getUri(); //$NON-NLS-1$
			uris.add(uri);
		}
		
		try {
			// Missing keys are loaded one by one through load, because the loader does not supply
			// a bulk loadAll. Unlike getAllFolders, entries already cached are returned without an
			// etag check.
			ImmutableMap<String, Folder> all = folderCache.getAll(uris);
			return createFolderList(all.values());
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
    }
	
	/**
	 * Changes the given folder list in place: it removes the folders marked for removal, then
	 * describes the folders marked for inclusion in pages within the baseline and appends a
	 * rebuilt Folder plus a (uri, etag) element for each.
	 */
	private void updateFoldersForCache(Folders folders, List<IAggregateCacheEntry.AggregateElement> elements,
		InternalHttpExecutionContext context, List<String> foldersMarkedForRemoval,
		List<String> foldersMarkedForInclusion, String baseLineURI) 
	{	
		// Caps each describe call; 1100 inclusion URIs become pages of 512, 512 and 76.
		final int DESCRIBE_MAX_ITEMS=512;
		
		//step1: remove from cache(and result list) all folders which were part of last update
		List<Folder> foldersCopy = new ArrayList<Folder>();
		// Iterating over a copy lets the loop remove entries from the live list without disturbing
		// its own iteration.
		foldersCopy.addAll(folders.getFolder());
		for(String uri:foldersMarkedForRemoval)
		{
			for(Folder folder:foldersCopy)
			{
				if(uri.equals(folder.getAbout()))
				{
					folders.getFolder().remove(folder);
					// Only the first folder with a matching about URI is removed for each URI.
					break;
				}
			}
		}

		//step2: get descriptions for all modified folders and add them to folder list cache
		ArrayList<ArrayList<String>> folderUriPages=new ArrayList<ArrayList<String>>();
		ArrayList<String> folderUris=new ArrayList<String>(DESCRIBE_MAX_ITEMS);
		int counter=0;   //loop between 0-(DESCRIBE_MAX_ITEMS-1)
		for(String uri:foldersMarkedForInclusion)
		{
			folderUris.add(uri);
			// A full page is closed and a fresh one started, with the counter back at zero.
			if(++counter==DESCRIBE_MAX_ITEMS)
			{
				 folderUriPages.add(folderUris);
				 folderUris=new ArrayList<String>(DESCRIBE_MAX_ITEMS);
				 counter=0;
			}

		}
		// Adds the last partial page; an empty inclusion list or an exact multiple of 512 produces
		// no empty describe call.
		if(counter>0)
		{
			folderUriPages.add(folderUris);
		}

		for(ArrayList<String> folderUriPage:folderUriPages)
		{
			Map<String, DescribeResult> describeMap = QueryServiceUtil.describe(
					folderUriPage, baseLineURI, context).getDescribeResultMap();
			
			boolean rootFolder=false;
			for (String uri : describeMap.keySet()) 
			{
				Folder requestedFolder = new Folder();
				String eTagOfFolder=null;
				try{
					DescribeResult describeResult = describeMap.get(uri);
					// Title and etag entries are read without null checks, so a description
					// missing either one ends in the catch below.
					requestedFolder.setTitle(describeResult.getFirstDescribeEntry("title").getValue()); //$NON-NLS-1$
					DescribeEntry processArea = describeResult.getFirstDescribeEntry("processArea"); //$NON-NLS-1$
					if (processArea != null) {
						requestedFolder.setProcessArea(processArea.getValue());
					}
					DescribeEntry firstDescribeEntry = describeResult.getFirstDescribeEntry("description"); //$NON-NLS-1$
					if (firstDescribeEntry!= null) {
						requestedFolder.setDescription(firstDescribeEntry.getValue());
					}
					
					
					DescribeEntry parentDescribeEntry = describeResult.getFirstDescribeEntry("parent"); //$NON-NLS-1$
					if (parentDescribeEntry != null) {
						Parent parent = new Parent();						
						
						// A folder titled exactly "root" (case-sensitive) is flagged so that it is
						// placed at the head of the list.
						if(requestedFolder.getTitle().equals("root")){ //$NON-NLS-1$
							rootFolder=true;
						}else{
							rootFolder=false;
						}
						
						//To get the relative url, we need the base url in order to break it into server/context/id and to extract the id
						String relativeUri = RelativeUriUtil.getRelativeUri(parentDescribeEntry.getValue(), RelativeUriHelper.getFolderUrl());
						parent.setResource(relativeUri);
						requestedFolder.setParent(parent);						
					}					
					
					requestedFolder.setAbout(uri);
					eTagOfFolder=describeResult.getFirstDescribeEntry("etag").getValue(); //$NON-NLS-1$
					
				}catch (Exception e) {									
					logger.error(NLS.bind("",new String[]{uri}), e);//$NON-NLS-1$							
				}				
				
				if(rootFolder){
					folders.getFolder().add(0, requestedFolder);
				}else{
					folders.getFolder().add(requestedFolder);
				}	
				// Elements are appended in the describe map's iteration order, one per described
				// URI.
				IAggregateCacheEntry.AggregateElement element=new IAggregateCacheEntry.AggregateElement(uri, eTagOfFolder);
				elements.add(element);
			}
		}
	}	
	
	/**
	 * Returns the parent folder of the given resource in frontside representation
	 */
	public Folder readParentFolder( String resourceUrl )
	{
		// Takes the first "parent" value from the resource's description, read as the
		// preauthorized user.
		String parentFolder = QueryServiceUtil.describe(
				resourceUrl, new QueryParams().setPreauthorizedUser())
				.getFirstResultValue("parent"); //$NON-NLS-1$
		if( parentFolder != null )
		{
			String p = getFolderURI(parentFolder);  
			// A resource that resolves as its own parent is reported as not found, the same as a
			// resource with no parent.
			if( p != null && p.equals( resourceUrl ) ){
				throw RRSException.newNotFoundException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FoldersServiceInternal_1);
			}
			Folder f = readFolder (p );
			return f;
		}
		
		throw RRSException.newNotFoundException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FoldersServiceInternal_1);
	}
	
	/**
	 * Reads the stored document as the preauthorized user and copies the response etag onto the
	 * folder; that etag is what getAllFolders compares with query results. A null deserialization
	 * result is returned unchanged.
	 */
	public Folder readFolder(String folderUrl) {
		
		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		params.setURI(folderUrl);
		IServiceResponse response = IStorageService.RETRIEVE.create(params).execute();	
		
		InputStream stream = (InputStream) response.getAdapter(InputStream.class);
		
		Folder folder = FolderUtil.deserializeFolder(stream);
		
		if ( folder != null ) {
			folder.setEtag(response.getEtag());
		}
		
		return folder;
	}
	
	/**
	 * Validates root rules, fills in the process area, snapshots the parent's contained resources,
	 * stores the folder, then touches the parent and fires a created event. Root creation skips
	 * the snapshot, the touch and the event.
	 */
	@Override
	public Folder createFolder(Folder folder, ProjectContext projectUrl) {
		// Determine if this new Folder will be the new root Folder
		boolean createRoot = false;
		// setRootFolderError never returns normally, so the caller gets a bad-request exception
		// rather than null.
		if (folder.getParent() == null || folder.getParent().getResource() == null) {
			// Folder is not valid
			setRootFolderError();
			return null;

		} else if (projectUrl.getOwningContextUrl().equals(folder.getParent().getResource())) {
			// We are attempting to create a new root Folder for this project context
			// Lets check if one exists first
			Folder rootFolderUrl = getRootFolder(projectUrl.getOwningContextUrl());
			
			// A project context may have only one root folder; a second one is refused the same
			// way.
			if (rootFolderUrl != null) {
				setRootFolderError();
				
				return null;
			} else {
				createRoot = true;
			}
		}
		
		// If the Process Area is NOT set then set it before persisting this Folder to storage
		if (folder.getProcessArea() == null || folder.getProcessArea().equals("")) { //$NON-NLS-1$
			// An empty process area is inherited from the parent folder, falling back to the
			// project URL.
			String temp = getParentProcessArea(folder.getParent(),projectUrl.getOwningContextUrl());
			folder.setProcessArea(temp);
		}
		
		ContainedResources containedResourcesBeforeCreate = null;
		if ( !createRoot ) {
			// Resolves the parent against the folders service base with a trailing slash, so a
			// relative ID "abc" becomes base + "/abc", while an absolute URL stays as it is.
			String parentUrl = folder.getParent().getResource();
			parentUrl = URIUtil.parse(RRCConstants.Service.Folders.getServiceURI().getRRSFrontingResourceUrl() + "/") //$NON-NLS-1$
					.resolve(URIUtil.parse(parentUrl)).toString();

			String parentId = RMFolderService.getFolderID(parentUrl);
			parentId = URIUtil.parse(RRCConstants.Service.Folders.getServiceURI().getRRSFrontingResourceUrl() + "/") //$NON-NLS-1$
					.resolve(URIUtil.parse(parentId)).toString();
			
			debugCreatingNewFolder(parentUrl);
			// Obtain the ContainedResources for the parent Folder prior to creating the new Folder
            ContainedResourceParams params = new ContainedResourceParams();
            params.setPreauthorizedUser();
            params.setTargetURI(parentUrl);
			// The contained resources taken before the write go into the created event; a missing
			// or gone parent gives an empty set instead of failing the create.
			try {
	            IServiceRequest getCR = IContainedResourcesService.GET.create(params);												
				IServiceResponse getResponse = getCR.execute();
				containedResourcesBeforeCreate = (ContainedResources) getResponse.getAdapter(ContainedResources.class);
			} catch (NotFoundException e) {
				containedResourcesBeforeCreate =  new ContainedResources();
			} catch(GoneException e) {
				containedResourcesBeforeCreate =  new ContainedResources();
			}	
		}
		
       	String name = null;
		// The storage name is the last segment of a non-blank about URI, so ".../folders/xyz" is
		// stored as "xyz"; otherwise no name is set.
		if (folder.getAbout() != null && folder.getAbout().trim().length() > 0)
			name = URIUtil.parse(folder.getAbout()).toLastSegment();

		String folderString = FolderUtil.serializeFolder(folder);
		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		params.setName(name);
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setStream(StreamUtil.stringToUTFByteStream(folderString));
		// Stored under the folders service URI; the response's path, last-modified time and etag
		// then replace the folder's own values.
		params.setURI(RRCConstants.Service.Folders.getServiceURI());
		params.setProjectContext(projectUrl.getOwningContextUrl());
		IServiceRequest request = IStorageService.CREATE.create(params);
		IServiceResponse response = request.execute();

		folder.setAbout(response.getServerPathURI());
		folder.setLastModifed(response.getLastModifiedTime());
		folder.setEtag(response.getEtag());
		                             
		debugFolderCreated(folder, "");					 //$NON-NLS-1$ 

		// Only non-root folders have a parent folder to touch and an event to send.
		if ( !createRoot ) {
			String parentFolderUrl = RMFolderService.getRMFolderUrl(folder.getParent().getResource());
			//Invalidate the parent Folder for the target
			debugInvalidateTargetParentFolder(parentFolderUrl);
			try {
				// Touching the parent updates its last-modified time, which goes into the event.
				// Errors from the touch or from listeners are printed and swallowed, so the new
				// folder is still returned.
				String parentFolderTimestamp = touchFolder(parentFolderUrl);
    			IFolderTreeChangeListener.FolderCreatedEvent event = new IFolderTreeChangeListener.FolderCreatedEvent();
    			event.setContainedResourcesBeforeCreate(containedResourcesBeforeCreate);
    			event.setFolder(folder);
    			event.setParentFolderTimestamp(parentFolderTimestamp);
    			fireFolderCreatedEvent( event);				         	           				
				
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
		
		return folder;
	}	
	
	/**
	 * Checks root rules, merges the process area, skips no-op writes, refuses cyclic moves, writes
	 * the folder, then for non-root folders touches the old and new parents and fires an updated
	 * event with the contained-folder counts from before the write.
	 */
	public void updateFolder(String folderUrl, Folder submittedFolder, ProjectContext projectContext) {
		boolean updateRoot = false;
		
		String newParentForSubmittedFolder = submittedFolder.getParent().getResource();
		String projectUrl = projectContext.getOwningContextUrl();
		
		Folder rootFolder = null;
		if (newParentForSubmittedFolder.equals(projectUrl)) {
			// We are attempting to update the root Folder
			
			// Determine if the Folder given is the root Folder (title=root, parent=projectArea)
			rootFolder = getRootFolder(projectUrl);
			// The root may only be resubmitted with its existing about URI, title and description,
			// so only other fields such as the process area can change.
			if (!rootFolder.getAbout().equals(folderUrl) || 
				!rootFolder.getDescription().equals(submittedFolder.getDescription()) || 
				!rootFolder.getTitle().equals(submittedFolder.getTitle()) ){
				setRootFolderError();

				return;
			}
			
			updateRoot = true;
		}
		
		Folder currentFolderFromStorage;
		if (updateRoot ) {
			currentFolderFromStorage = rootFolder;
		} else {
			// Make sure we have an existing Folder at the target location...
			// obtain the current instance and compare to the one submitted
	        currentFolderFromStorage = readFolder(folderUrl);
			// A folder that cannot be read from storage ends the update quietly, with no write.
			if (currentFolderFromStorage == null) {
				return;
			}
		}
		
		// If the Process Area is NOT set then preserve the previous value
		if (submittedFolder.getProcessArea() == null || submittedFolder.getProcessArea().equals("")) { //$NON-NLS-1$
			// Keeps the stored process area when the submission leaves it empty, so omitting it
			// does not erase it.
			submittedFolder.setProcessArea(currentFolderFromStorage.getProcessArea());
		}
		
		if (!updateRoot) {
			// A non-root folder's parent is stored as a folder ID; the root keeps the project URL
			// as its parent.
			submittedFolder.getParent().setResource( RMFolderService.getFolderID(newParentForSubmittedFolder) );
		}
		
		debugUpdatingFolder(submittedFolder);
		String currentParentFromStorage = currentFolderFromStorage.getParent().getResource();
		// Both parents are normalized to the same folder URL form so that the string comparisons
		// below are meaningful.
		currentParentFromStorage = getFolderURI(currentParentFromStorage);

		newParentForSubmittedFolder = getFolderURI(newParentForSubmittedFolder);
		
		// Check for a no-change update and avoid storage update when there is no change detected
		if (submittedFolder.isEquivalent(currentFolderFromStorage)) {
			debugNoUpdateRequired(submittedFolder);
			return;
		}
		
		// Preemptively check for circular reference issues with the new parent before 
		//   we attempt to start any work
		if (!currentParentFromStorage.equals(newParentForSubmittedFolder)) {
			// We are re-parenting this Folder
			checkReparentNoCircularReference(folderUrl, newParentForSubmittedFolder, projectUrl);
		}		
		
		debugGetOriginalParentContainedResources(currentParentFromStorage);
		// Contained folder counts before the update are passed on with the update event
		int currentParentCRBeforeUpdate = getContainedFolderCountFor (currentParentFromStorage, null);		
		
		debugGetNewParentContainedResources(newParentForSubmittedFolder);
        int newParentCRBeforeUpdate = getContainedFolderCountFor(newParentForSubmittedFolder, null);			
        
		String content = FolderUtil.serializeFolder(submittedFolder, false);
		String contentType = "application/rdf+xml"; //$NON-NLS-1$
        String storageLocationUrl = RMFolderService.getStorageUrl(folderUrl);
        
        StorageParams params = new StorageParams();
        params.setPreauthorizedUser();
        params.setContentType(contentType);
        params.setURI(storageLocationUrl);
        params.setStream(StreamUtil.stringToUTFByteStream(content));
        params.setProjectContext(projectUrl);
        // The storage URL is derived from the folder URL, and the write runs as the preauthorized
        // user under the project context.
        IStorageService.UPDATE.create(params).execute();					
	
		// Root updates skip the parent touches and the event, since the root's parent is the
		// project rather than a folder.
		if (!updateRoot) {
			// Touch the original parent (always) and the new parent when re-parenting, then notify listeners
			
    		IFolderTreeChangeListener.FolderUpdatedEvent event = new IFolderTreeChangeListener.FolderUpdatedEvent();
    		
			event.setFolder(submittedFolder);
			event.setCurrentParentFromStorage(currentParentFromStorage);
			event.setCurrentParentCRBeforeUpdate(currentParentCRBeforeUpdate);
			event.setNewParentForSubmittedFolder(newParentForSubmittedFolder);
			event.setNewParentCRBeforeUpdate(newParentCRBeforeUpdate);
			
			// The original parent is always touched; the new parent is touched only on a
			// re-parent, and only then is the event's parent timestamp set.
			String updatedCurrParentTimestamp = touchFolder(currentParentFromStorage);
			event.setCurrentParentFolderTimestamp(updatedCurrParentTimestamp);

			debugTouchFolder(currentParentFromStorage, "original", updatedCurrParentTimestamp); //$NON-NLS-1$
			
			if (!newParentForSubmittedFolder.equals(currentParentFromStorage)) // We are re-parenting this Folder
			{
				String updatednewParentTimestamp = touchFolder(newParentForSubmittedFolder);
				debugTouchFolder(newParentForSubmittedFolder, "new", updatednewParentTimestamp); //$NON-NLS-1$
				event.setParentFolderTimestamp(updatednewParentTimestamp);
			}
			
			fireFolderUpdatedEvent(event);
		}
	}
	
	/**
	 * Runs the folder TOUCH operation as the preauthorized user and returns the folder's new
	 * last-modified time.
	 */
	public String touchFolder(String folderUrlToTouch) {
		FolderParams folderParams = new FolderParams().setFolderUrl(folderUrlToTouch);
		folderParams.setPreauthorizedUser();
		String timestamp = IFolderService.TOUCH.create(folderParams).execute().getLastModifiedTime();
		return timestamp;		
	}
	
	/**
	 * A HEAD request on contained resources returns the folder count through an Integer adapter;
	 * the timestamp is only added when it is non-null.
	 */
	private int getContainedFolderCountFor(String folderUrl, String timestamp) {
		ContainedResourceParams params = new ContainedResourceParams();
		params.setPreauthorizedUser();
		params.setTargetURI(folderUrl);
		
		if (timestamp != null) {
			params.setFolderLastModifiedXsd(timestamp);
		}
		
        IServiceRequest getCR = IContainedResourcesService.HEAD.create(params);												
		IServiceResponse getResponse = getCR.execute();
		int containedFolderCount = (Integer) getResponse.getAdapter(Integer.class);
		return containedFolderCount;
	}
	
	/**
	 * Walks up from the proposed new parent with the same stop rules as getPath and refuses the
	 * move if any folder on the way, the new parent included, is the folder being moved. Moving A
	 * under its grandchild C walks C, then B, then A, and A matches, so it throws.
	 */
	private void checkReparentNoCircularReference(String startingFolderUrl, String newParentUrl, String resourceContext) {
		// Work from the proposed new parent up until its parent element matches the initial folderUrl value or until we hit the process area

		String processAreasUri = Config.getInstance().getJFSProjectAreasUrl();
		String relativeFolderUri = RMFolderService.getFolderID(newParentUrl);
		
		Folder	folder = null;
		String previousParentUri="";
		
		while ( !relativeFolderUri.equals(previousParentUri)
				&& (folder == null || !folder.getParent().getResource().startsWith(processAreasUri)) )
		{
			// Construct the url and get the folder
			String currentFolderUrl = new StringBuilder(String.valueOf(Config.getInstance().getRDMFrontSideURL()))
					.append("/").append(RRCConstants.Service.Folders.getName()).append("/") //$NON-NLS-1$ //$NON-NLS-2$
					.append(relativeFolderUri).toString();
			folder = readFolder(currentFolderUrl);
				
			// The comparison is an exact string match against the URL built from the front-side
			// base, so startingFolderUrl must be in that same form.
			if(currentFolderUrl.equals(startingFolderUrl))
			{
				throw RRSException.newBadRequestParametersException();
			}
			
			previousParentUri = relativeFolderUri;
			relativeFolderUri = RMFolderService.getFolderID(folder.getParent().getResource());			
		}
	}
	
    /**
     * Reads through the storage URL derived from the folder URL; unlike readFolder, no etag is set
     * on the result, and the cache is not used.
     */
    public Folder doGetFolder(String folderUrl) {
    	
        String storageUrl = RMFolderService.getStorageUrl(folderUrl);
     
		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		params.setURI(storageUrl);
		InputStream stream = (InputStream) IStorageService.RETRIEVE.create(params).execute().getAdapter(InputStream.class);
		Folder folder = FolderUtil.deserializeFolder(stream);
		return folder;    	
    }
    
    public String getFolderURI(String requestURI){
		return RMFolderService.getRMFolderUrl(requestURI);
    }

	/**
	 * Creates the root Folder for this project, or updates it if one already exists
	 * @param projectUrl
	 */
	public Folder createRootFolder(String projectUrl) {
		// An existing root decides between updating it and creating a new one.
		Folder rootFolder = getRootFolder(projectUrl);
		Folder folder = new Folder();
		Parent parent = new Parent();
		parent.setResource(projectUrl);
		folder.setDescription("root"); //$NON-NLS-1$
		folder.setParent(parent);
		folder.setTitle("root"); //$NON-NLS-1$
		// The root folder is titled and described "root", with the project URL as both its parent
		// and its process area.
		folder.setProcessArea(projectUrl);
		
        ProjectContext projectContext = new ProjectContext(projectUrl);
        
		// The update passes updateFolder's root check only while the stored root still has the
		// title and description "root"; otherwise a bad-request exception is thrown.
		if (rootFolder != null) {
			// Update
			updateFolder(rootFolder.getAbout(), folder, projectContext);
		} else {
			// Create
			String name = RMFolderService.getFolderID(projectUrl);
			String uri = RRCConstants.Service.Folders.getServiceURI().getRRSFrontingResourceUrl() + "/" + name; //$NON-NLS-1$
			folder.setAbout(uri);
			createFolder(folder, projectContext); 
		}			
        
		return folder;		
	}	
	
	
	/**
	 * Uses the projectUrl as it's lookup key to find the project's rootFolder
	 * @param projectUrl
	 */
	public Folder getRootFolder(String projectUrl) {
		// The existence check uses the storage URL derived from the project URL, and the read uses
		// the front-side folder URL. Any exception, including from a missing root, leaves the
		// result null.
		String rootUrl = RMFolderService.getStorageUrl(projectUrl);
		String frontSideUrl = getFolderURI(projectUrl);
        Folder folder = null;
        try {
            IStorageService.CHECK.create(new StorageParams().setPreauthorizedUser().setURI(rootUrl)).execute();
            folder = readFolder(frontSideUrl);
        } catch (Exception e) {}
        
		return folder;
	}

	/**
	 * Determines if the current rootFolder matches the specified project URL and is valid (tests that processAreaUrl exists)
	 */
	public boolean isRootFolderValid(String rootFolder,
			String projectUrl) {
		// Returns true only when the folder can be read, has a parent and a process area, its
		// parent equals projectUrl, and both URLs start with "http"; any exception gives false.
		boolean isValid = false;
		
		if (rootFolder != null && projectUrl != null) {
			try {
                Folder folder = readFolder(rootFolder);
                if( folder != null )
                {
                	String processAreaUrl = folder.getProcessArea();
                	if( folder.getParent() != null && processAreaUrl != null )
                	{
                        String parentFolderUrl = folder.getParent().getResource();
                    	if(projectUrl.equals(parentFolderUrl) && 
                           (parentFolderUrl.startsWith("http") && //$NON-NLS-1$
                            processAreaUrl.startsWith("http"))) //$NON-NLS-1$
                            isValid = true;
                	}
                }
            } catch (Exception e) {}
		}
		
		return isValid;
	}
	
	/**
	 * Sets the Root Folder Error/Exception 
	 */
	public void setRootFolderError() {
		// Declared void but always throws, so callers treat a call to it as the end of their
		// method.
		throw RRSException.newBadRequestException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FolderServiceInternal_0);
	}
	
	/**
	 * Sets the Invalid Content Folder Error/Exception 
	 */
	public static void setInvalidContentFolderError() {
		// Follows the same pattern as setRootFolderError, with the invalid-content message.
		throw RRSException.newBadRequestException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Requirement_Content_Is_Not_Valid);
	}

	
	/**
	 * Read the parent target resource for the resourceUrl target provided within the specified baseline context using the baseline URL
	 * Throws a not found exception if the resource or its parent cannot be found in the baseline
	 * @param resourceUrl
	 * @param baselineUrl
	 */
	public Folder readParentFolderInBaseline(String resourceUrl, String baselineUrl) {
		// The resource must first have a revision in the baseline; its parent from the baseline
		// description is then mapped to the parent's own baseline revision and to that revision's
		// front-side location before being read.
		String revisionedResource = QueryServiceUtil.getResourceRevisionForBaseLine(resourceUrl, baselineUrl, new RestParams().setPreauthorizedUser());
		if (revisionedResource != null) {
			DescribeResult describe = QueryServiceUtil.describe(resourceUrl, baselineUrl, new RestParams().setPreauthorizedUser()).getFirstDescribeResult();
			
			// re-point the parent URL to the revision resource
			String parentFolder = null;
			if (describe != null && describe.getFirstDescribeEntry("parent") != null  ) { //$NON-NLS-1$
				parentFolder = describe.getFirstDescribeEntry("parent").getValue(); //$NON-NLS-1$
				String	folderURI = QueryServiceUtil.getResourceRevisionForBaseLine(
						parentFolder,
						baselineUrl, new RestParams().setPreauthorizedUser());
				folderURI = ((IServerHelper)Activator.getInstance().getService( IServerHelper.class )).getFrontSideLocation(folderURI);

				return readFolder(folderURI);
			} else {
				// A resource with no parent entry in the baseline gets the same not-found message
				// as a resource missing from it, naming both the resource and the baseline URLs.
				throw RRSException.newNotFoundException(NLS.bind( ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FoldersServiceInternal_17, 
						new String[] { 
						resourceUrl,
						baselineUrl }));	
			}
		} else {
			throw RRSException.newNotFoundException(NLS.bind( ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FoldersServiceInternal_17, 
					new String[] { 
					resourceUrl,
					baselineUrl }));			
		}
	}

	/**
	 * Returns the parent folder's process area, or the project URL when the parent cannot be read,
	 * the read throws, or its process area is null or empty; a parent whose process area is "P"
	 * gives "P".
	 */
	public String getParentProcessArea(Parent parent,String projectUrl) {
		//If Process area is not set then find if parent has process area set, then set it to current
		String processArea;
		try {
			String folderUrl = getFolderURI(parent.getResource());
			Folder parentFolder = readFolder(folderUrl);
			if( parentFolder == null )  {
				logger.warn("Error getting parent process area, using project area."); //$NON-NLS-1$
				processArea = projectUrl;
			}
			else
				processArea = parentFolder.getProcessArea();
		} catch (Exception e) {
			logger.warn("Error getting parent process area, using project area."); //$NON-NLS-1$
			processArea = projectUrl;
		}
		
		if (processArea == null || processArea.equals("")) //$NON-NLS-1$
			processArea = projectUrl;

		return processArea;
	}
	
	/**
	 * Called by createFolder before the parent touch; it only writes a debug line and does not
	 * change any cache.
	 */
	public void debugInvalidateTargetParentFolder(String parentFolderUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[POST] Invalidating Folder Tree Cache for parent Folder ["). //$NON-NLS-1$
				append(parentFolderUrl). 
				append("]"); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}		
	}	

	/**
	 * Writes a debug line only; it does not invalidate anything.
	 */
	public void debugGrandparentShouldBeInvalidated(String parentFolderUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[POST] Child Folder count incremented to 1 for parent Folder ["). //$NON-NLS-1$
				append(parentFolderUrl). 
				append("]. Grandparent should also be invalidated."); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}		
	}
	
	/**
	 * createFolder passes an empty front-side URL, so the first brackets in its message are empty.
	 */
	private void debugFolderCreated(Folder folder, String frontSideUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			String parent = folder.getParent()!=null ? folder.getParent().getResource() : "null"; //$NON-NLS-1$
			logMsg.append("[POST] Folder ["). //$NON-NLS-1$
				append(frontSideUrl). 
				append("] was created with parent ["). //$NON-NLS-1$
				append(parent). 
				append("]");  //$NON-NLS-1$					
			logger.debug(logMsg.toString());
		}			
	}
	
	private void debugCreatingNewFolder(String parentUrl) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[POST] Creating new Folder with target parent Folder = ["). //$NON-NLS-1$
				append(parentUrl). 
				append("]."); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}				
	}
	
	private void debugGetNewParentContainedResources(String newParentForSubmittedFolder) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Retrieve Contained Resources for new parent Folder ["). //$NON-NLS-1$
				append(newParentForSubmittedFolder). 
				append("]."); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}
	}
	
	private void debugGetOriginalParentContainedResources(String currentParentFromStorage) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Retrieve Contained Resources for original Folder parent ["). //$NON-NLS-1$
				append(currentParentFromStorage). 
				append("]."); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}		
	}
	
	private void debugNoUpdateRequired(Folder submittedFolder) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] State has not changed for Folder ["). //$NON-NLS-1$
				append(submittedFolder.getAbout()). 
				append("]. No update to storage is required."); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}			
	}
	
	private void debugUpdatingFolder(Folder submittedFolder) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Updating Folder ["). //$NON-NLS-1$
				append(submittedFolder.getAbout()). 
				append("]."); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}				
	}

	/**
	 * folderDesc is "original" or "new", as passed by updateFolder after each parent touch.
	 */
	public void debugTouchFolder(String currentParentFromStorage, String folderDesc, String updatedCurrParentTimestamp) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Touched ").append(folderDesc). //$NON-NLS-1$
				append(" Parent Folder ["). //$NON-NLS-1$
				append(currentParentFromStorage). 
				append("], new LastModified = ["). //$NON-NLS-1$
				append(updatedCurrParentTimestamp). 
				append("]."); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}			
	}
	
	/**
	 * Writes a debug line only and performs no invalidation itself.
	 */
	public void debugInvalidateFolder(String currentParentFromStorage,
			String parentFolderDesc) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("[PUT] Invalidating Folder Tree Cache for "). //$NON-NLS-1$
				append(parentFolderDesc). 
				append(" parent Folder ["). //$NON-NLS-1$
				append(currentParentFromStorage).
				append("]"); //$NON-NLS-1$
			logger.debug(logMsg.toString());
		}				
	}	
}
