/*
 * Shows a plan's items in an editor tab. One shared ViewModel drives whichever of three viewers is
 * active: a grid, a taskboard or a Kanban board. Plan modes are fetched for the plan and listed in
 * a modes widget. Once the plan model has loaded, applyViewOptionsWithRefresh chooses a mode and
 * applyPlanMode loads the attributes that mode depends on. onAttributeInitialize then installs the
 * mode's viewer, sorter, filters, colorizers and bar configuration in one model update, and a
 * delayed timer initializes the plan-check attributes. Ctrl or Cmd plus Enter creates work items
 * or links next to the focused entry.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.client.internal.util.PlanLoadingState;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumnProvider;
import com.ibm.team.apt.shared.ui.internal.progress.BarConfigurationPublisher;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryColorizer;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.apt.shared.ui.internal.sorting.RankingPlanItemSorter;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode;
import com.ibm.team.apt.shared.ui.internal.viewmodes.ScrumBoardViewMode;
import com.ibm.team.apt.shared.ui.internal.viewmodes.TaskboardViewMode;
import com.ibm.team.apt.shared.ui.internal.viewmodes.TreeViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.TreeViewMode;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningAdvancedProperties;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.apt.web.ui.editor.AbstractPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;
import com.ibm.team.apt.web.ui.editor.PlanViewOptions;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CreateLinkAction;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GroupProgressCell;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanItemRow;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlannedItemsTableStyle;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban.KanbanViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard.TaskboardViewer;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.PrintEventMonitor;
import com.ibm.team.apt.web.ui.internal.editor.RefreshManager;
import com.ibm.team.apt.web.ui.internal.editor.actions.AllItemsLoader;
import com.ibm.team.apt.web.ui.internal.editor.actions.ApplyRankAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.CollapseAllAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DynamicLabelParameters;
import com.ibm.team.apt.web.ui.internal.editor.actions.ExpandAllAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.ExportToCSVAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.MigrateRankAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlanSelectionAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.Separator;
import com.ibm.team.apt.web.ui.internal.editor.actions.StickyNoteDisplayModeAllAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.WorkItemMenuAction;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeClient;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeConfigWidget;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModesWidget;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode.PlanViewList;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode.ResolvedPlanModeList;
import com.ibm.team.apt.web.ui.internal.filter.ScopeFilterAdapter;
import com.ibm.team.apt.web.ui.internal.progress.ProgressMonitor;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.apt.web.ui.internal.util.WorkItemUtil;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.Platform;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IEditable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.LabelGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.model.TableViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2;
import com.ibm.team.rtc.foundation.web.ui.model.OutplacedFilter;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.rtc.foundation.web.ui.util.DefaultVisibilityAdjuster;

import java.util.List;

/**
 * The tab passes itself to its board viewers, actions and filters as plan-model context,
 * resolved-plan-mode context, attribute dependent and service provider. It receives plan load
 * events from the editor through IPlanLoadListener.
 */
