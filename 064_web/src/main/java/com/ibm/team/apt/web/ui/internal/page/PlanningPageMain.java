/*
 * Hosts the planning web page as a templated dojo widget with a breadcrumb bar, a message box and
 * a main content area. Five workspace actions are registered, and each is wrapped so it waits
 * until the project configuration has loaded; if read access is not licensed, the wrapper shows a
 * license page instead. The constructor starts the configuration fetch, and when it succeeds, the
 * one postponed action is replayed. Every action ends in setMainContent, which swaps the visible
 * widget, caches it by class and instance id, sets the workbench title and marks content as
 * loaded. The page also answers service lookups for messages and progress, and it listens on page
 * topics for cancelled new plans, deleted plans and opened plans.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.ajax.ui.ActionRegistry;
import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IManagedProgressService;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.client.ProjectConfiguration;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanDTO;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;
import com.ibm.team.apt.web.ui.editor.PlanViewOptions;
import com.ibm.team.apt.web.ui.internal.IModifiablePage;
import com.ibm.team.apt.web.ui.internal.IPage;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.apt.web.ui.internal.progress.ProgressManager;
import com.ibm.team.apt.web.ui.internal.progress.ProgressMonitor;
import com.ibm.team.apt.web.ui.internal.search.SearchPage;
import com.ibm.team.apt.web.ui.internal.util.DomUtil;
import com.ibm.team.apt.web.ui.internal.welcome.PlanningWelcomePage;
import com.ibm.team.apt.web.ui.internal.widgets.Breadcrumb;
import com.ibm.team.apt.web.ui.internal.widgets.LicenseMessagePage;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.aria.Aria;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;
import com.ibm.team.workitem.web.client.internal.rest.InvalidConfigurationException;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;
import com.ibm.team.workitem.web.client.internal.rest.TeamOperationCanceledException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

/**
 * Child pages get this object as their service provider, and the same instance also serves as
 * their message and progress service.
 */
public class PlanningPageMain extends _Widget implements _Templated, IServiceProvider, IMessageService, IProgressService {

    /**
     * Passed to the search page as the size of one result page.
     */
    protected static final int RESULTPAGE_SIZE = 50;
    /**
     * Built in the constructor from the project area id found in the application context, and
     * compared against a loaded plan's own project area.
     */
    private final IUIItemHandle<IProjectArea> fProjectArea;
    /**
     * Read by DeferredWorkspaceAction and LastAction to decide whether an action must wait for
     * loading or must show the license page.
     */
    private final ProjectConfiguration fProjectConfiguration;

    /**
     * Each dojoAttachPoint name matches one of the three HTMLElement fields below, so the template
     * fills those fields before postCreate runs; renaming either side breaks that link.
     */
    @InitializeInPrototype
    public String templateString = //$NON-NLS-1$
    "<div class=\"com-ibm-team-apt\">" + //$NON-NLS-1$ 
            "<div class=\"breadcrumb\"" + //$NON-NLS-1$
            "dojoAttachPoint=\"ftBreadcrumbElement\"></div>" + //$NON-NLS-1$
            "<div dojoAttachPoint=\"ftMessageBoxElement\"></div>" + //$NON-NLS-1$
            "<div dojoAttachPoint=\"ftMainContentElement\"></div>" + //$NON-NLS-1$
            "</div>"; //$NON-NLS-1$

    private HTMLElement ftBreadcrumbElement;

    private HTMLElement ftMessageBoxElement;

    private HTMLElement ftMainContentElement;

    private Breadcrumb fBreadcrumb;

    private MessageBox fMessageBox;
    /**
     * Identity of the most recently shown message; hideMessage compares handles against it by
     * reference.
     */
    private MessageHandle fCurrentHandle;

    private final PlanningClient2 fPlanningClient2;

    /**
     * Each action is the private method whose name is given as a string and found by
     * Functions.getFunction, so renaming doDefaultView-style methods also requires changing these
     * strings.
     */
    private final IWorkspaceAction fDefaultViewAction = new DeferredWorkspaceAction(this,
            (IWorkspaceAction) Functions.getFunction(this, "doShowDefaultView")); //$NON-NLS-1$
    private final IWorkspaceAction fWelcomeAction = new DeferredWorkspaceAction(this,
            (IWorkspaceAction) Functions.getFunction(this, "doShowWelcomePage")); //$NON-NLS-1$
    private final IWorkspaceAction fSearchAction = new DeferredWorkspaceAction(this,
            (IWorkspaceAction) Functions.getFunction(this, "doSearch")); //$NON-NLS-1$
    private final IWorkspaceAction fViewPlanAction = new DeferredWorkspaceAction(this, (IWorkspaceAction) Functions
            .getFunction(this, "doViewPlan")); //$NON-NLS-1$
    private final IWorkspaceAction fCreatePlanAction = new DeferredWorkspaceAction(this, (IWorkspaceAction) Functions
            .getFunction(this, "doCreatePlan")); //$NON-NLS-1$

