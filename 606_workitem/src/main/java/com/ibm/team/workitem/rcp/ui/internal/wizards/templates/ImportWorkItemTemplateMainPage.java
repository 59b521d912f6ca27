/*
 * Wizard page that collects a template file path and a target project area for a
 * WorkItemTemplateImportWizard. Both combos write into shared wizard state. The browse button
 * stores the chosen File on the wizard, and the project combo stores the chosen project handle
 * there. Text typed straight into the file combo only affects validation. After each change,
 * updatePageComplete checks the state again. The page is complete only when the file combo has
 * text and the wizard holds a selected project.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

public class ImportWorkItemTemplateMainPage extends AbstractWorkItemTemplatePage
{
    
    private static final String   ALL_SUFFIX = ".*"; //$NON-NLS-1$
    private static final String   XML_SUFFIX = ".xml"; //$NON-NLS-1$
    
    /**
     * Items are added in the same order as the connected project area list, so a selection index
     * maps directly to an index in that list.
     */
    private Combo                 fProjectCombo;
    private Combo                 fFileCombo;
    
    protected ImportWorkItemTemplateMainPage(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
        setDescription(Messages.ImportWorkItemTemplateWizard_MAIN_PAGE_DECRIPTION);
    }

    /**
     * {@inheritDoc} 
     */
    public void createControl(Composite parent)
    {
        final Composite composite = createComposite(parent, 1, true, true);
        initializeDialogUnits(composite);
        createFileGroup(composite);
        createProjectAreaCombo(composite);
        setControl(composite);

        Dialog.applyDialogFont(composite);
        HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.import_work_item_template_wizard_main_page"); //$NON-NLS-1$
        // Passing false marks the page incomplete without showing a warning, so the first display
        // carries no message.
        updatePageComplete(false);
    }

    private void createFileGroup(Composite container)
    {
        final Label label = new Label(container, SWT.NONE);
        label.setText(Messages.ImportWorkItemTemplateWizard_FILE_LABEL);
        
        final Composite fileComposite = createComposite(container, 2, true, false);
        
        // Editable drop-down, so the user may type a path as well as pick one added by browsing.
        fFileCombo = new Combo(fileComposite, SWT.BORDER | SWT.DROP_DOWN);
        fFileCombo.setVisibleItemCount(15);
        fFileCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        fFileCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                // Any edit, including the one caused by selecting a browsed entry, validates again
                // and now shows warnings.
                updatePageComplete(true);
            }
        });
        
        final Button browseReadFile = new Button(fileComposite, SWT.PUSH);
        browseReadFile.setText(Messages.ImportWorkItemTemplateWizard_MAIN_PAGE_BROWSE_LABEL);
        final GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.horizontalIndent = 5;
        browseReadFile.setLayoutData(gridData);
        browseReadFile.addSelectionListener(new SelectionAdapter() {
           @Override
        public void widgetSelected(SelectionEvent event)
           {
               onBrowseFile();
           }
        });
        setButtonLayoutData(browseReadFile);
    }
    
    private void createProjectAreaCombo(Composite container)
    {
        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.ImportWorkItemTemplateWizard_PROJECT_AREAS_LABEL);

        fProjectCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
        fProjectCombo.setVisibleItemCount(15);
        fProjectCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        
        // Preselects the project the wizard already holds. This needs getWizard() to be set, so
        // the page must be added to the wizard before its control is created.
        final IProjectAreaHandle defaultProj = ((WorkItemTemplateImportWizard)getWizard()).getSelectedProject();
        
        final List<IProjectAreaHandle> connectedProjects = ProjectAreaPicker.getAllConnectedProjectAreas(true);
        // Fills the combo in list order, which keeps the index-to-list mapping used by the
        // listener below.
        restoreValuesForCombo(connectedProjects, defaultProj, fProjectCombo);
        fProjectCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt)
            {
                // The combo is read-only, so its selection index always comes from the filled list
                // and can be mapped back to the same handle.
                final IProjectAreaHandle selProj = connectedProjects.get(fProjectCombo.getSelectionIndex());
                ((WorkItemTemplateImportWizard)getWizard()).setSelectedProject(selProj);
                updatePageComplete(true);
            }
        });
        setControl(container);

        Dialog.applyDialogFont(container);
        HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.new_work_item_wizard_project_area_page"); //$NON-NLS-1$
    }
    
    /**
     * Completion rule: file text must be non-empty, and the wizard must hold a project. When
     * showErrors is true, the first failing rule's text is shown as a warning.
     */
    private void updatePageComplete(boolean showErrors)
    {
        // Does nothing until setControl has run, since fFileCombo and the page state are read
        // below.
        if (!isControlCreated())
        {
            return;
        }
        
        String message = null;
        // The file is checked first, so when both are missing only the file message appears.
        if (fFileCombo.getText().length() == 0)
        {
            message = Messages.ImportWorkItemTemplateWizard_MAIN_PAGE_ERROR_ENTER_FILE;
        }
        else if (((WorkItemTemplateImportWizard)getWizard()).getSelectedProject() == null)
        {
            message = Messages.ImportWorkItemTemplateWizard_MAIN_PAGE_ERROR_SELECTED_PROJECT;
        }
        
        setPageComplete(message == null);
        // Completion is set either way. Only the visible warning depends on showErrors.
        setMessage(showErrors ? message : null, WARNING);
    }

    private void onBrowseFile()
    {
        final FileDialog dialog = new FileDialog(getShell());
        // The XML filter is listed first, so the dialog opens on it.
        dialog.setFilterExtensions(new String[]{"*.xml", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
        final String res = dialog.open();
        
        if (res != null)
        {
            // The path is rebuilt from the dialog's filter path plus the file name. For example,
            // filter path "C:\tmp" and file "a.xml" give "C:\tmp\a.xml" on Windows. The trailing
            // separator is added first so the two parts do not run together.
            IPath path = new Path(dialog.getFilterPath());
            path = path.addTrailingSeparator();
            final String fileName = dialog.getFileName();
            // Each browse appends a new entry, so picking the same file twice lists it twice.
            fFileCombo.add(path.toOSString() + fileName);
            int pos = fFileCombo.getItems().length - 1;
            
            if (pos >= 0)
            {
                // Selects the entry just added, which changes the combo text and so fires the
                // modify listener.
                fFileCombo.select(pos);
            }
            ((WorkItemTemplateImportWizard)getWizard()).setImportFile(new File(path.toOSString() + fileName));
            updatePageComplete(true);
        }
    }
    
    /**
     * Fills the combo with display names for the given areas and selects the one whose item id
     * matches projectArea. With an empty list the combo stays empty and nothing is selected. Index
     * 0 is selected when projectArea is null or not found. For example, areas [A, B, C] with
     * default B give target 1. If several areas match, the last one wins.
     */
    private static void restoreValuesForCombo(List<IProjectAreaHandle> areas, IProjectAreaHandle projectArea, Combo combo)
    {
        if (areas.size() == 0)
        {
            return;
        }
        
        int target = 0;
        for (int idx = 0, length = areas.size(); idx < length; idx++)
        {
            final IProjectAreaHandle cur = areas.get(idx);
            // The display name is made unambiguous against the full connected list, which is
            // fetched again on each pass.
            combo.add(ProjectAreaPicker.getUnambiguousProjectName(ProjectAreaPicker.getAllConnectedProjectAreas(true), cur));
            if (projectArea != null && cur.getItemId().equals(projectArea.getItemId()))
            {
                target = idx;
            }
        }
        combo.select(target);
    }
}
