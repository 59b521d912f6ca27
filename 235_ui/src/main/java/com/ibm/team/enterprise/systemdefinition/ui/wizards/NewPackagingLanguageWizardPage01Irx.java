/*
 * Builds and reads the REXX page of the new packaging language wizard, with one free-text option
 * field, one dataset name field and one Tasklib table. createControl fills those inherited work
 * variables from the IImporterStepIrx defaults and then lets the base class build the controls.
 * The getters read the live widgets, giving an empty string before they exist. reset copies the
 * defaults back into the widgets. validateTextDataset00 requires a non-blank Sysexec name before
 * the base check runs.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepIrx;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * New Packaging Language Irx Wizard Page 01
 */
public class NewPackagingLanguageWizardPage01Irx extends AbstractNewPackagingLanguageWizardPage {

    public NewPackagingLanguageWizardPage01Irx(final String pageName) {
        super(pageName);
    }

    @Override
    protected String getHelpContext() {
        return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_irx"; //$NON-NLS-1$
    }

    /**
     * Sets only the option text, one dataset text and the second table's fields; the base page's
     * createControl runs once they are all assigned.
     */
    @Override
    public final void createControl(final Composite parent) {

        // Update Work Variables
        textOptions00 = new DialogTextItem();
        textOptions00_Label = Messages.NewPackagingLanguageWizardPage01Irx_Label_SysprintOptionOther;
        textOptions00_Text = getOurDefaults().getOptionOther();
        textOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Irx_HelpLbl_SysprintOptionOther;
        textOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Irx_HelpTxt_SysprintOptionOther;

        textDataset00 = new DialogTextItem();
        textDataset00_Label = Messages.NewPackagingLanguageWizardPage01Irx_Label_SysprintSysexec;
        textDataset00_Text = getOurDefaults().getDsNameSysexec();
        textDataset00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Irx_HelpLbl_SysprintSysexec;
        textDataset00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Irx_HelpTxt_SysprintSysexec;

        // Table Dataset 01
        tableDataset01 = new DialogTableItem();
        tableDataset01_Label = Messages.NewPackagingLanguageWizardPage01Irx_Label_SysprintTasklib;
        tableDataset01_Col00 = Messages.NewPackagingLanguageWizardPage01Irx_Table_Column_TasklibName;
        // A copy of the default Tasklib list, so table edits leave the defaults' list unchanged.
        tableDatasets01 = new ArrayList<>(getOurDefaults().getResourceTasklib());

        helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_irx"; //$NON-NLS-1$

        // Create Controls (Top-Down)
        super.createControl(parent);
    }

    public final String getSysprintOptionOther() {
        return textOptions00 != null && textOptions00.item != null ? textOptions00.item.getText().trim() : ""; //$NON-NLS-1$
    }

    /**
     * Trimmed text of the Sysexec field, or an empty string while the widget does not exist.
     */
    public final String getSysprintSysexec() {
        return textDataset00 != null && textDataset00.item != null ? textDataset00.item.getText().trim() : ""; //$NON-NLS-1$
    }

    /**
     * Returns the live table list, not a copy; reset swaps in a new list object.
     */
    public final List<IImporterDataset> getSysprintTasklib() {
        return tableDatasets01;
    }
    
    /**
     * Casts the inherited defaults; any other step type throws ClassCastException here.
     */
    @Override
    public final IImporterStepIrx getOurDefaults() {
        return ((IImporterStepIrx) defaults);
    }

    /**
     * Skipped until the controls exist, because the widget references are unset before that.
     */
    @Override
    public final void reset() {
        if (created) {

            // Reset Work Variables
            textOptions00.item.setText(getOurDefaults().getOptionOther());
            textDataset00.item.setText(getOurDefaults().getDsNameSysexec());
            // Replaced with a new copy, so the viewer below must get it as input again before
            // refresh shows the default rows.
            tableDatasets01 = new ArrayList<>(getOurDefaults().getResourceTasklib());

            // Reset Controls
            tableDataset01.viewer.setInput(tableDatasets01);
            tableDataset01.viewer.refresh();
        }
    }

    /**
     * Returns false while the field is not set up, and otherwise runs the base check only once the
     * Sysexec name is non-blank.
     */
    @Override
    protected final boolean validateTextDataset00() {
        if (textDataset00 == null) {
            return false;
        }
        // Whitespace-only input counts as blank since the getter trims; this is shown as a plain
        // message with the error message cleared.
        if (!Verification.isNonBlank(getSysprintSysexec())) {
            setItemMessage(textDataset00.deco, Messages.NewPackagingLanguageWizardPage01Irx_Error_NonEmpty_SysprintSysexec,
                    true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Irx_Error_NonEmpty_SysprintSysexec);
            return false;
        }
        return super.validateTextDataset00();
    }
}
