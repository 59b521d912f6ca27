/*
 * Holds a team area's development line as editable text and saves changes back through its project
 * area. asyncUpdate fetches the project area, works out whether the team area has a parent in the
 * hierarchy, fetches the raw development line and puts its label into the document through the
 * update context. syncSave depends on that earlier load, because it takes a mutable copy of the
 * fetched project area. It queues the copy for saving only when the line differs.
 * updateUnderlyingPropertyState then makes that copy the current project area.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Working copy of the development line of a team area.
 */
public class DevelopmentLineWorkingCopy extends StringWorkingCopy {
 
  private ITeamArea fTeamArea;
  private IProjectArea fProjectArea;
  /**
   * Mutable copy made by syncSave, kept until updateUnderlyingPropertyState promotes it.
   */
  private IProjectArea fUncommittedProjectArea;
  /**
   * True when the team area has a parent team area; this decides whether the label is wrapped in
   * the inherited message.
   */
  private boolean fInherited;
  private IDevelopmentLine fDevelopmentLine;
  
  public DevelopmentLineWorkingCopy(ITeamArea teamArea) {
    fTeamArea = teamArea;
  }

  // IWorkingCopy methods
  
  public void dispose() {
    // Setting this to null means methods that read the team area afterwards, such as syncSave,
    // would fail.
    fTeamArea = null;
    super.dispose();
  }
  
  protected void updateUnderlyingPropertyState() {
    // replace the underlying project area with the changes
    fProjectArea = fUncommittedProjectArea;
    fUncommittedProjectArea = null;
  }
  
  public void syncSave(List processItemsToSaveCollector, IProgressMonitor monitor) throws TeamRepositoryException {
    IProcessItemService processService = (IProcessItemService) ((ITeamRepository) fTeamArea.getOrigin()).getClientLibrary(IProcessItemService.class);
    // Needs fProjectArea, which only asyncUpdate sets, so a load must come first.
    fUncommittedProjectArea = (IProjectArea) processService.getMutableCopy(fProjectArea);
    ITeamAreaHierarchy hierarchy = fUncommittedProjectArea.getTeamAreaHierarchy();
    IDevelopmentLineHandle currentLine = hierarchy.getRawDevelopmentLine(fTeamArea);
    // Compares by item id; the project area is queued only if the line is unset or has changed, so
    // an unchanged line saves nothing.
    if (currentLine == null || !currentLine.sameItemId(fDevelopmentLine)) {
      hierarchy.setDevelopmentLine(fTeamArea, fDevelopmentLine);
      processItemsToSaveCollector.add(fUncommittedProjectArea);
    }
  }
  
  // specific to the team area working copy
  
  public ITeamArea getTeamArea() {
    return fTeamArea;
  }

  public void asyncUpdate(final int flags, final IUpdateContext context, IProgressMonitor monitor) {
    if (isDisposed())
      return;

    IUpdateRequest request = new UpdateRequest(Messages.getString("DevelopmentLineWorkingCopy.0")) { //$NON-NLS-1$
      public IStatus execute(IUpdateContext context, IProgressMonitor monitor) {
        if (isDisposed())
          return Status.OK_STATUS;
        
        monitor.beginTask("", 1000); //$NON-NLS-1$
        try {
          ITeamRepository repo = (ITeamRepository) fTeamArea.getOrigin();
          IItemManager itemManager = repo.itemManager();
          IProjectAreaHandle projectAreaHandle = fTeamArea.getProjectArea();
          // Overwrites fProjectArea on the update thread, outside the context runnable, so the
          // stored project area changes before the document does.
          fProjectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle, flags, new SubProgressMonitor(monitor, 500));
          ITeamAreaHierarchy hierarchy = fProjectArea.getTeamAreaHierarchy();
          ITeamAreaHandle parentTeamAreaHandle = hierarchy.getParent((ITeamAreaHandle) fTeamArea.getItemHandle());
          // A root team area has no parent, so it counts as not inherited.
          fInherited = parentTeamAreaHandle != null;
          final IDevelopmentLineHandle developmentLineHandle = hierarchy.getRawDevelopmentLine(fTeamArea);
          final IDevelopmentLine developmentLine;
          if (developmentLineHandle != null) {
            // The two fetches split the 1000 progress units; with no line, the skipped half is
            // reported as worked.
            developmentLine = (IDevelopmentLine) itemManager.fetchCompleteItem(developmentLineHandle, 0, new SubProgressMonitor(monitor, 500));
          } else {
            developmentLine = null;
            monitor.worked(500);
          }
          String label = getLabel(developmentLine);
          final String finalLineName;
          if (fInherited) {
            finalLineName = NLS.bind(Messages.getString("DevelopmentLineWorkingCopy.3"), label); //$NON-NLS-1$
          } else {
            finalLineName= label;
          }
          
          Runnable runnable = new Runnable() {
            public void run() {
              // Disposal may have happened during the fetch, so the field and the document are
              // only updated if still live.
              if (!isDisposed()) {
                fDevelopmentLine = developmentLine;
                updateDocumentContent(finalLineName);
              }
            }
          };
          
          if (context == null) {
            runnable.run();
          } else {
            context.execute(runnable);
          }

          // Fired on the update thread after the runnable has run or been handed to the context.
          fireWorkingCopyChanged(new WorkingCopyChangeEvent(DevelopmentLineWorkingCopy.this, "developmentLine", null, null)); //$NON-NLS-1$
          return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
          if (isDisposed())
            return Status.OK_STATUS;
          return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), e); //$NON-NLS-1$
        } finally {
          monitor.done();
        }
      }
    };
    ExecUtil.asyncExec(request, context, monitor);
  }
  
  /**
   * Sets the working copy development line as the provided development line
   */
  void setDevelopmentLine(IDevelopmentLine developmentLine) {
    fDevelopmentLine = developmentLine;
    // Unlike asyncUpdate, this never adds the inherited wrapper to the label.
    getDocument().set(getLabel(developmentLine));
  }
  
  IDevelopmentLine getDevelopmentLine() {
    return fDevelopmentLine;          
  }

  private String getLabel(IDevelopmentLine developmentLine) {
    if (developmentLine == null)
      return Messages.getString("DevelopmentLineWorkingCopy.5"); //$NON-NLS-1$
    String name = developmentLine.getName();
    // A blank name falls back to the id: a name of "  " yields getId(); a null line yields a fixed
    // message.
    return name != null && name.trim().length() > 0 ? name : developmentLine.getId();
  }

  public boolean isInherited() {
    return fInherited;
  }
}
