/*
 * Answers a history GET for an artifact by reading request parameters into inherited fields,
 * running a change-log query and writing an RDF history resource that lists the change logs with
 * paging links. The query is either a freshly built SPARQL query or, when a page token is given, a
 * page fetch from the query service. In compact mode the change-log sequence is filled directly
 * from query bindings; otherwise each change log is fetched from storage in one bulk call and
 * merged into the model by inherited helpers. The fields changeEventType, changeSubject,
 * changeEventsToInclude and details are set in execute and later read by createQuery and
 * addPagingInformation, so they must be set before either runs.
 */
package com.ibm.rdm.fronting.server.services.history.internal;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.history.HistoryService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Primary implementation of retrieving change history for a given artifact.
 */
public class HistoryGetRequest extends BaseHistoryGetRequest{

	/**
	 * Request parameter names; a page token selects the paging branch of executeHistoryQuery,
	 * while the others only shape a freshly built query.
	 */
	private static final String PARAM_PAGE_TOKEN = "token";

	private static final String PARAM_PAGE_SIZE = "size";

	private static final String PARAM_START_DATE = "startDate";

	private static final String PARAM_END_DATE = "endDate";
	
	private static final String PARAM_CONTRIBUTOR = "contributor";
	
	/**
	 * Both arguments go straight to the base class; callers obtain instances through create.
	 */
	protected HistoryGetRequest(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		super(context, domainService);
	}

