/*
 * Opens the properties dialog for a baseline picked from a selection. run resolves a repository
 * and a baseline handle from the first selected element. It tries a BaselineWrapper adapter first,
 * then a history entry, then a baseline hierarchy wrapper. showBaselineProperties then enqueues a
 * repository operation that builds a change set wrapper for the baseline off the UI thread and
 * posts the dialog back to the shell's display. Nothing opens unless both a repository and a
 * baseline were found.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IBaselineHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ShowBaselinePropertiesAction extends AbstractActionDelegate
{
    @Override
    public void run( Shell shell, IWorkbenchPage page, IStructuredSelection selection )
    {
        // Only the first element counts; any further selected elements are ignored.
        Object object = selection.getFirstElement();
        if( selection != null )
        {
            ITeamRepository repo = null;
            IBaselineHandle baseline = null;
            // The adapter check comes first, so an element that adapts to BaselineWrapper uses
            // that path even if it is also a history entry.
            BaselineWrapper wrapper =
                (BaselineWrapper)Adapters.getAdapter( object, BaselineWrapper.class );
            if( wrapper != null )
            {
                repo = wrapper.getRepository();
                baseline = wrapper.getBaseline();
            }
            else if( object instanceof IHistoryEntry )
            {
                IHistoryEntry historyEntry = (IHistoryEntry)object;
                repo = historyEntry.getRepository();
                baseline = historyEntry.getBaseline();
            }
            else if( object instanceof BaselineHierarchyWrapper )
            {
                BaselineHierarchyWrapper hierarchyWrapper = (BaselineHierarchyWrapper)object;
                repo = hierarchyWrapper.getRepository();
                baseline = hierarchyWrapper.getHierarchy().getBaselineHandle();
            }

            // A history entry with no baseline leaves baseline null, so the action then does
            // nothing.
            if( repo != null && baseline != null )
            {
                showBaselineProperties( repo, baseline, shell, getOperationRunner() );
            }
        }
    }

    /**
     * Static, so it can be called with any operation runner. The display is read up front because
     * the dialog must be opened back on the UI thread from inside the queued job.
     */
    public static void showBaselineProperties( ITeamRepository repo, IBaselineHandle baselineHandle, Shell shell,
                                               IOperationRunner runner )
    {
        final Display display = shell.getDisplay();
        runner.enqueue( Messages.ShowBaselinePropertiesAction_fetchBaselinesJobName,
                        new RepositoryOperation()
                        {
                            @Override
                            public void repositoryRun( IProgressMonitor monitor, IStatusCollector status ) throws TeamRepositoryException,
                                OperationFailedException, FileSystemException
                            {
                                // Building the wrapper needs the monitor and may reach the
                                // repository, so it runs inside the job; any exception it throws
                                // goes to the runner and no dialog is posted.
                                final ChangeSetWrapper changeSetWrapper = ChangeSetWrapper.create( repo, baselineHandle, monitor );
                                display.asyncExec( new Runnable()
                                {
                                    public void run()
                                    {
                                        // PreferencesUtil returns null when no property pages
                                        // apply to the element, which is why the dialog is checked
                                        // before opening.
                                        Dialog propertiesDialog =
                                            PreferencesUtil.createPropertyDialogOn( shell, changeSetWrapper, null, null, null );
                                        if( propertiesDialog != null )
                                        {
                                            propertiesDialog.open();
                                        }
                                    }
                                } );
                            }
                        } );
    }

}
