/*
 * Builds and validates the first page of the JCLIN generator wizard, where the user picks a
 * packaging project and then chooses a version, a workspace, an output folder, a build definition,
 * a sysout class, file-name lists and a sort flag. Each control's listener copies its value into
 * the owning NewPackagingJclinGenWizard and then calls validate(), which runs the field checks in
 * a fixed order and stops at the first failure. Every check that passes clears the page messages,
 * so only the first failing check's message stays on screen. Fields other than the project name
 * stay disabled and blank until setEnablement sees a project set on this page through setProject.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.IPackgingSysoutClass;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.dialogs.ItemTypeSelectionDialog;
import com.ibm.team.enterprise.smpe.ui.dialogs.PackagingVersionSelectionDialog;
import com.ibm.team.enterprise.smpe.ui.elements.ItemTypeContentProvider;
import com.ibm.team.enterprise.smpe.ui.elements.ItemTypeLabelProvider;
import com.ibm.team.enterprise.smpe.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The main settings page of the New Packaging ZJCLIn Generator wizard.
 */
public class NewPackagingJclinGenWizardPage00 extends WizardPage {

    // Constants

    private static final int PROJECT_GROUP_LABEL_WIDTH = 120;
    /**
     * Width values passed to each project-group item's create call; the general group uses the
     * same numbers, so labels and values line up across both groups.
     */
    private static final int PROJECT_GROUP_VALUE_WIDTH = 350;

    private static final int GENERAL_GROUP_LABEL_WIDTH = 120;
    private static final int GENERAL_GROUP_VALUE_WIDTH = 350;

    // Variables

    // Project
    private final DialogTextItemBrowse projectName = new DialogTextItemBrowse();

    // General
    private final DialogButtonItem sortContent = new DialogButtonItem();

    /**
     * Combo whose first entry stands for "no class chosen": its listener stores null in the wizard
     * for index 0, which makes validateSysoutClass fail.
     */
    private final DialogComboItem sysoutClass = new DialogComboItem();

    /**
     * Read-only field; its text comes only from browseVersion, and validation checks the wizard's
     * stored version, not this text.
     */
    private final DialogTextItemBrowse versionName = new DialogTextItemBrowse();

    /**
     * Read-only field filled by browseWorkspace; validation checks the wizard's stored workspace.
     */
    private final DialogTextItemBrowse workspaceName = new DialogTextItemBrowse();

    /**
     * Editable field, but the wizard's folder value is set only from the directory dialog; typing
     * here only triggers revalidation.
     */
    private final DialogTextItemBrowse jclinFolder = new DialogTextItemBrowse();

    /**
     * Read-only field filled by browseBuildDefinition.
     */
    private final DialogTextItemBrowse buildDefinition = new DialogTextItemBrowse();

    /**
     * Multi-line text whose trimmed, condensed content is pushed to the wizard on every change.
     */
    private final DialogTextItem ignoreFiles = new DialogTextItem();

    private final DialogTextItem excludeList = new DialogTextItem();

    private final DialogTextItem includeList = new DialogTextItem();

    private FormToolkit toolkit;

    /**
     * Set only through setProject; setEnablement reads it to decide whether the rest of the page
     * is usable.
     */
    private IProject project;

    /**
     * Properties of the chosen packaging project, loaded when the project name validates and
     * cleared when it does not.
     */
    private IPackagingProjectProperties projectProperties;

    // Methods

    protected NewPackagingJclinGenWizardPage00(String pageName) {

        // Completion starts false here, but isPageComplete is overridden to call validate(), so
        // the real state is always recomputed from the fields.
        super(pageName);

        // Are we done?
        setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {

        this.toolkit = new FormToolkit(Display.getDefault());
        this.toolkit.setBackground(null);

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout(new GridLayout());
        // The page composite fills the wizard area both ways so the groups can stretch
        // horizontally.
        composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));

        // Links the page to its context-sensitive help entry so the help key opens the right
        // topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewjclingenpage00"); //$NON-NLS-1$

        // Create project group

        createControlProjectGroup(composite);

        // Create general group

        createControlGeneralGroup(composite);

        // Set enablement

