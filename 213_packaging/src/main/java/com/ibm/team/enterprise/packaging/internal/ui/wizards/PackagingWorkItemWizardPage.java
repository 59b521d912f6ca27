/*
 * Builds the wizard page where a user picks work items to package and a packaging build
 * definition, and records their choices in the shared IPackagingWizardConfiguration. Three
 * packaging check boxes are added above the inherited controls; every selection on them, and each
 * stored preference or definition property, is pushed into that configuration. The nested content
 * provider holds the work item handles shown in the table, while the label provider fetches each
 * item's id or summary in a background job. Picking a definition through the filtered browse
 * dialog refreshes the definition working copy, and a definition whose template id contains
 * "nonseq" appends three extra pages to the wizard. Validation checks that the chosen definition
 * points at a source build definition that is not an old dependency build.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationWorkItemWizardPage;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemChooser;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableContentProvider;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableLabelProvider;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.PackagingUIPlugin;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Restricted internal build and automation UI types are used throughout, so restriction warnings
 * are suppressed for the whole class.
 */
@SuppressWarnings("restriction")
public class PackagingWorkItemWizardPage extends AbstractAutomationWorkItemWizardPage {

	/**
	 * Shared with the rest of the wizard; widgetSelected, loadPreference, init and the background
	 * job in createCustomContentLower all write option values into it.
	 */
	private final IPackagingWizardConfiguration configuration;
	protected Button includeChildrenButton;
	protected Button includeImpactedOutputs;
	protected Button skipWISummary;
	
	private WorkItemTableContentProvider fWorkItemTableContentProvider = null;
	private WorkItemTableLabelProvider fWorkItemTableLabelProvider = null;
	
	/**
	 * Passed to setWorkItemType in the constructor so the inherited page works with packaging work
	 * items.
	 */
	private final String workItemType = "packaging"; //$NON-NLS-1$
	/**
	 * These three pages are created and added only after a definition with a non-sequential
	 * template is chosen; until then they stay null.
	 */
	private IWizardPage packageRestMapPage;
	private IWizardPage packageIncShipPage;
	private IWizardPage packageExcShipPage;
	/**
	 * Cast to WorkItemPackagingWizard in loadWorkingCopy and to Wizard when pages are added, so
	 * the wizard passed in must be both.
	 */
	private final IWizard wizard;
	/**
	 * Kept so the extra pages built in widgetSelected can be given the same shell.
	 */
	private final Shell parent;

	/**
	 * Read from the definition working copy; its value decides whether the non-sequential pages
	 * are added.
	 */
	private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id";
	/**
	 * Stays null until a definition has been chosen; loadPreference and init skip their
	 * definition-based work while it is null.
	 */
	private IBuildDefinition fBuildDefinitionWorkingCopy;
	
	public PackagingWorkItemWizardPage(IWizard wizard, Shell parent, IStructuredSelection selection, IPackagingWizardConfiguration config) {
		super(parent, selection, config);
		this.wizard = wizard;
		this.setWorkItemType(workItemType);
		configuration = config;
		this.parent = parent;
		
	}

	 /**
	  * Supplies the work item table rows from a private list that is replaced on each non-null
	  * input.
	  */
	 protected class WorkItemTableContentProvider extends AbstractWorkItemTableContentProvider {



		/**
		 * Null until the first non-null input arrives, so getElements and getElementsAsList return
		 * null before then.
		 */
		private List<IWorkItemHandle> contentList = null;

		public Object[] getElements(Object inputElement) {
			return(contentList==null)?null:contentList.toArray();
		}

		public void dispose() {
			 if(contentList != null) {
					 contentList.clear();
			 }
		 }
		 
