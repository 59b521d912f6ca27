package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.smpe.common.IOrchestratorBuild;
import com.ibm.team.enterprise.smpe.ui.elements.BuildDefinitionLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.NarrowTitleAreaDialog;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The orchestrated build definitions dialog
 *
 */
public class OrchestratedBuildDialog extends NarrowTitleAreaDialog {

    // minimum dialog width
    private static final int MinimumDialogW = 255;

    // minimum dialog height
    private static final int MinimumDialogH = 150;

    // combo widget width
    private static final int SWG_WIDTH_COMBO = 200;

    // label/button widget width
    private static final int SWG_WIDTH_LABEL = 120;

    // control widget height
    private static final int SWG_HEIGHT = 18;

    // table viewer minimum number of items
    private static final int tableItemMinimum = 9;

    // desired build label
    private static final String buildLabel = Messages.OrchestratedBuild_Dialog_Label_Build;

    // dependent checkbox label
    private static final String dependentLabel = Messages.OrchestratedBuild_Dialog_Label_Dependent;

    // enabled checkbox label
    private static final String enabledLabel = Messages.OrchestratedBuild_Dialog_Label_Enabled;

    // housekeeping checkbox label
    private static final String housekeepingLabel = Messages.OrchestratedBuild_Dialog_Label_Housekeeping;

    // primary checkbox label
    private static final String primaryLabel = Messages.OrchestratedBuild_Dialog_Label_Primary;

    // secondary checkbox label
    private static final String secondaryLabel = Messages.OrchestratedBuild_Dialog_Label_Secondary;

    // orchestrated build dialog object
    private final IOrchestratorBuild orchestratorBuild;

    // build definition id to definition map 
    private final Map<String, IBuildDefinition> buildDefinitionIds;

    // available build definition id to definition map 
    private final Map<String, IBuildDefinition> availableDefinitionIds;

    // build engine id to engine map
    private final Map<String, IBuildEngine> buildEngineIds;

    // all definitions
    private final List<IBuildDefinition> dependsOnDefinitions;

    // parent shell
    private final Shell parentShell;

    // orchestrated build dialog title
    private final String title;

    // build combobox items
    private final String[] buildIds;

    // form toolkit
    private FormToolkit toolkit;

    // dependent checkbox
    private DialogButtonItem dependentItem;

    // enabled checkbox
    private DialogButtonItem enabledItem;

    // housekeeping checkbox
    private DialogButtonItem housekeepingItem;

    // primary checkbox
    private DialogButtonItem primaryItem;

    // secondary checkbox
    private DialogButtonItem secondaryItem;

    // build combobox
    private DialogComboItem buildItem;

    // required builds table viewer
    private DialogTableItem tableItem;

    /**
     * Constructor<br>
     * 
     * Initializes the orchestrated build dialog area
     * 
     * @param parentShell the parent shell
     * @param buildDefinitionIds the total set of build definition ids
     * @param buildEngineIds the total set of build engine ids
     * @param definedBuilds all defined orchestrated build definitions
     * @param original the original orchestrated build definition object
     * @param title the desired orchestrated build dialog title
     */
    public OrchestratedBuildDialog(final Shell parentShell, final Map<String, IBuildDefinition> buildDefinitionIds, final Map<String, IBuildEngine> buildEngineIds, final List<IOrchestratorBuild> definedBuilds, final IOrchestratorBuild original, final String title) {

        // dialog
        super(parentShell, MinimumDialogW, MinimumDialogH);

        // shell
        this.parentShell = parentShell;

        // build definition id to definition map 
        this.buildDefinitionIds = buildDefinitionIds;

        // available build definition id to definition map 
        availableDefinitionIds = new HashMap<String, IBuildDefinition>(buildDefinitionIds);

        // build engine id to engine map
        this.buildEngineIds = buildEngineIds;

        // build object
        orchestratorBuild = original.newCopy();

        // dialog title
        this.title = title;

        // remove defined orchestrated builds
        for (IOrchestratorBuild definedBuild : definedBuilds) {

            // not the build being edited
            if (!orchestratorBuild.hasBuildDefinition() || !orchestratorBuild.getBuildDefinition().sameItemId(definedBuild.getBuildDefinition())) {

                // remove orchestrated build definition
                availableDefinitionIds.remove(definedBuild.getBuildDefinition().getId());
            }
        }

        // set build ids
        buildIds = new String[availableDefinitionIds.size() + 1];

        // initialize 
        buildIds[0] = ""; //$NON-NLS-1$

        // available build ids
        List<String> ids = new ArrayList<String>(availableDefinitionIds.keySet());

        // sort alphabetically
        Collections.sort(ids);

        // copy ids to array
        System.arraycopy(ids.toArray(), 0, buildIds, 1, availableDefinitionIds.size());

        // sort dependent builds
        dependsOnDefinitions = getBuilds(buildDefinitionIds.values());
    }

