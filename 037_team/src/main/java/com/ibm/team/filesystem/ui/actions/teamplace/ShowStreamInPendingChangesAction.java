/*
 * Opens the pending changes view for the selected team places. It does this only when every
 * selected object adapts to a team place wrapper. The selection is grouped by repository, and a
 * repository operation is queued over those repositories. For each place, the operation fetches
 * its workspace connection and activates its workspace if the connection has a collaboration.
 * Otherwise it records the connection so the user can be told. A UI-thread runnable then shows
 * that message, if any, and opens the view.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ShowStreamInPendingChangesAction extends AbstractActionDelegate {

  public ShowStreamInPendingChangesAction() {
    super();
  }

  public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {

    final Display display = shell.getDisplay();
    final Map<ITeamRepository, Set<TeamPlaceWrapper>> allTeamPlaces = new HashMap<ITeamRepository, Set<TeamPlaceWrapper>>();
    Iterator<?> walker = sel.toList().iterator();
    while (walker.hasNext()) {
      Object object = walker.next();
      // A single null or non-adaptable entry ends the whole action before anything is queued.
      // Wrappers whose repository is null are skipped without notice.
      if (object != null && (Adapters.hasAdapter(object, TeamPlaceWrapper.class))) {
        final TeamPlaceWrapper wrapper = Adapters.getAdapter(object, TeamPlaceWrapper.class);
        if (wrapper.getRepository() != null) {
          addTeamPlace(allTeamPlaces, wrapper.getRepository(), wrapper);
        }
      } else {
        return;
      }
    }

    // The main delegate job
    RepositoryOperation operation = new RepositoryOperation(allTeamPlaces.keySet()) {

         public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
            // One unit of work per repository.
            SubMonitor progress = SubMonitor.convert(monitor, allTeamPlaces.size());
            // Accumulate targets that have no flow table.
            final Set<IWorkspaceConnection> noFlowTargets = new HashSet<IWorkspaceConnection>();
    for (Map.Entry<ITeamRepository, Set<TeamPlaceWrapper>> entry : allTeamPlaces.entrySet()) {
      Set<TeamPlaceWrapper> teamPlaces = entry.getValue();
      // Each repository's unit is split evenly over its places, so a repository with three places
      // gives each one a third.
      SubMonitor loopProgress = progress.newChild(1).setWorkRemaining(teamPlaces.size());
      for (TeamPlaceWrapper teamPlace : teamPlaces) {
        IWorkspaceConnection wc = teamPlace.getWorkspaceConnection(loopProgress.newChild(1));
        // A connection without a collaboration is not activated; it is only reported afterwards.
        if (!FlowTableUtil.hasCollaboration(wc)) {
          noFlowTargets.add(wc);
        } else {
          FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(teamPlace.getWorkspace());
        }
      }
    }
    // The dialogs and the view must run on the display's UI thread, so asyncExec queues them there
    // instead of running them inside the operation.
    display.asyncExec(new Runnable() {
      public void run() {
        if (noFlowTargets.size() > 0) {
          // A single target is named in the message; two or more get one generic message.
          if (noFlowTargets.size() == 1) {
            IWorkspaceConnection wc = noFlowTargets.iterator().next();
            JFaceUtils.showMessageBlocking(Messages.ShowStreamInPendingChangesAction_1,
                NLS.bind(Messages.ShowStreamInPendingChangesAction_2, wc.getName()),
                new String[]{IDialogConstants.OK_LABEL}, 4);
          } else {
            JFaceUtils.showMessageBlocking(Messages.ShowStreamInPendingChangesAction_3, Messages.ShowStreamInPendingChangesAction_4,
                new String[]{IDialogConstants.OK_LABEL}, 4);
          }
                        }
          // The view opens after the blocking message is dismissed, even when no place was
          // activated.
          try {
            page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
          } catch (PartInitException e) {
                      StatusUtil.log(this, e);
          }
                      }
    });
    }
    };
    // The operation only runs once the runner picks it up, so run returns before any workspace is
    // activated.
    getOperationRunner().enqueue(Messages.ShowStreamInPendingChangesAction_0, operation);
  }

  /**
   * Add a team place to the set kept for its repository
   *
   * @param teamPlacesMap
   * @param repo
   * @param teamPlace
   */
  private void addTeamPlace(Map<ITeamRepository, Set<TeamPlaceWrapper>> teamPlacesMap, ITeamRepository repo, TeamPlaceWrapper teamPlace) {
    // The existing set is reused when the repository is already a key. Because it is a HashSet, a
    // wrapper that is equal to one already added is stored once.
    Set<TeamPlaceWrapper> currentTeamPlaces = null;
    if (teamPlacesMap.containsKey(repo)) {
      currentTeamPlaces = teamPlacesMap.get(repo);
    }
    if (currentTeamPlaces == null) {
      currentTeamPlaces = new HashSet<TeamPlaceWrapper>();
    }
    currentTeamPlaces.add(teamPlace);
    teamPlacesMap.put(repo, currentTeamPlaces);
  }

}
