/*
 * Asks for the name of a copy of a system definition. The name field starts with a message pattern
 * bound to the source definition's name, and blank input is rejected. On OK, the trimmed name and
 * the source node go to DuplicateSystemDefinitionAction, which makes the copy before the dialog
 * closes.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.DuplicateSystemDefinitionAction;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class DuplicateSystemDefinitionDialog extends InputDialog {

	private final AbstractEnterpriseExtensionsSystemDefinitionNode fSystemDefinition;
	
	public DuplicateSystemDefinitionDialog(AbstractEnterpriseExtensionsSystemDefinitionNode systemDef, Shell parentShell) {
		super(
			parentShell,
			Messages.DuplicateSystemDefinitionDialog_DUPLICATE_SYS_DEF,
			Messages.DuplicateSystemDefinitionDialog_DIRECTIONS,
			NLS.bind(
				Messages.DuplicateSystemDefinitionDialog_NEW_NAME_PREFIX,
				systemDef.getSystemDefinition().getName()),
			getInputValidator());
		
		this.fSystemDefinition = systemDef;
	}

	/**
	 * Must be static because it is evaluated as an argument to the superclass constructor, before
	 * the instance exists. Input made only of whitespace counts as empty.
	 */
	private static IInputValidator getInputValidator() {
		return new IInputValidator() {
			@Override
			public String isValid(String newText) {
				if (newText.trim().equals(("")))
					return Messages.LanguageDefinitionEditor_ID_MUST_NOT_BE_EMPTY;
				else
					return null;
			}
		};
	}
	
	@Override
	protected void okPressed() {
		// Trimmed here as well, so leading or trailing spaces that passed validation do not reach
		// the new name.
		DuplicateSystemDefinitionAction.duplicateSystemDefinition(
				this.fSystemDefinition, getText().getText().trim());
		super.okPressed();
	}
}
