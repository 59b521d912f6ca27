/*
 * Wizard with one ComponentSelectionPage for picking one or more components from a repository,
 * returning the picks from openWizard. A null title or message falls back to a default message.
 * openWizard builds its own WizardDialog, optionally relabels Finish as OK, and returns the page's
 * selection only when the dialog ends with OK; otherwise it returns null.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SelectStandaloneComponentWizard extends AdvanceableWizard {

    /**
     * Help context attached to the wizard shell in addPages.
     */
    final static String HELP_CONTEXT_ID = "com.ibm.team.filesystem.ComponentPicker"; //$NON-NLS-1$

    private final ITeamRepository fTeamRepository;
    private final String fMessage;
    private final boolean fMulti;
    private ComponentSelectionPage fPage;

    public SelectStandaloneComponentWizard(ITeamRepository repository, String title, String message, boolean multi) {
        this.fTeamRepository = repository;
        this.fMessage = message;
        this.fMulti = multi;

        setWindowTitle(title != null ? title : Messages.ComponentCombo_2);
    }

    public void addPages() {
        fPage = new ComponentSelectionPage(fTeamRepository, fMulti);
        fPage.setDescription(fMessage != null ? fMessage : Messages.ComponentCombo_3);
        addPage(fPage);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), HELP_CONTEXT_ID);
    }

    /**
     * Finishing does no work; openWizard reads the result from the page after the dialog closes.
     */
    public boolean performFinish() {
        return true;
    }

    public IComponent[] openWizard(Shell parentShell, final boolean useOK) {

        WizardDialog dialog = new WizardDialog(parentShell, this) {

            // The relabel happens after super.createButtonBar, because the Finish button exists
            // only once the button bar has been created.
            protected Control createButtonBar(Composite parent) {
                Control control = super.createButtonBar(parent);
                if (useOK) {
                    getButton(IDialogConstants.FINISH_ID).setText(IDialogConstants.OK_LABEL);
                }
                return control;
            }
        };

        // open blocks until the dialog closes, and its return code decides whether the page's
        // selection is returned.
        int code = dialog.open();
        if (code == Window.OK) {
            return fPage.getMultiSelection();
        }
        return null;
    }

}
