/*
 * Shows connected project areas and their team areas, contributors and process items in a tree,
 * with a panel of setup links in the lower half of a vertical sash. createPartControl builds the
 * viewer and attaches everything else to it: content and label providers, sorter, archive filter,
 * context menu, toolbar, drag and drop, tooltip opening and a theme listener. updateTopComposite
 * then picks the layout: links only when no project area is connected, tree only otherwise.
 * Dragging a team area onto a project or team area is checked against the owning project area's
 * team area hierarchy and then saved in a background job. refresh re-fetches the selected process
 * item in a job and refreshes the tree on the UI thread; the theme listener added in
 * createPartControl is removed in dispose.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.ide.ui.DisconnectProjectAreaAction;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.ProcessAreaEditorInput;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.LoginAction;
import com.ibm.team.process.internal.rcp.ui.LogoutAction;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.IOpener;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.IShowInTargetList;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Project Area Explorer view showing projects and their team areas.
 * 
 */
public class ProjectAreaExplorer extends ViewPart implements IShowInSource, IShowInTarget, IRefreshable, IOpener, IPropertyChangeListener {


	/**
	 * Created in createPartControl; almost every other method reads it, so none of them may run
	 * before the part control exists.
	 */
	private TreeViewer fTreeViewer;
	/**
	 * Created on the first getSorter call and reused after that, so the viewer and any other
	 * caller share one instance.
	 */
	private ViewerSorter fViewerSorter;
	/**
	 * Also serves as the viewer input; the drop and refresh code asks it for a team area's owning
	 * project area and for the current filtering modes.
	 */
	private ProjectAreaExplorerContentProvider fContentProvider;
	/**
	 * Created on demand while context menus are built and reused by later menus.
	 */
	private DisconnectProjectAreaAction fDisconnectProjectAreaAction;
	/**
	 * Created the first time a single element's context menu is built and offered for team areas
	 * only.
	 */
	private MoveTeamAreaAction fEditTeamAreaAction;
	
	/**
	 * Holds the tree on top and the links composite below; which of them is maximized decides what
	 * the view shows.
	 */
	private SashForm fSashForm;
	private Composite fLinkComposite;
	/**
	 * Toolbar toggle whose checked state is passed to showLinks; it is created in addToolBar.
	 */
	private Action fShowLinksAction;
	/**
	 * Filled in createSetupLinks; updateTopComposite changes its description text.
	 */
	private SetupLinksBlock fLinksBlock;

