package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.util.NLS;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

/**
 * Action for fixing the schedule of a {@link PlanItem}. It is shown as checked
 * if a selected plan item has a fixed start date; running it is not supported.
 */
public class FixSchedulePlanItemAction extends PlanViewModelAction<PlanItem> {

	private final IIteration fIteration;

	public FixSchedulePlanItemAction(IWorkbenchSite site, PlanViewModel planViewModel, IIteration iteration) {
		super(site, planViewModel, PlanItem.class, ONE);
		
		fIteration = iteration;
		setText(NLS.bind("{0}{1}", //$NON-NLS-1$
				new Object[] { Messages.SchedulePlanItemAction_LABEL_INDENTATION, Messages.FixSchedulePlanItemAction_LABEL })); 
	}

	@Override
	protected boolean checkSelection(Collection<OutlineEntry<PlanItem>> selectedEntries) {
		// The action is checked when at least one selected item has a fixed start date; the loop
		// stops at the first such item.
		boolean isSelected = false;
		
		for (OutlineEntry<PlanItem> entry : selectedEntries) {
			PlanItem item = entry.getElement();
			if (item.getFixedStartDate() != null) {
				isSelected = true;
				break;
			}
		}

		setChecked(isSelected);
		// Always true: any selection enables the action, and only the checked state depends on the
		// items.
		return true;
	}

	@Override
	public void run(Collection<OutlineEntry<PlanItem>> selectedEntries) {
		// Always throws, so callers must not run this action.
		throw new UnsupportedOperationException("Setting a fixed start date is not supported");
	}

}
