/*
 * Shows the files and folders of a repository snapshot in a tree, and uses a stack layout to
 * switch between that tree and an instruction page shown while there is no input. When the input
 * changes, a queued background operation does the following: it resolves the snapshot and its
 * connection, moves the permission and lock listeners onto the new connection, picks the stream to
 * track for locks, and then sets the tree input and title through the display. The title is
 * decorated when the current workspace connection is locked by the user or by someone else, and
 * both lock events and the refresh action recompute it. The fields currentConnection and
 * fCurrentConnectionStreamFlowTarget are written by background operations and read by runnables
 * queued on the display. Static helpers build the sorter, label provider and wrapper conversion
 * that the view itself uses.
 */
package com.ibm.team.internal.filesystem.ui.views.repositoryfiles;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraContext;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetContext;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCacheManager;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.queries.AbstractFilesystemQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomSimpleTreeViewer;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.internal.filesystem.ui.labelproviders.FileItemLabelProvider;
import com.ibm.team.internal.filesystem.ui.labelproviders.SymbolicLinkItemLabelProvider;
import com.ibm.team.internal.filesystem.ui.labelproviders.WorkspaceComponentLabelProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.parts.StackLayoutExt;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSelectionProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.IDynamicFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.IExpandListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IStaleListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeComparator;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.LoggedInRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.AbstractViewWithInput;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.events.ILockEvent;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;

/**
 * Needs a site that adapts to IContextMenuHandler, and an input of type RepositoryFilesViewInput,
 * which is the class handed to the superclass constructor.
 */
public class RepositoryFilesView extends AbstractViewWithInput {

	/**
	 * Its input is the ISnapshot set at the end of inputChanged, and its elements pass through the
	 * wrapper conversion for labels and selection.
	 */
	private SimpleTreeViewer viewer;
	/**
	 * One mutable instance is shared with the tree provider, and getVersionDisplayMode updates it
	 * in place, so preference changes reach the provider without rebuilding it.
	 */
	private AbstractFilesystemQuery.VersionDisplayMode versionDisplayMode;
	private Composite noInputContents;
	/**
	 * Shows either noInputContents or the tree control; both are children of the site's parent
	 * composite.
	 */
	private StackLayoutExt layout;
	/**
	 * Runs operations against a repository; inputChanged calls cancelAll before it enqueues the
	 * fetch for a new input.
	 */
	private LoggedInRunner loggedInRunner;
	/**
	 * Refreshes the expanded nodes on item permission change events, and is registered on both the
	 * connection and its workspace manager.
	 */
	private IListener listener;
	/**
	 * Recomputes the title only for stream-locked events whose source is currentConnection.
	 */
	private IListener lockListener;
	/**
	 * The connection of the current snapshot, which may be null; it is assigned inside the
	 * background operation of inputChanged.
	 */
	private IConnection currentConnection;
	/**
	 * The stream reached through a non-stream workspace's current deliver flow, or null when there
	 * is none or it is not a stream.
	 */
	private IWorkspaceConnection fCurrentConnectionStreamFlowTarget;
	/**
	 * Kept in a field so that dispose can remove it from the preference store.
	 */
	private final IPropertyChangeListener versionIdentifiersPropertyChangeListener;
	private PushAction refreshAction;
	
	/**
	 * The key under which this view's streams are added to and removed from the
	 * UserLockCacheManager.
	 */
	public final static String FILESYSTEM_VIEW_ID = "com.ibm.team.filesystem.history.FileSystemView";