        setEnablement();

        // Update page data

        setPageComplete(false);
        // Clears any message left by validate() calls fired while the groups were built, so the
        // page opens without prompts.
        setErrorMessage(null);
        setMessage(null);

        // Show it

        setControl(composite);
    }

    private final void createControlProjectGroup(Composite parent) {

        // Holding container layout
        GridLayout gridLayout = new GridLayout();
        // Three columns per row, with the same spacing as the general group.
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 2;

        // Holding container
        Composite projectGroup = new Composite(parent, SWT.NONE);
        projectGroup.setLayout(gridLayout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Create items

        // Project name

        this.projectName.create(projectGroup, Messages.NewPackagingJclinGenWizardPage00_Label_ProjectName, getOurWizard().getProjectName(),
                Messages.NewPackagingJclinGenWizardPage00_HelpLbl_ProjectName, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_ProjectName,
                PROJECT_GROUP_LABEL_WIDTH, PROJECT_GROUP_VALUE_WIDTH);

        // Runs on every change to the project name, including changes made by the browse button. A
        // valid name loads the project's properties and pushes project, name, properties and debug
        // setting into the wizard. An invalid one clears all of these and empties the wizard's
        // workspace list, so a later workspace browse offers nothing until a valid project is
        // entered again.
        this.projectName.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // Validate the proposed name
                if (validateProjectName()) {

                    // Update the project properties
                    NewPackagingJclinGenWizardPage00.this.projectProperties = PackagingUtilities
                            .getProjectProperties(getProjectHandle());

                    // Update the page data
                    getOurWizard().setProject(getProjectHandle());
                    getOurWizard().setProjectName(getProjectName());
                    getOurWizard().setProjectProperties(NewPackagingJclinGenWizardPage00.this.projectProperties);
                    getOurWizard().setDbg(NewPackagingJclinGenWizardPage00.this.projectProperties.getDbg());
                    // These no-argument wizard calls run only after the project and its properties
                    // are stored in the wizard.
                    getOurWizard().setRepository();
                    getOurWizard().setProjectArea();
                    getOurWizard().setWorkspaces();

                    // Set enablement
                    setEnablement();

                } else {

                    // Update the page data
                    NewPackagingJclinGenWizardPage00.this.projectProperties = null;
                    getOurWizard().setProject(null);
                    getOurWizard().setProjectName(null);
                    getOurWizard().setProjectProperties(null);
                    getOurWizard().setDbg(null);
                    getOurWizard().setRepository(null);
                    getOurWizard().setProjectArea(null);
                    // Empties the list that browseWorkspace reads through getWorkspaces.
                    getOurWizard().getWorkspaces().clear();

                    // Set enablement
                    setEnablement();
                }

                // Update page data
                setPageComplete(validate());
            }
        });

        // Shows the packaging projects in a single-choice list. Filtering is case-sensitive. The
        // chosen project's name is written into the text field.
        this.projectName.browse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {

                ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
                dialog.setIgnoreCase(false);
                dialog.setTitle(Messages.NewPackagingJclinGenWizardPage00_Select_Project_Label);
                dialog.setMessage(Messages.NewPackagingJclinGenWizardPage00_Select_Project_Descritpion);
                dialog.setEmptyListMessage(Messages.NewPackagingJclinGenWizardPage00_Select_Project_Empty);
                dialog.setMultipleSelection(false);
                dialog.setElements(PackagingUtilities.getPackagingProjects());
                dialog.open();

                Object result = dialog.getFirstResult();
                if (result != null) {
                    // setText fires the modify listener above, so the chosen project is validated
                    // and loaded the same way as a typed name.
                    NewPackagingJclinGenWizardPage00.this.projectName.item.setText(((IProject) result).getName());
                }
            }
        });

    }

    private final void createControlGeneralGroup(Composite parent) {

        // Separator

        GridTools.createSeparator(parent);

        // Holding container layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 2;

        // Holding container
        Composite generalGroup = new Composite(parent, SWT.NONE);
        generalGroup.setLayout(gridLayout);
        generalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Create items

        // Version name

        this.versionName.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_VersionName, "", Messages.NewPackagingJclinGenWizardPage00_HelpLbl_VersionName, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_VersionName, //$NON-NLS-2$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
        this.versionName.item.setEditable(false);
        // The field is not editable but is kept white so it looks like the other value fields
        // rather than disabled.
        this.versionName.item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // Fired by the setText in browseVersion and by the reset in setEnablement; it only
        // revalidates.
        this.versionName.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                setPageComplete(validate());
            }
        });

        this.versionName.browse.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {

                // The dialog updates the wizard first, so the following validate() sees the new
                // version.
                browseVersion();

                // Update page status
                setPageComplete(validate());

            }
        });

        // Workspace name

        this.workspaceName.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_WorkspaceName, "", Messages.NewPackagingJclinGenWizardPage00_HelpLbl_WorkspaceName, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_WorkspaceName, //$NON-NLS-2$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
        this.workspaceName.item.setEditable(false);
        this.workspaceName.item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        this.workspaceName.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                setPageComplete(validate());
            }
        });

        this.workspaceName.browse.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {

                browseWorkspace();

                // Update page status
                setPageComplete(validate());

            }
        });

        // JCLIN Folder

        this.jclinFolder.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_JclinFolder, "", Messages.NewPackagingJclinGenWizardPage00_HelpLbl_JclinFolder, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_JclinFolder, //$NON-NLS-2$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);

        this.jclinFolder.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                setPageComplete(validate());
            }
        });

        this.jclinFolder.browse.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                // open() returns null when the user cancels, and the field is then left unchanged.
                DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
                String result = dialog.open();
                if (result != null) {
                    NewPackagingJclinGenWizardPage00.this.jclinFolder.item.setText(result);
                    // This is the only place the wizard's JCLIN folder is set; validateJclinFolder
                    // checks this value, not the field text.
                    getOurWizard().setJclinFolder(result);
                }
            }
        });

        // Build definition

        this.buildDefinition.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_BuildDefinition, "", Messages.NewPackagingJclinGenWizardPage00_HelpLbl_BuildDefinition, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_BuildDefinition, //$NON-NLS-2$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
        this.buildDefinition.item.setEditable(false);
        this.buildDefinition.item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        this.buildDefinition.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                setPageComplete(validate());
            }
        });

        this.buildDefinition.browse.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {

                browseBuildDefinition();

                // Update page status
                setPageComplete(validate());

            }
        });

        // Sysout class

        this.sysoutClass.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_SysoutClass, new DialogItemCombo(
                IPackgingSysoutClass.SysoutClass.getLabels(), SWT.NONE), Messages.NewPackagingJclinGenWizardPage00_HelpLbl_SysoutClass,
                Messages.NewPackagingJclinGenWizardPage00_HelpTxt_SysoutClass, GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);

        // The wizard's sysout class follows the selection. Index 0 maps to null so validation
        // reports it as missing, and any other index maps through getSysoutClass.
        this.sysoutClass.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // Update sysout class in the wizard
                if (NewPackagingJclinGenWizardPage00.this.sysoutClass.item.getSelectionIndex() != 0) {
                    getOurWizard().setSysoutClass(getSysoutClass());
                } else {
                    getOurWizard().setSysoutClass(null);
                }

                // Update page data
                setPageComplete(validate());
            }
        });

        // Placeholder

        GridTools.createPlaceholder(generalGroup);

        // Ignore files

        this.ignoreFiles.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_IgnoreFiles, "", //$NON-NLS-1$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH, 60);

        // This text-item create overload takes no help arguments, so the help is attached
        // separately.
        this.ignoreFiles.addHelp(Messages.NewPackagingJclinGenWizardPage00_HelpLbl_IgnoreFiles, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_IgnoreFiles);

        // Every keystroke stores the text in the wizard after trimming and StringUtil.toCondensed;
        // the exclude and include lists below follow the same pattern.
        this.ignoreFiles.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // Update ignore files names
                getOurWizard().setIgnoreFiles(
                        StringUtil.toCondensed(NewPackagingJclinGenWizardPage00.this.ignoreFiles.item.getText().trim()));

                // Update page status
                setPageComplete(validate());

            }

        });

        // Placeholder
        
        GridTools.createPlaceholder(generalGroup);

        // Exclude list
        
        this.excludeList.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_ExcludeList, "", //$NON-NLS-1$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH, 60);

        this.excludeList.addHelp(Messages.NewPackagingJclinGenWizardPage00_HelpLbl_ExcludeList, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_ExcludeList);

        this.excludeList.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // Update exclude files names
                getOurWizard().setExclude(
                        StringUtil.toCondensed(NewPackagingJclinGenWizardPage00.this.excludeList.item.getText().trim()));

                // Update page status
                setPageComplete(validate());

            }
        });

        // Placeholder

        GridTools.createPlaceholder(generalGroup);

        // Include list
        
        this.includeList.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_IncludeList, "", //$NON-NLS-1$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH, 60);

        this.includeList.addHelp(Messages.NewPackagingJclinGenWizardPage00_HelpLbl_IncludeList, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_IncludeList);

        this.includeList.item.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // Update include files names
                getOurWizard().setInclude(
                        StringUtil.toCondensed(NewPackagingJclinGenWizardPage00.this.includeList.item.getText().trim()));

                // Update page status
                setPageComplete(validate());

            }
        });

        // Placeholder

        GridTools.createPlaceholder(generalGroup);

        // Sort content

        this.sortContent.create(generalGroup, Messages.NewPackagingJclinGenWizardPage00_Label_SortContent, Boolean.valueOf(false), Messages.NewPackagingJclinGenWizardPage00_HelpLbl_SortContent,
                Messages.NewPackagingJclinGenWizardPage00_HelpTxt_SortContent, GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);

        // A checkbox fires selection, not modify, events; its state is copied straight into the
        // wizard.
        this.sortContent.item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Update sort content flag in the wizard
                getOurWizard().setSortContent(NewPackagingJclinGenWizardPage00.this.sortContent.item.getSelection());

                // Update page data
                setPageComplete(validate());
            }
        });

        // Placeholder
        
        GridTools.createPlaceholder(generalGroup);

    }

    /**
     * Offers the wizard's build definitions and, on OK, stores the chosen one in the wizard. The
     * field then shows the name the wizard reports back. Any exception ends the method without a
     * message, leaving the field as it was if nothing was set yet.
     */
    private void browseBuildDefinition() {

        try {
            ItemTypeSelectionDialog dialog = new ItemTypeSelectionDialog(getShell(), new ItemTypeLabelProvider(), new ItemTypeContentProvider(
                    getOurWizard().getBuildDefinitions()), Messages.ItemTypeSelectionDialog_BuildDefinition_Header,
                    Messages.ItemTypeSelectionDialog_BuildDefinition_Prompt, false);

            // The dialog is handed to the wizard before it is opened.
            getOurWizard().setBuildDefinitions(dialog);

            if (dialog.open() == Window.OK) {
                // The content provider was built from build definitions, so the selection is cast
                // to IBuildDefinition.
                IBuildDefinition build = (IBuildDefinition) dialog.getSelectedItem();
                getOurWizard().setBuildDefinition(build);
                this.buildDefinition.item.setText(getOurWizard().getBuildDefinitionName());
            }

        } catch (Exception e) {
        }

    }

    /**
     * Opens the version chooser for the wizard's current repository and project area, and copies
     * the selected definition into the wizard and its name into the field. Only
     * TeamRepositoryException is caught, and it ends the method without updating anything.
     */
    private void browseVersion() {

        try {

            // Prepare the selection dialog
            PackagingVersionSelectionDialog dialog = new PackagingVersionSelectionDialog(getShell(), getOurWizard().getRepository(),
                    getOurWizard().getProjectArea(), null, Messages.NewPackagingJclinGenWizardPage00_HelpDlg_VersionName, new ArrayList<Integer>(1) {

                        // The one-element list is an anonymous ArrayList subclass built with an
                        // instance initializer; ArrayList is Serializable, so the subclass
                        // declares its own serialVersionUID.
                        private static final long serialVersionUID = 1L;

                        {
                            // The list passed to the dialog holds the single value -1.
                            add(Integer.valueOf(-1));
                        }
                    }, true, null);

            // Show the selection dialog
            if (dialog.open() == Window.OK) {

                // Update the wizard
                IVersionDefinition version = dialog.getSelectedDefinition();
                getOurWizard().setVersion(version);

                // Update the page
                this.versionName.item.setText(getOurWizard().getVersionName());
            }

        } catch (TeamRepositoryException e1) {
        }

    }

    /**
     * Same pattern as browseBuildDefinition, but over the wizard's workspace list, which is empty
     * after an invalid project name.
     */
    private void browseWorkspace() {

        try {
            ItemTypeSelectionDialog dialog = new ItemTypeSelectionDialog(getShell(), new ItemTypeLabelProvider(), new ItemTypeContentProvider(
                    getOurWizard().getWorkspaces()), Messages.ItemTypeSelectionDialog_Workspace_Header,
                    Messages.ItemTypeSelectionDialog_Workspace_Prompt, false);

            if (dialog.open() == Window.OK) {
                IWorkspace workspace = (IWorkspace) dialog.getSelectedItem();
                getOurWizard().setWorkspace(workspace);
                this.workspaceName.item.setText(getOurWizard().getWorkspaceName());
            }

        } catch (Exception e) {
        }

    }

    /**
     * Returns a reference to the packaging wizard
     */
    public final NewPackagingJclinGenWizard getOurWizard() {
        // The page only works inside NewPackagingJclinGenWizard; before it is added to a wizard,
        // getWizard() is null and so is this result.
        return (NewPackagingJclinGenWizard) getWizard();
    }

    /**
     * Returns a reference to the project handle
     */
    public final IProject getProjectHandle() {
        // Returns a handle for whatever name is typed, whether or not such a project exists;
        // validateProjectName checks existence separately.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
    }

    /**
     * Returns the project name as specified in this page
     */
    public final String getProjectName() {

        // Returns an empty name before createControl has built the field, so validation then
        // reports it as blank. The text is trimmed, so " ABC " is treated as "ABC".
        return this.projectName.item == null ? "" : this.projectName.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Returns the Sysout class as specified in this page
     */
    public final IPackgingSysoutClass.SysoutClass getSysoutClass() {

        // Maps the combo index straight into SysoutClass.getArray(); this relies on the combo
        // items, built from SysoutClass.getLabels(), being in the same order. Before the combo
        // exists, the first class is returned.
        return this.sysoutClass.item == null ? IPackgingSysoutClass.SysoutClass.get(0)
                : IPackgingSysoutClass.SysoutClass.getArray()[this.sysoutClass.item.getSelectionIndex()];
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
     */
    @Override
    public final boolean isPageComplete() {
        // Completion ignores the flag from setPageComplete and reruns every check, which also
        // refreshes the decorations and page messages each time the container asks.
        return validate();
    }

    /**
     * Sets enablement of various controls based on the status of this page
     */
    public final void setEnablement() {

        // The branch depends on this page's project field, set by setProject, not on the text
        // typed in the project name field. With a project, the project choice is locked and every
        // other control is enabled.
        if (this.project != null && this.projectName.item != null) {
            this.projectName.item.setEnabled(false);
            this.projectName.browse.setEnabled(false);
            this.versionName.item.setEnabled(true);
            this.versionName.browse.setEnabled(true);
            this.workspaceName.item.setEnabled(true);
            this.workspaceName.browse.setEnabled(true);
            this.jclinFolder.item.setEnabled(true);
            this.jclinFolder.browse.setEnabled(true);
            this.sysoutClass.item.setEnabled(true);
            this.ignoreFiles.item.setEnabled(true);
            this.excludeList.item.setEnabled(true);
            this.includeList.item.setEnabled(true);
            this.sortContent.item.setEnabled(true);

        } else {
            // Start with fresh page
            this.projectName.item.setEnabled(true);
            this.projectName.browse.setEnabled(true);
            this.versionName.item.setText(""); //$NON-NLS-1$
            this.workspaceName.item.setText(""); //$NON-NLS-1$
            this.jclinFolder.item.setText(""); //$NON-NLS-1$
            this.sysoutClass.item.select(0);
            this.ignoreFiles.item.setText(""); //$NON-NLS-1$
            this.excludeList.item.setText(""); //$NON-NLS-1$
            this.includeList.item.setText(""); //$NON-NLS-1$
            this.sortContent.item.setSelection(false);

            this.sysoutClass.item.setEnabled(false);
            this.versionName.item.setEnabled(false);
            this.versionName.browse.setEnabled(false);
            this.workspaceName.item.setEnabled(false);
            this.workspaceName.browse.setEnabled(false);
            this.jclinFolder.item.setEnabled(false);
            this.jclinFolder.browse.setEnabled(false);
            this.ignoreFiles.item.setEnabled(false);
            this.excludeList.item.setEnabled(false);
            this.includeList.item.setEnabled(false);
            this.sortContent.item.setEnabled(false);
        }

    }

    /**
     * Shorthand for an error-style decoration, the kind used for values that are present but
     * invalid.
     */
    private final void setItemMessage(ControlDecoration controlDecoration, String message) {

        setItemMessage(controlDecoration, message, false);
    }

    /**
     * Sets, or with a null message clears, the icon and hover text on one field's decoration; a
     * null decoration is ignored. The required flag picks the required icon, used when a mandatory
     * value is missing, instead of the error icon.
     */
    private final void setItemMessage(ControlDecoration controlDecoration, String message, boolean required) {

        if (controlDecoration != null) {

            if (message != null) {

                // Set its image and description
                if (required) {
                    // The required-field icon pairs with an info-level page message, while invalid
                    // values get the error icon and an error message.
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
                            FieldDecorationRegistry.DEC_REQUIRED).getImage());
                } else {
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
                            .getImage());
                }
                controlDecoration.setDescriptionText(message);

            } else {

                // Clear the decoration image
                controlDecoration.hide();
                // Clearing leaves the decoration with no image, but in its shown state with the
                // old description text, so the next setImage makes it visible again.
                controlDecoration.setImage(null);
                controlDecoration.show();
            }
        }

    }

    /**
     * Sets the project as specified in this page
     */
    public final void setProject(IProject project) {

        // Public so the wizard can set the project; setEnablement reads this field.
        this.project = project;
    }

    /**
     * Sets the project properties as specified in this page
     */
    public final void setProjectProperties(IPackagingProjectProperties projectProperties) {

        // Also set by the project name listener; both paths write the same field.
        this.projectProperties = projectProperties;

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {

        // Putting focus on the project name each time the page is shown lets the user start typing
        // at once.
        super.setVisible(visible);

        // Adjust some settings when the page becomes visible
        if (visible) {

            // Set focus
            this.projectName.item.setFocus();
        }

    }

    /**
     * Overall control validation
     */
    public final boolean validate() {

        // Validate project name
        if (!validateProjectName()) {
            // Order matters: each passing check clears the page messages, so the failing check
            // must be the last one run. For example, with a valid project but no version,
            // validateProjectName clears the messages, validateVersionName sets its message and
            // returns false, and the later checks never run.
            return false;
        }

        // Validate version name
        if (!validateVersionName()) {
            return false;
        }

        // Validate workspace name
        if (!validateWorkspaceName()) {
            return false;
        }

        // Validate JCLIN folder
        if (!validateJclinFolder()) {
            return false;
        }

        // Validate build definition
        if (!validateBuildDefinition()) {
            return false;
        }

        // Validate Sysout class
        if (!validateSysoutClass()) {
            return false;
        }

        // Validate ignore files names
        if (!validateIgnoreFiles()) {
            return false;
        }

        // Validate exclude file names
        if (!validateExcludeList()) {
            return false;
        }

        // Validate include file names
        if (!validateIncludeList()) {
            return false;
        }

        // Validate sort content flag
        if (!validateSortContent()) {
            return false;
        }

        // Return value
        return (true);

    }

    /**
     * Any value, including none, passes, so a build definition is not needed for the page to be
     * complete; it only clears the decoration and messages.
     */
    private final boolean validateBuildDefinition() {

        // TBA: Build definition validation
        setItemMessage(this.buildDefinition.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateExcludeList() {

        // TBA: Exclude file name list validation
        setItemMessage(this.excludeList.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateIgnoreFiles() {

        // TBA: Ignore file name list validation
        setItemMessage(this.ignoreFiles.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateIncludeList() {

        // TBA: Include file name list validation
        setItemMessage(this.includeList.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateJclinFolder() {

        // Must be non blank

        if (!Verification.isNonBlank(getOurWizard().getJclinFolder())) {
            // A missing folder gets the required icon and an info-level message rather than an
            // error message.
            setItemMessage(this.jclinFolder.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_JclinFolder, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_JclinFolder);
            return false;
        }

        // TBA: Check for folder

        // TBA: Check for write access to the folder

        // Return value
        setItemMessage(this.jclinFolder.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateProjectName() {

        // Must be non blank

        if (!Verification.isNonBlank(getProjectName())) {
            // A blank name is reported as missing, so it gets the required icon and an info
            // message.
            setItemMessage(this.projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_ProjectName, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_ProjectName);
            return false;
        }

        // Must have no spaces

        if (getProjectName().indexOf(' ') > -1) {
            // Spaces are rejected here before the workspace name check, with a message of this
            // page's own; " my proj " trims to "my proj" and fails here.
            setItemMessage(this.projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_HasSpace_ProjectName);
            setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_HasSpace_ProjectName);
            setMessage(null);
            return false;
        }

        // Must fulfill Eclipse name restrictions

        org.eclipse.core.resources.IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Fully qualified because the imported IWorkspace is the source control workspace type;
        // this is the Eclipse resources workspace, checking the name against its rules for
        // projects.
        IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
        if (!nameStatus.isOK()) {
            setItemMessage(this.projectName.deco, nameStatus.getMessage());
            setErrorMessage(nameStatus.getMessage());
            setMessage(null);
            return false;
        }

        // Must exist

        IProject project = getProjectHandle();
        // The name is syntactically valid, but no such project is in the Eclipse workspace.
        if (!project.exists()) {
            setItemMessage(this.projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NotExist_ProjectName);
            setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NotExist_ProjectName);
            setMessage(null);
            return false;
        }

        // Must be a packaging project

        try {
            // The project must carry the packaging nature; getNature returns null when the nature
            // is absent.
            if (project.getNature("com.ibm.team.enterprise.smpe.client.zPackaging") == null) //$NON-NLS-1$
            {
                setItemMessage(this.projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NotValid_ProjectName);
                setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NotValid_ProjectName);
                setMessage(null);
                return false;
            }
        } catch (CoreException ce) {
            // getNature throws CoreException, for example when the project is not open; the
            // exception is logged and the name is reported as unusable.
            SmpeUIPlugin.log(ce);
            setItemMessage(this.projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_External_ProjectName);
            setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_External_ProjectName);
            setMessage(null);
            return false;
        }

        // Return value
        setItemMessage(this.projectName.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateSortContent() {

        // TBA: Sort content flag validation

        setItemMessage(this.sortContent.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateSysoutClass() {

        // The value must be non empty

        if (!Verification.isNonNull(getOurWizard().getSysoutClass())) {
            // Fails while the combo sits on its first entry, because the listener then stored null
            // in the wizard.
            setItemMessage(this.sysoutClass.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_SysoutClass, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_SysoutClass);
            return false;
        }

        // Return value
        setItemMessage(this.sysoutClass.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateVersionName() {

        // The value must be non empty

        if (!Verification.isNonNull(getOurWizard().getVersion())) {
            // Checks the wizard's version object, which only browseVersion sets, rather than the
            // read-only text.
            setItemMessage(this.versionName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_VersionName, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_VersionName);
            return false;
        }

        // Return value
        setItemMessage(this.versionName.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    private final boolean validateWorkspaceName() {

        // The value must be non empty

        if (!Verification.isNonNull(getOurWizard().getWorkspace())) {
            // Checks the wizard's workspace object, which only browseWorkspace sets.
            setItemMessage(this.workspaceName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_WorkspaceName, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_WorkspaceName);
            return false;
        }

        // Return value
        setItemMessage(this.workspaceName.deco, null);
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

}
