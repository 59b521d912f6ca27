/*
 * Shows work item result lists in an Eclipse view whose page book switches between a setup page,
 * an initial page and a results page, depending on whether any project area is connected. Queries,
 * expressions and arrays of work item handles are each wrapped in a WorkItemViewerInput and passed
 * through show(input, addToHistory). That method resolves an unresolved input on a background job
 * before doing anything else, then records history, swaps the model listener onto the new
 * retrieval strategy and hands the input to the viewer. Listener callbacks reach the widgets only
 * through WorkItemRCPUIPlugin.runInUI, which refreshes the content description, tooltip and action
 * enablement. Subclasses supply the toolbar actions and the explorer id, and the chosen
 * relationships persist in the view memento.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.team.collaboration.ui.context.DefaultCollaborationContextProvider;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.client.internal.util.ServerListener;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.ResultSize;
import com.ibm.team.workitem.common.query.UnboundQueryParameterException;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.CreateWorkItemTemplateAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.OpenWorkItemAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.ProjectAreaSelectionAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.SynchronizeAttributesAction;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeValueSelectorFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.IAttributeLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.queries.IShowsQuery;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryExecutionHandlerRegistry;
import com.ibm.team.workitem.rcp.ui.internal.viewer.AbstractWorkItemSource;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ExpressionWorkItemSource;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IRelationshipDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IResultModel;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IResultModelListener;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IResultRetrievalStrategy;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IRetrievalListener;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemRetrievalStrategy;
import com.ibm.team.workitem.rcp.ui.internal.viewer.QueryDescriptorWorkItemSource;
import com.ibm.team.workitem.rcp.ui.internal.viewer.QueryWorkItemRetrievalStrategy;
import com.ibm.team.workitem.rcp.ui.internal.viewer.QueryWorkItemSource;
import com.ibm.team.workitem.rcp.ui.internal.viewer.RelationshipRegistry;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ResultModelChangedEvent;
import com.ibm.team.workitem.rcp.ui.internal.viewer.RetrievalEvent;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemArraySource;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemViewer;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemViewerInput;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;

/**
 * installActions must assign fRefreshAction, fCancelQueryAction, fNextNavigationAction,
 * fPrevNavigationAction, fPinAction, fEditQueryAction, fShowInArtifactNavigatorAction and
 * fFilterAction before the first status refresh, because internalUpdateActions calls setEnabled on
 * every one of them. The context menu also adds fCreateTemplateAction, so it must be set as well.
 */
public abstract class AbstractWorkItemExplorer extends ViewPart implements IShowsQuery, IShowInSource, IShowInTarget {
    
    /**
     * Id of the context menu separator under which the per-cell submenu is placed with
     * appendToGroup. The separator must be added to the menu before that call.
     */
    private static final String GROUP_COLUMN_ACTIONS = "group.columnActions";

    /**
     * Memento ID for the relationships
     */
    private static final String MEMENTO_RELATIONS = "workitemviewer.relations"; //$NON-NLS-1$
    
    /**
     * Created by WorkItemViewPage.createControl through createWorkItemViewer, so it stays null
     * until createPartControl has run. dispose checks for that case.
     */
    protected WorkItemViewer fWorkItemViewer;
    
    /**
     * Holds the controls of all pages, and only the control of fActivePage is visible at a time.
     */
    private PageBook fPageBook;
    /**
     * Always created in createPartControl, and the fallback page whenever setActivePage receives
     * null.
     */
    private Page fWorkItemViewPage;
    /**
     * Comes from WorkItemViewPageRegistry and may be null. The registry listener shows it when no
     * project area is connected.
     */
    private Page fSetupPage;
    /**
     * Comes from the registry for this view id and may be null. It is shown when connected but
     * before any input has been displayed.
     */
    private Page fInitialPage;
    /**
     * Never null once setActivePage has run, because a null argument falls back to the results
     * page.
     */
    private Page fActivePage;
    
    
    /**
     * The current history of input items.
     */
    protected HistoryManager fHistoryManager;
    
    /**
     * A counter used to generate secondary ids for new instances.
     */
    protected int fViewCounter;
    
    /**
     * Flag that indicates whether incoming requests should not take over the active page.
     */
    protected boolean fPinned;
    
    /**
     * The current input
     */
    protected WorkItemViewerInput fInput;
    
    /**
     * The editor input of the a reusable editor, created for work item retrieved from fInput.
     */
    protected IEditorInput fEditorInput;
    
    /**
     * The current set of relationships that should be fetched.
     */
    protected IRelationshipDescriptor[] fRelations = IRelationshipDescriptor.NO_RELATIONS;
    
    /**
     * Disposed in dispose when non-null, and not assigned anywhere in this class.
     */
    protected ProjectAreaSelectionAction fCreateQueryAction;
    protected IAction fEditQueryAction;

    /**
     * Enabled only while the root of the result model is being retrieved, the exact opposite of
     * fRefreshAction.
     */
    protected IAction fCancelQueryAction;

    protected IAction fShowInArtifactNavigatorAction;

    protected IAction fRefreshAction;

    /**
     * Enabled when a row exists after the selected one. With no selection the index is -1, so the
     * action is enabled as soon as the model has at least one row.
     */
    protected IAction fNextNavigationAction;

    /**
     * Enabled only when the selected row index is at least 1.
     */
    protected IAction fPrevNavigationAction;
    
    /**
     * Enabled whenever the input status is OK. The flag it affects, fPinned, makes
     * show(ShowInContext) refuse requests.
     */
    protected IAction fPinAction;
    
    protected IAction fFilterAction;
    
    protected IAction fSelectAllAction;
    
    /**
     * Added to every context menu that installContextMenu builds.
     */
    protected CreateWorkItemTemplateAction fCreateTemplateAction;
    /**
     * Updates action enablement based on connection status.
     */
    private ActionEnablementUpdater fActionEnablementUpdater;
    /**
     * One job is reused for every unresolved input. A new resolve cancels the pending one, so only
     * the most recently requested input reaches the viewer.
     */
    private final InputResolver fInputResolver = new InputResolver(Messages.AbstractWorkItemExplorer_LOADING_QUERY);
    
    /**
     * Listens to results model events, calling {@link #updateActions()}.
     */
    private class ModelListener implements IResultModelListener, IRetrievalListener {

        /**
         * Null when the listener was built without a strategy (as in init) or after dispose, which
         * turns dispose into a no-op.
         */
        private IResultRetrievalStrategy fRetrievalStrategy;
        
        /**
         * Registers on two sources: the strategy reports retrieval status and its result model
         * reports content changes. dispose must remove the listener from both.
         */
        public ModelListener(IResultRetrievalStrategy retrievalStrategy) {
            fRetrievalStrategy = retrievalStrategy;
            if (fRetrievalStrategy != null) {
                fRetrievalStrategy.addListener(this);
                fRetrievalStrategy.getResultModel().addListener(this);
            }
        }
        
