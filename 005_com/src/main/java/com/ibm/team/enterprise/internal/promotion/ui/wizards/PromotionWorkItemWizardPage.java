/*
 * Lets the user pick a promotion build definition and work items, and shows the promotion options
 * for that definition. The options are source and outputs or source only, include children,
 * include impacted files, ignore changes, and ignore validation errors for impacted files. Each
 * option's state is copied into the shared configuration object as it changes. Whenever a
 * definition becomes known (at page creation, when the base page finishes its initial definition,
 * or after the browse dialog), a background job loads the user's override permission and then, on
 * the UI thread, loadPromotionSettings selects, enables or locks each control from the
 * definition's properties. validate adds promotion-specific rejections, and performFinish applies
 * a hidden credential section's properties to a working copy once. A separate job decides whether
 * the open-report work item checkbox is available.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtension;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtensionManager;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationWorkItemWizardPage;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemChooser;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableContentProvider;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableLabelProvider;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromotionDefinitionSelectionDialog;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.promotion.common.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.promotion.common.util.PromotionBuildUtil;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This wizard page implementation allows the user to choose a build
 * definition and a work item to feed into it.
 */
public class PromotionWorkItemWizardPage extends AbstractAutomationWorkItemWizardPage {
	/**
	 * Plugin dialog settings that ComputeWorkItemOptionJob reads for the remembered
	 * "isOpenReportWorkItem" value; when null, that checkbox defaults to selected.
	 */
	private IDialogSettings settings;

	/**
	 * Table content provider whose private list is rebuilt on every non-null input, so the table
	 * and getElementsAsList see the same handles.
	 */
	protected class WorkItemTableContentProvider extends AbstractWorkItemTableContentProvider {
		// The list of Promotion work items that will be displayed in the
		// workItem table.
		private List<IWorkItemHandle> contentList = null;

		public Object[] getElements(Object inputElement) {
			// Returns null rather than an empty array until a non-null input has arrived.
			return contentList == null ? null : contentList.toArray();
		}

		/**
		 * Only empties the list and keeps the list object, so a later inputChanged reuses it.
		 */
		public void dispose() {
			if (contentList != null) {
				contentList.clear();
			}
		}

		/**
		 * Clears and refills the list for a non-null input; a null input leaves the previous
		 * contents untouched.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			Object input = newInput;
			if (input != null) {
				if (contentList == null) {
					contentList = new ArrayList<IWorkItemHandle>();
				} else if (!contentList.isEmpty()) {
					contentList.clear();
				}

				// A single handle becomes a one-row table. A non-empty list is accepted when its
				// first element is a handle, and then all its elements are added. Any other input
				// leaves the list empty after the clear above.
				if (input instanceof IWorkItemHandle) {
					contentList.add((IWorkItemHandle) input);
				} else if (input instanceof List && !((List<?>) input).isEmpty() && ((List<?>) input).get(0) instanceof IWorkItemHandle) {
					contentList.addAll((List<IWorkItemHandle>) input);
				}

			}
		}

		/**
		 * Get the current elements in the Content Provider as a List.
		 * @return list of elements
		 */
		public List<IWorkItemHandle> getElementsAsList() {
			// Returns the live internal list rather than a copy, or null before the first non-null
			// input.
			return this.contentList;
		}

	}

	private WorkItemTableContentProvider fWorkItemTableContentProvider = null;

	/**
	 * Label provider that fetches each work item from the repository to show its id or its summary
	 * text.
	 */
	protected class WorkItemTableLabelProvider extends AbstractWorkItemTableLabelProvider
	{
		// The current text label.
		private String currentText = null;

		/**
		 * No column shows an image.
		 */
		public Image getColumnImage(Object item, int columnIndex) {
			return null;

		}
		/**
		 * Each cell resolves the full work item through the wizard container. run(true, false,
		 * ...) forks a thread, cannot be cancelled, and blocks until it ends. The anonymous
		 * runnable cannot assign a local variable, so it passes the text back through the
		 * currentText field. Example: column 0 of work item 42 yields "42"; column 1 yields the
		 * plain text of its HTML summary.
		 */
		public String getColumnText(Object i, int col) {

			// i is an IWorkItemHandle; column 0 shows the work item id,
			// any other column shows the summary.

			final IWorkItemHandle item = (IWorkItemHandle)i;
			
			// configuration is the outer page's field, so the repository is always the one
			// currently chosen for the wizard.
			final IWorkItemClient workItemClient = (IWorkItemClient)  configuration.getTeamRepository().getClientLibrary(IWorkItemClient.class);

			try {
				// Need to set up a progress monitor dialog so that the UI is not held up when retrieving the item
				getContainer().run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							IWorkItem workItem = (IWorkItem)workItemClient.getAuditableCommon().resolveAuditable(item,
									IWorkItem.FULL_PROFILE, null);
							// Only index 0 shows the id; every other index shows the summary.
							if (col == 0) {
								int itemId = workItem.getId();
								setCurrentText(String.valueOf(itemId));
							} else {
								setCurrentText(workItem.getHTMLSummary().getPlainText());
							}
						} catch (TeamRepositoryException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Returns what the runnable stored. If resolution threw, this is the text left by the
			// last successful call, or null on the very first call.
			return getCurrentText();
		}
		/**
		 * Listeners are not stored, so this provider never fires label change events.
		 */
		public void addListener(ILabelProviderListener listener) {
		}
		public void dispose() {
		}
		/**
		 * No property change causes a cell to be relabelled.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		public void removeListener(ILabelProviderListener listener) {
		}
		/**
		 * Get the current text that will be shown for the label provider.
		 * @return Returns the currentText.
		 */
		private String getCurrentText() {
			return currentText;
		}
		/**
		 * Set the current text that will be shown in the label provider.
		 * @param currentText
		 *            The currentText to set.
		 */
		private void setCurrentText(String currentText) {
			this.currentText = currentText;
		}
	}

