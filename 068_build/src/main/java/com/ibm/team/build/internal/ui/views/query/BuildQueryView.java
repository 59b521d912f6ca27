package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.InformationBar;
import com.ibm.team.build.internal.ui.actions.CopyBuildResultActionDelegate;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.query.IBuildQueryColumnKind;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class BuildQueryView extends ViewPart implements IConnectedProjectAreaRegistryListener {
    
    public static final String BUILD_QUERY_VIEW_DEFINITIONS_PREFERENCE_KEY = "build.query.view.build.definitions"; //$NON-NLS-1$
	/**
	 * Context menu id
	 */
	private static final String CONTEXT_MENU_ID = "com.ibm.team.build.ui.queryViewContextMenu"; //$NON-NLS-1$
	/**
	 * Table viewer component of the view
	 */
	private TableViewer fTableViewer;

	/**
	 * Content provider for the table viewer.
	 */
	private BuildQueryContentProvider fContentProvider;

	/**
	 * The results table
	 */
	private Composite fBuildResultsTable;
	
	/**
	 * The project area connection control
	 */
	protected ProjectAreaConnectionControl fProjectAreaConnectionControl;
	
	/**
	 * The default query control
	 */
	protected DefaultQueryControl fDefaultQueryControl;
	/**
	 * The action to request a build
	 */
	protected IAction fRequestBuildAction;
	/**
	 * The global action for copy
	 */
	private IAction fCopyAction;
	/**
	 * The local refresh action
	 */
	private IAction fRefreshAction;
	
	/**
	 * Local action to cancel an executing build query
	 */
	private IAction fCancelAction;
	
	/**
	 * The drop down menu creator for the previously executed queries
	 */
	private BuildQueryViewDropdownMenuCreator.History fHistoryMenuCreator;

	/**
	 * The drop down menu creator for the "My Builds" toolbar menu
	 */
	protected BuildQueryViewDropdownMenuCreator.MyBuilds fMyBuildsMenuCreator;

	/**
	 * The drop down menu creator for the build queue menu.
	 */
	protected BuildQueryViewDropdownMenuCreator.BuildQueue fBuildQueueMenuCreator;

	/*
	 * The menu items for show team builds, show personal builds and show my personal builds
	 */
	private MenuItem fTeamBuildsMenuItem;
	private MenuItem fPersonalBuildsMenuItem;
	private MenuItem fMyPersonalBuildsMenuItem;

	/**
	 * The static type below is shared by all views. Each view copies it in createPartControl, and
	 * handlePersonalBuildsChanged writes it back on every change.
	 */
	public static enum PersonalBuildsDisplayType { TEAM_BUILDS, MY_PERSONAL_BUILDS, ALL_PERSONAL_BUILDS };
	/**
	 * Determines type of builds to display
	 */
	private PersonalBuildsDisplayType fPersonalBuildsDisplayType = PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS;
	//Store static/global state so newly opened views track previously opened views
	private static PersonalBuildsDisplayType fStaticPersonalBuildsDisplayType = PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS;

	/**
	 * Registry of the available build query columns.
	 */
	private final BuildQueryColumnRegistry fBuildQueryColumnRegistry = new BuildQueryColumnRegistry(this);
	
	/**
	 * Listener for column events for each column in the table viewer.
	 */
	private final BuildQueryViewColumnListener fColumnListener = new BuildQueryViewColumnListener(this);
	
	/**
	 * History of the build queries run by users
	 */
	private final BuildQueryViewHistory fBuildQueryViewHistory = new BuildQueryViewHistory();
	 
	private BuildQueryDisplayPreferences fBuildQueryDisplayPreferences;
	
	/**
	 * The projects areas that have been connected in the Team Navigator view
	 */
	private List<IProjectAreaHandle> fConnectedProjectAreas = Collections.emptyList();
	
	/**
	 * The currently executed BuildQuery action
	 */
	protected RunBuildQueryAction fCurrentRunBuildQueryAction = null;
	
	/**
	 * Whether the view is disposed.
	 */
	private boolean fDisposed;

	/**
	 * Parent composite of the view content
	 */
	protected Composite fViewContentParent;

	private InformationBar fBuildQueryInformationBar;

	private IMenuListener fViewDropDownMenuListener;

	/**
	 * Gets the table viewer for the view
	 * @return the table viewer. Returns <code>null</code> if the table viewer is not initialized.
	 */
	public TableViewer getViewer() {
		return fTableViewer;
	}
	
	/**
	 * Get the shell
	 * @return The shell for this view
	 */
	public Shell getShell() {
		return getSite().getShell();
	}
	
	/**
	 * Gets the registry of available BuildQueryColumn instances.
	 * @return the BuildQueryColumnRegistry for this view instance.
	 */
	protected BuildQueryColumnRegistry getColumnRegistry() {
		return fBuildQueryColumnRegistry;
	}

	/**
	 * Gets the BuildQueryViewColumnListener instance for this view.
	 * @return BuildQueryViewColumnListener used to hear column events for the view.
	 */
	protected BuildQueryViewColumnListener getColumnListener() {
		return fColumnListener;
	}

	/**
	 * Helper method used to show this view in the specified page.
	 * @param page the workbench page to show this view in.
	 * @return the visible BuildQueryView instance 
	 */
	private static BuildQueryView showView(IWorkbenchPage page) {
		BuildQueryView view = null;
	    try {
	        // Force the creation of the view 
	    	view = (BuildQueryView) page.showView("com.ibm.team.build.internal.ui.views.query.BuildQueryView"); //$NON-NLS-1$
	    } catch (PartInitException exception) {
	    	BuildUIPlugin.log(exception);
	    } 
	    return view;
	}

	/**
	 * Method used by other UI components to display the results for a new query.
	 * 
	 * @param query the build query to perform in the view.
	 * @param page the workbench page to show the view in.
	 */
	public static void displayQuery(BuildQuery query, IWorkbenchPage page) {
		displayQuery(query, page, null);
	}

	/**
	 * Method used by other UI components to display the results for a new query.
	 * 
	 * @param query the build query to perform in the view.
	 * @param page the workbench page to show the view in.
	 * @param showPersonalBuilds Boolean whether to show personal builds or not. If {@code null}, will use static state.
	 */
	public static void displayQuery(BuildQuery query, IWorkbenchPage page, Boolean showPersonalBuilds) {
		BuildQueryView view = BuildQueryView.showView(page);
		if(view != null) {
			//Update the display type using the supplied parameter
			if(showPersonalBuilds != null) {
				// MY_PERSONAL_BUILDS counts as not showing personal builds in the comparison
				// below. Example: a view on MY_PERSONAL_BUILDS with showPersonalBuilds false gives
				// false == false, so the view keeps MY_PERSONAL_BUILDS and only the global type
				// becomes TEAM_BUILDS. The Boolean is unboxed here, which is why null is handled
				// first.
				PersonalBuildsDisplayType displayType = showPersonalBuilds ? PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS : PersonalBuildsDisplayType.TEAM_BUILDS;
				// If the view setting is unchanged only the global state is updated
				if (view.specificShowPersonalBuilds() == showPersonalBuilds) {
					fStaticPersonalBuildsDisplayType = displayType;
				} else {
					//Change the view setting without re-running the current query
					view.handlePersonalBuildsChanged(displayType,false);
				}
			}
			view.runQuery(query);
		}
	}
	
	/**
	 * Request that the query be run in this view instance.
	 * 
	 * @param buildQuery The build query to perform in this view.
	 */
	public void runQuery(final BuildQuery buildQuery) {
		if(buildQuery == null)
			return;
		
		// The anonymous action is bound to the given query. It runs with this view's own display
		// type, not the global one.
		RunBuildQueryAction action = new RunBuildQueryAction(this) {
			@Override
			public BuildQuery getBuildQuery() {
				return buildQuery;
			}
		};
		action.run(specificShowPersonalBuilds(), specificShowMyPersonalBuilds());
	}
	
	/**
	 * Whether a build query action is currently running in this view.
	 * 
	 * @return true if a build query action is running; false otherwise
	 */
	public synchronized boolean isRunBuildQueryActionInProgress() {
		if (fCurrentRunBuildQueryAction != null) {
			return true;
		}
		return false;
	}

	/**
	 * Remember the action that is being carried out by this view. 
	 * If there was some other action running then cancel it (as the action is no longer relevant).
	 * 
	 * @param runBuildQueryAction The action that is about to carry out a query.
	 */
	protected synchronized void startRunBuildQueryAction(RunBuildQueryAction runBuildQueryAction) {
		// Only one query runs per view: starting a new one cancels the previous action before
		// replacing it. The server listener stays detached until finishRunBuildQueryAction
		// reattaches it, so live updates do not mix into a table that is being reloaded.
		if (fCurrentRunBuildQueryAction != null) {
			fCurrentRunBuildQueryAction.cancel();
		}
		fCurrentRunBuildQueryAction = runBuildQueryAction;
		enableRunBuildQueryActions(true);
		// The information bar appears on every query run while personal builds are filtered out.
		if (fPersonalBuildsDisplayType != PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS && fBuildQueryInformationBar != null) {
			fBuildQueryInformationBar.show();
		}

		// Turn off result updates from the server.
		BuildQueryViewInput input = getInput();
		if (input != null) {
			input.detachResultRecordListener();
		}
	}
	
	/**
	 * Forget the action that has just finished its job
	 * @param runBuildQueryAction The action of the build view that has just finished running.
	 */
	protected void finishRunBuildQueryAction(final RunBuildQueryAction runBuildQueryAction) {
		// Runs on the UI thread: inline when the caller already is one, otherwise through
		// asyncExec. The fDisposed check stops work once the view has gone. The identity check
		// under the view lock turns a finish from a superseded query into a no-op. Only the latest
		// query clears the current action, disables Cancel and reattaches the server listener.
		Runnable runnable = new Runnable() {
			public void run() {
				if (fDisposed) {
					return;
				}
				
				synchronized (BuildQueryView.this) {
					if (fCurrentRunBuildQueryAction != runBuildQueryAction) {
						// more recent running action started
						return;
					}
					fCurrentRunBuildQueryAction = null;
				}
				enableRunBuildQueryActions(false);
				
				if (getCurrentQuery() != null && fTableViewer != null) {
					//Update the sort columns
					updateSortColumns(getCurrentQuery());
				}
				
				// Turn on result updates from the server.
				BuildQueryViewInput input = getInput();
				if (input != null) {
					input.attachResultRecordListener();
				}
				
			}
		};
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().asyncExec(runnable);
		}
	}

	/**
	 * Reset enablement of the cancel action while a query is running
	 * 
	 * @param enabled If true then the cancel action is enabled, otherwise it is disabled.
	 */
	protected void enableRunBuildQueryActions(boolean enabled) {
		if (fCancelAction != null) {
			fCancelAction.setEnabled(enabled);
		}
	}

	/**
	 * Add a the specified build query to the list of previously run
	 * build queries .
	 * @param buildQuery The build query to add to the history list
	 */
	protected void addBuildQueryViewHistoryEntry(BuildQuery buildQuery) {
		ValidationHelper.validateNotNull("buildQuery", buildQuery); //$NON-NLS-1$
		fBuildQueryViewHistory.addEntry(buildQuery);
		//Update the tooltip of the drop down menu to the description of the last entry that was added
		String tooltipText = NLS.bind(BuildUIQueryMessages.BuildQueryView_ToolbarActionTooltip_RerunBuildQuery, buildQuery.getName());
		//May be null before the toolbar is created.
		if (fHistoryMenuCreator != null) {
			fHistoryMenuCreator.setToolTipText(tooltipText);
		}
	}
	
	/**
	 * Gets the BuildQueryHistory instance maintaining history for this view.
	 * @return BuildQueryHistory for use with the query drop down menu.
	 */
	protected BuildQueryViewHistory getBuildQueryViewHistory() {
		return fBuildQueryViewHistory;
	}
	
	/**
	 * Gets a List of the connected project areas in the selected team repository
	 * @return List of IProjectAreaHandle instances from the Team Navigator view
	 */
	protected synchronized List<IProjectAreaHandle> getConnectedProjectAreas() {
		return fConnectedProjectAreas;
	}

	/**
	 * Initialize the builds view.
	 * @param parent The parent composite for the view.
	 */
	public void createPartControl(Composite parent) {
		fViewContentParent = parent;
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(parent);
		
		//Get the set of connected project areas
		initConnectedProjectAreas();
		
		
		//Wire listener to get notified when the connected project areas change
		ConnectedProjectAreaRegistry.getDefault().addListener(this);
		//Take over the global display type
		fPersonalBuildsDisplayType = fStaticPersonalBuildsDisplayType;
		
		//Add information bar to show users when personal builds are not shown
		createInformationBar();
		
		// With no connected project areas only the connection control is shown. Otherwise the
		// default query control is shown, which also builds the toolbar.
		if (getConnectedProjectAreas().isEmpty()) { 
			showProjectAreaConnectionControl();
		} else { 
			showDefaultQueryControl();
		}
	
		initGlobalActions();
				
		// Register context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fViewContentParent, "com.ibm.team.build.ui.view_builds"); //$NON-NLS-1$
		parent.layout(true);
	}

	protected void createInformationBar() {
		fBuildQueryInformationBar = new InformationBar(fViewContentParent, 1);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fBuildQueryInformationBar);
		//Update the text now that we have defined an information bar
		updateInformationBarMessage();
		//Hook up the listener to show personal builds
		fBuildQueryInformationBar.addLinkListener (new InformationBar.IInformationBarListener() {
			public void clicked(String ref) {
				// Only the show-personal-builds link reacts: it switches to all personal builds
				// and reruns the current query.
				if(ref.equals(BuildUIQueryMessages.BuildQueryView_SHOW_PERSONAL_BUILDS_LINK)) {
					handlePersonalBuildsChanged(PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS,true);
				}
			}
			public void closed() {
				//No action on close
			}
		});
		fBuildQueryInformationBar.setVisible(false);
	}

	private void updateInformationBarMessage() {
		String message;
		if(fPersonalBuildsDisplayType == PersonalBuildsDisplayType.MY_PERSONAL_BUILDS) {
			message=NLS.bind(BuildUIQueryMessages.BuildQueryView_NOT_SHOWING_ALL_PERSONAL_BUILDS_MESSAGE,BuildUIQueryMessages.BuildQueryView_SHOW_PERSONAL_BUILDS_LINK);
		} else {
			message=NLS.bind(BuildUIQueryMessages.BuildQueryView_NOT_SHOWING_PERSONAL_BUILDS_MESSAGE,BuildUIQueryMessages.BuildQueryView_SHOW_PERSONAL_BUILDS_LINK);
		}
		fBuildQueryInformationBar.setMessage(message, IStatus.INFO);
	}
	
	/**
	 * Show the build results table including the toolbar and context menus
	 */
	protected void showBuildResultsTable() {
		if(fDefaultQueryControl != null) {
			fDefaultQueryControl.dispose();
			fDefaultQueryControl = null;
		}
		
		if(fProjectAreaConnectionControl != null) {
			fProjectAreaConnectionControl.dispose();
			fProjectAreaConnectionControl = null;
		}
		
		// With VIRTUAL, rows are created on demand up to the item count set later. Hash lookup
		// speeds up finding the item for an element.
		fTableViewer = new TableViewer(fViewContentParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fTableViewer.getTable());
		
		fContentProvider = new BuildQueryContentProvider();
		fTableViewer.setContentProvider(fContentProvider);
		fTableViewer.setUseHashlookup(true);
				
		Table table = fTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		new BuildsViewTooltipSupport(table);
		
		//Add drag support for the build results
		new BuildQueryViewDragSupport(fTableViewer);
		
		initToolbarActions();
		initContextMenuActions();
		initMenuActions();
		fTableViewer.addOpenListener(new OpenListener());
		
		// Listen to selection changes and adjust the enablement of the action handlers
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Pushes the selection-based value of the overridden isEnabled into the action's
				// stored flag. This notifies the action's listeners, such as the global Copy
				// handler.
				fCopyAction.setEnabled(fCopyAction.isEnabled());
			}
		});
		
		BuildQueryViewerComparator viewerComparator = new BuildQueryViewerComparator(fTableViewer);
		fTableViewer.setComparator(viewerComparator);
				
		fBuildResultsTable = fTableViewer.getTable();

		setToolBarActionsEnabled(true);
		
		if(fBuildQueryInformationBar != null) {
			// The bar was created before the table, so it is moved above it to stay at the top of
			// the grid.
			fBuildQueryInformationBar.moveAbove(fBuildResultsTable);
		}
		fViewContentParent.layout(true);
	}

	/**
	 * Show the ProjectAreaConnectionControl, replacing the default query control
	 * or the build results table.
	 */
	protected void showProjectAreaConnectionControl() {
		// Replace the default query control with the connection control
		if(fDefaultQueryControl != null) {
			fDefaultQueryControl.dispose();
			fDefaultQueryControl = null;
		}
		if (fBuildResultsTable != null) {
			IMenuManager manager = getViewSite().getActionBars().getMenuManager();
			// The view menu's contents and the listener that fills it are removed before the table
			// is disposed, because those entries act on the table's columns. initMenuActions adds
			// the listener again when a table is next shown.
			manager.removeAll();
			manager.removeMenuListener(fViewDropDownMenuListener);
			getViewSite().getActionBars().updateActionBars();

			fBuildResultsTable.dispose();
			fBuildResultsTable = null;
			fTableViewer = null;
		}
		setContentDescription(BuildUIQueryMessages.BuildQueryView_no_input);
	
		//Add the connection control
		fProjectAreaConnectionControl = new ProjectAreaConnectionControl();
		fProjectAreaConnectionControl.create(fViewContentParent);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fProjectAreaConnectionControl.getContentContainer());

	}

	/**
	 * Show the default query control.
	 */
	private void showDefaultQueryControl() {
		if(fProjectAreaConnectionControl != null) {
			fProjectAreaConnectionControl.dispose();
			fProjectAreaConnectionControl = null;
		}

		setContentDescription(BuildUIQueryMessages.BuildQueryView_no_input);

		fDefaultQueryControl = new DefaultQueryControl();
		fDefaultQueryControl.create(fViewContentParent,getViewSite(),this);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fDefaultQueryControl.getContentContainer());
		
		initToolbarActions();
	}
	
	private void initConnectedProjectAreas() {
		List projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
		synchronized (this) {
			// The registry is read outside the lock. The field is only ever replaced by an
			// unmodifiable copy, never mutated, so callers of getConnectedProjectAreas can iterate
			// the returned list without holding the lock. It is never null.
			fConnectedProjectAreas = Collections.unmodifiableList(new ArrayList<IProjectAreaHandle>(projectAreas));	
		}
	}

	/**
	 * All five toolbar actions must already exist, so this is valid only after initToolbarActions.
	 */
	private void setToolBarActionsEnabled(boolean enabled) {
		fMyBuildsMenuCreator.setEnabled(enabled);
		fBuildQueueMenuCreator.setEnabled(enabled);
		fHistoryMenuCreator.setEnabled(enabled);
		fRefreshAction.setEnabled(enabled);
		fRequestBuildAction.setEnabled(enabled);
	}

	/**
	 * Wire up the global copy, refresh, paste and cut action handlers
	 */
	private void initGlobalActions() {

		IActionBars bars = getViewSite().getActionBars();
		final CopyBuildResultActionDelegate delegate = new CopyBuildResultActionDelegate();
		fCopyAction = new Action(){
			
			@Override
			public void run() {
				if (fTableViewer != null) {
					// The delegate is given the current selection on each run rather than tracking
					// selection changes.
					delegate.selectionChanged(null, fTableViewer.getSelection());
					delegate.run(this);
				}
			}
			
			@Override
			public boolean isEnabled() {
				if (fTableViewer == null || fTableViewer.getSelection().isEmpty()) {
					return false;
				}
				return true;
			}
		};
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(),fCopyAction);
		bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), fRefreshAction);

		// These always-disabled handlers keep the workbench Cut and Paste commands disabled while
		// this view is active.
		Action disabledAction = new Action() {
			@Override
			public boolean isEnabled() {
				return false;
			}
		};
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), disabledAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), disabledAction);
		bars.updateActionBars();

	}
	
	/**
	 * Create the toolbar actions for the builds view.
	 */
	private void initToolbarActions() {
		//Get a handle to the tool bar manager
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		// Remove all actions and re-add them
		toolBarManager.removeAll();

		//Add the drop down menu creator for the My Builds menu
		if(fMyBuildsMenuCreator != null) {
			fMyBuildsMenuCreator.dispose();
		}
		// The toolbar is rebuilt on every call. The previous My Builds creator is disposed before
		// it is replaced.
		fMyBuildsMenuCreator = new BuildQueryViewDropdownMenuCreator.MyBuilds(this);
		toolBarManager.add(fMyBuildsMenuCreator);
		
		//initialize the build queue menu creator
		fBuildQueueMenuCreator = new BuildQueryViewDropdownMenuCreator.BuildQueue(this);
		toolBarManager.add(fBuildQueueMenuCreator);
		
		//Add the drop down menu creator for run build query history menu
		fHistoryMenuCreator  = new BuildQueryViewDropdownMenuCreator.History(this);
		toolBarManager.add(fHistoryMenuCreator);

		fRefreshAction = addRefreshAction(toolBarManager);

		fCancelAction = addCancelAction(toolBarManager);

		toolBarManager.add(new Separator());
		// The request-build action receives the viewer current at this call, which is null when
		// called from showDefaultQueryControl. showBuildResultsTable calls this after creating the
		// viewer, so the rebuilt action gets the table.
		fRequestBuildAction = new RequestBuildAction(fTableViewer,getShell(),true,getSite());
		fRequestBuildAction.setEnabled(true);
		fRequestBuildAction.setToolTipText(BuildUIQueryMessages.BuildQueryView_REQUEST_BUILD_ACTION_TOOLTIP);
		toolBarManager.add(fRequestBuildAction);
		
		//Update the action bar
		getViewSite().getActionBars().updateActionBars();
	}
	
	private Action addRefreshAction(IToolBarManager toolBarManager) {
		// Re-run the last executed build query
		Action action = new Action() {
			public void run() {
				BuildQuery query = fBuildQueryViewHistory.getMostRecent();
				if(query != null) {
					runQuery(query);
				}
			}
		};

		action.setToolTipText(BuildUIQueryMessages.BuildQueryView_REFRESH);
		action.setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/elcl16/refresh.gif")); //$NON-NLS-1$
		toolBarManager.add(action);
		return action;
	}

	private Action addCancelAction(IToolBarManager toolBarManager) {
		// Cancel the running build query
		Action action = new Action() {
			@Override
			public void run() {
				// Disabled first, so a second click does nothing while cancellation proceeds.
				// finishRunBuildQueryAction also leaves it disabled.
				setEnabled(false);
				if (fCurrentRunBuildQueryAction != null) {
					fCurrentRunBuildQueryAction.cancel(); 
				}
			}
		};
		// The toolbar can be rebuilt while a query runs, so Cancel starts enabled only when one is
		// in progress.
		action.setToolTipText(BuildUIQueryMessages.BuildQueryView_CANCEL_ACTION_TOOLTIP);
		action.setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/elcl16/stop_bldrslt.gif")); //$NON-NLS-1$

		//Disable the button by default.  Enable only if a query is in progress
		if (isRunBuildQueryActionInProgress()) {
			action.setEnabled(true);
		} else {
			action.setEnabled(false);
		}
		toolBarManager.add(action);
		return action;
	}

	/**
	 * Initialize the context menu actions for the build view.
	 */
	private void initContextMenuActions() {

		//Add Column type specific actions
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		BuildQueryViewContextMenuListener listener = new BuildQueryViewContextMenuListener(this);
		menuMgr.addMenuListener(listener);
 
		Menu menu = menuMgr.createContextMenu(fTableViewer.getControl());
		fTableViewer.getControl().setMenu(menu);
		menu.addMenuListener(listener);

		//Register the context menu
		getSite().registerContextMenu(CONTEXT_MENU_ID, menuMgr, fTableViewer);
	}

	protected ContributionItem getTeamBuildsMenuItem() {
		return new ContributionItem() {
            public void fill(Menu menu, int index) {
            	fTeamBuildsMenuItem = new MenuItem(menu, SWT.RADIO);
            	fTeamBuildsMenuItem.setText(BuildUIQueryMessages.BuildQueryView_SHOW_TEAM_BUILDS);
            	fTeamBuildsMenuItem.setEnabled(true);
            	fTeamBuildsMenuItem.setSelection(!specificShowMyPersonalBuilds() && !specificShowPersonalBuilds());
            	fTeamBuildsMenuItem.addSelectionListener(getPersonalBuildsMenuItemListener(PersonalBuildsDisplayType.TEAM_BUILDS));
            }
        };
	}
	
	protected ContributionItem getShowPersonalBuildsMenuItem() {
		return new ContributionItem() {
            public void fill(Menu menu, int index) {
            	fPersonalBuildsMenuItem = new MenuItem(menu, SWT.RADIO);
            	fPersonalBuildsMenuItem.setText(BuildUIQueryMessages.BuildQueryView_SHOW_PERSONAL_BUILDS);
            	fPersonalBuildsMenuItem.setEnabled(true);
            	fPersonalBuildsMenuItem.setSelection(specificShowPersonalBuilds());
            	fPersonalBuildsMenuItem.addSelectionListener(getPersonalBuildsMenuItemListener(PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS));
            }
        };
	}
	
	protected ContributionItem getShowMyPersonalBuildsMenuItem() {
		return new ContributionItem() {
            public void fill(Menu menu, int index) {
            	fMyPersonalBuildsMenuItem = new MenuItem(menu, SWT.RADIO);
            	fMyPersonalBuildsMenuItem.setText(BuildUIQueryMessages.BuildQueryView_SHOW_MY_PERSONAL_BUILDS);
            	fMyPersonalBuildsMenuItem.setEnabled(true);
            	fMyPersonalBuildsMenuItem.setSelection(specificShowMyPersonalBuilds());
            	fMyPersonalBuildsMenuItem.addSelectionListener(getPersonalBuildsMenuItemListener(PersonalBuildsDisplayType.MY_PERSONAL_BUILDS));
            }
        };
	}
	
	protected SelectionListener getPersonalBuildsMenuItemListener(final PersonalBuildsDisplayType displayType) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handlePersonalBuildsChanged(displayType,true);
			}
		};
	}
	
	private void initMenuActions() {
		IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		manager.setRemoveAllWhenShown(true);
		fViewDropDownMenuListener = new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				manager.add(getTeamBuildsMenuItem());
				manager.add(getShowMyPersonalBuildsMenuItem());
				manager.add(getShowPersonalBuildsMenuItem());
				manager.add(new Separator());
				manager.add(new BuildQueryViewColumnSelectionMenu(BuildQueryView.this));
			}};
		manager.addMenuListener(fViewDropDownMenuListener);
		// The manager is emptied before each showing and refilled by the listener above, so the
		// radio items reflect the current display type every time. This empty placeholder keeps
		// the manager non-empty until the first showing, when it is cleared with the rest.
		manager.add(new Action(null) {});
		getViewSite().getActionBars().updateActionBars();
    }

	protected boolean areOpenableBuilds(BuildQueryRow[] rows) {
			for (BuildQueryRow row: rows) {
				IBuildResult result = row.getBuildResult();
				// A single row that is not started or was canceled blocks opening the whole
				// selection. An empty selection returns true and opens nothing.
				if (result.getState() == BuildState.NOT_STARTED) {
					return false;
				}
				if(result.getState() == BuildState.CANCELED) {
					return false;
				}
			}
			return true;
		}

	/**
	 * Initialize the columns displayed in the table viewer based on the
	 * selected preferences for the supplied BuildQuery.

	 * @param buildQuery the buildQuery whose display preferences are to be applied.
	 */
	protected void initColumns(BuildQuery buildQuery) {
		Table table = fTableViewer.getTable();

		// Disable the column listener while the view is being configured based on preferences
		fColumnListener.setEnabled(false);

		//Dispose all
		List<BuildQueryColumn>buildQueryColumns = fBuildQueryColumnRegistry.getBuildQueryColumns();
		for(BuildQueryColumn buildQueryColumn : buildQueryColumns) {
			buildQueryColumn.disposeColumn();
		}
		
		// With a null query every column is disposed and none is created.
		if(buildQuery != null) {
			List<IBuildDefinition> buildDefinitions = null;
			boolean isBuildDefQuery = false;
			if(buildQuery instanceof BuildQueryByDefinition) {
				isBuildDefQuery = true;
				BuildQueryByDefinition buildQueryByDefinition = (BuildQueryByDefinition) buildQuery;
				List<IBuildDefinitionHandle> handles = buildQueryByDefinition.getBuildDefinitionHandles();
				buildDefinitions = getBuildDefinitions(handles);
			}
			
			//Create the columns based on the display order provided by the user preferences
			String preferencesKey = buildQuery.getDisplayPreferencesKey();
			BuildQueryDisplayPreferencesManager preferencesManager 	= BuildQueryDisplayPreferencesManager.getDefault();
			BuildQueryDisplayPreferences preferences  = preferencesManager.getPreferences(preferencesKey);
			for (Class<? extends BuildQueryColumn> buildQueryColumnType : preferences.getBuildQueryColumnOrder()) {
				BuildQueryColumn buildQueryColumn = fBuildQueryColumnRegistry.getBuildQueryColumn(buildQueryColumnType);
				boolean isVisible = preferences.isBuildQueryColumnVisible(buildQueryColumnType);
				//For build definition query check compatibility of any columns instances from extensions
				if(isBuildDefQuery && isVisible && buildDefinitions != null && fBuildQueryColumnRegistry.isExtensionBuildQueryColumn(buildQueryColumn)) {
					isVisible = fBuildQueryColumnRegistry.isExtensionBuildQueryColumnApplicable(buildQueryColumn, buildDefinitions);
				}

				buildQueryColumn.setVisible(isVisible);
				
				//Create table columns for the visible columns
				if(buildQueryColumn.isVisible()) {
					TableColumn tableColumn = buildQueryColumn.createTableColumn(table,preferences);
					TableViewerColumn tableViewerColumn = new TableViewerColumn(fTableViewer,tableColumn);
					tableViewerColumn.setLabelProvider(new BuildQueryColumnLabelProvider(buildQueryColumn));
				}
			}
		}

		// Re-enable the column listener after the view is configured based on preferences
		fColumnListener.setEnabled(true);
	}

	private List<IBuildDefinition> getBuildDefinitions(List<IBuildDefinitionHandle> handles) {
		List<IBuildDefinition> buildDefintions = new ArrayList<IBuildDefinition>();
		if(handles != null) {
			for(IBuildDefinitionHandle handle : handles) {
				ITeamRepository repository = getOrigin(handle);
				if(repository != null) {
					IBuildDefinition buildDefinition = (IBuildDefinition) repository.itemManager().getSharedItemIfKnown(handle);
					// getSharedItemIfKnown works only from the local cache. A handle whose
					// definition is not cached, or whose cached copy lacks the id property, is
					// skipped.
					if((buildDefinition != null) && buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_ID)){
						buildDefintions.add(buildDefinition);
					}
				}
			}
		}
		
		return buildDefintions;
	}
	
	private ITeamRepository getOrigin(IBuildDefinitionHandle buildItemHandle) {
		// Assumes the handle's origin is an ITeamRepository; any other origin throws
		// ClassCastException.
		return (ITeamRepository) buildItemHandle.getOrigin();
	}

	/**
	 * Update the default sort order on the BuildQueryViewerComparator to reflect
	 * the column order specified by the default sort columns on the indicated BuildQuery
	 * @param buildQuery The BuildQuery specifying the default sort order columns.
	 */
	private void updateSortColumns(BuildQuery buildQuery) {
		//Initialize the default sort column based on the buildQuery 
		BuildQueryViewerComparator viewerComparator = (BuildQueryViewerComparator) fTableViewer.getComparator();
		IBuildQueryColumnKind[] defaultSortColumns = buildQuery.getDefaultSortColumns();
		// The first column found is promoted with true and later ones with false. Example: kinds
		// [A, B, C] with no registered column for A gives B true and C false. If no kind matches,
		// the comparator and the header are left unchanged.
		if (defaultSortColumns != null) {
			boolean firstColumn = true;
			for(int i=0; i < defaultSortColumns.length; i++) {
				BuildQueryColumn column = getBuildQueryColumn(defaultSortColumns[i]);
				//Only change the sort order if at least one column is found
				if(column != null) {
					if(firstColumn) {
						viewerComparator.promoteComparatorFor(column, true);
						firstColumn = false;
					} else {
						viewerComparator.promoteComparatorFor(column, false);
					}
				}
			}
			
			//Highlight the primary sort column's header as sorted and set the 
			//sort direction from the comparator so the header will indicate the sort 
			//direction.
			if(!firstColumn) {
				viewerComparator.indicatePrimarySortColumn();
			}
		}
	}
	
	/**
	 * Get the registered BuildQueryColumn of the given kind.
	 * @param buildQueryColumnKind The IBuildQueryColumnKind that identifies the column sought.
	 * @return BuildQueryColumn instance identified by the supplied columnKind, or null if none
	 */
	protected BuildQueryColumn getBuildQueryColumn(IBuildQueryColumnKind buildQueryColumnKind) {
		List<BuildQueryColumn>buildQueryColumns = fBuildQueryColumnRegistry.getBuildQueryColumns();
		for(BuildQueryColumn buildQueryColumn : buildQueryColumns) {
			// Kinds are matched by identity, not equals.
			if(buildQueryColumnKind == buildQueryColumn.getKind()) {
				return buildQueryColumn;
			}
		}
		return null;
	}

	protected void openSelectedBuilds(BuildQueryRow[] rows) {
		ValidationHelper.validateNotNull("rows", rows);   //$NON-NLS-1$
		for (int i=0; i < rows.length; i++) {
			BuildQueryRow row = rows[i];
			BuildUI.getDefault().open(row.getBuildResult(), row.getTeamRepository(), getSite().getPage());			
		}
	}
	

	protected BuildQueryRow[] getSelectedRows() {
		ISelection sel = getViewer().getSelection();
		if (sel instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) sel;
			BuildQueryRow[] rows = new BuildQueryRow[ssel.size()];
			int index = 0;
			for (Iterator i = ssel.iterator(); i.hasNext();) {
				// Every selected element is assumed to be a BuildQueryRow. A non-structured
				// selection yields an empty array.
				rows[index++] = (BuildQueryRow) i.next();
			}
			return rows;
		}
		return new BuildQueryRow[0];
	}
	
	/**
	 * Gets the current BuildQueryDisplayPreferences
	 * in effect for this view.
	 * @return the BuildQueryDisplayPreferences for this view.
	 */
	protected BuildQueryDisplayPreferences getPreferences() {
		return fBuildQueryDisplayPreferences;
	}
	
	/**
	 * Update the preferences in use for the given BuildQuery
	 * @param buildQuery
	 * @return <code>true</code>if the preferences in effect changed
	 */
	protected boolean setPreferences(BuildQuery buildQuery) {
		BuildQueryDisplayPreferences oldPreferences = fBuildQueryDisplayPreferences;
		if(buildQuery == null) {
			fBuildQueryDisplayPreferences = null;
		}else {
			String preferencesKey = buildQuery.getDisplayPreferencesKey();
			fBuildQueryDisplayPreferences = lookupBuildQueryDisplayPreferences(preferencesKey);
		}
		
		// "Changed" means a different preferences instance. A lookup that returns the same object
		// for the same key counts as unchanged, and so does null followed by null.
		if(oldPreferences != fBuildQueryDisplayPreferences) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the BuildQueryDisplayPreferences for the supplied 
	 * preferencesKey.
	 */
	protected BuildQueryDisplayPreferences lookupBuildQueryDisplayPreferences(String preferencesKey) {
		BuildQueryDisplayPreferencesManager preferencesManager 	= BuildQueryDisplayPreferencesManager.getDefault();
		BuildQueryDisplayPreferences preferences  = preferencesManager.getPreferences(preferencesKey);
		return preferences;
	}

	/**
	 * Gets the build query that is currently being displayed if any.
	 */
	public BuildQuery getCurrentQuery() {
		BuildQueryViewInput input = getInput();
		if (input != null && input.getBuildQueryResult() != null) {
			return input.getBuildQueryResult().getBuildQuery();
		} else {
			return null;
		}
	}

	/**
	 * Gets the progress service for this view or null
	 */
	protected IWorkbenchSiteProgressService getProgressService() {
		// The adapter lookup can return null.
		return (IWorkbenchSiteProgressService) getSite().getAdapter(IWorkbenchSiteProgressService.class);
	}
	
	/**
	 * Gets the input for this view if any;
	 * may return null.
	 * 
	 * @return the current BuildQueryViewInput or null.
	 */
	protected BuildQueryViewInput getInput() {
		// Null until the results table has been shown, and again once it is replaced by the
		// connection control or the view is disposed.
		if (fTableViewer == null) {
			return null;
		}
		return (BuildQueryViewInput) fTableViewer.getInput();
	}

	/**
	 * Async exec to set the input on the UI thread.
	 * 
	 * @param runBuildQueryAction The action carrying out the query
	 * @param input Input for the variable to set.
	 */
	protected void setInput(final RunBuildQueryAction runBuildQueryAction, final BuildQueryViewInput input) {
		// The identity check drops input from a query that has since been replaced by
		// startRunBuildQueryAction or cleared by dispose. A slow earlier query therefore cannot
		// overwrite the results of a newer one. A null or disposed parent means the view is gone.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (fViewContentParent == null || fViewContentParent.isDisposed()) {
					return;
				}
				if (fCurrentRunBuildQueryAction != runBuildQueryAction) {
					return;
				}
				setInput(input);
			}
		});
	}
	
	/**
	 * Sets the input for this view.
	 * 
	 * @param input	The BuildQueryViewInput to display.
	 */
	protected void setInput(BuildQueryViewInput input) {
		
		if(input == null) {
			setContentDescription(BuildUIQueryMessages.BuildQueryView_no_input);
		} else {
			setContentDescription(input.getDescription());
			//Initialize the table columns based on the specified build query preferences
			if(input.getBuildQueryResult() != null) {
				BuildQuery buildQuery = input.getBuildQueryResult().getBuildQuery();
				boolean preferencesChanged = setPreferences(buildQuery); 
				// The results table is created lazily by the first input that carries a query
				// result, and its columns are built right after. Later inputs rebuild columns only
				// when a different preferences instance is in effect, or for a definition query
				// while extension columns exist, because their visibility depends on the queried
				// definitions.
				if(fBuildResultsTable == null) {
					showBuildResultsTable();
					initColumns(buildQuery);
				} else {
					if(preferencesChanged ||
					   (buildQuery instanceof BuildQueryByDefinition && 
					   fBuildQueryColumnRegistry.isExtensionColumnsRegistered())){
						initColumns(buildQuery);
					}
				}
			} else {
				// An input without a query result only removes the default query control. If no
				// table exists yet, the input is not stored anywhere, since getInput reads it from
				// the viewer.
				if(fDefaultQueryControl != null) {
					fDefaultQueryControl.dispose();
					fDefaultQueryControl = null;
				}
			}
		}

		// Reset for the virtual table: clear the sort indicator, drop the item count to zero and
		// clear the selection before the new input. No rows or selection from the previous query
		// survive. The real count arrives later through updateBuildQueryViewLabelAndRowCount.
		if (fTableViewer != null) {
			fTableViewer.getTable().setSortDirection(SWT.NONE);
			fTableViewer.setItemCount(0);
			fTableViewer.setSelection(new StructuredSelection());
			fTableViewer.setInput(input);
		}
		
	}
	
	/**
	 * Async exec to update the content description and row count of this viewer.
	 * 
	 * @param runBuildQueryAction The action carrying out the query
	 * @param label The new content description of the view
	 * @param rowCount the non-negative item count of the Table
	 */
	protected void updateBuildQueryViewLabelAndRowCount(final RunBuildQueryAction runBuildQueryAction, final String label, final int rowCount) {
		// Same guards as the asynchronous setInput, so stale or post-dispose updates are ignored.
		// The row count drives the virtual table, so rows appear only when this runs after the
		// input has been set.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (fViewContentParent == null || fViewContentParent.isDisposed()) {
					return;
				}
				if (fCurrentRunBuildQueryAction != runBuildQueryAction) {
					return;
				}
				setContentDescription(label);
				fTableViewer.setItemCount(rowCount);
			}
		});
	}
	
	protected void refreshViewer() {
		TableViewer viewer = getViewer();
		if (viewer != null) {
			viewer.refresh();
		}
	}

	/**
	 * Set focus to the view by setting the focus to the composite child
	 */
	@Override
	public void setFocus() {
		if (fViewContentParent == null || fViewContentParent.isDisposed()) {
			return;
		}
		fViewContentParent.setFocus();
	}
	
	@Override
	public void dispose() {
		synchronized (this) {
			// Cancels under the same lock used by start and finish. Clearing the action makes any
			// later finish, setInput or row-count runnable from it a no-op.
			if (fCurrentRunBuildQueryAction != null) {
				fCurrentRunBuildQueryAction.cancel();
				fCurrentRunBuildQueryAction = null;
			}
		}

		// Pending UI runnables check fDisposed and the null parent.
		fDisposed = true;
		fContentProvider = null;
		fTableViewer = null;
		fViewContentParent = null;

		if(fMyBuildsMenuCreator != null) {
			fMyBuildsMenuCreator.dispose();
			fMyBuildsMenuCreator = null;
		}
		
		ConnectedProjectAreaRegistry.getDefault().removeListener(this);
		super.dispose();
	}
	
	public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
		// May be called off the UI thread: the list is refreshed here and the widget changes are
		// posted to the display thread.
		initConnectedProjectAreas();
		Display.getDefault().asyncExec(new Runnable() {

		
			public void run() {
			    handleProjectAreasChanged();
			}
		});
	}
	
	protected void handleProjectAreasChanged() {
		// The posted runnable can run after dispose, when the parent is null.
		if (fViewContentParent == null || fViewContentParent.isDisposed()) {
			return;
		}
		// A change in project area connections.  If we are in the show connection mode and 
		// project areas are now connected then we can proceed to showing the default query control.
		if ((fProjectAreaConnectionControl != null)) {
			if (getConnectedProjectAreas().size() > 0) {
				showDefaultQueryControl();
			}
		// A change when the default query control is showing	
		} else if((fDefaultQueryControl != null)){
			//If the project areas are connected refresh the query control
			if(getConnectedProjectAreas().size() > 0) {
				fDefaultQueryControl.updateQueryLinks();
			} else {
				//No project areas are connected anymore, show the connection control
				showProjectAreaConnectionControl();
			}
		// A change when the build results table is showing
		}else if(fBuildResultsTable != null) {
			/*
			 * If the project areas have been disconnected display the project area connection control
			 * and disable the toolbar buttons
			 */
			if(getConnectedProjectAreas().size() == 0) {
				showProjectAreaConnectionControl();
				// The connection control does not touch the toolbar, so the table's toolbar
				// actions stay in place and are only disabled.
				setToolBarActionsEnabled(false);
			}
		}
        //Re-layout the view content
		fViewContentParent.layout(true);

	}

	/**
	 * Listener used to open selected build(s) when the user double-clicks or hits enter.
	 */
	public class OpenListener implements IOpenListener {

		public void open(OpenEvent event) {
			BuildQueryRow[] rows = getSelectedRows();
			if (areOpenableBuilds(rows)) {
				openSelectedBuilds(rows);
			}
		}
	}

	/**
	 * These read the global type shared by all views; the specific variants read this view's own
	 * type.
	 */
	public static boolean globalShowPersonalBuilds() {
		if(fStaticPersonalBuildsDisplayType == PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS) {
			return true;
		}
		return false;
	}

	public static boolean globalShowMyPersonalBuilds() {
		if(fStaticPersonalBuildsDisplayType == PersonalBuildsDisplayType.MY_PERSONAL_BUILDS) {
			return true;
		}
		return false;
	}
	
	protected boolean specificShowPersonalBuilds() {
		if(fPersonalBuildsDisplayType == PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS) {
			return true;
		}
		return false;
	}

	protected boolean specificShowMyPersonalBuilds() {
		if(fPersonalBuildsDisplayType == PersonalBuildsDisplayType.MY_PERSONAL_BUILDS) {
			return true;
		}
		return false;
	}

	/**
	 * Handle if the personal related menu item changes.
	 * @param displayType New type of builds to display.
	 * @param rerunLastQuery If true then the current query will be rerun.
	 */
	protected void handlePersonalBuildsChanged(PersonalBuildsDisplayType displayType,boolean rerunLastQuery) {
		// Both this view's type and the global type change, so views opened later start with this
		// type. For all personal builds the bar is hidden. For the other types only its message is
		// updated, and startRunBuildQueryAction shows the bar at the next query.
		fPersonalBuildsDisplayType = displayType; 
		
		//Keep the global state in sync
		fStaticPersonalBuildsDisplayType = displayType;
		
		if(fBuildQueryInformationBar != null) {
			if( fPersonalBuildsDisplayType == PersonalBuildsDisplayType.ALL_PERSONAL_BUILDS) {
				fBuildQueryInformationBar.hide(false);
			} else {
				updateInformationBarMessage();
			} 
		}

		/*
		 * Re-run the query so the preference is taken into account
		 */
		if (rerunLastQuery && getCurrentQuery() != null) {
			// Nothing is rerun when the view has no current query. displayQuery passes false
			// because it runs its own query right after.
			runQuery(getCurrentQuery());
		}
	}
}
