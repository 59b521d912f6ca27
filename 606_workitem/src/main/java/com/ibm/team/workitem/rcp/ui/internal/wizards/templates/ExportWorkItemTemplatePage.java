/*
 * Export page of a wizard where the user picks a project area, one of its work item templates, and
 * a target file. The chosen project, template and file live in the parent
 * WorkItemTemplateExportWizard, which this page reads and writes rather than keeping its own
 * copies. Changing the project combo stores the new area and reloads the template table. Selecting
 * a row stores the template and shows its description, and editing or browsing the file stores a
 * File. These paths end in updatePageErrors, which sets the warning message and completeness;
 * opening a row moves on to the next page or finishes the wizard.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateCheck;
import com.ibm.team.workitem.common.template.IWorkItemTemplate;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Work Item Template export Wizard main page.
 * 
 */
public class ExportWorkItemTemplatePage extends AbstractWorkItemTemplatePage {

    /**
     * The XML filter is listed first so the save dialog starts filtered to XML files, with all
     * files as the second choice.
     */
    private static final String ALL_SUFFIX = "*.*"; //$NON-NLS-1$
    private static final String XML_SUFFIX = "*.xml"; //$NON-NLS-1$

    // user input
    private boolean fShowFileErrors = false;
    private Combo fProjectCombo;
    private Combo fFileCombo;

    private TableViewer fTableViewer;
    private Text fDescText;

    /**
     * The page starts incomplete and becomes complete through updatePageErrors after the user
     * picks a template or a file.
     */
    protected ExportWorkItemTemplatePage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.setDescription(Messages.ExportWorkItemTemplatePage_DESCRIPTION);
        this.setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite composite = createComposite(parent, 1, true, false);
        initializeDialogUnits(composite);

        Composite container = createComposite(composite, 2, true, false);

        createProjectAreaCombo(container);
        createFileGroup(container);

        Composite itemComp = createComposite(composite, 1, true, true);
        Label listLabel = new Label(itemComp, SWT.LEFT | SWT.HORIZONTAL);
        listLabel.setText(Messages.ExportWorkItemTemplatePage_TEMPLATE_LIST_LABEL);
        listLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Composite tableComp = new Composite(itemComp, SWT.NONE);
        tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Single selection keeps one template as the export candidate; the surrounding composite
        // gets a height hint of five item heights, so about five rows show before scrolling.
        final Table templateTable = new Table(tableComp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.RESIZE);
        templateTable.setLinesVisible(true);
        ((GridData) tableComp.getLayoutData()).heightHint = 5 * templateTable.getItemHeight();
        TableColumn nameCol = new TableColumn(templateTable, SWT.LEFT);
        nameCol.setMoveable(false);
        nameCol.setResizable(false);
        nameCol.pack();
        final TableColumnLayout tableLayout = new TableColumnLayout();
        // The only column gets weight 100 in a TableColumnLayout, so it takes the full table width
        // as the table resizes.
        tableLayout.setColumnData(nameCol, new ColumnWeightData(100, true));
        tableComp.setLayout(tableLayout);
        fTableViewer = new TableViewer(templateTable);

