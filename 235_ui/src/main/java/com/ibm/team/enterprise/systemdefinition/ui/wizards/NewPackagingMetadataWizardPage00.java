/*
 * Lets the user choose an existing workspace project, typed or picked from a list, for which
 * packaging metadata will be created, and checks it on every edit. Each change to the name field
 * runs validateProjectName. A valid name loads the project's properties and pushes project, name,
 * properties and languages into the owning NewPackagingMetadataWizard, then refreshes the language
 * table. An invalid name clears those wizard values once. The properties field records whether the
 * wizard currently holds a project, and isPageComplete always recomputes the answer from the
 * current text.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.common.common.ZPackagingNature;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.elements.MetadataLanguageLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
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
 * First page of the New Packaging Metadata Wizard
 *
 */
@DebugGroup("zPackaging")
public class NewPackagingMetadataWizardPage00 extends AbstractImporterWizardPage {
	
	/**
	 * Class name and debugger passed to every Mnm enter call for method tracing.
	 */
	private final String cls = this.getClass().getSimpleName();   //$NON-NLS-1$
	private final IDebugger dbg = new Debugger(this.getClass());
	
	/**
	 * Error text that validateNonBlank shows when the trimmed project name is empty.
	 */
	private static final String NonEmpty_ProjectName = Messages.NewPackagingMetadataWizardPage00_Error_NonEmpty_ProjectName;
	
	/**
	 * Label and value widths in pixels, passed to projectName.create.
	 */
	static private final int PROJECT_GROUP_LABEL_WIDTH = 120;
	static private final int PROJECT_GROUP_VALUE_WIDTH = 350;
	/**
	 * Rows of height the language table reserves: heightHint is item height times this count.
	 */
	static private final int tableItemMinimum = 16;
	
	/** Project Group: Project Name */
	protected final DialogTextItemBrowse projectName = new DialogTextItemBrowse();
	
	/** General Group: Table */
	protected final DialogTableItem tableItem = new DialogTableItem();
	
	/**
	 * Created in createControl and used by createControlGeneralGroup to build the table, so it
	 * must exist before that call.
	 */
	private FormToolkit toolkit;
	/**
	 * Preset project from setProject; only setProjectName reads it, to fill in and lock the name
	 * controls.
	 */
	private IProject project;
	/**
	 * Non-null only while the wizard holds data from a valid project, so an invalid edit clears
	 * the wizard just once instead of on every keystroke.
	 */
	private IImporterProperties properties;
	
	/**
	 * Constructs First Page of the New Packaging Metadata Wizard.
	 * 
	 * @param pageName
	 */
	protected NewPackagingMetadataWizardPage00(final String pageName) {
		super(pageName);
		// isPageComplete is overridden to call validate(), so this flag does not decide completion
		// by itself.
		setPageComplete(false);   // not complete
	}

	/*
	 **************************************************
	 * Standard Wizard Page Methods
	 **************************************************
	 */
	
	@Override
	public final void createControl(final Composite parent) {
		final Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
		
		toolkit = new FormToolkit(Display.getDefault());
		toolkit.setBackground(null);
		
		// horizontal and vertical dialog units are a function of the current font
		initializeDialogUnits(parent);
		
		// composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		// Fills and grabs space in both directions so the language table below can grow with the
		// dialog.
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		
		// register the context help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_metadata");  //$NON-NLS-1$
		
		// initialize all elements and event listeners
		createControlProjectGroup(composite);
		// Must follow the project group and precede setProjectName, because the modify listener
		// refreshes tableItem.viewer, which only exists after this call.
		createControlGeneralGroup(composite);
		// setText here fires the modify listener, so a preset project is validated and pushed into
		// the wizard just like a typed name.
		setProjectName();
		
		// initialize the dialog page
		this.setPageComplete(false);        // not complete
		// Clears any error the modify listener set while setProjectName filled in a preset name,
		// so the page opens without a message.
		this.setErrorMessage(null);         // clear error message
		this.setMessage(null);              // clear message
		this.setControl(composite);
		
		mnm.leave(new String[0]);
	}
	
	/*
	 **************************************************
	 * Create Control Helper Methods
	 **************************************************
	 */
	
	/**
	 * Creates the wizard control and the related event lister for the Project Name
	 * group parameters.
	 * 
	 * @param parent  the parent control
	 */
	private final void createControlProjectGroup(final Composite parent) {
		final Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);

		final GridLayout gridLayout = new GridLayout();
		// Three columns hold the cells that projectName.create places in projectGroup.
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;
		