	/**
	 * Reads one configuration property of the definition under the given element id through the
	 * factory singleton.
	 */
	private String getPromotionPropertyValue(IBuildDefinition promotionDef, String elementID, String propertyID) 
	{
		PromotionBuildPropertyFactory propertyFactory = PromotionBuildPropertyFactory.getInstance();
		
		return propertyFactory.getConfigurationPropertyValue(propertyID, elementID, promotionDef); 
	}

	/**
	 * Runs on the UI thread because it changes widgets; initializePromotionArea posts it there
	 * after the permission has loaded. It first enables all six controls. It then reads the
	 * definition's properties: each "decide" flag defaults to true when absent, and each value
	 * defaults to false. A value is applied when it is present and its decide flag is absent or
	 * false, and its control is then locked unless the user may override. Example:
	 * include.children "true" with no decide flag selects the checkbox, enables it only with
	 * override permission, and sets includeChildren to true in configuration.
	 */
	private void loadPromotionSettings() 
	{
		// get default settings
		sourceOnlyButton.setEnabled(true);
		sourceAndBinariesButton.setEnabled(true);
		includeChildrenButton.setEnabled(true);
		considerIgnoreChangesButton.setEnabled(true);
		includeImpactedFilesButton.setEnabled(true);
	    ignoreValidationErrorForImpactedFilesButton.setEnabled(true);
		// Snapshot of the permission stored by loadPermission2OverridePromotionSettings; it is
		// false if that lookup never succeeded.
		boolean hasOverridePermission = this.hasPermission2Override;
		
		IBuildDefinition promotionDefinition = configuration.getChosenDefinition();
		// Without a chosen definition, elementID and every property stay null, so only the
		// defaults below apply.
		String elementID = null;
		
		String buildPropertyDecideAll        					 = null;
		String buildPropertyDecideIncludeChildren            	 = null;
		String buildPropertyDecideIgnoreChanges              	 = null;
		String buildPropertyDecideIncludeImpacted            	 = null;
		String buildPropertyDecideIgnoreValidationErrorForImpactedFiles       = null;
		
		String buildPropertySourceOnly               			 = null;			
		String buildPropertyIncludeChildren          			 = null;
		String buildPropertyIgnoreChanges            			 = null;
		String buildPropertyIncludeImpacted          			 = null;
		String buildPropertyIgnoreValidationErrorForImpactedFiles  = null;
		
		if (promotionDefinition != null) 
		{
			// The element id under which properties are read depends on the kind of promotion
			// definition; validate makes the same choice.
			if (PromotionBuildUtil.isIBMiPromotionBuild(promotionDefinition)) 
			{
				elementID 									= getConfigurationElementIDIBMi();
			} 
			else 
			{
				elementID 									= getConfigurationElementID();
			}
			buildPropertyDecideAll 						    = this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.decide.in.promotion"); //$NON-NLS-1$
			buildPropertyDecideIncludeChildren              = this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.decide.include.children"); //$NON-NLS-1$
			buildPropertyDecideIgnoreChanges                = this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes"); //$NON-NLS-1$
			buildPropertyDecideIncludeImpacted              = this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.decide.include.impacted"); //$NON-NLS-1$
			
			buildPropertySourceOnly               			= this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.sourceonly"); //$NON-NLS-1$
			buildPropertyIncludeChildren          			= this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.include.children"); //$NON-NLS-1$
			buildPropertyIgnoreChanges            			= this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.ignore.changes"); //$NON-NLS-1$
			buildPropertyIncludeImpacted          			= this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.include.impacted"); //$NON-NLS-1$
			buildPropertyIgnoreValidationErrorForImpactedFiles = this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.ignore.validation.error.for.impacted.files"); //$NON-NLS-1$
			buildPropertyDecideIgnoreValidationErrorForImpactedFiles = this.getPromotionPropertyValue(promotionDefinition,elementID,"com.ibm.team.enterprise.promotion.workitem.decide.ignore.validation.error.for.impacted.files"); //$NON-NLS-1$
		}
		
    	// Kept in a field so updateIncludeImpactedFilesEnablement can restore the definition's
    	// value when the user switches back to source and outputs; an absent property gives false.
    	isInlcudeImpacted = ((buildPropertyIncludeImpacted  != null) && (buildPropertyIncludeImpacted  != null)) ?  Boolean.parseBoolean(buildPropertyIncludeImpacted) : false;
    	boolean sourceOnly = ((buildPropertySourceOnly  != null) && (buildPropertySourceOnly  != null)) ?  Boolean.parseBoolean(buildPropertySourceOnly) : false;
    	
		// Boolean.parseBoolean returns false for anything other than a case-insensitive "true", so
		// any other explicit value turns a decide flag off, while an absent property leaves it on.
		boolean isDecideAllInPromotion = true;
		if (buildPropertyDecideAll != null) {
			isDecideAllInPromotion = Boolean.parseBoolean(buildPropertyDecideAll);
		}
		boolean isDecideIncludeChildren = true;
		if (buildPropertyDecideIncludeChildren != null) {
			isDecideIncludeChildren = Boolean.parseBoolean(buildPropertyDecideIncludeChildren);
		}
		boolean isDecideIgnoreChanges = true;
		if (buildPropertyDecideIgnoreChanges != null) {
			isDecideIgnoreChanges = Boolean.parseBoolean(buildPropertyDecideIgnoreChanges);
		}
		boolean isDecideIgnoreValidationErrorForImpactedFiles = true;
		if (buildPropertyDecideIgnoreValidationErrorForImpactedFiles != null) {
			isDecideIgnoreValidationErrorForImpactedFiles = Boolean.parseBoolean(buildPropertyDecideIgnoreValidationErrorForImpactedFiles);
		}
		// Stored in a field because updateIncludeImpactedFilesEnablement uses it later when the
		// radios change.
		isDecideIncludeImpacted = true;
		if (buildPropertyDecideIncludeImpacted != null) {
			isDecideIncludeImpacted = Boolean.parseBoolean(buildPropertyDecideIncludeImpacted);
		}
	    
		// first set source only properties if overridden by the definition
	    if (isDecideAllInPromotion || (!isDecideAllInPromotion && buildPropertyDecideAll == null)) 
	    {
	    	sourceAndBinariesButton.setSelection(true);
	    	this.includeImpactedFilesButton.setEnabled(isDecideIncludeImpacted);
	        this.configuration.setSourceOnly(false);
	    } 
	    else
	    {
			// Here the definition fixes the mode. The radios are locked unless the user may
			// override, and impacted files stays enabled only when outputs are included.
			sourceOnlyButton.setEnabled(hasOverridePermission);
	    	sourceAndBinariesButton.setEnabled(hasOverridePermission);

	    	sourceAndBinariesButton.setSelection(!sourceOnly);
	    	sourceOnlyButton.setSelection(sourceOnly);
			
	    	this.includeImpactedFilesButton.setEnabled(! sourceOnly);
	    	this.configuration.setSourceOnly(sourceOnly);
	    }
        // set include impacted properties if overridden by the definition
		if ((isDecideAllInPromotion || (!isDecideAllInPromotion && !sourceOnly)) && buildPropertyIncludeImpacted != null && (buildPropertyDecideIncludeImpacted == null || !isDecideIncludeImpacted)) {
			this.includeImpactedFilesButton.setEnabled(hasOverridePermission);
			this.includeImpactedFilesButton.setSelection(isInlcudeImpacted);
			this.configuration.setIncludeImpactedFiles(isInlcudeImpacted);
		}
        // set include children properties if overridden by the definition
		if (buildPropertyIncludeChildren != null && (buildPropertyDecideIncludeChildren == null || !isDecideIncludeChildren)) {
			boolean isIncludeChildren = Boolean.parseBoolean(buildPropertyIncludeChildren);
			this.includeChildrenButton.setSelection(isIncludeChildren);
			this.includeChildrenButton.setEnabled(hasOverridePermission);
			this.configuration.setIncludeChildren(isIncludeChildren);
		}
        // set ignore changes properties if overridden by the definition
		if (buildPropertyIgnoreChanges != null && (buildPropertyDecideIgnoreChanges == null || !isDecideIgnoreChanges)) {
			boolean isIgnoreChanges = Boolean.parseBoolean(buildPropertyIgnoreChanges);
			this.considerIgnoreChangesButton.setSelection(isIgnoreChanges);
			this.considerIgnoreChangesButton.setEnabled(hasOverridePermission);
			this.configuration.setConsiderIgnoreChanges(isIgnoreChanges);
		}
        // set ignore validation error for impacted files properties if overridden by the definition
		if (buildPropertyIgnoreValidationErrorForImpactedFiles != null && (buildPropertyDecideIgnoreValidationErrorForImpactedFiles == null || !isDecideIgnoreValidationErrorForImpactedFiles)) {
			boolean isIgnoreValidationError = Boolean.parseBoolean(buildPropertyIgnoreValidationErrorForImpactedFiles);
			this.ignoreValidationErrorForImpactedFilesButton.setSelection(isIgnoreValidationError);
			this.ignoreValidationErrorForImpactedFilesButton.setEnabled(hasOverridePermission);
			this.configuration.setIgnoreValidationErrorForImpactedFiles(isIgnoreValidationError);
		}
	}