        // The input must be an array of template handles, as restoreTemplateList passes; any other
        // input yields an empty table.
        fTableViewer.setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof IWorkItemTemplateHandle[]) {
                    return (Object[]) inputElement;
                }
                return new Object[] {};
            }

            public void dispose() {
                // nothing to be disposed.
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // nothing to be done here.
            }
        });

        fTableViewer.setLabelProvider(new WorkItemTemplateLabelProvider());

        Composite infoComp = createComposite(composite, 1, true, true);

        Label infoLabel = new Label(infoComp, SWT.LEFT | SWT.HORIZONTAL);
        infoLabel.setText(Messages.ExportWorkItemTemplatePage_TEMPLATE_DESCRIPTION_LABEL);
        infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // Read-only box for the selected template's description, sized to about five lines.
        fDescText = new Text(infoComp, SWT.READ_ONLY | SWT.RESIZE | SWT.BORDER | SWT.V_SCROLL);
        fDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ((GridData) fDescText.getLayoutData()).heightHint = 5 * fDescText.getLineHeight();

        composite.pack();
        fProjectCombo.setFocus();
        setControl(composite);
        Dialog.applyDialogFont(composite);
        HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.export_work_item_template_wizard_main_page"); //$NON-NLS-1$

        // Passing -1 for both hints is SWT.DEFAULT, so this is the preferred size of the whole
        // page, used as the shell's minimum so the controls cannot be squeezed smaller.
        Point size = composite.computeSize(-1, -1);
        getControl().setSize(size);
        getShell().setMinimumSize(size);

        // Empty selections are ignored here, so clearing the table selection does not reset the
        // wizard's template or the description text.
        fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                ISelection sel = event.getSelection();
                if (!sel.isEmpty() && sel instanceof StructuredSelection) {
                    updateSelection();
                }
            }
        });

        // Opening a row, for example by double-clicking it, acts like pressing Next or Finish.
        fTableViewer.addOpenListener(new IOpenListener() {

            public void open(OpenEvent event) {
                flipToNextPageOrFinish();
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.workitem.rcp.ui.internal.wizards.templates.AbstractWorkItemTemplatePage#setVisible
     * (boolean)
     */
    public void setVisible(boolean visible) {
        // When no project area is known, the error is set before the page becomes visible, so it
        // shows on first display.
        if (visible && getParentWizard().getSelectedProject() == null) {
            setErrorMessage(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_TEMPLATES);
        }

        super.setVisible(visible);

    }

    @Override
    public boolean isPageComplete() {
        // Combines the flag set by updatePageErrors with wizard state: even after
        // setPageComplete(true), the page stays incomplete until both a template and a file are
        // chosen.
        if (getParentWizard().getSelectedTemplate() == null || getParentWizard().getSelectedFile() == null || !super.isPageComplete()) {
            return false;
        }
        return true;
    }

    private void createProjectAreaCombo(Composite container) {

        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.SelectWorkItemTemplatePage_PROJECT_AREAS_LABEL);

        fProjectCombo = new Combo(container, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        fProjectCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        fProjectCombo.setVisibleItemCount(15);

        // These areas fill the combo in list order, so a combo selection index is also an index
        // into this list, which the modify listener relies on.
        final List<IProjectAreaHandle> connectedProjects = ProjectAreaPicker.getAllConnectedProjectAreas(true);
        final WorkItemTemplateExportWizard wizard = getParentWizard();
        IProjectAreaHandle selectedProj = wizard.getSelectedProject();
        // A preselected template wins: if it belongs to a different area than the wizard's
        // selected project, the combo starts on the template's area instead.
        if (wizard.getSelectedTemplate() != null && !selectedProj.equals(wizard.getSelectedTemplate().getProjectArea())) {
            selectedProj = wizard.getSelectedTemplate().getProjectArea();
        }

        restoreValuesForCombo(connectedProjects, selectedProj, fProjectCombo);

        fProjectCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent evt) {
                // Acts only when the wizard already has a project and the new one differs by item
                // ID; it then stores the area, reloads the template list with refresh forced, and
                // reruns updateSelection against the new list.
                IProjectAreaHandle selProj = connectedProjects.get(fProjectCombo.getSelectionIndex());
                if (selProj != null && wizard.getSelectedProject() != null && !selProj.getItemId().equals(wizard.getSelectedProject().getItemId())) {
                    wizard.setSelectedProject(selProj);

                    restoreTemplateList(true);
                    updateSelection();
                }
            }
        });

        // createControl later calls setControl with the outer composite, which replaces this
        // value.
        setControl(container);
        Dialog.applyDialogFont(container);
        HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.new_work_item_wizard_project_area_page"); //$NON-NLS-1$
    }

    private void createFileGroup(Composite container) {

        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.ExportWorkItemTemplatePage_FILE_COMBO_LABEL);

        Composite fileComposite = createComposite(container, 2, true, false);

        fFileCombo = new Combo(fileComposite, SWT.BORDER | SWT.DROP_DOWN);
        fFileCombo.setVisibleItemCount(15);
        fFileCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        fFileCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent evt) {
                // Only a real change of path counts: the text is compared with the stored file's
                // path (or an empty string when none is stored). A change turns on file warnings,
                // clears any error message and rechecks the page.
                String newPath = fFileCombo.getText();
                String oldPath = getParentWizard().getSelectedFile() != null ? getParentWizard().getSelectedFile().getPath() : ""; //$NON-NLS-1$
                if (!newPath.equals(oldPath)) {
                    fShowFileErrors = true;
                    getParentWizard().setSelectedFile(new File(newPath));
                    setErrorMessage(null);
                    updatePageErrors();
                }
            }
        });

        // Previously used export paths fill the drop-down, but the text stays empty, so no file is
        // selected yet.
        TemplateExportHistory historyHandler = TemplateExportHistory.getInstance();
        List<String> history = historyHandler.getEntries();
        fFileCombo.setItems(history.toArray(new String[history.size()]));

        Button browseReadFile = new Button(fileComposite, SWT.PUSH);
        browseReadFile.setText(Messages.ExportWorkItemTemplatePage_BROWSE_BUTTON_LABEL);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.horizontalIndent = 5;
        browseReadFile.setLayoutData(gridData);
        browseReadFile.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                onBrowseFile();
            }
        });

        setButtonLayoutData(browseReadFile);
    }

    private void onBrowseFile() {
        // SWT.SAVE because the file is the export target and may not exist yet.
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { XML_SUFFIX, ALL_SUFFIX });

        // Seeds the dialog's starting folder from the typed path. An existing directory, or text
        // without a separator, is used as is; otherwise everything from the last separator on is
        // cut, so /home/u/t.xml gives /home/u. The folder is applied only if it exists.
        String knownPathName = fFileCombo.getText();
        if (knownPathName != null && knownPathName.length() > 0) {
            File knownPath = new File(knownPathName);
            if (!knownPath.isFile() && knownPath.exists() || !knownPathName.contains(File.separator)) {
                knownPath = new File(knownPathName);
            } else {
                knownPathName = knownPathName.substring(0, knownPathName.lastIndexOf(File.separatorChar));
                knownPath = new File(knownPathName);
            }
            if (knownPath.exists()) {
                dialog.setFilterPath(knownPathName);
            }
        }

        String res = dialog.open();
        if (res != null) {
            // The full path is rebuilt from the dialog's folder plus file name;
            // addTrailingSeparator makes /tmp and t.xml join as /tmp/t.xml rather than /tmpt.xml.
            IPath path = new Path(dialog.getFilterPath());
            path = path.addTrailingSeparator();
            String fileName = dialog.getFileName();

            // The new path is appended as the last combo entry and selected, then stored in the
            // wizard with file warnings enabled.
            fFileCombo.add(path.toOSString() + fileName);
            int pos = fFileCombo.getItems().length - 1;
            if (pos >= 0) {
                fFileCombo.select(pos);
            }

            fShowFileErrors = true;
            getParentWizard().setSelectedFile(new File(path.toOSString() + fileName));
            updatePageErrors();
        }
    }

    /**
     * Assumes this page belongs to a WorkItemTemplateExportWizard; in any other wizard the cast
     * fails.
     */
    private WorkItemTemplateExportWizard getParentWizard() {
        return (WorkItemTemplateExportWizard) getWizard();
    }

    /**
     * Passes refresh through to the wizard's getAvailableTemplates; a null result leaves the table
     * unchanged. If the wizard's current template is in the new list (by equals), it is selected
     * again and scrolled into view.
     */
    void restoreTemplateList(boolean refresh) {
        WorkItemTemplateExportWizard wizard = getParentWizard();
        IWorkItemTemplateHandle[] input = wizard.getAvailableTemplates(refresh);
        if (input != null) {
            fTableViewer.setInput(input);

            if (wizard.getSelectedTemplate() != null) {
                int index = Arrays.asList(input).indexOf(wizard.getSelectedTemplate());
                if (index > -1) {
                    fTableViewer.setSelection(new StructuredSelection(wizard.getSelectedTemplate()), true);
                }
            }
        }
    }

    /**
     * Adds one label per area, each made unambiguous against all connected areas, and selects the
     * entry whose item ID matches projectArea. The first entry is selected when projectArea is
     * null or not in the list; an empty list leaves the combo empty with nothing selected.
     */
    private static void restoreValuesForCombo(List<IProjectAreaHandle> areas, IProjectAreaHandle projectArea, Combo combo) {
        if (areas.size() == 0) {
            return;
        }

        IProjectAreaHandle selectedArea = projectArea == null ? areas.get(0) : projectArea;
        int target = 0;
        for (int idx = 0, length = areas.size(); idx < length; idx++) {
            IProjectAreaHandle cur = areas.get(idx);
            combo.add(ProjectAreaPicker.getUnambiguousProjectName(ProjectAreaPicker.getAllConnectedProjectAreas(true), cur));

            if (cur.getItemId().equals(selectedArea.getItemId())) {
                target = idx;
            }
        }

        combo.select(target);
    }

    private void updatePageErrors() {
        // Returns at once until createControl has run, since it writes page messages and button
        // state.
        if (!isControlCreated()) {
            return;
        }
        String fileError = null;
        String templError = null;

        File selFile = getParentWizard().getSelectedFile();
        // A missing project takes precedence over file problems. A file needs an existing parent
        // directory: new File("t.xml") has no parent and fails, as does /missing/t.xml when
        // /missing does not exist.
        if (getParentWizard().getSelectedProject() == null) {
            fileError = Messages.ExportWorkItemTemplatePage_ERROR_SELECTED_PROJECT;
        } else if (selFile == null || selFile.getParentFile() == null || !selFile.getParentFile().exists()) {
            fileError = Messages.ExportWorkItemTemplatePage_ERROR_SELECTED_FILE;
        }

        IWorkItemTemplate selTemplate = getParentWizard().getSelectedTemplate();
        // Template check results of warning or error severity are shown only as warnings and do
        // not block completion.
        if (selTemplate != null) {
            IStatus status = WorkItemTemplateCheck.isValid(selTemplate);
            switch (status.getSeverity()) {
            case IStatus.WARNING:
            case IStatus.ERROR:
                templError = status.getMessage();
                break;
            default:
            }
        }

        // File problems count only after the user has edited or browsed the file, so the page
        // opens without a warning for the empty file field. In every other case the page is
        // flagged complete, and isPageComplete adds its own checks.
        if (fShowFileErrors && fileError != null) {
            setMessage(fileError, WARNING);
            setPageComplete(false);
        } else {
            if (templError != null) {
                setMessage(templError, WARNING);
            } else {
                setMessage(null);
            }
            setPageComplete(true);
        }
        getContainer().updateButtons();
    }

    private void updateSelection() {

        WorkItemTemplateExportWizard wizard = getParentWizard();

        // The first selected element is cast to the full template type, so the table input must
        // hold IWorkItemTemplate objects, not bare handles.
        IWorkItemTemplate selTemplate = null;
        ISelection sel = fTableViewer.getSelection();
        if (!sel.isEmpty() && sel instanceof IStructuredSelection) {
            selTemplate = (IWorkItemTemplate) ((IStructuredSelection) sel).getFirstElement();
        }

        // An empty selection stores null and clears the description. Buttons are refreshed only
        // once the container has a current page, then updatePageErrors recomputes the messages.
        wizard.setSelectedTemplate(selTemplate);
        fDescText.setText(selTemplate != null && selTemplate.getDescription() != null ? selTemplate.getDescription() : ""); //$NON-NLS-1$
        if (wizard.getContainer().getCurrentPage() != null) {
            wizard.getContainer().updateButtons();
        }
        updatePageErrors();
    }

    /**
     * Does nothing unless the page is complete. A template with variables moves to the next page
     * for customizing them; otherwise the export finishes here and the wizard shell is closed if
     * it still exists.
     */
    private void flipToNextPageOrFinish() {
        final IWorkItemTemplateHandle template = getParentWizard().getSelectedTemplate();
        // template will be null if nothing is selected
        if (isPageComplete()) {
            if (template != null && template.hasVariables() && getNextPage() != null) {
                // go to customize template page
                getContainer().showPage(this.getNextPage());
            } else {
                // no variables, finish
                getWizard().performFinish();

                IWizardContainer container = getWizard().getContainer();
                if (container != null && container.getShell() != null) {
                    container.getShell().close();
                }
            }
        }
    }
}
