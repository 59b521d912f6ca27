/*
 * Builds a wizard page for language settings whose widget rows are chosen by subclasses: a row is
 * created for each combo option, text option, dataset name field, dataset edit field or dataset
 * table whose field the subclass made non-null before createControl runs. One ModifyListener is
 * shared by all of these widgets. It re-validates the page, then calls the subclass hook
 * updateDatasets, then calls collectAllDDs, which hands every dataset name and dataset list to the
 * DatasetCache set through setCache, keyed by the page's own defaults. The two dataset tables are
 * backed by lists owned by the subclass, and the add, edit, remove and move actions keep each list
 * and its viewer in step. Page completeness is recomputed through a fixed chain of per-item
 * validators that subclasses may override, while startReset and endReset bracket programmatic
 * resets so that these do not feed back into the dataset hooks.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.DialogItemTable;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemEdit;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterBuildOptions;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStep;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizardPage;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDatasetDialog;
import com.ibm.team.enterprise.systemdefinition.ui.elements.LanguageDatasetLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.DatasetTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Abstract base class for a Language Wizard Page.
 * 
 */
@SuppressWarnings("restriction")
public abstract class AbstractLanguageWizardPage extends WizardPage implements ILanguageWizardPage {

    /**
     * Label and value widths passed to every combo and text row created here; both groups use
     * these options constants, and the dataset constants below hold the same 150 and 350 values.
     */
    protected static final int OPTIONS_GROUP_LABEL_WIDTH = 150;
    protected static final int OPTIONS_GROUP_VALUE_WIDTH = 350;
    protected static final int DATASET_GROUP_LABEL_WIDTH = 150;
    protected static final int DATASET_GROUP_VALUE_WIDTH = 350;
    /**
     * Number of rows a dataset table is sized for: the table height hint is this count times the
     * table's item height.
     */
    protected static final int DATASET_TABLE_ITEM_MINIMUM = 6;
    /**
     * Row count for the shared options tree viewer; nothing in this class reads it, so it is meant
     * for subclasses that build that viewer.
     */
    protected static final int OPTIONS_GROUP_VIEWER_ROWS = 4;

    // Page controls
    Composite optionsGroup;
    /**
     * Both group composites stay null until createControl runs, which is why validate checks them
     * before redrawing.
     */
    Composite datasetGroup;

    /**
     * Subtitle for the build options section; it is not read here, because
     * createControlBuildOptions is left to subclasses.
     */
    protected String Subtitle_BldOpts;

    // Section subtitles
    protected String Subtitle_Dataset;
    protected String Subtitle_Options;

    // 'Options' DialogComboItems array
    protected Map<String, DialogComboItem> comboOptions;
    /**
     * The fixed combo fields are a second route alongside the comboOptions map: each non-null
     * field gets its own row, placed after all rows built from the map.
     */
    protected DialogComboItem comboOptions00, comboOptions01, comboOptions02, comboOptions03, comboOptions04,
            comboOptions05, comboOptions06, comboOptions07;
    /**
     * Label, items, initial selection and help maps are read with the same key as comboOptions, so
     * each key in comboOptions needs a matching entry in every one of these maps.
     */
    protected Map<String, String> comboOptions_Labels;
    protected String comboOptions00_Label, comboOptions01_Label, comboOptions02_Label, comboOptions03_Label,
            comboOptions04_Label, comboOptions05_Label, comboOptions06_Label, comboOptions07_Label;
    protected Map<String, String[]> comboOptions_Items;
    protected String[] comboOptions00_Items, comboOptions01_Items, comboOptions02_Items, comboOptions03_Items,
            comboOptions04_Items, comboOptions05_Items, comboOptions06_Items, comboOptions07_Items;
    /**
     * Initial selection index for each combo, given to DialogItemCombo together with that combo's
     * items.
     */
    protected Map<String, Integer> comboOptions_Select;
    protected int comboOptions00_Select, comboOptions01_Select, comboOptions02_Select, comboOptions03_Select,
            comboOptions04_Select, comboOptions05_Select, comboOptions06_Select, comboOptions07_Select;
    protected Map<String, String> comboOptions_HelpLbl;
    protected String comboOptions00_HelpLbl, comboOptions01_HelpLbl, comboOptions02_HelpLbl, comboOptions03_HelpLbl,
            comboOptions04_HelpLbl, comboOptions05_HelpLbl, comboOptions06_HelpLbl, comboOptions07_HelpLbl;
    protected Map<String, String> comboOptions_HelpTxt;
    protected String comboOptions00_HelpTxt, comboOptions01_HelpTxt, comboOptions02_HelpTxt, comboOptions03_HelpTxt,
            comboOptions04_HelpTxt, comboOptions05_HelpTxt, comboOptions06_HelpTxt, comboOptions07_HelpTxt;

    // 'Options' DialogTextItems array
    protected DialogTextItem textOptions00, textOptions01, textOptions02, textOptions03;
    /**
     * Label, initial text and help text for each of up to four text option rows; a row is built
     * only if its DialogTextItem is non-null.
     */
    protected String textOptions00_Label, textOptions01_Label, textOptions02_Label, textOptions03_Label;
    protected String textOptions00_Text, textOptions01_Text, textOptions02_Text, textOptions03_Text;
    protected String textOptions00_HelpLbl, textOptions01_HelpLbl, textOptions02_HelpLbl, textOptions03_HelpLbl;
    protected String textOptions00_HelpTxt, textOptions01_HelpTxt, textOptions02_HelpTxt, textOptions03_HelpTxt;

    // 'Dataset' DialogTextItems array
    protected DialogTextItem textDataset00, textDataset01, textDataset02, textDataset03;
    protected String textDataset00_Label, textDataset01_Label, textDataset02_Label, textDataset03_Label;
    protected String textDataset00_Text, textDataset01_Text, textDataset02_Text, textDataset03_Text;
    protected String textDataset00_HelpLbl, textDataset01_HelpLbl, textDataset02_HelpLbl, textDataset03_HelpLbl;
    protected String textDataset00_HelpTxt, textDataset01_HelpTxt, textDataset02_HelpTxt, textDataset03_HelpTxt;

