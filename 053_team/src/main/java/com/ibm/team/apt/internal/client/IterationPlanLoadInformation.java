/*
 * Builds one team-load entry per member contributor of an iteration plan. Each entry combines
 * availability data for the iteration's date range, remaining work time from the contributor's
 * sequence manager, and their assignment for the plan's team area and the iteration's development
 * line. It also holds the open, estimated and closed work items they own that target the
 * iteration. Contributors without a sequence manager get no entry.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.client.teamload.ILoadItemCreator;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.ICategory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class IterationPlanLoadInformation extends PlanLoadInformation<ResolvedIterationPlan> {

	/**
	 * Its start and end dates and development line bound every computation in the item creator.
	 */
	private final IIteration fIteration;

	private ILoadItemCreator fItemCreator = new ILoadItemCreator() {
		@Override
		public List<LoadItem> createItems(IProgressMonitor monitor) throws TeamRepositoryException {
			ItemCollection<IContributor> owners = fPlan.getMemberContributors();
			List<LoadItem> result = new ArrayList<>();
			for (IContributor owner : owners) {
				final LoadItem item = createItem(owner, monitor);
				if (item != null) result.add(item);
			}
			return result;
		}
		
		private LoadItem createItem(final IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException {
			ResourcePlanningManager resourceManager = PlanningClientPlugin.getResourcePlanningClient(fPlan.getTeamRepository()).getResourcePlanningManager();
			// With no start date, the range starts at the epoch, since Timestamp(0) is left as is.
			// With no end date, end stays null and is passed on that way.
			final Timestamp start = new Timestamp(0);
			Timestamp end = null;
			if (fIteration.getStartDate() != null) {
				start.setTime(fIteration.getStartDate().getTime());
			}
			if (fIteration.getEndDate() != null) {
				end = new Timestamp(fIteration.getEndDate().getTime());
			}
			final IContributorInfo resourceInfo = resourceManager.getContributorInfo(contributor, start, end, monitor);
			IterationPlanSequenceManager sequenceManager = fPlan.getItemSequenceManager(contributor);
			// A null here is dropped by createItems, so the contributor gets no entry.
			if (sequenceManager == null) return null;
			long workTimeLeft = sequenceManager.calculateRemainingWorkTime(fIteration.getEndDate());
			// -1 marks "no matching detail". The loop breaks at the first match, so min and max
			// both end up as that one assignment; an assignment of 50 gives 50 and 50. isDefault
			// stays true when nothing matches.
			int min = -1;
			int max = -1;
			boolean isDefault = true;
			ItemCollection<IWorkResourceDetails> details = resourceInfo.getWorkDetails(contributor);
			for (IWorkResourceDetails workResourceDetails : details) {
				if (workResourceDetails.getOwner().sameItemId(fPlan.getTeamMemberArea())
						&& workResourceDetails.getDevelopmentLine().sameItemId(fIteration.getDevelopmentLine())) {
					int assignment = workResourceDetails.getAssignment();
					if (min == -1) {
						min = assignment;
					} else {
						min = Math.min(min, assignment);
					}
					if (max == -1) {
						max = assignment;
					} else {
						max = Math.max(max, assignment);
					}
					isDefault = !workResourceDetails.isCustomized();
					break;
				}
			}
			final boolean defaultWorkLocation = !resourceInfo.getWorkLocation(contributor).isCustomized();
			
			// The visitor counts only items owned by the contributor and targeted at this
			// iteration. Resolved items are closed and all others are open. Open top-level items
			// always count as estimated but add no allocated work. Other open items count as
			// estimated, and add their duration, only when it is specified. The one-slot array
			// lets the anonymous visitor accumulate a sum.
			final Set<UUID> open = new HashSet<UUID>();
			final Set<UUID> estimated = new HashSet<UUID>();
			final Set<UUID> closed = new HashSet<UUID>();
			final long[] itemAllocatedWork = new long[1];
			fPlan.accept(new IPlanElementVisitor() {
				@Override
				public boolean visit(PlanElement element) {
					if (element instanceof PlanItem) {
						PlanItem item = (PlanItem) element;
						if (item.getOwner().sameItemId(contributor) && fIteration.sameItemId(item.getTarget())) {
							final UUID workItemId = item.getWorkItemId();
							if (item.isResolved()) {
								closed.add(workItemId);
							} else {
								open.add(workItemId);
								if (item.isTopLevelPlanItem()) {
									estimated.add(workItemId);
								} else {
									if (item.getDuration().isSpecified()) {
										estimated.add(workItemId);
										itemAllocatedWork[0] += item.getDuration().getDuration();
									}
								}
							}
						}
					}
					return true;
				}
			});
			final LoadItem result = new LoadItem(IterationPlanLoadInformation.this, contributor, resourceInfo.getAbsences(contributor), workTimeLeft, min, max, isDefault, defaultWorkLocation, itemAllocatedWork[0], open, estimated, closed);
			return result;
		}
	}; 
	
	/**
	 * The base class gets a one-element collection holding just this iteration.
	 */
	public IterationPlanLoadInformation(ResolvedIterationPlan plan, IIteration iteration, ItemCollection<? extends ICategory> categories) {
		super(plan, ItemCollections.singleton(iteration), categories);
		fIteration = iteration;
	}

	@Override
	public ILoadItemCreator getItemCreator() {
		return fItemCreator;
	}

}
