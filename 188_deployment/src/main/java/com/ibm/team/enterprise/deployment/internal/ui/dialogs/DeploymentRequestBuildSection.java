/*
 * Adds a deployment options panel to the request-build dialog, shown only when the build
 * definition has a sequential or non-sequential deployment configuration element.
 * createSectionContent builds a deploy-type dropdown and a summary work item checkbox, plus, for
 * non-sequential definitions, a package picker and a personal deploy area with a restore-mapping
 * table and a target directory. Background jobs fetch package data, process settings and the
 * deprecated-build check, then hand results to UI jobs that write them into the widgets; each job
 * nulls its own field through the cancel helpers. The fields filled by the UI drive validate2 and
 * are written as build properties by applyProperties.
 */
package com.ibm.team.enterprise.deployment.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AddEditRestoreMappingDialog;
import com.ibm.team.enterprise.automation.ui.RestoreMappingMember;
import com.ibm.team.enterprise.automation.ui.RestoreMappingTableContentProvider;
import com.ibm.team.enterprise.automation.ui.RestoreMappingTableLabelProvider;
import com.ibm.team.enterprise.automation.ui.table.AutomationViewerComparator;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.enterprise.deployment.ui.DeploymentUIPlugin;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.jface.tooltip.TooltipSupport;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Section for the request build dialog when the deploy configuration is selected
 */
public class DeploymentRequestBuildSection extends RequestBuildSection {

    /**
     * applyProperties turns LOAD, DEPLOY and ROLLBACK into "loadMain", "deployMain" and
     * "rollbackMain"; any other value, including LOADANDDEPLOY, gives an empty action string.
     */
    public enum DeployType {LOADANDDEPLOY, LOAD, DEPLOY, ROLLBACK, UNINSTALL}
    
    /**
     * Starts at LOADANDDEPLOY to match the combo's initial index 0; the combo listener changes it,
     * and applyProperties, validate2 and getViewPackageDialog read it.
     */
    private DeployType deployType = DeployType.LOADANDDEPLOY;
    
    /**
     * Background package fetch; it nulls this field through cancelPkgJob(false) when it finishes,
     * and createSectionContent cancels it before rebuilding the widgets.
     */
    private Job pkgJob = null;
    /**
     * UI-thread follow-up that pkgJob schedules to write package results into the widgets; it
     * clears itself with cancelPkgUIJob(false).
     */
    private UIJob pkgUIJob = null;
    /**
     * Job that reads the work item setting and checks for a deprecated build, then configures the
     * summary checkbox; it clears itself with cancelWrkUIJob(false).
     */
    private UIUpdaterJob wrkUIJob = null;
    
	private Button openSummaryWorkItemButton;

	private Button personalDeployButton;
	
	private Button restoreMappingsAddButton;
	private Button restoreMappingsEditButton;
	private Button restoreMappingsRemoveButton;
	
	private Button viewPackageButton;
	
	private Combo deployTypeCombo;

	private Composite deploymentBuildOptionsComposite;
	
	private Composite treeComposite;
	
	private Label personalHFSTargetDirLabel;
	
	private Table restoreMappingTable;

	private TableViewer restoreMappingTableViewer;
	
	private Text packageSelectionText;
	private Text personalHFSTargetDirText;
	
	/**
	 * Read from the definition property "team.deploy.common.packagedefinitionUUID" by
	 * getPackageSelectionJob and getViewPackageDialog.
	 */
	private UUID packageDefinitionUUID;
	/**
	 * Set together with selectedPackageLabel by the package jobs or the view-package dialog;
	 * applyProperties writes both only when this is non-null.
	 */
	private UUID selectedPackageUUID;
	
	/**
	 * Kept equal to the directory text by its modify listener and seeded from the preference
	 * store.
	 */
	private String personalHFSTargetDir;
	private String selectedPackageLabel;
	/**
	 * Template id from the definition; it picks the delimiter and the table column titles and is
	 * passed to the add/edit dialog.
	 */
	private String template;
	
	/**
	 * Separator for the alternating from/to list in the restore-mapping string; it becomes ";;"
	 * for templates whose id contains "ibmi".
	 */
	private String delimiter = ";"; //$NON-NLS-N$;
	
	/**
	 * Set in the background by checkForDeprecatedBuild; while it is true, validate2 fails.
	 */
	private boolean includesUnsupportedBuild = false;
	/**
	 * Mirrors the personal deploy checkbox; applyProperties writes and stores the restore mapping
	 * and directory only when it is true.
	 */
	private boolean isPersonalDeploy = false;
	// work item preference
	private boolean openSummaryWorkItem = false;
	
	/**
	 * Set at the end of a selection job run that was not cancelled early; while it is false, the
	 * view button fetches the packages again.
	 */
	private boolean retrievedPackages = false;
	/**
	 * Guards the one-time fill of toContainersFromDefinition in getAddEditRestoreMappingDialog.
	 */
	private boolean toContainerListSet = false;
	
	/**
	 * Build property holding the restore-mapping string: it is read from the definition for
	 * defaults and written by applyProperties.
	 */
	private static final String restorePropertyId = "team.deploy.common.restoreMappingList"; //$NON-NLS-N$
	/**
	 * Build property with the template id, read in resolveSelectedPackageResult,
	 * createPersonalDeploySection and isNonseqTemplate.
	 */
	private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id";
    /**
     * isNonseqTemplate compares the template id against this value for an exact match.
     */
    private static final String zOSDef_NONSEQ = "com.ibm.team.enterprise.deployment.nonseq.zos";
    
	/**
	 * Preference keys are the prefix plus the build definition id, for example
	 * "personalRestoreMapping" + "deployA" gives "personalRestoreMappingdeployA", so each
	 * definition keeps its own values.
	 */
	public static final String PREFERENCE_RESTORE_MAPPING_PREFIX = "personalRestoreMapping"; //$NON-NLS-N$;
	public static final String PREFERENCE_HFS_DIRECTORY_PREFIX = "hfsDirectory"; //$NON-NLS-N$;
	
	/**
	 * Filled by getPackageSelectionJob with one member per package handle; the last one becomes
	 * the default when no package is shown yet.
	 */
	private final List<SelectPackageMember> packageMembers = new ArrayList<SelectPackageMember>();
	/**
	 * Keyed by from container, so there is at most one mapping per source; the table viewer always
	 * gets a fresh list copied from the values.
	 */
	private final Hashtable<String, RestoreMappingMember> restoreMappingMembers = new Hashtable<String, RestoreMappingMember>();
	/**
	 * To containers parsed from the definition's restore-mapping property and offered to the
	 * add/edit dialog.
	 */
	private final List<String> toContainersFromDefinition = new ArrayList<String>();
	/**
	 * Packaging build result selected in the active view or editor when the dialog opened, or
	 * null; it is fixed in the constructor.
	 */
	private final IBuildResultRecord record;
	
