/*
 * Builds the "Remove" context-menu entry for selected plan items. The entry has no action of its
 * own and instead shows a submenu of removal actions, chosen by the plan's current sort mode.
 * RemoveOldRankAction clears the RANKING attribute on each selected element inside one model
 * update. RemoveNewRankAction reuses that flow but hands the ranked test and the removal to a
 * NewRankCalculator built from the plan model. RemoveRankBelowAction passes the single selected
 * entry to the same kind of calculator.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.shared.ui.internal.sorting.NewRankCalculator;
import com.ibm.team.apt.shared.ui.internal.sorting.NewRankingPlanItemSorter;
import com.ibm.team.apt.shared.ui.internal.sorting.RankingPlanItemSorter;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;

@SuppressWarnings("restriction")
public class RemoveRankAction extends PlanSelectionAction implements IPopupMenuItem {

	public static final String ID = Types.getName(RemoveRankAction.class);
	
	private final IViewEntry<?> fEntry;
	private final ResolvedPlanMode fPlanMode;
	
	/**
	 * The comparator the view is sorted by; getPopupMenu checks its concrete type to decide which
	 * rank style the submenu offers.
	 */
	private final IViewEntryComparator fSortMode;

	public RemoveRankAction(IViewEntry<?> entry, ResolvedPlanMode planMode, IViewEntryComparator sortMode) {
		super(entry);
		setIcon(EditorActionsImagePool.REMOVE_RANK);
		setName("Remove");
		fEntry = entry;
		fPlanMode = planMode;
		fSortMode = sortMode;
	}

	public String getId() {
		return ID;
	}

	public int getStyle() {
		return 8;
	}

	@Override
	protected boolean computeCanHandle() {
		JSArray<IPlanElement> selectedElements = getSelectedElements();
		// The submenu is offered only when every selected element is a plan item and all of them
		// share one project area.
		if (allPlanItems(selectedElements) && allSameProjectArea(selectedElements)) {
			return true;
		}
		return false;
	}

	public void handle() {
		// provided by submenu
	}

	public IAbstractItem getDefaultAction() {
		return null;
	}

	/**
	 * Returns null, not an empty menu, when the selection fails computeCanHandle. When sorting by
	 * the old ranking only the old-rank entry appears, and when sorting by the new ranking only
	 * the new-rank and rank-below entries appear. For any other comparator, including null, all
	 * three are added.
	 */
	public IPopupMenuManager getPopupMenu() {
		if (!canHandle()) {
			return null;
		}

		SimplePopupMenuManager result = new SimplePopupMenuManager();
		if (!(fSortMode instanceof NewRankingPlanItemSorter)) {
			result.addAction(new RemoveOldRankAction(fEntry));
		}
		if (!(fSortMode instanceof RankingPlanItemSorter)) {
			result.addAction(new RemoveNewRankAction(fEntry, fPlanMode, getNewRankCalulator()));
			result.addAction(new RemoveRankBelowAction(fEntry, fPlanMode, getNewRankCalulator()));
		}
		return result;
	}

	/**
	 * The calculator is built from the plan model that serves as the view model's input.
	 */
	private NewRankCalculator getNewRankCalulator() {
		return NewRankCalculator.fromPlan((IPlanModel) fEntry.getModel().getInput());
	}
	
	public static class RemoveRankBelowAction extends PlanSelectionAction {

		public static final String ID = Types.getName(RemoveRankBelowAction.class);
		
		private final IViewEntry<?> fEntry;
		private final ResolvedPlanMode fPlanMode;
		
		private final NewRankCalculator fRankCalculator;
		
		public RemoveRankBelowAction(IViewEntry<?> entry, ResolvedPlanMode planMode, NewRankCalculator rankCalculator) {
			super(entry);
			fEntry = entry;
			setIcon(EditorActionsImagePool.REMOVE_RANK);
			setName("Rank Below");
			fPlanMode = planMode;
			fRankCalculator = rankCalculator;
		}
		
		@Override
		public String getId() {
			return ID;
		}
		
		public int getStyle() {
			return 1;
		}
		
		@Override
		protected boolean computeCanHandle() {
			return isSingleSelection();
		}
		
		/**
		 * Decides enablement directly on every call rather than through computeCanHandle. It is
		 * disabled in board mode and otherwise enabled only for a single selection.
		 */
		@Override
		public boolean canHandle() {
			if (!fPlanMode.isBoard()) {
				return isSingleSelection();
			}
			return false;
		}

		@Override
		public void handle() {
			fRankCalculator.removeRankBelow(fEntry);
		}
		
	}
	
	public static class RemoveNewRankAction extends RemoveOldRankAction {

		private final ResolvedPlanMode fPlanMode;
		
		private final NewRankCalculator fRankCalculator;
		
		public RemoveNewRankAction(IViewEntry<?> entry, ResolvedPlanMode planMode, NewRankCalculator rankCalculator) {
			super(entry);
			fPlanMode = planMode;
			fRankCalculator = rankCalculator;
			// Enablement is recomputed here, after fPlanMode and fRankCalculator are assigned,
			// because isRanked reads both fields.
			setCanHandle(computeCanHandle());
		}
		
		@Override
		protected String getMultipleMenuLabel() {
			return "Rank of ${0} Plan Items";
		}

		@Override
		protected String getMenuLabel() {
			return "Rank";
		}
		
		@Override
		protected boolean isRanked(IPlanElement element) {
			// Without a plan mode nothing counts as ranked, so the action stays disabled.
			if (fPlanMode != null) {
				return fRankCalculator.isRanked(element);
			}
			return false;
		}
		
		@Override
		protected void removeRank(IPlanElement element) {
			fRankCalculator.removeRank(element);
		}
	}
	
	public static class RemoveOldRankAction extends PlanSelectionAction {

		public RemoveOldRankAction(final IViewEntry<?> entry) {
			super(entry);
			// The label is fixed by the selection size at construction. One element gives "Rank",
			// and three give "Rank of 3 Plan Items" by binding the count into the ${0}
			// placeholder. Subclass overrides of the label methods run here, before the subclass's
			// own fields are assigned, so those overrides must not read fields.
			final JSArray<IPlanElement> selectedEntries = getSelectedElements();
			setIcon(EditorActionsImagePool.REMOVE_RANK);
			setName(getMenuLabel());
			if (selectedEntries.length > 1) {
				setName(NLS.bind(getMultipleMenuLabel(), selectedEntries.length));
			}
		}

		public String getId() {
			return Types.getName(this.getClass());
		}

		@Override
		protected boolean computeCanHandle() {
			JSArray<IPlanElement> selectedEntries = getSelectedElements();
			if (selectedEntries == null || selectedEntries.length == 0) {
				return false;				
			}
			// An empty or null selection disables the action. Otherwise only the entry the action
			// was created for is tested for a rank, not every selected element.
			return isRanked((IPlanElement)getEntry().getElement());
		}

		public int getStyle() {
			return 1;
		}

		public void handle() {
			// The selection is taken as an array up front, and every removal runs inside one
			// updateModel call, so the whole batch is applied as a single model update.
			final IPlanElement[] elements = getSelectedElements().toArray();
			getEntry().getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

					for (IPlanElement element : elements) {
						removeRank(element);
					}

					return null;
				}
			});
		}

		protected String getMultipleMenuLabel() {
			return "Rank of ${0} Plan Items";
		}

		protected String getMenuLabel() {
			return "Rank";
		}
		
		protected boolean isRanked(IPlanElement element) {
			// An element counts as ranked when its human-readable ranking is present, while
			// removal clears the underlying RANKING attribute instead.
			Integer value = (Integer) element.getAttributeValue(IPlanItem.HUMAN_READABLE_RANKING);
			return value != null;
		}
		
		protected void removeRank(IPlanElement element) {
			element.setAttributeValue(IPlanItem.RANKING, null);
		}

	}
}
