/*
 * Opens the final state of selected Change Summary entries in editors, fetching the content from
 * the repository. open resolves the entries inside a repository job and sorts them into three
 * groups. Entries with an estimated final state get a RemoteFileEditorInput, comparable entries
 * without one are counted as deleted, and the rest are recorded by name as invalid. Unless the job
 * is cancelled, it opens every resolved input and then reports the deleted and invalid entries
 * asynchronously, using InvalidDialog when more than one entry is invalid.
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
		// A selection that is not structured is ignored, and nothing opens.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			open(event, structuredSelection);
		}
		return null;
	}


	private void open(ExecutionEvent event, final IStructuredSelection structuredSelection) throws ExecutionException {
		/*
		 * The editor inputs are resolved in a job; the editors are opened
		 * once all inputs are available.
		 */
		final IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
		final UIContext context = UIContext.createPartContext(part);
		// Every selected element must be a CombinedChangeSetsItemEntry; the origin of the first
		// entry's handle supplies the repository that the whole job runs against.
		CombinedChangeSetsItemEntry fallbackEntry = (CombinedChangeSetsItemEntry) structuredSelection.getFirstElement();
		ITeamRepository repository = (ITeamRepository) fallbackEntry.getVersionableHandle().getOrigin();
		JobRunner.enqueue(Messages.OpenAfterStateAction_2, true, new RepositoryOperation(repository) {

			@Override
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				final List<String> invalidItems = new ArrayList<String>();
				// A one-element array lets the Runnable below read a count updated here, since
				// locals captured by an inner class must be final.
				final int[] deletedItems = new int[1];
				// The monitor gets one unit of work per selected element.
				SubMonitor subMonitor = SubMonitor.convert(monitor, structuredSelection.size());
				Collection<RemoteFileEditorInput> inputs = new ArrayList<RemoteFileEditorInput>();
				for (Object element : structuredSelection.toArray()) {
					final CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry)element;
					// Without an estimated final state, a comparable entry is counted as deleted;
					// otherwise it is recorded as invalid.
					if (entry.getEstimatedFinalState() == null) {
						if (!entry.isComparable()) {
							String name = entry.getName();
							// An entry without a name is listed under its fallback name.
							if (name == null) {
								invalidItems.add(entry.getFallbackName());
							} else {
								invalidItems.add(name);
							}
							subMonitor.worked(1);
						} else {
							deletedItems[0]++;
						}
					} else {
						// The input targets the file item at its estimated final state, and one
						// unit of the monitor goes to fetching it.
						inputs.add(RemoteFileEditorInput.createInput(
							(ITeamRepository) entry.getVersionableHandle()
								.getOrigin(), 
								new StateId(IFileItem.ITEM_TYPE, entry.getVersionableHandle().getItemId(), entry.getEstimatedFinalState()),  
								null,
								subMonitor.newChild(1)));
					}
				}
				// A cancelled job opens no editors and shows no messages.
				if (!subMonitor.isCanceled()) {
					for (RemoteFileEditorInput input : inputs) {
						PartUtil.openEditor(context, input, null, true);
					}
					// Messages are queued through the context's asyncExec after all editors have
					// been requested.
					context.asyncExec(new Runnable() {
						public void run() {
							// The same info message is shown once for each deleted entry, so three
							// deleted entries produce three messages.
							for (int i = 0; i < deletedItems[0]; i++) {
								MessageDialogFactory.showMessage(context.getShell(), IStatus.INFO, Messages.OpenAfterStateAction_0, Messages.OpenAfterStateAction_1);
							}
							if (!invalidItems.isEmpty()) {
								// A single invalid entry gets an error message naming it, while
								// two or more are listed together in InvalidDialog.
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
	 * Lists the names of entries that could not be opened, under a fixed title and message, with
	 * an OK button as the only button.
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
			Composite composite = (Composite) super.createDialogArea(parent); 

			Label label = new Label(composite, SWT.LEFT);
			label.setText(Messages.OpenRemoteFileHandler_multiOpenFailureDialogMessage);

			// The name is fully qualified because java.util.List is imported in this file.
			org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER);
			for (String invalidItem : invalidItems) {
				list.add(invalidItem);
			}

			this.applyDialogFont(composite);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// The list is sized for eight rows; e.g. an item height of 18 pixels gives a height
			// hint of 144.
			data.heightHint = list.getItemHeight() * 8;
			list.setLayoutData(data);
			return composite;
		}
		
	    protected void createButtonsForButtonBar(Composite parent) {
	    	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	    }
	}

}
