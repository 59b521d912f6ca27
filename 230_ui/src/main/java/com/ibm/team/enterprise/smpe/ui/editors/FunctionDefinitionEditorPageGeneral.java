/*
 * Builds the General page of the function definition editor, with a general section for the id,
 * MCS description, description and non-impacting flag, and below it a table of scoped properties
 * with add, edit, remove, move up and move down buttons. Every listener writes straight into the
 * function definition working copy and marks the page dirty. Property changes go through
 * PackagingFactory, and after each one the viewer input is reset and the button states are
 * recomputed. setWorkingCopy has to run before createContent, because the section builders read
 * the working copy without a null check, and initialize has to run before validate, which asks the
 * editor about id changes and the ids already in use.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ScopedPropertyDialog;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.util.ScopedPropertiesLabelProvider;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Function definition general editor page
 */
public class FunctionDefinitionEditorPageGeneral extends AbstractFunctionDefinitionEditorPageItem {

    /**
     * Constants
     */
    private static final int tableItemMinimum = 10;

    /**
     * Fields
     */
    private FunctionDefinitionEditor editor;
    /**
     * Kept so the property dialogs in addProperty and editProperty can be parented to its shell.
     */
    private Composite parent;
    /**
     * Stored in createContent because the section builders take only the parent and read the
     * toolkit from this field.
     */
    private FormToolkit toolkit;
    /**
     * The model every widget reads its first value from and every listener writes into. It is set
     * by setWorkingCopy, and its scoped property list is the live input of the property table.
     */
    private IFunctionDefinition packagingFunctionWorkingCopy;

    // Main parent sections for this page
    protected Section generalSection;
    /**
     * Placed below generalSection through a FormAttachment, so it can only be built after the
     * general section exists.
     */
    protected Section propertySection;

    // Fields found in the General Function Definition section
    protected final DialogButtonItem nonImpactingItem = new DialogButtonItem();
    /**
     * The label and item members of these holders are filled in createContentGeneralSection.
     * validate reads the item widgets to attach or clear error markers.
     */
    protected final DialogTextItem descriptionItem = new DialogTextItem();
    protected final DialogTextItem idItem = new DialogTextItem();
    protected final DialogTextItem mcsDescriptionItem = new DialogTextItem();

    // Fields found in the Property Section
    protected Button addButton;
    protected Button downButton;
    protected Button editButton;
    protected Button removeButton;
    protected Button upButton;
    protected Table table;
    /**
     * Its input is always the working copy's scoped property list, and it is set again after every
     * change.
     */
    protected TableViewer tableViewerProperties;

    /**
     * Constructor
     */
    public FunctionDefinitionEditorPageGeneral() {
        // Uses the page's tab id and title from the message bundle.
        super(Messages.FunctionDefinition_EditorGeneralPage_TabId, Messages.FunctionDefinition_EditorGeneralPage_Title);
    }

