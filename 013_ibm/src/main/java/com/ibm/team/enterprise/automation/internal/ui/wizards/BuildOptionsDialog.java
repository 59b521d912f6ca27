/*
 * Shows the request-build sections that registered extensions contribute, then writes their
 * options into an editable copy of the build definition. createDialogArea builds the sections,
 * each sharing the site from createSectionSite, and creates their controls. It then schedules a
 * background job that initializes every section and hands control back to the UI thread in
 * handleInitializationComplete. That method swaps in the working copy, notifies the sections and
 * revalidates. Property changes reported through the site update the shared fields and are
 * broadcast to all sections, and okPressed applies the section values to the copy that
 * getfBuildDefinition returns.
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

	protected IBuildDefinition fBuildDefinition;
	protected IBuildResult fBuildResult;
	protected IBuildRequest fBuildRequest;
	protected boolean fIsRebuild;
	protected boolean fIsPersonalBuild;
	protected List<IBuildProperty> fOriginalBuildProperties;
	protected IBuildEngine fHandlingEngine;

	private TeamBuildJob initializationJob;

	protected IBuildResultHandle fBuildResultHandle;
	protected IBuildDefinitionHandle fBuildDefinitionHandle;
	
	protected List<RequestBuildSection> fSections = new ArrayList<RequestBuildSection>();
	
	public BuildOptionsDialog(Shell parentShell, IBuildDefinition buildDefinition) {
		super(parentShell);
		fBuildDefinition=buildDefinition;
		// The definition object doubles as its handle; initializeInBackground reads the repository
		// from it.
		fBuildDefinitionHandle=fBuildDefinition;
		// Resize and maximize are enabled because handleLayoutChanged repacks the shell when
		// sections change their layout.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}
	
	/**
	 * Create controls
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle(Messages.BuildOptionsDialog_BUILDOPTIONSDIALOG_TITLE);
		
		Composite dialogAreaComposite = (Composite)super.createDialogArea(parent);

		Composite mainComposite = new Composite(dialogAreaComposite, SWT.NONE);
		// A three-column grid, so the description and the spacer below each span all three columns
		// to take a full row.
		mainComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		mainComposite.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).grab(true, true).create());
		Label dialogDescription = new Label(mainComposite, SWT.NONE);
		dialogDescription.setText(Messages.BuildOptionsDialog_BUILDOPTIONSDIALOG_DESCRIPTION);
		dialogDescription.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
		Label label = new Label(mainComposite, SWT.NONE);
		// An empty label with a height hint of 5 pixels acts as a vertical gap; -1 keeps the
		// default width.
		GridDataFactory.fillDefaults().span(3, 1).hint(-1, 5).applyTo(label);		

		/*
		 * Create sections
		 */
		fSections = createSections();
				
		/*
		 * Create section controls
		 */
		Composite sectionsComposite = new Composite(mainComposite, SWT.NONE);
		// The default single-column layout stacks the sections vertically, in the order
		// createSections returned them.
		GridDataFactory.fillDefaults().indent(5, 0).grab(true, true).span(3, 1).applyTo(sectionsComposite);
		GridLayoutFactory.fillDefaults().applyTo(sectionsComposite);
		// Controls are created before initializeInBackground runs, so the sections already have
		// widgets when initialize and initializationComplete are called on them.
		for(RequestBuildSection section : fSections) {
			section.createContent(sectionsComposite);
		}

		/*
		 * Start initialization
		 */
		initializeInBackground();
		
		// Returns before initialization finishes; the OK button state is settled later by
		// revalidate in handleInitializationComplete.
		return dialogAreaComposite;
	}
	
	/**
	 * Return the build definition with updates from the build request
	 */
	public IBuildDefinition getfBuildDefinition() {
		return fBuildDefinition;
	}
	
	/**
	 * Create a site for sections to callback
	 */
	protected RequestBuildSectionSite createSectionSite() {
		return new RequestBuildSectionSite() {
			
			@Override
			public void setProperty(String propertyName, Object newValue) {
				// The value is unboxed from Boolean, so a null value for this property throws.
				if("personalBuild".equals(propertyName)) {
					fIsPersonalBuild = (Boolean)newValue;
				} else if("handlingEngine".equals(propertyName)) {
					fHandlingEngine  = (IBuildEngine)newValue;
				}
				
				// Every property, recognized or not, is sent to all sections (including the one
				// that set it), after which the OK button state is recomputed.
				notifyPropertyChanged(propertyName);
				revalidate();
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
			public void removeWarningMessage(Object id) {
			}
			
			@Override
			public void removeErrorMessage(Object id) {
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
				// The repository is the definition's origin; this yields null when there is no
				// definition.
				return fBuildDefinition == null ? null : (ITeamRepository)fBuildDefinition.getOrigin();
			}

			@Override
			public List<IBuildProperty> getOriginalBuildProperties() {
				return fOriginalBuildProperties;
			}

			@Override
			public IBuildEngine getHandlingEngine() {
				return fHandlingEngine;
			}

			// Section warnings and errors are not displayed; whether OK is enabled depends only on
			// each section's validate result.
			@Override
			public void addWarningMessage(Object id, String warningMessage) {
			}

			@Override
			public void addErrorMessage(Object id, String errorMessage) {
			}
		};
	}

	/**
	 * Create sections
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<RequestBuildSection> createSections() {
		
		RequestBuildSectionSite site = createSectionSite();
		List<RequestBuildSection> sections = new ArrayList<RequestBuildSection>(); 
		// One section is created per registered extension, in the order the manager returns them.
		RequestBuildDialogSectionExtension[] extensions = RequestBuildDialogSectionExtensionManager.getInstance().getRequestBuildDialogSectionExtensions();
		for(RequestBuildDialogSectionExtension extension : extensions) {
			try {
				sections.add(extension.createSectionFactory().createRequestBuildSection(site));
			} catch(Exception e) {
				/*
				 * Make sure a single section that fails to initialize gets logged
				 * but does not prevent the entire dialog from working.
				 */
				BuildUIPlugin.log(e);
			}
		}
		
		return sections;
	}

	/**
	 * Validate the options. Disable the request button
	 * if any command is in an error state.
	 */
	private void revalidate() {
		// A non-null status from any section, whatever its severity, counts as invalid; only null
		// means valid. For three sections where the second returns a status, the loop stops there
		// and OK is disabled.
		boolean valid = true;
		for(RequestBuildSection section : fSections) {
			IStatus status = section.validate();
			if(status != null) {
				valid = false;
				break;
			}
		}
		
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(valid);
	}

	/**
	 * Handle layout change
	 */
	private void handleLayoutChanged() {
		// pack(true) tells layouts their cached sizes are stale, so the shell resizes to fit the
		// sections' new preferred size.
		getShell().pack(true);
	}

	/**
	 * Notify sections of a property change
	 */
	protected void notifyPropertyChanged(String propertyName) {
		for(RequestBuildSection section : fSections) {
			section.handlePropertyChanged(propertyName);
		}
	}

	/**
	 * Get the complete BuildDefinition represented by the given IBuildDefinitionHandle
	 */
	protected IBuildDefinition getBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle,
			IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException {
		// The handle's origin supplies the repository that performs the full fetch, which reports
		// progress to the given monitor.
		ITeamRepository teamRepository = (ITeamRepository)buildDefinitionHandle.getOrigin();
		return (IBuildDefinition)teamRepository.itemManager().fetchCompleteItem(buildDefinitionHandle, 1, monitor);
	}


	/**
	 * Initialize the dialog in the background
	 */
	private void initializeInBackground() {
		// With no definition handle, the job is created with a null repository.
		ITeamRepository jobTeamRepository = null;
		if(fBuildDefinitionHandle != null) {
			jobTeamRepository = (ITeamRepository)fBuildDefinitionHandle.getOrigin();
		}
		
		String jobName = Messages.BuildOptionsDialog_BUILDOPTIONSDIALOG_JOBNAME;
		initializationJob = new TeamBuildJob(jobName, true, jobTeamRepository) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// Sections are initialized one after another on the job thread, not the UI thread.
				for(RequestBuildSection section : fSections) {
					section.initialize(monitor);
				}
				
				// Completion is posted to the UI thread because handleInitializationComplete
				// touches widgets and the shell.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						handleInitializationComplete();
					}
				});
								
				return Status.OK_STATUS;
			}
			
			protected void jobFinished(IStatus result) {
				// Any result other than OK, such as an error or a cancellation, closes the dialog,
				// again through the UI thread.
				if(result.getSeverity() != IStatus.OK) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							close();
						}
					});
				}
			}
		};
		
		initializationJob.schedule();
	}

	/**
	 * Complete initialization and notify sections the dialog is ready for display
	 */
	protected void handleInitializationComplete() {
		
		// The properties are captured before the swap to the working copy, so sections can compare
		// against the unedited values through getOriginalBuildProperties.
		fOriginalBuildProperties = fBuildDefinition.getProperties();
		// From here on the site's getBuildDefinition and getfBuildDefinition return this editable
		// copy rather than the fetched item.
		fBuildDefinition = (IBuildDefinition)fBuildDefinition.getWorkingCopy();

		// For a rebuild, copy the properties of the original build request except the scheduled build flag
		if(fIsRebuild) {
			// When fIsRebuild is true, fBuildRequest must already be set. For request properties
			// A, scheduledBuild and B, the definition ends up holding copies of A and B only.
			List<IBuildProperty> requestProperties = fBuildRequest.getBuildDefinitionInstance().getProperties();
			fBuildDefinition.getProperties().clear();
			for(IBuildProperty requestProperty : requestProperties) {
				if(!requestProperty.getName().equals("scheduledBuild")) {
					// Properties are copied so edits to the definition do not reach the request's
					// own instances.
					IBuildProperty newProperty = requestProperty.copyProperty();
					fBuildDefinition.getProperties().add(newProperty);
				}
			}
		}

		// Sections are told only after the working copy and the rebuild properties are in place.
		for(RequestBuildSection section : fSections) {
			section.initializationComplete();
		}
		revalidate();
		
	    // Packs the parent of the dialog contents so it fits the controls the sections have now
	    // filled in.
	    Composite parent = this.getContents().getParent();
	    parent.pack();
	}

	/**
	 * Apply the section properties to the build definition
	 */
	@Override
	protected void okPressed() {
		// Sections write into the working copy in list order, so a later section overwrites a
		// property an earlier one set; super.okPressed then closes the dialog.
		for(RequestBuildSection section : fSections) {
			section.applyProperties(fBuildDefinition);
		}
		super.okPressed();
	}
}
