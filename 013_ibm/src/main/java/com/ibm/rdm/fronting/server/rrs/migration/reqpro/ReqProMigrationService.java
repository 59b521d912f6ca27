/*
 * Serves a REST endpoint for moving a project baseline archive into a new project. It also reports
 * on that work. GET requests list migration status resources or migrated projects, return a stored
 * guid map for a project, or fall through to plain storage retrieval. POST requests either accept
 * an uploaded zip archive, or start a migration from a JSON request that points at an archive
 * already unpacked under the migration temp directory. In the second case the project is created,
 * checked and mapped while the request waits, and the long-running work goes to a shared
 * single-thread executor. Every POST first checks the caller's repository role and CSRF headers,
 * then refuses to start while any status resource still reports the in-progress state.
 */
package com.ibm.rdm.fronting.server.rrs.migration.reqpro;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.discovery.JFSProjectAreaResource;
import com.ibm.rdm.fronting.server.common.discovery.SAXJfsProjectAreaResourceHandler;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.process.ProjectOperation;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatahandlers.ReqProBaselineDataProvider;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.Project;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ProjectStructure;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ProjectStructureInfo;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.RqPackage;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.CSRFCheck;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RMRestService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configure.ConfigureService;
import com.ibm.rdm.fronting.server.services.process.IOperationsProvider;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.reqpro.migration.internal.MigrationIsInProgressException;
import com.ibm.rdm.fronting.server.services.reqpro.migration.internal.ReqProArchiveUploadHandler;
import com.ibm.rdm.fronting.server.services.reqpro.migration.internal.ReqProMigrationBaselineOptions;
import com.ibm.rdm.fronting.server.services.reqpro.migration.internal.ZipArchiveProcessor;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * REST service bound to the ReqProMigration service entry; it holds no per-request state, so its
 * only shared state is the static executor and constants below.
 */
public class ReqProMigrationService  extends RMRestService {


	/**
	 * Closing tag used when splicing paged query results into one feed. Its length, 8, is added to
	 * a lastIndexOf result to move the insert point past the tag.
	 */
	private final String ENTRYEND = "</entry>"; 

	private static Log logger = LogFactory.getLog(ReqProMigrationService.class);
	/**
	 * SPARQL query for status resources of type ReqproMigrationStatus whose resource context is a
	 * project carrying reqProProjGuid. Every listed property except currentStatusMsg is required,
	 * so a status resource missing, for example, migrationErrorLog is left out of the results;
	 * currentStatusMsg is OPTIONAL and may be unbound.
	 */
	private static final String queryString = 
		"PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n" +
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
		"PREFIX " + XmlNamespaces.Jfs.getPrefix() + ": <" + XmlNamespaces.Jfs.getURL() + ">\n" +
		"SELECT ?resource ?projName ?reqProProjName ?migratedBy ?currentStatus ?currentStatusMsg ?migrationErrorLog\n" +
		"WHERE {\n" +
		"?rrcProject rm:" + "reqProProjGuid" + " ?reqproGuid." +
		"?resource rdf:type rm:ReqproMigrationStatus.\n" +
		"?resource jfs:resourceContext ?rrcProject .\n" +
		"?resource rm:projName ?projName;\n" +
		"rm:reqProProjName ?reqProProjName;\n" +
		"rm:migratedBy  ?migratedBy;\n" +
		"rm:currentStatus  ?currentStatus;\n" +
		"rm:migrationErrorLog  ?migrationErrorLog.\n" +
		"OPTIONAL \n" +
		"{?resource rm:currentStatusMsg ?currentStatusMsg}\n" +
		"}";
	
	/**
	 * Binding names read back from rows of the query above; they must match the SELECT variable
	 * names, or getBindingByName returns nothing.
	 */
	private static final String statusBindingName = "currentStatus";
	private static final String reqProProjName = "reqProProjName";
	private static final String ASYNC_REQPRO_MIGRATION_SERVICE_NAME = "ReqProMigrationCommand-Executor";

	/**
	 * Shared by all instances and requests; performMigration submits the asynchronous migration
	 * commands here.
	 */
	private static final ExecutorService executorMigrationTasks;

	static {
		// Core size 0 and idle timeout of 60 seconds let the single thread exit when idle. Max
		// size 1 with a SynchronousQueue means no task is ever queued. A submit while the thread
		// is busy is rejected, and CallerRunsPolicy then runs that command on the submitting
		// request thread, so the request blocks until the command finishes.
		ExecutorService executorMigrationtasks = new ThreadPoolExecutor(0, 1, 60L,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
				RRSConcurrency.makeThreadFactory(ASYNC_REQPRO_MIGRATION_SERVICE_NAME));
		((ThreadPoolExecutor) executorMigrationtasks)
				.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

		// The executor returned by registerExecutor, not the local one, is the instance stored and
		// used for submits.
		executorMigrationTasks = RRSConcurrency.registerExecutor(executorMigrationtasks);
	}
	
	/**
	 * The flag must be set before delegating, because super.runInternalMethod is where the request
	 * is handled. The test is a substring match on the whole URI string, query included.
	 */
	@Override
	protected InternalHttpExecutionContext runInternalMethod(RestParams params) throws Exception {
		String uri = params.getURI().toString();
		if (uri.contains("reqproMigration/baselinearchive")) {
			// don't buffer the request stream of archive uploads
			params.setUserData("dontBuffer", Boolean.TRUE);
		}
		return super.runInternalMethod(params);
	}



