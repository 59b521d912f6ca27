/*
 * Sets the target iteration of the selected plan items, or clears it, from a plan view. An
 * instance either carries a fixed iteration given at construction, where null means unassign, or,
 * when built with a project area handle, asks for one in a dialog on each run. The checked state
 * shows whether any selected item already has that target.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.util.IterationSelectionDialog;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchSite;

public class AssignTargetAction extends PlanViewModelAction<PlanItem> {

	/**
	 * Iteration to assign, where null clears the target. In dialog mode it starts null and keeps
	 * each user choice, which then also drives the checked state.
	 */
	private IIteration fInterval;
	private final boolean fSetWorkAccepted;
	private IProjectAreaHandle fProjectAreaHandle;

	public AssignTargetAction(IWorkbenchSite site, PlanViewModel planViewModel, boolean work_accepted, IProjectAreaHandle projectAreaHandle) {
		super(site, planViewModel, PlanItem.class, ONE_OR_MORE);

		fProjectAreaHandle = projectAreaHandle;
		fInterval = null;

		fSetWorkAccepted = work_accepted;
		setText(Messages.AssignTagAction_LABEL_MORE_TAGS);
	}

	public AssignTargetAction(IWorkbenchSite site, PlanViewModel planViewModel, IIteration interval, boolean work_accepted) {

		// A null interval takes the unassign label.
		this(site, planViewModel, interval, work_accepted, interval != null ? interval.getLabel() : Messages.AssignTargetAction_LABEL_UNASSIGN_ITERATION);
	}

	public AssignTargetAction(IWorkbenchSite site, PlanViewModel planViewModel, IIteration interval, boolean work_accepted, String text) {

		// The project area handle stays null, so run assigns the given interval without a dialog.
		super(site, planViewModel, PlanItem.class, ONE_OR_MORE);

		fInterval = interval;

		fSetWorkAccepted = work_accepted;
		setText(text);
	}

	@Override
	protected void updateAction(Collection<IViewEntry<PlanItem>> selectedEntries) {
		setChecked(computeChecked(selectedEntries));
	}

	protected boolean computeChecked(Collection<IViewEntry<PlanItem>> selectedEntries) {

		for (IViewEntry<PlanItem> selectedEntry : selectedEntries) {
			if (computeChecked(selectedEntry.getElement())) return true;
		}

		return false;
	}

	/**
	 * With a null fInterval, only an item with no target is checked; otherwise the item is checked
	 * when its target has the same item id.
	 */
	protected boolean computeChecked(PlanItem item) {

		IIteration currentTarget = item.getTarget();

		if (fInterval == null) {
			if (currentTarget == null) return true;
		} else {
			return fInterval.sameItemId(currentTarget);
		}

		return false;
	}

	@Override
	public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {

		if (fProjectAreaHandle != null) {

			IterationSelectionDialog dialog = new IterationSelectionDialog(getShell(), false, false);
			dialog.setInput(fProjectAreaHandle);

			int open = dialog.open();
			// Cancelling, or any result other than exactly one iteration, returns before any item
			// is changed.
			if (open == Window.CANCEL) return;

			Object[] result = dialog.getResult();
			if (result != null && result.length == 1 && (result[0] instanceof IIteration)) fInterval = (IIteration) result[0];
			else return;
		}

		for (IViewEntry<PlanItem> selectedEntry : selectedEntries) {
			final PlanItem item = selectedEntry.getElement();

			// Each item's edits run inside its plan's delta builder. When work_accepted is set,
			// the new-item flag is also cleared.
			item.getPlan().runWithDeltaBuilder(new Runnable() {
				public void run() {
					item.setTarget(fInterval);
					if (fSetWorkAccepted) item.markAsNewItem(false);
					item.markRead();
				}
			});
		}

		// Selects the same elements again once their targets are set.
		getPlanViewModel().setSelectedElements(EntryUtils.elements(selectedEntries));
	}
}