    /**
     * Set by the welcome, search and view-plan handlers so that doShowDefaultView can replay the
     * last view with its parameters; doCreatePlan does not set it.
     */
    private IWorkspaceAction fCurrentAction;
    private IWorkspaceAction.ActionParams fCurrentActionParams;
    /**
     * Filled in postCreate and released in destroy.
     */
    private dojo.SubscribeHandle[] fSubscribeHandles = new dojo.SubscribeHandle[0];

    /**
     * Keeps widgets by class and instance id so that a revisited page or plan editor is shown
     * again instead of rebuilt; it is also scanned for unsaved pages on unload.
     */
    private WidgetCache fWidgetCache = new WidgetCache();

    private _Widget fCurrentWidget;

    /**
     * Only onPageView changes this flag; it keeps a hide from deactivating the current page twice.
     */
    private boolean fIsActive = false;

    private ProgressManager fProgressManager;

    /**
     * Stays false until the first setMainContent call, and until then the page is reported as busy
     * to assistive technology.
     */
    private IBindable<Boolean> fContentLoaded = new Bindable<Boolean>(false);

    /**
     * Holds only the newest action requested before the configuration loaded, because each
     * postponed run replaces the previous one.
     */
    private LastAction fLastAction;

    /**
     * Registers with the shared PlanningClient2 instance and resolves the project area from the
     * current context before fetching its configuration.
     */
    public PlanningPageMain() {
        fPlanningClient2 = PlanningClient2.getInstance();
        fPlanningClient2.register(this);

        ProjectAreaContext projectAreaContext = (ProjectAreaContext) context.get();
        fProjectArea = UIItemHandle.itemHandleFrom(ItemType.ProjectArea, projectAreaContext.itemId);
        // This object is kept at once, even before the fetch completes; until the fetch finishes,
        // isLoaded reports false and actions are postponed.
        fProjectConfiguration = (ProjectConfiguration) fPlanningClient2.getProjectConfiguration(fProjectArea);

        /* fetch project configuration data */
        IFuture<Void, Object> onProjectConfiguration = Future.newInstance(new IFuture.IResultCallback<Void>() {

            // Replays the postponed action once the configuration is available and then clears it
            // so that it cannot run twice.
            public void call(Void result) {
                if (fLastAction != null) {
                    fLastAction.execute();
                    fLastAction = null;
                }
            }

        }, new IFuture.IResultCallback<Object>() {

            // Maps the failure to a message: an invalid configuration gives an INFO status, a
            // repository exception gives an ERROR with its own message, any other exception gives
            // a generic ERROR with that exception attached, and a non-exception value gives the
            // generic ERROR with no details.
            public void call(Object result) {
                if (result instanceof InvalidConfigurationException) {
                    InvalidConfigurationException exception = (InvalidConfigurationException) result;
                    PlanningPageMain.this.showMessage(new Status(Severity.INFO,
                            "Planning can not be used because the Project Configuration is invalid. Check the details for further information.", //$NON-NLS-1$
                            exception));
                } else if (result instanceof TeamRepositoryException) {
                    TeamRepositoryException exception = (TeamRepositoryException) result;
                    PlanningPageMain.this.showMessage(new Status(Severity.ERROR, exception.getMessage(), exception));
                } else if (result instanceof Exception) {
                    Exception exception = (Exception) result;
                    PlanningPageMain.this.showMessage(new Status(Severity.ERROR,
                            "Fetching Project Configuration failed.", exception)); //$NON-NLS-1$
                } else {
                    PlanningPageMain.this.showMessage(new Status(Severity.ERROR,
                            "Fetching Project Configuration failed.", null)); //$NON-NLS-1$
                }
            }

        }, null);
        // The second argument is true unless PlanningUtil1.onDemand is set, and the same flag
        // chooses between fetchPlan and fetchPlan2 in doViewPlan.
        fPlanningClient2.fetchProjectConfiguration(fProjectArea, !PlanningUtil1.onDemand, onProjectConfiguration);
    }

    /**
     * Each managed-progress request gets a new provider around fProgressManager as it stands at
     * the time of the call, and that field is unset before postCreate. Both the progress and
     * message services return this page, and every other class yields null.
     */
    public <T> T getService(Class<T> service) {
        if (service == IManagedProgressService.class)
            return (T) (new ManagedProgressProvider(fProgressManager));
        if (service == IProgressService.class)
            return (T) this;
        if (service == IMessageService.class)
            return (T) this;

        return null;
    }

