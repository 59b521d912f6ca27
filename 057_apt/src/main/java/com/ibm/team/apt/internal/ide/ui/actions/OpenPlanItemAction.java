/*
 * Opens a work item editor for each selected plan item; ONE_OR_MORE plus checkElement enable it
 * only when at least one entry is selected and every entry is a visible PlanItem whose work item
 * handle can be opened as a work item.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ui.IWorkbenchSite;

public class OpenPlanItemAction extends PlanViewModelAction<PlanItem> {

    public OpenPlanItemAction(final IWorkbenchSite site, final PlanViewModel viewModel) {
        super(site, viewModel, PlanItem.class, ONE_OR_MORE);
        setId("com.ibm.team.apt.actions.myWork.openWorkItem"); //$NON-NLS-1$
        setText(Messages.OpenPlanItemAction_LABEL);
        setToolTipText(Messages.OpenPlanItemAction_TOOLTIP);
    }

    @Override
    protected boolean checkElement(final IViewEntry<PlanItem> selectedEntry) {
        // One entry failing here disables the whole action, since the base check returns false at
        // the first failing entry.
        return WorkItemRCPUIPlugin.canOpenAsWorkItem(((PlanItem)selectedEntry.getElement()).getWorkItemHandle());
    }

   @Override
	public void run(final Collection<IViewEntry<PlanItem>> selectedEntries) {
        // Editors open in the collection's iteration order, one per selected entry.
        for (Iterator<IViewEntry<PlanItem>> iterator = selectedEntries.iterator(); iterator.hasNext();) {
			IViewEntry<PlanItem>	elem = iterator.next();
            WorkItemUI.openEditor(getSite().getPage(), ((PlanItem)elem.getElement()).getWorkItemHandle());
		}

    }

}
