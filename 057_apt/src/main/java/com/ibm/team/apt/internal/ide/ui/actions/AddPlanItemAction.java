/*
 * Action that creates a new work item of one fixed type, placed relative to a single selected plan
 * entry. If the entry is a plan item, the new item goes below it; if the entry is a group, it goes
 * into that group. checkElement asks the move policy whether that addition is allowed for the
 * selection. run performs the matching addition through the same policy, using the workbench
 * progress service. Repository failures are reported to the user through ExceptionHandler. The
 * selection type is Object so that both kinds of entry can be selected.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.ui.IWorkbenchSite;

public class AddPlanItemAction extends MovePlanItemAction<Object> {

    private final IWorkItemType  fWorkItemType;
    
    public AddPlanItemAction(IWorkbenchSite site, PlanViewModel viewModel, IWorkItemType type) {
        super(site, viewModel, Object.class, ONE);
        
        fWorkItemType= type;
        // The type is assigned before the assertion, but a null type fails here, so construction
        // never completes and setText is never reached with null.
        Assert.isNotNull(type);
        setText(type.getDisplayName());
        setImageDescriptor(WorkItemUI.getImageDescriptor(type));
    }
    
    /**
     * Convenience entry point that builds the action and runs it once.
     */
    public static void run(IWorkbenchSite site, PlanViewModel planViewModel, IWorkItemType type) {
        new AddPlanItemAction(site, planViewModel, type).run();
    }

    @Override
    protected boolean checkElement(IViewEntry<Object> selectedEntry) {
        if (EntryUtils.isType(selectedEntry, PlanItem.class)) {
            return getMovePolicy().canAddItemBelow(selectedEntry, fWorkItemType);
        }
        else if (EntryUtils.isType(selectedEntry, GroupElement.class)) {
            return getMovePolicy().canAddItemToGroup(EntryUtils.cast(selectedEntry, GroupElement.class), fWorkItemType);
        }
        return false;
    }

    @Override
    public void run(Collection<IViewEntry<Object>> selectedEntries) {
        // Only the first selected entry is used; an empty selection yields null and the action
        // does nothing.
        IViewEntry<Object> selectedEntry = EntryUtils.firstEntry(selectedEntries);
        if (selectedEntry == null)
            return;

        try {
            // The progress service is passed as the runnable context so the move policy can run
            // its repository work with progress feedback.
            IRunnableContext runnableContext = getSite().getWorkbenchWindow().getWorkbench().getProgressService();
            if (EntryUtils.isType(selectedEntry, PlanItem.class)) {
                getMovePolicy().addItemBelow(selectedEntry, fWorkItemType, runnableContext);
            }
            else if (EntryUtils.isType(selectedEntry, GroupElement.class)) {
                getMovePolicy().addItemToGroup(EntryUtils.cast(selectedEntry, GroupElement.class), fWorkItemType, runnableContext);
            }
        } catch (TeamRepositoryException e) {
            ExceptionHandler.handle(e, getShell(), Messages.AddPlanItemBelowAction_LABEL, Messages.AddPlanItemBelowAction_FAILED_MESSAGE);
        }
    }

}
