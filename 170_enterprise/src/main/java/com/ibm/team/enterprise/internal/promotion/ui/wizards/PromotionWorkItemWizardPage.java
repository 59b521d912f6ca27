/*
 * Lets the user choose the work items to promote and set the promotion options that the chosen
 * promotion definition allows them to change. createCustomContentUpper builds the option buttons.
 * Each time a definition is chosen, initializePromotionArea first fetches the user's override
 * permission in a background job, then loadPromotionSettings runs on the UI thread: it reads the
 * definition's properties, sets each button's selection and enablement, and copies the forced
 * values into the shared configuration. After that, widgetSelected copies every user click into
 * the same configuration. validate rejects unusable definitions, and performFinish may apply a
 * hidden credential section to a working copy of the definition.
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
import com.ibm.team.enterprise.build.common.promotion.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionBuildUtil;
import com.ibm.team.enterprise.common.ui.EESharedImages;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromotionDefinitionSelectionDialog;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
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

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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
 * User wizard page used by the Promotion User Wizard to choose work items for the promotion
 */
@SuppressWarnings("restriction")
public class PromotionWorkItemWizardPage extends AbstractAutomationWorkItemWizardPage {
    
    /**
     * Taken from the plugin's dialog settings; ComputeWorkItemOptionJob reads the
     * "isOpenReportWorkItem" key from it when it sets the default of the open-report button.
     */
    private final IDialogSettings settings;
    
    /**
     * Shared with the wizard: this page reads the chosen definition and the repository from it,
     * and writes every promotion option the user sees into it, either from a click or from a value
     * the definition forces.
     */
    private final IPromotionWizardConfiguration configuration;

	/**
	 * These buttons are created in createCustomContentUpper and stay null until then, so
	 * loadPromotionSettings and updateIncludeImpactedFilesEnablement must only run after the
	 * controls exist.
	 */
	private Button sourceOnlyButton;
	private Button sourceAndBinariesButton;
	private Button includeChildrenButton;
	private Button considerIgnoreChangesButton;
	private Button ignoreValidationErrorForImpactedFilesButton;
	private Button includeImpactedFilesButton;

    /**
     * Created lazily by getCommonContentProvider and getCommonLabelProvider, so each getter keeps
     * returning the same instance.
     */
    private WorkItemTableContentProvider fWorkItemTableContentProvider = null;
    private WorkItemTableLabelProvider fWorkItemTableLabelProvider = null;

    /**
     * The most recently scheduled open-report default job; createCustomContentLower cancels it
     * before it schedules a replacement.
     */
    private ComputeWorkItemOptionJob job;
    // variables to hold the value of promotion settings
    private boolean isInlcudeImpacted = false;
    /**
     * Starts true and is set false only when the definition has the decide-include-impacted
     * property set to "false". Together with the override permission, it decides whether the
     * include impacted button can be enabled or reset.
     */
    private boolean isDecideIncludeImpacted;

    /** whether the user may override the promotion settings of the definition */
	private boolean hasPermission2Override = false;

    /**
     * The operation ID and action ID passed to getPermittedActions to ask whether the user may
     * change the definition's locked work item promotion settings.
     */
    private static final String PERMISSION_OVERRIDE_PROMOTION_SETTINGS_OPERATION_ID = "com.ibm.team.enterprise.promotion.ui.permission.workitem.override"; //$NON-NLS-1$
    private static final String PERMISSION_OVERRIDE_PROMOTION_SETTINGS_ACTION_ID = "overrideWorkitemPromotionSettingsAction"; //$NON-NLS-1$

    /**
     * public Constructor for {@link PromotionWorkItemWizardPage}
     *
     * @param parent
     *                   - The parent shell
     * @param selection
     *                   - Used for the selection object context (Work item, Query or Build record)
     * @param config
     *                   - The promotion wizard configuration
     */
    public PromotionWorkItemWizardPage(Shell parent, IStructuredSelection selection,
            IPromotionWizardConfiguration config) {
        // The superclass receives the same object; it is also stored here under its
        // promotion-specific type so that the promotion setters and getters can be called on it.
        super(parent, selection, config);
        this.configuration = config;
        // May be null; runInUI checks for that and then checks the open-report button by default.
        this.settings = PromotionUIPlugin.getDefault().getDialogSettings();
    }

    /**
     * Local Work Item Table content provider
     */
    protected class WorkItemTableContentProvider extends AbstractWorkItemTableContentProvider {
        /**
         * Stays null until inputChanged receives a non-null input. After that, the same list is
         * cleared and refilled instead of being replaced.
         */
        private List<IWorkItemHandle> contentList = null;

        /**
         * Before any input has arrived this returns null rather than an empty array.
         */
        public Object[] getElements(Object inputElement) {
            return contentList == null ? null : contentList.toArray();
        }

        public void dispose() {
            if (contentList != null) {
                contentList.clear();
            }
        }

