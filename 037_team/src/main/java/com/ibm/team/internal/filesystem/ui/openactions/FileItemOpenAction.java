/*
 * Opens an editor for a single file state chosen in a selection, and disables the action when the
 * selected state is the item's deleted state. The enablement check in selectionChanged runs before
 * control passes to the superclass. The run method relies on the first selected element being a
 * FileItemWrapper, which the enablement path checks but run itself does not.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class FileItemOpenAction extends AbstractActionDelegate {


    /**
     * Only the first selected element is used, and the cast fails if it is not a FileItemWrapper;
     * the editor is opened with the delegate's context.
     */
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        FileItemWrapper wrapper = (FileItemWrapper) selection.getFirstElement();
        PartUtil.openEditor(getContext(), wrapper);
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Object first = ss.getFirstElement();
            if (first != null && first instanceof FileItemWrapper) {
                FileItemWrapper fileItemWrapper = (FileItemWrapper) first;
                // The wrapper's current state is compared with the deleted state derived from its
                // item; equality means there is no content to open.
                StateId stateId = fileItemWrapper.getFileItem();
                // Deleted file states cannot be opened
                if (StateId.getDeletedState(fileItemWrapper.getItem()).equals(stateId))
                    action.setEnabled(false);
            }
        }
        super.selectionChanged(action, selection);
    }

}
