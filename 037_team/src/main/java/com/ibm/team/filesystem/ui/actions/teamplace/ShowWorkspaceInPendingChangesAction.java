/*
 * Opens the pending changes view for selected contributor places. It does this only when every
 * selected object adapts to a contributor place wrapper. The places are grouped by repository, and
 * a queued repository operation activates each place's workspace. A UI-thread runnable then opens
 * the view.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ShowWorkspaceInPendingChangesAction extends AbstractActionDelegate {

  public ShowWorkspaceInPendingChangesAction() {
    super();
  }

  public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {

    final Display display = shell.getDisplay();
    final Map<ITeamRepository, Set<ContributorPlaceWrapper>> allContributorPlaces = new HashMap<ITeamRepository, Set<ContributorPlaceWrapper>>();
    Iterator<?> walker = sel.toList().iterator();
    while (walker.hasNext()) {
      Object object = walker.next();
      // A null or non-adaptable entry aborts the action with nothing queued, while wrappers with a
      // null repository are dropped.
      if (object != null && (Adapters.hasAdapter(object, ContributorPlaceWrapper.class))) {
        final ContributorPlaceWrapper wrapper = Adapters.getAdapter(object, ContributorPlaceWrapper.class);
        if (wrapper.getRepository() != null) {
          addContributorPlace(allContributorPlaces, wrapper.getRepository(), wrapper);
        }
      } else {
        return;
      }
    }

    // The main delegate job
    RepositoryOperation operation = new RepositoryOperation(allContributorPlaces.keySet()) {

         public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
            // One unit per repository, later split across that repository's places.
            SubMonitor progress = SubMonitor.convert(monitor, allContributorPlaces.size());
            for (Map.Entry<ITeamRepository, Set<ContributorPlaceWrapper>> entry : allContributorPlaces.entrySet()) {
      Set<ContributorPlaceWrapper> contributorPlaces = entry.getValue();
      SubMonitor loopProgress = progress.newChild(1).setWorkRemaining(contributorPlaces.size());
      for (ContributorPlaceWrapper contributorPlace : contributorPlaces) {
        // Every place is activated, with no collaboration check, and each activation consumes one
        // unit of its repository's share.
        FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(contributorPlace.getWorkspace());
        loopProgress.worked(1);
      }
    }
    // Showing a view must happen on the display's UI thread, so it is queued there rather than run
    // in the operation.
    display.asyncExec(new Runnable() {
      public void run() {
          try {
            page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
          } catch (PartInitException e) {
                      // A failure to open the view is logged only; the activations already done
                      // stay in effect.
                      StatusUtil.log(this, e);
          }
      }
    });
    }
    };
    // Queued under a display name; the activation work happens later in the runner.
    getOperationRunner().enqueue(Messages.ShowWorkspaceInPendingChangesAction_0, operation);
  }

  /**
   * Add a contributor place to the set kept for its repository
   *
   * @param contributorPlaceMap
   * @param repo
   * @param contributorPlace
   */
  private void addContributorPlace(Map<ITeamRepository, Set<ContributorPlaceWrapper>> contributorPlaceMap, ITeamRepository repo, ContributorPlaceWrapper contributorPlace) {
    // The existing set for the repository is reused or a new one made; equal wrappers collapse
    // into one entry.
    Set<ContributorPlaceWrapper> currentContributorPlaces = null;
    if (contributorPlaceMap.containsKey(repo)) {
      currentContributorPlaces = contributorPlaceMap.get(repo);
    }
    if (currentContributorPlaces == null) {
      currentContributorPlaces = new HashSet<ContributorPlaceWrapper>();
    }
    currentContributorPlaces.add(contributorPlace);
    contributorPlaceMap.put(repo, currentContributorPlaces);
  }

}
