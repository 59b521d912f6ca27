/*
 * Builds an Eclipse property page for one workspace file that edits the file's SMP/E packaging
 * settings. initialize finds the file's language definition, either from a language UUID stored in
 * the file's metadata or from a background default-pattern lookup, and checks it through a fixed
 * series of tests; a failure shows a dialog and records errorStatus. On success it loads the
 * dataset and function caches in a joined background job and builds a chain of packaging items:
 * language, then folder, then file. createContents builds General, Details and Package tabs whose
 * listeners write straight into packagingFile, and the tab builders read fields that only a
 * successful initialize sets. validate marks widgets and tab icons with errors, and getProperties
 * turns packagingFile back into properties through PackagingTools.
 */
package com.ibm.team.enterprise.smpe.ui.properties;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IRTCMetadataFactory;
import com.ibm.team.enterprise.build.ui.metadata.core.api.Metadata;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItemClear;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItemClear;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemClear;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.common.ui.util.TableWrapTools;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.dialogs.PackagingDetailsDialog;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingDetailsFileLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.EditorItemCache;
import com.ibm.team.enterprise.smpe.ui.utils.PackagingTools;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICacheItem;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheLoad;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetailFile;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetailLanguage;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetails;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemFile;
import com.ibm.team.enterprise.systemdefinition.common.internal.model.ZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Disttype;
import com.ibm.team.enterprise.systemdefinition.common.model.Hfsdata;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.Processor;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.util.RepositoryTools;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Metadata page for Properties Panel's file object.
 */
