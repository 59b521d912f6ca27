/*
 * Serves a Tracked Resource Set over REST as RDF: the root TRS document, paged base listings of
 * items, and paged change log pages. doGet takes the part of the request URL after the servlet URI
 * and routes on it, fills a TRSModel with items read through TRSItemQuery, and at the end writes
 * the model in the RDF language chosen from the request. getChangeEvents reads one page of items,
 * may add one item from before the range, wraps each item as a TRSItemChange, and gives each
 * change an order number that breaks ties on modified time. Base and change pages are read through
 * getPageOfItems in fixed-size chunks, and every query is closed in a finally block.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.counters.rest.CountersRestService;
import com.ibm.team.repository.service.internal.validity.TRSItemQueryResult.TimeRange;
import com.ibm.team.repository.service.rest.dto.StatusDto;
import com.ibm.team.repository.service.validity.IValidityProviderServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
* The REST service for the Jazz Validity TRS that presents the user the change log.
* 
*/
@SuppressWarnings({ "rawtypes", "nls" })
@RestResource(path = "/validity-trs2", defaultRequestHeaders = { 
		"Accept: text/json", "content-type: text/json" }, 
		defaultResponseHeaders = "content-type: text/json",
		messages="nls/messages",
		properties = { 
		@Property(name="HtmlSerializer.title", value="$L{ResourceDescription}"),
		@Property(name="HtmlSerializer.description", value="$L{description}"),
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', debugOn:'$R{servletURI}/debug/true?method=POST',debugOff:'$R{servletURI}/debug/false?method=POST'}"),
		@Property(name="RestServlet.allowMethodParam", value="true"),
		@Property(name="BeanContext.beanClassVisibility", value="DEFAULT") 
	     }, 
		filters={StatusDto.class, CountersRestService.LongFilter.class, CountersRestService.DoubleFilter.class})
@Service(requiredServices = {
		IValidityProviderServices.class, IImpersonationService.class, IServerQueryService.class, IQueryService.class, IContributorService.class,
		IRepositoryItemService.class, ITransactionService.class, IServerDescriptionService.class
}) 
public class ValidityTRSService extends JazzDefaultRestResource implements IJazzRestResource {
	/**
	 * The format for the Link header, if there are more base pages.
	 */
	private static final String LinkHeaderFormat = "<%s>; rel=\"next\"";

	/**
	 * The maximum number of pages for a time-range of change events: 100.
	 */
	public static final int MAX_PAGE_COUNT = 100;

