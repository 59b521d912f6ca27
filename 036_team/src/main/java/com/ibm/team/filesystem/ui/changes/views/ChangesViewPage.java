/*
 * Builds the tree page of the changes view part and keeps it in step with the sync model and patch
 * model. initViewer creates the SWT tree and a JFace viewer with its label provider, decorator,
 * content provider and sorter. init then wires selection, open, inline rename, drag and drop,
 * context menu, tooltip and preference listeners. Last, hookInput subscribes the page to the model
 * and cache event sources. Events reach handleEvents, which updates information bars and schedules
 * one shared UI job that sets or refreshes the input and updates actions, status line, description
 * and title image. dispose removes the same listeners hookInput added.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Trace;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockDelegate;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.OfflineManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.outofsync.OutOfSyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.outofsync.OutOfSyncCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.patches.IPatchModelChangeEvent;
import com.ibm.team.filesystem.rcp.core.patches.IPatchModelChangeListener;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.filesystem.ui.changes.RenameRemoteActivityComment;
import com.ibm.team.filesystem.ui.changes.actions.OpenConflictInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenConflictInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenShareableInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenShareableInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.configuration.ChangesSorter;
import com.ibm.team.filesystem.ui.changes.configuration.LocalConfiguration;
import com.ibm.team.filesystem.ui.changes.dialogs.ConflictsPromptManager;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.IZoomWorkItemRoot;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewerTooltipSupport;
import com.ibm.team.internal.filesystem.ui.util.MenuUtil;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.openactions.IWorkbenchRunnable;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

/**
 * The page is itself the IListener for every event source that hookInput registers, so every such
 * event ends up in handleEvents.
 */
public class ChangesViewPage extends Composite implements IListener {
	
	/**
	 * Content type id looked up in the workbench editor registry to find the default editor when
	 * the tooltip opens a work item.
	 */
	public static final String JAZZ_WORKITEM_TYPE = "jazz_workitem"; //$NON-NLS-1$
    
	/**
	 * Action set taken from the view part. It drives enablement, the context menu, the copy action
	 * and the rename handler restored after tooltips, and dispose sets it to null.
	 */
	private Actions actions;
	protected LocalWorkspaceChangesView viewPart;
	protected Tree tree;
	protected LocalWorkspaceChangesViewLabelProvider labelProvider;
	protected LocalSynchronizeDecorator labelDecorator;
	private LocalWorkspaceChangesViewContentProvider contentProvider = null;
	protected TreeViewer viewer;
	protected LocalConfiguration localConfiguration;
	
	// renaming the comment of change sets
	private TreeEditor editor;
	/**
	 * The single item selected by the previous click. Clicking this same item again is what
	 * triggers the delayed quick rename.
	 */
	private TreeItem lastEditItem;
	/**
	 * True while a quick rename timer is pending. The next selection change then clears
	 * lastEditItem instead of recording the new item.
	 */
	private boolean alreadyRenaming = false;
	/**
	 * True only while setSelection pushes the view part's own active selection into the viewer, so
	 * the selection listener does not send it back to the view part.
	 */
	private boolean activeSelection = false;
	
	// if the user selects an item again after a short delay in the tree
	// then the corresponding change set will be edited
	// this is the alternate method of doing quick rename of change sets
	private Runnable renameChangeRunnable = new Runnable() {
		// Opens the editor on lastEditItem if it still exists, then resets the click state. If the
		// single selected item is the one just edited, lastEditItem becomes null, so a third click
		// counts as a first click again.
		public void run() {
			TreeItem item = null;
			if (tree != null && ! tree.isDisposed()) {
				if (lastEditItem != null && !lastEditItem.isDisposed()) {
					TreeItem items[] = { lastEditItem };
					textEdit(items);
				} 
				
				TreeItem items[] = tree.getSelection();
				item = (items != null && items.length == 1) ? items[0] : null;
			}
			
			alreadyRenaming = false;
			lastEditItem = (item == lastEditItem) ? null : item;
		}
	};
	
	private IStructuredSelection lastSelection = null;
	
	private IPropertyChangeListener propertyChangeListener;
	
	/**
	 * Volatile because handleEvents reads it and dispose clears it. handleEvents copies it to a
	 * local before its null check, so the check and the schedule call use the same job.
	 */
	private volatile UIJob refreshUIJob;
	/**
	 * Created with this page and disposed together with it in dispose.
	 */
	private UserLockDelegate fDelegate;
	
