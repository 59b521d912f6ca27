/*
 * Serves a history request for one artifact. It reads the artifact's change-log feed pages from
 * storage, filters the entries by date range, requested revision and contributor, and returns one
 * page of them as an RDF history model. execute parses the request parameters, waits for any
 * pending feed additions, then gets the filtered entry list through executeHistoryQuery, which
 * calls getFeedEntries and then filterChangeLogs. It then bulk-retrieves only the change logs that
 * fall on the requested page, adds each one to the model, and attaches paging information before
 * writing the output. The inherited fields artifactUri, details and changeEventType carry request
 * state between these steps, and clearMaps is called both before and after the work.
 */
package com.ibm.rdm.fronting.server.services.history.internal;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.history.ChangeLogFeed;
import com.ibm.rdm.fronting.server.services.history.ChangeLogFeedHandler;
import com.ibm.rdm.fronting.server.services.history.ChangeLogInfo;
import com.ibm.rdm.fronting.server.services.history.HistoryService;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HistoryGetRequestUsingFeed extends BaseHistoryGetRequest {

	/**
	 * The page number is zero-based and defaults to 0; the page size defaults to 25 when missing
	 * or not numeric.
	 */
	private static final String PARAM_PAGE_TOKEN = "page";
	private static final String PARAM_PAGE_SIZE = "size";

	// specifies start of date/time range
	private static final String PARAM_START_DATE = "startDate"; 
	// specifies end of date/time range
	private static final String PARAM_END_DATE = "endDate"; 
	// Comma-separated list of contributor uris. results will be filtered to only entries created by contributors in this list
	// [if not specified, no contributor filtering is performed]
	private static final String PARAM_CONTRIBUTOR = "contributor"; 

	protected HistoryGetRequestUsingFeed(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		super(context, domainService);
	}

	@Override
	protected void execute() throws Exception {
		clearMaps();

		// Every request parameter in this class is read from this map through getParam.
		Map paramMap = (Map) getContext().getRequest().getParams().getParameter("com.ibm.team.jfs.request.parameter.map");
		artifactUri = getParam(paramMap, "uri");

		String pageNum = getParam(paramMap, PARAM_PAGE_TOKEN);
		// A page value that is not numeric falls back to page 0 rather than failing the request.
		int page = 0;
		if (pageNum != null)
		{
			try
			{
				page = Integer.parseInt(pageNum);
			}
			catch (Exception nfe)
			{
				page = 0;
			}
		}

		// The uri is checked only after page parsing; a missing uri ends the request with a
		// bad-request error.
		if(artifactUri == null) {
			throw RRSException.newBadRequestException(new StringBuilder().append("No uri specified.").toString());
		}

		changeEventType = getParam(paramMap, "changeEventType");
		changeSubject = getParam(paramMap, "changeSubject");

		String changeEvents = getParam(paramMap, "changeEvent");
		if (changeEvents != null && changeEvents.length() > 0) {
			// Example: "create, delete" becomes the entries "create" and "delete", trimmed of
			// spaces.
			String[] split = changeEvents.split(",");
			changeEventsToInclude = new ArrayList<String>(split.length);
			for (String changeEvent : split) {
				changeEventsToInclude.add(changeEvent.trim());
			}
		}

		String revision = null;
		String baseUri = artifactUri;
		if (artifactUri != null) {
			// Example: "res?revision=3" gives baseUri "res" and revision "3"; a uri without the
			// marker keeps revision null.
			String[] segments = artifactUri.split("\\?revision=");
			if (segments.length > 1) {
				baseUri = segments[0];
				revision = segments[1];
			}
		}

		// Authorization is checked against the base uri, without any revision suffix.
		checkIfUserIsAuthorized(baseUri);

		//if we are currently in the middle of adding changelogs to this resource's feed then wait
		try {
			// Blocks until a pending addition to this artifact's feed finishes, so new change logs
			// are included. Any failure while waiting, including interruption, is only logged, and
			// the query then runs anyway.
			ChangeLogFeedHandler feedHandler = (ChangeLogFeedHandler)Activator.getInstance().getService(ChangeLogFeedHandler.class);
			Future<Boolean> addingToFeedInProgress = feedHandler.getAddingToFeedInProgress(baseUri);
			if (addingToFeedInProgress != null) {
				addingToFeedInProgress.get();
			}
		}catch (Exception e ) {
			logger.debug ("Exception occured while checking the status of pending tasks, just ignore", e);
		} 

		details = getParam(paramMap, "details");
		// Only the value "minimal" changes the output later; anything else, including the default
		// "full", goes through updateChangeLog.
		if(details == null || details.length() == 0) {
			details = "full";
		}

		List<ChangeLogInfo> queryResults = null;
		queryResults = executeHistoryQuery(paramMap, baseUri, revision);

		String size = getParam(paramMap, PARAM_PAGE_SIZE);
		int pageSize = 0;
		 
		try
		{
			// Integer.parseInt throws on null as well, so a missing size also yields 25.
			pageSize = Integer.parseInt(size);
		}
		catch (Exception nfe)
		{
			pageSize = 25;
		}		
		boolean hasNextPage = false;

		if(queryResults != null) {
			IConfig configService = (IConfig) Activator.getInstance().getService(IConfig.class);
			IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);

			List<IServiceRequest> actions = Lists.newArrayList();

			Model rrmModel = RRMModel.initialiseRRMModel();
			// The history resource gets a fixed placeholder URI instead of the request's URI, and
			// the artifact is linked through artifactProperty.
			String fullResourceUrl = "http://emptyAboutUrlWorkaround";
			Resource historyResource = rrmModel.createResource(fullResourceUrl,  RRMHistory.historyType);
			historyResource.addProperty(RRMHistory.artifactProperty, rrmModel.createResource(baseUri));
			Seq seq = rrmModel.createSeq();
			if (queryResults != null && !queryResults.isEmpty()) {
				// Worked example with 60 results and size 25: page 1 gives offSet 25 and max 50 <
				// 60, so hasNextPage is true and entries 25..49 are returned. Page 2 gives offSet
				// 50 and max 75, which is clamped to 60, so entries 50..59 are returned and there
				// is no next page.
				int offSet = (page * pageSize);
				int max = offSet + pageSize;

				//get the number of change logs to return
				int queryResultsSize = queryResults.size(); 
				if (max < queryResultsSize) { 
					hasNextPage = true;
				} else {
					max = queryResultsSize;
				}

				for (int start = offSet; start < max; start++)
				{
					ChangeLogInfo clr = queryResults.get(start);
					String changeLogUri = clr.getChangeLogRes();
					// Only the change logs on this page are fetched from storage. The sequence
					// keeps them in feed order.
					actions.add(IStorageService.RETRIEVE.create(getContext().getStorageParams().setURI(changeLogUri)));
					Resource newChangeLogResource = rrmModel.createResource(changeLogUri);
					seq.add(newChangeLogResource);
				}
			}
			
			if(!actions.isEmpty()) {
				// The hasChangeLogs sequence is attached only when the page contains at least one
				// change log.
				historyResource.addProperty(RRMHistory.hasChangeLogsProperty, seq);
			}

			// All page retrievals run in one bulk call. Individual failures surface when
			// getResponse is called below.
			Collection<IServiceExchange> responses = CoreServices.bulk(getContext().getParams().as(CoreParams.class), actions);

			for(IServiceExchange br : responses) {
				IServiceResponse response = null;
				try {
					response = br.getResponse();// each response will be a http response
				}catch(RuntimeException e) {
					//a change log that can't be retrieved is logged and left out of the result
					HistoryService.logger.error("Could not retrieve audit history record" ,e);
					continue;
				}
				// The stored RDF is unwrapped into a change-log model. createBaseChangeLog then
				// copies it into rrmModel, along with its storage URI, project context and
				// last-modified user.
				Model changeLogResourceModel = ChangeLogUtil.getChangeLogFromStorage((Model) response.getAdapter(Model.class)).getModel();//the rdf we got from storage

				String storageUri = response.getServerPathURI(); //the uri used to store this response
				String contributor = response.getLastModifiedUser();
				createBaseChangeLog(rrmModel, changeLogResourceModel, storageUri, baseUri, response.getProjectContext(), contributor);
			}

			// page+1 is passed so that the next-page link points at the following zero-based page.
			addPagingInformation(queryResults, configService, rrmModel, historyResource, details, page+1, pageSize, hasNextPage);

			if(details != null && details.equals("minimal")) {
				writeModelToResponse(rrmModel);
			} else {
				// The full output is produced by updateChangeLog, using the inherited project type
				// system.
				updateChangeLog(serviceInfoRegistry, rrmModel, projectTypeSystem);
			}
		}

		clearMaps();
	}

	/**
	 * Collects every entry of type changeLog from all of the artifact's feed pages, keeping its
	 * URI, its modified literal and its contributor. Date and contributor filtering is done
	 * afterwards by filterChangeLogs.
	 */
	private List<ChangeLogInfo> getFeedEntries(String artifactUrl, String startDate, String endDate, String revisionDate, String contributor, String changeSubject) throws Exception {
		List<ChangeLogInfo> cls = Lists.newArrayList();

		InternalHttpExecutionContext httpContext = getContext();

		ChangeLogFeedHandler feedHandler = (ChangeLogFeedHandler)Activator.getInstance().getService(ChangeLogFeedHandler.class);
		List<String> allPages = feedHandler.getAllPages(httpContext, artifactUrl);

		try  {
			// Waits for a one-time migration of older change logs into the feed. A failure while
			// waiting is logged and the read goes ahead.
			Future<Boolean> migratingToFeedInProgress = feedHandler.getMigratingToFeedInProgress(artifactUrl);
			if (migratingToFeedInProgress != null) {
				logger.debug("Migration of olde change logs to new storage is in progress, wait until its done");
				migratingToFeedInProgress.get();
			}
		}catch (Exception e ) {
			logger.debug ("Exception occurred while checking the status of pending migration, this migration only happens once.", e);
		} 

		List<IServiceRequest> retrieveActions = Lists.newArrayList();

		for (String pageUrl : allPages) {
			retrieveActions.add(IStorageService.RETRIEVE.create(httpContext.getStorageParams().setURI(pageUrl)));
		}

		// Unlike in execute, a failed page retrieval here is not caught, so it propagates out of
		// the request.
		List<IServiceExchange> bulk = CoreServices.bulk(httpContext.getParams().as(CoreParams.class), retrieveActions);
		for (IServiceExchange resp : bulk) {
			IServiceResponse response = resp.getResponse();
			Model feedModel = (Model)response.getAdapter(Model.class);
			// Each feed page is looked up in its own model by the server path URI it was stored
			// under.
			Resource changeLogFeedRes = feedModel.getResource(response.getServerPathURI());

			Statement changeLogsProp = changeLogFeedRes.getProperty(ChangeLogFeed.changeLogs);
			// A page that has no changeLogs sequence contributes nothing.
			if (changeLogsProp == null) {
				continue;
			}
			Seq seqOfChangeLogs = changeLogsProp.getSeq();

			NodeIterator changeLogNodes = seqOfChangeLogs.iterator();
			while (changeLogNodes.hasNext()) {
				Resource changeLogRes = changeLogNodes.next().asResource();
				Statement rdfTypeproperty = changeLogRes.getProperty(RDF.type);
				Statement modifiedProp = changeLogRes.getProperty(RRMHistory.modifiedProperty);
				Statement contributorProperty = changeLogRes.getProperty(RRMHistory.contributorProperty);

				// Sequence members whose rdf:type is not the change-log type are skipped.
				if (!rdfTypeproperty.getObject().asResource().getURI().equals(RRMHistory.changeLog.getURI())) {
					continue;
				}
				String contributorPropFromFeed = null;
				// The contributor is optional. If its object cannot be read as a resource URI, the
				// error is logged and the contributor stays null.
				if (contributorProperty != null) {
					try {
						contributorPropFromFeed = contributorProperty.getObject().asResource().getURI();
					}catch (Exception e) {
						logger.debug ("Eception occurred while getting the user url from feed", e);
					}
				}

				// The modified value is kept as the raw literal string; filterChangeLogs
				// normalises and parses it later.
				cls.add(new ChangeLogInfo(changeLogRes.getURI(), modifiedProp.getLiteral().getString(), contributorPropFromFeed));
			}

		}
		return cls;
	}


	/**
	 * Adds totalResults to the history resource, and a nextPage link only when hasNextPage is set.
	 * Example with details "full", size 25 and page 2: the link ends with
	 * "?details=full&uri=<artifactUri>&size=25&page=2". Here artifactUri is the field as received,
	 * so any revision suffix is carried along.
	 */
	private void addPagingInformation(List<ChangeLogInfo> queryResults, IConfig configService,
			Model rrmModel, Resource historyResource, String details, int page, int size, boolean hasNextPage) {

		if(hasNextPage) {
			String detailsStr = ""; //$NON-NLS-1$
			if(details != null) {
				detailsStr += "details=" + details; 
			}

			if(artifactUri != null) {
				detailsStr += "&uri=" + artifactUri; 
			}

			detailsStr += "&size=" + size; 

			detailsStr += "&page=" + page; 

			String pageUrl = configService.getRDMFrontSideURL() + "/" +
			RRCConstants.Service.History.getName() + "?" + detailsStr;

			historyResource.addProperty(RRMHistory.nextPageProperty, rrmModel.createResource(pageUrl));
		}

		// The total counts every filtered result, not just the entries on the current page.
		historyResource.addProperty(RRMHistory.totalResultsProperty, queryResults.size() + ""); 
	}

	/**
	 * For a revision, the revision date is taken from the X-Last-Modified-XSD header of a HEAD
	 * request on the revision URI. If that request fails or the header is empty, revisionDate
	 * stays null and no revision bound is applied. The response is released in the finally block
	 * whenever one was obtained.
	 */
	private List<ChangeLogInfo> executeHistoryQuery(Map paramMap, String artifactUri,
			String revision) throws Exception {
		List<ChangeLogInfo> queryResults = null;
		String revisionDate = null;
		if (revision != null) {
			IHttpClientWrapperService httpClient = getContext().getClientWrapper();
			HttpResponse headResponse = null;
			try {
				headResponse = httpClient.headResource(artifactUri + "?revision=" + revision,
						getContext().getRequest());
				Header firstHeader = headResponse.getFirstHeader("X-Last-Modified-XSD");
				if (firstHeader != null) {
					String value = firstHeader.getValue();
					if (value != null && value.length()> 0 ) {
						revisionDate = value;
					}
				}
			} catch (Exception e) {
				HistoryService.logger.error(e);
			} finally {
				if (headResponse != null) {
					try {
						httpClient.finalizeResponse(headResponse);
					} catch (Exception e) {
						HistoryService.logger.error(e);
					}
				}
			}
		}

		String startDate = getParam(paramMap, PARAM_START_DATE);
		String endDate = getParam(paramMap, PARAM_END_DATE);
		String contributor = getParam(paramMap, PARAM_CONTRIBUTOR);
		String changeSubject = getParam(paramMap, "changeSubject");

		queryResults  = getFeedEntries(artifactUri, startDate, endDate, revisionDate, contributor, changeSubject);

		return filterChangeLogs(queryResults, startDate, endDate, revisionDate, contributor);
	}

	/**
	 * Returns the input list unchanged when no filter is given. Otherwise it keeps the entries
	 * whose modified date lies within [start, end], with both bounds inclusive, and whose
	 * contributor is in the comma-separated list in either its raw or its URL-decoded form. A
	 * revision date replaces any endDate.
	 */
	private List<ChangeLogInfo> filterChangeLogs(List<ChangeLogInfo> changeLogs, String startDate, String endDate, String revisionDate, String contributor) {
		ChangeLogFeedHandler feedHandler = (ChangeLogFeedHandler)Activator.getInstance().getService(ChangeLogFeedHandler.class);
		if (startDate == null && endDate == null && revisionDate == null && contributor == null) {
			return changeLogs;
		}

		List<ChangeLogInfo> filtered = Lists.newArrayList();
		Iterator<ChangeLogInfo> iterator = changeLogs.iterator();
		if (revisionDate != null) {
			// a requested revision bounds the results at that revision's date
			endDate = revisionDate;
		}

		Date start = null;
		if (startDate != null) {
			start = feedHandler.getUTCDate(startDate);
		}

		Date end = null;
		if (endDate != null) {
			end = feedHandler.getUTCDate(endDate);
		}

		List<String> userFilter = new ArrayList<String>();
		if (contributor != null && contributor.trim().length() > 0) {
			// Contributor values are split but not trimmed: "a, b" yields "a" and " b".
			String[] split = contributor.split(",");
			for (String user :split) {
				userFilter.add(user);
			}
		}

		while(iterator.hasNext()) {
			ChangeLogInfo next = iterator.next();

			if (startDate != null || endDate != null || contributor != null) {
				// The feed's modified string is normalised as an XSD date before being converted
				// to a UTC Date for comparison.
				Date changeLogDate = feedHandler.getUTCDate(Formatter.normaliseXsdDate(next.getModified()));
				String changeLogcontributor = next.getContributor();


				String changeLogcontributorDecoded  = changeLogcontributor;
				if (changeLogcontributor != null)  {
					try {
						// Feed contributors may be URL-encoded, so both the stored and the decoded
						// form are matched against the filter.
						changeLogcontributorDecoded = URLDecoder.decode(changeLogcontributor, CharSet.Utf8.getJavaCanonicalForm());
					}catch (UnsupportedEncodingException uee) {
						logger.debug ("Exception while decoding the user, no big deal just use the original one", uee);
					}
				}

				if ((start != null && changeLogDate.compareTo(start) < 0) || (end != null && changeLogDate.compareTo(end) > 0)) {
					continue;
				}

				// Entries without a contributor are not excluded by the contributor filter.
				if (contributor != null && changeLogcontributor != null && (!userFilter.contains(changeLogcontributor) && (!userFilter.contains(changeLogcontributorDecoded)))) {
					continue;
				}
			}


			filtered.add(next);
		}
		return filtered;
	}

	@Override
	protected void validate() throws Exception {
		super.validate();
	}

	/**
	 * Factory used to obtain this command; the constructor is protected.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context,
			IInternalDomainService domainService) {
		return new HistoryGetRequestUsingFeed(context, domainService);
	}

}
