/*
 * Opens the selected change sets in the change summary view by handing the selection, read as
 * ChangeSetWrapper elements, to OpenChangeSetAction.openChangeSetsInChangeSummary, which shows a
 * dialog instead for an empty or multi-repository selection.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset.actions;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenChangeSetInChangeSummaryAction extends AbstractActionDelegate {
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        UIContext context = getContext();
        List<ChangeSetWrapper> result = selection.toList();
        OpenChangeSetAction.openChangeSetsInChangeSummary(context, result);
    }
}
