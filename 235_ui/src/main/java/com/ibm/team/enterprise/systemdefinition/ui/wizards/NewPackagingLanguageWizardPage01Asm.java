/*
 * Builds and reads the assembler page of the new packaging language wizard, with five option
 * combos, a free-text option field, three dataset name fields and two dataset tables.
 * createControl fills the inherited work variables from the IImporterStepAsm defaults and only
 * then hands off to the base class to build the controls. The getters read the live widgets back,
 * falling back to the first enum value or an empty string while a control does not exist yet.
 * reset pushes the defaults back into the existing widgets. The validate overrides add
 * required-value checks ahead of the base class checks.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepAsm;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * New Packaging Language Asm Wizard Page 01
 */
public class NewPackagingLanguageWizardPage01Asm extends AbstractNewPackagingLanguageWizardPage {

    public NewPackagingLanguageWizardPage01Asm(final String pageName) {
        super(pageName);
    }

    /**
     * Returns the same id that createControl stores in helpContextId, so both paths point at the
     * assembler help topic.
     */
    @Override
    protected String getHelpContext() {
        return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_asm"; //$NON-NLS-1$
    }

    /**
     * The base page's own createControl is called only after every work variable below has been
     * assigned.
     */
    @Override
    public final void createControl(final Composite parent) {

        // Update Work Variables
        comboOptions00 = new DialogComboItem();
        comboOptions00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionAdata;
        comboOptions00_Items = IImporterVariables.HlasmAdata.getLabels();
        // The combo's initial selection is the index of the default option value within the enum's
        // label list, so the combo opens on the configured default.
        comboOptions00_Select = IImporterVariables.HlasmAdata.getIndex(getOurDefaults().getOptionAdata());
        comboOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionAdata;
        comboOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionAdata;

        comboOptions01 = new DialogComboItem();
        comboOptions01_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionRent;
        comboOptions01_Items = IImporterVariables.HlasmRent.getLabels();
        comboOptions01_Select = IImporterVariables.HlasmRent.getIndex(getOurDefaults().getOptionRent());
        comboOptions01_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionRent;
        comboOptions01_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionRent;

        comboOptions02 = new DialogComboItem();
        comboOptions02_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionTerm;
        comboOptions02_Items = IImporterVariables.HlasmTerm.getLabels();
        comboOptions02_Select = IImporterVariables.HlasmTerm.getIndex(getOurDefaults().getOptionTerm());
        comboOptions02_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionTerm;
        comboOptions02_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionTerm;

        comboOptions03 = new DialogComboItem();
        comboOptions03_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionUsing;
        comboOptions03_Items = IImporterVariables.HlasmUsing.getLabels();
        comboOptions03_Select = IImporterVariables.HlasmUsing.getIndex(getOurDefaults().getOptionUsing());
        comboOptions03_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionUsing;
        comboOptions03_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionUsing;
        
        comboOptions04 = new DialogComboItem();
        comboOptions04_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionXref;
        comboOptions04_Items = IImporterVariables.HlasmXref.getLabels();
        comboOptions04_Select = IImporterVariables.HlasmXref.getIndex(getOurDefaults().getOptionXref());
        comboOptions04_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionXref;
        comboOptions04_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionXref;
        
        textOptions00 = new DialogTextItem();
        textOptions00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerOptionOther;
        // Text fields start from the default step values; the getters later return the trimmed
        // widget text, not these fields.
        textOptions00_Text = getOurDefaults().getOptionOther();
        textOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerOptionOther;
        textOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerOptionOther;

        // Text Dataset 00
        textDataset00 = new DialogTextItem();
        textDataset00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSysin;
        textDataset00_Text = getOurDefaults().getDsNameSysin();
        textDataset00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSysin;
        textDataset00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSysin;

        // Text Dataset 01
        textDataset01 = new DialogTextItem();
        textDataset01_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSyslin;
        textDataset01_Text = getOurDefaults().getDsNameSyslin();
        textDataset01_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSyslin;
        textDataset01_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSyslin;

        // Text Dataset 02
        textDataset02 = new DialogTextItem();
        textDataset02_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSysprint;
        textDataset02_Text = getOurDefaults().getDsNameSysprint();
        textDataset02_HelpLbl = Messages.NewPackagingLanguageWizardPage01Asm_HelpLbl_CompilerSysprint;
        textDataset02_HelpTxt = Messages.NewPackagingLanguageWizardPage01Asm_HelpTxt_CompilerSysprint;

        // Table Dataset 00
        tableDataset00 = new DialogTableItem();
        tableDataset00_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerSyslib;
        tableDataset00_Col00 = Messages.NewPackagingLanguageWizardPage01Asm_Table_Column_SyslibName;
        tableDataset00_Col01 = Messages.NewPackagingLanguageWizardPage01Asm_Table_Column_SyslibFolder;
        tableDataset00_Col02 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_SyslibExisting;
        // Copies the default list into a new ArrayList, so adding or removing table rows leaves
        // the defaults' list unchanged; the dataset objects themselves are shared.
        tableDatasets00 = new ArrayList<>(getOurDefaults().getResourceSyslib());

        // Table Dataset 01
        tableDataset01 = new DialogTableItem();
        tableDataset01_Label = Messages.NewPackagingLanguageWizardPage01Asm_Label_CompilerTasklib;
        tableDataset01_Col00 = Messages.NewPackagingLanguageWizardPage01Asm_Table_Column_TasklibName;
        tableDatasets01 = new ArrayList<>(getOurDefaults().getResourceTasklib());

        // Same id as getHelpContext returns.
        helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_asm"; //$NON-NLS-1$

        // Create Controls (Top-Down)
        super.createControl(parent);
    }

