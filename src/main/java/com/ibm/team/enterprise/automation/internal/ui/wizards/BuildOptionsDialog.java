/*
 * Shows a resizable status dialog whose body is made of request-build sections contributed by
 * extensions, all editing one build definition. createDialogArea creates and lays out the
 * sections, then schedules a background job that initializes each one; when it succeeds, the UI
 * thread swaps in a working copy of the definition, tells every section initialization is complete
 * and revalidates. Sections talk back through the site from createSectionSite: a property change
 * may update the personal-build flag or handling engine, is broadcast to every section, and
 * re-runs validation that enables or disables OK. On OK each section writes its values into the
 * working copy.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtension;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtensionManager;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.automation.internal.ui.nls.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BuildOptionsDialog extends StatusDialog {

	/**
	 * Starts as the definition passed in; handleInitializationComplete replaces it with its
	 * working copy, so after initialization sections, getfBuildDefinition and okPressed all see
	 * the editable copy.
	 */
	protected IBuildDefinition fBuildDefinition;
	protected IBuildResult fBuildResult;
	protected IBuildRequest fBuildRequest;
	protected boolean fIsRebuild;
	protected boolean fIsPersonalBuild;

	/**
	 * Snapshot of the definition's properties taken before the working copy is made; sections read
	 * it through the site's getOriginalBuildProperties.
	 */
	protected List<IBuildProperty> fOriginalBuildProperties;
	protected IBuildEngine fHandlingEngine;
	private TeamBuildJob fInitializationJob;

	protected IBuildResultHandle fBuildResultHandle;
	protected IBuildDefinitionHandle fBuildDefinitionHandle;

	/**
	 * Starts empty so loops over the sections do nothing before createDialogArea replaces the list
	 * with the result of createSections.
	 */
	protected List<RequestBuildSection> fSections = new ArrayList<RequestBuildSection>();

	public BuildOptionsDialog(Shell parent, IBuildDefinition definition) {
		super(parent);
		this.fBuildDefinition = definition;
		// The definition doubles as its own handle; initializeInBackground uses the handle only to
		// pick the job's repository.
		this.fBuildDefinitionHandle = fBuildDefinition;
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.BuildOptionsDialog_BUILDOPTIONSDIALOG_TITLE);

		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);

		Composite mainComposite = new Composite(dialogAreaComposite, SWT.NONE);
		mainComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		mainComposite.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).grab(true, true).create());

		Label dialogDescription = new Label(mainComposite, SWT.NONE);
		dialogDescription.setText(Messages.BuildOptionsDialog_BUILDOPTIONSDIALOG_DESCRIPTION);
		dialogDescription.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

		Label label = new Label(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, 1).hint(SWT.DEFAULT, 5).applyTo(label);

		// The sections must exist before their content is created below, and they share the single
		// site built by createSectionSite.
		fSections = createSections();

		Composite sectionsComposite = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().indent(5, 0).grab(true, true).span(3, 1).applyTo(sectionsComposite);
		GridLayoutFactory.fillDefaults().applyTo(sectionsComposite);
		for (RequestBuildSection section : fSections) {
			section.createContent(sectionsComposite);
		}

		// Scheduled only after every section has created its content, so section initialization
		// runs while the dialog is already showing.
		initializeInBackground();
		return dialogAreaComposite;
	}

	public IBuildDefinition getfBuildDefinition() {
		return fBuildDefinition;
	}

	protected RequestBuildSectionSite createSectionSite() {
		return new RequestBuildSectionSite() {
			@Override
			public void setProperty(String propertyName, Object value) {
				// Only these two property names change dialog state; any other name is still
				// broadcast and still triggers validation. A personalBuild value must be a Boolean
				// for the cast to succeed.
				if ("personalBuild".equals(propertyName)) //$NON-NLS-1$
					fIsPersonalBuild = ((Boolean) value).booleanValue();
				else if ("handlingEngine".equals(propertyName)) //$NON-NLS-1$
					fHandlingEngine = (IBuildEngine) value;

				// Broadcast comes before revalidation so each section's validate sees the change
				// already handled.
				notifyPropertyChanged(propertyName);
				revalidate();
			}

			// Messages from sections are dropped; only the result of each section's validate
			// affects the dialog.
			@Override
			public void addErrorMessage(Object id, String errorMessage) {
				// Not used
			}

			@Override
			public void removeErrorMessage(Object id) {
				// Not used
			}

			@Override
			public void addWarningMessage(Object id, String warningMessage) {
				// Not used
			}

			@Override
			public void removeWarningMessage(Object id) {
				// Not used

			}

			@Override
			public void revalidate() {
				BuildOptionsDialog.this.revalidate();
			}

			@Override
			public void layoutChanged() {
				handleLayoutChanged();
			}

			@Override
			public boolean isRebuild() {
				return fIsRebuild;
			}

			@Override
			public boolean isPersonalBuild() {
				return fIsPersonalBuild;
			}

			@Override
			public IBuildResult getBuildResult() {
				return fBuildResult;
			}

			@Override
			public IBuildRequest getBuildRequest() {
				return fBuildRequest;
			}

			@Override
			public IBuildDefinition getBuildDefinition() {
				return fBuildDefinition;
			}

			@Override
			public ITeamRepository getTeamRepository() {
				// The repository is the definition's origin, or null while there is no definition.
				return fBuildDefinition == null ? null : (ITeamRepository) fBuildDefinition.getOrigin();
			}

			@Override
			public List<IBuildProperty> getOriginalBuildProperties() {
				return fOriginalBuildProperties;
			}

			@Override
			public IBuildEngine getHandlingEngine() {
				return fHandlingEngine;
			}
		};

	}

	protected List<RequestBuildSection> createSections() {
		RequestBuildSectionSite site = createSectionSite();
		List<RequestBuildSection> sections = new ArrayList<RequestBuildSection>();
		RequestBuildDialogSectionExtension[] extensions = RequestBuildDialogSectionExtensionManager.getInstance()
				.getRequestBuildDialogSectionExtensions();
		// A failing extension is logged and skipped, so the list can have fewer sections than
		// there are extensions.
		for (RequestBuildDialogSectionExtension extension : extensions) {
			try {
				sections.add(extension.createSectionFactory().createRequestBuildSection(site));
			} catch (Exception e) {
				BuildUIPlugin.log(e);
			}
		}

		return sections;
	}

	/**
	 * The first section returning a non-null status disables OK and stops the scan; the returned
	 * text is not displayed. With no sections OK stays enabled.
	 */
	private void revalidate() {
		boolean valid = true;
		for (RequestBuildSection section : fSections) {
			String sectionStatus = section.validate();
			if (sectionStatus != null) {
				valid = false;
				break;
			}
		}
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(valid);

	}

	private void handleLayoutChanged() {
		// Resizes the shell to its preferred size after a section reports that its layout changed.
		getShell().pack(true);
	}

	protected void notifyPropertyChanged(String propertyName) {
		for (RequestBuildSection section : fSections) {
			section.handlePropertyChanged(propertyName);
		}
	}

	/**
	 * Resolves the repository from the handle's origin and fetches the complete item with REFRESH;
	 * the call blocks, which is why it takes a progress monitor.
	 */
	protected IBuildDefinition getBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle, IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) buildDefinitionHandle.getOrigin();
		return (IBuildDefinition) teamRepository.itemManager().fetchCompleteItem(buildDefinitionHandle, IItemManager.REFRESH, monitor);
	}

	private void initializeInBackground() {
		ITeamRepository jobTeamRepository = null;
		// Without a handle the job is created with a null repository.
		if (fBuildDefinitionHandle != null)
			jobTeamRepository = (ITeamRepository) fBuildDefinitionHandle.getOrigin();
		String jobName = Messages.BuildOptionsDialog_BUILDOPTIONSDIALOG_JOBNAME;
		fInitializationJob = new TeamBuildJob(jobName, true, jobTeamRepository) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// Runs on the job thread, initializing sections in list order with the job's
				// monitor.
				for (RequestBuildSection section : fSections) {
					section.initialize(monitor);
				}

				// Completion touches widgets, so it is queued onto the UI thread instead of
				// running here.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						handleInitializationComplete();
					}
				});

				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				// Any non-OK result closes the dialog, again via the UI thread because the shell
				// cannot be touched from the job.
				if (status.getSeverity() != IStatus.OK) {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							close();
						}
					});
				}
			}

		};

		fInitializationJob.schedule();
	}

	protected void handleInitializationComplete() {

		/*
		 * Keep the original build properties in cache for reference
		 */
		fOriginalBuildProperties = fBuildDefinition.getProperties();

		// Taken after the snapshot above, so the snapshot keeps the properties as they were before
		// any edit.
		fBuildDefinition = (IBuildDefinition) fBuildDefinition.getWorkingCopy();

		/*
		 * For rebuild requests, reset the build properties to the rebuild
		 * request properties
		 */
		if (fIsRebuild) {
			// Example: request properties A, scheduledBuild and B leave the working copy with
			// copies of A and B only; the definition's own properties are cleared first.
			List<IBuildProperty> requestProperties = fBuildRequest.getBuildDefinitionInstance().getProperties();
			fBuildDefinition.getProperties().clear();
			for (IBuildProperty requestProperty : requestProperties) {
				if (!requestProperty.getName().equals("scheduledBuild")) //$NON-NLS-1$
				{
					// Copies are added so later edits to the working copy do not change the
					// request's properties.
					IBuildProperty newProperty = requestProperty.copyProperty();
					fBuildDefinition.getProperties().add(newProperty);
				}
			}
		}

		for (RequestBuildSection section : fSections)
			section.initializationComplete();

		// Runs once sections have their initialized state, since validation before this point
		// could not reflect it.
		revalidate();
		/*
		 * This is required for the dialog to be resized to fit the section
		 * contents which are initialized after the dialog area is created.
		 */
		getContents().getParent().pack();
	}

	@Override
	protected void okPressed() {
		for (RequestBuildSection section : fSections) {
			// Sections write into the working copy in list order before the superclass closes the
			// dialog with the OK code.
			section.applyProperties(fBuildDefinition);
		}
		super.okPressed();
	}
}
