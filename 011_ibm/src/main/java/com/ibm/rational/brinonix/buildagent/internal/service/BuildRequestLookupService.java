package com.ibm.rational.brinonix.buildagent.internal.service;

import com.ibm.rational.brinonix.buildagent.common.IBuildAgentConnectService;
import com.ibm.rational.brinonix.buildagent.common.model.IAgentTestResult;
import com.ibm.rational.brinonix.buildagent.internal.common.helper.BuildConfigurationHelper;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildRequestQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.build.internal.service.PasswordHelper;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.foundation.common.internal.model.AsyncParam;
import com.ibm.team.foundation.common.internal.model.InternalFactory;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Matches pending Build Agent build requests to free, responsive build engines and starts them.
 * Engine connection tests are cached for the length of one lookup pass, or for up to half an
 * engine's monitoring threshold.
 */
public class BuildRequestLookupService extends AbstractService implements IBuildRequestLookupService
{
	// constants
	private static final String COMPONENT_ID = "com.ibm.rational.brinonix.buildagent";

	// fields
	private HashMap<String, ConnectionTestDetails> fResponsiveEngines = new HashMap<String, ConnectionTestDetails>();

	/**
	 * Lookup existing build requests for the agent and if one exists, run the build
	 * 
	 * @return true if an engine was assigned work, false otherwise
	 */
	public synchronized boolean lookupBuildRequestAndRun()
	{
		if (getLog().isDebugEnabled()){getLog().debug("lookupBuildRequestAndRun enter");} //$NON-NLS-1$
		boolean anyProcessed = false;
		try {
			// get all the build engine handles
			List<IBuildEngineHandle> allBuildEngineHandles = getBuildAgentBuildEngineHandles();
			// reset the cache, removing engines from cache if they are not in the list of current engines
			// or if their cached result is inline, stale or failed
			reset(allBuildEngineHandles);
			// for engines which we have not contacted recently, update the last contact time 
			// so they won't die unless and until they stop responding 
			updateEngineLastContactTimes(allBuildEngineHandles);
			// get all pending usable build requests (unstarted and processable)
			List<IBuildRequestHandle> requestHandles = getPendingBuildAgentRequests();
			// while there are pending build requests
			while (!requestHandles.isEmpty()) {
				// Requests are taken from the front. Broadcast requests are appended at the end
				// and handled later in the same pass.
				IBuildRequestHandle requestHandle = requestHandles.remove(0);
				IBuildRequest request = getBuildRequest(requestHandle);
				// if the request is valid / usable
				if (request != null && !request.isProcessed()) {
					if (getLog().isDebugEnabled()){getLog().debug(NLS.bind("request: {0} for definition: {1}", request.getItemId().getUuidValue(), request.getBuildDefinitionInstance().getBuildDefinitionId()));} //$NON-NLS-1$
					// get credentials
					String overrideUserid = getUseridOverrideFromRequest(request);
					String overridePassword = getPasswordOverrideFromRequest(request);
					boolean broadcast = getBroadcastPropertyFromRequest(request);

					IBuildEngine[] supportingEngines = getSupportingBuildEnginesForRequest(request, allBuildEngineHandles);
					
					IBuildEngine buildEngine = getPreferredBuildEngineForRequest(request, overrideUserid, overridePassword, supportingEngines);
					
					// if no build engine is available to build it
					if (buildEngine == null) {
						// make sure the credentials work somewhere ...  maybe there was an outage and the creds just can't be verified at the moment
						if (!isEngineCredsValidAnywhere(supportingEngines, overrideUserid, overridePassword)) {
							stopPendingRequest(supportingEngines, request);
							anyProcessed = true;
						}
						continue;
					}
					if (getLog().isDebugEnabled()){getLog().debug(new StringBuilder("build engine: ").append(buildEngine.getId()).append("(UUID: ").append(buildEngine.getItemId().getUuidValue()).append(")").toString());} //$NON-NLS-1$ //$NON-NLS-2$
					// claim the request and run the build
					runBuild(request, buildEngine, overrideUserid, overridePassword);
					if (getLog().isDebugEnabled()){getLog().debug("build started");} //$NON-NLS-1$
					// Broadcast needs more than one supporting engine. Every other supporting
					// engine gets its own new request, whether it is busy or not.
					if (broadcast && supportingEngines != null && supportingEngines.length > 1) {
						if (getLog().isDebugEnabled()){getLog().debug(new StringBuilder("broadcast build engines length: ").append(supportingEngines.length).toString());} //$NON-NLS-1$
						IBuildDefinition definition = getBuildDefinitionForRequest(request);
						for (IBuildEngine broadcastEngine : supportingEngines) {
							// for each engine not the one we started the build on
							if (!broadcastEngine.sameItemId(buildEngine)) {
								// queue up a new build request for this engine
								IBuildRequest broadcastBuildRequest = createBuildRequestForBroadcast(request, broadcastEngine, definition, overrideUserid, overridePassword);
								// A null request, for example when the definition could not be
								// found, queues nothing.
								if (broadcastBuildRequest != null)
									requestHandles.add(broadcastBuildRequest);
							}
						}
					}
					anyProcessed = true;
				}					
			}
		} catch (ThreadDeath death) {
			// ThreadDeath is rethrown so that stopping the thread is not swallowed by the
			// Throwable catch below.
			throw death;
		} catch (Throwable e) {
			getLog().error(e.getMessage(), e);
		} finally {
			// Always runs, even after an error, so inline, stale and failed test results never
			// carry over into the next pass.
			reset();
		}
		if (getLog().isDebugEnabled()){getLog().debug("lookupBuildRequestAndRun exit");} //$NON-NLS-1$
		return anyProcessed;
	}

	/**
	 * remove temporary cache values
	 */
	protected void reset()
	{
		reset(null);
	}

	/**
	 * remove temporary cache values
	 * @param buildEngineHandles List of current active build engines
	 */
	protected void reset(List<IBuildEngineHandle> buildEngineHandles) 
	{
		// key the build engines so we can find them rather than scanning the list
		Map<String, IBuildEngineHandle> buildEnginesMap = null;
		if (buildEngineHandles != null) {
			buildEnginesMap = new HashMap<String, IBuildEngineHandle>();
			for (IBuildEngineHandle buildEngineHandle : buildEngineHandles) {
				buildEnginesMap.put(getBuildEngineMapKey(buildEngineHandle), buildEngineHandle);
			}
		}
		
		HashMap<String, ConnectionTestDetails> newResponsiveEngines = new HashMap<String, ConnectionTestDetails>();
		
		// for each item in the map
		for (String key : fResponsiveEngines.keySet()) {
			ConnectionTestDetails testDetails = fResponsiveEngines.get(key);
			// if there is a build engine handle list
			if (buildEnginesMap != null) {
				// if the build engine from the map is not in that list 
				if (!buildEnginesMap.containsKey(getBuildEngineMapKey(testDetails)))
					// do not preserve it in the new list
					continue;
			}
			// do not preserve inline results, nor results tested more than half the monitoring threshold ago
			if (testDetails.isOverride
				|| (testDetails.monitoringThreshold * 60 * 1000 / 2) < (System.currentTimeMillis() - testDetails.engineLastContactTime)) {
				continue;
			}
			// only preserve successful tests
			switch(testDetails.testResult) {
			case CONNECTION_FAILURE:
			case AUTH_FAILURE:
				continue;
			default:
				newResponsiveEngines.put(key, testDetails);
			}
		}
		
		// The old map is replaced rather than edited, which avoids changing fResponsiveEngines
		// while iterating over its keys.
		fResponsiveEngines.clear();
		fResponsiveEngines = newResponsiveEngines;
	}