    /**
     * Runs after the template has filled the attach points. Commands and the unload check are
     * registered first, then the breadcrumb, message box, progress manager, busy binding and topic
     * subscriptions are built.
     */
    public void postCreate() {
        super.postCreate();

        registerCommands();
        registerNavigateAwayChecker();

        Breadcrumb.BreadcrumbParams params = new Breadcrumb.BreadcrumbParams();
        params.breadcrumb = ftBreadcrumbElement;
        fBreadcrumb = new Breadcrumb(params);

        fMessageBox = new MessageBox();
        dojo.style(ftMessageBoxElement, new CSS2Properties.CSS2Attrs().margin("1em")); //$NON-NLS-1$
        // Position "only" replaces whatever the attach point held, leaving the message box as its
        // single child.
        dojo.place(fMessageBox.domNode, ftMessageBoxElement, dojo.Position.only);

        // own returns an array of the objects it was given; the first entry is the manager, which
        // is now tied to this widget's lifetime.
        fProgressManager = own(new ProgressManager())[0];
        // The argument is ignored and both bindables are read again, so a change in either gives
        // one consistent result. For example, if nothing is running but no content is shown yet,
        // then false || !false gives true and aria-busy is set.
        Bindings.IHandler<Boolean> handler = new Bindings.IHandler<Boolean>() {

            public void handle(Boolean unUsed) {
                boolean isBusy = fProgressManager.isBusy().getValue() || !fContentLoaded.getValue();
                Aria.busy(domNode, isBusy);
            }
        };
        own(Bindings.bindWithHandler(fProgressManager.isBusy(), handler));
        own(Bindings.bindWithHandler(fContentLoaded, handler));

        // Handlers are named as strings and looked up on this object, so the three private handler
        // methods must keep these names.
        dojo.SubscribeHandle newCancelSubscribeHandle = dojo.subscribe("rtc/plans/page/new/cancelled", this, "newPlanCancelled"); //$NON-NLS-1$//$NON-NLS-2$
        JSArrays.push(fSubscribeHandles, newCancelSubscribeHandle);

        dojo.SubscribeHandle deleteSubscribeHandle = dojo.subscribe("rtc/plans/page/plan/deleted", this, "planDeleted"); //$NON-NLS-1$ //$NON-NLS-2$
        JSArrays.push(fSubscribeHandles, deleteSubscribeHandle);

        dojo.SubscribeHandle openPlanSubscribeHandle = dojo.subscribe("rtc/plans/page/menu/plan/opened", this, "planOpened"); //$NON-NLS-1$ //$NON-NLS-2$
        JSArrays.push(fSubscribeHandles, openPlanSubscribeHandle);
    }

    public void _onShow() {
        /* view gets active */
        onPageView(false);
    }

    public void onHide() {
        /* view gets inactive */
        onPageView(true);
    }

    /**
     * A hide deactivates the current page only if the view was active, so repeated hides call
     * onDeactivatePage once. A show only sets the flag and leaves page activation to
     * setMainContent. Both paths close any open popup menu.
     */
    private void onPageView(boolean hidePage) {
        if (hidePage) {
            if (fIsActive) {
                fIsActive = false;
                deactivateCurrentWidgetIfPage();
            }
        } else {
            /* view got active */
            fIsActive = true;
        }

        /* close any open popup menu */
        PopupMenuManager.INSTANCE.close();
    }

    private void deactivateCurrentWidgetIfPage() {
        /* view gets inactive */
        if (fCurrentWidget instanceof IPage) {
            ((IPage) fCurrentWidget).onDeactivatePage();
        }
    }

    /**
     * The topic may deliver either a single plan record or an array; for an array only the first
     * element is used, and an empty array or null does nothing.
     */
    private void newPlanCancelled(Object args) {
        IPlanRecord planRecord;
        if (dojo.isArray(args)) {
            IPlanRecord[] planRecords = (IPlanRecord[]) args;
            if (planRecords == null || planRecords.length == 0)
                return;
            planRecord = planRecords[0];
        } else {
            planRecord = (IPlanRecord) args;
        }
        if (planRecord == null)
            return;

        deactivateCurrentWidgetIfPage();
        // Drops the cache entry of the displayed editor only when it shows an unsaved new plan;
        // that editor's own id is used, not the cancelled record's id.
        if (fCurrentWidget instanceof PlanEditor && ((PlanEditor) fCurrentWidget).getPlanRecord().isNew())
            fWidgetCache.removeWidget(PlanEditor.class, ((PlanEditor) fCurrentWidget).getPlanRecord().getItemId());

        DirtyPlans.INSTANCE.removeNewPlan(planRecord);

        dojo.publish("rtc/plans/page/menu/refresh", new Object[] { this }); //$NON-NLS-1$
    }

