/*
 * Reads a tracked resource set over HTTP as RDF and exposes it through two handles: one that pages
 * through the base member list and one that walks the change log. The constructor checks its
 * arguments, validates the set's resource, then asks subclass hooks to build both handles; the
 * abstract validate and get methods decide how the RDF is read, while the inner handle classes
 * hold the paging and walking logic. Every fetch funnels through the three-argument getResource,
 * which builds a fresh HTTP context and bumps the shared fetch counter. Handle state is
 * unsynchronized, so callers must serialize their use.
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

/*
 * This class is NOT multi-thread safe. It is the responsibility of the caller
 * to ensure synchronized use of the IBaseHandle and IChangeLogHandle objects.
 */
public abstract class AbstractTRS implements ITRS {

	private static final Log _logger = LogFactory.getLog(ITRS.class);
	protected final String _trsUrl;
	protected final HttpClient _httpClient;
	protected final IBaseHandle _base;
	protected final IChangeLogHandle _changeLog;
	protected final ITaskController _taskController;

	
	protected final IHttpContextFactory _httpContextFactory;

	
	/**
	 * Incremented once per fetch made through getResource, so callers holding the same counter see
	 * a running total of requests across everything that shares it.
	 */
	private final AtomicLong resourceFetchCount; 
	
	public AbstractTRS(String trsUrl, Resource trsResource,
			HttpClient httpClient, IHttpContextFactory httpContextFactory,
			ITaskController taskController, IRetryOnErrorAdvisor retryAdvisor,
			AtomicLong resourceFetchCount
			) throws TaskAbortedException, FetchException, InvalidTRSException,
			InterruptedException, IOException {
		if (trsUrl == null)
			throw new IllegalArgumentException(
					"Argument trsUrl must not be null");
		if (httpClient == null)
			throw new IllegalArgumentException(
					"Argument httpClient must not be null");
		if (httpContextFactory == null)
			throw new IllegalArgumentException(
					"Argument httpContextFactory must not be null");
		if (taskController == null)
			throw new IllegalArgumentException(
					"Argument taskController must not be null");
		this._trsUrl = trsUrl;
		this._httpClient = httpClient;
		this._httpContextFactory = httpContextFactory;
		this._taskController = taskController;
		this.resourceFetchCount = resourceFetchCount;
		// These hooks run from the constructor, after the fields above are set, so overrides can
		// use those fields; a subclass's own instance fields are not yet initialized at this
		// point.
		validateTRS(trsResource);
		_base = createBaseHandle();
		_changeLog = createChangeLogHandle(trsResource);
	}

	abstract protected IBaseHandle createBaseHandle()
			throws InvalidTRSException;

	@Override
	public IBaseHandle getBaseResourcesHandle() {
		return _base;
	}

	@Override
	public IChangeLogHandle getChangeLogHandle() {
		return _changeLog;
	}

	protected abstract IChangeLogHandle createChangeLogHandle(
			Resource trsResource) throws InvalidTRSException;

