/*
 * Opens editors on the after state of the selected change entries. A queued repository operation
 * sorts each CombinedChangeSetsItemEntry by its estimated final state. A state yields a
 * RemoteFileEditorInput; a missing state on an incomplete entry records the entry's name as
 * invalid; a missing state otherwise counts as a deletion. Unless the progress monitor was
 * cancelled, the editors are opened and the deletion and failure messages are then shown
 * asynchronously through the part's UIContext. When more than one entry failed, InvalidDialog
 * lists the names.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.editor.RemoteFileEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenRemoteFileHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			open(event, iss);
		}
		return null;
	}

	private void open(final ExecutionEvent event, final IStructuredSelection iss) throws ExecutionException {
		IWorkbenchPart part= HandlerUtil.getActivePartChecked(event);
		
		final UIContext context= UIContext.createPartContext(part);
	    
		// The repository for the operation comes from the first selected entry. Each editor input
		// below instead uses the origin of its own entry's handle.
		final ITeamRepository repository = (ITeamRepository) ((CombinedChangeSetsItemEntry)iss.getFirstElement()).getVersionableHandle().getOrigin();
		
		JobRunner.enqueue(Messages.OpenAfterStateAction_2, true, new RepositoryOperation(repository) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {

				final List<String> invalidItems = new ArrayList<String>();
				// The count is held in a one-element array so it can be raised in the loop and
				// still be read by the Runnable built afterwards.
				final int[] deletedItems = {0};
				// Allots one unit per entry. Invalid entries call worked(1) and opened ones take a
				// child monitor, while deleted entries consume none.
				final SubMonitor sm = SubMonitor.convert(monitor, iss.size());
				final Collection<RemoteFileEditorInput> inputs = new ArrayList<RemoteFileEditorInput>();
				for (Object item : iss.toArray()) {
					CombinedChangeSetsItemEntry e = (CombinedChangeSetsItemEntry)item;
					if (e.getEstimatedFinalState() == null) {
						if (e.isIncomplete()) {
							String name = e.getName();
							// An entry without a name is listed under its fallback name, so the
							// failure message still identifies it.
							if (name == null)
								invalidItems.add(e.getFallbackName());
							else
								invalidItems.add(name);
							sm.worked(1);
						} else {
							deletedItems[0]++;
						}
					} else { // non-null, so item exists after; open remote editor on it
						inputs.add(RemoteFileEditorInput.createInput(
								(ITeamRepository) e.getVersionableHandle().getOrigin(), 
								new StateId(IFileItem.ITEM_TYPE, e.getVersionableHandle().getItemId(), e.getEstimatedFinalState()), 
								null, sm.newChild(1)));
					}
				}
				// On cancellation no editor is opened and no message is shown, even for entries
				// already examined.
				if (!sm.isCanceled()) {
					for (RemoteFileEditorInput input : inputs) {
						PartUtil.openEditor(context, input, null, true);
					}
					context.asyncExec(new Runnable() {
						public void run() {
							// One information dialog is shown per deleted entry, so three deleted
							// entries bring up the same message three times.
							for (int i = 0; i < deletedItems[0]; i++) {
								MessageDialogFactory.showMessage(context.getShell(), IStatus.INFO, Messages.OpenAfterStateAction_0, Messages.OpenAfterStateAction_1);
							}
							if (!invalidItems.isEmpty()) {
								// A single failure is named directly in an error dialog; two or
								// more are listed in InvalidDialog.
								if (invalidItems.size() == 1) {
									MessageDialog.openError(context.getShell(), Messages.OpenRemoteFileHandler_openFailureDialogTitle, NLS.bind(Messages.OpenRemoteFileHandler_singleOpenFailureDialogMessage, invalidItems.get(0)));
								} else {
									InvalidDialog dialog = new InvalidDialog(context.getShell(), invalidItems);
									dialog.open();
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Error dialog that lists the names of entries that could not be opened, under a fixed title
	 * and label, with only an OK button.
	 */
	class InvalidDialog extends Dialog {

		private List<String> invalidItems;

		public InvalidDialog(Shell shell, List<String> invalidItems) {
			super(shell);
			this.invalidItems = invalidItems;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.OpenRemoteFileHandler_openFailureDialogTitle);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite)super.createDialogArea(parent);
			Label label = new Label(composite, SWT.LEFT);
			label.setText(Messages.OpenRemoteFileHandler_multiOpenFailureDialogMessage);
			org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER);
			for (String invalidItem : invalidItems) {
				list.add(invalidItem);
			}
			applyDialogFont(composite);
			GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
			// The list is sized to show eight rows; for example, an item height of 15 pixels gives
			// a 120-pixel hint. It also fills the extra space when the dialog grows.
			data.heightHint = list.getItemHeight() * 8;
			list.setLayoutData(data);
			return composite;
		}
		
		/**
		 * Overrides the default button bar so that only OK is offered, since the dialog only
		 * reports and has nothing to cancel.
		 */
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		}
	}
}