	/**
	 * Builds only the tree and viewer. init must be called afterwards to attach listeners and hook
	 * the model input.
	 */
	public ChangesViewPage(Composite parent, LocalWorkspaceChangesView viewPart) {
		super(parent, SWT.NONE);
		this.viewPart = viewPart;
		this.actions = viewPart.getActions();
		this.setLayout(new FillLayout());
		// Disposing the page when its parent goes away makes sure the overridden dispose runs,
		// including its listener removal.
		parent.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				ChangesViewPage.this.dispose();
			}});
		initViewer();
		fDelegate = new UserLockDelegate(this);
	}

	/**
	 * Order matters: the viewer needs the tree, LocalConfiguration needs the viewer, and the
	 * content provider needs the LocalConfiguration.
	 */
	protected void initViewer() {
		labelProvider = new LocalWorkspaceChangesViewLabelProvider(true);
		labelDecorator = new LocalSynchronizeDecorator(true);
		
		tree = new Tree(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	    viewer = new CustomTreeViewer(tree);
	    ((CustomTreeViewer) viewer).init(new DecoratingLabelProvider(labelProvider, labelDecorator));
	    // Hash lookup makes the viewer find items through element equals and hashCode. This is why
	    // refresh re-resolves patches that may have been replaced by new instances.
	    viewer.setUseHashlookup(true);
		
		localConfiguration = new LocalConfiguration(viewPart, viewer);
		((CustomTreeViewer) viewer).setLocalConfiguration(localConfiguration);
		
		contentProvider = new LocalWorkspaceChangesViewContentProvider(localConfiguration);
	    viewPart.getSite().setSelectionProvider(viewer);
	    viewer.setContentProvider(contentProvider);
	    viewer.setSorter(new ChangesSorter());
	}
	

	/**
	 * Must be called once after construction. refreshUIJob is created here before hookInput
	 * subscribes to events, so events that arrive later find a job to schedule.
	 */
	public void init() {
		editor= new TreeEditor(tree);
		
		// Quick rename works in two clicks. The first click records the item. A second click on
		// the same single item, with renaming allowed, starts a timer of one and a half
		// double-click times: with a double-click time of 500 ms the rename starts after 750 ms
		// unless it is cancelled.
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] items = tree.getSelection();
				TreeItem item = items.length == 1 ? items[0] : null;
				
				if (item != null && item == lastEditItem) {
					Object element = item.getData();
					// A rename is scheduled only when allowRename returns 0.
					if( RenameChangeSetUtil.allowRename(element) == 0) {
				       int time = e.display.getDoubleClickTime() * 3 / 2;
				       alreadyRenaming = true; // prevent further changes to selection
				       e.display.timerExec(time, renameChangeRunnable);
					}
				}
				else {
					// If a rename was pending, this click replaces it, so tracking starts over
					// from no item.
					lastEditItem = alreadyRenaming ? null : item;
					alreadyRenaming = false;
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// A double click is a default selection. A negative time cancels the pending
				// rename timer, so the double click opens the element instead of editing its
				// comment.
				e.display.timerExec(-1, renameChangeRunnable);
			}
		});
		
		// the 2 listeners below cancel a pending rename of the change set comment
		
		// make sure if focus is lost, we don't enter the alternate edit of change name mode
		tree.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				event.display.timerExec(-1, renameChangeRunnable);
			}
		});

		// make sure if context menu is requested, we don't enter the alternate edit of change name mode
		tree.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				event.display.timerExec(-1, renameChangeRunnable);
			}
		});

		// Picks the compare or open behaviour from the type of the first selected element. Whether
		// to use the external tool is decided from the whole selection.
		viewer.addOpenListener(new IOpenListener() {	
			public void open(OpenEvent event) {
				ISelection selection = event.getSelection();
				if (!selection.isEmpty() && selection instanceof StructuredSelection) {
					StructuredSelection ss = (StructuredSelection) selection;
					Object o = ss.getFirstElement();
					boolean shouldUseExternalTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(ss);
					
					
					if (o instanceof ILocalChange) {
						ILocalChange change = (ILocalChange) o;
						
						// Is there a comparison to be performed
						if (!OpenShareableInCompareAction.isOpenable(change)) {
							// An unopenable local change stops here and never falls through to the
							// generic open or expand handling below.
							return;
						}
												
						if (shouldUseExternalTool) { // Compare in external compare tool
						    OpenShareableInExternalCompareAction action = new OpenShareableInExternalCompareAction ();
						    // The action receives the viewer's full current selection, not only
						    // the first element.
						    action.run(viewPart.getSite().getShell(), viewPart.getSite().getPage(), (IStructuredSelection) viewer.getSelection());
						}
						else { // Compare in a compare editor
							OpenShareableInCompareAction action = new OpenShareableInCompareAction(viewPart.getSite().getPage(), viewer.getSelection());
						    action.run();
						}	
						
						return;
					}
					
					// Conflict items follow the same pattern: check openability, then use either
					// the external tool or the compare editor.
					if (o instanceof IAbstractConflictItem) {
						
						// Is there a comparison to be performed
						if (!OpenConflictInCompareAction.isOpenable((IAbstractConflictItem) o)) {
							return;
						}
							
						if (shouldUseExternalTool) { // Compare in external compare tool
						    OpenConflictInExternalCompareAction action = new OpenConflictInExternalCompareAction();
						    action.run(viewPart.getSite().getShell(), viewPart.getSite().getPage(), (IStructuredSelection) viewer.getSelection());
						}
						else { // Compare in a compare editor
							OpenConflictInCompareAction action = new OpenConflictInCompareAction(viewPart.getSite().getPage(), (IStructuredSelection) viewer.getSelection());
						    action.run();
						}	
								
						return;
					}
					
					// Remote change summaries follow the same pattern, with their own open
					// actions.
					if (o instanceof IRemoteChangeSummary) {
						IRemoteChangeSummary change = (IRemoteChangeSummary) o;

						// Is there a comparison to be performed
						if (!OpenInCompareAction.isOpenable(change)) {
							return;
						}
												
						if (shouldUseExternalTool) { // Compare in external compare tool
						    OpenInExternalCompareAction action = new OpenInExternalCompareAction ();
						    action.run(viewPart.getSite().getShell(), viewPart.getSite().getPage(), (IStructuredSelection) viewer.getSelection());
						}
						else { // Compare in a compare editor
							OpenInCompareAction action = new OpenInCompareAction(viewPart.getSite().getPage(), viewer.getSelection());
						    action.run();
						}	
						
						return;
					}

					// A work item node is replaced by its underlying work item before the generic
					// open lookup. If the node has no work item, nothing happens.
					if (o instanceof IFileSystemWorkItem) {
						IFileSystemWorkItem workItem = (IFileSystemWorkItem) o;
						o = workItem.getWorkItem();
						if (o == null) {
							return;
						}
					}
					
					
					// If no open action is registered for the element, double-clicking toggles its
					// expansion instead.
					IWorkbenchRunnable genericOpenAction = OpenAction.getActionFor(o);
					if (genericOpenAction != null) {
						genericOpenAction.run(viewPart.getSite().getShell(), viewPart.getSite().getPage(), new StructuredSelection(o));
					} else {						
						if (viewer.getExpandedState(o)) {
							// Collapses the whole subtree. Expanding goes down only one level.
							viewer.collapseToLevel(o, TreeViewer.ALL_LEVELS);
						} else {
							viewer.expandToLevel(o, 1);
							// if we expand, and the expanded element has changes, then reveal the first one
							Object element = ChangesSorter.findFirstChange(viewer, o, null, true);
							if (element != null) {
								viewer.reveal(element);
							}
						}
					}
			}}});

	    addDragSupport(viewer);
	    addDropSupport(viewer);
	    
			// Records lastSelection for the menu and refresh job, updates action enablement, and
			// writes the status line. One element shows its description; any other count,
			// including zero, shows the count message.
			viewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
					lastSelection = selection;
					actions.setActionsEnabledState(selection);
					if (UiPlugin.getBooleanPreference("SHOW_ALL_OCCURRENCES")) { //$NON-NLS-1$
						localConfiguration.updateSelection(selection);
					}
					String message = null;
					if (lastSelection != null) {
						int size = lastSelection.size();
	            		if (size == 1) {
	            			message = LocalConfiguration.getDescription(lastSelection.getFirstElement(), false);
	            		} else {
	            			message = NLS.bind(Messages.LocalWorkspaceChangesView_34, Integer.valueOf(size));
	            		}
	            	}
	            	viewPart.getViewSite().getActionBars().getStatusLineManager().setMessage(message);
	        		// update the collected group info when selection changes via some other means (e.g. click, uncollapse other group)
	        		// we don't want to do this if this event is sent due to a setSelection() from viewPart during refresh  
	        		if (!activeSelection) {
	        			viewPart.setActiveSelection(selection);
	        		}
				}});
	    
	    // The context menu is built by the action set and attached to the tree control.
	    MenuManager contextMenuManager = actions.createContextMenuManager(viewPart, viewer);
	    Menu menu = contextMenuManager.createContextMenu(viewer.getControl());
	    viewer.getControl().setMenu(menu);
	    
	    // add the context menu to support ActionProvider contributions
	    viewPart.getViewSite().registerContextMenu(contextMenuManager, new InternalConvertingSelectionProvider(viewer));
	    viewPart.getViewSite().registerContextMenu(contextMenuManager, viewer);
	    
	    // Each time the menu opens, its default (bold) item is recomputed from lastSelection. A
	    // disabled match is dropped, so no default item is shown.
	    menu.addMenuListener(new MenuAdapter() {
	    	public void menuShown(MenuEvent e) {
	    		MenuItem menuItem = getDefaultMenuItem(menu, lastSelection);
	    		if (menuItem != null && !menuItem.isEnabled()) {
	    			menuItem = null;
	    		}
		    	menu.setDefaultItem(menuItem);
	    	}
	    });
	    
		// The copy action follows selection changes and is primed with the current selection so
		// that it starts in the right state.
		viewer.addSelectionChangedListener(actions.copyAction);
	    viewPart.getViewSite().setSelectionProvider(viewer);
	    actions.copyAction.selectionChanged((IStructuredSelection)viewer.getSelection());
	
	    // The guard keeps a second init call from adding a second preference listener.
	    if (propertyChangeListener == null) {
			propertyChangeListener= new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
			 		// Only properties that UiPlugin reports as change properties trigger a full
			 		// viewer refresh and an update of action enablement and description.
			 		if (UiPlugin.isChangeProperty(event.getProperty())) {
			 			viewer.refresh();
			 			actions.setActionsEnabledState((IStructuredSelection)viewer.getSelection());
			 			IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
						String description = LocalConfiguration.getModelDescriptionPendingStyle(model);
						viewPart.setContentDescription(description);
			 		}
			 	}
			};
		    UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
		}
	    
		// The single refresh job shared by all events. It runs on the UI thread and skips its work
		// once the tree is disposed.
		refreshUIJob = new UIJob(Messages.LocalWorkspaceChangesView_36) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				long start = Trace.LOG_ELAPSED_TIME ? Trace.startTrace() : 0;
				ChangesViewPage.trace(this.getClass().getName() + ":" + getName()); //$NON-NLS-1$
				if (viewer != null && !viewer.getTree().isDisposed()) {
					IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
					// On a new model instance, the input is replaced instead of refreshed. The top
					// four levels are expanded only when nothing is selected.
					if (viewer.getInput() != model) {
						viewer.setInput(model);
						if (viewer.getSelection().isEmpty()) {
							// expand the top levels of the new input
							viewer.expandToLevel(4);
						}
					} else {
						// In Work Item Zoom flat mode the baselines are expanded, unless disabled by a system property
						if (viewPart.isFlatMode() && !Boolean.getBoolean("com.ibm.team.filesystem.ide.ui.doNotExpandBaselinesInWorkItemZoomMode")) { //$NON-NLS-1$
							ZoomBookmark bookmark = viewPart.getBookmark();
							if (bookmark.equals(ZoomBookmark.INCOMING_WORKITEM) ) {
								ComponentBaselineUtil.expandBaselines(ComponentBaselineUtil.BaselineDirection.INCOMING);
							} else if (bookmark.equals(ZoomBookmark.OUTGOING_WORKITEM) ) {
								ComponentBaselineUtil.expandBaselines(ComponentBaselineUtil.BaselineDirection.OUTGOING);
							}
						}
						// Refreshing through the static helper keeps expansion state, including
						// patches whose instances changed.
						refresh(viewer);
					}
					
					// Uses the last known selection, which may be null if no selection event has
					// happened yet.
					actions.setActionsEnabledState(lastSelection);
					
					String description = LocalConfiguration.getModelDescriptionPendingStyle(model);
					viewPart.setContentDescription(description);
					
					// The status line is refreshed only for a single selection. The count message
					// for several elements stays as the selection listener wrote it.
					if (lastSelection != null && lastSelection.size() == 1) {
						String message = LocalConfiguration.getDescription(lastSelection.getFirstElement(), false);
						viewPart.getViewSite().getActionBars().getStatusLineManager().setMessage(message);
					}
					
					Image titleImage = localConfiguration.getTitleImage(model);
					viewPart.setTitleImage(titleImage);
				}
				
				if (Trace.LOG_ELAPSED_TIME) {
					Trace.endTrace(start, getClass().getName() + ":" + getName()); //$NON-NLS-1$
				}

				return Status.OK_STATUS;
			}
		};
		
		// Tooltip support for the tree. While a hover tooltip is open, the global rename handler
		// is removed so rename does not act on the tree behind it; it is put back when the tooltip
		// closes.
		new CustomTreeViewerTooltipSupport((CustomTreeViewer)viewer, true, true) {
			protected void hoverToolTipOpened() {
			    viewPart.getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.RENAME.getId(), null);
				viewPart.getViewSite().getActionBars().updateActionBars();
				Object element = getElement();
				// Only work item nodes and remote activities are offered as openable from the
				// tooltip.
				if (element instanceof IFileSystemWorkItem || element instanceof IRemoteActivity) {
					setOpenable(true);
				} else {
					setOpenable(false);	
				}
			}

			// A work item node opens its own work item. A remote activity opens one editor request
			// for each work item linked to it.
			protected void openRequested(Object element) {
				if (element instanceof IFileSystemWorkItem) {
					IFileSystemWorkItem workItemNode= (IFileSystemWorkItem) element;
					IAuditable workItem= workItemNode.getWorkItem();
					openWorkItem(workItem.getItemHandle());
				} else if(element instanceof IRemoteActivity) {
					IRemoteActivity changeSetNode= (IRemoteActivity) element;
					Iterator<IFileSystemWorkItem>  i= changeSetNode.getWorkItems().iterator();
					while (i.hasNext()) {
						IFileSystemWorkItem fileSystemWorkItem = i.next();
						openWorkItem(fileSystemWorkItem.getWorkItemHandle());
					}
				}
			}
			
			// Adapts the handle to an editor input. If no adapter exists, nothing opens. Otherwise
			// the work item's default editor opens, activated according to the workbench open
			// strategy. A PartInitException is logged, not rethrown.
			private void openWorkItem(Object itemHandle) {
				IWorkbenchPage page= viewPart.getViewSite().getPage();
				IEditorInput editorInput= (IEditorInput)Platform.getAdapterManager().loadAdapter(itemHandle, IEditorInput.class.getName());
				if (editorInput != null) {
					try {
						IWorkbench workbench= page.getWorkbenchWindow().getWorkbench();
						IEditorRegistry editorRegistry= workbench.getEditorRegistry();
						IEditorDescriptor defaultEditor = editorRegistry.getDefaultEditor(JAZZ_WORKITEM_TYPE);
						String editorId = defaultEditor.getId();
						boolean activate= OpenStrategy.activateOnOpen();
						IDE.openEditor(page, editorInput, editorId, activate);
						
					} catch (PartInitException e) {
						IStatus errorStatus = StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
						StatusUtil.log(errorStatus);

					}						
				}
			}
			
			protected void hoverToolTipClosed() {
				// The tooltip can close after the tree is disposed, and the action bars are left
				// alone in that case.
				if (!tree.isDisposed()) {
					viewPart.getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.RENAME.getId(), actions.renameChangeAction);
					viewPart.getViewSite().getActionBars().updateActionBars();
				}
			}
			
			// Elements with no domain adapter resolve through IModelAccessor to their model
			// instance, or to null. Every other element uses the inherited resolution.
			protected Object doResolve(Object element) {
				IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(element);
				if (adapter == null) {
					if (element instanceof IModelAccessor) {
						return ((IModelAccessor)element).getModelInstance();
					}
					return null;
				}
				return super.doResolve(element);
			}
		};		
	    
		hookInput();
	}

	public boolean setFocus() {
		return tree.setFocus();
	}	
	
	/**
	 * Removes exactly the listener registrations that hookInput added, with the same event names,
	 * then clears references. The copy action must be detached from the viewer before viewer is
	 * set to null.
	 */
	public void dispose() {
		IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
		model.removeGenericListener(this);
		PatchModel.getDefault().removeChangeListener(patchModelListener);
		
		FileSystemResourcesPlugin.getActiveWorkspaceManager().removeGenericListener("activeWorkspaces", this); //$NON-NLS-1$
		FileSystemResourcesPlugin.getActiveWorkspaceManager().removeGenericListener("untrackedWorkspaces", this); //$NON-NLS-1$

		TeamPlatform.getTeamRepositoryService().removeGenericListener("repositories", this); //$NON-NLS-1$
		
		OfflineManager.getInstance().removeGenericListener("unreachableDescriptors", this); //$NON-NLS-1$
		OfflineManager.getInstance().removeGenericListener("unreachableWorkspaces", this); //$NON-NLS-1$

		UserLockCache.get().removeGenericListener("lock", this); //$NON-NLS-1$
		OutOfSyncCache.get().removeGenericListener("out_of_sync", this); //$NON-NLS-1$
		PortsCacheManager.getInstance().removeGenericListener("PORTS_CACHE_UPDATED", this); //$NON-NLS-1$
		
		if (propertyChangeListener != null) {
			UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		}
		propertyChangeListener = null;

		if (localConfiguration != null)
			localConfiguration.dispose();
		localConfiguration = null;
		
		refreshUIJob = null;
		viewer.removeSelectionChangedListener(actions.copyAction);

		viewer = null;
		labelDecorator = null;
		labelProvider = null;
		renameChangeRunnable = null;
		lastSelection = null;
		actions = null;
		
		// The lock delegate is released before the widget itself is disposed by the superclass.
		fDelegate.dispose();
		
		super.dispose();
	}

	/**
	 * start edit of the comment for the selected change sets
	 */
	public void textEdit() {
		// If any selected item is null, the whole edit is abandoned.
		TreeItem items[] = tree.getSelection();
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null)
				return;
		}
		textEdit(items);
	}
	
	/**
	 * create returns null when the items cannot be renamed, and then nothing happens. Otherwise
	 * the editor opens on the first item and shows its comment, and the view's handlers stay
	 * deactivated until endTextEdit turns them back on.
	 */
	private void textEdit(TreeItem items[]) {
		RenameRemoteActivityComment rename = RenameRemoteActivityComment.create(items, viewer, viewPart.getSite());
		if (rename == null)
			return;
		
		TreeItem firstItem = items[0];
		if (firstItem != null) {
			final String firstComment = rename.getFirstComment();
			final CommentComposite commentComposite = new CommentComposite(tree, firstComment);
			// Registering the text control with the view's text action handler sends cut, copy and
			// paste to the comment field while it is open.
			viewPart.getTextActionHandler().addText(commentComposite.getTextControl());

			// The comment editor fills the whole tree cell, anchored at its top left.
			editor.grabHorizontal = true;
			editor.grabVertical = true;
			editor.horizontalAlignment = SWT.LEFT;
			editor.verticalAlignment = SWT.TOP;

			final CommentTextListener textListener = new CommentTextListener(
					commentComposite, rename,
					new CommentTextListener.CommentTextListenerInput() {
						public boolean setFocus() {
							return ChangesViewPage.this.setFocus();
						}
						public TreeViewer getTreeViewer() {
							return ChangesViewPage.this.getViewer();
						}
						public TreeEditor getTreeEditor() {
							return ChangesViewPage.this.getTreeEditor();
						}
						public LocalWorkspaceChangesViewLabelProvider getLabelProvider() {
							return ChangesViewPage.this.getLabelProvider();
						}
						public void endTextEdit(Text control) {
							ChangesViewPage.this.endTextEdit(control);
						}

					});
			// Adds comment content proposals to the composite, driven by the same listener that
			// ends the edit.
			CommentTextListener.addContentPropsalAdapter(commentComposite, textListener);
			viewPart.deactivateHandlers();
			editor.setEditor(commentComposite, firstItem);
			// Tells the label provider which change sets are being edited and what their starting
			// comment is.
			labelProvider.beginEditChangeSet(rename.getRemoteActivities(),firstComment);
		}		
	}
	
	/**
	 * Reverses the three steps that textEdit takes to start an edit: the text handler
	 * registration, the label provider edit state and the deactivated handlers.
	 */
	protected void endTextEdit(Text textControl) {
		viewPart.getTextActionHandler().removeText(textControl);
		getLabelProvider().endEditChangeSet();
		viewPart.activateHandlers();
	}

	private void addDragSupport(TreeViewer viewer) {
		// Drag and drop both use only the local selection transfer, so elements move only within
		// this workbench. The drag adapter also receives this page.
		viewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new ChangesDragTargetAdapter(this, viewer));
	}

	private void addDropSupport(TreeViewer viewer) {
		viewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new ChangesDropTargetAdapter(viewer));
	}
	
	/**
	 * Get the default menu item from the specified menu.
	 * 
	 * @param menu The parent menu.
	 * @param selection The current selection.
	 *         
	 * @return The default menu item.
	 */
	private MenuItem getDefaultMenuItem(Menu menu, IStructuredSelection selection) {
		if (selection != null && selection.size() == 1) {
			Object o = selection.getFirstElement(); 
			boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(selection);
			if (o instanceof ILocalChange) {
				if (useExternalCompareTool) {
					return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.OpenShareableInExternalCompareAction"); //$NON-NLS-1$
				}
				else {
					return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.OpenAction"); //$NON-NLS-1$
				}
			} else if (o instanceof IRemoteChangeSummary) {
				if (useExternalCompareTool) {
					return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction"); //$NON-NLS-1$
				}
				else {
					return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.OpenAction"); //$NON-NLS-1$
				}
			} else if (o instanceof IAbstractConflictItem) {
				if (useExternalCompareTool) {
					return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.OpenConflictInExternalCompareAction"); //$NON-NLS-1$
				}
				else {
					return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.conflict.OpenAction"); //$NON-NLS-1$
				}
			} else if (o instanceof IFileSystemWorkItem || o instanceof IZoomWorkItemRoot) {
				return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.OpenAction"); //$NON-NLS-1$
			}
			return null;
		}
		
		return null;
	
	}

	/**
	 * Refreshes while keeping expansion. The expanded elements are captured, the viewer is
	 * refreshed, and they are re-expanded. A patch is looked up again by id in its model because
	 * the refresh may have replaced it. For example, an expanded patch with id 7 is re-expanded as
	 * whatever getPatch(7) returns now, and is dropped if that is null.
	 */
	private static void refresh(TreeViewer viewer) {
		if (viewer.getTree().isDisposed()) {
			return;
		}
		long start = Trace.LOG_ELAPSED_TIME ? Trace.startTrace() : 0;
		Object[] expandedElements = viewer.getExpandedElements();
		viewer.refresh();
		List<Object> toExpand = new ArrayList<Object>();
		for (Object element : expandedElements) {
			if (element instanceof Patch) {
				// If the patch has changed, it may be a different instance
				Patch patch = (Patch) element;
				// Try to get the actual patch with that id
				Patch np = patch.getModel().getPatch(patch.getId());
				if (np != null) {
					toExpand.add(np);
				}
			} else {
				toExpand.add(element);
			}
		}
		viewer.setExpandedElements(toExpand.toArray());
		if (Trace.LOG_ELAPSED_TIME) {
			Trace.endTrace(start, "ChangesViewPage.refresh()"); //$NON-NLS-1$
		}
	}

	/**
	 * Selects the activity and scrolls it into view.
	 */
	public void show(IRemoteActivity  activity) {
		viewer.setSelection(new StructuredSelection(activity), true);
	}
	
	/**
	 * Subscribes the page to every event source it reacts to, then sets the model as input and
	 * expands two levels. The offline update is requested right after its listeners are added, and
	 * the out-of-sync cache manager is initialised before the listener is added to its cache.
	 * ConflictsPromptManager is fetched only so that its instance exists; the result is not used.
	 */
	public void hookInput() {
		IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
		model.addGenericListener(this);
		PatchModel.getDefault().addChangeListener(patchModelListener);
		
		FileSystemResourcesPlugin.getActiveWorkspaceManager().addGenericListener("activeWorkspaces", this); //$NON-NLS-1$
		FileSystemResourcesPlugin.getActiveWorkspaceManager().addGenericListener("untrackedWorkspaces", this); //$NON-NLS-1$

		TeamPlatform.getTeamRepositoryService().addGenericListener("repositories", this); //$NON-NLS-1$

		OfflineManager.getInstance().addGenericListener("unreachableDescriptors", this); //$NON-NLS-1$
		OfflineManager.getInstance().addGenericListener("unreachableWorkspaces", this); //$NON-NLS-1$
		OfflineManager.getInstance().requestUpdate();
		
		UserLockCache.get().addGenericListener("lock", this); //$NON-NLS-1$
		OutOfSyncCacheManager.init();
		OutOfSyncCache.get().addGenericListener("out_of_sync", this); //$NON-NLS-1$

		PortsCacheManager.getInstance().addGenericListener("PORTS_CACHE_UPDATED", this); //$NON-NLS-1$
		
		
		viewer.setInput(model);
		viewer.expandToLevel(2);
		actions.setActionsEnabledState(null);
		String description = LocalConfiguration.getModelDescriptionPendingStyle(model);
		viewPart.setContentDescription(description);
		ConflictsPromptManager.getInstance();
		viewPart.checkActivePage();
	}	
	
	/**
	 * Only the first event of the batch is inspected. Active workspace manager events only recheck
	 * the active page. Every other event also schedules refreshUIJob: after 2000 ms for user_locks
	 * property changes, and immediately otherwise.
	 */
	public void handleEvents(List events) {
		UIJob job;
		IActiveWorkspaceManager awm= FileSystemResourcesPlugin.getActiveWorkspaceManager();
		IEvent event = (IEvent)events.get(0);
		trace(String.format("%s.handleEvents() got event, type=%s, source=%s", getClass().getSimpleName(), event.getEventType(), event.getEventSource())); //$NON-NLS-1$
		if (event.getEventSource() == awm) {
			viewPart.checkActivePage();
		} else {
			if (event.getEventType() == "unreachableDescriptors") { //$NON-NLS-1$
				viewPart.checkActivePage();
			}
			if (event.getEventType() == "unreachableWorkspaces") { //$NON-NLS-1$
				// The information bar update runs later on the UI thread and is skipped if the
				// page has been disposed by then.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							InaccessibleWorkspaceInformationBarUtil.updateBar(viewPart);
						}
					}});
			}
			if (event.getEventType() == "out_of_sync") { //$NON-NLS-1$
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							OutOfSyncInformationBarUtil.updateBar(viewPart);
						}
					}});
			}
			
			long delay = 0;
			if (event instanceof IPropertyChangeEvent) {
				if (((IPropertyChangeEvent)event).getProperty() == "repositories") { //$NON-NLS-1$
					viewPart.checkActivePage();
				}else{
					if (((IPropertyChangeEvent)event).getProperty() == "user_locks") { //$NON-NLS-1$
						trace("ChangesViewPage.handleEvents() got property change event for USER_LOCKS*******"); //$NON-NLS-1$
						delay = 2000;
					} else {
						trace(String.format("ChangesViewPage.handleEvents() got property change event for %s*******", ((IPropertyChangeEvent)event).getProperty())); //$NON-NLS-1$
					}
				}
			} else if (event.getEventType().equals("lock")) { //$NON-NLS-1$
				trace(String.format("ChangesViewPage.handleEvents() got event of type %s*******", ((com.ibm.team.repository.client.util.Event)event).getEventType())); //$NON-NLS-1$
			}
		
			// A disposed page has a null job, so events that arrive after dispose schedule
			// nothing.
			job = refreshUIJob;
			if (job != null) {
				trace(String.format("ChangesViewPage.handleEvents() scheduling event for refreshUIJob in %d msec", delay)); //$NON-NLS-1$
				job.schedule(delay);
			}
		}
	}


	/**
	 * Patch model changes skip refreshUIJob. They recheck the active page and refresh with
	 * preserved expansion on the UI thread, and ignore empty batches.
	 */
	private IPatchModelChangeListener patchModelListener = new IPatchModelChangeListener() {
		public void handleChanges(IPatchModelChangeEvent[] events) {
			if (events.length == 0) {
				return;
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						viewPart.checkActivePage();
						refresh(viewer);
					}
				}});
		}
	};

	/**
	 * Clears the click tracking and cancels any pending delayed rename.
	 */
	public void cancelRenameChange() {
		lastEditItem = null;
		tree.getDisplay().timerExec(-1, renameChangeRunnable);
	}

	/**
	 * Checks if showing this page is needed.
	 * @return true if the page should be shown
	 */
	public boolean showChangesPage() {
		if (FileSystemResourcesPlugin.getActiveWorkspaceManager().getActiveWorkspaces().length != 0) {
			return true;
		}
		
		if (!PatchModel.getDefault().isEmpty()) {
			return true;
		}
		
		if (UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes") //$NON-NLS-1$
			&& !OfflineManager.getInstance().getUnreachableDescriptors().isEmpty()) {
			return true;
		}
		
		return false;
	}

	/**
	 * The expand action may be null in the action set; in that case nothing happens.
	 */
	public void expandToChanges() {
		if (actions.expandToChangesAction != null) {
			actions.expandToChangesAction.run();
		}
	}

