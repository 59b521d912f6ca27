/*
 * Lets the user pick one build definition and hands it back through getBuildDefinition after the
 * dialog closes. createDialogArea builds a read-only text field and a browse button. If the
 * plugin's dialog settings hold a UUID saved by an earlier OK, it also schedules a background job
 * that loads that definition from the repository and then fills the field on the display thread.
 * The OK button is enabled only while buildDefinition is non-null; this is rechecked after the
 * contents are built, after browsing and after the fetch. okPressed saves the chosen UUID for the
 * next opening.
 */
package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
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

public class ViewBuildMapDialog extends TitleAreaDialog {

	private Text buildDefinitionField;
	/**
	 * Written both by the browse listener and by the fetch job, so whichever finishes last decides
	 * the result.
	 */
	private IBuildDefinition buildDefinition;
	private ITeamRepository repository;

	/**
	 * The repository is used only by the fetch job, to load the previously saved definition.
	 */
	public ViewBuildMapDialog(ITeamRepository repository, Shell parentShell) {
		super(parentShell);
		this.repository = repository;
	}

	@Override
	protected Control createContents(Composite parent) {
		// validateInput must run after super.createContents, because the OK button exists only
		// once the button bar is built; before that, getButton has nothing to return.
		Control control = super.createContents(parent);
		
		setTitle(Messages.ViewBuildMapDialog_TITLE);
		setMessage(Messages.ViewBuildMapDialog_DESC);
		
		validateInput();
		return control;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ViewBuildMapDialog_TITLE);
		setTitleImage(Activator.getImage("icons/obj16/buildmap_wiz.jpg")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);

		final Composite mainComposite = new Composite(dialogAreaComposite, 0);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComposite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(mainComposite);

		// padding
		GridDataFactory.fillDefaults().span(3, 1).applyTo(new Label(mainComposite, SWT.NONE));

		// Build Definition Group drawing -- Target -> Build Definition
		final Label buildDefinitionLabelField = new Label(mainComposite, SWT.LEFT);
		buildDefinitionLabelField.setText(Messages.BuildableSubsetEditor_LABEL_BUILDDEFINITION);

		buildDefinitionField = new Text(mainComposite, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buildDefinitionField);

		Button browseBtn = new Button(mainComposite, SWT.PUSH);
		browseBtn.setText(Messages.BuildableSubsetEditor_BUTTON_BROWSE_DEFINITION);
		GridDataFactory.fillDefaults().applyTo(browseBtn);
		browseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				IProcessAreaHandle processArea = null;
				EnterpriseBuildDefinitionSelectionDialog dlg = null;
				dlg = new DependencyBuildDefinitionSelectionDialog(dialogAreaComposite.getShell(),
						false, processArea);
				// Only OK applies the selection; cancelling leaves the earlier definition and
				// field text as they were.
				if (dlg.open() == Window.OK) {
					buildDefinition = dlg.getFirstSelectedBuildDefinition();
					buildDefinitionField.setText(buildDefinition.getId());
					validateInput();
				}
			}
		});

		String previousSelectedBuildDefinitionUuidValue = Activator.getDefault().getDialogSettings()
				.get("SELECTED_BUILD_DEFINITION_UUID_VALUE"); //$NON-NLS-1$
		// An empty value counts as no saved choice; the fetch job writes an empty value on
		// failure, so a bad UUID is not fetched again next time.
		if (previousSelectedBuildDefinitionUuidValue != null && !"".equals(previousSelectedBuildDefinitionUuidValue)) { //$NON-NLS-1$
			// The job's label acts as placeholder text until jobFinished replaces it with the id
			// or clears it.
			buildDefinitionField.setText(Messages.BuildSubsetDialog_JOB_FETCH_BUILDDEF);
			createBuildDefinitionFetchJob(previousSelectedBuildDefinitionUuidValue).schedule();
		}

		return dialogAreaComposite;
	}

	public IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}

	/**
	 * Called only once the button bar exists, since getButton is used without a null check.
	 */
	private void validateInput() {
		getButton(IDialogConstants.OK_ID).setEnabled(buildDefinition != null);
	}

	private Job createBuildDefinitionFetchJob(String buildDefinitionUuidValue) {
		return new TeamBuildJob(Messages.BuildSubsetDialog_JOB_FETCH_BUILDDEF, true) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				try {
					IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
							.createItemHandle(UUID.valueOf(buildDefinitionUuidValue), null);
					buildDefinition = (IBuildDefinition) repository.itemManager().fetchCompleteItem(
							buildDefinitionHandle, IItemManager.DEFAULT, monitor);
				} catch (Exception e) {
					Activator.getDefault().getDialogSettings().put("SELECTED_BUILD_DEFINITION_UUID_VALUE", //$NON-NLS-1$
							""); //$NON-NLS-1$
					Activator.getDefault().logError(e);
				}
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				// The field update is posted to the display thread because SWT widgets may only be
				// touched from the thread that created them.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						if (buildDefinition == null) {
							buildDefinitionField.setText(""); //$NON-NLS-1$
						} else {
							buildDefinitionField.setText(buildDefinition.getId());
						}
						validateInput();
					}
				});
			}
		};
	}

	@Override
	protected void okPressed() {
		// OK is enabled only with a definition, so this normally saves its UUID for the next
		// opening of the dialog.
		if (buildDefinition != null) {
			Activator.getDefault().getDialogSettings()
					.put("SELECTED_BUILD_DEFINITION_UUID_VALUE", //$NON-NLS-1$
							buildDefinition.getItemId().getUuidValue());
		}
		super.okPressed();
	}
}
