package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page collecting the project name and the repository and product
 * properties for a new packaging project.
 *
 */
public class NewPackagingProjectWizardPage00 extends WizardPage
{
	/**
	 * The label widths match across the project and property groups. The two separate two-column
	 * composites therefore line their value fields up.
	 */
	private static final int PROJECT_GROUP_LABEL_WIDTH = 120;
	private static final int PROJECT_GROUP_VALUE_WIDTH = 350;

	private static final int PROPERTY_GROUP_LABEL_WIDTH = 120;
	private static final int PROPERTY_GROUP_VALUE_WIDTH = 350;
	
	// --------------------------------------------------------------------------------------------

	// Project group items

    protected final DialogTextItem projectName = new DialogTextItem();

    // Property group items

    protected final DialogTextItem password = new DialogTextItem();
    protected final DialogTextItem projectArea = new DialogTextItem();
    protected final DialogTextItem repository = new DialogTextItem();
    protected final DialogTextItem userId = new DialogTextItem();
    
	protected final DialogTextItem productId = new DialogTextItem();
	protected final DialogTextItem productName = new DialogTextItem();
	protected final DialogTextItem productDescription = new DialogTextItem();
	
    // --------------------------------------------------------------------------------------------

	/**
	 * Constructor
	 * 
	 * @param pageName
	 */
	public NewPackagingProjectWizardPage00(String pageName)
	{
		super(pageName);
		
		// The page starts incomplete because the required fields start empty.
		setPageComplete(false);
	}
	
    // --------------------------------------------------------------------------------------------

