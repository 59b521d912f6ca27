/*
 * Opens the history view for a single selected element. adaptInput turns the element into a
 * history view input through adapters, falling back to the element's IResource adapter.
 * selectionChanged uses it to enable the action, and run adapts again to show the history. When
 * the input is a workspace versionable input with an empty namespace, run first fetches the
 * component id in a repository operation. It then asks the user for a location on the UI thread
 * and rebuilds the input in the picked namespace. When no input can be made, a message dialog
 * reports that no history was found.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.LocationPicker;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractVersionableHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableInWorkspaceHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class ShowHistoryAction  extends AbstractActionDelegate
{
    @Override
    public void selectionChanged( IAction action, ISelection selection )
    {
        super.selectionChanged( action, selection );
        // A definition id set elsewhere is kept; only an action without one is bound to the
        // show-history command.
        if( action.getActionDefinitionId() == null )
        {
            // Default to the show history command.
            action.setActionDefinitionId( "com.ibm.team.filesystem.ide.ui.command.showHistory" ); //$NON-NLS-1$
        }
        // Read after the superclass has handled the new selection, so it reflects this change.
        IStructuredSelection ss = getStructuredSelection();
        // Empty and multi-element selections both disable the action.
        if( ss.size() != 1 )
        {
            action.setEnabled( false );
            return;
        }
        Object element = ss.getFirstElement();
        // Enablement follows adaptInput exactly, so an element for which no history input can be
        // built disables the action.
        AbstractHistoryViewInput input = adaptInput( element );
        action.setEnabled( input != null );
    }

    public void run( Shell shell, IWorkbenchPage page, IStructuredSelection selection )
    {
        // The input is adapted again from the current selection rather than reused from
        // enablement.
        Object element = selection.getFirstElement();
        final UIContext context = getContext();
        final AbstractHistoryViewInput input = adaptInput( element );
        if( input != null )
        {
            final AbstractFileSystemItemWrapper focusItem = input.getFocusItem();
            // All three conditions are needed: an empty namespace gives nothing to browse, and the
            // focus item is required because the replacement wrapper is built from it.
            if( input instanceof VersionableInWorkspaceHistoryViewInput && input.getNamespace().isEmpty() && focusItem != null )
            {
                // The versionable has no namespace to show its history in, so ask the user
                // for a location to use instead.
                getOperationRunner().enqueue( Messages.ShowHistoryAction_fetchingComponentProgress,
                                              new RepositoryOperation()
                                              {
                                                  @Override
                                                  public void repositoryRun( IProgressMonitor monitor, IStatusCollector status )
                                                      throws TeamRepositoryException, FileSystemException, OperationFailedException
                                                  {
                                                      // Fetching the component id takes the monitor and
                                                      // may reach the repository, which is why this step
                                                      // runs inside the queued operation.
                                                      final ItemId<IComponent> componentId =
                                                          input.getNamespace().fetchComponentId( monitor );
                                                      // The location picker is a dialog, so it is posted
                                                      // back to the UI thread once the component id is
                                                      // known.
                                                      context.asyncExec( new Runnable()
                                                      {
                                                          public void run()
                                                          {
                                                              // The picker starts from a locator made of the
                                                              // input's repository and the fetched component id.
                                                              LocationPicker.pickLocation( ShowHistoryAction.this.getContext(),
                                                                                           Messages.ShowHistoryAction_selectLocationDialogTitle,
                                                                                           Messages.ShowHistoryAction_selectLocationDialogDescription,
                                                                                           null,
                                                                                           ItemLocator.create( input.getRepository(),
                                                                                                               componentId ),
                                                                                           false,
                                                                                           new IPartResult<ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult>()
                                                                                           {
                                                                                               public void setResult( ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult result )
                                                                                               {
                                                                                                   // A null result leaves the history view untouched.
                                                                                                   if( result != null )
                                                                                                   {
                                                                                                       AbstractFileSystemItemWrapper oldItem =
                                                                                                           focusItem;
                                                                                                       // The new wrapper keeps the old file item and full
                                                                                                       // name but sits in the namespace the user picked, so
                                                                                                       // the history is shown in that configuration.
                                                                                                       AbstractFileSystemItemWrapper newItem =
                                                                                                           AbstractFileSystemItemWrapper.newWrapper( oldItem.getFileItem(),
                                                                                                                                                     oldItem.getFQName(),
                                                                                                                                                     result.getItemNamespace() );
                                                                                                       AbstractHistoryViewInput newInput =
                                                                                                           AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput( newItem );
                                                                                                       HistoryViewUtil.showHistory( ShowHistoryAction.this.getContext(),
                                                                                                                                    newInput );
                                                                                                   }
                                                                                               }
                                                                                           } );
                                                          }
                                                      } );
                                                  }
                                              } );
            }
            else
                HistoryViewUtil.showHistory( getContext(), input );
        }
        else
        {
            // Reached when adaptInput gave null, for example for a subcomponent change whose
            // component is missing from the workspace.
            MessageDialogFactory.showMessage( shell, 1,
                                              Messages.ShowHistoryAction_noHistoryFoundErrorDialogTitle,
                                              Messages.ShowHistoryAction_noHistoryFoundErrorDialogText );
        }
    }

    /**
     * Returns null for a null element. A subcomponent change whose component is inaccessible or
     * missing from the workspace is rejected before any adapter is tried. Otherwise the element is
     * adapted directly to a history input, and only if that fails is it adapted to a resource and
     * the resource adapted to a history input.
     */
    private AbstractHistoryViewInput adaptInput( Object element )
    {
        AbstractHistoryViewInput input = null;
        if( element != null )
        {
            // If it's the component change, then it won't handle it correctly.  I need the dialog on it.
            if( element instanceof ISubcomponentChange )
            {
                ISubcomponentChange change = (ISubcomponentChange)element;
                if( change.isComponentInaccessible() || change.isComponentMissingFromWorkspace() )
                {
                    return null;
                }
            }

            // This code gets the adapters for the given input.
            input = (AbstractHistoryViewInput)Adapters.getAdapter( element, AbstractHistoryViewInput.class );
            if( null == input )
            {
                IResource resource = (IResource)Adapters.getAdapter( element, IResource.class );
                input = (AbstractHistoryViewInput)Adapters.getAdapter( resource, AbstractHistoryViewInput.class );
            }
        }
        return input;
    }

    /**
     * Editor inputs go through the same adaptation as selected elements.
     */
    protected Object adaptEditorInput( IEditorInput input )
    {
        return adaptInput( input );
    }

}
