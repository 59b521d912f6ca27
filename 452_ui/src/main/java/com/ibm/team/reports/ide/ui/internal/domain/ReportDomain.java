/*
 * Supplies the report tree's behaviour in the team navigator: opening reports and queries, filling
 * context menus, sorting, and moving queries between folders by drag and drop. Tree nodes wrap
 * descriptors, so most methods first unwrap a CoreNode and then branch on the descriptor's type.
 * Menu actions are built on the workbench part's site and on a project area taken from the
 * selected folder node or from a category root. Drops are accepted only onto folders and only for
 * queries; the moved queries are edited as working copies and saved in a background job.
 */
package com.ibm.team.reports.ide.ui.internal.domain;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.rcp.ui.DomainSelection;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaCategory;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.actions.DeployNewReportsAction;
import com.ibm.team.reports.ide.ui.internal.actions.DuplicateQueryAction;
import com.ibm.team.reports.ide.ui.internal.actions.NewFolderAction;
import com.ibm.team.reports.ide.ui.internal.actions.NewReportAction;
import com.ibm.team.reports.ide.ui.internal.actions.NewReportQueryAction;
import com.ibm.team.reports.ide.ui.internal.actions.OpenReportAction;
import com.ibm.team.reports.ide.ui.internal.actions.OpenReportQueryAction;
import com.ibm.team.reports.ide.ui.internal.actions.UpdateReportsFromFolderAction;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.CoreNode;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.reports.ide.ui.internal.providers.ReportDomainTreeProvider;
import com.ibm.team.reports.rcp.ui.TreeProviderDomain;
import com.ibm.team.reports.rcp.ui.viewers.ITreeProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.IWorkbenchPartSite;