// this will always ensure that the selection in viewPart
// is also being honored by this view
	public void setSelection(IStructuredSelection selection) {
		// note if this is the active selection of the view part
		activeSelection = (selection == viewPart.getActiveSelection());
		viewer.setSelection(selection, true);
		activeSelection = false;
		
		// now do any explicit node expansion if desired
		Tree tree = viewer.getTree();
		TreeItem[] items = tree.getSelection();
		// Starting at the second item: for each further selected item, every ancestor is expanded,
		// so all of them become visible, not only the first. For three selected items, the second
		// and third get their parent chains expanded.
		for (int i = 1; i < items.length; i++) {  // no need to expand first one
			TreeItem item = items[i];  // expand each of the selected items
			for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
				parent.setExpanded(true);
			}
		}
	}

	/**
	 * Expands the pending patches node and selects the given patches. If the first element of the
	 * resulting selection is not one of them, for example because none of them could be selected,
	 * the pending patches node is revealed instead.
	 */
	public void showContentChanges(Collection<Patch> contentChanges) {
		PatchModel pendingPatchesNode = PatchModel.getDefault();
		viewer.setExpandedState(pendingPatchesNode, true);
		List<Object> contentChangeList = new ArrayList<Object>();
		contentChangeList.addAll(contentChanges);
		StructuredSelection selection = new StructuredSelection(contentChangeList);
		viewer.setSelection(selection, true);
		
		ISelection sel = viewer.getSelection();
		boolean correctSelection = false; 
		if (sel instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) sel;
			Object first = ss.getFirstElement();
			if (first != null) {
				if (contentChangeList.contains(first)) {
					correctSelection = true;
				}
			}
		}
		if (!correctSelection) {
			viewer.reveal(pendingPatchesNode);
		}
	}
	
	/**
	 * May be null, which trace checks before logging.
	 */
	private static final Log log = LoggingHelper.getLog(ChangesViewPage.class);

	/**
	 * Builds no log output unless trace logging is enabled. The callers still format their
	 * messages before calling.
	 */
	private static void trace(String message) {
		if (log != null && log.isTraceEnabled()) {
			log.trace(message);
		}	
	}

	public LocalWorkspaceChangesViewLabelProvider getLabelProvider() {
		return labelProvider;
	}

	public LocalSynchronizeDecorator getLabelDecorator() {
		return labelDecorator;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public LocalConfiguration getLocalConfiguration() {
		return localConfiguration;
	}

	public LocalWorkspaceChangesViewContentProvider getContentProvider() {
		return contentProvider;
	}

	public TreeEditor getTreeEditor() {
		return editor;
	}

	/**
	 * Exposes the quick rename click state so that collaborating classes can test whether a
	 * delayed rename is pending.
	 */
	public TreeItem getLastEditItem() {
		return lastEditItem;
	}

	public boolean getAlreadyRenaming() {
		return alreadyRenaming;
	}

	/**
	 * Returns null after dispose.
	 */
	public Runnable getRenameChangeRunnable() {
		return renameChangeRunnable;
	}

	public Tree getTree() {
		return tree;
	}

	public IStructuredSelection getLastSelection() {
		return lastSelection;
	}
}
