/*
 * Shows the process definitions of each repository known to the team repository service in a tree,
 * above a link pane in a vertical sash; the link pane takes over the view when there are no
 * repositories. createPartControl builds the viewer, content provider, toolbar and context menu,
 * then registers the inner RepositoryListener on each repository and on the repository service;
 * dispose undoes those registrations. The listener turns repository property events and process
 * definition item changes into content-provider updates, deferred through DisplayHelper.asyncExec
 * with the viewer's control. Opening, double-click, Show In and the context menu all read the
 * selection from the site's selection provider, which is the tree viewer.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.ide.ui.editors.ProcessDefinitionEditorInput;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.HelpContextIds;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.IOpener;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Allows a user to view process description objects.
 */
public class ProcessDefinitionsExplorer extends ViewPart implements IRefreshable, IShowInTarget, IOpener {

	/**
	 * Created in createPartControl and registered as the site's selection provider, so every
	 * selection read through getSite() comes from this tree.
	 */
	private TreeViewer fViewer;
	/**
	 * Set in createPartControl before any listener is hooked; the deferred runnables below still
	 * check it for null before using it.
	 */
	private ProcessDefinitionsContentProvider fContentProvider;

	/**
	 * Repository listener
	 */
	private class RepositoryListener implements ITeamRepositoryService.IRepositoryServiceListener, IListener, ISharedItemChangeListener {
		/**
		 * One listener instance plays three roles: repository service callbacks, generic "state"
		 * and "error_state" property events, and process definition item changes. For a newly
		 * added repository it makes the same three subscriptions hookRepositoryListener makes for
		 * existing ones, then adds the repository to the content provider and re-evaluates which
		 * pane fills the view, e.g. adding the first repository switches from the links-only
		 * layout to the tree.
		 */
		public void addedRepository(final ITeamRepository repository) {
			// Listen for repository and item state changes
			repository.addGenericListener("state", this); //$NON-NLS-1$
			repository.addGenericListener("error_state", this); //$NON-NLS-1$
			repository.itemManager().addItemChangeListener(IProcessDefinition.ITEM_TYPE, this);
			// Tree and sash changes are handed to DisplayHelper.asyncExec with the viewer's
			// control rather than made directly inside the callback.
			DisplayHelper.asyncExec(getViewer().getControl(), new Runnable() {
				public void run() {
					if (fContentProvider != null) {
						fContentProvider.addRepository(repository);
						updateTopComposite();
					}
				}
			});
		}
		/**
		 * Reverse of addedRepository: drops all three subscriptions, then removes the repository
		 * from the tree; removing the last one makes updateTopComposite show only the link pane.
		 */
		public void removedRepository(final ITeamRepository repository) {
			// Stop listening for repository and item state changes
			repository.itemManager().purgeItemChangeListener(this);
			repository.removeGenericListener("state", this); //$NON-NLS-1$
			repository.removeGenericListener("error_state", this); //$NON-NLS-1$
			DisplayHelper.asyncExec(getViewer().getControl(), new Runnable() {
				public void run() {
					if (fContentProvider != null) {
						fContentProvider.removeRepository(repository);
						updateTopComposite();
					}
				}
			});
		}
		/**
		 * Acts only on PropertyChangeEvents whose source is a repository; other events are
		 * ignored. The new value is cast to Integer before the property name is checked, so both
		 * properties must carry Integer values.
		 */
		public void handleEvents(List events) {
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				IEvent event = (IEvent) iterator.next();
				if (event instanceof PropertyChangeEvent) {
					if (event.getEventSource() instanceof ITeamRepository) {
						PropertyChangeEvent propertyChangeEvent = (PropertyChangeEvent) event;
						int state = ((Integer)propertyChangeEvent.getNewValue()).intValue();
						// For "state", any new value other than 0 or 2 clears that repository's
						// children, e.g. a change to 1 refreshes while a change to 2 does nothing.
						if (propertyChangeEvent.getProperty() == "state") { //$NON-NLS-1$
							if (state != 0 && state != 2) {
								ITeamRepository repository = (ITeamRepository)event.getEventSource();
								refresh(repository);
							}	
						}
						else if (propertyChangeEvent.getProperty() == "error_state") { //$NON-NLS-1$
							// For "error_state", only a change between zero and non-zero matters:
							// non-zero to zero refreshes if the repository is logged in, zero to
							// non-zero always refreshes; e.g. 3 to 5, or 0 to 0, is ignored.
							int oldState = ((Integer)propertyChangeEvent.getOldValue()).intValue();
							if (oldState != 0 && state == 0) {
								ITeamRepository repository = (ITeamRepository)event.getEventSource();
								if (repository.loggedIn()) {
									refresh(repository);
								}
							} else if (oldState == 0 && state != 0) {
								ITeamRepository repository = (ITeamRepository)event.getEventSource();
								refresh(repository);
							}
						}
					}
				}
			}
		}
		/**
		 * Clears the repository's children in the content provider from a deferred runnable.
		 */
		private void refresh(final ITeamRepository repository) {
			DisplayHelper.asyncExec(getViewer().getControl(), new Runnable() {
				public void run() {
					if (fContentProvider != null) {
						fContentProvider.clearChildren(repository);
					}
				}
			});
		}
		/**
		 * Classifies each change by its before and after states: no before state means created, no
		 * after state means deleted, and both present means modified, which refreshes that element
		 * in the tree.
		 */
		public void itemsChanged(final List events) {
			DisplayHelper.asyncExec(getViewer().getControl(), new Runnable() {
				public void run() {
					for (Iterator iterator = events.iterator(); iterator.hasNext();) {
						ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
						if (event.getBeforeState() == null && event.getAfterState() != null) {
							// Item has been created
							if (fContentProvider != null) {
								// A created definition is added only when
								// ProcessCommon.requiredPropertiesSet accepts its after state with
								// 0 as the second argument.
								if (ProcessCommon.requiredPropertiesSet((IProcessItem)event.getAfterState(), 0)) {
									fContentProvider.addChild((IProcessDefinition)event.getSharedItem());
								}
							}
						} else if (event.getBeforeState() != null && event.getAfterState() == null) {
							// Item has been deleted
							if (fContentProvider != null) {
								fContentProvider.removeChild((IProcessDefinition)event.getSharedItem());
							}
						} else {
							// Item has been modified
							fViewer.refresh(event.getSharedItem());
						}
					}
				}
			});
		}
	};

	/**
	 * The same instance is registered everywhere, so the same reference is passed when
	 * unregistering in removedRepository and unhookRepositoryListener.
	 */
	private RepositoryListener fRepositoryListener = new RepositoryListener();
	private SashForm fSashForm;
	private SetupLinksBlock fLinksBlock;
	/**
	 * Second child of fSashForm; updateTopComposite and showLinks cast its parent back to SashForm
	 * to maximize one pane.
	 */
	private Composite fLinkComposite;
	/**
	 * Toolbar toggle for the link pane; created in addToolBar, which must run before
	 * updateTopComposite reads it.
	 */
	private Action fShowLinksAction;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.rcp.ui.csh_process_templates"); //$NON-NLS-1$
		
		// Vertical sash whose first child is the tree and second the link composite.
		fSashForm = new SashForm(parent, SWT.SMOOTH | SWT.VERTICAL);
		fSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		fViewer = new TreeViewer(fSashForm, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		fViewer.setLabelProvider(new StandardLabelProvider(new ProcessLabelProvider(), new ElementRemovedNotifierImpl()));
		fContentProvider = new ProcessDefinitionsContentProvider(this);
		fViewer.setContentProvider(fContentProvider);
		
		fViewer.setComparator(new ViewerComparator());
		fViewer.setComparer(new ItemHandleComparer());
		// The content provider is the viewer input, so it must exist before setInput; the filter
		// is added afterwards.
		fViewer.setInput(fContentProvider);
		addViewerFilters();
		
		// Add in link pane.
		fLinkComposite = new Composite(fSashForm, SWT.NONE);
		fLinkComposite.setLayout(new GridLayout());
		fLinkComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		fLinkComposite.setBackground(fLinkComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		fLinksBlock = new SetupLinksBlock();
		fLinksBlock.create(fLinkComposite);
		// SWT needs one weight per child, so this follows creation of both panes; 55 and 45 give
		// the tree 55% of the height when neither pane is maximized.
		fSashForm.setWeights(new int[]{55, 45});
		
		addToolBar();
		
		// Registered before createContextMenu and the listeners, which all read the selection
		// through the site's selection provider.
		getSite().setSelectionProvider(fViewer);
		createContextMenu();
		// Hooked after fContentProvider is set, since listener callbacks post updates that use it.
		hookRepositoryListener();
		
		// Open events open every selected element through openSelection, not only the first.
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				openSelection((IStructuredSelection)getSite().getSelectionProvider().getSelection());
			}
		});
		
		fViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)getSite().getSelectionProvider().getSelection();
				if (selection != null) {
					handleDoubleClick((IStructuredSelection)getSite().getSelectionProvider().getSelection());
				}
			}

		});

		// Set up the visibility for the top composite first.
		updateTopComposite();
	}
	
	/**
	 * Only the first selected element is toggled, and only if the viewer reports it as expandable.
	 */
	private void handleDoubleClick(IStructuredSelection selection) {
		Object element = selection.getFirstElement();
		// Double-click toggles the expand/collapse state of the element.
		if (fViewer.isExpandable(element))
			fViewer.setExpandedState(element, !fViewer.getExpandedState(element));
	}

	/**
	 * Builds a refresh slot followed by a separator and an additions slot, puts the link-pane
	 * toggle at the end of additions, then builds the view menu.
	 */
	private void addToolBar() {
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager toolbarManager = bars.getToolBarManager();
		toolbarManager.add(new GroupMarker(ActionFactory.REFRESH.getId()));		
		toolbarManager.appendToGroup(ActionFactory.REFRESH.getId(), new Separator());
		toolbarManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		
		// Clicking passes the action's checked state to showLinks; it starts unchecked, matching
		// the tree-only layout that showLinks(false) produces.
		fShowLinksAction = new Action() {
			public void run() {
				showLinks(isChecked());
			}
		};
		fShowLinksAction.setToolTipText(Messages.ProcessDefinitionsExplorer_1);
		fShowLinksAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/elcl16/get_start.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		fShowLinksAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/dlcl16/get_start.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		fShowLinksAction.setChecked(false);
		
		toolbarManager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, new Separator());
		toolbarManager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, fShowLinksAction);
		
		createViewMenu();
	}

	/**
	 * Hides every AbstractProcessContainerDerivedItem, such as specification and state nodes,
	 * while the content provider reports that process details are filtered; all other elements
	 * pass.
	 */
	private void addViewerFilters() {
		ViewerFilter filter = new ViewerFilter() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
			 */
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (fContentProvider.isFilteringProcessDetails() && element instanceof AbstractProcessContainerDerivedItem) {
					return false;
				}
				return true;
			}
			
		};
		fViewer.addFilter(filter);
	}
	
	/**
	 * Delegates to the content provider, whose flag the viewer filter consults; does nothing
	 * before createPartControl has run.
	 */
	public void toggleShowingProcessDetails() {
		if (fContentProvider != null) {
			fContentProvider.toggleShowingProcessDetails();
		}
	}
	
	/**
	 * Standard actions are created here and removed in dispose. With remove-all-when-shown on,
	 * menuAboutToShow rebuilds the menu from scratch on every opening.
	 */
	private void createContextMenu() {
		ContextMenuHelper2.createStandardActions(this, IMenuOperationTarget.ALL_TYPES);
		MenuManager menuMgr= new MenuManager("#PopUpMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				ContextMenuHelper.addNewSubmenu(manager, false);
				ContextMenuHelper2.addStandardActions(manager, ProcessDefinitionsExplorer.this, IMenuOperationTarget.ALL_TYPES);
				// Runs after the standard groups are built, since appendToGroup needs its target
				// group to already be in the manager.
				addActions(manager, fViewer);
			}
		});
		final Menu menu = menuMgr.createContextMenu(fViewer.getControl());
		// Once the menu appears, makes the open action's item the default unless the first
		// selected element is a repository; if no such item is found the default is cleared.
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				IStructuredSelection selection = (IStructuredSelection) getSite().getSelectionProvider().getSelection();
				if (selection.getFirstElement() instanceof ITeamRepository) {
					menu.setDefaultItem(null);
				} else {
					menu.setDefaultItem(findItemForAction(menu, "jazz.open")); //$NON-NLS-1$
				}
			}
		});
		fViewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins contribute to this menu.
		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
	}
	
	/**
	 * Adds an Open With submenu when the first selected element is a specification or state node,
	 * built from that node's process container and the strings passed to OpenWithMenu; other
	 * elements get nothing.
	 */
	private void addActions(IMenuManager manager, TreeViewer viewer) {
		IStructuredSelection selection = (IStructuredSelection) getSite().getSelectionProvider().getSelection();
		Object element = selection.getFirstElement();
		if (element instanceof ProcessSpecificationItem) {
			ProcessSpecificationItem specItem = (ProcessSpecificationItem)element;
			IMenuManager openWithSubMenu = new MenuManager(Messages.ProcessDefinitionsExplorer_2, "com.ibm.team.process.ide.ui.openWithSubMenu"); //$NON-NLS-1$
			openWithSubMenu.add(new OpenWithMenu(getSite().getPage(), specItem.getProcessContainer(), "com.ibm.team.internal.process.40.compiled.xml", "com.ibm.team.process.internal.specificationContentType")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			manager.appendToGroup("jazz.open.group", openWithSubMenu); //$NON-NLS-1$
		}
		else if (element instanceof ProcessStateItem) {
			ProcessStateItem stateItem = (ProcessStateItem)element;
			IMenuManager openWithSubMenu = new MenuManager(Messages.ProcessDefinitionsExplorer_4, "com.ibm.team.process.ide.ui.openWithSubMenu"); //$NON-NLS-1$
			openWithSubMenu.add(new OpenWithMenu(getSite().getPage(), stateItem.getProcessContainer(), "com.ibm.team.internal.process.state.xml", "com.ibm.team.process.internal.stateContentType")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			manager.appendToGroup("jazz.open.group", openWithSubMenu); //$NON-NLS-1$
		}
	}
	
	/**
	 * Searches only the top-level items, comparing each ActionContributionItem's id; returns null
	 * when none matches, which setDefaultItem treats as no default.
	 */
	private MenuItem findItemForAction(Menu menu, String id) {
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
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
	
	/**
	 * Adds named "filters" and "additions" slots so contributions can be placed in the view menu.
	 */
	private void createViewMenu() {
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager viewMenuManager = bars.getMenuManager();
		viewMenuManager.add(new Separator("filters")); //$NON-NLS-1$
		viewMenuManager.add(new Separator("additions")); //$NON-NLS-1$
	}
	
	/**
	 * Covers repositories that already exist; the service listener added last covers later ones
	 * through addedRepository.
	 */
	private void hookRepositoryListener() {
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		ITeamRepository[] repositories = teamRepositoryService.getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			repositories[i].addGenericListener("state", fRepositoryListener); //$NON-NLS-1$
			repositories[i].addGenericListener("error_state", fRepositoryListener); //$NON-NLS-1$
			repositories[i].itemManager().addItemChangeListener(IProcessDefinition.ITEM_TYPE, fRepositoryListener);
		}
		teamRepositoryService.addRepositoryServiceListener(fRepositoryListener);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		fViewer.getTree().setFocus();
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// Listeners and standard actions are removed before super.dispose so repository callbacks
		// stop reaching this view.
		unhookRepositoryListener();
		ContextMenuHelper2.removeStandardActions(this);
		super.dispose();
	}
	
	/**
	 * Removes the service listener first, then each repository's three subscriptions, mirroring
	 * hookRepositoryListener.
	 */
	private void unhookRepositoryListener() {
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		teamRepositoryService.removeRepositoryServiceListener(fRepositoryListener);
		ITeamRepository[] repositories = teamRepositoryService.getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			repositories[i].itemManager().purgeItemChangeListener(fRepositoryListener);
			repositories[i].removeGenericListener("state", fRepositoryListener); //$NON-NLS-1$
			repositories[i].removeGenericListener("error_state", fRepositoryListener); //$NON-NLS-1$
		}
	}

	/**
	 * With no repositories the tree is hidden, the link pane maximized and the toggle disabled and
	 * unchecked; otherwise the link text changes and showLinks(false) maximizes the tree and
	 * re-enables the toggle.
	 */
	private void updateTopComposite() {
		// Update the top composite visibility.
		if (TeamPlatform.getTeamRepositoryService().getTeamRepositories().length == 0) {
			// No repositories so show the links composite instead.
			fViewer.getControl().setVisible(false);
			fLinkComposite.setVisible(true);
			((SashForm) fLinkComposite.getParent()).setMaximizedControl(fLinkComposite);
			fShowLinksAction.setEnabled(false);
			fShowLinksAction.setChecked(false);
			fLinksBlock.updateLinksDescription(Messages.ProcessDefinitionsExplorer_0);
		} else {
			// There are repositories, just update and show the viewer instead.
			fLinksBlock.updateLinksDescription(Messages.ProcessDefinitionsExplorer_5);
			showLinks(false);
		}		
	}
	
	/**
	 * true shows both panes, and passing null to setMaximizedControl restores the 55/45 split;
	 * false hides the link pane and maximizes the tree. Either way the toggle ends up enabled.
	 */
	protected void showLinks(boolean showLinks) {
		if (showLinks) {
			fViewer.getControl().setVisible(true);
			fLinkComposite.setVisible(true);
			((SashForm) fLinkComposite.getParent()).setMaximizedControl(null);
		} else {
			fViewer.getControl().setVisible(true);
			fLinkComposite.setVisible(false);
			((SashForm) fLinkComposite.getParent()).setMaximizedControl(fViewer.getControl());
		}
		fShowLinksAction.setEnabled(true);
	}
	
	/**
	 * Clears the whole content provider, unlike the listener's refresh, which clears a single
	 * repository's children.
	 */
	public void refresh() {
		if (fContentProvider != null)
			fContentProvider.clearAll();
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.IShowInTarget#show(org.eclipse.ui.part.ShowInContext)
	 */
	public boolean show(ShowInContext context) {
		// Uses the context input, or failing that a selection of exactly one element; e.g. a
		// two-element selection leaves input null and the method returns false.
		IProcessDefinition processDefinition = null;
		Object input = context.getInput();
		if (input == null) {
			ISelection selection = context.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection)selection;
				if (ss.size() == 1) {
					input = ss.getFirstElement();
				}
			}
		}
		// An editor input maps to the definition underlying its working copy; a plain definition
		// is used as is. The match is then selected and revealed.
		if (input instanceof ProcessDefinitionEditorInput) {
			ProcessDefinitionEditorInput editorInput = (ProcessDefinitionEditorInput)input;
			processDefinition = editorInput.getProcessDefinitionWorkingCopy().getUnderlyingProcessDefinition();
		} else if (input instanceof IProcessDefinition) {
			processDefinition = (IProcessDefinition)input;
		}
		if (processDefinition != null) {
			fViewer.setSelection(new StructuredSelection(processDefinition), true);
			return true;
		}
		return false;
	}
	
	/*
	 * @see IOpener#openSelection(IStructuredSelection)
	 */
	public void openSelection(IStructuredSelection selection) {
		// Opens each selected element in turn: a definition in the process container editor, a
		// specification node on the processConfiguration page, a state node on the state editor
		// page; other elements are skipped.
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			Object selected = iter.next();
			if (selected instanceof IProcessDefinition) {
				EditorUtilities.openProcessContainerEditor(getSite().getPage(), (IProcessDefinition)selected);
			} else if (selected instanceof ProcessSpecificationItem) {
				IProcessDefinition definition = (IProcessDefinition)((ProcessSpecificationItem)selected).getProcessContainer();
				EditorUtilities.openProcessDefinitionEditor(getSite().getPage(), definition, "processConfiguration"); //$NON-NLS-1$
			} else if (selected instanceof ProcessStateItem) {
				IProcessDefinition definition = (IProcessDefinition)((ProcessStateItem)selected).getProcessContainer();
				EditorUtilities.openProcessDefinitionEditor(getSite().getPage(), definition, "com.ibm.team.process.ProcessStateEditor"); //$NON-NLS-1$
			}
		}
	}
	
	/*
	 * Can open a selection consisting only of IProcessDefinition elements
	 * @see IOpener#canOpenSelection(IStructuredSelection)
	 */
	public boolean canOpenSelection(IStructuredSelection selection) {
		// True only when every element is an IProcessDefinition; an empty selection also yields
		// true because the loop never runs.
		Iterator iterator = selection.iterator();
		while (iterator.hasNext()) {
			Object selected = (Object)iterator.next();
			if (selected instanceof IProcessDefinition) {
				continue;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Used by the listener's runnables; null until createPartControl runs.
	 */
	public TreeViewer getViewer() {
		return fViewer;
	}
}