    /**
     * Removes any cached editor for the deleted plan. The menu is refreshed only when the plan was
     * marked dirty, because only then does its dirty state change.
     */
    private void planDeleted(Object args) {
        IPlanRecord planRecord = (IPlanRecord) args;
        if (planRecord == null)
            return;

        if (fWidgetCache != null) {
            fWidgetCache.removeWidget(PlanEditor.class, planRecord.getItemId());
        }

        UIItemHandle<IPlanRecord> plan = (UIItemHandle<IPlanRecord>) UIItemHandle.fromHandle(planRecord.getItemId());
        if (DirtyPlans.INSTANCE.isDirty(plan)) {
            DirtyPlans.INSTANCE.update(plan, false);
            dojo.publish("rtc/plans/page/menu/refresh", new Object[] { this }); //$NON-NLS-1$
        }
    }

    /**
     * Rebuilds the breadcrumb from its root whenever the menu reports that a plan was opened.
     */
    private void planOpened(Object args) {
        fBreadcrumb.createRootBreadcrumbEntry();
        fBreadcrumb.updateBreadcrumb();
    }

    /**
     * Registers each deferred wrapper under its command id, so every command passes the
     * configuration and license checks first.
     */
    private void registerCommands() {
        ActionRegistry actionRegistry = PlatformUI.getWorkbench().getActionRegistry();
        actionRegistry.registerAction("com.ibm.team.apt._showDefaultView", fDefaultViewAction); //$NON-NLS-1$
        actionRegistry.registerAction("com.ibm.team.apt.welcome", fWelcomeAction); //$NON-NLS-1$
        actionRegistry.registerAction("com.ibm.team.apt.search", fSearchAction); //$NON-NLS-1$
        actionRegistry.registerAction("com.ibm.team.apt.viewPlan", fViewPlanAction); //$NON-NLS-1$
        actionRegistry.registerAction("com.ibm.team.apt.createPlan", fCreatePlanAction); //$NON-NLS-1$
    }

    /**
     * Joins the labels of all cached modifiable pages that are dirty, each prefixed by two spaces;
     * for example, dirty pages "A" and "B" give "  A  B" inside the warning text. A null return
     * means there is nothing to warn about.
     */
    private void registerNavigateAwayChecker() {
        PlatformUI.getWorkbench().registerOnBeforeUnloadHandler(new Workbench.BeforeUnloadHandler() {
            public String beforeUnload(boolean isOnBeforeUnload) {
                String modifiedItems = ""; //$NON-NLS-1$
                for (_Widget widget : fWidgetCache.getCachedWidgets()) {
                    if (widget instanceof IModifiablePage) {
                        IModifiablePage page = (IModifiablePage) widget;
                        if (page.isDirty()) {
                            modifiedItems += "  " + page.getPageLabel(); //$NON-NLS-1$
                        }
                    }
                }
                if (modifiedItems.length() > 0) {
                    return NLS.bind("You have unsaved changes in plans:\n${0}\n", modifiedItems); //$NON-NLS-1$ 
                }
                return null;

            }
        });
    }

    /**
     * The incoming parameter is ignored. The recorded action and parameters are cleared before the
     * replay so that the replayed handler records itself again. With nothing recorded, the welcome
     * page runs with null parameters. The replay goes through the deferred wrapper, so it may be
     * postponed again.
     */
    private void doShowDefaultView(IWorkspaceAction.ActionParams paramObj) {
        IWorkspaceAction action = fCurrentAction;
        IWorkspaceAction.ActionParams params = fCurrentActionParams;

        fCurrentAction = null;
        fCurrentActionParams = null;

        if (action == null) {
            action = fWelcomeAction;
        }
        action.run(params);
        return;
    }

    private void doShowWelcomePage(IWorkspaceAction.ActionParams paramObj) {

        // The welcome page is cached under the empty instance id, so only one instance exists and
        // it is reused.
        PlanningWelcomePage welcomePage = fWidgetCache.findWidget(PlanningWelcomePage.class, ""); //$NON-NLS-1$
        if (welcomePage == null) {
            welcomePage = new PlanningWelcomePage();
        }
        fBreadcrumb.resetBreadcrumbEntry();
        fBreadcrumb.updateBreadcrumb();

        setMainContent(welcomePage, paramObj, ""); //$NON-NLS-1$

        fCurrentAction = fWelcomeAction;
        fCurrentActionParams = paramObj;
    }

    /**
     * The search page is cached under the empty id, like the welcome page. The parameters must be
     * SearchParams because the predefined-query breadcrumb segment is built from them.
     */
    private void doSearch(IWorkspaceAction.ActionParams paramObj) {
        SearchPage searchPage = fWidgetCache.findWidget(SearchPage.class, ""); //$NON-NLS-1$
        if (searchPage == null) {
            searchPage = new SearchPage(new SearchPage.SearchPageAttrs(fProjectArea, this, RESULTPAGE_SIZE));
        }

        fBreadcrumb.createRootBreadcrumbEntry();
        fBreadcrumb.updateBreadcrumb();
        SearchPage.SearchParams searchParams = (SearchPage.SearchParams) paramObj;
        fBreadcrumb.createPredefQueryBreadcrumb(searchParams);

        setMainContent(searchPage, paramObj, ""); //$NON-NLS-1$

        fCurrentAction = fSearchAction;
        fCurrentActionParams = paramObj;
    }

