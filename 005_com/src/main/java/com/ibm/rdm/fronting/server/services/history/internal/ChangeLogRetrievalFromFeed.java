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
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.history.ChangeLogFeed;
import com.ibm.rdm.fronting.server.services.history.ChangeLogFeedHandler;
import com.ibm.rdm.fronting.server.services.history.ChangeLogInfo;
import com.ibm.rdm.fronting.server.services.history.HistoryService;
import com.ibm.rdm.fronting.server.services.history.internal.loader.IChangeLogLoader;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.team.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the history model for an artifact from its change log feed pages; a summary view is not
 * supported here.
 */
public class ChangeLogRetrievalFromFeed extends ChangeLogRetrieval {

	
	public static final Log  logger = LogFactory.getLog(ChangeLogRetrievalFromFeed.class);
	
	public ChangeLogRetrievalFromFeed(InternalHttpExecutionContext context) {
		super(context);
	}

	
	
	/**
	 * The result holds one History resource pointing at the requested artifact, plus every change
	 * log retrieved, with per-log details added by the loader. Returns null only when the query
	 * returns null.
	 */
	public Model fetch(HistoryParams params, IChangeLogLoader loader) throws Exception {
		
		List<ChangeLogInfo> queryResults = executeHistoryQuery(params);
		if (queryResults == null) {
			return null;
		}
		
		List<IServiceRequest> actions = Lists.newArrayList();
		Model rrmModel = RRMModel.initialiseRRMModel();
		//create a seq containing all the change log URLs
		String fullResourceUrl = "http://emptyAboutUrlWorkaround"; //used to ensure relative URL is written in about attribute
		//create a resource of type History
		Resource historyResource = rrmModel.createResource(fullResourceUrl, RRMHistory.historyType);
		//and have the base URI of that type point to the requested artifact
		historyResource.addProperty(RRMHistory.artifactProperty,
				rrmModel.createResource(params.getBaseUri()));

		//and then create a seq of the change logs
		Seq seq = rrmModel.createSeq();
		
		
		if (queryResults != null && !queryResults.isEmpty()) {
			
			for(ChangeLogInfo thisChangeLogEntry : queryResults)
			{
				String changeLogUri = thisChangeLogEntry.getChangeLogRes();
				actions.add(IStorageService.RETRIEVE.create(context.getStorageParams().setURI(changeLogUri)));
				Resource newChangeLogResource =rrmModel.createResource(changeLogUri);
				seq.add(newChangeLogResource);
			}
			
		}
		
		// The seq is attached only when there is at least one change log, so an empty history has
		// no hasChangeLogs property.
		if(!actions.isEmpty())
		{
			//and note that the cluster of seq hangs off the main history resource
			historyResource.addProperty(RRMHistory.hasChangeLogsProperty, seq);
		}
		
		//now kick off a bulk request for all change logs
		Collection<IServiceExchange> responses = CoreServices.bulk(context.getParams().as(CoreParams.class), actions);
		
		// A failed retrieval is logged and skipped, so the model may list URIs in the seq that
		// have no loaded details.
		for(IServiceExchange br : responses)
		{
			IServiceResponse response = null;
			try {
				// a single change log may fail to be retrieved (ex. without authorization);
				// catch the exception here so that the remaining change logs are not missed.
				response = br.getResponse();					
			} catch (RuntimeException e) {
				HistoryService.logger.error("Could not retrieve audit history record", e);
				continue;
			}
			Model changeLogResourceModel = ChangeLogModelUtil.getChangeLogFromStorage(response.getAdapter(Model.class)).getModel();
			String storageUri = response.getServerPathURI();
			// The header is overwritten for each response, so after the loop it holds the project
			// context of the last response processed.
			context.getRequest().setHeader("net.galbenia.jfs.owning-context", response.getProjectContext()); // so that all the details about the change logs are obtained from the same context
			// Add the base change log information
			loader.loadBaseChangeLogInfo(params, rrmModel, changeLogResourceModel, storageUri);

		}
		
		// The total passed is the number of feed entries, including any that failed to load.
		addPagingInformation(params, queryResults.size(), configService, rrmModel, historyResource, params.getPage() + 1, params.getSize(), false);
		
		return rrmModel;
	}

	
	/**
	 * Reads every feed page for the base URI in one bulk request and returns change log entries in
	 * page and sequence order. Each entry needs rdf:type and modified; only the contributor may be
	 * absent.
	 */
	private List<ChangeLogInfo> getFeedEntries(HistoryParams params, String revisionDate) throws Exception {
		List<ChangeLogInfo> cls = Lists.newArrayList();
		InternalHttpExecutionContext httpContext = this.context;
		ChangeLogFeedHandler feedHandler = Activator.getInstance().getService(ChangeLogFeedHandler.class);
		List<String> allPages = feedHandler.getAllPages(httpContext, params.getBaseUri());
		// if the feeds are getting migrated, check the task status and wait if necessary
		try
		{
			Future<RDMStatus> migratingToFeedInProgress = feedHandler.getMigratingToFeedInProgress(params.getBaseUri());
			// Migration status failures are only logged; the pages are still read either way.
			if(migratingToFeedInProgress != null)
			{
				logger.debug("Migration of olde change logs to new storage is in progress, wait until its done");
				migratingToFeedInProgress.get(); // wait till all the background work is done before retrieving all the feeds
			}
		}
		catch(Exception e)
		{
			logger.debug("Exception occurred while checking the status of pending migration, this migration only happens once.", e);
		}
		
		
		List<IServiceRequest> retrieveActions = Lists.newArrayList();
		for(String pageUrl : allPages)
		{
			retrieveActions.add(IStorageService.RETRIEVE.create(httpContext.getStorageParams().setURI(pageUrl)));
		}
		List<IServiceExchange> bulk = CoreServices.bulk(httpContext.getParams().as(CoreParams.class), retrieveActions);
		for (IServiceExchange resp : bulk) {
			IServiceResponse response = resp.getResponse();
			Model feedModel = response.getAdapter(Model.class);
			Resource changeLogFeedRes = feedModel.getResource(response.getServerPathURI());
			Statement changeLogsProp = changeLogFeedRes.getProperty(ChangeLogFeed.changeLogs);
			// A page without a changeLogs sequence adds nothing.
			if(changeLogsProp == null) continue;
			Seq seqOfChangeLogs = changeLogsProp.getSeq();
			NodeIterator changeLogNodes = seqOfChangeLogs.iterator();
			while(changeLogNodes.hasNext()){
				Resource changeLogRes = changeLogNodes.next().asResource();
				Statement rdfTypeproperty = changeLogRes.getProperty(RDF.type);
				Statement modifiedProp = changeLogRes.getProperty(RRMHistory.modifiedProperty);
				Statement contributorProperty = changeLogRes.getProperty(RRMHistory.contributorProperty);
				// Members of other types in the sequence are skipped.
				if(!rdfTypeproperty.getObject().asResource().getURI().equals(RRMHistory.changeLog.getURI())) continue;
				
				// do not add the user url if we can not get it
				String contributorPropFromFeed = null;
				try
				{
					// If the contributor is missing or unreadable, the entry is kept with a null
					// contributor.
					if(contributorProperty != null) // contibuter is optional field in feeds
						contributorPropFromFeed = contributorProperty.getObject().asResource().getURI();
				}
				catch(Exception e)
				{
					logger.debug("Eception occurred while getting the user url from feed", e);
				}
				cls.add(new ChangeLogInfo(changeLogRes.getURI(), modifiedProp.getLiteral().getString(), contributorPropFromFeed));
			}
		}
		return cls;
	}
	
	
	
