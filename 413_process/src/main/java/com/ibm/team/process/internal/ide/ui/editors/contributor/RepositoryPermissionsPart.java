/*
 * Shows a contributor's repository groups in an editor form part. It uses an editable checkbox
 * table when the external user registry is writeable and the logged-in user is an admin, and a
 * read-only list otherwise. setInput binds the part to a ContributorWizardContext and registers it
 * as a listener, and later context changes re-run update asynchronously on the display thread.
 * Check changes, made singly or through select/deselect all, are recorded in the context's
 * fModifiedSystemPermissions map and reported to the editor. Selecting one role fetches that
 * group's description as a long operation and shows it in a read-only text beside the table.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.util.AccessibilityHelper;
import com.ibm.team.process.internal.ide.ui.wizards.ContextChangedEvent;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.process.internal.ide.ui.wizards.IContextListener;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPart;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RepositoryPermissionsPart extends TeamFormPart implements IContextListener {

    /**
     * Replaced on each setInput and contextChanged; its fModifiedSystemPermissions map collects
     * the pending check changes.
     */
    private ContributorWizardContext fContext;
    private final ContributorEditor fEditor;

    /**
     * Guards addDecorations so the information decoration is attached to the description field at
     * most once.
     */
    private boolean fDecorationsAdded;
    /**
     * Read-only text showing the selected group's description; built by whichever table builder
     * runs.
     */
    private Text fDescription;

    /**
     * Stored by createContent; the tables, description and buttons are all built lazily inside
     * this composite by update.
     */
    private Composite fParent;
    private Button fSelectAllButton;
    private Button fDeselectAllButton;
    /**
     * Null until the first editable update; the buttons above exist only once this is created.
     */
    private CheckboxTableViewer fGroupCheckboxViewer;
    /**
     * Null until the first read-only update; holds either the assigned roles or a single
     * explanatory line.
     */
    private TableViewer fGroupViewer;

    public RepositoryPermissionsPart(ContributorEditor editor) {
        fEditor = editor;
    }

    /**
     * Only records the parent, because which table to build depends on the input's permissions,
     * known only when setInput runs.
     */
    public void createContent(Composite parent) {
        fParent = parent;
    }

    /**
     * Records a change only for String rows whose current check differs from the target, so
     * already-matching rows keep their map entries. For example, with A checked, B unchecked and
     * state true, only B is passed to modifyPermission.
     */
    public void setAllChecked(boolean state) {
        TableItem[] items = fGroupCheckboxViewer.getTable().getItems();
        for (int i = 0; i < items.length; i++) {
            TableItem tableItem = items[i];
            Object element = tableItem.getData();
            if (element instanceof String) {
                if (fGroupCheckboxViewer.getChecked(element) != state) {
                    modifyPermission(element, state);
                }
            }
        }
        // Applied after the loop because getChecked above must still read the old states.
        fGroupCheckboxViewer.setAllChecked(state);
    }

    /**
     * The map holds a non-null Boolean only for a role changed an odd number of times. A second
     * change returns the role to its loaded state, so its entry is set to null rather than
     * removed. Example: unchecking A stores false, and checking A again stores null.
     */
    protected void modifyPermission(Object element, boolean checked) {
        if (fContext.fModifiedSystemPermissions.get(element) != null) {
            // we must already have set a value,
            // at this point now we would be back to original, so reset it in the map
            fContext.fModifiedSystemPermissions.put(element, null);
        } else {
            fContext.fModifiedSystemPermissions.put(element, checked);
        }
        // Called on every change so the editor can recompute its dirty state from the map.
        fEditor.editorDirtyStateChanged();
    }

    public void setInput(Object input) {
        if (input instanceof ContributorEditorInput) {
            ContributorEditorInput editorInput = (ContributorEditorInput) input;
            fContext = editorInput.getContributorContext();
            // Paired with removeListener in dispose.
            fContext.addListener(this);
            update(editorInput);
        } else {
            // Without a contributor input the buttons, if already built, are disabled so nothing
            // can be changed.
            if (fSelectAllButton != null && !fSelectAllButton.isDisposed()) {
                fSelectAllButton.setEnabled(false);
                fDeselectAllButton.setEnabled(false);
            }
        }
    }

    private void update(ContributorEditorInput contributorEditorInput) {
        // Editable mode needs both this flag and the admin flag below; any other combination takes
        // the read-only branch.
        boolean editable = contributorEditorInput.isExternalUserRegistryWriteable();
        List assignedRoles = contributorEditorInput.getAssignedRoles();
        boolean isAuthorizedToEdit = contributorEditorInput.isLoggedInContributorJazzAdmin();
        if (editable && isAuthorizedToEdit) {

            // Each table is created once and refilled on later updates.
            if (fGroupCheckboxViewer == null) {
                createCheckboxTable();
            }

            List availableRoles = contributorEditorInput.getAvailableRoles();
            // Replaces the input that createCheckboxTable itself set, so the viewer lists the
            // available roles as given here.
            fGroupCheckboxViewer.setInput(availableRoles);

            fGroupCheckboxViewer.setCheckedElements(assignedRoles.toArray());
            fSelectAllButton.setEnabled(true);
            fDeselectAllButton.setEnabled(true);
        } else {

            if (fGroupViewer == null) {
                createTable();
            }

            // A user authorized to edit sees the assigned roles plus an information hint. Anyone
            // else sees one line naming the group they would need, instead of the roles.
            if (contributorEditorInput.isLoggedInContributorAuthorizedToEdit()) {
                fGroupViewer.setInput(assignedRoles);
                // This branch also runs for an admin when the registry isn't writeable, so the
                // flag chooses which hint text the decoration shows.
                addDecorations(isAuthorizedToEdit);
            } else {
                List reason = new ArrayList();
                reason.add(NLS.bind(Messages.RepositoryPermissionsPart_0, "JazzAdmins")); //$NON-NLS-1$
                fGroupViewer.setInput(reason);
            }

        }
        // Walks up to the nearest enclosing Section and lays out its parent, so the section
        // resizes to the table just filled; if no Section is found nothing is relaid out.
        Composite parent = fParent.getParent();
        while(parent != null && !(parent instanceof Section)) {
            parent = parent.getParent();
        }
        if(parent != null && parent.getParent() != null) {
            parent.getParent().layout(true);
        }
    }

    /**
     * Read-only layout: two equal-width columns holding the table and then the description.
     */
    private void createTable() {
        FormToolkit toolkit = getSite().getToolkit();

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.verticalSpacing = 5;
        layout.makeColumnsEqualWidth = true;
        fParent.setLayout(layout);

        Table table = toolkit.createTable(fParent, SWT.BORDER);
        table.getAccessible().addAccessibleListener(new AccessibilityHelper(Messages.ContributorEditor_16));
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        fGroupViewer = new TableViewer(table);
        fGroupViewer.setSorter(new ViewerSorter());
        fGroupViewer.setLabelProvider(new LabelProvider());
        fGroupViewer.setContentProvider(new ArrayContentProvider());
        fGroupViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleRoleSelectionChanged(event.getSelection());
            }
        });
        createGroupDescription(fParent);
    }

    /**
     * Editable layout: three columns holding the checkbox table, the description and a button
     * toolbar.
     */
    private void createCheckboxTable() {

        FormToolkit toolkit = getSite().getToolkit();

        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.verticalSpacing = 5;
        fParent.setLayout(layout);

        Table table = toolkit.createTable(fParent, SWT.CHECK | SWT.BORDER);
        table.getAccessible().addAccessibleListener(new AccessibilityHelper(Messages.ContributorEditor_16));
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        fGroupCheckboxViewer = new CheckboxTableViewer(table);
        // Each user click records a single-role change; programmatic setCheckedElements calls
        // don't pass through here.
        fGroupCheckboxViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                modifyPermission(event.getElement(), event.getChecked());
            }
        });
        fGroupCheckboxViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleRoleSelectionChanged(event.getSelection());
            }
        });
        fGroupCheckboxViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof String) {
                    return (String) element;
                }
                return super.getText(element);
            }
        });
        // Expects the input to be a List; any other input fails the cast.
        fGroupCheckboxViewer.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                return ((List) inputElement).toArray();
            }

            public void dispose() {
                // nothing to do
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // nothing to do
            }
        });
        fGroupCheckboxViewer.setComparer(new ItemHandleComparer());
        fGroupCheckboxViewer.setSorter(new ViewerSorter());

        createGroupDescription(fParent);

        // add select all and deselect all buttons
        Composite toolbar = toolkit.createComposite(fParent);
        // Keeps the buttons in the top-right of their column rather than stretched across it.
        toolbar.setLayoutData(new GridData(SWT.END, SWT.TOP, false, true, 1, 1));
        layout = new GridLayout();
        layout.marginWidth = 0;
        toolbar.setLayout(layout);
        fSelectAllButton = toolkit.createButton(toolbar, Messages.RepositoryPermissionsPart_1, SWT.FLAT);
        fSelectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fSelectAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setAllChecked(true);
            }
        });
        fDeselectAllButton = toolkit.createButton(toolbar, Messages.RepositoryPermissionsPart_2, SWT.FLAT);
        fDeselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fDeselectAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setAllChecked(false);
            }
        });

        // Reads roles from the editor's current input, not from the input passed to update.
        ContributorEditorInput contributorEditorInput = (ContributorEditorInput) fEditor.getEditorInput();

        List availableRoles = contributorEditorInput.getAvailableRoles();
        List assignedRoles = contributorEditorInput.getAssignedRoles();

        // the available roles repeated five times
        List lotsORoles = new ArrayList();
        lotsORoles.addAll(availableRoles);
        lotsORoles.addAll(availableRoles);
        lotsORoles.addAll(availableRoles);
        lotsORoles.addAll(availableRoles);
        lotsORoles.addAll(availableRoles);
        fGroupCheckboxViewer.setInput(lotsORoles);

        fGroupCheckboxViewer.setCheckedElements(assignedRoles.toArray());
        fSelectAllButton.setEnabled(true);
        fDeselectAllButton.setEnabled(true);
    }

    public boolean stretchHorizontally() {
        return true;
    }

    public boolean stretchVertically() {
        return true;
    }

    /**
     * The context is swapped immediately, but widget updates are queued with asyncExec so they run
     * on the display thread.
     */
    public void contextChanged(ContextChangedEvent event) {
        // A null site means the part isn't attached to a form, so there is nothing to refresh.
        if (getSite() == null) {
            return;
        }
        final ContributorEditorInput editorInput = event.getEditorInput();
        fContext = editorInput.getContributorContext();

        DisplayHelper.asyncExec(fParent, new Runnable() {
            public void run() {
                // Checked again inside the runnable because the part may have been detached
                // between scheduling and running.
                if (getSite() == null) {
                    return;
                }
                update(editorInput);
            }
        });
    }

    public void dispose() {
        // fContext is null if setInput never received a contributor input.
        if (fContext != null) {
            fContext.removeListener(this);
        }
        super.dispose();
    }

    public CheckboxTableViewer getViewer() {
        return fGroupCheckboxViewer;
    }

    /**
     * Adds an information icon with a hover to the top-right of the description; the hover text
     * depends on whether the user is an admin.
     */
    private void addDecorations(boolean authorizedToEdit) {

        // Skipped when a decoration was already added or no live description field exists.
        if (fDecorationsAdded || (fDescription == null) || fDescription.isDisposed()) {
            return;
        }

        fDecorationsAdded = true;

        final boolean localAuthorizedToEdit = authorizedToEdit;
        ControlDecoration decoration = new ControlDecoration(fDescription, SWT.TOP | SWT.RIGHT);
        decoration.setShowHover(true);
        if (localAuthorizedToEdit) {
            decoration.setDescriptionText(Messages.RepositoryPermissionsPart_3);
        } else {
            decoration.setDescriptionText(Messages.RepositoryPermissionsPart_4);
        }

        FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(
                FieldDecorationRegistry.DEC_INFORMATION);
        decoration.setImage(fieldDecoration.getImage());
        decoration.show();
    }

    private void createGroupDescription(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();
        // Three blank lines give the field some height before any description is loaded.
        fDescription = toolkit.createText(parent, "\n\n\n", SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        fDescription.setLayoutData(gridData);
        fDescription.getAccessible().addAccessibleListener(new AccessibilityHelper(Messages.ContributorEditor_21));
        // Applies the toolkit's form colours and border tracking to the text.
        toolkit.adapt(fDescription, true, true);
    }

    /**
     * Only a single String selection triggers a lookup; an empty or multiple selection, or another
     * element type, leaves description[0] null, so the field is cleared.
     */
    private void handleRoleSelectionChanged(ISelection selection) {
        if (fDescription == null || fDescription.isDisposed())
            return;
        // A one-element array lets the anonymous runnable hand its result back to this method.
        final String[] description = new String[1];
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() == 1) {
                Object selectedObj = ss.getFirstElement();
                if (selectedObj instanceof String) {
                    final Object object = selectedObj;
                    // The field is filled from description[0] as soon as this call returns.
                    fEditor.runLongOperation(new IRunnableWithProgress() {

                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                // The contributor's origin is cast to ITeamRepository to reach its
                                // external user registry, where the group is looked up by name.
                                description[0] = ((ITeamRepository) fContext.fContributor.getOrigin()).externalUserRegistryManager().getGroupDescription(
                                        (String) object, monitor);
                            } catch (TeamRepositoryException e) {
                                ProcessIdeUIPlugin.getDefault().log(e);
                                // On failure the exception is logged and its message is shown in
                                // place of the description.
                                description[0] = e.getMessage();
                            }
                        }
                    });

                }
            }
        }
        fDescription.setText(description[0] == null ? "" : description[0]); //$NON-NLS-1$
    }
}
