/*
 * Attribute holding the names of the top-level work item types for a plan. Initialization first
 * defines null on every element. Then, for each element that is the plan model itself, it fetches
 * the complete plan record and asks the iteration plan client for the top-level types of the
 * plan's owner. The result is stored on that element as a String array.
 */
package com.ibm.team.apt.internal.client.model;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class TopLevelWorkItemTypesAttribute extends AbstractPlanningAttribute<String[]> {

	private final IIterationPlanRecordHandle fPlanHandle;

	public TopLevelWorkItemTypesAttribute(IPlanningAttributeDescription description, IIterationPlanRecordHandle planHandle) {
		super(description);
		fPlanHandle = planHandle;
	}

	@Override
	protected void doInitialize(IPlanModel planModel, IPlanElement[] planElements, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress goes to a SubMonitor built from null rather than to the passed monitor, and
		// each of the two fetches takes a one-tick child of it.
		SubMonitor progress = SubMonitor.convert(null);
		// Defining null first means elements that are not the plan model still end up defined,
		// with a null value.
		defineWithDefault(planElements);
		for (IPlanElement planElement : planElements) {
			if (planElement instanceof IPlanModel) {
				IItemManager manager = PlanningClientPlugin.getTeamRepository(fPlanHandle).itemManager();
				IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(fPlanHandle);
				IIterationPlanRecord plan = (IIterationPlanRecord) manager.fetchCompleteItem(fPlanHandle,
						0, progress.newChild(1));
				List<String> types = client.fetchTopLevelWorkItemTypes(plan.getOwner(), progress.newChild(1));
				// The list becomes an array of its own length; an empty list yields an empty
				// array, not null.
				planElement.define(this, types.toArray(new String[0]));
			}
		}

	}
}