    /**
     * The toolkit must exist before createTableItem uses it. Listeners are added only after every
     * item exists, because each listener touches the other items.
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // form toolkit
        toolkit = new FormToolkit(Display.getDefault());

        // form background
        toolkit.setBackground(null);

        // super
        Composite composite = (Composite) super.createDialogArea(parent);

        // set layout
        composite.setLayout(new GridLayout(2, false));

        // layout data
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        // horizontal span
        gridData.horizontalSpan = 2;

        // set layout data
        composite.setLayoutData(gridData);

        // dialog title
        setTitle(title);

        // dialog message
        setMessage(Messages.OrchestratedBuild_Dialog_Title_Message);

        // set help available
        setHelpAvailable(true);

        // set composite
        Composite itemComposite = new Composite(composite, SWT.NONE);

        // layout data
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        // horizontal span
        gridData.horizontalSpan = 2;

        // set layout data
        itemComposite.setLayoutData(gridData);

        // layout
        GridLayout gridLayout = new GridLayout(2, false);

        // top margin
        gridLayout.marginTop = 5;

        // height margin
        gridLayout.marginHeight = 0;

        // horizontal spacing
        gridLayout.horizontalSpacing = 8;

        // verticallSpacing
        gridLayout.verticalSpacing = 5;

        // set layout
        itemComposite.setLayout(gridLayout);

        // desired build
        buildItem = createComboboxItem(itemComposite, buildLabel, buildIds, getBuildIndex(orchestratorBuild.getBuildDefinitionId()));

        // enabled checkbox
        enabledItem = createCheckboxItem(itemComposite, enabledLabel, orchestratorBuild.isEnabled());

        // primary checkbox
        primaryItem = createCheckboxItem(itemComposite, primaryLabel, orchestratorBuild.isPrimary());

        // secondary checkbox
        secondaryItem = createCheckboxItem(itemComposite, secondaryLabel, orchestratorBuild.isSecondary());

        // dependent checkbox
        dependentItem = createCheckboxItem(itemComposite, dependentLabel, orchestratorBuild.isDependent());

        // housekeeping checkbox
        housekeepingItem = createCheckboxItem(itemComposite, housekeepingLabel, orchestratorBuild.isHousekeeping());

        // set composite
        Composite tableComposite = new Composite(composite, SWT.NONE);

        // layout data
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        // horizontal span
        gridData.horizontalSpan = 2;

        // set layout data
        tableComposite.setLayoutData(gridData);

        // layout
        gridLayout = new GridLayout(2, false);

        // top margin
        gridLayout.marginTop = 5;

        // height margin
        gridLayout.marginHeight = 0;

        // horizontal spacing
        gridLayout.horizontalSpacing = 5;

        // verticalSpacing
        gridLayout.verticalSpacing = 5;

        // set layout
        tableComposite.setLayout(gridLayout);

        // required builds table
        tableItem = createTableItem(tableComposite, orchestratorBuild.getDependsOn());

        // build listener
        buildItem.item.addModifyListener(new ModifyListener() {

            // The combo items are buildIds in the same order, so a selection index maps straight
            // back to an id. Index 0 is the leading placeholder entry added in the constructor.
            // Engines are recomputed here from the chosen definition, and this listener is the
            // only place in the dialog that changes them.
            @Override
            public void modifyText(ModifyEvent event) {

                // set build definition
                orchestratorBuild.setBuildDefinition(buildDefinitionIds.get(buildIds[buildItem.item.getSelectionIndex()]));

                // set build engines
                orchestratorBuild.setBuildEngines(getEngines(orchestratorBuild.getBuildDefinition(), buildEngineIds.values()));

                // initialize
                setItemMessage(buildItem.deco, null);

                // set dependent builds
                dependsOnDefinitions.clear();
                // The candidate list is refilled in place because the field is final and is handed
                // to the edit dialog on each Edit press. The newly chosen definition is then
                // removed so a build cannot list itself as a prerequisite.
                dependsOnDefinitions.addAll(getBuilds(buildDefinitionIds.values()));

                // remove self from required builds
                dependsOnDefinitions.remove(orchestratorBuild.getBuildDefinition());

            }

        });

        // enabled listener
        enabledItem.item.addSelectionListener(new SelectionAdapter() {

            // Enabled is independent of the build type, so it locks no other control.
            @Override
            public void widgetSelected(SelectionEvent e) {
                // toggle 'enabled' checkbox
                orchestratorBuild.setEnabled(enabledItem.item.getSelection());

                // initialize
                setItemMessage(enabledItem.deco, null);
            }

        });

        // primary listener
        primaryItem.item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // toggle 'primary' checkbox
                orchestratorBuild.setPrimary(primaryItem.item.getSelection());

                // initialize
                setItemMessage(primaryItem.deco, null);

                // handle primary
                if (orchestratorBuild.isPrimary()) {
                    // Primary excludes the other three build types, so their checkboxes are locked
                    // while it is ticked. okPressed repeats the exclusivity check, so this locking
                    // only guides the user.
                    secondaryItem.item.setEnabled(false);
                    dependentItem.item.setEnabled(false);
                    housekeepingItem.item.setEnabled(false);
                }
                else {
                    // Unticking re-enables all three, whatever their own state is.
                    secondaryItem.item.setEnabled(true);
                    dependentItem.item.setEnabled(true);
                    housekeepingItem.item.setEnabled(true);
                }

            }

        });

        // secondary listener
        secondaryItem.item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // toggle 'secondary' checkbox
                orchestratorBuild.setSecondary(secondaryItem.item.getSelection());

                // initialize
                setItemMessage(secondaryItem.deco, null);

                // handle secondary
                if (orchestratorBuild.isSecondary()) {
                    // Secondary excludes the other three types in the same way that primary does.
                    primaryItem.item.setEnabled(false);
                    dependentItem.item.setEnabled(false);
                    housekeepingItem.item.setEnabled(false);
                }
                else {
                    primaryItem.item.setEnabled(true);
                    dependentItem.item.setEnabled(true);
                    housekeepingItem.item.setEnabled(true);
                }

            }

        });

        // dependent listener
        dependentItem.item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // toggle 'dependent' checkbox
                orchestratorBuild.setDependent(dependentItem.item.getSelection());

                // initialize
                setItemMessage(dependentItem.deco, null);

                // handle dependent
                if (orchestratorBuild.isDependent()) {
                    // Dependent and housekeeping are the two types that take prerequisites, so
                    // only they unlock the table's edit button.
                    primaryItem.item.setEnabled(false);
                    secondaryItem.item.setEnabled(false);
                    housekeepingItem.item.setEnabled(false);

                    // enable required builds table
                    setTableItemEnabled(true);
                }
                else {
                    // Unticking also disables the table, which clears any prerequisites already
                    // picked.
                    primaryItem.item.setEnabled(true);
                    secondaryItem.item.setEnabled(true);
                    housekeepingItem.item.setEnabled(true);

                    // disable required builds table
                    setTableItemEnabled(false);
                }
            }

        });

        // housekeeping listener
        housekeepingItem.item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // toggle 'housekeeping' checkbox
                orchestratorBuild.setHousekeeping(housekeepingItem.item.getSelection());

                // initialize
                setItemMessage(housekeepingItem.deco, null);

                // handle housekeeping
                if (orchestratorBuild.isHousekeeping()) {
                    // Housekeeping locks the other three types and unlocks the prerequisite table.
                    primaryItem.item.setEnabled(false);
                    secondaryItem.item.setEnabled(false);
                    dependentItem.item.setEnabled(false);

                    // enable required builds table
                    setTableItemEnabled(true);
                }
                else {
                    // Prerequisites are cleared through setTableItemEnabled(false) below.
                    primaryItem.item.setEnabled(true);
                    secondaryItem.item.setEnabled(true);
                    dependentItem.item.setEnabled(true);

                    // disable required builds table
                    setTableItemEnabled(false);
                }
            }

        });

        // desired build help
        buildItem.item.addHelpListener(new HelpListener() {

            // F1 on a control opens a modal message box over the parent shell with that control's
            // help text. The other help listeners follow the same pattern.
            @Override
            public void helpRequested(HelpEvent event) {

                // message box
                MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);

                // title
                helpDialog.setText(Messages.OrchestratedBuild_Dialog_HelpLbl_Build);

                // message
                helpDialog.setMessage(Messages.OrchestratedBuild_Dialog_HelpTxt_Build);

                // open
                helpDialog.open();
            }

        });

        // enabled help
        enabledItem.item.addHelpListener(new HelpListener() {

            @Override
            public void helpRequested(HelpEvent event) {

                // message box
                MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);

                // title
                helpDialog.setText(Messages.OrchestratedBuild_Dialog_HelpLbl_Enabled);

                // message
                helpDialog.setMessage(Messages.OrchestratedBuild_Dialog_HelpTxt_Enabled);

                // open
                helpDialog.open();
            }

        });

        // primary help
        primaryItem.item.addHelpListener(new HelpListener() {

            @Override
            public void helpRequested(HelpEvent event) {

                // message box
                MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);

                // title
                helpDialog.setText(Messages.OrchestratedBuild_Dialog_HelpLbl_Primary);

                // message
                helpDialog.setMessage(Messages.OrchestratedBuild_Dialog_HelpTxt_Primary);

                // open
                helpDialog.open();
            }

        });

        // secondary help
        secondaryItem.item.addHelpListener(new HelpListener() {

            @Override
            public void helpRequested(HelpEvent event) {

                // message box
                MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);

                // title
                helpDialog.setText(Messages.OrchestratedBuild_Dialog_HelpLbl_Secondary);

                // message
                helpDialog.setMessage(Messages.OrchestratedBuild_Dialog_HelpTxt_Secondary);

                // open
                helpDialog.open();
            }

        });

        // dependent help
        dependentItem.item.addHelpListener(new HelpListener() {

            @Override
            public void helpRequested(HelpEvent event) {

                // message box
                MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);

                // title
                helpDialog.setText(Messages.OrchestratedBuild_Dialog_HelpLbl_Dependent);

                // message
                helpDialog.setMessage(Messages.OrchestratedBuild_Dialog_HelpTxt_Dependent);

                // open
                helpDialog.open();
            }

        });

        // housekeeping help
        housekeepingItem.item.addHelpListener(new HelpListener() {

            @Override
            public void helpRequested(HelpEvent event) {

                // message box
                MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);

                // title
                helpDialog.setText(Messages.OrchestratedBuild_Dialog_HelpLbl_Housekeeping);

                // message
                helpDialog.setMessage(Messages.OrchestratedBuild_Dialog_HelpTxt_Housekeeping);

                // open
                helpDialog.open();
            }

        });

        // UI tweaks
        applyDialogFont(itemComposite);

        // disable build combobox
        if (orchestratorBuild.hasBuildDefinition()) {
            // An existing build's definition cannot be changed, so the combo is locked. Its
            // engines then stay as the build object had them, because only the combo listener
            // recomputes them.
            buildItem.item.setEnabled(false);
        }

        // enable/disable required builds table
        if (orchestratorBuild.isDependent() || orchestratorBuild.isHousekeeping()) {
            // The table starts in the state the dependent and housekeeping listeners would give
            // it.
            setTableItemEnabled(true);
        }
        else {
            // This runs when the dialog opens, so a build that is neither dependent nor
            // housekeeping has its stored prerequisites cleared before the user touches anything.
            // It must follow createTableItem because it uses tableItem.
            setTableItemEnabled(false);
        }

        return composite;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        // shell title
        shell.setText(Messages.OrchestratedBuild_Dialog_Title);
    }

    /**
     * Create checkbox item
     * 
     * @param composite parent composite
     * @param itemLabel item label
     * @param value value
     * @return item
     */
    private final DialogButtonItem createCheckboxItem(Composite composite, String itemLabel, Boolean value) {

        // dialog wrapped item
        DialogButtonItem dialogItem = new DialogButtonItem();

        // widget label
        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(itemLabel);
        // Labels get a fixed 120 x 18 size hint, and the checkbox uses the same hint so the rows
        // line up.
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWG_HEIGHT).applyTo(dialogItem.label);

