package com.ibm.team.enterprise.ref.integrity.internal.ui.dialog;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.dialogs.DependencyBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.build.ui.dialogs.EnterpriseBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for choosing one build definition. Its UUID is kept in the plug-in dialog settings so the
 * next opening can restore the choice.
 */
public class ViewBuildDefinitionDialog extends TitleAreaDialog {

	// UI components
	private Text buildDefinitionField;

	// Logic Objects
	private IBuildDefinition buildDefinition;
	private final ITeamRepository repository;

	/**
	 * Constructor of the dialog.
	 * 
	 * @param repository
	 *            A repository to retrieve the build definition from
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public ViewBuildDefinitionDialog(final ITeamRepository repository, final Shell parentShell) {

		super(parentShell);
		// The repository is used only by the background fetch that resolves a stored UUID into a
		// full build definition.
		this.repository = repository;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(final Composite parent) {

		final Control control = super.createContents(parent);

		setTitle(Messages.ViewBuildDefinitionDialog_TITLE);
		setMessage(Messages.ViewBuildDefinitionDialog_DESC);

		// This must run after super.createContents, because the OK button does not exist yet while
		// createDialogArea runs. Until a definition is known, OK stays disabled.
		validateInput();
		return control;
	}

	/**
	 * Configures the properties of the dialog.
	 * 
	 * @param newShell
	 *            the new shell for the dialog
	 */
	@Override
	protected void configureShell(final Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(Messages.ViewBuildDefinitionDialog_TITLE);
	}

	/**
	 * Creates the contents of the dialog area.
	 * 
	 * @param parent
	 *            The parent composite
	 * 
	 * @return The created dialog area control
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {

		final Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);

		// Create a composite for the fields
		final Composite mainComposite = new Composite(dialogAreaComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComposite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(mainComposite);

		// Vertical space
		GridDataFactory.fillDefaults().span(3, 1).applyTo(new Label(mainComposite, SWT.NONE));

		// 1st Line, Build Definition label
		final Label buildDefinitionLabelField = new Label(mainComposite, SWT.LEFT);
		buildDefinitionLabelField.setText(Messages.ViewBuildDefinitionDialog_LABEL_BUILDDEFINITION);

		buildDefinitionField = new Text(mainComposite, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buildDefinitionField);

		// 1st Line , Browse for build definition button
		final Button browseBtn = new Button(mainComposite, SWT.PUSH);
		browseBtn.setText(Messages.ViewBuildDefinitionDialog_BUTTON_BROWSE_DEFINITION);
		GridDataFactory.fillDefaults().applyTo(browseBtn);
		browseBtn.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(final SelectionEvent event) {
				
				final IProcessAreaHandle processArea = null; 
				final EnterpriseBuildDefinitionSelectionDialog dlg = new DependencyBuildDefinitionSelectionDialog(dialogAreaComposite.getShell(), false,
						processArea);
				// Cancel keeps the previous selection and field text.
				if (dlg.open() == Window.OK) {
					buildDefinition = dlg.getFirstSelectedBuildDefinition();
					buildDefinitionField.setText(buildDefinition.getId());
					validateInput();
				}
			}
		});

		// Fetch Persisted settings
		final String previousSelectedBuildDefinitionUuidValue = Activator.getDefault().getDialogSettings()
				.get("SELECTED_BUILD_DEFINITION_UUID_VALUE");

		// A missing or empty stored UUID means there is nothing to restore. The field stays blank
		// until the user browses.
		if (previousSelectedBuildDefinitionUuidValue != null && !"".equals(previousSelectedBuildDefinitionUuidValue)) {
			// Display Job Fetching the Build Definition
			buildDefinitionField.setText(Messages.ViewBuildDefinitionDialog_JOB_FETCH_BUILDDEF);
			// Create and schedule Build Definition retrieval Job
			createBuildDefinitionFetchJob(previousSelectedBuildDefinitionUuidValue).schedule();
		}

		return dialogAreaComposite;
	}

	/**
	 * Get the selected Build Definition
	 * 
	 * @return The selected Build Definition, or null if none is selected
	 */
	public IBuildDefinition getBuildDefinition() {
		
		return buildDefinition;
	}

	/**
	 * Validates input: OK is enabled only when a Build Definition is
	 * selected.
	 */
	private void validateInput() {
		
		// getButton returns null before the button bar exists, so only call this once
		// createContents has run.
		getButton(IDialogConstants.OK_ID).setEnabled(buildDefinition != null);
	}

	/**
	 * Creates a job which will perform a Build Definition fetch operation
	 * 
	 * @param buildDefinitionUuidValue
	 *            The UUID value associated with the displayed Build Definition
	 * 
	 * @return The job that was created
	 */
	private Job createBuildDefinitionFetchJob(final String buildDefinitionUuidValue) {
		
		final Job fetchBuildJob = new TeamBuildJob(Messages.ViewBuildDefinitionDialog_JOB_FETCH_BUILDDEF, true) {

			protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {
				
				// Any failure, including a malformed stored UUID, clears the stored value so later
				// openings do not retry it. buildDefinition is not assigned in that case.
				try {
					// Retrieve the Build Definition complete item
					final IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
							.createItemHandle(UUID.valueOf(buildDefinitionUuidValue), (UUID) null);
					buildDefinition = (IBuildDefinition) repository.itemManager().fetchCompleteItem(buildDefinitionHandle,
							IItemManager.DEFAULT, monitor);

				} catch (final Exception e) {
					// Reset Persisted settings
					Activator.getDefault().getDialogSettings().put("SELECTED_BUILD_DEFINITION_UUID_VALUE",
							"");
					// Log this exception
					Activator.log(e);

				}

				// OK is returned even after a failure, because the error is already logged and the
				// UI falls back to an empty field.
				return Status.OK_STATUS;
			}

			protected void jobFinished(final IStatus status) {

				// Operations on the UI are done asynchronously, to prevent from
				// stalling the worker thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The dialog may have been closed while fetching
						if (buildDefinitionField.isDisposed()) {
							return;
						}
						// Null means nothing was loaded. The placeholder is cleared so it is not
						// mistaken for a definition id.
						if (buildDefinition == null) {
							buildDefinitionField.setText("");
						} else {
							buildDefinitionField.setText(buildDefinition.getId());
						}
						validateInput();
					}
				});
			}
		};

		return fetchBuildJob;
	}

	/**
	 * Performing various actions when Ok button is pressed.
	 */
	@Override
	protected void okPressed() {

		// Persist selected Build Definition
		if (buildDefinition != null) {
			// Only the UUID is stored, and createDialogArea refetches the full item from it. This
			// runs before super.okPressed closes the dialog.
			Activator.getDefault().getDialogSettings().put("SELECTED_BUILD_DEFINITION_UUID_VALUE",
					buildDefinition.getItemId().getUuidValue());
		}

		super.okPressed();
	}
}
