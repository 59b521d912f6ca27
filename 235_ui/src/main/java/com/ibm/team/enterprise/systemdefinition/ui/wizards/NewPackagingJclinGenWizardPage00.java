/*
 * Builds and validates the first page of a wizard that collects settings for Jclin generation. The
 * settings are a project, a version, a repository workspace, a Jclin folder, a build definition, a
 * sysout class, ignore, exclude and include lists, and a sort flag. createControl lays out a
 * project group and a general group of SWT items, and each item's listener pushes its value into
 * the owning NewPackagingJclinGenWizard before recomputing completion through validate. validate
 * checks fields in a fixed order and stops at the first failure. setEnablement either locks the
 * project row and opens the general group, or reopens the project row and clears and disables the
 * general group, depending on the page's project field.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.enterprise.common.common.ZPackagingNature;
import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackgingSysoutClass;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ItemTypeSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.PackagingVersionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.elements.ItemTypeContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.ItemTypeLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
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
 * Wizard Page 00 : Create New Packaging Jclin Gen
 */
@DebugGroup("zPackaging") //$NON-NLS-1$
public class NewPackagingJclinGenWizardPage00 extends AbstractImporterWizardPage {

    /**
     * <code>cls</code> Class name used in debug tracing.
     */
	private final String cls = this.getClass().getSimpleName();
    /**
     * Tracing helper handed to every Mnm enter call together with cls, so trace entries carry this
     * page's class name.
     */
    private final IDebugger dbg = new Debugger(this.getClass());
    
    /*
     * Error Feedback Messages :
     */
    private static final String NonEmpty_ProjectName = Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_ProjectName;
    /**
     * Shown by validateJclinFolder when the folder stored in the wizard, rather than the text in
     * the field, is blank.
     */
    private static final String NonEmpty_JclinFolder = Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_JclinFolder;
    /**
     * Shown when the wizard's sysout class is missing, which happens whenever the combo sits on
     * index 0.
     */
    private static final String NonEmpty_SysoutClass = Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_SysoutClass;
    /**
     * Version and workspace messages are used with validateNonNull against objects stored in the
     * wizard, not against the text fields.
     */
    private static final String NonEmpty_VersionName = Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_VersionName;
    private static final String NonEmpty_WorkspaceName = Messages.NewPackagingJclinGenWizardPage00_Error_NonEmpty_WorkspaceName;
    
    /*
     * Common Field Sizes :
     */
    private static final int    PROJECT_GROUP_LABEL_WIDTH   = 120;
    /**
     * Label and value widths for the single project row; both are passed to projectName.create.
     */
    private static final int    PROJECT_GROUP_VALUE_WIDTH   = 350;
    /**
     * General group widths are shared by every row in that group, including the three multi-line
     * text items, which take a further size argument after them.
     */
    private static final int    GENERAL_GROUP_LABEL_WIDTH   = 120;
    private static final int    GENERAL_GROUP_VALUE_WIDTH   = 350;
    
    /*
     * Project Group :
     */
    protected final DialogTextItemBrowse projectName = new DialogTextItemBrowse();
    /*
     * General Group :
     */
    private final DialogButtonItem sortContent = new DialogButtonItem();
    /**
     * Combo of sysout class labels; its listener treats index 0 as no choice and stores null in
     * the wizard.
     */
    private final DialogComboItem sysoutClass = new DialogComboItem();
    /**
     * Version, workspace and build definition items are made read-only in
     * createControlGeneralGroup and get their text only from their browse dialogs; the Jclin
     * folder item stays editable.
     */
    private final DialogTextItemBrowse versionName = new DialogTextItemBrowse();
    private final DialogTextItemBrowse workspaceName = new DialogTextItemBrowse();
    private final DialogTextItemBrowse jclinFolder = new DialogTextItemBrowse();
    private final DialogTextItemBrowse buildDefinition = new DialogTextItemBrowse();
    /**
     * Free-text items whose text is trimmed and condensed before being stored in the wizard on
     * every change.
     */
    private final DialogTextItem ignoreFiles = new DialogTextItem();
    private final DialogTextItem excludeList = new DialogTextItem();
    private final DialogTextItem includeList = new DialogTextItem();

