/*
 * Loads a schedule (a timespan with optional explanation and link) for each plan element.
 * `initialize` sorts the elements into saved work items, change-management items and others; the
 * others get a null value at once. Saved work items are served from `fCachedScheduleInfo` when
 * possible, and the rest are fetched in one snapshot request. Change-management items are loaded
 * one by one and also supply the target iteration and due date. Each of the two loading branches
 * reports once to a shared `CountingFuture`, sized to the number of branches actually started, so
 * the caller's future completes after both finish.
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
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.snapshots.ISnapshotWorkItemSchedule;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.scheduler.TimespanRollUpSchedulerAttribute.ScheduleInfo;
import com.ibm.team.apt.shared.client.internal.scheduler.TimespanRollUpSchedulerAttribute.Type;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.dto.IterationItemDTO;
import com.ibm.team.apt.web.client.internal.dto.OperationReportDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleListDTO;
import com.ibm.team.apt.web.client.internal.items.compability.ChangeRequest;
import com.ibm.team.apt.web.client.internal.items.compability.ChangeRequest.ChangeRequestProfile;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.items.compability.PlannedFor;
import com.ibm.team.apt.web.client.internal.items.compability.PlannedFor.PlannedForProfile;
import com.ibm.team.apt.web.client.internal.items.compability.Schedule;
import com.ibm.team.apt.web.client.internal.items.compability.Schedule.ScheduleProfile;
import com.ibm.team.apt.web.client.internal.items.process.Iteration;
import com.ibm.team.apt.web.client.internal.items.snapshots.SnapshotWorkItemScheduleList;
import com.ibm.team.rtc.foundation.web.ui.items.model.CountDownFutureBuilder;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class SnapshotWorkItemScheduleAttribute extends AbstractWebClientAttribute<ScheduleInfo> implements
    IPlanningAttributeDependent {
    /**
     * Client used for the snapshot request; taken from the superclass after construction.
     */
    private final PlanningClient2 fPlanningClient;
    /* Cache the schedule value so we don't have to send a post for every request for every work item */
    private JSMap<ScheduleInfo> fCachedScheduleInfo = new JSMap<ScheduleInfo>();

    public SnapshotWorkItemScheduleAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient,
            IPlanContext context) {
        super(description, planningClient, context);
        fPlanningClient = getPlanningClient();
    }

   @Override
   public void initialize(final IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void,Object> future, Flag... flags) {

        // Two request groups: persisted work items, and the underlying items of change requests.
        IUIItemHandle<IWorkItem>[] workItemHandles = (IUIItemHandle<IWorkItem>[])JSArrays.create();
        Item[] cmHandles = (Item[])JSArrays.create();

        for(IPlanElement planElement : planElements){
           IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
           // New, unsaved work items fall through to the change-request check, since the snapshot
           // service cannot know them yet.
           if (planItem != null && !planItem.getWorkItem().isNew()) {
                IWorkItem workItem = planItem.getWorkItem();
                IUIItemHandle<IWorkItem> handle = UIItemHandle.itemHandleFor(workItem);
                JSArrays.push(workItemHandles, handle);
           } else {
               ICmChangeRequest changeRequest = (ICmChangeRequest) planElement.getAdapter(ICmChangeRequest.class);
               if (changeRequest != null) {
                  // Retrieve schedule information from change management
                  JSArrays.push(cmHandles, ((CmChangeRequestUIItem)changeRequest).getItem());
               } else {
                  // Elements of neither kind are defined with null rather than left without a
                  // value.
                  planElement.define(this, null);
               }
           }
        }

       // Counts the non-empty groups, not the elements, so the result is 0, 1 or 2. For example, 5
       // work items and no change requests give 1 + 0 = 1.
       int count = JSMath.min(1, workItemHandles.length)
             + JSMath.min(1, cmHandles.length);

        // Nothing to load, so the caller is released immediately and no counting future is built.
        if(count == 0){
           future.callback(null);
           return;
        }

        CountingFuture<Void, Object> countingFuture = new CountingFuture<Void, Object>(count, future);


        if(workItemHandles.length != 0){
           getWorkItemsInSnapshotOfType(planModel, workItemHandles, countingFuture);
        }

        if(cmHandles.length != 0){
           getScheduleFromCmChangeRequests(planModel, cmHandles, countingFuture);
        }
    }

    private void getWorkItemsInSnapshotOfType(final IPlanModel planModel, IUIItemHandle<IWorkItem>[] workItemHandles,
          final IFuture<Void,Object> future) {
       final IPlanningAttributeIdentifier attribute = this;
       // Serves cached results whose plan element now exists. It splices each served handle out of
       // the array so only the rest are requested.
       for (int i = 0; i < workItemHandles.length; i++) {
          String itemId = workItemHandles[i].getItemId();
          ScheduleInfo scheduleInfo = fCachedScheduleInfo.get(itemId);
          if (scheduleInfo != null) {
             final IPlanElement planElement = planModel.getPlanElement(itemId);
             if (planElement != null) {
                fCachedScheduleInfo.remove(itemId);
                JSArrays.splice(workItemHandles, i, 1);
                // Steps back because the splice shifts the next handle into slot i. For example,
                // with handles [a, b] and a hit on a, the array becomes [b] and i returns to 0 so
                // b is still checked.
                i--;
                planElement.define(attribute, scheduleInfo);
             }
          }
       }

       // Every handle was satisfied from the cache, so no request is sent.
       if (workItemHandles.length == 0) {
          future.callback(null);
       } else {

          // A warning-level failure still lets this branch count as done. Any other error fails
          // the shared counting future.
          final IFuture.IResultCallback<TeamRepositoryException> errHandler = new IFuture.IResultCallback<TeamRepositoryException>() {
             @Override
             public void call(TeamRepositoryException exception) {
                if (isWarning(exception)) {
                   // A warning does not fail the initialization
                   future.callback(null);
                } else {
                   future.errback(exception);
                }
             }
          };

          IFuture<SnapshotWorkItemScheduleListDTO, TeamRepositoryException> handleFuture = new Future<SnapshotWorkItemScheduleListDTO, TeamRepositoryException>();
          handleFuture.setErrCallback(errHandler);
          handleFuture.setCallback(new IFuture.IResultCallback<SnapshotWorkItemScheduleListDTO>() {
             @Override
             public void call(SnapshotWorkItemScheduleListDTO workItemScheduleListDTO) {
                final SnapshotWorkItemScheduleList workItemScheduleList = new SnapshotWorkItemScheduleList(
                   workItemScheduleListDTO);

                final JSMap<ISnapshotWorkItemSchedule> workItemScheduleMap = workItemScheduleList.getSnapshotWorkItemsMap();

                // Iterates the ids in the response, not the request list. Requested items that are
                // absent from the response are not defined here.
                String[] itemIds = workItemScheduleMap.keys();
                for (String itemId : itemIds) {
                   ScheduleInfo scheduleInfo = null;
                   ISnapshotWorkItemSchedule schedule = workItemScheduleMap.get(itemId);

                   if (schedule != null) {
                      scheduleInfo = new ScheduleInfo();
                      // The time range type arrives as a number that is used as an index into the
                      // `Type` constants.
                      scheduleInfo.type = Type.values()[schedule.getTimeRangeType()];

                      // Value, explanation and link are set only when both dates exist. Otherwise
                      // the info carries just the type.
                      if (schedule.getStartDate() != null && schedule.getEndDate() != null) {
                         scheduleInfo.value = new Timespan(schedule.getStartDate(), schedule.getEndDate());
                         String planName = schedule.getPlanName();
                         if (planName != null) {
                            scheduleInfo.explanation = NLS.bind(
                               "Using Start and End Dates from the latest Snapshot of Plan '${0}'", planName);
                         }
                        if (schedule.getPlanHandle() != null) {
                            scheduleInfo.scheduleUri = PlanningUtil.getPlanViewURI(schedule.getPlanHandle().getItemId(),
                                                                                   null);
                        }
                      }
                   }

                   // The element may not be in the model yet. In that case the result is parked in
                   // the cache for a later `initialize`.
                   IPlanElement planElement = planModel.getPlanElement(itemId);
                   if (planElement != null) {
                      planElement.define(attribute, scheduleInfo);
                   } else {
                      fCachedScheduleInfo.put(itemId, scheduleInfo);
                   }
                }

                future.callback(null);
             }
          });

          // Only handles that were not served from the cache are posted, together with the
          // snapshot type identifier.
          fPlanningClient.postWorkItemsInSnapshotOfType(workItemHandles, handleFuture,
                "com.ibm.team.apt.plansnapshot.planned");
       }
    }

   private void getScheduleFromCmChangeRequests(final IPlanModel planModel, Item[] forItems,
         final CountingFuture<Void, Object> countingFuture) {
      final IPlanningAttributeIdentifier attribute = this;
      // Collects one load future per change-request item so a single combined future can signal
      // the end.
      final CountDownFutureBuilder builder = new CountDownFutureBuilder();
      dojo.forEach(forItems, new dojo.Iterator<Item>() {

         @Override
         public void apply(final Item item, int index, Item[] items) {

            // Asks only for the fields read in the callback below: planned dates, link and reasons
            // of the schedule, dates and title of the planned-for iteration, and the due date.
            ChangeRequestProfile profile = new ChangeRequestProfile();
            profile.schedule(new ScheduleProfile().plannedEndDate().plannedStartDate().scheduleUri().schedulingReasons())
            .plannedFor(new PlannedForProfile().startDate().endDate().title())
            .dueDate();

            com.ibm.team.rtc.foundation.web.ui.items.model.Future<ChangeRequest> f = ChangeRequest.load(item, profile, true).onSuccess(
               new com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback<ChangeRequest>() {

                  @Override
                  public void call(ChangeRequest changeRequest) {

                     Schedule scheduleItem = changeRequest.getSchedule();
                     // With no schedule item, the attribute is not defined for this element at
                     // all. With a schedule missing either date, it is defined as null.
                     if (scheduleItem != null) {
                        IInstant start = scheduleItem.getPlannedStartDate();
                        IInstant end = scheduleItem.getPlannedEndDate();
                        ScheduleInfo scheduleInfo = null;
                        /* Create schedule only if we have both a start and an end date */
                        if (start != null && end != null) {
                           scheduleInfo = new ScheduleInfo();
                           scheduleInfo.value = new Timespan(start, end);
                           scheduleInfo.explanation = scheduleItem.getSchedulingReasons();
                           scheduleInfo.scheduleUri = scheduleItem.getScheduleUri();
                        }
                        planModel.getPlanElement(item.getItemId()).define(attribute, scheduleInfo);
                     }

                     PlannedFor plannedForItem = changeRequest.getPlannedFor();
                     // Builds a local `Iteration` from the planned-for dates, converted to ISO
                     // strings, and its label. It is set as the element's target only when both
                     // dates exist.
                     if (plannedForItem != null && plannedForItem.getStartDate() != null
                           && plannedForItem.getEndDate() != null) {
                        IterationItemDTO iterationItemDTO = new IterationItemDTO();
                        iterationItemDTO.itemType = ItemType.Iteration.getQualifiedName();

                        JSDate startDate = new JSDate(plannedForItem.getStartDate().getTime());
                        iterationItemDTO.startDate = Stamp.toISOString(startDate);

                        JSDate endDate = new JSDate(plannedForItem.getEndDate().getTime());
                        iterationItemDTO.endDate = Stamp.toISOString(endDate);

                        iterationItemDTO.label = plannedForItem.getLabel();

                        IIteration iteration = new Iteration(iterationItemDTO);

                        planModel.getPlanElement(item.getItemId()).define(IPlanItem.TARGET, iteration);
                     }

                     // The due date is defined even when it is null.
                     IInstant dueDate = changeRequest.getDueDate();
                     planModel.getPlanElement(item.getItemId()).define(IPlanItem.DUE_DATE, dueDate);

                  }
               });

            builder.add(f);
         }
      });

      // The combined future fails the counting future on any load error. Otherwise it reports
      // success once for the whole branch.
      com.ibm.team.rtc.foundation.web.ui.items.model.Future<Void> future = builder.buildNamed("<init> SnashotWorkItemSchedulerAttribute");
      future.onError(new com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback<Object>() {
         public void call(Object error) {
            countingFuture.errback(error);
         }
      });
      future.onSuccess(new com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback<Void>() {
         @Override
         public void call(Void result) {
            countingFuture.callback(null);
         }
      });

   }

   /**
    * Reads the operation report carried in the exception's data and uses its `severity` number as
    * an index into `Severity`. Missing data counts as not a warning.
    */
   private boolean isWarning(TeamRepositoryException exception) {
      OperationReportDTO dto = (OperationReportDTO) exception.getData();

      if (dto != null && Severity.values()[dto.severity] == Severity.WARNING) {
         return true;
      } else {
         return false;
      }
   }

}
