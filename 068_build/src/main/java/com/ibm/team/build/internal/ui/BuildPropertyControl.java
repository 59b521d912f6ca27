/*
 * Shows a list of build properties in a sortable SWT table and, when built editable, lets the user
 * add, edit, remove, copy and paste them. The list given to the constructor is the model. Add,
 * paste and remove change it in place, then refresh the TableViewer, re-evaluate the Edit and
 * Remove buttons and notify registered IBuildPropertyControlListener objects. Adding goes through
 * a kind-selection dialog built from registered property editor extensions and then a
 * BuildPropertyDialog. Pasting merges clipboard properties by name, overwriting, appending or
 * ignoring each one. The constructor builds all widgets, but the context menu and the global copy
 * and paste handlers are attached only when a caller invokes createAndRegisterDefaultContextMenu
 * or replaceGlobalActionsOnFocus afterwards.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.ui.dialogs.BuildPropertyDialog;
import com.ibm.team.build.internal.ui.dialogs.BuildPropertyKindSelectionDialog;
import com.ibm.team.build.internal.ui.editors.builddefinition.PropertyTableComparator;
import com.ibm.team.build.internal.ui.editors.builddefinition.PropertyTableContentProvider;
import com.ibm.team.build.internal.ui.editors.builddefinition.PropertyTableLabelProvider;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.helper.ClipboardHelper;
import com.ibm.team.build.internal.ui.properties.BuildPropertyEditorExtension;
import com.ibm.team.build.internal.ui.properties.BuildPropertyEditorExtensionManager;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A control which displays a list of build properties.
 * 
 * This control can either be used in editable mode to provide a view and editor
 * for build properties, or used in read-only mode to just show the list of
 * properties.
 */
public class BuildPropertyControl {

    /**
     * Chooses the column set: COMPACT shows Name and Value with a description label under the
     * table, while FULL shows Name, Value and Description columns and no label.
     */
    public enum LayoutSize {
        COMPACT, FULL
    }

    /**
     * Outcome of merging one pasted property into the list; the paste action collects the names of
     * OVERWRITTEN and IGNORED properties for its report dialogs and reports nothing for ADDED.
     */
    private enum AddPropertyResult {
        ADDED, OVERWRITTEN, IGNORED
    }

    protected ITeamRepository fTeamRepository;
    /**
     * Shell of the parent composite, used as the owner of every dialog this control opens.
     */
    protected Shell fParentShell;
    /**
     * The caller's list, used directly as the viewer input; adds and removes modify this list
     * object in place, so its owner sees every change.
     */
    protected List fBuildProperties;
    /**
     * The three buttons are only created in editable mode and stay null otherwise, which is why
     * updatePropertyButtonEnablement checks for null.
     */
    protected Button fAddPropertyButton;
    protected Button fEditPropertyButton;
    protected Button fRemovePropertyButton;
    protected TableViewer fTableViewer;
    /**
     * Set only in the compact layout; updateDescriptionLabel does nothing while it is null.
     */
    protected Label fDescriptionLabel;

    /**
     * Shared by the viewer and by every column header listener, which change its sort column and
     * direction.
     */
    private PropertyTableComparator fPropertyTableSorter;

    /**
     * Holds the IBuildPropertyControlListener instances that are notified after adds, edits and
     * removals.
     */
    private ListenerList fListenerList = new ListenerList();
    private Composite fDescriptionComposite;

    private static final String COLUMN_NAME = "name"; //$NON-NLS-1$
    private static final String COLUMN_VALUE = "value"; //$NON-NLS-1$
    private static final String COLUMN_DESCRIPTION = "description"; //$NON-NLS-1$
    /**
     * Column properties line up index by index with the headers and weights; the sort listener
     * maps these strings to column indexes 0, 1 and 2.
     */
    private static final String[] FULL_LAYOUT_COLUMN_PROPERTIES = { COLUMN_NAME, COLUMN_VALUE, COLUMN_DESCRIPTION };
    private static final String[] COMPACT_LAYOUT_COLUMN_PROPERTIES = { COLUMN_NAME, COLUMN_VALUE };
    private static final String[] FULL_LAYOUT_COLUMN_HEADERS = { BuildUIMessages.BuildPropertyControl_NAME,
            BuildUIMessages.BuildPropertyControl_VALUE, BuildUIMessages.BuildPropertyControl_DESCRIPTION };
    private static final String[] COMPACT_LAYOUT_COLUMN_HEADERS = { BuildUIMessages.BuildPropertyControl_NAME,
            BuildUIMessages.BuildPropertyControl_VALUE };
    /**
     * Relative widths for TableColumnLayout. Compact splits the width evenly; full gives Value 40
     * and Name and Description 30 each, so a 600-pixel table gets roughly 180, 240 and 180 pixels.
     */
    private static final int[] COMPACT_LAYOUT_COLUMN_WEIGHTS = { 50, 50 };
    private static final int[] FULL_LAYOUT_COLUMN_WEIGHTS = { 30, 40, 30 };
    /**
     * May be null, in which case plain SWT widgets are created; see createComposite.
     */
    private FormToolkit fToolkit;
    private Composite fComposite;
    /**
     * The copy action always exists after construction; the paste action is created only in
     * editable mode and is null otherwise.
     */
    private BuildPropertyCopyAction fCopyAction;
    private BuildPropertyPasteAction fPasteAction;
    /**
     * Fixed at construction; decides whether the paste action exists and whether focus handling
     * installs a paste handler.
     */
    private boolean fEditable;
    /**
     * Hidden values are allowed in the dialogs only when this flag is set and the property kind
     * also supports them; see getBuildPropertyDialog and editProperty.
     */
    private final boolean fSupportsAddingHiddenProperty;

    /**
     * Class constructor.
     * 
     * @param parent the parent composite of this control
     * @param toolkit the toolkit to use to build the control
     * @param teamRepository the team repository
     * @param supportsAddingHiddenProperty true if it supports to add/edit hidden build property
     */
    public BuildPropertyControl(Composite parent, FormToolkit toolkit, List buildProperties,
            ITeamRepository teamRepository, boolean isEditable, LayoutSize layoutSize,
            boolean supportsAddingHiddenProperty) {
        fBuildProperties = buildProperties;
        fParentShell = parent.getShell();
        fToolkit = toolkit;
        fTeamRepository = teamRepository;
        fEditable = isEditable;
        fSupportsAddingHiddenProperty = supportsAddingHiddenProperty;

        // The outer composite has two columns: the table on the left and, in editable mode, the
        // button bar on the right.
        fComposite = createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fComposite);

