/*
 * Resolves a "require work item" advisor problem by changing the work items that the problem
 * names. The advisor info is parsed through ParsedUnifiedDescriptionRegistry, and subclasses
 * decide whether they apply from the parsed RequireWorkItemProblemObject. `run` modifies a single
 * listed work item directly. When several are listed, it fetches them and asks the user to pick
 * some in a dialog run synchronously on the UI thread. For each work item the private
 * `modifyWorkItem` connects a working copy, finds the development line of the problem's process
 * area and calls the subclass hook. It then saves the copy, or opens an editor when the user
 * already had unsaved edits. Repository failures are logged and shown in an error dialog posted
 * asynchronously.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.filesystem.ide.ui.process.providers.ParsedUnifiedDescriptionRegistry;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public abstract class AbstractWorkItemResolutionDelegate implements IAdvisorProblemResolutionDelegate {
    
    /**
     * Subclass hook that decides from an already-parsed problem whether this resolution fits; it
     * is reached only through the IAdvisorInfo overload below after a successful parse.
     */
    public abstract boolean mayBeApplicable(RequireWorkItemProblemObject problemObject);
    
    /**
     * A parse exception, a null parse result or parsed data of another type all give false, so the
     * subclass hook never sees unparsed input.
     */
    public boolean mayBeApplicable(IAdvisorInfo info) {
        try {
	        AdvisorDataMarshaller.AdvisorData<AdvisorDataMarshaller.IScmAdvisorMarshallable> unpacked = ParsedUnifiedDescriptionRegistry.getInstance().parse(info);
	        if (unpacked != null && unpacked.data instanceof RequireWorkItemProblemObject) {
	            return mayBeApplicable((RequireWorkItemProblemObject)unpacked.data);
	        }
        } catch (AdvisorDataMarshaller.MarshallerException e) {
            // Can't parse, so can't help
            return false;
        }
        return false;
    }
    
    /**
     * Subclass hook that edits fields on the working-copy work item. devLine is null when a
     * project area has no development line. The caller saves the copy or opens an editor
     * afterwards, so the hook only changes values.
     */
    public abstract void modifyWorkItem(IWorkItem workItem, IDevelopmentLine devLine, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException;
    
    public boolean run(IAdvisorInfo info, IProgressMonitor progress) {
        // The 1000 ticks are used only when several work items are listed: 100 go to fetching
        // them, and the remainder is then reset to one tick per selected item.
        final SubMonitor monitor = SubMonitor.convert(progress, Messages.AbstractWorkItemResolutionDelegate_0, 1000);
        AdvisorDataMarshaller.AdvisorData<AdvisorDataMarshaller.IScmAdvisorMarshallable> parsed;
        try {
            parsed = ParsedUnifiedDescriptionRegistry.getInstance().parse(info);
            if (parsed == null) {
                return false;
            }
        } catch (AdvisorDataMarshaller.MarshallerException e) {
            // Unlike repository failures, a parse failure is only logged and no dialog is shown.
            LoggingHelper.log("com.ibm.team.filesystem.rcp.ui.workitems", new TeamRepositoryException("Could not parse problem object", e)); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        Object problemObject = parsed.data;
        if (problemObject instanceof RequireWorkItemProblemObject) {
            final Display display = Display.getDefault();
            
            final RequireWorkItemProblemObject data = (RequireWorkItemProblemObject)problemObject;
            IProjectAreaHandle projectArea = data.getProjectArea();
            // The repository is looked up by the UUID stored in the problem, and the project area
            // handle is passed on so that each modification can resolve a development line.
            ITeamRepository teamRepository = RepositoryUtils.getTeamRepositoryById(data.getRepoUuid());
            List workItems = ((RequireWorkItemProblemObject)problemObject).getWorkItems();
            int num = workItems.size();
            // With exactly one work item no dialog is shown; this branch then falls through to the
            // final return.
            if (num == 1) {
                try {
                    modifyWorkItem(display, teamRepository, projectArea, (IWorkItemHandle)workItems.get(0), monitor);
                } catch (TeamRepositoryException e) {
                	reportException(e);
                }
            }
            else if (num > 1) {
                // Let the user pick which ones to modify
                try {
                    // The complete items, not the handles, fill the dialog. Each element it
                    // returns is later cast back to IWorkItemHandle.
                    final List fetchedWorkItems = teamRepository.itemManager().fetchCompleteItems(workItems, 0, monitor.newChild(100));
                    // Next step must be synchronous so that we know what we'll do next.
                    final Object[] result = new Object[1];
                    // syncExec blocks this thread until the dialog closes, so result[0] is settled
                    // before it is read below; it stays null if the user cancels.
                    display.syncExec(new Runnable() {
    					public void run() {
                            // No parent shell is given. ArrayContentProvider shows each element of
                            // the fetched list as one row.
                            ListSelectionDialog dialog = new ListSelectionDialog(null,
                                    fetchedWorkItems,
                                    ArrayContentProvider.getInstance(),
                                    LabelProviders.createLabelProvider(new ElementRemovedNotifierImpl()),
                                    Messages.AbstractWorkItemResolutionDelegate_4);
                            dialog.setTitle(Messages.AbstractWorkItemResolutionDelegate_3);
                            if (dialog.open() == IDialogConstants.OK_ID) {
                                result[0] = dialog.getResult();
                            }
    					}

                    });
                    
                    // A null result (cancel) or an empty selection (OK with nothing checked) both
                    // return false before any work item is touched.
                    final Object[] selectedWorkItems = (Object[])result[0];
                    if (selectedWorkItems == null || selectedWorkItems.length == 0) {
                        return false;
                    }
                    
                    // Example: with 3 items selected, the remaining work becomes 3 ticks and each
                    // modifyWorkItem call gets one, which it rescales to its own 1000.
                    monitor.setWorkRemaining(selectedWorkItems.length);
                    for (final Object selected : selectedWorkItems) {
                        // A failure on one item ends the loop. Items already handled keep their
                        // changes, and the exception goes to reportException.
                        modifyWorkItem(display, teamRepository, projectArea, (IWorkItemHandle)selected, monitor.newChild(1));
                    }
                    return true;
                } catch (TeamRepositoryException e) {
                    reportException(e);
                }
            }
            else {
            	// An empty work item list leaves nothing to modify.
            	return false;
            }
        }
        return false;
    }
    
    /**
     * Modifies the work item through its working copy.  If the work item had unsaved changes
     * before we started, it is left unsaved and opened in an editor for the user.  Otherwise,
     * we just save the work item.
     * @param display Display to use
     * @param repository Team repository to use
     * @param projectArea Project area for the work item
     * @param workItem The work item to modify
     * @param progress Progress monitor
     * @throws TeamRepositoryException
     */
    private void modifyWorkItem(final Display display, ITeamRepository repository, IProjectAreaHandle projectArea, IWorkItemHandle workItem, IProgressMonitor progress) throws TeamRepositoryException {
        // The 1000 ticks are split as 125 for connecting, 100 for fetching the area, 25 for the
        // development line, 250 for the subclass hook and 500 for saving.
        SubMonitor monitor = SubMonitor.convert(progress, 1000);
        IWorkItemClient client = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
        IWorkItemWorkingCopyManager manager = client.getWorkItemWorkingCopyManager();
        
        // connectCurrent must run before getWorkingCopy, which reads the copy this connection sets
        // up; the full profile loads every work item attribute for the hook.
        manager.connectCurrent(workItem, ItemProfile.createFullProfile(IWorkItem.ITEM_TYPE), monitor.newChild(125));
        
        final WorkItemWorkingCopy workingCopy = manager.getWorkingCopy(workItem);
        // Dirtiness is read before the hook runs, so it reflects only the edits the user already
        // had pending and not the hook's own change.
        final boolean wasDirty = workingCopy.isDirty();
        IWorkItem copy = workingCopy.getWorkItem();
        // The handle may resolve to a team area or a project area, so it is fetched as the common
        // IProcessArea type.
        IProcessArea area = (IProcessArea)repository.itemManager().fetchCompleteItem(projectArea, 0, monitor.newChild(100));
        IDevelopmentLine devLine = null;
        // A team area gets its development line from the process service. Otherwise the area is
        // treated as a project area, and its project development line is fetched only when set;
        // devLine stays null if there is none.
        if (area instanceof ITeamArea) {
            IProcessItemService procService = (IProcessItemService)repository.getClientLibrary(IProcessItemService.class);
            devLine = procService.getDevelopmentLine(area, new SubProgressMonitor(monitor, 25));
        }
        else {
            IProjectArea project = (IProjectArea)area;
            IDevelopmentLineHandle dl = project.getProjectDevelopmentLine();
            if (dl != null) {
                devLine = (IDevelopmentLine)repository.itemManager().fetchCompleteItem(dl, 0, new SubProgressMonitor(monitor, 25));
            }
        }
        // The hook edits the working copy's work item, so its changes join any pending user edits
        // in the same copy.
        modifyWorkItem(copy, devLine, repository, new SubProgressMonitor(monitor, 250));
        
        // A copy that was clean beforehand holds only the hook's change and is saved at once. A
        // dirty one is left unsaved so the user can review both sets of edits.
        if (!wasDirty) {
        	workingCopy.save(new SubProgressMonitor(monitor, 500));
        }
        else {
            // asyncExec opens the editor later on the UI thread without blocking this thread. With
            // no live display, active window or page, nothing opens and the edits stay only in the
            // working copy.
            display.asyncExec(new Runnable() {
                public void run() {
                    if (!display.isDisposed()) {
                        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        if (window != null) {
                            IWorkbenchPage page = window.getActivePage();
                            if (page != null) {
	                            // Start a work item editor for the user as a convenience.
                            	WorkItemUI.openEditor(page, workingCopy.getWorkItem());
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Logs first and then posts the dialog asynchronously, so it can be called from a non-UI
     * thread without waiting. The shell is the active one, or else the first open shell; with
     * neither, the error is only logged.
     */
    private void reportException(TeamRepositoryException e) {
    	StatusUtil.log(this, e);
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed()) {
                    Shell shell = display.getActiveShell();
                    if (shell == null) {
                        Shell[] shells = display.getShells();
                        if (shells.length > 0) {
                            shell = shells[0];
                        }
                    }
                    if (shell != null) {
                        ErrorDialog.openError(shell, Messages.AbstractWorkItemResolutionDelegate_1, null, StatusUtil.newStatus(this, Messages.AbstractWorkItemResolutionDelegate_2, e));
                    }
                }
            }
        });
    }
}
