/*
 * Builds a three-tab form page (general, dependency options, request options) that binds SWT
 * controls to properties of a build definition working copy, writing each user change back and
 * marking the editor dirty. createContent builds the tabs; each create method loads current
 * property values into its widgets and registers listeners, and the shared widgetSelected and
 * modifyText handlers route events by source to the property each control owns. The request tab
 * shows a tree of request-dialog options whose team and personal visibility flags are toggled by
 * clicks or menu actions and serialized back into one configuration property. Background jobs
 * check subset existence, load the build workspace and fetch permissions, then post results to the
 * UI thread.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.common.EnterpriseRequestDialogOption;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.dialogs.ComponentSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetTextTooltipSupport;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.ui.dialogs.MessagePromptDialog;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.SystemDefinitionHandleCache;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.extension.IConfigurationPointExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.extension.ProcessExtensionRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.progress.UIJob;

/**
 * A base class for a dependency-style build configuration, with or without compound-style builds
 */
public abstract class AbstractCompoundDependencyBuildConfigurationEditor extends AbstractEnterpriseConfigurationEditor
		implements SelectionListener, ModifyListener, ISelectionChangedListener {

	protected IManagedForm fManagedForm;
	protected Composite fContentContainer;
	protected FormToolkit fToolkit;
	protected CTabFolder tabFolder;
	/**
	 * Index of the tab the user last picked; createContent reselects it, so rebuilding the content
	 * keeps the same tab showing. Starts at 0, the general tab.
	 */
	private int tabFolderIndex = 0;
	protected CTabItem generalTab;
	protected CTabItem optionsTab;
	protected CTabItem requestTab;

	/**
	 * Tab bodies built in createContent and attached to their tab items with setControl after the
	 * items exist.
	 */
	private Composite dependencyOptionsTab;
	private Composite dependencyGeneralTab;
	private Composite dependencyRequestTab;

	/**
	 * Read-only label of the buildable subset. Its default data slot holds the subset slug and its
	 * "subset_handle" data key holds a handle or the chosen subset; validateSubsetExistence reads
	 * the slug from the default slot.
	 */
	protected Text subsetText;
	protected Button buildAllButton;
	protected Button buildSubsetButton;
	protected Button buildChangedButton;
	protected Button allowAdditionalFlowsInputs;
	protected Button skipDependencyDataUpdate;
	protected Button browseSubsetButton;
	protected Button buildDependencySets;
	protected Button conditionButton;
	protected Button reportButton;
	protected Text antHomeText;
	protected Text antArgsText;
	protected Text javaHomeText;
	protected Text javaArgsText;
	protected Text propertiesFileText;
	protected Text workingDirText;
	protected Button mandatorySubsetButton;
	/**
	 * Same data layout as subsetText: the slug in the default data slot and a handle under
	 * "subset_handle". Unlike subsetText, its slug is also what the mandatory subset property
	 * stores.
	 */
	protected Text mandatorySubsetText;
	protected Button browseMandatorySubsetButton;
	protected Button useMandatorySubsetInPersonalButton;
	protected Button trustOutputsButton;
	protected Button publishBuildMapLinksButton;
	protected Button deleteOutputsButton;

	protected Button impactInputsButton;
	protected Button impactParserOutputsButton;
	protected Button impactAlwaysBuildButton;

	/**
	 * Shows only a count of selected components, never their names; updateExcludedComponentSection
	 * rewrites it after every change.
	 */
	protected Text excludedComponentField;
	protected Button excludedComponentSelectBtn;
	protected Button excludedComponentClearBtn;
	protected Button excludeRadioBtn;
	protected Button includeRadioBtn;

	// Build workspace for this build definition
	protected IWorkspace buildWorkspace;
	// Will be disposed in dispose(). Allocated in initImages()
	protected LocalResourceManager mgr;

	protected ImageDescriptor selectedCheckboxImageDescriptor;
	protected ImageDescriptor deselectedCheckboxImageDescriptor;
	protected Image selectedCheckboxImage;
	protected Image deselectedCheckboxImage;
	protected Image disabledSelectedCheckboxImage;
	protected Image disabledDeselectedCheckboxImage;
	protected Image grayedCheckboxImage;

	/**
	 * Options backing the visibility tree. Tree nodes wrap these same objects, so clicks and menu
	 * actions change them in place and then serialize the whole list into the
	 * requestOptionVisibility configuration property.
	 */
	protected List<EnterpriseRequestDialogOption> requestVisbilityOptions;
	protected TreeViewer visibilityTreeViewer;
	protected Composite visibilityTreeComposite;
	/**
	 * Written by the background permission job. When true, every permission flag in the tree is
	 * recorded as granted without per-action checks; null until that job has run.
	 */
	protected Boolean isUserJazzAdmin;
	/*
	 * Map for storing permission tooltips.
	 * Keys are of the form "operationID|actionID", values are the tooltip messages defined in
	 * the translation file. 
	 */
	protected Map<String, String> permissionTooltips = new HashMap<String, String>();
	/*
	 * Map for caching results from permission checks. The cache is recreated in createContent().
	 * Keys are of the form "operationID|actionID"
	 */
	protected Map<String, Boolean> permissionCache;
	/**
	 * Context-menu actions for the visibility tree. Each is created lazily by its getter and
	 * reused every time the menu is rebuilt.
	 */
	private IAction copyVisibilityAction, pasteVisibilityAction,
		checkVisibilityTeamAction, uncheckVisibilityTeamAction,
		checkVisibilityPersonalAction, uncheckVisibilityPersonalAction;

	/**
	 * @param elementId
	 *            The unique ID identifying the element in the user interface.
	 * @param label
	 *            The user-friendly label for the element in the user interface.
	 */
	public AbstractCompoundDependencyBuildConfigurationEditor(String elementId, String label) {
		super(elementId, label);
	}
	
	/**
	 * Help context id attached to the general tab in createContent.
	 */
	abstract protected String getContextHelpId();

	/**
	 * Creates the three tab items in display order. tabFolder must already exist, so this runs
	 * inside createContent after the folder is built; createContent then fills generalTab,
	 * optionsTab and requestTab, so an override still has to assign all three.
	 */
	protected void createTabs(FormToolkit toolkit) {
		generalTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_GENERAL);
		optionsTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_DEPENDENCY);
		requestTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_REQUEST);
	}

	protected CTabItem createTab(FormToolkit toolkit, String title) {
		// The item gets no control here; createContent attaches each tab body later through
		// setControl.
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(title);
		return item;
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {

		// Make sure we do not have a stale handle from a deleted IResourceDefinition
		SystemDefinitionHandleCache.getInstance().deleteCache(getTeamRepository(), IResourceDefinition.ITEM_TYPE);
		// Translator handles are cleared along with resource definitions so neither cache serves
		// handles from before this page was built.
		SystemDefinitionHandleCache.getInstance().deleteCache(getTeamRepository(), ITranslator.ITEM_TYPE);

		// Images must be ready before the request tab is built, because the toggle actions and the
		// tree label provider read these image fields.
		initImages();
		// A new permission cache per content build makes permission checks run again whenever the
		// page is recreated; the tooltip map is not reset and keeps its entries.
		permissionCache = new HashMap<String, Boolean>();

		this.fToolkit = toolkit;
		parent.setLayout(new TableWrapLayout());
		// The same layout data object is given to both the parent and the tab folder so both fill
		// and grab space.
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		parent.setLayoutData(data);

		tabFolder = new CTabFolder(parent, SWT.TOP | SWT.FLAT);
		toolkit.adapt(tabFolder, true, true);
		tabFolder.setLayout(new TableWrapLayout());
		tabFolder.setLayoutData(data);
		toolkit.paintBordersFor(tabFolder);

		// Tab items must exist before the selection listener and the setSelection call below refer
		// to them.
		createTabs(toolkit);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Remembering the index lets the next createContent reopen the same tab.
				tabFolderIndex = tabFolder.getSelectionIndex();
				updateSelection();
			}
		});

		// update the selected tab
		tabFolder.setSelection(tabFolderIndex);
		updateSelection();

		// set selection background gradient
		Color selectedColor = toolkit.getColors().getColor(IFormColors.TB_BG);
		tabFolder.setSelectionBackground(new Color[] { selectedColor, toolkit.getColors().getBackground() }, new int[] { 100 }, true);
		tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Building the tab bodies reads fBuildDefinitionWorkingCopy throughout, so the working
		// copy must be set before createContent runs.
		dependencyGeneralTab = createGeneralTab(tabFolder, toolkit);
		generalTab.setControl(dependencyGeneralTab);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(dependencyGeneralTab, getContextHelpId());

		dependencyOptionsTab = createDependencyOptionsTab(tabFolder, toolkit);
		optionsTab.setControl(dependencyOptionsTab);

		dependencyRequestTab = createDependencyRequestTab(tabFolder, toolkit);
		requestTab.setControl(dependencyRequestTab);

		// The options tab gets its own help id, which subclasses can change through
		// getOptionsTabContextHelpId.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(dependencyOptionsTab, getOptionsTabContextHelpId());
		// Runs only after every tab exists, because updateComponentState reads buildSubsetButton,
		// subsetText and the mandatory subset text from the options tab.
		updateComponentState();
	}

	protected void initImages() {
		// The null check makes repeat calls do nothing until dispose clears mgr.
		// createImageWithDefault returns a fallback image when a descriptor cannot load, so the
		// paint code draws without null checks.
		if(mgr == null) { 
			mgr = new LocalResourceManager(JFaceResources.getResources());
			selectedCheckboxImageDescriptor = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/permyes_obj.gif");
			deselectedCheckboxImageDescriptor = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/permno_obj.gif");
			selectedCheckboxImage = mgr.createImageWithDefault(selectedCheckboxImageDescriptor);
			deselectedCheckboxImage = mgr.createImageWithDefault(deselectedCheckboxImageDescriptor);
			disabledDeselectedCheckboxImage = mgr.createImageWithDefault(ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/perminhdno_obj.gif"));
			disabledSelectedCheckboxImage = mgr.createImageWithDefault(ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/perminhdyes_obj.gif"));
			grayedCheckboxImage = mgr.createImageWithDefault(ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/permpart_obj.gif"));
		}
	}

	/**
	 * Checks whether the current user belongs to the Jazz administrators group.
	 * 
	 * @return true if the current user is a Jazz administrator; false otherwise or if the check fails.
	 */
	private boolean isUserJazzAdmin() {
		// Any failure, including a failed cast of the client library, is logged and treated as not
		// an administrator, so the permission job falls back to per-action checks.
		try {
			ProcessClientService processClient = (ProcessClientService) getTeamRepository().getClientLibrary(IProcessItemService.class);
			// Asks whether the current user holds the administrators group permission; the boolean
			// answer is returned directly.
			return processClient.assertPermission("JazzAdmins", null); //$NON-NLS-1$
		}
		catch (Exception e) {
			Activator.getDefault().logError(e);
		}
		return false;
	}

	/**
	 * Check for authorization to a specific action within the process area of the build definition.
	 *
	 * @return true if the current user can perform a particular action; otherwise, false.
	 */
	private boolean userHasPermission(String operation, String action) {
		// Operation and action are joined with a bar, e.g. operation "op" and action "act" give
		// "op|act", the same key form used by permissionTooltips.
		String key = operation + "|" + action;
		Boolean hasPermission = permissionCache.get(key);
		// Only a cache miss reaches the repository. Both outcomes are stored, including the false
		// recorded on failure, so a failed check is not retried until createContent builds a new
		// cache.
		if (hasPermission == null) {
			try {
				// Called from the background permission job, so these blocking fetches run off the
				// UI thread.
				IProcessAreaHandle processAreaHandle = getWorkingCopy().getProcessArea();
				IProcessArea processArea = (IProcessArea) getTeamRepository().itemManager().fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, null);
				IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
				IClientProcess clientProcess = processService.getClientProcess(processArea, null);
				// A single action is requested, so the result array has one slot, read at index 0.
				boolean[] permitted = clientProcess.getPermittedActions(processArea, operation, new String[] {action}, null);
				hasPermission = permitted[0];
			}
			catch (Exception e) {
				Activator.getDefault().logError(e);
				hasPermission = false;
			}
			permissionCache.put(key, hasPermission);
		}
		return hasPermission;
	}

	/**
	 * Default help id for the dependency options tab; subclasses may return another.
	 */
	protected String getOptionsTabContextHelpId() {
		return "com.ibm.team.build.ui.editor_builddefinitiondependencyoptions"; //$NON-NLS-1$
	}
	/**
	 * Create only the general options tab for a compound build definition
	 * 
	 * @param folderParent The folder to add the general tab to
	 * @param toolkit The form toolkit
	 * @return the composite of the general tab
	 */

	private Composite createGeneralTab(Composite folderParent, FormToolkit toolkit) {
		// Sections stack top to bottom in call order: build file, then subclass platform sections,
		// then the Ant and Java configuration section.
		Composite parent = new Composite(folderParent, SWT.NONE);
		parent.setLayout(new TableWrapLayout());
		TableWrapData data = new TableWrapData();
		data.grabHorizontal = true;
		parent.setLayoutData(data);
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// build file and invocation properties
		createBuildFileSection(parent, toolkit);
		createPlatformSpecificSections(parent, toolkit);
		createConfigurationSection(parent, toolkit);
		return parent;
	}

	/**
	 * Create dependency build options tab
	 * 
	 * @param folderParent
	 * @param toolkit
	 * @return the composite of the options tab
	 */
	protected Composite createDependencyOptionsTab(Composite folderParent, FormToolkit toolkit) {
		// Build scope comes first, then personal build defaults, then advanced options; the two
		// later methods are protected so subclasses can replace them.
		Composite parent = new Composite(folderParent, SWT.NONE);
		parent.setLayout(new TableWrapLayout());
		TableWrapData data = new TableWrapData();
		data.grabHorizontal = true;
		parent.setLayoutData(data);
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// build target section (includes the impact analysis options)
		createBuildTargetSection(parent, toolkit);

		// Personal build defaults
		createPersonalBuildDefaultsSection(parent, toolkit);

		// Advanced properties
		createAdvancedOptions(parent, toolkit);

		return parent;
	}

	/**
	 * Create the request options tab
	 * 
	 * @param folderParent
	 * @param toolkit
	 * @return the composite of the request tab
	 */
	protected Composite createDependencyRequestTab(Composite folderParent, FormToolkit toolkit) {
		// Holds only the request option visibility section.
		Composite parent = new Composite(folderParent, SWT.NONE);
		parent.setLayout(new TableWrapLayout());
		TableWrapData data = new TableWrapData();
		data.grabHorizontal = true;
		parent.setLayoutData(data);
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		createRequestOptionsSection(parent, toolkit);
		return parent;
	}

	/**
	 * @param parent
	 * @param toolkit
	 */
	private void createConfigurationSection(Composite parent, FormToolkit toolkit) {
		// top level composite for title section
		Section configurationSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.COMPACT | Section.TWISTIE);
		configurationSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		// properties button layout
		configurationSection.setLayout(new TableWrapLayout());
		configurationSection.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_CATEGORY_ANT_WITH_EE_CONFIGURATION);
		configurationSection.setDescription(Messages.AntConfigurationEditor_CONFIG_SECTION_DESCRIPTION);

		Composite composite = toolkit.createComposite(configurationSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		// Two columns so each createLabeledText call can place its label beside its text field.
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		// Call order is the on-screen order. Each helper loads one configuration property into a
		// text field and registers this editor as modify listener, which modifyText later routes
		// by source.
		createAntHomeWidgets(composite);
		createAntArgsWidgets(composite);
		createWorkingDirWidgets(composite);
		createJavaHomeWidgets(composite);
		createJavaArgsWidgets(composite);
		createPropertiesFileWidgets(composite);

		configurationSection.setClient(composite);
	}

	/*
	 * Generate Ant Home elements
	 */
	private void createAntHomeWidgets(Composite parent) {
		// The configuration element and its antHome property must already exist, since the value
		// is read from them directly; modifyText writes edits back to the same property.
		IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
		IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.antHome"); //$NON-NLS-1$
		antHomeText = createLabeledText(parent, Messages.AntConfigurationEditor_ANT_HOME_LABEL,
				Messages.AntConfigurationEditor_ANT_HOME_DESC, property.getValue());
		antHomeText.addModifyListener(this);
	}

	/*
	 * Generate Ant Argument elements
	 */
	private void createAntArgsWidgets(Composite parent) {
		// Same pattern as the Ant home field, for the antArgs property. Text is trimmed only when
		// modifyText writes it back, not when loaded.
		IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
		IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.antArgs"); //$NON-NLS-1$
		antArgsText = createLabeledText(parent, Messages.AntConfigurationEditor_ANT_ARGS_LABEL,
				Messages.AntConfigurationEditor_ANT_ARGS_DESC, property.getValue());
		antArgsText.addModifyListener(this);
	}

	/*
	 * Generate Java Home elements
	 */
	private void createJavaHomeWidgets(Composite parent) {
		// Loads the javaHome configuration property; modifyText stores the trimmed text back into
		// it.
		IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
		IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.javaHome"); //$NON-NLS-1$
		javaHomeText = createLabeledText(parent, Messages.AntConfigurationEditor_JAVA_HOME_LABEL,
				Messages.AntConfigurationEditor_JAVA_HOME_DESC, property.getValue());
		javaHomeText.addModifyListener(this);
	}

	/*
	 * Generate Java Argument elements
	 */
	private void createJavaArgsWidgets(Composite parent) {
		// Loads the javaVMArgs configuration property, so the field label and the stored property
		// name differ.
		IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
		IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.javaVMArgs"); //$NON-NLS-1$
		javaArgsText = createLabeledText(parent, Messages.AntConfigurationEditor_VM_ARGS_LABEL,
				Messages.AntConfigurationEditor_VM_ARGS_DESC, property.getValue());
		javaArgsText.addModifyListener(this);
	}

	/*
	 * Generate Properties File elements
	 */
	private void createPropertiesFileWidgets(Composite parent) {
		// Loads the propertiesFile configuration property; modifyText writes the trimmed text
		// back.
		IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
		IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.propertiesFile"); //$NON-NLS-1$
		propertiesFileText = createLabeledText(parent, Messages.AntConfigurationEditor_PROPERTIES_LABEL,
				Messages.AntConfigurationEditor_PROPERTIES_DESC, property.getValue());
		propertiesFileText.addModifyListener(this);
	}

	/*
	 * Generate Working Directory elements
	 */
	private void createWorkingDirWidgets(Composite parent) {
		// Loads the workingDir configuration property; modifyText writes the trimmed text back.
		IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
		IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.workingDir"); //$NON-NLS-1$
		workingDirText = createLabeledText(parent, Messages.AntConfigurationEditor_WORKING_DIR_LABEL,
				Messages.AntConfigurationEditor_WORKING_DIR_DESC, property.getValue());
		workingDirText.addModifyListener(this);
	}

	/**
	 * @param parent
	 * @param toolkit
	 */
	private void createBuildTargetSection(Composite parent, FormToolkit toolkit) {

		// Particular build target elements (subset) ===
		Section targetSection = fToolkit.createSection(parent, ExpandableComposite.DESCRIPTION | ExpandableComposite.TITLE_BAR);
		targetSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		targetSection.setLayout(new TableWrapLayout());
		targetSection.setDescription(Messages.EnterpriseConfigurationEditorDependency_SECTION_BUILDTARGET_DESCRIPTION);
		targetSection.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_CATEOGRY_BUILD_SCOPE);

		Composite buttonComposite = fToolkit.createComposite(targetSection);
		buttonComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout buttonLayout = new TableWrapLayout();
		// Four columns: radio, subset text spanning two, browse button. Full-width rows such as
		// the build-all radio and the checkboxes use colspan 4.
		buttonLayout.numColumns = 4;
		buttonLayout.makeColumnsEqualWidth = false;
		buttonComposite.setLayout(buttonLayout);

		buildAllButton = fToolkit.createButton(buttonComposite, Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILD_WORKSPACE, SWT.RADIO);
		TableWrapData allButtonData = new TableWrapData();
		allButtonData.colspan = 4;
		buildAllButton.setLayoutData(allButtonData);

		buildSubsetButton = fToolkit.createButton(buttonComposite, Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILD_SUBSET, SWT.RADIO);
		buildSubsetButton.setLayoutData(new TableWrapData());
		buildSubsetButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_LABEL_SUBSET_COMBO);
		addControlDecorator(buildSubsetButton, Messages.EnterpriseConfigurationEditorDependency_LABEL_SUBSET_COMBO, SWT.RIGHT);
		
		IBuildProperty subsetProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
		// A missing property is treated as an empty value, which selects the build-all radio
		// below.
		String subsetPropertyValue = (subsetProperty != null) ? subsetProperty.getValue() : ""; //$NON-NLS-1$
		
		subsetText = fToolkit.createText(buttonComposite, subsetPropertyValue, SWT.READ_ONLY);
		
		// Only a stored label gets a slug and handle. With no subset the text's data stays null,
		// and validateSubsetExistence then skips the repository check.
		if (!subsetPropertyValue.isEmpty()) {
			// The slug is derived from the subset label and the build definition's UUID and is the
			// key passed to the subset client's existence check.
			subsetText.setData(BuildableSubsetUtil.getSlug(subsetPropertyValue, fBuildDefinitionWorkingCopy.getItemId().getUuidValue()));
			subsetText.setData("subset_handle", //$NON-NLS-1$
					new BuildableSubsetHandle(subsetPropertyValue, fBuildDefinitionWorkingCopy.getItemId(), fBuildDefinitionWorkingCopy.getOrigin()));
		}
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.colspan = 2;
		data.indent = 5;
		subsetText.setLayoutData(data);
		subsetText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILD_SUBSET;
			}
		});
		
		// Tooltip support for the subset text; the "subset_handle" data set above is kept
		// alongside it.
		new BuildSubsetTextTooltipSupport(subsetText);

		browseSubsetButton = fToolkit.createButton(buttonComposite,
				Messages.EnterpriseBuildUI_BUTTON_BROWSE, SWT.PUSH);
		browseSubsetButton.setLayoutData(new TableWrapData());
		browseSubsetButton.addSelectionListener(this);

		// The radios mirror whether a subset label is stored: an empty value selects build-all, a
		// non-empty one selects build-subset.
		buildAllButton.setSelection(subsetPropertyValue.isEmpty());
		buildSubsetButton.setSelection(!subsetPropertyValue.isEmpty());

		buildAllButton.addSelectionListener(this);
		buildSubsetButton.addSelectionListener(this);
		
		// mandatory subset button
		mandatorySubsetButton = fToolkit.createButton(buttonComposite,
				com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_MANDATORY_SUBSET, SWT.CHECK);
		mandatorySubsetButton.setLayoutData(new TableWrapData());
		mandatorySubsetButton.addSelectionListener(this);
		mandatorySubsetButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_LABEL_MANDATORY_SUBSET_DECORATOR);
		addControlDecorator(mandatorySubsetButton, Messages.EnterpriseConfigurationEditorDependency_LABEL_MANDATORY_SUBSET_DECORATOR, SWT.RIGHT);
		
		IBuildProperty mandatorySubsetProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.mandatorySubset"); //$NON-NLS-1$
		// Unlike the buildable subset property, which holds a label, this property holds a slug
		// and the displayed label is derived from it. A missing property gives a null slug.
		String mandatorySubsetSlug = (mandatorySubsetProperty != null) ? mandatorySubsetProperty.getValue() : null;
		String mandatorySubsetLabel = BuildableSubsetUtil.getLabelFromSlug(mandatorySubsetSlug);
		// A null label is shown as empty text.
		mandatorySubsetText = fToolkit.createText(buttonComposite, (mandatorySubsetLabel == null) ? "" : mandatorySubsetLabel, SWT.READ_ONLY);
		// The slug is kept as data even while the checkbox is off, so re-checking the box in
		// widgetSelected can restore the earlier subset.
		mandatorySubsetText.setData(mandatorySubsetSlug);
		mandatorySubsetText.setData("subset_handle", //$NON-NLS-1$
				new BuildableSubsetHandle(mandatorySubsetLabel, fBuildDefinitionWorkingCopy.getItemId(), fBuildDefinitionWorkingCopy.getOrigin()));
		data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.colspan = 2;
		data.indent = 5;
		mandatorySubsetText.setLayoutData(data);
		mandatorySubsetText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = ""; //$NON-NLS-1$
			}
		});
		
		new BuildSubsetTextTooltipSupport(mandatorySubsetText);

		browseMandatorySubsetButton = fToolkit.createButton(buttonComposite,
				Messages.EnterpriseBuildUI_BUTTON_BROWSE, SWT.PUSH);
		browseMandatorySubsetButton.setLayoutData(new TableWrapData());
		browseMandatorySubsetButton.addSelectionListener(this);
		
		// With no mandatory subset the text and browse button are disabled and the checkbox stays
		// unchecked; otherwise the checkbox is checked, which also enables the personal-build
		// option below.
		if (mandatorySubsetLabel == null || mandatorySubsetLabel.isEmpty()) {
			mandatorySubsetText.setEnabled(false);
			browseMandatorySubsetButton.setEnabled(false);
		} else {
			mandatorySubsetButton.setSelection(true);
		}
		
		// use mandatory subset in personal button
		useMandatorySubsetInPersonalButton = fToolkit.createButton(buttonComposite,
				Messages.EnterpriseConfigurationEditorDependency_BUTTON_USE_MANDATORY_SUBSET_IN_PERSONAL, SWT.CHECK);
		// parseBoolean treats null or any value other than "true" (ignoring case) as false, so a
		// missing property leaves this box unchecked.
		useMandatorySubsetInPersonalButton.setSelection(Boolean.parseBoolean(fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ant.mandatorySubset.useInPersonal", null))); //$NON-NLS-1$
		// Enabled only while a mandatory subset is chosen; widgetSelected keeps it in step when
		// the mandatory checkbox changes.
		useMandatorySubsetInPersonalButton.setEnabled(mandatorySubsetButton.getSelection());
		useMandatorySubsetInPersonalButton.addSelectionListener(this);
		TableWrapData mandPersData = new TableWrapData();
		mandPersData.indent = 15;
		mandPersData.colspan = 4;
		useMandatorySubsetInPersonalButton.setLayoutData(mandPersData);
		
		createSpacer(buttonComposite, -1, 4);

		// dependency build options
		buildChangedButton = fToolkit.createButton(buttonComposite, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_BUILD_CHANGED_ITEMS_ONLY, SWT.CHECK);
		TableWrapData buildChangedData = new TableWrapData();
		buildChangedData.colspan = 4;
		buildChangedButton.setLayoutData(buildChangedData);
		buildChangedButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_LABEL_BUILDCHANGED);
		addControlDecorator(buildChangedButton, Messages.EnterpriseConfigurationEditorDependency_LABEL_BUILDCHANGED, SWT.RIGHT);

		// Build-changes-only defaults to checked when the property is missing. The property is not
		// created here, only read.
		IBuildProperty dependencyProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.buildChangesOnly"); //$NON-NLS-1$
		if (dependencyProperty != null) {
			boolean isDependencyBuild = Boolean.parseBoolean(dependencyProperty.getValue());
			buildChangedButton.setSelection(isDependencyBuild);
		} else {
			buildChangedButton.setSelection(true);
		}
		buildChangedButton.addSelectionListener(this);

		TableWrapData skipDependencyCols = new TableWrapData();
		skipDependencyCols.colspan = 4;

		// Create the Skip Dependency checkbox.
		boolean skipDependencyUpdate = Boolean.valueOf(fBuildDefinitionWorkingCopy.getPropertyValue(
				"team.enterprise.build.skipDependencyDataUpdate", Boolean.FALSE.toString())); //$NON-NLS-1$
		skipDependencyDataUpdate = fToolkit.createButton(buttonComposite,
				Messages.EnterpriseConfigurationEditorDependency_SKIP_DEPENDENCY_DATA_UPDATE_LABEL, SWT.CHECK);
		skipDependencyDataUpdate.setLayoutData(skipDependencyCols);
		skipDependencyDataUpdate.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_SKIP_DEPENDENCY_DATA_UPDATE_DESC);
		skipDependencyDataUpdate.setSelection(skipDependencyUpdate);
		skipDependencyDataUpdate.addSelectionListener(this);
		addControlDecorator(skipDependencyDataUpdate, Messages.EnterpriseConfigurationEditorDependency_SKIP_DEPENDENCY_DATA_UPDATE_DESC, SWT.RIGHT);
		
		TableWrapData allowAdditionalCols = new TableWrapData();
		allowAdditionalCols.colspan = 4;
		// Create the allowAdditionalFlowsInputs checkbox.
		boolean allowAdditionalFlows = Boolean.valueOf(fBuildDefinitionWorkingCopy.getConfigurationPropertyValue(getConfigurationId(),
				"team.enterprise.build.dependency.resolveAdditionalFlowsDependencies", Boolean.FALSE.toString())); //$NON-NLS-1$
		allowAdditionalFlowsInputs = fToolkit.createButton(buttonComposite,
				Messages.EnterpriseConfigurationEditorDependency_ADDITIONAL_FLOWS_BUILD_WKS_LABEL, SWT.CHECK);
		allowAdditionalFlowsInputs.setLayoutData(allowAdditionalCols);
		allowAdditionalFlowsInputs.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_ADDITIONAL_FLOWS_BUILD_WKS_DESC);
		allowAdditionalFlowsInputs.setSelection(allowAdditionalFlows);
		allowAdditionalFlowsInputs.addSelectionListener(this);
		addControlDecorator(allowAdditionalFlowsInputs, Messages.EnterpriseConfigurationEditorDependency_ADDITIONAL_FLOWS_BUILD_WKS_DESC, SWT.RIGHT);

		createSpacer(buttonComposite, -1, 4);

		// excluded component option begins ------------------

		Composite excludedComponentComposite = fToolkit.createComposite(buttonComposite);
		TableWrapData excludedComponentCompositeLayoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		excludedComponentCompositeLayoutData.colspan = 4;
		excludedComponentComposite.setLayoutData(excludedComponentCompositeLayoutData);

		TableWrapLayout excludedComponentCompositeLayout = new TableWrapLayout();
		excludedComponentCompositeLayout.leftMargin = 0;
		excludedComponentCompositeLayout.rightMargin = 0;
		excludedComponentCompositeLayout.numColumns = 3;
		excludedComponentCompositeLayout.makeColumnsEqualWidth = false;
		excludedComponentComposite.setLayout(excludedComponentCompositeLayout);

		Label label = fToolkit.createLabel(excludedComponentComposite, Messages.AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED_COMPONENTS_LABEL);
		TableWrapData labelLayoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		labelLayoutData.colspan = 3;
		label.setLayoutData(labelLayoutData);

		excludeRadioBtn = fToolkit.createButton(excludedComponentComposite, Messages.AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED_COMPONENTS_RADIO, SWT.RADIO);
		TableWrapData excludedRadioLayout = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		excludedRadioLayout.colspan = 3;
		excludeRadioBtn.setLayoutData(excludedRadioLayout);

		includeRadioBtn = fToolkit.createButton(excludedComponentComposite, Messages.AbstractCompoundDependencyBuildConfigurationEditor_INCLUDED_COMPONENTS_RADIO, SWT.RADIO);
		TableWrapData includedRadioLayout = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		includedRadioLayout.colspan = 3;
		includeRadioBtn.setLayoutData(includedRadioLayout);

		// Both radios share the same handler: updateIncludeExcludeRadio(false) writes the include
		// flag from includeRadioBtn, so whichever radio fires, the stored value matches the
		// current choice.
		includeRadioBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateIncludeExcludeRadio(false);
				setDirty(true);
			}
		});
		excludeRadioBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateIncludeExcludeRadio(false);
				setDirty(true);
			}
		});

		// Shows a count like the one built in updateExcludedComponentSection, never component
		// names.
		excludedComponentField = fToolkit.createText(excludedComponentComposite, "", SWT.READ_ONLY);
		excludedComponentField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		excludedComponentSelectBtn = fToolkit.createButton(excludedComponentComposite, Messages.FileAgentJazzScmConfigurationEditor_SELECT_COMPONENT_LOAD_RULES_BUTTON_TITLE,
				SWT.PUSH);
		excludedComponentSelectBtn.setLayoutData(new TableWrapData());
		// Starts disabled; retrieveBuildWorkspaceForBuildDefinition enables it once the build
		// workspace has loaded.
		excludedComponentSelectBtn.setEnabled(false);
		excludedComponentSelectBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Reads with false so no migration runs here; the initial load has already moved
				// any old build property.
				LoadComponents initialSelection = getExcludedComponents(false);
				Collection<IComponentHandle> initialHandleSelection;

				// A null result is replaced by an empty list so the dialog always gets a
				// collection.
				if (initialSelection == null) {
					initialHandleSelection = Collections.<IComponentHandle> emptyList();
				} else {
					initialHandleSelection = initialSelection.getComponentHandles();
				}

				Collection<IComponentHandle> loadComponents = openComponentSelectionDialog(initialHandleSelection);

				// openComponentSelectionDialog returns the very same collection when cancelled or
				// when no workspace is loaded, so this identity test tells a confirmed choice from
				// a cancel. A confirmed choice is written even if it picks the same components.
				if (initialHandleSelection != loadComponents) {
					setExcludedComponents(new LoadComponents(loadComponents));
					updateExcludedComponentSection(false);
					setDirty(true);
				}
			}
		});

		excludedComponentClearBtn = fToolkit.createButton(excludedComponentComposite, Messages.FileAgentJazzScmConfigurationEditor_CLEAR_COMPONENTRULES_BUTTON, SWT.PUSH);
		excludedComponentClearBtn.setLayoutData(new TableWrapData());
		// Starts disabled; updateExcludedComponentSection enables it only while at least one
		// component is stored.
		excludedComponentClearBtn.setEnabled(false);
		excludedComponentClearBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The prompt wording follows the include radio, e.g. with include selected it asks
				// about clearing the included components rather than the excluded ones.
				if (MessageDialog.openConfirm(
						excludedComponentClearBtn.getShell(),
						Messages.FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TITLE,
						NLS.bind(Messages.AbstractCompoundDependencyBuildConfigurationEditor_CLEAR_EXCLUDED_COMPONENTS_CONFIRM_TEXT,
								(includeRadioBtn.getSelection()) ? Messages.AbstractCompoundDependencyBuildConfigurationEditor_INCLUDED : Messages.AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED))) {
					// Clearing stores the property string of an empty component list, which makes
					// the count zero and disables this button again.
					setExcludedComponents(new LoadComponents(getTeamRepository(), "")); //$NON-NLS-1$
					updateExcludedComponentSection(false);
					setDirty(true);
				}
			}
		});
		// Order matters: the count is loaded first with isInitialized true, which may migrate an
		// old build property and mark the editor dirty; then the radios are set from the stored
		// include flag.
		updateExcludedComponentSection(true);
		updateIncludeExcludeRadio(true);

		// excluded component section end---------------------------

		createImpactSection(buttonComposite);

		targetSection.setClient(buttonComposite);
	}

	/**
	 * Two-way binding. With isInit true it reads the include flag, defaulting to "false", into the
	 * radios; only one radio is set because both start unselected. Otherwise it writes the include
	 * radio's state back as "true" or "false".
	 */
	private void updateIncludeExcludeRadio(boolean isInit) {
		if (isInit) {
			String include = (String) fBuildDefinitionWorkingCopy.getConfigurationPropertyValue(getConfigurationId(),
					"team.enterprise.build.excludedComponentsAreIncludes", Boolean.toString(false)); //$NON-NLS-1$
			if (Boolean.valueOf(include)) {
				includeRadioBtn.setSelection(true);
			} else {
				excludeRadioBtn.setSelection(true);
			}
		} else {
			fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(),
					"team.enterprise.build.excludedComponentsAreIncludes", //$NON-NLS-1$
					Boolean.toString(includeRadioBtn.getSelection()));
		}
	}

	/**
	 * Protected so subclasses can replace or extend the personal build section; the section is
	 * returned for that purpose.
	 */
	protected Section createPersonalBuildDefaultsSection(Composite parent, FormToolkit toolkit) {
		createSpacer(parent, -1, 1);

		Section section = fToolkit.createSection(parent, ExpandableComposite.DESCRIPTION | ExpandableComposite.TITLE_BAR); 
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		section.setLayout(new TableWrapLayout());
		section.setDescription( Messages.AbstractCompoundDependencyBuildConfigurationEditor_PersonalBuildOptions_Description);
		section.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_CATEGORY_PERSONAL_BUILD);

		Composite composite = fToolkit.createComposite(section);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		composite.setLayout(new TableWrapLayout());

		final Button fullMinLoad = fToolkit.createButton(composite, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_MINIMUM_LOAD, SWT.CHECK);
		fullMinLoad.setLayoutData(new TableWrapData());
		// A missing property leaves the minimum-load box unchecked.
		fullMinLoad.setSelection(Boolean.parseBoolean(fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ant.fullMinimumLoad", null))); //$NON-NLS-1$
		fullMinLoad.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes on every toggle, so the property exists from the first change onward.
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.fullMinimumLoad", //$NON-NLS-1$
						Boolean.toString(fullMinLoad.getSelection()));
				setDirty(true);
			}
		});

		section.setClient(composite);

		return section;
	}

	/**
	 * Returns the section so subclasses overriding this can build on it.
	 */
	protected Section createAdvancedOptions(Composite parent, FormToolkit toolkit) {
		// Advanced properties ===
		createSpacer(parent, -1, 1);
		Section advancedSection = fToolkit.createSection(parent, ExpandableComposite.DESCRIPTION | ExpandableComposite.TITLE_BAR);
		advancedSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		advancedSection.setLayout(new TableWrapLayout());
		advancedSection.setDescription(Messages.EnterpriseConfigurationEditorDependency_SECTION_ADVANCED_DESCRIPTION);
		advancedSection.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_CATEGORY_ADVANCED);

		Composite composite = fToolkit.createComposite(advancedSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		composite.setLayout(new TableWrapLayout());

		final Button verifyOutputs = fToolkit.createButton(composite, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_SIMULATION_BUILD_BINARY_CHECK, SWT.CHECK);
		verifyOutputs.setLayoutData(new TableWrapData());
		// A missing property leaves the binary-check box unchecked.
		verifyOutputs.setSelection(Boolean.parseBoolean(fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ant.simulationModeBinaryCheck", null))); //$NON-NLS-1$
		verifyOutputs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.simulationModeBinaryCheck", Boolean.toString(verifyOutputs.getSelection())); //$NON-NLS-1$
				// Hide the property from generic property editing
				fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.simulationModeBinaryCheck").setGenericEditAllowed(false); //$NON-NLS-1$
				setDirty(true);
			}
		});

		verifyOutputs.setToolTipText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_DESCRIPTION);
		addControlDecorator(verifyOutputs, Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_DESCRIPTION, SWT.RIGHT);

		advancedSection.setClient(composite);

		return advancedSection;
	}

	/**
	 * Create widgets for the "impact analysis" section.
	 *
	 * @param parent Composite to in which to generate the widgets
	 */
	protected void createImpactSection(Composite parent) {
		// Adds the impact section as a collapsible row spanning all four columns of the build
		// target composite.
		createSpacer(parent, -1, 4);
		Section impactSection = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TWISTIE);
		impactSection.setText(Messages.AbstractCompoundDependencyBuildConfigurationEditor_ImpactSectionTitle);
		impactSection.setDescription(Messages.AbstractCompoundDependencyBuildConfigurationEditor_ImpactSectionDescription);
		TableWrapData impactLayoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		impactLayoutData.colspan = 4;
		impactSection.setLayoutData(impactLayoutData);
		impactSection.setLayout(new TableWrapLayout());

		Composite impactComposite = fToolkit.createComposite(impactSection);
		impactComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		impactComposite.setLayout(layout);
		impactSection.setClient(impactComposite);

		// Each impact checkbox is stored inverted: the property records whether that query kind is
		// disabled, e.g. unchecking this box writes disableInputQueries as "true".
		impactInputsButton = fToolkit.createButton(impactComposite, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_IMPACTS_REPOSITORY, SWT.CHECK);
		impactInputsButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_REPOSITORY_TOOLTIP);
		addControlDecorator(impactInputsButton, Messages.EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_REPOSITORY_TOOLTIP, SWT.RIGHT);
		impactInputsButton.setLayoutData(new TableWrapData());
		impactInputsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.impacts.disableInputQueries", //$NON-NLS-1$
						Boolean.toString(!(impactInputsButton.getSelection()))); // invert flag <=> enabled
				// The property is looked up again after setProperty so it can be hidden from
				// generic property editing; the null check guards that lookup.
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.impacts.disableInputQueries"); //$NON-NLS-1$
				if (property != null) {
					property.setGenericEditAllowed(false);
				}
				setDirty(true);
			}
		});
		// A missing property means the queries run, so the box starts checked; a stored "true"
		// starts it unchecked.
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.impacts.disableInputQueries"); //$NON-NLS-1$
		if (property != null) {
			impactInputsButton.setSelection(!Boolean.parseBoolean(property.getValue())); // invert flag <=> enabled
		} else {
			impactInputsButton.setSelection(true);
		}

		// Same inverted storage as the inputs box, for parser output queries.
		impactParserOutputsButton = fToolkit.createButton(impactComposite, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_IMPACTS_NOT_REPOSITORY, SWT.CHECK);
		impactParserOutputsButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_NOT_REPOSITORY_TOOLTIP);
		addControlDecorator(impactParserOutputsButton, Messages.EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_NOT_REPOSITORY_TOOLTIP, SWT.RIGHT);
		impactParserOutputsButton.setLayoutData(new TableWrapData());
		impactParserOutputsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.impacts.disableParserOutputQueries", //$NON-NLS-1$
						Boolean.toString(!(impactParserOutputsButton.getSelection()))); // invert flag <=> enabled
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.impacts.disableParserOutputQueries"); //$NON-NLS-1$
				if (property != null) {
					property.setGenericEditAllowed(false);
				}
				setDirty(true);
			}
		});
		// Missing means enabled, so the box starts checked.
		property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.impacts.disableParserOutputQueries"); //$NON-NLS-1$
		if (property != null) {
			impactParserOutputsButton.setSelection(!Boolean.parseBoolean(property.getValue())); // invert flag <=> enabled
		} else {
			impactParserOutputsButton.setSelection(true);
		}

		// Same inverted storage, for always-build queries; a missing property starts checked.
		impactAlwaysBuildButton = fToolkit.createButton(impactComposite, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_IMPACTS_ALWAYS_BUILD, SWT.CHECK);
		impactAlwaysBuildButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_ALWAYS_BUILD_TOOLTIP);
		addControlDecorator(impactAlwaysBuildButton, Messages.EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_ALWAYS_BUILD_TOOLTIP, SWT.RIGHT);
		impactAlwaysBuildButton.setLayoutData(new TableWrapData());
		impactAlwaysBuildButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.impacts.disableAlwaysBuildQueries", //$NON-NLS-1$
						Boolean.toString(!(impactAlwaysBuildButton.getSelection()))); // invert flag <=> enabled
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.impacts.disableAlwaysBuildQueries"); //$NON-NLS-1$
				if (property != null) {
					property.setGenericEditAllowed(false);
				}
				setDirty(true);
			}
		});
		property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.impacts.disableAlwaysBuildQueries"); //$NON-NLS-1$
		if (property != null) {
			impactAlwaysBuildButton.setSelection(!Boolean.parseBoolean(property.getValue())); // invert flag <=> enabled
		} else {
			impactAlwaysBuildButton.setSelection(true);
		}
	}

	/**
	 * Builds the visibility tree with its columns, context menu, tooltips and a restore-defaults
	 * link. The tree input comes from the requestOptionVisibility configuration property, and
	 * every change made through the tree is written back to that property.
	 */
	private void createRequestOptionsSection(Composite parent, final FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, ExpandableComposite.DESCRIPTION | ExpandableComposite.TITLE_BAR);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		section.setLayout(new TableWrapLayout());
		section.setText(Messages.AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilitySectionTitle);
		section.setDescription(Messages.AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilitySectionDescription);

		Composite composite = toolkit.createComposite(section);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		composite.setLayout(new TableWrapLayout());

		visibilityTreeComposite = toolkit.createComposite(composite);
		// TreeColumnLayout must sit on a composite whose only child is the tree, which is why the
		// tree gets its own composite.
		TreeColumnLayout layout = new TreeColumnLayout();
		visibilityTreeComposite.setLayout(layout);
		visibilityTreeComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		
		Tree tree = toolkit.createTree(visibilityTreeComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		visibilityTreeViewer = new TreeViewer(tree);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));

		// A missing property parses to the default options; the second argument is true only when
		// the configuration id matches the dependency element id string shown.
		requestVisbilityOptions = EnterpriseRequestDialogOption.parseOptions(
				fBuildDefinitionWorkingCopy.getConfigurationPropertyValue(getConfigurationId(), "team.enterprise.build.ui.requestOptionVisibility", null), //$NON-NLS-1$
				"com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement".equals(getConfigurationId())); //$NON-NLS-1$
		// The content provider must be set before setVisibilityTreeInput calls setInput.
		visibilityTreeViewer.setContentProvider(new PropertyOverrideContentProvider());
		// Passing the field itself takes the rebuild branch of setVisibilityTreeInput, which
		// builds category nodes and starts the permission job.
		setVisibilityTreeInput(requestVisbilityOptions);
		// Clicks are handled on raw MouseDown instead of cell editors; the listener hit-tests the
		// columns itself.
		tree.addListener(SWT.MouseDown, new PropertyOverrideCheckboxListener());

		
		MenuManager menuManager= new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// With remove-all-when-shown the listener rebuilds the menu on every display; the cached
		// actions keep the same action objects across rebuilds.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator("visibilityEditActions"));  //$NON-NLS-1$
				manager.add(getCopyVisibilityAction());
				manager.add(getPasteVisibilityAction());
				manager.add(new Separator("visibilityToggleActions"));  //$NON-NLS-1$
				MenuManager teamMenu = new MenuManager(Messages.AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_TeamColumn);
				teamMenu.add(getCheckVisibilityTeamAction());
				teamMenu.add(getUncheckVisibilityTeamAction());
				manager.add(teamMenu);
				IMenuManager personalMenu = new MenuManager(Messages.AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_PersonalColumn);
				personalMenu.add(getCheckVisibilityPersonalAction());
				personalMenu.add(getUncheckVisibilityPersonalAction());
				manager.add(personalMenu);
			}
		});

		// Registering the menu with the site lets other menu contributions be added to it.
		getSite().registerContextMenu(getSite().getId(), menuManager, visibilityTreeViewer);
		Menu menu= menuManager.createContextMenu(tree);
		tree.setMenu(menu);
		
		// Column index 0 is the option label, 1 the team flag, 2 the personal flag; the paint
		// code, click listener and tooltip lookup all rely on these indexes.
		TreeViewerColumn col1 = new TreeViewerColumn(visibilityTreeViewer, SWT.LEFT, 0);
		TreeViewerColumn col2 = new TreeViewerColumn(visibilityTreeViewer, SWT.CENTER, 1);
		TreeViewerColumn col3 = new TreeViewerColumn(visibilityTreeViewer, SWT.CENTER, 2);
		col1.getColumn().setText(Messages.AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_PropertyColumn);
		col2.getColumn().setText(Messages.AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_TeamColumn);
		col3.getColumn().setText(Messages.AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_PersonalColumn);

		// One owner-draw label provider serves all three columns and tells them apart by
		// event.index.
		PropertyOverrideLabelProvider labelProvider = new PropertyOverrideLabelProvider();
		col1.setLabelProvider(labelProvider);
		col2.setLabelProvider(labelProvider);
		col3.setLabelProvider(labelProvider);

		// Weights 70/15/15 split the width, e.g. a 400-pixel tree gives about 280 pixels to the
		// label column and 60 to each checkbox column.
		layout.setColumnData(col1.getColumn(), new ColumnWeightData(70));
		layout.setColumnData(col2.getColumn(), new ColumnWeightData(15));
		layout.setColumnData(col3.getColumn(), new ColumnWeightData(15));
		
		visibilityTreeViewer.refresh();
		visibilityTreeViewer.expandAll();
		visibilityTreeComposite.pack();

		/* Create a TooltipSupport object to handle showing/hiding tooltips */
		new TooltipSupport(tree, true, false) {
			@Override
			protected String getMarkup(Object element, boolean isFocus) {
				// mapElement returns the tooltip string itself, so that string is used as the
				// markup unchanged.
				if (element instanceof String) {
					return (String) element;
				}
				return super.getMarkup(element, isFocus);
			}

			@Override
			protected Object mapElement(int x, int y) {
				// Returns the tooltip stored for the column under the pointer: column 1 reads
				// "tooltip1" (team) and column 2 "tooltip2" (personal). A cell with no stored
				// tooltip, or the label column, gives null and no tooltip.
				Point p = new Point(x, y);
				TreeItem item = visibilityTreeViewer.getTree().getItem(p);

				if (item != null) {
					Object data = item.getData();
					if (data instanceof RequestVisibilityTreeNode) {
						RequestVisibilityTreeNode node = (RequestVisibilityTreeNode) data;
						if (node.data.containsKey("tooltip1") || node.data.containsKey("tooltip2")) { //$NON-NLS-1$//$NON-NLS-2$
							for (int i = 1; i < visibilityTreeViewer.getTree().getColumnCount(); i++) {
								Rectangle r = item.getBounds(i);
								if (r.contains(p)) { return node.data.get("tooltip" + i); } //$NON-NLS-1$
							}
						}
					}
				}
				return null;
			}
		};
		
		
		Hyperlink restoreDefaultsLink = toolkit.createHyperlink(composite,
				Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityRestoreDefaults, SWT.WRAP);
		restoreDefaultsLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Parsing null yields the default options, which are serialized with no previous
				// value and stored as the new property.
				List<EnterpriseRequestDialogOption> newOptions = EnterpriseRequestDialogOption.parseOptions(null,
						"com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement".equals(getConfigurationId())); //$NON-NLS-1$
				String newValue = EnterpriseRequestDialogOption.toPropertyString(newOptions, null);
				fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(),
						"team.enterprise.build.ui.requestOptionVisibility", newValue); //$NON-NLS-1$
				setDirty(true);
				// newOptions is a fresh list, so setVisibilityTreeInput copies its flags onto the
				// existing options by id instead of rebuilding nodes.
				setVisibilityTreeInput(newOptions);
			}
		});
		restoreDefaultsLink.setLayoutData(new TableWrapData(TableWrapData.LEFT));

		section.setClient(composite);
	}
	
	protected IAction getCopyVisibilityAction() {
		// Created once and reused on each menu rebuild.
		if (copyVisibilityAction == null) {
			copyVisibilityAction = new Action(Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityMenuCopy) {
				@Override
				public void run() {
					Clipboard clipboard = null;
					try {
						String contents = fBuildDefinitionWorkingCopy.getConfigurationPropertyValue(getConfigurationId(),
								"team.enterprise.build.ui.requestOptionVisibility", null); //$NON-NLS-1$
						// An unset property is copied as the serialized defaults, so the clipboard
						// gets the default option string rather than nothing.
						if (contents == null || contents.isEmpty()) {
							List<EnterpriseRequestDialogOption> parsed = EnterpriseRequestDialogOption.parseOptions(null,
											"com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement".equals(getConfigurationId())); //$NON-NLS-1$
							contents = EnterpriseRequestDialogOption.toPropertyString(parsed, null);
						}
						// The clipboard holds a system resource, so it is disposed in finally even
						// if setContents throws.
						clipboard = new Clipboard(getSite().getWorkbenchWindow().getShell().getDisplay());
						clipboard.setContents(new Object[]{ contents }, new Transfer[]{ TextTransfer.getInstance() });
					} finally {
						if (clipboard != null && !clipboard.isDisposed()) {
							clipboard.dispose();
						}
					}
				}
			};
			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
			copyVisibilityAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
			copyVisibilityAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
		}
		return copyVisibilityAction;
	}
	
	protected IAction getPasteVisibilityAction() {
		if (pasteVisibilityAction == null) {
			pasteVisibilityAction = new Action(Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityMenuPaste) {
				@Override
				public void run() {
					Clipboard clipboard = null;
					try {
						clipboard = new Clipboard(getSite().getWorkbenchWindow().getShell().getDisplay());
						Object contents = clipboard.getContents(TextTransfer.getInstance());
						boolean validPaste = false;
						// Only text contents with a non-empty strict parse are accepted; anything
						// else shows the error dialog and leaves the property untouched.
						if (contents instanceof String) {
							List<EnterpriseRequestDialogOption> parsed = EnterpriseRequestDialogOption.strictParseOptions(
									(String) contents, "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement".equals(getConfigurationId())); //$NON-NLS-1$
							if (!parsed.isEmpty()) {
								validPaste = true;
								// The pasted text is stored as given, not re-serialized from the
								// parsed list.
								fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(),
										"team.enterprise.build.ui.requestOptionVisibility", (String) contents); //$NON-NLS-1$
								setDirty(true);
								// The parsed list is a new list, so its flags are copied onto the
								// existing options by id.
								setVisibilityTreeInput(parsed);
							}
						}
						if (!validPaste) {
							MessageDialog.openError(getSite().getWorkbenchWindow().getShell(),
									Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityPasteErrorTitle,
									Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityPasteErrorMessage);
						}
					} finally {
						if (clipboard != null && !clipboard.isDisposed()) {
							clipboard.dispose();
						}
					}
				}
			};
			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
			pasteVisibilityAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
			pasteVisibilityAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
		}
		return pasteVisibilityAction;
	}

	/**
	 * Each getter caches one action per column and target state. Team and personal actions share
	 * labels because the menu puts them under separate Team and Personal submenus.
	 */
	protected IAction getCheckVisibilityTeamAction() {
		if (checkVisibilityTeamAction == null) {
			checkVisibilityTeamAction = createToggleVisibilityAction(Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityCheckAll, true, true); 
		}
		return checkVisibilityTeamAction;
	}

	protected IAction getUncheckVisibilityTeamAction() {
		if (uncheckVisibilityTeamAction == null) {
			uncheckVisibilityTeamAction = createToggleVisibilityAction(Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityUncheckAll, true, false); 
		}
		return uncheckVisibilityTeamAction;
	}

	protected IAction getCheckVisibilityPersonalAction() {
		if (checkVisibilityPersonalAction == null) {
			checkVisibilityPersonalAction = createToggleVisibilityAction(Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityCheckAll, false, true); 
		}
		return checkVisibilityPersonalAction;
	}

	protected IAction getUncheckVisibilityPersonalAction() {
		if (uncheckVisibilityPersonalAction == null) {
			uncheckVisibilityPersonalAction = createToggleVisibilityAction(Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityUncheckAll, false, false); 
		}
		return uncheckVisibilityPersonalAction;
	}

	/**
	 * Creates an action that can be bound to a button or menu item in the request visibility
	 * section. When run, the action will set the given property for the given column
	 * (team/personal) to newState.
	 * 
	 * @param label Text to put on the button, or menu item
	 * @param isTeamColumn true for team column, false for personal column
	 * @param newState true for visible, false for hidden (not visible)
	 * @return action object
	 */
	protected IAction createToggleVisibilityAction(String label, final boolean isTeamColumn, final boolean newState) {
		// Only options whose column is modifiable and currently differ from newState change. E.g.
		// with three options, one locked, one already at newState and one different, only the last
		// changes; a run that changes nothing writes nothing and leaves the dirty state alone.
		Action action = new Action(label) {
			@Override
			public void run() {
				boolean modified = false;
				for (EnterpriseRequestDialogOption option : requestVisbilityOptions) {
					if (isTeamColumn) {
						if (option.isTeamVisibilityModifiable() && option.getTeamVisibility() != newState) {
							option.setTeamVisibility(newState);
							modified = true;
						}
					} else {
						if (option.isPersonalVisibilityModifiable() && option.getPersonalVisibility() != newState) {
							option.setPersonalVisibility(newState);
							modified = true;
						}
					}
				}
				if (modified) {
					String prevValue = fBuildDefinitionWorkingCopy.getConfigurationPropertyValue(getConfigurationId(),
							"team.enterprise.build.ui.requestOptionVisibility", null); //$NON-NLS-1$
					// The previous property string is passed to the serializer along with the
					// changed options.
					String newValue = EnterpriseRequestDialogOption.toPropertyString(requestVisbilityOptions, prevValue);
					fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(),
							"team.enterprise.build.ui.requestOptionVisibility", newValue); //$NON-NLS-1$
					setDirty(true);
					// A redraw is enough because nodes wrap these same option objects and the
					// label provider reads their flags on each paint.
					visibilityTreeViewer.getTree().redraw();
				}
			}
		};
		// The menu icon shows the state the action sets: a checked box for check-all, an empty box
		// for uncheck-all.
		if (newState) {
			action.setImageDescriptor(selectedCheckboxImageDescriptor);
		} else {
			action.setImageDescriptor(deselectedCheckboxImageDescriptor);
		}
		return action;
	}

	/**
	 * Two modes chosen by reference identity. Passing requestVisbilityOptions itself rebuilds the
	 * category nodes and resets the viewer input; any other list has its team and personal flags
	 * copied onto existing options with the same id, followed by a redraw. Options of the new list
	 * with no matching id are ignored, and existing options missing from it keep their flags.
	 */
	protected void setVisibilityTreeInput(List<EnterpriseRequestDialogOption> newOptions) {
		boolean modified = false;
		Object input = null;
		if (newOptions == requestVisbilityOptions) {
			modified = true;
			// LinkedHashMap keeps categories in order of first appearance, e.g. options in
			// categories A, B, A give node A with two children followed by node B.
			Map<String, RequestVisibilityTreeNode> categories = new LinkedHashMap<String, RequestVisibilityTreeNode>();
			for (EnterpriseRequestDialogOption option : requestVisbilityOptions) {
				RequestVisibilityTreeNode category = categories.get(option.getCategory());
				if (category == null) {
					category = new RequestVisibilityTreeNode(option.getCategory());
					categories.put(option.getCategory(), category);
				}
				RequestVisibilityTreeNode child = new RequestVisibilityTreeNode(category, option);
				EnterpriseRequestDialogOption.VisibilityPermissions permissions = child.option.getRequiredPermissions();
				// Tooltips are prepared only for options with a non-empty required operation, and
				// only for the columns whose action id is set.
				if (permissions != null && permissions.getOperation() != null && !permissions.getOperation().isEmpty()) {
					String teamAction = permissions.getActionForTeamBuilds();
					if (teamAction!= null && !teamAction.isEmpty()) {
						// Key suffixes 1 and 2 match the team and personal column indexes read by
						// the tooltip lookup.
						child.data.put("tooltip1", getPermissionTooltip(permissions.getOperation(), teamAction)); //$NON-NLS-1$
					}
					String personalAction = permissions.getActionForPersonalBuilds();
					if (personalAction!= null && !personalAction.isEmpty()) {
						child.data.put("tooltip2", getPermissionTooltip(permissions.getOperation(), personalAction)); //$NON-NLS-1$
					}
				}
				category.children.add(child);
			}
			// The map's value view becomes the input; the content provider turns it into an array
			// of category nodes.
			input = categories.values();
		} else {
			Map<String, EnterpriseRequestDialogOption> newOptionMap = new HashMap<String, EnterpriseRequestDialogOption>(newOptions.size());
			for (EnterpriseRequestDialogOption option : newOptions) {
				newOptionMap.put(option.getId(), option);
			}
			for (EnterpriseRequestDialogOption existingOption : requestVisbilityOptions) {
				EnterpriseRequestDialogOption newOption = newOptionMap.get(existingOption.getId());
				if (newOption != null) {
					if (existingOption.getPersonalVisibility() != newOption.getPersonalVisibility()) {
						modified = true;
						existingOption.setPersonalVisibility(newOption.getPersonalVisibility());
					}
					if (existingOption.getTeamVisibility() != newOption.getTeamVisibility()) {
						modified = true;
						existingOption.setTeamVisibility(newOption.getTeamVisibility());
					}
				}
			}
		}
		// The rebuild branch sets modified unconditionally, so it resets the input and starts a
		// permission fetch each time; the copy branch redraws only when some flag changed.
		if (modified) {
			if (input != null) {
				visibilityTreeViewer.setInput(input);
				visibilityTreeViewer.expandAll();
				// Scheduled after setInput because the job reads the viewer's current input.
				fetchPermissionsInBackground();
			} else {
				visibilityTreeViewer.getTree().redraw();
			}
		}
	}

	/*
	 * Using a background job, check the user's permissions for each option so that
	 * missing permissions can be marked in the tree.
	 */
	private void fetchPermissionsInBackground() {
		// The input is captured here, on the calling thread, so the background part does not touch
		// the viewer.
		final Object input = visibilityTreeViewer.getInput();
		new UIUpdaterJob("") { //$NON-NLS-1$
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// The administrator check runs once per job; when true it spares every per-action
				// repository check below.
				isUserJazzAdmin = isUserJazzAdmin();
				if (input instanceof Collection) {
					@SuppressWarnings("unchecked")
					Collection<RequestVisibilityTreeNode> nodes = (Collection<RequestVisibilityTreeNode>) input;
					for (RequestVisibilityTreeNode node : nodes) {
						setPermissions(node);
					}
				}
				return Status.OK_STATUS;
			}

			// Walks category nodes, whose option is null, down to their children. Flags "hasperm1"
			// and "hasperm2" are read by paintChildCheckbox to draw the missing-permission mark.
			private void setPermissions(RequestVisibilityTreeNode node) {
				if (node.option != null) {
					EnterpriseRequestDialogOption.VisibilityPermissions permissions = node.option.getRequiredPermissions();
					if (permissions != null && permissions.getOperation() != null && !permissions.getOperation().isEmpty()) {
						String teamAction = permissions.getActionForTeamBuilds();
						if (teamAction!= null && !teamAction.isEmpty()) {
							// Short-circuiting on the administrator flag skips userHasPermission
							// entirely for administrators.
							node.data.put("hasperm1", isUserJazzAdmin || userHasPermission(permissions.getOperation(), teamAction));
						}
						String personalAction = permissions.getActionForPersonalBuilds();
						if (personalAction!= null && !personalAction.isEmpty()) {
							node.data.put("hasperm2", isUserJazzAdmin || userHasPermission(permissions.getOperation(), personalAction));
						}
					}
				}
				for (RequestVisibilityTreeNode child : node.children) {
					setPermissions(child);
				}
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Redrawing on the UI thread makes the newly stored permission flags show as
				// marks.
				visibilityTreeViewer.getTree().redraw();
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Compute (and cache) the permission tooltip for the given operation and action IDs.
	 */
	private String getPermissionTooltip(String operationID, String actionID) {
		String key = operationID + "|" + actionID; //$NON-NLS-1$
		String permissionMsg = permissionTooltips.get(key);
		// On a miss the raw ids serve as labels, and are replaced only if a matching configuration
		// point and action are found; e.g. an unknown operation gives a message bound with the
		// operation and action ids themselves.
		if (permissionMsg == null) {
			String operationLabel = operationID;
			String actionLabel = actionID;
			ProcessExtensionRegistry registry = new ProcessExtensionRegistry(getTeamRepository());
			for (IConfigurationPointExtension ext : registry.getConfigurationPoints()) {
				// The first configuration point with a matching id wins; the outer break ends the
				// search whether or not its action was found.
				if (operationID.equals(ext.getIdentifier())) {
					operationLabel = ext.getName();
					if (ext instanceof OperationExtension) {
						@SuppressWarnings("unchecked")
						List<OperationExtension.ActionElement> actions = ((OperationExtension)ext).getCachedActions(null);
						for (Object action : actions) {
							if (action instanceof OperationExtension.ActionElement) {
								OperationExtension.ActionElement actionElement = (OperationExtension.ActionElement) action;
								if (actionID.equals(actionElement.getId())) {
									actionLabel = actionElement.getLabel();
									break;
								}
							}
						}
					}
					break;
				}
			}
			// The message is bound with the operation label first and the action label second.
			permissionMsg = NLS.bind(Messages.AbstractCompoundDependencyBuildConfigurationEditor_VisibilityMissingPermissionTooltip, operationLabel, actionLabel);
			// Cached for the editor's lifetime; createContent does not reset this map.
			permissionTooltips.put(key, permissionMsg);
		}
		return permissionMsg;
	}

	/**
	 * Updating selected tab
	 */
	private void updateSelection() {
		tabFolder.getSelection();
	}

	@Override
	protected void updateComponentState() {
		// The optionsTab control check keeps this from touching option widgets before
		// createContent has attached that tab.
		super.updateComponentState();
		if (optionsTab.getControl() != null) {
			// validateBuildWorkspace runs only while the subset radio is selected, and besides
			// returning its result it posts or clears the no-workspace error on subsetText.
			boolean buildTargetItems = buildSubsetButton.getSelection() && validateBuildWorkspace(subsetText);
			browseSubsetButton.setEnabled(buildTargetItems);
		}
		
		// Each call schedules a background existence check for each subset text that has a slug.
		validateSubsetExistence();
		validateMandatorySubsetExistence();
	}

	/**
	 * @return the build definition working copy
	 */
	protected IBuildDefinition getBuildDefinitionWorkingCopy() {
		return fBuildDefinitionWorkingCopy;
	}

	@Override
	public boolean validate() {
		// Every check runs even after one fails, so each control gets its own message; the page
		// error indicator reflects the combined result.
		boolean isValid = true;
		if (!validateBuildFile()) {
			isValid = false;
		}
		if (!validateSubset()) {
			isValid = false;
		}
		if (!validateMandatorySubset()) {
			isValid = false;
		}
		if (!platformSpecificValidation()) {
			isValid = false;
		}

		// Set the error indicator on the editor page if there are errors,
		// otherwise clear it.

		if (!isValid) {
			setPageErrorIndicator(true);
		}
		else {
			setPageErrorIndicator(false);
		}

		return isValid;
	}

	/**
	 * Method for children class to add platform dependent validation logic.
	 * 
	 * @return true if the platform specific settings are valid
	 */
	protected boolean platformSpecificValidation() {
		// Hook for subclasses; the default adds no extra conditions.
		return true;
	}

	protected boolean validateBuildWorkspace(Control targetControl) {		
		// An empty workspace UUID property fails only while the subset radio is selected; in every
		// other case the message on targetControl is removed.
		if (buildSubsetButton.getSelection()) {
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$

			if (property.getValue().isEmpty()) {
				addErrorMessage(targetControl, Messages.EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NOWORKSPACE, targetControl);
				return false;
			}
		}
		// No errors, so remove existing message
		removeMessage(targetControl, targetControl);
		return true;
	}

	//============ Build Subset/Target Options ================
	protected boolean validateSubset() {
		// Checks the workspace first, then emptiness; the emptiness error is attached to the
		// radio, not the text. With the radio off, any earlier error on the radio is removed.
		if (buildSubsetButton.getSelection()) {
			if (!validateBuildWorkspace(subsetText)) {
				return false;
			}
			// The disposed guard lets this run after the widgets are gone without touching them.
			if (!subsetText.isDisposed() && subsetText.getText().isEmpty()) {
				addErrorMessage(buildSubsetButton, Messages.EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NONE, buildSubsetButton);
				return false;
			}
		}
		// No errors, so remove existing message
		removeMessage(buildSubsetButton, buildSubsetButton);
		return true;
	}
	
	//============ Mandatory Subset Options ================
	protected boolean validateMandatorySubset() {
		// Same sequence as validateSubset, but keyed to the mandatory checkbox: workspace check
		// first, then an error on the checkbox when no label is shown.
		if (mandatorySubsetButton.getSelection()) {
			if (!validateBuildWorkspace(mandatorySubsetText)) {
				return false;
			}
			if (!mandatorySubsetText.isDisposed() && mandatorySubsetText.getText().isEmpty()) {
				addErrorMessage(mandatorySubsetButton, Messages.EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NONE, mandatorySubsetButton);
				return false;
			}
		}
		// No errors, so remove existing message
		removeMessage(mandatorySubsetButton, mandatorySubsetButton);
		return true;
	}
	
	protected void validateSubsetExistence() {
		validateSubsetExistence(subsetText);
	}
	
	protected void validateMandatorySubsetExistence() {
		validateSubsetExistence(mandatorySubsetText);
	}
	
	/**
	 * Runs the existence query off the UI thread and swaps the displayed text: a missing subset
	 * shows the deleted marker, and if a subset exists while the marker is showing, the label
	 * derived from the slug comes back.
	 */
	protected void validateSubsetExistence(final Text textControl) {
		if (textControl == null || textControl.isDisposed()) {
			// widget does not exist yet (during widget creation)
			return;
		}
		
		final String slug = (String)textControl.getData();
		if (slug == null || slug.isEmpty()) {
			// No subset is currently set, so does not need to be validated.
			return; 
		}

		final IBuildableSubsetClient client = (IBuildableSubsetClient)getTeamRepository().getClientLibrary(IBuildableSubsetClient.class);
		// The text is captured before scheduling, so the comparison below uses the text as it was
		// at call time.
		final String currentText = textControl.getText();

		Job job = new Job("") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A blocking repository call, which is why it runs in a job rather than on the
					// UI thread.
					final boolean exists = client.exists(slug);
	
					if (!exists) {
						UIJob uiJob = new UIJob("") { //$NON-NLS-1$
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								// The editor may be closed before this UI job runs, so the control
								// is checked for disposal.
								if (textControl != null && !textControl.isDisposed()) {
									textControl.setText(Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED);
								}
								return Status.OK_STATUS;
							}
						};
						uiJob.schedule();
					} else if (currentText.equals(Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED)) {
						final String subsetLabel = BuildableSubsetUtil.getLabelFromSlug(slug); 
						UIJob uiJob = new UIJob("") { //$NON-NLS-1$
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								textControl.setText(subsetLabel);
								return Status.OK_STATUS;
							}
						};
						uiJob.schedule();
					}
				} catch (TeamRepositoryException e) {
					Activator.getDefault().logError(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	@Override
	public void modifyText(ModifyEvent event) {
		// The superclass handles its own fields first. Each branch writes the trimmed text into
		// the matching configuration property, e.g. a field holding "  lib " stores "lib".
		super.modifyText(event);

		if (event.getSource() == antHomeText) {
			IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
			IConfigurationProperty buildFileProperty = element.getConfigurationProperty("team.enterprise.build.ant.antHome"); //$NON-NLS-1$
			buildFileProperty.setValue(antHomeText.getText().trim());
			setDirty(true);
		}
		else if (event.getSource() == antArgsText) {
			IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
			IConfigurationProperty buildFileProperty = element.getConfigurationProperty("team.enterprise.build.ant.antArgs"); //$NON-NLS-1$
			buildFileProperty.setValue(antArgsText.getText().trim());
			setDirty(true);
		}
		else if (event.getSource() == workingDirText) {
			IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
			IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.workingDir"); //$NON-NLS-1$
			property.setValue(workingDirText.getText().trim());
			setDirty(true);
		}
		else if (event.getSource() == javaHomeText) {
			IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
			IConfigurationProperty buildFileProperty = element.getConfigurationProperty("team.enterprise.build.ant.javaHome"); //$NON-NLS-1$
			buildFileProperty.setValue(javaHomeText.getText().trim());
			setDirty(true);
		}
		else if (event.getSource() == javaArgsText) {
			IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
			IConfigurationProperty buildFileProperty = element.getConfigurationProperty("team.enterprise.build.ant.javaVMArgs"); //$NON-NLS-1$
			buildFileProperty.setValue(javaArgsText.getText().trim());
			setDirty(true);
		}
		else if (event.getSource() == propertiesFileText) {
			IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
			IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.propertiesFile"); //$NON-NLS-1$
			property.setValue(propertiesFileText.getText().trim());
			setDirty(true);
		}

	}

	@Override
	public void setFocus() {
		// Every focus gain revalidates the page and refreshes enablement, which also schedules new
		// subset existence checks.
		super.setFocus();
		validate();
		updateComponentState();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.editors.AbstractEnterpriseConfigurationEditor#getToolkit()
	 */
	@Override
	protected FormToolkit getToolkit() {
		return fToolkit;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.editors.AbstractEnterpriseConfigurationEditor#getWorkingCopy()
	 */
	@Override
	protected IBuildDefinition getWorkingCopy() {
		return fBuildDefinitionWorkingCopy;
	}

	@Override
	abstract protected String getConfigurationId();
	/**
	 * Hook for subclasses to add sections to the general tab between the build file and
	 * configuration sections.
	 */
	abstract protected void createPlatformSpecificSections(Composite parent, FormToolkit toolkit);
	
	@Override
	protected void createAdvancedWidgets(Composite parent) {
		// A missing trust-outputs property leaves the box unchecked, as the comment below also
		// states.
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.dependency.trustOutputs"); //$NON-NLS-1$
		//use the toolkit to generate this checkbox
		trustOutputsButton = getToolkit().createButton(parent, com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_TRUST_OUTPUTS, SWT.CHECK);
		trustOutputsButton.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		if (property != null) {
			boolean trustOutputs = Boolean.parseBoolean(property.getValue());
			trustOutputsButton.setSelection(trustOutputs);
		} else { 
			//if the property does not exist, then the checkbox is not selected
			trustOutputsButton.setSelection(false);
		}

		trustOutputsButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}
			public void widgetSelected(SelectionEvent event) {
				getWorkingCopy().setProperty("team.enterprise.build.dependency.trustOutputs", Boolean.toString(trustOutputsButton.getSelection())); //$NON-NLS-1$
				setDirty(true);
			}			
		});

		// The delete-outputs checkbox is created only for that configuration id, so
		// deleteOutputsButton stays null for other subclasses.
		if ("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement".equals(getConfigurationId())) { //$NON-NLS-1$
			//only show Delete Outputs for ZOS
			deleteOutputsButton = fToolkit.createButton(parent, Messages.EnterpriseConfigurationEditorDependency_BUTTON_DELETEOUTPUTS, SWT.CHECK);
			deleteOutputsButton.setLayoutData(new TableWrapData());
			deleteOutputsButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_LABEL_DELETEOUTPUTS);
			addControlDecorator(deleteOutputsButton, Messages.EnterpriseConfigurationEditorDependency_LABEL_DELETEOUTPUTS, SWT.RIGHT);
			IBuildProperty deleteProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.dependency.needToDeleteOutputs"); //$NON-NLS-1$

			// A missing or empty value starts the box unchecked.
			if (deleteProperty != null &&  !deleteProperty.getValue().isEmpty()) {
				deleteOutputsButton.setSelection(Boolean.parseBoolean(deleteProperty.getValue()));
			} else {
				deleteOutputsButton.setSelection(false);
			}

			deleteOutputsButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {}
				public void widgetSelected(SelectionEvent e) {
					// Validation runs before the property is written, so it sees the state before
					// this toggle is stored.
					validate();
					IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.dependency.needToDeleteOutputs"); //$NON-NLS-1$
					// Creates the property on first use and otherwise updates the existing one in
					// place.
					if (buildProperty == null) {
						fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.dependency.needToDeleteOutputs", Boolean.toString(deleteOutputsButton.getSelection())); //$NON-NLS-1$

					} else {
						buildProperty.setValue(Boolean.toString(deleteOutputsButton.getSelection()));
					}
					setDirty(true);
				}
			});
		}

		//Create the publish build map links checkbox
		property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.suppressBuildMapLinks"); //$NON-NLS-1$
		publishBuildMapLinksButton = getToolkit().createButton(parent, Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILDMAPLINKS, SWT.CHECK);
		publishBuildMapLinksButton.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		if (property != null) {
			// E.g. suppress "false" shows checked and "true" unchecked; a missing property also
			// shows unchecked.
			boolean publishBuildMapLinks = !Boolean.parseBoolean(property.getValue());
			publishBuildMapLinksButton.setSelection(publishBuildMapLinks);
		} else { 
			//if the property does not exist, then the checkbox is not selected
			publishBuildMapLinksButton.setSelection(false);
		}

		publishBuildMapLinksButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}
			public void widgetSelected(SelectionEvent event) {

				// Only checking the box asks for confirmation; unchecking is written at once.
				if (publishBuildMapLinksButton.getSelection()) {
					boolean shouldContinueWithSelection = MessagePromptDialog.openQuestion(getSite().getShell(), Messages.AbstractCompoundDependencyBuildConfigurationEditor_DLG_TITLE, 
							Messages.AbstractCompoundDependencyBuildConfigurationEditor_CONFIRM_PUBLISH_BUILDMAP, 
							com.ibm.team.enterprise.common.ui.Activator.getDefault().getPreferenceStore(), 
							"promptPublishingBuildMapLinks"); //$NON-NLS-1$
					if (!shouldContinueWithSelection) {
						// On decline the checkbox is set back to unchecked and nothing is written,
						// so the property and dirty state stay as before.
						event.doit = false;
						publishBuildMapLinksButton.setSelection(!publishBuildMapLinksButton.getSelection());
						return;
					}
				}
				getWorkingCopy().setProperty("team.enterprise.build.suppressBuildMapLinks", //$NON-NLS-1$
						Boolean.toString(!publishBuildMapLinksButton.getSelection()));
				// Keeps the warning in step with the checkbox after each accepted change.
				addPublishBuildMapLinkWarning();
				setDirty(true);
			}			
		});
		
		// Shows the warning on load if links are already published.
		addPublishBuildMapLinkWarning();
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Superclass handling runs first, then updateComponentState so enablement reflects the new
		// selection, then dispatch by event source.
		super.widgetSelected(event);
		updateComponentState();
		Object eventSource = event.getSource();
		if (eventSource == buildAllButton ||
				eventSource == buildSubsetButton ||
				eventSource == buildChangedButton ||
				eventSource == conditionButton ||
				eventSource == allowAdditionalFlowsInputs ||
				eventSource == skipDependencyDataUpdate) {
			
			// If the select event is from one of the radio button
			if (eventSource == buildAllButton ||
					eventSource == buildSubsetButton) {
				// Radio events fire for both the newly selected and the deselected button, so the
				// state is read from buildAllButton instead of the source. Switching to subset
				// with no label leaves the property unchanged, and validateSubset then reports the
				// missing subset.
				boolean buildAllItems = buildAllButton.getSelection();
				if (buildAllItems) {
					fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.buildableSubset", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					if (!subsetText.getText().isEmpty()) {
						fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.buildableSubset", subsetText.getText()); //$NON-NLS-1$
					}
				}
				validateSubset();
			}
			// If the select event is from the buildChangedButton checkbox
			else if (eventSource == buildChangedButton) {
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.buildChangesOnly"); //$NON-NLS-1$
				property.setValue(Boolean.toString(buildChangedButton.getSelection()));
			}
			// If the select event is from the conditionButton checkbox
			else if (eventSource == conditionButton) {
				IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
				IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.conditionalBuild"); //$NON-NLS-1$
				property.setValue(Boolean.toString(conditionButton.getSelection()));
			}
			else if (eventSource == allowAdditionalFlowsInputs) {
				IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
				IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies"); //$NON-NLS-1$
				// Creates the configuration property on first use so toggling works even when it
				// was never stored.
				if (property == null) {
					property = BuildItemFactory.createConfigurationProperty();
					property.setName("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies"); //$NON-NLS-1$
					element.getConfigurationProperties().add(property);					
				}
				property.setValue(Boolean.toString(allowAdditionalFlowsInputs.getSelection()));
			}
			else if (eventSource == skipDependencyDataUpdate) {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.skipDependencyDataUpdate", //$NON-NLS-1$
						Boolean.toString(skipDependencyDataUpdate.getSelection()));
			}
			// Reached by all six sources in this group, so any of them marks the editor dirty.
			setDirty(true);
		}
		// if the selected event is from one of the browse buttons
		else if (eventSource == browseSubsetButton || eventSource == browseMandatorySubsetButton) {
			try {
				Shell parentShell = getSite().getShell();
				// The boolean argument is true when the mandatory subset browse button fired.
				BuildSubsetSelectionDialog dialog = new BuildSubsetSelectionDialog(parentShell, getTeamRepository(),
						getWorkingCopy(), (eventSource == browseMandatorySubsetButton), false);
				if (dialog.open() == Window.OK) {
					ISubset selectedSubset = dialog.getSelectedSubset();
					// The slug comes from the chosen subset's label and its own build definition's
					// UUID.
					String subsetSlug = BuildableSubsetUtil.getSlug(selectedSubset.getLabel(), selectedSubset
							.getBuildDefinition().getItemId().getUuidValue());
					if (eventSource == browseSubsetButton) {
						// The buildable subset property stores the label while the mandatory
						// subset property below stores the slug; both texts keep the slug as data
						// for existence checks.
						fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.buildableSubset", //$NON-NLS-1$
								selectedSubset.getLabel());
						subsetText.setText(selectedSubset.getLabel());
						subsetText.setData(subsetSlug);
						subsetText.setData("subset_handle", selectedSubset); //$NON-NLS-1$
					} else {
						fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.mandatorySubset", subsetSlug); //$NON-NLS-1$
						mandatorySubsetText.setText(selectedSubset.getLabel());
						mandatorySubsetText.setData(subsetSlug);
						mandatorySubsetText.setData("subset_handle", selectedSubset); //$NON-NLS-1$
					}
					setDirty(true);
					validate();
				} else {
					setDirty(isDirty());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if (eventSource == mandatorySubsetButton) {
			if (mandatorySubsetButton.getSelection()) {
				// Re-checking restores the slug kept in the text's data, so a previously chosen
				// mandatory subset comes back; unchecking clears only the property and keeps the
				// data.
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.mandatorySubset", (String)mandatorySubsetText.getData()); //$NON-NLS-1$
				mandatorySubsetText.setEnabled(true);
				browseMandatorySubsetButton.setEnabled(true);
				useMandatorySubsetInPersonalButton.setEnabled(true);
			} else {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.mandatorySubset", ""); //$NON-NLS-1$ //$NON-NLS-2$
				mandatorySubsetText.setEnabled(false);
				browseMandatorySubsetButton.setEnabled(false);
				useMandatorySubsetInPersonalButton.setEnabled(false);
			}
			// Hides the property from generic property editing once this page manages it.
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.mandatorySubset"); //$NON-NLS-1$
			if(property != null) {
				property.setGenericEditAllowed(false);
			}
			validateMandatorySubset();
			setDirty(true);
		}
		else if (eventSource == useMandatorySubsetInPersonalButton) {
			// Stored as "true" or "false" and hidden from generic editing right after.
			fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.mandatorySubset.useInPersonal", //$NON-NLS-1$
					Boolean.toString(useMandatorySubsetInPersonalButton.getSelection()));
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.mandatorySubset.useInPersonal"); //$NON-NLS-1$
			if (property != null) {
				property.setGenericEditAllowed(false);
			}				
			setDirty(true);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.editors.AbstractEnterpriseConfigurationEditor#setActive(boolean)
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		// The build workspace is reloaded each time the page becomes active.
		if(active) {
			retrieveBuildWorkspaceForBuildDefinition();
		}
	}
	
	protected Collection<IComponentHandle> openComponentSelectionDialog(Collection<IComponentHandle> initialSelection) {
		// Returns initialSelection itself when no workspace is loaded or the dialog is cancelled;
		// the caller compares by identity to detect this.
		if (buildWorkspace == null) {
			return initialSelection;
		}

		// Builds a handle from the loaded workspace's id to pass to the selection dialog.
		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(buildWorkspace.getItemId(), null);

		ComponentSelectionDialog selectionDialog = new ComponentSelectionDialog(excludedComponentField.getShell(), getTeamRepository(), workspaceHandle,
				NLS.bind(Messages.AbstractCompoundDependencyBuildConfigurationEditor_PICK_EXCLUDED_COMPONENTS_TITLE,
						(includeRadioBtn.getSelection()) ? Messages.AbstractCompoundDependencyBuildConfigurationEditor_INCLUDED : Messages.AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED),
				Messages.AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED_COMPONENTS_LABEL, initialSelection);

		Collection<IComponentHandle> result = initialSelection;

		// A confirmed dialog with a null result also falls through and returns initialSelection.
		if (selectionDialog.open() == IDialogConstants.OK_ID) {
			Object[] componentsSelected = selectionDialog.getResult();
			if (componentsSelected != null) {
				result = new ArrayList<IComponentHandle>(componentsSelected.length);
				for (int i = 0; i < componentsSelected.length; i++) {
					result.add((IComponent) componentsSelected[i]);
				}
				return result;
			}
		}

		return result;
	}
	
	protected void updateExcludedComponentSection(boolean isInitialized) {
		// Counts components in the stored property; e.g. one component uses the single-component
		// message, three use the multi-component message bound with 3, zero clears the field.
		int numLoadComponents = getExcludedComponents(isInitialized).getComponentHandles().size();

		if (numLoadComponents == 0) {
			excludedComponentField.setText(""); //$NON-NLS-1$
		} else {
			String messageId = (numLoadComponents > 1) ? Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT_MULTI : Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT;
			excludedComponentField.setText(NLS.bind(messageId, numLoadComponents));
		}

		// Clear is usable only while at least one component is stored.
		excludedComponentClearBtn.setEnabled(numLoadComponents > 0);
	}
	
	protected void retrieveBuildWorkspaceForBuildDefinition() {
		// Cleared first, so a missing or empty workspace property leaves buildWorkspace null and
		// component selection then returns early.
		buildWorkspace = null;
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		if (property == null || property.getValue().isEmpty()) {
			return;
		}
		final String buildWorkspaceUuid = property.getValue();
		// The workspace is fetched in a job, but the join below makes this call wait for it to
		// finish.
		Job job = new Job(Messages.EnterpriseConfigurationEditorDependency_LOAD_BUILD_WKS_JOB) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IWorkspaceHandle buildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
							UUID.valueOf(buildWorkspaceUuid), null);
					buildWorkspace = (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(buildWorkspaceHandle, IItemManager.DEFAULT, monitor);
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
							NLS.bind(Messages.EnterpriseConfigurationEditorDependency_LOAD_BUILD_WKS_JOB_ERROR, fBuildDefinitionWorkingCopy.getId()), e);
				}
			}
		};
		try {
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// Only a successful fetch updates the Select button; it is enabled through
					// asyncExec because done runs on the job's thread.
					if(event.getResult().isOK()) {
						excludedComponentSelectBtn.getDisplay().asyncExec(new Runnable() {
							public void run() {
								excludedComponentSelectBtn.setEnabled((buildWorkspace != null));
							}
						});						
					}
				}
			});
			job.schedule();
			// Blocks the caller until the fetch completes; an interrupt clears buildWorkspace.
			job.join();
		} catch (InterruptedException e) {
			buildWorkspace = null;
		}
	}
	
	/**
	 * Retrieve the excluded components configuration property from the buildDefinition. When initializing
	 * and the configuration property is empty, an old build property of the same name is migrated to it.
	 *
	 * @param isInitialized 
	 * @return the excluded SCM components.
	 */
	protected LoadComponents getExcludedComponents(boolean isInitialized) {
		// A missing configuration property reads as an empty string.
		String componentUUIDs = (String) fBuildDefinitionWorkingCopy.getConfigurationPropertyValue(getConfigurationId(), "team.enterprise.build.excludedComponents", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// Migration runs only on init and only when the configuration property is empty: an old
		// build property value is moved by setExcludedComponents, which blanks the old property,
		// and the editor is marked dirty so the move gets saved.
		if (isInitialized && componentUUIDs.isEmpty()) {
			componentUUIDs = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.excludedComponents", ""); //$NON-NLS-1$ //$NON-NLS-2$

			if (componentUUIDs.length() > 0) {
				LoadComponents newLoadComponents = new LoadComponents(getTeamRepository(), componentUUIDs);
				setExcludedComponents(newLoadComponents);
				setDirty(true);
			}
		}

		// When migrated, componentUUIDs still holds the old value, so the returned list matches
		// what was just stored.
		return new LoadComponents(getTeamRepository(), componentUUIDs);
	}
	
	/**
	 * Save the new excluded components to the buildDefinition and clear the old build property (if set).
	 *
	 * @param loadComponents The new excluded components
	 */
	protected void setExcludedComponents(LoadComponents loadComponents) {
		// Blanks the old build property if it holds anything, so only the configuration property
		// carries the components from then on.
		String oldExcludedComUUIDs = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.excludedComponents", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (oldExcludedComUUIDs.length() > 0) {
			fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.excludedComponents", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(), "team.enterprise.build.excludedComponents", loadComponents.getBuildProperty()); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		//Dispose local resources created with this object as owner
		if(mgr != null) {
			// Disposing the manager frees every image created through it; clearing mgr lets a
			// later initImages allocate again.
			mgr.dispose();
			mgr = null;
			selectedCheckboxImageDescriptor = null;
			deselectedCheckboxImageDescriptor = null;
		}
		super.dispose();
	}

	/**
	 * Shows a warning while publishing build map links is selected, otherwise removes it.
	 */
	protected void addPublishBuildMapLinkWarning() {
		// Warning while links are published, removed otherwise.
		if (publishBuildMapLinksButton.getSelection()) {
			addWarningMessage(publishBuildMapLinksButton, Messages.AbstractCompoundDependencyBuildConfigurationEditor_WARN_PUBLISH_BUILDMAP, publishBuildMapLinksButton);
		} else {
			removeMessage(publishBuildMapLinksButton, publishBuildMapLinksButton);
		}
	}

	/** Content provider for the request option visibility tree. */
	private class PropertyOverrideContentProvider implements ITreeContentProvider {
		/**
		 * Top-level category nodes captured in inputChanged; getElements ignores its argument and
		 * returns them, or an empty array before any input.
		 */
		Object[] options;
		public PropertyOverrideContentProvider() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return (options == null) ? new Object[0] : options;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof RequestVisibilityTreeNode) {
				return ((RequestVisibilityTreeNode) parentElement).children.toArray();
			}
			// Non-node elements have no children.
			return null;
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof RequestVisibilityTreeNode) {
				return ((RequestVisibilityTreeNode) element).parent;
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof RequestVisibilityTreeNode) {
				return !((RequestVisibilityTreeNode) element).children.isEmpty();
			}
			return false;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Only a collection input is taken; the array is a snapshot of the categories at the
			// time of setInput.
			if (newInput instanceof Collection) {
				@SuppressWarnings("unchecked")
				Collection<RequestVisibilityTreeNode> input = (Collection<RequestVisibilityTreeNode>) newInput;
				options = input.toArray();
			}
		}

		@Override
		public void dispose() {
		}
	}

	/**
	 * Owner-drawn so checkbox images can be centered in their cells; measure is empty, leaving row
	 * sizes to the tree.
	 */
	private class PropertyOverrideLabelProvider extends OwnerDrawLabelProvider {
		@Override
		protected void measure(Event event, Object element) {
			// no measurement needed
		}

		@Override
		protected void paint(Event event, Object element) {
			if (!(element instanceof RequestVisibilityTreeNode)) {
				return;
			}
			RequestVisibilityTreeNode node = (RequestVisibilityTreeNode) element;

			// Column 0 sets the item text and draws nothing itself.
			if (event.index == 0) {
				TreeItem treeItem = (TreeItem) event.item;
				treeItem.setText(node.label);
			} else if (event.index > 0) {
				// Category nodes have no parent and draw a summary of their children; option nodes
				// draw their own flag.
				if (node.parent == null) {
					paintParentCheckbox(node, event);
				} else {
					paintChildCheckbox(node, event);
				}
			}
		}

		/**
		 * Tri-state summary over children whose flag is modifiable in this column. E.g. three
		 * modifiable children with two checked give the grayed image; none modifiable gives the
		 * disabled empty image.
		 */
		private void paintParentCheckbox(RequestVisibilityTreeNode node, Event event) {
			int totalToConsider = 0;
			int checked = 0;
			for (RequestVisibilityTreeNode child : node.children) {
				if (child.option == null) {
					continue;
				}
				if (event.index == 1) {
					if (child.option.isTeamVisibilityModifiable()) {
						totalToConsider++;
						if (child.option.getTeamVisibility()) {
							checked++;
						}
					}
				} else if (event.index == 2) {
					if (child.option.isPersonalVisibilityModifiable()) {
						totalToConsider++;
						if (child.option.getPersonalVisibility()) {
							checked++;
						}
					}
				}
			}
			Image img;

			if (totalToConsider == 0) {
				img = disabledDeselectedCheckboxImage;
			} else if (checked == 0) {
				img = deselectedCheckboxImage;
			} else if (checked == totalToConsider) {
				img = selectedCheckboxImage;
			} else {
				img = grayedCheckboxImage;
			}
			TreeItem treeItem = (TreeItem) event.item;
			Rectangle cellBounds = treeItem.getBounds(event.index);
			Rectangle imageBounds = img.getBounds();
			// Centers the image, e.g. a cell at x 100, 60 wide, and a 16-pixel image give x = 100
			// + 22 = 122.
			int x = cellBounds.x + (cellBounds.width - imageBounds.width) / 2;
			int y = cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
			event.gc.drawImage(img, x, y);
			// Stores the drawn image so the click listener can choose the toggle direction for
			// this category and column.
			node.data.put("img" + event.index, img); //$NON-NLS-1$
		}

		/**
		 * Options whose flag cannot be changed get the disabled images, checked or empty to match
		 * their current flag.
		 */
		private void paintChildCheckbox(RequestVisibilityTreeNode node, Event event) {
			Image img;
			if (event.index == 1) {
				if (!node.option.isTeamVisibilityModifiable()) {
					if (node.option.getTeamVisibility()) {
						img = disabledSelectedCheckboxImage;
					} else {
						img = disabledDeselectedCheckboxImage;
					}
				} else if (node.option.getTeamVisibility()) {
					img = selectedCheckboxImage;
				} else {
					img = deselectedCheckboxImage;
				}
			} else {
				if (!node.option.isPersonalVisibilityModifiable()) {
					if (node.option.getPersonalVisibility()) {
						img = disabledSelectedCheckboxImage;
					} else {
						img = disabledDeselectedCheckboxImage;
					}
				} else if (node.option.getPersonalVisibility()) {
					img = selectedCheckboxImage;
				} else {
					img = deselectedCheckboxImage;
				}
			}
			TreeItem treeItem = (TreeItem) event.item;
			Rectangle cellBounds = treeItem.getBounds(event.index);
			Rectangle imageBounds = img.getBounds();
			int x = cellBounds.x + (cellBounds.width - imageBounds.width) / 2;
			int y = cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
			event.gc.drawImage(img, x, y);
			
			// Check for a permission that the current user may not have.
			Object hasPermission = node.data.get("hasperm" + event.index); //$NON-NLS-1$
			// Only an explicit false draws the mark; a missing entry, because the job has not
			// finished or no permission is required, draws nothing.
			if (hasPermission instanceof Boolean && !(Boolean)hasPermission) {
				// Draw an asterisk to indicate this permission is missing.
				event.gc.drawString("*", x + imageBounds.width + 2, y, true); //$NON-NLS-1$
			}

		}
	}

	private class PropertyOverrideCheckboxListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			// Only left-button presses on the tree are handled.
			if (!(event.widget instanceof Tree) || event.button != 1) {
				return;
			}
			Tree tree = (Tree) event.widget;
			Point p = new Point(event.x, event.y);
			TreeItem item = tree.getItem(p);
			if (item == null) {
				return;
			}
			// Scans checkbox columns 1 and 2 for the one containing the click point.
			for (int i=1; i<tree.getColumnCount(); i++) {
				Rectangle r = item.getBounds(i);
				if (r.contains(p)) {
					if (i > 0) {
						Object data = item.getData();
						if (data instanceof RequestVisibilityTreeNode) {
							boolean modified = false;
							RequestVisibilityTreeNode node = (RequestVisibilityTreeNode)data;
							// A category cell sets all modifiable children from the image last
							// painted: empty or partial turns them on, fully checked turns them
							// off. A disabled or not yet painted image changes nothing.
							if (node.option == null) {
								Boolean newState = null;
								Image curImg = (Image)node.data.get("img" + i); //$NON-NLS-1$
								if (curImg == deselectedCheckboxImage || curImg == grayedCheckboxImage) {
									newState = Boolean.TRUE;
								} else if (curImg == selectedCheckboxImage) {
									newState = Boolean.FALSE;
								}
								if (newState != null) {
									for (RequestVisibilityTreeNode child : node.children) {
										if (i == 1) {
											if (child.option != null && child.option.isTeamVisibilityModifiable() && child.option.getTeamVisibility() != newState) {
												child.option.setTeamVisibility(newState);
												modified = true;
											}
										} else {
											if (child.option != null && child.option.isPersonalVisibilityModifiable() && child.option.getPersonalVisibility() != newState) {
												child.option.setPersonalVisibility(newState);
												modified = true;
											}
										}
									}
								}
							} else if (i == 1) {
								// An option cell flips its own flag, but only when that flag is
								// modifiable.
								if (node.option.isTeamVisibilityModifiable()) {
									node.option.setTeamVisibility(!node.option.getTeamVisibility());
									modified = true;
								}
							} else {
								if (node.option.isPersonalVisibilityModifiable()) {
									node.option.setPersonalVisibility(!node.option.getPersonalVisibility());
									modified = true;
								}
							}
							if (modified) {
								String prevValue = fBuildDefinitionWorkingCopy.getConfigurationPropertyValue(getConfigurationId(),
										"team.enterprise.build.ui.requestOptionVisibility", null); //$NON-NLS-1$
								// The whole option list is serialized with the previous property
								// string and stored, then the tree is redrawn to show the new
								// flags.
								String newValue = EnterpriseRequestDialogOption.toPropertyString(requestVisbilityOptions, prevValue);
								fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(),
										"team.enterprise.build.ui.requestOptionVisibility", newValue); //$NON-NLS-1$
								setDirty(true);
								tree.redraw();
							}
						}
					}
					// Stops at the first column containing the point.
					break;
				}
			}
		}
	}

	/**
	 * Category nodes have a label and children but null parent and option; option nodes wrap an
	 * option under a category. data holds per-node extras keyed by string: tooltip1/2, hasperm1/2
	 * and img1/2.
	 */
	private class RequestVisibilityTreeNode {
		RequestVisibilityTreeNode parent;
		List<RequestVisibilityTreeNode> children;
		String label;
		EnterpriseRequestDialogOption option;
		final Map<Object, Object> data;
		public RequestVisibilityTreeNode(String label) {
			this.label = label;
			this.children = new ArrayList<RequestVisibilityTreeNode>();
			this.data = new HashMap<Object, Object>();
		}
		public RequestVisibilityTreeNode(RequestVisibilityTreeNode parent, EnterpriseRequestDialogOption option) {
			// The node label is taken from the option, and the data map and empty child list are
			// made by the other constructor.
			this(option.getLabel());
			this.parent = parent;
			this.option = option;
		}
	}
}
