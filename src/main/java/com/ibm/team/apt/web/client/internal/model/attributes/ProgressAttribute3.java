/*
 * Loads progress values for a plan's elements and defines them as this attribute's value on each
 * element. initialize sorts the elements into three groups. Existing work items are grouped by
 * project area id. Change requests are collected as items. Every other element is given a
 * placeholder ProgressInformation(-1, -1) at once. It then runs one work-item request per project
 * and one batched change-request load inside a progress runnable. Each request reports its
 * completion or error to a shared CountingFuture, which wraps the caller's future and is built
 * with the number of requests.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.NullProgressMonitor;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.client.internal.util.PlanLoadingState;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.WorkItemProgressDTO;
import com.ibm.team.apt.web.client.internal.dto.WorkItemsProgressDTO;
import com.ibm.team.apt.web.client.internal.items.compability.ChangeRequest;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.items.compability.ProgressTracking;
import com.ibm.team.apt.web.client.internal.progress.WorkItemDTOBasedProgressInformation;
import com.ibm.team.rtc.foundation.web.ui.items.model.CountDownFutureBuilder;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class ProgressAttribute3 extends AbstractWebClientAttribute<IProgressInformationDetailed> {

	public ProgressAttribute3(IPlanningAttributeDescription description, final PlanningClient2 planningClient, IPlanContext planingContext) {
		super(description, planningClient, planingContext);
	}

	@Override
	public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {

		final Item[] items = JSArrays.<Item> create();
		final JSMap<JSArray<IUIItemHandle<IWorkItem>>> handlesPerProject = new JSMap<JSArray<IUIItemHandle<IWorkItem>>>();
		for (IPlanElement planElement : planElements) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			// New work items fail this test and fall through to the else branch, so they are
			// handled like non-work-item elements.
			if (null != planItem && !planItem.getWorkItem().isNew()) {
				// ignore new items

				/* get associated project first */
				final IProjectArea projectArea = planItem.getProjectArea();
				/* get or create array to store work item handles in */
				JSArray<IUIItemHandle<IWorkItem>> array = handlesPerProject.get(projectArea.getItemId());
				// The first work item seen for a project area creates that project's handle array;
				// later items of the same project append to it.
				if (null == array) {
					array = JSArray.<IUIItemHandle<IWorkItem>> create();
					handlesPerProject.put(projectArea.getItemId(), array);
				}

				/* store Handle in array; conversion Handle<IWorkItem> to UIItemHandle<IWorkItem> */
				array.push(UIItemHandle.<IWorkItem> itemHandleFor(planItem.getWorkItem()));
			} else {
				// Reached for elements without a plan item and for new work items.
				ICmChangeRequest changeRequest = (ICmChangeRequest) planElement.getAdapter(ICmChangeRequest.class);
				if (changeRequest != null) {
					// The cast relies on the change-request adapter being a CmChangeRequestUIItem,
					// whose backing item is what ChangeRequest.load needs.
					Item item = ((CmChangeRequestUIItem) changeRequest).getItem();
					JSArrays.push(items, item);
				} else {
					// Elements with neither adapter get their value right away, so they add
					// nothing to the request count below.
					ProgressInformation info = new ProgressInformation(-1, -1);
					planElement.define(ProgressAttribute3.this, info);
				}
			}
		}

		final String[] projectIds = handlesPerProject.keys();
		// Each project costs one request, and all change requests share one batched load, hence
		// min(length, 1). For example, work items in 2 projects plus 5 change requests give 2 + 1
		// = 3; with no change requests the count is 2.
		final int count = projectIds.length + JSMath.min(items.length, 1);

		// early exit
		if (count == 0) {
			// Nothing needs fetching, so the caller is completed at once without starting the
			// progress service.
			future.callback(null);
			return;
		}
		final ProgressAttribute3 thisAttribute = this;

		try {
			this.getPlanningClient().getService(IProgressService.class).runWithProgress(new IProgressRunnable<Void, TeamRepositoryException>() {
				public Void run(IProgressMonitor monitor) throws TeamRepositoryException {
					// The task monitor is replaced by a NullProgressMonitor when background
					// progress is hidden. The counting future still receives the real monitor.
					IProgressMonitor taskMonitor = PlanLoadingState.isShowBackgroundProgress() ? monitor : new NullProgressMonitor();
					// Built with the same count as the task and with the caller's callback and
					// errback, so both track the same number of requests.
					final CountingFuture<Void, Object> countingFuture = new CountingFuture<Void, Object>(count, Future.<Void, Object> newInstance(future.getCallback(),
						future.getErrCallback(), monitor));
					// The task has count units, and each fetch below takes a child of one unit,
					// matching the count computed above.
					taskMonitor.beginTask("Loading progress", count);

					for (int i = 0; i < projectIds.length; i++) {
						fetchWorkItemsProgress(planElements, handlesPerProject, projectIds[i], thisAttribute, countingFuture, taskMonitor.child(1, 0));
					}

					// This guard mirrors the min(items.length, 1) term of count, so exactly one
					// extra unit is used for change requests.
					if (items.length != 0) {
						fetchChangRequestsProgress(planModel, items, thisAttribute, countingFuture, taskMonitor.child(1, 0));
					}
					return null;
				}
			});
		} catch (final TeamRepositoryException err) {
			// Only a failure thrown while starting the runnable lands here. Request failures
			// arrive later through the counting future.
			future.errback(err);
		}
	}

	private void fetchWorkItemsProgress(final IPlanElement[] planElements, JSMap<JSArray<IUIItemHandle<IWorkItem>>> handlesPerProject, String projectId,
			final ProgressAttribute3 attribute, final CountingFuture<Void, Object> countingFuture, IProgressMonitor monitor) {
		// The key always exists because projectIds came from this map's keys.
		IUIItemHandle<IWorkItem>[] handles = handlesPerProject.get(projectId).<IUIItemHandle<IWorkItem>> toArray();
		Future<WorkItemsProgressDTO, TeamRepositoryException> onProgressInformation = new Future<WorkItemsProgressDTO, TeamRepositoryException>();
		final IProgressMonitor monitor2 = monitor;
		// A failed request still finishes its monitor unit before the error is passed on.
		onProgressInformation.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
			public void call(TeamRepositoryException result) {
				monitor2.done();
				countingFuture.errback(result);
			}
		});

		onProgressInformation.setCallback(new IFuture.IResultCallback<WorkItemsProgressDTO>() {
			public void call(WorkItemsProgressDTO result) {
				monitor2.done();
				// Results are indexed by work item id so that plan elements can be matched in one
				// pass.
				JSMap<IProgressInformation> workitemProgress = new JSMap<IProgressInformation>();
				for (WorkItemProgressDTO progressDTO : result.workItems) {
					workitemProgress.put(progressDTO.itemId, new WorkItemDTOBasedProgressInformation(-1, -1, progressDTO));
				}
				// All plan elements are scanned, not only this project's. Elements missing from
				// this response, such as work items of another project, find no entry and keep
				// their current value.
				for (final IPlanElement planElement : planElements) {
					final IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
					if (planItem != null && !planItem.getWorkItem().isNew()) {
						// ignore new items
						IProgressInformation progressInformation = workitemProgress.get(planItem.getWorkItem().getItemId());
						if (progressInformation != null) {
							planElement.define(attribute, progressInformation);
						}
					}
				}
				// Signalled only after every matching element has been defined, so the caller sees
				// the values once all requests have finished.
				countingFuture.callback(null);
			}
		});

		// The callbacks are attached before the request is sent, so an early response is not
		// missed.
		this.getPlanningClient().fetchWorkItemsProgress(handles, projectId, onProgressInformation);
	}

	private void fetchChangRequestsProgress(final IPlanModel planModel, final Item[] items, final ProgressAttribute3 attribute, final CountingFuture<Void, Object> countingFuture,
			IProgressMonitor monitor) {

		// Collects one load future per change request so that they can be awaited as a group.
		final CountDownFutureBuilder futureBuilder = new CountDownFutureBuilder();

		dojo.forEach(items, new dojo.Iterator<Item>() {

			public void apply(final Item item, int index, Item[] array) {

				// The profile lists the progress-tracking fields that the success handler reads.
				ChangeRequest.ChangeRequestProfile cmProfile = new ChangeRequest.ChangeRequestProfile().progressTracking(new ProgressTracking.ProgressTrackingProfile()
					.effortRemaining()
					.itemRemainingEffortEstimated()
					.itemRemainingSizeEstimated()
					.itemsCompleted()
					.itemsRemaining()
					.planDurationCompleted()
					.sizingUnitsCompleted()
					.sizingUnitsLabel()
					.sizingUnitsRemaining()
					.sizingUnitsShortLabel()
					.workCompleted());

				// Each change request is loaded separately, and its success handler defines that
				// element's value as soon as it arrives.
				futureBuilder.add((ChangeRequest.load(item, cmProfile, true)).onSuccess(new com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback<ChangeRequest>() {
					public void call(ChangeRequest changeRequest) {
						ProgressInformation progressInformation = new ProgressInformation(-1, -1);
						ProgressTracking progressTracking = changeRequest.getProgressTracking();
						// When no progress tracking is returned, the element keeps the (-1, -1)
						// placeholder.
						if (progressTracking != null) {
							progressInformation.deltaStepsLeft(IProgressInformation.Unit.TIME, progressTracking.getEffortRemaining());
							progressInformation.deltaStepsDone(IProgressInformation.Unit.TIME, progressTracking.getWorkCompleted());
							progressInformation.deltaStepsLeft(IProgressInformation.Unit.COMPLEXITY, progressTracking.getSizingUnitsRemaining());
							progressInformation.deltaStepsDone(IProgressInformation.Unit.COMPLEXITY, progressTracking.getSizingUnitsCompleted());
							progressInformation.deltaEstimateCount(IProgressInformation.Unit.TIME, progressTracking.getItemsRemainingEffortEstimated());
							progressInformation.deltaEstimateCount(IProgressInformation.Unit.COMPLEXITY, progressTracking.getItemsRemainingSizingEstimated());
							progressInformation.deltaOpenCount(progressTracking.getItemsRemaining());
							progressInformation.deltaOpenCount(progressTracking.getItemsCompleted());
						}
						// The plan element is found again by the item's id, because only the Item
						// was kept in the items array.
						planModel.getPlanElement(item.getItemId()).define(attribute, progressInformation);
					}
				}));
			}
		});

		// Combines the per-item futures into a single future for the whole change-request batch.
		com.ibm.team.rtc.foundation.web.ui.items.model.Future<Void> itemFuture = futureBuilder.buildNamed("<init> ProgressAttribute3");

		final IProgressMonitor monitor2 = monitor;
		// An error from the combined future finishes this unit and passes the error to the
		// counting future.
		itemFuture.onError(new com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback<Object>() {
			public void call(Object error) {
				monitor2.done();
				countingFuture.errback(error);
			}
		});
		// A single completion for the whole batch matches the single unit it was given in count.
		itemFuture.onSuccess(new com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback<Void>() {
			public void call(Void dummy) {
				monitor2.done();
				countingFuture.callback((Void) null);
			}
		});
	}

}