	protected Resource getResource(Resource resource,
			IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
			FetchException, InterruptedException, IOException {
		return getResource(resource.getURI(), retryAdvisor);
	}

	/**
	 * The shorter overloads all delegate here or to the three-argument form, so logging and
	 * counting happen in one place.
	 */
	protected Resource getResource(String uri,
			IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
			FetchException, InterruptedException, IOException {
		return getResource(uri, retryAdvisor, null);
	}

	/**
	 * Each call builds a new context for the client-credentials user; a non-null handler is
	 * attached to that context under a fixed attribute key.
	 */
	protected Resource getResource(String uri,
			IRetryOnErrorAdvisor retryAdvisor, IModelResponseCallback handler)
			throws TaskAbortedException, FetchException, InterruptedException,
			IOException {
		HttpContext ctx = _httpContextFactory
				.createContext(HttpContextConstants.CLIENT_CREDS_USER);
		if (handler != null) {
			ctx.setAttribute("model-response-callback", handler);
		}
		
		_logger.debug("Fetching TRS resource: " + uri);
		// Counted before the request is issued, so a fetch that later throws is still included in
		// the total.
		resourceFetchCount.incrementAndGet();
		return TRSUtil.getResource(uri, _httpClient, ctx, _taskController,
				retryAdvisor);
		
	}

	/**
	 * Plain delegation to getResource, kept as a separate overridable method for following links
	 * from pages and segments.
	 */
	protected Resource getLinkedResource(String uri,
			IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
			FetchException, InterruptedException, IOException {
		return getResource(uri, retryAdvisor);
	}

	protected Resource getLinkedResource(Resource resource,
			IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
			FetchException, InterruptedException, IOException {
		return getResource(resource, retryAdvisor);
	}

	abstract protected void validateTRS(Resource trsResource)
			throws InvalidTRSException;

	abstract protected void validateFirstBase(Resource baseResource)
			throws InvalidTRSException;

	abstract protected void validateBasePage(Resource basePage)
			throws InvalidTRSException;

	abstract protected void validateChangeLogSegment(Resource segment)
			throws InvalidTRSException;

	abstract protected void validateChangeEvent(RDFNode changeNode)
			throws InvalidTRSException;

	abstract protected Resource getBaseResource(Resource trsResource,
			IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
			FetchException, InterruptedException, IOException;

	abstract protected Resource getNextBasePage(Resource basePage);

	abstract protected Resource getCutoffEventResource(Resource baseResource);

	abstract protected Set<String> getMemberSet(Model basePage,
			Resource baseResource);

	abstract protected List<RDFNode> getChangeNodes(Resource segment);

	abstract protected Resource getNextSegment(Resource segment);

	abstract protected ChangeLogEntry createChangeLogEntry(
			Resource changeEvent);

	/**
	 * Paging state lives in _nextPage: null means no page has been read yet, RDF.nil means the
	 * last page was already returned, and any other value is the next page to fetch.
	 */
	public class BaseHandle implements IBaseHandle {
		private Resource _baseResource = null;
		private Resource _cutOffEvent = null;
		private Resource _nextPage = null;

		private Resource getResolvedBaseResource(
				IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
				FetchException, InvalidTRSException, InterruptedException,
				IOException {
			// Resolved at most once per handle and cached; the set is fetched again from _trsUrl
			// with no retry advisor, revalidated, and only then asked for its base resource.
			if (_baseResource == null) {
				Resource trsResource = AbstractTRS.this.getLinkedResource(
						AbstractTRS.this._trsUrl, null);
				AbstractTRS.this.validateTRS(trsResource);
				_baseResource = AbstractTRS.this.getBaseResource(trsResource,
						retryAdvisor);
				AbstractTRS.this.validateFirstBase(_baseResource);
			}
			return _baseResource;
		}

		@Override
		public String getCutoffEvent(IRetryOnErrorAdvisor retryAdvisor)
				throws TaskAbortedException, FetchException,
				InvalidTRSException, InterruptedException, IOException {
			// Cached after the first call, and reuses the cached base resource, so repeated calls
			// make no further requests.
			if (_cutOffEvent == null) {
				_cutOffEvent = AbstractTRS.this
						.getCutoffEventResource(getResolvedBaseResource(retryAdvisor));
			}
			return _cutOffEvent.getURI();
		}

		@Override
		public Set<String> getMembers(IRetryOnErrorAdvisor retryAdvisor)
				throws TaskAbortedException, FetchException,
				InvalidTRSException, InterruptedException, IOException {
			// The first call returns the members of the base resource itself, each later call
			// fetches the next linked page, and once the last page is consumed the method returns
			// null.
			final Resource page;
			if (_nextPage == null) {
				page = getResolvedBaseResource(retryAdvisor);
			} else {
				if (_nextPage.equals(RDF.nil))
					return null;
				if (_logger.isDebugEnabled()) {
					_logger.debug("Fetching base page resource: "
							+ _nextPage.getURI());
				}
		
				page = getLinkedResource(_nextPage, retryAdvisor);
			}
			AbstractTRS.this.validateBasePage(page);
			// A missing next link is turned into RDF.nil so the following call ends with null
			// instead of treating the handle as unread and starting again from the base.
			_nextPage = AbstractTRS.this.getNextBasePage(page);
			if (_nextPage == null)
				_nextPage = RDF.nil;

			// Members are read from the current page's model but interpreted against the base
			// resource, which comes from the cache here rather than a new fetch.
			return AbstractTRS.this.getMemberSet(page.getModel(),
					getResolvedBaseResource(retryAdvisor));
		}

		@Override
		public boolean hasNextPage() {
			// Also false before the first getMembers call, because _nextPage is still null then;
			// callers must read one page before this tells them anything.
			if (_nextPage != null && !_nextPage.equals(RDF.nil)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Holds no state between calls: every walk starts again from the first segment given to the
	 * constructor.
	 */
	public class ChangeLogHandle implements IChangeLogHandle {
		private final Resource _firstSegmentResource;

		public ChangeLogHandle(Resource changeLogResource) {
			if (changeLogResource == null)
				throw new IllegalArgumentException(
						"changeLogResource must not be null");
			_firstSegmentResource = changeLogResource;
		}

		@Override
		public LinkedList<ChangeLogEntry> getChangeEntries(
				ChangeLogEntry lastProcessed, IRetryOnErrorAdvisor retryAdvisor, AtomicLong totalPages, AtomicLong totalEntries)
				throws TaskAbortedException, FetchException,
				InvalidTRSException, InterruptedException, IOException,
				RollbackDetectedException, TruncatedChangeLogException {
			// Within a segment entries are sorted with InOrder and each one is inserted at the
			// front, so the result runs backwards through the walk; segments sorted A,B then C,D
			// give [D, C, B, A].
			LinkedList<ChangeLogEntry> changesDeque = new LinkedList<ChangeLogEntry>();
			
			Resource currentSegment = _firstSegmentResource;
			// Keeps only the first entry met for each changed URI; patch entries are not recorded,
			// so a later non-patch entry for the same URI is still added.
			Set<String> resourcesInDeque = new HashSet<String>();
			boolean lastProcessedFound = false;
			ChangeLogEntry rollbackEvent = null;
			// The walk ends when lastProcessed is matched, a rollback candidate exists, or
			// segments run out; a candidate found mid-segment still lets the rest of that segment
			// be processed.
			while (!lastProcessedFound && rollbackEvent == null
					&& currentSegment != null) {
				_taskController.checkpoint();
				validateChangeLogSegment(currentSegment);
				List<RDFNode> changeNodes = getChangeNodes(currentSegment);
				List<ChangeLogEntry> changeEntries = new ArrayList<ChangeLogEntry>(
						changeNodes.size());
				for (RDFNode changeNode : changeNodes) {
					_taskController.checkpoint();
					validateChangeEvent(changeNode);
					ChangeLogEntry currentChangeEntry = createChangeLogEntry(changeNode
							.asResource());
					changeEntries.add(currentChangeEntry);
				}
				Collections.sort(changeEntries, new ChangeLogEntry.InOrder());
				for (ChangeLogEntry currentChangeEntry : changeEntries) {
					int compare = currentChangeEntry.compareTo(lastProcessed);
					// An entry ordered before lastProcessed becomes the rollback candidate only if
					// it also orders before the current candidate; otherwise it falls through to
					// the checks below.
					if (compare < 0
							&& currentChangeEntry.compareTo(rollbackEvent) < 0) {
						rollbackEvent = currentChangeEntry;
						continue;
					}
					// The entry equal to lastProcessed marks where to stop and is itself never
					// returned.
					if (compare == 0) {
						lastProcessedFound = true;
						continue;
					}
					if (!resourcesInDeque.contains(currentChangeEntry.getChangedURI())) {
						
						
						//we dont want to add publication patch change events to this set, so that 
						//we are correctly able to skip them if something else also edits that resource
						if (! (currentChangeEntry instanceof ChangeLogPatch)) {
							resourcesInDeque.add(currentChangeEntry.getChangedURI());
						}
						changesDeque.add(0, currentChangeEntry);
						if (totalEntries != null)
							totalEntries.incrementAndGet();
					}
					
				}
				// Counts each segment processed, including the one in which the walk stopped.
				if (totalPages != null)
					totalPages.incrementAndGet();
				
				Resource nextSegment = AbstractTRS.this
						.getNextSegment(currentSegment);
				// Both a missing link and RDF.nil end the walk after this segment.
				if (nextSegment == null || nextSegment.equals(RDF.nil))
					currentSegment = null;
				else {
					if (_logger.isDebugEnabled()) {
						_logger
								.debug("Fetching change log segment resource: "
										+ nextSegment.getURI());
					}
					currentSegment = AbstractTRS.this.getResource(nextSegment
							.getURI(), retryAdvisor);
				}
			}
			// Reaching here without a match means either a rollback was seen or the log no longer
			// reaches back to lastProcessed; when lastProcessed is EMPTY_LOG_ENTRY the whole log
			// is expected and the collected entries are returned. A candidate is ignored when the
			// match was also found.
			if (!lastProcessedFound) {
				if (rollbackEvent != null)
					throw new RollbackDetectedException(MessageFormat.format(
							Messages.getServerString("trs.rollback"),
							lastProcessed.toString(), rollbackEvent.toString())); //$NON-NLS-1$;
				else {
					// Deal with the no last processed entry case here
					if (!lastProcessed.equals(ChangeLogEntry.EMPTY_LOG_ENTRY))
						throw new TruncatedChangeLogException(MessageFormat.format(
								Messages.getServerString("trs.truncated"),
								lastProcessed.toString())); //$NON-NLS-1$;
				}
			}
			return changesDeque;
		}

		/**
		 * Compares event URIs in document order without sorting, and returns null when no segment
		 * holds the cutoff event; the counter counts every segment visited, including the matching
		 * one.
		 */
		@Override
		public ChangeLogEntry findChangeLogEntryForCutoffEvent(
				String cutoffEvent, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter)
				throws TaskAbortedException, FetchException,
				InvalidTRSException, InterruptedException, IOException {
			if (cutoffEvent == null)
				throw new IllegalArgumentException(
						"cutoffEvent must not be null");
			ChangeLogEntry entry = null;
			// An RDF.nil cutoff stands for an empty log, answered without fetching anything.
			if (RDF.nil.getURI().equals(cutoffEvent))
				return ChangeLogEntry.EMPTY_LOG_ENTRY;
			Resource currentSegment = _firstSegmentResource;
			while (currentSegment != null) {
				validateChangeLogSegment(currentSegment);
				if (counter !=null)
					counter.incrementAndGet();
				List<RDFNode> changeNodes = getChangeNodes(currentSegment);
				for (RDFNode changeNode : changeNodes) {
					_taskController.checkpoint();
					validateChangeEvent(changeNode);
					Resource change = changeNode.asResource();
					String identifier = change.getURI();
					if (identifier.equals(cutoffEvent)) {
						entry = createChangeLogEntry(changeNode.asResource());
						// Clearing currentSegment both ends the outer loop and skips the
						// next-segment fetch below.
						currentSegment = null;
						break;
					}
				}
				if (currentSegment != null) {
					Resource nextSegment = AbstractTRS.this
							.getNextSegment(currentSegment);
					if (nextSegment == null || nextSegment.equals(RDF.nil))
						currentSegment = null;
					else {
						if (_logger.isDebugEnabled()) {
							_logger
									.debug("Fetching change log segment resource: "
											+ nextSegment.getURI());
						}
						currentSegment = AbstractTRS.this.getResource(
								nextSegment.getURI(), retryAdvisor);
					}
				}
			}
			return entry;
		}
	}
}
