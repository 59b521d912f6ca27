/*
 * Builds an SWT panel for choosing and ordering build configuration elements: a checkbox table, an
 * optional column of move up/down buttons, and a description line for the selected row. The
 * constructor builds the widgets, and initialize must follow before any event, because it supplies
 * the id lists that the listeners write to. The table shows only ids that have an editor
 * extension, and it keeps those in private filtered lists. Checks and moves are also applied in
 * place to the caller's own lists. After every check or move, each registered
 * IConfigurationListener gets configurationChanged.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.model.IBuildConfigurationElement;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * One instance edits one pair of available and selected lists, and the lists passed to initialize
 * are kept by reference, not copied.
 */
public class ConfigurationEditingControl {
    /**
     * Holds IConfigurationListener objects, and both the check handler and moveConfigElement cast
     * every entry to that type when notifying.
     */
    protected ListenerList fListeners = new ListenerList();

    protected Button fUpButton;

    protected Button fDownButton;

    protected Label fDescriptionLabel;

    protected CheckboxTableViewer fTableViewer;

    /**
     * Caller's full list of ids in display order; moves reorder it in place, including ids that
     * the table does not show.
     */
    private List<String> fAvailableElementIds;

    /**
     * Caller's list of checked ids; check events add and remove entries in place, so its order is
     * the order of checking, not of display.
     */
    private List<String> fSelectedElementIds;

    /**
     * Ids from the available list that have an editor extension; this list is the table's input,
     * so reordering it and refreshing changes the displayed order.
     */
    private List<String> fEditableAvailableElementIds;

    /**
     * Checked ids restricted to those with an editor extension, kept in step with the caller's
     * selected list by the check handler.
     */
    private List<String> fEditableSelectedElementIds;

    /**
     * When false, no button bar is built, fUpButton and fDownButton stay null, and updateButtons
     * does nothing.
     */
    protected boolean fAllowReordering;

    private Composite fContainer;

    public ConfigurationEditingControl(Composite parent, boolean allowReordering) {
        fAllowReordering = allowReordering;
        fContainer = createContent(parent);
    }

    public Composite getControl() {
        return fContainer;
    }

    /**
     * The container has two grid columns: the table fills the first, the button bar takes the
     * second when reordering is on, and the description row spans both.
     */
    private Composite createContent(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        container.setLayout(gridLayout);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        container.setLayoutData(layoutData);

        createConfigElementTable(container);
        if (fAllowReordering) {
            createButtonBar(container);
        }
        createDescriptionControl(container);

        return container;
    }

    /**
     * Must run after construction, since it uses the table viewer created there. For example,
     * available [a, b, c] with an editor only for a and c shows rows a and c, each checked if it
     * appears in selectedElementIds.
     */
    public void initialize(List<String> availableElementIds, List<String> selectedElementIds) {

        fAvailableElementIds = availableElementIds;
        fSelectedElementIds = selectedElementIds;
        fEditableAvailableElementIds = getEditableElementIds(availableElementIds);
        fEditableSelectedElementIds = getEditableElementIds(selectedElementIds);

        fTableViewer.setInput(fEditableAvailableElementIds);
        // Checks are applied after setInput, because setChecked only affects elements already
        // present in the viewer.
        for (String elementId : fEditableSelectedElementIds) {
            fTableViewer.setChecked(elementId, true);
        }
    }

