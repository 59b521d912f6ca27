/*
 * Handles a PUT of a test suite log. It reads the XML body, rewriting an adaptertask root element
 * into a test suite log root, and looks up any existing execution result group by internal or
 * external id within the request's project area. The unmarshalled fields are then copied into a
 * post-parameters object and sent to the result group REST service in one call, which either
 * creates or updates the group. Linked resources such as the suite execution record, build record,
 * test cell, channels, execution results and tasks are turned into item ids through the
 * integration service's GET handlers, and suite elements are serialized to a JSON array by three
 * overloaded serialize methods. The response status is 200 for an update, 201 for a create and 400
 * for an unknown state id, and approvals are attached after the post.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.execution.common.IExecutionRequest;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.service.IAdapterRequestService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.execution.common.service.rest.IExecutionResultGroupRestService;
import com.ibm.rqm.execution.service.ExecutionConstants;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRetryableURIHandler;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.InvalidPropertyException;
import com.ibm.rqm.integration.common.MissingRequiredPropertyException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Buildrecord;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Remotescript;
import com.ibm.rqm.xml.bind.Suiteexecutionrecord;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Testsuitelog;
import com.ibm.rqm.xml.bind.testsuitelog.Suiteelements;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Binds the generic post handler to the test suite log binding type and takes part in retrying
 * through shouldRetryOnException; the execution constants are inherited as an interface.
 */
public class TestsuiteLogPutHandler extends AbstractProcessEnablePostHandler<Testsuitelog> implements ExecutionConstants, IRetryableURIHandler<Testsuitelog>  {
	
