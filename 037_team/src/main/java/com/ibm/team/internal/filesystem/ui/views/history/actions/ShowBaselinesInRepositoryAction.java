/*
 * Opens the history view listing the baselines of the selected component, built from the
 * repository and item id of the component wrapper's locator.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInRepositoryHistoryViewInput;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowBaselinesInRepositoryAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The cast is unchecked, so the first selected element must be a component wrapper.
        ComponentWrapper wrapper = (ComponentWrapper)selection.getFirstElement();

        HistoryViewUtil.showHistory(getContext(), new BaselinesInRepositoryHistoryViewInput(wrapper.getLocator().getNamespace().getRepository(), wrapper.getLocator().getItemId()));
    }
}