	/**
	 * Retrieve the full build request
	 * 
	 * @param buildRequestHandle build request handle
	 * @return The repository build request
	 * 
	 * @throws TeamRepositoryException
	 */
	private IBuildRequest getBuildRequest(IBuildRequestHandle buildRequestHandle) throws TeamRepositoryException {
		try {
			return (IBuildRequest) getRepositoryItemService().fetchItem(buildRequestHandle, IBuildRequest.PROPERTIES_COMPLETE);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * Sometimes an engine doesn't do anything and could time out, so it is not treated as viable.  This just makes sure that all active engines are treated as viable
	 * 
	 * @param allBuildEngineHandles All most recent build engines
	 * 
	 * @throws TeamRepositoryException For a repository error
	 */
	protected void updateEngineLastContactTimes(List<IBuildEngineHandle> allBuildEngineHandles) throws TeamRepositoryException {
		for (IBuildEngineHandle engineHandle : allBuildEngineHandles) {
			updateEngineLastContactTime(engineHandle);
		}
	}
	
	/**
	 * Sometimes an engine doesn't do anything and could time out; this just makes sure that all active engines are treated as viable
	 * 
	 * @param engineHandle The engine handle to look up
	 * 
	 * @throws TeamRepositoryException For a repository error
	 */
	private void updateEngineLastContactTime(IBuildEngineHandle engineHandle) throws TeamRepositoryException {
		IBuildEngine buildEngine = getBuildEngineFromHandle(engineHandle);
		if (buildEngine != null && buildEngine.isRequestProcessingEnabled() && buildEngine.isThresholdMonitoringEnabled()) {
			ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
			long timeSinceLastContact = buildService.getTimeSinceLastContact(engineHandle);
			long thresholdMS = buildEngine.getMonitoringThreshold() * 60 * 1000; // convert minutes to MS
			// if connection has not recently been checked, attempt to ping the agent
			if (timeSinceLastContact == -1 || timeSinceLastContact > thresholdMS / 2) {
				// Null credentials test the engine's own stored userid and password, and the
				// result stays cached for this pass.
				switch (checkResponsive(buildEngine, null, null)) {
				case OK:
					// update last contact time
					markAsContacted(engineHandle);
					// reset failure count
					getBuildAgentConnectService().resetFailureCount(engineHandle);
					break;
				// Only an authentication failure counts against the engine. A connection failure
				// leaves both the failure count and the contact time unchanged.
				case AUTH_FAILURE:
					// increment failure count
					getBuildAgentConnectService().incrementFailureCount(engineHandle);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * There are no engines we can contact and run the build against and the creds are doomed, so fail it now
	 *
	 * @param supportingEngines All supporting engines for this build request
	 * @param request The pending request
	 * 
	 * @throws TeamRepositoryException For a repository error
	 * @throws TeamBuildStateException 
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
	 */
	private void stopPendingRequest(IBuildEngine[] supportingEngines, IBuildRequest request) throws TeamRepositoryException, TeamBuildStateException, UnsupportedEncodingException, IOException {
		if (getLog().isDebugEnabled()) {
			getLog().debug(new StringBuilder("Stopping request: ").append(request).toString());
			String engineStr = "\tCreds were no good against engines: ";
			engineStr += deriveEngineIdStringFromArray(supportingEngines);
			getLog().debug(engineStr);
		}
		// A request can only be claimed against an engine, so with no supporting engine the
		// request is left as it is.
		if (supportingEngines.length == 0) {
			if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("No supporting engines.  Cannot stop request: ").append(request).toString());} //$NON-NLS-1$ 
			return;
		}
		
		// claim the request - so we know nobody else will execute any actions on it
		IBuildEngineHandle arbitraryEngineHandle = supportingEngines[0];
		IBuildRequest claimedRequest = getInternalTeamBuildRequestService().claimRequestWithoutProcess(request, arbitraryEngineHandle, IBuildRequest.PROPERTIES_COMPLETE);
		// A null claim leaves the request alone, and nothing is started or failed here.
		if (claimedRequest == null) {
			return;
		}
		// start the build
		getInternalTeamBuildRequestService().startBuildWithoutProcess(request, IBuildResult.PROPERTIES_COMPLETE, new Timestamp(System.currentTimeMillis()));
		IBuildResult result = (IBuildResult) getRepositoryItemService().fetchItem(request.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE).getWorkingCopy();
		
		if (getLog().isDebugEnabled()) {getLog().debug("Adding stop request log");} //$NON-NLS-1$ 
		String userId = getUseridOverrideFromRequest(request);
		String errorMsg = NLS.bind(Messages.getServerString("BuildRequestLookupService.5"), deriveEngineIdStringFromArray(supportingEngines)); //$NON-NLS-1$
		// The credentials line is added only when the request carried an override. It names the
		// override userid, which is null when only a password was given.
		if (userId != null || getPasswordOverrideFromRequest(request) != null) {
			errorMsg += "\n"; //$NON-NLS-1$
			errorMsg +=  NLS.bind(Messages.getServerString("BuildRequestLookupService.6"), userId); //$NON-NLS-1$
		}
		// make the result complete with a failure status
		BuildStatus buildStatus = BuildStatus.ERROR;
		// put a log in the build result that details why we are failing the build
		addErrorLogToResult(result, Messages.getServerString("BuildAgentRequestService.8"), errorMsg, buildStatus); //$NON-NLS-1$
		makeBuildResultComplete(result, buildStatus);
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("Stopping request: ").append(request).append("exit").toString());} //$NON-NLS-1$
	}

	/**
	 * Mark the build result complete with the given status
	 * 
	 * @param result Result to complete
	 * @param buildStatus Status to complete the result with
	 * 
	 * @throws TeamRepositoryException For a repository error
	 * @throws TeamBuildStateException for state errors
	 */
	private void makeBuildResultComplete(IBuildResult result, BuildStatus buildStatus) throws TeamRepositoryException, TeamBuildStateException {
		// make the build result complete with the given status
		getInternalTeamBuildRequestService().makeBuildCompleteWithoutProcess(result, false,
				 																buildStatus, IBuildResult.PROPERTIES_COMPLETE);
	}

	/**
	 * Add an log to the build result to make it available for debug later
	 * 
	 * @param result Result to add log to
	 * @param errorLogName File name to write to
	 * @param errorMsg Message to put in log
	 * @param buildStatus 
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private void addErrorLogToResult(IBuildResult result, String errorLogName, String errorMsg, BuildStatus buildStatus) throws UnsupportedEncodingException, IOException, TeamRepositoryException {
		IBuildResultContribution logs = BuildItemFactory.createBuildResultContribution();
		logs.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
		logs.setLabel(errorLogName);
		logs.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, errorLogName);
		// The length passed to storeContent3 counts bytes, not characters. Example: "é" is one
		// character but two UTF-8 bytes.
		byte[] data_bytes = errorMsg.getBytes("UTF-8"); //$NON-NLS-1$
		ByteArrayInputStream stream = new ByteArrayInputStream(data_bytes);
		HashCode contentHashCode = HashCode.createHashCode(stream);
		// Computing the hash reads the stream to the end. reset rewinds it to the start so the
		// same bytes are stored.
		stream.reset();
		logs.setExtendedContributionData(getContentService().storeContent3("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, stream, data_bytes.length, null, contentHashCode)); //$NON-NLS-1$ //$NON-NLS-2$
		// Marking the log as impacting the primary result lets its ERROR status count against the
		// build result.
		logs.setImpactsPrimaryResult(true);
		logs.setStatus(buildStatus);
		getInternalTeamBuildService().addBuildResultContributionsWithoutProcess(result, new IBuildResultContribution[] { logs }, IBuildResult.PROPERTIES_COMPLETE);
	}

	/**
	 * Run the Build
	 * 
	 * @param buildRequest the build request
	 * @param buildEngine the build engine assigned to this build 
	 * @param overrideUserid creds
	 * @param overridePassword creds
	 * 
	 * @throws TeamRepositoryException
	 */
	private void runBuild(IBuildRequest buildRequest, IBuildEngine buildEngine, String overrideUserid, String overridePassword)
	throws TeamRepositoryException
	{
		// "Claim" the request that we're gonna go ahead with a particular engine
		// so nobody else will execute any actions on it
		IBuildRequest claimedRequest = getInternalTeamBuildRequestService().claimRequestWithoutProcess(buildRequest, buildEngine, IBuildRequest.PROPERTIES_COMPLETE);
		// A null claim means the request was not claimed here, so no credentials are stripped and
		// no build is forked.
		if (claimedRequest == null) {
			return;
		}

		// Credentials are stripped before forking so the saved request no longer holds them. The
		// build task receives them only through its parameters.
		if (overrideUserid != null || overridePassword != null) {
			// if we have any overriding credentials, remove them from the request now so no one else can read them
			// the ones we need are passed on as parameters 
			claimedRequest = destroyOverrideCredentialsInRequest(claimedRequest);
		}
		// run the request with the creds as parameters
		forkRunBuild(claimedRequest, buildEngine, overrideUserid, overridePassword);
	}
	
	/**
	 * Start the build task.
	 * @param buildRequest
	 * @param buildEngine
	 * @param overrideUserId
	 * @param overridePassword
	 * @throws TeamRepositoryException
	 */
	protected void forkRunBuild(final IBuildRequest buildRequest, final IBuildEngine buildEngine, final String overrideUserId, final String overridePassword) 
	throws TeamRepositoryException
	{
		final ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
		
		if (getLog().isDebugEnabled()){getLog().debug(new StringBuilder("Fork run build for build request: ").append(buildRequest.getItemId().getUuidValue()).toString());}
		transactionService.runInTransaction(true,
				new ITransactionRunnable<Object>() {
					// The task is queued to run after the outermost transaction ends, so the claim
					// and the credential removal are saved before the build task runs.
					public Object run() throws TeamRepositoryException {
						RunBuildCommandData data = new RunBuildCommandData(buildRequest, buildEngine, overrideUserId, overridePassword);
						AsyncParam asyncParam = InternalFactory.eINSTANCE.createAsyncParam();
						asyncParam.setParameter(data);
						transactionService.executeTaskAfterCurrentOutermostTransaction(COMPONENT_ID, "RunBuildCommandTask", new EObject[] { (EObject) asyncParam }); //$NON-NLS-1$
						return null;
					}
				});
	}

	/**
	 * Since the password / userid is in the request, we will pass this off in the request, but will remove these parameters from the build request
	 * so they cannot be read by anyone.  We will then store the working copy of the build request so we can pass the creds to the build engine 
	 * by some other means 
	 * 
	 * @param buildRequest Request to modify
	 * @return modified build request
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private IBuildRequest destroyOverrideCredentialsInRequest(IBuildRequest buildRequest) throws IllegalArgumentException, TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("destroyOverrideCredentialsInRequest enter");} //$NON-NLS-1$
		// Properties can only be changed and saved on a working copy.
		buildRequest = (IBuildRequest) buildRequest.getWorkingCopy();
		// remove the userid parameter from the definition instance
		IBuildProperty useridOverride = buildRequest.getBuildDefinitionInstance().getProperty("com.ibm.rational.brinonix.buildagent.userid"); //$NON-NLS-1$
		if (useridOverride != null) {
			buildRequest.getBuildDefinitionInstance().getProperties().remove(useridOverride);
		}
		// remove the password parameter from the definition instance
		IBuildProperty passwordOverride = buildRequest.getBuildDefinitionInstance().getProperty("com.ibm.rational.brinonix.buildagent.password"); //$NON-NLS-1$
		if (passwordOverride != null) {
			buildRequest.getBuildDefinitionInstance().getProperties().remove(passwordOverride);
		}
		// if one was removed
		if (useridOverride != null || passwordOverride != null) {
			// save it
			buildRequest = (IBuildRequest) getInternalTeamBuildService().saveWithoutProcess(buildRequest);
		}

		// clear the stored password secret
		if (passwordOverride != null) {
			getInternalTeamBuildService().setSecret(buildRequest, "com.ibm.rational.brinonix.buildagent.password", null); //$NON-NLS-1$
		}
		if (getLog().isDebugEnabled()) {getLog().debug("destroyOverrideCredentialsInRequest exit");} //$NON-NLS-1$
		return buildRequest;
	}

	/**
	 * Retrieve all pending build requests for this agent, unprocessed.
	 * Unprocessed means either not yet started or unclaimed by an agent 
	 * 
	 * @return list of pending build requests
	 * @throws TeamRepositoryException For a repository error
	 */
	private List<IBuildRequestHandle> getPendingBuildAgentRequests() throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("getAgentBuildRequests enter");} //$NON-NLS-1$
		long t = System.currentTimeMillis();

		BaseBuildRequestQueryModel.BuildRequestQueryModel queryModel = BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		// Only requests not yet processed whose definition has the Build Agent configuration
		// element are taken.
		IPredicate notProcessed = queryModel.processed()._isFalse();
		IPredicate isBuildAgentDefinition = queryModel.buildResult().buildDefinition().configurationElements().elementId()._eq(COMPONENT_ID);
		query.filter(notProcessed._and(isBuildAgentDefinition));
		// Oldest requests come first, so they are matched to engines first.
		query.orderByAsc(queryModel.created());
		
		IItemQueryResult queryResult = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		List<IBuildRequestHandle> requestList = new ArrayList<IBuildRequestHandle>();
		for (IItemHandle itemHandle : queryResult.toHandleArray()) {
			requestList.add((IBuildRequestHandle)itemHandle);
		}

		t = System.currentTimeMillis() - t;
		if (getLog().isDebugEnabled()) {getLog().debug(NLS.bind("getAgentBuildRequests exit, found {0} requests, took {1} ms", requestList.size(), t));} //$NON-NLS-1$ //$NON-NLS-2$

		return requestList;
	}

