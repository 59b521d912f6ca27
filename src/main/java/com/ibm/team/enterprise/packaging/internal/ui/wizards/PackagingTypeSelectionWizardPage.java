package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtension;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtensionManager;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationPackagingSelectionWizardPage;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.enterprise.packaging.ui.PackagingUIPlugin;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * This class represents the first page of the wizard in which the user chooses
 * the packaging type, selects the desired options for packaging and clicks the
 * next button, which allows the user to go to the next page to choose
 * additional options described in the subsequent pages in the wizard flow.
 */
public class PackagingTypeSelectionWizardPage extends AbstractAutomationPackagingSelectionWizardPage {

	private final IPackagingWizardConfiguration configuration;
	protected Button workItemPackage;
	protected Button shiplistPackage;
	protected Button previewPackage;
	protected Combo timestampCombo;
	private Boolean isShiplist;
	private String packageType = "";
	private String selectedPackageLabel;
	private Label timeStampLabel;
	private Text ucdVersionNamePrompt;

	IBuildDefinition fBuildDefinitionWorkingCopy;
	protected List<RequestBuildSection> fSections = new ArrayList<RequestBuildSection>();
	protected IBuildEngine fHandlingEngine;
	private TeamBuildJob fInitializationJob;
	protected IBuildDefinition fBuildDefinition;
	protected IBuildResult fBuildResult;
	protected IBuildRequest fBuildRequest;
	protected boolean fIsRebuild;
	protected boolean fIsPersonalBuild;
	protected List<IBuildProperty> fOriginalBuildProperties;
	protected IBuildDefinitionHandle fBuildDefinitionHandle;

	public PackagingTypeSelectionWizardPage(Shell parent, IPackagingWizardConfiguration config) {

		super(parent, config);

		setImageDescriptor(PackagingUIPlugin.getImageDescriptor("icons/wizban/packagesummary_wizban.gif")); //$NON-NLS-1$
		this.configuration = config;
	}

