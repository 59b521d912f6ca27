/*
 * Shows the history of a single selected element, which is first adapted to a history input either
 * directly or through its workspace resource. When the input is a file history with an empty
 * namespace but a focus item, a background operation fetches the focus item's component. The UI
 * thread then lets the user pick a location in that component, and the history is shown for a copy
 * of the file rebound to the picked namespace. Any other adapted input is shown directly. The
 * action is enabled only when exactly one element is selected and it adapts.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.inputs.AbstractHistoryViewInput;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.FileHistoryInput;
import com.ibm.team.internal.filesystem.ui.picker.LocationPicker;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class ShowHistoryAction extends AbstractActionDelegate {

    /**
     * Only the first selected element is used, which matches selectionChanged enabling the action
     * for single selections only.
     */
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object element = selection.getFirstElement();
        final UIContext context = getContext();
        final AbstractHistoryViewInput input = adaptInput(element);
        
        if (input != null) {
            if (input instanceof FileHistoryInput && input.getNamespace().isEmpty() && input.getFocusItem() != null) {
                // The input has no namespace, so fetch the component of the focus item
                // and let the user pick a location to show the history in.
                this.getOperationRunner().enqueue(Messages.ShowHistoryAction_fetchingComponentProgress, new FileSystemUIOperation() {
                    @Override
                    public void filesystemRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemClientException,
                        OperationFailedException {
                        // Runs inside the queued operation, off the UI thread, because resolving
                        // the component id takes a progress monitor and may contact the
                        // repository.
                        ItemId<IComponent> componentId = input.getNamespace().fetchComponentId(monitor);
                        // The location picker is UI work, so it is posted back to the UI thread
                        // rather than opened from the operation's thread.
                        context.asyncExec(new Runnable(){
                            public void run() {
                                LocationPicker.pickLocation(getContext(), Messages.ShowHistoryAction_selectLocationDialogTitle, Messages.ShowHistoryAction_selectLocationDialogDescription, 
                                        null, ItemLocator.create(input.getRepository(), componentId), false, new IPartResult<ItemNamespace>(){
                                    public void setResult(ItemNamespace result) {
                                       FileItemWrapper oldItem = input.getFocusItem();
                                       // Keeps the same file item and fully qualified name and
                                       // only swaps in the namespace the user picked, so the
                                       // history is resolved against that location.
                                       FileItemWrapper newItem = new FileItemWrapper(oldItem.getFileItem(), oldItem.getFQName(), result);
                                       FileHistoryInput newInput = new FileHistoryInput(newItem);
                                       HistoryViewUtil.showHistory(getContext(), newInput);
                                    }});
                            }});
                        }
                });
            } else {
                HistoryViewUtil.showHistory(getContext(), input);
            }
        } else {
            // Reached when the element does not adapt either directly or through its resource.
            MessageDialogFactory.showMessage(shell, SWT.ICON_ERROR, Messages.ShowHistoryAction_noHistoryFoundErrorDialogTitle, Messages.ShowHistoryAction_noHistoryFoundErrorDialogText);
        }
    }


    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // The command id is assigned only when the action has none, so an id supplied elsewhere is
        // kept.
        if (action.getActionDefinitionId() == null) {
            action.setActionDefinitionId("com.ibm.team.filesystem.ide.ui.command.showHistory"); //$NON-NLS-1$
        }
        IStructuredSelection ss = getStructuredSelection();
        // Both an empty selection and a multi-element selection disable the action.
        if (ss.size() != 1) {
            action.setEnabled(false);
            return;
        }
        Object element = ss.getFirstElement();
        // Enablement runs the same two-step adaptation as run, so the action is enabled exactly
        // when run would find an input.
        AbstractHistoryViewInput input = adaptInput(element);
        action.setEnabled(input != null);
    }

    /**
     * Adapts an element to an AbstractHistoryViewInput
     * 
     * @param element
     *            the element to adapt
     * @return an AbstractHistoryViewInput, or null if the element is not adaptable
     */
    private AbstractHistoryViewInput adaptInput(Object element) {
        AbstractHistoryViewInput input = null;
        if (element != null) {
            // The direct adapter is tried first; the resource route below is only a fallback for
            // elements that do not adapt directly.
            input = (AbstractHistoryViewInput) Adapters.getAdapter(element, AbstractHistoryViewInput.class);
            if (input == null) {
                IResource resource = (IResource) Adapters.getAdapter(element, IResource.class);
                input = (AbstractHistoryViewInput) Adapters.getAdapter(resource, AbstractHistoryViewInput.class);
            }
        }
        return input;
    }


    /**
     * Editor inputs go through the same adaptation as selected elements.
     */
    protected Object adaptEditorInput(IEditorInput input) {
        return adaptInput(input);
    }


}
