/*
 * Wizard page that collects the packaging project name, the engine identifier and the engine
 * description. createControl builds a project group (a text field with a browse button) and a
 * details group, then setProjectName locks the name field when the wizard supplied a project. Each
 * text edit reruns validate, which checks the project name and then the engine id and stops at the
 * first failure. That failure is reported through the page message or error message and a field
 * decoration. Project-name edits also push the project, name and properties into the owning
 * NewPackagingEngineWizard, or clear them there. isPageComplete delegates to validate, so Finish
 * tracks the current field values.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Capture SMP/E Build Engine Identifier and Description.
 */
public class NewPackagingEngineWizardPage00 extends WizardPage {
	/*
	 * Label and value widths for the groups
	 */
	private static final int PROJECT_GROUP_LABEL_WIDTH = 120;
	private static final int PROJECT_GROUP_VALUE_WIDTH = 350;
	private static final int DETAILS_GROUP_LABEL_WIDTH = 120;
	private static final int DETAILS_GROUP_VALUE_WIDTH = 350;

	/**
	 * Each composite item exposes the widgets its create call builds. The code here uses item for
	 * the text, browse for the button and deco for the ControlDecoration that validation marks.
	 */
	protected final DialogTextItemBrowse projectName = new DialogTextItemBrowse();
	protected final DialogTextItem engineId = new DialogTextItem();
	protected final DialogTextItem engineDesc = new DialogTextItem();
	protected final DialogComboItem engineType = new DialogComboItem();
	/**
	 * Preset by the wizard before createControl. It is used only to fill in and lock the name
	 * field.
	 */
	private IProject project;
	private IPackagingProjectProperties projectProperties;

	/**
	 * Sole constructor.
	 * 
	 * @param pageName
	 */
	protected NewPackagingEngineWizardPage00(String pageName) {
		super(pageName);
		// isPageComplete is overridden to recompute through validate, so this flag mainly sets the
		// initial state.
		setPageComplete(false);
	}

