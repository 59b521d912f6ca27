/*
 * Demotes a single selected plan item one level by making it a child of the entry directly before
 * it in the view tree. computeCanHandle checks the selection and then, inside a read access to the
 * view model, asks the model's modification policy whether that move is allowed. handle performs
 * the same move inside an update access. The predecessor is looked up again during the update
 * rather than kept from the check, so the move uses the tree as it stands when the update runs.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.actions;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlanSelectionAction;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.List;

public class DemoteAction extends PlanSelectionAction {

	public DemoteAction(final IViewEntry<?> viewEntry) {
		super(viewEntry);
		setName(Messages.DemoteAction_LABEL);
		setIcon(ItemActionsImagePool.DEMOTE);
	}

	@Override
	public String getId() {
		return "move.demote"; //$NON-NLS-1$
	}

	@Override
	protected boolean computeCanHandle() {
		if (!isSingleSelection())
			return false;
		final JSArray<IPlanElement> selectedElements = getSelectedElements();
		// The selection must hold only plan items from one project area before the tree is
		// consulted at all.
		if (!allPlanItems(selectedElements) || !allSameProjectArea(selectedElements))
			return false;
		final IViewEntry<?> viewEntry = getSelectedEntries().get(0);
		return viewEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				final IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
				final IViewEntry<?> predecessorEntry = navigator.predecessorEntry(viewEntry);
				// The first entry in the tree has no predecessor to become a child of, so demotion
				// is refused there.
				if (predecessorEntry != null) {
					IModificationPolicy modificationPolicy = viewEntry.getModel().getModificationPolicy();
					// The policy works on a list of entries, so the single entry is wrapped in a
					// one-element list.
					List<IViewEntry<?>> toMove = new ArrayList<IViewEntry<?>>();
					toMove.add(viewEntry);
					return modificationPolicy.canMove(toMove, predecessorEntry, Location.Child);
				}
				return false;
			}
		});
	}

	@Override
	public void handle() {
		// Returns without touching the model when the checks do not pass at the moment of the
		// call.
		if (!canHandle())
			return;

		final IViewEntry<?> viewEntry = getSelectedEntries().get(0);
		viewEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				final IViewModelNavigator navigator = updateAccessor.getEntryNavigator(true);
				IModificationPolicy modificationPolicy = viewEntry.getModel().getModificationPolicy();
				IViewEntry<?> predecessorEntry = navigator.predecessorEntry(viewEntry);
				List<IViewEntry<?>> toMove = new ArrayList<IViewEntry<?>>();
				toMove.add(viewEntry);
				modificationPolicy.move(toMove, predecessorEntry, Location.Child);
				return null;
			}
		});
	}

	public int getStyle() {
		return 1;
	}

}
