/*
 * Keeps links between test artifacts (test plans, test cases, test script steps) and remote
 * requirement resources in step on both sides, and reports which linked requirements changed
 * remotely. Forward links are edited as RDF statements on the test artifact's OSLC resource
 * through the internal OSLC service. Back links are edited on the requirement itself: an HTTP GET,
 * a change to a Jena model, then a PUT of the whole serialized model. Each public entry point
 * validates its request and returns a ReconcileResultDTO array whose slots by index mean modified,
 * removed, other failures and back-link status. A failed back link is recorded in that array and
 * logged rather than thrown, so one unreachable requirement does not stop the rest.
 */
package com.ibm.rqm.oslc.service.proxy;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ReifiedStatement;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rqm.common.service.IInternalOslcService;
import com.ibm.rqm.execution.service.integration.jaxb.util.TestscriptStepUtils;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.common.internal.rest.dto.OslcResourceDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.ReconcileResultDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.RestFactory;
import com.ibm.rqm.oslc.common.internal.rest.dto.TestCaseTestScriptRequirementSyncDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.TestCaseWithCalmRequirementDTO;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.IExecutionElement2Service;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.common.service.ITestPlanService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirementHandle;
import com.ibm.rqm.requirement.common.service.IRequirementService;
import com.ibm.rqm.requirement.common.service.rest.ICalmRequirementRestService;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyUtils;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class RequirementServiceProviderProxyRestService extends ServiceProviderProxyRestService implements IRequirementServiceProviderProxyRestService {

	/**
	 * Class passed to the shared logger as the source of each error and info message.
	 */
	private static final Class<RequirementServiceProviderProxyRestService> CLAZZ = RequirementServiceProviderProxyRestService.class;
	
  	/**
  	 * Values matched against the request's resourceType to choose the test plan or the test case
  	 * path; any other value is rejected.
  	 */
  	private static final String TEST_PLAN = "Test Plan";
    private static final String TEST_CASE = "Test Case";
    private static final String RECONICLE_UPDATED_STATUS = "modified";
    private static final String RECONICLE_REMOVED_STATUS = "removed";
    private static final String RECONICLE_OTHERS_STATUS = "others";
    private static final String ADD_BACKLINK_SCUCCESS_STATUS = "backlinksuccess";
    private static final String ADD_BACKLINK_FAIL_STATUS = "backlinkfailed";
    /**
     * Status per result slot by index: 0 modified, 1 removed, 2 others, 3 back-link success.
     * buildEmptyReconcileResult reads the first n entries, so it supports n up to 4. The fail
     * status is never preset; updateAssociations writes it into slot 3 when a back link's HTTP
     * access fails.
     */
    private static final String[] RECONCILE_RESULT_STATUS = {RECONICLE_UPDATED_STATUS, RECONICLE_REMOVED_STATUS, RECONICLE_OTHERS_STATUS, ADD_BACKLINK_SCUCCESS_STATUS};

    /**
     * Set in activate and cleared in deactivate; while it is null, debug output is skipped
     * wherever the code checks for it.
     */
    private static Log log;

    /**
     * Takes the log only after the base service has activated.
     */
    @Override
    public void activate(){
    	super.activate();
    	log = getLog();
    }
    
    /**
     * Drops the log reference before the base service shuts down, so later null checks skip debug
     * output.
     */
    @Override
    protected void deactivate(){
    	if(log != null){
    		log = null;
    	}
    	super.deactivate();
    }

    //Update test plan/test case collection links for requirement collection
    public ReconcileResultDTO[] postUpdateTestResourceRequirementLinks(IRequirementServiceProviderProxyRestService.ReqtResource2TestResourceLinkSpec params) throws TeamRepositoryException {

        // Entry point for test plan and test case links. It checks the three required strings and
        // reconciles the added requirement URIs against local records. It can then write back
        // links on each added or removed requirement, and last edits the forward links on the test
        // artifact. Back links are sent before resourceType is matched, so an unknown type fails
        // only after those remote writes have been attempted.
        if(log!=null){
        	log.debug("Entering RequirementServiceProviderProxyRestService.postUpdateTestResourceRequirementLinks");
        }
        
        //check parameter
        if(isEmpty(params.resourceType)){
            throw new TeamRepositoryException("Invalid parameters: <resourceType> value is "+params.resourceType);
        }
        
        if(isEmpty(params.resourceItemId)){
            throw new TeamRepositoryException("Invalid parameters: <resourceItemId> value is "+params.resourceItemId);
        }
        
        if(isEmpty(params.resourceName)){
            throw new TeamRepositoryException("Invalid parameters: <resourceName> value is "+params.resourceName);
        }

        // Four slots, so slot 3 can carry the back-link status; with no added links the slots stay
        // empty apart from their statuses.
        ReconcileResultDTO[] result = buildEmptyReconcileResult(4);
        
        // Returns null when addedLinks is empty, and the empty result is kept; only added URIs are
        // checked for remote change, removed ones are not.
        List<IItemHandle> handles = findExisitingReqtHandles(params.processArea, params.addedLinks);
        if (handles != null) {
        	result = buildReconcileResultDto(handles, result);
        }
        
        //add/remove back links from requirement to test plan/test case
        if(params.updateBackLink) {
        	updateAssociations(params.addedLinks, params.resourceUri, params.resourceName, result, true);
        	updateAssociations(params.removedLinks, params.resourceUri, params.resourceName, result, false);
        }

        // Exact, case-sensitive comparison against the two constants.
        if(params.resourceType.equals(TEST_PLAN)){
            updateCollectionsInTestPlan(params.resourceItemId, params.addedLinks, params.removedLinks);
        }else if(params.resourceType.equals(TEST_CASE)){
            updateRequirementsInTestCase(params.resourceItemId, params.addedLinks, params.removedLinks);
        }else{
            throw new TeamRepositoryException("Invalid type: " + params.resourceType);
        }
        
        if(log!=null){
        	log.debug("Exiting RequirementServiceProviderProxyRestService.postUpdateTestResourceRequirementLinks");
        }
        
        return result;
    }

	/**
	 * Sends one back-link change per requirement URL, in array order. An HTTP access failure sets
	 * slot 3 to the failed status and adds the exception message, not the URL, to its list. Any
	 * other exception adds the URL to slot 2. With a null result, as passed from the parent test
	 * case updates, failures are only logged. The requirements array must not be null, since the
	 * loop reads it directly.
	 */
	private void updateAssociations(String[] requirements, String resourceUri, String resourceName, ReconcileResultDTO[] result, boolean isAdd) throws IHttpClient.HttpAccessException {
		for (String reqtResourceUrl: requirements) {
        	try {
        		updateBackLinksForRequirementResource(reqtResourceUrl, resourceUri, resourceName, isAdd);
        	} catch (IHttpClient.HttpAccessException exception) {
        		// The null checks let callers pass null to opt out of result reporting.
        		if (result != null && result[3] != null) {
	        		result[3].setStatus(ADD_BACKLINK_FAIL_STATUS);
					result[3].getUri().add(exception.getMessage());
        		}
        		if (logger != null) {
        			logger.error(CLAZZ, "updateAssociations", exception, "CREATE_BACKLINK_FAILED_ERROR", new Object[]{reqtResourceUrl, resourceName, exception.getMessage()}); 
				}
        	}catch (Exception e) {
        		if (result != null && result[2] != null) {
        			result[2].getUri().add(reqtResourceUrl);
        		}
        		if (logger != null) {
        			logger.error(CLAZZ, "updateAssociations", e, "CREATE_BACKLINK_FAILED_ERROR", new Object[]{reqtResourceUrl, resourceName, e.getMessage()}); 
				}
			}
        }
	}

    //add/remove requirement Links directly on Test case
    private void updateRequirementsInTestCase(String itemId, String[] addedReqtUrls, String[] removedReqtUrls)  throws TeamRepositoryException {

        // Resolves the item id to a versioned test case handle, loads the test case, then asks the
        // test case service for its current versioned state. A null current state is reported as a
        // TeamRepositoryException naming the id.
        IVersionedTestCaseHandle tcHandle = (IVersionedTestCaseHandle)getItemHandle(IVersionedTestCase.ITEM_TYPE, itemId);
        ITestCase testCase = (ITestCase) ( (IRepositoryItemService) getService(IRepositoryItemService.class) ).fetchItem(tcHandle, IRepositoryItemService.COMPLETE);
        IVersionedTestCase vTestCase = ((ITestCaseService)getService(ITestCaseService.class)).findVersionedTestCaseCurrentState(testCase, true);

        if(vTestCase==null){
            throw new TeamRepositoryException("Can not find the Test Case <ItemId>: " + itemId);
        }

        updateVersionedTestCase(vTestCase, addedReqtUrls, removedReqtUrls);
    }
    
    
    /**
     * Shared by the direct test case path and the parent test case sync. It fetches the test
     * case's OSLC resource for oslc_qm:validatesRequirement and applies adds and removes through
     * udpateResource. It then records each added requirement's remote modified time locally, so
     * later reconciliation can compare against it.
     */
    private void updateVersionedTestCase(IVersionedTestCase vTestCase, String[] addedReqtUrls, String[] removedReqtUrls) throws TeamRepositoryException {
        IInternalOslcService oslcService = (IInternalOslcService)getService(IInternalOslcService.class);
        IRepositoryItemService repoService  = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        IProcessArea processArea = (IProcessArea) repoService.fetchItem(vTestCase.getProcessArea(), IRepositoryItemService.COMPLETE);
        Map<String, String> parameters = new HashMap<String, String>();
        // Asks for only the one property being edited when the OSLC id is built.
        parameters.put("oslc.properties", "oslc_qm:validatesRequirement");
        IInternalOslcService.IOslcId tcOslcId = oslcService.createIdWithParameters(processArea.getProjectArea(), vTestCase, parameters);
        Resource tcResource = oslcService.fetch(tcOslcId);

        Model model = tcResource.getModel();
        Property linkProperty = model.createProperty("http://open-services.net/ns/qm#", "validatesRequirement");
        udpateResource(model, tcOslcId, linkProperty, addedReqtUrls, removedReqtUrls);
        
        //record the remote modified times of the newly linked requirements
        if (addedReqtUrls != null && addedReqtUrls.length > 0) {
        	String[] reqURIs = new String[addedReqtUrls.length];
        	String[] lastModifiedTimes = new String[addedReqtUrls.length];
	        
	        // Both arrays are filled at the same index, so lastModifiedTimes[i] belongs to
	        // reqURIs[i]; three added URLs mean three remote GETs before one batch call.
	        for(int i = 0; i < addedReqtUrls.length; i++){
	        	IServiceProviderProxyRestService.ResourceSpec resourceSpec = new IServiceProviderProxyRestService.ResourceSpec();
	            resourceSpec.properties = new String[1];
	            resourceSpec.properties[0] = "dcterms:modified";
	            resourceSpec.uri = addedReqtUrls[i];
	            OslcResourceDTO dto = getResource(resourceSpec);
	            reqURIs[i] = addedReqtUrls[i];
	            lastModifiedTimes[i] = DateUtils.formatTimeRFC3339(dto.getModified());
	        }
	        
	        ICalmRequirementRestService.ParametersBatchPUTCalmRequirementModifiedTime params = new ICalmRequirementRestService.ParametersBatchPUTCalmRequirementModifiedTime();
	        // The batch is keyed by the UUID string of the project area that owns the test case's
	        // process area.
	        params.processArea = processArea.getProjectArea().getItemId().getUuidValue();
	        params.lastModifiedTimes = lastModifiedTimes;
	        params.reqURIs = reqURIs;
	        
	        ((ICalmRequirementRestService) getService(ICalmRequirementRestService.class)).postUpdateCalmRequirementsModifiedTimes(params);
        }
    }    

    /**
     * Same pattern as the test case path but on oslc_qm:validatesRequirementCollection of the test
     * plan's current state, with no modified-time bookkeeping afterwards.
     */
    void updateCollectionsInTestPlan(String itemId, String[] addedCollUrls, String[] removedCollUrls) throws TeamRepositoryException {
        
        IVersionedTestPlanHandle tpHandel = (IVersionedTestPlanHandle)getItemHandle(IVersionedTestPlan.ITEM_TYPE, itemId);
        ITestPlan testPlan = (ITestPlan) ( (IRepositoryItemService) getService(IRepositoryItemService.class) ).fetchItem(tpHandel, IRepositoryItemService.COMPLETE);
        IVersionedTestPlan vTestPlan =  ((ITestPlanService)getService(ITestPlanService.class)).findVersionedTestPlanCurrentState(testPlan, true);

        if(vTestPlan==null){
            throw new TeamRepositoryException("Can not find the Test Plan <ItemId>: " + itemId);
        }

        IInternalOslcService oslcService = (IInternalOslcService)getService(IInternalOslcService.class);
        IRepositoryItemService repoService  = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IProcessArea processArea = (IProcessArea) repoService.fetchItem(vTestPlan.getProcessArea(), IRepositoryItemService.COMPLETE);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("oslc.properties", "oslc_qm:validatesRequirementCollection");
        IInternalOslcService.IOslcId tpOslcId = oslcService.createIdWithParameters(processArea.getProjectArea(), vTestPlan, parameters);
        Resource tpResource = oslcService.fetch(tpOslcId);

        Model model = tpResource.getModel();

        // The model is serialized before and after the update for debug output; the serialization
        // runs even when log is null.
        String newModelContentString = RmProxyUtils.serializeModelToString(RmProxyUtils.getWriter(model), model, "");
        if(log!=null){
            log.debug("Model before update is " + newModelContentString);
        }
        
        Property linkProperty = model.createProperty("http://open-services.net/ns/qm#", "validatesRequirementCollection");
        udpateResource(model, tpOslcId, linkProperty, addedCollUrls, removedCollUrls);
        
        newModelContentString = RmProxyUtils.serializeModelToString(RmProxyUtils.getWriter(model), model, "");
        if(log!=null){
        	log.debug("Model after update is " + newModelContentString);
        }
    }
    
    
    //update the back link on the requirement collection resource
    void updateBackLinksForRequirementResource(String reqtResourceUrl, String testResourceUrl, String testResourceLabel, boolean isAdd) throws TeamRepositoryException {

        // Step 1: Use oslc to get requirement resource content
        IHttpService httpService = (IHttpService)getService(IHttpService.class); 
        // Sends a back-link change straight to the requirement's server. It does a GET with
        // OSLC_V2_HEADERS and requires status 200, then parses the body into a fresh Jena model.
        // It adds or removes the validatedBy statement and PUTs the whole model back.
        IHttpClient httpClient = httpService.getHttpClient(true);

        IHttpClient.IResponse response = httpClient.performGet(reqtResourceUrl, OSLC_V2_HEADERS);
        checkResponse(response, 200, reqtResourceUrl);
        
        HttpHeaders responseHeaders = response.getResponseHeaders();
        // ETag and OSLC-Core-Version from the GET response are handed to createPutHeaders for the
        // PUT.
        String etag = responseHeaders.getValue("ETag");
        String oslc_rm_version = responseHeaders.getValue("OSLC-Core-Version");
        
        // Base URI for parsing the response, so relative references in the body resolve against
        // the resource.
        String resourceUri = buildOslcResourceUrl(reqtResourceUrl, null);
        Model model = createDefaultModel();  
        model.read(response.getResponseReader(), resourceUri);

        Resource resource = getResourceFromModel(model, reqtResourceUrl);

        String namespaceURI = "http://open-services.net/ns/rm#";
        // A server reporting OSLC-Core-Version "1.0" gets the older vocabulary for validatedBy;
        // any other value, including a missing header, uses the OSLC RM namespace.
        if("1.0".equals(oslc_rm_version)){
            namespaceURI = "http://galbenia.net/xmlns/prod/jazz/calm/1.0/";
        }

        //update the model
        Property linkProperty = model.createProperty(namespaceURI + "validatedBy");
        Property titleProperty = model.createProperty("http://purl.org/dc/terms/", "title");
        
        if(isAdd){
        	addLinkStatement(model, resource, linkProperty, testResourceUrl, titleProperty, testResourceLabel);
        }else{
        	removeLinkStatement(model, resource, linkProperty, testResourceUrl);
        }
        String newModelContentString = RmProxyUtils.serializeModelToString(RmProxyUtils.getWriter(model), model, "");

        //Send out PUT request
        try {
        	// An HTTP access failure is rethrown with a message rebuilt for this URL, keeping the
        	// original response so callers can still read its status.
        	response = httpClient.performPut(reqtResourceUrl, newModelContentString, ContentType.RDF.getValue(), createPutHeaders(etag, oslc_rm_version)); 
        } catch (IHttpClient.HttpAccessException e) {
			String errMessage = updateErrorMessageForHttpAccessException(e, reqtResourceUrl);
			throw new IHttpClient.HttpAccessException(e.getResponse(), errMessage);
		}
        // The PUT response must also be 200, checked the same way as the GET.
        checkResponse(response, 200, reqtResourceUrl);
    }
   
    /**
     * Applies link edits to an OSLC resource model and writes it back through the internal OSLC
     * service. Removals run first, matching each existing linkProperty statement's target exactly
     * against removedUrls. Additions then add one statement per URL, each with a reified
     * dcterms:title label. The subject resource is finally passed to update.
     */
    private void udpateResource(Model model, IInternalOslcService.IOslcId oslcId, Property linkProperty, String[] addedUrls, String[] removedUrls) throws TeamRepositoryException{

        
        IInternalOslcService oslcService = (IInternalOslcService)getService(IInternalOslcService.class);
        // The resource is fetched again from the id to get the subject whose statements are edited
        // in the caller's model.
        Resource resource = oslcService.fetch(oslcId);
        
        //remove all links specified in removedUrls
        Set<String> tobedeletedLinksSet = new HashSet<String>();
        // Duplicates in removedUrls collapse into the set; a null array means nothing is removed.
        if(removedUrls!=null){
        	for(String collUrl: removedUrls){
                if(!tobedeletedLinksSet.contains(collUrl)){
                    tobedeletedLinksSet.add(collUrl);
                }
            }
        }
        
        if(!tobedeletedLinksSet.isEmpty()){
        	// Matching statements are collected first and removed in one call after iteration, so
        	// the model is not changed while its statements are listed.
        	List<Statement> tobeDeletedStmt = new ArrayList<Statement>();
        	StmtIterator stmtIter = model.listStatements(resource, linkProperty, (RDFNode)null);
        	while(stmtIter.hasNext()){
        		Statement stmt = (Statement) stmtIter.next();
        		// The target goes through java.net.URI and back to a string, so the comparison is
        		// on the string form of the statement's object URI.
        		URI targetURI = URI.create(stmt.getResource().getURI());
        		if(tobedeletedLinksSet.contains(targetURI.toString())){
        			tobeDeletedStmt.add(stmt);
        		}
        	}
        	
        	model.remove(tobeDeletedStmt);
        }
        
        Property titleProperty = model.createProperty("http://purl.org/dc/terms/", "title");
        // One spec is reused for every added URL; only uri changes between iterations.
        IServiceProviderProxyRestService.ResourceSpec resourceSpec = new IServiceProviderProxyRestService.ResourceSpec();
        resourceSpec.properties = new String[2];
        resourceSpec.properties[0] = "dcterms:title";
        resourceSpec.properties[1] = "dcterms:identifier";
        
        //add all links specified in addedUrls
        if(addedUrls!=null){
            for(String url: addedUrls){
            	resourceSpec.uri = url;
            	// One remote GET per added URL, asking for title and identifier.
            	OslcResourceDTO dto = getResource(resourceSpec);
            	String linkLabel = dto.getTitle();
            	if(linkLabel == null){
            		linkLabel = "undefined";
            		if(logger!=null){
            			logger.error(CLAZZ,"udpateResource","FAILED_GET_REQUIREMENT_TITLE_ERROR",new Object[]{resourceSpec.uri});
            		}
            	}
            	
                // The label is identifier, colon, title: identifier 12 with title Login gives "12:
                // Login"; a missing title gives "12: undefined" plus an error log entry.
                linkLabel = dto.getIdentifier() + ": " + linkLabel;
                
                Statement linkStmt = model.createStatement(resource, linkProperty, model.createResource(url));
                model.add(linkStmt);
                //TODO: Need to set the link title to use rdf type rdf:Statement 
                ReifiedStatement reified = linkStmt.createReifiedStatement();
                reified.addProperty(titleProperty, linkLabel);
            }
        }
        
        String newModelContentString = RmProxyUtils.serializeModelToString(RmProxyUtils.getWriter(model), model, "");
        if(log!=null){
         	log.debug("Model after update is: " + newModelContentString);
         }
        
        //update the resource
        ((IInternalOslcService)getService(IInternalOslcService.class)).update(oslcId, model.getResource(resource.toString()));
    }

	/**
	 * Creates length DTOs whose statuses come from RECONCILE_RESULT_STATUS in order: length 3
	 * gives modified, removed, others; length 4 adds backlinksuccess.
	 */
	private ReconcileResultDTO[] buildEmptyReconcileResult(int length) {
		ReconcileResultDTO[] result = new ReconcileResultDTO[length];
		for (int i=0; i<length; i++) {
			result[i] = RestFactory.eINSTANCE.createReconcileResultDTO();
			result[i].setStatus(RECONCILE_RESULT_STATUS[i]);
		}
		return result;
	}
	
	/**
	 * Loads each local requirement record and compares it with its remote resource via
	 * toReconcileResultDTO, appending URIs to the given slots; a null record throws. One HTTP
	 * client is shared across all lookups. The same array is returned, so repeated calls
	 * accumulate into it.
	 */
	private ReconcileResultDTO[] buildReconcileResultDto(List<IItemHandle> itemHandles, ReconcileResultDTO[] result) throws TeamRepositoryException {
		IHttpClient httpClient = ((IHttpService)getService(IHttpService.class)).getHttpClient(true);
		for (IItemHandle itemHandle: itemHandles) {
			ICalmRequirementHandle reqHandle = (ICalmRequirementHandle) itemHandle;
			ICalmRequirement requirement = (ICalmRequirement) ( (IRepositoryItemService) getService(IRepositoryItemService.class) ).fetchItem(reqHandle, null);
			if (requirement == null) {
				throw new TeamRepositoryException("Should not have null requirement here (for debug only!!!)");
	        }
			
			toReconcileResultDTO(httpClient, requirement.getCalmLink(), requirement.getLastModifiedTime(), result);
		}
		
		return result;		
	}

	/**
	 * Reconciles the URIs in params against the project area's local records and returns three
	 * slots, modified, removed and others, with no back-link slot.
	 */
	@Override
	public ReconcileResultDTO[] postReconicleRequirementLinks(ICalmRequirementRestService.ParametersBatchGetCalmRequirementModifiedTime params) throws TeamRepositoryException {
		IProjectAreaHandle projectArea = createProjectAreaHandle(params.processArea);
		List<IItemHandle> itemHandles = ( (IRequirementService) getService(IRequirementService.class) ).findCalmRequirementsByURIs(params.reqURIs, projectArea);
		ReconcileResultDTO[] result = buildEmptyReconcileResult(3);
		return buildReconcileResultDto(itemHandles, result);
	}

	/**
	 * Sorts one requirement URI into a result slot after a GET on it. On status 200 it is added
	 * only if its remote modified time is newer: to slot 1 when the body carries the softDeleted
	 * property, otherwise to slot 0. Status 404 or 410 adds it to slot 1; any other status adds it
	 * to slot 2 with an error log. An HTTP access exception counts as removed only for 404 or 410
	 * and is otherwise not recorded; any other exception goes to slot 2.
	 */
	private void toReconcileResultDTO(IHttpClient httpClient, String uri, Timestamp lastModifiedTime, ReconcileResultDTO[] result) {
		String methodName = "toReconcileResultDTO";
		try {
			IHttpClient.IResponse response = httpClient.performGet(uri, OSLC_V2_HEADERS);
        	if (response.getStatusCode() == 200) {	          
	        	// isRequirementUpdated makes a second request for dcterms:modified; the first
	        	// response body is read only after that check passes.
	        	if (isRequirementUpdated(uri, lastModifiedTime)) {
	        		// read the received resource to tell whether the requirement was soft deleted
	        		String resourceUri = buildOslcResourceUrl(uri, null);
	        		Model model = createDefaultModel();
	        		model.read(response.getResponseReader(), resourceUri);
	        		Resource resource = getResourceFromModel(model, uri);
		        	// Only the presence of the statement counts; its value is not read.
		        	com.hp.hpl.jena.rdf.model.Property deletePropertey = model.createProperty("http://galbenia.net/ns/rm#softDeleted");
					Statement deleteStatement = resource.getProperty(deletePropertey);
					if (deleteStatement != null) {
						result[1].getUri().add(uri); //add to the removed requirement list
					} else {
					    	result[0].getUri().add(uri); //add to the updated requirement list
						} 
	        	}
	        } else if (response.getStatusCode() == 410 || response.getStatusCode() == 404) {    
	        	result[1].getUri().add(uri); //add to the removed requirement list
	        } else {
	        	result[2].getUri().add(uri); //add to the other failed list
	        	if (logger != null) {
	        		logger.error(CLAZZ, methodName, response.getException(), "FAILED_GET_REQUIREMENT_ERROR", new Object[]{uri, response.getStatusCode()}); 
				} 
	        }
        } catch (IHttpClient.HttpAccessException exception) {
        	if (exception.getResponse() != null && (exception.getResponse().getStatusCode() == 404 || exception.getResponse().getStatusCode() == 410)) {
        		result[1].getUri().add(uri); //add to the removed requirement list
        	}
		} catch (Exception e) {
        	result[2].getUri().add(uri); //add to the other failed list
        	if (logger != null) {
	    		logger.error(CLAZZ, methodName, e, "FAILED_GET_REQUIREMENT_ERROR", new Object[]{uri, null}); 
			} 
		}
	}

    /**
     * Returns true when the remote dcterms:modified is strictly after the local time, or when no
     * local time is stored (logged as info); equal times return false. Local 10:00 with remote
     * 10:05 gives true; with remote 10:00 it gives false.
     */
    private boolean isRequirementUpdated(String uri, Timestamp lastModifiedTime) throws TeamRepositoryException {
		String params[] = new String[1];
		params[0] = "dcterms:modified";
		OslcResourceDTO dto = getResource(uri, params);
		if (log != null) {
			log.debug("Remote Requirement's last modify time is: " + dto.getModified());
			log.debug("Local Requirement's last modify time is: " + lastModifiedTime);
		}
		if (lastModifiedTime != null) {
		     if (dto.getModified().after(lastModifiedTime)) {
		     	return true;
		     }
		} else {
			if (logger != null) {
				logger.info(CLAZZ, "isRequirementUpdated", "CALM_REQT_FAILED_GET_LAST_MODIFIED_TIME_INFO", new Object[]{dto.getUri()});
			}
				return true;
			} 
		return false;
	}

	
	/**
	 * Builds a project area handle from a UUID string without fetching the item.
	 */
	private static IProjectAreaHandle createProjectAreaHandle(String processAreaUUID)
			throws TeamRepositoryException {
		IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(processAreaUUID), null);
		return projectArea;
	}
	
	/**
	 * Returns null for an empty addedLinks array, otherwise the handles the requirement service
	 * returns for those URIs in the project area. Callers treat null as nothing to reconcile.
	 */
	private List<IItemHandle> findExisitingReqtHandles(String processArea, String[] addedLinks) throws TeamRepositoryException {
		IRequirementService reqSvc = (IRequirementService) getService(IRequirementService.class);
        IProjectAreaHandle projectAreaHandle = createProjectAreaHandle(processArea);
    	if (addedLinks.length > 0 ) {
    		List<IItemHandle> itemHandles = reqSvc.findCalmRequirementsByURIs(addedLinks, projectAreaHandle);
    		return itemHandles;
    	}
    	
    	return null;
	}

    /**
     * Entry point for test script step links. Both JSON strings are optional: newAddedReqtJson
     * holds per-step objects with stepItemId, resourceUri, resourceName and newAddedRequirements
     * of {uri}, and linkClearedTestSteps holds per-step removedRequirements. Each step is updated
     * on its own, in array order, with reconciliation for added URIs and optional back links. The
     * added URIs can then be pushed to every test case that uses the script.
     */
    public ReconcileResultDTO[] postUpdateTestScriptRequirementLinks(IRequirementServiceProviderProxyRestService.ReqtResource2TestScriptLinkSpec params) throws TeamRepositoryException, IOException {
        
        if(log!=null){
        	log.debug("Entering RequirementServiceProviderProxyRestService.postUpdateTestScriptRequirementLinks");
        }
        
        //check parameter
        if(isEmpty(params.processArea)){
            throw new TeamRepositoryException("Invalid parameters: <processArea> value is " + params.processArea);
        }
        
        if(isEmpty(params.scriptName)){
            throw new TeamRepositoryException("Invalid parameters: <scriptName> value is " + params.scriptName);
        }
        
        if(isEmpty(params.scriptItemId)){
            throw new TeamRepositoryException("Invalid parameters: <scriptItemId> value is " + params.scriptItemId);
        }

        // One result is shared across all steps, so a URI added on two steps is reconciled twice
        // and may be listed twice in a slot.
        ReconcileResultDTO[] result = buildEmptyReconcileResult(4);
        // Collects every added URI across all steps, duplicates kept, for the parent test case
        // sync.
        List<String> allNewAddedRequirements = new ArrayList<String>();

        if(!isEmpty(params.newAddedReqtJson)){
            JSONArray addedStepArray = JSONArray.parse(new StringReader(params.newAddedReqtJson));
            for(Object jsonObj: addedStepArray){
            	JSONObject commandObject = (JSONObject) jsonObj;
            	String stepItemId = RestUtils.getString(commandObject, "stepItemId");
            	String resourceUri = RestUtils.getString(commandObject, "resourceUri");
            	// Only the add path unescapes resourceName before using it as the back-link label;
            	// the clear path uses the name as given.
            	String resourceName = TestscriptStepUtils.unEscapeAll(RestUtils.getString(commandObject, "resourceName"));
 
            	JSONArray newAddedRequirementsA = (JSONArray) commandObject.get("newAddedRequirements");
            	// Steps with a missing or empty list are skipped.
            	if(newAddedRequirementsA != null && newAddedRequirementsA.size() >= 1){
					String[] newAddedRequirements = new String[newAddedRequirementsA.size()];
            		int i = 0;
            		for(Object reqtJsonObj: newAddedRequirementsA){
            			JSONObject reqJsonObject = (JSONObject) reqtJsonObj;
            			newAddedRequirements[i] = RestUtils.getString(reqJsonObject, "uri");
            			allNewAddedRequirements.add(newAddedRequirements[i]);
            			i++;
            		}

            		List<IItemHandle> handles = findExisitingReqtHandles(params.processArea, newAddedRequirements);
            	    if (handles != null) {
	                   result = buildReconcileResultDto(handles, result);
	                }

            		// Passes null removals, so only additions are applied to this step.
            		updateRequirementsInTestScriptStep(params.scriptItemId, stepItemId, newAddedRequirements, null);
            		if(params.updateBackLink) {
            			updateAssociations(newAddedRequirements, resourceUri, resourceName, result, true);
            		}
            	}
            }
        }
        

   
        if(!isEmpty(params.linkClearedTestSteps)){
            JSONArray clearedArray = JSONArray.parse(new StringReader(params.linkClearedTestSteps));
            for(Object jsonObj: clearedArray){
            	JSONObject commandObject = (JSONObject) jsonObj;
            	String stepItemId = RestUtils.getString(commandObject, "stepItemId");
            	String resourceUri = RestUtils.getString(commandObject, "resourceUri");
            	String resourceName = RestUtils.getString(commandObject, "resourceName");
            	
             
            	JSONArray removedRequirements = (JSONArray) commandObject.get("removedRequirements");
            	if(removedRequirements != null && removedRequirements.size() >= 1){
					String[] tobeRemovedRequirements = new String[removedRequirements.size()];
            		int i = 0;
            		for(Object reqtJsonObj: removedRequirements){
            			JSONObject reqJsonObject = (JSONObject) reqtJsonObj;
            			tobeRemovedRequirements[i] = RestUtils.getString(reqJsonObject, "uri");
            			i++;
            		}

            		// Removal-only edit; removed URIs are not reconciled.
            		updateRequirementsInTestScriptStep(params.scriptItemId, stepItemId, null, tobeRemovedRequirements);
            		if (params.updateBackLink) {
            			updateAssociations(tobeRemovedRequirements, resourceUri, resourceName, result, false);
            		}
            	}
            }
        }

        // The removal map is filled only when both the flag and the JSON allow it; otherwise the
        // parent test cases get additions only.
        if(params.syncRequirementToParentTestCase){
        	    log.debug("Start copying requirements to parent test case");
	            Map<String, List<String>> calmReqsRemoveFromTC = new HashMap<String, List<String>>();
	            if (params.removeParentTestCaseLinkedOnlyRequirements && !isEmpty(params.requirementsRemoveFromTestCase)) {
		            // Expects an array of objects, each with testcaseItemId and a requirements
		            // array of plain URI strings. Entries with an empty list are skipped, and a
		            // repeated testcaseItemId keeps the last list.
		            JSONArray tcReqArray = JSONArray.parse(new StringReader(params.requirementsRemoveFromTestCase));
		            for(Object obj: tcReqArray){
		            	JSONObject jsonObj = (JSONObject) obj;
		            	String testcaseItemId = RestUtils.getString(jsonObj, "testcaseItemId");
		            	
		            	JSONArray tcRequirements = (JSONArray) jsonObj.get("requirements");
		            	if(tcRequirements != null && tcRequirements.size() >= 1){
		            		List<String> requirements = new ArrayList<String>();
		            		for(Object reqJsonObj: tcRequirements){
		            			requirements.add((String)reqJsonObj);
		            		}
		            		calmReqsRemoveFromTC.put(testcaseItemId, requirements);
		            	}
		            }
	            }
            	// Resolves to the overload that takes a map keyed by test case item id string.
            	updateRequirementsInParentTestCases(params.processArea, params.scriptItemId, allNewAddedRequirements.toArray(new String[allNewAddedRequirements.size()]), calmReqsRemoveFromTC);
        	} else {
        		log.debug("Skip copying requirements to parent test case");
        	}
        
        if(log!=null){
        	log.debug("Exiting ServiceProviderProxyRestService.postUpdateResourceLinks");
        }
        
        return result;
    }

    /**
     * Overload with one removal list for all test cases. For each test case that uses the script,
     * it edits the test case's validatesRequirement links, then writes back links under its
     * resource URI and name. The result argument is null, so back-link failures are only logged.
     */
    private void updateRequirementsInParentTestCases(String processArea, String scriptItemId, String[] addedReqtUrls, String[] removedReqtUrls) throws TeamRepositoryException { 
    	IInternalOslcService oslcService = (IInternalOslcService)getService(IInternalOslcService.class);
    	IProjectAreaHandle projectHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(processArea), null);
    	IVersionedExecutionScriptHandle scriptHandle = (IVersionedExecutionScriptHandle) IVersionedExecutionScript.ITEM_TYPE.createItemHandle(UUID.valueOf(scriptItemId), null);
    	IVersionedTestCase[] testCases = ((ITestCaseService)getService(ITestCaseService.class)).findTestCasesByTestScript(projectHandle, scriptHandle);
    	for (IVersionedTestCase vTestCase: testCases) {
    		updateVersionedTestCase(vTestCase, addedReqtUrls, removedReqtUrls);
    		IInternalOslcService.IOslcId oslcId = oslcService.createId(projectHandle, (IVersionedTestCaseHandle) IVersionedTestCase.ITEM_TYPE.createItemHandle(vTestCase.getItemId(), null));
    		Resource resource = oslcService.fetch(oslcId);
    		if (addedReqtUrls != null) {
    			updateAssociations(addedReqtUrls, resource.getURI(), vTestCase.getName(), null, true);
    		}
    		if (removedReqtUrls != null) {
    			updateAssociations(removedReqtUrls, resource.getURI(), vTestCase.getName(), null, false);
    		}
    	}
	}
    
    
    /**
     * For each test case that uses the script, applies all added URIs plus only the removals
     * listed for that test case's item id, then writes back links for both. A test case with no
     * entry gets no removals. A null result means back-link failures are logged but not reported
     * to the caller.
     */
    private void updateRequirementsInParentTestCases(String processArea, String scriptItemId, String[] addedReqtUrls, Map<String, List<String>>removedTestcaseReqtUrls) throws TeamRepositoryException { 
    	IInternalOslcService oslcService = (IInternalOslcService)getService(IInternalOslcService.class);
    	IProjectAreaHandle projectHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(processArea), null);
    	IVersionedExecutionScriptHandle scriptHandle = (IVersionedExecutionScriptHandle) IVersionedExecutionScript.ITEM_TYPE.createItemHandle(UUID.valueOf(scriptItemId), null);
    	IVersionedTestCase[] testCases = ((ITestCaseService)getService(ITestCaseService.class)).findTestCasesByTestScript(projectHandle, scriptHandle);
    	for (IVersionedTestCase vTestCase: testCases) {
    		// The lookup uses getUuidValue(), so map keys must be in that same string form.
    		List<String> tcRequirements = removedTestcaseReqtUrls.get(vTestCase.getItemId().getUuidValue());
    		if (tcRequirements == null) {
    			tcRequirements = new ArrayList<String>();
    		}
    		
    		updateVersionedTestCase(vTestCase, addedReqtUrls, tcRequirements.toArray(new String[tcRequirements.size()]));
    		// The plain OSLC id yields the resource URI used as the back-link target.
    		IInternalOslcService.IOslcId oslcId = oslcService.createId(projectHandle, (IVersionedTestCaseHandle) IVersionedTestCase.ITEM_TYPE.createItemHandle(vTestCase.getItemId(), null));
    		Resource resource = oslcService.fetch(oslcId);
    		if (addedReqtUrls != null) {
    			updateAssociations(addedReqtUrls, resource.getURI(), vTestCase.getName(), null, true);
    		}
    		if (tcRequirements.size() > 0) {
    			updateAssociations(tcRequirements.toArray(new String[tcRequirements.size()]), resource.getURI(), vTestCase.getName(), null, false);
    		}
    	}
	}

    //add/remove requirement Links directly on Test Script step
    private void updateRequirementsInTestScriptStep(String scriptItemId, String stepItemId,  String[] addedReqtUrls,  String[] removedReqtUrls)  throws TeamRepositoryException {
    	// Edits one step's validatesRequirement links, leaving an archived step untouched. Added
    	// URLs already linked from the step through the test step link type are dropped first. If
    	// none remain, only removals are applied.
    	IAuditEventService service = (IAuditEventService) getService(IAuditEventService.class);
    	ILinkService linkSvc = (ILinkService) getService(ILinkService.class);
        IInternalOslcService oslcService = (IInternalOslcService)getService(IInternalOslcService.class);
        IRepositoryItemService repoService  = (IRepositoryItemService)getService(IRepositoryItemService.class);
       
        IVersionedExecutionScriptHandle vtsHandle = (IVersionedExecutionScriptHandle)getItemHandle(IVersionedExecutionScript.ITEM_TYPE, scriptItemId);
        IVersionedExecutionScript vTestScript = (IVersionedExecutionScript) ( (IRepositoryItemService) getService(IRepositoryItemService.class) ).fetchItem(vtsHandle, IRepositoryItemService.COMPLETE);
        
        // Loaded by item id as a working copy; only its archive flag and identity are used here.
        IExecutionElement2 exeEle2 = (IExecutionElement2) ((IExecutionElement2Service)getService(IExecutionElement2Service.class)).fetchExecutionElement2ByItemId(UUID.valueOf(stepItemId)).getWorkingCopy();
        if (!exeEle2.isArchived()) {
        	IProcessArea processArea = (IProcessArea) repoService.fetchItem(vTestScript.getProcessArea(), IRepositoryItemService.COMPLETE);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("oslc.properties", "oslc_qm:validatesRequirement");
            IInternalOslcService.IOslcId tssOslcId = oslcService.createIdWithParameters(processArea.getProjectArea(), exeEle2, parameters);
            Resource tssResource = oslcService.fetch(tssOslcId);
    
            Model model = tssResource.getModel();
    
            Property linkProperty = model.createProperty("http://open-services.net/ns/qm#", "validatesRequirement");
            if (addedReqtUrls != null) {
            	IItemHandle sourceItem = (IItemHandle) IExecutionElement2.ITEM_TYPE.createItemHandle((UUID.valueOf(stepItemId)), null);
            	// Only links whose target is an item reference are resolved to requirement records
            	// and compared by calm link; URI-reference targets are not compared, so such URLs
            	// stay in the added list.
            	List<ILink> existingCalmReqLinks = Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testStep", sourceItem, linkSvc);
            	HashSet<String> newAddedLinks = new HashSet<String>();
            	newAddedLinks.addAll(Arrays.asList(addedReqtUrls));
            	for (ILink link: existingCalmReqLinks) {
            		 IReference target = link.getTargetRef();
            		 if (! target.isURIReference()) {
            			IItemHandle requirementHandle = (IItemHandle) link.getTargetRef().resolve();
            			ICalmRequirement calmRequirement = (ICalmRequirement) repoService.fetchItem(requirementHandle, IRepositoryItemService.COMPLETE);
            			if (newAddedLinks.contains(calmRequirement.getCalmLink())) {
            				newAddedLinks.remove(calmRequirement.getCalmLink());
            			}
            		 }
            	}
            	
            	// The set loses the original order and any duplicates. For added {A, B} where A is
            	// already linked, only B is passed on; if both are linked, null means no
            	// additions.
            	if(!newAddedLinks.isEmpty()) {
            		addedReqtUrls = newAddedLinks.toArray(new String[newAddedLinks.size()]);
            	} else {
            		addedReqtUrls = null;
            	}
            }
            udpateResource(model, tssOslcId, linkProperty, addedReqtUrls, removedReqtUrls);
        }
    }
    
	/**
	 * Finds, for each test case that uses the script, requirements that would be linked only by
	 * the test case once the cleared steps' links go. A requirement is kept if the test case links
	 * it directly and the cleared steps link it. No other step of this script, and no step of the
	 * test case's other manual scripts, may link it. Nothing is changed; the DTO lists each such
	 * test case with its URIs, plus one label per distinct requirement.
	 */
	@Override
	public TestCaseTestScriptRequirementSyncDTO getRequirementsLinkToTestcaseOnly(IRequirementServiceProviderProxyRestService.ReqtResource2TestScriptLinkSpec params) throws IOException, TeamRepositoryException {
		
        List<String> unlinkingRequirements = new ArrayList<String>();
        Set<String> tcRequirements = new HashSet<String>();
        TestCaseTestScriptRequirementSyncDTO testcaseSynch = RestFactory.eINSTANCE.createTestCaseTestScriptRequirementSyncDTO();
        IProjectAreaHandle projectHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.processArea), null);
        IVersionedExecutionScriptHandle versionedScriptHandle = (IVersionedExecutionScriptHandle) IVersionedExecutionScript.ITEM_TYPE.createItemHandle(UUID.valueOf(params.scriptItemId), null);
        IVersionedTestCase[] testCases = ((ITestCaseService)getService(ITestCaseService.class)).findTestCasesByTestScript(projectHandle, versionedScriptHandle);
        List<TestCaseWithCalmRequirementDTO> tcWithReqs = new ArrayList<TestCaseWithCalmRequirementDTO>();
        Map<UUID, List<String>> tcWithReqMap = new HashMap<UUID, List<String>>();
        Map<UUID, ITestCase> testcaseMap = new HashMap<UUID, ITestCase>();
       
        List<String> linkClearedSteps = new ArrayList<String>();
        
        if(!isEmpty(params.linkClearedTestSteps)){
            JSONArray clearedArray = JSONArray.parse(new StringReader(params.linkClearedTestSteps));
            for(Object jsonObj: clearedArray){
            	JSONObject commandObject = (JSONObject) jsonObj;
            	String stepItemId = RestUtils.getString(commandObject, "stepItemId");
            	linkClearedSteps.add(stepItemId);
            }
        }
 
        // Gathers every requirement URI linked from the cleared steps; a URI on two cleared steps
        // appears twice.
        for (String stepItemId: linkClearedSteps) {
        	String[] reqs = ((IRequirementService)getService(IRequirementService.class)).findCalmRequirementsByTestStepItemID(UUID.valueOf(stepItemId)); 
        	unlinkingRequirements.addAll(Arrays.asList(reqs));
        }
        
        Set<String> otherStepRequirements = new HashSet<String>();
        IVersionedExecutionScript versionedScript = (IVersionedExecutionScript) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(versionedScriptHandle, null);
		
        List<IExecutionElement2Helper> helpers = ((IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class)).getScriptStepHelpers((IManualExecutionScriptHandle)versionedScript.getExecutionScript(), null);
        // Requirements on the remaining steps of this script, shared by all test cases; cleared
        // steps are excluded by comparing UUID strings.
        for (IExecutionElement2Helper helper: helpers) {
    		UUID itemId = helper.getElement2().getItemId();
    		 if (!linkClearedSteps.contains(itemId.getUuidValue())) {
    			 String[] reqs = ((IRequirementService)getService(IRequirementService.class)).findCalmRequirementsByTestStepItemID(itemId);
    			 otherStepRequirements.addAll(Arrays.asList(reqs));
    		 }
    	}

        for (IVersionedTestCase vTestcase : testCases) {
        	
        	// Copies per test case, since each one adds the steps of its own other scripts.
        	List<String> unlinkingReqs = new ArrayList<String>(unlinkingRequirements);
        	Set<String>otherRequirements = new HashSet<String>(otherStepRequirements);
        	
        	List<IVersionedExecutionScriptHandle> tcScripts = vTestcase.getVScripts();
        	for (IVersionedExecutionScriptHandle vScriptHandle: tcScripts) {
        		// Skips the script under edit, already covered above, and reads steps only from
        		// manual scripts.
        		if (! vScriptHandle.getItemId().getUuidValue().equals(params.scriptItemId)) {
        			IVersionedExecutionScript vScript = (IVersionedExecutionScript)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(vScriptHandle, null);
        			IExecutionScriptHandle excutionScriptHandle = vScript.getExecutionScript();
        			if (excutionScriptHandle instanceof IManualExecutionScriptHandle) {
        				IManualExecutionScriptHandle manualScriptHandle = (IManualExecutionScriptHandle) excutionScriptHandle;
        				List<IExecutionElement2Helper> EE2Helpers = ((IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class)).getScriptStepHelpers(manualScriptHandle, null);
        				for (IExecutionElement2Helper EE2Helper : EE2Helpers) {
        					UUID itemId = EE2Helper.getElement2().getItemId();
        					String[] reqs = ((IRequirementService)getService(IRequirementService.class)).findCalmRequirementsByTestStepItemID(itemId);
        					otherRequirements.addAll(Arrays.asList(reqs));
        				}
        			}
        		}
        	}
        	
        	// Example: cleared steps link R1 and R2, another step links R2, and the test case
        	// links R1 and R3, so R1 is left and reported for this test case.
        	unlinkingReqs.removeAll(otherRequirements);
        	
        	ICalmRequirement[] testcaseReqs = ((IRequirementService)getService(IRequirementService.class)).findCalmRequirementsByTestCaseItemID(vTestcase.getItemId()); 
        	List<String>tcLinkingRequirements = new ArrayList<String>();
        	for (ICalmRequirement calmReq: testcaseReqs) {
        		tcLinkingRequirements.add(calmReq.getCalmLink());
        	}
        	ITestCase testcase = (ITestCase)((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(vTestcase.getTestCase(), null);
        	// Only URIs the test case links directly are reported; testcaseMap stores the test
        	// case on its first match so its name can be read later.
        	for (String scriptReq: unlinkingReqs) {
        		for (String tcReq: tcLinkingRequirements) {
        			if (tcReq.equals(scriptReq)) {
        				List<String> tcReqs = tcWithReqMap.get(vTestcase.getItemId());
        				if (tcReqs == null) {
        					tcReqs = new ArrayList<String>();
        					testcaseMap.put(vTestcase.getItemId(), testcase);  //save reference from id to testcase						  	
        				}
        				tcReqs.add(tcReq);
        				tcWithReqMap.put(vTestcase.getItemId(), tcReqs);
        				tcRequirements.add(tcReq);
        			}
        		}
        	}
        }
       
        Iterator<UUID> iterator = tcWithReqMap.keySet().iterator();
        while(iterator.hasNext()) {
        	UUID vtcItemId = iterator.next();
        	ITestCase tc = testcaseMap.get(vtcItemId);
        	List<String> reqs = tcWithReqMap.get(vtcItemId);
        	TestCaseWithCalmRequirementDTO tcWithReq = RestFactory.eINSTANCE.createTestCaseWithCalmRequirementDTO();
        	tcWithReq.setItemId(vtcItemId.getUuidValue());
        	tcWithReq.setName(tc.getName());
        	tcWithReq.getCalmRequirements().addAll(reqs);
        	tcWithReqs.add(tcWithReq);
        }
        
        // tcRequirements is a set, so each requirement gets one label even when several test cases
        // share it; a failed lookup adds null.
        for (String reqUri: tcRequirements) {
        	testcaseSynch.getCalmRequirementsLinkingToTestCase().add(getRequirementLabel(reqUri));
        }
        
        testcaseSynch.getTestcaseWithRequirements().addAll(tcWithReqs);
        return testcaseSynch;
	}
	

	/**
	 * Returns the remote dcterms:title (which may itself be null), an empty string when no DTO
	 * comes back, or null when the lookup throws TeamRepositoryException.
	 */
	private String getRequirementLabel(String reqUri) {
    	IServiceProviderProxyRestService.ResourceSpec resourceSpec = new IServiceProviderProxyRestService.ResourceSpec();
        resourceSpec.properties = new String[2];
        resourceSpec.properties[0] = "dcterms:title";
        resourceSpec.uri = reqUri;
        String linkLabel = "";
        try {
			OslcResourceDTO dto = getResource(resourceSpec);
		
        	if (dto != null) {
        		linkLabel =  dto.getTitle();	
        	} 
        	return linkLabel;
        } catch (TeamRepositoryException e) {
            return null;
        }
}
}
