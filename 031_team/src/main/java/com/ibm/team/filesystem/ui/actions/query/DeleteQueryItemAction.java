/*
 * Deletes the selected SCM query items once the user confirms. run collects each selected query,
 * taken directly or through an open query working copy, into a per-repository map keyed by item
 * ID. It then asks for confirmation with a message that depends on the count. After a yes, it
 * enqueues a background operation that makes one delete call per repository. Failures go to the
 * operation's status collector one repository at a time, so a failure in one repository does not
 * stop the deletes in the others.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IQueryItemHandle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteQueryItemAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
        // The outer key is the repository and the inner key is the item ID. Selecting the same
        // query twice, for example as a tree item and as its working copy, gives one entry and one
        // delete. The map is final because the background operation reads it after run returns.
        final Map<ITeamRepository, Map<UUID, IQueryItemHandle>> queryHandles = new HashMap<ITeamRepository, Map<UUID,IQueryItemHandle>>();
        // Holds the name of the last wrapper seen. It is only shown when exactly one distinct
        // query is counted.
        String queryName = null;
        for (Iterator iterator = ss.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            QueryItemWrapper wrapper = null;
            if (object instanceof QueryItemWrapper) {
                wrapper = (QueryItemWrapper)object;
            } else if (object instanceof ScmQueryWorkingCopy) {
                ScmQueryWorkingCopy workingCopy = (ScmQueryWorkingCopy)object;
                wrapper = workingCopy.getQueryItemWrapper();
            }
            // Selected elements of any other type are skipped without notice.
            if (wrapper != null) {
                queryName = wrapper.getQueryItem().getName();
                ITeamRepository repo = wrapper.getRepository();
                IQueryItem query = wrapper.getQueryItem();
                Map<UUID, IQueryItemHandle> uuidToQueryMap = queryHandles.get(repo);
                if (uuidToQueryMap == null) {
                    uuidToQueryMap = new HashMap<UUID, IQueryItemHandle>();
                }
                uuidToQueryMap.put(query.getItemId(), (IQueryItemHandle)query.getItemHandle());
                // Putting the map back is what stores a newly created inner map. For an existing
                // map it just replaces the entry with the same object.
                queryHandles.put(repo, uuidToQueryMap);
            }
        }

        // Nothing deletable was selected, so no dialog is shown and nothing is enqueued.
        if (queryHandles.size() == 0) return;

        // Counts distinct queries across all repositories. Two queries in one repository and one
        // in another give 3, which selects the multi message with 3 bound into it.
        int queryCount = 0;
        for (Map<UUID, IQueryItemHandle> queriesInRepo : queryHandles.values()) {
            queryCount += queriesInRepo.size();
        }
        String title = Messages.DeleteQueryItemAction_DELETE_DIALOG_TITLE;
        String message;
        if (queryCount == 1) {
            if (queryName != null) {
                message = NLS.bind(Messages.DeleteQueryItemAction_DELETE_DIALOG_MESSAGE_SINGLE_WITH_NAME, queryName);
            } else {
                message = Messages.DeleteQueryItemAction_DELETE_DIALOG_MESSAGE_SINGLE;
            }
        } else {
            message = NLS.bind(Messages.DeleteQueryItemAction_DELETE_DIALOG_MESSAGE_MULTI, queryCount);
        }
        // A negative answer returns here, so no delete is ever enqueued.
        if (!DialogUtil.openQuestionDialog(shell, title, message, false)) return;

        getOperationRunner().enqueue(Messages.DeleteQueryItemAction_DELETE_QUERIES_JOB_NAME, new Operation() {
            public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                for (Map.Entry<ITeamRepository, Map<UUID, IQueryItemHandle>> entry : queryHandles.entrySet()) {
                    ITeamRepository repo = entry.getKey();
                    Map<UUID, IQueryItemHandle> queries = entry.getValue();

                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
                    try {
                        wm.deleteQueryItems(queries.values(), monitor);
                    } catch (TeamRepositoryException e) {
                        // Catching inside the loop records this repository's failure and continues
                        // with the next repository.
                        problems.reportException(e);
                    }
                }
            }
        });
    }

}
