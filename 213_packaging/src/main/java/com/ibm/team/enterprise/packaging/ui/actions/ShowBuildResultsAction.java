/*
 * Menu action that opens the build results view on the builds of the project area behind the
 * selected node. runWithEvent reads the current selection from the page of the part site given
 * through setPartSite, so that must be called first. It takes the project area handle from the
 * first selected element and the repository from that handle's origin. It then names a
 * by-process-area build query after the project area and hands it to the build query view for
 * display.
 */
package com.ibm.team.enterprise.packaging.ui.actions;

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

@SuppressWarnings("restriction")
public class ShowBuildResultsAction extends Action implements IMenuAction {
    
    /**
     * Null until setPartSite is called; runWithEvent dereferences it, so running the action before
     * a site is set throws a NullPointerException.
     */
    IWorkbenchPartSite _partSite = null;

    /**
     * The no-argument form takes its label from the packaging messages, so menus can create the
     * action without passing any text.
     */
    public ShowBuildResultsAction() {
        this(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.BuildDomainActionHelper_SHOW_BUILDS);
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

    public String getActionForID() {
        return null;
    }

    public void setPartSite(IWorkbenchPartSite partSite) {
        _partSite = partSite; 
        
    }

    public void runWithEvent(Event arg0) {
        
      IWorkbenchPage page = _partSite.getPage();

      ISelection selection = page.getSelection();

      if (!(selection instanceof IStructuredSelection))
        return;

      IStructuredSelection sel = (IStructuredSelection) selection;

      // Only the first selected element counts; an empty selection yields null here, which fails
      // the instanceof check below and returns.
      Object element = sel.getFirstElement();

      if (!(element instanceof IEnterpriseExtensionsNode))
        return;

      IProjectAreaHandle projAreaHandle =
        ((IEnterpriseExtensionsNode) element).getProjectAreaHandle();

      // The repository comes from the handle's origin, so the handle must come from a connected
      // ITeamRepository for this cast to hold.
      ITeamRepository teamRepo = (ITeamRepository) projAreaHandle.getOrigin();

      // Derive query name
      String projAreaName =
        ConnectedProjectAreaRegistryHelper.getProjectAreaName(projAreaHandle);
      // The project area's display name is bound into the message template, giving the title under
      // which the query appears in the view.
      String queryName =
        NLS.bind(BuildUIQueryMessages.BuildQueryView_MY_BUILDS_FOR_PROJECT,
          projAreaName);

      // Run query and display result in build results view
      BuildQueryBySelectedProcessAreas showBuildsForProjectQuery =
        new BuildQueryBySelectedProcessAreas(queryName, projAreaHandle,
          teamRepo);

      // The query is shown in the build query view of the same page that the selection was read
      // from.
      BuildQueryView.displayQuery(showBuildsForProjectQuery, page);
    
       
    }

}
