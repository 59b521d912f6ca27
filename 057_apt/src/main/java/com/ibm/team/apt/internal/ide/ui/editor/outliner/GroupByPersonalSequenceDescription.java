/*
 * Sorts plan elements into groups by time span of a personal schedule through a transformer that
 * the description creates on request. For each element, the transformer reads the scheduled time
 * and the resolved flag and builds a single TimeElement that pairs the logged-in user with the
 * matching time span. Its elements are the plan's elements plus the absences held by the sequence
 * managers of each owner of a non-auxiliary plan item. When the view opens, visible time spans
 * that end after the plan's reference time, and the unscheduled span, are expanded.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.IterationPlanSequenceManager;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.ide.ui.common.structure.AbstractJavaPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.CommonGroupBySequenceDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelSequenceTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanDefinition;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanFactory;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Grouping description that groups plan items by the time spans of the personal schedule.
 */
public class GroupByPersonalSequenceDescription extends CommonGroupBySequenceDescription {

	private class PersonalScheduleGroupingTransformer extends PlanModelSequenceTransformer {

		public PersonalScheduleGroupingTransformer(TimeSpanFactory timeSpanFactory) {
			// getGroups reads structure value 0 as the scheduled time and value 1 as the resolved
			// flag, which match the first two attributes listed here.
			super(timeSpanFactory, Arrays.<IPlanningAttributeIdentifier>asList(IScheduleItem.SCHEDULED_TIME, IScheduleItem.RESOLVED, IScheduleItem.SEQUENCE_VALUE));
		}

		@SuppressWarnings("boxing")
		@Override
		protected Collection<GroupElement[]> getGroups(List<AbstractJavaPlanModelTransformer.ElementInfo> elementInfoPath) {
			// Only the first element info of the path is used, and a single group path is
			// returned, so each element lands in exactly one time-span group.
			Assert.isTrue(elementInfoPath.size() >= 1);

			Object[] structureValues= elementInfoPath.get(0).getStructureValues();
			Timespan scheduledTime= (Timespan)structureValues[0];
			boolean isResolved= (Boolean)structureValues[1];
			return Collections.singleton(new GroupElement[] { new TimeElement(getPlanOwner(), findTimeSpan(scheduledTime, isResolved))});
		}

		@Override
		protected Collection<PlanElement> getAllPlanElements() {
			// The superclass result is copied into a new list, so absences are added to the copy
			// and the original collection is left unchanged.
			Collection<PlanElement> result = new ArrayList<PlanElement>(super.getAllPlanElements());
			ItemSet<IContributor> allOwners= new ItemHashSet<IContributor>();
			for (PlanElement planElement : result) {
				if (planElement instanceof PlanItem) {
					PlanItem planItem= (PlanItem)planElement;
					// Owners of auxiliary plan items are skipped, so their absences are not added
					// unless they also own a regular item.
					if (!planItem.isAuxiliaryPlanItem()) {
						allOwners.add(planItem.getOwner());
					}
				}
			}
			for (IContributor contributor : allOwners) {
				IterationPlanSequenceManager sequenceManager= ((ResolvedIterationPlan)getPlan()).getItemSequenceManager(contributor);
				// Owners without a sequence manager add nothing, and absences that are not
				// PlanElements are ignored.
				if (sequenceManager != null) {
					for (IScheduleItem fixScheduledItem : sequenceManager.getAbsences()) {
						if (fixScheduledItem instanceof PlanElement) {
							result.add((PlanElement)fixScheduledItem);
						}
					}	
				}
			}			
			return result;
		}

		@Override
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return getViewModel().readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
				public List<IViewEntry<?>> run(IViewModelReader reader) {
					IViewEntry<?> rootEntry = reader.getRootEntry(IViewModel.Domain.Content);
					// A model without a content root expands nothing.
					if (rootEntry == null) {
						return Collections.emptyList();
					}

					List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
					// add all visible entries that are not in the past or are unscheduled
					for (IViewEntry<?> timespanEntry : reader.getChildren(rootEntry)) {
						if (!timespanEntry.isVisible()) {
							continue;
						}
						TimeSpanDefinition timeSpan = ((TimeElement) timespanEntry.getElement()).getTimeSpan();
						// Example: a span that ends after the reference time is expanded, a span
						// that ended before it stays collapsed, and the unscheduled span is
						// expanded whatever its end time; invisible spans were already skipped.
						if (timeSpan.getEndTime().after(getPlan().getReferenceTime()) || timeSpan == TimeSpanDefinition.UNSCHEDULED) {
							result.add(timespanEntry);
						}
					}

					return result;
				}
			});
		}

		private IContributor getPlanOwner() {
			// Groups are always owned by the logged-in contributor rather than the item's owner,
			// and the assertion fails when no one is logged in.
			IContributor currentUser= getPlan().getTeamRepository().loggedInContributor();
			Assert.isNotNull(currentUser);
			return currentUser;
		}
		
	}
	
	public GroupByPersonalSequenceDescription() {
		super(Messages.GroupByPersonalSequenceDescription_LABEL);
	}

	@Override
	protected PlanModelTransformer createModelTransformer(TimeSpanFactory timeSpanFactory) {
		return new PersonalScheduleGroupingTransformer(timeSpanFactory);
	}


}