		 /**
		  * A single handle becomes a one-row list; a list is accepted only when it is non-empty
		  * and its first element is a handle, and later elements are not checked. For example, a
		  * list of two handles yields two rows, an empty list leaves the table empty, and a null
		  * input leaves the current rows unchanged.
		  */
		 @SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			Object input = newInput;
			if (input != null) {
				if (contentList == null) {
					contentList = new ArrayList<IWorkItemHandle>();
				} else if(!contentList.isEmpty()) {
					contentList.clear();
				}
				if (input instanceof IWorkItemHandle) {
					contentList.add((IWorkItemHandle) input);
				} else if (input instanceof List<?> && !((List<?>) input).isEmpty()
						&& ((List<Object>) input).get(0) instanceof IWorkItemHandle) {
					// ArrayList.addAll copies the element references, so later changes to the
					// input list are not seen by the table.
					contentList.addAll((List<IWorkItemHandle>) input);
				}
			}
		}  

		 @Override
		 public List<IWorkItemHandle> getElementsAsList() {
			// Returns the internal list itself, not a copy, and may be null.
			return contentList;
		}

	}
	 
	 /**
	  * Labels work item rows by fetching each work item from the repository; currentText carries
	  * the result from the job back to the caller.
	  */
	 protected class WorkItemTableLabelProvider extends AbstractWorkItemTableLabelProvider {
		private String currentText = null;

		public Image getColumnImage(Object arg0, int arg1) {
				return null;
		}

		/**
		 * Resolves the full work item in a job and blocks until it ends: column 0 gives the
		 * numeric id and any other column gives the plain-text summary. For instance, a work item
		 * with id 42 yields "42" in column 0. If resolution fails, the job returns without setting
		 * text, so the text from the previous call, or null on the first call, is returned.
		 */
		public String getColumnText(Object item, final int col) {
			final IWorkItemHandle itemHandle = (IWorkItemHandle) item;
			final IWorkItemClient workItemClient = (IWorkItemClient) configuration.getTeamRepository().getClientLibrary(IWorkItemClient.class);
			Job resolveWorkItemJob = new Job(Messages.PackageWorkItemWizardPage_JOBNAME_RESOLVEWORKITEM) { 
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						IWorkItem workItem = (IWorkItem) workItemClient.getAuditableCommon().resolveAuditable(itemHandle, IWorkItem.FULL_PROFILE, null);
						if (col == 0) {
							int itemId = workItem.getId();
							setCurrentText(String.valueOf(itemId));
						} else {
							setCurrentText(workItem.getHTMLSummary().getPlainText());
						}
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			};
			// Marks the job as not user-initiated, so no progress dialog is shown for each cell.
			resolveWorkItemJob.setUser(false);
			resolveWorkItemJob.schedule();
			// wait for job to complete
			try {
				// join waits on the calling thread until run has finished, which is what makes
				// currentText valid to read afterwards; if interrupted, whatever text is current
				// is returned.
				resolveWorkItemJob.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return getCurrentText();
		}

		public void addListener(ILabelProviderListener arg0) {
			//do nothing

		}

		public void dispose() {
			//do nothing

		}

		public boolean isLabelProperty(Object arg0, String arg1) {
			return false;
		}

		public void removeListener(ILabelProviderListener arg0) {
			//do nothing

		}
		private String getCurrentText() {
			return currentText;
		}

		private void setCurrentText(String currentText) {
			this.currentText = currentText;
		}
	}

	/**
	 * Creates the packaging option check boxes on the wizard
	 * 
	 * @param parent
	 *            the parent composite
	 */
	@Override
	public void createCustomContentUpper(Composite parent) {
		//Load definition working copy
		loadWorkingCopy();
		// loadWorkingCopy runs first so the working copy is set before loadPreference and init
		// read it. Each check box registers this page as its listener, so clicks reach
		// widgetSelected.
		Composite packagingComposite = new Composite(parent, SWT.NONE);
		packagingComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 0).create());
		packagingComposite.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, false).create());
		
		includeChildrenButton = new Button(packagingComposite, SWT.CHECK);
		includeChildrenButton.setText(Messages.PackageWorkItemDialog_INCLUDE_CHILDREN_BUTTON);
		includeChildrenButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());
		includeChildrenButton.addSelectionListener(this);

		includeImpactedOutputs = new Button(packagingComposite, SWT.CHECK);
		includeImpactedOutputs.setText(Messages.PackagingWorkItemWizardPage_INCLUDE_IMPACTED_OUTPUTS);
		includeImpactedOutputs.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());
		includeImpactedOutputs.addSelectionListener(this);
		
		skipWISummary = new Button(packagingComposite, SWT.CHECK);
		skipWISummary.setText(Messages.PackagingWorkItemWizardPage_SKIP_WI_SUMMARY);
		skipWISummary.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());
		skipWISummary.addSelectionListener(this);
	}

	/**
	 * Created on first use and then reused, so the table always shares one content provider.
	 */
	public AbstractWorkItemTableContentProvider getCommonContentProvider() {
		if(fWorkItemTableContentProvider == null) {
			fWorkItemTableContentProvider = new WorkItemTableContentProvider();
		}
		return fWorkItemTableContentProvider;
	} 

	/**
	 * Lazily created like the content provider, giving one label provider per page.
	 */
	public AbstractWorkItemTableLabelProvider getCommonLabelProvider() {
		if (fWorkItemTableLabelProvider == null) {
			fWorkItemTableLabelProvider = new WorkItemTableLabelProvider();
		}
		return fWorkItemTableLabelProvider;
	}

	/**
	 * Returns the id of the extension point defining an atomic Automation
	 * configuration element.
	 * 
	 * @return a String that contains the dot-encoded fully qualified name of
	 *         the configuration element extension
	 */
	@Override
	public String getConfigurationElementID() {
		// Matched against each definition's configuration elements when the browse dialog filters
		// definitions.
		return "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
	}
	  //Configuration element id for non-sequential definitions
	@Override
	public String getNonSeqConfigurationElementID() {
		// Second identifier accepted by the definition filter, for definitions carrying the
		// non-sequential packaging element.
		return "com.ibm.team.enterprise.packaging.nonseq"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the finish button label on the wizard
	 */
	@Override
	public String getDialogFinishLabel() {
		return Messages.PackageWorkItemDialog_FINISH_BUTTON;
	}

	/**
	 * Returns the title on the wizard.
	 */
	@Override
	public String getDialogTitle() {
		return Messages.PackageWorkItemDialog_DIALOG_TITLE;
	}

	@Override
	public AbstractWorkItemChooser getWorkItemChooser() {
		// A new chooser is built on each call, bound to the configuration's repository.
		return new PackagingWorkItemChooser(getShell(), configuration.getTeamRepository());
	}

	/**
	 * Definition picker whose list is narrowed to packaging definitions by setListElements.
	 */
	protected class PackagingDefinitionSelectionDialog extends BuildDefinitionSelectionDialog{
		public PackagingDefinitionSelectionDialog(Shell parent) {
			super(parent, Messages.PackagingConfigurationEditor_PAGE_TITLE, Messages.PackagingConfigurationEditor_PAGE_DESCRIPTION, false, false);
		}
/**
 * This method is called to perform the definition-specific filtering.
 * 
 * 	@param elements
 */	
@Override
public void setListElements(Object[] elements) {

	// Keeps only build definitions carrying either packaging configuration element. Example: three
	// definitions where one has the packaging element shows just that one; definitions with
	// neither element give an empty list. Non-definition elements are dropped whenever at least
	// one definition is present.
	ArrayList<IBuildDefinition> buildDefs = null;
	boolean isAtLeastOneBuildDefinition = false;
	for (Object currObject : elements) {
		if (currObject instanceof IBuildDefinition) {

			// Records that the input held a definition, which later separates "nothing matched"
			// from "no definitions at all".
			if (!isAtLeastOneBuildDefinition) {
				isAtLeastOneBuildDefinition = true;
			}

			if (buildDefs == null) {
				buildDefs = new ArrayList<IBuildDefinition>();
			}

			// The sequential element is checked first; a definition with both elements is still
			// added once because of the else.
			if (((IBuildDefinition) currObject).getConfigurationElement(getConfigurationElementID()) != null) {
				buildDefs.add((IBuildDefinition) currObject);
			} else if (((IBuildDefinition) currObject).getConfigurationElement(getNonSeqConfigurationElementID()) != null) {
				buildDefs.add((IBuildDefinition) currObject);
			} 
		}
	}

	// If we have build definitions with our packaging configuration
	// element, then we show only those
	if ((buildDefs != null) && !buildDefs.isEmpty()) {
		super.setListElements(buildDefs.toArray());
	} else if (isAtLeastOneBuildDefinition) {

		// If we have build definitions but none have our configuration
		// element, then show none
		super.setListElements(buildDefs.toArray());
	} else {
		// No definitions were in the input, so the elements are passed through unchanged.
		super.setListElements(elements);
	}
}
	}
	
	/**
	 * Load the build definition working copy based on chosen build definition. 
	 */
	private void loadWorkingCopy()
	{
		// Leaves the working copy unchanged when the wizard's configuration or its chosen
		// definition is null.
		IPackagingWizardConfiguration config = ((WorkItemPackagingWizard) wizard).getConfiguration();
		if (config != null && config.getChosenDefinition() != null)
			fBuildDefinitionWorkingCopy = (IBuildDefinition) config.getChosenDefinition().getWorkingCopy();
	}

	/**
	 * Load the previous recorded preference settings
	 */
	private void loadPreference()
	{
		// Preference keys join a prefix with the definition id, e.g. "includeChildren" plus
		// "pkgDef" gives "includeChildrenpkgDef", so each definition keeps its own settings.
		if (fBuildDefinitionWorkingCopy != null) {
			//check if preference saved for this definition
			String typeIncludeChildren = PackagingUIPlugin.getDefault().getPreferenceStore().getString("includeChildren" + fBuildDefinitionWorkingCopy.getId()); //$NON-NLS-1$
			String typeIncludeImpacted = PackagingUIPlugin.getDefault().getPreferenceStore().getString("includeImpacted" + fBuildDefinitionWorkingCopy.getId()); //$NON-NLS-1$
			String typeOpenSummary = PackagingUIPlugin.getDefault().getPreferenceStore().getString("openSummaryWI" + fBuildDefinitionWorkingCopy.getId()); //$NON-NLS-1$
			//set selection based on preference
			if (typeIncludeChildren != null) {
				// Boolean.parseBoolean is true only for "true" in any case, so any other stored
				// value unchecks the box and sets the option false.
				includeChildrenButton.setSelection(Boolean.parseBoolean(typeIncludeChildren));
				configuration.setIncludeChildren(Boolean.parseBoolean(typeIncludeChildren));
			}
			if (typeIncludeImpacted != null) {
				includeImpactedOutputs.setSelection(Boolean.parseBoolean(typeIncludeImpacted));
				configuration.setIncludeImpactedObjects(Boolean.parseBoolean(typeIncludeImpacted));
			}
			if (typeOpenSummary != null) {
				// openReportWorkItemButton comes from the inherited page; its stored setting is
				// restored and also copied into the configuration.
				openReportWorkItemButton.setSelection(Boolean.parseBoolean(typeOpenSummary));
				configuration.setOpenReportWorkItem(Boolean.parseBoolean(typeOpenSummary));
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		// loadPreference and init use the check boxes, so they must run after the inherited
		// control creation has built them.
		super.createControl(parent);
		loadPreference();
		init();
	}

	/**
	 * Shows the skip box only when the working copy has the skip property, and checks it only when
	 * that value parses as true. Example: a property value of "TRUE" makes the box visible and
	 * checked; no property hides it and pushes false into the configuration.
	 */
	private void init() {
		Boolean skipWISummaryValue = null;
		if (fBuildDefinitionWorkingCopy != null) {
			final String packageSkipWISummaryPropertyId = "team.package.common.workitem.skipWorkitemSummary";
			IBuildProperty propertySkipWISummary = fBuildDefinitionWorkingCopy.getProperty(packageSkipWISummaryPropertyId);
			if (propertySkipWISummary != null) {
				skipWISummaryValue = Boolean.valueOf(propertySkipWISummary.getValue());
			}
		}
		
		skipWISummary.setVisible(skipWISummaryValue  != null);
		
		// The null test guards the unboxing of skipWISummaryValue.
		boolean isSkipWISummary = (skipWISummaryValue  != null) && skipWISummaryValue;		
		skipWISummary.setSelection(isSkipWISummary);
		configuration.setSkipWISummary(isSkipWISummary);
	}
	
	/**
	 * Overridden to capture the selections for build options but also to perform
	 * Packaging specific operations
	 * 
	 * @param e
	 *            the SelectionEvent
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Handles the three packaging boxes and the definition browse button here; every other
		// source goes to the inherited handler.
		Object eventSource = e.getSource();
		// Handle the packaging specific options
		if (eventSource == includeChildrenButton) {
			configuration.setIncludeChildren(includeChildrenButton.getSelection());
		} else if (eventSource == includeImpactedOutputs) {
			configuration.setIncludeImpactedObjects(includeImpactedOutputs.getSelection());
		} else if (eventSource == skipWISummary) {
			configuration.setSkipWISummary(skipWISummary.getSelection());
		} else if (eventSource == browseDefinitionButton) {
			PackagingDefinitionSelectionDialog selectionDialog = new PackagingDefinitionSelectionDialog(getShell());
			if (selectionDialog.open() == Window.OK) {
				IBuildDefinition definition = selectionDialog.getFirstSelectedBuildDefinition();
				// The definition's UUID is kept as widget data while its readable id is shown as
				// text.
				definitionText.setData(definition.getItemId().getUuidValue());
				definitionText.setText(definition.getId());
				configuration.setChosenDefinition(definition);
				if(configuration.getChosenDefinition() != null) {
					fBuildDefinitionWorkingCopy = (IBuildDefinition) configuration.getChosenDefinition().getWorkingCopy();
					if (fBuildDefinitionWorkingCopy != null) {
						IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty(templateDefPropertyId);
						if (property != null) {
							String templateId = property.getValue();
							// Non-sequential templates get the additional wizard pages
							if (templateId.contains("nonseq")) { //$NON-NLS-1$
								// The include and exclude shiplist pages share one class and
								// differ only in the string passed in; the restore mapping page
								// receives the template id.
								packageRestMapPage = new PackagingRestoreMappingWizardPage(parent, configuration, templateId);
								packageIncShipPage = new PackagingIncludeShiplistWizardPage(parent, configuration, "include"); //$NON-NLS-1$
								packageExcShipPage = new PackagingIncludeShiplistWizardPage(parent, configuration, "exclude"); //$NON-NLS-1$
								((Wizard) wizard).addPage(packageRestMapPage);
								((Wizard) wizard).addPage(packageIncShipPage);
								((Wizard) wizard).addPage(packageExcShipPage);
							}
						}
					}
				}
			}
			// Build options are enabled only while a definition name is shown; this also runs when
			// the dialog was cancelled.
			if (buildOptionsButton != null) {
				buildOptionsButton.setEnabled(!definitionText.getText().equalsIgnoreCase("")); //$NON-NLS-1$
			}
			// always validate, whether or not a definition was chosen
			validate();

		} else {
			// Other selections are handled by the parent class
			super.widgetSelected(e);
		}
	}

	@Override
	public String getDialogDescription() {
		return Messages.PackageWorkItemDialog_DIALOG_DESCRIPTION;
	}

	@Override
	protected String getHelpText() {
		return "com.ibm.team.build.ui.wizard_enterprise_package_workitem_selection"; //$NON-NLS-1$
	}

	@Override
	public void createCustomContentLower(Composite parent) {
		/**
		 * Will disable the results work item option button on the page when 
		 * the "disable work item resulting" package produce option selected.
		 */
		Job job = new Job(""){ //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The process lookup runs in a background job so repository calls stay off the UI
				// thread, while the widget changes are handed to a UIJob because SWT widgets may
				// only be touched on the UI thread.
				final Boolean isDisableWorkitemCreation = isDisableWorkItemCreation();
				UIJob uiJob = new UIJob("") { //$NON-NLS-1$
					
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						// The Boolean is boxed from a primitive result, so unboxing here cannot
						// see null.
						if (isDisableWorkitemCreation) {
							openReportWorkItemButton.setSelection(false);
							openReportWorkItemButton.setEnabled(false);
							configuration.setOpenReportWorkItem(false);
						}
						return Status.OK_STATUS;
					}

				};
				uiJob.schedule();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * Get "disable work item resulting" package produce option.
	 * @return true iff "disable work item resulting' option is enabled.
	 */
	private boolean isDisableWorkItemCreation() {
		// Reads project configuration data by its id and takes the "disable" attribute of any
		// element named "resultWorkItem"; if several match, the last one wins. Returns false when
		// there is no process area, no data, or a repository error.
		boolean disabled = false;
		try {
			IProcessArea processArea = getProcessArea();
			if (processArea == null) return disabled;
			final IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
			final IClientProcess clientProcess = processService.getClientProcess(processArea, null);
			// get configuration data
			IProcessConfigurationData data = clientProcess.getProjectConfigurationData("com.ibm.team.enterprise.process.configuration.packaging.resultWorkItem", null);  //$NON-NLS-1$
			if (data != null) {
				IProcessConfigurationElement[] elements = data.getElements();
				for (int i = 0; i < elements.length; i++) {
					IProcessConfigurationElement element = elements[i];
					if ("resultWorkItem".equals(element.getName())) { //$NON-NLS-1$
						disabled = Boolean.parseBoolean(element.getAttribute("disable")); //$NON-NLS-1$
					}
				}
			}
		} catch (TeamRepositoryException ex) {
			ex.printStackTrace();
		}
		
		
		return disabled;
	} 
	
	/**
	 * Looks for the source definition UUID in the zOS property first, then the Common one. A
	 * missing or empty value is an error; otherwise the referenced definition is fetched and
	 * rejected if it is an old dependency build. A definition that cannot be fetched passes. Both
	 * lookups read the chosen definition, so one must be set before this runs.
	 */
	@Override
	protected IStatus validateDefinition() {
		// Check if the definition is based on a supported template,
		// checking both zOS and Common templates.
		IBuildProperty property = configuration.getChosenDefinition()
				.getProperty("team.package.zos.buildDefinition.uuid"); //$NON-NLS-1$
		if (property == null) {
			property = configuration.getChosenDefinition().getProperty(
					"team.package.common.buildDefinition.uuid"); //$NON-NLS-1$	
		}
		if (property == null || property.getValue().equals("")) { //$NON-NLS-1$
			return new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.packaging.ui", //$NON-NLS-1$
							Messages.PackagingWorkItemWizardPage_NOT_SUPPORTED_PACKAGE_DEFINITION_FOR_WORK_ITEM_PACKAGING);
		}
		else {
			IBuildDefinition sourceDefinition = resolveBuildDefinition(property.getValue());
			if (sourceDefinition != null && IBuildUtility.isOldDependencyBuild(sourceDefinition)) {
				return new Status(
						IStatus.ERROR,
						"com.ibm.team.enterprise.packaging.ui", //$NON-NLS-1$
								com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
			}
		}

		return Status.OK_STATUS;
	}

	private IBuildDefinition resolveBuildDefinition(String uuidValue) {
		// Returns null without a repository connection or for an empty UUID, and also when the
		// fetch fails.
		if (getTeamRepository() == null || uuidValue.isEmpty()) return null;
		IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuidValue), null);
		try {
			return (IBuildDefinition)getTeamRepository().itemManager().fetchCompleteItem(definitionHandle, 0, null);
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	/* Updates the build options state and validates the page once the UI is available.
	 */
	@Override
	protected void initializeDefinitionText() {
		// The UIJob defers the update and validation until the UI thread runs it, after the page's
		// widgets exist.
		UIJob job = new UIJob("") {  //$NON-NLS-1$

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {

				updateBuildOptionsState();
				validate();

				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
	}
	
	//Complete only when a definition is chosen and at least one work item is checked
	@Override
	public boolean isPageComplete(){		
		// Complete only when a definition name is shown and at least one work item row is checked.
		if (!definitionText.getText().equalsIgnoreCase("") && (workItemTableViewer.getCheckedElements().length != 0) )
		{
			return true;
		}
			return false;
		
	}	

}