    public void addListener(IConfigurationListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(IConfigurationListener listener) {
        fListeners.remove(listener);
    }

    private void createConfigElementTable(Composite parent) {
        // Create the table control.
        fTableViewer = CheckboxTableViewer.newCheckList(parent, SWT.SINGLE | SWT.BORDER);
        fTableViewer.setContentProvider(new ArrayContentProvider());
        // Rows show the registered element's name, and an id unknown to the registry falls back to
        // the default label text of the id string.
        fTableViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object object) {
                String text = super.getText(object);
                IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement((String)object);
                if (element != null) {
                    text = element.getName();
                }
                return text;
            }
        });

        fTableViewer.addCheckStateListener(getCheckStateListener());
        fTableViewer.addSelectionChangedListener(getSelectionChangedListener());

        fTableViewer.getTable().setEnabled(true);
        fTableViewer.setAllChecked(true);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        // Without the button bar the table takes both grid columns, so the row stays filled.
        if (!fAllowReordering) {
            gridData.horizontalSpan = 2;
        }
        fTableViewer.getTable().setLayoutData(gridData);
        fTableViewer.getTable().pack(true);
    }

    protected ISelectionChangedListener getSelectionChangedListener() {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleConfigElementSelectionChanged(event.getSelection());
            }
        };
    }

    /**
     * Mirrors each check into both the caller's and the editable selected lists, then selects the
     * toggled row and notifies the listeners. Unchecking removes the first matching entry from
     * each list.
     */
    protected ICheckStateListener getCheckStateListener() {
        return new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                if (event.getChecked()) {
                    fSelectedElementIds.add((String)event.getElement());
                    fEditableSelectedElementIds.add((String)event.getElement());
                } else {
                    fSelectedElementIds.remove(event.getElement());
                    fEditableSelectedElementIds.remove(event.getElement());
                }
                // Setting the selection fires the selection-changed listener, which updates the
                // description label and the move buttons for the toggled row.
                fTableViewer.setSelection(new StructuredSelection(event.getElement()));
                for (Object object : fListeners.getListeners()) {
                    IConfigurationListener listener = (IConfigurationListener)object;
                    listener.configurationChanged();
                }
            }
        };
    }

    private void createButtonBar(Composite parent) {
        Composite buttonBar = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.RIGHT, SWT.DEFAULT, false, false);
        buttonBar.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        buttonBar.setLayout(gridLayout);
        fUpButton = new Button(buttonBar, SWT.PUSH);
        fUpButton.setText(BuildDefinitionEditorMessages.ConfigurationEditingControl_MOVE_UP);
        fUpButton.addSelectionListener(getUpButtonListener());
        fUpButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fDownButton = new Button(buttonBar, SWT.PUSH);
        fDownButton.setText(BuildDefinitionEditorMessages.ConfigurationEditingControl_MOVE_DOWN);
        fDownButton.addSelectionListener(getDownButtonListener());
        fDownButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected SelectionListener getDownButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                moveConfigElement(false);
            }
        };
    }

    protected SelectionListener getUpButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                moveConfigElement(true);
            }
        };
    }

    /**
     * Up needs exactly one selected row below the first, and down needs exactly one above the
     * last. With 3 rows, row 0 enables only down and row 2 enables only up.
     */
    private void updateButtons() {
        // The buttons exist only when reordering is on, so this guard keeps them from being used
        // while null.
        if (fAllowReordering) {
            Table table = fTableViewer.getTable();
            int itemCount = table.getItemCount();
            int selectionCount = table.getSelectionCount();
            int selectionIndex = table.getSelectionIndex();

            fUpButton.setEnabled(selectionCount == 1 && selectionIndex > 0);
            fDownButton.setEnabled(selectionCount == 1 && selectionIndex < itemCount - 1);
        }
    }

    private Control createDescriptionControl(Composite parent) {
        // Create the label that displays the description of the selected
        // systems/components.
        Composite container = new Composite(parent, SWT.NONE);
        // The description row spans both grid columns and grows only horizontally.
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(container);
        GridLayoutFactory.fillDefaults().applyTo(container);

        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        label.setText(BuildDefinitionEditorMessages.ConfigurationEditingControl_DESCRIPTION);
        fDescriptionLabel = new Label(container, SWT.WRAP);
        GridDataFactory.fillDefaults().indent(10, 0).grab(true, false).applyTo(fDescriptionLabel);

        return container;
    }

    /**
     * Moves the selected systems/components.
     *
     * @param up
     *            the direction to move (<code>true</code> = UP and <code>false</code> = DOWN).
     */
    private void moveConfigElement(boolean up) {
        // Finds the id from the table's selected index; the move buttons are only enabled with
        // exactly one row selected.
        Table table = fTableViewer.getTable();
        int origin = table.getSelectionIndex();        
        String elementId = (String)fTableViewer.getElementAt(origin);
        
        if (up) {
            // The full list is moved too, so the order seen by the caller follows the move. There
            // the step is relative to its neighbours in that list, which may include ids not shown
            // in the table.
            moveUp(elementId, fAvailableElementIds);
            moveUp(elementId, fEditableAvailableElementIds);
        } else {
            moveDown(elementId, fAvailableElementIds);
            moveDown(elementId, fEditableAvailableElementIds);
        }

        // Refresh rereads the reordered input list and keeps the selection on the same element, so
        // updateButtons then sees its new position.
        fTableViewer.refresh();
        updateButtons();
        for (Object object : fListeners.getListeners()) {
            IConfigurationListener listener = (IConfigurationListener)object;
            listener.configurationChanged();
        }
    }

    /**
     * Swaps the id with its predecessor: for [a, b, c] and b at index 1, removal gives [a, c] and
     * insertion at 0 gives [b, a, c]. An id that is already first is left alone.
     */
    private void moveUp(String elementId, List<String> elementIds) {
        int index = elementIds.indexOf(elementId);
        if (index > 0) {
            elementIds.remove(elementId);
            elementIds.add(index - 1, elementId);
        }
    }
    
    /**
     * Swaps the id with its successor: for [a, b, c] and b, removal gives [a, c] and insertion at
     * 2 gives [a, c, b]. The last id is left alone.
     */
    private void moveDown(String elementId, List<String> elementIds) {
        int index = elementIds.indexOf(elementId);
        if (index < elementIds.size() - 1) {
            elementIds.remove(elementId);
            elementIds.add(index + 1, elementId);
        }
    }
    
    /**
     * Called whenever the selection changes in the table containing the available config elements.
     *
     * @param selection
     *            the new selection
     */
    private void handleConfigElementSelectionChanged(ISelection selection) {
        // Skips the label when it is missing or disposed, while the button update below still
        // runs.
        if (fDescriptionLabel != null && !fDescriptionLabel.isDisposed()) {
            String description = null;
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection)selection;
                // A description is shown only for a single selected id known to the registry;
                // anything else clears the label to an empty string.
                if (structuredSelection.size() == 1) {
                    Object object = structuredSelection.getFirstElement();
                    if (object instanceof String) {
                        IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(
                                (String)object);
                        if (element != null) {
                            description = element.getDescription();
                        }
                    }
                }
            }
            fDescriptionLabel.setText(description == null ? "" : description); //$NON-NLS-1$
            // Lays out the label's grandparent, which is the panel's main container, so a wrapped
            // description of a new length gets the height it needs.
            fDescriptionLabel.getParent().getParent().layout(true);
        }
        updateButtons();
    }
    
    /**
     * Builds a new LinkedList holding, in the same order, only the ids for which the editor
     * extension manager returns an editor; an empty input gives an empty list.
     */
    private List<String> getEditableElementIds(List<String> availableElementIds) {
        List<String> editableElementIds = new LinkedList<String>();
        for (String elementId : availableElementIds) {
            BuildConfigurationElementEditorExtension editorExtension = BuildConfigurationElementEditorExtensionManager.getInstance().getBuildConfigurationElementEditor(elementId);
            if (editorExtension != null) {
                editableElementIds.add(elementId);
            }
        }
        return editableElementIds;
    }

}