        boolean isCompact = (layoutSize == LayoutSize.COMPACT);

        Composite tableComposite = createComposite(fComposite);
        // In read-only mode there is no button bar, so the table spans both grid columns.
        GridDataFactory.fillDefaults().grab(true, true).span(isEditable ? 1 : 2, 1).applyTo(tableComposite);
        // The table sits in its own composite because TableColumnLayout must be the layout of the
        // table's parent. MULTI allows several rows to be copied or removed at once.
        Table table = createTable(tableComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER
                | SWT.MULTI);
        TableColumnLayout layout = new TableColumnLayout();
        String[] columnProperties = isCompact ? COMPACT_LAYOUT_COLUMN_PROPERTIES : FULL_LAYOUT_COLUMN_PROPERTIES;
        String[] columnHeaders = isCompact ? COMPACT_LAYOUT_COLUMN_HEADERS : FULL_LAYOUT_COLUMN_HEADERS;
        int[] columnWeights = isCompact ? COMPACT_LAYOUT_COLUMN_WEIGHTS : FULL_LAYOUT_COLUMN_WEIGHTS;
        // Builds one column per header, wiring its sort listener and its weight in the column
        // layout.
        for (int i = 0; i < columnHeaders.length; i++) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(columnHeaders[i]);
            setSelectionListenerOnColumn(column, columnProperties[i]);
            layout.setColumnData(column, new ColumnWeightData(columnWeights[i]));
        }
        tableComposite.setLayout(layout);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // The header indicator starts on the Name column, ascending.
        table.setSortColumn(table.getColumn(0));
        table.setSortDirection(SWT.UP);
        // The viewer must exist before the label provider is created, because the provider
        // receives it.
        fTableViewer = getTableViewer(table);

        fTableViewer.setColumnProperties(columnProperties);
        PropertyTableLabelProvider labelProvider = getPropertyTableLabelProvider();
        fPropertyTableSorter = new PropertyTableComparator(labelProvider);
        fTableViewer.setComparator(fPropertyTableSorter);
        fTableViewer.setContentProvider(new PropertyTableContentProvider());
        fTableViewer.setLabelProvider(labelProvider);
        fTableViewer.setInput(fBuildProperties);
        // Rows whose property does not allow generic editing are hidden from the table. They stay
        // in fBuildProperties, however, and still count as name matches when pasting.
        fTableViewer.setFilters(new ViewerFilter[] { getViewerFilter() });
        // Selection changes refresh the button enablement and the compact description label.
        fTableViewer.addSelectionChangedListener(getSelectionChangedListener());

        if (isEditable) {
            // Opening a row edits it through handleOpen; this is wired only in editable mode.
            fTableViewer.addOpenListener(new IOpenListener() {
                @Override
                public void open(OpenEvent event) {
                    handleOpen(event);
                }
            });

            Composite buttonBar = createComposite(fComposite);
            buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
            buttonBar.setLayout(new GridLayout(1, false));

            fAddPropertyButton = createButton(buttonBar, BuildUIMessages.ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
            fAddPropertyButton.addSelectionListener(getAddPropertyListener());

            fEditPropertyButton = createButton(buttonBar, BuildUIMessages.EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
            fEditPropertyButton.addSelectionListener(getEditPropertyListener());

            fRemovePropertyButton = createButton(buttonBar, BuildUIMessages.REMOVE_BUTTON_LABEL, SWT.PUSH);
            fRemovePropertyButton.addSelectionListener(getRemovePropertyListener());

            // Sets the initial state for an empty selection: Edit and Remove start disabled, while
            // Add stays enabled.
            updatePropertyButtonEnablement();

            // Must run after all three buttons exist, since it measures each one.
            setButtonLayoutData();
        }

        if (isCompact) {
            fDescriptionComposite = createComposite(fComposite);
            // Spans both grid columns under the table and button bar in editable mode; in
            // read-only mode it takes a single cell on the row below the table.
            GridDataFactory.fillDefaults().grab(true, false).span(isEditable ? 2 : 1, 1)
                    .applyTo(fDescriptionComposite);
            GridLayoutFactory.fillDefaults().applyTo(fDescriptionComposite);

            Label descriptionTitle = new Label(fDescriptionComposite, SWT.NONE);
            descriptionTitle.setText(BuildUIMessages.BuildPropertyControl_DESCRIPTION_LABEL);
            descriptionTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

            // Set the style of the description label to WRAP to ensure that
            // this
            // control's preferred size is not too big (at least not bigger
            // than the height of its parent)
            fDescriptionLabel = new Label(fDescriptionComposite, SWT.WRAP);
            fDescriptionLabel.setText(BuildUIMessages.BuildPropertyControl_NO_PROPERTY_SELECTED_DESCRIPTION);
            GridDataFactory.fillDefaults().indent(10, 0).grab(true, false).applyTo(fDescriptionLabel);
        }
        // Needs the table viewer and its shell, so it runs last.
        initGlobalActions();
    }

    /**
     * Builds a popup menu for the table that is rebuilt each time it opens. With a non-null part
     * site it is also registered with the workbench, which lets contributions fill its additions
     * group.
     */
    public void createAndRegisterDefaultContextMenu(IWorkbenchPartSite partSite) {
        final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // Because all items are removed before the menu is shown, the menu listener adds copy and
        // paste again every time, which also refreshes the copy enablement.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(getMenuListener());
        final Menu menu = menuMgr.createContextMenu(getViewer().getControl());
        getViewer().getControl().setMenu(menu);
        if (partSite != null) {
            partSite.registerContextMenu(menuMgr, getViewer());
        }

    }

    private IMenuListener getMenuListener() {
        return new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                manager.add(new Separator("buildEditActions")); //$NON-NLS-1$
                if (fCopyAction != null) {
                    manager.add(fCopyAction);
                    // Copy is enabled only while at least one row is selected; paste is added
                    // without changing its enablement.
                    fCopyAction.setEnabled(!fTableViewer.getSelection().isEmpty());
                }
                // Null in read-only mode, so the menu then offers only copy.
                if (fPasteAction != null) {
                    manager.add(fPasteAction);
                }
                manager.add(new Separator("additions")); //$NON-NLS-1$
            }
        };
    }

    /**
     * Binds the copy and paste actions to the workbench edit command ids and installs them as the
     * editor's global handlers while the table has focus, clearing them again when focus leaves.
     * It expects the constructor to have created the copy action.
     */
    public void replaceGlobalActionsOnFocus(final IEditorSite editorSite) {
        fCopyAction.setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
        if (fPasteAction != null) {
            fPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
        }
        // now set another handler for the copy and paste action
        fTableViewer.getTable().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                editorSite.getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), null);
                // The paste handler is set or cleared only in editable mode, matching when the
                // paste action exists.
                if (isEditable()) {
                    editorSite.getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
                }
                // updateActionBars makes the handler change take effect in the menus and key
                // bindings right away.
                editorSite.getActionBars().updateActionBars();
            }

            @Override
            public void focusGained(FocusEvent e) {
                editorSite.getActionBars()
                        .setGlobalActionHandler(ActionFactory.COPY.getId(), BuildPropertyControl.this.fCopyAction);
                if (isEditable()) {
                    editorSite.getActionBars()
                            .setGlobalActionHandler(ActionFactory.PASTE.getId(), BuildPropertyControl.this.fPasteAction);
                }
                editorSite.getActionBars().updateActionBars();
            }
        });

    }

    /**
     * The Edit button acts on the first selected row only; with nothing selected it does nothing.
     */
    protected SelectionListener getEditPropertyListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IBuildProperty buildProperty = getSelectedProperty();
                if (buildProperty != null) {
                    editProperty(buildProperty);
                }
            }
        };
    }

    /**
     * Subclass hook that runs in the constructor after fTableViewer is set. An override can use
     * the viewer, but not fields assigned later such as the sorter or the actions.
     */
    protected PropertyTableLabelProvider getPropertyTableLabelProvider() {
        return new PropertyTableLabelProvider(fTableViewer, fTeamRepository);
    }

    /**
     * Runs at the end of the constructor. The copy action is unconditional; the paste action
     * exists only when the control is editable.
     */
    private void initGlobalActions() {
        fCopyAction = new BuildPropertyCopyAction(fTableViewer, fTableViewer.getTable().getShell());
        if (isEditable()) {
            fPasteAction = new BuildPropertyPasteAction(fTableViewer.getTable().getShell());
        }
    }

    private boolean isEditable() {
        return fEditable;
    }

    /**
     * Copies the current selection to the clipboard the same way the copy action does; it does
     * nothing for an empty selection.
     */
    public void performCopy() {
        fCopyAction.run();
    }

    protected Action getCopyAction() {
        return fCopyAction;
    }

    protected Action getPasteAction() {
        return fPasteAction;
    }

    /**
     * Copy Action for build properties of a build definition.
     */
    private class BuildPropertyCopyAction extends Action {

        /**
         * Only its display is used, as the clipboard access point.
         */
        protected final Shell fShell;

        /**
         * Constructor.
         * 
         * @param viewer The TableViewer for build properties where the actions runs upon
         * @param shell The shell for clipboard operations
         */
        public BuildPropertyCopyAction(TableViewer viewer, Shell shell) {
            super(BuildUIMessages.BuildPropertyControl_COPY_ACTION_TEXT);
            final ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
            setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
            fShell = shell;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            ClipboardHelper clipboardHelper = ClipboardHelper.getDefault();
            // An empty selection leaves the clipboard untouched.
            ArrayList<IBuildProperty> selectedProperties = getSelectedProperties();
            if (selectedProperties.size() > 0) {
                clipboardHelper.copyBuildPropertiesToClipboard(selectedProperties, fShell.getDisplay());
            }
        }

    }

    /**
     * Returns the build properties copied in the clipboard.
     * 
     * Subclasses can override this method to filter the build properties copied in the clipboard.
     * 
     * @param shell the shell for clipboard operation
     * @return the build properties copied in the clipboard
     */
    protected List<IBuildProperty> getBuildPropertiesFromClipboard(Shell shell) {
        ClipboardHelper clipboardHelper = ClipboardHelper.getDefault();
        // Returns whatever ClipboardHelper reads from the display clipboard; the paste action
        // treats a null result as nothing to paste.
        return clipboardHelper.getBuildPropertiesFromClipboard(shell.getDisplay());
    }

    /**
     * Paste Action for build properties of a build definition.
     */
    private class BuildPropertyPasteAction extends Action {

        private final Shell fShell;

        /**
         * Constructor.
         * 
         * @param shell The shell for clipboard operations
         */
        public BuildPropertyPasteAction(Shell shell) {
            super(BuildUIMessages.BuildPropertyControl_PASTE_ACTION_TEXT);
            final ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
            setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
            fShell = shell;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // Goes through the overridable hook, so a subclass can filter the properties before
            // they are merged.
            List<IBuildProperty> buildPropertiesToAdd = getBuildPropertiesFromClipboard(fShell);

            if (buildPropertiesToAdd != null) {
                // Sets collapse duplicate names, so two ignored entries both named X are listed
                // once.
                HashSet<String> ignoredBuildProperties = new HashSet<String>();
                HashSet<String> overwrittenBuildProperties = new HashSet<String>();

                for (IBuildProperty propertyToAdd : buildPropertiesToAdd) {
                    // Each property is merged in clipboard order. A later entry with the same name
                    // as an earlier pasted one is merged against that earlier one, which is now in
                    // the list, and is overwritten or ignored by the same rules.
                    AddPropertyResult result = addProperty(propertyToAdd);
                    switch (result) {
                    case OVERWRITTEN:
                        overwrittenBuildProperties.add(propertyToAdd.getName());
                        break;
                    case IGNORED:
                        ignoredBuildProperties.add(propertyToAdd.getName());
                        break;
                    default:
                        break;
                    }
                }

                IPreferenceStore store = BuildUIPlugin.getDefault().getPreferenceStore();
                // show a dialog which properties were not pasted/overwritten
                if (ignoredBuildProperties.size() > 0) {
                    // This preference decides whether the report is shown. The dialog's toggle
                    // writes it back through showDialogWithToggle, and the toggle starts unchecked
                    // because prompt is true here.
                    boolean prompt = store.getBoolean("show_ignored_property_dialog"); //$NON-NLS-1$
                    if (prompt) {
                        showDialogWithToggle(fParentShell.getShell(), IStatus.WARNING,
                                BuildUIMessages.BuildPropertyControl_IGNORED_PASTED_PROPERTY_TITLE,
                                BuildUIMessages.BuildPropertyControl_IGNORED_PASTED_PROPERTY_MESSAGE,
                                ignoredBuildProperties.toArray(new String[ignoredBuildProperties.size()]),
                                BuildUIMessages.BuildPropertyControl_TOGGLE_IGNORE_DIALOG_MESSAGE, !prompt, store,
                                "show_ignored_property_dialog"); //$NON-NLS-1$
                    }
                }
                if (overwrittenBuildProperties.size() > 0) {
                    boolean prompt = store.getBoolean("show_overwritten_property_dialog"); //$NON-NLS-1$
                    if (prompt) {
                        // Overwrites are reported as information and ignored entries as a warning;
                        // both dialogs can appear after a single paste.
                        showDialogWithToggle(fParentShell.getShell(), IStatus.INFO,
                                BuildUIMessages.BuildPropertyControl_OVERWRITTEN_PROPERTY_TITLE,
                                BuildUIMessages.BuildPropertyControl_OVERWRITTEN_PROPERTY_MESSAGE,
                                overwrittenBuildProperties.toArray(new String[overwrittenBuildProperties.size()]),
                                BuildUIMessages.BuildPropertyControl_TOGGLE_IGNORE_DIALOG_MESSAGE, !prompt, store,
                                "show_overwritten_property_dialog"); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Shows an info or warning dialog that lists the details with a toggle, then stores the
     * inverse of the toggle under key. Checking the toggle therefore writes false, which makes the
     * paste action skip that dialog next time. Any status other than INFO or WARNING shows nothing
     * and leaves the store unchanged.
     */
    protected void showDialogWithToggle(Shell parent, int status, String title, String message, String[] details,
            String toggleMessage, boolean toggleState, IPreferenceStore store, String key) {
        if (status == IStatus.INFO) {
            boolean toggleResult = BuildUIHelper.showInfoDetailsDialogWithToggle(parent, title, message, details,
                    toggleMessage, toggleState);
            store.setValue(key, !toggleResult);
        } else if (status == IStatus.WARNING) {
            boolean toggleResult = BuildUIHelper.showWarningDialogWithToggle(parent, title, message, details,
                    toggleMessage, toggleState);
            store.setValue(key, !toggleResult);
        }
    }

    protected SelectionListener getRemovePropertyListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                BuildPropertyControl.this.removeSelectedProperties();
            }
        };
    }

    /**
     * Subclass hook, used once in the constructor; the default keeps only properties that allow
     * generic editing.
     */
    protected ViewerFilter getViewerFilter() {
        return new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                IBuildProperty property = (IBuildProperty) element;
                return property.isGenericEditAllowed();
            }
        };
    }

    protected ISelectionChangedListener getSelectionChangedListener() {
        return new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updatePropertyButtonEnablement();
                updateDescriptionLabel();
            }
        };
    }

    protected SelectionListener getAddPropertyListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addProperty();
            }
        };
    }

    /**
     * Getter for the list of build properties.
     * 
     * @return the list of build properties
     */
    public List getBuildProperties() {
        return fBuildProperties;
    }

    /**
     * Setter for the list of build properties.
     * 
     * @param buildProperties the list of build properties
     */
    public void setBuildProperties(List buildProperties) {
        // Replaces the model list; later adds and removes modify the new list, and the old one is
        // no longer touched.
        fBuildProperties = buildProperties;
        fTableViewer.setInput(fBuildProperties);
        // Recomputes Edit and Remove against whatever selection the viewer keeps after the input
        // change.
        updatePropertyButtonEnablement();
    }

    /**
     * Returns the composite created by this control.
     * 
     * @return the composite
     */
    public Composite getComposite() {
        return fComposite;
    }

    /**
     * Prompts the user to the select the kind of property to add, and then opens a dialog to allow him to set its value.
     * The operation is cancelled at any stage if the user cancels an intermediate dialog.
     */
    private void addProperty() {
        // A null kind id means the user cancelled the kind dialog or no editor kinds remained, and
        // nothing is added.
        String propertyKindId = getPropertyKindId(fParentShell);
        if (propertyKindId != null) {
            // The dialog edits this new object, which reaches the list only when the dialog
            // returns OK.
            IBuildProperty buildProperty = BuildItemFactory.createBuildProperty();
            buildProperty.setKind(propertyKindId);
            BuildPropertyDialog dialog = getBuildPropertyDialog(buildProperty);
            if (dialog.open() == Window.OK) {
                // Cancelling the dialog simply drops the new object, so the list and listeners are
                // untouched.
                fBuildProperties.add(buildProperty);
                fTableViewer.refresh();
                updatePropertyButtonEnablement();
                notifyPropertyAdded(buildProperty);

                StructuredSelection selection = new StructuredSelection(buildProperty);
                // Selecting and revealing the new row fires the selection listener, which updates
                // the buttons and the description.
                fTableViewer.setSelection(selection, true);
            }
        }
    }

    /**
     * Add an {@link IBuildProperty} to the UI.
     * 
     * @param buildProperty the {@link IBuildProperty} to be added
     * @return the result of the operation
     */
    private AddPropertyResult addProperty(IBuildProperty buildProperty) {
        IBuildProperty existingBuildProperty = null;
        boolean propertyAdded = false;
        // Check if there is a property with the same name.
        for (Object object : fBuildProperties) {
            IBuildProperty property = (IBuildProperty) object;
            if (property.getName().equals(buildProperty.getName())) {
                existingBuildProperty = property;
            }
        }

        AddPropertyResult result;

        // check if the value of the property is sane based on the property editor
        AbstractBuildPropertyEditor buildPropertyEditor = getPropertyEditor(buildProperty);
        // A value that the kind's editor rejects is ignored before any name handling, so it
        // neither overwrites nor appends. Properties without a registered editor skip this check.
        if (buildPropertyEditor != null && !getPropertyEditor(buildProperty).isValueSane(buildProperty.getValue())) {
            result = AddPropertyResult.IGNORED;
        } else {
            if (existingBuildProperty != null) { // If there is a property with the same name

                // Overwriting needs all three conditions: the existing property allows generic
                // editing, its kind is not the read-only string kind, and both kinds are equal.
                // For example, pasting a string property named X over an existing pulldown X is
                // ignored, and so is pasting over a hidden row.
                if (!(existingBuildProperty.isGenericEditAllowed() && !existingBuildProperty.getKind().equals(
                        "com.ibm.team.build.property.readonly.string") && existingBuildProperty.getKind().equals( //$NON-NLS-1$
                        buildProperty.getKind()))) {
                    // If the existing property is not changeable then keep the existing property.
                    result = AddPropertyResult.IGNORED;
                } else { // If the existing property is changeable then overwrite the property with the new one
                    result = AddPropertyResult.OVERWRITTEN;
                    // Only the value and description are copied onto the existing object, so its
                    // identity, kind and other attributes stay; listeners get an edit, not an add.
                    existingBuildProperty.setValue(buildProperty.getValue());
                    existingBuildProperty.setDescription(buildProperty.getDescription());
                    propertyAdded = true;
                    notifyPropertyEdited(existingBuildProperty);
                }
            } else {
                // A new name is appended to the model and reported as an addition.
                fBuildProperties.add(buildProperty);
                propertyAdded = true;
                notifyPropertyAdded(buildProperty);
                result = AddPropertyResult.ADDED;
            }
            // The viewer is refreshed only when the list or a row changed, so an ignored property
            // triggers no refresh.
            if (propertyAdded) {
                fTableViewer.refresh();
                updatePropertyButtonEnablement();
            }
        }
        return result;
    }

    /**
     * Return the property editor to use to edit the value of the {@link IBuildProperty} represented by "buildProperty"
     * 
     * @param buildProperty - the property that is edited
     * 
     * @return the property editor to use, null if none could be found.
     */
    private AbstractBuildPropertyEditor getPropertyEditor(IBuildProperty buildProperty) {
        AbstractBuildPropertyEditor editor = null;
        // Editors are looked up by the property's kind id, except for the pulldown case below.
        String editorId = buildProperty.getKind();
        // BrinoNix pulldown properties always use the pulldown editor, whatever their stored
        // kind.
        if (BuildEngineHelper.isBrinoNixPulldownProperty(buildProperty)) {
            editorId = "com.ibm.team.build.property.pulldown"; //$NON-NLS-1$
        }
        try {
            // find the editor that is registered for this kind
            BuildPropertyEditorExtension extension = BuildPropertyEditorExtensionManager.getInstance()
                    .getBuildPropertyEditor(editorId);
            // Without a registered extension the result stays null. Callers treat null as no value
            // check in addProperty, and the dialog supplies the editor for editing.
            if (extension != null) {
                // create the editor
                editor = extension.createPropertyEditor();
            }
        } catch (CoreException exception) {
            // log the error dont return an editor
            BuildUIPlugin.log(exception);
        }
        // Null either when no extension is registered or when creating the editor threw a
        // CoreException, which is logged.
        return editor;
    }

    /**
     * Subclasses can override to provide custom instance of BuildPropertyDialog
     * 
     * @param buildProperty
     * @return BuildPropertyDialog instance
     */
    protected BuildPropertyDialog getBuildPropertyDialog(IBuildProperty buildProperty) {
        // Gets the whole property list and true for the boolean argument where editProperty passes
        // false. Hidden values are allowed only if both the control and the property kind support
        // them.
        return new BuildPropertyDialog(fParentShell, BuildUIMessages.BuildPropertyControl_ADD_TITLE, buildProperty,
                fBuildProperties, true, fTeamRepository, fSupportsAddingHiddenProperty
                        && BuildEngineHelper.doesPropertyKindSupportsHiddenProperty(buildProperty));
    }

    /**
     * Opens a dialog to allow the user to edit the value of the selected property.
     */
    private void editProperty(final IBuildProperty buildProperty) {
        // The dialog is built even when it is not opened, because for well-known properties it
        // also supplies the property editor.
        BuildPropertyDialog dialog = new BuildPropertyDialog(fParentShell,
                BuildUIMessages.BuildPropertyControl_EDIT_TITLE, buildProperty, fBuildProperties, false,
                fTeamRepository, fSupportsAddingHiddenProperty
                        && BuildEngineHelper.doesPropertyKindSupportsHiddenProperty(buildProperty));
        AbstractBuildPropertyEditor propertyEditor = null;
        // Only well-known properties look for a custom editor; all others go straight to the
        // dialog.
        if (buildProperty.isWellKnown()) {
            propertyEditor = dialog.getPropertyEditor(buildProperty);
        }
        if (propertyEditor != null) {
            // The context hands the editor the property, the parent shell and the repository, so
            // it can change the property object itself.
            IBuildPropertyEditorContext context = new IBuildPropertyEditorContext() {

                @Override
                public IBuildProperty getProperty() {
                    return buildProperty;
                }

                @Override
                public Shell getShell() {
                    return fParentShell;
                }

                @Override
                public ITeamRepository getTeamRepository() {
                    return fTeamRepository;
                }
            };
            // A true result means the editor changed the property; only then is the table
            // refreshed and listeners notified.
            if (propertyEditor.editProperty(context)) {
                fTableViewer.refresh();
                notifyPropertyEdited(buildProperty);
            }
        } else {
            // The dialog works on the same object, so on OK a refresh is enough to redraw the row;
            // cancelling leaves the table and listeners untouched.
            if (dialog.open() == Window.OK) {
                fTableViewer.refresh();
                notifyPropertyEdited(buildProperty);
            }
        }
    }

    /**
     * Returns the kind id of the {@link IBuildProperty} to create.
     * 
     * @param shell the parent shell
     * @return the kind id of the {@link IBuildProperty} to create
     */
    protected String getPropertyKindId(Shell shell) {
        String id = null;
        // Starts from every registered property editor extension and narrows the list in three
        // steps before showing it.
        BuildPropertyEditorExtension[] extensions = BuildPropertyEditorExtensionManager.getInstance()
                .getBuildPropertyEditors();

        // We do not want to see the BrinoNix pull-down property in the
        // list of those that can be created - removing it here.
        for (int i = 0; i < extensions.length; ++i) {
            // Only the first matching extension is removed; the two arraycopy calls keep the
            // elements before and after index i. For example, with 5 editors and the pulldown at i
            // = 2, elements 0-1 and 3-4 fill a new 4-element array.
            if ("com.ibm.team.build.property.pulldown".equals(extensions[i].getIdAttribute())) { //$NON-NLS-1$
                BuildPropertyEditorExtension newExtensions[] = new BuildPropertyEditorExtension[extensions.length - 1];
                System.arraycopy(extensions, 0, newExtensions, 0, i);
                System.arraycopy(extensions, i + 1, newExtensions, i, extensions.length - i - 1);
                extensions = newExtensions;
                break;
            }
        }

        // Create an intermediate hash map of all the property editors
        // keyed by id.
        Map<String, BuildPropertyEditorExtension> extensionMap = new HashMap<String, BuildPropertyEditorExtension>();
        // Keyed by id, so a duplicate id keeps the last extension; going through the map also
        // makes the order of the resulting array unspecified.
        for (BuildPropertyEditorExtension extension : extensions) {
            extensionMap.put(extension.getIdAttribute(), extension);
        }

        List<IConfigurationElement> scheduleElements = calculateSchedulePropertyList();

        // Need to remove any schedule-overridable elements from the selection list.
        for (IConfigurationElement sElement : scheduleElements) {
            // Schedule-overridable entries are matched by their name attribute against editor ids
            // and dropped from the choices.
            String targetKey = sElement.getAttribute("name"); //$NON-NLS-1$
            if (extensionMap.containsKey(targetKey)) {
                extensionMap.remove(targetKey);
            }
        }

        // This array fixes the order of the buttons in the kind dialog, and the index lookup below
        // reads the same array, so the two stay consistent.
        extensions = (BuildPropertyEditorExtension[]) extensionMap.values().toArray(new BuildPropertyEditorExtension[0]);

        // Find build property editors to display
        if (extensions.length > 0) {
            // Index 0 is the plain string kind and editor i appears at index i + 1. For example,
            // with 3 editors kinds has 4 entries, and choosing index 2 yields extensions[1].
            String[] kinds = new String[extensions.length + 1];
            kinds[0] = BuildUIMessages.BuildPropertyControl_STRING_PROPERTY_KIND_LABEL;
            // shift kinds by 1 because the first kind is a string property
            for (int i = 0; i < extensions.length; i++) {
                kinds[i + 1] = extensions[i].getNameAttribute();
            }
            BuildPropertyKindSelectionDialog dialog = getPropertyKindSelectionDialog(shell, kinds);
            if (dialog.open() == Window.OK) {
                // Cancelling, or a negative index, leaves id null.
                int selectedKind = dialog.getSelectedKind();
                if (selectedKind == 0) {
                    // User selected the string property button
                    id = "com.ibm.team.build.property.string"; //$NON-NLS-1$
                } else if (selectedKind > 0) {
                    // shift by 1 because the first button is a string property
                    id = extensions[selectedKind - 1].getIdAttribute();
                }
            }
        }
        return id;
    }

    /**
     * Collects the genericProperty children of every contribution to the
     * buildConfigurationElements extension point whose scheduleOverride attribute is true,
     * ignoring case; a missing attribute counts as false.
     */
    private List<IConfigurationElement> calculateSchedulePropertyList() {
        List<IConfigurationElement> scheduleProperties = new ArrayList<IConfigurationElement>();

        // Get all configuration elements for the com.ibm.team.build.common.buildConfigurationElements extension point.
        IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com.ibm.team.build.common.buildConfigurationElements"); //$NON-NLS-1$
        for (IConfigurationElement element : configurationElements) {
            // Get all the children of that configuration element
            for (IConfigurationElement childElement : element.getChildren("genericProperty")) { //$NON-NLS-1$

                // If this property has the scheduleOverride attribute
                String scheduleOverrideAttribute = childElement.getAttribute("scheduleOverride"); //$NON-NLS-1$

                if (scheduleOverrideAttribute != null && scheduleOverrideAttribute.equalsIgnoreCase("true")) { //$NON-NLS-1$
                    // Add this new property to the scheduleOverride property
                    // list
                    scheduleProperties.add(childElement);
                }
            }
        }
        return scheduleProperties;
    }

    /**
     * Subclasses can override to provide custom instance of BuildPropertyKindSelectionDialog
     * 
     * @param shell the parent {@link Shell}
     * @param kinds the kinds to display
     * @return an instance of {@link BuildPropertyKindSelectionDialog}
     */

    protected BuildPropertyKindSelectionDialog getPropertyKindSelectionDialog(final Shell shell, final String[] kinds) {
        // Subclass hook; the index the dialog returns must follow the kinds layout, where 0 means
        // the plain string kind.
        return new BuildPropertyKindSelectionDialog(shell, BuildUIMessages.BuildPropertyControl_ADD_TITLE, kinds);
    }

    /**
     * Removes the selected properties from the list.
     */
    private void removeSelectedProperties() {
        // Only structured selections are handled; any other selection removes nothing.
        ISelection selection = fTableViewer.getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;

        List propertiesRequired = new ArrayList();
        List propertiesRemoved = new ArrayList();
        List propertiesReadOnly = new ArrayList();

        Iterator iter = structuredSelection.iterator();
        while (iter.hasNext()) {
            IBuildProperty buildProperty = (IBuildProperty) iter.next();
            // Required or well-known properties are never removed. This test comes before the
            // read-only kind test, so a required read-only property is reported as required only.
            if (buildProperty.isRequired() || buildProperty.isWellKnown()) {
                propertiesRequired.add(buildProperty);
            } else if (buildProperty.getKind().equals("com.ibm.team.build.property.readonly.string")) { //$NON-NLS-1$
                propertiesReadOnly.add(buildProperty);
            } else {
                // Removal is by equality from the model list, while iteration runs over the
                // separate selection object.
                fBuildProperties.remove(buildProperty);
                propertiesRemoved.add(buildProperty);
            }
        }

        if (!propertiesRemoved.isEmpty()) {
            // refresh(false) updates the set of rows without relabelling the remaining ones, since
            // their content did not change.
            fTableViewer.refresh(false);
            updatePropertyButtonEnablement();
            // Listeners get a single call carrying every removed property.
            notifyPropertiesRemoved((IBuildProperty[]) propertiesRemoved.toArray(new IBuildProperty[propertiesRemoved
                    .size()]));
        }
        // Error dialogs come after the removal, so a mixed selection removes what it can and then
        // explains what stayed; both dialogs can appear.
        if (!propertiesRequired.isEmpty()) {
            showRequiredPropertiesError();
        }
        if (!propertiesReadOnly.isEmpty()) {
            showReadOnlyPropertiesError();
        }
    }

    /**
     * Returns the selected properties in selection order as a new list, which is empty for an
     * empty or non-structured selection.
     */
    private ArrayList<IBuildProperty> getSelectedProperties() {
        ArrayList<IBuildProperty> buildProperties = new ArrayList<IBuildProperty>();
        ISelection selection = fTableViewer.getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return buildProperties;
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;

        Iterator iter = structuredSelection.iterator();
        while (iter.hasNext()) {
            IBuildProperty buildProperty = (IBuildProperty) iter.next();
            buildProperties.add(buildProperty);
        }
        return buildProperties;
    }

    protected void showReadOnlyPropertiesError() {
        MessageDialog.openError(fParentShell, BuildUIMessages.BuildPropertyControl_READ_ONLY_TITLE,
                BuildUIMessages.BuildPropertyControl_READ_ONLY_MESSAGE);
    }

    protected void showRequiredPropertiesError() {
        MessageDialog.openError(fParentShell, BuildUIMessages.BuildPropertyControl_REQUIRED_PROPERTIES_TITLE,
                BuildUIMessages.BuildPropertyControl_REQUIRED_PROPERTIES_MESSAGE);
    }

    protected IStructuredSelection getCurrentPropertySelection() {
        // Casts directly, since a TableViewer reports structured selections.
        return (IStructuredSelection) fTableViewer.getSelection();
    }

    /**
     * Returns the first selected property
     */
    private IBuildProperty getSelectedProperty() {
        // Returns null when nothing is selected or when the first element is not a property.
        IStructuredSelection selection = getCurrentPropertySelection();
        Object element = selection.getFirstElement();
        if (element instanceof IBuildProperty) {
            return (IBuildProperty) element;
        }
        return null;
    }

    /**
     * Update the property description based on the current selection
     */
    private void updateDescriptionLabel() {
        if (fDescriptionLabel != null) {
            IStructuredSelection selection = getCurrentPropertySelection();
            // Several rows show a fixed multi-selection text, and one row shows its description or
            // a placeholder when the description is empty. With no selection, the previous text
            // stays.
            if (selection.size() > 1) {
                fDescriptionLabel
                        .setText(BuildUIMessages.BuildPropertyControl_MULTIPLE_PROPERTIES_SELECTED_DESCRIPTION);
            } else if (selection.size() == 1) {
                IBuildProperty buildProperty = (IBuildProperty) selection.getFirstElement();
                String description = buildProperty.getDescription();
                fDescriptionLabel
                        .setText(description.length() == 0 ? BuildUIMessages.BuildPropertyControl_DESCRIPTION_LABEL_NO_DESCRIPTION
                                : description);
            }
            // Redo the layout of the composite containing the description
            // label in case the new label text needs a different amount of
            // vertical space than the old one.
            fDescriptionComposite.getParent().layout(true);
        }
    }

    private void updatePropertyButtonEnablement() {
        // Null in read-only mode, where there are no buttons; the Add button is never changed
        // here.
        if (fEditPropertyButton == null) {
            return;
        }
        IStructuredSelection selection = getCurrentPropertySelection();
        fEditPropertyButton.setEnabled(isEditEnabled(selection));
        fRemovePropertyButton.setEnabled(isRemoveEnabled(selection));
    }

    /**
     * Edit needs exactly one selected row whose kind is not the read-only string kind, so two rows
     * or one read-only string row disable it. handleOpen uses the same rule.
     */
    protected boolean isEditEnabled(IStructuredSelection selection) {
        boolean enableEdit = false;
        if (selection.size() == 1) {
            IBuildProperty property = (IBuildProperty) selection.getFirstElement();
            if (!property.getKind().equals("com.ibm.team.build.property.readonly.string")) { //$NON-NLS-1$
                enableEdit = true;
            }
        }
        return enableEdit;
    }

    /**
     * Remove needs a non-empty selection containing no well-known property. Required and read-only
     * rows still enable it and are reported by removeSelectedProperties instead.
     */
    protected boolean isRemoveEnabled(IStructuredSelection selection) {
        boolean removeEnabled = !selection.isEmpty();
        for (Object selectedObject : selection.toArray()) {
            IBuildProperty property = (IBuildProperty) selectedObject;
            if (property.isWellKnown()) {
                removeEnabled = false;
                break;
            }
        }

        return removeEnabled;
    }

    public void addListener(IBuildPropertyControlListener listener) {
        // ListenerList ignores a second add of an identical listener.
        fListenerList.add(listener);
    }

    public void removeListener(IBuildPropertyControlListener listener) {
        fListenerList.remove(listener);
    }

    /**
     * Notifies all listeners that a property has been added.
     * 
     * @param buildProperty the property that has been added
     */
    protected void notifyPropertyAdded(IBuildProperty buildProperty) {
        // Works on a snapshot array, so a listener that adds or removes listeners during its
        // callback does not affect this round.
        Object[] listeners = fListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof IBuildPropertyControlListener) {
                IBuildPropertyControlListener listener = (IBuildPropertyControlListener) listeners[i];
                listener.propertyAdded(buildProperty);
            }
        }
    }

    /**
     * Notifies all listeners that a property has been edited.
     * 
     * @param buildProperty the property that has been edited
     */
    protected void notifyPropertyEdited(IBuildProperty buildProperty) {
        // Called after dialog edits, custom editor edits and paste overwrites.
        Object[] listeners = fListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof IBuildPropertyControlListener) {
                IBuildPropertyControlListener listener = (IBuildPropertyControlListener) listeners[i];
                listener.propertyEdited(buildProperty);
            }
        }
    }

    /**
     * Notifies all listeners that properties have been removed.
     * 
     * @param buildProperties the removed properties
     */
    protected void notifyPropertiesRemoved(IBuildProperty[] buildProperties) {
        // Called once per removal batch, with the same snapshot pattern as the other
        // notifications.
        Object[] listeners = fListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof IBuildPropertyControlListener) {
                IBuildPropertyControlListener listener = (IBuildPropertyControlListener) listeners[i];
                listener.propertiesRemoved(buildProperties);
            }
        }
    }

    /**
     * With a FormToolkit the widgets get form styling; without one, plain SWT widgets are created,
     * so the control also works outside forms.
     */
    private Composite createComposite(Composite parent) {
        if (fToolkit != null) {
            return fToolkit.createComposite(parent);
        }
        return new Composite(parent, SWT.NONE);
    }

    private Button createButton(Composite parent, String label, int style) {
        if (fToolkit != null) {
            return fToolkit.createButton(parent, label, style);
        }
        Button button = new Button(parent, style);
        button.setText(label);
        return button;
    }

    private Table createTable(Composite parent, int style) {
        if (fToolkit != null) {
            return fToolkit.createTable(parent, style);
        }
        return new Table(parent, style);
    }

    /**
     * Each column gets its own listener with its own reverse flag. The first click on any column
     * sorts ascending and the next click on it sorts descending, independently of the other
     * columns.
     */
    private void setSelectionListenerOnColumn(TableColumn column, final String property) {
        column.addSelectionListener(new SelectionAdapter() {
            private boolean fReverse = false;

            @Override
            public void widgetSelected(SelectionEvent e) {

                // set the sort column
                int sortColumn = 0;
                // Maps the column property to its index; an unknown property falls back to column
                // 0.
                if (property.equals(COLUMN_NAME)) {
                    sortColumn = 0;
                } else if (property.equals(COLUMN_VALUE)) {
                    sortColumn = 1;
                } else if (property.equals(COLUMN_DESCRIPTION)) {
                    sortColumn = 2;
                }

                // The comparator and the table header indicator are updated together so the arrow
                // matches the actual order.
                fPropertyTableSorter.setSortColumn(sortColumn);

                Table table = fTableViewer.getTable();
                table.setSortColumn(table.getColumn(sortColumn));

                if (fReverse) {
                    table.setSortDirection(SWT.DOWN);
                    fPropertyTableSorter.setReverse(fReverse);
                } else {
                    table.setSortDirection(SWT.UP);
                    fPropertyTableSorter.setReverse(fReverse);
                }

                // Flipped after being applied, so successive clicks alternate UP, DOWN, UP.
                fReverse = !fReverse;

                // refresh re-sorts the rows using the updated comparator.
                fTableViewer.refresh();
            }
        });
    }

    /**
     * Open events edit only when isEditEnabled allows it, so read-only string rows and
     * multi-selections are ignored.
     */
    protected void handleOpen(OpenEvent event) {
        ISelection selection = event.getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;

        if (isEditEnabled(structuredSelection)) {
            Object element = structuredSelection.getFirstElement();
            if (element instanceof IBuildProperty) {
                IBuildProperty buildProperty = (IBuildProperty) element;
                editProperty(buildProperty);
            }
        }
    }

    private void setButtonLayoutData() {
        // Font metrics are read from the Add button's font through a temporary GC, which is
        // disposed at once because it holds a native resource.
        GC gc = new GC(fAddPropertyButton);
        gc.setFont(fAddPropertyButton.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();

        // All three buttons share one width: the larger of 61 dialog units and each button's
        // preferred width. For example, if 61 dialog units come to 92 pixels and the widest label
        // needs 100, every button gets 100.
        int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
        Point minSize = fAddPropertyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        maxWidth = Math.max(maxWidth, minSize.x);
        minSize = fEditPropertyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        maxWidth = Math.max(maxWidth, minSize.x);
        minSize = fRemovePropertyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        maxWidth = Math.max(maxWidth, minSize.x);

        // Each button gets its own GridData instance, because SWT layout data must not be shared
        // between controls.
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData.widthHint = maxWidth;
        fAddPropertyButton.setLayoutData(gridData);

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData.widthHint = maxWidth;
        fEditPropertyButton.setLayoutData(gridData);

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData.widthHint = maxWidth;
        fRemovePropertyButton.setLayoutData(gridData);
    }

    /**
     * Touches the buttons directly, so it expects the editable layout. Disabling turns everything
     * off, while enabling turns everything on and then lets the selection rules narrow Edit and
     * Remove.
     */
    public void setEnabled(boolean enabled) {
        fAddPropertyButton.setEnabled(enabled);
        fEditPropertyButton.setEnabled(enabled);
        fRemovePropertyButton.setEnabled(enabled);
        fTableViewer.getTable().setEnabled(enabled);
        if (enabled) {
            updatePropertyButtonEnablement();
        }
    }

    public Viewer getViewer() {
        // This is also the viewer registered with the part site for the context menu.
        return fTableViewer;
    }

    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    /**
     * Subclass hook for a custom viewer on the given table, called once in the constructor before
     * any provider or comparator is set.
     */
    protected TableViewer getTableViewer(Table table) {
        return new TableViewer(table);
    }

    /**
     * Call this after changing the model list or its properties from outside, so the table
     * re-reads, re-filters and re-sorts its rows.
     */
    public void refresh() {
        fTableViewer.refresh();
    }
}
