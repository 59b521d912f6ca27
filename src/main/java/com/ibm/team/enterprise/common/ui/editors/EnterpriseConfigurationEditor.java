/*
 * Form editor that shows an enterprise configuration for one repository and project area, with a
 * Save button in its header toolbar. createHeaderContents builds the header: it registers the save
 * action, adds a listener that refreshes the button on dirty changes, sets up the message manager
 * and shows read-only repository and project area fields. addPages adds the single configuration
 * page. A busy counter, raised and lowered by setBusy, drives the form's busy indicator and,
 * together with the dirty flag, the Save button's enabled state. setMessage shows or clears an
 * error decoration on a dialog item.
 */
package com.ibm.team.enterprise.common.ui.editors;

import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.actions.EnterpriseConfigurationActionSave;
import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;

/**
 * Editor for managing the Enterprise properties
 */
public class EnterpriseConfigurationEditor extends AbstractMessageFormEditor {

	/** save action */
	protected EnterpriseConfigurationActionSave saveAction;

	/** flag to indicate the editor has been disposed */
	protected boolean isDisposed = false;

	/** count of outstanding operations */
	protected int busyCount;

	/**
	 * Created in addPages and null before then.
	 */
	private EnterpriseConfigurationPage configurationPage;

	protected void createHeaderContents(IManagedForm headerForm) {

		final Form form = headerForm.getForm().getForm();
		form.setText(Messages.EnterpriseConfigurationEditor_HEADER_LABEL);
		form.setImage(null);

		final IToolBarManager toolBarManager = form.getToolBarManager();
		// Must be assigned before the dirty listener or setBusy can run, since both call
		// saveAction.updateEnabledState without a null check.
		saveAction = new EnterpriseConfigurationActionSave(this);
		toolBarManager.add(saveAction);
		form.updateToolBar();

		// Keeps the Save button in step with the dirty flag; the listener acts only on PROP_DIRTY
		// changes coming from an editor part.
		addPropertyListener(new DirtyPropertyListener());

		// message manager
		fMessageManager = headerForm.getMessageManager();
		fMessageManager.setDecorationPosition(SWT.TOP | SWT.LEFT);

		// repo and projectarea under head
		Composite head = form.getHead();
		// Two-column grid in which each row holds a label followed by its disabled text field.
		Composite headClient = new Composite(head, SWT.NONE);
		headClient.setLayout(new GridLayout(2, false));
		headClient.setLayoutData(new GridData());

		ITeamRepository repository = getEditorInput().getTeamRepository();
		Label repositoryLabel = headerForm.getToolkit().createLabel(headClient,
				Messages.EnterpriseConfigurationEditor_REPOSITORY_LABEL);
		repositoryLabel.setBackground(null); // transparent
		Text repositoryText = headerForm.getToolkit().createText(headClient, repository.getRepositoryURI());
		// Disabled so the repository URI is shown but cannot be edited.
		repositoryText.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(repositoryText);

		IProjectAreaHandle projectAreaHandle = getEditorInput().getProjectAreaHandle();
		String projectAreaName = ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(projectAreaHandle);
		Label projectAreaLabel = headerForm.getToolkit().createLabel(headClient,
				Messages.EnterpriseConfigurationEditor_PROJECTAREA_LABEL);
		projectAreaLabel.setBackground(null); // transparent
		Text projectAreaText = headerForm.getToolkit().createText(headClient, projectAreaName);
		projectAreaText.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(projectAreaText);

		// set head
		headerForm.getForm().setHeadClient(headClient);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#addPages()
	 */
	protected void addPages() {

		try {
			configurationPage = new EnterpriseConfigurationPage(this,
					Messages.EnterpriseConfigurationEditor_CONFIGURATION_TAB);
			configurationPage.initialize(this);
			addPage(configurationPage);

		} catch (PartInitException e) {
		}
	}

	public void doSaveAs() {
		// Do nothing -- can't save-as
	}

	public EnterpriseConfigurationEditorInput getEditorInput() {
		return (EnterpriseConfigurationEditorInput) super.getEditorInput();
	}

	/**
	 * @return whether the editor is busy performing an operation or waiting on user input
	 */
	public boolean isBusy() {
		// Any outstanding operation counts: after two setBusy(true) calls and one setBusy(false),
		// busyCount is 1 and this returns true.
		if (busyCount > 0) {
			return true;
		}

		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Set the editor busy flag to indicate that it is performing an operation or waiting on user input (such as a
	 * dialog).
	 * 
	 * @param isBusy
	 *            If true, this editor will be marked busy
	 */
	public void setBusy(boolean isBusy) {
		if (!isDisposed) {
			// Only the transitions from 0 to 1 and from 1 to 0 touch the form's busy indicator, so
			// nested calls show it once. For example, calling setBusy(true) twice and then
			// setBusy(false) twice turns it on at the first call and off at the last.
			if (busyCount == 0 && isBusy) {
				getHeaderForm().getForm().setBusy(true);
			} else if (busyCount == 1 && !isBusy) {
				getHeaderForm().getForm().setBusy(false);
			}

			if (isBusy) {
				busyCount++;
			} else if (busyCount > 0) {
				busyCount--;
			}
		}

		// Runs whether or not the editor is disposed; updateEnabledState itself skips a button
		// that is missing or disposed.
		saveAction.updateEnabledState();
	}

	protected class DirtyPropertyListener implements IPropertyListener {
		public void propertyChanged(Object source, int propId) {
			if ((source instanceof IEditorPart) && (propId == IEditorPart.PROP_DIRTY)) {
				saveAction.updateEnabledState();
			}
		}
	}

	public IProjectAreaHandle getProjectAreaHandle() {
		return getEditorInput().getProjectAreaHandle();
	}

	public ITeamRepository getTeamRepository() {
		return getEditorInput().getTeamRepository();
	}

	public void setMessage(IDialogItem<?, ?> dialogItem, String message) {
		// A non-null message shows the standard error image and uses the message text as the
		// decoration's description.
		if (message != null) {
			dialogItem.getDecoration().setImage(
					FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
							.getImage());
			dialogItem.getDecoration().setDescriptionText(message);
		} else {
			// A null message clears the error by removing the image between hide and show.
			dialogItem.getDecoration().hide();
			dialogItem.getDecoration().setImage(null);
			dialogItem.getDecoration().show();
		}
	}
}
