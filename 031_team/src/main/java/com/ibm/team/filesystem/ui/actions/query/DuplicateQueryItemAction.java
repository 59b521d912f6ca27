/*
 * Opens a query editor pre-filled to duplicate the first selected query item, with the copy placed
 * under the parent node of the selection. Any further selected elements are ignored.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditor;
import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DuplicateQueryItemAction extends AbstractActionDelegate {
    public DuplicateQueryItemAction() {
        super();
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
        if(sel.isEmpty() || sel.getFirstElement() == null) {
            return;
        }
        // The first element is adapted rather than cast, so any element adaptable to a query
        // wrapper works. When adaptation yields null the action does nothing.
        QueryItemWrapper queryItemWrapper = (QueryItemWrapper)Adapters.getAdapter(sel.getFirstElement(), QueryItemWrapper.class);
        if (queryItemWrapper == null) {
            return;
        }
        ScmQueryEditor.openEditorForDuplication(page, queryItemWrapper, 
                SelectionValidator.getParentNode(sel), getOperationRunner());
    }

}