public class FileMetadataPropertiesComposite extends
		AbstractPackagingMetadataPropertiesComposite {

	/**
	 * Caps the width of each read-only combo on the Details tab (hfsdata, disttype, fmid and
	 * mcsclass) through TableWrapData.maxWidth, so a long label cannot stretch its column.
	 */
	private final static int comboboxMaxWidth = 160;
	/**
	 * Width hint for every read-only text on the Package tab that shows one field of the selected
	 * packaging detail, so all thirteen values line up at the same width.
	 */
	private final static int selectionTxtHint = 320;
	/**
	 * Number of rows the packaging details table is sized for: the height hint is the table's row
	 * height times this value, so a 20-pixel row gives a 200-pixel table.
	 */
	private final static int tableItemMinimum = 10;
	/**
	 * Platform passed to every cache load in this class, so dataset handles and functions are read
	 * for z/OS only.
	 */
	private final static ISystemDefinition.Platform platform = ISystemDefinition.Platform.zos;

	/**
	 * Computed once in the constructor and never updated; initialize stops with an error when it
	 * is false.
	 */
	private final boolean projectShared;

	/**
	 * Parent composite kept so that initialize can open its error dialogs on the parent's shell.
	 */
	private final Composite parent;
	/**
	 * Toolkit made on the default display; it creates the sections, labels, texts, buttons and
	 * table on all three tabs.
	 */
	private final FormToolkit toolkit;
	/**
	 * Build metadata of the folder that holds the file, fetched through the factory in the
	 * constructor and used by initialize to build the folder packaging item.
	 */
	private final IMetadata folderMetadata;
	private final IResource folderResource;
	private final IResource resource;
	/**
	 * Progress monitor passed to the direct language fetch in fetchLanguageDefinition, so that
	 * fetch reports no progress.
	 */
	private final NullProgressMonitor monitor;
	/**
	 * Helper that builds the folder and file packaging items in initialize and turns the file item
	 * back into properties in getProperties.
	 */
	private final PackagingTools packagingTools = new PackagingTools();
	/**
	 * Passed to resolveFileItemProperties in getProperties and read back by getRemovedProperties;
	 * no code in this class adds to it directly.
	 */
	private final List<String> removedProperties = new ArrayList<String>();

	/**
	 * Debugger passed to the cache loads in the function-loading job.
	 */
	private final IDebugger dbg;
	/**
	 * Language definition for the file; null until initialize sets it, which is why each tab
	 * builder checks it for null before asking whether it is archived.
	 */
	private ILanguageDefinition languageDefinition;
	/**
	 * Written by the default-language job on a worker thread and read by the UI thread after join,
	 * always under synchronized(this) through setLanguageResult and getLanguageResult.
	 */
	private ILanguageDefinition languageResult;
	/**
	 * The language packaging item, which wraps the language definition's SMP/E packaging extension
	 * and is the root of the language, folder, file chain built in initialize.
	 */
	private IPackagingItem packagingLanguage;
	/**
	 * Folder packaging item built on top of packagingLanguage; resetPackagingItem uses it as the
	 * parent for a fresh file item.
	 */
	private IPackagingItem packagingFolder;
	/**
	 * The object that every edit on the page writes into and that validate and getProperties read;
	 * resetPackagingItem replaces it with a new instance.
	 */
	private IPackagingItem packagingFile;

	/**
	 * The same object as languageDefinition, set only after the instanceof check in initialize has
	 * passed.
	 */
	private IZosLanguageDefinition zLanguageDefinition;
	/**
	 * Function list from the function cache. The FMID combo shows packagingFunctionItems, and
	 * Packaging helpers map combo positions to and from this list, so the two fields are always
	 * rebuilt together.
	 */
	private List<IFunctionDefinition> packagingFunctions;
	private String[] packagingFunctionItems;
	/**
	 * Function cache item captured by the loading job; updateFunctions rebuilds the lists from it.
	 */
	private ICacheItem<IFunctionDefinition> functionCacheItem;
	/**
	 * Complete project area fetched in the loading job; handed to PackagingDetailsDialog and used
	 * as the key for dataset lookups in getDatasetName.
	 */
	private IProjectArea projectArea;
	/**
	 * Project area handle taken from the language definition; it keys the function and dataset
	 * caches.
	 */
	private IProjectAreaHandle projectAreaHandle;
	/**
	 * Cache created inside the loading job and handed to each PackagingDetailsDialog.
	 */
	private ISystemDefinitionCache systemDefinitionCache;
	private ITeamRepository teamRepository;
	/**
	 * Shareable adapter of the file's project; gives the team repository and the local path used
	 * by getDefaultPattern.
	 */
	private IShareable shareable;
	/**
	 * Null until an initialize check fails or setErrorStatus stores a value; getErrorStatus
	 * returns it to the base class.
	 */
	private IStatus errorStatus;

	protected CTabFolder tabFolder;
	protected CTabItem detailsTab, generalTab, packageTab;
	protected final DialogTextItem tabItem = new DialogTextItem();

	protected Section detailsSection, generalSection, packageSection;
	/**
	 * Check boxes without a clear button. shipped, nonImpacting and jclincs are shown disabled,
	 * and only jclin can be changed here.
	 */
	protected final DialogButtonItem jclinItem = new DialogButtonItem();
	protected final DialogButtonItem nonImpactingItem = new DialogButtonItem();
	protected final DialogButtonItem shippedItem = new DialogButtonItem();
	protected final DialogButtonItem jclincsItem = new DialogButtonItem();

	/**
	 * Check boxes with a clear button whose handler calls the matching unset method on
	 * packagingFile and then reads the value back.
	 */
	protected final DialogButtonItemClear deletedItem = new DialogButtonItemClear();
	protected final DialogButtonItemClear ignoreItem = new DialogButtonItemClear();
	protected final DialogButtonItemClear updatedItem = new DialogButtonItemClear();
	protected final DialogButtonItemClear transformItem = new DialogButtonItemClear();
	protected final DialogButtonItemClear vplItem = new DialogButtonItemClear();

	/**
	 * Name and description texts for the three packaging levels; only fileDescriptionItem can be
	 * edited, the others are read-only.
	 */
	protected final DialogTextItem fileDescriptionItem = new DialogTextItem();
	protected final DialogTextItem fileNameItem = new DialogTextItem();
	protected final DialogTextItem folderDescriptionItem = new DialogTextItem();
	protected final DialogTextItem folderNameItem = new DialogTextItem();
	protected final DialogTextItem languageDescriptionItem = new DialogTextItem();
	protected final DialogTextItem languageNameItem = new DialogTextItem();

	/**
	 * Read-only combos with a clear button; each selection index maps to a value through the
	 * matching getArray or Packaging helper.
	 */
	protected final DialogComboItemClear disttypeItem = new DialogComboItemClear();
	protected final DialogComboItemClear fmidItem = new DialogComboItemClear();
	protected final DialogComboItemClear hfsdataItem = new DialogComboItemClear();
	protected final DialogComboItemClear mcsclassItem = new DialogComboItemClear();

	/**
	 * Texts with a clear button, except foldersItem, which is disabled and has no clear button or
	 * modify listener.
	 */
	protected final DialogTextItemClear aliasItem = new DialogTextItemClear();
	protected final DialogTextItemClear csectItem = new DialogTextItemClear();
	protected final DialogTextItemClear classItem = new DialogTextItemClear();
	protected final DialogTextItemClear foldersItem = new DialogTextItemClear();
	protected final DialogTextItemClear hfspathItem = new DialogTextItemClear();
	protected final DialogTextItemClear leparmItem = new DialogTextItemClear();
	protected final DialogTextItemClear moduleItem = new DialogTextItemClear();

	/**
	 * Table of the file's packaging details together with its add, edit, remove, up and down
	 * buttons.
	 */
	protected final DialogTableItem tableItem = new DialogTableItem();
	/**
	 * The read-only texts marked PackagingDetails show the fields of the detail selected in the
	 * table; updateSelection fills or blanks them.
	 */
	protected final DialogTextItem binaryItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem distlibItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem distnameItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem extensionItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem fmidoverrideItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem folderItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem idItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem locationItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem mcstypeItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem processItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem relfileOverrideItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem shipaliasItem = new DialogTextItem(); // PackagingDetails
	protected final DialogTextItem syslibItem = new DialogTextItem(); // PackagingDetails

	/**
	 * Stores the file and looks up its folder and that folder's metadata, but does no repository
	 * work; the repository work happens in initialize.
	 */
	@SuppressWarnings("deprecation")
	public FileMetadataPropertiesComposite(Composite parent, IResource resource,
			IRTCMetadataFactory metadataFactory) {

		super(parent);
		this.parent = parent;
		this.resource = resource;
		// The parent container is adapted back to IResource; for a file it is the folder that
		// holds it, whose name isFolderValid later checks.
		this.folderResource = (IResource) resource.getParent().getAdapter(
				IResource.class);
		// Folder metadata comes from the same factory that supplies the file's metadata, so both
		// packaging levels use the same metadata model.
		this.folderMetadata = metadataFactory.getBuildMetadata(folderResource);
		this.monitor = new NullProgressMonitor();
		this.dbg = new Debugger(getClass());
		this.errorStatus = null;
		// The sharing state is read once here and kept in a final field, so a project that becomes
		// shared later is not seen by this page.
		projectShared = isProjectShared(this.resource.getProject());
		toolkit = new FormToolkit(Display.getDefault());
		// A single-column grid with zero margins so that the tab folder created in createContents
		// fills the composite edge to edge.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		this.setLayout(layout);
		// Attaches the context help id to the parent composite, so F1 anywhere on the page without
		// its own help listener opens this page's help topic.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, getContextHelpId());
	}

	/**
	 * Runs a fixed chain of checks: metadata, sharing, language found, z/OS language, SMP/E
	 * extension, project area, folder name. On each failure it shows a dialog, stores an ERROR
	 * status and returns with the packaging items still null. The order matters because later
	 * steps cast or dereference what earlier ones proved; for example, isFolderValid casts to
	 * ZosLanguageDefinition and calls getSmpePackaging.
	 */
	@Override
	protected void initialize(IMetadata metadata) {

		// Metadata is required
		if (metadata == null) {
			// Without metadata there are no file properties to read the language UUID from, so
			// this check comes first.
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.FileMetadata_PropertiesPage_Initialization_Error,
							NLS.bind(
									Messages.FileMetadata_PropertiesPage_Initialization,
									Messages.FileMetadata_PropertiesPage_Initialization_NoMetadata));
			// Every failure branch builds the same status: ERROR severity, the plugin id literal,
			// and the generic failed message, so the specific reason appears only in the dialog.
			this.errorStatus = new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
					Messages.FileMetadata_PropertiesPage_Initialization_Failed);
			return;
		}

		// if the project is not shared, do not allow SMP/E packaging
		if (!projectShared) {
			// Comes before any repository access below, so an unshared project never reaches the
			// language lookup or the cache loads.
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.FileMetadata_PropertiesPage_Initialization_Error,
							NLS.bind(
									Messages.FileMetadata_PropertiesPage_Initialization,
									Messages.FileMetadata_PropertiesPage_Initialization_NotShared));
			this.errorStatus = new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
					Messages.FileMetadata_PropertiesPage_Initialization_Failed);
			return;
		}

		// get the language metadata
		shareable = (IShareable) resource.getProject().getAdapter(
				IShareable.class);
		teamRepository = RepositoryTools.getTeamRepository(shareable);
		// Either fetches the language named by a stored UUID or blocks on a background lookup by
		// default pattern; both paths return null on failure.
		languageDefinition = fetchLanguageDefinition(teamRepository, resource,
				metadata, shareable, monitor);
		// Null covers a fetch that threw (the trace is printed and null returned), a default
		// lookup that matched nothing, and a default lookup job that failed.
		if (languageDefinition == null) {
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.FileMetadata_PropertiesPage_Initialization_Error,
							NLS.bind(
									Messages.FileMetadata_PropertiesPage_Initialization,
									Messages.FileMetadata_PropertiesPage_Initialization_NoLanguage));
			this.errorStatus = new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
					Messages.FileMetadata_PropertiesPage_Initialization_Failed);
			return;
		}

		// Ensure it is a Z/OS language definition
		if (!(languageDefinition instanceof IZosLanguageDefinition)) {
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.FileMetadata_PropertiesPage_Initialization_Error,
							NLS.bind(
									Messages.FileMetadata_PropertiesPage_Initialization,
									Messages.FileMetadata_PropertiesPage_Initialization_NotZLanguage));
			this.errorStatus = new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
					Messages.FileMetadata_PropertiesPage_Initialization_Failed);
			return;
		}
		// The cast is guarded by the instanceof test above.
		zLanguageDefinition = (IZosLanguageDefinition) languageDefinition;

		// Ensure the language definition includes an SMP/E packaging extension
		if (!Verification.isNonNull(zLanguageDefinition.getSmpePackaging())) {
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.FileMetadata_PropertiesPage_Initialization_Error,
							NLS.bind(
									Messages.FileMetadata_PropertiesPage_Initialization,
									Messages.FileMetadata_PropertiesPage_Initialization_NoExtension));
			this.errorStatus = new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
					Messages.FileMetadata_PropertiesPage_Initialization_Failed);
			return;
		}

		// Ensure the language definition includes a project area
		if (!Verification.isNonNull(languageDefinition.getProjectArea())) {
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.FileMetadata_PropertiesPage_Initialization_Error,
							NLS.bind(
									Messages.FileMetadata_PropertiesPage_Initialization,
									Messages.FileMetadata_PropertiesPage_Initialization_NoProjectArea));
			this.errorStatus = new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
					Messages.FileMetadata_PropertiesPage_Initialization_Failed);
			return;
		}

		// Ensure the containing folder is valid
		if (!isFolderValid(languageDefinition, folderResource)) {
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.FileMetadata_PropertiesPage_Initialization_Error,
							NLS.bind(
									Messages.FileMetadata_PropertiesPage_Initialization,
									Messages.FileMetadata_PropertiesPage_Initialization_NoFolder));
			this.errorStatus = new Status(
					IStatus.ERROR,
					"com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
					Messages.FileMetadata_PropertiesPage_Initialization_Failed);
			return;
		}

		// Set up caches
		projectAreaHandle = languageDefinition.getProjectArea();
		// schedule followed by join blocks the UI thread until the caches, projectArea and the
		// function lists are set, because createContents reads them right away. An interrupt is
		// only printed, and initialization goes on with whatever the job had already set.
		SystemDefinitionJob job = getSystemDefinitionJob(teamRepository,
				projectAreaHandle);
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// get the packaging language, folder and file info
		IPackagingItemDefinition packagingItem = (IPackagingItemDefinition) ((ZosLanguageDefinition) languageDefinition)
				.getSmpePackaging();
		// The factory wraps the extension as a language packaging item, and the item is linked to
		// its language definition before any child item is built from it.
		packagingLanguage = (IPackagingItem) PackagingFactory
				.createLanguagePackagingItemDefinition(packagingItem);
		packagingLanguage.setLanguage(languageDefinition);
		// The folder item is built from the folder resource and its metadata on top of the
		// language item, and the file item from this file's metadata on top of the folder item;
		// each level needs its parent, so the order is fixed.
		packagingFolder = packagingTools.createPackagingFolderItem(
				folderResource, folderMetadata, teamRepository,
				packagingLanguage);
		packagingFile = packagingTools.createPackagingFileItem(resource,
				metadata, teamRepository, packagingFolder);
	}

	/**
	 * Creates the form.
	 * 
	 * @param parent
	 */
	@Override
	protected void createContents(Composite parent) {

		/* TOP SPACER */
		GridTools.createSpacer(toolkit, parent, 2, 1, true);

		/* TABS */
		tabFolder = new CTabFolder(parent, SWT.TOP | SWT.BORDER | SWT.FLAT);
		// The tab folder takes all space in the single-column grid set up in the constructor.
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Redraws the tab folder on every resize so its tabs and border are repainted at the new
		// size.
		tabFolder.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				tabFolder.redraw();
			}
		});
		// Adapts the tab folder to the form toolkit's colours and key handling, and paints borders
		// for its children.
		toolkit.adapt(tabFolder, true, true);
		toolkit.paintBordersFor(tabFolder);
		// General is created first, so index 0 selected below is the General tab.
		generalTab = new CTabItem(tabFolder, SWT.NONE);
		generalTab.setImage(SmpeUIPlugin
				.getImage("icons/obj16/language_obj.gif"));//$NON-NLS-1$
		generalTab
				.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_Header);
		detailsTab = new CTabItem(tabFolder, SWT.NONE);
		detailsTab.setImage(SmpeUIPlugin
				.getImage("icons/obj16/details_obj.gif"));//$NON-NLS-1$
		detailsTab
				.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_Header);
		packageTab = new CTabItem(tabFolder, SWT.NONE);
		packageTab
				.setImage(SmpeUIPlugin.getImage("icons/obj16/package_obj.gif"));//$NON-NLS-1$
		packageTab
				.setText(Messages.FileMetadata_PropertiesPage_PackageSection_Header);
		// The two background calls set both unselected and selected tabs to the widget background
		// colour, overriding the toolkit's form colour.
		tabFolder.setSelection(0);
		tabFolder.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));

		/* GENERAL TAB */
		generalTab.setControl(createContentsGeneralTab(tabFolder, toolkit));

		/* DETAILS TAB */
		detailsTab.setControl(createContentsDetailsTab(tabFolder, toolkit));

		/* PACKAGING DETAILS TAB */
		packageTab.setControl(createContentsPackageTab(tabFolder, toolkit));
	}

	/****************************************************************************
	 * Details tab contents
	 ****************************************************************************/
	private Composite createContentsDetailsTab(Composite parent,
			FormToolkit toolkit) {

		/* DETAILS SECTION */
		detailsSection = toolkit.createSection(parent, Section.DESCRIPTION
				| Section.TITLE_BAR);
		// An archived language disables the whole section, so none of its child widgets take
		// input; the same test guards the other two tabs.
		if (languageDefinition != null && languageDefinition.isArchived())
			detailsSection.setEnabled(false);
		// Places the section 10 pixels from the top and left and stretches it to the right edge of
		// its parent.
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100);
		detailsSection.setLayoutData(formData);
		detailsSection.setLayout(new GridLayout(1, false));
		detailsSection
				.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_Header);
		detailsSection
				.setDescription(Messages.FileMetadata_PropertiesPage_DetailsSection_Description);

		/* DETAILS SECTION COMPOSITE */
		Composite composite = toolkit.createComposite(detailsSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		// Four columns per row: each combo row is a label spanning two columns, the combo, and its
		// clear button; each text row is a label, a text spanning two columns, and its clear
		// button.
		layout.numColumns = 4;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		detailsSection.setClient(composite);

		/* DETAILS SECTION SPACER */
		TableWrapTools.createSpacer(toolkit, composite, 5, 4);

		/* 1. HFSDATA */
		hfsdataItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Hfsdata);
		hfsdataItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Hfsdata);
		// TableWrapData(FILL_GRAB, FILL, 1, 2) means one row and two columns, so the label takes
		// the first two of the four columns.
		hfsdataItem.label.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));

		hfsdataItem.wrap = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		hfsdataItem.wrap.maxWidth = comboboxMaxWidth;
		hfsdataItem.item = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		// The labels come from Hfsdata and the current value picks the index. The listener maps
		// the index back through Hfsdata.getArray, so getLabels and getArray must list values in
		// the same order.
		hfsdataItem.item.setItems(Hfsdata.getLabels());
		hfsdataItem.item.select(Hfsdata.getIndex(packagingFile.getHfsdata()));
		hfsdataItem.item.setLayoutData(hfsdataItem.wrap);
		hfsdataItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Converts the combo position back into an Hfsdata value and stores it as an
				// explicit setting on the file item.
				packagingFile.setHfsdata(Hfsdata.getArray()[hfsdataItem.item
						.getSelectionIndex()]);
				// Any edit removes the error mark on this field; validate sets it again if the
				// value still fails.
				setItemMessage(hfsdataItem, null);
			}
		};
		hfsdataItem.item.addSelectionListener(hfsdataItem.slnr);
		// F1 on the combo opens a message box with this field's help text instead of the page-wide
		// help.
		hfsdataItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						hfsdataItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfsdata);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfsdata);
				helpDialog.open();
			}
		});

		// Clear button for this field, flat and white with the shared clear image.
		hfsdataItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		hfsdataItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		// Caps the cell height at the height the button reports for a 10 by 10 size hint, so the
		// button does not stretch vertically with a taller row.
		hfsdataItem.wrapc.maxHeight = hfsdataItem.clear.computeSize(10, 10).y;
		hfsdataItem.clear
				.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		hfsdataItem.clear.setLayoutData(hfsdataItem.wrapc);
		hfsdataItem.clear.setImage(DialogComboItemClear.ClearImage);
		hfsdataItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unset removes the explicit value, and the combo is then reselected from
				// getHfsdata, so it shows whatever the item returns once no explicit value is
				// stored.
				packagingFile.unsetHfsdata();
				hfsdataItem.item.select(Hfsdata.getIndex(packagingFile
						.getHfsdata()));
				setItemMessage(hfsdataItem, null);
			}
		});
		// Decoration at the combo's top-left corner; setItemMessage shows or hides an error image
		// on it.
		hfsdataItem.deco = new ControlDecoration(hfsdataItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 1. DISTTYPE */
		disttypeItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Disttype);
		disttypeItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Disttype);
		disttypeItem.label.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));

		disttypeItem.wrap = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		disttypeItem.wrap.maxWidth = comboboxMaxWidth;
		disttypeItem.item = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		disttypeItem.item.setItems(Disttype.getLabels());
		// Same mapping as hfsdata: the index comes from Disttype.getIndex and goes back through
		// Disttype.getArray, so both must stay in step with getLabels.
		disttypeItem.item.select(Disttype.getIndex(packagingFile.getDisttype()));
		disttypeItem.item.setLayoutData(disttypeItem.wrap);
		disttypeItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.setDisttype(Disttype.getArray()[disttypeItem.item
						.getSelectionIndex()]);
				setItemMessage(disttypeItem, null);
			}
		};
		disttypeItem.item.addSelectionListener(disttypeItem.slnr);
		disttypeItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						disttypeItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Disttype);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Disttype);
				helpDialog.open();
			}
		});

		disttypeItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		disttypeItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		disttypeItem.wrapc.maxHeight = disttypeItem.clear.computeSize(10, 10).y;
		disttypeItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		disttypeItem.clear.setLayoutData(disttypeItem.wrapc);
		disttypeItem.clear.setImage(DialogComboItemClear.ClearImage);
		disttypeItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetDisttype();
				disttypeItem.item.select(Disttype.getIndex(packagingFile
						.getDisttype()));
				setItemMessage(disttypeItem, null);
			}
		});
		disttypeItem.deco = new ControlDecoration(disttypeItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 1. FMID */
		fmidItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Fmid);
		fmidItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Fmid);
		fmidItem.label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.FILL, 1, 2));

		fmidItem.wrap = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		fmidItem.wrap.maxWidth = comboboxMaxWidth;
		fmidItem.item = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		// The items are the FMID display strings loaded by the job in initialize; updateFmid
		// replaces them whenever the combo gains focus.
		fmidItem.item.setItems(packagingFunctionItems);
		// Packaging.getFunctionIndex turns the stored FMID into a position in
		// packagingFunctionItems.
		fmidItem.item.select(Packaging.getFunctionIndex(packagingFunctions,
				packagingFile.getFmid()));
		fmidItem.item.setLayoutData(fmidItem.wrap);
		fmidItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getFunctionValue maps the chosen position back to an FMID value through
				// packagingFunctions, which must still match the items the combo shows.
				packagingFile.setFmid(Packaging.getFunctionValue(
						packagingFunctions, fmidItem.item.getSelectionIndex()));
				setItemMessage(fmidItem, null);
			}
		};
		fmidItem.item.addSelectionListener(fmidItem.slnr);
		// Refreshes the FMID list each time the combo gains focus, so functions added to the
		// project area after the page opened become selectable.
		fmidItem.item.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// ensure the list of FMIDs is up to date
				updateFmid();
			}

			public void focusLost(FocusEvent e) {
			}
		});
		fmidItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						fmidItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Fmid);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Fmid);
				helpDialog.open();
			}
		});

		fmidItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		fmidItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		fmidItem.wrapc.maxHeight = fmidItem.clear.computeSize(10, 10).y;
		fmidItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		fmidItem.clear.setLayoutData(fmidItem.wrapc);
		fmidItem.clear.setImage(DialogComboItemClear.ClearImage);
		fmidItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After unset the combo is reselected from getFmid through the same index mapping
				// used when it was first built.
				packagingFile.unsetFmid();
				fmidItem.item.select(Packaging.getFunctionIndex(
						packagingFunctions, packagingFile.getFmid()));
				setItemMessage(fmidItem, null);
			}
		});
		fmidItem.deco = new ControlDecoration(fmidItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 1. MCSCLASS */
		mcsclassItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Mcsclass);
		mcsclassItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Mcsclass);
		mcsclassItem.label.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));

		mcsclassItem.wrap = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		mcsclassItem.wrap.maxWidth = comboboxMaxWidth;
		mcsclassItem.item = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		mcsclassItem.item.setItems(Mcstype.getLabels());
		// Same pattern as disttype: Mcstype.getIndex to select, Mcstype.getArray to store, in
		// label order.
		mcsclassItem.item.select(Mcstype.getIndex(packagingFile.getMcsclass()));
		mcsclassItem.item.setLayoutData(mcsclassItem.wrap);
		mcsclassItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.setMcsclass(Mcstype.getArray()[mcsclassItem.item
						.getSelectionIndex()]);
				setItemMessage(mcsclassItem, null);
			}
		};
		mcsclassItem.item.addSelectionListener(mcsclassItem.slnr);
		mcsclassItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						mcsclassItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Mcsclass);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Mcsclass);
				helpDialog.open();
			}
		});

		mcsclassItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		mcsclassItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		mcsclassItem.wrapc.maxHeight = mcsclassItem.clear.computeSize(10, 10).y;
		mcsclassItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		mcsclassItem.clear.setLayoutData(mcsclassItem.wrapc);
		mcsclassItem.clear.setImage(DialogComboItemClear.ClearImage);
		mcsclassItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetMcsclass();
				mcsclassItem.item.select(Mcstype.getIndex(packagingFile
						.getMcsclass()));
				setItemMessage(mcsclassItem, null);
			}
		});
		mcsclassItem.deco = new ControlDecoration(mcsclassItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 1. SPACER */
		TableWrapTools.createSpacer(toolkit, composite, 5, 4);

		/* 2. MODULE */
		moduleItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Module);
		moduleItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Module);

		// The text starts with the item's current module; the toolkit's createText gives it the
		// form styling.
		moduleItem.item = toolkit.createText(composite,
				packagingFile.getModule());
		moduleItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		moduleItem.mlnr = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored trimmed on every keystroke, so leading or trailing blanks never reach the
				// packaging item.
				packagingFile.setModule(moduleItem.item.getText().trim());
				setItemMessage(moduleItem, null);
			}
		};
		moduleItem.item.addModifyListener(moduleItem.mlnr);
		moduleItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						moduleItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Module);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Module);
				helpDialog.open();
			}
		});

		moduleItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		moduleItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		moduleItem.wrapc.maxHeight = moduleItem.clear.computeSize(10, 10).y;
		moduleItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		moduleItem.clear.setLayoutData(moduleItem.wrapc);
		moduleItem.clear.setImage(DialogComboItemClear.ClearImage);
		moduleItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetModule();
				// The modify listener is removed while the text is reset; otherwise setText would
				// fire modifyText and call setModule with the shown value, turning the unset back
				// into an explicit setting. The same remove, set and add order is used by every
				// text clear button.
				moduleItem.item.removeModifyListener(moduleItem.mlnr);
				moduleItem.item.setText(packagingFile.getModule());
				moduleItem.item.addModifyListener(moduleItem.mlnr);
				setItemMessage(moduleItem, null);
			}
		});
		moduleItem.deco = new ControlDecoration(moduleItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 2. CSECT */
		csectItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Csect);
		csectItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Csect);

		// A multi-line wrapping text with a vertical scroll bar, because this field holds several
		// names separated by commas.
		csectItem.item = new Text(composite, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.WRAP);
		// A null value becomes an empty string through toNonNull, and the text then passes through
		// StringUtil's line-splitting and uncondensing helpers before it is shown.
		csectItem.item.setText(StringUtil.toUncondensed(StringUtil
				.toSeparateLines(
						Verification.toNonNull(packagingFile.getCsect()), 45, 8)));
		csectItem.wrap = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 2);
		// Fixes the text at 80 pixels high, spanning two columns, whatever its content.
		csectItem.wrap.heightHint = 80;
		csectItem.item.setLayoutData(csectItem.wrap);
		// Uppercases typed or pasted text before it is inserted, so the stored names are always
		// uppercase.
		csectItem.item.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				event.text = event.text.toUpperCase();
			}
		});
		csectItem.mlnr = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The whole trimmed text is stored; validate splits it on commas and checks each
				// name.
				packagingFile.setCsect(csectItem.item.getText().trim());
				setItemMessage(csectItem, null);
			}
		};
		csectItem.item.addModifyListener(csectItem.mlnr);
		csectItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						csectItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Csect);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Csect);
				helpDialog.open();
			}
		});

		csectItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		csectItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		csectItem.wrapc.maxHeight = csectItem.clear.computeSize(10, 10).y;
		csectItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		csectItem.clear.setLayoutData(csectItem.wrapc);
		csectItem.clear.setImage(DialogComboItemClear.ClearImage);
		csectItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetCsect();
				csectItem.item.removeModifyListener(csectItem.mlnr);
				// Resets the text from getCsect with the listener detached, for the same reason as
				// the module clear button.
				csectItem.item.setText(packagingFile.getCsect());
				csectItem.item.addModifyListener(csectItem.mlnr);
				setItemMessage(csectItem, null);
			}
		});
		csectItem.deco = new ControlDecoration(csectItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 2. ALIAS */
		aliasItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Alias);
		aliasItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Alias);

		// Alias uses the same multi-line layout, uppercase verify listener and comma-separated
		// storage as csect.
		aliasItem.item = new Text(composite, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.WRAP);
		aliasItem.item.setText(StringUtil.toUncondensed(StringUtil
				.toSeparateLines(
						Verification.toNonNull(packagingFile.getAlias()), 45, 8)));
		aliasItem.wrap = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 2);
		aliasItem.wrap.heightHint = 80;
		aliasItem.item.setLayoutData(aliasItem.wrap);
		// Uppercases input just as the csect field does.
		aliasItem.item.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				event.text = event.text.toUpperCase();
			}
		});
		aliasItem.mlnr = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingFile.setAlias(aliasItem.item.getText().trim());
				setItemMessage(aliasItem, null);
			}
		};
		aliasItem.item.addModifyListener(aliasItem.mlnr);
		aliasItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						aliasItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Alias);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Alias);
				helpDialog.open();
			}
		});

		aliasItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		aliasItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		aliasItem.wrapc.maxHeight = aliasItem.clear.computeSize(10, 10).y;
		aliasItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		aliasItem.clear.setLayoutData(aliasItem.wrapc);
		aliasItem.clear.setImage(DialogComboItemClear.ClearImage);
		aliasItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetAlias();
				aliasItem.item.removeModifyListener(aliasItem.mlnr);
				// With the listener detached, the text is reset to whatever getAlias returns after
				// unset.
				aliasItem.item.setText(packagingFile.getAlias());
				aliasItem.item.addModifyListener(aliasItem.mlnr);
				setItemMessage(aliasItem, null);
			}
		});
		aliasItem.deco = new ControlDecoration(aliasItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 3. CLASS */
		classItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Class);
		classItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Class);

		// A single-line text holding the item's clazz value, with the same modify and clear
		// handling as module.
		classItem.item = toolkit
				.createText(composite, packagingFile.getClazz());
		classItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		classItem.mlnr = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingFile.setClazz(classItem.item.getText().trim());
				setItemMessage(classItem, null);
			}
		};
		classItem.item.addModifyListener(classItem.mlnr);
		classItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						classItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Class);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Class);
				helpDialog.open();
			}
		});

		classItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		classItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		classItem.wrapc.maxHeight = classItem.clear.computeSize(10, 10).y;
		classItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		classItem.clear.setLayoutData(classItem.wrapc);
		classItem.clear.setImage(IDialogItem.ClearImage);
		classItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetClazz();
				classItem.item.removeModifyListener(classItem.mlnr);
				// Listener detached during reset, as for module.
				classItem.item.setText(packagingFile.getClazz());
				classItem.item.addModifyListener(classItem.mlnr);
				setItemMessage(classItem, null);
			}
		});
		classItem.deco = new ControlDecoration(classItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 3. FOLDERS */
		foldersItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Folders);
		foldersItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Folders);

		// Shows the item's folders value only; the text is disabled below, so this page never
		// edits it.
		foldersItem.item = toolkit.createText(composite,
				packagingFile.getFolders());
		foldersItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		foldersItem.item.setEnabled(false);
		foldersItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						foldersItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Folders);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Folders);
				helpDialog.open();
			}
		});

		// Placeholder in the clear-button column, so the next field starts at the first column of
		// a new row.
		TableWrapTools.createPlaceholder(toolkit, composite);

		/* 3. HFSPATH */
		hfspathItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Hfspath);
		hfspathItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Hfspath);

		// The HFS path text follows the same modify, trim and clear pattern as the other
		// single-line texts.
		hfspathItem.item = toolkit.createText(composite,
				packagingFile.getHfspath());
		hfspathItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		hfspathItem.mlnr = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingFile.setHfspath(hfspathItem.item.getText().trim());
				setItemMessage(hfspathItem, null);
			}
		};
		hfspathItem.item.addModifyListener(hfspathItem.mlnr);
		hfspathItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						hfspathItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfspath);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfspath);
				helpDialog.open();
			}
		});

		hfspathItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		hfspathItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		hfspathItem.wrapc.maxHeight = hfspathItem.clear.computeSize(10, 10).y;
		hfspathItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		hfspathItem.clear.setLayoutData(hfspathItem.wrapc);
		hfspathItem.clear.setImage(IDialogItem.ClearImage);
		hfspathItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetHfspath();
				hfspathItem.item.removeModifyListener(hfspathItem.mlnr);
				// Listener detached during reset, as for module.
				hfspathItem.item.setText(packagingFile.getHfspath());
				hfspathItem.item.addModifyListener(hfspathItem.mlnr);
				setItemMessage(hfspathItem, null);
			}
		});
		hfspathItem.deco = new ControlDecoration(hfspathItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 3. LEPARM */
		leparmItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_DetailsSection_Label_Leparm);
		leparmItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_DetailsSection_Tooltip_Leparm);

		// The LE parameter text follows the same pattern.
		leparmItem.item = toolkit
				.createText(composite, packagingFile.getLeparm());
		leparmItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		leparmItem.mlnr = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingFile.setLeparm(leparmItem.item.getText().trim());
				setItemMessage(leparmItem, null);
			}
		};
		leparmItem.item.addModifyListener(leparmItem.mlnr);
		leparmItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						leparmItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpLbl_Leparm);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_DetailsSection_HelpTxt_Leparm);
				helpDialog.open();
			}
		});

		leparmItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		leparmItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		leparmItem.wrapc.maxHeight = leparmItem.clear.computeSize(10, 10).y;
		leparmItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		leparmItem.clear.setLayoutData(leparmItem.wrapc);
		leparmItem.clear.setImage(IDialogItem.ClearImage);
		leparmItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetLeparm();
				leparmItem.item.removeModifyListener(leparmItem.mlnr);
				// Listener detached during reset, as for module.
				leparmItem.item.setText(packagingFile.getLeparm());
				leparmItem.item.addModifyListener(leparmItem.mlnr);
				setItemMessage(leparmItem, null);
			}
		});
		leparmItem.deco = new ControlDecoration(leparmItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		// The section itself becomes the Details tab's control, and its composite is attached as
		// the section client.
		return detailsSection;
	}

	/****************************************************************************
	 * General tab contents
	 ****************************************************************************/
	private Composite createContentsGeneralTab(Composite parent,
			FormToolkit toolkit) {

		/* GENERAL SECTION */
		generalSection = toolkit.createSection(parent, Section.DESCRIPTION
				| Section.TITLE_BAR);
		// Same archived-language test as the Details tab.
		if (languageDefinition != null && languageDefinition.isArchived())
			generalSection.setEnabled(false);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100);
		generalSection.setLayoutData(formData);
		generalSection.setLayout(new GridLayout(1, false));
		generalSection
				.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_Header);
		generalSection
				.setDescription(Messages.FileMetadata_PropertiesPage_GeneralSection_Description);

		/* GENERAL SECTION COMPOSITE */
		Composite composite = toolkit.createComposite(generalSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		// Three columns per row: a label, then either a one-column value with a placeholder or a
		// two-column value; check boxes span two columns and are followed by a clear button or a
		// placeholder.
		layout.numColumns = 3;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		generalSection.setClient(composite);

		/* GENERAL SECTION SPACER */
		TableWrapTools.createSpacer(toolkit, composite, 5, 3);

		/* 1a. PACKAGING LANGUAGE NAME */
		languageNameItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Name_PLang);
		languageNameItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PLang);

		// Read-only wrapping text with a black foreground, so the name stays readable although it
		// cannot be edited.
		languageNameItem.item = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		languageNameItem.item.setText(packagingLanguage.getName());
		languageNameItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		languageNameItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						languageNameItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PLang);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PLang);
				helpDialog.open();
			}
		});

		// A 20-pixel placeholder in the third column completes the row after the one-column
		// language name.
		TableWrapTools.createPlaceholder(toolkit, composite, 20);

		/* 1a. PACKAGING LANGUAGE DESCRIPTION */
		languageDescriptionItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Description_PLang);
		languageDescriptionItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PLang);

		languageDescriptionItem.item = new Text(composite, SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		// toNonNull is needed because SWT Text.setText rejects a null argument.
		languageDescriptionItem.item.setText(Verification
				.toNonNull(packagingLanguage.getDescription()));
		languageDescriptionItem.item.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		languageDescriptionItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		languageDescriptionItem.wrap = new TableWrapData(
				TableWrapData.FILL, TableWrapData.FILL, 1, 2);
		languageDescriptionItem.wrap.heightHint = 60;
		languageDescriptionItem.item.setLayoutData(languageDescriptionItem.wrap);

		languageDescriptionItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						languageDescriptionItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PLang);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PLang);
				helpDialog.open();
			}
		});

		/* 1a. SPACER */
		TableWrapTools.createSpacer(toolkit, composite, 1, 3);

		/* 1b. PACKAGING FOLDER NAME */
		folderNameItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Name_PFold);
		folderNameItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PFold);

		// Folder name spans two columns, which fills the row without a placeholder.
		folderNameItem.item = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		folderNameItem.item.setText(packagingFolder.getName());
		folderNameItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		folderNameItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL, TableWrapData.FILL, 1, 2));
		folderNameItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						folderNameItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PFold);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PFold);
				helpDialog.open();
			}
		});
		folderNameItem.deco = new ControlDecoration(folderNameItem.item,
				(SWT.TOP | SWT.LEFT), composite);

		/* 1b. PACKAGING FOLDER DESCRIPTION */
		folderDescriptionItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Description_PFold);
		folderDescriptionItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PFold);

		folderDescriptionItem.item = new Text(composite, SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		// Folder description, read-only, with null turned into an empty string.
		folderDescriptionItem.item.setText(Verification
				.toNonNull(packagingFolder.getDescription()));
		folderDescriptionItem.item.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		folderDescriptionItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		folderDescriptionItem.wrap = new TableWrapData(
				TableWrapData.FILL, TableWrapData.FILL, 1, 2);
		folderDescriptionItem.wrap.heightHint = 60;
		folderDescriptionItem.item.setLayoutData(folderDescriptionItem.wrap);
		folderDescriptionItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						folderDescriptionItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PFold);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PFold);
				helpDialog.open();
			}
		});

		/* 1c. SPACER */
		TableWrapTools.createSpacer(toolkit, composite, 1, 3);

		/* 1c. PACKAGING FILE NAME */
		fileNameItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Name_PFile);
		fileNameItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PFile);

		// The file name shown is the name set on the packaging item; validate reports a blank name
		// on this text's decoration.
		fileNameItem.item = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		fileNameItem.item.setText(packagingFile.getName());
		fileNameItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		fileNameItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL, TableWrapData.FILL, 1, 2));
		fileNameItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						fileNameItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PFile);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PFile);
				helpDialog.open();
			}
		});
		// The only decoration on this tab that validate uses for a general-tab error; a blank name
		// also swaps the General tab icon.
		fileNameItem.deco = new ControlDecoration(fileNameItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 1c. PACKAGING FILE DESCRIPTION */
		fileDescriptionItem.label = toolkit
				.createLabel(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Description_PFile);
		fileDescriptionItem.label
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PFile);

		// The only editable text on this tab; it starts from the item's description, with null
		// shown as empty.
		fileDescriptionItem.item = toolkit.createText(composite,
				Verification.toNonNull(packagingFile.getDescription()),
				SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		fileDescriptionItem.wrap = new TableWrapData(
				TableWrapData.FILL, TableWrapData.FILL, 1, 2);
		fileDescriptionItem.wrap.heightHint = 60;
		fileDescriptionItem.item.setLayoutData(fileDescriptionItem.wrap);
		fileDescriptionItem.mlnr = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each edit stores the trimmed text as the file item's description.
				packagingFile.setDescription(fileDescriptionItem.item.getText()
						.trim());
				setItemMessage(fileDescriptionItem, null);
			}
		};
		fileDescriptionItem.item.addModifyListener(fileDescriptionItem.mlnr);

		fileDescriptionItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						fileDescriptionItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PFile);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PFile);
				helpDialog.open();
			}
		});
		fileDescriptionItem.deco = new ControlDecoration(
				fileDescriptionItem.item, (SWT.TOP | SWT.LEFT),
				composite);

		/* 1c. SPACER */
		TableWrapTools.createSpacer(toolkit, composite, 5, 3);

		/* 2. DELETED */
		deletedItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Deleted,
						SWT.CHECK);
		deletedItem.item
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Deleted);
		deletedItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// Each check box starts from the matching flag on the file item.
		deletedItem.item.setSelection(packagingFile.isDeleted());
		deletedItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the check box state as an explicit flag on the file item.
				packagingFile.setDeleted(deletedItem.item.getSelection());
				setItemMessage(deletedItem, null);
			}
		};
		deletedItem.item.addSelectionListener(deletedItem.slnr);
		deletedItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						deletedItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Deleted);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Deleted);
				helpDialog.open();
			}
		});

		deletedItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		deletedItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		deletedItem.wrapc.maxHeight = deletedItem.clear.computeSize(10, 10).y;
		deletedItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		deletedItem.clear.setLayoutData(deletedItem.wrapc);
		deletedItem.clear.setImage(DialogButtonItemClear.ClearImage);
		deletedItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unset removes the explicit flag, and the box is redrawn from isDeleted, so it
				// shows what the item reports without an explicit setting.
				packagingFile.unsetDeleted();
				deletedItem.item.setSelection(packagingFile.isDeleted());
				setItemMessage(deletedItem, null);
			}
		});
		deletedItem.deco = new ControlDecoration(deletedItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 3. SHIPPED -- disabled */
		shippedItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Shipped,
						SWT.CHECK);
		shippedItem
				.item
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Shipped);
		shippedItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// The shipped state is only shown and cannot be changed here, yet validate still reads
		// isShipped to require disttype, mcsclass and at least one packaging detail.
		shippedItem.item.setSelection(packagingFile.isShipped());
		shippedItem.item.setEnabled(false);
		shippedItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						shippedItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Shipped);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Shipped);
				helpDialog.open();
			}
		});

		// No clear button for a disabled box; a placeholder keeps the three-column grid aligned.
		TableWrapTools.createPlaceholder(toolkit, composite);

		/* 3. IGNORE */
		ignoreItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Ignore,
						SWT.CHECK);
		ignoreItem.item
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Ignore);
		ignoreItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// Ignore follows the same set and unset pattern as deleted.
		ignoreItem.item.setSelection(packagingFile.isIgnore());
		ignoreItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.setIgnore(ignoreItem.item.getSelection());
				setItemMessage(ignoreItem, null);
			}
		};
		ignoreItem.item.addSelectionListener(ignoreItem.slnr);
		ignoreItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						ignoreItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Ignore);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Ignore);
				helpDialog.open();
			}
		});

		ignoreItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		ignoreItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		ignoreItem.wrapc.maxHeight = ignoreItem.clear.computeSize(10, 10).y;
		ignoreItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		ignoreItem.clear.setLayoutData(ignoreItem.wrapc);
		ignoreItem.clear.setImage(DialogButtonItemClear.ClearImage);
		ignoreItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetIgnore();
				ignoreItem.item.setSelection(packagingFile.isIgnore());
				setItemMessage(ignoreItem, null);
			}
		});
		ignoreItem.deco = new ControlDecoration(ignoreItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 4. JCLIN */
		jclinItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Jclin,
						SWT.CHECK);
		jclinItem.item.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Jclin);
		jclinItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// jclin can be changed but has no clear button, so this page has no way to unset it.
		jclinItem.item.setSelection(packagingFile.isJclin());
		jclinItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.setJclin(jclinItem.item.getSelection());
				setItemMessage(jclinItem, null);
			}
		};
		jclinItem.item.addSelectionListener(jclinItem.slnr);
		jclinItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						jclinItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Jclin);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Jclin);
				helpDialog.open();
			}
		});

		// The placeholder takes the clear-button cell for jclin.
		TableWrapTools.createPlaceholder(toolkit, composite);
		jclinItem.deco = new ControlDecoration(jclinItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 4. UPDATED */
		updatedItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Updated,
						SWT.CHECK);
		updatedItem.item
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Updated);
		updatedItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// Updated follows the set and unset pattern.
		updatedItem.item.setSelection(packagingFile.isUpdated());
		updatedItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.setUpdated(updatedItem.item.getSelection());
				setItemMessage(updatedItem, null);
			}
		};
		updatedItem.item.addSelectionListener(updatedItem.slnr);
		updatedItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						updatedItem.item.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Updated);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Updated);
				helpDialog.open();
			}
		});

		updatedItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		updatedItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		updatedItem.wrapc.maxHeight = updatedItem.clear.computeSize(10, 10).y;
		updatedItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		updatedItem.clear.setLayoutData(updatedItem.wrapc);
		updatedItem.clear.setImage(DialogButtonItemClear.ClearImage);
		updatedItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetUpdated();
				updatedItem.item.setSelection(packagingFile.isUpdated());
				setItemMessage(updatedItem, null);
			}
		});
		updatedItem.deco = new ControlDecoration(updatedItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 5. JCLINCS -- disabled */
		jclincsItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Jclincs,
						SWT.CHECK);
		jclincsItem.item
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Jclincs);
		jclincsItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// Shown disabled, like shipped, so its value comes only from the item.
		jclincsItem.item.setSelection(packagingFile.isJclincs());
		jclincsItem.item.setEnabled(false);
		jclincsItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(jclincsItem.item
						.getShell(), SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Jclincs);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Jclincs);
				helpDialog.open();
			}
		});

		TableWrapTools.createPlaceholder(toolkit, composite);

		/* 6. TRANSFORM */
		transformItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Transform,
						SWT.CHECK);
		transformItem.item
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Transform);
		transformItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// Transform follows the set and unset pattern.
		transformItem.item.setSelection(packagingFile.isTransform());
		transformItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.setTransform(transformItem.item.getSelection());
				setItemMessage(transformItem, null);
			}
		};
		transformItem.item.addSelectionListener(transformItem.slnr);
		transformItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						transformItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Transform);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Transform);
				helpDialog.open();
			}
		});

		transformItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		transformItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		transformItem.wrapc.maxHeight = transformItem.clear.computeSize(10, 10).y;
		transformItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		transformItem.clear.setLayoutData(transformItem.wrapc);
		transformItem.clear.setImage(DialogButtonItemClear.ClearImage);
		transformItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetTransform();
				transformItem.item.setSelection(packagingFile.isTransform());
				setItemMessage(transformItem, null);
			}
		});
		transformItem.deco = new ControlDecoration(transformItem.item,
				(SWT.TOP | SWT.LEFT), composite);

		/* 6. VPL */
		vplItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_Vpl,
						SWT.CHECK);
		vplItem.item.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_Vpl);
		vplItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// VPL follows the set and unset pattern.
		vplItem.item.setSelection(packagingFile.isVpl());
		vplItem.slnr = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.setVpl(vplItem.item.getSelection());
				setItemMessage(vplItem, null);
			}
		};
		vplItem.item.addSelectionListener(vplItem.slnr);
		vplItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(vplItem.item.getShell(),
						SWT.OK | SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_Vpl);
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpTxt_Vpl);
				helpDialog.open();
			}
		});

		vplItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		vplItem.wrapc = new TableWrapData(TableWrapData.FILL,
				TableWrapData.FILL, 1, 1);
		vplItem.wrapc.maxHeight = vplItem.clear.computeSize(10, 10).y;
		vplItem.clear.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		vplItem.clear.setLayoutData(vplItem.wrapc);
		vplItem.clear.setImage(DialogButtonItemClear.ClearImage);
		vplItem.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				packagingFile.unsetVpl();
				vplItem.item.setSelection(packagingFile.isVpl());
				setItemMessage(vplItem, null);
			}
		});
		vplItem.deco = new ControlDecoration(vplItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* 8. NON-IMPACTING -- disabled */
		nonImpactingItem.item = toolkit
				.createButton(
						composite,
						Messages.FileMetadata_PropertiesPage_GeneralSection_Label_NonImpacting,
						SWT.CHECK);
		nonImpactingItem
				.item
				.setToolTipText(Messages.FileMetadata_PropertiesPage_GeneralSection_Tooltip_NonImpacting);
		nonImpactingItem.item.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		// Disabled; resetPackagingItem copies this value from the folder item when it rebuilds the
		// file.
		nonImpactingItem.item.setSelection(packagingFile.isNonImpacting());
		nonImpactingItem.item.setEnabled(false);
		nonImpactingItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(
						nonImpactingItem.item.getShell(), SWT.OK
								| SWT.ICON_WORKING);
				helpDialog
						.setText(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_NonImpacting);
				// The help box uses the help label string both as its title and as its message
				// text.
				helpDialog
						.setMessage(Messages.FileMetadata_PropertiesPage_GeneralSection_HelpLbl_NonImpacting);
				helpDialog.open();
			}
		});

		TableWrapTools.createPlaceholder(toolkit, composite);

		// As with the other tabs, the section is returned as the tab control.
		return generalSection;
	}

	/****************************************************************************
	 * Package tab contents
	 ****************************************************************************/
	private Composite createContentsPackageTab(Composite parent,
			FormToolkit toolkit) {

		/* PACKAGE SECTION */
		packageSection = toolkit.createSection(parent, Section.DESCRIPTION
				| Section.TITLE_BAR);
		// Same archived-language test as the other tabs.
		if (languageDefinition != null && languageDefinition.isArchived())
			packageSection.setEnabled(false);
		FormData formData = new FormData();
		// The top edge is attached to generalSection, so the General tab must already exist;
		// createContents builds it first.
		formData.top = new FormAttachment(generalSection, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100, -10);
		formData.bottom = new FormAttachment(100, 0);
		packageSection.setLayoutData(formData);
		packageSection.setLayout(new GridLayout(1, false));
		packageSection
				.setText(Messages.FileMetadata_PropertiesPage_PackageSection_Header);
		packageSection
				.setDescription(Messages.FileMetadata_PropertiesPage_PackageSection_Description);

		/* PACKAGE SECTION COMPOSITE */
		Composite composite = toolkit.createComposite(packageSection);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the table on the left and the column of buttons on the right; the selection
		// composite below spans both.
		composite.setLayout(new GridLayout(2, false));

		/* TABLE COMPOSITE */
		Composite tableComposite = toolkit.createComposite(composite);

		/* PACKAGING DETAILS TABLE */
		tableItem.item = toolkit.createTable(tableComposite, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableItem.item.setHeaderVisible(true);
		tableItem.item.setLinesVisible(true);
		toolkit.setBorderStyle(SWT.BORDER);
		tableItem.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// For example, a 20-pixel row height gives a 200-pixel height hint, enough for
		// tableItemMinimum rows.
		tableItem.grid.heightHint = tableItem.item.getItemHeight()
				* tableItemMinimum;
		tableComposite.setLayoutData(tableItem.grid);
		tableComposite.setLayout(new FillLayout());
		tableItem.deco = new ControlDecoration(tableItem.item, (SWT.TOP
				| SWT.LEFT), composite);

		/* PACKAGING DETAILS TABLE DATA */
		TableColumnLayout tableLayout = new TableColumnLayout();
		TableColumn tableColumn = new TableColumn(tableItem.item, SWT.NULL);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(40, true));
		tableColumn
				.setText(Messages.FileMetadata_PropertiesPage_PackageSection_Table_Column_Name);
		tableColumn = new TableColumn(tableItem.item, SWT.NULL);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(60, true));
		tableColumn
				.setText(Messages.FileMetadata_PropertiesPage_PackageSection_Table_Column_Description);
		tableComposite.setLayout(tableLayout);

		tableItem.viewer = new TableViewer(tableItem.item);
		tableItem.viewer.setContentProvider(new ArrayContentProvider());
		tableItem.viewer.setLabelProvider(new PackagingDetailsFileLabelProvider());
		// The input is the file item's own details list. add, remove and the move methods change
		// that list and then update the viewer, keeping the two in step.
		tableItem.viewer.setInput(packagingFile.getPackagingDetails());
		// Every selection change updates the button states first and then the detail fields below
		// the table.
		tableItem.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
				updateSelection();
			}
		});
		// Opening a row (for example by double-click) edits it, just like the Edit button.
		tableItem.viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				editPackagingDetails();
			}
		});

		/* BUTTON COMPOSITE */
		Composite buttonComposite = toolkit.createComposite(composite);
		buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, true));
		buttonComposite.setLayout(new GridLayout(1, false));

		/* BUTTONS */
		tableItem.add = toolkit
				.createButton(
						buttonComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Table_Button_Add,
						SWT.PUSH);
		// Each button fills the button column's width and stays at its top.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.applyTo(tableItem.add);
		tableItem.add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addPackagingDetails();
			}
		});
		tableItem.edit = toolkit
				.createButton(
						buttonComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Table_Button_Edit,
						SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.applyTo(tableItem.edit);
		tableItem.edit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editPackagingDetails();
			}
		});
		tableItem.remove = toolkit
				.createButton(
						buttonComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Table_Button_Remove,
						SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.applyTo(tableItem.remove);
		tableItem.remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removePackagingDetails();
			}
		});
		tableItem.up = toolkit.createButton(buttonComposite,
				Messages.FileMetadata_PropertiesPage_PackageSection_Table_Button_Up,
				SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.applyTo(tableItem.up);
		tableItem.up.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveUpPackagingDetails();
			}
		});
		tableItem.down = toolkit
				.createButton(
						buttonComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Table_Button_Down,
						SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.applyTo(tableItem.down);
		tableItem.down.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveDownPackagingDetails();
			}
		});

		/* SELECTION COMPOSITE */
		Composite selectionComposite = toolkit.createComposite(composite);
		// The selection area spans both columns beneath the table and holds label and value pairs.
		GridData selectionGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
		selectionGrid.horizontalSpan = 2;
		selectionComposite.setLayoutData(selectionGrid);
		selectionComposite.setLayout(new GridLayout(2, false));

		// A separator across the two columns between the table and the detail fields.
		GridTools.createSeparator(selectionComposite, 2);

		/* PACKAGING DETAILS: ID */
		idItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Id);
		idItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		// Empty until a row is selected; updateSelection fills it from the selected detail.
		idItem.item.setText("");
		idItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		idItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		idItem.grid.widthHint = selectionTxtHint;
		idItem.item.setLayoutData(idItem.grid);

		/* PACKAGING DETAILS: MCSTYPE */
		mcstypeItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Mcstype);
		mcstypeItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		mcstypeItem.item.setText("");
		mcstypeItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		mcstypeItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		mcstypeItem.grid.widthHint = selectionTxtHint;
		mcstypeItem.item.setLayoutData(mcstypeItem.grid);

		/* PACKAGING DETAILS: PROCESSOR */
		processItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Process);
		processItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		processItem.item.setText("");
		processItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		processItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		processItem.grid.widthHint = selectionTxtHint;
		processItem.item.setLayoutData(processItem.grid);

		/* PACKAGING DETAILS: BINARY */
		binaryItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Binary);
		binaryItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		binaryItem.item.setText("");
		binaryItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		binaryItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		binaryItem.grid.widthHint = selectionTxtHint;
		binaryItem.item.setLayoutData(binaryItem.grid);

		/* PACKAGING DETAILS: RELFILE-OVERRIDE */
		relfileOverrideItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_RelfileOverride);
		relfileOverrideItem.item = new Text(selectionComposite, SWT.READ_ONLY
				| SWT.WRAP);
		relfileOverrideItem.item.setText("");
		relfileOverrideItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		relfileOverrideItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		relfileOverrideItem.grid.widthHint = selectionTxtHint;
		relfileOverrideItem.item.setLayoutData(relfileOverrideItem.grid);

		/* PACKAGING DETAILS: FMID-OVERRIDE */
		fmidoverrideItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Fmidoverride);
		fmidoverrideItem.item = new Text(selectionComposite, SWT.READ_ONLY
				| SWT.WRAP);
		fmidoverrideItem.item.setText("");
		fmidoverrideItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		fmidoverrideItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		fmidoverrideItem.grid.widthHint = selectionTxtHint;
		fmidoverrideItem.item.setLayoutData(fmidoverrideItem.grid);

		/* PACKAGING DETAILS: EXTENSION */
		extensionItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Extension);
		extensionItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		extensionItem.item.setText("");
		extensionItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		extensionItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		extensionItem.grid.widthHint = selectionTxtHint;
		extensionItem.item.setLayoutData(extensionItem.grid);

		/* PACKAGING DETAILS: FOLDER */
		folderItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Folder);
		folderItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		folderItem.item.setText("");
		folderItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		folderItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		folderItem.grid.widthHint = selectionTxtHint;
		folderItem.item.setLayoutData(folderItem.grid);

		/* PACKAGING DETAILS: DISTNAME */
		distnameItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Distname);
		distnameItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		distnameItem.item.setText("");
		distnameItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		distnameItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		distnameItem.grid.widthHint = selectionTxtHint;
		distnameItem.item.setLayoutData(distnameItem.grid);

		/* PACKAGING DETAILS: SHIPALIAS */
		shipaliasItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Shipalias);
		shipaliasItem.item = new Text(selectionComposite, SWT.READ_ONLY
				| SWT.WRAP);
		shipaliasItem.item.setText("");
		shipaliasItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		shipaliasItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		shipaliasItem.grid.widthHint = selectionTxtHint;
		shipaliasItem.item.setLayoutData(shipaliasItem.grid);

		/* PACKAGING DETAILS: LOCATION */
		locationItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Location);
		locationItem.item = new Text(selectionComposite, SWT.READ_ONLY
				| SWT.WRAP);
		locationItem.item.setText("");
		locationItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		locationItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		locationItem.grid.widthHint = selectionTxtHint;
		locationItem.item.setLayoutData(locationItem.grid);

		/* PACKAGING DETAILS: DISTLIB */
		distlibItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Distlib);
		distlibItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		distlibItem.item.setText("");
		distlibItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		distlibItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		distlibItem.grid.widthHint = selectionTxtHint;
		distlibItem.item.setLayoutData(distlibItem.grid);

		/* PACKAGING DETAILS: SYSLIB */
		syslibItem.label = toolkit
				.createLabel(
						selectionComposite,
						Messages.FileMetadata_PropertiesPage_PackageSection_Label_Syslib);
		syslibItem.item = new Text(selectionComposite, SWT.READ_ONLY | SWT.WRAP);
		syslibItem.item.setText("");
		syslibItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		syslibItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		syslibItem.grid.widthHint = selectionTxtHint;
		syslibItem.item.setLayoutData(syslibItem.grid);

		// The starting state with no selection: only Add is enabled, and Edit, Remove, Up and Down
		// are off.
		updateEnablement();

		// The composite becomes the section's client only after all its children exist.
		packageSection.setClient(composite);

		return packageSection;
	}

	/**
	 * Opens PackagingDetailsDialog on a new empty detail. On OK with a non-empty id, it marks the
	 * detail as added, appends it to the file's list and to the viewer, and clears the table's
	 * error mark.
	 */
	private void addPackagingDetails() {

		// Refreshes the function cache first so the dialog's FMID choices include functions that
		// were loaded since the page opened.
		updateFunctions();
		PackagingDetailsDialog dialog = new PackagingDetailsDialog(
				tableItem.add.getShell(), teamRepository, projectArea, languageDefinition, 
				systemDefinitionCache, packagingFunctions, packagingFunctionItems, 
				new PackagingDetailFile(new PackagingDetailLanguage()), 
				new PackagingDetails(packagingFile).getName(),
				Messages.PackagingDetails_Dialog_Title_Add, true);
		int result = dialog.open();
		if (result == Dialog.OK) {
			IPackagingDetail packagingDetail = (IPackagingDetail) dialog.getDialogObject();
			// A detail whose id is the empty string is dropped even after OK; the comparison is
			// written so that a null id does not throw.
			if (!"".equals(packagingDetail.getId())) {
				packagingDetail.setAdded(true);
				packagingFile.getPackagingDetails().add(packagingDetail);
				// viewer.add appends just this element, so the existing rows and the current
				// selection stay as they are.
				tableItem.viewer.add(packagingDetail);
				updateSelection();
				setItemMessage(tableItem, null);
			}
		}
	}

	/**
	 * Edit button selected
	 */
	@SuppressWarnings("unchecked")
	private void editPackagingDetails() {

		// Acts on the first selected element. The Edit button needs exactly one selection, but the
		// open listener also calls this method.
		IStructuredSelection selection = ((IStructuredSelection) tableItem.viewer
				.getSelection());
		IPackagingDetail originalDetail = (IPackagingDetail) selection
				.getFirstElement();
		// The function list is refreshed before the dialog opens, as in addPackagingDetails.
		updateFunctions();
		PackagingDetailsDialog dialog = new PackagingDetailsDialog(
				tableItem.add.getShell(), teamRepository, projectArea, languageDefinition,
				systemDefinitionCache, packagingFunctions, packagingFunctionItems,
				originalDetail, new PackagingDetails(packagingFile)
						.getName(originalDetail),
				Messages.PackagingDetails_Dialog_Title_Edit, true);
		int result = dialog.open();
		if (result == Dialog.OK) {
			IPackagingDetail packagingDetail = (IPackagingDetail) dialog
					.getDialogObject();
			if (!"".equals(packagingDetail.getId())) {
				// The dialog result is copied into the existing object, so its identity and place
				// in the list stay the same; viewer.update then repaints only that row.
				originalDetail.update(packagingDetail);
				tableItem.viewer.update(originalDetail, null);
				updateSelection();
				setItemMessage(tableItem, null);
			}
		}
	}

	/**
	 * Move selected packaging detail down.
	 */
	private void moveDownPackagingDetails() {

		// The Down button is enabled only when the selected detail is not last, so index + 1 stays
		// in range. Example with [A, B, C] and A selected: index 0, remove gives [B, C], insert at
		// 1 gives [B, A, C].
		IStructuredSelection selection = ((IStructuredSelection) tableItem.viewer
				.getSelection());
		IPackagingDetail packagingDetails = (IPackagingDetail) selection.getFirstElement();
		int index = packagingFile.getPackagingDetails().indexOf(packagingDetails);
		packagingFile.getPackagingDetails().remove(packagingDetails);
		packagingFile.getPackagingDetails().add(index + 1, packagingDetails);
		// The input is set again and refreshed to redraw the new order, then the same element is
		// reselected and the button states are recomputed for its new position.
		tableItem.viewer.setInput(packagingFile.getPackagingDetails());
		tableItem.viewer.refresh();
		tableItem.viewer.setSelection(selection);
		updateEnablement();
	}

	/**
	 * Move selected packaging detail up.
	 */
	private void moveUpPackagingDetails() {

		// The Up button is enabled only when the selected detail is not first, so index - 1 is
		// never negative. Example with [A, B, C] and B selected: index 1, remove gives [A, C],
		// insert at 0 gives [B, A, C].
		IStructuredSelection selection = ((IStructuredSelection) tableItem.viewer
				.getSelection());
		IPackagingDetail packagingDetails = (IPackagingDetail) selection.getFirstElement();
		int index = packagingFile.getPackagingDetails().indexOf(packagingDetails);
		packagingFile.getPackagingDetails().remove(packagingDetails);
		packagingFile.getPackagingDetails().add(index - 1, packagingDetails);
		tableItem.viewer.setInput(packagingFile.getPackagingDetails());
		tableItem.viewer.refresh();
		tableItem.viewer.setSelection(selection);
		updateEnablement();
	}

	/**
	 * Remove selected packaging detail.
	 */
	private void removePackagingDetails() {

		// The table has no SWT.MULTI style, so the selection holds at most one detail, and
		// removing the first element removes the whole selection.
		IStructuredSelection selection = ((IStructuredSelection) tableItem.viewer
				.getSelection());
		IPackagingDetail packagingDetail = (IPackagingDetail) selection
				.getFirstElement();
		packagingFile.getPackagingDetails().remove(packagingDetail);
		tableItem.viewer.remove(packagingDetail);
		// Once the row is gone nothing is selected, so updateSelection blanks every detail field.
		updateSelection();
	}

	/**
	 * Update button enablement.
	 */
	@SuppressWarnings("unchecked")
	private void updateEnablement() {

		// Recomputes all five buttons from the current selection and the file item's details list.
		IStructuredSelection selection = ((IStructuredSelection) tableItem.viewer
				.getSelection());

		// Ensure consistency between data and selection
		boolean haveData = !packagingFile.getPackagingDetails().isEmpty();

		tableItem.add.setEnabled(true);
		// Edit needs exactly one selected detail, while Remove accepts any non-empty selection.
		tableItem.edit.setEnabled(haveData && selection.size() == 1);
		tableItem.remove.setEnabled(haveData && !selection.isEmpty());
		if (selection.isEmpty()) {
			tableItem.up.setEnabled(false);
			tableItem.down.setEnabled(false);
		} else {
			// Up and Down depend on where the first selected element sits in the list. Example
			// with size 3: index 0 gives Up off and Down on, index 2 gives Up on and Down off,
			// index 1 gives both on.
			Object first = selection.getFirstElement();
			int size = packagingFile.getPackagingDetails().size();
			int index = packagingFile.getPackagingDetails().indexOf(first);
			if (size == 0 || index == 0) {
				tableItem.up.setEnabled(false);
			} else {
				tableItem.up.setEnabled(true);
			}
			if (size == 0 || index == size - 1) {
				tableItem.down.setEnabled(false);
			} else {
				tableItem.down.setEnabled(true);
			}
		}
	}

	/**
	 * Update the fields showing the selected packaging detail.
	 */
	@SuppressWarnings("unchecked")
	private void updateSelection() {

		// Shows the fields of the first selected detail, or blanks them all when nothing is
		// selected.
		IStructuredSelection selection1 = ((IStructuredSelection) tableItem.viewer
				.getSelection());
		IPackagingDetail packagingDetail = (IPackagingDetail) selection1
				.getFirstElement();
		if (packagingDetail != null) {
			// Enumerated fields go through their toString helpers with "" as the default, so an
			// unset value shows as blank.
			idItem.item.setText(Id.toString(packagingDetail.getId(), ""));
			mcstypeItem.item.setText(Mcstype.toString(
					packagingDetail.getMcstype(), ""));
			processItem.item.setText(Processor.toString(
					packagingDetail.getProcessor(), ""));
			// Plain string fields go through toNonNull, because SWT Text.setText rejects null.
			binaryItem.item.setText(Verification.toNonNull(packagingDetail
					.getBinary()));
			relfileOverrideItem.item.setText(Verification
					.toNonNull(packagingDetail.getRelfileOverride(), ""));
			// The FMID override is shown by its function name, looked up through
			// packagingFunctions.
			fmidoverrideItem.item.setText(Packaging.getFunctionName(
					packagingFunctions, packagingDetail.getFmidoverride()));
			extensionItem.item.setText(Verification.toNonNull(packagingDetail
					.getExtension(), ""));
			folderItem.item.setText(Verification.toNonNull(packagingDetail
					.getFolder(), ""));
			distnameItem.item.setText(Verification.toNonNull(packagingDetail
					.getDistname()));
			shipaliasItem.item.setText(Verification.toNonNull(packagingDetail
					.getShipalias()));
			// Dataset handles are shown as names resolved by getDatasetName, which may load the
			// dataset from the repository.
			locationItem.item.setText(getDatasetName(packagingDetail
					.getLocation()));
			distlibItem.item.setText(getDatasetName(packagingDetail.getDistlib()));
			syslibItem.item.setText(getDatasetName(packagingDetail.getSyslib()));
		} else {
			idItem.item.setText("");
			mcstypeItem.item.setText("");
			processItem.item.setText("");
			binaryItem.item.setText("");
			relfileOverrideItem.item.setText("");
			fmidoverrideItem.item.setText("");
			extensionItem.item.setText("");
			folderItem.item.setText("");
			distnameItem.item.setText("");
			shipaliasItem.item.setText("");
			locationItem.item.setText("");
			distlibItem.item.setText("");
			syslibItem.item.setText("");
		}
	}

	/**
	 * Get the language definition corresponding to the file type and repository
	 * source file.
	 * <p>
	 * 
	 * @param teamRepository
	 * @param resource
	 * @param metadata
	 * @param shareable
	 * @param monitor
	 * @return ILanguageDefinition
	 */
	private ILanguageDefinition fetchLanguageDefinition(
			ITeamRepository teamRepository, IResource resource,
			IMetadata metadata, IShareable shareable, IProgressMonitor monitor) {

		// Reads the file's current versionable properties through the concrete Metadata type.
		Map<String, String> propertyMap = ((Metadata) metadata)
				.getVersionableProperties().getCurrentProperties();
		// A language UUID stored on the file takes precedence; the default-pattern lookup runs
		// only when that property is absent.
		if (propertyMap
				.containsKey("team.enterprise.language.definition")) { //$NON-NLS-1$
			// Looks up the repository's system definition client library to fetch the definition
			// by UUID.
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) teamRepository
					.getClientLibrary(ISystemDefinitionModelClient.class);
			String uuid = propertyMap
					.get("team.enterprise.language.definition"); //$NON-NLS-1$
			com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition languageDefinition = null;
			try {
				// Builds an item handle from the stored UUID and fetches the complete definition;
				// a TeamRepositoryException is printed and leaves the result null.
				languageDefinition = client
						.fetchSystemDefinitionComplete(
								(ISystemDefinitionHandle) ILanguageDefinition.ITEM_TYPE
										.createItemHandle(UUID.valueOf(uuid),
												null), true, monitor);
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
			// Returned as a language definition without a type check; initialize then tests for
			// null and for the z/OS type.
			return (ILanguageDefinition) languageDefinition;
		}
		// Fallback: runs the default-language job and blocks on join, then reads the result that
		// the worker thread stored through the synchronized setter.
		SystemDefinitionJob job = getLanguageDefinitionJob(teamRepository,
				resource, shareable);
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If join was interrupted, the result read here may still be the previous value or null.
		return getLanguageResult();
	}

	/**
	 * Return the Context help Id.
	 * <p>
	 * 
	 * @return String
	 */
	private String getContextHelpId() {
		// Same id that the constructor attaches to the parent composite for F1 help.
		return "com.ibm.team.enterprise.smpe.ui.propertypage_filesmpepackaging"; //$NON-NLS-1$
	}

	/**
	 * Return the dataset name given a dataset handle.
	 * <p>
	 * 
	 * @param dataSetDefinitionHandle
	 * @return String
	 */
	private String getDatasetName(IDataSetDefinitionHandle dataSetDefinitionHandle) {

		// An unset handle shows as blank.
		if (!Verification.isNonNull(dataSetDefinitionHandle))
			return "";
		// The UUID string is the key for both caches. The lookup order is the dataset handle
		// cache, then the dataset cache, then a repository load; the first hit wins.
		String uuid = dataSetDefinitionHandle.getItemId().getUuidValue();
		ICacheItem<ISystemDefinitionHandle> datasetHandleCacheItem = ItemCacheFactory
				.getDatasetHandle(teamRepository, projectArea);
		if (datasetHandleCacheItem != null
				&& datasetHandleCacheItem.containsUuid(uuid)) {
			// Entries in the handle cache are cast to the system definition type to read their
			// name.
			return ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition) datasetHandleCacheItem
					.getUuid(uuid)).getName();
		}
		ICacheItem<IResourceDefinition> datasetCacheItem = ItemCacheFactory
				.getDataset(teamRepository, projectArea);
		if (datasetCacheItem != null && datasetCacheItem.containsUuid(uuid)) {
			return ((IResourceDefinition) datasetCacheItem.getUuid(uuid))
					.getName();
		}
		// UUID.valueOf is called only to test the string; a malformed value returns the localized
		// invalid-UUID message and no load is tried.
		try {
			UUID.valueOf(uuid); 
		} catch (Exception e) {
			return Messages.FileMetadata_PropertiesPage_PackageSection_Error_InvalidUuid;
		}
		try {
			// addDataset loads the dataset into the cache and returns it; a null result shows the
			// raw UUID instead of a name.
			IResourceDefinition resourceDefinition = ItemCacheFactory
				.addDataset(teamRepository, projectArea, uuid);
			if (resourceDefinition == null)
				return uuid;
			return resourceDefinition.getName();
		} catch (TeamRepositoryException e) {
			// A repository failure is printed and falls through to showing the raw UUID.
			e.printStackTrace();
		}

		return uuid;
	}

	/**
	 * Get default pattern for the resource.
	 * <p>
	 * 
	 * @param resource
	 * @param shareable
	 * @return String
	 */
	private String getDefaultPattern(IResource resource, IShareable shareable) {

		// The pattern is the shareable's local path, a dot, and the lowercased file name; for a
		// local path P and a file named ABC.cbl the result is P.abc.cbl.
		return shareable.getLocalPath().toString() + "."
				+ resource.getName().toLowerCase();
	}

	/**
	 * @return the errorStatus
	 */
	@Override
	protected IStatus getErrorStatus() {

		// Null means no recorded error; initialize sets an ERROR status on each failed check.
		return errorStatus;
	}

	/**
	 * Return the GET LANGUAGE DEFINITION job object.
	 * <p>
	 * 
	 * @param teamRepository
	 * @param resource
	 * @param shareable
	 * @return SystemDefinitionJob
	 */
	private SystemDefinitionJob getLanguageDefinitionJob(
			final ITeamRepository teamRepository, final IResource resource,
			final IShareable shareable) {

		// The job runs on a worker thread and asks the client for the complete default language
		// definition that matches getDefaultPattern. A TeamRepositoryException is printed and null
		// is stored, and the job always returns OK, so a failure shows only as a null result.
		SystemDefinitionJob job = new SystemDefinitionJob(
				Messages.FileMetadata_PropertiesPage_Action_GetLanguage, true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {

				ILanguageDefinition result = null;
				ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) teamRepository
						.getClientLibrary(ISystemDefinitionModelClient.class);
				try {
					result = client
							.getDefaultLanguageDefinitionComplete(
									getDefaultPattern(resource, shareable),
									monitor);
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
				// The result goes through the synchronized setter because fetchLanguageDefinition
				// reads it on the UI thread after join.
				setLanguageResult(result);
				return Status.OK_STATUS;
			}
		};
		return job;
	}

	/**
	 * Get the fetch language definition job results.
	 * <p>
	 * 
	 * @return ILanguageDefinition
	 */
	private ILanguageDefinition getLanguageResult() {

		// Locks on this, the same monitor used by setLanguageResult, so the value written by the
		// job thread is visible here.
		synchronized (this) {
			return languageResult;
		}
	}

	/**
	 * Return the properties of the <code>File</code> object.
	 * <p>
	 * 
	 * @return Properties
	 * @see com.ibm.team.enterprise.smpe.ui.properties.AbstractPackagingMetadataPropertiesComposite#getProperties()
	 */
	@Override
	protected Properties getProperties() {
		// A fresh Properties object on each call; PackagingTools fills it from the folder and file
		// items and also receives removedProperties.
		Properties properties = new Properties();
		packagingTools.resolveFileItemProperties(packagingFolder, packagingFile,
				properties, removedProperties);
		return properties;
	}

	/**
	 * Return any properties that were removed.
	 * <p>
	 * 
	 * @return Properties
	 * @see com.ibm.team.enterprise.smpe.ui.properties.AbstractPackagingMetadataPropertiesComposite#getRemovedProperties()
	 */
	@Override
	protected Properties getRemovedProperties() {
		// Each removed name becomes an entry with an empty value, because Properties, a Hashtable,
		// does not accept null values.
		Properties properties = new Properties();
		for (String name : removedProperties) {
			properties.put(name, ""); //$NON-NLS-1$
		}
		return properties;
	}

	/**
	 * Return the GET FUNCTIONS job object
	 * <p>
	 * 
	 * @param teamRepository
	 * @param projectAreaHandle
	 * @return SystemDefinitionJob
	 */
	private SystemDefinitionJob getSystemDefinitionJob(
			final ITeamRepository teamRepository,
			final IProjectAreaHandle projectAreaHandle) {

		// Loads everything the page needs from the project area: the editor cache, the dataset
		// cache and the dataset handles, the function cache, and the complete project area. It
		// then derives packagingFunctions and packagingFunctionItems from the function cache.
		SystemDefinitionJob job = new SystemDefinitionJob(
				Messages.FileMetadata_PropertiesPage_Action_GetFunctions, true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {

				// Load the dataset and function caches and the project area.
				try {
					// create cache structures
					systemDefinitionCache = new EditorItemCache(teamRepository,
							projectAreaHandle, dbg);

					// load any caches that are missing
					ItemCacheFactory.createDataset(teamRepository,
							projectAreaHandle, dbg);
					// Dataset handles are loaded twice, with 0 and then 1 as the fourth argument.
					ItemCacheFactory.loadDatasetHandle(teamRepository, 
							projectAreaHandle, platform, 0, dbg);
					ItemCacheFactory.loadDatasetHandle(teamRepository,
							projectAreaHandle, platform, 1, dbg);
					// Stores the function cache item in a field, because updateFunctions later
					// rebuilds the lists from it.
					functionCacheItem = ItemCacheFactory.loadFunction(
						teamRepository, projectAreaHandle, platform, dbg);
					// Fetches the full project area item; it is passed to the dialogs and the
					// dataset cache lookups.
					projectArea = (IProjectArea) teamRepository.itemManager()
						.fetchCompleteItem(projectAreaHandle, 
						0, new NullProgressMonitor());
					// If the shared ItemCacheLoad instance reports that a load is in progress, it
					// is marked as loaded.
					ItemCacheLoad itemCacheLoad = ItemCacheLoad.getInstance();
					if (itemCacheLoad.isLoading())
						itemCacheLoad.loaded();
					// The function list and its display array are derived together so that combo
					// positions map to list entries.
					packagingFunctions = functionCacheItem.getItemList();
					packagingFunctionItems = Packaging
							.getFunctionArray(packagingFunctions);

				} catch (TeamRepositoryException e) {
					// Any TeamRepositoryException skips the rest of the block, so fields after the
					// failing step, such as packagingFunctions, stay as they were; the job still
					// returns OK.
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}

		};
		return job;
	}

	/**
	 * Check if the folder is valid based on the language patterns or name.
	 * <p>
	 * 
	 * @param languageDefinition
	 * @param folderResource
	 * @return boolean
	 */
	private boolean isFolderValid(ILanguageDefinition languageDefinition,
			IResource folderResource) {

		// Precondition: the language is a ZosLanguageDefinition with an SMP/E extension, which
		// initialize has already checked.
		IPackagingItemDefinition packagingLanguage = (IPackagingItemDefinition) ((ZosLanguageDefinition) languageDefinition)
				.getSmpePackaging();
		// Candidate folder names, all uppercased, so the final match ignores case.
		List<String> possibilities = new ArrayList<String>();

		// is it a language pattern
		if (Verification.isNonNull(languageDefinition.getDefaultPatterns())) {
			for (IStringHelper stringHelper : languageDefinition
					.getDefaultPatterns()) {
				// Adds each default pattern value as a candidate folder name.
				possibilities.add(stringHelper.getValue().toUpperCase());
			}
		}

		// is it a packaging folder
		if (Verification.isNonBlank(packagingLanguage.getFolders())) {
			// The packaging folders value is split on commas without trimming. For example,
			// "COBOL,COPY" gives COBOL and COPY, while "COBOL, COPY" gives COBOL and " COPY" with
			// a leading space.
			possibilities.addAll(Arrays.asList(packagingLanguage.getFolders()
					.toUpperCase().split(",")));
		}

		// is it a packaging language (same name)
		possibilities.add(packagingLanguage.getName().toUpperCase());
		// The folder is valid when its uppercased name equals any candidate; for example, a folder
		// named cobol matches the candidate COBOL.
		return possibilities.contains(folderResource.getName().toUpperCase());
	}

	/**
	 * Check if the project is shared.
	 * <p>
	 * 
	 * @param project
	 * @return boolean
	 */
	private boolean isProjectShared(IProject project) {
		// Delegates to RepositoryTools.isShared; the constructor calls this once and stores the
		// result.
		return RepositoryTools.isShared(project);
	}

	/**
	 * Reset the packaging item to its original settings.
	 * 
	 * @see com.ibm.team.enterprise.smpe.ui.properties.AbstractPackagingMetadataPropertiesComposite#resetPackagingItem()
	 */
	@Override
	protected void resetPackagingItem() {

		// Rebuilds the file item from the folder item, initializes it, and sets its name from the
		// resource, which discards every edit made on the page.
		packagingFile = new PackagingItemFile(packagingFolder);
		packagingFile.init();
		packagingFile.setName(resource.getName());
		// The non-impacting flag is copied from the folder, because the page shows that check box
		// disabled and never sets it.
		packagingFile.setNonImpacting(packagingFolder.isNonImpacting());
		// Resets each widget to the new item's values through the dialog items' reset methods.
		languageNameItem.reset(packagingLanguage.getName());
		languageDescriptionItem.reset(Verification.toNonNull(packagingLanguage
				.getDescription()));
		folderNameItem.reset(packagingFolder.getName());
		folderDescriptionItem.reset(Verification.toNonNull(packagingFolder
				.getDescription()));
		
		// file
		fileNameItem.reset(packagingFile.getName());
		fileDescriptionItem.reset(Verification.toNonNull(packagingFile
				.getDescription()));
		aliasItem.reset(packagingFile.getAlias());
		classItem.reset(packagingFile.getClazz());
		csectItem.reset(packagingFile.getCsect());
		deletedItem.reset(packagingFile.isDeleted());
		// Combos are reset by index, using the same getIndex mappings used when they were built.
		disttypeItem.reset(Disttype.getIndex(packagingFile.getDisttype()));
		fmidItem.reset(Packaging.getFunctionIndex(packagingFunctions,
				packagingFile.getFmid()));
		foldersItem.reset(packagingFile.getFolders());
		hfsdataItem.reset(Hfsdata.getIndex(packagingFile.getHfsdata()));
		hfspathItem.reset(packagingFile.getHfspath());
		ignoreItem.reset(packagingFile.isIgnore());
		jclinItem.reset(packagingFile.isJclin());
		jclincsItem.reset(packagingFile.isJclincs());
		leparmItem.reset(packagingFile.getLeparm());
		moduleItem.reset(packagingFile.getModule());
		nonImpactingItem.reset(packagingFile.isNonImpacting());
		shippedItem.reset(packagingFile.isShipped());
		updatedItem.reset(packagingFile.isUpdated());
		transformItem.reset(packagingFile.isTransform());
		vplItem.reset(packagingFile.isVpl());
		
		// packaging details
		tableItem.viewer.setInput(packagingFile.getPackagingDetails());
		updateEnablement();
		updateSelection();
	}

	/**
	 * Set the error status.
	 * <p>
	 * 
	 * @param errorStatus
	 */
	@Override
	protected void setErrorStatus(IStatus errorStatus) {
		// Lets the base class record its own status, which getErrorStatus then returns.
		this.errorStatus = errorStatus;
	}

	/**
	 * Set the widget message and error decoration.
	 * 
	 * @param dialogItem
	 * @param message
	 */
	private void setItemMessage(IDialogItem dialogItem, String message) {

		// A non-null message shows the standard error decoration image and uses the message as
		// hover text.
		if (message != null) {
			dialogItem
					.getDecoration()
					.setImage(
							FieldDecorationRegistry
									.getDefault()
									.getFieldDecoration(
											FieldDecorationRegistry.DEC_ERROR)
									.getImage());
			dialogItem.getDecoration().setDescriptionText(message);
		} else {
			// A null message hides the decoration, clears its image and shows it again, so it
			// stays visible but draws nothing.
			dialogItem.getDecoration().hide();
			dialogItem.getDecoration().setImage(null);
			dialogItem.getDecoration().show();
		}
	}

	/**
	 * Set the language definition object.
	 * <p>
	 * 
	 * @param result
	 */
	private void setLanguageResult(ILanguageDefinition result) {

		// Written by the default-language job's worker thread; it shares the monitor used by
		// getLanguageResult.
		synchronized (this) {
			this.languageResult = result;
		}
	}

	/**
	 * Refresh the FMID list and clear the FMID if it is no longer in the list.
	 */
	private void updateFmid() {
		// Does nothing until the Details tab has built the FMID combo.
		if (fmidItem.item != null) {
			// Reloads the function lists if the cache no longer holds functions for the project
			// area.
			updateFunctions();
			// When the file has an FMID and getFunctionIndex yields 0 for it, the FMID is set to
			// null and its error mark is cleared.
			if (packagingFile.hasFmid() != false)
				if (Packaging.getFunctionIndex(packagingFunctions,
							packagingFile.getFmid()) == 0) {
						packagingFile.setFmid(null);
						setItemMessage(fmidItem, null);
			}
			// Replaces the combo items with the current list and reselects the file's FMID by its
			// index in that list.
			fmidItem.item.setItems(packagingFunctionItems);
			fmidItem.item.select(Packaging.getFunctionIndex(packagingFunctions,
					packagingFile.getFmid()));
		}
	}

	/**
	 * Update the functions for the project area.
	 */
	private void updateFunctions() {
		// Reloads only when the cache holds no functions for the project area; otherwise the
		// current lists are kept.
		if (!ItemCacheFactory.containsFunction(teamRepository,
				projectAreaHandle)) {
			// A local debugger for this reload, separate from the one used by the initial job.
			IDebugger dbg = new Debugger(getClass());
			try {
				ItemCacheFactory.loadFunction(teamRepository,
						projectAreaHandle, platform, dbg);
				ItemCacheLoad itemCacheLoad = ItemCacheLoad.getInstance();
				if (itemCacheLoad.isLoading())
					itemCacheLoad.loaded();
				// Rebuilds both lists from functionCacheItem, the function cache item stored by
				// the initial load job.
				packagingFunctions = functionCacheItem.getItemList();
				packagingFunctionItems = Packaging.getFunctionArray(packagingFunctions);
			} catch (TeamRepositoryException e) {
				// A failed reload is printed and leaves both lists as they were.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Validate the property page contents.
	 * <p>
	 * 
	 * @return - boolean return code
	 * 
	 * @see com.ibm.team.enterprise.smpe.ui.properties.AbstractPackagingMetadataPropertiesComposite#validate()
	 */
	@Override
	protected boolean validate() {

		// Checks each rule in turn, setting or clearing that widget's error mark, and notes which
		// tabs need an error icon. A failure of disttype, FMID or mcsclass makes the result false
		// but sets no tab icon.
		boolean ok = true;

		// tabs to flag with an error icon
		boolean setGeneralTab = false, setDetailsTab = false, setPackageTab = false;

		// file name
		if (!Verification.isNonBlank(packagingFile.getName())) {
			// A blank file name fails and flags the General tab.
			setItemMessage(fileNameItem,
					Messages.FileMetadata_Validation_Required_Name);
			ok = false;
			setGeneralTab = true;
		} else {
			setItemMessage(fileNameItem, null);
		}

		// disttype
		if (!Verification.isNonNull(packagingFile.getDisttype()) && packagingFile.isShipped()) {
			setItemMessage(disttypeItem,
					Messages.FileMetadata_Validation_Required_Disttype);
			ok = false;
		} else {
			setItemMessage(disttypeItem, null);
		}

		// fmid
		if (packagingFile.hasFmid(true) && Verification.isNull(packagingFile.getFmid())) {
			setItemMessage(fmidItem,
					Messages.FileMetadata_Validation_NotValid_Fmid);
			ok = false;
		} else {
			setItemMessage(fmidItem, null);
		}

		// mcsclass
		if (!Verification.isNonNull(packagingFile.getMcsclass()) && packagingFile.isShipped()) {
			setItemMessage(mcsclassItem,
					Messages.FileMetadata_Validation_Required_Mcsclass);
			ok = false;
		} else {
			setItemMessage(mcsclassItem, null);
		}

		// module
		if (Verification.isNonBlank(packagingFile.getModule())) {
			if (!Verification.isMemberName(packagingFile.getModule())) {
				setItemMessage(moduleItem,
						Messages.FileMetadata_Validation_MemberNm_Module);
				ok = false;
				setDetailsTab = true;
			} else {
				setItemMessage(moduleItem, null);
			}
		} else {
			setItemMessage(moduleItem, null);
		}

		// csect
		if (Verification.isNonBlank(packagingFile.getCsect())) {
			// The mark is cleared first, then each comma-separated name is trimmed and checked;
			// the first bad name sets the message and stops the loop. For example, "A, B" is
			// checked as A and then B.
			setItemMessage(csectItem, null);
			for (String csect : (packagingFile.getCsect().split(",")))
				if (!Verification.isMemberName(csect.trim())) {
					setItemMessage(csectItem,
							Messages.FileMetadata_Validation_MemberNm_Csect);
					ok = false;
					setDetailsTab = true;
					break;
				}
		} else {
			setItemMessage(csectItem, null);
		}

		// alias
		if (Verification.isNonBlank(packagingFile.getAlias())) {
			// Alias uses the same clear-then-check loop over comma-separated, trimmed names as
			// csect.
			setItemMessage(aliasItem, null);
			for (String alias : (packagingFile.getAlias().split(",")))
				if (!Verification.isMemberName(alias.trim())) {
					setItemMessage(aliasItem,
							Messages.FileMetadata_Validation_MemberNm_Alias);
					ok = false;
					setDetailsTab = true;
					break;
				}
		} else {
			setItemMessage(aliasItem, null);
		}

		// package details
		if (packagingFile.isShipped()) {
			if (packagingFile.getPackagingDetails().size() == 0) {
				setItemMessage(
						tableItem,
						Messages.FileMetadata_Validation_Required_Details);
				ok = false;
				setPackageTab = true;
			} else {
				setItemMessage(tableItem, null);
			}
		} else {
			setItemMessage(tableItem, null);
		}

		// set tab icons
		if (setGeneralTab) {
			generalTab.setImage(SmpeUIPlugin
					.getImage("icons/obj16/language_error_obj.gif")); //$NON-NLS-1$
		} else {
			generalTab.setImage(SmpeUIPlugin
					.getImage("icons/obj16/language_obj.gif")); //$NON-NLS-1$
		}
		if (setDetailsTab) {
			detailsTab.setImage(SmpeUIPlugin
					.getImage("icons/obj16/details_error_obj.gif")); //$NON-NLS-1$
		} else {
			detailsTab.setImage(SmpeUIPlugin
					.getImage("icons/obj16/details_obj.gif")); //$NON-NLS-1$
		}
		if (setPackageTab) {
			packageTab.setImage(SmpeUIPlugin
					.getImage("icons/obj16/package_error_obj.gif")); //$NON-NLS-1$
		} else {
			packageTab.setImage(SmpeUIPlugin
					.getImage("icons/obj16/package_obj.gif")); //$NON-NLS-1$
		}
		// True only when no rule above failed.
		return ok;
	}
}