    /**
     * Trims the selected combo text, looks up its label index and returns that enum entry; before
     * the combo widget exists it returns entry 0. The combo getters for Rent, Term, Using and Xref
     * below work the same way.
     */
    public final IImporterVariables.HlasmAdata getCompilerOptionAdata() {
        return comboOptions00 != null && comboOptions00.item != null ? IImporterVariables.HlasmAdata
                .get(IImporterVariables.HlasmAdata.getLabelIndex(comboOptions00.item.getText().trim()))
                : IImporterVariables.HlasmAdata.get(0);
    }

    /**
     * Returns the trimmed field text, or an empty string when the widget is not created, so
     * callers never get null. The Sysin, Syslin and Sysprint getters follow the same rule.
     */
    public final String getCompilerOptionOther() {
        return textOptions00 != null && textOptions00.item != null ? textOptions00.item.getText().trim() : ""; //$NON-NLS-1$
    }

    public final IImporterVariables.HlasmRent getCompilerOptionRent() {
        return comboOptions01 != null && comboOptions01.item != null ? IImporterVariables.HlasmRent
                .get(IImporterVariables.HlasmRent.getLabelIndex(comboOptions01.item.getText().trim()))
                : IImporterVariables.HlasmRent.get(0);
    }

    public final IImporterVariables.HlasmTerm getCompilerOptionTerm() {
        return comboOptions02 != null && comboOptions02.item != null ? IImporterVariables.HlasmTerm
                .get(IImporterVariables.HlasmTerm.getLabelIndex(comboOptions02.item.getText().trim()))
                : IImporterVariables.HlasmTerm.get(0);
    }

    public final IImporterVariables.HlasmUsing getCompilerOptionUsing() {
        return comboOptions03 != null && comboOptions03.item != null ? IImporterVariables.HlasmUsing
                .get(IImporterVariables.HlasmUsing.getLabelIndex(comboOptions03.item.getText().trim()))
                : IImporterVariables.HlasmUsing.get(0);
    }
    
    public final IImporterVariables.HlasmXref getCompilerOptionXref() {
        return comboOptions04 != null && comboOptions04.item != null ? IImporterVariables.HlasmXref
                .get(IImporterVariables.HlasmXref.getLabelIndex(comboOptions04.item.getText().trim()))
                : IImporterVariables.HlasmXref.get(0);
    }

    public final String getCompilerSysin() {
        return textDataset00 != null && textDataset00.item != null ? textDataset00.item.getText().trim() : ""; //$NON-NLS-1$
    }

    /**
     * Hands out the live list the Syslib table edits, not a copy, so caller changes show up in the
     * page and reset replaces it with a new list.
     */
    public final List<IImporterDataset> getCompilerSyslib() {
        return tableDatasets00;
    }

    public final String getCompilerSyslin() {
        return textDataset01 != null && textDataset01.item != null ? textDataset01.item.getText().trim() : ""; //$NON-NLS-1$
    }

    public final String getCompilerSysprint() {
        return textDataset02 != null && textDataset02.item != null ? textDataset02.item.getText().trim() : ""; //$NON-NLS-1$
    }

    public final List<IImporterDataset> getCompilerTasklib() {
        return tableDatasets01;
    }
    