	/**
	 * Constructor
	 * @param parent the parent shell
	 * @param selection the selection
	 * @param config the configuration object
	 */
    public PromotionWorkItemWizardPage(Shell parent, IStructuredSelection selection, IPromotionWizardConfiguration config) {	
    	// The base page receives the same configuration that is kept below under its promotion
    	// type.
    	super(parent, selection, config);
		this.configuration = config;
		// May be null; ComputeWorkItemOptionJob handles that case.
		this.settings = PromotionUIPlugin.getDefault().getDialogSettings();
	}

    /**
     * The configuration passed to the constructor, typed so the promotion setters such as
     * setSourceOnly and setIncludeImpactedFiles can be called.
     */
    private IPromotionWizardConfiguration configuration;

    private Button sourceOnlyButton;
    private Button sourceAndBinariesButton;
    private Button includeChildrenButton;
    private Button considerIgnoreChangesButton;
    private Button includeImpactedFilesButton;
    /**
     * Last scheduled ComputeWorkItemOptionJob; kept so that building the lower content again
     * cancels the earlier job.
     */
    private ComputeWorkItemOptionJob job;
    /**
     * Definition's include.impacted value, set by loadPromotionSettings.
     */
    private boolean isInlcudeImpacted=false;
    /**
     * Definition's decide flag for impacted files, set by loadPromotionSettings.
     */
    private boolean isDecideIncludeImpacted;
    /**
     * Written by the background permission job and read on the UI thread once that job has
     * finished.
     */
    private boolean hasPermission2Override=false;
	private Button ignoreValidationErrorForImpactedFilesButton;

