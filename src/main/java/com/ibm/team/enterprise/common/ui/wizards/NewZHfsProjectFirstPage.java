package com.ibm.team.enterprise.common.ui.wizards;

import com.ibm.team.enterprise.common.ui.nls.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The first page of the new zFS project wizard. It lets the user enter the
 * name of the project to create and validates it.
 */

public class NewZHfsProjectFirstPage extends WizardPage
{
	Text projectNameField;

	/**
	 * Constructor for NewZHfsProjectFirstPage.
	 * 
	 * @param pageName
	 */
	public NewZHfsProjectFirstPage(String pageName)
	{
		super(pageName);
		// The page starts incomplete, so Finish stays disabled until a name passes validatePage().
		setPageComplete(false);
	}

	/**
	 * Implements the necessary UI components, with verifying callbacks which
	 * handle input error validations.
	 * 
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		initializeDialogUnits(parent);
		// The help context id is the fully qualified class name, so renaming or moving this class
		// changes the id that help content must match.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, getClass().getCanonicalName());

		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// instantiate project name group
		createProjectNameGroup(composite);

		// validate the initial state of the page
		setPageComplete(validatePage());
		// Clear messages on opening
		setErrorMessage(null);
		// validatePage() above has just set the empty-name prompt; this clears it so the page
		// opens without a message, while Finish stays disabled.
		setMessage(null);
		setControl(composite);
	}

	/**
	 * Creates the controls for the project name field. Note: Called from
	 * createControl() method.
	 */
	private final void createProjectNameGroup(Composite parent)
	{
		// project specification group
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setText(Messages.NewZHfsProjectFirstPage_PROJECT_NAME_LABEL);
		projectLabel.setFont(parent.getFont());

		// new project name entry field
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// 250 pixels is only the preferred width; FILL_HORIZONTAL still lets the field grow with
		// the dialog.
		data.widthHint = 250;
		projectNameField = new Text(projectGroup, SWT.BORDER);
		projectNameField.setLayoutData(data);
		projectNameField.setFont(parent.getFont());
		projectNameField.setText("");//$NON-NLS-1$
		// Every text change revalidates, so the messages and the Finish button always match the
		// current text.
		projectNameField.addListener(SWT.Modify, nameModifyListener); // add
																		// listener
																		// to
																		// field
	}

	/**
	 * A listener which handles project name modification events to validate the
	 * page.
	 */
	private final Listener nameModifyListener = new Listener()
	{
		public void handleEvent(Event e)
		{
			boolean valid = validatePage();
			setPageComplete(valid);
		}
	};

	/**
	 * Returns the handle of the project with the entered name.
	 * 
	 * @return the project handle
	 */
	public IProject getProjectHandle()
	{
		// Returns a handle only; the project need not exist yet.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	/**
	 * Returns the trimmed name of the project being built.
	 * 
	 * @return java.lang.String name of the project
	 */
	public String getProjectName()
	{
		// Only leading and trailing whitespace is dropped, so "  a b " becomes "a b"; inner spaces
		// stay and are rejected by validatePage(). Valid only after createControl() has created
		// the field.
		return (projectNameField.getText()).trim();
	}

	/**
	 * Sets visibility of the current page. If the page is open on initial
	 * activation, then it focuses on the page's main entry field.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			projectNameField.setFocus();
		}
	}

	/**
	 * This method ensures that the entered project name is valid by
	 * checking it at every modification
	 * 
	 * @return boolean to state if the contents are valid
	 */
	protected boolean validatePage()
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Checks stop at the first failure, so only one message is shown. An empty name is a plain
		// prompt, not an error.
		String projectName = getProjectName();// Find project name
		// Check if the name is valid
		if (projectName == null || projectName.equals("")) { // $NON-NLS-1$
			setErrorMessage(null);
			setMessage(Messages.NewZHfsProjectFirstPage_PROJECT_NAME_EMPTY);
			return false;
		}

		// Verify that the specified name is valid
		IStatus nameValidityStatus = workspace.validateName(projectName, IResource.PROJECT);
		if (!nameValidityStatus.isOK())
		{
			// Workspace naming rules are reported with the platform's own message text.
			setErrorMessage(nameValidityStatus.getMessage());
			setMessage(null);
			return false;
		}
		// Verify that there are no spaces in the string
		if (projectName.indexOf(' ') > -1)
		{
			// Spaces are rejected even when the workspace rules accept them.
			setErrorMessage(Messages.NewZHfsProjectFirstPage_PROJECT_NAME_INVALID);
			setMessage(null);
			return false;
		}
		// Verify that the specified project name is unique.
		IProject duplicateNameStatus = getProjectHandle();
		if (duplicateNameStatus.exists())
		{
			// Any existing project with this name in the workspace blocks creation.
			setErrorMessage(Messages.NewZHfsProjectFirstPage_PROJECT_NAME_DUPLICATE);
			setMessage(null);
			return false;
		}
		// If we get to here, no errors
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
}
