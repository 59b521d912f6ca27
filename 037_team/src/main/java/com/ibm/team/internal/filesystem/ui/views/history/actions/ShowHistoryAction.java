/*
 * Opens the history view for a selected element or editor input, and enables the action only when
 * exactly one selected element adapts to a history input. Adaptation tries the element itself,
 * then the resource it adapts to. A workspace versionable input with an empty namespace is
 * completed first: a queued repository operation fetches the namespace's component id, then on the
 * UI thread a location picker lets the user choose a configuration. The focus item is then
 * rewrapped in the chosen namespace before history is shown. Any other input goes straight to the
 * view, and no input gives an error dialog.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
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

public class ShowHistoryAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object element = selection.getFirstElement();
		// The context is kept final so the background operation can post back to the UI thread
		// through it.
		final UIContext context = getContext();
        final AbstractHistoryViewInput input = adaptInput(element);
        if (input != null)
        {
            AbstractFileSystemItemWrapper focusItem = input.getFocusItem();
            // All three conditions must hold for the picker path; otherwise the input is shown as
            // it is.
            if (input instanceof VersionableInWorkspaceHistoryViewInput &&
                    input.getNamespace().isEmpty() &&
                    focusItem != null)
            {
                // Need to fetch the NamespaceId's component
                getOperationRunner().enqueue(Messages.ShowHistoryAction_fetchingComponentProgress, new RepositoryOperation() {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                            throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        // This runs off the UI thread; the component id seeds the picker with the
                        // right component.
                        ItemId<IComponent> componentId = input.getNamespace().fetchComponentId(monitor);
                        // The picker is a dialog, so it opens on the UI thread once the fetch has
                        // finished.
                        context.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                // The picker starts from a locator for the fetched component in
                                // the input's repository and returns its choice through the
                                // callback below.
                                LocationPicker.pickLocation(ShowHistoryAction.this.getContext(),
                                        Messages.ShowHistoryAction_selectLocationDialogTitle,
                                        Messages.ShowHistoryAction_selectLocationDialogDescription,
                                        null,
                                        ItemLocator.create(input.getRepository(), componentId),
                                        false,
                                        new IPartResult<ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult>() {
                                            @Override
                                            public void setResult(ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult result) {
                                                // A null result ends the action without showing
                                                // history.
                                                if (result != null)
                                                {
                                                    AbstractFileSystemItemWrapper oldItem = focusItem;
                                                    // The new wrapper keeps the old item's state and
                                                    // full name but places it in the chosen namespace,
                                                    // which supplies the namespace the input lacked.
                                                    AbstractFileSystemItemWrapper newItem = 
                                                            AbstractFileSystemItemWrapper.newWrapper(
                                                                    oldItem.getFileItem(),
                                                                    oldItem.getFQName(),
                                                                    result.getItemNamespace());
                                                    AbstractVersionableHistoryViewInput newInput =
                                                            AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(newItem);
                                                    HistoryViewUtil.showHistory(ShowHistoryAction.this.getContext(), newInput);
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
            }
            else
            {
                // Any other input, including a workspace input that already has a namespace, opens
                // directly.
                HistoryViewUtil.showHistory(getContext(), input);
            }
        } else {
			// Show dialog when no history can be found
			MessageDialogFactory.showMessage(shell, 1,
					Messages.ShowHistoryAction_noHistoryFoundErrorDialogTitle,
					Messages.ShowHistoryAction_noHistoryFoundErrorDialogText);
		}
	}

	/**
	 * Keeps the action's enablement in step with the selection, using the same adaptation that run
	 * relies on.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		// The show history command id is assigned only when none is set, so an existing id is
		// kept.
		if (action.getActionDefinitionId() == null) {
			action.setActionDefinitionId("com.ibm.team.filesystem.ide.ui.command.showHistory"); //$NON-NLS-1$
		}

		IStructuredSelection ss = getStructuredSelection();

		// Zero or several selected elements disable the action; for example, two selected files
		// leave it disabled even if both have history.
		if (ss.size() != 1) {
			action.setEnabled(false);
			return;
		}
		Object element = ss.getFirstElement();
		AbstractHistoryViewInput input = adaptInput(element);
		action.setEnabled(input != null);
	}

	/**
	 * Returns null for a null element, or when neither the element nor its resource adapts to a
	 * history input.
	 */
	private AbstractHistoryViewInput adaptInput(Object element) {
		AbstractHistoryViewInput input = null;
		if (element != null) {
			input = (AbstractHistoryViewInput) Adapters.getAdapter(element, AbstractHistoryViewInput.class);
			if (input == null) {
				// Falls back to the resource the element adapts to, so elements that only adapt to
				// a resource can still yield a history input.
				IResource resource = (IResource) Adapters.getAdapter(element, IResource.class);
				input = (AbstractHistoryViewInput) Adapters.getAdapter(resource, AbstractHistoryViewInput.class);
			}
		}
		return input;
	}

	/**
	 * Editor inputs go through the same adaptation, so the action also works from an open editor's
	 * input.
	 */
	@Override
	protected Object adaptEditorInput(IEditorInput input) {
		return adaptInput(input);
	}

}