	public void createControl(Composite parent) {

		setTitle(Messages.PackagingTypeSelectionWizardPage_TITLE);
		setDescription(Messages.PackagingTypeSelectionWizardPage_DESCRIPTION);

		// Create dialog area
		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		dialogAreaComposite.setLayout(new GridLayout(1, false));
		dialogAreaComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create sub composite for package options
		Composite packagingOptionsComposite = new Composite(dialogAreaComposite, SWT.NONE);
		GridLayout filterLayout = new GridLayout(2, false);
		packagingOptionsComposite.setLayout(filterLayout);
		// The options composite spans 2 columns and 3 rows of the dialog area.
		packagingOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3));

		// Create the button for preview package.
		previewPackage = new Button(packagingOptionsComposite, SWT.CHECK);
		previewPackage.setText(Messages.PackagingTypeSelectionWizardPage_PACKAGE_PREVIEW);
		previewPackage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));

		// Adds selection listener for preview package button's check event.
		previewPackage.addSelectionListener(getPreviewPackageListener());

		// Adds spacer label
		Label packagingSpacerLabel = new Label(packagingOptionsComposite, SWT.NONE);

		// The empty label adds a 5 pixel vertical gap across both columns.
		GridDataFactory.fillDefaults().span(2, 1).hint(SWT.DEFAULT, 5).applyTo(packagingSpacerLabel);

		// Create the radio button for work item packaging.
		workItemPackage = new Button(packagingOptionsComposite, SWT.RADIO);
		workItemPackage.setText(Messages.PackagingTypeSelectionWizardPage_WORK_ITEM_PACKAGING_OPTION);
		workItemPackage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
		workItemPackage.addSelectionListener(getWorkItemPackageButtonSelectionListener());

		// Create the radio button for shiplist packaging.
		shiplistPackage = new Button(packagingOptionsComposite, SWT.RADIO);
		shiplistPackage.setText(Messages.PackagingTypeSelectionWizardPage_SHIPLIST_PACKAGING_OPTION);
		shiplistPackage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));

		// Shiplist starts selected, but packageType stays empty until a radio is clicked, a
		// preference is restored, or the no-source-definition branch below sets it.
		shiplistPackage.setSelection(true);

		shiplistPackage.addSelectionListener(getShipListPackageButtonSelectionListener());

		if (configuration.getChosenDefinition() != null) {
			fBuildDefinitionWorkingCopy = (IBuildDefinition) configuration.getChosenDefinition().getWorkingCopy();
			if (fBuildDefinitionWorkingCopy != null) {
				// add combo option to allow the user to specify timestamp
				// for shiplist packaging
				timeStampLabel = new Label(packagingOptionsComposite, SWT.NONE);
				timeStampLabel.setFont(parent.getFont());
				timeStampLabel.setText(Messages.PackagingTypeSelectionWizardPage_TIMESTAMP_LABEL);
				timeStampLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
				timestampCombo = new Combo(packagingOptionsComposite, SWT.SINGLE);
				GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(timestampCombo);
				// Get the repository and packageJFSClient to
				// query last five packages.
				final ITeamRepository repo = (ITeamRepository) fBuildDefinitionWorkingCopy.getProcessArea().getOrigin();
				final IPackageJFSClient clientLibrary = (IPackageJFSClient) repo.getClientLibrary(IPackageJFSClient.class);
				final UUID packageDefinitionUUID = fBuildDefinitionWorkingCopy.getItemId();
				timestampCombo.setText(Messages.PackagingTypeSelectionWizardPage_PENDING);
				Job job = new Job(Messages.PackagingTypeSelectionWizardPage_JOB_NAME_QUERYING_LAST_FIVE_PACKAGES) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							// This runs off the UI thread; widgets are updated only through the
							// UIJob scheduled below.
							List<IPackageHandle> packageHandles = clientLibrary.getLastFivePackageHandles(packageDefinitionUUID);
							UIJob uiJob = new UIJob(Messages.PackagingTypeSelectionWizardPage_UI_JOB_NAME_UPDATING_TIMESTAMPS_BASED_ON_LAST_FIVE_PACKAGES_QUERY) {
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									// The query result can arrive after the wizard has closed, so
									// the combo is touched only while it is still alive.
									if (!timestampCombo.isDisposed()) {
										// Add it to the combo and set the data
										for (IPackageHandle packageHandle : packageHandles) {
											timestampCombo.add(packageHandle.getLabel());
											// The handle is stored under its label so the current
											// combo text can be mapped back to a handle. Duplicate
											// labels add two combo entries but keep only the last
											// handle.
											timestampCombo.setData(packageHandle.getLabel(), packageHandle);
										}
										if (timestampCombo.getItemCount() > 0) {
											timestampCombo.select(0); // Select
																		// the
																		// first
																		// item
											selectedPackageLabel = ((IPackageHandle) timestampCombo.getData(timestampCombo.getText())).getLabel();
											configuration.setTimestamp(selectedPackageLabel);
										} else {
											timestampCombo.setText("");
										}
									}
									return Status.OK_STATUS;
								}
							};
							uiJob.schedule();
						} catch (TeamRepositoryException e1) {
							// On failure the combo keeps the pending text and the job still
							// reports OK.
							e1.printStackTrace();
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
				// Add modify listener to handle the timestamp validation
				timestampCombo.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						validateAndSetTimestamp();
					}
				});
				new TooltipSupport(timestampCombo, true, false) {
					@Override
					protected String getMarkup(Object element, boolean isFocus) {
						return Messages.PackagingTypeSelectionWizardPage_TIMESTAMP_TOOLTIP;
					}

					@Override
					public Object getElement(Control control, int x, int y) {
						return timestampCombo;
					}
				};

				// check for UCD version name prompt
				final IBuildProperty ucdVersionNameConvention = fBuildDefinitionWorkingCopy.getProperty("team.package.ucd.versionName.convention"); //$NON-NLS-1$
				// The version name field appears only when the convention value is exactly
				// "PROMPT".
				if (ucdVersionNameConvention != null && "PROMPT".equals(ucdVersionNameConvention.getValue())) { //$NON-NLS-1$
					// add text option to allow the user to specify UCD version
					// name
					Label ucdVersionNamePromptLabel = new Label(packagingOptionsComposite, SWT.NONE);
					ucdVersionNamePromptLabel.setFont(parent.getFont());
					ucdVersionNamePromptLabel.setText(Messages.PackagingTypeSelectionWizardPage_UCD_VERSION_NAME_PROMPT);
					ucdVersionNamePromptLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
					ucdVersionNamePrompt = new Text(packagingOptionsComposite, SWT.BORDER);
					ucdVersionNamePrompt.setFont(parent.getFont());
					ucdVersionNamePrompt.setText(""); //$NON-NLS-1$
					ucdVersionNamePrompt.setEnabled(true);
					ucdVersionNamePrompt.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							String ucdVersionNameValue = ucdVersionNamePrompt.getText();
							configuration.setUcdVersionNamePrompt(ucdVersionNameValue);
							// refresh button to trigger validation and
							// attempt to enable Finish
							getWizard().getContainer().updateButtons();
						}
					});
					GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(ucdVersionNamePrompt);
				}

				// Restore the selected radio button from the stored preference
				// which
				// is reflected back on the next startup of PackagingWizard.
				String typeSelection = PackagingUIPlugin.getDefault().getPreferenceStore().getString("typeOfPackage" + fBuildDefinitionWorkingCopy.getId()); //$NON-NLS-1$
				if (typeSelection != null && !(typeSelection.equals(""))) {
					if (typeSelection.equals("shiplist")) { //$NON-NLS-1$
						shiplistPackage.setSelection(true);
						workItemPackage.setSelection(false);
						packageType = "shiplist"; //$NON-NLS-1$
						configuration.setPackageType(packageType);
						// The combo always exists here because this code runs inside the same
						// working copy block that created it.
						timestampCombo.setEnabled(true);
					} else if (typeSelection.equals("workitem")) { //$NON-NLS-1$
						shiplistPackage.setSelection(false);
						workItemPackage.setSelection(true);
						packageType = "workitem"; //$NON-NLS-1$
						configuration.setPackageType(packageType);
						timestampCombo.setEnabled(false);
					}
				}

				/* checking if deprecated */
				IBuildProperty buildUUIDProperty = fBuildDefinitionWorkingCopy.getProperty("team.package.zos.buildDefinition.uuid"); //$NON-NLS-1$
				if (buildUUIDProperty == null) {
					buildUUIDProperty = fBuildDefinitionWorkingCopy.getProperty("team.package.common.buildDefinition.uuid"); //$NON-NLS-1$
				}
				// A missing or empty source definition UUID forces shiplist packaging and disables
				// the work item radio.
				if (buildUUIDProperty != null && !"".equals(buildUUIDProperty.getValue())) { //$NON-NLS-1$
					IBuildDefinition sourceBuildDefinition = resolveBuildDefinition(buildUUIDProperty.getValue());
					// A definition that cannot be fetched resolves to null and is therefore not
					// reported as deprecated.
					if (sourceBuildDefinition != null && IBuildUtility.isOldDependencyBuild(sourceBuildDefinition)) {
						setErrorMessage(com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
						// This keeps Next and Finish disabled for deprecated templates.
						setPageComplete(false);
					}
				} else {
					/* no source build definition: only shiplist packaging is available */
					packageType = "shiplist"; //$NON-NLS-1$
					// The configuration is updated here as well, because no selection event fires
					// for this programmatic choice.
					configuration.setPackageType(packageType);
					shiplistPackage.setSelection(true);
					workItemPackage.setEnabled(false);
					setMessage(Messages.PackagingTypeSelectionWizardPage_WORK_ITEM_PACKAGING_DISABLED_MESSAGE, IMessageProvider.INFORMATION);
					if (timestampCombo != null) {
						timestampCombo.setEnabled(true);
						timestampCombo.setFocus();
					}
				}
			}
		}

		Composite mainComposite = new Composite(dialogAreaComposite, SWT.NONE);
		mainComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		mainComposite.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).create());

		// Adds spacer label
		Label mainSpacerLabel = new Label(mainComposite, SWT.NONE);

		GridDataFactory.fillDefaults().span(3, 1).hint(SWT.DEFAULT, 5).applyTo(mainSpacerLabel);

		// Create sub composte for all sections.
		fSections = createSections(); // create sections

		Composite sectionsComposite = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().indent(5, 0).grab(true, true).span(3, 1).applyTo(sectionsComposite);
		GridLayoutFactory.fillDefaults().applyTo(sectionsComposite);

		Group optionsGroup = new Group(sectionsComposite, SWT.NONE);
		optionsGroup.setText(Messages.PackagingTypeSelectionWizardPage_BUILDOPTION);
		optionsGroup.setLayout(GridLayoutFactory.fillDefaults().create());
		optionsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		for (RequestBuildSection section : fSections)
			// add sections to build options group
			section.createContent(optionsGroup);

		initializeInBackground();

		setControl(dialogAreaComposite);
	}

	/**
	 * SelectionListener for shipList package RadioButton
	 */
	protected SelectionListener getShipListPackageButtonSelectionListener() {
		return new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				packageType = "shiplist"; //$NON-NLS-1$
				configuration.setPackageType(packageType);
				validateAndSetTimestamp();
				getWizard().getContainer().updateButtons();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		};
	}

	/**
	 * SelectionListener for PreviewPackage Checkbutton
	 */
	protected SelectionListener getPreviewPackageListener() {
		return new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				configuration.setPreviewMode(previewPackage.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		};
	}

	/**
	 * SelectionListener for WorkItem Package RadioButton
	 */
	protected SelectionListener getWorkItemPackageButtonSelectionListener() {

		return new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT radio buttons also notify when they lose selection, so this reads the
				// shiplist button's state rather than assuming the work item button is now
				// checked; the timestamp combo is enabled only while shiplist is selected.
				isShiplist = shiplistPackage.getSelection();
				if (timestampCombo != null) {
					timestampCombo.setEnabled(isShiplist);
				}
				packageType = "workitem"; //$NON-NLS-1$
				configuration.setPackageType(packageType);
				validateAndSetTimestamp();
				getWizard().getContainer().updateButtons();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		};
	}

	/**
	 * Generate and return the client credential and properties sections
	 * provided through the build UI extension point.
	 * 
	 * @return List request build sections provided through the build UI
	 */
	protected List<RequestBuildSection> createSections() {

		// Create the site shared by the sections
		RequestBuildSectionSite site = createSectionSite();

		// Generate and return the list of request build sections
		List<RequestBuildSection> sections = new ArrayList<RequestBuildSection>();
		RequestBuildDialogSectionExtension[] extensions = RequestBuildDialogSectionExtensionManager.getInstance().getRequestBuildDialogSectionExtensions();
		for (RequestBuildDialogSectionExtension extension : extensions) {
			// Only these two factories are taken from the extension point; all other request build
			// sections are skipped.
			if (extension.getClassAttribute().equals("com.ibm.rational.brinonix.buildagent.internal.ui.dialogs.ClientCredentialSection$Factory") || extension.getClassAttribute().equals("com.ibm.team.build.internal.ui.dialogs.PropertiesSection$Factory")) { //$NON-NLS-1$ //$NON-NLS-2$
				try {
					sections.add(extension.createSectionFactory().createRequestBuildSection(site));
				} catch (Exception e) {
					BuildUIPlugin.log(e);
				}
			}
		}
		return sections;
	}

	/**
	 * creates a site for the RequestBuildSection
	 */
	protected RequestBuildSectionSite createSectionSite() {
		return new RequestBuildSectionSite() {
			@Override
			public void setProperty(String propertyName, Object value) {
				// The handling engine is cached so getHandlingEngine can return it. Every property
				// change, engine or not, is forwarded to all sections.
				if ("handlingEngine".equals(propertyName)) //$NON-NLS-1$
					fHandlingEngine = (IBuildEngine) value;
				notifyPropertyChanged(propertyName);
			}

			// Sections cannot change this page's validation, because revalidation and the message
			// callbacks below do nothing.
			@Override
			public void revalidate() {
				// Revalidation requests are ignored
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
				// The repository is null until a build definition has been set.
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

			@Override
			public void addErrorMessage(Object id, String errorMessage) {
				// Ignore setting the error message
			}

			@Override
			public void removeErrorMessage(Object id) {
				// Ignore removing the error message
			}

			@Override
			public void addWarningMessage(Object id, String warningMessage) {
				// Ignore setting the warning message
			}

			@Override
			public void removeWarningMessage(Object id) {
				// Ignore clearing the warning message
			}
		};
	}

	/**
	 * Returns the package type selected by the user.
	 */
	public String getPackageType() {
		return this.packageType;
	}

	/**
	 * The layout of a request build section has changed, resize the dialog
	 * accordingly
	 */
	private void handleLayoutChanged() {
		// Get the current shell
		Shell shell = getShell();
		// pack(true) resizes the wizard shell to its preferred size after a section's layout
		// changes.
		shell.pack(true); // resize dialog
	}

	/**
	 * Notify all sections that a property has changed, which gives each section
	 * an opportunity to update its state
	 * 
	 * @param propertyName
	 *            Name of the property that has changed
	 */
	protected void notifyPropertyChanged(String propertyName) {
		for (RequestBuildSection section : fSections)
			section.handlePropertyChanged(propertyName);
	}

	/**
	 * Background initialization
	 */
	private void initializeInBackground() {
		ITeamRepository jobTeamRepository = null;
		// This must be set before the job runs, because handleInitializationComplete returns early
		// when it is null.
		fBuildDefinition = configuration.getChosenDefinition();
		// jobTeamRepository stays null unless fBuildDefinitionHandle has been assigned.
		if (fBuildDefinitionHandle != null)
			jobTeamRepository = (ITeamRepository) fBuildDefinitionHandle.getOrigin();
		String jobName = Messages.PackagingTypeSelectionWizardPage_INITIALIZING_FIELDS;
		fInitializationJob = new TeamBuildJob(jobName, true, jobTeamRepository) {
			@Override
			protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {
				// Initialize each section in the background
				for (RequestBuildSection section : fSections)
					section.initialize(monitor);
				// Complete initialization on the UI thread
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
			}
		};
		fInitializationJob.schedule();
	}

	/**
	 * Initialization has completed. Initialize all the sections into their
	 * dialog
	 */
	protected void handleInitializationComplete() {
		// Clone the build definition before performing initialize methods
		if (fBuildDefinition != null) {
			// The original properties are taken before switching to a working copy, so sections
			// can compare against the saved definition.
			fOriginalBuildProperties = fBuildDefinition.getProperties();
			fBuildDefinition = (IBuildDefinition) fBuildDefinition.getWorkingCopy();
			/*
			 * If this is a rebuild, start with all properties from the current
			 * request instead of those of the build definition.
			 */
			if (fIsRebuild) {
				// A rebuild replaces every property with the request's own copies, except
				// scheduledBuild.
				List<IBuildProperty> requestProperties = fBuildRequest.getBuildDefinitionInstance().getProperties();
				fBuildDefinition.getProperties().clear();
				for (IBuildProperty requestProperty : requestProperties) {
					if (!requestProperty.getName().equals("scheduledBuild")) { //$NON-NLS-1$
						IBuildProperty newProperty = requestProperty.copyProperty();
						fBuildDefinition.getProperties().add(newProperty);
					}
				}
			}
		} else
			return;

		/*
		 * give each section a chance to run initializationComplete().
		 */
		for (RequestBuildSection section : fSections)
			section.initializationComplete();

	}

	/**
	 * Resolve source build definition UUID to the build definition.
	 * 
	 * @param uuidValue
	 *            source build definition UUID
	 */
	private IBuildDefinition resolveBuildDefinition(String uuidValue) {
		if (configuration.getTeamRepository() != null) {
			// An empty UUID resolves to null without a repository call.
			if (!uuidValue.isEmpty()) {
				IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuidValue), null);
				try {
					// Fetch errors are mapped to null, so callers cannot tell a missing definition
					// from a failed fetch.
					return (IBuildDefinition) configuration.getTeamRepository().itemManager().fetchCompleteItem(definitionHandle, 0, null);
				} catch (TeamRepositoryException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	public List<RequestBuildSection> getSections() {
		return fSections;
	}

	public IBuildDefinition returnBuildDefWorkingCopy() {
		return fBuildDefinition;
	}

	@Override
	protected String getHelpText() {
		return ""; //$NON-NLS-1$
	}

	public boolean validateAndSetTimestamp() {
		// Only shiplist packaging takes a timestamp, so any other package type clears the error
		// and completes the page. The shiplist branch assumes timestampCombo exists, and it is
		// created only when a chosen definition has a working copy.
		if (packageType.equals("shiplist")) {
			try {
				// The expected text is eight date digits, a hyphen and six time digits, 15
				// characters in all. SimpleDateFormat is lenient by default and parse(String)
				// reads from the start, so an out-of-range month such as 13 rolls over, and
				// trailing characters after a valid prefix are ignored.
				SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd-HHmmss");
				if (!timestampCombo.getText().isEmpty()) {
					if (date.parse(timestampCombo.getText()) == null) {
						setErrorMessage(Messages.PackagingTypeSelectionWizardPage_TIMESTAMP_TOOLTIP);
					} else {
						selectedPackageLabel = timestampCombo.getText();
						configuration.setTimestamp(selectedPackageLabel);
						setErrorMessage(null);
					}
				} else {
					// An empty combo is accepted and stores an empty timestamp in the
					// configuration.
					selectedPackageLabel = timestampCombo.getText();
					configuration.setTimestamp(selectedPackageLabel);
					setErrorMessage(null);
				}
			} catch (ParseException ex) {
				setErrorMessage(Messages.PackagingTypeSelectionWizardPage_TIMESTAMP_TOOLTIP);
			}
		} else {
			setErrorMessage(null);
		}
		// Page completeness follows the error message, so any error message set on this page also
		// blocks Next once this runs.
		boolean isValid = (getErrorMessage() == null);
		setPageComplete(isValid);
		return isValid;
	}
}
