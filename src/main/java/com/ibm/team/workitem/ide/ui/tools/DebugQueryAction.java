/*
 * Workbench window action that prints a stored query to standard output for debugging. run opens
 * ParameterDialog, where the user picks one of the known team repositories and types an item id.
 * After OK, the text is parsed as a UUID, and showQueryContent resolves the query descriptor with
 * that id in a forked, cancelable progress run. It then prints the query's name, query type and
 * internal expression. A missing repository or an id that cannot be parsed ends the action
 * silently.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.query.QueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.SelectionDialog;

public class DebugQueryAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by init. It serves both as the dialog's parent shell and as the runner of the progress
	 * operation.
	 */
	private IWorkbenchWindow fWorkbenchWindow;

	/**
	 * Copies the dialog results into fields during okPressed, so the getters stay valid after the
	 * dialog closes and its widgets are gone.
	 */
	static class ParameterDialog extends SelectionDialog {
		private ComboViewer fComboViewer;
		private Text fText;
		private ITeamRepository fRepository;
		private String fItemId;

		protected ParameterDialog(Shell parentShell) {
			super(parentShell);
		}

		public ITeamRepository getRepository() {
			return fRepository;
		}

		public String getItemId() {
			return fItemId;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			// The cast relies on the dialog area using a GridLayout. Two columns place each label
			// beside its input: repository first, then item id.
			GridLayout gl = (GridLayout) composite.getLayout();
			gl.numColumns = 2;
			Label repoLabel = new Label(composite, SWT.NONE);
			repoLabel.setText("Repository:"); //$NON-NLS-1$
			fComboViewer = new ComboViewer(composite);
			fComboViewer.setContentProvider(new ArrayContentProvider());
			// Repositories are shown by URI; any other element falls back to the default text.
			fComboViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof ITeamRepository) {
						ITeamRepository repo = (ITeamRepository) element;
						return repo.getRepositoryURI();
					}
					return super.getText(element);
				}
			});
			// Every repository known to the team repository service is listed, with none selected
			// in advance.
			fComboViewer.setInput(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
			Label idLabel = new Label(composite, SWT.NONE);
			idLabel.setText("Item id:"); //$NON-NLS-1$
			fText = new Text(composite, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fComboViewer.getControl());
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fText);
			return composite;
		}

		@Override
		protected void okPressed() {
			// Values are read before super.okPressed, which closes the dialog and disposes the
			// combo and the text field. An empty combo selection leaves the repository null.
			IStructuredSelection selection = (IStructuredSelection) fComboViewer.getSelection();
			fRepository = (ITeamRepository) (selection.isEmpty() ? null : selection.getFirstElement());
			fItemId = fText.getText();
			super.okPressed();
		}

	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
		fWorkbenchWindow = window;
	}

	@Override
	public void run(IAction action) {
		ParameterDialog dialog = new ParameterDialog(fWorkbenchWindow.getShell());
		dialog.setTitle("Debug Query"); //$NON-NLS-1$
		dialog.setMessage("Choose repository and enter itemId"); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			ITeamRepository repo = dialog.getRepository();
			UUID uuid = getUUID(dialog.getItemId());
			showQueryContent(repo, uuid);
		}
	}

	private void showQueryContent(ITeamRepository repository, UUID itemId) {
		// Either value is null when the user picked no repository or entered text that is not a
		// UUID.
		if (repository == null || itemId == null) {
			return;
		}
		// Builds a handle of the query descriptor item type for the given id. The handle is
		// resolved with the full profile inside the runnable.
		final IQueryDescriptorHandle queryHandle = (IQueryDescriptorHandle) IQueryDescriptor.ITEM_TYPE.createItemHandle(repository, itemId, null);
		final IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);

		try {
			// Runs forked and cancelable, so the resolve happens off the UI thread with a progress
			// monitor.
			fWorkbenchWindow.run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						IQueryDescriptor query = (IQueryDescriptor) auditableClient.resolveAuditable(queryHandle, IQueryDescriptor.FULL_PROFILE, monitor);
						System.out.println("\n------------------------------------------------------"); //$NON-NLS-1$
						System.out.println("Name: " + query.getName()); //$NON-NLS-1$
						System.out.println("Type: " + query.getQueryType()); //$NON-NLS-1$
						// The internal expression is reached through the QueryDescriptor class,
						// hence the cast.
						System.out.println(((QueryDescriptor) query).getInternalExpression());
					} catch (ItemNotFoundException e) {
						System.out.println("Query not found"); //$NON-NLS-1$
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
				
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null instead of throwing when the text is not a valid UUID, which showQueryContent
	 * treats as nothing to do.
	 */
	private UUID getUUID(String text) {
		try {
			return UUID.valueOf(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