	/**
	 * Return the list of Build Engines we have which are capable of executing the build request
	 * 
	 * @param request Request to find engines for
	 * @param allBuildEngineHandles All available engines
	 * @return List or supporting engines
	 * @throws TeamRepositoryException For a repository error
	 */
	protected IBuildEngine[] getSupportingBuildEnginesForRequest(IBuildRequest request, List<IBuildEngineHandle> allBuildEngineHandles) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("getSupportingBuildEnginesForRequest enter");} //$NON-NLS-1$
		List<IBuildEngineHandle> engineHandles = null;
		// get any build engine handlers specific to this build request
		List<IBuildEngineHandle> potentialHandlers = request.getPotentialHandlers();
		// if there are any
		boolean potentialHandlersUsed = potentialHandlers != null && potentialHandlers.size() > 0;
		if (potentialHandlersUsed) {
			// verify that the handlers are Build Engines configured to communicate with Build Agent, otherwise, don't use it
			if (!checkOneBuildHandleIsBuildAgent(potentialHandlers)) {
				getLog().error(Messages.getServerString("BuildRequestLookupService.4")); //$NON-NLS-1$
				return new IBuildEngine[0];
			}
			// use the potential handlers provided
			engineHandles = potentialHandlers;
		}
		// derive build definition from the build request
		IBuildDefinition definition = getBuildDefinitionForRequest(request);
		// A missing result or definition leaves no supporting engines, even when potential
		// handlers were named.
		if (definition == null) {
			return new IBuildEngine[0];
		}
		
		// if potential handlers were not provided, use all Build Engines
		if (engineHandles == null || engineHandles.size() == 0) {
			engineHandles = allBuildEngineHandles;
		}
		List<IBuildEngine> supportingEngines = new ArrayList<IBuildEngine>();
		// for each build handler
		for (IBuildEngineHandle engineHandle : engineHandles) {
			// retrieve the build engine from the repository
			IBuildEngine buildEngine = getBuildEngineFromHandle(engineHandle);
			// Deleted and inactive engines are never candidates.
			if (buildEngine == null || !buildEngine.isActive()) {
				continue;
			}
			
			// if potential handlers were provided or the engine can handle this request
			if (   (potentialHandlersUsed || engineSupportsDefinition(buildEngine, definition))
					// and the personal build filter setting works with this request
				&& personalBuildFilterMatches(buildEngine, request)) {
				// add it to the list
				supportingEngines.add(buildEngine);
				// keep looping so we can get all supporting engines
				continue;
			}
		}
		return supportingEngines.toArray(new IBuildEngine[supportingEngines.size()]);
	}
	
	/**
	 * Picks among the supporting engines that are not busy, using selectLeastRecentEngine. Returns
	 * null when none is free, none answers, or another caller keeps taking them first.
	 */
	private IBuildEngine getPreferredBuildEngineForRequest(IBuildRequest request, String overrideUserid, String overridePassword, IBuildEngine[] supportingEngines) throws TeamRepositoryException, IllegalArgumentException, UnsupportedEncodingException, IOException {
		if (getLog().isDebugEnabled()) {getLog().debug("getPreferredBuildEngineForRequest enter");} //$NON-NLS-1$
		
		IBuildEngine engine = null;
		if (supportingEngines != null && supportingEngines.length > 0) {
			List<IBuildEngine> candidateEngines = new ArrayList<IBuildEngine>();
			// for each supporting engine
			for (IBuildEngine buildEngine : supportingEngines) { 
				// if the engine is not busy running a build
				if (checkNotBusy(buildEngine)) {
					candidateEngines.add(buildEngine);
				}
			}			
			engine = selectLeastRecentEngine(candidateEngines, request, overrideUserid, overridePassword);
		}
		
		if (getLog().isDebugEnabled()) {getLog().debug("getPreferredBuildEngineForRequest exit");} //$NON-NLS-1$
		return engine;
	}

	/**
	 * Check against the personal build filter, if any, associated with this engine to see if it can run the build request
	 */
	private boolean personalBuildFilterMatches(IBuildEngine buildEngine, IBuildRequest request) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("personalBuildFilterMatches enter");} //$NON-NLS-1$
		Boolean personalBuildFilter = getPersonalBuildFilter(buildEngine);
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("personalBuildFilterMatches personalBuildFilter: ").append(personalBuildFilter).toString());} //$NON-NLS-1$
		boolean matches;
		// An engine with no filter takes every request. With a filter, a missing build result
		// never matches.
		if (personalBuildFilter == null) {
			matches = true;
		} else {
			IBuildResult buildResult = getBuildResult(request);
			if (getLog().isDebugEnabled() && buildResult != null) {getLog().debug(new StringBuilder("personalBuildFilterMatches isPersonalBuild: ").append(buildResult.isPersonalBuild()).toString());} //$NON-NLS-1$
			matches = buildResult != null && buildResult.isPersonalBuild() == personalBuildFilter.booleanValue();
		}
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("personalBuildFilterMatches exit with: ").append(matches).toString());} //$NON-NLS-1$
		return matches;
	}
	
	/**
	 * Returns null when the build result no longer exists.
	 */
	private IBuildResult getBuildResult(IBuildRequest request) throws TeamRepositoryException {
		try {
			return (IBuildResult) getRepositoryItemService().fetchItem(request.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
		} catch (ItemNotFoundException e) {
			// the build result no longer exists
		}
		return null;
	}

	/**
	 * Check the build engine for a personal build filter
	 */
	private Boolean getPersonalBuildFilter(IBuildEngine buildEngine) {
		IBuildProperty filterProperty = buildEngine.getProperty("requestFilter"); //$NON-NLS-1$
		if (filterProperty != null) {
			Location location = Location.itemLocation(buildEngine, null, filterProperty.getValue(), null);
			Map<?, ?> queryParms = location.getQueryParms();
			String key = BuildPackage.eINSTANCE.getBuildResult_PersonalBuild().getName();
			String[] values = (String[])queryParms.get(key);
			if (values != null && values.length == 1) {
				// parseBoolean ignores case and turns any other text into false. Example: "TRUE"
				// gives true and "yes" gives false.
				return Boolean.parseBoolean(values[0]);
			}
		}
		return null;
	}

	/**
	 * Check if the build engine supports the build definition
	 * 
	 * @param buildEngine	The build engine to check
	 * @param definitionHandle	The build definition to look for
	 * 
	 * @return <code>true</code> if yes <code>false</code> if no
	 */
	private boolean engineSupportsDefinition(IBuildEngine buildEngine, IBuildDefinitionHandle definitionHandle) {
		return (containsDefinition(buildEngine.getSupportedBuildDefinitions(), definitionHandle));
	}

	/**
	 * Select the responsive Build Engine which was used least recently.
	 * @param candidateEngines All eligible engines for performing this build
	 * @param request Used for reporting an error
	 * @param overridePassword Creds used for RTC to engine
	 * @param overrideUserid Creds used for RTC to engine
	 * 
	 * @return The engine selected 
	 * @throws TeamRepositoryException 
	 */
	private IBuildEngine selectLeastRecentEngine(List<IBuildEngine> candidateEngines, IBuildRequest request,
			String overrideUserid, String overridePassword) throws TeamRepositoryException {
		// Each round re-reads the last use times, so engines another caller just took are ordered
		// again. After 10 lost races the method gives up and returns null.
		int NUM_RETRIES = 10;
		for (int i = 0; i < NUM_RETRIES; ++i) {
			if (candidateEngines.isEmpty())
				return null;
			List<BuildAgentEngineUseData> engineUseList = new ArrayList<BuildAgentEngineUseData>(candidateEngines.size());
			for (IBuildEngine engine : candidateEngines) {
				long t = getEngineLastUseTime(engine);
				engineUseList.add(new BuildAgentEngineUseData(engine, new Timestamp(t)));
			}
			// Sorted in the natural order of BuildAgentEngineUseData, so the first responsive
			// engine in that order is tried first.
			Collections.sort(engineUseList);
			Iterator<BuildAgentEngineUseData> iter = engineUseList.iterator();
			int numSuccessfulTests = 0;
			while(iter.hasNext()) {
				// Thread.interrupted clears the interrupt flag as it tests it. The pass then ends
				// with no engine chosen.
				if (Thread.interrupted()) {
					return null;
				}			
				BuildAgentEngineUseData engineUse = iter.next();
				IBuildEngine engine = (IBuildEngine) engineUse.getBuildEngineHandle();
				if (checkResponsive(engine, overrideUserid, overridePassword, false) == ConnectionTestResult.OK) {
					++numSuccessfulTests;
					long t = engineUse.getLastUse().getTime();
					// The previous use time read above is passed with the new one. A false return
					// means another caller marked the engine first, so it is skipped in this
					// round.
					if (getBuildAgentConnectService().setEngineLastUseTime(engine, t, System.currentTimeMillis())) {
						return engine;
					} else {
						// could not mark engine last use time because we were not first, let's try again
						iter.remove();
					}
				}			
			}
			// if no engines passed the ping check, we can quit trying
			if (numSuccessfulTests == 0)
				return null;
		}
		
		// could not successfully grab an engine after trying repeatedly
		// someone else keeps winning this battle
		return null;
	}

	/**
	 * Check that at least one of the Build Handlers is actually a Build Engine that is configured to work with Build Agent
	 * 
	 * @param engineHandles Engines to check
	 * 
	 * @return 	true if yes
	 * 			false if no
	 * 
	 * @throws TeamRepositoryException Repository error
	 */
	private boolean checkOneBuildHandleIsBuildAgent(List<IBuildEngineHandle> engineHandles) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("checkOneBuildHandleIsBuildAgent enter");} //$NON-NLS-1$
		for (IBuildEngineHandle engineHandle : engineHandles) {
			IBuildEngine engine = getBuildEngineFromHandle(engineHandle);
			// only need to find one to be a Build Agent configured
			if (engine != null && engine.getConfigurationElement(COMPONENT_ID) != null)
				return true;
		}
		if (getLog().isDebugEnabled()) {getLog().debug("checkOneBuildHandleIsBuildAgent exit");} //$NON-NLS-1$
		return false;
	}
	
	/**
	 * Fetch the whole build engine object
	 * @param buildEngineHandle The build engine to fetch
	 * @return The object found in the repository
	 * @throws TeamRepositoryException Repository failure
	 */
	private IBuildEngine getBuildEngineFromHandle(IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("getBuildEngineFromHandle enter");} //$NON-NLS-1$
		IBuildEngine buildEngine = null;
		try {
			buildEngine = (IBuildEngine) getRepositoryItemService().fetchItem(buildEngineHandle, IBuildEngine.PROPERTIES_COMPLETE);
		} catch (ItemNotFoundException e) {
			// the build engine may have been deleted in the meantime
		}
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("build engine: ").append(buildEngine).toString());} //$NON-NLS-1$
		if (getLog().isDebugEnabled()) {getLog().debug("getBuildEngineFromHandle exit");} //$NON-NLS-1$
		return buildEngine;
	}

	/**
	 * Check against Build Agent to see if we can connect successfully to the engine.
	 * @param engine to test
	 * @param overridePassword Creds used for RTC to engine
	 * @param overrideUserid Creds used for RTC to engine
	 * @return the result of the connection test
	 * @throws TeamRepositoryException Repository error
	 */
	protected ConnectionTestResult testEngineConnection(IBuildEngine engine, String overrideUserId, String overridePassword) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("testEngineConnection enter");} //$NON-NLS-1$
		IAgentTestResult result = getBuildAgentConnectService().requestConnectionTest2(engine, overrideUserId, overridePassword);
		ConnectionTestResult testResult = convertTestResult(result);
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("testEngineConnection exit. result: ").append(testResult).toString());} //$NON-NLS-1$
		return testResult;
	}
	
	/**
	 * Convert the ping result into a connection test result
	 * @param result ping result
	 * @return The enumerated test result
	 */
	private ConnectionTestResult convertTestResult(IAgentTestResult result) {
		// bfAgentVersion set means the agent answered and accepted the login. A ping result alone
		// means it answered but refused the credentials. A null result or neither field means it
		// could not be reached.
		if (result != null) {
			if (result.isSetBfAgentVersion()) {
				return ConnectionTestResult.OK;
			} else if (result.isSetPingResult()) {
				return ConnectionTestResult.AUTH_FAILURE;
			}
		}
		return ConnectionTestResult.CONNECTION_FAILURE;
	}

	/**
	 * Set the last contact time of required engines to make sure we don't run into expiration errors as we would as though the engine were dead and etc., etc.
	 * 
	 * @param engineHandle  The Build Engine to mark
	 * @throws TeamRepositoryException 
	 */
	private void markAsContacted(IBuildEngineHandle engineHandle) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("markAsContacted enter");} //$NON-NLS-1$
		try {
			// A failure is logged at debug level and not rethrown, because the engine may have
			// been deleted since it was read.
			getInternalTeamBuildRequestService().setLastContactTimeWithoutProcess(engineHandle, new Timestamp(System.currentTimeMillis()));
		} catch (TeamRepositoryException e) {
			// this happens if the item cannot be found 
			// this should be OK because the caller was previously operating on its value without erroring,
			// so if the item is no longer there, that's OK.
			getLog().debug("Failed to update engine last contact time", e); //$NON-NLS-1$
		} finally {
			getLog().debug("markAsContacted exit"); //$NON-NLS-1$
		}
	}

	/**
	 * Check if the provided list contains the build definition handle
	 * @param definitionHandles  List of Build Definitions
	 * @param definition
	 * @return true if yes, false if no
	 */
	private boolean containsDefinition(List<IBuildDefinitionHandle> definitionHandles, IBuildDefinitionHandle definition) {
		if (getLog().isDebugEnabled()) {getLog().debug("containsDefinition enter");} //$NON-NLS-1$
		if (definitionHandles != null) {
			for (IBuildDefinitionHandle definitionHandle : definitionHandles) {
				if (definitionHandle.sameItemId(definition))
					return true;
			}
		}
		if (getLog().isDebugEnabled()) {getLog().debug("containsDefinition exit");} //$NON-NLS-1$
		return false;
	}

	/**
	 * Return all build engines registered with Build Agent
	 * 
	 * @return List of Build Engines
	 * @throws TeamRepositoryException	Repository failure
	 */
	private List<IBuildEngineHandle> getBuildAgentBuildEngineHandles() throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("getBuildAgentBuildEngineHandles enter");} //$NON-NLS-1$
		List<IBuildEngineHandle> itemList = new ArrayList<IBuildEngineHandle>();
		IItemQueryResult queryResult = queryBuildAgentBuildEngines();
		for (IItemHandle item : queryResult.toHandleArray()) {
			itemList.add((IBuildEngineHandle)item);
		}
		if (getLog().isDebugEnabled()) {getLog().debug("getBuildAgentBuildEngineHandles exit");} //$NON-NLS-1$
		return itemList;
	}
	
	/**
	 * Finds active Build Agent engines whose process area is not archived, ordered by id.
	 */
	private IItemQueryResult queryBuildAgentBuildEngines() throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("queryBuildAgentBuildEngines enter");} //$NON-NLS-1$
		
		BaseBuildEngineQueryModel.BuildEngineQueryModel queryModel = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate bfAgent = queryModel.configurationElements().elementId()._eq(COMPONENT_ID);
		IPredicate active = queryModel.active()._isTrue();
		IPredicate notArchived = queryModel.processArea().archived()._isFalse();
		query.filter(bfAgent._and(active)._and(notArchived));
		query.orderByAsc(queryModel.id());

		IItemQueryResult queryResult = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		if (getLog().isDebugEnabled()) {getLog().debug("queryBuildAgentBuildEngines exit");} //$NON-NLS-1$
		return queryResult;
	}
	
	/**
	 * Find the Build Definition for the Build Request
	 * 
	 * @param request	Build request
	 * 
	 * @return Build definition.  Could return null if the build result or build definition could no longer be found.
	 * 
	 * @throws TeamRepositoryException
	 */
	private IBuildDefinition getBuildDefinitionForRequest(IBuildRequest request) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("getBuildDefinitionForRequest enter");} //$NON-NLS-1$
		IBuildDefinition definition;
		try {
			IBuildResult buildResult = (IBuildResult) getRepositoryItemService().fetchItem(request.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
			definition = (IBuildDefinition) getRepositoryItemService().fetchItem(buildResult.getBuildDefinition(), IBuildDefinition.PROPERTIES_COMPLETE);
		} catch (ItemNotFoundException e) {
			// this can happen if the buildResult or buildDefinition has been deleted by someone
			definition = null;
		}
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("getBuildDefinitionForRequest exit with: ").append(definition).toString());} //$NON-NLS-1$
		return definition;
	}

	/**
	 * Get the number of engines that are busy
	 * @return the number of engines that are busy
	 */
	public int getNumBusyEngines() {
		if (getLog().isDebugEnabled()) {getLog().debug("getNumBusyEngines enter");} //$NON-NLS-1$
		int numBusy = 0;
		try {
			for (IBuildEngineHandle engineHandle : getBuildAgentBuildEngineHandles()) {
				if (isBusy(engineHandle))
					numBusy++;
			}
		} catch (TeamRepositoryException e) {
			// The checked repository error is wrapped because this public method declares no
			// checked exceptions.
			throw new RuntimeException(e);
		}
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("num busy engines: ").append(numBusy).toString());} //$NON-NLS-1$
		return numBusy;
	}
	
	/**
	 * Check if the Build Engine is not currently running a build
	 * 
	 * @param buildEngine
	 * @return		true if build engine is not busy
	 * 				false if build engine is running in progress builds
	 * 
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private boolean checkNotBusy(IBuildEngine buildEngine) throws IllegalArgumentException, TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("checkNotBusy enter");} //$NON-NLS-1$
		boolean busy = isBusy(buildEngine);
		if (getLog().isDebugEnabled()) {getLog().debug("checkNotBusy exit");} //$NON-NLS-1$
		return !busy;
	}

	/**
	 * Is running tasks.
	 * @param engineHandle
	 * @return true/false
	 * @throws TeamRepositoryException
	 */
	private boolean isBusy(IBuildEngineHandle engineHandle) throws TeamRepositoryException {
		BaseBuildRequestQueryModel.BuildRequestQueryModel queryModel = BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(queryModel);
		IPredicate left = queryModel.buildResult().buildState()._in(new String[] { BuildState.NOT_STARTED.name(), BuildState.IN_PROGRESS.name() });
		IPredicate middle = queryModel.processed()._isTrue();
		IPredicate right = queryModel.handler().itemId()._eq(query.newUUIDArg());
		query.filter(left._and(middle)._and(right));
		
		int count = new QueryHelper(getServerQueryService(), getRepositoryItemService()).queryCount(query, new Object[] { engineHandle.getItemId() });
		if (count >= 1)
			return true;
		return false;
	}
	
	/**
	 * Basically, we took the original build request, from which we know what definition was running,
	 * then we ball-park up a new request which can go to a specified build engine representing it being 
	 * assigned to one of the multiple engines to perform the build
	 * 
	 * @param originalRequest The original request, from which build information can be retrieved
	 * @param engine The specific engine the new request is for
	 * @param definition Build definition of build request
	 * @param overridePassword Creds used for RTC to engine
	 * @param overrideUserid Creds used for RTC to engine
	 * @return A fleshed out new build request 
	 * @throws TeamRepositoryException A repository error
	 * @throws TeamBuildStateException 
	 */
	private IBuildRequest createBuildRequestForBroadcast(IBuildRequest originalRequest, IBuildEngine engine, IBuildDefinition definition, String overrideUserid, String overridePassword) throws TeamRepositoryException, TeamBuildStateException {
		if (getLog().isDebugEnabled()) {getLog().debug("createAndStartBuildRequestForBroadcast enter");} //$NON-NLS-1$
		IBuildRequest request = null;
		// if we can find the original request and the definition and the build engine exists
		if (originalRequest != null && engine != null && definition != null) {
			// create a new request
			IBuildRequestParams requestParams = createBroadcastRequestParams(definition, engine, originalRequest);
			request = getInternalTeamBuildRequestService().requestBuildWithoutProcess(requestParams);
		}
		if (getLog().isDebugEnabled()) {getLog().debug("createAndStartBuildRequestForBroadcast exit");} //$NON-NLS-1$
		return request;
	}

	/**
	 * Create the request params for future build broadcast
	 * @param definition definition to base it on
	 * @param engine the build engine the broadcasted build will be targeted at
	 * @param originalRequest the request that started it
	 * @return the request params
	 * @throws TeamRepositoryException For a repository error
	 */
	private IBuildRequestParams createBroadcastRequestParams(IBuildDefinition definition, IBuildEngine engine, IBuildRequest originalRequest) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("createBroadcastRequestParams enter");} //$NON-NLS-1$
		IBuildResultHandle buildResultHandle = originalRequest.getBuildResult();
		
		// get the build result, so that we can use its is personal build attribute
		IBuildResult buildResult = (IBuildResult) getRepositoryItemService().fetchItem(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE);
		
		IBuildRequestParams requestParams = BuildItemFactory.createBuildRequestParams();
		// Duplicates are allowed so one request per engine can exist for the same definition.
		// setStartBuild(false) leaves each one pending for the lookup loop.
		requestParams.setAllowDuplicateRequests(true);
		requestParams.setBuildDefinition(definition);
		// The single potential handler targets the new request at that one engine in
		// getSupportingBuildEnginesForRequest.
		requestParams.getPotentialHandlers().add(engine);
		requestParams.setStartBuild(false);
		requestParams.setPersonalBuild(buildResult.isPersonalBuild());
		addPropertiesToBroadcastRequestParams(requestParams, originalRequest.getBuildDefinitionInstance().getProperties());

		if (getLog().isDebugEnabled()) {getLog().debug("createBroadcastRequestParams exit");} //$NON-NLS-1$
		return requestParams;
	}

	/**
	 * Add the custom build properties
	 * @param requestParams
	 * @param newProperties
	 */
	private void addPropertiesToBroadcastRequestParams(IBuildRequestParams requestParams, List<IBuildProperty> newProperties) {
		if (getLog().isDebugEnabled()) {getLog().debug("addPropertiesToBroadcastRequestParams enter");} //$NON-NLS-1$
		List<IBuildProperty> paramProperties = requestParams.getNewOrModifiedBuildProperties();
		if (paramProperties != null && newProperties != null) {
			for (IBuildProperty property : newProperties) {
				// Each property is copied so the original request's property list is not changed
				// by adding it to the new params.
				property = (IBuildProperty)EcoreUtil.copy((EObject) property);
				// broadcast is forced to false so a broadcast request never fans out again.
				if ("broadcast".equals(property.getName())) { //$NON-NLS-1$
					property.setValue(Boolean.toString(false));
				}
				paramProperties.add(property);
			}
		}
		if (getLog().isDebugEnabled()) {getLog().debug("addPropertiesToBroadcastRequestParams exit");} //$NON-NLS-1$
	}

	/**
	 * Retrieve the default build engine userid for the build agent
	 * @param engine Build engine
	 * @return build engine userid from CE in build engine.  Does not check override creds
	 * @throws TeamRepositoryException 
	 */
	private String getUseridFromEngine(IBuildEngine engine) throws TeamRepositoryException {
		return engine.getConfigurationPropertyValue(COMPONENT_ID, "com.ibm.rational.brinonix.buildagent.userid", null); //$NON-NLS-1$
	}
	
	/**
	 * Get the userid override from the BuildRequest, which comes from the property
	 * @param request the BuildRequest object
	 * @return userid from BuildRequest
	 */
	private String getUseridOverrideFromRequest(IBuildRequest request) {
		if (getLog().isDebugEnabled()) {getLog().debug("getUseridOverrideFromRequest enter");} //$NON-NLS-1$
		// if we find the parameter
		IBuildProperty property = request.getBuildDefinitionInstance().getProperty("com.ibm.rational.brinonix.buildagent.userid"); //$NON-NLS-1$
		// get it's value
		String useridOverride = (property != null) ? property.getValue() : null;
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("useridOverride property: ").append(useridOverride).toString());} //$NON-NLS-1$
		if (getLog().isDebugEnabled()) {getLog().debug("getUseridOverrideFromRequest exit");} //$NON-NLS-1$
		return useridOverride;
	}

	/**
	 * Retrieve the default build engine password
	 * @param engine Build engine
	 * @return password from CE in build engine.  Does not check override creds
	 * @throws TeamRepositoryException For a repository error
	 */
	private String getPasswordFromEngine(IBuildEngine engine) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("getPasswordFromEngine enter");} //$NON-NLS-1$
		String password = engine.getConfigurationPropertyValue(COMPONENT_ID, "com.ibm.rational.brinonix.buildagent.password", null); //$NON-NLS-1$
		password = getSecretPassword(password, engine);
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("password: ").append(getPasswordLogText(password)).toString());} //$NON-NLS-1$
		if (getLog().isDebugEnabled()) {getLog().debug("getPasswordFromEngine exit");} //$NON-NLS-1$
		return password;
	}

	/**
	 * Get the password override from the BuildRequest, which comes from the passwrod property.  Takes the fact into account that the password could be
	 * encrypted in the db and modified 
	 * @param request BuildRequest
	 * @return password from BuildRequest
	 * @throws TeamRepositoryException For a repository error
	 */
	private String getPasswordOverrideFromRequest(IBuildRequest request) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug("getPasswordOverrideFromRequest enter");} //$NON-NLS-1$
		// if we find the parameter
		IBuildProperty property = request.getBuildDefinitionInstance().getProperty("com.ibm.rational.brinonix.buildagent.password"); //$NON-NLS-1$
		// get it's value
		String passwordOverride = (property == null) ? null : getSecretPassword(property.getValue(), request);
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("passwordOverride: ").append(getPasswordLogText(passwordOverride)).toString());} //$NON-NLS-1$
		if (getLog().isDebugEnabled()) {getLog().debug("getPasswordOverrideFromRequest exit");} //$NON-NLS-1$
		return passwordOverride;
	}

	/**
	 * Passwords are never logged. Only whether one is null is shown.
	 */
	private String getPasswordLogText(String password) {
		return (password == null) ? "null" : "<HIDDEN>"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns the password in its stored form, not in clear text. When it decrypts to a dummy
	 * password, the real secret stored on the item is returned re-encrypted. Null, empty and
	 * non-dummy values come back unchanged.
	 */
	private String getSecretPassword(String password, IItem item) throws TeamRepositoryException {
		if (password != null && !password.isEmpty()) {
			String clearPassword = password;
			try {
				clearPassword = ObfuscationHelper.decryptString(password);
			} catch (Exception e) {
				// the password clearly is not obfuscated
			}
			if (PasswordHelper.isDummyPassword(clearPassword)) {
				String secretPassword = getInternalTeamBuildService().getSecret(item, "com.ibm.rational.brinonix.buildagent.password"); //$NON-NLS-1$
				// With no stored secret, the dummy value itself is returned.
				if (secretPassword != null) {
					try {
						password = ObfuscationHelper.encryptString(secretPassword);
					} catch (Exception e) {
						// No exception is expected from encryptString with a clear text password
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
		return password;
	}
	
	/**
	 * Get the broadcast property value from the BuildRequest, which comes from the property
	 * @param request the BuildRequest object
	 * @return broadcast flag from BuildRequest
	 */
	private boolean getBroadcastPropertyFromRequest(IBuildRequest request) {
		if (getLog().isDebugEnabled()) {getLog().debug("getBroadcastPropertyFromRequest enter");} //$NON-NLS-1$
		// if we find the parameter
		boolean broadcast = false;
		IBuildProperty property = request.getBuildDefinitionInstance().getProperty("broadcast"); //$NON-NLS-1$
		// get it's value
		if (property != null) {
			broadcast = Boolean.parseBoolean(property.getValue());
		}
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("broadcast property: ").append(broadcast).toString());} //$NON-NLS-1$
		if (getLog().isDebugEnabled()) {getLog().debug("getBroadcastPropertyFromRequest exit");} //$NON-NLS-1$
		return broadcast;
	}

	/**
	 * Check this request (and variations of it) against all supporting engines to see if either the creds don't work
	 * or the network is down.
	 */
	protected boolean isEngineCredsValidAnywhere(IBuildEngine[] supportingEngines, String overrideUserId, String overridePassword) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {
			getLog().debug("isEngineCredsValidAnywhere enter");
			getLog().debug(new StringBuilder("\tOverride user/password: ").append(overrideUserId).append("/").append(getPasswordLogText(overridePassword)).toString());
			String engineStr = "\tAgainst supporting engines: ";
			engineStr += deriveEngineIdStringFromArray(supportingEngines);
			getLog().debug(engineStr);
		}
		// An empty array returns false, and the caller then tries to stop the request.
		for (IBuildEngine engine : supportingEngines) {
			 if (checkResponsive(engine, overrideUserId, overridePassword, false) == ConnectionTestResult.OK) {
				if (getLog().isDebugEnabled()) {
					getLog().debug("isEngineCredsValidAnywhere is true");
				}
				return true;
			 }
		}
		
		if (getLog().isDebugEnabled()) {
			getLog().debug("isEngineCredsValidAnywhere is false");
		}
		
		return false;
	}

	/**
	 * Joins the engine ids for log and error text, or gives "<empty>" for an empty array.
	 */
	private String deriveEngineIdStringFromArray(IBuildEngine[] supportingEngines) {
		StringBuilder idString = new StringBuilder();
		if (supportingEngines.length > 0) {
			for (IBuildEngine engine : supportingEngines) {				
				idString.append(engine.getId());
				idString.append("\", \"");
			}
			// The separator is four characters long, quote, comma, space, quote. Example: ids a
			// and b build a", "b", " and the trim leaves a", "b.
			idString.delete(idString.length() - 4, idString.length());
		} else {
			idString.append("<empty>");
		}
		
		return idString.toString();
	}
	
	/**
	 * This is a shortcut of {@link #checkResponsive(IBuildEngine, String, String, boolean)} where cacheResult is default <code>true</code>
	 */
	protected ConnectionTestResult checkResponsive(IBuildEngine buildEngine, String overrideUserId, String overridePassword) throws TeamRepositoryException {
		return checkResponsive(buildEngine, overrideUserId, overridePassword, true);
	}
	
	/**
	 * Check the cache to see if we can reach this engine. 
	 */
	protected ConnectionTestResult checkResponsive(IBuildEngine buildEngine, String overrideUserId, String overridePassword, boolean cacheResult) throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {getLog().debug(new StringBuilder("Is ").append(buildEngine.getId()).append(" responsive with override creds: ").append(overrideUserId).append("/").append(getPasswordLogText(overridePassword)).toString());}
		boolean isOverride = false;
		// The key holds host, port, user and password, so the same engine tested with other
		// credentials gets its own entry and its own result.
		String engineKey = getResponsiveEngineKey(buildEngine, overrideUserId, overridePassword);
		
		// Any override credential, or cacheResult false, marks the entry as inline. The entry is
		// still stored, so later checks in this pass reuse it, but reset never keeps an inline
		// entry beyond the pass.
		if (overrideUserId != null || overridePassword != null || !cacheResult) {
			// do not consider the build engine a success or failure longer term, as this was inline, and
			// we don't want the architecture to consider an engine broken if this build request can't
			// log in.
			isOverride = true;
		} 
		// The cache is looked up by key whatever isOverride or cacheResult say. An inline or
		// uncached test made earlier in the same pass is reused until the next reset drops it.
		ConnectionTestDetails testDetails = (ConnectionTestDetails) fResponsiveEngines.get(engineKey);
		ConnectionTestResult testResult = null;
		if (testDetails == null) {
			testResult = testEngineConnection(buildEngine, overrideUserId, overridePassword);
			testDetails = new ConnectionTestDetails(testResult, isOverride, System.currentTimeMillis(), 
													buildEngine.getMonitoringThreshold(),
													buildEngine.getItemId().getUuidValue(),
													buildEngine.getStateId().getUuidValue());
			setResponsive(engineKey, testDetails);
		}
		if (getLog().isDebugEnabled() && testResult != null) {
			getLog().debug(new StringBuilder("\t").append(testResult).toString());
		}
		return testDetails.testResult;
	}

	/**
	 * Ask the connect service when we last successfully used this engine 
	 */
	protected long getEngineLastUseTime(IBuildEngineHandle engineHandle) throws TeamRepositoryException {
		return getBuildAgentConnectService().getEngineLastUseTime(engineHandle);
	}

	/**
	 * Stores a test result under its credential key until the next reset.
	 */
	private void setResponsive(String key, ConnectionTestDetails testResult) {
		fResponsiveEngines.put(key, testResult);
	}

	/**
	 * Builds the fResponsiveEngines key for one engine and one set of credentials. The engine's
	 * own stored userid and password are used only when both overrides are null.
	 */
	protected String getResponsiveEngineKey(IBuildEngine buildEngine, String overrideUserId, String overridePassword) throws TeamRepositoryException {
		IBuildConfigurationElement agentCE = buildEngine.getConfigurationElement(COMPONENT_ID);
		String hostname = BuildConfigurationHelper.getHostname(agentCE);
		if (hostname == null)
			hostname = ""; //$NON-NLS-1$
		int hostPort = BuildConfigurationHelper.getPortAsInt(agentCE);
		String userId;
		String password;
		if (overrideUserId == null && overridePassword == null) {
			userId = getUseridFromEngine(buildEngine);
			password = getPasswordFromEngine(buildEngine);
		} else {
			userId =  overrideUserId;
			password =  overridePassword;
		}
		// Example: host "h", port 5555, user "u" and password "p" give "h:5555:u:p". A null user
		// or password is appended as the text "null", and a null host becomes "".
		return new StringBuilder(hostname).append(":").append(hostPort).append(":").append(userId).append(":").append(password).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private IServerQueryService getServerQueryService() {
		if (getLog().isTraceEnabled()){getLog().trace("getServerQueryService enter");} //$NON-NLS-1$
		return (IServerQueryService) getService(IServerQueryService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		if (getLog().isTraceEnabled()){getLog().trace("getRepositoryItemService enter");} //$NON-NLS-1$
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private IInternalTeamBuildService getInternalTeamBuildService() {
		if (getLog().isTraceEnabled()){getLog().trace("getInternalTeamBuildService enter");} //$NON-NLS-1$
		return (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
	}

	private IInternalTeamBuildRequestService getInternalTeamBuildRequestService() {
		if (getLog().isTraceEnabled()){getLog().trace("getInternalTeamBuildRequestService enter");} //$NON-NLS-1$
		return (IInternalTeamBuildRequestService) getService(IInternalTeamBuildRequestService.class);
	}
	
	private IBuildAgentConnectService getBuildAgentConnectService() {
		if (getLog().isTraceEnabled()){getLog().trace("getBuildAgentConnectService enter");} //$NON-NLS-1$
		return (IBuildAgentConnectService) getService(IBuildAgentConnectService.class);
	}
	
	private IContentService getContentService() {
		if (getLog().isTraceEnabled()){getLog().trace("getContentService enter");} //$NON-NLS-1$
		return (IContentService) getService(IContentService.class);
	}	

	/**
	 * Key for a cached test, built from itemId followed by stateId. reset compares it with the key
	 * made from each current engine handle.
	 */
	private String getBuildEngineMapKey(ConnectionTestDetails testDetails) {
		return new StringBuilder(String.valueOf(testDetails.itemId)).append(testDetails.stateId).toString();
	}

	/**
	 * Key for a current engine handle. A new stateId after the engine is saved gives a new key, so
	 * cached tests of the old state are dropped at the next reset.
	 */
	private String getBuildEngineMapKey(IBuildEngineHandle buildEngineHandle) {
		if (buildEngineHandle.getStateId() == null) {
			// Without a stateId the key is the item id alone and never equals a cached entry's
			// itemId plus stateId, so that engine's entries are dropped at every reset.
			getLog().warn("Build Engine  Handle does not have the state Id. This can lead to cache entries being cleared more often");	
			return buildEngineHandle.getItemId().getUuidValue();
		}
		return new StringBuilder(String.valueOf(buildEngineHandle.getItemId().getUuidValue())).append(buildEngineHandle.getStateId().getUuidValue()).toString();
	}

	/**
	 * Returns the live cache map, not a copy.
	 */
	protected Map<String, ConnectionTestDetails> getResponsiveEngines() {
		return fResponsiveEngines;
	}


	/**
	 * One cached connection test. itemId and stateId tie it to one saved state of the engine, and
	 * monitoringThreshold, in minutes, sets how long reset keeps it.
	 */
	public static class ConnectionTestDetails {
		// public access for super speed
		public final ConnectionTestResult testResult;
		public final boolean isOverride;
		public final long engineLastContactTime;
		public final int monitoringThreshold;
		// use both IDs so the key is unique for all time
		public final String itemId;
		public final String stateId;

		public ConnectionTestDetails(ConnectionTestResult testResult, boolean isOverride, long engineLastContactTime, 
									 int monitoringThreshold, String itemId, String stateId) {
			this.testResult = testResult;
			this.isOverride = isOverride;
			this.engineLastContactTime = engineLastContactTime;
			this.monitoringThreshold = monitoringThreshold;
			this.itemId = itemId;
			this.stateId = stateId;
		}
	}
}