		/**
		 * Uses getParams only to find an existing group and postParams to describe the write. The
		 * status is set to 200 or 201 before validation, so a bad state later overwrites it with
		 * 400 and returns before anything is posted. The suite execution record is required: if it
		 * is absent or does not resolve, getTSERItemId throws and nothing is posted.
		 */
		@Override
	    protected void unmarshal(
	    		Testsuitelog testSuiteLogJaxb, 
	    		IIntegrationServiceURI iuri,
	    		UUID stateID,
				HttpServletResponse response)throws TeamRepositoryException{
			IExecutionResultGroupRestService.ParamsGetExecResultGroup getParams = new IExecutionResultGroupRestService.ParamsGetExecResultGroup();
			IExecutionResultGroupRestService.ParamsPostExecResultGroup postParams = new IExecutionResultGroupRestService.ParamsPostExecResultGroup();
	    	
			IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IIntegrationService integrationSvc = (IIntegrationService) getService(IIntegrationService.class);
			IExecutionResultGroupRestService ergRestSvc = (IExecutionResultGroupRestService) getService(IExecutionResultGroupRestService.class);
			IContributorService userSvc = (IContributorService) getService(IContributorService.class);
			ICustomAttributeRestService custAttrSvc = (ICustomAttributeRestService) getService(ICustomAttributeRestService.class);
			IProjectArea projectArea = iuri.getProjectArea();
			
			IURIHandler<Suiteexecutionrecord> tserGetHandler = integrationSvc.getHandler("suiteexecutionrecord", "GET");
			IURIHandler<Buildrecord> buildRecordGetHandler = integrationSvc.getHandler("buildrecord", "GET");

			// An id that starts with the IRI and URI prefix holds a numeric internal id after one
			// separator character; for example, with prefix P and id "P/42", the substring after
			// the prefix and one more character is "42". A non-numeric tail makes Integer.valueOf
			// throw. Any other id is treated entirely as an external id.
			String prefix = getIRIPrefix() + getURIPrefix();
			if (iuri.getId().startsWith(prefix)) {
				getParams.id = Integer.valueOf(iuri.getId().substring(prefix.length() + 1));
			} else {
				getParams.externalId = iuri.getId();
			}
			getParams.projectArea = projectArea.getItemId().getUuidValue();

			// Only the first match is used. When the array is null or empty, the post creates a
			// new group.
			IExecutionResultGroup[] testSuiteLogs = ergRestSvc.getExecutionResultGroup(getParams);
			IExecutionResultGroup testSuiteLog = null;
			// Suite points and verdict are left unchanged by the service on this path.
			postParams.updateSuitePointAndVerdict = false;
			
			if (testSuiteLogs != null && testSuiteLogs.length >= 1) {
				testSuiteLog = testSuiteLogs[0];
				postParams.id = testSuiteLog.getId();
				postParams.newExecutionResult = false;
				// A state id passed in with the request wins; otherwise the stored item's current
				// state is looked up, so the post targets the version that was read.
				if (stateID != null) {
					postParams.stateId = stateID;
				} else {
					postParams.stateId = CommonUtils.resolveStateId(testSuiteLog, rSvc);
				}
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				postParams.newExecutionResult = true;
				response.setStatus(HttpServletResponse.SC_CREATED);
			}
			
			
			// extract the json for suiteLogElements
			String elementJsonString = serialize(integrationSvc, iuri, testSuiteLogJaxb);
			
			// convert key-values to the params
			postParams.externalId = getParams.externalId;
			// The external id is copied from getParams, so it is null when the resource was
			// addressed by internal id.
			postParams.name = testSuiteLogJaxb.getTitle();
			
			if (testSuiteLogJaxb.getState() != null) {
				// The state id must name a result state known in this project area; an unknown id
				// ends the request with 400 and no write. A state element with null content skips
				// the check.
				postParams.state = testSuiteLogJaxb.getState().getContent();
				IExecutionResultStateService resultStateSvc = (IExecutionResultStateService) getService(IExecutionResultStateService.class);
				IExecutionResultState resultState = null;
				if (postParams.state != null) {
					resultState = resultStateSvc.findStateById(postParams.state, projectArea);
					if (resultState == null) {
						response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}
				}
			}
			
			Creator creator = testSuiteLogJaxb.getCreator();
			if (creator != null) {
				// An unknown or missing user name yields a null creator id, the same as having no
				// creator element.
				postParams.creatorId = getContributorUUID(userSvc, creator.getContent());
			}
			Owner owner = testSuiteLogJaxb.getOwner();
			if (owner != null) {
				postParams.ownerId = getContributorUUID(userSvc, owner.getContent());
			}
			
			// extracting the json
			// json will be in the expanded format
			// [{"index":0,"adapterId":{id},"workItemid":"{id}" or "workItemExternalId":"{external_id}","testScriptId":"{id}"}, {...}, ...]
			postParams.suiteElementsJsonString = elementJsonString;
			if(RestUtils.isParameterSet(elementJsonString)){
				// Both arrays are built only when suite elements were sent; unresolved hrefs are
				// logged and left out rather than failing the request.
				postParams.addResultItemIds = extractNewResults(integrationSvc, iuri, testSuiteLogJaxb);
				postParams.addExecutionRequests = extractNewRequests(projectArea, iuri, testSuiteLogJaxb);
			}
			
			postParams.testSuiteItemId = getTSERItemId(tserGetHandler, iuri, testSuiteLogJaxb);
			
			Integer weight = testSuiteLogJaxb.getWeight();
			// Only positive values are copied here and for each point count below. Zero or
			// negative values leave the post parameter at its default, so a count cannot be
			// explicitly reset to zero through this handler.
			if (weight != null && weight > 0) {
				postParams.weight = weight;
			}
			
			Integer pointsAttempted = testSuiteLogJaxb.getPointsattempted();
			if (pointsAttempted != null && pointsAttempted > 0) {
				postParams.pointsAttempted = pointsAttempted;
			}

			Integer pointsPassed = testSuiteLogJaxb.getPointspassed();
			if (pointsPassed != null && pointsPassed > 0) {
				postParams.pointsPassed = pointsPassed;
			}
			
			Integer pointsFailed = testSuiteLogJaxb.getPointsfailed();
			if (pointsFailed != null && pointsFailed > 0) {
				postParams.pointsFailed = pointsFailed;
			}
			
			Integer pointsBlocked = testSuiteLogJaxb.getPointsblocked();
			if (pointsBlocked != null && pointsBlocked > 0) {
				postParams.pointsBlocked = pointsBlocked;
			}
			
			Integer pointsInconclusive = testSuiteLogJaxb.getPointsinconclusive();
			if (pointsInconclusive != null && pointsInconclusive > 0) {
				postParams.pointsInconclusive = pointsInconclusive;
			}
			
			Integer pointsPermfailed = testSuiteLogJaxb.getPointspermfailed();
			if (pointsPermfailed != null && pointsPermfailed > 0) {
				postParams.pointsPermFailed = pointsPermfailed;
			}

			Integer pointsDeferred = testSuiteLogJaxb.getPointsdeferred();
			if (pointsDeferred != null && pointsDeferred > 0) {
				postParams.pointsDeferred = pointsDeferred;
			}
			
			XMLGregorianCalendar startTime = testSuiteLogJaxb.getStarttime();
			if (startTime != null) {
				String xmlStartDate = startTime.toXMLFormat();
				// If toXMLFormat yields only digits, for example "1700000000000", the value is
				// used directly as the time; otherwise the text is parsed as a date and converted
				// with getTime().
				if (xmlStartDate.matches("\\d+")) {
					postParams.startTime = Long.valueOf(xmlStartDate);
				} else {
					postParams.startTime = com.ibm.rqm.integration.service.Util.parseDate(xmlStartDate).getTime();
				}
			}
			
			XMLGregorianCalendar endTime = testSuiteLogJaxb.getEndtime();
			if (endTime != null) {
				String xmlEndDate = endTime.toXMLFormat();
				// Uses the same digits-or-date rule as the start time.
				if (xmlEndDate.matches("\\d+")) {
					postParams.endTime = Long.valueOf(xmlEndDate);
				} else {
					postParams.endTime = com.ibm.rqm.integration.service.Util.parseDate(xmlEndDate).getTime();
				}
			}
			
			// These Boolean flags are copied only when present, so an absent element keeps the
			// service default rather than forcing false.
			if (testSuiteLogJaxb.isSequentialExecution() != null) {
			    postParams.isSerialExecution = testSuiteLogJaxb.isSequentialExecution();
			}
			
			if (testSuiteLogJaxb.isPassVariables() != null) {
			    postParams.isPassVariables = testSuiteLogJaxb.isPassVariables();
			}
			
			Boolean haltOnError = testSuiteLogJaxb.isHaltOnFailure();
			if (haltOnError != null) {
				postParams.isHaltOnFailure = haltOnError;
			}
			
			// The variables element is converted to the JSON form the REST service expects.
			postParams.variableJson = JaxbUtils.toVariablesJson(testSuiteLogJaxb.getVariables());

			// retrieve buildrecord
			Testsuitelog.Buildrecord jaxbBuildRec = testSuiteLogJaxb.getBuildrecord();
			try {
				// The build record link is optional. A link that cannot be resolved, or a missing
				// build record GET handler, only logs a warning and leaves the build record id
				// unset.
				if(jaxbBuildRec != null && buildRecordGetHandler != null){
					IIntegrationServiceURI linkURI = iuri.resolveHref(jaxbBuildRec.getHref());
					
					IItemHandle buildRecordHandle = buildRecordGetHandler.getItem(linkURI);
					if (buildRecordHandle != null) {
						postParams.buildRecordItemId = buildRecordHandle.getItemId();
					} else {
						log.warn("no target build record found for link " + linkURI.getPath()
								+ " from execution result " + testSuiteLogJaxb.getTitle());
					}
				}
			}catch(IntegrationServiceURIException ue){
				// A malformed build record href is logged together with the exception and does not
				// stop the post.
				log.warn("Invalid BuildRecord link " + jaxbBuildRec.getHref(), ue);			 					
			}

			// handle custom attributes
			try {
				// Any failure while building custom attribute JSON, including an unknown
				// attribute, is only logged with the log title, so the group is still written
				// without custom attributes.
				postParams.customAttributesJson = JaxbUtils.getCustomAttributeJSON(custAttrSvc, projectArea, ItemScope.TESTSUITE_RESULT_LITERAL,
						testSuiteLogJaxb.getCustomAttributes());
			} catch (Exception e) {
				String message = Messages.getClientString("TestsuiteLogPutHandler_0", new Object[] { postParams.name });
				log.warn(message, e);
			}
			
			// handle category
			postParams.categories = "";
			// This records the terms already seen in this request. A second category with the same
			// term, for example Platform/A then Platform/B, marks that category type as
			// multi-selectable so that both values can be kept.
			List<String> terms = new ArrayList<String>();
			
			for(Testsuitelog.Category category : testSuiteLogJaxb.getCategory()){
				String term = category.getTerm();
				String value = category.getValue();
					
				// The category is created on demand; a null result is logged as an archived
				// category and skipped.
				ICategory cat = 
					CategoryUtils.getCategoryCreateIfNecessary(
						iuri.getProjectArea(),
						term,
						value,
						null,
						IExecutionResultGroup.ITEM_TYPE,
						(ICategoryRestService) getService(ICategoryRestService.class),
						(ICategoryTypeRestService) getService(ICategoryTypeRestService.class),
						(IRepositoryItemService) getService(IRepositoryItemService.class),
						(ITransactionService) getService(ITransactionService.class)
					);
					
				if(cat != null){
					if(!terms.contains(term)){
						terms.add(term);
					}else{
						CategoryUtils.updateCategoryTypeAsMultiSelectable(
							cat.getCategoryType(), 
							(IRepositoryItemService) getService(IRepositoryItemService.class),
							(ICategoryTypeRestService) getService(ICategoryTypeRestService.class)
						);
					}
					String categoryUuid = cat.getItemId().getUuidValue();
					// The UUID string is checked with contains to avoid listing the same category
					// twice. The comma is added only after the first entry, so two categories give
					// "uuid1,uuid2".
					if(!postParams.categories.contains(categoryUuid)){
						if(!postParams.categories.trim().isEmpty()){
							postParams.categories += ",";
						}
						postParams.categories += categoryUuid;
					}
				}else{
					log.info("Not able to create reference from Test Suite Log "+ testSuiteLogJaxb.getTitle() + 
							" to category "+ term + "/" + value +".  Referenced category is archived.");
				}
			}
			
			// The test cell link is optional. A missing GET handler or an unresolved item only
			// produces a debug log and leaves the test cell id unset.
			if(testSuiteLogJaxb.getTestcell() != null) {
				IIntegrationServiceURI testCellUri = iuri.resolveHref(testSuiteLogJaxb.getTestcell().getHref());
					iuri.sameProjectArea(testCellUri);
					IURIHandler<?> testCellGetHandler = integrationSvc.getHandler("testcell", "GET");
					if(testCellGetHandler != null) {
						IItemHandle testCell = (IItemHandle) testCellGetHandler.getItem(testCellUri);
						if(testCell != null ) {
							postParams.testCellItemId	 = testCell.getItemId();
						} else {
							log.debug("Failed to resolve link to Testcell from Testsuite log "+ testSuiteLogJaxb.getTitle());
						}
					} else {
						log.debug("Failed to get Testcell GET handler, to resolve link from TestSuite log"+ testSuiteLogJaxb.getTitle());
					}
			}
			
			postParams.projectArea = getParams.projectArea;
		
			// An explicit team area link takes precedence. Without one, an existing log keeps its
			// current team area only when its process area is a team area and not the project
			// area; a new log gets none.
			if (testSuiteLogJaxb.getTeamArea() != null) {
				String href = testSuiteLogJaxb.getTeamArea().getUrl();
				ITeamAreaHandle teamAreaHandle = getTeamArea(href, iuri.getProjectAreaHandle(), rSvc);
				if (teamAreaHandle != null) {
						postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
				} else {
					log.warn("no teamarea found for link " + href
							+ " from test suite log " + postParams.name );
				}
			} else {
				if (testSuiteLog !=  null && testSuiteLog.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
					postParams.teamArea = testSuiteLog.getProcessArea().getItemId().getUuidValue();
				}
			}
			
			//  Retrieving channels referenced by the testSuiteLogJaxb
			List<String> channelIds = new ArrayList<String>();
			// The channel ids collected here are compared with the stored log's channels below, so
			// the post receives only the differences.
			IURIHandler<?> channelGetHandler = integrationSvc.getHandler("channel", "GET");
			try {
				if (testSuiteLogJaxb.getChannel() != null) {
					List<Testsuitelog.Channel> channels = testSuiteLogJaxb.getChannel();
					for (Testsuitelog.Channel channel : channels) {
						try {
							// Each channel is resolved separately, so one bad href is logged and
							// skipped without dropping the others.
							IIntegrationServiceURI channelUri = iuri.resolveHref(channel.getHref());
							iuri.sameProjectArea(channelUri);
							ChannelHandle channelH = (ChannelHandle) channelGetHandler
									.getItem(channelUri);
							if (channelH != null) {
								channelIds.add(channelH.getItemId().getUuidValue());
							}
						} catch (IntegrationServiceURIException e) {
							log.warn("cannot create reference to channel " + channel.getHref() + " from test suite log", e); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			} catch (IntegrationServiceURIException use) {
				log.warn("Invalid channel link id" + use); //$NON-NLS-1$
			}
			
			if(channelIds != null) {
				List<String> channelsToRemove = new ArrayList<String>();
				// Channels stored on the log but absent from the request are removed, and ones
				// present in both are dropped from the add list. For example, stored {a,b} and
				// requested {b,c} give add [c] and remove [a]. For a new log, every requested
				// channel is added.
				if(testSuiteLog != null) {
					List<ChannelHandle> channels = (List<ChannelHandle>)testSuiteLog.getChannels();
					for(Iterator<ChannelHandle> iterator = channels.iterator(); iterator.hasNext();){
						ChannelHandle channelH = iterator.next();
						String itemId = channelH.getItemId().getUuidValue();
						if(!channelIds.contains(itemId)) {
							channelsToRemove.add(itemId);
						} else {
							channelIds.remove(itemId);
						}
					}
				}
				
				postParams.addChannelItemIds = channelIds.toArray(new String[channelIds.size()]);
				postParams.removeChannelItemIds = channelsToRemove.toArray(new String[channelsToRemove.size()]);
			}
			
			// A single call performs the create or the update, chosen by newExecutionResult. The
			// returned group serves as both the artifact handle and the group for approvals.
			IExecutionResultGroup exeRG = ergRestSvc.postExecutionResultGroup(postParams);
			
			enhanceProcess(iuri, testSuiteLogJaxb, exeRG, exeRG);
			
	    }
        
	    /**
	     * Reads the whole body in 4096-character chunks, then replaces the first "<adaptertask"
	     * opening prefix, keeping its attributes, and the first closing tag with the test suite
	     * log element before delegating to the superclass. A read failure prints the stack trace
	     * and returns null instead of throwing.
	     */
	    protected Object unmarshal(BufferedReader reader) throws JAXBException {
	        try {
	            //first read the  whole content from the input and change <adaptertask> to <qm:testsuitelog>
	            char[] read = new char[4096];
	            StringBuilder sb = new StringBuilder();
	            int reading;
	            while ((reading = reader.read(read)) > -1) {
	                sb.append(read, 0, reading);
	            }
	            int index = sb.indexOf("<adaptertask");
	            if (index > -1) {
	                int end = index + "<adaptertask".length();
	                sb.replace(index, end, "<qm:testsuitelog");
	            }
	            // The closing tag is searched after the opening replacement, so the index already
	            // reflects the changed length of the text.
	            index = sb.indexOf("</adaptertask>");
	            if (index > -1) {
	                int end = index + "</adaptertask>".length();
	                sb.replace(index, end, "</qm:testsuitelog>");
	            }
	            //unmarshal from new buffer
	            StringReader sreader = new StringReader(sb.toString().trim());
	            BufferedReader breader = new BufferedReader(sreader);
	            return super.unmarshal(breader);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    
		/**
		 * Returns the contributor's UUID string, or null when the user name is null or no
		 * contributor has that user id.
		 */
		static private String getContributorUUID(IContributorService userSvc, String username) throws TeamRepositoryException{
			if(username == null) {
				return null;
			}
			IContributorHandle author = userSvc.fetchContributorByUserId(username);
			if(author == null) {
				return null;
			}
			return author.getItemId().getUuidValue();
		}

	/**
	 * The suite execution record is mandatory. Its absence throws
	 * MissingRequiredPropertyException, while a bad href, a project area mismatch, a lookup
	 * failure or an unresolved item all end in InvalidPropertyException with the same message,
	 * because the broad catch also rewraps the inner throw.
	 */
	private static UUID getTSERItemId(IURIHandler<Suiteexecutionrecord> tserGetHandler, IIntegrationServiceURI iuri,
			Testsuitelog testSuiteLogJaxb) throws  TeamRepositoryException{
		UUID tserItemId = null;
		Testsuitelog.Suiteexecutionrecord tser = testSuiteLogJaxb.getSuiteexecutionrecord();
		if (tser != null) {
			String href = tser.getHref();
			try {
				IIntegrationServiceURI tserUri = iuri.resolveHrefWithPath(href, "suiteexecutionrecord");
				iuri.sameProjectArea(tserUri);
				IItemHandle tserH = (IItemHandle) tserGetHandler.getItem(tserUri);
				if (tserH != null) {
					tserItemId = tserH.getItemId();
				} else {
					throw new InvalidPropertyException(Messages.getClientString("Integration_OslcService_23", new Object[]{"suiteexecutionrecord"}));
				}
			} catch (Exception e) {
				throw new InvalidPropertyException(Messages.getClientString("Integration_OslcService_23", new Object[]{"suiteexecutionrecord"}));
			}
		} else {
			throw new MissingRequiredPropertyException(Messages.getClientString("Integration_OslcService_22",new Object[]{"suiteexecutionrecord"}));
		}
		return tserItemId;
	}

	/**
	 * Each task href is resolved to an execution request. A numeric internal id is looked up by
	 * id, and anything else by external id within the project area. Requests that are not found
	 * are logged and left out, so the array may be shorter than the task list.
	 */
	private UUID[] extractNewRequests(IProjectAreaHandle projectAreaH, IIntegrationServiceURI iuri,
			Testsuitelog testSuiteLogJaxb) throws TeamRepositoryException{
		List<UUID> addRequestsSet = new ArrayList<UUID>();
		IExecutionRequest request = null;

		// see if task list has any tasks to be assigned to the log
		getIRIPrefix();
		IAdapterRequestService requestSvc = (IAdapterRequestService) getService(IAdapterRequestService.class);
		for (Testsuitelog.Tasks task : testSuiteLogJaxb.getTasks()) {
			String href = task.getHref();
			// Spaces are encoded as %20 because URI.create rejects a raw space.
			URI uri = URI.create(href.replaceAll(" ", "%20"));
			IIntegrationServiceURI integrationServiceURI = ((IIntegrationService) getService(IIntegrationService.class)).resolveHref(uri);
			if(integrationServiceURI.hasInternalId()) {
				int internalId = Integer.valueOf(integrationServiceURI.getInternalId());
				request = requestSvc.findRequestById(internalId, projectAreaH);
				if (request == null) {
					String message = Messages.getClientString("TestsuiteLogPutHandler_1", new Object[] { task.getHref(),
							testSuiteLogJaxb.getTitle() });
					log.warn(message);
				} else {
					addRequestsSet.add(request.getItemId());
				}
			}else {
				String externalId = integrationServiceURI.getId();
				request = requestSvc.findRequestByExternalId(externalId, projectAreaH);
				if (request == null) {
					String message = Messages.getClientString("TestsuiteLogPutHandler_1", new Object[] { task.getHref(),
							testSuiteLogJaxb.getTitle() });
					log.warn(message);
				} else {
					addRequestsSet.add(request.getItemId());
				}
			}
		}

		return (UUID[]) addRequestsSet.toArray(new UUID[addRequestsSet.size()]);
	}

	/**
	 * Resolves each execution result href within the log's project area to a result item id. An
	 * unresolved or invalid href only logs a warning, so the returned array holds only the results
	 * that were found.
	 */
	private UUID[] extractNewResults(IIntegrationService integrationSvc, IIntegrationServiceURI iuri,
			Testsuitelog testSuiteLogJaxb) throws TeamRepositoryException{
		List<UUID> addResultsSet = new ArrayList<UUID>();
		IURIHandler<Executionresult> executionResultGetHandler = integrationSvc.getHandler("executionresult", "GET");
		for (Testsuitelog.Executionresult result : testSuiteLogJaxb.getExecutionresult()) {
			String href = result.getHref();
			try{
				IIntegrationServiceURI resultUri = iuri.resolveHref(href);
				iuri.sameProjectArea(resultUri);
				IExecutionResult executionResult = (IExecutionResult) executionResultGetHandler.getItem(resultUri);
				if (executionResult != null) {
					addResultsSet.add(executionResult.getItemId());
				} else {
					// the href of the result cannot be resolved
					String message = Messages.getClientString("TestsuiteLogPutHandler_2",
							new Object[] { result.getHref(), testSuiteLogJaxb.getTitle() });
					log.warn(message);
				}
			} catch (IntegrationServiceURIException e) {
				String message = Messages.getClientString("TestsuiteLogPutHandler_2",
						new Object[] { result.getHref(), testSuiteLogJaxb.getTitle() });
				log.warn(message);
			}
		}
		return (UUID[]) addResultsSet.toArray(new UUID[addResultsSet.size()]);
	}
	
	/**
	 * Returns null when there is no suite elements container; otherwise it returns a JSON array
	 * such as "[{...},{...}]", or "[]" when the container is empty, built from the per-element
	 * serializer.
	 */
	private String serialize(IIntegrationService integrationSvc, 
			IIntegrationServiceURI iuri, Testsuitelog testSuiteLogJaxb) throws TeamRepositoryException {
		StringBuilder jsonBuffer = new StringBuilder("[");
		IURIHandler<Testscript> testScriptGetHandler = integrationSvc.getHandler("testscript", "GET");
		IURIHandler<Remotescript> remoteScriptGetHandler = integrationSvc.getHandler("remotescript", "GET");
		// Obtain the execution elements in the execution result
		Suiteelements suiteElements = testSuiteLogJaxb.getSuiteelements();
		if (suiteElements == null) {
			return null;
		}
		
		for (Suiteelements.Suiteelement element : suiteElements.getSuiteelement()) {
				jsonBuffer.append(serialize(iuri, element, testScriptGetHandler, remoteScriptGetHandler));
				jsonBuffer.append(",");
		}
		// drop the trailing separator, but keep the opening bracket of an empty list
		if (jsonBuffer.charAt(jsonBuffer.length() - 1) == ',') {
			jsonBuffer.deleteCharAt(jsonBuffer.length() - 1);
		}
		jsonBuffer.append("]");
		return jsonBuffer.toString();
	}
	
	/**
	 * Builds one JSON object per element. The index is written first without a leading comma and
	 * each later key is prefixed with one, so index 0 and adapter 5 give
	 * {"index":0,"adapterId":5,...}. A test script takes precedence over a remote script, and both
	 * are written under testScriptId as a UUID.
	 */
	private String serialize(IIntegrationServiceURI iuri, Suiteelements.Suiteelement element, 
			IURIHandler<Testscript> testScriptGetHandler, IURIHandler<Remotescript> remoteScriptGetHandler)
		throws TeamRepositoryException {
		StringBuilder jsonBuffer = new StringBuilder("{");
		
		if (element.getIndex() != null) {
			jsonBuffer.append('"').append("index")
					.append('"').append(":")
					.append(element.getIndex());
		}
		
		if (element.getAdapterid() != null) {
			jsonBuffer.append(",");
			jsonBuffer.append('"').append("adapterId")
					.append('"').append(":")
					.append(element.getAdapterid());
		}
		
		if (element.getExecutionworkitem() != null) {
			Suiteelements.Suiteelement.Executionworkitem item = element.getExecutionworkitem();
			jsonBuffer.append(",");
			// No internal id is passed here, so the work item key is chosen entirely from the
			// shape of the href.
			jsonBuffer.append(serialize("executionworkitem", "workItemid", null, 
					"workItemExternalId", item.getHref(), getIRIPrefix()));
		}
		if (element.getTestscript() != null) {
			Suiteelements.Suiteelement.Testscript script = element.getTestscript();
			IIntegrationServiceURI scriptUri = iuri.resolveHref(script.getHref());
			IItemHandle vManualScriptH = (IItemHandle) testScriptGetHandler.getItem(scriptUri);
			jsonBuffer.append(",");
			jsonBuffer.append(serialize(null, "testScriptId", 
					vManualScriptH.getItemId().getUuidValue(), null, null, getIRIPrefix()));	
		} else if (element.getRemotescript() != null) {
			Suiteelements.Suiteelement.Remotescript remoteScript = element.getRemotescript();
			IIntegrationServiceURI remoteScriptUri = iuri.resolveHref(remoteScript.getHref());
			IItemHandle vRemoteScriptH = (IItemHandle) remoteScriptGetHandler.getItem(remoteScriptUri);
			jsonBuffer.append(",");
			jsonBuffer.append(serialize(null, "testScriptId", vRemoteScriptH.getItemId().getUuidValue(), 
					null, null, getIRIPrefix()));
		}
		jsonBuffer.append("}");
		return jsonBuffer.toString();
	}
	

	/*
	 * "<internalIdName>":"<internalId>" or
	 * "<externalIdName>":"<id after /resourceType/>"
	 */
	private static String serialize(String resourceType, String internalIdName,
			String internalId, String externalIdName, String href, String iriPrefix) {
		// Returns one quoted key/value pair. A non-null internal id is used directly. Otherwise,
		// an href containing the IRI prefix yields the internal key with the text after the last
		// colon, so "...:12" gives "workItemid":"12". Any other href yields the external key with
		// the text after "/executionworkitem/", so ".../executionworkitem/ABC" gives
		// "workItemExternalId":"ABC".
		StringBuilder returnVal = new StringBuilder();
		String key;
		String value;
		if (internalId != null) {
			key = internalIdName;
			value = internalId;
		} else {
			String searchString = "/" + resourceType + "/";
			if (href.contains(iriPrefix)) {
				key = internalIdName;
				value = href.substring(href.lastIndexOf(':') + 1);
			} else {
				key = externalIdName;
				value = href.substring(href.indexOf(searchString) + searchString.length());
			}
		}
		returnVal.append('"').append(key).append('"').append(':').append('"').append(value).append('"');
		return returnVal.toString();
	}

	private void enhanceProcess(IIntegrationServiceURI iuri, Testsuitelog jaxbTestsuitelog, IItemHandle m_artifactHandle, IExecutionResultGroup exeResultGrp) throws TeamRepositoryException{

        Approvals jaxbApprovals = jaxbTestsuitelog.getApprovals();
        // Approvals fall back to the default owner when the group has no owner, so each approval
        // gets a contributor.
        IContributorHandle defaultContributor = exeResultGrp.getOwner() == null ? getDefaultOwner() : exeResultGrp.getOwner();

        createArtifactApprovals(m_artifactHandle, jaxbApprovals, defaultContributor, iuri);
	}

    /**
     * Returns a fixed item type name that, together with the package URI below, names the
     * execution result group type.
     */
    protected String getApprovalArtifactItemTypeName()
    {
        return "ExecutionResultGroup";
    }
    
    protected String getApprovalArtifactPackageUri()
    {
    	return "com.ibm.rqm.execution";
    }
    
    /**
     * Only a StaleDataException, raised when another writer changed the item concurrently, causes
     * a retry; any other repository exception fails the request.
     */
    public boolean shouldRetryOnException(TeamRepositoryException e) {
        if (e instanceof StaleDataException) {
            return true;
        }

        // don't retry
        return false;
    }
    
    /**
     * Reports the execution result group item type, the same type the post writes.
     */
    public IItemType getItemType() {
        return IExecutionResultGroup.ITEM_TYPE;
    }
}
