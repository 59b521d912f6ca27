/*
 * Exposes the build lifecycle operations (fetching or claiming requests, requesting builds,
 * starting, completing, abandoning and canceling) against the build request service. Each
 * operation that does not just delegate validates its arguments, then hands an IServiceRunnable to
 * callCancelableService. That runnable builds a small ProcessRunnable holding the arguments,
 * executes it under a named operation through the repository's IProcessClientService, and reads
 * the item the runnable stored in a public field. The item goes through addToItemManager and is
 * returned cast to its interface type. The ProcessRunnables call back into getService from their
 * run methods.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.client.ITeamBuildRequestClient;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A client for requesting, claiming, starting and completing builds. Each
 * operation is executed as a process runnable through the process client
 * service.
 */
public class TeamBuildRequestClient extends AbstractTeamBuildClient implements ITeamBuildRequestClient {

	/**
	 * Package-private so the ProcessRunnables in this package can reach the service; the lookup
	 * through the context is repeated on every call.
	 */
	final ITeamBuildRequestService getService() {
		return (ITeamBuildRequestService) getContext().getServiceInterface(ITeamBuildRequestService.class);
	}

	/**
	 * Create a new TeamBuildRequestClient.
	 * 
	 * @param context
	 *            the client library context
	 */
	public TeamBuildRequestClient(IClientLibraryContext context) {
		// getContext, used by getService, returns the context handed to the superclass here.
		super(context);
	}

