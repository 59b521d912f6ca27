/*
 * Loads a stored snapshot of work item schedules for the plan and turns each work item's recorded
 * start and end dates into a Timespan on the matching plan element. The kind of snapshot comes
 * from the description's snapshotTypeId parameter. Fetching is asynchronous: the success callback
 * matches elements to snapshot entries by work item id and then completes the caller's future,
 * while fetch errors go to the caller's error callback.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.snapshots.ISnapshotWorkItemSchedule;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleListDTO;
import com.ibm.team.apt.web.client.internal.items.snapshots.SnapshotWorkItemScheduleList;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class SnapshotTimespanAttribute extends AbstractWebClientAttribute<Timespan> {

	/**
	 * Passed unchanged to fetchSnapshot; null when the description has no snapshotTypeId
	 * parameter.
	 */
	private String fSnapshotTypeId;
	
	public SnapshotTimespanAttribute(
			IPlanningAttributeDescription planningAttributeDescription,
			PlanningClient2 planningClient, IPlanContext planContext) {
		super(planningAttributeDescription, planningClient, planContext);
		fSnapshotTypeId = planningAttributeDescription.getParameter("snapshotTypeId");
	}

	@Override
	public void initialize( final IPlanModel planModel, final IPlanElement[] planElements,
			final IFuture<Void, Object> future, Flag... flags) {
		
		final IPlanRecord planRecord = ((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
        final PlanningClient2 planningClient = getPlanningClient();
		
		IFuture.IResultCallback<TeamRepositoryException> errHandler =
			new IFuture.IResultCallback<TeamRepositoryException>() {
				public void call(TeamRepositoryException result) {
					future.errback(result);
				}
		    };
		
		IFuture<SnapshotWorkItemScheduleListDTO, TeamRepositoryException> fut =
				new Future<SnapshotWorkItemScheduleListDTO, TeamRepositoryException>();
		// Both callbacks are attached before the fetch starts.
		fut.setErrCallback(errHandler);
		fut.setCallback(new IFuture.IResultCallback<SnapshotWorkItemScheduleListDTO>() {
		    public void call(SnapshotWorkItemScheduleListDTO workItemScheduleListDTO) {
		    	SnapshotWorkItemScheduleList snapshot = new SnapshotWorkItemScheduleList(workItemScheduleListDTO);
		    	if (snapshot != null) {
		    		for (IPlanElement planElement : planElements) {
		    			// Elements that do not adapt to a plan item, and work items missing from
		    			// the snapshot, are skipped and get no value from this load.
		    			IPlanItem planItemAdapter = (IPlanItem) planElement.getAdapter(IPlanItem.class);
		    			if (planItemAdapter != null) {
		    				String itemId = planItemAdapter.getWorkItem().getItemId();
		    				ISnapshotWorkItemSchedule snapshotWorkItem = snapshot.getSnapshotWorkItem(itemId);
		    				if (snapshotWorkItem != null) {
		    					computeValue(planElement, snapshotWorkItem);
		    				}
		    			}
		    		}
		    	}
		    	// Completes only after all matched elements have been defined.
		    	future.callback(null);
		    }
		});
        planningClient.fetchSnapshot(planRecord, fut, fSnapshotTypeId);
	}
	
	/**
	 * Makes a timespan when at least one date is set, so either side may be null. For example, a
	 * start date with a null end gives a Timespan with a null end, and if both dates are missing
	 * the element is defined as null.
	 */
	public void computeValue(IPlanElement planElement, ISnapshotWorkItemSchedule snapshotWorkItem) {
		Timespan timespan = null;
		if (snapshotWorkItem.getStartDate() != null || snapshotWorkItem.getEndDate() != null) {
			timespan = new Timespan(snapshotWorkItem.getStartDate(), snapshotWorkItem.getEndDate());
		}
		planElement.define(this, timespan);
	}
}
