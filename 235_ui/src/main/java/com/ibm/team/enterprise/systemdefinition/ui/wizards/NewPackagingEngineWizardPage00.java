/*
 * Collects the project, engine id and engine description for a new packaging engine, checks them
 * on each edit, and hands the chosen project and its properties to the owning wizard.
 * createControl builds a project row with a browse button and a details group, and every text
 * field's modify listener recomputes completeness through validate. validate checks the project
 * name first and the engine id second, stopping at the first failure so only that message shows.
 * If setProject is called before createControl, setProjectName fills in and locks the project
 * field. The owning wizard must be a NewPackagingEngineWizard, since getOurWizard casts to it.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.common.common.ZPackagingNature;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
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

@DebugGroup(value = "zPackaging")
@SuppressWarnings("nls")
public class NewPackagingEngineWizardPage00 extends AbstractImporterWizardPage
{
	/**
	 * cls and dbg feed the Mnm enter/leave tracing that brackets each control-building method.
	 */
	private final	String		cls = this.getClass().getSimpleName();
	private final	IDebugger	dbg = new Debugger(this.getClass());

	// Static assets

	private static final	String	NonEmpty_EngineId = Messages.NewPackagingEngineWizardPage00_Error_NonEmpty_EngineId;
	private static final	String	NonEmpty_ProjectName = Messages.NewPackagingEngineWizardPage00_Error_NonEmpty_ProjectName;

	private static final	int		PROJECT_GROUP_LABEL_WIDTH = 120;
	private static final	int		PROJECT_GROUP_VALUE_WIDTH = 350;

	private static final	int		DETAILS_GROUP_LABEL_WIDTH = 120;
	private static final	int		DETAILS_GROUP_VALUE_WIDTH = 350;

	// Controls

	protected final		DialogTextItemBrowse	projectName = new DialogTextItemBrowse();
	protected final		DialogTextItem			engineId = new DialogTextItem();
	protected final		DialogTextItem			engineDesc = new DialogTextItem();
	protected final		DialogComboItem			engineType = new DialogComboItem();

	// State

	private IProject		project;
	/**
	 * Project properties are loaded when the project name validates, and the field stays non-null
	 * while the wizard holds a project, which tells the modify listener whether there is anything
	 * to clear.
	 */
	private IImporterProperties	properties;

	// Constructor

	public NewPackagingEngineWizardPage00(final String pageName)
	{
		super(pageName);
		// The page starts incomplete, though isPageComplete below recomputes the state rather than
		// reading this flag.
		this.setPageComplete(false);
	}

	// The method that creates the wizard page

	public final void createControl(final Composite parent)
	{
		final Mnm mnm = new Mnm() {}.enter(dbg, cls);

		// Create the actual control

		this.initializeDialogUnits(parent);
		final Composite composite = new Composite(parent, SWT.NONE);

		// Use the parent's font

		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Attach help and create the rest of the controls

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_engine");

		this.createControlProjectGroup(composite);
		this.createControlDetailsGroup(composite);

		// Set the project name if a project was supplied

		this.setProjectName();
		// Completeness is reset and messages cleared afterwards, so any error raised by the
		// listener while the page was being built is not shown when the page first appears.
		this.setPageComplete(false);
		this.setErrorMessage(null);
		this.setMessage(null);
		this.setControl(composite);

		mnm.leave();
	}

	// Create the specific fields to turn them into standard controls

	private final void createControlProjectGroup(final Composite parent)
	{
		final Mnm mnm = new Mnm() {}.enter(dbg, cls);

		// Create the group and its layout

		final GridLayout gl = new GridLayout();
		// Three columns fit the project row, which carries a browse button beside its text, while
		// the details group below uses two.
		gl.numColumns = 3;
		gl.horizontalSpacing = 10;
		gl.verticalSpacing = 2;

		// The actual group object to contain all the controls

		final Composite pg = new Composite(parent, SWT.NONE);
		pg.setLayout(gl);
		pg.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Now create the project selection control

		projectName.create(
			pg,
			Messages.NewPackagingEngineWizardPage00_Label_ProjectName,
			getOurWizard().getProjectName(),
			Messages.NewPackagingEngineWizardPage00_HelpLbl_ProjectName,
			Messages.NewPackagingEngineWizardPage00_HelpTxt_ProjectName,
			PROJECT_GROUP_LABEL_WIDTH,
			PROJECT_GROUP_VALUE_WIDTH);

		projectName.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent me)
			{
				// For a valid name, the properties are looked up and the project, name and
				// properties are pushed into the wizard together. For an invalid name, the wizard
				// is cleared only if it held values, so repeated bad keystrokes do not clear it
				// again.
				if (validateProjectName())
				{
					properties = PackagingUtilities.getProjectProperties(getProjectHandle());
					getOurWizard().setProject(getProjectHandle());
					getOurWizard().setProjectName(getProjectName());
					getOurWizard().setProperties(properties);
				}
				else if (properties != null)
				{
					properties = null;
					getOurWizard().setProject(null);
					getOurWizard().setProjectName(null);
					getOurWizard().setProperties(null);
				}
				// Completeness re-runs the full validation, so once the project passes, an engine
				// id error can show straight away.
				setPageComplete(validate());
			} // modifyText
		}); // end addModifyListener

		projectName.browse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(final SelectionEvent e)
			{
				// The dialog lists only the projects PackagingUtilities supplies, allows a single
				// choice, and filters case-sensitively.
				final ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
				dialog.setIgnoreCase(false);
				dialog.setTitle(Messages.NewPackagingEngineWizardPage00_Select_Project_Label);
				dialog.setMessage(Messages.NewPackagingEngineWizardPage00_Select_Project_Descritpion);
				dialog.setEmptyListMessage(Messages.NewPackagingEngineWizardPage00_Select_Project_Empty);
				dialog.setMultipleSelection(false);
				dialog.setElements(PackagingUtilities.getProjects());
				dialog.open();

				final Object result = dialog.getFirstResult();
				// getFirstResult is null when the dialog is cancelled; otherwise setting the text
				// fires the modify listener above, which validates the name and updates the
				// wizard.
				if (result != null) { projectName.item.setText(((IProject) result).getName()); }
			}
		});

		mnm.leave();
	} // createControlProjectGroup

	// Create the specific fields to turn them into standard controls

	private final void createControlDetailsGroup(final Composite parent)
	{
		final Mnm mnm = new Mnm() {}.enter(dbg, cls);

		// A separator above the details group

		GridTools.createSeparator(parent);

		// Create the group and its layout

		final GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.horizontalSpacing = 10;
		gl.verticalSpacing = 2;

		// The actual group object to contain all the controls

		final Composite pg = new Composite(parent, SWT.NONE);
		pg.setLayout(gl);
		pg.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Now create the various controls, starting with the engine id control

		engineId.create(
			pg,
			Messages.NewPackagingEngineWizardPage00_Label_EngineId,
			"",
			DETAILS_GROUP_LABEL_WIDTH,
			DETAILS_GROUP_VALUE_WIDTH);
		engineId.addHelp(Messages.NewPackagingEngineWizardPage00_HelpLbl_EngineId, Messages.NewPackagingEngineWizardPage00_HelpTxt_EngineId);

		// The engine id and description listeners only recompute completeness; the description is
		// never validated, so editing it just refreshes the current messages.
		engineId.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent me)
			{
				setPageComplete(validate());
			}
		});

		engineDesc.create(
			pg,
			Messages.NewPackagingEngineWizardPage00_Label_EngineDesc,
			"",
			DETAILS_GROUP_LABEL_WIDTH,
			DETAILS_GROUP_VALUE_WIDTH);
		engineDesc.addHelp(Messages.NewPackagingEngineWizardPage00_HelpLbl_EngineDesc, Messages.NewPackagingEngineWizardPage00_HelpTxt_EngineDesc);

		engineDesc.item.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent me)
			{
				setPageComplete(validate());
			}
		});

		mnm.leave();
	} // createControlDetailsGroup

	// Convenience methods to wrap complex expressions into methods

	public final String getEngineDesc()
	{
		// The trimmed description is escaped as XML text through XMLString before being returned.
		return engineDesc == null
		?	""
		:	XMLString.createFromPlainText(engineDesc.item.getText().trim()).toString();
	} // getEngineDesc

	public final String getEngineId()
	{
		return engineId == null ? "" : engineId.item.getText().trim();
	}

	public final NewPackagingEngineWizard getOurWizard()
	{
		return (NewPackagingEngineWizard) getWizard();
	}

	public final IProject getProjectHandle()
	{
		// The workspace returns a handle for any name, whether or not the project exists, so
		// validateProjectName checks existence separately.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	public final String getProjectName()
	{
		// Before createControl runs the text control is null, so an empty name is returned
		// instead.
		return projectName.item == null ? "" : projectName.item.getText().trim();
	}

	@Override
	public final boolean isPageComplete()
	{
		// Validation runs on every call so the answer always reflects the current field values; as
		// a side effect it also refreshes the field decorations and the page error message.
		return validate(); // force it to happen
	}

	public final void setProject(final IProject project)
	{
		this.project = project;
	}

	public final void setProjectName()
	{
		if ((this.project != null) && (projectName.item != null))
		{
			projectName.item.setText(project.getName());
			projectName.item.setEnabled(false);
			projectName.browse.setEnabled(false);
		}
	} // setProjectName()

	@Override
	public final void setVisible(final boolean vis)
	{
		super.setVisible(vis);

		// Each time the page is shown, focus goes back to the project field, the first one
		// validated.
		if (vis) { projectName.item.setFocus(); }
	} // setVisible

	public final boolean validate()
	{
		// Order matters: an engine id error is only reported once the project name is acceptable.
		if (!validateProjectName()) { return false; }
		if (!validateEngineId()) { return false; }

		return true;
	}

	private final boolean validateEngineId()
	{
		// The blank check comes first, then a space check; for example "my engine" is rejected,
		// though only the space character is tested, not tabs.
		if (!validateNonBlank(engineId, getEngineId(), NonEmpty_EngineId)) { return false; }
		if (getEngineId().indexOf(' ') > -1)
		{
			setItemMessage(engineId.deco, Messages.NewPackagingEngineWizardPage00_Error_HasSpace_EngineId);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_HasSpace_EngineId);
			setMessage(null);
			return false;
		}

		// validateClear removes any earlier decoration message from the field, and its result is
		// what this method returns.
		return validateClear(engineId);
	} // validateEngineId

	private final boolean validateProjectName()
	{
		if (!validateNonBlank(projectName, getProjectName(), NonEmpty_ProjectName)) { return false; }
		// Spaces are rejected with this page's own message before the workspace rules run, so "My
		// Project" fails here rather than in validateName.
		if (getProjectName().indexOf(' ') > -1)
		{
			setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_HasSpace_ProjectName);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_HasSpace_ProjectName);
			setMessage(null);
			return false;
		}

		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The workspace checks whether the name is a legal project segment, and its status message
		// is shown both on the field and as the page error.
		final IStatus valid = workspace.validateName(getProjectName(), IResource.PROJECT);
		if (!valid.isOK())
		{
			setItemMessage(projectName.deco, valid.getMessage());
			setErrorMessage(valid.getMessage());
			setMessage(null);
			return false;
		}

		// Then the name must exist

		final IProject test_project = getProjectHandle();
		if (!test_project.exists())
		{
			setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_NotExist_ProjectName);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_NotExist_ProjectName);
			setMessage(null);
			return false;
		}

		// Reject projects that already have the packaging nature

		try
		{
			// hasNature throws CoreException when the project is closed or missing, which lands in
			// the catch block below.
			if (test_project.hasNature(ZPackagingNature.ID))
			{
				setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_NotValid_ProjectName);
				setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_NotValid_ProjectName);
				setMessage(null);
				return false;
			}
		}
		catch (final CoreException ce)
		{
			// The exception is logged and the user sees a generic message, and the page stays
			// incomplete.
			Activator.log(ce);

			setItemMessage(projectName.deco, Messages.NewPackagingEngineWizardPage00_Error_External_ProjectName);
			setErrorMessage(Messages.NewPackagingEngineWizardPage00_Error_External_ProjectName);
			setMessage(null);
			return false;
		}

		// Reaching this point means the name is non-blank, space-free, legal, existing and not yet
		// a packaging project.
		return validateClear(projectName);
	} // validateProjectName()

} // NewPackagingEngineWizardPage00