	/**
	 * Operation id passed to getPermittedActions together with the action id below.
	 */
	private static final String PERMISSION_OVERRIDE_PROMOTION_SETTINGS_OPERATION_ID = "com.ibm.team.enterprise.promotion.ui.permission.workitem.override"; //$NON-NLS-1$

	private static final String PERMISSION_OVERRIDE_PROMOTION_SETTINGS_ACTION_ID = "overrideWorkitemPromotionSettingsAction"; //$NON-NLS-1$

	/**
	 * Covers the case where createCustomContentUpper ran before any definition existed, so the
	 * promotion settings still get loaded.
	 */
	@Override
	public void handleInitializeDefinitionComplete(
			IBuildDefinition initialDefinition) {
		super.handleInitializeDefinitionComplete(initialDefinition);
		// load promotion settings
		initializePromotionArea();
	}

	/**
	 * All option controls must exist before loadPromotionSettings runs, because it uses them
	 * without null checks; that is why settings load only after they are built.
	 */
	public void createCustomContentUpper(Composite parent) {
		Composite promotionComposite = new Composite(parent, SWT.NONE);
		promotionComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		promotionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Group optionsGroup = new Group(promotionComposite, SWT.NONE);
		optionsGroup.setText(Messages.PromotionWorkItemWizardPage_GROUP_PROMOTION_OPTIONS);
		optionsGroup.setLayout(GridLayoutFactory.fillDefaults().create());
		optionsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// The two radios share a parent group, which makes them mutually exclusive.
		sourceAndBinariesButton = new Button(optionsGroup, SWT.RADIO);
		sourceAndBinariesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_SOURCEANDOUTPUTS);
		sourceAndBinariesButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).create());

		sourceOnlyButton = new Button(optionsGroup, SWT.RADIO);
		sourceOnlyButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_SOURCEONLY);
		sourceOnlyButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());

		includeChildrenButton = new Button(optionsGroup, SWT.CHECK);
		includeChildrenButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_INCLUDECHILDREN);
		includeChildrenButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());

		includeImpactedFilesButton = new Button(optionsGroup, SWT.CHECK);
		includeImpactedFilesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_INCLUDEIMPACTED);
		includeImpactedFilesButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());

		Label horline = new Label(optionsGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(horline);

		// Nested group for the two validation-related checkboxes, indented under the main options.
		Group ignoreValidationGroup = new Group(optionsGroup, SWT.BORDER);
		ignoreValidationGroup.setText(Messages.PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORS);
		GridDataFactory.fillDefaults().indent(10, 0).applyTo(ignoreValidationGroup);
		GridLayoutFactory.fillDefaults().applyTo(ignoreValidationGroup);

		considerIgnoreChangesButton = new Button(ignoreValidationGroup, SWT.CHECK);
		considerIgnoreChangesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_IGNORECHANGES);
		considerIgnoreChangesButton.setLayoutData(GridDataFactory.fillDefaults().create());

		ignoreValidationErrorForImpactedFilesButton = new Button(ignoreValidationGroup, SWT.CHECK);
		ignoreValidationErrorForImpactedFilesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORFORIMPACTEDFILES);
		GridDataFactory.fillDefaults().applyTo(ignoreValidationErrorForImpactedFilesButton);
		
		/*
		 * configuration.getChosenDefinition() can be null here. In this case
		 * initializePromotionArea will be called by
		 * handleInitializeDefinitionComplete later.
		 */
		if (configuration.getChosenDefinition() != null) {
			initializePromotionArea();
		}

		// The page itself listens; widgetSelected dispatches on the event source.
		sourceOnlyButton.addSelectionListener(this);
		sourceAndBinariesButton.addSelectionListener(this);
		includeChildrenButton.addSelectionListener(this);
		considerIgnoreChangesButton.addSelectionListener(this);
		includeImpactedFilesButton.addSelectionListener(this);
		ignoreValidationErrorForImpactedFilesButton.addSelectionListener(this);
	}


	/**
	 * Loads settings in two steps. A TeamBuildJob fetches the override permission away from the UI
	 * thread, and its jobFinished posts loadPromotionSettings to the display thread. This order
	 * makes sure the permission is known before controls are locked or unlocked. Each call
	 * schedules its own job, which applies the definition chosen at the time it runs.
	 */
	private void initializePromotionArea() {
		new TeamBuildJob(Messages.PromotionConfigurationEditor_JOBNAME_LOAD_WI_PROMOTION_SETTINGS, true, configuration.getTeamRepository()) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				loadPermission2OverridePromotionSettings();

				return null;
			}

			@Override
			protected void jobFinished(IStatus status) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						loadPromotionSettings();
					}
				});

			}
		}.schedule();
	}
	
	/**
	 * Fetches the chosen definition's process area and asks the client process which of the given
	 * actions are permitted. Without a definition it returns early, and any exception is logged;
	 * both cases leave the previous value, which starts as false.
	 */
	private void loadPermission2OverridePromotionSettings() {

		try {
			ITeamRepository repository = getTeamRepository();
			if (this.configuration.getChosenDefinition() == null) {
				return;
			}
			IProcessAreaHandle processAreaHandle = this.configuration.getChosenDefinition().getProcessArea();
			IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle,
					0, null);
			IProcessClientService processService = (IProcessClientService) repository
					.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess = processService.getClientProcess(processArea, null);
			boolean permitted[] = clientProcess.getPermittedActions(processArea,
					PERMISSION_OVERRIDE_PROMOTION_SETTINGS_OPERATION_ID,
					new String[] { PERMISSION_OVERRIDE_PROMOTION_SETTINGS_ACTION_ID }, null);
			// The result array matches the single action id passed, so index 0 is the answer for
			// it.
			this.hasPermission2Override = permitted[0];
		} catch (Exception e) {
			PromotionUIPlugin.log(e);
		}
	}

	/**
	 * Created once and reused, so the table and later getElementsAsList calls share one list.
	 */
	@Override
	public AbstractWorkItemTableContentProvider getCommonContentProvider() {
		if (fWorkItemTableContentProvider == null) {
			fWorkItemTableContentProvider = new WorkItemTableContentProvider();
		} 
		return fWorkItemTableContentProvider;
	}

	private WorkItemTableLabelProvider fWorkItemTableLabelProvider = null;

	@Override
	public AbstractWorkItemTableLabelProvider getCommonLabelProvider() {
	   // Created once and reused for every table cell.
	   if (fWorkItemTableLabelProvider == null)
	   {
		   fWorkItemTableLabelProvider = new WorkItemTableLabelProvider();
	   }
	   return fWorkItemTableLabelProvider ;
	}
	
	@Override
	public String getDialogFinishLabel() {
		return Messages.PromotionWorkItemWizardPage_LABEL_FINISH;
	}

	@Override
	public String getDialogTitle() {
		return Messages.PromotionWorkItemWizardPage_TITLE;
	}

	/**
	 * Element id for ordinary promotion definitions; loadPromotionSettings and validate use
	 * getConfigurationElementIDIBMi for the other kind.
	 */
	@Override
	public String getConfigurationElementID() {
		return "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
	}

	public String getConfigurationElementIDIBMi() {
		return "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$
	}

	/**
	 * A new chooser is built on every call, bound to the current repository.
	 */
	public AbstractWorkItemChooser getWorkItemChooser() {
		return new PromotionWorkItemChooser(getShell(), configuration.getTeamRepository());
	}
	
	/**
	 * Every option control writes its state into configuration as soon as it changes. Clicking a
	 * radio fires events on both radios; both branches read sourceOnlyButton, so the final value
	 * is consistent. Unrelated sources go to the base page.
	 */
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		if (source == includeChildrenButton) {
            configuration.setIncludeChildren(includeChildrenButton.getSelection());
        } else if (source == sourceOnlyButton || source == sourceAndBinariesButton) {
            configuration.setSourceOnly(sourceOnlyButton.getSelection());
            // Refreshes the base build options state, which follows the source-and-outputs radio
            // through getBuildOptionsState, then updates impacted files for the new mode.
            updateBuildOptionsState();
            updateIncludeImpactedFilesEnablement();
        } else if (source == considerIgnoreChangesButton) {
            configuration.setConsiderIgnoreChanges(considerIgnoreChangesButton.getSelection());
        } else if (source == ignoreValidationErrorForImpactedFilesButton) {
            configuration.setIgnoreValidationErrorForImpactedFiles(ignoreValidationErrorForImpactedFilesButton.getSelection());
        } else if (source == includeImpactedFilesButton) {
        	configuration.setIncludeImpactedFiles(includeImpactedFilesButton.getSelection());
        } else if (source == browseDefinitionButton) {
        	PromotionDefinitionSelectionDialog selectionDialog = null;
        	if (configuration.getSelectionResult() != null && configuration.getSelectionResult().size() > 0) {
        		try 
        		{
        			IWorkItemHandle wHandle = (IWorkItemHandle) configuration.getSelectionResult().get(0);
        			IWorkItemCommon workItemClient = (IWorkItemCommon) configuration.getTeamRepository().getClientLibrary(IWorkItemCommon.class);
        			IProcessAreaHandle pAreaHandle = workItemClient.findProcessArea(wHandle, new NullProgressMonitor());
        			IProcessArea processArea = (IProcessArea) configuration.getTeamRepository().itemManager().fetchCompleteItem(pAreaHandle, 0, new NullProgressMonitor());
        			selectionDialog = new PromotionDefinitionSelectionDialog(getShell(), processArea, true);
        		} 
        		catch (TeamRepositoryException ex) 
        		{
        			PromotionUIPlugin.log(ex);
				}

        	} else {
        		selectionDialog = new PromotionDefinitionSelectionDialog(getShell(), null, true);
        	}
            if (selectionDialog != null && selectionDialog.open() == Window.OK) {
            	IBuildDefinition definition = selectionDialog.getFirstSelectedBuildDefinition();
                // The definition's UUID is kept as widget data and its id is shown; settings are
                // then reloaded for the new definition.
                definitionText.setData(definition.getItemId().getUuidValue());
                definitionText.setText(definition.getId());
                configuration.setChosenDefinition(definition);
                // load the new promotion settings 
                initializePromotionArea();
            }
            // The build options button is enabled only while a definition id is shown.
            buildOptionsButton.setEnabled(!definitionText.getText().equalsIgnoreCase("")); //$NON-NLS-1$
            validate();

        } else {
            super.widgetSelected(e);
        }
	}

	/**
	 * With outputs included, the checkbox is enabled when the definition leaves the choice open or
	 * the user may override. The definition's value is restored when the definition decides or the
	 * user may override, and configuration follows the checkbox. Example: decide flag false and no
	 * permission leaves enablement unchanged and selects isInlcudeImpacted. With source only, the
	 * option is cleared and disabled.
	 */
	private void updateIncludeImpactedFilesEnablement() {
        if (sourceAndBinariesButton.getSelection()) {
        	boolean hasPermission = this.hasPermission2Override;
        	if (this.isDecideIncludeImpacted || hasPermission)
            includeImpactedFilesButton.setEnabled(true);
        	if (! this.isDecideIncludeImpacted ||  hasPermission)
        		includeImpactedFilesButton.setSelection(isInlcudeImpacted);
            configuration.setIncludeImpactedFiles(includeImpactedFilesButton.getSelection());
        } else {
            includeImpactedFilesButton.setSelection(false);
            includeImpactedFilesButton.setEnabled(false);
            configuration.setIncludeImpactedFiles(false);
        }
    }

	@Override
	public String getDialogDescription() {
		return Messages.PromotionWorkItemWizardPage_DESCRIPTION;
	}

	/**
	 * @see com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationWorkItemWizardPage#getBuildOptionsState()
	 */
	protected boolean getBuildOptionsState() {
		if (sourceAndBinariesButton != null && !sourceAndBinariesButton.isDisposed())
			return sourceAndBinariesButton.getSelection();
		
		return super.getBuildOptionsState();
	}
	
	@Override
	protected String getHelpText() {
		return "com.ibm.team.build.ui.wizard_enterprise_promotion_workitem_selection"; //$NON-NLS-1$
	}

	/**
	 * The parent is not used. This cancels any earlier job and schedules a system job, which is
	 * hidden from progress views, to set up the report work item checkbox.
	 */
	public void createCustomContentLower(Composite parent) {
		if (job != null) {
			job.cancel();
		}
		job = new ComputeWorkItemOptionJob(""); //$NON-NLS-1$
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Adds two promotion checks before the base validation. A source definition that is an old
	 * dependency build gives the deprecated template error. A definition marked component-only
	 * gives the invalid definition error. Either one sets the message, marks the page incomplete
	 * and returns without calling super.validate.
	 */
	protected void validate() {
		IBuildDefinition promotionDef = configuration.getChosenDefinition();
		if (promotionDef != null) 
		{
			PromotionBuildPropertyFactory propertyFactory = PromotionBuildPropertyFactory.getInstance(); 
			// The source-definition property is read under the element id the factory resolves,
			// not the IBMi-or-default choice used below.
			String promotionConfigurationElementId = propertyFactory.resolvePropertyId("com.ibm.team.enterprise.promotion.build", promotionDef); //$NON-NLS-1$
			
			String sourceDefUUID = propertyFactory.getConfigurationPropertyValue("team.enterprise.promotion.sourceDefinition", promotionConfigurationElementId, promotionDef); //$NON-NLS-1$
			if (sourceDefUUID != null) {
				// Fetches from the repository on the calling thread, which is the UI thread when
				// triggered by the browse button.
				IBuildDefinition sourceDefinition = resolveBuildDefinition(sourceDefUUID);
				  if (sourceDefinition != null && IBuildUtility.isOldDependencyBuild(sourceDefinition))
				    {
				      setErrorMessage(com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
				      setPageComplete(false);
				      return;
				    }		
				}

			String elementID;
			if (PromotionBuildUtil.isIBMiPromotionBuild(promotionDef)) 
			{
				elementID = getConfigurationElementIDIBMi();
			} 
			else 
			{
				elementID = getConfigurationElementID();
			}
			
			String buildPropertyOnlyComponentPromotion = getPromotionPropertyValue(promotionDef, elementID, "com.ibm.team.enterprise.promotion.type.comp"); //$NON-NLS-1$
    		// Any value other than a case-insensitive "true", including an absent property, lets
    		// validation continue.
    		if (Boolean.parseBoolean(buildPropertyOnlyComponentPromotion)) {
		      setErrorMessage(Messages.PromotionWorkItemWizardPage_ERROR_INVALID_PROMOTION_DEF_WI);
		      setPageComplete(false);
		      return;
    		}		
	    }
		
	    super.validate();
	}

    /**
     * Returns null when there is no repository, the string is empty, or the fetch fails. The
     * string must not be null, because isEmpty is called on it; validate checks for null first.
     */
    private IBuildDefinition resolveBuildDefinition(String uuidValue)
    {
        if (getTeamRepository() != null && !uuidValue.isEmpty())
        {
            IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuidValue), null);
            IBuildDefinition buildDefinition;
            try
            {
              buildDefinition = (IBuildDefinition) getTeamRepository().itemManager().fetchCompleteItem(definitionHandle,
                  0, null);
              return buildDefinition;
            }
            catch (TeamRepositoryException e)
            {
                return null;
            }                
        }
        return null;
    }

	/**
	 * Does nothing once buildOptionsAreCustomized is set. Otherwise it finds the request-build
	 * section extension whose class attribute matches a fixed factory name and creates it over a
	 * working copy of the chosen definition. The section is built hidden, initialized, and applies
	 * its properties to the working copy, which then becomes the chosen definition. The flag is
	 * set even when no extension matched or a step failed, so this runs at most once.
	 */
	public void performFinish() {
		if (!buildOptionsAreCustomized) {
			// apply the credential section's properties to a working copy of the chosen definition
			List<IBuildProperty> originalProperties = configuration
					.getChosenDefinition().getProperties();
			IBuildDefinition workingCopy = (IBuildDefinition) configuration
					.getChosenDefinition().getWorkingCopy();

			RequestBuildSection credentialSection = null;
			RequestBuildDialogSectionExtension[] extensions = RequestBuildDialogSectionExtensionManager
					.getInstance().getRequestBuildDialogSectionExtensions();

			// The first matching extension that builds a section wins; a failure is logged and the
			// search goes on.
			for (RequestBuildDialogSectionExtension extension : extensions) {
				if (extension
						.getClassAttribute()
						.equals("com.ibm.rational.brinonix.buildagent.internal.ui.dialogs.ClientCredentialSection$Factory"))
 {
					try {
						credentialSection = extension
								.createSectionFactory()
								.createRequestBuildSection(
										createRequestBuildSectionSite(
												workingCopy, originalProperties));
						break;
					} catch (Exception e) {
						PromotionUIPlugin.log(e);
					}
				}
			}

			if (credentialSection != null) {
				try {
					// create the section hidden and excluded from the layout
					credentialSection.createContent((Composite) this.getControl());

					credentialSection.getSection().setVisible(false);
					Object layoutData = credentialSection.getSection()
							.getLayoutData();
					// Excluding the hidden section from the grid layout stops it taking space;
					// layout() then recomputes the page.
					if (layoutData instanceof GridData)
						((GridData) layoutData).exclude = true;

					((Composite) this.getControl()).layout();
					// initialize must run before initializationComplete, and both must run before
					// applyProperties reads the section's state.
					credentialSection
							.initialize(new NullProgressMonitor());
					credentialSection.initializationComplete();

					credentialSection.applyProperties(workingCopy);
					configuration.setChosenDefinition(workingCopy);

				} catch (Exception e) {
					PromotionUIPlugin.log(e);
				}
			}
			buildOptionsAreCustomized = true;
		}
	}

	/**
	 * Minimal site for the hidden section. It reports the definition, its original properties and
	 * the repository it came from, says the build is neither a rebuild nor personal, and has no
	 * engine, result or request. Property changes and messages are dropped, so section errors
	 * never appear on this page.
	 */
	private RequestBuildSectionSite createRequestBuildSectionSite(
			final IBuildDefinition buildDefinition,
			final List<IBuildProperty> originalProperties) {
		return new RequestBuildSectionSite() {

			@Override
			public void setProperty(String propertyName, Object value) {
			}

			@Override
			public void revalidate() {
			}

			@Override
			public void removeWarningMessage(Object objectId) {
			}

			@Override
			public void removeErrorMessage(Object objectId) {
			}

			@Override
			public void layoutChanged() {
			}

			@Override
			public boolean isRebuild() {
				return false;
			}

			@Override
			public boolean isPersonalBuild() {
				return false;
			}

			@Override
			public ITeamRepository getTeamRepository() {
				// The definition's origin is cast to the repository it was fetched from.
				return (ITeamRepository) buildDefinition.getOrigin();
			}

			@Override
			public List<IBuildProperty> getOriginalBuildProperties() {
				return originalProperties;
			}

			@Override
			public IBuildEngine getHandlingEngine() {
				return null;
			}

			@Override
			public IBuildResult getBuildResult() {
				return null;
			}

			@Override
			public IBuildRequest getBuildRequest() {
				return null;
			}

			@Override
			public IBuildDefinition getBuildDefinition() {
				return buildDefinition;
			}

			@Override
			public void addWarningMessage(Object objectId, String warningMessage) {
			}

			@Override
			public void addErrorMessage(Object objectId, String errorMessage) {
			}

		};
	}

	/**
	 * A job to compute any data that will affect the appearance of the work
	 * item pane
	 */
	private class ComputeWorkItemOptionJob extends UIUpdaterJob {

		/**
		 * Set in runInBackground and read by runInUI to decide whether the report work item option
		 * is offered.
		 */
		private boolean disabled = false;

		private ComputeWorkItemOptionJob(String name) {
			super(name);
		}

		/**
		 * Reads the project's result work item configuration for the page's process area. When
		 * several "resultWorkItem" elements exist, the last one's disable attribute wins. A
		 * repository failure is printed and leaves disabled false.
		 */
		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {

			try {
				IProcessArea processArea = getProcessArea();
				if (processArea != null) {
					IProcessClientService processService = (IProcessClientService) getTeamRepository()
							.getClientLibrary(IProcessClientService.class);
					IClientProcess clientProcess = processService
							.getClientProcess(processArea, null);
					IProcessConfigurationData data = clientProcess
							.getProjectConfigurationData(
									"com.ibm.team.enterprise.process.configuration.promotion.resultWorkItem", null); //$NON-NLS-1$
					if (data != null) {
						IProcessConfigurationElement[] elements = data
								.getElements();
						for (int i = 0; i < elements.length; i++) {
							IProcessConfigurationElement element = elements[i];
							if ("resultWorkItem".equals(element.getName())) { //$NON-NLS-1$
								disabled = Boolean.parseBoolean(element
										.getAttribute("disable")); //$NON-NLS-1$
							}
						}
					}

				}

			} catch (TeamRepositoryException ex) {
				ex.printStackTrace();
			}

			return super.runInBackground(monitor);
		}

		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			if (disabled) {
				openReportWorkItemButton.setSelection(false);
				openReportWorkItemButton.setEnabled(false);
				configuration.setOpenReportWorkItem(false);
			} else {
				if (settings == null) {
					openReportWorkItemButton.setSelection(true);
				}else{
					String keyValue = settings.get("isOpenReportWorkItem"); //$NON-NLS-1$
					openReportWorkItemButton.setSelection(keyValue == null ? true : Boolean.valueOf(keyValue));
					configuration.setOpenReportWorkItem(openReportWorkItemButton.getSelection());
				}
				
			}
			return super.runInUI(monitor);
		}
	}
}
