/*
 * Loads plan data from the server and reports the item handles it returns through a shared future.
 * Each nested request implements PlanModelDataWorker.IPlanModelDataRequest, and its run method
 * takes a PlanningClient2 and a future called onHandles. Four of the requests wrap a success
 * callback and an error callback in a Future tied to a child of the onHandles progress monitor,
 * then call a fetch method on the client. GetPlanModel2Request instead calls the REST service
 * through a ServiceResponseHandler and ends its monitor itself. On success, the handle strings in
 * the result become UIItemHandles passed to onHandles.callback, and errors go to
 * onHandles.errback.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.dto.PlanEditorResultDTO;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * Groups all plan model data requests.
 */
public class PlanModelDataRequests extends DojoObject {
	/**
	 * Fetches the editor configuration of one plan for a given plan mode id, and hands the raw
	 * result to an optional caller callback before the handles are reported.
	 */
	public static class GetPlanEditorConfigurationRequest extends DojoObject implements PlanModelDataWorker.IPlanModelDataRequest {
		final IFuture.IResultCallback<PlanEditorResultDTO> fCallBack;
		final IUIItemHandle<IPlanRecord> fPlanHandle;
		private final String fPlanModeId;
		private final int fFlags;
		/**
		 * Preset values callers can pass as flags; the request only forwards the flags it was
		 * constructed with, so these constants have no effect inside it.
		 */
		public static final int REFRESH_FLAGS = 33;
		public static final int OPEN_FLAGS = 2;

		public GetPlanEditorConfigurationRequest(IUIItemHandle<IPlanRecord> planHandle, String planModeId, int flags,
				IFuture.IResultCallback<PlanEditorResultDTO> callBack) {
			this.fPlanHandle = planHandle;
			this.fPlanModeId = planModeId;
			this.fFlags = flags;
			this.fCallBack = callBack;
		}

		public void run(final PlanningClient2 planningClient2, final IFuture<IUIItemHandle<IUIItem>[], Object> onHandles) {
			final IFuture.IResultCallback<PlanEditorResultDTO> callback = new IFuture.IResultCallback<PlanEditorResultDTO>() {
				public void call(final PlanEditorResultDTO data) {
					// The caller callback is optional and skipped when null; it runs before
					// onHandles is completed, so it sees the DTO before any handle consumer does.
					if (fCallBack != null) {
						fCallBack.call(data);
					}

					// Expects data.items to be present; each handle string is converted with
					// UIItemHandle.fromHandle into a JS array built through JSArrays.
					IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();
					for (String handle : data.items) {
						JSArrays.push(handles, UIItemHandle.fromHandle(handle));
					}
					// The plan's own handle goes last, so two item strings yield three handles
					// with the plan at index 2.
					JSArrays.push(handles, fPlanHandle);

					onHandles.callback(handles);
				}
			};

			// The exception is passed on unchanged, so onHandles fails with the same
			// TeamRepositoryException the client reported.
			final IFuture.IResultCallback<TeamRepositoryException> errBack = new IFuture.IResultCallback<TeamRepositoryException>() {
				public void call(TeamRepositoryException ex) {
					onHandles.errback(ex);
				}
			};
			// Ties this fetch's progress to a child of the monitor owned by onHandles.
			IFuture<PlanEditorResultDTO, TeamRepositoryException> fetchPlanFuture = Future.<PlanEditorResultDTO, TeamRepositoryException> newInstance(
					callback, errBack, onHandles.getProgressMonitor().child(1, 1));
			// Only the item id of the plan handle is sent, together with the mode id and flags.
			planningClient2.fetchPlanEditorConfiguration(this.fPlanHandle.getItemId(), this.fPlanModeId, this.fFlags,
					fetchPlanFuture);
		}
	}

	/**
	 * Fetches the plan configuration without a mode id; it works like the editor request but has
	 * no extra caller callback.
	 */
	public static class GetPlanConfigurationRequest extends DojoObject implements PlanModelDataWorker.IPlanModelDataRequest {
		final IUIItemHandle<IPlanRecord> fPlanHandle;
		private final int fFlags;
		public static final int REFRESH_FLAGS = 33;
		public static final int OPEN_FLAGS = 2;

		public GetPlanConfigurationRequest(IUIItemHandle<IPlanRecord> planHandle, int flags) {
			this.fPlanHandle = planHandle;
			this.fFlags = flags;
		}

