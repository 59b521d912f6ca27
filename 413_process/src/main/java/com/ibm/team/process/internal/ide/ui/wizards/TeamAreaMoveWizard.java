/*
 * Moves a selected team area under another team area, or back to the root of its project area's
 * team hierarchy. init takes the team area from the selection. addPages builds a single selection
 * page whose filter shows only other process areas of the same project area, and whose validator
 * rejects a target that already holds the team area or a child of the same name. doFinish applies
 * the chosen move to a mutable copy of the project area and saves it.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Simple wizard for moving a team area to a new parent.
 * 
 */
public class TeamAreaMoveWizard extends AbstractProcessWizard implements INewWizard {
  /**
   * Set in init and dereferenced in addPages, so init must run first.
   */
  private ITeamArea fTeamArea;
  private ProcessAreaSelectionPage fProcessAreaSelectionPage;

  public TeamAreaMoveWizard() {
    setNeedsProgressMonitor(true);
    setWindowTitle(Messages.TeamAreaMoveWizard_0);
  }

  @Override
  public void addPages() {

    fProcessAreaSelectionPage = new ProcessAreaSelectionPage(Messages.TeamAreaMoveWizard_1,
        Messages.TeamAreaMoveWizard_2, false);
    // The viewer is rooted at the team area's repository.
    fProcessAreaSelectionPage.setViewerInput(fTeamArea.getOrigin());
    fProcessAreaSelectionPage.addViewerFilter(new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        // The team area itself and areas of other project areas are hidden.
        if (element instanceof IProcessArea) {
          IProcessArea processArea = (IProcessArea) element;
          if (processArea.sameItemId(fTeamArea))
            return false;
          // only show process areas in the same project area as the team area
          // being moved
          return processArea.getProjectArea().sameItemId(fTeamArea.getProjectArea());
        }
        // Keeps the placeholder node shown while deferred tree content loads; any other element
        // type is hidden.
        if (element instanceof PendingUpdateAdapter) {
          return true;
        }
        return false;
      }
    });
    if (fTeamArea != null) {
      fProcessAreaSelectionPage.setAreaSelectionValidator(new ProcessAreaSelectionPage.IProcessAreaSelectionValidator() {
        @Override
        public String validate(IProcessArea area) {
          ITeamRepository repo = (ITeamRepository) area.getOrigin();
          // Gathers the candidate parent's current direct children: root team areas for a project
          // area, child team areas for a team area. Only items already in the item manager's
          // shared cache are found; unknown handles are skipped.
          List children = new ArrayList();
          if (area instanceof IProjectArea) {
            IProjectArea projectArea = (IProjectArea) area;
            ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
            Set roots = hierarchy.getRoots();
            Iterator iter = roots.iterator();
            while (iter.hasNext()) {
              ITeamAreaHandle handle = (ITeamAreaHandle) iter.next();
              ITeamArea root = (ITeamArea) repo.itemManager().getSharedItemIfKnown(handle);
              if (root != null) {
                children.add(root);
              }
            }
          } else {
            ITeamArea parent = (ITeamArea) area;
            IProjectArea projectArea = (IProjectArea) repo.itemManager().getSharedItemIfKnown(parent.getProjectArea());
            // If the project area is not cached or its team hierarchy property is not set,
            // children stays empty and the target passes.
            if (projectArea != null
                && projectArea.isPropertySet(ProcessCommon.getPropertyName(IProjectArea.class, "teamAreaHierarchy"))) { //$NON-NLS-1$
              ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
              Set childHandles = hierarchy.getChildren(parent);
              Iterator iter = childHandles.iterator();
              while (iter.hasNext()) {
                ITeamAreaHandle handle = (ITeamAreaHandle) iter.next();
                ITeamArea child = (ITeamArea) repo.itemManager().getSharedItemIfKnown(handle);
                if (child != null) {
                  children.add(child);
                }
              }
            }
          }
          // Example: moving "UI" under a team whose children include a different area named "UI"
          // yields the name clash message, while finding the moved area itself yields the
          // already-there message. The name match is case-sensitive, and null means the target is
          // valid.
          String name = fTeamArea.getName();
          for (Iterator iter = children.iterator(); iter.hasNext();) {
            ITeamArea peer = (ITeamArea) iter.next();
            if (peer.sameItemId(fTeamArea))
              return Messages.TeamAreaMoveWizard_3;
            if (peer.getName().equals(name)) {
              return NLS.bind(Messages.TeamAreaMoveWizard_4, name);
            }
          }
          return null;
        }
      });
    }
    addPage(fProcessAreaSelectionPage);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    fTeamArea = (ITeamArea) selection.getFirstElement();
  }

  @Override
  protected String getErrorMessage() {
    return Messages.TeamAreaMoveWizard_5;
  }

  @Override
  protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException {
    monitor.subTask(NLS.bind(Messages.TeamAreaMoveWizard_6, fTeamArea.getName()));
    try {
      IProcessArea newParent = fProcessAreaSelectionPage.getSelectedProcessArea();
      ITeamRepository teamRepository = (ITeamRepository) fTeamArea.getOrigin();
      IProcessItemService service = (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);

      // The project area owns the hierarchy, so it is read from the cache and copied mutably
      // before the hierarchy is edited.
      IProjectArea projectArea = (IProjectArea) teamRepository.itemManager().getSharedItemIfKnown(
          fTeamArea.getProjectArea());
      projectArea = (IProjectArea) service.getMutableCopy(projectArea);

      ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
      // A null parent means the team area is currently a root.
      boolean isRoot = teamAreaHierarchy.getParent(fTeamArea) == null;
      // A root moved to its project area is already in place, so nothing is saved; finally still
      // calls done().
      if (isRoot && newParent instanceof IProjectArea) {
        // nothing to do
        return;
      }
      // A team area target reparents; a project area target on a non-root promotes it to a root.
      if (newParent instanceof ITeamArea) {
        // move to the new parent team area
        teamAreaHierarchy.reparent((ITeamAreaHandle) newParent, fTeamArea);
      } else {
        // promote to a root
        teamAreaHierarchy.promoteToRoot(fTeamArea);
      }
      // Only the project area is saved, because the hierarchy change lives in it.
      service.save(projectArea, monitor);
    } finally {
      monitor.done();
    }
  }

  @Override
  public boolean canFinish() {
    // Finish depends only on whether the selection page reports itself complete.
    return fProcessAreaSelectionPage.isPageComplete();
  }

}
