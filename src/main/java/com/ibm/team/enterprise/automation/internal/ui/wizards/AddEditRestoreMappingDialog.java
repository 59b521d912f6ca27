/*
 * A dialog collects one source and one target container name for a restore mapping and hands them
 * back as a single RestoreMappingMember. The template string picks the behaviour: if it contains
 * "zos", names are checked as data set names and uppercased on OK; otherwise they are checked as
 * library names, while the labels switch on "ibmi". Each edit in either text field copies the text
 * into the matching string field and reruns validation, which updates the status line and the OK
 * button. getResult reads those string fields after the dialog closes.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.enterprise.automation.ui.RestoreMappingMember;
import com.ibm.team.enterprise.zos.mapping.api.MappingValidation;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * Dialog for specification of a new from container to
 * container mapping for the restore. This dialog is used both for adding and
 * editing mappings, hence the names fromContainer and toContainer.
 * 
 * 
 */
public class AddEditRestoreMappingDialog extends SelectionStatusDialog {

	/**
	 * Hold the untrimmed text while the user types, and the trimmed (and for z/OS uppercased) text
	 * after OK; getResult builds its answer from them.
	 */
	private String fromContainer;
	private String toContainer;

	private Text fromContainerText;
	private Text toContainerText;

	private String template;
	/**
	 * Stays null with the four-argument constructor, which makes the duplicate check always pass.
	 */
	private List<String> toContainersFromDefinition = null;

	public AddEditRestoreMappingDialog(Shell parent, String fromContainer, String toContainer, String template) {
		super(parent);
		this.fromContainer = fromContainer;
		this.toContainer = toContainer;
		this.template = template; 
		
		setTitle(Messages.AddEditRestoreMappingDialog_RESTORE_MAPPING_DIALOG_TITLE);
		setHelpAvailable(false);
		setStatusLineAboveButtons(true);
	}
	
	/**
	 * Adds the list of targets already in the definition, which the entered target must not equal.
	 */
	public AddEditRestoreMappingDialog(Shell parent, String fromContainer, String toContainer, String template,
			List<String> toContainersFromDefinition) {
		this(parent, fromContainer, toContainer, template);
		this.toContainersFromDefinition = toContainersFromDefinition;
	}
	
	/**
	 * Left empty because getResult is overridden to build the result straight from the fields.
	 */
	protected void computeResult() {
		// nothing to do
	}

	@Override
	protected void okPressed() {
		// Trimming happens here because the modify listeners store the raw text, spaces included.
		fromContainer = fromContainerText.getText().trim();
		toContainer = toContainerText.getText().trim();

		// For example, "my.pds" becomes "MY.PDS"; other templates keep the case as typed.
		if (template.contains("zos")) {
			fromContainer = fromContainer.toUpperCase();
			toContainer = toContainer.toUpperCase();
		}

		super.okPressed();
	}

	/**
	 * Returns an empty array when either name is empty, e.g. "A" and "" give length 0, otherwise
	 * one member.
	 */
	public Object[] getResult() {
		if (fromContainer.equals("") || toContainer.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
			return new RestoreMappingMember[0];
		} else {
			return new RestoreMappingMember[] { new RestoreMappingMember(fromContainer, toContainer) };
		}
	}

	protected Control createDialogArea(Composite parent) {
		Dialog.applyDialogFont(parent);

		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout(2, false));
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// This width applies to the whole composite, since the layout data is set on it further
		// down.
		layoutData.minimumWidth = 450;

		Label fromContainerLabel = new Label(result, SWT.NONE);
		fromContainerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		if (template.contains("ibmi")) {
			fromContainerLabel.setText(Messages.AddEditRestoreMappingDialog_FROM_CONTAINER_TEXT_LABEL_IBMi);
		} else {
			fromContainerLabel.setText(Messages.AddEditRestoreMappingDialog_FROM_CONTAINER_TEXT_LABEL_ZOS);
		}

		fromContainerText = new Text(result, SWT.BORDER);
		fromContainerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The listener is added after this setText, so filling in the initial value does not run
		// validate.
		fromContainerText.setText(fromContainer);
		// This listener will set fromContainer whenever the modify event occurs
		fromContainerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fromContainer = fromContainerText.getText(); 
				validate();
			}
		});

		Label toContainerLabel = new Label(result, SWT.NONE);
		toContainerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		if (template.contains("ibmi")) {
			toContainerLabel.setText(Messages.AddEditRestoreMappingDialog_TO_CONTAINER_TEXT_LABEL_IBMi);
		} else {
			toContainerLabel.setText(Messages.AddEditRestoreMappingDialog_TO_CONTAINER_TEXT_LABEL_ZOS);
		}
		toContainerText = new Text(result, SWT.BORDER);
		toContainerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		toContainerText.setText(toContainer);
		// This listener will set toContainer whenever the modify event occurs
		toContainerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				toContainer = toContainerText.getText();
				validate();
			}
		});

		result.setLayoutData(layoutData);
		Dialog.applyDialogFont(result);
		return result;
	}

	private void validate() {
		// Starts as OK; the checks below run in order and only the first failure sets the error.
		IStatus status = new Status(IStatus.OK, "com.ibm.team.enterprise.automation.ui", "");
		
		if (template.contains("zos")) {
			MappingValidation fValidator = new MappingValidation();

			// An empty name skips the format check; a nonzero return from isValidDSName counts as
			// invalid.
			if (!fromContainer.equals("") && fValidator.isValidDSName(fromContainer.trim()) != 0) {
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui",
						Messages.AddEditRestoreMappingDialog_VALIDATE_FROMPDS);
			} else if (!toContainer.equals("") && fValidator.isValidDSName(toContainer.trim()) != 0) {
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui",
						Messages.AddEditRestoreMappingDialog_VALIDATE_TOPDS);
			} else if (!validateNonDuplicateContainerFromDefinition()) {
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui",
						Messages.AddEditRestoreMappingDialog_VALIDATE_TOPDS_DUPLICATE);
				}	

		} else {
			if (!fromContainer.equals("") && !IBMiLibraryValidator.isValidLibraryName(fromContainer.trim())) {
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui",
						Messages.AddEditRestoreMappingDialog_VALIDATE_FROMLIBRARY);
			} else if (!toContainer.equals("") && !IBMiLibraryValidator.isValidLibraryName(toContainer.trim())) {
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui",
						Messages.AddEditRestoreMappingDialog_VALIDATE_TOLIBRARY);
			} else if (!validateNonDuplicateContainerFromDefinition()) {
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui",
						Messages.AddEditRestoreMappingDialog_VALIDATE_TOLIBRARY_DUPLICATE);
			}

		}

		updateStatus(status);
		// An error status disables OK here.
		updateButtonsEnableState(status);

		// enable ok button only if both from and to containers are specified
		if (status.isOK() && (fromContainer.equals("") || toContainer.equals(""))) {
			getOkButton().setEnabled(false);
		}

	}
	
	/**
	 * Validate the specified toContainer vs. toContainers from the definition,
	 * if available.
	 * 
	 * @return true, if this toContainer does not occur in toContainer from
	 *         definition; otherwise false.
	 */
	private boolean validateNonDuplicateContainerFromDefinition() {
		// The comparison is exact and case-sensitive against the trimmed target: with ["LIB1"], "
		// LIB1 " is a duplicate but "lib1" is not.
		if (this.toContainersFromDefinition != null) {
			String toContainerString = this.toContainer.trim();
			for (String container : this.toContainersFromDefinition) {
				if (container.equals(toContainerString))
					return false;
			}
			return true;
		} else {
			return true;
		}
	}
}