    /**
     * Created in createControl on the default display.
     */
    private FormToolkit toolkit;
    /**
     * Read only by setEnablement to choose locked or open layout, and written only through
     * setProject; the project-name listener updates the wizard's project, not this field.
     */
    private IProject project;
    /**
     * Set from the project's packaging properties when the name validates, and reset to null when
     * it does not; setProperties can also replace it.
     */
    private IImporterProperties properties;
    
    /*
	 * ======================================================= C O N S T R U C T O R S =========================================================================
	 */

    protected NewPackagingJclinGenWizardPage00(String pageName) {
        // The page starts incomplete. Because isPageComplete is overridden to call validate, the
        // wizard's completion check reruns validation rather than reading this flag.
        super(pageName);
        setPageComplete(false); 
    }
    

	/*
	 * ====================================================== E V E N T   P R O C E S S I N G =========================================================================
	 */
	
    public final void createControl(final Composite parent) {
        // Enter and leave bracket the method body for debug tracing; the leave call at the end
        // must stay paired with this enter on every path.
        Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
        {
            toolkit = new FormToolkit(Display.getDefault());
            toolkit.setBackground(null);
    
            // Sets up dialog-unit conversion from the parent's font, which DialogPage needs before
            // any dialog-unit sizing.
            initializeDialogUnits(parent);
            
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setFont(parent.getFont());
            composite.setLayout(new GridLayout());
            composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
    
            // Attaches the help context id so the help key opens this page's topic.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_jclingen");  //$NON-NLS-1$
    
            // Call order sets the vertical order: the project row comes first, then a separator
            // and the general group.
            createControlProjectGroup(composite);
            createControlGeneralGroup(composite);
    
            // Runs only after both groups exist because it touches items in both; with no project
            // set, it clears and disables the whole general group.
            setEnablement();
            // Starts with no error or message even though validate would fail on the empty name,
            // so the page first opens without a complaint.
            setPageComplete(false);
            setErrorMessage(null);
            setMessage(null);
    
            // Hands the finished composite to the wizard as this page's control.
            setControl(composite); 
        }
        mnm.leave(new String[0]);
    }