		public void run(final PlanningClient2 planningClient2, final IFuture<IUIItemHandle<IUIItem>[], Object> onHandles) {
			final IFuture.IResultCallback<ResultDTO> callback = new IFuture.IResultCallback<ResultDTO>() {
				public void call(final ResultDTO data) {
					IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();
					for (String handle : data.items) {
						JSArrays.push(handles, UIItemHandle.fromHandle(handle));
					}
					// As in the editor request, the plan handle is appended after the returned
					// items.
					JSArrays.push(handles, fPlanHandle);

					onHandles.callback(handles);
				}
			};

			final IFuture.IResultCallback<TeamRepositoryException> errBack = new IFuture.IResultCallback<TeamRepositoryException>() {
				public void call(TeamRepositoryException ex) {
					onHandles.errback(ex);
				}
			};
			IFuture<ResultDTO, TeamRepositoryException> fetchPlanFuture = Future
					.<ResultDTO, TeamRepositoryException> newInstance(callback, errBack, onHandles.getProgressMonitor()
							.child(1, 1));
			planningClient2.fetchPlanConfiguration(this.fPlanHandle.getItemId(), this.fFlags, fetchPlanFuture);
		}
	}

	/**
	 * Fetches the items of a plan for one view and records the count, delayed items and descoped
	 * items in the PlanModelManager before reporting the item handles.
	 */
	public static class GetPlanItemsRequest extends DojoObject implements PlanModelDataWorker.IPlanModelDataRequest {
		private final IUIItemHandle<IPlanRecord> fPlanHandle;
		private final String fPlanViewId;
		private final int fFlags;
		public final static int REFRESH_FLAGS = 33;
		public final static int OPEN_FLAGS = 2;
		final PlanModelManager fPlanModelManager;

		public GetPlanItemsRequest(PlanModelManager planModelManager, IUIItemHandle<IPlanRecord> planHandle,
				String planViewId, int flags) {
			this.fPlanHandle = planHandle;
			this.fPlanViewId = planViewId;
			this.fFlags = flags;
			this.fPlanModelManager = planModelManager;
		}

		public void run(final PlanningClient2 planningClient2, final IFuture<IUIItemHandle<IUIItem>[], Object> onHandles) {
			final IFuture.IResultCallback<ResultDTO> callback = new IFuture.IResultCallback<ResultDTO>() {
				public void call(final ResultDTO data) {
					IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();

					for (String handle : data.items) {
						JSArrays.push(handles, UIItemHandle.fromHandle(handle));
					}

					// Manager state is set before onHandles.callback at the end of this method, so
					// whatever that callback triggers reads the new total and the new delayed and
					// descoped lists.
					fPlanModelManager.setTotalPlanItemNumber(data.count);
					IUIItemHandle[] delayedItemHandles = (IUIItemHandle[]) JSArrays.create();
					// delayedItems may be absent from the result; the manager then still receives
					// an empty array.
					if (Undefined.isDefined(data.delayedItems)) {
						for (String handle : data.delayedItems) {
							JSArrays.push(delayedItemHandles, UIItemHandle.fromHandle(handle));
						}
					}

					fPlanModelManager.setDelayedItemHandles(delayedItemHandles);

					IUIItemHandle[] descopedItemHandles = (IUIItemHandle[]) JSArrays.create();
					// Same optional handling as delayedItems: an absent descopedItems list becomes
					// an empty array.
					if (Undefined.isDefined(data.descopedItems)) {
						for (String handle : data.descopedItems) {
							JSArrays.push(descopedItemHandles, UIItemHandle.fromHandle(handle));
						}
					}
					fPlanModelManager.setDescopedItemHandles(descopedItemHandles);

					// Only the plan items are reported; the plan handle is not appended, and
					// delayed and descoped handles reach only the manager.
					onHandles.callback(handles);
				}
			};

			final IFuture.IResultCallback<TeamRepositoryException> errBack = new IFuture.IResultCallback<TeamRepositoryException>() {
				public void call(TeamRepositoryException ex) {
					onHandles.errback(ex);
				}
			};
			IFuture<ResultDTO, TeamRepositoryException> fetchPlanFuture = Future
					.<ResultDTO, TeamRepositoryException> newInstance(callback, errBack, onHandles.getProgressMonitor()
							.child(1, 1));
			planningClient2.fetchPlanItems(this.fPlanHandle.getItemId(), this.fPlanViewId, this.fFlags, fetchPlanFuture);
		}
	}

