/*
 * Accept action for selected plan items in the My Work view. It is enabled only while every
 * selected item is still flagged as new. Its label names the target iteration when all selected
 * items share one, or says unplanned when none has a target. Running it clears each item's new
 * flag, marks the item read, and then sets the same elements as the view model's selection again.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

/**
 * Marks all selected new works / work lists as accepted.
 */
public class AcceptWorkAction extends PlanViewModelAction<PlanItem> {

	/**
	 * Creates a new <code>AcceptWorkAction</code>.
	 * 
	 * @param site the corresponding workbench site
	 * @param planViewModel the corresponding plan view model
	 */
	protected AcceptWorkAction(IWorkbenchSite site, PlanViewModel planViewModel) {
		super(site, planViewModel, PlanItem.class, ONE_OR_MORE);
		setText(Messages.AcceptWorkAction_LABEL);
	}

	@Override
	protected boolean checkElement(IViewEntry<PlanItem> selectedEntry) {
		return selectedEntry.getElement().isNewItem();
	}

	@Override
	protected void updateAction(Collection<IViewEntry<PlanItem>> selectedEntries) {
		// The first entry's target is the reference, and each entry, including the first, is
		// compared with it. Two null targets count as the same, so a selection with no targets
		// keeps singleTarget true.
		IIterationHandle referenceTargetHandle = EntryUtils.firstElement(selectedEntries).getTargetHandle();
		boolean singleTarget = true;
		for (IViewEntry<PlanItem> entry : selectedEntries) {
			IIterationHandle itemTarget = entry.getElement().getTargetHandle();
			if ((referenceTargetHandle == null && itemTarget != null) || (referenceTargetHandle != null && !referenceTargetHandle.sameItemId(itemTarget))) {
				singleTarget = false;
				break;
			}
		}
		String label = null;
		if (singleTarget) {
			if (referenceTargetHandle == null) {
				label = Messages.AcceptWorkAction_LABEL_UNPLANNED;
			} else {
				// If the shared iteration cannot be resolved from the plan input, label stays null
				// and the generic label below is used.
				IIteration referenceTarget = getPlanViewModel().getInput().getResolvedIteration(referenceTargetHandle);
				if (referenceTarget != null) {
					label = NLS.bind(Messages.AcceptWorkAction_LABEL_SPECIFIC, referenceTarget.getLabel());
				}
			}
		}
		if (label == null) {
			label = Messages.AcceptWorkAction_LABEL;
		}
		setText(label);
	}
	
	@Override
	public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
		for (IViewEntry<PlanItem> selectedEntry : selectedEntries) {
			PlanItem item = selectedEntry.getElement();
			item.markAsNewItem(false);
			item.markRead();
		}
		getPlanViewModel().setSelectedElements(EntryUtils.elements(selectedEntries));
	}

}