	/**
	 * When a revision is given, its last-modified time becomes revisionDate. For example, base URI
	 * ".../res" with revision 3 is checked as ".../res?revision=3".
	 */
	private List<ChangeLogInfo> executeHistoryQuery(HistoryParams params) throws Exception {
	
		List<ChangeLogInfo> queryResults = null;


		String revisionDate = null;
		if (params.getRevision() != null) {
			StorageParams checkParams = (StorageParams) params.init(new StorageParams());
			String uri = new StringBuilder(String.valueOf(params.getBaseUri())).append("?revision=").append(params.getRevision()).toString();
			checkParams.setURI(uri);
			IServiceResponse response = IStorageService.CHECK.create(checkParams).execute();
			revisionDate = response.getLastModifiedTime();
		}
		queryResults = getFeedEntries(params, revisionDate);
		
		
		return queryResults;
	}

	/**
	 * Returns the input list unchanged when no date, revision or contributor is set. A revision
	 * date replaces the end date on params itself. Start and end are inclusive. The contributor
	 * parameter is split on commas without trimming, so "a, b" matches " b". Each entry matches in
	 * raw or URL-decoded form. Entries without a contributor pass the contributor filter.
	 */
	private List<ChangeLogInfo> filterChangeLogs(HistoryParams params, String revisionDate, List<ChangeLogInfo> changeLogs) {
		ChangeLogFeedHandler feedHandler = Activator.getInstance().getService(ChangeLogFeedHandler.class);
		if(params.getStartDate() == null && params.getEndDate() == null && revisionDate == null && params.getContributor() == null)
			return changeLogs;
		
		List<ChangeLogInfo> filtered = Lists.newArrayList();
		Iterator<ChangeLogInfo> iterator = changeLogs.iterator();
		if(revisionDate != null)  // if revision is set in the history query, that is the latest feed entry to be returned
			params.setEndDate(revisionDate);
		
		Date start = null;
		if(params.getStartDate() != null)
			start = feedHandler.getUTCDate(params.getStartDate());
		Date end = null;
		if(params.getEndDate() != null)
			end = feedHandler.getUTCDate(params.getEndDate());
		List<String> userFilter = new ArrayList<String>();
		String contributor = params.getContributor();
		if(contributor != null && contributor.trim().length() > 0)
		{
			String[] split = contributor.split(",");
			for(String user : split)
				userFilter.add(user);
		}
			
		while (iterator.hasNext()) {
			ChangeLogInfo next = iterator.next();
			if(params.getStartDate() == null && params.getEndDate() == null && params.getContributor() == null)
				continue;
			Date changeLogDate = feedHandler.getUTCDate(Formatter.normaliseXsdDate(next.getModified()));
			String changeLogcontributor = next.getContributor();
			String changeLogcontributorDecoded = changeLogcontributor;
			try
			{
				if(changeLogcontributor != null)
					changeLogcontributorDecoded = URLDecoder.decode(changeLogcontributor, CharSet.Utf8.getJavaCanonicalForm());
			}
			catch (UnsupportedEncodingException e)
			{
				logger.debug("Exception while decoding the user, no big deal just use the original one", e);
			}
			// if start date > change log date, continue
			// if end date < change log date, continue
			// if contributor[] does not have contributor uri, continue
			// continue means do not add this change log to filtered list
			if((start != null && changeLogDate.compareTo(start) < 0) 
					|| (end != null && changeLogDate.compareTo(end) > 0) 
					|| (params.getContributor() != null && changeLogcontributor != null && (!userFilter.contains(changeLogcontributor) && !userFilter.contains(changeLogcontributorDecoded))))
				continue;
			filtered.add(next);
		}

		return filtered;
	}
	
	/**
	 * Always throws; callers needing a summary must use another retrieval.
	 */
	@Override
	public JSONObject fetchSummary(HistoryParams params, IChangeLogLoader loader)
			throws Exception {
		throw new UnsupportedOperationException("fetchSummary not implemented in ChangeLogRetrievalFromFeed");
	}
	
	
	
	  
}
