/*
 * Manages the server side of a build's life: creating a build request together with its build
 * result, letting an engine claim or take the next pending request, starting, completing,
 * abandoning or cancelling the build, and reading derived data such as in-progress builds or the
 * state in which a result entered a given build state. Each public entry point validates its
 * arguments, finds the process area of the item involved and runs a process-advised operation
 * whose run method calls a matching WithoutProcess method. Those methods do the repository work
 * inside retryable blocks, some also in a transaction. A result moves from NOT_STARTED to
 * IN_PROGRESS and then to COMPLETED or INCOMPLETE, or from NOT_STARTED to CANCELED, while a
 * request's processed flag records that it has been claimed. Engine-facing calls then record the
 * engine's last contact time, and a real completion refreshes the definition's average statistics;
 * neither of these lets its own failure reach the caller.
 */
package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildAverageDataHandle;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.BuildDefinitionInstance;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildActivitiesHandle;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildRequestQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.process.ProcessConstants;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Holds no per-call state apart from the one constant; services, retry and transaction wrappers,
 * query helpers and save methods are all reached through the superclass, so every method can be
 * called on its own.
 */
public class TeamBuildRequestService extends AbstractTeamBuildService implements ITeamBuildRequestService {
	
	/**
	 * Upper bound on how many definition ids getRequestForBuildEngine places in one IN predicate
	 * before it splits them into several; it is read only through getMaxQueryArguments, so a
	 * subclass can change the limit.
	 */
	private final Integer MAX_QUERY_ARGUMENTS = 1000;