		// group: project
		final Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setLayout(gridLayout);
		projectGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		
		// project: project name
		projectName.create(
				projectGroup,
				Messages.NewPackagingMetadataWizardPage00_Label_ProjectName,  
				getOurWizard().getProjectName(), 
				Messages.NewPackagingMetadataWizardPage00_HelpLbl_ProjectName, 
				Messages.NewPackagingMetadataWizardPage00_HelpTxt_ProjectName, 
				PROJECT_GROUP_LABEL_WIDTH,
				PROJECT_GROUP_VALUE_WIDTH);
		// Runs on every text change, including setText from the browse button and from
		// setProjectName.
		projectName.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent event) {
				if (validateProjectName()) {
					// temporary storage for project properties
					properties = PackagingUtilities.getProjectProperties(getProjectHandle());
					// Properties are stored in the wizard before setLanguages is called, then the
					// table refreshes against the wizard's language list.
					getOurWizard().setProject(getProjectHandle());
					getOurWizard().setProjectName(getProjectName());
					getOurWizard().setProperties(properties);
					getOurWizard().setLanguages();
					tableItem.viewer.refresh();
				} else {
					// Skipped when nothing was loaded, e.g. every keystroke of a name that has
					// never been valid.
					if (properties != null) {
						properties = null;
						getOurWizard().setProject(null);
						getOurWizard().setProjectName(null);
						getOurWizard().setProperties(null);
						// Cleared in place rather than replaced, because the viewer's input is
						// this same list object, taken from getLanguages when the table was built.
						getOurWizard().getLanguages().clear();
						tableItem.viewer.refresh();
					}
				}
				// Recomputed after each edit; this runs validateProjectName a second time and sets
				// the page messages again.
				setPageComplete(validate());
			}
		});
		projectName.browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				final ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
				// Filtering in the selection list is case sensitive.
				dialog.setIgnoreCase(false);
				dialog.setTitle(Messages.NewPackagingMetadataWizardPage00_Select_Project_Label);
				dialog.setMessage(Messages.NewPackagingMetadataWizardPage00_Select_Project_Descritpion);
				dialog.setEmptyListMessage(Messages.NewPackagingMetadataWizardPage00_Select_Project_Empty);
				dialog.setMultipleSelection(false);
				dialog.setElements(PackagingUtilities.getProjects());
				dialog.open();
				// Null when the dialog was cancelled; otherwise setText triggers the modify
				// listener, so a picked project follows the same validation path as typed text.
				final Object result = dialog.getFirstResult();
				if (result != null) {
					// Assumes every element from PackagingUtilities.getProjects is an IProject.
					projectName.item.setText(((IProject) result).getName());
				}
			}
		});
		
		mnm.leave(new String[0]);
	}
	
	/**
	 * Creates the wizard control and the related event lister for the Language Table
	 * group parameters.
	 * 
	 * @param parent  the parent control
	 */
	private final void createControlGeneralGroup(final Composite parent) {
		final Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
		
		GridTools.createSeparator(parent);
		
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		
		// group: general
		final Composite generalGroup = new Composite(parent, SWT.NONE);
		generalGroup.setLayout(gridLayout);
		generalGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		
		// table component with columns
		Composite tableComposite = toolkit.createComposite(generalGroup);
		tableItem.item = toolkit.createTable(tableComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableItem.item.setHeaderVisible(true);
		tableItem.item.setLinesVisible(true);
		toolkit.setBorderStyle(SWT.BORDER);
		tableItem.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Example: an item height of 20 pixels gives a hint of 320 pixels, about sixteen rows.
		tableItem.grid.heightHint = tableItem.item.getItemHeight() * tableItemMinimum;
		tableComposite.setLayoutData(tableItem.grid);
		
		tableComposite.setLayout(new FillLayout());
		TableColumnLayout tableLayout = new TableColumnLayout();
		TableColumn tableColumn = new TableColumn(tableItem.item, SWT.NONE);
		// Weights 25 and 75 split the table width 1:3, e.g. 400 pixels becomes 100 for the folder
		// column and 300 for the other.
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(25, true));
		tableColumn.setText(Messages.NewPackagingMetadataWizardPage00_Table_Column_Folder);
		tableColumn = new TableColumn(tableItem.item, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(75, true));
		tableColumn.setText(Messages.NewPackagingMetadataWizardPage00_Table_Column_zFolder);
		// Replaces the FillLayout set above; TableColumnLayout applies the column weights
		// registered with it.
		tableComposite.setLayout(tableLayout);
		
		tableItem.viewer = new TableViewer(tableItem.item);
		tableItem.viewer.setContentProvider(new ListContentProvider());
		tableItem.viewer.setLabelProvider(new MetadataLanguageLabelProvider());
		// The viewer shows the wizard's language list directly, so the listener only needs
		// refresh() after that list changes.
		tableItem.viewer.setInput(getOurWizard().getLanguages());
		
		mnm.leave(new String[0]);
	}
	
	/*
	 **************************************************
	 * Getter Methods
	 **************************************************
	 */
	
	/**
	 * @return the OurWizard instance
	 */
	public final NewPackagingMetadataWizard getOurWizard() {
		// Cast assumes the page was added to a NewPackagingMetadataWizard; any other wizard causes
		// a ClassCastException.
		return (NewPackagingMetadataWizard) this.getWizard();
	}
	
	/**
	 * @return the project handle
	 */
	public final IProject getProjectHandle() {
		// Returns a handle whether or not the project exists; existence is checked separately in
		// validateProjectName.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}
	
	/**
	 * @return the name of the project, trimmed
	 */
	public final String getProjectName() {
		// Empty before the control is created; trimming means "  abc " is checked as "abc" and
		// passes the space test.
		return (projectName.item == null) ? "" : projectName.item.getText().trim();
	}
	
	/*
	 **************************************************
	 * Miscellaneous Methods
	 **************************************************
	 */
	
	/**
	 * Signals whether or not the page is complete. 
	 * 
	 * @return <code>true</code> if is is complete to this point
	 */
	@Override
	public final boolean isPageComplete() {
		// Result always reflects the current text, and each call also updates the field decoration
		// and error message.
		return validate();
	}

	/**
	 * @param project
	 */
	public final void setProject(final IProject project) {
		// Must be called before createControl for the name to be preset and locked; later calls
		// take effect only if setProjectName runs again.
		this.project = project;
	}
	
	/**
	 * Shows the preset project's name and locks the project name controls.
	 */
	public final void setProjectName() {
		// Does nothing when no project was preset or the controls are not yet created.
		if (project != null && projectName.item != null) {
			projectName.item.setText(project.getName());
			// Both the text and the browse button are disabled, so the preset project cannot be
			// changed on this page.
			projectName.item.setEnabled(false);
			projectName.browse.setEnabled(false);
		}
	}
	
	/**
	 * @param properties
	 */
	public final void setProperties(IImporterProperties properties) {
		// Overwritten by the modify listener on the next edit of the project name.
		this.properties = properties;
	}
	
	/*
	 **************************************************
	 * Wizard Framework Methods
	 **************************************************
	 */

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public final void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Assumes createControl has already run, since projectName.item is only set there.
			projectName.item.setFocus();
		}
	}
	
	/*
	 **************************************************
	 * Validate Methods
	 **************************************************
	 */
	
	/**
	 * 
	 * @return <code>true</code> if validation succeeds
	 */
	public final boolean validate() {
		// The project name is currently the only checked input.
		if (!validateProjectName())	return false;
		return true;
	}
	
	/**
	 * Validates the name of the project
	 * @return <code>true</code> if validation succeeds
	 */
	private final boolean validateProjectName() {

		IStatus nameStatus;
		
		// check: is empty?
		if (!validateNonBlank(projectName, getProjectName(), NonEmpty_ProjectName)) return false;
		
		// check: has a space?
		if (getProjectName().indexOf(' ') > -1) {
			// Each check sets the field decoration and the page error, clears the normal message
			// and stops at the first failure, in this order: blank, space, workspace naming rules,
			// existence, packaging nature.
			setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_HasSpace_ProjectName);
			setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_HasSpace_ProjectName);
			setMessage(null);
			return false;
		}
		
		// check: name is valid?
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Applies the workspace resource naming rules for a project name, e.g. a name containing
		// "/" fails here.
		nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setItemMessage(projectName.deco, nameStatus.getMessage());
			setErrorMessage(nameStatus.getMessage());
			setMessage(null);
			return false;
		}
		
		// check: does project exist?
		IProject project = getProjectHandle();
		// The project must already exist in the workspace; this page does not create one.
		if (!project.exists()) {
			setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_NotExist_ProjectName);
			setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_NotExist_ProjectName);
			setMessage(null);
			return false;
		}
		
		// check: does project already have the Packaging nature?
		try {
			
			// A project that already has the packaging nature is rejected.
			if (project.hasNature(ZPackagingNature.ID)) {
				setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_NotValid_ProjectName);
				setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_NotValid_ProjectName);
				setMessage(null);
				return false;
			}
			
		} catch (CoreException ce) {
			// hasNature throws, for instance, when the project is closed; the exception is logged
			// and the name is treated as invalid.
			Activator.log(ce);
			setItemMessage(projectName.deco, Messages.NewPackagingMetadataWizardPage00_Error_External_ProjectName);
			setErrorMessage(Messages.NewPackagingMetadataWizardPage00_Error_External_ProjectName);
			setMessage(null);
			return false;
		}
		
		// clear: project name
		return validateClear(projectName);
		
	}
	
}
