/*
 * Reads a tracked resource set over HTTP as RDF and exposes it through two lazy handles: one pages
 * through the base members, the other walks the change log segment by segment. Subclasses supply
 * the version-specific parts: the validators, how links to base pages and next segments are found,
 * how members and change nodes are read, and how entries are built. The constructor validates the
 * TRS resource it is given and builds both handles. Those handles later fetch pages through
 * getResource, sharing the HTTP client, context factory and task controller. Paging state lives
 * inside each BaseHandle, so one handle is consumed page by page.
 */
package com.ibm.team.jis.lqe.espresso.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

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

/**
 * A generic TRS, either 1.0 or 2.0.
 */
public abstract class AbstractTRS implements ITRS {
	/**
	 * The logger is keyed to the ITRS interface, so debug lines about fetched pages appear under
	 * that category.
	 */
	private static final Log _logger = LogFactory.getLog(ITRS.class);
	
	/**
	 * Implementation of the base handle.
	 */
	public class BaseHandle implements IBaseHandle {		
		/**
		 * Cached once resolved; null means the TRS and its base have not been fetched yet.
		 */
		private Resource _baseResource = null;
		/**
		 * Cached cut-off event resource, looked up once from the resolved base.
		 */
		private Resource _cutOffEvent = null;
		/**
		 * Paging cursor: null before the first call, RDF.nil once the last page has been read,
		 * otherwise the link to the next page to fetch.
		 */
		private Resource _nextPage = null;
		