	/**
	 * Packs the separate arguments into a fresh parameters object and hands it to requestBuild2,
	 * which validates it again. A null property array adds nothing, so it behaves like an empty
	 * one; potential handlers stay empty and startBuild stays unset on this path.
	 */
	@Override
	public IItemsResponse requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildProperty[] newOrModifiedBuildProperties, IBuildProperty[] deletedBuildProperties, boolean allowDuplicateRequests, boolean personalBuild) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("newOrModifiedBuildProperties", newOrModifiedBuildProperties); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("deletedBuildProperties", deletedBuildProperties); //$NON-NLS-1$
		
		IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
		params.setBuildDefinition(buildDefinitionHandle);
		if (newOrModifiedBuildProperties != null)
			params.getNewOrModifiedBuildProperties().addAll(Arrays.asList(newOrModifiedBuildProperties));
		if (deletedBuildProperties != null)
			params.getDeletedBuildProperties().addAll(Arrays.asList(deletedBuildProperties));
		params.setAllowDuplicateRequests(allowDuplicateRequests);
		params.setPersonalBuild(personalBuild);
		
		return requestBuild2(params);
	}
	
	/**
	 * Validates the parameters, runs the advised requestBuild operation in the process area of the
	 * build definition and returns its report along with the request that was created or reused.
	 * The actual work happens in requestBuildWithoutProcess, which is reached only after the
	 * license check for the fully fetched definition.
	 */
	public IItemsResponse requestBuild2(final IBuildRequestParams params) throws TeamRepositoryException, IllegalArgumentException {
		validateBuildRequestParams(params);
		
		final IItemsResponse response = ProcessCommon.createItemsResponse();
		// Taken before the advised operation runs, so the engine's last contact time reflects when
		// this call began rather than when the request was saved.
		final Timestamp now = new Timestamp(System.currentTimeMillis());

		// Get the process area for the build definition.
		IProcessArea processArea = getProcessArea(params.getBuildDefinition());

		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		// The parameters are the operation data, so advisors can inspect the definition,
		// properties and handlers; getActions picks the personal-build action or the normal one,
		// which lets a process allow one and deny the other.
		IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.requestBuild", params, processArea) { //$NON-NLS-1$
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				// The complete definition is fetched here only for ensureLicense;
				// requestBuildWithoutProcess fetches the definition again inside its own
				// transaction.
				IBuildDefinition buildDefinition = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(params.getBuildDefinition(), IRepositoryItemService.COMPLETE);
				ensureLicense(buildDefinition);
				IBuildRequest buildRequest = requestBuildWithoutProcess(params);
				// A null request means no suitable active engine was found, and the caller then
				// receives an empty array of client items rather than no array.
				if (buildRequest != null)
					response.setClientItems(new IBuildRequest[] { buildRequest });
				else
					response.setClientItems(new IBuildRequest[] { });
				return null;
			}
			public String[] getActions() {
				if (params.isPersonalBuild()) {
					return ProcessConstants.REQUEST_BUILD_OPERATION_REQUEST_PERSONAL_BUILD_ACTION;
				} else {
					return ProcessConstants.REQUEST_BUILD_OPERATION_REQUEST_ACTION;
				}
			}
		});
		
		// Update last contact time for build engine
		if (params.isStartBuild()) {
			// get(0) is sound because validateBuildRequestParams rejects a start-build request
			// unless it names exactly one potential handler. This runs after the advised operation
			// has returned, outside its transaction, and setLastContactTime logs any failure
			// instead of throwing it.
			setLastContactTime((IBuildEngineHandle)params.getPotentialHandlers().get(0), now);
		}
		
		response.setOperationReport(report);
		return response;
	}
	
	/**
	 * Runs in a retryable, non-read-only transaction and returns one of three things: null when no
	 * active engine can take the request, the oldest existing unprocessed request for the same
	 * definition when duplicates are not allowed, or a newly built and saved request with its
	 * result and wrappers.
	 */
	protected IBuildRequest requestBuildWithoutProcess(final IBuildRequestParams params) throws TeamRepositoryException {
		validateBuildRequestParams(params);
		Object result = runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				return runInTransaction(false, new ITransactionRunnable() {
					public Object run() throws TeamRepositoryException {
						// Look for any matching build engines
						boolean startBuild = params.isStartBuild();
						// With startBuild set, the single handler is the engine that will run the
						// build immediately, so the request is marked as handled by it at
						// creation.
						IBuildEngineHandle buildEngineHandle = (startBuild ? (IBuildEngineHandle)params.getPotentialHandlers().get(0) : null);
						// The engine query is limited to engines supporting this definition when a
						// build is started or when no handlers were named. With handlers named and
						// no start, any active listed engine is enough. For example, handlers [e1]
						// without start checks only that e1 is active, while handlers [e1] with
						// start also needs e1 to support the definition.
						boolean supportingOnly = startBuild || params.getPotentialHandlers().isEmpty();
						IBuildEngine[] supportingServices = getActiveBuildEnginesForBuildDefinition(params.getBuildDefinition(), params.getPotentialHandlers(), supportingOnly);
						// An empty engine list is an error only for a start-build request, where
						// the engine and definition ids are fetched just to build the message;
						// otherwise the method quietly returns null and no request is created.
						if (supportingServices.length == 0) {
							if (startBuild) {
								IBuildEngine buildEngine = (IBuildEngine)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildEngineHandle, IBuildEngine.PROPERTIES_COMPLETE);
								IBuildDefinition buildDefinition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(params.getBuildDefinition(), IBuildDefinition.PROPERTIES_COMPLETE);
								throw new TeamBuildException(NLS.bind(Messages.getClientString("TeamBuildRequestService.0"), new Object[] { buildEngine.getId(), buildDefinition.getId() })); //$NON-NLS-1$
							} else {
								return null;
							}
						}
						
						// Determine whether a pending request for this build definition already exists
						IBuildRequest buildRequest = null;
						// When duplicates are not allowed, the oldest unprocessed request whose
						// definition instance carries this definition's id is reused; it is
						// returned as it was found, without being marked processed or started,
						// even if startBuild was asked for.
						if (!params.isAllowDuplicateRequests()) {
							buildRequest = getRequestForBuildDefinition(params.getBuildDefinition(), IBuildRequest.PROPERTIES_COMPLETE);
						}
						
						// The order of steps matters: the context id is set before addBuildResult
						// because the result and both wrappers copy it, and the definition
						// instance is added before addBuildResult because the result reads
						// isIgnoreWarnings from that instance.
						if (buildRequest == null) {
							buildRequest = BuildItemFactory.createBuildRequest();
							buildRequest.setCreated(new Timestamp(System.currentTimeMillis()));
							buildRequest.getPotentialHandlers().addAll(params.getPotentialHandlers());
							
							IBuildDefinition buildDefinition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(params.getBuildDefinition(), IBuildDefinition.PROPERTIES_COMPLETE);
							buildRequest.setContextId(buildDefinition.getContextId());

							// The parameter lists are turned into arrays so that
							// addBuildDefinitionInstance can merge them over the definition's own
							// properties by name.
							addBuildDefinitionInstance(buildRequest, buildDefinition,
								(IBuildProperty[])
									params.getNewOrModifiedBuildProperties().
										toArray(new IBuildProperty[params.getNewOrModifiedBuildProperties().size()]),
								(IBuildProperty[])
									params.getDeletedBuildProperties().
										toArray(new IBuildProperty[params.getDeletedBuildProperties().size()]));
							addBuildAction(buildRequest);
							addInitiatingContributor(buildRequest);
							// A start-build request is claimed at creation: it is marked processed
							// and gets the caller as handling contributor and the single engine as
							// handler, so no other engine can pick it up through the next-request
							// queries.
							if (startBuild) {
								buildRequest.setProcessed(true);
								addHandlingContributor(buildRequest);
								buildRequest.setHandler(buildEngineHandle);
							}
							// The result is created IN_PROGRESS with a real start time for a
							// start-build request, and NOT_STARTED otherwise; the unsaved request,
							// result and wrappers are then stored by saveNewRequest.
							addBuildResult(buildRequest, params.getBuildDefinition(), startBuild, params.isPersonalBuild());

							// Save all the build objects
							buildRequest = saveNewRequest(buildRequest);
						}
						
						return buildRequest;
					}
				});
			}
		});
		
		return (IBuildRequest)result;
	}
	
	/**
	 * Shared by requestBuild2 and requestBuildWithoutProcess; it throws before any repository or
	 * process work when the parameters, their definition or any listed property or handler is
	 * null.
	 */
	private void validateBuildRequestParams(IBuildRequestParams params) {
		ValidationHelper.validateNotNull("params", params); //$NON-NLS-1$
		ValidationHelper.validateNotNull("params.buildDefinition", params.getBuildDefinition()); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("params.newOrModifiedBuildProperties", params.getNewOrModifiedBuildProperties().toArray()); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("params.deletedBuildProperties", params.getDeletedBuildProperties().toArray()); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("params.potentialHandlers", params.getPotentialHandlers().toArray()); //$NON-NLS-1$
		// Starting a build needs exactly one engine; both zero and two or more handlers are
		// rejected, which is what makes the get(0) calls elsewhere valid.
		if (params.isStartBuild() && params.getPotentialHandlers().size() != 1) {
			throw new IllegalArgumentException(Messages.getClientString("TeamBuildRequestService.7")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Builds parameters naming one engine with startBuild set, so requestBuild2 creates the
	 * request and result already in progress and handled by that engine; properties are left as
	 * the definition defines them.
	 */
	public IItemsResponse requestAndStartBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException, TeamBuildException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		
		IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
		params.setBuildDefinition(buildDefinitionHandle);
		params.getPotentialHandlers().add(buildEngineHandle);
		params.setStartBuild(true);
		return requestBuild2(params);
	}

	/**
	 * Fetches a working copy of the request, makes sure the properties needed later are present,
	 * and runs the advised cancel operation in the request's process area. The personal-build flag
	 * is read before advising because getActions needs it to choose between the personal and
	 * normal cancel actions.
	 */
	@Override
	public IItemsResponse cancelPendingRequest(IBuildRequestHandle buildRequestHandle, String[] properties) throws TeamRepositoryException {
		ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
		
		final IItemsResponse response = ProcessCommon.createItemsResponse();

		// Fetch a working copy of the request to cancel.
		final IBuildRequest buildRequest = getPendingRequestToCancel(buildRequestHandle, properties);

		boolean personalBuild = isPersonalBuild(buildRequest.getBuildResult());
		IProcessArea processArea = getProcessArea(buildRequestHandle);

		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		// The working copy itself is the operation data, and the same object is later changed and
		// saved by the private cancelPendingRequest.
		IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.cancelPendingRequest", buildRequest, processArea) { //$NON-NLS-1$
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				IBuildRequest canceledRequest = cancelPendingRequest(buildRequest);
				response.setClientItems(new IBuildRequest[] { canceledRequest });
				return null;
			}
			public String[] getActions() {
				if (personalBuild) {
					return ProcessConstants.CANCEL_BUILD_REQUEST_OPERATION_CANCEL_PERSONAL_BUILD_REQUEST_ACTION;
				} else {
					return ProcessConstants.CANCEL_BUILD_REQUEST_OPERATION_CANCEL_ACTION;
				}
			}
		});
		
		response.setOperationReport(report);
		return response;
	}
	
	/**
	 * Cancels only while the result is NOT_STARTED. The request is marked processed, with the
	 * caller as handling contributor, and the result is moved to CANCELED; both are saved in one
	 * retryable transaction. A result in any other state raises a state exception, so a started or
	 * finished build cannot be cancelled this way.
	 */
	private IBuildRequest cancelPendingRequest(final IBuildRequest buildRequest) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
		Object result = runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				return runInTransaction(false, new ITransactionRunnable() {
					public Object run() throws TeamRepositoryException {
						IBuildRequest savedRequest = null;
						
						// Only the definition and state are fetched, since those are all the state
						// check and the exception message need; the fetched copy is immutable
						// until getWorkingCopy is called.
						IBuildResult buildResult = (IBuildResult)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildRequest.getBuildResult(), new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_STATE });
						if (buildResult.getState() == BuildState.NOT_STARTED) {
							buildRequest.setProcessed(true);
							addHandlingContributor(buildRequest);
							
							buildResult = (IBuildResult) buildResult.getWorkingCopy();
							setBuildState(buildResult, BuildState.CANCELED);
		
							// The result is saved before the request, and the saved request is
							// what the caller receives.
							saveWithoutProcess(buildResult);
							
							savedRequest = saveWithoutProcess(buildRequest);
						} else {
							throw createIllegalBuildStateException(buildResult, Messages.getClientString("TeamBuildRequestService.1")); //$NON-NLS-1$
						}
						return savedRequest;
					}
				});
			}
		});
		return (IBuildRequest)result;
	}
	
	/**
	 * Finds the next request for one definition id on behalf of an engine; an empty id is rejected
	 * here because engineSupportsDefinition compares ids with equals.
	 */
	public IItemsResponse getNextRequestByBuildDefinition(String buildDefinitionId, IBuildEngineHandle buildEngineHandle, String[] properties) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotEmpty("buildDefinitionId", buildDefinitionId); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
		
		return getNextRequest(buildDefinitionId, buildEngineHandle, properties);
	}

	/**
	 * A null definition id makes the shared private getNextRequest search every definition the
	 * engine supports, as well as requests that name this engine.
	 */
	@Override
	public IItemsResponse getNextRequest(IBuildEngineHandle buildEngineHandle, String[] properties) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return getNextRequest(null, buildEngineHandle, properties);
	}
	
	/**
	 * Lets an engine take a specific request rather than the oldest one. The operation uses the
	 * build-lifecycle id with the same get-next-request action as getNextRequest, so the same
	 * process rules govern both ways of taking work.
	 */
	public IItemsResponse claimRequest(final IBuildRequestHandle buildRequestHandle, final IBuildEngineHandle buildEngineHandle, final String[] properties) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
		
		final IItemsResponse response = ProcessCommon.createItemsResponse();

		// Get the process area for the buildEngineHandle.
		IProcessArea processArea = getProcessArea(buildEngineHandle);

		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		// The operation data is null, so advisors see only the action and the engine's process
		// area, not the request being claimed.
		IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.buildLifecycle", null, processArea) { //$NON-NLS-1$
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				IBuildRequest request = claimRequestWithoutProcess(buildRequestHandle, buildEngineHandle, properties);
				// When the request was already processed, no client items are set and the caller
				// gets a response with no request.
				if (request != null)
					response.setClientItems(new IBuildRequest[] { request });
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.BUILD_LIFECYCLE_OPERATION_GET_NEXT_REQUEST_ACTION;
			}
		});
		
		// The contact time is recorded whether or not the claim succeeded, because the engine did
		// reach the server.
		setLastContactTime(buildEngineHandle, new Timestamp(System.currentTimeMillis()));
		
		response.setOperationReport(report);
		return response;
	}
	
	/**
	 * Retries on stale data as well, so a save racing with another engine's claim is redone
	 * against fresh data. A request that is missing or already processed yields null instead of an
	 * error.
	 */
	protected IBuildRequest claimRequestWithoutProcess(final IBuildRequestHandle buildRequestHandle, final IBuildEngineHandle buildEngineHandle, final String[] properties) throws TeamRepositoryException {
		IBuildRequest buildRequest = (IBuildRequest)runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				String[] propertiesToFetch = properties;
				// The comparison is by identity with the COMPLETE array; any other property list
				// is widened so that the processed flag, handler, contributor, result and
				// definition instance the claim reads and writes are always fetched.
				if (propertiesToFetch != IRepositoryItemService.COMPLETE)
					propertiesToFetch = PropertyHelper.union(propertiesToFetch, new String[] { IBuildRequest.PROPERTY_BUILD_DEFINITION_INSTANCE, IBuildRequest.PROPERTY_PROCESSED, IBuildRequest.PROPERTY_HANDLER, IBuildRequest.PROPERTY_HANDLING_CONTRIBUTOR, IBuildRequest.PROPERTY_BUILD_RESULT });
				IBuildRequest buildRequest = (IBuildRequest)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildRequestHandle, propertiesToFetch);
				// Only claim the request if nobody has processed it yet
				if (buildRequest != null && !buildRequest.isProcessed()) {
					// Fetched items cannot be changed, so a working copy is taken before the claim
					// fields are set and saved.
					buildRequest = (IBuildRequest) buildRequest.getWorkingCopy();
					buildRequest.setProcessed(true);
					addHandlingContributor(buildRequest);
					buildRequest.setHandler(buildEngineHandle);
					
					// Save the request item
					buildRequest = saveWithoutProcess(buildRequest);
				} else {
					buildRequest = null;
				}
				return buildRequest;
			}
		});
		return buildRequest;
	}
	
	/**
	 * Shared by both next-request entry points; it advises in the engine's process area and always
	 * updates the engine's contact time afterwards, even when no request was found.
	 */
	private IItemsResponse getNextRequest(final String buildDefinitionId, final IBuildEngineHandle buildEngineHandle, final String[] properties) throws TeamRepositoryException {
		final IItemsResponse response = ProcessCommon.createItemsResponse();

		// Get the process area for the buildEngineHandle.
		IProcessArea processArea = getProcessArea(buildEngineHandle);

		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.buildLifecycle", null, processArea) { //$NON-NLS-1$
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				IBuildRequest request = getNextRequestWithoutProcess(buildDefinitionId, buildEngineHandle, properties);
				if (request != null)
					response.setClientItems(new IBuildRequest[] { request });
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.BUILD_LIFECYCLE_OPERATION_GET_NEXT_REQUEST_ACTION;
			}
		});
		
		setLastContactTime(buildEngineHandle, new Timestamp(System.currentTimeMillis()));
		
		response.setOperationReport(report);
		return response;
	}

	/**
	 * Picks the oldest matching unprocessed request and claims it for the engine. Two engines can
	 * find the same request, so the loop tries up to getNumberOfRetries times: a request found
	 * already processed, or a save that fails with stale data, sends it round again to look for
	 * the next candidate.
	 */
	protected IBuildRequest getNextRequestWithoutProcess(final String buildDefinitionId, final IBuildEngineHandle buildEngineHandle, final String[] properties) throws TeamRepositoryException {
		IBuildRequest buildRequest = (IBuildRequest)runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				IBuildRequest buildRequest = null;
				// Get the oldest request that is not processed; try several times in case
				// the found request has been processed in the meantime
				int numRetries = getNumberOfRetries();
				// With a retry count of zero the loop never runs and the method returns null
				// without querying.
				for (int i = 0; i < numRetries; i++) {
					try {
						String[] propertiesToFetch = properties;
						if (propertiesToFetch != IRepositoryItemService.COMPLETE)
							propertiesToFetch = PropertyHelper.union(propertiesToFetch, new String[] { IBuildRequest.PROPERTY_PROCESSED, IBuildRequest.PROPERTY_HANDLER, IBuildRequest.PROPERTY_HANDLING_CONTRIBUTOR, IBuildRequest.PROPERTY_BUILD_RESULT });
						// A null id searches across the engine's supported definitions and
						// requests that name it; a given id limits the search to that definition.
						if (buildDefinitionId == null) {
							buildRequest = getRequestForBuildEngine(buildEngineHandle, propertiesToFetch);
						} else {
							buildRequest = getRequestForBuildDefinitionAndEngine(buildDefinitionId, buildEngineHandle, propertiesToFetch);
						}
						
						// No request found
						if (buildRequest == null)
							return buildRequest;
						
						// The query already asks for unprocessed requests, but the record can
						// change before this check, so the flag is tested again on the fetched
						// copy.
						if (!buildRequest.isProcessed()) {
							// Update the buildRequest info
							buildRequest = (IBuildRequest)buildRequest.getWorkingCopy();
							buildRequest.setProcessed(true);
							addHandlingContributor(buildRequest);
							buildRequest.setHandler(buildEngineHandle);
							
							// Save the request item
							buildRequest = saveWithoutProcess(buildRequest);
							return buildRequest;
						} else {
							// Request has already been processed, so throw away for next try
							buildRequest = null;
						}
					} catch (StaleDataException e) {
						// Stale data, so try again
						buildRequest = null;
					}
				}
				// Every attempt found a request that another caller had taken or that went stale,
				// so the engine gets no work this time.
				return null;
			}
		});
		
		return buildRequest;
	}
	
	/**
	 * Persists the build start time and sets the build state to in progress.
	 * 
	 * @param buildRequestHandle The build request.
	 * @param properties The properties of the build result to return.
	 * @param now The build start time.  If <code>null</code>, then use the current time.
	 * @return The build result and the build request with new state.
	 * @throws TeamRepositoryException
	 * @throws TeamBuildStateException
	 */
	protected IItem[] startBuildWithoutProcess(final IBuildRequestHandle buildRequestHandle, final String[] properties, final Timestamp now) throws TeamRepositoryException, TeamBuildStateException {
		// The request must already be claimed and its result still NOT_STARTED. Otherwise a
		// processed-state or build-state exception is raised. Stale-data failures retry the whole
		// fetch, check and save.
		return (IItem[])runAsRetryableIncludingStaleData(new ITeamBuildRunnable<IItem[]>() {
			public IItem[] run() throws TeamRepositoryException {
				// Only the processed flag, result handle and handler are read; the handler is what
				// startBuild uses for the contact time.
				IBuildRequest buildRequest = (IBuildRequest)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildRequestHandle, new String[] { IBuildRequest.PROPERTY_PROCESSED, IBuildRequest.PROPERTY_BUILD_RESULT, IBuildRequest.PROPERTY_HANDLER });
				// The caller's property list is widened with the state and start time, because the
				// check and the update below rely on them.
				String[] resultProperties = PropertyHelper.union(properties, new String[] { IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_START_TIME });
				IBuildResult buildResult = (IBuildResult)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildRequest.getBuildResult(), resultProperties);
				if (buildRequest.isProcessed()) {
					if (buildResult.getState() == BuildState.NOT_STARTED) {
						buildResult = (IBuildResult) buildResult.getWorkingCopy();
						// A null time means the start time is taken at this moment, inside the
						// retry block, so each retry gets a fresh value.
						buildResult.setBuildStartTime(now == null ? getCurrentTimeMillis() : now.getTime());
						setBuildState(buildResult, BuildState.IN_PROGRESS);
		
						buildResult = saveWithoutProcess(buildResult);
						// The saved result comes first and the request second; the request is
						// returned as fetched, since starting changes only the result.
						return new IItem[] { buildResult, buildRequest };
					} else {
						throw createIllegalBuildStateException(buildResult, Messages.getClientString("TeamBuildService.1")); //$NON-NLS-1$
					}
				} else {
					throw createIllegalProcessedStateException(buildResult, Messages.getClientString("TeamBuildService.1")); //$NON-NLS-1$
				}
			}
		});
	}
	
	/**
	 * Starts the build of a claimed request. The advised operation passes null as the time, so the
	 * recorded start time comes from startBuildWithoutProcess, while the local time captured here
	 * is used only for the handler engine's contact time.
	 */
	@Override
	public IItemsResponse startBuild(final IBuildRequestHandle buildRequestHandle, final String[] properties) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
		
		final Timestamp now = new Timestamp(System.currentTimeMillis());

		final IItemsResponse response = ProcessCommon.createItemsResponse();

		// Get the process area for the buildRequestHandle.
		IProcessArea processArea = getProcessArea(buildRequestHandle);

		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		// A one-element array carries the request out of the anonymous operation; it stays null if
		// run never completes, and then no contact time is written.
		final IBuildRequest[] requestHolder = new IBuildRequest[1];
		IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.buildLifecycle", null, processArea) { //$NON-NLS-1$
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				IItem[] items = startBuildWithoutProcess(buildRequestHandle, properties, null);
				IBuildResult buildResult = (IBuildResult)items[0];
				IBuildRequest buildRequest = (IBuildRequest)items[1];
				response.setClientItems(new IBuildResult[] { buildResult });
				requestHolder[0] = buildRequest;
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.BUILD_LIFECYCLE_OPERATION_START_BUILD_ACTION;
			}
		});

		if (requestHolder[0] != null) {
			// The handler set when the request was claimed identifies which engine to mark as
			// having made contact.
			setLastContactTime(requestHolder[0].getHandler(), now);
		}
		
		response.setOperationReport(report);
		return response;
	}

	/**
	 * Lists results that are IN_PROGRESS and whose requests are both processed and handled by the
	 * given engine, which are the builds that engine is running now.
	 */
	@Override
	public IBuildResult[] getInProgressBuildsForEngine(final IBuildEngineHandle buildEngineHandle, final String[] properties) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		final QueryHelper helper = queryHelper();
		return (IBuildResult[])runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
				IItemQuery query = IItemQuery.FACTORY.newInstance(buildResultQueryModel);
				IPredicate left  = buildResultQueryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
				IPredicate middle = buildResultQueryModel.buildRequests().processed()._isTrue();
				// The handler's id is the only query argument, so queryParameters below holds
				// exactly one value, the engine's UUID.
				IPredicate right = buildResultQueryModel.buildRequests().handler().itemId()._eq(query.newUUIDArg());
				query.filter(left._and(middle)._and(right));

				Object[] queryParameters = new Object[] { buildEngineHandle.getItemId() };

				IItem[] items = helper.queryItems(query, queryParameters, properties);
				IBuildResult[] results = new IBuildResult[items.length];
				// The query returns plain items, so they are copied into a typed array of the same
				// length; zero matches give an empty array.
				System.arraycopy(items, 0, results, 0, items.length);
				return results;
			}
		});
	}

	/**
	 * With buildNotNecessary the result must still be NOT_STARTED and is deleted, and null is
	 * returned. Otherwise it must be IN_PROGRESS and becomes COMPLETED, with the time taken, the
	 * status and the activities settled before a single save. Any other state raises a state
	 * exception.
	 */
	protected IBuildResult makeBuildCompleteWithoutProcess(final IBuildResultHandle buildResultHandle, final boolean buildNotNecessary, final BuildStatus buildStatus, final String[] properties) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
		IBuildResult completeResult = (IBuildResult)runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				String[] propertiesToFetch = properties;
				if (propertiesToFetch != IRepositoryItemService.COMPLETE)
					propertiesToFetch = PropertyHelper.union(properties, new String[] { IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_STATUS, IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_BUILD_TIME_TAKEN, IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_ACTIVITIES, IBuildResult.PROPERTY_IGNORE_WARNINGS });
				IBuildResult buildResult = getBuildResult(buildResultHandle, propertiesToFetch);
				if (buildNotNecessary) {
					if (buildResult.getState() == BuildState.NOT_STARTED) {
						// This build is not going to run, so delete the build result
						doDeleteWithoutProcess(buildResult);
						buildResult = null;
					} else {
						throw createIllegalBuildStateException(buildResult, Messages.getClientString("TeamBuildService.5")); //$NON-NLS-1$
					}
				} else {
					if (buildResult.getState() == BuildState.IN_PROGRESS) {
						setBuildState(buildResult, BuildState.COMPLETED);
						setBuildTimeTaken(buildResult);
						
						// Only take over the given status if it is more severe than the current one
						if (buildStatus.isMoreSevere(buildResult.getStatus())) {
							// The status only moves towards more severe. For example, a result
							// that was already marked at a higher severity keeps that status when
							// the caller passes OK, while an OK result takes whatever more severe
							// status is given.
							buildResult.setStatus(buildStatus);
						}

						// Results created by addBuildResult always get an activities wrapper, but
						// the handle is checked anyway, and a result without one skips the
						// activity bookkeeping.
						IBuildActivitiesHandle activitiesHandle = ((BuildResult)buildResult).getBuildActivities();
						
						if (activitiesHandle != null) {
							IBuildActivities buildActivities = (IBuildActivities)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(activitiesHandle, IBuildActivities.PROPERTIES_COMPLETE);
							buildActivities = (IBuildActivities) buildActivities.getWorkingCopy();
							List<IBuildActivityId> rootActivities = BuildActivityHelper.getRootActivities(buildActivities.getActivities());
							// Elapsed time is measured from the stored start time to now and is
							// handed to the helper, which decides whether open activities should
							// be closed automatically.
							long buildTimeElapsed = System.currentTimeMillis() - buildResult.getBuildStartTime();
							// The activities are saved only when the helper reports that it
							// changed something, which avoids a needless save.
							if (BuildActivityHelper.autoCompleteBuildActivities(buildTimeElapsed, rootActivities, BuildActivityHelper.mapActivities(buildActivities.getActivities()))) {
								buildActivities = saveWithoutProcess(buildActivities);
							}
							
							// Any activity still reported as current after auto-completion raises
							// the status to WARNING, but only if WARNING is more severe than the
							// status already set.
							if (BuildActivityHelper.getCurrentActivities(buildActivities.getActivities()).size() > 0) {
								BuildStatus incompleteActivitiesStatus = BuildStatus.WARNING;
								if (incompleteActivitiesStatus.isMoreSevere(buildResult.getStatus())) {
									((BuildResult)buildResult).setBuildStatus(incompleteActivitiesStatus.name());
								}
							}
						}

						buildResult = saveWithoutProcess(buildResult);
					} else {
						throw createIllegalBuildStateException(buildResult, Messages.getClientString("TeamBuildService.5")); //$NON-NLS-1$
					}
				}
				return buildResult;
			}
		});
		return completeResult;
	}

	/**
	 * The public completion path always passes OK, so the status can only stay as it is or be
	 * raised later by open activities.
	 */
	@Override
	public IItemsResponse makeBuildComplete(IBuildResultHandle buildResultHandle, boolean buildNotNecessary, String[] properties) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
		return makeBuildComplete(buildResultHandle, buildNotNecessary, BuildStatus.OK, properties);
	}

	public IItemsResponse makeBuildCompleteWithStatus(final IBuildResultHandle buildResultHandle, final String buildStatusName, final String[] properties) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildStatusName", buildStatusName); //$NON-NLS-1$
		// An unknown name makes the standard enum valueOf throw IllegalArgumentException before
		// any process work begins.
		BuildStatus buildStatus = BuildStatus.valueOf(buildStatusName);
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
		return makeBuildComplete(buildResultHandle, false, buildStatus, properties);
	}
	
	/**
	 * Runs the advised completion in the result's process area. When the build really ran, it then
	 * refreshes the definition's average statistics from the result the operation stored, outside
	 * the operation's own work.
	 */
	private IItemsResponse makeBuildComplete(final IBuildResultHandle buildResultHandle, final boolean buildNotNecessary, final BuildStatus buildStatus, final String[] properties) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
		final IItemsResponse response = ProcessCommon.createItemsResponse();

		// Get the process area for the buildResultHandle.
		IProcessArea processArea = getProcessArea(buildResultHandle);

		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.buildLifecycle", null, processArea) { //$NON-NLS-1$
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				IBuildResult completeResult = makeBuildCompleteWithoutProcess(buildResultHandle, buildNotNecessary, buildStatus, properties);
				if (completeResult != null)
					response.setClientItems(new IBuildResult[] { completeResult });
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.BUILD_LIFECYCLE_OPERATION_COMPLETE_BUILD_ACTION;
			}
		});
		
		response.setOperationReport(report);
		
		// Update build definition if the build actually happened
		if (!buildNotNecessary) {
			// The first client item is the completed result set in run, and its definition handle
			// selects which statistics to refresh.
			IBuildResult completeResult = (IBuildResult)response.getFirstClientItem();
			updateBuildDefinitionStatistics(completeResult.getBuildDefinition());
		}
		
		return response;
	}
	
	/**
	 * Statistics are best-effort: errors are logged with the definition id rather than thrown. The
	 * work is held under a lock on the definition item and retried on stale data, so two
	 * completions of the same definition cannot interleave their average updates.
	 */
	protected void updateBuildDefinitionStatistics(final IBuildDefinitionHandle definitionHandle) throws TeamRepositoryException {
		final IBuildDefinition definition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(definitionHandle, IRepositoryItemService.COMPLETE);
		
		// Update the build definition statistics, but don't fail if we encounter a problem while doing so.
		String logMessage = NLS.bind(Messages.getServerString("TeamBuildRequestService.2"), definition.getId()); //$NON-NLS-1$
		// The definition fetched above serves two purposes: its id for the log message and its
		// handle for doUpdateBuildDefinitionStatistics, which fetches the definition again itself.
		runWithoutException(logMessage, new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				return runWithItemLock(definitionHandle, new ITeamBuildRunnable() {
					public Object run() throws TeamRepositoryException {
						return runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {
							public Object run() throws TeamRepositoryException {
								doUpdateBuildDefinitionStatistics(definition);
								return null;
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Abandons a running build. The personal-build flag is read first so that getActions can pick
	 * the personal or normal abandon action, and the result handle is the operation data.
	 */
	@Override
	public IItemsResponse makeBuildIncomplete(final IBuildResultHandle buildResultHandle, final String[] properties) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		final IItemsResponse response = ProcessCommon.createItemsResponse();

		// Get the process area of the buildResultHandle.
		boolean personalBuild = isPersonalBuild(buildResultHandle);
		IProcessArea processArea = getProcessArea(buildResultHandle);

		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.abandonBuild", buildResultHandle, processArea) { //$NON-NLS-1$
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				IBuildResult incompleteResult = makeBuildIncompleteWithoutProcess(buildResultHandle, properties);
				response.setClientItems(new IBuildResult[] { incompleteResult });
				return null;
			}
			public String[] getActions() {
				if (personalBuild) {
					return ProcessConstants.ABANDON_BUILD_OPERATION_ABANDON_PERSONAL_BUILD_ACTION;
				} else {
					return ProcessConstants.ABANDON_BUILD_OPERATION_ABANDON_ACTION;
				}
			}
		});
		
		response.setOperationReport(report);
		return response;
	}

	/**
	 * Only an IN_PROGRESS result can be abandoned. It becomes INCOMPLETE with its elapsed time
	 * recorded, in a retryable block; any other state raises a state exception.
	 */
	protected IBuildResult makeBuildIncompleteWithoutProcess(final IBuildResultHandle buildResultHandle, final String[] properties) throws TeamRepositoryException {
		return (IBuildResult)runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				String[] propertiesToFetch = properties;
				if (propertiesToFetch != IRepositoryItemService.COMPLETE)
					propertiesToFetch = PropertyHelper.union(properties, new String[] { IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_BUILD_TIME_TAKEN, IBuildResult.PROPERTY_BUILD_DEFINITION });
				IBuildResult buildResult = getBuildResult(buildResultHandle, propertiesToFetch);
				if (buildResult.getState() == BuildState.IN_PROGRESS) {
					setBuildState(buildResult, BuildState.INCOMPLETE);
					setBuildTimeTaken(buildResult);
					
					buildResult = saveWithoutProcess(buildResult);
				} else {
					throw createIllegalBuildStateException(buildResult, Messages.getClientString("TeamBuildRequestService.3")); //$NON-NLS-1$
				}
				return buildResult;
			}
		});
	}

	/**
	 * Returns each build definition that at least one active engine supports, using the
	 * uncommitted query helper.
	 */
	@Override
	public IBuildDefinition[] getActiveBuildDefinitions(final String[] properties) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		final QueryHelper helper = uncommittedQueryHelper();
		return (IBuildDefinition[])runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				BaseBuildEngineQueryModel.BuildEngineQueryModel buildEngineQueryModel = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
				// The query returns the engines' supported definitions rather than the engines,
				// and distinct collapses a definition shared by several active engines into one
				// item.
				IItemQuery query = IItemQuery.FACTORY.newInstance(buildEngineQueryModel.supportedBuildDefinitions());
				query.distinct();
				query.filter(buildEngineQueryModel.active()._isTrue());
	
				IItem[] items = helper.queryItems(query, IServerQueryService.EMPTY_PARAMETERS, properties);
				IBuildDefinition[] buildDefinitions = new IBuildDefinition[items.length];
				System.arraycopy(items, 0, buildDefinitions, 0, items.length);
				return buildDefinitions;
			}
		});
	}
	
	//
	// Private methods
	//

	/*
	 * Adds the currently authenticated contributor as the initiating contributor.
	 */
	private void addInitiatingContributor(IBuildRequest buildRequest) {
		buildRequest.setInitiatingContributor(getAuthenticatedContributor());
	}

	/*
	 * Adds the currently authenticated contributor as the handling contributor.
	 */
	private void addHandlingContributor(IBuildRequest buildRequest) {
		buildRequest.setHandlingContributor(getAuthenticatedContributor());
	}

	/**
	 * Creates the unsaved result for a new request and links the two both ways. It also gives the
	 * result its contributions and activities wrappers, all with the request's context id, so
	 * saveNewRequest can store the whole group.
	 */
	private void addBuildResult(IBuildRequest buildRequest, IBuildDefinitionHandle buildDefinitionHandle, boolean startBuild, boolean personalBuild) {
		IBuildResult buildResult = BuildItemFactory.createBuildResult();
		
		UUID contextId = buildRequest.getContextId();
		buildResult.setContextId(contextId);
		// A started build begins IN_PROGRESS with the current time; a queued build begins
		// NOT_STARTED.
		setBuildState(buildResult, startBuild ? BuildState.IN_PROGRESS : BuildState.NOT_STARTED);
		buildResult.setStatus(BuildStatus.OK);
		buildResult.setPersonalBuild(personalBuild);
		buildResult.setIgnoreWarnings(buildRequest.getBuildDefinitionInstance().isIgnoreWarnings());
		buildResult.setBuildDefinition(buildDefinitionHandle);
		
		if (startBuild) {
			buildResult.setBuildStartTime(System.currentTimeMillis());
		} else {
			// Long.MAX_VALUE stands for a build with no start yet. With this value,
			// setBuildTimeTaken records nothing, because its check needs a start time earlier than
			// now.
			buildResult.setBuildStartTime(Long.MAX_VALUE);
		}
		buildRequest.setBuildResult(buildResult);
		// Adding the request to the result's list makes the link two-way, which the in-progress
		// query relies on when it follows a result to its requests.
		buildResult.getBuildRequests().add(buildRequest);

		// Add a build result wrapper for the contributions
		IBuildResultContributions buildResultsContribution = (IBuildResultContributions) IBuildResultContributions.ITEM_TYPE.createItem();
		// Both wrappers point back to the result and share its context id, so they fall under the
		// same access rules as the result.
		buildResultsContribution.setContextId(contextId);
		buildResultsContribution.setBuildResult(buildResult);
		((BuildResult)buildResult).setBuildResultContributions(buildResultsContribution);

		// Add a build result wrapper for the build activities
		IBuildActivities buildActivities = (IBuildActivities) IBuildActivities.ITEM_TYPE.createItem();
		buildActivities.setContextId(contextId);
		buildActivities.setBuildResult(buildResult);
		((BuildResult)buildResult).setBuildActivities(buildActivities);
	}

	/**
	 * Saves the request first and returns that saved copy, then saves the contributions and
	 * activities wrappers and finally the result; the other saved copies are not kept.
	 */
	private IBuildRequest saveNewRequest(IBuildRequest buildRequest) throws TeamRepositoryException {
		// Save the build request, then the result's wrappers, then the build result itself
		BuildResult buildResult = (BuildResult) buildRequest.getBuildResult();
		IBuildResultContributions contributions = (IBuildResultContributions) buildResult.getBuildResultContributions();
		IBuildActivities activities = (IBuildActivities) buildResult.getBuildActivities();
		buildRequest = saveWithoutProcess(buildRequest);
		saveWithoutProcess(contributions);
		saveWithoutProcess(activities);
		saveWithoutProcess(buildResult);
		return buildRequest;
	}

	/**
	 * Builds the definition snapshot stored with a request: the id, a description shortened to fit
	 * the attribute, the ignore-warnings flag, the merged properties and copies of the
	 * configuration elements.
	 */
	private void addBuildDefinitionInstance(IBuildRequest buildRequest, IBuildDefinition buildDefinition, IBuildProperty[] newOrModifiedBuildProperties, IBuildProperty[] deletedBuildProperties) throws TeamRepositoryException {
		// Copy properties from build definition, but maintain some attributes
		BuildDefinitionInstance typeInstance = (BuildDefinitionInstance)BuildItemFactory.createBuildDefinitionInstance();
		typeInstance.setBuildDefinitionId(buildDefinition.getId());
		// The definition's description can be longer than the instance attribute allows, so it is
		// cut to the permitted length rather than making the save fail.
		String shortenedDescription = ItemHelper.validateStringAttributeLength(buildDefinition.getDescription(), typeInstance.getHelperType(), "description"); //$NON-NLS-1$
		typeInstance.setDescription(shortenedDescription);
		typeInstance.setIgnoreWarnings(buildDefinition.isIgnoreWarnings());
		// Transform properties list to a map keyed by name for merging
		HashMap<String, IBuildProperty> allProperties = new HashMap<String, IBuildProperty>();
		List typeProperties = buildDefinition.getProperties();
		Iterator iter = typeProperties.iterator();
		while (iter.hasNext()) {
			IBuildProperty buildProperty = (IBuildProperty)iter.next();
			// Keyed by name, so a later put with the same name replaces the earlier entry.
			allProperties.put(buildProperty.getName(), buildProperty);
		}
		
		// Merge order is definition first, then additions and changes, then deletions. For
		// example, definition a=1, b=2 with new b=3, c=4 and deleted a gives b=3 and c=4; a name
		// both added and deleted is removed.
		if (newOrModifiedBuildProperties != null) {
			for (IBuildProperty buildProperty : newOrModifiedBuildProperties)
				allProperties.put(buildProperty.getName(), buildProperty);
		}
		if (deletedBuildProperties != null) {
			for (IBuildProperty buildProperty : deletedBuildProperties)
				allProperties.remove(buildProperty.getName());
		}
		List typeInstanceProperties = typeInstance.getProperties();
		// HashMap order is unspecified, so the instance's properties do not keep the definition's
		// order.
		Iterator<IBuildProperty> valueIter = allProperties.values().iterator();
		while (valueIter.hasNext()) {
			IBuildProperty buildProperty = valueIter.next();
			// The hidden-property conversion works on the object returned by copyProperty, not on
			// the definition's own property entry.
			buildProperty = buildProperty.copyProperty();
			convertBrinoNixHiddenProperty(buildDefinition, buildProperty);
			typeInstanceProperties.add(buildProperty);
		}
		
		// Done after the properties so that the instance is complete before it is attached to the
		// request.
		copyConfigurationElements(buildDefinition, typeInstance);
		buildRequest.setBuildDefinitionInstance(typeInstance);
	}

	/**
	 * For properties the helper flags as BrinoNix hidden, the stored value is decrypted when
	 * possible. If the result is the dummy password, it is replaced by the definition's secret
	 * stored under the key derived from the property name.
	 */
	private void convertBrinoNixHiddenProperty(IBuildDefinition buildDefinition, IBuildProperty buildProperty) throws TeamRepositoryException {
		if (BuildEngineHelper.isBrinoNixHiddenProperty(buildProperty)) {
			String value = buildProperty.getValue();
			// A null or empty value skips decryption and goes straight to the dummy-password
			// check.
			if (value == null || value.isEmpty()) {
				// don't try to do anything
			} else {
				try {
					// If decryption throws, the stored value is kept unchanged and the check below
					// runs on it.
					value = ObfuscationHelper.decryptString(value);
				} catch (Exception e) {
				}
			}
			if (PasswordHelper.isDummyPassword(value)) {
				String secret = getSecret(buildDefinition, BuildEngineHelper.getSecretKey(buildProperty.getName()));
				// A missing secret becomes an empty value, so the property never carries the dummy
				// password into the request.
				if (secret == null) {
					secret = "";
				}
				buildProperty.setValue(secret);
			}
		}
	}
	
	private void addBuildAction(IBuildRequest buildRequest) {
		// Every request created here carries the same request-build action.
		buildRequest.setBuildAction(BuildItemFactory.createBuildAction("com.ibm.team.build.action.requestBuild")); //$NON-NLS-1$
	}
	
	/**
	 * Returns the active engines, optionally limited to the listed handlers and to engines
	 * supporting the definition. Query arguments are created and values appended in the same
	 * order, handlers first and then the definition id. For example, two handlers with
	 * supportingOnly give the values [h1, h2, definition UUID].
	 */
	private IBuildEngine[] getActiveBuildEnginesForBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle, List<IBuildEngineHandle> potentialHandlers, boolean supportingOnly) throws TeamRepositoryException {
		BaseBuildEngineQueryModel.BuildEngineQueryModel buildEngineQueryModel = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildEngineQueryModel);

		List<Object> args = new ArrayList<Object>();

		// Only restrict to potential handlers if there were some declared by the caller
		IPredicate handlers = null;
		// A null or empty handler list adds no handler restriction at all, rather than matching
		// nothing.
		if ((potentialHandlers != null) && (potentialHandlers.size() > 0)) {
			// One item handle parameter per potential handler
			IItemHandleInputArg[] inputArgs = new IItemHandleInputArg[potentialHandlers.size()];
			for (int i = 0; i < inputArgs.length; i++)
				inputArgs[i] = query.newItemHandleArg();
			handlers = buildEngineQueryModel._in(inputArgs);
			args.addAll(potentialHandlers);
		}

		IPredicate supported = null;
		if (supportingOnly) {
			supported = buildEngineQueryModel.supportedBuildDefinitions().itemId()._eq(query.newUUIDArg());
			args.add(buildDefinitionHandle.getItemId());
		}

		IPredicate active = buildEngineQueryModel.active()._isTrue();
		IPredicate predicate = active;
		// Active is always required; the supported and handler predicates are combined with it
		// only when they were built.
		if (supported != null)
			predicate = supported._and(predicate);
		if (handlers != null) {
			predicate = handlers._and(predicate);
		}
		query.filter(predicate);

		IItem[] items = queryHelper().queryItems(query, args.toArray());
		IBuildEngine[] buildEngines = new IBuildEngine[items.length];
		System.arraycopy(items, 0, buildEngines, 0, items.length);
		return buildEngines;
	}

	/**
	 * Finds the oldest unprocessed request that either names this engine as a potential handler or
	 * names no handler and belongs to a definition the engine supports. When the engine's
	 * requestFilter fixes a personal-build value, the search also skips requests whose result does
	 * not match it.
	 */
	private IBuildRequest getRequestForBuildEngine(IBuildEngineHandle buildEngineHandle, String[] properties) throws TeamRepositoryException {
		int maxQueryArguments = getMaxQueryArguments();
		IBuildEngine buildEngine = (IBuildEngine)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildEngineHandle, new String[] { IBuildEngine.PROPERTY_PROPERTIES });
		Boolean personalBuildFilter = getPersonalBuildFilter(buildEngine);
		// Match supported build definition, with priority matching potential handler
		BaseBuildRequestQueryModel.BuildRequestQueryModel buildRequestQueryModel = BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildRequestQueryModel);

		List<Object> queryParams = new ArrayList<Object>();

		String[] supportedDefinitionIds = getSupportedDefinitionsForEngine(buildEngineHandle);
		
		// One string argument per supported definition id. An engine that supports nothing leaves
		// the array empty, and the supported branch is then dropped entirely.
		IStringInputArg[] inputArgs = new IStringInputArg[supportedDefinitionIds.length];
		IPredicate definitionIdPredicate = null;
		if (supportedDefinitionIds.length > 0) {
			for (int i = 0; i < supportedDefinitionIds.length; i++) {
				inputArgs[i] = query.newStringArg();
				queryParams.add(supportedDefinitionIds[i]);
			}

			// Catch case where number of arguments exceeds the maximum allowed in a query.
			if (supportedDefinitionIds.length > maxQueryArguments) {
				// Beyond the limit the ids are split into slices, each used in its own IN
				// predicate, and the slices are joined with OR. For example, 2500 ids with the
				// limit at 1000 give slices of 1000, 1000 and 500.
				List<IPredicate> tempDefinitionIdPredicateList = new ArrayList<IPredicate>();
				
				// Break the arguments into sets of at most maxQueryArguments.
				for (int i = 0; i < supportedDefinitionIds.length; i += maxQueryArguments) {
					IPredicate tempDefinitionIdPredicate;
					String[] partDefinitionIds = null;
					// The last slice is shorter when the count is not a multiple of the limit, and
					// copyOfRange is bounded so that it does not read past the end.
					if ((supportedDefinitionIds.length - i) < maxQueryArguments) {
						partDefinitionIds = Arrays.copyOfRange(supportedDefinitionIds, i, supportedDefinitionIds.length);
					} else {
						partDefinitionIds = Arrays.copyOfRange(supportedDefinitionIds, i, i + maxQueryArguments);
					}
					tempDefinitionIdPredicate = buildRequestQueryModel.buildDefinitionInstance().buildDefinitionId()._in(partDefinitionIds);
					tempDefinitionIdPredicateList.add(tempDefinitionIdPredicate);
				}
				
				// Combine all the sets together into a single predicate
				for(IPredicate tempDefinitionIdPredicate : tempDefinitionIdPredicateList)
				{
					// The first slice starts the combined predicate, and each later one is joined
					// to it with OR.
					if (definitionIdPredicate == null)
					{
						definitionIdPredicate = tempDefinitionIdPredicate;
					}
					else
					{
						definitionIdPredicate = definitionIdPredicate._or(tempDefinitionIdPredicate);
					}
				}
			} else {
				// Within the limit, a single IN predicate uses the string arguments created above,
				// which line up with the ids added to queryParams.
				definitionIdPredicate = buildRequestQueryModel.buildDefinitionInstance().buildDefinitionId()._in(inputArgs);
			}
		}

		IPredicate supported = inputArgs.length == 0 ? null : definitionIdPredicate;
		IPredicate potentialHandlerMatches = buildRequestQueryModel.potentialHandlers().itemId()._eq(query.newUUIDArg());
		queryParams.add(buildEngineHandle.getItemId());
		IPredicate noPotentialHandler = buildRequestQueryModel.potentialHandlers()._isEmpty();
		IPredicate notProcessed = buildRequestQueryModel.processed()._isFalse();
		// Requests naming this engine always match; definition support counts only for requests
		// with no handler, so an engine never takes a request meant for a different engine.
		IPredicate supportedOrHandler = supported == null ? potentialHandlerMatches : potentialHandlerMatches._or(supported._and(noPotentialHandler));
		IPredicate predicate = notProcessed._and(supportedOrHandler);
		query.filter(predicate);
		// Oldest first, so pending requests are handed out in creation order.
		query.orderByAsc(buildRequestQueryModel.created());
		
		// The engine's UUID was added to queryParams after the definition ids, which matches the
		// order in which the query arguments were created.
		return findFirstRequestMatching(query, queryParams.toArray(), properties, personalBuildFilter);
	}
	
	/**
	 * Find the first request record matching the query and personalBuildFilter.
	 * The query does not filter based on the personalBuild attribute of the
	 * build results. If the personalBuildFilter is null then the
	 * personalBuild attribute is treated a don't care and the first record
	 * matching the original query is returned. If the personalBuildFilter is
	 * non-null then the first record matching the query and having the
	 * corresponding value for the personalBuild attribute is returned. 
	 * 
	 * @param query
	 * @param queryParams
	 * @param properties The properties of the request record to return. 
	 * @param personalBuildFilter The personal build filter.
	 * If null then no filtering is done. If non-null then this is used with the personalBuild attribute of the build result. 
	 * @throws TeamRepositoryException
	 * @return The first matching request or null if none.
	 */
	private IBuildRequest findFirstRequestMatching(final IItemQuery query, final Object[] queryParams, final String[] properties, final Boolean personalBuildFilter) throws TeamRepositoryException {
		if (personalBuildFilter == null) {
			// Without a filter, one row is enough, so the query is capped at a single item.
			IItem[] items = queryHelper().queryItems(query, queryParams, properties, 1);
			if (items.length == 1) {
				return (IBuildRequest)items[0];
			} else {
				return null;
			}
		}
		
		// Otherwise look for the first request whose build result matches the filter.
		final int maxSize = 2048;
		// With a filter, each candidate's result is fetched for its personal-build flag, and the
		// first request whose flag equals the filter is returned; 2048 is passed to the helper as
		// its size bound.
		return (IBuildRequest)queryHelper().queryFirstItemMatching(query, queryParams, properties, maxSize, new QueryHelper.IItemPredicate() {
			public boolean value(IItem item) throws TeamRepositoryException {
				IBuildRequest request = (IBuildRequest) item;
				IBuildResult result = (IBuildResult) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(request.getBuildResult(), new String[]{IBuildResult.PROPERTY_PERSONAL_BUILD});
				if (result.isPersonalBuild() == personalBuildFilter.booleanValue()) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Returns the personal build filter based on the requestFilter property. Returns null if none available.
	 * @param buildEngine
	 * @return The personal build filter based on the requestFilter property. Null if none available.
	 */
	private Boolean getPersonalBuildFilter(IBuildEngine buildEngine) {
		// The requestFilter property is read as a location string, and only its query parameters
		// are used.
		IBuildProperty filterProperty = buildEngine.getProperty("requestFilter"); //$NON-NLS-1$
		if (filterProperty != null)
		{
			Location location = Location.itemLocation(buildEngine, null, (String) filterProperty.getValue(), null);
			Map queryParms = location.getQueryParms();
			String key = BuildPackage.eINSTANCE.getBuildResult_PersonalBuild().getName();
			String[] values = (String[])queryParms.get(key);
			// Only a single value yields a filter. Boolean.parseBoolean gives true for "true" in
			// any case and false for anything else, so "yes" means non-personal builds. A missing
			// key or a repeated key gives null, meaning no filtering.
			if (values != null && values.length == 1) {
				return Boolean.parseBoolean(values[0]);
			}
		}
		return null;
	}
	
	/**
	 * Returns the id strings of the definitions the engine supports, read through a data query, in
	 * the order the rows come back; an engine with none gives an empty array.
	 */
	private String[] getSupportedDefinitionsForEngine(IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException {
		BaseBuildEngineQueryModel.BuildEngineQueryModel buildEngineQueryModel = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
		IDataQuery dataQuery = IDataQuery.FACTORY.newInstance(buildEngineQueryModel);
		dataQuery.select(buildEngineQueryModel.supportedBuildDefinitions().id());
		dataQuery.filter(buildEngineQueryModel.itemId()._eq(dataQuery.newUUIDArg()));

		IDataQueryResult dataQueryResult = ((IServerQueryService)getService(IServerQueryService.class)).queryData(dataQuery, new Object[] { buildEngineHandle.getItemId() });
		try {
			ArrayList<String> supportedDefinitionIds = new ArrayList<String>();
			while (dataQueryResult.hasNext())
				supportedDefinitionIds.add(dataQueryResult.nextDataRow().getString(0));
			return supportedDefinitionIds.toArray(new String[supportedDefinitionIds.size()]);
		} finally {
			// The query result is closed in finally, so it is released even when reading a row
			// fails.
			dataQueryResult.close();
		}
	}

	/**
	 * Used for duplicate detection: it finds the oldest unprocessed request whose definition
	 * instance carries this definition's id, whatever its handlers, or null if none exists.
	 */
	private IBuildRequest getRequestForBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle, String[] properties) throws TeamRepositoryException {
		IBuildDefinition buildDefinition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildDefinitionHandle, new String[] { IBuildDefinition.PROPERTY_ID });
		BaseBuildRequestQueryModel.BuildRequestQueryModel buildRequestQueryModel = BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildRequestQueryModel);

		IPredicate matchingDefinitionId = buildRequestQueryModel.buildDefinitionInstance().buildDefinitionId()._eq(query.newStringArg());
		IPredicate notProcessed = buildRequestQueryModel.processed()._isFalse();
		query.filter(notProcessed._and(matchingDefinitionId));
		
		query.orderByAsc(buildRequestQueryModel.created());

		IItem[] items = queryHelper().queryItems(query, new Object[] { buildDefinition.getId() }, properties, 1);
		if (items.length > 0)
			return (IBuildRequest)items[0];
		else
			return null;
	}

	/**
	 * Finds the oldest unprocessed request for one definition id whose result is still
	 * NOT_STARTED. It applies the engine's personal-build filter in the same way as the
	 * engine-wide search.
	 */
	private IBuildRequest getRequestForBuildDefinitionAndEngine(String buildDefinitionId, IBuildEngineHandle buildEngineHandle, String[] properties) throws TeamRepositoryException {
		IBuildEngine buildEngine = (IBuildEngine)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildEngineHandle, new String[] { IBuildEngine.PROPERTY_PROPERTIES });
		Boolean personalBuildFilter = getPersonalBuildFilter(buildEngine);
		
		BaseBuildRequestQueryModel.BuildRequestQueryModel buildRequestQueryModel = BaseBuildRequestQueryModel.BuildRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildRequestQueryModel);

		// Get the oldest request that is not processed

		IPredicate potentialHandlerMatches = buildRequestQueryModel.potentialHandlers().itemId()._eq(query.newUUIDArg());
		// Allow match if no potential handler was specified...
		IPredicate noPotentialHandler = buildRequestQueryModel.potentialHandlers()._isEmpty();
		// ...as long as the build request hasn't been processed already.
		IPredicate notProcessed = buildRequestQueryModel.processed()._isFalse();
		// Match build definition
		IPredicate matchingDefinitionId = buildRequestQueryModel.buildDefinitionInstance().buildDefinitionId()._eq(query.newStringArg());
		IPredicate notStarted = buildRequestQueryModel.buildResult().buildState()._eq(BuildState.NOT_STARTED.name());

		// An engine that supports the definition may also take requests naming no handler;
		// otherwise it gets only requests that name it explicitly.
		if (engineSupportsDefinition(buildEngineHandle, buildDefinitionId)) {
			query.filter(notProcessed._and(matchingDefinitionId)._and(potentialHandlerMatches._or(noPotentialHandler))._and(notStarted));
		} else {
			query.filter(notProcessed._and(matchingDefinitionId)._and(potentialHandlerMatches)._and(notStarted));
		}
		query.orderByAsc(buildRequestQueryModel.created());

		// The argument order is the engine UUID and then the definition id, because the UUID
		// argument was created before the string argument.
		return findFirstRequestMatching(query, new Object[] { buildEngineHandle.getItemId(), buildDefinitionId }, properties, personalBuildFilter);
	}
	
	/**
	 * A linear scan over the engine's supported ids; the given id must not be null because equals
	 * is called on it.
	 */
	private boolean engineSupportsDefinition(IBuildEngineHandle buildEngineHandle, String buildDefinitionId) throws TeamRepositoryException {
		String[] supportedDefinitions = getSupportedDefinitionsForEngine(buildEngineHandle);
		for (String definitionId : supportedDefinitions) {
			if (buildDefinitionId.equals(definitionId))
				return true;
		}
		return false;
	}
	
	/**
	 * Widens the property list so that the processed flag, both contributors and the result handle
	 * are present, then returns a working copy that the cancel path can change.
	 */
	private IBuildRequest getPendingRequestToCancel(IBuildRequestHandle buildRequestHandle, String[] properties) throws TeamRepositoryException {
		if (properties != IRepositoryItemService.COMPLETE)
			properties = PropertyHelper.union(properties, new String[] { IBuildRequest.PROPERTY_PROCESSED, IBuildRequest.PROPERTY_INITIATING_CONTRIBUTOR, IBuildRequest.PROPERTY_HANDLING_CONTRIBUTOR, IBuildRequest.PROPERTY_BUILD_RESULT });
		IBuildRequest buildRequest = (IBuildRequest)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildRequestHandle, properties);
		return (IBuildRequest)buildRequest.getWorkingCopy();
	}
	
	/**
	 * Always returns a working copy, so callers can set state, status and times on it directly and
	 * then save it.
	 */
	private IBuildResult getBuildResult(IBuildResultHandle buildResultHandle, String[] properties) throws TeamRepositoryException {
		IItem item = ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildResultHandle, properties).getWorkingCopy();
		return (IBuildResult) item;
	}
	
	/**
	 * Walks the stored history of a result and returns, with the requested properties, the newest
	 * version in which the result first entered the given state. It returns null if the result was
	 * never in that state; an unknown state name makes valueOf throw.
	 */
	@Override
	public IBuildResult getBuildResultForBuildState(final IBuildResultHandle buildResultHandle, final String buildState, final String[] properties) throws TeamRepositoryException, IllegalArgumentException {
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildState", buildState); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
		assertReadAccess();
		
		return (IBuildResult)runAsRetryable(new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				// The history is first read with just the state and modification time, which is
				// all the sort and search need.
				String[] profile = new String[] { IBuildResult.PROPERTY_BUILD_STATE, IItem.MODIFIED_PROPERTY };

				BuildState enumBuildState = BuildState.valueOf(buildState);
				IAuditableHandle[] stateHandles = ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchAllStates(buildResultHandle);
				IItem[] states = new IItem[stateHandles.length];
				for (int i = 0; i < stateHandles.length; i++)
					states[i] = ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchState(stateHandles[i], profile);

				// Sort states from oldest to newest
				Arrays.sort(states, new Comparator() {
					// Versions are ordered by modification time, oldest first.
					public int compare(Object o1, Object o2) {
						IItem item1 = (IItem)o1;
						IItem item2 = (IItem)o2;
						return item1.modified().compareTo(item2.modified());
					}
				});

				// Search from the newest state for the state in which the desired build state was entered
				IBuildResult stateOfInterest = null;
				// Searching backwards, a version qualifies when it has the state and the one
				// before it does not, or when it is the oldest version. For example, with the
				// history NOT_STARTED, IN_PROGRESS, IN_PROGRESS, COMPLETED and IN_PROGRESS
				// requested, index 2 is passed over and index 1 is chosen.
				for (int i = states.length - 1; i >= 0; i--) {
					IBuildResult buildResult = (IBuildResult) states[i];
					if (buildResult.getState() == enumBuildState) {
						if (i == 0) {
							stateOfInterest = buildResult;
							break;
						} else {
							IBuildResult previousState = (IBuildResult) states[i-1];
							if (previousState.getState() != enumBuildState) {
								stateOfInterest = buildResult;
								break;
							}
						}
					}
				}

				// Found the build result state of interest, so return it
				if (stateOfInterest != null)
					stateOfInterest = (IBuildResult)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchState(stateOfInterest, properties);

				return stateOfInterest;
			}
		});
	}

	/**
	 * The interface has no state setter, so the implementation class is used; every state change
	 * in this service goes through here.
	 */
	private void setBuildState(IBuildResult buildResult, BuildState buildState) {
		((BuildResult)buildResult).setState(buildState);
	}
	
	private void setBuildTimeTaken(IBuildResult buildResult) {
		long startTime = buildResult.getBuildStartTime();
		long now = System.currentTimeMillis();
		// Time is recorded only for a start after zero and before now. A result still at
		// Long.MAX_VALUE, or one with a clock-skewed future start, keeps its old value.
		if (startTime > 0L && startTime < now)
			buildResult.setBuildTimeTaken(now - startTime);
	}
	
	/**
	 * Recomputes the definition's average build time and average activity count from all of its
	 * COMPLETED results with a positive time taken. A missing or deleted average-data record is
	 * replaced by a new one, and the definition is then pointed at it.
	 */
	private void doUpdateBuildDefinitionStatistics(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		IBuildDefinition definition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
		IBuildAverageData averageData = null;
		IBuildAverageDataHandle averageDataHandle = definition.getBuildAverageData();
		// ensure an item with that handle exists and therefore the build average data record was not deleted
		boolean newAverageData = averageDataHandle == null || !((IRepositoryItemService)getService(IRepositoryItemService.class)).itemExists(averageDataHandle);
		if (newAverageData) {
			averageData = BuildItemFactory.createBuildAverageData();
			averageData.setContextId(definition.getContextId());
		} else {
			averageData = (IBuildAverageData) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(averageDataHandle, IRepositoryItemService.COMPLETE);
			averageData = (IBuildAverageData) averageData.getWorkingCopy();
		}

		// Query for completed build results with a recorded time for this build definition
		BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		IPredicate left  = buildResultQueryModel.buildState()._eq(BuildState.COMPLETED.name());
		IPredicate middle = buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg());
		IPredicate right = buildResultQueryModel.buildTimeTaken()._gt(0);
		query.filter(left._and(middle)._and(right));
		
		Object[] params = new Object[] { buildDefinitionHandle };
		String[] properties = new String[] { IBuildResult.PROPERTY_BUILD_TIME_TAKEN, BuildPackage.eINSTANCE.getBuildResult_BuildActivities().getName() };
		// Each result's activities are fetched separately, so the cost grows with the number of
		// completed builds.
		IItem[] results = uncommittedQueryHelper().queryItems(query, params, properties);
		long totalBuildTimeTaken = 0L;
		int totalBuildActivityCount = 0;
		for (int i = 0; i < results.length; i++) {
			IBuildResult result = (IBuildResult)results[i];
			totalBuildTimeTaken = totalBuildTimeTaken + result.getBuildTimeTaken();
			if (((BuildResult)result).getBuildActivities() != null) {
				IBuildActivities buildActivities = (IBuildActivities)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(((BuildResult)result).getBuildActivities(), IRepositoryItemService.COMPLETE);
				totalBuildActivityCount = totalBuildActivityCount + buildActivities.getActivities().size();
			}
		}

		// With no qualifying results nothing is saved, and an existing average stays as it was.
		if (results.length > 0) {
			averageData.setAverageBuildTimeTaken(totalBuildTimeTaken / results.length);
			// Both averages use integer division, and the activity average adds one. For example,
			// times of 100, 200 and 400 give 700/3 = 233, and activity counts of 5, 7 and 0 give
			// 12/3 + 1 = 5.
			averageData.setAverageActivityCount((totalBuildActivityCount / results.length) + 1);
			averageData = saveWithoutProcess(averageData);
			// Only a newly created record must be linked to the definition, which is then saved as
			// a working copy.
			if (newAverageData) {
				definition = (IBuildDefinition)definition.getWorkingCopy();
				definition.setBuildAverageData(averageData);
				saveWithoutProcess(definition);
			}
		}
	}

	/**
	 * Builds, but does not throw, the exception describing an action refused because of the
	 * result's state. The state, label and definition are fetched first when the given copy lacks
	 * them, so that the message has everything it shows.
	 */
	private TeamBuildStateException createIllegalBuildStateException(IBuildResult buildResult, String action) throws TeamRepositoryException, TeamBuildStateException {
		String[] properties = new String[] { IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_DEFINITION };
		if (!PropertyHelper.arePropertiesSet(properties, buildResult))
			buildResult = getBuildResult(buildResult, properties);

		IBuildDefinition definition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildResult.getBuildDefinition(), IRepositoryItemService.COMPLETE);
		// Message values, in order: the action, the result UUID, the definition id, the label and
		// the current state name.
		String[] params = new String[] { action, buildResult.getItemId().getUuidValue(), definition.getId(), buildResult.getLabel(), ((BuildResult)buildResult).getState().name() };
		return new TeamBuildStateException(NLS.bind(Messages.getClientString("TeamBuildRequestService.4"), params)); //$NON-NLS-1$
	}

	/**
	 * Like the build-state variant, but for a request that was not yet processed; the message
	 * omits the state.
	 */
	private TeamBuildStateException createIllegalProcessedStateException(IBuildResult buildResult, String action) throws TeamRepositoryException {
		String[] properties = new String[] { IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_DEFINITION };
		if (!PropertyHelper.arePropertiesSet(properties, buildResult))
			buildResult = getBuildResult(buildResult, properties);

		IBuildDefinition definition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildResult.getBuildDefinition(), IRepositoryItemService.COMPLETE);
		String[] params = new String[] { action, buildResult.getItemId().getUuidValue(), definition.getId(), buildResult.getLabel() };
		return new TeamBuildStateException(NLS.bind(Messages.getClientString("TeamBuildRequestService.5"), params)); //$NON-NLS-1$
	}
	
	/**
	 * Records when an engine last reached the server. The update is held under a lock on the
	 * engine item and any error is logged with the engine's UUID rather than thrown, so a failure
	 * here never breaks the call that triggered it.
	 */
	public void setLastContactTime(final IBuildEngineHandle buildEngineHandle, final Timestamp lastContactTime) {
		String logMessage = NLS.bind(Messages.getServerString("TeamBuildRequestService.6"), buildEngineHandle.getItemId().getUuidValue()); //$NON-NLS-1$
		runWithoutException(logMessage, new ITeamBuildRunnable() {
			public Object run() throws TeamRepositoryException {
				return runWithItemLock(buildEngineHandle, new ITeamBuildRunnable() {
					public Object run() throws TeamRepositoryException {
						return setLastContactTimeWithoutProcess(buildEngineHandle, lastContactTime);
					}
				});
			}
		});
	}
	
	/*
	 * Copies the collection of IBuildConfigurationElements from the specified build
	 * definition to the specified build definition instance.
	 */
	private void copyConfigurationElements(IBuildDefinition definition, IBuildDefinitionInstance definitionInstance) {
		// Copies each configuration element and its properties into new objects; only names,
		// values, phase and description are carried over, so later edits to the definition do not
		// change the request's snapshot.
		for (Object object : definition.getConfigurationElements()) {
			IBuildConfigurationElement sourceElement = (IBuildConfigurationElement) object;
			IBuildConfigurationElement targetElement = BuildItemFactory.createBuildConfigurationElement();
			// The copy keeps the same element ID as the original element.
			targetElement.setElementId(sourceElement.getElementId());
			targetElement.setName(sourceElement.getName());
			targetElement.setDescription(sourceElement.getDescription());
			targetElement.setBuildPhase(sourceElement.getBuildPhase());
			for (Object propertyObject : sourceElement.getConfigurationProperties()) {
				IConfigurationProperty sourceProperty = (IConfigurationProperty) propertyObject;
				IConfigurationProperty targetProperty = BuildItemFactory.createConfigurationProperty();
				targetProperty.setName(sourceProperty.getName());
				targetProperty.setValue(sourceProperty.getValue());
				targetElement.getConfigurationProperties().add(targetProperty);
			}
			definitionInstance.getConfigurationElements().add(targetElement);
		}
	}

	/**
	 * Returns the maximum number of arguments used in a single query predicate.
	 * @return The maximum number of arguments used in a single query predicate.
	 */
	protected int getMaxQueryArguments()
	{
		// Overriding this changes the slice size that getRequestForBuildEngine uses when splitting
		// definition ids.
		return MAX_QUERY_ARGUMENTS;
	}
}
