/*
 * Shows, in an Eclipse view, the table of dependency files for one build report file, and switches
 * its area between three mutually exclusive states: a project area connection control, a guide
 * page and the dependency table. displayDependencySetView opens or reuses the view and passes data
 * to setInitiaData, which logs in if needed and calls initializeDependencySet. That method builds
 * the table and schedules a background job that loads or reuses a build map, derives the
 * dependency list, decides whether paths lose the resource prefix, and then fills the table on the
 * UI thread. A registry listener moves the view between the connection control and the guide page
 * as project areas connect or disconnect.
 */
package com.ibm.team.enterprise.build.ui.views;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.actions.OpenLocalFileInBuildAction;
import com.ibm.team.enterprise.build.ui.actions.OpenRemoteFileAction;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildMapConversionUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IVersionableHandle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Registered as a connected project area listener in createPartControl and unregistered in
 * dispose, so registry changes reach this view only while its controls exist.
 */
public class DependencySetView extends ViewPart implements IConnectedProjectAreaRegistryListener {

	/**
	 * The id that displayDependencySetView passes to findView and showView.
	 */
	public static final String VIEW_ID = "com.ibm.team.enterprise.build.ui.views.DependencySetView"; //$NON-NLS-1$

	/**
	 * Set by the background job in initializeDependencySet, either from the cache or from a newly
	 * converted build map.
	 */
	private IBuildMap fBuildMap = null;
	private IReportBuildFile fReportBuildFile = null;
	private boolean fIsZos = true;
	private boolean fPersonal = false;
	/**
	 * The rows of the table; written by the background job, then given to the viewer as input on
	 * the UI thread.
	 */
	private List<IBuildFile> fDependencyList = null;
	private TableViewer fTableViewer;
	/**
	 * The map handed in through setInitiaData, held by reference, so build maps the job loads are
	 * put into the caller's map and reused by later calls that pass the same map.
	 */
	private Map<URI, IBuildMap> fBuildmapMap = null;
	/**
	 * Per-view cache from build map to its derived dependency list; created lazily and kept across
	 * calls to setInitiaData.
	 */
	private Map<IBuildMap, List<IBuildFile>> fDependencySetMap = null;
	/**
	 * Passed unchanged, along with the component name map, to BuildReportUtil when dependency sets
	 * are built.
	 */
	private Map<String, String> fUuidStateIDVersionIDMap = null;
	private Map<String, String> fComponentUUIDNameMap = null;
	private ITeamRepository fTeamRepository = null;
	/**
	 * Created once in createDependencyTableViewer and wrapped by fTableViewer.
	 */
	protected Table fDependencyTable;
	private boolean fNeedInputs = false;
	private String fResourcePrefix = null;
	private final IWorkspaceManager fWorkspaceManager = null;
	/**
	 * The view's parent, saved in createPartControl; every state composite is created on it and it
	 * is laid out after each switch.
	 */
	protected Composite fParentComposite;

	/**
	 * At most one of fContentComposite, fGuideComposite and fProjectAreaConnectionControl is live
	 * at a time; each show method disposes the other two and nulls them.
	 */
	protected Composite fContentComposite;
	protected Composite fGuideComposite;

	// Connected Project Area list
	private List<IProjectAreaHandle> fConnectedProjectAreas = Collections.emptyList();

	/**
	 * Non-null exactly while the connection control is showing; handleProjectAreasChanged tests it
	 * to decide whether to switch to the guide page.
	 */
	protected ProjectAreaConnectionControl fProjectAreaConnectionControl;

