/*
 * Edits a concatenation in a resizable title-area dialog: its DD name, its list of data definition
 * entries and an optional condition. The constructor builds a detached working copy, so the
 * caller's concatenation is never modified here; callers read the result through getWorkingCopy.
 * Each keystroke in the name or condition field revalidates and then writes the trimmed text into
 * the copy. Validation checks name syntax, then name clashes with sibling concatenations and DD
 * allocations, then condition syntax, and enables OK only when no error remains.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.helper.ConditionValidator;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ConcatenationDialog extends TitleAreaDialog {

	protected Text fDDNameText;
	protected Text fConditionalText;

	protected Shell fParentShell;

	private ConcatenationDSDControl ddec;

	/**
	 * Working copy that all widgets and listeners edit; it is created fresh in the constructor and
	 * is not the object passed in.
	 */
	private final IConcatenation fConcat;
	private final ITeamRepository repository;
	private final ISystemDefinitionCache definitionCache;
	private final MappingValidation validator;
	private final boolean isNew;
	/**
	 * Name at open time, used by nameConflict so that an edited concatenation keeping its name is
	 * not compared against the sibling lists.
	 */
	private final String fOriginalName;
	private final String fTitle;
	private final List<IDDAllocation> fExistingDDAllocations;
	private final List<IConcatenation> fExistingConcatenations;

	public ConcatenationDialog(Shell parentShell, String title, IConcatenation concat, List<IConcatenation> existingConcats,
			List<IDDAllocation> existingDDallocations, ITeamRepository repository, boolean isNew, ISystemDefinitionCache definitionCache,
			MappingValidation validator) {
		super(parentShell);
		// The title is required because it is used both as the dialog title and as the shell text.
		ValidationHelper.validateNotNull("title", title); //$NON-NLS-1$
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fTitle = title;
		fParentShell = parentShell;
		fExistingConcatenations = existingConcats;
		fExistingDDAllocations = existingDDallocations;
		fConcat = ModelFactory.eINSTANCE.createConcatenation();
		fConcat.setName(concat.getName());

		fConcat.setCondition(concat.getCondition());
		// Each entry is recreated field by field (kind, member flag, value), so edits in the entry
		// control do not reach the caller's entries.
		for (IDataDefinitionEntry entry : concat.getDataDefinitionEntries()) {
			IDataDefinitionEntry cloned = ModelFactory.eINSTANCE.createDataDefinitionEntry();
			cloned.setKind(entry.getKind());
			cloned.setMember(entry.isMember());
			cloned.setValue(entry.getValue());
			fConcat.getDataDefinitionEntries().add(cloned);
		}
		this.repository = repository;
		this.isNew = isNew;
		this.definitionCache = definitionCache;
		this.validator = validator;
		fOriginalName = concat.getName();
	}


	protected boolean validate(boolean suppressErrorMessage) {

		if (suppressErrorMessage) {
			setMessage(Messages.ConcatenationDialog_CONCATENATION_HEADER);
			setErrorMessage(null);
		}

		String errorMessage = null;
		String warningMessage = null;
		String proposedName =  fDDNameText.getText().trim();
		// After trimming, a blank name yields the required-name error; a non-blank name must first
		// pass the validator's DD name check, where any non-zero result means invalid, before
		// conflicts are checked.
		if (proposedName != null && !proposedName.equals("")) { //$NON-NLS-1$
			if (validator.isValidDDName(proposedName) != 0) {
				errorMessage = NLS.bind(Messages.ConcatenationDialog_DD_NAME_INVALID, proposedName);
			} else {
				errorMessage = nameConflict(proposedName);
			}
		} else {
			errorMessage = Messages.ConcatenationDialog_DD_NAME_REQUIRED;

		}
		
		// The condition is checked only when the name is acceptable, so at most one error shows at
		// a time and name errors take precedence.
		if (errorMessage == null) {
			// Here we don't know whether the user has modified the condition.
			// We can check validity, at least
			String con = fConditionalText.getText();
			if (con != null && !con.isEmpty()) {
				IStatus error = ConditionValidator.validate(con);
				// An ERROR status blocks OK, while a WARNING is only shown in the message area and
				// still leaves OK enabled.
				if (error != null && error.matches(IStatus.ERROR)) {
					errorMessage = error.getMessage();
				} else if (error != null && error.matches(IStatus.WARNING)) {
					warningMessage = error.getMessage();
				}
			}
		}
		
		if (errorMessage == null) {
			setErrorMessage(null);
			if (warningMessage != null) {
				setMessage(warningMessage, IMessageProvider.WARNING);
			} else {
				setMessage(Messages.ConcatenationDialog_CONCATENATION_HEADER);
			}
		} else {
			setErrorMessage(errorMessage);
		}
		
		// getButton returns a button only after the button bar exists, which is why the first
		// validation runs from create rather than from createDialogArea.
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(errorMessage == null);
		if (errorMessage == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return the content of the DD Name text field
	 *
	 * @return
	 *            the text from the text field
	 */
	protected String getDDNameTextValue() {
		return fDDNameText.getText().trim();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 300;

		composite.setLayoutData(gridData);

		setTitle(fTitle);
		setMessage(Messages.ConcatenationDialog_CONCATENATION_HEADER);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.ConcatenationDialog_DD_NAME_LABEL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);

		fDDNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;

		// The initial name is set before the modify listener is attached, so filling the field
		// does not trigger validation before the OK button exists.
		if (fConcat.getName() != null) {
			fDDNameText.setText(fConcat.getName());
		}

		fDDNameText.setLayoutData(gridData);
		fDDNameText.addModifyListener(getNameModifiedListener());

		createSpacer(composite, 5, 3);

		// The control is handed the working copy's own entry list, so entry edits land in fConcat
		// directly, without a listener here.
		ddec = new ConcatenationDSDControl(composite, null, fConcat.getDataDefinitionEntries(), repository, true, definitionCache);

		Label conditionalLabel = new Label(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		conditionalLabel.setText(Messages.ConcatenationDialog_CONDITION);
		conditionalLabel.setLayoutData(gridData);

		fConditionalText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		// Both the preferred and the minimum height are set to five text lines, so the condition
		// field stays usable when the dialog shrinks.
		gridData.heightHint = gridData.minimumHeight = fConditionalText.getLineHeight() * 5;
		gridData.grabExcessVerticalSpace = true;
		fConditionalText.setLayoutData(gridData);
		// As with the name, the stored condition is loaded before the listener is attached, so
		// loading it does not validate.
		updateCondition();
		fConditionalText.addModifyListener(getConditionModifiedListener());

		Label conditionalInfoLabel = new Label(composite, SWT.WRAP);
		conditionalInfoLabel.setText(com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.Common_CONDITION_INFORMATIONAL);
		conditionalInfoLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		GridDataFactory.fillDefaults().grab(true, false).span(2, SWT.DEFAULT).applyTo(conditionalInfoLabel);

		applyDialogFont(composite);

		if (isNew) {
			fDDNameText.setFocus();
		}

        // Registers the dialog's context help identifier on the parent composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.dialog_ddconcatenation"); //$NON-NLS-1$

		return composite;
	}

	protected void updateCondition() {
		String text = ""; //$NON-NLS-1$
		if (fConcat.getCondition() != null) {
			text = fConcat.getCondition();
		}
		fConditionalText.setText(text);
	}

	private ModifyListener getConditionModifiedListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Validation reads the text widgets directly, not the working copy, so calling it
				// before updating the copy still checks the new text.
				validate(false);
				fConcat.setCondition(fConditionalText.getText().trim());
			}
		};
	}

	/*
	 * Returns a listener which can be added to a Text widget to react to changes
	 * in its value
	 */
	private ModifyListener getNameModifiedListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate(false);
				fConcat.setName(fDDNameText.getText().trim());
			}
		};
	}

	/**
	 * Adds a blank line after the DDName text field
	 *
	 * @param parent
	 */
	private void createSpacer(Composite parent, int height, int horizontalSpan) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(""); //$NON-NLS-1$
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The span is fixed at three columns whatever horizontalSpan is passed, and the height
		// argument is not used.
		gridData.horizontalSpan = 3;
		label.setLayoutData(gridData);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(fTitle);
	}

	@Override
	public void create() {
		super.create();
		// Runs once after the dialog area and buttons exist, so a new dialog with an empty name
		// opens with OK disabled.
		validate(true);
	}

	public IConcatenation getWorkingCopy() {
		return fConcat;
	}

	protected String nameConflict(String name) {
		// Returning null here skips every check when an existing concatenation keeps its original
		// name.
		if (!isNew && name.equals(fOriginalName)) {
			return null;
		}
		// A duplicate DD name is allowed only when both sides carry a condition. For example, with
		// an existing concatenation SYSLIB that has a condition and this dialog's condition empty,
		// the condition-required message is returned; if the existing SYSLIB had no condition, the
		// name-exists message would be returned whatever this dialog holds.
		boolean thisHasCondition = !fConditionalText.getText().trim().isEmpty();

		for (Object object : fExistingConcatenations) {
			IConcatenation concat = (IConcatenation) object;
			// The sibling's condition is tested without trimming, while this dialog's condition is
			// trimmed first.
			boolean otherHasCondition = concat.getCondition() != null && !concat.getCondition().isEmpty();
			if (concat.getName().equals(name)) {
				// There is an existing DD name - this is permitted only if both of them have a condition,
				// not if one of them has no condition at all.
				if (!otherHasCondition) {
					return NLS.bind(Messages.ConcatenationDialog_DD_NAME_EXISTS, AbstractSystemDefinitionEditor.escapeAmpersands(name));
				} else if (!thisHasCondition) {
					return NLS.bind(Messages.ConcatenationDialog_DD_NAME_CONDITION_REQUIRED, AbstractSystemDefinitionEditor.escapeAmpersands(name));
				}
			}
		}
		// DD allocations share the same namespace and follow the same condition rule as
		// concatenations; the first clash found in either list decides the message.
		for (Object object : fExistingDDAllocations) {
			IDDAllocation DDalloc = (IDDAllocation) object;
			boolean otherHasCondition = DDalloc.getCondition() != null && !DDalloc.getCondition().isEmpty();
			if (DDalloc.getName().equals(name)) {
				if (!otherHasCondition) {
					return NLS.bind(Messages.ConcatenationDialog_DD_NAME_EXISTS, AbstractSystemDefinitionEditor.escapeAmpersands(name));
				} else if (!thisHasCondition) {
					return NLS.bind(Messages.ConcatenationDialog_DD_NAME_CONDITION_REQUIRED, AbstractSystemDefinitionEditor.escapeAmpersands(name));
				}
			}
		}
		return null;
	}

	@Override
	public boolean close() {
		// The entry control is disposed before the shell closes.
		ddec.dispose();
		return super.close();
	}

}
