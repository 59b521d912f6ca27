/*
 * Renames a saved metadata query chosen in a navigator. The caller must supply the selection
 * through setSelection and the workbench part through setActivePart before run, since run takes
 * its shell from the part. run opens RenameQueryDialog prefilled with the node's label and rejects
 * an unchanged name. It then asks the repository's IMetadataQueryClient to rename the query inside
 * a progress dialog. On success, team artifacts are refreshed through ViewUtil.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.common.query.util.Util;
import com.ibm.team.enterprise.metadata.ui.query.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.ui.query.view.ViewUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class RenameMetadataQueryAction extends Action {

	
	private IStructuredSelection selection;
	private IWorkbenchPart part;
	
	/**
	 * Dialog with one text field. Its current text is kept as the dialog's first selection result
	 * and checked on every edit, and the status line shows the result of Util.verifyQueryName.
	 */
	class RenameQueryDialog extends SelectionStatusDialog {
		
		private Text text;

		/**
		 * Status applied whenever validation passes, replacing any earlier error.
		 */
		private final IStatus OK_STATUS = new Status(IStatus.OK, "com.ibm.team.enterprise.metadata.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$

		public RenameQueryDialog(Shell parentShell, String name) {
			super(parentShell);
			
			setTitle(Messages.RenameQueryDialog_TITLE);
			setMessage(Messages.RenameQueryDialog_MESSAGE);
			
			setName(name);			
			
			setStatusLineAboveButtons(true);
		}

		/**
		 * Left empty because the modify listener already keeps the result in step with the text.
		 */
		protected void computeResult() {
			
		}

		
		protected Control createDialogArea(Composite parent) {
			Composite contents = (Composite) super.createDialogArea(parent);

			createMessageArea(contents);
			createInputArea(contents);
			
			// Validates the prefilled name so the status is correct before the first edit.
			validateName();
			
			return contents;
		}
		
		protected void createInputArea(Composite parent) {		
			text = new Text(parent, SWT.BORDER);			
			text.setText(getName());
			// Width hint of 300 pixels with the default height, grabbing extra horizontal space.
			GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).applyTo(text);

			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setSelectionResult(new Object[] { text.getText() });					
					validateName();
				}
			});

		}
		
		private void setName(String name) {
			// A null name is ignored, leaving the result unset.
			if (name != null) {
				setSelectionResult(new Object[] { name });
			}
		}
		
		public String getName() {
			return (String) getFirstResult();
		}
		
		private void validateName() {
			String result = getName();

			IStatus status = Util.verifyQueryName(result);
			if (!status.isOK()) {
				updateStatus(status);
			} else {
				updateStatus(OK_STATUS);
			}

		}


	}
	
	public RenameMetadataQueryAction() {
		setText(Messages.RenameMetadataQueryAction_LABEL);
	}
	
	public void setSelection(IStructuredSelection selection) {
        this.selection = selection;
    }
	
	public void run() {
		// Acts only on a one-element selection and assumes that element is a QueryNodeEE.
		if (selection != null && selection.size() == 1) {
			final QueryNodeEE queryNode = (QueryNodeEE) selection.getFirstElement();
			RenameQueryDialog dialog = new RenameQueryDialog(part.getSite().getShell(), 
					queryNode.getLabel());
			
			if (dialog.open() == Window.OK) {
			
				final String newName = dialog.getName();
				
				// An unchanged name is rejected before contacting the repository.
				if (newName.equals(queryNode.getLabel())) {
					MessageDialog.openError(part.getSite().getShell(),
							Messages.RenameQueryDialog_TITLE,
							Messages.RenameMetadataQueryAction_ERROR1);
					return;
				}
				
				try {
					// fork false runs the rename on the UI thread; true makes it cancelable.
					new ProgressMonitorDialog(part.getSite()
							.getShell()).run(false, true, new IRunnableWithProgress() {
						
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								IProjectAreaHandle projectArea = queryNode.getProjectAreaHandle();
						
								// The repository is taken from the origin of the project area
								// handle.
								ITeamRepository repository = (ITeamRepository) queryNode.getProjectAreaHandle().getOrigin();
								IMetadataQueryClient client = (IMetadataQueryClient) repository.getClientLibrary(IMetadataQueryClient.class);

								// The old name is the node's current label; a
								// TeamRepositoryException is wrapped so the progress dialog
								// rethrows it as InvocationTargetException.
								client.renameMetadataQuery(projectArea, queryNode.getLabel(), newName, monitor);
							} catch (TeamRepositoryException e) {
								throw new InvocationTargetException(e);
							}

							
						}
						
					});
				} catch (InterruptedException e) {
					// Cancellation ends the action silently, without refreshing.
					return;
				} catch (InvocationTargetException e) {
					// The message combines the query label with the underlying exception's
					// message.
					MessageDialog.openError(part.getSite()
							.getShell(),
							Messages.SourceCodeData_ERROR_TITLE, NLS.bind(Messages.RenameMetadataQueryAction_ERROR2, queryNode.getLabel(), e.getTargetException().getMessage()));
					return;
				}

				// Reached only after a successful rename.
				ViewUtil.refreshTeamArtifacts();
			}

		}

	}
	
    public void setActivePart(IWorkbenchPart part) {
        this.part = part;
    }

}
