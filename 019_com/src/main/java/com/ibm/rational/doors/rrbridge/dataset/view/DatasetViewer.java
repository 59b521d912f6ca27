/*
 * Serves paged views of a dataset that another thread is still loading. Listener callbacks from
 * the notifier record the project URI, queue a background build for each requirement or collection
 * URI, count resource shapes and store lists of deleted resources. Reader threads meanwhile block
 * on separate lock objects until the data they need has arrived. getResources walks one index
 * space in which deleted collections come first, then deleted requirements, then added artifact
 * URIs in arrival order, and returns a numeric token for the next page. datasetCompleted,
 * datasetAbandoned and destroy end the load and wake blocked readers.
 */
package com.ibm.rational.doors.rrbridge.dataset.view;

import com.hp.hpl.jena.tdb.base.file.Location;
import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.dataset.IDatasetNotifier;
import com.ibm.rational.doors.rrbridge.dataset.view.builder.PojoBuildManager;
import com.ibm.rational.doors.rrbridge.dataset.view.linktype.LinkTypeFactory;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;
import com.ibm.rational.doors.rrbridge.util.AppendOnlyList;
import com.ibm.rational.doors.rrbridge.util.ResourceType;
import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact;
import com.ibm.rational.doors.rrbridge.xml.Project;
import com.ibm.xmlns.rdm.rdf.LinkType;