	@Override
	protected void execute() throws Exception {
		// Resets the inherited maps so this run starts empty; execute repeats the call as its last
		// step.
		clearMaps();
		// Gather parameters
		Map paramMap = (Map)getContext().getRequest().getParams().getParameter( "com.ibm.team.jfs.request.parameter.map" );
		artifactUri = getParam( paramMap, "uri" );
		String pageToken = getParam( paramMap, PARAM_PAGE_TOKEN );
		
		// A page token alone is enough, because the paged query URL already carries the original
		// query; with neither value the request is rejected as a bad request.
		if( artifactUri == null && pageToken == null )
			throw RRSException.newBadRequestException( "No uri specified." );
		
		changeEventType = getParam(paramMap, "changeEventType");
		changeSubject = getParam(paramMap, "changeSubject");
		// A comma-separated list such as "a, b" becomes the entries [a, b] after trimming; an
		// absent or empty value leaves changeEventsToInclude as it was.
		String changeEvents = getParam(paramMap, "changeEvent");
		if (changeEvents != null && changeEvents.length() > 0) {
			String[] split = changeEvents.split(",");
			changeEventsToInclude = new ArrayList<String>(split.length);
			for (String i:split) {
				changeEventsToInclude.add(i.trim());
			}
		}
		String revision = null;
		String baseUri = artifactUri;
		if( artifactUri != null ){
			// Splits at the literal "?revision=", so "res/A?revision=5" gives base "res/A" and
			// revision "5"; without that marker the base is the whole uri and revision stays null.
			int length = artifactUri.split("\\?revision=").length;
			String[] splitUri = artifactUri.split("\\?revision=");
			if( length > 1 ){
				baseUri = splitUri[ 0 ];
				revision = splitUri[ 1 ];
			}
		}
		details = getParam(paramMap, "details");
		// Defaults to "full"; only "compact" and "minimal" get special handling below, and every
		// other value takes the full path.
		if (details == null || details.length() == 0) {
			details = "full";
		}

		QueryResults queryResults = null;
	
		queryResults = executeHistoryQuery( paramMap, baseUri, revision );
		// A missing or empty result triggers an access check on the base URI, so an empty history
		// can still end in an authorization error.
		if (queryResults == null || queryResults.getResults() == null || queryResults.getResults().size() == 0 ) {
			// unlike all other requests, if there are no results for a history GET, we should check if the user is authorized to access the given resource
			checkIfUserIsAuthorized(baseUri);
		}
		
		// Return compact results
		if( details != null && details.equals("compact" )) {
			// The compact path builds and writes its own response from the query bindings and
			// never calls storage.
			returnCompactResults( baseUri, queryResults );
		} 
		else if( queryResults != null ) {
			IConfig configService = (IConfig)Activator.getInstance().getService(IConfig.class);
			IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry)Activator.getInstance().getService( IServiceInfoRegistry.class );
			
			// Create main resource before gathering ChangeLog information

			List<IServiceRequest> actions = Lists.newArrayList();
			Model rrmModel = RRMModel.initialiseRRMModel();
			// Fixed subject URI for the history resource; the artifact itself is linked through
			// artifactProperty.
			String fullResourceUrl = "http://emptyAboutUrlWorkaround";
			Resource historyResource = rrmModel.createResource( fullResourceUrl, RRMHistory.historyType);
			historyResource.addProperty( RRMHistory.artifactProperty, rrmModel.createResource(baseUri));
			Seq seq = rrmModel.createSeq();
			if (queryResults != null && queryResults.getResults() != null && !queryResults.getResults().isEmpty() ) {
				// Each result queues one storage RETRIEVE and appends its change log to the
				// sequence, so the sequence keeps the query's result order, newest first for a
				// freshly built query.
				for (Iterator resultsiter = queryResults.getResults().iterator(); resultsiter.hasNext();  ) {
					Result res = (Result)resultsiter.next();
					String changeLogUri = res.getBindingByName("resource").getUri();
					actions.add(IStorageService.RETRIEVE.create(getContext().getStorageParams().setURI(changeLogUri)));
					Resource newChangeLogResource = rrmModel.createResource(changeLogUri);
					seq.add( newChangeLogResource );
				}
			}
			
			// The sequence is only attached when at least one change log was queued.
			if (!actions.isEmpty()) {
				historyResource.addProperty(RRMHistory.hasChangeLogsProperty, seq);
			}

			// All change logs are fetched in one bulk call; a response that throws a
			// RuntimeException is logged and skipped, so one unreadable record does not drop the
			// rest of the history.
			Collection<IServiceExchange> responses = CoreServices.bulk(getContext().getParams().as(CoreParams.class),  actions);
			for (IServiceExchange br:responses) {
				IServiceResponse response = null; 
				try {
					response = br.getResponse();	
				} catch (RuntimeException e) {
					HistoryService.logger.error("Could not retrieve audit history record",e);
					continue;
				}
				Model changeLogResourceModel = ChangeLogUtil.getChangeLogFromStorage((Model)response.getAdapter(Model.class)).getModel();
				// this is the URI returned by storage, not the one queried in query service
				String storageUri = response.getServerPathURI();
				String contributor = response.getLastModifiedUser();
				// The inherited helper merges the stored change log into rrmModel using the
				// storage URI, the artifact, the project context and the last modifier.
				createBaseChangeLog(rrmModel, changeLogResourceModel, storageUri, baseUri, response.getProjectContext(), contributor);
			}
			// Paging links are added before output; "minimal" writes the model as it stands, and
			// every other details value goes through the inherited updateChangeLog with the
			// project type system.
			addPagingInformation(queryResults, configService, rrmModel, historyResource, details);
			if (details != null && details.equals("minimal")) {
				writeModelToResponse(rrmModel);
			}
			else {
				updateChangeLog(serviceInfoRegistry, rrmModel, projectTypeSystem);
			}
		
		}
		clearMaps();
	}
	/**
	 * Writes a history resource listing only the change log URIs, contributors and modification dates.
	 * @param artifactURI the artifact whose history is returned
	 * @param queryResults results of the history query
	 * @throws UnsupportedEncodingException 
	 */
	private void returnCompactResults(String artifactURI, QueryResults queryResults) throws UnsupportedEncodingException {
		// When queryResults is null nothing is written.
		if( queryResults != null ) {
			IConfig configService = (IConfig)Activator.getInstance().getService(IConfig.class);

			Model rrmModel = RRMModel.initialiseRRMModel();
			String fullResourceUrl = "http://emptyAboutUrlWorkaround";
			Resource historyResource = rrmModel.createResource( fullResourceUrl, RRMHistory.historyType);
			historyResource.addProperty( RRMHistory.artifactProperty, rrmModel.createResource(artifactURI));
	
			Seq seq = rrmModel.createSeq();
			// Unlike the full path, the sequence is attached here even when it stays empty.
			historyResource.addProperty(RRMHistory.hasChangeLogsProperty, seq);
	
			if( queryResults != null && queryResults.getResults() != null && !queryResults.getResults().isEmpty() ) {
				
				for (Iterator resultsiter = queryResults.getResults().iterator(); resultsiter.hasNext();  ) {
					Result res = (Result)resultsiter.next();
					Binding bindingByName = res.getBindingByName("resource");
					String changeLogUri = "";
					
					// Results without a resource binding are skipped; contributor and modified are
					// optional, and contributor is only selected by createQuery when details is
					// compact.
					if( bindingByName != null ){
						changeLogUri = bindingByName.getUri();
						Resource newChangeLogResource = rrmModel.createResource(changeLogUri);
						seq.add( newChangeLogResource );
						newChangeLogResource.addProperty( RDF.type, RRMHistory.changeLog );
						
						bindingByName = res.getBindingByName("contributor");
						if( bindingByName != null ){
							newChangeLogResource.addProperty( RRMHistory.contributorProperty, rrmModel.createResource( bindingByName.getUri() ) );
						}
						
						bindingByName = res.getBindingByName("modified");
						if( bindingByName != null ){
							// The literal content is stored typed as xsd:dateTime.
							newChangeLogResource.addProperty( RRMHistory.modifiedProperty, bindingByName.getLiteral().getContent(), 
									XSDDatatype.XSDdateTime );
						}
					}
				}
			}
			// "compact" is passed explicitly so the page links repeat compact mode.
			addPagingInformation(queryResults, configService, rrmModel, historyResource, "compact");
			writeModelToResponse(rrmModel);
		}
	}
	
	/**
	 * Appends the necessary paging information for a given history query to a history resource if necessary
	 * @param queryResults query results from the query service
	 * @param configService the service to retrieve the RDM Front side server URL from
	 * @param rrmModel the model to add the paging properties to
	 * @param historyResource resource to include paging properties
	 * @param details parameter to indicate the amount of details the user specifies in the history
	 */
	private void addPagingInformation( QueryResults queryResults, IConfig configService, Model rrmModel, Resource historyResource, String details) {
		// Add refs to next/prev pages
		
		String detailsStr = "";
		// Builds a suffix that repeats the current filters on each page link, e.g. details
		// "compact" with change events [a, b] gives "&details=compact&changeEvent=a,b".
		if( details != null ){
			detailsStr += "&details=" + details;
		}
		if (changeEventType != null) {
			detailsStr += "&changeEventType=" + changeEventType;
		}
		if (changeSubject != null) {
			detailsStr += "&changeSubject=" + changeSubject;
		}
		if (changeEventsToInclude != null && !changeEventsToInclude.isEmpty()) {
			detailsStr += "&changeEvent=";
			for(int i = 0; i < changeEventsToInclude.size(); i++ ){
				if( i > 0 ){
					detailsStr += ",";
				}
				detailsStr += changeEventsToInclude.get( i );
			}
		}
		
		// Each page URL keeps only the part after its first "?", which is then rebased onto the
		// front-side URL and history service name, e.g. "x?token=t1" becomes front-side URL + "/"
		// + service name + "?token=t1" + suffix; the same steps repeat for the previous, first and
		// last links.
		if( queryResults.getNextPageUrl() != null ){
			String pageUrl = queryResults.getNextPageUrl();
			int indexOf = pageUrl.indexOf( "?" );
			if( indexOf != -1 ){
				pageUrl = pageUrl.substring( indexOf + 1 );
			}
			pageUrl = configService.getRDMFrontSideURL() + "/" + RRCConstants.Service.History.getName() + "?" + pageUrl + detailsStr;
			historyResource.addProperty( RRMHistory.nextPageProperty, rrmModel.createResource( pageUrl ) );
		}
		
		if( queryResults.getPreviousPageUrl() != null ){
			String pageUrl = queryResults.getPreviousPageUrl();
			int indexOf = pageUrl.indexOf( "?" );
			if( indexOf != -1 ){
				pageUrl = pageUrl.substring( indexOf + 1 );
			}
			pageUrl = configService.getRDMFrontSideURL() + "/" + RRCConstants.Service.History.getName() + "?" + pageUrl + detailsStr;
			historyResource.addProperty( RRMHistory.previousPageProperty, rrmModel.createResource( pageUrl ) );
		}	
		
		if( queryResults.getFirstPageUrl() != null ){
			String pageUrl = queryResults.getFirstPageUrl();
			int indexOf = pageUrl.indexOf( "?" );
			if( indexOf != -1 ){
				pageUrl = pageUrl.substring( indexOf + 1 );
			}
			pageUrl = configService.getRDMFrontSideURL() + "/" + RRCConstants.Service.History.getName() + "?" + pageUrl + detailsStr;
			historyResource.addProperty( RRMHistory.firstPageProperty, rrmModel.createResource( pageUrl ) );
		}
		
		if( queryResults.getLastPageUrl() != null ){
			String pageUrl = queryResults.getLastPageUrl();
			int indexOf = pageUrl.indexOf( "?" );
			if( indexOf != -1 ){
				pageUrl = pageUrl.substring( indexOf + 1 );
			}
			pageUrl = configService.getRDMFrontSideURL() + "/" + RRCConstants.Service.History.getName() + "?" + pageUrl + detailsStr;
			historyResource.addProperty( RRMHistory.lastPageProperty, rrmModel.createResource( pageUrl ) );
		}
		// A reported total of zero or more is used as is; otherwise, only when there is no next
		// page is the current result count the total, e.g. 7 results and no next link gives 7,
		// while a next link adds no total.
		if( queryResults.getTotalResults() > -1 ){
			historyResource.addProperty(RRMHistory.totalResultsProperty, ""+ queryResults.getTotalResults());
		}else{
			if( queryResults.getResults() != null ){
				if( queryResults.getNextPageUrl() == null ){
					historyResource.addProperty(RRMHistory.totalResultsProperty, "" + queryResults.getResults().size() );
				}
			}
		}
	}
	/**
	 * Returns one page of change-log results, either by running a newly built SPARQL query or by
	 * paging an earlier query through its token.
	 */
	private QueryResults executeHistoryQuery( Map paramMap, String artifactUri, String revision ) throws InvalidQuerySyntax, IOException, RRSException {
		QueryResults queryResults = null;

		String pageToken = getParam( paramMap, PARAM_PAGE_TOKEN );

		if( pageToken == null ) {
			// The optional page size is the only request parameter passed as a query-service
			// parameter.
			String size = getParam( paramMap, PARAM_PAGE_SIZE );
			HashMap<String, String[]> params = new HashMap<String, String[]>();
			if( size != null ){
				params.put( PARAM_PAGE_SIZE, new String[]{ size } );
			}
			
			String revisionDate = null;
			// A revision is turned into a date by sending a HEAD request for the revision and
			// reading X-Last-Modified-XSD; on failure the error is logged and revisionDate stays
			// null, so the query runs with no revision bound.
			if( revision != null ){
				IHttpClientWrapperService httpClient = getContext().getClientWrapper();
				HttpResponse headResponse = null;
				try {
					headResponse = httpClient.headResource( artifactUri + "?revision=" + revision, getContext().getRequest() );
					Header firstHeader = headResponse.getFirstHeader( "X-Last-Modified-XSD" );
					if( firstHeader != null ){
						String value = firstHeader.getValue();
						if( value != null && value.length() > 0 ){
							revisionDate = value;
						}
					}
				} catch( Exception e ){
					HistoryService.logger.error(e);
				} finally { 
					// The HEAD response is always handed back to the client wrapper, even after a
					// failure, and an error while doing so is only logged.
					if( headResponse != null ){
						try {
							httpClient.finalizeResponse( headResponse );
						} catch( Exception e ){
							HistoryService.logger.error(e);
						}
					}
				}
			}
			String startDate = getParam( paramMap, PARAM_START_DATE );
			String endDate = getParam( paramMap, PARAM_END_DATE );
			String contributor = getParam( paramMap, PARAM_CONTRIBUTOR );
			// Reads the same parameter execute stores in the field and passes it to createQuery
			// explicitly.
			String changeSubject = getParam( paramMap, "changeSubject" );
			String sparql = createQuery( artifactUri, startDate, endDate, revisionDate, contributor, changeSubject );
			queryResults = QueryServiceUtil.querySparql( sparql, getContext(), params, false, false );
		} else {
			// Rebuilds a query URL from the base query URL plus every parameter whose first value
			// is non-empty, e.g. token=t1 and size=10 give base + "?token=t1&size=10" in map
			// iteration order; only the first value of each parameter is used.
			String queryURL = Config.getInstance().getJFSBaseQueryUrl() + "?"; 
			if( paramMap != null ){
				Set keySet = paramMap.keySet();
				for( Object object:keySet ){
					String key = (String)object;
					String[] val = (String[])paramMap.get( key );
					if( val != null && val.length > 0 && val[0].length() > 0 ){
						if( !queryURL.endsWith( "?" ) ){
							queryURL = queryURL + "&";
						}
						queryURL = queryURL + key + "=" + val[ 0 ];
				
					}
				}
			}
			// The page request carries the caller's OAuth token and the parameters parsed back out
			// of the rebuilt URL.
			IQueryService queryService = ((IQueryService) Activator.getInstance().getService( IQueryService.class ));
			QueryParams queryParams = new QueryParams();
			queryParams.setOauthToken(getContext().getOauthToken());
			QueryServiceUtil.addQueryParamsFromUrl( queryURL, queryParams );
		
			IServiceResponse response = queryService.page( queryParams.setURIs( new String[]{ queryURL } ) );
			queryResults = (QueryResults) response.getAdapter( QueryResults.class );

		}
		return queryResults;
	}
	
	
	/**
	 * Builds the SPARQL text that selects change logs for the artifact, filtered by contributor,
	 * change events, change subject and dates, newest first.
	 */
	private String createQuery( String artifactUri, String startDate, String endDate, String revisionDate, String contributor, String changeSubject ) { 
		
		String q = "PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n" +
				   "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +  
				   "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n" +  
				   "PREFIX dc: <http://purl.org/dc/terms/>\n" +
				   "PREFIX fn: <http://www.w3.org/2005/xpath-functions#>\n"; 
		
		// Compact mode also selects ?contributor so returnCompactResults can read it from each
		// result.
		if( details != null && details.equals("compact" )) {
			q +=   "SELECT DISTINCT ?resource ?modified ?contributor\n";
		} else {
			q +=   "SELECT DISTINCT ?resource ?modified\n";
		}
		q += "WHERE {\n GRAPH ?g {\n";
		
		
		
			// A module adds a UNION branch matching change logs by module URL, and a reused
			// artifact adds one matching its bound artifact; any exception is caught with no
			// action, leaving only the plain artifact pattern.
			try {
				IModuleStorage moduleStorage = ModuleStorage.create(getContext());
				ModuleResourceSummary summary = moduleStorage.getModuleResourceSummary(artifactUri, false);
				if( summary != null ){
					if( summary.isModule() ){
						q += "   { ?resource rm:moduleUrl <" + escapeIri( artifactUri ) + ">" + " . }"
						+ "  UNION";
					} else if(summary.isReusedArtifact()){
						q += "   { ?resource rm:artifact <" + escapeIri( String.valueOf( summary.getBoundArtifact() ) ) + ">" + " . }"
						+ "  UNION";
					}
				}
			} catch (Exception e) {
			}
			
		
		// This branch always closes the UNION, and every match must be typed as a change log.
		q += "   { ?resource rm:artifact <" + escapeIri( artifactUri ) + ">" + " . }\n" +
			"   ?resource rdf:type <" + RRMHistory.changeLogType.getURI() + ">  .\n";
		
		// A single contributor becomes a direct triple; several become a ?contributor variable
		// with an OR chain in a FILTER, e.g. "u/a,u/b" gives "?contributor = <u/a> || ?contributor
		// = <u/b>".
		if( contributor != null && contributor.length() > 0 ){
			String userString = "";
			String[] split = contributor.split( "," );
			if( split.length == 1 ){
				// URL-encode the last path segment of the user URI
				String user = split[ 0 ].trim();
				
				try {
				// Only the last path segment is URL-encoded, e.g. "users/a b" becomes "users/a+b";
				// a value with no slash or ending in a slash is left unchanged.
				int lastIndexOf = user.lastIndexOf( '/' );
				if( lastIndexOf != -1 && lastIndexOf != user.length() - 1 ){
					String userSegment = user.substring( lastIndexOf + 1 );
					
						userSegment = URLEncoder.encode( userSegment, "UTF-8" );
				
					user = user.substring(0, lastIndexOf + 1) + userSegment;
				}
				} catch (UnsupportedEncodingException e) {
					HistoryService.logger.error(e);
				}

				userString += "   ?resource dc:contributor <" + escapeIri( user ) + "> .\n";
			} else {

				userString += "   ?resource dc:contributor ?contributor .\n     FILTER ( (  "; 
				for( int i = 0; i < split.length; i++ ){
					if( i > 0 ) {
						userString += " || "; 
					}
					String user = split[ i ].trim();
					// URL-encode the last path segment of the user URI
					try {
						// Same last-segment encoding as the single-contributor case, applied to
						// each listed user.
						int lastIndexOf = user.lastIndexOf( '/' );
						if( lastIndexOf != -1 && lastIndexOf != user.length() - 1 ){
							String userSegment = user.substring( lastIndexOf + 1 );
						
								userSegment = URLEncoder.encode( userSegment, "UTF-8" );
							
							user = user.substring(0, lastIndexOf + 1) + userSegment;
						}
					} catch (UnsupportedEncodingException e) {
							HistoryService.logger.error(e);
					}
					userString +=  	"?contributor = <" + escapeIri( user ) + ">";
					
				}
				userString += " ) ) .\n ";
			}
			
			q +=  userString + " ";  
		}else if( details != null && details.equals("compact" )){
			// Binds ?contributor for the compact SELECT; as a plain triple pattern it keeps only
			// change logs that have a contributor.
			q +=   "   ?resource dc:contributor ?contributor .\n";
		}
		
		// Change-event type and change-event constraints share the change-entry node ?RRC_NODE_1.
		if( ( changeEventsToInclude != null && !changeEventsToInclude.isEmpty() ) || 
				(changeEventType != null && changeEventType.length() > 0 )) {
			q+= "   ?resource rm:changeEntry ?RRC_NODE_1 .\n";
			if (changeEventType != null && changeEventType.length() > 0 ) {
				q += "   ?RRC_NODE_1 rm:changeEventType \"" + escapeLiteral( changeEventType ) + "\" .\n";
			}
			if (changeEventsToInclude != null && !changeEventsToInclude.isEmpty()) {
				String changeEventStr = "";
				// One event is matched as a literal directly; several go through ?changeEvent_1
				// with an OR chain in a FILTER.
				if (changeEventsToInclude.size() == 1) {
					changeEventStr += "   ?RRC_NODE_1 rm:changeEvent \"" + escapeLiteral( changeEventsToInclude.get(0) ) + "\"  .\n";
				} else {
					changeEventStr += "   ?RRC_NODE_1 rm:changeEvent ?changeEvent_1 " + " .\n FILTER ( ( ";
					for(int i = 0; i < changeEventsToInclude.size(); i++ ) {
						if(i > 0) {
							changeEventStr += " || ";
						}
						changeEventStr += "?changeEvent_1 = \"" + escapeLiteral( changeEventsToInclude.get(i) ) + "\"";
					}
					changeEventStr += " ) ) .\n ";
				}
				q += changeEventStr + " ";
			}
		}
		// Keeps change entries whose subject resource, read as a string, starts with the given
		// prefix.
		if (changeSubject != null && changeSubject.length() > 0) {
			q+= "   ?RRC_NODE_1 rm:changeSubject ?RRC_CHANGE_SUBJECT .\n" +
				"   ?RRC_CHANGE_SUBJECT rm:resource ?changeSubjectResource .\n" +
				"   FILTER ( fn:starts-with( xsd:string( ?changeSubjectResource ), \"" + escapeLiteral( changeSubject ) + "\" ) ) . \n";
		}
		
		// ?modified is always bound, because both the date filter and the ORDER BY use it.
		q += "   ?resource rm:modified ?modified .\n";
		
				
				
		// dateStr collects date conditions joined with "&&"; "FILTER ( " is added to q only
		// together with the first condition, and the closing parenthesis is added after all
		// conditions.
		String dateStr = "";	
		
		boolean addRevision = false;
		boolean handled = false;
			
				// A revision date with no start or end date becomes an upper bound only, e.g.
				// FILTER ( ?modified <= "X"^^xsd:dateTime ) .
				if( revisionDate != null && startDate == null && endDate == null ){
					addRevision = true;
				}else {
				
					if( startDate != null && startDate.length() > 0 ){
						startDate = startDate.trim();
						if( revisionDate != null ){
							revisionDate = revisionDate.trim();
							if( startDate.compareTo( revisionDate ) == 1 ){
								// Set to the revision
								addRevision = true;
								q += "FILTER ( ";
								dateStr += "?modified > " + "\"" + escapeLiteral( startDate ) + "\"^^xsd:dateTime &&  && ?modified < " + "\"" + escapeLiteral( startDate ) + "\"^^xsd:dateTime";
								// handled stops the revision bound from being appended a second
								// time further down.
								handled = true;
							}
						} 
						if( !addRevision ){
							q += "FILTER ( ";
							// A start date gives an inclusive lower bound.
							dateStr += "?modified >= " + "\"" + escapeLiteral( startDate ) + "\"^^xsd:dateTime ";
						}
					}
					if( !addRevision ){
						if( endDate != null && endDate.length() > 0 ){
							endDate = endDate.trim();
							if( revisionDate != null ){
								revisionDate = revisionDate.trim();
								if( endDate.compareTo( revisionDate) == 1 ) {
									addRevision = true;
								}
							}
							
							if( !addRevision ) {
								if( dateStr.length() == 0 ){
									q += "FILTER ( ";
								}else{
									dateStr += " && ";
								}
							
								// An end date gives an inclusive upper bound, joined to any start
								// bound with "&&".
								dateStr += "?modified <= " + "\"" + escapeLiteral( endDate ) + "\"^^xsd:dateTime ";
							}
						} else if( revisionDate != null ){
							addRevision = true;
						}
					}
				}
				if( addRevision && !handled ){
					// revisionDate now holds the escaped date followed by the closing quote and
					// datatype; the opening quote is added when it is appended.
					revisionDate =  escapeLiteral( revisionDate.trim() ) + "\"^^xsd:dateTime";
					if( dateStr.length() == 0 ){
						q += "FILTER ( ";
					}else{
						dateStr += " && ";
					}
				
					dateStr += "?modified <= " + "\"" + revisionDate;
				}
			
			if( dateStr.length() > 0 ){
				q += dateStr + " ) .\n";
			}
			// Newest change logs come first, and that order carries into the history sequence.
			q += " }\n}\nORDER BY DESC(?modified)";
	
		return q;
	}
	
	// Escapes a value for use inside a double-quoted SPARQL string literal
	private static String escapeLiteral( String value ) {
		if( value == null ) {
			return value;
		}
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled again, e.g. a"b becomes a\"b; null is returned as null.
		return value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "\n", "\\n" ).replace( "\r", "\\r" );
	}

	// Percent-encodes characters that are not allowed inside a SPARQL IRI reference
	private static String escapeIri( String value ) {
		if( value == null ) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for( char c : value.toCharArray() ) {
			// Control characters, space and the listed characters become %XX, e.g. space gives %20
			// and '<' gives %3C; '%' and characters above ASCII pass unchanged.
			if( c <= ' ' || "<>\"{}|^`\\".indexOf( c ) != -1 ) {
				sb.append( String.format( "%%%02X", (int) c ) );
			} else {
				sb.append( c );
			}
		}
		return sb.toString();
	}

	/**
	  * Validates implementation-specific parameters.
	  **/
	@Override
	protected void validate() throws Exception
	{
		// Adds no checks of its own and defers to the base class.
		super.validate();
	}
	/**
	 * Factory for the command, used in place of the protected constructor.
	 */
	public static IRRSServiceCommand create( InternalHttpExecutionContext context, IInternalDomainService domainService ) {
		return new HistoryGetRequest( context, domainService );
	}
}
