package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.scm.ComponentLoadRules;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.ui.dialogs.ComponentSelectionDialog;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.FileSelectionDialog;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wizards.newworkspace.NewWorkspaceWizard;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The build definition editor for FileAgentJazzScm
 */
@SuppressWarnings("restriction")
public class FileAgentJazzScmConfigurationEditor extends AbstractConfigurationElementEditor {

	private FormToolkit toolkit;
	private IBuildDefinition buildDefinitionWorkingCopy;
	protected Hyperlink workspaceTitleHyperlink;
	protected Color enabledHyperlinkForegroundColor;
	protected Color disabledHyperlinkForegroundColor;
	protected Text workspaceNameText;
	protected Button acceptBeforeFetchButton; // IBM i and z/OS antjazzscm Fetch and Accept checkbox
	protected Button buildOnlyIfChangesButton; // IBM i and z/OS antjazzscm build only if changes checkbox
	protected Button selectWorkspaceButton;
	protected Button createWorkspaceButton;
	protected Button deleteLoadDirectoryButton; // IBM i and z/OS antjazzscm delete load directory checkbox
	protected IWorkspace workspace;
	protected IWorkspace stream; // the stream to which the workspace delivers
	protected Text fetchDestinationText; // IBM i and z/OS antjazzscm Load Destination
	protected Text datasetPrefixText; // IBM i and z/OS antjazzscm Resource prefix
	protected Button fetchWorkspaceBeforeBuildCheckbox; // IBM i and z/OS antjazzscm fetch workspace before build checkbox
	protected Button fetchAllCheckbox; // IBM i and z/OS antjazzscm fetch all files from the workspace checkbox.
	protected Button logLoading; // IBM i and z/OS antjazzscm log loading checkbox.
	protected Button createFoldersForComponentsCheckbox;
	protected Text excludeComponentsField;
	protected Button excludeComponentsSelectButton;
	protected Button excludeComponentsClearButton;
	protected Text loadRulesField;
	protected Button loadRulesSelectButton;
	protected Button loadRulesClearButton;
	protected ComponentLoadRules fComponentLoadRules; // zOS ant jazz load rules
	protected LoadComponents fLoadComponents; // components to exclude from the load
	private IScdClient scdClient;
	private Composite streamNoScanningWarningHolder; //used for separate warning message for no scanning stream
	private ComponentSelectionComposite alwaysLoadComponentComposite;

	/**
	 * This is a special id constant used as key to setting the problem in the
	 * message area.
	 */
	private static final String WORKSPACE_FLOW_WARNING_ID = "workspace.flow.warning"; //$NON-NLS-1$

	public FileAgentJazzScmConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	/**
	 * setWorkingCopy must have been called first, because every section reads
	 * buildDefinitionWorkingCopy without a null check.
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		this.toolkit = toolkit;

		TableWrapLayout layout = new TableWrapLayout();
		layout.verticalSpacing = 15;

		parent.setLayout(layout);

		// The sections are built in this order because createLoadOptionsWidgets registers a
		// listener on workspaceNameText, which is created in createWorkspaceNameWidgets.
		createWorkspaceNameWidgets(parent);
		createLoadOptionsWidgets(parent);
		createAcceptOptionsWidgets(parent);

		// Set the context help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
	}

	@Override
	public void setWorkingCopy(IBuildDefinition buildDefinition) {
		this.buildDefinitionWorkingCopy = buildDefinition;
	}

	/**
	 * Returns false when the workspace name or load directory is blank or the prefix validator
	 * reports an error. A prefix warning is shown but does not make the page invalid. Only widget
	 * text is read, so listeners may call this before storing their values.
	 */
	@Override
	public boolean validate() {
		boolean isValid = true;

		if (workspaceNameText.getText().trim().length() == 0) {
			String message = Messages.FileAgentJazzScmConfigurationEditor_WORKSPACE_REQUIRED;
			addErrorMessageForRequiredField(workspaceNameText, message, workspaceNameText);
			isValid = false;
		} else {
			removeMessage(workspaceNameText, workspaceNameText);
		}

		if (fetchDestinationText.getText().trim().length() == 0) {
			String message = Messages.FileAgentJazzScmConfigurationEditor_LOAD_DIRECTORY_REQUIRED;
			addErrorMessageForRequiredField(fetchDestinationText, message, fetchDestinationText);
			isValid = false;
		} else {
			removeMessage(fetchDestinationText, fetchDestinationText);
		}

		IResourcePrefixValidator resourcePrefixValidator = UtilFactory.getInstance().getResourcePrefixValidator(buildDefinitionWorkingCopy);
		// When no validator exists for this definition, the prefix is not checked at all.
		if (resourcePrefixValidator != null) {
			IStatus status = resourcePrefixValidator.validate(datasetPrefixText.getText());
			if (status.getSeverity() == IStatus.ERROR) {
				String message = status.getMessage();
				addErrorMessageForRequiredField(datasetPrefixText, message, datasetPrefixText);
				isValid = false;
			} else if (status.getSeverity() == IStatus.WARNING) {
				String message = status.getMessage();
				addWarningMessage(datasetPrefixText, message, datasetPrefixText);
			} else {
				removeMessage(datasetPrefixText, datasetPrefixText);
			}
		}

		setPageStatusIndicator(!isValid, false);
		return isValid;
	}