    private final void createControlProjectGroup(Composite parent) {
        Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
        {
            GridLayout gridLayout = new GridLayout();
            // Three columns per row, with 10 pixels between columns and 2 between rows; the
            // general group uses the same grid.
            gridLayout.numColumns = 3;
            gridLayout.horizontalSpacing = 10;
            gridLayout.verticalSpacing = 2;
            
            Composite projectGroup = new Composite(parent, SWT.NONE);
            projectGroup.setLayout(gridLayout);
            projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
            // The initial text comes from the wizard's project name. The modify listener is added
            // after create, so this initial value does not fire it.
            projectName.create(projectGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_ProjectName, 
                    getOurWizard().getProjectName(), 
                    Messages.NewPackagingJclinGenWizardPage00_HelpLbl_ProjectName, 
                    Messages.NewPackagingJclinGenWizardPage00_HelpTxt_ProjectName,
                    PROJECT_GROUP_LABEL_WIDTH, PROJECT_GROUP_VALUE_WIDTH);
            // Runs on every edit of the project name, including text set by the browse button, so
            // typing and browsing share one path.
            projectName.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // On a valid name, the packaging properties are read from the project handle
                    // and pushed to the wizard with the project and name. Only then are
                    // setRepository, setProjectArea and setWorkspaces called, in that order.
                    if (validateProjectName()) {
                        properties = PackagingUtilities.getProjectProperties(getProjectHandle());
                        getOurWizard().setProject(getProjectHandle());
                        getOurWizard().setProjectName(getProjectName());
                        getOurWizard().setProperties(properties);
                        getOurWizard().setRepository();
                        getOurWizard().setProjectArea();
                        getOurWizard().setWorkspaces();
                        // Reapplies enablement; the outcome depends on the page's own project
                        // field, not on what was just stored in the wizard.
                        setEnablement();
                    } else {
                        // On an invalid name, everything derived from the project is dropped and
                        // the wizard's workspace list is emptied in place, so the workspace
                        // browser then offers nothing.
                        properties = null;
                        getOurWizard().setProject(null);
                        getOurWizard().setProjectName(null);
                        getOurWizard().setProperties(null);
                        getOurWizard().setRepository(null);
                        getOurWizard().setProjectArea(null);
                        getOurWizard().getWorkspaces().clear();
                        setEnablement();
                    }
                    // Rechecks the whole page; validate runs validateProjectName again before the
                    // other fields.
                    setPageComplete(validate());
                }
            });
            projectName.browse.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // Lists the projects from PackagingUtilities.getProjects with a single choice.
                    ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
                    // Filtering in the list is case-sensitive.
                    dialog.setIgnoreCase(false);
                    dialog.setTitle(Messages.NewPackagingJclinGenWizardPage00_Select_Project_Label);
                    dialog.setMessage(Messages.NewPackagingJclinGenWizardPage00_Select_Project_Descritpion);
                    dialog.setEmptyListMessage(Messages.NewPackagingJclinGenWizardPage00_Select_Project_Empty);
                    dialog.setMultipleSelection(false);
                    dialog.setElements(PackagingUtilities.getProjects());
                    dialog.open();
                
                    // getFirstResult is null when the dialog is cancelled or nothing is chosen,
                    // and then the field keeps its text. Otherwise setting the text fires the
                    // modify listener above, which does the project work.
                    Object result = dialog.getFirstResult();
                    if (result != null) {
                        projectName.item.setText(((IProject)result).getName());
                    }
                }
            });
        }
        mnm.leave(new String[0]);
    }

    private final void createControlGeneralGroup(Composite parent) {
        Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
        {
            // Separator line between the project row and the general group.
            GridTools.createSeparator(parent);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 3;
            gridLayout.horizontalSpacing = 10;
            gridLayout.verticalSpacing = 2;
            
            Composite generalGroup = new Composite(parent, SWT.NONE);
            generalGroup.setLayout(gridLayout);
            generalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
            /*
             * Version
             */
            versionName.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_VersionName, "", //$NON-NLS-1$ 
                    Messages.NewPackagingJclinGenWizardPage00_HelpLbl_VersionName, 
                    Messages.NewPackagingJclinGenWizardPage00_HelpTxt_VersionName,
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
            // Read-only, because the wizard's version object, not this text, is what validation
            // checks. The white background keeps it looking like an input field.
            versionName.item.setEditable(false);
            versionName.item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            
            // Fires when browseVersion or setEnablement sets the text, keeping completion in step.
            versionName.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    setPageComplete(validate());
                }
            });
            
            // Completion is recomputed even when the dialog is cancelled, which is harmless
            // because validate has no stored state.
            versionName.browse.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    browseVersion();
                    setPageComplete(validate());
                }
            });
            
            /*
             * Workspace
             */
            workspaceName.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_WorkspaceName, "", //$NON-NLS-1$ 
                    Messages.NewPackagingJclinGenWizardPage00_HelpLbl_WorkspaceName, 
                    Messages.NewPackagingJclinGenWizardPage00_HelpTxt_WorkspaceName,
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
            // Read-only for the same reason as the version item: validateWorkspaceName checks the
            // wizard's workspace object.
            workspaceName.item.setEditable(false);
            workspaceName.item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            
            workspaceName.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    setPageComplete(validate());
                }
            });

            workspaceName.browse.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    browseWorkspace();
                    setPageComplete(validate());
                }
            });
            
            /*
             * Jclin Folder
             */
            jclinFolder.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_JclinFolder, "", //$NON-NLS-1$
                    Messages.NewPackagingJclinGenWizardPage00_HelpLbl_JclinFolder, 
                    Messages.NewPackagingJclinGenWizardPage00_HelpTxt_JclinFolder,
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
            
            // Only recomputes completion; validateJclinFolder reads the folder stored in the
            // wizard, which the browse handler below sets.
            jclinFolder.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    setPageComplete(validate());
                }
            });
            
            jclinFolder.browse.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // DirectoryDialog.open returns the chosen path, or null when the user cancels.
                    DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
                    String result = dialog.open();
                    if (result != null) {
                        // Setting the text fires the modify listener above, but validation there
                        // reads the wizard's folder. That folder is stored on the next line, so
                        // validation may run before the new folder is stored.
                        jclinFolder.item.setText(result);
                        getOurWizard().setJclinFolder(result);
                    }
                }
            });
            
            /*
             * Build Definition
             */
            buildDefinition.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_BuildDefinition, "", //$NON-NLS-1$ 
                    Messages.NewPackagingJclinGenWizardPage00_HelpLbl_BuildDefinition, 
                    Messages.NewPackagingJclinGenWizardPage00_HelpTxt_BuildDefinition,
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
            // Read-only, so the build definition can only be chosen through browseBuildDefinition.
            buildDefinition.item.setEditable(false);
            buildDefinition.item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            
            buildDefinition.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    setPageComplete(validate());
                }
            });

            buildDefinition.browse.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    browseBuildDefinition();
                    setPageComplete(validate());
                }
            });
            
            /*
             * SysoutClass
             */
            sysoutClass.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_SysoutClass, 
                    new DialogItemCombo(IPackgingSysoutClass.SysoutClass.getLabels(), 0),
                    Messages.NewPackagingJclinGenWizardPage00_HelpLbl_SysoutClass, 
                    Messages.NewPackagingJclinGenWizardPage00_HelpTxt_SysoutClass,
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
            // Index 0 means no choice and stores null; any other index stores the SysoutClass from
            // getSysoutClass, which maps the index straight into SysoutClass.getArray.
            sysoutClass.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    if (sysoutClass.item.getSelectionIndex() != 0) {
                        getOurWizard().setSysoutClass(getSysoutClass());
                    } else {
                        getOurWizard().setSysoutClass(null);
                    }
                    setPageComplete(validate());
                }
            });
            
            // Filler cell after the combo, completing its row in the three-column grid.
            GridTools.createPlaceholder(generalGroup);
            /*
             * Ignore Files
             */
            ignoreFiles.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_IgnoreFiles, "", //$NON-NLS-1$
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH, 60);
            ignoreFiles.addHelp(Messages.NewPackagingJclinGenWizardPage00_HelpLbl_IgnoreFiles, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_IgnoreFiles);
            ignoreFiles.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Ignore-files parameter is condensed in all cases with trims removed
                    getOurWizard().setIgnoreFiles(StringUtil.toCondensed(ignoreFiles.item.getText().trim()));
                    // For example, typing "  a   b " stores the condensed form of "a   b", trimmed
                    // first and then condensed.
                    setPageComplete(validate());
                }
            });

            GridTools.createPlaceholder(generalGroup);
            /*
             * Exclude List
             */
            excludeList.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_ExcludeList, "", //$NON-NLS-1$
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH, 60);
            excludeList.addHelp(Messages.NewPackagingJclinGenWizardPage00_HelpLbl_ExcludeList, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_ExcludeList);
            excludeList.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Exclude-list parameter is condensed in all cases with trims removed
                    getOurWizard().setExclude(StringUtil.toCondensed(excludeList.item.getText().trim()));
                    setPageComplete(validate());
                }
            });
            
            GridTools.createPlaceholder(generalGroup);
            /*
             * Include List
             */
            includeList.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_IncludeList, "", //$NON-NLS-1$
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH, 60);
            includeList.addHelp(Messages.NewPackagingJclinGenWizardPage00_HelpLbl_IncludeList, Messages.NewPackagingJclinGenWizardPage00_HelpTxt_IncludeList);
            includeList.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Include-list parameter is condensed in all cases with trims removed
                    getOurWizard().setInclude(StringUtil.toCondensed(includeList.item.getText().trim()));
                    setPageComplete(validate());
                }
            });
            
            GridTools.createPlaceholder(generalGroup);
            /*
             * Sort Content
             */
            sortContent.create(generalGroup,
                    Messages.NewPackagingJclinGenWizardPage00_Label_SortContent, Boolean.valueOf(false),
                    Messages.NewPackagingJclinGenWizardPage00_HelpLbl_SortContent, 
                    Messages.NewPackagingJclinGenWizardPage00_HelpTxt_SortContent,
                    GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
            // A checkbox reports changes through selection events rather than modify events; each
            // toggle stores the current state in the wizard.
            sortContent.item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    getOurWizard().setSortContent(sortContent.item.getSelection());
                    setPageComplete(validate());
                }
            });
            
            // Filler cell that completes the sort-content row.
            GridTools.createPlaceholder(generalGroup);
        }
        mnm.leave(new String[0]);
    }

    /**
     * Offers the wizard's build definitions in a single-choice dialog. The dialog is passed to the
     * wizard before it opens. On OK, the selected item is stored as an IBuildDefinition and the
     * field shows the wizard's name for it.
     */
    private void browseBuildDefinition() {
        // Any exception, including a failed cast of the selected item, is swallowed, so a failure
        // leaves the field and the wizard's build definition as they were.
        try {
            ItemTypeSelectionDialog dialog = new ItemTypeSelectionDialog(this.getShell(),
                    new ItemTypeLabelProvider(),
                    new ItemTypeContentProvider(getOurWizard().getBuildDefinitions()),
                    Messages.ItemTypeSelectionDialog_BuildDefinition_Header,
                    Messages.ItemTypeSelectionDialog_BuildDefinition_Prompt,
                    false);
            
            getOurWizard().setBuildDefinitions(dialog);
            if (dialog.open() == IDialogConstants.OK_ID) {
                IBuildDefinition build = (IBuildDefinition) dialog.getSelectedItem();
                getOurWizard().setBuildDefinition(build);
                buildDefinition.item.setText(getOurWizard().getBuildDefinitionName());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Opens a version chooser against the repository and project area that the project-name
     * listener stored in the wizard. On OK, the selected definition goes to the wizard and the
     * field shows the wizard's version name.
     */
    private void browseVersion() {
        try {
            PackagingVersionSelectionDialog dialog = new PackagingVersionSelectionDialog(
                    getShell(),
                    getOurWizard().getRepository(),
                    getOurWizard().getProjectArea(),
                    null,
                    Messages.NewPackagingJclinGenWizardPage00_HelpDlg_VersionName,
                    new ArrayList<Integer>(1){
                    	// Needed because the double-brace initializer makes an anonymous ArrayList
                    	// subclass, which inherits Serializable.
                    	private static final long serialVersionUID = 1L;
                        {
                            add(Integer.valueOf(-1));
                        }
                    },
                    true, null); 
            
            // Only TeamRepositoryException is caught here; other runtime failures propagate to the
            // SWT event loop.
            if (dialog.open() == IDialogConstants.OK_ID) {
                IVersionDefinition version = dialog.getSelectedDefinition();
                getOurWizard().setVersion(version);
                versionName.item.setText(getOurWizard().getVersionName());
            }
        } catch (TeamRepositoryException e1) {
            // ignore
        }
    }

    /**
     * Choices come from the wizard's workspace list, which the project-name listener fills after a
     * valid name and empties otherwise, so before a valid project the list is empty.
     */
    private void browseWorkspace() {
        try {
            ItemTypeSelectionDialog dialog = new ItemTypeSelectionDialog(this.getShell(),
                    new ItemTypeLabelProvider(),
                    new ItemTypeContentProvider(getOurWizard().getWorkspaces()),
                    Messages.ItemTypeSelectionDialog_Workspace_Header,
                    Messages.ItemTypeSelectionDialog_Workspace_Prompt,
                    false);
            // On OK, the selection is cast to IWorkspace and stored, and the text is set from the
            // wizard's workspace name, which fires the field's modify listener.
            if (dialog.open() == IDialogConstants.OK_ID) {
                IWorkspace workspace = (IWorkspace) dialog.getSelectedItem();
                getOurWizard().setWorkspace(workspace);
                workspaceName.item.setText(getOurWizard().getWorkspaceName());
            }
        } catch (Exception e) {
            // ignore
        }
    }
    
    /*
	 * ============================================ G E T T E R S / S E T T E R S =========================================================================
	 */

    public final NewPackagingJclinGenWizard getOurWizard() {
	    // The cast throws ClassCastException if this page is added to a different wizard type.
	    return (NewPackagingJclinGenWizard) getWizard();
    }

    public final IProject getProjectHandle() {
        // Returns a handle whether or not the project exists; validateProjectName checks existence
        // separately.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
    }

    public final String getProjectName() {
        // Gives an empty string before createControl builds the item, so the blank-name check
        // fails instead of throwing.
        return (projectName.item == null) ? "" : projectName.item.getText().trim(); //$NON-NLS-1$
    }

    public final IPackgingSysoutClass.SysoutClass getSysoutClass() {
        // Falls back to the first SysoutClass before the combo exists. Otherwise the combo index
        // is used directly as an array index, so the labels from getLabels must keep the same
        // order as getArray.
        return (sysoutClass.item == null) ?  IPackgingSysoutClass.SysoutClass.get(0) : IPackgingSysoutClass.SysoutClass.getArray()[sysoutClass.item.getSelectionIndex()];
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#isPageComplete()
     */
    public final boolean isPageComplete() {
        // Recomputes completion on every call and ignores the setPageComplete flag. Each call also
        // refreshes item decorations and the error message as a side effect.
        return validate();
    }

    public final void setEnablement() {
        // Locked state applies only when a project is set and the widgets exist. The project row
        // is disabled and every general item is enabled.
        if (project != null && projectName.item != null) {
            // Project Group Group
            projectName.item.setEnabled(false);
            projectName.browse.setEnabled(false);
            // General Group
            versionName.item.setEnabled(true);
            versionName.browse.setEnabled(true);
            workspaceName.item.setEnabled(true);
            workspaceName.browse.setEnabled(true);
            jclinFolder.item.setEnabled(true);
            jclinFolder.browse.setEnabled(true);
            sysoutClass.item.setEnabled(true);
            ignoreFiles.item.setEnabled(true);
            excludeList.item.setEnabled(true);
            includeList.item.setEnabled(true);
            sortContent.item.setEnabled(true);
        } else {
            // Project Group Group
            projectName.item.setEnabled(true);
            projectName.browse.setEnabled(true);
            // General Group
            versionName.item.setText(""); //$NON-NLS-1$
            workspaceName.item.setText(""); //$NON-NLS-1$
            jclinFolder.item.setText(""); //$NON-NLS-1$
            sysoutClass.item.select(0);
            ignoreFiles.item.setText(""); //$NON-NLS-1$
            excludeList.item.setText(""); //$NON-NLS-1$
            includeList.item.setText(""); //$NON-NLS-1$
            sortContent.item.setSelection(false);
            // Enablement
            sysoutClass.item.setEnabled(false);
            versionName.item.setEnabled(false);
            versionName.browse.setEnabled(false);
            workspaceName.item.setEnabled(false);
            workspaceName.browse.setEnabled(false);
            jclinFolder.item.setEnabled(false);
            jclinFolder.browse.setEnabled(false);
            ignoreFiles.item.setEnabled(false);
            excludeList.item.setEnabled(false);
            includeList.item.setEnabled(false);
            sortContent.item.setEnabled(false);
        }
    }

    public final void setProject(IProject project) {
        // The only writer of the field that setEnablement reads, so callers must call
        // setEnablement afterwards for the change to show.
        this.project = project;
    }

    public final void setProperties(IImporterProperties properties) {
        this.properties = properties;
    }

    public final void setVisible(boolean visible) {
        // Each time the page is shown, focus goes to the project name, the first field validate
        // checks.
        super.setVisible(visible);
        if (visible) {
            projectName.item.setFocus();
        }
    }
    
    /*
	 * ==================================== V A L I D A T I O N ===================================================================================================
	 */

    public final boolean validate() {
        // Order matters: the first failing check returns at once and leaves its message showing.
        // For example, with a blank project name and no Jclin folder, only the project-name error
        // appears until the name passes.
        if (!validateProjectName()) return false;
        if (!validateVersionName()) return false;
        if (!validateWorkspaceName()) return false;
        if (!validateJclinFolder()) return false;
        if (!validateBuildDefinition()) return false;
        if (!validateSysoutClass()) return false;
        if (!validateIgnoreFiles()) return false;
        if (!validateExcludeList()) return false;
        if (!validateIncludeList()) return false;
        if (!validateSortContent()) return false;
        return true; 
    }

    /**
     * The build definition never blocks completion on its own; the result of validateClear is
     * returned.
     */
    private final boolean validateBuildDefinition() {
        return validateClear(buildDefinition);
    }
    
    /**
     * The exclude, ignore and include lists are optional, so each is only cleared of any earlier
     * message.
     */
    private final boolean validateExcludeList() {
        return validateClear(excludeList);
    }

    private final boolean validateIgnoreFiles() {
        return validateClear(ignoreFiles);
    }

    private final boolean validateIncludeList() {
        return validateClear(includeList);
    }
    
    private final boolean validateJclinFolder() {
        // Checks the folder stored in the wizard, which is set by the browse handler, not the text
        // typed in the field.
        return validateNonBlank(jclinFolder, getOurWizard().getJclinFolder(), NonEmpty_JclinFolder);
    }

    private final boolean validateProjectName() {
        
        // Project Name is not blank
        if (!validateNonBlank(projectName, getProjectName(), NonEmpty_ProjectName))
            return false;
    
        // Project Name has a space in it
        if (getProjectName().indexOf(' ') > -1) {
            // Names with a space fail here before Eclipse name validation runs. For example, "my
            // proj" shows the has-space message, not Eclipse's message.
            setItemMessage(projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_HasSpace_ProjectName);
            setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_HasSpace_ProjectName);
            setMessage(null);
            return false;
        }
        
        /*
         * Perform the Eclipse validation of the project by name.
         */
        {
            // Fully qualified because the imported IWorkspace is the SCM type used by
            // browseWorkspace, not the Eclipse resources workspace.
            org.eclipse.core.resources.IWorkspace workspace = ResourcesPlugin.getWorkspace();
            
            // Check the name is a valid project name.
            IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
            // Eclipse's status message, such as one for an invalid character, is shown both on the
            // item decoration and as the page error.
            if (!nameStatus.isOK()) {
                setItemMessage(projectName.deco, nameStatus.getMessage());
                setErrorMessage(nameStatus.getMessage());
                setMessage(null);
                return false;
            }
        }
    
        /*
         * Does the project exist in the workspace ?
         */
        IProject project = getProjectHandle();
        // The handle exists even for unknown names, so this check is what rejects a well-formed
        // name with no matching project.
        if (!project.exists()) {
            setItemMessage(projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NotExist_ProjectName);
            setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NotExist_ProjectName);
            setMessage(null);
            return false;
        }
        try {
            // A project that already carries ZPackagingNature.ID is rejected with the not-valid
            // message.
            if (project.hasNature(ZPackagingNature.ID)) {
                setItemMessage(projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_NotValid_ProjectName);
                setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_NotValid_ProjectName);
                setMessage(null);
                return false;
            }
        } catch (CoreException ce) {
            // hasNature throws CoreException when the project cannot be queried, such as when it
            // is closed. The exception is logged and the page shows a separate external-error
            // message.
            Activator.log(ce);
            setItemMessage(projectName.deco, Messages.NewPackagingJclinGenWizardPage00_Error_External_ProjectName);
            setErrorMessage(Messages.NewPackagingJclinGenWizardPage00_Error_External_ProjectName);
            setMessage(null);
            return false;
        }
        
        // Reached only when every check above passed, so the project name's decoration and message
        // are cleared.
        return validateClear(projectName);
    }

    private final boolean validateSortContent() {
        return validateClear(ignoreFiles);
    }

    private final boolean validateSysoutClass() {
        // Reads the wizard's value, which the combo listener sets to null for index 0, so the
        // first entry never satisfies this check.
        return validateNonBlank(sysoutClass, getOurWizard().getSysoutClass(), NonEmpty_SysoutClass);
    }
    
    private final boolean validateVersionName() {
        // Passes only once browseVersion has stored a version in the wizard; typing cannot satisfy
        // it because the field is read-only.
        return validateNonNull(versionName, getOurWizard().getVersion(), NonEmpty_VersionName);
    }
    
    
    private final boolean validateWorkspaceName() {
        // Passes only once browseWorkspace has stored a workspace in the wizard.
        return validateNonNull(workspaceName, getOurWizard().getWorkspace(), NonEmpty_WorkspaceName);
    }

}