    /**
     * Casts the inherited defaults; a defaults object of any other step type fails here with
     * ClassCastException.
     */
    @Override
    public final IImporterStepAsm getOurDefaults() {
        return ((IImporterStepAsm) defaults);
    }

    /**
     * Does nothing until the controls have been created, since every widget reference below would
     * still be unset.
     */
    @Override
    public final void reset() {
        if (created) {

            // Reset Work Variables
            comboOptions00.item.select(IImporterVariables.HlasmAdata.getIndex(getOurDefaults().getOptionAdata()));
            comboOptions01.item.select(IImporterVariables.HlasmRent.getIndex(getOurDefaults().getOptionRent()));
            comboOptions02.item.select(IImporterVariables.HlasmTerm.getIndex(getOurDefaults().getOptionTerm()));
            comboOptions03.item.select(IImporterVariables.HlasmUsing.getIndex(getOurDefaults().getOptionUsing()));
            comboOptions04.item.select(IImporterVariables.HlasmXref.getIndex(getOurDefaults().getOptionXref()));
            textOptions00.item.setText(getOurDefaults().getOptionOther());
            textDataset00.item.setText(getOurDefaults().getDsNameSysin());
            textDataset01.item.setText(getOurDefaults().getDsNameSyslin());
            textDataset02.item.setText(getOurDefaults().getDsNameSysprint());
            // New copies again, so repeated edits and resets never touch the defaults' own lists.
            tableDatasets00 = new ArrayList<>(getOurDefaults().getResourceSyslib());
            tableDatasets01 = new ArrayList<>(getOurDefaults().getResourceTasklib());

            // Reset Controls
            tableDataset00.viewer.setInput(tableDatasets00);
            tableDataset00.viewer.refresh();
            tableDataset01.viewer.setInput(tableDatasets01);
            tableDataset01.viewer.refresh();
        }
    }

    /**
     * Runs the local required-value check first and lets the base class validate only when the
     * Sysin name is non-blank.
     */
    @Override
    protected final boolean validateTextDataset00() {
        if (textDataset00 == null) {
            return false;
        }
        // A value of only spaces counts as blank because getCompilerSysin trims, and an uncreated
        // widget yields the empty string.
        if (!Verification.isNonBlank(getCompilerSysin())) {
            setItemMessage(textDataset00.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysin, true);
            // The missing value is reported through setMessage with the error message cleared,
            // unlike the zFolder check below, which uses setErrorMessage.
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysin);
            return false;
        }
        // Syslin and Sysprint below use the same three-step pattern on their own fields and
        // messages.
        return super.validateTextDataset00();
    }

    @Override
    protected final boolean validateTextDataset01() {
        if (textDataset01 == null) {
            return false;
        }
        if (!Verification.isNonBlank(getCompilerSyslin())) {
            setItemMessage(textDataset01.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslin, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslin);
            return false;
        }
        return super.validateTextDataset01();
    }

    @Override
    protected final boolean validateTextDataset02() {
        if (textDataset02 == null) {
            return false;
        }
        if (!Verification.isNonBlank(getCompilerSysprint())) {
            setItemMessage(textDataset02.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysprint,
                    true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysprint);
            return false;
        }
        return super.validateTextDataset02();
    }

    /**
     * Needs at least one Syslib row, and at least one of those rows marked as a zFolder, before
     * the base class check runs.
     */
    @Override
    protected final boolean validateTableDataset00() {
        if (tableDatasets00 == null) {
            return false;
        }
        // An empty list is reported like the blank text fields, as a plain message.
        if (!Verification.isNonEmpty(tableDatasets00)) {
            setItemMessage(tableDataset00.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib,
                    true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib);
            return false;
        }
        
        // Stops at the first zFolder entry; for a list of three datasets where only the second is
        // a zFolder the loop ends after two passes.
        boolean zFolderFound = false;
        for (IImporterDataset dataset: tableDatasets00) {
            if (dataset.iszFolder()) {
                zFolderFound = true;
                break;
            }
        }
        // No zFolder entry at all, for example two plain datasets, makes this an error: the
        // decoration is set without the extra flag, the error message is set and the plain message
        // cleared.
        if (!zFolderFound) {
            setItemMessage(tableDataset00.deco, Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
            setErrorMessage(Messages.NewPackagingLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
            setMessage(null);
            return false;
        }
        // Only reached when the list is non-empty and holds a zFolder entry.
        return super.validateTableDataset00();
    }
}
