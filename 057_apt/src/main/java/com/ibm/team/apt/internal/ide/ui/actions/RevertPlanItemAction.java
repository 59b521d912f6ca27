/*
 * Discards local changes on one or more selected plan items. checkElement accepts an entry only if
 * its item is dirty and is not a draft. run then calls revert on every selected item in order.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class RevertPlanItemAction extends PlanViewModelAction<PlanItem> {

    public RevertPlanItemAction(IWorkbenchSite site, PlanViewModel planViewModel) {
        super(site, planViewModel, PlanItem.class, ONE_OR_MORE);
        setText(Messages.RevertPlanItemAction_LABEL);
        setToolTipText(Messages.RevertPlanItemAction_TOOLTIP);
    }
    
    protected boolean checkElement(IViewEntry<PlanItem> selectedEntry) {
        PlanItem planItem = selectedEntry.getElement();
        // A dirty draft item is rejected here, the same as an unchanged item.
        if (planItem.isDirty() && !planItem.isDraftItem()) {
            return true;
        } else {
            return false;
        }
    }

    public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
        for (IViewEntry<PlanItem> entry : selectedEntries) {
           PlanItem item = entry.getElement();
           item.revert();
        }
    }

}