	/**
	 * The maximum number of simultaneous events: 1000.
	 */
	public static final long MAX_SIMULTANEOUS_EVENTS = 1000L;
	
	
	/**
	 * Responds with the TRS document, a base page or a change log page.
	 */
	@RestMethod(name = "GET", path = "/*")
	public void doGet(final RestRequest req, final RestResponse res) throws IOException {
		
		// The public root URL is handed to the model, which builds page and redirect URLs from it.
		final String serverUrl = getJazzTeamServerURL();
		final TRSModel trsModel = new TRSModel(serverUrl, this);
		
		try {
			// Leaves only the sub-path, for example "", "/base", "/base/2" or "/changeLog/1",
			// which the branches below test.
			final String uri = new String(req.getRequestURL()).replaceFirst(req.getServletURI(), "");
			// An empty sub-path means the TRS document itself, built from the first page of change
			// events anchored at the current time.
			if (uri == null || uri.isEmpty()) {
				final TimeRange range = new TimeRange((Calendar.getInstance(Locale.ENGLISH).getTimeInMillis()), 10, -168);
				final TRSItemChangeSet changeSet = getChangeEvents(range, 1);
				trsModel.buildTrsDocument(changeSet);
			} else if (uri.startsWith("/base")) {

				// The ts parameter fixes the snapshot time for base paging; when it is missing the
				// current time is used. A value that is not a number makes Long.parseLong throw
				// NumberFormatException, which neither catch below handles.
				String timestampStr = req.getParameter("ts");
				if (timestampStr == null) {
					timestampStr = String.valueOf(System.currentTimeMillis());
				}
				final long timestamp = Long.parseLong(timestampStr);
				// From 0 to the snapshot time, so the base covers every item up to that moment.
				final TimeRange range = new TimeRange(0, timestamp);
				if (uri.equals("/base")) {
					// Redirect to the 1st page of the TRS Base
					final TRSItemQuery baseQuery = new TRSItemQuery(range, 1, null, this);
					try {
						final List<IItem> baseItems = getPageOfItems(baseQuery);
						// Checked after up to 50 items were read, so true means more items remain
						// beyond this page.
						boolean hasNextPage = baseQuery.hasNext();
						if (!hasNextPage) {
							// Only one page and hence no redirection required
							TRSItemChange cutoffEvent = null;
							// The first change event returned for the same range becomes the
							// cutoff event recorded on the base page.
							final TRSItemChangeSet changeEvents = getChangeEvents(range, 1);
							TRSItemChange[] changes = changeEvents.getChanges();
							if (changes != null && changes.length > 0) {
								cutoffEvent = changes[0];
							}
							String prevItemID = null;
							trsModel.buildTRSBasePage(baseItems, hasNextPage, cutoffEvent, 1, timestamp, prevItemID);
						} else {
							// With more than one page the client is redirected to page 1, whose
							// URL carries the timestamp so later pages use the same snapshot. The
							// return skips the RDF output, because the response has already been
							// sent.
							res.sendRedirect(trsModel.getTrsBasePageUrl(1, timestamp, null));
							return;
						}
					} finally {
						// Runs on both the single-page path and the redirect path, so the query is
						// always closed.
						baseQuery.close();
					}
				} else {
					// The page number is taken from the path after the "/base" prefix.
					final int page = trsModel.getPageFromUri(uri, "/base");
					// prevId comes from the previous page and is passed to both the query and the
					// model as the point to continue from.
					final String prevItemID = req.getParameter("prevId");
					TRSItemChange cutoffEvent = null;
					final TRSItemChangeSet changeEvents = getChangeEvents(range, 1);
					final TRSItemChange[] changes = changeEvents.getChanges();
					if (changes != null && changes.length > 0) {
						cutoffEvent = changes[0];
					}
					final TRSItemQuery baseQuery = new TRSItemQuery(range, page, prevItemID, this);
					try {
						final List<IItem> baseItems = getPageOfItems(baseQuery);
						boolean hasNextPage = baseQuery.hasNext();
						// The returned URL is the next base page, or null on the last page, in
						// which case no Link header is set.
						final String nextPageUrl = trsModel.buildTRSBasePage(baseItems, hasNextPage, cutoffEvent, page, timestamp, prevItemID);
						if (nextPageUrl != null) {
							final String header = String.format(LinkHeaderFormat, nextPageUrl);
							res.setHeader("Link", header);
						}
					} finally {
						baseQuery.close();
					}
				}
			} else if (uri.startsWith("/changeLog")) {
				// The change log also needs ts; if it is absent, Long.parseLong receives null and
				// throws NumberFormatException.
				final int page = trsModel.getPageFromUri(uri, "/changeLog");
				final String timestampStr = req.getParameter("ts");
				final long timestamp = Long.parseLong(timestampStr);
				final TimeRange range = new TimeRange(0, timestamp);
				// Responds with the change events
				final TRSItemChangeSet changeEvents = getChangeEvents(range, page);
				trsModel.buildChangeLogEntries(null, changeEvents, page);
			} else {
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (final JfsHttpException ex) {
			// Returns after the error response so the model is not written as well.
			handleExceptionResponse(res, ex);
			return;
		} catch (final TeamRepositoryException ex) {
			handleExceptionResponse(res, ex);
		}

		// The RDF language is chosen from the request, and RDF/XML is used when none is chosen.
		String jenaLang = RDFHelper.getRdfLanguage(req);
		if (jenaLang == null) {
			jenaLang = "RDF/XML";
		}
		res.setContentType(RDFHelper.getContentType(jenaLang));
		trsModel.write(res.getOutputStream(), jenaLang);
		res.getOutputStream().flush();
	}

	private void handleExceptionResponse(final HttpServletResponse res, final Exception ex) throws IOException {
		// A missing license becomes 403 and is not logged; any other exception is logged and
		// becomes 500, both carrying the exception message.
		if (ex instanceof LicenseNotGrantedException) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN, ex.getMessage());
		} else {
			getLog().error(ex.getMessage(), ex);
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
		}
	}

