/*
 * Menu action that sets one contributor as owner of every selected plan item, labeled with the
 * contributor's name.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class AssignOwnerAction extends PlanViewModelAction<PlanItem> {
    private IContributor fOwner;

    public AssignOwnerAction(IWorkbenchSite site, PlanViewModel viewModel, IContributor owner) {
    	super(site, viewModel, PlanItem.class, ONE_OR_MORE);
        setText(owner.getName());
        fOwner = owner;
    } 
    
    /**
     * Checked only for a single selected item whose owner equals this action's owner.
     */
    protected void updateAction(Collection<IViewEntry<PlanItem>> selectedEntries) {
        boolean checked = false;
        if (selectedEntries.size() == 1) {
            PlanItem item = (PlanItem) EntryUtils.firstEntry(selectedEntries).getElement();
            if (fOwner.equals(item.getOwner())) {
                checked = true;
            }
        }
        setChecked(checked);
    }
    
    public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
        for (IViewEntry<PlanItem> selectedEntry : selectedEntries) {
        	selectedEntry.getElement().setOwner(fOwner);
        }
        // Selects the changed elements again after the loop.
        getPlanViewModel().setSelectedElements(EntryUtils.elements(selectedEntries));
    }
}