	/**
	 * Fetches plan items together with their parents by plan id and flags, with no view id.
	 */
	public static class GetPlanItemsWithParentsRequest extends DojoObject implements PlanModelDataWorker.IPlanModelDataRequest {
		private final IUIItemHandle<IPlanRecord> fPlanHandle;
		private final int fFlags;
		public final static int REFRESH_FLAGS = 33;
		public final static int OPEN_FLAGS = 2;

		public GetPlanItemsWithParentsRequest(IUIItemHandle<IPlanRecord> planHandle, int flags) {
			this.fPlanHandle = planHandle;
			this.fFlags = flags;
		}

		public void run(final PlanningClient2 planningClient2, final IFuture<IUIItemHandle<IUIItem>[], Object> onHandles) {
			final IFuture.IResultCallback<ResultDTO> callback = new IFuture.IResultCallback<ResultDTO>() {
				public void call(final ResultDTO data) {
					IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();
					for (String handle : data.items) {
						JSArrays.push(handles, UIItemHandle.fromHandle(handle));
					}

					// Unlike the configuration requests, no plan handle is appended, so the result
					// holds exactly the returned items.
					onHandles.callback(handles);
				}
			};

			final IFuture.IResultCallback<TeamRepositoryException> errBack = new IFuture.IResultCallback<TeamRepositoryException>() {
				public void call(TeamRepositoryException ex) {
					onHandles.errback(ex);
				}
			};
			IFuture<ResultDTO, TeamRepositoryException> fetchPlanFuture = Future
					.<ResultDTO, TeamRepositoryException> newInstance(callback, errBack, onHandles.getProgressMonitor()
							.child(1, 1));
			planningClient2.fetchPlanItemsWithParents(this.fPlanHandle.getItemId(), this.fFlags, fetchPlanFuture);
		}
	}

	/**
	 * Loads the plan model by calling the plan REST service directly rather than a PlanningClient2
	 * fetch method.
	 */
	public static class GetPlanModel2Request extends DojoObject implements PlanModelDataWorker.IPlanModelDataRequest {
		final IUIItemHandle<IPlanRecord> fPlanHandle;

		public GetPlanModel2Request(IUIItemHandle<IPlanRecord> planHandle) {
			this.fPlanHandle = planHandle;
		}

		public void run(final PlanningClient2 planningClient, final IFuture<IUIItemHandle<IUIItem>[], Object> onHandles) {
			// The child monitor is taken up front because no Future manages it here; both handlers
			// below must call done on it.
			final IProgressMonitor monitor = onHandles.getProgressMonitor().child(1, 1);

			ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
				public void invoke(final ResultDTO result) {
					IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();
					for (String handle : result.items) {
						JSArrays.push(handles, UIItemHandle.fromHandle(handle));
					}
					JSArrays.push(handles, fPlanHandle);

					onHandles.callback(handles);

					// done runs after the handles are delivered; the failure path also calls done
					// after errback.
					monitor.done();
				}
			};

			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(final TeamRepositoryExceptionData result) {
					// The raw failure data is turned into a TeamRepositoryException through the
					// factory, so onHandles fails with the same exception type as the other
					// requests.
					TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
					onHandles.errback(ex);
					monitor.done();
				}
			};

			ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);

			// The full handle value of the plan is passed here, not just its item id as in the
			// other requests.
			GetPlanModel2Args params = new GetPlanModel2Args(this.fPlanHandle.getHandleValue());
			// Only trace mode sets flags, to 4; otherwise flags is left unset.
			if (PlanningUtil.isTraceMode()) {
				params.flags = 4;
			}
			// The service interface name and method name are given as strings, and the handler
			// routes the response to onSuccess or onFailure.
			planningClient.getServiceClient().invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanModel2",
					params);
		}
	}

	/**
	 * Parameters of the getPlanModel2 service call.
	 */
	static class GetPlanModel2Args {
		public GetPlanModel2Args(String h) {
		}

		public native GetPlanModel2Args flags(int value);

		public String h;

		/**
		 * Assigned only by GetPlanModel2Request when trace mode is on.
		 */
		public int flags;
	}
}