	/**
	 * Creates the widgets for specifying FileAgentJazz repository information for the build definition
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createWorkspaceNameWidgets(Composite parent) {
		// Create the section
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		section.setLayout(new TableWrapLayout());
		section.setText(Messages.FileAgentJazzScmConfigurationEditor_SECTION_TEXT_REPOSITORY);
		section.setDescription(Messages.FileAgentJazzScmConfigurationEditor_REPOSITORY_DESCRIPTION);

		Composite composite = toolkit.createComposite(section);

		composite.setLayoutData(new TableWrapData());

		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 5;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		section.setClient(composite);

		// Create a Hyperlink to allow launching the workspace editor.
		workspaceTitleHyperlink = toolkit.createHyperlink(composite, Messages.FileAgentJazzScmConfigurationEditor_WORKSPACE_LABEL, SWT.NONE);
		workspaceTitleHyperlink.addHyperlinkListener(getWorkspaceHyperlinkListener());
		// Captured before any enablement change, so it keeps the link's original colour.
		enabledHyperlinkForegroundColor = workspaceTitleHyperlink.getForeground();
		workspaceTitleHyperlink.setLayoutData(new TableWrapData());
		workspaceTitleHyperlink.addHyperlinkListener(getWorkspaceHyperlinkListener());

		workspaceNameText = toolkit.createText(composite, "", SWT.NONE); //$NON-NLS-1$
		// The foreground color of the text is used as the disabled hyperlink color
		disabledHyperlinkForegroundColor = workspaceNameText.getForeground();
		String descriptionText = NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_BUILD_PROPERTY_DESC, "team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		addControlDecorator(workspaceNameText, descriptionText, SWT.RIGHT);
		workspaceNameText.setEnabled(false);
		workspaceNameText.setEditable(false);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		workspaceNameText.setLayoutData(layoutData);

		selectWorkspaceButton = toolkit.createButton(composite, Messages.FileAgentJazzScmConfigurationEditor_SELECT_WORKSPACE_BUTTON_TITLE, SWT.NONE);
		selectWorkspaceButton.addSelectionListener(getSelectWorkspaceListener());
		selectWorkspaceButton.setLayoutData(new TableWrapData());

		createWorkspaceButton = toolkit.createButton(composite, Messages.FileAgentJazzScmConfigurationEditor_CREATE_WORKSPACE_BUTTON_TITLE, SWT.NONE);
		createWorkspaceButton.addSelectionListener(getCreateWorkspaceListener());
		createWorkspaceButton.setLayoutData(new TableWrapData());

		//Add blank entry for warning message for stream no scanning
		streamNoScanningWarningHolder = new Composite(composite, SWT.NONE) {
			@Override
			public boolean setFocus() {

				boolean isFocus = workspaceNameText.setFocus();
				if (isFocus && stream != null) {
					//now, need confirm, possible need prompt user need create default configuration

					boolean yes = MessageDialog.openQuestion(streamNoScanningWarningHolder.getShell(),
							Messages.FileAgentJazzScmConfigurationEditor_SCD_SCANNING_DIALOG_TITLE,
							NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_SCD_SCANNING_DIALOG_PROMPT, stream != null ? stream.getName() : stream));

					if (yes) {
						//generate a new configuration for such flow
						Job job = new Job(NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_SCD_SCANNING_JOB, stream != null ? stream.getName() : stream)) {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								try {
									IScanConfiguration[] scanConfiguration = new IScanConfiguration[1];
									if (stream != null) {
										// A configuration is created only when the lookup returns
										// none, so an existing scan configuration for the stream
										// is never replaced.
										scanConfiguration[0] = getScdClient().getScanConfiguration(stream);
										if (scanConfiguration[0] == null)
											getScdClient().createAndSaveDefaultScanConfiguration(stream);
									}
								} catch (TeamRepositoryException e) {
									return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
													NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_SCD_SCANNING_ERROR, stream != null ? stream.getName() : stream),
													e);
								}
								return Status.OK_STATUS;

							}

						};
						// done is called whatever status run returned, so the warning is also
						// removed after a failed creation. Job listeners are not called on the UI
						// thread, hence the asyncExec.
						job.addJobChangeListener(new JobChangeAdapter() {
							@Override
							public void done(IJobChangeEvent event) {
								workspaceNameText.getDisplay().asyncExec(new Runnable() {
									public void run() {
										// The key "STREAM_NOT_SCANNED_WARNING_ID" must be spelled
										// the same here and in checkWorkspaceFlow, or the warning
										// added there is never removed.
										removeMessage("STREAM_NOT_SCANNED_WARNING_ID", streamNoScanningWarningHolder); //$NON-NLS-1$
									}
								});
							}
						});
						job.schedule();
					}
				}
				return isFocus;
			}
		};

		// A zero maximum width and height, together with setVisible(false) below, keep the holder
		// from taking space in the five-column row. It still exists as a target for messages.
		TableWrapData tableLayoutData = new TableWrapData();
		tableLayoutData.maxWidth = 0;
		tableLayoutData.maxHeight = 0;

		streamNoScanningWarningHolder.setLayoutData(tableLayoutData);
		// make the widget invisible
		streamNoScanningWarningHolder.setVisible(false);

		// Check if a workspace is specified
		IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		// The workspaceUUID property is read without a null check, so it must exist on every
		// definition. An empty value means no workspace has been chosen yet.
		if (property.getValue().length() == 0) {
			setWorkspaceNameText("", false); //$NON-NLS-1$
		} else {
			// The field shows the pending text, with the hyperlink disabled, until the fetch job
			// either updates it or reports a failure.
			setWorkspaceNameText(Messages.FileAgentJazzScmConfigurationEditor_PENDING, false);
			// Fetch the workspace
			final IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
					UUID.valueOf(property.getValue()), null);
			String jobName = Messages.FileAgentJazzScmConfigurationEditor_FETCHING_JOB_NAME;
			Job job = new TeamBuildJob(jobName, true, getTeamRepository()) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					// The workspace field is assigned on the job thread; handleUpdateWorkspaceText
					// moves the widget update onto the UI thread.
					workspace = fetchWorkspace(workspaceHandle, monitor);
					retrieveTargetStreamFromBuildWorkspace(workspace, monitor);
					handleUpdateWorkspaceText(workspace.getName());
					return Status.OK_STATUS;
				}
				@Override
				protected void jobFinished(IStatus status) {
					// Only an ERROR status is shown; handleFetchFailed uses a separate message
					// when the workspace no longer exists.
					if (status.getSeverity() == IStatus.ERROR) {
						handleFetchFailed(status);
					}
				}
			};
			job.schedule();
		}
	}

	/**
	 * Creates the widgets for specifying FileAgentJazz settings for the build definition
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createLoadOptionsWidgets(Composite parent) {
		// Add vertical space before next section
		createSpacer(parent, 5 , 1);
		// Create the section
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL));
		section.setLayout(new TableWrapLayout());
		section.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_CATEGORY_LOAD_OPTIONS);
		section.setDescription(Messages.FileAgentJazzScmConfigurationEditor_SECTION_DESC_LOAD);

		Composite composite = toolkit.createComposite(section);

		composite.setLayoutData(new TableWrapData());

		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		section.setClient(composite);

		IBuildProperty property;
		String descriptionText;
		property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
		// IBM i dependency builds describe the field as a resource prefix and other builds as a
		// dataset prefix. Both store team.enterprise.scm.resourcePrefix.
		if (IBuildUtility.isIBMiDependencyBuild(buildDefinitionWorkingCopy)) {
			descriptionText = NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_RESOURCE_PREFIX_DESC, "team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
		} else {
			descriptionText = NLS.bind(Messages.FileAgentJazzScmconfigurationEditor_DATASET_PREFIX_DESC, "team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
		}
		datasetPrefixText = createLabeledText(composite, Messages.FileAgentJazzScmConfigurationEditor_RESOURCE_PREFIX, "", property.getValue()); //$NON-NLS-1$
		addControlDecorator(datasetPrefixText, descriptionText, SWT.RIGHT);
		datasetPrefixText.addModifyListener(getDatasetPrefixModifiedListener());

		// create a checkbox for fetch all files from the workspace.
		fetchAllCheckbox =
				createCheckbox(composite, Messages.FileAgentJazzScmConfigurationEditor_FETCH_ALL_LABEL,
						Messages.FileAgentJazzScmConfigurationEditor_FETCH_ALL_DESC,
						"team.enterprise.build.ant.fetchAll"); //$NON-NLS-1$
		fetchAllCheckbox.addSelectionListener(getFetchAllSelectionListener());

		// stream may still be null here, since background jobs set it. The composite receives it
		// later through setWorkspace in retrieveTargetStreamFromBuildWorkspace.
		alwaysLoadComponentComposite = new ComponentSelectionComposite(
				composite, 
				Messages.FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_LABEL, 
				getEditorSite(), 
				"com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement", //$NON-NLS-1$
				"team.enterprise.scm.alwaysLoadComponents", //$NON-NLS-1$
				buildDefinitionWorkingCopy,
				stream,
				getTeamRepository(),
				toolkit
		);		
		alwaysLoadComponentComposite.setComponentSelectionTitle(Messages.FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_SELECTION_DLG_TITLE);
		alwaysLoadComponentComposite.setComponentSelectionDesc(Messages.FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_SELECTION_DLG_DESC);
		alwaysLoadComponentComposite.setComponentClearConfirmationTitle(Messages.FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TITLE);
		alwaysLoadComponentComposite.setComponentClearConfirmationDesc(Messages.FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_CLEAR_DLG_DESC);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 2);
		layoutData.indent = 15;
		alwaysLoadComponentComposite.setLayoutData(layoutData);
		alwaysLoadComponentComposite.addPropertyListener(new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				setDirty(true);
			}
		});
		// Starts disabled and is enabled only once a target stream is known and fetch-all is
		// checked.
		alwaysLoadComponentComposite.setEnabled(false);

		// create a checkbox for the opt of logging the loaded components
		logLoading =
			createCheckbox(
					composite,
					Messages.FileAgentJazzScmConfigurationEditor_LOG_LOADING_LABEL,
					Messages.FileAgentJazzScmConfigurationEditor_LOG_LOADING_DESC,
					"team.enterprise.scm.log.loading"); //$NON-NLS-1$
		logLoading.addSelectionListener(getLogLoadingSelectionListener());

		createSpacer(composite, 5, 2); // Spacer
		property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
		descriptionText = NLS.bind(Messages.FileAgentJazzScmConfiguartionEditor_LOAD_DIRECTORY_DESC, "team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
		fetchDestinationText = createLabeledText(composite, Messages.FileAgentJazzScmConfigurationEditor_DESTINATION_LABEL, "", property.getValue()); //$NON-NLS-1$
		fetchDestinationText.addModifyListener(getFetchDestinationModifiedListener());
		addControlDecorator(fetchDestinationText, descriptionText, SWT.RIGHT);

		// Get the current value of the deleteDestinationBeforeFetch property and select the delete load directory button appropriately.
		boolean shouldDelete = false;
		// A missing property leaves the box unchecked.
		property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.deleteDestinationBeforeFetch"); //$NON-NLS-1$
		if (property != null) {
			shouldDelete = Boolean.valueOf(property.getValue());
		}
		deleteLoadDirectoryButton = toolkit.createButton(composite, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_DELETE_LOAD_DIRECTORY, SWT.CHECK);
		deleteLoadDirectoryButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2));
		deleteLoadDirectoryButton.setSelection(shouldDelete);
		deleteLoadDirectoryButton.addSelectionListener(getDeleteBeforeFetchSelectionListener());
		// Delete-load-directory needs a destination, so it starts disabled when the stored
		// destination is blank.
		deleteLoadDirectoryButton.setEnabled(fetchDestinationText.getText().trim().length() > 0);

		fetchWorkspaceBeforeBuildCheckbox =
				createCheckbox(composite, Messages.FileAgentJazzScmConfigurationEditor_FETCH_WORKSPACE_BEFORE_BUILD_LABEL, Messages.FileAgentJazzScmConfigurationEditor_FETCH_WORKSPACE_BEFORE_BUILD_DESC,
						"team.enterprise.build.ant.fetchWorkspaceBeforeBuild"); //$NON-NLS-1$

		createFoldersForComponentsCheckbox = 
				createCheckbox(composite, Messages.FileAgentJazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENT_LABEL, Messages.FileAgentJazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENT_DESC,
						"team.enterprise.scm.createFoldersForComponents"); //$NON-NLS-1$

		createSpacer(composite, 5, 2); // Spacer

		// disable some widgets until there is a valid dataset prefix specified
		fetchWorkspaceBeforeBuildCheckbox.setEnabled(false);
		createFoldersForComponentsCheckbox.setEnabled(false);
		fetchAllCheckbox.setEnabled(false);
		logLoading.setEnabled(false);
		
		fetchWorkspaceBeforeBuildCheckbox.addSelectionListener(getFetchWorkspaceBeforeBuildSelectionListener());

		// This listener is registered only after the load widgets exist, because it reads
		// fetchDestinationText and changes fetchWorkspaceBeforeBuildCheckbox. As a result, the
		// initial setWorkspaceNameText calls made while building the repository section do not
		// fire it, but the later update from the fetch job does.
		workspaceNameText.addModifyListener(getWorkSpaceNameTextModifiedListener());

		
		//ZosLoad exclude list section 		
		// Add another composite, with 4 columns
        Composite loadRuleBottomComposite = toolkit.createComposite(composite);
        TableWrapData loadRuleBottomCompositeLayoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
        loadRuleBottomCompositeLayoutData.indent = 0;
        loadRuleBottomCompositeLayoutData.colspan = 2;
        loadRuleBottomComposite.setLayoutData(loadRuleBottomCompositeLayoutData);
        
        TableWrapLayout loadRuleBottomCompositeLayout = new TableWrapLayout();
        loadRuleBottomCompositeLayout.numColumns = 4;
        loadRuleBottomCompositeLayout.bottomMargin = 0;
        loadRuleBottomCompositeLayout.leftMargin = 0;
        loadRuleBottomCompositeLayout.rightMargin = 0;
        loadRuleBottomCompositeLayout.topMargin = 0;
        loadRuleBottomComposite.setLayout(loadRuleBottomCompositeLayout);
		createExcludeComponentsSection(loadRuleBottomComposite);
		// add some space to separate the exclude components and load rules sections.
		createSpacer(loadRuleBottomComposite, 10,  4);

		createLoadRulesSection(loadRuleBottomComposite);		
	}

	/**
	 * Creates the FileAgentJazz exclude components UI for the build definition
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createExcludeComponentsSection(Composite parent) {
		// Add a component ID list to specify components to exclude
		Label label = toolkit.createLabel(parent, Messages.FileAgentJazzScmConfigurationEditor_EXCLUDE_COMPONENTS_LABEL);
		TableWrapData layoutData = new TableWrapData();
		layoutData.colspan = 4;
		label.setLayoutData(layoutData);
		label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

		label = toolkit.createLabel(parent, Messages.FileAgentJazzScmConfigurationEditor_EXCLUDE_COMPONENTS_LABEL2);
		label.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));
				

		// get the IDs from the buildDef
		String excludeComponents = buildDefinitionWorkingCopy.getPropertyValue("team.enterprise.scm.loadComponents", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// create and save that text
		excludeComponentsField = toolkit.createText(parent, excludeComponents);
		excludeComponentsField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		excludeComponentsField.setEnabled(false);
		// The model must exist before the updateLoadComponents call at the end of this method. It
		// is built from the stored property text and the repository connection.
		setLoadComponents(new LoadComponents(getTeamRepository(), excludeComponents));

		// create select and clear buttons
		excludeComponentsSelectButton = toolkit.createButton(parent,
				Messages.FileAgentJazzScmConfigurationEditor_SELECT_COMPONENT_LOAD_RULES_BUTTON_TITLE, SWT.PUSH);
		excludeComponentsSelectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				LoadComponents initialSelection = getLoadComponents();
				Collection<IComponentHandle> initialHandleSelection;
				if (initialSelection == null) {
					initialHandleSelection = Collections.emptyList();
				} else {
					initialHandleSelection = initialSelection.getComponentHandles();
				}
				Collection<IComponentHandle> loadComponents = openLoadComponentsSelector(initialHandleSelection);
				// openLoadComponentsSelector returns the very collection it was given when the
				// dialog is cancelled or yields no result, so this identity test skips rewriting
				// the property in those cases. A confirmed selection is always a new list, even if
				// its contents are identical.
				if (initialHandleSelection != loadComponents)
					createNewLoadComponents(loadComponents);
			}
		});
		excludeComponentsSelectButton.setEnabled(false);
		excludeComponentsClearButton = toolkit.createButton(parent, Messages.FileAgentJazzScmConfigurationEditor_CLEAR_COMPONENTRULES_BUTTON, SWT.PUSH);
		excludeComponentsClearButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Even after the user confirms, nothing is cleared when the definition has no
				// loadComponents property.
				if (MessageDialog.openConfirm(excludeComponentsClearButton.getShell(), Messages.FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TITLE,
						Messages.FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TEXT)) {
					IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.loadComponents"); //$NON-NLS-1$
					if (property != null) {
						property.setValue(""); //$NON-NLS-1$
						// The model, the property and the summary field are reset together, so the
						// next selection dialog opens with nothing selected.
						setLoadComponents(new LoadComponents(Collections.emptyList()));
						updateLoadComponents();
						setDirty(true);
					}
				}

			}
		});
		
		label = toolkit.createLabel(parent, NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_EXCLUDE_COMPONENTS_DESC, "team.enterprise.scm.loadComponents")); //$NON-NLS-1$
		layoutData = new TableWrapData();
		layoutData.colspan = 4;
		label.setLayoutData(layoutData);
		label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));

		updateLoadComponents();
	}
	
	/**
	 * Creates the FileAgentJazz Load Rules UI for the build definition
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createLoadRulesSection(Composite parent) {		
		// Add a load rules list to specify FileAgentJazz load rules before the fetch
		Label label = toolkit.createLabel(parent, Messages.FileAgentJazzScmConfigurationEditor_LOAD_RULES_LABEL);
		TableWrapData layoutData = new TableWrapData();
		layoutData.colspan = 4;
		label.setLayoutData(layoutData);
		label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

		label = toolkit.createLabel(parent, Messages.FileAgentJazzScmConfigurationEditor_LOAD_RULES_LABEL2);
		label.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));

		// get the load rules from the buildDef
		String loadRules = buildDefinitionWorkingCopy.getPropertyValue("team.enterprise.scm.componentLoadRules", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// create and save that text
		loadRulesField = toolkit.createText(parent, loadRules);
		loadRulesField.setLayoutData(new TableWrapData(TableWrapData.FILL));
		loadRulesField.setEnabled(false);
		fComponentLoadRules = new ComponentLoadRules(loadRules);

		// create select and clear buttons
		loadRulesSelectButton = toolkit.createButton(parent, Messages.FileAgentJazzScmConfigurationEditor_SELECT_COMPONENT_LOAD_RULES_BUTTON_TITLE, SWT.PUSH);
		loadRulesSelectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Map<IComponentHandle, IFileItemHandle> initialSelection;
				if (fComponentLoadRules != null) {
					initialSelection = fComponentLoadRules.getLoadRuleFiles();
				} else {
					initialSelection = Collections.emptyMap();
				}
				Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles = openComponentLoadRulesSelector(initialSelection);
				setComponentLoadRules(componentLoadRuleFiles);
				setDirty(true);
			}
		});
		loadRulesSelectButton.setEnabled(false);
		loadRulesClearButton = toolkit.createButton(parent, Messages.FileAgentJazzScmConfigurationEditor_CLEAR_COMPONENTRULES_BUTTON, SWT.PUSH);
		loadRulesClearButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageDialog.openConfirm(loadRulesClearButton.getShell(),                    
						Messages.FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TITLE,
				        Messages.FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_RULES_CONFIRM_TEXT)) {
					IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.componentLoadRules"); //$NON-NLS-1$
					// As with the exclude list, nothing is cleared when the definition has no
					// componentLoadRules property.
					if (property != null) {
						property.setValue(""); //$NON-NLS-1$
						fComponentLoadRules = new ComponentLoadRules(""); //$NON-NLS-1$
						updateComponentLoadRules(fComponentLoadRules);
						setDirty(true);
					}
				}
			}
		});
				
		label = toolkit.createLabel(parent, NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_LOAD_RULES_DESC, "team.enterprise.scm.componentLoadRules")); //$NON-NLS-1$
		layoutData = new TableWrapData();
		layoutData.colspan = 4;
		label.setLayoutData(layoutData);
		label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));		

		updateComponentLoadRules(fComponentLoadRules);
		
		// updateEnablement must run last, after every widget it touches has been created.
		updateEnablement();
	}

	/**
	 * Creates the widgets for specifying FileAgentJazz settings for the build definition
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createAcceptOptionsWidgets(Composite parent) {
		// Add vertical space before next section
		createSpacer(parent, 15, 1);

		// Create a section for FileAgentJazz settings
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL));
		section.setLayout(new TableWrapLayout());
		section.setText(Messages.FileAgentJazzScmConfigurationEditor_SECTION_TEXT_ACCEPT);

		// Create a composite to hold FileAgentJazz setting widgets
		Composite composite = toolkit.createComposite(section);

		composite.setLayoutData(new TableWrapData());

		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;

		composite.setLayout(layout);

		section.setClient(composite);

		IBuildProperty property;

		// z/OS and IBM i: Accept Before Fetch
		property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.acceptBeforeFetch"); //$NON-NLS-1$
		acceptBeforeFetchButton =
				createCheckbox(composite, Messages.FileAgentJazzScmConfigurationEditor_ACCEPT_DESC,
						Messages.FileAgentJazzScmConfigurationEditor_BUILD_PROPERTY_DESC,
						"team.enterprise.scm.acceptBeforeFetch"); //$NON-NLS-1$
		TableWrapData layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2);
		acceptBeforeFetchButton.setLayoutData(layoutData);
		// Dependency builds always accept before fetch, so the box is forced on and locked. This
		// does not write acceptBeforeFetch, so the stored value stays whatever the definition
		// held.
		if (IBuildUtility.isDependencyBuild(buildDefinitionWorkingCopy)) {
			acceptBeforeFetchButton.setSelection(true);
			acceptBeforeFetchButton.setEnabled(false);
		} else {
			acceptBeforeFetchButton.setSelection(Boolean.valueOf(property.getValue()));
		}
		acceptBeforeFetchButton.addSelectionListener(getAcceptBeforeFetchSelectionListener());

		// z/OS and IBM i: Build Only If Changes
		property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.buildOnlyIfChanges"); //$NON-NLS-1$
		buildOnlyIfChangesButton =
				createCheckbox(composite, Messages.FileAgentJazzScmConfigurationEditor_CHANGES_DESC,
						Messages.FileAgentJazzScmConfigurationEditor_BUILD_PROPERTY_DESC,
						"team.enterprise.scm.buildOnlyIfChanges"); //$NON-NLS-1$
		layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2);
		buildOnlyIfChangesButton.setLayoutData(layoutData);
		buildOnlyIfChangesButton.setSelection(Boolean.valueOf(property.getValue()));
		buildOnlyIfChangesButton.addSelectionListener(getBuildOnlyIfChangesSelectionListener());
		// Build-only-if-changes is usable only with accept-before-fetch selected. The accept
		// listener keeps both the selection and the enablement of this box in step.
		buildOnlyIfChangesButton.setEnabled(acceptBeforeFetchButton.getSelection());
	}

	/**
	 * @return A hyperlink listener that will launch a workspace editor on a workspace
	 */
	protected IHyperlinkListener getWorkspaceHyperlinkListener() {
		return new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Launch a workspace editor
				openWorkspaceEditor();
			}
		};
	}

	/**
	 * Launches a workspace editor on the current workspace
	 */
	protected void openWorkspaceEditor() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				{
					// The hyperlink stays disabled until a fetch or selection has set the
					// workspace, so this normally opens a loaded workspace.
					TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(workspace)));
				}
			}
		}
	}

	/**
	 * @return SelectionListener for select workspace button
	 */
	protected SelectionListener getSelectWorkspaceListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setWorkspace(openWorkspaceChooserDialog(workspaceTitleHyperlink.getShell(), getTeamRepository()));
			}
		};
	}

	/**
	 * Open the Select Workspace dialog.
	 * 
	 * @param shell
	 *            The shell for the dialog
	 * @param teamRepository
	 *            The team repository connection
	 * @return The chosen workspace
	 */
	protected IWorkspace openWorkspaceChooserDialog(Shell shell, ITeamRepository teamRepository) {
		IWorkspace result = null;

		AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, teamRepository, null, null, WORKSPACES_OR_STREAMS.WORKSPACES, 
				false, null, null);
		if (wrapper != null)
			result = wrapper.getWorkspace();

		return result;
	}

	/**
	 * @return SelectionListener for create workspace button
	 */
	protected SelectionListener getCreateWorkspaceListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openWorkspaceCreationDialog();
			}
		};
	}

	/**
	 * Open the create workspace wizard
	 */
	protected void openWorkspaceCreationDialog() {
		NewWorkspaceWizard wizard = new NewWorkspaceWizard(UIContext.createPartContext(this), getTeamRepository(), false,
				new IPartResult<AbstractPlaceWrapper>() {
					public void setResult(AbstractPlaceWrapper result) {
						setWorkspace(result.getWorkspace());
					}
				}, true, IReadScope.FACTORY.createPublicScope());
		new WizardDialog(workspaceTitleHyperlink.getShell(), wizard).open();
	}

	/**
	 * @param newWorkspace
	 * 
	 * Update the buildDefinition and set the workspace
	 */
	protected void setWorkspace(IWorkspace newWorkspace) {
		// A null workspace, as returned by a cancelled chooser, changes nothing.
		if (newWorkspace != null) {
			workspace = newWorkspace;
			retrieveTargetStreamFromBuildWorkspace(workspace, null);
			IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
			property.setValue(workspace.getItemId().getUuidValue());
			setWorkspaceNameText(workspace.getName(), true);
			// Also update the old teamz workspace UUID property if it is present
			IBuildProperty oldWorkspaceProperty = buildDefinitionWorkingCopy.getProperty("teamz.scm.workspaceUUID"); //$NON-NLS-1$
			if( oldWorkspaceProperty != null ) {
				oldWorkspaceProperty.setValue(workspace.getItemId().getUuidValue());			
			}
			// validate runs after the name is set, so the workspace-required error clears. The
			// flow check follows, but only for dependency builds.
			validate();
			setDirty(true);
			if(shouldShowWorkspaceFlowWarning()) {
				checkWorkspaceFlow();
			}
		}
	}

	/**
	 * Check whether the workspace contains the deliver flow properly, if has any problems, we will prompt it.
	 * 
	 */
	private void checkWorkspaceFlow() {
		CurrentFlows flows = null;
		if (workspace != null) {
			// The current flows are read through the internal Workspace class, so the workspace
			// held here must be that implementation for the cast to succeed.
			Workspace ws = (Workspace) workspace;
			flows = ws.getCurrentFlows();
		}
		// Only a current deliver flow clears the flow message. The message is added through
		// addErrorMessage but carries a WARNING status.
		if (flows != null && flows.getCurrentDeliverFlow() != null) {
			// OK... remove any existing error message
			removeMessage(WORKSPACE_FLOW_WARNING_ID);
		} else {
			// Create a message for the message area
			addErrorMessage(WORKSPACE_FLOW_WARNING_ID,
					Messages.FileAgentJazzScmConfigurationEditor_WORKSPACE_FLOW_WARNING_SHORT,
					new Status(IStatus.WARNING, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
							Messages.FileAgentJazzScmConfigurationEditor_WORKSPACE_FLOW_WARNING));
		}

		//check whether the stream already support scanning
		final IScanConfiguration[] scanConfiguration = new IScanConfiguration[1];
		// The scan configuration lookup runs as a job, and join blocks the calling thread until it
		// finishes. The one-element array carries the result out of the anonymous class. A
		// TeamRepositoryException is logged and treated the same as having no configuration.
		Job job = new Job(""){ //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (stream != null) {
						scanConfiguration[0] = getScdClient().getScanConfiguration(stream);
					}
				} catch (TeamRepositoryException tre) {
					BuildUIPlugin.log(tre);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		
		try {
			job.join();
		} catch (InterruptedException e) {
		}

		// Without a configuration, the warning names the stream when one is known; with no stream,
		// the workspace flow warning text is shown instead. The key must match the one removed in
		// the holder's focus handler.
		if (scanConfiguration[0] == null) {
			if (stream != null) {
				addWarningMessage("STREAM_NOT_SCANNED_WARNING_ID", NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_STREAM_NOT_SUPPORT_SCANNING_WARNING,stream.getName()), //$NON-NLS-1$
						streamNoScanningWarningHolder);
				
			} else {
				addWarningMessage("STREAM_NOT_SCANNED_WARNING_ID", Messages.FileAgentJazzScmConfigurationEditor_WORKSPACE_FLOW_WARNING, streamNoScanningWarningHolder); //$NON-NLS-1$
			}

		} else {
			removeMessage("STREAM_NOT_SCANNED_WARNING_ID", streamNoScanningWarningHolder); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Check whether we need warn user issue for flow.
	 * At this moment, for ibm i ant jazz scm  and zos ant jazz scm, we may need warn user for issue the flow.
	 * @return whether the workspace flow warning should be shown
	 */
	private boolean shouldShowWorkspaceFlowWarning() {
		 return IBuildUtility.isDependencyBuild(buildDefinitionWorkingCopy);
	}

	/**
	 * Fetch the workspace.
	 * 
	 * @param workspaceHandle 
	 * @param monitor 
	 * @return The complete item representing the workspace
	 * @throws TeamRepositoryException
	 */
	protected IWorkspace fetchWorkspace(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {

		return (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(workspaceHandle, IItemManager.DEFAULT, monitor);

	}

	/**
	 * Derive the target stream from the workspace.
	 * 
	 * @param workspace
	 * @param monitor 
	 */
	protected void retrieveTargetStreamFromBuildWorkspace(IWorkspace workspace, IProgressMonitor monitor)  {
		// The previous stream is cleared first, so a null workspace, or one without a default
		// deliver flow, never keeps the stream of an earlier selection. When a flow exists, the
		// job below fills in the stream after this method has returned.
		stream = null;
		
		if (workspace == null){
			return;
		}
		
		CurrentFlows cf = ((Workspace) workspace).getCurrentFlows();
		if(cf != null && cf.getDefaultDeliverFlow() != null){
			UIUpdaterJob job = new UIUpdaterJob("Retrieve Stream") { //$NON-NLS-1$
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					try{
						UUID uuid = cf.getDefaultDeliverFlow();
						IWorkspaceHandle streamHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(uuid, null);												
						// REFRESH, unlike the DEFAULT used in fetchWorkspace, asks the item
						// manager for a current copy from the repository instead of a cached one.
						stream = (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(streamHandle, IItemManager.REFRESH, monitor);
						return Status.OK_STATUS;
					} catch(TeamRepositoryException e){
						// On failure the stream stays null, which keeps the always-load component
						// selector disabled.
						stream = null;
						String workspaceName = "Unreachable"; //$NON-NLS-1$
						if(workspace != null){
							workspaceName = workspace.getName();
						}
						return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
								NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_RETRIEVE_TARGET_STREAM_ERROR, workspaceName), e);
					}
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// runInUI can run after the editor's widgets are gone, hence the disposal
					// check. The composite is enabled only when a stream is known and fetch-all is
					// checked, the same condition used in getFetchAllSelectionListener.
					if(alwaysLoadComponentComposite != null && !alwaysLoadComponentComposite.isDisposed()){
						alwaysLoadComponentComposite.setEnabled(stream != null && fetchAllCheckbox.getSelection());	
						alwaysLoadComponentComposite.setWorkspace(stream);
					}
					
					return Status.OK_STATUS;
				}
			};		  	    
			job.schedule();			  
		}

	}
	
	/**
	 * Show the workspace name in the editor and check the workspace flow if needed.
	 * 
	 * @param workspaceName the workspace name
	 */
	protected void handleUpdateWorkspaceText(final String workspaceName) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!workspaceNameText.isDisposed()) {
					setWorkspaceNameText(workspaceName, true);
				}
				if(shouldShowWorkspaceFlowWarning()) {
					checkWorkspaceFlow();
				}
			}
		});
	}

	/**
	 * Add vertical space of the specified height and columns
	 * 
	 * @param parent
	 *            The parent composite
	 * @param height
	 *            The amount of space to add
	 * @param horizontalSpan
	 *            The number of columns that will receive the spacer
	 */
	private void createSpacer(Composite parent, int height, int horizontalSpan) {
		Label label = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, horizontalSpan);
		tableWrapData.heightHint = height;
		label.setLayoutData(tableWrapData);
	}

	/**
	 * Sets the workspace name text box to the given value. If a workspace is present sets the text color to be link-like and enables the link.
	 * 
	 * @param text
	 *            The desired value for the field
	 * @param workspaceSet
	 *            Indicates a workspace is set and can be launched
	 */
	private void setWorkspaceNameText(String text, boolean workspaceSet) {
		workspaceNameText.setText(text);
		workspaceNameText.setEnabled(workspaceSet);
		setWorkspaceTitleHyperlinkEnablement(workspaceSet);
	}

	/**
	 * Helper method to set enablement values on the title hyper link.
	 * 
	 * @param enabled
	 *            - Whether the link is enabled
	 */
	private void setWorkspaceTitleHyperlinkEnablement(boolean enabled) {
		// The disabled colour was taken from the text foreground, so a disabled link looks like
		// plain text. The enabled colour is the link's own foreground, captured when it was
		// created.
		workspaceTitleHyperlink.setForeground(enabled ? enabledHyperlinkForegroundColor : disabledHyperlinkForegroundColor);
		workspaceTitleHyperlink.setUnderlined(enabled);
		workspaceTitleHyperlink.setEnabled(enabled);
	}

	/**
	 * Helper method to create a label and text field.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param label
	 *            The label text.
	 * @param description
	 *            The description of the property (unused)
	 * @param textValue
	 *            The initial value for the text field
	 * @return The newly created text field.
	 */
	private Text createLabeledText(Composite parent, String label, String description, String textValue) {
		toolkit.createLabel(parent, label);

		Text text = toolkit.createText(parent, textValue);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		return text;
	}

	/**
	 * Helper method to check create a checkbox.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param label
	 *            The button label.
	 * @param description
	 *            The description of the property used to populate hover help
	 * @param propertyName
	 *            The name of the build property that is used to initialize the value
	 * @return The newly created checkbox.
	 */
	private Button createCheckbox(Composite parent, String label, String description, final String propertyName) {
		// Any {0} in the description receives the property name. If the definition lacks the
		// property, the box starts unchecked and clicks are not stored. Any value other than
		// "true", in any case, also reads as unchecked.
		final Button button = toolkit.createButton(parent, label, SWT.CHECK);
		TableWrapData data = new TableWrapData();
		data.colspan = 2;
		button.setLayoutData(data);
		IBuildProperty buildProperty;
		
		String tempDescription = description;
		buildProperty = null;
		if(propertyName != null) {
			buildProperty = buildDefinitionWorkingCopy.getProperty(propertyName);
			tempDescription = NLS.bind(tempDescription, propertyName);
		}
		
		if(buildProperty != null){
			button.setSelection(Boolean.parseBoolean(buildProperty.getValue()));
		}
		if(propertyName != null){
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IBuildProperty buildProperty = buildDefinitionWorkingCopy.getProperty(propertyName);
						if (buildProperty != null) {
							buildProperty.setValue(Boolean.toString(button.getSelection()));
							setDirty(true);
						}
				}
			});
		}

		addControlDecorator(button, tempDescription, SWT.RIGHT); 
		return button;
	}

	/**
	 * Handles fetch failure by displaying an error status in the workspace name text box.
	 * 
	 * @param status
	 *            The cause of the failure
	 */
	protected void handleFetchFailed(final IStatus status) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!workspaceNameText.isDisposed()) {
					String errorMessage = Messages.FileAgentJazzScmConfigurationEditor_ERROR_FETCHING;
					// ItemNotFoundException means the stored UUID no longer names a workspace, so
					// the deleted message replaces the generic fetch error.
					if(status.getException() instanceof ItemNotFoundException){
						errorMessage = Messages.FileAgentJazzScmConfigurationEditor_WORKSPACE_DELETED;
					}
					setWorkspaceNameText(errorMessage, false);
				}
			}
		});
	}

	/**
	 * @return Modify listener for load destination text box
	 */
	private ModifyListener getFetchDestinationModifiedListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				validate();

				IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$

				String destination = fetchDestinationText.getText().trim();
				// The trimmed value is stored, so leading and trailing blanks typed in the field
				// never reach the build property.
				property.setValue(destination);

				boolean workEnabled = workspaceNameText != null ? workspaceNameText.getText().trim().length() > 0 : false;
				
				// An empty destination unchecks and disables delete-load-directory and disables
				// fetch-before-build. Otherwise, fetch-before-build also needs a workspace name.
				if (destination.length() == 0) {
					deleteLoadDirectoryButton.setSelection(false);
					deleteLoadDirectoryButton.setEnabled(false);
					// A null event is passed because the delete listener does not read it. The
					// call stores false in deleteDestinationBeforeFetch so the property matches
					// the unchecked box.
					getDeleteBeforeFetchSelectionListener().widgetSelected(null);
					fetchWorkspaceBeforeBuildCheckbox.setEnabled(false);
				} else {
					deleteLoadDirectoryButton.setEnabled(true);
					fetchWorkspaceBeforeBuildCheckbox.setEnabled(workEnabled);
				}
				
				setLoadExcludeSectionsStatus(workEnabled);
				setDirty(true);
			}
		};
	}

	/**
	 * @return Modify listener for dataset prefix text box
	 */
	private ModifyListener getDatasetPrefixModifiedListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				validate();

				IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$

				String prefix = datasetPrefixText.getText().trim();

				boolean isIBMi = IBuildUtility.isIBMiDependencyBuild(buildDefinitionWorkingCopy);
				if (isIBMi) {
					// convert to upper case if no double quote characters are found
					if (prefix.indexOf('"') < 0) {
						prefix = prefix.toUpperCase();
					}
				}

				property.setValue(prefix);

				// Fetch-all and log-loading depend on a non-empty prefix, judged on the trimmed
				// value that was stored.
				if (prefix.length() == 0) {
					fetchAllCheckbox.setEnabled(false);
					logLoading.setEnabled(false);
				} else {
					fetchAllCheckbox.setEnabled(true);
					logLoading.setEnabled(true);
					
				}
				
				setDirty(true);
			}
		};
	}
	
	private ModifyListener getWorkSpaceNameTextModifiedListener(){
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				validate();
				
				String WorkSpace = workspaceNameText.getText().trim();
				boolean destTextNotEmpty = fetchDestinationText != null ? fetchDestinationText.getText().trim().length() > 0 : false;
				boolean isWorkEnable = false;
				
				if(WorkSpace.length() > 0){
					isWorkEnable = true;
				}
							
				// Fetch-before-build needs both a workspace name and a load destination.
				fetchWorkspaceBeforeBuildCheckbox.setEnabled((destTextNotEmpty && isWorkEnable));				
				setLoadExcludeSectionsStatus(isWorkEnable);
			}
		};
		
	}
	
	/**
	 * 
	 * @param workEnable , extra Judgment condition
	 * 
	 * 	This function will set exclude and load section widget status
	 */
	private void setLoadExcludeSectionsStatus(boolean workEnable){
		boolean loadWorkEnable = false;
		if(fetchWorkspaceBeforeBuildCheckbox != null && !fetchWorkspaceBeforeBuildCheckbox.isDisposed()){
			// A disabled checkbox can still be selected, so it must be both enabled and selected.
			// For example, clearing the load destination disables fetch-before-build without
			// unselecting it, and the load rules and exclude widgets turn off.
			if(fetchWorkspaceBeforeBuildCheckbox.isEnabled() && fetchWorkspaceBeforeBuildCheckbox.getSelection()){
				loadWorkEnable = true;
			}
		}
		
		boolean available = false;
		// The load rules, exclude components and create-folders widgets are usable only when a
		// workspace name is shown and fetch-workspace-before-build is enabled and selected. Each
		// clear button also needs a non-empty summary field.
		if(workEnable && loadWorkEnable){
			available = true;
		}
		
		//only update the load rules widgets if they have been created and are not disposed
		if(loadRulesClearButton != null && !loadRulesClearButton.isDisposed()){
			loadRulesSelectButton.setEnabled(available);
			if(loadRulesField != null && !loadRulesField.isDisposed() && available && loadRulesField.getText().trim().length()>0){
				loadRulesClearButton.setEnabled(true);
			}else{
				loadRulesClearButton.setEnabled(false);
			}
		}
		
		if(excludeComponentsSelectButton != null && !excludeComponentsSelectButton.isDisposed()){
			excludeComponentsSelectButton.setEnabled(available);
			if(excludeComponentsField != null && !excludeComponentsField.isDisposed() 
					&& available && excludeComponentsField.getText().trim().length()>0){
				excludeComponentsClearButton.setEnabled(true);
			}else{
				excludeComponentsClearButton.setEnabled(false);
			}
		}
		
		if(createFoldersForComponentsCheckbox != null && !createFoldersForComponentsCheckbox.isDisposed()) {
			createFoldersForComponentsCheckbox.setEnabled(available);
		}
	}
	
	/**
	 * @return SelectionListener for delete load directory checkbox
	 */
	protected SelectionListener getDeleteBeforeFetchSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				validate();

				IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.deleteDestinationBeforeFetch"); //$NON-NLS-1$

				property.setValue(Boolean.toString(deleteLoadDirectoryButton.getSelection()));
				setDirty(true);
			}
		};
	}

	/**
	 * @return Selection listener for accept before fetch checkbox
	 */
	protected SelectionListener getAcceptBeforeFetchSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				validate();

				IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.acceptBeforeFetch"); //$NON-NLS-1$

				property.setValue(Boolean.toString(acceptBeforeFetchButton.getSelection()));
				// keep the build only if changes checkbox in sync with accept before fetch
				buildOnlyIfChangesButton.setSelection(acceptBeforeFetchButton.getSelection());
				buildOnlyIfChangesButton.setEnabled(acceptBeforeFetchButton.getSelection());
				// The event is null here; the listener only reads the button and writes
				// buildOnlyIfChanges, so the property follows the selection forced above.
				getBuildOnlyIfChangesSelectionListener().widgetSelected(null);
				setDirty(true);
			}
		};
	}

	/**
	 * @return Selection listener for build only if changes checkbox
	 */
	protected SelectionListener getBuildOnlyIfChangesSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				validate();

				IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.scm.buildOnlyIfChanges"); //$NON-NLS-1$

				property.setValue(Boolean.toString(buildOnlyIfChangesButton.getSelection()));
				setDirty(true);
			}
		};
	}
	
	/**
	 * @return Selection listener for fetch workspace before build checkbox
	 */
	protected SelectionListener getFetchWorkspaceBeforeBuildSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				validate();

				IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.fetchWorkspaceBeforeBuild"); //$NON-NLS-1$

				boolean isSelected = fetchWorkspaceBeforeBuildCheckbox.getSelection();
				property.setValue(Boolean.toString(isSelected));
				// The load rules and exclude sections depend on this checkbox's selection, so they
				// are re-evaluated here.
				setLoadExcludeSectionsStatus(workspaceNameText != null ? workspaceNameText.getText().trim().length() > 0 : false);
				setDirty(true);
			}
		};
	}

	/**
	 * @return Selection listener for fetch all  checkbox
	 */
	protected SelectionListener getFetchAllSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				validate();

				IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.fetchAll"); //$NON-NLS-1$

				property.setValue(Boolean.toString(fetchAllCheckbox.getSelection()));
				alwaysLoadComponentComposite.setEnabled(stream != null && fetchAllCheckbox.getSelection());
				setDirty(true);
			}
		};
	}

	/**
	 * @return Selection listener for logLoading checkbox
	 */
	protected SelectionListener getLogLoadingSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
				buildDefinitionWorkingCopy.setProperty("team.enterprise.scm.log.loading", Boolean.toString(logLoading.getSelection())); //$NON-NLS-1$
				
				setDirty(true);
			}
		};
	}
	
	/**
	 * Enables the load widgets only when the workspace name, resource prefix and destination are
	 * all non-empty. It never disables anything, so widgets that are already enabled stay enabled
	 * when a field is empty.
	 */
	protected void updateEnablement(){
		if (workspaceNameText.getText().trim().length() != 0 && datasetPrefixText.getText().trim().length() != 0 && fetchDestinationText.getText().trim().length() != 0) {
			fetchAllCheckbox.setEnabled(true);
			logLoading.setEnabled(true);
			loadRulesSelectButton.setEnabled(true);
			excludeComponentsSelectButton.setEnabled(true);
			deleteLoadDirectoryButton.setEnabled(true);
			fetchWorkspaceBeforeBuildCheckbox.setEnabled(true);
			createFoldersForComponentsCheckbox.setEnabled(true);
		}
	}

	/**
	 * Accessor for the build definition working copy
	 * 
	 * @return The build definition working copy
	 */
	public IBuildDefinition getBuildDefinitionWorkingCopy() {
		return buildDefinitionWorkingCopy;
	}

	/**
	 * Accessor for the workspace name text
	 * 
	 * @return The workspace nametext
	 */
	public Text getWorkspaceNameText() {
		return workspaceNameText;
	}

	/**
	 * Accessor for the destination text
	 * 
	 * @return The destination text
	 */
	public Text getFetchDestinationText() {
		return fetchDestinationText;
	}

	/**
	 * Accessor for the resource prefix text
	 * 
	 * @return The resource prefix text
	 */
	public Text getDatasetPrefixText() {
		return datasetPrefixText;
	}

	@Override
	protected String getContextHelpId() {
		String contextHelpId = null;
		// Any definition that is not an IBM i dependency build gets the z/OS help id.
		if (IBuildUtility.isIBMiDependencyBuild(buildDefinitionWorkingCopy)) {
			contextHelpId = "com.ibm.team.build.ui.editor_builddefinitionsystemibmiantjazzscm"; //$NON-NLS-1$
		} else {
			contextHelpId = "com.ibm.team.build.ui.editor_builddefinitionsystemzosantjazzscm"; //$NON-NLS-1$
		}
		return contextHelpId;
	}
	// zOS Ant Jazz SCM Load Rule STUFF
	/**
	 * Select JazzScm Load Rule files specifications.
	 * 
	 * @param initialSelection The initial selection
	 */
	protected Map<IComponentHandle, IFileItemHandle> openComponentLoadRulesSelector(Map<IComponentHandle, IFileItemHandle> initialSelection) {
		Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles = FileSelectionDialog.pickFilePerComponent(loadRulesField.getShell(), getTeamRepository(), workspace,
				Messages.FileAgentJazzScmConfigurationEditor_PICK_LOAD_RULES_DIALOG_DESCRIPTION, initialSelection);
		return componentLoadRuleFiles;
	}
	
	/**
	 * Replace the load rule file associations in this build definition with the new ones.
	 * 
	 * @param componentLoadRuleFiles The new set of load rules
	 */
	protected void setComponentLoadRules(Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles) {
		// A null map leaves the current rules, the property and the display unchanged.
		if (componentLoadRuleFiles != null) {			
			fComponentLoadRules= new ComponentLoadRules(componentLoadRuleFiles);
			String componentLoadRulesProperty = fComponentLoadRules.getBuildPropertySetting();
			buildDefinitionWorkingCopy.setProperty("team.enterprise.scm.componentLoadRules", componentLoadRulesProperty); //$NON-NLS-1$
			// Update display
			updateComponentLoadRules(fComponentLoadRules);
			//Mark the editor dirty
			setDirty(true);
		}
	}
	
	/**
	 * Update the display of the load rules.  The text field will indicate the number of loadrule files
	 * associated with the selected streams.
	 * 
	 * @param componentLoadRules The component id and file handle pairings.
	 */
	protected void updateComponentLoadRules(ComponentLoadRules componentLoadRules) {
		// The count is taken from fComponentLoadRules, which must already be set. With 0 files the
		// field is empty, 1 uses the singular message, and 3 binds 3 into the plural message.
		int numLoadRules = fComponentLoadRules.getLoadRuleFiles().values().size();
		String text = ""; //$NON-NLS-1$
		if (numLoadRules > 0) {
			text = numLoadRules > 1 ? Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT_MULTI : Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT;
		}
		loadRulesField.setText(NLS.bind(text, numLoadRules));
		loadRulesClearButton.setEnabled(numLoadRules > 0);
	}
	//End zOS Ant Jazz SCM Load Rule STUFF
	
	/**
	 * Set the current loadComponents model that is backing the UI
	 * 
	 * @param loadComponents
	 */
	protected synchronized void setLoadComponents(LoadComponents loadComponents) {
		// The getter and setter share the editor's lock.
		fLoadComponents = loadComponents;
	}
	
	/**
	 * Return the current loadComponents model that is backing the UI
	 * 
	 * @return the current loadComponents model
	 */
	protected synchronized LoadComponents getLoadComponents() {
		return fLoadComponents;
	}
	/**
	 * The load Components selected for the team load step have changed.
	 * 
	 * @param loadComponents The collection of components to add to the load 
	 * 
	 */
	protected void createNewLoadComponents(Collection<IComponentHandle> loadComponents) {
		if (loadComponents != null) {	
			LoadComponents componentsToExclude = new LoadComponents(loadComponents);
			// Set the loadComponents object
			setLoadComponents(componentsToExclude);
			String loadComponentsProperty = componentsToExclude.getBuildProperty();
			buildDefinitionWorkingCopy.setProperty("team.enterprise.scm.loadComponents", loadComponentsProperty); //$NON-NLS-1$
			// Update display
			updateLoadComponents();
			//Mark the editor dirty
			setDirty(true);
		}
	}
	
	/**
	 * Update the display of the load components widgets.  The text field will indicate the number of load components.
	 */
	protected void updateLoadComponents() {
		// getLoadComponents must return a model before this runs; createExcludeComponentsSection
		// sets one before its first call. Zero components give an empty field, 1 the singular
		// text, and 4 the plural text with 4 bound in.
		int numLoadComponents = getLoadComponents().getComponentHandles().size();
		if(numLoadComponents == 0 ) {
			excludeComponentsField.setText(""); //$NON-NLS-1$
		} else {
			String messageId = numLoadComponents > 1 ? Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT_MULTI : Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT;
			excludeComponentsField.setText(NLS.bind(messageId, numLoadComponents));
		}
		excludeComponentsClearButton.setEnabled(numLoadComponents > 0);
	}

	protected Collection<IComponentHandle> openLoadComponentsSelector(Collection<IComponentHandle> initialSelection) {
		ComponentSelectionDialog selectionDialog = new ComponentSelectionDialog(excludeComponentsField.getShell(),getTeamRepository(), workspace,
		        Messages.FileAgentJazzScmConfigurationEditor_PICK_LOAD_COMPONENTS_TITLE, Messages.FileAgentJazzScmConfigurationEditor_PICK_LOAD_COMPONENTS, initialSelection);
		Collection<IComponentHandle> result = initialSelection;
		// Only OK with a non-null result produces a new list. Each selected element is cast to
		// IComponent, so the dialog must return component items.
		if (selectionDialog.open() == Window.OK) {
			Object[] componentsSelected = (Object[]) selectionDialog.getResult();
			if (componentsSelected != null) {
				result = new ArrayList<IComponentHandle>(componentsSelected.length);
				for (int i=0; i < componentsSelected.length; i++) {
					result.add((IComponent)componentsSelected[i]);
				}
				return result;
			}
		}
		return result;
	}

	/**
	 * Decorate the input control with an information image and description that is shown while the control is active.
	 */
	private void addControlDecorator(Control targetControl, String descriptionText, int style) {
	
		// The information icon stays hidden until the control is activated and is hidden again on
		// deactivation. Text controls get a two-pixel margin so the icon sits clear of the field.
		final ControlDecoration dec = new ControlDecoration(targetControl, style);
		
		if (targetControl instanceof Text) {
			dec.setMarginWidth(2);
		}
			
		dec.setDescriptionText(descriptionText);
		dec.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
		dec.hide();
	
		Listener listener = new Listener() {
	
			@Override
			public void handleEvent(Event t) {
				if (t.type == SWT.Activate) {
					dec.show();
				}
				if (t.type == SWT.Deactivate) {
					dec.hide();
				}
			}
		};
		
		targetControl.addListener(SWT.Activate, listener);
		targetControl.addListener(SWT.Deactivate, listener);
	}

	protected IScdClient getScdClient() {
		// The client library is looked up once and then cached. The background jobs in this class
		// also call this method.
		if (scdClient == null)
			scdClient = (IScdClient) getTeamRepository().getClientLibrary(IScdClient.class);
		return scdClient;
	}
}
