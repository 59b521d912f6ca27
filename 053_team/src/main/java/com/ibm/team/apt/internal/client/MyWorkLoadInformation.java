/*
 * Computes the workload of a personal plan's owner for a single iteration, in time mode. The item
 * creator reads the owner's contributor info over the iteration's dates, keeps the work details
 * for the owner's team areas on the iteration's development line, and passes their clamped total
 * assignment to the plan's sequence manager. It then takes the remaining work time and walks the
 * plan to collect open, estimated and closed work items and the sum of estimates, all packed into
 * one LoadItem. matches narrows the parent filter by sequence value, and getRequiredProperties
 * adds the sequence value property.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.client.teamload.ILoadItemCreator;
import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class MyWorkLoadInformation extends PlanLoadInformation<ResolvedPersonalPlan> {

	@Override
    protected boolean matches(IWorkItem workItem, IWorkflowInfo workflowInfo) {
		// The parent filter runs first; an item that passes is then dropped when its sequence
		// value, derived from its stored internal value and its owner, equals NEW.
		if (!super.matches(workItem, workflowInfo))
			return false;
		// my work shows open AND resolved items only
		return !SequenceValue.NEW.equals(SequenceValue.FACTORY.valueOf(((WorkItem)workItem).getInternalSequenceValue(), workItem.getOwner()));
	}

	/**
	 * The only iteration measured; it is also handed to the superclass as the sole element of the
	 * iteration collection.
	 */
	private final IIteration fIteration;

	public MyWorkLoadInformation(ResolvedPersonalPlan plan, IIteration iteration) {
		super(plan, ItemCollections.<IIteration>singleton(iteration), ItemCollections.emptyList());
		fIteration = iteration;
		setMode(LoadInformation.Mode.TIME);
	}

	public ResolvedPersonalPlan getPlan() {
		return fPlan;
	}

	private ILoadItemCreator fItemCreator = new ILoadItemCreator() {
		public List<LoadItem> createItems(IProgressMonitor monitor) throws TeamRepositoryException {

			IContributor planOwner = fPlan.getPlanOwner();

			ResourcePlanningManager resourceManager = PlanningClientPlugin.getResourcePlanningClient(fPlan.getTeamRepository()).getResourcePlanningManager();
			// A missing start date falls back to the epoch (Timestamp 0), while a missing end date
			// stays null and is passed on as null.
			Timestamp startDate = new Timestamp(0);
			Timestamp endDate = null;
			if (fIteration.getStartDate() != null)
				startDate = new Timestamp(fIteration.getStartDate().getTime());
			if (fIteration.getEndDate() != null)
				endDate = new Timestamp(fIteration.getEndDate().getTime());

			IContributorInfo contributorInfoMy = resourceManager.getContributorInfo(planOwner, startDate, endDate, monitor);
			int totalAssignment = 0;
			boolean defaultAssignment = false;
			// -1 means no matching detail has been seen; if none match, both stay -1 and the total
			// stays 0.
			int minUnitAssignment = -1;
			int maxUnitAssignment = -1;

			ItemCollection<IProcessArea> ownerTeamAreas = ((ResolvedPersonalPlan)fPlan).getTeamMemberAreas();
			
			ItemCollection<IWorkResourceDetails> details = contributorInfoMy.getWorkDetails(fPlan.getPlanOwner());
			List<IWorkResourceDetails> workDetails = new ArrayList<IWorkResourceDetails>();
			for (IWorkResourceDetails detail : details) {
				// A detail counts only when its owner is one of the plan owner's team member areas
				// and its development line is the iteration's. Example: matching details of 60 and
				// 50 give total 110, minimum 50 and maximum 60, and defaultAssignment turns true
				// if either one is not customized.
				if (ownerTeamAreas.contains(detail.getOwner()) && detail.getDevelopmentLine().sameItemId(fIteration.getDevelopmentLine())) {
					workDetails.add(detail);
					totalAssignment += detail.getAssignment();
					defaultAssignment |= !detail.isCustomized();
					if (minUnitAssignment == -1 || minUnitAssignment > detail.getAssignment()) {
						minUnitAssignment = detail.getAssignment();
					}
					if (maxUnitAssignment == -1 || maxUnitAssignment < detail.getAssignment()) {
						maxUnitAssignment = detail.getAssignment();
					}
				}
			}
			/* update assignment in plan */
			totalAssignment = Math.max(Math.min(totalAssignment,100),0);	
			// The total was clamped to 0..100 just above, so 110 arrives here as 100. This update
			// runs before calculateRemainingWorkTime on the same sequence manager.
			fPlan.getItemSequenceManager().updateWorkTime(contributorInfoMy.getWorkLocation(planOwner), totalAssignment, workDetails.toArray(new IWorkResourceDetails[workDetails.size()]));
			
			
			long workTimeLeft = fPlan.getItemSequenceManager().calculateRemainingWorkTime(fIteration.getEndDate());
			boolean defaultWorkLocation = !contributorInfoMy.getWorkLocation(planOwner).isCustomized();

			/* collect the work items planned for the iteration and sum up their estimates */
			final Set<UUID> open = new HashSet<UUID>();
			final Set<UUID> estimated = new HashSet<UUID>();
			final Set<UUID> closed = new HashSet<UUID>();
			// A one-element array lets the anonymous visitor add to a running total held in a
			// final local.
			final long[] sumOfEstimate = new long[1];
			fPlan.accept(new IPlanElementVisitor() {
				public boolean visit(PlanElement element) {
					if (element instanceof PlanItem) {
						PlanItem planItem = (PlanItem) element;
						IIteration plannedFor = planItem.getTarget();
						// Only plan items targeted at this iteration that are not new items count;
						// resolved ones go to closed and all others to open.
						if (plannedFor != null && plannedFor.sameItemId(fIteration) && !planItem.isNewItem()) {
							UUID workItemId = planItem.getWorkItemId();
							if (planItem.isResolved()) {
								closed.add(workItemId);
							} else {
								open.add(workItemId);
								// Open top-level items count as estimated without adding to the
								// sum; other open items count only when their duration is
								// specified, and then that duration is added, so children of 4h
								// and 2h give 6h.
								if (planItem.isTopLevelPlanItem()) {
									estimated.add(workItemId);
								} else if (planItem.getDuration().isSpecified()) {
									estimated.add(workItemId);
									sumOfEstimate[0] += planItem.getDuration().getDuration();
								}
							}
						}
					}
					// Returning true for every element keeps the walk going over the whole plan.
					return true;
				}
			});
			
			/* create load item for mine */

			LoadItem myItem = new LoadItem(MyWorkLoadInformation.this, planOwner, 
					contributorInfoMy.getAbsences(planOwner), 
					workTimeLeft,
					minUnitAssignment, maxUnitAssignment, defaultAssignment,
					defaultWorkLocation,
					sumOfEstimate[0],
					open,
					estimated,
					closed);
			
			// The result is always a single load item, for the plan owner.
			return Collections.singletonList(myItem);
		}
	};

	public ILoadItemCreator getItemCreator() {
		return fItemCreator;
	}

	private Collection<String> fRequiredProperties;
	
	@Override
    public Collection<String> getRequiredProperties() {
		// Built on first use and cached as an unmodifiable collection, so later calls return the
		// same instance with the sequence value property after the parent's properties.
		if (fRequiredProperties == null) {
			List<String> list = new ArrayList<String>();
			list.addAll(super.getRequiredProperties());
			list.add(WorkItem.SEQUENCE_VALUE_PROPERTY);
			fRequiredProperties = Collections.unmodifiableCollection(list);
		}
		return fRequiredProperties;
	}
}
