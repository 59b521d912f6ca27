/*
 * An object-contributed action that, for a selected team repository, runs a background job that
 * queries the work item data for the internal tags column and prints each non-empty value to
 * standard output as a quoted string followed by a comma. selectionChanged stores the latest
 * selection, and run reads its first element when invoked. Nothing is changed in the repository;
 * the job only reads and prints.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class TagsMigrationAction implements IObjectActionDelegate {

    /**
     * Last selection passed to selectionChanged. run does nothing unless this is a structured
     * selection whose first element is an ITeamRepository.
     */
    private ISelection fSelection;
    
    public TagsMigrationAction() {
        super();
    }
    
    public void run(IAction action) {
        if (!(fSelection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection)fSelection;
        Object object = selection.getFirstElement();
        if (!(object instanceof ITeamRepository)) {
            return;
        }
        final ITeamRepository teamRepository = (ITeamRepository)object;
        
        Job job = new FoundationJob("Reading Tags") {
            @SuppressWarnings("unchecked")
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) {
                try {
                    IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                    
                    BaseWorkItemQueryModel.WorkItemQueryModel workItemModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
                    IDataQuery tagsQuery = (IDataQuery)IDataQuery.FACTORY.newInstance(workItemModel);
                    tagsQuery.select(workItemModel.internalTags());
                    // Work items whose tags value equals the empty string are excluded, so only
                    // rows that carry tags come back.
                    tagsQuery.filter(workItemModel.internalTags()._notEq(""));
                    
                    QueryIterator<String> iter = auditableClient.getDataQueryIterator(tagsQuery, null, null, null);
                    try {
                        while (iter.hasNext(monitor)) {
                            String tag = (String)iter.next(monitor);
                            // One line per row, e.g. a value abc prints as "abc", so the output
                            // can be pasted as a list of string literals.
                            System.out.println("\"" + tag + "\",");
                        }
                    } finally {
                        // In finally so the iterator is closed even if hasNext or next throws
                        // partway through.
                        iter.close();
                    }
                    
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                    // Any repository failure, from the query iterator through iteration, becomes
                    // an ERROR status with an empty message and the exception attached.
                    return new Status(IStatus.ERROR, WorkItemIDEUIToolsPlugin.PLUGIN_ID, IStatus.ERROR, "", e);
                }
            }
        };
        job.schedule();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart part) {
    }

}
