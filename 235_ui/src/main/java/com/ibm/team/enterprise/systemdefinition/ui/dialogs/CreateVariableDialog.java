package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.VariableUtils;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CreateVariableDialog extends TitleAreaDialog {

	// Widgets
	private Label fVariableNameLabel;
	private Label fVariableValueLabel;

	private Text fVariableNameText;
	private Text fVariableValueText;

	private final IVariable fVariable;
	private IVariable fTempVariable;	// The variable to edit
	private final List<IVariable> fExistingVariables;
	private String fOriginalValue;
	private String fOriginalName;

	private final String fTitle;
	private final String fMessage;
	private boolean fVariableOverride = false; // Flag that means that someone is trying to override a variable defined within the Build map

	/**
	 * Constructs the dialog box
	 * 
	 * @param parentShell a Shell
	 * @param variable a variable or null if we are creating a new variable
	 * @param existingVariables the existing variable names in this Build Map.
	 */
	public CreateVariableDialog(final Shell parentShell,
			final IVariable variable, final List<IVariable> existingVariables, final String title, final String message) {
		super(parentShell);
		fTitle = title;
		fMessage = message;
		setShellStyle(getShellStyle() | SWT.RESIZE);

		fVariable = variable;
		if (variable != null) {
			fOriginalName = variable.getName();
			fOriginalValue = variable.getValue();
			// Edits go to a copy, so cancelling leaves the caller's variable untouched;
			// getVariable writes the copy's name and value back.
			fTempVariable = (IVariable) EcoreUtil.copy((EObject) variable);
		} else
			fTempVariable = ModelFactory.eINSTANCE.createVariable();
		fExistingVariables = existingVariables;
	}

	/**
	 * Constructs the dialog box, this constructor will not add variables to the
	 * Build Map, it sets or overrides variables in the existing Build Map.
	 * 
	 * @param parentShell a Shell
	 * @param variable a variable or null if we are creating a new variable
	 * @param existingVariables the existing variable names in this Build Map.
	 */
	public CreateVariableDialog(final Shell parentShell,
			final IVariable variable, final List<IVariable> existingVariables,
			final boolean variableOverride, final String title, final String message) {
		this(parentShell, variable, existingVariables, title, message);
		fVariableOverride = variableOverride;
	}
	
	/*
	 * @see Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: each label takes one and each text field spans the other two.
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).equalWidth(false).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		final Label titleBarSeparator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(titleBarSeparator);

		// Dialog title
		setTitle(fTitle);
		setMessage(fMessage);

		fVariableNameLabel = new Label(composite, SWT.NONE);
		fVariableNameLabel.setText(Messages.CreateVariableDialog_NameLabel);

		fVariableNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		fVariableNameText.setText(fOriginalName == null ? "" : fOriginalName); //$NON-NLS-1$
		// In override mode only the value may change; the name stays fixed.
		fVariableNameText.setEditable(!fVariableOverride);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fVariableNameText);

		fVariableNameText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				CreateVariableDialog.this.validate(false);
				// The stored name is trimmed and upper-cased, so " foo " is kept as "FOO".
				// Validation reads the text widgets, not this copy, so the order of these two
				// calls does not matter.
				fTempVariable.setName(fVariableNameText.getText().trim().toUpperCase());
			}
		});

		fVariableValueLabel = new Label(composite, SWT.NONE);
		fVariableValueLabel.setText(Messages.CreateVariableDialog_ValueLabel);

		fVariableValueText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		fVariableValueText.setText(fOriginalValue == null ? "" : fOriginalValue); //$NON-NLS-1$
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fVariableValueText);
		
		// When the name is read-only, typing starts in the value field.
		if (!fVariableNameText.getEditable()) {
			fVariableValueText.setFocus();
		}

		fVariableValueText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				CreateVariableDialog.this.validate(false);
				fTempVariable.setValue(fVariableValueText.getText().trim());
			}
		});

		applyDialogFont(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.enterprise.systemdefinition.ui.dialog_variable_definition"); //$NON-NLS-1$
		
		return composite;
	}

	/**
	 * Returns the newly created (or edited) variable.
	 * 
	 * @return variable.
	 */
	public IVariable getVariable() {
		// copy name and value into the original variable
		if (fVariable != null) {
			// Calling this modifies the variable passed to the constructor, so call it only after
			// OK.
			fVariable.setName(fTempVariable.getName());
			fVariable.setValue(fTempVariable.getValue());
			return fVariable;
		} else
			return fTempVariable;
	}

	/*
	 * @see Window#configureShell(Shell)
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(fTitle);
	}

	/**
	 * Validates this page's controls
	 */
	protected void validate(final boolean suppressErrorMessage) {
		final String errorMessage = getErrorMessage();

		if (errorMessage != null && !suppressErrorMessage) {
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
		}
		// enable only if valid
		final Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(errorMessage == null);
		
		// only allow enabling okButton if something has changed
		if (fOriginalName != null && fOriginalValue != null) {
			// When editing, OK also needs a changed name or value. The comparison ignores case, so
			// a case-only change does not enable OK.
			okButton.setEnabled(okButton.isEnabled() && 
					(!fOriginalName.equalsIgnoreCase(fVariableNameText.getText()) || !fOriginalValue.equalsIgnoreCase(fVariableValueText.getText())));
		}
	}

	/*
	 * @see Window#create()
	 */
	@Override
	public void create() {
		super.create();
		// This runs after super.create because the OK button exists only then. Passing true
		// disables OK without showing an error, so a new dialog opens with an empty name and a
		// silent disabled OK.
		validate(true);
	}

	/**
	 * The first failing rule wins: empty, conflict, whitespace, reserved, then non-alphanumeric.
	 * The name is trimmed first, so only inner whitespace is reported.
	 */
	public String getErrorMessage() {
		String proposedName = fVariableNameText.getText().trim();
		if (proposedName == null || proposedName.equals("")) { //$NON-NLS-1$
			return Messages.CreateVariableDialog_Error_NoName;
		} else if (nameConflict(proposedName)) {
			return NLS.bind(Messages.CreateVariableDialog_Error_NameConflict, proposedName);
		} else if (VariableUtils.containsWhitespace(proposedName)) {
			return Messages.CreateVariableDialog_Error_NoWhitespace;
		} else if (VariableUtils.isReservedVariableName(proposedName)) {
			return NLS.bind(Messages.CreateVariableDialog_Error_ReservedName, proposedName.toUpperCase());
		} else if (!VariableUtils.isAlphanumeric(proposedName)) {
			return Messages.CreateVariableDialog_ErrorInvalidCharacters;
		}

		return null;
	}
	
	protected boolean nameConflict(String name) {
		// The check is skipped while the text still matches the original name ignoring case, so an
		// edited variable does not clash with its own entry in the list.
		if (fOriginalName == null || !getOriginalName().equalsIgnoreCase(fVariableNameText.getText())) {
			for (IVariable variable : fExistingVariables) {
				if (variable.getName().equalsIgnoreCase(name))
					return true;
			}
		}
		return false;
	}

	public String getOriginalName() {
		return fOriginalName;
	}

	public String getOriginalValue() {
		return fOriginalValue;
	}
}