    // 'Dataset' DialogTextItemEdits array
    protected DialogTextItemEdit textDatasetEdit00, textDatasetEdit01, textDatasetEdit02, textDatasetEdit03,
            textDatasetEdit04, textDatasetEdit05, textDatasetEdit06, textDatasetEdit07;
    protected String textDatasetEdit00_Label, textDatasetEdit01_Label, textDatasetEdit02_Label, textDatasetEdit03_Label,
            textDatasetEdit04_Label, textDatasetEdit05_Label, textDatasetEdit06_Label, textDatasetEdit07_Label;
    protected String textDatasetEdit00_Text, textDatasetEdit01_Text, textDatasetEdit02_Text, textDatasetEdit03_Text,
            textDatasetEdit04_Text, textDatasetEdit05_Text, textDatasetEdit06_Text, textDatasetEdit07_Text;
    protected String textDatasetEdit00_HelpLbl, textDatasetEdit01_HelpLbl, textDatasetEdit02_HelpLbl,
            textDatasetEdit03_HelpLbl, textDatasetEdit04_HelpLbl, textDatasetEdit05_HelpLbl, textDatasetEdit06_HelpLbl,
            textDatasetEdit07_HelpLbl;
    protected String textDatasetEdit00_HelpTxt, textDatasetEdit01_HelpTxt, textDatasetEdit02_HelpTxt,
            textDatasetEdit03_HelpTxt, textDatasetEdit04_HelpTxt, textDatasetEdit05_HelpTxt, textDatasetEdit06_HelpTxt,
            textDatasetEdit07_HelpTxt;

    // 'Dataset' DialogTableItems array
    protected DialogTableItem tableDataset00, tableDataset01;
    protected String tableDataset00_Label, tableDataset01_Label;
    protected String tableDataset00_Col00, tableDataset01_Col00;
    protected String tableDataset00_Col01, tableDataset01_Col01;
    protected String tableDataset00_Col02;
    /**
     * Lists backing the two dataset tables; the table actions change them in place, and
     * collectAllDDs passes them to the cache, so they must be non-null whenever the matching table
     * is requested.
     */
    protected List<IImporterDataset> tableDatasets00, tableDatasets01;

    // Shared 'Options' Tree
    protected Tree optionsTree;
    protected TreeViewer optionsTreeViewer;

    // Flag that this page has been created
    protected boolean created = false;

    /**
     * True between startReset and endReset; while it is set, the modify listener still validates
     * but skips updateDatasets and collectAllDDs.
     */
    private boolean resetting = false;

    // Flag that this page was initialized using builtin defaults
    private boolean usedBuiltinDefaults = false;

    /**
     * Help context set on the page composite in createControl; performHelp uses getHelpContext()
     * instead, so the two can differ.
     */
    protected String helpContextId;
    protected FormToolkit toolkit;
    /**
     * Builder-type defaults set from outside through setDefaults; distinct from getOurDefaults,
     * which is the key used in the dataset cache.
     */
    protected IImporterStep defaults;
    /**
     * Must be set through setCache before createControl, because collectAllDDs, which
     * createControl calls, uses it without a null check.
     */
    protected DatasetCache datasetCache;
    /**
     * Filled by subclasses with values to restore on reset; this class only declares it and never
     * reads it.
     */
    protected DatasetResetMap datasetResetMap; // Reset map where applicable

    /**
     * Constructs an AbstractLanguageWizardPage
     */
    public AbstractLanguageWizardPage(String pageName) {
        super(pageName);
        // The page starts as not complete; completeness is recomputed on each query through
        // isPageComplete.
        setPageComplete(false);
    }