	/**
	 * Identifies this service; its name and namespace also build the status, guid-map and mapping
	 * URLs used throughout.
	 */
	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.ReqProMigration;
	}

	/**
	 * Dispatches on the last path segment of the URI without its query. Segments other than
	 * status, guidsmap and migratedprojects fall through to a storage retrieve of the request URI
	 * itself, which is how stored guid maps and status resources are read back.
	 */
	public IServiceResponse doGet(RestParams params) {
		String actionId = getLastPathSegment(params.getURI().stripQuery().toString());
		String statusUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.ReqProMigration.getName() + "/" +
		"status";

		String requestURI = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.ReqProMigration.getName() + "/" + actionId ;

		// Both strings share the same front-side prefix and service name, so this is true exactly
		// when actionId equals "status" ignoring case; "STATUS" matches too, while the other two
		// branches compare case-sensitively.
		if (statusUrl.equalsIgnoreCase(requestURI)){
			logger.debug("CRRRS4120I  Request is to get all the status resources of ReqPro migration");

			IServiceResponse allStatusResources = getAllStatusResources(params);
			return allStatusResources;
		} else if (actionId.equals("guidsmap")) {
			logger.debug("CRRRS4120I  Request is to get the reqpro guids map");

			return getGuidsMap(params);
		} else if (actionId.equals("migratedprojects")) {
			logger.debug("CRRRS4120I  Request is to get the list of migrated projects");

			return getAllMigratedProjects(params);
		} else {
			// The storage params are initialised from the incoming params, so the caller's
			// credentials apply, and the URI is the full request URI including any query.
			StorageParams storageGet = new StorageParams();
			params.init(storageGet);
			storageGet.setURI(params.getURI());
			IServiceResponse execute = IStorageService.RETRIEVE.create(storageGet).execute();

			return execute;
		}


	}


	/**
	 * Throws when any status resource reports the InProgress status, naming its project from the
	 * reqProProjName binding. It waits for indexing first so recently written status resources are
	 * visible. The query runs as a preauthorized user with auto-paging, so every project's status
	 * is seen regardless of the caller's access.
	 */
	private void isMigrationInProgress(RestParams params) throws MigrationIsInProgressException {
		ConfigureService.waitForIndexing();

		IQueryService queryService = (IQueryService) Activator.getInstance().getService(
		IQueryService.class);
		QueryParams queryParams = new QueryParams();
		queryParams.setAutoPage(true).setPreauthorizedUser();
		IServiceResponse queryResponse = queryService
		.query(queryParams.setQuery(queryString));
		QueryResults adapter = queryResponse.getAdapter(QueryResults.class);
		List<Result> results = adapter.getResults();

		for (Result result : results) {
			Binding bindingByName = result.getBindingByName(statusBindingName);
			bindingByName = result.getBindingByName(statusBindingName);
			// A row whose currentStatus binding is absent is skipped; only an exact,
			// case-sensitive match on the InProgress name stops the POST.
			if (bindingByName!=null && bindingByName.getLiteral().getContent().equals(MigrationTasksUtil.MigrationStatus.InProgress.getName())) {
				String reqproProjectName = result.getBindingByName(reqProProjName).getLiteral().getContent();
				throw new MigrationIsInProgressException(NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_33, reqproProjectName));
			}
		}

	}


	/**
	 * Method to get all the status resources of the ReqPro migration
	 * 
	 * @param params
	 * @return
	 */
	private IServiceResponse getAllStatusResources(RestParams params)  {



		// Archived projects are pruned from the mapping before listing. A failure here is only
		// logged, so the status listing still runs.
		try {
			removeArchivedProjectsFromMigratedprojects();
			ConfigureService.waitForIndexing();

		} catch (Exception e1) {
			logger.error("CRRRS4142E  Exception while getting status resources", e1);
		}




		// A missing or non-numeric size makes parseInt throw NumberFormatException, since
		// parseInt(null) throws it too, and the page size becomes 512. For example, size=abc gives
		// 512 and size=50 gives 50.
		String size = params.getURI().getFirstParamValue("size");
		String parts = "xml";
		RMRestResponse response;
		int pageSize=0;
		try{
			pageSize = Integer.parseInt(size);
		}catch(NumberFormatException ex){
			//set it back to default   
			pageSize=512;
		}
		try {
			IQueryService queryService = (IQueryService) Activator.getInstance().getService(
			IQueryService.class);
			QueryParams queryParams = new QueryParams();
			queryParams.setOauthToken(params.getOauthToken());
			IServiceResponse queryResponse = queryService
			.query(queryParams.setQuery(queryString).setSize(pageSize));
			// A null query response is reported as 500 with the message bound to an empty detail.
			if (queryResponse == null)  {
				response = new RMRestResponse();
				response = response.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
				String message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_2, "");

				response.setStream(StreamUtil.stringToUTFByteStream(message));
				response.setContentType(parts);
				return response;   

			}

			StringBuffer queryResultsStringBuffer = new StringBuffer();
			InputStream adapter =  queryResponse.getAdapter(InputStream.class);
			// The result stream is needed twice: once parsed, to find the next-page link, and once
			// as raw text that becomes the body. A copy is taken before the original is read to a
			// string.
			InputStream copy = StreamUtil.copy(adapter);
			String queryResultsString = StreamUtil.inputStreamToString(adapter);
			QueryResults queryResults = new QueryResultsParser(copy).getQueryResults();
			queryResultsStringBuffer.append(queryResultsString);
			// Appends the entries of every following page into the buffer, so the client receives
			// one Atom document holding all pages. That document keeps the header and closing tags
			// of the first page.
			autoPage(params.getOauthToken(),queryResults.getNextPageUrl(),queryResultsStringBuffer);

			response = new RMRestResponse();
			response = response.setStatusCode(HttpURLConnection.HTTP_OK);

			response.setStream(StreamUtil.stringToUTFByteStream(queryResultsStringBuffer.toString())); 
			response.setContentType(HttpContentTypes.AtomXml.getMimeType());



			return response;


		} catch (Exception e){
			response = new RMRestResponse();
			response = response.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
			String message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_2, e.getLocalizedMessage());
			logger.error(message, e);

			response.setStream(StreamUtil.stringToUTFByteStream(message));
			response.setContentType(parts);
			return response;   

		}



	}

	/**
	 * Recursively follows next-page links until one is null. For each page it copies the block
	 * from the first "<entry>" through the last "</entry>" and inserts it after the last
	 * "</entry>" already in the buffer. Any failure propagates to getAllStatusResources, which
	 * answers 500.
	 */
	private void autoPage(OAuthAccessToken oAuth, String nextPageUrl,StringBuffer queryResultsStringBuffer ) throws Exception {
		if (nextPageUrl==null){ // base cond
			return ;
		}

		int index = nextPageUrl.indexOf("?");
		if (index != -1){
			nextPageUrl = Config.getInstance().getJFSBaseQueryUrl() + nextPageUrl.substring(index);
		}

		IQueryService queryService = (IQueryService) Activator.getInstance().getService(
		IQueryService.class);
		QueryParams queryParams = new QueryParams();
		QueryServiceUtil.addQueryParamsFromUrl(nextPageUrl, queryParams);
		queryParams.setOauthToken(oAuth);
		try {
			IServiceResponse nextPageResp = queryService
			.page(queryParams.setURIs(new String[]{nextPageUrl}));
			if (nextPageResp != null){
				InputStream input = nextPageResp.getAdapter(InputStream.class);
				InputStream copy = StreamUtil.copy(input);
				QueryResults queryResults = new QueryResultsParser(copy).getQueryResults();
				String queryResultsString = StreamUtil.inputStreamToString(input);
				// Splice example: if the buffer ends "...</entry></feed>" with its last "</entry>"
				// starting at 40, the insert point is 48. The new page's entries land between the
				// previous last entry and "</feed>".
				int beginEntry = queryResultsString.indexOf("<entry>");
				int endEntry = queryResultsString.lastIndexOf("</entry>");
				int indexToInsert = queryResultsStringBuffer.lastIndexOf(ENTRYEND);
				indexToInsert+=ENTRYEND.length();
				queryResultsStringBuffer.insert(indexToInsert, queryResultsString.substring(beginEntry, endEntry + ENTRYEND.length()));	
				autoPage(oAuth, queryResults.getNextPageUrl(),queryResultsStringBuffer);
			}
		} catch (Exception e) {
			throw e;
		}

	}



	/**
	 * Lists every project that has a reqProProjGuid, with that guid and the reqProProjName. It
	 * runs with the caller's token, so only visible projects appear, and it pages by the size
	 * parameter, defaulting to 512.
	 */
	private IServiceResponse getAllMigratedProjects(RestParams params) {
		// prepare the query 
		String queryString = 
			"PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n" +
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
			"SELECT ?rrcProject ?reqproGuid ?reqproProjName\n" +
			"WHERE {\n" +
			"?rrcProject rm:reqProProjGuid ?reqproGuid.\n" +
			"?rrcProject rm:reqProProjName ?reqproProjName\n" +
			"}";
		String size = params.getURI().getFirstParamValue("size");

		String parts = "xml";
		RMRestResponse response;
		int pageSize=512;
		try{
			pageSize = Integer.parseInt(size);
		}catch(NumberFormatException ex){
			//set it back to default   
			pageSize = 512;
		}
		try {
			IQueryService queryService = (IQueryService) Activator.getInstance().getService(
			IQueryService.class);
			QueryParams queryParams = new QueryParams();
			queryParams.setOauthToken(params.getOauthToken());
			IServiceResponse queryResponse = queryService
			.query(queryParams.setQuery(queryString).setSize(pageSize));
			// On success the raw query service response is returned as is, so its content type and
			// body pass straight through; no auto-paging is done here.
			if (queryResponse != null)
				return queryResponse;
			else {
				response = new RMRestResponse();
				response = response.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
				String message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_2, "");
				response.setStream(StreamUtil.stringToUTFByteStream(message));
				response.setContentType(parts);
				return response;   
			}
		} catch (Exception e){
			response = new RMRestResponse();
			response = response.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
			String message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_2, e.getLocalizedMessage());
			logger.error(message, e);

			response.setStream(StreamUtil.stringToUTFByteStream(message));
			response.setContentType(parts);
			return response;   

		}



	}

	/**
	 * Finds the project from the request's project context, or else from the resourceContext query
	 * parameter, which is also stored back into params for the later lookup.
	 */
	private IServiceResponse getGuidsMap(RestParams params) {
		String projUrl = params.getProjectContext();
		if (projUrl==null) {
			projUrl = params.getURI().getFirstParamValue("resourceContext");
			if (projUrl != null){
				params.setProjectContext(projUrl);
			}
		}

		String reqproGuidParam = params.getURI().getFirstParamValue("reqproGuid");
		// check if the project area is there already 
		RestParams projGetParams = new RestParams();
		projGetParams.setURI(projUrl);
		projGetParams.setOauthToken(params.getOauthToken());
		// The project URL is fetched with the caller's token before any guid data is returned; the
		// response object itself is not read.
		IRestClient.GET.create(projGetParams).execute();

		// A non-empty reqproGuid parameter narrows the answer to one mapping; absent or empty
		// returns the project's whole stored guid map.
		if (reqproGuidParam != null && reqproGuidParam.length()>0) {
			logger.debug("CRRRS4120I  User requested the guid map for a specific reqpro guid");

			return doGetRRCUrlForReqproGuid(params, reqproGuidParam);
		} else {
			return getGuidsMapForProject(params.getOauthToken(),projUrl);	
		}



	}

	/**
	 * Answers 200 with XML built from the single-entry mapping list, or 404 when the guid has no
	 * entry in the project's map.
	 */
	private IServiceResponse doGetRRCUrlForReqproGuid(RestParams params,
			String reqproGuid) {
		List<Map<String, String>> rrcUrlForReqproGuid = getRRCUrlForReqproGuid(params.getOauthToken(),params.getProjectContext(),reqproGuid);
		RMRestResponse response = new RMRestResponse();

		if (rrcUrlForReqproGuid != null && (!(rrcUrlForReqproGuid.isEmpty()))){
			byte[] guidsMapXMLBytes = MigrationTasksUtil.getGuidsMapXMLBytes(rrcUrlForReqproGuid);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(guidsMapXMLBytes);
			response = response.setStatusCode(HttpURLConnection.HTTP_OK).setStream(byteArrayInputStream).setContentType(HttpContentTypes.ApplicationXml.getMimeType());
		} else
			response.setStatusCode(HttpURLConnection.HTTP_NOT_FOUND);

		return response;
	}

	/**
	 * Loads the project's guid map document and parses it with a SAX handler into a guid-to-URL
	 * map. It returns a list holding at most one single-entry map for the requested guid, and an
	 * empty list when the guid is absent. Parse errors are printed and the handler's partial map
	 * is still used.
	 */
	public static List<Map<String, String>> getRRCUrlForReqproGuid(OAuthAccessToken token,String projUrl,String reqproGuid) {
		IServiceResponse guidsMapForProject = getGuidsMapForProject(token,projUrl);
		SAXParser saxParser = SAXParserUtil.getSAXParser();
		ReqProMigrationGuidsMapSAXHandler guidsMapSaxHandler = new ReqProMigrationGuidsMapSAXHandler();

		try {
			saxParser.parse(guidsMapForProject.getAdapter(InputStream.class),guidsMapSaxHandler);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		List<Map<String, String>> guidsMaps = new ArrayList<Map<String,String>>();

		// Lookup is an exact string match on the guid key as the handler stored it.
		if (guidsMapSaxHandler.getGuidsMap().containsKey(reqproGuid)){
			Map<String, String> guidMap = new HashMap<String, String>();
			guidMap.put(reqproGuid, guidsMapSaxHandler.getGuidsMap().get(reqproGuid));
			guidsMaps.add(guidMap);
		}

		return guidsMaps;
	}

	/**
	 * The stored map's name is the last path segment of the project URL plus "_GuidsMap", cut at
	 * the first "#". For example, ".../project-areas/_abc" gives "_abc_GuidsMap", read from the
	 * service's own URL space.
	 */
	private static IServiceResponse getGuidsMapForProject(OAuthAccessToken oauthToken, String rrcProjUrl) {
		String name = rrcProjUrl.substring(rrcProjUrl.lastIndexOf("/")+1);
		name = name + "_" + "GuidsMap";
		// Remove any fragment
		String[] nameFragmentSplit = name.split("#");
		name = nameFragmentSplit[0];
		String requestURI =  Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.ReqProMigration.getName() + "/" + name;

		StorageParams projGetParams = new StorageParams();
		projGetParams.setURI(requestURI);
		projGetParams.setContentType(HttpContentTypes.ApplicationXml.getMimeType());
		// With no token, the storage read runs as a preauthorized user; this covers static callers
		// such as getRRCUrlForReqproGuid invoked without one.
		if (oauthToken != null){
			projGetParams.setOauthToken(oauthToken);
		}
		else {
			projGetParams.setPreauthorizedUser();
		}
		IServiceResponse execute = IStorageService.RETRIEVE.create(projGetParams).execute();

		// The wrapper is always 200 with XML type whatever the storage call returned; only the
		// body stream is carried over.
		RMRestResponse rmp = new RMRestResponse();
		rmp.setContentType(HttpContentTypes.ApplicationXml.getMimeType());
		rmp.setStatusCode(HttpURLConnection.HTTP_OK);
		rmp.setStream(execute.getAdapter(InputStream.class));
		return rmp;

	}

	/**
	 * Drops any query, then splits on "/". Java's split discards trailing empty strings, so
	 * "a/b/status?x=1" and "a/b/status/" both yield "status".
	 */
	private static String getLastPathSegment(String requestURI) {
		if (requestURI.indexOf("?")>-1) 
			requestURI = requestURI.substring(0, requestURI.indexOf("?"));
		String[] segments = requestURI.split("/");

		return segments[segments.length -1];
	}

	/**
	 * Only repository admins or holders of the project-admins repository role pass. The order of
	 * checks matters: role, CSRF, then the in-progress check, and only then is the body read.
	 * Archive uploads answer 200 with HTML-wrapped JSON; migration starts answer 202 with a
	 * Location header.
	 */
	public IServiceResponse doPost(RestParams params) {
		if (!(RepositoryRoleCheck.INSTANCE.isJazzAdmin(params.getOauthToken()) || 
				RepositoryRoleCheck.INSTANCE.hasRole(params.getOauthToken(), RepositoryRoleCheck.RepositoryRole.JazzProjectAdmins)))
		{
			throw RRSException.newMethodForbiddenException(RRSNLS.getNLS(ServerMessages.class).RRSException_0);
		}

		// A failed CSRF check is logged with the URI and relevant headers before the 400 is
		// thrown.
		if (!CSRFCheck.isCsrfSafe(params))
		{
			logger.warn(NLS.bind(RRSNLS.getNLS(ServerMessages.class).CSRF_Vulnerability_Request_Log, 
					new String[] {params.getURI().toString(), CSRFCheck.buildHeaderString(params)}));
			throw RRSException.newBadRequestException(RRSNLS.getNLS(ServerMessages.class).CSRF_Vulnerability);
		}

		String action = getLastPathSegment(params.getURI().stripQuery().toString());

		RMRestResponse response = new RMRestResponse();
		try {
			// Any running migration blocks both uploads and new starts; the caller gets 403 with
			// the localized reason naming the busy project.
			isMigrationInProgress(params);
		} catch (MigrationIsInProgressException e1) {
			response.setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).setReason(e1.getMessage());
            response.setContentType(HttpContentTypes.ApplicationXml.getMimeType());
            return response;

		}
		
		
		try {
			ReqProMigrationRequestData validatedRequestData = null; 


			// Action names are matched ignoring case; every other segment is treated as a
			// migration start request with a JSON body.
			if (action.equalsIgnoreCase("baselinearchive")){
				String contentType = params.getContentType();
				// Only the prefix is compared, so a multipart type followed by parameters such as
				// a boundary is accepted. A missing type is rejected with 403.
				if (contentType == null || !contentType.startsWith(HttpContentTypes.WWWMultipartForm.getMimeType())) {
					response.setReason(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_4);
					response.setStatusCode(HttpURLConnection.HTTP_FORBIDDEN);
					return response;

				}
				
				try{

					// Upload steps: save the first multipart item under the temp directory, unpack
					// it into a fresh UUID folder, then inspect the unpacked baseline. An upload
					// with no parts yields null, and the following call fails inside this try,
					// giving 400.
					FileItem fileItem = saveBaselineArchive(params);
					InputStream contents = fileItem.getInputStream();
					String uuid = UUID.generate().getUuidValue();
					String reqProLocation = extractBaselineArchive(fileItem.getName(),uuid,contents); 
					logger.debug("CRRRS4120I  Parsed the model and trying to perform the migration");
					String projStructure = getJSONResponseData(reqProLocation);
					// The JSON summary goes inside an html/textarea wrapper, and outputResponse
					// labels the body as HTML.
					projStructure = "<html><textarea>" + projStructure + "</textarea></html>";
					outputResponse(response, projStructure.getBytes(CharSet.Utf8.getJavaCanonicalForm()));

				} catch (Exception e) {
					// Upload failures of any kind give 400 with the same wrapper around a JSON
					// object whose errorMessage is the exception message.
					response.setStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);
					ByteArrayOutputStream outPut = new ByteArrayOutputStream();
					outPut.write("<html><textarea>".getBytes());
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("errorMessage", e.getMessage());
					outPut.write(jsonObj.toString().getBytes(CharSet.Utf8.getJavaCanonicalForm()));
					outPut.write("</textarea></html>".getBytes());
					outPut.flush();
					outputResponse(response, outPut);
					logger.error("CRRRS4142E  Request data is not valid", e);
				}

			} else {

				// Body parsing and path checks happen here; failures reach the outer catch as 400.
				// On success performMigration fills the response itself.
				validatedRequestData = validateRequest(params);
				logger.debug("CRRRS4120I  Parsed the model and trying to perform the migration");
				// the actual migration runs asynchronously
				performMigration(params,response,validatedRequestData,false);

			}

		} catch (Exception e) {
			// The body is the exception message when present, otherwise a fixed text, returned as
			// HTML with status 400.
			logger.error("CRRRS4142E  Request data is not valid", e);
			response.setStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);
			String message = ("Request data is not valid");
			if (e.getMessage()!=null)
				message = e.getMessage();
			try {
				outputResponse(response, message.getBytes(CharSet.Utf8.getJavaCanonicalForm()));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		} 

		return response;

	}

	/**
	 * Requires both Project.XML and ProjectStructure.XML directly in the unpacked folder, or
	 * throws InvalidReqProBaselineArchive. It reads the project's Name and ID from the first child
	 * of Project.XML and refuses a guid that is already mapped to a live project. It then returns
	 * JSON describing the project, the baseline options and each RequirementType.
	 */
	private String getJSONResponseData(String baselineLocation) throws ParserConfigurationException, SAXException, IOException, Exception {
		ReqProMigrationBaselineOptions baselineOptions = checkIfProjectBaseline(baselineLocation);
		String projStructXMLFileLocation = baselineLocation;
		// A trailing separator is added only when missing, so "/t/u" and "/t/u/" both give
		// "/t/u/Project.XML".
		projStructXMLFileLocation = projStructXMLFileLocation.endsWith(File.separator)? projStructXMLFileLocation : (projStructXMLFileLocation+File.separator);
		String projXMLFileLocation = projStructXMLFileLocation +"Project.XML";
		projStructXMLFileLocation+="ProjectStructure.XML";
		Document docProjStructure = null;
		File projXMLFile = new File(projXMLFileLocation);
		File projStructXMLFile = new File(projStructXMLFileLocation);
		if (projXMLFile.exists() && projStructXMLFile.exists()){
			try{
				docProjStructure= XMLUtil.parse(new FileInputStream(projStructXMLFile),false);
			} catch (Exception e) {
				String message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_74, projStructXMLFileLocation,e.getLocalizedMessage()); 
				throw new Exception(message);
			}
			Document docProj;
			try {
				docProj= XMLUtil.parse(projXMLFile,false);
			} catch (Exception e) {
				String message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_74, projXMLFileLocation,e.getMessage()); 

				throw new Exception(message);
			}
			// The first child node of the parsed document must carry Name and ID attributes.
			String projName = docProj.getFirstChild().getAttributes().getNamedItem("Name").getNodeValue();
			String guid = docProj.getFirstChild().getAttributes().getNamedItem("ID").getNodeValue();
			try{
				// Runs before any JSON is built, so an already migrated project is rejected right
				// after upload.
				checkTheProjIsNotMigrated(guid,projName);
			}catch (Exception e){
				throw e;
			}
			NodeList reqTypes = docProjStructure.getElementsByTagName("RequirementType");
			String reqProTempDir = getReqProTempDir().toString();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("projName", projName);
			jsonObj.put("projGuid", guid);
			// The temp-directory prefix is removed, leaving a path relative to it. For example,
			// "/cfg/reqProMigration/1234/base" becomes "/1234/base". validateRequest later
			// resolves the value against the same directory.
			jsonObj.put("baselineLoc",baselineLocation.replace(reqProTempDir, ""));
			JSONObject baselineOptionsJSO = new JSONObject();
			// Option values are strings "true" or "false", and the keys are sent exactly as
			// spelled here; changing a key changes the response format.
			baselineOptionsJSO.put("includesDiscussions", Boolean.toString(baselineOptions.getIncludeDiscs()));
			baselineOptionsJSO.put("inlcudesCPT", Boolean.toString(baselineOptions.getIncludeExtTraces()));
			baselineOptionsJSO.put("includesHistory", Boolean.toString(baselineOptions.getIncludeHistory()));
			jsonObj.put("baslineIineOptions", baselineOptionsJSO);

			int numOfNodes = reqTypes.getLength();
			JSONArray jsonResults = new JSONArray();
			// One JSON object per RequirementType element, in document order; each element must
			// have Name, ID and RequirementPrefix attributes.
			for (int i = 0; i < numOfNodes;i++){
				Node item = reqTypes.item(i);
				String reqTypeName = item.getAttributes().getNamedItem("Name").getNodeValue();
				String reqTypeID = item.getAttributes().getNamedItem("ID").getNodeValue();
				String reqTypePrefix = item.getAttributes().getNamedItem("RequirementPrefix").getNodeValue();
				JSONObject jsonReqType = new JSONObject();
				jsonReqType.put("name", reqTypeName);
				jsonReqType.put("id", reqTypeID);
				jsonReqType.put("prefix", reqTypePrefix);
				jsonResults.add(jsonReqType);
			}

			jsonObj.put("reqTypes", jsonResults);
			
			return jsonObj.toString();
		}
		
		// Reached only when one or both of the two project XML files are missing.
		throw new InvalidReqProBaselineArchive(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_23);
	}



	/**
	 * Reads the package list of the unpacked baseline and parses every package's GUID.XML file, so
	 * malformed package XML is reported with that file's name. It then accepts only a baseline
	 * whose type equals "Project" ignoring case, returning its discussions, traces and history
	 * flags. A null package list returns null.
	 */
	private ReqProMigrationBaselineOptions checkIfProjectBaseline(
			String baselineLocation) throws Exception {
		Project readPackageList = null;
		try{
			ReqProBaselineDataProvider reqproBaselineDataProvider = new ReqProBaselineDataProvider();
			readPackageList = reqproBaselineDataProvider.readPackageList(baselineLocation);
		}catch(Exception e1){
			logger.error("CRRRS4142E  Exception occurred while reading the packages list from baseline", e1);
			throw e1;
		}
		if (readPackageList == null)
			return null;
		// Each package file is expected as GUID plus ".XML" directly in the baseline folder.
		for (RqPackage RqPkg : readPackageList.getProjectPkgsList()) {
			String sBaseline1Loc = baselineLocation;
			sBaseline1Loc = sBaseline1Loc.endsWith(File.separator)? sBaseline1Loc : (sBaseline1Loc+File.separator);
			sBaseline1Loc += RqPkg.getGUID() + ".XML";
			try {
				//parse the pkg contents xml file
				parsePackageContentXmlFile(sBaseline1Loc);
			} catch (SAXException e1) {
				logger.error("CRRRS4142E  Exception occurred while parsing the contents of package XML: " +sBaseline1Loc, e1);
				throw new Exception(NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).Error_Reading_Package_Contents, e1,RqPkg.getGUID()+".XML"));
			}

		}


		ReqProMigrationBaselineOptions rpmBaselineOpts = null;
		// Checked only after every package parsed, so a broken package is reported before a wrong
		// baseline type.
		if (!readPackageList.getBaselineType().equalsIgnoreCase("Project")) 
			throw new Exception(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_36);
		rpmBaselineOpts = new ReqProMigrationBaselineOptions(readPackageList.getBaselineType(), readPackageList.isDiscsIncluded(), readPackageList.isTracesIncluded(),readPackageList.isHistoryIncluded());

		return rpmBaselineOpts;
	}

	/**
	 * Parses the file with a handler that ignores all events, so the call only proves the XML is
	 * well formed; it builds no data.
	 */
	public void parsePackageContentXmlFile(String pkgLocation) throws ParserConfigurationException, SAXException, IOException 
	{
		SAXParser a_oSaxParser = null;

		try{
			a_oSaxParser = SAXParserUtil.getSAXParser(true);
			logger.debug("CRRRS4120I  Parsing the baseline1 info from " + pkgLocation);
			a_oSaxParser.parse(new File(pkgLocation), new DefaultHandler()); // just parsing
		}
		finally ///returning the parser back to the pool in SaxParserUtil
		{
			SAXParserUtil.returnSAXParser(a_oSaxParser);
		}    
	}

	/**
	 * Reads the JSON body as UTF-8, sanitizes its string fields, and resolves baselineLoc under
	 * the migration temp directory. A location that resolves outside that directory is rejected.
	 * The result carries the absolute folder path and the current user's URL for performMigration.
	 */
	private ReqProMigrationRequestData validateRequest(RestParams params) throws Exception {

		Reader reader = new InputStreamReader(params.getStream(), CharSet.Utf8.getJavaCanonicalForm());
		JSONObject jsob =JSONObject.parse(reader);

		 String baselineLoc = SecurityUtil.sanitizeParamValue((String)jsob.get("baselineLoc"));
		 String projName = SecurityUtil.sanitizeParamValue((String)jsob.get("rrmProjName"));
		 String reqProProjName = SecurityUtil.sanitizeParamValue((String)jsob.get("reqProProjName"));
		 String projGuid = SecurityUtil.sanitizeParamValue((String)jsob.get("projGuid"));
		 String userMapping = SecurityUtil.sanitizeParamValue((String)jsob.get("userMapping"));
	     List<String> glossaryReqTypesArray = new ArrayList<String>();


		 // glossaryReqTypes must be present as an array of objects with an "id"; a missing array
		 // makes listIterator fail and the request answers 400.
		 JSONArray glossaryReqTypes = (JSONArray)jsob.get("glossaryReqTypes");

		 ListIterator listIterator = glossaryReqTypes.listIterator();
		 while (listIterator.hasNext())	{
			 JSONObject next = (JSONObject)listIterator.next();	
			 glossaryReqTypesArray.add(SecurityUtil.sanitizeParamValue((String) next.get("id")));
		 } 


		String userUrl = ((IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class)).getCurrentUser(params);
		File reqProTempDir = getReqProTempDir();
		// The relative location from the upload response is joined to the temp directory; the
		// containment check that follows compares canonical paths.
		File extractedBaselineArchive = new File(reqProTempDir.toString(),baselineLoc);
		if (!isWithinDirectory(reqProTempDir, extractedBaselineArchive)) {
			throw new InvalidReqProBaselineArchive(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_23);
		}
		String locationToExtractedBaselinArchive = extractedBaselineArchive.toString();

		ReqProMigrationRequestData requestData = new ReqProMigrationRequestData(locationToExtractedBaselinArchive, projGuid, projName, reqProProjName, userMapping, userUrl,null,null,false);

		requestData.setBaselineArchiveStorageLoc(baselineLoc);
		return requestData;

	}

	/**
	 * Ensures the temp directory exists, then lets the upload handler write multipart items there.
	 * Any handler failure is rethrown with a localized message, and the first item is returned, or
	 * null when there are none.
	 */
	protected FileItem saveBaselineArchive(RestParams params) throws FileUploadException, Exception {
		File reqProMigTempDir = getReqProTempDir();

		if (!reqProMigTempDir.exists())
			reqProMigTempDir.mkdirs();

		List<FileItem> items = null;
		try {
			items = new ReqProArchiveUploadHandler(reqProMigTempDir.getAbsolutePath()).parseRequest(params);
		} catch (Exception e1) {
			throw new Exception (NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_3, e1.getLocalizedMessage()));

		}
		// Only the first item is used; any further parts are ignored.
		if (items != null && !items.isEmpty()) {
			FileItem fileItem = items.get(0);

			return fileItem;
		}
		return null;
	}

	/**
	 * Unpacks the archive into a new subfolder named by the given UUID, so separate uploads never
	 * share a folder. It returns the location string reported by ZipArchiveProcessor.
	 */
	protected String extractBaselineArchive(String fileName, String uuid,InputStream contents) throws Exception{

		File reqProMigTempDir = getReqProTempDir();

		if (!reqProMigTempDir.exists()) 
			reqProMigTempDir.mkdirs();

	
		File reqProBaselineMigTempDir = new File(reqProMigTempDir,uuid);


		if ( !reqProBaselineMigTempDir.exists())
			reqProBaselineMigTempDir.mkdirs();
		ZipArchiveProcessor zipArchiveProcessor = new ZipArchiveProcessor();
		String result  = zipArchiveProcessor.process(fileName, reqProBaselineMigTempDir, contents);
		return result;

	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. For example, base
	 * "/cfg/rp" with target "/cfg/rp/../x" becomes "/cfg/x" and fails. The separator added to the
	 * prefix stops "/cfg/rp2" from passing as inside "/cfg/rp".
	 */
	private static boolean isWithinDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
	}

	/**
	 * The directory is "reqProMigration" next to the "setup" app-context config file; it is not
	 * created here.
	 */
	private File getReqProTempDir() {
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		File appContextConfigFile = config.getAppContextConfigFile("setup");
		File reqProMigTempDir = new File(appContextConfigFile.getParent(),"reqProMigration");
		return reqProMigTempDir;
	}


	/**
	 * Removes any Projects from the migrated project list 
	 * that have been archived. 
	 * 
	 * @throws Exception
	 */
	private void removeArchivedProjectsFromMigratedprojects
	() throws Exception {

		// Reads the ReqProMigratedProjects mapping resource as a preauthorized user into a fresh
		// model, using the front-side mapping URL as base. Each subject in it is a project URL.
		IServiceResponse projMappingResourceResp;
		Model reqproMigrationRequestModel;
		String storageUrl =Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.ReqProMigration.getNamespace();
		String mapResUrl = Config.getInstance().getRDMFrontSideURL()+ "/" + RRCConstants.Service.ReqProMigration.getName() + "/"
		+"ReqProMigratedProjects";

		projMappingResourceResp = null;
		projMappingResourceResp = MigrationTasksUtil.doGetWithPreAuth(storageUrl + "/"+ "ReqProMigratedProjects");
		reqproMigrationRequestModel = RRMType.initialiseRRMModel();
		reqproMigrationRequestModel.read(projMappingResourceResp.getAdapter(InputStream.class), mapResUrl, null);  

		   ResIterator listSubjects = reqproMigrationRequestModel.listSubjects();

	     // Each project is fetched and, when archived, its mapping is removed. Failures are logged
	     // per project so one bad entry does not stop the rest.
	     while(listSubjects.hasNext()) {
	    	 try {
	    	 Resource next = listSubjects.next();
	    	 String projUrl = next.getURI();
	    	 
	 		List<JFSProjectAreaResource> projResources = getProjResource(projUrl);

	 		if (projResources != null && projResources.size() > 0 && projResources.get(0).isArchived()){
				logger.debug("CRRRS4120I  Found an archived project in the migrated projects list, we should remove it from mappings"); 		
				// remove the project mappings
				MigrationTasksUtil.removeProjectMapping(projUrl);
	 		}
	    	 }catch (Exception e){
	    		 logger.error("CRRRS4142E  Exception occurred while checking the project is archived", e);
	    	 }
	     }


    }




	/**
	 * Checks if a reqpro project with the same given guid  is migrated or not
	 * 
	 * @param reqproProjGuid
	 * @param name
	 * @throws Exception
	 */
	private void checkTheProjIsNotMigrated
	(String reqproProjGuid, String name) throws Exception {

		// Loads the mapping resource and finds projects whose reqProProjGuid equals the given
		// guid. Archived matches are unmapped along the way; a live match makes the method throw
		// after the loop. Exceptions inside the lookup are only logged at debug level and mean
		// "not migrated", for example when the mapping resource does not exist yet.
		IServiceResponse projMappingResourceResp;
		Model reqproMigrationRequestModel;
		String storageUrl =Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.ReqProMigration.getNamespace();
		String mapResUrl = Config.getInstance().getRDMFrontSideURL()+ RRCConstants.Service.ReqProMigration.getName() + "/"
		+"ReqProMigratedProjects";

		projMappingResourceResp = null;
		JFSProjectAreaResource projResMatch = null;
		try {
			projMappingResourceResp = MigrationTasksUtil.doGetWithPreAuth(storageUrl + "/"+ "ReqProMigratedProjects");
			reqproMigrationRequestModel = RRMType.initialiseRRMModel();
			reqproMigrationRequestModel.read(projMappingResourceResp.getAdapter(InputStream.class), mapResUrl, null);
			String reqProProhGuidProp = RRS30.NS + "reqProProjGuid";
			Property baselinLocProp = reqproMigrationRequestModel
					.getProperty(reqProProhGuidProp);

			// Matches subjects whose property value is the guid as a plain literal; an empty
			// iterator means no project was mapped from this guid.
			ResIterator listObjectsOfFormatProperty = reqproMigrationRequestModel
					.listSubjectsWithProperty(baselinLocProp, reqproProjGuid);
			if (!	listObjectsOfFormatProperty.hasNext())
				return;
			while (listObjectsOfFormatProperty.hasNext()){
				Resource baselineLocNode = listObjectsOfFormatProperty
						.next();
				String projUrl = baselineLocNode.getURI();

				List<JFSProjectAreaResource> projResources = getProjResource(projUrl);

				// If several projects share the guid, the last live one seen is kept as the match.
				if (projResources.get(0).isArchived()){
					logger.debug("CRRRS4120I  Found an archived project in the migrated projects list, we should remove it from mappings"); 		
					// remove the project mappings
					MigrationTasksUtil.removeProjectMapping(projUrl);

				}else {
					projResMatch = projResources.get(0);
				}

			}
		} catch (Exception e) {
			logger.debug("CRRRS4120I  Seems like the RP projects have not yet migrated" + e );

		}

		// The thrown message sits outside the try, so this rejection is never swallowed by the
		// catch above.
		if (projResMatch != null) {
			String message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_11, reqproProjGuid,name);
			throw new Exception(message);
		}


	}

	/**
	 * Fetches the project URL as a preauthorized user and parses the project area description. Any
	 * failure is logged and returns null instead of throwing.
	 */
	private List<JFSProjectAreaResource> getProjResource(
			String projUrl) throws Exception {
		RestParams projGetParams = new RestParams();
		projGetParams.setURI(projUrl);
		projGetParams.setPreauthorizedUser();
		try {
			IServiceResponse projGetResp = IRestClient.GET.create(projGetParams).execute();
	    	 SAXParser saxParser = SAXParserUtil.getSAXParser();
	    	 SAXJfsProjectAreaResourceHandler projectAreasHandler = new SAXJfsProjectAreaResourceHandler();
	    	 saxParser.parse(projGetResp.getAdapter(InputStream.class), projectAreasHandler);
	    	 List<JFSProjectAreaResource> parsedProjectAreas = projectAreasHandler.getParsedProjectAreas();
	    	 return parsedProjectAreas;

		} catch (Exception e1) {
			logger.error("CRRRS4142E  Exception occurred while getting the jfs project resource " + projUrl,e1);
			return null;
		}

	}

	/**
	 * Synchronous part of a migration start. It creates the project from the structure description
	 * and checks the caller's permission on it. It then records the guid-to-project mapping, finds
	 * already migrated external projects, gathers type URLs and creates a status resource with
	 * "-1" remaining packages. The asynchronous command is then submitted and 202 is returned with
	 * the status URL as Location.
	 */
	private void performMigration(RestParams params,RMRestResponse response, ReqProMigrationRequestData requestData,boolean resume) throws Exception {

		ReqProBaselineDataProvider reqproBaselineDataProvider = new ReqProBaselineDataProvider();
		ProjectStructure projStructure =  reqproBaselineDataProvider.loadProjectStructure(requestData.getBaselineLocation());
		ReqProProjectMigrationResults migratedData = new  ReqProProjectMigrationResults();

		migratedData.setRequestData(requestData);
		ReqProProjectMigrationTask projMigrationTask = ReqProProjectMigrationTask.create(params.getOauthToken(), migratedData.getRequestData().getName(), projStructure.getDesc());
		// The task runs on this thread; the first created resource URL is taken as the new
		// project's URL.
		projMigrationTask.call();
		migratedData.setProjUrl(projMigrationTask.getCreateResourceUrls().iterator().next());
		// The permission check needs the project context, so it can only run after the project
		// exists.
		checkUserCanPeformReqProMigration(params,migratedData.getProjUrl());

		logger.debug("CRRRS4120I  Trying to update the project mappings");
		MigrationTasksUtil.updateProjectMappings(projStructure.getGUID(), migratedData.getProjUrl(), migratedData.getRequestData().getReqProProjName());
		getMigratedExternalProjects(migratedData);

		loadPredefinedTypesUrls(params, migratedData);

		String statusMsg = RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_6;
		// The status URL must be stored in migratedData before the command is created, because the
		// command receives the same results object.
		String statusResourceUrl = createStausResource(migratedData, statusMsg,"-1");
		migratedData.setStatusUrl(statusResourceUrl);
		ReqProPerformMigrationCommand performMigrationCommand = ReqProPerformMigrationCommand.create(params.getOauthToken(), migratedData,projStructure);		
		// With the executor configured above, this runs asynchronously when the worker is idle,
		// and on this request thread otherwise.
		executorMigrationTasks.submit(performMigrationCommand);
		
		logger.debug("CRRRS4120I  Log resource url is " + statusResourceUrl);
		// A null status URL, which createStausResource returns on failure, is passed into the
		// Location header unchanged.
		response.setLocation(statusResourceUrl);
		response.setStatusCode(HttpURLConnection.HTTP_ACCEPTED);
	}
		/**
		 * Method to check if the user has the permissions to peform the migration or not 
		 * 
		 * @param params
		 * @param projectUrl
		 * @throws Exception
		 */
		private void checkUserCanPeformReqProMigration(RestParams params,String projectUrl) throws Exception {
			IProjectAreaService projectAreaSrervice = (IProjectAreaService) Activator.getInstance()
			.getService(IProjectAreaService.class);
			ProjectContext projectContext = new ProjectContext(projectUrl);
			IOperationsProvider operationsProvider = (IOperationsProvider) Activator.getInstance()
			.getService(IOperationsProvider.class);
			String operationUrl = operationsProvider.getOperationUrl(ProjectOperation.OperationInfo.MigrateReqProData);
             // Denial is rethrown as an RRSException with the migration-specific message, keeping
             // the original as cause.
             try{
			projectAreaSrervice.checkPermissions(params, operationUrl, projectContext);
             }catch (RRSException e){
            	 throw new RRSException(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_20, e);
             }
		}



	/**
	 * Reads external project prefix info from ExternalProjects.XML in the baseline folder, keyed
	 * by guid. It then queries all projects that carry a reqProProjGuid, as a preauthorized user
	 * with auto-paging. Each external guid found there is recorded in the results' external
	 * project map against that project's URL.
	 */
	private void getMigratedExternalProjects(
			ReqProProjectMigrationResults migratedData)
	throws Exception {
		ProjectStructureInfo projStructInfo = new ProjectStructureInfo();
		ReqProMigrationRequestData requestData = migratedData.getRequestData();
		// The file path gets a separator added only when the baseline location lacks one.
		Map<String, String> extProjPrefixInfo = projStructInfo.getExtProjPrefixInfo(new StringBuilder(requestData.getBaselineLocation().endsWith(File.separator)? 
				requestData.getBaselineLocation() : (requestData.getBaselineLocation() + File.separator)).append("ExternalProjects.XML").toString());
		Set<String> keySet = extProjPrefixInfo.keySet();
		QueryResults migratedProjects = null;
		try {
			logger.debug("CRRRS4120I  Trying to GET the list of migrated reqpro projects so that we can find the external project");
			String queryString = 
				"PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n" +
				"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
				"SELECT ?rrcProject ?reqproGuid\n" +
				"WHERE {\n" +
				"?rrcProject rm:reqProProjGuid ?reqproGuid\n" +
				"}";
			IQueryService queryService = (IQueryService) Activator.getInstance().getService(
			IQueryService.class);
			QueryParams queryParams = new QueryParams();
			queryParams.setAutoPage(true).setPreauthorizedUser();
			IServiceResponse queryResponse = queryService
			.query(queryParams.setQuery(queryString));
			migratedProjects = queryResponse.getAdapter(QueryResults.class);

		} catch (Exception ex){
			logger.error("CRRRS4142E  Exception while executing query",ex);
		}

		// Every query row is scanned for each external guid; when two projects share a guid, the
		// later row overwrites the earlier entry.
		for (String extProjGuid : keySet) {

			List<Result> results = migratedProjects.getResults();
			Iterator<Result> iterator = results.iterator();

			while(iterator.hasNext()) {
				Result  result = iterator.next();
				Binding bindingByName = result.getBindingByName("reqproGuid");
				if (extProjGuid.equals(bindingByName.getLiteral().getContent())){
					Binding bindingByName2 = result.getBindingByName("rrcProject");
					migratedData.getExtProjList().put(extProjGuid, bindingByName2.getUri());

				}
			}
		}

	}

	/**
	 * Stores the URLs of the predefined types and attributes of the project in the migration results
	 * 
	 * @param params
	 * @param migratedData
	 */
	private void loadPredefinedTypesUrls(RestParams params,
			ReqProProjectMigrationResults migratedData) {
		// Waits for indexing so the newly created project's type system can be resolved, then
		// copies the URLs of its well-known attribute definitions, attribute types and link types
		// into the results.
		ConfigureService.waitForIndexing();

		// The lookups run in order; if one fails, the values set before it stay and the rest stay
		// unset, and the failure is only logged.
		try {

			IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(
			IProjectTypeSystemProvider.class);
			IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(migratedData.getProjUrl());

			String preDefPrimaryTextURL = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();

			migratedData.setUrlForPrimaryText(preDefPrimaryTextURL);
			String projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getURI();
			migratedData.setPredefTypeUrlForTitle(projectScopedTitleAttrDef);     

			String projectScopedDescriptionAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description).getURI();
			migratedData.setPredefTypeUrlForDescription(projectScopedDescriptionAttrDef);

			String predefTypeUrlForString = typeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.String).getURI();
			migratedData.setPredefTypeUrlForString(predefTypeUrlForString);

			String predefTypeUrlForInteger = typeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.Integer).getURI();
			migratedData.setPredefTypeUrlForInteger(predefTypeUrlForInteger);

			String predefTypeUrlForFloat = typeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.Float).getURI();
			migratedData.setPredefTypeUrlForFloat(predefTypeUrlForFloat);

			String predefTypeUrlForDate = typeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.Date).getURI();
			migratedData.setPredefTypeUrlForDate(predefTypeUrlForDate);

			String predefTypeUrlForTime = typeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.Time).getURI();
			migratedData.setPredefTypeUrlForTime(predefTypeUrlForTime);

			String predefTypeUrlForUser = typeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.User).getURI();
			migratedData.setPredefTypeUrlForUser(predefTypeUrlForUser);

			String predefTypeUrlForTraceLinkType = typeSystem.getTypeSystemResourceByWellKnownUri(RRMType.WellKnownLinkType.Link.getResource().getURI()).getURI();
			migratedData.setUrlForTraceLinkType(predefTypeUrlForTraceLinkType);

			String predefTypeUrlForDecompositionLinkType = typeSystem.getTypeSystemResourceByWellKnownUri(RRMType.WellKnownLinkType.Decomposition.getResource().getURI()).getURI();
			migratedData.setUrlForDecompositionLinkType(predefTypeUrlForDecompositionLinkType);

			String predefTypeUrlForArtifactFormatAttrType = typeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.ArtifactFormats).getURI();
			migratedData.setUrlForArtifactFormatAttrType(predefTypeUrlForArtifactFormatAttrType);

			String predefTypeUrlForArtifactFormatAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat).getURI();
			migratedData.setUrlForArtifactFormatAttrDef(predefTypeUrlForArtifactFormatAttrDef);

			String creator = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator).getURI();
			migratedData.setUrlForCreator(creator);

			String contributor = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Contributor).getURI();
			migratedData.setUrlForContributor(contributor);

			String createdOn = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn).getURI();
			migratedData.setUrlForCreatedOn(createdOn);

			String modifiedOn = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn).getURI();
			migratedData.setUrlForModifiedOn(modifiedOn);
			
			String identifier = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier).getURI();
			migratedData.setUrlForIdentifier(identifier);
			
			
			// The type system object itself is also kept for the asynchronous command to use.
			migratedData.setTypeSystem(typeSystem);
		} catch (Exception e){
			logger.error("CRRRS4142E  Exception occurred while getting the predefined types:",e);
		} 


	}

	/**
	 * Both overloads label the body as HTML, which is why even the plain-text error messages in
	 * doPost go out as HTML.
	 */
	private void outputResponse(RMRestResponse response, ByteArrayOutputStream outputStream) {
		outputResponse(response, outputStream.toByteArray());
	}
	private void outputResponse(RMRestResponse response, byte[] bytes) {
		response.setStream(new ByteArrayInputStream(bytes));
		response.setContentType(HttpContentTypes.HTML.getMimeType());
	}

	/**
	 * Delegates creation of the status resource with the given message and remaining-package
	 * count, returning its URL. Any failure is logged and returns null rather than propagating.
	 */
	private String createStausResource(
			ReqProProjectMigrationResults migrationData, String statusMessage, String remainingPackages)throws Exception {
		logger.debug("CRRRS4120I  Created the guid mappings document:");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("net.galbenia.jfs.owning-context", migrationData.getProjUrl());
		try{
			String logUrl;
			logger.debug("CRRRS4120I  Trying to update the project mappings");		
			logUrl =  MigrationTasksUtil.createStatusResource(statusMessage , remainingPackages, migrationData );
			return logUrl;
		} catch (Exception e){
			logger.error("CRRRS4142E  Exception occurred while saving the project migration status:",e);
			return null;
		} 


	}




}