	/**
	 * Written by the background job and read by the label provider for column 0, so it must be set
	 * before the job hands the list to the viewer.
	 */
	private boolean fNeedRemovePrefix = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// Saved first because the show methods below and later state switches create their
		// composites on this parent.
		fParentComposite = parent;
		// The list must be loaded before the size test below decides which state to show.
		initConnectedProjectAreas();
		setContentDescription(Messages.DependencyView_NO_CONTENT);
		// Listener is removed again in dispose.
		ConnectedProjectAreaRegistry.getDefault().addListener(this);
		// show project area connection guidance
		if (fConnectedProjectAreas.size() == 0) {
			showProjectAreaConnectionControl();
		} else if (fTeamRepository == null) { // show guide page to open build log
			// With areas connected but no repository yet, there is nothing to load, so the guide
			// text is shown until setInitiaData supplies data.
			createGuidePage(parent);
		}
	}

	/**
	 * Create the guide composite
	 * 
	 * @param parent
	 */
	private void createGuidePage(Composite parent) {
		// Removes whichever other state is showing before the guide is created.
		if (fProjectAreaConnectionControl != null) {
			fProjectAreaConnectionControl.dispose();
		}
		if (fContentComposite != null && !fContentComposite.isDisposed()) {
			fContentComposite.dispose();
		}
		fProjectAreaConnectionControl = null;
		fContentComposite = null;
		// Returning here after disposing the others keeps one guide composite even when this is
		// called repeatedly.
		if (fGuideComposite != null) {// already created;
			return;
		}
		setContentDescription(Messages.DependencyView_NO_CONTENT);
		fGuideComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		fGuideComposite.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fGuideComposite);
		// Background matches the list color so the page looks like an empty list area.
		fGuideComposite.setBackground(fGuideComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		Label label = new Label(fGuideComposite, SWT.WRAP | SWT.TOP | SWT.LEFT);
		label.setText(Messages.DependencyView_GUIDE);
		label.setBackground(fGuideComposite.getBackground());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		// Layout of the parent is needed for the new child to be sized and shown.
		fParentComposite.layout();
	}

	/**
	 * Show the Project Area Connection control
	 * 
	 */
	protected void showProjectAreaConnectionControl() {
		// Mirrors createGuidePage: dispose the other states, then create the control only if it
		// does not already exist.
		if (fContentComposite != null && !fContentComposite.isDisposed()) {
			fContentComposite.dispose();
		}
		if (fGuideComposite != null && !fGuideComposite.isDisposed()) {
			fGuideComposite.dispose();
		}
		fContentComposite = null;
		fGuideComposite = null;

		if (fProjectAreaConnectionControl != null) {
			return;
		}
		setContentDescription(Messages.DependencyView_NO_CONTENT); // set to default message
		fProjectAreaConnectionControl = new ProjectAreaConnectionControl();
		fProjectAreaConnectionControl.create(fParentComposite);

		// Makes the control fill the parent in both directions.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fProjectAreaConnectionControl.getContentContainer());

		fParentComposite.layout();
	}

	/**
	 * Initialize the list of connected project areas
	 */
	private void initConnectedProjectAreas() {
		// The registry's list is copied into an unmodifiable list, so later changes in the
		// registry are seen only after this method runs again.
		List projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
		synchronized (this) {
			fConnectedProjectAreas = Collections.unmodifiableList(new ArrayList<IProjectAreaHandle>(projectAreas));
		}
	}

	/**
	 * Show and initialize the view with the provided data.
	 * 
	 * @param reportBuildFile
	 *            The build report file whose dependencies are displayed.
	 * @param buildmapMap
	 *            Cache of build maps by URI.
	 * @param fTeamRepository
	 *            The ITeamRepository connection to use.
	 */
	public static void displayDependencySetView(IReportBuildFile reportBuildFile, Map<URI, IBuildMap> buildmapMap,
			Map<String, String> fUuidStateIDVersionIDMap, Map<String, String> fComponentUUIDNameMap,
			ITeamRepository fTeamRepository, boolean fNeedInputs, String fResourcePrefix, boolean fIsZos,
			boolean fPersonal) {
		// Must run on the UI thread, since it uses the active workbench window.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		DependencySetView view = (DependencySetView) activePage.findView(DependencySetView.VIEW_ID);
		if (view == null) {
			try {
				// showView creates the part control first, so data is set only after the view has
				// its parent composite.
				view = (DependencySetView) activePage.showView(DependencySetView.VIEW_ID);
				view.setInitiaData(reportBuildFile, buildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap,
						fTeamRepository, fNeedInputs, fResourcePrefix, fIsZos, fPersonal);
			} catch (PartInitException e) {
				// If the view cannot be opened the error is logged and no data is set.
				Activator.getDefault().logError(e);
			}
		} else {
			// An open view is brought to the top and given the new data, which replaces the fields
			// set before.
			activePage.bringToTop(view);
			view.setInitiaData(reportBuildFile, buildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap,
					fTeamRepository, fNeedInputs, fResourcePrefix, fIsZos, fPersonal);
		}
	}

	/**
	 * Creates the dependency table viewer.
	 */
	private void createDependencyTableViewer(Composite parent) {
		// Switches to the table state by disposing the connection control and the guide page.
		if (fProjectAreaConnectionControl != null) {
			fProjectAreaConnectionControl.dispose();
		}
		if (fGuideComposite != null && !fGuideComposite.isDisposed()) {
			fGuideComposite.dispose();
		}
		fProjectAreaConnectionControl = null;
		fGuideComposite = null;

		// The table is built only once; later calls just reuse it and only the viewer input
		// changes.
		if (fContentComposite != null) {// already created;
			return;
		}
		fContentComposite = new Composite(parent, SWT.NONE);
		// Requests a preferred size of 300 by 150 while still grabbing the remaining space.
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 150).applyTo(fContentComposite);

		fDependencyTable = new Table(fContentComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		fDependencyTable.setLinesVisible(true);
		fDependencyTable.setHeaderVisible(true);

		TableColumnLayout columnLayout = new TableColumnLayout();
		fContentComposite.setLayout(columnLayout);

		fTableViewer = new TableViewer(fDependencyTable);

		// Dependency Resource
		BuildReportUtil.createTableColumn(fTableViewer, fDependencyTable, columnLayout,
				Messages.BuildMapEditor_INPUTS_DEPENDENCY_RESOURCE_TABLE_COLUMN, 20, SWT.LEFT, 0,
				Messages.BuildMapEditor_INPUTS_DEPENDENCY_RESOURCE_TABLE_COLUMN, 3);

		// Component Name
		BuildReportUtil.createTableColumn(fTableViewer, fDependencyTable, columnLayout,
				Messages.BuildMapEditor_INPUTS_COMPONENT_TABLE_COLUMN, 15, SWT.LEFT, 1,
				Messages.BuildMapEditor_INPUTS_COMPONENT_TABLE_COLUMN, 3);

		// Project Name
		BuildReportUtil.createTableColumn(fTableViewer, fDependencyTable, columnLayout,
				Messages.BuildMapEditor_INPUTS_PROJECT_TABLE_COLUMN, 15, SWT.LEFT, 2,
				Messages.BuildMapEditor_INPUTS_PROJECT_TABLE_COLUMN, 3);

		// Workspace SCM Path
		BuildReportUtil.createTableColumn(fTableViewer, fDependencyTable, columnLayout,
				Messages.BuildMapEditor_INPUTS_PATH_TABLE_COLUMN, 20, SWT.LEFT, 3,
				Messages.BuildMapEditor_INPUTS_PATH_TABLE_COLUMN, 3);

		// Type
		BuildReportUtil.createTableColumn(fTableViewer, fDependencyTable, columnLayout,
				Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 6, SWT.LEFT, 4,
				Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 3);

		// Changed
		BuildReportUtil.createTableColumn(fTableViewer, fDependencyTable, columnLayout,
				Messages.DependencyView_TABLE_COLUMN_CHANGE, 6, SWT.LEFT, 5,
				Messages.DependencyView_TABLE_COLUMN_CHANGE, 3);

		// Version ID
		BuildReportUtil.createTableColumn(fTableViewer, fDependencyTable, columnLayout,
				Messages.BuildReportPage_TABLE_COLUMN_VERSION_ID, 6, SWT.LEFT, 6,
				Messages.BuildReportPage_TABLE_COLUMN_VERSION_ID, 3);

		fTableViewer.setLabelProvider(new DependencyTableLabelProvider());
		fTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		// Because setRemoveAllWhenShown is true, the menu is rebuilt from the current selection
		// each time it opens.
		menuMgr.addMenuListener(new IMenuListener() {
			// Holds the result of the lookup below, since the inner Runnable cannot assign a local
			// variable.
			IShareable shareable = null;

			public void menuAboutToShow(IMenuManager manager) {
				// Reset so a file found for an earlier selection is not offered for the current
				// one.
				shareable = null;
				ISelection selection = fTableViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					// Only the first selected element is used, even when several rows are
					// selected.
					Object selected = ((IStructuredSelection) selection).getFirstElement();
					if (selected instanceof IBuildFile) {
						IBuildFile file = (IBuildFile) selected;
						UUID fileStatusid = UUID.valueOf(file.getFileStateUUID());
						final UUID fileUUID = UUID.valueOf(file.getFileUUID());
						final String scmLocation = file.getSCMLocation();
						// A file item handle made from the file UUID alone, used to find a local
						// copy of the file.
						final IVersionableHandle fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(
								fileUUID, null);

						// The menu listener runs on the UI thread, and SWT runs a syncExec from
						// that thread at once, so shareable is set before the test below.
						Display.getCurrent().syncExec(new Runnable() {
							public void run() {
								Collection<IShareable> shareables = null;
								try {
									shareables = SharingManager.getInstance().findShareables(fileHandle, null);
								} catch (FileSystemException e) {
									// A lookup failure is logged and the menu simply lacks the
									// local open action.
									Activator.getDefault().logError(e);
								}
								if (shareables != null && !shareables.isEmpty()) {
									// When several local copies exist, only the first returned one
									// is opened.
									shareable = (IShareable) shareables.iterator().next();
								}
							}
						});

						if (shareable != null) {
							manager.add(new OpenLocalFileInBuildAction(shareable, getSite()));
						}

						// The remote open action is always added for a build file row, using its
						// file state UUID and SCM location.
						manager.add(new OpenRemoteFileAction(fTeamRepository, fileUUID, fileStatusid, getSite().getPart(),
								scmLocation));
					}
				}
			}
		});
		Menu openFileMenu = menuMgr.createContextMenu(fTableViewer.getControl());
		fTableViewer.getControl().setMenu(openFileMenu);

		fContentComposite.layout();

		// Drag puts the viewer selection into LocalSelectionTransfer at start and clears it when
		// the drag ends, so the selection is not held after a drop.
		fTableViewer.addDragSupport(DND.DROP_DEFAULT | DND.DROP_LINK | DND.DROP_MOVE | DND.DROP_COPY,
				new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DragSourceAdapter() {
			public void dragFinished(DragSourceEvent event) {
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}

			public void dragSetData(DragSourceEvent event) {
				if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
					// Data is filled only for the transfer type this source offers.
					event.data = LocalSelectionTransfer.getTransfer().getSelection();
				}
			}

			public void dragStart(DragSourceEvent event) {
				LocalSelectionTransfer.getTransfer().setSelection(fTableViewer.getSelection());
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * Sets the content description of the receiver.
	 * 
	 * The description is typically displayed below the view's title bar. See WorkbenchPart#getTitle. If the description is empty, the title bar will automatically display the view's title.
	 * 
	 * In a view, the description is typically used by views such as the Navigator to display status messages such as the number of resources selected.
	 * 
	 * @param description
	 *            the content description
	 */
	protected void setContentDescription(String description) {
		// Widened to protected here so subclasses and the job's Runnable can set the text below
		// the title.
		super.setContentDescription(description);
	}

	/**
	 * Create a Dependency Set for the given buildMap
	 * 
	 * @param buildMap
	 *            the buildMap
	 */
	private List<IBuildFile> createDependencySetFromBuildMap(IBuildMap buildMap) {
		// Returns null when the build map is null or has no inputs, so callers must accept a null
		// list.
		List<IBuildFile> results = null;

		if (buildMap != null) {
			Set<IInput> inputs = buildMap.getInputs();
			if (inputs != null && inputs.size() > 0) {
				List<IBuildFile> inputFiles = new ArrayList<IBuildFile>();
				for (Iterator iterator = inputs.iterator(); iterator.hasNext();) {
					IInput input = (IInput) iterator.next();
					// Each input's artifact is cast to IBuildFile; an artifact of another type
					// would throw ClassCastException.
					IBuildFile inputFile = (IBuildFile) input.getArtifact();
					// Clones are passed on, so the list built below holds copies rather than the
					// objects owned by the cached build map.
					inputFiles.add(inputFile.clone());
				}

				results = BuildReportUtil.createDependencySetFromInputs(fWorkspaceManager, fTeamRepository,
						fUuidStateIDVersionIDMap, fComponentUUIDNameMap, inputFiles, true);
			}
		}

		return results;
	}

	private void initializeDependencySet() {
		// Initialize the dependency set for buildmap
		if (fBuildmapMap == null) {
			// Without a build map cache there is nothing to load and the view keeps its current
			// state.
			return;
		}
		if (fDependencySetMap == null) {
			fDependencySetMap = new HashMap<IBuildMap, List<IBuildFile>>();
		}
		// Switches the view to the table state before the job runs, so the job has a viewer to
		// fill.
		createDependencyTableViewer(fParentComposite);

		// Launch job to load buildmap as dependency set
		TeamBuildJob job = new TeamBuildJob(Messages.DependencyView_JOB_LABEL, true) {
			// Runs off the UI thread; all widget work is left to the syncExec at the end.
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// get buildmap url from reportBuildFile
				URI buildMapURI = fReportBuildFile.getBuildMapURL();
				if (buildMapURI != null) {
					// A cached build map skips the repository call; otherwise it is fetched
					// through the build map client and converted to this view's model.
					fBuildMap = fBuildmapMap.get(buildMapURI);
					if (fBuildMap == null) {
						IBuildMapClient buildMapClient = (IBuildMapClient) fTeamRepository
								.getClientLibrary(IBuildMapClient.class);
						com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap newBuildMap = buildMapClient
								.getBuildMap(buildMapURI, monitor);
						IBuildMap buildMap = newBuildMap != null ? BuildMapConversionUtil.convert(newBuildMap) : null;

						if (buildMap != null) {
							fBuildMap = buildMap;
							// Stores the new map in the caller's cache and derives and caches its
							// dependency list in the same step.
							fBuildmapMap.put(fReportBuildFile.getBuildMapURL(), fBuildMap);
							fDependencyList = createDependencySetFromBuildMap(fBuildMap);
							fDependencySetMap.put(fBuildMap, fDependencyList);
						}
					} else {
						// For a cached build map, the per-view cache is checked before deriving
						// the list again.
						fDependencyList = fDependencySetMap.get(fBuildMap);
						if (fDependencyList == null) {
							fDependencyList = createDependencySetFromBuildMap(fBuildMap);
							fDependencySetMap.put(fBuildMap, fDependencyList);
						}
					}
				} else if (fNeedInputs) {
					// no buildmap: build the dependency set from the report file inputs
					fDependencyList = BuildReportUtil.createDependencySetFromInputs(fWorkspaceManager, fTeamRepository,
							fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fReportBuildFile.getInputs(), true);
				}

				// On z/OS the resource prefix is removed, unless a personal non-HFS build has an input
				// whose build path does not start with the prefix
				if (fIsZos) {
					// Example: on z/OS, not HFS, personal, prefix ABC and build paths ABC.SRC and
					// XYZ.SRC; the second path does not start with ABC, so the flag turns false
					// and column 0 shows full paths. When fIsZos is false the flag is not assigned
					// here and keeps its earlier value.
					fNeedRemovePrefix = true;
					if (!fReportBuildFile.isHFS()) {
						if (fPersonal) {
							if (fResourcePrefix != null) {
								for (Iterator iterator = fDependencyList.iterator(); iterator.hasNext();) {
									IBuildFile file = (IBuildFile) iterator.next();
									String buildPath = file.getBuildPath();
									if (buildPath != null && !buildPath.startsWith(fResourcePrefix)) {
										fNeedRemovePrefix = false;
										break;
									}
								}
							}
						}
					}
				}

				// Widget updates must run on the UI thread; syncExec makes the job wait until the
				// table holds the new list.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (fResourcePrefix != null) {
							// The description shows the resource prefix, padded by spaces, only
							// when a prefix was supplied.
							setContentDescription(" " + Messages.BuildMapEditor_GENERAL_RESOURCE_PREFIX_LABEL + " " //$NON-NLS-1$ //$NON-NLS-2$
									+ fResourcePrefix);
						}
						fTableViewer.setInput(fDependencyList);
						fParentComposite.layout();
					}
				});
				return null;
			}

			protected void jobFinished(IStatus status) {
			}
		};
		// The job runs asynchronously, so setInitiaData returns before the table is filled.
		job.schedule();
	}

	/**
	 * @param teamRepository
	 */
	public void setTeamRepository(ITeamRepository teamRepository) {
		// Sets the repository without loading anything; data is loaded only through setInitiaData.
		fTeamRepository = teamRepository;
	}

	/**
	 * @param reportBuildFile
	 * @param buildmapMap
	 * @param UuidStateIDVersionIDMap
	 * @param componentUUIDNameMap
	 * @param teamRepository
	 * @param needInputs
	 * @param resourcePrefix
	 * @param isZos
	 * @param personal
	 */
	public void setInitiaData(IReportBuildFile reportBuildFile, Map<URI, IBuildMap> buildmapMap,
			Map<String, String> UuidStateIDVersionIDMap, Map<String, String> componentUUIDNameMap,
			ITeamRepository teamRepository, boolean needInputs, String resourcePrefix, boolean isZos, boolean personal) {
		// Every field is replaced before the test below, so the data is kept even when loading is
		// skipped.
		fReportBuildFile = reportBuildFile;
		fBuildmapMap = buildmapMap;
		this.fUuidStateIDVersionIDMap = UuidStateIDVersionIDMap;
		this.fComponentUUIDNameMap = componentUUIDNameMap;
		this.fTeamRepository = teamRepository;
		this.fNeedInputs = needInputs;
		this.fResourcePrefix = resourcePrefix;
		this.fIsZos = isZos;
		this.fPersonal = personal;
		// Loading starts only with at least one connected project area and a repository; otherwise
		// the fields are stored and the view stays in its current state.
		if (fConnectedProjectAreas.size() > 0 && fTeamRepository != null) {
			// need login if open remote snapshot
			if (!fTeamRepository.loggedIn()) {
				try {
					// Login with no progress monitor; a failure is printed and loading still goes
					// ahead.
					fTeamRepository.login(null);
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
			// must initialize dependency set after login, since result is based on repository
			initializeDependencySet();
		}
	}

	/**
	 * Supplies the text of the seven table columns for IBuildFile rows; no images, listeners or
	 * property updates.
	 */
	class DependencyTableLabelProvider implements ITableLabelProvider {

		/**
		 * This implementation does nothing.
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
			// do nothing
		}

		/**
		 * This implementation does nothing.
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose() {
			// do nothing
		}

		/**
		 * This implementation always returns <code>false</code>.
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		/**
		 * This implementation does nothing.
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
		}

		/**
		 * This implementation returns <code>null</code> for all indices.
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			String result = null;
			// Non-IBuildFile elements and column indexes outside 0 to 6 leave result null, which
			// ends as an empty string.
			if (element instanceof IBuildFile) {
				IBuildFile buildFile = (IBuildFile) element;
				switch (columnIndex) {
				case 0:
					// Uses the flag the background job set; both paths are built by
					// BuildReportUtil from the build path, file, output type, sequential value and
					// HFS flag.
					if (fNeedRemovePrefix)
						result = BuildReportUtil.generateFullPathWithoutPrefix(buildFile.getBuildPath(),
								buildFile.getBuildFile(), buildFile.getOutputType(), buildFile.getSequential(),
								fResourcePrefix, buildFile.isHFS());
					else {
						result = BuildReportUtil.generateBuildFileFullPath(buildFile.getBuildPath(),
								buildFile.getBuildFile(), buildFile.getOutputType(), buildFile.getSequential(),
								buildFile.isHFS());
					}
					break;
				case 1:
					result = buildFile.getComponentName();
					break;
				case 2:
					result = buildFile.getProjectName();
					break;
				case 3: {
					result = buildFile.getSCMLocation();
				}
					break;
				case 4:
					result = buildFile.getType();
					break;
				case 5:
					// find changed attributes
					result = buildFile.getUserPropertyValue("changed"); //$NON-NLS-1$
					if (result == null) {
						result = Messages.DependencyView_FILE_CHANGE_NO;
					}
					break;
				case 6:
					// Version id comes from a user property; when it is absent the column shows
					// N/A.
					String versionID = buildFile.getUserPropertyValue("versionID"); //$NON-NLS-1$
					if (versionID != null) {
						result = versionID;
					} else {
						result = "N/A"; //$NON-NLS-1$
					}
					break;
				}
			}
			// Null values, such as a missing component or project name, are shown as empty cells.
			if (result == null) {
				result = ""; //$NON-NLS-1$
			}
			return result;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener#
	 * connectedProjectAreaRegistryChanged(com.ibm.team.process.rcp.ui.teamnavigator.
	 * IConnectedProjectAreaRegistryChangeEvent)
	 */
	public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
		// The project area list is refreshed on the calling thread; the UI change is posted to the
		// display thread.
		initConnectedProjectAreas();

		// asyncExec returns at once, so the view may be disposed by the time the Runnable runs;
		// handleProjectAreasChanged checks for this.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				handleProjectAreasChanged();
			}
		});
	}

	/**
	 * Show different visualization based on whether connected any project area
	 */
	protected void handleProjectAreasChanged() {
		// Guards against a Runnable queued before the view was disposed.
		if (fParentComposite == null || fParentComposite.isDisposed()) {
			return;
		}
		// show project area connection guidance
		if (fConnectedProjectAreas.size() == 0) {
			showProjectAreaConnectionControl();
		} else if (fConnectedProjectAreas.size() != 0 && fProjectAreaConnectionControl != null) {
			createGuidePage(fParentComposite);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// Removes the listener added in createPartControl before the part is disposed.
		ConnectedProjectAreaRegistry.getDefault().removeListener(this);
		super.dispose();
	}
}
