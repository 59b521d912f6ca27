/*
 * Lets the user pick an existing workspace project that has the zPackaging nature, either by
 * typing its name or through a browse dialog of packaging projects, and lists that project's
 * metadata languages in a two-column table. Every text change runs validateProjectName, which sets
 * the field decoration and the page messages. On success the listener loads the project
 * properties, pushes project, name, properties and languages into the owning
 * NewPackagingMetadataWizard and refreshes the table; on a later failure it clears those wizard
 * values again. A project given through setProject before createControl is filled in and locked,
 * and isPageComplete re-runs validation whenever the container asks.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.elements.MetadataLanguageLabelProvider;
import com.ibm.team.enterprise.smpe.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Page to select the packaging project for new packaging metadata
 */
public class NewPackagingMetadataWizardPage00 extends WizardPage
{
    // UI control size
    private static final int PROJECT_GROUP_LABEL_WIDTH = 120;
    /**
     * Passed to projectName.create, together with PROJECT_GROUP_LABEL_WIDTH, as the label and
     * value widths of the project row.
     */
    private static final int PROJECT_GROUP_VALUE_WIDTH = 350;

    // Minimum number of rows to display in table
    private final static int tableItemMinimum = 16;
    
    /**
     * Supplies the text item, the browse button and the deco decoration used for the project name.
     */
    protected final DialogTextItemBrowse projectName = new DialogTextItemBrowse();
    /**
     * Its table, grid data and viewer are only assigned in createControlGeneralGroup, so they are
     * null until createControl has run.
     */
    protected final DialogTableItem tableItem = new DialogTableItem();
    
    /**
     * Created in createControl and used only to build the table composite and the table.
     */
    private FormToolkit toolkit;
    /**
     * A preselected project; when it is set before createControl, setProjectName fills in the name
     * and disables editing.
     */
    private IProject project;
    /**
     * Non-null only after a name has passed validation and its properties were loaded; the modify
     * listener checks it to decide whether wizard state needs clearing.
     */
    private IPackagingProjectProperties projectProperties;

    protected NewPackagingMetadataWizardPage00(String pageName)
    {
        super(pageName);
        // The page starts incomplete; completion follows validation of the project name.
        setPageComplete(false);
    }
    