        /**
         * Clearing the field makes repeated calls harmless. show disposes the old listener before
         * creating a new one for the next input.
         */
        public void dispose() {
            if (fRetrievalStrategy != null) {
                fRetrievalStrategy.removeListener(this);
                fRetrievalStrategy.getResultModel().removeListener(this);
                fRetrievalStrategy = null;
            }
        }
        
        /**
         * Event types 4 and 6 rebuild the whole description from the current input through
         * updateInputDependencies. Every other model change only re-evaluates which actions are
         * enabled.
         */
        public void modelChanged(ResultModelChangedEvent event) {
            if (event.isType(4) || event.isType(6)) {
                updateInputDependencies();
            } else {
                updateActions();
            }
        }

        /**
         * Only retrieval events whose parent is the model root change the title. Events for nested
         * parent elements are ignored, so the description tracks top-level retrieval only.
         */
        public void statusChanged(RetrievalEvent event) {
            if (event.getParentElement() == IResultModel.ROOT) {
                updateStatus(event);
            }
        }
    }
    
    protected ModelListener fModelListener;
    
    /**
     * Reacts to project area connection changes. When connected and the setup page is showing, it
     * moves to the initial page. When disconnected, it shows the setup page unless the results
     * page is active, so results already on screen stay visible after a disconnect.
     */
    private final IConnectedProjectAreaRegistryListener fPageActivator = new IConnectedProjectAreaRegistryListener() {
        public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent event) {
            if (AbstractWorkItemExplorer.this.isConnected()) {
                if (AbstractWorkItemExplorer.this.getActivePage() == AbstractWorkItemExplorer.this.fSetupPage) {
                    setActivePageInUI(AbstractWorkItemExplorer.this.fInitialPage);
                }
            } else if (AbstractWorkItemExplorer.this.getActivePage() != AbstractWorkItemExplorer.this.fWorkItemViewPage) {
                setActivePageInUI(AbstractWorkItemExplorer.this.fSetupPage);
            }
        }
        
