/*
 * Builds the plan outline structure that groups schedule items first by owner and then, for team
 * members only, by time span, and picks which owner and time-span nodes start expanded. The outer
 * description creates a TeamScheduleGroupingTransformer backed by a fixed set of four time spans,
 * and the transformer watches owner, scheduled time, resolved state and sequence value.
 * onBeginRefresh caches the plan's member contributors, which getDefaultGroups, getGroups and
 * getAllPlanElements then read, so a refresh must begin before those are used. Change, add, remove
 * and move deltas go to an owner progress updater unless the outline's progress mode is LOAD, and
 * a settings listener follows the view model whenever the input changes.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.IterationPlanSequenceManager;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.AbstractJavaPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.CommonGroupBySequenceDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElementProgressUpdater;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelSequenceTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.ProgressModeSettingListener;
import com.ibm.team.apt.internal.ide.ui.common.structure.ProgressUpdater;
import com.ibm.team.apt.internal.ide.ui.common.structure.StaticTimeSpanFactory;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanDefinition;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanFactory;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class GroupByTeamSequenceDescription extends CommonGroupBySequenceDescription {

	private class TeamScheduleGroupingTransformer extends PlanModelSequenceTransformer {

		/**
		 * Updates progress on owner nodes from element deltas; it is bypassed entirely while the
		 * progress mode is LOAD.
		 */
		private ProgressUpdater<OwnerElement> fProgressUpdater;
		/**
		 * Registered only on the outline settings of the current view model; inputChanged moves it
		 * so a replaced model stops notifying this transformer.
		 */
		private ProgressModeSettingListener fSettingsListener;
		/**
		 * Snapshot of the plan's member contributors taken at the start of each refresh; it stays
		 * null until onBeginRefresh has run.
		 */
		private ItemCollection<IContributor> fTeamMembers;
		
		
		public TeamScheduleGroupingTransformer(TimeSpanFactory factory) {
			// The order of these attributes fixes the order of structure values read in getGroups:
			// index 0 is the owner, 1 the scheduled time, 2 the resolved flag.
			super(factory, Arrays.asList(
				new IPlanningAttributeIdentifier[] {
						IScheduleItem.OWNER,
						IScheduleItem.SCHEDULED_TIME,
						IScheduleItem.RESOLVED,
						IScheduleItem.SEQUENCE_VALUE }));
			fProgressUpdater = new OwnerElementProgressUpdater(this);
			fSettingsListener = new ProgressModeSettingListener(this);
		}
		
		@Override
		public void inputChanged(IViewModel newModel, Object newInput) {
			// Read before super.inputChanged replaces the model, so the listener can still be
			// removed from the old model's settings.
			final PlanViewModel oldModel= (PlanViewModel) getViewModel();
			if (oldModel != null) {
				((IPlanOutlineSettings)oldModel.getOutlineSettings()).removeSettingsChangeListener(fSettingsListener);
			}
			if (newModel != null) {
				((IPlanOutlineSettings) ((PlanViewModel)newModel).getOutlineSettings()).addSettingsChangeListener(fSettingsListener);
			}
			super.inputChanged(newModel, newInput);
		}
	
		@Override
		protected void onBeginRefresh() {
			final ResolvedIterationPlan plan = (ResolvedIterationPlan) getPlan();
			// Re-read on every refresh so grouping follows membership changes made since the
			// previous refresh.
			fTeamMembers = plan.getMemberContributors();
			super.onBeginRefresh();
		}

		@Override
		protected Collection<GroupElement[]> getDefaultGroups() {
			final ResolvedIterationPlan plan = (ResolvedIterationPlan) getPlan();
			// One owner group per member plus a trailing null-owner group, so three members give
			// four default groups.
			final List<GroupElement[]> result = new ArrayList<GroupElement[]>(fTeamMembers.size());
			for (IContributor owner : fTeamMembers) {
				result.add(new OwnerElement[] { new OwnerElement(plan, owner) });
			}
			result.add(new OwnerElement[] { new OwnerElement(plan, getPlan().getNullOwner()) });
			return result;
		}
		
		@Override
		protected Collection<GroupElement[]> getGroups(final List<AbstractJavaPlanModelTransformer.ElementInfo> elementInfoPath) {
			Assert.isTrue(elementInfoPath.size() >= 1);
			final ResolvedIterationPlan plan = (ResolvedIterationPlan) getPlan();

			Object[] structureValues = elementInfoPath.get(0).getStructureValues();
			final IContributor owner = (IContributor) structureValues[0];
			final Timespan scheduledTime = (Timespan) structureValues[1];
			final boolean isResolved = ((Boolean) structureValues[2]).booleanValue();
			
			GroupElement[] groupPath = null;
			// Items of the null owner or of a non-member get only an owner node, while members
			// also get a time-span node; for example, member M yields [Owner M, TimeElement(M,
			// span)] and non-member X yields just [Owner X].
			if (plan.getNullOwner().sameItemId(owner) || !fTeamMembers.contains(owner)) {
				groupPath = new GroupElement[] { new OwnerElement(plan, owner) };
			} else {
				groupPath = new GroupElement[] { new OwnerElement(plan, owner), new TimeElement(owner,
						findTimeSpan(scheduledTime, isResolved)) };
			}

			// Each element is placed under exactly one group path.
			return Collections.singleton(groupPath);
		}
		
		@Override
		protected Collection<PlanElement> getAllPlanElements() {
			// Copies the base elements so absences can be appended without touching the superclass
			// collection.
			Collection<PlanElement> result = new ArrayList<PlanElement>(super.getAllPlanElements());
			for (IContributor contributor : fTeamMembers) {
				IterationPlanSequenceManager sequenceManager = ((ResolvedIterationPlan) getPlan()).getItemSequenceManager(contributor);
				// Every member is expected to have a sequence manager; a null one fails this
				// assertion and aborts the refresh.
				Assert.isNotNull(sequenceManager);
				List<? extends IScheduleItem> absences = sequenceManager.getAbsences();
				for (IScheduleItem fixScheduledItem : absences) {
					// Absences that are plan elements are added so they are grouped like other
					// items; other absence types are skipped.
					if (fixScheduledItem instanceof PlanElement) {
						result.add((PlanElement) fixScheduledItem);
					}
				}
			}
			return result;
		}
		
		/**
		 * Collects each team member's owner entry and, beneath it, the first visible time span
		 * that ends after the plan's reference time or is the unscheduled span, stopping at that
		 * first match per owner.
		 */
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return getViewModel().readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
				public List<IViewEntry<?>> run(IViewModelReader reader) {
					IViewEntry<?> rootEntry = reader.getRootEntry(IViewModel.Domain.Content);
					if (rootEntry == null) {
						return Collections.EMPTY_LIST;
					}
					// Members are fetched afresh here instead of using the refresh snapshot, so
					// this works even before any refresh has happened.
					final ItemCollection<IContributor> teamMembers = ((ResolvedIterationPlan)getPlan()).getMemberContributors();
					
					List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
					for (IViewEntry<?> ownerEntry : reader.getChildren(rootEntry)) {
						// Root children are expected to be OwnerElements; the null owner and
						// non-members are skipped and therefore stay collapsed.
						if (!teamMembers.contains(((OwnerElement)ownerEntry.getElement()).getOwner())) {
							/* sort away null owner */
							continue;
						}
						
						result.add(ownerEntry);
						
						for (IViewEntry<?> timespanEntry : reader.getChildren(ownerEntry)) {
							if (!timespanEntry.isVisible()) {
								continue;
							}
							TimeSpanDefinition timeSpan = ((TimeElement)timespanEntry.getElement()).getTimeSpan();
							if (timeSpan.getEndTime().after(getPlan().getReferenceTime()) ||
								timeSpan == TimeSpanDefinition.UNSCHEDULED) {
								/* expand first non-historic activities */
								result.add(timespanEntry);
									break;
							}
						}
					}
					return result;
				}
			});
		}
		
	
		@Override
		protected void doElementChanged(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
			// In LOAD mode no progress deltas are applied; the same check guards the added,
			// removed and moved handlers below.
			if (getSettings().getProgressMode() == ProgressMode.LOAD) {
				/* no progress update in LOAD mode */
				return;
			}
			fProgressUpdater.processElementChanged(delta, updateAccessor);
		}
	
		@Override
		protected void doElementAdded(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
			if (getSettings().getProgressMode() == ProgressMode.LOAD) {
				/* no progress update in LOAD mode */
				return;
			}
			fProgressUpdater.processElementAdded(delta, updateAccessor);
		}
	
		@Override
		protected void doElementRemoved(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
			if (getSettings().getProgressMode() == ProgressMode.LOAD) {
				/* no progress update in LOAD mode */
				return;
			}
			fProgressUpdater.processElementRemoved(delta, updateAccessor);
		}
		
		@Override
		protected void doElementMoved(IPlanElementDelta removeDelta, IPlanElementDelta addDelta, IViewModelUpdater updateAccessor) {
			if (getSettings().getProgressMode() == ProgressMode.LOAD) {
				/* no progress update in LOAD mode */
				return;
			}
			fProgressUpdater.processElementMoved(removeDelta, addDelta, updateAccessor);
		}
		
		/**
		 * Casts the current view model's outline settings, so a view model must already be set
		 * when the delta handlers run.
		 */
		private IPlanOutlineSettings getSettings() {
			return (IPlanOutlineSettings) getViewModel().getOutlineSettings();
		}

	}
	
	/**
	 * Fields reported by getPlanItemFields for this grouping: priority and progress.
	 */
	private static final GroupByDescription.PlanItemField[] PLAN_ITEM_FIELDS= new GroupByDescription.PlanItemField[] {
		GroupByDescription.PlanItemField.PRIORITY, GroupByDescription.PlanItemField.PROGRESS
	};

	public GroupByTeamSequenceDescription() {
		super(Messages.GroupByTeamSequenceDescription_LABEL);
	}

	@Override
	protected PlanModelTransformer createModelTransformer(TimeSpanFactory factory) {
		// Besides the whole array, the factory is also handed timeSpans[3] (the past span) and
		// timeSpans[0] (the later-today span) as separate arguments, so reordering this array
		// changes which spans those are.
		TimeSpanDefinition[] timeSpans = new TimeSpanDefinition[] {
				new TimeSpanDefinition.TimeSpanLaterToday(), new TimeSpanDefinition.TimeSpanLaterThisWeek(),
				new TimeSpanDefinition.TimeSpanFuture(), new TimeSpanDefinition.TimeSpanPast() };
		return new TeamScheduleGroupingTransformer(new StaticTimeSpanFactory(timeSpans, timeSpans[3], timeSpans[0]));
	}

	public GroupByDescription.PlanItemField[] getPlanItemFields() {
		return PLAN_ITEM_FIELDS;
	}
	

}