        /**
         * A single work item handle becomes a one-entry list. A non-empty List whose first element
         * is a handle is copied in full. Any other non-null input leaves the list empty. A null
         * input leaves the previous contents untouched.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            Object input = newInput;

            if (input != null) {
                // We can have many types of input object, so treat them accordingly
                if (contentList == null)
                    contentList = new ArrayList<IWorkItemHandle>();
                else if (!contentList.isEmpty())
                    contentList.clear();

                if (input instanceof IWorkItemHandle) {
                    contentList.add((IWorkItemHandle) input);
                } else if ((input instanceof List) && !((List<?>) input).isEmpty()
                        && ((List<?>) input).get(0) instanceof IWorkItemHandle) {
                    // Only the first element's type is checked before the whole list is cast and
                    // added.
                    contentList.addAll((List<? extends IWorkItemHandle>) input);
                }
            }
        }

        /**
         * Returns the live backing list, not a copy, so later inputChanged calls change what
         * callers hold.
         */
        public List<IWorkItemHandle> getElementsAsList() {
            return contentList;
        }

    }

    /**
     * Local Work Item Table label provider
     */
    protected class WorkItemTableLabelProvider extends AbstractWorkItemTableLabelProvider {

        /**
         * Carries the text from the resolve job back to getColumnText, which reads it once join
         * returns.
         */
        private String currentText = null;

        public Image getColumnImage(Object item, int columnIndex) {
            return null;
        }

        /**
         * Resolves the work item on each call by scheduling a job and waiting for it, so the label
         * is ready before this method returns. Column 0 shows the numeric ID, so ID 1234 becomes
         * "1234". Every other column shows the plain-text summary.
         */
        public String getColumnText(Object item, final int col) {
            final IWorkItemHandle itemHandle = (IWorkItemHandle) item;
            final IWorkItemClient workItemClient = (IWorkItemClient) configuration.getTeamRepository().getClientLibrary(
                    IWorkItemClient.class);

            // fetch the work item
            Job resolveWorkItemJob = new Job(Messages.PromotionWorkItemWizardPage_JOBNAME_RESOLVEWORKITEM) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // FULL_PROFILE loads the whole work item, which includes both the ID and
                        // the HTML summary used below.
                        IWorkItem workItem = (IWorkItem) workItemClient.getAuditableCommon().resolveAuditable(
                                itemHandle, IWorkItem.FULL_PROFILE, null);
                        if (col == 0) {
                            int itemId = workItem.getId();
                            setCurrentText(String.valueOf(itemId));
                        } else {
                            setCurrentText(workItem.getHTMLSummary().getPlainText());
                        }
                    } catch (TeamRepositoryException e) {
                        e.printStackTrace();
                        // On a repository error no text is set, so the method returns whatever
                        // currentText already held from the previous cell.
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }

            };
            // A non-user job does not open a progress dialog for each table cell.
            resolveWorkItemJob.setUser(false);
            resolveWorkItemJob.schedule();

            try {
                // Blocks the calling thread until the resolve job has finished, so currentText
                // holds this cell's value and not an earlier one.
                resolveWorkItemJob.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return getCurrentText();
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        /**
         * @return the currentText
         */
        private String getCurrentText() {
            return currentText;
        }

        /**
         * @param currentText the currentText to set
         */
        private void setCurrentText(String currentText) {
            this.currentText = currentText;
        }
    }