public class ReportDomain extends TreeProviderDomain {
    @Override
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        // Only the first selected element is opened; reports and queries get their own open
        // actions, and anything else is left to the superclass.
        Object element = selection.getFirstElement();
        if (element instanceof ReportNode) {
            new OpenReportAction(((ReportNode) element)).run();
            return true;
        } else if (element instanceof QueryNode) {
            new OpenReportQueryAction(((QueryNode) element)).run();
            return true;
        }
        return super.open(site, selection);
    }

    /**
     * Reports appear only under process-area categories; every other category is rejected.
     */
    public boolean supportsCategory(Category category) {
        if (category instanceof IProcessAreaCategory) {
            return true;
        }
        return false;
    }

    public ViewerSorter getSorter() {
        return new ReportViewSorter();
    }
    
    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        // The new-item and refactoring entries depend on one target, so a multi-selection gets
        // only the superclass's entries.
        if (selection.size() != 1) {
            super.contributeContextMenuActions(manager, selection);
            return;
        }

        Object element = selection.getFirstElement();

        // add new actions menu, where appropriate

        IProjectAreaHandle projectArea = null;

        // The project area is read from the FolderNode before it is unwrapped below, because once
        // element is replaced by the descriptor the node is no longer reachable; for other nodes
        // it stays null unless a category root supplies it.
        if (element instanceof FolderNode) {
            projectArea = ((FolderNode) element).getProjectArea();
        }
        if (element instanceof CoreNode) {
            element = ((CoreNode) element).getDescriptor();
        }

        // A category root for a process area gets folder and query creation under the "jazz.new"
        // submenu, passing false where the folder branches pass a shared flag.
        if (element instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot catNode = (DomainSubtreeRoot) element;
            Object catElement = catNode.getCategoryElement();
            if (catElement instanceof IProcessArea) {
                projectArea = ((IProcessArea) catElement).getProjectArea();
                IMenuManager subMgr = manager.findMenuUsingPath("jazz.new"); //$NON-NLS-1$
                subMgr.add(new NewFolderAction(getWorkbenchPart().getSite(), projectArea, false));
                subMgr.add(new NewReportQueryAction(getWorkbenchPart().getSite(), projectArea, false));
            }
        } else if (element instanceof IReportQueryDescriptor) {
            IReportQueryDescriptor query = (IReportQueryDescriptor) element;
            manager.appendToGroup("jazz.refactoring.group", new DuplicateQueryAction(getWorkbenchPart().getSite(), query)); //$NON-NLS-1$
        } else if (element instanceof IFolderDescriptor) {
            IFolderDescriptor folderDesc = (IFolderDescriptor) element;
            IMenuManager subMgr = manager.findMenuUsingPath("jazz.new"); //$NON-NLS-1$

            // The report-templates system folder offers report creation plus deploy and update
            // actions; other system folders pass only their shared flag, while user folders pass
            // the folder descriptor itself as the parent.
            if (folderDesc.isSystem()) {
                if (folderDesc.getItemId().equals(FolderNode.REPORT_TEMPLATES_FOLDER_ITEMID)) {
                    subMgr.add(new NewReportAction(getWorkbenchPart().getSite(), projectArea));
                    manager.appendToGroup("jazz.refactoring.group", new DeployNewReportsAction(getWorkbenchPart().getSite(), projectArea)); //$NON-NLS-1$
                    manager.appendToGroup("jazz.refactoring.group", new UpdateReportsFromFolderAction(getWorkbenchPart().getSite(), projectArea, getConnectedProjectAreaRegistry())); //$NON-NLS-1$
                } else {
                    subMgr.add(new NewFolderAction(getWorkbenchPart().getSite(), projectArea, folderDesc.isShared()));
                    subMgr.add(new NewReportQueryAction(getWorkbenchPart().getSite(), projectArea, folderDesc.isShared()));
                }
            } else {
                subMgr.add(new NewFolderAction(getWorkbenchPart().getSite(), folderDesc));
                subMgr.add(new NewReportQueryAction(getWorkbenchPart().getSite(), projectArea, folderDesc));
            }
        }

        // Reached for every single selection, so the superclass entries always come after the
        // domain-specific ones.
        super.contributeContextMenuActions(manager, selection);
    }
    
    protected ITreeProvider createTreeProvider() {
        return new ReportDomainTreeProvider(this, getOperationRunner(), getConnectedProjectAreaRegistry());
    }
    
    /**
     * Accepts only when the target resolves to a folder descriptor and every dragged element
     * resolves to a query descriptor; one report in a drag of three queries makes it false, and an
     * empty structured selection passes because the loop never runs.
     */
    public boolean validateDrop(Object target, ISelection dragSelection, int operation) {
        if (target instanceof CoreNode){
            target = ((CoreNode) target).getDescriptor();
        }
        
        if (target instanceof IFolderDescriptor) {
            if (dragSelection instanceof IStructuredSelection) {
                IStructuredSelection cast = (IStructuredSelection) dragSelection;
                for (Iterator i = cast.iterator(); i.hasNext();) {
                    Object element = i.next();
                    if(element instanceof CoreNode){
                        element = ((CoreNode) element).getDescriptor();
                    }
                    
                    if (!(element instanceof IReportQueryDescriptor)) {
                        return false;
                    }
                }

                return true;

            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Repeats the folder and query checks, and also requires a DomainSelection whose original
     * selection is a tree selection.
     */
    public boolean performDrop(Object target, ISelection dragSelection, int operation) {
        if (target instanceof CoreNode){
            target = ((CoreNode) target).getDescriptor();
        }
        
        if (!(target instanceof IFolderDescriptor)) {
            return false;
        }
        if (!(dragSelection instanceof DomainSelection)) {
            return false;
        }
        IStructuredSelection original = ((DomainSelection) dragSelection).getOriginal();
        if (!(original instanceof ITreeSelection)) {
            return false;
        }

        final IFolderDescriptor folder = (IFolderDescriptor) target;
        if (!(dragSelection instanceof IStructuredSelection)) {
            return false;
        }

        IStructuredSelection cast = (IStructuredSelection) dragSelection;
        final List<IReportQueryDescriptor> queriesToSave = new ArrayList<IReportQueryDescriptor>();
        for (Iterator i = cast.iterator(); i.hasNext();) {
            Object element = i.next();
            
            if(element instanceof CoreNode){
                element = ((CoreNode) element).getDescriptor();
            }
            if (element instanceof IReportQueryDescriptor) {
                IReportQueryDescriptor cur = (IReportQueryDescriptor) element;
                // The folder change is made on the working copy, and that copy is what gets saved.
                cur = (IReportQueryDescriptor)cur.getWorkingCopy();
                if (folder.isSystem()){
                    // Dropping onto a system folder clears the query's folder instead of pointing
                    // it at the system folder.
                    cur.setFolder(null);
                } else{
                    cur.setFolder(folder);
                }
                queriesToSave.add(cur);
            } else {
                // One non-query element rejects the whole drop before any save, because saving
                // only starts in the job scheduled below.
                return false;
            }
        }

        
        // The saves run in a job, not in the drop call; each query gets a sub-monitor of 10 units,
        // so three queries make a task of 30.
        Job j = new Job(Messages.getString("ReportDomain.3")) { //$NON-NLS-1$

            protected IStatus run(IProgressMonitor monitor) {

                try {
                    monitor.beginTask(Messages.getString("ReportDomain.3"), 10 * queriesToSave.size()); //$NON-NLS-1$

                    // The repository comes from the target folder's origin, and each query is
                    // saved with that folder's shared flag.
                    ITeamRepository repo = (ITeamRepository) folder.getOrigin();
                    IReportManager reportManager = (IReportManager) repo.getClientLibrary(IReportManager.class);
                    for (IReportQueryDescriptor queryDesc : queriesToSave) {
                        reportManager.saveQueryDescriptor(queryDesc, folder.isShared(), new SubProgressMonitor(monitor, 10));
                    }
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", getName() + ' ' + Messages.getString("ReportDomain.5"), e); //$NON-NLS-1$ //$NON-NLS-2$
                } finally {
                    monitor.done();
                }
            }
        };
        // As a system job it is not shown to the user as a normal progress entry.
        j.setSystem(true);
        j.schedule();

        // True means the save was scheduled, not that it finished.
        return true;
    }

    /**
     * The same value is returned for every selection, whatever it holds.
     */
    public int getSupportedOperationsForSelection(ISelection selection) {
        // move only
        return 2;
    }
}
