package com.ibm.rqm.defects.service.internal;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.defects.common.IChangeRequestCollectionReport;
import com.ibm.rqm.defects.common.IChangeRequestCollectionReportHandle;
import com.ibm.rqm.defects.common.model.query.BaseChangeRequestCollectionReportQueryModel;
import com.ibm.rqm.defects.service.internal.util.JSON;
import com.ibm.rqm.defects.service.internal.util.json.CustomTypes;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.service.util.URLUtil;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.internal.common.rest.ProjectAreaDTO;
import com.ibm.team.process.internal.common.service.IProcessRestService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.http.HttpHost;

/**
 * Task that interacts with a OSLC provider and synchronizes the meta-data (ONLY) for 
 * change requests (such as RTC, CQ, etc) that are linked to test artifacts such as
 * test cases, test plans, etc.
 */
public class ChangeRequestCollector extends AbstractAutoScheduledTask
	{
	// Enablement property for a switch to turn on/off the collection
	private static final String ENABLED_PROPERTY = "changeRequestCollector.enabled"; //$NON-NLS-1$
	
	// User credentials for authenticating to the remote repository. 
	// These configuration properties are associated to change request 
	// providers by CLM service providers. Therefore to run synchronization 
	// the Change Request Collector must be properly configured by 
	// providing these credentials. CQ/RTC repository administrator has to 
	// provide the credentials valid to access the repository.
	private static final String USERNAME_PROPERTY = "userName"; //$NON-NLS-1$
	private static final String PASSWORD_PROPERTY = "userPassword"; //$NON-NLS-1$
	
	// URI of the query capability to use to synchronize defects in OSLC 2.0
	static final String USAGEURIS_PROPERTY = "queryCapabilityUsageURIs";
	
	private static final String ASSOCIATEDLINKES_PROPERTY = "changeRequestCollector.removeAllAssociatedLinks"; //$NON-NLS-1$

	// OSLC service paths
	private static final String WORKITEMS_SERVICES_PATH   = "workitems/services.xml"; //$NON-NLS-1$
	// OSLC extension points
	private static final String LINK_TYPE_TESTS   = "tests"; //$NON-NLS-1$

	/**
	 * Defect Workitem properties column names being fetched from the remote system. 
	 */
	
	public static final String WORKITEM_ID_COLUMN = "WORKITEM_ID";
	public static final String WORKITEM_NAME_COLUMN = "WORKITEM_NAME";
	public static final String WORKITEM_STATEID_COLUMN = "WORKITEM_STATEID";
	public static final String WORKITEM_OWNERID_COLUMN = "WORKITEM_OWNERID";
	public static final String WORKITEM_RESOLVER = "WORKITEM_RESOLVER";
	
	public static final String WORKITEM_INTERNALSTATE_COLUMN = "WORKITEM_INTERNALSTATE_COLUMN";
	public static final String WORKITEM_STATEGROUP_COLUMN = "WORKITEM_STATEGROUP_COLUMN";
	public static final String WORKITEM_TYPE_COLUMN = "WORKITEM_TYPE_COLUMN";
	public static final String WORKITEM_OWNERITEMID_COLUMN = "WORKITEM_OWNERITEMID_COLUMN";
	public static final String WORKITEM_ITEMID_COLUMN = "WORKITEM_ITEMID_COLUMN";
	public static final String WORKITEM_URI_COLUMN = "WORKITEM_URI_COLUMN";

	public static final String TASK_ID = "changeRequestCollector"; //$NON-NLS-1$

	private static final String UTF8 = "utf-8"; //$NON-NLS-1$
	private static final String MIME_XML = "application/rdf+xml";
	private static final String MIME_JSON = "application/json";

	//Open statuses
	private static final String Closed="closed";
	private static final String Open="open";
	private static final String InProgress="inprogress";
	
	
	
	// OSLC 2.0 Header field
	private static final String OSLC_HEADER = "OSLC-Core-Version";
	
	// OSLC 2.0 link types involved with EWI that RQM needs in order to sync the change request
	public static final String OSLC_LINK_TYPE_BLOCK_TEST_EXECUTION_RECORD = "oslc_cm:blocksTestExecutionRecord";
	public static final String OSLC_LINK_TYPE_RELATED_TEST_CASE          = "oslc_cm:relatedTestCase";
	public static final String OSLC_LINK_TYPE_RELATED_TEST_PLAN          = "oslc_cm:relatedTestPlan";
	public static final String OSLC_LINK_TYPE_AFFECTS_PI                 = "oslc_cm:affectsPlanItem";
	public static final String OSLC_LINK_TYPE_AFFECT_REQ                 = "oslc_cm:affectsRequirement";

	// RQM link types involved with EWI that RQM needs in order to sync the change request
	
	private static final String LINK_ID_TESTCASE_VALIDATES_REQUIREMENT = 
			"com.ibm.rqm.planning.linktype.testcase.validatesRequirement";
	private static final String LINK_ID_TESTPLAN_TESTEDBY_TESTCASE = 
			"com.ibm.rqm.planning.common.links.LinkTypes.TESTEDBY_TESTCASE";
	
	// Patterns to be used to determine if a URL is a HTTP or HTTPS protocol.
	private static final Pattern HTTP_URL_WITH_DEFAULT_PORT_PATTERN = 
			Pattern.compile("^([Hh][Tt][Tt][Pp]://[^/]+):80(/.+)"); //$NON-NLS-1$ 
	private static final Pattern HTTPS_URL_WITH_DEFAULT_PORT_PATTERN =
			Pattern.compile("^([Hh][Tt][Tt][Pp][Ss]://[^/]+):443(/.+)"); //$NON-NLS-1$ 
	
	private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rqm.defects.service");  //$NON-NLS-1$ 
	private static final Class<ChangeRequestCollector> clzz = ChangeRequestCollector.class;

	// Internal configuration paramters
	private static boolean isEnabled = false;
	private static String userName = null;
	private static String password = null;
	// URI of the query capability
	private String [] usageURIs = null;
	
	/**
	 * Stays true until configurationChanged reads the property.
	 */
	private boolean removeAllAssociatedLinks = true;
	//This variable is used to monitor that the CQ sync provider is properly configured.
	//True if it is all set
	private static IDistributedOperationService.IDistributedValue<Boolean> isProperlyInitialized = null;
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#activate()
	 */
	@Override
	protected void activate()
	{
		super.activate();
		// Create and initialize a boolean member whose value is automatically synchronized across the cluster
		IDistributedOperationService distributedOpSvc;
		try 
		{
			distributedOpSvc = getService(IDistributedOperationService.class);

			String key = getClass().getName() + ".isProperlyInitialized";
			isProperlyInitialized = distributedOpSvc.getValueHolder(key, new SerializeableSerializer(getClass().getClassLoader()));
			// compareAndSet from null means only the first node to initialize the shared value
			// sets it to true. Nodes that activate later keep whatever value the cluster already
			// holds.
			if(isProperlyInitialized.get() == null) 
			{
				isProperlyInitialized.compareAndSet(null,true);
			}
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	protected void deactivate()
	{
		// isProperlyInitialized is null if activate did not reach getValueHolder.
		if (isProperlyInitialized != null) {
			try {
				isProperlyInitialized.destroy();
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}

		super.deactivate();
	}
	
	/**
	 * Returns an identifier for this task
	 */
	public String getTaskId()
		{
		return TASK_ID;
	}
	
	/**
	 * Returns the cluster-wide flag, first clearing it when no user name is configured.
	 */
	private boolean hadInitialized() throws TeamRepositoryException 
	{
		// Logic for determining if the change request provider is properly configured.
		g_logger.trace(clzz, "hadInitialized", null); //$NON-NLS-1$
		if(userName == null || userName.equals("")) 
		{
			// The warning is logged and the shared flag flipped to false only on the change from
			// true to false, so repeated cycles without a user name do not repeat the warning.
			if ((Boolean)isProperlyInitialized.get()) 
			{
				g_logger.warning(clzz, "hadInitialized", "CHANGE_REQUEST_PROVIDER_NOT_INITIALIZED", new Object[0]);
				// Status is changed from correct initialized to non-initialized
				// Only update status in this case
				isProperlyInitialized.compareAndSet(true, false);
			}
			g_logger.trace(clzz, "hadInitialized", "Change request synchronization is not properly initialized."
				+ " Skipping this synchronization cycle until ChangeRequestCollector settings are updated in Advanced Properties.");
		}
		
		g_logger.trace(clzz, "hadInitialized", null); //$NON-NLS-1$
		// With a user name present this still returns the shared flag. A false value stays until
		// configurationChanged sets it back to true.
		return (Boolean)isProperlyInitialized.get();
	}
	
	/**
	 * Fetches work items from the change request system based on the links that associate those work
	 * items to artifacts in DM and updates the properties of those work items in DM. The change 
	 * request systems currently supported are RTC and ClearQuest.
	 */
	@SuppressWarnings("boxing")
	protected void runTask() throws TeamRepositoryException
	{
		// If the task is not enabled or is not properly configured then stop executing and quietly return.
		if (!isEnabled || !hadInitialized()) return;
		
		IProcessRestService.ParmsGetAllProjectAreas procAreaReq = new IProcessRestService.ParmsGetAllProjectAreas();
		// Archived project areas are not synchronized.
		procAreaReq.hideArchivedProjects = true;

		IProcessRestService processRestService = getService(IProcessRestService.class);
		ProjectAreaDTO[] projectAreas = processRestService.getAllProjectAreas(procAreaReq);

		// Iterate over all project areas to fetch related info from RTC (if any)
		String targetServicesUrl = null;
		
		for (ProjectAreaDTO proArea : projectAreas)
			{
			IProjectArea projectArea = (IProjectArea)((IRepositoryItemService)getService(IRepositoryItemService.class)).
					fetchItem(IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(proArea.getItemId()),null),IRepositoryItemService.COMPLETE);
			
			// Let's get all links belonging to this project area
			for (IProjectLinkHandle linkHandle : projectArea.getProjectLinks()) 
				{
				IProjectLink link = (IProjectLink)((IRepositoryItemService)getService(IRepositoryItemService.class)).
									fetchItem(linkHandle,IRepositoryItemService.COMPLETE);
				
				ChangeRequestCollectorHttpClient httpClient = null;
				try
					{
					targetServicesUrl = link.getTargetServicesUrl();
					URL url = new URL(targetServicesUrl);
					String searchCondition = null;
					// The start time is taken before any query runs. Changes made on the provider
					// while this cycle is running therefore fall inside the next cycle's window
					// instead of being missed.
					long currentStart = System.currentTimeMillis();
					// Only changes since the last synchronization with this provider are fetched
					long lastStart = readTimestamp(targetServicesUrl);
					
					// Build the query string to find the artifacts that have been recently modified or created
					String oslcWhere = 
							URLEncoder.encode("dcterms:modified>=\""+DateUtils.formatTimeRFC3339(new Date(lastStart))+"\"",
							UTF8);
					
					String cqSyncWhere = 
							URLEncoder.encode("cq:history{cq:action_timestamp>=\""+DateUtils.formatTimeISO8601(new Date(lastStart))+"\"}",
							UTF8);
					
					// RTC accepts a dcterms:modified filter in RFC 3339 form. CQ is filtered on
					// its history action timestamp in ISO 8601 form instead. Both strings are
					// built, but only the one for the matching provider is used.
					if(isRTCLink(link)) 
					{
						// Build a rtc httpClient and set the time interval filter
						httpClient = new RTCHttpsClient(url);
						searchCondition = oslcWhere;
					}
					else if (isCQ(link))
					{
						// Build a cq httpClient and set the time interval filter
						// CQ doesn't support modified date, so we use the action timestamp for work items
						httpClient = new CQHttpClient(url);
						searchCondition = cqSyncWhere;
					}
					else 
					{
						// The provider is not what we support, so move onto next iteration
						continue;
					}
					// URL.getPort() is -1 when the URL has no explicit port.
					final HttpHost httpHost = new HttpHost(url.getHost(), url.getPort(), url.toURI().getScheme());
					httpClient.login(userName, password);
					// Get the service.xml document
					GetMethod serviceDocMethod = new GetMethod(url.toString());
					serviceDocMethod.setDoAuthentication(true);
					serviceDocMethod.addRequestHeader("Accept",MIME_XML);
					serviceDocMethod.addRequestHeader(OSLC_HEADER, "2.0");
					int returnCode = httpClient.executeMethod(serviceDocMethod);
					if ( returnCode != HttpStatus.SC_OK )
						{
						g_logger.error(clzz, "runTask", "CALM_CONNECT_ERROR",
								  new Object[] {projectArea.getName(), targetServicesUrl, 
								                "Can not get the service.xml, the HTTP status code is:"+returnCode });
						// Throwing here leaves the try block, so the failure is logged once in the
						// catch and the timestamp is not advanced.
						throw new Exception(new String(serviceDocMethod.getResponseBody(),UTF8));					
						}
					else
						{
						// Parse the document to find all queries capability
						SAXParserFactory parserFactory = SAXParserFactory.newInstance();
						// The service document comes from a remote server, so external entities are not resolved
						parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser parser = parserFactory.newSAXParser();
						OSLCServiceXMLHandler oslcHandler = new OSLCServiceXMLHandler(usageURIs);
						parser.parse(serviceDocMethod.getResponseBodyAsStream(), oslcHandler);
						List<String> defectQueryURLs = oslcHandler.getDefectQueryURLs();
						Iterator<String> defectQueryURLsItr = defectQueryURLs.iterator();
						while (defectQueryURLsItr.hasNext())
						{
						StringBuilder buffer = new StringBuilder(defectQueryURLsItr.next());
						buffer.append("?oslc.where=");
						buffer.append(searchCondition);
	
						// Asks only for the state, title, identifier and the five link arrays.
						// These are the fields processResults and updateBackLinkURIs read from
						// each result.
						String oslcProperties = "oslc_cm:closed,oslc_cm:fixed,dcterms:title,dcterms:identifier,"
								+OSLC_LINK_TYPE_RELATED_TEST_CASE+","
								+OSLC_LINK_TYPE_BLOCK_TEST_EXECUTION_RECORD+","
								+OSLC_LINK_TYPE_RELATED_TEST_PLAN+","
								+OSLC_LINK_TYPE_AFFECTS_PI+","
								+OSLC_LINK_TYPE_AFFECT_REQ;
								
	
						buffer.append("&oslc.properties=");
						buffer.append(URLEncoder.encode(oslcProperties,"utf-8"));
						// Query the change request
						String queryURL = buffer.toString();
						processPagedResults(queryURL, httpHost, httpClient, projectArea);
						
						}
						}
					
					// Persist the property value (the last time)
					storeTimestamp(targetServicesUrl, currentStart);
					}
				catch (Exception e)
					{
					String projectAreaName = projectArea.getName();
				
					g_logger.error(clzz, "runTask", "CALM_CONNECT_ERROR",
								  new Object[] {projectAreaName, targetServicesUrl, e.getLocalizedMessage() });
					// swallow the exception, assuming the collector task can continue
					// If it is a transient network issue then it will get resolved later.
					// Continue with next project link instead of losing the effort done for
					// other project areas
					continue;
					}
				finally
					{
					// Runs on success, on failure and on the continue paths. For an unsupported
					// provider, no client was created, so nothing is logged out.
					if (httpClient != null) 
			          {
			          httpClient.logout();
			          httpClient = null;
			          }
					}
				}
			
			}
		}

	/**
	 * Requests one page of query results as JSON, processes it, then recurses on "oslc:nextPage"
	 * until a page has no next page or an empty one. Any non-200 response throws, which stops the
	 * remaining pages and makes runTask skip storing the timestamp for this provider.
	 */
	private void processPagedResults 
	(String queryURL, HttpHost httpHost, ChangeRequestCollectorHttpClient httpClient, 
			IProjectArea projectArea)
		throws Exception {
		if(queryURL == null || "".equals(queryURL) || httpHost == null) {
			return;
		}
		GetMethod queryDefectMethod = new GetMethod(queryURL);
		queryDefectMethod.setDoAuthentication(true);		
		queryDefectMethod.addRequestHeader("Accept",MIME_JSON);
		queryDefectMethod.addRequestHeader(OSLC_HEADER, "2.0");
		int returnCode = httpClient.executeMethod(queryDefectMethod);
		if ( returnCode != HttpStatus.SC_OK ) 
		{
			g_logger.error(clzz, "processPagedResults", "CALM_CONNECT_ERROR",
					new Object[] {projectArea.getName(), queryURL, 
					"Can not query defects, the HTTP status code is:"+returnCode });
			throw new Exception(new String(queryDefectMethod.getResponseBody(),UTF8));
		}
		
		final JSONObject resultJson = JSONObject.parse(
				new BufferedReader(
						new InputStreamReader(queryDefectMethod.getResponseBodyAsStream())));
		// Parse the query result
		processResults(resultJson, projectArea, httpClient); 
		// The next page is followed only after the current page has been fully processed, so links
		// are updated page by page in provider order.
		JSONObject responseInfo = (JSONObject) resultJson.get("oslc:responseInfo");
		if(responseInfo != null && responseInfo instanceof JSONObject) {
			String nextPageURLString = (String) responseInfo.get("oslc:nextPage");
			if(nextPageURLString == null || "".equals(nextPageURLString)) {
				return;
			}
			nextPageURLString = nextPageURLString.replaceFirst("\\?\\&", "?");
			processPagedResults(nextPageURLString, 
					httpHost, httpClient, projectArea);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#shouldRescheduleOnThrowable(java.lang.Throwable)
	 */
	@Override
	protected boolean shouldRescheduleOnThrowable(Throwable t)
		{
		// Any throwable still reschedules the task, so one failing cycle does not stop periodic
		// synchronization.
		return true;
		}
	
	/**
	 * Check if given ProjectLink is targeting the right provider (RTC here)
	 * @param link
	 * @return
	 */
	private boolean isRTCLink(IProjectLink link) 
		{
		// Indicate whether this is the kind of target we're trying to
		// synchronize with (RTC)
		boolean retVal = false;
		String servicesUrl = link.getTargetServicesUrl();
		// The link must be of type "tests" and the services path must appear after the start of
		// the URL.
		if(link.getLinkType().equals(LINK_TYPE_TESTS) &&
		   servicesUrl.indexOf(WORKITEMS_SERVICES_PATH) > 0) 
			{
			retVal = true;
			}
		g_logger.trace(clzz, "isRTCLink", "ProjectLink: "+servicesUrl+" is a RTC Link: "+retVal+"");
		return retVal;
		}
	
	/**
	 * Check if given ProjectLink is targeting a ClearQuest provider
	 * @param link
	 * @return
	 */
	private boolean isCQ(IProjectLink link) 
		{
		boolean retVal = false;
		String servicesUrl = link.getTargetServicesUrl();
		// Same rule as for RTC, but matched on the CQ web OSLC repository path.
		if(link.getLinkType().equals(LINK_TYPE_TESTS) &&
		   servicesUrl.indexOf("cqweb/oslc/repo") > 0) 
			{
			retVal = true;
			}
		g_logger.trace(clzz, "isCQ", "ProjectLink: "+servicesUrl+" is a CQ Link: "+retVal+"");
		return retVal;
		}
	
	/**
	 * Replaces the given link with a new link of the same type whose URI side 
	 * refers to the given reference.
	 * 
	 * @param linkServiceLibrary The service used to create, save and delete links
	 * @param link The link to be replaced
	 * @param newUriRef The new reference to the change request resource
	 */
	private void updateLink(ILinkServiceLibrary linkServiceLibrary, 
							ILink link, 
							IReference newUriRef) throws TeamRepositoryException 
	{
		ILink newLink = null;
		if (link.getSourceRef().isURIReference())
		{
			// Whichever side of the link is the URI reference is replaced. The item side is
			// carried over unchanged.
			newLink = linkServiceLibrary.createLink(link.getLinkTypeId(), newUriRef, link.getTargetRef());;
		}
		else
		{
			newLink = linkServiceLibrary.createLink(link.getLinkTypeId(), link.getSourceRef(), newUriRef);
		}
		
		// The new link is saved before the old one is deleted. If the save throws, the old link is
		// still in place.
		linkServiceLibrary.saveLink(newLink);
		linkServiceLibrary.deleteLink(link);
	}

	
    /** 
     * Identifies all blocking defect links that refer to the given defect URI
     */
    @SuppressWarnings("restriction")
    private List<ILink> findLinksToUri(ILinkServiceLibrary linkServiceLibrary, 
    		IReferenceFactory referenceFactory, 
    		URI defectUri) throws TeamRepositoryException 
    {
        IReference ref = referenceFactory.createReferenceFromURI(defectUri);
        ILinkQueryPage linkQueryPage = 
        		linkServiceLibrary.findLinks("com.ibm.rqm.execution.linktype.ewiblockingdefect", ref); 
        // Collects the links from every page, not just the first. The first page's result size is
        // used as the initial capacity.
        List<ILink> links = new ArrayList<ILink>(linkQueryPage.getResultSize());
		for(;;) 
		{
            links.addAll(linkQueryPage.getLinks());
            if (!linkQueryPage.hasNext()) 
            {
            	break;
            }
            linkQueryPage = linkQueryPage.next();
        }
        return links;
    }
	
    /**
     * Returns an IURIReference instance whose extended attributes will contain the specified id, state and summary
     * of the CR.
     * 
     * @param defectUri
     *            URI of the change request
     * @param wiId
     *            identifier
     * @param wiSummary
     *            summary string
     * @param fixedStatePredicate
     *            fixed state predicate
     * @param closedStatePredicate
     *            closed state predicate
     * @return return a new IURIReference instance whose extended attributes will contain the specified id, state and summary
     */
    private IReference getUpdatedReference(URI defectUri, 
    		String wiId, 
    		String wiSummary, 
    		boolean fixedStatePredicate, 
    		boolean closedStatePredicate)
    {
        if (defectUri == null)
        {
            // A null URI is rejected here before any reference is built.
            throw new NullPointerException();
        }
        // If identifier or summary is not a string, convert it to its string representation.
        String defectId       = String.valueOf(wiId);
        String defectState    = InProgress;
        // A defect counts as closed when it is either fixed or closed, and as open otherwise.
        if(fixedStatePredicate || closedStatePredicate ) {
        	defectState    = Closed;
        } else {
        	defectState    = Open;
        }
        String defectSummary  = String.valueOf(wiSummary);            
        
        IReference recordRef = 
                            Util.createURIReference(defectUri,defectSummary, 
                                                    Util.createJsonString(defectId, defectState)
                                                   );
        return recordRef;
    }

	/**
	 * Updates every RQM blocking-defect link that points at each change request in one page of
	 * results. When a defect becomes closed, it also removes that record's back links on the
	 * provider side.
	 */
	private void processResults(JSONObject json, IProjectArea projectArea, 
			ChangeRequestCollectorHttpClient httpClient) throws TeamRepositoryException, UnsupportedEncodingException, IOException
	{		
		ILinkService linkService = getService(ILinkService.class);
		ILinkServiceLibrary linkServiceLibrary = 
				(ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
		IReferenceFactory referenceFactory = linkServiceLibrary.referenceFactory();

		IServerDescriptionService ServerDescriptionService = getService(IServerDescriptionService.class);
		// The trailing slash is needed for the OSLC URIs built from the public root.
		String publicURI = ServerDescriptionService.getPublicUriRoot()+"/";

		JSONArray collection = (JSONArray) JSON.select(json, "oslc:results", JSONArray.class);
		
		// When the provider is reached through an explicit default port (80 or 443),
		// existing links may have been stored with the URL without that port.
		boolean mayNeedToAdjustLinks = false;
		URL resourceUrl = httpClient.getDestinationServerURL();
		// Without a destination URL the port-less lookup is never attempted.
		if (resourceUrl != null) {
			if (HTTPS_URL_WITH_DEFAULT_PORT_PATTERN.matcher(resourceUrl.toString()).find()) {
				mayNeedToAdjustLinks = true;
			} else if (HTTP_URL_WITH_DEFAULT_PORT_PATTERN.matcher(resourceUrl.toString()).find()) {
				mayNeedToAdjustLinks = true;
			}
		}

		
		// Loop through the results and update all defect links
		if(collection==null) 
			{
			// Some providers return query results under "rdfs:member" instead of "oslc:results".
			collection = (JSONArray) JSON.select(json, "rdfs:member", JSONArray.class);			
			}
		
		for(Object element:collection)
			{
			JSONObject jsonElement = (JSONObject) element;
			// First understand provider (per WI) and project area
			ICustomQueryResult customWorkItem = CustomTypes.newInstance(jsonElement, ICustomQueryResult.class);
			ICustomReferenceType referenceType = CustomTypes.newInstance(jsonElement, ICustomReferenceType.class);
			
			URI defectUri = null;
			if (referenceType.getLocationReference() != null) 
            {
				defectUri = URI.create(String.valueOf(referenceType.getLocationReference()));
			
				HashMap<String,List<String>> backLinkURIs = new HashMap<String,List<String>>();
				
				// find all links
				List<ILink> links = findLinksToUri(linkServiceLibrary, referenceFactory, defectUri);

				String resourceRef = String.valueOf(referenceType.getLocationReference());
				
				// The port-less lookup is tried only when the provider is reached through an
				// explicit default port and nothing was found under the URI exactly as the
				// provider reports it.
				if (mayNeedToAdjustLinks) {
					if (links.size() == 0)
					{
						// Check to see if the links can be found through a
						// https or http url without HTTP_PORT or HTTPS_PORT as the port number.
						Matcher httpsMatcher = HTTPS_URL_WITH_DEFAULT_PORT_PATTERN.matcher(resourceRef);
						Matcher httpMatcher = HTTP_URL_WITH_DEFAULT_PORT_PATTERN.matcher(resourceRef);
						if(httpsMatcher.find() && httpsMatcher.groupCount()==2) {
			
							// The location is an URL with HTTPS_PORT, look up the links
							// using the URL without port 443.
			
							final StringBuilder locationURLBuilder = new StringBuilder();
							locationURLBuilder.append(httpsMatcher.group(1));
							locationURLBuilder.append(httpsMatcher.group(2));
							URI locationURI = URI.create(locationURLBuilder.toString());
							
							links = findLinksToUri(linkServiceLibrary, referenceFactory, locationURI);
							
						} else if(httpMatcher.find() && httpMatcher.groupCount()==2) {
							// The location is an URL with HTTP_PORT, look up the links
							// using the URL without port 80.
			
							final StringBuilder locationURLBuilder = new StringBuilder();
							locationURLBuilder.append(httpMatcher.group(1));
							locationURLBuilder.append(httpMatcher.group(2));
							URI locationURI = URI.create(locationURLBuilder.toString());
							
							links = findLinksToUri(linkServiceLibrary, referenceFactory, locationURI);
						}
					}			
				}
				
				// The new references are built from defectUri as reported by the provider. Links
				// found through the port-less form are therefore rewritten to refer to the URI
				// with the port.
				IReference defectRef = referenceFactory.createReferenceFromURI(defectUri);
						
				for (ILink link : links)
				{
					Boolean isFixed = false;
					Boolean isClosed = false;
					Object fixed = customWorkItem.getFixedStatePredicate();
					Object closed = customWorkItem.getClosedStatePredicate();
					// The predicates are compared as text only when both arrive as strings;
					// anything other than "true" counts as false. Otherwise both are cast to
					// Boolean.
					if(fixed.getClass().equals(String.class) && closed.getClass().equals(String.class)) {
						isFixed = "true".equals(fixed);
						isClosed = "true".equals(closed);
					} else {
						isFixed = (Boolean) fixed;
						isClosed = (Boolean) closed;
					}
					
					// Create reference
					IReference newUriRef = getUpdatedReference(defectUri, customWorkItem.getIdentifier(), 
							customWorkItem.getSummary(), isFixed, isClosed);
					// A link with no stored extra info is treated as open. A closed defect on such
					// a link therefore triggers back-link removal.
					String currentStatus = Open;
					if (link.getSourceRef().getExtraInfo() != null) {
						JSONObject currentExtraInfo = JSONObject.parse(
								new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
						link.getSourceRef().getExtraInfo().getBytes(UTF8)))));
						currentStatus = (String) currentExtraInfo.get("workItemStateGroup");
					}
					JSONObject extraInfo = JSONObject.parse(
							new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
					newUriRef.getExtraInfo().getBytes(UTF8)))));
					String recordState = (String) extraInfo.get("workItemStateGroup");
					// If the defect/change request is updated to 'close' from 'open' or 'in progress',
					// remove the back links to the test artifacts on the change request side.
					if(recordState !=null && (currentStatus.equals(Open) || currentStatus.equals(InProgress)) && recordState.equals(Closed))
					{
						List<String> tcerList = new ArrayList<String>();
						// The side of the link that is not the defect is resolved and used as a
						// test case execution record handle.
						ITestcaseExecutionRecordHandle TCERHandle = (ITestcaseExecutionRecordHandle)link.getOtherRef(defectRef).resolve();
						//Create TER OSLC URI
						String tcerURI = URLUtil.toOslcURI(publicURI, 
								(IProjectAreaHandle) projectArea.getItemHandle(),
								TCERHandle).toASCIIString();
						tcerList.add(tcerURI);
						// The map is shared by all links of this defect. put replaces the list
						// under each key, and keys not set for this link keep their earlier lists.
						backLinkURIs.put(OSLC_LINK_TYPE_BLOCK_TEST_EXECUTION_RECORD, tcerList);
						if(removeAllAssociatedLinks) {
							addReferenceURIs(linkServiceLibrary, referenceFactory, publicURI, link, TCERHandle, backLinkURIs, projectArea);
						}
						
						//Update the EWI/CR side TER and asscioated links
						updateBackLinkURIs(customWorkItem,defectUri,backLinkURIs, httpClient, projectArea);
					}
					// Runs for every link, whether or not the state changed, so the stored id,
					// summary and state always follow the provider.
					updateLink(linkServiceLibrary, link, newUriRef);
					}
            }
		
			}
		
	}


	
	/**
	 * Add the URI of different entities referenced by the provided Test Execution Recourd to the provided list of URIs.
	 * @param linkServiceLibrary The linkServiceLibrary instance to query the linkServiceLibrary's links.
	 * @param publicURI The actual RQM repository address.
	 * @param TERLink The link to the Test Execution Record
	 * @param backLinkURIs A key-value map to link entities with TestExecutionRecord resource based on link type. 
	 * 		E.g. Requirement <-> Test Case <-> Test Execution Record
	 * 			 Test Plan <-> Test Execution Record
	 * @throws TeamRepositoryException
	 */
	private void addReferenceURIs (ILinkServiceLibrary linkServiceLibrary, 
			IReferenceFactory referenceFactory, 
			String publicURI, ILink TERLink, ITestcaseExecutionRecordHandle TCERHandle,
			HashMap<String,List<String>> backLinkURIs, IProjectArea projectArea) throws TeamRepositoryException 
	{
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		ITestcaseExecutionRecord tcer = (ITestcaseExecutionRecord)itemService.fetchItem(TCERHandle, null);
		IVersionedTestCaseHandle tcHandle = tcer.getTestCase();
		IVersionedTestPlanHandle tpHandle = tcer.getTestPlan();
		// The test plan is added only when the execution record has one; otherwise any earlier
		// list under that key is left as it was.
		if (tpHandle != null)
		{
			List<String> tpList = new ArrayList<String>();
			tpList.add(URLUtil.toOslcURI(publicURI, (IProjectAreaHandle) projectArea.getItemHandle(),
					tpHandle).toASCIIString());
			backLinkURIs.put(OSLC_LINK_TYPE_RELATED_TEST_PLAN, tpList);
		}
		
		if (tcHandle != null)
		{
			IItemReference tcRef = referenceFactory.createReferenceToItem(tcHandle);	
						
			List<String> tcList = new ArrayList<String>();
			tcList.add(URLUtil.toOslcURI(publicURI, (IProjectAreaHandle) projectArea.getItemHandle(),tcHandle).toASCIIString());
			backLinkURIs.put(OSLC_LINK_TYPE_RELATED_TEST_CASE, tcList);
			
			//Get all affected requirement by specific TC 
			List<String> reqList = new ArrayList<String>();
			ILinkQueryPage reqlinkQueryPage = 
					linkServiceLibrary.findLinksBySource(LINK_ID_TESTCASE_VALIDATES_REQUIREMENT, tcRef); 
			// Requirements come from validates-requirement links whose source is the test case,
			// and the URI is taken from the target side.
			Iterator<ILink> reqIter = reqlinkQueryPage.getLinks().iterator();
			while (reqIter.hasNext())
			{
				reqList.add(reqIter.next().getTargetRef().createURI().toASCIIString());
			}
			backLinkURIs.put(OSLC_LINK_TYPE_AFFECT_REQ, reqList);
			
			//Get all affected planItems by specific TC
			List<String> piList = new ArrayList<String>();
			ILinkQueryPage planItemlinkQueryPage = 
					linkServiceLibrary.findLinksByTarget(LINK_ID_TESTPLAN_TESTEDBY_TESTCASE, tcRef); 
			// Plan items come from tested-by links whose target is the test case, and the URI is
			// taken from the source side.
			Iterator<ILink> planItermIter = planItemlinkQueryPage.getLinks().iterator();
			while (planItermIter.hasNext())
			{
				piList.add(planItermIter.next().getSourceRef().createURI().toASCIIString());
			}
			backLinkURIs.put(OSLC_LINK_TYPE_AFFECTS_PI, piList);
			
		}
		
	}

	/**
	 * Removes from the defect's back-link arrays the entries that point at this RQM record and its
	 * related artifacts, then writes the five arrays back with a PUT. The PUT is limited by
	 * oslc.properties to those five properties.
	 */
	private void updateBackLinkURIs (ICustomQueryResult customWorkItem, URI defectUri,
										HashMap<String,List<String>> backLinkURIs, 
										ChangeRequestCollectorHttpClient httpClient,
										IProjectArea projectArea)
	{
		JSONArray blocksTestExecutionRecords = customWorkItem.getBlocksTestExecutionRecord();
		JSONArray relatedTestCases = customWorkItem.getRelatedTestCase();
		JSONArray relatedTestPlans = customWorkItem.getRelatedTestPlan();
		JSONArray affectsPlanItems = customWorkItem.getAffectsPlanItem();
		JSONArray affectsRequirements = customWorkItem.getAffectsRequirement();
		JSONObject postData = new JSONObject();
		boolean removedOnce = false;
		
		if (blocksTestExecutionRecords != null)
		{
			Iterator<JSONObject> bterIter = blocksTestExecutionRecords.iterator();
			List<String> tcerList = backLinkURIs.get(OSLC_LINK_TYPE_BLOCK_TEST_EXECUTION_RECORD);

			// At most one matching entry is removed per link type, and the array is posted even
			// when nothing was removed. The same pattern repeats for each of the five link types
			// below.
			while (!removedOnce && tcerList != null && bterIter.hasNext())
			{
				ICustomRelatedLinksType blocksTestExecutionRecord = 
						CustomTypes.newInstance(bterIter.next(), ICustomRelatedLinksType.class);
				if (tcerList.contains(blocksTestExecutionRecord.getResourceURI()))
				{
					bterIter.remove();
					removedOnce = true;
				}
			}
			
			postData.put(OSLC_LINK_TYPE_BLOCK_TEST_EXECUTION_RECORD, blocksTestExecutionRecords);
		}
		
		if (relatedTestCases!= null)
		{
			removedOnce = false;
			Iterator<JSONObject> tcIter = relatedTestCases.iterator();
			List<String> tcList = backLinkURIs.get(OSLC_LINK_TYPE_RELATED_TEST_CASE);

			while (!removedOnce && tcList != null && tcIter.hasNext())
			{
				ICustomRelatedLinksType relatedTestCase = 
						CustomTypes.newInstance(tcIter.next(), ICustomRelatedLinksType.class);
				if (tcList.contains(relatedTestCase.getResourceURI()))
				{
					tcIter.remove();
					removedOnce = true;
				}
			}
			
			postData.put(OSLC_LINK_TYPE_RELATED_TEST_CASE, relatedTestCases);
		}
		
		if (relatedTestPlans!= null)
		{
			removedOnce = false;
			Iterator<JSONObject> tpIter = relatedTestPlans.iterator();
			List<String> tpList = backLinkURIs.get(OSLC_LINK_TYPE_RELATED_TEST_PLAN);

			while (!removedOnce && tpList != null && tpIter.hasNext())
			{
				ICustomRelatedLinksType relatedTestPlan = 
						CustomTypes.newInstance(tpIter.next(), ICustomRelatedLinksType.class);
				if (tpList.contains(relatedTestPlan.getResourceURI()))
				{
					tpIter.remove();
					removedOnce = true;
				}
			}
			
			postData.put(OSLC_LINK_TYPE_RELATED_TEST_PLAN, relatedTestPlans);
		}
		
		if (affectsPlanItems!= null)
		{
			removedOnce = false;
			Iterator<JSONObject> apiIter = affectsPlanItems.iterator();
			List<String> apiList = backLinkURIs.get(OSLC_LINK_TYPE_AFFECTS_PI);

			while (!removedOnce && apiList != null && apiIter.hasNext())
			{
				ICustomRelatedLinksType affectsPlanItem = 
						CustomTypes.newInstance(apiIter.next(), ICustomRelatedLinksType.class);
				if (apiList.contains(affectsPlanItem.getResourceURI()))
				{
					apiIter.remove();
					removedOnce = true;
				}
			}
			
			postData.put(OSLC_LINK_TYPE_AFFECTS_PI, affectsPlanItems);
		}

		if (affectsRequirements!= null)
		{
			removedOnce = false;
			Iterator<JSONObject> reqIter = affectsRequirements.iterator();
			List<String> reqList = backLinkURIs.get(OSLC_LINK_TYPE_AFFECT_REQ);

			while (!removedOnce && reqList != null && reqIter.hasNext())
			{
				ICustomRelatedLinksType affectsRequirement = 
						CustomTypes.newInstance(reqIter.next(), ICustomRelatedLinksType.class);
				if (reqList.contains(affectsRequirement.getResourceURI()))
				{
					reqIter.remove();
					removedOnce = true;
				}
			}
			
			postData.put(OSLC_LINK_TYPE_AFFECT_REQ, affectsRequirements);
		}
		
		StringBuilder buffer = new StringBuilder(defectUri.toASCIIString());
		buffer.append("?oslc.properties=");
		
		String queryURL = null; 
		try {
			String oslcProperties = OSLC_LINK_TYPE_RELATED_TEST_CASE+","
					+OSLC_LINK_TYPE_BLOCK_TEST_EXECUTION_RECORD+","
					+OSLC_LINK_TYPE_RELATED_TEST_PLAN+","
					+OSLC_LINK_TYPE_AFFECTS_PI+","
					+OSLC_LINK_TYPE_AFFECT_REQ;
	
			buffer.append(URLEncoder.encode(oslcProperties,"utf-8"));
			queryURL = buffer.toString();
			
			StringRequestEntity se = new StringRequestEntity(postData.toString(),MIME_JSON,UTF8);
			PutMethod queryDefectMethod = new PutMethod(queryURL);
			queryDefectMethod.setDoAuthentication(true);
			queryDefectMethod.setRequestEntity(se); 
			queryDefectMethod.setRequestHeader("Content-Type",MIME_JSON);
			queryDefectMethod.setRequestHeader("OSLC-Core-Version", "2.0");
			queryDefectMethod.setRequestHeader("accept", "application/json");
			
			int returnCode = httpClient.executeMethod(queryDefectMethod);
			if ( returnCode != HttpStatus.SC_OK ) 
			{
				String errorMessage = queryDefectMethod.getResponseBodyAsString();
				throw new Exception(errorMessage);
			}						
		}
		catch (Exception e)
		{
			g_logger.error(clzz, "updateBackLinkURIs", "CALM_CONNECT_ERROR",
					  new Object[] {projectArea.getName(), queryURL, e.getLocalizedMessage() });	
				
		}
		
	}
	
	/**
	 * Returns the epoch milliseconds of the GMT midnight that starts the given date's day, as a
	 * decimal string.
	 */
	public static String normalizeDate(Date date) 
	{
		long t = date.getTime();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-0"));
		cal.setTimeInMillis(t);
		// Strips the time of day in GMT, leaving midnight of the same GMT day. For example,
		// 90061001 ms (1 day, 1 h, 1 min, 1 s, 1 ms) loses 3600000 + 60000 + 1000 + 1 and yields
		// "86400000".
		t -= cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
		t -= cal.get(Calendar.MINUTE) * 60 * 1000;
		t -= cal.get(Calendar.SECOND) * 1000;
		t -= cal.get(Calendar.MILLISECOND);
		return Long.toString(t);
	}
	
	/**
	 * Returns the start time of the last fully successful cycle for this provider, or 0 if it has
	 * never completed one.
	 */
	public long readTimestamp(String providerUri) throws TeamRepositoryException
	{
		return getChangeRequestCollectionReport(providerUri).getExecutionTime();
	}
	
	public void storeTimestamp(String providerUri, long timestamp) throws TeamRepositoryException
	{		
		IChangeRequestCollectionReport report = getChangeRequestCollectionReport(providerUri);
		
		report.setExecutionTime(timestamp);
		IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
		repoItemService.saveItemInTxn(ensureWorkingCopy(report));
	}

	/**
	 * Finds the collection report for a provider URI, creating and saving one with time 0 when
	 * none exists.
	 */
	private IChangeRequestCollectionReport getChangeRequestCollectionReport(String serviceProviderUri) throws TeamRepositoryException
	{
		IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);

		IQueryService queryService = getService(IQueryService.class);

		BaseChangeRequestCollectionReportQueryModel.ChangeRequestCollectionReportQueryModel model = 
				BaseChangeRequestCollectionReportQueryModel.ChangeRequestCollectionReportQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

		IPredicate filter = model.serviceProviderUri()._eq(query.newStringArg());

		Object[] queryParams = new Object[] { serviceProviderUri };

		query.filter(filter);
		IItemQueryPage queryResult = queryService.queryItems(query, queryParams, 512);

		IChangeRequestCollectionReport report;

		// No report exists for this provider yet, so one is created with execution time 0 and
		// saved at once. Later lookups will then find it.
		if (queryResult.getResultSize() == 0){
			report = (IChangeRequestCollectionReport) IChangeRequestCollectionReport.ITEM_TYPE.createItem();
			report.setServiceProviderUri(serviceProviderUri);
			report.setExecutionTime(0);

			// Initialize the report
			report = (IChangeRequestCollectionReport) TransactionUtils
					.saveItem(getService(IRepositoryItemService.class),
                                                (IChangeRequestCollectionReport) ensureWorkingCopy(report));
		}
		else {

			// When several reports match, the first handle returned is used.
			IChangeRequestCollectionReportHandle reportHandle = 
					(IChangeRequestCollectionReportHandle) queryResult.getItemHandles().iterator().next();

			report =  (IChangeRequestCollectionReport) repoItemService.fetchItem(reportHandle, IRepositoryItemService.COMPLETE);
		}

		// A working copy is returned so storeTimestamp can set the execution time and save it.
		return ensureWorkingCopy(report);
	}
	
	@SuppressWarnings("boxing")
	protected void configurationChanged()
		{
		// Get the configuration values
		isEnabled = getBooleanConfigProperty(ENABLED_PROPERTY);
		userName = getStringConfigProperty(USERNAME_PROPERTY);
		password = getStringConfigProperty(PASSWORD_PROPERTY);
		removeAllAssociatedLinks = getBooleanConfigProperty(ASSOCIATEDLINKES_PROPERTY);
		String usageUrisProperty = getStringConfigProperty(USAGEURIS_PROPERTY);
			
		try {
			// Splits on commas and trims the surrounding whitespace, so "a , b" gives ["a", "b"].
			// A null property throws here and falls back to the default usage URI.
			usageURIs = usageUrisProperty.split("\\s*,\\s*");
		} 
		catch (Exception e)
		{
			String defaultUsageUri = "http://open-services.net/ns/core#default";
			usageURIs = new String[] {defaultUsageUri};	
			g_logger.warning(clzz, "configurationChanged", "CHANGE_REQUEST_PROVIDER_USAGEURI_INVALID", 
					new Object[] {"The Query Capability Usage URIs advanced property is not valid.   "
							+ "Its value is  "+usageUrisProperty+".  The default value "+defaultUsageUri+" will be used instead."});
		}

		try 
		{
			if (isProperlyInitialized != null) 
			{
				// Sets the flag to true whatever its current value, so any configuration change
				// re-enables the next cycle. hadInitialized then checks the user name again.
				isProperlyInitialized.compareAndSet((Boolean)isProperlyInitialized.get(),true);
			}
		} catch (TeamRepositoryException e) {
			g_logger.error(clzz, "configurationChanged", e.getLocalizedMessage(), new Object[0]);
		}
		
		
		}

	/**
	 * Put the version of an item into a working copy state.
	 * If <code>item</code> was a working copy, then the original instance
	 * will be returned, otherwise a new working copy will be created, perhaps
	 * reusing a previously created working copy.
	 *
	 * @param item if not a working copy, invokes getWorkingCopy on item and returns result
	 * @return <code>item</code> if its working copy state is true.  Otherwise a working copy of the item is returned.
	 */
	public static <T extends IItem> T ensureWorkingCopy(T item) {

	    // A working copy is returned as is, so repeated calls do not create new copies.
	    if (item.isWorkingCopy()) {
	        return item;
	    }


		return (T)item.getWorkingCopy();
	}
}
