/*
 * Opens the team place editor for the first selected element, which must be an
 * AbstractPlaceWrapper.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenTeamPlaceAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Any further selected elements are ignored; a first element of another type makes the
        // cast fail.
        TeamPlaceEditorInput input = TeamPlaceEditorInput.newForEdit((AbstractPlaceWrapper)selection.getFirstElement());
        TeamPlacePart2.open(page, input);
    }

}
