/*
 * Removes outgoing links from a shared file or folder. The removal starts from the first element
 * of the selection, once it adapts to an IShareable. A queued repository operation resolves the
 * share and its repository and builds the outgoing-link input for FileLinksDialog. It then hands
 * the dialog to the display thread with asyncExec, so the link lookup stays off the UI thread. The
 * FileLinkNode entries the user confirms are removed by one change-properties operation, shown in
 * a progress monitor dialog. All removals are queued first and applied by a single run call.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnChangeFileProperties;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinkNode;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RemoveFileLinksActionDelegate extends AbstractActionDelegate
{
    /*
     * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell, org
     * .eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void run( final Shell shell,
                     IWorkbenchPage page,
                     IStructuredSelection selection )
    {
        // Only the first selected element is used, and the others are ignored; an empty selection
        // or a null first element does nothing.
        if( selection.isEmpty() || selection.getFirstElement() == null )
        {
            return;
        }
        Object object = selection.getFirstElement();
        final IShareable shareable = (IShareable) Adapters.getAdapter( object, IShareable.class );
        // Elements that do not adapt to IShareable end the action without any message.
        if( shareable == null )
        {
            return;
        }
        final String title = Messages.FileExternalLink_REMOVELINKTYPE_DLG_TITLE;
        final String message = Messages.FileExternalLink_REMOVELINKTYPE_DLG_LABEL;
        showOpenRemoveLinksDialog( shell, title, message, shareable );
    }
    
    
    private void showOpenRemoveLinksDialog(final Shell shell,
                                           final String title,
                                           final String message,
                                           final IShareable shareable)
    {
        // This body runs when the operation runner processes the operation enqueued at the end of
        // this method. The link input is built here, with the operation's monitor, so the dialog
        // opens with its data already gathered.
        RepositoryOperation operation = new RepositoryOperation()
        {
            @Override
            public void repositoryRun( IProgressMonitor monitor, IStatusCollector problems )
                throws TeamRepositoryException, OperationFailedException
            {
                IShare share = shareable.getShare( monitor );
                // With no share there is no repository to query, so no dialog is shown.
                if( share != null )
                {
                    ITeamRepository repo = RepositoryUtils.getTeamRepositoryById( share.getSharingDescriptor().getRepositoryId() );
                    FileLinkDialogInput dlgInData = new FileLinkDialogInput( title, message, Messages.FileExternalLink_FILELINKTYPE_REMOVE_OKBUTTON_LABEL );
                    final FileLinksDialog.IShareableLinks shareableLinks = new FileLinksDialog.ShareableOutgoingLinks( shareable, monitor, repo, dlgInData );
                    // SWT widgets must be created on the display thread, so the dialog is posted
                    // there with asyncExec. repositoryRun returns before the dialog opens.
                    shell.getDisplay().asyncExec( new Runnable()
                    {
                        public void run()
                        {
                            FileLinksDialog dialog = new FileLinksDialog( shell, shareableLinks );
                            if( dialog.open() == IDialogConstants.OK_ID )
                            {
                                Object result = dialog.getResult();
                                // Cancel, or a result that is not a Collection, removes nothing.
                                // Entries that are not FileLinkNode are dropped, so the list
                                // passed on may be empty.
                                if( result instanceof Collection<?> )
                                {
                                    Collection<?> resultList = (Collection<?>)result;
                                    List<FileLinkNode> nodes = new LinkedList<FileLinkNode>();
                                    for( Object obj : resultList )
                                    {
                                        if( obj instanceof FileLinkNode )
                                        {
                                            nodes.add( (FileLinkNode)obj );
                                        }
                                    }
                                    // This blocks on the display thread until the progress dialog
                                    // finishes.
                                    handleRemoveLinks( shell, shareable, nodes );
                                }
                                return;
                            }
                        }
                        
                    } );
                }
            }
        };
        
        getOperationRunner().enqueue( Messages.FileExternalLink_OPERATION_FETCHING_PROVIDERS, operation );
    }
    
    
    /**
     * Returns true only when removeExternalLinks finishes without a logged failure. If the
     * runnable throws, or dialog.run is interrupted, the array slot keeps its default of false.
     */
    private boolean handleRemoveLinks( final Shell shell,
                                       final IShareable shareable,
                                       final List<FileLinkNode> linksToDelete )
    {
        /*
         * Run as a progress monitor so we can show the status
         */
        final boolean[] retCode = new boolean[1];
        // The result travels through a one-element array because the anonymous runnable can only
        // capture final locals.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog( shell );
        try
        {
            // With fork set to true the work runs outside the UI thread, and cancelable set to
            // false hides the cancel button. The call returns only after the runnable ends.
            dialog.run( true, false, new IRunnableWithProgress()
            {
                public void run( IProgressMonitor monitor )
                {
                    monitor.beginTask( Messages.FileExternalLink_REMOVELINKTYPE_PROGRESS_STATUS, 100 );
                    try
                    {
                        retCode[0] = removeExternalLinks( shell, shareable, linksToDelete, monitor );
                    }
                    catch( TeamRepositoryException e )
                    {
                        // A failure while queuing removals is logged here, and retCode stays
                        // false.
                        StatusUtil.log( this, e );
                    }
                }
            } );
        }
        catch( InvocationTargetException e )
        {
        }
        catch( InterruptedException e )
        {
        }
        return retCode[0];
    }

    
    private boolean removeExternalLinks( final Shell shell,
                                         final IShareable shareable,
                                         List<FileLinkNode> linkstoDelete,
                                         IProgressMonitor monitor )
        throws TeamRepositoryException
    {
        // Each link gets one unit for queuing its removal, and the final run gets ten. For
        // example, three links give 13 units: 3 spent in the loop and 10 in run.
        SubMonitor progress = SubMonitor.convert( monitor, 10 + ( linkstoDelete.size() ) );
        ChangePropertiesDilemmaHandler dilemmaHandler = new WarnChangeFileProperties( shell, Messages.FileExternalLink_ERROR_REMOVEFILELINK );
        final IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation( dilemmaHandler );
        // Each node adds one removeExternalLink request to the same operation. Nothing changes
        // until run is called below.
        for( Object obj : linkstoDelete )
        {
            if( !( obj instanceof FileLinkNode ) )
                continue;
            FileLinkNode linfo = (FileLinkNode)obj;
            operation.removeExternalLink( shareable, linfo.getOslcFileLinkInfo(), progress.newChild( 1 ) );
        }
        boolean errorOccured = false;
        try
        {
            // One run applies every queued removal together.
            operation.run( progress.newChild( 10 ) );
        }
        catch( FileSystemException e )
        {
            // Both exception types are handled the same way: the failure is logged with the
            // removal error message and the method returns false.
            errorOccured = true;
            StatusUtil.log( this, Messages.FileExternalLink_ERROR_REMOVEFILELINK, e );
        }
        catch( TeamRepositoryException e )
        {
            errorOccured = true;
            StatusUtil.log( this, Messages.FileExternalLink_ERROR_REMOVEFILELINK, e );
        }
        return !errorOccured;
    }
    

}