    /**
     * Shared listener added to every widget the page creates, so any edit re-runs validation and,
     * outside a reset, refreshes the datasets and the cache.
     */
    ModifyListener ml = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            // Validation runs even during a reset, so the wizard buttons keep matching the field
            // values while a reset sets them one by one.
            setPageComplete(validate());
            // Each text set by a reset fires this listener; without the flag, updateDatasets and
            // collectAllDDs would run against a half-reset page.
            if (!resetting) {
                updateDatasets();
                collectAllDDs();
            }
        }
    };

    // Nodes shown in the shared 'Options' Tree
    protected final List<IImporterBuildOptionsTreeNode> optionsTreeNodes = new ArrayList<IImporterBuildOptionsTreeNode>();

    // Backup of the build options, used to restore the defaults
    protected IImporterBuildOptions buildOptionsBackup;

    /**
     * @return the help context id to which the page help description should be set.
     */
    protected abstract String getHelpContext();

    /**
     * Subclasses add their own build options controls to the page composite; this is called after
     * the dataset group and before the page end group.
     */
    protected abstract void createControlBuildOptions(Composite parent);
    
    /**
     * Callers wrap a reset between startReset and endReset; if endReset is skipped, later user
     * edits never reach updateDatasets or the cache.
     */
    protected void startReset() {
        resetting = true;
    }

    protected void endReset() {
        resetting = false;
    }

    /**
     * @return <code>true</code> if the default options specified for the page are derived from builtin defaults,
     *         <code>false</code> otherwise.
     */
    public boolean usedBuiltinDefaults() {
        return usedBuiltinDefaults;
    }

    /**
     * Sets the usedBuiltinDefaults flag for the page.
     * 
     * @param usedBuildinDefaults
     */
    public void setUsedBuiltinDefaults(boolean usedBuildinDefaults) {
        this.usedBuiltinDefaults = usedBuildinDefaults;
    }

    // Force a Dataset update if possible
    protected abstract void updateDatasets();

    protected abstract void backupDefaults();

    /**
     * Bring up the help for this page.
     */
    public void performHelp() {
        // Opens help for the id returned by getHelpContext, not for helpContextId, which is the
        // one attached to the composite.
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpContext());
    }

    /**
     * Creates the page controls.
     * 
     * @parent the parent composite
     */
    public void createControl(Composite parent) {

        // The toolkit is created first because both group builders use it for subtitles, spacers
        // and the restore-defaults hyperlink.
        toolkit = new FormToolkit(Display.getDefault());
        toolkit.setBackground(null);
        // Dialog units must be set up from the parent before controls are laid out, as JFace
        // requires for convertXxx calls.
        initializeDialogUnits(parent);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Attaches helpContextId to the composite; a null id here means no context help is
        // attached.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpContextId);

        // Create the page Options group
        createControlOptionsGroup(composite);

        // Create the page Datasets group
        createControlDatasetGroup(composite);

        // Build options controls go between the dataset group and the page end group, which fixes
        // their position in the vertical layout.
        createControlBuildOptions(composite);

        // Create the page end group
        createControlPageEndGroup(composite);
        
        // Set the initial page state
        setPageComplete(false);
        setErrorMessage(null);
        setMessage(null);
        // setControl must come before collectAllDDs and the backups, which may rely on the page
        // already holding its control.
        setControl(composite);
        // From this point subclasses can tell that the widget fields were created, because before
        // createControl their item members are not built.
        created = true;

        // Seeds the dataset cache with the initial field and table values, since no modify event
        // has fired yet.
        collectAllDDs();
        
        // Both backups are taken after every widget exists and before any user edit, so they hold
        // the initial state that a later reset returns to.
        backupDefaults();
        backupBuildOptions();
    }
    
    /**
     * Backup the whole set of configurable build options for the current language. The original build options will be
     * backed up during initialization and used to restore defaults if it is desired.
     * 
     **/
    protected abstract void backupBuildOptions();

    /**
     * Creates the page Options group.
     * 
     * @parent the parent composite
     */
    private final void createControlOptionsGroup(Composite parent) {
        // Create a layout for this Group
        GridLayout gridLayout = new GridLayout();
        // Three columns per row: label, value and a placeholder cell added after each item.
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 1;

        // Create a GridData for this Group
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

        // Create the Options Group
        optionsGroup = new Composite(parent, SWT.NONE);
        optionsGroup.setLayout(gridLayout);
        optionsGroup.setLayoutData(gridData);

        // Create the Subtitle and a spacer
        GridTools.createSubtitle(toolkit, optionsGroup, Subtitle_Options, 3);
        // Spacer spanning all three columns below the subtitle.
        GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);

        // Create a DialogComboItem for each entry of the map if the map is non-null
        if (comboOptions != null) {
            // Rows from the comboOptions map come first, in the map's own iteration order, which a
            // HashMap does not keep stable across keys.
            for (Map.Entry<String, DialogComboItem> entries : comboOptions.entrySet()) {
                String entry = entries.getKey();
                DialogComboItem value = entries.getValue();
                // Items and selection are wrapped in a DialogItemCombo, with the other three
                // values taken from the parallel maps by the same key.
                value.create(
                        optionsGroup,
                        comboOptions_Labels.get(entry),
                        new DialogItemCombo(comboOptions_Items.get(entry),
                                comboOptions_Select.get(entry)),
                        comboOptions_HelpLbl.get(entry),
                        comboOptions_HelpTxt.get(entry),
                        OPTIONS_GROUP_LABEL_WIDTH,
                        OPTIONS_GROUP_VALUE_WIDTH);
                // The item exists only after create, so the listener can be added only at this
                // point.
                value.item.addModifyListener(ml);
                // Fills the third grid column so the next row starts on a new line.
                GridTools.createPlaceholder(optionsGroup);
            }
        }
        
        // Fixed combo rows follow in index order 00 to 07; each row is independent, so a null slot
        // is skipped without affecting the ones after it.
        if (comboOptions00 != null) {
            comboOptions00.create(optionsGroup,
                    comboOptions00_Label,
                    new DialogItemCombo(comboOptions00_Items,
                            comboOptions00_Select),
                    comboOptions00_HelpLbl,
                    comboOptions00_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions00.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        if (comboOptions01 != null) {
            comboOptions01.create(optionsGroup,
                    comboOptions01_Label,
                    new DialogItemCombo(comboOptions01_Items,
                            comboOptions01_Select),
                    comboOptions01_HelpLbl,
                    comboOptions01_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions01.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        if (comboOptions02 != null) {
            comboOptions02.create(optionsGroup,
                    comboOptions02_Label,
                    new DialogItemCombo(comboOptions02_Items,
                            comboOptions02_Select),
                    comboOptions02_HelpLbl,
                    comboOptions02_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions02.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        if (comboOptions03 != null) {
            comboOptions03.create(optionsGroup,
                    comboOptions03_Label,
                    new DialogItemCombo(comboOptions03_Items,
                            comboOptions03_Select),
                    comboOptions03_HelpLbl,
                    comboOptions03_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions03.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        if (comboOptions04 != null) {
            comboOptions04.create(optionsGroup,
                    comboOptions04_Label,
                    new DialogItemCombo(comboOptions04_Items,
                            comboOptions04_Select),
                    comboOptions04_HelpLbl,
                    comboOptions04_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions04.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
     
        if (comboOptions05 != null) {
            comboOptions05.create(optionsGroup,
                    comboOptions05_Label,
                    new DialogItemCombo(comboOptions05_Items,
                            comboOptions05_Select),
                    comboOptions05_HelpLbl,
                    comboOptions05_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions05.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        if (comboOptions06 != null) {
            comboOptions06.create(optionsGroup,
                    comboOptions06_Label,
                    new DialogItemCombo(comboOptions06_Items,
                            comboOptions06_Select),
                    comboOptions06_HelpLbl,
                    comboOptions06_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions06.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        if (comboOptions07 != null) {
            comboOptions07.create(optionsGroup,
                    comboOptions07_Label,
                    new DialogItemCombo(comboOptions07_Items,
                            comboOptions07_Select),
                    comboOptions07_HelpLbl,
                    comboOptions07_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            comboOptions07.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        // The separator spacer depends only on comboOptions00, so a page that uses only the map or
        // only later slots gets no spacer before the text rows.
        if (comboOptions00 != null)
            GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);

        // Create up to a maximum of 4 DialogTextItems if the corresponding entry is non-null
        if (textOptions00 != null) {
            // Text option rows get the same label and value widths and the shared listener as the
            // combos, followed by a placeholder for the third column.
            textOptions00.create(optionsGroup,
                    textOptions00_Label,
                    textOptions00_Text,
                    textOptions00_HelpLbl,
                    textOptions00_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textOptions00.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
       
        if (textOptions01 != null) {
            textOptions01.create(optionsGroup,
                    textOptions01_Label,
                    textOptions01_Text,
                    textOptions01_HelpLbl,
                    textOptions01_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textOptions01.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
       
        if (textOptions02 != null) {
            textOptions02.create(optionsGroup,
                    textOptions02_Label,
                    textOptions02_Text,
                    textOptions02_HelpLbl,
                    textOptions02_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textOptions02.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
        
        if (textOptions03 != null) {
            textOptions03.create(optionsGroup,
                    textOptions03_Label,
                    textOptions03_Text,
                    textOptions03_HelpLbl,
                    textOptions03_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textOptions03.item.addModifyListener(ml);
            GridTools.createPlaceholder(optionsGroup);
        }
    }

    /**
     * Creates the page Datasets group.
     * 
     * @parent the parent composite
     */
    private final void createControlDatasetGroup(Composite parent) {
        // Create a separator line before the Dataset Group
        GridTools.createSeparator(parent);

        // Create a layout for this Group
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 2;

        // Create a GridData for this Group
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

        // Create the Dataset Group
        datasetGroup = new Composite(parent, SWT.NONE);
        datasetGroup.setLayout(gridLayout);
        datasetGroup.setLayoutData(gridData);

        // Create the Subtitle and a spacer
        GridTools.createSubtitle(toolkit, datasetGroup, Subtitle_Dataset, 3);
        GridTools.createSpacer(toolkit, datasetGroup, 1, 3, true);

        // Create up to a maximum of 4 DialogTextItems if the corresponding entry is non-null
        if (textDataset00 != null) {
            // Dataset rows use the options width constants, which hold the same values as the
            // dataset constants.
            textDataset00.create(datasetGroup,
                    textDataset00_Label,
                    textDataset00_Text,
                    textDataset00_HelpLbl,
                    textDataset00_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            // Reformats typed or pasted text before it enters the field, so the field only ever
            // holds formatted text.
            textDataset00.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    // Text already in the field; the insertion is formatted as if appended after
                    // it.
                    String leading = textDataset00.item.getText();
                    // Formats the whole prospective text and keeps only the part after the old
                    // length; for a field holding 4 characters and a formatted result of 6, the
                    // last 2 characters become the inserted text.
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDataset00.item.addModifyListener(ml);
            GridTools.createPlaceholder(datasetGroup);
        }
       
        if (textDataset01 != null) {
            textDataset01.create(datasetGroup,
                    textDataset01_Label,
                    textDataset01_Text,
                    textDataset01_HelpLbl,
                    textDataset01_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDataset01.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDataset01.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDataset01.item.addModifyListener(ml);
            GridTools.createPlaceholder(datasetGroup);
        }
       
        if (textDataset02 != null) {
            textDataset02.create(datasetGroup,
                    textDataset02_Label,
                    textDataset02_Text,
                    textDataset02_HelpLbl,
                    textDataset02_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDataset02.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDataset02.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDataset02.item.addModifyListener(ml);
            GridTools.createPlaceholder(datasetGroup);
        }
        
        if (textDataset03 != null) {
            textDataset03.create(datasetGroup,
                    textDataset03_Label,
                    textDataset03_Text,
                    textDataset03_HelpLbl,
                    textDataset03_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDataset03.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDataset03.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDataset03.item.addModifyListener(ml);
            GridTools.createPlaceholder(datasetGroup);
        }
       
        // Create up to a maximum of 8 DialogTextItemEdits if the corresponding entry is non-null
        if (textDatasetEdit00 != null) {
            // Edit rows get the same reformatting verify listener and shared modify listener as
            // the dataset text rows, but no placeholder cell follows them.
            textDatasetEdit00.create(datasetGroup,
                    textDatasetEdit00_Label,
                    textDatasetEdit00_Text,
                    textDatasetEdit00_HelpLbl,
                    textDatasetEdit00_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit00.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit00.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            // No placeholder is created after an edit item, unlike the dataset text items above.
            textDatasetEdit00.item.addModifyListener(ml);
        }
       
        if (textDatasetEdit01 != null) {
            textDatasetEdit01.create(datasetGroup,
                    textDatasetEdit01_Label,
                    textDatasetEdit01_Text,
                    textDatasetEdit01_HelpLbl,
                    textDatasetEdit01_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit01.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit01.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDatasetEdit01.item.addModifyListener(ml);
        }
       
        if (textDatasetEdit02 != null) {
            textDatasetEdit02.create(datasetGroup,
                    textDatasetEdit02_Label,
                    textDatasetEdit02_Text,
                    textDatasetEdit02_HelpLbl,
                    textDatasetEdit02_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit02.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit02.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDatasetEdit02.item.addModifyListener(ml);
        }
    
        if (textDatasetEdit03 != null) {
            textDatasetEdit03.create(datasetGroup,
                    textDatasetEdit03_Label,
                    textDatasetEdit03_Text,
                    textDatasetEdit03_HelpLbl,
                    textDatasetEdit03_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit03.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit03.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDatasetEdit03.item.addModifyListener(ml);
        }

        if (textDatasetEdit04 != null) {
            textDatasetEdit04.create(datasetGroup,
                    textDatasetEdit04_Label,
                    textDatasetEdit04_Text,
                    textDatasetEdit04_HelpLbl,
                    textDatasetEdit04_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit04.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit04.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDatasetEdit04.item.addModifyListener(ml);
        }
        
        if (textDatasetEdit05 != null) {
            textDatasetEdit05.create(datasetGroup,
                    textDatasetEdit05_Label,
                    textDatasetEdit05_Text,
                    textDatasetEdit05_HelpLbl,
                    textDatasetEdit05_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit05.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit05.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDatasetEdit05.item.addModifyListener(ml);
        }

        if (textDatasetEdit06 != null) {
            textDatasetEdit06.create(datasetGroup,
                    textDatasetEdit06_Label,
                    textDatasetEdit06_Text,
                    textDatasetEdit06_HelpLbl,
                    textDatasetEdit06_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit06.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit06.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDatasetEdit06.item.addModifyListener(ml);
        }

        if (textDatasetEdit07 != null) {
            textDatasetEdit07.create(datasetGroup,
                    textDatasetEdit07_Label,
                    textDatasetEdit07_Text,
                    textDatasetEdit07_HelpLbl,
                    textDatasetEdit07_HelpTxt,
                    OPTIONS_GROUP_LABEL_WIDTH,
                    OPTIONS_GROUP_VALUE_WIDTH);
            textDatasetEdit07.item.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String leading = textDatasetEdit07.item.getText();
                    e.text = DatasetTools.getFormattedName(new StringBuilder(leading).append(e.text).toString()).substring(leading.length());
                }
            });
            textDatasetEdit07.item.addModifyListener(ml);
        }

        // A non-null tableDataset00 only requests the table; the object is replaced by a new
        // DialogTableItem below, so any value a subclass put here is discarded.
        if (tableDataset00 != null) {
            DialogItemTable tableDI = new DialogItemTable();
            // Three columns with widths 60, 20 and 20, which together add up to the single width
            // of 100 used for the second table.
            tableDI.columns = new DialogItemTable.Column[] {
                    tableDI.new Column(tableDataset00_Col00, 60),
                    tableDI.new Column(tableDataset00_Col01, 20),
                    tableDI.new Column(tableDataset00_Col02, 20) };
            tableDI.content = tableDatasets00;
            tableDI.viewerLabelProvider = new LanguageDatasetLabelProvider();

            // Sizes the table to DATASET_TABLE_ITEM_MINIMUM rows; with an item height of 18 pixels
            // the hint is 18 × 6 = 108.
            tableDI.setTableHeightHintConsumer(e -> ((DialogItemTable) e.getValueItem())
                    .setTableHeightHint(e.getTable().getItemHeight() * DATASET_TABLE_ITEM_MINIMUM));
            // Opening a row in the viewer, such as by double-click, runs the same edit action as
            // the Edit button.
            tableDI.setViewerOpenLister(e -> editTableDataset00());
            tableDI.setViewerChangedListener(e -> updateTableDataset00Enablement());
            tableDI.setButtomListenerAdd(e -> addTableDataset00());
            tableDI.setButtomListenerEdit(e -> editTableDataset00());
            tableDI.setButtomListenerRemove(e -> removeTableDataset00());
            tableDI.setButtomListenerUp(e -> moveUpTableDataset00());
            tableDI.setButtomListenerDown(e -> moveDownTableDataset00());

            // Replaces the request marker with the real table item built on the page's toolkit.
            tableDataset00 = new DialogTableItem(toolkit);
            tableDataset00.create(datasetGroup, tableDataset00_Label, tableDI);
            // Sets the button states once for the initial list and empty selection, before any
            // selection event has fired.
            updateTableDataset00Enablement();
            // Changes in the table reach the shared listener like any other field.
            tableDataset00.setModifyListener(ml);
        }
        
        if (tableDataset01 != null) {
            DialogItemTable tableDI = new DialogItemTable();
            tableDI.columns = new DialogItemTable.Column[] {
                    tableDI.new Column(tableDataset01_Col00, 100) };
            tableDI.content = tableDatasets01;
            tableDI.viewerLabelProvider = new LanguageDatasetLabelProvider();

            tableDI.setTableHeightHintConsumer(e -> ((DialogItemTable) e.getValueItem())
                    .setTableHeightHint(e.getTable().getItemHeight() * DATASET_TABLE_ITEM_MINIMUM));
            tableDI.setViewerOpenLister(e -> editTableDataset01());
            tableDI.setViewerChangedListener(e -> updateTableDataset01Enablement());
            tableDI.setButtomListenerAdd(e -> addTableDataset01());
            tableDI.setButtomListenerEdit(e -> editTableDataset01());
            tableDI.setButtomListenerRemove(e -> removeTableDataset01());
            tableDI.setButtomListenerUp(e -> moveUpTableDataset01());
            tableDI.setButtomListenerDown(e -> moveDownTableDataset01());

            tableDataset01 = new DialogTableItem(toolkit);
            tableDataset01.create(datasetGroup, tableDataset01_Label, tableDI);
            updateTableDataset01Enablement();
            tableDataset01.setModifyListener(ml);
        }

        // The flag must be set before createControl, since it is read only here while the link is
        // created.
        if (usedBuiltinDefaults) {
            // Restore first link
            Hyperlink restoreInputDefaultsLink = toolkit.createHyperlink(
                datasetGroup,
                Messages.NewBuilderLanguageWizard_Input_RestoreDefaults,
                SWT.WRAP);
             restoreInputDefaultsLink.addHyperlinkListener(new HyperlinkAdapter() {
                 @Override
                 public void linkActivated(HyperlinkEvent e) {
                    // The reset comes first, then the cache is refreshed with the restored values,
                    // as the listener may have skipped collectAllDDs during the reset.
                    AbstractLanguageWizardPage.this.reset();
                    AbstractLanguageWizardPage.this.collectAllDDs();
                 }
            });
        }
    }
    
    private final void addTableDataset00() {
        // Opens the dialog on a new dataset from PackagingFactory and passes the current list
        // along with it.
        LanguageDatasetDialog dialog = new LanguageDatasetDialog(
                tableDataset00.add.getShell(), PackagingFactory.createDataset(),
                tableDatasets00, Messages.LanguageDataset_Dialog_Title_Add);
        if (dialog.open() == Dialog.OK) {
            IImporterDataset languageDataset = dialog.getDialogObject();
            // A dataset with an empty name is ignored, so cancelling or leaving the name blank
            // adds nothing to the list or the viewer.
            if (!"".equals(languageDataset.getDataset())) { //$NON-NLS-1$
                tableDatasets00.add(languageDataset);
                tableDataset00.viewer.add(languageDataset);
                setItemMessage(tableDataset00.deco, null);
                setPageComplete(validate());
            }
        }
    }

    private final void editTableDataset00() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
        // The dialog receives the selected object itself, and the OK path below changes that same
        // object.
        IImporterDataset originalDataset = (IImporterDataset) selection.getFirstElement();
        LanguageDatasetDialog dialog = new LanguageDatasetDialog(
                tableDataset00.add.getShell(), originalDataset,
                tableDatasets00, Messages.LanguageDataset_Dialog_Title_Edit);
        if (dialog.open() == Dialog.OK) {
            IImporterDataset languageDataset = dialog.getDialogObject();
            if (!"".equals(languageDataset.getDataset())) { //$NON-NLS-1$
                // Index is taken before the update, so the object is found by its original
                // identity and put back at the same position.
                int index = tableDatasets00.indexOf(originalDataset);
                // Copies the dialog's values into the existing object, which keeps the viewer's
                // element the same.
                originalDataset.update(languageDataset);
                // Remove and re-add at the same index leave the order unchanged; for [A, B, C]
                // with B edited the list stays [A, B, C].
                tableDatasets00.remove(index);
                tableDatasets00.add(index, originalDataset);
                // Updating only this element refreshes its labels without rebuilding the whole
                // viewer.
                tableDataset00.viewer.update(originalDataset, null);
                setItemMessage(tableDataset00.deco, null);
                setPageComplete(validate());
            }
        }
    }

    private final void moveDownTableDataset00() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
        IImporterDataset languageDataset = (IImporterDataset) selection.getFirstElement();
        // Position of the selected element; the down button is enabled only when this is below the
        // last index.
        int index = tableDatasets00.indexOf(languageDataset);
        tableDatasets00.remove(languageDataset);
        // Moves one step down: for [A, B, C] with B at index 1, removing gives [A, C] and adding
        // at 2 gives [A, C, B].
        tableDatasets00.add(index + 1, languageDataset);
        // The viewer is re-fed the list and refreshed so it shows the new order, since the list
        // was changed behind its back.
        tableDataset00.viewer.setInput(tableDatasets00);
        tableDataset00.viewer.refresh();
        // Restores the previous selection so the moved element stays selected after the refresh.
        tableDataset00.viewer.setSelection(selection);
        // Re-evaluates the up and down buttons for the element's new position.
        updateTableDataset00Enablement();
    }

    private final void moveUpTableDataset00() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
        IImporterDataset languageDataset = (IImporterDataset) selection.getFirstElement();
        int index = tableDatasets00.indexOf(languageDataset);
        tableDatasets00.remove(languageDataset);
        // Moves one step up: for [A, B, C] with B at index 1, removing gives [A, C] and adding at
        // 0 gives [B, A, C].
        tableDatasets00.add(index - 1, languageDataset);
        tableDataset00.viewer.setInput(tableDatasets00);
        tableDataset00.viewer.refresh();
        tableDataset00.viewer.setSelection(selection);
        updateTableDataset00Enablement();
    }

    private final void removeTableDataset00() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
        IImporterDataset languageDataset = (IImporterDataset) selection.getFirstElement();
        // Only the first selected element is removed, even when several rows are selected.
        tableDatasets00.remove(languageDataset);
        tableDataset00.viewer.remove(languageDataset);
        // Re-validates after the removal; the remove button is enabled only when the list is
        // non-empty and something is selected.
        setPageComplete(validate());
    }

    private final void updateTableDataset00Enablement() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
        // The buttons depend on both the list and the current selection, and this runs on every
        // selection change and after each move.
        boolean haveData = !tableDatasets00.isEmpty();
        tableDataset00.add.setEnabled(true);
        // Edit needs exactly one selected row; Remove needs at least one.
        tableDataset00.edit.setEnabled(haveData && selection.size() == 1);
        tableDataset00.remove.setEnabled(haveData && !selection.isEmpty());
        if (selection.isEmpty()) {
            tableDataset00.up.setEnabled(false);
            tableDataset00.down.setEnabled(false);
        } else {
            Object first = selection.getFirstElement();
            int size = tableDatasets00.size();
            int index = tableDatasets00.indexOf(first);
            // Up and down follow the position of the first selected element only; in a list of 3,
            // index 0 turns Up off and Down on, and index 2 turns Up on and Down off.
            if (size == 0 || index == 0) {
                tableDataset00.up.setEnabled(false);
            } else {
                tableDataset00.up.setEnabled(true);
            }
            // The last index is size − 1, so for a single-element list both Up and Down are
            // disabled.
            if (size == 0 || index == (size - 1)) {
                tableDataset00.down.setEnabled(false);
            } else {
                tableDataset00.down.setEnabled(true);
            }
        }
    }

    private final void addTableDataset01() {
        // Same flow as addTableDataset00, with an extra false argument passed to the dialog.
        LanguageDatasetDialog dialog = new LanguageDatasetDialog(
                tableDataset01.add.getShell(), PackagingFactory.createDataset(),
                tableDatasets01, Messages.LanguageDataset_Dialog_Title_Add, false);
        if (dialog.open() == Dialog.OK) {
            IImporterDataset languageDataset = dialog.getDialogObject();
            if (!"".equals(languageDataset.getDataset())) { //$NON-NLS-1$
                tableDatasets01.add(languageDataset);
                tableDataset01.viewer.add(languageDataset);
                setItemMessage(tableDataset01.deco, null);
                setPageComplete(validate());
            }
        }
    }

    private final void editTableDataset01() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
        IImporterDataset originalDataset = (IImporterDataset) selection.getFirstElement();
        // Same edit flow as editTableDataset00, with the extra false argument passed to the
        // dialog.
        LanguageDatasetDialog dialog = new LanguageDatasetDialog(
                tableDataset01.add.getShell(), originalDataset,
                tableDatasets01, Messages.LanguageDataset_Dialog_Title_Edit, false);
        if (dialog.open() == Dialog.OK) {
            IImporterDataset languageDataset = dialog.getDialogObject();
            if (!"".equals(languageDataset.getDataset())) { //$NON-NLS-1$
                int index = tableDatasets01.indexOf(originalDataset);
                originalDataset.update(languageDataset);
                tableDatasets01.remove(index);
                tableDatasets01.add(index, originalDataset);
                tableDataset01.viewer.update(originalDataset, null);
                setItemMessage(tableDataset01.deco, null);
                setPageComplete(validate());
            }
        }
    }

    private final void moveDownTableDataset01() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
        IImporterDataset languageDataset = (IImporterDataset) selection.getFirstElement();
        int index = tableDatasets01.indexOf(languageDataset);
        tableDatasets01.remove(languageDataset);
        tableDatasets01.add(index + 1, languageDataset);
        tableDataset01.viewer.setInput(tableDatasets01);
        tableDataset01.viewer.refresh();
        tableDataset01.viewer.setSelection(selection);
        updateTableDataset01Enablement();
    }

    private final void moveUpTableDataset01() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
        IImporterDataset languageDataset = (IImporterDataset) selection.getFirstElement();
        int index = tableDatasets01.indexOf(languageDataset);
        tableDatasets01.remove(languageDataset);
        tableDatasets01.add(index - 1, languageDataset);
        tableDataset01.viewer.setInput(tableDatasets01);
        tableDataset01.viewer.refresh();
        tableDataset01.viewer.setSelection(selection);
        updateTableDataset01Enablement();
    }

    private final void removeTableDataset01() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
        IImporterDataset languageDataset = (IImporterDataset) selection.getFirstElement();
        tableDatasets01.remove(languageDataset);
        tableDataset01.viewer.remove(languageDataset);
        setPageComplete(validate());
    }

    private final void updateTableDataset01Enablement() {
        IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
        boolean haveData = !tableDatasets01.isEmpty();
        tableDataset01.add.setEnabled(true);
        tableDataset01.edit.setEnabled(haveData && selection.size() == 1);
        tableDataset01.remove.setEnabled(haveData && !selection.isEmpty());
        if (selection.isEmpty()) {
            tableDataset01.up.setEnabled(false);
            tableDataset01.down.setEnabled(false);
        } else {
            Object first = selection.getFirstElement();
            int size = tableDatasets01.size();
            int index = tableDatasets01.indexOf(first);
            if (size == 0 || index == 0) {
                tableDataset01.up.setEnabled(false);
            } else {
                tableDataset01.up.setEnabled(true);
            }
            if (size == 0 || index == (size - 1)) {
                tableDataset01.down.setEnabled(false);
            } else {
                tableDataset01.down.setEnabled(true);
            }
        }
    }

    /**
     * Creates the page end group.
     * 
     * @parent the parent composite
     */
    private final void createControlPageEndGroup(Composite parent) {
        // Create a separator line before the page end Group
        GridTools.createSeparator(parent);
        
        // Create a layout for this Group
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 2;
        gridLayout.marginHeight = 0;

        // Create a GridData for this Group
        GridData gridData = new GridData(GridData.FILL_BOTH);

        // Create the page end Group
        Composite pageEndGroup = new Composite(parent, SWT.NONE);
        pageEndGroup.setLayout(gridLayout);
        pageEndGroup.setLayoutData(gridData);

        // The page end group holds a spacer only; with FILL_BOTH layout data it takes any
        // remaining vertical space below the other groups.
        GridTools.createSpacer(toolkit, pageEndGroup, 1, 3, true);
    }

    /**
     * Returns the value of the builder type specific defaults for the page.
     * 
     * @return IImporterStep the defaults set for the page
     */
    public final IImporterStep getDefaults() {
        return defaults;
    }

    /**
     * Get the page's own defaults.
     * 
     * @return the IImporterStep object holding the page's own defaults.
     */
    public abstract IImporterStep getOurDefaults();

    /**
     * Get the page's own Wizard.
     * 
     * @return Wizard - the NewBuilderLanguageWizard
     */
    public final NewBuilderLanguageWizard getOurWizard() {
        // Casts the owning wizard, so the page must be added to a NewBuilderLanguageWizard or this
        // throws ClassCastException; it returns null before the page has a wizard.
        return (NewBuilderLanguageWizard) getWizard();
    }

    /**
     * Get the page Wizard's Project.
     * 
     * @return project - the IProject
     */
    public final IProject getProjectHandle() {
        // Depends on getOurWizard, so it needs the page to be attached to its wizard first.
        return getOurWizard().getProject();
    }

    /**
     * Determine if the wizard page is complete.
     * 
     * @return true or false.
     */
    public final boolean isPageComplete() {
        // Recomputes completeness on each query through validate, which also clears item
        // decorations and page messages along the way.
        return validate();
    }

    /**
     * Reset the page.
     */
    public abstract void reset();

    /**
     * Get the next page.
     */
    public IWizardPage getNextPage() {
        return super.getNextPage();
    }

    /**
     * Individual pages that have datasets will get updated to the cache whenever their value changes.
     */
    final void collectAllDDs() {
        // Both tables' lists go in as whole lists, and every text field goes in as a single name,
        // so two cache calls below carry one kind each.
        List<List<IImporterDataset>> allDatasets = new ArrayList<List<IImporterDataset>>();
        List<String> dds = new ArrayList<String>();

        if (tableDatasets00 != null) {
            allDatasets.add(tableDatasets00);
        }

        if (tableDatasets01 != null) {
            allDatasets.add(tableDatasets01);
        }

        if (textDataset00 != null) {
            dds.add(textDataset00.item.getText());
        }

        if (textDataset01 != null) {
            dds.add(textDataset01.item.getText());
        }

        if (textDataset02 != null) {
            dds.add(textDataset02.item.getText());
        }

        if (textDataset03 != null) {
            dds.add(textDataset03.item.getText());
        }

        if (textDatasetEdit00 != null) {
            dds.add(textDatasetEdit00.item.getText());
        }

        if (textDatasetEdit01 != null) {
            dds.add(textDatasetEdit01.item.getText());
        }

        if (textDatasetEdit02 != null) {
            dds.add(textDatasetEdit02.item.getText());
        }

        if (textDatasetEdit03 != null) {
            dds.add(textDatasetEdit03.item.getText());
        }

        if (textDatasetEdit04 != null) {
            dds.add(textDatasetEdit04.item.getText());
        }

        if (textDatasetEdit05 != null) {
            dds.add(textDatasetEdit05.item.getText());
        }

        if (textDatasetEdit06 != null) {
            dds.add(textDatasetEdit06.item.getText());
        }

        if (textDatasetEdit07 != null) {
            dds.add(textDatasetEdit07.item.getText());
        }

        // Both calls are keyed by getOurDefaults(), so this page's defaults object must be
        // available whenever a field changes.
        datasetCache.addDatasetLists(getOurDefaults(), allDatasets);
        datasetCache.addDatasets(getOurDefaults(), dds);
    }
    
    /**
     * Reset the Options Tree for a new set of Build Options.
     * 
     * @Param enable a boolean specifying whether the page Tree is to be enabled.
     */
    public final void resetOptions(boolean enable) {
        // Clears the tree nodes first, so with enable false the tree shows an empty list.
        optionsTreeNodes.clear();
        if (enable) {
            // The wizard may be null before the page is attached; a null getOurWizard() is checked
            // first so getLanguageWizard is never called on null.
            ILanguageWizard wizard = getOurWizard() == null ? null : getOurWizard().getLanguageWizard();
            // If no backup exists yet, one is taken before it is used to reset the options.
            if (buildOptionsBackup == null) {
                backupBuildOptions();
            }
            // Returns the page's build options to the values backed up when the page was created.
            getOurDefaults().getBuildOptions().reset(buildOptionsBackup);
            // At most one root node is added, built from the reset build options; with no language
            // wizard the tree stays empty.
            if (wizard != null) {
                optionsTreeNodes.add(wizard.getBuildOptionsTreeNode(
                        getOurDefaults().getBuildOptions()));
            }
        }

        // Viewer and tree may not exist yet, since a subclass creates them in
        // createControlBuildOptions, so each is checked before it is refreshed.
        if (optionsTreeViewer != null) {
            optionsTreeViewer.setInput(optionsTreeNodes);
            optionsTreeViewer.refresh();
            optionsTreeViewer.expandAll();
        }
        if (optionsTree != null) {
            optionsTree.redraw();
        }
    }

    public final void setDefaults(IImporterStep defaults) {
        this.defaults = defaults;
    }

    /**
     * Displays decoration text and image if the message isn't null.
     */
    public final void setItemMessage(ControlDecoration controlDecoration, String message) {
        setItemMessage(controlDecoration, message, false);
    }

    /**
     * Displays decoration text and image if the message isn't null.
     */
    public final void setItemMessage(ControlDecoration controlDecoration, String message, boolean required) {
        // A null decoration is ignored, so callers can pass the deco of any item without checking
        // it first.
        if (controlDecoration != null) {
            if (message != null) {
                // A required flag shows the required marker instead of the error marker; both take
                // their images from the shared FieldDecorationRegistry.
                if (required) {
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
                            FieldDecorationRegistry.DEC_REQUIRED).getImage());
                } else {
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
                            FieldDecorationRegistry.DEC_ERROR).getImage());
                }
                controlDecoration.setDescriptionText(message);
            } else {
                // A null message clears both the image and the hover text, which is how validators
                // reset an item to a clean state.
                controlDecoration.setImage(null);
                controlDecoration.setDescriptionText(null);
            }
        }
    }

    /**
     * Set the control to be visible.
     * 
     * @param visible Make the control visible if true.
     */
    public final void setVisible(boolean visible) {
        // Focus goes to the first dataset name field when the page is shown, if that field exists.
        super.setVisible(visible);

        // Upon wizard page presentation, get focus to the first field
        if (visible && textDataset00 != null)
            textDataset00.item.setFocus();
    }

    /**
     * Validates the page's contents by calling validateAll() and redraws the page groups.
     * 
     * @return boolean True if wizard page is completed.
     */
    public final boolean validate() {
        // Validation comes first, then the groups are redrawn so decoration changes made by the
        // validators appear at once.
        boolean result = validateAll();
        // The groups are null until createControl runs, so validation can be done before the page
        // has controls.
        if (optionsGroup != null)
            optionsGroup.redraw();
        if (datasetGroup != null)
            datasetGroup.redraw();
        return result;
    }

    /**
     * Comprehensive method to validate the page's contents and set messages.
     * 
     * @return boolean True if wizard page is completed.
     */
    private final boolean validateAll() {
        // 'Options' DialogComboItem objects
        if (!validateComboOptions00())
            return false;
        // Validators run in a fixed order and stop at the first false; each base validator that
        // passes clears the page messages, so a message set by an earlier override that returned
        // true is cleared by any later validator whose item exists.
        if (!validateComboOptions01())
            return false;
        if (!validateComboOptions02())
            return false;
        if (!validateComboOptions03())
            return false;
        if (!validateComboOptions04())
            return false;
        if (!validateComboOptions05())
            return false;
        if (!validateComboOptions06())
            return false;
        if (!validateComboOptions07())
            return false;
        // 'Options' DialogTextItem objects
        if (!validateTextOptions00())
            return false;
        if (!validateTextOptions01())
            return false;
        if (!validateTextOptions02())
            return false;
        if (!validateTextOptions03())
            return false;
        // 'Dataset' DialogTextItem objects
        if (!validateTextDataset00())
            return false;
        if (!validateTextDataset01())
            return false;
        if (!validateTextDataset02())
            return false;
        if (!validateTextDataset03())
            return false;
        // Edit DialogTextItem objects
        if (!validateTextDatasetEdit00())
            return false;
        if (!validateTextDatasetEdit01())
            return false;
        if (!validateTextDatasetEdit02())
            return false;
        if (!validateTextDatasetEdit03())
            return false;
        if (!validateTextDatasetEdit04())
            return false;
        if (!validateTextDatasetEdit05())
            return false;
        if (!validateTextDatasetEdit06())
            return false;
        if (!validateTextDatasetEdit07())
            return false;
        // 'Dataset' DialogTableItem objects
        if (!validateTableDataset00())
            return false;
        if (!validateTableDataset01())
            return false;
        // Reached only when every validator passes; the base versions all return true, so a page
        // without overrides is always complete.
        return true;
    }

    /**
     * Must be called before createControl, because collectAllDDs uses the cache without a null
     * check.
     */
    public void setCache(DatasetCache cache) {
        this.datasetCache = cache;
    }

    public DatasetCache getCache() {
        return this.datasetCache;
    }

    /**
     * Validate the comboOptions00 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions00() {
        // Base rule for every item validator: if the item exists, clear its decoration and the
        // page error and info messages, then pass; a subclass overrides the validator to add real
        // checks.
        if (comboOptions00 != null) {
            setItemMessage(comboOptions00.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the comboOptions01 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions01() {
        if (comboOptions01 != null) {
            setItemMessage(comboOptions01.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the comboOptions02 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions02() {
        if (comboOptions02 != null) {
            setItemMessage(comboOptions02.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the comboOptions03 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions03() {
        if (comboOptions03 != null) {
            setItemMessage(comboOptions03.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the comboOptions04 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions04() {
        if (comboOptions04 != null) {
            setItemMessage(comboOptions04.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the comboOptions05 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions05() {
        if (comboOptions05 != null) {
            setItemMessage(comboOptions05.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the comboOptions06 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions06() {
        if (comboOptions06 != null) {
            setItemMessage(comboOptions06.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the comboOptions07 DialogComboItem.
     * 
     * @return boolean
     */
    protected boolean validateComboOptions07() {
        if (comboOptions07 != null) {
            setItemMessage(comboOptions07.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textOptions00 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextOptions00() {
        if (textOptions00 != null) {
            setItemMessage(textOptions00.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textOptions01 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextOptions01() {
        if (textOptions01 != null) {
            setItemMessage(textOptions01.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textOptions02 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextOptions02() {
        if (textOptions02 != null) {
            setItemMessage(textOptions02.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textOptions03 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextOptions03() {
        if (textOptions03 != null) {
            setItemMessage(textOptions03.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDataset00 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextDataset00() {
        if (textDataset00 != null) {
            setItemMessage(textDataset00.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDataset01 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextDataset01() {
        if (textDataset01 != null) {
            setItemMessage(textDataset01.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDataset02 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextDataset02() {
        if (textDataset02 != null) {
            setItemMessage(textDataset02.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDataset03 DialogTextItem.
     * 
     * @return boolean
     */
    protected boolean validateTextDataset03() {
        if (textDataset03 != null) {
            setItemMessage(textDataset03.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit00 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit00() {
        if (textDatasetEdit00 != null) {
            setItemMessage(textDatasetEdit00.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit01 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit01() {
        if (textDatasetEdit01 != null) {
            setItemMessage(textDatasetEdit01.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit02 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit02() {
        if (textDatasetEdit02 != null) {
            setItemMessage(textDatasetEdit02.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit03 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit03() {
        if (textDatasetEdit03 != null) {
            setItemMessage(textDatasetEdit03.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit04 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit04() {
        if (textDatasetEdit04 != null) {
            setItemMessage(textDatasetEdit04.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit05 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit05() {
        if (textDatasetEdit05 != null) {
            setItemMessage(textDatasetEdit05.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit06 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit06() {
        if (textDatasetEdit06 != null) {
            setItemMessage(textDatasetEdit06.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the textDatasetEdit07 DialogTextItemEdit.
     * 
     * @return boolean
     */
    protected boolean validateTextDatasetEdit07() {
        if (textDatasetEdit07 != null) {
            setItemMessage(textDatasetEdit07.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the tableDataset00 DialogTableItem.
     * 
     * @return boolean
     */
    protected boolean validateTableDataset00() {
        // Table validators follow the same pattern, clearing the decoration of the table item that
        // createControlDatasetGroup built.
        if (tableDataset00 != null) {
            setItemMessage(tableDataset00.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Validate the tableDataset01 DialogTableItem.
     * 
     * @return boolean
     */
    protected boolean validateTableDataset01() {
        if (tableDataset01 != null) {
            setItemMessage(tableDataset01.deco, null);
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }

    /**
     * Map holding the values used to reset pages that have default datasets.
     */
    protected class DatasetResetMap {

        // Combo ordinals, dataset tables and dataset names, keyed by their IDialogItem
        Map<IDialogItem, Integer> comboOptionsMap = new HashMap<IDialogItem, Integer>();
        /**
         * Each map holds one value per dialog item, so putting the same item twice replaces its
         * earlier value.
         */
        Map<IDialogItem, List<IImporterDataset>> tableDatasetsMap = new HashMap<IDialogItem, List<IImporterDataset>>();
        Map<IDialogItem, String> datasetsMap = new HashMap<IDialogItem, String>();

        public DatasetResetMap() {
        }

        // List or combo setters and getters
        public void put(IDialogItem item, Integer ordinal) {
            // The overloaded put picks a map by the value's type: an Integer goes to combos, a
            // list to tables, and a String to dataset names.
            comboOptionsMap.put(item, ordinal);
        }

        /**
         * The list is stored as given, so later changes to it show through getTables.
         */
        public void put(IDialogItem item, List<IImporterDataset> table) {
            tableDatasetsMap.put(item, table);
        }

        public void put(IDialogItem item, String dataset) {
            datasetsMap.put(item, dataset);
        }

        /**
         * The getters return the maps themselves rather than copies, so callers can change what is
         * stored.
         */
        public Map<IDialogItem, Integer> getCombos() {
            return comboOptionsMap;
        }

        public Map<IDialogItem, List<IImporterDataset>> getTables() {
            return tableDatasetsMap;
        }

        public Map<IDialogItem, String> getDatasets() {
            return datasetsMap;
        }
    }

}
