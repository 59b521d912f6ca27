/*
 * Runs the Accept action for a selection of component sync elements. selectionChanged enables the
 * action only when ComponentSyncUtil.enableAccept approves the current selection. run enqueues a
 * background operation that looks up the sync contexts of the selection and refreshes one
 * component sync model with progress reporting.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Implements the "Accept" action for CVS-shared workspaces/streams.
 */
public class CvsAcceptAction extends AbstractActionDelegate {
    /**
     * Label under which the background job appears in progress views.
     */
    private static final String ACCEPTING_NAME = Messages.CvsAcceptAction_0;
    
    public CvsAcceptAction() {
    }
    
    @Override
    public void run(final Shell shell, IWorkbenchPage targetPage, final IStructuredSelection selection) {
        // An empty selection enqueues nothing.
        if (selection.size() == 0)
            return;
        getOperationRunner().enqueue(ACCEPTING_NAME, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // The selection list is read inside the job, from the final parameter captured by
                // the anonymous operation.
                accept(shell, selection.toList(), monitor);
            }
        });
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // The cast assumes the workbench always passes a structured selection here. Enablement is
        // recomputed on every selection change.
        action.setEnabled(ComponentSyncUtil.enableAccept(((IStructuredSelection) selection).toList()));
    }
    
    private static void accept(Shell shell, Collection selection, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        // Only refreshes the model of the last selected context.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IComponentSyncModel model = null;
        Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(selection);
        SubMonitor subProgress = progress.newChild(80);
        // The lookup child is sized to the number of contexts. With no contexts it has zero work
        // and model stays null.
        subProgress.setWorkRemaining((contexts.size()));
        for (IComponentSyncContext context : contexts) {
            model = context.getComponentSyncModel();
        }
        
        subProgress.done();
        // When no context was found, for example for an empty context set, nothing is refreshed.
        if (model != null) {
            model.refresh(true, progress.newChild(20));
        }
    }
}