    /**
     * Callers treat a null result as "property not set on the definition" and fall back to their
     * own defaults.
     */
    private String getPromotionPropertyValue(IBuildDefinition promotionDef, String elementID, String propertyID) {
        return PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                propertyID, elementID, promotionDef);
    }

    /**
     * Each promotion option has a value property and a matching decide property. When the decide
     * property makes the value binding, the value is pushed onto the button and into the
     * configuration, and the button is enabled only if the user has override permission. Otherwise
     * the button keeps the user's choice.
     */
    private void loadPromotionSettings() {

        // set to the default desired state at first to handle the select change
		sourceOnlyButton.setEnabled(true);
		sourceAndBinariesButton.setEnabled(true);
        includeChildrenButton.setEnabled(true);
        considerIgnoreChangesButton.setEnabled(true);
        includeImpactedFilesButton.setEnabled(true);
        ignoreValidationErrorForImpactedFilesButton.setEnabled(true);
        
        // Read after the permission job in initializePromotionArea has finished, because this
        // method runs only from that job's jobFinished callback.
        boolean hasOverridePermission = this.hasPermission2Override;

        IBuildDefinition promotionDefinition = this.configuration.getChosenDefinition();
        String elementID = null;
        String buildPropertyDecideAll = null, buildPropertyDecideIncludeChildren = null;
        String buildPropertyDecideIgnoreChanges = null, buildPropertyDecideIncludeImpacted = null;
        String buildPropertyDecideIgnoreValidationErrorForImpactedFiles = null, buildPropertySourceOnly = null, buildPropertyIncludeChildren = null;
        String buildPropertyIgnoreChanges = null, buildPropertyIncludeImpacted = null;
        String buildPropertyIgnoreValidationErrorForImpactedFiles = null;
        // With no definition chosen, every property stays null, which leads to the defaults below:
        // source and outputs selected and the include impacted button enabled.
        if (promotionDefinition != null) {
            // Definitions of the alternate build type keep their promotion properties under the
            // element ID from getConfigurationElementIDIBMi, so that element is read for them.
            if (PromotionBuildUtil.isIBMiPromotionBuild(promotionDefinition)) {
                elementID = getConfigurationElementIDIBMi();
            } else {
                elementID = getConfigurationElementID();
            }
            buildPropertyDecideAll = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.decide.in.promotion"); //$NON-NLS-1$
            buildPropertyDecideIncludeChildren = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.decide.include.children"); //$NON-NLS-1$
            buildPropertyDecideIgnoreChanges = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes"); //$NON-NLS-1$
            buildPropertyDecideIncludeImpacted = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.decide.include.impacted"); //$NON-NLS-1$
            buildPropertySourceOnly = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.sourceonly"); //$NON-NLS-1$
            buildPropertyIncludeChildren = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.include.children"); //$NON-NLS-1$
            buildPropertyIgnoreChanges = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.ignore.changes"); //$NON-NLS-1$
            buildPropertyIncludeImpacted = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.include.impacted"); //$NON-NLS-1$
            buildPropertyIgnoreValidationErrorForImpactedFiles = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.ignore.validation.error.for.impacted.files"); //$NON-NLS-1$
            buildPropertyDecideIgnoreValidationErrorForImpactedFiles = getPromotionPropertyValue(promotionDefinition, elementID,
                    "com.ibm.team.enterprise.promotion.workitem.decide.ignore.validation.error.for.impacted.files"); //$NON-NLS-1$
        }
        
        // When the property is absent, include impacted defaults to false.
        // updateIncludeImpactedFilesEnablement later restores this value onto the button.
        this.isInlcudeImpacted = ((null != buildPropertyIncludeImpacted) && (null != buildPropertyIncludeImpacted)) ? Boolean
                .parseBoolean(buildPropertyIncludeImpacted) : false;
        boolean sourceOnly = ((null != buildPropertySourceOnly) && (null != buildPropertySourceOnly)) ? Boolean
                .parseBoolean(buildPropertySourceOnly) : false;
        // Each decide flag defaults to true when its property is absent, which means the user
        // decides by default.
        boolean isDecideAllInPromotion = true, isDecideIncludeChildren = true, isDecideIgnoreChanges = true;
        boolean isDecideIgnoreValidationErrorForImpactedFiles=true;
        if (null != buildPropertyDecideAll) {
            isDecideAllInPromotion = Boolean.parseBoolean(buildPropertyDecideAll);
        }

        if (null != buildPropertyDecideIncludeChildren) {
            isDecideIncludeChildren = Boolean.parseBoolean(buildPropertyDecideIncludeChildren);
        }
        if (null != buildPropertyDecideIgnoreChanges) {
            isDecideIgnoreChanges = Boolean.parseBoolean(buildPropertyDecideIgnoreChanges);
        }
        if (null != buildPropertyDecideIgnoreValidationErrorForImpactedFiles) {
            isDecideIgnoreValidationErrorForImpactedFiles=Boolean.parseBoolean(buildPropertyDecideIgnoreValidationErrorForImpactedFiles);
        }
        
        this.isDecideIncludeImpacted = true;
        if (null != buildPropertyDecideIncludeImpacted) {
        	this.isDecideIncludeImpacted = Boolean.parseBoolean(buildPropertyDecideIncludeImpacted);
        }

		// The source mode is forced only when decide-in-promotion is explicitly "false". For
		// example, decide "false" with sourceonly "true" selects source only, disables include
		// impacted and stores sourceOnly=true. The radio buttons stay enabled only with override
		// permission.
		if (!isDecideAllInPromotion && (null != buildPropertyDecideAll)) {
			sourceOnlyButton.setEnabled(hasOverridePermission);
			sourceAndBinariesButton.setEnabled(hasOverridePermission);
			sourceAndBinariesButton.setSelection(!sourceOnly);
			sourceOnlyButton.setSelection(sourceOnly);
			// decide if enable includeImpactedFilesButton
			includeImpactedFilesButton.setEnabled(!sourceOnly);
			// set the selection value as the configuration
			configuration.setSourceOnly(sourceOnly);
		} else {
			// Whenever the decide property is absent or true, source and outputs is selected and
			// sourceOnly=false is stored, whatever the sourceonly property says.
			sourceAndBinariesButton.setSelection(true);
			includeImpactedFilesButton.setEnabled(this.isDecideIncludeImpacted);
			// set the selection value as the configuration
			configuration.setSourceOnly(false);
		}

        // Include impacted is forced when its value is set and its decide flag is absent or false,
        // unless the source mode was forced to source only. Example: include.impacted "true" with
        // no decide property and source and outputs selected checks the box and stores true.
        if ((isDecideAllInPromotion || !sourceOnly)
                && (null != buildPropertyIncludeImpacted && (null == buildPropertyDecideIncludeImpacted || !this.isDecideIncludeImpacted))) {
        	includeImpactedFilesButton.setEnabled(hasOverridePermission);
        	includeImpactedFilesButton.setSelection(isInlcudeImpacted);
			// set the selection value as the configuration
			configuration.setIncludeImpactedFiles(this.isInlcudeImpacted);
        }
        
		// Unlike the source mode, an absent decide property here also makes the include children
		// value binding. Only an explicit decide "true" leaves the choice to the user.
		if ((null != buildPropertyIncludeChildren) && (null == buildPropertyDecideIncludeChildren || !isDecideIncludeChildren)) {
			boolean isIncludeChildren = Boolean.parseBoolean(buildPropertyIncludeChildren);
			includeChildrenButton.setSelection(isIncludeChildren);
			includeChildrenButton.setEnabled(hasOverridePermission);
			// set the selection value as the configuration
			configuration.setIncludeChildren(isIncludeChildren);
		}

        // Same rule as include children: the ignore changes value is forced unless its decide
        // property is explicitly "true".
        if ((null != buildPropertyIgnoreChanges) && (null == buildPropertyDecideIgnoreChanges || !isDecideIgnoreChanges)) {
            boolean isIgnoreChanges = Boolean.parseBoolean(buildPropertyIgnoreChanges);
			considerIgnoreChangesButton.setSelection(isIgnoreChanges);
			considerIgnoreChangesButton.setEnabled(hasOverridePermission);
			// set the selection value as the configuration
			configuration.setConsiderIgnoreChanges(isIgnoreChanges);
		}
        
		// Same rule for ignoring validation errors on impacted files; only an explicit decide
		// "true" leaves the check box under the user's control.
		if ((null != buildPropertyIgnoreValidationErrorForImpactedFiles)
				&& (null == buildPropertyDecideIgnoreValidationErrorForImpactedFiles || !isDecideIgnoreValidationErrorForImpactedFiles)) {
			boolean isIgnoreValidationError = Boolean.parseBoolean(buildPropertyIgnoreValidationErrorForImpactedFiles);
			ignoreValidationErrorForImpactedFilesButton.setSelection(isIgnoreValidationError);
			ignoreValidationErrorForImpactedFilesButton.setEnabled(hasOverridePermission);
			// set the selection value as the configuration
			configuration.setIgnoreValidationErrorForImpactedFiles(isIgnoreValidationError);
		}
    }

    @Override
    public void handleInitializeDefinitionComplete(IBuildDefinition initialDefinition) {
        // The superclass is called first so it can finish its own handling of the initial
        // definition. Then the promotion options are loaded for that definition.
        super.handleInitializeDefinitionComplete(initialDefinition);
        
        initializePromotionArea();
    }

    public void createCustomContentUpper(Composite parent) {
        // All option controls sit in this composite, which stretches horizontally only.
        Composite promotionComposite = new Composite(parent, SWT.NONE);

		promotionComposite.setLayout(GridLayoutFactory.fillDefaults()
				.margins(5, 5).create());
		promotionComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());

        Group optionsGroup = new Group(promotionComposite, SWT.NONE);
        optionsGroup.setText(Messages.PromotionWorkItemWizardPage_GROUP_PROMOTION_OPTIONS);
		optionsGroup.setLayout(GridLayoutFactory.fillDefaults().create());
		optionsGroup.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).create());
        
        // SWT radio buttons that share a parent are mutually exclusive, so source and outputs and
        // source only form one choice inside optionsGroup.
        sourceAndBinariesButton = new Button(optionsGroup, SWT.RADIO);
        sourceAndBinariesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_SOURCEANDOUTPUTS);
		sourceAndBinariesButton.setLayoutData(GridDataFactory.fillDefaults()
				.indent(5, 5).create());

        sourceOnlyButton = new Button(optionsGroup, SWT.RADIO);
        sourceOnlyButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_SOURCEONLY);
		sourceOnlyButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());

		includeChildrenButton = new Button(optionsGroup, SWT.CHECK);
        includeChildrenButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_INCLUDECHILDREN);
		includeChildrenButton.setLayoutData(GridDataFactory.fillDefaults()
				.indent(5, 0).create());
		
		includeImpactedFilesButton = new Button(optionsGroup, SWT.CHECK);
        includeImpactedFilesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_INCLUDEIMPACTED);
		includeImpactedFilesButton.setLayoutData(GridDataFactory.fillDefaults()
				.indent(5, 0).create());
        
		// Ignore validation errors group
		Group ignoreValidationGroup = new Group(optionsGroup, SWT.NONE);
		ignoreValidationGroup.setText(Messages.PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORS);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(ignoreValidationGroup);
		GridLayoutFactory.fillDefaults().applyTo(ignoreValidationGroup);

		// Consider/Ignore changes group
		Composite considerIgnoreChangesComposite = new Composite(ignoreValidationGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(considerIgnoreChangesComposite);
		GridDataFactory.fillDefaults().grab(true, false).indent(5, 5).applyTo(considerIgnoreChangesComposite);

		considerIgnoreChangesButton = new Button(considerIgnoreChangesComposite, SWT.CHECK);
		considerIgnoreChangesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_IGNORECHANGES);
		considerIgnoreChangesButton.setLayoutData(GridDataFactory.fillDefaults().create());
		
		Label considerIgnoreChangesTooltip = new Label(considerIgnoreChangesComposite, SWT.NONE);
		considerIgnoreChangesTooltip.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
		considerIgnoreChangesTooltip.setToolTipText(Messages.PromotionWorkItemWizardPage_DESC_IGNORECHANGES);
		GridDataFactory.swtDefaults().applyTo(considerIgnoreChangesTooltip);
		
		// Consider/Ignore validation errors for impacted files group
		Composite ignoreValidationErrorForImpactedFilesComposite = new Composite(ignoreValidationGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(ignoreValidationErrorForImpactedFilesComposite);
		GridDataFactory.fillDefaults().grab(true, false).indent(5, 0).applyTo(ignoreValidationErrorForImpactedFilesComposite);

		ignoreValidationErrorForImpactedFilesButton = new Button(ignoreValidationErrorForImpactedFilesComposite, SWT.CHECK);
		ignoreValidationErrorForImpactedFilesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORFORIMPACTEDFILES);
		GridDataFactory.fillDefaults().applyTo(ignoreValidationErrorForImpactedFilesButton);
		
		Label ignoreValidationErrorForImpactedFilesTooltip = new Label(ignoreValidationErrorForImpactedFilesComposite, SWT.NONE);
		ignoreValidationErrorForImpactedFilesTooltip.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
		ignoreValidationErrorForImpactedFilesTooltip.setToolTipText(Messages.PromotionWorkItemWizardPage_DESC_IGNOREVALIDATIONERRORFORIMPACTEDFILES);
		GridDataFactory.swtDefaults().applyTo(ignoreValidationErrorForImpactedFilesTooltip);

		// When a definition is already chosen, the options are loaded now. Otherwise they are
		// loaded later by handleInitializeDefinitionComplete or by the browse button.
		if (configuration.getChosenDefinition() != null) {
            initializePromotionArea();
        }

        // The page is the listener for all six buttons, and widgetSelected tells them apart by
        // event source. SWT setSelection calls do not fire selection events, which is why
        // loadPromotionSettings writes its forced values into the configuration itself.
        sourceOnlyButton.addSelectionListener(this);
        sourceAndBinariesButton.addSelectionListener(this);
        includeChildrenButton.addSelectionListener(this);
        considerIgnoreChangesButton.addSelectionListener(this);
        includeImpactedFilesButton.addSelectionListener(this);
        ignoreValidationErrorForImpactedFilesButton.addSelectionListener(this);
    }

    /**
     * Each call schedules a new job. The permission is fetched first and the settings are applied
     * afterwards, because the enablement set by loadPromotionSettings depends on
     * hasPermission2Override.
     */
    private void initializePromotionArea() {

        // Load the override permission in the background, then apply the
        // promotion settings of the chosen definition to the UI
        new TeamBuildJob(Messages.PromotionConfigurationEditor_JOBNAME_LOAD_WI_PROMOTION_SETTINGS, true, configuration.getTeamRepository()) {
			
            // The only background work is the permission lookup. Widgets are not touched here.
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				loadPermission2OverridePromotionSettings();
				return null;
			}
			
			protected void jobFinished(IStatus status) {
				// load previous promotion settings to the UI
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						loadPromotionSettings();
					}
				});
			}
		}.schedule();
    }
    
	/**
	 * Fetches the process area that owns the chosen definition and asks the client process whether
	 * the override action is permitted there. With no definition, or on any exception (which is
	 * logged), the flag keeps its previous value, which is false at first.
	 */
	private void loadPermission2OverridePromotionSettings() {
		try {
			ITeamRepository repository = getTeamRepository();
			if (this.configuration.getChosenDefinition() == null) {
				return;
			}
			// get the process area for this build definition
			IProcessAreaHandle processAreaHandle = this.configuration.getChosenDefinition()
							.getProcessArea();
			IProcessArea processArea = (IProcessArea) repository
							.itemManager().fetchCompleteItem(
											processAreaHandle, 0, null);
			IProcessClientService processService = (IProcessClientService) repository
							.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess = processService.getClientProcess(processArea, null);
			boolean[] permitted = clientProcess.getPermittedActions(processArea,
							PERMISSION_OVERRIDE_PROMOTION_SETTINGS_OPERATION_ID,
							new String[] { PERMISSION_OVERRIDE_PROMOTION_SETTINGS_ACTION_ID }, null);
			// One action ID was requested, so the answer is the single entry at index 0.
			this.hasPermission2Override = permitted[0];
        } catch (Exception e) { 
            PromotionUIPlugin.log(e);
		}
	}

    /**
     * Lazily creates the provider once and returns that same instance on every call.
     */
    public AbstractWorkItemTableContentProvider getCommonContentProvider() {
        if (fWorkItemTableContentProvider == null)
            fWorkItemTableContentProvider = new WorkItemTableContentProvider();

        return fWorkItemTableContentProvider;
    }

    /**
     * Lazily creates the label provider once; each later call returns the same instance.
     */
    public AbstractWorkItemTableLabelProvider getCommonLabelProvider() {
        if (fWorkItemTableLabelProvider == null)
            fWorkItemTableLabelProvider = new WorkItemTableLabelProvider();

        return fWorkItemTableLabelProvider;
    }

    public String getDialogFinishLabel() {
        return Messages.PromotionWorkItemWizardPage_LABEL_FINISH;
    }

    public String getDialogTitle() {
        return Messages.PromotionWorkItemWizardPage_TITLE;
    }

    /**
     * @return ID of the Definition editor configuration element.
     */
    public String getConfigurationElementID() {
        return "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
    }
    
    /**
     * @return ID of the IBM i Definition editor configuration element.
     */
    public String getConfigurationElementIDIBMi() {
        return "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$
    }

    /**
     * A new chooser is built on each call, bound to the page's shell and the configuration's
     * repository.
     */
    public AbstractWorkItemChooser getWorkItemChooser() {
        return new PromotionWorkItemChooser(getShell(),
                configuration.getTeamRepository());
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Object eventSource = event.getSource();
        if (eventSource == this.includeChildrenButton) {
            this.configuration.setIncludeChildren(this.includeChildrenButton
                    .getSelection());
        } else if (eventSource == this.sourceOnlyButton || eventSource == this.sourceAndBinariesButton) {
            this.configuration.setSourceOnly(this.sourceOnlyButton
                    .getSelection());
            
            // Source only selected will disable the request build options, or enable them when unselected
            updateBuildOptionsState();
            // Called after the build options update because it restores or clears include impacted
            // for the newly chosen mode.
            updateIncludeImpactedFilesEnablement();
        } else if (eventSource == this.considerIgnoreChangesButton) {
            this.configuration
                    .setConsiderIgnoreChanges(this.considerIgnoreChangesButton
                            .getSelection());
        } else if (eventSource == this.ignoreValidationErrorForImpactedFilesButton) {
            this.configuration
                    .setIgnoreValidationErrorForImpactedFiles(this.ignoreValidationErrorForImpactedFilesButton
                            .getSelection());
		} else if (eventSource == includeImpactedFilesButton) {
			configuration.setIncludeImpactedFiles(includeImpactedFilesButton.getSelection());
        } else if (eventSource == this.browseDefinitionButton) {

            PromotionDefinitionSelectionDialog selectionDialog = null;

            // When work items are already selected, the first one's process area scopes the
            // definition dialog. Without a selection the dialog is opened with a null process
            // area.
            if (this.configuration.getSelectionResult() != null
                    && this.configuration.getSelectionResult().size() > 0) {
                try {
                    IWorkItemHandle wHandle = (IWorkItemHandle) configuration.getSelectionResult()
                            .get(0);

                    IWorkItemCommon workItemClient = (IWorkItemCommon) configuration.getTeamRepository()
                            .getClientLibrary(IWorkItemCommon.class);
                    IProcessAreaHandle pAreaHandle = workItemClient.findProcessArea(wHandle,
                            new NullProgressMonitor());
                    IProcessArea processArea = (IProcessArea) configuration.getTeamRepository().itemManager()
                            .fetchCompleteItem(pAreaHandle, 0, new NullProgressMonitor());

                    selectionDialog = new PromotionDefinitionSelectionDialog(
                            this.getShell(), processArea, true);
                } catch (TeamRepositoryException e) {
                    PromotionUIPlugin.log(e);
                }

            } else {
                selectionDialog = new PromotionDefinitionSelectionDialog(
                        this.getShell(), null, true);
            }

            // On OK, the text field shows the definition ID and keeps its UUID string as data, and
            // the configuration takes the definition. The promotion options are then reloaded for
            // it.
            if (selectionDialog != null && selectionDialog.open() == Window.OK) {
                IBuildDefinition definition = selectionDialog
                        .getFirstSelectedBuildDefinition();
                this.definitionText.setData(definition.getItemId()
                        .getUuidValue());
                this.definitionText.setText(definition.getId());

                this.configuration.setChosenDefinition(definition);
                initializePromotionArea();
            }
            // Build options can be used whenever some definition text is present. validate then
            // re-checks the page against the possibly new definition.
            this.buildOptionsButton
                    .setEnabled(!this.definitionText.getText()
                            .equalsIgnoreCase("")); //$NON-NLS-1$
            this.validate();
        } else {
            super.widgetSelected(event);
        }

    }
    
    /**
     * When including sources and binaries is not selected, we disable the include impacted files option
     */
	private void updateIncludeImpactedFilesEnablement() {
		// With source and outputs selected, the box is enabled if the user decides or may
		// override. It is reset to the definition value if that value is locked or the user may
		// override. Example: decide true, no permission, coming back from source only: the box is
		// enabled but stays unchecked. Either way the configuration copies the box.
		if (this.sourceAndBinariesButton.getSelection()) {
			boolean hasPermission = this.hasPermission2Override;
			if (this.isDecideIncludeImpacted || hasPermission) {
				this.includeImpactedFilesButton.setEnabled(true);
			}
			if (!this.isDecideIncludeImpacted || hasPermission) {
				this.includeImpactedFilesButton.setSelection(this.isInlcudeImpacted);
			}
			this.configuration.setIncludeImpactedFiles(this.includeImpactedFilesButton.getSelection());
		} else {
			// Source only always clears, disables and stores false for include impacted.
			this.includeImpactedFilesButton.setSelection(false);
			this.includeImpactedFilesButton.setEnabled(false);
			this.configuration.setIncludeImpactedFiles(false);
		}
	}
	
    public String getDialogDescription() {
        return Messages.PromotionWorkItemWizardPage_DESCRIPTION;
    }
	
	@Override
	protected boolean getBuildOptionsState() {
	    // When the source and outputs button exists, the build options follow its selection
	    if (this.sourceAndBinariesButton != null && !this.sourceAndBinariesButton.isDisposed())
	    {
	        return this.sourceAndBinariesButton.getSelection();
	    }
	    else
	    {
	        return super.getBuildOptionsState();
	    }
	}

    protected String getHelpText() {
        // Help context ID for this wizard page.
        return "com.ibm.team.build.ui.wizard_enterprise_promotion_workitem_selection"; //$NON-NLS-1$
    }

    public void createCustomContentLower(Composite parent) {
        // The parent composite is not used. This only starts the job that sets the open-report
        // default, replacing any earlier run.
        if (job != null) {
            job.cancel();
        }

        job = new ComputeWorkItemOptionJob(""); //$NON-NLS-1$
        // A system job is not shown in progress views.
        job.setSystem(true);
        job.schedule();
    }
    
    @Override
    protected void validate() {
        
        // Source definitions that use the deprecated dependency build template are not supported
        IBuildDefinition promotionDef = this.configuration.getChosenDefinition();
        if (promotionDef != null) {
            // The element ID under which the source definition property is read is resolved for
            // this particular definition, not taken from getConfigurationElementID.
            String promotionConfigurationElementId = PromotionBuildPropertyFactory.getInstance()
                    .resolvePropertyId("com.ibm.team.enterprise.promotion.build", promotionDef); //$NON-NLS-1$
            //Get the source definition, if configured
            String sourceDefUUID = PromotionBuildPropertyFactory.getInstance()
                    .getConfigurationPropertyValue("team.enterprise.promotion.sourceDefinition", //$NON-NLS-1$
                            promotionConfigurationElementId, promotionDef);
            if (sourceDefUUID != null) {
                // A UUID that cannot be resolved gives null, and in that case this check is
                // skipped.
                IBuildDefinition sourceDefinition = resolveBuildDefinition(sourceDefUUID);
                if (sourceDefinition != null) {
                    if (IBuildUtility.isOldDependencyBuild(sourceDefinition)) {
                        setErrorMessage(com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
                        setPageComplete(false);
                        return;
                    }
                }
            }
            
            /*
             * Component-only promotion definitions cannot be used for a work item promotion
             */
            String elementID;
            if (PromotionBuildUtil.isIBMiPromotionBuild(promotionDef)) {
                elementID = getConfigurationElementIDIBMi();
            } else {
                elementID = getConfigurationElementID();
            }
            // An absent property makes parseBoolean return false, so only an explicit "true"
            // rejects the definition.
            String buildPropertyOnlyComponentPromotion = getPromotionPropertyValue(
                    promotionDef, elementID, "com.ibm.team.enterprise.promotion.type.comp"); //$NON-NLS-1$
            if (Boolean.parseBoolean(buildPropertyOnlyComponentPromotion)) {
                setErrorMessage(Messages.PromotionWorkItemWizardPage_ERROR_INVALID_PROMOTION_DEF_WI);
                setPageComplete(false);
                return;
            }
            
        }
        
        //if we are still good, call into the super and do the remainder of the validation
        super.validate();
    }
    
    /**
     * Attempt to resolve the build definition associated with the UUID. If no build definition is found or an error occurs, then null is returned.
     * @param uuidValue The UUID of the build definition to resolve
     * @return The associated build definition
     */
    private IBuildDefinition resolveBuildDefinition(String uuidValue) {
        // Returns null when there is no repository, when the UUID string is empty, or when the
        // fetch throws a repository exception.
        IBuildDefinition buildDefinition = null;
        if (getTeamRepository() != null && !uuidValue.isEmpty()) {
            IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(uuidValue), null);
            try {
                buildDefinition = (IBuildDefinition) getTeamRepository().itemManager().fetchCompleteItem(definitionHandle,
                        0, null);
            } catch (TeamRepositoryException e) {
                // Team repository exception -> buid definition not found ... nothing to do, return null
            }
        }
        return buildDefinition;
    }
    
    /*
     * Handles the BrinoNix credential section: the credential section factory
     * registered as a request build dialog section extension is used to create a
     * hidden section that applies its properties to a working copy of the chosen
     * definition.
     */
    public void performFinish() {
        // This runs only when the user has not customized the build options, and at most once. The
        // flag is set at the end whether or not a credential section was found.
        if (!buildOptionsAreCustomized) { 
            // The definition's properties are taken from the chosen definition before the working
            // copy exists and are handed to the section site as the originals.
            List<IBuildProperty> originalProperties = configuration.getChosenDefinition().getProperties();
            
            IBuildDefinition workingCopy = (IBuildDefinition) configuration.getChosenDefinition().getWorkingCopy();
    
            RequestBuildSection credentialSection = null;
            // Extensions are searched for one factory class name. The first one that creates a
            // section ends the loop; a failed creation is logged and the search goes on.
            RequestBuildDialogSectionExtension[] extensions = RequestBuildDialogSectionExtensionManager.getInstance().getRequestBuildDialogSectionExtensions();
            for (RequestBuildDialogSectionExtension extension : extensions) {
                if (extension.getClassAttribute().equals("com.ibm.rational.brinonix.buildagent.internal.ui.dialogs.ClientCredentialSection$Factory")) { //$NON-NLS-1$
                    try {
                        credentialSection = extension.createSectionFactory().createRequestBuildSection(createRequestBuildSectionSite(workingCopy, originalProperties));
                        break;
                    } catch (Exception e) {
                        PromotionUIPlugin.log(e);
                    }
                }
            }
            
            if (credentialSection != null) {
                try {
                    // The section needs a parent to build its controls. It is hidden and excluded
                    // from the grid so that it takes no space, and the page is laid out again.
                    credentialSection.createContent((Composite) getControl());
                
                    credentialSection.getSection().setVisible(false);
                    Object layoutData = credentialSection.getSection().getLayoutData();
                    if (layoutData instanceof GridData) {
                        ((GridData) layoutData).exclude = true;
                    }
                    ((Composite) getControl()).layout();
                    
                    // The section lifecycle runs in order: create content, initialize, signal
                    // completion, then applyProperties writes into the working copy. The working
                    // copy then replaces the chosen definition.
                    credentialSection.initialize(new NullProgressMonitor());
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
    
    /*
     * Minimal section site for the BrinoNix credential section.
     */
    private RequestBuildSectionSite createRequestBuildSectionSite(final IBuildDefinition buildDefinition, final List<IBuildProperty> originalProperties) {
        // A site without a dialog: every message and layout callback does nothing. It exposes only
        // the definition, its original properties and a repository, and reports neither a rebuild
        // nor a personal build.
        return new RequestBuildSectionSite() {
            public void setProperty(String propertyName, Object value) {
            }
            
            public void revalidate() {
            }
            
            public void removeWarningMessage(Object id) {
            }
            
            public void removeErrorMessage(Object id) {
            }
            
            public void layoutChanged() {
            }
            
            public boolean isRebuild() {
                return false;
            }
            
            public boolean isPersonalBuild() {
                return false;
            }
            
            public ITeamRepository getTeamRepository() {
                // The repository is taken from the definition's origin, cast to ITeamRepository.
                return (ITeamRepository) buildDefinition.getOrigin();
            }
            
            public List<IBuildProperty> getOriginalBuildProperties() {
                return originalProperties;
            }
            
            public IBuildEngine getHandlingEngine() {
                return null;
            }
            
            public IBuildResult getBuildResult() {
                return null;
            }
            
            public IBuildRequest getBuildRequest() {
                return null;
            }
            
            public IBuildDefinition getBuildDefinition() {
                return buildDefinition;
            }
            
            public void addWarningMessage(Object id, String warningMessage) {                
            }
            
            public void addErrorMessage(Object id, String errorMessage) {
            }
        };
    }
	
    // To check user preferences in order to tick or not the open report Work Item button
    private class ComputeWorkItemOptionJob extends UIUpdaterJob {

        /**
         * Written by runInBackground and read by runInUI, which runs after it.
         */
        private boolean disabled = false;

        private ComputeWorkItemOptionJob(String name) {
            super(name);
        }

        /**
         * Reads the project's result work item configuration. If several "resultWorkItem" elements
         * exist, the last one's disable attribute wins. An absent attribute parses as false.
         */
        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {

            try {

                IProcessArea processArea = getProcessArea();

                // Fetch the project configuration data

                if (processArea != null) {
                    IProcessClientService processService = (IProcessClientService) getTeamRepository()
                            .getClientLibrary(IProcessClientService.class);
                    IClientProcess clientProcess = processService.getClientProcess(processArea, null);
                    IProcessConfigurationData data = clientProcess.getProjectConfigurationData(
                            "com.ibm.team.enterprise.process.configuration.promotion.resultWorkItem", null); //$NON-NLS-1$
                    if (data != null) {
                        for (IProcessConfigurationElement element : data.getElements()) {
                            if ("resultWorkItem".equals(element.getName())) { //$NON-NLS-1$
                                disabled = Boolean.parseBoolean(element
                                        .getAttribute("disable")); //$NON-NLS-1$
                            }
                        }
                    }
                }
            } catch (TeamRepositoryException ex) {
                // On failure disabled stays false, so the UI phase falls back to the saved or
                // default choice.
                ex.printStackTrace();
            }

            return super.runInBackground(monitor);
        }

        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            // When disabled, the open-report button is unchecked and locked, and the configuration
            // is set to false.
            if (disabled) {
                openReportWorkItemButton.setSelection(false);
                openReportWorkItemButton.setEnabled(false);
                configuration.setOpenReportWorkItem(false);
            } else {
                // With no dialog settings the button is simply checked by default.
                if (settings == null) {
                    openReportWorkItemButton.setSelection(true);
                } else {
                    // A missing key means checked. Otherwise the saved "true" or "false" string is
                    // applied, and the configuration copies the button.
                    String keyValue = settings.get("isOpenReportWorkItem"); //$NON-NLS-1$
                    openReportWorkItemButton
                            .setSelection(keyValue == null ? true : Boolean.valueOf(keyValue).booleanValue());
                    configuration.setOpenReportWorkItem(openReportWorkItemButton.getSelection());
                }
            }
            return super.runInUI(monitor);
        }
    }

}
