/*
 * Removes draft plan items from the plan view. The selection check admits only draft entries, and
 * running the action detaches each selected item from its target and its parent.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class DeleteDraftItemAction extends PlanViewModelAction<PlanItem> {

    public DeleteDraftItemAction(IWorkbenchSite site, PlanViewModel viewModel) {
        super(site, viewModel, PlanItem.class, ONE_OR_MORE);
        setText(Messages.DeleteDraftItemAction_LABEL);
        setToolTipText(Messages.DeleteDraftItemAction_TOOLTIP);
    }

    @Override
    protected boolean checkElement(IViewEntry<PlanItem> entry) {
        // An entry passes only if its plan item is a draft.
        return entry.getElement().isDraftItem();
    }

    @Override
    public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
        for (IViewEntry<PlanItem> selectedEntry : selectedEntries) {
            PlanItem planItem = selectedEntry.getElement();
            // The target is cleared before the item leaves its parent, so the item ends up
            // detached from both.
            planItem.setTarget(null);
            planItem.getParent().removeChild(planItem);
        }
    }

}
