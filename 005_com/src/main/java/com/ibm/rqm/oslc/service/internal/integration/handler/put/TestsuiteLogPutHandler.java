/*
 * Handles a PUT of a test suite log: it creates a new execution result group or updates an
 * existing one. The reader-based unmarshal rewrites adaptertask tags so the body parses as a
 * Testsuitelog. The JAXB-based unmarshal then looks up any existing group by internal or external
 * id and fills a post-parameter object from the JAXB fields. Linked resources (suite execution
 * record, build record, test cell, team area, channels, results, requests) are resolved through
 * other GET handlers before the parameters are posted and approvals are created. The serialize
 * overloads turn the suite elements into the JSON array string that goes into the post.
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
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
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
 *
 * PUT Handler for a Test Suite Log
 *
 */
public class TestsuiteLogPutHandler  
extends AbstractProcessEnablePostHandler<Testsuitelog> 
implements ExecutionConstants, IRetryableURIHandler<Testsuitelog> {
	

	
	/**
	 * Builds the lookup parameters first, so the result decides whether this is an update (status
	 * 200, existing id and state id) or a create (status 201). The 400 set for an unknown state
	 * overrides either status and stops before anything is posted. A missing or unresolvable suite
	 * execution record throws from getTSERItemId, so that link is effectively required.
	 */
	@Override
	protected void unmarshal(Testsuitelog jaxb, IIntegrationServiceURI iuri, UUID stateId, HttpServletResponse res) throws TeamRepositoryException {
		
		IExecutionResultGroupRestService.ParamsGetExecResultGroup getParams = new IExecutionResultGroupRestService.ParamsGetExecResultGroup();
		IExecutionResultGroupRestService.ParamsPostExecResultGroup postParams = new IExecutionResultGroupRestService.ParamsPostExecResultGroup();
				
		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IIntegrationService integrationSvc = (IIntegrationService) getService(IIntegrationService.class);
		IExecutionResultGroupRestService ergRestSvc = (IExecutionResultGroupRestService) getService(IExecutionResultGroupRestService.class);
		
		IContributorService userSvc = (IContributorService) getService(IContributorService.class);
		ICustomAttributeRestService custAttrSvc = (ICustomAttributeRestService) getService(ICustomAttributeRestService.class);
		
		IProjectArea projectArea = iuri.getProjectArea();		
		IURIHandler<Suiteexecutionrecord> tserGetHandler = 
				integrationSvc.getHandler("suiteexecutionrecord", "GET");
		IURIHandler<Buildrecord> buildRecordGetHandler = 
				integrationSvc.getHandler("buildrecord", "GET");
		
		// An id that begins with the IRI prefix plus URI prefix carries a numeric internal id
		// after one separator character. For example, with prefix P and id P:42, substring(length
		// + 1) gives 42; a non-numeric tail makes Integer.valueOf throw NumberFormatException.
		String prefix = super.getIRIPrefix() + super.getURIPrefix(); 
		if (iuri.getId().startsWith(prefix)) {
			getParams.id = Integer.valueOf(iuri.getId().substring(prefix.length() + 1));
		} else {
			// Any other id is kept whole as an external id. Only this branch sets
			// getParams.externalId, which is later copied into postParams, so an update addressed
			// by internal id posts a null externalId.
			getParams.externalId = iuri.getId();
		}
		getParams.projectArea = projectArea.getItemId().getUuidValue();
		
		IExecutionResultGroup[] testSuiteLogs = ergRestSvc.getExecutionResultGroup(getParams);
		
		IExecutionResultGroup testSuiteLog = null;
		
		postParams.updateSuitePointAndVerdict = false;
		
		// Only the first match is used when the lookup returns several groups.
		if (testSuiteLogs != null && testSuiteLogs.length >= 1 ) {
			
			testSuiteLog = testSuiteLogs[0];
			
			postParams.id = testSuiteLog.getId();
			postParams.newExecutionResult = false;
			
			// A caller-supplied state id is passed through as is; otherwise the state id is taken
			// from the stored group through CommonUtils.
			if (stateId != null) {
				postParams.stateId = stateId;
			} else {
				postParams.stateId = CommonUtils.resolveStateId(testSuiteLog, rSvc);
			}						
			res.setStatus(HttpServletResponse.SC_OK);
			
		} else  {
			postParams.newExecutionResult = true;
			res.setStatus(HttpServletResponse.SC_CREATED);
		}
		
		// Returns null when the log has no suiteelements block, otherwise a JSON array such as
		// [{...},{...}]. It runs before state validation, so script links it cannot resolve raise
		// errors even for requests that would get a 400.
		String elementJsonString = serialize(integrationSvc, iuri, jaxb);
		
		postParams.externalId = getParams.externalId;
		postParams.name = jaxb.getTitle();
			
		// A state element whose content is null sets postParams.state to null and skips the
		// lookup. A state id that is not found in the project area ends the request with 400 and
		// posts nothing.
		if (jaxb.getState() != null) {		
			postParams.state = jaxb.getState().getContent();			
			IExecutionResultStateService resultStateSvc = (IExecutionResultStateService) getService(IExecutionResultStateService.class);
			IExecutionResultState resultState = null;			
			if (postParams.state != null) {
				resultState = resultStateSvc.findStateById(postParams.state, projectArea);
				if (resultState == null) {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
			}			
		}
	
		// Creator and owner are looked up by user id; an unknown user id leaves the parameter null
		// rather than failing.
		Creator creator = jaxb.getCreator();
		
		if (creator != null) 	
			postParams.creatorId = getContributorUUID(userSvc, creator.getContent());
		
		Owner owner = jaxb.getOwner();
		if (owner != null) 	
			postParams.ownerId = getContributorUUID(userSvc, owner.getContent());
		
		postParams.suiteElementsJsonString = elementJsonString;
		
		// New result and request links are only gathered when RestUtils accepts the serialized
		// suite elements as a set parameter.
		if (RestUtils.isParameterSet(elementJsonString)) {
			postParams.addResultItemIds = extractNewResults(integrationSvc, iuri, jaxb);
			postParams.addExecutionRequests = extractNewRequests(projectArea, iuri, jaxb);
		}
		
		
		postParams.testSuiteItemId = getTSERItemId(tserGetHandler, iuri, jaxb);	
		
		// Weight and every points counter are copied only when they are present and strictly
		// positive. A value of 0 or below, such as pointsFailed 0, leaves that parameter at its
		// default.
		Integer weight = jaxb.getWeight();
		if (weight != null) {					
			if (weight > 0)
				postParams.weight = weight;
		}
		
		Integer pointsAttempted = jaxb.getPointsattempted();
		if (pointsAttempted != null) {
			if (pointsAttempted > 0)
				postParams.pointsAttempted = pointsAttempted;	
		}
		
		Integer pointsPassed = jaxb.getPointspassed();
		if (pointsPassed != null) {
			if (pointsPassed > 0)
				postParams.pointsPassed = pointsPassed;	
		}
		
		Integer pointsFailed = jaxb.getPointsfailed();
		if (pointsFailed != null) {
			if (pointsFailed > 0)
				postParams.pointsFailed = pointsFailed;	
		}
		
		Integer pointsBlocked = jaxb.getPointsblocked();
		if (pointsBlocked != null) {
			if (pointsBlocked > 0)
				postParams.pointsBlocked = pointsBlocked;	
		}
		
		Integer pointsInconclusive = jaxb.getPointsinconclusive();
		if (pointsInconclusive != null) {
			if (pointsInconclusive > 0)
				postParams.pointsInconclusive = pointsInconclusive;	
		}
		
		Integer pointsPermfailed = jaxb.getPointspermfailed();
		if (pointsPermfailed != null) {
			if (pointsPermfailed > 0)
				postParams.pointsPermFailed = pointsPermfailed;	
		}
		
		Integer pointsDeferred = jaxb.getPointsdeferred();
		if (pointsDeferred != null) {
			if (pointsDeferred > 0)
				postParams.pointsDeferred = pointsDeferred;	
		}
		
		// If the XML form of the calendar is all digits, it is taken as epoch milliseconds, so
		// 12345 becomes 12345L. Any other form goes through Util.parseDate and is converted to
		// milliseconds with getTime.
		XMLGregorianCalendar startTime = jaxb.getStarttime();
		if (startTime != null) {
			String xmlStartDate = startTime.toXMLFormat();
			// This check will cover the case when passed in time is in milliseconds format
			if (xmlStartDate.matches("\\d+")){
				postParams.startTime = Long.valueOf(xmlStartDate).longValue();
			} else {
				postParams.startTime = Util.parseDate(xmlStartDate).getTime();
			}
		}
		
		XMLGregorianCalendar endTime = jaxb.getEndtime();
		if (endTime != null) {
			String xmlEndDate = endTime.toXMLFormat();
			// This check will cover the case when passed in time is in milliseconds format
			if (xmlEndDate.matches("\\d+")){
				postParams.endTime = Long.valueOf(xmlEndDate).longValue();
			} else {
				postParams.endTime = Util.parseDate(xmlEndDate).getTime();
			}
		}
		
		// The flags are Boolean wrappers; a null flag leaves the post parameter at its default
		// instead of forcing false.
		if (jaxb.isSequentialExecution() != null) {
			postParams.isSerialExecution = jaxb.isSequentialExecution();
		}
		
		if (jaxb.isPassVariables() != null) {
			postParams.isPassVariables = jaxb.isPassVariables();
		}
		
		Boolean haltOnError = jaxb.isHaltOnFailure();
		if (haltOnError != null) {
			postParams.isHaltOnFailure = haltOnError.booleanValue();
		}		
		
		postParams.variableJson = JaxbUtils.toVariablesJson(jaxb.getVariables());



		//build record
		Testsuitelog.Buildrecord jaxbBuildRec = jaxb.getBuildrecord();
		// The build record link is optional. An unknown target or an invalid href is only logged,
		// and the post goes ahead without a build record id.
		try {
			if (jaxbBuildRec != null && buildRecordGetHandler != null) {
	
				IIntegrationServiceURI linkURI = iuri.resolveHref(jaxbBuildRec.getHref());  
				IItemHandle bldRecH = buildRecordGetHandler.getItem(linkURI);	
				if (bldRecH != null) {
					postParams.buildRecordItemId = bldRecH.getItemId();
				} else {
					log.warn("no target build record found for link "+ linkURI.getPath()+ " from execution result " + jaxb.getTitle());
				}
			}
		} catch (IntegrationServiceURIException e) {
			log.warn("Invalid BuildRecord link " + jaxbBuildRec.getHref(), e);
		}
		
		// Any exception while converting custom attributes is logged with the log title, and
		// customAttributesJson stays unset.
		try {
			postParams.customAttributesJson = JaxbUtils.getCustomAttributeJSON(
					custAttrSvc, projectArea, ItemScope.TESTSUITE_RESULT_LITERAL,
					jaxb.getCustomAttributes());
		} catch (Exception e) {
			String message = com.ibm.rqm.oslc.Messages.getClientString("TestsuiteLogPutHandler_0",   //$NON-NLS-1$
					new Object[]{postParams.name});  
			log.warn(message, e);
		}	
		

		// Adapter that lets CategoryUtils read the term and value of each Testsuitelog.Category
		// without depending on the JAXB type.
		CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() {
			@Override
			public String getValue(Object category) {
				return ((Testsuitelog.Category)category).getValue();
			}
			@Override
			public String getTerm(Object category) {
				return ((Testsuitelog.Category)category).getTerm();
			}
		};
		
		postParams.categories = CategoryUtils.processCategories(
				jaxb.getCategory().toArray(new Object[jaxb.getCategory().size()]), 
				jaxbCategoryHandler, iuri.getProjectArea(), IExecutionResultGroup.ITEM_TYPE,
				jaxb.getTitle(), log, 
				(ICategoryRestService) getService(ICategoryRestService.class),
				(ICategoryTypeRestService) getService(ICategoryTypeRestService.class),
				(ICategoryValueSetRestService) getService(ICategoryValueSetRestService.class),
				(IRepositoryItemService) getService(IRepositoryItemService.class),
				(ITransactionService) getService(ITransactionService.class));

		// The test cell href is resolved and checked against this project area. When no GET
		// handler exists or no item is found, it is only logged at debug level; resolution
		// exceptions here are not caught and propagate to the caller.
		if (jaxb.getTestcell() != null) {
			IIntegrationServiceURI testCellUri = iuri.resolveHref(jaxb.getTestcell().getHref());
			iuri.sameProjectArea(testCellUri);
			
			
			
			IURIHandler<?> testCellGetHandler = integrationSvc.getHandler("testcell", "GET");
			if (testCellGetHandler != null) {
				IItemHandle testCell = testCellGetHandler.getItem(testCellUri);
				if (testCell != null) {
					postParams.testCellItemId = testCell.getItemId();
				} else {
					log.debug("Failed to resolve link to Testcell from Testsuite log " + jaxb.getTitle());
				}		
			} else {
				log.debug("Failed to get Testcell GET handler, to resolve link from TestSuite log" + jaxb.getTitle());
			}
		}
		
		postParams.projectArea = getParams.projectArea;	
		// An explicit team area link takes precedence, and an unmatched link is only logged.
		// Without a link, an update keeps the stored process area when it is a team area.
		// Otherwise teamArea stays unset.
		if(jaxb.getTeamArea() != null){
			String href = jaxb.getTeamArea().getUrl();
			ITeamAreaHandle teamAreaHandle = getTeamArea(href, iuri.getProjectAreaHandle(), rSvc);			
			if(teamAreaHandle != null){
				postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();					
			}else{
				//no team area associated
				log.warn( "no teamarea found for link "+ href + " from test suite log " + postParams.name);
			}	
		} else if(testSuiteLog != null && testSuiteLog.getProcessArea().getItemType()==ITeamArea.ITEM_TYPE){
			postParams.teamArea = testSuiteLog.getProcessArea().getItemId().getUuidValue();
		}
		
		// Each requested channel is resolved on its own. A bad href or a cross-project link is
		// logged and skipped, so the remaining channels are still collected.
		List<String> channelIds = new ArrayList<String>();
		IURIHandler<?> channelGetHandler = integrationSvc.getHandler("channel", "GET");
		
		try {
			if(jaxb.getChannel() != null){
				List<Testsuitelog.Channel> channels = jaxb.getChannel();
				
				for (Testsuitelog.Channel channel : channels) {
					try{
						IIntegrationServiceURI channelUri = iuri.resolveHref(channel.getHref());
						iuri.sameProjectArea(channelUri);
						ChannelHandle channelH = (ChannelHandle)channelGetHandler.getItem(channelUri);
						if (channelH != null){
								channelIds.add(channelH.getItemId().getUuidValue());
							}
						}catch (IntegrationServiceURIException e) {
							log.warn("cannot create reference to channel " + channel.getHref()
									+ " from test suite log", e);
						}	
					}
				}
		}catch (IntegrationServiceURIException e) {
				log.warn("Invalid channel link id" + e);
		}
			
		// Reconciles the requested channels with those already on the stored group. Stored
		// channels that were not requested go to the remove list, and ones present on both sides
		// are dropped from the add list. For example, stored {A,B} and requested {B,C} give add
		// {C} and remove {A}. On create, every requested channel is added and none is removed.
		if(channelIds != null){
			List<String> channelsToRemove = new ArrayList<String>();
			if(testSuiteLog != null){
				List<ChannelHandle> channels = testSuiteLog.getChannels();
				Iterator<ChannelHandle> it = channels.iterator();
				while(it.hasNext()){
					ChannelHandle channelH = it.next();
					String itemId = channelH.getItemId().getUuidValue();
					if (!channelIds.contains(itemId)){
						channelsToRemove.add(itemId);
					}else{  
						// channel already exists, so removed it from the add list
						channelIds.remove(itemId);
					}
				}
			}
			postParams.addChannelItemIds = channelIds.toArray(new String[channelIds.size()]);
			postParams.removeChannelItemIds = channelsToRemove.toArray(new String[channelsToRemove.size()]);
		}
		// The posted group is used both as the artifact handle and as the group whose owner
		// supplies the default approval contributor.
		IExecutionResultGroup exeRG = ergRestSvc.postExecutionResultGroup(postParams);
		enhanceProcess(iuri, jaxb, exeRG, exeRG);
	}
	
	/**
	 * Replace adaptertask tags so that it can be unmarshalled
	 */
	@Override
	protected Object unmarshal(BufferedReader reader) throws JAXBException {
		// Reads the whole body into memory in 4096-character chunks, then rewrites only the first
		// opening and the first closing adaptertask tag. Only the tag name is replaced, so
		// attributes are kept: <adaptertask id="1"> becomes <qm:testsuitelog id="1">. The trimmed
		// text is handed to the superclass parser; an IOException is printed and yields null.
		try 
		{
			//  Read all input into memory
			final int kBUFLEN = 4096;
			char[] read = new char[kBUFLEN];
			StringBuilder sb = new StringBuilder();
			int reading;
			while( (reading=reader.read(read)) > -1) {
				sb.append(read, 0, reading);
			}

			//  Replace the adaptertask tags with testsuitelog tags
			int index = sb.indexOf("<adaptertask");
			if (index > -1) {
				final int end = index + "<adaptertask".length();
				sb.replace(index, end, "<qm:testsuitelog");
			}
			index = sb.indexOf("</adaptertask>");
			if (index > -1) {
				final int end = index + "</adaptertask>".length();
				sb.replace(index, end, "</qm:testsuitelog>");
			}

			//  Now push it back onto a new reader
			StringReader sreader = new StringReader(sb.toString().trim());
			BufferedReader breader = new BufferedReader(sreader);
			return super.unmarshal(breader);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
				
		return null;
	}

	/**
	 * Returns null both for a null user id and for a user id that no contributor matches, so
	 * callers cannot tell the two apart.
	 */
	private static String getContributorUUID(IContributorService userSvc, String username) throws TeamRepositoryException {		
		if (username == null)
			return null;	
		IContributorHandle author = userSvc.fetchContributorByUserId(username);
		if (author == null)
			return null;
		return author.getItemId().getUuidValue();
	}
	

	/**
	 * Gets the item ID of the Test suite Execution record
	 * 
	 * @param tserGetHandler
	 * @param iuri
	 * @param testSuiteLogJaxb
	 * @return
	 * @throws TeamRepositoryException
	 */
	private static UUID getTSERItemId(
			IURIHandler<Suiteexecutionrecord> tserGetHandler,
			IIntegrationServiceURI iuri,  Testsuitelog testSuiteLogJaxb) throws TeamRepositoryException {
		
		// A missing suiteexecutionrecord element raises MissingRequiredPropertyException. Any
		// failure while resolving it, including an href that leads to no item, surfaces as
		// InvalidPropertyException, because the catch also rewraps the exception thrown inside the
		// try.
		UUID tserItemId = null;
		
		Testsuitelog.Suiteexecutionrecord tser = testSuiteLogJaxb.getSuiteexecutionrecord();
		if (tser != null) {
			String href = tser.getHref();
			try{
				IIntegrationServiceURI tserUri = iuri.resolveHrefWithPath(href, "suiteexecutionrecord");
				iuri.sameProjectArea(tserUri);
				IItemHandle tserH = tserGetHandler.getItem(tserUri);
				if (tserH != null) {
					tserItemId = tserH.getItemId();
				}
				else { 
					throw new InvalidPropertyException(Messages.getClientString("Integration_OslcService_23", new Object[]{"suiteexecutionrecord"}));
				}
			}catch (Exception e) {
					throw new InvalidPropertyException(Messages.getClientString("Integration_OslcService_23", new Object[]{"suiteexecutionrecord"}));
			}
			
		} else {
			throw new MissingRequiredPropertyException(Messages.getClientString("Integration_OslcService_22",  //$NON-NLS-1$
			new Object[]{"suiteexecutionrecord"}));
		}
	
		return tserItemId;
	}



	/**
	 * Gets the list of requests for the Test Suite Log
	 * @param projectAreaH 
	 * @param iuri 
	 * 
	 * @param testSuiteLogJaxb
	 * @return
	 * @throws TeamRepositoryException 
	 */
	private UUID[] extractNewRequests(IProjectAreaHandle projectAreaH, IIntegrationServiceURI iuri, Testsuitelog testSuiteLogJaxb) throws TeamRepositoryException {
		
		// Each task href has its spaces encoded as %20 before URI.create, so a b becomes a%20b. A
		// link carrying an internal id is looked up by its numeric id, and any other by its
		// external id. Requests that are not found are logged and skipped, and list order and any
		// repeats follow the task list.
		List<UUID> addRequestsSet = new ArrayList<UUID>();
		
		getIRIPrefix();
		IAdapterRequestService requestSvc = (IAdapterRequestService) getService(IAdapterRequestService.class);
		List<Testsuitelog.Tasks> tasksList = testSuiteLogJaxb.getTasks();
		for (Testsuitelog.Tasks task : tasksList) {
			String href = task.getHref();

			URI uri = URI.create(href.replaceAll(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$

			IIntegrationService integrationSvc = (IIntegrationService) getService(IIntegrationService.class);
			IIntegrationServiceURI integrationServiceURI = integrationSvc.resolveHref(uri);
			// Lookup  request...
			if (integrationServiceURI.hasInternalId()) {
				int internalId = Integer.valueOf(integrationServiceURI.getInternalId());
				IExecutionRequest request = requestSvc.findRequestById(internalId, projectAreaH);
				if (request == null) {
					String message = com.ibm.rqm.oslc.Messages.getClientString("TestsuiteLogPutHandler_1",     //$NON-NLS-1$
							new Object[]{task.getHref(), testSuiteLogJaxb.getTitle()});
					log.warn(message);
				} else {				
					addRequestsSet.add(request.getItemId());
				}
			} else {
				String externalId = integrationServiceURI.getId();
				IExecutionRequest request = requestSvc.findRequestByExternalId(externalId, projectAreaH);
				if (request == null) {
					String message = com.ibm.rqm.oslc.Messages.getClientString("TestsuiteLogPutHandler_1",     //$NON-NLS-1$
							new Object[]{task.getHref(), testSuiteLogJaxb.getTitle()});
					log.warn(message);
				} else {
					addRequestsSet.add(request.getItemId());
				}
			}
		}
		
		return addRequestsSet.toArray(new UUID[addRequestsSet.size()]);
	}


	/**
	 * Handle any new test results 
	 * 
	 * @param integrationSvc
	 * @param iuri
	 * @param testSuiteLogJaxb
	 * @return
	 * @throws TeamRepositoryException
	 */
	private UUID[] extractNewResults(IIntegrationService integrationSvc,
			IIntegrationServiceURI iuri,
			Testsuitelog testSuiteLogJaxb) throws TeamRepositoryException {
		
		// Each result href is resolved and checked against this project area before the execution
		// result GET handler is asked for the item. Unknown or invalid links are logged with the
		// log title and skipped, so the returned array holds only resolved ids in document order.
		List<UUID> addResultsSet = new ArrayList<UUID>();
		IURIHandler<Executionresult> executionResultGetHandler = 
				integrationSvc.getHandler("executionresult", "GET");  //$NON-NLS-1$//$NON-NLS-2$
		
		List<Testsuitelog.Executionresult> resultsList = testSuiteLogJaxb.getExecutionresult();
		for (Testsuitelog.Executionresult result : resultsList) {
			String href = result.getHref();
			try {
				IIntegrationServiceURI resultUri = iuri.resolveHref(href);
				iuri.sameProjectArea(resultUri);
				IExecutionResult executionResult = (IExecutionResult)executionResultGetHandler.getItem(resultUri);
				if (executionResult == null) {
					String message = com.ibm.rqm.oslc.Messages.getClientString("TestsuiteLogPutHandler_2",     //$NON-NLS-1$
							new Object[]{result.getHref(), testSuiteLogJaxb.getTitle()});
					log.warn(message);
				} else {
					addResultsSet.add(executionResult.getItemId());
				}
			} catch (IntegrationServiceURIException e) {
				String message = com.ibm.rqm.oslc.Messages.getClientString("TestsuiteLogPutHandler_2",     //$NON-NLS-1$
						new Object[]{result.getHref(), testSuiteLogJaxb.getTitle()});
				log.warn(message);
			}
		}
		
		return addResultsSet.toArray(new UUID[addResultsSet.size()]);
	}
	
	/**
	 * Serialize the data
	 * 
	 * @param integrationSvc
	 * @param iuri
	 * @param testSuiteLogJaxb
	 * @return
	 * @throws TeamRepositoryException 
	 */
	private String serialize(IIntegrationService integrationSvc,
			IIntegrationServiceURI iuri,
			Testsuitelog testSuiteLogJaxb) throws TeamRepositoryException {
			
		// Each element object is followed by a comma, so two elements build [{a},{b}, and the
		// trimmed form [{a},{b}]. With an empty element list the buffer is just [ and becomes [].
		StringBuilder jsonBuffer = new StringBuilder("[");
			
		IURIHandler<Testscript> testScriptGetHandler = 
				integrationSvc.getHandler("testscript", "GET");
		IURIHandler<Remotescript> remoteScriptGetHandler = 
				integrationSvc.getHandler("remotescript", "GET");
		
		Suiteelements suiteElements = testSuiteLogJaxb.getSuiteelements(); 
		if (suiteElements != null) {
			for (Suiteelements.Suiteelement element : suiteElements.getSuiteelement()) {
				jsonBuffer.append(serialize(iuri, element, testScriptGetHandler, remoteScriptGetHandler));
				jsonBuffer.append(",");
			}
			// drop the trailing comma, but keep the opening bracket of an empty list
			if (jsonBuffer.charAt(jsonBuffer.length() - 1) == ',') {
				jsonBuffer.deleteCharAt(jsonBuffer.length() - 1);
			}
			jsonBuffer.append("]");
		} else {
			return null;
		}
		return jsonBuffer.toString();
	}
	
	
	/**
	 * @param iuri
	 * @param element
	 * @param testScriptGetHandler
	 * @param remoteScriptGetHandler
	 * @return
	 * @throws TeamRepositoryException 
	 */
	private String serialize(IIntegrationServiceURI iuri, Suiteelements.Suiteelement element,
			IURIHandler<Testscript> testScriptGetHandler, 
			IURIHandler<Remotescript> remoteScriptGetHandler) throws TeamRepositoryException {
	
		// index and adapterId are written as unquoted raw values, while later keys come from the
		// helper below and are quoted. For example, index 1 and adapterId 5 give
		// {"index":1,"adapterId":5}.
		StringBuilder jsonBuffer = new StringBuilder("{");
	
		if (element.getIndex() != null) {
			jsonBuffer.append('"').append("index").append('"').append(":").append(element.getIndex());
		}
		
		if (element.getAdapterid() != null) {
			jsonBuffer.append(",");
			jsonBuffer.append('"').append("adapterId").append('"').append(":").append(element.getAdapterid());
		}
		
		if (element.getExecutionworkitem() != null) {
			Suiteelements.Suiteelement.Executionworkitem item = element.getExecutionworkitem();
			jsonBuffer.append(",");
			// No internal id is passed here, so the helper works out from the work item href
			// whether it is an internal or external reference.
			jsonBuffer.append(serialize("executionworkitem", "workItemid", null, "workItemExternalId", item.getHref(), getIRIPrefix()));
		}
		
		// A test script link wins over a remote script link. Either way, the resolved item UUID is
		// written under the same testScriptId key.
		if (element.getTestscript() != null) {
			Suiteelements.Suiteelement.Testscript script = element.getTestscript();
			IIntegrationServiceURI scriptUri;
			scriptUri = iuri.resolveHref(script.getHref());
			IItemHandle vManualScriptH = testScriptGetHandler.getItem(scriptUri);
			jsonBuffer.append(",");
			jsonBuffer.append(serialize(null, "testScriptId", vManualScriptH.getItemId().getUuidValue(), null, null, getIRIPrefix()));
		} else if (element.getRemotescript() != null) {
			Suiteelements.Suiteelement.Remotescript remoteScript = element.getRemotescript();
			IIntegrationServiceURI remoteScriptUri;
			remoteScriptUri = iuri.resolveHref(remoteScript.getHref());
			IItemHandle vRemoteScriptH = remoteScriptGetHandler.getItem(remoteScriptUri);
			jsonBuffer.append(",");
			jsonBuffer.append(serialize(null, "testScriptId", vRemoteScriptH.getItemId().getUuidValue(), null, null, getIRIPrefix()));
		}

		jsonBuffer.append("}");
		
		return jsonBuffer.toString();
	}

	/**
	 * Produces one quoted "key":"value" pair. A given internalId is used directly. Otherwise an
	 * href that contains the IRI prefix yields its text after the last colon under internalIdName,
	 * and any other href yields its text after /resourceType/ under externalIdName. For example,
	 * .../executionworkitem/abc without the prefix gives "workItemExternalId":"abc".
	 */
	private static String serialize(String resourceType, 
			String internalIdName, 
			String internalId, 
			String externalIdName,
			String href,
			String iriPrefix
	) {
		StringBuilder returnVal = new StringBuilder();
		String key;
		String value;
		
		if (internalId != null) {
			key = internalIdName;
			value = internalId;
		} else {
			String searchString = new StringBuilder("/").append(resourceType).append("/").toString();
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

	/**
	 * Approvals from the request are attached to the posted group. The default contributor is the
	 * group's owner, or getDefaultOwner() when the group has none.
	 */
	private void enhanceProcess(IIntegrationServiceURI iuri, Testsuitelog jaxbTestsuitelog, IItemHandle artifactHandle, IExecutionResultGroup exeResultGrp)  
	throws TeamRepositoryException {
		
		Approvals jaxbApprovals = jaxbTestsuitelog.getApprovals();
		IContributorHandle defaultContributor = (exeResultGrp.getOwner() == null) ? getDefaultOwner() : exeResultGrp.getOwner();
		createArtifactApprovals(artifactHandle, jaxbApprovals, defaultContributor, iuri);
	}
	
	/**
	 * Item type name used for the approval artifacts created in enhanceProcess.
	 */
	protected String getApprovalArtifactItemTypeName()
	{
		return "ExecutionResultGroup";
	}
	
	/**
	 * Package URI that goes with the approval artifact item type name.
	 */
	protected String getApprovalArtifactPackageUri()
	{
		return "com.ibm.rqm.execution";
	}
	
	/**
	 * Only StaleDataException is reported as retryable; every other repository exception is not
	 * retried.
	 */
	public boolean shouldRetryOnException(TeamRepositoryException e) {
		if (e instanceof StaleDataException)
			return true;
		return false;
	}
	
	/**
	 * Item type of the artifact this handler writes, the execution result group.
	 */
	public IItemType getItemType()
	{
		return IExecutionResultGroup.ITEM_TYPE;
	}
}
