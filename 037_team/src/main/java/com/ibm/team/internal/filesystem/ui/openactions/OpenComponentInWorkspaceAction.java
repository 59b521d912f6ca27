/*
 * Opens the editor of the workspace that owns a selected component and asks it to select that
 * component. Nothing happens unless exactly one element is selected and WorkspaceUtil can resolve
 * it to a WorkspaceComponentWrapper.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenComponentInWorkspaceAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Multi-element and empty selections are ignored rather than opening several workspace
        // editors.
        if (selection.size() == 1) {
            WorkspaceComponentWrapper wrapper = WorkspaceUtil.getComponentWrapper(selection.getFirstElement());
            if (wrapper != null) {
                AbstractPlaceWrapper placeWrapper = AbstractPlaceWrapper.newWrapper(wrapper.getWorkspace());
                TeamPlaceEditorInput input = TeamPlaceEditorInput.newForEdit(placeWrapper);
                // The component to select is set on the input before open, so the editor can
                // highlight it when it appears.
                input.setComponentToSelect(wrapper);
                TeamPlacePart2.open(page, input);
            }
        }
    }

}