	/**
	 * Builds the whole UI once and ends on the no-input page; it throws IllegalArgumentException
	 * before creating any widget if the site has no context menu handler.
	 */
	public RepositoryFilesView(final IPartSite site, Object initialInput) {
		super(site, RepositoryFilesViewInput.class, initialInput);

		IContextMenuHandler cmh = (IContextMenuHandler) Adapters.getAdapter(site, IContextMenuHandler.class);
		if (cmh == null) {
			throw new IllegalArgumentException("This view can only be hosted in a site that supports context menus");
		}

		layout = new StackLayoutExt();
		loggedInRunner = new LoggedInRunner(site.getOperationRunner());
		site.getParent().setLayout(layout);
		Tree tree = new Tree(site.getParent(), SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

		versionDisplayMode = new AbstractFilesystemQuery.VersionDisplayMode();
		// Must run before the tree provider is created, so that the provider starts from the
		// current preference values.
		getVersionDisplayMode();

		ITreeProvider treeProvider = new RepositoryFilesViewTreeProvider(versionDisplayMode, site
				.getOperationRunner());

		CustomTreeViewer customTreeViewer = new CustomTreeViewer(tree);
		viewer = new CustomSimpleTreeViewer(customTreeViewer, treeProvider).setProgressService(site);
		ContextMenuHelper.addNewSubmenu(viewer.getContextMenu(), false);

		// make sure changes to the version display preference properties are reflected in the view
		versionIdentifiersPropertyChangeListener = new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				String property = event.getProperty();
				// Only the two version-identifier preferences matter here; any other property
				// change is ignored.
				if ("pref_show_version_identifiers_repository_files".equals(property) 
						|| "pref_show_version_identifiers_repository_id".equals(property)) {
					getVersionDisplayMode(); // update the version display mode

					// The refresh is posted to the display, and the disposed check covers a view
					// closed before the runnable runs.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!viewer.getControl().isDisposed())
								viewer.refreshExpandedNodes();
						}
					});
				}
			}
		};
		RcpUiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(versionIdentifiersPropertyChangeListener);


		ISetWithListeners knownElements = viewer.getKnownElements();
		// Maps each RepositoryFilesComponentNode to its wrapper and passes other elements through,
		// so menus, labels and other parts see wrappers instead of nodes.
		IDynamicFunction wrapperConversion = createWrapperConversion(knownElements);
		final SimpleTreeViewer treeViewer = viewer;
		// Every expand or collapse calls setExpandable(element, false) on that element.
		makeAutoExpandable(treeViewer);

		// Converts the viewer's selection with wrapperConversion; the same provider serves the
		// context menu and, further down, the site.
		ISelectionProvider selectionProvider = new ConvertingSelectionProvider(viewer.getSelectionProvider(),
				wrapperConversion);
		cmh.registerContextMenu(viewer.getContextMenu(), selectionProvider);

		// Picks a label provider by the class of the converted element; the baseline provider is
		// fed only the BaselineWrapper elements in the conversion's range.
		MixedTypeLabelProvider wrapperLabelProvider = new MixedTypeLabelProvider().put(BaselineWrapper.class, 
				new BaselineLabelProvider(
						Messages.RepositoryFilesView_0, // TODO do we need to deliver a custom element image
						FilteredSetWithListeners.createTypeFilter(wrapperConversion.getRange(), BaselineWrapper.class),
						site.getOperationRunner()))
		.put(FileItemWrapper.class, new FileItemLabelProvider(true))
		.put(SymbolicLinkItemWrapper.class, new SymbolicLinkItemLabelProvider(true))
		.put(WorkspaceComponentWrapper.class, new WorkspaceComponentLabelProvider())
		.put(Object.class, LabelProviders.create(wrapperConversion.getRange()));
	
		// Labels are computed on the converted element, so a component node shows its wrapper's
		// label, and the LocalSynchronizeDecorator then decorates it.
		ILabelProvider labelProvider = new ConvertingLabelProvider(wrapperLabelProvider,
				wrapperConversion);
		// decorate labels with the local synchronize state
		DecoratingLabelProvider decoratedLabelProvider = new DecoratingLabelProvider(labelProvider, new LocalSynchronizeDecorator(true));
		
		customTreeViewer.init(decoratedLabelProvider);

		// Drags carry the viewer selection in-process through the shared LocalSelectionTransfer
		// singleton.
		customTreeViewer.addDragSupport(DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, 
				new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DragSourceListener() {
					public void dragStart(DragSourceEvent event) {
						ISelection selection = customTreeViewer.getSelection();
						if (!(selection instanceof IStructuredSelection)) {
							return;
						}
						// An empty selection cancels the drag, so no empty selection reaches a
						// drop target.
						if (selection.isEmpty()) {
							event.doit = false;
							return;
						}

						IStructuredSelection s = (IStructuredSelection) selection;
						Object[] elements = s.toArray();
						if (!dragPermitted(elements)) {
							event.doit = false;
							return;
						}
						// The selection is stored when the drag starts, handed out by dragSetData
						// and cleared by dragFinished.
						LocalSelectionTransfer.getTransfer().setSelection(selection);
					}
				
					public void dragSetData(DragSourceEvent event) {
						if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
							event.data = LocalSelectionTransfer.getTransfer().getSelection();
						}
					}

					public void dragFinished(DragSourceEvent event) {

						// Clearing it keeps a later drag or drop from seeing this selection.
						LocalSelectionTransfer.getTransfer().setSelection(null);
					}
				
					boolean dragPermitted(Object[] elements) {
						return true;
					}
				});

		viewer.setSorter(createSorter());

		viewer.setDoubleClickHandler(new OpenAction(site.getPage()) {
		
			public void run(TreePath path, Shell aShell) {
				// folders and component nodes are expanded or collapsed instead of opened
				Object selection = path.getLastSegment();
				// For example, double-clicking a folder toggles it in the tree, while a
				// FileItemWrapper goes to the superclass to be opened.
				if (selection instanceof FolderItemWrapper || selection instanceof RepositoryFilesComponentNode) {
					viewer.toggleExpandedState(path);				
					
				} else {
					super.run(selection, aShell);	
				}
				

				
			}
		
		});

		// The site publishes the converting provider, so other parts receive wrappers rather than
		// component nodes.
		site.setSelectionProvider(selectionProvider);
	
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event2) {
			
				IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
							
				String message = null;
				if (selection != null) {
					IStructuredSelection s = (IStructuredSelection)selection;
					int size = s.size();
					// One selected element that is not a file system item wrapper leaves message
					// null, which clears the status line.
					if (size == 1) {
						Object firstElement = s.getFirstElement();
						if (firstElement instanceof AbstractFileSystemItemWrapper) {
							AbstractFileSystemItemWrapper fsItem = (AbstractFileSystemItemWrapper)firstElement;
											
							String name = fsItem.getName();
							Path fqPath = new Path(fsItem.getFQName());
							
							// A fully qualified name "src" has one segment and shows as "src";
							// "proj/src/A.java" binds the name with "proj/src" in OS separators.
							if (fqPath.segmentCount() < 2) {											
								message = fqPath.lastSegment();
							} else {
								message = NLS.bind(Messages.RepositoryFilesView_singleSelectionStatusLineMessage, name, fqPath.removeLastSegments(1).makeRelative().toOSString());
							}
						}
					} else {
						message = NLS.bind(Messages.RepositoryFilesView_multiSelectionStatusLineMessage, size);	
					}
				}
				((IViewSite)getSite().getPart().getSite()).getActionBars()
				.getStatusLineManager().setMessage(message);
			}
		});
	
		// create the noInputLabel
		WidgetToolkit toolkit = site.getToolkit();
		// the no input page is created in the parent composite of the tree
		noInputContents = toolkit.createComposite(getSite().getParent());
		toolkit.createLabel(noInputContents, Messages.RepositoryFilesView_emptyViewInstructions, SWT.WRAP);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(noInputContents);
	
		listener = new IListener() {
			// Posts one refresh for each batch of events, whatever the batch holds.
			public void handleEvents(List events) {
				//refresh the current input
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!viewer.getControl().isDisposed())
							viewer.refreshExpandedNodes();
					}
				});
			}
		};
	
		lockListener = new IListener() {
	
			public void handleEvents(List events) {
				boolean shouldRefresh = false;
				// Non-lock events, other lock types and events from other connections are skipped;
				// any match sets a single flag.
				for (Object object : events) {
					if (!(object instanceof ILockEvent)) {
						continue;
					}
					ILockEvent event = (ILockEvent) object;
				
					if (!event.getEventType().equals("com.ibm.team.scm.LockEvent.StreamsLocked")) {
						continue;
					}
					if (!event.getEventSource().equals(currentConnection)) {
						continue;
					}
					shouldRefresh = true;

				}
				if (shouldRefresh) {
					// The title is rebuilt once per batch; getTitleText fetches the snapshot with
					// a null monitor on the display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Update Label
							try {
								final String newLabelText = getTitleText();
								setInputDescription(getInput(), newLabelText);

							} catch (final TeamRepositoryException e) {
								// oh well, no label decoration
							}
						}
					});
				}
			}		
		};
		refreshAction = new PushAction(ImagePool.REFRESH_ICON, Messages.RepositoryFilesView_refreshAction,
				/* Refresh also updates the flow target; it runs as an Operation so that the label
				 * is only updated after the flow target has been updated.
				 */
				new Runnable() {
					public void run() {
						// With no connection there is nothing to update for locks, so only the
						// tree is refreshed.
						if (currentConnection == null) {
							viewer.refreshExpandedNodes();	
						} else {
							loggedInRunner.enqueue(currentConnection.teamRepository(),
									Messages.RepositoryFilesView_pendingText, new Operation() {
								public void run(IProgressMonitor monitor, IStatusCollector problems)
								throws OperationFailedException {
									// The flow target takes 30 of the 100 units and the connection
									// refresh 70; the title is computed only after both.
									SubMonitor progress = SubMonitor.convert(monitor, 100);
									try {
										updateFlowTargetForLocks(progress.newChild(30));
										refreshWorkspaceConnectionForLocks(progress.newChild(70));
										final String newLabelText = getTitleText();
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												// Update Label
												setInputDescription(getInput(), newLabelText);										
											}
										});

									} catch (TeamRepositoryException e) {
										// On a failure the error is logged and the title is left
										// as it was.
										StatusUtil.log(this, e);
									} finally {
										// The tree is refreshed in finally, so it is refreshed
										// whether the lock update succeeds or fails.
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												if (!viewer.getControl().isDisposed())
													viewer.refreshExpandedNodes();
											}
										});
									}
								}
							});
						}
					}
				});

		// show "no input" page by default
		layout.setCurrent(noInputContents);
		// layout(false) lays out the parent again without flushing cached sizes, which is enough
		// to show the current stack child.
		getControlSite().getParent().layout(false);

		// register context help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(site.getParent(), "com.ibm.team.filesystem.ide.ui.view_repositoryfiles");
	}
	
	/**
	 * Sets the flow target to be used if components have been locked.  This method is not threadsafe.
	 */
	private void updateFlowTargetForLocks(IProgressMonitor monitor) throws TeamRepositoryException {
		// Starts with null, and only a non-stream workspace whose current deliver flow points at a
		// stream sets newStream; streams, baselines and workspaces without a deliver target all
		// end with null.
		IWorkspaceConnection oldStream = fCurrentConnectionStreamFlowTarget;
		IWorkspaceConnection newStream = null;
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		/*
		 * If we are not a stream and we have a flow target, then set the Current Show Locks Flow Target
		 * to point to the flow target.
		 */
		if (currentConnection instanceof IWorkspaceConnection) {
			IWorkspaceConnection workspaceConnection = (IWorkspaceConnection) currentConnection;
			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(workspaceConnection.teamRepository());
			if (!workspaceConnection.isStream()) {
				// if not a stream, check flow targets
				IFlowTable flowTable = workspaceConnection.getFlowTable();
				IFlowEntry deliverTarget = flowTable.getCurrentDeliverFlow();
				if (deliverTarget != null) {
					// if has deliver target, setup flow target
					IFlowNodeHandle targetHandle = deliverTarget.getFlowNode();
					// The flow node handle is cast to IWorkspaceHandle to fetch the target's
					// connection, and this fetch takes all of this method's progress.
					IWorkspaceConnection targetWorkspace = workspaceManager.getWorkspaceConnection(
							(IWorkspaceHandle) targetHandle, progress.newChild(100));
					if (targetWorkspace.isStream()) {
						// only consider flow target if a stream
						newStream = targetWorkspace;
					}
				}
			}
		} 
		UserLockCacheManager lockManager;
		// Lock tracking moves only when a previous target existed and differs from the new one;
		// with no previous target, inputChanged adds the new one afterwards through
		// registerLockCacheListeners.
		if (oldStream != null && !oldStream.equals(newStream)) {
			// remove old stream from notification
			lockManager = UserLockCacheManager.getInstance();
			// The manager instance is null during shutdown.
			if (lockManager != null) {
				// Null check for shut down scenario
				lockManager.removeStreamToTrack(FILESYSTEM_VIEW_ID, oldStream);
				if (newStream != null) {
					lockManager.addStreamToTrack(FILESYSTEM_VIEW_ID, newStream);
				}
			}
		}
		// Always overwritten, so the field drops a target that no longer applies.
		fCurrentConnectionStreamFlowTarget = newStream;
		progress.done();
	}

	/**
	 * Refreshes the workspace connections of the current stream and its stream flow target, which indexes lock information.
	 */
	private void refreshWorkspaceConnectionForLocks(IProgressMonitor monitor) throws TeamRepositoryException {
		// Gathers at most two connections, the current one when it is a stream and the flow target
		// when there is one, and refreshes them in one call.
		Collection<IWorkspaceConnection> connectionsToRefresh = new ArrayList<IWorkspaceConnection>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (currentConnection instanceof IWorkspaceConnection) {
			IWorkspaceConnection workspaceConnection = (IWorkspaceConnection) currentConnection;
			if (workspaceConnection.isStream()) {
				connectionsToRefresh.add(workspaceConnection);
			}
			if (fCurrentConnectionStreamFlowTarget != null) {
				connectionsToRefresh.add(fCurrentConnectionStreamFlowTarget);
			}
			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(currentConnection.teamRepository());
			// Called even when the list is empty, for example for a workspace with no stream
			// target.
			workspaceManager.refreshWorkspaceConnections(connectionsToRefresh, progress.newChild(100));
		}
		progress.done();
	}

	/**
	 * The files flag comes first: when it is off, no version info is shown whatever the ID flag
	 * says; when it is on, the ID flag picks the version ID over the version number.
	 */
	private void getVersionDisplayMode() {
		// get version display mode setting
		if (!RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_files")) {
			versionDisplayMode.setVersionDisplayOpt(AbstractFileSystemItemWrapper.VersionDisplayOption.DO_NOT_SHOW_VERSION_INFO);
		} else if (RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id")) {
			versionDisplayMode.setVersionDisplayOpt(AbstractFileSystemItemWrapper.VersionDisplayOption.SHOW_VERSION_ID);					
		} else {
			versionDisplayMode.setVersionDisplayOpt(AbstractFileSystemItemWrapper.VersionDisplayOption.SHOW_VERSION_NUMBER);
		}			
	}

	/**
	 * Uses the viewer passed in and keeps no state of its own, so any SimpleTreeViewer can use it.
	 */
	public static void makeAutoExpandable(final SimpleTreeViewer treeViewer) {
		treeViewer.addExpandListener(new IExpandListener() {
		
			public void setExpanded(Object element, boolean expanded) {
				treeViewer.setExpandable(element, false);
			}
		});
	}

	/**
	 * Builds a label provider over the same wrapper conversion as this view, for callers that hold
	 * only a set of elements.
	 */
	public static BaseLabelProvider createLabelProvider(ISetWithListeners elements) {
		IDynamicFunction wrapperConversion = createWrapperConversion(elements);

		return new ConvertingLabelProvider(
				LabelProviders.create(wrapperConversion.getRange()), wrapperConversion);
	}

	private static IDynamicFunction createWrapperConversion(ISetWithListeners knownElements) {
		final IDynamicFunction conversion;

		conversion = new ConvertingSet(knownElements, new IConversion() {
			// Only component nodes are replaced, by their wrapper; every other source is returned
			// unchanged.
			public Object createAdapter(Object source) {
				if (source instanceof RepositoryFilesComponentNode) {
					return ((RepositoryFilesComponentNode) source).getWrapper();
				}
				return source;
			}
		}, true);
		return conversion;
	}

	/**
	 * Invokes the specified runnable once the given viewer's children are no longer stale.
	 */
	protected static void whenStable(final ISetWithListeners childrenSet, final Runnable runnable) {
		// When the set is not stale, the runnable is still posted through the realm, so it never
		// runs within this call; when the set is stale, it runs inside the listener callback.
		if (!childrenSet.isStale()) {
			childrenSet.getRealm().asyncExec(runnable);
		} else {
			// invoke as soon as the list goes unstale
			childrenSet.addStaleListener(new IStaleListener() {
				public void setStale(Object staleObject, boolean isStale) {
					if (!isStale) {
						// The listener removes itself before it runs the runnable, so the runnable
						// runs once, on the first change to not stale.
						childrenSet.removeStaleListener(this);
						runnable.run();
					}
				}
			});
		}
	}

	public static Comparator createSorter() {
		// Folders and files sort by name ignoring case; how types are ordered against each other
		// is left to MixedTypeComparator.
		return new MixedTypeComparator()
				.put(FolderItemWrapper.class, new Comparator<FolderItemWrapper>() {
					public int compare(FolderItemWrapper o1, FolderItemWrapper o2) {
						return o1.getName().compareToIgnoreCase(o2.getName());
					}
				})
				.put(FileItemWrapper.class, new Comparator<FileItemWrapper>() {
					public int compare(FileItemWrapper o1, FileItemWrapper o2) {
						return o1.getName().compareToIgnoreCase(o2.getName());
					}
				})
				.put(RepositoryFilesComponentNode.class, new Comparator<RepositoryFilesComponentNode>() {
					public int compare(RepositoryFilesComponentNode o1, RepositoryFilesComponentNode o2) {
						IItemContext c1 = o1.getContext();
						IItemContext c2 = o2.getContext();

						Object w1 = o1.getWrapper();
						Object w2 = o2.getWrapper();

						// Two baseline nodes sort first by component name, so baselines of
						// components "alpha" and "Beta" order alpha before Beta; ties fall back to
						// the context name.
						if (w1 instanceof BaselineWrapper && w2 instanceof BaselineWrapper) {
							BaselineWrapper b1 = (BaselineWrapper) w1;
							BaselineWrapper b2 = (BaselineWrapper) w2;
							int compare = b1.getComponent().getName().compareToIgnoreCase(b2.getComponent().getName());
							if (compare != 0) {
								return compare;
							}
						}

						return c1.getName().compareToIgnoreCase(c2.getName());
					}
				})
				;
	}

	public void addMenuEntries(List output) {
		// The refresh action is added ahead of the superclass entries, in both the menu and the
		// toolbar.
		output.add(refreshAction);
		super.addMenuEntries(output);
	}
	
	public void addToolbarEntries(List output) {
		output.add(refreshAction);
		super.addToolbarEntries(output);
	}

	protected void inputCleared() {
		// Switches back to the instruction page before the superclass handles the cleared input.
		layout.setCurrent(noInputContents);
		getControlSite().getParent().layout(false);
		super.inputCleared();
	}

	public void inputChanged(final Object newInput) {
		// The tree is shown at once, while the snapshot itself loads in the background.
		layout.setCurrent(viewer.getControl());
		getControlSite().getParent().layout(false);
	
		RepositoryFilesViewInput input = (RepositoryFilesViewInput) newInput;

		final SnapshotId namespace = input.getSnapshot();
	
		// The input, display and composite are taken here on the UI thread; theInput later shows
		// whether the input changed again while loading.
		final Object theInput = getInput();
		final Display d = Display.getCurrent();
		final Composite c = getControlSite().getParent();
		// Must run before currentConnection and the flow target are replaced, because it reads
		// both to know what to untrack.
		unregisterLockCacheListeners();
		loggedInRunner.cancelAll();
		loggedInRunner.enqueue(input.getSnapshot().getRepository(), Messages.RepositoryFilesView_fetchingConfigurationJobName, new Operation() {
		
			public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
				SubMonitor progress = SubMonitor.convert(reporter, 100);

				SWTUtil.greedyExec(d, c, new Runnable() {
					public void run() {
						setInputDescription(theInput, Messages.RepositoryFilesView_pendingText);
					}
				});
				final ISnapshot snapshot;
				try {
					// Removes the permission listener from the previous connection and its
					// workspace manager before the new connection is resolved.
					if (currentConnection != null) {
						currentConnection.removeGenericListener("item_permission_change_event", listener);
						IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(currentConnection.teamRepository());
						wm.removeGenericListener("item_permission_change_event", listener);
					}
					// The progress units are 25 for the snapshot, 25 for the connection, 10 for
					// the flow target and 40 for the connection refresh, which add up to 100.
					snapshot = namespace.getSnapshot(progress.newChild(25));					
					final IConnection connection = namespace.getConnection(progress.newChild(25));
					if (connection != null) {
						connection.addGenericListener("item_permission_change_event", listener);
						connection.addGenericListener("com.ibm.team.scm.LockEvent.StreamsLocked", lockListener);
					}
					IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(snapshot.getRepository());
					wm.addGenericListener("item_permission_change_event", listener);

					// Assigned before updateFlowTargetForLocks and registerLockCacheListeners,
					// since both read it.
					currentConnection = connection;

					updateFlowTargetForLocks(progress.newChild(10));
					registerLockCacheListeners();
					refreshWorkspaceConnectionForLocks(progress.newChild(40));

				} catch (TeamRepositoryException e) {
					// A failure ends the operation with an error status, and the viewer input
					// stays as it was.
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}

				SWTUtil.greedyExec(d, new Runnable() {
			
					public void run() {
						// The title is written only when the view still holds the input this
						// operation started for.
						if (theInput == getInput()) {
							String labelText = getTitleText(snapshot);
							RepositoryFilesView.this.setInputDescription(theInput, labelText);
						}
						viewer.setInput(snapshot);
					}
			
				});
			}
		});
	}
	
	private String getTitleText() throws TeamRepositoryException {
		RepositoryFilesViewInput input = (RepositoryFilesViewInput) getInput();
		// Returns an empty string when there is no input, and otherwise fetches the snapshot with
		// no progress monitor.
		if (input != null) {
			SnapshotId namespace = input.getSnapshot();
			ISnapshot snapshot = namespace.getSnapshot(null);
			return getTitleText(snapshot);
		}
		return ""; //$NON-NLS-1$
	}
	
	private String getTitleText(ISnapshot snapshot) {
		String label = snapshot.getName();
		if (snapshot instanceof NamespaceSetContext) {
			NamespaceSetContext nss = (NamespaceSetContext) snapshot;
			// A snapshot whose only context is an EraContext starts from an empty label.
			if (nss.getOnlyContext() instanceof EraContext) {
				label = ""; //$NON-NLS-1$
			}
		}
		if (currentConnection != null && currentConnection instanceof IWorkspaceConnection) {
			IWorkspaceConnection connection = (IWorkspaceConnection) currentConnection;
			// Locked by the user binds the "by me" decorator around the label; locked by someone
			// else also binds the owner's name; an unlocked connection keeps the plain label.
			if (connection.isLockedByMe()) {
				label = NLS.bind(Messages.RepositoryFilesView_streamLockedByMeTitleDecorator, label);
			} else if (connection.isLocked()) {
				label = NLS.bind(Messages.RepositoryFilesView_streamLockedByOtherTitleDecorator, label, connection.getLockOwnerName());
			}
		} 
		return label;
	}
	
	public void registerLockCacheListeners() {
		UserLockCacheManager lockManager = UserLockCacheManager.getInstance();
		// The manager is null during shutdown, in which case nothing is registered.
		if (lockManager == null) {
			// Case of shut down
			return;
		}
		// The current connection is tracked only when it is a stream, and the flow target only
		// when it is set and is a stream.
		if (currentConnection instanceof IWorkspaceConnection) {
			IWorkspaceConnection wc = (IWorkspaceConnection) currentConnection;
			if (wc.isStream()) {
				lockManager.addStreamToTrack(RepositoryFilesView.FILESYSTEM_VIEW_ID, wc);
			}
		}
		if (fCurrentConnectionStreamFlowTarget != null && fCurrentConnectionStreamFlowTarget.isStream()) {
			lockManager.addStreamToTrack(RepositoryFilesView.FILESYSTEM_VIEW_ID, fCurrentConnectionStreamFlowTarget);
		}
	}
	
	
	private void unregisterLockCacheListeners() {
		UserLockCacheManager lockManager = UserLockCacheManager.getInstance();
		if (lockManager == null) {
			// Case of shut down
			return;
		}
		// Mirrors registerLockCacheListeners, so the same streams that were added are removed.
		if (currentConnection instanceof IWorkspaceConnection) {
			IWorkspaceConnection wc = (IWorkspaceConnection) currentConnection;
			if (wc.isStream()) {
				lockManager.removeStreamToTrack(RepositoryFilesView.FILESYSTEM_VIEW_ID, wc);
			}
		}
		if (fCurrentConnectionStreamFlowTarget != null && fCurrentConnectionStreamFlowTarget.isStream()) {
			lockManager.removeStreamToTrack(RepositoryFilesView.FILESYSTEM_VIEW_ID, fCurrentConnectionStreamFlowTarget);
		}
	}

	public void dispose() {
		// Disposes the runner before the listeners and lock tracking are removed, then removes
		// them from the same currentConnection that inputChanged registered them on.
		loggedInRunner.dispose();
		
		RcpUiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(versionIdentifiersPropertyChangeListener);

		unregisterLockCacheListeners();
		if (currentConnection != null) {
			currentConnection.removeGenericListener("item_permission_change_event", listener);
			currentConnection.removeGenericListener("com.ibm.team.scm.LockEvent.StreamsLocked", lockListener);
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(currentConnection.teamRepository());
			wm.removeGenericListener("item_permission_change_event", listener);
		}
		super.dispose();
	}
}