	/**
	 * Handles returned by getAllPackageHandles; null until a selection job succeeds.
	 */
	private List<IPackageHandle> packageHandles;
	
    /**
     * Comparator for the restore-mapping table; header clicks change its column.
     */
    private AutomationViewerComparator comparator;
    
	/**
	 * Last package chosen in the view-package dialog; defaultResult holds the fallback picked by
	 * the selection job.
	 */
	private SelectPackageMember result = null;
	private SelectPackageMember defaultResult = null;
	
	/**
	 * Registered factory that creates one section per request-build dialog site.
	 */
	public static class Factory implements IRequestBuildSectionFactory {
		public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site) {
			return new DeploymentRequestBuildSection(site);
		}
	}
	   
	/**
	 * Constructor
	 * @param site
	 */
	protected DeploymentRequestBuildSection(RequestBuildSectionSite site) {
		super(site);
		// The selected packaging result is captured once here, before any widgets exist, so later
		// view changes don't affect this dialog.
		this.record = resolveSelectedPackageResult();
	}
	
	/**
	 * attempts to resolve the IBuildResultRecord from the current context for a package build.
	 * @return IBuildResultRecord the resulting record or <code>null</code> if no build result was selected.
	 */
	private IBuildResultRecord resolveSelectedPackageResult() {
		// Looks at the active part: the build query view's first selected element adapted to a
		// record, or an editor's own record. It returns null for any other part or when the record
		// isn't from a packaging template.
		IBuildResultRecord record = null;

		// Assumes an active workbench window with an active page, which holds while the request
		// dialog is opened from the workbench.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IWorkbenchPart part = page.getActivePart();
		if (part instanceof BuildQueryView) { // Get the selected build record from the build query view
			BuildQueryView view = (BuildQueryView) part;
			// Only the first selected element is used, so a multi-selection resolves to its first
			// build.
			IStructuredSelection selection = (IStructuredSelection) view.getViewer().getSelection();
			Object selectedObject = selection.getFirstElement();
			if (selectedObject != null) {
				record = (IBuildResultRecord) Platform.getAdapterManager().getAdapter(selectedObject, IBuildResultRecord.class);
			}
		} else if (part instanceof IBuildResultContext) {
			IBuildResultContext editor = (IBuildResultContext)part;
			record = editor.getBuildResultRecord();
		} 
		// A record is kept only if its definition's template id starts with
		// "com.ibm.team.enterprise.packaging."; a missing property also discards it.
		if (record != null) { // check to make sure this is a packaging build result
			String template = record.getBuildDefinition().getPropertyValue(templateDefPropertyId, null);
			if (template == null || !template.startsWith("com.ibm.team.enterprise.packaging.")) {
				record = null;
			}
		}
		return record;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection#createContent(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createContent(Composite parent) {
		// The section stays excluded from the layout and hidden, taking no space, until
		// createSectionContent finds a deployment configuration and reverses both.
		super.createContent(parent);
		((GridData) getSection().getLayoutData()).exclude = true;
		getSection().setVisible(false);
	}
	
	/**
	 * Create the section content
	 * 
	 * @param section
	 *            the section to draw the content into
	 */
	@Override
	protected void createSectionContent(final Section section) {
		// clean up old deployment options composite if one exists
		if (deploymentBuildOptionsComposite != null && 
				!deploymentBuildOptionsComposite.isDisposed()) {
			// Pending jobs are cancelled before the old composite is disposed, so their UI halves
			// don't write into widgets that are being thrown away.
			cancelPkgJob();
			cancelPkgUIJob();
	 		cancelWrkUIJob();
			deploymentBuildOptionsComposite.dispose();
		}

		deploymentBuildOptionsComposite = new Composite(section, SWT.NONE);
		deploymentBuildOptionsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 10;
		deploymentBuildOptionsComposite.setLayout(layout);

		section.setClient(deploymentBuildOptionsComposite);
		// The sequential deployment element is tried first and the non-sequential one second; only
		// the non-sequential one adds the package picker and the personal deploy area.
		IBuildConfigurationElement element = getSite().getBuildDefinition().getConfigurationElement(
				"com.ibm.team.enterprise.deployment");
		if (element == null)
			element = getSite().getBuildDefinition().getConfigurationElement(
					"com.ibm.team.enterprise.deployment.nonseq");
		
		if (element != null) {
			((GridData) getSection().getLayoutData()).exclude = false;
			getSection().setVisible(true);
			
			// The dropdown is built for both kinds, but its listener also touches the package and
			// personal deploy widgets that only the non-sequential path creates.
			createDropdown(deploymentBuildOptionsComposite);
			
			// create the package selection section
			if ((element.getElementId().equals("com.ibm.team.enterprise.deployment.nonseq")))
				createPackageSelectionSection(deploymentBuildOptionsComposite); 
			// create personal deploy section for non sequential templates
			if ((element.getElementId().equals("com.ibm.team.enterprise.deployment.nonseq")))
				createPersonalDeploySection(deploymentBuildOptionsComposite); 
			
			openSummaryWorkItemButton = new Button(deploymentBuildOptionsComposite, SWT.CHECK);			
			openSummaryWorkItemButton.setText(Messages.OPEN_SUMMARY_WORK_ITEM);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 3;
			openSummaryWorkItemButton.setLayoutData(data);
			// Resets the flag on every rebuild, so a previous checkbox state is not carried into
			// new content.
			openSummaryWorkItem = false; // summary work item is not opened by default
			// Split job: the background half does the repository work, and the UI half applies the
			// results to the checkbox, with disableSummaryWorkItemButton carrying the value
			// between them.
			wrkUIJob = new UIUpdaterJob(""){  //$NON-NLS-N$
				boolean disableSummaryWorkItemButton;
				
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					// Both calls can go to the repository, which is why they run here and not on
					// the UI thread.
					disableSummaryWorkItemButton = isDisableWorkItemCreation();
					checkForDeprecatedBuild();
				return super.runInBackground(monitor);
				}
				
				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					// Disables the checkbox only when the process configuration says work item
					// creation is disabled; it never re-enables it.
					if (disableSummaryWorkItemButton)
						openSummaryWorkItemButton.setEnabled(false);
					openSummaryWorkItemButton.setSelection(openSummaryWorkItem);
					// The listener is attached only after the initial state is applied, so
					// openSummaryWorkItem follows user clicks from then on.
					openSummaryWorkItemButton.addSelectionListener(getSummaryWorkItemListener()); 
					// Clears wrkUIJob without cancelling the job that is running.
					cancelWrkUIJob(false);
				return super.runInUI(monitor);
				}
			};
			wrkUIJob.schedule();

			getSection().setExpanded(true);
		} else {
			// Shown when neither deployment element exists; the section itself stays hidden
			// because createContent excluded it.
			Label noOptionsLabel = new Label(deploymentBuildOptionsComposite, SWT.WRAP);
			noOptionsLabel.setText(Messages.DeploymentRequestBuildDialog_NO_OPTIONS);
		}	
	}
	
	/**
	 * Check if the parent package included a deprecated build as its source, a deprecated build is no longer supported
	 * by the enterprise templates.
	 */
	private void checkForDeprecatedBuild() {
	    // Follows the package definition to the build definition it packages, trying the z/OS
	    // property first and then the common one; includesUnsupportedBuild becomes true only if
	    // that source definition resolves and IBuildUtility reports it as an old dependency build.
	    UUID packageDefUUID = getPackageDefinitionUUID();
	    if (packageDefUUID != null) {
            IBuildDefinition packageDefinition = resolveBuildDefinition(packageDefUUID.getUuidValue());
            if (packageDefinition != null) {
                IBuildProperty buildUUID = packageDefinition.getProperty("team.package.zos.buildDefinition.uuid");
                if (buildUUID == null) { // could be common
                    buildUUID = packageDefinition.getProperty("team.package.common.buildDefinition.uuid");
                }
                if (buildUUID != null && buildUUID.getValue() != null) {
                    IBuildDefinition sourceBuildDefinition = resolveBuildDefinition(buildUUID.getValue());
                    // If neither property resolves, the flag keeps its previous value, which
                    // starts false.
                    this.includesUnsupportedBuild = sourceBuildDefinition != null && IBuildUtility.isOldDependencyBuild(sourceBuildDefinition);
                }
            }
	    }
	}
	
	/**
	 * resolves an IBuildDefinition for the passed in uuid
	 * @param uuidValue the uuid to resolve
	 * @return IBuildDefinition the build definition or <code>null</code> if the uuid could not be resolved.
	 */
	private IBuildDefinition resolveBuildDefinition(String uuidValue) {
        // Returns null when there is no repository, the uuid string is empty or the fetch throws;
        // otherwise it returns the fully fetched definition.
        if (getSite().getTeamRepository() != null && !uuidValue.isEmpty()) {
            IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuidValue), null);
            try {
                return (IBuildDefinition)getSite().getTeamRepository().itemManager().fetchCompleteItem(definitionHandle, 0, null);
            } catch (TeamRepositoryException e) {
                return null;
            }
        }
	    return null;
	}
	
	/**
	 * Get work item creation value stored in the project configuration data for process area
	 * @return boolean indicating whether work item creation is disabled, default false
	 */
	private boolean isDisableWorkItemCreation() {
		// Returns false when there is no process area, no "resultWorkItem" configuration data or a
		// repository error; otherwise it parses the "disable" attribute of the matching element.
		boolean disabled = false;   
		IProcessArea area;
		try {
			area = getProcessArea();
			if (area == null)
				return disabled;
			IProcessClientService service = (IProcessClientService)getSite().getTeamRepository().getClientLibrary(IProcessClientService.class);
            IClientProcess clientProcess = service.getClientProcess(area, null);
            IProcessConfigurationData processConfigurationData = clientProcess.getProjectConfigurationData(
            		"com.ibm.team.enterprise.process.configuration.packaging.resultWorkItem", null);					            
            if (processConfigurationData != null) {
            	IProcessConfigurationElement[] elements = processConfigurationData.getElements(); 
            	for (int i = 0; i < elements.length; i++) {
            		IProcessConfigurationElement element = elements[i];
            		// If several elements are named "resultWorkItem", the last one decides,
            		// because each match overwrites disabled.
            		if ("resultWorkItem".equals(element.getName())) {
            			// Boolean.parseBoolean treats a missing attribute or any text other than
            			// "true" (in any case) as false.
            			disabled = Boolean.parseBoolean(element.getAttribute("disable"));
            		}
            	}
            	return disabled;
            }
		} catch (TeamRepositoryException e) {e.printStackTrace();}
		return disabled;
	}
	
	/*
	 * Returns the process area
	 */
	protected IProcessArea getProcessArea() throws TeamRepositoryException {
		// Fetches the full process area of the definition being requested, or returns null when
		// the definition has no area handle.
		IProcessAreaHandle paHandle = getSite().getBuildDefinition().getProcessArea();
		IProcessArea area = null;
		if (paHandle != null) {
			area = (IProcessArea) getSite().getTeamRepository().itemManager().fetchCompleteItem(paHandle, 0, null);
		}
		return area;
	}
	
	/**
	 * Creates the deploy type dropdown.
	 */
	private void createDropdown(Composite composite) {
		Label comboLabel = new Label(composite, SWT.NONE);
		comboLabel.setText(Messages.DeploymentRequestBuildSection_DEPLOYTYPE_LABEL);
		
		// Read-only, so the text always equals one of the four added option strings.
		deployTypeCombo = new Combo(composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(deployTypeCombo);
		deployTypeCombo.add(Messages.DeploymentRequestBuildSection_LOADANDDEPLOY_OPTION);
		deployTypeCombo.add(Messages.DeploymentRequestBuildSection_LOAD_OPTION);
		deployTypeCombo.add(Messages.DeploymentRequestBuildSection_DEPLOY_OPTION);
		deployTypeCombo.add(Messages.DeploymentRequestBuildSection_ROLLBACK_OPTION);
		deployTypeCombo.select(0);
	
		deployTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen option is found by comparing the combo text, ignoring case, with the
				// localized option strings.
				String comboText = deployTypeCombo.getText();
				if (comboText.equalsIgnoreCase(Messages.DeploymentRequestBuildSection_LOADANDDEPLOY_OPTION)) { 
					deployType = DeployType.LOADANDDEPLOY;
					packageSelectionText.setEnabled(true);
					viewPackageButton.setEnabled(true);
					personalDeployButton.setEnabled(true);
				} else if (comboText.equalsIgnoreCase(Messages.DeploymentRequestBuildSection_LOAD_OPTION)) { 
					deployType = DeployType.LOAD;
					packageSelectionText.setEnabled(true);
					viewPackageButton.setEnabled(true);
					personalDeployButton.setEnabled(true);
				} else if (comboText.equalsIgnoreCase(Messages.DeploymentRequestBuildSection_DEPLOY_OPTION)) {
					deployType = DeployType.DEPLOY;
					packageSelectionText.setEnabled(true);
					viewPackageButton.setEnabled(true);
					personalDeployButton.setEnabled(true);
				} else if (comboText.equalsIgnoreCase(Messages.DeploymentRequestBuildSection_ROLLBACK_OPTION)) { 
					deployType = DeployType.ROLLBACK;
					// Rollback keeps the package picker usable only when the definition allows
					// multiple rollback; personal deploy is always turned off for rollback.
					if (isMultipleRollbackAllowed()) { 
						packageSelectionText.setEnabled(true);
						viewPackageButton.setEnabled(true);
					}
					else {
						packageSelectionText.setEnabled(false);
						viewPackageButton.setEnabled(false);
					}
					personalDeployButton.setEnabled(false);
				}
				// Revalidation re-runs validate2, whose package requirement depends on whether the
				// new type is ROLLBACK.
				getSite().revalidate();
			}
		});
		
	}
	
	
	/**
	 * returns the section name
	 */
	@Override
	protected String getSectionName() {
		return Messages.DeploymentRequestBuildDialog_OPTIONS;
	}
	
	/**
	 * gets the summary work item button listener
	 * 
	 * @return
	 * 		the listener
	 */
	protected SelectionListener getSummaryWorkItemListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the checkbox into the field that applyProperties writes.
				openSummaryWorkItem = openSummaryWorkItemButton.getSelection();
			}
		};
	}
	
	/**
	 * Writes the chosen options into the build definition being requested, and does nothing unless
	 * a deployment element exists. Package properties are written only once a package UUID is
	 * known, and personal deploy data also go to the preference store and are flushed.
	 */
	public void applyProperties(IBuildDefinition buildDefinition) {
		if (hasDeploymentConfiguration()) {
		    // LOADANDDEPLOY leaves this empty, so the property is still written but with no value.
		    String action = ""; //$NON-NLS-1$
		    if (deployType == DeployType.LOAD) {
		        action = "loadMain";
		    } else if (deployType == DeployType.DEPLOY) {
		        action = "deployMain";
		    } else if (deployType == DeployType.ROLLBACK) {
		        action = "rollbackMain";
		    }
			buildDefinition.setProperty("team.deploy.common.action", action);
			buildDefinition.setProperty("team.deploy.common.openSummaryWorkItem", Boolean.toString(openSummaryWorkItem));
			if (selectedPackageUUID != null) {
    			buildDefinition.setProperty("team.deploy.common.packageResultUUID", selectedPackageUUID.getUuidValue());
    			buildDefinition.setProperty("team.deploy.common.packageLabel", selectedPackageLabel);
    			if (this.isPersonalDeploy) {
    				// For example, mappings A→X and B→Y with ";" become "A;X;B;Y" (pair order
    				// follows the Hashtable); the same string is stored under the per-definition
    				// preference key to seed the table next time.
    				String restoreMapping = createRestoreMappingString();
    				buildDefinition.setProperty(restorePropertyId, restoreMapping);
    				DeploymentUIPlugin.getDefault().getPreferenceStore().setValue(PREFERENCE_RESTORE_MAPPING_PREFIX + getSite().getBuildDefinition().getId(), restoreMapping);
    				// The preference store returns "" for an unset key, so after seeding the
    				// directory is normally non-null and is written even when it is empty.
    				if (personalHFSTargetDir != null) {
    				    buildDefinition.setProperty("team.enterprise.deployment.hfs.runtimeRoot.personal.dir", personalHFSTargetDir);
    				    DeploymentUIPlugin.getDefault().getPreferenceStore().setValue(PREFERENCE_HFS_DIRECTORY_PREFIX + getSite().getBuildDefinition().getId(), personalHFSTargetDir);
    				}
    				try {
    					// Flushing this instance-scope node persists the stored values now instead
    					// of when the workbench shuts down.
    					InstanceScope.INSTANCE.getNode("com.ibm.team.enterprise.deployment.ui").flush();
    				} catch (BackingStoreException e) {
    					e.printStackTrace();
    				}
    			}
    		}
		}
	}
	
	/**
	 * Check to see if the build definition has a deployment configuration 
	 * @return boolean indicating if the build definition has a deployment configuration
	 */
	protected boolean hasDeploymentConfiguration() {
		// True when either the sequential or the non-sequential deployment element is present.
		if (getSite().getBuildDefinition().getConfigurationElement("com.ibm.team.enterprise.deployment") == null &&
		        getSite().getBuildDefinition().getConfigurationElement("com.ibm.team.enterprise.deployment.nonseq") == null)
			return false;
		else return true;
	}
	
	/**
	 * Opens the add/edit dialog (empty from/to for add) and, on OK, puts the result under its from
	 * container. When the from container was renamed, it drops the entry under the old key. The
	 * table is then refreshed through a UI job.
	 */
	private void getAddEditRestoreMappingDialog(Shell shell, String from, String toContainer, String template) {
		// The first call parses the definition's restore-mapping property, which alternates from
		// and to values, and keeps every second token; for example "A;X;B;Y" gives [X, Y].
		if (toContainerListSet == false) {
			IBuildProperty property = getSite().getBuildDefinition().getProperty(restorePropertyId);
			String restoreMapping = property.getValue();
			StringTokenizer tokenizer = new StringTokenizer(restoreMapping, delimiter);
			while (tokenizer.hasMoreTokens()) {
				tokenizer.nextToken();
				toContainersFromDefinition.add(tokenizer.nextToken());
			}
			toContainerListSet = true;
		}
		
		AddEditRestoreMappingDialog dialog = new AddEditRestoreMappingDialog(shell, from, toContainer, template, toContainersFromDefinition);
		if (dialog.open() == Window.OK) {
			Object[] results = dialog.getResult();
			if (results.length > 0) {
				// never more than 1
				RestoreMappingMember resultMember = (RestoreMappingMember) results[0];
				// A new mapping whose from container already exists replaces that entry instead of
				// adding a duplicate.
				restoreMappingMembers.put(resultMember.getFromContainer(), resultMember);
				// if the from container was changed, remove the old mapping
				if (!resultMember.getFromContainer().equals(from)) {
					restoreMappingMembers.remove(from);
				}
			    UIJob job = new UIJob(""){  //$NON-NLS-N$
	                @Override
	                public IStatus runInUIThread(IProgressMonitor monitor) {
	        			restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));
	                	return Status.OK_STATUS;
	                }
			    };
			    job.schedule();
			}
        }		
	}
	
	private void getViewPackageDialog(Shell shell, ITeamRepository repo, List<IPackageHandle> packageHandles) {
		
		// Passes the build definition's item id under the name buildResultUUID, together with the
		// package definition UUID read again here.
		UUID buildResultUUID = getSite().getBuildDefinition().getItemId();
		packageDefinitionUUID = getPackageDefinitionUUID();
		
		boolean show = false;
		// The show flag is true only for ROLLBACK; its effect is decided inside ViewPackageDialog.
		if (deployType == DeployType.ROLLBACK)
		show = true;
		ViewPackageDialog dialog = new ViewPackageDialog(shell, repo, packageHandles, buildResultUUID, packageDefinitionUUID, template, show);
		if (dialog.open() == Window.OK) {
			Object[] results = dialog.getResult();
			if (results.length > 0 && results[0] != null) {
				// never more than 1
				result = (SelectPackageMember) results[0];
				// Label and UUID are recorded at once, and only the text widget update is deferred
				// to the UI job.
				selectedPackageLabel = result.getPackageHandle().getLabel();
				selectedPackageUUID = result.getPackageHandle().getBuildResultUUID();
				UIJob job = new UIJob(""){  //$NON-NLS-N$
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						packageSelectionText.setText(result.getPackages());
						return Status.OK_STATUS;
					}
			    };
			    job.schedule();
			    // Revalidation lets validate2 see the new selection once the text shows it.
			    getSite().revalidate();
			}
        }		
	}
	
	private String createRestoreMappingString() {
		// Joins pairs as from, delimiter, to, with the delimiter between pairs too; for ibmi,
		// "A;;X;;B;;Y" still parses back into A, X, B, Y because StringTokenizer treats each ';'
		// as a delimiter and skips empty tokens.
		String returnVal = "";
		Set<String> frommSet = restoreMappingMembers.keySet();
		for (String from : frommSet) {
			if (returnVal.length() != 0) {
				returnVal = returnVal + delimiter;
			}
			returnVal = returnVal + from + delimiter + restoreMappingMembers.get(from).getToContainer();
		}
		return returnVal;
	}
	
	private void removeRestoreMappingEntry(List<RestoreMappingMember> selection) {
		for (RestoreMappingMember member : selection) {
			// A UI refresh is scheduled for each removed member; each one shows the map as it
			// stands when it runs.
			restoreMappingMembers.remove(member.getFromContainer());
		    UIJob job = new UIJob(""){  //$NON-NLS-N$
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                	restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));
                	return Status.OK_STATUS;
                }
		    };
		    job.schedule();
		}
	}
	
	protected void updateRestoreMappingsButtonsEnablement() {
		// For example, two selected rows enable Remove but not Edit; Edit needs exactly one row.
		IStructuredSelection selection = (IStructuredSelection) restoreMappingTableViewer.getSelection();
		restoreMappingsEditButton.setEnabled(selection.size() == 1);
		restoreMappingsRemoveButton.setEnabled(selection.size() >= 1);
	}
	
	public void mergeRestoreMappingMembers(List<RestoreMappingMember> members) {
		for (RestoreMappingMember member : members) {
			// Entries already in the table take precedence: members whose from container exists
			// are ignored, and the rest are added.
			if (!restoreMappingMembers.containsKey(member.getFromContainer())) {
				restoreMappingMembers.put(member.getFromContainer(), member);
			}
		}
	    UIJob job = new UIJob(""){  //$NON-NLS-N$
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));
            	return Status.OK_STATUS;
            }
	    };
	    job.schedule();
	}
	
	protected SelectionListener getPersonalDeployButtonListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Besides toggling the controls, it publishes the choice to the dialog site as the
				// "personalBuild" property.
				isPersonalDeploy = personalDeployButton.getSelection();
				getSite().setProperty("personalBuild", isPersonalDeploy); //$NON-NLS-N$;
				restoreMappingTable.setEnabled(isPersonalDeploy);
				restoreMappingsAddButton.setEnabled(isPersonalDeploy);
				// Edit and Remove stay off until a selection change re-enables them through
				// updateRestoreMappingsButtonsEnablement.
				restoreMappingsEditButton.setEnabled(false);
				restoreMappingsRemoveButton.setEnabled(false);

				personalHFSTargetDirLabel.setEnabled(isPersonalDeploy);
				personalHFSTargetDirText.setEnabled(isPersonalDeploy);
			}
		};
	}
	
	/**
	 * Builds the personal deploy checkbox, the restore-mapping table and its buttons, and the
	 * directory field, all disabled until the checkbox is ticked. Any exception while building is
	 * printed and leaves the remaining widgets uncreated.
	 */
	private void createPersonalDeploySection(Composite parentComposite) {
		
		try {

	    	personalDeployButton = new Button(parentComposite, SWT.CHECK);
	    	GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(personalDeployButton);
	    	personalDeployButton.setText(Messages.DeploymentRequestBuildSection_PERSONAL_DEPLOY_CHECKBOX);
	    	personalDeployButton.addSelectionListener(getPersonalDeployButtonListener());
	    	
	    	treeComposite = new Composite(parentComposite, SWT.NONE);
	    	GridLayout layout = new GridLayout(2, false);
	    	layout.marginLeft = 10;
	    	treeComposite.setLayout(layout);
	    	GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(treeComposite);
	    	
	        // The template id must be read before the mapping is parsed, because it decides the
	        // delimiter used for both parsing and joining.
	        template = getSite().getBuildDefinition().getProperty(
	                templateDefPropertyId).getValue();
	        
	        if (template.contains("ibmi")) {
	        	delimiter = ";;";
	        }
	        
			Composite tableComposite = new Composite(treeComposite, SWT.NONE);
			
			// used to adjust column widths
			TableColumnLayout tableColumnLayout = new TableColumnLayout();
			tableComposite.setLayout(tableColumnLayout);

			// Fixed 100-pixel height hint; the column layout splits the width equally, 50/50.
			GridDataFactory.fillDefaults().indent(5, 0).hint(-1,100).grab(true, false).applyTo(tableComposite);
			restoreMappingTable = new Table(tableComposite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
            
            // Templates with "ibmi" get library columns and all others get PDS columns; both have
            // the same two-column structure.
            if (template.contains("ibmi")) {
    	        // Create the library columns
		        TableColumn fromColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 0);
		        fromColumn.setText(Messages.RestoreMappingComposite_FROM_LIBRARY);
		        tableColumnLayout.setColumnData(fromColumn, new ColumnWeightData(50));
		        fromColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, fromColumn, 0));
		        
		        TableColumn toColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 1);
		        toColumn.setText(Messages.RestoreMappingComposite_TO_LIBRARY);
		        tableColumnLayout.setColumnData(toColumn, new ColumnWeightData(50));
		        toColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, toColumn, 1));
            }
	        else {
        		// Create the PDS columns
		        TableColumn fromColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 0);	        
		        fromColumn.setText(Messages.RestoreMappingComposite_FROM_PDS);
		        tableColumnLayout.setColumnData(fromColumn, new ColumnWeightData(50));
		        fromColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, fromColumn, 0));
		        
		        TableColumn toColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 1);
		        toColumn.setText(Messages.RestoreMappingComposite_TO_PDS);
		        tableColumnLayout.setColumnData(toColumn, new ColumnWeightData(50));
		        toColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, toColumn, 1));
	        }
	        
	        restoreMappingTable.pack();
	        restoreMappingTableViewer = new TableViewer(restoreMappingTable);
	        
			restoreMappingTable.setHeaderVisible(true);
			restoreMappingTable.setLinesVisible(true);
			// The initial sort indicator, column 0 ascending, matches comparator.setColumn(0)
			// below.
			restoreMappingTable.setSortColumn(restoreMappingTable.getColumn(0));
			restoreMappingTable.setSortDirection(SWT.UP);
			restoreMappingTable.setEnabled(false);
			
			RestoreMappingTableContentProvider contentProvider = new RestoreMappingTableContentProvider();
			RestoreMappingTableLabelProvider labelProvider = new RestoreMappingTableLabelProvider();

			restoreMappingTableViewer.setContentProvider(contentProvider);
			restoreMappingTableViewer.setLabelProvider(labelProvider);
			
			comparator = new AutomationViewerComparator();
			comparator.setColumn(0);
			restoreMappingTableViewer.setComparator(comparator);
			

			// Selection changes drive the Edit and Remove enablement.
			restoreMappingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateRestoreMappingsButtonsEnablement();
				}
			});
			
			// A double click opens the same editor as the Edit button for the first selected row.
			restoreMappingTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					RestoreMappingMember selection = (RestoreMappingMember) ((IStructuredSelection) restoreMappingTableViewer.getSelection()).getFirstElement();
					getAddEditRestoreMappingDialog(
							restoreMappingTable.getShell(), 
		            		selection.getFromContainer(),
		            		selection.getToContainer(),
		            		template);
				}
			});
			
			
			// The per-definition preference wins; the definition's restore-mapping property is
			// used only when none was saved.
			String mapping = DeploymentUIPlugin.getDefault().getPreferenceStore().getString(PREFERENCE_RESTORE_MAPPING_PREFIX + getSite().getBuildDefinition().getId());
			boolean mappingFromDefinition = false;
			// IPreferenceStore returns "" for a missing key; the null check also covers that
			// value.
			if (mapping == null || mapping.equals("")) {
				IBuildProperty property = getSite().getBuildDefinition().getProperty(restorePropertyId);
				mapping = property.getValue();
				mappingFromDefinition = true;
			}
			
			// Tokens are read in pairs as from and then to; for example, "A;X;B;Y" gives A→X and
			// B→Y.
			StringTokenizer tokenizer = new StringTokenizer(mapping, delimiter);
    		while (tokenizer.hasMoreTokens()) {
    			String from = tokenizer.nextToken();
    			String toContainer = tokenizer.nextToken();
    			RestoreMappingMember newMember;
    			// for the first time creating this from a template, the toContainers will all be empty
    			if (mappingFromDefinition) {
    				// Values from the definition get an empty to container, so the user fills them
    				// in; saved preferences keep their to containers.
    				newMember = new RestoreMappingMember(from, "");
    			} else {
    				newMember = new RestoreMappingMember(from, toContainer);
    			}
    			restoreMappingMembers.put(from, newMember);
    		}
    		
    		// The table input is set through a UI job rather than directly.
    		UIJob job = new UIJob(""){  //$NON-NLS-N$
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                	restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));
					return Status.OK_STATUS;
                }
    		};
    		
    		job.schedule();
			 
			Composite buttonBar = new Composite(treeComposite, SWT.NONE);
			buttonBar.setLayout(GridLayoutFactory.fillDefaults().create());
			buttonBar.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

	
	    	restoreMappingsAddButton = new Button(buttonBar, SWT.PUSH);
	    	restoreMappingsAddButton.setText(Messages.RestoreMappingComposite_ADD_BUTTON_LABEL);
	    	restoreMappingsAddButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			restoreMappingsAddButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getAddEditRestoreMappingDialog(restoreMappingTable.getShell(),
                			"", "", template);
				}
			});
			// Add is enabled only by the personal deploy checkbox; Edit and Remove also need a
			// table selection.
			restoreMappingsAddButton.setEnabled(false);
	
			restoreMappingsEditButton = new Button(buttonBar, SWT.PUSH);
			restoreMappingsEditButton.setText(Messages.RestoreMappingComposite_EDIT_BUTTON_LABEL);
	    	restoreMappingsEditButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			restoreMappingsEditButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					RestoreMappingMember selection = (RestoreMappingMember) ((IStructuredSelection) restoreMappingTableViewer.getSelection()).getFirstElement();
					getAddEditRestoreMappingDialog(
							restoreMappingTable.getShell(), 
		            		selection.getFromContainer(),
		            		selection.getToContainer(),
		            		template);
				}
			});
			restoreMappingsEditButton.setEnabled(false);
			
			restoreMappingsRemoveButton = new Button(buttonBar, SWT.PUSH);
			restoreMappingsRemoveButton.setText(Messages.RestoreMappingComposite_REMOVE_BUTTON_LABEL);
	    	restoreMappingsRemoveButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			restoreMappingsRemoveButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Removes every selected row.
					List<RestoreMappingMember> selection = ((IStructuredSelection) restoreMappingTableViewer.getSelection()).toList();
					removeRestoreMappingEntry(selection);
				}
			});
			restoreMappingsRemoveButton.setEnabled(false);
			
			// section for a HFS target directory
			Composite hfsComposite = new Composite(treeComposite, SWT.NONE);
			// Spans both columns of treeComposite, below the table and button bar.
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(hfsComposite);
			GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(2).applyTo(hfsComposite);

			personalHFSTargetDirLabel = new Label(hfsComposite, SWT.WRAP);
			personalHFSTargetDirLabel.setText(Messages.DeploymentNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, GridData.CENTER).indent(5, 0).applyTo(personalHFSTargetDirLabel);
			
			personalHFSTargetDirText = new Text(hfsComposite, SWT.SINGLE | SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(personalHFSTargetDirText);
			addTooltip(Messages.DeploymentNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR_TOOLTIP, personalHFSTargetDirLabel);
			addTooltip(Messages.DeploymentNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR_TOOLTIP, personalHFSTargetDirText);
			
			// The directory controls start disabled and follow the personal deploy checkbox.
			personalHFSTargetDirLabel.setEnabled(false);
			personalHFSTargetDirText.setEnabled(false);
			
			personalHFSTargetDirText.addModifyListener(new ModifyListener() {
	        	@Override
				public void modifyText(ModifyEvent e) {
	        		personalHFSTargetDir = personalHFSTargetDirText.getText();
	        	}
			});
			
			// The saved directory for this definition; it is "" when unset, so the text starts
			// empty.
			personalHFSTargetDir = DeploymentUIPlugin.getDefault().getPreferenceStore().getString(PREFERENCE_HFS_DIRECTORY_PREFIX + getSite().getBuildDefinition().getId());
			if (personalHFSTargetDir != null) {
				personalHFSTargetDirText.setText(personalHFSTargetDir);
			}
		}
		catch (Exception e) {
			// Failures while building are only printed, so the dialog still opens with whatever
			// was created.
			e.printStackTrace();
		}
		
	}
	
	
    private void addTooltip(final String tooltip, final Control c) {
		// The tooltip element is always the control itself, and the markup is the fixed text, so
		// hovering anywhere on it shows the same tip.
		new TooltipSupport(c, true, false) {
        	@Override
        	public Object getElement(Control control, int x, int y) {
        		return c;
        	}

			@Override
			protected String getMarkup(Object element, boolean isFocus) {
				return tooltip;
			}
		};
    }

	protected SelectionListener getColumnSelectionListener(final Table table, final TableColumn tableColumn, final int columnNum) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking the current sort column flips the direction; clicking another column
				// makes it the sort column, ascending. The comparator column is updated in both
				// cases before the refresh.
				comparator.setColumn(columnNum);
				if (table.getSortColumn() == tableColumn) {
					if (table.getSortDirection() == SWT.DOWN) {
						table.setSortDirection(SWT.UP);
					} else {
						table.setSortDirection(SWT.DOWN);
					}
				} else {
					table.setSortColumn(tableColumn);
					table.setSortDirection(SWT.UP);
				}
				restoreMappingTableViewer.refresh();
			}
		};
	}
	
	private void createPackageSelectionSection(final Composite parentComposite) {
		
		try {
			// create controls
			Label label = new Label(parentComposite, SWT.NONE);
			label.setText(Messages.DeploymentRequestBuildSection_PACKAGE_LABEL);
			GridDataFactory.fillDefaults().grab(false, false).applyTo(label);

	    	// Read-only: the package can only be chosen through the view button or set by the
	    	// jobs.
	    	packageSelectionText = new Text(parentComposite, SWT.BORDER|SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(packageSelectionText);
			
			// If we have a record from selecting a package build result then use that
			// Otherwise make a call to get all the package build result
			// This is for when you start the build from within a query for a package result
			if (record != null) {
			    // With a preselected packaging record, only that package is fetched; otherwise all
			    // handles for the package definition are fetched and a default is picked.
			    pkgJob = getPackageRecordJob();
			    pkgJob.schedule();
			} else {
    			pkgJob = getPackageSelectionJob();
    			pkgJob.schedule();	
			}
			
			viewPackageButton = new Button(parentComposite, SWT.PUSH);
			GridDataFactory.fillDefaults().applyTo(viewPackageButton);
			viewPackageButton.setText(Messages.DeploymentRequestBuildSection_VIEW_PACKAGE_BUTTON_TEXT);
			viewPackageButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// If the handles are not loaded yet, a fetch is started, but the dialog opens
					// at once with whatever packageHandles holds at that moment.
					if (retrievedPackages == false) {
						pkgJob = getPackageSelectionJob();
						pkgJob.schedule();	
					}
					getViewPackageDialog(restoreMappingTable.getShell(), getSite().getTeamRepository(), packageHandles);
				}
			});
	    	// If we already have a record set the value of the label in the text box
			if (this.record != null) {
				// The record's label goes into the text here, on the UI thread, before the record
				// job's UI half compares it with the fetched package label.
				String selectedLabel = this.record.getBuildResult().getLabel();
				packageSelectionText.setText(selectedLabel);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Creates a job to get the package for the selected package build result from 
	 * 	{@link IPackageJFSClient#getPackage(UUID, UUID) PackageJFSClient#getPackage} and,
	 *  if its label matches the package selection text, records it as the selected package.
	 */
	private Job getPackageRecordJob() {

		return new Job(Messages.DeploymentRequestBuildSection_GETTING_PACKAGE_INFORMATION_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// check cancel
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				// find packages
				IPackageJFSClient clientLibrary = (IPackageJFSClient) getSite().getTeamRepository().getClientLibrary(IPackageJFSClient.class);
				// The build result's own item id and definition id identify the package to fetch.
				IBuildResult buildResult = record.getBuildResult();
				UUID packageUUID = buildResult.getItemId();
				UUID buildDef = buildResult.getBuildDefinition().getItemId();
				try {
					final IPackage pkg = clientLibrary.getPackage(packageUUID, buildDef);
					// check cancel before scheduling second job to avoid scheduling and
					// cancelling it
					if (!monitor.isCanceled()) {
						// The package becomes the selection only if the text still shows its
						// label; user edits or disposal in the meantime leave the selection
						// unchanged.
						pkgUIJob = new UIJob(Messages.DeploymentRequestBuildSection_UPDATING_PACKAGE_INFO_TABLE_JOB_NAME) {
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								// check cancel and if the text widget was disposed
								if (!monitor.isCanceled() &&
										hasPackageSelectionText() && 
										!packageSelectionText.getText().equals("") && 
										packageSelectionText.getText().equals(pkg.getLabel())) {
									selectedPackageLabel = pkg.getLabel();
									selectedPackageUUID = pkg.getBuildResultUUID();
									getSite().revalidate();
								}
								// The job removes itself from the field without cancelling itself.
								cancelPkgUIJob(false);
							return Status.OK_STATUS;
							}
						};

						if (!monitor.isCanceled()) {
							pkgUIJob.schedule();
						}
					}

				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}

				// Runs whether or not the fetch failed, so pkgJob is always cleared at the end of
				// a normal run.
				cancelPkgJob(false);
				
				return Status.OK_STATUS;
			}
		};
	}
	
	
	/**
	 * Creates a job to get package information for the package definition UUID from 
	 * 	{@link IPackageJFSClient#getAllPackageHandles(UUID) PackageJFSClient#getAllPackageHandles} and if 
	 * the call succeeds it will enumerate the package handle list to populate
	 * the <code>packageMembers</code> list.
	 */
	private Job getPackageSelectionJob() {
		
		// Fetches every package handle for the package definition and builds one member per
		// handle. The UI half then matches the shown label to a handle or, if the text is empty,
		// picks the last member as the default.
		return new Job(Messages.DeploymentRequestBuildSection_GETTING_PACKAGE_INFORMATION_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// check cancel
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				// find packages
				IPackageJFSClient clientLibrary = (IPackageJFSClient) getSite().getTeamRepository().getClientLibrary(IPackageJFSClient.class);
				// Refreshes packageDefinitionUUID from the definition on each run.
				packageDefinitionUUID = getPackageDefinitionUUID();
				try {
					packageHandles = clientLibrary.getAllPackageHandles(packageDefinitionUUID);
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}

				// check cancel after contacting the server
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				
				// A failed fetch leaves packageHandles null and returns an error status, without
				// setting retrievedPackages.
				if (packageHandles == null) {
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.deployment.ui", Messages.DeploymentRequestBuildSection_GETTING_PACKAGE_INFORMATION_JOB_ERROR);
				} else {
					// Members are appended; a later run adds to the entries an earlier run left in
					// the list.
					for (IPackageHandle packageHandle : packageHandles) {
						String packages = packageHandle.getLabel();
						SelectPackageMember member = new SelectPackageMember(packages, "", "", packageHandle);
						packageMembers.add(member);
					}

					// check cancel before scheduling second job to avoid scheduling and
					// cancelling it
					if (!monitor.isCanceled()) {
						pkgUIJob = new UIJob(Messages.DeploymentRequestBuildSection_UPDATING_PACKAGE_INFO_TABLE_JOB_NAME) {
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								if (monitor.isCanceled()) {
									return Status.CANCEL_STATUS;
								}
								
								if (hasPackageSelectionText()) {
									// if text exists check label 
									if (!packageSelectionText.getText().equals("")) {
										// The selection is taken from the handle whose label
										// equals the text; if several match, the last one wins.
										String label = packageSelectionText.getText();
										for (IPackageHandle packageHandle : packageHandles) {
											if (label.equals(packageHandle.getLabel())) {
												selectedPackageLabel = packageHandle.getLabel();
												selectedPackageUUID = packageHandle.getBuildResultUUID();
											}
										}
									}
									// set a default if available
									int numMembers = packageMembers.size();
									if (numMembers != 0) {
										if (packageSelectionText.getText().equals("")) {
											// With an empty text, the last member in the list
											// order returned by the server becomes the default;
											// for example, three members give index 2.
											defaultResult = packageMembers.get(numMembers-1);
											packageSelectionText.setText(defaultResult.getPackages());
											selectedPackageLabel = defaultResult.getPackageHandle().getLabel();
											selectedPackageUUID = defaultResult.getPackageHandle().getBuildResultUUID();
										}
									}
									if (monitor.isCanceled()) {
										return Status.CANCEL_STATUS;
									}
									// Revalidates after the selection is settled, so the "no
									// package selected" error clears once a default appears.
									getSite().revalidate();
								}
								cancelPkgUIJob(false);
							return Status.OK_STATUS;
							}
						};

						if (!monitor.isCanceled()) {
							pkgUIJob.schedule();
						}
					}
				}

				// Set even when the UI job was skipped because of cancellation, as long as the
				// fetch returned handles.
				retrievedPackages = true;
				cancelPkgJob(false);
				
				return Status.OK_STATUS;
			}
		};
	}

	
	private UUID getPackageDefinitionUUID() {
		// Returns the first property named "team.deploy.common.packagedefinitionUUID" parsed as a
		// UUID, or null when there is none.
		List<IBuildProperty> buildProperties = getSite().getBuildDefinition().getProperties();
		UUID packageBuildUUID;
		for (IBuildProperty property : buildProperties) {
			if (property.getName().equals("team.deploy.common.packagedefinitionUUID")) {
				packageBuildUUID = UUID.valueOf(property.getValue());
				return packageBuildUUID;
			}
		}
		return null;
	}	
	
	/**
	 * Cancels the <code>pkgJob</code> and sets it to null.
	 */
	public void cancelPkgJob() {
		// The public form cancels the job; the jobs themselves call the private form with false to
		// clear the field only.
		cancelPkgJob(true);
	}
	
	/**
	 * If needed cancels the <code>pkgJob</code>.  Nulls out the <code>pkgJob</code>.
	 * 
	 * @param cancel
	 * 		whether the job should be cancelled before it is finished
	 */
	private synchronized void cancelPkgJob(boolean cancel) {
		// Synchronized, because the background job and the UI thread can both clear this field.
		if (pkgJob != null) {
			if (cancel)
				pkgJob.cancel();
			pkgJob = null;
		}
	}
	
	/**
	 * Cancels the <code>pkgUIJob</code> and sets it back to null.
	 */
	public void cancelPkgUIJob() {
		// Cancels the pending UI update and clears the field.
		cancelPkgUIJob(true);
	}
	
	/**
	 * if needed, cancels the <code>pkgUIJob</code>. Nulls out the
	 * <code>pkgUIJob</code>.
	 * 
	 * @param cancel
	 * 		whether the job should be cancelled before it is finished
	 */
	private synchronized void cancelPkgUIJob(boolean cancel) {
		// Same pattern as cancelPkgJob, for the UI follow-up job.
		if (pkgUIJob != null) {
			if (cancel) {
				pkgUIJob.cancel();
			}
			pkgUIJob = null;
		}
	}
	
	/**
	 * Cancels the <code>wrkUIJob</code> and sets it back to null.
	 */
	public void cancelWrkUIJob() {
		// Cancels the work item job and clears the field.
		cancelWrkUIJob(true);
	}
	
	/**
	 * if needed, cancels the <code>wrkUIJob</code>. Nulls out the
	 * <code>wrkUIJob</code>.
	 * 
	 * @param cancel
	 * 		whether the job should be cancelled before it is finished
	 */
	private synchronized void cancelWrkUIJob(boolean cancel) {
		// Same pattern, for the work item job.
		if (wrkUIJob != null) {
			if (cancel) {
				wrkUIJob.cancel();
			}
			wrkUIJob = null;
		}
	}
	
	/**
	 * Returns a boolean indicating whether multiple selection is allowed for rollback action
	 * @return boolean indicating whether multiple selection is allowed, default is false
	 */
	public boolean isMultipleRollbackAllowed() { // default is false
	     // Absent property or any value other than "true" means false.
	     boolean isMultiRollback = false;
         IBuildProperty multiRollbackProperty = getSite().getBuildDefinition().getProperty("team.deploy.common.rollback.multipleAllowed");
         if (multiRollbackProperty != null) {
             isMultiRollback = Boolean.parseBoolean(multiRollbackProperty.getValue());
         }
         return isMultiRollback;
	}
	
	/**
	 * True for the exact z/OS non-sequential id or any id containing "nonseq.ibmi"; these
	 * templates need a package selected.
	 */
	private boolean isNonseqTemplate() {
	    IBuildDefinition buildDef = getSite().getBuildDefinition();
        if (buildDef != null) {
            IBuildProperty property = buildDef.getProperty(templateDefPropertyId);
            if (property != null) {
                String templateId = property.getValue();
                // nonseq templates require a package to be selected
                if (templateId != null && (templateId.equals(zOSDef_NONSEQ)
                        || templateId.contains("nonseq.ibmi"))) {
                    return true;
                }
            }
        }
        return false;
	}

	@Override
	public boolean validate2() {
	    // The deprecated-build error is checked first; next, a missing package fails for
	    // non-sequential templates unless the type is ROLLBACK.
	    if (includesUnsupportedBuild) {
	        getSite().addErrorMessage(this, com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
	        return false;
	    } else if (!isSetPackageSelectionText() && deployType != DeployType.ROLLBACK && isNonseqTemplate()) {
            // validate that text is populated w/ a package is loaded/deployed unless deploy action is rollback
            getSite().addErrorMessage(this, Messages.DeploymentRequestBuildSection_ERROR_NO_PACKAGE_SELECTED);
            return false;
        } 
        
	    // Clears this section's error only when both checks pass, then defers to the superclass.
	    getSite().removeErrorMessage(this);
	    return super.validate2();
	}
	
	/**
	 * Does the packageSelectionText field exist?
	 * @return
	 */
	private boolean hasPackageSelectionText() {
		// False when the widget was never created (sequential definitions) or has been disposed.
		if (packageSelectionText == null) {
			return false;
		}
		if (packageSelectionText.isDisposed()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Has the package selection text been set?
	 * @return
	 */
	private boolean isSetPackageSelectionText() {
		if (packageSelectionText == null) {
			return false;
		}
		if (packageSelectionText.isDisposed()) {
			return false;
		}
		if (packageSelectionText.getText() == null) {
			return false;
		}
		// Whitespace-only text counts as unset, for example "   " gives false.
		if (packageSelectionText.getText().trim().isEmpty()) {
			return false;
		}
		return true;
	}

}