		@Override
		public String getCutoffEvent(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException {
			// The first call fetches the TRS and base if needed; later calls reuse the cached
			// resource with no network access.
			if (_cutOffEvent == null)
				_cutOffEvent = getCutoffEventResource(getResolvedBaseResource(retryAdvisor));
			return _cutOffEvent.getURI();
		}

		@Override
		public Set<String> getMembers(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException {
			Resource page = null;
			
			// The first call reads the resolved base itself as the first page; once the cursor is
			// RDF.nil, every later call returns null without fetching.
			if (_nextPage == null)
				page = getResolvedBaseResource(retryAdvisor);
			else if (_nextPage.equals(RDF.nil))
				return null;
			else {
				if (_logger.isDebugEnabled())
					_logger.debug("Fetching base page resource: " + _nextPage.getURI());
				page = getResource(_nextPage, retryAdvisor);
			}
			
			validateBasePage(page);
			
			// The cursor advances before returning; a page with no next link is marked with
			// RDF.nil, so the next call ends paging instead of restarting at the base.
			_nextPage = getNextBasePage(page);
			if (_nextPage == null)
				_nextPage = RDF.nil;
			
			// Members are read from the current page's model, with the cached base resource passed
			// as the second argument.
			return getMemberSet(page.getModel(), getResolvedBaseResource(retryAdvisor));
		}
				
		private Resource getResolvedBaseResource(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException {
			if (_baseResource == null) {
				// The TRS is fetched again from its URL with a null retry advisor rather than the
				// caller's.
				Resource trsResource = getResource(_trsUrl, null);
				// If this validation throws, nothing is cached yet and the next call fetches the
				// TRS again.
				validateTRS(trsResource);
				
				_baseResource = getBaseResource(trsResource, retryAdvisor);
				validateFirstBase(_baseResource);
			}
			return _baseResource;
		}
	}
	
	/**
	 * Implementation of the change log handle.
	 */
	public class ChangeLogHandle implements IChangeLogHandle {
		/**
		 * The walk starts from this resource; later segments are reached by following next links,
		 * so this one is never refetched.
		 */
		private final Resource _firstSegmentResource;
		
		public ChangeLogHandle(Resource changeLogResource) {
			if (changeLogResource == null)
				throw new IllegalArgumentException("changeLogResource must not be null");
			
			_firstSegmentResource = changeLogResource;
		}
		
		@Override
		public LinkedList<ChangeLogEntry> getChangeEntries(ChangeLogEntry lastProcessed, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException, RollbackDetectedException, TruncatedChangeLogException {
		    // Arrange the entries in a deque so that the caller can pop them in order of occurrence from oldest to newest.
		    LinkedList<ChangeLogEntry> changesDeque = new LinkedList<ChangeLogEntry>();
			
			Resource currentSegment = _firstSegmentResource;
			// Holds the URIs that already have an entry in the deque, so only the newest change
			// per resource is kept.
			Set<String> resourcesInDeque = new HashSet<String>();
			boolean lastProcessedFound = false;
			// Set to an entry ordered before lastProcessed, or one with its order but another
			// identifier, which signals a possible rollback.
			ChangeLogEntry rollbackEvent = null;
			
			// Walks segments until lastProcessed is met, a rollback candidate is seen or no next
			// segment is linked; a segment is always read to its end before these flags are
			// checked again.
			while (!lastProcessedFound && rollbackEvent == null && currentSegment != null) {
				// Checkpoints before each segment and each node let a cancelled task stop the
				// walk.
				_taskController.checkpoint();
				
				validateChangeLogSegment(currentSegment);
				
				List<RDFNode> changeNodes = getChangeNodes(currentSegment);
				List<ChangeLogEntry> changeEntries = new ArrayList<ChangeLogEntry>(changeNodes.size());
				
				for (RDFNode changeNode : changeNodes) {
					_taskController.checkpoint();
					
					validateChangeEvent(changeNode);

					ChangeLogEntry currentChangeEntry = createChangeLogEntry(changeNode.asResource());
				   	changeEntries.add(currentChangeEntry);
				}

				//Now sort and process the entries
				Collections.sort(changeEntries, new ChangeLogEntry.InOrder());
				
				// InOrder puts entries newest first, and each newer entry is pushed to the front,
				// so the deque ends oldest first. Example: lastProcessed has order 3 and a segment
				// holds orders 5, 4, 3 for distinct URIs. Entry 5 gives [5], entry 4 gives [4, 5],
				// and 3 matches, so [4, 5] is returned.
				for (ChangeLogEntry currentChangeEntry : changeEntries) {
					int compare = currentChangeEntry.compareTo(lastProcessed);

					// Because compareTo(null) is -1, the first older entry always becomes the
					// candidate, and each still older one replaces it, leaving the oldest seen.
					if (compare < 0 && currentChangeEntry.compareTo(rollbackEvent) < 0)
						rollbackEvent = currentChangeEntry;
					else if (compare == 0)
						lastProcessedFound = true;
					else {
						//We don't care about repeat changes to the same resource before the last one
						if (resourcesInDeque.add(currentChangeEntry.getChangedURI()))
							changesDeque.add(0, currentChangeEntry);
					}
				}
				
				// Counts one per segment processed.
				if (counter != null)
					counter.incrementAndGet();

				Resource nextSegment = getNextSegment(currentSegment);
			
	            // A missing link or RDF.nil ends the walk.
	            if (nextSegment == null || nextSegment.equals(RDF.nil))
	            	currentSegment = null;
	            else {
					if (_logger.isDebugEnabled())
						_logger.debug("Fetching change log segment resource: " + nextSegment.getURI());
				    currentSegment = getResource(nextSegment.getURI(), retryAdvisor);
	            }
			}
			
			// A rollback candidate matters only when lastProcessed was never found; older entries
			// seen after the match in the same segment are ignored.
			if (!lastProcessedFound) {
				if (rollbackEvent != null)
					throw new RollbackDetectedException(MessageFormat.format(Messages.getServerString("trs.rollback"), lastProcessed.toString(), rollbackEvent.toString()));
				else if (!lastProcessed.equals(ChangeLogEntry.EMPTY_LOG_ENTRY))
					throw new TruncatedChangeLogException(MessageFormat.format(Messages.getServerString("trs.truncated"), lastProcessed.toString()));
			}
			
			return changesDeque;
		}

		@Override
		public ChangeLogEntry findChangeLogEntryForCutoffEvent(String cutoffEvent, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException {
			// A null event is rejected, and the RDF.nil URI maps to EMPTY_LOG_ENTRY without
			// reading any segment.
			if (cutoffEvent == null)
				throw new IllegalArgumentException("cutoffEvent must not be null");
			else if (RDF.nil.getURI().equals(cutoffEvent))
				return ChangeLogEntry.EMPTY_LOG_ENTRY;
			
			ChangeLogEntry entry = null;
			Resource currentSegment = _firstSegmentResource;
			
			// Segments are scanned in link order and nodes in the order getChangeNodes gives, with
			// no sorting. The first node whose URI equals the event wins. The counter rises for
			// each segment entered, including the one holding the match.
			while (currentSegment != null) {
				validateChangeLogSegment(currentSegment);
				
				if (counter != null)
					counter.incrementAndGet();
				
				List<RDFNode> changeNodes = getChangeNodes(currentSegment);
				
				for (RDFNode changeNode : changeNodes) {
					_taskController.checkpoint();
					
					validateChangeEvent(changeNode);
					
					Resource change = changeNode.asResource();
					String identifier = change.getURI();
					
					if (identifier.equals(cutoffEvent))
						return createChangeLogEntry(changeNode.asResource());
				}
				
				Resource nextSegment = getNextSegment(currentSegment);
				
	            if (nextSegment == null || nextSegment.equals(RDF.nil))
	            	currentSegment = null;
	            else {
					if (_logger.isDebugEnabled())
						_logger.debug("Fetching change log segment resource: " + nextSegment.getURI());
				    currentSegment = getResource(nextSegment.getURI(), retryAdvisor);
	            }
			}
			
			// entry is never assigned, so a log without the event yields null.
			return entry;
		}
	}
	
	/**
	 * Serves both as the TRS address and as the key for each functional user HTTP context.
	 */
	protected final String _trsUrl;
	protected final HttpClient _httpClient;
	protected final IBaseHandle _base;
	protected final IChangeLogHandle _changeLog;
	protected final ITaskController _taskController;
	protected final IHttpContextFactory _httpContextFactory;
	
	/**
	 * Rejects a null URL, client, context factory or controller and validates the passed TRS
	 * resource. It then builds both handles through the subclass factory methods, the change log
	 * handle from the TRS resource itself.
	 */
	public AbstractTRS(String trsUrl, Resource trsResource, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException {
		if (trsUrl == null)
			throw new IllegalArgumentException("Argument trsUrl must not be null");
		else if (httpClient == null)
			throw new IllegalArgumentException("Argument httpClient must not be null");
		else if (httpContextFactory == null)
			throw new IllegalArgumentException("Argument httpContextFactory must not be null");
		else if (taskController == null)
			throw new IllegalArgumentException("Argument taskController must not be null");
		
		_trsUrl = trsUrl;
		_httpClient = httpClient;
		_httpContextFactory = httpContextFactory;
		_taskController = taskController;
		
		validateTRS(trsResource);
		
		_base = createBaseHandle();
		_changeLog = createChangeLogHandle(trsResource);
	}
	
	protected abstract IBaseHandle createBaseHandle() throws InvalidTRSException;
	protected abstract IChangeLogHandle createChangeLogHandle(Resource changeLogResource) throws InvalidTRSException;
	
	/*
	 * @see com.ibm.team.jis.lqe.espresso.trsparser.ITRS#getBaseResourcesHandle()
	 */
	@Override
	public IBaseHandle getBaseResourcesHandle() {
		return _base;
	}

	/*
	 * @see com.ibm.team.jis.lqe.espresso.trsparser.ITRS#getChangeLogHandle()
	 */
	@Override
	public IChangeLogHandle getChangeLogHandle() {
		return _changeLog;
	}
	
	/**
	 * Fetches by URI again rather than reading the given resource's own model.
	 */
	protected Resource getResource(Resource resource, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException {
		return getResource(resource.getURI(), retryAdvisor);
	}
	
	protected Resource getResource(String uri, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException {
		// Each fetch gets a new functional user context for the TRS URL.
		return TRSUtil.getResource(uri, _httpClient, _httpContextFactory.createFunctionalUserContext(_trsUrl), _taskController, retryAdvisor);
	}
	
	/**
	 * Validators throw InvalidTRSException; they run on the TRS before the handles are built and
	 * on each base page, segment and change node as it is read.
	 */
	protected abstract void validateTRS(Resource trsResource) throws InvalidTRSException;
	protected abstract void validateFirstBase(Resource baseResource) throws InvalidTRSException;
	protected abstract void validateBasePage(Resource page) throws InvalidTRSException;
	protected abstract void validateChangeLogSegment(Resource changeLogSegment) throws InvalidTRSException;
	protected abstract void validateChangeEvent(RDFNode changeEvent) throws InvalidTRSException;
	protected abstract Resource getBaseResource(Resource trsResource, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException;
	/**
	 * A null result is turned into RDF.nil by getMembers, ending paging.
	 */
	protected abstract Resource getNextBasePage(Resource page);
	protected abstract Resource getCutoffEventResource(Resource baseResource);
	protected abstract Set<String> getMemberSet(Model model, Resource page);
	
	protected abstract List<RDFNode> getChangeNodes(Resource changeLogSegment);
	/**
	 * A null or RDF.nil result ends a change log walk.
	 */
	protected abstract Resource getNextSegment(Resource changeLogSegment);
	protected abstract ChangeLogEntry createChangeLogEntry(Resource changeResource);
}
