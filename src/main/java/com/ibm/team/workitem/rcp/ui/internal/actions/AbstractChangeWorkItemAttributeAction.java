package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.ChangeWorkItemAttributeOperation;
import com.ibm.team.workitem.rcp.ui.internal.SimpleBulkEditOperation;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract action for changing an work item attribute
 */
public abstract class AbstractChangeWorkItemAttributeAction extends Action {
    private ISelectionProvider fSelectionProvider;
    private IAttribute fAttribute;
    
    /**
     * Create the action.
     * @param attribute attribute to change
     * @param selectionProvider the provider of the selected items
     */
    public AbstractChangeWorkItemAttributeAction(IAttribute attribute, ISelectionProvider selectionProvider
            ) {
        super();
        fAttribute = attribute;
        fSelectionProvider= selectionProvider;
    }

    /**
     * Value to use for a null value
     */
    public static final Object NULLVALUE = new Object();
    
    /**
     * {@inheritDoc}
     */
    public void run() {
        ISelection selection = fSelectionProvider.getSelection();
        // With an empty or non-structured selection, getValue is never called, so no value is
        // asked for.
        if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
            Object value = getValue();
            if(value != null) {
                // NULLVALUE is compared by identity and means "clear the attribute", while a null
                // return from getValue means the user cancelled, so null alone cannot express
                // setting the value to null.
                if(value == NULLVALUE)
                    value = null;
                List elements = ((IStructuredSelection) selection).toList();
                String operationName = NLS.bind(Messages.AbstractChangeWorkItemAttributeAction_CHANGE_VALUE_OPERATION_NAME, 
                    fAttribute.getDisplayName(), new Object[0]);
                WorkItemOperation operation = new ChangeWorkItemAttributeOperation(operationName, fAttribute, new SimpleBulkEditOperation(fAttribute, value));
                // Every selected element must be an IWorkItemHandle, otherwise toArray throws
                // ArrayStoreException.
                operation.runInJob((IWorkItemHandle[]) elements.toArray(new IWorkItemHandle[elements.size()]));
            }
        }
    }

    /**
     * Get the value to set for all the work items. If the value returned is NULLVALUE then it will be null otherwise,
     *  if the result is null, then this will not run the operation (Cancel) 
     */
    protected abstract Object getValue();

    protected ITeamRepository getTeamRepository() {
        // Assumes the attribute's origin is an ITeamRepository.
        return (ITeamRepository)fAttribute.getOrigin();
    }

    protected Shell getShell() {
        // Display.getCurrent() returns null off the UI thread, so call this only from the UI
        // thread.
        return Display.getCurrent().getActiveShell();
    }
    
}
