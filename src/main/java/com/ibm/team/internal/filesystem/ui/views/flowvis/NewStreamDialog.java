package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.rcp.ui.TeamAreaSelectionDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * TeamAreaSelectionDialog that allows the user to choose a team area owner
 * for a stream and simultaneously enter the name
 * of a stream to be created.
 */
public class NewStreamDialog extends TeamAreaSelectionDialog {

	private String name = "";
	/**
	 * Copies the text on every edit and reruns validation, so the OK state follows typing without
	 * waiting for a selection change.
	 */
	private ModifyListener listener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			name = nameText.getText();
			onWorkspaceNameChanged();
		}
	};

	private Text nameText;

	/**
	 * Create a new stream dialog in the
	 * specified shell.
	 *
	 * @param parent
	 */
	public NewStreamDialog(Shell parent) {
		super(parent);
		setTitle(Messages.NewStreamDialog_1);
		setMessage(Messages.NewStreamDialog_2);
		setHelpAvailable(false);
	}

	private void onWorkspaceNameChanged() {
		updateOKStatus();
	}

	@Override
	protected Label createMessageArea(Composite composite) {
		Label result = super.createMessageArea(composite);
		// The name field and owner label are added directly after the message label, in the same
		// composite.
		createNameArea(composite);
		return result;
	}

	protected void createNameArea(Composite composite) {
		nameText = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
		nameText.setFont(composite.getFont());
		nameText.addModifyListener(listener);

		Label ownerLabel = new Label(composite, SWT.NONE);
		ownerLabel.setFont(composite.getFont());
		ownerLabel.setText(Messages.NewStreamDialog_3);
	}

	/**
	 * Get the stream name entered by the user;
	 * empty if none has been entered.
	 *
	 * @return a String
	 */
	public String getName() {
		// Whatever the field held at its last edit, so it is still readable after the widgets are
		// disposed.
		return name;
	}

	@Override
	public void setValidator(final ISelectionStatusValidator validator) {
		// The name rule applies only once setValidator is called. Without a validator, an empty
		// name is not checked.
		super.setValidator(new ISelectionStatusValidator() {
			@Override
			public IStatus validate(Object[] selection) {
				// Only length is tested, so a whitespace-only name passes. An empty selection
				// skips the name check and goes straight to the wrapped validator.
				if (selection.length > 0 && name.length() == 0) {
					return new Status(IStatus.ERROR,
							"com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
							Messages.NewStreamDialog_4);
				}
				return validator.validate(selection);
			}
		});
	}
}