	@Override
	public IBuildRequest getNextRequest(final IBuildEngineHandle buildEngineHandle, final String[] properties,
			IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException {

		// Arguments are checked before callCancelableService runs, so bad input stops the call
		// before any server work starts.
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		// callCancelableService runs the anonymous IServiceRunnable with the caller's monitor, and
		// whatever its run returns, cast here, is the method's result.
		return (IBuildRequest) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// The runnable captures the arguments and later calls getService().getNextRequest
				// inside its own run.
				TeamBuildRequestClient$1GetNextRequestRunnable runnable = new TeamBuildRequestClient$1GetNextRequestRunnable(
						TeamBuildRequestClient.this, buildEngineHandle, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				// The caller's progressMonitor is passed to execute, not the monitor parameter of
				// this run method. fBuildRequest is read only after execute returns, because the
				// runnable's run is what fills it.
				processService.execute(runnable, Messages.TeamBuildRequestClient_GET_NEXT_REQUEST_OPERATION_NAME,
						progressMonitor);
				// The result of addToItemManager is returned, not the raw field, and it is
				// null-valued input when the response had no items.
				return (IBuildRequest) TeamBuildRequestClient.this.addToItemManager(runnable.fBuildRequest);
			}
		});
	}

	@Override
	public IBuildRequest claimRequest(final IBuildRequestHandle buildRequestHandle,
			final IBuildEngineHandle buildEngineHandle, final String[] properties, IProgressMonitor progressMonitor)
			throws TeamRepositoryException, IllegalArgumentException {
		// A claim needs both the specific request handle and the engine that claims it.
		ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return (IBuildRequest) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// Claiming reuses the get-next-request operation name, with a runnable that also
				// carries the request handle; its result arrives through fBuildRequest like the
				// others.
				TeamBuildRequestClient$2GetNextRequestRunnable runnable = new TeamBuildRequestClient$2GetNextRequestRunnable(
						TeamBuildRequestClient.this, buildRequestHandle, buildEngineHandle, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_GET_NEXT_REQUEST_OPERATION_NAME,
						progressMonitor);
				return (IBuildRequest) TeamBuildRequestClient.this.addToItemManager(runnable.fBuildRequest);
			}
		});
	}

	@Override
	public IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, boolean allowDuplicateRequests,
			IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException {
		// Fills the missing arguments with nulls. For example, requestBuild(def, true, m) becomes
		// requestBuild(def, null, null, true, false, m): no property changes and not a personal
		// build.
		return requestBuild(buildDefinitionHandle, null, null, allowDuplicateRequests, progressMonitor);
	}

	@Override
	public IBuildRequest requestBuild(final IBuildDefinitionHandle buildDefinitionHandle,
			final IBuildProperty[] buildProperties, final boolean allowDuplicateRequests, IProgressMonitor progressMonitor)
			throws TeamRepositoryException, IllegalArgumentException {
		// Null for deleted properties, so only new or modified ones are sent.
		return requestBuild(buildDefinitionHandle, buildProperties, null, allowDuplicateRequests, progressMonitor);
	}

	@Override
	public IBuildRequest requestBuild(final IBuildDefinitionHandle buildDefinitionHandle,
			final IBuildProperty[] newOrModifiedBuildProperties, final IBuildProperty[] deletedBuildProperties,
			final boolean allowDuplicateRequests, IProgressMonitor progressMonitor) throws TeamRepositoryException,
			IllegalArgumentException {
		// personalBuild is fixed to false here. The six-argument overload is the only requestBuild
		// that validates and calls the server with individual arguments.
		return requestBuild(buildDefinitionHandle, newOrModifiedBuildProperties, deletedBuildProperties,
				allowDuplicateRequests, false, progressMonitor);
	}

	@Override
	public IBuildRequest requestBuild(final IBuildDefinitionHandle buildDefinitionHandle,
			final IBuildProperty[] newOrModifiedBuildProperties, final IBuildProperty[] deletedBuildProperties,
			final boolean allowDuplicateRequests, final boolean personalBuild, IProgressMonitor progressMonitor)
			throws TeamRepositoryException, IllegalArgumentException {

		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		// Each property array may hold no null element. The arrays are checked separately, because
		// additions and deletions travel as distinct arguments.
		ValidationHelper.validateNotNullElements("newOrModifiedBuildProperties", newOrModifiedBuildProperties); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("deletedBuildProperties", deletedBuildProperties); //$NON-NLS-1$

		return (IBuildRequest) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// All five request inputs are captured by the runnable, which forwards them to the
				// service when executed.
				TeamBuildRequestClient$1RequestBuildRunnable runnable = new TeamBuildRequestClient$1RequestBuildRunnable(
						TeamBuildRequestClient.this, buildDefinitionHandle, newOrModifiedBuildProperties,
						deletedBuildProperties, allowDuplicateRequests, personalBuild);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_REQUEST_BUILD_OPERATION_NAME,
						progressMonitor);
				// fBuildRequest holds the newly created request once execute has returned.
				return (IBuildRequest) TeamBuildRequestClient.this.addToItemManager(runnable.fBuildRequest);
			}
		});
	}

	@Override
	public IBuildRequest requestBuild(final IBuildRequestParams params, IProgressMonitor progressMonitor)
			throws TeamRepositoryException, IllegalArgumentException {

		// Only params itself is checked here; its contents go to the runnable unexamined.
		ValidationHelper.validateNotNull("params", params); //$NON-NLS-1$

		return (IBuildRequest) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// The params object is passed whole, instead of the separate handle, property
				// arrays and flags used by the other requestBuild.
				TeamBuildRequestClient$2RequestBuildRunnable runnable = new TeamBuildRequestClient$2RequestBuildRunnable(
						TeamBuildRequestClient.this, params);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_REQUEST_BUILD_OPERATION_NAME,
						progressMonitor);
				return (IBuildRequest) TeamBuildRequestClient.this.addToItemManager(runnable.fBuildRequest);
			}
		});
	}

	@Override
	public IBuildRequest requestAndStartBuild(final IBuildDefinitionHandle buildDefinitionHandle,
			final IBuildEngineHandle buildEngineHandle, IProgressMonitor progressMonitor)
			throws TeamRepositoryException, TeamBuildException, IllegalArgumentException {

		// Only the two handles are validated, since this operation takes no property arrays.
		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$

		return (IBuildRequest) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {

			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// A single runnable covers both creating the request and starting it, so the
				// caller makes one server round trip.
				TeamBuildRequestClient$1RequestAndStartBuildRunnable runnable = new TeamBuildRequestClient$1RequestAndStartBuildRunnable(
						TeamBuildRequestClient.this, buildDefinitionHandle, buildEngineHandle);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				// Runs under the request-build operation name even though the build is also
				// started.
				processService.execute(runnable, Messages.TeamBuildRequestClient_REQUEST_BUILD_OPERATION_NAME,
						progressMonitor);
				return (IBuildRequest) TeamBuildRequestClient.this.addToItemManager(runnable.fBuildRequest);
			}
		});
	}

	@Override
	public IBuildRequest cancelPendingRequest(final IBuildRequestHandle buildRequestHandle, final String[] properties,
			IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException {

		// Canceling needs the handle of the pending request, and property entries may not be null.
		ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return (IBuildRequest) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// This runnable reads the first client item without a length check, so an empty
				// response fails inside execute.
				TeamBuildRequestClient$1CancelPendingRequestRunnable runnable = new TeamBuildRequestClient$1CancelPendingRequestRunnable(
						TeamBuildRequestClient.this, buildRequestHandle, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_CANCEL_BUILD_REQUEST_OPERATION_NAME,
						progressMonitor);
				// fCanceledRequest is the request as returned by the service after cancellation.
				return (IBuildRequest) TeamBuildRequestClient.this.addToItemManager(runnable.fCanceledRequest);
			}
		});
	}

	@Override
	public IBuildResult makeBuildComplete(final IBuildResultHandle buildResultHandle, final boolean buildNotNecessary,
			final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException,
			IllegalArgumentException {

		// The same handle used for the server call is later used to delete the cached item when no
		// result comes back.
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return (IBuildResult) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// buildNotNecessary is forwarded unchanged to the service's makeBuildComplete.
				TeamBuildRequestClient$1CompleteBuildRunnable runnable = new TeamBuildRequestClient$1CompleteBuildRunnable(
						TeamBuildRequestClient.this, buildResultHandle, buildNotNecessary, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_COMPLETE_BUILD_OPERATION_NAME,
						progressMonitor);
				// fCompleteBuild is null when the service response held no client items.
				IBuildResult completedBuild = runnable.fCompleteBuild;
				// With no returned item, the handle is removed from the item manager and null is
				// returned to the caller, so callers must allow a null result.
				if (completedBuild == null) {
					TeamBuildRequestClient.this.deleteFromItemManager(buildResultHandle);
				} else {
					// Otherwise the returned build is registered, and the instance from
					// addToItemManager replaces the local one.
					completedBuild = (IBuildResult) TeamBuildRequestClient.this.addToItemManager(completedBuild);
				}
				return completedBuild;
			}
		});
	}

	@Override
	public IBuildResult makeBuildCompleteWithStatus(final IBuildResultHandle buildResultHandle,
			final BuildStatus buildStatus, final String[] properties, IProgressMonitor progressMonitor)
			throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {

		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		// Unlike makeBuildComplete, the outcome is given as an explicit BuildStatus, which must
		// not be null.
		ValidationHelper.validateNotNull("buildStatus", buildStatus); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return (IBuildResult) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// This runnable carries the status in place of the buildNotNecessary flag.
				TeamBuildRequestClient$2CompleteBuildRunnable runnable = new TeamBuildRequestClient$2CompleteBuildRunnable(
						TeamBuildRequestClient.this, buildResultHandle, buildStatus, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_COMPLETE_BUILD_OPERATION_NAME,
						progressMonitor);
				IBuildResult completedBuild = runnable.fCompleteBuild;
				// There is no null branch here: whatever fCompleteBuild holds goes straight to
				// addToItemManager, and nothing is ever deleted from the item manager.
				return (IBuildResult) TeamBuildRequestClient.this.addToItemManager(completedBuild);
			}
		});

	}

	@Override
	public IBuildResult makeBuildIncomplete(final IBuildResultHandle buildResultHandle, final String[] properties,
			IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException {

		// Abandoning needs the handle of the build result to mark incomplete.
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return (IBuildResult) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// The abandon runnable takes its result from the response's first client item.
				TeamBuildRequestClient$1AbandonBuildRunnable runnable = new TeamBuildRequestClient$1AbandonBuildRunnable(
						TeamBuildRequestClient.this, buildResultHandle, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_ABANDON_BUILD_OPERATION_NAME,
						progressMonitor);
				// fIncompleteBuild is the result as returned by the service after being marked
				// incomplete.
				return (IBuildResult) TeamBuildRequestClient.this.addToItemManager(runnable.fIncompleteBuild);
			}
		});
	}

	@Override
	public IBuildRequest getNextRequest(final String buildDefinitionId, final IBuildEngineHandle buildEngineHandle,
			final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException,
			IllegalArgumentException {

		// The definition id is checked with validateNotEmpty, a stricter check than the null-only
		// checks on handles.
		ValidationHelper.validateNotEmpty("buildDefinitionId", buildDefinitionId); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return (IBuildRequest) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// This runnable variant selects the request by definition id as well as by engine,
				// and still reports through fBuildRequest.
				TeamBuildRequestClient$3GetNextRequestRunnable runnable = new TeamBuildRequestClient$3GetNextRequestRunnable(
						TeamBuildRequestClient.this, buildDefinitionId, buildEngineHandle, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_GET_NEXT_REQUEST_OPERATION_NAME,
						progressMonitor);
				return (IBuildRequest) TeamBuildRequestClient.this.addToItemManager(runnable.fBuildRequest);
			}
		});
	}

	@Override
	public IBuildResult startBuild(final IBuildRequestHandle buildRequestHandle, final String[] properties,
			IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException {

		// Starting works from a request handle, and the result type changes from request to build
		// result.
		ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

		return (IBuildResult) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(final IProgressMonitor monitor) throws TeamRepositoryException {
				// The start runnable exposes its outcome through fStartedBuild rather than
				// fBuildRequest.
				TeamBuildRequestClient$1StartBuildRunnable runnable = new TeamBuildRequestClient$1StartBuildRunnable(
						TeamBuildRequestClient.this, buildRequestHandle, properties);
				IProcessClientService processService = (IProcessClientService) TeamBuildRequestClient.this
						.getRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.TeamBuildRequestClient_START_BUILD_OPERATION_NAME,
						progressMonitor);
				// The started build result, not the request, is registered and returned.
				return (IBuildResult) TeamBuildRequestClient.this.addToItemManager(runnable.fStartedBuild);
			}
		});
	}

}