public class PlannedItemsTab extends AbstractPlanEditorTab implements PlanEditor.IPlanLoadListener,
                                                                      IPlanModelContext,
                                                                      AbstractBoardViewer.IResolvedPlanModeContext,
                                                                      IPlanningAttributeDependent,
                                                                      IServiceProvider {
    
    /**
     * Await.condition holds back runnables until this returns true. That requires no plan load in
     * progress, a plan model, a modes widget with input, and stored view options. The work-item
     * menu, view option application and plan mode application all wait on this condition.
     */
    private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
        
        @Override
        public boolean evaluate() {
            if (fInPlanLoad) {
                return false;
            }
            
            if (fPlanModel == null || fPlanModesWidget == null || fPlanModesWidget.getInput() == null || fViewOptions == null) {
                return false;
            }
            
            return true;
        }
        
    };
    
    /**
     * applyPlanMode registers this listener on the active mode only and removes it from the mode
     * it replaces. A change report from the active mode reapplies it with refresh set to true, so
     * the same-id shortcut in applyPlanMode is skipped. Reports from any other mode are ignored.
     */
    private final ResolvedPlanMode.IResolvedPlanModeListener fPlanModeListener = new ResolvedPlanMode.IResolvedPlanModeListener() {
        
        @Override
        public void onChanged(int type, ResolvedPlanMode planMode) {
            if (planMode != fActivePlanMode) {
                return;
            }
            applyPlanMode(fActivePlanMode, true);
        }
        
    };
    
    /**
     * Holds the viewer currently attached to fViewModel, which is the one whose element sits in
     * fViewerContainer. It starts as fGridViewer and is swapped in onAttributeInitialize.
     */
    private IViewModelViewer2 fCurrentViewer;
    private GridViewer fGridViewer;
    private TaskboardViewer fTaskboardViewer;
    private KanbanViewer fKanbanViewer;
    private ViewModel fViewModel;
    private IProjectConfiguration fProjectConfiguration;
    private IPlanModel fPlanModel;
    /**
     * Filled asynchronously by fetchCustomAttributeInPlanType. It is handed to a mode only when
     * applyPlanMode makes that mode active, so a mode applied before the fetch completes gets the
     * previous value.
     */
    private String fCustomAttributeInPlanType;
    /**
     * The comparator now installed in fViewModel. It is kept so it can be removed when the active
     * mode supplies a different instance.
     */
    private IViewEntryComparator fSortMode;
    /**
     * The filter array now installed in fViewModel. It is compared by identity with the array the
     * active mode returns.
     */
    private IViewEntryFilter[] fFilters;
    /**
     * The restricted-scope view filter installed by handleScopeViewFilter. It is kept so a
     * different one can replace it.
     */
    private IViewEntryFilter fRestrictedScopeFilter;
    /**
     * The colorizers now bound to fViewModel. They are unbound by setting their view model to null
     * when the mode supplies a different array.
     */
    private QuickQueryColorizer[] fColorizers;
    /**
     * The plan-check identifiers that were last initialized. The plan-check timer compares them by
     * id with the active mode's checks to decide whether old check results must be discarded.
     */
    private IPlanningAttributeIdentifier[] fPlanChecks;
    private BarConfigurationPublisher fBarConfigurationPublisher;    
    private PlanModeClient fPlanModeClient;
    private PlanModesWidget fPlanModesWidget;
    private PlanModeConfigWidget fPlanModeConfigWidget;
    private ResolvedPlanMode fActivePlanMode;
    /**
     * Set from the planElement view option in applyViewOptionsWithRefresh. revealPlanElement
     * consumes it and always resets it to null.
     */
    private IPlanElement fPlanElementToReveal;
    private HTMLElement fViewerContainer;
    private PlannedItemsTabOptions fViewOptions;
    
    /**
     * Delay, in milliseconds as window.setTimeout expects, between the end of attribute
     * initialization and the start of plan-check initialization.
     */
    private static final int PLAN_CHECK_TIMEOUT= 1500;
    /**
     * Zero means no plan-check timer is pending. clearPlanCheckTimeout and the timer body both
     * rely on this.
     */
    private int fPlanCheckTimeoutHandle = 0;
    /**
     * True from onBeforePlanLoad until onPlanLoaded. While it is true, fgLoadedCondition stays
     * false, so no deferred mode work runs against a model that is being replaced.
     */
    private boolean fInPlanLoad = false;
    private final QuickQueryDefinition fQuickQueryDefinition = new QuickQueryDefinition(this);
    
    /**
     * Card sizes are kept per plan mode: the context is the id of the active mode, so
     * getPlanMode() must be non-null whenever the manager asks for it. The default size comes from
     * the CARD_SIZE parameter of the mode's first IViewModeDescription. When the mode has no
     * description, or that parameter does not parse to a size, MEDIUM is used.
     */
    public PlannedItemsTab(PlanEditorTabParameters args, HTMLElement node) {
        super(args);
        
        
        fCardSizeManager = new CardSizeManager(
                new CardSizeManager.ContextBuilder() {
                    @Override
                    public String getContext() {
                        return getPlanMode().getPlanMode().getId();
                    }
                },
                new CardSizeManager.DefaultCardSizeBuilder() {
                    @Override
                    public CardDisplaySize getDefaultCardSize() {
                        
                        // Only the first description counts. Further descriptions of the same mode
                        // never influence the default card size.
                        IViewModeDescription[] descriptions =
                                getPlanMode().getConfigurationElements(IViewModeDescription.class);
                        CardDisplaySize cardDisplaySize = null;
                        if (descriptions.length > 0) {
                            cardDisplaySize =
                                    CardDisplaySize.fromString(descriptions[0].getParameter(CARD_SIZE_PARAMETER));
                        }
                        return cardDisplaySize == null ? DEFAULT_CARD_SIZE : cardDisplaySize;
                    }
                });
        
        // The monitor starts here and lives until destroy. activateTab adds its print listener and
        // deactivateTab removes it.
        fPrintStatusMonitor = new PrintEventMonitor();
        fPrintStatusMonitor.activate();
    }
    
    public CardSizeManager getCardSizeManager() {
        return fCardSizeManager;
    }

    public PlanEditor getPlanEditor() {
        return fPlanEditor;
    }
    
    public QuickQueryDefinition getQuickQueryDefinition() {
        return fQuickQueryDefinition;
    }

    /**
     * Builds a label gadget whose text is the row and column identifiers joined by a comma and a
     * space. For example, row "r1" and column "c2" give "r1, c2".
     */
    private IHTMLGadgetFactory<?> createCellGadgetFactory(TableRow row,
            TableColumn column,
            Object input) {
        return new LabelGadgetFactory(row.getIdentifier() + ", " + column.getIdentifier(), null);
    }

    /**
     * Builds the tab's widgets in an order that matters. The view model comes first because the
     * viewers, toolbar actions and key handler all capture it. The plan-mode client must exist
     * before both mode widgets that take it. The editor listener is registered only after every
     * action the mode logic touches has been created.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void postCreate() {
        super.postCreate();
        
        // Created before anything else in the tab because every viewer and toolbar action below
        // receives this same instance.
        fViewModel = new ViewModel();
        
        // grid viewer
        PlanGadgetFactory gadgetFactory = new PlanGadgetFactory(this);
        PlannedItemsTableStyle planItemsTableStyle = new PlannedItemsTableStyle();
        fGridViewer = new GridViewer(new GridViewer.GridViewerAttrs(gadgetFactory, planItemsTableStyle));
        
        // taskboard viewer
        final PlannedItemsTab plannedItemsTab = this;
        // Both board viewers share one parameter object. The tab fills every context role itself,
        // and the board gets a secondary scrollbar.
        final AbstractBoardViewer.AbstractBoardViewerParameters parameters = new AbstractBoardViewer.AbstractBoardViewerParameters()
                .fCardSizeManager(fCardSizeManager)
                .fPlanModelContext(this)
                .fPlanningAttributeDependent(this)
                .fServiceProvider(this)
                .fResolvedPlanModeContext(plannedItemsTab)
                .fHasSecondaryScrollbar(true);
                
        
        fTaskboardViewer = new TaskboardViewer(parameters);
        
        // Kanban viewer
        fKanbanViewer = new KanbanViewer(parameters);
        
        // initialize default viewer
        fCurrentViewer = fGridViewer;
        fViewModel.setViewer(fGridViewer);
        // OutplacedFilter is added as a parent visibility filter once. It stays on the view model
        // across every mode and viewer switch.
        fViewModel.addParentVisibilityFilter(new OutplacedFilter());
        
        dojo.addClass(domNode, "com-ibm-team-apt-web-ui-PlannedItemsTab");
        
        final HTMLElement toolbar = (HTMLElement) dojo.create(HTMLTags.DIV, null);
        dojo.addClass(toolbar, "planned-item-toolbar");

        fToolbarManager = new SimpleToolbarManager();
        
        // the work item menu is added once the plan is loaded
        Await.condition(fgLoadedCondition, "PlannedItemsTab.postCreate", new Window.IDeferredRunnable() {
            @Override
            public void run() {
                WorkItemMenuAction workItemMenuAction = 
                        new WorkItemMenuAction(plannedItemsTab, plannedItemsTab, fViewModel,
                                null, false, getDynamicLabelParameters());
                fToolbarManager.addAction(workItemMenuAction);
            }
        });
        fToolbarManager.createToolbar(toolbar);
        
        // The client is bound to the plan's project area. Every later fetch of plan modes or plan
        // views goes through it.
        fPlanModeClient = new PlanModeClient(getPlanEditor().getPlanRecord().getProjectArea(), PlanningClient2.getInstance());
        
        // plan mode Tabs
        {
            PlanModesWidget.PlanModesWidgetParams params = new PlanModesWidget.PlanModesWidgetParams();
            params.planEditor = fPlanEditor;
            params.plannedItemsTab = this;
            params.planModeClient = fPlanModeClient;

            fPlanModesWidget = new PlanModesWidget(params);
            // The widget stays disabled until applyViewOptionsWithRefresh reveals a mode.
            // onBeforePlanLoad disables it again for every reload.
            fPlanModesWidget.setEnabled(false);
            domNode.appendChild(fPlanModesWidget.domNode);
            domNode.appendChild(toolbar);
        }
        
        // plan mode config widgets
        {
            PlanModeConfigWidget.PlanModeConfigWidgetParameters params = new PlanModeConfigWidget.PlanModeConfigWidgetParameters();
            params.plannedItemsTab = this;
            params.planModesWidget = fPlanModesWidget;
            params.planModeClient = fPlanModeClient;
            
            fPlanModeConfigWidget = new PlanModeConfigWidget(params);
            domNode.appendChild(fPlanModeConfigWidget.domNode);
            
            // set the config widget to modify this tab
            fPlanModesWidget.setConfigWidget(fPlanModeConfigWidget);
        }
        
        // and pre-populate plan modes from the server
        if (PlanningUtil1.onDemand) {
            Future<PlanViewList, Object> onPlanViews = new Future<PlanViewList, Object>();
            onPlanViews.setErrCallback(fErrCallback);
            onPlanViews.setCallback(new IResultCallback<PlanViewList>() {
                public void call(PlanViewList result) {
                    fPlanModesWidget.setStaticInput(result.getResolvedPlanViews(), result.getSimplePlanViews());
                }
            });
            fPlanModeClient.fetchPlanViews(fPlanEditor.getPlanRecord(), fPlanEditor.getPlanModes(), extractRequestedPlanMode(), onPlanViews);
        } else {
            Future<ResolvedPlanModeList, Object> onPlanModes = new Future<ResolvedPlanModeList, Object>();
            onPlanModes.setErrCallback(fErrCallback);
            onPlanModes.setCallback(new IResultCallback<ResolvedPlanModeList>() {
                public void call(ResolvedPlanModeList result) {
                    fPlanModesWidget.setInput(result);
                }
            });
            fPlanModeClient.fetchResolvedPlanModes(fPlanEditor.getPlanRecord(), fPlanEditor.getPlanModes(), onPlanModes);
        }
        
        // doRefreshPlanModes is looked up by its name as a string. Renaming that method would
        // break this registration without any compile error.
        final RefreshManager.IRefreshParticipant refreshContributor = (RefreshManager.IRefreshParticipant) Functions.getFunction(this, "doRefreshPlanModes");
        fPlanEditor.getRefreshManager().addRefreshContributor(refreshContributor);
        
        // The container is appended last to the tab node and cleared on both sides. It is meant to
        // hold exactly one viewer element, because the viewer swaps in onAttributeInitialize
        // append the new element and then remove the first child.
        fViewerContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().style(new CSS2Properties.CSS2Attrs().clear("both")), domNode, dojo.Position.last);
        // At this point fCurrentViewer is always fGridViewer, so the grid is the element placed in
        // the container.
        if (fCurrentViewer instanceof GridViewer) {
            fGridViewer.placeAt(fViewerContainer);
        } else if(fCurrentViewer instanceof TableViewer) {
            fViewerContainer.appendChild(((TableViewer) fCurrentViewer).getHTMLElement());
        }
        
        // Sets the base text direction of the grid and subscribes to later direction changes
        // before any content is shown.
        setUpBidi();
        
        // The sticky-note size actions are added to the toolbar before the other actions. They
        // start hidden and are shown only for new-style boards.
        createStickyActions();

        // Collapse and Expand All get disabled in applyPlanMode for board modes that have no group
        // mode.
        fCollapseAllAction = new CollapseAllAction(fViewModel);
        fToolbarManager.addAction(fCollapseAllAction);
        
        // Expand All gets an AllItemsLoader so that children not yet loaded are fetched. The
        // loader's listener is built by ExpandAllAction for the same view model.
        fExpandAllAction = new ExpandAllAction(fViewModel, new AllItemsLoader(fViewModel, ExpandAllAction.newItemLoadedListener(fViewModel)));        
        fToolbarManager.addAction(fExpandAllAction);
        
        // Apply Rank receives the Expand All action. Whether Apply Rank or Migrate Rank is visible
        // is decided per mode in applyRankActions.
        fApplyRankAction = new ApplyRankAction(fViewModel, fExpandAllAction);
        fMigrateRankAction = new MigrateRankAction(fViewModel);
        fToolbarManager.addAction(fMigrateRankAction);
        fToolbarManager.addAction(fApplyRankAction);
        fToolbarManager.addItem(new Separator(null));
        
        
        // CSV export gets its own AllItemsLoader with no item-loaded listener. The tab is passed
        // twice, once for each context role the export needs.
        ExportToCSVAction exportToCSVAction = new ExportToCSVAction(fViewModel, this, this, new AllItemsLoader(fViewModel, null));
        fToolbarManager.addAction(exportToCSVAction);
        fToolbarManager.addItem(new Separator(null));
        
        // Registers the tab with the editor for the current plan model and for later reloads.
        // These reach the tab through onBeforePlanLoad and onPlanLoaded.
        fPlanEditor.withPlanModel(this);
        fPlanEditor.addReloadListener(this);

        // add to the live subscriptions so that when the plan needs a refresh, we can reload the items in that plan
        dojo.SubscribeHandle onPlanNeedsRefresh = dojo.subscribe("rtc/plans/page/plan/torefresh", this, "refreshItemsInPlan");
        JSArrays.push(fSubscribeHandles, onPlanNeedsRefresh);
        
        final PlannedItemsTab plannedItemsTab_2 = this;
        // 13 is the Enter key
        fOnCtrlEnterHandle = Platform.getInstance().getService(IKeyBindingService.class).registerKey(13, KeyboardEventType.KEY_DOWN,
                new IKeyBindingService.IKeyListener() {
                    public void handle(KeyboardEvent event) {
                        boolean mac = dojo.isMac();
                        // On a Mac the Command key (metaKey) plays the role of Control, so
                        // Cmd+Enter and Ctrl+Enter do the same job on each platform.
                        boolean controlKey = (mac) ? event.metaKey : event.ctrlKey;
                        if (controlKey) {
                            final boolean shiftKey = event.shiftKey;
                            final Future<IPlanElement, Object> onWorkItemCreated = new Future<IPlanElement, Object>();
                            // Creation errors go to onError, looked up by name in the same way as
                            // fErrCallback.
                            onWorkItemCreated.setErrCallback((IResultCallback) Functions.getFunction(plannedItemsTab_2, "onError"));

                            // Grid branch. New items are placed relative to the grid's focused
                            // entry, which may be null.
                            if (fCurrentViewer == fGridViewer) {
                                final IViewEntry<? extends IMappable> focusedViewEntry = fGridViewer.getFocusedViewEntry();
                                // The default action is cancelled before the Shift check.
                                // Shift+Ctrl+Enter with no focused entry is therefore swallowed
                                // and creates nothing.
                                event.preventDefault();
                                if (shiftKey && focusedViewEntry == null) {
                                    // Shift-Control-Enter is supported only if a Work Item is selected
                                    // return now otherwise if shift is pressed but no item is selected
                                    // a regular work item would be created instead of a child work item
                                    return;
                                }
                                // Runs once the new element exists. It looks up the element's
                                // primary entry, which is absent if the element is not shown. With
                                // Shift, it expands the previously focused entry so the new child
                                // is visible, scrolls the row into view, and starts inline editing
                                // in a separate timer task outside the read function.
                                IResultCallback<IPlanElement> callback = new IResultCallback<IPlanElement>() {
                                    @Override
                                    public void call(final IPlanElement planElement) {
                                        fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                                            public Void run(IViewModelReader readAccessor) throws RuntimeException {
                                                IViewEntry<IPlanElement> newViewEntry = readAccessor.getEntryNavigator(true).findPrimaryEntry(planElement);
                                                if (newViewEntry == null) {
                                                    return null;
                                                }
                                                if (shiftKey) {
                                                    fCurrentViewer.setExpandedState(focusedViewEntry, true);
                                                }
                                                final ViewEntryGadget viewEntryGadget = fGridViewer.getViewEntryGadget(newViewEntry);
                                                if (viewEntryGadget != null) {
                                                    if (viewEntryGadget instanceof PlanItemRow) {
                                                        ((PlanItemRow) viewEntryGadget).scrollIntoView();
                                                    }
                                                    BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                                                        public void run() {
                                                            viewEntryGadget.doBeginEdit();
                                                        }
                                                    }, 10);
                                                }
                                                return null;
                                            }
                                        });
                                    }
                                };
                                onWorkItemCreated.setCallback(callback);
                                // In tree view modes, the dynamic label parameters decide between
                                // creating a work item and creating a link. If they are null or
                                // not visible, nothing is created in this branch.
                                if (fActivePlanMode != null && fActivePlanMode.getViewModelTransformer(plannedItemsTab_2) instanceof TreeViewMode) {
                                    // The return value is ignored because the call refreshes
                                    // fDynamicLabelParameter. When it returns early (no link type,
                                    // the duplicate link label, or the same label as before), the
                                    // field keeps its earlier value and that value is used below.
                                    getDynamicLabelParameters();
                                    if (fDynamicLabelParameter != null && fDynamicLabelParameter.fIsVisible) {
                                        if (!fDynamicLabelParameter.fIsOslcLinkType) {
                                            WorkItemUtil.createNewWorkItemInViewer(fPlanModel, plannedItemsTab_2, fViewModel,
                                                    focusedViewEntry, event.shiftKey, onWorkItemCreated);
                                        } else {
                                            // For OSLC link types, Shift links from the focused
                                            // entry itself. Without Shift, the link is made from
                                            // the focused entry's parent. If that parent is not a
                                            // plan element, a work item is created instead.
                                            Object rowEntryParent;
                                            rowEntryParent = EntryUtils.getParent(focusedViewEntry).getElement();
                                            if (event.shiftKey) {
                                                CreateLinkAction shiftCTRLEnterCreateLinkAction = new CreateLinkAction(getLinkType(), Endpoint.Target,
                                                        plannedItemsTab_2, PlanSelectionAction.getSelectedElementsFor(focusedViewEntry).toArray(),
                                                        fDynamicLabelParameter, false);
                                                shiftCTRLEnterCreateLinkAction.handle();
                                            } else if (!(rowEntryParent instanceof IPlanElement)) {
                                                // If the item is a primary section Work Item, we still need to create a
                                                // Work Item instead of a link
                                                WorkItemUtil.createNewWorkItemInViewer(fPlanModel, plannedItemsTab_2, fViewModel,
                                                        focusedViewEntry, event.shiftKey, onWorkItemCreated);
                                            } else {
                                                CreateLinkAction ctrlEnterCreateLinkAction = new CreateLinkAction(getLinkType(), Endpoint.Target,
                                                        plannedItemsTab_2, PlanSelectionAction.getSelectedElementsFor(EntryUtils.getParent(focusedViewEntry)).toArray(),
                                                        fDynamicLabelParameter, false);
                                                ctrlEnterCreateLinkAction.handle();
                                            }
                                        }
                                    }
                                } else {
                                    // Modes other than the tree view always create a work item
                                    // relative to the focused entry.
                                    WorkItemUtil.createNewWorkItemInViewer(fPlanModel, plannedItemsTab_2, fViewModel, focusedViewEntry, event.shiftKey, onWorkItemCreated);
                                }
                                
                            } else {
                                // Board branch. The focused entry comes only from an
                                // AbstractBoardViewer and is null for any other viewer.
                                IViewEntry focusedIViewEntry;
                                focusedIViewEntry = (fCurrentViewer instanceof AbstractBoardViewer) ? ((AbstractBoardViewer) fCurrentViewer)
                                                .getFocusedIViewEntry() : null;
                                event.preventDefault();
                                
                                // After creation, the new element's card is scrolled into view
                                // only when its gadget is a TaskNote. Editing of the card summary
                                // then starts in a zero-delay timer task, after the read function
                                // has returned.
                                IResultCallback<IPlanElement> callback = new IResultCallback<IPlanElement>() {
                                    public void call(final IPlanElement planElement) {
                                        fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                                            public Void run(IViewModelReader readAccessor) throws RuntimeException {
                                                IViewEntry<IPlanElement> newViewEntry = readAccessor.getEntryNavigator(true).findPrimaryEntry(planElement);
                                                if (newViewEntry == null) {
                                                    return null;
                                                }
                                                final IHTMLGadget gadget = ((AbstractBoardViewer) fCurrentViewer).getViewEntryGadget(newViewEntry);
                                                if (gadget instanceof TaskNote) {
                                                    dijit.scrollIntoView(gadget.getHTMLElement());
                                                    BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                                                        public void run() {
                                                            ((IEditable) ((TaskNote) gadget).getSummaryGadget()).startEditing();
                                                        }
                                                    }, 0);
                                                }
                                                return null;
                                            }
                                        });
                                    }
                                };
                                onWorkItemCreated.setCallback(callback);
                                // Boards also need visible dynamic label parameters before
                                // anything is created. An OSLC link category raises a
                                // JavaScriptException instead of creating anything.
                                getDynamicLabelParameters();
                                if (fDynamicLabelParameter != null && fDynamicLabelParameter.fIsVisible) {
                                    if (!fDynamicLabelParameter.fIsOslcLinkType) {
                                        WorkItemUtil.createNewWorkItemInViewer(fPlanModel, plannedItemsTab_2, fViewModel, focusedIViewEntry, shiftKey, onWorkItemCreated);
                                    } else {
                                        // OSLC Link categories are not supported in Plan Boards
                                        throw new JavaScriptException("There is no such thing as OSLC link type child for the AbstractBoardViewModes.");
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Handles the plan refresh topic. Entries whose element is not an IPlanElement are skipped;
     * for example, three entries holding two plan elements refresh two items. An empty result
     * starts no update. Otherwise beginUpdate is paired with endUpdate in both the success and the
     * error callback, so the viewer never stays in update mode after the refresh.
     */
    private void refreshItemsInPlan(Object args) {
        @SuppressWarnings("unchecked")
        List<IViewEntry<?>> viewEntries = (List<IViewEntry<?>>) args;

        JSArray<IPlanElement> items = JSArray.create();

        for(IViewEntry<?> viewEntry : viewEntries) {
            Object element = viewEntry.getElement();
            if ( ! (element instanceof IPlanElement)) {
                continue;
            }
            IPlanElement planElement = (IPlanElement) element;
            items.push(planElement);
        }

        if (items.length > 0) {
            Future<Void, Object> future = new Future<Void, Object>();
            future.setCallback(new IResultCallback<Void>() {
                public void call(Void result) {
                    fCurrentViewer.endUpdate();
                    // Need to clear the work item cache so that work item store get fresh copies of work items.
                    dojo.publish("workitem/cache/refresh");
                }
            });

            future.setErrCallback(new IResultCallback<Object>() {
                public void call(Object error) {
                    fCurrentViewer.endUpdate();
                    IMessageService messageService = getService(IMessageService.class);
                    messageService.showMessage(StatusUtil.error(error));
                }
            });
            fCurrentViewer.beginUpdate();
            PlanningClient2.getInstance().refreshItemsInPlan(items, fPlanModel, future);
        }
    }

    /**
     * Combines the plan record's ranking mode with the project's process nature and asks the
     * active mode for its comparator. It needs fPlanModel, fActivePlanMode and
     * fProjectConfiguration set; applyRankActions calls it only after applyPlanMode has set the
     * active mode.
     */
    public IViewEntryComparator getSortMode() {
        IPlanRecord planRecord = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
        String rankingMode = planRecord.getRankingMode();
        IViewEntryComparator comparator = fActivePlanMode.getViewEntryComparator(
                fProjectConfiguration.getProcessNature(), rankingMode, fPlanModel);
        return comparator;
    }

    /**
     * Reads the "planMode" property from the editor's view options. It returns null when no
     * options exist or the property is absent.
     */
    private String extractRequestedPlanMode() {
        IWorkspaceAction.ActionParams viewOptions = fPlanEditor.getViewOptions();
        String planModeId = null;
        if (viewOptions != null) {
            planModeId = (String) Properties.getProperty(viewOptions, "planMode");
        }
        return planModeId;
    }

    public ViewModel getViewModel() {
        return fViewModel;
    }

    /**
     * Dropping the active mode makes the next view option application choose a mode again, and
     * makes applyPlanMode do a full apply instead of the same-id shortcut. Clearing the timer
     * stops plan checks from running against the model being replaced.
     */
    @Override
    public void onBeforePlanLoad() {
        fInPlanLoad = true;
        if (fPlanModesWidget != null) {
            fPlanModesWidget.setEnabled(false);
        }
        fActivePlanMode = null;
        clearPlanCheckTimeout();
    }

    /**
     * The load flag is cleared first, so fgLoadedCondition can pass once the fields below are set.
     * The model update resets the transformer and input so entries of the old model are dropped.
     * The view options are then reapplied with refresh forced to true, so even the mode already
     * shown is applied again to the new model.
     */
    @Override
    public void onPlanLoaded(final IPlanModel planModel) {
        fInPlanLoad = false;
        
        // The delayed-children loading mode is derived from the plan record's advanced property,
        // and only for a defined model.
        if (Undefined.isDefined(planModel)) {
            IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
            IPlanRecord planRecord = resolvedPlan.getPlanRecord();
            fViewModel.setDelayedChildrenLoadingMode(PlanningAdvancedProperties.getPlanShouldFetchAllChildrenOnDemand(planRecord));
        }

        
        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                fPlanModel = planModel;
                fProjectConfiguration = PlanningClient2.getInstance().getProjectConfiguration(
                        ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea());
                fViewModel.setModelTransformer(null);
                fViewModel.setInput(null);
                // The plan type arrives asynchronously. A mode applied right after this may still
                // receive the previous custom attribute value.
                fetchCustomAttributeInPlanType();

                applyViewOptionsWithRefresh(fViewOptions, true);
                
                if (fPlanModel != null
                        && ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getItemId() == ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getItemId()) {
                    fPlanModesWidget.refresh();
                }
                
                return null;
            }
        });
    }

    /**
     * Resolves the plan type handle through the item store and keeps its custom iteration
     * attribute. A failure goes to onError through fErrCallback and leaves the field unchanged.
     */
    private void fetchCustomAttributeInPlanType() {
        IResolvedPlan resolvedPlan = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class));
        IUIItemHandle<IPlanType> planTypeHandle = resolvedPlan.getPlanRecord().getPlanType();
        IPlanningItemStore store = PlanningClient2.getInstance().getItemStore();
        Future<IPlanType, Object> future = new Future<IPlanType, Object>();
        future.setErrCallback(fErrCallback);
        future.setCallback(new IResultCallback<IPlanType>() {
            @Override
            public void call(IPlanType planType) {
                fCustomAttributeInPlanType = planType.getCustomIterationAttribute();
            }
        });
        
        store.withItem(planTypeHandle, future);
    }

    /**
     * Called by the refresh manager through the name lookup in postCreate. The grid's focused
     * entry is cleared first. Both branches reapply the stored view options once the new modes
     * arrive and then complete the manager's future. Errors go to that future's error callback
     * instead of fErrCallback, so the manager learns about the failure.
     */
    private void doRefreshPlanModes(final IPlanRecord newPlanRecord,
            final IFuture<Void, Object> future) {
        if (fCurrentViewer instanceof GridViewer) {
            fGridViewer.clearFocusedViewEntry();
        }
        
        if (PlanningUtil1.onDemand) {
            Future<PlanViewList, Object> onPlanViews = new Future<PlanViewList, Object>();
            onPlanViews.setErrCallback(future.getErrCallback());
            onPlanViews.setCallback(new IResultCallback<PlanViewList>() {
                public void call(PlanViewList result) {
                    fPlanModesWidget.setStaticInput(result.getResolvedPlanViews(), result.getSimplePlanViews());
                    applyViewOptions(fViewOptions);
                    future.callback(null);
                }
            });
            // The refetch reuses the plan view handles the widget already has, and Flag.Refresh is
            // passed with them.
            fPlanModeClient.fetchPlanViews(fPlanEditor.getPlanRecord(), fPlanModesWidget.getPlanViewHandles(), extractRequestedPlanMode(), onPlanViews, Flag.Refresh);
        } else {
            // With the input cleared, fgLoadedCondition stays false until the new list is set, so
            // deferred mode work waits for fresh modes.
            fPlanModesWidget.setInput(null);
            
            Future<ResolvedPlanModeList, Object> onPlanModes = new Future<ResolvedPlanModeList, Object>();
            onPlanModes.setErrCallback(future.getErrCallback());
            onPlanModes.setCallback(new IResultCallback<ResolvedPlanModeList>() {
                public void call(ResolvedPlanModeList result) {
                    fPlanModesWidget.setInput(result);
                    applyViewOptions(fViewOptions);
                    future.callback(null);
                }
            });
            
            fPlanModeClient.fetchPlanModesForPlan(newPlanRecord, onPlanModes, Flag.Refresh);
        }
    }

    /**
     * Grid activity, the config widget and the Ctrl+Enter binding are switched on. A print
     * listener is added on each activation: before printing, the grid's virtual map is saved, and
     * after printing it is handed back and cleared. deactivateTab removes all listeners, so
     * activations do not pile up listeners.
     */
    @Override
    public void activateTab() {
        if (fCurrentViewer instanceof GridViewer) {
            fGridViewer.setActive(true);
        }
        fPlanModeConfigWidget.setActive(true);
        if (fOnCtrlEnterHandle != null) {
            fOnCtrlEnterHandle.activate();
        }
        fPrintStatusMonitor.onPrintStatusChanged.addListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isPrinting) {
                if(isPrinting) {
                    fPrintGridVirtualMap = fGridViewer.onBeforePrint();
                } else {
                    fGridViewer.onAfterPrint(fPrintGridVirtualMap);
                    fPrintGridVirtualMap = null;
                }
            }
        });
    }

    /**
     * Mirrors activateTab. It also drops every print listener on the monitor, including any added
     * outside this tab.
     */
    @Override
    public void deactivateTab() {
        if (fCurrentViewer instanceof GridViewer) {
            fGridViewer.setActive(false);
        }
        fPlanModeConfigWidget.setActive(false);
        if (fViewOptions != null) {
            // if user navigates away from showing a specific plan element, then
            // reset plan element id so that element is not scrolled back into view
            // when user returns to page
            fViewOptions.planElement = null;
        }
        if (fOnCtrlEnterHandle != null) {
            fOnCtrlEnterHandle.deactivate();
        }
        fPrintStatusMonitor.onPrintStatusChanged.removeAllListeners();
    }

    /**
     * The refresh flag comes from the options stored before this call, not from the new ones. For
     * example, stored options with refresh true and new options with refresh false still reapply
     * with refresh true. Background progress display is switched on first.
     */
    @Override
    public void applyViewOptions(PlanViewOptions viewOptions) {
        PlanLoadingState.setShowBackgroundProgress(true);
        boolean refresh = fViewOptions != null && fViewOptions.refresh;
        applyViewOptionsWithRefresh(viewOptions, refresh);
    }

    /**
     * The options are stored at once, cast to PlannedItemsTabOptions; the mode work waits for
     * fgLoadedCondition. The mode is chosen in this order: the requested id, then the active mode,
     * then the widget's default. When the default is used, the editor is handed new options naming
     * it, and this method returns without applying anything.
     */
    private void applyViewOptionsWithRefresh(
            PlanViewOptions viewOptions, final boolean refresh) {
        fViewOptions = (PlannedItemsTabOptions) viewOptions;
        
        Await.condition(fgLoadedCondition, "PlannedItemsTab.applyViewOptions", new Window.IDeferredRunnable() {
            public void run() {
                ResolvedPlanMode planMode = fActivePlanMode;
                if (fViewOptions != null && fViewOptions.planMode != null) {
                    planMode = fPlanModesWidget.getInput().getPlanMode(fViewOptions.planMode);
                }

                if (planMode == null) {
                    planMode = fPlanModesWidget.getInput().getDefaultPlanMode();
                    if (planMode != null) {
                        PlannedItemsTabOptions planViewOptions = new PlannedItemsTabOptions();
                        planViewOptions.planMode = planMode.getPlanMode().getId();
                        fPlanEditor.updateViewOptions(planViewOptions);
                        
                        return;
                    }
                }
                assert planMode != null;

                // The chosen mode is revealed and the widget enabled before applying. This undoes
                // the disabling done in postCreate and onBeforePlanLoad.
                fPlanModesWidget.reveal(planMode);
                fPlanModesWidget.setEnabled(true);
                // The planElement id from the options is resolved through the current plan model.
                // The result is null when no element was requested.
                fPlanElementToReveal = (fViewOptions != null && fViewOptions.planElement != null) ? fPlanModel.getPlanElement(fViewOptions.planElement)
                        : null;

                applyPlanMode(planMode, refresh);
            }
        });
    }

    /**
     * Edit mode means exactly that the plan mode config widget is visible.
     */
    public boolean isInEditMode() {
        return fPlanModeConfigWidget.isVisible();
    }
    
    /**
     * Replaces the matching mode entry in the modes widget.
     */
    public void replacePlanMode(ResolvedPlanMode resolvedPlanMode) {
        fPlanModesWidget.replacePlanMode(resolvedPlanMode);
    }

    /**
     * When refresh is false and the mode id matches the active one, only a pending element reveal
     * is performed. Otherwise the plan-check timer is cancelled, the change listener moves to the
     * new mode, and the mode gets the plan type's custom attribute. The toolbar is adjusted, and
     * once loaded, the mode's attributes are initialized under a progress monitor before
     * onAttributeInitialize runs.
     */
    public void applyPlanMode(final ResolvedPlanMode planMode, final boolean refresh) {
        if (refresh == false && fActivePlanMode != null
                && fActivePlanMode.getPlanMode().getId() == planMode.getPlanMode().getId()) {
            if (fPlanElementToReveal != null && fViewModel != null) {
                fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                    public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                        // the plan mode is already active, only reveal the requested element
                        revealPlanElement(updateAccessor);
                        return null;
                    }
                });
            }
            return;
        }

        clearPlanCheckTimeout();

        if (fActivePlanMode != null) {
            fActivePlanMode.getListener().removeListener(fPlanModeListener);
        }
        fActivePlanMode = planMode;
        fActivePlanMode.getListener().addListener(fPlanModeListener);

        fActivePlanMode.setCustomAttribute(fCustomAttributeInPlanType);

        // Collapse and Expand All are enabled everywhere except on board modes that have no group
        // mode.
        if (fActivePlanMode.isBoard() && fActivePlanMode.getGroupMode() == null) { 
            fCollapseAllAction.setCanHandle(false);
            fExpandAllAction.setCanHandle(false);
        } else {
            fCollapseAllAction.setCanHandle(true);
            fExpandAllAction.setCanHandle(true);
        }

        applyPlanModeActions();

        // The model is captured now, so the completion callback can tell whether a reload replaced
        // it in the meantime.
        final IPlanModel currentPlanModel = fPlanModel;

        Await.condition(fgLoadedCondition, "__applyPlanMode_", new Window.IDeferredRunnable() {
            public void run() {
                
                // The completion is ignored if the model was replaced or disposed, or if another
                // mode became active. Otherwise the view is rebuilt and plan checks are scheduled.
                IResultCallback<Void> callback = new IResultCallback<Void>() {
                    public void call(Void result) {

                        if (currentPlanModel != fPlanModel || fPlanModel.isDisposed()) {
                            return;
                        }
                        if (fActivePlanMode != planMode) {
                            /*
                             * this plan mode has been changed in the meantime so ignore doneCallback
                             */
                            return;
                        }
                        onAttributeInitialize();
                        registerPlanCheckTimeout();
                    }
                };
                
                IProgressService service = fPlanEditor.getService(IProgressService.class);
                service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {

                    public Void run(IProgressMonitor monitor) throws RuntimeException {
                        final IFuture<Void, Object> onAttributeInitialize = Future.newInstance(callback, fErrCallback, monitor);
                        // Delayed items are loaded first only when the mode is dirty, the
                        // on-demand children property is set and the model has delayed handles.
                        // The items are fetched with missing ones ignored, and plan elements are
                        // created for them with no attributes. Only then are parents and
                        // attributes handled.
                        if (planMode.isDirty() && PlanningAdvancedProperties.getFetchingInplacedChildrenOnDemandProperty()
                                && fPlanModel.getDelayedItemHandles().length > 0) {
                            IResultCallback<IUIItem[]> onDelayedChildrenLoaded = new IResultCallback<IUIItem[]>() {
                                @Override
                                public void call(IUIItem[] planItems) {
                                    IResultCallback<IPlanElement[]> onPlanElementsCreated = new IResultCallback<IPlanElement[]>() {
                                        @Override
                                        public void call(IPlanElement[] elements) {
                                            getParentsAndInitializeAttributes(onAttributeInitialize);
                                        }
                                    };
                                    IFuture<IPlanElement[], Object> future = Future.newInstance(onPlanElementsCreated, fErrCallback,
                                            new ProgressMonitor());
                                    fPlanModel.createPlanElements(planItems, new IPlanningAttributeIdentifier[0], future);
                                }
                            };
                            IPlanningItemStore store = PlanningClient2.getInstance().getItemStore();
                            store.withItems(fPlanModel.getDelayedItemHandles(),
                                    Future.newInstance(onDelayedChildrenLoaded, fErrCallback, new ProgressMonitor()),
                                    Flag.IgnoreNotFoundItem);
                        } else {
                            getParentsAndInitializeAttributes(onAttributeInitialize);
                        } 
                        return null;
                    }
                 });
            }
        });
    }

    /**
     * The attributes all consumers of the mode depend on are gathered once. When the
     * parents-inclusion attribute is among them and its value is false, parents are fetched first
     * with ParentItemResolver, sharing the caller's progress monitor. The model is then
     * initialized.
     */
    private void getParentsAndInitializeAttributes(IFuture<Void, Object> onAttributeInitialize) {
        final IPlanningAttributeIdentifier[] attributes = getDependentAttributes();
        if (hasToFetchParents(attributes)) {
            IResultCallback<Void> onParentsFetched = new IResultCallback<Void>() {
                @Override
                public void call(Void result) {
                    initializePlanModel(attributes, onAttributeInitialize);
                }
            };
            Future<Void, Object> future = (Future<Void, Object>) Future.newInstance(onParentsFetched, fErrCallback, onAttributeInitialize.getProgressMonitor());
            new ParentItemResolver(fPlanModel, PlanningClient2.getInstance()).fetchParents(future);
        }
        else {
            initializePlanModel(attributes, onAttributeInitialize);
        }
    }
    
    private void applyPlanModeActions() {
        applyBoardActions();
        applyRankActions();
    }

    /**
     * Save Columns Layout is usable when no mode is active or the mode is not a board.
     */
    private void applyBoardActions() {
        boolean enabled = getPlanMode() == null || !getPlanMode().isBoard();
        fPlanModesWidget.getSaveColumnsLayoutAction().setCanHandle(enabled);
    }

    /**
     * With a ranking sorter, Apply Rank is hidden and Migrate Rank is shown. Otherwise Apply Rank
     * is shown, usable only for non-board modes and renamed to explain when it is not, and Migrate
     * Rank is hidden. Migrate Rank decides its own usability from this tab.
     */
    private void applyRankActions() {
        final IViewEntryComparator sortMode = getSortMode();
        if (sortMode instanceof RankingPlanItemSorter) {
            fToolbarManager.setVisible(fApplyRankAction, false);
        } else {
            fToolbarManager.setVisible(fApplyRankAction, true);
            if (!fActivePlanMode.isBoard()) {
                fApplyRankAction.setName("Apply Rank");
                fApplyRankAction.updateCanHandle(true);
            } else {
                fApplyRankAction.setName("The Apply Rank action is not supported for board views");
                fApplyRankAction.updateCanHandle(false);
            }
        }

        fToolbarManager.setVisible(fMigrateRankAction, sortMode instanceof RankingPlanItemSorter);
        fMigrateRankAction.updateCanHandle(this);
    }
    

    /**
     * Creates one action per card size, all sharing the card size manager. A shared listener keeps
     * at most one of them checked. They start hidden and are shown by showStickyActions for
     * new-style boards.
     */
    private void createStickyActions() {
        fSmallStickyNoteAction = new StickyNoteDisplayModeAllAction(fViewModel, CardDisplaySize.SMALL, fCardSizeManager);
        fMediumStickyAction = new StickyNoteDisplayModeAllAction(fViewModel, CardDisplaySize.MEDIUM, fCardSizeManager);
        fLargeStickyAction = new StickyNoteDisplayModeAllAction(fViewModel, CardDisplaySize.LARGE, fCardSizeManager);

        fStickyActionsSeparator = new Separator(null);
        
        StickyNoteActionsChecking listener = new StickyNoteActionsChecking(fSmallStickyNoteAction,fMediumStickyAction, fLargeStickyAction);
        fSmallStickyNoteAction.addPropertyListener(listener);
        fMediumStickyAction.addPropertyListener(listener);
        fLargeStickyAction.addPropertyListener(listener);

        fToolbarManager.addAction(fSmallStickyNoteAction);
        fToolbarManager.addAction(fMediumStickyAction);
        fToolbarManager.addAction(fLargeStickyAction);
        fToolbarManager.addItem(fStickyActionsSeparator);
        
        hideStickyActions();
    }
    
    private void hideStickyActions() {
        fToolbarManager.setVisible(fSmallStickyNoteAction, false);
        fToolbarManager.setVisible(fMediumStickyAction, false);
        fToolbarManager.setVisible(fLargeStickyAction, false);
        fToolbarManager.setVisible(fStickyActionsSeparator, false); 
    }

    /**
     * Besides showing the actions, the action matching the current card size is checked. The
     * shared listener then unchecks the other two when it is notified of the change.
     */
    private void showStickyActions() {
        fToolbarManager.setVisible(fSmallStickyNoteAction, true);
        fToolbarManager.setVisible(fMediumStickyAction, true);
        fToolbarManager.setVisible(fLargeStickyAction, true);
        fToolbarManager.setVisible(fStickyActionsSeparator, true);
        
        // Keep UI state in sync with model
        CardDisplaySize size = fCardSizeManager.getCardSize(null);
        switch (size) {
        case SMALL:
            fSmallStickyNoteAction.setChecked(true); break;
        case MEDIUM:
            fMediumStickyAction.setChecked(true); break;
        case LARGE:
            fLargeStickyAction.setChecked(true); break;
        }
    }

    /**
     * The element list starts with the plan model itself, followed by all plan elements. For
     * example, three plan elements give a four-entry array, so model-level attributes are
     * initialized too.
     */
    private void initializePlanModel(
            IPlanningAttributeIdentifier[] attributes,
            IFuture<Void, Object> onAttributeInitialize) {
        IPlanElement[] elements = new IPlanElement[0];
        JSArrays.push(elements, fPlanModel);
        JSArrays.pushArray(elements, fPlanModel.getAllPlanElements());

        fPlanModel.initialize(attributes, elements, onAttributeInitialize);
    }

    /**
     * The first parents-inclusion attribute in the list decides: parents are fetched when its
     * value is false. A list without it means no parent fetch.
     */
    private boolean hasToFetchParents(IPlanningAttributeIdentifier[] attributes) {
        for (IPlanningAttributeIdentifier attribute : attributes) {
            if (IPlanModel.PARENTS_INCLUSION_ATTRIBUTE.getId() == attribute.getId())
                return !(Boolean)fPlanModel.getAttributeValue(attribute);
        }
        return false;
    }

    @Override
    public ResolvedPlanMode getPlanMode() {
        return fActivePlanMode;
    }

    /**
     * Any pending run is cleared first, so at most one timer exists. After the delay, if the
     * active mode's check ids differ from fPlanChecks, the new check attributes are undefined on
     * every element and each element's problem report is cleared. The checks are initialized only
     * when there is at least one, and onAttributeInitialize runs afterwards to show the results.
     */
    private void registerPlanCheckTimeout() {
        clearPlanCheckTimeout();
        final IResultCallback<Void> callback = new IResultCallback<Void>() {
            @Override
            public void call(Void result) {
                onAttributeInitialize();
            }
        };
        fPlanCheckTimeoutHandle = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                // The handle is reset when the timer fires, so a later clearPlanCheckTimeout does
                // not clear an id that has already run.
                fPlanCheckTimeoutHandle = 0;
                final IFuture<Void, Object> onAttributeInitialize = Future.newInstance(callback, fErrCallback, null);
                
                final IPlanningAttributeIdentifier[] planChecks = fActivePlanMode.getPlanCheckAttributes();
                final IPlanElement[] allElements = fPlanModel.getAllPlanElements();
                if (!areEqual(fPlanChecks, planChecks)) {
                    fPlanChecks = planChecks;

                    for (IPlanElement element : allElements) {
                        for (IPlanningAttributeIdentifier attributeId : planChecks) {
                            ((PlanElement) element).unDefine(attributeId);
                        }

                        PlanCheckAttribute.Problems problems = (PlanCheckAttribute.Problems) element.getAttributeValue(IPlanItem.STATUS_REPORT);
                        problems.clearProblems();
                    }
                }
                
                if (fPlanChecks.length > 0) {
                    fPlanModel.initialize(fPlanChecks, allElements, onAttributeInitialize);
                }
            }
        }, PLAN_CHECK_TIMEOUT);
    }

    /**
     * The comparison is by id and sensitive to order: [a, b] against [b, a] is unequal. A null on
     * either side also counts as unequal, so the first run after start always resets and
     * initializes the checks.
     */
    private boolean areEqual(IPlanningAttributeIdentifier[] checks1,
            IPlanningAttributeIdentifier[] checks2) {
        if (checks1 == null || checks2 == null) {
            return false;
        }
        if (checks1.length != checks2.length) {
            return false;
        }
        for (int i = 0; i < checks1.length; i++) {
            if (!checks1[i].getId().equals(checks2[i].getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels a pending plan-check run, if any, and marks none as pending.
     */
    private void clearPlanCheckTimeout() {
        if (fPlanCheckTimeoutHandle != 0) {
            BrowserEnvironment.window.clearTimeout(fPlanCheckTimeoutHandle);
            fPlanCheckTimeoutHandle = 0;
        }
    }
    
    /**
     * Collects the handles for the refresh and text-direction topics. destroy unsubscribes every
     * one.
     */
    private final dojo.SubscribeHandle[] fSubscribeHandles = new dojo.SubscribeHandle[0];
    private SimpleToolbarManager fToolbarManager;

    private IKeyBindingService.IKeyListenerHandle fOnCtrlEnterHandle;

    private String fTextDir;

    /**
     * Everything runs inside one model update. A changed transformer is disconnected before the
     * input is set and connected again only afterwards. Viewer, comparator, scope filter, filters,
     * colorizers and bar configuration are each swapped only when the mode supplies a different
     * instance. A pending reveal and the missing-feature warning follow last.
     */
    public void onAttributeInitialize() {
        final PlannedItemsTab plannedItemsTab = this;
        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(plannedItemsTab);
                // The transformer is compared by identity with the one installed, not by
                // configuration.
                boolean viewModeChanged = fViewModel.getModelTransformer() != viewMode;
                if (viewModeChanged) {
                    // disconnect existing view mode
                    fViewModel.setModelTransformer(null);
                }
                fViewModel.setInput(fPlanModel);

                IViewModelTransformer viewModelTransformer = fActivePlanMode.getViewModelTransformer(plannedItemsTab);   
                // Only new-style scrum boards switch to a board viewer: Kanban modes use the
                // Kanban viewer and taskboard modes the taskboard viewer. All other modes go back
                // to the grid.
                if (viewModelTransformer instanceof ScrumBoardViewMode && ((ScrumBoardViewMode) viewModelTransformer).getViewConfiguration().isNewBoard()){
                    if(viewModelTransformer instanceof KanbanViewMode) {
                        if (!(fCurrentViewer instanceof KanbanViewer)){
                            fCurrentViewer = fKanbanViewer;
                            fViewModel.setViewer(fKanbanViewer);
                            fViewerContainer.appendChild(fKanbanViewer.getHTMLElement());
                            // The new viewer's element is appended after the old one, so removing
                            // the first child removes the old viewer. This keeps exactly one
                            // viewer in the container.
                            fViewerContainer.removeChild(fViewerContainer.firstChild);
                            fViewModel.setVisibilityAdjuster(new DefaultVisibilityAdjuster());   
                        }
                    } else if (viewModelTransformer instanceof TaskboardViewMode) { 
                        if (!(fCurrentViewer instanceof TaskboardViewer)) {
                            fCurrentViewer = fTaskboardViewer;
                            fViewModel.setViewer(fTaskboardViewer);    
                            // The taskboard viewer acts as its own visibility adjuster. The Kanban
                            // and grid viewers get a DefaultVisibilityAdjuster.
                            fViewModel.setVisibilityAdjuster(fTaskboardViewer);
                            fViewerContainer.appendChild(fTaskboardViewer.getHTMLElement());
                            fViewerContainer.removeChild(fViewerContainer.firstChild);
                        }
                    }                
                    showStickyActions();
                } else { 
                    if (!(fCurrentViewer instanceof GridViewer)) {
                        fCurrentViewer = fGridViewer;
                        fViewModel.setViewer(fGridViewer);
                        fViewerContainer.appendChild(fGridViewer.domNode);
                        fViewerContainer.removeChild(fViewerContainer.firstChild);
                        fViewModel.setVisibilityAdjuster(new DefaultVisibilityAdjuster());   
                    }
                    hideStickyActions();    
                }
                
                IPlanRecord planRecord = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
                String rankingMode = planRecord.getRankingMode();
                IViewEntryComparator comparator = fActivePlanMode.getViewEntryComparator(fProjectConfiguration.getProcessNature(), rankingMode, getPlanModel());
                // The old comparator is removed before the new one is added, so only one sort from
                // this tab is ever active. A null comparator leaves the model without one.
                if (fSortMode != comparator) {
                    if (fSortMode != null) {
                        fViewModel.removeComparator(fSortMode);
                    }
                    if (comparator != null) {
                        fViewModel.addComparator(comparator);
                    }
                    fSortMode = comparator;
                }

                handleScopeViewFilter(planRecord);
                
                // Whole filter arrays are compared by identity. If the mode returns a fresh array
                // on each call, the filters are removed and added again on each rebuild.
                IViewEntryFilter[] filters = fActivePlanMode.getViewEntryFilters(fQuickQueryDefinition);
                if (fFilters != filters) {
                    if (fFilters != null) {
                        for (IViewEntryFilter filter : fFilters) {
                            fViewModel.removeFilter(filter);
                        }
                    }
                    if (filters != null) {
                        for (IViewEntryFilter filter : filters) {
                            fViewModel.addFilter(filter);
                        }
                    }
                    fFilters = filters;
                }

                QuickQueryColorizer[] colorizers = fActivePlanMode.getColorizers(fQuickQueryDefinition);
                if (fColorizers != colorizers) {
                    if (fColorizers != null) {
                        for (QuickQueryColorizer colorizer : fColorizers) {
                            colorizer.setViewModel(null);
                        }
                    }
                    if (colorizers != null) {
                        for (QuickQueryColorizer colorizer : colorizers) {
                            colorizer.setViewModel(fViewModel);
                        }
                    }
                    fColorizers = colorizers;
                }
                
                // The publisher is swapped only on an identity change: the old one is detached
                // from the model before the new one is attached.
                BarConfigurationPublisher barConfigurationPublisher = fActivePlanMode.getBarConfiguration();
                if (fBarConfigurationPublisher != barConfigurationPublisher) {
                    if (fBarConfigurationPublisher != null) {
                        fBarConfigurationPublisher.setViewModel(null);
                    }
                    fBarConfigurationPublisher = barConfigurationPublisher;
                    fBarConfigurationPublisher.setViewModel(fViewModel);
                }

                if (viewModeChanged) {
                    // connect new view mode only after setting input
                    fViewModel.setModelTransformer(viewMode);
                }

                if (fPlanElementToReveal != null) {
                    revealPlanElement(updateAccessor);
                }

                warnMissingImplementations(fActivePlanMode.getMissingFeatures());

                return null;
            }
        });
    }
        
    /**
     * A scope filter is installed only when the advanced property enables restricted scopes and
     * the plan record has a non-empty scope string. When either check fails, nothing changes, so a
     * scope filter installed earlier stays on the view model.
     */
    private void handleScopeViewFilter(IPlanRecord planRecord) {
        boolean isScopeEnabled = PlanningAdvancedProperties.getEnableRestrictedPlanScopeProperty();
        boolean isScopeDefined = planRecord.getRestrictedScope() != null
                && planRecord.getRestrictedScope().length() > 0;
        if (isScopeEnabled && isScopeDefined) {
            // add scope view filter
            ScopeFilterAdapter.ScopeQuickQueryFilter scopeFilter = new ScopeFilterAdapter(this, isScopeEnabled).getFilter(planRecord);
            if (fRestrictedScopeFilter != scopeFilter) {
                if(fRestrictedScopeFilter != null) {
                    fViewModel.removeViewFilter(fRestrictedScopeFilter);
                }
                if(scopeFilter != null) {
                  fViewModel.addViewFilter((IViewEntryFilter)scopeFilter);
                }
                fRestrictedScopeFilter = (IViewEntryFilter)scopeFilter;
            }
        }	
    }

    /**
     * Only tree view modes backed by a ReferenceAttribute produce parameters. It returns null
     * without touching the field when there is no link type, the link label equals the duplicate
     * link constant, or the label equals the current parameter's label. Otherwise the field is
     * rebuilt from the endpoint on this attribute's side and the inverse endpoint's label. The
     * stored field is returned.
     */
    public DynamicLabelParameters getDynamicLabelParameters() {
        if (fActivePlanMode != null) {
            IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(this);

            if (viewMode instanceof TreeViewMode) {
                TreeViewConfiguration config = ((TreeViewMode) viewMode).getConfiguration();
                IPlanningAttributeIdentifier reference = ((TreeViewMode) viewMode).getReferenceAttribute(config.getConfiguration());
                IPlanningAttribute<?> attribute = fPlanModel.findAttribute(reference);
                if (attribute instanceof ReferenceAttribute) {
                    ReferenceAttribute referenceAttribute = (ReferenceAttribute) attribute;
                    ReferenceAttribute otherReferenceAttribute = referenceAttribute.getOtherReferenceAttribute();
                    ILinkType linkType = referenceAttribute.getLinkType();
                    
                    if (linkType == null || linkType.getLabel().equals("com.ibm.team.workitem.linktype.duplicateworkitem")
                            || fDynamicLabelParameter != null && fDynamicLabelParameter.getLabel().equals(linkType.getLabel())) {
                        return null;
                    }
                    
                    // Whether the link is OSLC is always decided from the target endpoint's item
                    // type, whichever side this attribute is on.
                    boolean isOslcLinkType = linkType.getEndpointDescriptor(Endpoint.Target).getReferencedItemType().isOslcResource();
                    
                    boolean isUserModifiable = referenceAttribute.isIsUserModifiable();
                    // A source attribute uses the Source endpoint for its own label and icon and
                    // the Target endpoint for the inverse label, and a target attribute the
                    // reverse.
                    IEndpointDescriptor endpoint = linkType.getEndpointDescriptor(referenceAttribute.isSource() ? Endpoint.Source : Endpoint.Target);
                    IEndpointDescriptor inverseEndpoint = linkType.getEndpointDescriptor(referenceAttribute.isSource() ? Endpoint.Target : Endpoint.Source);
                    String uri = endpoint.getIconUri();
                    String label = endpoint.getLabel();
                    // Parent links get a fixed label: the source side creates a child and the
                    // target side creates a parent.
                    if  (linkType.getItemId().equals("com.ibm.team.workitem.linktype.parentworkitem")) {
                        // need special label for this case
                        if  (referenceAttribute.isSource()) {
                            label = "Create Child Work Item";
                        } else {
                            label = "Create Parent Work Item";
                        }
                    }
                    
                    // Single-valuedness is taken from the opposite reference attribute when one
                    // exists, and otherwise from this attribute itself.
                    if (otherReferenceAttribute != null) {
                        fDynamicLabelParameter = new DynamicLabelParameters(label, uri,isUserModifiable,
                            attribute.getId(), isOslcLinkType, linkType, inverseEndpoint.getLabel(),otherReferenceAttribute.isSingleValued());
                    } else {
                        fDynamicLabelParameter = new DynamicLabelParameters(label, uri,isUserModifiable,
                            attribute.getId(), isOslcLinkType, linkType, inverseEndpoint.getLabel(),referenceAttribute.isSingleValued());
                    }
                }               
            }
        }
        return fDynamicLabelParameter;
    }

    /**
     * Follows the same lookup as getDynamicLabelParameters and returns the reference attribute's
     * link type. It returns null for non-tree modes, when no mode is active, or when the attribute
     * is not a ReferenceAttribute.
     */
    public ILinkType getLinkType() {
        ILinkType linkType = null;
        if (fActivePlanMode != null) {
            IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(this);

            if (viewMode instanceof TreeViewMode) {
                TreeViewConfiguration config = ((TreeViewMode) viewMode).getConfiguration();
                IPlanningAttributeIdentifier reference = ((TreeViewMode) viewMode).getReferenceAttribute(config.getConfiguration());
                IPlanningAttribute<?> attribute = fPlanModel.findAttribute(reference);
                if (attribute instanceof ReferenceAttribute) {
                    ReferenceAttribute referenceAttribute = (ReferenceAttribute) attribute;
                    linkType = referenceAttribute.getLinkType();
                }               
            }
        }
        return linkType;
    }

    /**
     * Each visible entry of the element that carries the primary location tag is highlighted. For
     * example, an element shown twice, once hidden and once as a visible primary entry, gets one
     * highlight. When none qualify, an info message names the element by summary, or by identifier
     * when there is no summary. The field is always cleared, so the reveal happens at most once.
     */
    private void revealPlanElement(IViewModelUpdater updateAccessor) {
        List<IViewEntry<IPlanElement>> boardEntries = updateAccessor
                .getElementEntries(fPlanElementToReveal);
        boolean success = false;
        for (IViewEntry<IPlanElement> entry : boardEntries) {
            if (!entry.isVisible()) {
                continue;
            }
            if (entry.hasTag(PrimaryLocationTag.INSTANCE)) {
                highlightEntry(entry, updateAccessor);
                success = true;
            }
        }
        
        if (!success) {
            // if none of the entries were visible in the current view, show a message
            // describing that plan item to reveal could not be shown
            IPlanItem item = (IPlanItem) fPlanElementToReveal.getAdapter(IPlanItem.class);
            String label = (item != null && item.getSummary() != null) ? item.getSummary() : fPlanElementToReveal
                    .getIdentifier();
            if (label != null) {
                String message = NLS.bind("Plan element '${0}' could not be shown because it is filtered in the view", label, new Object[0]);
                IMessageService messageService = getService(IMessageService.class);
                messageService.showMessage(new Status(Severity.INFO, message, null));
            }
        }
        
        fPlanElementToReveal = null;
    }
    
    /**
     * The entry is revealed and, when its gadget is a PlanItemRow, scrolled into view. It is then
     * tagged with RevealTag, and the tag is removed in a fresh model update after 1000
     * milliseconds.
     */
    private void highlightEntry(final IViewEntry<IPlanElement> entryToBeRevealed,
            IViewModelUpdater updateAccessor) {
        fCurrentViewer.reveal(entryToBeRevealed);
        Object planItemRow = null;
        if (fCurrentViewer instanceof GridViewer) {
            planItemRow = fGridViewer.getViewEntryGadget(entryToBeRevealed);
        } else if (fCurrentViewer instanceof TableViewer)
            planItemRow = ((TableViewer) fCurrentViewer).getViewEntryGadget(entryToBeRevealed);

        if (planItemRow instanceof PlanItemRow) {
            ((PlanItemRow) planItemRow).scrollIntoView();
        }
        updateAccessor.setTag(entryToBeRevealed, PlanItemRow.RevealTag.INSTANCE);
        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                    public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                        updateAccessor.clearTag(entryToBeRevealed, PlanItemRow.RevealTag.INSTANCE);
                        return null;
                    }
                });
            }
        }, 1000);
    }

    /**
     * A previous warning is hidden first, so at most one is shown. The unsupported names are
     * joined with a comma and a space; for example, ["a", "b"] gives "a, b". An empty list shows
     * nothing.
     */
    private void warnMissingImplementations(JSArray<String> noImpls) {
        IMessageService messageService = fPlanEditor.getService(IMessageService.class);
        if (fNoImplHandle != null) {
            messageService.hideMessage(fNoImplHandle, false);
            fNoImplHandle = null;
        }
        if (noImpls.length > 0) {
            final String message = NLS.bind(
                    "The plan view '${0}' uses elements that are not supported anymore. Please remove the following elements from that plan view: ${1}.", 
                    fActivePlanMode.getPlanMode().getLabel(), new Object[]{noImpls.join(", ")});
            fNoImplHandle = messageService.showMessage(new Status(Severity.INFO, message, null));
        }
    }
    
    private IMessageService.MessageHandle fNoImplHandle;
    /**
     * Reached through fErrCallback and the Ctrl+Enter handler, both of which look it up by name.
     * It shows an error message and logs the error to the console.
     */
    private void onError(Object error) {
        IMessageService messageService = fPlanEditor.getService(IMessageService.class);
        messageService.showMessage(new Status(Severity.ERROR, "Problem", error));
        Console.log(error);
    }

    @Override
    public IPlanModel getPlanModel() {
        return fPlanModel;
    }

    /**
     * Collects the attributes needed by the active mode's columns, its view mode, comparator,
     * filters and colorizers. In on-demand mode it also adds the group provider's attributes and,
     * when a bar configuration other than None is set, the progress attributes. Duplicates are not
     * removed. With no active mode the result is empty.
     */
    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        IPlanningAttributeIdentifier[] attributes = new IPlanningAttributeIdentifier[0];
        if (fActivePlanMode != null) {
            PlanColumnProvider columnProvider = fActivePlanMode.getColumnProvider(this);
            IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(this);
            
            String rankingMode = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getRankingMode();
            IViewEntryComparator comparator = fActivePlanMode.getViewEntryComparator(fProjectConfiguration.getProcessNature(), rankingMode, getPlanModel());
            IViewEntryFilter[] filters = fActivePlanMode.getViewEntryFilters(fQuickQueryDefinition);
            QuickQueryColorizer[] colorizers = fActivePlanMode.getColorizers(fQuickQueryDefinition);
            JSArrays.pushArray(attributes, columnProvider.getDependentAttributes());
            
            if (viewMode instanceof IPlanningAttributeDependent){
                JSArrays.pushArray(attributes, ((IPlanningAttributeDependent)viewMode).getDependentAttributes());     
            }
            if (comparator instanceof IPlanningAttributeDependent) {
                JSArrays.pushArray(attributes,
                        ((IPlanningAttributeDependent) comparator).getDependentAttributes());
            }
            for (IViewEntryFilter filter : filters) {
                if (filter instanceof IPlanningAttributeDependent) {
                    JSArrays.pushArray(attributes,
                            ((IPlanningAttributeDependent) filter).getDependentAttributes());
                }
            }
            for (QuickQueryColorizer colorizer : colorizers) {
                JSArrays.pushArray(attributes, colorizer.getDependentAttributes());
            }
            if (PlanningUtil1.onDemand) {
                IGroupProvider groupProvider = fActivePlanMode.getGroupProvider();
                BarConfigurationPublisher barConfigPublisher = fActivePlanMode.getBarConfiguration();

                if (groupProvider instanceof IPlanningAttributeDependent) {
                    JSArrays.pushArray(attributes, ((IPlanningAttributeDependent) groupProvider).getDependentAttributes());
                }

                // The bar configuration is compared with Bars.None by ordinal.
                if (barConfigPublisher.getBarConfiguration().ordinal() != Bars.None.ordinal()) {
                    IPlanningAttributeIdentifier[] progressAttributes = GroupProgressCell.ProgressInitializationContext.INSTANCE
                            .getPlanItemDependentAttributes(fPlanModel);
                    JSArrays.pushArray(attributes, progressAttributes);
                }
            }
            return attributes;
        }
        return attributes;
    }

    /**
     * Every service request goes to the plan editor.
     */
    @Override
    public <T> T getService(Class<T> service) {
        return fPlanEditor.getService(service);
    }
    
    /**
     * Called directly at setup and by name from the text-direction topic. It sets the direction on
     * the grid only.
     */
    private void _changeBaseTextDir() {
        fTextDir = BidiUtil.getWidgetBaseTextDir();
        fGridViewer.setBaseTextDir(fTextDir);
    }    

    public CardDisplaySize getCardSize() {
        return fCardSizeManager.getCardSize(null);
    }

    /**
     * The mode widgets are destroyed first. Board viewer elements are detached only when the DOM
     * is not preserved, and both board viewers are always destroyed. The key binding is
     * deregistered and every topic handle unsubscribed before the superclass is destroyed.
     */
    @Override
    public void destroy(boolean preserveDom) {
        fPlanModesWidget.destroy(preserveDom);
        fPlanModeConfigWidget.destroy(preserveDom);
        
        if (!preserveDom) {
            HTMLElement element = fTaskboardViewer.getHTMLElement();
            if (element.parentNode != null) {
                element.parentNode.removeChild(element);
            }
        }
        fTaskboardViewer.destroy();
        
        if (!preserveDom) {
            HTMLElement element = fKanbanViewer.getHTMLElement();
            if (element.parentNode != null) {
                element.parentNode.removeChild(element);
            }
        }
        fKanbanViewer.destroy();
        
        fGridViewer.destroy(preserveDom);
        fToolbarManager.destroy(preserveDom);
        if (fOnCtrlEnterHandle != null) {
            fOnCtrlEnterHandle.deregister();
        }
        for (int i = 0; i < fSubscribeHandles.length; i++) {
            dojo.unsubscribe(fSubscribeHandles[i]);
        }
        if (fApplyRankAction != null) {
            fApplyRankAction.destroy();
        }
        if (fMigrateRankAction != null) {
            fMigrateRankAction.destroy();
        }
        if (fPrintStatusMonitor != null) {
            fPrintStatusMonitor.destroy();
            fPrintStatusMonitor = null;
        }
        super.destroy(preserveDom);
    }

    /**
     * The direction is computed only if it has not been set yet. The subscription handle joins
     * fSubscribeHandles so destroy removes it.
     */
    private void setUpBidi() {
        if (fTextDir == null) {
            _changeBaseTextDir();
        }
        JSArrays.push(fSubscribeHandles, dojo.subscribe("bidiStorageChanged", this, "_changeBaseTextDir"));
    }

    /**
     * applyViewOptionsWithRefresh casts incoming options to this type, so options given to
     * applyViewOptions must be instances of it.
     */
    public static class PlannedItemsTabOptions extends PlanViewOptions {
        /**
         * Id of the plan mode to activate
         */
        public String planMode;
        /**
         * Id of the plan element to show in plan
         */
        public String planElement;

        /**
         * Whether or not the plan mode has to be applied again even if it is already active
         */
        public boolean refresh;

    }

    private ApplyRankAction fApplyRankAction;
    private MigrateRankAction fMigrateRankAction;
    private StickyNoteDisplayModeAllAction fSmallStickyNoteAction;
    private StickyNoteDisplayModeAllAction fMediumStickyAction;
    private StickyNoteDisplayModeAllAction fLargeStickyAction;
    private Separator fStickyActionsSeparator;
    private DynamicLabelParameters fDynamicLabelParameter;
    /**
     * Final and assigned in the constructor, before postCreate builds the board viewers and sticky
     * actions that share it.
     */
    private final CardSizeManager fCardSizeManager;
    private static final String CARD_SIZE_PARAMETER = "CARD_SIZE";
    /**
     * The fallback size when a mode's description gives no valid CARD_SIZE parameter.
     */
    private final CardDisplaySize DEFAULT_CARD_SIZE = CardDisplaySize.MEDIUM;
    private PrintEventMonitor fPrintStatusMonitor;
    /**
     * Holds the grid's state between the before-print and after-print callbacks, and is null
     * outside printing.
     */
    private JSMap<Boolean> fPrintGridVirtualMap;
    private CollapseAllAction fCollapseAllAction; 
    private ExpandAllAction fExpandAllAction;

    /**
     * Makes the three sticky-note size actions act like radio buttons. When one becomes checked,
     * every other action in the list is unchecked.
     */
    private static class StickyNoteActionsChecking extends DojoObject implements IPropertyListener<AbstractAction, Property> {

        private final JSArray<AbstractAction> fActions = new JSArray<AbstractAction>();

        public StickyNoteActionsChecking(AbstractAction... actions) {
            for (AbstractAction abstractAction : actions) {
    			fActions.pushArray(actions);
    		}
        }

        @Override
        public void onPropertyChange(AbstractAction callingAction,
                Property property, Object newValue) {
            // Only a Checked change whose new value is identical to JSBoolean.toBoolean(true)
            // triggers the unchecking, so unchecking events do not cascade.
            if (property == Property.Checked && newValue == JSBoolean.toBoolean(true)) {
                for (AbstractAction action : fActions.toArray()) {
					if(action != callingAction) {
					    action.setChecked(false);
					}
				}
            }
        }
                
    }
    
 
    /**
     * Bound to onError by name. Every future created in this tab without its own error handling
     * reports through it.
     */
    private final IFuture.IResultCallback<Object> fErrCallback = (IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError");
    
}
