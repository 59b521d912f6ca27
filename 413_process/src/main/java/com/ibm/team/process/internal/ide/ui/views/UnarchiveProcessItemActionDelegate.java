/*
 * Restores archived process items (a project area, team area, development line or iteration) from
 * a workbench context menu, together with the items beneath them. Selection and part callbacks
 * record the single selected item and the part whose shell is used for dialogs. run asks for
 * confirmation and then schedules a background job. The job checks that the item's container is
 * not still archived, gathers working copies with the archived flag cleared, and hands them to
 * IProcessItemService in one save call. Progress is split across nested SubProgressMonitors at
 * every step.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.DevelopmentLine;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.Iteration;
import com.ibm.team.process.internal.common.IterationType;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.TeamArea;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The workbench calls setActivePart and selectionChanged before run, and the two fields they fill
 * are the only state; fTargetPart is also read later from the background job to find a shell.
 */
public class UnarchiveProcessItemActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    /**
     * Null unless the last selection was exactly one process item; run then does nothing.
     */
    private IProcessItem fProcessItem;
    /**
     * Source of the shell for both the confirmation dialog and the error dialog posted by the job.
     */
    private IWorkbenchPart fTargetPart;
    
    /**
     * Picks the confirmation text by the kind of item; any other kind returns without asking or
     * changing anything.
     */
    public void run(final IAction action) {
        // Read into a final local once so that the item confirmed is the item unarchived, even if
        // the selection changes while the modal dialog is open.
        final IProcessItem processItem = fProcessItem;
        if (processItem != null) {
            final String message;
            if (processItem instanceof IProjectArea) {
                message = Messages.UnarchiveProcessItemActionDelegate_0;
            } else if (processItem instanceof ITeamArea) {
                message = Messages.UnarchiveProcessItemActionDelegate_1;
            } else if (processItem instanceof IDevelopmentLine) {
                message = Messages.UnarchiveProcessItemActionDelegate_2;
            } else if (processItem instanceof IIteration) {
                message = Messages.UnarchiveProcessItemActionDelegate_3;
            } else {
                // should never get here
                return;
            }
            // openConfirm blocks and returns true only when the user accepts; cancelling leaves
            // the item archived.
            if (MessageDialog.openConfirm(fTargetPart.getSite().getShell(), Messages.UnarchiveProcessItemActionDelegate_4, message)) {
                unarchiveProcessItem(processItem);
            }
        }
    }
    
    /**
     * Runs the work off the UI thread in a Job named after the item, with a budget of 1000 units:
     * 100 for validation, 800 for collecting items and 100 for the save.
     */
    private void unarchiveProcessItem(final IProcessItem processItem) {
        Job unarchiveJob = new Job(NLS.bind(Messages.UnarchiveProcessItemActionDelegate_5, processItem.getName())) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("", 1000); //$NON-NLS-1$
                try {
                    // The item's origin is cast to a repository, so the item must have been loaded
                    // from one; both the item manager and the process service come from it.
                    final ITeamRepository repo = (ITeamRepository)processItem.getOrigin();
                    // A non-null result is user-facing text; the error dialog is posted with
                    // asyncExec because this code runs on a job thread, and the job still reports
                    // OK so the framework shows no second error.
                    String invalidMessage = validateUnarchiveable(processItem, repo, new SubProgressMonitor(monitor, 100));
                    if (invalidMessage != null) {
                        final Shell shell = fTargetPart.getSite().getShell();
                        final String message = invalidMessage;
                        DisplayHelper.asyncExec(shell, new Runnable() {
                            public void run() {
                                MessageDialog.openError(shell, Messages.UnarchiveProcessItemActionDelegate_6, message); 
                            }
                        });
                        return Status.OK_STATUS;
                    }
                    List itemsToSave = new ArrayList();
                    collectItemsToSave(processItem, itemsToSave, repo.itemManager(), new SubProgressMonitor(monitor, 800));
                    // The list can be empty, for example when a team area has no project area
                    // handle; then no save is made.
                    if (itemsToSave.size() > 0) {
                        IProcessItemService processService = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);
                        processService.save((IProcessItem[])itemsToSave.toArray(new IProcessItem[itemsToSave.size()]), new SubProgressMonitor(monitor, 100));
                    }
                } catch (TeamOperationCanceledException e) {
                    // nothing left to do
                } catch (TeamRepositoryException e) {
                    // Repository failures are only logged; cancellation is swallowed; in both
                    // cases the job returns OK.
                    ProcessIdeUIPlugin.getDefault().log(e);
                }
                return Status.OK_STATUS;
            }
        };
        unarchiveJob.schedule();
    }
    
    /**
     * Returns the message to show when unarchiving would leave the item under an archived
     * container, or null when it may proceed. A team area needs its project area and its parent
     * team area unarchived, a development line needs its project area, and an iteration needs its
     * parent iteration or, at top level, its development line. A project area has no container and
     * always passes.
     */
    private String validateUnarchiveable(IProcessItem processItem, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        if (processItem instanceof ITeamArea) {
            ITeamArea teamArea = (ITeamArea)processItem;
            IProjectArea projectArea = (IProjectArea)repo.itemManager().fetchCompleteItem(teamArea.getProjectArea(), 0, new SubProgressMonitor(monitor, 500));
            if (projectArea.isArchived()) {
                return Messages.UnarchiveProcessItemActionDelegate_7;
            }
            // The hierarchy is read from the freshly fetched project area; a null parent means a
            // top-level team area, which needs only the project area check above.
            ITeamAreaHandle parentHandle = projectArea.getTeamAreaHierarchy().getParent((ITeamArea)processItem);
            if (parentHandle != null) {
                ITeamArea parent = (ITeamArea)repo.itemManager().fetchCompleteItem(parentHandle, 0, new SubProgressMonitor(monitor, 500));
                if (parent.isArchived()) {
                    return Messages.UnarchiveProcessItemActionDelegate_8;
                }
            }
        } else if (processItem instanceof IDevelopmentLine) {
            IDevelopmentLine line = (IDevelopmentLine)processItem;
            IProjectArea projectArea = (IProjectArea)repo.itemManager().fetchCompleteItem(line.getProjectArea(), 0, new SubProgressMonitor(monitor, 500));
            if (projectArea.isArchived()) {
                return Messages.UnarchiveProcessItemActionDelegate_9;
            }
        } else if (processItem instanceof IIteration) {
            IIteration iteration = (IIteration)processItem;
            IIterationHandle parentHandle = iteration.getParent();
            if (parentHandle != null) {
                IIteration parent = (IIteration)repo.itemManager().fetchCompleteItem(parentHandle, 0, new SubProgressMonitor(monitor, 500));
                if (parent.isArchived()) {
                    return Messages.UnarchiveProcessItemActionDelegate_10;
                }
            } else {
                IDevelopmentLine line = (IDevelopmentLine)repo.itemManager().fetchCompleteItem(iteration.getDevelopmentLine(), 0, new SubProgressMonitor(monitor, 500));
                if (line.isArchived()) {
                    return Messages.UnarchiveProcessItemActionDelegate_11;
                }
            }
        }
        return null;
    }
    
    /**
     * Turns the chosen item into the list of working copies to save, each with setArchived(false),
     * a parent always added before its children. A project area brings every team area it lists,
     * its iteration types, and its development lines with all their iterations. A team area brings
     * its descendants, a development line its iterations and their types, and an iteration its
     * descendants and their types.
     */
    protected void collectItemsToSave(IProcessItem processItem, List itemsToSave, IItemManager itemManager, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        // Works on a working copy so the cached item is not altered; the branches below call
        // getWorkingCopy again on this copy.
        processItem = (IProcessItem)processItem.getWorkingCopy();
        if (processItem instanceof IProjectArea) {
            ProjectArea projectArea = (ProjectArea)processItem;
            projectArea.setArchived(false);
            itemsToSave.add(projectArea);
            List teamAreaHandles = projectArea.getTeamAreas();
            if (teamAreaHandles.size() > 0) {
                List teamAreas = itemManager.fetchCompleteItems(teamAreaHandles, 0, new SubProgressMonitor(monitor, 200));
                for (Iterator iterator = teamAreas.iterator(); iterator.hasNext();) {
                    TeamArea teamArea = (TeamArea)iterator.next();
                    // Null entries in a fetched list are skipped, here and in every similar loop
                    // below.
                    if (teamArea != null) {
                        teamArea = (TeamArea)teamArea.getWorkingCopy();
                        teamArea.setArchived(false);
                        itemsToSave.add(teamArea);
                    }
                }
            }
            IIterationTypeHandle[] typeHandles = projectArea.getIterationTypes();
            if (typeHandles.length > 0) {
                List iterationTypes = itemManager.fetchCompleteItems(Arrays.asList(typeHandles), 0, new SubProgressMonitor(monitor, 200));
                for (Iterator iterator = iterationTypes.iterator(); iterator.hasNext();) {
                    IterationType type = (IterationType)iterator.next();
                    if (type != null) {
                        type = (IterationType)type.getWorkingCopy();
                        type.setArchived(false);
                        itemsToSave.add(type);
                    }
                }
            }
            IDevelopmentLineHandle[] lineHandles = projectArea.getDevelopmentLines();
            List devLines = itemManager.fetchCompleteItems(Arrays.asList(lineHandles), 0, new SubProgressMonitor(monitor, 200));
            IProgressMonitor lineMonitor = new SubProgressMonitor(monitor, 600);
            // Each development line gets 1000 units of lineMonitor, so with three lines the task
            // is 3000 and each collectIterations call moves it by a third.
            lineMonitor.beginTask("", devLines.size() * 1000); //$NON-NLS-1$
            for (Iterator iterator = devLines.iterator(); iterator.hasNext();) {
                DevelopmentLine line = (DevelopmentLine)iterator.next();
                if (line != null) {
                    line = (DevelopmentLine)line.getWorkingCopy();
                    line.setArchived(false);
                    itemsToSave.add(line);
                    collectIterations(line, itemManager, itemsToSave, new SubProgressMonitor(lineMonitor, 1000));
                }
            }
        } else if (processItem instanceof ITeamArea) {
            TeamArea teamArea = (TeamArea)processItem.getWorkingCopy();
            IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();
            // A team area without a project area handle is neither unarchived nor added, and its
            // descendants are not visited.
            if (projectAreaHandle != null) {
                teamArea.setArchived(false);
                itemsToSave.add(teamArea);
                IProjectArea projectArea = (IProjectArea)itemManager.fetchCompleteItem(projectAreaHandle, 0, new SubProgressMonitor(monitor, 100));
                ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
                // Descendants are found through the hierarchy of the fetched project area rather
                // than through the team area itself.
                collectTeamAreas(teamArea, hierarchy, itemsToSave, itemManager, new SubProgressMonitor(monitor, 900));
            }
        } else if (processItem instanceof IDevelopmentLine) {
            DevelopmentLine line = (DevelopmentLine)processItem.getWorkingCopy();
            line.setArchived(false);
            itemsToSave.add(line);
            collectIterations(line, itemManager, itemsToSave, new SubProgressMonitor(monitor, 1000));
        } else if (processItem instanceof IIteration) {
            Iteration iteration = (Iteration)processItem.getWorkingCopy();
            iteration.setArchived(false);
            itemsToSave.add(iteration);
            // Iteration type handles from this iteration and all its descendants are gathered into
            // one set and fetched in a single call once the walk is done.
            ItemHandleAwareHashSet iterationTypeHandles = new ItemHandleAwareHashSet();
            IIterationTypeHandle iterationType = iteration.getIterationType();
            if (iterationType != null) {
                iterationTypeHandles.add(iterationType);
            }
            collectIterations(iteration.getChildren(), itemManager, iterationTypeHandles, itemsToSave, new SubProgressMonitor(monitor, 900));
            if (iterationTypeHandles.size() > 0) {
                // Only types used by this iteration subtree are unarchived; types used only by
                // sibling iterations stay as they are.
                List iterationTypes = itemManager.fetchCompleteItems(Arrays.asList(iterationTypeHandles.toArray()), 0, new SubProgressMonitor(monitor, 100));
                for (Iterator iterator = iterationTypes.iterator(); iterator.hasNext();) {
                    IterationType type = (IterationType)iterator.next();
                    if (type != null) {
                        type = (IterationType)type.getWorkingCopy();
                        type.setArchived(false);
                        itemsToSave.add(type);
                    }
                }
            }
        }
        monitor.done();
    }

    /**
     * Depth-first walk of the team area tree: every child is added before its own children, and
     * each child's recursion gets 1000 units of childMonitor. A leaf gives an empty fetch and a
     * zero-sized task.
     */
    private void collectTeamAreas(TeamArea teamArea, ITeamAreaHierarchy hierarchy, List itemsToSave, IItemManager itemManger, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        Set childHandles = hierarchy.getChildren(teamArea);
        // The child handle set is copied into a list because fetchCompleteItems takes a list.
        List children = itemManger.fetchCompleteItems(new ArrayList(childHandles), 0, new SubProgressMonitor(monitor, 200));
        IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 800);
        childMonitor.beginTask("", children.size() * 1000); //$NON-NLS-1$
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            TeamArea child = (TeamArea)iterator.next();
            if (child != null) {
                child = (TeamArea)child.getWorkingCopy();
                child.setArchived(false);
                itemsToSave.add(child);
                collectTeamAreas(child, hierarchy, itemsToSave, itemManger, new SubProgressMonitor(childMonitor, 1000));
            }
        }
        monitor.done();
    }
    
    /**
     * Unarchives every iteration of the line, at any depth, and then every iteration type those
     * iterations refer to, with all types fetched in one call after the walk.
     */
    private void collectIterations(IDevelopmentLine line, IItemManager itemManager, List itemsToSave, IProgressMonitor monitor) throws TeamRepositoryException {
        IIterationHandle[] iterationHandles = line.getIterations();
        monitor.beginTask("", iterationHandles.length + 1000); //$NON-NLS-1$
        ItemHandleAwareHashSet iterationTypeHandles = new ItemHandleAwareHashSet();
        collectIterations(iterationHandles, itemManager, iterationTypeHandles, itemsToSave, new SubProgressMonitor(monitor, 1000));
        if (iterationTypeHandles.size() > 0) {
            List iterationTypes = itemManager.fetchCompleteItems(Arrays.asList(iterationTypeHandles.toArray()), 0, new SubProgressMonitor(monitor, 1000));
            for (Iterator iterator = iterationTypes.iterator(); iterator.hasNext();) {
                IterationType iterationType = (IterationType)iterator.next();
                if (iterationType != null) {
                    iterationType = (IterationType)iterationType.getWorkingCopy();
                    iterationType.setArchived(false);
                    itemsToSave.add(iterationType);
                }
            }
        }
        monitor.done();
    }
    
    /**
     * Fetches one level of iterations in a single call, adds each one and records its type handle
     * in the shared set, then recurses into its children, so recursion depth equals iteration
     * nesting depth. The caller owns the set and fetches the types afterwards.
     */
    private void collectIterations(IIterationHandle[] iterationHandles, IItemManager itemManager, ItemHandleAwareHashSet iterationTypeHandles, List itemsToSave, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        List iterations = itemManager.fetchCompleteItems(Arrays.asList(iterationHandles), 0, new SubProgressMonitor(monitor, 200));
        for (Iterator iterator = iterations.iterator(); iterator.hasNext();) {
            Iteration iteration = (Iteration)iterator.next();
            if (iteration != null) {
                iteration = (Iteration)iteration.getWorkingCopy();
                iteration.setArchived(false);
                itemsToSave.add(iteration);
                IIterationTypeHandle iterationType = iteration.getIterationType();
                if (iterationType != null) {
                    iterationTypeHandles.add(iterationType);
                }
                // Children are visited right after their parent is added, keeping the
                // parent-before-child order in itemsToSave.
                collectIterations(iteration.getChildren(), itemManager, iterationTypeHandles, itemsToSave, new SubProgressMonitor(monitor, 800));
            }
        }
        monitor.done();
    }
    
    /**
     * Accepts either a structured selection holding exactly one IProcessItem or a selection object
     * that is itself an IProcessItem; anything else, including multi-selections, clears the field.
     */
    public void selectionChanged(IAction action, ISelection sel) {
        // only a single selected process item is remembered
        IProcessItem processItem = null;
        if (sel instanceof IStructuredSelection) {
            final IStructuredSelection selection = (IStructuredSelection)sel;
            if (selection.size() == 1) {
                final Object element = selection.getFirstElement();
                if (element instanceof IProcessItem) {
                    processItem = (IProcessItem)element;
                }
            }
        } else if (sel instanceof IProcessItem) {
            processItem = (IProcessItem)sel;
        }
        fProcessItem = processItem;
    }

    /**
     * Remembered for its site's shell, which run and the job use for dialogs.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fTargetPart = targetPart;
    }

}
