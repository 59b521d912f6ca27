/*
 * Builds and validates the form page that edits a promotion configuration. Each widget for the
 * source and target build definitions, the promotion type, the advanced flags and the Ant settings
 * writes its value into a named property through setProperty and marks the editor dirty.
 * createContent lets the subclass lay out sections, then starts background jobs that load the
 * referenced build definitions, the target's stream and scan configuration, and the repository's
 * build engines. Loaded items are stored as data on the read-only text fields and links, where
 * validation and the host checks read them. A further job fills the component table from the
 * source definition's stream.
 */
package com.ibm.team.enterprise.internal.promotion.ui.editors;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.ui.dialogs.BuildUIDialogMessages;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditor;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorInput;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.build.ComponentListProperty;
import com.ibm.team.enterprise.build.common.promotion.build.ComponentListPropertyParser;
import com.ibm.team.enterprise.build.common.promotion.build.IComponentListProperty;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.enterprise.common.ui.EESharedImages;
import com.ibm.team.enterprise.common.ui.dialogs.MessagePromptDialog;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromotionBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.BuildUtils;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.client.internal.RepositoryItemProvider;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.providers.ItemProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Subclasses decide which sections appear by implementing layoutSections and calling the
 * create*Section methods, and they supply the promotion build type that filters the definition
 * selection dialog.
 */