    /**
     * create the controls for the page
     *
     * @param parent the root composite for this page
     */
    public void createControl(Composite parent)
    {
        // Create a form toolkit for objects that aren't Form Editor specific
        toolkit = new FormToolkit(Display.getDefault());
        toolkit.setBackground(null);

        // set dialog text height based on the current font
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NULL);
        composite.setFont(parent.getFont());
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Links the page composite to its context help entry.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
        "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewmetadatapage00"); //$NON-NLS-1$
        
        createControlProjectGroup(composite);

        // Must run before setProjectName, because filling in the name fires the modify listener,
        // and that listener refreshes tableItem.viewer, which only exists once this group has been
        // built.
        createControlGeneralGroup(composite);
                
        setProjectName();
        
        // isPageComplete is overridden to call validate, so the container reads validation rather
        // than this stored flag; the call still prompts the buttons to update. Messages left by
        // validation during setProjectName are cleared so the page opens without an error.
        setPageComplete(false);
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
    }

    /**
     * Create the controls for the Project definition group
     * 
     * @param parent the root composite for this group
     */
    private final void createControlProjectGroup(Composite parent)
    {
        // Create the layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 2;

        // Create the group
        Composite projectGroup = new Composite(parent, SWT.NONE);
        projectGroup.setLayout(gridLayout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Project Name
        projectName.create(projectGroup, Messages.NewPackagingMetadataWizardPage00_Label_ProjectName, getOurWizard().getProjectName(), Messages.NewPackagingMetadataWizardPage00_HelpLbl_ProjectName, Messages.NewPackagingMetadataWizardPage00_HelpTxt_ProjectName, PROJECT_GROUP_LABEL_WIDTH, PROJECT_GROUP_VALUE_WIDTH);
        // The listener is added after create, so the initial text passed to create does not
        // trigger it; later edits, browse results and setProjectName do.
        projectName.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Besides returning the result, validateProjectName updates the decoration and the
                // page's error and info messages.
                if (validateProjectName()) {
                    // Get the project properties
                    projectProperties = PackagingUtilities.getProjectProperties(getProjectHandle());
                    // Set wizard context
                    getOurWizard().setProject(getProjectHandle());
                    getOurWizard().setProjectName(getProjectName());
                    getOurWizard().setProjectProperties(projectProperties);
                    // Called only after the properties have been stored on the wizard.
                    getOurWizard().setLanguages();
                    
                    // Refresh the UI for the newly obtained language list
                    tableItem.viewer.refresh();
                }
                else
                {
                    // If project properties were previously retrieved, clear things
                    if (projectProperties != null)
                    {
                        // Reached when a valid name becomes invalid, for example when one
                        // character is deleted from a correct name; while projectProperties is
                        // null nothing is cleared again.
                        projectProperties = null;
                        getOurWizard().setProject(null);
                        getOurWizard().setProjectName(null);
                        getOurWizard().setProjectProperties(null);
                        // The list is emptied in place, so the viewer, which holds this same list
                        // as input, shows an empty table after the refresh.
                        getOurWizard().getLanguages().clear();
                        
                        // Refresh the UI for cleared language list
                        tableItem.viewer.refresh();
                    }
                }
                
                // Runs validation a second time after the wizard state has been updated.
                setPageComplete(validate());
            }
        });
        
        // Assign the browse button action
        projectName.browse.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent arg0)
            {
                // Single, case-sensitive selection from the packaging projects, shown with the
                // zComponent resource label provider.
                ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
                dialog.setIgnoreCase(false);
                dialog.setTitle(Messages.NewPackagingMetadataWizardPage00_Select_Project_Label);
                dialog.setMessage(Messages.NewPackagingMetadataWizardPage00_Select_Project_Descritpion);
                dialog.setEmptyListMessage(Messages.NewPackagingMetadataWizardPage00_Select_Project_Empty);
                dialog.setMultipleSelection(false);
                dialog.setElements(PackagingUtilities.getPackagingProjects());

                dialog.open();
                // getFirstResult is null when the dialog was cancelled or nothing was chosen;
                // otherwise the element is one of the IProject objects given to setElements.
                Object result = (Object) dialog.getFirstResult();
                if (result != null)
                {                  
                    // Set the selected project name
                    projectName.item.setText(((IProject) result).getName());
                }
            }
        });
    }
    
    /**
     * Create the controls for the General group
     * 
     * @param parent the root composite for this group
     */
    private final void createControlGeneralGroup(Composite parent)
    {
        // Add a separator
        GridTools.createSeparator(parent);

        // Create the layout
        GridLayout gridLayout = new GridLayout();
        // One column, so the table spans the whole group.
        gridLayout.numColumns = 1;

        // Create the group
        Composite generalGroup = new Composite(parent, SWT.NONE);
        generalGroup.setLayout(gridLayout);
        generalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Table
        Composite tableComposite = toolkit.createComposite(generalGroup);
        tableItem.item = toolkit.createTable(tableComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        tableItem.item.setHeaderVisible(true);
        tableItem.item.setLinesVisible(true);
        toolkit.setBorderStyle(SWT.BORDER);
        
        // Set the table to fill the available free space (use tableItemMinimum rows as a minimum)
        tableItem.grid = new GridData(GridData.FILL, GridData.FILL, true, true);
        // Example: an item height of 18 gives a heightHint of 18 * 16 = 288, while the true/true
        // grabs still let the table grow past that.
        tableItem.grid.heightHint = tableItem.item.getItemHeight() * tableItemMinimum;
        tableComposite.setLayoutData(tableItem.grid);

        // Set the layout as FillLayout
        tableComposite.setLayout(new FillLayout());
        // TableColumnLayout sizes the columns of the table that is the composite's only child; it
        // replaces the FillLayout when it is set on the composite.
        TableColumnLayout tableLayout = new TableColumnLayout();

        // Table column#1
        TableColumn tableColumn = new TableColumn(tableItem.item, SWT.NONE);
        // Weights 25 and 75 split the width one quarter to three quarters, so a 400 pixel table
        // gives 100 and 300 pixels; true makes both columns resizable.
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(25, true));
        tableColumn.setText(Messages.NewPackagingMetadataWizardPage00_Table_Column_Folder);

        // Table column#2
        tableColumn = new TableColumn(tableItem.item, SWT.NONE);
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(75, true));
        tableColumn.setText(Messages.NewPackagingMetadataWizardPage00_Table_Column_zFolder);
        
        // Set the table layout
        tableComposite.setLayout(tableLayout);
                        
        // The viewer
        tableItem.viewer = new TableViewer(tableItem.item);
        tableItem.viewer.setContentProvider(new ListContentProvider());
        tableItem.viewer.setLabelProvider(new MetadataLanguageLabelProvider());
        // The table shows the wizard's language list directly, so changes made to that list appear
        // on the next refresh.
        tableItem.viewer.setInput(getOurWizard().getLanguages());
    }

    /**
     * Return the wizard object for this page
     *
     * @return the wizard object for this page
     */
    public final NewPackagingMetadataWizard getOurWizard()
    {
        // Casts through Object to the concrete wizard; the page only works inside a
        // NewPackagingMetadataWizard.
        return (NewPackagingMetadataWizard)(Object)this.getWizard();
    }

    public final IProject getProjectHandle()
    {
        // Returns a workspace handle whether or not the project exists; validateProjectName checks
        // existence separately.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
    }
    
    public final String getProjectName()
    {
        // Before the controls exist the name is empty; the text is trimmed, so " abc " becomes
        // "abc".
        return projectName.item == null ? "" : projectName.item.getText().trim();
    }
    
    /**
     * Read-only property
     *
     * @return true if the page is completed, false if not.
     *         The property indicates whether the "Finish" button is enabled for this wizard.
     **/
    public final boolean isPageComplete()
    {
        // Because this re-validates, every query from the container also refreshes the decoration
        // and messages.
        return validate();
    }

    private final void setItemMessage(ControlDecoration controlDecoration, String message)
    {
        setItemMessage(controlDecoration, message, false);
    }
    
    /**
     * required picks the required-field icon instead of the error icon; a null message removes the
     * image instead of setting text.
     */
    private final void setItemMessage(ControlDecoration controlDecoration, String message, boolean required)
    {
        if (controlDecoration != null)
        {
            if (message != null)
            {
                if (required)
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
                else
                    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
                controlDecoration.setDescriptionText(message);
            }
            else
            {
                controlDecoration.hide();
                controlDecoration.setImage(null);
                controlDecoration.show();
            }
        }
    }
    
    public final void setProject(IProject project)
    {
        this.project = project;
    }

    public final void setProjectName()
    {
        // Does nothing unless setProject was called and the text control exists; once it runs,
        // both the text and the browse button are disabled so the project cannot be changed.
        if ((project != null) && (projectName.item != null))
        {
            // Setting the text fires the modify listener, which validates the name and loads the
            // project's properties and languages.
            projectName.item.setText(project.getName());
            projectName.item.setEnabled(false);
            projectName.browse.setEnabled(false);
        }
    }
    
    public final void setProjectProperties(IPackagingProjectProperties projectProperties)
    {
        this.projectProperties = projectProperties;
    }
    
    /**
     * Set whether this page should currently be displayed
     *
     * @param visible true if this page should be shown, false if it shouldn't
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Moves focus to the project name each time the page is shown.
        if (visible)
            projectName.item.setFocus();
    }
    
    /**
     * Validate all fields
     *
     * @return true if all fields are valid, false otherwise.
     */
    public final boolean validate()
    {
        if (!validateProjectName()) return false;
        return true;
    }
    
    private final boolean validateProjectName()
    {
        // Checks run in a fixed order (blank, embedded space, workspace naming rules, existence,
        // nature) and the first failure is the only one reported.
        if (!Verification.isNonBlank(getProjectName()))
        {
            // An empty name gets the required icon and a plain message rather than an error, so
            // the empty page shows a prompt instead of an error.
            setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_NonEmpty_ProjectName, true);
            setErrorMessage(null);
            setMessage(Messages.NewPackagingMetadataWizardPage00_Error_NonEmpty_ProjectName);
            return false;
        }
        else if (getProjectName().indexOf(' ') > -1)
        {
            // The name is already trimmed, so this only catches inner spaces such as "my proj".
            setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_HasSpace_ProjectName);
            setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_HasSpace_ProjectName);
            setMessage(null);
            return false;
        }   
        else
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // The workspace checks the platform's rules for a project-name segment; its status
            // message is shown as is.
            IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
            if (!nameStatus.isOK())
            {
                setItemMessage(projectName.deco, nameStatus.getMessage());
                setErrorMessage(nameStatus.getMessage());
                setMessage(null);
                return false;
            }
            else
            {               
                // This local handle shadows the project field; the field is left unchanged.
                IProject project = getProjectHandle();
                if (!project.exists())
                {
                    setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_NotExist_ProjectName);
                    setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_NotExist_ProjectName);
                    setMessage(null);
                    return false;
                }
                else
                {
                    try
                    {
                        // getNature returns null when the project lacks the zPackaging nature; it
                        // throws CoreException when the project cannot be queried, for example
                        // when it is closed.
                        if (project.getNature("com.ibm.team.enterprise.smpe.client.zPackaging") == null) //$NON-NLS-1$
                        {
                            setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_NotValid_ProjectName);
                            setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_NotValid_ProjectName);
                            setMessage(null);
                            return false;
                        }
                    }
                    catch (CoreException ce)
                    {
                        // The exception is logged, and the page shows a generic message instead of
                        // the exception text.
                        SmpeUIPlugin.log(ce);
                        setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_External_ProjectName);
                        setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_External_ProjectName);
                        setMessage(null);
                        return false;
                    }
                }
            } 
        }
        
        // Reached only when every check passed; it removes the decoration image and clears both
        // messages.
        setItemMessage(projectName.deco, null);
        setErrorMessage(null);
        setMessage(null);
        return true;
    }
}
