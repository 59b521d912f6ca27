/*
 * Puts the plan's team area path into the plan model under `PLAN_TEAM_AREA_PATH`. `initialize`
 * keeps an existing value unless the `Refresh` flag is given; otherwise `computeValue` stores an
 * empty string when the plan owner is not a team area, or asks the planning client asynchronously.
 * The future completes with null only after the value is defined, or errbacks with the server
 * error.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.TeamAreaPathDTO;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class PlanTeamAreaPathAttribute extends AbstractWebClientAttribute<String> {
	/**
	 * Kept as `PlanningClient2` because `getTeamAreaPath` is called on that type; the superclass
	 * receives the same client.
	 */
	private PlanningClient2 fPlanningClient;

	public PlanTeamAreaPathAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient,
			IPlanContext context) {
		super(description, planningClient, context);
		fPlanningClient = planningClient;
	}

	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future,
			Flag... flags) {
		// The value is reused only when it is already defined and no `Refresh` was requested.
		boolean fastPath = !Flag.contains(flags, Flag.Refresh)
				&& planModel.isDefined(IResolvedPlan.PLAN_TEAM_AREA_PATH);
		
		if (fastPath) {
			future.callback(null);
			return;
		}
		
		computeValue(planModel, future);
	}

	private void computeValue(final IPlanModel planModel, final IFuture<Void, Object> future) {
		IUIItemHandle<IProcessArea> processArea = ((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getOwner();
		if (processArea.getType() != ItemType.TeamArea) {
			// Defining an empty string still marks the value as defined, so a later `initialize`
			// without `Refresh` takes the fast path.
			planModel.define(IResolvedPlan.PLAN_TEAM_AREA_PATH, "");
			future.callback(null);
			return;
		}
		
		// On failure nothing is defined, so the next `initialize` fetches again.
		IResultCallback<TeamRepositoryException> errHandler = new IResultCallback<TeamRepositoryException>() {
			@Override
			public void call(TeamRepositoryException object) {
				future.errback(object);
			}
		};
		IFuture<TeamAreaPathDTO, TeamRepositoryException> handleFuture = new Future<TeamAreaPathDTO, TeamRepositoryException>();
		handleFuture.setErrCallback(errHandler);
		handleFuture.setCallback(new IResultCallback<TeamAreaPathDTO>() {
			@Override
			public void call(TeamAreaPathDTO teamAreaPathDTO) {
				planModel.define(IResolvedPlan.PLAN_TEAM_AREA_PATH, teamAreaPathDTO.path);
				future.callback(null);
			}
		});
				
		fPlanningClient.getTeamAreaPath(processArea.getItemId(), handleFuture );
	}

}
