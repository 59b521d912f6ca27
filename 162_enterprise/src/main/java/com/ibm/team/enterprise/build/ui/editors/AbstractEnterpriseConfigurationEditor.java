package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.model.BuildDefinition;
import com.ibm.team.build.internal.common.model.BuildProperty;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.build.common.BuildOrderProperty;
import com.ibm.team.enterprise.build.common.BuildOrderPropertyParser;
import com.ibm.team.enterprise.build.common.IBuildOrderProperty;
import com.ibm.team.enterprise.build.common.Messages;
import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * The editor is its own listener for buttons, table selection, text and spinner changes and double
 * clicks, and each handler tells events apart by comparing the event source with the widget
 * fields, so those fields must be assigned before the widgets can fire events.
 */
public abstract class AbstractEnterpriseConfigurationEditor extends
		AbstractConfigurationElementEditor
		implements SelectionListener, ISelectionChangedListener, ModifyListener, IDoubleClickListener {
	
	/**
	 * Pixel indent for the selection count label that sits under the generate radio button.
	 */
	private final static int LANG_DEF_LABEL_INDENT = 20;
	
	/**
	 * Assigned only by setWorkingCopy, which also moves the property change adapter onto the new
	 * definition; most other code reaches the working copy through the abstract getWorkingCopy
	 * instead.
	 */
	protected IBuildDefinition 	fBuildDefinitionWorkingCopy;
	/**
	 * Count of currently selected table rows, kept up to date by a selection listener and shown by
	 * updateLabel next to the total row count.
	 */
	protected int numSelected;
	/**
	 * Filled by resolveProjectArea and read by the fetch job and the double-click job; it stays
	 * null when the process area is neither a team area nor a project area handle or the team area
	 * fetch fails, and then inputChanged schedules no fetch.
	 */
	private IProjectAreaHandle projectArea = null;
	
	private Button generateButton;
	private Button customButton;
	private Button moveUpButton;
	private Button moveDownButton;
	private Button addButton;
	private Button removeButton;
	/**
	 * Enabled only while the generate option is selected; updateComponentState switches its
	 * children as a group.
	 */
	private Composite orderingComposite;
	/**
	 * Holds the existing build file and targets fields, enabled only while the generate option is
	 * not selected.
	 */
	private Composite fieldComposite;
	private Composite buttonComposite;
	/**
	 * Every handler reaches the content provider, and through it the live item list, via this
	 * viewer, so the viewer must exist before any button or selection event arrives.
	 */
	private TableViewer	orderTableViewer;
	private Text buildFileText;
	private Text buildTargetsText;
	private Label languageDefLabel;
	protected Button buildMapsButton;
	protected Button reuseISPFButton;
	protected Text bpxwdynOptionsText;
	/**
	 * Created only when a subclass calls createUpdateFrequnceConfiguration; until then it is null
	 * and modifyText never matches it as an event source.
	 */
	protected Spinner fUpdateFreSpinner;
		
	public AbstractEnterpriseConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	/**
	 * Wraps one language definition shown as a table row, with a flag that makes the label
	 * provider append the owning project area name. It does not override equals, so the indexOf
	 * and remove calls on the item list match the very instance that the viewer selection holds.
	 */
	protected class BuildOrderTableItem
	{
		/**
		 * Read directly by the label provider as well as through isProjectAreaVisible.
		 */
		protected boolean isExternal = false;
		protected ILanguageDefinition languageDefinition;
		
		public BuildOrderTableItem(ILanguageDefinition langDef) {
			languageDefinition = langDef;
		}
		
		/**
		 * Sets a flag to specify whether or not the table item comes from
		 * another project area.
		 * @param showProjectArea true sets the label to show the language
		 * 			definition's Project Area.
		 */
		public BuildOrderTableItem(ILanguageDefinition langDef, boolean showProjectArea) {
			this(langDef);
			isExternal = showProjectArea;
		}
		
		public boolean isProjectAreaVisible() {
			return isExternal;
		}
		
		public ILanguageDefinition getLanguageDefinition() {
			return languageDefinition;
		}
	}
	
	/**
	 * Holds state shared by the fetch jobs, the label provider and the editor's button handlers.
	 * contentList is the list the viewer shows and the handlers edit in place; languageMap maps
	 * UUID strings of all fetched project area definitions to the definitions; propertyList is the
	 * decoded stored build order last set as input.
	 */
	protected class BuildOrderTableContentProvider implements IStructuredContentProvider {
		// Kept so that added language definitions can be compared against the
		// project area the table content was fetched from.
		protected IProcessAreaHandle currentProcessArea = null;
		protected List<BuildOrderTableItem> 	contentList = null;
		protected Map<String, ILanguageDefinition> 				languageMap = null;
		protected List<IBuildOrderProperty> propertyList = null;
		protected List<ILanguageDefinition> 		langDefsWithTranslators = null;
		/**
		 * Both jobs are created once in the constructor and scheduled again on each matching input
		 * change.
		 */
		protected Job	fetchLangDefsJob = null;
		protected Job	fetchExternalLangDefsJob = null;
		
		/**
		 * Fetches the language definitions of the resolved project area, rebuilds the table list
		 * from those that have translators and rebuilds the UUID lookup map from all of them.
		 */
		class FetchLangDefJob extends TeamBuildJob {
			FetchLangDefJob(String jobName, boolean isUserJob, ITeamRepository repo) {
				super(jobName, isUserJob, repo);
			}

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// Records the project area used for this fetch; the Add handler compares newly
				// chosen definitions against it to decide which rows are external.
				currentProcessArea = projectArea;
				ISystemDefinitionModelClient langDefClient = (ISystemDefinitionModelClient)AbstractEnterpriseConfigurationEditor.this.getTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);
				try
				{
					langDefsWithTranslators = new ArrayList<ILanguageDefinition>();
					// Any platform class other than IZosPlatformObject selects the
					// IIBMiLanguageDefinition item type.
					IItemType langType = getPlatform().equals(IZosPlatformObject.class) ? IZosLanguageDefinition.ITEM_TYPE : IIBMiLanguageDefinition.ITEM_TYPE;
					List<ISystemDefinition> langsFound = langDefClient.findSystemDefinitionsComplete(langType, projectArea, -1, false, new NullProgressMonitor());
					for (ISystemDefinition sysDef : langsFound)
					{
						ILanguageDefinition langDef = (ILanguageDefinition) sysDef;
						List<ITranslatorEntry> translators = langDef.getTranslators();
						// A definition whose translator list is null or empty is left out of the
						// table but still goes into languageMap below.
						if (translators != null && !translators.isEmpty())
						{
							langDefsWithTranslators.add(langDef);
						}
					}
					
					// The existing list object is cleared rather than replaced, so a reference
					// obtained earlier from getItemList still points at the list the viewer shows.
					if (contentList != null)
					{
						contentList.clear();
					}
					else
					{
						contentList = new ArrayList<BuildOrderTableItem>();
					}
					
					for (ILanguageDefinition currDef : langDefsWithTranslators)
					{
						contentList.add(new BuildOrderTableItem(currDef));
					}
					
					// Built from every found definition, not only those with translators, so that
					// FetchExternalLangDefJob can resolve any stored UUID that belongs to this
					// project area without another repository call.
					if (languageMap!=null)
					{
						languageMap.clear();
					}
					else
					{
						languageMap = new HashMap<String, ILanguageDefinition>();
					}
					for (ISystemDefinition sysDef : langsFound)
					{	
						ILanguageDefinition currDef = (ILanguageDefinition) sysDef;
						languageMap.put(currDef.getItemId().getUuidValue(), currDef);
					}
				}
				catch (TeamRepositoryException e)
				{
					// A repository failure is printed and the job still returns OK_STATUS, so
					// jobFinished refreshes the table with whatever the lists hold at that point.
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				// jobFinished runs on a job thread, so the refresh is handed to the display
				// thread; the disposed check covers the editor being closed before the fetch ends.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!orderTableViewer.getControl().isDisposed())
						{
							orderTableViewer.refresh(true);
							updateLabel();
						}
					}
				});
			}
		}
		
		/**
		 * Rebuilds the table in the order of a stored build order. The parent fetch runs first to
		 * fill languageMap; its translator-filtered list is then discarded and replaced with one
		 * item per stored property.
		 */
		class FetchExternalLangDefJob extends FetchLangDefJob {

			FetchExternalLangDefJob(String jobName, boolean isUserJob, ITeamRepository repo) {
				super(jobName, isUserJob, repo);
			}

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				super.runProtected(monitor);		
				
				// The list filled by the parent job is replaced by the stored build order below.
				if(!contentList.isEmpty()){
					contentList.clear();
				}
				// Add the language definitions of the stored build order. Those not found
				// in the project area are fetched by UUID and shown as external.
				List<String> failedUUIDs = new ArrayList<String>(propertyList.size());
	    		for (IBuildOrderProperty currProp : propertyList){
					// Example: a stored order of A then X, where A belongs to the resolved project
					// area and X to another one, gives a plain item for A from the map and, after
					// the UUID fetch, an external item for X, shown as the name of X followed by
					// its project area name in parentheses.
					ILanguageDefinition langDef = languageMap.get(currProp.getPropertyUUID());
					BuildOrderTableItem tableDef = null;
					if (langDef==null)
					{
						try {
							ISystemDefinitionModelClient langDefClient = 
								(ISystemDefinitionModelClient)AbstractEnterpriseConfigurationEditor.this.getTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);
							// A null process area argument fetches the definition by UUID alone; a
							// fetch that throws is recorded in failedUUIDs, and either way no row
							// is added for it.
							langDef = (ILanguageDefinition)langDefClient.findSystemDefinitionComplete(
								currProp.getPropertyUUID(), null, ILanguageDefinition.ITEM_TYPE, new NullProgressMonitor());
						}
						catch (TeamRepositoryException e)
						{
							failedUUIDs.add(currProp.getPropertyUUID());
						}
						
						if (langDef != null)
						{
							tableDef = new BuildOrderTableItem(langDef, true);
						}
					}
					else
					{
						// Found in the project area map, so the row is shown without a project
						// area suffix.
						tableDef = new BuildOrderTableItem(langDef);
					}
					
					if (tableDef != null)
					{
						contentList.add(tableDef);
					}	
				}
	    		
				// The log entry is written on the job thread, while the error dialog must open on
				// the display thread; the job still returns OK_STATUS, so the rows that did load
				// are shown.
				if (failedUUIDs.size() > 0)
				{
					final String detailedMessage = NLS.bind("Error trying to fetch all the configured language definitions for the build definition ''{0}'' from the project area.", fBuildDefinitionWorkingCopy.getId()); //$NON-NLS-1$
					final String message = "Error restoring build configuration."; //$NON-NLS-1$
					final String title = "Build definition configuration load"; //$NON-NLS-1$
					Activator.log(detailedMessage);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {

							ErrorDialog.openError(getSite().getShell(), title,
									message, new Status(IStatus.ERROR,
											"com.ibm.team.enterprise.common.ui", //$NON-NLS-1$
											detailedMessage));
						}
					});
				}
				
				return Status.OK_STATUS;
			}
			
		}

		/**
		 * Both jobs use the editor's repository at construction time, so the provider can only be
		 * built once getTeamRepository returns the repository; both jobs carry the same display
		 * name.
		 */
		public BuildOrderTableContentProvider() {
			fetchLangDefsJob = new FetchLangDefJob(com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_JOBNAME_FETCHLANGDEFS, true, getTeamRepository());
			fetchExternalLangDefsJob = new FetchExternalLangDefJob(com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_JOBNAME_FETCHLANGDEFS, true, getTeamRepository());
		}
		
		/**
		 * Returns the live list itself, which is null until a fetch job first runs; callers change
		 * it directly and then refresh the viewer and rewrite the buildOrder property.
		 */
		public List<BuildOrderTableItem> getItemList()
		{
			return contentList;
		}
		
		/**
		 * Before the first fetch this returns a new empty list, so callers can test isEmpty
		 * without a null check.
		 */
		public List<ILanguageDefinition> getLanguageDefinitionsWithTranslators() {
			if (langDefsWithTranslators != null) {
				return langDefsWithTranslators;
			}
			
			return new ArrayList<ILanguageDefinition>();
		}
		
		public IProcessAreaHandle getCurrentProcessArea()
		{
			return currentProcessArea;
		}

		/**
		 * Clears the lookup collections when the viewer disposes the provider; contentList is left
		 * as it is.
		 */
		@Override
		public void dispose() {
			if (languageMap != null)
				languageMap.clear();
			if (propertyList != null)
				propertyList.clear();
			if (langDefsWithTranslators != null)
				langDefsWithTranslators.clear();
		}

		/**
		 * Schedules the job which fetches the language definitions: all those of
		 * the project area when the new input is a process area handle, or those
		 * of the stored build order when the new input is a list of build order
		 * properties.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// If new input is an instance of ProcessAreaHandle
			if (newInput instanceof IProcessAreaHandle)
			{
				// With no resolved project area nothing is fetched, and getElements keeps
				// returning the loading placeholder.
				if (projectArea != null)
				{
					fetchLangDefsJob.schedule();
				}
			}
			else if (newInput instanceof List)
			{	
				// The list is kept as the decoded stored build order so the external job and
				// getEnabledElements can read it after this call returns.
				propertyList = (List<IBuildOrderProperty>) newInput;
				fetchExternalLangDefsJob.schedule();
			}
		}

		/**
		 * Initially, the content provider will return a String specifying
		 * that items are being loaded. When the job which was
		 * spawned in the inputChanged() method is finished and its results
		 * available, this method will return an array of items instead.
		 */
		public Object[] getElements(Object inputElement) {
			// The placeholder is a single String, which the label provider passes through
			// unchanged as the row text.
			return (contentList == null ? 
					new Object[]{com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_JOBNAME_FETCHLANGDEFS} :
					contentList.toArray());
		}
		
		/**
		 * Builds fresh items, in stored order, for the stored properties marked enabled, looking
		 * each one up in languageMap; it returns null rather than an empty array when there is no
		 * stored order.
		 */
		public Object[] getEnabledElements() {
			if (propertyList != null && !propertyList.isEmpty()) {
				ArrayList<BuildOrderTableItem> enabledElements = new ArrayList<BuildOrderTableItem>();
				for (IBuildOrderProperty prop : propertyList) {
					if (prop.isPropertyEnabled()) {
						String UUID = prop.getPropertyUUID();
						enabledElements.add(new BuildOrderTableItem(languageMap.get(UUID)));
					}
				}
				
				return enabledElements.toArray();
			}
			
			return null;
		}
	}
	
	/**
	 * Supplies the text for the single column; rows have no image.
	 */
	protected class BuildOrderTableLabelProvider implements ITableLabelProvider {
		protected IItemManager itemManager = null;
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object item, int columnIndex) {
			// The item manager is taken from the repository on the first label request and reused
			// afterwards.
			if (itemManager == null)
			{
				itemManager = getTeamRepository().itemManager();
			}
			if (item instanceof BuildOrderTableItem)
			{
				ILanguageDefinition langDefItem = ((BuildOrderTableItem) item).getLanguageDefinition();
				String columnText = langDefItem.getName();
				
				// The archived suffix is added before any project area suffix, so an archived
				// external row reads name, suffix, then the project area in parentheses.
				if (langDefItem.isArchived())
				{
					columnText += com.ibm.team.enterprise.internal.build.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
				}
				if (((BuildOrderTableItem)item).isExternal)
				{
					try {
						// The owning project area is fetched synchronously from inside label
						// rendering, on the display thread, each time an external row's label is
						// asked for; if the fetch throws, the row shows its name without the
						// suffix.
						IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(langDefItem.getProjectArea().getItemId(), null);
				    	IProjectArea parentPA = (IProjectArea)itemManager.fetchCompleteItem(projectAreaHandle, 
				    			IItemManager.DEFAULT, new NullProgressMonitor());
				    	String projectAreaName = parentPA.getName();
				    	String returnString = columnText.concat(" ("+projectAreaName+")"); //$NON-NLS-1$ //$NON-NLS-2$
				    	return returnString;
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
				return columnText;
			}
			else if(item instanceof String)
			{
				return (String)item;
			}
			else return null;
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
	}
	
	/**
	 * Listening for property changes on the given BuildDefinition.
	 */
	protected Adapter fPropertyChangedListener = new EContentAdapter()	{
		public void notifyChanged(final Notification notification) {
			Object notifier = notification.getNotifier();
			if (notifier instanceof BuildProperty || notifier instanceof BuildDefinition)
			{
				Object notifierSource = notification.getOldValue();
				
				Object currentOrderTableInput = orderTableViewer.getInput();
				
				if (notifierSource == currentOrderTableInput)
				{
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							refreshOrderingControl();
						}
					});
				}
			}
		}
	};
	
	/**
	 * Also removes the property change listener from the working copy.
	 */
	public void dispose() {
		// The adapter is removed after super.dispose so the working copy stops notifying an editor
		// whose viewer no longer exists.
		super.dispose();
		IBuildDefinition fWorkingCopy = getWorkingCopy();
		if (fWorkingCopy != null)
		{
			((BuildDefinition)fWorkingCopy).eAdapters().remove(fPropertyChangedListener);
		}
	}
	
	/**
	 * Creation order matters: the radio buttons, count label and ordering composite must exist
	 * before updateComponentState reads them, and createBuildOrderWidgets blocks until the project
	 * area is resolved before the rest of the section is built.
	 */
	protected void createBuildFileSection(Composite parent, FormToolkit toolkit) {
		Section buildFileSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		buildFileSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		buildFileSection.setLayout(new TableWrapLayout());
		buildFileSection.setText(Messages.EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS);
		Composite buildFileComposite = toolkit.createComposite(buildFileSection);
		buildFileComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		buildFileComposite.setLayout(new TableWrapLayout());
		
		generateButton = toolkit.createButton(buildFileComposite, com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_BUTTON_GENERATE, SWT.RADIO);
		generateButton.setLayoutData(new TableWrapData());
		
		languageDefLabel = new Label(buildFileComposite, SWT.NONE);
		TableWrapData ldlLayout = new TableWrapData();
		ldlLayout.indent = LANG_DEF_LABEL_INDENT;
		languageDefLabel.setLayoutData(ldlLayout);
		
		// Two columns: the order table on the left and the button column on the right.
		orderingComposite = toolkit.createComposite(buildFileComposite);
		orderingComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		
		TableWrapLayout orderingLayout = new TableWrapLayout();
		orderingLayout.numColumns = 2;
		orderingLayout.horizontalSpacing = 10;
		orderingLayout.leftMargin = 20;
		orderingComposite.setLayout(orderingLayout);
		
		createBuildOrderWidgets(orderingComposite);
		
		customButton = toolkit.createButton(buildFileComposite, com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_BUTTON_EXISTING, SWT.RADIO);
		customButton.setLayoutData(new TableWrapData());
		
		IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
		IConfigurationProperty property =element.getConfigurationProperty("team.enterprise.build.ant.useGeneratedBuildFile"); //$NON-NLS-1$
		if (property != null)
		{
			// Boolean.parseBoolean gives false for anything other than a case-insensitive "true",
			// so an unexpected stored value selects the existing build file option.
			boolean propertyValue = Boolean.parseBoolean(property.getValue());
			generateButton.setSelection(propertyValue);
			customButton.setSelection(!propertyValue);
		}
		else
		{
			customButton.setSelection(true);
			// A missing property defaults to the existing build file and is written as "false", so
			// widgetSelected, which fetches this property and sets its value without a null check,
			// always finds it.
			getWorkingCopy().setConfigurationProperty(getConfigurationId(), "team.enterprise.build.ant.useGeneratedBuildFile", Boolean.toString(false)); //$NON-NLS-1$
		}
		generateButton.addSelectionListener(this);
		customButton.addSelectionListener(this);
		
		fieldComposite = toolkit.createComposite(buildFileComposite);
		fieldComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.leftMargin = 20;
		fieldComposite.setLayout(layout);
		
		// A read-only Text stands in for a title label, colored with the form title color and
		// spanning both columns of the field composite.
		Text customBuildLabel = new Text(fieldComposite, SWT.READ_ONLY);
		customBuildLabel.setText(com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_LABEL_EXISTING);
		customBuildLabel.setForeground(getToolkit().getColors().getColor(IFormColors.TITLE));
		TableWrapData labelData = new TableWrapData(TableWrapData.FILL_GRAB);
		labelData.colspan = 2;
		customBuildLabel.setLayoutData(labelData);
		// The build file and targets fields are added to the two-column field composite, each
		// preceded by a spacer that spans both columns.
		createBuildFileWidgets(fieldComposite);
		
		createBuildTargetWidgets(fieldComposite);

		// add other preferences widgets
		createAdvancedWidgets(buildFileComposite);
		
		// Call the update method for the GenerateBuildFile widgets
		updateComponentState();
		
		// The section shows the composite as its body only after all children have been added.
		buildFileSection.setClient(buildFileComposite);
	}
	
	/**
	 * Adds a labeled spinner for the dependency update frequency, limited to 1 through 500. The
	 * stored build property defaults to "100"; an empty value also gives 100, a value below 1 is
	 * raised to 1 (stored "0" becomes 1), and a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException. Changes go through modifyText.
	 */
	protected void createUpdateFrequnceConfiguration(Composite parent, int colspan)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.leftMargin = 0;
		comp.setLayout(layout);

		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.colspan = colspan;
		comp.setLayoutData(data);
		
		Label nameLabel = new Label(comp, SWT.NONE);
		nameLabel.setText(com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_UPDATE_FREQUENCE_LABEL);
		nameLabel.setLayoutData(new TableWrapData());
		
		fUpdateFreSpinner = new Spinner(comp, SWT.BORDER);
		fUpdateFreSpinner.setMinimum(1);
		fUpdateFreSpinner.setMaximum(500);

		String valueStr = getWorkingCopy().getPropertyValue(
				"team.enterprise.build.dependency.preprocessUpdateF", String.valueOf(100)); //$NON-NLS-1$
		int value = 0;
		if (valueStr != null && valueStr.length() > 0) {
			value = Integer.valueOf(valueStr);
		} else {
			value = 100;
		}

		if(value < 1)
			value = 1;
		
		fUpdateFreSpinner.setSelection(value);
		fUpdateFreSpinner.addModifyListener(this);
		fUpdateFreSpinner.setLayoutData(new TableWrapData());		
	}
	
	/**
	 * Resolves the project area synchronously before building the table: the resolve job is
	 * scheduled and joined, blocking the caller, because setInput below calls inputChanged, which
	 * only schedules the fetch when projectArea is already set. An interrupted join is ignored and
	 * setup continues with whatever projectArea holds.
	 */
	protected void createBuildOrderWidgets(Composite parent)
	{
		// Prepare the context for later use
		final IProcessAreaHandle processArea = getWorkingCopy().getProcessArea();
		Job resolveProjectAreaJob = new TeamBuildJob(com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_JOBNAME_RESOLVEPROJECTAREA, false, getTeamRepository()) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				resolveProjectArea(processArea, monitor);
				return Status.OK_STATUS;
			}
			
		};
		resolveProjectAreaJob.schedule();
		try {
			resolveProjectAreaJob.join();
		} catch (InterruptedException e) {
			
		}
		
		// Prepare the table widget
		Table orderTable = getToolkit().createTable(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// The fixed size and pack only matter before layout runs; the heightHint is what the wrap
		// layout uses for the table's height.
		orderTable.setSize(200, 150);
		TableWrapData tableData = new TableWrapData(TableWrapData.FILL_GRAB);
		tableData.heightHint = 115;
		orderTable.setLayoutData(tableData);

		orderTable.pack();

		orderTableViewer = new TableViewer(orderTable);
		BuildOrderTableContentProvider orderTableContentProvider = new BuildOrderTableContentProvider();
		BuildOrderTableLabelProvider orderTableLabelProvider = new BuildOrderTableLabelProvider();
		orderTableViewer.setContentProvider(orderTableContentProvider);
		orderTableViewer.setLabelProvider(orderTableLabelProvider);
		
		// Restore the persisted build order, if any; setting the input starts
		// the job which fetches the language definitions.
		IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
		IConfigurationProperty property =element.getConfigurationProperty("team.enterprise.build.ant.buildOrder"); //$NON-NLS-1$
		// A non-empty stored order becomes a list input, which starts FetchExternalLangDefJob; an
		// empty or missing order starts FetchLangDefJob with the process area as input.
		if(property != null && !property.getValue().equalsIgnoreCase("")) //$NON-NLS-1$
		{
			String propertyValue = property.getValue();
			List<IBuildOrderProperty> propertyList = BuildOrderPropertyParser.getInstance().decodeString(propertyValue);
			orderTableViewer.setInput(propertyList);
		}
		else
		{
			// Without a stored build order, list the language definitions of the project area.
			orderTableViewer.setInput(processArea);
		}
		
		// Allows the Remove and Move Up/Down buttons to be activated/enabled when
		// an item in the table is selected.
		orderTableViewer.addSelectionChangedListener(this);
		orderTableViewer.addDoubleClickListener(this);
		
		// This second listener only updates the count label, while the editor's own
		// selectionChanged updates button enablement.
		orderTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				numSelected = orderTableViewer.getTable().getSelectionCount();
				updateLabel();
			}
		});
		
		// Prepare the button composite
		buttonComposite = getToolkit().createComposite(parent);
		// Aligned to the top so the buttons stay beside the first rows of the table.
		buttonComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP));
		
		TableWrapLayout buttonLayout = new TableWrapLayout();
		buttonLayout.makeColumnsEqualWidth = false;
		buttonComposite.setLayout(buttonLayout);
		
		// Prepare the buttons
		addButton = getToolkit().createButton(buttonComposite, 
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseBuildUI_BUTTON_ADD, 
				SWT.PUSH);
		TableWrapData buttonData = new TableWrapData(TableWrapData.FILL);
		addButton.setLayoutData(buttonData);
		addButton.addSelectionListener(this);
		
		removeButton = getToolkit().createButton(buttonComposite, 
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseBuildUI_BUTTON_REMOVE, 
				SWT.PUSH);
		buttonData = new TableWrapData(TableWrapData.FILL);
		removeButton.setLayoutData(buttonData);
		removeButton.addSelectionListener(this);
		
		moveUpButton = getToolkit().createButton(buttonComposite, 
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseBuildUI_BUTTON_UP, 
				SWT.PUSH);
		buttonData = new TableWrapData(TableWrapData.FILL);
		moveUpButton.setLayoutData(buttonData);
		moveUpButton.addSelectionListener(this);
		
		moveDownButton = getToolkit().createButton(buttonComposite, 
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseBuildUI_BUTTON_DOWN, 
				SWT.PUSH);
		buttonData = new TableWrapData(TableWrapData.FILL);
		moveDownButton.setLayoutData(buttonData);
		moveDownButton.addSelectionListener(this);
		
		// Spacer spanning both columns of the ordering composite, below the table and buttons.
		createSpacer(parent, 5, 2);
	}

	/**
	 * Sets projectArea from the definition's process area: a team area is fetched completely to
	 * read its project area, a project area handle is used as is, and any other input leaves
	 * projectArea unchanged. Runs on a job thread, since it can call the repository.
	 */
	protected void resolveProjectArea(IProcessAreaHandle processArea, IProgressMonitor monitor)
	{
		// Retrieve the project area
		if (processArea instanceof ITeamAreaHandle)
		{
			ITeamAreaHandle handle = (ITeamAreaHandle) processArea;
			handle.getOrigin();

			// Fetch the team area to find its project area
			try {
				// A fetch failure is printed and leaves projectArea as it was, which can be null.
				ITeamArea teamArea = (ITeamArea) getTeamRepository().itemManager().fetchCompleteItem(processArea, IItemManager.DEFAULT, monitor);
				projectArea = teamArea.getProjectArea();
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
			
		} else if (processArea instanceof IProjectAreaHandle) {
			projectArea = (IProjectAreaHandle)processArea;
		}
	}
	
	/**
	 * Assumes the buildFile configuration property already exists on the element, since its value
	 * is read without a null check; modifyText likewise sets it without creating it.
	 */
	protected void createBuildFileWidgets(Composite parent) {
		IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
		IConfigurationProperty property =element.getConfigurationProperty("team.enterprise.build.ant.buildFile"); //$NON-NLS-1$
		// Label spanning the 2 columns
		createSpacer(parent, 5, 2);
		buildFileText = createLabeledText(parent,
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.AntConfigurationEditor_BUILD_FILE_LABEL,
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.AntConfigurationEditor_BUILD_FILE_DESC,
				property.getValue());
		buildFileText.addModifyListener(this);
	}
	
	/**
	 * Also assumes the targets property exists here, although modifyText creates that property
	 * when it is missing.
	 */
	protected void createBuildTargetWidgets(Composite parent) {
		IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
		IConfigurationProperty property =element.getConfigurationProperty("team.enterprise.build.ant.targets"); //$NON-NLS-1$
		String targets = property.getValue();
		
		// Label spanning the 2 columns
		createSpacer(parent, 5, 2);
		buildTargetsText = createLabeledText(parent,
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.AntConfigurationEditor_BUILD_TARGETS_LABEL,
				com.ibm.team.enterprise.internal.build.ui.nls.Messages.AntConfigurationEditor_BUILD_TARGETS_DESCRIPTION,
				targets);
		buildTargetsText.addModifyListener(this);
	}
	
	/**
	 * Adds a label and a text field that fill one row of the two-column parent; the field grabs
	 * the spare width.
	 */
	protected Text createLabeledText(Composite parent, String label, String description, String textValue) {
		getToolkit().createLabel(parent, label);
		Text text = getToolkit().createText(parent, textValue);
	    text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	    return text;
	}
	
	/**
	 * An empty label spanning horizontalSpan columns with the given height, used only to add
	 * vertical space.
	 */
	protected void createSpacer(Composite parent, int height, int horizontalSpan) {
		Label label = getToolkit().createLabel(parent, ""); //$NON-NLS-1$
		TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, horizontalSpan);
		tableWrapData.heightHint = height;
		label.setLayoutData(tableWrapData);
	}
	
	/**
	 * In generate mode it adds a warning when the provider has no language definitions with
	 * translators and no table items, and still returns true so saving is not blocked; in
	 * existing-file mode a blank build file adds an error and returns false. Messages are cleared
	 * only when neither early return is taken.
	 */
	protected boolean validateBuildFile(){
		if (generateButton.getSelection())	{
			// Check if some language definitions have been selected
			BuildOrderTableContentProvider provider = (BuildOrderTableContentProvider) orderTableViewer.getContentProvider();
			if (provider != null)	{
				List<ILanguageDefinition> langDefList = provider.getLanguageDefinitionsWithTranslators();
				List<BuildOrderTableItem> itemList = provider.getItemList();
				if (langDefList != null && langDefList.isEmpty() &&
				    itemList != null && itemList.isEmpty()) {
					addWarningMessage(orderTableViewer.getControl(), 
									com.ibm.team.enterprise.internal.build.ui.nls.Messages.AbstractEnterpriseConfigurationEditor_NoLanguageDefinitionsWarning, 
									orderTableViewer.getControl());	
					//Display a warning, but do not prevent editor save:
					return true;
				}
			}
		} else if (customButton.getSelection()) {
			// Check that a specific build file have been specified.
			if (buildFileText.getText().trim().equals("")) { //$NON-NLS-1$
				addErrorMessage(buildFileText, 
								com.ibm.team.enterprise.internal.build.ui.nls.Messages.AntConfigurationEditor_BUILD_FILE_REQUIRED, 
								buildFileText);
				return false;
			} 
		}
		removeMessage(orderTableViewer.getControl(), orderTableViewer.getControl());
		removeMessage(buildFileText, buildFileText);
		return true;
	}
	
	/**
	 * Enables the ordering table and all buttons only in generate mode and the existing build file
	 * fields only otherwise. updateButtonState runs after the buttons are enabled so that Move Up,
	 * Move Down and Remove are narrowed again to what the current selection allows.
	 */
	protected void updateComponentState(){
		boolean generateBuildFile = generateButton.getSelection();
		for (Control child : orderingComposite.getChildren())
			child.setEnabled(generateBuildFile);
		for (Control child : buttonComposite.getChildren())
			child.setEnabled(generateBuildFile);
		updateButtonState();
		
		for (Control child : fieldComposite.getChildren())
			child.setEnabled(!generateBuildFile);
	}
	
	/**
	 * Enables the buttons from the first selected item's index and the highest selected index.
	 * Example with items A, B, C, D (lastIndex 3): selecting B gives index 1, so both moves are
	 * enabled; selecting C and D gives index 2, size 2 and greatestIndex 3, so Move Down is
	 * disabled because 2 equals 3 minus 1; selecting A alone disables Move Up.
	 */
	protected void updateButtonState()
	{
		IStructuredSelection selection = (IStructuredSelection)orderTableViewer.getSelection();
		BuildOrderTableContentProvider provider = (BuildOrderTableContentProvider) orderTableViewer.getContentProvider();
		List<BuildOrderTableItem> 		  	  itemList = provider.getItemList();
		
		if (itemList != null && selection.getFirstElement()!=null)
		{
			int lastIndex = itemList.size()-1;
			BuildOrderTableItem itemSelection = (BuildOrderTableItem) selection.getFirstElement();
			int selectionIndex = itemList.indexOf(itemSelection);
			// For controlling move down
			int selectionSize = selection.size();
			// Stays 0 when a single row is selected, so for a single selection only the first
			// comparison of the Move Down condition decides.
			int greatestIndex = 0;
			if (selectionSize > 1)
			{
				for (Object currSelection : selection.toList()) 
				{
					BuildOrderTableItem currItem = (BuildOrderTableItem) currSelection;
					int currIndex = itemList.indexOf(currItem);
					if (currIndex > greatestIndex)
						greatestIndex = currIndex;
				}
			}

			moveUpButton.setEnabled(selectionIndex != 0);
			moveDownButton.setEnabled((selectionIndex != (lastIndex-(selectionSize-1)) && lastIndex != greatestIndex));
			removeButton.setEnabled(true);
		}
		// Disable functionality for empty lists or selection does not exist
		else
		{
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}
	
	public void widgetSelected(SelectionEvent event)
	{
		// Runs for every selection event, including move, add and remove clicks, so the enablement
		// of all controls is refreshed first.
		updateComponentState();
		Object eventSource = event.getSource();
		if (eventSource == generateButton || eventSource == customButton || eventSource == moveUpButton ||
				eventSource == moveDownButton || eventSource == addButton|| eventSource == removeButton )
		{
			// Sets the build property state depending on whether a generated build file or a custom file
			// is chosen in the wizard.
			if (eventSource == generateButton || eventSource == customButton)
			{	
				// SWT sends a selection event to both the radio button that becomes selected and
				// the one that loses selection, so this branch runs twice per switch and both
				// passes write the same value.
				boolean useGeneratedBuildFile = generateButton.getSelection();
				IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
				IConfigurationProperty property =element.getConfigurationProperty("team.enterprise.build.ant.useGeneratedBuildFile"); //$NON-NLS-1$
				property.setValue(Boolean.toString(useGeneratedBuildFile));
				
				// Because of that double event, generateReports is written as true when the
				// generate button is selected and as false when it is deselected.
				if (eventSource == generateButton)
				{
					getWorkingCopy().setConfigurationProperty(getConfigurationId(),
							"team.enterprise.build.ant.generateReports", //$NON-NLS-1$
							Boolean.toString(generateButton.getSelection()));
				}
			} else {
				if (eventSource == moveUpButton || eventSource == moveDownButton){
					IStructuredSelection tableSelection = (StructuredSelection)orderTableViewer.getSelection();
					BuildOrderTableContentProvider contentProvider = (BuildOrderTableContentProvider) orderTableViewer.getContentProvider();
					List<BuildOrderTableItem> 	contentList = contentProvider.getItemList();
					if (eventSource == moveUpButton){	
						for (BuildOrderTableItem defItem : (List<BuildOrderTableItem>)tableSelection.toList())
						{
							// Each selected item is swapped with the row above by removing that
							// row and reinserting it at the item's old index. Example: A, B, C
							// with B and C selected: B at 1 moves A to 1, giving B, A, C; C at 2
							// moves A to 2, giving B, C, A. The button is disabled when the first
							// selected item is at index 0.
							int originalIndex = contentList.indexOf(defItem);
							Object removedObject = contentList.remove(originalIndex-1);
							contentList.add(originalIndex, (BuildOrderTableItem)removedObject);
						}
					}
					else if (eventSource == moveDownButton){
						List<BuildOrderTableItem> selectionListItems= tableSelection.toList();
						// We need to traverse this structured collection backwards, otherwise some of the positions of these items will be inaccurate after the first move
						for (int itemIndex = selectionListItems.size()-1; itemIndex >= 0; itemIndex--)
						{
							// Example: A, B, C, D with A and B selected: B is handled first,
							// giving A, C, B, D, then A, giving C, A, B, D.
							BuildOrderTableItem def = selectionListItems.get(itemIndex);
							int originalIndex = contentList.indexOf(def);
							Object removedObject = contentList.remove(originalIndex);
							contentList.add(originalIndex+1, (BuildOrderTableItem)removedObject);
						}
					}
					// The whole list is encoded again, with every item marked enabled, and
					// replaces the stored order.
					getWorkingCopy().setConfigurationProperty(getConfigurationId(), 
							"team.enterprise.build.ant.buildOrder", getCurrentBuildOrderPropertyValue()); //$NON-NLS-1$
					orderTableViewer.refresh();
					updateLabel();
					// The selection holds the same item instances, so setting it again after the
					// refresh keeps the moved rows selected at their new positions.
					orderTableViewer.setSelection(tableSelection);
					orderTableViewer.getTable().showSelection();
				} else if (eventSource == addButton) {
					// Store existing set of UUIDs in a list
					List<UUID> existingUUIDList = new ArrayList<UUID>();
					// UUIDs of the rows already in the table are passed to the dialog filter so
					// they cannot be chosen a second time.
					List<BuildOrderTableItem> existingItemList = ((BuildOrderTableContentProvider)orderTableViewer.getContentProvider()).getItemList();
					for (BuildOrderTableItem existingItem : existingItemList)
					{
						existingUUIDList.add(existingItem.getLanguageDefinition().getItemId());
					}
					
					// Passes a null project area to the subclass dialog, together with the
					// duplicate filter and multiple selection.
					LanguageDefinitionSelectionDialog dialog = getLanguageDefintionSelectionDialog(getSite().getShell(), getTeamRepository(), null, getLangDefFilter(existingUUIDList), true);
					// Cancelling returns before anything changes, so the editor is not marked
					// dirty.
					if (dialog.open() != Window.OK) {
						return;
					}
					
					// Safe down cast for each element
					Object[] newRawTargets = dialog.getSelectedSystemDefinitions(); 
					List<ILanguageDefinition> convertedTargets = new ArrayList<ILanguageDefinition>();
					// Elements are converted only when the first one is an ILanguageDefinition;
					// otherwise nothing is added.
					if (newRawTargets.length > 0 && newRawTargets[0] instanceof ILanguageDefinition) {
						for (Object o : newRawTargets) {
							ILanguageDefinition lang = (ILanguageDefinition)o;
							convertedTargets.add(lang);
						}
					}
					List<BuildOrderTableItem> itemList = ((BuildOrderTableContentProvider)orderTableViewer.getContentProvider()).getItemList();
					// The project area recorded by the last fetch job; definitions whose project
					// area id differs from it are added as external rows and labeled with their
					// project area.
					IProcessAreaHandle currentProcessArea = ((BuildOrderTableContentProvider)orderTableViewer.getContentProvider()).getCurrentProcessArea();
		       		for (ILanguageDefinition singleTarget : convertedTargets)   
					{
						// Language definitions from another project area display
						// their project area as part of the displayed string
						if (!currentProcessArea.getItemId().equals(singleTarget.getProjectArea().getItemId()))
						{
							itemList.add(new BuildOrderTableItem(singleTarget, true));
						}
						else
						{
							itemList.add(new BuildOrderTableItem(singleTarget));
						}
					}
					orderTableViewer.refresh();			
					updateLabel();
					// The buildOrder property is written after the rows are added, so it reflects
					// the new items appended at the end.
					getWorkingCopy().setConfigurationProperty(getConfigurationId(),
		   					"team.enterprise.build.ant.buildOrder", //$NON-NLS-1$
		   					getCurrentBuildOrderPropertyValue());
				} else if (eventSource == removeButton) {
					// A confirmation dialog guards the removal; answering no returns without
					// changing anything or marking the editor dirty.
					boolean doRemove = MessageDialog.openConfirm( getSite().getShell(), com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_DIALOG_CONFIRM_REMOVE_TITLE,
		                    com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_DIALOG_CONFIRM_REMOVE_MESSAGE);
					if (!doRemove) {
						return;
					}
					
					List<BuildOrderTableItem> itemList = ((BuildOrderTableContentProvider)orderTableViewer.getContentProvider()).getItemList();
					IStructuredSelection tableSelection = (IStructuredSelection)orderTableViewer.getSelection();
					List<BuildOrderTableItem> selectionList = tableSelection.toList();
					
					// Removes the selected instances by identity from the live list that the
					// viewer shows.
					for (BuildOrderTableItem item : selectionList)
					{
						itemList.remove(item);
					}
					orderTableViewer.refresh();		
					updateLabel();
					getWorkingCopy().setConfigurationProperty(getConfigurationId(),
		   					"team.enterprise.build.ant.buildOrder", //$NON-NLS-1$
		   					getCurrentBuildOrderPropertyValue());
				}
			}
			// Reached for events from any of the six buttons, including the radio deselect events,
			// so each of them marks the editor dirty.
			setDirty(true);
		}
	}
	
	/**
	 * This updates the label which indicates the number of selected language
	 * definitions out of those listed in the table.
	 */
	private void updateLabel()
	{
		// The guards let this run safely from async runnables that execute after the table has
		// been disposed.
		if(orderTableViewer != null && orderTableViewer.getTable() != null && !orderTableViewer.getTable().isDisposed()){
			if(orderTableViewer.getTable().getItemCount() == 0){
				languageDefLabel.setText("");
			}else{
				// Example: with 2 of 5 rows selected the label is bound with 2 and 5; with no rows
				// it is blank.
				languageDefLabel.setText(com.ibm.team.enterprise.internal.build.ui.nls.Messages.bind(com.ibm.team.enterprise.internal.build.ui.nls.Messages.NUMBER_OF_LANG_DEF_MULTIPLE, numSelected, orderTableViewer.getTable().getItemCount()));
			}
		}
	}
	/**
	 * @return A UI dialog which lists language definitions.
	 */
	protected abstract LanguageDefinitionSelectionDialog getLanguageDefintionSelectionDialog(Shell shell, ITeamRepository teamRepository, IProjectArea projectArea, ViewerFilter filter, boolean multipleSelection);
	
	public void widgetDefaultSelected(SelectionEvent event)
	{
	}

	/**
	 * Writes the changed field into the working copy: targets and build file text are trimmed and
	 * stored as configuration properties, the spinner value as a build property. Every branch
	 * marks the editor dirty.
	 */
	public void modifyText(ModifyEvent event)
	{
		if (event.getSource() == buildTargetsText)
		{
			IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
			IConfigurationProperty property =element.getConfigurationProperty("team.enterprise.build.ant.targets"); //$NON-NLS-1$
			// The targets property is created and added to the element when missing.
			if (property == null) {
				property = 
					BuildItemFactory.createConfigurationProperty();
				property.setName("team.enterprise.build.ant.targets"); //$NON-NLS-1$
				element.getConfigurationProperties().add(property);
			}
			property.setValue(buildTargetsText.getText().trim());
			setDirty(true);
		} else if (event.getSource() == buildFileText) {
			IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
			IConfigurationProperty buildFileProperty = element.getConfigurationProperty("team.enterprise.build.ant.buildFile"); //$NON-NLS-1$
			// The build file property is assumed to exist here, unlike the targets property above.
			buildFileProperty.setValue(buildFileText.getText().trim());
			validateBuildFile();
			setDirty(true);
		} else if (event.getSource() == fUpdateFreSpinner) {
			// Unlike the two text fields, the update frequency is a build definition property,
			// which is where createUpdateFrequnceConfiguration reads it from.
			IBuildProperty property = getWorkingCopy().getProperty("team.enterprise.build.dependency.preprocessUpdateF"); //$NON-NLS-1$
			String spinValue = String.valueOf(fUpdateFreSpinner.getSelection());
			if (property == null) {
				// setProperty creates the property, and it is read back so its generic edit flag
				// can be cleared only on creation.
				getWorkingCopy().setProperty("team.enterprise.build.dependency.preprocessUpdateF", spinValue); //$NON-NLS-1$
				property = getWorkingCopy().getProperty("team.enterprise.build.dependency.preprocessUpdateF"); //$NON-NLS-1$
				if(property != null)
				{
					property.setGenericEditAllowed(false);
				}
			}else{
				property.setValue(spinValue);
			}
			validateBuildFile();
			setDirty(true);
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Keeps Move Up, Move Down and Remove in step with the current selection.
		updateButtonState();
	}
	
	/**
	 * Encodes every current table item, in table order and each marked enabled, into the string
	 * that createBuildOrderWidgets later decodes back into the table input. It iterates the
	 * provider's item list, so it needs the list to exist.
	 */
	protected String getCurrentBuildOrderPropertyValue()
	{
		BuildOrderTableContentProvider provider = (BuildOrderTableContentProvider) orderTableViewer.getContentProvider();
		List<IBuildOrderProperty> buildOrderList = new ArrayList<IBuildOrderProperty>();
		for (BuildOrderTableItem item : provider.getItemList())
		{
			buildOrderList.add(new BuildOrderProperty(item.getLanguageDefinition(), true));
		}
	    String encodedString = BuildOrderPropertyParser.getInstance().encodeString(buildOrderList);
	    return encodedString;
	}
	
	/**
	 * Build configuration property must be updated when an item's "check"
	 * status has changed in the table viewer.
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		getWorkingCopy().setConfigurationProperty(getConfigurationId(),
					"team.enterprise.build.ant.buildOrder", //$NON-NLS-1$
					getCurrentBuildOrderPropertyValue());
		setDirty(true);
	}
	
	/**
	 * Opens an editor for a given Language Definition.
	 */
	public void doubleClick(DoubleClickEvent event) {
		ISelection selection = event.getSelection();
	    if (selection instanceof IStructuredSelection) {
	    	Object tableItem = ((IStructuredSelection)event.getSelection()).getFirstElement();
	    	if(tableItem instanceof BuildOrderTableItem) {
	    		ILanguageDefinition langDef = ((BuildOrderTableItem)tableItem).getLanguageDefinition();	    		
	    		IWorkbenchPage page= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();	    		
				OpenLanguageDefEditorJob job = new OpenLanguageDefEditorJob(langDef, projectArea, page);
				job.setUser(true);
				job.schedule();
	    	}
	    }
		
	}
	
	/**
	 * Job to open a particular system definitions editor
	 */
	protected class OpenLanguageDefEditorJob extends TeamBuildJob {
		private final ILanguageDefinition languageDefinition;
		private final IProjectAreaHandle projectAreaHandle;
		private final IWorkbenchPage workbenchPage;
		
		
		public OpenLanguageDefEditorJob(ILanguageDefinition langdef,
				IProjectAreaHandle projectArea, IWorkbenchPage workbenchPage) {
			// Unlike the fetch jobs, this one is created without a repository argument.
			super(com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_JOBNAME_FETCHLANGDEFS, false);
			this.languageDefinition = langdef;
			this.projectAreaHandle = projectArea;
			this.workbenchPage = workbenchPage;
		}

		@Override
		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			ISystemDefinitionModelClient langDefClient = (ISystemDefinitionModelClient)AbstractEnterpriseConfigurationEditor.this.getTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);
			
			ILanguageDefinition langDef = (ILanguageDefinition)langDefClient.fetchSystemDefinitionComplete(languageDefinition, true, new NullProgressMonitor());
			if (langDef != null) {
				if (langDef instanceof IZosPlatformObject) {
					EditSystemDefinitionActionDelegate.run(langDef, projectAreaHandle, workbenchPage, true, true);
				} else if (langDef instanceof IIBMiPlatformObject) {
					com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate.run(langDef, projectAreaHandle, workbenchPage, true, true);
				}
				
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Reports an error only when the existing build file option is chosen and its field is blank.
	 * A disposed generate button counts as generate mode, so no error is raised then, and the page
	 * error indicator always follows the result.
	 */
	public boolean validate() {
		// Validate required name field
		boolean isValid = true;
		boolean isGenerate = true;
		if(!generateButton.isDisposed()) {
			isGenerate = generateButton.getSelection();
		}
		if (!isGenerate && buildFileText.getText().trim().equals("")) { //$NON-NLS-1$
			addErrorMessageForRequiredField(buildFileText, 
												com.ibm.team.enterprise.internal.build.ui.nls.Messages.EnterpriseConfigurationEditor_BUILD_FILE_REQUIRED, 
												buildFileText);
			isValid = false;
		} else {
			removeMessage(buildFileText, buildFileText);
		}
		
		setPageErrorIndicator(!isValid);
		
		return isValid;
	}
	
	/** Accessor to textfield.  Needed by subclasses*/
	public Text getBuildFileText() {
		return this.buildFileText;
	}
	
	/** Accessor to textfield.  Needed by subclasses*/
	public Text getBuildTargetsText() {
		return this.buildTargetsText;
	}
	
	/**
	 * Returns a ViewerFilter which will control what is displayed in the launch dialog
	 */
	protected ViewerFilter getLangDefFilter(final List<UUID> duplicateList)
	{
		// Accepts empty strings, process area handles and pending placeholders so the dialog can
		// show its structure while loading. A language definition passes only if it is not already
		// in the table and has at least one translator; a list passes when any member would pass.
		// Example: a list holding a duplicate, one without translators and one eligible definition
		// passes because of the last one.
		return new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if ("".equals(element) || element instanceof IProcessAreaHandle || element instanceof PendingUpdateAdapter) //$NON-NLS-1$
				{
					return true;
				}
				else if (element instanceof ILanguageDefinition)
				{
					ILanguageDefinition langDef = (ILanguageDefinition) element;
					UUID langDefId = langDef.getItemId();
					// Here a definition with a null id is not treated as a duplicate, whereas the
					// list branch below skips such definitions.
					if (langDefId!=null && duplicateList.contains(langDefId))
					{
						return false;
					}
					
					if (langDef.getTranslators().size() > 0)
					{
						return true;
					}
				}
				else if (element instanceof List)
				{
					List sublist = (List) element;
					for (Object subitem : sublist)
					{
						if (subitem instanceof ILanguageDefinition)
						{
							ILanguageDefinition langDef = (ILanguageDefinition) subitem;
							UUID langDefId = langDef.getItemId();
							if (langDefId!=null && !duplicateList.contains(langDefId))
							{
								if (langDef.getTranslators().size() > 0)
								{
									return true;
								}
							}
						}
					}
				}
				
				return false;
			}
		};
	}
	
	/**
	 * Resets the input to the process area, which drops a stored-order input and fetches all of
	 * the project area's definitions with translators again.
	 */
	protected void refreshOrderingControl()
	{
		orderTableViewer.setInput(getWorkingCopy().getProcessArea());
		orderTableViewer.refresh();
		updateLabel();
	}
	/**
	 * maintain a working copy of build definition;
	 * @param definition
	 */
	public void setWorkingCopy(IBuildDefinition definition) {
	    if (fBuildDefinitionWorkingCopy != null)  {
	        ((BuildDefinition)fBuildDefinitionWorkingCopy).eAdapters().remove(fPropertyChangedListener);
	    }
	    fBuildDefinitionWorkingCopy = definition;
		((BuildDefinition)fBuildDefinitionWorkingCopy).eAdapters().add(fPropertyChangedListener);
	}
	
	/**
	 * Called by createBuildFileSection to add subclass widgets below the existing build file
	 * fields.
	 */
	protected abstract void createAdvancedWidgets(Composite parent);
	protected abstract FormToolkit getToolkit();
	protected abstract IBuildDefinition getWorkingCopy();
	protected abstract String getConfigurationId();
	/**
	 * Decides which language definition item type the fetch job queries.
	 */
	protected abstract Class<? extends IPlatformObject> getPlatform();

	/**
	 * Attaches an information decoration at the given position that is shown only while the
	 * control is active and hidden again when it is deactivated; Text controls get a 2 pixel
	 * margin.
	 */
	protected void addControlDecorator(Control targetControl,
			String descriptionText, int style) {
		final ControlDecoration dec = new ControlDecoration(targetControl, style);
		if (targetControl instanceof Text) {
			dec.setMarginWidth(2);
		}
		dec.setDescriptionText(descriptionText);
		dec.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
				.getImage());
		dec.hide();
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.Activate) {
					dec.show();
				}
				if (event.type == SWT.Deactivate) {
					dec.hide();
				}
			}
		};		
		targetControl.addListener(SWT.Activate, listener);
		targetControl.addListener(SWT.Deactivate, listener);
		
	}
}