import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatasetViewer 
    implements IDatasetViewer, IConstants {

    /**
     * Set by addProjectUri; the project and shape waits test whether it is non-null.
     */
    private URI catalogUri;
    /**
     * The catalog URI resolved one level up; passed to artifact builds and to the link type
     * lookup.
     */
    private URI projectUri;
    /**
     * True until the dataset completes or the viewer is destroyed; while true, waits for URIs and
     * deleted lists keep blocking and nextToken keeps issuing tokens.
     */
    private boolean datasetActive;
    private boolean destroyed;
    private final Location location;
    private final IDatasetNotifier datasetNotifier;
    private final PojoBuildManager buildManager;
    private final LinkTypeFactory linkTypeFactory;
    private final ThreadPoolExecutor threadPoolExecutor;
    /**
     * Artifact URIs in the order resourceAdded received them; positions here form the artifact
     * part of the paging index.
     */
    protected final List<URI> uriList;
    /**
     * Build task per URI, held softly so the collector may drop a finished artifact, in which case
     * getResources builds it again synchronously.
     */
    protected final Map<URI, SoftReference<Future<Artifact>>> pojoMap;
    private final Logger logger;
    private boolean ptext;
    private boolean linkTypesOnly;

    /**
     * Replaced wholesale by each deletedResourceAdded call; null when nothing was reported.
     */
    protected List<String> deletedRequirements;
    protected List<String> deletedCollections;
    /**
     * Empty means no error; set from the abandon cause and checked at the start of every
     * getResources call.
     */
    private String errorMessage = "";

    public DatasetViewer(Location location,
                         IDatasetNotifier datasetNotifier, 
                         PojoBuildManager buildManager,
                         boolean ptext, 
                         boolean linkTypesOnly) {
        // Pool for background artifact builds: up to 4 threads, idle ones ending after 1000 ms,
        // with queued tasks held in an unbounded queue.
        this(
            location,
            datasetNotifier,
            buildManager,
            LinkTypeFactory.INSTANCE,
            new ThreadPoolExecutor(
                0, 
                4,
                1000L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>()
            ),
            new AppendOnlyList<URI>( new ArrayList<URI>() ),
            new ConcurrentHashMap<URI, SoftReference<Future<Artifact>>>(),
            LoggerFactory.getInstance().getLogger( DatasetViewer.class )
        );
        this.ptext = ptext;
        this.linkTypesOnly = linkTypesOnly;
        errorMessage = "";
    }

    /**
     * Takes every collaborator as a parameter so they can be supplied directly; registers this
     * viewer with the notifier, so callbacks may arrive from then on.
     */
    DatasetViewer(
        Location location,
        IDatasetNotifier datasetNotifier,
        PojoBuildManager buildManager,
        LinkTypeFactory linkTypeFactory,
        ThreadPoolExecutor threadPoolExecutor,
        List<URI> uriList,
        Map<URI, SoftReference<Future<Artifact>>> pojoMap,
        Logger logger) {
        this.location = location;
        this.datasetNotifier = datasetNotifier;
        this.buildManager = buildManager;
        this.linkTypeFactory = linkTypeFactory;
        this.threadPoolExecutor = threadPoolExecutor;
        this.uriList = uriList;
        this.pojoMap = pojoMap;
        this.logger = logger;
        this.datasetActive = true;
        this.datasetNotifier.addListener(this);
        errorMessage = "";
    }

    boolean isProjectUriSet() {
        return this.catalogUri != null;
    }

    boolean isDatasetActive() {
        return datasetActive;
    }

    boolean handles(Location location) {
        return this.location.equals(location);
    }

    boolean hasMoreUris(int index) {
        return index < this.uriList.size();
    }

    /**
     * Counts entries from both deleted lists, with a missing list counting as zero.
     */
    boolean hasMoreDeletedResource( int index ){
    	int iDelRequirements = deletedRequirements != null ? deletedRequirements.size() : 0;
    	int iDelCollections = deletedCollections != null ? deletedCollections.size() : 0;
    	return index < iDelCollections + iDelRequirements ;
    }
    
    /**
     * A null token starts at index 0; any other token must be a decimal integer or Integer.valueOf
     * throws NumberFormatException.
     */
    int indexFromToken(String token) {
        return token != null ? Integer.valueOf(token) : 0;
    }

    /**
     * Clamps a requested page to what is left: size 10 with 4 remaining gives 4, size 3 with 4
     * remaining gives 3, and a size of 0 or less gives 0.
     */
    int resolvePageSize(int size, int remaining) {
    	return size <= 0 ?
                0 :                                  
    			size < remaining ? size : remaining ;
    }

    /**
     * Advances the token by the number of items just returned, e.g. token 20 plus 5 gives 25. It
     * returns null, ending the paging, only when the dataset is no longer active and neither the
     * URI list nor the deleted lists reach that index; the deleted check uses the index less the
     * URI count.
     */
    String nextToken(int size, String oldToken) {
        int newToken = indexFromToken(oldToken) + size;
        if (isDatasetActive() || hasMoreUris(newToken) || hasMoreDeletedResource( newToken - uriList.size()) ) {
        	return String.valueOf(newToken);
        }
        return null;
    }

    /**
     * Plain Object.wait on the given monitor; the caller must hold it, as every waiter below does
     * inside synchronized.
     */
    void wait(Object object)  throws InterruptedException {
        object.wait();
    }

    /**
     * Monitor used to wake threads waiting for addProjectUri.
     */
    private final Object projectLock = new Object();

    void waitForProjectUri() {
        try {
            logger.traceEntry();
            // Re-checked after every wake, so spurious or unrelated wakeups just wait again.
            while (!isProjectUriSet()) {
                synchronized (projectLock) {
                    wait(projectLock);
                }
            }
        }
        catch (InterruptedException e) {
            // Interruption is turned into an unchecked exception so callers need not declare it.
            throw new IllegalStateException(e);
        }
        finally {
            logger.traceExit();
        }
    }

    void unblockThreadsWaitingForProjectUri() {
        synchronized (projectLock) {
            projectLock.notifyAll();
        }
    }

    /**
     * Counted by resourceAdded; shape waiters are woken once it reaches 2.
     */
    private int noOfShapes = 0;
    private final Object shapesLock = new Object();

    void waitForShapes() {
        try {
            logger.traceEntry();
            // The loop ends once the catalog URI is set; a notify on shapesLock only makes it
            // re-test that.
            while (!isProjectUriSet()) {
                synchronized (shapesLock) {
                    wait(shapesLock);
                }
            }
        }
        catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        finally {
            logger.traceExit();
        }
    }

    void unblockThreadsWaitingShapes() {
        synchronized (shapesLock) {
            shapesLock.notifyAll();
        }
    }

    private final Object uriListLock = new Object();

    /**
     * Blocks until uriList has an entry at index or the dataset stops being active, so after
     * completion it returns even if the index is past the end.
     */
    void waitForUriAt(int index) throws IllegalStateException {
        try {
            logger.traceEntry();
            while (isDatasetActive() && !hasMoreUris(index)) {
                synchronized (uriListLock) {
                    wait(uriListLock);
                }
            }
        }
        catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        finally {
            logger.traceExit();
        }
    }

    /**
     * Called after each added requirement or collection URI, and on completion or destroy.
     */
    void unblockThreadsWaitingForArtifactUris() {
        synchronized (uriListLock) {
            uriListLock.notifyAll();
        }
    }
    
    /**
     * Number of deleted lists received; noDeletedExpected sets it straight to 2.
     */
    private int deletedReceived = 0;
    private final Object deletedResourcesLock = new Object();

    void waitForDeleted() throws IllegalStateException {
        try {
            logger.traceEntry();
            // Leaves as soon as one list has arrived or the dataset is inactive, while
            // notification itself happens only when the count is 2.
            while ( isDatasetActive() && deletedReceived == 0) {
                synchronized (deletedResourcesLock) {
                    wait( deletedResourcesLock );
                }
            }
        }
        catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        finally {
            logger.traceExit();
        }
    }

    void unblockThreadsWaitingForDeleted() {
        synchronized (deletedResourcesLock) {
        	deletedResourcesLock.notifyAll();
        }
    }

    /**
     * Waits on the shape condition, then returns every link type in one view whose token is null,
     * ignoring size and token. The project's default link types plus the build manager's internal
     * ones are built into a project and then a data source.
     */
    @Override
    public DatasetView getLinkTypes(String id, int size, String token) {
        try {
            logger.traceEntry();
            waitForShapes();
            String newToken = null;
            List<LinkType> linkTypeList = linkTypeFactory.getDefaultLinkTypes(projectUri);
            linkTypeList.addAll(buildManager.getInternalLinkTypes());
            Project project = buildManager.buildProject(this.projectUri, this.catalogUri, this.location, linkTypeList);
            DataSource dataSource = buildManager.buildDataSource(project);
            return new DatasetView(newToken, dataSource);
        }
        finally {
            logger.traceExit();
        }
    }

    /**
     * Builds one page of deleted-resource stubs from uris, starting at relativeStartIndex. The
     * page holds at most size minus urisAdded items, which is the room left after earlier parts of
     * the same page. An entry whose build throws is left out of the result.
     */
    List<Artifact> addDeletedArtifacts( List<String> uris, int relativeStartIndex, int size, int urisAdded, ResourceType resourceType )
    {
    	List<Artifact> artifactList = new ArrayList<>() ;
    	if ( uris == null ){
    		return artifactList ;
    	}
		// E.g. size 10, urisAdded 3, 20 URIs read from index 5: room is 7 and 15 are left, so 7
		// stubs are built.
		final int pageSize = resolvePageSize( size - urisAdded, uris.size() - relativeStartIndex );
		for ( int idx = relativeStartIndex; idx < relativeStartIndex + pageSize; idx++ ) {
			try {
				String uri = uris.get(idx);
				Artifact artifact = buildManager.buildDeletedArtifact(uri, resourceType );
				artifactList.add(artifact);
			}
			catch ( Exception t ) {
			}
		}
		return artifactList ;
    }
    
    /**
     * Returns one page of up to size artifacts starting at the token's index; the id, nolinks and
     * linksonly arguments are not read here. It fails fast if an abandon recorded an error, waits
     * for the deleted lists, then fills the page from deleted entries before artifact URIs.
     */
    @Override
    public DatasetView getResources(String id, int size, boolean nolinks, boolean linksonly, String token) {
        try {
        	
            logger.traceEntry();

            String err = getErrorMessage();

            if (!err.isEmpty()) {
                logger.error(Message.ERROR_PREVIOUS_ERRORS, err);
                throw new IllegalStateException(err);
            }

            logger.debug("size:" +  Integer.toString(size) );
            int startIndex = indexFromToken(token);
            // Deleted lists must arrive before indexes can be mapped, since they occupy the start
            // of the index space.
            waitForDeleted();
            if ( destroyed ) {
            	throw new IllegalStateException( "This viewer has been destroyed and can no longer be used." );
            }
            List<Artifact> artifactList ;
            artifactList = new ArrayList<Artifact>();
           
            int relativeStartIndex = startIndex;
            
            int totalNumberOfDeleted = numberOfDeletedResources();
            
            logger.debug("startIndex:" + Integer.toString(startIndex) + " totalNumberOfDeleted: " + Integer.toString(totalNumberOfDeleted) );	
           
            // Worked example: 3 deleted collections, 2 deleted requirements, size 4, null token.
            // Collections fill 3 slots, then requirements start at 0 with 1 slot left, so 4 stubs
            // are returned, the artifact page size is 0 and the next token is 4.
            if (startIndex < totalNumberOfDeleted) //if < total deleted return deleted
            {
            	logger.debug("Sending deleted resources with startIndex: " + Integer.toString(startIndex) );
            	int deletedCollectionsSize = 0 ;
            	if ( deletedCollections != null ){
            		deletedCollectionsSize = deletedCollections.size() ;
                	List<Artifact> deletedArtifacts = addDeletedArtifacts( deletedCollections, startIndex, size, 0, ResourceType.REQUIREMENT_COLLECTION );
                	artifactList.addAll( deletedArtifacts );
                	logger.debug("Added: " + Integer.toString(deletedArtifacts.size()) + " deleted collections");
            	}
            	int urisAdded = artifactList.size() ;
            	// Requirements follow the collections in the index space, so they are read only
            	// once the page has passed the collection part; rStartIndex is the position inside
            	// deletedRequirements.
            	if ( deletedRequirements != null && ( ( startIndex + urisAdded ) >= deletedCollectionsSize ) ){
            		int rStartIndex = startIndex + urisAdded - deletedCollectionsSize ;
            		List<Artifact> deletedArtifacts = addDeletedArtifacts( deletedRequirements, rStartIndex, size, urisAdded, ResourceType.REQUIREMENT );
                	artifactList.addAll( deletedArtifacts );
                	logger.debug("Added: " + Integer.toString(deletedArtifacts.size()) + " deleted requirements");
            	}
            	logger.debug("Total of " + Integer.toString( artifactList.size()) + " deleted artifacts" );
            	relativeStartIndex -= artifactList.size() ;
             }
            else {  //if >= total deleted adjust relative index
            	// Indexes past the deleted part map to uriList by subtracting the deleted total,
            	// e.g. index 12 with 5 deleted reads from uriList position 7.
            	relativeStartIndex -= totalNumberOfDeleted;
            }
            
            // Negative after a page filled by deleted entries; clamped so the wait and loop below
            // use a valid start.
            if ( relativeStartIndex < 0 ){
            	relativeStartIndex = 0;
            }
            	
            logger.debug("relativeStartIndex: " + Integer.toString(relativeStartIndex) );	
            	
            // May block until the loader has added enough URIs or has finished.
            waitForUriAt(relativeStartIndex);

            // Room left after deleted entries, limited by the URIs already listed; artifacts
            // arriving later are picked up by the next page.
            int pageSize = resolvePageSize( size - artifactList.size(), uriList.size() - relativeStartIndex );
            
            logger.debug("getResources: pageSize " + Integer.toString(pageSize) + " deleted artifacts count " + Integer.toString(artifactList.size()));
            
            for (int i = relativeStartIndex; i < relativeStartIndex + pageSize; i++) {
                try {
                    URI uri = uriList.get(i);
                    // A cleared soft reference yields null, in which case the artifact is built on
                    // this thread instead of coming from the background task.
                    Future<Artifact> future = pojoMap.get(uri).get();
                    Artifact artifact = future != null ? 
                        future.get() : 
                        buildManager.buildArtifact(uri, location, projectUri) ;
                    artifactList.add(artifact);
                }
                catch (Exception e) {
                    // A failed build is logged and skipped, so the page can hold fewer items than
                    // requested and the next token advances only by what was returned.
                    logger.error(e, Message.ERROR_BUILDING_ARTIFACT, uriList.get(i));
                }
            }
             
            logger.debug("getResources: returning " + Integer.toString( artifactList.size()) + " artifacts" );
            String newToken = nextToken(artifactList.size(), token);
            DataSource dataSource = buildManager.buildDataSource(artifactList);
            return new DatasetView(newToken, dataSource) ;
        }
        finally {
            logger.traceExit();
        }
    }

    private int numberOfDeletedResources() {
    	int deletedCollectionsSize = deletedCollections != null ? deletedCollections.size() : 0 ;
    	int deletedRequierementsSize = deletedRequirements != null ? deletedRequirements.size() : 0 ;
    	
    	return deletedCollectionsSize + deletedRequierementsSize ;
	}

    /**
     * Stores a comma-separated deleted list for this viewer's location. Each call replaces the
     * list for its type and counts toward the two lists that readers wait for.
     */
    @Override
	public void deletedResourceAdded( String uris, ResourceType resourceType, Location location ) {
		try {
            logger.traceEntry();
            if (!handles(location)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("deletedResourceAdded() was called but this viewer does not handle the location given. This update will be ignored.");
                }
                return;
            }     	
        	
            switch (resourceType) {
            case REQUIREMENT:
            	deletedRequirements = parseStringToList( uris );
            	deletedReceived++ ;
            	logger.debug("deletedResourceAdded REQUIREMENT: " + Integer.toString( deletedRequirements != null ? deletedRequirements.size() : 0) );
                break;
            case REQUIREMENT_COLLECTION:
            	deletedCollections = parseStringToList( uris );
            	deletedReceived++ ;
            	logger.debug("deletedResourceAdded COLLECTION: " + Integer.toString( deletedCollections != null ? deletedCollections.size() : 0 ));
                break;
            }
		} finally {
            // Runs even on the ignored-location path; readers are woken once two calls have been
            // counted.
            if (deletedReceived == 2 ) {
            	unblockThreadsWaitingForDeleted();
            }
		    logger.traceExit();
		}
	}

	/**
	 * Splits on a comma followed by one space, so "a, b" gives two entries. An empty string gives
	 * null rather than an empty list, and the result is fixed-size.
	 */
	List<String> parseStringToList( String uris ){
		if ( uris.isEmpty() ){
			return null ;
		}
    	return Arrays.asList( uris.split(", "));
	}

	/**
	 * Records the catalog URI and derives the project URI as its parent, e.g. a catalog path
	 * /a/b/catalog resolves to /a/, then wakes project waiters.
	 */
	@Override
	public void addProjectUri(URI rmCatalogUri) {
	    try {
	        logger.traceEntry();
	        this.catalogUri = rmCatalogUri;
	        URI baseUri = rmCatalogUri.resolve( ".." );
	        if (logger.isDebugEnabled()) {
	            logger.debug("Setting the reporting project uri to " + baseUri);
	        }
	        this.projectUri = baseUri;
	        unblockThreadsWaitingForProjectUri();
	    }
	    finally {
	        logger.traceExit();
	    }
	}

	/**
	 * For requirements and collections, queues a background build and publishes the URI. For
	 * shapes, hands the shape to the build manager and counts it. Other types are ignored.
	 */
	@Override
    public void resourceAdded(URI uri, ResourceType resourceType, Location location) {
        try {
            logger.traceEntry();
            if (!handles(location)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("resourceAdded() was called but this viewer does not handle the location given.  This update will be ignored.");
                }
                return;
            }
            switch (resourceType) {
                case REQUIREMENT :
                case REQUIREMENT_COLLECTION : {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Artifact detected: " + uri);
                    }
                    // The task is created with the current projectUri, so it uses whatever project
                    // URI has been set at this point.
                    FutureTask<Artifact> task = buildManager.newArtifactBuildTask(uri, location, projectUri);
                    // The URI is listed and its task mapped before the task is submitted and
                    // before readers are woken.
                    uriList.add(uri);
                    pojoMap.put(uri, new SoftReference<Future<Artifact>>(task));
                    threadPoolExecutor.submit(task);
                    unblockThreadsWaitingForArtifactUris();
                    break;
                }
                case RESOURCE_SHAPE : {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Resource Shape detected: " + uri);
                    }
                    buildManager.processResourceShape(uri, location);
                    noOfShapes++ ;
                    // Link type readers are woken only from the second shape on.
                    if(noOfShapes >= 2) {
                        unblockThreadsWaitingShapes();
                    }
                    break;
                }
                default : {
                	break;
                }
            }
        }
        finally {
            logger.traceExit();
        }
    }

    /**
     * Stops listening and marks the dataset inactive, then wakes URI waiters so pending reads
     * return with what has been loaded.
     */
    @Override
    public void datasetCompleted(Location location) {
        try {
            logger.traceEntry();
            if (!handles(location)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("datasetCompleted() was called, but this viewer does not handle the given location.  This update will be ignored.");
                }
                return;
            }
            this.datasetNotifier.removeListener(this);
            this.datasetActive = false;
            unblockThreadsWaitingForArtifactUris();
        }
        finally {
            logger.traceExit();
        }
    }

    /**
     * Keeps the cause's message, if a cause is given, so later getResources calls throw it, then
     * destroys the viewer.
     */
    @Override
    public void datasetAbandoned(Location location, Throwable err) {
        try {
            logger.traceEntry();
            if (!handles(location)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("datasetAbandoned() was called, but this viewer does not handle the given location.  This update will be ignored.");
                }
                return;
            }
            if ( null != err) {
                logger.debug( "Setting errorString to : " + err.getMessage());
                setErrorState(err);
            }
            destroy();
        }
        finally {
            logger.traceExit();
        }
    }

    private void setErrorState( Throwable err ) {
        logger.traceEntry();
        errorMessage = err.getMessage();
    }

	@Override
    public String getErrorMessage() {
        logger.traceEntry();
        return errorMessage;
    }

	/**
	 * Stops listening, marks the viewer inactive and destroyed, and interrupts the build pool. It
	 * then polls every 100 ms until no build thread is active, and finally wakes project and URI
	 * waiters.
	 */
	@Override
    public void destroy() {
        try {
            logger.traceEntry();
            this.datasetNotifier.removeListener(this);
            this.datasetActive = false;
            threadPoolExecutor.shutdownNow();
            destroyed = true;
            // Interrupts during this wait are ignored so the loop keeps polling until the pool
            // drains.
            while (threadPoolExecutor.getActiveCount() > 0) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    /* NOP */
                }
            }
            unblockThreadsWaitingForProjectUri();
            unblockThreadsWaitingForArtifactUris();
        }
        finally {
            logger.traceExit();
        }
    }

    @Override
    public boolean isPrimaryTextIncluded() {
        return ptext;
    }

    @Override
    public boolean isLinkTypesOnly() {
        return linkTypesOnly;
    }

	/**
	 * Marks both deleted lists as received without data, so getResources stops waiting and treats
	 * the deleted part as empty; the location argument is not checked.
	 */
	@Override
	public void noDeletedExpected(Location location) {
        try {
            logger.traceEntry();
            deletedReceived = 2;
            logger.debug("noDeletedExpected");
        	unblockThreadsWaitingForDeleted();
        }
        finally {
            logger.traceExit();
        }
		
	}

}
