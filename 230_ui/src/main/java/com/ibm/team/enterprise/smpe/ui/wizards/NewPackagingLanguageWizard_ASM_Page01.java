/*
 * Builds the wizard page that collects High Level Assembler packaging settings: five option
 * combos, a free-text options field, three single-dataset text fields and two dataset tables.
 * createControl loads superclass fields with labels, choices and starting values from the
 * IPackagingStepAsm defaults, then lets the superclass build the page from them. The public
 * getters read the live widgets back and fall back to the first enum entry or an empty string when
 * a widget does not exist yet. reset writes the defaults back into widgets that already exist. The
 * validate overrides add required-field checks before deferring to the superclass checks.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingStepAsm;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * The fields assigned here are not declared in this class, so they come from the superclass, which
 * shares them between this page's setup, getters and validators.
 */
public class NewPackagingLanguageWizard_ASM_Page01 extends AbstractNewPackagingLanguageWizardPage {

    /**
     * Creates an instance.
     * 
     * @param pageName
     *            the page name.
     */
    public NewPackagingLanguageWizard_ASM_Page01(String pageName) {
        super(pageName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void createControl(Composite parent) {

        // Set the variables unique to this page.

        comboOptions00 = new DialogComboItem();
        // Each combo takes the enum's display labels as its choices and the index of the default
        // value as its initial selection; reset repeats the same getIndex lookup, so a reset
        // returns the combo to the entry it opened with.
        comboOptions00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionAdata;
        comboOptions00_Items = IPackagingVariables.HlasmAdata.getLabels();
        comboOptions00_Select = IPackagingVariables.HlasmAdata.getIndex(getOurDefaults().getOptionAdata());
        comboOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionAdata;
        comboOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionAdata;

        comboOptions01 = new DialogComboItem();
        comboOptions01_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionRent;
        comboOptions01_Items = IPackagingVariables.HlasmRent.getLabels();
        comboOptions01_Select = IPackagingVariables.HlasmRent.getIndex(getOurDefaults().getOptionRent());
        comboOptions01_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionRent;
        comboOptions01_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionRent;

        comboOptions02 = new DialogComboItem();
        comboOptions02_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionTerm;
        comboOptions02_Items = IPackagingVariables.HlasmTerm.getLabels();
        comboOptions02_Select = IPackagingVariables.HlasmTerm.getIndex(getOurDefaults().getOptionTerm());
        comboOptions02_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionTerm;
        comboOptions02_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionTerm;

        comboOptions03 = new DialogComboItem();
        comboOptions03_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionUsing;
        comboOptions03_Items = IPackagingVariables.HlasmUsing.getLabels();
        comboOptions03_Select = IPackagingVariables.HlasmUsing.getIndex(getOurDefaults().getOptionUsing());
        comboOptions03_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionUsing;
        comboOptions03_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionUsing;

        comboOptions04 = new DialogComboItem();
        comboOptions04_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionXref;
        comboOptions04_Items = IPackagingVariables.HlasmXref.getLabels();
        comboOptions04_Select = IPackagingVariables.HlasmXref.getIndex(getOurDefaults().getOptionXref());
        comboOptions04_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionXref;
        comboOptions04_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionXref;

        // Text items take their starting string straight from the defaults, with no index lookup,
        // and are read back trimmed by the getters.
        textOptions00 = new DialogTextItem();
        textOptions00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionOther;
        textOptions00_Text = getOurDefaults().getOptionOther();
        textOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionOther;
        textOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionOther;

        // SYSIN, SYSLIN and SYSPRINT are each a single text field, and validateTextDataset00, 01
        // and 02 require each one to be non-blank.
        textDataset00 = new DialogTextItem();
        textDataset00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSysin;
        textDataset00_Text = getOurDefaults().getResourceSysin();
        textDataset00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSysin;
        textDataset00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSysin;

        textDataset01 = new DialogTextItem();
        textDataset01_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSyslin;
        textDataset01_Text = getOurDefaults().getResourceSyslin();
        textDataset01_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSyslin;
        textDataset01_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSyslin;

        textDataset02 = new DialogTextItem();
        textDataset02_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSysprint;
        textDataset02_Text = getOurDefaults().getResourceSysprint();
        textDataset02_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSysprint;
        textDataset02_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSysprint;

        tableDataset00 = new DialogTableItem();
        tableDataset00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSyslib;
        // The SYSLIB table has two column headers, name and folder, while the TASKLIB table below
        // sets only one.
        tableDataset00_Col00 = Messages.NewPackagingLanguageWizardPage01Asm_Table_Column_SyslibName;
        tableDataset00_Col01 = Messages.NewPackagingLanguageWizardPage01Asm_Table_Column_SyslibFolder;
        // The ArrayList copy constructor is used, so adding or removing rows in the table changes
        // this page's list and not the list held by the defaults.
        tableDatasets00 = new ArrayList<ILanguageDataset>(getOurDefaults().getResourceSyslib());

        tableDataset01 = new DialogTableItem();
        tableDataset01_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerTasklib;
        tableDataset01_Col00 = Messages.NewPackagingLanguageWizardPage01Asm_Table_Column_TasklibName;
        tableDatasets01 = new ArrayList<ILanguageDataset>(getOurDefaults().getResourceTasklib());

        // Help context identifier for this page; it is assigned before the superclass builds the
        // page.
        helpContextId = "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage01asm"; //$NON-NLS-1$

        // Called last, so every field set above is already in place when the inherited control
        // building runs.
        super.createControl(parent);
    }

    /**
     * Indicates the ADATA compiler option.
     * 
     * @return the ADATA compiler option.
     */
    public final IPackagingVariables.HlasmAdata getCompilerOptionAdata() {
        // If the combo or its widget does not exist yet, entry 0 of the enum is returned;
        // otherwise the shown text is trimmed, mapped back to an index by label, and that index
        // picks the enum value.
        return comboOptions00 == null || comboOptions00.item == null
            ? IPackagingVariables.HlasmAdata.get(0)
            : IPackagingVariables.HlasmAdata.get(IPackagingVariables.HlasmAdata.getLabelIndex(comboOptions00.item.getText().trim()));
    }

    /**
     * Indicates the OTHER compiler option.
     * 
     * @return the OTHER compiler option.
     */
    public final String getCompilerOptionOther() {
        // An empty string stands for both "not built yet" and "left blank", so callers cannot tell
        // these apart.
        return textOptions00 == null || textOptions00.item == null ? "" : textOptions00.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Indicates the RENT compiler option.
     * 
     * @return the RENT compiler option.
     */
    public final IPackagingVariables.HlasmRent getCompilerOptionRent() {
        // Same lookup as the ADATA getter: entry 0 before the widget exists, otherwise the trimmed
        // label's index.
        return comboOptions01 == null || comboOptions01.item == null
            ? IPackagingVariables.HlasmRent.get(0)
            : IPackagingVariables.HlasmRent.get(IPackagingVariables.HlasmRent.getLabelIndex(comboOptions01.item.getText().trim()));
    }

    /**
     * Indicates the TERM compiler option.
     * 
     * @return the TERM compiler option.
     */
    public final IPackagingVariables.HlasmTerm getCompilerOptionTerm() {
        // Same label-to-index lookup, with entry 0 as the fallback.
        return comboOptions02 == null || comboOptions02.item == null
            ? IPackagingVariables.HlasmTerm.get(0)
            : IPackagingVariables.HlasmTerm.get(IPackagingVariables.HlasmTerm.getLabelIndex(comboOptions02.item.getText().trim()));
    }

    /**
     * Indicates the USING compiler option.
     * 
     * @return the USING compiler option.
     */
    public final IPackagingVariables.HlasmUsing getCompilerOptionUsing() {
        // Same label-to-index lookup, with entry 0 as the fallback.
        return comboOptions03 == null || comboOptions03.item == null
            ? IPackagingVariables.HlasmUsing.get(0)
            : IPackagingVariables.HlasmUsing.get(IPackagingVariables.HlasmUsing.getLabelIndex(comboOptions03.item.getText().trim()));
    }

    /**
     * Indicates the XREF compiler option.
     * 
     * @return the XREF compiler option.
     */
    public final IPackagingVariables.HlasmXref getCompilerOptionXref() {
        // Same label-to-index lookup, with entry 0 as the fallback.
        return comboOptions04 == null || comboOptions04.item == null
            ? IPackagingVariables.HlasmXref.get(0)
            : IPackagingVariables.HlasmXref.get(IPackagingVariables.HlasmXref.getLabelIndex(comboOptions04.item.getText().trim()));
    }

    /**
     * Indicates the SYSIN dataset(s).
     * 
     * @return the SYSIN dataset(s).
     */
    public final String getCompilerSysin() {
        // This is the value that validateTextDataset00 checks for blankness.
        return textDataset00 == null || textDataset00.item == null ? "" : textDataset00.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Indicates the SYSLIB dataset(s).
     * 
     * @return the SYSLIB dataset(s).
     */
    public final List<ILanguageDataset> getCompilerSyslib() {
        // Returns the same list object the SYSLIB table shows, not a copy, so changes made through
        // it appear in the table after a refresh; it is null until createControl runs.
        return tableDatasets00;
    }

    /**
     * Indicates the SYSLIN dataset(s).
     * 
     * @return the SYSLIN dataset(s).
     */
    public final String getCompilerSyslin() {
        // This is the value that validateTextDataset01 checks for blankness.
        return textDataset01 == null || textDataset01.item == null ? "" : textDataset01.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Indicates the SYSPRINT dataset(s).
     * 
     * @return the SYSPRINT dataset(s).
     */
    public final String getCompilerSysprint() {
        // This is the value that validateTextDataset02 checks for blankness.
        return textDataset02 == null || textDataset02.item == null ? "" : textDataset02.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Indicates the TASKLIB dataset(s).
     * 
     * @return the TASKLIB dataset(s).
     */
    public final List<ILanguageDataset> getCompilerTasklib() {
        // Returns the live TASKLIB list, which is replaced by a fresh copy whenever reset runs.
        return tableDatasets01;
    }

    /**
     * Indicates the appropriate default packaging step.
     * 
     * @return the appropriate default packaging step.
     */
    @Override
    public final IPackagingStepAsm getOurDefaults() {
        // A plain cast of the superclass defaults field: a null field gives null, and a field of
        // any other type throws ClassCastException, so every default lookup on this page depends
        // on the defaults being an ASM packaging step.
        return (IPackagingStepAsm) defaults;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void reset() {
        // The created flag guards against reset running before the widgets exist, when each item's
        // widget reference would still be null.
        if (created) {
            // Selection is by index, so the defaults' value is mapped through getIndex exactly as
            // in createControl.
            comboOptions00.item.select(IPackagingVariables.HlasmAdata.getIndex(getOurDefaults().getOptionAdata()));
            comboOptions01.item.select(IPackagingVariables.HlasmRent.getIndex(getOurDefaults().getOptionRent()));
            comboOptions02.item.select(IPackagingVariables.HlasmTerm.getIndex(getOurDefaults().getOptionTerm()));
            comboOptions03.item.select(IPackagingVariables.HlasmUsing.getIndex(getOurDefaults().getOptionUsing()));
            comboOptions04.item.select(IPackagingVariables.HlasmXref.getIndex(getOurDefaults().getOptionXref()));

            textOptions00.item.setText(getOurDefaults().getOptionOther());

            textDataset00.item.setText(getOurDefaults().getResourceSysin());
            textDataset01.item.setText(getOurDefaults().getResourceSyslin());
            textDataset02.item.setText(getOurDefaults().getResourceSysprint());

            // Both lists are rebuilt as new copies of the defaults, which discards any rows the
            // user added or removed.
            tableDatasets00 = new ArrayList<ILanguageDataset>(getOurDefaults().getResourceSyslib());
            tableDatasets01 = new ArrayList<ILanguageDataset>(getOurDefaults().getResourceTasklib());

            // setInput is required because the list objects were just replaced; refreshing alone
            // would keep showing the old lists.
            tableDataset00.viewer.setInput(tableDatasets00);
            tableDataset00.viewer.refresh();
            tableDataset01.viewer.setInput(tableDatasets01);
            tableDataset01.viewer.refresh();
        }
    }

    /**
     * Adds a non-blank check for SYSIN ahead of the superclass validation, and stops at the first
     * failure.
     */
    @Override
    protected final boolean validateTextDataset00() {

        // The text should already be trimmed.

        if (textDataset00 == null) { return false; }

        // On a blank value the item gets a decoration, any error message is cleared, and the text
        // is shown as a normal page message instead; returning false means the superclass check is
        // skipped.
        if (!Verification.isNonBlank(getCompilerSysin())) {
            setItemMessage(textDataset00.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysin, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysin);
            return false;
        }

        // Reached only when SYSIN is non-blank.
        return super.validateTextDataset00();
    }

    /**
     * Same pattern as the SYSIN check, applied to SYSLIN.
     */
    @Override
    protected final boolean validateTextDataset01() {

        // The text should already be trimmed.

        if (textDataset01 == null) { return false; }

        if (!Verification.isNonBlank(getCompilerSyslin())) {
            setItemMessage(textDataset01.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslin, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslin);
            return false;
        }

        return super.validateTextDataset01();
    }

    /**
     * Same pattern as the SYSIN check, applied to SYSPRINT.
     */
    @Override
    protected final boolean validateTextDataset02() {

        // The text should already be trimmed.

        if (textDataset02 == null) { return false; }

        if (!Verification.isNonBlank(getCompilerSysprint())) {
            setItemMessage(textDataset02.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysprint, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysprint);
            return false;
        }

        return super.validateTextDataset02();
    }

    /**
     * Checks, in order, that the SYSLIB list exists, that it is non-empty, and that at least one
     * entry is a zFolder, and only then runs the superclass check.
     */
    @Override
    protected final boolean validateTableDataset00() {
        if (tableDatasets00 == null) { return false; }

        // Validation of the SYSLIB resources.

        if (!Verification.isNonEmpty(tableDatasets00)) {
            // An empty list is reported as a normal page message, with the error message cleared.
            setItemMessage(tableDataset00.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib);
            return false;
        }

        // Linear scan that stops at the first zFolder entry; for example, with three entries where
        // only the second is a zFolder, the loop ends after two iterations.
        boolean zFolderFound = false;
        for (ILanguageDataset dataset : tableDatasets00) {
            if (dataset.iszFolder()) {
                zFolderFound = true;
                break;
            }
        }

        if (!zFolderFound) {
            // At least one SYSLIB must be a zFolder.
            setItemMessage(tableDataset00.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
            // Unlike the empty-list case, this failure is shown as an error message, and the
            // normal message is cleared.
            setErrorMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
            setMessage(null);
            return false;
        }

        // Reached only when the list is non-empty and contains at least one zFolder entry.
        return super.validateTableDataset00();
    }
}