    /**
     * A root breadcrumb entry is added only when the bar is empty. With a plan id, a cached editor
     * is shown directly; otherwise the plan loads in the background, while the action is recorded
     * and the menu refreshed right away. Without an id, the default view is replayed, meaning the
     * previous view or the welcome page.
     */
    private void doViewPlan(IWorkspaceAction.ActionParams paramObj) {
        Breadcrumbs.Segment[] breadcrumbEntries = fBreadcrumb.getBreadcrumbEntries();
        if (breadcrumbEntries.length == 0) {
            fBreadcrumb.createRootBreadcrumbEntry();
        }
        fBreadcrumb.updateBreadcrumb();

        PlanViewOptions viewParams = (PlanViewOptions) paramObj;
        if (viewParams.id != null) {
            if (!showCachedIterationPlan(viewParams.id, viewParams)) {
                /* it is another plan */
                if (PlanningUtil1.onDemand) {
                    fetchPlan2(viewParams);

                } else {
                    fetchPlan(viewParams);
                }
            }
            fCurrentAction = fViewPlanAction;
            fCurrentActionParams = viewParams;

            dojo.publish("rtc/plans/page/menu/refresh", new Object[] { this }); //$NON-NLS-1$
        } else {
            Console
                    .debug("incomprehensible plan view parameters, redirecting to default view! " + dojo.toJson(viewParams, true)); //$NON-NLS-1$
            doShowDefaultView(null);
        }
    }

    /**
     * Loads the record through the item store without the extra repository fetch used by
     * fetchPlan2.
     */
    private void fetchPlan(final PlanViewOptions viewOptions) {
        showIterationPlan(viewOptions);
    }

