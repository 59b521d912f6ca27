/*
 * Wizard page that collects the Assembler link-edit settings for a new packaging language: four
 * option combos, a free-text option string, the SYSLMOD and SYSPRINT dataset names, and an ordered
 * list of task-library datasets. setDefaults must be called with an IPackagingLanguageAsm before
 * createControl, because createControl and reset seed every widget and the task-library list from
 * getOurDefaults(). Every modify listener, and each add, edit or remove of a task-library entry,
 * reruns validate(), which also backs isPageComplete and sets the page message and field
 * decorations. The owning wizard reads the results through the public getters, which fall back to
 * defaults before the widgets exist.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguageAsm;
import com.ibm.team.enterprise.smpe.ui.dialogs.LanguageDatasetDialog;
import com.ibm.team.enterprise.smpe.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.ui.elements.LanguageDatasetLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.DatasetTools;
import com.ibm.team.enterprise.smpe.ui.utils.GridTools;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderCall;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderLet;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderReus;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderXref;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The second page of the New Packaging Language wizard when the language is
 * Assembler.
 */
public class NewPackagingLanguageWizardPage02Asm extends WizardPage {

    /**
     * Width hint in pixels for the label cell of each option row, passed to the combo and text
     * items at creation.
     */
    private final static int       OPTIONS_GROUP_LABEL_WIDTH    = 150;

    /**
     * Width hint in pixels for the value cell of each option row.
     */
    private final static int       OPTIONS_GROUP_VALUE_WIDTH    = 350;

    /**
     * Width hint in pixels for the labels in the dataset group, including the task-library table
     * label.
     */
    private final static int       DATASET_GROUP_LABEL_WIDTH    = 150;

    /**
     * Width hint in pixels for the dataset text fields.
     */
    private final static int       DATASET_GROUP_VALUE_WIDTH    = 350;

    /**
     * Number of rows the task-library table is sized to show; the height hint is this count times
     * the table's row height.
     */
    private final static int       DATASET_TABLE_ITEM_MINIMUM   = 6;

    /**
     * The four combo items below hold binder option labels; their current text is mapped back to
     * enum values by the matching getter.
     */
    private final DialogComboItem  linkeditOptionCall           = new DialogComboItem();

    private final DialogComboItem  linkeditOptionLet            = new DialogComboItem();

    private final DialogComboItem  linkeditOptionReus           = new DialogComboItem();

    private final DialogComboItem  linkeditOptionXref           = new DialogComboItem();

    /**
     * Free-form option text; it is accepted without checks by validateLinkeditOptionOther.
     */
    private final DialogTextItem   linkeditOptionOther          = new DialogTextItem();

    /**
     * SYSLMOD dataset name; a verify listener reformats typed input and validation requires it to
     * be non-blank.
     */
    private final DialogTextItem   linkeditSyslmod              = new DialogTextItem();

    /**
     * SYSPRINT dataset name; handled the same way as SYSLMOD.
     */
    private final DialogTextItem   linkeditSysprint             = new DialogTextItem();

    /**
     * Groups the task-library table, its viewer, label, decoration and the add, edit, remove, up
     * and down buttons.
     */
    private final DialogTableItem  linkeditTasklib              = new DialogTableItem();

    /**
     * Set at the end of createControl; reset does nothing until it is true, because the widgets it
     * writes to are only built there.
     */
    private boolean                created                      = false;

    /**
     * Toolkit used to create the subtitle, spacers, table and buttons.
     */
    private FormToolkit            toolkit;

    /**
     * Preset supplied through setDefaults; read only through getOurDefaults, which casts it to the
     * Assembler type.
     */
    private IPackagingLanguage     defaults;

    /**
     * Model list of task-library datasets; the same object is the table viewer's input, so list
     * changes and viewer calls must be kept in step.
     */
    private List<ILanguageDataset> linkeditTasklibDatasets      = new ArrayList<ILanguageDataset>();

    /**
     * Construct a new instance.
     * 
     * @param pageName
     *            Page name.
     */
    public NewPackagingLanguageWizardPage02Asm(String pageName) {
        // The page starts incomplete; because isPageComplete is overridden to call validate, the
        // flag set here is not what the wizard reads.
        super(pageName);
        // Before createControl runs the text items are null, the getters return empty strings and
        // validate fails on SYSLMOD.
        setPageComplete(false);
    }

    /**
     * Wizard creation chain.
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public final void createControl(final Composite parent) {

        // The list is rebuilt as a new ArrayList so that adding, removing or reordering entries
        // does not change the defaults' own list; it must exist before createControlDatasetGroup
        // hands it to the viewer.
        linkeditTasklibDatasets = new ArrayList<ILanguageDataset>(
                getOurDefaults().getLinkeditTasklib());

        /*
         * Create page
         */
        toolkit = new FormToolkit(Display.getDefault());
        // Dialog units are initialised from the parent's font before any layout sizing is done.
        initializeDialogUnits(parent);
        final Composite composite = new Composite(parent, SWT.NONE);

