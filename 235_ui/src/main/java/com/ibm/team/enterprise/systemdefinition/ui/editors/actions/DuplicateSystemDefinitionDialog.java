/*
 * Prompts for the name of a copy of a system definition, prefilling the field with a message bound
 * to the source definition's name and rejecting blank names. On OK it passes the trimmed name to
 * DuplicateSystemDefinitionAction, then closes.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.actions;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class DuplicateSystemDefinitionDialog extends InputDialog {

    private AbstractEnterpriseExtensionsSystemDefinitionNode fSystemDefinition;

    public DuplicateSystemDefinitionDialog(
            AbstractEnterpriseExtensionsSystemDefinitionNode systemDef, Shell parentShell) {
        super(parentShell, Messages.DuplicateSystemDefinitionDialog_DUPLICATE_SYS_DEF, Messages.DuplicateSystemDefinitionDialog_DIRECTIONS, NLS
                .bind(Messages.DuplicateSystemDefinitionDialog_NEW_NAME_PREFIX, systemDef
                        .getSystemDefinition().getName()), getInputValidator());
        this.fSystemDefinition = systemDef;
    }

    /**
     * Static because the validator must exist before the super constructor runs. isValid returns
     * null to accept and a message to block OK, so input that trims to empty, such as three
     * spaces, is rejected.
     */
    private static IInputValidator getInputValidator() {
        return new IInputValidator() {
            public String isValid(String name) {
                if (name.trim().equals("")) //$NON-NLS-1$
                    return Messages.LanguageDefinitionEditor_ID_MUST_NOT_BE_EMPTY;
                return null;
            }
        };
    }

    protected void okPressed() {
        DuplicateSystemDefinitionAction.duplicateSystemDefinition(fSystemDefinition, getText()
                .getText().trim());
        super.okPressed();
    }
}
