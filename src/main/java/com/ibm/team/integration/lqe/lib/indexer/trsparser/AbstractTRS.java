/*
 * Shared engine for reading a Tracked Resource Set. Subclasses supply the version-specific parts:
 * validation, how to find the base, its pages, cutoff event and members, and how to walk change
 * log segments. This class and its two inner handles drive the fetching and iteration. The
 * constructor checks its arguments, validates the TRS resource and then asks the subclass for a
 * base handle and a change log handle. BaseHandle loads the base lazily and hands out member sets
 * page by page, while ChangeLogHandle follows next-segment links from the first segment until
 * rdf:nil or null; each fetch gets a fresh HTTP context and goes through TRSUtil.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.IModelResponseCallback;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public abstract class AbstractTRS implements ITRS {

    /**
     * The logger is named after ITRS rather than this class, so it shares one category with
     * TRSUtil.
     */
    private static final Log _logger = LogFactory.getLog(ITRS.class);

    protected final String          _trsUrl;
    protected final HttpClient      _httpClient;
    protected final IBaseHandle     _base;
    protected final IChangeLogHandle   _changeLog;
    protected final ITaskController _taskController;
    protected final IHttpContextFactory _httpContextFactory;

    public AbstractTRS(String trsUrl,
            Resource trsResource,
            HttpClient httpClient,
            IHttpContextFactory httpContextFactory,
            ITaskController taskController,
            IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
    {
        // Null checks cover the URL, client, context factory and task controller; trsResource is
        // not checked here and goes straight to validateTRS.
        if ( trsUrl == null )
            throw new IllegalArgumentException("Argument trsUrl must not be null");
        if ( httpClient == null )
            throw new IllegalArgumentException("Argument httpClient must not be null");
        if ( httpContextFactory == null )
            throw new IllegalArgumentException("Argument httpContextFactory must not be null");
        if ( taskController == null )
            throw new IllegalArgumentException("Argument taskController must not be null");

        _trsUrl = trsUrl;
        _httpClient = httpClient;
        _httpContextFactory = httpContextFactory;
        _taskController = taskController;

        // Run common sanity checks on the trs resource
        validateTRS(trsResource);

        // Create the base handle
        _base = createBaseHandle();

        // Create the change log handle
        _changeLog = createChangeLogHandle(trsResource);
    }

    /**
     * Called from the constructor after validateTRS and before the final fields _base and
     * _changeLog are set. An implementation therefore runs before the subclass constructor body,
     * so it must not rely on subclass fields or on those two handles.
     */
    protected abstract IBaseHandle createBaseHandle() throws InvalidTRSException;
    /**
     * Receives the TRS resource given to the constructor, though the parameter is named
     * changeLogResource; it runs after createBaseHandle, under the same constructor-time limits.
     */
    protected abstract IChangeLogHandle createChangeLogHandle(Resource changeLogResource) throws InvalidTRSException;

    @Override 
    public IBaseHandle getBaseResourcesHandle()
    {
        return _base;
    }

    @Override
    public IChangeLogHandle getChangeLogHandle()
    {
        return _changeLog;
    }

    /**
     * Every overload ends in TRSUtil.getResource. This one fetches by the node's URI, so only that
     * URI matters, not any statements the given resource already carries.
     */
    protected Resource getResource(Resource resource, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException
    {
        return getResource(resource.getURI(), retryAdvisor);
    }

    protected Resource getResource(String uri, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException
    {
        return getResource(uri, retryAdvisor, null);
    }

    /**
     * Builds a new HTTP context per request from CLIENT_CREDS_USER, so no context is shared
     * between fetches. A non-null handler such as NextPageLinkHandler travels with the request in
     * that context under the attribute key model-response-callback, which must stay in step with
     * the code that reads the context.
     */
    protected Resource getResource(String uri, IRetryOnErrorAdvisor retryAdvisor, IModelResponseCallback handler) throws TaskAbortedException, FetchException, InterruptedException, IOException
    {
        HttpContext ctx = _httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
        if (handler != null) {
            ctx.setAttribute("model-response-callback", handler);
        }
        return TRSUtil.getResource(uri, _httpClient, ctx, _taskController, retryAdvisor);
    }

    /**
     * Handling of Linked resources which might be 1.0 or 2.0 specific
     */
    protected Resource getLinkedResource(String uri, IRetryOnErrorAdvisor retryAdvisor)  throws TaskAbortedException, FetchException, InterruptedException, IOException
    {
        return getResource(uri, retryAdvisor);
    }
    /**
     * Plain delegation, but both variants are protected and non-final so a version subclass can
     * change how linked pages are fetched. BaseHandle uses them for the TRS document and base
     * pages, while change log segments go straight to getResource.
     */
    protected Resource getLinkedResource(Resource resource, IRetryOnErrorAdvisor retryAdvisor)   throws TaskAbortedException, FetchException, InterruptedException, IOException
    {
        return getResource(resource, retryAdvisor);
    }

    /**
     * Validation hooks throw InvalidTRSException when a resource does not fit the expected shape.
     * The handles call them on the TRS document, each base page, each segment and each change node
     * before reading it.
     */
    protected abstract void validateTRS(Resource trsResource) throws InvalidTRSException;
    protected abstract void validateFirstBase(Resource baseResource) throws InvalidTRSException;
    protected abstract void validateBasePage(Resource page) throws InvalidTRSException;
    protected abstract void validateChangeLogSegment(Resource segment) throws InvalidTRSException;
    protected abstract void validateChangeEvent(RDFNode changeNode) throws InvalidTRSException;

    /**
     * Lookup hooks read the version-specific structure. getNextBasePage and getNextSegment may
     * return null or rdf:nil, and the handles treat both as the end of the chain.
     */
    protected abstract Resource getBaseResource(Resource trsResource, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException;
    protected abstract Resource getNextBasePage(Resource page);
    protected abstract Resource getCutoffEventResource(Resource baseResource);
    protected abstract Set<String> getMemberSet(Model model, Resource baseResource);

    /**
     * Entries built by createChangeLogEntry are sorted with ChangeLogEntry.InOrder and compared
     * with compareTo in getChangeEntries, so both must give a consistent order.
     */
    protected abstract List<RDFNode> getChangeNodes(Resource segment);
    protected abstract Resource getNextSegment(Resource segment);
    protected abstract ChangeLogEntry createChangeLogEntry(Resource changeResource); 

    /**
     * Resolves the base lazily and iterates its pages. The three fields are the only state and are
     * written without synchronization; nothing resets _nextPage, so once the last page is served
     * every later call returns null.
     */
    public class BaseHandle implements IBaseHandle
    {
        private Resource _baseResource = null;
        private Resource _cutOffEvent = null;
        private Resource _nextPage = null;	
        /**
         * @return the base resource, downloaded and validated on first use
         */
        private Resource getResolvedBaseResource(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
        {
            // On first use the TRS document is fetched again from _trsUrl, with no retry advisor
            // for that fetch, instead of reusing the resource given to the constructor. The result
            // is cached, so getMembers and getCutoffEvent share one download.
            if (_baseResource == null)
            {	//download the TRS resource to look for the base resource and throw InvalidTRS if not found
                Resource trsResource = getLinkedResource(_trsUrl, null);
                validateTRS(trsResource);
                _baseResource = getBaseResource(trsResource, retryAdvisor);
                validateFirstBase(_baseResource);
            }
            return _baseResource;
        }

        public String getCutoffEvent(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
        {
            // The cutoff resource is cached after the first lookup.
            // findChangeLogEntryForCutoffEvent reads an rdf:nil URI returned from here as an empty
            // log.
            if ( _cutOffEvent == null ) {
                _cutOffEvent = getCutoffEventResource(getResolvedBaseResource(retryAdvisor));
            }
            return _cutOffEvent.getURI();
        }
        
        /**
         * Returns one page of members per call and null once the pages are used up. For example,
         * with a base split into pages A and B: call 1 reads A (the base resource itself) and sets
         * _nextPage to B; call 2 fetches B, finds no next link and stores rdf:nil; call 3 sees
         * rdf:nil and returns null.
         */
        public Set<String> getMembers(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
        {
            Resource page = null;
            if ( _nextPage == null )
            {
                // load the first base-member page
                page = getResolvedBaseResource(retryAdvisor);
            } else {
                // we've iterated through the pages, first check that there are more in this base
                if ( _nextPage.equals(RDF.nil) ) {
                    return null;
                }
                if ( _logger.isDebugEnabled() ) {
                    _logger.debug("Fetching base page resource: "+_nextPage.getURI());
                }
                page = getLinkedResource(_nextPage, retryAdvisor);
            }
            
            // Validation runs before the next link is read, so an invalid page throws and leaves
            // _nextPage pointing at the same page.
            validateBasePage(page);
            _nextPage = getNextBasePage(page);
            // A null from the subclass becomes the rdf:nil sentinel, because a null _nextPage
            // means the first page has not been loaded yet.
            if ( _nextPage == null) {
                _nextPage = RDF.nil;
            }

            // getMemberSet gets the current page's model together with the cached base resource,
            // not the page resource itself.
            return getMemberSet(page.getModel(), getResolvedBaseResource(retryAdvisor));
        }
    }

    /**
     * Walks the change log from the segment given at construction. Unlike BaseHandle it keeps no
     * iteration state, so each call starts again from that first segment.
     */
    public class ChangeLogHandle implements IChangeLogHandle
    {
        private final Resource _firstSegmentResource;

        public ChangeLogHandle(Resource changeLogResource)
        {
            if (changeLogResource == null) {
                throw new IllegalArgumentException("changeLogResource must not be null");
            }
            _firstSegmentResource = changeLogResource;
        }
        
        /**
         * Collects the entries that are not older than lastProcessed, walking segments until
         * lastProcessed turns up, a rollback candidate is recorded, or the chain ends. Each
         * segment's nodes are validated, turned into entries and sorted with InOrder before
         * comparing, so their order inside the segment does not matter.
         */
        public LinkedList<ChangeLogEntry> getChangeEntries(ChangeLogEntry lastProcessed, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException, RollbackDetectedException, TruncatedChangeLogException
        {
            LinkedList<ChangeLogEntry> changesDeque = new LinkedList<ChangeLogEntry>();
            Resource currentSegment = _firstSegmentResource;
            // Holds changed URIs already queued, so only the first entry met for each URI is kept
            // and later entries for the same resource are dropped.
            Set<String> resourcesInDeque = new HashSet<String>();

            boolean lastProcessedFound = false;
            ChangeLogEntry rollbackEvent = null;

            // Stop conditions are checked only between segments, so the rest of the segment
            // holding lastProcessed is still compared before the walk ends.
            while( !lastProcessedFound && rollbackEvent == null && currentSegment != null)
            {
                // Checkpoints give the task controller a chance to stop the walk between segments
                // and between change nodes.
                _taskController.checkpoint();

                // There are more segments to process, get the change events and update the lastProcessed.
                // Entries are prepended to the deque, so that the deque ends up in forward time order
                validateChangeLogSegment(currentSegment);
                List<RDFNode> changeNodes = getChangeNodes(currentSegment);

                // this segment may not be in order.. and we don't want to 
                // either miss an 'lastProcessed' or add it twice
                // so we load it all into a list and sort it
                List<ChangeLogEntry> changeEntries = new ArrayList<ChangeLogEntry>(changeNodes.size());
                for (RDFNode changeNode : changeNodes) {
                    _taskController.checkpoint();
                    validateChangeEvent(changeNode);
                    ChangeLogEntry currentChangeEntry = createChangeLogEntry(changeNode.asResource());
                    changeEntries.add(currentChangeEntry);
                }
                Collections.sort(changeEntries, new ChangeLogEntry.InOrder() );

                // now iterate and do the real comparisons
                for (ChangeLogEntry currentChangeEntry : changeEntries ) {
                    // A negative result marks this entry as older than lastProcessed, zero marks
                    // it as the same entry, and a positive result as newer.
                    int compare = currentChangeEntry.compareTo(lastProcessed);
                    // An older entry replaces the rollback candidate only if it also compares
                    // below the one already held.
                    if ( compare < 0 && currentChangeEntry.compareTo(rollbackEvent) < 0) {
                        // an entry older than lastProcessed, save for later
                        rollbackEvent = currentChangeEntry;
                    } else if ( compare == 0 ) {
                        lastProcessedFound = true;
                    } else {
                        if ( resourcesInDeque.add(currentChangeEntry.getChangedURI()) ){
                            // Inserting at index 0 reverses the order of discovery, so the entry
                            // found first ends up at the tail of the deque.
                            changesDeque.add(0, currentChangeEntry);
                        }
                    }
                }

                // update our segment count
                if (counter != null)
                {
                    counter.incrementAndGet();
                }

                // get the next segment and loop
                Resource nextSegment = getNextSegment(currentSegment);
                // Both null and rdf:nil end the chain; otherwise the next segment is downloaded
                // with the caller's retry advisor.
                if ( nextSegment == null || nextSegment.equals(RDF.nil)) {
                    currentSegment = null;
                } else {
                    if ( _logger.isDebugEnabled() ) {
                        _logger.debug("Fetching change log segment resource: "+nextSegment.getURI());
                    }
                    currentSegment = getResource(nextSegment.getURI(), retryAdvisor);
                }
            }

            // if yielded everything, either due to short change log or wrong lastProcessed
            // check that we actually encountered our lastProcessed
            if ( !lastProcessedFound )
            {
                if ( rollbackEvent != null) {
                    throw new RollbackDetectedException(MessageFormat.format(Messages.getServerString("trs.rollback"), lastProcessed.toString(), rollbackEvent.toString()));
                } else if (!lastProcessed.equals(ChangeLogEntry.EMPTY_LOG_ENTRY)) {
                    throw new TruncatedChangeLogException(MessageFormat.format(Messages.getServerString("trs.truncated"), lastProcessed.toString()));
                }
            }

            return changesDeque;
        }
        
        /**
         * Scans every node of every segment in chain order and returns the entry whose change URI
         * equals cutoffEvent as soon as it is found. Returns null when the chain ends without a
         * match.
         */
        public  ChangeLogEntry findChangeLogEntryForCutoffEvent(String cutoffEvent, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
        {
            if ( cutoffEvent == null ) {
                throw new IllegalArgumentException("cutoffEvent must not be null");
            }

            // if the cutoffEvent is rdf:nil, return a ChangeLogEntry.EMPTY_LOG_ENTRY
            if ( RDF.nil.getURI().equals(cutoffEvent) ) {
                return ChangeLogEntry.EMPTY_LOG_ENTRY;
            }

            ChangeLogEntry entry = null;

            // walk the chain of segments starting from the first one
            Resource currentSegment = _firstSegmentResource;
            while ( currentSegment != null) { 

                validateChangeLogSegment(currentSegment);

                // update our segment count
                if (counter != null) {
                    // Each segment is counted as soon as it is validated, before its nodes are
                    // scanned, so the segment holding the match is counted too.
                    counter.incrementAndGet();
                }

                List<RDFNode> changeNodes = getChangeNodes(currentSegment);
                for ( RDFNode changeNode : changeNodes ) {

                    _taskController.checkpoint();
                    
                    // make sure it is a valid change (we are going to walk all of the nodes if we don't find it sooner)
                    validateChangeEvent(changeNode);
                    Resource change = changeNode.asResource();

                    // Matching uses the exact URI string, so the cutoff URI must be spelled
                    // exactly as in the log.
                    if ( change.getURI().equals(cutoffEvent) ) {
                        entry = createChangeLogEntry(changeNode.asResource());
                        return entry;
                    } 
                }
                
                // continue walking the segments
                Resource nextSegment = getNextSegment(currentSegment);
                if ( nextSegment == null || nextSegment.equals(RDF.nil)) {
                    currentSegment = null;
                } else {
                    if ( _logger.isDebugEnabled() ) {
                        _logger.debug("Fetching change log segment resource: "+nextSegment.getURI());
                    }
                    currentSegment = getResource(nextSegment.getURI(), retryAdvisor);
                }
            }
            
            return entry;
        }
    }
}