        // Routes the page switch through WorkItemRCPUIPlugin.runInUI, the same route every
        // listener-driven widget update in this class takes.
        private void setActivePageInUI(final Page page) {
            WorkItemRCPUIPlugin.runInUI(Messages.AbstractWorkItemExplorer_CHANGE_ACTIVE_PAGE_JOB_NAME, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    setActivePage(page);
                }
            }, new NullProgressMonitor());
        }
    };
    
    /**
     * Rebuilds fRelations from the memento children in their saved order, dropping ids the
     * registry no longer resolves. For example, three saved ids of which one is unknown give an
     * array of two. With no memento, fRelations keeps NO_RELATIONS. The updater and registry
     * listener added here are both removed in dispose.
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site);
        if (memento != null) {
            IMemento[] childMementi = memento.getChildren(MEMENTO_RELATIONS);
            ArrayList<IRelationshipDescriptor> relations = new ArrayList<IRelationshipDescriptor>(childMementi.length);
            for (int i = 0; i < childMementi.length; i++) {
                IRelationshipDescriptor descriptor = RelationshipRegistry.getInstance().getRelationshipDescriptor(childMementi[i].getTextData());
                if (descriptor != null) {
                    relations.add(descriptor);
                }
            }
            fRelations = relations.toArray(new IRelationshipDescriptor[relations.size()]);
        }
        // Choosing a history entry redisplays its input with addToHistory false, so navigating the
        // history does not push a new entry.
        fHistoryManager = new HistoryManager(getViewSite()) {
            protected void handleSelected(Object object) {
                if (object instanceof HistoryItem) {
                    show((((HistoryItem) object).getInput()), false);
                }
            }
        };
        fHistoryManager.init(memento);
        // Starts with an inert listener so that the first call to show can dispose it
        // unconditionally.
        fModelListener = new ModelListener(null);
        fActionEnablementUpdater = new ActionEnablementUpdater();
        fActionEnablementUpdater.install();
        ConnectedProjectAreaRegistry.getDefault().addListener(fPageActivator);
    }

    /**
     * Builds all pages into one page book sharing a single PageSite. The setup and initial pages
     * are looked up by this view's site id and are skipped when the registry returns null. The
     * results page is always built, and building it installs the actions, menus and listeners.
     */
    public void createPartControl(Composite parent) {
        fPageBook = new PageBook(parent, SWT.NONE);
        PageSite pageSite= new PageSite(getViewSite());
        fSetupPage = WorkItemViewPageRegistry.getInstance().createPage(getSite().getId(), "com.ibm.team.workitem.explorer.page.setup"); //$NON-NLS-1$
        if (fSetupPage != null) {
            fSetupPage.init(pageSite);
            fSetupPage.createControl(fPageBook);
        }
        fInitialPage = WorkItemViewPageRegistry.getInstance().createPage(getSite().getId(), "com.ibm.team.workitem.explorer.page.initial"); //$NON-NLS-1$
        if (fInitialPage != null) {
            fInitialPage.init(pageSite);
            fInitialPage.createControl(fPageBook);
        }
        fWorkItemViewPage= new WorkItemViewPage();
        fWorkItemViewPage.init(pageSite);
        fWorkItemViewPage.createControl(fPageBook);
        // If the chosen page is null, setActivePage falls back to the results page, so a view
        // without registered pages opens straight onto the viewer.
        setActivePage(isConnected() ? fInitialPage : fSetupPage);
        HelpContextIds.hookHelpListener(fPageBook, "com.ibm.team.workitem.rcp.ui.work_item_explorer_view"); //$NON-NLS-1$
    }
    
    /**
     * Hook for subclasses to supply their own viewer. It is called once, from
     * WorkItemViewPage.createControl, with a grid-layout composite as parent.
     */
    protected WorkItemViewer createWorkItemViewer(Composite parent) {
        return new WorkItemViewer(parent);
    }
    
    /**
     * Delegates focus to whichever page is active, and only the results page forwards it to the
     * viewer.
     */
    public void setFocus() {
        getActivePage().setFocus();
    }
    
    private Page getActivePage() {
        return fActivePage;
    }
    
    /**
     * fActivePage is updated even when the page book is already disposed, but showPage runs only
     * while the page book is alive. A page switch requested after disposal therefore touches no
     * widget.
     */
    private void setActivePage(Page page) {
        fActivePage= page != null ? page : fWorkItemViewPage;
        if (!fPageBook.isDisposed()) {
            fPageBook.showPage(fActivePage.getControl());
        }
    }
    
    private void activateWorkItemViewPage() {
        setActivePage(fWorkItemViewPage);
    }
    
    /**
     * Creates the viewer and then wires actions, the view menu, the context menu and listeners in
     * that order. Each of these steps reads fWorkItemViewer, so the viewer must exist first.
     */
    private class WorkItemViewPage extends Page {
        private Control fControl;
        
        public void createControl(Composite parent) {
            Composite viewerArea= new Composite(parent, SWT.NONE);
            // Zero spacing lets the viewer fill the area with no gaps, and grab(true, true) makes
            // the area take all of the page book's space.
            GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(viewerArea);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(viewerArea);

            fWorkItemViewer = createWorkItemViewer(viewerArea);
            installActions(getViewSite().getActionBars().getToolBarManager());
            installMenu();
            installContextMenu(getViewSite());
            installListeners();
            // With no input yet, the description becomes the "no results" text and every action is
            // disabled.
            updateInputDependencies();
            
            fControl= viewerArea;
        }
        
        public Control getControl() {
            return fControl;
        }
        
        public void setFocus() {
            fWorkItemViewer.setFocus();
        }
    }
    
    /**
     * True when the registry reports at least one connected project area for the null argument.
     */
    private boolean isConnected() {
        if (ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null).size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * fWorkItemViewer is null if createPartControl never ran. The updater and registry listener
     * registered in init are removed here so they stop calling back into a disposed view.
     */
    public void dispose() {
        super.dispose();
        if (fWorkItemViewer != null) {
            fWorkItemViewer.dispose();
        }
        fActionEnablementUpdater.uninstall();
        ConnectedProjectAreaRegistry.getDefault().removeListener(fPageActivator);
        if (fWorkItemViewPage != null)
            fWorkItemViewPage.dispose();
        if (fSetupPage != null)
            fSetupPage.dispose();
        if (fInitialPage != null)
            fInitialPage.dispose();
        if (fCreateQueryAction != null)
            fCreateQueryAction.dispose();
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
     */
    public void saveState(IMemento memento) {
        // Saves the history first, then one MEMENTO_RELATIONS child per relationship id. init
        // reads these back in the same order.
        fHistoryManager.saveState(memento);
        for (int i = 0; i < fRelations.length; i++) {
            memento.createChild(MEMENTO_RELATIONS).putTextData(fRelations[i].getId());
        }
    }

    /**
     * Works in two phases. In the background it fetches the full descriptor from the repository
     * that is the handle's origin, resets it and loads the metadata of its parameter variables. In
     * the UI phase the execution handler gets the chance to bind unbound parameters on this view's
     * shell. If the handler returns false, nothing is shown.
     */
    public void showQuery(final IQueryDescriptorHandle descriptorHandle) {
        new UIUpdaterJob(Messages.AbstractWorkItemExplorer_INFO_RESOLVE_QUERY) {
            private IQueryDescriptor fQuery;
            
            public IStatus runInBackground(IProgressMonitor monitor) {
                // The handle's origin must be an ITeamRepository, or this cast fails.
                ITeamRepository teamRepository = (ITeamRepository) descriptorHandle.getOrigin();
                IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
                try {
                    fQuery = (IQueryDescriptor) auditableClient.fetchCurrentAuditable(descriptorHandle, IQueryDescriptor.FULL_PROFILE, monitor);
                    // Evaluating each parameter variable's attribute here, in the background,
                    // means the parameter prompt in runInUI finds the attribute metadata already
                    // loaded.
                    fQuery.reset(); // If the last run of this saved query had some query parameter values then this query could contain some query parameter bindings so we want to clear them all explicitly
                    IEvaluationContext evaluationContext = new ClientEvaluationContext(fQuery.getProjectArea());
                    // Load query parameter attribute metadata eagerly:
                    for (VariableAttributeExpression cur : fQuery.getParameterVariables().values()) 
                        cur.getAttribute(evaluationContext, monitor);
                } catch (TeamRepositoryException ex) {
                    // On a repository failure the job returns an error status carrying the
                    // exception instead of OK.
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.AbstractWorkItemExplorer_ERROR_CANNOT_RESOLVE_QUERY, ex); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
            
            public IStatus runInUI(IProgressMonitor monitor) {
                // The shell is taken from the active page, so some page must be active, which
                // createPartControl ensures.
                if (QueryExecutionHandlerRegistry.getExecutionHandler().handleUnboundQueryParameterValues(fQuery, getActivePage().getControl().getShell())) {
                    show(new WorkItemViewerInput(new QueryDescriptorWorkItemSource(fQuery)));
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * Passes a null project area, which the four-argument overload then derives from the
     * expression through QueryUtils.
     */
    @Deprecated
    public void showExpression(ITeamRepository teamRepository, String name, Expression expression) {
        showExpression(teamRepository, null, name, expression);
    }

    /**
     * Builds a descriptor only so the execution handler can check for unbound parameters. The
     * viewer source is then built from the descriptor's resolved expression, with the bound values
     * substituted. If resolution still throws UnboundQueryParameterException, the failure is
     * logged and the current input stays.
     */
    public void showExpression(ITeamRepository teamRepository, IProjectAreaHandle projectArea, String name, Expression expression) {
        if (projectArea == null) {
            projectArea = QueryUtils.getProjectArea(expression);
        }
        IQueryClient queryClient = (IQueryClient) teamRepository.getClientLibrary(IQueryClient.class);
        IQueryDescriptor query = queryClient.createQuery(projectArea, "com.ibm.team.workitem.workItemType", name, expression); //$NON-NLS-1$
        if (QueryExecutionHandlerRegistry.getExecutionHandler().handleUnboundQueryParameterValues(query, getActivePage().getControl().getShell())) {
            try {
                show(new WorkItemViewerInput(
                        new ExpressionWorkItemSource(teamRepository, projectArea, query.getResolvedExpression(), name)));
            } catch (UnboundQueryParameterException ex) {
                WorkItemRCPUIPlugin.getDefault().log(Messages.AbstractWorkItemExplorer_ERROR_UNBOUND_PARAMETER_VARIABLES, ex);
            }
        }
    }    

    /**
     * Runs the same parameter check as showExpression on a descriptor built from the Query, but
     * the viewer source wraps the Query itself, not the descriptor.
     */
    public void showQuery(Query query) {
        ITeamRepository teamRepository= query.getTeamRepository();
        IQueryClient queryClient = (IQueryClient) teamRepository.getClientLibrary(IQueryClient.class);
        IQueryDescriptor queryDesc = queryClient.createQuery(query.getProjectArea(), "com.ibm.team.workitem.workItemType", query.getName(), query.getExpression()); //$NON-NLS-1$
        if (QueryExecutionHandlerRegistry.getExecutionHandler().handleUnboundQueryParameterValues(queryDesc, getActivePage().getControl().getShell())) {
            show(new WorkItemViewerInput(new QueryWorkItemSource(query)));
        }
    }
    
    /**
     * Shows a fixed set of handles under the given name. No query runs for this kind of input.
     */
    public void showWorkItems(IProjectAreaHandle projectArea, String name, IWorkItemHandle[] workItems) {
        show(new WorkItemViewerInput(new WorkItemArraySource(projectArea, workItems, name)));
    }

    /**
     * Same as the three-argument form, but with a null project area passed to the source.
     */
    public void showWorkItems(String name, IWorkItemHandle[] workItems) {
        show(new WorkItemViewerInput(new WorkItemArraySource(null, workItems, name)));
    }
    
    /**
     * Opens another instance of this explorer in the active workbench page. Returns null when
     * there is no active window or page, and logs and returns null on PartInitException.
     */
    public IViewPart openNewView() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                try {
                    // The id joins the explorer id, the counter and this view's own secondary id.
                    // For explorer id E, counter 2 and secondary id s it is "E.2.s", and a null
                    // secondary id gives "E.2.null".
                    String secondaryId = String.format("%s.%d.%s", getExplorerId(), fViewCounter, getViewSite().getSecondaryId()); //$NON-NLS-1$
                    IViewPart part = page.showView(getExplorerId(), secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
                    // The counter advances only after showView succeeds, so a failed attempt
                    // reuses the same number next time.
                    fViewCounter++;
                    return part;
                } catch (PartInitException e) {
                    WorkItemRCPUIPlugin.getDefault().log(Messages.AbstractWorkItemExplorer_CANNOT_CREATE_NEW_INSTANCE, e);
                    return null;
                }
            }
        }
        return null;
    }

    public boolean isPinned() {
        return fPinned;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.IShowInSource#getShowInContext()
     */
    public ShowInContext getShowInContext() {
        // Returns the row selection paired with the definition of the current source, such as a
        // query descriptor handle, or null when no input is shown.
        ISelection selection = fWorkItemViewer.getRowSelectionProvider().getSelection();
        Object input = getInput() != null ? getInput().getWorkItemSource().getDefinition() : null;
        return new ShowInContext(input, selection);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.IShowInTarget#show(org.eclipse.ui.part.ShowInContext)
     */
    public boolean show(ShowInContext context) {
        // A pinned view refuses every Show In request. Otherwise only a selection of exactly one
        // Query is accepted, and every other context returns false.
        if (isPinned()) {
            return false;
        }
        ISelection objSelection = context.getSelection();
        if (objSelection instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) objSelection;
            if (selection.size() == 1 && selection.getFirstElement() instanceof Query) {
                showQuery((Query) selection.getFirstElement());
                return true;
            }
        }
        return false;
    }

    /**
     * Central entry point for every input. An unresolved input goes to the resolver, whose UI
     * phase calls back here once resolve(monitor) has run. A resolved input switches to the
     * results page, may be recorded in the history, and gets a new model listener. Only an input
     * with OK status is handed to the viewer. A failed input still becomes fInput, so the
     * description reports its error while the previous rows remain in the viewer.
     */
    protected void show(WorkItemViewerInput input, boolean addToHistory) {
        if (!input.isResolved()) {
            fInputResolver.resolve(input, addToHistory);
            return;
        }
        activateWorkItemViewPage();
        input.setDefaultViewId(getDefaultViewId());
        if (addToHistory) {
            boolean newInputValid = input != null && input.getStatus().isOK() && input.isResolved();
            boolean oldInputValid = fInput != null && fInput.getStatus().isOK() && fInput.isResolved();
            // Only entries that are resolved and have OK status become HistoryItems. An invalid
            // old or new input is passed as null.
            fHistoryManager.setInput(oldInputValid ? new HistoryItem(fInput) : null, newInputValid ? new HistoryItem(input) : null);
        }
        // The old listener must be detached before fInput changes, or the previous strategy would
        // keep driving this view's status and actions.
        fModelListener.dispose();
        fInput = input;
        if (fInput != null && fInput.getStatus().isOK()) {
            fModelListener = new ModelListener(getRetrievalStrategy());
            // Relationships are applied after the listener is registered, so any status events
            // this triggers reach the new listener.
            getRetrievalStrategy().setRelationships(fRelations);
        }
        if (fInput == null || fInput.getStatus().isOK()) {
            fWorkItemViewer.setInput(input);
        }
        updateInputDependencies();
    }
    
    /**
     * @return the ID of the secondary view component related to this view instance
     */
    private String getDefaultViewId() {
        // Joins the explorer id and the secondary id with a dot, using an empty string for a
        // missing secondary id. For explorer id E this gives "E." without a secondary id and "E.s"
        // with secondary id s.
        String primary = getExplorerId();
        String secondary = getViewSite().getSecondaryId();
        return String.format("%s.%s", primary, secondary == null ? "" : secondary); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void show(WorkItemViewerInput input) {
        show(input, true);
    }
    
    /**
     * With no selection the index is -1, so next opens row 0.
     */
    protected void showNextItem() {
        openIndex(getModelSelectionIndex() + 1);
    }

    /**
     * With no selection this asks for index -2, which openIndex ignores.
     */
    protected void showPreviousItem() {
        openIndex(getModelSelectionIndex() - 1);
    }
    
    /**
     * Uses only the first selected row and looks up its index among the root children of the
     * result model. Returns -1 for an empty selection.
     */
    private int getModelSelectionIndex() {
        IStructuredSelection selection = (IStructuredSelection) fWorkItemViewer.getRowSelectionProvider().getSelection();
        if (!selection.isEmpty()) {
            IResultModel model = getResultModel();
            return model.indexOf(IResultModel.ROOT, selection.getFirstElement());
        }
        return -1;
    }
    
    /**
     * Indices outside 0..size-1 are ignored. A valid index selects that row in the viewer and then
     * opens it in an editor.
     */
    private void openIndex(int index) {
        IResultModel model= getResultModel();
        if (index >= 0 && index < model.size()) {
            StructuredSelection newSelection= new StructuredSelection(model.getChild(IResultModel.ROOT, index));
            fWorkItemViewer.getRowSelectionProvider().setSelection(newSelection);
            openSelection(newSelection);
        }
    }

    /**
     * Each request builds a new collaboration provider over the current row selection provider.
     * All other adapters go to ViewPart.
     */
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        if (ICollaborationContextProvider.class.equals(adapter)) {
            return new DefaultCollaborationContextProvider(fWorkItemViewer.getRowSelectionProvider());
        }
        return super.getAdapter(adapter);
    }

    /**
     * Opens the first selected element only. If an editor already shows that work item, it is
     * brought to front. Otherwise, when the reuse preference is on and the editor this view opened
     * last is clean, unpinned and reusable, that editor receives the new input. In every other
     * case a new editor opens.
     */
    protected void openSelection(IStructuredSelection selection) {
        IWorkItemHandle handle = WorkItemRCPUIPlugin.getWorkItemHandle(selection.getFirstElement());
        if (handle != null) {
            // Adapts the handle to an editor input through the platform adapter manager. If no
            // adapter exists, the failure is logged and nothing opens.
            IEditorInput input = (IEditorInput) Platform.getAdapterManager().loadAdapter(handle, IEditorInput.class.getName());
            if (input == null) {
                WorkItemRCPUIPlugin.getDefault().log(Messages.AbstractWorkItemExplorer_CANNOT_CREATE_EDITOR_INPUT, null);
                return;
            }
            IWorkbenchPage page= getSite().getPage();
            IEditorPart editor= page.findEditor(input);
            if (editor != null) {
                page.bringToTop(editor);
                return;
            }
            
            boolean reuseEditor = WorkItemRCPUIPlugin.getDefault().getReuseWorkItemEditorPref();
            // fEditorInput identifies the last editor this view opened or reused. If that editor
            // was closed, findEditor returns null and a new editor is opened.
            editor = fEditorInput != null ? page.findEditor(fEditorInput) : null;
            if (reuseEditor && editor != null && !editor.isDirty() && !page.isEditorPinned(editor) && editor instanceof IReusableEditor) {
                fEditorInput = input;
                page.reuseEditor((IReusableEditor) editor, fEditorInput);
                page.bringToTop(editor);
            } else {
                editor = WorkItemUI.openEditor(page, handle);
                // The input is remembered only when reuse is on, so with the preference off every
                // open creates a new editor.
                if (reuseEditor && editor != null) {
                    fEditorInput = editor.getEditorInput();
                }
            }            
        }
    }
    
    /**
     * Must run after installActions has assigned every action. Navigation is enabled from the
     * selected index and the row count. For example, with 5 rows and index 4, next is disabled (5
     * < 5 is false) and previous is enabled. With no selection (-1), next depends only on the
     * model being non-empty. Without an OK input every action is disabled.
     */
    private void internalUpdateActions() {
        if (getInput() != null && getInput().getStatus().isOK()) {
            boolean isRetrieving = getRetrievalStrategy().isRetrieving(IResultModel.ROOT);
            fRefreshAction.setEnabled(!isRetrieving);
            fCancelQueryAction.setEnabled(isRetrieving);
    
            int selectedIndex = getModelSelectionIndex();
            int max = getResultModel() == null ? 0 : getResultModel().size();
            fNextNavigationAction.setEnabled(selectedIndex + 1 < max);
            fPrevNavigationAction.setEnabled(selectedIndex - 1 >= 0);
            fPinAction.setEnabled(true);
            fEditQueryAction.setEnabled(fInput.getWorkItemSource().isEditable());
            fShowInArtifactNavigatorAction.setEnabled(isStoredQuery(fInput));
            fFilterAction.setEnabled(true);
        } else {
            fRefreshAction.setEnabled(false);
            fCancelQueryAction.setEnabled(false);
            fNextNavigationAction.setEnabled(false);
            fPrevNavigationAction.setEnabled(false);
            fPinAction.setEnabled(false);
            fEditQueryAction.setEnabled(false);
            fShowInArtifactNavigatorAction.setEnabled(false);
            fFilterAction.setEnabled(false);
        }
    }

    /**
     * True only when the source's definition is a query descriptor handle, which is what enables
     * fShowInArtifactNavigatorAction.
     */
    private boolean isStoredQuery(WorkItemViewerInput input) {
        if (input == null) {
            return false;
        }

        if (input.getWorkItemSource().getDefinition() instanceof IQueryDescriptorHandle) {
            return true;
        }

        return false;
    }

    /**
     * Uses the same text for the content description and the title tooltip, then refreshes
     * actions, since both depend on the same retrieval state.
     */
    private void internalUpdateStatus(String contentDescription) {
        setContentDescription(contentDescription);
        setTitleToolTip(contentDescription);
        internalUpdateActions();        
    }

    /**
     * Listener callbacks go through runInUI so the action and widget updates are run as a job with
     * the given name.
     */
    private void updateActions() {
        WorkItemRCPUIPlugin.runInUI(Messages.AbstractWorkItemExplorer_UPDATE_UI_JOB_NAME, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                internalUpdateActions();
            }
        }, new NullProgressMonitor());
    }

    /**
     * Builds the text from the event inside the UI runnable, so the retrieval state is read when
     * the update runs, not when the event arrived.
     */
    private void updateStatus(final RetrievalEvent event) {
        WorkItemRCPUIPlugin.runInUI(Messages.AbstractWorkItemExplorer_UPDATE_UI_JOB_NAME, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                internalUpdateStatus(createDescription(event));
            }
        }, new NullProgressMonitor());
    }

    /**
     * Rebuilds the description from the current input and not from an event. It is used after show
     * and for model event types 4 and 6.
     */
    private void updateInputDependencies() {
        WorkItemRCPUIPlugin.runInUI(Messages.AbstractWorkItemExplorer_UPDATE_UI_JOB_NAME, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                internalUpdateStatus(createDescription(getInput()));
            }
        }, new NullProgressMonitor());
    }


    /**
     * Without an input the text is the bare retrieval status. Otherwise it is formatted with the
     * input name, and a query strategy with a global configuration reference also adds that
     * configuration's label.
     */
    private String createDescription(RetrievalEvent event) {
        if (fInput == null) {
            return createRetrievalStatusDescription(event);
        }
        IResultRetrievalStrategy retrievalStrategy = event.getResultRetrievalStrategy();
        if(retrievalStrategy instanceof QueryWorkItemRetrievalStrategy) {
            QueryWorkItemRetrievalStrategy queryRetrievalStrategy = (QueryWorkItemRetrievalStrategy)retrievalStrategy;
            if(queryRetrievalStrategy.getGlobalConfigurationReference() != null) {
                return NLS.bind(Messages.AbstractWorkItemExplorer_DESCRIPTION_FORMAT_CONFIGURATION, createRetrievalStatusDescription(event), fInput.getName(), queryRetrievalStrategy.getGlobalConfigurationReference().getLabel());
            }
        }
        return NLS.bind(Messages.AbstractWorkItemExplorer_DESCRIPTION_FORMAT, createRetrievalStatusDescription(event), fInput.getName());
    }

    /**
     * An OK input gets its status combined with its name. A null or failed input gets only the
     * status text: "no results" or the error message.
     */
    private String createDescription(WorkItemViewerInput input) {
        if (input != null && input.getStatus().isOK()) {
            return NLS.bind(Messages.AbstractWorkItemExplorer_DESCRIPTION_FORMAT, createInputStatusDescription(input), input.getName());
        } else {
            return createInputStatusDescription(input);
        }
    }
    
    /**
     * Maps event type codes to text. Type 3 gives the found summary and 1 a progress count, using
     * the unknown-total form when the expected count is negative (20 of -1 gives the unknown form
     * with 20). Type 2 gives the canceled text, 4 the status message with errors also logged, 0
     * the retrieving text, and any other type an empty string.
     */
    private String createRetrievalStatusDescription(RetrievalEvent e) {
        if (e.getType() == 3) {
            return createFoundDescription(e.getResultRetrievalStrategy());
        } else if (e.getType() == 1) {
            if (e.getExpectedCount() < 0) {
                return NLS.bind(Messages.AbstractWorkItemExplorer_RETRIEVED_UNKNOWN_FORMAT, e.getCurrentCount());
            } else {
                return NLS.bind(Messages.AbstractWorkItemExplorer_RETRIEVED_KNOWN_FORMAT, e.getCurrentCount(), e.getExpectedCount());
            }
        } else if (e.getType() == 2) {
            return Messages.AbstractWorkItemExplorer_CANCELED;
        } else if (e.getType() == 4) {
            if (e.getStatus() != null && e.getStatus().getSeverity() == IStatus.ERROR) {
                WorkItemRCPUIPlugin.getDefault().log(e.getStatus());
            }
            return createStatusMessage(e.getStatus());
        } else if (e.getType() == 0) {
            return Messages.AbstractWorkItemExplorer_RETRIEVING;
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * For an OK input, the found summary is used only when root retrieval has finished and the
     * expected size is initialized. Until then the text says it is retrieving.
     */
    private String createInputStatusDescription(WorkItemViewerInput input) {
        if (input == null) {
            return Messages.AbstractWorkItemExplorer_NO_RESULTS;
        } else {
            if (!input.getStatus().isOK()) {
                return createStatusMessage(input.getStatus());
            } else {
                IWorkItemRetrievalStrategy retrievalStrategy = getRetrievalStrategy();
                if (!retrievalStrategy.isRetrieving(IResultModel.ROOT) && retrievalStrategy.getExpectedResultSize().isInitialized()) {
                    return createFoundDescription(retrievalStrategy);
                } else {
                    return Messages.AbstractWorkItemExplorer_RETRIEVING;
                }
            }
        }
    }
    
    /**
     * Derives the missing counts from the expected total and the model. For example, with total
     * 100, 50 loaded and 45 shown: notLoaded is 50 and filtered is 5, giving a "showing 45 of 100"
     * text that explains both. With total 10, 10 loaded and 10 shown, and the total accurate, the
     * text is the "found many" form with 10.
     */
    private String createFoundDescription(IResultRetrievalStrategy retrievalStrategy) {
        ResultSize totalSize = retrievalStrategy.getExpectedResultSize();
        int resultSize = retrievalStrategy.getResultModel().getChildCount(IResultModel.ROOT);
        int unfilteredSize = retrievalStrategy.getResultModel().getUnfilteredChildCount(IResultModel.ROOT);
        // Both differences are computed before the initialized check but are only used after it
        // passes.
        int notLoaded = totalSize.getTotal() - unfilteredSize;
        int filtered = unfilteredSize - resultSize;
        
        if (!totalSize.isInitialized()) {
            return Messages.AbstractWorkItemExplorer_CANCELED;
        } else if (notLoaded == 0 && filtered == 0 && (totalSize.isAccurate() || totalSize.getTotal() <= 1)) {
	        if (resultSize == 0) {
	            return Messages.AbstractWorkItemExplorer_FOUND_NONE;
	        } else if (resultSize == 1) {
	            return Messages.AbstractWorkItemExplorer_FOUND_ONE;
	        } else {
	            return NLS.bind(Messages.AbstractWorkItemExplorer_FOUND_MANY_FORMAT, resultSize);
	        }
        } else {
            String explanation = createMissingResultExplanation(filtered, notLoaded);
            // Get the search term for the result, necessary for summary return by the server:
            String searchTerm = totalSize.isAccurate() ? null : getSearchTerm(); 
        	// An accurate total, or a missing or empty search term, gives the exact "X of Y" text.
        	// Otherwise the estimated total and the search term are shown. trim removes any
        	// whitespace left at either end, as when the explanation is the empty string.
        	if (totalSize.isAccurate() || searchTerm == null || searchTerm.length() == 0) {
                return NLS.bind(Messages.AbstractWorkItemExplorer_SHOWING_X_OF_Y, resultSize, totalSize.getTotal(), explanation).trim();
            } else {
                return NLS.bind(Messages.AbstractWorkItemExplorer_SHOWING_TOP_X_OF_ESTIMATED_Y, resultSize, totalSize.getEstimatedTotal(), searchTerm, explanation).trim();
            }
        }
	}

	/**
     * @return the search term of this work item viewer, where "search term" refers to the set of all full text 
     * search predicate values which are non-variable present in the expression associated with this viewer.
     */
	private String getSearchTerm() {
        // Stays null when the source is not an AbstractWorkItemSource or the expression has no
        // full-text terms. Several terms are nested pairwise with the list format, so terms a, b
        // and c give bind(bind(a, b), c).
        String searchTerm = null;
		if (fInput != null && fInput.getWorkItemSource() instanceof AbstractWorkItemSource) {
			Expression e = ((AbstractWorkItemSource)fInput.getWorkItemSource()).getExpression();
			List<String> fulltextTerms = QueryUtils.getFulltextTerms(e);
			for (String term: fulltextTerms) {
			    if (searchTerm == null) {
			        searchTerm = term;
			    } else {
			        searchTerm = NLS.bind(Messages.AbstractWorkItemExplorer_LIST_FORMAT, searchTerm, term);
			    }
			}
		}
		return searchTerm;
    }

    /**
     * Returns an empty string whenever nothing was filtered, even if some results were not loaded.
     * When both counts are non-zero, both are reported, for example 5 filtered and 50 not loaded.
     */
    private String createMissingResultExplanation(int filtered, int notLoaded) {
        if (filtered == 0) {
            return ""; //$NON-NLS-1$
        } else if (notLoaded == 0) {
            return NLS.bind(Messages.AbstractWorkItemExplorer_FILTERED, filtered);
        } else {
            return NLS.bind(Messages.AbstractWorkItemExplorer_FILTERED_AND_NOT_LOADED, filtered, notLoaded);
        }
    }

    /**
     * Only the status message text is used. Severity and exception do not appear in the
     * description.
     */
    private String createStatusMessage(IStatus status) {
        return NLS.bind(Messages.AbstractWorkItemExplorer_ERROR_FORMAT, status.getMessage());
    }
    

    /**
     * Makes the row selection the site's selection provider, so other workbench parts see the
     * selected work items. A single opened row goes through openSelection and its editor reuse
     * rules. Any other count opens each element directly, which for an empty selection opens
     * nothing.
     */
    protected void installListeners() {
        getSite().setSelectionProvider(fWorkItemViewer.getRowSelectionProvider());

        fWorkItemViewer.getRowSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateActions();
                updateStatusBar();
            }
        });
        
        fWorkItemViewer.getViewer().addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                IStructuredSelection selection= (IStructuredSelection) event.getSelection();
                if (selection.size() != 1) {
                    for(Object o: selection.toArray())
                        WorkItemUI.openEditor(getSite().getPage(), o);
                } else {
                    openSelection(selection);
                }
            }
        });
    }
    
    /**
     * Updates the IStatusLineManager with an informative message about what is selected.
     */
    private void updateStatusBar() {
        // No selection passes a null message, which clears the status line. A single row shows its
        // work item text only when it is a ResolvedWorkItem, and two or more rows show the open
        // and closed counts.
        String message= null;
        IStructuredSelection selection= fWorkItemViewer.getRawSelection();
        switch (selection.size()) {
            default:
                message= createOpenClosedMessage(selection);
                break;
                
            case 1:
                if (selection.getFirstElement() instanceof ResolvedWorkItem) {
                    message= WorkItemTextUtilities.getWorkItemText(((ResolvedWorkItem) selection.getFirstElement()).getWorkItem());
                }
                break;
                
            case 0:
                break;
        }
        getViewSite().getActionBars().getStatusLineManager().setMessage(message);
    }
    
    /**
     * total counts every ResolvedWorkItem, including those without workflow info and those whose
     * state group is neither open nor closed. For example, three resolved items in groups 1, 2 and
     * 3 give total 3, open 1, closed 1.
     */
    private String createOpenClosedMessage(IStructuredSelection selection) {
        int open = 0, closed = 0, total = 0;
        
        Iterator<?> iterator = selection.iterator();
        while (iterator.hasNext()) {
            Object selected = iterator.next();
            if (selected instanceof ResolvedWorkItem) {
                ++total;
                ResolvedWorkItem resolved= (ResolvedWorkItem) selected;
                IWorkflowInfo workflow = resolved.getWorkflowInfo();
                if (workflow == null) {
                    continue;
                }                    
                
                int stateGroup = workflow.getStateGroup(resolved.getWorkItem().getState2());
                
                // state groups 1 and 4 count as open, 2 as closed
                switch (stateGroup) {
                    case 1:
                        open++;
                        break;
                    
                    case 2:
                        closed++;
                        break;
                        
                    case 4:
                        open++;
                        break;
                }                
                            
            }
        }
        
        return NLS.bind(Messages.AbstractWorkItemExplorer_PATTERN_SELECTION_STATUS, total, open, closed);
    }
    
    
    private void installContextMenu(final IViewSite site) {
        // setRemoveAllWhenShown makes the menu rebuild from the current row, column and raw
        // selections each time it opens.
        MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        contextMenuMgr.setRemoveAllWhenShown(true);
        contextMenuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                IStructuredSelection rowSelection = (IStructuredSelection) fWorkItemViewer.getRowSelectionProvider().getSelection();
                IStructuredSelection columnSelection = (IStructuredSelection) fWorkItemViewer.getColumnSelectionProvider().getSelection();
                IStructuredSelection rawSelection = fWorkItemViewer.getRawSelection();
                
                Action openAction= new OpenWorkItemAction(getSite().getPart(), rowSelection);
                openAction.setText(Messages.AbstractWorkItemExplorer_OPEN_ACTION);
                manager.add(openAction);
                manager.add(new Separator("group.edit")); //$NON-NLS-1$
                
                // The attribute comes from the selected column and is then resolved against the
                // first selected work item, so the value selector edits that item's own attribute
                // definition.
                IQueryableAttribute selectedAttribute= getColumnAttribute(columnSelection);
                IAttribute attribute = null;
                if (selectedAttribute != null)
                    attribute = getAttribute(selectedAttribute, rawSelection);
                
                // A concrete attribute gets a value selector, and the type column also gets the
                // synchronize attributes action. When no attribute is found but the column is a
                // link attribute, a reference selector is offered over every raw selected element
                // instead.
                if (attribute != null) {
                    IContributionItem valueSelectionItem = AttributeValueSelectorFactory.getInstance().createValueSelector(attribute, fWorkItemViewer.getRowSelectionProvider());
                    if (valueSelectionItem != null)
                        manager.add(valueSelectionItem);
                    
                    // add synchronize attributes action for the type attribute column
                    if( IWorkItem.TYPE_PROPERTY.equals(attribute.getIdentifier()) ) {
                        manager.add(new SynchronizeAttributesAction(fWorkItemViewer.getRowSelectionProvider()));
                    }
                } else if (selectedAttribute instanceof IQueryableLinkAttribute) {
                    IContributionItem valueSelectionItem = AttributeValueSelectorFactory.getInstance().createReferenceValueSelector(fWorkItemViewer.getRowSelectionProvider(), (IQueryableLinkAttribute) selectedAttribute, rawSelection.toList(), fWorkItemViewer);
                    if (valueSelectionItem != null)
                        manager.add(valueSelectionItem);
                }
                
                manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
                manager.add(fCreateTemplateAction);
                
                manager.add(new Separator(GROUP_COLUMN_ACTIONS));
                manager.add(new Separator("group.properties")); //$NON-NLS-1$
                
                // The per-cell submenu appears only for exactly one row and one column. Its title
                // is the text the cell's label provider gives for that row, and the label provider
                // is disposed right after that single use.
                if (columnSelection.size() == 1 && rowSelection.size() == 1 && columnSelection instanceof WorkItemViewer.ColumnSelection) {
                    IAttributeLabelProvider lp = AttributeLabelProviderFactory.createLabelProvider(selectedAttribute);
                    String label = lp.getText(rowSelection.getFirstElement());
                    lp.dispose();
                    MenuManager columnContextMenu = new MenuManager(label);
                    ContextMenuHelper.buildStandardContextMenuGroups(columnContextMenu);
                    ContextMenuHelper.addNewSubmenu(columnContextMenu, false);
                    FoundationUIUtils.contributeObjectActions(site.getPart(), columnContextMenu, fWorkItemViewer.getColumnSelectionProvider());                    
                    manager.appendToGroup(GROUP_COLUMN_ACTIONS, columnContextMenu);
                }
                
                manager.add(new Separator());
                manager.add(fRefreshAction);
            }
            

            
            // Looks only at the first raw element and returns null unless it is a
            // ResolvedWorkItem. When the work item does not define the attribute, a
            // QueryableWorkItemAttribute falls back to its own attribute.
            private IAttribute getAttribute(IQueryableAttribute selectedAttribute, IStructuredSelection rawSelection) {
                IAttribute attribute;
                if (rawSelection.isEmpty() || !(rawSelection.getFirstElement() instanceof ResolvedWorkItem))
                    return null;
                ResolvedWorkItem resolved= (ResolvedWorkItem) rawSelection.getFirstElement();
                attribute= resolved.findAttribute(selectedAttribute.getIdentifier());
                if (attribute == null && selectedAttribute instanceof QueryableWorkItemAttribute)
                    attribute = ((QueryableWorkItemAttribute) selectedAttribute).getAttribute();
                return attribute;
            }
        });
        
        
        // Installing the menu on the viewer and registering it with the site lets object
        // contributions from other plug-ins join it, driven by the row selection.
        fWorkItemViewer.installContextMenu(contextMenuMgr);
        site.registerContextMenu(contextMenuMgr, fWorkItemViewer.getRowSelectionProvider());
    }
    
    
    /**
     * Looks up the column by the creationIndex of the selected position. Any selection that is not
     * a ColumnSelection yields null.
     */
    private IQueryableAttribute getColumnAttribute(IStructuredSelection columnSelection) {
        if (columnSelection instanceof WorkItemViewer.ColumnSelection) {
            int columnIndex= ((WorkItemViewer.ColumnSelection) columnSelection).getPosition().creationIndex;
            AttributeColumn column = fWorkItemViewer.getColumnObjectProvider().getColumn(columnIndex);
            
            return column.getAttribute();
        }
        
        return null;
    }
    /**
     * Adds a relationships action and a preferences action to the view menu, each in its own
     * separator group.
     */
    private void installMenu() {
        IMenuManager menuManager= getViewSite().getActionBars().getMenuManager();
        
        // Preferences action:
        Action preferenceAction = new Action() {
            public void run() {
                PreferencesUtil.createPreferenceDialogOn(getViewSite().getShell(), "com.ibm.team.workitem.ide.ui.workitemPage", null, null).open(); //$NON-NLS-1$
            }
        };
        preferenceAction.setText(Messages.AbstractWorkItemExplorer_PREFERENCES);
        
        Action relationshipAction = new Action() {
            public void run() {
                RelationshipDialog relationshipDialog = new RelationshipDialog(getViewSite().getShell());
                // The dialog starts from the live strategy's relationships when an input exists,
                // and from the saved fRelations otherwise.
                IRelationshipDescriptor[] relations = fInput != null ? getRetrievalStrategy().getRelationships() : fRelations;
                relationshipDialog.setSelectedRelationships(relations);
                if (relationshipDialog.open() == Window.OK) {
                    fRelations = relationshipDialog.getSelectedRelationships();
                    if (fInput != null) {
                        // If the strategy already fetches relationships, the new set is applied in
                        // place. Otherwise show(fInput, false) runs again, which attaches a fresh
                        // listener, applies fRelations and resets the viewer input without adding
                        // a history entry.
                        if (getRetrievalStrategy().getRelationships().length > 0) {
                            getRetrievalStrategy().setRelationships(fRelations);
                        } else {
                            show(fInput, false);
                        }
                    }
                }
            }
        };
        relationshipAction.setText(Messages.AbstractWorkItemExplorer_RELATIONSHIPS);
        menuManager.add(new Separator());
        menuManager.add(relationshipAction);
        menuManager.add(new Separator());
        menuManager.add(preferenceAction);
    }
    
    private WorkItemViewerInput getInput() {
        return fInput;
    }

    /**
     * Null when no input is shown, and getResultModel and isStoredQuery rely on that.
     */
    private IWorkItemRetrievalStrategy getRetrievalStrategy() {
        if (fInput != null) {
            return fInput.getWorkItemSource().getRetrievalStrategy();
        } else {
            return null;
        }
    }

    /**
     * Null when there is no input. Callers such as getModelSelectionIndex are reached only once
     * rows exist.
     */
    protected IResultModel getResultModel() {
        if (getRetrievalStrategy() != null) {
            return getRetrievalStrategy().getResultModel(); 
        } else {
            return null;
        }
    }
    
    /**
     * Re-evaluates action enablement after every repository add, login, logout, removal or error.
     */
    private class ActionEnablementUpdater extends ServerListener {
        protected void repositoryAdded(ITeamRepository repository) {
            updateActions();
        }

        protected void repositoryLogin(ITeamRepository repository) {
            updateActions();
        }

        protected void repositoryLogout(ITeamRepository repository) {
            updateActions();
        }

        protected void repositoryRemoved(ITeamRepository repository) {
            updateActions();
        }
        
        protected void repositoryError(ITeamRepository repository) {
            updateActions();
        }
    }
    
    /**
     * Resolves an input in the background and then shows it in the UI phase. fToResolve always
     * holds the most recent request.
     */
    private class InputResolver extends UIUpdaterJob {

        private WorkItemViewerInput fToResolve;
        private boolean fAddToHistory;

        public InputResolver(String name) {
            super(name);
        }
        
        /**
         * Cancels any pending run before replacing the target, so repeated requests collapse to
         * the last one.
         */
        public void resolve(WorkItemViewerInput input, boolean addToHistory) {
            cancel();
            fToResolve = input;
            fAddToHistory = addToHistory;
            schedule();
        }
        
        /**
         * If another resolve replaced fToResolve while this input was resolving, the job returns
         * CANCEL_STATUS so the outdated input is never shown. For example, requesting A and then B
         * while A resolves shows only B.
         */
        public IStatus runInBackground(IProgressMonitor monitor) {
            WorkItemViewerInput input = fToResolve;
            input.resolve(monitor);
            
            if (fToResolve != input)
                return Status.CANCEL_STATUS;
            
            return super.runInBackground(monitor);
        }

        public IStatus runInUI(IProgressMonitor monitor) {
            // The input is resolved by now, so show takes the direct path instead of resolving
            // again. The source's cache is cleared once the input has been shown.
            AbstractWorkItemExplorer.this.show(fToResolve, fAddToHistory);
            fToResolve.getWorkItemSource().clearCache();
            return super.runInUI(monitor);
        }
    }

    /**
     * Called once, while the results page builds its control, with the view's toolbar manager. It
     * must create every action that internalUpdateActions enables.
     */
    protected abstract void installActions(IToolBarManager toolBarMengager);
    /**
     * Used as the primary id when opening new instances and as the prefix of the default view id.
     */
    protected abstract String getExplorerId();
}
