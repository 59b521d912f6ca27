/*
 * Shows the baselines of the selected workspace component by passing its wrapper, with the
 * action's context, to the history view helper.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowBaselinesInWorkspaceComponentAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The cast is unchecked, so the first selected element must be a workspace component
        // wrapper.
        WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)selection.getFirstElement();

        HistoryViewUtil.showBaselinesInWorkspace(getContext(), wrapper);
    }
}
