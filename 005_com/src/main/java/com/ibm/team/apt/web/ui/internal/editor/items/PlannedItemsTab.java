/*
 * Shows a plan's items in one of three viewers (a grid, a taskboard or a kanban board), all fed by
 * one shared ViewModel whose input is the plan model. postCreate builds the toolbar, the plan mode
 * widgets and the viewers, and asks the server for the plan's modes. The plan editor then drives
 * loading through onBeforePlanLoad and onPlanLoaded, and deferred work waits on fgLoadedCondition.
 * applyViewOptions picks a mode, and applyPlanMode loads delayed children or parents and
 * initializes the attributes that mode depends on. onAttributeInitialize then swaps the viewer and
 * replaces the comparator, filters, colorizers and bar publisher, and plan checks are computed
 * later on a timer.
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
import com.ibm.jdojo.lang.reflection.Types;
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
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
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
import com.ibm.team.apt.shared.client.internal.model.util.RequiresAllItemsChecker;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.client.internal.util.PlanLoadingState;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumnProvider;
import com.ibm.team.apt.shared.ui.internal.progress.BarConfigurationPublisher;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryColorizer;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.apt.shared.ui.internal.sorting.RankingPlanItemSorter;
import com.ibm.team.apt.shared.ui.internal.structure.AbstractAttributeGroupProvider;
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
 * The plan editor tab that shows the planned items.
 *
 */
public class PlannedItemsTab extends AbstractPlanEditorTab implements PlanEditor.IPlanLoadListener, IPlanModelContext, AbstractBoardViewer.IResolvedPlanModeContext, IPlanningAttributeDependent, IServiceProvider {
	/**
	 * Delay in milliseconds before plan check attributes are computed. registerPlanCheckTimeout
	 * hands it to setTimeout, so a mode switch within 1500 ms cancels the pending run before it
	 * starts.
	 */
	private static final int PLAN_CHECK_TIMEOUT = 1500;

