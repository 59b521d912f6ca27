/*
 * Variant of RequestBuildAction that opens a RequestBuildDialog built from the build result of the
 * first selected BuildQueryRow instead of from a build definition. It reuses the parent's
 * selection lookup and shell, replaces only the label and run(), and builds its dialog through its
 * own createDialog overload. When the first selected element is not a row, run() does nothing.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * This action is to request a rebuild which would include the same build
 * properties and elements as the source build result.
 */
public class RequestRebuildAction extends RequestBuildAction {

    public RequestRebuildAction(ISelectionProvider selectionProvider, Shell shell, boolean showIcon, IWorkbenchPartSite partSite) {
        super(selectionProvider, shell, showIcon, partSite);
    }

    @Override
    public void run() {
        
        // getSelection() never returns null, so a missing provider only yields a null first
        // element, which skips the block below.
        IStructuredSelection selection = getSelection();
        Object selectionElement = selection.getFirstElement();
        if(selectionElement instanceof BuildQueryRow) {
            BuildQueryRow buildQueryRow = (BuildQueryRow)selection.getFirstElement();
            IBuildResult buildResult = buildQueryRow.getBuildResult();
            
            RequestBuildDialog dialog = createDialog(getShell(), buildResult, getWorkbenchPartSite());
            dialog.open();
        }
    }

    @Override
    protected String getActionText() {
        return BuildUIQueryMessages.BuildQueryView_ActionText_RequestRebuild;
    }
    
    /**
     * This has different parameters from the parent's createDialog, so it overloads rather than
     * overrides it. The parent's run() never calls it, and it receives the part site as an
     * argument instead of reading the field.
     */
    protected RequestBuildDialog createDialog(Shell shell, IBuildResult buildResult, IWorkbenchPartSite partSite) {
        RequestBuildDialog requestBuildDialog = new RequestBuildDialog(shell, buildResult, true);
        requestBuildDialog.setWorkbenchPartSite(partSite);
        return requestBuildDialog;
    }
}
