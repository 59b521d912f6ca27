/*
 * Opens the history view listing the baselines of one selected component in its repository.
 * Enablement accepts only a structured selection of exactly one ComponentWrapper, and run builds
 * the history input from that component's locator.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInRepositoryHistoryViewInput;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowBaselinesInRepositoryAction extends AbstractActionDelegate
{
    @Override
    public void selectionChanged( IAction action, ISelection selection )
    {
        // A selection that is not structured leaves the action enabled; a structured one must be a
        // single ComponentWrapper, so two components or one non-component disable it.
        boolean shouldEnable = true;
        if( selection instanceof IStructuredSelection )
        {
            IStructuredSelection ss = (IStructuredSelection)selection;
            if( ss.toList().size() == 1 )
            {
                if( !( ss.getFirstElement() instanceof ComponentWrapper ) )
                {
                    shouldEnable = false;
                }
            }
            else
            {
                shouldEnable = false;
            }
        }
        action.setEnabled( shouldEnable );
        super.selectionChanged( action, selection );
    }

    @Override
    public void run( Shell shell, IWorkbenchPage page, IStructuredSelection selection )
    {
        // The cast relies on selectionChanged having disabled the action for any structured
        // selection other than a single component.
        ComponentWrapper wrapper = (ComponentWrapper)selection.getFirstElement();
        HistoryViewUtil.showHistory( getContext(),
                                     new BaselinesInRepositoryHistoryViewInput(
                                                                                wrapper.getLocator().getNamespace().getRepository(),
                                                                                wrapper.getLocator().getItemId() ) );
    }
}