    /**
	 * Creates a responsive screen interface (SWT control) in the given parent composite
	 */
	public void createControl(Composite parent)
	{
		// calculate default size of field in dialog units 
		initializeDialogUnits(parent);

		// define top level composite for dialog area
		Composite composite = new Composite(parent, SWT.NULL);

		// get font information and layout data forward
		composite.setFont(parent.getFont());

		// define layout for the dialog area (just one composite)
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		// apply the layout data to the dialog area composite
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL
				| GridData.GRAB_VERTICAL));

		// setup help context
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, 
				"com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewprojectpage00" );

		// define individual composites within dialog area
		createControlProjectGroup(composite);
		createControlPropertyGroup(composite);

		// finalize the default visual state of the wizard page
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

    // --------------------------------------------------------------------------------------------

    /**
	 * Creates the 'project group' screen interface (SWT control) in the given parent composite
	 * @param composite
	 */
	private final void createControlProjectGroup(Composite composite)
	{
		// define layout for the dialog area (one composite for two element components)
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 10;
		
		// define the composite for the project group
		Composite projectGroup = new Composite(composite, SWT.NONE);
		projectGroup.setLayout(gridLayout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// define project group items
		projectName.create(projectGroup,
				Messages.NewPackagingProjectWizardPage00_Label_ProjectName, 
				"", //$NON-NLS-1$
				PROJECT_GROUP_LABEL_WIDTH,
				PROJECT_GROUP_VALUE_WIDTH);
		
		// define help context
		projectName.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_ProjectName,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_ProjectName);
		
		// add modify listener for field input validation
		
		projectName.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Re-checks all fields on each keystroke. The wizard buttons then follow the
				// current state of the page.
				setPageComplete(validate());
			}
		});
		
	}
	
    // --------------------------------------------------------------------------------------------

    /**
	 * Creates the 'property group' screen interface (SWT control) in the given parent composite
	 * <p>The 'property group' is a visual grouping of entry fields for the repository
	 * connection, project area and product properties 
	 * @param composite
	 */
	private final void createControlPropertyGroup(Composite composite)
	{
		// define a separator between the here defined item fields and the previous item fields 
    	GridTools.createSeparator(composite);
		
		// define layout for the dialog area (one composite for two element components)
		GridLayout gridLayout = new GridLayout();
		// Two columns so that each item's label and value sit on one row.
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 10;
		
		// define the composite for the property group
		Composite propertyGroup = new Composite(composite, SWT.NONE);
		propertyGroup.setLayout(gridLayout);
		propertyGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
		
	    // - repository: Repository
		repository.create(propertyGroup,
				Messages.NewPackagingProjectWizardPage00_Label_Repository, 
				"", //$NON-NLS-1$
				PROPERTY_GROUP_LABEL_WIDTH,
				PROPERTY_GROUP_VALUE_WIDTH);
		
		// define help context
		repository.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_Repository,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_Repository);
		
		// add modify listener for field input validation
		
		repository.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validate());
			}
		});
		
	    // - userId: User ID
		userId.create(propertyGroup,
				Messages.NewPackagingProjectWizardPage00_Label_UserId, 
				"", //$NON-NLS-1$
				PROPERTY_GROUP_LABEL_WIDTH,
				PROPERTY_GROUP_VALUE_WIDTH);
		
		// define help context
		userId.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_UserId,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_UserId);
		
		// add modify listener for field input validation
		
		userId.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validate());
			}
		});
		
	    // - password: Password
		password.create(propertyGroup,
				Messages.NewPackagingProjectWizardPage00_Label_Password, 
				"", //$NON-NLS-1$
				PROPERTY_GROUP_LABEL_WIDTH,
				PROPERTY_GROUP_VALUE_WIDTH,
				IDialogItem.Style.PASSWORD);
		
		// define help context
		password.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_Password,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_Password);
		
		// add modify listener for field input validation
		
		password.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validate());
			}
		});
		
	    // - projectArea: Project Area
		projectArea.create(propertyGroup,
				Messages.NewPackagingProjectWizardPage00_Label_ProjectArea, 
				"", //$NON-NLS-1$
				PROPERTY_GROUP_LABEL_WIDTH,
				PROPERTY_GROUP_VALUE_WIDTH);
		
		// define help context
		projectArea.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_ProjectArea,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_ProjectArea);
		
		// add modify listener for field input validation
		
		projectArea.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validate());
			}
		});
		
	    // - productId: Product ID
		productId.create(propertyGroup,
				Messages.NewPackagingProjectWizardPage00_Label_ProductId, 
				"", //$NON-NLS-1$
				PROPERTY_GROUP_LABEL_WIDTH,
				PROPERTY_GROUP_VALUE_WIDTH);
		
		// define help context
		productId.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_ProductId,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_ProductId);
		
		// add modify listener for field input validation
		
		productId.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validate());
			}
		});
		
	    // - productName: Product Name
		productName.create(propertyGroup,
				Messages.NewPackagingProjectWizardPage00_Label_ProductName, 
				"", //$NON-NLS-1$
				PROPERTY_GROUP_LABEL_WIDTH,
				PROPERTY_GROUP_VALUE_WIDTH);
		
		// define help context
		productName.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_ProductName,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_ProductName);
		
		// add modify listener for field input validation
		
		productName.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validate());
			}
		});
		
	    // - productDescription: Product Description
		productDescription.create(propertyGroup,
				Messages.NewPackagingProjectWizardPage00_Label_ProductDescription, 
				"", //$NON-NLS-1$
				PROPERTY_GROUP_LABEL_WIDTH,
				PROPERTY_GROUP_VALUE_WIDTH, 80);
		
		// define help context
		productDescription.addHelp(
				Messages.NewPackagingProjectWizardPage00_HelpLbl_ProductDescription,
				Messages.NewPackagingProjectWizardPage00_HelpTxt_ProductDescription);
		
		// add modify listener for field input validation
		
		productDescription.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validate());
			}
		});
		
	}
	
    // --------------------------------------------------------------------------------------------

    public String getPassword()
    {
    	// All getters trim, so a value made only of blanks reads as empty and fails the non-blank
    	// checks.
    	return password == null	? "" //$NON-NLS-1$
       							: password.item.getText().trim();
    }

    public String getProductDescription()
    {
    	// Returns the trimmed text converted by XMLString.createFromPlainText, so callers get
    	// XML-escaped text, not the raw input.
    	return productDescription == null ? "" : XMLString.createFromPlainText(productDescription.item.getText().trim()).toString(); //$NON-NLS-1$
    }

    public String getProductId()
    {
    	return productId == null ? "" : productId.item.getText().trim(); //$NON-NLS-1$
    }

    public String getProductName()
    {
    	return productName == null ? "" : productName.item.getText().trim(); //$NON-NLS-1$
    }

    public String getProjectArea()
    {
    	return projectArea == null ? "" : projectArea.item.getText().trim(); //$NON-NLS-1$
    }

    public IProject getProjectHandle()
    {
    	// The workspace returns a handle whether or not the project exists. validateProjectName
    	// uses exists() on it to reject names already taken.
    	return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
    }

    public String getProjectName()
    {
    	return projectName == null ? "" : projectName.item.getText().trim(); //$NON-NLS-1$
    }

    public String getRepository()
    {
    	return repository == null ? "" : repository.item.getText().trim(); //$NON-NLS-1$
    }

    public String getUserId()
    {
    	return userId == null ? "" : userId.item.getText().trim(); //$NON-NLS-1$
    }

	@Override
	public boolean isPageComplete()
	{
		return validate();
	}
	
	private void setItemMessage(ControlDecoration controlDecoration, String message)
	{
		setItemMessage(controlDecoration,message,false);
	}
	
	private void setItemMessage(ControlDecoration controlDecoration, String message, boolean isRequired)
	{
		if (controlDecoration != null) {
			if (message != null) {
				if (isRequired) {
					controlDecoration
							.setImage(FieldDecorationRegistry.getDefault()
									.getFieldDecoration(
											FieldDecorationRegistry.DEC_REQUIRED)
									.getImage());
				} else {
					controlDecoration.setImage(FieldDecorationRegistry
							.getDefault().getFieldDecoration(
									FieldDecorationRegistry.DEC_ERROR).getImage());
				}
				controlDecoration.setDescriptionText(message);
			} else {
				// clear the decoration image
				controlDecoration.hide();
				controlDecoration.setImage(null);
				controlDecoration.show();
			}
		}
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		
		if (visible) {
			// Needs createControl to have run first, since the text widget is made there. Moves
			// focus to the first field each time the page is shown.
			projectName.item.setFocus();
		}
	}
	
	/**
	 * Runs the checks in screen order and stops at the first failure. Each check clears the page
	 * message when it passes, so only the first failing field's message stays on the page. Fields
	 * after that one keep whatever decoration they had from an earlier run. Any modify listener
	 * re-runs the whole chain, so editing one field can change the message shown for another.
	 */
	public boolean validate()
	{
		if (!validateProjectName()) return false;
		if (!validateRepository()) return false;
		if (!validateUserId()) return false;
		if (!validatePassword()) return false;
		if (!validateProjectArea()) return false;
		if (!validateProductId()) return false;
		if (!validateProductName()) return false;
		if (!validateProductDescription()) return false;
		
		return true;
	}

	private boolean validatePassword()
	{
		// A missing required value is shown as a plain message with the "required" decoration, not
		// as an error. Only format and uniqueness problems use setErrorMessage with the error
		// decoration. The same split holds in every validator.
		if (!Verification.isNonBlank(getPassword())) 
		{ 
			setItemMessage(password.deco, Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_Password, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_Password);
			return false; 
		}

		setItemMessage(password.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Always passes, so an empty description never blocks the page. Running it still clears this
	 * field's decoration and the page message.
	 */
	private boolean validateProductDescription()
	{
		// product description is OPTIONAL so always return true

		setItemMessage(productDescription.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private boolean validateProductId()
	{
		// verify having a product ID specified
		
		if (!Verification.isNonBlank(getProductId())) 
		{ 
			setItemMessage(productId.deco, Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_ProductId, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_ProductId);
			return false; 
		}

		// verify product ID is alphanumeric
		
		if (!Verification.isAlphaAlphaNumeric(getProductId())) {
	        setItemMessage(productId.deco, Messages.NewPackagingProjectWizardPage00_Error_Alphanum_ProductId);
			setErrorMessage(Messages.NewPackagingProjectWizardPage00_Error_Alphanum_ProductId);
			setMessage(null);
			return false;
		}
		
		setItemMessage(productId.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Always passes, like the description. An empty product name leaves the page completable.
	 */
	private boolean validateProductName()
	{
		// product name is OPTIONAL so always return true

		setItemMessage(productName.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private boolean validateProjectArea()
	{
		if (!Verification.isNonBlank(getProjectArea())) 
		{ 
			setItemMessage(projectArea.deco, Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_ProjectArea, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_ProjectArea);
			return false; 
		}

		setItemMessage(projectArea.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private boolean validateProjectName()
	{
		if (!Verification.isNonBlank(getProjectName())) 
		{ 
			setItemMessage(projectName.deco, Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_ProjectName, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_ProjectName);
			return false; 
		}

		// Checked before workspace.validateName so a name with a space gets this page's own
		// message instead of the workspace's. Leading and trailing spaces never reach this check,
		// because getProjectName() trims them.
		if (getProjectName().indexOf(' ') > -1)
		{
	        setItemMessage(projectName.deco, Messages.NewPackagingProjectWizardPage00_Error_HasSpace_ProjectName);
			setErrorMessage(Messages.NewPackagingProjectWizardPage00_Error_HasSpace_ProjectName);
			setMessage(null);
			return false;
		}

		// verify that the project name is valid
		 
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus status = workspace.validateName(getProjectName(), IResource.PROJECT);
		if (!status.isOK()) 
		{
	        setItemMessage(projectName.deco, status.getMessage());
			setErrorMessage(status.getMessage());
			setMessage(null);
			return false;
		}

		// verify no other project exists with that name
		
		IProject projectHandle = getProjectHandle();
        if (projectHandle.exists())
		{
	        setItemMessage(projectName.deco, Messages.NewPackagingProjectWizardPage00_Error_Original_ProjectName);
			setErrorMessage(Messages.NewPackagingProjectWizardPage00_Error_Original_ProjectName);
			setMessage(null);
			return false;
		}

		setItemMessage(projectName.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private boolean validateRepository()
	{
		if (!Verification.isNonBlank(getRepository())) 
		{ 
			setItemMessage(repository.deco, Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_Repository, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_Repository);
			return false; 
		}

		setItemMessage(repository.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	
	private boolean validateUserId()
	{
		if (!Verification.isNonBlank(getUserId())) 
		{ 
			setItemMessage(userId.deco, Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_UserId, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingProjectWizardPage00_Error_NonEmpty_UserId);
			return false; 
		}

		setItemMessage(userId.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
}