        // The page composite takes the parent's font and fills both directions; the two groups
        // below stack in its single-column grid.
        composite.setFont(parent.getFont());
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        /*
         * Setup help
         */
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(
                        composite,
                        "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage02asm"); //$NON-NLS-1$

        /*
         * Create widgets
         */
        createControlOptionsGroup(composite);
        // The dataset group is built second so it appears below the options group, separated by a
        // line.
        createControlDatasetGroup(composite);

        /*
         * Wizard completion
         */
        setPageComplete(false);
        // Any message left from building the page is cleared; messages then come only from
        // validate.
        setErrorMessage(null);
        setMessage(null);
        // Registering the composite as the page control lets the wizard show and size the page.
        setControl(composite);

        /*
         * Wizard initialization
         */
        created = true;

    }

    /**
     * Create the build options group.
     * 
     * @param parent
     *            Parent composite.
     */
    private final void createControlOptionsGroup(final Composite parent) {

        /*
         * Create group
         */
        final GridLayout gridLayout = new GridLayout();
        // Three columns: label, value and a trailing cell that each row fills with a placeholder,
        // so every row lines up with the subtitle that spans all three.
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 1;

        final Composite optionsGroup = new Composite(parent, SWT.NONE);
        optionsGroup.setLayout(gridLayout);
        optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        /*
         * Create subtitle
         */
        GridTools
                .createSubtitle(
                        toolkit,
                        optionsGroup,
                        Messages.NewPackagingLanguageWizardPage00_Subtitle_Options,
                        3);
        // Spacer across all three columns separates the subtitle from the first option row.
        GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);

        /*
         * Create linkeditOptionCall widget
         */
        linkeditOptionCall
                .create(optionsGroup,
                        Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionCall,
                        IPackagingVariables.BinderCall.getLabels(),
                        IPackagingVariables.BinderCall
                                .getIndex(getOurDefaults()
                                        .getLinkeditOptionCall()),
                        OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
        // Attaches a help label and text to the CALL combo, shown from the page's shell.
        linkeditOptionCall
                .addHelp(
                        getShell(),
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionCall,
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionCall);
        // A change of selection reruns the full validation and updates the Next and Finish state.
        linkeditOptionCall.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(validate());
            }
        });
        // Placeholder completes the three-column row after the combo.
        GridTools.createPlaceholder(optionsGroup);

        /*
         * Create linkeditOptionLet widget
         */
        linkeditOptionLet
                .create(optionsGroup,
                        Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionLet,
                        IPackagingVariables.BinderLet.getLabels(),
                        IPackagingVariables.BinderLet
                                .getIndex(getOurDefaults()
                                        .getLinkeditOptionLet()),
                        OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
        // Help for the LET combo is registered the same way as for CALL.
        linkeditOptionLet
                .addHelp(
                        getShell(),
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionLet,
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionLet);
        // Same completion update as for the CALL combo.
        linkeditOptionLet.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(validate());
            }
        });
        // Placeholder completes the LET row.
        GridTools.createPlaceholder(optionsGroup);

        /*
         * Create linkeditOptionReus widget
         */
        linkeditOptionReus
                .create(optionsGroup,
                        Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionReus,
                        IPackagingVariables.BinderReus.getLabels(),
                        IPackagingVariables.BinderReus
                                .getIndex(getOurDefaults()
                                        .getLinkeditOptionReus()),
                        OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
        // Help for the REUS combo.
        linkeditOptionReus
                .addHelp(
                        getShell(),
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionReus,
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionReus);
        // Same completion update as for the other combos.
        linkeditOptionReus.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(validate());
            }
        });
        // Placeholder completes the REUS row.
        GridTools.createPlaceholder(optionsGroup);

        /*
         * Create linkeditOptionXref widget
         */
        linkeditOptionXref
                .create(
                        optionsGroup,
                        Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionXref,
                        IPackagingVariables.BinderXref.getLabels(),
                        IPackagingVariables.BinderXref
                                .getIndex(getOurDefaults()
                                        .getLinkeditOptionXref()),
                        OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
        // Help for the XREF combo.
        linkeditOptionXref
                .addHelp(
                        getShell(),
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionXref,
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionXref);
        // Same completion update as for the other combos.
        linkeditOptionXref.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(validate());
            }
        });
        // Placeholder completes the XREF row.
        GridTools.createPlaceholder(optionsGroup);

        /*
         * Create "other" label and text widgets together
         */
        GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);
        // The free-text options field is seeded from the defaults' other-options string rather
        // than an index into a label list.
        linkeditOptionOther
                .create(
                        optionsGroup,
                        Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditOptionOther,
                        getOurDefaults().getLinkeditOptionOther(),
                        OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
        // Help for the other-options field.
        linkeditOptionOther
                .addHelp(
                        getShell(),
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditOptionOther,
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditOptionOther);
        // Edits to the free-text field rerun validation even though its own check always succeeds,
        // so messages from other fields are recomputed.
        linkeditOptionOther.item.addModifyListener(new ModifyListener() {

            /**
             * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
             */
            public void modifyText(ModifyEvent e) {
                setPageComplete(validate());
            }
        });
        // Placeholder completes the last options row.
        GridTools.createPlaceholder(optionsGroup);

    }

    /**
     * Create the dataset group.
     * 
     * @param parent
     *            Parent composite.
     */
    private final void createControlDatasetGroup(final Composite parent) {

        /*
         * Create group
         */
        GridTools.createSeparator(parent);
        // Same three-column grid as the options group, with slightly larger vertical spacing.
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 2;

        final Composite datasetGroup = new Composite(parent, SWT.NONE);
        datasetGroup.setLayout(gridLayout);
        datasetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        /*
         * Create subtitle
         */
        GridTools
                .createSubtitle(
                        toolkit,
                        datasetGroup,
                        Messages.NewPackagingLanguageWizardPage00_Subtitle_Dataset,
                        3);
        // Spacer between the dataset subtitle and the first dataset row.
        GridTools.createSpacer(toolkit, datasetGroup, 1, 3, true);

        /*
         * Create linkeditSyslmod widget
         */
        linkeditSyslmod
                .create(datasetGroup,
                        Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditSyslmod,
                        getOurDefaults().getLinkeditSyslmod(),
                        DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
        // Help for the SYSLMOD field.
        linkeditSyslmod
                .addHelp(
                        getShell(),
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditSyslmod,
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditSyslmod);
        // Each keystroke or paste is filtered: the current text plus the inserted text is run
        // through DatasetTools.getFormattedName, and only the part of the result beyond the
        // current length is let through; for example, with 3 characters present and a 4-character
        // formatted result, only the 4th character is inserted.
        linkeditSyslmod.item.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                // The candidate is built as current text followed by the new text; event.start and
                // event.end are not consulted.
                String current = linkeditSyslmod.item.getText();
                String newText = DatasetTools.getFormattedName(current
                        + event.text);
                event.text = newText.substring(current.length());
            }
        });
        // Runs after the verified text is applied, so validation sees the reformatted value.
        linkeditSyslmod.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(validate());
            }
        });
        // Placeholder completes the SYSLMOD row.
        GridTools.createPlaceholder(datasetGroup);

        /*
         * Create linkeditSysprint widget
         */
        linkeditSysprint
                .create(datasetGroup,
                        Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditSysprint,
                        getOurDefaults().getLinkeditSysprint(),
                        DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
        // Help for the SYSPRINT field.
        linkeditSysprint
                .addHelp(
                        getShell(),
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpLbl_LinkeditSysprint,
                        Messages.NewPackagingLanguageWizardPage02ASM_HelpTxt_LinkeditSysprint);
        // Same formatting filter as for SYSLMOD: the formatted result minus the existing prefix
        // becomes the inserted text.
        linkeditSysprint.item.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                String current = linkeditSysprint.item.getText();
                String newText = DatasetTools.getFormattedName(current
                        + event.text);
                event.text = newText.substring(current.length());
            }
        });
        // Validation requires SYSPRINT to be non-blank, so clearing it marks the page incomplete.
        linkeditSysprint.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(validate());
            }
        });
        // Placeholder completes the SYSPRINT row.
        GridTools.createPlaceholder(datasetGroup);

        /*
         * Create linkeditTasklib widget
         */

        /*
         * Table viewer label
         */
        linkeditTasklib.label = new Label(datasetGroup, SWT.NONE);
        // The task-library row is built by hand: label, table composite and button column fill the
        // three grid columns in that order.
        linkeditTasklib.label
                .setText(Messages.NewPackagingLanguageWizardPage02ASM_Label_LinkeditTasklib);
        // Label width matches the other dataset labels so the table lines up with the text fields
        // above.
        GridDataFactory.fillDefaults().hint(DATASET_GROUP_LABEL_WIDTH, -1)
                .applyTo(linkeditTasklib.label);

        /*
         * Table viewer composite
         */
        GridLayout linkeditTasklibLayout = new GridLayout();
        // Initial single-column layout for the table composite; it is replaced twice below.
        linkeditTasklibLayout.numColumns = 1;
        linkeditTasklibLayout.horizontalSpacing = 0;

        // The table sits alone in its own composite because TableColumnLayout needs the table to
        // be the composite's only child.
        Composite linkeditTasklibComposite = new Composite(datasetGroup,
                SWT.NONE);
        linkeditTasklibComposite.setLayout(linkeditTasklibLayout);
        linkeditTasklibComposite.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));

        /*
         * Table viewer table
         */
        linkeditTasklib.item = toolkit.createTable(linkeditTasklibComposite,
                SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        // Headers show the single column title; grid lines separate the dataset rows.
        linkeditTasklib.item.setHeaderVisible(true);
        linkeditTasklib.item.setLinesVisible(true);
        toolkit.setBorderStyle(SWT.BORDER);
        // Fills and grabs space both ways; the height hint gives room for at least the minimum
        // number of rows.
        linkeditTasklib.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Height is row height times the minimum; with a 20-pixel row this hint would be 120
        // pixels.
        linkeditTasklib.grid.heightHint = linkeditTasklib.item.getItemHeight()
                * DATASET_TABLE_ITEM_MINIMUM;
        // This grid data replaces the FILL_HORIZONTAL data set when the composite was created.
        linkeditTasklibComposite.setLayoutData(linkeditTasklib.grid);
        // FillLayout is set here and then replaced by the TableColumnLayout below, which is the
        // layout that stays in effect.
        linkeditTasklibComposite.setLayout(new FillLayout());

        /*
         * Table viewer error message
         */
        linkeditTasklib.decoration = new ControlDecoration(
                linkeditTasklib.label, SWT.TOP | SWT.RIGHT,
                linkeditTasklibComposite);

        /*
         * Add a table layout for the one column (name)
         */
        final TableColumnLayout linkeditTasklibColumnLayout = new TableColumnLayout();

        // One column whose weight of 100 gives it all the table width; the true flag lets the user
        // resize it.
        final TableColumn linkeditTasklibColumn = new TableColumn(
                linkeditTasklib.item, SWT.NONE);
        linkeditTasklibColumnLayout.setColumnData(linkeditTasklibColumn,
                new ColumnWeightData(100, true));
        linkeditTasklibColumn
                .setText(Messages.NewPackagingLanguageWizardPage02ASM_Table_Column_TasklibName);
        // TableColumnLayout sizes the column from its weight whenever the composite is resized.
        linkeditTasklibComposite.setLayout(linkeditTasklibColumnLayout);

        /*
         * Table viewer
         */
        linkeditTasklib.viewer = new TableViewer(linkeditTasklib.item);
        // ArrayContentProvider shows the list elements in list order, so the order in
        // linkeditTasklibDatasets is the order on screen.
        linkeditTasklib.viewer
                .setContentProvider(new ArrayContentProvider());
        // LanguageDatasetLabelProvider supplies the text for each row.
        linkeditTasklib.viewer
                .setLabelProvider(new LanguageDatasetLabelProvider());
        // The viewer input is the model list itself, which is why add, remove and move change the
        // list and then update the viewer.
        linkeditTasklib.viewer.setInput(linkeditTasklibDatasets);
        // Button enablement depends on what is selected, so it is recomputed on every selection
        // change.
        linkeditTasklib.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            /**
             * Update button enablement
             */
            public void selectionChanged(SelectionChangedEvent event) {
                updateTasklibEnablement();
            }

        });
        // Double-click or Enter on a row opens the same edit dialog as the Edit button.
        linkeditTasklib.viewer.addOpenListener(new IOpenListener() {

            /**
             * Edit the opened dataset
             */
            public void open(OpenEvent event) {
                editTasklibDataset();
            }

        });

        /*
         * Table viewer button composite
         */
        GridLayout tasklibButtonLayout = new GridLayout();
        // Buttons are stacked in one column next to the table.
        tasklibButtonLayout.numColumns = 1;
        tasklibButtonLayout.horizontalSpacing = 0;
        tasklibButtonLayout.verticalSpacing = 2;

        // The button composite fills the third grid column of the task-library row.
        Composite tasklibButtonComposite = new Composite(datasetGroup,
                SWT.NONE);
        tasklibButtonComposite.setLayout(tasklibButtonLayout);
        tasklibButtonComposite.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));

        /*
         * Table viewer add button
         */
        linkeditTasklib.add = toolkit.createButton(tasklibButtonComposite,
                DialogButtonItem.AddLabel, SWT.PUSH);
        // Replaces the toolkit-chosen background with the standard widget background so the button
        // matches the page.
        linkeditTasklib.add.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WIDGET_BACKGROUND));
        // Buttons fill the column width and sit at the top of the row.
        GridDataFactory.fillDefaults().align(GridData.FILL, SWT.BEGINNING)
                .applyTo(linkeditTasklib.add);
        // Add is always enabled; it opens a dialog for a new dataset.
        linkeditTasklib.add.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addTasklibDataset();
            }
        });

        /*
         * Table viewer edit button
         */
        linkeditTasklib.edit = toolkit.createButton(tasklibButtonComposite,
                DialogButtonItem.EditLabel, SWT.PUSH);
        // Same background override as the Add button.
        linkeditTasklib.edit.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WIDGET_BACKGROUND));
        GridDataFactory.fillDefaults().align(GridData.FILL, SWT.BEGINNING)
                .applyTo(linkeditTasklib.edit);
        // Edit acts on the first selected element; enablement allows it only with exactly one
        // selected row.
        linkeditTasklib.edit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editTasklibDataset();
            }
        });

        /*
         * Table viewer remove button
         */
        linkeditTasklib.remove = toolkit.createButton(tasklibButtonComposite,
                DialogButtonItem.RemoveLabel, SWT.PUSH);
        // Same background override as the Add button.
        linkeditTasklib.remove.setBackground(Display.getCurrent()
                .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        GridDataFactory.fillDefaults().align(GridData.FILL, SWT.BEGINNING)
                .applyTo(linkeditTasklib.remove);
        // Remove is enabled for any non-empty selection, but the handler removes only the first
        // selected element.
        linkeditTasklib.remove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeTasklibDataset();
            }
        });

        /*
         * Table viewer up button
         */
        linkeditTasklib.up = toolkit.createButton(tasklibButtonComposite,
                DialogButtonItem.UpLabel, SWT.PUSH);
        // Same background override as the Add button.
        linkeditTasklib.up.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WIDGET_BACKGROUND));
        GridDataFactory.fillDefaults().align(GridData.FILL, SWT.BEGINNING)
                .applyTo(linkeditTasklib.up);
        // Up is disabled when the first selected entry is already at the top.
        linkeditTasklib.up.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveUpTasklibDataset();
            }
        });

        /*
         * Table viewer down button
         */
        linkeditTasklib.down = toolkit.createButton(tasklibButtonComposite,
                DialogButtonItem.DownLabel, SWT.PUSH);
        // Same background override as the Add button.
        linkeditTasklib.down.setBackground(Display.getCurrent()
                .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        GridDataFactory.fillDefaults().align(GridData.FILL, SWT.BEGINNING)
                .applyTo(linkeditTasklib.down);
        // Down is disabled when the first selected entry is already at the bottom.
        linkeditTasklib.down.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveDownTasklibDataset();
            }
        });

        /*
         * Final enablement for buttons
         */
        updateTasklibEnablement();

    }

    /**
     * Add a dataset to the table.
     */
    private final void addTasklibDataset() {

        // Opens the dataset dialog on a newly created dataset, passing the current list and the
        // Add title; the false flag is passed as given.
        LanguageDatasetDialog dialog = new LanguageDatasetDialog(
                linkeditTasklib.add.getShell(), PackagingFactory
                        .createLanguageDataset(), linkeditTasklibDatasets,
                Messages.LanguageDataset_Dialog_Title_Add, false);

        /*
         * Add to list and table if OK pressed on dialog
         */
        if (dialog.open() == IDialogConstants.OK_ID) {
            // The dialog result is kept only if its dataset name is not the empty string; a Cancel
            // or an empty name leaves list and table unchanged.
            ILanguageDataset languageDataset = dialog.getDialogObject();
            if (!"".equals(languageDataset.getDataset())) { //$NON-NLS-1$
                // The entry is appended to the model list and, separately, to the viewer, which
                // shows it without a full refresh.
                linkeditTasklibDatasets.add(languageDataset);
                linkeditTasklib.viewer.add(languageDataset);
                // A successful add clears any decoration on the table label before validation
                // runs.
                setItemMessage(linkeditTasklib.decoration, null);
                setPageComplete(validate());
            }
        }

    }

    /**
     * Edit a dataset in the table.
     */
    private final void editTasklibDataset() {

        // The edit works on the first selected element; the button's enablement guarantees exactly
        // one row when it is used from the button.
        IStructuredSelection selection = (IStructuredSelection) linkeditTasklib.viewer
                .getSelection();
        ILanguageDataset originalDataset = (ILanguageDataset) selection
                .getFirstElement();

        // The dialog is opened on the selected dataset itself, with the whole list passed
        // alongside it.
        LanguageDatasetDialog dialog = new LanguageDatasetDialog(
                linkeditTasklib.add.getShell(), originalDataset,
                linkeditTasklibDatasets,
                Messages.LanguageDataset_Dialog_Title_Edit, false);

        /*
         * Update table if OK pressed on dialog
         */
        if (dialog.open() == IDialogConstants.OK_ID) {

            ILanguageDataset languageDataset = dialog.getDialogObject();
            if (!"".equals(languageDataset.getDataset())) { //$NON-NLS-1$
                // The chosen object in the list is updated in place rather than replaced, so its
                // position and list membership stay the same.
                originalDataset.update(languageDataset);
                // Only this row's label is refreshed; a null property list means all properties
                // may have changed.
                linkeditTasklib.viewer.update(originalDataset, null);
                setItemMessage(linkeditTasklib.decoration, null);
                setPageComplete(validate());
            }
        }

    }

    /**
     * Move the selection down in the table.
     */
    private final void moveDownTasklibDataset() {

        // Reorders by removing and reinserting the first selected entry one place later; for [A,
        // B, C] with B selected, removal gives [A, C] and insertion at index 2 gives [A, C, B].
        IStructuredSelection selection = (IStructuredSelection) linkeditTasklib.viewer
                .getSelection();
        ILanguageDataset languageDataset = (ILanguageDataset) selection
                .getFirstElement();

        // The index is taken before removal; inserting at that index plus one then lands exactly
        // one slot further down.
        int count = linkeditTasklibDatasets.indexOf(languageDataset);
        linkeditTasklibDatasets.remove(languageDataset);
        linkeditTasklibDatasets.add(count + 1, languageDataset);
        // The input is reset to the same list and refreshed so the table shows the new order.
        linkeditTasklib.viewer.setInput(linkeditTasklibDatasets);
        linkeditTasklib.viewer.refresh();
        // Restoring the earlier selection keeps the moved entry highlighted so it can be moved
        // again.
        linkeditTasklib.viewer.setSelection(selection);
        // The entry's new position can change which of Up and Down is enabled.
        updateTasklibEnablement();

    }

    /**
     * Move the selection up in the table.
     */
    private final void moveUpTasklibDataset() {

        // Mirror of moving down: for [A, B, C] with B selected, removal gives [A, C] and insertion
        // at index 0 gives [B, A, C].
        IStructuredSelection selection = (IStructuredSelection) linkeditTasklib.viewer
                .getSelection();
        ILanguageDataset languageDataset = (ILanguageDataset) selection
                .getFirstElement();

        // The index is taken before removal; the Up button is disabled at index 0, so the
        // insertion index is at least 0 when called from the button.
        int count = linkeditTasklibDatasets.indexOf(languageDataset);
        linkeditTasklibDatasets.remove(languageDataset);
        linkeditTasklibDatasets.add(count - 1, languageDataset);
        // Reset and refresh the viewer on the reordered list, as for moving down.
        linkeditTasklib.viewer.setInput(linkeditTasklibDatasets);
        linkeditTasklib.viewer.refresh();
        // Reselect the moved entry and recompute button enablement.
        linkeditTasklib.viewer.setSelection(selection);
        updateTasklibEnablement();

    }

    /**
     * Remove a dataset from the table.
     */
    private final void removeTasklibDataset() {

        // Only the first selected element is taken from the selection.
        IStructuredSelection selection = (IStructuredSelection) linkeditTasklib.viewer
                .getSelection();
        ILanguageDataset languageDataset = (ILanguageDataset) selection
                .getFirstElement();

        // The element is removed from the model list and from the viewer, keeping the two in step.
        linkeditTasklibDatasets.remove(languageDataset);
        linkeditTasklib.viewer.remove(languageDataset);
        // Completion is recomputed after removal; task-library validation accepts any list,
        // including an empty one.
        setPageComplete(validate());

    }

    /**
     * Set enablement for buttons.
     */
    private final void updateTasklibEnablement() {

        // Computes each button's enabled state from the current selection and list; for example,
        // with [A, B, C] and A selected, Edit, Remove and Down are on and Up is off.
        IStructuredSelection selection = (IStructuredSelection) linkeditTasklib.viewer
                .getSelection();
        // Edit and Remove also require a non-empty list, so both are off once the last entry is
        // removed and the table is empty.
        boolean haveData = !linkeditTasklibDatasets.isEmpty();

        // Add never depends on selection.
        linkeditTasklib.add.setEnabled(true);
        // Edit needs exactly one selected row; with two rows selected it is off while Remove stays
        // on.
        linkeditTasklib.edit.setEnabled(haveData && selection.size() == 1);
        linkeditTasklib.remove.setEnabled(haveData && !selection.isEmpty());

        // With nothing selected neither move has a target, so both stay off.
        if (selection.isEmpty()) {
            linkeditTasklib.up.setEnabled(false);
            linkeditTasklib.down.setEnabled(false);
        } else {
            // Up and Down are decided from the first selected element's index in the model list.
            Object first = selection.getFirstElement();
            int size = linkeditTasklibDatasets.size();
            int count = linkeditTasklibDatasets.indexOf(first);
            // Up is off at the top of the list; with a single entry its index is 0, so Up is off.
            if (size == 0 || count == 0) {
                linkeditTasklib.up.setEnabled(false);
            } else {
                linkeditTasklib.up.setEnabled(true);
            }
            // Down is off at the last index; with a single entry 0 equals size - 1, so Down is off
            // as well.
            if (size == 0 || count == size - 1) {
                linkeditTasklib.down.setEnabled(false);
            } else {
                linkeditTasklib.down.setEnabled(true);
            }
        }

    }

    /**
     * Get the linkedit CALL option.
     */
    public final BinderCall getLinkeditOptionCall() {
        // Before the page is built the combo is null and the value at index 0 is returned;
        // otherwise the trimmed label is mapped to an index and then to the BinderCall value.
        return linkeditOptionCall.item == null ? BinderCall.get(0)
                : BinderCall.get(BinderCall.getLabelIndex(
                        linkeditOptionCall.item.getText().trim()));
    }

    /**
     * Get the other linkedit options.
     */
    public final String getLinkeditOptionOther() {
        // Trimmed free-text options, or an empty string before the page is built.
        return linkeditOptionOther.item == null ? "" //$NON-NLS-1$
                : linkeditOptionOther.item.getText().trim();
    }

    /**
     * Get the linkedit LET option.
     */
    public final BinderLet getLinkeditOptionLet() {
        // Same label-to-value lookup as for CALL, using BinderLet.
        return linkeditOptionLet.item == null ? BinderLet.get(0)
                : BinderLet.get(BinderLet.getLabelIndex(
                        linkeditOptionLet.item.getText().trim()));
    }

    /**
     * Get the linkedit REUS option.
     */
    public final BinderReus getLinkeditOptionReus() {
        // Same label-to-value lookup as for CALL, using BinderReus.
        return linkeditOptionReus.item == null ? BinderReus.get(0)
                : BinderReus.get(BinderReus.getLabelIndex(
                        linkeditOptionReus.item.getText().trim()));
    }

    /**
     * Get the linkedit XREF option.
     */
    public final BinderXref getLinkeditOptionXref() {
        // Same label-to-value lookup as for CALL, using BinderXref.
        return linkeditOptionXref.item == null ? BinderXref.get(0)
                : BinderXref.get(BinderXref.getLabelIndex(
                        linkeditOptionXref.item.getText().trim()));
    }

    /**
     * Get the linkedit SYSLMOD dataset.
     */
    public final String getLinkeditSyslmod() {
        // Trimmed SYSLMOD name; the empty string before the page is built makes
        // validateLinkeditSyslmod fail.
        return linkeditSyslmod.item == null ? "" //$NON-NLS-1$
                : linkeditSyslmod.item.getText().trim();
    }

    /**
     * Get the linkedit SYSPRINT dataset.
     */
    public final String getLinkeditSysprint() {
        // Trimmed SYSPRINT name; empty before the page is built, which fails its validation.
        return linkeditSysprint.item == null ? "" //$NON-NLS-1$
                : linkeditSysprint.item.getText().trim();
    }

    /**
     * Get user tasklib setting.
     */
    public final List<ILanguageDataset> getLinkeditTasklib() {
        // Returns the live model list, not a copy, so changes made by the caller show up in the
        // table after the next refresh.
        return linkeditTasklibDatasets;
    }

    /**
     * Get the default preferences.
     */
    public final IPackagingLanguageAsm getOurDefaults() {
        // Casts the preset to the Assembler type; a preset of another type makes this throw
        // ClassCastException, and with no preset set it returns null and the callers fail.
        return (IPackagingLanguageAsm) defaults;
    }

    /**
     * Return the wizard, properly cast.
     */
    public final NewPackagingLanguageWizard getOurWizard() {
        // Casts the owning wizard; the page must be added to a NewPackagingLanguageWizard.
        return (NewPackagingLanguageWizard) getWizard();
    }

    /**
     * Get the selected configuration project.
     */
    public final IProject getProjectHandle() {
        // Delegates to the wizard for the project selected there.
        return getOurWizard().getProject();
    }

    /**
     * Get the overall page completion status.
     */
    public final boolean isPageComplete() {
        // Completion is recomputed from the fields on every query instead of reading the stored
        // flag; validate also updates page messages and decorations as it runs.
        return validate();
    }

    /**
     * Flush the page.
     */
    public final void reset() {
        // Before createControl the widgets are null, so a reset is skipped rather than attempted.
        if (created) {

            // Each combo is reselected by the index of the default value in its label list, the
            // same lookup used when the combo was created.
            linkeditOptionCall.item.select(BinderCall
                    .getIndex(getOurDefaults().getLinkeditOptionCall()));
            linkeditOptionLet.item.select(BinderLet
                    .getIndex(getOurDefaults().getLinkeditOptionLet()));
            linkeditOptionReus.item.select(BinderReus
                    .getIndex(getOurDefaults().getLinkeditOptionReus()));
            linkeditOptionXref.item.select(BinderXref
                    .getIndex(getOurDefaults().getLinkeditOptionXref()));

            // Setting the text fires the modify listeners, so validation runs again as each field
            // is restored.
            linkeditOptionOther.item.setText(
                    getOurDefaults().getLinkeditOptionOther());
            linkeditSyslmod.item.setText(getOurDefaults().getLinkeditSyslmod());
            linkeditSysprint
                    .item.setText(getOurDefaults().getLinkeditSysprint());

            // A fresh copy of the defaults' list replaces the model list, and the viewer is
            // pointed at the new object so later add and remove calls stay in step with it.
            linkeditTasklibDatasets = new ArrayList<ILanguageDataset>(
                    getOurDefaults().getLinkeditTasklib());
            linkeditTasklib.viewer.setInput(linkeditTasklibDatasets);
            linkeditTasklib.viewer.refresh();

        }
    }

    /**
     * Set the default settings to use.
     */
    public final void setDefaults(final IPackagingLanguage preset) {
        // Must be called before createControl and reset; the preset is expected to be an
        // IPackagingLanguageAsm.
        defaults = preset;
    }

    /**
     * Utility method: Update message (error).
     * 
     * @param controlDecoration
     *            Control decoration to update.
     * @param s
     *            Error message to set.
     */
    private final void setItemMessage(final ControlDecoration controlDecoration,
            final String s) {
        // Shorthand that marks the message, if any, as an error rather than a required-field
        // notice.
        setItemMessage(controlDecoration, s, false);
    }

    /**
     * Utility method: Update message (error).
     * 
     * @param controlDecoration
     *            Control decoration to update.
     * @param s
     *            Error message to set.
     * @param required
     *            Flag for required, otherwise error.
     */
    private final void setItemMessage(final ControlDecoration controlDecoration,
            final String s, final boolean required) {
        // A null decoration is ignored, so the call is harmless for items whose decoration was
        // never created.
        if (controlDecoration != null) {
            // A non-null message picks the standard required or error image from the field
            // decoration registry and sets the message as the hover text.
            if (s != null) {
                if (required) {
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault()
                            .getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED)
                            .getImage());
                } else {
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault()
                            .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
                            .getImage());
                }
                controlDecoration.setDescriptionText(s);
            } else {
                // With no message the decoration is hidden, its image cleared and then shown
                // again, which leaves nothing visible.
                controlDecoration.hide();
                controlDecoration.setImage(null);
                controlDecoration.show();
            }
        }
    }

    /**
     * Wizard page visibility.
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    @Override
    public final void setVisible(final boolean visible) {
        // When the page becomes visible, focus goes to the SYSLMOD field, the first field that can
        // block completion.
        super.setVisible(visible);
        if (visible) {
            linkeditSyslmod.item.setFocus();
        }
    }

    /**
     * Overall validation.
     */
    public final boolean validate() {
        // Runs the field checks in a fixed order and stops at the first failure, so the page
        // message describes the first failing field and later fields keep their old decorations;
        // each passing check clears the page message, so a success after a failure cannot hide it.
        if (!validateLinkeditOptionCall()) {
            return false;
        }
        if (!validateLinkeditOptionLet()) {
            return false;
        }
        if (!validateLinkeditOptionReus()) {
            return false;
        }
        if (!validateLinkeditOptionXref()) {
            return false;
        }
        if (!validateLinkeditOptionOther()) {
            return false;
        }
        if (!validateLinkeditSyslmod()) {
            return false;
        }
        if (!validateLinkeditSysprint()) {
            return false;
        }
        if (!validateLinkeditTasklib()) {
            return false;
        }
        return true;
    }

    /**
     * Individual linkeditOptionCall validation.
     */
    private final boolean validateLinkeditOptionCall() {

        /*
         * Validate and accept entry
         */
        setItemMessage(linkeditOptionCall.decoration, null);
        // CALL is picked from a fixed list, so the check clears its decoration and the page
        // messages and always succeeds.
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Individual linkeditOptionOther validation.
     */
    private final boolean validateLinkeditOptionOther() {

        /*
         * Validate and accept entry
         */
        setItemMessage(linkeditOptionOther.decoration, null);
        // The free-text options are accepted as typed; the check only clears messages and always
        // succeeds.
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Individual linkeditOptionLet validation.
     */
    private final boolean validateLinkeditOptionLet() {

        /*
         * Validate and accept entry
         */
        setItemMessage(linkeditOptionLet.decoration, null);
        // Same unconditional acceptance as for CALL, applied to LET.
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Individual linkeditOptionReus validation.
     */
    private final boolean validateLinkeditOptionReus() {

        /*
         * Validate and accept entry
         */
        setItemMessage(linkeditOptionReus.decoration, null);
        // Same unconditional acceptance as for CALL, applied to REUS.
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Individual linkeditOptionXref validation.
     */
    private final boolean validateLinkeditOptionXref() {

        /*
         * Validate and accept entry
         */
        setItemMessage(linkeditOptionXref.decoration, null);
        // Same unconditional acceptance as for CALL, applied to XREF.
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Individual linkeditSyslmod validation.
     */
    private final boolean validateLinkeditSyslmod() {

        /*
         * Validate and accept entry (message, flag)
         */
        if (!Verification.isNonBlank(getLinkeditSyslmod())) {
            // A blank SYSLMOD, including the empty string before the page is built, gets the
            // required-field decoration and the same text as an ordinary page message, not an
            // error, and fails validation.
            setItemMessage(linkeditSyslmod.decoration,
                    Messages.NewPackagingLanguageWizardPage02ASM_Error_NonEmpty_LinkeditSyslmod,
                    true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage02ASM_Error_NonEmpty_LinkeditSyslmod);
            return false;
        }
        // A non-blank value clears the decoration and page messages.
        setItemMessage(linkeditSyslmod.decoration, null);
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Individual linkeditSysprint validation.
     */
    private final boolean validateLinkeditSysprint() {

        /*
         * Validate and accept entry (message, flag)
         */
        if (!Verification.isNonBlank(getLinkeditSysprint())) {
            // Same required-field handling as SYSLMOD, applied to SYSPRINT.
            setItemMessage(linkeditSysprint.decoration,
                    Messages.NewPackagingLanguageWizardPage02ASM_Error_NonEmpty_LinkeditSysprint,
                    true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingLanguageWizardPage02ASM_Error_NonEmpty_LinkeditSysprint);
            return false;
        }
        // A non-blank SYSPRINT clears its decoration and the page messages.
        setItemMessage(linkeditSysprint.decoration, null);
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Individual linkeditTasklib validation.
     */
    private final boolean validateLinkeditTasklib() {

        /*
         * Validate and accept entry
         */
        setItemMessage(linkeditTasklib.decoration, null);
        // Any task-library list is accepted, including an empty one; the check only clears the
        // table label's decoration and the page messages.
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

}