	/**
	 * Gate for Await.condition. Deferred work runs only when no plan load is in progress, a plan
	 * model is set, the plan modes widget exists and holds a mode list, and view options have been
	 * applied at least once. Because onBeforePlanLoad sets fInPlanLoad, work queued during a
	 * reload waits until onPlanLoaded clears it.
	 */
	private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
		public boolean evaluate() {
			if (!fInPlanLoad && fPlanModel != null && fPlanModesWidget != null && fPlanModesWidget.getInput() != null && fViewOptions != null)
				return true;
			else
				return false;
		}
	};
	/**
	 * Reapplies the active mode with refresh forced when it reports a change. Events from other
	 * modes are dropped; applyPlanMode also moves this listener from the old mode to the new one.
	 */
	private final ResolvedPlanMode.IResolvedPlanModeListener fPlanModeListener = new ResolvedPlanMode.IResolvedPlanModeListener() {
		@Override
		public void onChanged(int type, ResolvedPlanMode planMode) {
			// Identity check: only the mode object currently stored in fActivePlanMode is acted
			// on.
			if (planMode != fActivePlanMode)
				return;
			applyPlanMode(fActivePlanMode, true);
		}
	};
	
	/**
	 * Viewer currently bound to fViewModel, always one of the three viewers below.
	 * onAttributeInitialize swaps it, and the Ctrl+Enter handler, refreshItemsInPlan and
	 * highlightEntry branch on its type.
	 */
	private IViewModelViewer2 fCurrentViewer;
	private GridViewer fGridViewer;
	private TaskboardViewer fTaskboardViewer;
	private KanbanViewer fKanbanViewer;
	
	/**
	 * Single view model shared by all viewers. onPlanLoaded clears its input and transformer, and
	 * onAttributeInitialize sets them again from the active mode.
	 */
	private ViewModel fViewModel;
	private IProjectConfiguration fProjectConfiguration;
	private IPlanModel fPlanModel;
	/**
	 * Custom iteration attribute name from the plan type. fetchCustomAttributeInPlanType fills it
	 * asynchronously, and applyPlanMode hands it to every mode it activates. It is null until the
	 * first fetch returns.
	 */
	private String fCustomAttributeInPlanType;
	/**
	 * Comparator last added to the view model. onAttributeInitialize compares by identity and
	 * removes it before adding a different one.
	 */
	private IViewEntryComparator fSortMode;
	/**
	 * Filters last added to the view model, swapped as a whole set by identity in
	 * onAttributeInitialize.
	 */
	private IViewEntryFilter[] fFilters;
	/**
	 * Scope filter last added as a view filter by handleScopeViewFilter. It is kept so it can be
	 * removed when a different instance replaces it.
	 */
	private IViewEntryFilter fRestrictedScopeFilter;
	private QuickQueryColorizer[] fColorizers;
	/**
	 * Plan check attributes last computed. The timer in registerPlanCheckTimeout compares them
	 * with areEqual to decide whether stale values must be cleared from every element.
	 */
	private IPlanningAttributeIdentifier[] fPlanChecks;
	private BarConfigurationPublisher fBarConfigurationPublisher;
	private PlanModeClient fPlanModeClient;
	private PlanModesWidget fPlanModesWidget;
	private PlanModeConfigWidget fPlanModeConfigWidget;
	private ResolvedPlanMode fActivePlanMode;
	/**
	 * Element named in the view options that should be scrolled to. revealPlanElement consumes it
	 * and always resets it to null.
	 */
	private IPlanElement fPlanElementToReveal;
	private HTMLElement fViewerContainer;
	private PlannedItemsTabOptions fViewOptions;
	/**
	 * True between onBeforePlanLoad and onPlanLoaded, which holds fgLoadedCondition false during a
	 * reload.
	 */
	private boolean fInPlanLoad = false;
	/**
	 * Handle from setTimeout for the pending plan check run. Zero means none is pending, which
	 * clearPlanCheckTimeout relies on.
	 */
	private int fPlanCheckTimeoutHandle = 0;
	private final QuickQueryDefinition fQuickQueryDefinition = new QuickQueryDefinition(this);
	private SimpleToolbarManager fToolbarManager;
	private IKeyBindingService.IKeyListenerHandle fOnCtrlEnterHandle;
	private String fTextDir;
	/**
	 * dojo subscription handles removed in destroy. The reference is final, but entries are pushed
	 * into the array by postCreate and setUpBidi.
	 */
	private final dojo.SubscribeHandle[] fSubscribeHandles = new dojo.SubscribeHandle[0];

	private ApplyRankAction fApplyRankAction;
	private MigrateRankAction fMigrateRankAction;
	
	private StickyNoteDisplayModeAllAction fSmallStickyNoteAction;
	private StickyNoteDisplayModeAllAction fMediumStickyAction;
	private StickyNoteDisplayModeAllAction fLargeStickyAction;
	private Separator fStickyActionsSeparator;
	/**
	 * Cached link parameters for the tree mode's reference attribute. getDynamicLabelParameters
	 * rebuilds it, and the Ctrl+Enter handler reads the field directly.
	 */
	private DynamicLabelParameters fDynamicLabelParameter;
	
	/**
	 * Holds the card size per mode. It is created in the constructor because its builders call
	 * back into this tab.
	 */
	private final CardSizeManager fCardSizeManager;
	private static final String CARD_SIZE_PARAMETER = "CARD_SIZE";
	// When a card size is not found in the mode parameters, this will be the default value used
	private final CardDisplaySize DEFAULT_CARD_SIZE = CardDisplaySize.MEDIUM;

	/**
	 * Reports print start and end. activateTab listens to it so the grid can be prepared for
	 * printing and restored afterwards.
	 */
	private PrintEventMonitor fPrintStatusMonitor;
	// This map is only used temporarily when the viewer is about the be printed, and then again when
	// it is restored to its pre-print state
	private JSMap<Boolean> fPrintGridVirtualMap;

	private CollapseAllAction fCollapseAllAction;
	private ExpandAllAction fExpandAllAction;
	private IMessageService.MessageHandle fNoImplHandle;
	
	/**
	 * Private onError bound to this tab through Functions.getFunction, so it can be passed as the
	 * error callback of futures. It shows an error status and logs the error.
	 */
	private final IFuture.IResultCallback<Object> fErrCallback = (IFuture.IResultCallback) Functions.getFunction(this, "onError");
	
	/**
	 * Builds the card size manager and starts print monitoring. Widgets, viewers and fetches are
	 * created later in postCreate.
	 */
	public PlannedItemsTab(PlanEditorTabParameters args, HTMLElement node) {
		super(args);
		
		// Both builders read getPlanMode(), so the manager must not be asked for a context or a
		// default until a mode has been applied.
		fCardSizeManager = new CardSizeManager(new CardSizeManager.ContextBuilder() {
			public String getContext() {
				// The card size is persisted in the context of the current mode
				return getPlanMode().getPlanMode().getId();
			}
		},
		new CardSizeManager.DefaultCardSizeBuilder() {
			// Default size comes from the CARD_SIZE parameter of the mode's first view mode
			// description. Example: a mode with no descriptions, or one whose parameter
			// CardDisplaySize.fromString turns into null, falls back to MEDIUM.
			public CardDisplaySize getDefaultCardSize() {
				IViewModeDescription[] descriptions = getPlanMode().getConfigurationElements(IViewModeDescription.class);

				CardDisplaySize cardDisplaySize = null;
				if (descriptions.length > 0)
					cardDisplaySize = CardDisplaySize.fromString(descriptions[0].getParameter(CARD_SIZE_PARAMETER));

				// Null means no usable size was configured.
				return cardDisplaySize == null ? DEFAULT_CARD_SIZE : cardDisplaySize;
			}
		});
		
		

		// The monitor lives for the whole tab: it is activated here and destroyed and nulled in
		// destroy.
		fPrintStatusMonitor = new PrintEventMonitor();
		fPrintStatusMonitor.activate();

	}


	public CardSizeManager getCardSizeManager() {
		return fCardSizeManager;
	}


	public PlanEditor getPlanEditor() {
		return this.fPlanEditor;
	}
	
	public QuickQueryDefinition getQuickQueryDefinition() {
		return this.fQuickQueryDefinition;
	}

	/**
	 * The label joins the row and column identifiers with a comma. Example: row "r1" and column
	 * "c2" give the text "r1, c2".
	 */
	private IHTMLGadgetFactory<?> createCellGadgetFactory(TableRow row, TableColumn column, Object rowData) {
		return new LabelGadgetFactory(row.getIdentifier() + ", " + column.getIdentifier(), null);
	}
	
	/**
	 * Creates the view model, viewers, toolbar and plan mode widgets, starts the mode list fetch,
	 * and registers for plan, refresh, publish and keyboard events. The plan is only attached
	 * through withPlanModel and addReloadListener at the end, after everything its callbacks touch
	 * exists.
	 */
	@Override
	public void postCreate() {
		super.postCreate();
		// The view model must exist before the gadget factory, the viewers and the toolbar actions
		// below, which all receive it.
		fViewModel = new ViewModel();
		final PlannedItemsTab tab = this;
				
		// The grid's cells are built by a factory that knows this tab, so rows can reach the plan
		// model and services through it.
		final PlanGadgetFactory planGadgetFactory = PlanGadgetFactory.newPlanGadgetFactoryWithPlannedItemsTab(tab);
		// Create grid viewer
		fGridViewer = new GridViewer(new GridViewer.GridViewerAttrs(planGadgetFactory, new PlannedItemsTableStyle()));
		// Create the taskboard and kanban viewers
		AbstractBoardViewer.AbstractBoardViewerParameters paramters = new AbstractBoardViewer.AbstractBoardViewerParameters()
			.fCardSizeManager(fCardSizeManager)
			.fPlanModelContext(this)
			.fPlanningAttributeDependent(this)
			.fServiceProvider(this)
			.fResolvedPlanModeContext(this)
			.fHasSecondaryScrollbar(true)
		;
		// Both board viewers share one parameter object that names this tab as plan model context,
		// attribute dependent, service provider and mode context.
		fTaskboardViewer = new TaskboardViewer(paramters);
		fKanbanViewer =  new KanbanViewer(paramters);
		//toggle current viewer to be grid viewer
		fCurrentViewer = fGridViewer;
		// Initialize view model to use the grid viewer
		fViewModel.setViewer(fGridViewer);
		// An OutplacedFilter is added as a parent visibility filter on the shared view model, so
		// it applies whichever viewer is current.
		fViewModel.addParentVisibilityFilter(new OutplacedFilter());
		
		// CSS hook for the tab's root node.
		dojo.addClass(domNode, "com-ibm-team-apt-web-ui-PlannedItemsTab");
		
		//Node to hold toolbar items 
		HTMLElement toolbar = (HTMLElement) dojo.create(HTMLTags.DIV, null);
		// The toolbar div is appended to domNode after the plan modes widget, so it sits between
		// that widget and the config widget.
		dojo.addClass(toolbar, "planned-item-toolbar");
		fToolbarManager = new SimpleToolbarManager();
		
		// The work item menu action is built only once the loaded condition holds, since its
		// constructor takes getDynamicLabelParameters, which reads the active mode and the plan
		// model.
		Await.condition(fgLoadedCondition, "PlannedItemsTab.postCreate", new Window.IDeferredRunnable() {
			public void run() {
				WorkItemMenuAction menuAction = new WorkItemMenuAction(tab, tab, fViewModel , null, false,tab.getDynamicLabelParameters());
				fToolbarManager.addAction(menuAction);
				
				
			}
		});

		fToolbarManager.createToolbar(toolbar);
		
		// Create a plan mode client to issue requests for resolved plan mode
		fPlanModeClient = new PlanModeClient(getPlanEditor().getPlanRecord().getProjectArea(), PlanningClient2.getInstance());
		PlanModesWidget.PlanModesWidgetParams params = new PlanModesWidget.PlanModesWidgetParams();
		params.planEditor = fPlanEditor;
		params.plannedItemsTab = this;
		params.planModeClient = fPlanModeClient;
		//Create the plan mode widget
		fPlanModesWidget = new PlanModesWidget(params);
		// The widget stays disabled until applyViewOptionsWithRefresh reveals a resolved mode.
		fPlanModesWidget.setEnabled(false);
		domNode.appendChild(fPlanModesWidget.domNode);
		domNode.appendChild(toolbar);
		PlanModeConfigWidget.PlanModeConfigWidgetParameters params2 = new PlanModeConfigWidget.PlanModeConfigWidgetParameters();
		params2.plannedItemsTab = this;
		params2.planModesWidget = fPlanModesWidget;
		params2.planModeClient = fPlanModeClient;
		// Create the embedded plan mode configuration editor
		fPlanModeConfigWidget = new PlanModeConfigWidget(params2);
		domNode.appendChild(fPlanModeConfigWidget.domNode);
		// The modes widget and the config widget refer to each other, which lets the modes widget
		// open the embedded editor.
		fPlanModesWidget.setConfigWidget(fPlanModeConfigWidget);
		
		// On-demand mode fetches named plan views plus a list of simple views; otherwise the full
		// list of resolved modes is fetched. Either callback registers the all-items checker
		// before handing the list to the widget, and the widget's input is one part of
		// fgLoadedCondition.
		if (PlanningUtil1.onDemand) {
			Future<ResolvedPlanMode.PlanViewList, Object> onPlanViews = new Future<ResolvedPlanMode.PlanViewList, Object>();
			onPlanViews.setErrCallback(fErrCallback);
			onPlanViews.setCallback(new IFuture.IResultCallback<ResolvedPlanMode.PlanViewList>() {
				@Override
				public void call(ResolvedPlanMode.PlanViewList result) {
					// The checker is registered for the mode the view options request, or for the
					// default mode when none is requested.
					setLoadAllItemsChecker(tab, result.getResolvedPlanViews());
					fPlanModesWidget.setStaticInput(result.getResolvedPlanViews(), result.getSimplePlanViews());
				}
			});
			// Initiate a fetch for the list of named plan views. This is a request to the server to resolve the named plan
			// modes to their actual definitions.
			fPlanModeClient.fetchPlanViews(fPlanEditor.getPlanRecord(), fPlanEditor.getPlanModes(), extractRequestedPlanMode(), onPlanViews);
		}
		else {
			// Fetch errors go to onError through fErrCallback.
			Future<ResolvedPlanMode.ResolvedPlanModeList, Object> onPlanModes = new Future<ResolvedPlanMode.ResolvedPlanModeList, Object>();
			onPlanModes.setErrCallback(fErrCallback);
			onPlanModes.setCallback(new IFuture.IResultCallback<ResolvedPlanMode.ResolvedPlanModeList>() {
				@Override
				public void call(ResolvedPlanMode.ResolvedPlanModeList result) {
					setLoadAllItemsChecker(tab, result);
					fPlanModesWidget.setInput(result);
				}
			});
			// Initiate a fetch for the list of named plan views. This is a request to the server to resolve the named plan
			// modes to their actual definitions.
			fPlanModeClient.fetchResolvedPlanModes(fPlanEditor.getPlanRecord(), fPlanEditor.getPlanModes(), onPlanModes);
		}
		// Register a refresh participant for the plan mode list
		fPlanEditor.getRefreshManager().addRefreshContributor((RefreshManager.IRefreshParticipant) Functions.getFunction(this, "doRefreshPlanModes"));
		
		// Create parent element for the view
		fViewerContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().style(new CSS2Properties.CSS2Attrs().clear("both")), domNode, dojo.Position.last);
		
		// fCurrentViewer was just set to the grid, so here the grid is placed into the container.
		// The TableViewer branch covers other viewer types.
		if (fCurrentViewer instanceof GridViewer)
			fGridViewer.placeAt(fViewerContainer);
		else if (fCurrentViewer instanceof TableViewer)
			fViewerContainer.appendChild(((TableViewer)fCurrentViewer).getHTMLElement());
		
		// The grid needs its base text direction before it renders, and later changes arrive
		// through the bidiStorageChanged subscription.
		setUpBidi();
				
		// Sticky note actions are created hidden; onAttributeInitialize shows them only for
		// new-style board modes.
		createStickyActions();
		
		// applyPlanMode enables or disables this action and the expand action together.
		fCollapseAllAction = new CollapseAllAction(fViewModel);
		fToolbarManager.addAction(fCollapseAllAction);
		
		// The expand action gets a loader over the same view model and a listener from
		// ExpandAllAction, so items loaded for the expansion are reported back to it.
		fExpandAllAction = new ExpandAllAction(fViewModel, new AllItemsLoader(fViewModel, ExpandAllAction.newItemLoadedListener(fViewModel)));
		fToolbarManager.addAction(fExpandAllAction);
		
		// Apply rank is given the expand action. applyRankActions later sets its visibility, name
		// and enablement from the sort mode.
		fApplyRankAction = new ApplyRankAction(fViewModel, fExpandAllAction);

		// Migrate rank is shown only when the active sort mode is a RankingPlanItemSorter.
		fMigrateRankAction = new MigrateRankAction(fViewModel);
		fToolbarManager.addAction(fMigrateRankAction);

		// Add the apply rank action
		fToolbarManager.addAction(fApplyRankAction);
		
		// Separators split the toolbar into sticky, expand and rank, and export groups.
		fToolbarManager.addItem(new Separator(null));
		
		// Export gets its own loader without listeners, so loading items for the CSV does not go
		// through the expand listener.
		ExportToCSVAction exportToCSVAction = new ExportToCSVAction(fViewModel, tab, this, new AllItemsLoader(fViewModel, /*no listeners*/null));
		fToolbarManager.addAction(exportToCSVAction);
		
		fToolbarManager.addItem(new Separator(null));
		
		
		// Finally, register as a listener to the plan.
		fPlanEditor.withPlanModel(this);
		// Registered last so that plan load callbacks find the viewers, widgets and actions
		// already built.
		fPlanEditor.addReloadListener(PlannedItemsTab.this);

		// Publishers of this topic pass a list of view entries, which refreshItemsInPlan filters
		// down to plan elements.
		dojo.SubscribeHandle onPlanNeedsRefresh = dojo.subscribe("rtc/plans/page/plan/torefresh", this, "refreshItemsInPlan");
		JSArrays.push(fSubscribeHandles, onPlanNeedsRefresh);
		
		// 13 is the key code of the Enter key
		fOnCtrlEnterHandle = ((IKeyBindingService)Platform.getInstance().getService(IKeyBindingService.class)).registerKey(13, KeyboardEventType.KEY_DOWN, new IKeyBindingService.IKeyListener() {
			// Cmd on a Mac and Ctrl elsewhere trigger creation; plain Enter falls through
			// untouched. Shift asks for a child of the focused entry rather than a sibling.
			public void handle(final KeyboardEvent event) {
				if (dojo.isMac() ? event.metaKey : event.ctrlKey) {
					// Captured before any async work, because the creation callback runs after the
					// event has been handled.
					final boolean shiftKey = event.shiftKey;
					
					// Completes with the new element; the callbacks set below find its entry and
					// start editing it.
					final Future<IPlanElement, Object> onWorkItemCreated = new Future<IPlanElement, Object>();
					onWorkItemCreated.setErrCallback((IFuture.IResultCallback) Functions.getFunction(tab, "onError"));

					// Grid branch; any other current viewer is treated as a board.
					if (fCurrentViewer == fGridViewer) {
						final IViewEntry<? extends IMappable> focusedViewEntry = fGridViewer.getFocusedViewEntry();
						event.preventDefault();
						// Shift with no focused entry has no parent to create under, so nothing
						// happens beyond the prevented default.
						if (shiftKey && focusedViewEntry == null)
							// There is nothing to create a child if there is no selection, so just return
							return;

						// Runs once the item exists: it finds the new element's primary entry,
						// expands the focused parent for Ctrl+Shift+Enter, scrolls the row into
						// view and begins editing.
						onWorkItemCreated.setCallback(new IFuture.IResultCallback<IPlanElement>() {
							@Override
							public void call(final IPlanElement planElement) {
								fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
									@Override
									public Void run(IViewModelReader readAccessor) throws RuntimeException {
										IViewEntry<IPlanElement> viewEntry = readAccessor.getEntryNavigator(true).findPrimaryEntry(planElement);
										if (viewEntry == null)
											// Safety measure: if the element was not found, then we simply return.
											return null;
										// If Control+Shift+Enter was issued, expand the focused viewEntry
										// so that the new child entry becomes visible
										if (shiftKey)
											fCurrentViewer.setExpandedState(focusedViewEntry, true);
										// Enter edit mode
										final ViewEntryGadget viewEntryGadget = fGridViewer.getViewEntryGadget(viewEntry);
										if (viewEntryGadget != null) {
											// The double cast through Object lets the gadget be
											// tested against PlanItemRow; only rows are scrolled.
											if ((Object) viewEntryGadget instanceof PlanItemRow) {
												PlanItemRow row = (PlanItemRow)(Object) viewEntryGadget;
												row.scrollIntoView();
											}
											// Editing begins 10 ms later from a timer, after this
											// read of the model has returned.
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
						});

						// In tree modes the reference attribute's link type decides what
						// Ctrl+Enter creates. If the cached link parameters are null or not
						// visible, nothing is created.
						if((fActivePlanMode!=null)&&(fActivePlanMode.getViewModelTransformer(tab)instanceof TreeViewMode) ){
							// Called for its side effect on fDynamicLabelParameter. It can return
							// null while leaving the cached field in place, which is why the field
							// is read next.
							getDynamicLabelParameters();
							if(fDynamicLabelParameter!=null && fDynamicLabelParameter.fIsVisible){
								// For a non-OSLC link type an ordinary work item is created
								// relative to the focused entry.
								if(!fDynamicLabelParameter.fIsOslcLinkType){
									WorkItemUtil.createNewWorkItemInViewer(fPlanModel,  tab, fViewModel, (IViewEntry<? extends IMappable>) focusedViewEntry, event.shiftKey, onWorkItemCreated);
								}
								
								else {
									// For an OSLC link type the focused entry's parent decides the
									// action: Shift links from the focused selection; a parent
									// that is not a plan element (for example a group) means an
									// ordinary work item is created; otherwise the link is created
									// from the parent's selection.
									Object rowEntryParent = EntryUtils.getParent(focusedViewEntry).getElement();
									if(event.shiftKey){
										new CreateLinkAction(getLinkType(), Endpoint.Target, tab, (IPlanElement[]) PlanSelectionAction.getSelectedElementsFor(focusedViewEntry).toArray(), fDynamicLabelParameter,false).handle(); 
									}else if(!(rowEntryParent instanceof IPlanElement)) {  
										WorkItemUtil.createNewWorkItemInViewer(fPlanModel,  tab, fViewModel, (IViewEntry<? extends IMappable>) focusedViewEntry, event.shiftKey, onWorkItemCreated);
									}else{
										new CreateLinkAction(getLinkType(), Endpoint.Target, tab, (IPlanElement[]) PlanSelectionAction.getSelectedElementsFor(EntryUtils.getParent(focusedViewEntry)).toArray(), fDynamicLabelParameter,false).handle(); 
									} 
								}
							}

						}else {
							// Non-tree modes always create an ordinary work item relative to the
							// focused entry.
							WorkItemUtil.createNewWorkItemInViewer(fPlanModel,  tab, fViewModel, (IViewEntry<? extends IMappable>) focusedViewEntry, event.shiftKey, onWorkItemCreated);
						}
					
					
					}else {	//instanceof board viewer
						
						// Board viewers report their focused entry separately; any other viewer
						// type yields null, and creation then has no focused entry.
						final IViewEntry focusedIViewEntry = (fCurrentViewer instanceof AbstractBoardViewer)?((AbstractBoardViewer)fCurrentViewer).getFocusedIViewEntry():null;
					    event.preventDefault();
					    // Reveal the new element after the actual creation of the card
					    onWorkItemCreated.setCallback(new IFuture.IResultCallback<IPlanElement>() {
					        @Override
					        public void call(final IPlanElement planElement) {
								fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
						            @Override
						            public Void run(IViewModelReader readAccessor) throws RuntimeException {
						                IViewEntry<IPlanElement> viewEntry = readAccessor.getEntryNavigator(true).findPrimaryEntry(planElement);
						                if (viewEntry == null)
						                    // Safety measure: if the element was not found, then we simply return.
						                    return null;

					                    // Scroll the new card into view and start editing its summary.
					                    // The shift key is not handled in board views.
					                    final IHTMLGadget gadget = ((AbstractBoardViewer)fCurrentViewer).getViewEntryGadget(viewEntry);
					                    // Only task note gadgets are scrolled and put into summary
					                    // editing; other gadgets are left as they are.
					                    if (gadget instanceof TaskNote) {
					                        dijit.scrollIntoView(gadget.getHTMLElement());
					                        // Editing starts on a zero-delay timer, after this
					                        // read of the model has returned.
					                        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
					                            @Override
					                            public void run() {
					                                ((IEditable)((TaskNote)gadget).getSummaryGadget()).startEditing();
					                            }
					                        }, 0);
					                    }
						                return null;
						            }
						        });
					        }
					    });

						// Boards follow the same rule as trees: without visible link parameters
						// nothing is created.
						getDynamicLabelParameters();
						if(fDynamicLabelParameter!=null && fDynamicLabelParameter.fIsVisible){
							if(!fDynamicLabelParameter.fIsOslcLinkType){
								// The Shift state is passed on here, but the creation callback
								// above does not expand anything on boards.
								WorkItemUtil.createNewWorkItemInViewer(fPlanModel, tab, fViewModel , focusedIViewEntry, shiftKey, onWorkItemCreated);
						    }else {  
						    	// Board modes have no OSLC child creation, so an OSLC link type
						    	// raises a JavaScriptException.
						    	throw new JavaScriptException("There is no such thing as OSLC link type child for the AbstractBoardViewModes.");
						    }
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * Builds a static checker from the group attribute and accumulated-time use of the mode about
	 * to be shown. It clears the existing mappings first and then registers the checker under this
	 * plan's item id.
	 */
	private void setLoadAllItemsChecker(PlannedItemsTab plannedItemsTab, ResolvedPlanMode.ResolvedPlanModeList planModes) {
		String groupAttributeId = loadViewGroupAttributeId(planModes);
		boolean usesAccumulatedTime = loadViewUsesAccumulatedTime(planModes);
		RequiresAllItemsChecker checker = RequiresAllItemsChecker.createStaticChecker(groupAttributeId, usesAccumulatedTime);
		IPlanRecord planRecord = getPlanEditor().getPlanRecord();
		RequiresAllItemsChecker.clearMappings();
		RequiresAllItemsChecker.setMapping(planRecord.getItemId(), checker);
	}
	
	/**
	 * Uses the mode requested in the editor view options, or the list's default when the request
	 * is absent or unknown; that default is assumed to exist. Returns the grouping attribute id
	 * for attribute-based group providers, otherwise null.
	 */
	private String loadViewGroupAttributeId(ResolvedPlanMode.ResolvedPlanModeList resolvedPlanModes) {
		ResolvedPlanMode planMode = resolvedPlanModes.getPlanMode(extractRequestedPlanMode());
		if (planMode == null)
			// If no mode is requested in the view options, then use the default
			planMode = resolvedPlanModes.getDefaultPlanMode();
		IGroupProvider groupProvider = planMode.getGroupProvider();
		if (groupProvider instanceof AbstractAttributeGroupProvider) {
			AbstractAttributeGroupProvider abstractGroupProvider = (AbstractAttributeGroupProvider) groupProvider;
			IPlanningAttributeIdentifier groupAttr = abstractGroupProvider.getAttribute();
			return groupAttr.getId();
		}
		return null;
	}
	
	/**
	 * True when any column of the chosen mode shows accumulated time, editable or read-only. The
	 * column's attribute item id is a combined identifier, and its second part is the attribute id
	 * compared here.
	 */
	public boolean loadViewUsesAccumulatedTime(ResolvedPlanMode.ResolvedPlanModeList resolvedPlanModes) {
		ResolvedPlanMode planMode = resolvedPlanModes.getPlanMode(extractRequestedPlanMode());
		if (planMode == null)
			// If no mode is requested in the view options, then use the default
			planMode = resolvedPlanModes.getDefaultPlanMode();
		// Configuration elements are tested with Types.isInstance, so only column descriptions are
		// inspected.
		for (Object element : planMode.getAllConfigurationElements()) {
			if (Types.isInstance(element, IColumnDescription.class)) {
				IColumnDescription columnDescription = (IColumnDescription)element;
				CombinedIdentifier identifier = new CombinedIdentifier(columnDescription.getAttribute().getItemId());
				String attributeId = identifier.second();
				if (IPlanItem.ACCUMULATED_TIME.getId().equals(attributeId) ||
				        IPlanItem.ACCUMULATED_TIME_READ_ONLY.getId().equals(attributeId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@SuppressWarnings("unused")
	// Event triggered method (see the subscription in the postCreate method)
	private void refreshItemsInPlan(Object args) {
		@SuppressWarnings("unchecked")
		List<IViewEntry<?>> viewEntries = (List<IViewEntry<?>>)args;
		JSArray<IPlanElement> planElements = JSArray.create();
		for (IViewEntry<?> viewEntry : viewEntries) {
			Object element = viewEntry.getElement();
			if (!(element instanceof IPlanElement))
				continue;
			planElements.push((IPlanElement)element);
		}
		if (planElements.length > 0) {
			Future<Void, Object> future = new Future<Void, Object>();
			future.setCallback(new IFuture.IResultCallback<Void>() {
				@Override
				public void call(Void result) {
					// After success a publish asks listeners to refresh their cached work item
					// data.
					fCurrentViewer.endUpdate();
					// Ask for a refresh of the cached work item data
					dojo.publish("workitem/cache/refresh", new Object[0]);
				}
			});
			future.setErrCallback(new IFuture.IResultCallback<Object>() {
				public void call(Object error) {
					fCurrentViewer.endUpdate();
					// Failures are reported as an error status through the editor's message
					// service.
					IMessageService service = getService(IMessageService.class);
					service.showMessage(StatusUtil.error(error));
				}
			});
			fCurrentViewer.beginUpdate();
			PlanningClient2.getInstance().refreshItemsInPlan(planElements, fPlanModel, future);
		}
	}
	
	/**
	 * Sorting depends on the plan's ranking mode and the project's process nature. It needs
	 * fPlanModel, fActivePlanMode and fProjectConfiguration set, which holds once a mode has been
	 * applied after a plan load.
	 */
	public IViewEntryComparator getSortMode(){
		IResolvedPlan resolvedPlan = (IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class);
		String rankingMode = resolvedPlan.getPlanRecord().getRankingMode();
		IViewEntryComparator comparator = fActivePlanMode.getViewEntryComparator(fProjectConfiguration.getProcessNature(), rankingMode, fPlanModel);
		return comparator;
	}
	
	/**
	 * Reads the "planMode" property from the editor's view options. The result is null when there
	 * are no options or the property is not set.
	 */
	private String extractRequestedPlanMode() {
		IWorkspaceAction.ActionParams viewOptions = fPlanEditor.getViewOptions();
		String planModeId = null;
		if (viewOptions != null)
			planModeId = (String) Properties.getProperty(viewOptions, "planMode");
		return planModeId;
	}
	
	public ViewModel getViewModel() {
		return fViewModel;
	}
	
	/**
	 * Called by the editor before a plan loads. fInPlanLoad holds deferred work back, the mode
	 * widget is disabled, and the active mode is cleared so that the next applyPlanMode takes its
	 * full path.
	 */
	public void onBeforePlanLoad() {
		fInPlanLoad = true;
		if (fPlanModesWidget != null)
			fPlanModesWidget.setEnabled(false);
		fActivePlanMode = null;
		// A plan check run scheduled for the old plan must not fire against the new one.
		clearPlanCheckTimeout();
	}
	
	/**
	 * Called by the editor once the plan is loaded. The model is stored, the view model is
	 * emptied, the plan type is fetched, and the current view options are reapplied with refresh
	 * forced.
	 */
	public void onPlanLoaded(final IPlanModel planModel) {
		fInPlanLoad = false;


		// Delayed child loading is configured from the plan record's advanced property only when a
		// plan model was actually passed.
		if (Undefined.isDefined(planModel)) {
			IPlanRecord planRecord = ((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
			
			fViewModel.setDelayedChildrenLoadingMode(PlanningAdvancedProperties.getPlanShouldFetchAllChildrenOnDemandWithViewCheck(planRecord));
		}
		
		// Everything below runs inside one view model update, so viewers see the change as a
		// single batch.
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				fPlanModel = planModel;
				fProjectConfiguration = PlanningClient2.getInstance().getProjectConfiguration(((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea());


		        /*
		         * Null the viewmodel contents to avoid getting updates from
		         * the previous viewer mode or input.
		         */
		        fViewModel.setModelTransformer(null);
		        // Until onAttributeInitialize sets fPlanModel again, the view model has no input
		        // and shows nothing.
		        fViewModel.setInput(null);

				// The plan type is fetched asynchronously. A mode applied before the result
				// arrives gets whatever value fCustomAttributeInPlanType held beforehand.
				fetchCustomAttributeInPlanType();
				// refresh is forced so that the same mode id is fully reapplied to the new model.
				applyViewOptionsWithRefresh(fViewOptions, true);
				
				if(fPlanModel!=null &&(((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getItemId()==((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getItemId()) ){ 
					fPlanModesWidget.refresh();
				}
				
				return null;
			}
		});
	}
	
	/**
	 * Loads the plan type through the item store and records its custom iteration attribute;
	 * failures go to onError.
	 */
	private void fetchCustomAttributeInPlanType() {
		// Load the plan type so we can find out the name of the custom attribute used.
		IResolvedPlan resolvedPlan = (IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class);
		IUIItemHandle<IPlanType> planTypeHandle = resolvedPlan.getPlanRecord().getPlanType();
		IPlanningItemStore store = PlanningClient2.getInstance().getItemStore();
		Future<IPlanType, Object> onItem =  new Future<IPlanType, Object>();
		onItem.setErrCallback(fErrCallback);
		onItem.setCallback(new IFuture.IResultCallback<IPlanType>() {
			@Override
			public void call(IPlanType planType) {
				fCustomAttributeInPlanType = planType.getCustomIterationAttribute();
			}
		});
		store.withItem(planTypeHandle, onItem);

	}
	
	/**
	 * Refresh contributor registered with the editor's refresh manager. It refetches the mode list
	 * with Flag.Refresh, installs it, reapplies the current view options and then completes the
	 * given future. Fetch errors go to that future's error callback.
	 */
	private void doRefreshPlanModes(final IPlanRecord newPlanRecord, final IFuture<Void, Object> future) {
		if(fCurrentViewer instanceof GridViewer){
			// The grid's focused entry is cleared because its element may not survive the refresh.
			fGridViewer.clearFocusedViewEntry();
		}
		/*
		 * Get a new list of plan modes for this plan to replace the one that the plan mode widget
		 * already has. 
		 */
		final PlannedItemsTab tab = this;
		if (PlanningUtil1.onDemand) {
			Future<ResolvedPlanMode.PlanViewList, Object> onPlanViews = new Future<ResolvedPlanMode.PlanViewList, Object>();
			onPlanViews.setErrCallback(future.getErrCallback());
			onPlanViews.setCallback(new IFuture.IResultCallback<ResolvedPlanMode.PlanViewList>() {
				@Override
				public void call(ResolvedPlanMode.PlanViewList result) {
					setLoadAllItemsChecker(tab, result.getResolvedPlanViews());
					fPlanModesWidget.setStaticInput(result.getResolvedPlanViews(), result.getSimplePlanViews());
					applyViewOptions(fViewOptions);
					future.callback(null);
				}
			});
			// On-demand refresh reuses the view handles the widget already holds rather than the
			// editor's plan modes.
			fPlanModeClient.fetchPlanViews(fPlanEditor.getPlanRecord(), fPlanModesWidget.getPlanViewHandles(), extractRequestedPlanMode(), onPlanViews, Flag.Refresh);
		}
		else {
			// Clearing the input makes fgLoadedCondition false, so deferred view work waits until
			// the refreshed list arrives.
			fPlanModesWidget.setInput(null);

			Future<ResolvedPlanMode.ResolvedPlanModeList, Object> onPlanModes = new Future<ResolvedPlanMode.ResolvedPlanModeList, Object>();
			onPlanModes.setErrCallback(future.getErrCallback());
			onPlanModes.setCallback(new IFuture.IResultCallback<ResolvedPlanMode.ResolvedPlanModeList>() {
				@Override
				public void call(ResolvedPlanMode.ResolvedPlanModeList result) {
					setLoadAllItemsChecker(tab, result);
					fPlanModesWidget.setInput(result);
					applyViewOptions(fViewOptions);
					future.callback(null);
				}
			});
			// This branch fetches the modes of the plan record passed in by the refresh manager.
			fPlanModeClient.fetchPlanModesForPlan(newPlanRecord, onPlanModes, Flag.Refresh);
		}
	}

	/**
	 * Activates the grid (when current), the config widget and the Ctrl+Enter binding. Each call
	 * also adds a print listener, and deactivateTab removes all of them, so the two calls need to
	 * alternate to keep a single listener.
	 */
	public void activateTab() {
		if (fCurrentViewer instanceof GridViewer)
			fGridViewer.setActive(true);
		fPlanModeConfigWidget.setActive(true);
		
		if (fOnCtrlEnterHandle != null)
			fOnCtrlEnterHandle.activate();
		
		fPrintStatusMonitor.onPrintStatusChanged.addListener(new CallBacks.ICallback<Boolean>() {
			@Override
			public void invokeCallback(Boolean isPrinting) {
				// Let the grid viewer prepare for printing, and restore its state afterwards
				if (isPrinting) {
					// The map returned by onBeforePrint is kept only so it can be handed back to
					// onAfterPrint.
					fPrintGridVirtualMap = (JSMap<Boolean>) fGridViewer.onBeforePrint();
				} else {
					fGridViewer.onAfterPrint(fPrintGridVirtualMap);
					fPrintGridVirtualMap = null;
				}
			}
		});
	}

	/**
	 * Clears planElement so that coming back to the tab does not reveal the same element again.
	 */
	public void deactivateTab() {
		if (fCurrentViewer instanceof GridViewer)
			fGridViewer.setActive(false);
		fPlanModeConfigWidget.setActive(false);
		if (fViewOptions != null)
			fViewOptions.planElement = null;
		
		if (fOnCtrlEnterHandle != null)
			fOnCtrlEnterHandle.deactivate();

		fPrintStatusMonitor.onPrintStatusChanged.removeAllListeners();
	}
	
	/**
	 * Entry point for new view options. The refresh flag comes from the options applied before,
	 * because fViewOptions is replaced only inside applyViewOptionsWithRefresh.
	 */
	public void applyViewOptions(PlanViewOptions viewOptions) {
        PlanLoadingState.setShowBackgroundProgress(true);
		boolean refresh = fViewOptions != null && fViewOptions.refresh;
		applyViewOptionsWithRefresh(viewOptions, refresh);
	}
	
	/**
	 * Stores the options at once and defers the work until the tab is loaded. The deferred run
	 * reads fViewOptions when it runs, so when several calls queue up, the latest options are the
	 * ones applied.
	 */
	private void applyViewOptionsWithRefresh(final PlanViewOptions viewOptions, final boolean refresh) {
		fViewOptions = (PlannedItemsTabOptions) viewOptions;
		
		Await.condition(fgLoadedCondition, "PlannedItemsTab.applyViewOptions", new Window.IDeferredRunnable() {
			public void run() {

				// Without a requested mode, the active mode is kept.
				ResolvedPlanMode planMode = fActivePlanMode;
				if (fViewOptions != null && fViewOptions.planMode != null) {
					// The external view options references a plan model mode in its planMode property, so we resolve that by
					// looking it up in the plan mode list for the loaded plan.
					planMode = fPlanModesWidget.getInput().getPlanMode(fViewOptions.planMode);
				}
				if (planMode == null) {
					// If the view options either didn't have a requested planMode or it did and it cannot be resolved in
					// the list of plan modes, pick the default one and set it back on the view options.
					planMode = fPlanModesWidget.getInput().getDefaultPlanMode();
					// When the default is used, its id is written back through updateViewOptions
					// and the method returns without applying anything itself.
					if (planMode != null) {
						PlannedItemsTabOptions options = new PlannedItemsTabOptions();
						options.planMode = planMode.getPlanMode().getId();
						fPlanEditor.updateViewOptions(options);
						return;
					}
				}
				assert planMode != null;
				// Reveals the chosen mode in the widget and enables it, which is the only place
				// the widget is enabled.
				fPlanModesWidget.reveal(planMode);
				fPlanModesWidget.setEnabled(true);
				// The element id from the options is resolved against the current plan model;
				// revealPlanElement consumes the result.
				fPlanElementToReveal = (fViewOptions != null && fViewOptions.planElement != null) ? (IPlanElement) fPlanModel.getPlanElement(fViewOptions.planElement) : null;
				applyPlanMode(planMode, refresh);
			}
		});
	}

	/**
	 * Edit mode means the embedded plan mode configuration editor is visible.
	 */
	public boolean isInEditMode() {
		return fPlanModeConfigWidget.isVisible();
	}
	
	public void replacePlanMode(ResolvedPlanMode resolvedPlanMode) {
		fPlanModesWidget.replacePlanMode(resolvedPlanMode);
	}
	
	// planMode is expected to be part of the list managed by the plan modes widget.
	public void applyPlanMode(ResolvedPlanMode planMode, boolean refresh) {
		// Full path when refresh is forced, no mode is active, or the mode id differs. Otherwise
		// only a pending reveal is handled, against the existing view.
		if (refresh || fActivePlanMode == null || fActivePlanMode.getPlanMode().getId() != planMode.getPlanMode().getId()) {
			// Cancels the plan check run of the previous mode.
			clearPlanCheckTimeout();
	
			// Moves the change listener so that only the active mode can trigger
			// fPlanModeListener.
			if (fActivePlanMode != null)
				fActivePlanMode.getListener().removeListener(fPlanModeListener);
			fActivePlanMode = planMode;
			fActivePlanMode.getListener().addListener(fPlanModeListener);
			fActivePlanMode.setCustomAttribute(fCustomAttributeInPlanType);
	
			// decide whether need to enable collapse/expand buttons
			if((fActivePlanMode.isBoard()) && fActivePlanMode.getGroupMode() == null){
    			fCollapseAllAction.setCanHandle(false);
    			fExpandAllAction.setCanHandle(false);
    		}
    		else{
    			fCollapseAllAction.setCanHandle(true);
    			fExpandAllAction.setCanHandle(true);
    		}

			// Visibility and enablement of the save-layout, apply rank and migrate rank actions
			// depend on the new mode.
			applyPlanModeActions();
	
			// Captured so the completion callback can tell whether the plan was replaced while
			// attributes loaded.
			final IPlanModel currentPlanModel = fPlanModel;
		
			Await.condition(fgLoadedCondition, "__applyPlanMode_", new Window.IDeferredRunnable() {
				public void run() {
					IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>() {
						@Override
						public void call(Void result) {
							// Stale results are dropped: a replaced or disposed plan model, or a
							// different mode applied in the meantime, means neither the view nor
							// the plan checks are updated.
							if (currentPlanModel != fPlanModel || fPlanModel.isDisposed())
								return;
							if (fActivePlanMode != planMode)
								return;
							// The view model is rebuilt first, then plan checks are scheduled 1500
							// ms later.
							onAttributeInitialize();
							registerPlanCheckTimeout();
						}
					};
					// The whole loading chain runs under the editor's progress service, and its
					// monitor is shared with the attribute initialization future.
					IProgressService service = (IProgressService) fPlanEditor.getService(IProgressService.class);
					service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
						@Override
						public Void run(final IProgressMonitor monitor) throws RuntimeException {

						    // Completion of this future leads to the callback above; failures go
						    // to onError.
						    final IFuture<Void, Object> onAttributeInitialize = Future.newInstance(callback, fErrCallback, monitor);
						    // Whether child items are fetched on demand, checked for the plan
						    boolean delayedChildrenEnabled = PlanningAdvancedProperties.getFetchingInplacedChildrenOnDemandPropertyWithViewCheck(fPlanModel.getIdentifier());
						    // Only load the delayed child items here if there are any and the feature is enabled;
						    // otherwise go on with fetching the parents
						    if (planMode.isDirty() && delayedChildrenEnabled && fPlanModel.getDelayedItemHandles().length > 0){
						        // Called once the delayed child items are loaded
						        IFuture.IResultCallback<IUIItem[]> onDelayedChildrenLoaded = new IFuture.IResultCallback<IUIItem[]>() {
						            // Delayed children are turned into plan elements without
						            // attributes; their attributes and any missing parents are
						            // loaded afterwards.
						            @Override
						            public void call(IUIItem[] planItems) {
						                IFuture.IResultCallback<IPlanElement[]> onPlanElementsCreated = new IFuture.IResultCallback<IPlanElement[]>() {
						                    @Override
						                    public void call(IPlanElement[] elements) {
						                        // Now that the delayed children are loaded and attached to the plan
						                        // the requested plan mode attributes have to be loaded for them before
						                        // they can really be taken into the model.
						                        //This would also fetch the parents of top parent items if not already fetched
						                        getParentsAndInitializeAttributes(onAttributeInitialize);
						                    }
						                };

						                // Element creation reports progress on its own monitor
						                // rather than the one from the progress service.
						                IFuture<IPlanElement[], Object> future = Future.newInstance(onPlanElementsCreated, fErrCallback, new ProgressMonitor());
						                /*
						                 * Create the plan elements with no attributes first; the attributes are
						                 * initialized in onPlanElementsCreated
                                         */
						                fPlanModel.createPlanElements(planItems, new IPlanningAttributeIdentifier[0], future);
						            }
						        };
	                                // Delayed items are read from the item store with
	                                // Flag.IgnoreNotFoundItem, so handles that no longer resolve
	                                // are skipped.
	                                IPlanningItemStore store = PlanningClient2.getInstance().getItemStore();
	                                // Load the delayed items, ignoring items that are not found
	                                store.withItems(fPlanModel.getDelayedItemHandles(), Future.newInstance(onDelayedChildrenLoaded, fErrCallback, new ProgressMonitor()), Flag.IgnoreNotFoundItem);
						    } else { //if delayed children are not enabled try to fetch the parents
                                // With no delayed children to load, parents are resolved and
                                // attributes initialized directly.
                                getParentsAndInitializeAttributes(onAttributeInitialize);
						    } 
							return null;
						}
					});
				}
			});
		} else if (fPlanElementToReveal != null) {
			if (fViewModel != null) {
				fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					@Override
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						revealPlanElement(updateAccessor);
						return null;
					}
				});
			}
		}
	}

	/**
	 * Collects the attributes the mode depends on once. When hasToFetchParents says parents are
	 * missing, ParentItemResolver fetches them first, and only then is the model initialized with
	 * those attributes.
	 */
	private void getParentsAndInitializeAttributes(IFuture<Void, Object> onAttributeInitialize) {
		final IPlanningAttributeIdentifier[] attributes = getDependentAttributes();
		if (hasToFetchParents(attributes)) {
			IFuture.IResultCallback<Void> onParentsFetched = new IFuture.IResultCallback<Void>() {
				@Override
				public void call(Void result) {
					initializePlanModel(attributes, onAttributeInitialize);
				}
			};
			// The parent fetch reports on the same monitor as the attribute initialization future.
			Future<Void, Object> future = (Future<Void, Object>) Future.newInstance(onParentsFetched, fErrCallback, onAttributeInitialize.getProgressMonitor());
			new ParentItemResolver(fPlanModel, PlanningClient2.getInstance()).fetchParents(future);
		} else {
			initializePlanModel(attributes, onAttributeInitialize);
		}
	}
	
	private void applyPlanModeActions() {
		applyBoardActions();
		applyRankActions();
	}
	
	/**
	 * Saving the column layout is allowed when no mode is active or the mode is not a board.
	 */
	private void applyBoardActions() {
		boolean enabled = getPlanMode() == null || !getPlanMode().isBoard();
		fPlanModesWidget.getSaveColumnsLayoutAction().setCanHandle(enabled);
	}
	
	/**
	 * Exactly one of the two rank actions is visible. Example: with a RankingPlanItemSorter,
	 * migrate is shown and apply is hidden; with any other sorter, apply is shown, enabled for
	 * non-board modes and disabled with an explanatory name on boards.
	 */
	private void applyRankActions(){
		IViewEntryComparator sortMode = getSortMode();

		if (!(sortMode instanceof RankingPlanItemSorter)) {
			fToolbarManager.setVisible(fApplyRankAction, true); 
			//prevent the apply rank action on board view
			if (!fActivePlanMode.isBoard()) {
				fApplyRankAction.setName("Apply Rank");
				fApplyRankAction.updateCanHandle(true);
				
			} else {
				fApplyRankAction.setName("The Apply Rank action is not supported for board views");
				fApplyRankAction.updateCanHandle(false);

			}
		} else {
			fToolbarManager.setVisible(fApplyRankAction, false);
		}
		fToolbarManager.setVisible(fMigrateRankAction, sortMode instanceof RankingPlanItemSorter);
		// Migrate decides its own enablement from this tab.
		fMigrateRankAction.updateCanHandle(this);
	}
	
	/**
	 * Creates the three card size actions, links them through one listener so that only one stays
	 * checked, adds them and a separator to the toolbar, and hides them until a board mode is
	 * shown.
	 */
	private void createStickyActions(){
		fSmallStickyNoteAction = new StickyNoteDisplayModeAllAction(fViewModel, CardDisplaySize.SMALL, fCardSizeManager );
		fMediumStickyAction = new StickyNoteDisplayModeAllAction(fViewModel, CardDisplaySize.MEDIUM, fCardSizeManager );
		fLargeStickyAction = new StickyNoteDisplayModeAllAction(fViewModel,  CardDisplaySize.LARGE, fCardSizeManager );
		fStickyActionsSeparator = new Separator(null);
		
		// Make sure that only one of those actions can be checked
		StickyNoteActionsChecking listener = new StickyNoteActionsChecking(fSmallStickyNoteAction, fMediumStickyAction, fLargeStickyAction);
		fSmallStickyNoteAction.addPropertyListener(listener);
		fMediumStickyAction.addPropertyListener(listener);
		fLargeStickyAction.addPropertyListener(listener);
		
		// Create toolbar
		fToolbarManager.addAction(fSmallStickyNoteAction);
		fToolbarManager.addAction(fMediumStickyAction);
		fToolbarManager.addAction(fLargeStickyAction);
		fToolbarManager.addItem(fStickyActionsSeparator);
		
		hideStickyActions();
	}
	
	private void hideStickyActions() {
		fToolbarManager.setVisible(fSmallStickyNoteAction,false);
		fToolbarManager.setVisible(fMediumStickyAction,false);
		fToolbarManager.setVisible(fLargeStickyAction,false);
		fToolbarManager.setVisible(fStickyActionsSeparator, false);
	}
	
	/**
	 * Shows the card size actions and checks the one matching the current size; the shared
	 * listener unchecks the other two.
	 */
	private void showStickyActions(){
		fToolbarManager.setVisible(fSmallStickyNoteAction,true);
		fToolbarManager.setVisible(fMediumStickyAction,true);	
		fToolbarManager.setVisible(fLargeStickyAction,true);
		fToolbarManager.setVisible(fStickyActionsSeparator, true);
		
		//Set the sticky notes actions current state based on the current card size
		switch (fCardSizeManager.getCardSize(null)) {
		case SMALL:
			fSmallStickyNoteAction.setChecked(true);
			break;
		case MEDIUM:
			fMediumStickyAction.setChecked(true);
			break;
		case LARGE:
			fLargeStickyAction.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The element list starts with the plan model itself, followed by every element it holds, and
	 * all of them are initialized with the given attributes.
	 */
	private void initializePlanModel(final IPlanningAttributeIdentifier[] attributes, IFuture<Void, Object> onAttributeInitialize) {
		IPlanElement[] elements = new IPlanElement[0];
		JSArrays.push(elements, fPlanModel);
		// There should be no other elements in the model at this point, but we call this to make sure we get an initialize call
		// scheduled in the engine.
		JSArrays.pushArray(elements, fPlanModel.getAllPlanElements());
		fPlanModel.initialize(attributes, elements, onAttributeInitialize);
	}

	/**
	 * Only the parents-inclusion attribute matters. Example: if it is among the attributes and its
	 * value on the plan model is false, parents must be fetched; if it is absent, nothing is
	 * fetched.
	 */
	private boolean hasToFetchParents(final IPlanningAttributeIdentifier[] attributes) {

		for (IPlanningAttributeIdentifier attribute : attributes) {
			if (IPlanModel.PARENTS_INCLUSION_ATTRIBUTE.getId() == attribute.getId())
					return !(Boolean) fPlanModel.getAttributeValue(attribute);
		}
		return false;
	}
	
	@Override
	public ResolvedPlanMode getPlanMode() {
		return fActivePlanMode;
	}


	/**
	 * Cancels any pending run and schedules a new one PLAN_CHECK_TIMEOUT ms later. The callback
	 * calls onAttributeInitialize, which does not reschedule, so computed check results reach the
	 * view without the timer repeating.
	 */
	private void registerPlanCheckTimeout() {
		clearPlanCheckTimeout();
		IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>() {
			@Override
			public void call(Void result) {
				onAttributeInitialize();
			}
		};
		fPlanCheckTimeoutHandle = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
			public void run() {
				// Reset first, so that a later clearPlanCheckTimeout does not try to clear a timer
				// that has already fired.
				fPlanCheckTimeoutHandle = 0;
				IFuture<Void, Object> onAttributeInitialize = Future.newInstance(callback, fErrCallback, null);
				IPlanningAttributeIdentifier[] planChecks = fActivePlanMode.getPlanCheckAttributes();
				IPlanElement[] allElements = fPlanModel.getAllPlanElements();
				// fPlanChecks is null on the first run, and areEqual returns false for null, so
				// the first run always clears and records the checks.
				if (!areEqual(fPlanChecks, planChecks)) {
					// The list of plan checks has changed, so we have to clear any lingering values from the old set
					// of plan checks on every plan element. It  also has the side effect of dropping any PlanCheckAttribute
					// instances we have in place so they are forced to reinitialize on the next call to initialize.
					fPlanChecks = planChecks;
					// The plan checks has changed, so now we undefine all computed attributes and clear the problems out
					// of the status report. After this, we can indicate we need to initialize all plan elements, not just
					// the ones that has been added.
					for (IPlanElement element : allElements) {
						// Computed check values are undefined on each element so that initialize
						// recomputes them rather than keeping old results.
						for (IPlanningAttributeIdentifier attributeId : planChecks)
							((PlanElement)element).unDefine(attributeId);
						PlanCheckAttribute.Problems problems = (PlanCheckAttribute.Problems)element.getAttributeValue(IPlanItem.STATUS_REPORT);
						problems.clearProblems();
					}
				}
				// With no plan checks nothing is initialized, and the view is not updated a second
				// time.
				if (fPlanChecks.length > 0)
					fPlanModel.initialize(fPlanChecks, allElements, onAttributeInitialize);
			}
			
		}, PLAN_CHECK_TIMEOUT);
	}

	/**
	 * Order-sensitive comparison by id; a null array on either side counts as different. Example:
	 * checks with ids [a, b] and [b, a] are not equal.
	 */
	private boolean areEqual(IPlanningAttributeIdentifier[] checks1, IPlanningAttributeIdentifier[] checks2) {
		if (checks1 == null || checks2 == null)
			return false;
		if (checks1.length != checks2.length)
			return false;
		for (int i = 0; i < checks1.length; i++) {
			if (!checks1[i].getId().equals(checks2[i].getId()))
				return false;
		}
		return true;
	}
	
	/**
	 * No-op when no run is pending; after clearing, the handle is zeroed so the timer cannot be
	 * cleared twice.
	 */
	private void clearPlanCheckTimeout() {
		if (fPlanCheckTimeoutHandle != 0) {
			BrowserEnvironment.window.clearTimeout(fPlanCheckTimeoutHandle);
			fPlanCheckTimeoutHandle = 0;
		}
	}

	/**
	 * Rebuilds the view model from the active mode within one update. It sets the plan model as
	 * input, picks and swaps the viewer, and replaces the comparator, scope filter, filters,
	 * colorizers and bar publisher when they changed by identity. It then installs a new
	 * transformer, reveals a pending element and warns about unsupported features.
	 */
	public void onAttributeInitialize() {
		final PlannedItemsTab tab = this;
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(tab);

				
				// Reapply the model only if the viewmode changed
				boolean viewModeChanged = fViewModel.getModelTransformer() != viewMode;
				if (viewModeChanged) {
			        /*
			         * Null the transformer so we don't get updates while we
			         * massage the model in here.
			         */
			        fViewModel.setModelTransformer(null);
				}

		         /*
		          * Set the plan model as the input of the view model.
		          */
		        fViewModel.setInput(fPlanModel);

		        IViewModelTransformer viewModelTransformer = fActivePlanMode.getViewModelTransformer(tab);
		        // Board viewers are used only for scrum board modes configured as the new board;
		        // every other mode uses the grid. Kanban is tested before taskboard.
		        if(viewModelTransformer instanceof ScrumBoardViewMode && ((ScrumBoardViewMode)viewModelTransformer).getViewConfiguration().isNewBoard()){
					
		        	if(viewModelTransformer instanceof KanbanViewMode){
						// The container holds a single viewer, so the new element is appended and
						// then the first child, the old viewer, is removed.
						if (!(fCurrentViewer instanceof KanbanViewer)) {
							fCurrentViewer = fKanbanViewer;
							fViewModel.setViewer(fKanbanViewer);
							fViewerContainer.appendChild(fKanbanViewer.getHTMLElement());
							fViewerContainer.removeChild(fViewerContainer.firstChild);
							fViewModel.setVisibilityAdjuster(new DefaultVisibilityAdjuster());
						}
					}else if(viewModelTransformer instanceof TaskboardViewMode){
						if (!(fCurrentViewer instanceof TaskboardViewer)) {
							fCurrentViewer = fTaskboardViewer;
							fViewModel.setViewer(fTaskboardViewer);
							// The taskboard viewer acts as its own visibility adjuster; the kanban
							// and grid viewers get a default adjuster.
							fViewModel.setVisibilityAdjuster(fTaskboardViewer);
							fViewerContainer.appendChild(fTaskboardViewer.getHTMLElement());
							fViewerContainer.removeChild(fViewerContainer.firstChild);
						}
					}
					
					showStickyActions();
					
				}else{
					if (!(fCurrentViewer instanceof GridViewer)) {
						fCurrentViewer = fGridViewer;
						fViewModel.setViewer(fGridViewer);
						fViewerContainer.appendChild(fGridViewer.domNode);
						fViewerContainer.removeChild(fViewerContainer.firstChild);
						fViewModel.setVisibilityAdjuster(new DefaultVisibilityAdjuster());
					}
					hideStickyActions();
				}
				
				
				
				IResolvedPlan resolvedPlan = (IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class);
				IPlanRecord planRecord = resolvedPlan.getPlanRecord();
				String rankingMode = planRecord.getRankingMode();
				// The comparator is derived from the process nature and the plan's ranking mode,
				// the same inputs as getSortMode.
				IViewEntryComparator comparator = fActivePlanMode.getViewEntryComparator(fProjectConfiguration.getProcessNature(), rankingMode, getPlanModel());
				// Swapping by identity keeps at most one sort comparator from this tab on the view
				// model.
				if (fSortMode != comparator) {
					if (fSortMode != null)
						fViewModel.removeComparator(fSortMode);
					if (comparator != null)
						fViewModel.addComparator(comparator);
					fSortMode = comparator;
				}
				handleScopeViewFilter(planRecord);
				// Filters and colorizers are derived from the quick query definition, so quick
				// queries affect both.
				IViewEntryFilter[] filters = fActivePlanMode.getViewEntryFilters(fQuickQueryDefinition);
				if (fFilters != filters) {
					if (fFilters != null) {
						for (IViewEntryFilter filter : fFilters)
							fViewModel.removeFilter(filter);
					}
					if (filters != null) {
						for (IViewEntryFilter filter : filters)
							fViewModel.addFilter(filter);
					}
					fFilters = filters;
				}
				QuickQueryColorizer[] colorizers = fActivePlanMode.getColorizers(fQuickQueryDefinition);
				if (fColorizers != colorizers) {
					if (fColorizers != null) {
						// Old colorizers are detached by giving them a null view model before the
						// new ones are attached.
						for (QuickQueryColorizer colorizer : fColorizers)
							colorizer.setViewModel(null);
					}
					if (colorizers != null) {
						for (QuickQueryColorizer colorizer : colorizers)
							colorizer.setViewModel(fViewModel);
					}
					fColorizers = colorizers;
				}
				BarConfigurationPublisher barConfigurationPublisher = fActivePlanMode.getBarConfiguration();
				if (fBarConfigurationPublisher != barConfigurationPublisher) {
					// The old publisher is detached first. The mode is expected to always supply a
					// publisher, since the new one is used without a null check.
					if (fBarConfigurationPublisher != null)
						fBarConfigurationPublisher.setViewModel(null);
					fBarConfigurationPublisher = barConfigurationPublisher;
					fBarConfigurationPublisher.setViewModel(fViewModel);
					
				}
				
		         /*
		          * Here we re-apply the current view mode to update the
		          * model, but only if we got a new one
		          */
		        if (viewModeChanged)
			        fViewModel.setModelTransformer(viewMode);

				if (fPlanElementToReveal != null)
					revealPlanElement(updateAccessor);
				// Runs on every rebuild, so the unsupported-features message is refreshed or
				// removed each time.
				warnMissingImplementations(fActivePlanMode.getMissingFeatures());
				return null;
			}               
		});
	}
	
	/**
	 * Adds the restricted scope filter only when the advanced property is on and the plan record
	 * has a non-empty restricted scope. Otherwise the method changes nothing, and a scope filter
	 * already present stays in place.
	 */
	private void handleScopeViewFilter(IPlanRecord planRecord) {

		boolean isScopeEnabled = PlanningAdvancedProperties.getEnableRestrictedPlanScopeProperty();
		boolean isScopeDefined = (planRecord.getRestrictedScope() != null && planRecord.getRestrictedScope().length() > 0);
		//if scope filter is enabled and if scope is defined
		if (isScopeEnabled && isScopeDefined) { 
			// A new adapter is built on each call; its filter replaces the stored one whenever the
			// two objects differ.
			ScopeFilterAdapter.ScopeQuickQueryFilter filter = new ScopeFilterAdapter(this, isScopeEnabled).getFilter(planRecord); 
			if (fRestrictedScopeFilter != filter) {
				if (fRestrictedScopeFilter != null)
					fViewModel.removeViewFilter(fRestrictedScopeFilter);
				if (filter != null)
					fViewModel.addViewFilter((IViewEntryFilter) (Object) filter);
				fRestrictedScopeFilter = (IViewEntryFilter) (Object) filter;
			}
		}
	}

	/**
	 * Builds link parameters from the reference attribute of a tree mode. Null is returned without
	 * touching the cache when the link type is missing, is the duplicate link type, or has the
	 * same label as the cached parameters. Outside tree modes the cached value is returned
	 * unchanged.
	 */
	public DynamicLabelParameters getDynamicLabelParameters(){

		if(fActivePlanMode!=null){
			IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(this);
			if (viewMode instanceof TreeViewMode) {
				TreeViewConfiguration config =((TreeViewMode)viewMode).getConfiguration();
				IPlanningAttributeIdentifier reference = ((TreeViewMode)viewMode).getReferenceAttribute(config.getConfiguration());
				IPlanningAttribute<?> attribute = fPlanModel.findAttribute(reference);
				if(attribute instanceof ReferenceAttribute){
					ReferenceAttribute referenceAttribute =(ReferenceAttribute)attribute;
					ReferenceAttribute otherReferenceAttribute = referenceAttribute.getOtherReferenceAttribute();
					ILinkType linkType = referenceAttribute.getLinkType();
					if((linkType==null ) || (linkType.getLabel().equals("com.ibm.team.workitem.linktype.duplicateworkitem"))){
						return null;
					}else if((fDynamicLabelParameter!=null) && (fDynamicLabelParameter.getLabel().equals(linkType.getLabel()))){
						return null;
					}else{
						// OSLC-ness is judged from the item type referenced by the target
						// endpoint, whichever side this attribute is on.
						boolean isOslcLinkType= linkType.getEndpointDescriptor(Endpoint.Target).getReferencedItemType().isOslcResource();
						boolean isUserModifiable = referenceAttribute.isIsUserModifiable();
						// The endpoint on this attribute's own side supplies the icon and label,
						// and the opposite endpoint supplies the inverse label.
						IEndpointDescriptor endpoint = linkType.getEndpointDescriptor(referenceAttribute.isSource()?Endpoint.Source:Endpoint.Target);
						IEndpointDescriptor inverseEndpoint = linkType.getEndpointDescriptor(referenceAttribute.isSource()?Endpoint.Target:Endpoint.Source);

						String uri = endpoint.getIconUri();
						String label = endpoint.getLabel();
						// For the parent link type the label is replaced: from the source side the
						// action creates a child, otherwise a parent.
						if(linkType.getItemId().equals("com.ibm.team.workitem.linktype.parentworkitem")){
							if(referenceAttribute.isSource()){
								label = "Create Child Work Item";
							}else{
								label = "Create Parent Work Item";

							}
						}
						// Single-valuedness is taken from the paired reference attribute when
						// there is one, otherwise from this attribute.
						if(otherReferenceAttribute!=null){
							fDynamicLabelParameter= new DynamicLabelParameters(label, uri,isUserModifiable,attribute.getId(),isOslcLinkType, linkType,inverseEndpoint.getLabel(),otherReferenceAttribute.isSingleValued());
						}else {
							fDynamicLabelParameter= new DynamicLabelParameters(label, uri,isUserModifiable,attribute.getId(),isOslcLinkType, linkType, inverseEndpoint.getLabel(), referenceAttribute.isSingleValued());
						}
					}


				}
			}
		}
		return fDynamicLabelParameter;
	}
	
	/**
	 * Returns the link type of the tree mode's reference attribute. It is null when no mode is
	 * active, the mode is not a tree, or the attribute is not a ReferenceAttribute.
	 */
	public ILinkType getLinkType(){

		ILinkType linkType = null;
		if(fActivePlanMode!=null){
			IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(this);
			if (viewMode instanceof TreeViewMode) {
				TreeViewConfiguration config =((TreeViewMode)viewMode).getConfiguration();
				IPlanningAttributeIdentifier reference = ((TreeViewMode)viewMode).getReferenceAttribute(config.getConfiguration());
				IPlanningAttribute<?> attribute = fPlanModel.findAttribute(reference);
				if(attribute instanceof ReferenceAttribute){
					ReferenceAttribute referenceAttribute =(ReferenceAttribute)attribute;
					linkType = referenceAttribute.getLinkType();
				}
			}
		}
		return linkType;
	}
	
	/**
	 * Highlights every entry of the element that is both visible and tagged as its primary
	 * location. If none qualifies, the user gets an info message naming the element by summary or
	 * identifier. The request is cleared in every case.
	 */
	private void revealPlanElement(IViewModelUpdater updateAccessor) {
		List<IViewEntry<IPlanElement>> entries = updateAccessor.getElementEntries(fPlanElementToReveal);

		boolean success = false;
		for (final IViewEntry<IPlanElement> entry : entries) {
			if (entry.isVisible() && entry.hasTag(PrimaryLocationTag.INSTANCE)) {
				// The entry we found was visible and part of the current mode, so
				// we highlight and scroll to it.
				highlightEntry(entry, updateAccessor);
				success = true;
			}
		}
		if (!success) {
			// No visible primary entry was found, so tell the user that the element could not be shown.
			IPlanItem planItem = (IPlanItem)fPlanElementToReveal.getAdapter(IPlanItem.class);
			String value;
			if (planItem != null && planItem.getSummary() != null)
				value = planItem.getSummary();
			else
				value = fPlanElementToReveal.getIdentifier();
			// No message is shown when the element has neither a summary nor an identifier.
			if (value != null) {
				String message = NLS.bind("Plan element '${0}' could not be shown because it is filtered in the view", value); 
				IMessageService service = getService(IMessageService.class);
				service.showMessage(new Status(Severity.INFO, message, null));
			}
		}
		fPlanElementToReveal = null;
	}
	
	/**
	 * Reveals the entry, scrolls its row into view when it is a PlanItemRow, and tags it for
	 * highlighting. A separate update clears the tag 1000 ms later.
	 */
	private void highlightEntry(final IViewEntry<IPlanElement> entryToBeRevealed, IViewModelUpdater updateAccessor) {	
		fCurrentViewer.reveal(entryToBeRevealed);
		Object planItemRow = null;
		if (fCurrentViewer instanceof GridViewer)
			planItemRow = fGridViewer.getViewEntryGadget(entryToBeRevealed);
		else if (fCurrentViewer instanceof TableViewer)
			planItemRow = ((TableViewer)fCurrentViewer).getViewEntryGadget(entryToBeRevealed);

		if (planItemRow instanceof PlanItemRow) {
			PlanItemRow row = (PlanItemRow)(Object) planItemRow;
			row.scrollIntoView();
		}
		updateAccessor.setTag(entryToBeRevealed, PlanItemRow.RevealTag.INSTANCE);
		// The tag is cleared in a new update, because the update that set it has already finished
		// when the timer fires.
		BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
			public void run() {
				fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					@Override
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						updateAccessor.clearTag(entryToBeRevealed, PlanItemRow.RevealTag.INSTANCE);
						return null;
					}
				});
			}
		}, 1000);
	}
	
	/**
	 * Hides the previous message first, so at most one unsupported-features message is shown at a
	 * time. A new message appears only when the list is non-empty, joined with commas.
	 */
	private void warnMissingImplementations(JSArray<String> noImpls) {
		IMessageService messageService = (IMessageService) fPlanEditor.getService(IMessageService.class);
		if (fNoImplHandle != null) {
			messageService.hideMessage(fNoImplHandle, false);
			fNoImplHandle = null;
		}
		if (noImpls.length > 0) {
			String message = NLS.bind("The plan view '${0}' uses elements that are not supported anymore. Please remove the following elements from that plan view: ${1}.", fActivePlanMode.getPlanMode().getLabel(), noImpls.join(", ")); //$NON-NLS-1$ //$NON-NLS-2$
			fNoImplHandle = messageService.showMessage(new Status(Severity.INFO, message, null));
		}
	}
	
	/**
	 * Shared error handler for futures: an error status titled "Problem" in the editor, plus a
	 * console log.
	 */
	private void onError(Object error) {
		IMessageService messageService = (IMessageService) fPlanEditor.getService(IMessageService.class);
		messageService.showMessage(new Status(Severity.ERROR, "Problem", error));
		Console.log(error);
	}
	
	@Override
	public IPlanModel getPlanModel() {
		return fPlanModel;
	}
	
	/**
	 * Concatenates the attributes needed by the columns, the view mode, the comparator, the
	 * filters and the colorizers. In on-demand mode it also adds those of the group provider and,
	 * when bars are configured, the progress cells. Duplicates are not removed, and with no active
	 * mode the result is empty.
	 */
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		IPlanningAttributeIdentifier[] attributes = new IPlanningAttributeIdentifier[0];
		if (fActivePlanMode != null) {
			PlanColumnProvider columnProvider = fActivePlanMode.getColumnProvider(this);
			IViewModelTransformer viewMode = fActivePlanMode.getViewModelTransformer(this);
			IResolvedPlan resolvedPlan = (IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class);
			String rankingMode = resolvedPlan.getPlanRecord().getRankingMode();
			IViewEntryComparator comparator = fActivePlanMode.getViewEntryComparator(fProjectConfiguration.getProcessNature(), rankingMode, getPlanModel());
			IViewEntryFilter[] filters = fActivePlanMode.getViewEntryFilters(fQuickQueryDefinition);
			QuickQueryColorizer[] colorizers = fActivePlanMode.getColorizers(fQuickQueryDefinition);
			
			JSArrays.pushArray(attributes, columnProvider.getDependentAttributes());
			if (viewMode instanceof IPlanningAttributeDependent)
				JSArrays.pushArray(attributes, ((IPlanningAttributeDependent)viewMode).getDependentAttributes());
			if (comparator instanceof IPlanningAttributeDependent)
				JSArrays.pushArray(attributes, ((IPlanningAttributeDependent)comparator).getDependentAttributes());
			for (IViewEntryFilter filter : filters) {
				if (filter instanceof IPlanningAttributeDependent)
					JSArrays.pushArray(attributes, ((IPlanningAttributeDependent)filter).getDependentAttributes());
			}
			for (QuickQueryColorizer colorizer : colorizers)
				JSArrays.pushArray(attributes, colorizer.getDependentAttributes());



			if(PlanningUtil1.onDemand){
				// On demand, also collect the attributes needed by the group provider and the progress bars

				IGroupProvider groupProvider =  fActivePlanMode.getGroupProvider();
				BarConfigurationPublisher  barConfigPublisher = fActivePlanMode.getBarConfiguration();


				if(groupProvider instanceof IPlanningAttributeDependent){

					JSArrays.pushArray(attributes, ((IPlanningAttributeDependent)groupProvider).getDependentAttributes());
				}
				// Progress attributes are added only when the bar configuration is anything other
				// than Bars.None.
				if( barConfigPublisher.getBarConfiguration().ordinal() != Bars.None.ordinal()){
					JSArrays.pushArray(attributes, GroupProgressCell.ProgressInitializationContext.INSTANCE.getPlanItemDependentAttributes(fPlanModel));

				}
			}

		}
		return attributes;
	}

	/**
	 * Services are resolved by the plan editor; this tab only casts the result.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "all" })
	public <T> T getService(Class<T> service){
		return (T)fPlanEditor.getService(service);
	}
	

	/**
	 * View options for this tab: a mode id, the id of an element to reveal, and a flag that forces
	 * a full reapply.
	 */
	public static class PlannedItemsTabOptions extends PlanViewOptions {
		public String planMode;
		public String planElement;
		public boolean refresh;
	}


	/**
	 * Re-reads the widget base text direction and passes it to the grid; it also runs on each
	 * bidiStorageChanged publish.
	 */
	private void _changeBaseTextDir() {
		fTextDir = BidiUtil.getWidgetBaseTextDir();
		this.fGridViewer.setBaseTextDir(this.fTextDir);
	}


	/**
	 * Returns the current card size for the active context.
	 * @return The current card size for the active context. Possible values are {@link CardDisplaySize#SMALL},
	 * {@link CardDisplaySize#MEDIUM}, and {@link CardDisplaySize#LARGE}. 
	 */
	public CardDisplaySize getCardSize() {
		// Size for the active mode's context, as stored by the card size manager.
		return fCardSizeManager.getCardSize(null);
	}
	
	/**
	 * Tears down widgets, viewers, the toolbar, the key binding, subscriptions, rank actions and
	 * the print monitor before the superclass. Board viewer elements are detached only when the
	 * DOM is not preserved.
	 */
	@Override
	public void destroy(boolean preserveDom)  {
		fPlanModesWidget.destroy(preserveDom);
		fPlanModeConfigWidget.destroy(preserveDom);
		if (!preserveDom) {
			HTMLElement element = fTaskboardViewer.getHTMLElement();
			// A board element that was never shown, or was swapped out, has no parent and is left
			// alone.
			if (element.parentNode != null)
				element.parentNode.removeChild(element);
		}
		fTaskboardViewer.destroy();
		if (!preserveDom) {
			HTMLElement element = fKanbanViewer.getHTMLElement();
			if (element.parentNode != null)
				element.parentNode.removeChild(element);
		}
		fKanbanViewer.destroy();
		
		fGridViewer.destroy(preserveDom);
		fToolbarManager.destroy(preserveDom);
				
		if (fOnCtrlEnterHandle != null)
			fOnCtrlEnterHandle.deregister();
	
		// Removes both the refresh-items and the bidi subscriptions pushed during postCreate.
		for (int i = 0; i < fSubscribeHandles.length; i++) {
			dojo.unsubscribe(fSubscribeHandles[i]);
		}
		if (fApplyRankAction != null)
			fApplyRankAction.destroy();
		if(fMigrateRankAction != null)
			fMigrateRankAction.destroy();
		
		if (fPrintStatusMonitor != null) {
			fPrintStatusMonitor.destroy();
			fPrintStatusMonitor = null;
		}

		super.destroy(preserveDom);
	}

	
	/**
	 * Text direction is read once if not yet set, then kept up to date by the subscription.
	 */
	private void setUpBidi () {
		if (fTextDir == null) {
			_changeBaseTextDir();
		}
		
		// external event handlers
		JSArrays.push(fSubscribeHandles, dojo.subscribe("bidiStorageChanged",this,"_changeBaseTextDir"));
	}

	/**
	 * Property listener that makes the card size actions behave like radio buttons: when one
	 * becomes checked, every other action in the list is unchecked.
	 */
	private static class StickyNoteActionsChecking extends DojoObject implements IPropertyListener<AbstractAction, Property>{
		
		private final JSArray<AbstractAction> fActions = new JSArray<AbstractAction>();
		
		public StickyNoteActionsChecking(AbstractAction... actions){
			for (AbstractAction action : actions){
				fActions.pushArray(actions);
			}
		}

		@Override
		public void onPropertyChange(AbstractAction callingAction, Property property, Object newValue) {
			// If the given action has its checked property set to true
			if (property == Property.Checked) {
				// Only a change to a true checked value triggers the update; unchecking does
				// nothing.
				if (newValue == JSBoolean.toBoolean(true)){
					// Set all other actions checked property to false
					AbstractAction[] actions = (AbstractAction[])fActions.toArray();
					for(AbstractAction action : actions){
						if(action!=callingAction)
							action.setChecked(false);
					}
				}
			}
		}
	}
	

}
