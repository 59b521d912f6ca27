/*
 * An SWT/JFace table control for viewing and editing a list of concatenations, each shown as name,
 * value and condition, with buttons to add, copy, edit, remove and reorder entries. It works
 * directly on the caller's live list rather than on a copy. Add, copy and edit open a
 * ConcatenationDialog, and on OK the dialog's working copy is written back into the model object.
 * After each change, resolveDDName schedules a background job that fills ddIdNameMap with data set
 * definition names and then refreshes the table. The label provider calls getDDName to build the
 * value column from that map, and registered IGenericListeners are told of every change through
 * contentsModified.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.IGenericListener;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ConcatenationsControl extends AbstractCompositeSystemDefinitionControl {

    /**
     * Column property keys given to the viewer, in the same order as the headers and weights built
     * in the constructor.
     */
    private static final String COLUMN_NAME = "name"; //$NON-NLS-1$
    private static final String COLUMN_VALUE = "value"; //$NON-NLS-1$
    private static final String COLUMN_CONDITION = "condition"; //$NON-NLS-1$

    private final Button fAddButton;
    private final Button fCopyButton;
    private final Button fDownButton;
    private final Button fEditButton;
    /**
     * Holds the IGenericListeners that notifyConcatenationsModified calls after every add, copy,
     * edit, remove or move.
     */
    private final ListenerList fListenerList = new ListenerList();
    private final Shell fParentShell;
    private final Button fRemoveButton;
    private final TableViewer fTableViewer;
    private final FormToolkit fToolkit;
    private final Button fUpButton;
    private final ITeamRepository repository;
    private final MappingValidation validator;

    /**
     * Maps a data definition entry's value (a data set definition UUID string) to its display
     * name, with the archived suffix where it applies. The background job in resolveDDName fills
     * it and getDDName reads it. It is never cleared, so names stay across setConcatenations and
     * are not fetched again.
     */
    private final Map<String, String> ddIdNameMap = new HashMap<String, String>();

    /**
     * The caller's live list; every add, remove and move below changes it in place.
     */
    protected List<IConcatenation> fConcatenations;
    /**
     * Stays null until setDDAllocations is called; each dialog receives whatever value it holds
     * when the dialog opens.
     */
    protected List<IDDAllocation> fDDAllocations;
    /**
     * When false, the constructor attaches no button, selection or double-click listeners, and
     * updateButtonEnablement disables Add.
     */
    private boolean isEditable = true; // default value is True

    public ConcatenationsControl(Composite parent, final FormToolkit toolkit,
            List<IConcatenation> concats, ITeamRepository repository, boolean isEditable,
            ISystemDefinitionCache definitionCache, MappingValidation validator) {
        super(repository, definitionCache);
        fParentShell = parent.getShell();
        fToolkit = toolkit;
        fConcatenations = concats; // do not clone, must operate on the live list
        this.isEditable = isEditable;
        this.repository = repository;
        this.validator = validator;

        // The table area spans two columns of the parent's grid and grabs spare space both ways;
        // the button bar takes the next cell.
        Composite tableComposite = fToolkit.createComposite(parent);
        GridDataFactory.fillDefaults().span(2, SWT.DEFAULT).grab(true, true).indent(5, 3).applyTo(
                tableComposite);
        Table table = fToolkit.createTable(tableComposite, SWT.BORDER | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        TableColumnLayout tcl = new TableColumnLayout();
        String[] columnProperties = { COLUMN_NAME, COLUMN_VALUE, COLUMN_CONDITION };
        String[] columnHeaders = { Messages.ConcatenationsControl_CONCAT_NAME,
                Messages.ConcatenationsControl_CONCAT_VALUE,
                Messages.ConcatenationsControl_CONCAT_CONDITION };
        String[] columnTooltips = { Messages.DDAllocationsControl_NAME_TOOLTIP,
                Messages.ConcatenationsControl_CONCAT_VALUE_TOOLTIP,
                Messages.DDAllocationsControl_CONDITION_TOOLTIP };
        // Relative widths for TableColumnLayout. On a 400 pixel table, name and value get about
        // 100 pixels each and condition about 200.
        int columnWeights[] = { 25, 25, 50 };
        for (int i = 0; i < columnHeaders.length; i++) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(columnHeaders[i]);
            // A column whose tooltip message is null uses its header text as the tooltip.
            if (columnTooltips[i] != null)
                column.setToolTipText(columnTooltips[i]);
            else
                column.setToolTipText(columnHeaders[i]);
            tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
        }
        tableComposite.setLayout(tcl);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        fTableViewer = new TableViewer(table);
        fTableViewer.setColumnProperties(columnProperties);
        fTableViewer.setContentProvider(new ListContentProvider());
        // The label provider gets this control so that it can call getDDName for the value column.
        fTableViewer.setLabelProvider(new ConcatenationLabelProvider(fTableViewer, repository, this));

        // The resolution job runs asynchronously, so the first paint shows the pending text for
        // unresolved entries, and the job's refresh replaces it once names are loaded.
        resolveDDName();
        fTableViewer.setInput(fConcatenations);

        // Delta buttons
        Composite buttonBar = fToolkit.createComposite(parent);
        GridDataFactory.fillDefaults().applyTo(buttonBar);
        GridLayoutFactory.fillDefaults().applyTo(buttonBar);
        fAddButton = createButton(buttonBar, Messages.ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
        fCopyButton = createButton(buttonBar, Messages.COPY_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
        fEditButton = createButton(buttonBar, Messages.EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
        fRemoveButton = createButton(buttonBar, Messages.REMOVE_BUTTON_LABEL, SWT.PUSH);
        fUpButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_UP_BUTTON,
                SWT.PUSH);
        fDownButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_DOWN_BUTTON,
                SWT.PUSH);

        // In read-only mode the buttons exist but have no listeners. Without the selection
        // listener, enablement is only recomputed by setConcatenations or setEnabled(true).
        if (isEditable) {
            fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
            fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
                public void doubleClick(DoubleClickEvent event) {
                    handleDoubleClick(event);
                }
            });
            fAddButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    addConcatenation();
                }
            });
            // Copy, edit, up and down act only on the first selected element; a click with nothing
            // selected does nothing.
            fCopyButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    IConcatenation concat = getSelectedConcatenation();
                    if (concat != null) {
                        copyConcatenation(concat);
                    }
                }
            });
            fEditButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    IConcatenation concat = getSelectedConcatenation();
                    if (concat != null) {
                        editConcatenation(concat);
                    }
                }
            });
            fRemoveButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    removeSelectedConcatenations();
                }
            });
            fUpButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    IConcatenation concat = getSelectedConcatenation();
                    if (concat != null) {
                        moveConcatenation(concat, true);
                    }
                }
            });
            fDownButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    IConcatenation concat = getSelectedConcatenation();
                    if (concat != null) {
                        moveConcatenation(concat, false);
                    }
                }
            });
        }
        // Runs after all six buttons are assigned, so the early return in updateButtonEnablement
        // is not taken here.
        updateButtonEnablement();
        setButtonLayoutData();
    }

    /**
     * Returns null when nothing is selected or the first selected element is not an
     * IConcatenation.
     */
    private IConcatenation getSelectedConcatenation() {
        IStructuredSelection selection = getCurrentSelection();
        Object element = selection.getFirstElement();
        if (element instanceof IConcatenation) {
            return (IConcatenation) element;
        }
        return null;
    }

    protected IStructuredSelection getCurrentSelection() {
        return (IStructuredSelection) fTableViewer.getSelection();
    }

    /**
     * Returns the live list. Changes the caller makes to it are not shown in the table until the
     * next refresh.
     */
    public List<IConcatenation> getConcatenations() {
        return fConcatenations; // Don't copy
    }

    /**
     * Replaces the live list, starts name resolution for its entries and rebinds the viewer. Names
     * already in ddIdNameMap are reused.
     */
    public void setConcatenations(List<IConcatenation> concats) {
        fConcatenations = concats; // Don't copy
        resolveDDName();
        fTableViewer.setInput(concats);
        fTableViewer.refresh();
        updateButtonEnablement();
    }

    /**
     * Only stores the list; nothing is refreshed. It takes effect the next time a dialog opens.
     */
    public void setDDAllocations(List<IDDAllocation> dds) {
        this.fDDAllocations = dds;
    }

    protected ISelectionChangedListener getSelectionChangedListener() {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtonEnablement();
            }
        };
    }

    public void addListener(IGenericListener listener) {
        fListenerList.add(listener);
    }

    public void removeListener(IGenericListener listener) {
        fListenerList.remove(listener);
    }

    /**
     * Calls listeners synchronously on the UI thread, in registration order, and skips anything
     * that is not an IGenericListener.
     */
    protected void notifyConcatenationsModified() {
        Object[] listeners = fListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof IGenericListener) {
                IGenericListener listener = (IGenericListener) listeners[i];
                listener.contentsModified();
            }
        }
    }

    /**
     * Creates a blank concatenation and opens the dialog with isNew true. Cancel leaves the list
     * untouched. On OK the object is appended, then its name, condition and entries are
     * overwritten from the dialog's working copy.
     */
    private void addConcatenation() {
        IConcatenation concat = ModelFactory.eINSTANCE.createConcatenation();
        ConcatenationDialog dialog = getConcatenationDialog(concat,
                Messages.ConcatenationsControl_ADD_TITLE, true);
        if (dialog.open() == Window.OK) {
            fConcatenations.add(concat);
            IConcatenation newConcat = dialog.getWorkingCopy();
            concat.setName(newConcat.getName());
            concat.setCondition(newConcat.getCondition());
            // handle the concat entries
            concat.getDataDefinitionEntries().clear();
            for (IDataDefinitionEntry entry : newConcat.getDataDefinitionEntries()) {
                IDataDefinitionEntry cloned = ModelFactory.eINSTANCE.createDataDefinitionEntry();
                cloned.setKind(entry.getKind());
                cloned.setMember(entry.isMember());
                cloned.setValue(entry.getValue());

                concat.getDataDefinitionEntries().add(cloned);
            }

            // New entries may point to data set definitions not yet in ddIdNameMap, so resolution
            // runs again before the refresh.
            resolveDDName();
            fTableViewer.refresh();
            updateButtonEnablement();
            notifyConcatenationsModified();
        }
    }

    /**
     * Deep-copies the selected concatenation and prefixes its name with the copy message. The copy
     * joins the list only when the dialog returns OK, and is then filled from the working copy the
     * same way as in addConcatenation.
     */
    private void copyConcatenation(IConcatenation existingConcat) {
        IConcatenation concat = ModelFactory.eINSTANCE.copyModelDefinition(existingConcat);
        concat.setName(Messages.ConcatenationsControl_COPY_OF + existingConcat.getName());
        ConcatenationDialog dialog = getConcatenationDialog(concat,
                Messages.ConcatenationsControl_COPY_TITLE, false);
        if (dialog.open() == Window.OK) {
            fConcatenations.add(concat);
            IConcatenation newConcat = dialog.getWorkingCopy();
            concat.setName(newConcat.getName());
            concat.setCondition(newConcat.getCondition());
            // handle the concat entries
            concat.getDataDefinitionEntries().clear();
            for (IDataDefinitionEntry entry : newConcat.getDataDefinitionEntries()) {
                IDataDefinitionEntry cloned = ModelFactory.eINSTANCE.createDataDefinitionEntry();
                cloned.setKind(entry.getKind());
                cloned.setMember(entry.isMember());
                cloned.setValue(entry.getValue());

                concat.getDataDefinitionEntries().add(cloned);
            }

            resolveDDName();
            fTableViewer.refresh();
            updateButtonEnablement();
            notifyConcatenationsModified();
        }
    }

    /**
     * Each dialog also receives the live concatenation list, the current DD allocations, the
     * repository, the cache and the validator.
     */
    private ConcatenationDialog getConcatenationDialog(IConcatenation concat, String title, boolean isNew) {
    	return new ConcatenationDialog(fParentShell, title, concat, fConcatenations, fDDAllocations,
                repository, isNew, fSystemDefinitionCache, validator);
    }

    /**
     * Edits the concatenation in place. Button enablement is not recomputed because the list's
     * size and order stay the same.
     */
    private void editConcatenation(IConcatenation concat) {
        ConcatenationDialog dialog = getConcatenationDialog(concat, Messages.ConcatenationsControl_EDIT_TITLE, false);
        if (dialog.open() == Window.OK) {
            IConcatenation newConcat = dialog.getWorkingCopy();
            concat.setName(newConcat.getName());
            concat.setCondition(newConcat.getCondition());
            // handle the concat entries
            concat.getDataDefinitionEntries().clear();
            for (IDataDefinitionEntry entry : newConcat.getDataDefinitionEntries()) {
                IDataDefinitionEntry cloned = ModelFactory.eINSTANCE.createDataDefinitionEntry();
                cloned.setKind(entry.getKind());
                cloned.setMember(entry.isMember());
                cloned.setValue(entry.getValue());

                concat.getDataDefinitionEntries().add(cloned);
            }

            resolveDDName();
            fTableViewer.refresh();
            notifyConcatenationsModified();
        }
    }

    /**
     * Swaps the element one place up or down. For [A,B,C], moving B up gives index 1, then removal
     * leaves [A,C], the index becomes 0, and insertion gives [B,A,C]. An element not in the list
     * (index -1), or a move past either end, does nothing.
     */
    private void moveConcatenation(IConcatenation concat, boolean up) {
        int index = fConcatenations.indexOf(concat);
        if (index != -1) {
            if ((up && index == 0) || ((!up) && index == fConcatenations.size() - 1))
                return;
            fConcatenations.remove(index);
            index += up ? -1 : 1;
            fConcatenations.add(index, concat);
            fTableViewer.refresh();
            notifyConcatenationsModified();
            // The selection stays on the moved element, so Up and Down are recomputed for its new
            // position.
            updateButtonEnablement();
        }
    }

    /**
     * Asks for confirmation first, then removes every selected element from both the viewer and
     * the live list. Each selected element is cast to IConcatenation.
     */
    private void removeSelectedConcatenations() {
        boolean deleteConfirmed = MessageDialog.openQuestion(fParentShell,
                Messages.ConcatenationControl_CONFIRM_TITLE, Messages.ConcatenationControl_CONFIRM);
        if (deleteConfirmed) {
            ISelection selection = fTableViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                List<IConcatenation> entriesRemoved = new ArrayList<IConcatenation>();
                for (@SuppressWarnings("rawtypes")
                Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
                    IConcatenation concat = (IConcatenation) iter.next();
                    fTableViewer.remove(concat);
                    fConcatenations.remove(concat);
                    entriesRemoved.add(concat);
                }

                // Refresh and notification happen only when at least one element was removed.
                if (!entriesRemoved.isEmpty()) {
                    fTableViewer.refresh();
                    updateButtonEnablement();
                    notifyConcatenationsModified();
                }
            }
        }
    }

    private IStructuredSelection getCurrentPropertySelection() {
        return (IStructuredSelection) fTableViewer.getSelection();
    }

    /**
     * Returns early while fEditButton is unassigned. Copy and Edit need exactly one selected
     * element and Remove needs at least one. For a 3-element list, Up is enabled for indexes 1 and
     * 2, and Down for indexes 0 and 1.
     */
    private void updateButtonEnablement() {
        if (fEditButton == null)
            return;
        IStructuredSelection selection = getCurrentPropertySelection();
        fAddButton.setEnabled(isEditable);
        fCopyButton.setEnabled(selection.size() == 1);
        fEditButton.setEnabled(selection.size() == 1);
        fRemoveButton.setEnabled(!selection.isEmpty());
        fUpButton.setEnabled(selection.size() == 1 && fConcatenations.indexOf(selection.getFirstElement()) > 0);
        // If the selected element is not in the list, indexOf gives -1, so Down is enabled on a
        // non-empty list; moveConcatenation then ignores the click.
        fDownButton.setEnabled(selection.size() == 1 && fConcatenations.indexOf(selection.getFirstElement()) < (fConcatenations.size()-1));
    }

    /**
     * Without a toolkit, a plain SWT button is created with the same style and label.
     */
    private Button createButton(Composite parent, String label, int style) {
        if (fToolkit != null) {
            return fToolkit.createButton(parent, label, style);
        } else {
            Button button = new Button(parent, style);
            button.setText(label);
            return button;
        }
    }

    /**
     * Opens the edit dialog for the first element of the double-clicked selection. The listener is
     * attached only when the control is editable.
     */
    private void handleDoubleClick(DoubleClickEvent event) {
        ISelection selection = event.getSelection();
        if (!(selection instanceof IStructuredSelection))
            return;
        Object element = ((IStructuredSelection) selection).getFirstElement();
        if (element instanceof IConcatenation) {
            IConcatenation concat = (IConcatenation) element;
            editConcatenation(concat);
        }
    }

    private void setButtonLayoutData() {
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fAddButton);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fCopyButton);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fEditButton);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemoveButton);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fUpButton);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fDownButton);
    }

    /**
     * Disabling turns all six buttons off. Enabling does not turn them all on; it recomputes each
     * one from the current selection and isEditable.
     */
    public void setEnabled(boolean enabled) {
        if( enabled == false ) {
            fAddButton.setEnabled(false);
            fCopyButton.setEnabled(false);
            fEditButton.setEnabled(false);
            fRemoveButton.setEnabled(false);
            fUpButton.setEnabled(false);
            fDownButton.setEnabled(false);
        }
        else {
            updateButtonEnablement();
        }
    }

    /**
     * Does nothing while the list is null. Each call schedules a new job that walks every entry of
     * every concatenation and loads the names of referenced data set definitions through the
     * system definition cache.
     */
    private void resolveDDName() {
        if (fConcatenations == null)
            return;

        Job job = new SystemDefinitionJob(Messages.DataDefinitionEntryLabelHelper_JOB_LABEL, false) {
            private boolean ddIdExists(String ddIdKey) {
                if (ddIdNameMap == null || ddIdNameMap.isEmpty()) {
                     return false;
                }
                return ddIdNameMap.keySet().contains(ddIdKey);
            }

            // Runs off the UI thread and reads fConcatenations while it runs; it does not touch
            // widgets.
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                for (Iterator<IConcatenation> iterator = fConcatenations.iterator(); iterator.hasNext();) {
                    IConcatenation nextConcat = iterator.next();
                    for (IDataDefinitionEntry entry : nextConcat.getDataDefinitionEntries()) {

                        // Substitution variables and the user-input constant are shown by
                        // getDDName without a lookup, so they are skipped here.
                        if (entry.getKind().equals(
                                    "com.ibm.team.enterprise.systemdefinition.entry.substitution_variable") //$NON-NLS-1$
                                    || (entry.getKind().equals(
                                            "com.ibm.team.enterprise.systemdefinition.entry.constant") && entry //$NON-NLS-1$
                                            .getValue().equals("com.ibm.teamz.langdef.entry.constant.input"))) { //$NON-NLS-1$
                            continue;
                        }

                        String dataDefUuid = entry.getValue();
                        String label = null;
                        try {

                            // Empty values and UUIDs already in the map are not fetched. Their
                            // label stays null, so any existing mapping is left as it is.
                            if (dataDefUuid.length() > 0 && !ddIdExists(dataDefUuid)) {
                                IDataSetDefinition dataDef = null;

                                UUID dataDefUuidValue = UUID.valueOf(dataDefUuid);
                                IDataSetDefinitionHandle handle = (IDataSetDefinitionHandle) IDataSetDefinition.ITEM_TYPE
                                          .createItemHandle(dataDefUuidValue, null);
                              dataDef = (IDataSetDefinition) fSystemDefinitionCache
                                          .getSystemDefinition(handle, monitor);
        
                                label = dataDef.getName();
                                // Archived definitions keep their name with the archived suffix
                                // appended, so the table marks them.
                                if (dataDef.isArchived()) {
                                    label = label + com.ibm.team.enterprise.systemdefinition.
                                    			ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
                                }
                            }

                        } catch (TeamRepositoryException e) {
                            // keep label null
                        }

                        // Only TeamRepositoryException is caught here. A failed lookup leaves the
                        // entry unmapped, and getDDName keeps showing the pending text for it.
                        if (label != null) {
                            ddIdNameMap.put(entry.getValue(), label);
                        }

                    }
                }

                return Status.OK_STATUS;
            }

            // The refresh is posted to the display thread with asyncExec. The disposal check
            // covers the control being closed before the job ends.
            @Override
            protected void jobFinished(IStatus status) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if (!fTableViewer.getTable().isDisposed())
                            fTableViewer.refresh();
                    }
                });
            }
        };

        job.schedule();
    }

    /**
     * Builds the value column text by joining one label per entry with commas. A substitution
     * variable shows its raw value, the input constant shows the input message, and any other
     * entry shows its name from ddIdNameMap or the pending message. For a variable, then the input
     * constant, then an unresolved UUID, the text is the variable's value, the input message and
     * the pending message, comma-separated. An empty entry list gives an empty string.
     */
    public String getDDName(IConcatenation concatenation) {
        StringBuffer buffer = new StringBuffer();
        for (Iterator<IDataDefinitionEntry> iterator = concatenation.getDataDefinitionEntries().iterator(); iterator.hasNext();) {
            String label = null;

            IDataDefinitionEntry entry = iterator.next();
            if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
                label = entry.getValue();
            } else if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.constant") //$NON-NLS-1$
                    && entry.getValue().equals("com.ibm.teamz.langdef.entry.constant.input")) { //$NON-NLS-1$
                // constant indicating user input, no need to resolve ddname
                label = Messages.DataDefinitionEntryLabelHelper_INPUT;
            } else {
                label = ddIdNameMap.get(entry.getValue());
            }

            if (label == null)
                buffer.append(Messages.ConcatenationLabelProvider_PENDING);
            else
                buffer.append(label);

            if (iterator.hasNext()) {
                buffer.append(',');
            }
        }

        return buffer.toString();
    }

}
