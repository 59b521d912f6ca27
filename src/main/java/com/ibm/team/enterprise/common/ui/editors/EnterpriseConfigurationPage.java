package com.ibm.team.enterprise.common.ui.editors;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.enterprise.internal.common.common.model.CodePage;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Editor page for the enterprise configuration objects.
 */
public class EnterpriseConfigurationPage extends TeamFormPage {

    /**
     * Width hint in pixels for the code page combobox, applied through its grid data in
     * createSection.
     */
    private final static int comboboxMaxWidth = 240;

    /** Controls the configuration header section codepage combobox widget. */
    private final DialogComboItem codepageItem = new DialogComboItem();

    /** Reference to the enterprise configuration editor for this page. */
    private final EnterpriseConfigurationEditor editor;

    /** Managed form for this editor instance. */
    protected IManagedForm managedForm;

    /** Reference to the editor window. */
    private final TeamFormEditor teamEditor;

    /** Toolkit for the current form (editor page client area). */
    protected FormToolkit toolkit;

    /** Working copy of the enterprise configuration object. */
    protected IEnterpriseConfiguration workingcopy;

    /** Editor dirty state. <b>True</b> if editor has unsaved changes. */
    private boolean dirty;

    /**
     * Creates a new enterprise configuration editor page.
     * 
     * @param editor
     *            - reference to the editor window
     * @param pageId
     *            - page identifier and title
     */
    public EnterpriseConfigurationPage(FormEditor editor, String pageId) {
        // The page identifier is also used as the page title.
        super(editor, pageId, pageId);
        // The editor passed in must be an EnterpriseConfigurationEditor and a TeamFormEditor, or
        // construction fails with a ClassCastException.
        this.editor = (EnterpriseConfigurationEditor) editor;
        this.teamEditor = (TeamFormEditor) editor;
        // The working copy is read once here, and read again after a save or a setWorkingCopy
        // call.
        this.workingcopy = this.editor.getEditorInput().getWorkingCopy();
        // A new item starts out dirty so that it can be saved without the user editing anything
        // first.
        if (workingcopy.isNewItem())
            setDirty(true);
    }

    /**
     * Create the form content for this page.
     * 
     * @param managedForm
     */
    protected void createFormContent(IManagedForm managedForm) {
        // Kept for later use, together with the toolkit that createSection builds its widgets
        // with.
        this.managedForm = managedForm;
        this.toolkit = managedForm.getToolkit();

        // Turn on the body border for the configuration editor form.
        managedForm.getToolkit().setBorderStyle(SWT.BORDER);

        // Layout composite - Table wrap layout.
        Composite body = managedForm.getForm().getBody();
        body.setLayout(new TableWrapLayout());

        // Layout composite - Form layout.
        Composite clientArea = managedForm.getToolkit().createComposite(managedForm.getForm().getBody());
        // The client area fills and grabs space in both directions of the table wrap body.
        TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        clientArea.setLayoutData(td);
        // A form layout lets the section be placed with the FormData attachments in createSection.
        clientArea.setLayout(new FormLayout());
        createSection(clientArea);
    }

    /**
     * Creates the form section composite.
     * 
     * @param parent
     *            - form parent composite
     * @return Composite
     */
    private Composite createSection(Composite parent) {
        // Section client area.
        Section configSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        FormData fdConfig = new FormData();
        // The section sits 10 pixels in from the top and left edges, and its right edge is pinned
        // to the parent's right edge.
        fdConfig.top = new FormAttachment(0, 10);
        fdConfig.left = new FormAttachment(0, 10);
        fdConfig.right = new FormAttachment(100, 0);
        configSection.setLayoutData(fdConfig);
        configSection.setLayout(new GridLayout(1, false));
        configSection.setText(Messages.EnterpriseConfigurationEditorPage_HEADER_LABEL);

        Composite container = toolkit.createComposite(configSection);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns, one for the label and one for the combobox.
        container.setLayout(new GridLayout(2, false));
        configSection.setClient(container);

        // Codepage field.
        codepageItem.label = toolkit.createLabel(container, Messages.EnterpriseConfigurationEditorPage_SECTION_CODEPAGE);
        codepageItem.label.setToolTipText(Messages.EnterpriseConfigurationEditorPage_TOOLTIP_CODEPAGE);
        // Read-only, so only listed code pages can be chosen and the selection index always points
        // into the list.
        codepageItem.item = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        codepageItem.item.setItems(CodePage.getLabels());
        // The combobox opens on the list entry that matches the working copy's current code page.
        codepageItem.item.select(CodePage.getIndex(workingcopy.getCodePage()));
        codepageItem.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
        codepageItem.grid.widthHint = comboboxMaxWidth;
        codepageItem.item.setLayoutData(codepageItem.grid);
        codepageItem.item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Relies on CodePage.getLabels() and CodePage.getArray() being in the same order,
                // so that list index i is entry i of the array.
                workingcopy.setCodePage(CodePage.getArray()[codepageItem.item.getSelectionIndex()]);
                // A new choice clears any error message tied to this combobox.
                editor.removeErrorMessage(codepageItem.item, codepageItem.item);
                setDirty(true);
            }
        });
        // A help request on the combobox opens a question box with the code page help text.
        codepageItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(codepageItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.EnterpriseConfigurationEditorPage_HELPLBL_CODEPAGE);
                helpDialog.setMessage(Messages.EnterpriseConfigurationEditorPage_HELPTXT_CODEPAGE);
                helpDialog.open();
            }
        });

        return container;
    }

    /**
     * Called when the editor is saved.
     * 
     * @param monitor
     * 
     * @see org.eclipse.ui.forms.editor.FormPage#doSave(IProgressMonitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // The base save runs first. The repository save below only happens when this page has
        // unsaved changes.
        super.doSave(monitor);
        if (isDirty()) {
            // The repository save runs in a background job, so doSave returns before the save has
            // finished.
            Job fetchConfiguration = new Job(Messages.EnterpriseConfigurationEditorInput_JOB) {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        IEnterpriseConfiguration configuration = EnterpriseConfigurationCache.getInstance().save(
                                editor.getTeamRepository(), workingcopy, monitor);
                        // The saved configuration becomes both the configuration and the working
                        // copy of the editor input. The page field is then read again from the
                        // input.
                        editor.getEditorInput().setConfiguration(configuration);
                        editor.getEditorInput().setWorkingCopy(configuration);
                        workingcopy = editor.getEditorInput().getWorkingCopy();
                    } catch (TeamRepositoryException e) {
                        // A save failure is shown in a dialog. The job still returns OK status.
                        MessageDialog.openError(getSite().getShell(), Messages.EnterpriseConfigurationEditorPage_ERROR_TITLE, e.getLocalizedMessage());
                    }
                    return Status.OK_STATUS;
                }
            };
            fetchConfiguration.schedule();
        }

        // Set dirty flag to false at this point.
        setDirty(false);
    }

    /**
     * Returns <b>true</b> if editor has unsaved changes.
     * 
     * @return boolean
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets the dirty state of this editor.
     * 
     * @param isDirty
     *            - dirty state
     */
    public void setDirty(boolean isDirty) {
        // The editor is notified only when the state really changes, so repeated calls with the
        // same value stay silent.
        if (isDirty() != isDirty) {
            dirty = isDirty;
            teamEditor.editorDirtyStateChanged();
        }
    }

    /**
     * Sets the working copy of the internal model element.
     */
    public void setWorkingCopy() {
        // Call this after the editor input's working copy has been replaced, so the page edits the
        // current object.
        this.workingcopy = this.editor.getEditorInput().getWorkingCopy();
    }
}