public abstract class AbstractPromotionConfigurationEditor extends
        AbstractConfigurationEditor {
    
    /**
     * Keys under which validation messages are added; each check removes the message under the
     * same key when the problem is gone, so every key must stay distinct.
     */
    protected static final String VALIDATION_ERROR_NO_SOURCE_BUILD_DEFINITION = "validationErrorNoSourceBuildDefinition"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_NO_TARGET_BUILD_DEFINITION = "validationErrorNoTargetBuildDefinition"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_NO_SCAN_CONFIGURATION = "validationErrorNoScanConfiguration"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_SOURCE_AND_TARGET_NO_MATCH = "validationErrorSourceAndTargetNoMatch"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_PROMOTION_ENGINE_INVALID = "validationErrorPromotionEngineInvalid"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_SOURCE_ENGINE_INVALID = "validationErrorSourceEngineInvalid"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_TARGET_ENGINE_INVALID = "validationErrorTargetEngineInvalid"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_INVALID_PROMOTION_TYPE = "validationErrorInvalidPromotionType"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR_INVALID_BUILD_FILE = "validationErrorInvalidBuildFile"; //$NON-NLS-1$
    
    /**
     * Warning keys work the same way as the error keys: adding under a key shows the warning, and
     * removing under that key clears it.
     */
    protected static final String VALIDATION_WARN_NO_COMPONENT_SELECTED = "validationWarnNoComponentSelected"; //$NON-NLS-1$
    protected static final String VALIDATION_WARN_PUBLISH_BUILD_MAP_LINKS = "validationWarnPublishBuildMapLinks"; //$NON-NLS-1$
    
    /**
     * Configuration element and property read from each build engine to get its host name;
     * areBuildEnginesOnSameHost compares these values, and an engine without them counts as host
     * "".
     */
    private static final String BF_CONFIG_ELEMENT = "com.ibm.rational.brinonix.buildagent"; //$NON-NLS-1$
    private static final String BF_CONFIG_PROPERTY_HOSTNAME = "com.ibm.rational.brinonix.buildagent.hostname"; //$NON-NLS-1$
		
    protected static final String ERROR_PROMOTION_TYPE_NOT_SELECTED = "PromotionTypeNotSelected"; //$NON-NLS-1$
    
    protected static int SECTION_INDENT = 10;
    
    /**
     * The link's data holds the current source build definition, or null. Clicking the link opens
     * that definition, and the browse dialog for the target uses it to exclude the source from the
     * choices.
     */
    protected Hyperlink sourceBuildDefinitionLink;
    protected Text sourceBuildDefinitionTextField;
    
    protected Hyperlink targetBuildDefinitionLink;
    protected Text targetBuildDefinitionTextField;
    /**
     * Hidden, zero-height composite that anchors the missing-scan-configuration warning. Its
     * setFocus override offers to create a scan configuration for the target's stream.
     */
    private Composite streamNoScanningWarningHolder;
    
    protected CheckboxExpandableComposite componentPromotionCheckbox;
    /**
     * Input is a List of IComponent once loaded, the pending message String while loading, or an
     * empty list when component promotion is off or no source definition is set.
     */
    protected CheckboxTableViewer componentViewer;
    protected Button selectAllBtn;
    protected Button deselectAllBtn;
    
    protected CheckboxExpandableComposite workItemPromotionCheckbox;
    protected Combo workItemPromotionTypeCombo;
    protected Combo includeWorkItemChildrenCombo;
    protected Combo considerIgnoredChangesCombo;
    protected Combo includeImpactedOutputCombo;
    protected Combo ignoreValidationErrorForImpactedFilesCombo;
    
    protected Button createSnapshotCheckbox;
    protected Button skipTimestampValidationCheckbox;
    protected Button publishBuildMapCheckbox;
    
    protected Button useGeneratedBuildFileCheckbox;
    protected Button useCustomBuildFileCheckbox;
    
    protected Text customBuildFileTextField;
    protected Text customBuildTargetTextField;
    protected Text antHomeTextField;
    protected Text antArgumentTextField;
    protected Text workingDirectoryTextField;
    protected Text javaHomeTextField;
    protected Text javaArgumentTextField;
    protected Text propertyFileTextField;
    
    /**
     * Most recently scheduled scan-status job; a new request cancels it before scheduling a
     * replacement.
     */
    private UIUpdaterJob getScanConfigurationJob;
    
    // NOTE: 'allBuildEngines' is the set of all build engines in the whole repository;
    // getSupportedBuildEngines() returns the build engines that support a given build definition
    private final List<IBuildEngine> allBuildEngines = new LinkedList<IBuildEngine>();
    
    /**
     * Passes the page id and title straight to AbstractConfigurationEditor; widgets are built
     * later in createContent.
     */
    public AbstractPromotionConfigurationEditor(String elementId, String title) {
        super(elementId, title);
    }
    
    /**
     * Order matters: the fetch jobs write into widgets, so layoutSections must create the scope
     * section's fields first, or updateSourceInfoUI would dereference null fields.
     */
    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        parent.setLayout(new FormLayout());
        layoutSections(parent);
        
        // Both fetches run as background jobs, so this method returns before the definitions or
        // engines are loaded; until then the text fields show the pending message.
        fetchSourceAndTargetBuildDefinitions();
        fetchAllBuildEngines();
    }
    
    /**
     * As written, the fetch that follows needs the scope section's fields, and when that fetch
     * completes it needs the promotion type section's checkbox and component viewer, so subclasses
     * must create both.
     */
    protected abstract void layoutSections(Composite parent);
    
    /**
     * Passed to PromotionBuildDefinitionSelectionDialog so that the browse dialogs list only
     * definitions of the matching kind.
     */
    protected abstract PromotionInfo.PromotionBuildType getPromotionBuildType();
    
    /**
     * Builds the scope section: one row each for the source and the target, holding a hyperlink
     * label, a read-only text field with the definition id, and a browse button, followed by the
     * hidden scanning warning holder.
     */
    protected Section createScopeSection(Composite parent) {
        FormToolkit toolkit = getManagedForm().getToolkit();

        Section section = toolkit.createSection(parent,
                Section.EXPANDED | Section.TITLE_BAR);
        section.setText(Messages.AbstractPromotionConfigurationEditor_SECTION_SCOPE_LABEL);
        section.setLayout(new FillLayout());

        Composite sectionContainer = toolkit.createComposite(section);
        // Three columns match the link, text field and browse button on each row.
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(sectionContainer);
        section.setClient(sectionContainer);
        
        sourceBuildDefinitionLink = toolkit.createHyperlink(sectionContainer, Messages.PromotionConfigurationEditor_CONFIG_SOURCE_LABEL, SWT.NONE);
        sourceBuildDefinitionLink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // The link's data is null until a definition loads; openBuildDefinition returns at
                // once in that case.
                openBuildDefinition((IBuildDefinition) sourceBuildDefinitionLink.getData());
            }
        });
        // Read-only: the value changes only through the browse dialog, and updateSourceInfoUI
        // fills it with the definition id or the pending message.
        sourceBuildDefinitionTextField = toolkit.createText(sectionContainer, "");//$NON-NLS-1$
        sourceBuildDefinitionTextField.setEditable(false);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(sourceBuildDefinitionTextField);
        
        Button sourceBuildDefinitionBrowseBtn = toolkit.createButton(sectionContainer, Messages.PromotionConfigurationEditor_CONFIG_BUTTON_BROWSE, SWT.PUSH);
        sourceBuildDefinitionBrowseBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // show a dialog for the user to choose a separate component source build definition
                PromotionBuildDefinitionSelectionDialog dlg = getBuildDefinitionSelectionDialog((IBuildDefinition) targetBuildDefinitionLink.getData());
                if (dlg.open() == IDialogConstants.OK_ID) {
                    // selected new source build definition
                    IBuildDefinition buildDefinition = dlg.getFirstSelectedBuildDefinition();
                    // Stores the definition's UUID string; fetchSourceAndTargetBuildDefinitions
                    // turns this string back into a handle when the page is next opened.
                    setProperty("team.enterprise.promotion.sourceDefinition", buildDefinition.getItemId().getUuidValue()); //$NON-NLS-1$
                    // reset the component list for the newly selected source build definition
                    setProperty("team.enterprise.promotion.componentList", "");//$NON-NLS-1$ //$NON-NLS-2$
                    
                    // The field and its data must be updated before updateComponentViewer and
                    // validate, because both read the source definition from the text field's data
                    // rather than from the property.
                    updateSourceInfoUI(buildDefinition, false);
                    updateComponentViewer();
                    setDirty(true);
                    validate();
                    
                    // Runs after validate so that the host checks see the new definition stored on
                    // the text field; it compares the new source's engines with the promotion
                    // engine.
                    validateBuildEngines();
                }
            }
        });
        
        targetBuildDefinitionLink = toolkit.createHyperlink(sectionContainer, Messages.PromotionConfigurationEditor_CONFIG_TARGET_LABEL, SWT.NONE);
        targetBuildDefinitionLink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                openBuildDefinition((IBuildDefinition) targetBuildDefinitionLink.getData());
            }
        });
        targetBuildDefinitionTextField = toolkit.createText(sectionContainer, "");//$NON-NLS-1$
        targetBuildDefinitionTextField.setEditable(false);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(targetBuildDefinitionTextField);
                
        Button targetBuildDefinitionBrowseBtn = toolkit.createButton(sectionContainer, Messages.PromotionConfigurationEditor_CONFIG_BUTTON_BROWSE, SWT.PUSH);
        targetBuildDefinitionBrowseBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // show a dialog for the user to choose a target build definition
                PromotionBuildDefinitionSelectionDialog dlg = getBuildDefinitionSelectionDialog((IBuildDefinition) sourceBuildDefinitionLink.getData());
                if (dlg.open() == IDialogConstants.OK_ID) {
                    // update the target build definition
                    IBuildDefinition buildDefinition = dlg.getFirstSelectedBuildDefinition();
                    setProperty("team.enterprise.promotion.targetDefinition", buildDefinition.getItemId().getUuidValue()); //$NON-NLS-1$

                    updateTargetInfoUI(buildDefinition, false);
                    // Looks up the new target's stream and scan configuration; this call waits for
                    // its job to finish before returning to the validation steps below.
                    fetchScanConfigurationStatusInBackground(buildDefinition);
                    
                    setDirty(true);
                    validate();
                    
                    validateBuildEngines();
                }
            }
        });
        
        // Spans all three columns with a zero size hint, so the holder takes no visible space and
        // serves only as the control the scan warning is attached to.
        streamNoScanningWarningHolder = createScanningWarningHolder(sectionContainer, targetBuildDefinitionTextField);
        GridDataFactory.fillDefaults().span(3, 1).hint(0, 0).applyTo(streamNoScanningWarningHolder);
        
        return section;
    }
    
    /**
     * Builds the promotion type section: two checkable expandable panels, one with the component
     * table and its select buttons, one with four work-item option combos. Each combo maps its
     * index to a pair of properties.
     */
    protected Section createPromotionTypeSection(Composite parent) {
        FormToolkit toolkit = getManagedForm().getToolkit();
        Section section = toolkit.createSection(parent,
                Section.EXPANDED | Section.TITLE_BAR);
        section.setText(Messages.AbstractPromotionConfigurationEditor_SECTION_PROMOTION_TYPE_LABEL);
        section.setLayout(new FillLayout());

        Composite sectionContainer = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(sectionContainer);
        section.setClient(sectionContainer);

        // component promotion
        boolean isComponentPromotionSelected = getBooleanProperty("com.ibm.team.enterprise.promotion.type.comp") //$NON-NLS-1$
                || getBooleanProperty("com.ibm.team.enterprise.promotion.type.both", true/* default */); //$NON-NLS-1$
        // The third argument is 2 when component promotion is selected and 0 otherwise; the
        // panel's selection is later read back with getSelection.
        componentPromotionCheckbox = new CheckboxExpandableComposite(sectionContainer, 
        		Messages.PromotionConfigurationEditor_TAB_TITLE_COMPONENT, (isComponentPromotionSelected) ? 2 : 0);
        componentPromotionCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Exactly one of the three type properties ends up true unless neither box is
                // checked. For example, component checked and work item unchecked gives comp=true,
                // wi=false, both=false; both unchecked sets all three false, which validate
                // reports as an error.
                boolean isComponentPromotionSelected = componentPromotionCheckbox.getSelection();
                boolean isWorkItemPromotionSelected = workItemPromotionCheckbox.getSelection();
                boolean isComponentPromotionOnly = isComponentPromotionSelected
                        && !isWorkItemPromotionSelected;
                boolean isWorkItemPromotionOnly = isWorkItemPromotionSelected
                        && !isComponentPromotionSelected;
                boolean isBothPromotion = isComponentPromotionSelected
                        && isWorkItemPromotionSelected;
            	setProperty("com.ibm.team.enterprise.promotion.type.wi", isWorkItemPromotionOnly); //$NON-NLS-1$
            	setProperty("com.ibm.team.enterprise.promotion.type.comp", isComponentPromotionOnly); //$NON-NLS-1$
            	setProperty("com.ibm.team.enterprise.promotion.type.both", isBothPromotion); //$NON-NLS-1$
            	// The component list is only loaded while component promotion is selected, so
            	// toggling this box must reload or clear the table.
            	updateComponentViewer();
                setDirty(true);
                validate();
            }
        });

        Composite componentPromotionComposite = toolkit
                .createComposite(componentPromotionCheckbox);
        componentPromotionCheckbox.setClient(componentPromotionComposite);
        GridLayoutFactory.fillDefaults().numColumns(2)
                .applyTo(componentPromotionComposite);

        Label label = toolkit.createLabel(componentPromotionComposite,
        		Messages.PromotionConfigurationEditor_CONFIG_COMPONENT_LABEL);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
        
        // SWT.CHECK gives each row a checkbox; the CheckboxTableViewer wraps this table and the
        // check states become the saved component list.
        Table componentTable = toolkit.createTable(componentPromotionComposite, SWT.CHECK | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        componentTable.setSize(200, 150);
        GridDataFactory
                .fillDefaults().grab(true, false).hint(200, 150).applyTo(componentTable);
        
        componentViewer = new CheckboxTableViewer(componentTable);
        componentViewer.setContentProvider(new ComponentSelectionContentProvider());
        componentViewer.setLabelProvider(new ComponentSelectionLabelProvider());
        // Every check change re-encodes the whole checked set into the component list property
        // rather than patching it.
        componentViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                saveComponentSelectionToBuildProperty();
                setDirty(true);
                validate();
            }
        });
        
        Composite buttonComposite = toolkit.createComposite(componentPromotionComposite);
        RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
        buttonLayout.pack = false;
        buttonComposite.setLayout(buttonLayout);
        GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.BEGINNING).applyTo(buttonComposite);
        
        selectAllBtn = toolkit.createButton(buttonComposite, Messages.PromotionConfigurationEditor_CONFIG_BUTTON_SELECTALL, SWT.PUSH);
        selectAllBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // setAllChecked is skipped on an empty table, but the selection is still saved,
                // which writes an empty component list.
                if (componentViewer.getTable().getItemCount() > 0) {
                    componentViewer.setAllChecked(true);
                }
                saveComponentSelectionToBuildProperty();
                setDirty(true);
                validate();
            }
        });
        
        deselectAllBtn = toolkit.createButton(buttonComposite, Messages.PromotionConfigurationEditor_CONFIG_BUTTON_DESELECT, SWT.PUSH);
        deselectAllBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (componentViewer.getTable().getItemCount() > 0) {
                    componentViewer.setAllChecked(false);
                }
                saveComponentSelectionToBuildProperty();
                setDirty(true);
                validate();
            }
        });
        // The table is still empty here, so both buttons start disabled until the component list
        // loads.
        updateSelectAndDeselectButtonStates();

        // work item promotion
        boolean isWorkItemPromotionSelected = getBooleanProperty("com.ibm.team.enterprise.promotion.type.wi") //$NON-NLS-1$
               || getBooleanProperty("com.ibm.team.enterprise.promotion.type.both", true/* default */); //$NON-NLS-1$
        
        workItemPromotionCheckbox = new CheckboxExpandableComposite(sectionContainer, 
        		Messages.PromotionConfigurationEditor_TAB_TITLE_WORKITEM, (isWorkItemPromotionSelected) ? 2 : 0);
        // Unlike the component listener, this one does not reload the component table, because the
        // work-item choice does not affect which components are listed.
        workItemPromotionCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean isComponentPromotionSelected = componentPromotionCheckbox.getSelection();
                boolean isWorkItemPromotionSelected = workItemPromotionCheckbox.getSelection();
                boolean isComponentPromotionOnly = isComponentPromotionSelected
                        && !isWorkItemPromotionSelected;
                boolean isWorkItemPromotionOnly = isWorkItemPromotionSelected
                        && !isComponentPromotionSelected;
                boolean isBothPromotion = isComponentPromotionSelected
                        && isWorkItemPromotionSelected;
                setProperty("com.ibm.team.enterprise.promotion.type.wi", isWorkItemPromotionOnly); //$NON-NLS-1$
                setProperty("com.ibm.team.enterprise.promotion.type.comp", isComponentPromotionOnly); //$NON-NLS-1$
                setProperty("com.ibm.team.enterprise.promotion.type.both", isBothPromotion); //$NON-NLS-1$
                setDirty(true);
                validate();
            }
        });

        Composite workItemPromotionComposite = toolkit
                .createComposite(workItemPromotionCheckbox);
        workItemPromotionCheckbox.setClient(workItemPromotionComposite);
        GridLayoutFactory.fillDefaults().numColumns(2)
                .applyTo(workItemPromotionComposite);
        
        Label descLabel = toolkit.createLabel(workItemPromotionComposite,
                Messages.AbstractPromotionConfigurationEditor_WI_PROMOTION_OPTIONS_DESC,
                SWT.WRAP);
        // A GC is created only to measure the font height and is disposed right away. The
        // description gets room for three lines plus five pixels; a 15-pixel font gives a height
        // hint of 50.
        GC gc = new GC(descLabel.getDisplay());
        int height = gc.getFontMetrics().getHeight();
        gc.dispose();
        GridDataFactory.fillDefaults().span(2, 1).hint(300, (height * 3) + 5)
                .applyTo(descLabel);
        
        toolkit.createLabel(workItemPromotionComposite, 
                Messages.AbstractPromotionConfigurationEditor_WI_PROMOTION_TYPE_LABEL);
        workItemPromotionTypeCombo = new Combo(workItemPromotionComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).minSize(150, -1).applyTo(workItemPromotionTypeCombo);
        workItemPromotionTypeCombo.add(Messages.AbstractPromotionConfigurationEditor_USER_SPECIFIED_OPTION);
        workItemPromotionTypeCombo.add(Messages.PromotionWorkItemWizardPage_TEXT_SOURCEANDOUTPUTS);
        workItemPromotionTypeCombo.add(Messages.PromotionWorkItemWizardPage_TEXT_SOURCEONLY);
        // Index 0 lets the user decide at promotion time (decide=true, sourceonly=false), index 1
        // promotes source and outputs (false, false), and index 2 promotes source only (false,
        // true).
        workItemPromotionTypeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	int selectedIndex = workItemPromotionTypeCombo.getSelectionIndex();
            	if (selectedIndex == 0) {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            		setProperty("com.ibm.team.enterprise.promotion.workitem.sourceonly", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            	} else if (selectedIndex == 1) {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            		setProperty("com.ibm.team.enterprise.promotion.workitem.sourceonly", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            	} else {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            		setProperty("com.ibm.team.enterprise.promotion.workitem.sourceonly", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            	}
            	setDirty(true);
            }
        });
        
        // Reverses the mapping used by the listener above; decide.in.promotion defaults to true,
        // so a configuration without these properties shows index 0.
        boolean isUserSpecified = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion", true/* default */); //$NON-NLS-1$
        boolean isPromoteSourceOnly = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.sourceonly"); //$NON-NLS-1$
        if (isUserSpecified) {
        	workItemPromotionTypeCombo.select(0);
        } else {
        	if (isPromoteSourceOnly) {
        		workItemPromotionTypeCombo.select(2);
        	} else {
        		workItemPromotionTypeCombo.select(1);
        	}
        }

        toolkit.createLabel(workItemPromotionComposite, Messages.PromotionWorkItemWizardPage_TEXT_INCLUDECHILDREN);
        includeWorkItemChildrenCombo = new Combo(workItemPromotionComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(includeWorkItemChildrenCombo);
        includeWorkItemChildrenCombo.add(Messages.AbstractPromotionConfigurationEditor_USER_SPECIFIED_OPTION);
        includeWorkItemChildrenCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_ENABLED);
        includeWorkItemChildrenCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_DISABLED);
        // Index 0 sets only the decide flag to true and leaves the include value as stored;
        // indexes 1 and 2 store include.children as true or false and clear the decide flag.
        includeWorkItemChildrenCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (includeWorkItemChildrenCombo.getSelectionIndex() == 0) {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.include.children", Boolean.TRUE.toString()); //$NON-NLS-1$
            	}
            	else {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.include.children", String.valueOf(includeWorkItemChildrenCombo.getSelectionIndex() == 1)); //$NON-NLS-1$
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.include.children", Boolean.FALSE.toString()); //$NON-NLS-1$
            	}
            	setDirty(true);
            }
        });
        
        // When the decide flag is false, the stored include.children value picks index 1 for true
        // or index 2 for false; the decide flag defaults to true, which shows index 0.
        isUserSpecified = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.decide.include.children", //$NON-NLS-1$
            true/* default */);
        boolean isAlwaysEnabled = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.include.children"); //$NON-NLS-1$
        if (isUserSpecified) {
        	includeWorkItemChildrenCombo.select(0);
        } else {
        	if (isAlwaysEnabled) {
        		includeWorkItemChildrenCombo.select(1);
        	} else {
        		includeWorkItemChildrenCombo.select(2);
        	}
        }

        toolkit.createLabel(workItemPromotionComposite, Messages.PromotionWorkItemWizardPage_TEXT_INCLUDEIMPACTED);
        includeImpactedOutputCombo = new Combo(workItemPromotionComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(includeImpactedOutputCombo);
        includeImpactedOutputCombo.add(Messages.AbstractPromotionConfigurationEditor_USER_SPECIFIED_OPTION);
        includeImpactedOutputCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_ENABLED);
        includeImpactedOutputCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_DISABLED);
        // Same three-way mapping as the children combo, applied to the include.impacted and
        // decide.include.impacted properties.
        includeImpactedOutputCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (includeImpactedOutputCombo.getSelectionIndex() == 0) {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted", Boolean.TRUE.toString()); //$NON-NLS-1$
            	}
            	else {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.include.impacted", String.valueOf(includeImpactedOutputCombo.getSelectionIndex() == 1)); //$NON-NLS-1$
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted", Boolean.FALSE.toString()); //$NON-NLS-1$
            	}
            	setDirty(true);
            }
        });
        
        // Restores the combo from the stored pair; for example, decide=false and
        // include.impacted=true selects index 1.
        isUserSpecified = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted", //$NON-NLS-1$
            true/* default */);
        isAlwaysEnabled = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.include.impacted"); //$NON-NLS-1$
        if (isUserSpecified) {
        	includeImpactedOutputCombo.select(0);
        } else {
        	if (isAlwaysEnabled) {
        		includeImpactedOutputCombo.select(1);
        	} else {
        		includeImpactedOutputCombo.select(2);
        	}
        }
        
        // The label carries an info icon whose tooltip explains the option; the combo follows the
        // same three-way mapping on the ignore.changes properties.
        createLabelWithTooltip(workItemPromotionComposite, Messages.PromotionWorkItemWizardPage_TEXT_IGNORECHANGES, Messages.AbstractPromotionConfigurationEditor_DESC_IGNORECHANGES, toolkit);
        considerIgnoredChangesCombo = new Combo(workItemPromotionComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(considerIgnoredChangesCombo);
        considerIgnoredChangesCombo.add(Messages.AbstractPromotionConfigurationEditor_USER_SPECIFIED_OPTION);
        considerIgnoredChangesCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_ENABLED);
        considerIgnoredChangesCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_DISABLED);
        considerIgnoredChangesCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (considerIgnoredChangesCombo.getSelectionIndex() == 0) {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes", Boolean.TRUE.toString()); //$NON-NLS-1$
            	}
            	else {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.ignore.changes", String.valueOf(considerIgnoredChangesCombo.getSelectionIndex() == 1)); //$NON-NLS-1$
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes", Boolean.FALSE.toString()); //$NON-NLS-1$
            	}
            	setDirty(true);
            }
        });
        
        // Same restore rule as the other combos: the decide flag defaults to true, otherwise the
        // stored value chooses between index 1 and 2.
        isUserSpecified = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes", true/* default */); //$NON-NLS-1$
        isAlwaysEnabled = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.ignore.changes"); //$NON-NLS-1$
        if (isUserSpecified) {
        	considerIgnoredChangesCombo.select(0);
        } else {
        	if (isAlwaysEnabled) {
        		considerIgnoredChangesCombo.select(1);
        	} else {
        		considerIgnoredChangesCombo.select(2);
        	}
        }
        
        // Same info-icon label and three-way mapping, applied to the
        // ignore.validation.error.for.impacted.files properties.
        createLabelWithTooltip(workItemPromotionComposite, Messages.PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORFORIMPACTEDFILES, Messages.AbstractPromotionConfigurationEditor_DESC_IGNOREVALIDATIONERRORFORIMPACTEDFILES, toolkit);
        ignoreValidationErrorForImpactedFilesCombo = new Combo(workItemPromotionComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(ignoreValidationErrorForImpactedFilesCombo);
        ignoreValidationErrorForImpactedFilesCombo.add(Messages.AbstractPromotionConfigurationEditor_USER_SPECIFIED_OPTION);
        ignoreValidationErrorForImpactedFilesCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_ENABLED);
        ignoreValidationErrorForImpactedFilesCombo.add(Messages.AbstractPromotionConfigurationEditor_ALWAYS_DISABLED);
        ignoreValidationErrorForImpactedFilesCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (ignoreValidationErrorForImpactedFilesCombo.getSelectionIndex() == 0) {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.ignore.validation.error.for.impacted.files", Boolean.TRUE.toString()); //$NON-NLS-1$
            	}
            	else {
            		setProperty("com.ibm.team.enterprise.promotion.workitem.ignore.validation.error.for.impacted.files", String.valueOf(ignoreValidationErrorForImpactedFilesCombo.getSelectionIndex() == 1)); //$NON-NLS-1$
            		setProperty("com.ibm.team.enterprise.promotion.workitem.decide.ignore.validation.error.for.impacted.files", Boolean.FALSE.toString()); //$NON-NLS-1$
            	}
            	setDirty(true);
            }
        });
        
        // Restores this combo from its decide flag and stored value, with the decide flag
        // defaulting to true.
        isUserSpecified = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.decide.ignore.validation.error.for.impacted.files", //$NON-NLS-1$
            true/* default */);
        isAlwaysEnabled = getBooleanProperty("com.ibm.team.enterprise.promotion.workitem.ignore.validation.error.for.impacted.files"); //$NON-NLS-1$
        if (isUserSpecified) {
        	ignoreValidationErrorForImpactedFilesCombo.select(0);
        } else {
        	if (isAlwaysEnabled) {
        		ignoreValidationErrorForImpactedFilesCombo.select(1);
        	} else {
        		ignoreValidationErrorForImpactedFilesCombo.select(2);
        	}
        }
        
        return section;
    }

    /**
     * Builds the advanced options section with three checkboxes; the build map checkbox asks for
     * confirmation before it turns on and shows a warning while it is on.
     */
    protected Section createAdvancedOptionsSection(Composite parent) {
        FormToolkit toolkit = getManagedForm().getToolkit();
        Section section = toolkit.createSection(parent,
                Section.EXPANDED | Section.TITLE_BAR);
        section.setText(Messages.AbstractPromotionConfigurationEditor_SECTION_ADVANCED_LABEL);
        section.setLayout(new FillLayout());

        Composite sectionContainer = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(1)
                .applyTo(sectionContainer);
        section.setClient(sectionContainer);

        createSnapshotCheckbox = toolkit.createButton(sectionContainer, Messages.PromotionConfigurationEditor_CREATE_SNAPSHOT_LABEL, SWT.CHECK);
        GridDataFactory.fillDefaults().applyTo(createSnapshotCheckbox);
        // The checkbox starts from the stored boolean and writes its selection straight back to
        // the same property on each change.
        createSnapshotCheckbox.setSelection(getBooleanProperty("com.ibm.team.enterprise.promotion.createSnapshot")); //$NON-NLS-1$
        createSnapshotCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setProperty("com.ibm.team.enterprise.promotion.createSnapshot", createSnapshotCheckbox.getSelection()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        skipTimestampValidationCheckbox = toolkit.createButton(sectionContainer, Messages.PromotionConfigurationEditor_SKIP_TIMESTAMP_CHECK_LABEL, SWT.CHECK);
        GridDataFactory.fillDefaults().applyTo(skipTimestampValidationCheckbox);
        skipTimestampValidationCheckbox.setSelection(getBooleanProperty("com.ibm.team.enterprise.promotion.skipTimestampCheck")); //$NON-NLS-1$
        skipTimestampValidationCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setProperty("com.ibm.team.enterprise.promotion.skipTimestampCheck", skipTimestampValidationCheckbox.getSelection()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        publishBuildMapCheckbox = toolkit.createButton(sectionContainer, Messages.PromotionConfigurationEditor_BUTTON_BUILDMAPLINKS, SWT.CHECK);
        GridDataFactory.fillDefaults().applyTo(publishBuildMapCheckbox);
        // The property stores the opposite of the checkbox: it records whether links are
        // suppressed, and defaults to true, so the checkbox starts unchecked when the property is
        // absent.
        publishBuildMapCheckbox.setSelection(!getBooleanProperty("team.enterprise.promotion.suppressBuildMapLinks", true /* default: true */)); //$NON-NLS-1$
        publishBuildMapCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (publishBuildMapCheckbox.getSelection()) {
                    // Asked only when the box becomes checked; unchecking proceeds without a
                    // prompt. The preference store and key are passed to MessagePromptDialog along
                    // with the question.
                    boolean shouldContinueWithSelection = MessagePromptDialog
                            .openQuestion(
                                    getSite().getShell(),
                                    Messages.AbstractPromotionConfigurationEditor_PROMOTION_QUESTION_TITLE,
                                    Messages.AbstractPromotionConfigurationEditor_CONFIRM_PUBLISH_BUILDMAP,
                                    PromotionUIPlugin.getDefault()
                                            .getPreferenceStore(),
                                    "promptPublishingBuildMapLinks"); //$NON-NLS-1$
                    // When the user declines, the selection is flipped back to unchecked and the
                    // property, dirty flag and warning are left unchanged.
                    if(!shouldContinueWithSelection) {
                        e.doit = false;
                        publishBuildMapCheckbox.setSelection(!publishBuildMapCheckbox.getSelection());
                        return;
                    }
                }
                // Stored inverted: checked means suppressBuildMapLinks=false.
                setProperty("team.enterprise.promotion.suppressBuildMapLinks", !publishBuildMapCheckbox.getSelection()); //$NON-NLS-1$
                addPublishBuildMapLinkWarning();
                setDirty(true);
            }
        });
        
        // Shows or clears the warning to match the checkbox state restored from the property
        // above.
        addPublishBuildMapLinkWarning();

        return section;
    }
    
    /**
     * Builds the Ant configuration section, which starts collapsed. A pair of radio buttons
     * chooses between a generated build file and a custom one, with a file field and a target
     * field enabled only for the custom case.
     */
    protected Section createAntConfigurationSection(Composite parent) {
        FormToolkit toolkit = getManagedForm().getToolkit();
        Section section = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.TWISTIE);
        section.setText(Messages.AbstractPromotionConfigurationEditor_SECTION_ANT_CONFIGURATION_LABEL);
        section.setLayout(new FillLayout());

        Composite sectionContainer = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(sectionContainer);
        section.setClient(sectionContainer);
        
        useGeneratedBuildFileCheckbox=toolkit.createButton(sectionContainer, Messages.PromotionConfigurationEditor_TARGET_BUTTON_GENERATE, SWT.RADIO);
        // An empty build file property means the generated file is in use; this is read once to
        // set both the radio state and the initial field text.
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(useGeneratedBuildFileCheckbox);

        String customBuildFile = getProperty("teamz.build.ant.buildFile", "");//$NON-NLS-1$ //$NON-NLS-2$
        
        useGeneratedBuildFileCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT sends selection events to the radio being deselected as well as the one
                // being selected, so both handlers run on each switch; clearing the properties
                // here makes the generated choice store no file or target.
                if(useGeneratedBuildFileCheckbox.getSelection()) {
                    setProperty("teamz.build.ant.buildFile", "");//$NON-NLS-1$ //$NON-NLS-2$
                    setProperty("teamz.build.ant.buildTarget", "");//$NON-NLS-1$ //$NON-NLS-2$
                }
                updateBuildFileFields(useGeneratedBuildFileCheckbox.getSelection());
                setDirty(true);
                validate();
            }
        });
        
        useCustomBuildFileCheckbox=toolkit.createButton(sectionContainer, Messages.PromotionConfigurationEditor_TARGET_BUTTON_CUSTOM, SWT.RADIO);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(useCustomBuildFileCheckbox);
        useCustomBuildFileCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Choosing custom copies the current field text into the properties, so switching
                // back from generated restores what the user had typed.
                if(useCustomBuildFileCheckbox.getSelection()) {
                    setProperty("teamz.build.ant.buildFile", customBuildFileTextField.getText().trim()); //$NON-NLS-1$
                    setProperty("teamz.build.ant.buildTarget", customBuildTargetTextField.getText().trim()); //$NON-NLS-1$
                }
                else {
                    setProperty("teamz.build.ant.buildFile", "");//$NON-NLS-1$ //$NON-NLS-2$
                    setProperty("teamz.build.ant.buildTarget", "");//$NON-NLS-1$ //$NON-NLS-2$
                }
                updateBuildFileFields(useGeneratedBuildFileCheckbox.getSelection());
                setDirty(true);
                validate();
            }
        });
        
        Label customBuildFileLabel = toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_TARGET_BUILDFILE_LABEL);
        GridDataFactory.fillDefaults().indent(20, -1).applyTo(customBuildFileLabel);
        customBuildFileTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(customBuildFileTextField);
        // When no custom file is stored the field stays blank; otherwise it shows the stored file
        // name.
        customBuildFileTextField.setText((customBuildFile.isEmpty()) ? "" : getProperty("teamz.build.ant.buildFile"));//$NON-NLS-1$ //$NON-NLS-2$
        customBuildFileTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Each keystroke stores the trimmed file name and revalidates, because an empty
                // custom file name is a validation error.
                setProperty("teamz.build.ant.buildFile", customBuildFileTextField.getText().trim()); //$NON-NLS-1$
                setDirty(true);
                validate();
            }
        });
        
        Label customBuildTargetLabel = toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_TARGET_BUILDTARGET_LABEL);
        GridDataFactory.fillDefaults().indent(20, -1).applyTo(customBuildTargetLabel);
        customBuildTargetTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(customBuildTargetTextField);
        // Filled only when a custom build file is stored, matching the file field above.
        customBuildTargetTextField.setText((customBuildFile.isEmpty()) ? "" : getProperty("teamz.build.ant.buildTarget"));//$NON-NLS-1$ //$NON-NLS-2$
        customBuildTargetTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setProperty("teamz.build.ant.buildTarget", customBuildTargetTextField.getText().trim()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        // Runs after both text fields exist, because updateBuildFileFields enables or disables
        // them along with setting the radios.
        updateBuildFileFields(customBuildFile.isEmpty());
        
        toolkit.createLabel(sectionContainer, Messages.AntzConfigurationEditor_ANT_HOME_LABEL);
        antHomeTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$ 
        GridDataFactory.fillDefaults().grab(true, false).applyTo(antHomeTextField);
        antHomeTextField.setText(getProperty("teamz.build.ant.antHome")); //$NON-NLS-1$
        antHomeTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setProperty("teamz.build.ant.antHome", antHomeTextField.getText().trim()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        toolkit.createLabel(sectionContainer, Messages.AntzConfigurationEditor_ANT_ARGS_LABEL);
        antArgumentTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$ 
        GridDataFactory.fillDefaults().grab(true, false).applyTo(antArgumentTextField);
        // Shows "-verbose" when no arguments are stored; the default is only written to the
        // property once the user edits the field.
        antArgumentTextField.setText(getProperty("teamz.build.ant.antArgs", "-verbose"));//$NON-NLS-1$ //$NON-NLS-2$
        antArgumentTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Unlike the other Ant fields, the arguments are stored without trimming.
                setProperty("teamz.build.ant.antArgs", antArgumentTextField.getText()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        toolkit.createLabel(sectionContainer, Messages.AntzConfigurationEditor_WORKING_DIR_LABEL);
        workingDirectoryTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(workingDirectoryTextField);
        workingDirectoryTextField.setText(getProperty("teamz.build.ant.workingDir")); //$NON-NLS-1$
        workingDirectoryTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setProperty("teamz.build.ant.workingDir", workingDirectoryTextField.getText().trim()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        toolkit.createLabel(sectionContainer, Messages.AntzConfigurationEditor_JAVA_HOME_LABEL);
        javaHomeTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(javaHomeTextField);
        javaHomeTextField.setText(getProperty("teamz.build.ant.javaHome")); //$NON-NLS-1$
        javaHomeTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setProperty("teamz.build.ant.javaHome", javaHomeTextField.getText().trim()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        toolkit.createLabel(sectionContainer, Messages.AntzConfigurationEditor_VM_ARGS_LABEL);
        javaArgumentTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$ 
        GridDataFactory.fillDefaults().grab(true, false).applyTo(javaArgumentTextField);
        // Shows "-Xquickstart" when no VM arguments are stored; as with the Ant arguments, the
        // default is written only when the field is edited.
        javaArgumentTextField.setText(getProperty("teamz.build.ant.javaVMArgs", "-Xquickstart"));//$NON-NLS-1$ //$NON-NLS-2$
        javaArgumentTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setProperty("teamz.build.ant.javaVMArgs", javaArgumentTextField.getText().trim()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        toolkit.createLabel(sectionContainer, Messages.AntzConfigurationEditor_PROPERTIES_LABEL);
        propertyFileTextField = toolkit.createText(sectionContainer, "", SWT.BORDER);//$NON-NLS-1$ 
        GridDataFactory.fillDefaults().grab(true, false).applyTo(propertyFileTextField);
        propertyFileTextField.setText(getProperty("teamz.build.ant.propertiesFile")); //$NON-NLS-1$
        propertyFileTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setProperty("teamz.build.ant.propertiesFile", propertyFileTextField.getText().trim()); //$NON-NLS-1$
                setDirty(true);
            }
        });
        
        return section;
	}
    
	/**
	 * Sets both radio buttons to match the chosen mode and enables the custom file and target
	 * fields only when the generated file is not used.
	 */
	protected void updateBuildFileFields(boolean useGeneratedBuildfile) {
        useGeneratedBuildFileCheckbox.setSelection(useGeneratedBuildfile);
        useCustomBuildFileCheckbox.setSelection(!useGeneratedBuildfile);
        customBuildFileTextField.setEnabled(!useGeneratedBuildfile);
        customBuildTargetTextField.setEnabled(!useGeneratedBuildfile);
    }
    
    /**
     * Each check is guarded by null tests so that it runs only for sections the subclass created;
     * the combined result comes from the base class after all messages are updated.
     */
    @Override
    public boolean validate() {
        
        validateBuildDefinitions();
        
        // Validate if the promotion type is selected
        if(componentPromotionCheckbox != null && workItemPromotionCheckbox != null) {
        	// Either kind of promotion is enough; with neither checked the error is attached to
        	// the component checkbox.
        	if(componentPromotionCheckbox.getSelection() || workItemPromotionCheckbox.getSelection()) {
        		removeMessage(VALIDATION_ERROR_INVALID_PROMOTION_TYPE, componentPromotionCheckbox);
        	} else {
        		addErrorMessageForRequiredField(VALIDATION_ERROR_INVALID_PROMOTION_TYPE, Messages.AbstractPromotionConfigurationEditor_ERROR_INVALID_PROMOTION_TYPE, componentPromotionCheckbox);
        	}
        }
        
        validateComponents();
        
        // A custom build file requires a non-blank file name; with the generated option selected,
        // any earlier error is cleared.
        if(useCustomBuildFileCheckbox != null && customBuildFileTextField != null) {
            if(useCustomBuildFileCheckbox.getSelection() && customBuildFileTextField.getText().trim().isEmpty()) {
                addErrorMessageForRequiredField(VALIDATION_ERROR_INVALID_BUILD_FILE, Messages.PromotionConfigurationEditor_BUILD_FILE_REQUIRED, customBuildFileTextField);
            } else {
                removeMessage(VALIDATION_ERROR_INVALID_BUILD_FILE, customBuildFileTextField);
            }
        }
        
        return super.validate();
    }
    
    /**
     * Checks that both definitions are set, that the target's stream has a scan configuration, and
     * that both definitions use the same build template. The definitions, stream and scan
     * configuration are read from the text fields' data slots.
     */
    protected void validateBuildDefinitions() {
        
        if(sourceBuildDefinitionTextField != null && targetBuildDefinitionTextField != null) {

            // Validate if source build definition is defined
            if(sourceBuildDefinitionTextField.getText().trim().isEmpty()) {
                addErrorMessageForRequiredField(VALIDATION_ERROR_NO_SOURCE_BUILD_DEFINITION, Messages.PromotionConfigurationEditor_SOURCE_BUILDDEF_REQUIRED, sourceBuildDefinitionTextField);
            } else {
                removeMessage(VALIDATION_ERROR_NO_SOURCE_BUILD_DEFINITION, sourceBuildDefinitionTextField);
            }
            
         // Validate if target build definition is defined
            if(targetBuildDefinitionTextField.getText().trim().isEmpty()) {
                addErrorMessageForRequiredField(VALIDATION_ERROR_NO_TARGET_BUILD_DEFINITION, Messages.PromotionConfigurationEditor_TARGET_BUILDDEF_REQUIRED, targetBuildDefinitionTextField);
            } else {
                removeMessage(VALIDATION_ERROR_NO_TARGET_BUILD_DEFINITION, targetBuildDefinitionTextField);
            }
            
            IBuildDefinition targetBuildDefinition = (IBuildDefinition) targetBuildDefinitionTextField.getData();
            if(targetBuildDefinition != null) {
                IScanConfiguration scanConfiguration = (IScanConfiguration) targetBuildDefinitionTextField.getData("scanConfiguration"); //$NON-NLS-1$
                IWorkspace stream = (IWorkspace) targetBuildDefinitionTextField.getData("stream"); //$NON-NLS-1$
                // The warning is shown only when a stream is known but has no scan configuration;
                // a target with no associated stream gets no warning.
                if (scanConfiguration == null && stream != null) {
                    addWarningMessage(VALIDATION_ERROR_NO_SCAN_CONFIGURATION,
                            NLS.bind(
                                    Messages.PromotionConfigurationEditor_STREAM_NOT_SUPPORT_SCANNING_WARNING,
                                    targetBuildDefinition.getId(),
                                    stream.getName()),
                            streamNoScanningWarningHolder);
                } else {
                    removeMessage(VALIDATION_ERROR_NO_SCAN_CONFIGURATION, streamNoScanningWarningHolder);
                }
            }

            // Validate if source and target have the same template 
            IBuildDefinition sourceBuildDefinition = (IBuildDefinition) sourceBuildDefinitionTextField.getData();
            // Both template ids default to "", so two definitions that both lack the template
            // property match and raise no error.
            if(sourceBuildDefinition != null && targetBuildDefinition != null) {
                String sourceBuildTemplateId = sourceBuildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", ""); //$NON-NLS-1$ //$NON-NLS-2$
                String targetBuildTemplateId = targetBuildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (!sourceBuildTemplateId.equals(targetBuildTemplateId)) {
                    addErrorMessageForRequiredField(VALIDATION_ERROR_SOURCE_AND_TARGET_NO_MATCH, Messages.PromotionConfigurationEditor_DIFFERENT_TEMPLATE_ERROR, sourceBuildDefinitionTextField);
                } else {
                    removeMessage(VALIDATION_ERROR_SOURCE_AND_TARGET_NO_MATCH, sourceBuildDefinitionTextField);
                }
            }
        }
    }
    
    /**
     * Warns when component promotion is on but no component is checked. The check is skipped while
     * the viewer's input is the pending String, so the warning does not flash while components
     * load.
     */
    protected void validateComponents() {
        
        if(componentPromotionCheckbox != null && componentViewer != null && !(componentViewer.getInput() instanceof String)) {

            // Validate if component promotion is defined
            if(componentPromotionCheckbox != null && componentViewer != null && componentPromotionCheckbox.getSelection()) {
                if(componentViewer.getCheckedElements().length == 0) {
                    addWarningMessage(VALIDATION_WARN_NO_COMPONENT_SELECTED, Messages.PromotionConfigurationEditor_WARNING_NOCOMPONENTS, componentViewer.getTable());
                } else {
                    removeMessage(VALIDATION_WARN_NO_COMPONENT_SELECTED, componentViewer.getTable());
                }
            } else {
                removeMessage(VALIDATION_WARN_NO_COMPONENT_SELECTED, componentViewer.getTable());
            }
            
         }
    }
    
    /**
     * Returns whether every engine in the list reports the same host name, ignoring case. With no
     * reference engine the first list entry is used, so lists of fewer than two pass; with a
     * reference engine only an empty list passes without comparing. For example, hosts "Build1"
     * and "build1" match.
     */
    private boolean areBuildEnginesOnSameHost(List<IBuildEngine> buildEngines, IBuildEngine buildEngine) {
		if (buildEngine == null) {
			if (buildEngines.size() < 2)
				return true;
			else
				buildEngine = buildEngines.get(0);
		} else {
			if (buildEngines.size() < 1)
				return true;
		}

		// Engines without the host property compare as "", so two engines that both lack it count
		// as being on the same host.
		String hostname = buildEngine.getConfigurationPropertyValue(BF_CONFIG_ELEMENT, BF_CONFIG_PROPERTY_HOSTNAME, ""); //$NON-NLS-1$
		for (IBuildEngine nextBuildEngine : buildEngines) {
			String nextHostname = nextBuildEngine.getConfigurationPropertyValue(BF_CONFIG_ELEMENT, BF_CONFIG_PROPERTY_HOSTNAME, ""); //$NON-NLS-1$
			if(!hostname.equalsIgnoreCase(nextHostname)) {
				return false;
			}
		}

		return true;
	}

    /**
     * The promotion engines are those the surrounding build definition editor reports as
     * supporting this definition; the first of them is the reference host for the source and
     * target checks.
     */
    private void validateBuildEngines() {
    	BuildDefinitionEditor typedEditor = (BuildDefinitionEditor) getEditor();
    	List<IBuildEngine> supportingEngines = typedEditor.getSupportingEngines();
    	
		// the collection of promotion engines is invalid if they are not on the same hostname
		boolean promotionEnginesAreValid = areBuildEnginesOnSameHost(supportingEngines, null);
		
		if(!promotionEnginesAreValid) {
			addErrorMessage(VALIDATION_ERROR_PROMOTION_ENGINE_INVALID,
					Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_MISMATCH_SHORT,
					new Status(IStatus.WARNING, "com.ibm.team.enterprise.promotion.ui", Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_MISMATCH_LONG)); //$NON-NLS-1$
			// Returning here leaves any earlier source or target messages in place, since
			// comparing against mismatched promotion engines gives no single reference host.
			return;
		} else {
			removeMessage(VALIDATION_ERROR_PROMOTION_ENGINE_INVALID);
		}
    	
		// With no supporting engine there is nothing to compare against, so the source and target
		// checks are skipped and their messages keep their previous state.
		IBuildEngine promotionBuildEngine = (supportingEngines.size() > 0) ? supportingEngines.get(0) : null;
		
		if(promotionBuildEngine == null) {
			return;
		}
		
		// the source build engines are invalid if they are not on the same hostname as the promotion build engine
		List<IBuildEngine> buildEngines = getSupportedBuildEngines((IBuildDefinition) sourceBuildDefinitionTextField.getData());
		boolean sourceBuildEnginesAreValid = areBuildEnginesOnSameHost(buildEngines, promotionBuildEngine);
		
		if(!sourceBuildEnginesAreValid) {
			addErrorMessage(VALIDATION_ERROR_SOURCE_ENGINE_INVALID,
					Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_SOURCE_MISMATCH_SHORT,
					new Status(IStatus.WARNING, "com.ibm.team.enterprise.promotion.ui", Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_SOURCE_MISMATCH_LONG)); //$NON-NLS-1$
		} else {
			removeMessage(VALIDATION_ERROR_SOURCE_ENGINE_INVALID);
		}
    	
		// the target build engines are invalid if they are not on the same hostname as the promotion build engine
		buildEngines = getSupportedBuildEngines((IBuildDefinition) targetBuildDefinitionTextField.getData());
		boolean targetEnginesAreValid = areBuildEnginesOnSameHost(buildEngines, promotionBuildEngine);
		
		if(!targetEnginesAreValid) {
			addErrorMessage(VALIDATION_ERROR_TARGET_ENGINE_INVALID,
					Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_TARGET_MISMATCH_SHORT,
					new Status(IStatus.WARNING, "com.ibm.team.enterprise.promotion.ui", Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_TARGET_MISMATCH_LONG)); //$NON-NLS-1$
		} else {
			removeMessage(VALIDATION_ERROR_TARGET_ENGINE_INVALID);
		}
	}
    
    /**
     * Keeps the warning in step with the checkbox: shown while publishing build map links is
     * selected, removed otherwise.
     */
    protected void addPublishBuildMapLinkWarning() {
        if (publishBuildMapCheckbox.getSelection()) {
            addWarningMessage(VALIDATION_WARN_PUBLISH_BUILD_MAP_LINKS,
                    Messages.AbstractPromotionConfigurationEditor_WARN_PUBLISH_BUILDMAP,
                    publishBuildMapCheckbox);
        } else {
            removeMessage(VALIDATION_WARN_PUBLISH_BUILD_MAP_LINKS,
                    publishBuildMapCheckbox);
        }
    }
    
    /**
     * Shows the pending message in both fields, then loads the stored source and target
     * definitions in the background and fills the fields, scan status and component table on the
     * UI thread.
     */
    protected void fetchSourceAndTargetBuildDefinitions() {
        updateSourceInfoUI(null, true);
        updateTargetInfoUI(null, true);
        
        // The job label includes the working copy's id.
        UIUpdaterJob job = new UIUpdaterJob(NLS.bind(Messages.AbstractPromotionConfigurationEditor_FETCH_SOURCE_AND_TARGET_JOB_LABEL, workingCopy.getId())) {
            
            private IBuildDefinition sourceBuildDefinition;
            private IBuildDefinition targetBuildDefinition;
            private IWorkspace targetStream;
            private IScanConfiguration targetScanConfiguration;
            
            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                try {
                    // fetch source component build definition
                    String buildDefinitionUuidValue = AbstractPromotionConfigurationEditor.this.getProperty("team.enterprise.promotion.sourceDefinition"); //$NON-NLS-1$
                    if (buildDefinitionUuidValue != null && !buildDefinitionUuidValue.isEmpty()) {
                        IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUuidValue), null);
                        // Fetches only the id and properties, which are what the page reads: the
                        // id for display and the properties for the template and workspace
                        // lookups.
                        sourceBuildDefinition = (IBuildDefinition) getTeamRepository().itemManager().fetchPartialItem(buildDefinitionHandle, IItemManager.DEFAULT, Arrays.asList(IBuildDefinition.PROPERTY_ID, IBuildDefinition.PROPERTY_PROPERTIES), monitor);
                    }
                    // fetch target component build definition
                    buildDefinitionUuidValue = AbstractPromotionConfigurationEditor.this.getProperty("team.enterprise.promotion.targetDefinition"); //$NON-NLS-1$
                    if (buildDefinitionUuidValue != null && !buildDefinitionUuidValue.isEmpty()) {
                        IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUuidValue), null);
                        targetBuildDefinition = (IBuildDefinition) getTeamRepository().itemManager().fetchPartialItem(buildDefinitionHandle, IItemManager.DEFAULT,
                                Arrays.asList(IBuildDefinition.PROPERTY_ID, IBuildDefinition.PROPERTY_PROPERTIES), monitor);
                        
                        // The stream and scan configuration are looked up only when a target
                        // definition is stored.
                        targetStream = getAssociatedStream(targetBuildDefinition, monitor);
                        targetScanConfiguration = getScanConfiguration(targetStream);
                    }
                } catch (TeamRepositoryException e) {
                    PromotionUIPlugin.log(e);
                }
                return Status.OK_STATUS;
            }
            
            @Override
            public IStatus runInUI(IProgressMonitor monitor) {
                // The definitions must be stored on the fields before updateComponentViewer, which
                // reads the source from the text field's data.
                updateSourceInfoUI(sourceBuildDefinition, false);
                updateTargetInfoUI(targetBuildDefinition, false);
                updateTargetScanningStatus(targetStream, targetScanConfiguration);
                updateComponentViewer();
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
    /**
     * With no definition the field shows the pending message or is cleared, and the link loses its
     * underline so it does not look clickable. The data is set in every case, so a null definition
     * also clears the previous one.
     */
    protected void updateSourceInfoUI(IBuildDefinition buildDefinition, boolean pending) {
        if (buildDefinition == null) {
            if (pending) {
                sourceBuildDefinitionTextField.setText(Messages.PromotionConfigurationEditor_JOBNAME_PENDING);
            } else {
                sourceBuildDefinitionTextField.setText("");//$NON-NLS-1$
            }
            sourceBuildDefinitionLink.setUnderlined(false);
        } else {
            sourceBuildDefinitionLink.setUnderlined(true);
            sourceBuildDefinitionTextField.setText(buildDefinition.getId());
        }
        sourceBuildDefinitionLink.setData(buildDefinition);
        sourceBuildDefinitionTextField.setData(buildDefinition);
    }
    
    /**
     * Same behaviour as updateSourceInfoUI, applied to the target link and text field.
     */
    protected void updateTargetInfoUI(IBuildDefinition buildDefinition, boolean pending) {
        if (buildDefinition == null) {
            if (pending) {
                targetBuildDefinitionTextField.setText(Messages.PromotionConfigurationEditor_JOBNAME_PENDING);
            } else {
                targetBuildDefinitionTextField.setText("");//$NON-NLS-1$
            }
            targetBuildDefinitionLink.setUnderlined(false);
        } else {
            targetBuildDefinitionLink.setUnderlined(true);
            targetBuildDefinitionTextField.setText(buildDefinition.getId());
        }
        targetBuildDefinitionLink.setData(buildDefinition);
        targetBuildDefinitionTextField.setData(buildDefinition);
    }
    
    /**
     * Stores the stream and scan configuration under named data keys on the target text field,
     * where validateBuildDefinitions and the warning holder read them.
     */
    protected void updateTargetScanningStatus(IWorkspace stream,
            IScanConfiguration scanConfiguration) {
        targetBuildDefinitionTextField.setData(
                "scanConfiguration", scanConfiguration); //$NON-NLS-1$
        targetBuildDefinitionTextField.setData(
                "stream", //$NON-NLS-1$
                stream);
    }
    
	/**
	 * Fetches the definition's full process area and opens the build definition editor for it; any
	 * failure is logged and reported in an error dialog naming the definition.
	 */
	protected void openBuildDefinition(IBuildDefinition buildDefinition) {
	    if(buildDefinition == null) {
	        return;
	    }
	    
	    try {
	        IProcessArea processArea = (IProcessArea)getTeamRepository().itemManager().fetchCompleteItem(buildDefinition.getProcessArea(), IItemManager.DEFAULT, new NullProgressMonitor());
	        BuildDefinitionEditorInput input = new BuildDefinitionEditorInput(buildDefinition, processArea, getTeamRepository(), false);
	        getSite().getPage().openEditor(input, "com.ibm.team.build.ui.editors.buildDefinitionEditor"); //$NON-NLS-1$
	    } catch (Exception e) {
	        PromotionUIPlugin.log(e);
	        openError(NLS.bind(Messages.AbstractPromotionConfigurationEditor_ERROR_OPEN_BUILD_DEIFNITION, buildDefinition.getId()));
	    }
	}
	
	protected void openError(String message) {
	    MessageDialog.openError(getSite().getShell(),
	            Messages.PromotionAction_ErrorDialog_Title,
	            message);
	}
	
	/**
	 * The given definition's UUID, when present, is excluded from the choices. The working copy
	 * and its process area are passed along with the promotion build type; without a working copy
	 * the process area is null.
	 */
	protected PromotionBuildDefinitionSelectionDialog getBuildDefinitionSelectionDialog(IBuildDefinition buildDefinition) {
	    String excludeUuidValue = (buildDefinition == null) ? null : buildDefinition.getItemId().getUuidValue();
	    return new PromotionBuildDefinitionSelectionDialog(
	            getEditorSite().getShell(),
	            BuildUIDialogMessages.RequestBuildDialog_SELECT_DEFINITION_TITLE,
	            BuildUIDialogMessages.RequestBuildDialog_SELECT_DEFINITION_MESSAGE,
	            false, false, excludeUuidValue, getPromotionBuildType(),
	            workingCopy, (workingCopy != null) ? workingCopy.getProcessArea() : null);
	}
	
	// --- SCM Build Properties and Scanning Awareness ---
	
	protected IWorkspace getAssociatedStream(IBuildDefinition buildDefinition,
            IProgressMonitor monitor) throws TeamRepositoryException {
	    // Progress is split in two halves of 50: one for fetching the build workspace and one for
	    // fetching its stream.
	    SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Reads the workspace UUID the build definition points to; without it, no stream can be
        // found and null is returned.
        String buildWorkspaceUuidValue = getDependencyBuildProperty(
                "teamz.scm.workspaceUUID", buildDefinition); //$NON-NLS-1$
        if (buildWorkspaceUuidValue != null) {
            IWorkspaceHandle buildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(buildWorkspaceUuidValue),
                            null);

            IWorkspace buildWorkspace = (IWorkspace) getTeamRepository()
                    .itemManager().fetchCompleteItem(buildWorkspaceHandle,
                            IItemManager.DEFAULT, progress.newChild(50));
            if (buildWorkspace != null) {
                // The stream is the build workspace's default deliver flow; the cast to Workspace
                // is needed to read the current flows.
                CurrentFlows cf = ((Workspace) buildWorkspace).getCurrentFlows();
                if (cf != null && cf.getDefaultDeliverFlow() != null) {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
                            .createItemHandle(cf.getDefaultDeliverFlow(), null);
                    // Only the stream's name is fetched, which is all the warning messages use.
                    return (IWorkspace) getTeamRepository()
                            .itemManager()
                            .fetchPartialItem(
                                    streamHandle,
                                    IItemManager.DEFAULT,
                                    Collections
                                            .singletonList((IWorkspace.NAME_PROPERTY)),
                                    progress.newChild(50));
                }
            }
        }
        // Reached when there is no workspace property, no workspace, or no default deliver flow.
        return null;
    }
	
	/**
	 * Asks the scan client library of the repository for the scan configuration of the given
	 * stream.
	 */
	protected IScanConfiguration getScanConfiguration( 
	        IWorkspaceHandle streamHandle) throws TeamRepositoryException {
	    IScdClient scdClient = (IScdClient) getTeamRepository().getClientLibrary(IScdClient.class);
	    return scdClient.getScanConfiguration(streamHandle);
	}
	
	/**
	 * Cancels any earlier scan lookup, then schedules a new one and waits for it; the wait is cut
	 * short without error when the thread is interrupted.
	 */
	protected void fetchScanConfigurationStatusInBackground(
            final IBuildDefinition buildDefinition) {
        if (getScanConfigurationJob != null) {
            getScanConfigurationJob.cancel();
        }
        getScanConfigurationJob = new UIUpdaterJob(
                Messages.AbstractPromotionConfigurationEditor_FETCH_SCD_SCANNING_STATUS_JOB_LABEL) {
            
            private IScanConfiguration scanConfiguration;
            private IWorkspace stream;

            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                try {
                    stream = getAssociatedStream(buildDefinition, monitor);
                    scanConfiguration = getScanConfiguration(stream);
                } catch (TeamRepositoryException e) {
                    PromotionUIPlugin.log(e);
                }
                return Status.OK_STATUS;
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor) {   
                updateTargetScanningStatus(stream, scanConfiguration);
                return Status.OK_STATUS;
            }
        };
        getScanConfigurationJob.schedule();
        try {
            getScanConfigurationJob.join();
        } catch (InterruptedException e) {
        }
    }
	
	/**
	 * Loads every build engine in the repository into allBuildEngines using a plain background Job
	 * with no UI step. Handles are fetched in pages of 512 and resolved with REFRESH; the list is
	 * appended to, not cleared, so calling this again adds duplicates.
	 */
	protected void fetchAllBuildEngines() {
		Job job = new Job(Messages.AbstractPromotionConfigurationEditor_FETCH_BUILD_ENGINES_JOB_LABEL) {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
		        try {
			        IItemManager itemManager = getTeamRepository().itemManager();
		            IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);
		            ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(
		                    ClientFactory.getTeamBuildClient(getTeamRepository()),
		                    itemQuery, IQueryService.EMPTY_PARAMETERS);
		            
		            while (iter.hasNext(monitor)) {
		                List<IBuildEngineHandle> engineHandles = iter.next(512, monitor);
		                allBuildEngines.addAll(itemManager.fetchCompleteItems(engineHandles, IItemManager.REFRESH, monitor));
		            }
		            
		            // drop build engines that could not be fetched
		            Iterator<IBuildEngine> enginesIter = allBuildEngines.iterator();
		            while (enginesIter.hasNext()) {
						Object next = enginesIter.next();
						if (next == null) {
					        enginesIter.remove();
						}
					}
		        } catch (TeamRepositoryException e) {
		            PromotionUIPlugin.log(e);
		        }
		        return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Filters the cached engines down to those that support the given definition; a null
	 * definition gives an empty list.
	 */
	protected List<IBuildEngine> getSupportedBuildEngines(IBuildDefinition buildDefinition) {
		if (buildDefinition == null) {
			return Collections.emptyList();
		}

		// iterate over all build-engines and check if they support the supplied
		// build definition
		List<IBuildEngine> buildEngines = new ArrayList<IBuildEngine>();
		for (IBuildEngine buildEngine : allBuildEngines) {
			if (buildEngine.supportsBuildDefinition(buildDefinition)) {
				buildEngines.add(buildEngine);
			}
		}

		return buildEngines;
	}
	
    /**
     * Captures the source definition from the text field at call time, then either shows the
     * pending message and loads components in the background, or shows an empty table.
     */
    private void updateComponentViewer() { 
        final IBuildDefinition sourceBuildDefinition = (IBuildDefinition)sourceBuildDefinitionTextField.getData();
        
        UIUpdaterJob job = new UIUpdaterJob("") { //$NON-NLS-1$

            List<IComponent> components;
            
            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                
                // Get the component list for this configuration based on the workspace UUID stored in the build definition
                String workspaceUUID = DependencyBuildPropertyFactory.getInstance().getBuildPropertyValue("teamz.scm.workspaceUUID", sourceBuildDefinition); //$NON-NLS-1$
                try {
                    IWorkspaceHandle sourceBuildWorkspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
                    IWorkspaceHandle sourceBuildWorkspaceStream = BuildUtils.getDefaultAcceptFlow(sourceBuildWorkspace, getTeamRepository());
                    ItemProvider provider = new RepositoryItemProvider(getTeamRepository());
                    Collection<ComponentEntry> compsEntryCollection = provider.fetchComponentEntriesFor(sourceBuildWorkspaceStream, monitor);
                    List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(compsEntryCollection.size());
                    for(ComponentEntry compEntry: compsEntryCollection) {
                        componentHandles.add(compEntry.getComponent());
                    }
                    
                    // Only component names are fetched, and the list is sorted by name with
                    // String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha".
                    components = getTeamRepository().itemManager().fetchPartialItems(componentHandles, IItemManager.DEFAULT, Arrays.asList(IComponent.NAME_PROPERTY), monitor);
                    Collections.sort(components, new Comparator<IComponent>() {      
                        public int compare(IComponent component1, IComponent component2) {
                            return component1.getName().compareTo(component2.getName());
                        }
                    });
                } catch (TeamRepositoryException e) {
                    // On failure the table gets an empty list, so no component can be checked and
                    // the no-component warning applies.
                    components = new ArrayList<IComponent>(0);
                    PromotionUIPlugin.log(e);
                }
                return Status.OK_STATUS;
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor) {

                // Setting a new input drops earlier check marks, so the saved selection must be
                // reapplied after it.
                if(componentViewer != null) {
                    componentViewer.setInput(components);
                    componentViewer.refresh();
                    
                    // Check components previously select in the configuration
                    String componentListValue = AbstractPromotionConfigurationEditor.this.getProperty("team.enterprise.promotion.componentList"); //$NON-NLS-1$
                    if(componentListValue != null && !componentListValue.isEmpty()) {
                        
                        List<IComponentListProperty> componentProperties = ComponentListPropertyParser.getInstance().decodeString(componentListValue);
                        List<String> componentUuids = new ArrayList<String>(componentProperties.size());
                        for(IComponentListProperty componentProperty: componentProperties) {
                            componentUuids.add(componentProperty.getComponentUUID());
                        }
                        
                        if(componentUuids.size() > 0) {
                            for(int i=0; i < componentViewer.getTable().getItemCount(); i++) {
                                Object element = componentViewer.getElementAt(i);
                                // Rows that are not components map to "" and so are never checked.
                                String componentUuid = (element instanceof IComponent) ? ((IComponent)element).getItemId().getUuidValue() : "";//$NON-NLS-1$
                                if(componentUuids.contains(componentUuid)) {
                                    componentViewer.setChecked(element, true);
                                }
                            }
                        }
                    }
                    // Button states and the component warning are recomputed after the reload,
                    // since both depend on the rows and check marks.
                    updateSelectAndDeselectButtonStates();
                    validateComponents();
                }

                return Status.OK_STATUS;
            }
            
        };

        // Components are only loaded when component promotion is selected and a source definition
        // is known; otherwise the table is emptied.
        if(componentPromotionCheckbox.getSelection()) {
            if(sourceBuildDefinition != null) {
                // The pending String becomes a single row through the content provider, and
                // validateComponents skips its warning while this String is the input.
                componentViewer.setInput(Messages.PromotionConfigurationEditor_JOBNAME_PENDING);
                job.schedule();
            } else {
                componentViewer.setInput((List<?>)Collections.EMPTY_LIST);
            }
        } else {
            componentViewer.setInput((List<?>)Collections.EMPTY_LIST);
        }

    }
        
    /**
     * Turns the viewer input into rows: a List gives one row per element, and any other object,
     * such as the pending message, gives a single row.
     */
    class ComponentSelectionContentProvider implements IStructuredContentProvider {
        
        public Object[] getElements(Object inputElement) {
            if(inputElement instanceof List<?>) {
                return ((List<?>)inputElement).toArray();
            }
            return new Object[]{inputElement};
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        
    }

    /**
     * Shows a component's name, and the toString of anything else, such as the pending message; no
     * images are shown.
     */
    class ComponentSelectionLabelProvider implements ITableLabelProvider {

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            if(element instanceof IComponent) {
                return ((IComponent) element).getName();
            }
            return element.toString();
        }
        
    }
    
    /**
     * Encodes the UUID of each checked component into the component list property; checked rows
     * that are not components are left out. An empty selection still writes an encoded empty list.
     */
    private void saveComponentSelectionToBuildProperty() {
        List<IComponentListProperty> componentList = new ArrayList<IComponentListProperty>();
        for(Object checkedElement: componentViewer.getCheckedElements()) {
            if(checkedElement instanceof IComponent) {
                componentList.add(new ComponentListProperty(((IComponent) checkedElement).getItemId().getUuidValue()));
            }
        }
        String componentProperties = ComponentListPropertyParser.getInstance().encodeString(componentList);
        setProperty("team.enterprise.promotion.componentList", componentProperties); //$NON-NLS-1$
        updateSelectAndDeselectButtonStates();
    }
    
    /**
     * Select all is disabled when every row is checked, deselect all when none is, and both when
     * the table is empty. For example, three rows with three checked leave only deselect all
     * enabled.
     */
    private void updateSelectAndDeselectButtonStates() {
        selectAllBtn.setEnabled(true);
        deselectAllBtn.setEnabled(true);
        
        boolean hasItem = componentViewer.getTable().getItemCount() > 0;
        if (hasItem) {
            if (componentViewer.getTable().getItemCount() == componentViewer.getCheckedElements().length) {
                selectAllBtn.setEnabled(false);
            }
            if (componentViewer.getCheckedElements().length == 0) {
                deselectAllBtn.setEnabled(false);
            }
        } else {
            selectAllBtn.setEnabled(false);
            deselectAllBtn.setEnabled(false);
        }
    }
    /**
     * The holder is never shown; when setFocus is called on it, focus moves to the target text
     * field and, if that succeeds, the user is asked whether to create a default scan
     * configuration for the stored stream.
     */
    private Composite createScanningWarningHolder(Composite composite,
            final Text textField) {
        Composite holder = new Composite(composite, SWT.NONE) {
            @Override
            public boolean setFocus() {
                boolean isFocus = textField.setFocus();
                if (isFocus) {
                    final IWorkspace stream = (IWorkspace) textField
                            .getData("stream"); //$NON-NLS-1$
                    boolean yes = MessageDialog
                            .openQuestion(
                                    composite.getShell(),
                                    Messages.PromotionConfigurationEditor_SCD_SCANNING_DIALOG_TITLE,
                                    NLS.bind(
                                            Messages.PromotionConfigurationEditor_SCD_SCANNING_DIALOG_PROMPT,
                                            stream.getName()));
                    if (yes) {
                        // Creates and saves the default scan configuration in the background; a
                        // failure is logged and leaves the stored configuration null.
                        UIUpdaterJob job = new UIUpdaterJob(
                                NLS.bind(
                                        Messages.PromotionConfigurationEditor_SCD_CREATE_SCAN_CONFIGURATION_JOB,
                                        stream.getName())) {
                            
                            private IScanConfiguration scanConfiguration;

                            @Override
                            public IStatus runInBackground(
                                    IProgressMonitor monitor) {
                                try {
                                    scanConfiguration = ((IScdClient) getTeamRepository().getClientLibrary(IScdClient.class))
                                            .createAndSaveDefaultScanConfiguration(stream);
                                } catch (TeamRepositoryException e) {
                                    PromotionUIPlugin.log(e);
                                }
                                return Status.OK_STATUS;
                            }

                            @Override
                            public IStatus runInUI(IProgressMonitor monitor) {
                                // Stores the new configuration on the text field and removes the
                                // warning, so a later validation no longer reports the missing
                                // configuration unless the result was null.
                                textField.setData(
                                        "scanConfiguration", //$NON-NLS-1$
                                        scanConfiguration);
                                removeMessage(VALIDATION_ERROR_NO_SCAN_CONFIGURATION,
                                        streamNoScanningWarningHolder);
                                return Status.OK_STATUS;
                            }
                        };
                        job.schedule();
                    }
                }
                return isFocus;
            }
        };
        holder.setVisible(false);
        return holder;
    }

    /**
     * Puts the text label and an info icon side by side in a two-column composite with no margins;
     * the tooltip is set only on the icon, and the text label is returned.
     */
    private Label createLabelWithTooltip(Composite parent, String text, String tooltip,
            FormToolkit toolkit) {
        Composite composite = toolkit.createComposite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(composite);
        GridDataFactory.fillDefaults().applyTo(composite);

        Label label = toolkit.createLabel(composite, text);
        Label image = toolkit.createLabel(composite, ""); //$NON-NLS-1$
        image.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
        image.setToolTipText(tooltip);
        
        return label;
    }
}
