/*
 * Shows the builds of the project area behind the first selected enterprise extensions node in the
 * build query view. The query is named from a localized message that embeds the project area's
 * name, and the repository is taken from the project area handle's origin. The part site must be
 * set through setPartSite before the action runs, and selections whose first element is not such a
 * node are ignored.
 */
package com.ibm.team.enterprise.deployment.ui.actions;

import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.views.query.BuildQueryBySelectedProcessAreas;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.build.internal.ui.views.query.BuildUIQueryMessages;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Action to show builds for the project area of the selected node
 */
public class ShowBuildResultsAction extends Action implements IMenuAction {

    /**
     * This menu action returns no action id.
     */
    @Override
    public String getActionForID() {
        return null;
    }

    @Override
    public void setPartSite(IWorkbenchPartSite workbenchPartSite) {
        // runWithEvent dereferences this without a null check, so it must be set before the action
        // runs.
        _partSite = workbenchPartSite;
        
    }
    
    /**
     * Create
     */
    public ShowBuildResultsAction() {
        this(com.ibm.team.enterprise.deployment.internal.ui.nls.Messages.BuildDomainActionHelper_SHOW_BUILDS);
    }

    public ShowBuildResultsAction(String text) {
        super(text);
    }

    public ShowBuildResultsAction(String text, ImageDescriptor image) {
            super(text, image);
    }

    public ShowBuildResultsAction(String text, int style) {
        super(text, style);
    }
    
    IWorkbenchPartSite _partSite = null;
    
    public void runWithEvent(Event event) {
        // Throws a NullPointerException if setPartSite was never called.
        IWorkbenchPage workbenchPage = _partSite.getPage();
        ISelection selection = workbenchPage.getSelection();
        
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object firstSelection = structuredSelection.getFirstElement();

            if (firstSelection instanceof IEnterpriseExtensionsNode) {
                IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode) firstSelection;
                // The handle is used without a null check, so a node with no project area fails on
                // the getOrigin call below.
                IProjectAreaHandle projectAreaHandle = node.getProjectAreaHandle();
                // The handle's origin is cast straight to a team repository, so the handle must
                // have come from a repository.
                ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
                String projectAreaName = ConnectedProjectAreaRegistryHelper.getProjectAreaName(projectAreaHandle);
                // The project area name is bound into the localized query title.
                String queryName = NLS.bind(BuildUIQueryMessages.BuildQueryView_MY_BUILDS_FOR_PROJECT, projectAreaName);
                BuildQueryBySelectedProcessAreas query = 
                    new BuildQueryBySelectedProcessAreas(queryName,
                                   projectAreaHandle, teamRepository);
                // The query is shown in the build query view of the same page the selection came
                // from.
                BuildQueryView.displayQuery(query, workbenchPage);
            }
        }
    }
}