	public void createPartControl(Composite parent) {
		
		// Attaches the context help id to the parent, so help requested anywhere in the view opens
		// this topic.
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_team_organization"); //$NON-NLS-1$
		
		// Tree and links composite become the sash's two children, in that order, which is the
		// order the weights below refer to.
		fSashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		fSashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		// Create viewer.
		fTreeViewer = new TreeViewer(fSashForm, SWT.V_SCROLL | SWT.MULTI) {
			// Called whenever the viewer binds an element to a tree widget item. Any other case,
			// such as an item with no data yet, new data with full state, or a logged-out
			// repository, falls through to the default binding.
			protected void associate(Object newData, Item item) {
				Object currentData = item.getData();
				if (currentData instanceof IItem && newData instanceof IItemHandle &&
						!((IItemHandle)newData).hasFullState() &&
						((ITeamRepository)((IItem)currentData).getOrigin()).loggedIn()) {
					// While logged in, keep the resolved item already in the tree instead of
					// replacing it with an incomplete handle.
					return;
				}
				super.associate(newData, item);
			}
		};
		// The provider gets a back-reference to this view, and the same object is later passed to
		// setInput.
		fContentProvider = new ProjectAreaExplorerContentProvider(this);
		fTreeViewer.setContentProvider(fContentProvider);
		
		ProjectAreaExplorerLabelProvider labelProvider = new ProjectAreaExplorerLabelProvider();
		fTreeViewer.setLabelProvider(labelProvider);
		fTreeViewer.setSorter(getSorter());
		// Element lookups such as setSelection and refresh(element) go through this comparer and
		// not through equals and hashCode.
		fTreeViewer.setComparer(new ItemHandleComparer());
		
		fLinkComposite = new Composite(fSashForm, SWT.NONE);
		fLinkComposite.setLayout(new GridLayout());
		fLinkComposite.setLayoutData(new GridData(GridData.FILL_BOTH));	
		// Matches the list background so the links panel looks like part of the tree area.
		fLinkComposite.setBackground(fLinkComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		// Three quarters of the height go to the tree and one quarter to the links. This applies
		// only when no child is maximized, that is, after showLinks(true).
		fSashForm.setWeights(new int[] {75, 25});
        
        // Must come before updateTopComposite, which calls fLinksBlock.updateLinksDescription.
        createSetupLinks(fLinkComposite);
		
		//  Add filtering support
		addViewerFilters();
			
        // Set after the providers, sorter and filter are in place, so the first population already
        // applies all of them.
        fTreeViewer.setInput(fContentProvider);
        fTreeViewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Object element = selection.getFirstElement();
                if (element instanceof IProjectArea) {
                    // Double-clicking a project area only toggles its expansion; every other
                    // element goes through openSelection.
                    fTreeViewer.setExpandedState(element, !fTreeViewer.getExpandedState(element));
                } else {
                    openSelection((IStructuredSelection) event.getSelection());
                }
            }
        });
        // The context menu, refresh and addActions all read the selection through the site, which
        // returns this viewer's selection.
        getSite().setSelectionProvider(fTreeViewer);
        
        // Registers the shared standard actions for this view; dispose removes them.
        ContextMenuHelper2.createStandardActions(this, IMenuOperationTarget.ALL_TYPES);
        hookContextMenu(fTreeViewer);

		addDragSupport(fTreeViewer);
		addDropSupport(fTreeViewer);

        // addToolBar creates fShowLinksAction, which updateTopComposite and showLinks use, so it
        // must run before them.
        addToolBar();
        createViewMenu();
		
		updateDescription();
		
		// Open editor on ctrl open
		new TooltipSupport(fTreeViewer.getControl(), true, true) {
			// Wraps the element so it takes the same type dispatch as other opens; unlike a
			// double-click, a project area opens its editor here instead of being toggled.
			protected void openRequested(Object element) {
				openSelection(new StructuredSelection(element));
			}
		};
		
		// create the top composite
		updateTopComposite();
		
		// add a theme change listener to update the color in the project 
		// and team area explorer.
		PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(this);
	}

	private void addViewerFilters() {
		ViewerFilter filter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
                // When process details are being filtered, every derived process item is hidden,
                // whatever its other types.
                if (fContentProvider.isFilteringProcessDetails()) {
                    if (element instanceof AbstractProcessContainerDerivedItem) {
                        return false;
                    }
                }
                if (element instanceof IContributor) {
                    IContributor contributor = (IContributor)element;
                    // The preference is read on each select call, so changing it takes effect at
                    // the next viewer refresh without re-adding the filter.
                    boolean showArchived = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.includeArchived"); //$NON-NLS-1$
                    if (!showArchived && contributor.isArchived()) {
                        return false;
                    }  
                } else if (element instanceof ITeamArea) {
                	ITeamArea teamArea = (ITeamArea)element;
                    // Team areas follow the same archived rule as contributors; elements of any
                    // other type pass unless the process-detail check above removed them.
                    boolean showArchived = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.includeArchived"); //$NON-NLS-1$
                    if (!showArchived && teamArea.isArchived()) {
                        return false;
                    }  
                }
				return true;
			}
		};
		fTreeViewer.addFilter(filter);
    }
    
	private void createViewMenu() {
		
		// Adds two named separators to the view's drop-down menu as insertion points for
		// contributed entries.
		IActionBars bars= getViewSite().getActionBars();
		IMenuManager viewMenuManager= bars.getMenuManager();

		viewMenuManager.add(new Separator("filters"));//$NON-NLS-1$
		viewMenuManager.add(new Separator("additions"));//$NON-NLS-1$
	}
	
	/**
	 * Passes the focus to the tree.
	 */
	public void setFocus() {
		fTreeViewer.getControl().setFocus();
	}
	
	public ShowInContext getShowInContext() {
	    // No input is given, only the current tree selection, so Show In targets work from the
	    // selected elements.
	    return new ShowInContext(null, fTreeViewer.getSelection());
	}

    public boolean show(ShowInContext context) {
        // Uses the context input if there is one, otherwise the selection but only when it holds
        // exactly one element; a selection of several elements resolves to nothing and returns
        // false.
        Object toSelect = null;
        Object input= context.getInput();
        if (input == null) {
            ISelection selection= context.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss= (IStructuredSelection) selection;
                if (ss.size() == 1) {
                    input= ss.getFirstElement();
                }
            }
        }
        toSelect = input;
        // An editor input for a process area is mapped to the underlying area, so showing it from
        // an open editor selects that area's node.
        if (input instanceof ProcessAreaEditorInput) {
            ProcessAreaEditorInput editorInput = (ProcessAreaEditorInput) input;
            toSelect = editorInput.getProcessAreaWorkingCopy().getUnderlyingProcessArea();
        }

        if (toSelect != null) {
        	// Selects and reveals the element, and returns true once a non-null element has been
        	// handed to the viewer.
        	fTreeViewer.setSelection(new StructuredSelection(toSelect), true);
        	return true;
        }
        return false;
    }
	
	public boolean canOpenSelection(IStructuredSelection selection) {
		// Only the first element decides; a null or empty selection gives null and so false. The
		// accepted types match the branches of openSelection.
		Object firstElement = selection!= null ? selection.getFirstElement() : null;
		if (firstElement instanceof IProcessArea) {
			return true;
		}
		if (firstElement instanceof ProcessCustomizationItem) {
			return true;
		}
		if (firstElement instanceof ProcessStateItem) {
			return true;
		}
		if (firstElement instanceof ProcessSpecificationItem) {
			return true;
		}
		if (firstElement instanceof IContributor) {
			return true;
		}
		return false;
    }



	private void hookContextMenu(TreeViewer viewer) {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied and rebuilt on every show, so its contents always match the
		// selection at that moment.
		menuMgr.setRemoveAllWhenShown(true);
        final TreeViewer treeViewer= viewer;
        // The standard actions this view offers: open, properties and refresh.
        final String[] actionTypes = new String[] {
        		"jazz.open", //$NON-NLS-1$
        		IMenuOperationTarget.PROPERTIES,
        		IMenuOperationTarget.REFRESH,
        };
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
                // The standard groups are built ahead of addActions, whose appendToGroup calls
                // target groups by name.
                ContextMenuHelper.buildStandardContextMenuGroups(manager);
                ContextMenuHelper2.addStandardActions(manager, ProjectAreaExplorer.this, actionTypes);
                ContextMenuHelper.addNewSubmenu(manager, false);
				addActions(manager, treeViewer);
			}
		});
		
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// dynamically set the default item - this makes double click work.
                IStructuredSelection selection = (IStructuredSelection)getSite().getSelectionProvider().getSelection();
                Object firstElement = selection.getFirstElement();
                if (firstElement instanceof IProjectAreaHandle) {
                	// A project area gets no default item, and Refresh is enabled only while its
                	// repository is logged in.
                	menu.setDefaultItem(null);
                    ITeamRepository teamRepo = (ITeamRepository) ((IItemHandle)firstElement).getOrigin();
                    findItemForAction(menu, IMenuOperationTarget.REFRESH).setEnabled(teamRepo.loggedIn());
                } else {
                    // For any other element Open becomes the default item.
                    menu.setDefaultItem(findItemForAction(menu, "jazz.open"));  //$NON-NLS-1$
                }
			}
		});
		viewer.getControl().setMenu(menu);
		// Registering the manager lets object contributions from other plug-ins appear in this
		// menu.
		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());		
	}
    
    
    private void addActions(IMenuManager manager, TreeViewer viewer) {

        // Reads the selection from the site and not from the viewer argument; both give the same
        // selection because the viewer is the site's selection provider.
        IStructuredSelection selection = (IStructuredSelection)getSite().getSelectionProvider().getSelection();
        
        if (selection.size() == 1) {
            Object first = selection.getFirstElement();
            if (first instanceof IProjectAreaHandle) {
                IProjectAreaHandle handle = (IProjectAreaHandle) first;
                ITeamRepository repository = (ITeamRepository) handle.getOrigin();
                // Logout is offered only when the repository is logged in with error state 0; any
                // other state offers Login.
                if (repository.loggedIn() && repository.getErrorState() == 0) {
                    manager.appendToGroup("jazz.refactoring.group", new LogoutAction(selection));//$NON-NLS-1$
                } else {
                    manager.appendToGroup("jazz.refactoring.group", new LoginAction(selection));//$NON-NLS-1$
                }
            
                // The Show In submenu is added only for a single project area, which is also the
                // only case getAdapter returns a target for.
                MenuManager showInSubMenu= new MenuManager(getShowInMenuLabel()); 
                showInSubMenu.add(ContributionItemFactory.VIEWS_SHOW_IN.create(getViewSite().getWorkbenchWindow()));
                manager.appendToGroup("jazz.open.group", showInSubMenu);//$NON-NLS-1$

            }
        }
        // Runs for every selection, including the ones the branch above skipped.
        contributeContextMenuActions(manager, selection);
    }
    
 
    private void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        // Covers empty and multi-element selections. An empty selection has no first element and
        // gets nothing; several elements starting with a project area get only Disconnect.
        if (selection.size() != 1) {
            if (selection.getFirstElement() instanceof IProjectAreaHandle) {
                if(fDisconnectProjectAreaAction == null){
                    fDisconnectProjectAreaAction = new DisconnectProjectAreaAction(this);
                }
                manager.appendToGroup("jazz.refactoring.group", fDisconnectProjectAreaAction);
            }
            return;
        }
        
        // Both actions are created together the first time a single element is shown; the
        // disconnect action made here replaces any one made by the multi-selection branch.
        if(fEditTeamAreaAction == null){
            fEditTeamAreaAction = new MoveTeamAreaAction(this);
            
            // note, the disconnect action is also created at this time
            fDisconnectProjectAreaAction = new DisconnectProjectAreaAction(this);
        }
        Object element = selection.getFirstElement();
		// A customization item gets an Open With submenu for its process area's settings content
		// type and nothing else, because of the early return.
		if (element instanceof ProcessCustomizationItem) {
			ProcessCustomizationItem customizationItem = (ProcessCustomizationItem) element;
			IMenuManager openWithSubMenu = new MenuManager(Messages.ProjectAreaExplorer_2, "com.ibm.team.process.ide.ui.openWithSubMenu");
			openWithSubMenu.add(new OpenWithMenu(getSite().getPage(), customizationItem.getProcessArea(),"com.ibm.team.internal.process.settings.xml", "com.ibm.team.process.internal.customizationContentType"));
			manager.appendToGroup("jazz.open.group", openWithSubMenu); //$NON-NLS-1$
			return;
		}
		// A specification item gets the same kind of submenu, built from its process container and
		// the specification content type.
		if(element instanceof ProcessSpecificationItem){
			ProcessSpecificationItem specItem = (ProcessSpecificationItem)element;
			IMenuManager openWithSubMenu = new MenuManager(Messages.ProjectAreaExplorer_4, "com.ibm.team.process.ide.ui.openWithSubMenu");
			openWithSubMenu.add(new OpenWithMenu(getSite().getPage(), specItem.getProcessContainer(),"com.ibm.team.internal.process.40.compiled.xml", "com.ibm.team.process.internal.specificationContentType"));
			manager.appendToGroup("jazz.open.group", openWithSubMenu); //$NON-NLS-1$
			return;
		}
        // A single project area gets only Disconnect; elements of types not listed in this method
        // get no extra actions.
        if (element instanceof IProjectAreaHandle) {
            manager.appendToGroup("jazz.refactoring.group", fDisconnectProjectAreaAction);
            return;
        }

        if (element instanceof ITeamArea) {
            ITeamArea teamArea = (ITeamArea)element;
            contributeTeamAreaContextMenuActions(manager, teamArea);
            return;
        }
    }
    
    
    private void contributeTeamAreaContextMenuActions(IMenuManager manager, ITeamArea teamArea) {
        // The team area argument is not used; the same shared move action applies to whatever is
        // selected.
        manager.appendToGroup("jazz.refactoring.group", fEditTeamAreaAction);
    }
    
    
	private String getShowInMenuLabel() {
        // Uses the best active key binding for the Show In quick menu, or an empty string when
        // there is no binding service or no binding, and binds it into the label message.
        String keyBinding = null;
        IBindingService bindingService= (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        if (bindingService != null) {
            keyBinding= bindingService.getBestActiveBindingFormattedFor("org.eclipse.ui.navigate.showInQuickMenu");//$NON-NLS-1$
        }
        
        if (keyBinding == null) {
            keyBinding= ""; //$NON-NLS-1$
        }

        return NLS.bind(Messages.ProjectAreaExplorer_8, keyBinding);
	}
	
	 private void addToolBar() {
	     
	        IActionBars bars= getViewSite().getActionBars();
	        IToolBarManager viewToolBarManager= bars.getToolBarManager();

	        // Collapses every node, and it is the first toolbar item.
	        Action collapseAll = new Action() {
	            public void run() {
	                fTreeViewer.collapseAll();
	            }
	        };
	        collapseAll.setToolTipText(Messages.ProjectAreaExplorer_18);
	        collapseAll.setImageDescriptor(ImagePool.COLLAPSE_ALL);
	        viewToolBarManager.add(collapseAll);
	        viewToolBarManager.add(new Separator());

	        // Named marker; the links toggle below is appended into it after its own separator.
	        viewToolBarManager.add(new GroupMarker("additions"));//$NON-NLS-1$

		// Passes its checked state to showLinks; it starts unchecked and updateTopComposite may
		// disable it.
		fShowLinksAction = new Action() {
			public void run() {
				showLinks(isChecked());
			}
		};
		
		fShowLinksAction.setToolTipText(Messages.ProjectAreaExplorer_1);
		fShowLinksAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/elcl16/get_start.gif"));//$NON-NLS-1$ //$NON-NLS-2$
		fShowLinksAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/dlcl16/get_start.gif"));//$NON-NLS-1$ //$NON-NLS-2$
		fShowLinksAction.setChecked(false);
		
		viewToolBarManager.appendToGroup("additions", new Separator()); //$NON-NLS-1$
        viewToolBarManager.appendToGroup("additions", fShowLinksAction); //$NON-NLS-1$	        
	 }
	
    private void addDropSupport(final TreeViewer treeViewer) {
        ViewerDropAdapter dropAdapter= new ViewerDropAdapter(fTreeViewer) {
            
            // Path of the tree item last under the pointer. Until dragOver has seen a tree item it
            // stays null, and both validateDrop and performDrop refuse.
            TreePath fCurrentTarget;

            public boolean performDrop(Object data) {
                if (data instanceof ISelection && fCurrentTarget != null) {
                    // Uses the adapter's current target element, not fCurrentTarget; the path only
                    // acts as a guard here.
                    Object target= getCurrentTarget();
                    if (target != null) {
                        return ProjectAreaExplorer.this.performDrop(target, (ISelection) data, getCurrentOperation());
                    }
                }
                
                return false;
            }

        public boolean validateDrop(Object target, int operation, TransferData transferType) {
                // Only local selection transfers are accepted; the dragged selection is read from
                // the transfer and not from the event data.
                if (!LocalSelectionTransfer.getTransfer().isSupportedType(transferType)) {
                    return false;
                }
                if (fCurrentTarget == null)
                    return false;
                Object element = target;
                if (element != null) {
                    ISelection selection= LocalSelectionTransfer.getTransfer().getSelection();
                    return ProjectAreaExplorer.this.validateDrop(element, selection, operation);
                }
                return false;
        }
            
            public void dragEnter(DropTargetEvent event) {
                // Derives the allowed operations from the dragged selection alone, so a drag of
                // items that are neither team areas nor IItems starts with DROP_NONE.
                ISelection selection= LocalSelectionTransfer.getTransfer().getSelection();
                int operations= 0;
                operations |= getSupportedOperationsForSelection(selection);
                
                updateEventDetail(event, operations);
            }            
            
            public void dragOver(DropTargetEvent event) {
                if (event.item instanceof TreeItem) {
                    // Recorded before super.dragOver, so the validation that super runs already
                    // sees the new path.
                    fCurrentTarget = createTreePath((TreeItem)event.item);
                }
                super.dragOver(event);
            }
            
            private TreePath createTreePath(TreeItem item) {
                // Walks up the parents and inserts each one at the front, so the path runs from
                // root to item; an item C under B under A gives [A, B, C].
                List path = new ArrayList();
                TreeItem current = item;
                while (current != null) {
                    path.add(0, current.getData());
                    current = current.getParentItem();
                }
                return new TreePath(path.toArray());
            }
            
            private void updateEventDetail(DropTargetEvent event, int operations) {
                // Takes the first operation both sides allow, in the order link, copy, move,
                // default. For example, event operations MOVE|LINK and selection operations
                // MOVE|LINK give LINK, while MOVE alone on the event gives MOVE.
                if ((event.operations & DND.DROP_LINK) != 0 && (operations & DND.DROP_LINK) != 0) {
                    event.detail= DND.DROP_LINK;
                } else if ((event.operations & DND.DROP_COPY) != 0 && (operations & DND.DROP_COPY) != 0) {
                    event.detail= DND.DROP_COPY;
                } else if ((event.operations & DND.DROP_MOVE) != 0 && (operations & DND.DROP_MOVE) != 0) {
                    event.detail= DND.DROP_MOVE;
                } else if ((event.operations & DND.DROP_DEFAULT) != 0 && (operations & DND.DROP_DEFAULT) != 0) {
                    event.detail= DND.DROP_DEFAULT;
                } else {
                    event.detail= DND.DROP_NONE;
                }
            }
        };
        
        // No insertion or position feedback is drawn under the pointer while dragging.
        dropAdapter.setFeedbackEnabled(false);
        // The drop target is registered only for move and default operations, carried by the local
        // selection transfer.
        treeViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, dropAdapter);
    }
   
	private void addDragSupport(final TreeViewer treeViewer) {
	    // Drags from this tree offer move and link.
	    int ops= DND.DROP_MOVE | DND.DROP_LINK;
	    new ViewerDragSupport(treeViewer, ops);
	}
	
	@SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
	    // Show In targets exist only for a single selected project area, which goes to the team
	    // artifacts navigator; any other selection gets an empty list.
	    if (adapter == IShowInTargetList.class) {
	        return new IShowInTargetList() {
                public String[] getShowInTargetIds() {
                    IStructuredSelection selection = (IStructuredSelection)getSite().getSelectionProvider().getSelection();
                    if (selection.size() == 1 && selection.getFirstElement() instanceof IProjectAreaHandle) {
                        return new String[] {"com.ibm.team.process.rcp.ui.teamArtifactsNavigator"}; //$NON-NLS-1$
                    } 
                    return new String[0];
                }};
	    } else {
	        return super.getAdapter(adapter);
	    }
	}

	public TreeViewer getTreeViewer() {
		return fTreeViewer;
	}

	public ViewerSorter getSorter() {
		if (fViewerSorter == null) {
			fViewerSorter = new ViewerSorter() {
				// ViewerSorter orders by category before label, so derived process items come
				// first, then contributors, team areas and project area handles, and everything
				// else last. The checks run in this order, so an element of several types takes
				// the first match.
				public int category(Object element) {
				    if (element instanceof AbstractProcessContainerDerivedItem) {
					    return 0;
				    }
					if (element instanceof IContributor) {
					    return 1;
					}
					if (element instanceof ITeamArea) {
					    return 2;
					}
					if (element instanceof IProjectAreaHandle) {
					    return 3;
					}
				    return 10;
				}
			};
		}
		return fViewerSorter;
	}

    /**
     * @param target the target
     * @param selection the selection to drop, obtained from LocalSelection
     * @param operation the operation being performed
     * @return true if the drop was started
     */
    public boolean performDrop(final Object target, ISelection selection, int operation) {
        // Only the first element is used; validateDrop already refuses selections with more than
        // one element. Returning true means the save job was scheduled, not that the move
        // finished.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Object selected = ss.getFirstElement();
            if (selected instanceof ITeamArea && target instanceof IProcessArea) {
            	return performDropOfTeamArea((ITeamArea)selected, (IProcessArea)target);
            }
        }
        return false;
    }

    
    private boolean performDropOfTeamArea(final ITeamArea teamArea, final IProcessArea target) {
        
        // The work runs in a job, and the result is reported through the job's status, not through
        // the return value.
        Job performDnDJob = new Job(Messages.ProjectAreaExplorer_10) {
            
            protected IStatus run(IProgressMonitor monitor) {
                IStatus status = Status.OK_STATUS;

                ITeamRepository targetRepo = (ITeamRepository) target.getOrigin();
                IProcessItemService service = (IProcessItemService)targetRepo.getClientLibrary(IProcessItemService.class);
                
                // The owning project area comes from the content provider, and its mutable copy
                // below is what gets edited and saved.
                IProjectArea projectArea = fContentProvider.getProjectArea(teamArea);
                
                try {
                    projectArea = (IProjectArea)service.getMutableCopy(projectArea);

                    ITeamAreaHierarchy targetHierarchy = projectArea.getTeamAreaHierarchy();
                    // Dropping onto a project area makes the team area a root; dropping onto a
                    // team area reparents it under that area.
                    if (target instanceof IProjectArea) {
                        targetHierarchy.promoteToRoot(teamArea);
                    } else {
                        targetHierarchy.reparent((ITeamAreaHandle)target, teamArea);
                    }
                    
                    service.save(projectArea, monitor);
                } catch (TeamRepositoryException e) {
                    // Repository failures become an error status for the job; nothing in the tree
                    // changes in this method.
                    status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0 ,Messages.ProjectAreaExplorer_11, e); //$NON-NLS-1$
                    return status;
                } finally {
                    // Runs on both the success and the error path.
                    monitor.done();
                }

                return status;
            }
        };
        
        // Marked as a user job, so its progress may be shown to the user.
        performDnDJob.setUser(true);
        performDnDJob.schedule(); 
        
        return true;
    }

    /**
     * Checks to see if a drop is valid
     * @param target the slected item in the explorer when the drop occurred. It can be either a Project Area or Team Area.
     * @param selection the selection to drop, obtained from LocalSelectionTransfer
     * @param operation the drop operation
     * @return true if the drop is valid
     */
    public boolean validateDrop(Object target, ISelection selection, int operation) {
        // Selections of more than one element are rejected here. An empty selection reaches the
        // checks below, whose loops run zero times and so accept it; performDrop then finds no
        // first element and returns false.
        if (!(selection instanceof IStructuredSelection))
            return false;
                
        IStructuredSelection ss = (IStructuredSelection) selection;
        int size = ss.size();

        if (size > 1) {
            return false;
        }

		// Only full project area and team area items are valid targets; handles and any other
		// element give false.
		if (target instanceof IProjectArea) {
			return validateProjectAreaDrop((IProjectArea)target, ss);
		}
		if (target instanceof ITeamArea) {
			return validateTeamAreaDrop((ITeamArea)target, ss);
		}
		
		// Anything else is not valid
		return false;
    }


	private boolean validateProjectAreaDrop(IProjectArea projectArea, IStructuredSelection ss) {
		// An archived project area accepts nothing. The roots are read once and reused for every
		// dragged element.
		if (projectArea.isArchived()) {
			return false;
		}
		
	    Object[] elements = ss.toArray();

        ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
	    Set roots = hierarchy.getRoots();                

        for (int i = 0; i < elements.length; i++) {
            Object selectedElement = elements[i];

            // A single element that is not a team area rejects the whole drop.
            if (!(selectedElement instanceof ITeamArea)) {
                return false;
            }
            
            ITeamArea teamAreaToMove = (ITeamArea) selectedElement;
            
            if (!validateProjectAreaDropOfTeamArea(projectArea, roots, teamAreaToMove)) {
        			return false;
            }
        }
        
		return true;
    }

	private boolean validateProjectAreaDropOfTeamArea(IProjectArea projectArea, Set roots, ITeamArea teamAreaToMove) {
		// The first failed rule returns false. A team area passes only if it is unarchived, comes
		// from the same repository and project area as an initialized target, and is not already a
		// root, so the drop would really move it.
		if (
			!projectArea.isInitialized()
			|| teamAreaToMove.isArchived()
		) {
			return false;
		}
		// Cannot drop from a different repository
		if (!teamAreaToMove.getOrigin().equals(projectArea.getOrigin())) {
			return false;
		}
		
		// Cannot drop into a different project area
		if (!teamAreaToMove.getProjectArea().getItemId().equals(projectArea.getItemId())) {
			return false;
		}
		
		// Cannot reparent root into top level
		if (roots.contains(teamAreaToMove)) {
			return false;
		}
		return true;
	}
	
	private boolean validateTeamAreaDrop(ITeamArea teamArea, IStructuredSelection ss) {
		// An archived target accepts nothing; the hierarchy comes from the project area that owns
		// the target.
		if (teamArea.isArchived()) {
			return false;
		}
		
	    IProjectArea projectArea = fContentProvider.getProjectArea(teamArea);
        ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
	    Object[] elements = ss.toArray();
	    
        for (int i = 0; i < elements.length; i++) {
            Object selectedElement = elements[i];

            if (!(selectedElement instanceof ITeamArea)) {
                return false;
            }
            ITeamArea teamAreaToMove = (ITeamArea) selectedElement;
            
            if (!validateTeamAreaDropOfTeamArea(teamArea, teamAreaToMove, hierarchy, projectArea)) {
            	return false; 
            }
        }
        
		return true;
	}


	private boolean validateTeamAreaDropOfTeamArea(ITeamArea teamAreaTarget, ITeamArea teamAreaToMove, ITeamAreaHierarchy hierarchy, IProjectArea projectArea) {
		// The moved team area itself must not be archived; the later rules compare it with the
		// target.
		if (teamAreaToMove.isArchived()) {
			return false;
		}
		
		// Cannot drop from a different repository
		if (!teamAreaTarget.getOrigin().equals(teamAreaToMove.getOrigin())) {
			return false;
		}
		
		// Cannot drop onto itself
		if (teamAreaTarget.equals(teamAreaToMove)) {
			return false;
		}
		
		// Cannot drop into a different project area
		if (!teamAreaToMove.getProjectArea().getItemId().equals(projectArea.getItemId())) {
			return false;
		}
		
		// Cannot reparent a team area in-place
		Set children = hierarchy.getChildren(teamAreaTarget);
		// Dropping onto the current parent would change nothing, so it is refused.
		if (children.contains(teamAreaToMove.getItemHandle())) {
			return false;
		}
		
		// Cannot reparent a team area into a descendant
		children = new HashSet();
		collectDescendants(teamAreaToMove, hierarchy, children);
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			IItemHandle descendant = (IItemHandle) iter.next();
			if (descendant.sameItemId(teamAreaTarget.getItemHandle())) {
				return false;
			}
		}
		
		return true;
	}
    
    private void collectDescendants(ITeamAreaHandle teamAreaHandle, ITeamAreaHierarchy hierarchy, Set children) {
        // Depth first: the direct children are added, then each child's subtree is collected into
        // the same set. Recursion depth equals the depth of the hierarchy.
        Set additionalChildren = hierarchy.getChildren(teamAreaHandle);
        children.addAll(additionalChildren);
		for (Iterator descendants = additionalChildren.iterator(); descendants.hasNext();) {
			ITeamAreaHandle teamAreaToMove = (ITeamAreaHandle) descendants.next();
			collectDescendants(teamAreaToMove, hierarchy, children);	
		}

    }
    
    private int getSupportedOperationsForSelection(ISelection selection) {
        // Returns MOVE|LINK as soon as an element is a team area or yields an IItem, and DROP_NONE
        // for other selections. An IAdaptable element is judged only by its IItem adapter.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss= (IStructuredSelection) selection;
            Object[] elements = ss.toArray();

            for (int i = 0; i < elements.length; i++) {
                Object selectedElement = elements[i];

                if (selectedElement instanceof ITeamArea) {
                    return DND.DROP_MOVE | DND.DROP_LINK;
                }
                
                IItem item = null;
                if (selectedElement instanceof IAdaptable)
                    item = (IItem) ((IAdaptable) selectedElement).getAdapter(IItem.class);
                else if (selectedElement instanceof IItem)
                    item = (IItem) selectedElement;
                
                // if we have a IItem, be a MOVE target
                if (item != null) {
                    return DND.DROP_MOVE | DND.DROP_LINK;
                }
            }
        }
        return DND.DROP_NONE;
    }

	public void toggleShowingProcessDefinitionChildren() {
	    // The null check covers calls made before createPartControl.
	    if (fContentProvider != null) {
	        fContentProvider.toggleShowingProcessDetails();
	    }
	}
	
	public void refresh() {
        ISelection selection = getSite().getSelectionProvider().getSelection();
        if (selection instanceof IStructuredSelection) {
            // Only the first selected element is refreshed; its cached information is cleared
            // before either refresh path.
            final Object element = ((IStructuredSelection) selection).getFirstElement();
            // clear the info
            fContentProvider.clearCachedInformation(element);
            
            if (element instanceof IProcessItem) {
                Job job= new Job(Messages.ProjectAreaExplorer_12) {

                    protected IStatus run(IProgressMonitor monitor) {
                        IItemManager itemManager = ((ITeamRepository) ((IItemHandle) element).getOrigin()).itemManager();
                        try {
                            List toBeRefreshed = new ArrayList();
                            toBeRefreshed.add(element);
                            // A team area is refreshed together with its project area, and a
                            // project area together with all its team areas.
                            if (element instanceof ITeamArea) {
                                toBeRefreshed.add(((ITeamArea) element).getProjectArea());
                            } else if (element instanceof IProjectArea) {
                                toBeRefreshed.addAll(((IProjectArea) element).getTeamAreas()); 
                            }
                            
                            // The results line up with toBeRefreshed by position, which the loop
                            // below relies on through its shared index i.
                            List updated = itemManager.fetchCompleteItems(toBeRefreshed, 1, monitor);
                            
                            // Starts as a copy of every fetched result; handles whose state id did
                            // not change are appended, and every entry is refreshed later.
                            final List stateDidNotChange = new ArrayList(updated);
                            
                            for(int i = 0; i < updated.size(); i++) {
                               Object object = updated.get(i);
								// A null result means the item no longer exists, so the matching
								// requested handle is deleted from the item manager.
								if (object == null) {
                                    // we need to delete
                                    itemManager.applyItemDeletes(Collections.singletonList(toBeRefreshed.get(i)));
                                } else {
									UUID stateId = ((IItemHandle) object).getStateId();
									IItemHandle handle = (IItemHandle) toBeRefreshed.get(i);
									if (handle instanceof IProjectAreaHandle) {
										ITeamRepository repository = (ITeamRepository) handle.getOrigin();
										// A refreshed project area also refreshes the process
										// cache of its repository's client.
										IProcessInternalClientService processClient = (IProcessInternalClientService)repository.getClientLibrary(IProcessInternalClientService.class);
											processClient.refreshProcessCache();										
									}
									if (stateId != null && stateId.equals(handle.getStateId())) {
										stateDidNotChange.add(handle);
									}
								}
                            }
                            if (!stateDidNotChange.isEmpty()) {
                                // The job runs outside the UI thread, so the viewer refresh is
                                // posted to the display thread.
                                DisplayHelper.asyncExec(fTreeViewer.getControl(), new Runnable() {
                                    public void run() {
                                        for (Iterator iterator = stateDidNotChange.iterator(); iterator.hasNext();) {
                                            fTreeViewer.refresh(iterator.next());
                                        }
                                    }
                                });
                            }
                        } catch (TeamRepositoryException e) {
                            // A fetch failure ends the job with an error status, and the tree is
                            // not refreshed.
                            return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.ProjectAreaExplorer_13, e); //$NON-NLS-1$
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            } else {
                // Elements that are not process items are refreshed in the viewer right away, on
                // the calling thread.
                getTreeViewer().refresh(element);
            }
        }
	    
	}
	
	protected void updateDescription() {
		// The description shows a message only in show-only-my-team-areas mode; otherwise it is
		// cleared.
		String description = ""; //$NON-NLS-1$
		if (fContentProvider != null) {
			if (fContentProvider.isShowOnlyMyTeamAreas()) {
				description = Messages.ProjectAreaExplorer_15;
			}
		}
		setContentDescription(description);
	}
	

    

    public void dispose() {
    	// Undoes what createPartControl registered, the standard actions and the theme listener,
    	// before the part is disposed.
    	ContextMenuHelper2.removeStandardActions(this);
    	PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(this);
		super.dispose();
	}



	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Reacts to the team area color preference or a theme switch. Only team areas that
		// currently have tree items are updated; null properties make the viewer refresh their
		// labels.
		if (event.getProperty().equals("com.ibm.team.process.ide.ui.myTeamAreasColor") //$NON-NLS-1$
				|| event.getProperty().equals("CHANGE_CURRENT_THEME")) { //$NON-NLS-1$
			final Tree tree = fTreeViewer.getTree();
			List teamAreas = new ArrayList();
			addAllTeamAreas(tree.getItems(), teamAreas);
			fTreeViewer.update(teamAreas.toArray(), null);
		}
	}



	private void addAllTeamAreas(TreeItem[] items, List teamAreas) {
		// Recurses into the children of every item, not just team areas, so team areas nested
		// under project areas or other nodes are found.
		for(int i = 0; i < items.length; i++) {
			TreeItem treeItem = items[i];
			Object data = treeItem.getData();
			if (data instanceof ITeamArea) {
				teamAreas.add(data);
			}
			addAllTeamAreas(treeItem.getItems(), teamAreas);
		}
	}



	private MenuItem findItemForAction(Menu menu, String id) {
        // Only top-level menu items are searched, matched by the id of their action contribution;
        // null comes back when no item matches.
        MenuItem[] items = menu.getItems();
        for(int i = 0; i < items.length; i++) {
            MenuItem item= items[i];
            if (item.getData() instanceof ActionContributionItem) {
            	ActionContributionItem ci= (ActionContributionItem) item.getData();
                if (id.equals(ci.getId())) {
                    return item;
                }
            }
        }
        return null;
    }
	public void openSelection(IStructuredSelection selection) {
		// Every selected element is opened, not only the first. Elements of types with no branch
		// below are ignored.
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			// see if we need to open a specific editor
			if (element instanceof IProcessArea) {
			    EditorUtilities.openProcessContainerEditor(getSite().getPage(), (IProcessArea) element);
				continue;
			}
			if (element instanceof ProcessCustomizationItem) {
			    // A customization item opens its area's process configuration page only when that
			    // area is a team area; otherwise nothing opens.
			    IProcessArea area = ((ProcessCustomizationItem) element).getProcessArea();
			    if (area instanceof ITeamArea) {
			        EditorUtilities.openTeamAreaEditor(getSite().getPage(), (ITeamArea)area, "processConfiguration"); //$NON-NLS-1$
			    }
				continue;
			}
			if (element instanceof ProcessSpecificationItem) {
			    // The container is cast to a project area, so specification items are expected
			    // only under project areas.
			    EditorUtilities.openProjectAreaEditor(getSite().getPage(), (IProjectArea) ((AbstractProcessContainerDerivedItem) element).getProcessContainer(), "processConfiguration"); //$NON-NLS-1$
				continue;
			}
			if (element instanceof IContributor) {
				EditorUtilities.openContributorEditor(getSite().getPage(), (IContributor) element, "contributorOverview"); //$NON-NLS-1$
				continue;
			}
			
			
		}
	}
	
	 private void createSetupLinks(Composite parent) {	        
        // Builds the links block inside the lower sash composite; updateTopComposite later sets
        // its text.
        fLinksBlock = new SetupLinksBlock();
        fLinksBlock.create(parent);
	 }
	 
	 protected void updateTopComposite() {
	        // show links
	    	boolean showArchived = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.includeArchived"); //$NON-NLS-1$
	        // Counts the connected project areas, including archived ones when the same preference
	        // the filter uses is on. With none connected, only the links are shown and the toggle
	        // is disabled and unchecked.
	        if (ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null, showArchived).isEmpty())
	        {  
	            fTreeViewer.getControl().setVisible(false);
	            fLinkComposite.setVisible(true);
	            fSashForm.setMaximizedControl(fLinkComposite);
	            fShowLinksAction.setEnabled(false);
	            fShowLinksAction.setChecked(false);
	            fLinksBlock.updateLinksDescription(Messages.ProjectAreaExplorer_16);
	        }
	        else
	        {
                // With at least one connected area the tree is maximized and the links are hidden
                // until the toggle is checked.
                fLinksBlock.updateLinksDescription(Messages.ProjectAreaExplorer_0);
	            showLinks(false);	            
	        }	        
	    }
	 
	    protected void showLinks(boolean showLinks) {
	        // Showing the links clears the maximized control, so the 75/25 weights apply; hiding
	        // them maximizes the tree.
	        if (showLinks) {
	            fTreeViewer.getControl().setVisible(true);
	            fLinkComposite.setVisible(true);
	            fSashForm.setMaximizedControl(null);
	        } else {
	            fTreeViewer.getControl().setVisible(true);
	            fLinkComposite.setVisible(false);
	            fSashForm.setMaximizedControl(fTreeViewer.getControl());
	        }
	        // Re-enables the toggle in both cases, undoing the disabled state set when no project
	        // area was connected.
	        fShowLinksAction.setEnabled(true);
	    }
	 
}
