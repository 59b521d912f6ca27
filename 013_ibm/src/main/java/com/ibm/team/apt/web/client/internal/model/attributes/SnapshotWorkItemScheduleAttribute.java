/*
 * Resolves a time-span schedule attribute for plan elements, taking dates from the latest planned
 * snapshot for saved work items and from loaded schedule data for CM change requests. initialize
 * sorts the elements into work-item handles and change-request items, and defines every other
 * element as null at once. It then starts at most one job per non-empty group, and both jobs
 * report to one CountingFuture wrapped around the caller's future. The work-item job is a single
 * batched snapshot query. The change-request job loads each request separately, joins the loads
 * through a countdown builder, and also defines the target iteration and due date.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.snapshots.ISnapshotWorkItemSchedule;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.scheduler.TimespanRollUpSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.dto.IterationItemDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleListDTO;
import com.ibm.team.apt.web.client.internal.items.compability.ChangeRequest;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.items.compability.PlannedFor;
import com.ibm.team.apt.web.client.internal.items.compability.Schedule;
import com.ibm.team.apt.web.client.internal.items.process.Iteration;
import com.ibm.team.apt.web.client.internal.items.snapshots.SnapshotWorkItemScheduleList;
import com.ibm.team.rtc.foundation.web.ui.items.model.CountDownFutureBuilder;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class SnapshotWorkItemScheduleAttribute extends AbstractWebClientAttribute<TimespanRollUpSchedulerAttribute.ScheduleInfo> implements IPlanningAttributeDependent {

	/**
	 * Taken from the superclass once at construction; it issues the batched snapshot query.
	 */
	private final PlanningClient2 fPlanningClient;

	public SnapshotWorkItemScheduleAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClients,
			final IPlanContext planContext) {
		super(description, planningClients, planContext);
		fPlanningClient = getPlanningClient();
	}

	@Override
	public void initialize(final IPlanModel planModel, final IPlanElement[] planElements,
			final IFuture<Void, Object> future, final Flag... flags) {
		IUIItemHandle<IWorkItem>[] handles = JSArrays.create();
		Item[] crItems = JSArrays.create();
		for (IPlanElement planElement : planElements) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			// An element that is a new, unsaved work item falls through to the change-request
			// check, and is defined as null unless it also adapts to a change request.
			if (planItem != null && !planItem.getWorkItem().isNew()) {
				IWorkItem item = planItem.getWorkItem();
				IUIItemHandle<IWorkItem> workItemUIItem = UIItemHandle.itemHandleFor(item);
				JSArrays.push(handles, workItemUIItem);
			} else {
				ICmChangeRequest changeRequest = (ICmChangeRequest) planElement.getAdapter(ICmChangeRequest.class);
				if (changeRequest != null) {
					JSArrays.push(crItems, ((CmChangeRequestUIItem) (Object) changeRequest).getItem());
				} else {
					planElement.define(this, null);
				}
			}
		}

		// Each non-empty group adds exactly one job, so the count is 0, 1 or 2; for example, three
		// work items and no change requests give min(1,3)+min(1,0) = 1.
		int jobCount = JSMath.min(1, handles.length) + JSMath.min(1, crItems.length);

		// With nothing to load, the caller's future completes here and no counting future is
		// created.
		if (jobCount == 0) {
			future.callback(null);
			return;
		}

		// The count must match the jobs started below, because each job reports once to this
		// future, on success or through errback.
		CountingFuture<Void, Object> countingFuture = new CountingFuture<Void, Object>(jobCount, future);

		if (handles.length != 0) {
			getWorkItemsInSnapshotOfType(planModel, handles, countingFuture);
		}

		if (crItems.length != 0) {
			getScheduleFromCmChangeRequests(planModel, crItems, countingFuture);
		}
	}

	private void getWorkItemsInSnapshotOfType(final IPlanModel planModel,
			final IUIItemHandle<IWorkItem>[] handles, final IFuture<Void, Object> future) {
		final IPlanningAttributeIdentifier attribute = this;
		// A failure of the snapshot request is passed straight to the shared future as an error.
		IFuture.IResultCallback<TeamRepositoryException> errHandler = new IFuture.IResultCallback<TeamRepositoryException>() {
			public void call(TeamRepositoryException error) {
				future.errback(error);
			}
		};
		// The untyped Future is cast so that it can carry the DTO result and repository errors.
		IFuture<SnapshotWorkItemScheduleListDTO, TeamRepositoryException> handleFuture = (IFuture) new Future();
		handleFuture.setErrCallback(errHandler);
		handleFuture.setCallback(new IFuture.IResultCallback<SnapshotWorkItemScheduleListDTO>() {
			public void call(SnapshotWorkItemScheduleListDTO workItemScheduleListDTO) {
				SnapshotWorkItemScheduleList workItemScheduleList = new SnapshotWorkItemScheduleList(workItemScheduleListDTO);
				JSMap<ISnapshotWorkItemSchedule> workItemScheduleMap = workItemScheduleList.getSnapshotWorkItemsMap();
				// Every requested handle is defined, with null when the snapshot has no entry for
				// it or lacks either date, so no requested element is left unresolved.
				for (int i = 0; i < handles.length; i++) {
					String itemId = handles[i].getItemId();
					// Assumes that each handle's item ID maps to an element in the model.
					IPlanElement planElement = planModel.getPlanElement(itemId);
					TimespanRollUpSchedulerAttribute.ScheduleInfo scheduleInfo = null;
					ISnapshotWorkItemSchedule schedule = workItemScheduleMap.get(itemId);
					if (null != schedule && schedule.getStartDate() != null && schedule.getEndDate() != null) {
						scheduleInfo = new TimespanRollUpSchedulerAttribute.ScheduleInfo();
						scheduleInfo.value = new Timespan(schedule.getStartDate(), schedule.getEndDate());
						String planName = schedule.getPlanName();
						if (planName != null) {
							// The explanation is set only when the snapshot names its plan.
							scheduleInfo.explanation = NLS.bind("Using Start and End Dates from the latest Snapshot of Plan '${0}'", //$NON-NLS-1$
									planName);
						}

						// The link points to the plan view of the snapshot's plan.
						if (schedule.getPlanHandle() != null) {
							scheduleInfo.scheduleUri = PlanningUtil.getPlanViewURI(
									schedule.getPlanHandle().getItemId(),
									null);
						}
					}
					planElement.define(attribute, scheduleInfo);
				}
				// Reports this job as done only after all handles have been defined.
				future.callback(null);
			}
		});
		// The query is sent only after both callbacks are attached, and it is limited to the
		// planned snapshot type.
		fPlanningClient.postWorkItemsInSnapshotOfType(handles, handleFuture, "com.ibm.team.apt.plansnapshot.planned"); //$NON-NLS-1$
	}

	private void getScheduleFromCmChangeRequests(final IPlanModel planModel,
			Item[] crItems, final CountingFuture<Void, Object> countingFuture) {

		final IPlanningAttributeIdentifier attribute = this;
		final CountDownFutureBuilder builder = new CountDownFutureBuilder();
		dojo.forEach(crItems, new dojo.Iterator<Item>() {
			public void apply(final Item crItem, int index, Item[] items) {
				// The profile requests just the fields read in the callback: schedule dates, URI
				// and reasons, the planned-for dates and title, and the due date.
				final ChangeRequest.ChangeRequestProfile profile = new ChangeRequest.ChangeRequestProfile().schedule(
						new Schedule.ScheduleProfile().plannedEndDate().plannedStartDate().scheduleUri().schedulingReasons())
						.plannedFor(new PlannedFor.PlannedForProfile().startDate().endDate().title()).dueDate();
				builder.add(ChangeRequest.load(crItem,
						profile, true).onSuccess(new ICallback<ChangeRequest>() {

							public void call(ChangeRequest compatibilityItem) {
								Schedule scheduleItem = compatibilityItem.getSchedule();
								// When the request has no schedule, the attribute is not defined
								// for this element by this callback.
								if (scheduleItem != null) {
									IInstant start = scheduleItem.getPlannedStartDate();
									IInstant end = scheduleItem.getPlannedEndDate();
									TimespanRollUpSchedulerAttribute.ScheduleInfo scheduleInfo = null;

									// Both dates are needed for a timespan; otherwise the
									// attribute is defined as null.
									if (start != null && end != null) {
										scheduleInfo = new TimespanRollUpSchedulerAttribute.ScheduleInfo();
										scheduleInfo.value = new Timespan(start, end);
										scheduleInfo.explanation = scheduleItem.getSchedulingReasons();
										scheduleInfo.scheduleUri = scheduleItem.getScheduleUri();
									}
									planModel.getPlanElement(crItem.getItemId()).define(attribute, scheduleInfo);
								}

								PlannedFor plannedForItem = compatibilityItem.getPlannedFor();
								// A target iteration is built only when both planned-for dates
								// exist; their millisecond times become ISO date strings in the
								// DTO.
								if (plannedForItem != null && plannedForItem.getStartDate() != null && plannedForItem.getEndDate() != null) {
									IterationItemDTO iterationItemDTO = new IterationItemDTO();
									iterationItemDTO.itemType = ItemType.Iteration.getQualifiedName();
									JSDate startDate = new JSDate(plannedForItem.getStartDate().getTime());
									iterationItemDTO.startDate = Stamp.toISOString(startDate);
									JSDate endDate = new JSDate(plannedForItem.getEndDate().getTime());
									iterationItemDTO.endDate = Stamp.toISOString(endDate);
									iterationItemDTO.label = plannedForItem.getLabel();

									Iteration iteration = new Iteration(iterationItemDTO);
									planModel.getPlanElement(crItem.getItemId()).define(IPlanItem.TARGET, iteration);
								}

								IInstant dueDate = compatibilityItem.getDueDate();
								// The due date is defined whether or not it is null.
								planModel.getPlanElement(crItem.getItemId()).define(IPlanItem.DUE_DATE, dueDate);
							}
						}));
			}
		});
		// Combines every change-request load into one future that settles after all of them have
		// finished.
		com.ibm.team.rtc.foundation.web.ui.items.model.Future<Void> electFuture = builder.buildNamed("<init> SnashotWorkItemSchedulerAttribute");//$NON-NLS-1$
		electFuture.onError(new ICallback<Object>() {

			public void call(Object error) {
				// An error from any load is passed on as this job's error.
				countingFuture.errback(error);
			}
		});
		electFuture.onSuccess(new ICallback<Void>() {

			public void call(Void result) {
				// Counts the whole change-request group as one finished job.
				countingFuture.callback(null);
			}
		});
	}
}