	private String getJazzTeamServerURL() {
		return getService(IServerDescriptionService.class).getPublicUriRoot();
	}
	
	TRSItemChangeSet getChangeEvents(final TimeRange range, final int pageNum) throws TeamRepositoryException {
		// The TRSItemQuery built here is closed in the finally block, together with the extended
		// query if one was created.
		final TRSItemQuery query = new TRSItemQuery(range, pageNum, this);
		TRSItemQuery extendedQuery = null;
		try {
			final List<IItem> itemsList = getPageOfItems(query);

			/*
			 * On the last page of a range that does not start at 0, also include the next item before the range start
			 */
			if (range.getStart().getTime() > 0 && !query.hasNext()) {
				final TRSItemQueryResult.TimeRange extendedRange = new TRSItemQueryResult.TimeRange(0L, range.getStart().getTime() - 1);
				extendedQuery = new TRSItemQuery(extendedRange, 0, this);
				if (extendedQuery.hasNext()) {
					itemsList.add(extendedQuery.next());
				}
			}

			final List<TRSItemChange> changesList = new ArrayList<TRSItemChange>(itemsList.size());
			for (final IItem item : itemsList) {
				changesList.add(new TRSItemChange(item));
			}
			// Ties are detected only between neighbours, so the list has to keep the order in
			// which the query returned the items.
			computeOrders(changesList);
			// True only when items remain and the page number is below 100; on page 100 with items
			// left it is false, so clients stop asking for older pages.
			final boolean hasPreviousPage = query.hasNext() && pageNum < MAX_PAGE_COUNT;
			final TRSItemChange[] toType = new TRSItemChange[changesList.size()];
			// The set records the range end time and whether an older page exists.
			final TRSItemChangeSet changeEvents = new TRSItemChangeSet(changesList.toArray(toType), range.getEnd().getTime(), hasPreviousPage);
			return changeEvents;

		} finally {
			if (extendedQuery != null) {
				extendedQuery.close();
			}
			query.close();
		}
	}
	
	/*
	 * The order of a change event is its modified time in ms * 1000 plus a counter. The counter starts at 999 and is decremented for each
	 * following change event with the same modified time.
	 */
	private long computeOrder(long modified, long counter) {
		// For modified = 1700 and counter = 999 this gives 1700999; the next change at the same
		// time gets 1700998, so the order falls within a shared millisecond. Millisecond times
		// times 1000 still fit in a long.
		return ((modified * 1000) + counter);
	}
	
	/**
	 * Assigns an order to each change event, disambiguating change events with the same modified time.
	 */
	private void computeOrders(final List<TRSItemChange> changesList) {
		final int size = changesList.size();
		long previousModified = 0L;
		// The counter starts at 999 and restarts at 999 whenever the modified time changes.
		long counter = 999;
		for (int i = 0; i < size; i++) {
			final TRSItemChange userChange = changesList.get(i);
			long modified = userChange.getItem().modified().getTime();
			// Two neighbours at 1700 ms get counters 999 and 998, and a following change at 1701
			// ms goes back to 999.
			counter = modified == previousModified ? counter - 1 : 999;
			userChange.setOrder(computeOrder(modified, counter));
			previousModified = modified;
		}
	}
	
	/**
	 * @param query the query
	 * @return up to one page (50) of the items from the query.
	 * @throws TeamRepositoryException if there is an error performing the query
	 */
	private List<IItem> getPageOfItems(final TRSItemQuery query) throws TeamRepositoryException {
		// The loop stops after 50 items or when the query runs out, and it leaves the query
		// positioned so that hasNext tells the caller whether another page exists.
		final int pageSize = 50;
		final List<IItem> itemsList = new ArrayList<IItem>(pageSize);
		for (int index = 0; query.hasNext() && index < pageSize; index++) {
			IItem item = query.next();
			itemsList.add(item);
		}
		return itemsList;
	}
	
}