        // widget 
        dialogItem.item = new Button(composite, SWT.CHECK | SWT.FLAT);
        // The Boolean is unboxed here, so a null flag from the build object throws
        // NullPointerException.
        dialogItem.item.setSelection(value);
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWG_HEIGHT).applyTo(dialogItem.item);

        // widget decoration
        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        // wrapped item
        return dialogItem;
    }

    /**
     * Create combobox item
     * 
     * @param composite parent composite
     * @param itemLabel item label
     * @param values item values
     * @param index default index
     * @return item
     */
    private final DialogComboItem createComboboxItem(Composite composite, String itemLabel, String[] values, Integer index) {

        // dialog wrapped item
        DialogComboItem dialogItem = new DialogComboItem();

        // widget label
        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(itemLabel);
        // The label is centred vertically so it lines up with the taller combo.
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWG_HEIGHT).align(SWT.BEGINNING, SWT.CENTER).applyTo(dialogItem.label);

        // widget combobox
        dialogItem.item = new Combo(composite, SWT.READ_ONLY);
        dialogItem.item.setItems(values);
        // The index comes from getBuildIndex, so an unknown or absent id selects entry 0, the
        // placeholder. The Integer is unboxed here, and a null index would throw.
        dialogItem.item.select(index);
        // The combo gets a 200-pixel width hint, wider than the labels.
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_COMBO, SWG_HEIGHT).applyTo(dialogItem.item);

        // widget decoration
        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        // wrapped item
        return dialogItem;
    }

    /**
     * Create table item
     * 
     * @param composite parent composite
     * @param values item values
     * @return item
     */
    private final DialogTableItem createTableItem(Composite composite, List values) {

        // dialog wrapped item
        DialogTableItem dialogItem = new DialogTableItem();

        // intermediate table composite
        Composite tableComposite = toolkit.createComposite(composite);

        // create table
        dialogItem.item = toolkit.createTable(tableComposite, SWT.H_SCROLL | SWT.V_SCROLL);
        dialogItem.item.setHeaderVisible(true);
        toolkit.setBorderStyle(SWT.BORDER);

        // layout data
        dialogItem.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A width hint of 1 keeps the table's preferred width from widening the dialog, while FILL
        // with grab still stretches it to the space available.
        dialogItem.grid.widthHint = 1;
        // The table is nine rows tall; with 20-pixel rows, for example, the hint is 180 pixels.
        dialogItem.grid.heightHint = dialogItem.item.getItemHeight() * tableItemMinimum;

        // set layout
        tableComposite.setLayoutData(dialogItem.grid);
        tableComposite.setLayout(new FillLayout());

        // widget decoration
        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        // layout
        TableColumnLayout tableLayout = new TableColumnLayout();

        // table colum
        TableColumn tableColumn = new TableColumn(dialogItem.item, SWT.NONE);
        // TableColumnLayout needs the table to be the only child of its composite, which is why
        // the table sits in its own intermediate composite. A weight of 100 on the single column
        // gives it the full width.
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(100, true));
        tableColumn.setText(Messages.OrchestratedBuild_Dialog_Table_Header);

        // set layout
        tableComposite.setLayout(tableLayout);

        // table viewer
        dialogItem.viewer = new TableViewer(dialogItem.item);

        // set content provider
        dialogItem.viewer.setContentProvider(new ListContentProvider());

        // set label provider
        dialogItem.viewer.setLabelProvider(new BuildDefinitionLabelProvider());

        // set input
        dialogItem.viewer.setInput(values);

        // edit button composite
        Composite buttonComposite = toolkit.createComposite(composite);
        // The button column sits at the right edge and grabs the available height.
        buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
        buttonComposite.setLayout(new GridLayout(1, false));

        // edit button
        dialogItem.edit = toolkit.createButton(buttonComposite, DialogTableItem.EditLabel, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(dialogItem.edit);

        // edit prerequisite definitions listener
        dialogItem.edit.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The edit dialog receives the current candidates and the current prerequisites.
                // On OK, the choice is sorted by id and replaces dependsOn. On cancel, nothing
                // changes.
                EditPrerequisiteBuildsDialog dialog = new EditPrerequisiteBuildsDialog(parentShell, dependsOnDefinitions, orchestratorBuild.getDependsOn());

                if (dialog.open() == Window.OK) {

                    // dependent definitions
                    orchestratorBuild.setDependsOn(getBuilds(dialog.getChosenDefinitions()));

                    // set new input
                    dialogItem.viewer.setInput(orchestratorBuild.getDependsOn());

                    // refresh viewer
                    dialogItem.viewer.refresh();
                }
            }

        });

        // wrapped item
        return dialogItem;
    }

    /**
     * Get build index.
     * 
     * @param id build id
     * @return index
     */
    private final int getBuildIndex(String id) {
        for (int i = 0; i < buildIds.length; i++) {
            // Calling equals on the array entry means a null id does not throw; it simply never
            // matches.
            if (buildIds[i].equals(id)) {
                return i;
            }
        }

        // With no match, selection falls back to the placeholder at index 0.
        return 0;
    }

    /**
     * Get ordered list of builds
     * 
     * @param builds build collection
     * @return list of build definitions sorted by id
     */
    private final List<IBuildDefinition> getBuilds(Collection<IBuildDefinition> builds) {

        // built definition list
        List<IBuildDefinition> result = new ArrayList<IBuildDefinition>(builds);

        // sort build definitions
        Collections.sort(result, new Comparator<IBuildDefinition>() {

            @Override
            public int compare(IBuildDefinition o1, IBuildDefinition o2) {
                // This sorts by id with String.compareTo, which is case-sensitive: "Zeta" sorts
                // before "alpha" because uppercase letters come first. A null id throws. This is
                // the same natural order used for the combo ids.
                return o1.getId().compareTo(o2.getId());
            }

        });

        return result;
    }

    /**
     * Get dialog object
     * 
     * @return dialog object
     */
    public final IOrchestratorBuild getDialogObject() {
        // Every control changes this object as soon as it is clicked, so after Cancel it still
        // holds the user's clicks. Read it only after OK.
        return orchestratorBuild;
    }

    /**
     * Get ordered list of engines
     *
     * @param definition build definition
     * @param engines build engine collection 
     * @return list of engines
     */
    private final List<IBuildEngine> getEngines(IBuildDefinition definition, Collection<IBuildEngine> engines) {

        // list of engine objects
        List<IBuildEngine> result = new ArrayList<IBuildEngine>();

        // Only engines that report support for the definition are kept, and the result is then
        // sorted by id.
        for (IBuildEngine engine : engines) {

            // supported engines
            if (engine.supportsBuildDefinition(definition)) {
                result.add(engine);
            }
        }

        // sort engine definitions
        Collections.sort(result, new Comparator<IBuildEngine>() {

            @Override
            public int compare(IBuildEngine o1, IBuildEngine o2) {
                // Engines use the same case-sensitive id order.
                return o1.getId().compareTo(o2.getId());
            }

        });

        return result;
    }

    /**
     * Return whether any engine in the specified set is dedicated.
     * 
     * @param engines set of build engines
     * @return true if dedicated
     */
    private final boolean isAnyEngineDedicated(List<IBuildEngine> engines) {

        // This is false for an empty list.
        for (IBuildEngine engine : engines) {

            // an engine is dedicated
            if (isEngineDedicated(engine)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return whether all engine in the specified set are dedicated.
     * 
     * @param engines set of build engines
     * @return true if dedicated
     */
    private final boolean isEngineDedicated(List<IBuildEngine> engines) {

        // This is true for an empty list, because no engine fails the test. Callers rule out the
        // empty case first.
        for (IBuildEngine engine : engines) {

            // not dedicated
            if (!isEngineDedicated(engine)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Return whether the specified engine is dedicated.
     * 
     * @param engine build engine
     * @return true if dedicated
     */
    private final boolean isEngineDedicated(IBuildEngine engine) {

        // build engine configuration element
        IBuildConfigurationElement element = engine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement"); //$NON-NLS-1$
        // An engine without the orchestrator configuration element counts as not dedicated.
        if (element == null) {
            return false;
        }

        // dedicated property
        IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.dedicated"); //$NON-NLS-1$
        // A missing property means not dedicated. A present one counts only when its value reads
        // "true" in any letter case, since Boolean.valueOf(String) gives false for anything else,
        // null included.
        if (property == null) {
            return false;
        }

        // cast
        return Boolean.valueOf(property.getValue());
    }

    /**
     * Return whether all engine in the specified set are general.
     * 
     * @param engines set of build engines
     * @return true if general
     */
    private final boolean isEngineGeneral(List<IBuildEngine> engines) {

        for (IBuildEngine engine : engines) {

            // not general
            if (!isEngineGeneral(engine)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Return whether the specified engine is general.
     * 
     * @param engine build engine
     * @return true if general
     */
    private final boolean isEngineGeneral(IBuildEngine engine) {

        // build engine configuration element
        IBuildConfigurationElement element = engine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement"); //$NON-NLS-1$
        // An engine without the orchestrator configuration element counts as not general.
        if (element == null) {
            return false;
        }

        // general property
        IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.general"); //$NON-NLS-1$
        // A missing property means not general. Otherwise the same Boolean.valueOf rule applies as
        // for dedicated.
        if (property == null) {
            return false;
        }

        // cast
        return Boolean.valueOf(property.getValue());
    }

    /**
     * Every check below runs even after an earlier one fails, so each offending control gets its
     * error marker in a single press. The dialog closes only when ok is still true at the end.
     */
    @Override
    protected void okPressed() {
        boolean ok = true;

        // desired build
        if (buildItem != null && !orchestratorBuild.hasBuildDefinition()) {
            // A definition must be chosen; the remaining checks still run so that all errors
            // appear together.
            setItemMessage(buildItem.deco, Messages.OrchestratedBuild_Dialog_Error_Required_Build);
            ok = false;
        }
        else {
            setItemMessage(buildItem.deco, null);
        }

        // primary 
        if (primaryItem != null && orchestratorBuild.isPrimary()) {

            // no engines
            if (orchestratorBuild.getBuildEngines().isEmpty()) {
                // Primary needs exactly one engine, and that engine must be dedicated. The size
                // checks come first so that get(0) below always has an element.
                setItemMessage(primaryItem.deco, Messages.OrchestratedBuild_Dialog_Error_Required_Engine_Primary);
                ok = false;
            }

            // too many engines
            else if (orchestratorBuild.getBuildEngines().size() != 1) {
                // This is reached only with two or more engines, since the empty case is handled
                // above.
                setItemMessage(primaryItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Engine_Primary_One);
                ok = false;
            }

            // not dedicated engine 
            else if (!isEngineDedicated(orchestratorBuild.getBuildEngines().get(0))) {
                setItemMessage(primaryItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Engine_Primary);
                ok = false;
            }

            // other build types
            else if (orchestratorBuild.isSecondary() || orchestratorBuild.isDependent() || orchestratorBuild.isHousekeeping()) {
                // The same options error is set by each ticked type whose engine checks pass. With
                // two types ticked, both controls can show it.
                setItemMessage(primaryItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Build_Options);
                ok = false;
            }
            else {
                setItemMessage(primaryItem.deco, null);
            }
        }
        else {
            setItemMessage(primaryItem.deco, null);
        }

        // secondary 
        if (secondaryItem != null && orchestratorBuild.isSecondary()) {

            // no engines
            if (orchestratorBuild.getBuildEngines().isEmpty()) {
                // Secondary needs at least one engine, and every engine must be dedicated. The
                // empty check must come first because isEngineDedicated(List) returns true for an
                // empty list.
                setItemMessage(secondaryItem.deco, Messages.OrchestratedBuild_Dialog_Error_Required_Engine_Secondary);
                ok = false;
            }

            // not all dedicated engines
            else if (!isEngineDedicated(orchestratorBuild.getBuildEngines())) {
                setItemMessage(secondaryItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Engine_Secondary);
                ok = false;
            }

            // other build types
            else if (orchestratorBuild.isPrimary() || orchestratorBuild.isDependent() || orchestratorBuild.isHousekeeping()) {
                setItemMessage(secondaryItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Build_Options);
                ok = false;
            }
            else {
                setItemMessage(secondaryItem.deco, null);
            }
        }
        else {
            setItemMessage(secondaryItem.deco, null);
        }

        // dependent 
        if (dependentItem != null && orchestratorBuild.isDependent()) {

            // no dependsOn builds
            if (orchestratorBuild.getDependsOn().isEmpty()) {
                // Dependent needs at least one prerequisite, at least one engine, and every engine
                // marked general. Prerequisites are checked first, so a build missing both reports
                // only the prerequisite error.
                setItemMessage(dependentItem.deco, Messages.OrchestratedBuild_Dialog_Error_Required_Dependent);
                ok = false;
            }

            // no engines
            else if (orchestratorBuild.getBuildEngines().isEmpty()) {
                setItemMessage(dependentItem.deco, Messages.OrchestratedBuild_Dialog_Error_Required_Engine_Dependent);
                ok = false;
            }

            // not all general engines
            else if (!isEngineGeneral(orchestratorBuild.getBuildEngines())) {
                setItemMessage(dependentItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Engine_Dependent);
                ok = false;
            }

            // other build types
            else if (orchestratorBuild.isPrimary() || orchestratorBuild.isSecondary() || orchestratorBuild.isHousekeeping()) {
                setItemMessage(dependentItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Build_Options);
                ok = false;
            }
            else {
                setItemMessage(dependentItem.deco, null);
            }
        }
        else {
            setItemMessage(dependentItem.deco, null);
        }

        // housekeeping 
        if (housekeepingItem != null && orchestratorBuild.isHousekeeping()) {

            // no engines
            if (orchestratorBuild.getBuildEngines().isEmpty()) {
                // Housekeeping needs at least one engine and fails if any engine is dedicated. Its
                // engines need not be marked general, and no prerequisites are required even
                // though its table is enabled.
                setItemMessage(housekeepingItem.deco, Messages.OrchestratedBuild_Dialog_Error_Required_Engine_Housekeeping);
                ok = false;
            }

            // any dedicated engines
            else if (isAnyEngineDedicated(orchestratorBuild.getBuildEngines())) {
                setItemMessage(housekeepingItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Engine_Housekeeping);
                ok = false;
            }

            // other build types
            else if (orchestratorBuild.isPrimary() || orchestratorBuild.isSecondary() || orchestratorBuild.isDependent()) {
                setItemMessage(housekeepingItem.deco, Messages.OrchestratedBuild_Dialog_Error_NotValid_Build_Options);
                ok = false;
            }
            else {
                setItemMessage(housekeepingItem.deco, null);
            }
        }
        else {
            setItemMessage(housekeepingItem.deco, null);
        }

        // ok
        if (ok) {
            // Only a fully valid build closes the dialog. Otherwise the dialog stays open with the
            // markers showing.
            super.okPressed();
        }
    }

    /**
     * Set the decoration hover message for the specified locator item.
     * 
     * @param controlDecoration wrapped locator item
     * @param message desired message
     */
    private void setItemMessage(ControlDecoration controlDecoration, String message) {
        // An error shows the standard error icon, with the message as its hover text.
        if (message != null) {
            controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
            controlDecoration.setDescriptionText(message);
        }
        else {
            // Clearing drops the image, so nothing is drawn. The old description text stays set
            // until the next error replaces it.
            controlDecoration.hide();
            controlDecoration.setImage(null);
            controlDecoration.show();
        }
    }

    /**
     * Set table item enabled/disabled.
     * 
     * @param enabled enable/disable table
     */
    private void setTableItemEnabled(boolean enabled) {
        // Enabling only unlocks the edit button, and existing prerequisites are kept.
        if (enabled) {
            tableItem.edit.setEnabled(true);
        }
        else {
            // Disabling empties the dependsOn list in place. Unticking dependent or housekeeping
            // therefore discards the chosen prerequisites, and ticking it again starts from an
            // empty table.
            tableItem.edit.setEnabled(false);

            // clear 'dependsOn' builds
            orchestratorBuild.getDependsOn().clear();

            // set new input
            tableItem.viewer.setInput(orchestratorBuild.getDependsOn());

            // refresh viewer
            tableItem.viewer.refresh();
        }
    }

}