    /**
     * Constructor
     * @param elementId
     * @param title
     */
    public FunctionDefinitionEditorPageGeneral(String elementId, String title) {
        super(elementId, title);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.smpe.ui.editors.AbstractFunctionDefinitionEditorPageItem#initialize(com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor)
     */
    @Override
    public void initialize(AbstractSystemDefinitionEditor editor) {
        super.initialize(editor);
        // The editor must be a FunctionDefinitionEditor, or this cast throws ClassCastException.
        // The typed reference is used to flag id edits and, in validate, to compare against the
        // original id and the other function definition ids.
        this.editor = (FunctionDefinitionEditor) editor;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.smpe.ui.editors.AbstractFunctionDefinitionEditorPageItem#createContent(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
     */
    @Override
    public void createContent(final Composite parent, FormToolkit toolkit) {
        this.parent = parent;
        this.toolkit = toolkit;

        // Add a form layout
        FormLayout formLayout = new FormLayout();
        // A FormLayout lets the property section attach to the bottom of the general section and
        // stretch to the bottom of the page.
        parent.setLayout(formLayout);

        // Add the property section and general section
        createContentGeneralSection(parent);
        // This must come after the general section because its FormData attaches its top to
        // generalSection.
        createContentPropertySection(parent);
    }

    /**
     * Method to create the general section on the function definition editor
     *
     * @param parent
     */
    private void createContentGeneralSection(Composite parent) {

        // Create a section with client
        generalSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
        // An archived working copy gets a disabled section, so none of its fields can be edited.
        if (packagingFunctionWorkingCopy != null && packagingFunctionWorkingCopy.isArchived()) {
            generalSection.setEnabled(false);
        }

        FormData formData = new FormData();
        // Offset 10 pixels from the top and left edges, with the right side stretched to the full
        // width and no margin.
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(100);
        generalSection.setLayoutData(formData);
        generalSection.setLayout(new GridLayout(1, false));
        generalSection.setText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Header);
        generalSection.setDescription(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Description);

        // Create a composite to hold the controls
        Composite composite = toolkit.createComposite(generalSection);
        // Two columns hold a label and its field in each row, with 10 pixels between them.
        composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        generalSection.setClient(composite);

        createSpacer(toolkit, composite, 5, 2);

        // Create the id label and field
        idItem.label = toolkit.createLabel(composite, Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Label_Id);
        idItem.label.setToolTipText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Id);

        // The text starts with the working copy's current id.
        idItem.item = toolkit.createText(composite, packagingFunctionWorkingCopy.getId());
        idItem.item.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.FILL_GRAB, 1, 1));
        // The id is capped at 4 characters while typing, and validate also requires it to be
        // alphanumeric.
        idItem.item.setTextLimit(4);
        idItem.item.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent arg0) {
            }

            public void controlResized(ControlEvent arg0) {
                // On each resize the width is forced back to the size computed for a 40 pixel
                // hint, with -1 (SWT.DEFAULT) for the height. This keeps the short id field narrow
                // even though its layout data grabs space.
                idItem.item.setSize(idItem.item.computeSize(40, -1));

            }
        });
        idItem.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The trimmed text goes into the model on every keystroke, so "  AB " is stored as
                // "AB". The error marker is cleared until validate runs again. The changed flag
                // makes validate check the new id against the existing ids.
                packagingFunctionWorkingCopy.setId(idItem.item.getText().trim());
                removeErrorMessage(idItem.item, idItem.item);
                editor.setIdChanged(true);
                setDirty(true);
            }
        });
        idItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                // A help request, for example F1, on the field opens a question dialog with the id
                // help text.
                MessageBox helpDialog = new MessageBox(idItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Id);
                helpDialog.setMessage(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Id);
                helpDialog.open();
            }
        });

        // Create the MCS description label and field
        mcsDescriptionItem.label = toolkit.createLabel(composite, Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Label_McsDescription);
        mcsDescriptionItem.label.setToolTipText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_McsDescription);

        mcsDescriptionItem.item = toolkit.createText(composite, packagingFunctionWorkingCopy.getMcsDescription());
        mcsDescriptionItem.item.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.FILL_GRAB, 1, 1));
        // The MCS description is limited to 64 characters, and its width is pinned by the 400
        // pixel hint on resize.
        mcsDescriptionItem.item.setTextLimit(64);
        mcsDescriptionItem.item.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent arg0) {
            }

            public void controlResized(ControlEvent arg0) {
                mcsDescriptionItem.item.setSize(mcsDescriptionItem.item.computeSize(400, -1));

            }
        });
        mcsDescriptionItem.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The same write-through as the id field, but without the id-changed flag, because
                // only the id is checked for duplicates.
                packagingFunctionWorkingCopy.setMcsDescription(mcsDescriptionItem.item.getText().trim());
                removeErrorMessage(mcsDescriptionItem.item, mcsDescriptionItem.item);
                setDirty(true);
            }
        });
        mcsDescriptionItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(mcsDescriptionItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_McsDescription);
                helpDialog.setMessage(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_McsDescription);
                helpDialog.open();
            }
        });

        // Create the description label and field
        descriptionItem.label = toolkit.createLabel(composite, Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Label_Description);
        descriptionItem.label.setToolTipText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Description);

        descriptionItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        // The height hint gives the multi-line field a fixed 100 pixel height instead of one that
        // grows with its content.
        descriptionItem.wrap.heightHint = 100;
        descriptionItem.wrap.maxWidth = 100;

        // Multi-line, wrapping and vertically scrolled, with a border because it is not a
        // single-line form text.
        descriptionItem.item = toolkit.createText(composite, packagingFunctionWorkingCopy.getDescription(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        descriptionItem.item.setLayoutData(descriptionItem.wrap);
        descriptionItem.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Trimming also drops leading and trailing blank lines before the text is stored.
                packagingFunctionWorkingCopy.setDescription(descriptionItem.item.getText().trim());
                removeErrorMessage(descriptionItem.item, descriptionItem.item);
                setDirty(true);
            }
        });
        descriptionItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(descriptionItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Description);
                helpDialog.setMessage(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Description);
                helpDialog.open();
            }
        });

        createSpacer(toolkit, composite, 5, 2);

        // Add the control for selecting the non-smpe impacting function definition type
        nonImpactingItem.item = toolkit.createButton(composite, Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Label_NonImpacting, SWT.CHECK);
        nonImpactingItem.item.setToolTipText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_Tooltip_NonImpacting);
        // A column span of 2 lets the checkbox, which carries its own label, take the full row.
        nonImpactingItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        // The checkbox starts in the state held by the working copy.
        nonImpactingItem.item.setSelection(packagingFunctionWorkingCopy.isNonImpacting());
        nonImpactingItem.item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Each toggle copies the checkbox state into the model. There is no error marker
                // to clear because validate does not check this flag.
                packagingFunctionWorkingCopy.setNonImpacting(nonImpactingItem.item.getSelection());
                setDirty(true);
            }
        });
        nonImpactingItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(nonImpactingItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_NonImpacting);
                helpDialog.setMessage(Messages.FunctionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_NonImpacting);
                helpDialog.open();
            }
        });

        createSpacer(toolkit, composite, 5, 2);
    }

    /**
     * Method to create the property section on the function definition editor
     *
     * @param parent
     */
    private void createContentPropertySection(Composite parent) {

        // Create a section with client
        propertySection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
        if (packagingFunctionWorkingCopy != null && packagingFunctionWorkingCopy.isArchived()) {
            propertySection.setEnabled(false);
        }

        FormData formData = new FormData();
        // The top sits 10 pixels below the general section, the sides have 10 pixel margins, and
        // the bottom is pinned to the parent so the table takes the remaining height.
        formData.top = new FormAttachment(generalSection, 10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(100, -10);
        formData.bottom = new FormAttachment(100, 0);
        propertySection.setLayoutData(formData);
        propertySection.setLayout(new GridLayout(1, false));
        propertySection.setText(Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Header);
        propertySection.setDescription(Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Description);

        // Create the main composite holding the property section controls
        Composite composite = toolkit.createComposite(propertySection);
        // Two columns: the table grows on the left and the button column sits on the right.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(2, false));

        // Create composite and table to be used with table layout
        Composite tableComposite = toolkit.createComposite(composite);
        GridData tableGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
        table = toolkit.createTable(tableComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        toolkit.setBorderStyle(SWT.BORDER);

        // Set the table height to show tableItemMinimum rows
        tableGrid.widthHint = 1;
        tableGrid.heightHint = table.getItemHeight() * tableItemMinimum;
        tableComposite.setLayoutData(tableGrid);
        tableComposite.setLayout(new FillLayout());
        // TableColumnLayout shares the composite's width among the columns by weight. The weights
        // 30, 30 and 40 split a 500 pixel table into 150, 150 and 200 pixels, and every column
        // stays resizable.
        TableColumnLayout tableLayout = new TableColumnLayout();

        // Define the columns and their width weight
        TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(30, true));
        tableColumn.setText(Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Column_Property);

        tableColumn = new TableColumn(table, SWT.NONE);
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(30, true));
        tableColumn.setText(Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Column_Value);

        tableColumn = new TableColumn(table, SWT.NONE);
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(40, true));
        tableColumn.setText(Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Column_Condition);

        // Apply the layout to the composites
        tableComposite.setLayout(tableLayout);

        // Create the table viewer used with the table objects
        tableViewerProperties = new TableViewer(table);
        tableViewerProperties.setContentProvider(new ListContentProvider());
        tableViewerProperties.setLabelProvider(new ScopedPropertiesLabelProvider());
        // The input is the working copy's own list, so the viewer shows the model's current order.
        tableViewerProperties.setInput(packagingFunctionWorkingCopy.getScopedProperties());

        // Add the change and open listeners to the table viewer
        tableViewerProperties.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Button states depend on what is selected, so they are recomputed on every
                // selection change.
                updateEnablement();
            }
        });
        tableViewerProperties.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                // Opening a row, by double-click or Enter, runs the same edit as the Edit button.
                editProperty();
            }
        });

        // Create a composite to hold the buttons that are attached to the table
        Composite buttonComposite = toolkit.createComposite(composite);
        // The button column is right-aligned and vertically centred beside the table.
        buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
        buttonComposite.setLayout(new GridLayout(1, false));

        // Create the add button
        addButton = toolkit.createButton(buttonComposite, Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Add, SWT.PUSH);
        // Each button fills the column width so all buttons match the widest label, and they stack
        // from the top.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(addButton);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addProperty();
            }
        });

        // Create the edit button
        editButton = toolkit.createButton(buttonComposite, Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Edit, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(editButton);
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editProperty();
            }
        });

        // Create the remove button
        removeButton = toolkit.createButton(buttonComposite, Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Remove, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(removeButton);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeProperty();
            }
        });

        // Create the move up button
        upButton = toolkit.createButton(buttonComposite, Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Up, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(upButton);
        upButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveUpProperty();
            }
        });

        // Create the move down button
        downButton = toolkit.createButton(buttonComposite, Messages.FunctionDefinition_EditorGeneralPage_PropertySection_Table_Button_Down, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(downButton);
        downButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveDownProperty();
            }
        });

        // Set the initial button enablement
        updateEnablement();

        // The composite becomes the section's client only after all its children are built.
        propertySection.setClient(composite);
    }

    /**
     * Method to add a new property to the selected function definition
     */
    private void addProperty() {
        // A new blank property is filled in by the dialog. It is added to the model only if the
        // dialog returns OK, so Cancel discards it.
        IScopedProperty newProperty = ModelFactory.eINSTANCE.createScopedProperty();
        // The dialog also receives the current property list of the working copy.
        ScopedPropertyDialog dialog = new ScopedPropertyDialog(parent.getShell(), newProperty, Messages.ScopedPropertyDialog_Title_Add,
                packagingFunctionWorkingCopy.getScopedProperties());
        if (dialog.open() == Window.OK) {
            PackagingFactory.addScopedProperty(packagingFunctionWorkingCopy, newProperty);
            // The input is set again and refreshed so the table shows the list with the new entry.
            tableViewerProperties.setInput(packagingFunctionWorkingCopy.getScopedProperties());
            tableViewerProperties.refresh();
            // The new row is selected at whatever index it ended up in the list.
            tableViewerProperties.getTable().setSelection(packagingFunctionWorkingCopy.getScopedProperties().indexOf(newProperty));
            // Selecting through the Table widget does not notify the viewer's selection listeners,
            // so the buttons are updated here directly.
            updateEnablement();
            setDirty(true);
        }
    }

    /**
     * Method to edit the selected property to the selected function definition
     */
    private void editProperty() {
        // Reached from the Edit button, which is enabled only when exactly one row is selected,
        // and from an open event on a row. The first selected element is the property being
        // edited.
        IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
        IScopedProperty property = (IScopedProperty) selection.getFirstElement();

        // The dialog edits a copy. The original is changed only on OK, so Cancel leaves the table
        // and the model untouched.
        IScopedProperty newProperty = ModelFactory.eINSTANCE.createScopedProperty();
        newProperty.setCondition(property.getCondition());
        newProperty.setName(property.getName());
        newProperty.setValue(property.getValue());

        // The dialog also receives the current property list.
        ScopedPropertyDialog dialog = new ScopedPropertyDialog(parent.getShell(), newProperty, Messages.ScopedPropertyDialog_Title_Edit, packagingFunctionWorkingCopy.getScopedProperties());
        if (dialog.open() == Window.OK) {
            // The edited values are copied back into the existing object, which keeps its position
            // in the list.
            property.setCondition(newProperty.getCondition());
            property.setName(newProperty.getName());
            property.setValue(newProperty.getValue());
            tableViewerProperties.setInput(packagingFunctionWorkingCopy.getScopedProperties());
            tableViewerProperties.refresh();
            // The edited row is selected again at its unchanged index.
            tableViewerProperties.getTable().setSelection(packagingFunctionWorkingCopy.getScopedProperties().indexOf(property));
            updateEnablement();
            setDirty(true);
        }
    }

    /**
     * Method to move down the selected property to the selected function definition
     */
    private void moveDownProperty() {
        IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
        IScopedProperty property = (IScopedProperty) selection.getFirstElement();
        // The index is read before removal, and the property is inserted again one place later.
        // For [A,B,C] with A selected: removing A gives [B,C], and inserting at 1 gives [B,A,C].
        // Down is enabled only when the index is below size-1, so index+1 is at most the shortened
        // list's size.
        int index = packagingFunctionWorkingCopy.getScopedProperties().indexOf(property);
        PackagingFactory.removeScopedProperty(packagingFunctionWorkingCopy, property);
        PackagingFactory.addScopedProperty(packagingFunctionWorkingCopy, index + 1, property);
        tableViewerProperties.setInput(packagingFunctionWorkingCopy.getScopedProperties());
        tableViewerProperties.refresh();
        // The saved selection still holds the same object, so the moved row stays selected at its
        // new place.
        tableViewerProperties.setSelection(selection);
        updateEnablement();
        setDirty(true);
    }

    /**
     * Method to move up the selected property to the selected function definition
     */
    private void moveUpProperty() {
        IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
        IScopedProperty property = (IScopedProperty) selection.getFirstElement();
        // The mirror of moveDownProperty. For [A,B,C] with C at 2: removing C gives [A,B], and
        // inserting at 1 gives [A,C,B]. Up is enabled only when the index is above 0, so index-1
        // is never negative.
        int index = packagingFunctionWorkingCopy.getScopedProperties().indexOf(property);
        PackagingFactory.removeScopedProperty(packagingFunctionWorkingCopy, property);
        PackagingFactory.addScopedProperty(packagingFunctionWorkingCopy, index - 1, property);
        tableViewerProperties.setInput(packagingFunctionWorkingCopy.getScopedProperties());
        tableViewerProperties.refresh();
        tableViewerProperties.setSelection(selection);
        updateEnablement();
        setDirty(true);
    }

    /**
     * Method to remove the selected property to the selected function definition
     */
    private void removeProperty() {
        IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
        // The table is created without SWT.MULTI, so at most one row can be selected and that row
        // is removed.
        IScopedProperty property = (IScopedProperty) selection.getFirstElement();
        PackagingFactory.removeScopedProperty(packagingFunctionWorkingCopy, property);
        tableViewerProperties.setInput(packagingFunctionWorkingCopy.getScopedProperties());
        tableViewerProperties.refresh();
        // The removed row cannot stay selected, so the buttons are recomputed, which normally
        // disables Edit, Remove, Up and Down.
        updateEnablement();
        setDirty(true);
    }

    /**
     * Method to update the enablement of the property table buttons for the selected data
     */
    private void updateEnablement() {

        IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
        // Edit and Remove need a non-empty list as well as a selection.
        boolean haveData = !packagingFunctionWorkingCopy.getScopedProperties().isEmpty();
        addButton.setEnabled(true);
        // Edit works on exactly one property, so it needs a single selected row.
        editButton.setEnabled(haveData && selection.size() == 1);
        removeButton.setEnabled(haveData && !selection.isEmpty());
        if (selection.isEmpty()) {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        } else {
            Object first = selection.getFirstElement();
            // Move buttons depend on where the first selected property sits in the model list.
            int size = packagingFunctionWorkingCopy.getScopedProperties().size();
            int index = packagingFunctionWorkingCopy.getScopedProperties().indexOf(first);
            // Up is off for the first row. With size 3 and index 0 it is disabled, and with index
            // 1 it is enabled.
            if (size == 0 || index == 0) {
                upButton.setEnabled(false);
            } else {
                upButton.setEnabled(true);

            }
            // Down is off for the last row. With size 3 and index 2 it is disabled.
            if (size == 0 || index == size - 1) {
                downButton.setEnabled(false);
            } else {
                downButton.setEnabled(true);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.smpe.ui.editors.AbstractFunctionDefinitionEditorPageItem#getContextHelpId()
     */
    @Override
    protected String getContextHelpId() {
        // The context help id for this page, returned to the base page class.
        return "com.ibm.team.enterprise.smpe.ui.editor_functiondefinitiongeneral"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.smpe.ui.editors.AbstractFunctionDefinitionEditorPageItem#setWorkingCopy(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition)
     */
    @Override
    public void setWorkingCopy(ISystemDefinition item) {
        // Any item passed here must be an IFunctionDefinition, or the cast throws
        // ClassCastException.
        packagingFunctionWorkingCopy = (IFunctionDefinition) item;
    }

    /**
     * Method to check if the function definition data is valid
     *
     * @return true | false
     */
    @Override
    public boolean validate() {
        // Every check runs even after a failure, so each invalid field gets its own marker in one
        // pass.
        boolean ok = true;

        // Verify the id
        if (Verification.isNonBlank(packagingFunctionWorkingCopy.getId())) {
            if (Verification.isAlphaNumeric(packagingFunctionWorkingCopy.getId())) {
                // The id passes if it was not edited, if it equals the original definition's id,
                // or if no other function definition uses it. For example, changing "AB12" to
                // "CD34" while another definition already has "CD34" fails. Changing it to "CD34"
                // and back to "AB12" passes.
                if (!editor.isIdChanged() || packagingFunctionWorkingCopy.getId().equals(editor.getOriginalDefinition().getId()) ||
                        !editor.getPackagingFunctionIds().contains(packagingFunctionWorkingCopy.getId())) {
                    removeErrorMessage(idItem.item, idItem.item);
                } else {
                    addErrorMessage(idItem.item, Messages.FunctionDefinition_Validation_Original_Id, idItem.item);
                    ok = false;
                }
            } else {
                addErrorMessage(idItem.item, Messages.FunctionDefinition_Validation_Alphanum_Id, idItem.item);
                ok = false;
            }
        } else {
            addErrorMessage(idItem.item, Messages.FunctionDefinition_Validation_Required_Id, idItem.item);
            ok = false;
        }

        // Verify the MCS description
        if (Verification.isNonBlank(packagingFunctionWorkingCopy.getMcsDescription())) {
            if (Verification.hasBalancedParenthesis(packagingFunctionWorkingCopy.getMcsDescription())) {
                removeErrorMessage(mcsDescriptionItem.item, mcsDescriptionItem.item);
            } else {
                addErrorMessage(mcsDescriptionItem.item, Messages.FunctionDefinition_Validation_NotValid_McsDescription, mcsDescriptionItem.item);
                ok = false;
            }
        } else {
            addErrorMessage(mcsDescriptionItem.item, Messages.FunctionDefinition_Validation_Required_McsDescription, mcsDescriptionItem.item);
            ok = false;
        }

        // True only when both the id and the MCS description passed every check.
        return ok;
    }
}
