/*
 * Builds and backs a page for one language step with four inputs: an other-options text, two
 * required dataset names and a task library table. createControl puts labels, initial text and
 * help strings into inherited fields, and only then lets the superclass build the widgets. The
 * getters read trimmed text from those widgets and return an empty string until the widgets exist.
 * backupDefaults snapshots the step defaults once, copying the table entries. reset writes that
 * snapshot back into the defaults and, if the page is built, loads them into the controls between
 * startReset and endReset. updateDatasets writes the current text back into the defaults.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepSld;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

public class NewBuilderLanguageWizardPage01Sld extends AbstractNewBuilderLanguageWizardPage {

    public NewBuilderLanguageWizardPage01Sld(final String pageName) {
        super(pageName);
    }

    @Override
    protected String getHelpContext() {
        return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_sld"; //$NON-NLS-1$
    }

    @Override
    public final void createControl(final Composite parent) {

        // Program Options
        textOptions00 = new DialogTextItem();
        textOptions00_Label = Messages.NewBuilderLanguageWizardPage01Sld_Label_SldlogicOptionOther;
        textOptions00_Text = getOurDefaults().getOptionOther();
        textOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Sld_HelpLbl_SldlogicOptionOther;
        textOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Sld_HelpTxt_SldlogicOptionOther;

        // Required DD:
        textDataset00 = new DialogTextItem();
        textDataset00_Label = Messages.NewBuilderLanguageWizardPage01Sld_Label_SldlogicSldlogic;
        textDataset00_Text = getOurDefaults().getResourceSldlogic();
        textDataset00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Sld_HelpLbl_SldlogicSldlogic;
        textDataset00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Sld_HelpTxt_SldlogicSldlogic;

        textDataset01 = new DialogTextItem();
        textDataset01_Label = Messages.NewBuilderLanguageWizardPage01Sld_Label_SldlogicSysadata;
        textDataset01_Text = getOurDefaults().getResourceSysadata();
        textDataset01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Sld_HelpLbl_SldlogicSysadata;
        textDataset01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Sld_HelpTxt_SldlogicSysadata;

        // Resource List:
        tableDataset01 = new DialogTableItem();
        tableDataset01_Label = Messages.NewBuilderLanguageWizardPage01Sld_Label_SldlogicTasklib;
        tableDataset01_Col00 = Messages.NewBuilderLanguageWizardPage01Sld_Table_Column_TasklibName;
        // The table's list is held in tableDatasets01, which getSldlogicTasklib returns and reset
        // replaces.
        tableDatasets01 = getOurDefaults().getResourceTasklib();

        // Matches the id returned by getHelpContext.
        helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_sld"; //$NON-NLS-1$

        // Create the page
        super.createControl(parent);
    }

    //
    // Convenience getters
    //

    /**
     * Get method for: SldlogicOptionOther.
     * 
     * @return The value from the control: textOptions00
     */
    public final String getSldlogicOptionOther() {
        // Before the control exists this yields an empty string; otherwise the text loses leading
        // and trailing whitespace, so "  ABC " becomes "ABC".
        if ((textOptions00 == null) || (textOptions00.item == null)) {
            return ""; //$NON-NLS-1$
        }
        return textOptions00.item.getText().trim();

    }

    /**
     * Get method for: SldlogicSldlogic.
     * 
     * @return The value from the control: textDataset00
     */
    public final String getSldlogicSldlogic() {
        if ((textDataset00 == null) || (textDataset00.item == null)) {
            return ""; //$NON-NLS-1$
        }
        return textDataset00.item.getText().trim();

    }

    /**
     * Get method for: SldlogicSysadata.
     * 
     * @return The value from the control: textDataset01
     */
    public final String getSldlogicSysadata() {
        if ((textDataset01 == null) || (textDataset01.item == null)) {
            return ""; //$NON-NLS-1$
        }
        return textDataset01.item.getText().trim();

    }

    /**
     * Get method for: List&lt;IImporterDataset&gt; SldlogicTasklib.
     * 
     * @return The table values.
     */
    public final List<IImporterDataset> getSldlogicTasklib() {
        // Returns the field itself, so a caller sees whichever list reset last bound to the table.
        return tableDatasets01;
    }

    //
    // Defaults
    //

    @Override
    public final IImporterStepSld getOurDefaults() {
        // Casts the inherited defaults, so defaults of any other step type cause a
        // ClassCastException here.
        return (IImporterStepSld)defaults;
    }

    @Override
    public final void reset() {
        // The defaults are restored only after backupDefaults has made a snapshot; without one the
        // current defaults are reloaded as they are.
        if (datasetResetMap != null) {
            resetDatasets();
        }
        startReset();
        // When created is false no widget is touched and only the defaults are restored.
        if (created) {
            textOptions00.item.setText(getOurDefaults().getOptionOther());
            textDataset00.item.setText(getOurDefaults().getResourceSldlogic());
            textDataset01.item.setText(getOurDefaults().getResourceSysadata());
            // The field and the viewer input are set to the same list, so the table and
            // getSldlogicTasklib stay in step.
            tableDatasets01 = getOurDefaults().getResourceTasklib();
            tableDataset01.viewer.setInput(tableDatasets01);
            tableDataset01.viewer.refresh();
        }
        endReset();
    }

    private void resetDatasets() {
        // Keys are the same dialog item objects that backupDefaults stored under.
        final Map<IDialogItem,List<IImporterDataset>> tableDatasets = datasetResetMap.getTables();
        final Map<IDialogItem,String> datasets = datasetResetMap.getDatasets();
        // The backed-up entries are copied again, so editing the restored list leaves the snapshot
        // unchanged and a later reset can restore it once more.
        getOurDefaults().setResourceTasklib(tableDatasets.get(tableDataset01).stream().map(d -> d.copy(d)).collect(Collectors.toList()));
        getOurDefaults().setOptionOther(datasets.get(textOptions00));
        getOurDefaults().setResourceSldlogic(datasets.get(textDataset00));
        getOurDefaults().setResourceSysadata(datasets.get(textDataset01));
    }

    //
    // Diversions
    //

    /**
     * <h3>Diversions</h3>
     * <p>Determines page completion status</p>
     */
    @Override
    protected final boolean validateTextDataset00() {
        // With no control the page simply counts as incomplete.
        if (textDataset00 == null) {
            return false;
        }
        // A blank name marks the field decoration, clears any error message, shows the text as a
        // normal page message, and skips the superclass checks.
        if (!Verification.isNonBlank(getSldlogicSldlogic())) {
            setItemMessage(textDataset00.deco, Messages.NewBuilderLanguageWizardPage01Sld_Error_NonEmpty_SldlogicSldlogic, true);
            setErrorMessage(null);
            setMessage(Messages.NewBuilderLanguageWizardPage01Sld_Error_NonEmpty_SldlogicSldlogic);
            return false;
        }
        return super.validateTextDataset00();
    }

    /**
     * <h3>Diversions</h3>
     * <p>Determines page completion status</p>
     */
    @Override
    protected final boolean validateTextDataset01() {
        if (textDataset01 == null) {
            return false;
        }
        // Same blank-name handling as validateTextDataset00, for the second dataset.
        if (!Verification.isNonBlank(getSldlogicSysadata())) {
            setItemMessage(textDataset01.deco, Messages.NewBuilderLanguageWizardPage01Sld_Error_NonEmpty_SldlogicSysadata, true);
            setErrorMessage(null);
            setMessage(Messages.NewBuilderLanguageWizardPage01Sld_Error_NonEmpty_SldlogicSysadata);
            return false;
        }
        return super.validateTextDataset01();
    }

    /**
     * Update datasets to the defaults object.
     */
    @Override
    protected void updateDatasets() {
        // Only the three text values are written; the task library list is not touched here.
        getOurDefaults().setOptionOther(getSldlogicOptionOther());
        getOurDefaults().setResourceSldlogic(getSldlogicSldlogic());
        getOurDefaults().setResourceSysadata(getSldlogicSysadata());
    }

    @Override
    protected void backupDefaults() {
        // The snapshot is taken only on the first call, so every reset goes back to that first
        // state.
        if (datasetResetMap == null) {
            datasetResetMap = new DatasetResetMap();
            // Each entry is copied so that edits to the live list do not alter the backup.
            datasetResetMap.put(tableDataset01, getOurDefaults().getResourceTasklib().stream().map(d -> d.copy(d)).collect(Collectors.toList()));
            datasetResetMap.put(textDataset00, getOurDefaults().getResourceSldlogic());
            datasetResetMap.put(textDataset01, getOurDefaults().getResourceSysadata());
            datasetResetMap.put(textOptions00, getOurDefaults().getOptionOther());
        }
    }
}