	/** {@inheritDoc} **/
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL));
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(composite, "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewenginepage00"); //$NON-NLS-1$

		// Components
		createControlProjectGroup(composite);
		// Both groups must exist before setProjectName writes into the name field.
		createControlDetailsGroup(composite);

		// Controls Initialization
		setProjectName();

		// setProjectName's setText fires the modify listener, so validate has already run and may
		// have posted messages. These calls reset them so the page opens without an error shown.
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

	/**
	 * Controls for project.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlProjectGroup(Composite parent) {
		//
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setLayout(gridLayout);
		projectGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));

		//
		// Project's name field.
		//
		projectName
				.create(projectGroup, Messages.NewPackagingEngineWizardPage00_Label_ProjectName, getOurWizard().getProjectName(),
						Messages.NewPackagingEngineWizardPage00_HelpLbl_ProjectName, Messages.NewPackagingEngineWizardPage00_HelpTxt_ProjectName,
						PROJECT_GROUP_LABEL_WIDTH, PROJECT_GROUP_VALUE_WIDTH);
		// Each edit of the project name revalidates the name and keeps the wizard's project, name
		// and properties in step with it.
		projectName.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				if (validateProjectName()) {
					/* populate the project properties */
					projectProperties = PackagingUtilities.getProjectProperties(getProjectHandle());

					/* pass the project to the wizard */
					getOurWizard().setProject(getProjectHandle());
					getOurWizard().setProjectName(getProjectName());
					getOurWizard().setProjectProperties(projectProperties);
				} else {

					// Clearing depends on the page's own properties. It therefore happens once,
					// when a name that validated here becomes invalid. A name that never validated
					// here leaves the wizard's values untouched.
					if (projectProperties != null) {
						projectProperties = null;
						getOurWizard().setProject(null);
						getOurWizard().setProjectName(null);
						getOurWizard().setProjectProperties(null);
					}
				}

				// validate checks the project name again, together with the engine id, so the page
				// state covers both fields.
				setPageComplete(validate());
			}
		});

		//
		// Button for opening a dialog to select the packaging project.
		//
		projectName.browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// The dialog is case-sensitive and single-choice, and lists the projects from
				// PackagingUtilities.getPackagingProjects.
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
				dialog.setIgnoreCase(false);
				dialog.setTitle(Messages.NewPackagingEngineWizardPage00_Select_Project_Label);
				dialog.setMessage(Messages.NewPackagingEngineWizardPage00_Select_Project_Descritpion);
				dialog.setEmptyListMessage(Messages.NewPackagingEngineWizardPage00_Select_Project_Empty);
				dialog.setMultipleSelection(false);
				dialog.setElements(PackagingUtilities.getPackagingProjects());
				dialog.open();
				// getFirstResult is null when the dialog is cancelled, and the field then stays
				// unchanged.
				Object result = dialog.getFirstResult();

				if (result != null) {
					// Setting the text fires the modify listener above, which validates the name
					// and updates the wizard.
					projectName.item.setText(((IProject) result).getName());
				}
			}
		});
	}

	/**
	 * Controls for details.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlDetailsGroup(Composite parent) {
		GridTools.createSeparator(parent);

		//
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 10;

		Composite detailsGroup = new Composite(parent, SWT.NONE);
		detailsGroup.setLayout(gridLayout);
		detailsGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));

		//
		// Details group
		//
		engineId.create(detailsGroup, Messages.NewPackagingEngineWizardPage00_Label_EngineId, "", DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH); //$NON-NLS-1$
		engineId.addHelp(Messages.NewPackagingEngineWizardPage00_HelpLbl_EngineId, Messages.NewPackagingEngineWizardPage00_HelpTxt_EngineId);
		// Only the engine id is validated, but edits to either detail field recompute page
		// completion.
		engineId.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		engineDesc.create(detailsGroup, Messages.NewPackagingEngineWizardPage00_Label_EngineDesc, "", DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH); //$NON-NLS-1$
		engineDesc.addHelp(Messages.NewPackagingEngineWizardPage00_HelpLbl_EngineDesc, Messages.NewPackagingEngineWizardPage00_HelpTxt_EngineDesc);
		engineDesc.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
	}

	public String getEngineDesc() {
		// The text is trimmed, so leading and trailing blanks never reach the engine.
		return engineDesc == null ? "" : engineDesc.item.getText().trim(); //$NON-NLS-1$
	}

	public String getEngineId() {
		return engineId == null ? "" : engineId.item.getText().trim(); //$NON-NLS-1$
	}

	public final NewPackagingEngineWizard getOurWizard() {
		return (NewPackagingEngineWizard) getWizard();
	}

	public final IProject getProjectHandle() {
		// Returns a handle for any name, whether or not the project exists. validateProjectName
		// checks existence separately.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	public final String getProjectName() {
		// The name is trimmed, so " PKG " passes the space check as "PKG", while "PKG A" fails it.
		return projectName.item == null ? "" : projectName.item.getText().trim(); //$NON-NLS-1$
	}

	@Override
	public final boolean isPageComplete() {
		// Recomputed on every call, so the flag set by setPageComplete is not what Finish sees.
		// Each call also refreshes the page messages as a side effect.
		return validate();
	}

	/**
	 * Set the item error message decorator.
	 * 
	 * @param controlDecoration
	 *            the decoration that shows the message
	 * @param message
	 *            the message to be displayed
	 */
	private final void setItemMessage(ControlDecoration controlDecoration, String message) {
		// Defaults to the error image rather than the required image.
		setItemMessage(controlDecoration, message, false);
	}

	/**
	 * Sets the error or required message on the ControlDecoration decorator.
	 * <p>
	 * A <code>null</code> message clears the decoration image.
	 * 
	 * @param controlDecoration
	 *            the decoration that shows the message
	 * @param message
	 *            to be displayed
	 * @param required
	 *            show the required image instead of the error image
	 */
	private final void setItemMessage(ControlDecoration controlDecoration, String message, boolean required) {

		// A null decoration is ignored. A null message hides the decoration, drops its image and
		// shows it again, which leaves it empty.
		if (controlDecoration != null) {
			if (message != null) {
				if (required) {
					controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED)
							.getImage());
				} else {
					controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
							.getImage());
				}
				controlDecoration.setDescriptionText(message);
			} else {
				controlDecoration.hide();
				controlDecoration.setImage(null);
				controlDecoration.show();
			}
		}
	}

	public final void setProject(IProject project) {
		this.project = project;
	}

	public final void setProjectName() {
		// Runs only when the wizard supplied a project and the field exists. It disables both the
		// text and the browse button, so the project taken from the selection cannot be changed.
		if (project != null) {
			if (projectName.item != null) {
				projectName.item.setText(project.getName());
				projectName.item.setEnabled(false);
				projectName.browse.setEnabled(false);
			}
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Focus goes to the project name field each time the page is shown.
			projectName.item.setFocus();
		}
	}

	/**
	 * Validate the controls of this page.
	 * 
	 * @return <code>true</code> if the page is complete
	 */
	public final boolean validate() {

		// The project is checked first. Each validator overwrites the page messages, so an
		// engine-id problem appears only once the project is valid.
		if (!validateProjectName()) {
			return false;
		}
		if (!validateEngineId()) {
			return false;
		}

		return true;
	}

	/**
	 * Verify the engine identifier is not blank and does not contain blanks. Does not perform
	 * length checks.
	 * 
	 * @return true if engine is valid
	 */
	private boolean validateEngineId() {

		// An empty id gives a plain message with no decoration, so a fresh page reads as a prompt.
		// For example, "ENG 1" gets the has-space error, while "ENG1" passes.
		if (!Verification.isNonBlank(getEngineId())) {
			setItemMessage(engineId.deco, null);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingEngineWizardPage00_Error_NonEmpty_EngineId);
			return false;
		} else if (getEngineId().indexOf(' ') > -1) {
			setItemMessage(engineId.deco, Messages.NewPackagingEngineWizardPage00_Error_HasSpace_EngineId);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_HasSpace_EngineId);
			setMessage(null);
			return false;
		}

		setItemMessage(engineId.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Verify the project is defined, does not contain blanks, exists and has the packaging nature.
	 * 
	 * @return true if project is valid
	 */
	private final boolean validateProjectName() {

		// Project required?
		if (!Verification.isNonBlank(getProjectName())) {
			// An empty name is the only case that uses the required image. Every later failure
			// uses the error image.
			setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_NonEmpty_ProjectName, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingEngineWizardPage00_Error_NonEmpty_ProjectName);
			return false;
		}

		// Project has blanks?
		else if (getProjectName().indexOf(' ') > -1) {
			setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_HasSpace_ProjectName);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_HasSpace_ProjectName);
			setMessage(null);
			return false;
		}

		// Is the name invalid?
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Checks workspace naming rules for projects, after the simpler blank and space checks.
		IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setItemMessage(projectName.deco, nameStatus.getMessage());
			setErrorMessage(nameStatus.getMessage());
			setMessage(null);
			return false;
		}

		// Project does not exist?
		IProject project = getProjectHandle();
		if (project.exists() == false) {
			setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_NotExist_ProjectName);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_NotExist_ProjectName);
			setMessage(null);
			return false;
		}

		// Project nature is not valid
		try {
			// A null nature means the project lacks the packaging nature. getNature throws
			// CoreException when the nature cannot be read, for example on a closed project; that
			// case is handled below.
			if (project.getNature("com.ibm.team.enterprise.smpe.client.zPackaging") == null) { //$NON-NLS-1$
				setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_NotValid_ProjectName);
				setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_NotValid_ProjectName);
				setMessage(null);
				return false;
			}
		} catch (CoreException ce) {
			// The exception is logged, and the user sees a generic message rather than the
			// exception text.
			SmpeUIPlugin.log(ce);
			setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_External_ProjectName);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_External_ProjectName);
			setMessage(null);
			return false;
		}

		// All is well
		setItemMessage(projectName.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
}
