/*
 * Reads a Tracked Resource Set over HTTP. The constructor checks its arguments, validates the TRS
 * resource and has the subclass build a base handle and a change log handle. Those inner classes
 * then walk base pages and change log segments on demand, fetching each linked document through
 * getResource with one shared HTTP client, context factory, task controller and caller-supplied
 * fetch counter. Subclasses supply every format-specific step through the abstract hooks.
 * ChangeLogHandle returns entries newer than a last-processed entry and reports rollback or
 * truncation when that entry is never reached.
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
import org.apache.log4j.Logger;

/**
 * A base class that manages the TRS base and change log entries building on the Jena Resource
 * type.
 */
public abstract class AbstractTRS implements ITRS
	{
		private static final Log _logger = LogFactory.getLog(ITRS.class);

		protected final String _trsUrl;

		protected final HttpClient _httpClient;

		protected final IBaseHandle _base;

		protected final IChangeLogHandle _changeLog;

		protected final ITaskController _taskController;

		protected final IHttpContextFactory _httpContextFactory;
		
		/**
		 * Shared with the caller. getResource adds one per call before fetching, so calls that
		 * then throw are counted too.
		 */
		private final AtomicLong resourceFetchCount;
		
		/**
		 * Read once at class load from the lqe.trs.opt system property, defaulting to true.
		 * Boolean.parseBoolean makes any value other than a case-insensitive "true" turn off the
		 * per-resource deduplication in getChangeEntries.
		 */
		private static final boolean optmizeChangeLogsToProcess = Boolean.parseBoolean(System.getProperty("lqe.trs.opt", Boolean.TRUE.toString()));

		public AbstractTRS(String trsUrl, Resource trsResource, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController, IRetryOnErrorAdvisor retryAdvisor, AtomicLong resourceFetchCount) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
			{
				if (trsUrl == null)
				{
					throw new IllegalArgumentException("Argument trsUrl must not be null");
				}
				
				if (httpClient == null)
				{
					throw new IllegalArgumentException("Argument httpClient must not be null");
				}
				
				if (httpContextFactory == null)
				{
					throw new IllegalArgumentException("Argument httpContextFactory must not be null");
				}
				
				if (taskController == null)
				{
					throw new IllegalArgumentException("Argument taskController must not be null");
				}
				
				// Fields are set before the overridable hooks below run, so those overrides can
				// use them. The hooks run before any subclass constructor body, so fields the
				// subclass declares are still unset then.
				_trsUrl = trsUrl;
				_httpClient = httpClient;
				_httpContextFactory = httpContextFactory;
				_taskController = taskController;
				this.resourceFetchCount = resourceFetchCount;

				validateTRS(trsResource);
				
				_base = createBaseHandle();
				_changeLog = createChangeLogHandle(trsResource);
			}
		
		protected abstract IBaseHandle createBaseHandle() throws InvalidTRSException;
		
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

		protected Resource getResource(Resource resource, IRetryOnErrorAdvisor retryAdvisor)
				throws TaskAbortedException, FetchException, InterruptedException, IOException
			{
				return getResource(resource.getURI(), retryAdvisor);
			}

		protected Resource getResource(String uri, IRetryOnErrorAdvisor retryAdvisor)
				throws TaskAbortedException, FetchException, InterruptedException, IOException
			{
				return getResource(uri, retryAdvisor, null);
			}

		/**
		 * Every fetch in this class ends here. Each call gets a fresh client-credentials HTTP
		 * context, and the callback is stored under "model-response-callback" only when one is
		 * given. retryAdvisor is passed through unchanged and may be null, as
		 * getResolvedBaseResource passes.
		 */
		protected Resource getResource(String uri, IRetryOnErrorAdvisor retryAdvisor, IModelResponseCallback handler) throws TaskAbortedException, FetchException, InterruptedException, IOException
				
		{

			HttpContext ctx = _httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
			if (handler != null)
			{
				ctx.setAttribute("model-response-callback", handler);
			}

			_logger.debug("Fetching TRS resource: " + uri);
			resourceFetchCount.incrementAndGet();
			return TRSUtil.getResource(uri, _httpClient, ctx, _taskController, retryAdvisor);
		}
		
		protected Resource getLinkedResource(String uri, IRetryOnErrorAdvisor retryAdvisor)
				throws TaskAbortedException, FetchException, InterruptedException, IOException 
			{
				return getResource(uri, retryAdvisor);
			}
		
		protected Resource getLinkedResource(Resource resource, IRetryOnErrorAdvisor retryAdvisor)
				throws TaskAbortedException, FetchException, InterruptedException, IOException
			{
				return getResource(resource, retryAdvisor);
			}
		
		/**
		 * Called from the constructor and again, on a freshly fetched TRS document, when
		 * BaseHandle first resolves the base.
		 */
		protected abstract void validateTRS(Resource trsResource) throws InvalidTRSException;
		
		protected abstract void validateFirstBase(Resource base) throws InvalidTRSException;
		
		protected abstract void validateBasePage(Resource basePage) throws InvalidTRSException;
		
		protected abstract void validateChangeLogSegment(Resource change) throws InvalidTRSException;
		
		protected abstract void validateChangeEvent(RDFNode kind) throws InvalidTRSException;
		
		/**
		 * The first base page it returns is cached by BaseHandle and passed to getMemberSet for
		 * every later page as well.
		 */
		protected abstract Resource getBaseResource(Resource trsResource, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException;

		protected abstract Resource getNextBasePage(Resource basePage);
			
		protected abstract Resource getCutoffEventResource(Resource baseResource);
			
		protected abstract Set<String> getMemberSet(Model model, Resource baseResource);
		
		protected abstract List<RDFNode> getChangeNodes(Resource changeLogResource);
		
		protected abstract Resource getNextSegment(Resource changeLogSegment);
		
		protected abstract ChangeLogEntry createChangeLogEntry(Resource changeLogResource);

		/**
		 * _nextPage holds the paging position: null before the first getMembers call, RDF.nil
		 * after the last page, otherwise the page to fetch next. Nothing resets it.
		 */
		public class BaseHandle implements IBaseHandle
			{
				private Resource _baseResource = null;

				private Resource _cutOffEvent = null;

				private Resource _nextPage = null;

				/**
				 * Fetches the TRS document again from _trsUrl rather than reusing the
				 * constructor's resource, and fetches it with no retry advisor; only
				 * getBaseResource gets the caller's. After a successful resolution, the cached
				 * base is returned whatever advisor later calls pass.
				 */
				private Resource getResolvedBaseResource(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
					{
						if (_baseResource == null)
						{
							// This is not yet resolved, so do it now.
							Resource trsResource = getLinkedResource(_trsUrl, null);
							validateTRS(trsResource);
							_baseResource = getBaseResource(trsResource, retryAdvisor);
							validateFirstBase(_baseResource);
						}
						return _baseResource;
					}

				@Override
				public String getCutoffEvent(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
					{
						// Cached after the first success, so later calls neither fetch nor use
						// their advisor.
						if (_cutOffEvent == null)
						{
							_cutOffEvent = getCutoffEventResource(getResolvedBaseResource(retryAdvisor));
						}

						return _cutOffEvent.getURI();
					}

				@Override
				public Set<String> getMembers(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
					{
						Resource page = null;

						if (_nextPage == null)
						{
							// The first page is the already-resolved base itself, so no extra
							// fetch happens.
							page = getResolvedBaseResource(retryAdvisor);
						} else if (_nextPage.equals(RDF.nil))
						{
							// Callers see null, not an empty set, once paging is over.
							return null;
						} else {
							if (_logger.isDebugEnabled())
							{
								_logger.debug("Fetching base page resource: " + _nextPage.getURI());
							}
							page = getLinkedResource(_nextPage, retryAdvisor);
						}

						validateBasePage(page);
						
						// Example: base B links to page P2, which links nowhere. Call one returns
						// B's members and sets _nextPage to P2. Call two fetches P2 and sets
						// RDF.nil. Call three returns null.
						_nextPage = getNextBasePage(page);
						if (_nextPage == null)
						{
							// No more pages
							_nextPage = RDF.nil;
						}

						// Members are read from the current page's model but looked up against the
						// base resource, not the page.
						return getMemberSet(page.getModel(), getResolvedBaseResource(retryAdvisor));
					}

				@Override
				public boolean hasNextPage() {
					// Also false before the first getMembers call, while _nextPage is still null.
					if (_nextPage == null || _nextPage.equals(RDF.nil))
					{
						return false;
					}
					return true;
				}
			}

		public class ChangeLogHandle implements IChangeLogHandle {

			/**
			 * Already loaded; both walks start here and fetch only the segments after it.
			 */
			private final Resource _firstSegmentResource;

			public ChangeLogHandle(Resource changeLogResource) {
				if (changeLogResource == null) {
					throw new IllegalArgumentException(
							"changeLogResource must not be null");
				}

				_firstSegmentResource = changeLogResource;
			}

			@Override
			public LinkedList<ChangeLogEntry> getChangeEntries(
					ChangeLogEntry lastProcessed,
					IRetryOnErrorAdvisor retryAdvisor, AtomicLong totalPages, AtomicLong totalEntries, Logger logger)
					throws TaskAbortedException, FetchException,
					InvalidTRSException, InterruptedException, IOException, RollbackDetectedException, TruncatedChangeLogException {
				LinkedList<ChangeLogEntry> changesDeque = new LinkedList<ChangeLogEntry>();

				Resource currentSegment = _firstSegmentResource;

				// Spans all segments of one call. Entries arrive newest first, so the first entry
				// kept for a URI is its latest change.
				Set<String> resourcesInDeque = new HashSet<String>();
				boolean lastProcessedFound = false;
				ChangeLogEntry rollbackEvent = null;
				
				// The walk stops after the segment that held lastProcessed or an older entry, but
				// the rest of that segment is still processed.
				while (!lastProcessedFound && rollbackEvent == null && currentSegment != null) {
					_taskController.checkpoint();
					
					validateChangeLogSegment(currentSegment);

					List<RDFNode> changeNodes = getChangeNodes(currentSegment);
					List<ChangeLogEntry> changeEntries = new ArrayList<ChangeLogEntry>(changeNodes.size());

					/*
					 * Iterate over changes within a single change log.
					 */
					for (RDFNode changeNode : changeNodes)
					{
						_taskController.checkpoint();
						
						validateChangeEvent(changeNode);
								
						ChangeLogEntry currentChangeEntry = createChangeLogEntry(changeNode.asResource());
						changeEntries.add(currentChangeEntry);
					}

					// sort in the reverse order of order 
					Collections.sort(changeEntries, new ChangeLogEntry.InOrder());

					if (logger != null && logger.isDebugEnabled())
					{
						StringBuffer sb = new StringBuffer(
								"Reading changelogs from TRS feed in reverse order: [");
						for (ChangeLogEntry currentChangeEntry : changeEntries)
						{
							sb.append(currentChangeEntry.getOrder());
							sb.append(", ");
						}
						sb.append("]");
						logger.debug(sb.toString());
					}

					for (ChangeLogEntry currentChangeEntry : changeEntries)
					{
						if (logger != null && logger.isTraceEnabled())
						{
							logger.trace("Reading changelog from TRS feed: "
									+ currentChangeEntry.toString());
						}

						// compareTo returns -1 for an equal order with a different identifier, so
						// such an entry counts as older. Against a null rollbackEvent it also
						// returns -1, so the first older entry is always recorded.
						int compare = currentChangeEntry.compareTo(lastProcessed);
						// With newest-first sorting, each later older entry replaces
						// rollbackEvent. Example with lastProcessed at order 5: segment 7, 6, 5, 4
						// keeps 6 and 7, finds 5, records 4 and returns normally. Segment 7, 6, 4
						// keeps 6 and 7, records 4 and throws RollbackDetectedException.
						if (compare < 0 && currentChangeEntry.compareTo(rollbackEvent) < 0)
						{
							/*
							 * Rollback has occurred, change log order numbers always increase.
							 */
							rollbackEvent = currentChangeEntry;
							/*
							 * Once we found a rollback, we will drop the change logs with smaller
							 * order
							 */
						} else if (compare == 0) {
							// found the cutoff point, stop here
							lastProcessedFound = true;
						} else if (optmizeChangeLogsToProcess){
							// If there are multiple changes for the same resource id, only keep the
							// latest change as it will result in the latest resource identifier (URI) 
							// to be indexed later
							// 
							// Exclude patch ChangeLogEntries from this optimization
							if (!resourcesInDeque.contains(currentChangeEntry.getChangedURI()))
							{
								// A patch's URI is not recorded, so several patches to one
								// resource all survive and do not hide older entries. A patch is
								// still dropped when a newer non-patch entry for its URI was kept.
								if (!(currentChangeEntry instanceof ChangeLogPatch))
								{
									resourcesInDeque.add(currentChangeEntry.getChangedURI());
								}
								// Prepending newest-first entries leaves each segment oldest
								// first, and entries from later segments go in front of earlier
								// ones.
								changesDeque.add(0, currentChangeEntry);
								if (totalEntries != null)
									totalEntries.incrementAndGet();
							} else {
								if (logger != null && logger.isDebugEnabled())
								{
									logger.debug("Ignoring redundant changelog with order: "
										+ currentChangeEntry.getOrder() + ", resource: " + currentChangeEntry.getChangedURI());
								}
							}
						} else {
							changesDeque.add(0, currentChangeEntry);
							if (totalEntries != null)
								totalEntries.incrementAndGet();
						}

					}
					
					if (totalPages != null) totalPages.incrementAndGet();
					
					Resource nextSegment = getNextSegment(currentSegment);
					
					// Any other value is fetched through getResource and so adds to the fetch
					// counter.
					if (nextSegment == null || nextSegment.equals(RDF.nil)) {
						currentSegment = null;
					} else {
						if (_logger.isDebugEnabled()) {
							_logger
									.debug("Fetching change log segment resource: "
											+ nextSegment.getURI());
						}
						if (logger != null && logger.isDebugEnabled()) {
							logger
									.debug("Fetching next change log segment resource: "
											+ nextSegment.getURI());
						}
						currentSegment = getResource(nextSegment.getURI(),
								retryAdvisor);
					}
				}
				
				// A recorded older entry means the log went backwards; otherwise lastProcessed is
				// no longer in the log. EMPTY_LOG_ENTRY skips the truncation error, so a walk from
				// scratch returns every entry ordered above -1.
				if (!lastProcessedFound)
				{
					if (rollbackEvent != null)
					{
						throw new RollbackDetectedException(
								MessageFormat.format(Messages.getServerString("trs.rollback"), //$NON-NLS-1$
										lastProcessed.toString(),
										rollbackEvent.toString()));
					} else if (!lastProcessed.equals(ChangeLogEntry.EMPTY_LOG_ENTRY)) {
						// If lastProcessed is set to EMPTY_LOG_ENTRY then the caller wants to populate it
						// For that reason, we don't throw Truncated change log exception here
						
						throw new TruncatedChangeLogException(
								MessageFormat.format(Messages.getServerString("trs.truncated"), //$NON-NLS-1$
										lastProcessed.toString()));
					}
				}

				// Empty when lastProcessed was the newest entry in the first segment.
				return changesDeque;
			}

			/**
			 * This is a linear search by change-event URI with no sorting or order test. The first
			 * match is built with createChangeLogEntry, and null comes back when no reachable
			 * segment holds it. counter, if given, counts segments visited.
			 */
			@Override
			public ChangeLogEntry findChangeLogEntryForCutoffEvent(
					String cutoffEvent, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter)
					throws TaskAbortedException, FetchException,
					InvalidTRSException, InterruptedException, IOException {
				if (cutoffEvent == null) {
					throw new IllegalArgumentException(
							"cutoffEvent must not be null");
				}

				// A nil cutoff maps to EMPTY_LOG_ENTRY, which getChangeEntries accepts as
				// lastProcessed without a truncation error.
				if (RDF.nil.getURI().equals(cutoffEvent))
				{
					return ChangeLogEntry.EMPTY_LOG_ENTRY;
				}
				
				ChangeLogEntry entry = null;
				Resource currentSegment = _firstSegmentResource;

				/*
				 * Iterate over LDP log segments.
				 */
				while (currentSegment != null) {
					validateChangeLogSegment(currentSegment);

					if (counter != null)
						counter.incrementAndGet();
					
					/*
					 * Iterate over changes within a single change log.
					 */
					List<RDFNode> changeNodes = getChangeNodes(currentSegment);
					
					for (RDFNode changeNode : changeNodes)
					{
						_taskController.checkpoint();
						
						validateChangeEvent(changeNode);
								
						Resource change = changeNode.asResource();

						String identifier = change.getURI();

						if (identifier.equals(cutoffEvent)) {
							entry = createChangeLogEntry(changeNode.asResource());
							return entry;
						}
					}
					
					Resource nextSegment = getNextSegment(currentSegment);
					
					if (nextSegment == null || nextSegment.equals(RDF.nil)) {
						currentSegment = null;
					} else {
						if (_logger.isDebugEnabled()) {
							_logger
									.debug("Fetching change log segment resource: "
											+ nextSegment.getURI());
						}
						currentSegment = getResource(nextSegment.getURI(),
								retryAdvisor);
					}
				}


				// Always null here: no reachable segment held the cutoff event.
				return entry;
			}
		}
	}
