/*
 * Lets the user pick a work item and turns the first pick into a reference. The work items already
 * in the list are excluded from the picker. The project area that scopes the picker comes from the
 * first resolved work item. A repository failure while building the reference is logged and yields
 * null, as does an empty or cancelled pick.
 */
package com.ibm.team.workitem.rcp.ui.internal.references;

import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Provides the references added by the work item picker.
 */
class WorkItemReferenceProvider implements IReferenceProvider {

    private final List<ResolvedWorkItem> fResolvedWorkItems;

    /**
     * The list is stored as given and must not be empty, because getProjectArea reads its first
     * element.
     */
    public WorkItemReferenceProvider(List<ResolvedWorkItem> workItems) {
        fResolvedWorkItems = workItems;
    }
    
    @Override
    public IReference createReference(Shell parent) {
		final WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(parent, getProjectArea(), false);
		final List<IWorkItemHandle> newHandles = new ArrayList<>();
		// Each work item is passed as its handle so the picker leaves out items already in the
		// list.
		for (IWorkItem each : getWorkItems()) {
			newHandles.add(each);
		}
		dialog.setExcluded(newHandles.toArray(new IWorkItemHandle[newHandles.size()]));
		final IWorkItemHandle[] pickedItems = dialog.getMultipleWorkItems();
		// The dialog may return several handles, but only the first is turned into a reference;
		// null or an empty array means nothing was picked.
		if (pickedItems != null && pickedItems.length != 0) {
			try {
				return Utils.createReference(pickedItems[0]);
			} catch (TeamRepositoryException e) {
				WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemReferenceProvider_ERROR_CREATING_REFERENCE, e);
			}
		}
		return null;
    }
    
    private List<IWorkItem> getWorkItems() {
        // Unwraps each resolved entry to its work item, keeping the list order.
        return CollectionUtils.map(fResolvedWorkItems, new CollectionUtils.IMapping<ResolvedWorkItem, IWorkItem>() {
            @Override
            public IWorkItem map(ResolvedWorkItem element) {
                return element.getWorkItem();
            }
        });
    }
    
    private IProjectAreaHandle getProjectArea() {
        // An empty list throws IndexOutOfBoundsException here.
        return fResolvedWorkItems.get(0).getWorkItem().getProjectArea();
    }

}
