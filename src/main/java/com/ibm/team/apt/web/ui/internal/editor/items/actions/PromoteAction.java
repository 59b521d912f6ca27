/*
 * Promotes a single selected plan item one level up, placing it right after its current parent,
 * and turns the siblings that followed it into its children. computeCanHandle asks the
 * modification policy in a read access whether the entry may move after its parent. handle does
 * the work in one update access, collecting the trailing siblings before the tree changes. The
 * moved entry is then found again by its element and expanded once the update has finished.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.actions;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlanSelectionAction;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.List;

public class PromoteAction extends PlanSelectionAction {

	public PromoteAction(IViewEntry<?> viewEntry) {
		super(viewEntry);
		setName(Messages.PromoteAction_LABEL);
		setIcon(ItemActionsImagePool.PROMOTE);
	}

	@Override
	public String getId() {
		return "move.promote"; //$NON-NLS-1$
	}

	@Override
	protected boolean computeCanHandle() {
		if (!isSingleSelection())
			return false;
		final JSArray<IPlanElement> selectedElements = getSelectedElements();
		if (!allPlanItems(selectedElements) || !allSameProjectArea(selectedElements))
			return false;
		final IViewEntry<?> viewEntry = getSelectedEntries().get(0);
		return viewEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				final IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
				// The parent is the anchor: placing the entry after it lifts the entry one level.
				final IViewEntry<?> currentParent = navigator.parentEntry(viewEntry);
				IModificationPolicy modificationPolicy = viewEntry.getModel().getModificationPolicy();
				List<IViewEntry<?>> toMove = new ArrayList<IViewEntry<?>>();
				toMove.add(viewEntry);
				return modificationPolicy.canMove(toMove, currentParent, Location.After);
			}
		});
	}

	@Override
	public void handle() {
		if (!canHandle())
			return;

		final IViewEntry<?> viewEntry = getSelectedEntries().get(0);
		viewEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				final IViewModelNavigator navigator = updateAccessor.getEntryNavigator(true);
				IModificationPolicy modificationPolicy = viewEntry.getModel().getModificationPolicy();
				final IViewEntry<?> currentParent = navigator.parentEntry(viewEntry);
				final IViewEntry<?> newParent = navigator.parentEntry(currentParent);
				List<IViewEntry<?>> promoteMove = new ArrayList<IViewEntry<?>>();
				promoteMove.add(viewEntry);
				// Siblings after this entry are captured now, before the first move changes the
				// tree; for children A, B, C under P, promoting B collects C.
				List<IViewEntry<?>> siblings = navigator.siblingEntries(viewEntry);
				int thisIndex = siblings.indexOf(viewEntry);
				assert thisIndex != -1;
				List<IViewEntry<?>> childMove = new ArrayList<IViewEntry<?>>();
				for (int i = thisIndex + 1; i < siblings.size(); ++i)
					childMove.add(siblings.get(i));

				modificationPolicy.move(promoteMove, currentParent, Location.After);
				// The entry is looked up by its element in the grandparent's subtree instead of
				// reusing viewEntry, and the trailing siblings move only when it is found.
				final IViewEntry<?> movedEntry = navigator.findFirstEntryInSubtree(viewEntry.getElement(), newParent);
				if (movedEntry != null && childMove.size() > 0) {
					modificationPolicy.move(childMove, movedEntry, Location.Child);
					// Expanding waits until the update completes so the adopted children show; in
					// the example, B ends up after P with C as its child.
					updateAccessor.executeAfterUpdate(new IViewModelFunction() {
						@Override
						public void run() {
							viewEntry.getModel().setEntryExpandState(movedEntry, true);
						}
					});
				}
				return null;
			}
		});
	}

	public int getStyle() {
		return 1;
	}

}