    /**
     * Fetches the plan through the client first; the resulting DTO itself is not used, and success
     * only continues into showIterationPlan.
     */
    private void fetchPlan2(final PlanViewOptions viewOptions) {

        IFuture<ResultDTO, TeamRepositoryException> future = new Future<ResultDTO, TeamRepositoryException>();
        future.setCallback(new IFuture.IResultCallback<ResultDTO>() {
            public void call(ResultDTO result) {
                showIterationPlan(viewOptions);
            }
        });

        future.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException exception) {
                Status status = null;
                // An illegal-argument or not-found failure is reported as an unavailable plan, and
                // any other failure as a status built from the exception.
                if ((Object) exception instanceof com.ibm.team.workitem.web.client.internal.rest.IllegalArgumentException
                        || (Object) exception instanceof ItemNotFoundException) {
                    status = StatusUtil.error("The plan is not available in the repository."); //$NON-NLS-1$
                } else {
                    status = StatusUtil.error(exception);
                }

                PlanningPageMain.this.showMessage(status);
                // remove plan parameter from page uri
                BrowserEnvironment.window.location.replace(PlanningUtil.getPlanWelcomeURI());
            }
        });
        fPlanningClient2.fetchPlan2(viewOptions.id, future);
    }

    /**
     * If the parameters carry an id that already has an editor, that editor is shown and no new
     * record is created. Otherwise a fresh record is set up in the item store with a plan type,
     * project area, label and loading flags, and it is opened in a new editor with no view
     * options.
     */
    private void doCreatePlan(IWorkspaceAction.ActionParams paramObj) {
        fBreadcrumb.createRootBreadcrumbEntry();
        fBreadcrumb.updateBreadcrumb();

        PlanCreationData data = (PlanCreationData) paramObj;
        if (data.id != null && showCachedIterationPlan(data.id, data)) {
            return;
        }

        PlanningItemStore store = fPlanningClient2.getItemStore();
        final IPlanRecord newPlanRecord = (IPlanRecord) store.newItem(ItemType.PlanRecord);
        IterationPlanDTO updates = new IterationPlanDTO();
        if (data.planTypeHandle != null) {
            updates.planType = data.planTypeHandle;
        } else {
            // Without an explicit plan type, the default type's id is combined from the project
            // area id and the default plan type id.
            String itemId = CombinedIdentifier.of(new Object[] { fProjectArea.getItemId(),
                    "com.ibm.team.apt.plantype.default" }); //$NON-NLS-1$
            updates.planType = UIItemHandle.itemHandleFrom(ItemType.PlanTypeDesc, itemId).getHandleValue();
        }
        updates.projectArea = fProjectArea.getHandleValue();
        updates.label = "New Plan"; //$NON-NLS-1$
        updates.alwaysLoadAllExecutionItems = false;
        updates.fetchChildrenOnDemand = true;

        final IPlanRecord planRecord = (IPlanRecord) store.updateItem(newPlanRecord, updates);
        final PlanEditor planEditorWidget = new PlanEditor(new PlanEditor.PlanEditorAttrs(planRecord, null, this));
        // Once the editor has no unsaved changes, the plan no longer counts as a new plan in the
        // menu.
        planEditorWidget.getSaveManager().addUnsavedChangesStateListener(new SaveManager.IUnsavedChangesListener() {
            public void saveStateChanged(boolean hasUnsavedChanges) {
                if (!hasUnsavedChanges) {
                    DirtyPlans.INSTANCE.removeNewPlan(planRecord);
                    dojo.publish("rtc/plans/page/menu/refresh", new Object[] { this }); //$NON-NLS-1$
                }
            }
        });

        setMainContent(planEditorWidget, paramObj, planRecord.getItemId());
        // Registered as a new plan only after the editor is shown, and then the menu is told to
        // refresh so the new entry appears.
        DirtyPlans.INSTANCE.addNewPlan(planRecord);
        dojo.publish("rtc/plans/page/menu/refresh", new Object[] { this }); //$NON-NLS-1$

        final JSMap<String> params = new JSMap<String>();
        params.put("id", planRecord.getItemId()); //$NON-NLS-1$
        // Deferred by a timeout so the address changes after this handler finishes. The new
        // address carries the record id, so a later create action with that id is answered by
        // showCachedIterationPlan instead of creating another record.
        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                BrowserEnvironment.window.location.replace(PlanningUtil.getPlanCreateURI(params));
            }
        }, 1);
    }

    /**
     * Runs the code synchronously on a new monitor and lets its exception propagate.
     */
    public <T, E extends Exception> T runWithProgress(IProgressRunnable<T, E> code) throws E {
        return code.run(new ProgressMonitor());
    }

    /**
     * Builds summary and details from the status exception, after unwrapping a JavaScriptException
     * to the value it threw. A cancelled operation uses its own message and description lines. Any
     * other repository exception appends its message to the summary and lists the message and
     * stack trace lines. A JSError lists its text and the lines of its stack. A string gives one
     * detail, and any other value is tried as an array. With no exception, details stay null.
     */
    public MessageHandle showMessage(Status status) {
        /* convert status to message box properties */
        Object object = status.exception;
        MessageBox.Detail[] details = null;
        String message = status.message;
        // Ensures a string for the substitution below.
        if (message == null)
            message = ""; //$NON-NLS-1$

        if (object instanceof JavaScriptException)
            object = ((JavaScriptException) object).getThrown();

        if (object instanceof TeamRepositoryException) {
            TeamRepositoryException tre = (TeamRepositoryException) object;
            details = JSArrays.create();
            if ((Object) tre instanceof TeamOperationCanceledException) {
                TeamOperationCanceledException toce = (TeamOperationCanceledException) (Object) tre;
                message = toce.getMessage();
                String[] description = toce.getDescription();
                for (String detail : description) {
                    JSArrays.push(details, new MessageBox.Detail(detail));
                }
            } else {
                // For example, summary "Save failed" with exception message "Conflict" becomes
                // "Save failed: Conflict".
                message = JSStrings.substitute("${0}: ${1}", new String[] { message, tre.getMessage() }); //$NON-NLS-1$
                JSArrays.push(details, new MessageBox.Detail(tre.getMessage()));
                String[] stacktrace = tre.getStacktrace();
                if (stacktrace != null && stacktrace.length > 0) {
                    for (String stacktraceElement : stacktrace)
                        JSArrays.push(details, new MessageBox.Detail(stacktraceElement));
                }
            }
        } else if (object instanceof JSError) {
            JSError jsError = (JSError) object;
            details = JSArrays.create();
            JSArrays.push(details, new MessageBox.Detail(jsError.toString()));
            if (Properties.isString(jsError, "stack")) { //$NON-NLS-1$
                String stackTrace = (String) Properties.getProperty(jsError, "stack"); //$NON-NLS-1$
                for (String element : JSStrings.split(stackTrace, "\n")) { //$NON-NLS-1$
                    JSArrays.push(details, new MessageBox.Detail(element));
                }
            }
        } else if (dojo.isString(object)) {
            details = JSArrays.create();
            JSArrays.push(details, new MessageBox.Detail(String.valueOf(object)));
        } else if (object != null) {
            /* try if array of error strings */
            try {
                details = JSArrays.create();
                Object[] arrayObject = (Object[]) object;
                for (Object obj : arrayObject) {
                    JSArrays.push(details, new MessageBox.Detail(String.valueOf(obj)));
                }
            } catch (Exception e) {
                details = JSArrays.create();
                JSArrays.push(details, new MessageBox.Detail(String.valueOf(object)));
            }
        }
        MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
        params.summary = message;
        params.type = convert(status.severity);
        params.closable = true;
        params.details = details;
        fMessageBox.showMessage(params);

        // A new handle replaces the current one, so hideMessage calls with older handles no longer
        // hide anything.
        fCurrentHandle = new MessageHandle();
        return fCurrentHandle;
    }

    public void hideMessage(MessageHandle handle, boolean fadeOut) {
        /* hide only if it is the current message */
        if (fCurrentHandle == handle) {
            fMessageBox.hideMessage(fadeOut);
        }
    }

    /**
     * Hides the message box whichever handle is current.
     */
    public void hideAllMessages(boolean fadeOut) {
        fMessageBox.hideMessage(fadeOut);
    }

    /**
     * ERROR and FATAL_ERROR share the error type. A severity outside these cases gives null.
     */
    protected static MessageBox.Type convert(Severity severity) {
        switch (severity) {
        case NONE:
            return MessageBox.Type.Ok;
        case INFO:
            return MessageBox.Type.Info;
        case WARNING:
            return MessageBox.Type.Warning;
        case ERROR:
        case FATAL_ERROR:
            return MessageBox.Type.Error;
        default:
            return null;
        }
    }

    /**
     * Returns true when the current editor already shows this plan as an unsaved new plan, and
     * then nothing changes. It also returns true after showing a cached editor and announcing it.
     * Returns false when the caller must load the plan.
     */
    private boolean showCachedIterationPlan(String iterationPlanId, IWorkspaceAction.ActionParams viewOptions) {
        /* it is the same as already shown */
        if (fCurrentWidget instanceof PlanEditor) {
            IPlanRecord planRecord = ((PlanEditor) fCurrentWidget).getPlanRecord();
            if (planRecord.isNew() && planRecord.getItemId().equals(iterationPlanId)) {
                /* current plan editor has been newly created */
                return true;
            }
        }

        /* look up a cached plan editor for this plan */
        PlanEditor cachedWidget = fWidgetCache.findWidget(PlanEditor.class, iterationPlanId);
        if (cachedWidget == null)
            return false;

        setMainContent(cachedWidget, viewOptions, iterationPlanId);
        publishPlanShown(iterationPlanId);

        return true;
    }

    /**
     * Loads the record by a state handle with no state. If the plan belongs to another project
     * area whose configuration is not loaded yet, that configuration is fetched first. Only then
     * is the editor built, shown and announced. Any failure along the way is shown through
     * errCallback.
     */
    private void showIterationPlan(final PlanViewOptions viewOptions) {
        final PlanningClient2 planningClient = PlanningClient2.getInstance();
        PlanningItemStore store = planningClient.getItemStore();
        final PlanningPageMain pageMain = this;

        final IFuture.IResultCallback<Object> errCallback = new IFuture.IResultCallback<Object>() {
            public void call(Object error) {
                showMessage(StatusUtil.error(error));
            }
        };
        final IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.stateHandleFrom(ItemType.PlanRecord, viewOptions.id,
                null);
        IFuture.IResultCallback<IPlanRecord> callback = new IFuture.IResultCallback<IPlanRecord>() {
            public void call(final IPlanRecord result) {
                final IUIItemHandle<IProjectArea> planProjectArea = result.getProjectArea();
                // Compares the plan's project area id with this page's own project area id.
                boolean differentProjectArea = planProjectArea.getItemId() != fProjectArea.getItemId();

                IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>() {
                    public void call(Void _void) {
                        PlanEditor.PlanEditorAttrs planEditorAttrs = new PlanEditor.PlanEditorAttrs(result, viewOptions, pageMain);
                        PlanEditor planEditorWidget = new PlanEditor(planEditorAttrs);
                        planEditorWidget.getSaveManager().addUnsavedChangesStateListener(new SaveManager.IUnsavedChangesListener() {
                            public void saveStateChanged(boolean hasUnsavedChanges) {
                                // Every change of the save state updates the dirty marker, and the
                                // plan is added to recently used plans only when it is clean.
                                DirtyPlans.INSTANCE.update(planHandle, hasUnsavedChanges);
                                if (!hasUnsavedChanges) {
                                    RecentlyUsedPlans.INSTANCE.addRecentlyUsed(planHandle);
                                }
                                dojo.publish("rtc/plans/page/menu/refresh", new Object[] { this }); //$NON-NLS-1$
                            }
                        });

                        PlanningPageMain.this.setMainContent(planEditorWidget, viewOptions, viewOptions.id);
                        PlanningPageMain.this.publishPlanShown(viewOptions.id);
                    }
                };

                // if not already loaded, load project config of plan
                if (differentProjectArea
                        && !((ProjectConfiguration) planningClient.getProjectConfiguration(planProjectArea)).isLoaded()) {
                    planningClient.fetchProjectConfiguration(planProjectArea, false, Future.<Void, Object> newInstance(
                            callback, errCallback, null));
                } else {
                    callback.call(null);
                }
            }
        };

        IFuture<IPlanRecord, Object> future = Future.<IPlanRecord, Object> newInstance(callback, errCallback, null);
        store.withItem(planHandle, future, new Flag[] {});
    }

    /**
     * Builds a new license page on each call and shows it under the empty instance id.
     */
    private void showLicenseMessagePage(String readLicenseMessage, IWorkspaceAction.ActionParams paramObj) {
        LicenseMessagePage.LicenseMessagePageParameters params = new LicenseMessagePage.LicenseMessagePageParameters();
        params.message = readLicenseMessage;
        LicenseMessagePage page = new LicenseMessagePage(params);
        setMainContent(page, paramObj, ""); //$NON-NLS-1$
    }

    /**
     * The DOM is swapped and the old page deactivated only when a different widget is shown. View
     * options and activation are applied on every call, so showing the same widget again with new
     * options reactivates it. Invalid options are logged, and the page is still activated.
     */
    private void setMainContent(_Widget widget, IWorkspaceAction.ActionParams options, String instanceId) {
        if (fCurrentWidget != widget) {
            deactivateCurrentWidgetIfPage();
            fCurrentWidget = widget;
            DomUtil.replaceChildren(widget.domNode, ftMainContentElement);
        }

        String title = "Plans"; //$NON-NLS-1$
        if (widget instanceof IPage) {
            IPage page = (IPage) widget;
            try {
                page.setViewOptions(options);
            } catch (IPage.InvalidOptionsException e) {
                Console.log(e);
            }
            page.onActivatePage();
            title = page.getPageLabel();
        }
        // The title is the page label for IPage widgets and "Plans" for any other widget.
        PlatformUI.getWorkbench().setTitle(title);
        /* remember new state of main content */
        fWidgetCache.addWidget(widget, instanceId);
        fContentLoaded.setValue(true);
    }

    /**
     * This topic differs from the menu topic that planOpened listens to, so publishing it does not
     * rebuild the breadcrumb here.
     */
    private void publishPlanShown(String iterationPlanId) {
        dojo.publish("rtc/plans/page/plan/opened", new Object[] { UIItemHandle.itemHandleFrom(ItemType.PlanRecord,
                iterationPlanId) });
    }

    /**
     * Unsubscribes every topic handler before the base class tears down the widget and the objects
     * it owns.
     */
    public void destroy(boolean preserveDom) {
        for (int i = 0; i < fSubscribeHandles.length; i++) {
            dojo.unsubscribe(fSubscribeHandles[i]);
        }
        super.destroy(preserveDom);
    }

    /**
     * Decides each run in this order: wait for the configuration, show the license page, or run
     * the wrapped method.
     */
    private static class DeferredWorkspaceAction extends DojoObject implements IWorkspaceAction {

        private PlanningPageMain fOuter;
        private IWorkspaceAction fAction;

        public DeferredWorkspaceAction(PlanningPageMain outer, IWorkspaceAction action) {
            fOuter = outer;
            fAction = action;
        }

        public void run(IWorkspaceAction.ActionParams paramObj) {
            /* check if the action should be postponed till project configuration is available */
            if (!fOuter.fProjectConfiguration.isLoaded()) {
                // Overwrites any earlier postponed action, so only the most recent request
                // survives until the configuration has loaded.
                fOuter.fLastAction = new LastAction(fOuter, fAction, paramObj);
            } else if (!fOuter.fProjectConfiguration.hasReadLicense()) {
                fOuter.showLicenseMessagePage(fOuter.fProjectConfiguration.getReadLicenseMessage(), paramObj);
            } else {
                fAction.run(paramObj);
            }

        }
    }

    /**
     * Replays a postponed action after loading. The license is checked again because the
     * configuration is now known, and the raw method runs directly so it is not postponed a second
     * time.
     */
    private static class LastAction extends DojoObject {

        private PlanningPageMain fOuter;
        private IWorkspaceAction fAction;
        private IWorkspaceAction.ActionParams fParams;

        public LastAction(PlanningPageMain outer, IWorkspaceAction action, IWorkspaceAction.ActionParams params) {
            assert (outer != null && action != null);
            fOuter = outer;
            fAction = action;
            fParams = params;
        }

        public void execute() {
            if (!fOuter.fProjectConfiguration.hasReadLicense()) {
                fOuter.showLicenseMessagePage(fOuter.fProjectConfiguration.getReadLicenseMessage(), fParams);
            } else {
                fAction.run(fParams);
            }
        }
    }

}
